/*
 * Drives the game's single canvas as a frame-by-frame state machine. Each onPaint lays out the
 * screen, lets advanceState apply the state requested on the previous frame and load its
 * resources, and asks the current state's update code for the next state. It then paints the state
 * if it stays or releases the left state's resources if it changes. Key and pointer callbacks only
 * write static fields (keyCode, pendingKey, touch coordinates, tap timing) that the paint pass
 * reads and clears at the end of the frame. Play screens 100 to 104 run under state 2, and the
 * challenge screen 102 is animated and scored in paintChallenge, while BattleScreen supplies the
 * screens of states 3, 5 and 6 and static arrays hold three save slots of progress written through
 * SaveManager.
 */
package com.PELLATRA;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas
{
	/**
	 * Time the previous frame ended; -1 means no reference, which advanceState and the
	 * state-change cleanup set so a slow state load never counts as a three-second gap.
	 */
	private static long lastTickMillis = -1L;

	public static boolean soundOn = true;

	/**
	 * State whose update and paint code runs: 0 logo, 1 logo wait, 2 a play screen picked by
	 * screenId, 3 BattleScreen menus, 4 the title panel, 5 and 6 further BattleScreen screens.
	 */
	public static int gameState;

	/**
	 * State requested for the next frame, or -1 to stay; onPaint stores the update result here and
	 * advanceState consumes it at the start of the following frame.
	 */
	public static int nextState;

	/**
	 * State that was running when the pause menu opened; selection 127 in state 3 returns to play
	 * only when it is 2.
	 */
	private int prevState;

	/**
	 * Set by the logo's first paint, so state 0 asks for state 1 on the next frame.
	 */
	private boolean logoDone;

	/**
	 * Drawable width, reduced by the key bar in landscape; updateLayout recomputes it every frame.
	 */
	private static int screenWidth;

	/**
	 * Drawable height, reduced by barWidth in portrait.
	 */
	private static int screenHeight;

	/**
	 * Full canvas width at the last layout; a change of it raises needsRepaint.
	 */
	private static int lastWidth;

	/**
	 * Full canvas height at the last layout; the portrait key bar is drawn at lastHeight -
	 * barWidth.
	 */
	private static int lastHeight;

	/**
	 * Length of the key bar along its long side, taken from the bar image's width; it centres the
	 * rotated bar vertically in landscape.
	 */
	private static int softkeyHeight;

	/**
	 * Thickness of the key bar, the bar image's height; it is subtracted from the drawable area.
	 */
	private static int barWidth;

	/**
	 * Key reported as held, remapped from number keys outside state 2; zeroed on release and by
	 * advanceState.
	 */
	public static int keyCode;

	/**
	 * Key pressed for this frame; cleared at the end of the frame unless resetFlag was set, so
	 * readers see a press on one frame.
	 */
	public static int pendingKey;

	/**
	 * True after a release; a press registers in pendingKey only while latched and unlatches it,
	 * so repeat events of a held key do not register again.
	 */
	private static boolean keyLatch;

	/**
	 * Frames since the last reset; state 1 leaves after 56.
	 */
	private static int frameCounter = 0;

	/**
	 * Frames since start; not reset in this class.
	 */
	public static int totalFrames;

	/**
	 * Frames left until the next free-memory check.
	 */
	private int memoryCheckTimer;

	/**
	 * Title panel images are loaded on entering state 1, drawn by state 4 and set back to null
	 * when state 4 is left.
	 */
	private static Image panelImage = null;

	private static Image cornerLeftImage = null;

	private static Image cornerRightImage = null;

	private static Image titleImage = null;

	private static Image footerImage = null;

	/**
	 * Semi-transparent strips scaled to 64 by 64 that the challenge's opening and closing
	 * animations stretch into bars.
	 */
	static Image barGreen = null;

	static Image barRed = null;

	/**
	 * Challenge artwork, loaded one item per frame by paintChallenge and set back to null when
	 * screen 102 is left.
	 */
	static Image coinImage = null;

	static Image pizzaImage = null;

	static Image starImage = null;

	static Image heartImage = null;

	static Image levelImage = null;

	static Image quizImage = null;

	static Image spareImage = null;

	static Image endImage = null;

	private static Image logoImage = null;

	/**
	 * Frame drawn behind the loading spinner and the challenge countdown.
	 */
	static Image progressFrame = null;

	static Sprite digitSprite = null;

	static Sprite tallSprite = null;

	static Image blockImage = null;

	static Sprite spinnerSprite = null;

	/**
	 * Shown instead of the game when orientation is 1 and the canvas is wider than tall.
	 */
	private Image warningImage = null;

	/**
	 * True while orientation is 1 and the canvas is wider than tall; it blanks the game and
	 * discards key input.
	 */
	private static boolean landscapeFlag = false;

	/**
	 * Key bar artwork, read from the same data block as buttonTable.
	 */
	private static Image sheetImage = null;

	/**
	 * Touch areas of the key bar: element 0 is a filler, then five ints per button (x, y, width,
	 * height, key code), so length / 5 gives the button count, e.g. 12 buttons make 61 entries and
	 * 61 / 5 = 12.
	 */
	private static int[] buttonTable = null;

	public static NumberFont fontLarge;

	public static NumberFont fontSmall;

	public static NumberFont fontMedium;

	public static NumberFont fontTiny;

	public static Font fontMain;

	public static Font fontAlt;

	public static Font fontList;

	public static Font fontBold;

	/**
	 * Two layout areas: index 0 is the drawable area, index 1 a 400 by 800 area centred in it;
	 * viewIndex picks which one the getView methods report.
	 */
	private static Viewport[] viewports = new Viewport[2];

	private static int viewIndex;

	/**
	 * Set when the canvas width changes or invalidateLayout is called; state 2 then relayouts its
	 * screen, and the flag is cleared at the end of the frame.
	 */
	public static boolean needsRepaint;

	public static Image softkeyImage;

	/**
	 * Softkey button backgrounds: frame 1 is drawn bottom right for button A, frame 0 bottom left
	 * for button B.
	 */
	public static Sprite softkeySprite;

	/**
	 * Width of one softkey icon; the icon strip holds five icons side by side.
	 */
	private static int softkeyWidth;

	private static int softkeyHeightPx;

	/**
	 * Icon index shown on the right (A) and left (B) softkeys, or -1 to hide; set by setLastTouch.
	 */
	private static int pickA;

	private static int pickB;

	/**
	 * Softkey icons of the play screen, kept while the pause menu replaces them and restored by
	 * selection 127.
	 */
	private static int savedPickA;

	private static int savedPickB;

	/**
	 * 0 when the link property is absent, 1 when it is "no", 2 otherwise; copyLevelTables receives
	 * whether it is above 0.
	 */
	public static int wapLinkMode;

	public static String wapLinkUrl;

	public static int wapLinkColor;

	public static boolean wapLinkPrevScreen;

	/**
	 * Orientation handling mode: 1 by default, 2 when the app property asks for "port-land"; only
	 * mode 1 blocks landscape.
	 */
	private static int orientation;

	/**
	 * Value SaveManager.load() returned; false makes the constructor create and save fresh
	 * progress, and sends state 1 on to state 5 instead of 6.
	 */
	private static boolean useAltLayout;

	/**
	 * True while time out of play is being measured; startPauseTimer sets it in state 2, and while
	 * it is set a frame in state 2 switches to the pause menu.
	 */
	private static boolean pauseTimerRunning;

	/**
	 * While true, advanceState does nothing and a state change skips releasing the left state's
	 * resources; it is set so the play screen survives the pause menu.
	 */
	public static boolean transitionDone;

	static ABT2 app;

	/**
	 * True while state 3 runs; show and hide notifications then schedule a sound resume.
	 */
	static boolean menuActive;

	/**
	 * Cleared at the start of each frame; if code sets it during the frame, pendingKey survives
	 * into the next one.
	 */
	static boolean resetFlag;

	/**
	 * Bounds of the softkeys drawn this frame; -1 when hidden, which gives the range -1 to -2 that
	 * no point can fall in.
	 */
	private static int buttonAX;

	private static int buttonAY;

	private static int buttonASize;

	private static int buttonBX;

	private static int buttonBY;

	private static int buttonBSize;

	/**
	 * True while no pointer is down; the crosshair counts down only while it holds.
	 */
	private static boolean touchIdle;

	/**
	 * True from a press until release, a drag away from the softkeys, or a checkPress call
	 * consuming it.
	 */
	static boolean touchActive;

	/**
	 * Frames the crosshair stays visible after the pointer lifts; press and drag set it to 8.
	 */
	private static int keyRepeatFrames = 0;

	/**
	 * Source x of the shown softkey icon in softkeyImage, or -1 when hidden; checkPressA and
	 * checkPressB need it set.
	 */
	private static int touchButtonA = -1;

	private static int touchButtonB = -1;

	public static Panel menuPanel;

	/**
	 * Play screens; advanceState creates the one matching screenId and the state-change cleanup
	 * disposes it.
	 */
	private RoundScreen roundScreen;

	private Challenge challenge;

	private ModeScreen modeScreen;

	private OptionScreen optionScreen;

	private ResultScreen resultScreen;

	/**
	 * Play screen id 100 to 104; activeScreenIndex holds the same choice as 0 to 4 for
	 * dispatchEvent and resume.
	 */
	private static int screenId;

	/**
	 * Top-left corner of the 400 by 800 area centred in the drawable area; negative when the
	 * screen is smaller.
	 */
	private static int layoutX;

	private static int layoutY;

	/**
	 * Set by show and hide notifications during the menu; the next frame resumes sound with
	 * resumeCode, the track index on screen 205 and 0 elsewhere.
	 */
	private static boolean resumePending;

	private static int scrollOffset;

	private static int resumeCode;

	/**
	 * Code of the loaded string table, EN by default; loadLanguage updates it and saves.
	 */
	public static String language;

	public static int activeScreenIndex;

	public static boolean languageChanged;

	public static boolean startupFlag;

	/**
	 * Save slot used by the progress arrays, 0 to 2; it is -1 after fresh data is created, so
	 * resetSaveSlot needs it set first.
	 */
	public static int currentSlot;

	/**
	 * Progress per save slot: the first index of each array from here to posI is the slot, 0 to 2.
	 */
	public static String[] playerNames;

	public static boolean[][] unlockedA;

	public static boolean[][] unlockedB;

	public static boolean[][] clearedC;

	public static boolean[][] clearedD;

	public static boolean[][] extraFlagsA;

	public static boolean[][] extraFlagsB;

	public static boolean[][] unlockedE;

	public static boolean[][] clearedF;

	public static boolean[][] clearedG;

	public static boolean[][] clearedH;

	public static boolean[][] extraFlagsC;

	public static boolean[][] extraFlagsD;

	public static boolean[] flagsArrayA;

	public static boolean[] flagsArrayB;

	public static int[][] scoreA;

	public static int[][] scoreB;

	public static int[][][] timesA;

	public static boolean[][][] flagsA;

	public static int[][][] timesB;

	public static boolean[][][] flagsB;

	public static int[][] countC;

	public static int[][][] timesC;

	public static boolean[][][] flagsC;

	public static int[] lastA;

	public static int[][] recordD;

	public static int[][] recordE;

	public static int[][][] timesD;

	public static int[][][] timesE;

	public static int[][][] posF;

	public static int[][][] posG;

	public static int[][][] posH;

	public static int[][][] posI;

	/**
	 * Passed to each play screen's constructor.
	 */
	public static boolean paused;

	public static int pauseCount;

	/**
	 * Length of the last pause, fixed when the menu returns a selection; on resume the challenge
	 * adds it to pausedMillis.
	 */
	public static long elapsedMillis;

	private static long startMillis;

	/**
	 * Pointer position when the current drag began; it decides whether the drag started on a
	 * softkey.
	 */
	private static int dragX;

	private static int dragY;

	/**
	 * Counter behind the delayed relayout in state 2's paint.
	 */
	private static int swipeStep;

	/**
	 * Last pointer position, parked at 2048 by resetTouch when no pointer is down.
	 */
	public static int touchX;

	public static int touchY;

	/**
	 * Last pointer position kept after release, where the crosshair is drawn.
	 */
	private static int pointerX;

	private static int pointerY;

	/**
	 * Vertical movement since the previous drag event, positive when the pointer moves up.
	 */
	public static int touchDeltaY;

	/**
	 * Drag anchor; moved to the pointer each time a 24-pixel step emits a direction key.
	 */
	private static int pressX;

	private static int pressY;

	private static int deltaY;

	private static int deltaX;

	public static boolean dragActive;

	/**
	 * Tap timing: a press with tapReady set opens a tap pair, the next press closes it and sets
	 * doubleTapFlag when the two are under 400 ms apart.
	 */
	private static boolean tapReady;

	private static boolean doubleTapFlag;

	private static long tapStartMillis;

	private static long tapEndMillis;

	private static long tapNowMillis;

	private static long lastTapMillis;

	private long totalMemory = 0L;

	private long freeMemory = 0L;

	/**
	 * Localised strings by index, read from /LG_ plus the language code.
	 */
	public static String[] stringTable;

	private static Vector langLines;

	private static int langCount;

	/**
	 * Language codes, one per non-empty line of /lang.ini.
	 */
	public static String[] langCodes;

	/**
	 * Bottom prompt line in states 2 and 4: shown while menuShown, textId picks the string, and
	 * pendingAction is the key that confirms it and sets menuState to 2.
	 */
	private static boolean menuShown;

	private static boolean arrowUp;

	private static boolean arrowDown;

	private static boolean scrollable;

	private static int textId;

	private static int textIdCache;

	private static int pendingAction;

	private static int menuState;

	/**
	 * Marquee offset of a scrolling prompt, advanced 2 pixels a frame; scrollLimit is the text's
	 * width.
	 */
	private static int scrollX;

	private static int scrollLimit;

	/**
	 * Allocates the three-slot progress arrays at class load, so they exist before the constructor
	 * calls SaveManager.load().
	 */
	static
	{
		int[][][] keyLayouts = { { { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17, 27, 33 }, { 15, 11, 0, 24, 4, 17, 27, 34 },
				{ 15, 11, 0, 24, 4, 17, 27, 35 } },
				{ { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17, 27, 33 }, { 15, 11, 0, 24, 4, 17, 27, 34 },
						{ 15, 11, 0, 24, 4, 17, 27, 35 } },
				{ { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17, 27, 33 }, { 15, 11, 0, 24, 4, 17, 27, 34 },
						{ 15, 11, 0, 24, 4, 17, 27, 35 } } };

		playerNames = new String[3];
		unlockedA = new boolean[3][5];
		unlockedB = new boolean[3][5];
		clearedC = new boolean[3][5];
		clearedD = new boolean[3][5];
		extraFlagsA = new boolean[3][3];
		extraFlagsB = new boolean[3][3];
		unlockedE = new boolean[3][5];
		clearedF = new boolean[3][5];
		clearedG = new boolean[3][5];
		clearedH = new boolean[3][5];
		extraFlagsC = new boolean[3][3];
		extraFlagsD = new boolean[3][3];
		flagsArrayA = new boolean[3];
		flagsArrayB = new boolean[3];
		scoreA = new int[3][5];
		scoreB = new int[3][5];
		timesA = new int[3][5][10];
		flagsA = new boolean[3][5][10];
		timesB = new int[3][5][10];
		flagsB = new boolean[3][5][10];
		countC = new int[3][3];
		timesC = new int[3][3][10];
		flagsC = new boolean[3][3][10];
		lastA = new int[3];
		recordD = new int[3][10];
		recordE = new int[3][10];
		timesD = new int[3][10][5];
		timesE = new int[3][10][5];
		posF = new int[3][5][2];
		posG = new int[3][5][2];
		posH = new int[3][5][2];
		posI = new int[3][5][2];
		paused = false;
		pauseCount = 0;
		dragX = 0;
		dragY = 0;
		swipeStep = 0;
		touchX = 0;
		touchY = 0;
		pointerX = 0;
		pointerY = 0;
		touchDeltaY = 0;
		pressX = 0;
		pressY = 0;
		deltaY = 0;
		deltaX = 0;
		dragActive = false;
		tapReady = false;
		doubleTapFlag = false;
		tapStartMillis = 0L;
		tapEndMillis = 0L;
		tapNowMillis = 0L;
		lastTapMillis = 0L;

		String[] emptyTexts = { "", "", "", "", "", "" };
		stringTable = null;
	}

	/**
	 * Sets up the canvas in a fixed order: viewports before advanceState shows the logo, the key
	 * bar before layout, then save data, fonts, app properties and language. Any exception stops
	 * the remaining setup silently, leaving later fields at their defaults.
	 */
	public GameScreen(ABT2 app)
	{
		super(app);

		GameScreen.app = app;
		logoDone = false;
		needsRepaint = false;

		int i = 0;
		viewIndex = i;

		viewports[0] = new Viewport(this);
		viewports[1] = new Viewport(this);

		Assets.selectPack(1);

		BaseCanvas.canvas.setFullScreenMode(false);
		BaseCanvas.canvas.setFullScreenMode(true);

		softkeyHeight = 0;
		barWidth = 0;

		// When the key bar data loads, its sizes come from the bar image; updateLayout recomputes
		// the drawable area on every frame anyway.
		if (loadLayoutImages())
		{
			softkeyHeight = DrawUtil.imageWidth(sheetImage);
			barWidth = DrawUtil.imageHeight(sheetImage);
			lastHeight = screenHeight;
			screenHeight -= barWidth;
		}

		warningImage = loadImage("/warning_landscape.png");
		progressFrame = Assets.loadImage(56, 16);
		spinnerSprite = new Sprite(68, 16, 4, 1);

		BattleScreen.stateFlag = false;
		BattleScreen.resetStateStack();
		transitionDone = false;
		nextState = 0;

		// nextState is 0 and transitionDone is false, so this loads the logo and makes state 0
		// current.
		advanceState();

		try
		{
			useAltLayout = false;
			language = "EN";
			languageChanged = false;
			startupFlag = false;

			// A false result selects the default-data branch below.
			useAltLayout = SaveManager.load();

			softkeyImage = loadImage("/softkey.png");

			// Icon n of the strip starts at n times this width, which is how the softkey code
			// picks its source x.
			softkeyWidth = DrawUtil.imageWidth(softkeyImage) / 5;
			softkeyHeightPx = DrawUtil.imageHeight(softkeyImage);
			softkeySprite = new Sprite(9, 10, 2, 1);

			menuActive = false;
			memoryCheckTimer = 0;

			DrawUtil.init();

			pauseTimerRunning = false;

			transitionDone = false;
			languageChanged = false;

			setLastTouch(-1, -1);

			keyCode = 0;
			pendingKey = 0;
			keyLatch = false;

			touchActive = false;
			touchIdle = true;

			touchX = 2048;
			touchY = 2048;
			touchDeltaY = 0;

			fontMain = new Font();
			fontMain.load("/font.bin", -2);

			fontAlt = new Font();
			fontAlt.load("/font2.bin", -5);

			fontList = new Font();
			fontList.load("/font3.bin", -2);

			fontBold = new Font();
			fontBold.load("/font4.bin", -2);

			fontLarge = new NumberFont();
			fontLarge.init(new Sprite(52, 15, 8, 2), "0123456 789=<>$\u20ac", -2);

			fontSmall = new NumberFont();
			fontSmall.init(new Sprite(54, 15, 11, 1), "0123456789%", 2);

			fontMedium = new NumberFont();
			fontMedium.init(new Sprite(55, 15, 13, 1), "0123456789%+-", 2);

			fontTiny = new NumberFont();
			fontTiny.init(new Sprite(53, 15, 4, 1), "0123", 0);

			// Without loaded data, names become "PLAYER 1" to "PLAYER 3", the progress arrays are
			// recreated empty, levels 0 and 1 of unlockedA and unlockedE are opened in every slot,
			// and the result is saved at once.
			if (!useAltLayout)
			{
				currentSlot = -1;

				playerNames[2] = (playerNames[1] = (playerNames[0] = "Player".toUpperCase()));

				StringBuffer buffer = new StringBuffer();
				playerNames[0] = buffer.append(playerNames[0]).append(" 1").toString();

				StringBuffer buffer2 = new StringBuffer();
				playerNames[1] = buffer2.append(playerNames[1]).append(" 2").toString();

				StringBuffer buffer3 = new StringBuffer();
				playerNames[2] = buffer3.append(playerNames[2]).append(" 3").toString();

				unlockedA = new boolean[3][5];
				unlockedB = new boolean[3][5];
				clearedC = new boolean[3][5];
				clearedD = new boolean[3][5];
				extraFlagsA = new boolean[3][3];
				extraFlagsB = new boolean[3][3];
				unlockedE = new boolean[3][5];
				clearedF = new boolean[3][5];
				clearedG = new boolean[3][5];
				clearedH = new boolean[3][5];
				extraFlagsC = new boolean[3][3];
				extraFlagsD = new boolean[3][3];
				flagsArrayA = new boolean[3];
				flagsArrayB = new boolean[3];

				for (int stage = 0; stage < 3; stage++)
				{
					unlockedA[stage][0] = true;
					unlockedA[stage][1] = true;
					unlockedE[stage][0] = true;
					unlockedE[stage][1] = true;
				}

				scoreA = new int[3][5];
				scoreB = new int[3][5];
				timesA = new int[3][5][10];
				flagsA = new boolean[3][5][10];
				timesB = new int[3][5][10];
				flagsB = new boolean[3][5][10];
				countC = new int[3][3];
				timesC = new int[3][3][10];
				flagsC = new boolean[3][3][10];
				lastA = new int[3];
				recordD = new int[3][10];
				recordE = new int[3][10];
				timesD = new int[3][10][5];
				timesE = new int[3][10][5];
				posF = new int[3][5][2];
				posG = new int[3][5][2];
				posH = new int[3][5][2];
				posI = new int[3][5][2];

				SaveManager.save();
			}

			// App properties must be read before copyLevelTables, which receives whether the link
			// mode is above 0.
			readAppProperties();
			BattleScreen.copyLevelTables(wapLinkMode > 0);

			// lang.ini lists the available codes; the strings for the current language are then
			// read, which also saves.
			loadLangIni();
			loadLanguage(language);

			menuPanel = new Panel();

			// A frame sprite is created only when Panel left it unset.
			if (menuPanel.frameSprite == null)
			{
				menuPanel.frameSprite = new Sprite(50, 13, 2, 2);
			}

			menuPanel.glyphs = fontAlt.glyphs;
			menuPanel.visible = false;

			// Each bar strip is scaled to 64 by 64 and given partial alpha for the challenge
			// animations.
			Image strip = Assets.loadImage(14, 10);
			Image scaled = DrawUtil.scale(strip, 64, 64);
			barGreen = Panel.withAlpha(scaled, 191);

			strip = Assets.loadImage(15, 10);
			scaled = DrawUtil.scale(strip, 64, 64);
			barRed = Panel.withAlpha(scaled, 191);

			Sound.init();
			BattleScreen.loadScreenImages(5);

			frameCounter = 0;
		}
		catch (Exception ex)
		{
			return;
		}
	}

	/**
	 * Relayouts and restarts the frame loop; clearing transitionDone lets advanceState act again,
	 * and frameCounter restarts from 0.
	 */
	public final void onResume()
	{
		BaseCanvas.canvas.setFullScreenMode(false);
		BaseCanvas.canvas.setFullScreenMode(true);

		updateLayout();

		transitionDone = false;
		frameCounter = 0;

		BaseCanvas.canvas.startLoop(70, 1);
	}

	/**
	 * Stops the frame loop and starts measuring the pause; startPauseTimer ignores states other
	 * than 2.
	 */
	public final void onPause()
	{
		System.out.println("GameCanvas.pause()");
		BaseCanvas.canvas.stopLoop();
		startPauseTimer();
	}

	public static void stopLoop()
	{
		BaseCanvas.canvas.stopLoop();
	}

	/**
	 * The next state 2 paint uses this to relayout its screen.
	 */
	public final void invalidateLayout()
	{
		needsRepaint = true;
	}

	/**
	 * Reads the key bar block: one unsigned byte count, then per button four unsigned shorts and
	 * an int key code, then the bar image to the end of the stream. Returns false on any read
	 * error, leaving buttonTable null so touches on the bar are ignored; barWidth and buttonTable
	 * are set only on success.
	 */
	private static boolean loadLayoutImages()
	{
		int[] table;

		try
		{
			byte[] data = Assets.loadData(7, 1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			int buttonCount = dis.readByte() & 0xFF;
			// One filler entry plus five per button; a count of 0 still yields a one-entry table.
			int dataSize = buttonCount * 5 + 1;
			int arrayIndex = 0;
			table = new int[dataSize];
			arrayIndex++;
			table[0] = 0;

			// A stored key code found in keysOld is replaced by the keysNew entry at the same
			// index, e.g. -2 becomes 5992 and -1 becomes 5991; codes not listed are kept.
			int[] keysOld = { -8, -6, 6002, -2, -3, -4, -1, -5, 6001, -7, 6004, 6003 };
			int[] keysNew = { -9, -6, 6002, 5992, 5993, 5994, 5991, -5, 6001, -7, 6004, 6003 };

			for (int i = 0; i < buttonCount; i++)
			{
				// 버튼 데이터: x, y, w, h, keyCode
				table[arrayIndex++] = dis.readShort() & 0xFFFF; // x
				table[arrayIndex++] = dis.readShort() & 0xFFFF; // y
				table[arrayIndex++] = dis.readShort() & 0xFFFF; // w
				table[arrayIndex++] = dis.readShort() & 0xFFFF; // h

				// 키 코드 변환
				int keyCode = dis.readInt();
				for (int j = 0; j < keysOld.length; j++)
				{
					if (keyCode == keysOld[j])
					{
						keyCode = keysNew[j];
						break;
					}
				}
				table[arrayIndex++] = keyCode;
			}

			// createImage consumes the remaining bytes of the stream as the image data.
			sheetImage = Image.createImage(dis);
			dis.close();
		}
		catch (Exception ex)
		{
			return false;
		}

		barWidth = sheetImage.getHeight();
		buttonTable = table;

		return true;
	}

	/**
	 * Recomputes the drawable area and both viewports from the canvas size on every frame.
	 * isLandscape reads viewports[0] as the previous call left it, since the viewports are set
	 * only at the end. Portrait example: 480 by 800 with an 80-pixel bar gives screenHeight 720,
	 * layoutX (480 - 400) / 2 = 40 and layoutY 0 - 40 = -40.
	 */
	private synchronized void updateLayout()
	{
		try
		{
			// Only a width change raises needsRepaint.
			if (lastWidth != BaseCanvas.canvas.getWidth() && !needsRepaint)
			{
				needsRepaint = true;
			}

			screenWidth = BaseCanvas.canvas.getWidth();
			screenHeight = BaseCanvas.canvas.getHeight();

			lastWidth = screenWidth;
			lastHeight = screenHeight;
			lastHeight = screenHeight;

			// In mode 1 a wider-than-tall canvas sets landscapeFlag and stops sound; onPaint then
			// shows the warning instead of the game.
			if (orientation == 1)
			{
				if (screenWidth > screenHeight)
				{
					landscapeFlag = true;
					Sound.stop();
				}
				else
				{
					landscapeFlag = false;
				}
			}

			// Landscape puts the key bar on the right, so it comes off the width and text lines
			// also leave room for both softkeys; 800 by 480 with an 80-pixel bar gives width 720,
			// layoutX 160 and layoutY (480 - 800) / 2 = -160.
			if (isLandscape() == 1)
			{
				screenWidth -= barWidth;

				layoutX = (screenWidth - 400) / 2;
				layoutY = (screenHeight - 800) / 2;

				GameData.textAreaWidth = screenWidth - (softkeySprite.width() << 1);
				GameData.lineWidth = screenWidth - (softkeySprite.width() << 1);
			}
			else
			{
				layoutX = (screenWidth - 400) / 2;
				layoutY = (screenHeight - 800) / 2;

				GameData.textAreaWidth = screenWidth;
				GameData.lineWidth = screenWidth;
			}

			// Portrait puts the key bar at the bottom, so it comes off the height and the centred
			// area moves up by half the bar.
			if (isLandscape() == 0)
			{
				layoutY -= barWidth >> 1;
				screenHeight -= barWidth;

				GameData.textAreaWidth = screenWidth;
				GameData.lineWidth = screenWidth;
			}

			viewports[0].set(0, 0, screenWidth, screenHeight, lastWidth, lastHeight);
			viewports[1].set(layoutX, layoutY, 400, 800, lastWidth, lastHeight);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Builds "name", a newline, then "V" and the version from the descriptor; StringBuffer turns a
	 * missing property into the text "null", and only an exception yields "00.00.00".
	 */
	public static String getAppTitle()
	{
		try
		{
			String name = app.getAppProperty("MIDlet-Name");
			String version = app.getAppProperty("MIDlet-Version");

			return new StringBuffer().append(name).append("\n").append("V").append(version).toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return "00.00.00";
		}
	}

	/**
	 * Starts a new sound thread per call and reports true without waiting for it.
	 */
	public static boolean playMusic(String path)
	{
		new SoundThread(path).start();

		return true;
	}

	/**
	 * Records the held key; only the first press after a release also becomes pendingKey. Outside
	 * state 2, codes 53, 50, 56, 52 and 54 (digits 5, 2, 8, 4, 6) are replaced by the codes the
	 * key bar and drags use, e.g. 50 becomes 5991. State 2 keeps raw codes because the challenge
	 * reads a digit as pendingKey - 48.
	 */
	public final void onKeyPressed(int keyCode)
	{
		GameScreen.keyCode = keyCode;

		if (keyLatch)
		{
			pendingKey = keyCode;
			keyLatch = false;

			switch (gameState)
			{
				case 2:
					break;

				default:
					// map the number pad to the direction keys
					switch (keyCode)
					{
						case 53:
							pendingKey = -5;
							break;

						case 50:
							pendingKey = 5991;
							break;

						case 56:
							pendingKey = 5992;
							break;

						case 52:
							pendingKey = 5993;
							break;

						case 54:
							pendingKey = 5994;
							break;
					}

					switch (keyCode)
					{
						case 53:
							GameScreen.keyCode = -5;
							break;

						case 50:
							GameScreen.keyCode = 5991;
							break;

						case 56:
							GameScreen.keyCode = 5992;
							break;

						case 52:
							GameScreen.keyCode = 5993;
							break;

						case 54:
							GameScreen.keyCode = 5994;
							break;
					}
					break;
			}
		}

		// In orientation mode 1 with the canvas in landscape, key input is discarded while the
		// warning shows.
		if (orientation == 1)
		{
			if (landscapeFlag)
			{
				pendingKey = 0;
				GameScreen.keyCode = 0;
			}
		}
	}

	/**
	 * Clears the held key and arms the latch for the next press.
	 */
	public final void onKeyReleased()
	{
		keyCode = 0;
		keyLatch = true;
	}

	/**
	 * Starts a touch: the crosshair shows until 8 frames after release, the key bar is hit-tested
	 * at once, and tap pairs are timed. With lastTapMillis 1000, a press at 1300 is within 500 ms,
	 * so it closes the pair opened at 1000 and, 300 ms later, sets doubleTapFlag; a press at 1700
	 * instead opens a new pair.
	 */
	public final void onPointerPressed(int x, int y)
	{
		keyRepeatFrames = 8;

		if (!dragActive)
		{
			touchActive = true;
		}

		touchIdle = false;

		touchX = x;
		pointerX = x;

		touchY = y;
		pointerY = y;

		pressX = x;
		pressY = y;

		checkTouchButtons();

		tapNowMillis = System.currentTimeMillis();

		// More than 500 ms since lastTapMillis forces a new pair and moves lastTapMillis.
		if (DrawUtil.abs((int) (lastTapMillis - tapNowMillis)) > 500L)
		{
			tapReady = true;
			lastTapMillis = tapNowMillis;
		}

		if (tapReady)
		{
			tapStartMillis = tapNowMillis;
			tapReady = false;
		}
		else
		{
			tapEndMillis = tapNowMillis;
			tapReady = true;
			// tapNowMillis is reused here to hold the gap between the two presses.
			tapNowMillis = DrawUtil.abs((int) (tapEndMillis - tapStartMillis));

			if (tapNowMillis < 400L)
			{
				doubleTapFlag = true;
			}
		}
	}

	/**
	 * Finds the first key bar button under the pointer and writes its key to both keyCode and
	 * pendingKey; does nothing without a loaded table. Portrait lays the bar along the bottom and
	 * uses the stored coordinates directly.
	 */
	private static void checkTouchButtons()
	{
		if (buttonTable != null)
		{
			if (isLandscape() == 0)
			{
				int cellCount = buttonTable.length / 5;
				int offsetY = BaseCanvas.canvas.getHeight() - barWidth;

				int index = 1;
				for (int i = 0; i < cellCount; i++)
				{
					int x1 = 0 + buttonTable[index + 0];
					int y1 = offsetY + buttonTable[index + 1];
					int x2 = x1 + buttonTable[index + 2];
					int y2 = y1 + buttonTable[index + 3];

					if (DrawUtil.pointerIn(x1, x2, y1, y2))
					{
						pendingKey = buttonTable[index + 4];
						keyCode = buttonTable[index + 4];

						return;
					}

					index += 5;
				}
			}
			else
			{
				// the bar is drawn rotated at the right edge
				int cellCount = buttonTable.length / 5;
				// Landscape rotates the bar: stored y becomes an x offset, stored x counted from
				// the bottom becomes y, and width and height swap. With softkeyHeight 480, a
				// button at x 0 with width 100 covers offsetY + 380 to offsetY + 480, the bottom
				// end. The key comes from GameData.landscapeKeys by button index, not from the
				// table.
				int offsetX = BaseCanvas.canvas.getWidth() - barWidth;
				int offsetY = (BaseCanvas.canvas.getHeight() - softkeyHeight) / 2;

				int index = 1;
				for (int i = 0; i < cellCount; i++)
				{
					int x1 = offsetX + buttonTable[index + 1];
					int y1 = offsetY + (softkeyHeight - (buttonTable[index + 0] + buttonTable[index + 2]));
					int x2 = x1 + buttonTable[index + 3];
					int y2 = y1 + buttonTable[index + 2];

					if (DrawUtil.pointerIn(x1, x2, y1, y2))
					{
						keyCode = pendingKey = GameData.landscapeKeys[i];

						return;
					}

					index += 5;
				}
			}
		}
	}

	/**
	 * Marks no pointer down and parks the touch point at 2048, the value the constructor also
	 * uses.
	 */
	public static void resetTouch()
	{
		touchIdle = true;
		touchX = 2048;
		touchY = 2048;
		touchDeltaY = 0;
	}

	/**
	 * Ends touch and drag state and clears both keys, so a held key bar button stops acting at
	 * release.
	 */
	public final void onPointerReleased()
	{
		touchActive = false;
		dragActive = false;
		touchIdle = true;

		checkTouchButtons();
		resetTouch();

		dragX = 0;
		dragY = 0;

		pendingKey = 0;
		keyCode = 0;
	}

	/**
	 * Turns pointer movement into direction keys. A drag that began outside both softkeys clears
	 * touchActive, so the touch no longer counts as a softkey press. Each 24 pixels from the
	 * anchor emit one key and move the anchor: press at y 300 and drag to 270 gives dy 30,
	 * pendingKey 5991 and anchor 270; a further move to 250 gives dy 20 and no key.
	 */
	public final void onPointerDragged(int x, int y)
	{
		if (!dragActive)
		{
			dragX = x;
			dragY = y;
		}

		keyRepeatFrames = 8;

		boolean inB = dragX >= buttonBX && dragX <= buttonBX + buttonBSize && dragY >= buttonBY && dragY <= buttonBY + buttonBSize;
		boolean inA = dragX >= buttonAX && dragX <= buttonAX + buttonASize && dragY >= buttonAY && dragY <= buttonAY + buttonASize;

		if (!inB && !inA)
		{
			touchActive = false;
			touchIdle = false;
			dragActive = true;
		}

		touchDeltaY = touchY - y;
		touchX = x;
		pointerX = x;
		touchY = y;
		pointerY = y;

		deltaX = pressX - x;
		deltaY = pressY - y;

		int dx = deltaX;
		int dy = deltaY;
		int absDx = DrawUtil.abs(dx);
		int absDy = DrawUtil.abs(dy);
		int signX = dx > 0 ? 1 : -1;
		int signY = dy > 0 ? 1 : -1;
		int cellsX = absDx / 24;
		int cellsY = absDy / 24;

		// Horizontal keys are not emitted while BattleScreen shows screen 203. Vertical keys are
		// written after horizontal ones, so a diagonal step reports the vertical key.
		if (BattleScreen.currentScreen != 203)
		{
			if (cellsX > 0 && signX == -1)
			{
				pendingKey = 5994;
				pressX = x;
			}
			else if (cellsX > 0 && signX == 1)
			{
				pendingKey = 5993;
				pressX = x;
			}
		}

		if (cellsY > 0 && signY == -1)
		{
			pendingKey = 5992;
			pressY = y;
		}
		else if (cellsY > 0 && signY == 1)
		{
			pendingKey = 5991;
			pressY = y;
		}
	}

	/**
	 * While the menu is active, the next frame resumes sound at resumeCode.
	 */
	public final void onShowNotify()
	{
		System.out.println("GameCanvas.showNotify");

		if (gameState == 3 && menuActive)
		{
			resumePending = true;
			scrollOffset = 0;

			if (BattleScreen.currentScreen != 205)
			{
				resumeCode = 0;
			}
			else
			{
				resumeCode = BattleScreen.trackIndex;
			}
		}
	}

	/**
	 * Stops sound at once, schedules the same resume as onShowNotify for the menu, and starts
	 * measuring a pause when in play.
	 */
	public final void onHideNotify()
	{
		System.out.println("GameCanvas.hideNotify");

		Sound.stop();

		if (gameState == 3 && menuActive)
		{
			resumePending = true;
			scrollOffset = 0;

			if (BattleScreen.currentScreen != 205)
			{
				resumeCode = 0;
			}
			else
			{
				resumeCode = BattleScreen.trackIndex;
			}
		}

		startPauseTimer();
	}

	/**
	 * Passes a new size to the active play screen; callers pass view width, view height and
	 * isLandscape() as the three values. The challenge takes them as fields, with a 100-pixel
	 * board in portrait and 64 in landscape.
	 */
	private void dispatchEvent(int eventId, int param1, int param2)
	{
		BattleScreen.computeLayoutTop(false);

		switch (activeScreenIndex)
		{
			case 0:
				if (modeScreen != null)
				{
					modeScreen.relayout(eventId, param1, param2);
				}
				break;

			case 1:
				if (resultScreen != null)
				{
					resultScreen.relayout(eventId, param1, param2);
				}
				break;

			case 2:
				if (challenge != null)
				{
					Challenge ch = challenge;

					ch.width = eventId;
					ch.height = param1;
					ch.layoutMode = param2;
					ch.boardHeight = (ch.layoutMode == 0 ? 100 : 64);
				}
				break;

			case 3:
				if (roundScreen != null)
				{
					roundScreen.relayout(eventId, param1, param2);
				}
				break;

			case 4:
				if (optionScreen != null)
				{
					optionScreen.relayout(eventId, param1, param2);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * One frame: layout, orientation block, state change, update, then paint or release, then
	 * overlays (softkeys, prompt, key bar, crosshair), pause detection, counters, memory check and
	 * key clearing. An exception is printed and the rest of the frame is skipped.
	 */
	public final void onPaint(final Graphics g)
	{
		try
		{
			updateLayout();
			DrawUtil.setClip(g, 0, 0, screenWidth, screenHeight);

			// This block returns before advanceState, so no state logic, counters or key clearing
			// run while the warning shows.
			if (orientation == 1)
			{
				if (lastWidth > lastHeight)
				{
					landscapeFlag = true;
				}
				else
				{
					landscapeFlag = false;
				}

				if (landscapeFlag)
				{
					drawBackground(g, 0);
					DrawUtil.drawCentered(g, warningImage);
					needsRepaint = false;

					return;
				}
			}

			// The state requested last frame is applied before any update, so update and paint see
			// the new state's resources.
			resetFlag = false;
			advanceState();

			int result;

			stateSwitch:
			switch (gameState)
			{
				case 0:
					// The logo is painted on the first frame of state 0, which sets logoDone, so
					// the next frame requests state 1.
					result = logoDone ? 1 : -1;
					break;

				case 1:
					// After 56 frames state 1 requests 6 with loaded save data and 5 without it.
					result = frameCounter >= 56 ? (useAltLayout ? 6 : 5) : -1;
					break;

				case 2:
					switch (screenId)
					{
						case 100:
							result = modeScreen.update();
							break;

						case 101:
							result = resultScreen.update();
							break;

						// The challenge ends itself at phase 11: it asks for the menu, marks
						// itself finished so the release step stores its result, and sets
						// soundEnabled so entering state 3 skips reloading BattleScreen screen 0.
						case 102:
							if (challenge.phase == 11)
							{
								transitionDone = false;
								nextState = 3;
								gameState = 2;
								BattleScreen.soundEnabled = true;
								challenge.finished = true;
								result = 3;
								break;
							}

							result = -1;
							break;

						case 103:
							result = roundScreen.update();
							break;

						case 104:
							result = optionScreen.update();
							break;

						default:
							result = -1;
							break;
					}
					break;

				case 3:
				{
					int selection;

					// A menu selection ends a running pause measurement, fixing elapsedMillis
					// before it is handed back.
					if ((selection = BattleScreen.updateScreen()) != -1)
					{
						if (pauseTimerRunning)
						{
							elapsedMillis = System.currentTimeMillis() - startMillis;
							pauseTimerRunning = false;
						}

						switch (selection)
						{
							// Selections 100 to 104 start the matching play screen; advanceState
							// creates it next frame.
							case 100:
								screenId = 100;
								activeScreenIndex = 0;
								result = 2;
								break stateSwitch;

							case 101:
								screenId = 101;
								activeScreenIndex = 1;
								result = 2;
								break stateSwitch;

							case 102:
								screenId = 102;
								activeScreenIndex = 2;
								result = 2;
								break stateSwitch;

							case 103:
								screenId = 103;
								activeScreenIndex = 3;
								result = 2;
								break stateSwitch;

							case 104:
								screenId = 104;
								activeScreenIndex = 4;
								result = 2;
								break stateSwitch;

							// Quitting releases sound first; the frame still continues with result
							// -1.
							case 125:
								Sound.release();
								app.quit();
								break;

							// Resume from pause: a pending size change is dispatched first, and
							// transitionDone makes the return to state 2 skip both creating and
							// releasing the play screen. If the menu was not opened from play,
							// this selection ends with result -1.
							case 127:
								BattleScreen.computeLayoutTop(false);

								if (BattleScreen.layoutDirty)
								{
									BattleScreen.layoutDirty = false;
									dispatchEvent(getViewWidth(), getViewHeight(), isLandscape());
								}

								transitionDone = true;

								if (prevState == 2)
								{
									nextState = 2;
									gameState = 2;

									// The play screen's softkeys come back; the challenge's clock
									// is extended by the pause length, the other screens get
									// resume(1).
									pickA = savedPickA;
									pickB = savedPickB;
									BattleScreen.returnScreen = 13;

									// hand the paused time back to the running screen
									switch (activeScreenIndex)
									{
										case 0:
											if (modeScreen != null)
											{
												modeScreen.resume(1);
											}
											break;

										case 1:
											if (resultScreen != null)
											{
												resultScreen.resume(1);
											}
											break;

										case 2:
											if (challenge != null)
											{
												challenge.pausedMillis += elapsedMillis;
											}
											break;

										case 3:
											if (roundScreen != null)
											{
												roundScreen.resume(1);
											}
											break;

										case 4:
											if (optionScreen != null)
											{
												optionScreen.resume(1);
											}
											break;

										default:
											break;
									}

									result = 2;
									break stateSwitch;
								}
								break;

							// Leaving play: gameState is set to 2 here so the release step below,
							// which switches on gameState, disposes the play screen kept through
							// the pause. Career runs are closed first, and BattleScreen's state is
							// popped twice before screen 1 is entered.
							case 128:
								transitionDone = false;
								nextState = 3;
								gameState = 2;
								BattleScreen.inGame = false;

								if (BattleScreen.careerMode)
								{
									BattleScreen.careerRunning = false;
									BattleScreen.careerFinished = true;
									BattleScreen.releaseScreen();
								}

								paused = false;
								BattleScreen.returnedFromGame = true;
								BattleScreen.soundEnabled = true;
								BattleScreen.popState();
								BattleScreen.popState();
								BattleScreen.loadScreenImages(1);
								BattleScreen.enterScreen(1);
								result = 3;
								break stateSwitch;

							// Same exit as 128 without the state pops or entering screen 1.
							case 130:
								if (BattleScreen.careerMode)
								{
									BattleScreen.careerRunning = false;
									BattleScreen.careerFinished = true;
									BattleScreen.releaseScreen();
								}

								paused = false;
								BattleScreen.inGame = false;
								BattleScreen.returnedFromGame = true;
								transitionDone = false;
								nextState = 3;
								gameState = 2;
								result = 3;
								break stateSwitch;

							default:
								break;
						}
					}

					result = -1;
					break;
				}

				case 4:
					// The title panel moves to the menu once its prompt is confirmed or key -5 is
					// pressed.
					result = menuState == 2 ? 3 : (pendingKey == -5 ? 3 : -1);
					break;

				case 5:
					result = BattleScreen.updateScreen() != -1 ? 6 : -1;
					break;

				case 6:
					result = BattleScreen.updateScreen() != -1 ? 4 : -1;
					break;

				default:
					result = -1;
					break;
			}

			nextState = result;

			// Painting happens only on frames that keep the state; a frame that requests a change
			// draws nothing for the old state.
			if (nextState == -1)
			{
				resetView(0);

				switch (gameState)
				{
					case 0:
					{
						drawBackground(g, 0);

						int posX = BaseCanvas.canvas.getWidth() - DrawUtil.imageWidth(logoImage) >> 1;
						int posY = BaseCanvas.canvas.getHeight() - DrawUtil.imageHeight(logoImage) >> 1;

						DrawUtil.drawImage(g, logoImage, posX, posY);
						logoDone = true;
						break;
					}

					case 1:
					{
						resetView(0);

						drawBackground(g, 0);

						int posX = BaseCanvas.canvas.getWidth() - DrawUtil.imageWidth(logoImage) >> 1;
						int posY = BaseCanvas.canvas.getHeight() - DrawUtil.imageHeight(logoImage) >> 1;

						DrawUtil.drawImage(g, logoImage, posX, posY);
						break;
					}

					case 2:
						// The frame with needsRepaint moves swipeStep through 1 to 2 and the next
						// frame dispatches; while needsRepaint keeps being set, the dispatch keeps
						// being postponed.
						if (needsRepaint)
						{
							swipeStep = 1;
						}

						// relayout one frame after a size change
						if (swipeStep == 1)
						{
							swipeStep++;
						}
						else if (swipeStep == 2)
						{
							dispatchEvent(getViewWidth(), getViewHeight(), isLandscape());
							swipeStep = 0;
						}

						switch (screenId)
						{
							case 100:
								modeScreen.paint(g);
								break;

							case 101:
								resultScreen.paint(g);
								break;

							case 102:
								paintChallenge(g);
								break;

							case 103:
								roundScreen.paint(g);
								break;

							case 104:
								optionScreen.paint(g);
								break;

							default:
								break;
						}
						break;

					case 3:
						BattleScreen.paintScreen(g);
						break;

					// Title panel: a header band, the footer at 23.5% of the height but kept on
					// screen, and the panel image cut to fit below 47.5% of the height. With
					// screenH 800 and a 300-pixel panel, 420 free rows exceed 300, so the panel is
					// bottom-aligned at 500; a 500-pixel panel starts at 380 and only 420 rows are
					// drawn.
					case 4:
					{
						int screenW = getViewWidth();
						int screenH = getViewHeight();

						DrawUtil.saveClip(g);
						DrawUtil.setClip(g, 0, 0, screenW, screenH);
						BattleScreen.paintBackground(g, screenW, screenH, titleImage.getHeight() + (int) (titleImage.getHeight() * 0.2));
						DrawUtil.setColor(g, 3433132);
						DrawUtil.fillRect(g, 0, 0, screenW, titleImage.getHeight() + 20);
						DrawUtil.drawImage(g, cornerLeftImage, 0, 0);
						DrawUtil.drawImage(g, cornerRightImage, screenW - cornerRightImage.getWidth(), 0);

						int footerY = DrawUtil.min((int) (screenH * 0.235), screenH - footerImage.getHeight());
						DrawUtil.drawRegion(g, footerImage, screenW - footerImage.getWidth() >> 1, footerY, 0, 0, footerImage.getWidth(), footerImage.getHeight());

						int slicey;
						int slicey2;

						if (screenH - (int) (screenH * 0.475) > panelImage.getHeight())
						{
							slicey = screenH - panelImage.getHeight();
							slicey2 = panelImage.getHeight();
						}
						else
						{
							slicey = (int) (screenH * 0.475);
							slicey2 = panelImage.getHeight() - (slicey + panelImage.getHeight() - screenH);
						}

						// About a sixth of the panel's width, width / 6.08, is cut from its left
						// side.
						int slicex = (int) (panelImage.getWidth() / 6.08);
						DrawUtil.drawRegion(g, panelImage, 0, slicey, slicex, 0, panelImage.getWidth() - slicex, slicey2);
						DrawUtil.drawImage(g, titleImage, screenW - titleImage.getWidth() >> 1, screenH >> 6);
						DrawUtil.restoreClip(g);
						break;
					}

					case 5:
						BattleScreen.paintScreen(g);
						break;

					case 6:
						BattleScreen.paintScreen(g);
						break;

					default:
						break;
				}
			}

			// On a state change tap and touch state reset; unless transitionDone is set, the left
			// state's resources are released here before advanceState loads the next state's.
			if (nextState != -1)
			{
				doubleTapFlag = false;
				tapReady = true;

				resetTouch();

				if (!transitionDone)
				{
					// release what the screen being left has loaded
					switch (gameState)
					{
						case 1:
							logoImage = null;
							break;

						case 2:
							switch (screenId)
							{
								case 100:
									modeScreen.dispose();
									modeScreen = null;
									break;

								case 101:
									resultScreen.dispose();
									resultScreen = null;
									break;

								case 102:
								{
									Challenge ch = challenge;

									coinImage = null;
									pizzaImage = null;
									starImage = null;
									heartImage = null;
									levelImage = null;
									quizImage = null;
									digitSprite = null;
									tallSprite = null;
									endImage = null;
									blockImage = null;
									ch.symbolImage1 = null;
									ch.symbolImage2 = null;
									ch.symbolImage3 = null;
									ch.symbolImage4 = null;
									ch.symbolImage5 = null;
									ch.symbolImage6 = null;
									ch.symbolAnim1 = null;
									ch.symbolAnim2 = null;
									ch.symbolAnim3 = null;
									ch.symbolAnim4 = null;
									ch.symbolAnim5 = null;
									ch.symbolAnim6 = null;

									// A finished challenge moves to a result screen: outside
									// career it saves and goes to screen 203, in career it stores
									// its percent in the career results and goes to 206.
									if (ch.finished)
									{
										if (!BattleScreen.careerMode)
										{
											ch.saveResult();
											BattleScreen.loadScreenImages(203);
											BattleScreen.setNextScreen(203);
											BattleScreen.returnedFromGame = false;
										}
										else
										{
											BattleScreen.careerResults[BattleScreen.careerIndex] = ch.percent;
											BattleScreen.loadScreenImages(206);
											BattleScreen.setNextScreen(206);
											BattleScreen.returnedFromGame = false;
										}
									}

									challenge = null;
									break;
								}

								case 103:
									roundScreen.dispose();
									roundScreen = null;
									break;

								case 104:
									optionScreen.dispose();
									optionScreen = null;
									break;

								default:
									break;
							}

							BattleScreen.reloadImages();
							break;

						case 4:
							panelImage = null;
							cornerLeftImage = null;
							cornerRightImage = null;
							titleImage = null;
							footerImage = null;
							break;

						case 5:
							SaveManager.save();
							break;

						case 6:
							setLastTouch(-1, -1);
							break;

						default:
							break;
					}

					// Clearing the frame clock keeps the next state's loading time from counting
					// as a pause.
					lastTickMillis = -1L;
				}
			}

			// soft keys
			if (gameState != 0)
			{
				// Softkey bounds are reset every frame so checkPressA and checkPressB accept only
				// the buttons drawn now: A at the bottom right with sprite frame 1, B at the
				// bottom left with frame 0.
				final int w = getViewWidth();
				final int h = getViewHeight();
				buttonAX = buttonAY = buttonASize = buttonBX = buttonBY = buttonBSize = -1;
				touchButtonA = touchButtonB = -1;

				if (pickA != -1 || pickB != -1)
				{
					if (pickA != -1)
					{
						touchButtonA = pickA * softkeyWidth;
					}

					if (pickB != -1)
					{
						touchButtonB = pickB * softkeyWidth;
					}

					// Icons are centred in their buttons: with a 60-pixel button, a 40-pixel icon
					// and width 480, the right icon starts at 480 - 30 - 20 = 430, inside the
					// button spanning 420 to 480.
					int val = h - (softkeySprite.height() >> 1) - (softkeyHeightPx >> 1);
					int val2 = w - (softkeySprite.width() >> 1) - (softkeyWidth >> 1);
					int val3 = (softkeySprite.width() >> 1) - (softkeyWidth >> 1);

					if (touchButtonA != -1)
					{
						softkeySprite.drawFrame(g, 1, w - softkeySprite.width(), h - softkeySprite.height());
						DrawUtil.drawRegion(g, softkeyImage, val2, val, touchButtonA, 0, softkeyWidth, softkeyHeightPx);
						buttonAX = w - softkeySprite.width();
						buttonAY = h - softkeySprite.height();
						buttonASize = softkeySprite.width();
					}

					if (touchButtonB != -1)
					{
						softkeySprite.drawFrame(g, 0, 0, h - softkeySprite.height());
						DrawUtil.drawRegion(g, softkeyImage, val3, val, touchButtonB, 0, softkeyWidth, softkeyHeightPx);
						buttonBX = 0;
						buttonBY = h - softkeySprite.height();
						buttonBSize = softkeySprite.width();
					}
				}
			}

			if (gameState == 2 || gameState == 4)
			{
				final int screenW = getViewWidth();
				final int screenH = getViewHeight();

				if (menuShown)
				{
					if (arrowDown)
					{
						fontMain.setHighlight(true);
					}

					// A scrolling prompt moves 2 pixels per frame and wraps once it has moved past
					// the clip width plus the text width.
					if (scrollable)
					{
						int slice = screenW / 2 - (softkeyWidth + 4 + 8);
						int w2 = DrawUtil.imageWidth((Image) null);
						int h2 = DrawUtil.imageHeight((Image) null);

						if (slice > w2 - 8)
						{
							slice = w2 - 8;
						}

						int posX = screenW / 2 - slice;
						int posY = screenH - fontMain.height() - 2;

						DrawUtil.drawRegion(g, null, posX, posY, 0, 0, slice, h2);
						DrawUtil.drawRegion(g, null, posX + slice, posY, w2 - slice, 0, slice, h2);
						DrawUtil.beginClip(g);
						DrawUtil.setClip(g, posX, posY, slice << 1, h2);
						fontMain.drawText(g, textId, posX + (slice << 1) - scrollX, posY, screenW, 0, 1);
						DrawUtil.endClip(g);

						if ((scrollX += 2) > (slice << 1) + scrollLimit)
						{
							scrollX = 0;
						}
					}
					else
					{
						fontMain.drawText(g, textId, 0, screenH - fontMain.fontImage.getHeight(), screenW, 2, arrowUp ? 1 : 0);
					}

					fontMain.setHighlight(false);

					// The prompt line's bounds go to BattleScreen for hit-testing; a tap there or
					// the action key sets menuState to 2 and hides the prompt, which lets state 4
					// move to the menu.
					if (pendingAction != 0)
					{
						BattleScreen.menuRowBounds[1] = fontMain.lastX;
						BattleScreen.menuRowBounds[2] = fontMain.lastY + fontMain.lastHeight - softkeySprite.height();
						BattleScreen.menuRowBounds[3] = fontMain.lastWidth;
						BattleScreen.menuRowBounds[4] = softkeySprite.height();

						int row = BattleScreen.hitTestRow(0);

						if (row != -1 && DrawUtil.pointerIn(fontMain.lastX, fontMain.lastX + fontMain.lastWidth, fontMain.lastY + fontMain.lastHeight - softkeySprite.height(), fontMain.lastY + fontMain.lastHeight))
						{
							pendingKey = pendingAction;
						}

						if (pendingKey == pendingAction)
						{
							menuState = 2;
							menuShown = false;
						}
					}
				}
			}

			// on-screen key bar
			if (gameState != 0 && gameState != 1)
			{
				// The key bar is drawn over everything with the whole canvas as clip: along the
				// bottom in portrait, rotated and centred on the right edge in landscape.
				DrawUtil.saveClip(g);
				DrawUtil.setClip(g, 0, 0, BaseCanvas.canvas.getWidth(), BaseCanvas.canvas.getHeight());

				if (isLandscape() == 0)
				{
					DrawUtil.drawImageTransformed(g, sheetImage, 0, lastHeight - barWidth, 20, 0);
				}
				else
				{
					DrawUtil.drawImageTransformed(g, sheetImage, BaseCanvas.canvas.getWidth() - barWidth, (BaseCanvas.canvas.getHeight() - softkeyHeight) / 2, 20, 6);
				}

				DrawUtil.restoreClip(g);
			}

			// touch crosshair
			if (gameState != 0 && gameState != 1)
			{
				// Crosshair: a black outline under a white cross at the last pointer position,
				// kept for keyRepeatFrames frames after the pointer lifts.
				int posX = pointerX;
				int posY = pointerY;

				if (keyRepeatFrames > 0)
				{
					DrawUtil.setColor(g, 0);
					DrawUtil.drawLine(g, posX - 15, posY - 1, posX + 15, posY - 1);
					DrawUtil.drawLine(g, posX - 1, posY - 15, posX - 1, posY + 15);
					DrawUtil.drawLine(g, posX - 15, posY + 1, posX + 15, posY + 1);
					DrawUtil.drawLine(g, posX + 1, posY - 15, posX + 1, posY + 15);
					DrawUtil.drawLine(g, posX - 16, posY - 1, posX - 16, posY + 1);
					DrawUtil.drawLine(g, posX + 16, posY - 1, posX + 16, posY + 1);
					DrawUtil.drawLine(g, posX - 1, posY - 16, posX + 1, posY - 16);
					DrawUtil.drawLine(g, posX - 1, posY + 16, posX + 1, posY + 16);
					DrawUtil.setColor(g, 16777215);
					DrawUtil.drawLine(g, posX - 15, posY, posX + 15, posY);
					DrawUtil.drawLine(g, posX, posY - 15, posX, posY + 15);

					if (touchIdle)
					{
						keyRepeatFrames -= 1;
					}
				}
			}

			// Enters the pause menu from play on a B softkey press while soundOn is set, or when a
			// pause is being measured. transitionDone keeps the play screen alive, and the softkey
			// choice is saved for the return.
			if (gameState == 2 && (soundOn && checkPressB() || pauseTimerRunning))
			{
				savedPickA = pickA;
				savedPickB = pickB;
				startPauseTimer();

				prevState = gameState;
				nextState = -1;
				gameState = 3;

				BattleScreen.enterScreen(9);
				BattleScreen.loadScreenImages(9);

				transitionDone = true;

				Sound.stop();

				doubleTapFlag = false;
				tapReady = true;

				resetTouch();
			}

			++frameCounter;
			++totalFrames;

			GameScreen game = this;
			// Memory is sampled once every 71 frames (70 countdown frames plus the check); with
			// 4,000,000 bytes total, free memory under 1,200,000 triggers a collection.
			if (game.memoryCheckTimer > 0)
			{
				--game.memoryCheckTimer;
			}
			else
			{
				game.memoryCheckTimer = 70;
				game.totalMemory = Runtime.getRuntime().totalMemory();
				game.freeMemory = Runtime.getRuntime().freeMemory();

				long threshold = game.totalMemory * 30L / 100L;

				if (game.freeMemory < threshold)
				{
					System.gc();
				}
			}

			// Keys pressed this frame are consumed here unless resetFlag was set during it.
			if (!resetFlag)
			{
				pendingKey = 0;
			}

			// a long gap between frames counts as a pause
			if (lastTickMillis != -1L && System.currentTimeMillis() - lastTickMillis >= 3000L)
			{
				// A frame three seconds or more after the previous one counts as a pause; in state
				// 2 the next frame then opens the pause menu.
				startPauseTimer();
			}

			lastTickMillis = System.currentTimeMillis();

			// A resume scheduled by a visibility change restarts sound unless it is already
			// playing, at the track position on screen 205.
			if (resumePending)
			{
				System.out.println(new StringBuffer().append("GameCanvas.ResumeNotify() = ").append(scrollOffset).toString());
				resumePending = false;

				if (!Sound.isPlaying())
				{
					Sound.resume(resumeCode, BattleScreen.currentScreen != 205 ? -1 : BattleScreen.trackPosition);
				}
			}

			needsRepaint = false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the challenge one frame at a time, clipped to its size. loadState 1 loads one resource
	 * per frame under a spinner; loadState 2 reads softkeys and digits, then draws by phase: 0
	 * opening animation, 1 to 3 the board sliding in, a countdown and the board sliding out, 4 to
	 * 6 a new round, 7 digit entry, 8 and 9 the answer and scoring, 10 closing animation, then 11,
	 * which onPaint turns into leaving.
	 */
	private void paintChallenge(Graphics g)
	{
		Challenge ch = challenge;

		DrawUtil.saveClip(g);
		DrawUtil.setClip(g, 0, 0, ch.width, ch.height);

		ch.topY = BattleScreen.drawHeader(g, false, false);
		ch.headerOffset = BattleScreen.drawTitleBar(g);
		fontList.drawText(g, ch.title, ch.width >> 5, fontList.height() / 3 + ch.headerOffset, ch.width, 4, 0);

		// The marker after the title shows when paused; in career mode it is left out at stage 3.
		if (!BattleScreen.careerMode)
		{
			if (paused)
			{
				int iconX = (ch.width >> 5) + fontList.textWidth(Font.toChars(ch.title));
				int iconY = fontList.height() / 3 + ((fontList.height() - BattleScreen.markerIcon.getHeight() >> 1) + ch.headerOffset);
				DrawUtil.drawImage(g, BattleScreen.markerIcon, iconX, iconY);
			}
		}
		else if (paused && BattleScreen.careerStage != 3)
		{
			int iconX = (ch.width >> 5) + fontList.textWidth(Font.toChars(ch.title));
			int iconY = fontList.height() / 3 + ((fontList.height() - BattleScreen.markerIcon.getHeight() >> 1) + ch.headerOffset);
			DrawUtil.drawImage(g, BattleScreen.markerIcon, iconX, iconY);
		}

		switch (ch.loadState)
		{
			case 1:
			{
				// load one resource per frame while the spinner runs
				switch (ch.loadStep)
				{
					case 0:
						if (coinImage == null)
						{
							coinImage = Assets.loadImage(70, 16);
						}
						break;

					case 1:
						if (pizzaImage == null)
						{
							pizzaImage = Assets.loadImage(71, 16);
						}
						break;

					case 2:
						if (starImage == null)
						{
							starImage = Assets.loadImage(69, 16);
						}
						break;

					case 3:
						if (heartImage == null)
						{
							heartImage = Assets.loadImage(72, 16);
						}
						break;

					case 4:
						if (levelImage == null)
						{
							levelImage = Assets.loadImage(73, 16);
						}
						break;

					case 5:
						if (quizImage == null)
						{
							quizImage = Assets.loadImage(74, 16);
						}
						break;

					case 6:
						if (digitSprite == null)
						{
							digitSprite = new Sprite(62, 16, 4, 1);
						}
						break;

					case 7:
						if (tallSprite == null)
						{
							tallSprite = new Sprite(63, 16, 1, 5);
						}
						break;

					case 8:
						if (endImage == null)
						{
							endImage = Assets.loadImage(65, 16);
						}
						break;

					case 9:
						if (blockImage == null)
						{
							blockImage = Assets.loadImage(64, 16);
						}
						break;

					case 10:
						if (ch.symbolImage1 == null)
						{
							ch.symbolImage1 = Assets.loadImage(89, 18);
						}
						break;

					case 11:
						if (ch.symbolImage2 == null)
						{
							ch.symbolImage2 = Assets.loadImage(90, 18);
						}
						break;

					case 12:
						if (ch.symbolImage3 == null)
						{
							ch.symbolImage3 = Assets.loadImage(91, 18);
						}
						break;

					case 13:
						if (ch.symbolImage4 == null)
						{
							ch.symbolImage4 = Assets.loadImage(92, 18);
						}
						break;

					case 14:
						if (ch.symbolImage5 == null)
						{
							ch.symbolImage5 = Assets.loadImage(93, 18);
						}
						break;

					case 15:
						if (ch.symbolImage6 == null)
						{
							ch.symbolImage6 = Assets.loadImage(94, 18);
						}
						break;

					case 16:
						if (ch.symbolAnim1 == null)
						{
							ch.symbolAnim1 = new Sprite(96, 19, 4, 1);
						}
						break;

					case 17:
						if (ch.symbolAnim2 == null)
						{
							ch.symbolAnim2 = new Sprite(97, 19, 4, 1);
						}
						break;

					case 18:
						if (ch.symbolAnim3 == null)
						{
							ch.symbolAnim3 = new Sprite(98, 19, 4, 1);
						}
						break;

					case 19:
						if (ch.symbolAnim4 == null)
						{
							ch.symbolAnim4 = new Sprite(99, 19, 4, 1);
						}
						break;

					case 20:
						if (ch.symbolAnim5 == null)
						{
							ch.symbolAnim5 = new Sprite(100, 19, 4, 1);
						}
						break;

					case 21:
						if (ch.symbolAnim6 == null)
						{
							ch.symbolAnim6 = new Sprite(101, 19, 4, 1);
						}
						break;

					default:
						break;
				}

				// Resources already loaded are kept, so a step may do nothing. Loading ends after
				// step 15, or 21 for extended challenges outside play mode 1; a basic load takes
				// 16 frames.
				++ch.loadStep;

				if (ch.loadStep > (ch.extended && ch.playMode != 1 ? 21 : 15))
				{
					ch.loadState = 2;
					ch.pausedMillis = 0L;
				}

				int posX = ch.width - progressFrame.getWidth() >> 1;
				int posY = ch.height - progressFrame.getHeight() >> 1;

				DrawUtil.drawImage(g, progressFrame, posX, posY);
				posX = ch.width - spinnerSprite.width() >> 1;
				posY = ch.height - spinnerSprite.height() >> 1;

				spinnerSprite.drawFrame(g, ch.spinnerFrame, posX, posY);
				// Spinner frames cycle through the sprite's frame count.
				ch.spinnerFrame = (ch.spinnerFrame + 1) % spinnerSprite.frameCount();
				break;
			}

			case 2:
			{
				int boardBottom = ch.topY + ch.boardHeight;

				// Softkeys arrive as keys -7 (A) and -6 (B), so the phase code treats them like
				// hardware keys.
				if (checkPressA())
				{
					pendingKey = -7;
				}

				if (checkPressB())
				{
					pendingKey = -6;
				}

				switch (ch.phase)
				{
					case 7:
					{
						// a touched digit acts like the matching number key
						if (ch.touchedKey >= 1 && ch.touchedKey <= 9)
						{
							// A touched digit n becomes key code 48 + n.
							pendingKey = 48 + ch.touchedKey;
						}

						ch.touchedKey = -1;

						int digit = pendingKey - 48;

						// Each digit 1 to 9 is appended once; a repeat is ignored. Key 53 appends
						// 5. A digit not in the sequence ends input at once in phase 8.
						if (digit >= 1 && digit <= 9 && !ch.hasInput(digit))
						{
							ch.inputs[ch.inputCount++] = digit;
						}

						if (ch.inputCount > 0 && !DrawUtil.contains(ch.sequence, ch.inputs[ch.inputCount - 1]))
						{
							ch.phase = 8;
						}

						// Once all inputs are given the round ends; when correct, the answer time
						// minus pauses and the round start is added to totalMillis.
						if (ch.inputCount == ch.inputs.length)
						{
							if (BattleScreen.careerMode && BattleScreen.careerStage == 0)
							{
								ch.lives = BattleScreen.careerLives;
							}

							ch.phase = 8;

							if (ch.isCorrect())
							{
								ch.answerMillis = System.currentTimeMillis() - ch.pausedMillis;
								ch.pausedMillis = 0L;
								ch.totalMillis += ch.answerMillis - ch.roundStartMillis;
							}
						}
						break;
					}

					case 8:
						// Any of these keys skips the rest of the answer wait and starts the
						// slide-out.
						switch (pendingKey)
						{
							case -7:
							case -5:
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
							case 5994:
								ch.phase = 9;
								ch.step = 0;
								break;

							default:
								break;
						}
						break;

					default:
						break;
				}

				switch (ch.phase)
				{
					case 0:
					{
						// bars open from the middle, then slide apart
						int half = ch.stepCount >> 1;
						// First half: two 4-pixel bars grow from the centre. With width 480 and
						// stepCount 20: half 10, span 484, 48 pixels per step, so step 3 draws x
						// 96 with width 288. Second half: the bars grow in height around the
						// board's middle and 130 pixels below it, and the art from drawCredits
						// shows inside the lower one.
						int span = ch.width + 4;

						if (ch.step < half)
						{
							int barX = (ch.width >> 1) - span / half * ch.step;
							int barY = ch.topY + (ch.boardHeight >> 1) - 2;
							int barW = span / half * ch.step << 1;
							DrawUtil.drawBar(g, barX, barY, barW, 4, barGreen);
							DrawUtil.drawBar(g, barX, ch.topY + ch.boardHeight + 130 - 2, barW, 4, barRed);
							ch.step++;
							break;
						}

						int topBarY = ch.topY + (ch.boardHeight >> 1) - (int) ((float) (ch.boardHeight >> 1) / half * (ch.step - half));
						int topBarW = ch.width + 4;
						int topBarH;

						if ((topBarH = (int) ((float) ch.boardHeight / half * (ch.step - half))) <= 4)
						{
							topBarH = 4;
							topBarY -= 2;
						}

						DrawUtil.drawBar(g, -2, topBarY, topBarW, topBarH, barGreen);

						int lowBarY = ch.topY + ch.boardHeight + 130 - (int) (130.0F / half * (ch.step - half));
						int lowBarW = ch.width + 4;
						int lowBarH;

						if ((lowBarH = (int) (260.0F / half * (ch.step - half))) <= 4)
						{
							lowBarH = 4;
							lowBarY -= 2;
						}

						DrawUtil.drawBar(g, -2, lowBarY, lowBarW, lowBarH, barRed);

						if (lowBarH > 4)
						{
							DrawUtil.saveClip(g);
							DrawUtil.setClip(g, 0, lowBarY + 2, ch.width, lowBarH - 4);
							drawCredits(g, ch.topY + ch.boardHeight + 2);
							DrawUtil.restoreClip(g);
						}

						if (ch.step < ch.stepCount - 1)
						{
							ch.step++;
							break;
						}

						ch.step = 0;
						ch.phase = 1;
						break;
					}

					case 1:
					{
						// The board slides in from the right: the offset falls from the width to 0
						// over stepCount steps.
						int offsetX = ch.width - (int) ((float) ch.width / ch.stepCount * ch.step);
						ch.drawBoard(g);
						ch.drawOverlay(g);
						DrawUtil.drawImage(g, progressFrame, offsetX + (ch.width >> 1) - (progressFrame.getWidth() >> 1), boardBottom + 130 - (progressFrame.getHeight() >> 1));
						fontTiny.draw(g, fontTiny.encode(new StringBuffer().append(ch.timeLimit).append("").toString()), offsetX + (ch.width >> 1) - (fontTiny.stringWidth(new StringBuffer().append(ch.timeLeft).append("").toString()) >> 1), boardBottom + 130 - (fontTiny.height() >> 1));

						if (ch.step < ch.stepCount)
						{
							ch.step++;
							break;
						}

						ch.step = 0;
						ch.phase = 2;
						ch.phaseStartMillis = System.currentTimeMillis();
						ch.pausedMillis = 0L;
						break;
					}

					case 2:
					{
						if (ch.soundPending)
						{
							Sound.play(2, 0);
							ch.soundPending = false;
						}

						// Whole seconds left, excluding pause time: a 10-second limit after 4500
						// ms gives 10 - 4 = 6.
						ch.timeLeft = (int) (ch.timeLimit - (System.currentTimeMillis() - ch.phaseStartMillis - ch.pausedMillis) / 1000L);
						ch.drawBoard(g);
						ch.drawOverlay(g);
						DrawUtil.drawImage(g, progressFrame, 0 + (ch.width >> 1) - (progressFrame.getWidth() >> 1), boardBottom + 130 - (progressFrame.getHeight() >> 1));
						fontTiny.draw(g, fontTiny.encode(new StringBuffer().append(ch.timeLeft).append("").toString()), 0 + (ch.width >> 1) - (fontTiny.stringWidth(new StringBuffer().append(ch.timeLeft).append("").toString()) >> 1), boardBottom + 130 - (fontTiny.height() >> 1));

						if (ch.timeLeft <= 0)
						{
							ch.step = 0;
							ch.timeLeft = 0;
							ch.phase = 3;
							ch.phaseStartMillis = System.currentTimeMillis();
						}
						break;
					}

					case 3:
					{
						// The board slides out to the left over stepCount steps.
						int offsetX = -(int) ((float) ch.width / ch.stepCount * ch.step);
						ch.drawBoard(g);
						ch.drawOverlay(g);
						DrawUtil.drawImage(g, progressFrame, offsetX + (ch.width >> 1) - (progressFrame.getWidth() >> 1), boardBottom + 130 - (progressFrame.getHeight() >> 1));
						fontTiny.draw(g, fontTiny.encode(new StringBuffer().append(ch.timeLeft).append("").toString()), offsetX + (ch.width >> 1) - (fontTiny.stringWidth(new StringBuffer().append(ch.timeLeft).append("").toString()) >> 1), boardBottom + 130 - (fontTiny.height() >> 1));

						if (ch.step < ch.stepCount)
						{
							ch.step++;
							break;
						}

						ch.step = 0;
						ch.phase = 4;
						ch.pausedMillis = 0L;
						break;
					}

					case 4:
					{
						ch.touchedKey = -1;
						ch.drawTopBar(g);
						ch.drawBottomBar(g);

						// A round is built once per newRound; toggling inside this branch clears
						// the flag. Play mode 1 sets its two targets from 4 and 8 plus random
						// offsets on round 1, and fills or resets the round depending on
						// freeIndex.
						if (ch.newRound)
						{
							if (ch.playMode == 1)
							{
								ch.failed = false;

								if (ch.round == 1)
								{
									ch.targets[0] = 4 + DrawUtil.random(0, 3);
									ch.targets[1] = 8 + DrawUtil.random(0, 2);
								}

								if (ch.freeIndex() >= 0)
								{
									ch.fillRound();
								}
								else
								{
									ch.resetRound();
								}
							}
							else
							{
								ch.createRound();
							}

							ch.newRound = !ch.newRound;
						}

						// The new round slides in from the right; phase 5 then starts timing it.
						int offsetX = ch.width - (int) ((float) ch.width / ch.stepCount * ch.step);
						setLastTouch(-1, 3);
						ch.drawBoard(g);
						ch.drawItems(g, offsetX, ch.topY, ch.boardHeight);
						ch.drawOverlay(g);
						ch.drawQuestion(g, offsetX, boardBottom);

						if (ch.step < ch.stepCount)
						{
							ch.step++;
							break;
						}

						ch.step = 0;
						ch.phase = 5;
						ch.roundStartMillis = System.currentTimeMillis();
						ch.pausedMillis = 0L;
						break;
					}

					case 5:
						// Phase 5 draws the round at rest; this method does not advance it.
						ch.drawTopBar(g);
						ch.drawBottomBar(g);
						setLastTouch(-1, 3);
						ch.drawBoard(g);
						ch.drawItems(g, 0, ch.topY, ch.boardHeight);
						ch.drawOverlay(g);
						ch.drawQuestion(g, 0, boardBottom);
						break;

					case 6:
						// In play mode 1 the question slides out left while the answer area slides
						// in, then digit entry starts with a fresh round clock; other modes draw
						// only the bars here.
						ch.drawTopBar(g);
						ch.drawBottomBar(g);

						if (ch.playMode == 1)
						{
							setLastTouch(-1, 3);
							ch.drawBoard(g);
							ch.drawOverlay(g);
							ch.drawQuestion(g, -(int) ((float) ch.width / ch.stepCount * ch.step), boardBottom);

							int offsetX = ch.width - (int) ((float) ch.width / ch.stepCount * ch.step);
							ch.drawAnswer(g, offsetX, boardBottom);
							ch.drawItems(g, offsetX, ch.topY, ch.boardHeight);

							if (ch.step < ch.stepCount)
							{
								ch.step++;
							}
							else
							{
								ch.step = 0;
								ch.pausedMillis = 0L;
								ch.phase = 7;
								ch.roundStartMillis = System.currentTimeMillis();
							}
						}
						break;

					case 7:
						ch.drawTopBar(g);
						ch.drawBottomBar(g);
						setLastTouch(-1, 3);
						ch.drawBoard(g);
						ch.drawItems(g, 0, ch.topY, ch.boardHeight);
						ch.drawOverlay(g);
						ch.drawAnswer(g, 0, boardBottom);
						break;

					case 8:
						// Shows softkey icon 4 on the left and waits waitSteps frames before the
						// slide-out.
						ch.drawTopBar(g);
						ch.drawBottomBar(g);
						setLastTouch(4, 3);
						ch.drawBoard(g);
						ch.drawItems(g, 0, ch.topY, ch.boardHeight);
						ch.drawOverlay(g);
						ch.drawAnswer(g, 0, boardBottom);

						if (ch.step < ch.waitSteps)
						{
							ch.step++;
							break;
						}

						ch.phase = 9;
						ch.step = 0;
						break;

					case 9:
					{
						// Slide-out; roundEnding is raised from the last-but-one step.
						ch.drawTopBar(g);
						ch.drawBottomBar(g);

						int offsetX = -(int) ((float) ch.width / ch.stepCount * ch.step);
						setLastTouch(-1, 3);
						ch.drawBoard(g);
						ch.drawItems(g, offsetX, ch.topY, ch.boardHeight);
						ch.drawOverlay(g);
						ch.drawAnswer(g, offsetX, boardBottom);

						if (ch.step < ch.stepCount)
						{
							ch.step++;

							if (ch.step >= ch.stepCount - 1)
							{
								ch.roundEnding = true;
							}
						}
						else
						{
							if (ch.isCorrect())
							{
								ch.correctCount++;
								ch.failed = false;
							}
							else
							{
								ch.failed = true;
							}

							ch.step = 0;

							// With baseRounds 1 and rounds 10, round numbers below 10 continue; in
							// career stage 0 a negative careerLives ends the run instead.
							if (ch.round < ch.baseRounds - 1 + ch.rounds)
							{
								if (BattleScreen.careerMode)
								{
									if (BattleScreen.careerStage == 0 && BattleScreen.careerLives < 0)
									{
										ch.phase = 10;
										BattleScreen.careerOver = true;
									}
									else
									{
										ch.phase = 4;
										ch.round++;
										ch.newRound = !ch.newRound;
										ch.roundEnding = false;
									}
								}
								else
								{
									ch.phase = 4;
									ch.round++;
									ch.newRound = !ch.newRound;
									ch.roundEnding = false;
								}
							}
							else
							{
								// score: share of correct answers plus a time bonus
								float bonus = 100.0F / ch.rounds / 2.0F * ((ch.parMillis * ch.correctCount - ch.totalMillis) / 1000.0F) / ch.rounds;
								// Score: 100 / rounds per correct answer plus a time bonus,
								// clamped to 0 to 100. With 10 rounds, 8 correct, parMillis 3000
								// and totalMillis 20000: base 80, bonus 5 × 4 / 10 = 2, percent
								// 82. Slower answers make the bonus negative.
								ch.percent = (int) (100.0F / ch.rounds * ch.correctCount);
								ch.percent = (int) (ch.percent + bonus);

								if (ch.percent > 100)
								{
									ch.percent = 100;
								}
								else if (ch.percent < 0)
								{
									ch.percent = 0;
								}

								ch.phase = 10;
							}

							// In career stage 2 a single wrong answer ends the run, scored the
							// same way.
							if (BattleScreen.careerStage == 2 && ch.failed && BattleScreen.careerMode)
							{
								ch.phase = 10;
								BattleScreen.careerOver = true;

								float bonus = 100.0F / ch.rounds / 2.0F * ((ch.parMillis * ch.correctCount - ch.totalMillis) / 1000.0F) / ch.rounds;
								ch.percent = (int) (100.0F / ch.rounds * ch.correctCount);
								ch.percent = (int) (ch.percent + bonus);

								if (ch.percent > 100)
								{
									ch.percent = 100;
								}
								else if (ch.percent < 0)
								{
									ch.percent = 0;
								}
							}
						}

						ch.pausedMillis = 0L;
						break;
					}

					case 10:
					{
						// reverse of the opening animation
						int half = ch.stepCount >> 1;
						// Mirrors the opening animation step for step, then phase 11 signals
						// onPaint to leave.
						int span = ch.width + 4;

						if (ch.step < half)
						{
							int topBarY = ch.topY + (ch.boardHeight >> 1) - (int) ((float) (ch.boardHeight >> 1) / half * (half - ch.step - 1)) - 2;
							int topBarW = ch.width + 4;
							int topBarH;

							if ((topBarH = (int) ((float) ch.boardHeight / half * (half - ch.step - 1))) <= 4)
							{
								topBarH = 4;
								topBarY -= 2;
							}

							DrawUtil.drawBar(g, -2, topBarY, topBarW, topBarH, barGreen);

							int lowBarY = ch.topY + ch.boardHeight + 130 - (int) (130.0F / half * (half - ch.step - 1)) - 2;
							int lowBarW = ch.width + 4;
							int lowBarH;

							if ((lowBarH = (int) (260.0F / half * (half - ch.step - 1))) <= 4)
							{
								lowBarH = 4;
								lowBarY -= 2;
							}

							DrawUtil.drawBar(g, -2, lowBarY, lowBarW, lowBarH, barRed);

							if (lowBarH > 4)
							{
								DrawUtil.saveClip(g);
								DrawUtil.setClip(g, 0, lowBarY + 2, ch.width, lowBarH - 4);
								drawCredits(g, ch.topY + ch.boardHeight + 2);
								DrawUtil.restoreClip(g);
							}

							ch.step++;
							break;
						}

						DrawUtil.drawBar(g, (ch.width >> 1) - span / half * (half - (ch.step - half) - 1), ch.topY + (ch.boardHeight >> 1) - 2, span / half * (half - (ch.step - half) - 1) << 1, 4, barGreen);
						DrawUtil.drawBar(g, (ch.width >> 1) - span / half * (half - (ch.step - half) - 1), ch.topY + ch.boardHeight + 130 - 2, span / half * (half - (ch.step - half) - 1) << 1, 4, barRed);

						if (ch.step < ch.stepCount - 1)
						{
							ch.step++;
							break;
						}

						ch.step = 0;
						ch.phase = 11;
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

		DrawUtil.restoreClip(g);
	}

	/**
	 * Applies a requested state: loads and initialises what the target needs, then makes it
	 * current and clears input. Does nothing while transitionDone is set or nothing is requested.
	 * State 4 has no case: its images are loaded on entering state 1 and kept until state 4 is
	 * left.
	 */
	private synchronized void advanceState()
	{
		if (transitionDone)
		{
			return;
		}

		if (nextState == -1)
		{
			return;
		}

		doubleTapFlag = false;
		tapReady = true;

		resetTouch();

		switch (nextState)
		{
			case 0:
				logoImage = loadImage("/logo.png");
				frameCounter = 0;
				logoDone = false;
				break;

			case 1:
			{
				panelImage = DrawUtil.loadImage(17, 10);
				cornerLeftImage = DrawUtil.loadImage(10, 10);
				cornerRightImage = DrawUtil.loadImage(11, 10);
				DrawUtil.loadImage(12, 10);
				titleImage = DrawUtil.loadImage(8, 10);
				footerImage = DrawUtil.loadImage(23, 11);
				frameCounter = 0;

				// textId indexes stringTable; the marquee offset restarts only when it changes.
				int limit = 215;

				if (limit != textIdCache)
				{
					scrollX = 0;
					textId = limit;
					textIdCache = limit;
				}

				// The prompt's text width bounds the marquee; key -5 confirms it, and it is shown
				// highlighted without scrolling.
				scrollLimit = fontMain.textWidth(getString(textId).toCharArray());
				pendingAction = -5;
				arrowUp = false;
				arrowDown = false;
				scrollable = false;
				arrowUp = true;
				arrowDown = true;
				menuShown = true;
				menuState = 1;

				setLastTouch(-1, -1);
				break;
			}

			case 2:
				BattleScreen.releaseImages();
				BattleScreen.computeLayoutTop(false);

				switch (screenId)
				{
					case 100:
					{
						Sound.stop();
						// Career runs pass level and target from BattleScreen; otherwise fixed
						// values are used.
						int val = BattleScreen.careerMode ? BattleScreen.careerLevel : 1;
						int val2 = BattleScreen.careerMode ? BattleScreen.careerTargets[BattleScreen.careerIndex] : 20;

						modeScreen = new ModeScreen(val, val2, 20, 50, 80, 100, paused, pauseCount);
						modeScreen.start();
						break;
					}

					case 101:
						Sound.stop();
						resultScreen = new ResultScreen(BattleScreen.careerMode ? BattleScreen.careerLevel : 1, BattleScreen.careerMode ? BattleScreen.careerTargets[BattleScreen.careerIndex] : 10, BattleScreen.careerMode ? 20 : 10, 30, paused, pauseCount);
						resultScreen.start();
						break;

					case 102:
					{
						Sound.stop();
						challenge = new Challenge(BattleScreen.careerMode ? BattleScreen.careerLevel : 1, BattleScreen.careerMode ? BattleScreen.careerTargets[BattleScreen.careerIndex] : 10, BattleScreen.careerMode ? 20 : 10, paused, pauseCount);

						// The challenge is sized to the current view and starts loading at step 0
						// with phase 0.
						Challenge ch = challenge;
						ch.width = getViewWidth();
						ch.height = getViewHeight();
						ch.layoutMode = isLandscape();
						ch.boardHeight = ch.layoutMode == 0 ? 100 : 64;
						ch.loadStep = 0;
						ch.loadState = 1;
						ch.finished = false;
						fontList.resetCache();
						ch.phase = 0;
						break;
					}

					case 103:
						Sound.stop();
						roundScreen = new RoundScreen(BattleScreen.careerMode ? BattleScreen.careerLevel : 1, BattleScreen.careerMode ? BattleScreen.careerTargets[BattleScreen.careerIndex] : 10, BattleScreen.careerMode ? 20 : 10, paused, pauseCount);
						roundScreen.start();
						break;

					case 104:
						Sound.stop();
						optionScreen = new OptionScreen(BattleScreen.careerMode ? BattleScreen.careerLevel : 1, BattleScreen.careerMode ? BattleScreen.careerTargets[BattleScreen.careerIndex] : 10, BattleScreen.careerMode ? 20 : 10, paused, pauseCount);
						optionScreen.start();
						break;

					default:
						break;
				}

				pauseTimerRunning = false;
				menuActive = false;
				setLastTouch(-1, 3);
				break;

			case 3:
				menuActive = true;

				// Unless a screen set soundEnabled to skip it, entering the menu loads and enters
				// BattleScreen screen 0; the flag is then cleared.
				if (!BattleScreen.soundEnabled)
				{
					BattleScreen.loadScreenImages(0);
					BattleScreen.enterScreen(0);
				}

				BattleScreen.soundEnabled = false;
				break;

			case 5:
				BattleScreen.loadScreenImages(5);
				BattleScreen.enterScreen(5);
				setLastTouch(0, -1);
				break;

			case 6:
				BattleScreen.loadScreenImages(6);
				BattleScreen.enterScreen(6);
				setLastTouch(0, -1);
				System.gc();
				break;

			default:
				break;
		}

		// The latch is armed so the first press in the new state registers, and the frame clock is
		// cleared so load time is not a pause.
		gameState = nextState;
		nextState = -1;

		keyCode = 0;
		pendingKey = 0;
		keyLatch = true;
		lastTickMillis = -1L;
	}

	/**
	 * True when the right softkey is shown and either key -7 is pending or an active touch lies
	 * inside its bounds; a touch is consumed by clearing touchActive so it counts once.
	 */
	public static boolean checkPressA()
	{
		if (touchButtonA != -1 && pendingKey == -7)
		{
			return true;
		}

		if (touchActive && touchButtonA != -1 && touchX >= buttonAX && touchX <= buttonAX + buttonASize && touchY >= buttonAY && touchY <= buttonAY + buttonASize)
		{
			touchActive = false;

			return true;
		}

		return false;
	}

	/**
	 * Same test for the left softkey, with key -6.
	 */
	public static boolean checkPressB()
	{
		if (touchButtonB != -1 && pendingKey == -6)
		{
			return true;
		}

		if (touchActive && touchButtonB != -1 && touchX >= buttonBX && touchX <= buttonBX + buttonBSize && touchY >= buttonBY && touchY <= buttonBY + buttonBSize)
		{
			touchActive = false;

			return true;
		}

		return false;
	}

	/**
	 * Returns and clears a detected double tap, resetting tap timing so the next press opens a new
	 * pair.
	 */
	public static boolean consumeTapFlag()
	{
		if (doubleTapFlag)
		{
			doubleTapFlag = false;
			tapReady = true;
			tapStartMillis = 0L;
			tapEndMillis = 0L;
			tapNowMillis = 0L;
			lastTapMillis = 0L;

			return true;
		}

		return false;
	}

	/**
	 * Returns null when the resource cannot be read; callers must cope with it.
	 */
	public static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return null;
		}
	}

	/**
	 * Sets the softkey icons: nextA for the right button, nextB for the left, -1 hides one; (-1,
	 * 3) shows only the left button with icon 3.
	 */
	static void setLastTouch(int nextA, int nextB)
	{
		pickA = nextA;
		pickB = nextB;
	}

	/**
	 * Reads /LG_ plus the code: a big-endian 16-bit count, then that many strings. The old table
	 * is dropped first, so if opening or reading the count fails, stringTable stays null and
	 * getString returns ".?.". Only a full read records the code and saves.
	 */
	public static void loadLanguage(String langCode)
	{
		if (stringTable != null)
		{
			int len = stringTable.length;

			for (int i = 0; i < len; i++)
			{
				stringTable[i] = null;
			}

			stringTable = null;
		}

		try
		{
			InputStream inputStream = Assets.openStream(new StringBuffer().append("/LG_").append(langCode).toString());
			DataInputStream dataInputStream = new DataInputStream(inputStream);

			int stringCount = (dataInputStream.read() & 0xFF) << 8 | dataInputStream.read() & 0xFF;

			stringTable = new String[stringCount];

			for (int i = 0; i < stringCount; i++)
			{
				stringTable[i] = readString(dataInputStream);
			}

			dataInputStream.close();
			language = langCode;

			SaveManager.save();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Length is a big-endian 16-bit value, then one byte per character, so only character codes 0
	 * to 255 can be stored; returns "" if reading throws.
	 */
	private static String readString(DataInputStream dis)
	{
		try
		{
			StringBuffer sb = new StringBuffer(256);
			int strLen = (dis.read() & 0xFF) << 8 | dis.read() & 0xFF;

			for (int i = 0; i < strLen; i++)
			{
				sb.append((char) dis.read());
			}

			return new String(sb);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return new String("");
		}
	}

	/**
	 * A missing table or out-of-range index yields ".?." instead of an exception.
	 */
	public static String getString(int index)
	{
		try
		{
			return stringTable[index];
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return ".?.";
		}
	}

	/**
	 * Splits /lang.ini into non-empty lines at CR or LF, stopping at a zero byte or end of stream;
	 * a final line must end with CR or LF to be kept. On a read error langCount becomes 1.
	 */
	private static void loadLangIni()
	{
		try
		{
			langLines = new Vector();
			InputStream inputStream = Assets.openStream("/lang.ini");
			StringBuffer sb = new StringBuffer();
			int ch;

			while ((ch = inputStream.read()) > 0)
			{
				if (ch == 13 || ch == 10)
				{
					if (sb.length() != 0)
					{
						langLines.addElement(sb.toString());
						sb.delete(0, sb.length());
					}
				}
				else
				{
					sb.append((char) ch);
				}
			}

			inputStream.close();

			langCount = langLines.size();
			langCodes = new String[langCount];

			for (int i = 0; i < langCount; i++)
			{
				langCodes[i] = new String((String) langLines.elementAt(i));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			langCount = 1;
		}
	}

	/**
	 * Reads launch options from app properties: orientation, link mode and URL, whether to show
	 * the previous screen, and a background colour. Link mode: absent gives 0 and an empty URL,
	 * "no" gives 1, any other value gives 2 with the URL read from the property named by the
	 * link-name property. An exception sets mode 0 and URL "?"; the results are logged.
	 */
	private void readAppProperties()
	{
		wapLinkColor = 0;
		wapLinkPrevScreen = false;
		// Defaults apply when a property is absent.
		orientation = 1;

		String waplinkActivate = null;

		try
		{
			System.gc();

			String orientationProp;

			if ((orientationProp = app.getAppProperty("INFUSIO-ORIENTATION-TYPE")) != null)
			{
				if (orientationProp.toLowerCase().equals("port-land"))
				{
					orientation = 2;
				}
			}

			if ((waplinkActivate = app.getAppProperty("INFUSIO-WAPLINK-ACTIVATE")) != null)
			{
				if (waplinkActivate.toLowerCase().equals("no"))
				{
					wapLinkMode = 1;
					wapLinkUrl = new String("");
				}
				else
				{
					wapLinkMode = 2;

					String urlName = app.getAppProperty("INFUSIO-WAPLINK-NAME");
					wapLinkUrl = new String(app.getAppProperty(urlName));
				}
			}
			else
			{
				wapLinkMode = 0;
				wapLinkUrl = new String("");
			}

			String prevScreenProp;

			if ((prevScreenProp = app.getAppProperty("INFUSIO-WAPLINK-PREVSCREEN")) != null)
			{
				if (prevScreenProp.toLowerCase().equals("yes"))
				{
					wapLinkPrevScreen = true;
				}
			}
			else
			{
				wapLinkPrevScreen = false;
			}

			String bgColorProp;

			if ((bgColorProp = app.getAppProperty("INFUSIO-WAPLINK-BACKGROUND-COLOR")) != null)
			{
				wapLinkColor = parseColor(bgColorProp);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			wapLinkMode = 0;
			wapLinkUrl = new String("?");
		}

		System.out.println("*************************************");
		System.out.println(new StringBuffer().append("INFUSIO-WAPLINK-ACTIVATE:\t").append(waplinkActivate).toString());
		System.out.println(new StringBuffer().append("WapLinkUrl:\t\t\t\t\t").append(wapLinkUrl).toString());
		System.out.println(new StringBuffer().append("WapLinkColor:\t\t\t\t").append(wapLinkColor).toString());
		System.out.println(new StringBuffer().append("WapLinkScreen:\t\t\t\t").append(wapLinkPrevScreen).toString());
		System.out.println("*************************************");
	}

	// parses "#RRGGBB"
	private static int parseColor(String colorStr)
	{
		// Parses "#RRGGBB" one hex digit at a time: "#FF8000" gives r 255, g 128, b 0 and
		// 0xFF8000. A non-hex digit keeps the components parsed so far and leaves the rest 0.
		int r = 0, g = 0, b = 0;

		try
		{
			r = Integer.parseInt(colorStr.substring(1, 2), 16) << 4;
			r = r + Integer.parseInt(colorStr.substring(2, 3), 16);

			g = Integer.parseInt(colorStr.substring(3, 4), 16) << 4;
			g = g + Integer.parseInt(colorStr.substring(4, 5), 16);

			b = Integer.parseInt(colorStr.substring(5, 6), 16) << 4;
			b = b + Integer.parseInt(colorStr.substring(6, 7), 16);
		}
		catch (NumberFormatException ex)
		{
			ex.printStackTrace();
		}

		return (r << 16) + (g << 8) + b;
	}

	/**
	 * Fills the whole canvas, key bar area included, with colour 0.
	 */
	private static void drawBackground(Graphics g, int mode)
	{
		int screenW = BaseCanvas.canvas.getWidth();
		int screenH = BaseCanvas.canvas.getHeight();

		DrawUtil.setClip(g, 0, 0, screenW, screenH);
		DrawUtil.fillColorRect(g, 0, 0, screenW, screenH, 0);
	}

	/**
	 * Draws challenge art relative to a point 400 pixels left of the view centre and 53 above
	 * baseY: a 6 by 4 diagonal grid of stars, each column 70 right and 28 down, each row 60 left
	 * and 33 down, then single images at fixed offsets, using images paintChallenge loaded.
	 */
	public static void drawCredits(Graphics g, int baseY)
	{
		int offsetX = (getViewWidth() >> 1) - 400;
		int offsetY = baseY + 136 - 189;
		int curX = offsetX + 300;
		int curY = offsetY + 83;

		for (int row = 0; row < 6; row++)
		{
			for (int col = 0; col < 4; col++)
			{
				DrawUtil.drawImage(g, starImage, curX + col * 70, curY + col * 28);
			}

			curX -= 60;
			curY += 33;
		}

		DrawUtil.drawImage(g, levelImage, offsetX + 364, offsetY + 14);
		DrawUtil.drawImage(g, pizzaImage, offsetX + 209, offsetY + 130);
		DrawUtil.drawImage(g, pizzaImage, offsetX + 133, offsetY + 182);

		int imgX = offsetX + 159;
		int imgY = offsetY + 152;
		DrawUtil.drawImage(g, quizImage, imgX, imgY);
		DrawUtil.drawImage(g, quizImage, imgX, imgY);
		DrawUtil.drawImage(g, heartImage, offsetX + 255, offsetY + 37);
		DrawUtil.drawImage(g, coinImage, offsetX + 401, offsetY + 212);
		DrawUtil.drawImage(g, coinImage, offsetX + 311, offsetY + 272);
	}

	/**
	 * Clears the progress arrays of currentSlot and saves; levels 0 and 1 of unlockedA and
	 * unlockedE keep their state, so the default openings survive. currentSlot must be 0 to 2.
	 */
	public static void resetSaveSlot()
	{
		for (int level = 0; level < 5; level++)
		{
			if (level > 1)
			{
				unlockedA[currentSlot][level] = false;
				unlockedA[currentSlot][level] = false;
				unlockedE[currentSlot][level] = false;
				unlockedE[currentSlot][level] = false;
			}

			unlockedB[currentSlot][level] = false;
			clearedC[currentSlot][level] = false;
			clearedD[currentSlot][level] = false;
			clearedF[currentSlot][level] = false;
			clearedG[currentSlot][level] = false;
			clearedH[currentSlot][level] = false;
			flagsArrayA[currentSlot] = false;
			flagsArrayB[currentSlot] = false;

			scoreA[currentSlot][level] = 0;
			scoreB[currentSlot][level] = 0;

			for (int slot = 0; slot < 10; slot++)
			{
				timesA[currentSlot][level][slot] = 0;
				flagsA[currentSlot][level][slot] = false;
				timesB[currentSlot][level][slot] = 0;
				flagsB[currentSlot][level][slot] = false;
			}

			posF[currentSlot][level][0] = 0;
			posF[currentSlot][level][1] = 0;
			posG[currentSlot][level][0] = 0;
			posG[currentSlot][level][1] = 0;
			posH[currentSlot][level][0] = 0;
			posH[currentSlot][level][1] = 0;
			posI[currentSlot][level][0] = 0;
			posI[currentSlot][level][1] = 0;
		}

		for (int slot = 0; slot < 3; slot++)
		{
			extraFlagsA[currentSlot][slot] = false;
			extraFlagsB[currentSlot][slot] = false;
			extraFlagsC[currentSlot][slot] = false;
			extraFlagsD[currentSlot][slot] = false;
			countC[currentSlot][slot] = 0;

			for (int rank = 0; rank < 10; rank++)
			{
				timesC[currentSlot][slot][rank] = 0;
				flagsC[currentSlot][slot][rank] = false;
			}
		}

		lastA[currentSlot] = 0;

		for (int index = 0; index < 10; index++)
		{
			recordD[currentSlot][index] = 0;
			recordE[currentSlot][index] = 0;

			for (int group = 0; group < 5; group++)
			{
				timesD[currentSlot][index][group] = 0;
				timesE[currentSlot][index][group] = 0;
			}
		}

		SaveManager.save();
	}

	/**
	 * Starts only in state 2 and only when not running, so later calls keep the first start time.
	 */
	private static void startPauseTimer()
	{
		if (!pauseTimerRunning && gameState == 2)
		{
			elapsedMillis = 0L;
			startMillis = System.currentTimeMillis();
			pauseTimerRunning = true;
		}
	}

	/**
	 * Reads the viewport chosen by viewIndex; 0 if that fails, as do the other getView methods.
	 */
	public static int getViewX()
	{
		try
		{
			Viewport v = viewports[viewIndex];
			return v.x;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return 0;
		}
	}

	public static int getViewY()
	{
		try
		{
			Viewport v = viewports[viewIndex];
			return v.y;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return 0;
		}
	}

	public static int getViewWidth()
	{
		try
		{
			Viewport v = viewports[viewIndex];
			return v.width;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return 0;
		}
	}

	public static int getViewHeight()
	{
		try
		{
			Viewport v = viewports[viewIndex];
			return v.height;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			return 0;
		}
	}

	// 1 when the full screen is wider than tall, else 0
	public static int isLandscape()
	{
		// Reads the full size stored in viewports[0] by the last updateLayout.
		try
		{
			if (viewports[0].fullWidth > viewports[0].fullHeight)
			{
				return 1;
			}

			return 0;
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	/**
	 * Selects viewport 0, so the getView methods report the drawable area.
	 */
	private static void resetView(int viewType)
	{
		viewIndex = 0;
	}

}
