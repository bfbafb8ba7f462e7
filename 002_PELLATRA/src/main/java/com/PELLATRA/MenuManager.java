/*
 * Runs the game's menus and its built-in screens as one static state machine: update reads
 * GameCanvas.lastKey once per frame, and paint draws whatever the screen field selects. Values of
 * screen below 200 are rows of the menus table. Values 200 to 208 are built-in screens (info text,
 * link picture, help, score graph, profile, result panel, quiz, round detail, four-axis chart),
 * which enterScreen loads and leaveScreen frees. A stack of menu ids and cursors records the path
 * taken, so popMenu and openMenu can go back to a list with its old cursor. Targets from 100 to
 * 199, and the run codes 100 to 104, are returned from update to the caller; otherwise update
 * returns -1.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuManager
{
	/**
	 * Working copy of menuTemplates built by initMenus. openMenu, update and paint all read rows
	 * from here, so initMenus must run before the first openMenu.
	 */
	private static int[][] menus;
	/**
	 * Number of stored results in the history shown on screen 203. It can exceed 10, but only ten
	 * slots are drawn, so larger counts only shift the column numbering.
	 */
	private static int historyCount = 0;
	/**
	 * Score and bonus arrays of the history chosen by enterScreen 203 or prepareResult. They are
	 * references to the arrays held in GameCanvas, so writes there show up here. historyBonus is
	 * null for the round summary, and the plain bar images are then used.
	 */
	private static int[] historyScores;
	private static boolean[] historyBonus;
	/**
	 * Bar highlighted on screen 203, from 0 to 9, or -1 when the history is empty. enterScreen
	 * sets it to the newest slot, and screen 207 shows this slot when no session is active.
	 */
	private static int selectedHistory = 0;
	/**
	 * Text id drawn in the title bar by drawTitleBar and on screen 206. enterScreen,
	 * prepareResult, startQuiz and computeAnalysis set it.
	 */
	public static int titleTextId = 0;
	/**
	 * Label drawn under the graph on screen 203. The values 48 and 54 also make paint add the
	 * bonus state text of the selected bar.
	 */
	private static int subtitleTextId = 0;
	/**
	 * Image drawn near the right end of the title bar. Nothing is drawn when it is null.
	 */
	private static Image titleIcon;
	/**
	 * Set by the left and right keys on screen 203 and cleared at the start of every update there,
	 * so paint shows the pressed arrow frame only until the next update.
	 */
	private static boolean leftArrowPressed = false;
	private static boolean rightArrowPressed = false;
	/**
	 * Frame counter and phase of drawTitleBar. The bar swaps between the title and the profile
	 * name, and blinkOn also makes screen 208 draw the previous profile outline.
	 */
	private static int blinkCounter = 0;
	private static boolean blinkOn = false;
	/**
	 * Half the width gap between fontLarge and fontMain for the title (labelOffset) and the name
	 * (valueOffset). The one frame drawn in fontMain is shifted by it, so it stays centred where
	 * the large text stood.
	 */
	private static int labelOffset;
	private static int valueOffset;
	/**
	 * Profile name as fontLarge characters, drawn during the name phase of the title bar.
	 */
	private static char[] valueText;
	/**
	 * Page of screen 204: 0 lists the three profiles, 1 edits the chosen one.
	 */
	private static byte profileMode;
	/**
	 * Profile highlighted on screen 204, wrapping within 0 to 2.
	 */
	private static int profileIndex;
	/**
	 * Letter position, 0 to 7, inside nameBuffer while a name is being edited.
	 */
	private static int cursorPos;
	/**
	 * Text ids of the two rows under the name box on the edit page. Row 1 is drawn with the
	 * disabled font while no profile is selected.
	 */
	private static int[] profileOptionIds = { 124, 125 };
	/**
	 * Eight characters of the name being edited, padded with spaces. It is trimmed when committed.
	 */
	private static char[] nameBuffer;
	/**
	 * True while keys 1 and 6 change letters instead of moving between the name row and the option
	 * row.
	 */
	private static boolean editingName;
	/**
	 * Index into GameCanvas.helpTexts chosen by showHelp.
	 */
	private static int helpIndex = 0;
	/**
	 * True from starting a run or quiz on the result screen until going back out. Screens 203, 205
	 * and 207 branch on it to choose between a fresh result and browsing stored data.
	 */
	public static boolean sessionActive = false;
	/**
	 * Replaces row 0 when initMenus is told there is no profile. It has one item fewer and title
	 * -1, which paint skips.
	 */
	private static int[][] menusNoProfile = { { 6, -1, 49, 9, 24, 31, 15, 10, 204, 2, 8, 7, 200, 3 } };
	// Each row: item count, title text id, item text ids, then the target of each item.
	private static int[][] menuTemplates = { 
			{ 7, 23, 49, 6, 9, 24, 31, 15, 10, 204, 201, 2, 8, 7, 200, 3 }, 
			{ 5, 49, 53, 48, 54, 24, 171, 205, 13, 15, 8, 204 }, 
			{ 2, 9, 19, 16, -1, 4 }, 
			{ 2, 14, 18, 17, 125, 0 }, 
			{ 5, 16, 0, 1, 2, 3, 4, -1, -1, -1, -1, -1 }, 
			{ 5, 16, 0, 1, 2, 3, 4, 122, 122, 122, 122, 122 }, 
			{ 2, 52, 19, 20, 123, 123 }, 
			{ 6, 31, 32, 55, 115, 118, 56, 110, 202, 202, 202, 202, 202, 202 }, 
			{ 5, 24, 50, 53, 48, 54, 171, 208, 203, 14, 16, 204 }, 
			{ 5, 40, 25, 26, 9, 31, 23, 127, 10, 2, 202, 11 }, 
			{ 2, 14, 18, 17, 128, 9 }, 
			{ 2, 14, 18, 17, 130, 9 }, 
			{ 2, 14, 18, 17, 8, 8 }, 
			{ 10, 48, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 205, 205, 205, 205, 205, 205, 205, 205, 205, 205 }, 
			{ 10, 24, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 203, 203, 203, 203, 203, 203, 203, 203, 203, 203 }, 
			{ 3, 54, 208, 209, 210, 205, 205, 205 }, 
			{ 3, 54, 208, 209, 210, 203, 203, 203 } };
	/**
	 * Result screen pictures, loaded by enterScreen 205 and dropped by leaveScreen 205.
	 * panelImages indexes them by panelIndex, with footerImage in slot 1.
	 */
	private static Image panelLow = null;
	private static Image footerImage = null;
	private static Image panelBonus = null;
	private static Image panelHigh = null;
	private static Image cornerLeft = null;
	private static Image cornerRight = null;
	private static Image groundTile = null;
	private static Image logoImage = null;
	private static Image backgroundImage = null;
	private static Image headerTile = null;
	static Image headerCap = null;
	/**
	 * Score graph pieces for screen 203: base tile, axis, top cap, body and tick, in plain, bonus
	 * and selected forms. enterScreen 203 loads them and leaveScreen 203 sets them back to null.
	 */
	private static Image barBase = null;
	private static Image barBaseSelected = null;
	private static Image barBaseBonusSelected = null;
	private static Image axisImage = null;
	private static Image barTopBonus = null;
	private static Image barTop = null;
	private static Image barBodyBonus = null;
	private static Image barBody = null;
	private static Image barTickBonus = null;
	private static Image barTick = null;
	private static Image barTopBonusSelected = null;
	private static Image barTopSelected = null;
	private static Image barBodyBonusSelected = null;
	private static Image barBodySelected = null;
	private static Image barTickBonusSelected = null;
	private static Image barTickSelected = null;
	/**
	 * Six grade frames for screen 207: frame 0 for the highest score band, 5 for the lowest.
	 */
	private static TileSheet gradeSheet = null;
	/**
	 * Two frames: paint uses frame 0 at the axis column and frame 1 at the newest column.
	 */
	private static TileSheet graphMarkers = null;
	/**
	 * Four frames: 0 and 2 are the idle and pressed left arrow, 1 and 3 the right arrow.
	 */
	private static TileSheet arrowSheet = null;
	private static Image iconCategoryC = null;
	private static Image iconSummary = null;
	private static Image iconCategoryAB = null;
	private static Image nameBoxImage = null;
	/**
	 * Frames of the name editor: 0 below and 1 above the edited letter, 2 right and 3 left of the
	 * box.
	 */
	private static TileSheet nameCursorSheet = null;
	private static Image resultBackground = null;
	private static TileSheet badgeSheetB = null;
	private static TileSheet badgeSheetA = null;
	/**
	 * Row markers at the right end of list rows on screens 13 and 15: changed state, bonus earned
	 * and locked.
	 */
	private static Image changedIcon = null;
	static Image bonusIcon = null;
	private static Image lockIcon = null;
	private static TileSheet sparkleSheet = null;
	static Image spareImage = null;
	/**
	 * Picture for screen 201, loaded on entry and released on exit.
	 */
	private static Image waplinkImage = null;
	/**
	 * Reset to 1 by loadCommonImages. While it is above 1, the transition to a target of 100 or
	 * more waits, taking 16 off per update.
	 */
	private static int scrollStep = 1;
	private static int cursor;
	/**
	 * Row that was chosen when a built-in screen was entered. showHelp uses it to pick the help
	 * text.
	 */
	private static int lastCursor;
	static int currentMenu;
	/**
	 * Selection phases of a list. inputReady is set once the list takes keys, and itemChosen once
	 * a row or back is picked. transitionActive follows on the next update, which then acts on
	 * targetScreen.
	 */
	private static boolean itemChosen;
	private static boolean transitionActive;
	private static boolean inputReady;
	private static int itemCount;
	/**
	 * Where the chosen row leads: a menu id below 100, a code from 100 to 199 returned to the
	 * caller, a built-in screen from 200, or -1 for rows that act in place.
	 */
	private static int targetScreen;
	static int screen;
	/**
	 * Y where content starts below the header. paint stores it, and later layouts such as showHelp
	 * read it.
	 */
	private static int contentTop;
	/**
	 * Added to a row's text id. It is 1 for the first row of menu 2 while sound is off, so that
	 * row shows the next text id.
	 */
	private static int textIdOffset;
	/**
	 * Per-row horizontal positions. openMenu places each row one more area width to the left, and
	 * a choice sets them all to -1.
	 */
	private static int[] itemOffsets = new int[10];
	/**
	 * Menu ids and their cursors on the path taken. stackDepth counts entries, and the top entry
	 * is at stackDepth - 1. The built-in screens read the top to learn which menu and which row
	 * opened them.
	 */
	private static int[] stackMenus = new int[16];
	private static int[] stackCursors = new int[16];
	private static int stackDepth = 0;
	/**
	 * Set by popMenu, so the next openMenu takes the cursor stored at stackDepth instead of
	 * starting at row 0.
	 */
	static boolean restoreCursor = false;
	/**
	 * Height of the header band. computeHeaderHeight and layoutResult set it, and headers, boxes
	 * and the result panel are laid out from it.
	 */
	private static int headerHeight = 0;
	private static int bottomReserve;
	private static int areaWidth;
	private static int slideStep;
	/**
	 * Set together with layoutPhase when GameCanvas reports a state change.
	 */
	static boolean needsRelayout;
	public static boolean externalFlag = false;
	/**
	 * Rows shown by a list longer than seven. paint lowers it to 5 when seven rows do not fit
	 * above the soft key bar, and nothing here raises it again.
	 */
	private static int visibleRows = 7;
	private static int textBoxX;
	private static int textBoxY;
	private static int textBoxWidth;
	private static int textBoxHeight;
	/**
	 * Result picture: 0 for scores under 40; 1 for messages and scores from 40 to 79; 3 for 80 and
	 * over without a new unlock; 2 when an unlock happened.
	 */
	private static int panelIndex = 0;
	/**
	 * Badge sheet drawn on panel 2: 1 after a plain unlock, 0 after a bonus unlock.
	 */
	private static int badgeIndex = 0;
	/**
	 * Sparkle counter on panel 2. It steps once per paint, and sparkleDone latches once it has
	 * reached the sheet's frame count.
	 */
	private static int sparkleFrame = 0;
	private static boolean badgeFirstFrame;
	private static boolean sparkleDone;
	/**
	 * True while the result screen shows the retry question (text 162) after a session.
	 */
	private static boolean retryPrompt;
	/**
	 * Lets leaveScreen 203 and 205, and openMenu for menus 9 and 10, reload the logo and corner
	 * images. It is cleared when moving straight to another screen that draws no logo.
	 */
	public static boolean reloadHeader = true;
	/**
	 * True once the intro text of a menu 15 item has been shown, so the next confirm enters the
	 * quiz.
	 */
	private static boolean introShown = false;
	/**
	 * Track and loop value passed to SoundPlayer.play by paint on screen 205. musicPending asks
	 * paint to start it once.
	 */
	public static int musicId = 0;
	public static int musicLoop = -1;
	private static Image[] panelImages;
	private static TileSheet[] badgeSheets;
	private static boolean musicPending = true;
	/**
	 * 0 when idle. A state change sets 1, the next paint moves it to 2, and the paint after that
	 * re-lays out screens 200, 202, 205 and the question list of 206.
	 */
	private static int layoutPhase = 0;
	/**
	 * Text of the result or quiz message. messageDirty asks update on 205 to lay it out again
	 * before reading keys, and messageChars holds the laid-out characters.
	 */
	private static String messageText = "";
	private static boolean messageDirty;
	private static char[] messageChars = null;
	/**
	 * Result screen link into Tables.pairTable. pairCategory is the table row: 0 and 1 for plain
	 * items, 2 and 3 for their bonus forms, 4 and 5 for menu 15. pairIndex is the item within it,
	 * pairKind is column 0 of the entry, and pairTarget is the linked item's index in its own
	 * category.
	 */
	private static int pairCategory;
	private static int pairIndex;
	private static int pairKind;
	private static int pairTarget;
	private static int headerTileHeight;
	/**
	 * Text id pools from which prepareResult and the result screen pick an entry.
	 */
	private static final int[] greetingIds = { 126, 127, 128 };
	private static final int[] introTextIds = { 165, 166, 167 };
	/**
	 * Comment text ids by score band: under 40, under 60, under 80, under 100, and 100. The last
	 * band has only two entries, so it is drawn with randomInt(0, 1).
	 */
	private static final int[][] commentIds = { { 96, 97, 98 }, { 99, 100, 101 }, { 102, 103, 104 }, { 105, 106, 107 }, { 108, 109 } };
	/**
	 * Text ids indexed by slot of prepareResult's axes array, which holds B, D, C, A in that
	 * order.
	 */
	private static final int[] strengthIds = { 144, 147, 146, 145 };
	private static final int[] weaknessIds = { 151, 150, 149, 148 };
	/**
	 * Slot numbers used to fill prepareResult's axes and deltas arrays.
	 */
	private static int axisFirst = 0;
	private static int axisSecond = 1;
	private static int axisThird = 2;
	private static int axisFourth = 3;
	public static boolean quizStarted = false;
	public static boolean quizFinished = false;
	public static boolean quizAborted = false;
	public static boolean quizConfirmed = false;
	/**
	 * 0 to 2 when the quiz was started from a menu 15 row, 3 for the summary quiz started from
	 * menu 1.
	 */
	public static int quizCategory = 0;
	public static int questionIndex = 0;
	/**
	 * Reset to 60000 whenever a new quiz starts.
	 */
	public static int timeLimit = 60000;
	/**
	 * 1 when a quiz starts, then raised by the weight of each finished question.
	 */
	public static int questionNumber = 1;
	/**
	 * Kinds of the current quiz's questions. Kind k is item k of the A set, k + 5 is item k of the
	 * B set, and adding 10 gives the bonus form of the same item.
	 */
	private static int[] questionKinds = null;
	public static int[] questionWeights = null;
	public static int[] questionScores = null;
	/**
	 * Round shown by screen 207: the newest one during a session, otherwise the selected bar.
	 */
	private static int historyIndex = 0;
	/**
	 * Chart values of the four axes, now and before, as computed by computeAnalysis. The deltas
	 * are the whole-point changes between the two.
	 */
	private static float axisA;
	private static float axisB;
	private static float axisC;
	private static float axisD;
	private static float previousAxisA = 0.0F;
	private static float previousAxisB = 0.0F;
	private static float previousAxisC = 0.0F;
	private static float previousAxisD = 0.0F;
	private static int deltaA;
	private static int deltaB;
	private static int deltaC;
	private static int deltaD;
	/**
	 * True when all four axes are equal. The chart then offers no confirm, and the result text is
	 * not reached.
	 */
	private static boolean flatProfile = false;

	/**
	 * Makes menuId the current list. It resets the selection phases and restores the stored cursor
	 * when coming back through popMenu. It also sets music and soft keys, and recomputes a
	 * logo-topped header, which reads logoImage's height, so the logo must be loaded.
	 */
	public static void openMenu(int menuId)
	{
		// slideStep is an eighth of the area width: 30 on a 240-pixel wide area.
		slideStep = (areaWidth = GameCanvas.getAreaWidth()) / 8;
		// Coming back from a sub menu restores the stored cursor.
		if (!restoreCursor) {
			cursor = 0;
		} else {
			cursor = stackCursors[stackDepth];
			restoreCursor = false;
		}
		lastCursor = 0;
		itemChosen = false;
		transitionActive = false;
		inputReady = false;
		currentMenu = menuId;
		itemCount = menus[menuId][0];
		for (int k1 = 0; k1 < itemCount; k1++) {
			// Row k starts k + 1 area widths plus one slide step to the left. With width 240, row
			// 0 sits at -270 and row 1 at -510.
			itemOffsets[k1] = -(areaWidth + slideStep + k1 * areaWidth);
		}
		screen = menuId;
		// These lists start track 0 repeating when nothing is playing, and show the soft keys.
		if (menuId == 0 || menuId == 1 || menuId == 8 || menuId == 13 || menuId == 14 || menuId == 15 || menuId == 16) {
			if (!SoundPlayer.isPlaying()) {
				SoundPlayer.play(0, -1);
			}
			GameCanvas.softKeysVisible = true;
		}
		// The main menu clears the lock, empties the stack and shows only one soft key.
		if (menuId == 0) {
			GameCanvas.stateLocked = false;
			GameCanvas.setSoftKeys(0, -1);
			stackDepth = 0;
			computeHeaderHeight(true);
			return;
		}
		// Menus 9 and 10 force the logo and corners back before laying out the logo header.
		if (menuId != 9 && menuId != 10) {
			GameCanvas.setSoftKeys(0, 2);
			computeHeaderHeight(true);
			return;
		}
		GameCanvas.setSoftKeys(0, -1);
		reloadHeader = true;
		reloadHeaderImages();
		computeHeaderHeight(true);
	}

	/**
	 * Builds menus from menuTemplates row by row with System.arraycopy, so later edits to menus
	 * leave the templates unchanged. Without a profile, row 0 becomes the menusNoProfile row.
	 */
	public static void initMenus(boolean withProfile)
	{
		menus = new int[menuTemplates.length][];
		for (int k1 = 0; k1 < menus.length; k1++) {
			menus[k1] = new int[menuTemplates[k1].length];
			System.arraycopy(menuTemplates[k1], 0, menus[k1], 0, menus[k1].length);
		}

		if (!withProfile) {
			menus[0] = null;
			menus[0] = new int[menusNoProfile[0].length];
			System.arraycopy(menusNoProfile[0], 0, menus[0], 0, menus[0].length);
		}
	}

	/**
	 * Loads the shared header, ground and marker images, skipping any that are already loaded, and
	 * makes screenId the current screen and target.
	 */
	public static void loadCommonImages(int screenId)
	{
		scrollStep = 1;
		screen = screenId;
		targetScreen = screenId;
		if (logoImage == null)
			logoImage = ImageStore.load(7, 10);
		if (backgroundImage == null)
			backgroundImage = ImageStore.load(12, 10);
		if (changedIcon == null)
			changedIcon = ImageStore.load(18, 10);
		if (bonusIcon == null)
			bonusIcon = ImageStore.load(19, 10);
		if (lockIcon == null)
			lockIcon = ImageStore.load(20, 10);
		if (cornerLeft == null)
			cornerLeft = ImageStore.load(9, 10);
		if (cornerRight == null)
			cornerRight = ImageStore.load(10, 10);
		if (groundTile == null)
			groundTile = ImageStore.load(11, 10);
		if (footerImage == null)
			footerImage = ImageStore.load(44, 13);
		if (iconCategoryC == null)
			iconCategoryC = ImageStore.load(56, 16);
		if (iconSummary == null)
			iconSummary = ImageStore.load(57, 16);
		if (iconCategoryAB == null)
			iconCategoryAB = ImageStore.load(58, 16);
		if (headerTile == null)
			headerTile = ImageStore.load(59, 16);
		if (headerCap == null)
			headerCap = ImageStore.load(60, 16);
	}

	/**
	 * Handles one frame of input for the current screen. It returns -1, a menu target from 100 to
	 * 199, or a code from 100 to 104 carrying an item index for the caller to run. Built-in
	 * screens are switched through leaveScreen, then setting screen, then enterScreen, in that
	 * order, so resources are freed before the next screen loads.
	 */
	public static int update()
	{
		// Soft key touches become key codes first, 6020 for right and 6010 for left, so every
		// branch below tests lastKey alone.
		if (GameCanvas.isRightSoftTouched()) {
			GameCanvas.lastKey = 6020;
		}
		if (GameCanvas.isLeftSoftTouched()) {
			GameCanvas.lastKey = 6010;
		}
		switch (screen) {
		// The info and help screens only react to the left soft key, through handleBack.
		case 200:
			handleBack();
			return -1;
		case 201:
			// The link screen only goes back when it was entered with a picture to show.
			if (GameCanvas.waplinkPrevScreen) {
				handleBack();
			}
			return -1;
		case 202:
			handleBack();
			return -1;
		case 203:
			rightArrowPressed = false;
			leftArrowPressed = false;
			switch (GameCanvas.lastKey) {
			case -8:
			case 6020:
				// The menu under the graph decides what confirm does. Menu 1 ends the session and
				// goes back; menu 8 opens the round detail once any round exists; menus 13 and 15
				// return to the result screen.
				switch (stackMenus[stackDepth - 1]) {
				case 1:
					GameCanvas.bonusFlag = false;
					sessionActive = false;
					quizConfirmed = false;
					reloadHeader = true;
					quizStarted = false;
					quizConfirmed = false;
					quizFinished = false;
					leaveScreen(screen);
					openMenu(screen = popMenu());
					return -1;
				case 8:
					if (GameCanvas.roundsPlayed[GameCanvas.currentProfile] > 0) {
						leaveScreen(screen);
						screen = 207;
						enterScreen(207);
					}
					return -1;
				case 13:
				case 15:
					reloadHeader = false;
					leaveScreen(screen);
					screen = 205;
					enterScreen(205);
					return -1;
				default:
					return -1;
				}
			case 2:
				// Left moves the selection one bar back. From 0 it stays at 0, or becomes -1 when
				// there is no history.
				if (--selectedHistory < 0) {
					if (historyCount > 0) {
						selectedHistory = 0;
					} else {
						selectedHistory = -1;
					}
				}
				leftArrowPressed = true;
				break;
			case 5:
				// Right stops at the newest stored result and at slot 9. With 3 results it stops
				// at 2, and with 14 at 9.
				if (++selectedHistory >= historyCount) {
					selectedHistory = historyCount - 1;
				} else if (selectedHistory >= 10) {
					selectedHistory = 9;
				}
				rightArrowPressed = true;
				break;
			case 6010:
				// In a confirmed summary quiz, left soft goes on to the result screen while the
				// session lasts. In other cases it goes back only when no session is active.
				if (quizCategory == 3 && quizConfirmed) {
					if (sessionActive) {
						System.out.println("gameStart");
						reloadHeader = false;
						leaveScreen(screen);
						screen = 205;
						enterScreen(205);
					}
					break;
				}
				if (!sessionActive) {
					GameCanvas.bonusFlag = false;
					handleBack();
				}
				break;
			default:
				break;
			}
			return -1;
		case 204:
			switch (profileMode) {
			case 0:
				// handleBack runs before the key switch, so the left soft key leaves this page,
				// and the switch then finds no matching case.
				handleBack();
				switch (GameCanvas.lastKey) {
				// Select opens the edit page with the saved name copied into eight slots, padded
				// with spaces. A 10-letter name keeps its first 8.
				case -8:
					cursor = 0;
					cursorPos = 0;
					nameBuffer = new char[8];
					for (int k1 = 0; k1 < 8; k1++) {
						if (k1 < GameCanvas.profileNames[profileIndex].length()) {
							nameBuffer[k1] = GameCanvas.profileNames[profileIndex].charAt(k1);
						} else {
							nameBuffer[k1] = ' ';
						}
					}
					editingName = false;
					profileMode = 1;
					break;
				// Keys 1 and 6 step through the three profiles and wrap at both ends.
				case 1:
					if (--profileIndex < 0) {
						profileIndex = 2;
					}
					break;
				case 6:
					if (++profileIndex >= 3) {
						profileIndex = 0;
					}
					break;
				// Right soft adopts the highlighted profile and saves. If no profile was chosen
				// before, it opens menu 1 instead of the menu on the stack.
				case 6020:
					if (GameCanvas.currentProfile == -1) {
						screen = 1;
					} else {
						screen = popMenu();
					}
					GameCanvas.currentProfile = profileIndex;
					SaveData.save();
					openMenu(screen);
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (GameCanvas.lastKey) {
				case -8:
				case 6020:
					// Row 0 is the name. The first confirm starts editing; the next one commits a
					// non-blank trimmed name, saves and returns to the list. An all-space buffer
					// keeps the page open. Row 1 goes to the result screen, and only when a
					// profile is selected.
					switch (cursor) {
					case 0:
						if (editingName) {
							String trimmed;
							if ((trimmed = new String(nameBuffer).trim()).length() != 0) {
								GameCanvas.profileNames[profileIndex] = trimmed;
								SaveData.save();
								profileMode = 0;
								editingName = false;
							}
							break;
						}
						editingName = true;
						break;
					case 1:
						if (GameCanvas.currentProfile != -1) {
							reloadHeader = false;
							leaveScreen(screen);
							screen = 205;
							enterScreen(205);
						}
						break;
					default:
						break;
					}
					break;
				case 1:
					// While editing, key 1 moves the letter forward through space, A to Z, 0 to 9
					// and back to space. Any other character just takes the next char code.
					if (editingName) {
						switch (nameBuffer[cursorPos]) {
						case ' ':
							nameBuffer[cursorPos] = 'A';
							break;
						case '9':
							nameBuffer[cursorPos] = ' ';
							break;
						case 'Z':
							nameBuffer[cursorPos] = '0';
							break;
						default:
							nameBuffer[cursorPos]++;
							break;
						}
						break;
					}
					// When not editing, keys 1 and 6 swap between the name row and the option row.
					if (--cursor < 0) {
						cursor = 1;
					}
					break;
				case 2:
					// Left and right move the edit position, clamped to 0 to 7.
					if (editingName && --cursorPos < 0) {
						cursorPos = 0;
					}
					break;
				case 5:
					if (editingName && ++cursorPos >= 8) {
						cursorPos = 7;
					}
					break;
				case 6:
					// Key 6 runs the same letter cycle backwards: space to 9, 0 to Z, A to space.
					if (editingName) {
						switch (nameBuffer[cursorPos]) {
						case ' ':
							nameBuffer[cursorPos] = '9';
							break;
						case '0':
							nameBuffer[cursorPos] = 'Z';
							break;
						case 'A':
							nameBuffer[cursorPos] = ' ';
							break;
						default:
							nameBuffer[cursorPos]--;
							break;
						}
						break;
					}
					if (++cursor >= 2) {
						cursor = 0;
					}
					break;
				case 6010:
					// Left soft while editing throws away the changes by copying the saved name
					// back, and ends editing. When not editing it returns to the profile list.
					if (editingName) {
						nameBuffer = new char[8];
						for (int k1 = 0; k1 < 8; k1++) {
							if (k1 < GameCanvas.profileNames[profileIndex].length()) {
								nameBuffer[k1] = GameCanvas.profileNames[profileIndex].charAt(k1);
							} else {
								nameBuffer[k1] = ' ';
							}
						}
						cursorPos = 0;
						editingName = !editingName;
						break;
					}
					profileMode = 0;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			return -1;
		case 205:
			// A message changed by the previous update is laid out before keys are read.
			if (messageDirty) {
				layoutResult(false);
				messageDirty = false;
			}
			// The label lets the run-start branches below leave both switches when pairIndex has
			// no code.
			resultSwitch: switch (stackMenus[stackDepth - 1]) {
			case 1:
			case 8:
				// Reached from row 4 of menu 1 or 8, the profile row. Both keys return to the
				// profile screen; confirm also prepares the edit page.
				if (stackCursors[stackDepth - 1] == 4) {
					switch (GameCanvas.lastKey) {
					case -8:
					case 6020:
						leaveScreen(screen);
						screen = 204;
						enterScreen(204);
						GameCanvas.prepareProfileEdit();
						break;
					case 6010:
						leaveScreen(screen);
						screen = 204;
						enterScreen(204);
						break;
					default:
						break;
					}
					break;
				}
				// Menu 1 during a session: confirm opens the score graph and left soft the round
				// detail, both keeping the session.
				if (stackMenus[stackDepth - 1] == 1) {
					if (sessionActive) {
						switch (GameCanvas.lastKey) {
						case -8:
						case 6020:
							reloadHeader = false;
							sessionActive = true;
							leaveScreen(screen);
							screen = 203;
							enterScreen(203);
							break;
						case 6010:
							reloadHeader = false;
							sessionActive = true;
							leaveScreen(screen);
							screen = 207;
							enterScreen(207);
							break;
						default:
							break;
						}
						break;
					}
					// Menu 1 outside a session: confirm starts the summary quiz as a session, and
					// left soft goes back.
					switch (GameCanvas.lastKey) {
					case -8:
					case 6020:
						sessionActive = true;
						leaveScreen(screen);
						screen = 206;
						enterScreen(206);
						break;
					case 6010:
						sessionActive = false;
						GameCanvas.bonusFlag = false;
						handleBack();
						break;
					default:
						break;
					}
					break;
				}
				// Reached from menu 8 through the chart: left soft returns to the chart.
				switch (GameCanvas.lastKey) {
				case 6010:
					leaveScreen(screen);
					screen = 208;
					enterScreen(208);
					break;
				default:
					break;
				}
				break;
			case 13:
			case 15:
				switch (GameCanvas.lastKey) {
				case -8:
				case 6020:
					switch (stackMenus[stackDepth - 1]) {
					case 13:
					case 15:
						// After a session, the first confirm asks whether to go again (text 162)
						// and switches to the looping track 1. The exception is an item just
						// unlocked by a pair of kind other than 6; that case jumps to the new item
						// instead.
						if (!retryPrompt && sessionActive && (panelIndex != 2 || pairKind == 6)) {
							retryPrompt = true;
							panelIndex = 1;
							GameCanvas.fontAlt.reset();
							messageText = GameCanvas.fontAlt.getString(162);
							messageDirty = true;
							GameCanvas.setSoftKeys(0, 1);
							musicId = 1;
							musicLoop = -1;
							musicPending = true;
							break;
						}
						if (sessionActive && !retryPrompt) {
							// Jump to the unlocked item. The result's entry is popped, and the
							// cursors are stored so that openMenu lands on the item. The entry
							// below gets row 1 or 2, the rows of menu 1 that lead to 13 and 15.
							// Kinds 2 and 3 store the table's item number less 10.
							if (panelIndex == 2 && !retryPrompt) {
								quizStarted = false;
								quizConfirmed = false;
								quizFinished = false;
								GameCanvas.bonusFlag = false;
								sessionActive = false;
								retryPrompt = false;
								leaveScreen(screen);
								popMenu();
								switch (pairKind) {
								case 0:
								case 1:
									screen = 13;
									stackCursors[stackDepth - 1] = 1;
									stackCursors[stackDepth] = Tables.pairTable[pairCategory][pairIndex][1];
									break;
								case 2:
								case 3:
									screen = 13;
									stackCursors[stackDepth - 1] = 1;
									stackCursors[stackDepth] = Tables.pairTable[pairCategory][pairIndex][1] - 10;
									break;
								case 4:
									screen = 15;
									stackMenus[stackDepth] = 15;
									stackCursors[stackDepth] = pairTarget;
									stackCursors[stackDepth - 1] = 2;
									break;
								case 5:
									screen = 15;
									stackMenus[stackDepth] = 15;
									stackCursors[stackDepth] = pairTarget;
									stackCursors[stackDepth - 1] = 2;
									break;
								default:
									break;
								}
								openMenu(screen);
							}
							break;
						}
						// Outside a session, the bonus run is chosen when the item's bonus form is
						// open: mastered in the A or B set, or flaggedD for menu 15.
						if (!sessionActive) {
							if (pairCategory == 0 && GameCanvas.masteredA[GameCanvas.currentProfile][stackCursors[stackDepth - 1]]
									|| pairCategory == 1 && GameCanvas.masteredB[GameCanvas.currentProfile][pairIndex]
									|| pairCategory == 4 && GameCanvas.flaggedD[GameCanvas.currentProfile][stackCursors[stackDepth - 1]]) {
								GameCanvas.bonusFlag = true;
							} else {
								GameCanvas.bonusFlag = false;
							}
							GameCanvas.trainingCategory = pairCategory;
						}
						// Items of categories 0 to 3 start a run by returning 100 + pairIndex to
						// the caller; pairIndex 3 returns 103.
						if (pairCategory != 4 && pairCategory != 5) {
							sessionActive = true;
							retryPrompt = false;
							reloadHeader = false;
							leaveScreen(screen);
							switch (pairIndex) {
							case 0:
								return 100;
							case 1:
								return 101;
							case 2:
								return 102;
							case 3:
								return 103;
							case 4:
								return 104;
							default:
								break resultSwitch;
							}
						}
						// Menu 15 items show their intro text, picked by the row, once; the next
						// confirm enters the quiz screen.
						if (introShown) {
							sessionActive = true;
							retryPrompt = false;
							reloadHeader = false;
							leaveScreen(screen);
							screen = 206;
							enterScreen(206);
							break;
						}
						introShown = true;
						GameCanvas.fontAlt.reset();
						messageText = GameCanvas.fontAlt.getString(introTextIds[stackCursors[stackDepth - 1]]);
						messageDirty = true;
						GameCanvas.setSoftKeys(0, 2);
						break;
					default:
						break;
					}
					break;
				case 6010:
					// Left soft in a session: from the retry question it ends the session and goes
					// back; after a new unlock it asks the retry question; otherwise it opens the
					// score graph.
					if (sessionActive) {
						if (retryPrompt) {
							GameCanvas.bonusFlag = false;
							sessionActive = false;
							handleBack();
							break;
						}
						if (panelIndex == 2 && pairKind != 6) {
							retryPrompt = true;
							panelIndex = 1;
							GameCanvas.fontAlt.reset();
							messageText = GameCanvas.fontAlt.getString(162);
							messageDirty = true;
							GameCanvas.setSoftKeys(0, 1);
							break;
						}
						reloadHeader = false;
						leaveScreen(screen);
						screen = 203;
						enterScreen(203);
						break;
					}
					// Outside a session, left soft goes back when the item has no open bonus form
					// or the intro is showing. Otherwise it starts the plain run of an item whose
					// bonus is open.
					if (pairCategory == 0 && !GameCanvas.masteredA[GameCanvas.currentProfile][stackCursors[stackDepth - 1]]
							|| pairCategory == 1 && !GameCanvas.masteredB[GameCanvas.currentProfile][pairIndex]
							|| pairCategory == 4 && !GameCanvas.flaggedD[GameCanvas.currentProfile][pairIndex] || introShown) {
						GameCanvas.bonusFlag = false;
						handleBack();
						introShown = false;
						break;
					}
					GameCanvas.bonusFlag = false;
					GameCanvas.trainingCategory = pairCategory;
					if (pairCategory != 4 && pairCategory != 5) {
						sessionActive = true;
						retryPrompt = false;
						reloadHeader = false;
						leaveScreen(screen);
						switch (pairIndex) {
						case 0:
							return 100;
						case 1:
							return 101;
						case 2:
							return 102;
						case 3:
							return 103;
						case 4:
							return 104;
						default:
							break resultSwitch;
						}
					}
					if (introShown) {
						sessionActive = true;
						retryPrompt = false;
						reloadHeader = false;
						leaveScreen(screen);
						screen = 206;
						enterScreen(206);
						break;
					}
					introShown = true;
					GameCanvas.fontAlt.reset();
					messageText = GameCanvas.fontAlt.getString(introTextIds[stackCursors[stackDepth - 1]]);
					messageDirty = true;
					GameCanvas.setSoftKeys(0, 2);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			return -1;
		case 206:
			return updateQuiz();
		case 207:
			// Round detail: confirm returns to the result screen unless the detail was opened from
			// menu 8, where only left soft acts and returns to the graph.
			switch (GameCanvas.lastKey) {
			case -8:
			case 6020:
				if (stackMenus[stackDepth - 1] != 8) {
					reloadHeader = true;
					leaveScreen(screen);
					screen = 205;
					enterScreen(205);
				}
				break;
			case 6010:
				if (stackMenus[stackDepth - 1] == 8) {
					leaveScreen(screen);
					screen = 203;
					enterScreen(203);
				}
				break;
			default:
				break;
			}
			return -1;
		case 208:
			return updateAnalysis();
		default:
			// With at least one row, an unchosen list becomes ready for input, and a chosen one
			// starts its transition on this update. A choice therefore takes effect on the update
			// after the one that made it.
			for (int k1 = 0; k1 < itemCount; k1++) {
				if (!itemChosen) {
					inputReady = true;
				} else {
					transitionActive = true;
				}
			}
			if (!transitionActive) {
				if (!itemChosen && inputReady) {
					if (GameCanvas.isRightSoftTouched()) {
						GameCanvas.lastKey = -8;
					}
					switch (GameCanvas.lastKey) {
					case -8:
						// A row's target follows the count, the title and the itemCount text ids.
						// For menu 2, which has two rows, row 1 reads index 5, which holds 4.
						targetScreen = menus[currentMenu][itemCount + 2 + cursor];
						// Target 8 is refused while no profile is selected; paint greys its row
						// (text 24) in the same case.
						if (GameCanvas.currentProfile == -1 && targetScreen == 8) {
							break;
						}
						if (targetScreen != -1) {
							itemChosen = true;
							for (int k1 = 0; k1 < itemCount; k1++) {
								itemOffsets[k1] = -1;
							}
							// Going to a target below 120 other than 0 records the current menu on
							// the stack. The two-row prompts 3, 10 and 12 instead pop the entry
							// that was pushed on the way into them.
							if (targetScreen < 120 && targetScreen != 0 && currentMenu != 12 && currentMenu != 10 && currentMenu != 3) {
								pushMenu(currentMenu);
							}
							if (currentMenu == 12 || currentMenu == 10 || currentMenu == 3) {
								popMenu();
							}
							// Menu 4 applies the option as soon as the row is chosen.
							if (currentMenu == 4) {
								GameCanvas.applyOption(GameCanvas.optionValues[cursor]);
							}
							break;
						}
						// Rows with target -1 act in place. The first row of menu 2 toggles sound,
						// stopping playback when turning it off.
						if (currentMenu == 2) {
							switch (cursor) {
							case 0:
								if (GameCanvas.soundOn) {
									GameCanvas.soundOn = false;
									SoundPlayer.stop();
									break;
								}
								GameCanvas.soundOn = true;
								break;
							default:
								break;
							}
							break;
						}
						if (currentMenu == 4) {
							GameCanvas.applyOption(GameCanvas.optionValues[cursor]);
						}
						break;
					case 1:
						if (--cursor < 0) {
							// Key 1 at the top wraps to the last row when the list fits in
							// visibleRows; a longer list stays at row 0. Key 6 works the same way
							// at the bottom.
							if (itemCount <= visibleRows) {
								cursor = itemCount - 1;
								break;
							}
							cursor++;
						}
						break;
					case 6:
						if (++cursor > itemCount - 1) {
							if (itemCount <= visibleRows) {
								cursor = 0;
								break;
							}
							cursor--;
						}
						break;
					default:
						break;
					}
				}
			} else if (targetScreen >= 100) {
				// Targets of 100 and up wait out the scrollStep countdown. Targets 100 to 199 are
				// then returned, after menus 5 and 6 apply their choice.
				if (scrollStep > 1) {
					scrollStep -= 16;
				} else {
					if (targetScreen < 200) {
						if (currentMenu == 5) {
							GameCanvas.applyOption(GameCanvas.optionValues[cursor]);
						} else if (currentMenu == 6) {
							if (cursor == 0) {
								GameCanvas.soundOn = true;
							} else {
								GameCanvas.soundOn = false;
							}
						}
						return targetScreen;
					}
					// Built-in screens are entered after pushing this menu. Rows of menus 13 and
					// 14 are refused when the item is not available, and rows of 15 and 16 when
					// the item is not set in flaggedC. The list then takes input again.
					if (currentMenu != 13 && currentMenu != 14) {
						if (currentMenu != 15 && currentMenu != 16) {
							pushMenu(currentMenu);
							screen = targetScreen;
							transitionActive = false;
							lastCursor = cursor;
							enterScreen(screen);
						} else if (GameCanvas.flaggedC[GameCanvas.currentProfile][cursor]) {
							pushMenu(currentMenu);
							screen = targetScreen;
							transitionActive = false;
							lastCursor = cursor;
							enterScreen(screen);
						} else {
							itemChosen = false;
							transitionActive = false;
							inputReady = false;
						}
					} else if (GameUtil.isItemAvailable(cursor)) {
						pushMenu(currentMenu);
						screen = targetScreen;
						transitionActive = false;
						lastCursor = cursor;
						enterScreen(screen);
					} else {
						itemChosen = false;
						transitionActive = false;
						inputReady = false;
					}
				}
			} else {
				// Targets below 100 open that menu; after a back, this is the popped menu with its
				// stored cursor.
				openMenu(targetScreen);
			}
			// Back from a ready list other than menus 5 and 6 pops the stack and lets the next
			// update open the popped menu like a chosen row. It is skipped while targetScreen is
			// 0, the value left after a transition into menu 0.
			if (inputReady && !itemChosen) {
				if (currentMenu != 6 && currentMenu != 5) {
					if (targetScreen != 0 && GameCanvas.isLeftSoftTouched()) {
						targetScreen = popMenu();
						itemChosen = true;
						for (int k1 = 0; k1 < itemCount; k1++) {
							itemOffsets[k1] = -1;
						}
					}
				} else if (GameCanvas.isLeftSoftTouched()) {
					// the left soft key does nothing on the option menus
				}
			}
			return -1;
		}
	}

	/**
	 * Draws one frame. First comes the header: the result panel on 205, a flat colour on 201,
	 * otherwise drawHeader plus the profile name. Then the body of the current screen is drawn
	 * below contentTop, and GameCanvas.repaintFlag is cleared at the end.
	 */
	public static void paint(Graphics graphics)
	{
		int top = 0;
		if (screen == 205) {
			int width = GameCanvas.getAreaWidth();
			drawGround(graphics, width, GameCanvas.getAreaHeight(), headerHeight);
			GameUtil.saveClip(graphics);
			GameUtil.setClip(graphics, 0, 0, width, headerHeight);
			GameUtil.drawRegion(graphics, resultBackground, 0, headerTileHeight, 0, 0, width, headerHeight - headerTileHeight);
			int panelFullHeight;
			// The panel is cropped in proportion to the free header: its height times
			// (headerHeight - header tile height) / 278. With 139 pixels free the factor is 0.5,
			// so a 200-pixel panel shows its top 100 rows, standing on headerHeight.
			int scaledHeight = (int) ((panelFullHeight = panelImages[panelIndex].getHeight()) * ((headerHeight - headerTile.getHeight()) / 278.0F));
			int visibleHeight = GameUtil.minInt(panelFullHeight, scaledHeight);
			GameUtil.drawRegion(graphics, panelImages[panelIndex], (width - panelImages[panelIndex].getWidth() >> 1) + Tables.panelOffsets[panelIndex],
					headerHeight - visibleHeight, 0, 0, panelImages[panelIndex].getWidth(), visibleHeight);
			// The badge and sparkle sit at three eighths of the panel width, and are drawn only
			// after the sparkle counter has first reached the frame count. The badge uses frame 1
			// on its first drawn paint, then frame 0.
			if (panelIndex == 2) {
				if (sparkleDone) {
					badgeSheets[badgeIndex].drawFrame(graphics, badgeFirstFrame ? 1 : 0,
							(width - badgeSheets[badgeIndex].getFrameWidth() >> 1) + Tables.panelOffsets[panelIndex] + panelImages[panelIndex].getWidth() / 8 * 3,
							headerHeight - visibleHeight - (badgeSheets[badgeIndex].getFrameHeight() >> 1) + panelImages[panelIndex].getHeight() / 3);
					if (badgeFirstFrame) {
						badgeFirstFrame = false;
					}
					sparkleSheet.drawFrame(graphics, sparkleFrame,
							(width - sparkleSheet.getFrameWidth() >> 1) + Tables.panelOffsets[panelIndex] + panelImages[panelIndex].getWidth() / 8 * 3,
							headerHeight - visibleHeight - (sparkleSheet.getFrameHeight() >> 1) + (panelImages[panelIndex].getHeight() >> 3));
				}
				// The counter runs through frameCount + 1 values per cycle: 0 to 5 for the
				// five-frame sheet.
				if ((sparkleFrame = (sparkleFrame + 1) % (sparkleSheet.getFrameCount() + 1)) == sparkleSheet.getFrameCount()) {
					sparkleDone = true;
				}
			}
			GameUtil.restoreClip(graphics);
			top = headerHeight;
		} else if (screen == 201) {
			GameUtil.fillRectColor(graphics, 0, 0, GameCanvas.getAreaWidth(), GameCanvas.getAreaHeight(), GameCanvas.waplinkColor);
		} else {
			boolean showLogo;
			// Menu screens get the logo and corners; the data screens 203 and 206 to 208 use only
			// the background and footer.
			boolean showCorners = showLogo = screen != 203 && screen != 205 && screen != 206 && screen != 207 && screen != 208;
			top = drawHeader(graphics, showLogo, showCorners);
			if (GameCanvas.currentProfile != -1) {
				char[] nameChars = GameCanvas.fontMain.toChars(GameCanvas.profileNames[GameCanvas.currentProfile]);
				// The profile name is right-aligned 4 pixels from the edge, on the first line of
				// the header.
				int nameX = GameCanvas.getAreaWidth() - GameCanvas.fontMain.stringWidth(nameChars) - 4;
				int nameWidth = GameCanvas.getAreaWidth();
				GameCanvas.getAreaHeight();
				GameCanvas.fontMain.drawChars(graphics, nameChars, nameX, 0, nameWidth, 4, 1);
			}
		}

		contentTop = top;
		int width = GameCanvas.getAreaWidth();
		int height = GameCanvas.getAreaHeight();
		int lineHeight = GameCanvas.fontMain.glyphImage.getHeight();
		int listTop = contentTop + 2;
		// A state change makes the text screens below redo their layout two paints later.
		if (GameCanvas.stateChanged) {
			layoutPhase = 1;
			needsRelayout = true;
		}
		switch (screen) {
		case 200:
			// A pending relayout waits one paint, then rebuilds the info text box.
			if (layoutPhase == 1) {
				layoutPhase++;
			} else if (layoutPhase == 2) {
				layoutForScreen(200);
				setupTextBox(GameCanvas.getAreaWidth(), GameCanvas.getAreaHeight(), messageChars, false, true);
				layoutPhase = 0;
			}
			GameCanvas.softkeyIds.paint(graphics, false, false, 2);
			break;
		case 201:
			if (GameCanvas.waplinkPrevScreen) {
				GameUtil.drawCentered(graphics, waplinkImage);
				if (GameCanvas.waplinkMode == 2 && GameCanvas.isRightSoftTouched()) {
					GameCanvas.openUrl(GameCanvas.waplinkUrl);
				}
				break;
			}
			System.out.println("++++++++++++++++++++++++++++++");
			GameCanvas.openUrl(GameCanvas.waplinkUrl);
			break;
		case 202:
			if (layoutPhase == 1) {
				layoutPhase++;
			} else if (layoutPhase == 2) {
				showHelp();
				layoutPhase = 0;
			}
			GameCanvas.softkeyIds.paint(graphics, false, false, 2);
			break;
		case 203: {
			if (!sessionActive) {
				GameCanvas.softKeysVisible = true;
			} else {
				GameCanvas.softKeysVisible = false;
			}
			Image baseImage = null;
			int areaHeight = GameCanvas.getAreaHeight();
			drawTitleBar(graphics);
			int panelHeight;
			// The graph panel is 269 pixels tall in portrait and 238 in landscape. When it would
			// end above the soft key bar, it is stretched down to the bar.
			if (GameCanvas.getAreaWidth() < GameCanvas.getAreaHeight()) {
				panelHeight = 269;
			} else {
				panelHeight = 238;
			}
			if (contentTop + panelHeight < areaHeight - GameCanvas.softKeyBar.getBarHeight()) {
				panelHeight += areaHeight - GameCanvas.softKeyBar.getBarHeight() - (contentTop + panelHeight);
			}
			// The 280 by 200 graph is centred: graphLeft is half the spare width, and graphTop
			// puts the graph's middle on the panel's middle.
			int graphLeft = GameCanvas.getAreaWidth() - 280 >> 1;
			int graphTop = contentTop + (panelHeight >> 1) - 100;
			GameUtil.fillRectColor(graphics, 0, contentTop, GameCanvas.getAreaWidth(), panelHeight, GameCanvas.panelColor);
			int originX = graphLeft + 23;
			int originY = graphTop + 200 - barBase.getHeight();
			int lastNumber;
			// Bar numbers count back from the newest result. With 14 results the columns read 5 to
			// 14; with 10 or fewer they read 1 to 10.
			if (historyCount > 10) {
				lastNumber = historyCount;
			} else {
				lastNumber = 10;
			}
			// Columns are drawn from 11 down to 0, each one 16 pixels right of and 6 pixels higher
			// than the one before it. Columns 2 to 11 hold history slots 0 to 9, column 1 is the
			// axis, and column 0 a base tile.
			for (int column = 11; column >= 0; column--) {
				int columnX = originX + (column << 4);
				int columnY = originY - column * 6;
				Image topImage;
				Image bodyImage;
				Image tickImage;
				// Bonus entries use the bonus pieces. The selected slot uses the selected pieces,
				// and its base is barBaseBonusSelected for a bonus entry and barBaseSelected
				// otherwise.
				if (column >= 2) {
					if (historyBonus == null) {
						if (selectedHistory == column - 2) {
							topImage = barTopSelected;
							bodyImage = barBodySelected;
							tickImage = barTickSelected;
							baseImage = barBaseSelected;
						} else {
							topImage = barTop;
							bodyImage = barBody;
							tickImage = barTick;
							baseImage = barBase;
						}
					} else if (historyBonus != null && historyBonus[column - 2]) {
						if (selectedHistory == column - 2) {
							topImage = barTopBonusSelected;
							bodyImage = barBodyBonusSelected;
							tickImage = barTickBonusSelected;
							baseImage = barBaseBonusSelected;
						} else {
							topImage = barTopBonus;
							bodyImage = barBodyBonus;
							tickImage = barTickBonus;
							baseImage = barBase;
						}
					} else if (selectedHistory == column - 2) {
						topImage = barTopSelected;
						bodyImage = barBodySelected;
						tickImage = barTickSelected;
						baseImage = barBaseSelected;
					} else {
						topImage = barTop;
						bodyImage = barBody;
						tickImage = barTick;
						baseImage = barBase;
					}
				} else {
					topImage = barTop;
					bodyImage = barBody;
					tickImage = barTick;
					baseImage = barBase;
				}
				if (column > 1) {
					// Scores map at 1.5151515 pixels per point: 66 gives 100 pixels and 100 gives
					// 151.
					int barHeight = (int) (1.5151515F * historyScores[column - 2]);
					GameUtil.drawImage(graphics, topImage, columnX - 23, columnY + 6 - topImage.getHeight() - barHeight);
					// The body image is 149 px tall. Longer bars are stacked from whole or cut
					// copies, and the last copy is cut from the bottom of the image.
					for (int rest = barHeight; rest > 0; rest -= 149) {
						// For 151 pixels, one whole copy is drawn at the top of the bar, then the
						// image's last 2 rows form the bottom 2 pixels.
						if (rest >= 149) {
							GameUtil.drawImage(graphics, bodyImage, columnX - 23, columnY + 6 - rest);
						} else {
							GameUtil.drawRegion(graphics, bodyImage, columnX - 23, columnY + 6 - rest, 0, 149 - rest, 43, rest);
						}
					}
					// A tick is drawn every 15.151515 pixels, which is every 10 points, below the
					// bar's height.
					for (float tick = 15.151515F; tick < barHeight; tick += 15.151515F) {
						GameUtil.drawImage(graphics, tickImage, columnX - 23 + 43 - tickImage.getWidth(), (int) (columnY - tick));
					}
					GameUtil.drawImage(graphics, baseImage, columnX, columnY);
					// The newest column also gets marker frame 1 at its base.
					if (column == 11) {
						graphMarkers.drawFrame(graphics, 1, columnX + 16 + (int) (baseImage.getWidth() / 8.0F * 7.0F) - graphMarkers.getFrameWidth(),
								columnY - 6 + (int) (baseImage.getHeight() / 8.0F * 7.0F) - graphMarkers.getFrameHeight());
					}
					// Unselected slots that hold data get their number in fontMain. The selected
					// slot gets its number in textPainter glyphs and its percentage above the bar.
					if (selectedHistory != column - 2) {
						if (column - 2 <= historyCount - 1) {
							char[] numberChars = GameCanvas.fontMain.toChars(new StringBuffer().append(lastNumber - (11 - column)).append("").toString());
							GameCanvas.fontMain.drawCharsAt(graphics, numberChars,
									columnX + (int) (baseImage.getWidth() / 8.0F * 7.0F) - (GameCanvas.fontMain.stringWidth(numberChars) >> 1),
									columnY + (int) (baseImage.getHeight() / 8.0F * 7.0F) - GameCanvas.fontMain.lineHeight, 0);
						}
					} else {
						int[] numberGlyphs = GameCanvas.textPainter.toGlyphs(new StringBuffer().append(lastNumber - (11 - column)).append("").toString());
						GameCanvas.textPainter.drawGlyphs(graphics, numberGlyphs,
								columnX + (int) (baseImage.getWidth() / 8.0F * 7.0F) - (GameCanvas.textPainter.glyphsWidth(numberGlyphs) >> 1),
								columnY + (int) (baseImage.getHeight() / 8.0F * 7.0F) - GameCanvas.textPainter.glyphHeight());
						int[] percentGlyphs = GameCanvas.textPainter.toGlyphs(new StringBuffer().append(historyScores[column - 2]).append("%").toString());
						GameCanvas.textPainter.drawGlyphs(graphics, percentGlyphs, columnX - 23 - 16 + 43, columnY - barHeight - GameCanvas.textPainter.glyphHeight());
					}
				} else if (column == 1) {
					GameUtil.drawImage(graphics, axisImage, columnX - 23, columnY + 5 - axisImage.getHeight());
					int axisBottom = columnY + 6;
					// Axis labels 20 to 80 use fontMain and 100 uses textPainter glyphs. Each is
					// placed mark / 10 tick steps up, so 20 sits 30 pixels above the axis bottom.
					for (int mark = 20; mark <= 100; mark += 20) {
						if (mark != 100) {
							char[] markChars = GameCanvas.fontMain.toChars(new StringBuffer().append(mark).append("").toString());
							GameCanvas.fontMain.drawCharsAt(graphics, markChars, columnX - 23 - GameCanvas.fontMain.stringWidth(markChars),
									axisBottom - (int) (15.151515F * (mark / 10)) - GameCanvas.fontMain.lineHeight, 0);
						} else {
							int[] markGlyphs = GameCanvas.textPainter.toGlyphs(new StringBuffer().append(mark).append("").toString());
							GameCanvas.textPainter.drawGlyphs(graphics, markGlyphs, columnX - 23 - GameCanvas.fontMain.stringWidth(GameCanvas.fontMain.toChars("80")),
									axisBottom - (int) (15.151515F * (mark / 10)) - GameCanvas.textPainter.glyphHeight());
						}
					}
					GameUtil.drawImage(graphics, barBase, columnX, columnY);
					graphMarkers.drawFrame(graphics, 0, columnX + (int) (baseImage.getWidth() / 8.0F * 7.0F) - (graphMarkers.getFrameWidth() >> 1),
							columnY + (int) (baseImage.getHeight() / 8.0F * 7.0F) - graphMarkers.getFrameHeight());
				} else {
					if (column == 0) {
						GameUtil.drawImage(graphics, barBase, columnX - 23, columnY - 14);
					}
					GameUtil.drawImage(graphics, barBase, columnX, columnY);
				}
			}
			// After the loop, baseImage holds barBase, the image chosen at column 0, and the
			// subtitle is placed from its width.
			int titleX = GameCanvas.getAreaWidth() - 270 >> 1;
			int titleY = contentTop + (panelHeight - 200 >> 1) - GameCanvas.fontMain.lineHeight / 2 * 3;
			GameCanvas.getAreaHeight();
			GameCanvas.fontMain.drawText(graphics, 42, titleX, titleY, 270, 4, 1);
			int subtitleId = subtitleTextId;
			int subtitleX = originX + (int) (baseImage.getWidth() * 1.25);
			int subtitleY = contentTop + (panelHeight + 200 >> 1) - GameCanvas.fontMain.lineHeight / 3;
			int subtitleWidth = GameCanvas.getAreaWidth();
			GameCanvas.getAreaHeight();
			GameCanvas.fontMain.drawText(graphics, subtitleId, subtitleX, subtitleY, subtitleWidth, 4, 1);
			// Per-item histories also name the bonus state of the selected bar: text 180 for a
			// bonus entry, 179 otherwise.
			if ((subtitleTextId == 48 || subtitleTextId == 54) && selectedHistory >= 0) {
				int stateTextId = historyBonus != null && historyBonus[selectedHistory] ? 180 : 179;
				int stateX = originX + (int) (baseImage.getWidth() * 1.25) + 69;
				int stateY = contentTop + (panelHeight + 200 >> 1) - GameCanvas.fontMain.lineHeight / 3 - GameCanvas.fontMain.glyphImage.getHeight();
				int stateWidth = GameCanvas.getAreaWidth();
				GameCanvas.getAreaHeight();
				GameCanvas.fontAlt.drawText(graphics, stateTextId, stateX, stateY, stateWidth, 4, 0);
			}
			// Arrows sit a quarter frame in from each side, just above the soft key bar, and use
			// the pressed frame while the matching flag is set.
			if (leftArrowPressed) {
				arrowSheet.drawFrame(graphics, 2, arrowSheet.getFrameWidth() >> 2,
						areaHeight - GameCanvas.softKeyBar.getBarHeight() - arrowSheet.getFrameHeight() - (arrowSheet.getFrameHeight() >> 2));
			} else {
				arrowSheet.drawFrame(graphics, 0, arrowSheet.getFrameWidth() >> 2,
						areaHeight - GameCanvas.softKeyBar.getBarHeight() - arrowSheet.getFrameHeight() - (arrowSheet.getFrameHeight() >> 2));
			}
			if (rightArrowPressed) {
				arrowSheet.drawFrame(graphics, 3, GameCanvas.getAreaWidth() - arrowSheet.getFrameWidth() - (arrowSheet.getFrameWidth() >> 2),
						areaHeight - GameCanvas.softKeyBar.getBarHeight() - arrowSheet.getFrameHeight() - (arrowSheet.getFrameHeight() >> 2));
				break;
			}
			arrowSheet.drawFrame(graphics, 1, GameCanvas.getAreaWidth() - arrowSheet.getFrameWidth() - (arrowSheet.getFrameWidth() >> 2),
					areaHeight - GameCanvas.softKeyBar.getBarHeight() - arrowSheet.getFrameHeight() - (arrowSheet.getFrameHeight() >> 2));
			break;
		}
		case 204:
			drawProfileScreen(graphics);
			break;
		case 205: {
			// A requested track starts once nothing else plays. It is stopped first and played
			// with the stored loop value.
			if (!SoundPlayer.isPlaying() && musicPending) {
				SoundPlayer.stop();
				SoundPlayer.play(musicId, musicLoop);
				musicPending = false;
			}
			// A track played with loop 0 or more is not restarted. Its pending flag is cleared
			// even if it could not start because something else was playing.
			if (musicLoop >= 0) {
				musicPending = false;
			}
			GameCanvas.softKeysVisible = true;
			if (layoutPhase == 1) {
				layoutPhase++;
			} else if (layoutPhase == 2) {
				layoutResult(false);
				layoutPhase = 0;
			}
			drawTitleBar(graphics);
			GameCanvas.softkeyIds.paint(graphics, false, false, 4);
			break;
		}
		case 206: {
			GameCanvas.softKeysVisible = false;
			drawHeaderStrip(graphics);
			int titleId = titleTextId;
			// Title in fontLarge at a 32nd of the width, with the bonus icon after it in a bonus
			// run outside the summary quiz.
			int titleX = GameCanvas.getAreaWidth() >> 5;
			int titleY = GameCanvas.fontLarge.lineHeight / 3;
			int titleWidth = GameCanvas.getAreaWidth();
			GameCanvas.getAreaHeight();
			GameCanvas.fontLarge.drawText(graphics, titleId, titleX, titleY, titleWidth, 4, 0);
			if (GameCanvas.bonusFlag && quizCategory != 3) {
				GameUtil.drawImage(graphics, bonusIcon, (GameCanvas.getAreaWidth() >> 5) + GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray()),
						GameCanvas.fontLarge.lineHeight / 3 + (GameCanvas.fontLarge.lineHeight - bonusIcon.getHeight() >> 1));
			}
			// The summary quiz first shows its question list in the text box, which is rebuilt on
			// a state change.
			if (quizCategory == 3 && !quizConfirmed) {
				if (layoutPhase == 1) {
					layoutPhase++;
				} else if (layoutPhase == 2) {
					int boxHeight = GameCanvas.getAreaHeight() - contentTop;
					if (GameCanvas.getAreaWidth() < GameCanvas.getAreaHeight()) {
						boxHeight -= GameCanvas.softKeyBar.getBarHeight();
					}
					GameCanvas.softkeyIds.setBounds(GameCanvas.getAreaWidth() - Tables.screenWidth >> 1, contentTop, Tables.screenWidth, boxHeight, 2);
					int lines = GameCanvas.fontAlt.layoutText(GameCanvas.fontAlt.toChars(messageText), Tables.screenWidth - 4, true);
					GameCanvas.softkeyIds.setContent(GameCanvas.getAreaWidth(), lines);
					GameCanvas.softkeyIds.visible = true;
					layoutPhase = 0;
				}
				GameCanvas.softkeyIds.paint(graphics, false, false, 2);
			}
			break;
		}
		case 207:
			drawHistoryDetail(graphics);
			break;
		case 208: {
			GameCanvas.softKeysVisible = true;
			drawTitleBar(graphics);
			GameUtil.fillRectColor(graphics, 0, headerHeight, GameCanvas.getAreaWidth(), textBoxHeight, GameCanvas.bgColor);
			// Chart: A points right, B down, C left and D up, each at 77 pixels per 100. An axisA
			// of 50 reaches 38 pixels right of centre.
			int centerX = GameCanvas.getAreaWidth() >> 1;
			int centerY = headerHeight + (textBoxHeight >> 1);
			GameUtil.setColor(graphics, 10461087);
			GameUtil.drawLine(graphics, centerX - 77, centerY, centerX + 77, centerY);
			GameUtil.drawLine(graphics, centerX, centerY - 77, centerX, centerY + 77);
			GameCanvas.fontMain.drawCharsPlain(graphics, GameCanvas.getString(155).toCharArray(), centerX + 77 + (GameCanvas.fontMain.lineHeight >> 1), centerY);
			int bottomLabelY = centerY + 77 + (GameCanvas.fontMain.lineHeight >> 1);
			int bottomLabelWidth = GameCanvas.getAreaWidth();
			GameCanvas.getAreaHeight();
			GameCanvas.fontMain.drawText(graphics, 153, 0, bottomLabelY, bottomLabelWidth, 2, 0);
			GameCanvas.fontMain.drawCharsPlain(graphics, GameCanvas.getString(156).toCharArray(), centerX - 77 - GameCanvas.fontMain.lineHeight, centerY);
			int topLabelY = centerY - 77 - (GameCanvas.fontMain.lineHeight >> 1) * 3;
			int topLabelWidth = GameCanvas.getAreaWidth();
			GameCanvas.getAreaHeight();
			GameCanvas.fontMain.drawText(graphics, 154, 0, topLabelY, topLabelWidth, 2, 0);
			GameUtil.setColor(graphics, 12877091);
			GameUtil.drawLine(graphics, centerX + (int) (axisA * 77.0F / 100.0F), centerY, centerX, centerY + (int) (axisB * 77.0F / 100.0F));
			GameUtil.drawLine(graphics, centerX, centerY + (int) (axisB * 77.0F / 100.0F), centerX - (int) (axisC * 77.0F / 100.0F), centerY);
			GameUtil.drawLine(graphics, centerX - (int) (axisC * 77.0F / 100.0F), centerY, centerX, centerY - (int) (axisD * 77.0F / 100.0F));
			GameUtil.drawLine(graphics, centerX, centerY - (int) (axisD * 77.0F / 100.0F), centerX + (int) (axisA * 77.0F / 100.0F), centerY);
			// Deltas get a plus sign when 0 or above, and sit next to the axis labels.
			int[] deltaGlyphsA = GameCanvas.textPainter.toGlyphs(new StringBuffer().append(deltaA >= 0 ? "+" : "").append(deltaA).toString());
			GameCanvas.textPainter.drawGlyphs(graphics, deltaGlyphsA, centerX + 77 + (GameCanvas.fontMain.lineHeight >> 1) * 3, centerY - (GameCanvas.textPainter.glyphHeight() >> 1));
			int[] deltaGlyphsB = GameCanvas.textPainter.toGlyphs(new StringBuffer().append(deltaB >= 0 ? "+" : "").append(deltaB).toString());
			GameCanvas.textPainter.drawGlyphs(graphics, deltaGlyphsB,
					centerX + (GameCanvas.fontMain.stringWidth(GameCanvas.getString(153).toCharArray()) >> 1) + (GameCanvas.fontMain.lineHeight >> 1),
					centerY + 77 + (GameCanvas.fontMain.lineHeight >> 1));
			int[] deltaGlyphsC = GameCanvas.textPainter.toGlyphs(new StringBuffer().append(deltaC >= 0 ? "+" : "").append(deltaC).toString());
			GameCanvas.textPainter.drawGlyphs(graphics, deltaGlyphsC,
					centerX - 77 - (GameCanvas.fontMain.lineHeight >> 1) * 3 - GameCanvas.textPainter.glyphsWidth(deltaGlyphsC), centerY - (GameCanvas.textPainter.glyphHeight() >> 1));
			int[] deltaGlyphsD = GameCanvas.textPainter.toGlyphs(new StringBuffer().append(deltaD >= 0 ? "+" : "").append(deltaD).toString());
			GameCanvas.textPainter.drawGlyphs(graphics, deltaGlyphsD,
					centerX + (GameCanvas.fontMain.stringWidth(GameCanvas.getString(154).toCharArray()) >> 1) + (GameCanvas.fontMain.lineHeight >> 1),
					centerY - 77 - (GameCanvas.fontMain.lineHeight >> 1) * 3);
			// In the name phase of the title bar, the previous profile is drawn over the current
			// one in the axis line colour.
			if (blinkOn) {
				GameUtil.setColor(graphics, 10461087);
				GameUtil.drawLine(graphics, centerX + (int) (previousAxisA * 77.0F / 100.0F), centerY, centerX, centerY + (int) (previousAxisB * 77.0F / 100.0F));
				GameUtil.drawLine(graphics, centerX, centerY + (int) (previousAxisB * 77.0F / 100.0F), centerX - (int) (previousAxisC * 77.0F / 100.0F), centerY);
				GameUtil.drawLine(graphics, centerX - (int) (previousAxisC * 77.0F / 100.0F), centerY, centerX, centerY - (int) (previousAxisD * 77.0F / 100.0F));
				GameUtil.drawLine(graphics, centerX, centerY - (int) (previousAxisD * 77.0F / 100.0F), centerX + (int) (previousAxisA * 77.0F / 100.0F), centerY);
			}
			break;
		}
		default: {
			int shift = 0;
			// When the header plus seven lines and 4 pixels would pass the bottom, everything
			// moves up by the overflow.
			if (contentTop + lineHeight * 7 + 4 > height) {
				shift = contentTop + (lineHeight * 7 + 4) - height;
			}
			// Title -1 means no title line.
			if (menus[currentMenu][1] != -1) {
				GameCanvas.fontMain.drawText(graphics, menus[currentMenu][1], 0, contentTop - GameCanvas.fontMain.glyphImage.getHeight() - shift, width, 2, 1);
			}
			// Lists of up to seven rows are drawn whole, in a panel sized to the rows.
			if (itemCount <= 7) {
				GameUtil.fillRectColor(graphics, (width >> 1) - (Tables.panelHeight >> 1), contentTop - shift, Tables.panelHeight, lineHeight * itemCount + 4, GameCanvas.panelColor);
				for (int item = 0; item < itemCount; item++) {
					textIdOffset = 0;
					if (currentMenu == 2) {
						switch (item) {
						case 0:
							if (!GameCanvas.soundOn) {
								textIdOffset = 1;
							}
							break;
						default:
							break;
						}
					}
					GlyphFont font;
					// Text 24 is greyed without a profile. Rows of 13 and 14 are greyed when not
					// available, and rows of 15 and 16 when not set in flaggedC.
					if (menus[currentMenu][item + 2] + textIdOffset == 24) {
						if (GameCanvas.currentProfile == -1) {
							font = GameCanvas.fontDisabled;
						} else {
							font = GameCanvas.fontMain;
						}
					} else if (currentMenu != 13 && currentMenu != 14) {
						if ((currentMenu == 15 || currentMenu == 16) && !GameCanvas.flaggedC[GameCanvas.currentProfile][item]) {
							font = GameCanvas.fontDisabled;
						} else {
							font = GameCanvas.fontMain;
						}
					} else if (!GameUtil.isItemAvailable(item)) {
						font = GameCanvas.fontDisabled;
					} else {
						font = GameCanvas.fontMain;
					}
					font.drawText(graphics, menus[currentMenu][item + 2] + textIdOffset, 0, listTop + lineHeight * item - shift, width, 2, cursor == item ? 2 : 0);
					// Screen 13 marks rows with the bonus icon when mastered, a lock when not
					// cleared, and the changed icon when hasNewBonus reports a difference.
					if (screen == 13) {
						if (GameUtil.categoryOf(item) == 0 && GameCanvas.masteredA[GameCanvas.currentProfile][item]
								|| GameUtil.categoryOf(item) == 1 && GameCanvas.masteredB[GameCanvas.currentProfile][GameUtil.indexInCategory(1, item)]) {
							GameUtil.drawImage(graphics, bonusIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - bonusIcon.getWidth() - 4,
									listTop + lineHeight * item - shift + (GameCanvas.fontDisabled.lineHeight - bonusIcon.getHeight() >> 1));
						}
						if (GameUtil.categoryOf(item) == 0 && !GameCanvas.clearedA[GameCanvas.currentProfile][item]
								|| GameUtil.categoryOf(item) == 1 && !GameCanvas.clearedB[GameCanvas.currentProfile][GameUtil.indexInCategory(1, item)]) {
							GameUtil.drawImage(graphics, lockIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - lockIcon.getWidth() - 2,
									listTop + lineHeight * item - shift);
						}
						int category;
						int index = GameUtil.indexInCategory(category = GameUtil.categoryOf(item), item);
						if (category != -1 && (hasNewBonus(category, index) || hasNewBonus(category + 2, index))) {
							GameUtil.drawImage(graphics, changedIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - 4,
									listTop + lineHeight * item - shift + (GameCanvas.fontDisabled.lineHeight - changedIcon.getHeight() >> 1));
						}
					} else if (screen == 15) {
						// Screen 15 marks rows by flaggedD (bonus), flaggedC (lock when unset) and
						// by the bonusTakenE and F flags differing from them (changed).
						if (GameCanvas.flaggedD[GameCanvas.currentProfile][item]) {
							GameUtil.drawImage(graphics, bonusIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - bonusIcon.getWidth() - 4,
									listTop + lineHeight * item - shift + (GameCanvas.fontDisabled.lineHeight - bonusIcon.getHeight() >> 1));
						}
						if (!GameCanvas.flaggedC[GameCanvas.currentProfile][item]) {
							GameUtil.drawImage(graphics, lockIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - lockIcon.getWidth() - 2,
									listTop + lineHeight * item - shift);
						}
						int index = GameUtil.indexInCategory(GameUtil.categoryOf(item), item);
						if (GameCanvas.bonusTakenE[GameCanvas.currentProfile][index] != GameCanvas.flaggedC[GameCanvas.currentProfile][index]
								|| GameCanvas.bonusTakenF[GameCanvas.currentProfile][index] != GameCanvas.flaggedD[GameCanvas.currentProfile][index]) {
							GameUtil.drawImage(graphics, changedIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - 4,
									listTop + lineHeight * item - shift + (GameCanvas.fontDisabled.lineHeight - changedIcon.getHeight() >> 1));
						}
					}
				}
				break;
			}
			// When the rows do not fit above the soft key bar, five rows are shown and the
			// overflow shift is dropped.
			if (lineHeight * visibleRows > GameCanvas.getAreaHeight() - contentTop - GameCanvas.softKeyBar.getBarHeight()) {
				visibleRows = 5;
				shift = 0;
			}
			GameUtil.fillRectColor(graphics, (width >> 1) - (Tables.panelHeight >> 1), contentTop - shift, Tables.panelHeight, lineHeight * visibleRows + 4, GameCanvas.panelColor);
			// first item shown so that the cursor stays in the middle of the visible rows
			int item;
			if (cursor <= visibleRows / 2) {
				item = 0;
			} else if (cursor < itemCount - visibleRows / 2) {
				item = cursor - visibleRows / 2;
			} else {
				// Near the end, the window ends at the last row. With 10 rows, 7 visible and
				// cursor 8, this gives 8 - 3 - (3 - 2) - 1 = 3, so rows 3 to 9 show. Cursor 5
				// gives 2, and cursor 2 gives 0.
				item = cursor - visibleRows / 2 - (visibleRows / 2 - (itemCount - cursor)) - 1;
			}
			for (int row = 0; row < visibleRows; row++) {
				textIdOffset = 0;
				if (currentMenu == 2) {
					switch (item) {
					case 0:
						if (!GameCanvas.soundOn) {
							textIdOffset = 1;
						}
						break;
					default:
						break;
					}
				}
				GlyphFont font;
				if (menus[currentMenu][item + 2] + textIdOffset == 24) {
					if (GameCanvas.currentProfile == -1) {
						font = GameCanvas.fontDisabled;
					} else {
						font = GameCanvas.fontMain;
					}
				} else if (currentMenu != 13 && currentMenu != 14) {
					if ((currentMenu == 15 || currentMenu == 16) && !GameCanvas.flaggedC[GameCanvas.currentProfile][row]) {
						font = GameCanvas.fontDisabled;
					} else {
						font = GameCanvas.fontMain;
					}
				} else if (!GameUtil.isItemAvailable(item)) {
					font = GameCanvas.fontDisabled;
				} else {
					font = GameCanvas.fontMain;
				}
				font.drawText(graphics, menus[currentMenu][item + 2] + textIdOffset, 0, listTop + lineHeight * row - shift, width, 2, cursor == item ? 2 : 0);
				if (screen == 13) {
					if (GameUtil.categoryOf(item) == 0 && GameCanvas.masteredA[GameCanvas.currentProfile][item]
							|| GameUtil.categoryOf(item) == 1 && GameCanvas.masteredB[GameCanvas.currentProfile][GameUtil.indexInCategory(1, item)]) {
						GameUtil.drawImage(graphics, bonusIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - bonusIcon.getWidth() - 4,
								listTop + lineHeight * row - shift + (GameCanvas.fontDisabled.lineHeight - bonusIcon.getHeight() >> 1));
					}
					if (GameUtil.categoryOf(item) == 0 && !GameCanvas.clearedA[GameCanvas.currentProfile][item]
							|| GameUtil.categoryOf(item) == 1 && !GameCanvas.clearedB[GameCanvas.currentProfile][GameUtil.indexInCategory(1, item)]) {
						GameUtil.drawImage(graphics, lockIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - lockIcon.getWidth() - 2,
								listTop + lineHeight * row - shift);
					}
					int category;
					int index = GameUtil.indexInCategory(category = GameUtil.categoryOf(item), item);
					if (category != -1 && (hasNewBonus(category, index) || hasNewBonus(category + 2, index))) {
						GameUtil.drawImage(graphics, changedIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - 4,
								listTop + lineHeight * row - shift + (GameCanvas.fontDisabled.lineHeight - changedIcon.getHeight() >> 1));
					}
				} else if (screen == 15) {
					if (GameCanvas.flaggedD[GameCanvas.currentProfile][item]) {
						GameUtil.drawImage(graphics, bonusIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - bonusIcon.getWidth() - 4,
								listTop + lineHeight * row - shift + (GameCanvas.fontDisabled.lineHeight - bonusIcon.getHeight() >> 1));
					}
					if (!GameCanvas.flaggedC[GameCanvas.currentProfile][item]) {
						GameUtil.drawImage(graphics, lockIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - lockIcon.getWidth() - 2,
								listTop + lineHeight * row - shift);
					}
					int index = GameUtil.indexInCategory(GameUtil.categoryOf(item), item);
					if (GameCanvas.bonusTakenE[GameCanvas.currentProfile][index] != GameCanvas.flaggedC[GameCanvas.currentProfile][index]
							|| GameCanvas.bonusTakenF[GameCanvas.currentProfile][index] != GameCanvas.flaggedD[GameCanvas.currentProfile][index]) {
						GameUtil.drawImage(graphics, changedIcon, (GameCanvas.getAreaWidth() - Tables.panelHeight >> 1) + Tables.panelHeight - 4,
								listTop + lineHeight * row - shift + (GameCanvas.fontDisabled.lineHeight - changedIcon.getHeight() >> 1));
					}
				}
				// The row index wraps past the last row back to row 0.
				item = (item + 1) % itemCount;
			}
			break;
		}
		}
		GameCanvas.repaintFlag = false;
	}

	/**
	 * Tiles groundTile across the width from top downwards, clipped to the area below top. When
	 * less than one tile height is left, the tile's lowest rows are used: a 60-pixel tile with 40
	 * pixels left shows rows 20 to 59.
	 */
	public static void drawGround(Graphics graphics, int width, int height, int top)
	{
		GameUtil.saveClip(graphics);
		GameUtil.setClip(graphics, 0, top, width, height);
		int tileWidth = groundTile.getWidth();
		int visibleHeight = GameUtil.minInt(height - top, groundTile.getHeight());
		int sourceY = groundTile.getHeight() - visibleHeight;
		for (int x = 0; x < width; x += tileWidth) {
			GameUtil.drawRegion(graphics, groundTile, x, top, 0, sourceY, tileWidth, visibleHeight);
		}
		GameUtil.restoreClip(graphics);
	}

	/**
	 * Lays out the header for a screen, with the logo only outside 203 to 208.
	 */
	private static void layoutForScreen(int screenId)
	{
		boolean withLogo;
		computeHeaderHeight(withLogo = screenId != 203 && screenId != 205 && screenId != 206 && screenId != 207 && screenId != 208);
	}

	/**
	 * The header takes what remains above a fixed content band of 269 pixels (screen type 0) or
	 * 238, plus the logo height when asked. It is never lower than the header cap. A 320-pixel
	 * area of type 0 without logo gives 51, raised to the cap height if the cap is taller.
	 */
	public static void computeHeaderHeight(boolean withLogo)
	{
		GameCanvas.getAreaWidth();
		int areaHeight = GameCanvas.getAreaHeight();
		headerHeight = 0;
		int reserved = 0;
		if (GameCanvas.getScreenType() == 0) {
			reserved += 269;
		} else {
			reserved += 238;
		}
		headerHeight = areaHeight - reserved;
		if (withLogo) {
			headerHeight += logoImage.getHeight();
		}
		if (headerHeight < headerCap.getHeight()) {
			headerHeight = headerCap.getHeight();
		}
	}

	/**
	 * Draws the header band and returns its height. The ground is drawn first below it, then
	 * drawing is clipped to the band and restored at the end.
	 */
	public static int drawHeader(Graphics graphics, boolean showLogo, boolean showCorners)
	{
		int width = GameCanvas.getAreaWidth();
		drawGround(graphics, width, GameCanvas.getAreaHeight(), headerHeight);
		GameUtil.saveClip(graphics);
		GameUtil.setClip(graphics, 0, 0, width, headerHeight);
		GameUtil.setColor(graphics, 3433132);
		GameUtil.fillRect(graphics, 0, 0, width, headerHeight);

		int imageHeight;
		int visibleHeight = imageHeight = backgroundImage.getHeight();
		int sourceY = 0;
		int destY = 0;
		// The background is bottom-aligned. A taller header leaves plain fill above it; a shorter
		// one shows the image's lowest rows, so a 200-pixel image under a 150-pixel header shows
		// rows 50 to 199.
		if (headerHeight > imageHeight) {
			destY = headerHeight - imageHeight;
		} else {
			visibleHeight = headerHeight;
			sourceY = imageHeight - visibleHeight;
		}
		GameUtil.drawRegion(graphics, backgroundImage, 0, destY, 0, sourceY, width, visibleHeight);

		if (showCorners) {
			GameUtil.drawImage(graphics, cornerLeft, 0, 0);
			GameUtil.drawImage(graphics, cornerRight, width - cornerRight.getWidth(), 0);
		}
		int footerY = headerHeight - footerImage.getHeight();
		int minY;
		if (showLogo) {
			minY = logoImage.getHeight();
		} else {
			minY = headerTile.getHeight();
		}
		// The footer stands at the bottom of the band, but not above the logo or header tile. When
		// that limit moves it, it starts 5% of its height above the limit.
		if (footerY < minY) {
			footerY = minY - (int) (footerImage.getHeight() * 0.05);
		}
		int footerHeight = headerHeight - footerY;
		GameUtil.drawRegion(graphics, footerImage, 0, footerY, 0, 0, footerImage.getWidth(), footerHeight);
		if (showLogo) {
			// The logo is centred, a 32nd of the header height from the top.
			GameUtil.drawImage(graphics, logoImage, (width >> 1) - (logoImage.getWidth() >> 1), headerHeight >> 5);
		}
		GameUtil.restoreClip(graphics);
		return headerHeight;
	}

	/**
	 * Draws the title strip with the title or the profile name, alternating through blinkCounter
	 * and blinkOn, plus the bonus icon and titleIcon.
	 */
	private static void drawTitleBar(Graphics graphics)
	{
		drawHeaderStrip(graphics);
		// title and profile name take turns every 20 frames
		if (blinkCounter < 20) {
			if (!blinkOn) {
				int titleId = titleTextId;
				int titleX = GameCanvas.getAreaWidth() >> 5;
				int titleY = GameCanvas.fontLarge.lineHeight / 3;
				int titleWidth = GameCanvas.getAreaWidth();
				GameCanvas.getAreaHeight();
				GameCanvas.fontLarge.drawText(graphics, titleId, titleX, titleY, titleWidth, 4, 0);
				// Before a quiz starts, the bonus icon follows bonusFlag alone. During a quiz it
				// is also hidden for the summary quiz.
				if (!quizStarted) {
					if (GameCanvas.bonusFlag) {
						int iconX = (GameCanvas.getAreaWidth() >> 5) + GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray());
						int iconY = GameCanvas.fontLarge.lineHeight / 3 + (GameCanvas.fontLarge.lineHeight - bonusIcon.getHeight() >> 1);
						GameUtil.drawImage(graphics, bonusIcon, iconX, iconY);
					}
				} else if (GameCanvas.bonusFlag && quizCategory != 3) {
					int iconX = (GameCanvas.getAreaWidth() >> 5) + GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray());
					int iconY = GameCanvas.fontLarge.lineHeight / 3 + (GameCanvas.fontLarge.lineHeight - bonusIcon.getHeight() >> 1);
					GameUtil.drawImage(graphics, bonusIcon, iconX, iconY);
				}
			} else {
				GameCanvas.fontLarge.drawCharsAt(graphics, valueText, GameCanvas.getAreaWidth() >> 5, GameCanvas.fontLarge.lineHeight / 3, 0);
			}
			blinkCounter++;
		} else {
			// On the 21st call the text is drawn once in fontMain, shifted by its offset; the
			// counter then restarts and blinkOn flips, so each phase lasts 21 paints.
			if (!blinkOn) {
				int titleId = titleTextId;
				int titleX = (GameCanvas.getAreaWidth() >> 5) + labelOffset;
				int titleY = GameCanvas.fontLarge.lineHeight / 3;
				int titleWidth = GameCanvas.getAreaWidth();
				GameCanvas.getAreaHeight();
				GameCanvas.fontMain.drawText(graphics, titleId, titleX, titleY, titleWidth, 4, 0);
				if (!quizStarted) {
					if (GameCanvas.bonusFlag) {
						int iconX = (GameCanvas.getAreaWidth() >> 5) + GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray());
						int iconY = GameCanvas.fontLarge.lineHeight / 3 + (GameCanvas.fontLarge.lineHeight - bonusIcon.getHeight() >> 1);
						GameUtil.drawImage(graphics, bonusIcon, iconX, iconY);
					}
				} else if (GameCanvas.bonusFlag && quizCategory != 3) {
					int iconX = (GameCanvas.getAreaWidth() >> 5) + GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray());
					int iconY = GameCanvas.fontLarge.lineHeight / 3 + (GameCanvas.fontLarge.lineHeight - bonusIcon.getHeight() >> 1);
					GameUtil.drawImage(graphics, bonusIcon, iconX, iconY);
				}
			} else {
				GameCanvas.fontMain.drawCharsAt(graphics, valueText, (GameCanvas.getAreaWidth() >> 5) + valueOffset, GameCanvas.fontLarge.lineHeight / 3, 0);
			}
			blinkCounter = 0;
			blinkOn = !blinkOn;
		}
		// titleIcon is centred at 27.5% of the cap width from the right edge and at 47.5% of the
		// cap height.
		if (titleIcon != null) {
			GameUtil.drawImage(graphics, titleIcon, GameCanvas.getAreaWidth() - (int) (headerCap.getWidth() * 0.275) - (titleIcon.getWidth() >> 1),
					(int) (headerCap.getHeight() * 0.475) - (titleIcon.getHeight() >> 1));
		}
	}

	/**
	 * Repeats headerTile from the left until it reaches the cap's start, then draws headerCap at
	 * the right edge. The last tile may run under the cap. Returns 0.
	 */
	public static int drawHeaderStrip(Graphics graphics)
	{
		int tileWidth = headerTile.getWidth();
		headerTile.getHeight();
		int stripWidth = GameCanvas.getAreaWidth() - headerCap.getWidth();
		for (int x = 0; x < stripWidth; x += tileWidth) {
			GameUtil.drawImage(graphics, headerTile, x, 0);
		}
		GameUtil.drawImage(graphics, headerCap, GameCanvas.getAreaWidth() - headerCap.getWidth(), 0);
		return 0;
	}

	/**
	 * Sets the text box below the header. In portrait it loses the soft key bar height when there
	 * is text; in landscape it is inset by the bar height on both sides. With apply set, it lays
	 * the text out in softkeyIds, 4 pixels narrower than the box.
	 */
	private static void setupTextBox(int width, int height, char[] text, boolean wrap, boolean apply)
	{
		textBoxX = 0;
		textBoxY = headerHeight;
		textBoxWidth = width;
		textBoxHeight = height - headerHeight;
		if (width < height) {
			if (text != null) {
				textBoxHeight -= GameCanvas.softKeyBar.getBarHeight();
			}
		} else {
			textBoxX = GameCanvas.softKeyBar.getBarHeight();
			textBoxWidth -= 2 * textBoxX;
		}
		if (apply) {
			GameCanvas.fontAlt.reset();
			GameCanvas.softkeyIds.setBounds(textBoxX, textBoxY, textBoxWidth, textBoxHeight, 2);
			int lines = GameCanvas.fontAlt.layoutText(text, textBoxWidth - 4, wrap);
			GameCanvas.softkeyIds.setContent(textBoxX, lines);
			GameCanvas.softkeyIds.visible = true;
		}
	}

	/**
	 * True when a bonusTaken flag of the current profile differs from the unlock flag it pairs
	 * with. Category 0 pairs A and C with clearedA and masteredA; 1 pairs B and D with clearedB
	 * and masteredB; 4 pairs E and F with flaggedC and flaggedD. Any other category gives false.
	 */
	private static boolean hasNewBonus(int category, int index)
	{
		if (category == 0) {
			if (GameCanvas.bonusTakenA[GameCanvas.currentProfile][index] != GameCanvas.clearedA[GameCanvas.currentProfile][index]
					|| GameCanvas.bonusTakenC[GameCanvas.currentProfile][index] != GameCanvas.masteredA[GameCanvas.currentProfile][index]) {
				return true;
			}
		} else if (category == 1) {
			if (GameCanvas.bonusTakenB[GameCanvas.currentProfile][index] != GameCanvas.clearedB[GameCanvas.currentProfile][index]
					|| GameCanvas.bonusTakenD[GameCanvas.currentProfile][index] != GameCanvas.masteredB[GameCanvas.currentProfile][index]) {
				return true;
			}
		} else if (category == 4 && (GameCanvas.bonusTakenE[GameCanvas.currentProfile][index] != GameCanvas.flaggedC[GameCanvas.currentProfile][index]
				|| GameCanvas.bonusTakenF[GameCanvas.currentProfile][index] != GameCanvas.flaggedD[GameCanvas.currentProfile][index])) {
			return true;
		}
		return false;
	}

	/**
	 * Prepares a built-in screen. It lays out its header, loads what the screen draws, and sets
	 * texts and soft keys. Most branches read the stack top, so the menu that led here must have
	 * been pushed first.
	 */
	public static void enterScreen(int screenId)
	{
		layoutForScreen(screenId);
		switch (screenId) {
		case 200: {
			GameCanvas.fontAlt.reset();
			GameCanvas.fontAlt.pageOffset = 0;
			GameCanvas.fontAlt.lineOffset = 0;
			// Info text followed by a blank line and text 22, laid out with wrapping.
			char[] infoChars = messageChars = GameCanvas.fontAlt.toChars(new StringBuffer().append("").append(GameCanvas.getInfoText()).append("\n\n").toString());
			messageChars = GameUtil.concat(infoChars, GameCanvas.getString(22).toCharArray());
			setupTextBox(GameCanvas.getAreaWidth(), GameCanvas.getAreaHeight(), messageChars, true, true);
			GameCanvas.setSoftKeys(-1, 2);
			return;
		}
		case 201:
			// With waplinkMode 1 a picture with only one soft key is shown; other modes show the
			// link picture with both keys.
			if (GameCanvas.waplinkPrevScreen) {
				GameCanvas.softKeysVisible = false;
				SoundPlayer.stop();
				if (GameCanvas.waplinkMode == 1) {
					waplinkImage = GameCanvas.loadImage("/NoWapLink1.png");
					GameCanvas.setSoftKeys(-1, 2);
					break;
				}
				waplinkImage = GameCanvas.loadImage("/WapLink1.png");
				GameCanvas.setSoftKeys(0, 2);
				break;
			}
			GameCanvas.softKeysVisible = false;
			SoundPlayer.stop();
			return;
		case 202:
			showHelp();
			return;
		case 203: {
			// The logo and corners are released while the graph is up; leaveScreen 203 brings them
			// back when reloadHeader allows.
			reloadHeader = true;
			releaseHeaderImages();
			if (barBase == null)
				barBase = ImageStore.load(27, 12);
			if (barBaseSelected == null)
				barBaseSelected = ImageStore.load(28, 12);
			if (barBaseBonusSelected == null)
				barBaseBonusSelected = ImageStore.load(29, 12);
			if (axisImage == null)
				axisImage = ImageStore.load(30, 12);
			if (barTopBonus == null)
				barTopBonus = ImageStore.load(31, 12);
			if (barTop == null)
				barTop = ImageStore.load(32, 12);
			if (barBodyBonus == null)
				barBodyBonus = ImageStore.load(23, 12);
			if (barBody == null)
				barBody = ImageStore.load(24, 12);
			if (barTickBonus == null)
				barTickBonus = ImageStore.load(33, 12);
			if (barTick == null)
				barTick = ImageStore.load(34, 12);
			if (barTopBonusSelected == null)
				barTopBonusSelected = ImageStore.load(35, 12);
			if (barTopSelected == null)
				barTopSelected = ImageStore.load(36, 12);
			if (barBodyBonusSelected == null)
				barBodyBonusSelected = ImageStore.load(25, 12);
			if (barBodySelected == null)
				barBodySelected = ImageStore.load(26, 12);
			if (barTickBonusSelected == null)
				barTickBonusSelected = ImageStore.load(37, 12);
			if (barTickSelected == null)
				barTickSelected = ImageStore.load(38, 12);
			if (graphMarkers == null)
				graphMarkers = new TileSheet(39, 12, 2, 1);
			if (arrowSheet == null)
				arrowSheet = new TileSheet(40, 12, 4, 1);
			// The stack top picks the history. Menus 13 and 14 use A slots for rows 0 to 4 and B
			// slots for rows 5 to 9; menus 15 and 16 use C slots by row; any other menu shows the
			// round summary.
			int entry = stackCursors[stackDepth - 1];
			if (stackMenus[stackDepth - 1] != 13 && stackMenus[stackDepth - 1] != 14) {
				if (stackMenus[stackDepth - 1] != 15 && stackMenus[stackDepth - 1] != 16) {
					titleTextId = 53;
					subtitleTextId = 53;
					titleIcon = iconSummary;
					historyCount = GameCanvas.roundsPlayed[GameCanvas.currentProfile];
					historyScores = GameCanvas.roundScores[GameCanvas.currentProfile];
					historyBonus = null;
				} else {
					switch (entry) {
					case 0:
						titleTextId = Tables.tileIds[Tables.categoryMap[stackCursors[stackDepth - 1]]];
						subtitleTextId = 54;
						titleIcon = iconCategoryC;
						historyCount = GameCanvas.historyCountC[GameCanvas.currentProfile][0];
						historyScores = GameCanvas.historyScoresC[GameCanvas.currentProfile][0];
						historyBonus = GameCanvas.historyBonusC[GameCanvas.currentProfile][0];
						break;
					case 1:
						titleTextId = Tables.tileIds[Tables.categoryMap[stackCursors[stackDepth - 1]]];
						subtitleTextId = 54;
						titleIcon = iconCategoryC;
						historyCount = GameCanvas.historyCountC[GameCanvas.currentProfile][1];
						historyScores = GameCanvas.historyScoresC[GameCanvas.currentProfile][1];
						historyBonus = GameCanvas.historyBonusC[GameCanvas.currentProfile][1];
						break;
					case 2:
						titleTextId = Tables.tileIds[Tables.categoryMap[stackCursors[stackDepth - 1]]];
						subtitleTextId = 54;
						titleIcon = iconCategoryC;
						historyCount = GameCanvas.historyCountC[GameCanvas.currentProfile][2];
						historyScores = GameCanvas.historyScoresC[GameCanvas.currentProfile][2];
						historyBonus = GameCanvas.historyBonusC[GameCanvas.currentProfile][2];
						break;
					default:
						break;
					}
				}
			} else {
				switch (entry) {
				case 0:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][0];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][0];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][0];
					break;
				case 1:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][1];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][1];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][1];
					break;
				case 2:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][2];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][2];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][2];
					break;
				case 3:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][3];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][3];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][3];
					break;
				case 4:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][4];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][4];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][4];
					break;
				case 5:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][0];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][0];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][0];
					break;
				case 6:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][1];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][1];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][1];
					break;
				case 7:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][2];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][2];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][2];
					break;
				case 8:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][3];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][3];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][3];
					break;
				case 9:
					titleTextId = Tables.tileIds[entry];
					subtitleTextId = 48;
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][4];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][4];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][4];
					break;
				default:
					break;
				}
			}
			blinkCounter = 0;
			blinkOn = false;
			// A title 100 pixels wide in fontLarge and 80 in fontMain gives an offset of 10.
			labelOffset = GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray()) - GameCanvas.fontMain.stringWidth(GameCanvas.getString(titleTextId).toCharArray()) >> 1;
			valueText = GameCanvas.fontLarge.toChars(GameCanvas.profileNames[GameCanvas.currentProfile]);
			valueOffset = GameCanvas.fontLarge.stringWidth(valueText) - GameCanvas.fontMain.stringWidth(valueText) >> 1;
			// The newest bar is selected: 3 results select slot 2, any count above 10 selects 9,
			// and 0 gives -1.
			if (historyCount <= 10) {
				selectedHistory = historyCount - 1;
			} else {
				selectedHistory = 9;
			}
			// Soft keys depend on the menu below. Menus 13 and 15 get only the left key. Menu 1,
			// and menu 8 with rounds played, get both. All other cases get only the right key.
			if (stackMenus[stackDepth - 1] != 1 && stackMenus[stackDepth - 1] != 13 && stackMenus[stackDepth - 1] != 15) {
				if (stackMenus[stackDepth - 1] != 8 || GameCanvas.roundsPlayed[GameCanvas.currentProfile] <= 0) {
					GameCanvas.setSoftKeys(-1, 2);
					break;
				}
			} else if (stackMenus[stackDepth - 1] != 1) {
				GameCanvas.setSoftKeys(0, -1);
				break;
			}
			GameCanvas.setSoftKeys(0, 2);
			return;
		}
		case 204:
			if (nameBoxImage == null) {
				nameBoxImage = ImageStore.load(15, 10);
			}
			if (nameCursorSheet == null) {
				nameCursorSheet = new TileSheet(17, 10, 4, 1);
			}
			// From the main menu with a profile already chosen, the profile list is skipped and
			// menu 1 opens.
			if (GameCanvas.currentProfile != -1 && currentMenu == 0) {
				screen = 1;
				openMenu(1);
				break;
			}
			profileMode = 0;
			if (GameCanvas.currentProfile != -1) {
				profileIndex = GameCanvas.currentProfile;
			} else {
				profileIndex = 0;
			}
			GameCanvas.setSoftKeys(0, 2);
			return;
		case 205:
			// Music defaults to track 0, and prepareResult may change it. The sound is then
			// stopped unless track 0 is wanted and something is already playing.
			musicId = 0;
			musicLoop = -1;
			musicPending = true;
			reloadHeader = true;
			introShown = false;
			releaseHeaderImages();
			if (resultBackground == null)
				resultBackground = ImageStore.load(50, 14);
			if (panelLow == null)
				panelLow = ImageStore.load(43, 13);
			if (panelBonus == null)
				panelBonus = ImageStore.load(42, 13);
			if (panelHigh == null)
				panelHigh = ImageStore.load(45, 13);
			if (badgeSheetB == null)
				badgeSheetB = new TileSheet(46, 13, 2, 1);
			if (badgeSheetA == null)
				badgeSheetA = new TileSheet(47, 13, 2, 1);
			if (sparkleSheet == null)
				sparkleSheet = new TileSheet(48, 13, 5, 1);
			(panelImages = new Image[4])[0] = panelLow;
			// Slot order follows panelIndex: 0 panelLow, 1 footerImage, 2 panelBonus, 3 panelHigh.
			panelImages[1] = footerImage;
			panelImages[2] = panelBonus;
			panelImages[3] = panelHigh;
			(badgeSheets = new TileSheet[2])[0] = badgeSheetA;
			badgeSheets[1] = badgeSheetB;
			prepareResult();
			layoutResult(false);
			messageDirty = false;
			if (musicId != 0 || !SoundPlayer.isPlaying()) {
				SoundPlayer.stop();
			}
			return;
		case 206:
			startQuiz();
			return;
		case 207: {
			if (sessionActive) {
				// During a session the newest round is shown: 14 rounds give index 9, 3 rounds
				// give 2.
				if ((historyIndex = GameCanvas.roundsPlayed[GameCanvas.currentProfile] - 1) >= 10) {
					historyIndex = 9;
				}
			} else {
				historyIndex = selectedHistory;
			}
			if (gradeSheet == null) {
				gradeSheet = new TileSheet(41, 12, 6, 1);
			}
			// From menu 8 only the right soft key shows; otherwise only the left one.
			if (stackMenus[stackDepth - 1] != 8) {
				GameCanvas.setSoftKeys(0, -1);
			} else {
				GameCanvas.setSoftKeys(-1, 2);
			}
			titleTextId = 57;
			titleIcon = iconSummary;
			blinkCounter = 0;
			blinkOn = false;
			labelOffset = GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray()) - GameCanvas.fontMain.stringWidth(GameCanvas.getString(titleTextId).toCharArray()) >> 1;
			valueText = GameCanvas.fontLarge.toChars(GameCanvas.profileNames[GameCanvas.currentProfile]);
			valueOffset = GameCanvas.fontLarge.stringWidth(valueText) - GameCanvas.fontMain.stringWidth(valueText) >> 1;
			return;
		}
		case 208:
			computeAnalysis();
			break;
		default:
			break;
		}
	}

	/**
	 * Releases what enterScreen loaded for the screen being left. 200 and 201 also pop the stack
	 * into targetScreen, 203 and 205 reload the header images when reloadHeader allows, and 206
	 * resets a finished quiz.
	 */
	private static void leaveScreen(int screenId)
	{
		switch (screenId) {
		case 200:
			GameCanvas.fontAlt.reset();
			targetScreen = popMenu();
			return;
		case 201:
			if (GameCanvas.waplinkPrevScreen) {
				waplinkImage = null;
				targetScreen = popMenu();
			}
			GameCanvas.softKeysVisible = true;
			return;
		case 202:
			GameCanvas.fontAlt.reset();
			return;
		case 203:
			barBase = null;
			barBaseSelected = null;
			barBaseBonusSelected = null;
			axisImage = null;
			barTopBonus = null;
			barTop = null;
			barBodyBonus = null;
			barBody = null;
			barTickBonus = null;
			barTick = null;
			barTopBonusSelected = null;
			barTopSelected = null;
			barBodyBonusSelected = null;
			barBodySelected = null;
			barTickBonusSelected = null;
			barTickSelected = null;
			graphMarkers = null;
			arrowSheet = null;
			reloadHeaderImages();
			return;
		case 204:
			nameBoxImage = null;
			nameCursorSheet = null;
			return;
		case 205:
			// The panel and badge arrays are cleared slot by slot and dropped; the next
			// enterScreen 205 rebuilds both.
			panelImages[0] = null;
			panelImages[1] = null;
			panelImages[2] = null;
			panelImages[3] = null;
			panelImages = null;
			badgeSheets[0] = null;
			badgeSheets[1] = null;
			badgeSheets = null;
			resultBackground = null;
			panelLow = null;
			panelBonus = null;
			panelHigh = null;
			badgeSheetB = null;
			badgeSheetA = null;
			sparkleSheet = null;
			reloadHeaderImages();
			GameCanvas.fontAlt.reset();
			// A non-zero result track is stopped; the menu track 0 keeps playing.
			if (musicId != 0) {
				SoundPlayer.stop();
			}
			return;
		case 206:
			resetQuiz();
			return;
		case 207:
			gradeSheet = null;
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the help text by the row chosen on menu 7 (lastCursor): row 2, for example, gives 117,
	 * and rows past 5 give 32. From menu 9 it picks by GameCanvas.gameMode. The text is laid out
	 * in a box Tables.screenWidth wide, centred below contentTop, starting at its first page.
	 */
	private static void showHelp()
	{
		helpIndex = 32;
		switch (lastCursor) {
		case 0:
			helpIndex = 214;
			break;
		case 1:
			helpIndex = 92;
			break;
		case 2:
			helpIndex = 117;
			break;
		case 3:
			helpIndex = 119;
			break;
		case 4:
			helpIndex = 93;
			break;
		case 5:
			helpIndex = 95;
			break;
		default:
			break;
		}
		if (currentMenu == 9) {
			helpIndex = 93;
			if (GameCanvas.gameMode == 2) {
				helpIndex = 119;
			}
			if (GameCanvas.gameMode == 0) {
				helpIndex = 92;
			}
			if (GameCanvas.gameMode == 4) {
				helpIndex = 95;
			}
			if (GameCanvas.gameMode == 1) {
				helpIndex = 117;
			}
		}
		GameCanvas.fontAlt.reset();
		GameCanvas.fontAlt.pageOffset = 0;
		GameCanvas.fontAlt.lineOffset = 0;
		// In portrait the box stops above the soft key bar.
		int boxHeight = GameCanvas.getAreaHeight() - contentTop;
		if (GameCanvas.getAreaWidth() < GameCanvas.getAreaHeight()) {
			boxHeight -= GameCanvas.softKeyBar.getBarHeight();
		}
		GameCanvas.softkeyIds.setBounds(GameCanvas.getAreaWidth() - Tables.screenWidth >> 1, contentTop, Tables.screenWidth, boxHeight, 2);
		int lines = GameCanvas.fontAlt.layoutText(GameCanvas.helpTexts[helpIndex].toCharArray(), Tables.screenWidth - 4, true);
		GameCanvas.softkeyIds.setContent(GameCanvas.getAreaWidth(), lines);
		GameCanvas.softkeyIds.visible = true;
		GameCanvas.setSoftKeys(-1, 2);
	}

	/**
	 * Draws screen 204: the three profile names on page 0, or the name editor with its two option
	 * rows on page 1.
	 */
	private static void drawProfileScreen(Graphics graphics)
	{
		GlyphFont font = GameCanvas.fontMain;
		GameCanvas.softKeysVisible = true;
		int areaHeight = GameCanvas.getAreaHeight();
		GameCanvas.fontMain.drawText(graphics, 120, GameCanvas.getAreaWidth() - GameCanvas.fontMain.stringWidth(GameCanvas.getString(120).toCharArray()) >> 1,
				contentTop - GameCanvas.fontMain.glyphImage.getHeight(), GameCanvas.getAreaWidth(), 4, 1);
		switch (profileMode) {
		case 0:
			GameUtil.fillRectColor(graphics, (GameCanvas.getAreaWidth() >> 1) - (Tables.panelHeight >> 1), contentTop, Tables.panelHeight,
					GameCanvas.fontMain.glyphImage.getHeight() * 3 + 4, GameCanvas.panelColor);
			for (int k1 = 0; k1 < 3; k1++) {
				char[] nameChars = GameCanvas.fontMain.toChars(GameCanvas.profileNames[k1]);
				GameCanvas.fontMain.drawChars(graphics, nameChars, GameCanvas.getAreaWidth() - GameCanvas.fontMain.stringWidth(nameChars) >> 1,
						contentTop + GameCanvas.fontMain.glyphImage.getHeight() * k1 + 2, GameCanvas.getAreaWidth(), 4, k1 == profileIndex ? 2 : 0);
			}
			GameCanvas.fontMain.drawText(graphics, 121, GameCanvas.getAreaWidth() - GameCanvas.fontMain.stringWidth(GameCanvas.getString(121).toCharArray()) >> 1,
					areaHeight - GameCanvas.fontMain.glyphImage.getHeight(), GameCanvas.getAreaWidth(), 4, 1);
			return;
		case 1:
			GameUtil.fillRectColor(graphics, (GameCanvas.getAreaWidth() >> 1) - (Tables.panelHeight >> 1), contentTop, Tables.panelHeight,
					GameCanvas.fontMain.glyphImage.getHeight() * 5 + 4, GameCanvas.panelColor);
			for (int k1 = 0; k1 < 2; k1++) {
				if (GameCanvas.currentProfile == -1 && k1 == 1) {
					font = GameCanvas.fontDisabled;
				}
				font.drawText(graphics, profileOptionIds[k1], GameCanvas.getAreaWidth() - GameCanvas.fontMain.stringWidth(GameCanvas.getString(profileOptionIds[k1]).toCharArray()) >> 1,
						contentTop + GameCanvas.fontMain.glyphImage.getHeight() * (k1 + 3) + 2, GameCanvas.getAreaWidth(), 4, k1 == cursor ? 2 : 0);
			}
			// The name box is 149 pixels wide and centred, its middle one and a half text lines
			// below contentTop.
			GameUtil.drawImage(graphics, nameBoxImage, GameCanvas.getAreaWidth() - 149 >> 1, contentTop + (GameCanvas.fontMain.glyphImage.getHeight() * 3 >> 1) - 15);
			// Eight cells of the cursor sheet's frame width are centred on the screen. Each
			// non-space letter is centred in its cell and moved 1 pixel right.
			for (int k1 = 0; k1 < 8; k1++) {
				if (nameBuffer[k1] != ' ') {
					char[] letter = GameCanvas.fontMain.toChars(new StringBuffer().append(nameBuffer[k1]).append("").toString());
					GameCanvas.fontMain.drawChars(graphics, letter,
							(GameCanvas.getAreaWidth() >> 1) - (nameCursorSheet.getFrameWidth() << 3 >> 1) + nameCursorSheet.getFrameWidth() * k1
									+ (nameCursorSheet.getFrameWidth() - GameCanvas.fontMain.stringWidth(letter) >> 1) + 1,
							contentTop + (GameCanvas.fontMain.glyphImage.getHeight() * 3 >> 1) - (GameCanvas.fontMain.glyphImage.getHeight() >> 1), GameCanvas.getAreaWidth(), 4, 0);
				}
			}
			// While editing, arrows mark both ends of the box and sit above and below the current
			// letter.
			if (editingName) {
				nameCursorSheet.drawFrame(graphics, 3, (GameCanvas.getAreaWidth() - 149 >> 1) - nameCursorSheet.getFrameWidth(),
						contentTop + (GameCanvas.fontMain.glyphImage.getHeight() * 3 >> 1) - (nameCursorSheet.getFrameHeight() >> 1));
				nameCursorSheet.drawFrame(graphics, 2, (GameCanvas.getAreaWidth() >> 1) + 74,
						contentTop + (GameCanvas.fontMain.glyphImage.getHeight() * 3 >> 1) - (nameCursorSheet.getFrameHeight() >> 1));
				nameCursorSheet.drawFrame(graphics, 1, (GameCanvas.getAreaWidth() >> 1) - (nameCursorSheet.getFrameWidth() << 3 >> 1) + nameCursorSheet.getFrameWidth() * cursorPos,
						contentTop + (GameCanvas.fontMain.glyphImage.getHeight() * 3 >> 1) - 15 - nameCursorSheet.getFrameHeight());
				nameCursorSheet.drawFrame(graphics, 0, (GameCanvas.getAreaWidth() >> 1) - (nameCursorSheet.getFrameWidth() << 3 >> 1) + nameCursorSheet.getFrameWidth() * cursorPos,
						contentTop + (GameCanvas.fontMain.glyphImage.getHeight() * 3 >> 1) + 15);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the result screen's picture, message, music and soft keys from the menu and row on
	 * the stack top, and from whether a session just ended. After a session it also records any
	 * unlock and saves. In every case it resets the title bar blink and offsets.
	 */
	private static void prepareResult()
	{
		boolean alreadyMastered = false;
		int latest = 0;
		GameCanvas.getAreaHeight();
		sparkleFrame = 0;
		badgeFirstFrame = true;
		sparkleDone = false;
		retryPrompt = false;
		int messageId = 0;
		switch (stackMenus[stackDepth - 1]) {
		case 1:
		case 8: {
			// Row 4 of menu 1 or 8 leads here from the profile screen and shows text 159 under
			// title 120.
			if (stackCursors[stackDepth - 1] == 4) {
				titleTextId = 120;
				panelIndex = 1;
				messageText = GameCanvas.fontAlt.getString(159);
				GameCanvas.setSoftKeys(0, 1);
				break;
			}
			if (stackMenus[stackDepth - 1] == 1) {
				titleTextId = 53;
				panelIndex = 1;
				titleIcon = iconSummary;
				// The newest result is at count - 1, capped at slot 9; an empty history reads slot
				// 0.
				if (sessionActive) {
					historyCount = GameCanvas.roundsPlayed[GameCanvas.currentProfile];
					historyScores = GameCanvas.roundScores[GameCanvas.currentProfile];
					if (historyCount > 0) {
						if (historyCount <= 10) {
							latest = historyCount - 1;
						} else {
							latest = 9;
						}
					}
					// A score of 45 gives panel 1 and a comment from the second pool; 100 uses the
					// last pool.
					if (historyScores[latest] < 40) {
						panelIndex = 0;
						messageText = GameCanvas.fontAlt.getString(commentIds[0][GameUtil.randomInt(0, 2)]);
						musicId = 4;
						musicLoop = 0;
					} else if (historyScores[latest] < 60) {
						panelIndex = 1;
						messageText = GameCanvas.fontAlt.getString(commentIds[1][GameUtil.randomInt(0, 2)]);
						musicId = 4;
						musicLoop = 0;
					} else if (historyScores[latest] < 80) {
						panelIndex = 1;
						messageText = GameCanvas.fontAlt.getString(commentIds[2][GameUtil.randomInt(0, 2)]);
						musicId = 3;
						musicLoop = 0;
					} else if (historyScores[latest] < 100) {
						panelIndex = 3;
						messageText = GameCanvas.fontAlt.getString(commentIds[3][GameUtil.randomInt(0, 2)]);
						musicId = 3;
						musicLoop = 0;
					} else {
						panelIndex = 3;
						messageText = GameCanvas.fontAlt.getString(commentIds[4][GameUtil.randomInt(0, 1)]);
						musicId = 3;
						musicLoop = 0;
					}
				} else {
					// Outside a session, menu 1 shows a random greeting.
					messageText = GameCanvas.fontAlt.getString(greetingIds[GameUtil.randomInt(0, greetingIds.length - 1)]);
				}
				musicId = 1;
				musicLoop = -1;
				GameCanvas.setSoftKeys(0, 2);
				break;
			}
			// From menu 8 the message names the strongest and the weakest axis of the chart.
			titleTextId = 50;
			panelIndex = 1;
			titleIcon = null;
			int maxIndex = 0;
			int minIndex = 0;
			float[] axes;
			(axes = new float[4])[0] = axisB;
			// The axes are stored in the order B, D, C, A, and strengthIds and weaknessIds follow
			// this order.
			axes[axisSecond] = axisD;
			axes[axisThird] = axisC;
			axes[axisFourth] = axisA;
			int[] deltas;
			(deltas = new int[4])[0] = deltaB;
			deltas[axisSecond] = deltaD;
			deltas[axisThird] = deltaC;
			deltas[axisFourth] = deltaA;
			float highest = GameUtil.maxFloat(axisA, GameUtil.maxFloat(axisB, GameUtil.maxFloat(axisC, axisD)));
			float lowest = GameUtil.minFloat(axisA, GameUtil.minFloat(axisB, GameUtil.minFloat(axisC, axisD)));
			System.out.println(new StringBuffer().append(highest).append("").toString());
			System.out.println(new StringBuffer().append(lowest).append("").toString());
			int strongest = 0;
			// strongest is set at an axis equal to the maximum whose delta is above -1; the
			// compared value then becomes that delta. weakest works the same way with the minimum
			// and deltas below 101. Both stay 0 when nothing matches.
			do {
				if (axes[maxIndex] == highest && deltas[maxIndex] > -1.0F) {
					strongest = maxIndex;
					highest = deltas[maxIndex];
				}
				maxIndex++;
			} while (maxIndex < axes.length);
			int weakest = 0;
			do {
				if (axes[minIndex] == lowest && deltas[minIndex] < 101.0F) {
					weakest = minIndex;
					lowest = deltas[minIndex];
				}
				minIndex++;
			} while (minIndex < axes.length);
			messageText = GameCanvas.fontAlt.getString(strengthIds[strongest]);
			String weakness = GameCanvas.fontAlt.getString(weaknessIds[weakest]);
			System.out.println(messageText);
			System.out.println(weakness);
			messageText = messageText.concat(weakness);
			GameCanvas.setSoftKeys(-1, 2);
			break;
		}
		case 13:
		case 15:
			if (stackMenus[stackDepth - 1] == 13) {
				// The list row is turned into a category and an index inside it. A bonus run
				// during a session moves the category to its bonus row, 0 to 2 and 1 to 3.
				pairIndex = GameUtil.indexInCategory(pairCategory = GameUtil.categoryOf(stackCursors[stackDepth - 1]), stackCursors[stackDepth - 1]);
				if (GameCanvas.bonusFlag && sessionActive) {
					pairCategory += 2;
				}
				// pairTarget is the linked item's index in the category given by the entry's kind.
				pairKind = Tables.pairTable[pairCategory][pairIndex][0];
				pairTarget = GameUtil.indexInCategory(Tables.pairTable[pairCategory][pairIndex][0], Tables.pairTable[pairCategory][pairIndex][1]);
				// Rows 0 to 4 show A histories, rows 5 to 9 B histories.
				switch (stackCursors[stackDepth - 1]) {
				case 0:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][0];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][0];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][0];
					break;
				case 1:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][1];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][1];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][1];
					break;
				case 2:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][2];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][2];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][2];
					break;
				case 3:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][3];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][3];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][3];
					break;
				case 4:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountA[GameCanvas.currentProfile][4];
					historyScores = GameCanvas.historyScoresA[GameCanvas.currentProfile][4];
					historyBonus = GameCanvas.historyBonusA[GameCanvas.currentProfile][4];
					break;
				case 5:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][0];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][0];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][0];
					break;
				case 6:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][1];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][1];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][1];
					break;
				case 7:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][2];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][2];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][2];
					break;
				case 8:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][3];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][3];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][3];
					break;
				case 9:
					titleTextId = Tables.tileIds[stackCursors[stackDepth - 1]];
					titleIcon = iconCategoryAB;
					historyCount = GameCanvas.historyCountB[GameCanvas.currentProfile][4];
					historyScores = GameCanvas.historyScoresB[GameCanvas.currentProfile][4];
					historyBonus = GameCanvas.historyBonusB[GameCanvas.currentProfile][4];
					break;
				default:
					break;
				}
			} else if (stackMenus[stackDepth - 1] == 15) {
				// Menu 15 uses category 4, or 5 in a bonus run, with the row as the index.
				pairCategory = 4;
				if (GameCanvas.bonusFlag && sessionActive) {
					pairCategory++;
				}
				pairIndex = stackCursors[stackDepth - 1];
				pairKind = Tables.pairTable[pairCategory][pairIndex][0];
				pairTarget = GameUtil.indexInCategory(Tables.pairTable[pairCategory][pairIndex][0], Tables.pairTable[pairCategory][pairIndex][1]);
				switch (stackCursors[stackDepth - 1]) {
				case 0:
					titleTextId = Tables.tileIds[Tables.categoryMap[stackCursors[stackDepth - 1]]];
					titleIcon = iconCategoryC;
					historyCount = GameCanvas.historyCountC[GameCanvas.currentProfile][0];
					historyScores = GameCanvas.historyScoresC[GameCanvas.currentProfile][0];
					historyBonus = GameCanvas.historyBonusC[GameCanvas.currentProfile][0];
					break;
				case 1:
					titleTextId = Tables.tileIds[Tables.categoryMap[stackCursors[stackDepth - 1]]];
					titleIcon = iconCategoryC;
					historyCount = GameCanvas.historyCountC[GameCanvas.currentProfile][1];
					historyScores = GameCanvas.historyScoresC[GameCanvas.currentProfile][1];
					historyBonus = GameCanvas.historyBonusC[GameCanvas.currentProfile][1];
					break;
				case 2:
					titleTextId = Tables.tileIds[Tables.categoryMap[stackCursors[stackDepth - 1]]];
					titleIcon = iconCategoryC;
					historyCount = GameCanvas.historyCountC[GameCanvas.currentProfile][2];
					historyScores = GameCanvas.historyScoresC[GameCanvas.currentProfile][2];
					historyBonus = GameCanvas.historyBonusC[GameCanvas.currentProfile][2];
					break;
				default:
					break;
				}
			}
			// After a session the result decides the message. Under 80 it gives a comment by band;
			// 80 or more tries the unlock below.
			if (sessionActive) {
				if (historyCount > 0) {
					if (historyCount <= 10) {
						latest = historyCount - 1;
					} else {
						latest = 9;
					}
				}
				if (historyScores[latest] < 40) {
					panelIndex = 0;
					messageText = GameCanvas.fontAlt.getString(commentIds[0][GameUtil.randomInt(0, 2)]);
					musicId = 4;
					musicLoop = 0;
				} else if (historyScores[latest] < 60) {
					panelIndex = 1;
					messageText = GameCanvas.fontAlt.getString(commentIds[1][GameUtil.randomInt(0, 2)]);
					musicId = 4;
					musicLoop = 0;
				} else if (historyScores[latest] < 80) {
					panelIndex = 1;
					messageText = GameCanvas.fontAlt.getString(commentIds[2][GameUtil.randomInt(0, 2)]);
					musicId = 3;
					musicLoop = 0;
				} else {
					// a good score unlocks the paired item
					switch (pairKind) {
					// Kinds 0 and 1 clear the target in the A or B set, or master it in a bonus
					// run. Kinds 2 and 3 master it. Kind 4 sets flaggedC, or flaggedD in a bonus
					// run, and kind 5 sets flaggedD. alreadyMastered records whether the flag was
					// already set. Kind 6 sets no flag, so it counts as new.
					case 0:
						if (!GameCanvas.bonusFlag) {
							if (!(alreadyMastered = GameCanvas.clearedA[GameCanvas.currentProfile][pairTarget])) {
								GameCanvas.clearedA[GameCanvas.currentProfile][pairTarget] = true;
								badgeIndex = 1;
							}
							break;
						}
						if (!(alreadyMastered = GameCanvas.masteredA[GameCanvas.currentProfile][pairTarget])) {
							GameCanvas.masteredA[GameCanvas.currentProfile][pairTarget] = true;
							badgeIndex = 0;
						}
						break;
					case 1:
						if (!GameCanvas.bonusFlag) {
							if (!(alreadyMastered = GameCanvas.clearedB[GameCanvas.currentProfile][pairTarget])) {
								GameCanvas.clearedB[GameCanvas.currentProfile][pairTarget] = true;
								badgeIndex = 1;
							}
							break;
						}
						if (!(alreadyMastered = GameCanvas.masteredB[GameCanvas.currentProfile][pairTarget])) {
							GameCanvas.masteredB[GameCanvas.currentProfile][pairTarget] = true;
							badgeIndex = 0;
						}
						break;
					case 2:
						if (!(alreadyMastered = GameCanvas.masteredA[GameCanvas.currentProfile][pairTarget])) {
							GameCanvas.masteredA[GameCanvas.currentProfile][pairTarget] = true;
							badgeIndex = 0;
						}
						break;
					case 3:
						if (!(alreadyMastered = GameCanvas.masteredB[GameCanvas.currentProfile][pairTarget])) {
							GameCanvas.masteredB[GameCanvas.currentProfile][pairTarget] = true;
							badgeIndex = 0;
						}
						break;
					case 4:
						if (!GameCanvas.bonusFlag) {
							if (!(alreadyMastered = GameCanvas.flaggedC[GameCanvas.currentProfile][pairTarget])) {
								GameCanvas.flaggedC[GameCanvas.currentProfile][pairTarget] = true;
								badgeIndex = 1;
							}
							break;
						}
						if (!(alreadyMastered = GameCanvas.flaggedD[GameCanvas.currentProfile][pairTarget])) {
							GameCanvas.flaggedD[GameCanvas.currentProfile][pairTarget] = true;
							badgeIndex = 0;
						}
						break;
					case 5:
						if (!(alreadyMastered = GameCanvas.flaggedD[GameCanvas.currentProfile][pairTarget])) {
							GameCanvas.flaggedD[GameCanvas.currentProfile][pairTarget] = true;
							badgeIndex = 0;
						}
						break;
					default:
						break;
					}
					// A flag that was already set gives the high-score panel and comment, as
					// without an unlock.
					if (alreadyMastered) {
						if (historyScores[latest] < 100) {
							panelIndex = 3;
							messageText = GameCanvas.fontAlt.getString(commentIds[3][GameUtil.randomInt(0, 2)]);
							musicId = 3;
							musicLoop = 0;
						} else {
							panelIndex = 3;
							messageText = GameCanvas.fontAlt.getString(commentIds[4][GameUtil.randomInt(0, 1)]);
							musicId = 3;
							musicLoop = 0;
						}
					} else {
						// A new unlock shows panel 2 with a message by kind and plays track 5
						// once.
						panelIndex = 2;
						switch (pairKind) {
						case 0:
						case 1:
							messageId = 139;
							break;
						case 2:
						case 3:
							messageId = 141;
							break;
						case 4:
							messageId = 140;
							break;
						case 5:
							messageId = 211;
							break;
						// Kind 6 marks the special flag for row 0 or row 2. Once both are set the
						// message is 161; otherwise it is a top-band comment.
						case 6:
							if (stackCursors[stackDepth - 1] == 0) {
								GameCanvas.specialDoneA[GameCanvas.currentProfile] = true;
							} else if (stackCursors[stackDepth - 1] == 2) {
								GameCanvas.specialDoneB[GameCanvas.currentProfile] = true;
							}
							if (GameCanvas.specialDoneA[GameCanvas.currentProfile] && GameCanvas.specialDoneB[GameCanvas.currentProfile]) {
								messageId = 161;
								break;
							}
							messageId = commentIds[4][GameUtil.randomInt(0, 1)];
							break;
						default:
							break;
						}
						messageText = GameCanvas.fontAlt.getString(messageId);
						// Kinds 2, 3 and 5 put the linked item's name in place of the '$' in the
						// message.
						if (pairKind == 2 || pairKind == 3 || pairKind == 5) {
							// '$' in the message is replaced by the item name
							String itemName = GameCanvas.fontAlt.getString(Tables.tileIds[Tables.pairTable[pairCategory][pairIndex][1]]);
							String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
							messageText = messageText.substring(0, messageText.indexOf(36)).concat(itemName).concat(tail);
						}
						musicId = 5;
						musicLoop = 0;
					}
				}
				// The entry that was played is marked as taken in the category actually played;
				// hasNewBonus compares these flags with the unlock flags. The profile data is then
				// saved.
				switch (pairCategory) {
				case 0:
					GameCanvas.bonusTakenA[GameCanvas.currentProfile][pairIndex] = true;
					break;
				case 1:
					GameCanvas.bonusTakenB[GameCanvas.currentProfile][pairIndex] = true;
					break;
				case 2:
					GameCanvas.bonusTakenC[GameCanvas.currentProfile][pairIndex] = true;
					break;
				case 3:
					GameCanvas.bonusTakenD[GameCanvas.currentProfile][pairIndex] = true;
					break;
				case 4:
					GameCanvas.bonusTakenE[GameCanvas.currentProfile][pairIndex] = true;
					break;
				case 5:
					GameCanvas.bonusTakenF[GameCanvas.currentProfile][pairIndex] = true;
					break;
				default:
					break;
				}
				SaveData.save();
			} else {
				// Outside a session the message tells what the item still needs. If its own pair
				// is locked it shows 160 with the item name. If the bonus pair (row 2, 3 or 5) is
				// locked it shows 206. If the bonus pair's item is not available it shows 142, or
				// 143 for menu 15, with that name. Otherwise it shows 207.
				switch (pairCategory) {
				case 0:
					if (!GameUtil.isPairUnlocked(pairKind, pairTarget)) {
						messageText = GameCanvas.fontAlt.getString(160);
						String itemName = GameCanvas.fontAlt.getString(Tables.tileIds[Tables.pairTable[pairCategory][pairIndex][1]]);
						String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
						messageText = messageText.substring(0, messageText.indexOf(36)).concat(itemName).concat(tail);
						break;
					}
					if (!GameUtil.isPairUnlocked(2, pairIndex)) {
						messageText = GameCanvas.fontAlt.getString(206);
						break;
					}
					if (Tables.pairTable[2][pairIndex][0] != 6 && !GameUtil.isItemAvailable(Tables.pairTable[2][pairIndex][1])) {
						messageText = GameCanvas.fontAlt.getString(142);
						String itemName = GameCanvas.fontAlt.getString(Tables.tileIds[Tables.pairTable[2][pairIndex][1]]);
						String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
						messageText = messageText.substring(0, messageText.indexOf(36)).concat(itemName).concat(tail);
						break;
					}
					messageText = GameCanvas.fontAlt.getString(207);
					break;
				case 1:
					if (!GameUtil.isPairUnlocked(pairKind, pairTarget)) {
						messageText = GameCanvas.fontAlt.getString(160);
						String itemName = GameCanvas.fontAlt.getString(Tables.tileIds[Tables.pairTable[pairCategory][pairIndex][1]]);
						String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
						messageText = messageText.substring(0, messageText.indexOf(36)).concat(itemName).concat(tail);
						break;
					}
					if (!GameUtil.isPairUnlocked(3, pairIndex)) {
						messageText = GameCanvas.fontAlt.getString(206);
						break;
					}
					if (Tables.pairTable[3][pairIndex][0] != 6 && !GameUtil.isItemAvailable(Tables.pairTable[3][pairIndex][1])) {
						messageText = GameCanvas.fontAlt.getString(142);
						String itemName = GameCanvas.fontAlt.getString(Tables.tileIds[Tables.pairTable[3][pairIndex][1]]);
						String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
						messageText = messageText.substring(0, messageText.indexOf(36)).concat(itemName).concat(tail);
						break;
					}
					messageText = GameCanvas.fontAlt.getString(207);
					break;
				case 4:
					if (!GameUtil.isPairUnlocked(pairKind, pairTarget)) {
						if (pairKind == 2) {
							messageText = GameCanvas.fontAlt.getString(212);
						} else {
							messageText = GameCanvas.fontAlt.getString(213);
						}
						String itemName = GameCanvas.fontAlt.getString(Tables.tileIds[Tables.pairTable[pairCategory][pairIndex][1]]);
						String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
						messageText = messageText.substring(0, messageText.indexOf(36)).concat(itemName).concat(tail);
						break;
					}
					if (!GameUtil.isPairUnlocked(5, pairIndex)) {
						messageText = GameCanvas.fontAlt.getString(206);
						break;
					}
					if (Tables.pairTable[5][pairIndex][0] != 6 && !GameUtil.isItemAvailable(Tables.pairTable[5][pairIndex][1])) {
						messageText = GameCanvas.fontAlt.getString(143);
						String itemName = GameCanvas.fontAlt.getString(Tables.tileIds[Tables.pairTable[5][pairIndex][1]]);
						String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
						messageText = messageText.substring(0, messageText.indexOf(36)).concat(itemName).concat(tail);
						break;
					}
					messageText = GameCanvas.fontAlt.getString(207);
					break;
				default:
					break;
				}
				panelIndex = 1;
				musicId = 1;
				musicLoop = -1;
			}
			// Both soft keys are shown after a new unlock (other than kind 6), or outside a
			// session when the item's bonus form is open; otherwise only the confirm key.
			if (sessionActive && panelIndex == 2 && pairKind != 6
					|| !sessionActive && pairCategory == 0 && GameCanvas.masteredA[GameCanvas.currentProfile][stackCursors[stackDepth - 1]]
					|| !sessionActive && pairCategory == 1 && GameCanvas.masteredB[GameCanvas.currentProfile][stackCursors[stackDepth - 1] - 5]
					|| !sessionActive && pairCategory == 4 && GameCanvas.flaggedD[GameCanvas.currentProfile][stackCursors[stackDepth - 1]]) {
				GameCanvas.setSoftKeys(0, 1);
				break;
			}
			GameCanvas.setSoftKeys(0, 2);
			break;
		default:
			break;
		}
		blinkCounter = 0;
		blinkOn = false;
		// Offsets for the blink frame of the title and profile name, as in enterScreen.
		labelOffset = GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray()) - GameCanvas.fontMain.stringWidth(GameCanvas.getString(titleTextId).toCharArray()) >> 1;
		valueText = GameCanvas.fontLarge.toChars(GameCanvas.profileNames[GameCanvas.currentProfile]);
		valueOffset = GameCanvas.fontLarge.stringWidth(valueText) - GameCanvas.fontMain.stringWidth(valueText) >> 1;
	}

	/**
	 * Lays out the result screen. The header takes all the height except 88 pixels (plus the soft
	 * key bar on screen type 0), capped at the header tile plus 278, so paint's panel factor stays
	 * at or below 1. messageText is then laid out in the box below. A 320-pixel type 1 area gives
	 * 232, if that is under the cap.
	 */
	private static void layoutResult(boolean unused)
	{
		bottomReserve = 0;
		headerTileHeight = headerTile.getHeight();
		headerHeight = 0;
		int width = GameCanvas.getAreaWidth();
		int height = GameCanvas.getAreaHeight();
		if (GameCanvas.getScreenType() == 0) {
			bottomReserve += 88 + GameCanvas.softKeyBar.getBarHeight();
		} else {
			bottomReserve += 88;
		}
		headerHeight = height - bottomReserve;
		headerHeight = GameUtil.minInt(headerTileHeight + 278, headerHeight);
		messageChars = GameCanvas.fontAlt.toChars(messageText);
		setupTextBox(width, height, messageChars, true, true);
	}

	/**
	 * Runs screen 206. The summary quiz first waits for its list to be confirmed; after that, each
	 * call hands the next question to the caller. After the last question it stores the average
	 * and moves to the graph or the round detail.
	 */
	private static int updateQuiz()
	{
		int score = 0;
		int total = 0;
		// Only the summary quiz before confirmation reaches this branch. Confirm accepts the list,
		// and left soft ends the session and goes back.
		if (quizCategory == 3 && (quizCategory != 3 || !quizConfirmed)) {
			switch (GameCanvas.lastKey) {
			case -8:
			case 6020:
				quizConfirmed = true;
				break;
			case 6010:
				sessionActive = false;
				quizStarted = false;
				quizConfirmed = false;
				handleBack();
				break;
			default:
				break;
			}
		} else {
			GameCanvas.setSoftKeys(-1, 3);
			if (questionIndex < questionKinds.length && !quizAborted) {
				// Kind k returns 100 + k % 5. trainingCategory is 0 for kinds 0 to 4 and 10 to 14,
				// and 1 for 5 to 9 and 15 to 19. Kind 17 returns 102 with category 1.
				switch (questionKinds[questionIndex]) {
				case 0:
				case 5:
				case 10:
				case 15:
					if (questionKinds[questionIndex] != 0 && questionKinds[questionIndex] != 10) {
						GameCanvas.trainingCategory = 1;
					} else {
						GameCanvas.trainingCategory = 0;
					}
					return 100;
				case 1:
				case 6:
				case 11:
				case 16:
					if (questionKinds[questionIndex] != 1 && questionKinds[questionIndex] != 11) {
						GameCanvas.trainingCategory = 1;
					} else {
						GameCanvas.trainingCategory = 0;
					}
					return 101;
				case 2:
				case 7:
				case 12:
				case 17:
					if (questionKinds[questionIndex] != 2 && questionKinds[questionIndex] != 12) {
						GameCanvas.trainingCategory = 1;
					} else {
						GameCanvas.trainingCategory = 0;
					}
					return 102;
				case 3:
				case 8:
				case 13:
				case 18:
					if (questionKinds[questionIndex] != 3 && questionKinds[questionIndex] != 13) {
						GameCanvas.trainingCategory = 1;
					} else {
						GameCanvas.trainingCategory = 0;
					}
					return 103;
				case 4:
				case 9:
				case 14:
				case 19:
					if (questionKinds[questionIndex] != 4 && questionKinds[questionIndex] != 14) {
						GameCanvas.trainingCategory = 1;
					} else {
						GameCanvas.trainingCategory = 0;
					}
					return 104;
				default:
					break;
				}
			} else {
				// The average uses integer division: scores 80, 60 and 75 give 71.
				for (int k1 = 0; k1 < questionScores.length; k1++) {
					score = questionScores[k1];
					total += score;
				}
				// No questions are set up when no candidates were unlocked; the average is then 0.
				int average = questionScores.length > 0 ? total / questionScores.length : 0;
				// Category quizzes add to the C history of their category, then show the graph.
				if (quizCategory != 3) {
					int played;
					// A full history shifts slots 1 to 9 down one place and puts the new average
					// in slot 9. The count still grows: 12 becomes 13.
					if ((played = GameCanvas.historyCountC[GameCanvas.currentProfile][quizCategory]) < 10) {
						GameCanvas.historyScoresC[GameCanvas.currentProfile][quizCategory][played] = average;
						GameCanvas.historyBonusC[GameCanvas.currentProfile][quizCategory][played] = GameCanvas.bonusFlag;
						GameCanvas.historyCountC[GameCanvas.currentProfile][quizCategory]++;
					} else {
						// history is full: drop the oldest entry
						for (int k1 = 0; k1 < 9; k1++) {
							GameCanvas.historyScoresC[GameCanvas.currentProfile][quizCategory][k1] = GameCanvas.historyScoresC[GameCanvas.currentProfile][quizCategory][k1 + 1];
							GameCanvas.historyBonusC[GameCanvas.currentProfile][quizCategory][k1] = GameCanvas.historyBonusC[GameCanvas.currentProfile][quizCategory][k1 + 1];
						}
						GameCanvas.historyScoresC[GameCanvas.currentProfile][quizCategory][9] = average;
						GameCanvas.historyBonusC[GameCanvas.currentProfile][quizCategory][9] = GameCanvas.bonusFlag;
						GameCanvas.historyCountC[GameCanvas.currentProfile][quizCategory] = played + 1;
					}
					SaveData.save();
					quizFinished = true;
					reloadHeader = false;
					leaveScreen(screen);
					screen = 203;
					enterScreen(203);
				} else {
					// The summary quiz stores the average with each question's kind and score as a
					// round, in the same way, and then shows the round detail.
					int played;
					if ((played = GameCanvas.roundsPlayed[GameCanvas.currentProfile]) < 10) {
						GameCanvas.roundScores[GameCanvas.currentProfile][played] = average;
						GameCanvas.roundItemCounts[GameCanvas.currentProfile][played] = questionScores.length;
						for (int k1 = 0; k1 < questionScores.length; k1++) {
							GameCanvas.roundItemKinds[GameCanvas.currentProfile][played][k1] = questionKinds[k1];
							GameCanvas.roundItemScores[GameCanvas.currentProfile][played][k1] = questionScores[k1];
						}
						GameCanvas.roundsPlayed[GameCanvas.currentProfile] = played + 1;
					} else {
						for (int k1 = 0; k1 < 9; k1++) {
							GameCanvas.roundScores[GameCanvas.currentProfile][k1] = GameCanvas.roundScores[GameCanvas.currentProfile][k1 + 1];
							GameCanvas.roundItemCounts[GameCanvas.currentProfile][k1] = GameCanvas.roundItemCounts[GameCanvas.currentProfile][k1 + 1];
							System.arraycopy(GameCanvas.roundItemKinds[GameCanvas.currentProfile][k1 + 1], 0, GameCanvas.roundItemKinds[GameCanvas.currentProfile][k1], 0, GameCanvas.roundItemKinds[GameCanvas.currentProfile][k1 + 1].length);
							System.arraycopy(GameCanvas.roundItemScores[GameCanvas.currentProfile][k1 + 1], 0, GameCanvas.roundItemScores[GameCanvas.currentProfile][k1], 0, GameCanvas.roundItemScores[GameCanvas.currentProfile][k1 + 1].length);
						}
						GameCanvas.roundScores[GameCanvas.currentProfile][9] = average;
						GameCanvas.roundItemCounts[GameCanvas.currentProfile][9] = questionScores.length;
						for (int k1 = 0; k1 < questionScores.length; k1++) {
							GameCanvas.roundItemKinds[GameCanvas.currentProfile][9][k1] = questionKinds[k1];
							GameCanvas.roundItemScores[GameCanvas.currentProfile][9][k1] = questionScores[k1];
						}
						GameCanvas.roundsPlayed[GameCanvas.currentProfile] = played + 1;
					}
					SaveData.save();
					quizFinished = true;
					reloadHeader = false;
					leaveScreen(screen);
					screen = 207;
					enterScreen(207);
				}
			}
		}
		return -1;
	}

	/**
	 * Builds a new quiz on the first entry. Each later entry, while quizStarted is set, advances
	 * to the next question, or ends the quiz when it was aborted.
	 */
	private static void startQuiz()
	{
		int[] candidates = new int[10];
		if (!quizStarted) {
			// Menu 15 rows start category quizzes with no soft keys; other menus start the summary
			// quiz titled 53.
			if (stackMenus[stackDepth - 1] == 15) {
				quizCategory = stackCursors[stackDepth - 1];
				titleTextId = Tables.tileIds[Tables.categoryMap[stackCursors[stackDepth - 1]]];
				GameCanvas.setSoftKeys(-1, -1);
			} else {
				quizCategory = 3;
				titleTextId = 53;
				GameCanvas.setSoftKeys(0, 2);
			}
			questionIndex = 0;
			questionNumber = 1;
			timeLimit = 60000;
			quizStarted = true;
			quizFinished = false;
			quizAborted = false;
			quizConfirmed = false;

			int count = 0;
			if (quizCategory != 3) {
				if (!GameCanvas.bonusFlag) {
					for (int k1 = 0; k1 < 5; k1++) {
						// While the title is tileIds[21], item 2 of the A set and items 1 and 2 of
						// the B set are left out.
						if (GameCanvas.clearedA[GameCanvas.currentProfile][k1] && (titleTextId != Tables.tileIds[21] || k1 != 2)) {
							candidates[count++] = k1;
						}
					}
					for (int k1 = 0; k1 < 5; k1++) {
						if (GameCanvas.clearedB[GameCanvas.currentProfile][k1] && (titleTextId != Tables.tileIds[21] || k1 != 2 && k1 != 1)) {
							candidates[count++] = k1 + 5;
						}
					}
				} else {
					// A bonus run draws the mastered items, in their +10 forms.
					for (int k1 = 0; k1 < 5; k1++) {
						if (GameCanvas.masteredA[GameCanvas.currentProfile][k1] && (titleTextId != Tables.tileIds[21] || k1 != 2)) {
							candidates[count++] = k1 + 10;
						}
					}
					for (int k1 = 0; k1 < 5; k1++) {
						if (GameCanvas.masteredB[GameCanvas.currentProfile][k1] && (titleTextId != Tables.tileIds[21] || k1 != 2 && k1 != 1)) {
							candidates[count++] = k1 + 15;
						}
					}
				}
			} else {
				// The summary quiz takes every cleared item, in its +10 form.
				for (int k1 = 0; k1 < 5; k1++) {
					if (GameCanvas.clearedA[GameCanvas.currentProfile][k1]) {
						candidates[count++] = k1 + 10;
					}
				}
				for (int k1 = 0; k1 < 5; k1++) {
					if (GameCanvas.clearedB[GameCanvas.currentProfile][k1]) {
						candidates[count++] = k1 + 15;
					}
				}
			}

			// shuffle the candidates into random slots
			int[] shuffled = new int[count];
			for (int k1 = 0; k1 < count; k1++) {
				shuffled[k1] = -1;
			}
			// Each candidate draws random slots until it finds an empty one, so each slot gets
			// exactly one candidate. With no candidates, nothing is drawn.
			for (int k1 = 0; k1 < count; k1++) {
				int slot;
				do {
					slot = GameUtil.randomInt(0, count - 1);
				} while (shuffled[slot] != -1);
				shuffled[slot] = candidates[k1];
			}

			// With five or more candidates, the first five shuffled are asked.
			if (count >= 5) {
				questionKinds = new int[5];
				questionScores = new int[5];
				questionWeights = new int[5];
				for (int k1 = 0; k1 < 5; k1++) {
					questionWeights[k1] = 4;
				}
			} else {
				questionKinds = new int[count];
				questionScores = new int[count];
				questionWeights = new int[count];
				int weight;
				// The weights make the steps add up to 20: 4 × 5, 2 × 10, and 3 × 7 with one
				// lowered to 6. A single question, or none, uses weight 4.
				if (count == 2) {
					weight = 10;
				} else if (count == 3) {
					weight = 7;
				} else if (count == 4) {
					weight = 5;
				} else {
					weight = 4;
				}
				for (int k1 = 0; k1 < count; k1++) {
					questionWeights[k1] = weight;
				}
				if (count == 3) {
					questionWeights[GameUtil.randomInt(0, count - 1)] = 6;
				}
			}
			for (int k1 = 0; k1 < questionKinds.length; k1++) {
				questionKinds[k1] = shuffled[k1];
			}
			// The summary quiz lists its items between texts 129 and 130 and waits in updateQuiz
			// for confirmation.
			if (quizCategory == 3) {
				messageText = GameCanvas.fontMain.getString(129);
				messageText += "\n";
				messageText += "\n";
				for (int k1 = 0; k1 < questionKinds.length; k1++) {
					messageText += GameCanvas.fontMain.getString(Tables.tileIds[questionKinds[k1]]);
					messageText += "\n";
				}
				messageText += "\n";
				messageText += GameCanvas.fontMain.getString(130);
				setupTextBox(GameCanvas.getAreaWidth(), GameCanvas.getAreaHeight(), GameCanvas.fontAlt.toChars(messageText), true, true);
				return;
			}
		} else {
			if (quizAborted) {
				quizStarted = false;
				quizFinished = true;
				return;
			}
			// With weights of 4, questionNumber goes 1, 5, 9, 13, 17, 21.
			questionNumber += questionWeights[questionIndex];
			questionIndex++;
		}
	}

	/**
	 * Clears the question arrays of a finished quiz; an unfinished one keeps its state. fontAlt is
	 * reset either way.
	 */
	public static void resetQuiz()
	{
		if (quizFinished) {
			questionIndex = 0;
			quizStarted = false;
			quizFinished = false;
			questionKinds = null;
			questionScores = null;
		}
		GameCanvas.fontAlt.reset();
	}

	/**
	 * Draws screen 207 for round historyIndex. Each question gets its name and a 95-pixel score
	 * bar in the upper half, and the average with its grade goes below the divider.
	 */
	private static void drawHistoryDetail(Graphics graphics)
	{
		if (!sessionActive) {
			GameCanvas.softKeysVisible = true;
		} else {
			GameCanvas.softKeysVisible = false;
		}
		int panelHeight;
		if (GameCanvas.getAreaWidth() < GameCanvas.getAreaHeight()) {
			panelHeight = 269 - GameCanvas.softKeyBar.getBarHeight();
		} else {
			panelHeight = 238;
		}
		drawTitleBar(graphics);
		GameUtil.fillRectColor(graphics, 0, contentTop, GameCanvas.getAreaWidth(), panelHeight, GameCanvas.bgColor);
		float areaWidthF = GameCanvas.getAreaWidth();
		float panelHeightF = panelHeight;
		int centerX = (int) (areaWidthF / 2.0F);
		int middleY;
		int lineY;
		// The divider lies 5% of the panel height below the middle, and the rows share the space
		// above it. A 238-pixel panel from top 40 gives middle 159, divider 170 and list height
		// 130.
		int listHeight = (lineY = (middleY = panelHeight / 2 + contentTop) + (int) (0.05 * panelHeightF)) - contentTop;
		// The name column is at least 149 pixels, or the widest name plus a space.
		int nameWidth = 149;
		for (int k1 = 0; k1 < GameCanvas.roundItemCounts[GameCanvas.currentProfile][historyIndex]; k1++) {
			int measured;
			if ((measured = GameCanvas.fontAlt.stringWidth(GameCanvas.getString(Tables.tileIds[GameCanvas.roundItemKinds[GameCanvas.currentProfile][historyIndex][k1]]).toCharArray())
					+ GameCanvas.fontAlt.stringWidth(GameCanvas.fontAlt.toChars(" "))) > nameWidth) {
				nameWidth = measured;
			}
		}
		int rowHeight = GameCanvas.fontMain.lineHeight;
		// Three equal margins share the width left beside the names and the bar: width 320 with
		// 149 for names gives 25.
		int margin = ((int) areaWidthF - nameWidth - 95) / 3;
		// Rows are spread evenly: 5 rows of 16 pixels in 130 leave gaps of 8.
		int gap = (listHeight - GameCanvas.roundItemCounts[GameCanvas.currentProfile][historyIndex] * rowHeight) / (GameCanvas.roundItemCounts[GameCanvas.currentProfile][historyIndex] + 1);
		int gradeTextId;
		int gradeFrame;
		// Grade bands by average: under 30, 45, 60, 75 and 90, then 90 and over, from frame 5 down
		// to 0.
		if (GameCanvas.roundScores[GameCanvas.currentProfile][historyIndex] < 30) {
			gradeTextId = 131;
			gradeFrame = 5;
		} else if (GameCanvas.roundScores[GameCanvas.currentProfile][historyIndex] < 45) {
			gradeTextId = 132;
			gradeFrame = 4;
		} else if (GameCanvas.roundScores[GameCanvas.currentProfile][historyIndex] < 60) {
			gradeTextId = 133;
			gradeFrame = 3;
		} else if (GameCanvas.roundScores[GameCanvas.currentProfile][historyIndex] < 75) {
			gradeTextId = 134;
			gradeFrame = 2;
		} else if (GameCanvas.roundScores[GameCanvas.currentProfile][historyIndex] < 90) {
			gradeTextId = 135;
			gradeFrame = 1;
		} else {
			gradeTextId = 136;
			gradeFrame = 0;
		}
		graphics.setColor(16777215);
		int lineWidth = (int) (0.92 * areaWidthF);
		GameUtil.fillRect(graphics, centerX - lineWidth / 2, lineY, lineWidth, 3);
		int gradeHeight = gradeSheet.getFrameHeight();
		// The grade frame sits in the lower right corner, clear of the soft key bar's width.
		int gradeX = (int) areaWidthF - gradeSheet.getFrameWidth() - GameCanvas.softKeyBar.getBarWidth() - 4;
		int gradeY = (int) panelHeightF + contentTop - gradeHeight - 2;
		gradeSheet.drawFrame(graphics, gradeFrame, gradeX, gradeY);
		int gradeWidth = GameCanvas.fontAlt.stringWidth(GameCanvas.getString(gradeTextId).toCharArray());
		GameCanvas.fontAlt.drawText(graphics, gradeTextId, margin, lineY + 3 + gap + rowHeight, gradeWidth, 4, 0);
		int[] scoreGlyphs = GameCanvas.bigNumberFont.toGlyphs(new StringBuffer().append(GameCanvas.roundScores[GameCanvas.currentProfile][historyIndex]).append("%").toString());
		int scoreX = (margin << 1) + nameWidth + 47 - GameCanvas.bigNumberFont.glyphsWidth(scoreGlyphs) / 2;
		GameCanvas.bigNumberFont.drawGlyphs(graphics, scoreGlyphs, scoreX, lineY + 3 + gap);
		int labelWidth = GameCanvas.fontAlt.stringWidth(GameCanvas.getString(42).toCharArray());
		GameCanvas.fontMain.drawText(graphics, 42, margin, lineY + 3 + gap, labelWidth, 4, 0);
		for (int k1 = 0; k1 < GameCanvas.roundItemCounts[GameCanvas.currentProfile][historyIndex]; k1++) {
			int barHeight = rowHeight;
			int itemWidth = GameCanvas.fontAlt.stringWidth(GameCanvas.getString(Tables.tileIds[GameCanvas.roundItemKinds[GameCanvas.currentProfile][historyIndex][k1]]).toCharArray());
			int itemX = margin;
			int itemY = gap + (gap + barHeight) * k1 + contentTop;
			GameCanvas.fontMain.drawText(graphics, Tables.tileIds[GameCanvas.roundItemKinds[GameCanvas.currentProfile][historyIndex][k1]], itemX, itemY, itemWidth, 4, 0);
			int barX = (margin << 1) + nameWidth;
			int barY = gap + (gap + barHeight) * k1 + contentTop;
			graphics.setColor(16777215);
			GameUtil.drawRect(graphics, barX, barY, 95, barHeight);
			graphics.setColor(8553090);
			GameUtil.fillRect(graphics, barX + 1, barY + 1, 93, barHeight - 2);
			// The fill is the score's share of 93 inner pixels: 60 gives 55.
			int fillWidth = (int) (93.0F * GameCanvas.roundItemScores[GameCanvas.currentProfile][historyIndex][k1] / 100.0);
			// Three fill colours by score: under 45, under 75, and the rest.
			if (GameCanvas.roundItemScores[GameCanvas.currentProfile][historyIndex][k1] < 45) {
				graphics.setColor(16711680);
			} else if (GameCanvas.roundItemScores[GameCanvas.currentProfile][historyIndex][k1] < 75) {
				graphics.setColor(15400704);
			} else {
				graphics.setColor(65280);
			}
			GameUtil.fillRect(graphics, barX + 1, barY + 1, fillWidth, barHeight - 2);
			int[] itemGlyphs = GameCanvas.textPainter.toGlyphs(new StringBuffer().append(GameCanvas.roundItemScores[GameCanvas.currentProfile][historyIndex][k1]).append("%").toString());
			int glyphWidth = GameCanvas.textPainter.glyphsWidth(itemGlyphs);
			int glyphHeight = GameCanvas.textPainter.glyphHeight();
			GameCanvas.textPainter.drawGlyphs(graphics, itemGlyphs, barX + 48 - glyphWidth / 2, barY + rowHeight / 2 - glyphHeight / 2);
		}
	}

	/**
	 * Computes the four chart axes for the current and the previous answers from the four answer
	 * tables. It stores the axes scaled and the whole-point changes, then sets soft keys and the
	 * chart area.
	 */
	private static void computeAnalysis()
	{
		GameCanvas.bonusFlag = false;
		titleTextId = 50;
		titleIcon = null;
		axisA = 0.0F;
		axisB = 0.0F;
		axisC = 0.0F;
		axisD = 0.0F;
		previousAxisA = 0.0F;
		previousAxisB = 0.0F;
		previousAxisC = 0.0F;
		previousAxisD = 0.0F;
		// index 0 holds the current answers, index 1 the previous ones
		for (int k1 = 0; k1 < 5; k1++) {
			// Each axis is a weighted sum over five items of all four answer tables, with a weight
			// table per axis and source.
			axisA += GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][0] * Tables.weightA1[k1] + GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][0] * Tables.weightA2[k1]
					+ GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][0] * Tables.weightA3[k1] + GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][0] * Tables.weightA4[k1];
			axisB += GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][0] * Tables.weightB1[k1] + GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][0] * Tables.weightB2[k1]
					+ GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][0] * Tables.weightB3[k1] + GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][0] * Tables.weightB4[k1];
			axisC += GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][0] * Tables.weightC1[k1] + GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][0] * Tables.weightC2[k1]
					+ GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][0] * Tables.weightC3[k1] + GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][0] * Tables.weightC4[k1];
			axisD += GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][0] * Tables.weightD1[k1] + GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][0] * Tables.weightD2[k1]
					+ GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][0] * Tables.weightD3[k1] + GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][0] * Tables.weightD4[k1];
			previousAxisA += GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][1] * Tables.weightA1[k1] + GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][1] * Tables.weightA2[k1]
					+ GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][1] * Tables.weightA3[k1] + GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][1] * Tables.weightA4[k1];
			previousAxisB += GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][1] * Tables.weightB1[k1] + GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][1] * Tables.weightB2[k1]
					+ GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][1] * Tables.weightB3[k1] + GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][1] * Tables.weightB4[k1];
			previousAxisC += GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][1] * Tables.weightC1[k1] + GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][1] * Tables.weightC2[k1]
					+ GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][1] * Tables.weightC3[k1] + GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][1] * Tables.weightC4[k1];
			previousAxisD += GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][1] * Tables.weightD1[k1] + GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][1] * Tables.weightD2[k1]
					+ GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][1] * Tables.weightD3[k1] + GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][1] * Tables.weightD4[k1];
		}
		// Changes use the raw difference on the same scale, cut to whole points: a raw gain of
		// 127.4 on A gives 10.
		deltaA = (int) ((axisA - previousAxisA) * 100.0F / 1274.0F);
		deltaB = (int) ((axisB - previousAxisB) * 100.0F / 1797.0F);
		deltaC = (int) ((axisC - previousAxisC) * 100.0F / 1585.0F);
		deltaD = (int) ((axisD - previousAxisD) * 100.0F / 675.0F);
		// Each axis is scaled by 100 over its own fixed divisor: a raw A of 637 gives 50.
		axisA = axisA * 100.0F / 1274.0F;
		axisB = axisB * 100.0F / 1797.0F;
		axisC = axisC * 100.0F / 1585.0F;
		axisD = axisD * 100.0F / 675.0F;
		previousAxisA = previousAxisA * 100.0F / 1274.0F;
		previousAxisB = previousAxisB * 100.0F / 1797.0F;
		previousAxisC = previousAxisC * 100.0F / 1585.0F;
		previousAxisD = previousAxisD * 100.0F / 675.0F;

		// All four axes equal, as when every answer table holds zeros, mark the profile as flat.
		if (axisA == axisB && axisA == axisC && axisA == axisD && axisB == axisC && axisB == axisD && axisC == axisD) {
			flatProfile = true;
		} else {
			flatProfile = false;
		}
		if (!flatProfile) {
			GameCanvas.setSoftKeys(0, 2);
		} else {
			GameCanvas.setSoftKeys(-1, 2);
		}
		// Only the text box fields are set here; paint on 208 uses textBoxHeight for the chart
		// area.
		setupTextBox(GameCanvas.getAreaWidth(), GameCanvas.getAreaHeight(), null, false, false);

		blinkCounter = 0;
		blinkOn = false;
		labelOffset = GameCanvas.fontLarge.stringWidth(GameCanvas.getString(titleTextId).toCharArray()) - GameCanvas.fontMain.stringWidth(GameCanvas.getString(titleTextId).toCharArray()) >> 1;
		valueText = GameCanvas.fontLarge.toChars(GameCanvas.profileNames[GameCanvas.currentProfile]);
		valueOffset = GameCanvas.fontLarge.stringWidth(valueText) - GameCanvas.fontMain.stringWidth(valueText) >> 1;
	}

	/**
	 * Chart keys. Confirm opens the result text unless the profile is flat. Left soft first copies
	 * the current answers over the previous ones, so the next chart compares against today, and
	 * then goes back.
	 */
	private static int updateAnalysis()
	{
		switch (GameCanvas.lastKey) {
		case -8:
		case 6020:
			if (!flatProfile) {
				reloadHeader = true;
				leaveScreen(screen);
				screen = 205;
				enterScreen(205);
			}
			break;
		case 6010:
			// the current answers become the previous ones
			for (int k1 = 0; k1 < 5; k1++) {
				GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][1] = GameCanvas.answerStatsA[GameCanvas.currentProfile][k1][0];
				GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][1] = GameCanvas.answerStatsC[GameCanvas.currentProfile][k1][0];
				GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][1] = GameCanvas.answerStatsB[GameCanvas.currentProfile][k1][0];
				GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][1] = GameCanvas.answerStatsD[GameCanvas.currentProfile][k1][0];
			}
			handleBack();
			break;
		default:
			break;
		}
		return -1;
	}

	/**
	 * Drops the logo and corner images; reloadHeaderImages loads them again.
	 */
	public static void releaseHeaderImages()
	{
		logoImage = null;
		cornerLeft = null;
		cornerRight = null;
	}

	/**
	 * Loads the logo and corners again when reloadHeader is set, skipping any still loaded.
	 */
	public static void reloadHeaderImages()
	{
		if (reloadHeader) {
			System.out.println("reload");
			if (logoImage == null)
				logoImage = ImageStore.load(7, 10);
			if (cornerLeft == null)
				cornerLeft = ImageStore.load(9, 10);
			if (cornerRight == null)
				cornerRight = ImageStore.load(10, 10);
		}
	}

	/**
	 * Acts only while the left soft key is touched: it leaves the screen, pops the stack and opens
	 * the popped menu with its stored cursor.
	 */
	private static void handleBack()
	{
		if (GameCanvas.isLeftSoftTouched()) {
			leaveScreen(screen);
			openMenu(screen = popMenu());
		}
	}

	public static void clearStack()
	{
		stackDepth = 0;
	}

	/**
	 * Records a menu and the current cursor. Only 15 entries are kept, and further pushes are
	 * ignored.
	 */
	private static void pushMenu(int menuId)
	{
		if (stackDepth < 15) {
			stackMenus[stackDepth] = menuId;
			stackCursors[stackDepth] = cursor;
			stackDepth++;
		}
	}

	/**
	 * Returns the top menu and makes the next openMenu restore its cursor. It zeroes the slot just
	 * above the top. An empty stack returns 0, the main menu.
	 */
	public static int popMenu()
	{
		if (stackDepth > 0) {
			int menuId = stackMenus[stackDepth - 1];
			stackCursors[stackDepth] = 0;
			stackDepth--;
			restoreCursor = true;
			return menuId;
		}
		return 0;
	}
}
