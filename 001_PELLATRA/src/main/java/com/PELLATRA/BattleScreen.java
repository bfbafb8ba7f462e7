/*
 * Runs the menu system plus the result, history, name-entry, stats and quiz-sequencing screens as
 * one static state machine. updateScreen handles one frame of input and paintScreen draws that
 * frame; both switch on currentScreen. Values below 200 are rows of levelTable drawn as text
 * menus, and values from 200 up are dedicated screens set up by enterScreen and torn down by
 * exitScreen, always in the order exit old, set currentScreen, enter new. Navigation keeps a stack
 * of (menu, cursor row) pairs through pushState and popState, and dedicated screens read its top
 * entry to learn which menu opened them. updateScreen returns -1 to stay here, or an id from 100
 * to 199 that asks its caller to start what that id names; all state is held in static fields
 * shared with GameScreen, Sound and the asset helpers.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    /**
     * Per-menu rows, copied from levelTableSource by initMenus. For menu m with n rows: [0] is n,
     * [1] is a title text id or -1 for none, [2..n+1] are the row text ids and [n+2..2n+1] are the
     * row targets. A target below 100 opens that menu, 100 to 199 is returned from updateScreen,
     * 200 and up enters a dedicated screen, and -1 runs an in-place action. Example: source row 2
     * is {2, 9, 19, 16, -1, 4}, which has two rows whose targets are -1 and menu 4.
     */
    private static int[][] levelTable;
    /**
     * Result count for the history shown on screen 203. The saved counters it copies keep growing
     * past 10 while only ten results are stored, and the chart uses the larger count to number its
     * columns.
     */
    private static int itemCount = 0;
    /**
     * Scores from 0 to 100 of the stored results for the history being viewed, oldest first, with
     * one chart column per entry.
     */
    private static int[] levelScores;
    /**
     * Per-result flags that switch a chart column to the alternate artwork. It is null for the
     * overall history, which has no such flags.
     */
    private static boolean[] lockedFlags;
    /**
     * Chart column selected on screen 203, as an index into levelScores, or -1 when the history is
     * empty.
     */
    private static int selectedIndex = 0;
    /**
     * Text id drawn as the screen title in the top bar by paintHeader and by the quiz screen.
     */
    public static int headerIconId = 0;
    /**
     * Text id of the subtitle under the chart on screen 203. Values 48 and 54 also turn on the
     * per-result state line.
     */
    private static int headerTextId = 0;
    /**
     * Small icon drawn at the right end of the top bar by paintHeader; it is null when no icon is
     * wanted.
     */
    private static Image headerImage;
    /**
     * Set when screen 203 takes a left step (key 5993) so the left arrow is drawn in its pressed
     * frame. It is cleared at the start of every 203 input frame.
     */
    private static boolean scrollDownPressed = false;
    /**
     * Set when screen 203 takes a right step (key 5994) so the right arrow is drawn pressed; it is
     * cleared with the left one.
     */
    private static boolean scrollUpPressed = false;
    /**
     * Frame counter for the header blink. paintHeader counts it from 0 to 20 and then resets it.
     */
    private static int blinkTimer = 0;
    /**
     * Header blink phase: false shows the title and true the player name. Screen 208 also draws
     * the previous stats polygon only while it is true.
     */
    private static boolean blinkPhase = false;
    /**
     * Offset that centers the main-font title inside the width of the list-font title, computed as
     * (listWidth - mainWidth) / 2.
     */
    private static int nameX;
    /**
     * Same centering offset for the player name.
     */
    private static int playerNameX;
    /**
     * Current player's name in list-font characters, drawn in the other blink phase.
     */
    private static char[] playerName;
    /**
     * State of screen 204: 0 picks one of the three save slots, and 1 shows the name box with its
     * two buttons.
     */
    private static byte nameEditState;
    /**
     * Slot highlighted in slot selection, from 0 to 2, wrapping in both directions.
     */
    private static int nameSlot;
    /**
     * Letter being edited in the name box, clamped to 0..7.
     */
    private static int nameCursor;
    /**
     * Text ids of the two buttons in name-entry state 1. Row 0 edits the name; row 1 continues to
     * screen 205 once a slot is current.
     */
    private static int[] nameButtonIds = {124, 125};
    /**
     * Eight-character working copy of the name, padded with spaces. It is written back to the slot
     * only on confirm, after trimming.
     */
    private static char[] nameBuffer;
    /**
     * True while letters are being changed. Up and down then cycle the current letter instead of
     * moving between the buttons.
     */
    private static boolean nameEditing;
    private static int menuTextId = 0;
    /**
     * Set when play is launched from the result or quiz screens and cleared when leaving back to a
     * menu. The result, history and stats screens branch on it to show the outcome of a play
     * instead of pre-play information.
     */
    public static boolean inGame = false;
    /**
     * Replacement for menu 0 used by initMenus(false). It has six rows and no title, and it lacks
     * the row with text 6 whose target is screen 201.
     */
    private static int[][] levelTableBackup = {{6, -1, 49, 9, 24, 31, 15, 10, 204, 2, 8, 7, 200, 3}};
    /**
     * Pristine menu definitions in the levelTable layout. Only initMenus reads them, so every call
     * starts from these values. Example: row 0 has seven rows, title 23, row texts 49, 6, 9, 24,
     * 31, 15, 10 and targets 204, 201, 2, 8, 7, 200, 3.
     */
    private static int[][] levelTableSource = {{7, 23, 49, 6, 9, 24, 31, 15, 10, 204, 201, 2, 8, 7, 200, 3},
            {5, 49, 53, 48, 54, 24, 171, 205, 13, 15, 8, 204}, {2, 9, 19, 16, -1, 4}, {2, 14, 18, 17, 125, 0},
            {5, 16, 0, 1, 2, 3, 4, -1, -1, -1, -1, -1}, {5, 16, 0, 1, 2, 3, 4, 122, 122, 122, 122, 122},
            {2, 52, 19, 20, 123, 123}, {6, 31, 32, 55, 115, 118, 56, 110, 202, 202, 202, 202, 202, 202},
            {5, 24, 50, 53, 48, 54, 171, 208, 203, 14, 16, 204}, {5, 40, 25, 26, 9, 31, 23, 127, 10, 2, 202, 11},
            {2, 14, 18, 17, 128, 9}, {2, 14, 18, 17, 130, 9}, {2, 14, 18, 17, 8, 8},
            {10, 48, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 205, 205, 205, 205, 205, 205, 205, 205, 205, 205},
            {10, 24, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 203, 203, 203, 203, 203, 203, 203, 203, 203, 203},
            {3, 54, 208, 209, 210, 205, 205, 205}, {3, 54, 208, 209, 210, 203, 203, 203}};
    private static Image cardImage0 = null;
    private static Image bannerImage = null;
    private static Image cardImage2 = null;
    private static Image cardImage3 = null;
    private static Image cornerLeftImage = null;
    private static Image cornerRightImage = null;
    private static Image backgroundTile = null;
    private static Image titleImage = null;
    private static Image backdropImage = null;
    private static Image topBarTile = null;
    static Image topBarEnd = null;
    private static Image rowBg = null;
    private static Image rowBgSel = null;
    private static Image lockedBgSel = null;
    private static Image rowFooter = null;
    private static Image lockedHead = null;
    private static Image rowHead = null;
    private static Image lockedBody = null;
    private static Image rowBody = null;
    private static Image lockedTail = null;
    private static Image rowTail = null;
    private static Image lockedHeadSel = null;
    private static Image rowHeadSel = null;
    private static Image lockedBodySel = null;
    private static Image rowBodySel = null;
    private static Image lockedTailSel = null;
    private static Image rowTailSel = null;
    private static Sprite statsItem = null;
    private static Sprite rowMarker = null;
    private static Sprite scrollArrows = null;
    private static Image iconSmall = null;
    private static Image iconBig = null;
    private static Image iconMid = null;
    private static Image nameBox = null;
    private static Sprite nameCharSprite = null;
    private static Image headerOverlay = null;
    private static Sprite cardSprite1 = null;
    private static Sprite cardSprite0 = null;
    private static Image markIcon = null;
    static Image checkIcon = null;
    private static Image flagIcon = null;
    private static Sprite cardSprite2 = null;
    static Image sharedImage = null;
    private static Image wapLinkImage = null;
    /**
     * Counts down by 16 per ready frame before a 100..199 target is returned. loadResources sets
     * it to 1, and with that value the target is returned on the first ready frame.
     */
    private static int fadeStep = 1;
    /**
     * Cursor row of the current menu; it is also the button row in name-entry state 1. pushState
     * saves it, and openMenu restores it from the popped entry.
     */
    private static int savedRow;
    /**
     * Row chosen when a dedicated screen was entered; showInfo picks its text from this row.
     */
    private static int selectedRow;
    /**
     * Menu whose levelTable row is in use. It stays set while a dedicated screen runs, so the
     * screen can still refer to it.
     */
    static int currentMenu;
    /**
     * Set by a confirm on a row with a real target. The next frame turns it into actionReady.
     */
    private static boolean actionPending;
    /**
     * Set on the frame after a selection. The transition to the target happens on this frame.
     */
    private static boolean actionReady;
    /**
     * Set on the first frame after openMenu. Keys are read only while it is set and no selection
     * is pending.
     */
    private static boolean actionQueued;
    /**
     * Row count of the current menu, copied from its levelTable row.
     */
    private static int rowCount;
    /**
     * Target read from levelTable for the chosen row, or the menu popped by a back press. It is
     * consumed on the actionReady frame.
     */
    private static int targetId;
    /**
     * Active screen: a menu id below 200, equal to currentMenu, or a dedicated screen from 200 to
     * 208.
     */
    static int currentScreen;
    /**
     * Y where content starts. Each paint sets it to the layoutTop returned by paintTitleBar or to
     * 0 for screens drawn under the top bar, and later draws and showInfo read it.
     */
    private static int contentTop;
    /**
     * Added to a row's text id. Menu 2 row 0 uses 1 while languageChanged is false, so it shows
     * the next text id.
     */
    private static int rowOffset;
    /**
     * Per-row start positions that openMenu stacks at negative offsets and that a selection resets
     * to -1.
     */
    private static int[] rowTops = new int[10];
    /**
     * Navigation stack of menu ids that were left for a deeper screen. Its top is at stackTop - 1.
     */
    private static int[] stateStack = new int[16];
    /**
     * Cursor row each stacked menu had when it was left. The slot at stackTop holds the row of the
     * most recently popped entry until the next push.
     */
    private static int[] stateIndex = new int[16];
    /**
     * Number of entries in the navigation stack.
     */
    private static int stackTop = 0;
    /**
     * Set by popState so the next openMenu restores the popped entry's row instead of starting at
     * row 0.
     */
    static boolean popPending = false;
    /**
     * Touch rectangles recorded while painting. Row r stores x, y, width and height at indices
     * 5r+1 to 5r+4, so the 50 slots cover rows 0 to 9; index 5r is not written here.
     */
    static int[] menuRowBounds = new int[50];
    /**
     * Y where the header area ends and the lower panel begins. updateLayoutTop or computeLayoutTop
     * sets it, depending on the screen.
     */
    private static int layoutTop = 0;
    /**
     * Height reserved under the result card by computeLayoutTop.
     */
    private static int bottomHeight;
    /**
     * Screen width captured by openMenu, used as the step between row start positions.
     */
    private static int unitSize;
    /**
     * One eighth of unitSize, used as an extra lead-in for the row start positions.
     */
    private static int unitOffset;
    static boolean repaintRequested;
    public static boolean imagesDirty = false;
    /**
     * Window height for menus with more than seven rows. It drops to 5 the first time seven rows
     * do not fit, and nothing here raises it again.
     */
    private static int maxVisibleRows = 7;
    /**
     * Left edge of the message panel. It is 0 in portrait and the softkey height in landscape.
     */
    private static int insetX;
    /**
     * Top of the message panel, equal to layoutTop.
     */
    private static int insetY;
    /**
     * Width of the message panel, narrowed on both sides in landscape.
     */
    private static int panelW;
    /**
     * Height of the message panel. Screen 208 also uses it to size its radar area.
     */
    private static int panelH;
    /**
     * Set by paintNameEntry when the bottom hint line is touched. The next input frame turns it
     * into a confirm key.
     */
    private static boolean forceSelect = false;
    /**
     * Touch on the zone above the name box in the last paint; input turns it into key 5991.
     */
    private static boolean tapNameUp = false;
    /**
     * Touch on the zone below the name box; input turns it into key 5992.
     */
    private static boolean tapNameDown = false;
    /**
     * Touch on the left zone of screen 203 or 204; input turns it into key 5993.
     */
    private static boolean tapPrev = false;
    /**
     * Touch on the right zone of screen 203 or 204; input turns it into key 5994.
     */
    private static boolean tapNext = false;
    /**
     * Index into cardImages for screen 205. setupResultText picks 0 to 3 from the result, and 2
     * marks a newly won reward, which turns on the sprite animation.
     */
    private static int cardType = 0;
    /**
     * Reward sprite to show: 1 after a cleared flag is granted and 0 after an unlocked flag is
     * granted.
     */
    private static int cardIndex = 0;
    /**
     * Frame of the reward overlay sprite. It advances once per paint and wraps after frames() + 1
     * values.
     */
    private static int cardFrame = 0;
    /**
     * Makes the first reward-sprite draw use frame 1; it is cleared right after that draw.
     */
    private static boolean cardFlip;
    /**
     * Becomes true when the overlay animation first reaches frames(). From then on, the reward
     * sprites are drawn.
     */
    private static boolean cardDone;
    /**
     * Marks that follow-up text 162 is showing after a play, so the next confirm replays and the
     * next back leaves.
     */
    private static boolean cardPending;
    /**
     * Also gates reloadImages. Transitions clear it before exitScreen so that the title and corner
     * images stay unloaded.
     */
    public static boolean soundEnabled = true;
    /**
     * For stage categories 4 and 5 on screen 205, marks that the quiz message was shown, so the
     * next confirm enters the quiz.
     */
    private static boolean messageShown = false;
    /**
     * First argument for Sound.play on screen 205, chosen by setupResultText. Unless it is 0,
     * exitScreen(205) stops the sound.
     */
    public static int messageMode = 0;
    /**
     * Second argument for Sound.play on screen 205. A value of 0 or more also clears musicPending
     * once the screen paints.
     */
    public static int messageValue = -1;
    private static Image[] cardImages;
    private static Sprite[] cardSprites;
    /**
     * Makes screen 205 start its music on the first paint where no sound is playing.
     */
    private static boolean musicPending = true;
    /**
     * Deferred relayout counter. A repaint request sets it to 1, the next paint raises it to 2,
     * and the paint after that rebuilds the panel of screens 200, 202, 205 or 206 and resets it to
     * 0.
     */
    private static int frameCounter = 0;
    /**
     * Text shown in the message panel of screens 205 and 206.
     */
    private static String messageText = "";
    /**
     * Set when input changes messageText, so the next 205 input frame lays it out again.
     */
    private static boolean messageDirty;
    /**
     * messageText in text-font characters, kept for the deferred relayout of screen 200.
     */
    private static char[] messageChars = null;
    /**
     * stageTable category of the stage on screen 205. It is 0 or 1 for menu 13 and 4 for menu 15,
     * raised by 2 or by 1 after play with GameScreen.paused set.
     */
    private static int pickCategory;
    /**
     * Row of the stage inside its category.
     */
    private static int pickIndex;
    /**
     * Column 0 of the stage's stageTable entry. It selects which flags a good result grants and
     * which message is shown.
     */
    private static int pickKind;
    /**
     * Record index of the reward, taken from the stage entry through DrawUtil.recordIndex.
     */
    private static int pickTarget;
    /**
     * Height of the top bar, captured by computeLayoutTop for the card header.
     */
    private static int headerHeight;
    /**
     * Text ids picked at random for the pre-play message of menu 1's result screen.
     */
    private static final int[] hintIds = {126, 127, 128};
    /**
     * Stage-quiz message for each menu 15 row, shown once before that quiz starts.
     */
    private static final int[] resultIds = {165, 166, 167};
    /**
     * Grade text ids by score band: below 40, below 60, below 80, below 100, and 100. The last
     * band has two texts, so it is indexed with randomInt(0, 1).
     */
    private static final int[][] quizIds = {{96, 97, 98}, {99, 100, 101}, {102, 103, 104}, {105, 106, 107}, {108, 109}};
    /**
     * Summary header text ids for screen 205 after the stats screen, indexed by the strongest-axis
     * slot.
     */
    private static final int[] statsHeaderIds = {144, 147, 146, 145};
    /**
     * Summary footer text ids, indexed by the weakest-axis slot.
     */
    private static final int[] statsFooterIds = {151, 150, 149, 148};
    /**
     * Slot positions in the summary's values and deltas arrays: 0 holds Y, 1 holds W, 2 holds Z
     * and 3 holds X.
     */
    private static int slotA = 0;
    private static int slotB = 1;
    private static int slotC = 2;
    private static int slotD = 3;
    /**
     * True from startQuiz until the quiz is released or aborted.
     */
    public static boolean quizRunning = false;
    /**
     * Set when the quiz has finished, so releaseScreen clears its picks and scores.
     */
    public static boolean quizEnded = false;
    /**
     * When set, the next step ends the quiz: resolveQuizPick stops returning games and startQuiz
     * stops the run.
     */
    public static boolean quizAbort = false;
    /**
     * For the general quiz, set once its intro panel has been confirmed.
     */
    public static boolean quizBusy = false;
    /**
     * 0 to 2 for a stage quiz started from a menu 15 row, and 3 for the general quiz. It decides
     * which history receives the result.
     */
    public static int quizStage = 0;
    /**
     * Position of the current pick in quizPicks.
     */
    public static int quizIndex = 0;
    public static int quizTimeLimit = 60000;
    /**
     * Running round total; each advance adds the finished pick's quizTimers value, starting from
     * 1.
     */
    public static int quizRound = 1;
    /**
     * Games of the running quiz in play order, with values from 0 to 19.
     */
    private static int[] quizPicks = null;
    /**
     * Rounds given to each pick. startQuiz spreads them so that two to five picks share 20 rounds.
     */
    public static int[] quizTimers = null;
    /**
     * Score per pick; resolveQuizPick averages it when the quiz ends, and this class only reads
     * it.
     */
    public static int[] quizScores = null;
    /**
     * History entry shown by the per-game breakdown, from 0 to 9.
     */
    private static int statsIndex = 0;
    /**
     * Current right-axis value in percent for the radar.
     */
    private static float statX;
    /**
     * Current bottom-axis value in percent.
     */
    private static float statY;
    /**
     * Current left-axis value in percent.
     */
    private static float statZ;
    /**
     * Current top-axis value in percent.
     */
    private static float statW;
    /**
     * Previous right-axis value in percent, drawn as the blinking polygon.
     */
    private static float baseX = 0.0F;
    private static float baseY = 0.0F;
    private static float baseZ = 0.0F;
    private static float baseW = 0.0F;
    /**
     * Whole-percent change of the right axis from the previous result to the current one; deltaB,
     * deltaC and deltaD do the same for the bottom, left and top axes.
     */
    private static int deltaA;
    private static int deltaB;
    private static int deltaC;
    private static int deltaD;
    /**
     * True when all four current axes are equal; confirm on screen 208 then does nothing.
     */
    private static boolean statsEqual = false;

    public BattleScreen() {
        super();
    }

    /**
     * Makes menu the current screen. The cursor starts at row 0, or, right after popState, at the
     * row saved with the popped entry; the selection flags are cleared so the next frame re-arms
     * input. Menus 0, 1, 8 and 13 to 16 start looping track 0 when no sound is playing. Menu 0
     * also empties the navigation stack, menus 9 and 10 reload the title images, and every path
     * recomputes layoutTop with the title included.
     */
    public static void openMenu(int menu) {
        unitSize = GameScreen.screenWidth();
        unitOffset = unitSize / 8;
        if (!popPending) {
            savedRow = 0;
        } else {
            // popState has already decremented stackTop and left the popped entry's row at
            // stateIndex[stackTop], so the cursor returns to where the player left this menu.
            savedRow = stateIndex[stackTop];
            popPending = false;
        }
        selectedRow = 0;
        actionPending = false;
        actionReady = false;
        actionQueued = false;
        currentMenu = menu;
        // Row count comes from column 0 of the menu row, so initMenus must have run and the id
        // must exist in levelTable.
        rowCount = levelTable[menu][0];
        for (int i = 0; i < rowCount; i++) {
            // Worked value: with unitSize 240 and unitOffset 30, row 0 starts at -270 and row 2 at
            // -750.
            rowTops[i] = -(unitSize + unitOffset + i * unitSize);
        }
        currentScreen = menu;
        // Menus that use the looping menu track and set GameScreen.menuActive.
        int withMusic = menu == 0 || menu == 1 || menu == 8 || menu == 13 || menu == 14 || menu == 15 || menu == 16 ? 1 : 0;
        if (withMusic != 0) {
            if (!Sound.isPlaying()) {
                Sound.play(0, -1);
            }
            GameScreen.menuActive = true;
        }
        if (menu == 0) {
            GameScreen.transitionDone = false;
            GameScreen.setLastTouch(0, -1);
            stackTop = 0;
            updateLayoutTop(true);
        } else if (menu != 9 && menu != 10) {
            GameScreen.setLastTouch(0, 2);
            updateLayoutTop(true);
        } else {
            GameScreen.setLastTouch(0, -1);
            // reloadImages does nothing while this flag is false, so it must be set first.
            soundEnabled = true;
            reloadImages();
            updateLayoutTop(true);
        }
        GameScreen.resetTouch();
    }

    /**
     * Builds levelTable as a deep copy of levelTableSource, so later changes to the copy do not
     * reach the source rows. With full false, menu 0 is replaced by the six-row levelTableBackup.
     * This must run before openMenu or any menu frame, because both read levelTable.
     */
    public static void initMenus(boolean full) {
        int length;
        levelTable = new int[length = levelTableSource.length][];
        for (int i = 0; i < length; i++) {
            int rowLength = levelTableSource[i].length;
            levelTable[i] = new int[rowLength];
            System.arraycopy(levelTableSource[i], 0, levelTable[i], 0, rowLength);
        }
        if (!full) {
            int rowLength = levelTableBackup[0].length;
            levelTable[0] = null;
            levelTable[0] = new int[rowLength];
            System.arraycopy(levelTableBackup[0], 0, levelTable[0], 0, rowLength);
        }
    }

    /**
     * Prepares the shared header art and makes screen both the current and the target screen. Each
     * image is loaded only while its field is null, so repeated calls reuse what is already
     * loaded; releaseImages clears the title and corner images and reloadImages restores them.
     * fadeStep is reset to 1 so that a later 100..199 target is returned without a countdown.
     */
    public static void loadResources(int screen) {
        fadeStep = 1;
        currentScreen = screen;
        targetId = screen;
        if (titleImage == null) {
            titleImage = Assets.loadFrame(8, 10);
        }
        if (backdropImage == null) {
            backdropImage = Assets.loadFrame(13, 10);
        }
        if (markIcon == null) {
            markIcon = Assets.loadFrame(19, 10);
        }
        if (checkIcon == null) {
            checkIcon = Assets.loadFrame(20, 10);
        }
        if (flagIcon == null) {
            flagIcon = Assets.loadFrame(21, 10);
        }
        if (cornerLeftImage == null) {
            cornerLeftImage = Assets.loadFrame(10, 10);
        }
        if (cornerRightImage == null) {
            cornerRightImage = Assets.loadFrame(11, 10);
        }
        if (backgroundTile == null) {
            backgroundTile = Assets.loadFrame(12, 10);
        }
        if (bannerImage == null) {
            bannerImage = Assets.loadFrame(45, 13);
        }
        if (iconSmall == null) {
            iconSmall = Assets.loadFrame(57, 16);
        }
        if (iconBig == null) {
            iconBig = Assets.loadFrame(58, 16);
        }
        if (iconMid == null) {
            iconMid = Assets.loadFrame(59, 16);
        }
        if (topBarTile == null) {
            topBarTile = Assets.loadFrame(60, 16);
        }
        if (topBarEnd == null) {
            topBarEnd = Assets.loadFrame(61, 16);
        }
        GameScreen.resetTouch();
    }

    // Key codes: -7/-5 confirm, -6 back, 5991..5994 up/down/left/right.
    public static int updateScreen() {
        // Handles one input frame for the current screen. The A and B presses are first mapped
        // onto the confirm (-7) and back (-6) keys in GameScreen.pendingKey, and the branch for
        // currentScreen then reads pendingKey. The result is -1 to stay in this class, or a value
        // from 100 to 199 asking the caller to start what it names.
        if (GameScreen.checkPressA()) {
            GameScreen.pendingKey = -7;
        }
        if (GameScreen.checkPressB()) {
            GameScreen.pendingKey = -6;
        }
        switch (currentScreen) {
            // Screens 200 and 202 are read-only text panels: goBack leaves them on a back press
            // and does nothing otherwise.
            case 200:
                goBack();
                return -1;
            // Screen 201 can be left this way only when it was entered with wapLinkPrevScreen set.
            case 201:
                if (GameScreen.wapLinkPrevScreen) {
                    goBack();
                }
                return -1;
            case 202:
                goBack();
                return -1;
            // History chart (screen 203). The arrow flags are cleared every frame, so an arrow is
            // drawn pressed only on the frame its step was taken.
            case 203:
                scrollDownPressed = false;
                scrollUpPressed = false;
                // Touch zones found by the last paint become left or right steps. touchActive is
                // cleared so that one touch gives one step.
                if (GameScreen.touchActive || GameScreen.dragActive) {
                    if (tapPrev) {
                        GameScreen.pendingKey = 5993;
                        GameScreen.touchActive = false;
                    }
                    if (tapNext) {
                        GameScreen.pendingKey = 5994;
                        GameScreen.touchActive = false;
                    }
                }
                switch (GameScreen.pendingKey) {
                    case -7:
                    case -5:
                        // Confirm depends on the menu that opened the chart, read from the top of
                        // the navigation stack; this assumes at least one pushed entry.
                        switch (stateStack[stackTop - 1]) {
                            // Opened from menu 1: confirm ends play, clears every quiz flag and
                            // returns to the popped menu.
                            case 1:
                                GameScreen.paused = false;
                                inGame = false;
                                quizBusy = false;
                                soundEnabled = true;
                                quizRunning = false;
                                quizBusy = false;
                                quizEnded = false;
                                exitScreen(currentScreen);
                                openMenu(currentScreen = popState());
                                return -1;
                            case 8:
                                // Opened from menu 8: confirm shows the per-game breakdown (screen
                                // 207) only when the overall history holds at least one result.
                                if (GameScreen.lastA[GameScreen.currentSlot] > 0) {
                                    exitScreen(currentScreen);
                                    currentScreen = 207;
                                    enterScreen(207);
                                }
                                return -1;
                            // Opened from a stage list (menu 13 or 15): confirm goes to result
                            // screen 205. soundEnabled is cleared first so that exitScreen(203)
                            // leaves the title images unloaded.
                            case 13:
                            case 15:
                                soundEnabled = false;
                                exitScreen(currentScreen);
                                currentScreen = 205;
                                enterScreen(205);
                                return -1;
                            default:
                                return -1;
                        }
                    case -6:
                        // After the general-quiz intro was confirmed, back from the chart goes on
                        // to the result screen when play has happened, instead of leaving.
                        if (quizStage == 3 && quizBusy) {
                            if (inGame) {
                                System.out.println("gameStart");
                                soundEnabled = false;
                                exitScreen(currentScreen);
                                currentScreen = 205;
                                enterScreen(205);
                            }
                            break;
                        }
                        // Otherwise back leaves only before any play; after play the chart stays
                        // until confirm.
                        if (!inGame) {
                            GameScreen.paused = false;
                            goBack();
                        }
                        break;
                    case 5993:
                        // Left step: below 0 it stays on column 0, or becomes -1 when the history
                        // is empty.
                        if (--selectedIndex < 0) {
                            if (itemCount > 0) {
                                selectedIndex = 0;
                            } else {
                                selectedIndex = -1;
                            }
                        }
                        scrollDownPressed = true;
                        break;
                    case 5994:
                        // Right step: clamped to the last result and to column 9, the tenth stored
                        // entry. With itemCount 0 this also gives -1.
                        if (++selectedIndex >= itemCount) {
                            selectedIndex = itemCount - 1;
                        } else if (selectedIndex >= 10) {
                            selectedIndex = 9;
                        }
                        scrollUpPressed = true;
                        break;
                    default:
                        break;
                }
                return -1;
            // Name entry (screen 204). forceSelect comes from a touch on the bottom hint line in
            // the previous paint and is replayed here as a confirm.
            case 204:
                if (forceSelect) {
                    GameScreen.pendingKey = -5;
                    forceSelect = false;
                }
                // While letters are being edited, the four touch zones around the name box become
                // the direction keys.
                if (nameEditing && GameScreen.touchActive) {
                    if (tapNameUp) {
                        GameScreen.pendingKey = 5991;
                        GameScreen.touchActive = false;
                    }
                    if (tapNameDown) {
                        GameScreen.pendingKey = 5992;
                        GameScreen.touchActive = false;
                    }
                    if (tapPrev) {
                        GameScreen.pendingKey = 5993;
                        GameScreen.touchActive = false;
                    }
                    if (tapNext) {
                        GameScreen.pendingKey = 5994;
                        GameScreen.touchActive = false;
                    }
                }
                switch (nameEditState) {
                    // Slot selection. goBack runs first, so a back press leaves the screen before
                    // the key switch below matters.
                    case 0:
                        goBack();
                        switch (GameScreen.pendingKey) {
                            // Left soft key accepts the highlighted slot. Without a current slot
                            // this is the first pick and menu 1 opens; otherwise the menu below is
                            // popped and reopened. The slot becomes current and is saved before
                            // the menu opens.
                            case -7:
                                if (GameScreen.currentSlot == -1) {
                                    currentScreen = 1;
                                } else {
                                    currentScreen = popState();
                                }
                                GameScreen.currentSlot = nameSlot;
                                SaveManager.save();
                                openMenu(currentScreen);
                                break;
                            // Confirm starts editing that slot's name. The buffer gets the stored
                            // name cut or padded with spaces to eight characters, the letter
                            // cursor returns to 0 and the button cursor to row 0.
                            case -5:
                                savedRow = 0;
                                nameCursor = 0;
                                nameBuffer = new char[8];
                                for (int i = 0; i < 8; i++) {
                                    if (i < GameScreen.playerNames[nameSlot].length()) {
                                        nameBuffer[i] = GameScreen.playerNames[nameSlot].charAt(i);
                                    } else {
                                        nameBuffer[i] = ' ';
                                    }
                                }
                                nameEditing = false;
                                nameEditState = 1;
                                break;
                            case 5991:
                                // Slots wrap: up from 0 goes to 2, and down from 2 goes to 0.
                                if (--nameSlot < 0) {
                                    nameSlot = 2;
                                }
                                break;
                            case 5992:
                                if (++nameSlot >= 3) {
                                    nameSlot = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Name box with two buttons: savedRow 0 is the edit button and 1 is the
                    // continue button.
                    case 1:
                        switch (GameScreen.pendingKey) {
                            case -7:
                            case -5:
                                switch (savedRow) {
                                    case 0:
                                        // Second confirm on the edit button stores and saves the
                                        // trimmed buffer. A name of only spaces is refused, and
                                        // editing goes on.
                                        if (nameEditing) {
                                            String string;
                                            if ((string = new String(nameBuffer).trim()).length() != 0) {
                                                GameScreen.playerNames[nameSlot] = string;
                                                SaveManager.save();
                                                nameEditState = 0;
                                                nameEditing = false;
                                            }
                                            break;
                                        }
                                        // First confirm on the edit button starts letter editing.
                                        nameEditing = true;
                                        break;
                                    case 1:
                                        // Continue works only once a save slot is current; it goes
                                        // to result screen 205 with the title images left
                                        // unloaded.
                                        if (GameScreen.currentSlot != -1) {
                                            soundEnabled = false;
                                            exitScreen(currentScreen);
                                            currentScreen = 205;
                                            enterScreen(205);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -6:
                                // Back while editing discards the changes by reloading the buffer
                                // from the stored name, and then stops editing. Back when not
                                // editing returns to slot selection.
                                if (nameEditing) {
                                    nameBuffer = new char[8];
                                    for (int i = 0; i < 8; i++) {
                                        if (i < GameScreen.playerNames[nameSlot].length()) {
                                            nameBuffer[i] = GameScreen.playerNames[nameSlot].charAt(i);
                                        } else {
                                            nameBuffer[i] = ' ';
                                        }
                                    }
                                    nameCursor = 0;
                                    // nameEditing is true on this path, so this sets it to false.
                                    nameEditing = !nameEditing;
                                    break;
                                }
                                nameEditState = 0;
                                break;
                            case 5991:
                                if (nameEditing) {
                                    // Cycle order: space, A..Z, 0..9, space
                                    switch (nameBuffer[nameCursor]) {
                                        case ' ':
                                            nameBuffer[nameCursor] = 'A';
                                            break;
                                        case '9':
                                            nameBuffer[nameCursor] = ' ';
                                            break;
                                        case 'Z':
                                            nameBuffer[nameCursor] = '0';
                                            break;
                                        default:
                                            // Other characters step to the next code point, so 'A'
                                            // to 'Y' and '0' to '8' each move one place along the
                                            // cycle.
                                            nameBuffer[nameCursor]++;
                                            break;
                                    }
                                    break;
                                }
                                // Without editing, up and down move between the two buttons and
                                // wrap.
                                if (--savedRow < 0) {
                                    savedRow = 1;
                                }
                                break;
                            case 5992:
                                if (nameEditing) {
                                    // Down cycles the other way: space, then '9' down to '0', then
                                    // 'Z' down to 'A', then space.
                                    switch (nameBuffer[nameCursor]) {
                                        case ' ':
                                            nameBuffer[nameCursor] = '9';
                                            break;
                                        case '0':
                                            nameBuffer[nameCursor] = 'Z';
                                            break;
                                        case 'A':
                                            nameBuffer[nameCursor] = ' ';
                                            break;
                                        default:
                                            nameBuffer[nameCursor]--;
                                            break;
                                    }
                                    break;
                                }
                                if (++savedRow >= 2) {
                                    savedRow = 0;
                                }
                                break;
                            case 5993:
                                // The letter cursor moves only while editing and is clamped to
                                // 0..7.
                                if (nameEditing && --nameCursor < 0) {
                                    nameCursor = 0;
                                }
                                break;
                            case 5994:
                                if (nameEditing && ++nameCursor >= 8) {
                                    nameCursor = 7;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return -1;
            // Result and message screen (screen 205). A message changed by the previous input
            // frame is laid out again before any key is read.
            case 205:
                if (messageDirty) {
                    computeLayoutTop(false);
                    messageDirty = false;
                }
                // The label lets the stage branches leave the whole switch with -1 when pickIndex
                // names no game to start.
                handled: switch (stateStack[stackTop - 1]) {
                    case 1:
                    case 8:
                        // Opened from row 4 of menu 1 or 8: confirm and back both move on to name
                        // entry, and confirm also clears pending input.
                        if (stateIndex[stackTop - 1] == 4) {
                            switch (GameScreen.pendingKey) {
                                case -7:
                                case -5:
                                    exitScreen(currentScreen);
                                    currentScreen = 204;
                                    enterScreen(204);
                                    GameScreen.clearInput();
                                    break;
                                case -6:
                                    exitScreen(currentScreen);
                                    currentScreen = 204;
                                    enterScreen(204);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Opened from menu 1. Before play, confirm starts the general quiz (screen
                        // 206) and back leaves; after play, confirm shows the history chart and
                        // back shows the per-game breakdown.
                        if (stateStack[stackTop - 1] == 1) {
                            if (inGame) {
                                switch (GameScreen.pendingKey) {
                                    case -7:
                                    case -5:
                                        soundEnabled = false;
                                        inGame = true;
                                        exitScreen(currentScreen);
                                        currentScreen = 203;
                                        enterScreen(203);
                                        break;
                                    case -6:
                                        soundEnabled = false;
                                        inGame = true;
                                        exitScreen(currentScreen);
                                        currentScreen = 207;
                                        enterScreen(207);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            switch (GameScreen.pendingKey) {
                                case -7:
                                case -5:
                                    inGame = true;
                                    exitScreen(currentScreen);
                                    currentScreen = 206;
                                    enterScreen(206);
                                    break;
                                case -6:
                                    inGame = false;
                                    GameScreen.paused = false;
                                    goBack();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // Opened from menu 8: this is the stats summary, and back returns to the
                        // radar on screen 208.
                        switch (GameScreen.pendingKey) {
                            case -6:
                                exitScreen(currentScreen);
                                currentScreen = 208;
                                enterScreen(208);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Stage result from menu 13 or 15.
                    case 13:
                    case 15:
                        switch (GameScreen.pendingKey) {
                            case -7:
                            case -5:
                                switch (stateStack[stackTop - 1]) {
                                    case 13:
                                    case 15:
                                        // After a play with no new reward, or after a bonus stage
                                        // (kind 6), the first confirm switches to follow-up text
                                        // 162, re-arms the music and marks cardPending.
                                        if (!cardPending && inGame && (cardType != 2 || pickKind == 6)) {
                                            cardPending = true;
                                            cardType = 1;
                                            GameScreen.fontAlt.clear();
                                            messageText = GameScreen.fontAlt.textOf(162);
                                            messageDirty = true;
                                            GameScreen.setLastTouch(0, 1);
                                            messageMode = 1;
                                            messageValue = -1;
                                            musicPending = true;
                                            break;
                                        }
                                        // After a play that won a new reward, confirm jumps to
                                        // that reward's row in its list. popState drops the stage
                                        // entry. The entry below then gets row 1 or 2, which in
                                        // levelTableSource's menu 1 open menus 13 and 15, and the
                                        // popped slot gets the reward row, which openMenu restores
                                        // because popPending is set.
                                        if (inGame && !cardPending) {
                                            if (cardType == 2 && !cardPending) {
                                                quizRunning = false;
                                                quizBusy = false;
                                                quizEnded = false;
                                                GameScreen.paused = false;
                                                inGame = false;
                                                cardPending = false;
                                                exitScreen(currentScreen);
                                                popState();
                                                switch (pickKind) {
                                                    case 0:
                                                    case 1:
                                                        currentScreen = 13;
                                                        stateIndex[stackTop - 1] = 1;
                                                        stateIndex[stackTop] = GameData.stageTable[pickCategory][pickIndex][1];
                                                        break;
                                                    case 2:
                                                    case 3:
                                                        currentScreen = 13;
                                                        stateIndex[stackTop - 1] = 1;
                                                        // Kinds 2 and 3 subtract 10 from the stage entry's
                                                        // target column to get the list row.
                                                        stateIndex[stackTop] = GameData.stageTable[pickCategory][pickIndex][1] - 10;
                                                        break;
                                                    case 4:
                                                        currentScreen = 15;
                                                        // The popped slot is also marked as menu 15, so its
                                                        // row refers to that list.
                                                        stateStack[stackTop] = 15;
                                                        stateIndex[stackTop] = pickTarget;
                                                        stateIndex[stackTop - 1] = 2;
                                                        break;
                                                    case 5:
                                                        currentScreen = 15;
                                                        stateStack[stackTop] = 15;
                                                        stateIndex[stackTop] = pickTarget;
                                                        stateIndex[stackTop - 1] = 2;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                openMenu(currentScreen);
                                            }
                                            break;
                                        }
                                        // Before play, GameScreen.paused is set when the row's
                                        // unlocked flag is set and cleared otherwise. pauseCount
                                        // carries the category on to the game.
                                        if (!inGame) {
                                            if (pickCategory == 0 && GameScreen.unlockedA[GameScreen.currentSlot][stateIndex[stackTop - 1]]
                                                    || pickCategory == 1 && GameScreen.unlockedB[GameScreen.currentSlot][pickIndex]
                                                    || pickCategory == 4 && GameScreen.unlockedE[GameScreen.currentSlot][stateIndex[stackTop - 1]]) {
                                                GameScreen.paused = true;
                                            } else {
                                                GameScreen.paused = false;
                                            }
                                            GameScreen.pauseCount = pickCategory;
                                        }
                                        // Categories other than 4 and 5 start the game directly:
                                        // pickIndex 0 to 4 is returned as 100 to 104, and any
                                        // other index leaves the frame with -1 through the label.
                                        if (pickCategory != 4 && pickCategory != 5) {
                                            inGame = true;
                                            cardPending = false;
                                            soundEnabled = false;
                                            exitScreen(currentScreen);
                                            switch (pickIndex) {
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
                                                    break handled;
                                            }
                                        }
                                        // Categories 4 and 5 take two confirms: the first shows
                                        // the row's resultIds text and sets messageShown, and the
                                        // second enters quiz screen 206.
                                        if (messageShown) {
                                            inGame = true;
                                            cardPending = false;
                                            soundEnabled = false;
                                            exitScreen(currentScreen);
                                            currentScreen = 206;
                                            enterScreen(206);
                                            break;
                                        }
                                        messageShown = true;
                                        GameScreen.fontAlt.clear();
                                        messageText = GameScreen.fontAlt.textOf(resultIds[stateIndex[stackTop - 1]]);
                                        messageDirty = true;
                                        GameScreen.setLastTouch(0, 2);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -6:
                                // Back after play leaves once the follow-up message is up. With a
                                // new reward from a kind other than 6, back first shows that
                                // message; otherwise it shows the history chart.
                                if (inGame) {
                                    if (cardPending) {
                                        GameScreen.paused = false;
                                        inGame = false;
                                        goBack();
                                        break;
                                    }
                                    if (cardType == 2 && pickKind != 6) {
                                        cardPending = true;
                                        cardType = 1;
                                        GameScreen.fontAlt.clear();
                                        messageText = GameScreen.fontAlt.textOf(162);
                                        messageDirty = true;
                                        GameScreen.setLastTouch(0, 1);
                                        break;
                                    }
                                    soundEnabled = false;
                                    exitScreen(currentScreen);
                                    currentScreen = 203;
                                    enterScreen(203);
                                    break;
                                }
                                // Back before play leaves when the row's unlocked flag is not set
                                // or the category 4/5 message is already up. Otherwise it starts
                                // play with GameScreen.paused cleared, so on an unlocked row
                                // confirm and back start the two variants.
                                if (pickCategory == 0 && !GameScreen.unlockedA[GameScreen.currentSlot][stateIndex[stackTop - 1]]
                                        || pickCategory == 1 && !GameScreen.unlockedB[GameScreen.currentSlot][pickIndex]
                                        || pickCategory == 4 && !GameScreen.unlockedE[GameScreen.currentSlot][pickIndex] || messageShown) {
                                    GameScreen.paused = false;
                                    goBack();
                                    messageShown = false;
                                    break;
                                }
                                GameScreen.paused = false;
                                GameScreen.pauseCount = pickCategory;
                                if (pickCategory != 4 && pickCategory != 5) {
                                    inGame = true;
                                    cardPending = false;
                                    soundEnabled = false;
                                    exitScreen(currentScreen);
                                    switch (pickIndex) {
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
                                            break handled;
                                    }
                                }
                                if (messageShown) {
                                    inGame = true;
                                    cardPending = false;
                                    soundEnabled = false;
                                    exitScreen(currentScreen);
                                    currentScreen = 206;
                                    enterScreen(206);
                                    break;
                                }
                                messageShown = true;
                                GameScreen.fontAlt.clear();
                                messageText = GameScreen.fontAlt.textOf(resultIds[stateIndex[stackTop - 1]]);
                                messageDirty = true;
                                GameScreen.setLastTouch(0, 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return -1;
            // Quiz sequencing screen. Its return value may be a game id from 100 to 104.
            case 206:
                return resolveQuizPick();
            case 207:
                // Per-game breakdown (screen 207). When not opened from menu 8, confirm goes on to
                // the result screen; from menu 8, confirm does nothing and back returns to the
                // chart.
                switch (GameScreen.pendingKey) {
                    case -7:
                    case -5:
                        if (stateStack[stackTop - 1] != 8) {
                            soundEnabled = true;
                            exitScreen(currentScreen);
                            currentScreen = 205;
                            enterScreen(205);
                        }
                        break;
                    case -6:
                        if (stateStack[stackTop - 1] == 8) {
                            exitScreen(currentScreen);
                            currentScreen = 203;
                            enterScreen(203);
                        }
                        break;
                    default:
                        break;
                }
                return -1;
            case 208:
                return handleStatsInput();
            // Ordinary text menus driven by levelTable.
            default:
                // For any non-empty menu, this sets actionQueued before a selection and
                // actionReady after one, so a confirm made on one frame is carried out on the
                // next.
                for (int i = 0; i < rowCount; i++) {
                    if (!actionPending) {
                        actionQueued = true;
                    } else {
                        actionReady = true;
                    }
                }
                if (!actionReady) {
                    if (!actionPending && actionQueued) {
                        // In menus an A press seen here is treated as the select key -5.
                        if (GameScreen.checkPressA()) {
                            GameScreen.pendingKey = -5;
                        }
                        switch (GameScreen.pendingKey) {
                            case -5:
                                // The target column starts after the count, the title and the row
                                // texts. In levelTableSource's menu 0 (n = 7), the target of row 2
                                // is at index 7 + 2 + 2 = 11, whose value is 2.
                                targetId = levelTable[currentMenu][rowCount + 2 + savedRow];
                                // A target of menu 8 is refused until a save slot is current.
                                if (GameScreen.currentSlot == -1 && targetId == 8) {
                                    break;
                                }
                                // A real target is carried out on the next frame. Targets below
                                // 120 other than 0 push this menu so that back returns to it.
                                // Menus 3, 10 and 12 pop instead, so their target opens with the
                                // row that was saved for the menu below.
                                if (targetId != -1) {
                                    actionPending = true;
                                    for (int i = 0; i < rowCount; i++) {
                                        rowTops[i] = -1;
                                    }
                                    if (targetId < 120 && targetId != 0 && currentMenu != 12 && currentMenu != 10 && currentMenu != 3) {
                                        pushState(currentMenu);
                                    }
                                    if (currentMenu == 12 || currentMenu == 10 || currentMenu == 3) {
                                        popState();
                                    }
                                    if (currentMenu == 4) {
                                        GameScreen.loadLanguage(GameScreen.langLines[savedRow]);
                                    }
                                    break;
                                }
                                if (currentMenu == 2) {
                                    switch (savedRow) {
                                        case 0:
                                            if (GameScreen.languageChanged) {
                                                GameScreen.languageChanged = false;
                                                Sound.stop();
                                                break;
                                            }
                                            GameScreen.languageChanged = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                // Rows without a target run in place. Menu 2 row 0 toggles
                                // languageChanged, and turning it off also stops the sound; menu 4
                                // loads the language of the chosen row.
                                if (currentMenu == 4) {
                                    GameScreen.loadLanguage(GameScreen.langLines[savedRow]);
                                }
                                break;
                            case 5991:
                                // Up wraps to the last row only when all rows fit in the window
                                // and no drag is in progress; otherwise it stays on row 0.
                                if (--savedRow < 0) {
                                    if (rowCount <= maxVisibleRows && !GameScreen.dragActive) {
                                        savedRow = rowCount - 1;
                                        break;
                                    }
                                    savedRow++;
                                }
                                break;
                            case 5992:
                                // Down wraps to row 0 under the same conditions and otherwise
                                // stays on the last row.
                                if (++savedRow > rowCount - 1) {
                                    if (rowCount <= maxVisibleRows && !GameScreen.dragActive) {
                                        savedRow = 0;
                                        break;
                                    }
                                    savedRow--;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (targetId >= 100) {
                    // Ready frame with a target of 100 or more.
                    if (fadeStep > 1) {
                        fadeStep -= 16;
                    } else {
                        // Targets 100 to 199 go back to the caller. Menus 5 and 6 first apply
                        // their choice: menu 5 loads the language of savedRow, and menu 6 sets
                        // languageChanged to true for row 0 and false otherwise.
                        if (targetId < 200) {
                            if (currentMenu == 5) {
                                GameScreen.loadLanguage(GameScreen.langLines[savedRow]);
                            } else if (currentMenu == 6) {
                                if (savedRow == 0) {
                                    GameScreen.languageChanged = true;
                                } else {
                                    GameScreen.languageChanged = false;
                                }
                            }
                            return targetId;
                        }
                        // Targets 200 and up push this menu and then enter the screen, which reads
                        // the pushed menu and row. Rows of menus 13 and 14 open only when
                        // DrawUtil.isUnlocked accepts the row, and rows of menus 15 and 16 only
                        // when cleared. A refused row clears the flags so the menu takes input
                        // again.
                        if (currentMenu != 13 && currentMenu != 14) {
                            if (currentMenu != 15 && currentMenu != 16) {
                                pushState(currentMenu);
                                currentScreen = targetId;
                                actionReady = false;
                                selectedRow = savedRow;
                                enterScreen(currentScreen);
                            } else if (GameScreen.clearedC[GameScreen.currentSlot][savedRow]) {
                                pushState(currentMenu);
                                currentScreen = targetId;
                                actionReady = false;
                                selectedRow = savedRow;
                                enterScreen(currentScreen);
                            } else {
                                actionPending = false;
                                actionReady = false;
                                actionQueued = false;
                            }
                        } else if (DrawUtil.isUnlocked(savedRow)) {
                            pushState(currentMenu);
                            currentScreen = targetId;
                            actionReady = false;
                            selectedRow = savedRow;
                            enterScreen(currentScreen);
                        } else {
                            actionPending = false;
                            actionReady = false;
                            actionQueued = false;
                        }
                    }
                } else {
                    // A target below 100 opens that menu; after a back press this is the popped
                    // menu.
                    openMenu(targetId);
                }
                // Back while idle pops the stack and treats the result as the target, which opens
                // on the next frame. Menus 5 and 6 swallow the back press, and the press is
                // ignored while targetId is 0.
                if (actionQueued && !actionPending) {
                    if (currentMenu != 6 && currentMenu != 5) {
                        if (targetId != 0 && GameScreen.checkPressB()) {
                            targetId = popState();
                            actionPending = true;
                            for (int i = 0; i < rowCount; i++) {
                                rowTops[i] = -1;
                            }
                        }
                    } else {
                        GameScreen.checkPressB();
                    }
                }
                return -1;
        }
    }

    /**
     * Draws one frame of the current screen. The top part comes first: the card header for 205, a
     * plain panel for 201, and otherwise the title bar (with title and corners on menus only) and
     * the current player's name on the right. Its bottom becomes contentTop, the origin for the
     * per-screen drawing below. Several screens also record touch zones that the next updateScreen
     * call turns into keys, and dragActive is cleared at the end of every frame.
     */
    public static void paintScreen(Graphics graphics) {
        int top = 0;
        if (currentScreen == 205) {
            int width = GameScreen.screenWidth();
            paintBackground(graphics, width, GameScreen.screenHeight(), layoutTop);
            DrawUtil.beginClip(graphics);
            DrawUtil.fillArea(graphics, 0, 0, width, layoutTop);
            DrawUtil.drawRegion(graphics, headerOverlay, 0, headerHeight, 0, 0, width, layoutTop - headerHeight);
            int cardHeight;
            // The card is scaled vertically to the header height over a 372 px reference. With
            // layoutTop 410 and a 38 px top bar the factor is 1.0; with layoutTop 224 it is 0.5,
            // and only the top half of the card is drawn, bottom-aligned on layoutTop.
            int scaled = (int) ((cardHeight = cardImages[cardType].getHeight()) * ((layoutTop - topBarTile.getHeight()) / 372.0F));
            int visible = DrawUtil.minOf(cardHeight, scaled);
            DrawUtil.drawRegion(graphics, cardImages[cardType], (width - cardImages[cardType].getWidth() >> 1) + GameData.iconOffsets[cardType],
                    layoutTop - visible, 0, 0, cardImages[cardType].getWidth(), visible);
            // Reward animation. cardFrame steps through frames() + 1 values, one per paint; when
            // it first equals frames(), cardDone turns on, and from the next paint the reward
            // sprite and overlay are drawn.
            if (cardType == 2) {
                if (cardDone) {
                    // The first reward-sprite draw uses frame 1 because cardFlip starts true; the
                    // flag is cleared right after.
                    cardSprites[cardIndex].draw(graphics, cardFlip ? 1 : 0,
                            (width - cardSprites[cardIndex].width() >> 1) + GameData.iconOffsets[cardType] + cardImages[cardType].getWidth() / 8 * 3,
                            layoutTop - visible - (cardSprites[cardIndex].height() >> 1) + cardImages[cardType].getHeight() / 3);
                    if (cardFlip) {
                        cardFlip = false;
                    }
                    cardSprite2.draw(graphics, cardFrame,
                            (width - cardSprite2.width() >> 1) + GameData.iconOffsets[cardType] + cardImages[cardType].getWidth() / 8 * 3,
                            layoutTop - visible - (cardSprite2.height() >> 1) + (cardImages[cardType].getHeight() >> 3));
                }
                if ((cardFrame = (cardFrame + 1) % (cardSprite2.frames() + 1)) == cardSprite2.frames()) {
                    cardDone = true;
                }
            }
            DrawUtil.endClip(graphics);
            top = layoutTop;
        } else if (currentScreen == 201) {
            DrawUtil.fillPanel(graphics, 0, 0, GameScreen.screenWidth(), GameScreen.screenHeight(), GameScreen.wapBackground);
        } else {
            boolean withTitle = currentScreen != 203 && currentScreen != 205 && currentScreen != 206 && currentScreen != 207
                    && currentScreen != 208;
            top = paintTitleBar(graphics, withTitle, withTitle);
            // The current player's name is right-aligned with a 4 px margin. Nothing is drawn
            // before a slot is chosen.
            if (GameScreen.currentSlot != -1) {
                char[] name = GameScreen.fontMain.toChars(GameScreen.playerNames[GameScreen.currentSlot]);
                Font font = GameScreen.fontMain;
                int nameLeft = GameScreen.screenWidth() - GameScreen.fontMain.textWidth(name) - 4;
                int width = GameScreen.screenWidth();
                GameScreen.screenHeight();
                font.drawText(graphics, name, nameLeft, 0, width, 4, 1);
            }
        }
        contentTop = top;
        int screenW = GameScreen.screenWidth();
        int screenH = GameScreen.screenHeight();
        int lineHeight = GameScreen.fontMain.glyphSheet.getHeight();
        int rowsTop = contentTop + 2;
        // A repaint request restarts the two-frame relayout counter.
        if (GameScreen.needsRepaint) {
            frameCounter = 1;
            repaintRequested = true;
        }
        switch (currentScreen) {
            case 200:
                // Info panels are rebuilt on the second frame after a repaint request, with
                // layoutTop recomputed for this screen.
                if (frameCounter == 1) {
                    frameCounter++;
                } else if (frameCounter == 2) {
                    applyLayout(200);
                    setupMessage(GameScreen.screenWidth(), GameScreen.screenHeight(), messageChars, false, true);
                    frameCounter = 0;
                }
                GameScreen.menuPanel.paint(graphics, false, false, 2);
                break;
            case 201:
                if (GameScreen.wapLinkPrevScreen) {
                    DrawUtil.drawFullImage(graphics, wapLinkImage);
                    if (GameScreen.wapLinkMode == 2 && GameScreen.checkPressA()) {
                        GameScreen.playMusic(GameScreen.wapLinkUrl);
                    }
                    break;
                }
                System.out.println("++++++++++++++++++++++++++++++");
                GameScreen.playMusic(GameScreen.wapLinkUrl);
                break;
            case 202:
                if (frameCounter == 1) {
                    frameCounter++;
                } else if (frameCounter == 2) {
                    showInfo();
                    frameCounter = 0;
                }
                GameScreen.menuPanel.paint(graphics, false, false, 2);
                break;
            // History chart. It paints the ten stored results and records the tap zones that the
            // next 203 input frame reads.
            case 203: {
                if (!inGame) {
                    GameScreen.menuActive = true;
                } else {
                    GameScreen.menuActive = false;
                }
                tapPrev = false;
                tapNext = false;
                // The selection stays as it is unless a column is touched below.
                int touchedIndex = selectedIndex;
                Image image = null;
                int bottom = GameScreen.screenHeight();
                paintHeader(graphics);
                int areaHeight;
                // Chart area height is 360 in portrait and 324 in landscape. It is stretched down
                // to the softkey bar when more space remains.
                if (GameScreen.screenWidth() < GameScreen.screenHeight()) {
                    areaHeight = 360;
                } else {
                    areaHeight = 324;
                }
                if (contentTop + areaHeight < bottom - GameScreen.softkeySprite.height()) {
                    areaHeight += bottom - GameScreen.softkeySprite.height() - (contentTop + areaHeight);
                }
                // The 400 x 288 chart is centered: chartX is (width - 400) / 2, and chartY puts
                // the chart's middle, 144 px down, at the middle of the area.
                int chartX = GameScreen.screenWidth() - 400 >> 1;
                int chartY = contentTop + (areaHeight >> 1) - 144;
                DrawUtil.fillPanel(graphics, 0, contentTop, GameScreen.screenWidth(), areaHeight, GameScreen.fillImage);
                int columnX = chartX + 33;
                int columnY = chartY + 288 - rowBg.getHeight();
                int lastNumber;
                // Columns are numbered so that the rightmost shows the newest count. With 14
                // results ever saved, columns 2 to 11 read 5 to 14; with 3 they read 1 to 10, but
                // only the first three unselected columns carry numbers.
                if (itemCount > 10) {
                    lastNumber = itemCount;
                } else {
                    lastNumber = 10;
                }
                // Columns are drawn back to front along a diagonal; columns 2..11 hold the last ten results.
                for (int col = 11; col >= 0; col--) {
                    // Each column sits 25 px right of and 8 px above the previous one.
                    int x = columnX + col * 25;
                    int y = columnY - (col << 3);
                    Image head;
                    Image body;
                    Image tail;
                    if (col >= 2) {
                        // Result columns use the selected artwork when selected, and the locked
                        // artwork when their lockedFlags entry is set. Without flags, only
                        // selection matters.
                        if (lockedFlags == null) {
                            if (selectedIndex == col - 2) {
                                head = rowHeadSel;
                                body = rowBodySel;
                                tail = rowTailSel;
                                image = rowBgSel;
                            } else {
                                head = rowHead;
                                body = rowBody;
                                tail = rowTail;
                                image = rowBg;
                            }
                        } else if (lockedFlags != null && lockedFlags[col - 2]) {
                            if (selectedIndex == col - 2) {
                                head = lockedHeadSel;
                                body = lockedBodySel;
                                tail = lockedTailSel;
                                image = lockedBgSel;
                            } else {
                                head = lockedHead;
                                body = lockedBody;
                                tail = lockedTail;
                                image = rowBg;
                            }
                        } else if (selectedIndex == col - 2) {
                            head = rowHeadSel;
                            body = rowBodySel;
                            tail = rowTailSel;
                            image = rowBgSel;
                        } else {
                            head = rowHead;
                            body = rowBody;
                            tail = rowTail;
                            image = rowBg;
                        }
                    } else {
                        head = rowHead;
                        body = rowBody;
                        tail = rowTail;
                        image = rowBg;
                    }
                    if (col > 1) {
                        // Bar height is 2 px per percent, so a score of 100 gives 200 px.
                        int barHeight = (int) (2.0F * levelScores[col - 2]);
                        DrawUtil.drawImage(graphics, head, x - 33, y + 8 - head.getHeight() - barHeight);
                        // The body image is 204 px tall, and a partial bar uses its bottom rows.
                        // With barHeight 150 it draws source rows 54 to 203 once.
                        for (int rest = barHeight; rest > 0; rest -= 204) {
                            if (rest == 204) {
                                DrawUtil.drawImage(graphics, body, x - 33, y + 8 - rest);
                            } else {
                                DrawUtil.drawRegion(graphics, body, x - 33, y + 8 - rest, 0, 204 - rest, 56, rest);
                            }
                        }
                        // Tick marks are drawn every 20 px up the bar, which is every 10 percent.
                        for (float step = 20.0F; step < barHeight; step += 20.0F) {
                            DrawUtil.drawImage(graphics, tail, x - 33 + 56 - tail.getWidth(), (int) (y - step));
                        }
                        DrawUtil.drawImage(graphics, image, x, y);
                        // Only the front column gets marker frame 1.
                        if (col == 11) {
                            rowMarker.draw(graphics, 1, x + 25 + (int) (image.getWidth() / 8.0F * 7.0F) - rowMarker.width(),
                                    y - 8 + (int) (image.getHeight() / 8.0F * 7.0F) - rowMarker.height());
                        }
                        // Unselected columns show their number in the main font, and only when
                        // they hold a result. The selected column shows its number, and its
                        // percentage above the bar, in the medium font.
                        if (selectedIndex != col - 2) {
                            if (col - 2 <= itemCount - 1) {
                                char[] number = GameScreen.fontMain.toChars(new StringBuffer().append(lastNumber - (11 - col)).append("")
                                        .toString());
                                GameScreen.fontMain.drawTextAt(graphics, number,
                                        x + (int) (image.getWidth() / 8.0F * 7.0F) - (GameScreen.fontMain.textWidth(number) >> 1),
                                        y + (int) (image.getHeight() / 8.0F * 7.0F) - GameScreen.fontMain.lineHeight, 0);
                            }
                        } else {
                            int[] digits = GameScreen.fontMedium.toDigits(new StringBuffer().append(lastNumber - (11 - col)).append("").toString());
                            GameScreen.fontMedium.drawDigits(graphics, digits,
                                    x + (int) (image.getWidth() / 8.0F * 7.0F) - (GameScreen.fontMedium.digitsWidth(digits) >> 1),
                                    y + (int) (image.getHeight() / 8.0F * 7.0F) - GameScreen.fontMedium.digitHeight());
                            int[] percent = GameScreen.fontMedium.toDigits(new StringBuffer().append(levelScores[col - 2]).append("%").toString());
                            GameScreen.fontMedium.drawDigits(graphics, percent, x - 33 - 25 + 56, y - barHeight - GameScreen.fontMedium.digitHeight());
                        }
                        // A touch inside a column's 56 px strip within the chart area selects that
                        // column. A column past the newest result selects the newest one instead.
                        int left = x - 33;
                        if (GameScreen.touchX >= left && GameScreen.touchX <= left + 56 && GameScreen.touchY >= contentTop
                                && GameScreen.touchY <= contentTop + areaHeight && (touchedIndex = col - 2) > itemCount - 1) {
                            touchedIndex = itemCount - 1;
                        }
                    } else if (col == 1) {
                        // Column 1 is the axis. Labels 20 to 100 sit 20 * (mark / 10) px above the
                        // base, matching the 2 px per percent bars, so mark 60 sits 120 px up; the
                        // 100 label uses the medium font.
                        DrawUtil.drawImage(graphics, rowFooter, x - 33, y + 12 - rowFooter.getHeight());
                        int labelBase = y + 8;
                        for (int mark = 20; mark <= 100; mark += 20) {
                            if (mark != 100) {
                                char[] label = GameScreen.fontMain.toChars(new StringBuffer().append(mark).append("").toString());
                                GameScreen.fontMain.drawTextAt(graphics, label, x - 33 - GameScreen.fontMain.textWidth(label),
                                        labelBase - (int) (20.0F * (mark / 10)) - GameScreen.fontMain.lineHeight, 0);
                            } else {
                                int[] digits = GameScreen.fontMedium.toDigits(new StringBuffer().append(mark).append("").toString());
                                GameScreen.fontMedium.drawDigits(graphics, digits,
                                        x - 33 - GameScreen.fontMain.textWidth(GameScreen.fontMain.toChars("80")),
                                        labelBase - (int) (20.0F * (mark / 10)) - GameScreen.fontMedium.digitHeight());
                            }
                        }
                        DrawUtil.drawImage(graphics, rowBg, x, y);
                        rowMarker.draw(graphics, 0, x + (int) (image.getWidth() / 8.0F * 7.0F) - (rowMarker.width() >> 1),
                                y + (int) (image.getHeight() / 8.0F * 7.0F) - rowMarker.height());
                    } else {
                        // Column 0 only draws background pieces.
                        if (col == 0) {
                            DrawUtil.drawImage(graphics, rowBg, x - 33, y - 19);
                        }
                        DrawUtil.drawImage(graphics, rowBg, x, y);
                    }
                }
                // A touched column becomes the selection for this frame and later ones.
                selectedIndex = touchedIndex;
                Font titleFont = GameScreen.fontMain;
                int titleX = GameScreen.screenWidth() - 400 >> 1;
                int titleY = contentTop + (areaHeight - 288 >> 1) - GameScreen.fontMain.lineHeight / 2 * 3;
                GameScreen.screenHeight();
                titleFont.drawTextId(graphics, 42, titleX, titleY, 400, 4, 1);
                Font subtitleFont = GameScreen.fontMain;
                int subtitleId = headerTextId;
                int subtitleX = columnX + (int) (image.getWidth() * 1.25);
                int subtitleY = contentTop + (areaHeight + 288 >> 1) - GameScreen.fontMain.lineHeight / 3;
                int subtitleWidth = GameScreen.screenWidth();
                GameScreen.screenHeight();
                subtitleFont.drawTextId(graphics, subtitleId, subtitleX, subtitleY, subtitleWidth, 4, 1);
                // For stage histories, the selected result also shows text 180 or 179, depending
                // on its lockedFlags entry.
                if ((headerTextId == 48 || headerTextId == 54) && selectedIndex >= 0) {
                    Font stateFont = GameScreen.fontAlt;
                    int stateId = lockedFlags != null && lockedFlags[selectedIndex] ? 180 : 179;
                    int stateX = columnX + (int) (image.getWidth() * 1.25) + 99;
                    int stateY = contentTop + (areaHeight + 288 >> 1) - GameScreen.fontMain.lineHeight / 3
                            - GameScreen.fontMain.glyphSheet.getHeight();
                    int stateWidth = GameScreen.screenWidth();
                    GameScreen.screenHeight();
                    stateFont.drawTextId(graphics, stateId, stateX, stateY, stateWidth, 4, 0);
                }
                // Arrow frames: 0 and 2 are the left arrow idle and pressed, 1 and 3 the right
                // arrow idle and pressed.
                if (scrollDownPressed) {
                    scrollArrows.draw(graphics, 2, scrollArrows.width() >> 2,
                            bottom - GameScreen.softkeySprite.height() - scrollArrows.height() - (scrollArrows.height() >> 2));
                } else {
                    scrollArrows.draw(graphics, 0, scrollArrows.width() >> 2,
                            bottom - GameScreen.softkeySprite.height() - scrollArrows.height() - (scrollArrows.height() >> 2));
                }
                if (scrollUpPressed) {
                    scrollArrows.draw(graphics, 3, GameScreen.screenWidth() - scrollArrows.width() - (scrollArrows.width() >> 2),
                            bottom - GameScreen.softkeySprite.height() - scrollArrows.height() - (scrollArrows.height() >> 2));
                } else {
                    scrollArrows.draw(graphics, 1, GameScreen.screenWidth() - scrollArrows.width() - (scrollArrows.width() >> 2),
                            bottom - GameScreen.softkeySprite.height() - scrollArrows.height() - (scrollArrows.height() >> 2));
                }
                // Tap zones are strips one arrow wide at each screen edge, running from contentTop
                // down to the softkey bar.
                tapPrev = false;
                tapNext = false;
                int arrowWidth = scrollArrows.width();
                int touchHeight = bottom - GameScreen.softkeySprite.height() - contentTop;
                int touchTop = contentTop;
                if (GameScreen.touchX >= 0 && GameScreen.touchX <= arrowWidth + 0 && GameScreen.touchY >= touchTop
                        && GameScreen.touchY <= touchTop + touchHeight) {
                    tapPrev = true;
                }
                int rightX = GameScreen.screenWidth() - arrowWidth;
                if (GameScreen.touchX >= rightX && GameScreen.touchX <= rightX + arrowWidth && GameScreen.touchY >= touchTop
                        && GameScreen.touchY <= touchTop + touchHeight) {
                    tapNext = true;
                }
                break;
            }
            case 204:
                // Name entry draws and records its own touch zones.
                paintNameEntry(graphics);
                break;
            case 205:
                // Music for the result screen starts once, on a paint where nothing is playing. A
                // messageValue of 0 or more also clears the pending flag.
                if (!Sound.isPlaying() && musicPending) {
                    Sound.stop();
                    Sound.play(messageMode, messageValue);
                    musicPending = false;
                }
                if (messageValue >= 0) {
                    musicPending = false;
                }
                GameScreen.menuActive = true;
                if (frameCounter == 1) {
                    frameCounter++;
                } else if (frameCounter == 2) {
                    computeLayoutTop(false);
                    frameCounter = 0;
                }
                paintHeader(graphics);
                GameScreen.menuPanel.paint(graphics, false, false, 4);
                break;
            // Quiz screen. Only the general-quiz intro (stage 3, not yet confirmed) draws a panel,
            // and it is built on the second frame after a repaint request.
            case 206: {
                GameScreen.menuActive = false;
                paintTopBar(graphics);
                Font listFont = GameScreen.fontList;
                int titleX = GameScreen.screenWidth() >> 5;
                int titleY = GameScreen.fontList.lineHeight / 3;
                int titleWidth = GameScreen.screenWidth();
                GameScreen.screenHeight();
                listFont.drawTextId(graphics, headerIconId, titleX, titleY, titleWidth, 4, 0);
                if (GameScreen.paused && quizStage != 3) {
                    DrawUtil.drawImage(graphics, checkIcon,
                            (GameScreen.screenWidth() >> 5) + GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray()),
                            GameScreen.fontList.lineHeight / 3 + (GameScreen.fontList.lineHeight - checkIcon.getHeight() >> 1));
                }
                if (quizStage == 3 && !quizBusy) {
                    if (frameCounter == 1) {
                        frameCounter++;
                    } else if (frameCounter == 2) {
                        int panelHeight = GameScreen.screenHeight() - contentTop;
                        if (GameScreen.screenWidth() < GameScreen.screenHeight()) {
                            panelHeight -= GameScreen.softkeySprite.height();
                        }
                        GameScreen.menuPanel.open(GameScreen.screenWidth() - GameData.panelWidth >> 1, contentTop, GameData.panelWidth,
                                panelHeight, 2);
                        int lines = GameScreen.fontAlt.wrapLines(GameScreen.fontAlt.toChars(messageText), GameData.panelWidth - 4, true);
                        GameScreen.menuPanel.setContent(GameScreen.screenWidth(), lines);
                        GameScreen.menuPanel.ready = true;
                        frameCounter = 0;
                    }
                    GameScreen.menuPanel.paint(graphics, false, false, 2);
                }
                break;
            }
            case 207:
                paintStats(graphics);
                break;
            // Stats radar (screen 208): two 208 px axes crossing at the panel center, with labels
            // at the four ends and the four deltas beside them. Values are percentages, and 100
            // reaches the 104 px axis end, so statX 50 is 52 px right of the center.
            case 208: {
                GameScreen.menuActive = true;
                paintHeader(graphics);
                DrawUtil.fillPanel(graphics, 0, layoutTop, GameScreen.screenWidth(), panelH, GameScreen.bgImage);
                int centerX = GameScreen.screenWidth() >> 1;
                int centerY = layoutTop + (panelH >> 1);
                DrawUtil.setColor(graphics, 10461087);
                DrawUtil.drawLine(graphics, centerX - 104, centerY, centerX + 104, centerY);
                DrawUtil.drawLine(graphics, centerX, centerY - 104, centerX, centerY + 104);
                GameScreen.fontMain.drawLabel(graphics, GameScreen.getString(155).toCharArray(),
                        centerX + 104 + (GameScreen.fontMain.lineHeight >> 1), centerY);
                int bottomLabelY = centerY + 104 + (GameScreen.fontMain.lineHeight >> 1);
                int labelWidth = GameScreen.screenWidth();
                GameScreen.screenHeight();
                GameScreen.fontMain.drawTextId(graphics, 153, 0, bottomLabelY, labelWidth, 2, 0);
                GameScreen.fontMain.drawLabel(graphics, GameScreen.getString(156).toCharArray(),
                        centerX - 104 - GameScreen.fontMain.lineHeight, centerY);
                int topLabelY = centerY - 104 - (GameScreen.fontMain.lineHeight >> 1) * 3;
                int topLabelWidth = GameScreen.screenWidth();
                GameScreen.screenHeight();
                GameScreen.fontMain.drawTextId(graphics, 154, 0, topLabelY, topLabelWidth, 2, 0);
                // The current polygon joins the right (X), bottom (Y), left (Z) and top (W) points
                // in that order.
                DrawUtil.setColor(graphics, 12877091);
                DrawUtil.drawLine(graphics, centerX + (int) (statX * 104.0F / 100.0F), centerY, centerX,
                        centerY + (int) (statY * 104.0F / 100.0F));
                DrawUtil.drawLine(graphics, centerX, centerY + (int) (statY * 104.0F / 100.0F),
                        centerX - (int) (statZ * 104.0F / 100.0F), centerY);
                DrawUtil.drawLine(graphics, centerX - (int) (statZ * 104.0F / 100.0F), centerY, centerX,
                        centerY - (int) (statW * 104.0F / 100.0F));
                DrawUtil.drawLine(graphics, centerX, centerY - (int) (statW * 104.0F / 100.0F),
                        centerX + (int) (statX * 104.0F / 100.0F), centerY);
                // Deltas get a '+' at zero and above, so an unchanged axis reads +0.
                int[] rightDigits = GameScreen.fontMedium.toDigits(new StringBuffer().append(deltaA >= 0 ? "+" : "").append(deltaA).toString());
                GameScreen.fontMedium.drawDigits(graphics, rightDigits, centerX + 104 + (GameScreen.fontMain.lineHeight >> 1) * 3,
                        centerY - (GameScreen.fontMedium.digitHeight() >> 1));
                int[] bottomDigits = GameScreen.fontMedium.toDigits(new StringBuffer().append(deltaB >= 0 ? "+" : "").append(deltaB).toString());
                GameScreen.fontMedium.drawDigits(graphics, bottomDigits,
                        centerX + (GameScreen.fontMain.textWidth(GameScreen.getString(153).toCharArray()) >> 1)
                                + (GameScreen.fontMain.lineHeight >> 1),
                        centerY + 104 + (GameScreen.fontMain.lineHeight >> 1));
                int[] leftDigits = GameScreen.fontMedium.toDigits(new StringBuffer().append(deltaC >= 0 ? "+" : "").append(deltaC).toString());
                GameScreen.fontMedium.drawDigits(graphics, leftDigits,
                        centerX - 104 - (GameScreen.fontMain.lineHeight >> 1) * 3 - GameScreen.fontMedium.digitsWidth(leftDigits),
                        centerY - (GameScreen.fontMedium.digitHeight() >> 1));
                int[] topDigits = GameScreen.fontMedium.toDigits(new StringBuffer().append(deltaD >= 0 ? "+" : "").append(deltaD).toString());
                GameScreen.fontMedium.drawDigits(graphics, topDigits,
                        centerX + (GameScreen.fontMain.textWidth(GameScreen.getString(154).toCharArray()) >> 1)
                                + (GameScreen.fontMain.lineHeight >> 1),
                        centerY - 104 - (GameScreen.fontMain.lineHeight >> 1) * 3);
                // The previous result's polygon is drawn only in one blink phase, so it flashes
                // with the header.
                if (blinkPhase) {
                    DrawUtil.setColor(graphics, 10461087);
                    DrawUtil.drawLine(graphics, centerX + (int) (baseX * 104.0F / 100.0F), centerY, centerX,
                            centerY + (int) (baseY * 104.0F / 100.0F));
                    DrawUtil.drawLine(graphics, centerX, centerY + (int) (baseY * 104.0F / 100.0F),
                            centerX - (int) (baseZ * 104.0F / 100.0F), centerY);
                    DrawUtil.drawLine(graphics, centerX - (int) (baseZ * 104.0F / 100.0F), centerY, centerX,
                            centerY - (int) (baseW * 104.0F / 100.0F));
                    DrawUtil.drawLine(graphics, centerX, centerY - (int) (baseW * 104.0F / 100.0F),
                            centerX + (int) (baseX * 104.0F / 100.0F), centerY);
                }
                break;
            }
            // Text menus.
            default: {
                int shift = 0;
                // If the title and seven rows would run past the bottom, everything moves up by
                // the overflow. With contentTop 300, 50 px lines and a 620 px screen, the shift is
                // 300 + 354 - 620 = 34.
                if (contentTop + lineHeight * 7 + 4 > screenH) {
                    shift = contentTop + (lineHeight * 7 + 4) - screenH;
                }
                if (levelTable[currentMenu][1] != -1) {
                    GameScreen.fontMain.drawTextId(graphics, levelTable[currentMenu][1], 0,
                            contentTop - GameScreen.fontMain.glyphSheet.getHeight() - shift, screenW, 2, 1);
                }
                // Menus of seven rows or fewer draw every row; longer menus use the scrolling
                // window below.
                if (rowCount <= 7) {
                    DrawUtil.fillPanel(graphics, (screenW >> 1) - (GameData.entryWidth >> 1), contentTop - shift, GameData.entryWidth,
                            lineHeight * rowCount + 4, GameScreen.fillImage);
                    for (int row = 0; row < rowCount; row++) {
                        // Menu 2 row 0 shows the next text id while languageChanged is false.
                        rowOffset = 0;
                        if (currentMenu == 2) {
                            switch (row) {
                                case 0:
                                    if (!GameScreen.languageChanged) {
                                        rowOffset = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        Font rowFont;
                        // Bold marks rows that updateScreen will refuse: the row with text 24
                        // before a slot is chosen, uncleared rows of menus 15 and 16, and rows of
                        // menus 13 and 14 that DrawUtil.isUnlocked rejects.
                        if (levelTable[currentMenu][row + 2] + rowOffset == 24) {
                            if (GameScreen.currentSlot == -1) {
                                rowFont = GameScreen.fontBold;
                            } else {
                                rowFont = GameScreen.fontMain;
                            }
                        } else if (currentMenu != 13 && currentMenu != 14) {
                            if ((currentMenu == 15 || currentMenu == 16) && !GameScreen.clearedC[GameScreen.currentSlot][row]) {
                                rowFont = GameScreen.fontBold;
                            } else {
                                rowFont = GameScreen.fontMain;
                            }
                        } else if (!DrawUtil.isUnlocked(row)) {
                            rowFont = GameScreen.fontBold;
                        } else {
                            rowFont = GameScreen.fontMain;
                        }
                        rowFont.drawTextId(graphics, levelTable[currentMenu][row + 2] + rowOffset, 0, rowsTop + lineHeight * row - shift,
                                screenW, 2, savedRow == row ? 2 : 0);
                        // Stage lists get status icons at the panel's right edge. A check shows
                        // when the row's unlocked flag is set, a flag when it is not cleared, and
                        // a mark when isStatsHit reports a difference for the row's category or
                        // that category + 2.
                        if (currentScreen == 13) {
                            if (DrawUtil.categoryOf(row) == 0 && GameScreen.unlockedA[GameScreen.currentSlot][row]
                                    || DrawUtil.categoryOf(row) == 1
                                            && GameScreen.unlockedB[GameScreen.currentSlot][DrawUtil.recordIndex(1, row)]) {
                                DrawUtil.drawImage(graphics, checkIcon,
                                        (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - checkIcon.getWidth() - 4,
                                        rowsTop + lineHeight * row - shift + (GameScreen.fontBold.lineHeight - checkIcon.getHeight() >> 1));
                            }
                            if (DrawUtil.categoryOf(row) == 0 && !GameScreen.clearedA[GameScreen.currentSlot][row]
                                    || DrawUtil.categoryOf(row) == 1
                                            && !GameScreen.clearedB[GameScreen.currentSlot][DrawUtil.recordIndex(1, row)]) {
                                DrawUtil.drawImage(graphics, flagIcon,
                                        (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - flagIcon.getWidth() - 2,
                                        rowsTop + lineHeight * row - shift);
                            }
                            int category;
                            int record = DrawUtil.recordIndex(category = DrawUtil.categoryOf(row), row);
                            if (category != -1 && (isStatsHit(category, record) || isStatsHit(category + 2, record))) {
                                DrawUtil.drawImage(graphics, markIcon, (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - 4,
                                        rowsTop + lineHeight * row - shift + (GameScreen.fontBold.lineHeight - markIcon.getHeight() >> 1));
                            }
                        } else if (currentScreen == 15) {
                            if (GameScreen.unlockedE[GameScreen.currentSlot][row]) {
                                DrawUtil.drawImage(graphics, checkIcon,
                                        (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - checkIcon.getWidth() - 4,
                                        rowsTop + lineHeight * row - shift + (GameScreen.fontBold.lineHeight - checkIcon.getHeight() >> 1));
                            }
                            if (!GameScreen.clearedC[GameScreen.currentSlot][row]) {
                                DrawUtil.drawImage(graphics, flagIcon,
                                        (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - flagIcon.getWidth() - 2,
                                        rowsTop + lineHeight * row - shift);
                            }
                            int record = DrawUtil.recordIndex(DrawUtil.categoryOf(row), row);
                            if (GameScreen.stagesE[GameScreen.currentSlot][record] != GameScreen.clearedC[GameScreen.currentSlot][record]
                                    || GameScreen.stagesF[GameScreen.currentSlot][record] != GameScreen.unlockedE[GameScreen.currentSlot][record]) {
                                DrawUtil.drawImage(graphics, markIcon, (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - 4,
                                        rowsTop + lineHeight * row - shift + (GameScreen.fontBold.lineHeight - markIcon.getHeight() >> 1));
                            }
                        }
                        // While no drag is active, each row records its touch rectangle. Touching
                        // it moves the cursor there, and releasing over it selects the row.
                        if (!GameScreen.dragActive) {
                            menuRowBounds[row * 5 + 1] = (screenW >> 1) - (GameData.entryWidth >> 1);
                            menuRowBounds[row * 5 + 2] = rowFont.drawnY;
                            menuRowBounds[row * 5 + 3] = GameData.entryWidth;
                            menuRowBounds[row * 5 + 4] = rowFont.drawnHeight;
                            int hit;
                            if ((hit = hitTestRow(row)) != -1) {
                                savedRow = hit;
                            }
                            if (hit != -1 && GameScreen.touchReleased()) {
                                GameScreen.pendingKey = -5;
                            }
                        }
                    }
                    break;
                }
                // When seven rows do not fit, the window shrinks to five rows and the overflow
                // shift is dropped.
                if (lineHeight * maxVisibleRows > GameScreen.screenHeight() - contentTop - GameScreen.softkeySprite.height()) {
                    maxVisibleRows = 5;
                    shift = 0;
                }
                DrawUtil.fillPanel(graphics, (screenW >> 1) - (GameData.entryWidth >> 1), contentTop - shift, GameData.entryWidth,
                        lineHeight * maxVisibleRows + 4, GameScreen.fillImage);
                // First row shown so the cursor stays near the middle of the visible window
                int row;
                // Worked values for rowCount 10 and a window of 7 (half 3): savedRow 2 starts at
                // row 0, savedRow 5 at row 2, and savedRow 8 at 8 - 3 - (3 - 2) - 1 = 3, so rows 3
                // to 9 show and the window ends on the last row.
                if (savedRow <= maxVisibleRows / 2) {
                    row = 0;
                } else if (savedRow < rowCount - maxVisibleRows / 2) {
                    row = savedRow - maxVisibleRows / 2;
                } else {
                    row = savedRow - maxVisibleRows / 2 - (maxVisibleRows / 2 - (rowCount - savedRow)) - 1;
                }
                for (int line = 0; line < maxVisibleRows; line++) {
                    rowOffset = 0;
                    if (currentMenu == 2) {
                        switch (row) {
                            case 0:
                                if (!GameScreen.languageChanged) {
                                    rowOffset = 1;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    Font rowFont;
                    if (levelTable[currentMenu][row + 2] + rowOffset == 24) {
                        if (GameScreen.currentSlot == -1) {
                            rowFont = GameScreen.fontBold;
                        } else {
                            rowFont = GameScreen.fontMain;
                        }
                    } else if (currentMenu != 13 && currentMenu != 14) {
                        if ((currentMenu == 15 || currentMenu == 16) && !GameScreen.clearedC[GameScreen.currentSlot][line]) {
                            rowFont = GameScreen.fontBold;
                        } else {
                            rowFont = GameScreen.fontMain;
                        }
                    } else if (!DrawUtil.isUnlocked(row)) {
                        rowFont = GameScreen.fontBold;
                    } else {
                        rowFont = GameScreen.fontMain;
                    }
                    rowFont.drawTextId(graphics, levelTable[currentMenu][row + 2] + rowOffset, 0, rowsTop + lineHeight * line - shift, screenW, 2,
                            savedRow == row ? 2 : 0);
                    if (currentScreen == 13) {
                        if (DrawUtil.categoryOf(row) == 0 && GameScreen.unlockedA[GameScreen.currentSlot][row]
                                || DrawUtil.categoryOf(row) == 1
                                        && GameScreen.unlockedB[GameScreen.currentSlot][DrawUtil.recordIndex(1, row)]) {
                            DrawUtil.drawImage(graphics, checkIcon,
                                    (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - checkIcon.getWidth() - 4,
                                    rowsTop + lineHeight * line - shift + (GameScreen.fontBold.lineHeight - checkIcon.getHeight() >> 1));
                        }
                        if (DrawUtil.categoryOf(row) == 0 && !GameScreen.clearedA[GameScreen.currentSlot][row]
                                || DrawUtil.categoryOf(row) == 1
                                        && !GameScreen.clearedB[GameScreen.currentSlot][DrawUtil.recordIndex(1, row)]) {
                            DrawUtil.drawImage(graphics, flagIcon,
                                    (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - flagIcon.getWidth() - 2,
                                    rowsTop + lineHeight * line - shift);
                        }
                        int category;
                        int record = DrawUtil.recordIndex(category = DrawUtil.categoryOf(row), row);
                        if (category != -1 && (isStatsHit(category, record) || isStatsHit(category + 2, record))) {
                            DrawUtil.drawImage(graphics, markIcon, (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - 4,
                                    rowsTop + lineHeight * line - shift + (GameScreen.fontBold.lineHeight - markIcon.getHeight() >> 1));
                        }
                    } else if (currentScreen == 15) {
                        if (GameScreen.unlockedE[GameScreen.currentSlot][row]) {
                            DrawUtil.drawImage(graphics, checkIcon,
                                    (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - checkIcon.getWidth() - 4,
                                    rowsTop + lineHeight * line - shift + (GameScreen.fontBold.lineHeight - checkIcon.getHeight() >> 1));
                        }
                        if (!GameScreen.clearedC[GameScreen.currentSlot][row]) {
                            DrawUtil.drawImage(graphics, flagIcon,
                                    (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - flagIcon.getWidth() - 2,
                                    rowsTop + lineHeight * line - shift);
                        }
                        int record = DrawUtil.recordIndex(DrawUtil.categoryOf(row), row);
                        if (GameScreen.stagesE[GameScreen.currentSlot][record] != GameScreen.clearedC[GameScreen.currentSlot][record]
                                || GameScreen.stagesF[GameScreen.currentSlot][record] != GameScreen.unlockedE[GameScreen.currentSlot][record]) {
                            DrawUtil.drawImage(graphics, markIcon, (GameScreen.screenWidth() - GameData.entryWidth >> 1) + GameData.entryWidth - 4,
                                    rowsTop + lineHeight * line - shift + (GameScreen.fontBold.lineHeight - markIcon.getHeight() >> 1));
                        }
                    }
                    // Rows wrap with % rowCount, so the window never reads past the menu.
                    row = (row + 1) % rowCount;
                }
                break;
            }
        }
        GameScreen.dragActive = false;
    }

    /**
     * Clears the area below top and tiles backgroundTile across the width. When less than the tile
     * height remains, only the tile's bottom part is shown: with 100 px left and a 160 px tile,
     * source rows 60 to 159 are drawn.
     */
    public static void paintBackground(Graphics graphics, int width, int height, int top) {
        DrawUtil.beginClip(graphics);
        DrawUtil.fillArea(graphics, 0, top, width, height);
        int tileWidth = backgroundTile.getWidth();
        int visible = DrawUtil.minOf(height - top, backgroundTile.getHeight());
        int sourceY = backgroundTile.getHeight() - visible;
        for (int x = 0; x < width; x += tileWidth) {
            DrawUtil.drawRegion(graphics, backgroundTile, x, top, 0, sourceY, tileWidth, visible);
        }
        DrawUtil.endClip(graphics);
    }

    /**
     * Screens 203 and 205 to 208 are laid out without the title image; all other screens include
     * it.
     */
    private static void applyLayout(int screen) {
        boolean withTitle;
        updateLayoutTop(withTitle = screen != 203 && screen != 205 && screen != 206 && screen != 207 && screen != 208);
    }

    /**
     * layoutTop is the screen height minus a fixed lower area (360 when orientation is 0,
     * otherwise 324). It moves down by the title height when withTitle, and it is kept at least as
     * low as the top-bar end piece. Example: height 640, orientation 0 and a 60 px title give 640
     * - 360 + 60 = 340.
     */
    public static void updateLayoutTop(boolean withTitle) {
        GameScreen.screenWidth();
        int height = GameScreen.screenHeight();
        layoutTop = 0;
        int reserved = 0;
        if (GameScreen.orientation() == 0) {
            reserved += 360;
        } else {
            reserved += 324;
        }
        layoutTop = height - reserved;
        if (withTitle) {
            layoutTop += titleImage.getHeight();
        }
        if (layoutTop < topBarEnd.getHeight()) {
            layoutTop = topBarEnd.getHeight();
        }
    }

    /**
     * Paints the header strip above layoutTop and returns layoutTop. The backdrop is
     * bottom-aligned on layoutTop, and when the strip is shorter than the image only the image's
     * lower part is drawn. The banner is bottom-aligned too but kept below the title or top bar;
     * if it would start higher, it starts 5 percent of its height above that limit, so a 100 px
     * banner under a 60 px title starts at 55.
     */
    public static int paintTitleBar(Graphics graphics, boolean withTitle, boolean withCorners) {
        int width = GameScreen.screenWidth();
        paintBackground(graphics, width, GameScreen.screenHeight(), layoutTop);
        DrawUtil.beginClip(graphics);
        DrawUtil.fillArea(graphics, 0, 0, width, layoutTop);
        DrawUtil.setColor(graphics, 3433132);
        DrawUtil.fillRect(graphics, 0, 0, width, layoutTop);
        int imageHeight;
        int drawHeight = imageHeight = backdropImage.getHeight();
        int sourceY = 0;
        int destY = 0;
        if (layoutTop > imageHeight) {
            destY = layoutTop - imageHeight;
        } else {
            drawHeight = layoutTop;
            sourceY = imageHeight - drawHeight;
        }
        DrawUtil.drawRegion(graphics, backdropImage, 0, destY, 0, sourceY, width, drawHeight);
        if (withCorners) {
            DrawUtil.drawImage(graphics, cornerLeftImage, 0, 0);
            DrawUtil.drawImage(graphics, cornerRightImage, width - cornerRightImage.getWidth(), 0);
        }
        int bannerY = layoutTop - bannerImage.getHeight();
        int minY;
        if (withTitle) {
            minY = titleImage.getHeight();
        } else {
            minY = topBarTile.getHeight();
        }
        if (bannerY < minY) {
            bannerY = minY - (int) (bannerImage.getHeight() * 0.05);
        }
        int bannerHeight = layoutTop - bannerY;
        DrawUtil.drawRegion(graphics, bannerImage, 0, bannerY, 0, 0, bannerImage.getWidth(), bannerHeight);
        if (withTitle) {
            // The title sits 1/32 of the header height below the top.
            DrawUtil.drawImage(graphics, titleImage, (width >> 1) - (titleImage.getWidth() >> 1), layoutTop >> 5);
        }
        DrawUtil.endClip(graphics);
        return layoutTop;
    }

    // Alternates every 20 frames between the screen title and the player name.
    private static void paintHeader(Graphics graphics) {
        // Draws the top bar, then the title or the player name depending on the blink phase. For
        // 20 frames it uses the list font. On the 21st frame it draws the same content once in the
        // main font, shifted by nameX or playerNameX to stay centered on the list-font width, and
        // then flips the phase. The check icon after the title shows GameScreen.paused, but during
        // the general quiz it is hidden.
        paintTopBar(graphics);
        if (blinkTimer < 20) {
            if (!blinkPhase) {
                Font listFont = GameScreen.fontList;
                int titleX = GameScreen.screenWidth() >> 5;
                int titleY = GameScreen.fontList.lineHeight / 3;
                int titleWidth = GameScreen.screenWidth();
                GameScreen.screenHeight();
                listFont.drawTextId(graphics, headerIconId, titleX, titleY, titleWidth, 4, 0);
                if (!quizRunning) {
                    if (GameScreen.paused) {
                        int iconX = (GameScreen.screenWidth() >> 5) + GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray());
                        int iconY = GameScreen.fontList.lineHeight / 3 + (GameScreen.fontList.lineHeight - checkIcon.getHeight() >> 1);
                        DrawUtil.drawImage(graphics, checkIcon, iconX, iconY);
                    }
                } else if (GameScreen.paused && quizStage != 3) {
                    int iconX = (GameScreen.screenWidth() >> 5) + GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray());
                    int iconY = GameScreen.fontList.lineHeight / 3 + (GameScreen.fontList.lineHeight - checkIcon.getHeight() >> 1);
                    DrawUtil.drawImage(graphics, checkIcon, iconX, iconY);
                }
            } else {
                GameScreen.fontList.drawTextAt(graphics, playerName, GameScreen.screenWidth() >> 5, GameScreen.fontList.lineHeight / 3, 0);
            }
            blinkTimer++;
        } else {
            if (!blinkPhase) {
                Font mainFont = GameScreen.fontMain;
                int titleX = (GameScreen.screenWidth() >> 5) + nameX;
                int titleY = GameScreen.fontList.lineHeight / 3;
                int titleWidth = GameScreen.screenWidth();
                GameScreen.screenHeight();
                mainFont.drawTextId(graphics, headerIconId, titleX, titleY, titleWidth, 4, 0);
                if (!quizRunning) {
                    if (GameScreen.paused) {
                        int iconX = (GameScreen.screenWidth() >> 5) + GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray());
                        int iconY = GameScreen.fontList.lineHeight / 3 + (GameScreen.fontList.lineHeight - checkIcon.getHeight() >> 1);
                        DrawUtil.drawImage(graphics, checkIcon, iconX, iconY);
                    }
                } else if (GameScreen.paused && quizStage != 3) {
                    int iconX = (GameScreen.screenWidth() >> 5) + GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray());
                    int iconY = GameScreen.fontList.lineHeight / 3 + (GameScreen.fontList.lineHeight - checkIcon.getHeight() >> 1);
                    DrawUtil.drawImage(graphics, checkIcon, iconX, iconY);
                }
            } else {
                GameScreen.fontMain.drawTextAt(graphics, playerName, (GameScreen.screenWidth() >> 5) + playerNameX,
                        GameScreen.fontList.lineHeight / 3, 0);
            }
            blinkTimer = 0;
            blinkPhase = !blinkPhase;
        }
        // The screen icon is centered 27.5 percent of the end piece's width from the right edge
        // and 47.5 percent of its height down.
        if (headerImage != null) {
            DrawUtil.drawImage(graphics, headerImage, GameScreen.screenWidth() - (int) (topBarEnd.getWidth() * 0.275) - (headerImage.getWidth() >> 1),
                    (int) (topBarEnd.getHeight() * 0.475) - (headerImage.getHeight() >> 1));
        }
    }

    /**
     * Tiles the bar piece from x = 0 up to the end piece, which is drawn flush right over any
     * overlap. Returns 0, the y where content under the bar begins.
     */
    public static int paintTopBar(Graphics graphics) {
        int tileWidth = topBarTile.getWidth();
        topBarTile.getHeight();
        int end = GameScreen.screenWidth() - topBarEnd.getWidth();
        for (int x = 0; x < end; x += tileWidth) {
            DrawUtil.drawImage(graphics, topBarTile, x, 0);
        }
        DrawUtil.drawImage(graphics, topBarEnd, GameScreen.screenWidth() - topBarEnd.getWidth(), 0);
        return 0;
    }

    /**
     * Computes the panel rectangle below layoutTop; with needPanel, it opens GameScreen.menuPanel
     * there with the text wrapped to the panel width minus 4. Portrait removes the softkey height
     * from the bottom when there is text, while landscape insets both sides by that height
     * instead. Example: 480 x 320 landscape with a 30 px softkey gives x 30 and width 420.
     */
    private static void setupMessage(int width, int height, char[] text, boolean wrap, boolean needPanel) {
        insetX = 0;
        insetY = layoutTop;
        panelW = width;
        panelH = height - layoutTop;
        if (width < height) {
            if (text != null) {
                panelH -= GameScreen.softkeySprite.height();
            }
        } else {
            insetX = GameScreen.softkeySprite.height();
            panelW -= 2 * insetX;
        }
        if (needPanel) {
            GameScreen.fontAlt.clear();
            GameScreen.menuPanel.open(insetX, insetY, panelW, panelH, 2);
            int lines = GameScreen.fontAlt.wrapLines(text, panelW - 4, wrap);
            GameScreen.menuPanel.setContent(insetX, lines);
            GameScreen.menuPanel.ready = true;
        }
    }

    /**
     * True when, for the current slot, the stage record of category 0, 1 or 4 differs from its
     * cleared flag, or the matching second record differs from its unlocked flag. Any other
     * category gives false.
     */
    private static boolean isStatsHit(int category, int index) {
        if (category == 0) {
            if (GameScreen.stagesA[GameScreen.currentSlot][index] != GameScreen.clearedA[GameScreen.currentSlot][index]
                    || GameScreen.stagesC[GameScreen.currentSlot][index] != GameScreen.unlockedA[GameScreen.currentSlot][index]) {
                return true;
            }
        } else if (category == 1) {
            if (GameScreen.stagesB[GameScreen.currentSlot][index] != GameScreen.clearedB[GameScreen.currentSlot][index]
                    || GameScreen.stagesD[GameScreen.currentSlot][index] != GameScreen.unlockedB[GameScreen.currentSlot][index]) {
                return true;
            }
        } else if (category == 4 && (GameScreen.stagesE[GameScreen.currentSlot][index] != GameScreen.clearedC[GameScreen.currentSlot][index]
                || GameScreen.stagesF[GameScreen.currentSlot][index] != GameScreen.unlockedE[GameScreen.currentSlot][index])) {
            return true;
        }
        return false;
    }

    /**
     * Sets up a dedicated screen after layoutTop has been recomputed for it. Each case loads what
     * its paint code needs, picks data from the current save slot and sets the soft key state with
     * setLastTouch. Callers run exitScreen on the old screen first, so assets released there can
     * be loaded again here.
     */
    public static void enterScreen(int screen) {
        applyLayout(screen);
        switch (screen) {
            case 200: {
                GameScreen.fontAlt.clear();
                GameScreen.fontAlt.cursorX = 0;
                GameScreen.fontAlt.cursorY = 0;
                // The intro message is the app title, a blank line, then text 22.
                char[] intro = messageChars = GameScreen.fontAlt.toChars(new StringBuffer().append("").append(GameScreen.getAppTitle())
                        .append("\n\n").toString());
                messageChars = DrawUtil.joinChars(intro, GameScreen.getString(22).toCharArray());
                setupMessage(GameScreen.screenWidth(), GameScreen.screenHeight(), messageChars, true, true);
                GameScreen.setLastTouch(-1, 2);
                return;
            }
            case 201:
                if (GameScreen.wapLinkPrevScreen) {
                    GameScreen.menuActive = false;
                    Sound.stop();
                    if (GameScreen.wapLinkMode == 1) {
                        wapLinkImage = GameScreen.loadImage("/NoWapLink1.png");
                        GameScreen.setLastTouch(-1, 2);
                        break;
                    }
                    wapLinkImage = GameScreen.loadImage("/WapLink1.png");
                    GameScreen.setLastTouch(0, 2);
                    break;
                }
                GameScreen.menuActive = false;
                Sound.stop();
                return;
            case 202:
                showInfo();
                return;
            case 203: {
                soundEnabled = true;
                // Frees the title and corner images, which the chart does not draw, before loading
                // the chart artwork.
                releaseImages();
                if (rowBg == null) {
                    rowBg = Assets.loadFrame(28, 12);
                }
                if (rowBgSel == null) {
                    rowBgSel = Assets.loadFrame(29, 12);
                }
                if (lockedBgSel == null) {
                    lockedBgSel = Assets.loadFrame(30, 12);
                }
                if (rowFooter == null) {
                    rowFooter = Assets.loadFrame(31, 12);
                }
                if (lockedHead == null) {
                    lockedHead = Assets.loadFrame(32, 12);
                }
                if (rowHead == null) {
                    rowHead = Assets.loadFrame(33, 12);
                }
                if (lockedBody == null) {
                    lockedBody = Assets.loadFrame(24, 12);
                }
                if (rowBody == null) {
                    rowBody = Assets.loadFrame(25, 12);
                }
                if (lockedTail == null) {
                    lockedTail = Assets.loadFrame(34, 12);
                }
                if (rowTail == null) {
                    rowTail = Assets.loadFrame(35, 12);
                }
                if (lockedHeadSel == null) {
                    lockedHeadSel = Assets.loadFrame(36, 12);
                }
                if (rowHeadSel == null) {
                    rowHeadSel = Assets.loadFrame(37, 12);
                }
                if (lockedBodySel == null) {
                    lockedBodySel = Assets.loadFrame(26, 12);
                }
                if (rowBodySel == null) {
                    rowBodySel = Assets.loadFrame(27, 12);
                }
                if (lockedTailSel == null) {
                    lockedTailSel = Assets.loadFrame(38, 12);
                }
                if (rowTailSel == null) {
                    rowTailSel = Assets.loadFrame(39, 12);
                }
                if (rowMarker == null) {
                    rowMarker = new Sprite(40, 12, 2, 1);
                }
                if (scrollArrows == null) {
                    scrollArrows = new Sprite(41, 12, 4, 1);
                }
                // Data source by the opening menu. Stage lists 13 and 14 use per-stage histories A
                // (rows 0 to 4) or B (rows 5 to 9), and menus 15 and 16 use the C histories of
                // rows 0 to 2. Any other menu uses the overall history, which has no locked flags.
                int index = stateIndex[stackTop - 1];
                if (stateStack[stackTop - 1] != 13 && stateStack[stackTop - 1] != 14) {
                    if (stateStack[stackTop - 1] != 15 && stateStack[stackTop - 1] != 16) {
                        headerIconId = 53;
                        headerTextId = 53;
                        headerImage = iconBig;
                        itemCount = GameScreen.lastA[GameScreen.currentSlot];
                        levelScores = GameScreen.timesD[GameScreen.currentSlot];
                        lockedFlags = null;
                    } else {
                        switch (index) {
                            case 0:
                                headerIconId = GameData.stringIds[GameData.categoryIndex[stateIndex[stackTop - 1]]];
                                headerTextId = 54;
                                headerImage = iconSmall;
                                itemCount = GameScreen.clearedCount[GameScreen.currentSlot][0];
                                levelScores = GameScreen.timesC[GameScreen.currentSlot][0];
                                lockedFlags = GameScreen.flagsC[GameScreen.currentSlot][0];
                                break;
                            case 1:
                                headerIconId = GameData.stringIds[GameData.categoryIndex[stateIndex[stackTop - 1]]];
                                headerTextId = 54;
                                headerImage = iconSmall;
                                itemCount = GameScreen.clearedCount[GameScreen.currentSlot][1];
                                levelScores = GameScreen.timesC[GameScreen.currentSlot][1];
                                lockedFlags = GameScreen.flagsC[GameScreen.currentSlot][1];
                                break;
                            case 2:
                                headerIconId = GameData.stringIds[GameData.categoryIndex[stateIndex[stackTop - 1]]];
                                headerTextId = 54;
                                headerImage = iconSmall;
                                itemCount = GameScreen.clearedCount[GameScreen.currentSlot][2];
                                levelScores = GameScreen.timesC[GameScreen.currentSlot][2];
                                lockedFlags = GameScreen.flagsC[GameScreen.currentSlot][2];
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    switch (index) {
                        case 0:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][0];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][0];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][0];
                            break;
                        case 1:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][1];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][1];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][1];
                            break;
                        case 2:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][2];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][2];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][2];
                            break;
                        case 3:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][3];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][3];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][3];
                            break;
                        case 4:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][4];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][4];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][4];
                            break;
                        case 5:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][0];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][0];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][0];
                            break;
                        case 6:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][1];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][1];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][1];
                            break;
                        case 7:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][2];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][2];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][2];
                            break;
                        case 8:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][3];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][3];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][3];
                            break;
                        case 9:
                            headerIconId = GameData.stringIds[index];
                            headerTextId = 48;
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][4];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][4];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][4];
                            break;
                        default:
                            break;
                    }
                }
                blinkTimer = 0;
                blinkPhase = false;
                // Centering offsets for the main-font frame of the header blink.
                nameX = GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray())
                        - GameScreen.fontMain.textWidth(GameScreen.getString(headerIconId).toCharArray()) >> 1;
                playerName = GameScreen.fontList.toChars(GameScreen.playerNames[GameScreen.currentSlot]);
                playerNameX = GameScreen.fontList.textWidth(playerName) - GameScreen.fontMain.textWidth(playerName) >> 1;
                // The newest result starts selected: itemCount 4 gives column 3, more than ten
                // gives column 9, and an empty history gives -1.
                if (itemCount <= 10) {
                    selectedIndex = itemCount - 1;
                } else {
                    selectedIndex = 9;
                }
                // Soft key setup by the opening menu: (0, -1) for menus 13 and 15, (0, 2) for menu
                // 1 and for menu 8 with results, and (-1, 2) otherwise.
                if (stateStack[stackTop - 1] != 1 && stateStack[stackTop - 1] != 13 && stateStack[stackTop - 1] != 15) {
                    if (stateStack[stackTop - 1] != 8 || GameScreen.lastA[GameScreen.currentSlot] <= 0) {
                        GameScreen.setLastTouch(-1, 2);
                        break;
                    }
                } else if (stateStack[stackTop - 1] != 1) {
                    GameScreen.setLastTouch(0, -1);
                    break;
                }
                GameScreen.setLastTouch(0, 2);
                return;
            }
            case 204:
                if (nameBox == null) {
                    nameBox = Assets.loadFrame(16, 10);
                }
                if (nameCharSprite == null) {
                    nameCharSprite = new Sprite(18, 10, 4, 1);
                }
                // Once a slot is current, choosing name entry from menu 0 goes straight to menu 1
                // instead.
                if (GameScreen.currentSlot != -1 && currentMenu == 0) {
                    currentScreen = 1;
                    openMenu(1);
                    break;
                }
                nameEditState = 0;
                if (GameScreen.currentSlot != -1) {
                    nameSlot = GameScreen.currentSlot;
                } else {
                    nameSlot = 0;
                }
                GameScreen.setLastTouch(0, 2);
                return;
            case 205:
                // Music defaults; setupResultText may replace them.
                messageMode = 0;
                messageValue = -1;
                musicPending = true;
                soundEnabled = true;
                messageShown = false;
                releaseImages();
                if (headerOverlay == null) {
                    headerOverlay = Assets.loadFrame(51, 14);
                }
                if (cardImage0 == null) {
                    cardImage0 = Assets.loadFrame(44, 13);
                }
                if (cardImage2 == null) {
                    cardImage2 = Assets.loadFrame(43, 13);
                }
                if (cardImage3 == null) {
                    cardImage3 = Assets.loadFrame(46, 13);
                }
                if (cardSprite1 == null) {
                    cardSprite1 = new Sprite(47, 13, 2, 1);
                }
                if (cardSprite0 == null) {
                    cardSprite0 = new Sprite(48, 13, 2, 1);
                }
                if (cardSprite2 == null) {
                    cardSprite2 = new Sprite(49, 13, 5, 1);
                }
                // The cardImages order matches cardType: card 0, the shared banner as 1, then
                // cards 2 and 3.
                cardImages = new Image[4];
                cardImages[0] = cardImage0;
                cardImages[1] = bannerImage;
                cardImages[2] = cardImage2;
                cardImages[3] = cardImage3;
                cardSprites = new Sprite[2];
                cardSprites[0] = cardSprite0;
                cardSprites[1] = cardSprite1;
                setupResultText();
                computeLayoutTop(false);
                // Layout was just computed from the new text, so no relayout is pending.
                messageDirty = false;
                if (messageMode != 0 || !Sound.isPlaying()) {
                    Sound.stop();
                }
                return;
            case 206:
                startQuiz();
                return;
            case 207:
                if (inGame) {
                    // After play, the newest entry is shown: lastA 12 gives 11, capped to 9, the
                    // last stored slot. Outside play, the chart's selection is used.
                    if ((statsIndex = GameScreen.lastA[GameScreen.currentSlot] - 1) >= 10) {
                        statsIndex = 9;
                    }
                } else {
                    statsIndex = selectedIndex;
                }
                if (statsItem == null) {
                    statsItem = new Sprite(42, 12, 6, 1);
                }
                if (stateStack[stackTop - 1] != 8) {
                    GameScreen.setLastTouch(0, -1);
                } else {
                    GameScreen.setLastTouch(-1, 2);
                }
                headerIconId = 57;
                headerImage = iconBig;
                blinkTimer = 0;
                blinkPhase = false;
                nameX = GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray())
                        - GameScreen.fontMain.textWidth(GameScreen.getString(headerIconId).toCharArray()) >> 1;
                playerName = GameScreen.fontList.toChars(GameScreen.playerNames[GameScreen.currentSlot]);
                playerNameX = GameScreen.fontList.textWidth(playerName) - GameScreen.fontMain.textWidth(playerName) >> 1;
                return;
            case 208:
                computeStats();
                break;
            default:
                break;
        }
    }

    /**
     * Releases what enterScreen loaded for the screen being left. Screen 200, and screen 201 when
     * entered with wapLinkPrevScreen, pop the navigation stack into targetId. Screens 203 and 205
     * also call reloadImages, which restores the title images only while soundEnabled is true.
     */
    private static void exitScreen(int screen) {
        switch (screen) {
            case 200:
                GameScreen.fontAlt.clear();
                targetId = popState();
                return;
            case 201:
                if (GameScreen.wapLinkPrevScreen) {
                    wapLinkImage = null;
                    targetId = popState();
                }
                GameScreen.menuActive = true;
                return;
            case 202:
                GameScreen.fontAlt.clear();
                return;
            case 203:
                rowBg = null;
                rowBgSel = null;
                lockedBgSel = null;
                rowFooter = null;
                lockedHead = null;
                rowHead = null;
                lockedBody = null;
                rowBody = null;
                lockedTail = null;
                rowTail = null;
                lockedHeadSel = null;
                rowHeadSel = null;
                lockedBodySel = null;
                rowBodySel = null;
                lockedTailSel = null;
                rowTailSel = null;
                rowMarker = null;
                scrollArrows = null;
                reloadImages();
                return;
            case 204:
                nameBox = null;
                nameCharSprite = null;
                return;
            case 205:
                // The card arrays and the fields they share are all cleared. cardImages[1] only
                // refers to bannerImage, and that field keeps its image.
                cardImages[0] = null;
                cardImages[1] = null;
                cardImages[2] = null;
                cardImages[3] = null;
                cardImages = null;
                cardSprites[0] = null;
                cardSprites[1] = null;
                cardSprites = null;
                headerOverlay = null;
                cardImage0 = null;
                cardImage2 = null;
                cardImage3 = null;
                cardSprite1 = null;
                cardSprite0 = null;
                cardSprite2 = null;
                reloadImages();
                GameScreen.fontAlt.clear();
                if (messageMode != 0) {
                    Sound.stop();
                }
                return;
            case 206:
                releaseScreen();
                return;
            case 207:
                statsItem = null;
                break;
            default:
                break;
        }
    }

    /**
     * Opens the info panel for the chosen row. Rows 0 to 5 map to fixed info texts and any other
     * row to text 32. From menu 9 the text follows GameScreen.activeScreenIndex instead, with 93
     * as the default. The panel fills the space under contentTop, less the softkey bar in
     * portrait.
     */
    private static void showInfo() {
        menuTextId = 32;
        switch (selectedRow) {
            case 0:
                menuTextId = 33;
                break;
            case 1:
                menuTextId = 92;
                break;
            case 2:
                menuTextId = 117;
                break;
            case 3:
                menuTextId = 119;
                break;
            case 4:
                menuTextId = 93;
                break;
            case 5:
                menuTextId = 95;
                break;
            default:
                break;
        }
        // Menu 9 ignores the chosen row and picks the text from the active screen index.
        if (currentMenu == 9) {
            menuTextId = 93;
            if (GameScreen.activeScreenIndex == 2) {
                menuTextId = 119;
            }
            if (GameScreen.activeScreenIndex == 0) {
                menuTextId = 92;
            }
            if (GameScreen.activeScreenIndex == 4) {
                menuTextId = 95;
            }
            if (GameScreen.activeScreenIndex == 1) {
                menuTextId = 117;
            }
        }
        GameScreen.fontAlt.clear();
        GameScreen.fontAlt.cursorX = 0;
        GameScreen.fontAlt.cursorY = 0;
        int panelHeight = GameScreen.screenHeight() - contentTop;
        if (GameScreen.screenWidth() < GameScreen.screenHeight()) {
            panelHeight -= GameScreen.softkeySprite.height();
        }
        GameScreen.menuPanel.open(GameScreen.screenWidth() - GameData.panelWidth >> 1, contentTop, GameData.panelWidth, panelHeight, 2);
        int lines = GameScreen.fontAlt.wrapLines(GameScreen.infoTexts[menuTextId].toCharArray(), GameData.panelWidth - 4, true);
        GameScreen.menuPanel.setContent(GameScreen.screenWidth(), lines);
        GameScreen.menuPanel.ready = true;
        GameScreen.setLastTouch(-1, 2);
    }

    /**
     * Draws screen 204 and records its touch zones. State 0 shows the three slot names, with the
     * hint line acting as a confirm button. State 1 shows the two buttons, the eight-letter name
     * box and, while editing, four arrows with their tap zones.
     */
    private static void paintNameEntry(Graphics graphics) {
        Font buttonFont = GameScreen.fontMain;
        GameScreen.menuActive = true;
        int screenH = GameScreen.screenHeight();
        GameScreen.fontMain.drawTextId(graphics, 120, GameScreen.screenWidth() - GameScreen.fontMain.textWidth(GameScreen.getString(120).toCharArray()) >> 1,
                contentTop - GameScreen.fontMain.glyphSheet.getHeight(), GameScreen.screenWidth(), 4, 1);
        switch (nameEditState) {
            case 0: {
                DrawUtil.fillPanel(graphics, (GameScreen.screenWidth() >> 1) - (GameData.entryWidth >> 1), contentTop, GameData.entryWidth,
                        GameScreen.fontMain.glyphSheet.getHeight() * 3 + 4, GameScreen.fillImage);
                for (int slot = 0; slot < 3; slot++) {
                    char[] name = GameScreen.fontMain.toChars(GameScreen.playerNames[slot]);
                    GameScreen.fontMain.drawText(graphics, name, GameScreen.screenWidth() - GameScreen.fontMain.textWidth(name) >> 1,
                            contentTop + GameScreen.fontMain.glyphSheet.getHeight() * slot + 2, GameScreen.screenWidth(), 4, slot == nameSlot ? 2 : 0);
                    // Row bounds are recorded per slot, so a touch highlights the slot and a
                    // release confirms it.
                    menuRowBounds[slot * 5 + 1] = (GameScreen.screenWidth() >> 1) - (GameData.entryWidth >> 1);
                    menuRowBounds[slot * 5 + 2] = GameScreen.fontMain.drawnY;
                    menuRowBounds[slot * 5 + 3] = GameData.entryWidth;
                    menuRowBounds[slot * 5 + 4] = GameScreen.fontMain.drawnHeight;
                    int hit;
                    if ((hit = hitTestRow(slot)) != -1) {
                        nameSlot = hit;
                    }
                    if (hit != -1 && GameScreen.touchReleased()) {
                        GameScreen.pendingKey = -5;
                    }
                }
                GameScreen.fontMain.drawTextId(graphics, 121,
                        GameScreen.screenWidth() - GameScreen.fontMain.textWidth(GameScreen.getString(121).toCharArray()) >> 1,
                        screenH - GameScreen.fontMain.glyphSheet.getHeight(), GameScreen.screenWidth(), 4, 1);
                // The hint line at the bottom acts as a confirm button
                menuRowBounds[1] = (GameScreen.screenWidth() >> 1) - (GameData.entryWidth >> 1);
                menuRowBounds[2] = GameScreen.fontMain.drawnY + GameScreen.fontMain.drawnHeight - GameScreen.softkeySprite.height();
                menuRowBounds[3] = GameData.entryWidth;
                menuRowBounds[4] = GameScreen.softkeySprite.height();
                int hit;
                // This tests the rectangle just stored in the slot-0 entry, which replaced slot
                // 0's bounds after the loop had used them. A hit sets forceSelect for the next
                // input frame.
                if ((hit = hitTestRow(0)) != -1) {
                    forceSelect = true;
                }
                if (hit != -1 && GameScreen.touchReleased()) {
                    GameScreen.pendingKey = -5;
                    return;
                }
                break;
            }
            case 1:
                DrawUtil.fillPanel(graphics, (GameScreen.screenWidth() >> 1) - (GameData.entryWidth >> 1), contentTop, GameData.entryWidth,
                        GameScreen.fontMain.glyphSheet.getHeight() * 5 + 4, GameScreen.fillImage);
                for (int row = 0; row < 2; row++) {
                    // Continue is bold until a slot is chosen; updateScreen ignores it until then.
                    if (GameScreen.currentSlot == -1 && row == 1) {
                        buttonFont = GameScreen.fontBold;
                    }
                    buttonFont.drawTextId(graphics, nameButtonIds[row],
                            GameScreen.screenWidth() - GameScreen.fontMain.textWidth(GameScreen.getString(nameButtonIds[row]).toCharArray()) >> 1,
                            contentTop + GameScreen.fontMain.glyphSheet.getHeight() * (row + 3) + 2, GameScreen.screenWidth(), 4,
                            row == savedRow ? 2 : 0);
                    // Button touch zones are off while editing, so taps reach only the arrow
                    // zones.
                    if (!nameEditing) {
                        menuRowBounds[row * 5 + 1] = (GameScreen.screenWidth() >> 1) - (GameData.entryWidth >> 1);
                        menuRowBounds[row * 5 + 2] = GameScreen.fontMain.drawnY;
                        menuRowBounds[row * 5 + 3] = GameData.entryWidth;
                        menuRowBounds[row * 5 + 4] = GameScreen.fontMain.drawnHeight;
                        int hit;
                        if ((hit = hitTestRow(row)) != -1) {
                            savedRow = hit;
                        }
                        if (hit != -1 && GameScreen.touchReleased()) {
                            GameScreen.pendingKey = -5;
                        }
                    }
                }
                // The box is 202 px wide and centered. The eight letter cells are
                // nameCharSprite.width() wide and start four cells left of the center; spaces are
                // left blank.
                DrawUtil.drawImage(graphics, nameBox, GameScreen.screenWidth() - 202 >> 1,
                        contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) - 20);
                for (int i = 0; i < 8; i++) {
                    if (nameBuffer[i] != ' ') {
                        char[] letter = GameScreen.fontMain.toChars(new StringBuffer().append(nameBuffer[i]).append("").toString());
                        GameScreen.fontMain.drawText(graphics, letter,
                                (GameScreen.screenWidth() >> 1) - (nameCharSprite.width() << 3 >> 1) + nameCharSprite.width() * i
                                        + (nameCharSprite.width() - GameScreen.fontMain.textWidth(letter) >> 1) + 1,
                                contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) - (GameScreen.fontMain.glyphSheet.getHeight() >> 1),
                                GameScreen.screenWidth(), 4, 0);
                    }
                }
                if (nameEditing) {
                    // Arrow frames: 3 left of the box, 2 right of it, 1 above the current letter
                    // and 0 below it.
                    nameCharSprite.draw(graphics, 3, (GameScreen.screenWidth() - 202 >> 1) - nameCharSprite.width(),
                            contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) - (nameCharSprite.height() >> 1));
                    nameCharSprite.draw(graphics, 2, (GameScreen.screenWidth() >> 1) + 101,
                            contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) - (nameCharSprite.height() >> 1));
                    nameCharSprite.draw(graphics, 1,
                            (GameScreen.screenWidth() >> 1) - (nameCharSprite.width() << 3 >> 1) + nameCharSprite.width() * nameCursor,
                            contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) - 20 - nameCharSprite.height());
                    nameCharSprite.draw(graphics, 0,
                            (GameScreen.screenWidth() >> 1) - (nameCharSprite.width() << 3 >> 1) + nameCharSprite.width() * nameCursor,
                            contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) + 20);
                    tapNameUp = false;
                    tapNameDown = false;
                    tapPrev = false;
                    tapNext = false;
                    // Tap zones are 202 x 205 px above the box and from 41 px below its top, and
                    // 205 x 205 px on each side. The next input frame reads them.
                    int boxX = GameScreen.screenWidth() - 202 >> 1;
                    int upY = contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) - 20 - 205;
                    if (GameScreen.touchX >= boxX && GameScreen.touchX <= boxX + 202 && GameScreen.touchY >= upY && GameScreen.touchY <= upY + 205) {
                        tapNameUp = true;
                    }
                    int downY = contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) - 20 + 41;
                    if (GameScreen.touchX >= boxX && GameScreen.touchX <= boxX + 202 && GameScreen.touchY >= downY && GameScreen.touchY <= downY + 205) {
                        tapNameDown = true;
                    }
                    int sideY = contentTop + (GameScreen.fontMain.glyphSheet.getHeight() * 3 >> 1) - 20 - 82;
                    int leftX = (GameScreen.screenWidth() - 202 >> 1) - 205;
                    if (GameScreen.touchX >= leftX && GameScreen.touchX <= leftX + 205 && GameScreen.touchY >= sideY && GameScreen.touchY <= sideY + 205) {
                        tapPrev = true;
                    }
                    int rightX = (GameScreen.screenWidth() - 202 >> 1) + 202;
                    if (GameScreen.touchX >= rightX && GameScreen.touchX <= rightX + 205 && GameScreen.touchY >= sideY && GameScreen.touchY <= sideY + 205) {
                        tapNext = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the card, message text and music for screen 205 from the opening menu and whether
     * play has happened. Stage results also record rewards and save the slot. Menu 1 gives a
     * pre-play hint or a graded message for the latest general-quiz score, menu 8 a summary of the
     * stats radar, and menus 13 and 15 a stage's lock status before play or its grade and any
     * newly won reward after play.
     */
    private static void setupResultText() {
        boolean alreadyOwned = false;
        int lastIndex = 0;
        GameScreen.screenHeight();
        cardFrame = 0;
        cardFlip = true;
        cardDone = false;
        cardPending = false;
        int textId = 0;
        switch (stateStack[stackTop - 1]) {
            case 1:
            case 8: {
                // Opened from row 4: a fixed message (text 159) under title text 120.
                if (stateIndex[stackTop - 1] == 4) {
                    headerIconId = 120;
                    cardType = 1;
                    messageText = GameScreen.fontAlt.textOf(159);
                    GameScreen.setLastTouch(0, 1);
                    break;
                }
                if (stateStack[stackTop - 1] == 1) {
                    headerIconId = 53;
                    cardType = 1;
                    headerImage = iconBig;
                    if (inGame) {
                        itemCount = GameScreen.lastA[GameScreen.currentSlot];
                        levelScores = GameScreen.timesD[GameScreen.currentSlot];
                        // Latest stored result: itemCount 4 gives index 3, more than ten gives 9,
                        // and an empty history falls back to index 0.
                        if (itemCount > 0) {
                            if (itemCount <= 10) {
                                lastIndex = itemCount - 1;
                            } else {
                                lastIndex = 9;
                            }
                        }
                        // Grade bands by the latest score: below 40, below 60, below 80, below
                        // 100, and exactly 100. Example: a score of 72 picks band 2 and one of its
                        // three texts at random.
                        if (levelScores[lastIndex] < 40) {
                            cardType = 0;
                            messageText = GameScreen.fontAlt.textOf(quizIds[0][DrawUtil.randomInt(0, 2)]);
                            messageMode = 4;
                            messageValue = 0;
                        } else if (levelScores[lastIndex] < 60) {
                            cardType = 1;
                            messageText = GameScreen.fontAlt.textOf(quizIds[1][DrawUtil.randomInt(0, 2)]);
                            messageMode = 4;
                            messageValue = 0;
                        } else if (levelScores[lastIndex] < 80) {
                            cardType = 1;
                            messageText = GameScreen.fontAlt.textOf(quizIds[2][DrawUtil.randomInt(0, 2)]);
                            messageMode = 3;
                            messageValue = 0;
                        } else if (levelScores[lastIndex] < 100) {
                            cardType = 3;
                            messageText = GameScreen.fontAlt.textOf(quizIds[3][DrawUtil.randomInt(0, 2)]);
                            messageMode = 3;
                            messageValue = 0;
                        } else {
                            cardType = 3;
                            messageText = GameScreen.fontAlt.textOf(quizIds[4][DrawUtil.randomInt(0, 1)]);
                            messageMode = 3;
                            messageValue = 0;
                        }
                    } else {
                        messageText = GameScreen.fontAlt.textOf(hintIds[DrawUtil.randomInt(0, hintIds.length - 1)]);
                    }
                    messageMode = 1;
                    messageValue = -1;
                    GameScreen.setLastTouch(0, 2);
                    break;
                }
                headerIconId = 50;
                cardType = 1;
                headerImage = null;
                // Summary after the stats screen: find the strongest and the weakest of the four
                // axes.
                int highScan = 0;
                int lowScan = 0;
                // values and deltas are laid out Y, W, Z, X, so each index matches a
                // statsHeaderIds and statsFooterIds entry.
                float[] values;
                (values = new float[4])[0] = statY;
                values[slotB] = statW;
                values[slotC] = statZ;
                values[slotD] = statX;
                int[] deltas;
                (deltas = new int[4])[0] = deltaB;
                deltas[slotB] = deltaD;
                deltas[slotC] = deltaC;
                deltas[slotD] = deltaA;
                float highest = DrawUtil.floatMax(statX, DrawUtil.floatMax(statY, DrawUtil.floatMax(statZ, statW)));
                float lowest = DrawUtil.floatMin(statX, DrawUtil.floatMin(statY, DrawUtil.floatMin(statZ, statW)));
                System.out.println(new StringBuffer().append(highest).append("").toString());
                System.out.println(new StringBuffer().append(lowest).append("").toString());
                int highIndex = 0;
                // Takes the first axis equal to the maximum whose delta is above -1. After a
                // match, highest holds that delta, so a later axis is chosen only if its value
                // equals it. Example: X 50, Y 80, Z 30, W 80 with deltaB 5 selects index 0 (Y),
                // and W at index 1 no longer matches 5.
                do {
                    if (values[highScan] == highest && deltas[highScan] > -1.0F) {
                        highIndex = highScan;
                        highest = deltas[highScan];
                    }
                    highScan++;
                } while (highScan < values.length);
                int lowIndex = 0;
                // Same scan for the minimum, accepting deltas below 101.
                do {
                    if (values[lowScan] == lowest && deltas[lowScan] < 101.0F) {
                        lowIndex = lowScan;
                        lowest = deltas[lowScan];
                    }
                    lowScan++;
                } while (lowScan < values.length);
                messageText = GameScreen.fontAlt.textOf(statsHeaderIds[highIndex]);
                String footer = GameScreen.fontAlt.textOf(statsFooterIds[lowIndex]);
                System.out.println(messageText);
                System.out.println(footer);
                // Header and footer texts are joined with no separator.
                messageText = messageText.concat(footer);
                GameScreen.setLastTouch(-1, 2);
                break;
            }
            case 13:
            case 15:
                if (stateStack[stackTop - 1] == 13) {
                    // Menu 13 rows map to a category and a record through DrawUtil. After play
                    // with GameScreen.paused set, the category moves up by 2. The stage entry then
                    // gives the reward kind and, through recordIndex, the reward's index in its
                    // own table.
                    pickIndex = DrawUtil.recordIndex(pickCategory = DrawUtil.categoryOf(stateIndex[stackTop - 1]), stateIndex[stackTop - 1]);
                    if (GameScreen.paused && inGame) {
                        pickCategory += 2;
                    }
                    pickKind = GameData.stageTable[pickCategory][pickIndex][0];
                    pickTarget = DrawUtil.recordIndex(GameData.stageTable[pickCategory][pickIndex][0], GameData.stageTable[pickCategory][pickIndex][1]);
                    switch (stateIndex[stackTop - 1]) {
                        case 0:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][0];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][0];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][0];
                            break;
                        case 1:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][1];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][1];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][1];
                            break;
                        case 2:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][2];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][2];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][2];
                            break;
                        case 3:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][3];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][3];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][3];
                            break;
                        case 4:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreA[GameScreen.currentSlot][4];
                            levelScores = GameScreen.timesA[GameScreen.currentSlot][4];
                            lockedFlags = GameScreen.flagsA[GameScreen.currentSlot][4];
                            break;
                        case 5:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][0];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][0];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][0];
                            break;
                        case 6:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][1];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][1];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][1];
                            break;
                        case 7:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][2];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][2];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][2];
                            break;
                        case 8:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][3];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][3];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][3];
                            break;
                        case 9:
                            headerIconId = GameData.stringIds[stateIndex[stackTop - 1]];
                            headerImage = iconMid;
                            itemCount = GameScreen.scoreB[GameScreen.currentSlot][4];
                            levelScores = GameScreen.timesB[GameScreen.currentSlot][4];
                            lockedFlags = GameScreen.flagsB[GameScreen.currentSlot][4];
                            break;
                        default:
                            break;
                    }
                } else if (stateStack[stackTop - 1] == 15) {
                    // Menu 15 rows use category 4, or 5 after play with GameScreen.paused set; the
                    // row itself is the index.
                    pickCategory = 4;
                    if (GameScreen.paused && inGame) {
                        pickCategory++;
                    }
                    pickIndex = stateIndex[stackTop - 1];
                    pickKind = GameData.stageTable[pickCategory][pickIndex][0];
                    pickTarget = DrawUtil.recordIndex(GameData.stageTable[pickCategory][pickIndex][0], GameData.stageTable[pickCategory][pickIndex][1]);
                    switch (stateIndex[stackTop - 1]) {
                        case 0:
                            headerIconId = GameData.stringIds[GameData.categoryIndex[stateIndex[stackTop - 1]]];
                            headerImage = iconSmall;
                            itemCount = GameScreen.clearedCount[GameScreen.currentSlot][0];
                            levelScores = GameScreen.timesC[GameScreen.currentSlot][0];
                            lockedFlags = GameScreen.flagsC[GameScreen.currentSlot][0];
                            break;
                        case 1:
                            headerIconId = GameData.stringIds[GameData.categoryIndex[stateIndex[stackTop - 1]]];
                            headerImage = iconSmall;
                            itemCount = GameScreen.clearedCount[GameScreen.currentSlot][1];
                            levelScores = GameScreen.timesC[GameScreen.currentSlot][1];
                            lockedFlags = GameScreen.flagsC[GameScreen.currentSlot][1];
                            break;
                        case 2:
                            headerIconId = GameData.stringIds[GameData.categoryIndex[stateIndex[stackTop - 1]]];
                            headerImage = iconSmall;
                            itemCount = GameScreen.clearedCount[GameScreen.currentSlot][2];
                            levelScores = GameScreen.timesC[GameScreen.currentSlot][2];
                            lockedFlags = GameScreen.flagsC[GameScreen.currentSlot][2];
                            break;
                        default:
                            break;
                    }
                }
                // After play: grade the latest result and, from a score of 80 up, try to grant the
                // stage's reward.
                if (inGame) {
                    if (itemCount > 0) {
                        if (itemCount <= 10) {
                            lastIndex = itemCount - 1;
                        } else {
                            lastIndex = 9;
                        }
                    }
                    if (levelScores[lastIndex] < 40) {
                        cardType = 0;
                        messageText = GameScreen.fontAlt.textOf(quizIds[0][DrawUtil.randomInt(0, 2)]);
                        messageMode = 4;
                        messageValue = 0;
                    } else if (levelScores[lastIndex] < 60) {
                        cardType = 1;
                        messageText = GameScreen.fontAlt.textOf(quizIds[1][DrawUtil.randomInt(0, 2)]);
                        messageMode = 4;
                        messageValue = 0;
                    } else if (levelScores[lastIndex] < 80) {
                        cardType = 1;
                        messageText = GameScreen.fontAlt.textOf(quizIds[2][DrawUtil.randomInt(0, 2)]);
                        messageMode = 3;
                        messageValue = 0;
                    } else {
                        // A score of 80 or more unlocks the reward for this stage if not owned yet
                        switch (pickKind) {
                            // Kinds 0, 1 and 4 grant their cleared flag when GameScreen.paused is
                            // false and their unlocked flag when it is true. Kinds 2, 3 and 5
                            // grant only the unlocked flag. alreadyOwned records whether the flag
                            // was set before, and cardIndex picks the sprite for the reward
                            // animation.
                            case 0:
                                if (!GameScreen.paused) {
                                    if (!(alreadyOwned = GameScreen.clearedA[GameScreen.currentSlot][pickTarget])) {
                                        GameScreen.clearedA[GameScreen.currentSlot][pickTarget] = true;
                                        cardIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameScreen.unlockedA[GameScreen.currentSlot][pickTarget])) {
                                    GameScreen.unlockedA[GameScreen.currentSlot][pickTarget] = true;
                                    cardIndex = 0;
                                }
                                break;
                            case 1:
                                if (!GameScreen.paused) {
                                    if (!(alreadyOwned = GameScreen.clearedB[GameScreen.currentSlot][pickTarget])) {
                                        GameScreen.clearedB[GameScreen.currentSlot][pickTarget] = true;
                                        cardIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameScreen.unlockedB[GameScreen.currentSlot][pickTarget])) {
                                    GameScreen.unlockedB[GameScreen.currentSlot][pickTarget] = true;
                                    cardIndex = 0;
                                }
                                break;
                            case 2:
                                if (!(alreadyOwned = GameScreen.unlockedA[GameScreen.currentSlot][pickTarget])) {
                                    GameScreen.unlockedA[GameScreen.currentSlot][pickTarget] = true;
                                    cardIndex = 0;
                                }
                                break;
                            case 3:
                                if (!(alreadyOwned = GameScreen.unlockedB[GameScreen.currentSlot][pickTarget])) {
                                    GameScreen.unlockedB[GameScreen.currentSlot][pickTarget] = true;
                                    cardIndex = 0;
                                }
                                break;
                            case 4:
                                if (!GameScreen.paused) {
                                    if (!(alreadyOwned = GameScreen.clearedC[GameScreen.currentSlot][pickTarget])) {
                                        GameScreen.clearedC[GameScreen.currentSlot][pickTarget] = true;
                                        cardIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameScreen.unlockedE[GameScreen.currentSlot][pickTarget])) {
                                    GameScreen.unlockedE[GameScreen.currentSlot][pickTarget] = true;
                                    cardIndex = 0;
                                }
                                break;
                            case 5:
                                if (!(alreadyOwned = GameScreen.unlockedE[GameScreen.currentSlot][pickTarget])) {
                                    GameScreen.unlockedE[GameScreen.currentSlot][pickTarget] = true;
                                    cardIndex = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // A reward already owned falls back to the top grade texts.
                        if (alreadyOwned) {
                            if (levelScores[lastIndex] < 100) {
                                cardType = 3;
                                messageText = GameScreen.fontAlt.textOf(quizIds[3][DrawUtil.randomInt(0, 2)]);
                                messageMode = 3;
                                messageValue = 0;
                            } else {
                                cardType = 3;
                                messageText = GameScreen.fontAlt.textOf(quizIds[4][DrawUtil.randomInt(0, 1)]);
                                messageMode = 3;
                                messageValue = 0;
                            }
                        } else {
                            // A new reward: card 2 starts the reward animation, and the text names
                            // what was won.
                            cardType = 2;
                            switch (pickKind) {
                                case 0:
                                case 1:
                                    textId = 139;
                                    break;
                                case 2:
                                case 3:
                                    textId = 141;
                                    break;
                                case 4:
                                    textId = 140;
                                    break;
                                case 5:
                                    textId = 211;
                                    break;
                                case 6:
                                    // Kind 6 sets a bonus flag for row 0 or row 2. Text 161
                                    // appears once both flags are set, and a top grade text
                                    // otherwise.
                                    if (stateIndex[stackTop - 1] == 0) {
                                        GameScreen.bonusA[GameScreen.currentSlot] = true;
                                    } else if (stateIndex[stackTop - 1] == 2) {
                                        GameScreen.bonusB[GameScreen.currentSlot] = true;
                                    }
                                    if (GameScreen.bonusA[GameScreen.currentSlot] && GameScreen.bonusB[GameScreen.currentSlot]) {
                                        textId = 161;
                                        break;
                                    }
                                    textId = quizIds[4][DrawUtil.randomInt(0, 1)];
                                    break;
                                default:
                                    break;
                            }
                            messageText = GameScreen.fontAlt.textOf(textId);
                            if (pickKind == 2 || pickKind == 3 || pickKind == 5) {
                                // Replace the '$' placeholder with the stage name
                                String stageName = GameScreen.fontAlt.textOf(GameData.stringIds[GameData.stageTable[pickCategory][pickIndex][1]]);
                                // The text is split at the first '$' (char 36) and the stage name
                                // is put in its place, so "Got $!" with the name "Cave" becomes
                                // "Got Cave!".
                                String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(stageName).concat(tail);
                            }
                            messageMode = 5;
                            messageValue = 0;
                        }
                    }
                    // The stage's record for the played category is set whether or not a reward
                    // was won, and then the slot is saved.
                    switch (pickCategory) {
                        case 0:
                            GameScreen.stagesA[GameScreen.currentSlot][pickIndex] = true;
                            break;
                        case 1:
                            GameScreen.stagesB[GameScreen.currentSlot][pickIndex] = true;
                            break;
                        case 2:
                            GameScreen.stagesC[GameScreen.currentSlot][pickIndex] = true;
                            break;
                        case 3:
                            GameScreen.stagesD[GameScreen.currentSlot][pickIndex] = true;
                            break;
                        case 4:
                            GameScreen.stagesE[GameScreen.currentSlot][pickIndex] = true;
                            break;
                        case 5:
                            GameScreen.stagesF[GameScreen.currentSlot][pickIndex] = true;
                            break;
                        default:
                            break;
                    }
                    SaveManager.save();
                } else {
                    // Before play, explains what is still locked. It checks the stage's reward
                    // target first, then the same row in the second-mode category (2, 3 or 5),
                    // then that entry's own target unless its kind is 6. If all are open, the text
                    // is 207.
                    switch (pickCategory) {
                        case 0:
                            if (!DrawUtil.isStageOpen(pickKind, pickTarget)) {
                                messageText = GameScreen.fontAlt.textOf(160);
                                String stageName = GameScreen.fontAlt.textOf(GameData.stringIds[GameData.stageTable[pickCategory][pickIndex][1]]);
                                String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(stageName).concat(tail);
                                break;
                            }
                            if (!DrawUtil.isStageOpen(2, pickIndex)) {
                                messageText = GameScreen.fontAlt.textOf(206);
                                break;
                            }
                            if (GameData.stageTable[2][pickIndex][0] != 6 && !DrawUtil.isUnlocked(GameData.stageTable[2][pickIndex][1])) {
                                messageText = GameScreen.fontAlt.textOf(142);
                                String stageName = GameScreen.fontAlt.textOf(GameData.stringIds[GameData.stageTable[2][pickIndex][1]]);
                                String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(stageName).concat(tail);
                                break;
                            }
                            messageText = GameScreen.fontAlt.textOf(207);
                            break;
                        case 1:
                            if (!DrawUtil.isStageOpen(pickKind, pickTarget)) {
                                messageText = GameScreen.fontAlt.textOf(160);
                                String stageName = GameScreen.fontAlt.textOf(GameData.stringIds[GameData.stageTable[pickCategory][pickIndex][1]]);
                                String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(stageName).concat(tail);
                                break;
                            }
                            if (!DrawUtil.isStageOpen(3, pickIndex)) {
                                messageText = GameScreen.fontAlt.textOf(206);
                                break;
                            }
                            if (GameData.stageTable[3][pickIndex][0] != 6 && !DrawUtil.isUnlocked(GameData.stageTable[3][pickIndex][1])) {
                                messageText = GameScreen.fontAlt.textOf(142);
                                String stageName = GameScreen.fontAlt.textOf(GameData.stringIds[GameData.stageTable[3][pickIndex][1]]);
                                String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(stageName).concat(tail);
                                break;
                            }
                            messageText = GameScreen.fontAlt.textOf(207);
                            break;
                        case 4:
                            if (!DrawUtil.isStageOpen(pickKind, pickTarget)) {
                                if (pickKind == 2) {
                                    messageText = GameScreen.fontAlt.textOf(212);
                                } else {
                                    messageText = GameScreen.fontAlt.textOf(213);
                                }
                                String stageName = GameScreen.fontAlt.textOf(GameData.stringIds[GameData.stageTable[pickCategory][pickIndex][1]]);
                                String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(stageName).concat(tail);
                                break;
                            }
                            if (!DrawUtil.isStageOpen(5, pickIndex)) {
                                messageText = GameScreen.fontAlt.textOf(206);
                                break;
                            }
                            if (GameData.stageTable[5][pickIndex][0] != 6 && !DrawUtil.isUnlocked(GameData.stageTable[5][pickIndex][1])) {
                                messageText = GameScreen.fontAlt.textOf(143);
                                String stageName = GameScreen.fontAlt.textOf(GameData.stringIds[GameData.stageTable[5][pickIndex][1]]);
                                String tail = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(stageName).concat(tail);
                                break;
                            }
                            messageText = GameScreen.fontAlt.textOf(207);
                            break;
                        default:
                            break;
                    }
                    cardType = 1;
                    messageMode = 1;
                    messageValue = -1;
                }
                // Soft key state is (0, 1) when a new non-bonus reward was won in play or, before
                // play, when the row's unlocked flag is set; otherwise it is (0, 2). Category 1
                // rows are 5 to 9, hence the -5.
                if (inGame && cardType == 2 && pickKind != 6
                        || !inGame && pickCategory == 0 && GameScreen.unlockedA[GameScreen.currentSlot][stateIndex[stackTop - 1]]
                        || !inGame && pickCategory == 1 && GameScreen.unlockedB[GameScreen.currentSlot][stateIndex[stackTop - 1] - 5]
                        || !inGame && pickCategory == 4 && GameScreen.unlockedE[GameScreen.currentSlot][stateIndex[stackTop - 1]]) {
                    GameScreen.setLastTouch(0, 1);
                    break;
                }
                GameScreen.setLastTouch(0, 2);
                break;
            default:
                break;
        }
        // The header blink restarts, and the centering offsets follow the chosen title.
        blinkTimer = 0;
        blinkPhase = false;
        nameX = GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray())
                - GameScreen.fontMain.textWidth(GameScreen.getString(headerIconId).toCharArray()) >> 1;
        playerName = GameScreen.fontList.toChars(GameScreen.playerNames[GameScreen.currentSlot]);
        playerNameX = GameScreen.fontList.textWidth(playerName) - GameScreen.fontMain.textWidth(playerName) >> 1;
    }

    /**
     * Layout for the result screen: a 170 px lower area, plus the softkey height when orientation
     * is 0, and a header capped at the top bar plus the 372 px card reference. Example: height
     * 800, a 40 px softkey and a 38 px top bar give 800 - 210 = 590, capped to 410. The message is
     * then wrapped into the panel below, and the parameter is not read.
     */
    private static void computeLayoutTop(boolean unused) {
        bottomHeight = 0;
        headerHeight = topBarTile.getHeight();
        layoutTop = 0;
        int width = GameScreen.screenWidth();
        int height = GameScreen.screenHeight();
        if (GameScreen.orientation() == 0) {
            bottomHeight += 170 + GameScreen.softkeySprite.height();
        } else {
            bottomHeight += 170;
        }
        layoutTop = height - bottomHeight;
        layoutTop = DrawUtil.minOf(headerHeight + 372, layoutTop);
        messageChars = GameScreen.fontAlt.toChars(messageText);
        setupMessage(width, height, messageChars, true, true);
    }

    /**
     * Drives the quiz one step per call. For the general quiz it first waits on the intro: confirm
     * arms the quiz and back leaves. It then returns the game id of the current pick, with
     * pauseCount chosen by pick range. Once all picks are used or the quiz is aborted, it averages
     * the scores into the matching history, saves, and shows the chart for a stage quiz or the
     * per-game breakdown for the general quiz.
     */
    private static int resolveQuizPick() {
        int score = 0;
        int total = 0;
        // Reduces to quizStage == 3 && !quizBusy: the intro panel is up and not yet confirmed.
        if (quizStage == 3 && (quizStage != 3 || !quizBusy)) {
            switch (GameScreen.pendingKey) {
                case -7:
                case -5:
                    quizBusy = true;
                    break;
                case -6:
                    inGame = false;
                    quizRunning = false;
                    quizBusy = false;
                    goBack();
                    break;
                default:
                    break;
            }
        } else {
            GameScreen.setLastTouch(-1, 3);
            if (quizIndex < quizPicks.length && !quizAbort) {
                // Picks 0..19: game = pick % 5; picks 5..9 and 15..19 use the second mode
                switch (quizPicks[quizIndex]) {
                    case 0:
                    case 5:
                    case 10:
                    case 15:
                        // Returns 100 + pick % 5: pick 7 gives 102 with pauseCount 1, and pick 12
                        // gives 102 with pauseCount 0.
                        if (quizPicks[quizIndex] != 0 && quizPicks[quizIndex] != 10) {
                            GameScreen.pauseCount = 1;
                        } else {
                            GameScreen.pauseCount = 0;
                        }
                        return 100;
                    case 1:
                    case 6:
                    case 11:
                    case 16:
                        if (quizPicks[quizIndex] != 1 && quizPicks[quizIndex] != 11) {
                            GameScreen.pauseCount = 1;
                        } else {
                            GameScreen.pauseCount = 0;
                        }
                        return 101;
                    case 2:
                    case 7:
                    case 12:
                    case 17:
                        if (quizPicks[quizIndex] != 2 && quizPicks[quizIndex] != 12) {
                            GameScreen.pauseCount = 1;
                        } else {
                            GameScreen.pauseCount = 0;
                        }
                        return 102;
                    case 3:
                    case 8:
                    case 13:
                    case 18:
                        if (quizPicks[quizIndex] != 3 && quizPicks[quizIndex] != 13) {
                            GameScreen.pauseCount = 1;
                        } else {
                            GameScreen.pauseCount = 0;
                        }
                        return 103;
                    case 4:
                    case 9:
                    case 14:
                    case 19:
                        if (quizPicks[quizIndex] != 4 && quizPicks[quizIndex] != 14) {
                            GameScreen.pauseCount = 1;
                        } else {
                            GameScreen.pauseCount = 0;
                        }
                        return 104;
                    default:
                        break;
                }
            } else {
                for (int i = 0; i < quizScores.length; i++) {
                    score = quizScores[i];
                    total += score;
                }
                // This is an integer average; scores of 70, 85 and 90 give 81. Zero picks give an
                // average of 0.
                int average = quizScores.length > 0 ? total / quizScores.length : 0;
                // Stage quiz: append the average and GameScreen.paused to the stage's C history.
                if (quizStage != 3) {
                    int count;
                    // The counter keeps growing past 10 so the chart can number columns by all
                    // results. With 12 results, slot 9 holds the 12th and the counter reads 12.
                    if ((count = GameScreen.clearedCount[GameScreen.currentSlot][quizStage]) < 10) {
                        GameScreen.timesC[GameScreen.currentSlot][quizStage][count] = average;
                        GameScreen.flagsC[GameScreen.currentSlot][quizStage][count] = GameScreen.paused;
                        GameScreen.clearedCount[GameScreen.currentSlot][quizStage]++;
                    } else {
                        // History is full: drop the oldest entry
                        for (int i = 0; i < 9; i++) {
                            GameScreen.timesC[GameScreen.currentSlot][quizStage][i] = GameScreen.timesC[GameScreen.currentSlot][quizStage][i + 1];
                            GameScreen.flagsC[GameScreen.currentSlot][quizStage][i] = GameScreen.flagsC[GameScreen.currentSlot][quizStage][i + 1];
                        }
                        GameScreen.timesC[GameScreen.currentSlot][quizStage][9] = average;
                        GameScreen.flagsC[GameScreen.currentSlot][quizStage][9] = GameScreen.paused;
                        GameScreen.clearedCount[GameScreen.currentSlot][quizStage] = count + 1;
                    }
                    SaveManager.save();
                    quizEnded = true;
                    soundEnabled = false;
                    exitScreen(currentScreen);
                    currentScreen = 203;
                    enterScreen(203);
                } else {
                    int count;
                    // General quiz: the D history keeps the average, the number of picks, and each
                    // pick with its score.
                    if ((count = GameScreen.lastA[GameScreen.currentSlot]) < 10) {
                        GameScreen.timesD[GameScreen.currentSlot][count] = average;
                        GameScreen.resultCounts[GameScreen.currentSlot][count] = quizScores.length;
                        for (int i = 0; i < quizScores.length; i++) {
                            GameScreen.resultPicks[GameScreen.currentSlot][count][i] = quizPicks[i];
                            GameScreen.resultScores[GameScreen.currentSlot][count][i] = quizScores[i];
                        }
                        GameScreen.lastA[GameScreen.currentSlot] = count + 1;
                    } else {
                        int[] oldestPicks = GameScreen.resultPicks[GameScreen.currentSlot][0];
                        int[] oldestScores = GameScreen.resultScores[GameScreen.currentSlot][0];
                        for (int i = 0; i < 9; i++) {
                            GameScreen.timesD[GameScreen.currentSlot][i] = GameScreen.timesD[GameScreen.currentSlot][i + 1];
                            GameScreen.resultCounts[GameScreen.currentSlot][i] = GameScreen.resultCounts[GameScreen.currentSlot][i + 1];
                            // Whole per-entry arrays are shifted by reference. The oldest entry's
                            // arrays are then reused for the newest entry.
                            GameScreen.resultPicks[GameScreen.currentSlot][i] = GameScreen.resultPicks[GameScreen.currentSlot][i + 1];
                            GameScreen.resultScores[GameScreen.currentSlot][i] = GameScreen.resultScores[GameScreen.currentSlot][i + 1];
                        }
                        GameScreen.resultPicks[GameScreen.currentSlot][9] = oldestPicks;
                        GameScreen.resultScores[GameScreen.currentSlot][9] = oldestScores;
                        GameScreen.timesD[GameScreen.currentSlot][9] = average;
                        GameScreen.resultCounts[GameScreen.currentSlot][9] = quizScores.length;
                        // Only the first resultCounts entries of each array are meaningful. Values
                        // past that count in a reused array remain, and paintStats does not read
                        // them.
                        for (int i = 0; i < quizScores.length; i++) {
                            GameScreen.resultPicks[GameScreen.currentSlot][9][i] = quizPicks[i];
                            GameScreen.resultScores[GameScreen.currentSlot][9][i] = quizScores[i];
                        }
                        GameScreen.lastA[GameScreen.currentSlot] = count + 1;
                    }
                    SaveManager.save();
                    quizEnded = true;
                    soundEnabled = false;
                    exitScreen(currentScreen);
                    currentScreen = 207;
                    enterScreen(207);
                }
            }
        }
        return -1;
    }

    /**
     * On the first call, builds a quiz: the stage (a menu 15 row, or 3 for the general quiz), the
     * eligible games, a random order and the rounds for each game. Later calls while the quiz is
     * running move to the next pick and add its rounds to quizRound, or end the quiz when it was
     * aborted.
     */
    private static void startQuiz() {
        int[] available = new int[10];
        if (!quizRunning) {
            if (stateStack[stackTop - 1] == 15) {
                quizStage = stateIndex[stackTop - 1];
                headerIconId = GameData.stringIds[GameData.categoryIndex[stateIndex[stackTop - 1]]];
                GameScreen.setLastTouch(-1, -1);
            } else {
                quizStage = 3;
                headerIconId = 53;
                GameScreen.setLastTouch(0, 2);
            }
            quizIndex = 0;
            quizRound = 1;
            quizTimeLimit = 60000;
            quizRunning = true;
            quizEnded = false;
            quizAbort = false;
            quizBusy = false;
            int count = 0;
            // Eligible games. A stage quiz draws from cleared games (picks 0 to 9) or, with
            // GameScreen.paused, from unlocked games (10 to 19); the general quiz uses cleared
            // games but the pick numbers 10 to 19. Under the header stringIds[21], game 2 of A and
            // games 1 and 2 of B are left out. The ten slots of available hold every game.
            if (quizStage != 3) {
                if (!GameScreen.paused) {
                    for (int i = 0; i < 5; i++) {
                        if (GameScreen.clearedA[GameScreen.currentSlot][i] && (headerIconId != GameData.stringIds[21] || i != 2)) {
                            available[count++] = i;
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        if (GameScreen.clearedB[GameScreen.currentSlot][i] && (headerIconId != GameData.stringIds[21] || i != 2 && i != 1)) {
                            available[count++] = i + 5;
                        }
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        if (GameScreen.unlockedA[GameScreen.currentSlot][i] && (headerIconId != GameData.stringIds[21] || i != 2)) {
                            available[count++] = i + 10;
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        if (GameScreen.unlockedB[GameScreen.currentSlot][i] && (headerIconId != GameData.stringIds[21] || i != 2 && i != 1)) {
                            available[count++] = i + 15;
                        }
                    }
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    if (GameScreen.clearedA[GameScreen.currentSlot][i]) {
                        available[count++] = i + 10;
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (GameScreen.clearedB[GameScreen.currentSlot][i]) {
                        available[count++] = i + 15;
                    }
                }
            }
            // Shuffle the available games into random slots
            int[] shuffled = new int[count];
            for (int i = 0; i < count; i++) {
                shuffled[i] = -1;
            }
            // Each game goes into a random empty slot, retrying until a free slot is drawn. With
            // count 0 nothing runs.
            for (int i = 0; i < count; i++) {
                int pos;
                do {
                    pos = DrawUtil.randomInt(0, count - 1);
                } while (shuffled[pos] != -1);
                shuffled[pos] = available[i];
            }
            // Rounds per pick keep the total at 20 for two to five picks: 2 x 10, 7 + 7 + 6, 4 x 5
            // and 5 x 4. A single pick gets 4. With more than five games, only the first five of
            // the shuffle are played.
            if (count >= 5) {
                quizPicks = new int[5];
                quizScores = new int[5];
                quizTimers = new int[5];
                for (int i = 0; i < 5; i++) {
                    quizTimers[i] = 4;
                }
            } else {
                quizPicks = new int[count];
                quizScores = new int[count];
                quizTimers = new int[count];
                int timer;
                if (count == 2) {
                    timer = 10;
                } else if (count == 3) {
                    timer = 7;
                } else if (count == 4) {
                    timer = 5;
                } else {
                    timer = 4;
                }
                for (int i = 0; i < count; i++) {
                    quizTimers[i] = timer;
                }
                if (count == 3) {
                    quizTimers[DrawUtil.randomInt(0, count - 1)] = 6;
                }
            }
            for (int i = 0; i < quizPicks.length; i++) {
                quizPicks[i] = shuffled[i];
            }
            // The general quiz shows an intro listing the chosen games between texts 129 and 130;
            // resolveQuizPick waits for its confirm.
            if (quizStage == 3) {
                messageText = GameScreen.fontMain.textOf(129);
                messageText = new StringBuffer().append(messageText).append("\n").toString();
                messageText = new StringBuffer().append(messageText).append("\n").toString();
                for (int i = 0; i < quizPicks.length; i++) {
                    messageText = new StringBuffer().append(messageText).append(GameScreen.fontMain.textOf(GameData.stringIds[quizPicks[i]])).toString();
                    messageText = new StringBuffer().append(messageText).append("\n").toString();
                }
                messageText = new StringBuffer().append(messageText).append("\n").toString();
                messageText = new StringBuffer().append(messageText).append(GameScreen.fontMain.textOf(130)).toString();
                setupMessage(GameScreen.screenWidth(), GameScreen.screenHeight(), GameScreen.fontAlt.toChars(messageText), true, true);
                return;
            }
        } else {
            if (quizAbort) {
                quizRunning = false;
                quizEnded = true;
                return;
            }
            // Advancing: the finished pick's rounds are added before the index moves on.
            quizRound += quizTimers[quizIndex];
            quizIndex++;
        }
    }

    /**
     * Clears the picks and scores only once the quiz has ended, so a call during a running quiz
     * keeps them. The text font's buffer is cleared either way.
     */
    public static void releaseScreen() {
        if (quizEnded) {
            quizIndex = 0;
            quizRunning = false;
            quizEnded = false;
            quizPicks = null;
            quizScores = null;
        }
        GameScreen.fontAlt.clear();
    }

    /**
     * Draws the per-game breakdown of history entry statsIndex. Above a divider, each game gets a
     * row with its name, a 184 px bar and its percentage. Below it come the average, a grade text
     * and a grade sprite frame.
     */
    private static void paintStats(Graphics graphics) {
        if (!inGame) {
            GameScreen.menuActive = true;
        } else {
            GameScreen.menuActive = false;
        }
        int areaHeight;
        if (GameScreen.screenWidth() < GameScreen.screenHeight()) {
            areaHeight = 360 - GameScreen.softkeySprite.height();
        } else {
            areaHeight = 324;
        }
        paintHeader(graphics);
        DrawUtil.fillPanel(graphics, 0, contentTop, GameScreen.screenWidth(), areaHeight, GameScreen.bgImage);
        float width = GameScreen.screenWidth();
        float height = areaHeight;
        int centerX = (int) (width / 2.0F);
        int middle;
        int dividerY;
        // The divider sits 5 percent of the area height below the middle, and the rows share the
        // part above it.
        int upperHeight = (dividerY = (middle = areaHeight / 2 + contentTop) + (int) (0.05 * height)) - contentTop;
        // The name column is at least 288 px, and wider if a game name plus a space needs it.
        int labelWidth = 288;
        for (int i = 0; i < GameScreen.resultCounts[GameScreen.currentSlot][statsIndex]; i++) {
            int textWidth;
            if ((textWidth = GameScreen.fontAlt.textWidth(GameScreen.getString(GameData.stringIds[GameScreen.resultPicks[GameScreen.currentSlot][statsIndex][i]])
                    .toCharArray()) + GameScreen.fontAlt.textWidth(GameScreen.fontAlt.toChars(" "))) > labelWidth) {
                labelWidth = textWidth;
            }
        }
        int lineHeight = GameScreen.fontMain.lineHeight;
        // The margins split the remaining width in three: a 640 px screen gives (640 - 288 - 184)
        // / 3 = 56.
        int margin = ((int) width - labelWidth - 184) / 3;
        // Equal vertical gaps surround the rows: 200 px with three 20 px rows gives (200 - 60) / 4
        // = 35.
        int gap = (upperHeight - GameScreen.resultCounts[GameScreen.currentSlot][statsIndex] * lineHeight)
                / (GameScreen.resultCounts[GameScreen.currentSlot][statsIndex] + 1);
        int gradeText;
        int gradeFrame;
        // Grade bands on the average: below 30, 45, 60, 75 and 90, and 90 up. Higher bands use
        // lower sprite frames.
        if (GameScreen.timesD[GameScreen.currentSlot][statsIndex] < 30) {
            gradeText = 131;
            gradeFrame = 5;
        } else if (GameScreen.timesD[GameScreen.currentSlot][statsIndex] < 45) {
            gradeText = 132;
            gradeFrame = 4;
        } else if (GameScreen.timesD[GameScreen.currentSlot][statsIndex] < 60) {
            gradeText = 133;
            gradeFrame = 3;
        } else if (GameScreen.timesD[GameScreen.currentSlot][statsIndex] < 75) {
            gradeText = 134;
            gradeFrame = 2;
        } else if (GameScreen.timesD[GameScreen.currentSlot][statsIndex] < 90) {
            gradeText = 135;
            gradeFrame = 1;
        } else {
            gradeText = 136;
            gradeFrame = 0;
        }
        graphics.setColor(16777215);
        int dividerWidth = (int) (0.92 * width);
        DrawUtil.fillRect(graphics, centerX - dividerWidth / 2, dividerY, dividerWidth, 3);
        int spriteHeight = statsItem.height();
        int spriteX = (int) width - statsItem.width() - GameScreen.softkeySprite.width() - 4;
        int spriteY = (int) height + contentTop - spriteHeight - 2;
        statsItem.draw(graphics, gradeFrame, spriteX, spriteY);
        int gradeWidth = GameScreen.fontAlt.textWidth(GameScreen.getString(gradeText).toCharArray());
        GameScreen.fontAlt.drawTextId(graphics, gradeText, margin, dividerY + 3 + gap + lineHeight, gradeWidth, 4, 0);
        int[] average = GameScreen.fontLarge.toDigits(new StringBuffer().append(GameScreen.timesD[GameScreen.currentSlot][statsIndex]).append("%").toString());
        int averageX = (margin << 1) + labelWidth + 92 - GameScreen.fontLarge.digitsWidth(average) / 2;
        GameScreen.fontLarge.drawDigits(graphics, average, averageX, dividerY + 3 + gap);
        int titleWidth = GameScreen.fontAlt.textWidth(GameScreen.getString(42).toCharArray());
        GameScreen.fontMain.drawTextId(graphics, 42, margin, dividerY + 3 + gap, titleWidth, 4, 0);
        for (int i = 0; i < GameScreen.resultCounts[GameScreen.currentSlot][statsIndex]; i++) {
            int rowHeight = lineHeight;
            int nameWidth = GameScreen.fontAlt.textWidth(GameScreen.getString(GameData.stringIds[GameScreen.resultPicks[GameScreen.currentSlot][statsIndex][i]])
                    .toCharArray());
            int nameX = margin;
            int nameY = gap + (gap + rowHeight) * i + contentTop;
            GameScreen.fontMain.drawTextId(graphics, GameData.stringIds[GameScreen.resultPicks[GameScreen.currentSlot][statsIndex][i]], nameX, nameY,
                    nameWidth, 4, 0);
            int barX = (margin << 1) + labelWidth;
            int barY = gap + (gap + rowHeight) * i + contentTop;
            graphics.setColor(16777215);
            DrawUtil.drawRect(graphics, barX, barY, 184, rowHeight);
            graphics.setColor(8553090);
            DrawUtil.fillRect(graphics, barX + 1, barY + 1, 182, rowHeight - 2);
            // The bar fill is 182 px at 100 percent, so 50 gives 91 px; its color changes at 45
            // and at 75.
            int fill = (int) (182.0F * GameScreen.resultScores[GameScreen.currentSlot][statsIndex][i] / 100.0);
            if (GameScreen.resultScores[GameScreen.currentSlot][statsIndex][i] < 45) {
                graphics.setColor(16711680);
            } else if (GameScreen.resultScores[GameScreen.currentSlot][statsIndex][i] < 75) {
                graphics.setColor(15400704);
            } else {
                graphics.setColor(65280);
            }
            DrawUtil.fillRect(graphics, barX + 1, barY + 1, fill, rowHeight - 2);
            int[] percent = GameScreen.fontMedium.toDigits(new StringBuffer().append(GameScreen.resultScores[GameScreen.currentSlot][statsIndex][i])
                    .append("%").toString());
            int percentWidth = GameScreen.fontMedium.digitsWidth(percent);
            int percentHeight = GameScreen.fontMedium.digitHeight();
            GameScreen.fontMedium.drawDigits(graphics, percent, barX + 93 - percentWidth / 2, barY + lineHeight / 2 - percentHeight / 2);
        }
    }

    // Weighs the answer ratings into four axes; index 0 is the current result, index 1 the previous one.
    private static void computeStats() {
        // For each axis, sums every game's four ratings times that axis's weights, for the current
        // result (index 0) and the previous one (index 1), then scales both to percent with a
        // fixed divisor per axis. Each delta is the truncated percent difference: statX 637 and
        // baseX 510 give 127 * 100 / 1274 = 9.97, shown as 9.
        GameScreen.paused = false;
        headerIconId = 50;
        headerImage = null;
        statX = 0.0F;
        statY = 0.0F;
        statZ = 0.0F;
        statW = 0.0F;
        baseX = 0.0F;
        baseY = 0.0F;
        baseZ = 0.0F;
        baseW = 0.0F;
        for (int i = 0; i < 5; i++) {
            statX += GameScreen.ratingsA[GameScreen.currentSlot][i][0] * GameData.weightXA[i]
                    + GameScreen.ratingsB[GameScreen.currentSlot][i][0] * GameData.weightXB[i]
                    + GameScreen.ratingsC[GameScreen.currentSlot][i][0] * GameData.weightXC[i]
                    + GameScreen.ratingsD[GameScreen.currentSlot][i][0] * GameData.weightXD[i];
            statY += GameScreen.ratingsA[GameScreen.currentSlot][i][0] * GameData.weightYA[i]
                    + GameScreen.ratingsB[GameScreen.currentSlot][i][0] * GameData.weightYB[i]
                    + GameScreen.ratingsC[GameScreen.currentSlot][i][0] * GameData.weightYC[i]
                    + GameScreen.ratingsD[GameScreen.currentSlot][i][0] * GameData.weightYD[i];
            statZ += GameScreen.ratingsA[GameScreen.currentSlot][i][0] * GameData.weightZA[i]
                    + GameScreen.ratingsB[GameScreen.currentSlot][i][0] * GameData.weightZB[i]
                    + GameScreen.ratingsC[GameScreen.currentSlot][i][0] * GameData.weightZC[i]
                    + GameScreen.ratingsD[GameScreen.currentSlot][i][0] * GameData.weightZD[i];
            statW += GameScreen.ratingsA[GameScreen.currentSlot][i][0] * GameData.weightWA[i]
                    + GameScreen.ratingsB[GameScreen.currentSlot][i][0] * GameData.weightWB[i]
                    + GameScreen.ratingsC[GameScreen.currentSlot][i][0] * GameData.weightWC[i]
                    + GameScreen.ratingsD[GameScreen.currentSlot][i][0] * GameData.weightWD[i];
            baseX += GameScreen.ratingsA[GameScreen.currentSlot][i][1] * GameData.weightXA[i]
                    + GameScreen.ratingsB[GameScreen.currentSlot][i][1] * GameData.weightXB[i]
                    + GameScreen.ratingsC[GameScreen.currentSlot][i][1] * GameData.weightXC[i]
                    + GameScreen.ratingsD[GameScreen.currentSlot][i][1] * GameData.weightXD[i];
            baseY += GameScreen.ratingsA[GameScreen.currentSlot][i][1] * GameData.weightYA[i]
                    + GameScreen.ratingsB[GameScreen.currentSlot][i][1] * GameData.weightYB[i]
                    + GameScreen.ratingsC[GameScreen.currentSlot][i][1] * GameData.weightYC[i]
                    + GameScreen.ratingsD[GameScreen.currentSlot][i][1] * GameData.weightYD[i];
            baseZ += GameScreen.ratingsA[GameScreen.currentSlot][i][1] * GameData.weightZA[i]
                    + GameScreen.ratingsB[GameScreen.currentSlot][i][1] * GameData.weightZB[i]
                    + GameScreen.ratingsC[GameScreen.currentSlot][i][1] * GameData.weightZC[i]
                    + GameScreen.ratingsD[GameScreen.currentSlot][i][1] * GameData.weightZD[i];
            baseW += GameScreen.ratingsA[GameScreen.currentSlot][i][1] * GameData.weightWA[i]
                    + GameScreen.ratingsB[GameScreen.currentSlot][i][1] * GameData.weightWB[i]
                    + GameScreen.ratingsC[GameScreen.currentSlot][i][1] * GameData.weightWC[i]
                    + GameScreen.ratingsD[GameScreen.currentSlot][i][1] * GameData.weightWD[i];
        }
        deltaA = (int) ((statX - baseX) * 100.0F / 1274.0F);
        deltaB = (int) ((statY - baseY) * 100.0F / 1797.0F);
        deltaC = (int) ((statZ - baseZ) * 100.0F / 1585.0F);
        deltaD = (int) ((statW - baseW) * 100.0F / 675.0F);
        statX = statX * 100.0F / 1274.0F;
        statY = statY * 100.0F / 1797.0F;
        statZ = statZ * 100.0F / 1585.0F;
        statW = statW * 100.0F / 675.0F;
        baseX = baseX * 100.0F / 1274.0F;
        baseY = baseY * 100.0F / 1797.0F;
        baseZ = baseZ * 100.0F / 1585.0F;
        baseW = baseW * 100.0F / 675.0F;
        if (statX == statY && statX == statZ && statX == statW && statY == statZ && statY == statW && statZ == statW) {
            statsEqual = true;
        } else {
            statsEqual = false;
        }
        if (!statsEqual) {
            GameScreen.setLastTouch(0, 2);
        } else {
            GameScreen.setLastTouch(-1, 2);
        }
        // No panel is opened here; this only sets panelH for the radar area.
        setupMessage(GameScreen.screenWidth(), GameScreen.screenHeight(), null, false, false);
        blinkTimer = 0;
        blinkPhase = false;
        nameX = GameScreen.fontList.textWidth(GameScreen.getString(headerIconId).toCharArray())
                - GameScreen.fontMain.textWidth(GameScreen.getString(headerIconId).toCharArray()) >> 1;
        playerName = GameScreen.fontList.toChars(GameScreen.playerNames[GameScreen.currentSlot]);
        playerNameX = GameScreen.fontList.textWidth(playerName) - GameScreen.fontMain.textWidth(playerName) >> 1;
    }

    /**
     * Confirm shows the summary on screen 205 unless all axes are equal. Back copies each current
     * rating into the previous slot, so the next visit measures its deltas from this result, and
     * then leaves.
     */
    private static int handleStatsInput() {
        switch (GameScreen.pendingKey) {
            case -7:
            case -5:
                if (!statsEqual) {
                    soundEnabled = true;
                    exitScreen(currentScreen);
                    currentScreen = 205;
                    enterScreen(205);
                }
                break;
            case -6:
                for (int i = 0; i < 5; i++) {
                    GameScreen.ratingsA[GameScreen.currentSlot][i][1] = GameScreen.ratingsA[GameScreen.currentSlot][i][0];
                    GameScreen.ratingsB[GameScreen.currentSlot][i][1] = GameScreen.ratingsB[GameScreen.currentSlot][i][0];
                    GameScreen.ratingsC[GameScreen.currentSlot][i][1] = GameScreen.ratingsC[GameScreen.currentSlot][i][0];
                    GameScreen.ratingsD[GameScreen.currentSlot][i][1] = GameScreen.ratingsD[GameScreen.currentSlot][i][0];
                }
                goBack();
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Drops the title and corner images; reloadImages or loadResources bring them back.
     */
    public static void releaseImages() {
        titleImage = null;
        cornerLeftImage = null;
        cornerRightImage = null;
    }

    /**
     * Reloads the three images dropped by releaseImages, but only while soundEnabled is true.
     * Callers clear that flag to leave the images unloaded for the next screen.
     */
    public static void reloadImages() {
        if (soundEnabled) {
            System.out.println("reload");
            if (titleImage == null) {
                titleImage = Assets.loadFrame(8, 10);
            }
            if (cornerLeftImage == null) {
                cornerLeftImage = Assets.loadFrame(10, 10);
            }
            if (cornerRightImage == null) {
                cornerRightImage = Assets.loadFrame(11, 10);
            }
        }
    }

    /**
     * Leaves the current screen on a back press: runs its exitScreen, pops the stack and opens the
     * popped menu, which is 0 when the stack is empty. Without a press it does nothing.
     */
    private static void goBack() {
        if (GameScreen.checkPressB()) {
            exitScreen(currentScreen);
            openMenu(currentScreen = popState());
        }
    }

    /**
     * Empties the navigation stack; the stored values stay in the arrays until overwritten.
     */
    public static void resetStateStack() {
        stackTop = 0;
    }

    /**
     * Records the menu and its cursor row. Once 15 entries are stored, further pushes are dropped,
     * and back then skips the menus that were not recorded.
     */
    private static void pushState(int menu) {
        if (stackTop < 15) {
            stateStack[stackTop] = menu;
            stateIndex[stackTop] = savedRow;
            stackTop++;
        }
    }

    /**
     * Removes and returns the top menu, or returns 0 when the stack is empty. The slot above the
     * top is zeroed before stackTop drops, so the popped entry's row remains at
     * stateIndex[stackTop]; popPending tells openMenu to restore it.
     */
    public static int popState() {
        if (stackTop > 0) {
            int menu = stateStack[stackTop - 1];
            stateIndex[stackTop] = 0;
            stackTop--;
            popPending = true;
            return menu;
        }
        return 0;
    }

    // Bounds are stored as x, y, width, height at index row * 5 + 1.
    public static int hitTestRow(int row) {
        // Returns row when the last touch point lies inside its rectangle, edges included, and -1
        // otherwise. Only rows 0 to 9 fit in menuRowBounds.
        int index = row * 5 + 1;
        int x = menuRowBounds[index++];
        int y = menuRowBounds[index++];
        int width = menuRowBounds[index++];
        int height = menuRowBounds[index];
        if (GameScreen.touchX >= x && GameScreen.touchX <= x + width && GameScreen.touchY >= y && GameScreen.touchY <= y + height) {
            return row;
        }
        return -1;
    }
}
