import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Lifecycle runs splash, then menu, then game, then tombstone, then menu. Only one heavy screen or
 * image is kept referenced at a time, so helpGC drops the others before a new one is built.
 */
public class CrazyWestern extends MIDlet{
	/**
	* Name of the game
	*/
	private static final String GAME_NAME = "Crazy Western";

	/**
	* Reference to the open record store
	*/
	private static RecordStore recordStore;
	/**
	 * The JAD or manifest attributes are read once per instance. Either is null when the attribute
	 * is absent, and initStuff copies only non-null values into the static fields.
	 */
	public String licenseeName = getAppProperty("Atatio-Licencee-Name");
	public String version = getAppProperty("MIDlet-Version");
	
	/**
	* Flag to allow me to reset the highscores
	*/
	private static boolean resetScores = false;

	/**
	* Flag to determine if the app has expired
	*/
	public boolean expired = false;
	
	/**
	* The screens in the app
	*/
	private GameScreen gameScreen = null;
	private MenuScreen menuScreen = null;
	private TextForm instructionsForm = null;
	private TextForm aboutForm = null;
	public static String licensee = null;
	public static String appVersion;

	/**
	* The splash screen image
	*/
	Image splashImage = null;
	
	/**
	* The tombstone screen image
	*/
	Image tombstoneImage = null;
	
	/**
	* The alert shown when enabling/disabling sound
	*/
	private Alert alert = null;
	
	/**
	* The canvas used to show the splash/ tombstone screens
	*/
	private MessageCanvas messageCanvas = null;
	
	/**
	* Flag set if midlet needs to retrieve record store data
	*/
	boolean needsInit = true;

	/**
	* Flag to set if sound is switched on/off 
	*/
	public static boolean soundOn = true;
	
	/**
	* Text describing the current sound state ("on"/"off")
	*/
	private static String soundState = "";
	
	/**
	* The display that this midlet shares with the other screens
	*/
	private Display display = null;
	
	/**
	* String to identify the record store
	*/
	private static final String RECORD_STORE_NAME = "CW_Score";
	
	/**
	* Int to store the highest number of outlaws killed
	*/
	private static int outlaws = 0;
	
	/**
	* Int to store the towns saved when the highest outlaws
	* count was achieved
	*/
	private static int towns = 0;
	
	/**
	* Expiry date returned by getExpiryDate
	*/
	private static long expiry = -1;
	
	/**
	* Date to store expiry date of app
	*/
	public static long expiryDate = -1;

	/**
	* Constructor
	*/
	public CrazyWestern() {
		// Runs before any screen exists, so it only forces a collection; the display lookup
		// follows.
		helpGC();
		display = Display.getDisplay(this);
	}

	public String getGameName() {
		return GAME_NAME;
	}

	public void newGameSelected() {
		
		// Delete menu screen
		menuScreen = null;
		
		// Ensure memory is available
		System.gc();		

		// Instantiate game screen
 		if (gameScreen == null) {
			// GameScreen is reused if one is still referenced; helpGC clears it before the menu or
			// tombstone is shown.
			gameScreen = new GameScreen(this, display);
		}
		
		// Set as current display
		display.setCurrent(gameScreen);

		// Start game logic
		gameScreen.startGame();
	}

	public void instructionsSelected() {
		instructionsForm = new TextForm(this, GAME_NAME);
		instructionsForm.append(Strings.instructionsText);
		display.setCurrent(instructionsForm);
	}

	public void aboutSelected() {
		String letter = null;
		
		/**
		* Build letter depending on whether a licensee name is set
		*/
		if (licensee == null) {
			// Non-commercial use only
			letter = Strings.copyrightText + Strings.nonCommercialText;
		} 
		else {
			// Licensed version
			letter = Strings.copyrightText + Strings.distributedByText + licenseeName + ".";
		}
		
		aboutForm = new TextForm(this, GAME_NAME);
		// appVersion stays null until initStuff has run with a MIDlet-Version attribute, in which
		// case the line reads "(null)".
		aboutForm.append(GAME_NAME + " (" + appVersion + ")\n");
		aboutForm.append(letter);

		/**
		* Display the about screen
		*/
		display.setCurrent(aboutForm);
	}

	/**
	 * Changes the sound flag, resets the menu to page 0, saves the score record, then shows a
	 * two-second alert that returns to the menu. menuScreen must already exist here.
	 */
	public void setSound(boolean toggle) {
		soundOn = toggle;

		if (soundOn) {
			soundState = "on";
		} else {
			soundState = "off";
		}

		alert = new Alert(GAME_NAME, Strings.doneLabel, null, AlertType.CONFIRMATION);
		alert.setTimeout(2000);

		// Goes back to the top-level menu page, as showMenu() does.
		menuScreen.setMenu(MenuScreen.MAIN_MENU);

		// The record holds only outlaws, towns and expiryDate, so the sound choice itself is not
		// written.
		storeData();
		display.setCurrent(alert, menuScreen.getDisplayable());

	}

	public static int getSoundIndex() {
		// Maps the flag to a list index: 0 when sound is on, 1 when off.
		return soundOn ? 0 : 1;
	}

	/**
	 * The selection is an index into MenuScreen's items: 5 opens the sound page, 6 and 7 set the
	 * sound, and both 4 and 8 exit. Unknown values do nothing.
	 */
	public void menuSelection(int selection) {
		switch (selection) {
		case 0:
			newGameSelected();
			break;
		case 1:
			showHighScore();
			break;
		case 2:
			instructionsSelected();
			break;
		case 3:
			aboutSelected();
			break;
		case 4:
		case 8:
			exitSelected();
			break;
		case 5:
			showMenu(MenuScreen.SOUND_MENU);
			break;
		case 6:
			setSound(true);
			break;
		case 7:
			setSound(false);
			break;
		}
	}

	private void showHighScore() {
		helpGC();
		retrieveData();
		// getOutlawsKilled reads the store again; towns comes from the retrieveData call on the
		// line above.
		showTombstone(getOutlawsKilled(), towns);
	}

	/**
	* Show the tombstone screen with the given scores
	*/
	private void showTombstone(int outlaws, int towns) {
		// Any failure to load the image or build the canvas is swallowed, so the current screen
		// stays as it was.
		try {
			// Load the image
			tombstoneImage = Image.createImage("/tombstone.png");
			System.gc();

			// Create and populate the message canvas
			messageCanvas = new MessageCanvas(this, display, Font.SIZE_SMALL);
			// One image and four texts are added. The coordinates are fixed pixels placed over the
			// tombstone artwork.
			messageCanvas.addImage(0, 0, tombstoneImage, Graphics.TOP|Graphics.LEFT);
			messageCanvas.addText(62, 49, Strings.outlawsKilledLabel, Graphics.HCENTER|Graphics.TOP);
			messageCanvas.addText(62, 64, "" + outlaws, Graphics.HCENTER|Graphics.TOP);
			messageCanvas.addText(60, 84, Strings.townsSavedLabel, Graphics.HCENTER|Graphics.TOP);
			messageCanvas.addText(62, 99, "" + towns, Graphics.HCENTER|Graphics.TOP);

			// Set canvas to return to menu after 3 seconds
			messageCanvas.setDuration(3000);

			// Ready to paint
			messageCanvas.prepare();
			display.setCurrent(messageCanvas);
		}
		catch (Exception e) {}

		// House keeping
		if (tombstoneImage != null) {
			// The canvas keeps its own reference, so clearing this field only drops the MIDlet's
			// hold on the image.
			tombstoneImage = null;
		}
	}

	public void showMenu() {
		if (needsInit) {
			// The record store is loaded only on the first menu display, because needsInit is
			// cleared inside initStuff.
			initStuff();
		}
		showMenu(MenuScreen.MAIN_MENU);
		System.gc();
	}

	public void showMenu(int menu) {		
		helpGC();
		
		// If the menu does not exist, create it
		if (menuScreen == null) {
			// The expired state is passed only when the menu is created, so a later change to
			// expired reaches only a menu built after it.
			menuScreen  = new MenuScreen(this, display);
			
			// Tell the menu whether the app has expired
			menuScreen.setExpired(expired);
		}

		menuScreen.setMenu(menu);
		display.setCurrent(menuScreen.getDisplayable());
		System.gc();
	}

	/**
	* Ensure the data from the record store has been placed in the correct 
	* vars.
	*/
	public void initStuff() {
		helpGC();

		// Retrieve data from the store
		retrieveData();
		needsInit = false;
		
		if (licenseeName != null) {
			licensee = licenseeName;
		}
		
		if (version != null) {
			appVersion = version;
		}
	}

	/**
	 * Nulls every large screen or image the MIDlet holds so the next allocation has room.
	 * menuScreen and the text forms are not cleared here.
	 */
	public void helpGC() {
		if (splashImage != null) {
			splashImage = null;
		}
		if (messageCanvas != null) {
			messageCanvas = null;
		}
		if (gameScreen != null) {
			gameScreen = null;
		}
      
		if (tombstoneImage != null) {
			tombstoneImage = null;
		}

		System.gc();
	}
	
	public void exitSelected() {
		try {
			// destroyApp is empty, so calling it and ignoring its exception only keeps the normal
			// shutdown order before notifyDestroyed.
			destroyApp(false);
		}
		catch (MIDletStateChangeException mex) {
		}

		notifyDestroyed();
	}

	/**
	 * The stored best is read before the tombstone is shown. A new best is saved only when it is
	 * strictly greater, so ties keep the older towns value.
	 */
	public void gameOver(int outlaws, int towns) {
		helpGC();
		
		// Get high score
		int killed = getOutlawsKilled();

		// Show game over message
		showTombstone(outlaws, towns);

		// If current score is higher, store it
		if (outlaws > killed) {
			// towns must be set before saveOutlawsKilled, because storeData writes all three
			// fields together.
			this.towns = towns;			
			saveOutlawsKilled(outlaws);
		}
	}

	protected void pauseApp() {
		if (gameScreen != null) {
			gameScreen.setPaused(true);
		}
	}

	protected void startApp() throws MIDletStateChangeException {
		// Is this the first time this method has been called?
		if (display.getCurrent() == null) {
			try {
				// Set the image and force a garbage collect to maximise
				// available resources
				splashImage = Image.createImage("/CrazyWestern.png");
				System.gc();

				// Create the message canvas and redraw
				messageCanvas = new MessageCanvas(this, display, Font.SIZE_MEDIUM);
				messageCanvas.addImage(0,0,splashImage, Graphics.TOP | Graphics.LEFT);
				
				// Make the canvas end after 2 seconds.
				messageCanvas.setDuration(2000);
				messageCanvas.isSplash = true;
				messageCanvas.prepare();

				display.setCurrent(messageCanvas);
			}			
			catch (Exception e) {}
		}
		else if (gameScreen != null) {
			// A game paused by pauseApp is shown again, still paused, for the player to resume.
			display.setCurrent(gameScreen);
			return;
		}
		else {
			showMenu();
		}

		// Drops the MIDlet's own references; the splash canvas already set as current keeps what
		// it needs.
		helpGC();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
 
	/**
	* Retrieve necessary high score values from the record store. If this is
	* the 1st time the app has been run, set up the default values.
	*/
	public static void retrieveData() {
		try {
			// Open the store
			RecordStore store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);

			// Check the number of records 
			if (store.getNumRecords() != 1) {
				// First time game has been run
				setDefaults();
			}
			else {
				/**
				* If reset flag is set, don't retrieve, but reset.
				*/
				if (resetScores) {
					// When resetScores is set, the values are zeroed only in memory; the next
					// storeData writes the zeros.
					setDefaults();
				}
				else {
					// Fetch the record
					byte record[] = store.getRecord(1);
					// The format is three newline-terminated decimal numbers, for example
					// "12\n3\n-1\n": outlaws 12, towns 3, expiry -1. Each value needs its trailing
					// newline, or the parse throws.
					String result = new String(record);
					int pos = result.indexOf('\n');

					// Assign it to the outlaws var
					outlaws = Integer.parseInt(result.substring(0, pos).trim());
					int next = result.indexOf('\n', pos + 1);

					// Assign it to the towns var
					towns = Integer.parseInt(result.substring(pos + 1, next).trim());

					// Assign it to the expiry var
					expiryDate = Long.parseLong(result.substring(next + 1, result.indexOf('\n', next + 1)).trim());
				}
			}
			
			// Must close the record store 
			store.closeRecordStore();
		}
		catch (Exception e) {
			System.out.println("Retrieve Data Error " + e);
			setDefaults();
		}

		System.gc();
	}
  
	/**
	* Write the high score values and expiry date to the record store
	*/
	public static void storeData() {
		try {
			// Open the store
			recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
			// This must stay in step with the parser in retrieveData: the same order and a newline
			// after every value, including the last.
			byte result[] = new StringBuffer()
				.append(outlaws).append("\n")
				.append(towns).append("\n")
				.append(expiryDate).append("\n")
				.toString().getBytes();

			// If there are no records in the store, add one and set it
			if (recordStore.getNumRecords() < 1) {
				// A new record gets ID 1 in an empty store, which is the ID setRecord and
				// retrieveData use.
				recordStore.addRecord(result, 0, result.length);
			}
			// Otherwise, update the record with new score 
			else {
				recordStore.setRecord(1 , result, 0, result.length);
			}
			// Must close the recordstore
			recordStore.closeRecordStore();
		}
		catch (Exception e) {
			// A failed add or set leaves the store open; close it here too.
			try { recordStore.closeRecordStore(); } catch (Exception notOpen) {}
		}
	}
	
	/**
	* Set the default values for the vars
	*/
	public static void setDefaults() {
		outlaws = 0;
		towns = 0;
		// -1 stands for no expiry date set, which is also the value the fields start with.
		expiryDate = -1;
	}

	/**
	* Return app expiry date in milliseconds
	*/
	public static long getExpiryDate() {
		return expiry;
	}
	
	/**
	* Set the app expiry date in milliseconds
	*/
	public static void setExpiryDate(long dateMs) {
		expiryDate = dateMs;
	}

	/**
	* Accessor to return the highest number of outlaws killed
	*/
	private int getOutlawsKilled() {
		// Re-reads the store on every call, so the value returned is the persisted best, not an
		// unsaved in-memory one.
		retrieveData();
		return outlaws;
	}

	/**
	* Accessor to set the score
	@param outlaws To be assigned to the local outlaws var
	*/
	private void saveOutlawsKilled(int outlaws) {
		this.outlaws = outlaws;
		storeData();
	}
}
