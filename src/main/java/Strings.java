/**
 * Holds the game's user-visible text as compile-time String constants, so screens refer to each
 * message by name rather than embedding literals. CrazyWestern reads the instructions, the About
 * text, the sound confirmation and the tombstone labels from here.
 */
public class Strings {
	public static final String title = "Crazy Western";
	/**
	 * instructionsSelected appends this whole text to a new TextForm in one call.
	 */
	public static final String instructionsText = "You’ve been run out of town. The renegades, rebels and outlaws, which you vowed to protect your community from, have taken you to the desert and left you for dead!  You must reclaim your town by shooting all the bad guys who are now occupying the very buildings you swore to protect. But be careful. There are still some brave citizens who have stayed amidst the trouble. Shooting these citizens will stop you from successfully removing the varmints from town. Use keys 2,4,6 and 8 to navigate the scope in a straight line. Use keys 1,3,7 and 9 to move your scope diagonally. Key 5 will shoot. Alternatively, use the directional joypad to move the scope. Left and right softkeys will pause the game.";
	public static final String backLabel = "Back";
	public static final String newGameLabel = "New Game";
	public static final String optionsLabel = "Options";
	public static final String instructionsLabel = "Instructions";
	public static final String bestScoreLabel = "Best Score";
	public static final String aboutLabel = "About";
	public static final String quitLabel = "Quit";
	public static final String expiredLabel = "Expired";
	/**
	 * The About letter is this sentence followed by nonCommercialText when no licensee is set.
	 * Otherwise it is followed by distributedByText, the licensee name and a period. The leading
	 * spaces in those two strings separate them from this sentence.
	 */
	public static final String copyrightText = "Copyright Example Studio Ltd. 2003. All rights reserved.";
	public static final String nonCommercialText = " For non-commercial use only. info@studio.example";
	public static final String distributedByText = " Distributed under licence by ";
	public static final String expiresInText = " Game expires in ";
	public static final String daysSuffix = " day(s)";
	public static final String gameOverLabel = "Game over";
	public static final String okLabel = "OK";
	/**
	 * Shown in the two-second confirmation alert that follows each change to the sound setting.
	 */
	public static final String doneLabel = "Done";
	public static final String vibrationLabel = "Vibration";
	public static final String soundLabel = "Sound";
	public static final String onLabel = "On";
	public static final String offLabel = "Off";
	public static final String pausedLabel = "Paused";
	public static final String resumeLabel = "Resume";
	/**
	 * Holds the same text as quitLabel.
	 */
	public static final String exitLabel = "Quit";
	public static final String welcomeLabel = "WELCOME";
	public static final String toLabel = "TO";
	/**
	 * Drawn horizontally centred at x 60, y 84 on the tombstone screen, above the towns count at y
	 * 99. outlawsKilledLabel sits at x 62, y 49, above its count at y 64.
	 */
	public static final String townsSavedLabel = "Towns Saved";
	public static final String outlawsKilledLabel = "Outlaws Killed";
	public static final String wrongGuyLabel = "WRONG GUY!";
	public static final String hitLabel = "YOU'RE HIT";
	public static final String niceDayLabel = "Have a nice day!";
	public static final String populationLabel = "Population: 3";
	public static final String gatewayLabel = "Gateway to Hell";
	public static final String luckyLabel = "Strike it Lucky!";
	public static final String youAreHereLabel = "You are here ->";
	public static final String wrongWayLabel = "Wrong way, go back";
	public static final String keepOutLabel = "KEEP OUT!";
}
