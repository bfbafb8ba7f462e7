/*
 * Runs the game's frame loop on the device canvas: render lays out the screen, draws the frame
 * into an off-screen buffer, copies it to the screen, and drives a top-level state machine held in
 * the static gameState. Each frame decides the next state and stores it in pendingState. At the
 * start of the following frame, applyPendingState loads that state's resources and commits it,
 * unless stateLocked holds the current state. States 3, 5 and 6 hand updating and painting to
 * ScreenManager, and state 2 runs one of five games chosen by currentSubScreen, with the bonus
 * round driven inline. States 0, 1 and 4 draw their own splash and title pictures. Key and
 * visibility events from the platform arrive through the listener methods, are mapped to game
 * codes in the static key, and are consumed by the next render; profile progress, language strings
 * and soft-key labels are static and shared with the rest of the program.
 */
package com.PELLATRA;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;
import net.rim.device.api.ui.UiApplication;

/**
 * Registers itself as a global-event listener and a key listener with the UiApplication in its
 * constructor, so key presses and the visibility events handled in eventOccurred come straight
 * from the platform rather than through the canvas.
 */
public final class GameView extends GameBase implements GlobalEventListener, KeyListener {

	private UiApplication uiApplication;
	/**
	 * When true, a running game opens the pause menu if the soft key with code 6010 is pressed
	 * while its label (column from bgY, drawn bottom-left) is shown; render checks this every
	 * frame.
	 */
	public static boolean autoResumeEnabled = true;
	/**
	 * Top-level state, 0 to 6. applyPendingState changes it, and so do the pause-menu paths inside
	 * render, which set it directly so that no resources are reloaded.
	 */
	public static int gameState;
	/**
	 * State requested for the coming frame, or -1 to stay. render replaces it every frame with the
	 * state it decided on, and applyPendingState consumes it unless stateLocked is set.
	 */
	public static int pendingState;
	/**
	 * State that was active when the pause menu opened; the resume result 127 returns to the game
	 * only when this is 2.
	 */
	private int previousState;
	/**
	 * Set once the splash has been drawn, so state 0 asks for state 1 on the following frame and
	 * initGame runs only after the splash has been on screen.
	 */
	private boolean logoShown;
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Canvas size from the last layout; a width change between frames turns on needsRedraw.
	 */
	private static int lastScreenWidth;
	private static int lastScreenHeight;
	private static int initCounter;
	/**
	 * Game key code for the current frame, 0 when none. keyDown maps device keys into it and
	 * render clears it at the end of the frame, so a press is seen by one frame; a later press
	 * before that frame replaces an earlier one.
	 */
	public static int key;
	/**
	 * onKeyDown stores a key only while this is true and then clears it; keyDown, keyUp, onKeyUp
	 * and applyPendingState set it again.
	 */
	private static boolean keyReady;
	/**
	 * Frames since the current state was entered. applyPendingState resets it for states 0 and 1,
	 * and render counts it up at the end of each frame; state 1 moves on once it reaches 56.
	 */
	private static int stateFrames = 0;
	public static int globalFrame;
	/**
	 * Frames left until render next checks the heap.
	 */
	private int memoryCheckTimer;
	private static Image titleArt = null;
	private static Image leftEdgeImage = null;
	private static Image rightEdgeImage = null;
	private static Image centerLogoImage = null;
	private static Image bottomLogoImage = null;
	static Image gaugeImageA = null;
	static Image gaugeImageB = null;
	static Image iconA = null;
	static Image iconB = null;
	static Image iconC = null;
	static Image iconD = null;
	static Image iconE = null;
	static Image iconF = null;
	static Image iconG = null;
	static Image iconH = null;
	private static Image splashImage = null;
	static Image effectImage = null;
	static TileSheet sheetA = null;
	static TileSheet sheetB = null;
	static Image iconI = null;
	static TileSheet effectSheet = null;
	/**
	 * Off-screen image the whole frame is drawn into before being copied to the canvas; it is
	 * dropped and recreated at the current canvas size whenever needsRedraw is set.
	 */
	private static Image backBuffer = null;
	private Image spareImage = null;
	/**
	 * With orientationType 1, true while the canvas is wider than tall; render then only clears
	 * the screen and the game does not advance.
	 */
	private static boolean landscape = false;
	public static TextPainter textPainterA;
	public static TextPainter textPainterB;
	public static TextPainter textPainterC;
	public static TextPainter textPainterD;
	public static GlyphFont fontA;
	public static GlyphFont fontB;
	public static GlyphFont fontC;
	public static GlyphFont fontD;
	/**
	 * Index 0 covers the whole canvas and index 1 a 352 by 416 area centred on it; the getAreaX,
	 * getAreaY, getAreaWidth and getAreaHeight accessors read the entry chosen by areaIndex.
	 */
	private static ScreenArea[] screenAreas = new ScreenArea[2];
	/**
	 * Selects the screen area the accessors read; this class only ever sets it to 0.
	 */
	private static int areaIndex;
	/**
	 * Set by onResize or by a width change. It makes render rebuild the back buffer and relayout
	 * the running game, and it is cleared at the end of each completed frame.
	 */
	public static boolean needsRedraw;
	public static Image softkeyImage;
	public static TileSheet softkeyIcons;
	/**
	 * Width of one label in the soft-key strip image, which initGame splits into five equal
	 * columns; softkeyHeight is the strip's full height.
	 */
	private static int softkeyWidth;
	private static int softkeyHeight;
	/**
	 * Column indexes into the soft-key strip for the two labels, with -1 hiding a label; they are
	 * set through setSoftKeyOffsets and turned into pixel offsets every frame.
	 */
	private static int bgX;
	private static int bgY;
	/**
	 * Label columns saved when the pause menu opens and restored when play resumes from it.
	 */
	private static int savedBgX;
	private static int savedBgY;
	/**
	 * 0 when the waplink activation property is missing, 1 when it is "no", and 2 for any other
	 * value, in which case waplinkUrl is read; initGame passes waplinkMode > 0 to
	 * ScreenManager.initTables.
	 */
	public static int waplinkMode;
	public static String waplinkUrl;
	public static int waplinkColor;
	public static boolean waplinkPrevScreen;
	/**
	 * 1 by default and 2 when the orientation-type application property is "port-land"; only type
	 * 1 switches to the blank landscape screen.
	 */
	private static int orientationType;
	/**
	 * Result of SaveData.load in initGame; state 1 goes on to state 6 when true and to state 5
	 * otherwise.
	 */
	private static boolean saveFound;
	/**
	 * True from markStartTime until the next pause-menu result is handled. While it is set in
	 * state 2, render opens the pause menu, which is how hiding or pausing the app during play
	 * leads to that menu.
	 */
	private static boolean timerStarted;
	/**
	 * While true, applyPendingState does nothing and the leave-state cleanup in render is skipped,
	 * so a game handler survives the pause menu drawn over it.
	 */
	public static boolean stateLocked;
	static ABT2 midlet;
	/**
	 * Set when state 3 is entered and cleared by the state 2 setup; onShow and onHide schedule a
	 * sound restart only while it is true in state 3.
	 */
	static boolean inGameScreen;
	/**
	 * Pixel x offsets into the soft-key strip for this frame, -1 when the label is hidden;
	 * isLeftSoftKeyHeld and isRightSoftKeyHeld report a press only while their offset is not -1.
	 */
	private static int leftSoftKeyOffset = -1;
	private static int rightSoftKeyOffset = -1;
	public static ScrollPanel fontHolder;
	private WheelScreen handlerA;
	private BonusRound handlerB;
	private SpinScreen handlerC;
	private MatchScreen handlerD;
	private PuzzleScreen handlerE;
	/**
	 * Code of the running game, 100 to 104, matching currentTab 0 to 4; it picks the handler that
	 * update, paint, setup and cleanup use.
	 */
	private static int currentSubScreen;
	/**
	 * Offsets that centre the 352 by 416 area; they are negative when the canvas is smaller, for
	 * example (320 - 352) / 2 = -16.
	 */
	private static int gameOffsetX;
	private static int gameOffsetY;
	/**
	 * Set by onShow or onHide in state 3; at the end of the next frame, render restarts sound with
	 * resumeBackground as its id if nothing is playing.
	 */
	private static boolean resumePending;
	private static int resumeTimer;
	private static int resumeBackground;
	public static String languageCode;
	/**
	 * Index of the running game: 0 SpinScreen, 1 PuzzleScreen, 2 BonusRound, 3 WheelScreen, 4
	 * MatchScreen. The relayout and resume calls dispatch on it.
	 */
	public static int currentTab;
	public static boolean optionFlagA;
	public static boolean optionFlagB;
	/**
	 * Selected profile, 0 to 2, used as the first index of every progress table; initGame sets it
	 * to -1 when no save exists, and resetProgress needs a valid index.
	 */
	public static int profileIndex;
	public static String[] profileNames;
	/**
	 * Progress tables whose first index is the profile (three slots); the second index runs to 5
	 * for the A to D tables and to 3 for the E and F tables.
	 */
	public static boolean[][] clearedA;
	public static boolean[][] clearedB;
	public static boolean[][] clearedC;
	public static boolean[][] clearedD;
	public static boolean[][] clearedE;
	public static boolean[][] clearedF;
	public static boolean[][] unlockedA;
	public static boolean[][] unlockedB;
	public static boolean[][] unlockedC;
	public static boolean[][] unlockedD;
	public static boolean[][] unlockedE;
	public static boolean[][] unlockedF;
	public static boolean[] doneFlagA;
	public static boolean[] doneFlagB;
	public static int[][] scoreTable;
	public static int[][] timeTable;
	public static int[][][] hitTable;
	public static boolean[][][] hitFlags;
	public static int[][][] missTable;
	public static boolean[][][] missFlags;
	public static int[][] roundScores;
	public static int[][][] roundTimes;
	public static boolean[][][] roundFlags;
	public static int[] totalScores;
	public static int[][] streakTable;
	public static int[][] bestTable;
	public static int[][][] rankTable;
	public static int[][][] rankTableB;
	public static int[][][] comboA;
	public static int[][][] comboB;
	public static int[][][] comboC;
	public static int[][][] comboD;
	public static boolean challengeMode;
	public static int waplinkLayoutFlag;
	/**
	 * Milliseconds between markStartTime and the next pause-menu result; on resume, BonusRound
	 * adds it to its pausedTime.
	 */
	public static long elapsedTime;
	private static long pauseStartTime;
	/**
	 * 0 when idle; 1 and 2 count the frames between a resize and the game relayout during state 2.
	 */
	private static int relayoutStep;
	public static int statusValue;
	public static boolean statusFlag;
	private long totalMemory = 0L;
	private long freeMemory = 0L;
	/**
	 * Strings of the current language, indexed by getString; null until loadLanguage succeeds.
	 */
	public static String[] languageStrings;
	private static Vector languageLines;
	private static int languageCount;
	/**
	 * Lines of lang.ini, one entry per non-empty line.
	 */
	public static String[] languageLinesArray;
	/**
	 * Bottom message set up on entering state 1 and drawn in states 2 and 4 while bonusActive is
	 * set; pressing bonusTargetKey sets bonusState to 2, which lets state 4 continue to state 3.
	 */
	private static boolean bonusActive;
	private static boolean bonusDirection;
	private static boolean bonusFirstTick;
	private static boolean bonusHasBar;
	private static int bonusBarValue;
	/**
	 * String index the message last showed, so bonusScroll restarts only when a different index is
	 * chosen; bonusScrollMax is that string's pixel width.
	 */
	private static int bonusBarLast;
	private static int bonusTargetKey;
	private static int bonusState;
	private static int bonusScroll;
	private static int bonusScrollMax;

	static {
		int[][][] unusedKeyTable = {{{15, 11, 0, 24, 4, 17, 27, 32}, {15, 11, 0, 24, 4, 17, 27, 33}, {15, 11, 0, 24, 4, 17, 27, 34},
				{15, 11, 0, 24, 4, 17, 27, 35}},
				{{15, 11, 0, 24, 4, 17, 27, 32}, {15, 11, 0, 24, 4, 17, 27, 33}, {15, 11, 0, 24, 4, 17, 27, 34},
				{15, 11, 0, 24, 4, 17, 27, 35}},
				{{15, 11, 0, 24, 4, 17, 27, 32}, {15, 11, 0, 24, 4, 17, 27, 33}, {15, 11, 0, 24, 4, 17, 27, 34},
				{15, 11, 0, 24, 4, 17, 27, 35}}};
		// Allocates the progress tables for three profiles at class load so they exist before
		// initGame runs; when no save is found, initGame allocates fresh ones and marks the first
		// two entries of clearedA and unlockedA.
		profileNames = new String[3];
		clearedA = new boolean[3][5];
		clearedB = new boolean[3][5];
		clearedC = new boolean[3][5];
		clearedD = new boolean[3][5];
		clearedE = new boolean[3][3];
		clearedF = new boolean[3][3];
		unlockedA = new boolean[3][5];
		unlockedB = new boolean[3][5];
		unlockedC = new boolean[3][5];
		unlockedD = new boolean[3][5];
		unlockedE = new boolean[3][3];
		unlockedF = new boolean[3][3];
		doneFlagA = new boolean[3];
		doneFlagB = new boolean[3];
		scoreTable = new int[3][5];
		timeTable = new int[3][5];
		hitTable = new int[3][5][10];
		hitFlags = new boolean[3][5][10];
		missTable = new int[3][5][10];
		missFlags = new boolean[3][5][10];
		roundScores = new int[3][3];
		roundTimes = new int[3][3][10];
		roundFlags = new boolean[3][3][10];
		totalScores = new int[3];
		streakTable = new int[3][10];
		bestTable = new int[3][10];
		rankTable = new int[3][10][5];
		rankTableB = new int[3][10][5];
		comboA = new int[3][5][2];
		comboB = new int[3][5][2];
		comboC = new int[3][5][2];
		comboD = new int[3][5][2];
		challengeMode = false;
		waplinkLayoutFlag = 0;
		relayoutStep = 0;
		statusValue = 0;
		statusFlag = false;
		String[] unusedLabels = {"", "", "", "", "", ""};
		languageStrings = null;
	}

	/**
	 * Listeners are registered first, and ResourceLoader.init(0) runs before the spinner image and
	 * sheet are loaded; the bonus round draws these while loading its own assets. ScreenManager is
	 * initialised before the first state is committed.
	 */
	public GameView(ABT2 abt) {
		super(abt);
		midlet = abt;
		logoShown = false;
		needsRedraw = false;
		areaIndex = 0;
		screenAreas[0] = new ScreenArea(this);
		screenAreas[1] = new ScreenArea(this);
		uiApplication = UiApplication.getUiApplication();
		uiApplication.addGlobalEventListener(this);
		UiApplication.getApplication().addKeyListener(this);
		uiApplication.addKeyListener(this);
		ResourceLoader.init(0);
		canvas.setFullScreenMode(true);
		initCounter = 0;
		effectImage = ResourceLoader.loadImage(55, 16);
		effectSheet = new TileSheet(67, 16, 4, 1);
		ScreenManager.loaded = false;
		ScreenManager.init();
		stateLocked = false;
		// Committing state 0 here loads /logo.png and sets gameState to 0, so the first render
		// draws the splash without waiting a frame.
		pendingState = 0;
		applyPendingState();
	}

	/**
	 * Recomputes the layout and releases stateLocked, so a held transition can be committed on the
	 * next frame; stateFrames restarts from 0.
	 */
	public final void restart() {
		updateLayout();
		stateLocked = false;
		stateFrames = 0;
		canvas.setFlashPower(70, 1);
	}

	/**
	 * Pauses the canvas and, if a game is running in state 2, starts the pause timer so the next
	 * frame opens the pause menu.
	 */
	public final void onPause() {
		System.out.println("GameCanvas.pause()");
		canvas.pause();
		markStartTime();
	}

	/**
	 * Pauses the canvas without starting the pause timer.
	 */
	public static void stopCanvas() {
		canvas.pause();
	}

	/**
	 * Only flags the change; the buffer rebuild and relayout happen in the next render.
	 */
	public final void onResize() {
		needsRedraw = true;
	}

	/**
	 * Reads the canvas size and sets both screen areas; it runs at the start of every render and
	 * from restart. The game area is centred, so a 480 by 360 canvas gives offsets (480 - 352) / 2
	 * = 64 and (360 - 416) / 2 = -28. Exceptions are printed and otherwise ignored.
	 */
	private synchronized void updateLayout() {
		try {
			if (lastScreenWidth != canvas.getWidth() && !needsRedraw) {
				needsRedraw = true;
			}
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			lastScreenWidth = screenWidth;
			lastScreenHeight = screenHeight;
			lastScreenHeight = screenHeight;
			// In orientation type 1, a wider-than-tall canvas also stops sound; render shows only
			// a blank screen until the canvas is taller than wide again.
			if (orientationType == 1) {
				if (screenWidth > screenHeight) {
					landscape = true;
					SoundPlayer.stop();
				} else {
					landscape = false;
				}
			}

			// The split layout applies when screen area 0 is wider than tall; the content width
			// then excludes two soft-key tile widths, for example 480 - 2 × 40 = 400.
			if (getSplitLandscapeFlag() == 1) {
				screenWidth = screenWidth;
				gameOffsetX = (screenWidth - 352) / 2;
				gameOffsetY = (screenHeight - 416) / 2;
				// leave room for the soft key icons on both sides
				ImageHelper.contentWidth = screenWidth - (softkeyIcons.getTileWidth() << 1);
				ImageHelper.width = screenWidth - (softkeyIcons.getTileWidth() << 1);
			} else {
				gameOffsetX = (screenWidth - 352) / 2;
				gameOffsetY = (screenHeight - 416) / 2;
				ImageHelper.contentWidth = screenWidth;
				ImageHelper.width = screenWidth;
			}

			screenAreas[0].setBounds(0, 0, screenWidth, screenHeight, lastScreenWidth, lastScreenHeight);
			screenAreas[1].setBounds(gameOffsetX, gameOffsetY, 352, 416, lastScreenWidth, lastScreenHeight);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the app name, a newline, and "V" followed by the version, all from the application
	 * properties; a thrown exception yields "00.00.00" instead.
	 */
	public static String getVersionString() {
		try {
			String name = midlet.getAppProperty("MIDlet-Name");
			String version = midlet.getAppProperty("MIDlet-Version");
			return name + "\n" + "V" + version;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "00.00.00";
		}
	}

	/**
	 * Queues a UrlLauncher built from the message on the UI event thread and returns true at once,
	 * without waiting for it to run.
	 */
	public static boolean postMessage(String message) {
		UiApplication.getUiApplication().invokeLater(new UrlLauncher(message));
		return true;
	}

	/**
	 * Handles a single event GUID: a data0 of 1 is treated as the app going to the background and
	 * 2 as it coming back. All other events are ignored.
	 */
	public final void eventOccurred(long guid, int data0, int data1, Object object0, Object object1) {
		if (guid == 5961289116197897667L) {
			if (data0 == 1) {
				onHide();
			} else if (data0 == 2) {
				onShow();
			}
		}
	}

	/**
	 * Returning false leaves character events to other listeners; keys are handled in keyDown
	 * instead.
	 */
	public final boolean keyChar(char c, int status, int time) {
		return false;
	}

	/**
	 * Keypad.key extracts the key code, and codes 17 to 21 are returned unconsumed. Several device
	 * codes collapse onto one game code: for example, 87 and 119 are both handed on as 49, the
	 * code the digit key itself reports, while unlisted codes pass through unchanged. keyReady is
	 * re-armed first so onKeyDown accepts the new key.
	 */
	public final boolean keyDown(int keycode, int time) {
		int type = Keypad.key(keycode);
		if (type >= 17 && type <= 21) {
			return false;
		}
		keyReady = true;
		// map the device keys onto the game's key codes
		int mapped = type;
		switch (type) {
			case -8:
			case -5:
			case 74:
			case 106:
				mapped = -8;
				break;
			case -7:
			case 64:
			case 80:
			case 112:
				mapped = 6020;
				break;
			case -6:
			case 35:
			case 42:
			case 65:
			case 81:
			case 97:
			case 113:
				mapped = 6010;
				break;
			case 1:
			case 85:
			case 117:
				mapped = 1;
				break;
			case 2:
			case 72:
			case 104:
				mapped = 2;
				break;
			case 5:
			case 75:
			case 107:
				mapped = 5;
				break;
			case 6:
			case 78:
			case 110:
				mapped = 6;
				break;
			case 48:
				mapped = 48;
				break;
			case 49:
			case 87:
			case 119:
				mapped = 49;
				break;
			case 50:
			case 69:
			case 101:
				mapped = 50;
				break;
			case 51:
			case 82:
			case 114:
				mapped = 51;
				break;
			case 52:
			case 83:
			case 115:
				mapped = 52;
				break;
			case 53:
			case 68:
			case 100:
				mapped = 53;
				break;
			case 54:
			case 70:
			case 102:
				mapped = 54;
				break;
			case 55:
			case 90:
			case 122:
				mapped = 55;
				break;
			case 56:
			case 88:
			case 120:
				mapped = 56;
				break;
			case 57:
			case 67:
			case 99:
				mapped = 57;
				break;
			default:
				break;
		}
		onKeyDown(mapped);
		return true;
	}

	/**
	 * Consumes releases except codes 17 to 21 and only re-arms keyReady; a release does not clear
	 * key.
	 */
	public final boolean keyUp(int keycode, int time) {
		int type = Keypad.key(keycode);
		if (type >= 17 && type <= 21) {
			return false;
		}
		keyReady = true;
		return true;
	}

	/**
	 * Repeats are consumed and ignored, so holding a key gives one press.
	 */
	public final boolean keyRepeat(int keycode, int time) {
		Keypad.key(keycode);
		return true;
	}

	public final boolean keyStatus(int keycode, int time) {
		return false;
	}

	/**
	 * Stores the code in key for the next frame while keyReady is set, then closes the gate until
	 * the next re-arm.
	 */
	public final void onKeyDown(int keycode) {
		if (keyReady) {
			key = keycode;
			keyReady = false;
			switch (keycode) {
				case -8:
					key = -8;
					return;
				case 1:
					key = 1;
					return;
				case 2:
					key = 2;
					return;
				case 5:
					key = 5;
					break;
				case 6:
					key = 6;
					return;
				default:
					break;
			}
		}
	}

	public final void onKeyUp() {
		keyReady = true;
	}

	/**
	 * Acts only in state 3 with inGameScreen set. It schedules a sound restart for the end of the
	 * next frame, using ScreenManager.soundId on screen 205 and 0 on any other screen.
	 */
	public final void onShow() {
		System.out.println("GameCanvas.showNotify");
		if (gameState == 3 && inGameScreen) {
			resumePending = true;
			resumeTimer = 0;
			if (ScreenManager.currentScreen != 205) {
				resumeBackground = 0;
				return;
			}
			resumeBackground = ScreenManager.soundId;
		}
	}

	/**
	 * Stops sound first, records the same restart as onShow when in state 3, then starts the pause
	 * timer, which only takes effect in state 2.
	 */
	public final void onHide() {
		System.out.println("GameCanvas.hideNotify");
		SoundPlayer.stop();
		if (gameState == 3 && inGameScreen) {
			resumePending = true;
			resumeTimer = 0;
			if (ScreenManager.currentScreen != 205) {
				resumeBackground = 0;
			} else {
				resumeBackground = ScreenManager.soundId;
			}
		}
		markStartTime();
	}

	/**
	 * Lays ScreenManager out again and passes the new area size and landscape flag to the handler
	 * chosen by currentTab, skipping a null handler. BonusRound is updated in place, with a board
	 * height of 76 in portrait and 45 in landscape.
	 */
	private void dispatchPointer(int width, int height, int orientation) {
		ScreenManager.computeLayout(false);
		switch (currentTab) {
			case 0:
				if (handlerC != null) {
					handlerC.setArea(width, height, orientation);
				}
				break;
			case 1:
				if (handlerE != null) {
					handlerE.setArea(width, height, orientation);
				}
				break;
			case 2:
				if (handlerB != null) {
					BonusRound round = handlerB;
					round.areaWidth = width;
					round.areaHeight = height;
					round.orientation = orientation;
					round.boardHeight = round.orientation == 0 ? 76 : 45;
				}
				break;
			case 3:
				if (handlerA != null) {
					handlerA.setArea(width, height, orientation);
				}
				break;
			case 4:
				if (handlerD != null) {
					handlerD.setArea(width, height, orientation);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * One frame runs in this order: layout, back buffer, commit the pending state, and decide the
	 * next state. It then draws the current state when no change is due, or frees the old state's
	 * resources when one is. Overlays, the pause check, counters, the heap check, the key reset,
	 * the sound resume and the copy to the screen follow; an exception is printed and ends the
	 * frame early.
	 */
	public final void render(Graphics graphics) {
		try {
			updateLayout();
			GraphicsUtil.setClip(graphics, 0, 0, screenWidth, screenHeight);

			// A landscape canvas in orientation type 1 gets a cleared screen and nothing else: the
			// state machine, the key reset and the buffer copy are all skipped for that frame.
			if (orientationType == 1) {
				if (lastScreenWidth > lastScreenHeight) {
					landscape = true;
				} else {
					landscape = false;
				}
				if (landscape) {
					drawBackground(graphics, 0);
					GraphicsUtil.clearArea(graphics, null);
					needsRedraw = false;
					return;
				}
			}

			Graphics screenGraphics = graphics;
			// Dropping the buffer makes the next check recreate it at the current canvas size.
			if (needsRedraw) {
				backBuffer = null;
			}
			if (backBuffer == null) {
				backBuffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
			}
			// From here on, drawing goes to the buffer; screenGraphics keeps the canvas graphics
			// for the final copy.
			if (backBuffer != null) {
				graphics = backBuffer.getGraphics();
			}
			// Commits last frame's decision before this frame's logic, so a newly entered state
			// has its resources loaded before it is updated or drawn.
			applyPendingState();

			// decide the next state; -1 keeps the current one
			int next = -1;
			switch (gameState) {
				// Leaving state 0 also runs initGame in the cleanup below, once the splash has
				// been shown for a frame.
				case 0:
					if (logoShown) {
						next = 1;
					}
					break;
				case 1:
					// Holds the splash for 56 frames, then goes to state 6 when a save was found
					// and to state 5 otherwise; state 5 leads to 6, 6 to 4, and 4 to 3.
					if (stateFrames >= 56) {
						next = saveFound ? 6 : 5;
					}
					break;
				case 2:
					// Each handler's update returns the next state, or -1 to keep playing.
					switch (currentSubScreen) {
						case 100:
							next = handlerC.update();
							break;
						case 101:
							next = handlerE.update();
							break;
						case 102: {
							BonusRound round = handlerB;
							// BonusRound state 11 ends the round. gameState stays 2, so the
							// cleanup below releases the round and starts its result screen.
							// ScreenManager.ready tells the state 3 setup not to enter screen 0
							// over that result.
							if (round.state == 11) {
								stateLocked = false;
								pendingState = 3;
								gameState = 2;
								ScreenManager.ready = true;
								round.finished = true;
								next = 3;
							}
							break;
						}
						case 103:
							next = handlerA.update();
							break;
						case 104:
							next = handlerD.update();
							break;
						default:
							break;
					}
					break;
				case 3: {
					// In state 3, ScreenManager.updateScreen returns -1 while its screens stay, or
					// a code for the action to take. The first code after a pause stops the pause
					// timer and records how long it ran in elapsedTime.
					int state = ScreenManager.updateScreen();
					if (state != -1) {
						if (timerStarted) {
							elapsedTime = System.currentTimeMillis() - pauseStartTime;
							timerStarted = false;
						}
						switch (state) {
							// Codes 100 to 104 start a game; the next frame's state 2 setup builds
							// the handler named by currentSubScreen.
							case 100:
								currentSubScreen = 100;
								currentTab = 0;
								next = 2;
								break;
							case 101:
								currentSubScreen = 101;
								currentTab = 1;
								next = 2;
								break;
							case 102:
								currentSubScreen = 102;
								currentTab = 2;
								next = 2;
								break;
							case 103:
								currentSubScreen = 103;
								currentTab = 3;
								next = 2;
								break;
							case 104:
								currentSubScreen = 104;
								currentTab = 4;
								next = 2;
								break;
							// Code 125 stops and releases sound and exits the application; no
							// state change is requested.
							case 125:
								SoundPlayer.stop();
								SoundPlayer.release();
								midlet.exitApp();
								break;
							// Code 127 resumes from the pause menu. When the menu was opened from
							// a game, gameState is set straight to 2 while stateLocked stays true.
							// Neither the state 2 setup nor the state 3 cleanup runs, so the
							// paused handler continues where it stopped.
							case 127:
								ScreenManager.computeLayout(false);
								if (ScreenManager.redrawPending) {
									ScreenManager.redrawPending = false;
									dispatchPointer(getAreaWidth(), getAreaHeight(), getSplitLandscapeFlag());
								}
								stateLocked = true;
								if (previousState == 2) {
									pendingState = 2;
									gameState = 2;
									// Restores the soft-key label columns saved when the menu
									// opened.
									bgX = savedBgX;
									bgY = savedBgY;
									ScreenManager.screenId = 13;
									// let the running game skip the time spent paused
									switch (currentTab) {
										case 0:
											if (handlerC != null) {
												handlerC.resume(1);
											}
											break;
										case 1:
											if (handlerE != null) {
												handlerE.resume(1);
											}
											break;
										case 2:
											if (handlerB != null) {
												// BonusRound keeps its own pause total; adding
												// elapsedTime keeps the paused span out of its
												// countdown and answer times.
												handlerB.pausedTime += elapsedTime;
											}
											break;
										case 3:
											if (handlerA != null) {
												handlerA.resume(1);
											}
											break;
										case 4:
											if (handlerD != null) {
												handlerD.resume(1);
											}
											break;
										default:
											break;
									}
									next = 2;
								}
								break;
							// Code 128 abandons the game: an active battle is ended, two
							// ScreenManager states are popped, and screen 1 is entered here.
							// Setting gameState to 2 with the lock released makes the cleanup
							// below release the game's handler and images. Setting ready stops the
							// state 3 setup from entering screen 0.
							case 128:
								stateLocked = false;
								pendingState = 3;
								gameState = 2;
								ScreenManager.started = false;
								if (ScreenManager.battleStarted) {
									ScreenManager.battleFinished = false;
									ScreenManager.battleOver = true;
									ScreenManager.endBattle();
								}
								challengeMode = false;
								ScreenManager.running = true;
								ScreenManager.ready = true;
								ScreenManager.popState();
								ScreenManager.popState();
								ScreenManager.loadImages(1);
								ScreenManager.enterScreen(1);
								next = 3;
								break;
							// Code 130 releases the game the same way without entering a screen,
							// so the state 3 setup enters screen 0 unless ScreenManager.ready is
							// already set.
							case 130:
								if (ScreenManager.battleStarted) {
									ScreenManager.battleFinished = false;
									ScreenManager.battleOver = true;
									ScreenManager.endBattle();
								}
								challengeMode = false;
								ScreenManager.started = false;
								ScreenManager.running = true;
								stateLocked = false;
								pendingState = 3;
								gameState = 2;
								next = 3;
								break;
							default:
								break;
						}
					}
					break;
				}
				case 4:
					// bonusState becomes 2 when the message's target key is pressed, and key -8
					// also leaves directly; both lead to the menus of state 3.
					if (bonusState == 2) {
						next = 3;
					} else if (key == -8) {
						next = 3;
					}
					break;
				// Any result from the screen moves on: state 5 goes to 6 and state 6 goes to 4.
				case 5: {
					int state = ScreenManager.updateScreen();
					if (state != -1) {
						next = 6;
					}
					break;
				}
				case 6: {
					int state = ScreenManager.updateScreen();
					if (state != -1) {
						next = 4;
					}
					break;
				}
				default:
					break;
			}
			// Overwrites any pendingState set in the branches above, so next is what the cleanup
			// below and applyPendingState see.
			pendingState = next;

			// Drawing happens only on frames with no transition; a transition frame leaves the
			// previous picture in the buffer.
			if (pendingState == -1) {
				resetAreaIndex(0);
				switch (gameState) {
					case 0: {
						drawBackground(graphics, 0);
						// Centres the splash: with a 360-wide canvas and a 200-wide image, (360 -
						// 200) >> 1 = 80, since the subtraction binds before the shift.
						int imageX = canvas.getWidth() - GraphicsUtil.imageWidth(splashImage) >> 1;
						int imageY = canvas.getHeight() - GraphicsUtil.imageHeight(splashImage) >> 1;
						GraphicsUtil.drawImage(graphics, splashImage, imageX, imageY);
						logoShown = true;
						break;
					}
					case 1: {
						resetAreaIndex(0);
						drawBackground(graphics, 0);
						int imageX = canvas.getWidth() - GraphicsUtil.imageWidth(splashImage) >> 1;
						int imageY = canvas.getHeight() - GraphicsUtil.imageHeight(splashImage) >> 1;
						GraphicsUtil.drawImage(graphics, splashImage, imageX, imageY);
						break;
					}
					case 2:
						// after a resize the game area is laid out again two frames later
						if (needsRedraw) {
							relayoutStep = 1;
						}
						// Traced: the resize frame sets the step to 1 and then 2, and the next
						// frame relays out the game and returns the step to 0.
						if (relayoutStep == 1) {
							relayoutStep++;
						} else if (relayoutStep == 2) {
							dispatchPointer(getAreaWidth(), getAreaHeight(), getSplitLandscapeFlag());
							relayoutStep = 0;
						}
						switch (currentSubScreen) {
							case 100:
								handlerC.paint(graphics);
								break;
							case 101:
								handlerE.paint(graphics);
								break;
							// The bonus round is drawn here rather than by a handler paint.
							// Everything is clipped to its area, the panel and top bar heights are
							// kept on the round for later layout, and the title starts one
							// thirty-second of the width in. The challenge icon follows the title,
							// except during a battle in battle mode 3.
							case 102: {
								BonusRound round = handlerB;
								GraphicsUtil.saveClip(graphics);
								GraphicsUtil.setClip(graphics, 0, 0, round.areaWidth, round.areaHeight);
								round.panelBottom = ScreenManager.paintPanel(graphics, false, false);
								round.topBarHeight = ScreenManager.paintTopBar(graphics);
								fontC.drawAligned(graphics, round.titleId, round.areaWidth >> 5, fontC.getLineHeight() / 3 + round.topBarHeight, round.areaWidth, 4, 0);
								if (!ScreenManager.battleStarted) {
									if (challengeMode) {
										int iconX = (round.areaWidth >> 5) + fontC.getWidth(GlyphFont.idToChars(round.titleId));
										int iconY = fontC.getLineHeight() / 3 + ((fontC.getLineHeight() - ScreenManager.iconImage.getHeight() >> 1) + round.topBarHeight);
										GraphicsUtil.drawImage(graphics, ScreenManager.iconImage, iconX, iconY);
									}
								} else if (challengeMode && ScreenManager.battleMode != 3) {
									int iconX = (round.areaWidth >> 5) + fontC.getWidth(GlyphFont.idToChars(round.titleId));
									int iconY = fontC.getLineHeight() / 3 + ((fontC.getLineHeight() - ScreenManager.iconImage.getHeight() >> 1) + round.topBarHeight);
									GraphicsUtil.drawImage(graphics, ScreenManager.iconImage, iconX, iconY);
								}
								switch (round.phase) {
									case 1: {
										// load one asset per frame while the spinner is shown
										switch (round.loadStep) {
											case 0:
												if (iconA == null) {
													iconA = ResourceLoader.loadImage(69, 16);
												}
												break;
											case 1:
												if (iconB == null) {
													iconB = ResourceLoader.loadImage(70, 16);
												}
												break;
											case 2:
												if (iconC == null) {
													iconC = ResourceLoader.loadImage(68, 16);
												}
												break;
											case 3:
												if (iconD == null) {
													iconD = ResourceLoader.loadImage(71, 16);
												}
												break;
											case 4:
												if (iconE == null) {
													iconE = ResourceLoader.loadImage(72, 16);
												}
												break;
											case 5:
												if (iconF == null) {
													iconF = ResourceLoader.loadImage(73, 16);
												}
												break;
											case 6:
												if (sheetA == null) {
													sheetA = new TileSheet(61, 16, 4, 1);
												}
												break;
											case 7:
												if (sheetB == null) {
													sheetB = new TileSheet(62, 16, 1, 5);
												}
												break;
											case 8:
												if (iconH == null) {
													iconH = ResourceLoader.loadImage(64, 16);
												}
												break;
											case 9:
												if (iconI == null) {
													iconI = ResourceLoader.loadImage(63, 16);
												}
												break;
											case 10:
												if (round.tileImageA == null) {
													round.tileImageA = ResourceLoader.loadImage(88, 18);
												}
												break;
											case 11:
												if (round.tileImageB == null) {
													round.tileImageB = ResourceLoader.loadImage(89, 18);
												}
												break;
											case 12:
												if (round.tileImageC == null) {
													round.tileImageC = ResourceLoader.loadImage(90, 18);
												}
												break;
											case 13:
												if (round.tileImageD == null) {
													round.tileImageD = ResourceLoader.loadImage(91, 18);
												}
												break;
											case 14:
												if (round.tileImageE == null) {
													round.tileImageE = ResourceLoader.loadImage(92, 18);
												}
												break;
											case 15:
												if (round.tileImageF == null) {
													round.tileImageF = ResourceLoader.loadImage(93, 18);
												}
												break;
											case 16:
												if (round.animSheetA == null) {
													round.animSheetA = new TileSheet(95, 19, 4, 1);
												}
												break;
											case 17:
												if (round.animSheetB == null) {
													round.animSheetB = new TileSheet(96, 19, 4, 1);
												}
												break;
											case 18:
												if (round.animSheetC == null) {
													round.animSheetC = new TileSheet(97, 19, 4, 1);
												}
												break;
											case 19:
												if (round.animSheetD == null) {
													round.animSheetD = new TileSheet(98, 19, 4, 1);
												}
												break;
											case 20:
												if (round.animSheetE == null) {
													round.animSheetE = new TileSheet(99, 19, 4, 1);
												}
												break;
											case 21:
												if (round.animSheetF == null) {
													round.animSheetF = new TileSheet(100, 19, 4, 1);
												}
												break;
											default:
												break;
										}
										// loadStep advances by one each frame. Phase 2 starts
										// after step 21 when extendedAssets is set and gameMode is
										// not 1, and after step 15 otherwise, so the six animation
										// sheets load only in the first case. Clearing pausedTime
										// keeps loading time out of the round's timers.
										round.loadStep++;
										if (round.loadStep > (round.extendedAssets && round.gameMode != 1 ? 21 : 15)) {
											round.phase = 2;
											round.pausedTime = 0L;
										}
										// The spinner image and its animated frame are centred on
										// the round's area; with a four-tile sheet, the frame
										// cycles 0, 1, 2, 3, 0.
										int imageX = round.areaWidth - effectImage.getWidth() >> 1;
										int imageY = round.areaHeight - effectImage.getHeight() >> 1;
										GraphicsUtil.drawImage(graphics, effectImage, imageX, imageY);
										int sheetX = round.areaWidth - effectSheet.getTileWidth() >> 1;
										int sheetY = round.areaHeight - effectSheet.getTileHeight() >> 1;
										effectSheet.draw(graphics, round.spinnerFrame, sheetX, sheetY);
										round.spinnerFrame = (round.spinnerFrame + 1) % effectSheet.getTileCount();
										break;
									}
									// Phase 2 first handles input for the round's current state,
									// then draws according to the state the input left, so a state
									// change shows in the same frame.
									case 2: {
										int boardTop = round.panelBottom + round.boardHeight;
										if (isLeftSoftKeyHeld()) {
											key = 6020;
										}
										if (isRightSoftKeyHeld()) {
											key = 6010;
										}
										switch (round.state) {
											// Digit keys 49 to 57 add 1 to 9 to the entered
											// sequence; a digit already entered is ignored.
											case 7:
												switch (key) {
													case 49:
														if (!round.containsInput(1)) {
															round.inputs[round.inputCount++] = 1;
														}
														break;
													case 50:
														if (!round.containsInput(2)) {
															round.inputs[round.inputCount++] = 2;
														}
														break;
													case 51:
														if (!round.containsInput(3)) {
															round.inputs[round.inputCount++] = 3;
														}
														break;
													case 52:
														if (!round.containsInput(4)) {
															round.inputs[round.inputCount++] = 4;
														}
														break;
													case 53:
														if (!round.containsInput(5)) {
															round.inputs[round.inputCount++] = 5;
														}
														break;
													case 54:
														if (!round.containsInput(6)) {
															round.inputs[round.inputCount++] = 6;
														}
														break;
													case 55:
														if (!round.containsInput(7)) {
															round.inputs[round.inputCount++] = 7;
														}
														break;
													case 56:
														if (!round.containsInput(8)) {
															round.inputs[round.inputCount++] = 8;
														}
														break;
													case 57:
														if (!round.containsInput(9)) {
															round.inputs[round.inputCount++] = 9;
														}
														break;
													default:
														break;
												}
												// a wrong entry ends the input at once
												if (round.inputCount > 0 && !GraphicsUtil.contains(round.sequence, round.inputs[round.inputCount - 1])) {
													round.state = 8;
												}
												// A full entry records the answer time without
												// pauses. With inputStartTime 10,000, a current time
												// of 14,500 and pausedTime 500, inputEndTime is
												// 14,000 and 4,000 ms is added to totalInputTime. In
												// battle mode 0, the round also takes
												// ScreenManager.roundTimeLimit.
												if (round.inputCount == round.inputs.length) {
													if (ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
														round.timeLimit = ScreenManager.roundTimeLimit;
													}
													round.state = 8;
													if (round.isAnswerCorrect()) {
														round.inputEndTime = System.currentTimeMillis() - round.pausedTime;
														round.pausedTime = 0L;
														round.totalInputTime += round.inputEndTime - round.inputStartTime;
													}
												}
												break;
											case 8:
												// During the wait after an answer, any key in this
												// list skips the rest of the wait and starts the
												// slide-out.
												switch (key) {
													case -8:
													case 5:
													case 49:
													case 50:
													case 51:
													case 52:
													case 53:
													case 54:
													case 55:
													case 56:
													case 57:
													case 98:
													case 102:
													case 103:
													case 104:
													case 110:
													case 114:
													case 116:
													case 118:
													case 121:
													case 6020:
														round.state = 9;
														round.animFrame = 0;
														break;
													default:
														break;
												}
												break;
											default:
												break;
										}
										switch (round.state) {
											// Opening animation: in the first half, two 4-pixel
											// bars grow outwards from the centre. With areaWidth
											// 360 and animLength 20, barSpan 364 / 10 gives 36
											// pixels per frame, so at frame 3 a bar starts at 180
											// - 108 = 72 and is 216 wide.
											case 0: {
												int barSpan = round.areaWidth + 4;
												if (round.animFrame < round.animLength >> 1) {
													int barX = (round.areaWidth >> 1) - barSpan / (round.animLength >> 1) * round.animFrame;
													int barY = round.panelBottom + (round.boardHeight >> 1) - 2;
													int barWidth = barSpan / (round.animLength >> 1) * round.animFrame << 1;
													GraphicsUtil.drawBar(graphics, barX, barY, barWidth, 4, gaugeImageA);
													GraphicsUtil.drawBar(graphics, barX, round.panelBottom + round.boardHeight + 96 - 2, barWidth, 4, gaugeImageB);
													round.animFrame++;
													break;
												}
												// In the second half, the upper bar opens towards
												// the top of the board and the lower one grows up to
												// 193 pixels, each at least 4 pixels high. The
												// decoration is drawn inside the lower bar, 2 pixels
												// in from each edge, and state 1 follows at frame
												// animLength - 1.
												int topY = round.panelBottom + (round.boardHeight >> 1) - (int) ((float) (round.boardHeight >> 1)
														/ (round.animLength >> 1) * (round.animFrame - (round.animLength >> 1)));
												int topWidth = round.areaWidth + 4;
												int topHeight;
												if ((topHeight = (int) ((float) round.boardHeight / (round.animLength >> 1)
														* (round.animFrame - (round.animLength >> 1)))) <= 4) {
													topHeight = 4;
													topY -= 2;
												}
												GraphicsUtil.drawBar(graphics, -2, topY, topWidth, topHeight, gaugeImageA);
												int bottomY = round.panelBottom + round.boardHeight + 96 - (int) (96.0F / (round.animLength >> 1)
														* (round.animFrame - (round.animLength >> 1)));
												int bottomWidth = round.areaWidth + 4;
												int bottomHeight;
												if ((bottomHeight = (int) (193.0F / (round.animLength >> 1)
														* (round.animFrame - (round.animLength >> 1)))) <= 4) {
													bottomHeight = 4;
													bottomY -= 2;
												}
												GraphicsUtil.drawBar(graphics, -2, bottomY, bottomWidth, bottomHeight, gaugeImageB);
												if (bottomHeight > 4) {
													GraphicsUtil.saveClip(graphics);
													GraphicsUtil.setClip(graphics, 0, bottomY + 2, round.areaWidth, bottomHeight - 4);
													drawDecor(graphics, round.panelBottom + round.boardHeight + 2);
													GraphicsUtil.restoreClip(graphics);
												}
												if (round.animFrame < round.animLength - 1) {
													round.animFrame++;
													break;
												}
												round.animFrame = 0;
												round.state = 1;
												break;
											}
											case 1: {
												// The countdown panel slides in from the right: with
												// areaWidth 360 and animLength 20, slideX at frame 5
												// is 360 - 90 = 270 and reaches 0 at frame 20. When
												// the slide ends, the countdown clock starts.
												int slideX = round.areaWidth - (int) ((float) round.areaWidth / round.animLength * round.animFrame);
												round.drawTable(graphics);
												round.drawHud(graphics);
												GraphicsUtil.drawImage(graphics, effectImage,
														slideX + (round.areaWidth >> 1) - (effectImage.getWidth() >> 1),
														boardTop + 96 - (effectImage.getHeight() >> 1));
												textPainterD.drawIndices(graphics,
														textPainterD.toIndices(String.valueOf(round.countdownSeconds) + ""),
														slideX + (round.areaWidth >> 1) - (textPainterD.measure(String.valueOf(round.remainingSeconds) + "") >> 1),
														boardTop + 96 - (textPainterD.getHeight() >> 1));
												if (round.animFrame < round.animLength) {
													round.animFrame++;
													break;
												}
												round.animFrame = 0;
												round.state = 2;
												round.countdownStart = System.currentTimeMillis();
												round.pausedTime = 0L;
												break;
											}
											case 2: {
												if (round.playCountdownSound) {
													SoundPlayer.play(2, 0);
													round.playCountdownSound = false;
												}
												// Seconds left use integer division with pauses
												// taken out: countdownSeconds 3 and 1,500 ms elapsed
												// give 3 - 1 = 2. At 0, the panel slides out in
												// state 3.
												round.remainingSeconds = (int) (round.countdownSeconds - (System.currentTimeMillis() - round.countdownStart
														- round.pausedTime) / 1000L);
												round.drawTable(graphics);
												round.drawHud(graphics);
												GraphicsUtil.drawImage(graphics, effectImage, 0 + (round.areaWidth >> 1) - (effectImage.getWidth() >> 1),
														boardTop + 96 - (effectImage.getHeight() >> 1));
												textPainterD.drawIndices(graphics,
														textPainterD.toIndices(String.valueOf(round.remainingSeconds) + ""),
														0 + (round.areaWidth >> 1) - (textPainterD.measure(String.valueOf(round.remainingSeconds) + "") >> 1),
														boardTop + 96 - (textPainterD.getHeight() >> 1));
												if (round.remainingSeconds <= 0) {
													round.animFrame = 0;
													round.remainingSeconds = 0;
													round.state = 3;
													round.countdownStart = System.currentTimeMillis();
												}
												break;
											}
											case 3: {
												// Slides the panel out to the left, from 0 to
												// -areaWidth, then moves to state 4.
												int slideX = -(int) ((float) round.areaWidth / round.animLength * round.animFrame);
												round.drawTable(graphics);
												round.drawHud(graphics);
												GraphicsUtil.drawImage(graphics, effectImage,
														slideX + (round.areaWidth >> 1) - (effectImage.getWidth() >> 1),
														boardTop + 96 - (effectImage.getHeight() >> 1));
												textPainterD.drawIndices(graphics,
														textPainterD.toIndices(String.valueOf(round.remainingSeconds) + ""),
														slideX + (round.areaWidth >> 1) - (textPainterD.measure(String.valueOf(round.remainingSeconds) + "") >> 1),
														boardTop + 96 - (textPainterD.getHeight() >> 1));
												if (round.animFrame < round.animLength) {
													round.animFrame++;
													break;
												}
												round.animFrame = 0;
												round.state = 4;
												round.pausedTime = 0L;
												break;
											}
											// The pattern is built once per round, since
											// newRoundPending is turned off as soon as it is used.
											// In gameMode 1, round 1 first picks two target slots
											// from random ranges starting at 4 and 8. Every round
											// then builds a target pattern when findFreeTarget
											// returns a slot, and a random pattern otherwise.
											case 4: {
												round.drawBackdrop(graphics);
												round.drawStatus(graphics);
												if (round.newRoundPending) {
													if (round.gameMode == 1) {
														round.lastRoundFailed = false;
														if (round.currentRound == 1) {
															round.targetSlots[0] = 4 + GraphicsUtil.randomRange(0, 3);
															round.targetSlots[1] = 8 + GraphicsUtil.randomRange(0, 2);
														}
														if (round.findFreeTarget() >= 0) {
															round.buildTargetPattern();
														} else {
															round.buildRandomPattern();
														}
													} else {
														round.buildPattern();
													}
													round.newRoundPending = !round.newRoundPending;
												}
												int slideX = round.areaWidth - (int) ((float) round.areaWidth / round.animLength * round.animFrame);
												// Hides the bgX label and shows column 3 of the
												// strip on the bgY label while the pattern is shown.
												setSoftKeyOffsets(-1, 3);
												round.drawTable(graphics);
												round.drawCards(graphics, slideX, round.panelBottom, round.boardHeight);
												round.drawHud(graphics);
												round.drawPattern(graphics, slideX, boardTop);
												// After the slide-in, state 5 starts with the answer
												// clock set.
												if (round.animFrame < round.animLength) {
													round.animFrame++;
													break;
												}
												round.animFrame = 0;
												round.state = 5;
												round.inputStartTime = System.currentTimeMillis();
												round.pausedTime = 0L;
												break;
											}
											case 5:
												round.drawBackdrop(graphics);
												round.drawStatus(graphics);
												setSoftKeyOffsets(-1, 3);
												round.drawTable(graphics);
												round.drawCards(graphics, 0, round.panelBottom, round.boardHeight);
												round.drawHud(graphics);
												round.drawPattern(graphics, 0, boardTop);
												break;
											case 6:
												round.drawBackdrop(graphics);
												round.drawStatus(graphics);
												// Only gameMode 1 animates state 6: the pattern
												// slides out to the left while the answer area
												// slides in, after which state 7 starts the answer
												// clock.
												if (round.gameMode == 1) {
													setSoftKeyOffsets(-1, 3);
													round.drawTable(graphics);
													round.drawHud(graphics);
													round.drawPattern(graphics, -(int) ((float) round.areaWidth / round.animLength * round.animFrame),
															boardTop);
													int slideX = round.areaWidth - (int) ((float) round.areaWidth / round.animLength * round.animFrame);
													round.drawAnswer(graphics, slideX, boardTop);
													round.drawCards(graphics, slideX, round.panelBottom, round.boardHeight);
													if (round.animFrame < round.animLength) {
														round.animFrame++;
													} else {
														round.animFrame = 0;
														round.pausedTime = 0L;
														round.state = 7;
														round.inputStartTime = System.currentTimeMillis();
													}
												}
												break;
											case 7:
												round.drawBackdrop(graphics);
												round.drawStatus(graphics);
												setSoftKeyOffsets(-1, 3);
												round.drawTable(graphics);
												round.drawCards(graphics, 0, round.panelBottom, round.boardHeight);
												round.drawHud(graphics);
												round.drawAnswer(graphics, 0, boardTop);
												break;
											case 8:
												round.drawBackdrop(graphics);
												round.drawStatus(graphics);
												// While the result waits, column 4 is shown on the
												// bgX label as well; state 9 follows after
												// waitLength frames or an accepted key press.
												setSoftKeyOffsets(4, 3);
												round.drawTable(graphics);
												round.drawCards(graphics, 0, round.panelBottom, round.boardHeight);
												round.drawHud(graphics);
												round.drawAnswer(graphics, 0, boardTop);
												if (round.animFrame < round.waitLength) {
													round.animFrame++;
													break;
												}
												round.state = 9;
												round.animFrame = 0;
												break;
											// Slide-out after a result. roundEnding is set at the
											// last animation frame. On the frame after, the round
											// is scored, and either the next round begins in state
											// 4 or the run ends in state 10 with a final score.
											case 9: {
												round.drawBackdrop(graphics);
												round.drawStatus(graphics);
												int slideX = -(int) ((float) round.areaWidth / round.animLength * round.animFrame);
												setSoftKeyOffsets(-1, 3);
												round.drawTable(graphics);
												round.drawCards(graphics, slideX, round.panelBottom, round.boardHeight);
												round.drawHud(graphics);
												round.drawAnswer(graphics, slideX, boardTop);
												if (round.animFrame < round.animLength) {
													round.animFrame++;
													if (round.animFrame >= round.animLength - 1) {
														round.roundEnding = true;
													}
												} else {
													if (round.isAnswerCorrect()) {
														round.correctCount++;
														round.lastRoundFailed = false;
													} else {
														round.lastRoundFailed = true;
													}
													round.animFrame = 0;
													// With startRound 1 and roundCount 5, rounds 1 to 4
													// continue and round 5 ends the run. In battle mode
													// 0, a negative roundTimeLimit aborts the battle
													// instead.
													if (round.currentRound < round.startRound - 1 + round.roundCount) {
														if (ScreenManager.battleStarted) {
															if (ScreenManager.battleMode == 0 && ScreenManager.roundTimeLimit < 0) {
																round.state = 10;
																ScreenManager.battleAborted = true;
															} else {
																round.state = 4;
																round.currentRound++;
																round.newRoundPending = !round.newRoundPending;
																round.roundEnding = false;
															}
														} else {
															round.state = 4;
															round.currentRound++;
															round.newRoundPending = !round.newRoundPending;
															round.roundEnding = false;
														}
													} else {
														// percentage of correct rounds plus a bonus for the time left over
														float timeBonus = 100.0F / round.roundCount / 2.0F
																* ((round.timeAllowance * round.correctCount - round.totalInputTime) / 1000.0F)
																/ round.roundCount;
														// Example: roundCount 5, correctCount 4,
														// timeAllowance 5,000 and totalInputTime 12,000 give
														// 80 plus 10 × 8 / 5 = 16, so 96. A totalInputTime
														// of 25,000 gives 80 - 10 = 70. The result is then
														// clamped to 0 to 100.
														round.scorePercent = (int) (100.0F / round.roundCount * round.correctCount);
														round.scorePercent = (int) (round.scorePercent + timeBonus);
														if (round.scorePercent > 100) {
															round.scorePercent = 100;
														} else if (round.scorePercent < 0) {
															round.scorePercent = 0;
														}
														round.state = 10;
													}
													// In battle mode 2, one failed round ends the run at
													// once with the same score formula, overriding the
													// next-round choice above.
													if (ScreenManager.battleMode == 2 && round.lastRoundFailed && ScreenManager.battleStarted) {
														round.state = 10;
														ScreenManager.battleAborted = true;
														float timeBonus = 100.0F / round.roundCount / 2.0F
																* ((round.timeAllowance * round.correctCount - round.totalInputTime) / 1000.0F)
																/ round.roundCount;
														round.scorePercent = (int) (100.0F / round.roundCount * round.correctCount);
														round.scorePercent = (int) (round.scorePercent + timeBonus);
														if (round.scorePercent > 100) {
															round.scorePercent = 100;
														} else if (round.scorePercent < 0) {
															round.scorePercent = 0;
														}
													}
												}
												round.pausedTime = 0L;
												break;
											}
											// Closing animation, the reverse of the opening: the
											// bars first close vertically and then shrink to the
											// centre. State 11 then lets the next frame's update
											// finish the round.
											case 10: {
												int barSpan = round.areaWidth + 4;
												if (round.animFrame < round.animLength >> 1) {
													int topY = round.panelBottom + (round.boardHeight >> 1) - (int) ((float) (round.boardHeight
															>> 1) / (round.animLength >> 1)
															* ((round.animLength >> 1) - round.animFrame - 1)) - 2;
													int topWidth = round.areaWidth + 4;
													int topHeight;
													if ((topHeight = (int) ((float) round.boardHeight / (round.animLength >> 1)
															* ((round.animLength >> 1) - round.animFrame - 1))) <= 4) {
														topHeight = 4;
														topY -= 2;
													}
													GraphicsUtil.drawBar(graphics, -2, topY, topWidth, topHeight, gaugeImageA);
													int bottomY = round.panelBottom + round.boardHeight + 96 - (int) (96.0F
															/ (round.animLength >> 1) * ((round.animLength >> 1) - round.animFrame - 1))
															- 2;
													int bottomWidth = round.areaWidth + 4;
													int bottomHeight;
													if ((bottomHeight = (int) (193.0F / (round.animLength >> 1)
															* ((round.animLength >> 1) - round.animFrame - 1))) <= 4) {
														bottomHeight = 4;
														bottomY -= 2;
													}
													GraphicsUtil.drawBar(graphics, -2, bottomY, bottomWidth, bottomHeight, gaugeImageB);
													if (bottomHeight > 4) {
														GraphicsUtil.saveClip(graphics);
														GraphicsUtil.setClip(graphics, 0, bottomY + 2, round.areaWidth, bottomHeight - 4);
														drawDecor(graphics, round.panelBottom + round.boardHeight + 2);
														GraphicsUtil.restoreClip(graphics);
													}
													round.animFrame++;
													break;
												}
												GraphicsUtil.drawBar(graphics,
														(round.areaWidth >> 1) - barSpan / (round.animLength >> 1)
														* ((round.animLength >> 1) - (round.animFrame - (round.animLength >> 1)) - 1),
														round.panelBottom + (round.boardHeight >> 1) - 2,
														barSpan / (round.animLength >> 1)
														* ((round.animLength >> 1) - (round.animFrame - (round.animLength >> 1)) - 1) << 1,
														4, gaugeImageA);
												GraphicsUtil.drawBar(graphics,
														(round.areaWidth >> 1) - barSpan / (round.animLength >> 1)
														* ((round.animLength >> 1) - (round.animFrame - (round.animLength >> 1)) - 1),
														round.panelBottom + round.boardHeight + 96 - 2,
														barSpan / (round.animLength >> 1)
														* ((round.animLength >> 1) - (round.animFrame - (round.animLength >> 1)) - 1) << 1,
														4, gaugeImageB);
												if (round.animFrame < round.animLength - 1) {
													round.animFrame++;
													break;
												}
												round.animFrame = 0;
												round.state = 11;
												break;
											}
											default:
												break;
										}
										break;
									}
									default:
										break;
								}
								GraphicsUtil.restoreClip(graphics);
								break;
							}
							case 103:
								handlerA.paint(graphics);
								break;
							case 104:
								handlerD.paint(graphics);
								break;
							default:
								break;
						}
						break;
					case 3:
						// Menu screens paint themselves through ScreenManager.
						ScreenManager.paintScreen(graphics);
						break;
					// Title screen. Its images are loaded on entering state 1, kept through states
					// 5 and 6, and freed when state 4 is left.
					case 4: {
						int area3Width = getAreaWidth();
						int area3Height = getAreaHeight();
						GraphicsUtil.saveClip(graphics);
						GraphicsUtil.setClip(graphics, 0, 0, area3Width, area3Height);
						ScreenManager.paintBackground(graphics, area3Width, area3Height, centerLogoImage.getHeight() + (int) (centerLogoImage.getHeight() * 0.2));
						// Fills a strip 20 pixels taller than the centre logo with a fixed colour,
						// then draws the two edge images in its top corners.
						GraphicsUtil.setColor(graphics, 3433132);
						GraphicsUtil.fillRect(graphics, 0, 0, area3Width, centerLogoImage.getHeight() + 20);
						GraphicsUtil.drawImage(graphics, leftEdgeImage, 0, 0);
						GraphicsUtil.drawImage(graphics, rightEdgeImage, area3Width - rightEdgeImage.getWidth(), 0);
						int playBgY = GraphicsUtil.alignY((int) (area3Height * 0.235), area3Height - bottomLogoImage.getHeight());
						GraphicsUtil.drawRegion(graphics, bottomLogoImage, area3Width - bottomLogoImage.getWidth() >> 1, playBgY, 0, 0,
								bottomLogoImage.getWidth(), bottomLogoImage.getHeight());
						int titleOffsetY;
						int titleHeight;
						// The title art sits on the bottom edge when it fits below the 47.5% line;
						// otherwise it starts at that line and is cropped. With height 480 the
						// line is at 228: art 200 high is drawn at 280, while art 300 high is
						// drawn at 228 and cut to 252 rows.
						if (area3Height - (int) (area3Height * 0.475) > titleArt.getHeight()) {
							titleOffsetY = area3Height - titleArt.getHeight();
							titleHeight = titleArt.getHeight();
						} else {
							titleOffsetY = (int) (area3Height * 0.475);
							titleHeight = titleArt.getHeight() - (titleOffsetY + titleArt.getHeight() - area3Height);
						}
						// Skips the leftmost width / 6.08 columns of the art, for example 60 of
						// 365.
						int titleSplitX = (int) (titleArt.getWidth() / 6.08);
						GraphicsUtil.drawRegion(graphics, titleArt, 0, titleOffsetY, titleSplitX, 0, titleArt.getWidth() - titleSplitX, titleHeight);
						// The logo is centred horizontally, one sixty-fourth of the height down.
						GraphicsUtil.drawImage(graphics, centerLogoImage, area3Width - centerLogoImage.getWidth() >> 1, area3Height >> 6);
						GraphicsUtil.restoreClip(graphics);
						break;
					}
					case 5:
						ScreenManager.paintScreen(graphics);
						break;
					case 6:
						ScreenManager.paintScreen(graphics);
						break;
					default:
						break;
				}
			}

			// leave the current state: free what it used
			if (pendingState != -1 && !stateLocked) {
				// A locked state keeps its resources, which is how the pause menu keeps the
				// running game alive. Leaving state 0 runs initGame, leaving state 1 frees the
				// splash, and leaving state 5 saves.
				switch (gameState) {
					case 0:
						initGame();
						break;
					case 1:
						splashImage = null;
						break;
					case 2:
						switch (currentSubScreen) {
							case 100:
								handlerC.release();
								handlerC = null;
								break;
							case 101:
								handlerE.release();
								handlerE = null;
								break;
							case 102: {
								// Frees every asset loaded during the round's phase 1. A finished
								// round outside a battle stores its result and starts screen 203.
								// In a battle, its score goes into ScreenManager.rollValues for
								// the current battle round and screen 206 starts.
								BonusRound round = handlerB;
								iconA = null;
								iconB = null;
								iconC = null;
								iconD = null;
								iconE = null;
								iconF = null;
								sheetA = null;
								sheetB = null;
								iconH = null;
								iconI = null;
								round.tileImageA = null;
								round.tileImageB = null;
								round.tileImageC = null;
								round.tileImageD = null;
								round.tileImageE = null;
								round.tileImageF = null;
								round.animSheetA = null;
								round.animSheetB = null;
								round.animSheetC = null;
								round.animSheetD = null;
								round.animSheetE = null;
								round.animSheetF = null;
								if (round.finished) {
									if (!ScreenManager.battleStarted) {
										round.storeResult();
										ScreenManager.loadImages(203);
										ScreenManager.startScreen(203);
										ScreenManager.running = false;
									} else {
										ScreenManager.rollValues[ScreenManager.battleRound] = round.scorePercent;
										ScreenManager.loadImages(206);
										ScreenManager.startScreen(206);
										ScreenManager.running = false;
									}
								}
								handlerB = null;
								break;
							}
							case 103:
								handlerA.release();
								handlerA = null;
								break;
							case 104:
								handlerD.release();
								handlerD = null;
								break;
							default:
								break;
						}
						// Runs for whichever game was left, after that handler's own release.
						ScreenManager.releaseImages();
						break;
					case 4:
						titleArt = null;
						leftEdgeImage = null;
						rightEdgeImage = null;
						centerLogoImage = null;
						bottomLogoImage = null;
						break;
					case 5:
						SaveData.save();
						break;
					case 6:
						setSoftKeyOffsets(-1, -1);
						break;
					default:
						break;
				}
			}

			// Soft-key labels are drawn in every state except 0. A column index times softkeyWidth
			// gives the source x in the strip; for example, column 3 with 40-pixel labels starts
			// at 120. The bgX label is drawn over a tile in the bottom-right corner and the bgY
			// label in the bottom-left, each centred on its tile.
			if (gameState != 0) {
				int areaWidth = getAreaWidth();
				int areaHeight = getAreaHeight();
				leftSoftKeyOffset = -1;
				rightSoftKeyOffset = -1;
				if (bgX != -1 || bgY != -1) {
					if (bgX != -1) {
						leftSoftKeyOffset = bgX * softkeyWidth;
					}
					if (bgY != -1) {
						rightSoftKeyOffset = bgY * softkeyWidth;
					}
					int maskY = areaHeight - (softkeyIcons.getTileHeight() >> 1) - (softkeyHeight >> 1);
					int maskLeftX = areaWidth - (softkeyIcons.getTileWidth() >> 1) - (softkeyWidth >> 1);
					int maskRightX = (softkeyIcons.getTileWidth() >> 1) - (softkeyWidth >> 1);
					if (leftSoftKeyOffset != -1) {
						softkeyIcons.draw(graphics, 1, areaWidth - softkeyIcons.getTileWidth(), areaHeight - softkeyIcons.getTileHeight());
						GraphicsUtil.drawRegion(graphics, softkeyImage, maskLeftX, maskY, leftSoftKeyOffset, 0, softkeyWidth, softkeyHeight);
					}
					if (rightSoftKeyOffset != -1) {
						softkeyIcons.draw(graphics, 0, 0, areaHeight - softkeyIcons.getTileHeight());
						GraphicsUtil.drawRegion(graphics, softkeyImage, maskRightX, maskY, rightSoftKeyOffset, 0, softkeyWidth, softkeyHeight);
					}
				}
			}

			if (gameState == 2 || gameState == 4) {
				int areaWidth = getAreaWidth();
				int areaHeight = getAreaHeight();
				if (bonusActive) {
					if (bonusFirstTick) {
						fontA.setHidden(true);
					}
					if (bonusHasBar) {
						// scrolling text between the two soft keys
						int mainWidth = areaWidth / 2 - (softkeyWidth + 4 + 4 + 36);
						int singleWidth = GraphicsUtil.imageWidth((Image) null);
						int h = GraphicsUtil.imageHeight((Image) null);
						if (mainWidth > singleWidth - 8) {
							mainWidth = singleWidth - 8;
						}
						int doubleWidth = areaWidth / 2 - mainWidth;
						int y = areaHeight - fontA.getLineHeight() - 2;
						GraphicsUtil.drawRegion(graphics, null, doubleWidth, y, 0, 0, mainWidth, h);
						GraphicsUtil.drawRegion(graphics, null, doubleWidth + mainWidth, y, singleWidth - mainWidth, 0, mainWidth, h);
						GraphicsUtil.pushClip(graphics);
						GraphicsUtil.setClip(graphics, doubleWidth, y, mainWidth << 1, h);
						fontA.drawAligned(graphics, bonusBarValue, doubleWidth + (mainWidth << 1) - bonusScroll, y, areaWidth, 0, 1);
						GraphicsUtil.popClip(graphics);
						if ((bonusScroll += 2) > (mainWidth << 1) + bonusScrollMax) {
							bonusScroll = 0;
						}
					} else {
						// Without the scrolling bar, the message is drawn across the bottom of the
						// area, raised by the height of fontA.barImage.
						fontA.drawAligned(graphics, bonusBarValue, 0, areaHeight - fontA.barImage.getHeight(), areaWidth, 2, bonusDirection ? 1 : 0);
					}
					fontA.setHidden(false);
					// Pressing the target key, set to -8 on entering state 1, ends the message and
					// sets bonusState to 2 for state 4 to act on.
					if (bonusTargetKey != 0 && key == bonusTargetKey) {
						bonusState = 2;
						bonusActive = false;
					}
				}
			}

			// open the pause menu from a running game
			if (gameState == 2 && (autoResumeEnabled && isRightSoftKeyHeld() || timerStarted)) {
				savedBgX = bgX;
				savedBgY = bgY;
				markStartTime();
				previousState = gameState;
				pendingState = -1;
				gameState = 3;
				ScreenManager.enterScreen(9);
				ScreenManager.loadImages(9);
				stateLocked = true;
				SoundPlayer.stop();
			}

			stateFrames++;
			globalFrame++;

			int memCheckInterval = 30;
			if (this.memoryCheckTimer > 0) {
				this.memoryCheckTimer--;
			} else {
				// The heap is checked about once every 71 frames, since the countdown runs from 70
				// to 0. With 4,000,000 bytes total, a collection is requested when less than
				// 1,200,000 bytes are free.
				this.memoryCheckTimer = 70;
				this.totalMemory = Runtime.getRuntime().totalMemory();
				this.freeMemory = Runtime.getRuntime().freeMemory();
				// collect when less than 30% of the heap is free
				long threshold = this.totalMemory * 30L / 100L;
				if (this.freeMemory < threshold) {
					System.gc();
				}
			}

			// Clearing the key here makes a press visible to one frame only.
			key = 0;

			if (resumePending) {
				System.out.println("GameCanvas.ResumeNotify() = 0");
				resumePending = false;
				// Restarts the recorded sound only if nothing is playing; the repeat value is
				// ScreenManager.soundRepeat on screen 205 and -1 elsewhere.
				if (!SoundPlayer.isPlaying()) {
					SoundPlayer.replay(resumeBackground, ScreenManager.currentScreen != 205 ? -1 : ScreenManager.soundRepeat);
				}
			}

			if (backBuffer != null) {
				// Copies the finished buffer onto the canvas graphics in one call.
				ImageEffects.drawTransformed(screenGraphics, backBuffer, 0, 0, backBuffer.getWidth(), backBuffer.getHeight(), 0, 0, 0, 20);
			}

			// Cleared only after a complete frame, so a resize triggers one buffer rebuild and one
			// relayout.
			needsRedraw = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called at the start of every render and by the constructor, synchronised on this instance
	 * like updateLayout. It loads or builds what the requested state needs, then commits it:
	 * gameState takes the pending value, pendingState returns to -1, and any pending key is
	 * dropped so the press that caused the change isn't seen by the new state. It does nothing
	 * while stateLocked is set or no state is pending.
	 */
	private synchronized void applyPendingState() {
		if (stateLocked) {
			return;
		}
		if (pendingState == -1) {
			return;
		}
		switch (pendingState) {
			case 0:
				splashImage = loadImage("/logo.png");
				stateFrames = 0;
				logoShown = false;
				break;
			case 1:
				// State 1 loads the title screen images that state 4 draws later.
				titleArt = GraphicsUtil.loadImage(16, 10);
				leftEdgeImage = GraphicsUtil.loadImage(9, 10);
				rightEdgeImage = GraphicsUtil.loadImage(10, 10);
				GraphicsUtil.loadImage(11, 10);
				centerLogoImage = GraphicsUtil.loadImage(7, 10);
				bottomLogoImage = GraphicsUtil.loadImage(22, 11);
				stateFrames = 0;
				// The bottom message shows string 30, and its scroll restarts only if a different
				// string was shown before. Key -8 ends it; bonusDirection and bonusFirstTick end
				// up true after their second assignments.
				if (30 != bonusBarLast) {
					bonusScroll = 0;
					bonusBarValue = 30;
					bonusBarLast = 30;
				}
				bonusScrollMax = fontA.getWidth(getString(bonusBarValue).toCharArray());
				bonusTargetKey = -8;
				bonusDirection = false;
				bonusFirstTick = false;
				bonusHasBar = false;
				bonusDirection = true;
				bonusFirstTick = true;
				bonusActive = true;
				bonusState = 1;
				setSoftKeyOffsets(-1, -1);
				break;
			case 2:
				// Game setup resets the ScreenManager stack. In a running battle, each handler
				// gets the battle's round count and the timer for the current battle round.
				// Otherwise it gets one round with a default timer: 20 for SpinScreen and 10 for
				// the others.
				ScreenManager.resetStack();
				ScreenManager.computeLayout(false);
				switch (currentSubScreen) {
					case 100: {
						SoundPlayer.stop();
						int c = ScreenManager.battleStarted ? ScreenManager.roundCount : 1;
						int d = ScreenManager.battleStarted ? ScreenManager.roundTimers[ScreenManager.battleRound] : 20;
						boolean e = ScreenManager.battleStarted;
						handlerC = new SpinScreen(c, d, 20, 50, 80, 100, challengeMode, waplinkLayoutFlag);
						handlerC.start();
						break;
					}
					case 101:
						SoundPlayer.stop();
						handlerE = new PuzzleScreen(ScreenManager.battleStarted ? ScreenManager.roundCount : 1,
								ScreenManager.battleStarted ? ScreenManager.roundTimers[ScreenManager.battleRound] : 10,
								ScreenManager.battleStarted ? 20 : 10, 30, challengeMode, waplinkLayoutFlag);
						handlerE.start();
						break;
					case 102: {
						SoundPlayer.stop();
						handlerB = new BonusRound(ScreenManager.battleStarted ? ScreenManager.roundCount : 1,
								ScreenManager.battleStarted ? ScreenManager.roundTimers[ScreenManager.battleRound] : 10,
								ScreenManager.battleStarted ? 20 : 10, challengeMode, waplinkLayoutFlag);
						// The bonus round is set up here: area size, landscape flag, board height
						// 76 or 45, asset loading from step 0 in phase 1, and the opening
						// animation in state 0.
						BonusRound bq = handlerB;
						bq.areaWidth = getAreaWidth();
						bq.areaHeight = getAreaHeight();
						bq.orientation = getSplitLandscapeFlag();
						bq.boardHeight = bq.orientation == 0 ? 76 : 45;
						bq.loadStep = 0;
						bq.phase = 1;
						bq.finished = false;
						fontC.resetScroll();
						bq.state = 0;
						break;
					}
					case 103:
						SoundPlayer.stop();
						handlerA = new WheelScreen(ScreenManager.battleStarted ? ScreenManager.roundCount : 1,
								ScreenManager.battleStarted ? ScreenManager.roundTimers[ScreenManager.battleRound] : 10,
								ScreenManager.battleStarted ? 20 : 10, challengeMode, waplinkLayoutFlag);
						handlerA.start();
						break;
					case 104:
						SoundPlayer.stop();
						handlerD = new MatchScreen(ScreenManager.battleStarted ? ScreenManager.roundCount : 1,
								ScreenManager.battleStarted ? ScreenManager.roundTimers[ScreenManager.battleRound] : 10,
								ScreenManager.battleStarted ? 20 : 10, challengeMode, waplinkLayoutFlag);
						handlerD.start();
						break;
					default:
						break;
				}
				// Entering a game clears the pause timer and inGameScreen, and shows column 3 on
				// the bgY label only.
				timerStarted = false;
				inGameScreen = false;
				setSoftKeyOffsets(-1, 3);
				break;
			case 3:
				// Enters screen 0 unless the caller already prepared a screen and set
				// ScreenManager.ready; the flag is cleared either way, so it covers one entry
				// only.
				inGameScreen = true;
				if (!ScreenManager.ready) {
					ScreenManager.loadImages(0);
					ScreenManager.enterScreen(0);
				}
				ScreenManager.ready = false;
				break;
			// States 5 and 6 enter the ScreenManager screen of the same number and show column 0
			// on the bgX label.
			case 5:
				ScreenManager.loadImages(5);
				ScreenManager.enterScreen(5);
				setSoftKeyOffsets(0, -1);
				break;
			case 6:
				ScreenManager.loadImages(6);
				ScreenManager.enterScreen(6);
				setSoftKeyOffsets(0, -1);
				System.gc();
				break;
			default:
				break;
		}
		gameState = pendingState;
		pendingState = -1;
		key = 0;
		keyReady = true;
	}

	/**
	 * True when this frame's key is 6020 and the bgX label, drawn bottom-right, is shown.
	 */
	public static boolean isLeftSoftKeyHeld() {
		if (leftSoftKeyOffset != -1 && key == 6020) {
			return true;
		}
		return false;
	}

	/**
	 * True when this frame's key is 6010 and the bgY label, drawn bottom-left, is shown.
	 */
	public static boolean isRightSoftKeyHeld() {
		if (rightSoftKeyOffset != -1 && key == 6010) {
			return true;
		}
		return false;
	}

	/**
	 * Called when state 0 is left. It reads the save and loads the soft-key strip, fonts and digit
	 * painters, and creates three fresh profiles when no save exists. It then reads the
	 * application properties and loads the language list and language. Finally it builds the
	 * shared scroll panel and the translucent gauge images; an exception ends the setup at the
	 * point where it occurred.
	 */
	private void initGame() {
		try {
			saveFound = false;
			languageCode = "EN";
			optionFlagA = false;
			optionFlagB = false;
			saveFound = SaveData.load();
			// The soft-key strip holds five label columns, so a 200-pixel image gives a
			// softkeyWidth of 40.
			softkeyWidth = GraphicsUtil.imageWidth(softkeyImage = loadImage("/softkey.png")) / 5;
			softkeyHeight = GraphicsUtil.imageHeight(softkeyImage);
			softkeyIcons = new TileSheet(8, 10, 2, 1);
			inGameScreen = false;
			memoryCheckTimer = 0;
			GraphicsUtil.init();
			timerStarted = false;
			stateLocked = false;
			optionFlagA = false;
			setSoftKeyOffsets(-1, -1);
			key = 0;
			keyReady = false;

			(fontA = new GlyphFont()).load("/font.bin", -1);
			(fontB = new GlyphFont()).load("/font2.bin", -3);
			(fontC = new GlyphFont()).load("/font3.bin", -1);
			(fontD = new GlyphFont()).load("/font4.bin", -1);

			(textPainterA = new TextPainter()).init(new TileSheet(51, 15, 8, 2), "0123456 789=<>$\u20ac", -2);
			(textPainterB = new TextPainter()).init(new TileSheet(53, 15, 11, 1), "0123456789%", 2);
			(textPainterC = new TextPainter()).init(new TileSheet(54, 15, 13, 1), "0123456789%+-", 2);
			(textPainterD = new TextPainter()).init(new TileSheet(52, 15, 4, 1), "0123", 0);

			// no saved profile: start with fresh ones
			if (!saveFound) {
				profileIndex = -1;
				// Names become "PLAYER 1" to "PLAYER 3", and the first two entries of clearedA and
				// unlockedA start true for each profile. The fresh data is saved at once.
				profileNames[2] = profileNames[1] = profileNames[0] = "Player".toUpperCase();
				profileNames[0] = profileNames[0] + " 1";
				profileNames[1] = profileNames[1] + " 2";
				profileNames[2] = profileNames[2] + " 3";

				clearedA = new boolean[3][5];
				clearedB = new boolean[3][5];
				clearedC = new boolean[3][5];
				clearedD = new boolean[3][5];
				clearedE = new boolean[3][3];
				clearedF = new boolean[3][3];
				unlockedA = new boolean[3][5];
				unlockedB = new boolean[3][5];
				unlockedC = new boolean[3][5];
				unlockedD = new boolean[3][5];
				unlockedE = new boolean[3][3];
				unlockedF = new boolean[3][3];
				doneFlagA = new boolean[3];
				doneFlagB = new boolean[3];
				for (int i = 0; i < 3; i++) {
					clearedA[i][0] = true;
					clearedA[i][1] = true;
					unlockedA[i][0] = true;
					unlockedA[i][1] = true;
				}

				scoreTable = new int[3][5];
				timeTable = new int[3][5];
				hitTable = new int[3][5][10];
				hitFlags = new boolean[3][5][10];
				missTable = new int[3][5][10];
				missFlags = new boolean[3][5][10];
				roundScores = new int[3][3];
				roundTimes = new int[3][3][10];
				roundFlags = new boolean[3][3][10];
				totalScores = new int[3];
				streakTable = new int[3][10];
				bestTable = new int[3][10];
				rankTable = new int[3][10][5];
				rankTableB = new int[3][10][5];
				comboA = new int[3][5][2];
				comboB = new int[3][5][2];
				comboC = new int[3][5][2];
				comboD = new int[3][5][2];

				SaveData.save();
			}

			waplinkColor = 0;
			waplinkPrevScreen = false;
			orientationType = 1;

			String waplinkFlag = null;
			try {
				System.gc();
				// Orientation type 2 is chosen only when the property equals "port-land", ignoring
				// case.
				String propVal = midlet.getAppProperty("INFUSIO-ORIENTATION-TYPE");
				if (propVal != null && propVal.toLowerCase().equals("port-land")) {
					orientationType = 2;
				}

				waplinkFlag = midlet.getAppProperty("INFUSIO-WAPLINK-ACTIVATE");
				if (waplinkFlag != null) {
					if (waplinkFlag.toLowerCase().equals("no")) {
						waplinkMode = 1;
						waplinkUrl = new String("");
					} else {
						// Any activation value other than "no" reads the name property first and
						// then the property it names, whose value becomes waplinkUrl.
						waplinkMode = 2;
						propVal = midlet.getAppProperty("INFUSIO-WAPLINK-NAME");
						propVal = midlet.getAppProperty(propVal);
						waplinkUrl = new String(propVal);
					}
				} else {
					waplinkMode = 0;
					waplinkUrl = new String("");
				}

				propVal = midlet.getAppProperty("INFUSIO-WAPLINK-PREVSCREEN");
				if (propVal != null) {
					if (propVal.toLowerCase().equals("yes")) {
						waplinkPrevScreen = true;
					}
				} else {
					waplinkPrevScreen = false;
				}

				// The colour property goes through parseColor. A string too short for it throws
				// out to the handler below, which resets waplinkMode to 0 and the URL to "?".
				propVal = midlet.getAppProperty("INFUSIO-WAPLINK-BACKGROUND-COLOR");
				if (propVal != null) {
					waplinkColor = parseColor(propVal);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				waplinkMode = 0;
				waplinkUrl = new String("?");
			}

			System.out.println("*************************************");
			System.out.println("INFUSIO-WAPLINK-ACTIVATE:\t" + waplinkFlag);
			System.out.println("WapLinkUrl:\t\t\t\t\t" + waplinkUrl);
			System.out.println("WapLinkColor:\t\t\t\t" + waplinkColor);
			System.out.println("WapLinkScreen:\t\t\t\t" + waplinkPrevScreen);
			System.out.println("*************************************");

			// The language list is read before the language itself; languageCode was set to "EN"
			// before the save was read.
			ScreenManager.initTables(waplinkMode > 0);

			loadLanguageList();
			loadLanguage(languageCode);

			ScrollPanel panel = new ScrollPanel();
			fontHolder = panel;
			if (panel.frameSheet == null) {
				panel.frameSheet = new TileSheet(49, 13, 2, 2);
			}
			panel.glyphs = fontB.glyphs;
			fontHolder.active = false;

			// Both gauge images are scaled to 64 by 64 before makeTranslucent; the bonus round's
			// opening and closing bars are drawn with them.
			gaugeImageA = ScrollPanel.makeTranslucent(GraphicsUtil.scaleImage(ResourceLoader.loadImage(13, 10), 64, 64), 191);
			gaugeImageB = ScrollPanel.makeTranslucent(GraphicsUtil.scaleImage(ResourceLoader.loadImage(14, 10), 64, 64), 191);

			SoundPlayer.init();

			// Screen 5's images are loaded ahead of state 5.
			ScreenManager.loadImages(5);
			stateFrames = 0;
		} catch (Exception ex) {
		}
	}

	/**
	 * Prints the exception and returns null when the image cannot be created, so callers get null
	 * rather than an exception.
	 */
	public static Image loadImage(String path) {
		Image result = null;
		try {
			result = Image.createImage(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Stores the two label columns, with -1 hiding a label; render turns them into pixel offsets
	 * in the same frame's soft-key pass.
	 */
	static void setSoftKeyOffsets(int leftOffset, int rightOffset) {
		bgX = leftOffset;
		bgY = rightOffset;
	}

	/**
	 * Reads "/LG_" plus the code: a two-byte big-endian count, then that many strings, so bytes
	 * 0x01 0x2C give 300 strings. On success, languageCode is updated and the data saved. If the
	 * resource can't be read, languageStrings stays null and getString returns ".?.".
	 */
	public static void loadLanguage(String code) {
		if (languageStrings != null) {
			int len = languageStrings.length;
			for (int i = 0; i < len; i++) {
				languageStrings[i] = null;
			}
			languageStrings = null;
		}

		try {
			Object obj = null;
			obj = ResourceLoader.openResource("/LG_" + code);
			DataInputStream dis = new DataInputStream((InputStream) obj);
			int a = dis.read();
			int b = dis.read();
			int count = (a & 0xFF) << 8 | (b & 0xFF);
			languageStrings = new String[count];
			for (int i = 0; i < count; i++) {
				languageStrings[i] = readString(dis);
			}
			dis.close();
			languageCode = code;

			SaveData.save();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static String readString(DataInputStream dis) {
		try {
			StringBuffer buf = new StringBuffer(256);
			int a = dis.read();
			int b = dis.read();
			int len = (a & 0xFF) << 8 | (b & 0xFF);
			for (int i = 0; i < len; i++) {
				buf.append((char) dis.read());
			}
			return new String(buf);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new String("");
	}

	/**
	 * An index outside the table, or a table that was never loaded, gives ".?." after the
	 * exception is printed.
	 */
	public static String getString(int index) {
		try {
			return languageStrings[index];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ".?.";
	}

	/**
	 * Splits lang.ini on CR and LF bytes and skips empty lines. Reading stops at the first zero
	 * byte or at the end of the stream, and a last line without a line break is not added. On
	 * failure, languageCount is set to 1.
	 */
	private static void loadLanguageList() {
		try {
			int c;
			languageLines = new Vector();
			Object obj = ResourceLoader.openResource("/lang.ini");
			StringBuffer buffer = new StringBuffer();

			while ((c = ((InputStream) obj).read()) > 0) {
				if (c != 13 && c != 10) {
					buffer.append((char) c);
				} else if (buffer.length() != 0) {
					languageLines.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
				}
			}
			((InputStream) obj).close();

			languageCount = languageLines.size();
			languageLinesArray = new String[languageCount];
			for (int i = 0; i < languageCount; i++) {
				languageLinesArray[i] = new String((String) languageLines.elementAt(i));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			languageCount = 1;
		}
	}

	// parses a "#RRGGBB" colour
	private static int parseColor(String hex) {
		// The first character is skipped unchecked, and each channel is built from two hex digits:
		// "#1A2B3C" gives 0x1A, 0x2B and 0x3C, combined as 0x1A2B3C. A bad digit stops parsing and
		// leaves that channel and later ones at what they had reached. A string shorter than seven
		// characters throws to the caller.
		int a, r, g, b;
		r = g = b = a = 0;

		try {
			r = Integer.parseInt(hex.substring(1, 2), 16);
			r = r << 4;
			r += Integer.parseInt(hex.substring(2, 3), 16);

			g = Integer.parseInt(hex.substring(3, 4), 16);
			g = g << 4;
			g += Integer.parseInt(hex.substring(4, 5), 16);

			b = Integer.parseInt(hex.substring(5, 6), 16);
			b = b << 4;
			b += Integer.parseInt(hex.substring(6, 7), 16);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
		return (r << 16) + (g << 8) + b;
	}

	/**
	 * Clips to the whole canvas and clears it with colour 0.
	 */
	private static void drawBackground(Graphics g, int n) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();

		GraphicsUtil.setClip(g, 0, 0, w, h);
		GraphicsUtil.clearRect(g, 0, 0, w, h, 0);
	}

	/**
	 * Draws the bonus round's decoration from icons loaded in its phase 1, with an origin 293
	 * pixels left of the area centre and 5 pixels below top. Tiles form six diagonal rows of four:
	 * each tile sits 54 pixels right and 21 down from the one before, and each row starts 45 left
	 * and 24 lower. With a 360-wide area, the origin x is 180 - 293 = -113 and the first tile is
	 * at 155.
	 */
	public static void drawDecor(Graphics g, int top) {
		int originX = (getAreaWidth() >> 1) - 293;
		int originY = top + 101 - 96;
		int x = originX + 268;
		int y = originY + 27;
		// diagonal rows of tiles
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 4; col++) {
				GraphicsUtil.drawImage(g, iconC, x + col * 54, y + col * 21);
			}
			x -= 45;
			y += 24;
		}
		GraphicsUtil.drawImage(g, iconE, originX + 320, originY - 24);
		GraphicsUtil.drawImage(g, iconB, originX + 205, originY + 58);
		GraphicsUtil.drawImage(g, iconB, originX + 137, originY + 94);
		int centerX = originX + 161;
		int centerY = originY + 79;
		GraphicsUtil.drawImage(g, iconF, centerX, centerY);
		GraphicsUtil.drawImage(g, iconF, centerX, centerY);
		GraphicsUtil.drawImage(g, iconD, originX + 231, originY - 7);
		GraphicsUtil.drawImage(g, iconA, originX + 337, originY + 117);
		GraphicsUtil.drawImage(g, iconA, originX + 269, originY + 153);
	}

	/**
	 * Clears the selected profile's progress and saves it, keeping the first two entries of
	 * clearedA and unlockedA as a fresh profile has them. profileIndex must be 0 to 2; a value of
	 * -1 throws ArrayIndexOutOfBoundsException.
	 */
	public static void resetProgress() {
		for (int i = 0; i < 5; i++) {
			if (i > 1) {
				clearedA[profileIndex][i] = false;
				clearedA[profileIndex][i] = false;
				unlockedA[profileIndex][i] = false;
				unlockedA[profileIndex][i] = false;
			}
			clearedB[profileIndex][i] = false;
			clearedC[profileIndex][i] = false;
			clearedD[profileIndex][i] = false;
			unlockedB[profileIndex][i] = false;
			unlockedC[profileIndex][i] = false;
			unlockedD[profileIndex][i] = false;

			doneFlagA[profileIndex] = false;
			doneFlagB[profileIndex] = false;

			scoreTable[profileIndex][i] = 0;
			timeTable[profileIndex][i] = 0;

			for (int j = 0; j < 10; j++) {
				hitTable[profileIndex][i][j] = 0;
				hitFlags[profileIndex][i][j] = false;
				missTable[profileIndex][i][j] = 0;
				missFlags[profileIndex][i][j] = false;
			}

			comboA[profileIndex][i][0] = 0;
			comboA[profileIndex][i][1] = 0;
			comboB[profileIndex][i][0] = 0;
			comboB[profileIndex][i][1] = 0;
			comboC[profileIndex][i][0] = 0;
			comboC[profileIndex][i][1] = 0;
			comboD[profileIndex][i][0] = 0;
			comboD[profileIndex][i][1] = 0;
		}

		for (int i = 0; i < 3; i++) {
			clearedE[profileIndex][i] = false;
			clearedF[profileIndex][i] = false;
			unlockedE[profileIndex][i] = false;
			unlockedF[profileIndex][i] = false;
			roundScores[profileIndex][i] = 0;
			for (int j = 0; j < 10; j++) {
				roundTimes[profileIndex][i][j] = 0;
				roundFlags[profileIndex][i][j] = false;
			}
		}

		totalScores[profileIndex] = 0;

		for (int i = 0; i < 10; i++) {
			streakTable[profileIndex][i] = 0;
			bestTable[profileIndex][i] = 0;
			for (int j = 0; j < 5; j++) {
				rankTable[profileIndex][i][j] = 0;
				rankTableB[profileIndex][i][j] = 0;
			}
		}

		SaveData.save();
	}

	/**
	 * Starts the pause timer only in state 2 and only if it is not already running, so repeated
	 * hide or pause notifications keep the first start time.
	 */
	private static void markStartTime() {
		if (!timerStarted && gameState == 2) {
			elapsedTime = 0L;
			pauseStartTime = System.currentTimeMillis();
			timerStarted = true;
		}
	}

	/**
	 * Reads the area chosen by areaIndex, giving 0 if it can't be read; the other three accessors
	 * follow the same pattern.
	 */
	public static int getAreaX() {
		try {
			return screenAreas[areaIndex].x;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	public static int getAreaY() {
		try {
			return screenAreas[areaIndex].y;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	public static int getAreaWidth() {
		try {
			return screenAreas[areaIndex].width;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	public static int getAreaHeight() {
		try {
			return screenAreas[areaIndex].height;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	// 1 when the screen is wider than tall
	public static int getSplitLandscapeFlag() {
		try {
			if (screenAreas[0].screenWidth > screenAreas[0].screenHeight) {
				return 1;
			}
			return 0;
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Ignores its argument and selects area 0.
	 */
	private static void resetAreaIndex(int index) {
		areaIndex = 0;
	}
}
