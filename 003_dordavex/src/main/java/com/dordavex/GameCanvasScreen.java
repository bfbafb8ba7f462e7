/*
 * Runs the whole game as one frame loop. Each render call applies any pending state change, picks
 * the next state from the current screen's input or completion check, draws the current screen
 * when no change is pending, and frees the resources of a screen being left. The states are an
 * intro logo, a splash, two GameScreen screens before the banner, the GameScreen menu state, and a
 * host state for five sub-screens; one of those, the timed sequence round, is stepped and drawn
 * inline here. Static fields hold three player profiles, fonts, loaded strings, soft-key icons and
 * pause/resume bookkeeping shared with GameScreen and the sub-screens. Key presses are latched
 * once per update() call and cleared after each frame.
 */
package com.dordavex;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvasScreen extends Scene
{
	/**
	 * When true, the right soft-key check near the end of render can open the pause menu from
	 * screen 2; nothing in this class clears it.
	 */
	public static boolean autoAdvance = true;
	/**
	 * Current state: 0 draws the logo once, 1 shows the logo until 56 ticks, 2 hosts the
	 * sub-screen chosen by subScreen (100 to 104), 3 runs GameScreen menus, 4 draws the banner
	 * composition, and 5 and 6 paint GameScreen screens.
	 */
	public static int currentScreen;
	/**
	 * Pending state for changeState, with -1 meaning none; render chooses it and the next frame's
	 * changeState applies it, so a switch takes effect one frame after it is chosen.
	 */
	public static int nextState;
	/**
	 * Set to 2 when the pause menu opens from screen 2; menu action 127 only resumes into screen 2
	 * while it still holds 2.
	 */
	private int previousState;
	/**
	 * Set after screen 0 draws the logo once, so screen 0 lasts one drawn frame and then selects
	 * state 1.
	 */
	private boolean introDone;
	/**
	 * lastWidth is compared against the live width in updateLayout to detect a resize; landscape
	 * is judged from the zone sizes, not from these fields.
	 */
	private static int screenWidth, screenHeight, lastWidth, lastHeight, lastState;
	/**
	 * keyCode holds the first key seen since the last update() (remapped outside screen 2) and is
	 * zeroed at the end of every render; lastKeyCode is cleared by update().
	 */
	public static int lastKeyCode, keyCode;
	/**
	 * True while the next key press may be recorded; onKeyPressed clears it, so later presses in
	 * the same frame only touch lastKeyCode.
	 */
	private static boolean keyPending;
	/**
	 * Frames since the last state change; changeState resets it, and screen 1 waits for 56 of
	 * them.
	 */
	private static int ticks = 0;
	public static int frameTotal;
	/**
	 * Counts down frames between heap checks; at zero a check runs and the count restarts at 70.
	 */
	private int gcCounter;
	/**
	 * Created when entering state 1, drawn only on screen 4, and dropped when screen 4 is left;
	 * shipImage and heroImage follow the same lifetime.
	 */
	private static Image pendingLogo = null;
	private static Image shipImage = null;
	private static Image heroImage = null;
	/**
	 * Tiled by the band open and close animation of the sequence round; built once in
	 * resourcesLoaded, as is shadowImage.
	 */
	static Image highlightImage = null;
	static Image shadowImage = null;
	static Image sideImage = null;
	static Image glowImage = null;
	/**
	 * Logo loaded when entering state 0 and dropped when state 1 is left.
	 */
	private static Image splashImage = null;
	/**
	 * Loaded in the constructor so the round's loading spinner can draw before any other round
	 * resource exists.
	 */
	static Image cursorImage = null;
	/**
	 * hintSprite, starSprite, glowImage, bonusImage and sparkSprite serve the sequence round; the
	 * first four are loaded one per frame during its loading phase and nulled when it is left.
	 */
	static Sprite hintSprite = null;
	static Sprite starSprite = null;
	static Image bonusImage = null;
	static Sprite sparkSprite = null;
	/**
	 * Glyph fonts built in resourcesLoaded from a sprite plus the character order of its tiles;
	 * fontDigits draws the round's countdown.
	 */
	public static GlyphText fontLarge;
	public static GlyphText fontMedium;
	public static GlyphText fontSmall;
	public static GlyphText fontDigits;
	/**
	 * Bitmap fonts loaded from resource files in resourcesLoaded; fontA draws the message ticker
	 * and fontC the round title.
	 */
	public static BitmapFont fontA;
	public static BitmapFont fontB;
	public static BitmapFont fontC;
	public static BitmapFont fontD;
	/**
	 * Zone 0 covers the whole screen and zone 1 a 240 by 320 area centred in it; both are resized
	 * by updateLayout on every frame.
	 */
	private static TouchZone[] touchZones = new TouchZone[2];
	/**
	 * Selects the zone the getZone accessors read; every assignment in this class sets it to 0.
	 */
	private static int activeZone;
	/**
	 * Raised by updateLayout when the width changes and cleared at the end of render, so it stays
	 * true for exactly one frame.
	 */
	public static boolean layoutDirty;
	/**
	 * Strip of soft-key icons, split into five equal columns of softKeyW pixels; softKeyImages
	 * holds the two corner backgrounds drawn under them.
	 */
	public static Image softKeyBar;
	public static Sprite softKeyImages;
	private static int softKeyW, softKeyH;
	/**
	 * Icon column for the right (selectedW) and left (selectedH) soft key, with -1 hiding that
	 * key; the saved pair is restored when the pause menu resumes screen 2.
	 */
	private static int selectedW, selectedH, savedSelectedW, savedSelectedH;
	/**
	 * Link settings read from app properties: mode 0 when the activate property is absent, 1 when
	 * it is "no", and 2 otherwise, with the URL taken from the property named by the name
	 * property.
	 */
	public static int wapLinkMode;
	public static String wapLinkUrl;
	public static int wapLinkColor;
	public static boolean wapLinkPrevScreen;
	/**
	 * 1 unless the orientation property reads "port-land" (any case), which gives 2; while it is
	 * 1, a landscape layout stops sound.
	 */
	private static int orientation;
	/**
	 * saveLoaded is SaveData.load()'s result; pauseFlag is true from startTimer until the pause
	 * menu reports its first action.
	 */
	private static boolean saveLoaded, pauseFlag;
	/**
	 * While true, changeState returns at once and the release block in render is skipped, so a
	 * sub-screen kept under the pause menu survives.
	 */
	public static boolean inputLocked;
	static ABT2 midlet;
	/**
	 * True only while state 3 was entered through changeState; onShow and onHide arm the sound
	 * resume only then.
	 */
	static boolean screenActive;
	/**
	 * Pixel offsets into softKeyBar for the icons drawn this frame, or -1; they are recomputed
	 * after the screen draw, so checks made during the draw see last frame's values.
	 */
	private static int tileOffsetC = -1, tileOffsetD = -1;
	public static ScrollPanel textPanel;
	/**
	 * Sub-screen objects, each built in changeState when its subScreen is entered and set to null
	 * when that sub-screen is left.
	 */
	private TableScreen tableScreen;
	private BattleScreen battleScreen;
	private ShopScreen shopScreen;
	private ResultScreen resultScreen;
	private BoardScreen statusScreen;
	/**
	 * Sub-screen id 100 to 104; every pause-menu launch sets it together with screenKind, always
	 * as 100 plus screenKind.
	 */
	private static int subScreen;
	/**
	 * Top-left corner of a 240 by 320 area centred on the screen; negative when the screen is
	 * smaller than that area.
	 */
	private static int offsetX;
	private static int offsetY;
	/**
	 * Set by onShow or onHide while on screen 3; render replays sound from resumeSlot on its next
	 * frame if nothing is playing.
	 */
	private static boolean resumePending;
	private static int resumeCounterA;
	private static int resumeSlot;
	public static String langCode;
	public static int screenKind;
	public static boolean soundOn;
	public static boolean flagB;
	public static int playerIndex;
	/**
	 * Per-profile data for three players: the first index is the profile, the second a stage (5)
	 * or board (3). A fresh profile has stages 0 and 1 set in cleared and stageFlags.
	 */
	public static String[] playerNames = new String[3];
	public static boolean[][] cleared = new boolean[3][5];
	public static boolean[][] bestFlags = new boolean[3][5];
	public static boolean[][] wonFlags = new boolean[3][5];
	public static boolean[][] seenFlags = new boolean[3][5];
	public static boolean[][] boardDone = new boolean[3][3];
	public static boolean[][] boardCleared = new boolean[3][3];
	public static boolean[][] stageFlags = new boolean[3][5];
	public static boolean[][] clearedAll = new boolean[3][5];
	public static boolean[][] rewardFlags = new boolean[3][5];
	public static boolean[][] rewardTaken = new boolean[3][5];
	public static boolean[][] hintFlags = new boolean[3][3];
	public static boolean[][] hintDone = new boolean[3][3];
	public static boolean[] sessionFlags = new boolean[3];
	public static boolean[] sessionDone = new boolean[3];
	public static int[][] historyCountA = new int[3][5];
	public static int[][] historyCountB = new int[3][5];
	/**
	 * Up to ten recorded entries per profile and stage; historyCountA holds how many are in use.
	 */
	public static int[][][] historyA = new int[3][5][10];
	public static boolean[][][] historyBonusA = new boolean[3][5][10];
	public static int[][][] historyB = new int[3][5][10];
	public static boolean[][][] historyBonusB = new boolean[3][5][10];
	public static int[][] historyCountC = new int[3][3];
	public static int[][][] historyC = new int[3][3][10];
	public static boolean[][][] historyBonusC = new boolean[3][3][10];
	public static int[] historyCountD = new int[3];
	public static int[][] historyD = new int[3][10];
	public static int[][] historyGameCountD = new int[3][10];
	public static int[][][] historyGamesD = new int[3][10][5];
	public static int[][][] historyScoresD = new int[3][10][5];
	public static int[][][] valueA = new int[3][5][2];
	public static int[][][] valueB = new int[3][5][2];
	public static int[][][] valueC = new int[3][5][2];
	public static int[][][] valueD = new int[3][5][2];
	public static boolean bonusEnabled;
	public static int bonusLevel;
	/**
	 * Length of the current pause in milliseconds, measured from pauseMark; action 127 adds it to
	 * the round's timerStart.
	 */
	public static long elapsedPause;
	private static long pauseMark;
	/**
	 * Two-frame delay before a resize reaches the sub-screen: 1 on the frame the resize is seen, 2
	 * the next, then dispatchPointer runs and it returns to 0.
	 */
	private static int bonusState;
	public static int loadStep;
	public static boolean shownOnce;
	/**
	 * Last sampled heap totals, used only for the periodic collection check.
	 */
	private long heapTotal;
	private long heapFree;
	/**
	 * Text table of the loaded language, indexed by string id; getText reads it.
	 */
	public static String[] strings;
	private static Vector langVector;
	private static int langCount;
	/**
	 * Non-empty lines of the language list resource, filled by loadLangLines; langCount holds how
	 * many there are.
	 */
	public static String[] langLines;
	/**
	 * Ticker state: active draws text id textOffset on screens 2 and 4, start hides fontA's
	 * background for that draw, fast and wide pick the draw mode.
	 */
	private static boolean messageActive;
	private static boolean messageFast;
	private static boolean messageStart;
	private static boolean messageWide;
	private static int textOffset;
	/**
	 * Id of the last ticker message set up; the scroll only restarts when a different id is
	 * requested.
	 */
	private static int lastLen;
	/**
	 * Key code that dismisses the ticker, or 0 for none; when matched, resultTarget becomes 2,
	 * which lets screen 4 move to state 3.
	 */
	private static int stopTarget;
	private static int resultTarget;
	/**
	 * Horizontal scroll in pixels of the wide ticker; scrollWrap is the message width, used to
	 * decide when to restart.
	 */
	private static int scrollX;
	private static int scrollWrap;
	
	
	/**
	 * Creates both touch zones before the first render, because updateLayout resizes them every
	 * frame. nextState is set to 0 and changeState run here, so the object starts on screen 0 with
	 * the logo loaded; inputLocked must be false first or changeState would return without doing
	 * anything.
	 */
	public GameCanvasScreen(ABT2 app)
	{
		super(app);
		heapTotal = 0L;
		heapFree = 0L;
		midlet = app;
		introDone = false;
		layoutDirty = false;
		activeZone = 0;
		touchZones[0] = new TouchZone(this);
		touchZones[1] = new TouchZone(this);
		ResourceLoader.initCache(0);
		Scene.screen.setFullScreenMode(true);
		lastState = 0;
		cursorImage = ResourceLoader.loadImage(43, 16);
		sparkSprite = new Sprite(55, 16, 2, 1);
		GameScreen.popPending = false;
		GameScreen.resetStack();
		inputLocked = false;
		nextState = 0;
		changeState();
	}
	
	/**
	 * Clears inputLocked, so changeState and the release block work again, zeroes ticks and
	 * restarts the screen loop.
	 */
	public static void resetInput()
	{
		inputLocked = false;
		ticks = 0;
		Scene.screen.start(70, 1);
	}
	
	/**
	 * Stops the screen loop and, when on screen 2, starts timing the pause so the next frame opens
	 * the pause menu.
	 */
	public final void pauseGame()
	{
		System.out.println("GameCanvas.pause()");
		Scene.screen.stop();
		startTimer();
	}
	
	public static void stopGame()
	{
		Scene.screen.stop();
	}
	
	/**
	 * Samples the screen size, raises layoutDirty on a width change and recomputes the playfield
	 * width and both zones. Example: a 240 by 400 screen gives offsetX 0 and offsetY 40, so zone 1
	 * covers rows 40 to 359. In landscape the playfield width loses two corner-tile widths. Errors
	 * are printed and the previous sizes stay in place.
	 */
	private synchronized void updateLayout()
	{
		try
		{
			if(lastWidth != Scene.screen.getWidth() && !layoutDirty)
				layoutDirty = true;
			screenWidth = Scene.screen.getWidth();
			screenHeight = Scene.screen.getHeight();
			lastWidth = screenWidth;
			lastHeight = screenHeight;
			// Sound is stopped only for orientation mode 1 once the width exceeds the height.
			if(orientation == 1 && screenWidth > screenHeight)
				SoundManager.stopSound();
			if(isLandscape() == 1)
			{
				offsetX = (screenWidth - 240) / 2;
				offsetY = (screenHeight - 320) / 2;
				GameConstants.screenHeight = screenWidth - (softKeyImages.getTileWidth() << 1);
				GameConstants.screenWidth = screenWidth - (softKeyImages.getTileWidth() << 1);
			} else
			{
				offsetX = (screenWidth - 240) / 2;
				offsetY = (screenHeight - 320) / 2;
				GameConstants.screenHeight = screenWidth;
				GameConstants.screenWidth = screenWidth;
			}
			touchZones[0].setBounds(0, 0, screenWidth, screenHeight, lastWidth, lastHeight);
			touchZones[1].setBounds(offsetX, offsetY, 240, 320, lastWidth, lastHeight);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the name, a newline, "V" and the version from the application properties; an absent
	 * property appears as "null", and "00.00.00" comes back only if an exception is thrown.
	 */
	public static String getAppTitle()
	{
		try
		{
			String name = midlet.getAppProperty("MIDlet-Name");
			String version = midlet.getAppProperty("MIDlet-Version");
			return new StringBuffer().append(name).append("\n").append("V").append(version).toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "00.00.00";
	}
	
	/**
	 * Asks the platform to open the URL and then quits on success or failure alike, so the result
	 * is always true.
	 */
	public static boolean openUrl(String url)
	{
		try
		{
			midlet.platformRequest(url);
			midlet.quit();
		}
		catch(Exception e)
		{
			midlet.quit();
		}
		return true;
	}
	
	/**
	 * Records the raw key in lastKeyCode every time, but only the first press after update()
	 * reaches keyCode. Outside screen 2, digit keys 2, 4, 5, 6 and 8 (codes 50, 52, 53, 54, 56)
	 * become -1, -2, -20, -5 and -6 in both fields; screen 2 keeps them raw so the round can read
	 * digits 49 to 57.
	 */
	public final void onKeyPressed(int keyCode)
	{
		lastKeyCode = keyCode;
		if(keyPending)
		{
			this.keyCode = keyCode;
			keyPending = false;
			if(currentScreen != 2)
			{
				switch(keyCode)
				{
				case 50:
					this.keyCode = -1;
					break;
				case 52:
					this.keyCode = -2;
					break;
				case 53:
					this.keyCode = -20;
					break;
				case 54:
					this.keyCode = -5;
					break;
				case 56:
					this.keyCode = -6;
					break;
				default:
					break;
				}
				switch(keyCode)
				{
				case 50:
					lastKeyCode = -1;
					break;
				case 52:
					lastKeyCode = -2;
					break;
				case 53:
					lastKeyCode = -20;
					break;
				case 54:
					lastKeyCode = -5;
					break;
				case 56:
					lastKeyCode = -6;
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Re-arms key capture: the next press is recorded as keyCode and lastKeyCode starts again from
	 * 0.
	 */
	public final void update()
	{
		lastKeyCode = 0;
		keyPending = true;
	}
	
	/**
	 * Only on screen 3 entered normally: arms a sound replay, using GameScreen.menuMode as the
	 * slot when GameScreen is on screen 205 and slot 0 otherwise.
	 */
	public final void onShow()
	{
		System.out.println("GameCanvas.showNotify");
		if(currentScreen == 3 && screenActive)
		{
			resumePending = true;
			resumeCounterA = 0;
			if(GameScreen.currentScreen != 205)
				resumeSlot = 0;
			else
				resumeSlot = GameScreen.menuMode;
		}
	}
	
	/**
	 * Stops sound, arms the same replay as onShow when on screen 3, and starts the pause timer,
	 * which only acts on screen 2.
	 */
	public final void onHide()
	{
		System.out.println("GameCanvas.hideNotify");
		SoundManager.stopSound();
		if(currentScreen == 3 && screenActive)
		{
			resumePending = true;
			resumeCounterA = 0;
			if(GameScreen.currentScreen != 205)
				resumeSlot = 0;
			else
				resumeSlot = GameScreen.menuMode;
		}
		startTimer();
	}
	
	/**
	 * Passes a new zone size to whichever sub-screen screenKind names, skipping a null one. The
	 * round takes its fields directly, with a 58-pixel band in portrait and 32 in landscape.
	 */
	private void dispatchPointer(int width, int height, int landscape)
	{
		GameScreen.updateHeaderHeight(false);
		switch(screenKind)
		{
		case 0:
			if(shopScreen != null)
				shopScreen.dispatchPointer(width, height, landscape);
			break;
		case 1:
			if(statusScreen != null)
				statusScreen.dispatchPointer(width, height, landscape);
			break;
		case 2:
			if(battleScreen != null)
			{
				BattleScreen battle = battleScreen;
				battle.width = width;
				battle.height = height;
				battle.landscape = landscape;
				battle.bandHeight = battle.landscape == 0 ? 58 : 32;
			}
			break;
		case 3:
			if(tableScreen != null)
				tableScreen.dispatchPointer(width, height, landscape);
			break;
		case 4:
			if(resultScreen != null)
				resultScreen.dispatchPointer(width, height, landscape);
			break;
		}
	}
	
	/**
	 * Per-frame entry. The order matters: layout first, then any pending state change, then
	 * choosing the next state, then drawing only when nothing is pending, then releasing the
	 * screen being left. Soft keys, the ticker, the pause check, heap check and sound resume
	 * follow. Any exception is printed and the frame ends early.
	 */
	public final void render(Graphics graphics)
	{
		try
		{
			updateLayout();
			screenWidth = Scene.screen.getWidth();
			lastHeight = screenHeight = Scene.screen.getHeight();
			Draw.clipRect(graphics, 0, 0, screenWidth, screenHeight);
			// Applying last frame's choice before reading input means the new screen's own checks
			// run on the frame it becomes current.
			changeState();
			// decide which state follows the current one; -1 keeps the current state
			int next = -1;
			selectNext: 
			switch(currentScreen)
			{
			case 0:
				next = introDone ? 1 : -1;
				break;
			case 1:
				// Example: ticks reaches 56 on the 57th frame after entering state 1; then a
				// loaded save picks 6, otherwise 5.
				next = ticks >= 56 ? (saveLoaded ? 6 : 5) : -1;
				break;
			case 2:
				switch(subScreen)
				{
				case 100:
					// Each sub-screen's checkFinished returns the next state or -1.
					next = shopScreen.checkFinished();
					break;
				case 101:
					next = statusScreen.checkFinished();
					break;
				case 102:
				{
					BattleScreen battle = battleScreen;
					// Round state 11 is reached only after the closing band animation, so the
					// round's result is final here.
					if(battle.state == 11)
					{
						inputLocked = false;
						// The state is set directly and sortedFlag raised so changeState's state 3
						// branch leaves the GameScreen screen prepared by the release block alone.
						nextState = 3;
						currentScreen = 2;
						GameScreen.sortedFlag = true;
						battle.finished = true;
						next = 3;
						break;
					}
					next = -1;
					break;
				}
				case 103:
					next = tableScreen.checkFinished();
					break;
				case 104:
					next = resultScreen.checkFinished();
					break;
				default:
					next = -1;
					break;
				}
				break;
			case 3:
			{
				int action;
				// processInput returns -1 while the menu has no action; any other value is handled
				// below.
				if((action = GameScreen.processInput()) != -1)
				{
					// The first action after a pause closes the pause interval, which action 127
					// uses to shift the round's clock.
					if(pauseFlag)
					{
						elapsedPause = System.currentTimeMillis() - pauseMark;
						pauseFlag = false;
					}
					switch(action)
					{
					// Actions 100 to 104 open the matching sub-screen: subScreen is set to the
					// action and screenKind to the action minus 100, then state 2 builds it.
					case 100:
						subScreen = 100;
						screenKind = 0;
						next = 2;
						break selectNext;
					case 101:
						subScreen = 101;
						screenKind = 1;
						next = 2;
						break selectNext;
					case 102:
						subScreen = 102;
						screenKind = 2;
						next = 2;
						break selectNext;
					case 103:
						subScreen = 103;
						screenKind = 3;
						next = 2;
						break selectNext;
					case 104:
						subScreen = 104;
						screenKind = 4;
						next = 2;
						break selectNext;
					case 125:
						SoundManager.initAudio();
						midlet.quit();
						break;
					// Resume from the pause menu. inputLocked stays true, so the following
					// changeState and release steps skip and the sub-screen kept under the menu
					// continues instead of being rebuilt.
					case 127:
						GameScreen.updateHeaderHeight(false);
						if(GameScreen.linkDone)
						{
							GameScreen.linkDone = false;
							// A resize that happened under the menu is passed to the sub-screen
							// once linkDone was set.
							dispatchPointer(getZoneWidth(), getZoneHeight(), isLandscape());
						}
						inputLocked = true;
						if(previousState == 2)
						{
							nextState = 2;
							currentScreen = 2;
							selectedW = savedSelectedW;
							selectedH = savedSelectedH;
							GameScreen.screenType = 13;
							switch(screenKind)
							{
							case 0:
								if(shopScreen != null)
									shopScreen.setMode(1);
								break;
							case 1:
								if(statusScreen != null)
									statusScreen.setMode(1);
								break;
							case 2:
								if(battleScreen != null)
								{
									BattleScreen battle = battleScreen;
									// Moves the round's start time forward by the pause length so
									// paused time is not counted.
									battle.timerStart += elapsedPause;
								}
								break;
							case 3:
								if(tableScreen != null)
									tableScreen.setMode(1);
								break;
							case 4:
								if(resultScreen != null)
									resultScreen.setMode(1);
								break;
							}
							next = 2;
							break selectNext;
						}
						break;
					// Leaves the sub-screen for the menu: planning progress is marked dirty, two
					// GameScreen stack levels are removed and screen 1 is opened.
					case 128:
						inputLocked = false;
						nextState = 3;
						currentScreen = 2;
						GameScreen.battleActive = false;
						if(GameScreen.inPlanning)
						{
							GameScreen.planReady = false;
							GameScreen.planDirty = true;
							GameScreen.clearCursorImage();
						}
						bonusEnabled = false;
						GameScreen.reloadFlag = true;
						GameScreen.sortedFlag = true;
						GameScreen.popStack();
						// popStack is called twice in a row here.
						GameScreen.popStack();
						GameScreen.loadScreenImages(1);
						GameScreen.openScreen(1);
						next = 3;
						break selectNext;
					// Like 128 but leaves the GameScreen stack as it is.
					case 130:
						if(GameScreen.inPlanning)
						{
							GameScreen.planReady = false;
							GameScreen.planDirty = true;
							GameScreen.clearCursorImage();
						}
						bonusEnabled = false;
						GameScreen.battleActive = false;
						GameScreen.reloadFlag = true;
						inputLocked = false;
						nextState = 3;
						currentScreen = 2;
						next = 3;
						break selectNext;
					}
				}
				next = -1;
				break;
			}
			case 4:
				// Screen 4 moves on once the ticker was dismissed (resultTarget 2) or when keyCode
				// is -20 this frame.
				next = resultTarget == 2 ? 3 : keyCode == -20 ? 3 : -1;
				break;
			case 5:
				next = GameScreen.processInput() != -1 ? 6 : -1;
				break;
			case 6:
				next = GameScreen.processInput() != -1 ? 4 : -1;
				break;
			default:
				next = -1;
				break;
			}
			// From here on nextState decides whether this frame draws (-1) or releases the current
			// screen.
			nextState = next;
			if(nextState == -1)
			{
				activeZone = 0;
				switch(currentScreen)
				{
				case 0:
				{
					drawBackground(graphics, 0);
					int logoX = (Scene.screen.getWidth() - Draw.imageWidth(splashImage)) >> 1;
					int logoY = (Scene.screen.getHeight() - Draw.imageHeight(splashImage)) >> 1;
					Draw.drawImageAt(graphics, splashImage, logoX, logoY);
					introDone = true;
					break;
				}
				case 1:
				{
					activeZone = 0;
					drawBackground(graphics, 0);
					int logoX = (Scene.screen.getWidth() - Draw.imageWidth(splashImage)) >> 1;
					int logoY = (Scene.screen.getHeight() - Draw.imageHeight(splashImage)) >> 1;
					Draw.drawImageAt(graphics, splashImage, logoX, logoY);
					break;
				}
				case 2:
				{
					// A resize seen this frame sets bonusState 1; the next frame makes it 2 and
					// the one after dispatches the new size, giving the layout two frames to
					// settle.
					if(layoutDirty)
						bonusState = 1;
					if(bonusState == 1)
						bonusState++;
					else if(bonusState == 2)
					{
						dispatchPointer(getZoneWidth(), getZoneHeight(), isLandscape());
						bonusState = 0;
					}
					switch(subScreen)
					{
					case 100:
						shopScreen.render(graphics);
						break;
					case 101:
						statusScreen.render(graphics);
						break;
					case 102:
					{
						BattleScreen battle = battleScreen;
						// The round draws inside its own zone size; the clip pushed here is popped
						// after all round drawing.
						Draw.pushClip(graphics);
						Draw.clipRect(graphics, 0, 0, battle.width, battle.height);
						battle.topY = GameScreen.paintHeader(graphics, false);
						battle.textY = GameScreen.paintBackground(graphics);
						// The title sits a 32nd of the width from the left, a third of a line
						// below the header.
						fontC.drawStringId(graphics, battle.titleId, battle.width >> 5, fontC.lineHeight / 3 + battle.textY, battle.width, 4, 0);
						// The flag image follows the title only with bonusEnabled, and while
						// planning only when planSlot is not 3.
						if(!GameScreen.inPlanning)
						{
							if(bonusEnabled)
							{
								int barX = (battle.width >> 5) + fontC.measure(getText(battle.titleId).toCharArray());
								int barY = fontC.lineHeight / 3 + ((fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1) + battle.textY);
								Draw.drawImageAt(graphics, GameScreen.flagImage, barX, barY);
							}
						} else if(bonusEnabled && GameScreen.planSlot != 3)
						{
							int barX = (battle.width >> 5) + fontC.measure(getText(battle.titleId).toCharArray());
							int barY = fontC.lineHeight / 3 + ((fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1) + battle.textY);
							Draw.drawImageAt(graphics, GameScreen.flagImage, barX, barY);
						}
						switch(battle.phase)
						{
						case 1:
						{
							// load one resource per frame while the spinner is shown
							switch(battle.loadingStep)
							{
							case 6:
								if(hintSprite == null)
									hintSprite = new Sprite(49, 16, 4, 1);
								break;
							case 7:
								if(starSprite == null)
									starSprite = new Sprite(50, 16, 1, 5);
								break;
							case 8:
								if(glowImage == null)
									glowImage = ResourceLoader.loadImage(52, 16);
								break;
							case 9:
								if(bonusImage == null)
									bonusImage = ResourceLoader.loadImage(51, 16);
								break;
							case 10:
								if(battle.iconA == null)
									battle.iconA = ResourceLoader.loadImage(70, 18);
								break;
							case 11:
								if(battle.iconB == null)
									battle.iconB = ResourceLoader.loadImage(71, 18);
								break;
							case 12:
								if(battle.iconC == null)
									battle.iconC = ResourceLoader.loadImage(72, 18);
								break;
							case 13:
								if(battle.iconD == null)
									battle.iconD = ResourceLoader.loadImage(73, 18);
								break;
							case 14:
								if(battle.iconE == null)
									battle.iconE = ResourceLoader.loadImage(74, 18);
								break;
							case 15:
								if(battle.iconF == null)
									battle.iconF = ResourceLoader.loadImage(75, 18);
								break;
							case 16:
								if(battle.iconG == null)
									battle.iconG = new Sprite(77, 19, 4, 1);
								break;
							case 17:
								if(battle.iconH == null)
									battle.iconH = new Sprite(78, 19, 4, 1);
								break;
							case 18:
								if(battle.iconI == null)
									battle.iconI = new Sprite(79, 19, 4, 1);
								break;
							case 19:
								if(battle.iconJ == null)
									battle.iconJ = new Sprite(80, 19, 4, 1);
								break;
							case 20:
								if(battle.iconK == null)
									battle.iconK = new Sprite(81, 19, 4, 1);
								break;
							case 21:
								if(battle.iconL == null)
									battle.iconL = new Sprite(82, 19, 4, 1);
								break;
							default:
								break;
							}
							// One step per frame; steps 0 to 5 load nothing and only show the
							// spinner.
							battle.loadingStep++;
							// Example: with bonusRound set and gameType 2, steps 6 to 21 load
							// everything and the round starts after 22 frames; otherwise icons G
							// to L are skipped and it starts after 16.
							if(battle.loadingStep > (battle.bonusRound && battle.gameType != 1 ? 21 : 15))
							{
								battle.phase = 2;
								battle.timerStart = 0L;
							}
							// The spinner is cursorImage with one sparkSprite frame centred on it;
							// spin cycles through every tile of the sprite.
							int imageX = (battle.width - cursorImage.getWidth()) >> 1;
							int imageY = (battle.height - cursorImage.getHeight()) >> 1;
							Draw.drawImageAt(graphics, cursorImage, imageX, imageY);
							int sparkX = (battle.width - sparkSprite.getTileWidth()) >> 1;
							int sparkY = (battle.height - sparkSprite.getTileHeight()) >> 1;
							sparkSprite.drawTile(graphics, battle.spin, sparkX, sparkY);
							battle.spin = (battle.spin + 1) % sparkSprite.getTileCount();
							break;
						}
						case 2:
						{
							// Top of the row under the band; the board area below it is 69 pixels
							// to the row's centre line.
							int rowY = battle.topY + battle.bandHeight;
							// The soft keys override keyCode only while their icons were drawn
							// last frame, so a hidden key does nothing.
							if(isLeftSoftPressed())
								keyCode = -22;
							if(isRightSoftPressed())
								keyCode = -21;
							switch(battle.state)
							{
							// Input state: digit keys 49 to 57 append 1 to 9 once each, since
							// hasInput blocks repeats.
							case 7:
								switch(keyCode)
								{
								case 49:
									if(!battle.hasInput(1))
										battle.inputs[battle.inputCount++] = 1;
									break;
								case 50:
									if(!battle.hasInput(2))
										battle.inputs[battle.inputCount++] = 2;
									break;
								case 51:
									if(!battle.hasInput(3))
										battle.inputs[battle.inputCount++] = 3;
									break;
								case 52:
									if(!battle.hasInput(4))
										battle.inputs[battle.inputCount++] = 4;
									break;
								case 53:
									if(!battle.hasInput(5))
										battle.inputs[battle.inputCount++] = 5;
									break;
								case 54:
									if(!battle.hasInput(6))
										battle.inputs[battle.inputCount++] = 6;
									break;
								case 55:
									if(!battle.hasInput(7))
										battle.inputs[battle.inputCount++] = 7;
									break;
								case 56:
									if(!battle.hasInput(8))
										battle.inputs[battle.inputCount++] = 8;
									break;
								case 57:
									if(!battle.hasInput(9))
										battle.inputs[battle.inputCount++] = 9;
									break;
								default:
									break;
								}
								// The newest digit must appear in inputRow; a digit outside it
								// ends input at once by moving to state 8.
								if(battle.inputCount > 0)
								{
									if(!Draw.containsInt(battle.inputRow, battle.inputs[battle.inputCount - 1]))
										battle.state = 8;
								}
								// A full answer also ends input; for a timed round the time taken
								// since timerStart is added to penaltyMs minus the part before
								// lastMillis.
								if(battle.inputCount == battle.inputs.length)
								{
									// Planning slot 0 replaces the round's time limit with
									// GameScreen's plan timeout.
									if(GameScreen.inPlanning && GameScreen.planSlot == 0)
										battle.timeLimit = GameScreen.planTimeout;
									battle.state = 8;
									if(battle.isTimed())
									{
										battle.elapsedMs = System.currentTimeMillis() - battle.timerStart;
										battle.timerStart = 0L;
										battle.penaltyMs += battle.elapsedMs - battle.lastMillis;
									}
								}
								break;
							case 8:
								switch(keyCode)
								{
								// In the hold state any of these codes skips the rest of the hold
								// and starts the slide-out.
								case 102:
								case 103:
								case 104:
								case 121:
								case 110:
								case 118:
								case 116:
								case 98:
								case 114:
								case 56:
								case 52:
								case 54:
								case 50:
								case 55:
								case 49:
								case 53:
								case 51:
								case 57:
								case -22:
								case -20:
								case -5:
									battle.state = 9;
									battle.frame = 0;
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
							switch(battle.state)
							{
							// Opening animation, first half: a 4-pixel line grows from the centre.
							// Example: width 240 and 10 transition frames give span 244 and step
							// 244/5 = 48, so frame 2 draws a line from x 24 that is 192 wide.
							case 0:
							{
								int span = battle.width + 4;
								if(battle.frame < battle.transitionFrames >> 1)
								{
									int lineX = (battle.width >> 1) - (span / (battle.transitionFrames >> 1) * battle.frame);
									int lineY = battle.topY + (battle.bandHeight >> 1) - 2;
									int lineWidth = (span / (battle.transitionFrames >> 1) * battle.frame) << 1;
									Draw.drawTiledFrame(graphics, lineX, lineY, lineWidth, 4, highlightImage);
									Draw.drawTiledFrame(graphics, lineX, battle.topY + battle.bandHeight + 69 - 2, lineWidth, 4, shadowImage);
									battle.frame++;
								} else
								{
									// Second half: the bands grow from their centre lines; the
									// lower band grows at 138 over 69, twice the rate it rises, so
									// it spreads both up and down.
									int upperY = battle.topY + (battle.bandHeight >> 1) - (int) ((float) (battle.bandHeight >> 1) / (battle.transitionFrames >> 1) * (battle.frame - (battle.transitionFrames >> 1)));
									int upperWidth = battle.width + 4;
									int upperHeight;
									// Heights of 4 or less are drawn as 4 and lifted by 2 so the
									// band stays centred on the line drawn in the first half.
									if((upperHeight = (int) ((float) battle.bandHeight / (battle.transitionFrames >> 1) * (battle.frame - (battle.transitionFrames >> 1)))) <= 4)
									{
										upperHeight = 4;
										upperY -= 2;
									}
									Draw.drawTiledFrame(graphics, -2, upperY, upperWidth, upperHeight, highlightImage);
									int lowerY = battle.topY + battle.bandHeight + 69 - (int) ((float) 69 / (battle.transitionFrames >> 1) * (battle.frame - (battle.transitionFrames >> 1)));
									int lowerWidth = battle.width + 4;
									int lowerHeight;
									if((lowerHeight = (int) ((float) 138 / (battle.transitionFrames >> 1) * (battle.frame - (battle.transitionFrames >> 1)))) <= 4)
									{
										lowerHeight = 4;
										lowerY -= 2;
									}
									Draw.drawTiledFrame(graphics, -2, lowerY, lowerWidth, lowerHeight, shadowImage);
									if(lowerHeight > 4)
									{
										Draw.pushClip(graphics);
										Draw.clipRect(graphics, 0, lowerY + 2, battle.width, lowerHeight - 4);
										Draw.popClip(graphics);
									}
									// The last frame of the animation is transitionFrames minus 1;
									// then the countdown slides in.
									if(battle.frame < battle.transitionFrames - 1)
										battle.frame++;
									else
									{
										battle.frame = 0;
										battle.state = 1;
									}
								}
								break;
							}
							case 1:
							{
								// slideX runs from the full width down to 0, so the countdown
								// enters from the right over transitionFrames frames.
								int slideX = battle.width - (int) ((float) battle.width / battle.transitionFrames * battle.frame);
								battle.drawBoard(graphics);
								battle.drawBorder(graphics);
								Draw.drawImageAt(graphics, cursorImage, slideX + (battle.width >> 1) - (cursorImage.getWidth() >> 1), rowY + 69 - (cursorImage.getHeight() >> 1));
								fontDigits.drawIndices(graphics, fontDigits.toIndices("" + battle.countdownSeconds + ""), slideX + (battle.width >> 1) - (fontDigits.measure("" + battle.countdown + "") >> 1), rowY + 69 - (fontDigits.getLineHeight() >> 1));
								if(battle.frame < battle.transitionFrames)
									battle.frame++;
								else
								{
									battle.frame = 0;
									battle.state = 2;
									battle.countdownStart = System.currentTimeMillis();
									battle.timerStart = 0L;
								}
								break;
							}
							// Counts down whole seconds from countdownStart. Example:
							// countdownSeconds 3 and 1500 ms elapsed give 3 - 1 = 2.
							case 2:
							{
								// The countdown sound plays once per round, on the first frame of
								// this state.
								if(battle.countdownSound)
								{
									SoundManager.playSound(2, 0);
									battle.countdownSound = false;
								}
								int slideX = 0;
								battle.countdown = (int) (battle.countdownSeconds - (System.currentTimeMillis() - battle.countdownStart - battle.timerStart) / 1000L);
								battle.drawBoard(graphics);
								battle.drawBorder(graphics);
								Draw.drawImageAt(graphics, cursorImage, slideX + (battle.width >> 1) - (cursorImage.getWidth() >> 1), rowY + 69 - (cursorImage.getHeight() >> 1));
								fontDigits.drawIndices(graphics, fontDigits.toIndices("" + battle.countdown + ""), slideX + (battle.width >> 1) - (fontDigits.measure("" + battle.countdown + "") >> 1), rowY + 69 - (fontDigits.getLineHeight() >> 1));
								if(battle.countdown <= 0)
								{
									battle.frame = 0;
									battle.countdown = 0;
									battle.state = 3;
									battle.countdownStart = System.currentTimeMillis();
								}
								break;
							}
							case 3:
							{
								// Slides the countdown out to the left, from 0 to minus the width.
								int slideX = -(int) ((float) battle.width / battle.transitionFrames * battle.frame);
								battle.drawBoard(graphics);
								battle.drawBorder(graphics);
								Draw.drawImageAt(graphics, cursorImage, slideX + (battle.width >> 1) - (cursorImage.getWidth() >> 1), rowY + 69 - (cursorImage.getHeight() >> 1));
								fontDigits.drawIndices(graphics, fontDigits.toIndices("" + battle.countdown + ""), slideX + (battle.width >> 1) - (fontDigits.measure("" + battle.countdown + "") >> 1), rowY + 69 - (fontDigits.getLineHeight() >> 1));
								if(battle.frame < battle.transitionFrames)
									battle.frame++;
								else
								{
									battle.frame = 0;
									battle.state = 4;
									battle.timerStart = 0L;
								}
								break;
							}
							// Builds the next round once per round, using newRound as a one-shot
							// flag, then slides the sequence in from the right.
							case 4:
							{
								battle.drawHeader(graphics);
								battle.drawFooter(graphics);
								if(battle.newRound)
								{
									if(battle.gameType == 1)
									{
										battle.failed = false;
										// Type 1 rounds set their two targets on round 1 with a
										// random offset; later rounds build around a target while
										// pickTarget finds one and build randomly otherwise.
										if(battle.round == 1)
										{
											battle.targets[0] = 4 + Draw.randomInRange(0, 3);
											battle.targets[1] = 8 + Draw.randomInRange(0, 2);
										}
										if(battle.pickTarget() >= 0)
											battle.buildTargetRound();
										else
											battle.buildRandomRound();
									} else
										battle.buildRound();
									battle.newRound = !battle.newRound;
								}
								int slideX = battle.width - (int) ((float) battle.width / battle.transitionFrames * battle.frame);
								setSelectedIndex(-1, 3);
								battle.drawBoard(graphics);
								battle.drawBand(graphics, slideX, battle.topY, battle.bandHeight);
								battle.drawBorder(graphics);
								battle.drawSequence(graphics, slideX, rowY);
								if(battle.frame < battle.transitionFrames)
									battle.frame++;
								else
								{
									battle.frame = 0;
									battle.state = 5;
									battle.lastMillis = System.currentTimeMillis();
									battle.timerStart = 0L;
								}
								break;
							}
							// Shows the sequence at rest; this method does not leave state 5.
							case 5:
							{
								battle.drawHeader(graphics);
								battle.drawFooter(graphics);
								int slideX = 0;
								setSelectedIndex(-1, 3);
								battle.drawBoard(graphics);
								battle.drawBand(graphics, slideX, battle.topY, battle.bandHeight);
								battle.drawBorder(graphics);
								battle.drawSequence(graphics, slideX, rowY);
								break;
							}
							// For gameType 1 the sequence slides out left while the answer row and
							// band slide in from the right, then input starts with lastMillis at
							// now.
							case 6:
							{
								battle.drawHeader(graphics);
								battle.drawFooter(graphics);
								if(battle.gameType == 1)
								{
									setSelectedIndex(-1, 3);
									battle.drawBoard(graphics);
									battle.drawBorder(graphics);
									battle.drawSequence(graphics, -(int) ((float) battle.width / battle.transitionFrames * battle.frame), rowY);
									int slideX = battle.width - (int) ((float) battle.width / battle.transitionFrames * battle.frame);
									battle.drawAnswer(graphics, slideX, rowY);
									battle.drawBand(graphics, slideX, battle.topY, battle.bandHeight);
									if(battle.frame < battle.transitionFrames)
										battle.frame++;
									else
									{
										battle.frame = 0;
										battle.timerStart = 0L;
										battle.state = 7;
										battle.lastMillis = System.currentTimeMillis();
									}
								}
								break;
							}
							case 7:
							{
								battle.drawHeader(graphics);
								battle.drawFooter(graphics);
								int slideX = 0;
								setSelectedIndex(-1, 3);
								battle.drawBoard(graphics);
								battle.drawBand(graphics, slideX, battle.topY, battle.bandHeight);
								battle.drawBorder(graphics);
								battle.drawAnswer(graphics, slideX, rowY);
								break;
							}
							// Shows the answer with soft-key icon 4 on the right for holdFrames
							// frames before sliding out.
							case 8:
							{
								battle.drawHeader(graphics);
								battle.drawFooter(graphics);
								int slideX = 0;
								setSelectedIndex(4, 3);
								battle.drawBoard(graphics);
								battle.drawBand(graphics, slideX, battle.topY, battle.bandHeight);
								battle.drawBorder(graphics);
								battle.drawAnswer(graphics, slideX, rowY);
								if(battle.frame < battle.holdFrames)
									battle.frame++;
								else
								{
									battle.state = 9;
									battle.frame = 0;
								}
								break;
							}
							case 9:
							{
								battle.drawHeader(graphics);
								battle.drawFooter(graphics);
								int slideX = -(int) ((float) battle.width / battle.transitionFrames * battle.frame);
								setSelectedIndex(-1, 3);
								battle.drawBoard(graphics);
								battle.drawBand(graphics, slideX, battle.topY, battle.bandHeight);
								battle.drawBorder(graphics);
								battle.drawAnswer(graphics, slideX, rowY);
								if(battle.frame < battle.transitionFrames)
								{
									battle.frame++;
									// roundEnding turns on one frame before the slide-out
									// finishes.
									if(battle.frame >= battle.transitionFrames - 1)
										battle.roundEnding = true;
								} else
								{
									// The round counts as correct when isTimed() returns true;
									// otherwise failed is set.
									if(battle.isTimed())
									{
										battle.correctCount++;
										battle.failed = false;
									} else
										battle.failed = true;
									battle.frame = 0;
									// Example: firstRound 1 and scoredRounds 10 play rounds 1 to 9
									// again here; round 10 scores and closes.
									if(battle.round < battle.firstRound - 1 + battle.scoredRounds)
									{
										if(GameScreen.inPlanning)
										{
											// Planning slot 0 with a negative timeout ends the run
											// as failed instead of playing on.
											if(GameScreen.planSlot == 0 && GameScreen.planTimeout < 0)
											{
												battle.state = 10;
												GameScreen.planFailed = true;
											} else
											{
												battle.state = 4;
												battle.round++;
												battle.newRound = !battle.newRound;
												battle.roundEnding = false;
											}
										} else
										{
											battle.state = 4;
											battle.round++;
											battle.newRound = !battle.newRound;
											battle.roundEnding = false;
										}
									} else
									{
										// Score is the share of correct rounds plus a time bonus,
										// clamped to 0..100. Example: 10 rounds, 8 correct,
										// timePerRound 3000, penaltyMs 14000: base 80, bonus 5 *
										// ((24000 - 14000) / 1000) / 10 = 5, score 85. A penalty
										// larger than the allowance makes the bonus negative.
										float bonus = (100.0F / battle.scoredRounds / 2.0F * ((battle.timePerRound * battle.correctCount - battle.penaltyMs) / 1000.0F) / battle.scoredRounds);
										battle.score = (int) (100.0F / battle.scoredRounds * battle.correctCount);
										battle.score = (int) (battle.score + bonus);
										if(battle.score > 100)
											battle.score = 100;
										else if(battle.score < 0)
											battle.score = 0;
										battle.state = 10;
									}
									// In planning slot 2 a single failed round ends the run,
									// scored the same way.
									if(GameScreen.planSlot == 2 && battle.failed && GameScreen.inPlanning)
									{
										battle.state = 10;
										GameScreen.planFailed = true;
										float bonus = (100.0F / battle.scoredRounds / 2.0F * ((battle.timePerRound * battle.correctCount - battle.penaltyMs) / 1000.0F) / battle.scoredRounds);
										battle.score = (int) (100.0F / battle.scoredRounds * battle.correctCount);
										battle.score = (int) (battle.score + bonus);
										if(battle.score > 100)
											battle.score = 100;
										else if(battle.score < 0)
											battle.score = 0;
									}
								}
								battle.timerStart = 0L;
								break;
							}
							// Closing animation, the opening one in reverse: the bands shrink back
							// to lines, the lines shrink to the centre, then state 11 tells the
							// selection switch the round is over.
							case 10:
							{
								int span = battle.width + 4;
								if(battle.frame < battle.transitionFrames >> 1)
								{
									int upperY = battle.topY + (battle.bandHeight >> 1) - (int) ((float) (battle.bandHeight >> 1) / (battle.transitionFrames >> 1) * ((battle.transitionFrames >> 1) - battle.frame - 1)) - 2;
									int upperWidth = battle.width + 4;
									int upperHeight;
									if((upperHeight = (int) ((float) battle.bandHeight / (battle.transitionFrames >> 1) * ((battle.transitionFrames >> 1) - battle.frame - 1))) <= 4)
									{
										upperHeight = 4;
										upperY -= 2;
									}
									Draw.drawTiledFrame(graphics, -2, upperY, upperWidth, upperHeight, highlightImage);
									int lowerY = battle.topY + battle.bandHeight + 69 - (int) ((float) 69 / (battle.transitionFrames >> 1) * ((battle.transitionFrames >> 1) - battle.frame - 1)) - 2;
									int lowerWidth = battle.width + 4;
									int lowerHeight;
									if((lowerHeight = (int) ((float) 138 / (battle.transitionFrames >> 1) * ((battle.transitionFrames >> 1) - battle.frame - 1))) <= 4)
									{
										lowerHeight = 4;
										lowerY -= 2;
									}
									Draw.drawTiledFrame(graphics, -2, lowerY, lowerWidth, lowerHeight, shadowImage);
									if(lowerHeight > 4)
									{
										Draw.pushClip(graphics);
										Draw.clipRect(graphics, 0, lowerY + 2, battle.width, lowerHeight - 4);
										Draw.popClip(graphics);
									}
									battle.frame++;
								} else
								{
									Draw.drawTiledFrame(graphics, (battle.width >> 1) - (span / (battle.transitionFrames >> 1) * ((battle.transitionFrames >> 1) - (battle.frame - (battle.transitionFrames >> 1)) - 1)), battle.topY + (battle.bandHeight >> 1) - 2, (span / (battle.transitionFrames >> 1) * ((battle.transitionFrames >> 1) - (battle.frame - (battle.transitionFrames >> 1)) - 1)) << 1, 4, highlightImage);
									Draw.drawTiledFrame(graphics, (battle.width >> 1) - (span / (battle.transitionFrames >> 1) * ((battle.transitionFrames >> 1) - (battle.frame - (battle.transitionFrames >> 1)) - 1)), battle.topY + battle.bandHeight + 69 - 2, (span / (battle.transitionFrames >> 1) * ((battle.transitionFrames >> 1) - (battle.frame - (battle.transitionFrames >> 1)) - 1)) << 1, 4, shadowImage);
									if(battle.frame < battle.transitionFrames - 1)
										battle.frame++;
									else
									{
										battle.frame = 0;
										battle.state = 11;
									}
								}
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
						Draw.popClip(graphics);
						break;
					}
					case 103:
						tableScreen.render(graphics);
						break;
					case 104:
						resultScreen.render(graphics);
						break;
					default:
						break;
					}
					break;
				}
				case 3:
				{
					GameScreen.paintScreen(graphics);
					break;
				}
				case 4:
				{
					// Banner layout in the active zone. The hero sits at the larger of 23.5% of
					// the height and its bottom-aligned position. Example: height 320 and a
					// 200-pixel hero give max(75, 120) = 120.
					int width = getZoneWidth();
					int height = getZoneHeight();
					Draw.pushClip(graphics);
					Draw.clipRect(graphics, 0, 0, width, height);
					GameScreen.paintBanner(graphics, width, height, shipImage.getHeight() + (int) (shipImage.getHeight() * 0.2));
					Draw.setColorRgb(graphics, 3433132);
					Draw.fillRectAt(graphics, 0, 0, width, shipImage.getHeight() + 20);
					int heroY = Draw.maxInt((int) (height * 0.235), height - heroImage.getHeight());
					Draw.drawImageRegionAt(graphics, heroImage, (width - heroImage.getWidth()) >> 1, heroY, 0, 0, heroImage.getWidth(), heroImage.getHeight());
					int logoY;
					int logoHeight;
					// The logo sits on the bottom edge when it fits below 47.5% of the height;
					// otherwise it starts there and is cut at the bottom. Example: height 320
					// leaves 168 pixels, so a 150-pixel logo starts at 170 and a 200-pixel one
					// starts at 152 with 168 pixels shown.
					if(height - (int) (height * 0.475) > pendingLogo.getHeight())
					{
						logoY = height - pendingLogo.getHeight();
						logoHeight = pendingLogo.getHeight();
					} else
					{
						logoY = (int) (height * 0.475);
						logoHeight = pendingLogo.getHeight() - (logoY + pendingLogo.getHeight() - height);
					}
					// A sixth of the logo width (divided by 6.08) is cropped from its left.
					// Example: 304 pixels wide gives 50.
					int cropX = (int) (pendingLogo.getWidth() / 6.08);
					Draw.drawImageRegionAt(graphics, pendingLogo, 0, logoY, cropX, 0, pendingLogo.getWidth() - cropX, logoHeight);
					Draw.drawImageAt(graphics, shipImage, (width - shipImage.getWidth()) >> 1, height >> 6);
					Draw.popClip(graphics);
					break;
				}
				case 5:
				{
					GameScreen.paintScreen(graphics);
					break;
				}
				case 6:
				{
					GameScreen.paintScreen(graphics);
					break;
				}
				default:
					break;
				}
			}
			// release resources of the state that is being left
			if(nextState != -1 && !inputLocked)
			{
				switch(currentScreen)
				{
				case 0:
					// Leaving screen 0 performs the one-time startup.
					resourcesLoaded();
					break;
				case 1:
					splashImage = null;
					break;
				case 2:
				{
					switch(subScreen)
					{
					case 100:
						// Each sub-screen gets its onShow call before its reference is dropped.
						shopScreen.onShow();
						shopScreen = null;
						break;
					case 101:
						statusScreen.onShow();
						statusScreen = null;
						break;
					case 102:
					{
						BattleScreen battle = battleScreen;
						hintSprite = null;
						starSprite = null;
						glowImage = null;
						bonusImage = null;
						battle.iconA = null;
						battle.iconB = null;
						battle.iconC = null;
						battle.iconD = null;
						battle.iconE = null;
						battle.iconF = null;
						battle.iconG = null;
						battle.iconH = null;
						battle.iconI = null;
						battle.iconJ = null;
						battle.iconK = null;
						battle.iconL = null;
						// A finished round either stores its result and opens GameScreen state
						// 203, or, while planning, writes its score to planValues[planStep] and
						// opens 206.
						if(battle.finished)
						{
							if(!GameScreen.inPlanning)
							{
								battle.storeResult();
								GameScreen.loadScreenImages(203);
								GameScreen.enterState(203);
								GameScreen.reloadFlag = false;
							} else
							{
								GameScreen.planValues[GameScreen.planStep] = battle.score;
								GameScreen.loadScreenImages(206);
								GameScreen.enterState(206);
								GameScreen.reloadFlag = false;
							}
						}
						battleScreen = null;
						break;
					}
					case 103:
						tableScreen.onShow();
						tableScreen = null;
						break;
					case 104:
						resultScreen.onShow();
						resultScreen = null;
						break;
					default:
						break;
					}
					GameScreen.reloadCursorImage();
					break;
				}
				case 4:
					pendingLogo = null;
					shipImage = null;
					heroImage = null;
					break;
				case 5:
					// Leaving screen 5 writes the save.
					SaveData.save();
					break;
				case 6:
					setSelectedIndex(-1, -1);
					break;
				default:
					break;
				}
				System.gc();
			}
			if(currentScreen != 0)
			{
				int width = getZoneWidth();
				int height = getZoneHeight();
				tileOffsetC = -1;
				tileOffsetD = -1;
				// Icons are drawn over their corner tile and centred in it; the pixel offset is
				// the icon column times softKeyW. Example: a 100-pixel strip gives softKeyW 20, so
				// column 4 starts at 80.
				if(selectedW != -1 || selectedH != -1)
				{
					if(selectedW != -1)
						tileOffsetC = selectedW * softKeyW;
					if(selectedH != -1)
						tileOffsetD = selectedH * softKeyW;
					int iconY = height - (softKeyImages.getTileHeight() >> 1) - (softKeyH >> 1);
					int rightIconX = width - (softKeyImages.getTileWidth() >> 1) - (softKeyW >> 1);
					int leftIconX = (softKeyImages.getTileWidth() >> 1) - (softKeyW >> 1);
					if(tileOffsetC != -1)
					{
						softKeyImages.drawTile(graphics, 1, width - softKeyImages.getTileWidth(), height - softKeyImages.getTileHeight());
						Draw.drawImageRegionAt(graphics, softKeyBar, rightIconX, iconY, tileOffsetC, 0, softKeyW, softKeyH);
					}
					if(tileOffsetD != -1)
					{
						softKeyImages.drawTile(graphics, 0, 0, height - softKeyImages.getTileHeight());
						Draw.drawImageRegionAt(graphics, softKeyBar, leftIconX, iconY, tileOffsetD, 0, softKeyW, softKeyH);
					}
				}
			}
			// The ticker shows only on screens 2 and 4, on top of the frame just drawn.
			if(currentScreen == 2 || currentScreen == 4)
			{
				int width = getZoneWidth();
				int height = getZoneHeight();
				if(messageActive)
				{
					if(messageStart)
						fontA.hidden = true;
					if(messageWide)
					{
						int halfWidth = width / 2 - (softKeyW + 4 + 4);
						int frameWidth = Draw.imageWidth((Image) null);
						int frameHeight = Draw.imageHeight((Image) null);
						if(halfWidth > frameWidth - 8)
							halfWidth = frameWidth - 8;
						int textX = width / 2 - halfWidth;
						int textY = height - fontA.lineHeight - 2;
						Draw.drawImageRegionAt(graphics, (Image) null, textX, textY, 0, 0, halfWidth, frameHeight);
						Draw.drawImageRegionAt(graphics, (Image) null, textX + halfWidth, textY, frameWidth - halfWidth, 0, halfWidth, frameHeight);
						Draw.saveClip(graphics);
						Draw.clipRect(graphics, textX, textY, halfWidth << 1, frameHeight);
						fontA.drawStringId(graphics, textOffset, textX + (halfWidth << 1) - scrollX, textY, width, 0, 1);
						Draw.restoreClip(graphics);
						// The wide ticker moves 2 pixels per frame and restarts after twice
						// halfWidth plus the text width. Example: halfWidth 100 and text width 300
						// restart it after 250 frames.
						if((scrollX += 2) > (halfWidth << 1) + scrollWrap)
							scrollX = 0;
					} else
						fontA.drawStringId(graphics, textOffset, 0, height - fontA.background.getHeight(), width, 2, messageFast ? 1 : 0);
					fontA.hidden = false;
					// A match dismisses the ticker; screen 4 then selects state 3 on the next
					// frame.
					if(stopTarget != 0 && keyCode == stopTarget)
					{
						resultTarget = 2;
						messageActive = false;
					}
				}
			}
			// Opens the pause menu straight from screen 2 without changeState, saving the soft-key
			// icons and locking input so the sub-screen is kept.
			if(currentScreen == 2 && (autoAdvance && isRightSoftPressed() || pauseFlag))
			{
				savedSelectedW = selectedW;
				savedSelectedH = selectedH;
				startTimer();
				previousState = currentScreen;
				nextState = -1;
				currentScreen = 3;
				GameScreen.openScreen(9);
				GameScreen.loadScreenImages(9);
				inputLocked = true;
				SoundManager.stopSound();
			}
			ticks++;
			frameTotal++;
			// Heap check every 71st frame; a collection runs when free memory is under 30% of the
			// total. Example: a 2,000,000-byte heap triggers one below 600,000 bytes free.
			if(gcCounter > 0)
				gcCounter--;
			else
			{
				gcCounter = 70;
				heapTotal = Runtime.getRuntime().totalMemory();
				heapFree = Runtime.getRuntime().freeMemory();
				long threshold = heapTotal * 30L / 100L;
				if(heapFree < threshold)
					System.gc();
			}
			// Cleared every frame so a key acts on one frame only.
			keyCode = 0;
			if(resumePending)
			{
				System.out.println(new StringBuffer().append("GameCanvas.ResumeNotify() = ").append(0).toString());
				resumePending = false;
				// The sound is replayed only when nothing is playing, with GameScreen.menuSub as
				// the second argument on screen 205 and -1 otherwise.
				if(!SoundManager.isPlaying())
					SoundManager.replaySound(resumeSlot, GameScreen.currentScreen != 205 ? -1 : GameScreen.menuSub);
			}
			layoutDirty = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies nextState: sets up the entered state, makes it current, clears nextState and the
	 * keys and re-arms key capture. It does nothing while input is locked or no state is pending.
	 */
	private void changeState()
	{
		if(inputLocked)
			return;
		if(nextState == -1)
			return;
		System.gc();
		switch(nextState)
		{
		case 0:
		{
			// Entering state 0 loads the logo and restarts the tick count.
			splashImage = loadImage("/logo.png");
			ticks = 0;
			this.introDone = false;
			break;
		}
		case 2:
			// Entering state 2 builds the sub-screen for subScreen. In planning the tick and
			// duration come from GameScreen's plan for planStep; otherwise fixed values are used.
			GameScreen.releaseCursorImage();
			GameScreen.updateHeaderHeight(false);
			switch(subScreen)
			{
			case 101:
				SoundManager.stopSound();
				statusScreen = new BoardScreen(GameScreen.inPlanning ? GameScreen.planTick : 1, GameScreen.inPlanning ? GameScreen.planDurations[GameScreen.planStep] : 10, GameScreen.inPlanning ? 20 : 10, 30, bonusEnabled, bonusLevel);
				statusScreen.reset();
				break;
			case 100:
			{
				SoundManager.stopSound();
				int tick = GameScreen.inPlanning ? GameScreen.planTick : 1;
				int duration = GameScreen.inPlanning ? GameScreen.planDurations[GameScreen.planStep] : 20;
				shopScreen = new ShopScreen(tick, duration, 20, 50, 80, 100, bonusEnabled, bonusLevel);
				shopScreen.update();
				break;
			}
			case 102:
			{
				SoundManager.stopSound();
				battleScreen = new BattleScreen(GameScreen.inPlanning ? GameScreen.planTick : 1, GameScreen.inPlanning ? GameScreen.planDurations[GameScreen.planStep] : 10, GameScreen.inPlanning ? 20 : 10, bonusEnabled, bonusLevel);
				BattleScreen battle;
				(battle = battleScreen).width = getZoneWidth();
				battle.height = getZoneHeight();
				battle.landscape = isLandscape();
				battle.bandHeight = battle.landscape == 0 ? 58 : 32;
				battle.loadingStep = 0;
				battle.phase = 1;
				battle.finished = false;
				fontC.reset();
				battle.state = 0;
				break;
			}
			case 103:
				SoundManager.stopSound();
				tableScreen = new TableScreen(GameScreen.inPlanning ? GameScreen.planTick : 1, GameScreen.inPlanning ? GameScreen.planDurations[GameScreen.planStep] : 10, GameScreen.inPlanning ? 20 : 10, bonusEnabled, bonusLevel);
				tableScreen.update();
				break;
			case 104:
				SoundManager.stopSound();
				resultScreen = new ResultScreen(GameScreen.inPlanning ? GameScreen.planTick : 1, GameScreen.inPlanning ? GameScreen.planDurations[GameScreen.planStep] : 10, GameScreen.inPlanning ? 20 : 10, bonusEnabled, bonusLevel);
				resultScreen.update();
				break;
			default:
				break;
			}
			// The pause flag is cleared and state 3 is no longer marked entered, so onShow and
			// onHide stop arming a sound replay.
			pauseFlag = false;
			screenActive = false;
			setSelectedIndex(-1, 3);
			break;
		case 1:
		{
			// State 1 loads the banner images for screen 4 and sets up ticker message 30,
			// dismissed by key -20.
			pendingLogo = Draw.createImage(17, 10);
			shipImage = Draw.createImage(7, 10);
			heroImage = Draw.createImage(18, 11);
			ticks = 0;
			int messageId = 30;
			// The scroll restarts only when the message id differs from the last one used.
			if(messageId != lastLen)
			{
				scrollX = 0;
				textOffset = messageId;
				lastLen = messageId;
			}
			scrollWrap = fontA.measure(getText(textOffset).toCharArray());
			stopTarget = -20;
			messageFast = false;
			messageStart = false;
			messageWide = false;
			// The last assignments win: the ticker is fast and hides its background at the start,
			// and it is not wide.
			messageFast = true;
			messageStart = true;
			messageActive = true;
			resultTarget = 1;
			setSelectedIndex(-1, -1);
			break;
		}
		case 3:
			screenActive = true;
			// The GameScreen first screen is opened unless the code that chose state 3 already
			// prepared one through sortedFlag; the flag is consumed either way.
			if(!GameScreen.sortedFlag)
			{
				GameScreen.loadScreenImages(0);
				GameScreen.openScreen(0);
			}
			GameScreen.sortedFlag = false;
			break;
		case 5:
			// States 5 and 6 open the GameScreen screen of the same number with soft-key icon 0 on
			// the right.
			GameScreen.loadScreenImages(5);
			GameScreen.openScreen(5);
			setSelectedIndex(0, -1);
			break;
		case 6:
			GameScreen.loadScreenImages(6);
			GameScreen.openScreen(6);
			setSelectedIndex(0, -1);
			System.gc();
			break;
		default:
			break;
		}
		currentScreen = nextState;
		nextState = -1;
		lastKeyCode = 0;
		keyCode = 0;
		keyPending = true;
		System.gc();
	}
	
	/**
	 * True only when the right-hand icon offset is set and keyCode is -22.
	 */
	public static boolean isLeftSoftPressed()
	{
		if(tileOffsetC != -1 && keyCode == -22)
			return true;
		return false;
	}
	
	/**
	 * True only when the left-hand icon offset is set and keyCode is -21.
	 */
	public static boolean isRightSoftPressed()
	{
		if(tileOffsetD != -1 && keyCode == -21)
			return true;
		return false;
	}
	
	/**
	 * One-time startup, run when leaving the intro screen. saveLoaded holds SaveData.load()'s
	 * result and picks screen 6 or 5 after the splash. Fonts and soft keys must exist before any
	 * later screen draws. Exceptions are swallowed, so a failure leaves later fields null.
	 */
	private void resourcesLoaded()
	{
		try
		{
			saveLoaded = false;
			langCode = "EN";
			soundOn = false;
			flagB = false;
			saveLoaded = SaveData.load();
			// The soft-key strip is split into five columns, so softKeyW is a fifth of its width.
			softKeyW = Draw.imageWidth(softKeyBar = loadImage("/softkey.png")) / 5;
			softKeyH = Draw.imageHeight(softKeyBar);
			softKeyImages = new Sprite(8, 10, 2, 1);
			screenActive = false;
			gcCounter = 0;
			Draw.reseedRandom();
			pauseFlag = false;
			inputLocked = false;
			soundOn = false;
			setSelectedIndex(-1, -1);
			lastKeyCode = 0;
			keyCode = 0;
			keyPending = false;
			fontA = new BitmapFont();
			fontA.load("/font.bin", -1);
			fontB = new BitmapFont();
			fontB.load("/font2.bin", -3);
			fontC = new BitmapFont();
			fontC.load("/font3.bin", -1);
			fontD = new BitmapFont();
			fontD.load("/font4.bin", -1);
			fontLarge = new GlyphText();
			fontLarge.setup(new Sprite(39, 15, 8, 2), "0123456 789=<>$€", -2);
			fontMedium = new GlyphText();
			fontMedium.setup(new Sprite(41, 15, 11, 1), "0123456789%", 2);
			fontSmall = new GlyphText();
			fontSmall.setup(new Sprite(42, 15, 13, 1), "0123456789%+-", 2);
			fontDigits = new GlyphText();
			fontDigits.setup(new Sprite(40, 15, 4, 1), "0123", 0);
			// no saved game: create fresh player data
			if(!saveLoaded)
			{
				playerIndex = -1;
				// Default names are "PLAYER 1" to "PLAYER 3".
				playerNames[0] = playerNames[1] = playerNames[2] = "Player".toUpperCase();
				StringBuffer stringbuffer = new StringBuffer();
				playerNames[0] = stringbuffer.append(playerNames[0]).append(" 1").toString();
				stringbuffer = new StringBuffer();
				playerNames[1] = stringbuffer.append(playerNames[1]).append(" 2").toString();
				stringbuffer = new StringBuffer();
				playerNames[2] = stringbuffer.append(playerNames[2]).append(" 3").toString();
				cleared = new boolean[3][5];
				bestFlags = new boolean[3][5];
				wonFlags = new boolean[3][5];
				seenFlags = new boolean[3][5];
				boardDone = new boolean[3][3];
				boardCleared = new boolean[3][3];
				stageFlags = new boolean[3][5];
				clearedAll = new boolean[3][5];
				rewardFlags = new boolean[3][5];
				rewardTaken = new boolean[3][5];
				hintFlags = new boolean[3][3];
				hintDone = new boolean[3][3];
				sessionFlags = new boolean[3];
				sessionDone = new boolean[3];
				for(int i = 0; i < 3; i++)
				{
					// Stages 0 and 1 start unlocked for every profile.
					cleared[i][0] = cleared[i][1] = true;
					stageFlags[i][0] = stageFlags[i][1] = true;
				}
				historyCountA = new int[3][5];
				historyCountB = new int[3][5];
				historyA = new int[3][5][10];
				historyBonusA = new boolean[3][5][10];
				historyB = new int[3][5][10];
				historyBonusB = new boolean[3][5][10];
				historyCountC = new int[3][3];
				historyC = new int[3][3][10];
				historyBonusC = new boolean[3][3][10];
				historyCountD = new int[3];
				historyD = new int[3][10];
				historyGameCountD = new int[3][10];
				historyGamesD = new int[3][10][5];
				historyScoresD = new int[3][10][5];
				valueA = new int[3][5][2];
				valueB = new int[3][5][2];
				valueC = new int[3][5][2];
				valueD = new int[3][5][2];
				SaveData.save();
			}
			wapLinkColor = 0;
			wapLinkPrevScreen = false;
			orientation = 1;
			String activate = null;
			try
			{
				System.gc();
				String orientationType;
				// The property values are compared case-insensitively.
				if((orientationType = midlet.getAppProperty("INFUSIO-ORIENTATION-TYPE")) != null && orientationType.toLowerCase().equals("port-land"))
					orientation = 2;
				if((activate = midlet.getAppProperty("INFUSIO-WAPLINK-ACTIVATE")) != null)
				{
					if(activate.toLowerCase().equals("no"))
					{
						wapLinkMode = 1;
						wapLinkUrl = new String("");
					} else
					{
						wapLinkMode = 2;
						String linkName = midlet.getAppProperty("INFUSIO-WAPLINK-NAME");
						// In mode 2 the URL is the value of the property named by the name
						// property.
						wapLinkUrl = new String(midlet.getAppProperty(linkName));
					}
				} else
				{
					wapLinkMode = 0;
					wapLinkUrl = new String("");
				}
				String prevScreen;
				if((prevScreen = midlet.getAppProperty("INFUSIO-WAPLINK-PREVSCREEN")) != null)
				{
					if(prevScreen.toLowerCase().equals("yes"))
						wapLinkPrevScreen = true;
				} else
					wapLinkPrevScreen = false;
				String backgroundColor;
				if((backgroundColor = midlet.getAppProperty("INFUSIO-WAPLINK-BACKGROUND-COLOR")) != null)
					wapLinkColor = parseColor(backgroundColor);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				wapLinkMode = 0;
				// Any failure reading the properties falls back to mode 0 with URL "?".
				wapLinkUrl = new String("?");
			}
			System.out.println("*************************************");
			System.out.println(new StringBuffer().append("ACMEPUB-WAPLINK-ACTIVATE:\t").append(activate).toString());
			System.out.println(new StringBuffer().append("WapLinkUrl:\t\t\t\t\t").append(wapLinkUrl).toString());
			System.out.println(new StringBuffer().append("WapLinkColor:\t\t\t\t").append(wapLinkColor).toString());
			System.out.println(new StringBuffer().append("WapLinkScreen:\t\t\t\t").append(wapLinkPrevScreen).toString());
			System.out.println("*************************************");
			// GameScreen's menu data gets the link entry only when a link property was present.
			GameScreen.copyMenuData(wapLinkMode > 0);
			loadLangLines();
			loadLanguage(langCode);
			textPanel = new ScrollPanel();
			ScrollPanel scrollpanel = textPanel;
			if(scrollpanel.scrollBar == null)
				scrollpanel.scrollBar = new Sprite(38, 13, 2, 2);
			scrollpanel.scrollStep = fontB.lineHeight;
			textPanel.enabled = false;
			// The band images are resampled to 64 by 64 and tinted with 191.
			highlightImage = ScrollPanel.tint(Draw.resampleTo64(ResourceLoader.loadImage(10, 10), 64, 64), 191);
			shadowImage = ScrollPanel.tint(Draw.resampleTo64(ResourceLoader.loadImage(11, 10), 64, 64), 191);
			SoundManager.initSoundIds();
			GameScreen.loadScreenImages(5);
			ticks = 0;
		}
		catch(Exception e) {}
	}
	
	/**
	 * Loads an image resource by path, printing the error and returning null on failure.
	 */
	public static Image loadImage(String s)
	{
		try
		{
			return Image.createImage(s);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * rightIcon and leftIcon are icon columns in the soft-key strip, or -1 to hide that key.
	 */
	static void setSelectedIndex(int rightIcon, int leftIcon)
	{
		selectedW = rightIcon;
		selectedH = leftIcon;
	}
	
	/**
	 * Reads "/LG_" plus the code: a 2-byte big-endian count, then that many strings. Example:
	 * first bytes 0x00 0x02 give two strings. The old table is dropped first, so a failed load
	 * leaves strings null and getText returns ".?.". langCode changes and the save is written only
	 * on success.
	 */
	public static void loadLanguage(String s)
	{
		if(strings != null)
		{
			int count = strings.length;
			for(int index = 0; index < count; index++)
				strings[index] = null;
			strings = null;
		}
		try
		{
			int count;
			DataInputStream datainputstream = new DataInputStream(ResourceLoader.openResource(new StringBuffer().append("/LG_").append(s).toString()));
			strings = new String[count = ((datainputstream.read() & 0xff) << 8) | (datainputstream.read() & 0xff)];
			for(int index = 0; index < count; index++)
				strings[index] = readString(datainputstream);
			datainputstream.close();
			langCode = s;
			SaveData.save();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Each string is a 2-byte big-endian length followed by one byte per character, so only codes
	 * 0 to 255 can be stored. An exception gives an empty string.
	 */
	private static String readString(DataInputStream datainputstream)
	{
		try
		{
			StringBuffer stringbuffer = new StringBuffer(256);
			int length = ((datainputstream.read() & 0xff) << 8) | (datainputstream.read() & 0xff);
			for(int index = 0; index < length; index++)
				stringbuffer.append((char) datainputstream.read());
			return new String(stringbuffer);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return new String("");
	}
	
	/**
	 * An index outside the table, or a missing table, gives ".?.".
	 */
	public static String getText(int index)
	{
		try
		{
			return strings[index];
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return ".?.";
		}
	}
	
	/**
	 * Splits "/lang.ini" into lines on CR or LF, skipping empty ones so CRLF endings add nothing,
	 * and stops at a zero byte or the end of the stream. A failure sets langCount to 1.
	 */
	private static void loadLangLines()
	{
		try
		{
			langVector = new Vector();
			InputStream inputstream = ResourceLoader.openResource("/lang.ini");
			StringBuffer stringbuffer = new StringBuffer();
			int i;
			while((i = inputstream.read()) > 0)
			{
				if(i == 13 || i == 10)
				{
					if(stringbuffer.length() != 0)
					{
						langVector.addElement(stringbuffer.toString());
						stringbuffer.delete(0, stringbuffer.length());
					}
				} else
					stringbuffer.append((char) i);
			}
			inputstream.close();
			langLines = new String[langCount = langVector.size()];
			for(int index = 0; index < langCount; index++)
				langLines[index] = new String((String) langVector.elementAt(index));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			langCount = 1;
		}
	}
	
	/**
	 * Reads six hex digits after the first character. Example: "#1A2B3C" gives red 26, green 43,
	 * blue 60, colour 0x1A2B3C. A bad digit is printed, and the parts read before it are kept with
	 * the rest left 0. A string shorter than seven characters raises an index exception that this
	 * catch does not handle.
	 */
	private static int parseColor(String s)
	{
		int red = 0;
		int green = 0;
		int blue = 0;
		try
		{
			red = Integer.parseInt(s.substring(1, 2), 16);
			red <<= 4;
			red += Integer.parseInt(s.substring(2, 3), 16);
			green = Integer.parseInt(s.substring(3, 4), 16);
			green <<= 4;
			green += Integer.parseInt(s.substring(4, 5), 16);
			blue = Integer.parseInt(s.substring(5, 6), 16);
			blue <<= 4;
			blue += Integer.parseInt(s.substring(6, 7), 16);
		}
		catch(NumberFormatException numberformatexception)
		{
			numberformatexception.printStackTrace();
		}
		int color = (red << 16) + (green << 8) + blue;
		return color;
	}
	
	/**
	 * Clips to the whole screen and fills it.
	 */
	private static void drawBackground(Graphics graphics, int layer)
	{
		final int w = Scene.screen.getWidth();
		final int h = Scene.screen.getHeight();
		Draw.clipRect(graphics, 0, 0, w, h);
		Draw.fillScreenRect(graphics, 0, 0, w, h, 0);
	}
	
	/**
	 * Clears the progress of profile playerIndex, keeping stages 0 and 1 unlocked as in a fresh
	 * profile, then saves. playerIndex must be 0 to 2.
	 */
	public static void resetSelection()
	{
		for(int i = 0; i < 5; i++)
		{
			if(i > 1)
			{
				cleared[playerIndex][i] = false;
				stageFlags[playerIndex][i] = false;
			}
			bestFlags[playerIndex][i] = false;
			wonFlags[playerIndex][i] = false;
			seenFlags[playerIndex][i] = false;
			clearedAll[playerIndex][i] = false;
			rewardFlags[playerIndex][i] = false;
			rewardTaken[playerIndex][i] = false;
			sessionFlags[playerIndex] = false;
			sessionDone[playerIndex] = false;
			historyCountA[playerIndex][i] = 0;
			historyCountB[playerIndex][i] = 0;
			for(int j = 0; j < 10; j++)
			{
				historyA[playerIndex][i][j] = 0;
				historyBonusA[playerIndex][i][j] = false;
				historyB[playerIndex][i][j] = 0;
				historyBonusB[playerIndex][i][j] = false;
			}
			valueA[playerIndex][i][0] = 0;
			valueA[playerIndex][i][1] = 0;
			valueB[playerIndex][i][0] = 0;
			valueB[playerIndex][i][1] = 0;
			valueC[playerIndex][i][0] = 0;
			valueC[playerIndex][i][1] = 0;
			valueD[playerIndex][i][0] = 0;
			valueD[playerIndex][i][1] = 0;
		}
		for(int i = 0; i < 3; i++)
		{
			boardDone[playerIndex][i] = false;
			boardCleared[playerIndex][i] = false;
			hintFlags[playerIndex][i] = false;
			hintDone[playerIndex][i] = false;
			historyCountC[playerIndex][i] = 0;
			for(int j = 0; j < 10; j++)
			{
				historyC[playerIndex][i][j] = 0;
				historyBonusC[playerIndex][i][j] = false;
			}
		}
		historyCountD[playerIndex] = 0;
		for(int i = 0; i < 10; i++)
		{
			historyD[playerIndex][i] = 0;
			historyGameCountD[playerIndex][i] = 0;
			for(int j = 0; j < 5; j++)
			{
				historyGamesD[playerIndex][i][j] = 0;
				historyScoresD[playerIndex][i][j] = 0;
			}
		}
		SaveData.save();
	}
	
	/**
	 * Starts timing a pause only on screen 2 and only once; later calls keep the first start time.
	 */
	private static void startTimer()
	{
		if(!pauseFlag && currentScreen == 2)
		{
			elapsedPause = 0L;
			pauseMark = System.currentTimeMillis();
			pauseFlag = true;
		}
	}
	
	/**
	 * Left edge of the active zone, or 0 if it cannot be read.
	 */
	public static int getZoneLeft()
	{
		try
		{
			return (touchZones[activeZone].left);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int getZoneTop()
	{
		try
		{
			return (touchZones[activeZone].top);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * The active zone's width, and 0 if the zone is missing.
	 */
	public static int getZoneWidth()
	{
		try
		{
			return (touchZones[activeZone].width);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	public static int getZoneHeight()
	{
		try
		{
			return (touchZones[activeZone].height);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 1 when zone 0's stored screen width exceeds its height, and 0 otherwise or when the zone
	 * cannot be read.
	 */
	public static int isLandscape()
	{
		try
		{
			if(touchZones[0].screenWidth > touchZones[0].screenHeight)
				return 1;
		}
		catch(Exception e) {}
		return 0;
	}
}
