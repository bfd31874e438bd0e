import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuScreen implements CommandListener {

	/*
	ATTRIBUTES
	 */
	// Global references
	private Display display = null;
	private CrazyWestern game = null;
	private List list = null;

	//values for the current menu
	public static final int MAIN_MENU = 0;
	public static final int SOUND_MENU = 1;
	public static final int HELP_MENU = 2;

	//The labels which go in the top of the menu list
	private String[] labels = {"", "Sound", "Best Score", "Quit"};
	//The list items that can go in the menu
	private String[] items = {"New Game", "Best Score", "Instructions", "About", "Quit", "Sound", "Sound On", "Sound Off", "Expired"};

	//Remember which menu we are showing
	private int menuIndex = MAIN_MENU;

	//Remember what the user previously selected in each menu
	private int[] savedSelections = new int[3];

	private Command backCommand = new Command("Back", Command.BACK, 1);

	private boolean expired = false;

	/*
	CONSTRUCTOR
	*/
	public MenuScreen(CrazyWestern game, Display display) {
		this.display=display;
		this.game=game;

		labels[0] = game.getGameName();
		for (int i=0; i<savedSelections.length; i++) {
			savedSelections[i] = 0;
		}
		buildList();
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
		buildList();
	}

	/*
	METHODS
	 */
	//recreates the list, displaying the current menu
	private void buildList() {
		int listItem = -1;

		// A new List is made on every rebuild, so callers must fetch getDisplayable() again after
		// setMenu or setExpired.
		list = new List(labels[menuIndex], Choice.IMPLICIT);
		if (expired) {
			// When expired, only Expired and Quit are offered, which reach menuSelection as 8 and
			// 4.
			list.append(items[8], null);
			list.append(items[4], null);
		} else {
			switch (menuIndex) {
				case MAIN_MENU:
					list.append(items[0], null);
					list.append(items[5], null);
					list.append(items[1], null);
					list.append(items[2], null);
					list.append(items[3], null);
					list.append(items[4], null);
					break;
				case SOUND_MENU:
					list.append(items[6], null);
					list.append(items[7], null);
					list.addCommand(backCommand);
					break;
				case HELP_MENU:
					break;
				}

			if (listItem == -1) {
					// The saved position is used once, then reset so the next rebuild starts at
					// the top.
					listItem = savedSelections[menuIndex];
					savedSelections[menuIndex] = 0;
			}

			if (menuIndex == SOUND_MENU) {
				// The sound menu shows the current sound setting rather than the last position, so
				// getSoundIndex must be 0 or 1.
				list.setSelectedIndex(CrazyWestern.getSoundIndex(), true);
			} else if (list.size() > 0) {
				// The help menu has no items, so nothing is selected there.
				list.setSelectedIndex(listItem, true);
			}
		}
		list.setCommandListener(this);

		System.gc();
	}

	public void setMenu(int index) {
		menuIndex = index;
		buildList();

	}

	public List getDisplayable() {
		return list;
	}

	public void commandAction(Command n, Displayable c) {
		// This ignores commands from a list that is no longer on screen.
		if (!c.isShown())
			return;

		List currentList = (List)display.getCurrent();
		String selected = currentList.getString(currentList.getSelectedIndex());

		if (n == backCommand) { //if Back command
			if (menuIndex == SOUND_MENU) {
				game.showMenu();
			}
		} else { //Otherwise assume a menu item selected
			savedSelections[menuIndex] = currentList.getSelectedIndex();
			for (int i=0; i<items.length; i++) {
				// This compares references, so a match needs getString to return the same String
				// objects that were appended from items.
				if (selected == items[i]) {
					game.menuSelection(i);
					return;
				}
			}
		}
	}
}
