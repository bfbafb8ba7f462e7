/*
 * Runs the game's menus and its progress screens as one static state machine. handleInput and
 * paint both dispatch on currentScreen: values below 120 pick a row of screenData (an option
 * list), and values 200 to 208 pick special screens such as the history chart (203), name entry
 * (204), result message (205), skill run (206), run detail (207) and radar comparison (208).
 * Choosing a list row does one of three things: it changes the list in place, it pushes the
 * current list and its row with pushScreen and opens another screen, or it returns a value from
 * 100 to 199 to the caller. enterScreen loads a special screen's images and derives its data from
 * the selected player's arrays in GameScreen, leaveScreen drops them again, and popState with
 * setScreen restores an earlier list with its highlighted row. All state is held in static fields.
 * The transitions call leaveScreen with the old value of currentScreen before changing it, because
 * leaveScreen chooses what to release by that value.
 */
package com.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen3 {

    // working copy of screenTable; each row holds the option count, the title text id (-1: none),
    // one text id per option and then one target per option (-1: handled in place)
    private static int[][] screenData;
    /**
     * Number of history entries behind the chart, copied from the player's counts. These counts
     * keep growing past 10 as a running total, while the arrays hold at most the last ten entries.
     */
    private static int itemCount = 0;
    /**
     * Percentages of the history entries shown by the chart, one per column from index 0 (oldest
     * shown) to 9. It refers to one of the player's arrays in GameScreen, so handleSelect's writes
     * to those arrays show up here.
     */
    private static int[] progress;
    // per-item highlight flags, null if all normal
    private static boolean[] flags;
    /**
     * Selected chart column as a history index from 0 to 9, or -1 when there are no entries.
     * handleInput moves it, and paint replaces it with a pointer choice.
     */
    private static int cursor = 0;
    /**
     * Text id drawn as the caption on the top strip by paintFace and the run screen; set by each
     * screen's setup.
     */
    public static int titleId = 0;
    /**
     * Text id of the caption under the chart. The values 48 and 54 also turn on the flag text for
     * the selected entry.
     */
    private static int titleCode = 0;
    /**
     * Image drawn near the corner of the top strip; null hides it.
     */
    private static Image badgeImage;
    /**
     * Set by handleInput when the chart cursor moves left, and cleared on every chart input call.
     * paint then draws the pressed left arrow cell.
     */
    private static boolean scrollUpHeld = false;
    /**
     * Right-arrow counterpart of scrollUpHeld.
     */
    private static boolean scrollDownHeld = false;
    /**
     * Number of paints since the caption last switched between title and player name; paintFace
     * resets it after 20.
     */
    private static int blinkCounter = 0;
    /**
     * false shows the title on the top strip and true the player name. The radar screen also draws
     * the previous profile only while it is true.
     */
    private static boolean blinkPhase = false;
    /**
     * Horizontal correction, half the width difference between smallFont and font for the title,
     * applied when the title is drawn in font.
     */
    private static int titleOffset;
    /**
     * Same correction for the player name.
     */
    private static int nameOffset;
    /**
     * Player name encoded in smallFont for the top strip caption.
     */
    private static char[] nameChars;
    private static byte nameState; // 0=list, 1=edit
    /**
     * Player slot highlighted in the name list, from 0 to 2.
     */
    private static int nameSlot;
    /**
     * Letter position being edited in nameBuffer, from 0 to 7.
     */
    private static int nameCursor;
    /**
     * Text ids of the two options shown in the name edit state; textIndex selects between them
     * there.
     */
    private static int[] menuTextIds = {124, 125};
    /**
     * Eight-character edit copy of a name, padded with spaces; it is trimmed when stored.
     */
    private static char[] nameBuffer;
    /**
     * true while arrow keys change letters; false while they move between the two edit options.
     */
    private static boolean nameEditing;
    /**
     * Text id of the help text chosen by showTip.
     */
    private static int tipIndex = 0;
    /**
     * Set on the paths that start a run or move between its result screens, and cleared on the
     * paths back out. Many branches in handleInput and computeStaticFlags test it.
     */
    public static boolean inBattle = false;
    /**
     * Six-option form of row 0 used by resetTables(false). It has no title (-1) and lacks the
     * option with text id 6 and target 201.
     */
    private static int[][] defaultScreenData = {{6, -1, 49, 9, 24, 31, 15, 10, 204, 2, 8, 7, 200, 3}};
    /**
     * Source rows for screenData in the layout described on screenData. Row 2, {2, 9, 19, 16, -1,
     * 4}, has two options with text ids 19 and 16; the first is handled in place and the second
     * leads to list 4.
     */
    private static int[][] screenTable = {{7, 23, 49, 6, 9, 24, 31, 15, 10, 204, 201, 2, 8, 7, 200, 3},
            {5, 49, 53, 48, 54, 24, 171, 205, 13, 15, 8, 204}, {2, 9, 19, 16, -1, 4}, {2, 14, 18, 17, 125, 0},
            {5, 16, 0, 1, 2, 3, 4, -1, -1, -1, -1, -1}, {5, 16, 0, 1, 2, 3, 4, 122, 122, 122, 122, 122},
            {2, 52, 19, 20, 123, 123}, {6, 31, 32, 55, 115, 118, 56, 110, 202, 202, 202, 202, 202, 202},
            {5, 24, 50, 53, 48, 54, 171, 208, 203, 14, 16, 204}, {5, 40, 25, 26, 9, 31, 23, 127, 10, 2, 202, 11},
            {2, 14, 18, 17, 128, 9}, {2, 14, 18, 17, 130, 9}, {2, 14, 18, 17, 8, 8},
            {10, 48, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 205, 205, 205, 205, 205, 205, 205, 205, 205, 205},
            {10, 24, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 203, 203, 203, 203, 203, 203, 203, 203, 203, 203},
            {3, 54, 208, 209, 210, 205, 205, 205}, {3, 54, 208, 209, 210, 203, 203, 203}};
    private static Image faceEmpty = null;
    private static Image faceMid = null;
    private static Image faceGood = null;
    private static Image faceBad = null;
    private static Image panelLeft = null;
    private static Image panelRight = null;
    private static Image tileImage = null;
    private static Image headerImage = null;
    private static Image footerImage = null;
    private static Image topBar = null;
    static Image cornerImage = null;
    private static Image rowNum = null;
    private static Image selNum = null;
    private static Image flagNum = null;
    private static Image pipImage = null;
    private static Image altLeft = null;
    private static Image rowLeft = null;
    private static Image altMid = null;
    private static Image rowMid = null;
    private static Image altRight = null;
    private static Image rowRight = null;
    private static Image flagLeft = null;
    private static Image selLeft = null;
    private static Image flagMid = null;
    private static Image selMid = null;
    private static Image flagRight = null;
    private static Image selRight = null;
    private static SpriteSheet rankSprite = null;
    private static SpriteSheet gaugeSprite = null;
    private static SpriteSheet scrollArrows = null;
    private static Image iconA = null;
    private static Image iconB = null;
    private static Image iconC = null;
    private static Image nameLabel = null;
    private static SpriteSheet nameKeys = null;
    private static Image bgImage = null;
    private static SpriteSheet menuSprite = null;
    private static SpriteSheet menuSprite2 = null;
    private static Image diffImage = null;
    static Image markImage = null;
    private static Image lockImage = null;
    private static SpriteSheet faceSprite = null;
    static Image cursorImage = null;
    private static Image linkImage = null;
    /**
     * While above 1, the second phase of a list choice lowers it by 16 per call before acting.
     * loadImages sets it to 1.
     */
    private static int scrollStep = 1;
    /**
     * Highlighted row of the current option list, and the highlighted option in the name edit
     * state. pushScreen saves it with the screen.
     */
    private static int textIndex;
    /**
     * Row chosen when a special screen was entered from a list; showTip uses it to pick its text.
     */
    private static int lastSelected;
    /**
     * Index of the screenData row whose options are shown.
     */
    static int screenId;
    /**
     * First phase of a list choice: a confirm with a valid target sets it.
     */
    private static boolean actionActive;
    /**
     * Second phase: set by the next handleInput call once actionActive is on, after which the
     * target is acted on.
     */
    private static boolean actionDone;
    /**
     * Set while the list is idle, which allows key handling and the right-soft back action.
     */
    private static boolean actionPending;
    /**
     * Option count of the current list, taken from the row's first entry; at most 10, the size of
     * rowOffsets.
     */
    private static int rowCount;
    /**
     * Target of the chosen row, or the screen popped by the back action, waiting for the second
     * phase.
     */
    private static int nextScreen;
    /**
     * Screen that handleInput and paint dispatch on. It equals screenId on lists and 200 to 208 on
     * special screens.
     */
    static int currentScreen;
    /**
     * Top of the body area, set by each paint from the header height.
     */
    private static int headerY;
    /**
     * 0 or 1, added to the row's text id so row 0 of list 2 can show one of two texts.
     */
    private static int rowFlag;
    /**
     * Per-row horizontal offsets, started off-screen by setScreen and set to -1 when a choice is
     * made.
     */
    private static int[] rowOffsets = new int[10];
    /**
     * Screen of each saved navigation level; entries up to 15 are used.
     */
    private static int[] stackScreens = new int[16];
    /**
     * Highlighted row saved with each level. setScreen reads it back after a pop.
     */
    private static int[] stackValues = new int[16];
    /**
     * Number of saved levels; the top entry is at stackTop - 1.
     */
    private static int stackTop = 0;
    /**
     * Set by popState so the next setScreen restores the saved row instead of starting at row 0.
     */
    static boolean restoreFlag = false;
    // flat hit boxes, five ints per row: unused, x, y, w, h
    static int[] rowBounds = new int[50];
    /**
     * Height of the header band. layoutHeader sets it for lists and layoutMessage for the result
     * screen.
     */
    private static int headerHeight = 0;
    /**
     * Height reserved below the result header by layoutMessage.
     */
    private static int headerSize;
    /**
     * View width cached by setScreen for the row offsets.
     */
    private static int viewWidth;
    /**
     * One eighth of viewWidth, the gap used in the starting row offsets.
     */
    private static int viewMargin;
    /**
     * Set together with messageState by paint when GameScreen.refreshNeeded is on.
     */
    static boolean pendingRefresh;
    public static boolean busy = false;
    /**
     * Rows visible in a scrolling list window. It drops to 5 when seven rows do not fit, and
     * nothing in this class sets it back to 7.
     */
    private static int maxVisibleRows = 7;
    /**
     * Side inset of the message panel; non-zero only when the view is not taller than it is wide.
     */
    private static int leftPad;
    /**
     * Top of the message panel, equal to headerHeight.
     */
    private static int msgY;
    /**
     * Width of the message panel after the side insets.
     */
    private static int msgWidth;
    /**
     * Height of the message panel. The radar screen also uses it as its own panel height.
     */
    private static int msgHeight;
    /**
     * Set when the name list's bottom hint is tapped; the next name entry input call turns it into
     * a confirm.
     */
    private static boolean submitPending = false;
    /**
     * Pointer is over the area above the letter box while editing; it becomes an up key.
     */
    private static boolean slotUp = false;
    /**
     * Pointer is over the area below the letter box; it becomes a down key.
     */
    private static boolean slotDown = false;
    /**
     * Pointer is over the left arrow area: the left edge of the chart or the area left of the
     * letter box.
     */
    private static boolean arrowLeftHit = false;
    /**
     * Pointer is over the right arrow area.
     */
    private static boolean arrowRightHit = false;
    /**
     * Index into menuImages for the result face, from 0 to 3. The value 2 means an item was
     * unlocked, and paint then adds the unlock sprite and animation.
     */
    private static int resultKind = 0;
    /**
     * Index into menuSprites for the unlock sprite: 1 when a done entry was unlocked, 0 when an
     * owned entry was.
     */
    private static int resultIndex = 0;
    /**
     * Current cell of faceSprite, advanced on every result paint while resultKind is 2.
     */
    private static int animFrame = 0;
    /**
     * true until the unlock sprite has been drawn once; cell 1 is drawn while it is true and cell
     * 0 afterwards.
     */
    private static boolean flashing;
    /**
     * Set when animFrame reaches the sprite's last index; the overlay sprites are drawn only after
     * that.
     */
    private static boolean animFinished;
    /**
     * true while the closing message after a run is shown on the result screen.
     */
    private static boolean closing;
    /**
     * When true, reloadImages reloads the header and side panel images that clearImages dropped.
     */
    public static boolean reloadNeeded = true;
    /**
     * Set on the result screen once the help text for a type 4 or 5 entry has been shown; the next
     * confirm then opens the run setup.
     */
    private static boolean pendingReveal = false;
    /**
     * Sound kind queued for the result screen's session start.
     */
    public static int pendingSound = 0;
    /**
     * Sound id queued with pendingSound. A value of 0 or more stops the result paint from
     * restarting the session.
     */
    public static int pendingSoundId = -1;
    /**
     * Result faces indexed by resultKind; allocated by enterScreen(205) and cleared by
     * leaveScreen(205).
     */
    private static Image[] menuImages;
    /**
     * Unlock sprites indexed by resultIndex; allocated and cleared with menuImages.
     */
    private static SpriteSheet[] menuSprites;
    /**
     * true while the result screen may still start its session.
     */
    private static boolean playTrack = true;
    /**
     * Two-step relayout counter for text screens: 1 requested, 2 relayout on this paint, 0 idle.
     */
    private static int messageState = 0;
    /**
     * Text of the current result or run message before encoding.
     */
    private static String message = "";
    /**
     * Set when message changed on the result screen; the next input call lays it out again.
     */
    private static boolean messagePending;
    /**
     * Encoded form of the message last laid out.
     */
    private static char[] messageChars = null;
    /**
     * Region type of the entry behind the result screen (0 to 5), including the alternate shift.
     */
    private static int statType;
    /**
     * Position of that entry within its region.
     */
    private static int statIndex;
    /**
     * First column of the entry's Layout.slotTable row, which picks what a good score unlocks.
     */
    private static int statKind;
    /**
     * Position of the unlock target within its region.
     */
    private static int statCell;
    /**
     * Height of the top bar, used to offset the result header's background.
     */
    private static int iconHeight;
    /**
     * Text ids shown at random on list 1's result screen outside a run.
     */
    private static final int[] helpTexts1 = {126, 127, 128};
    /**
     * Help texts for the three type 4 entries, indexed by the saved row.
     */
    private static final int[] helpTexts2 = {165, 166, 167};
    /**
     * Score message groups used from low to high percentage; the last group has two texts, the
     * others three.
     */
    private static final int[][] helpGroups = {{96, 97, 98}, {99, 100, 101}, {102, 103, 104}, {105, 106, 107}, {108, 109}};
    /**
     * Text ids for the summary of the strongest radar axis, indexed by the chosen axis.
     */
    private static final int[] orderA = {144, 147, 146, 145};
    /**
     * Text ids for the summary of the weakest radar axis.
     */
    private static final int[] orderB = {151, 150, 149, 148};
    private static int slot0 = 0;
    /**
     * Index of the radar axis W in the summary arrays.
     */
    private static int slot1 = 1;
    /**
     * Index of the radar axis Z in the summary arrays.
     */
    private static int slot2 = 2;
    /**
     * Index of the radar axis X in the summary arrays.
     */
    private static int slot3 = 3;
    /**
     * true from run setup until the run is finished or abandoned.
     */
    public static boolean choosing = false;
    /**
     * Marks a finished or recorded run whose state releaseImages may clear.
     */
    public static boolean dirty = false;
    /**
     * When set, the run stops handing out steps and records its result.
     */
    public static boolean toggleOn = false;
    /**
     * In mode 3, set once the skill list was confirmed.
     */
    public static boolean confirmed = false;
    /**
     * Run mode: 0 to 2 are the three entries of list 15, 3 is the overall run.
     */
    public static int mode = 0;
    /**
     * Index of the skill whose step is next in selectedSkills.
     */
    public static int stepIndex = 0;
    /**
     * Reset to 60000 at the start of each run.
     */
    public static int timeLimit = 60000;
    /**
     * Running total of steps, starting at 1 and increased by each skill's step count.
     */
    public static int stepCount = 1;
    /**
     * Skill ids of the current run in random order, at most five.
     */
    private static int[] selectedSkills = null;
    /**
     * Step count per chosen skill.
     */
    public static int[] skillSteps = null;
    /**
     * Score per chosen skill, averaged into the history when the run ends.
     */
    public static int[] skillValues = null;
    /**
     * History index shown by the run detail screen.
     */
    private static int detailRow = 0;
    /**
     * Current radar X value as a percentage, computed by computeStats; the other three fields
     * follow the same pattern.
     */
    private static float radarX;
    private static float radarY;
    private static float radarZ;
    private static float radarW;
    /**
     * Previous (baseline) radar values as percentages, drawn on alternate blink phases.
     */
    private static float radarX2 = 0.0F;
    private static float radarY2 = 0.0F;
    private static float radarZ2 = 0.0F;
    private static float radarW2 = 0.0F;
    /**
     * Change per axis from the baseline to the current values, in whole percent points.
     */
    private static int deltaX;
    private static int deltaY;
    private static int deltaZ;
    private static int deltaW;
    /**
     * Set when the four current radar values are identical; confirm on the radar screen is then
     * refused.
     */
    private static boolean allEqual = false;

    /**
     * Shows an option list from screenData. It resets the two-phase choice flags, takes the row
     * count, starts every row off-screen to the left and restores the saved row after a pop. Lists
     * 0, 1, 8 and 13 to 16 start a SessionManager session if none runs and show the cursor. List 0
     * also unlocks the menu and empties the stack, and lists 9 and 10 reload the header images
     * first.
     */
    public static void setScreen(int screen) {
        // viewMargin is an eighth of the width; a 240 pixel wide view gives 30.
        viewMargin = (viewWidth = GameScreen.getViewWidth()) / 8;
        if (!restoreFlag) {
            textIndex = 0;
        } else {
            // returning to a previous menu, restore saved row index
            textIndex = stackValues[stackTop];
            restoreFlag = false;
        }
        lastSelected = 0;
        actionActive = false;
        actionDone = false;
        actionPending = false;
        screenId = screen;
        // rowOffsets has ten slots, so a screenData row may hold at most ten options; the largest
        // rows in screenTable hold exactly ten.
        rowCount = screenData[screen][0];
        for (int i = 0; i < rowCount; i++) {
            // Each row starts one view width further left than the one above it. With width 240
            // and margin 30, row 0 starts at -270, row 1 at -510 and row 2 at -750.
            rowOffsets[i] = -(viewWidth + viewMargin + i * viewWidth);
        }
        currentScreen = screen;
        if (screen == 0 || screen == 1 || screen == 8 || screen == 13 || screen == 14 || screen == 15
                || screen == 16) {
            if (!SessionManager.checkSession()) {
                SessionManager.startSession(0, -1);
            }
            GameScreen.showCursor = true;
        }
        if (screen == 0) {
            GameScreen.menuLocked = false;
            GameScreen.setSelection(0, -1);
            // Returning to the top list discards every saved level, so a later popState there
            // yields 0.
            stackTop = 0;
            layoutHeader(true);
        } else if (screen != 9 && screen != 10) {
            GameScreen.setSelection(0, 2);
            layoutHeader(true);
        } else {
            GameScreen.setSelection(0, -1);
            // Forcing reloadNeeded makes reloadImages really reload the header images that a
            // special screen dropped with clearImages.
            reloadNeeded = true;
            reloadImages();
            layoutHeader(true);
        }
        GameScreen.resetPointer();
    }

    // deep-copy the menu table; without resetAll the first row comes from the default table
    public static void resetTables(boolean resetAll) {
        // Each row gets its own array, so later changes to screenData never reach screenTable.
        int len = screenTable.length;
        screenData = new int[len][];
        for (int i = 0; i < len; i++) {
            int rowLen = screenTable[i].length;
            screenData[i] = new int[rowLen];
            System.arraycopy(screenTable[i], 0, screenData[i], 0, rowLen);
        }
        // Without resetAll, row 0 becomes the six-option default: compared with the full row it
        // lacks the option with text id 6 and its target 201.
        if (!resetAll) {
            int rowLen = defaultScreenData[0].length;
            screenData[0] = null;
            screenData[0] = new int[rowLen];
            System.arraycopy(defaultScreenData[0], 0, screenData[0], 0, rowLen);
        }
    }

    /**
     * Lazily loads the shared header, footer, marker, lock, panel, face, icon, top bar and corner
     * images by resource and group number, keeping those already loaded. It also makes screen both
     * the current and the pending target. paintHeader, paintTiles and layoutHeader call getWidth
     * and getHeight on these images directly, so this has to run before any of them.
     */
    public static void loadImages(int screen) {
        scrollStep = 1;
        currentScreen = screen;
        nextScreen = screen;
        if (headerImage == null) {
            headerImage = ResourceReader.createImage(7, 10);
        }
        if (footerImage == null) {
            footerImage = ResourceReader.createImage(12, 10);
        }
        if (diffImage == null) {
            diffImage = ResourceReader.createImage(18, 10);
        }
        if (markImage == null) {
            markImage = ResourceReader.createImage(19, 10);
        }
        if (lockImage == null) {
            lockImage = ResourceReader.createImage(20, 10);
        }
        if (panelLeft == null) {
            panelLeft = ResourceReader.createImage(9, 10);
        }
        if (panelRight == null) {
            panelRight = ResourceReader.createImage(10, 10);
        }
        if (tileImage == null) {
            tileImage = ResourceReader.createImage(11, 10);
        }
        if (faceMid == null) {
            faceMid = ResourceReader.createImage(44, 13);
        }
        if (iconA == null) {
            iconA = ResourceReader.createImage(56, 16);
        }
        if (iconB == null) {
            iconB = ResourceReader.createImage(57, 16);
        }
        if (iconC == null) {
            iconC = ResourceReader.createImage(58, 16);
        }
        if (topBar == null) {
            topBar = ResourceReader.createImage(59, 16);
        }
        if (cornerImage == null) {
            cornerImage = ResourceReader.createImage(60, 16);
        }
        GameScreen.resetPointer();
    }

    /**
     * Acts on the key code that GameScreen left in pendingKeyCode, for the current screen. It
     * returns a value from 100 to 199 when the caller must start something: a row target or one of
     * the run codes 100 to 104. Otherwise it returns -1. Soft-area taps are first rewritten to -7
     * (left) and -6 (right), and pointer taps on areas marked by the last paint become -1 to -4,
     * so each screen handles keys and taps through the same codes.
     */
    public static int handleInput() {
        if (GameScreen.isLeftSoftTapped()) {
            GameScreen.pendingKeyCode = -7;
        }
        if (GameScreen.isRightSoftTapped()) {
            GameScreen.pendingKeyCode = -6;
        }
        switch (currentScreen) {
            // Screens 200 and 202 only wait for the right action, which popScreen checks itself.
            case 200:
                popScreen();
                return -1;
            // The link screen allows going back only once linkReady is set.
            case 201:
                if (GameScreen.linkReady) {
                    popScreen();
                }
                return -1;
            case 202:
                popScreen();
                return -1;
            case 203:
                // The arrow flags are cleared on every chart input call and set again below, so
                // paint shows a pressed arrow only right after the cursor moved.
                scrollDownHeld = false;
                scrollUpHeld = false;
                // arrowLeftHit and arrowRightHit come from the previous paint. A fire or scroll
                // while the pointer is over an edge becomes a left or right key, and the fire is
                // consumed.
                if (GameScreen.keyFire || GameScreen.scrolling) {
                    if (arrowLeftHit) {
                        GameScreen.pendingKeyCode = -3;
                        GameScreen.keyFire = false;
                    }
                    if (arrowRightHit) {
                        GameScreen.pendingKeyCode = -4;
                        GameScreen.keyFire = false;
                    }
                }
                switch (GameScreen.pendingKeyCode) {
                    case -7:
                    case -5:
                        // What confirm does depends on the list that opened the chart, which is
                        // the entry just below the top of the stack.
                        switch (stackScreens[stackTop - 1]) {
                            // From list 1, confirm clears every run flag and returns to list 1
                            // with its saved row.
                            case 1:
                                GameScreen.altMode = false;
                                inBattle = false;
                                confirmed = false;
                                reloadNeeded = true;
                                choosing = false;
                                confirmed = false;
                                dirty = false;
                                leaveScreen(currentScreen);
                                setScreen(currentScreen = popState());
                                return -1;
                            // From list 8, the detail screen opens only when the player has at
                            // least one recorded run, because it reads the newest run's data.
                            case 8:
                                if (GameScreen.itemCounts[GameScreen.selectedPlayer] > 0) {
                                    leaveScreen(currentScreen);
                                    currentScreen = 207;
                                    enterScreen(207);
                                }
                                return -1;
                            // From lists 13 and 15, confirm goes back to the result screen and
                            // keeps the header images unloaded.
                            case 13:
                            case 15:
                                reloadNeeded = false;
                                leaveScreen(currentScreen);
                                currentScreen = 205;
                                enterScreen(205);
                                return -1;
                            default:
                                return -1;
                        }
                    case -6:
                        // In mode 3 after confirmation, the right action moves to the result
                        // screen only when inBattle is set, and otherwise does nothing. In other
                        // cases it goes back through popScreen unless inBattle is set.
                        if (mode == 3 && confirmed) {
                            if (inBattle) {
                                System.out.println("gameStart");
                                reloadNeeded = false;
                                leaveScreen(currentScreen);
                                currentScreen = 205;
                                enterScreen(205);
                            }
                            break;
                        }
                        if (!inBattle) {
                            GameScreen.altMode = false;
                            popScreen();
                        }
                        break;
                    case -4:
                        // Moving right is capped by both the entry count and the ten drawn
                        // columns: with 14 entries cursor stops at 9, with 4 entries at 3.
                        if (++cursor >= itemCount) {
                            cursor = itemCount - 1;
                        } else if (cursor >= 10) {
                            cursor = 9;
                        }
                        scrollDownHeld = true;
                        break;
                    case -3:
                        // Moving left stops at 0, or stays at -1 when there are no entries, and
                        // the chart then shows no selection.
                        if (--cursor < 0) {
                            if (itemCount > 0) {
                                cursor = 0;
                            } else {
                                cursor = -1;
                            }
                        }
                        scrollUpHeld = true;
                        break;
                    default:
                        break;
                }
                return -1;
            case 204:
                // A tap on the list's bottom hint, recorded by paintNameEntry, becomes a confirm
                // on this call.
                if (submitPending) {
                    GameScreen.pendingKeyCode = -5;
                    submitPending = false;
                }
                // While a name is being edited, taps in the areas around the letter box become up,
                // down, left and right.
                if (nameEditing && GameScreen.keyFire) {
                    if (slotUp) {
                        GameScreen.pendingKeyCode = -1;
                        GameScreen.keyFire = false;
                    }
                    if (slotDown) {
                        GameScreen.pendingKeyCode = -2;
                        GameScreen.keyFire = false;
                    }
                    if (arrowLeftHit) {
                        GameScreen.pendingKeyCode = -3;
                        GameScreen.keyFire = false;
                    }
                    if (arrowRightHit) {
                        GameScreen.pendingKeyCode = -4;
                        GameScreen.keyFire = false;
                    }
                }
                switch (nameState) {
                    case 0:
                        // In the slot list, the right action leaves through popScreen before any
                        // other key is looked at.
                        popScreen();
                        switch (GameScreen.pendingKeyCode) {
                            // The left action makes the highlighted slot the player and saves.
                            // With no player chosen before, it goes on to list 1; otherwise it
                            // returns to the list that opened this screen.
                            case -7:
                                if (GameScreen.selectedPlayer == -1) {
                                    currentScreen = 1;
                                } else {
                                    currentScreen = popState();
                                }
                                GameScreen.selectedPlayer = nameSlot;
                                SaveManager.save();
                                setScreen(currentScreen);
                                break;
                            // Confirm opens the edit state with an eight-character buffer holding
                            // the slot's name padded with spaces; a longer name keeps only its
                            // first eight characters.
                            case -5:
                                textIndex = 0;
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
                                nameState = 1;
                                break;
                            // Down and up cycle the three slots with wrap-around: down from slot 2
                            // gives 0, and up from 0 gives 2.
                            case -2:
                                if (++nameSlot >= 3) {
                                    nameSlot = 0;
                                }
                                break;
                            case -1:
                                if (--nameSlot < 0) {
                                    nameSlot = 2;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        // Edit state: textIndex picks one of the two options, and nameEditing
                        // decides whether arrows change letters or move between options.
                        switch (GameScreen.pendingKeyCode) {
                            case -7:
                            case -5:
                                switch (textIndex) {
                                    case 0:
                                        // The first option turns editing on. While editing,
                                        // confirm stores the trimmed buffer as the name, saves and
                                        // returns to the list, but a buffer of only spaces trims
                                        // to empty and editing stays on.
                                        if (nameEditing) {
                                            String name;
                                            if ((name = new String(nameBuffer).trim()).length() != 0) {
                                                GameScreen.playerNames[nameSlot] = name;
                                                SaveManager.save();
                                                nameState = 0;
                                                nameEditing = false;
                                            }
                                            break;
                                        }
                                        nameEditing = true;
                                        break;
                                    case 1:
                                        // The second option needs a chosen player; it then opens
                                        // the result screen without reloading the header images.
                                        if (GameScreen.selectedPlayer != -1) {
                                            reloadNeeded = false;
                                            leaveScreen(currentScreen);
                                            currentScreen = 205;
                                            enterScreen(205);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -6:
                                // The right action while editing discards the changes by
                                // rebuilding the buffer from the stored name and leaves editing.
                                // When not editing, it returns to the slot list.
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
                                    nameEditing = !nameEditing;
                                    break;
                                }
                                nameState = 0;
                                break;
                            case -4:
                                // Right and left move the letter cursor, clamped to positions 0 to
                                // 7; they do nothing when not editing.
                                if (nameEditing && ++nameCursor >= 8) {
                                    nameCursor = 7;
                                }
                                break;
                            case -3:
                                if (nameEditing && --nameCursor < 0) {
                                    nameCursor = 0;
                                }
                                break;
                            case -2:
                                if (nameEditing) {
                                    // cycle backwards through space, 9..0, Z..A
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
                                            // Any other character steps back one code point, so
                                            // 'B' gives 'A' and '5' gives '4'. A character outside
                                            // the cycle, such as a lower-case letter from a stored
                                            // name, also just steps by one.
                                            nameBuffer[nameCursor]--;
                                            break;
                                    }
                                    break;
                                }
                                // When not editing, down and up alternate between the two options.
                                if (++textIndex >= 2) {
                                    textIndex = 0;
                                }
                                break;
                            case -1:
                                if (nameEditing) {
                                    // Up cycles forward: space to 'A', then one by one to 'Z', 'Z'
                                    // to '0', then up to '9', and '9' back to space.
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
                                            nameBuffer[nameCursor]++;
                                            break;
                                    }
                                    break;
                                }
                                if (--textIndex < 0) {
                                    textIndex = 1;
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
            case 205:
                // A message changed on the previous call is laid out now, so the panel shows the
                // new text from the next paint on.
                if (messagePending) {
                    layoutMessage(false);
                    messagePending = false;
                }
                // Keys are interpreted according to the list just below the result screen on the
                // stack and its saved row.
                resultInput: switch (stackScreens[stackTop - 1]) {
                    case 1:
                    case 8:
                        // For row 4 of lists 1 and 8, confirm resets the saved data and opens name
                        // entry; the right action opens name entry without resetting.
                        if (stackValues[stackTop - 1] == 4) {
                            switch (GameScreen.pendingKeyCode) {
                                case -7:
                                case -5:
                                    leaveScreen(currentScreen);
                                    currentScreen = 204;
                                    enterScreen(204);
                                    GameScreen.resetSaveData();
                                    break;
                                case -6:
                                    leaveScreen(currentScreen);
                                    currentScreen = 204;
                                    enterScreen(204);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (stackScreens[stackTop - 1] == 1) {
                            // From list 1 with inBattle set, confirm moves to the history chart
                            // and the right action to the run detail. Both keep the header images
                            // unloaded and keep inBattle set.
                            if (inBattle) {
                                switch (GameScreen.pendingKeyCode) {
                                    case -7:
                                    case -5:
                                        reloadNeeded = false;
                                        inBattle = true;
                                        leaveScreen(currentScreen);
                                        currentScreen = 203;
                                        enterScreen(203);
                                        break;
                                    case -6:
                                        reloadNeeded = false;
                                        inBattle = true;
                                        leaveScreen(currentScreen);
                                        currentScreen = 207;
                                        enterScreen(207);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // From list 1 without inBattle, confirm opens the run setup and sets
                            // inBattle; the right action clears the alternate mode and goes back.
                            switch (GameScreen.pendingKeyCode) {
                                case -7:
                                case -5:
                                    inBattle = true;
                                    leaveScreen(currentScreen);
                                    currentScreen = 206;
                                    enterScreen(206);
                                    break;
                                case -6:
                                    inBattle = false;
                                    GameScreen.altMode = false;
                                    popScreen();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // From list 8 only the right action acts, opening the radar comparison.
                        switch (GameScreen.pendingKeyCode) {
                            case -6:
                                leaveScreen(currentScreen);
                                currentScreen = 208;
                                enterScreen(208);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 13:
                    case 15:
                        switch (GameScreen.pendingKeyCode) {
                            case -7:
                            case -5:
                                switch (stackScreens[stackTop - 1]) {
                                    case 13:
                                    case 15:
                                        // The first confirm after a run without a new unlock, or
                                        // after an unlock of kind 6, switches to the closing
                                        // message. It uses face 1 and text 162, and queues sound
                                        // kind 1 for the paint to start.
                                        if (!closing && inBattle && (resultKind != 2 || statKind == 6)) {
                                            closing = true;
                                            resultKind = 1;
                                            GameScreen.textFont.releaseLines();
                                            message = GameScreen.textFont.decode(162);
                                            messagePending = true;
                                            GameScreen.setSelection(0, 1);
                                            pendingSound = 1;
                                            pendingSoundId = -1;
                                            playTrack = true;
                                            break;
                                        }
                                        // After an unlock (resultKind 2, statKind not 6), confirm
                                        // ends the run and returns to the list holding the
                                        // unlocked item. popState sets restoreFlag, so the rows
                                        // written here decide where setScreen lands and what it
                                        // highlights.
                                        if (inBattle && !closing) {
                                            if (resultKind == 2 && !closing) {
                                                choosing = false;
                                                confirmed = false;
                                                dirty = false;
                                                GameScreen.altMode = false;
                                                inBattle = false;
                                                closing = false;
                                                leaveScreen(currentScreen);
                                                popState();
                                                switch (statKind) {
                                                    case 0:
                                                    case 1:
                                                        currentScreen = 13;
                                                        // Kinds 0 to 3 land on list 13 at slotTable's target
                                                        // row, shifted down by 10 for kinds 2 and 3. Kinds 4
                                                        // and 5 land on list 15 at statCell. The level below
                                                        // gets row 1 or row 2.
                                                        stackValues[stackTop - 1] = 1;
                                                        stackValues[stackTop] = Layout.slotTable[statType][statIndex][1];
                                                        break;
                                                    case 2:
                                                    case 3:
                                                        currentScreen = 13;
                                                        stackValues[stackTop - 1] = 1;
                                                        stackValues[stackTop] = Layout.slotTable[statType][statIndex][1] - 10;
                                                        break;
                                                    case 4:
                                                        currentScreen = 15;
                                                        stackScreens[stackTop] = 15;
                                                        stackValues[stackTop] = statCell;
                                                        stackValues[stackTop - 1] = 2;
                                                        break;
                                                    case 5:
                                                        currentScreen = 15;
                                                        stackScreens[stackTop] = 15;
                                                        stackValues[stackTop] = statCell;
                                                        stackValues[stackTop - 1] = 2;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                setScreen(currentScreen);
                                            }
                                            break;
                                        }
                                        // Reached outside a run, or after the closing message.
                                        // Outside a run, the alternate mode is turned on when the
                                        // chosen entry's owned variant exists for its type.
                                        if (!inBattle) {
                                            if (statType == 0 && GameScreen.ownedA[GameScreen.selectedPlayer][stackValues[stackTop - 1]]
                                                    || statType == 1 && GameScreen.ownedB[GameScreen.selectedPlayer][statIndex]
                                                    || statType == 4 && GameScreen.ownedC[GameScreen.selectedPlayer][stackValues[stackTop - 1]]) {
                                                GameScreen.altMode = true;
                                            } else {
                                                GameScreen.altMode = false;
                                            }
                                            GameScreen.lastKind = statType;
                                        }
                                        // Types other than 4 and 5 leave and return run code 100
                                        // plus statIndex for indices 0 to 4. Any other index
                                        // leaves the switch, and -1 is returned.
                                        if (statType != 4 && statType != 5) {
                                            inBattle = true;
                                            closing = false;
                                            reloadNeeded = false;
                                            leaveScreen(currentScreen);
                                            switch (statIndex) {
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
                                                    break resultInput;
                                            }
                                        }
                                        // Types 4 and 5 first show the entry's help text and set
                                        // pendingReveal; the next confirm then opens the run
                                        // setup.
                                        if (pendingReveal) {
                                            inBattle = true;
                                            closing = false;
                                            reloadNeeded = false;
                                            leaveScreen(currentScreen);
                                            currentScreen = 206;
                                            enterScreen(206);
                                            break;
                                        }
                                        pendingReveal = true;
                                        GameScreen.textFont.releaseLines();
                                        message = GameScreen.textFont.decode(helpTexts2[stackValues[stackTop - 1]]);
                                        messagePending = true;
                                        GameScreen.setSelection(0, 2);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -6:
                                // Inside a run: after the closing message the right action goes
                                // back; an unlock first switches to the closing message; otherwise
                                // it opens the history chart.
                                if (inBattle) {
                                    if (closing) {
                                        GameScreen.altMode = false;
                                        inBattle = false;
                                        popScreen();
                                        break;
                                    }
                                    if (resultKind == 2 && statKind != 6) {
                                        closing = true;
                                        resultKind = 1;
                                        GameScreen.textFont.releaseLines();
                                        message = GameScreen.textFont.decode(162);
                                        messagePending = true;
                                        GameScreen.setSelection(0, 1);
                                        break;
                                    }
                                    reloadNeeded = false;
                                    leaveScreen(currentScreen);
                                    currentScreen = 203;
                                    enterScreen(203);
                                    break;
                                }
                                // Outside a run, the right action goes back when the entry has no
                                // owned variant or the help text was already shown. Otherwise it
                                // starts the plain variant the same way confirm does.
                                if (statType == 0 && !GameScreen.ownedA[GameScreen.selectedPlayer][stackValues[stackTop - 1]]
                                        || statType == 1 && !GameScreen.ownedB[GameScreen.selectedPlayer][statIndex]
                                        || statType == 4 && !GameScreen.ownedC[GameScreen.selectedPlayer][statIndex]
                                        || pendingReveal) {
                                    GameScreen.altMode = false;
                                    popScreen();
                                    pendingReveal = false;
                                    break;
                                }
                                GameScreen.altMode = false;
                                GameScreen.lastKind = statType;
                                if (statType != 4 && statType != 5) {
                                    inBattle = true;
                                    closing = false;
                                    reloadNeeded = false;
                                    leaveScreen(currentScreen);
                                    switch (statIndex) {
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
                                            break resultInput;
                                    }
                                }
                                if (pendingReveal) {
                                    inBattle = true;
                                    closing = false;
                                    reloadNeeded = false;
                                    leaveScreen(currentScreen);
                                    currentScreen = 206;
                                    enterScreen(206);
                                    break;
                                }
                                pendingReveal = true;
                                GameScreen.textFont.releaseLines();
                                message = GameScreen.textFont.decode(helpTexts2[stackValues[stackTop - 1]]);
                                messagePending = true;
                                GameScreen.setSelection(0, 2);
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
                // The run setup screen and its steps are handled by handleSelect.
                return handleSelect();
            case 207:
                // Run detail: confirm returns to the result screen unless the chart was opened
                // from list 8, and from list 8 the right action returns to the chart.
                switch (GameScreen.pendingKeyCode) {
                    case -7:
                    case -5:
                        if (stackScreens[stackTop - 1] != 8) {
                            reloadNeeded = true;
                            leaveScreen(currentScreen);
                            currentScreen = 205;
                            enterScreen(205);
                        }
                        break;
                    case -6:
                        if (stackScreens[stackTop - 1] == 8) {
                            leaveScreen(currentScreen);
                            currentScreen = 203;
                            enterScreen(203);
                        }
                        break;
                    default:
                        break;
                }
                return -1;
            case 208:
                return handleResult();
            default:
                // Option lists use a two-phase choice. A confirm sets actionActive, and on the
                // next call this loop turns that into actionDone, after which the target is acted
                // on. With rowCount 0 neither flag changes.
                for (int i = 0; i < rowCount; i++) {
                    if (!actionActive) {
                        actionPending = true;
                    } else {
                        actionDone = true;
                    }
                }
                if (!actionDone) {
                    if (!actionActive && actionPending) {
                        // A left-soft tap on a list counts as confirm.
                        if (GameScreen.isLeftSoftTapped()) {
                            GameScreen.pendingKeyCode = -5;
                        }
                        switch (GameScreen.pendingKeyCode) {
                            case -5:
                                // Targets follow the text ids in the row. On list 2, row {2, 9,
                                // 19, 16, -1, 4}, textIndex 1 reads index 2 + 2 + 1 = 5, giving
                                // target 4, while textIndex 0 reads -1 and is handled in place.
                                nextScreen = screenData[screenId][rowCount + 2 + textIndex];
                                // Target 8 is refused until a player has been chosen.
                                if (GameScreen.selectedPlayer == -1 && nextScreen == 8) {
                                    break;
                                }
                                if (nextScreen != -1) {
                                    actionActive = true;
                                    for (int i = 0; i < rowCount; i++) {
                                        rowOffsets[i] = -1;
                                    }
                                    // Ordinary list targets push the current list and row so
                                    // popState can return here. Target 0 does not push, and lists
                                    // 12, 10 and 3 pop one level instead of pushing one.
                                    if (nextScreen < 120 && nextScreen != 0 && screenId != 12 && screenId != 10
                                            && screenId != 3) {
                                        pushScreen(screenId);
                                    }
                                    if (screenId == 12 || screenId == 10 || screenId == 3) {
                                        popState();
                                    }
                                    // List 4 loads its chosen entry at once; list 5 does so only
                                    // when its value is returned in the second phase.
                                    if (screenId == 4) {
                                        GameScreen.loadLanguage(GameScreen.menuKeys[textIndex]);
                                    }
                                    break;
                                }
                                // Row 0 of list 2 toggles GameScreen.toggleState in place, and
                                // turning it off also calls SessionManager.startCleanup.
                                if (screenId == 2) {
                                    switch (textIndex) {
                                        case 0:
                                            if (GameScreen.toggleState) {
                                                GameScreen.toggleState = false;
                                                SessionManager.startCleanup();
                                                break;
                                            }
                                            GameScreen.toggleState = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (screenId == 4) {
                                    GameScreen.loadLanguage(GameScreen.menuKeys[textIndex]);
                                }
                                break;
                            case -2:
                                // Down wraps from the last row to the first only when the whole
                                // list fits (rowCount up to maxVisibleRows) and no scroll is in
                                // progress. Otherwise it stays on the last row.
                                if (++textIndex > rowCount - 1) {
                                    if (rowCount <= maxVisibleRows && !GameScreen.scrolling) {
                                        textIndex = 0;
                                        break;
                                    }
                                    textIndex--;
                                }
                                break;
                            case -1:
                                // Up wraps from the first row to the last under the same
                                // condition; otherwise it stays on row 0.
                                if (--textIndex < 0) {
                                    if (rowCount <= maxVisibleRows && !GameScreen.scrolling) {
                                        textIndex = rowCount - 1;
                                        break;
                                    }
                                    textIndex++;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (nextScreen >= 100) {
                    if (scrollStep > 1) {
                        scrollStep -= 16;
                    } else {
                        if (nextScreen < 200) {
                            // Before returning, list 5 loads the chosen entry from menuKeys, and
                            // list 6 sets toggleState on for its first row and off for the other.
                            if (screenId == 5) {
                                GameScreen.loadLanguage(GameScreen.menuKeys[textIndex]);
                            } else if (screenId == 6) {
                                if (textIndex == 0) {
                                    GameScreen.toggleState = true;
                                } else {
                                    GameScreen.toggleState = false;
                                }
                            }
                            return nextScreen;
                        }
                        // A special screen opens from lists 13 and 14 only when Draw.getFlag
                        // accepts the row, and from lists 15 and 16 only when doneA marks it. A
                        // refused choice resets the three flags so the list accepts input again.
                        if (screenId != 13 && screenId != 14) {
                            if (screenId != 15 && screenId != 16) {
                                pushScreen(screenId);
                                currentScreen = nextScreen;
                                actionDone = false;
                                lastSelected = textIndex;
                                enterScreen(currentScreen);
                            } else if (GameScreen.doneA[GameScreen.selectedPlayer][textIndex]) {
                                pushScreen(screenId);
                                currentScreen = nextScreen;
                                actionDone = false;
                                lastSelected = textIndex;
                                enterScreen(currentScreen);
                            } else {
                                actionActive = false;
                                actionDone = false;
                                actionPending = false;
                            }
                        } else if (Draw.getFlag(textIndex)) {
                            pushScreen(screenId);
                            currentScreen = nextScreen;
                            actionDone = false;
                            lastSelected = textIndex;
                            enterScreen(currentScreen);
                        } else {
                            actionActive = false;
                            actionDone = false;
                            actionPending = false;
                        }
                    }
                } else {
                    setScreen(nextScreen);
                }
                // The right-soft action on an idle list goes back through the same two-phase path,
                // with the popped screen as target; it is skipped while nextScreen is 0. Lists 5
                // and 6 call isRightSoftTapped without acting on the result.
                if (actionPending && !actionActive) {
                    if (screenId != 6 && screenId != 5) {
                        if (nextScreen != 0 && GameScreen.isRightSoftTapped()) {
                            nextScreen = popState();
                            actionActive = true;
                            for (int i = 0; i < rowCount; i++) {
                                rowOffsets[i] = -1;
                            }
                        }
                    } else {
                        GameScreen.isRightSoftTapped();
                    }
                }
                return -1;
        }
    }

    /**
     * Draws the current screen. First comes the top part: the result header for 205, the full-view
     * link panel for 201, or paintHeader for every other screen. Its height becomes headerY, and
     * then the body for currentScreen is drawn. Pointer hit areas and hit flags are computed here
     * and read by the next handleInput call. GameScreen.scrolling is cleared at the end of each
     * paint.
     */
    public static void paint(Graphics graphics) {
        int top = 0;
        // Result header: the tiled background below it, then inside the header's clip the
        // background image region and the face chosen by resultKind.
        if (currentScreen == 205) {
            int viewW = GameScreen.getViewWidth();
            paintBackground(graphics, viewW, GameScreen.getViewHeight(), headerHeight);
            Draw.pushClip(graphics);
            Draw.setClipRect(graphics, 0, 0, viewW, headerHeight);
            Draw.drawImageRegion(graphics, bgImage, 0, iconHeight, 0, 0, viewW, headerHeight - iconHeight);
            // scale the result face to the space left under the top bar
            int faceHeight;
            // The face is cut rather than scaled. The share of rows shown is (headerHeight - top
            // bar height) / 186, capped at the whole image. With 93 pixels left, a 120 pixel face
            // shows its top 60 rows, placed so they end at the header's bottom.
            int scaledHeight = (int) ((faceHeight = menuImages[resultKind].getHeight())
                    * ((headerHeight - topBar.getHeight()) / 186.0F));
            int visible = Draw.minInt(faceHeight, scaledHeight);
            Draw.drawImageRegion(graphics, menuImages[resultKind],
                    (viewW - menuImages[resultKind].getWidth() >> 1) + Layout.iconOffsets[resultKind],
                    headerHeight - visible, 0, 0, menuImages[resultKind].getWidth(), visible);
            // resultKind 2 adds the unlock sprite and an animated face cell over the face, once
            // the animation reached its last cell. The sprite uses cell 1 on its first draw and
            // cell 0 after.
            if (resultKind == 2) {
                if (animFinished) {
                    menuSprites[resultIndex].drawCell(graphics, flashing ? 1 : 0,
                            (viewW - menuSprites[resultIndex].getCellWidth() >> 1) + Layout.iconOffsets[resultKind]
                                    + menuImages[resultKind].getWidth() / 8 * 3,
                            headerHeight - visible - (menuSprites[resultIndex].getCellHeight() >> 1)
                                    + menuImages[resultKind].getHeight() / 3);
                    if (flashing) {
                        flashing = false;
                    }
                    faceSprite.drawCell(graphics, animFrame,
                            (viewW - faceSprite.getCellWidth() >> 1) + Layout.iconOffsets[resultKind]
                                    + menuImages[resultKind].getWidth() / 8 * 3,
                            headerHeight - visible - (faceSprite.getCellHeight() >> 1)
                                    + (menuImages[resultKind].getHeight() >> 3));
                }
                // animFrame advances every paint and wraps after getLastIndex; landing on the last
                // index sets animFinished, which stays set for the rest of the screen.
                if ((animFrame = (animFrame + 1) % (faceSprite.getLastIndex() + 1)) == faceSprite.getLastIndex()) {
                    animFinished = true;
                }
            }
            Draw.popClip(graphics);
            top = headerHeight;
        } else if (currentScreen == 201) {
            Draw.drawPanel(graphics, 0, 0, GameScreen.getViewWidth(), GameScreen.getViewHeight(),
                    GameScreen.splashImage);
        } else {
            boolean showTitle;
            // The title and the side panels appear only on option lists and screens 200 to 202,
            // 204 and other non-result screens.
            boolean showPanels = showTitle = currentScreen != 203 && currentScreen != 205 && currentScreen != 206
                    && currentScreen != 207 && currentScreen != 208;
            top = paintHeader(graphics, showTitle, showPanels);
            // The chosen player's name is drawn right-aligned with a 4 pixel margin in the top
            // row.
            if (GameScreen.selectedPlayer != -1) {
                char[] playerName = GameScreen.font.encode(GameScreen.playerNames[GameScreen.selectedPlayer]);
                int nameX = GameScreen.getViewWidth() - GameScreen.font.measure(playerName) - 4;
                int viewW = GameScreen.getViewWidth();
                GameScreen.getViewHeight();
                GameScreen.font.drawAlignedText(graphics, playerName, nameX, 0, viewW, 4, 1);
            }
        }
        headerY = top;
        int width = GameScreen.getViewWidth();
        int height = GameScreen.getViewHeight();
        // lineHeight is the height of one list row.
        int lineHeight = GameScreen.font.endCapImage.getHeight();
        int contentY = headerY + 2;
        // A refresh request starts the two-step relayout. messageState 1 is bumped to 2 on one
        // paint, and the next paint of screens 200, 202, 205 or 206 rebuilds its text layout and
        // returns the counter to 0.
        if (GameScreen.refreshNeeded) {
            messageState = 1;
            pendingRefresh = true;
        }
        switch (currentScreen) {
            case 200:
                if (messageState == 1) {
                    messageState++;
                } else if (messageState == 2) {
                    layoutFor(200);
                    layoutText(GameScreen.getViewWidth(), GameScreen.getViewHeight(), messageChars, false, true);
                    messageState = 0;
                }
                GameScreen.panel.paint(graphics, false, false, 2);
                break;
            case 201:
                // Once ready, the link screen shows the loaded image, and link type 2 opens
                // menuCards on a left-soft tap; before it is ready, the menu is opened directly.
                if (GameScreen.linkReady) {
                    Draw.drawImageCentered(graphics, linkImage);
                    if (GameScreen.linkType == 2 && GameScreen.isLeftSoftTapped()) {
                        GameScreen.showMenu(GameScreen.menuCards);
                    }
                    break;
                }
                System.out.println("++++++++++++++++++++++++++++++");
                GameScreen.showMenu(GameScreen.menuCards);
                break;
            case 202:
                if (messageState == 1) {
                    messageState++;
                } else if (messageState == 2) {
                    showTip();
                    messageState = 0;
                }
                GameScreen.panel.paint(graphics, false, false, 2);
                break;
            case 203: {
                // The cursor is hidden on the chart during a run.
                if (!inBattle) {
                    GameScreen.showCursor = true;
                } else {
                    GameScreen.showCursor = false;
                }
                arrowLeftHit = false;
                arrowRightHit = false;
                int selRow = cursor;
                Image label = null;
                int viewHeight = GameScreen.getViewHeight();
                paintFace(graphics);
                int panelH;
                // panelH is 196 in portrait and 170 otherwise. It is stretched down to just above
                // the cursor sprite when the view has more room.
                if (GameScreen.getViewWidth() < GameScreen.getViewHeight()) {
                    panelH = 196;
                } else {
                    panelH = 170;
                }
                if (headerY + panelH < viewHeight - GameScreen.cursorSprite.getCellHeight()) {
                    panelH += viewHeight - GameScreen.cursorSprite.getCellHeight() - (headerY + panelH);
                }
                // The 192 by 144 chart is centred; with a 240 pixel wide view chartLeft is 24.
                int chartLeft = GameScreen.getViewWidth() - 192 >> 1;
                int chartTop = headerY + (panelH >> 1) - 72;
                Draw.drawPanel(graphics, 0, headerY, GameScreen.getViewWidth(), panelH, GameScreen.panelFill);
                int barX = chartLeft + 15;
                int barY = chartTop + 144 - rowNum.getHeight();
                int displayCount;
                // displayCount is the run number printed under the newest column: the player's
                // total count, but at least 10.
                if (itemCount > 10) {
                    displayCount = itemCount;
                } else {
                    displayCount = 10;
                }
                // columns 2..11 are the ten history bars, column 1 the percent axis
                for (int col = 11; col >= 0; col--) {
                    int slotX = barX + col * 13;
                    int slotY = barY - (col << 2);
                    Image gaugeTop;
                    Image gaugeMid;
                    Image gaugeTick;
                    if (col >= 2) {
                        // Bar art: the selected column uses the sel images and selNum, a flagged
                        // selected column the flag images, a flagged unselected column the alt
                        // images, and any other column the row images.
                        if (flags == null) {
                            if (cursor == col - 2) {
                                gaugeTop = selLeft;
                                gaugeMid = selMid;
                                gaugeTick = selRight;
                                label = selNum;
                            } else {
                                gaugeTop = rowLeft;
                                gaugeMid = rowMid;
                                gaugeTick = rowRight;
                                label = rowNum;
                            }
                        } else if (flags != null && flags[col - 2]) {
                            if (cursor == col - 2) {
                                gaugeTop = flagLeft;
                                gaugeMid = flagMid;
                                gaugeTick = flagRight;
                                label = flagNum;
                            } else {
                                gaugeTop = altLeft;
                                gaugeMid = altMid;
                                gaugeTick = altRight;
                                label = rowNum;
                            }
                        } else if (cursor == col - 2) {
                            gaugeTop = selLeft;
                            gaugeMid = selMid;
                            gaugeTick = selRight;
                            label = selNum;
                        } else {
                            gaugeTop = rowLeft;
                            gaugeMid = rowMid;
                            gaugeTick = rowRight;
                            label = rowNum;
                        }
                    } else {
                        gaugeTop = rowLeft;
                        gaugeMid = rowMid;
                        gaugeTick = rowRight;
                        label = rowNum;
                    }
                    if (col > 1) {
                        // Bar height is one pixel per percent, so a 100 percent bar is 100 pixels
                        // tall and fits in one 102 pixel middle segment.
                        int barHeight = (int) (1.0F * progress[col - 2]);
                        Draw.drawImage(graphics, gaugeTop, slotX - 15, slotY + 4 - gaugeTop.getHeight() - barHeight);
                        for (int part = barHeight; part > 0; part -= 102) {
                            // When part equals 102 the whole segment is drawn; otherwise only its
                            // bottom part rows are drawn, so a 75 percent bar takes rows 27 to 101
                            // of gaugeMid.
                            if (part == 102) {
                                Draw.drawImage(graphics, gaugeMid, slotX - 15, slotY + 4 - part);
                            } else {
                                Draw.drawImageRegion(graphics, gaugeMid, slotX - 15, slotY + 4 - part, 0, 102 - part, 29,
                                        part);
                            }
                        }
                        // A tick is drawn every 10 pixels below the bar's top; a 35 percent bar
                        // gets ticks at 10, 20 and 30.
                        for (float tick = 10.0F; tick < barHeight; tick += 10.0F) {
                            Draw.drawImage(graphics, gaugeTick, slotX - 15 + 29 - gaugeTick.getWidth(), (int) (slotY - tick));
                        }
                        Draw.drawImage(graphics, label, slotX, slotY);
                        // The rightmost bar also gets sprite cell 1 near its label tile.
                        if (col == 11) {
                            gaugeSprite.drawCell(graphics, 1,
                                    slotX + 13 + (int) (label.getWidth() / 8.0F * 7.0F) - gaugeSprite.getCellWidth(),
                                    slotY - 4 + (int) (label.getHeight() / 8.0F * 7.0F) - gaugeSprite.getCellHeight());
                        }
                        // Unselected columns that hold an entry show its run number in the normal
                        // font. The selected column uses digitFont and also prints its percentage
                        // above the bar.
                        if (cursor != col - 2) {
                            if (col - 2 <= itemCount - 1) {
                                // Numbers count back from displayCount: with 14 runs column 11
                                // shows 14 and column 2 shows 5. With 4 runs displayCount is 10,
                                // but only columns 2 to 5 hold entries, numbered 1 to 4.
                                char[] number = GameScreen.font.encode(
                                        new StringBuffer().append(displayCount - (11 - col)).append("").toString());
                                GameScreen.font.drawMarkedText(graphics, number,
                                        slotX + (int) (label.getWidth() / 8.0F * 7.0F) - (GameScreen.font.measure(number) >> 1),
                                        slotY + (int) (label.getHeight() / 8.0F * 7.0F) - GameScreen.font.lineHeight, 0);
                            }
                        } else {
                            int[] digits = GameScreen.digitFont.toIndices(
                                    new StringBuffer().append(displayCount - (11 - col)).append("").toString());
                            GameScreen.digitFont.drawIndices(graphics, digits,
                                    slotX + (int) (label.getWidth() / 8.0F * 7.0F)
                                            - (GameScreen.digitFont.measureIndices(digits) >> 1),
                                    slotY + (int) (label.getHeight() / 8.0F * 7.0F) - GameScreen.digitFont.getHeight());
                            int[] percent = GameScreen.digitFont.toIndices(
                                    new StringBuffer().append(progress[col - 2]).append("%").toString());
                            GameScreen.digitFont.drawIndices(graphics, percent, slotX - 15 - 13 + 29,
                                    slotY - barHeight - GameScreen.digitFont.getHeight());
                        }
                        int areaHeight = panelH;
                        int hitX = slotX - 15;
                        int areaTop = headerY;
                        // A pointer inside a column's 29 pixel wide strip and within the panel's
                        // height selects that column. The assignment happens inside the test, and
                        // a column past the last entry is clamped to the last entry.
                        if (GameScreen.pointerX >= hitX && GameScreen.pointerX <= hitX + 29
                                && GameScreen.pointerY >= areaTop && GameScreen.pointerY <= areaTop + areaHeight
                                && (selRow = col - 2) > itemCount - 1) {
                            selRow = itemCount - 1;
                        }
                    } else if (col == 1) {
                        Draw.drawImage(graphics, pipImage, slotX - 15, slotY + 6 - pipImage.getHeight());
                        int axisY = slotY + 4;
                        // Axis labels use the bars' scale of one pixel per percent: 20, 40, 60 and
                        // 80 in the normal font, and 100 in digitFont aligned to the width of
                        // "80".
                        for (int percent = 20; percent <= 100; percent += 20) {
                            if (percent != 100) {
                                char[] mark = GameScreen.font.encode(new StringBuffer().append(percent).append("").toString());
                                GameScreen.font.drawMarkedText(graphics, mark, slotX - 15 - GameScreen.font.measure(mark),
                                        axisY - (int) (10.0F * (percent / 10)) - GameScreen.font.lineHeight, 0);
                            } else {
                                int[] digits = GameScreen.digitFont.toIndices(
                                        new StringBuffer().append(percent).append("").toString());
                                GameScreen.digitFont.drawIndices(graphics, digits,
                                        slotX - 15 - GameScreen.font.measure(GameScreen.font.encode("80")),
                                        axisY - (int) (10.0F * (percent / 10)) - GameScreen.digitFont.getHeight());
                            }
                        }
                        Draw.drawImage(graphics, rowNum, slotX, slotY);
                        gaugeSprite.drawCell(graphics, 0,
                                slotX + (int) (label.getWidth() / 8.0F * 7.0F) - (gaugeSprite.getCellWidth() >> 1),
                                slotY + (int) (label.getHeight() / 8.0F * 7.0F) - gaugeSprite.getCellHeight());
                    } else {
                        if (col == 0) {
                            Draw.drawImage(graphics, rowNum, slotX - 15, slotY - 9);
                        }
                        Draw.drawImage(graphics, rowNum, slotX, slotY);
                    }
                }
                // The pointer choice replaces the cursor only after every column has been drawn
                // with the old selection.
                cursor = selRow;
                // Text 42 is centred in a 200 pixel band above the chart.
                int averageX = GameScreen.getViewWidth() - 200 >> 1;
                int averageY = headerY + (panelH - 144 >> 1) - GameScreen.font.lineHeight / 2 * 3;
                GameScreen.getViewHeight();
                GameScreen.font.drawMessage(graphics, 42, averageX, averageY, 200, 4, 1);
                int captionX = barX + (int) (label.getWidth() * 1.25);
                int captionY = headerY + (panelH + 144 >> 1) - GameScreen.font.lineHeight / 3;
                int captionWidth = GameScreen.getViewWidth();
                GameScreen.getViewHeight();
                GameScreen.font.drawMessage(graphics, titleCode, captionX, captionY, captionWidth, 4, 1);
                // For chart captions 48 and 54, the selected entry's flag picks text 180 or 179,
                // drawn beside the caption.
                if ((titleCode == 48 || titleCode == 54) && cursor >= 0) {
                    int flagText = flags != null && flags[cursor] ? 180 : 179;
                    int flagX = barX + (int) (label.getWidth() * 1.25) + 45;
                    int flagY = headerY + (panelH + 144 >> 1) - GameScreen.font.lineHeight / 3
                            - GameScreen.font.endCapImage.getHeight();
                    int flagWidth = GameScreen.getViewWidth();
                    GameScreen.getViewHeight();
                    GameScreen.textFont.drawMessage(graphics, flagText, flagX, flagY, flagWidth, 4, 0);
                }
                // The pressed arrow cells 2 and 3 appear only on paints right after handleInput
                // moved the cursor; otherwise cells 0 and 1 are drawn.
                if (scrollUpHeld) {
                    scrollArrows.drawCell(graphics, 2, scrollArrows.getCellWidth() >> 2,
                            viewHeight - GameScreen.cursorSprite.getCellHeight() - scrollArrows.getCellHeight()
                                    - (scrollArrows.getCellHeight() >> 2));
                } else {
                    scrollArrows.drawCell(graphics, 0, scrollArrows.getCellWidth() >> 2,
                            viewHeight - GameScreen.cursorSprite.getCellHeight() - scrollArrows.getCellHeight()
                                    - (scrollArrows.getCellHeight() >> 2));
                }
                if (scrollDownHeld) {
                    scrollArrows.drawCell(graphics, 3,
                            GameScreen.getViewWidth() - scrollArrows.getCellWidth() - (scrollArrows.getCellWidth() >> 2),
                            viewHeight - GameScreen.cursorSprite.getCellHeight() - scrollArrows.getCellHeight()
                                    - (scrollArrows.getCellHeight() >> 2));
                } else {
                    scrollArrows.drawCell(graphics, 1,
                            GameScreen.getViewWidth() - scrollArrows.getCellWidth() - (scrollArrows.getCellWidth() >> 2),
                            viewHeight - GameScreen.cursorSprite.getCellHeight() - scrollArrows.getCellHeight()
                                    - (scrollArrows.getCellHeight() >> 2));
                }
                // the left and right edges act as arrow buttons for pointer input
                arrowLeftHit = false;
                arrowRightHit = false;
                int arrowWidth = scrollArrows.getCellWidth();
                // Each edge strip is one arrow cell wide and reaches from headerY to the top of
                // the cursor sprite.
                int arrowHeight = viewHeight - GameScreen.cursorSprite.getCellHeight() - headerY;
                int areaTop = headerY;
                if (GameScreen.pointerX >= 0 && GameScreen.pointerX <= arrowWidth + 0 && GameScreen.pointerY >= areaTop
                        && GameScreen.pointerY <= areaTop + arrowHeight) {
                    arrowLeftHit = true;
                }
                int rightX = GameScreen.getViewWidth() - arrowWidth;
                if (GameScreen.pointerX >= rightX && GameScreen.pointerX <= rightX + arrowWidth
                        && GameScreen.pointerY >= areaTop && GameScreen.pointerY <= areaTop + arrowHeight) {
                    arrowRightHit = true;
                }
                break;
            }
            case 204:
                paintNameEntry(graphics);
                break;
            case 205:
                // A session with the queued sound values is started at most once while playTrack
                // is set and no session runs. A queued id of 0 or more clears playTrack on every
                // paint, after which no restart happens.
                if (!SessionManager.checkSession() && playTrack) {
                    SessionManager.startCleanup();
                    SessionManager.startSession(pendingSound, pendingSoundId);
                    playTrack = false;
                }
                if (pendingSoundId >= 0) {
                    playTrack = false;
                }
                GameScreen.showCursor = true;
                if (messageState == 1) {
                    messageState++;
                } else if (messageState == 2) {
                    layoutMessage(false);
                    messageState = 0;
                }
                paintFace(graphics);
                GameScreen.panel.paint(graphics, false, false, 4);
                break;
            case 206: {
                // Run setup: caption on the top strip, the mark after it in alternate mode outside
                // mode 3, and in mode 3 before confirmation the skill list in the scrolling panel.
                GameScreen.showCursor = false;
                paintTiles(graphics);
                int titleX = GameScreen.getViewWidth() >> 5;
                int titleY = GameScreen.smallFont.lineHeight / 3;
                int titleWidth = GameScreen.getViewWidth();
                GameScreen.getViewHeight();
                GameScreen.smallFont.drawMessage(graphics, titleId, titleX, titleY, titleWidth, 4, 0);
                if (GameScreen.altMode && mode != 3) {
                    Draw.drawImage(graphics, markImage,
                            (GameScreen.getViewWidth() >> 5)
                                    + GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray()),
                            GameScreen.smallFont.lineHeight / 3
                                    + (GameScreen.smallFont.lineHeight - markImage.getHeight() >> 1));
                }
                if (mode == 3 && !confirmed) {
                    if (messageState == 1) {
                        messageState++;
                    } else if (messageState == 2) {
                        // The panel spans from headerY to the bottom, stopping above the cursor
                        // sprite in portrait, and is Layout.panelWidth wide and centred.
                        int panelH = GameScreen.getViewHeight() - headerY;
                        if (GameScreen.getViewWidth() < GameScreen.getViewHeight()) {
                            panelH -= GameScreen.cursorSprite.getCellHeight();
                        }
                        GameScreen.panel.setBounds(GameScreen.getViewWidth() - Layout.panelWidth >> 1, headerY,
                                Layout.panelWidth, panelH, 2);
                        int lines = GameScreen.textFont.wrapLines(GameScreen.textFont.encode(message),
                                Layout.panelWidth - 4, true);
                        GameScreen.panel.setScroll(GameScreen.getViewWidth(), lines);
                        GameScreen.panel.enabled = true;
                        messageState = 0;
                    }
                    GameScreen.panel.paint(graphics, false, false, 2);
                }
                break;
            }
            case 207:
                paintStats(graphics);
                break;
            case 208: {
                // Radar comparison: two axes 110 pixels long through the panel centre with labels
                // at their ends, the current profile as a closed four-point shape with its signed
                // change per axis, and the previous profile on alternate blink phases.
                GameScreen.showCursor = true;
                paintFace(graphics);
                Draw.drawPanel(graphics, 0, headerHeight, GameScreen.getViewWidth(), msgHeight, GameScreen.darkPanelFill);
                int cx = GameScreen.getViewWidth() >> 1;
                int cy = headerHeight + (msgHeight >> 1);
                // radar axes
                Draw.setColor(graphics, 10461087);
                Draw.drawLineOffset(graphics, cx - 55, cy, cx + 55, cy);
                Draw.drawLineOffset(graphics, cx, cy - 55, cx, cy + 55);
                GameScreen.font.drawChars(graphics, GameScreen.getText(155).toCharArray(),
                        cx + 55 + (GameScreen.font.lineHeight >> 1), cy);
                int bottomLabelY = cy + 55 + (GameScreen.font.lineHeight >> 1);
                int bottomLabelWidth = GameScreen.getViewWidth();
                GameScreen.getViewHeight();
                GameScreen.font.drawMessage(graphics, 153, 0, bottomLabelY, bottomLabelWidth, 2, 0);
                GameScreen.font.drawChars(graphics, GameScreen.getText(156).toCharArray(),
                        cx - 55 - GameScreen.font.lineHeight, cy);
                int topLabelY = cy - 55 - (GameScreen.font.lineHeight >> 1) * 3;
                int topLabelWidth = GameScreen.getViewWidth();
                GameScreen.getViewHeight();
                GameScreen.font.drawMessage(graphics, 154, 0, topLabelY, topLabelWidth, 2, 0);
                // current profile
                Draw.setColor(graphics, 12877091);
                // Each value is a percentage mapped onto 55 pixels; radarX 50 puts the right point
                // 27 pixels from the centre after truncation.
                Draw.drawLineOffset(graphics, cx + (int) (radarX * 55.0F / 100.0F), cy, cx, cy + (int) (radarY * 55.0F / 100.0F));
                Draw.drawLineOffset(graphics, cx, cy + (int) (radarY * 55.0F / 100.0F), cx - (int) (radarZ * 55.0F / 100.0F), cy);
                Draw.drawLineOffset(graphics, cx - (int) (radarZ * 55.0F / 100.0F), cy, cx, cy - (int) (radarW * 55.0F / 100.0F));
                Draw.drawLineOffset(graphics, cx, cy - (int) (radarW * 55.0F / 100.0F), cx + (int) (radarX * 55.0F / 100.0F), cy);
                // Changes get a '+' when zero or positive; negative values print their own minus
                // sign.
                int[] xLabel = GameScreen.digitFont.toIndices(
                        new StringBuffer().append(deltaX >= 0 ? "+" : "").append(deltaX).toString());
                GameScreen.digitFont.drawIndices(graphics, xLabel, cx + 55 + (GameScreen.font.lineHeight >> 1) * 3,
                        cy - (GameScreen.digitFont.getHeight() >> 1));
                int[] yLabel = GameScreen.digitFont.toIndices(
                        new StringBuffer().append(deltaY >= 0 ? "+" : "").append(deltaY).toString());
                GameScreen.digitFont.drawIndices(graphics, yLabel,
                        cx + (GameScreen.font.measure(GameScreen.getText(153).toCharArray()) >> 1)
                                + (GameScreen.font.lineHeight >> 1),
                        cy + 55 + (GameScreen.font.lineHeight >> 1));
                int[] zLabel = GameScreen.digitFont.toIndices(
                        new StringBuffer().append(deltaZ >= 0 ? "+" : "").append(deltaZ).toString());
                GameScreen.digitFont.drawIndices(graphics, zLabel,
                        cx - 55 - (GameScreen.font.lineHeight >> 1) * 3 - GameScreen.digitFont.measureIndices(zLabel),
                        cy - (GameScreen.digitFont.getHeight() >> 1));
                int[] wLabel = GameScreen.digitFont.toIndices(
                        new StringBuffer().append(deltaW >= 0 ? "+" : "").append(deltaW).toString());
                GameScreen.digitFont.drawIndices(graphics, wLabel,
                        cx + (GameScreen.font.measure(GameScreen.getText(154).toCharArray()) >> 1)
                                + (GameScreen.font.lineHeight >> 1),
                        cy - 55 - (GameScreen.font.lineHeight >> 1) * 3);
                if (blinkPhase) {
                    // previous profile, shown on alternate blink phases
                    Draw.setColor(graphics, 10461087);
                    Draw.drawLineOffset(graphics, cx + (int) (radarX2 * 55.0F / 100.0F), cy, cx, cy + (int) (radarY2 * 55.0F / 100.0F));
                    Draw.drawLineOffset(graphics, cx, cy + (int) (radarY2 * 55.0F / 100.0F), cx - (int) (radarZ2 * 55.0F / 100.0F), cy);
                    Draw.drawLineOffset(graphics, cx - (int) (radarZ2 * 55.0F / 100.0F), cy, cx, cy - (int) (radarW2 * 55.0F / 100.0F));
                    Draw.drawLineOffset(graphics, cx, cy - (int) (radarW2 * 55.0F / 100.0F), cx + (int) (radarX2 * 55.0F / 100.0F), cy);
                }
                break;
            }
            default: {
                // Option list: the title above the box when the row has one, then either every row
                // (up to 7) or a scrolling window of maxVisibleRows rows.
                int shift = 0;
                // shift is how far a seven-row box would run past the bottom. With headerY 200,
                // lineHeight 20 and height 320, it is 200 + 144 - 320 = 24 pixels, and everything
                // is drawn that much higher.
                if (headerY + lineHeight * 7 + 4 > height) {
                    shift = headerY + (lineHeight * 7 + 4) - height;
                }
                if (screenData[screenId][1] != -1) {
                    GameScreen.font.drawMessage(graphics, screenData[screenId][1], 0,
                            headerY - GameScreen.font.endCapImage.getHeight() - shift, width, 2, 1);
                }
                if (rowCount <= 7) {
                    Draw.drawPanel(graphics, (width >> 1) - (Layout.boxWidth >> 1), headerY - shift, Layout.boxWidth,
                            lineHeight * rowCount + 4, GameScreen.panelFill);
                    for (int row = 0; row < rowCount; row++) {
                        // rowFlag adds 1 to the text id of list 2's first row while toggleState is
                        // off, so that row shows text 20 instead of 19.
                        rowFlag = 0;
                        if (screenId == 2) {
                            switch (row) {
                                case 0:
                                    if (!GameScreen.toggleState) {
                                        rowFlag = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        BitmapFont rowFont;
                        // Text 24 is greyed until a player is chosen. On lists 13 and 14, rows
                        // that Draw.getFlag rejects are greyed, and on lists 15 and 16 rows not
                        // marked in doneA.
                        if (screenData[screenId][row + 2] + rowFlag == 24) {
                            if (GameScreen.selectedPlayer == -1) {
                                rowFont = GameScreen.altFont;
                            } else {
                                rowFont = GameScreen.font;
                            }
                        } else if (screenId != 13 && screenId != 14) {
                            if ((screenId == 15 || screenId == 16) && !GameScreen.doneA[GameScreen.selectedPlayer][row]) {
                                rowFont = GameScreen.altFont;
                            } else {
                                rowFont = GameScreen.font;
                            }
                        } else if (!Draw.getFlag(row)) {
                            rowFont = GameScreen.altFont;
                        } else {
                            rowFont = GameScreen.font;
                        }
                        rowFont.drawMessage(graphics, screenData[screenId][row + 2] + rowFlag, 0,
                                contentY + lineHeight * row - shift, width, 2, textIndex == row ? 2 : 0);
                        // List 13 draws three markers per row: owned rows get the mark, rows not
                        // yet done get the lock, and rows where hasChanged reports a difference
                        // get the change image. Draw.getRegionIndex tells whether a row belongs to
                        // region 0 or 1.
                        if (currentScreen == 13) {
                            if (Draw.getRegionIndex(row) == 0 && GameScreen.ownedA[GameScreen.selectedPlayer][row]
                                    || Draw.getRegionIndex(row) == 1
                                            && GameScreen.ownedB[GameScreen.selectedPlayer][Draw.offsetInRegion(1, row)]) {
                                Draw.drawImage(graphics, markImage,
                                        (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth
                                                - markImage.getWidth() - 4,
                                        contentY + lineHeight * row - shift
                                                + (GameScreen.altFont.lineHeight - markImage.getHeight() >> 1));
                            }
                            if (Draw.getRegionIndex(row) == 0 && !GameScreen.doneB[GameScreen.selectedPlayer][row]
                                    || Draw.getRegionIndex(row) == 1
                                            && !GameScreen.doneC[GameScreen.selectedPlayer][Draw.offsetInRegion(1, row)]) {
                                Draw.drawImage(graphics, lockImage,
                                        (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth
                                                - lockImage.getWidth() - 2,
                                        contentY + lineHeight * row - shift);
                            }
                            int region;
                            int offset = Draw.offsetInRegion(region = Draw.getRegionIndex(row), row);
                            if (region != -1 && (hasChanged(region, offset) || hasChanged(region + 2, offset))) {
                                Draw.drawImage(graphics, diffImage,
                                        (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth - 4,
                                        contentY + lineHeight * row - shift
                                                + (GameScreen.altFont.lineHeight - diffImage.getHeight() >> 1));
                            }
                        } else if (currentScreen == 15) {
                            // List 15 uses the third set of arrays: ownedC for the mark, doneA for
                            // the lock, and seenE and seenF for the change image.
                            if (GameScreen.ownedC[GameScreen.selectedPlayer][row]) {
                                Draw.drawImage(graphics, markImage,
                                        (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth
                                                - markImage.getWidth() - 4,
                                        contentY + lineHeight * row - shift
                                                + (GameScreen.altFont.lineHeight - markImage.getHeight() >> 1));
                            }
                            if (!GameScreen.doneA[GameScreen.selectedPlayer][row]) {
                                Draw.drawImage(graphics, lockImage,
                                        (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth
                                                - lockImage.getWidth() - 2,
                                        contentY + lineHeight * row - shift);
                            }
                            int offset = Draw.offsetInRegion(Draw.getRegionIndex(row), row);
                            if (GameScreen.seenE[GameScreen.selectedPlayer][offset] != GameScreen.doneA[GameScreen.selectedPlayer][offset]
                                    || GameScreen.seenF[GameScreen.selectedPlayer][offset] != GameScreen.ownedC[GameScreen.selectedPlayer][offset]) {
                                Draw.drawImage(graphics, diffImage,
                                        (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth - 4,
                                        contentY + lineHeight * row - shift
                                                + (GameScreen.altFont.lineHeight - diffImage.getHeight() >> 1));
                            }
                        }
                        // Row hit boxes are recorded only while not scrolling, using the drawY and
                        // lineSpan that the font left after drawing this row. A tap on a row
                        // highlights it and, when consumeSkip allows, confirms it.
                        if (!GameScreen.scrolling) {
                            rowBounds[row * 5 + 1] = (width >> 1) - (Layout.boxWidth >> 1);
                            rowBounds[row * 5 + 2] = rowFont.drawY;
                            rowBounds[row * 5 + 3] = Layout.boxWidth;
                            rowBounds[row * 5 + 4] = rowFont.lineSpan;
                            int hit;
                            if ((hit = hitTestRow(row)) != -1) {
                                textIndex = hit;
                            }
                            if (hit != -1 && GameScreen.consumeSkip()) {
                                GameScreen.pendingKeyCode = -5;
                            }
                        }
                    }
                    break;
                }
                // longer menus scroll inside a window of maxVisibleRows rows
                if (lineHeight * maxVisibleRows > GameScreen.getViewHeight() - headerY - GameScreen.cursorSprite.getCellHeight()) {
                    maxVisibleRows = 5;
                    shift = 0;
                }
                Draw.drawPanel(graphics, (width >> 1) - (Layout.boxWidth >> 1), headerY - shift, Layout.boxWidth,
                        lineHeight * maxVisibleRows + 4, GameScreen.panelFill);
                int row;
                // The window keeps the highlight centred where it can. With 7 visible and 10 rows,
                // textIndex 0 to 3 starts at row 0, 4 at 1, 5 at 2, and 6 to 9 all start at 3, so
                // the window ends on the last row.
                if (textIndex <= maxVisibleRows / 2) {
                    row = 0;
                } else if (textIndex < rowCount - maxVisibleRows / 2) {
                    row = textIndex - maxVisibleRows / 2;
                } else {
                    row = textIndex - maxVisibleRows / 2 - (maxVisibleRows / 2 - (rowCount - textIndex)) - 1;
                }
                for (int slot = 0; slot < maxVisibleRows; slot++) {
                    rowFlag = 0;
                    if (screenId == 2) {
                        switch (row) {
                            case 0:
                                if (!GameScreen.toggleState) {
                                    rowFlag = 1;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    BitmapFont rowFont;
                    if (screenData[screenId][row + 2] + rowFlag == 24) {
                        if (GameScreen.selectedPlayer == -1) {
                            rowFont = GameScreen.altFont;
                        } else {
                            rowFont = GameScreen.font;
                        }
                    } else if (screenId != 13 && screenId != 14) {
                        // The greying choice here tests doneA by window slot rather than by row.
                        if ((screenId == 15 || screenId == 16) && !GameScreen.doneA[GameScreen.selectedPlayer][slot]) {
                            rowFont = GameScreen.altFont;
                        } else {
                            rowFont = GameScreen.font;
                        }
                    } else if (!Draw.getFlag(row)) {
                        rowFont = GameScreen.altFont;
                    } else {
                        rowFont = GameScreen.font;
                    }
                    rowFont.drawMessage(graphics, screenData[screenId][row + 2] + rowFlag, 0,
                            contentY + lineHeight * slot - shift, width, 2, textIndex == row ? 2 : 0);
                    if (currentScreen == 13) {
                        if (Draw.getRegionIndex(row) == 0 && GameScreen.ownedA[GameScreen.selectedPlayer][row]
                                || Draw.getRegionIndex(row) == 1
                                        && GameScreen.ownedB[GameScreen.selectedPlayer][Draw.offsetInRegion(1, row)]) {
                            Draw.drawImage(graphics, markImage,
                                    (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth
                                            - markImage.getWidth() - 4,
                                    contentY + lineHeight * slot - shift
                                            + (GameScreen.altFont.lineHeight - markImage.getHeight() >> 1));
                        }
                        if (Draw.getRegionIndex(row) == 0 && !GameScreen.doneB[GameScreen.selectedPlayer][row]
                                || Draw.getRegionIndex(row) == 1
                                        && !GameScreen.doneC[GameScreen.selectedPlayer][Draw.offsetInRegion(1, row)]) {
                            Draw.drawImage(graphics, lockImage,
                                    (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth
                                            - lockImage.getWidth() - 2,
                                    contentY + lineHeight * slot - shift);
                        }
                        int region;
                        int offset = Draw.offsetInRegion(region = Draw.getRegionIndex(row), row);
                        if (region != -1 && (hasChanged(region, offset) || hasChanged(region + 2, offset))) {
                            Draw.drawImage(graphics, diffImage,
                                    (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth - 4,
                                    contentY + lineHeight * slot - shift
                                            + (GameScreen.altFont.lineHeight - diffImage.getHeight() >> 1));
                        }
                    } else if (currentScreen == 15) {
                        if (GameScreen.ownedC[GameScreen.selectedPlayer][row]) {
                            Draw.drawImage(graphics, markImage,
                                    (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth
                                            - markImage.getWidth() - 4,
                                    contentY + lineHeight * slot - shift
                                            + (GameScreen.altFont.lineHeight - markImage.getHeight() >> 1));
                        }
                        if (!GameScreen.doneA[GameScreen.selectedPlayer][row]) {
                            Draw.drawImage(graphics, lockImage,
                                    (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth
                                            - lockImage.getWidth() - 2,
                                    contentY + lineHeight * slot - shift);
                        }
                        int offset = Draw.offsetInRegion(Draw.getRegionIndex(row), row);
                        if (GameScreen.seenE[GameScreen.selectedPlayer][offset] != GameScreen.doneA[GameScreen.selectedPlayer][offset]
                                || GameScreen.seenF[GameScreen.selectedPlayer][offset] != GameScreen.ownedC[GameScreen.selectedPlayer][offset]) {
                            Draw.drawImage(graphics, diffImage,
                                    (GameScreen.getViewWidth() - Layout.boxWidth >> 1) + Layout.boxWidth - 4,
                                    contentY + lineHeight * slot - shift
                                            + (GameScreen.altFont.lineHeight - diffImage.getHeight() >> 1));
                        }
                    }
                    // The modulo keeps row inside the list as the window advances.
                    row = (row + 1) % rowCount;
                }
                break;
            }
        }
        GameScreen.scrolling = false;
    }

    /**
     * Fills the area below top with copies of tileImage placed side by side. When less than a full
     * tile height is left, only the tile's bottom rows are used: with 50 pixels left and an 80
     * pixel tile, rows 30 to 79 are drawn.
     */
    public static void paintBackground(Graphics graphics, int width, int height, int top) {
        Draw.pushClip(graphics);
        Draw.setClipRect(graphics, 0, top, width, height);
        int tileWidth = tileImage.getWidth();
        int visible = Draw.minInt(height - top, tileImage.getHeight());
        int srcY = tileImage.getHeight() - visible;
        for (int x = 0; x < width; x += tileWidth) {
            Draw.drawImageRegion(graphics, tileImage, x, top, 0, srcY, tileWidth, visible);
        }
        Draw.popClip(graphics);
    }

    private static void layoutFor(int screen) {
        // The title image is reserved only for screens other than 203 and 205 to 208.
        layoutHeader(screen != 203 && screen != 205 && screen != 206 && screen != 207 && screen != 208);
    }

    /**
     * Sets headerHeight to the view height minus the body area: 196 pixels are kept when
     * isLandscape returns 0 and 170 otherwise. The title image height is added when the title is
     * shown, and the result is never less than the corner image height. A 320 pixel tall view with
     * isLandscape 0 gives 124 plus the title height.
     */
    public static void layoutHeader(boolean withTitle) {
        GameScreen.getViewWidth();
        int height = GameScreen.getViewHeight();
        headerHeight = 0;
        int reserved = 0;
        if (GameScreen.isLandscape() == 0) {
            reserved += 196;
        } else {
            reserved += 170;
        }
        headerHeight = height - reserved;
        if (withTitle) {
            headerHeight += headerImage.getHeight();
        }
        if (headerHeight < cornerImage.getHeight()) {
            headerHeight = cornerImage.getHeight();
        }
    }

    /**
     * Paints the tiled background under the header, then inside the header a fill colour, the
     * footer aligned to its bottom, optional side panels, the face image and the centred title. It
     * returns headerHeight, which paint uses as headerY.
     */
    public static int paintHeader(Graphics graphics, boolean withTitle, boolean withPanels) {
        int width = GameScreen.getViewWidth();
        paintBackground(graphics, width, GameScreen.getViewHeight(), headerHeight);
        Draw.pushClip(graphics);
        Draw.setClipRect(graphics, 0, 0, width, headerHeight);
        Draw.setColor(graphics, 3433132);
        Draw.fillRectOffset(graphics, 0, 0, width, headerHeight);
        int footerHeight;
        int visible = footerHeight = footerImage.getHeight();
        int srcY = 0;
        int destY = 0;
        if (headerHeight > footerHeight) {
            // footer fits, place it at the bottom of the header
            destY = headerHeight - footerHeight;
        } else {
            // footer taller than the header, clip its top
            visible = headerHeight;
            srcY = footerHeight - visible;
        }
        Draw.drawImageRegion(graphics, footerImage, 0, destY, 0, srcY, width, visible);
        if (withPanels) {
            Draw.drawImage(graphics, panelLeft, 0, 0);
            Draw.drawImage(graphics, panelRight, width - panelRight.getWidth(), 0);
        }
        // The face sits on the header's bottom unless that would put its top above the title or
        // top bar. It then starts 5 percent of its height above that limit, and only the part down
        // to the header's bottom is drawn.
        int faceY = headerHeight - faceMid.getHeight();
        int minY;
        if (withTitle) {
            minY = headerImage.getHeight();
        } else {
            minY = topBar.getHeight();
        }
        if (faceY < minY) {
            faceY = minY - (int) (faceMid.getHeight() * 0.05);
        }
        int faceVisible = headerHeight - faceY;
        Draw.drawImageRegion(graphics, faceMid, 0, faceY, 0, 0, faceMid.getWidth(), faceVisible);
        if (withTitle) {
            // The title's top is placed at one thirty-second of the header height.
            Draw.drawImage(graphics, headerImage, (width >> 1) - (headerImage.getWidth() >> 1), headerHeight >> 5);
        }
        Draw.popClip(graphics);
        return headerHeight;
    }

    // top strip whose caption alternates between the title and the player name
    private static void paintFace(Graphics graphics) {
        paintTiles(graphics);
        // For 20 paints the caption is drawn in smallFont. On the next paint it is drawn once in
        // font, shifted by titleOffset or nameOffset to stay centred on the same spot; then the
        // counter resets and blinkPhase flips, so title and name alternate every 21 paints.
        if (blinkCounter < 20) {
            if (!blinkPhase) {
                int titleX = GameScreen.getViewWidth() >> 5;
                int titleY = GameScreen.smallFont.lineHeight / 3;
                int titleWidth = GameScreen.getViewWidth();
                GameScreen.getViewHeight();
                GameScreen.smallFont.drawMessage(graphics, titleId, titleX, titleY, titleWidth, 4, 0);
                // The mark after the title shows in alternate mode, except during a run set up in
                // mode 3.
                if (!choosing) {
                    if (GameScreen.altMode) {
                        int markX = (GameScreen.getViewWidth() >> 5)
                                + GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray());
                        int markY = GameScreen.smallFont.lineHeight / 3
                                + (GameScreen.smallFont.lineHeight - markImage.getHeight() >> 1);
                        Draw.drawImage(graphics, markImage, markX, markY);
                    }
                } else if (GameScreen.altMode && mode != 3) {
                    int markX = (GameScreen.getViewWidth() >> 5)
                            + GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray());
                    int markY = GameScreen.smallFont.lineHeight / 3
                            + (GameScreen.smallFont.lineHeight - markImage.getHeight() >> 1);
                    Draw.drawImage(graphics, markImage, markX, markY);
                }
            } else {
                GameScreen.smallFont.drawMarkedText(graphics, nameChars, GameScreen.getViewWidth() >> 5,
                        GameScreen.smallFont.lineHeight / 3, 0);
            }
            blinkCounter++;
        } else {
            if (!blinkPhase) {
                int titleX = (GameScreen.getViewWidth() >> 5) + titleOffset;
                int titleY = GameScreen.smallFont.lineHeight / 3;
                int titleWidth = GameScreen.getViewWidth();
                GameScreen.getViewHeight();
                GameScreen.font.drawMessage(graphics, titleId, titleX, titleY, titleWidth, 4, 0);
                if (!choosing) {
                    if (GameScreen.altMode) {
                        int markX = (GameScreen.getViewWidth() >> 5)
                                + GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray());
                        int markY = GameScreen.smallFont.lineHeight / 3
                                + (GameScreen.smallFont.lineHeight - markImage.getHeight() >> 1);
                        Draw.drawImage(graphics, markImage, markX, markY);
                    }
                } else if (GameScreen.altMode && mode != 3) {
                    int markX = (GameScreen.getViewWidth() >> 5)
                            + GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray());
                    int markY = GameScreen.smallFont.lineHeight / 3
                            + (GameScreen.smallFont.lineHeight - markImage.getHeight() >> 1);
                    Draw.drawImage(graphics, markImage, markX, markY);
                }
            } else {
                GameScreen.font.drawMarkedText(graphics, nameChars, (GameScreen.getViewWidth() >> 5) + nameOffset,
                        GameScreen.smallFont.lineHeight / 3, 0);
            }
            blinkCounter = 0;
            blinkPhase = !blinkPhase;
        }
        // The badge is centred 27.5 percent of the corner image width from the right edge and 47.5
        // percent of its height down.
        if (badgeImage != null) {
            Draw.drawImage(graphics, badgeImage,
                    GameScreen.getViewWidth() - (int) (cornerImage.getWidth() * 0.275) - (badgeImage.getWidth() >> 1),
                    (int) (cornerImage.getHeight() * 0.475) - (badgeImage.getHeight() >> 1));
        }
    }

    // tile the decorative pattern across the top strip
    public static int paintTiles(Graphics graphics) {
        // Repeats the top bar over the width left of the corner image, then draws the corner at
        // the right edge over any tile that runs under it; it returns 0.
        int tileWidth = topBar.getWidth();
        topBar.getHeight();
        int end = GameScreen.getViewWidth() - cornerImage.getWidth();
        for (int x = 0; x < end; x += tileWidth) {
            Draw.drawImage(graphics, topBar, x, 0);
        }
        Draw.drawImage(graphics, cornerImage, GameScreen.getViewWidth() - cornerImage.getWidth(), 0);
        return 0;
    }

    /**
     * Sets the message area under the header. In portrait it is full width and, when there is
     * text, stops above the cursor sprite; otherwise it is inset on both sides by the cursor
     * sprite height. With apply set, the text is wrapped to the width minus 4 and GameScreen.panel
     * is set up to scroll those lines; with apply false only the size fields change.
     */
    private static void layoutText(int width, int height, char[] text, boolean centered, boolean apply) {
        leftPad = 0;
        msgY = headerHeight;
        msgWidth = width;
        msgHeight = height - headerHeight;
        if (width < height) {
            if (text != null) {
                msgHeight -= GameScreen.cursorSprite.getCellHeight();
            }
        } else {
            leftPad = GameScreen.cursorSprite.getCellHeight();
            msgWidth -= 2 * leftPad;
        }
        if (apply) {
            GameScreen.textFont.releaseLines();
            GameScreen.panel.setBounds(leftPad, msgY, msgWidth, msgHeight, 2);
            int lines = GameScreen.textFont.wrapLines(text, msgWidth - 4, centered);
            GameScreen.panel.setScroll(leftPad, lines);
            GameScreen.panel.enabled = true;
        }
    }

    /**
     * Compares the seen flags with the current done and owned flags for the chosen player. Type 0
     * pairs seenA with doneB and seenC with ownedA, type 1 pairs seenB with doneC and seenD with
     * ownedB, and type 4 pairs seenE with doneA and seenF with ownedC. Any other type reports no
     * change.
     */
    private static boolean hasChanged(int type, int index) {
        if (type == 0) {
            if (GameScreen.seenA[GameScreen.selectedPlayer][index] != GameScreen.doneB[GameScreen.selectedPlayer][index]
                    || GameScreen.seenC[GameScreen.selectedPlayer][index] != GameScreen.ownedA[GameScreen.selectedPlayer][index]) {
                return true;
            }
        } else if (type == 1) {
            if (GameScreen.seenB[GameScreen.selectedPlayer][index] != GameScreen.doneC[GameScreen.selectedPlayer][index]
                    || GameScreen.seenD[GameScreen.selectedPlayer][index] != GameScreen.ownedB[GameScreen.selectedPlayer][index]) {
                return true;
            }
        } else if (type == 4 && (GameScreen.seenE[GameScreen.selectedPlayer][index] != GameScreen.doneA[GameScreen.selectedPlayer][index]
                || GameScreen.seenF[GameScreen.selectedPlayer][index] != GameScreen.ownedC[GameScreen.selectedPlayer][index])) {
            return true;
        }
        return false;
    }

    /**
     * Prepares a special screen. It lays out the header for it, loads what it draws, computes its
     * data and sets up the selection. Several cases read the stack entry just below stackTop, so
     * the opening list must already be pushed.
     */
    public static void enterScreen(int screen) {
        layoutFor(screen);
        switch (screen) {
            case 200: {
                GameScreen.textFont.releaseLines();
                GameScreen.textFont.scrollPos = 0;
                GameScreen.textFont.scrollVel = 0;
                // Screen 200 shows the app title, two line breaks and text 22 as one centred
                // message in the scrolling panel.
                char[] title = messageChars = GameScreen.textFont.encode(
                        new StringBuffer().append("").append(GameScreen.getAppTitle()).append("\n\n").toString());
                messageChars = Draw.concatChars(title, GameScreen.getText(22).toCharArray());
                layoutText(GameScreen.getViewWidth(), GameScreen.getViewHeight(), messageChars, true, true);
                GameScreen.setSelection(-1, 2);
                return;
            }
            case 201:
                // Once the link is ready, the link screen loads one of two images by link type;
                // either way the cursor is hidden and the session cleaned up.
                if (GameScreen.linkReady) {
                    GameScreen.showCursor = false;
                    SessionManager.startCleanup();
                    if (GameScreen.linkType == 1) {
                        linkImage = GameScreen.loadImage("/NoWapLink1.png");
                        GameScreen.setSelection(-1, 2);
                        break;
                    }
                    linkImage = GameScreen.loadImage("/WapLink1.png");
                    GameScreen.setSelection(0, 2);
                    break;
                }
                GameScreen.showCursor = false;
                SessionManager.startCleanup();
                return;
            case 202:
                showTip();
                return;
            case 203: {
                // reloadNeeded is set so that leaving the chart reloads the header images, unless
                // a transition clears it before leaving. clearImages frees the title and side
                // panels while the chart's own images are loaded.
                reloadNeeded = true;
                clearImages();
                if (rowNum == null) {
                    rowNum = ResourceReader.createImage(27, 12);
                }
                if (selNum == null) {
                    selNum = ResourceReader.createImage(28, 12);
                }
                if (flagNum == null) {
                    flagNum = ResourceReader.createImage(29, 12);
                }
                if (pipImage == null) {
                    pipImage = ResourceReader.createImage(30, 12);
                }
                if (altLeft == null) {
                    altLeft = ResourceReader.createImage(31, 12);
                }
                if (rowLeft == null) {
                    rowLeft = ResourceReader.createImage(32, 12);
                }
                if (altMid == null) {
                    altMid = ResourceReader.createImage(23, 12);
                }
                if (rowMid == null) {
                    rowMid = ResourceReader.createImage(24, 12);
                }
                if (altRight == null) {
                    altRight = ResourceReader.createImage(33, 12);
                }
                if (rowRight == null) {
                    rowRight = ResourceReader.createImage(34, 12);
                }
                if (flagLeft == null) {
                    flagLeft = ResourceReader.createImage(35, 12);
                }
                if (selLeft == null) {
                    selLeft = ResourceReader.createImage(36, 12);
                }
                if (flagMid == null) {
                    flagMid = ResourceReader.createImage(25, 12);
                }
                if (selMid == null) {
                    selMid = ResourceReader.createImage(26, 12);
                }
                if (flagRight == null) {
                    flagRight = ResourceReader.createImage(37, 12);
                }
                if (selRight == null) {
                    selRight = ResourceReader.createImage(38, 12);
                }
                if (gaugeSprite == null) {
                    gaugeSprite = new SpriteSheet(39, 12, 2, 1);
                }
                if (scrollArrows == null) {
                    scrollArrows = new SpriteSheet(40, 12, 4, 1);
                }
                // The parent list and its saved row pick the data. Lists 13 and 14 choose one of
                // ten histories (rows 0 to 4 from the A arrays, 5 to 9 from the B arrays), lists
                // 15 and 16 one of three C histories, and any other parent uses the player's
                // overall run history.
                int selected = stackValues[stackTop - 1];
                if (stackScreens[stackTop - 1] != 13 && stackScreens[stackTop - 1] != 14) {
                    if (stackScreens[stackTop - 1] != 15 && stackScreens[stackTop - 1] != 16) {
                        titleId = 53;
                        titleCode = 53;
                        badgeImage = iconB;
                        itemCount = GameScreen.itemCounts[GameScreen.selectedPlayer];
                        progress = GameScreen.pctOwned[GameScreen.selectedPlayer];
                        flags = null;
                    } else {
                        switch (selected) {
                            case 0:
                                titleId = Layout.labelIds[Layout.labelIndex[stackValues[stackTop - 1]]];
                                titleCode = 54;
                                badgeImage = iconA;
                                itemCount = GameScreen.valsC[GameScreen.selectedPlayer][0];
                                progress = GameScreen.pctC[GameScreen.selectedPlayer][0];
                                flags = GameScreen.flagC[GameScreen.selectedPlayer][0];
                                break;
                            case 1:
                                titleId = Layout.labelIds[Layout.labelIndex[stackValues[stackTop - 1]]];
                                titleCode = 54;
                                badgeImage = iconA;
                                itemCount = GameScreen.valsC[GameScreen.selectedPlayer][1];
                                progress = GameScreen.pctC[GameScreen.selectedPlayer][1];
                                flags = GameScreen.flagC[GameScreen.selectedPlayer][1];
                                break;
                            case 2:
                                titleId = Layout.labelIds[Layout.labelIndex[stackValues[stackTop - 1]]];
                                titleCode = 54;
                                badgeImage = iconA;
                                itemCount = GameScreen.valsC[GameScreen.selectedPlayer][2];
                                progress = GameScreen.pctC[GameScreen.selectedPlayer][2];
                                flags = GameScreen.flagC[GameScreen.selectedPlayer][2];
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    switch (selected) {
                        case 0:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][0];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][0];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][0];
                            break;
                        case 1:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][1];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][1];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][1];
                            break;
                        case 2:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][2];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][2];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][2];
                            break;
                        case 3:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][3];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][3];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][3];
                            break;
                        case 4:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][4];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][4];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][4];
                            break;
                        case 5:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][0];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][0];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][0];
                            break;
                        case 6:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][1];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][1];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][1];
                            break;
                        case 7:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][2];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][2];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][2];
                            break;
                        case 8:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][3];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][3];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][3];
                            break;
                        case 9:
                            titleId = Layout.labelIds[selected];
                            titleCode = 48;
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][4];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][4];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][4];
                            break;
                        default:
                            break;
                    }
                }
                blinkCounter = 0;
                blinkPhase = false;
                // The offsets are half the width difference between the two fonts; widths of 80 in
                // smallFont and 100 in font give -10.
                titleOffset = GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray())
                        - GameScreen.font.measure(GameScreen.getText(titleId).toCharArray()) >> 1;
                nameChars = GameScreen.smallFont.encode(GameScreen.playerNames[GameScreen.selectedPlayer]);
                nameOffset = GameScreen.smallFont.measure(nameChars) - GameScreen.font.measure(nameChars) >> 1;
                // start on the newest of the (at most ten) shown entries
                if (itemCount <= 10) {
                    // With no entries the cursor becomes -1.
                    cursor = itemCount - 1;
                } else {
                    cursor = 9;
                }
                // Selection setup by parent: list 8 with runs and list 1 get one layout, lists 13
                // and 15 another, and any other parent, including list 8 without runs, a third.
                if (stackScreens[stackTop - 1] != 1 && stackScreens[stackTop - 1] != 13
                        && stackScreens[stackTop - 1] != 15) {
                    if (stackScreens[stackTop - 1] != 8 || GameScreen.itemCounts[GameScreen.selectedPlayer] <= 0) {
                        GameScreen.setSelection(-1, 2);
                        break;
                    }
                } else if (stackScreens[stackTop - 1] != 1) {
                    GameScreen.setSelection(0, -1);
                    break;
                }
                GameScreen.setSelection(0, 2);
                return;
            }
            case 204:
                if (nameLabel == null) {
                    nameLabel = ResourceReader.createImage(15, 10);
                }
                if (nameKeys == null) {
                    nameKeys = new SpriteSheet(17, 10, 4, 1);
                }
                // When a player is already chosen and list 0 is current, name entry is skipped and
                // list 1 is shown instead.
                if (GameScreen.selectedPlayer != -1 && screenId == 0) {
                    currentScreen = 1;
                    setScreen(1);
                    break;
                }
                nameState = 0;
                if (GameScreen.selectedPlayer != -1) {
                    nameSlot = GameScreen.selectedPlayer;
                } else {
                    nameSlot = 0;
                }
                GameScreen.setSelection(0, 2);
                return;
            case 205:
                // Result screen: resets the sound and reveal state, frees the title and side
                // panels, and loads the faces and sprite sheets. menuImages is filled in
                // resultKind order and menuSprites in resultIndex order, and then the message is
                // built and laid out.
                pendingSound = 0;
                pendingSoundId = -1;
                playTrack = true;
                reloadNeeded = true;
                pendingReveal = false;
                clearImages();
                if (bgImage == null) {
                    bgImage = ResourceReader.createImage(50, 14);
                }
                if (faceEmpty == null) {
                    faceEmpty = ResourceReader.createImage(43, 13);
                }
                if (faceGood == null) {
                    faceGood = ResourceReader.createImage(42, 13);
                }
                if (faceBad == null) {
                    faceBad = ResourceReader.createImage(45, 13);
                }
                if (menuSprite == null) {
                    menuSprite = new SpriteSheet(46, 13, 2, 1);
                }
                if (menuSprite2 == null) {
                    menuSprite2 = new SpriteSheet(47, 13, 2, 1);
                }
                if (faceSprite == null) {
                    faceSprite = new SpriteSheet(48, 13, 5, 1);
                }
                menuImages = new Image[4];
                menuImages[0] = faceEmpty;
                menuImages[1] = faceMid;
                menuImages[2] = faceGood;
                menuImages[3] = faceBad;
                menuSprites = new SpriteSheet[2];
                menuSprites[0] = menuSprite2;
                menuSprites[1] = menuSprite;
                computeStaticFlags();
                layoutMessage(false);
                messagePending = false;
                // An older session is cleaned up when computeStaticFlags queued a sound or no
                // session runs, so the paint can start the new one.
                if (pendingSound != 0 || !SessionManager.checkSession()) {
                    SessionManager.startCleanup();
                }
                return;
            case 206:
                startTimerOrPaint();
                return;
            case 207: {
                // After a run the detail shows the newest entry (capped at index 9); otherwise it
                // shows the column selected on the chart.
                if (inBattle) {
                    if ((detailRow = GameScreen.itemCounts[GameScreen.selectedPlayer] - 1) >= 10) {
                        detailRow = 9;
                    }
                } else {
                    detailRow = cursor;
                }
                if (rankSprite == null) {
                    rankSprite = new SpriteSheet(41, 12, 6, 1);
                }
                if (stackScreens[stackTop - 1] != 8) {
                    GameScreen.setSelection(0, -1);
                } else {
                    GameScreen.setSelection(-1, 2);
                }
                titleId = 57;
                badgeImage = iconB;
                blinkCounter = 0;
                blinkPhase = false;
                titleOffset = GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray())
                        - GameScreen.font.measure(GameScreen.getText(titleId).toCharArray()) >> 1;
                nameChars = GameScreen.smallFont.encode(GameScreen.playerNames[GameScreen.selectedPlayer]);
                nameOffset = GameScreen.smallFont.measure(nameChars) - GameScreen.font.measure(nameChars) >> 1;
                return;
            }
            case 208:
                computeStats();
                break;
            default:
                break;
        }
    }

    /**
     * Releases what enterScreen loaded for the screen being left. Leaving screen 200, or screen
     * 201 once linkReady is set, also pops the stack into nextScreen. Screens 203 and 205 call
     * reloadImages, which acts only when reloadNeeded is set, and leaving 205 cleans up the
     * session when a sound was queued.
     */
    private static void leaveScreen(int screen) {
        switch (screen) {
            case 200:
                GameScreen.textFont.releaseLines();
                nextScreen = popState();
                return;
            case 201:
                if (GameScreen.linkReady) {
                    linkImage = null;
                    nextScreen = popState();
                }
                GameScreen.showCursor = true;
                return;
            case 202:
                GameScreen.textFont.releaseLines();
                return;
            case 203:
                rowNum = null;
                selNum = null;
                flagNum = null;
                pipImage = null;
                altLeft = null;
                rowLeft = null;
                altMid = null;
                rowMid = null;
                altRight = null;
                rowRight = null;
                flagLeft = null;
                selLeft = null;
                flagMid = null;
                selMid = null;
                flagRight = null;
                selRight = null;
                gaugeSprite = null;
                scrollArrows = null;
                reloadImages();
                return;
            case 204:
                nameLabel = null;
                nameKeys = null;
                return;
            case 205:
                menuImages[0] = null;
                menuImages[1] = null;
                menuImages[2] = null;
                menuImages[3] = null;
                menuImages = null;
                menuSprites[0] = null;
                menuSprites[1] = null;
                menuSprites = null;
                bgImage = null;
                faceEmpty = null;
                faceGood = null;
                faceBad = null;
                menuSprite = null;
                menuSprite2 = null;
                faceSprite = null;
                reloadImages();
                GameScreen.textFont.releaseLines();
                if (pendingSound != 0) {
                    SessionManager.startCleanup();
                }
                return;
            case 206:
                releaseImages();
                return;
            case 207:
                rankSprite = null;
                break;
            default:
                break;
        }
    }

    /**
     * Shows a help text in the scrolling panel. The row last chosen picks one of six texts, and
     * any other row keeps 32. On list 9, GameScreen.shareChoice decides instead, and values not
     * listed give 93.
     */
    private static void showTip() {
        tipIndex = 32;
        switch (lastSelected) {
            case 0:
                tipIndex = 33;
                break;
            case 1:
                tipIndex = 92;
                break;
            case 2:
                tipIndex = 117;
                break;
            case 3:
                tipIndex = 119;
                break;
            case 4:
                tipIndex = 93;
                break;
            case 5:
                tipIndex = 95;
                break;
            default:
                break;
        }
        if (screenId == 9) {
            tipIndex = 93;
            if (GameScreen.shareChoice == 2) {
                tipIndex = 119;
            }
            if (GameScreen.shareChoice == 0) {
                tipIndex = 92;
            }
            if (GameScreen.shareChoice == 4) {
                tipIndex = 95;
            }
            if (GameScreen.shareChoice == 1) {
                tipIndex = 117;
            }
        }
        GameScreen.textFont.releaseLines();
        GameScreen.textFont.scrollPos = 0;
        GameScreen.textFont.scrollVel = 0;
        // The panel runs from headerY down, stopping above the cursor sprite in portrait, and is
        // Layout.panelWidth wide and centred.
        int panelH = GameScreen.getViewHeight() - headerY;
        if (GameScreen.getViewWidth() < GameScreen.getViewHeight()) {
            panelH -= GameScreen.cursorSprite.getCellHeight();
        }
        GameScreen.panel.setBounds(GameScreen.getViewWidth() - Layout.panelWidth >> 1, headerY, Layout.panelWidth,
                panelH, 2);
        int lines = GameScreen.textFont.wrapLines(GameScreen.texts[tipIndex].toCharArray(), Layout.panelWidth - 4, true);
        GameScreen.panel.setScroll(GameScreen.getViewWidth(), lines);
        GameScreen.panel.enabled = true;
        GameScreen.setSelection(-1, 2);
    }

    /**
     * Draws name entry. State 0 shows the three stored names with the chosen slot highlighted and
     * a bottom hint that acts as confirm. State 1 shows the two options, the eight letter cells
     * and, while editing, the cursor markers and arrows. Hit areas and hit flags recorded here are
     * read by the next input call.
     */
    private static void paintNameEntry(Graphics graphics) {
        BitmapFont rowFont = GameScreen.font;
        GameScreen.showCursor = true;
        int viewHeight = GameScreen.getViewHeight();
        GameScreen.font.drawMessage(graphics, 120,
                GameScreen.getViewWidth() - GameScreen.font.measure(GameScreen.getText(120).toCharArray()) >> 1,
                headerY - GameScreen.font.endCapImage.getHeight(), GameScreen.getViewWidth(), 4, 1);
        switch (nameState) {
            case 0: {
                Draw.drawPanel(graphics, (GameScreen.getViewWidth() >> 1) - (Layout.boxWidth >> 1), headerY,
                        Layout.boxWidth, GameScreen.font.endCapImage.getHeight() * 3 + 4, GameScreen.panelFill);
                for (int i = 0; i < 3; i++) {
                    char[] name = GameScreen.font.encode(GameScreen.playerNames[i]);
                    GameScreen.font.drawAlignedText(graphics, name,
                            GameScreen.getViewWidth() - GameScreen.font.measure(name) >> 1,
                            headerY + GameScreen.font.endCapImage.getHeight() * i + 2, GameScreen.getViewWidth(), 4,
                            i == nameSlot ? 2 : 0);
                    // Slot boxes take row slots 0 to 2 in rowBounds; a tap highlights the slot
                    // and, when consumeSkip allows, confirms it.
                    rowBounds[i * 5 + 1] = (GameScreen.getViewWidth() >> 1) - (Layout.boxWidth >> 1);
                    rowBounds[i * 5 + 2] = GameScreen.font.drawY;
                    rowBounds[i * 5 + 3] = Layout.boxWidth;
                    rowBounds[i * 5 + 4] = GameScreen.font.lineSpan;
                    int hit;
                    if ((hit = hitTestRow(i)) != -1) {
                        nameSlot = hit;
                    }
                    if (hit != -1 && GameScreen.consumeSkip()) {
                        GameScreen.pendingKeyCode = -5;
                    }
                }
                GameScreen.font.drawMessage(graphics, 121,
                        GameScreen.getViewWidth() - GameScreen.font.measure(GameScreen.getText(121).toCharArray()) >> 1,
                        viewHeight - GameScreen.font.endCapImage.getHeight(), GameScreen.getViewWidth(), 4, 1);
                // the hint line at the bottom doubles as a confirm button
                rowBounds[1] = (GameScreen.getViewWidth() >> 1) - (Layout.boxWidth >> 1);
                // The hint's box is one cursor sprite tall and ends at the bottom of the hint
                // text. It reuses row 0's slot in rowBounds, replacing slot 0's box after that row
                // was tested.
                rowBounds[2] = GameScreen.font.drawY + GameScreen.font.lineSpan - GameScreen.cursorSprite.getCellHeight();
                rowBounds[3] = Layout.boxWidth;
                rowBounds[4] = GameScreen.cursorSprite.getCellHeight();
                int hit;
                if ((hit = hitTestRow(0)) != -1) {
                    submitPending = true;
                }
                if (hit != -1 && GameScreen.consumeSkip()) {
                    GameScreen.pendingKeyCode = -5;
                    return;
                }
                break;
            }
            case 1:
                Draw.drawPanel(graphics, (GameScreen.getViewWidth() >> 1) - (Layout.boxWidth >> 1), headerY,
                        Layout.boxWidth, GameScreen.font.endCapImage.getHeight() * 5 + 4, GameScreen.panelFill);
                for (int i = 0; i < 2; i++) {
                    // The second option is greyed while no player is chosen; handleInput ignores
                    // it then.
                    if (GameScreen.selectedPlayer == -1 && i == 1) {
                        rowFont = GameScreen.altFont;
                    }
                    rowFont.drawMessage(graphics, menuTextIds[i],
                            GameScreen.getViewWidth() - GameScreen.font.measure(GameScreen.getText(menuTextIds[i]).toCharArray()) >> 1,
                            headerY + GameScreen.font.endCapImage.getHeight() * (i + 3) + 2, GameScreen.getViewWidth(), 4,
                            i == textIndex ? 2 : 0);
                    // The option boxes are tappable only while not editing, so taps on the letter
                    // area do not move the option highlight.
                    if (!nameEditing) {
                        rowBounds[i * 5 + 1] = (GameScreen.getViewWidth() >> 1) - (Layout.boxWidth >> 1);
                        rowBounds[i * 5 + 2] = GameScreen.font.drawY;
                        rowBounds[i * 5 + 3] = Layout.boxWidth;
                        rowBounds[i * 5 + 4] = GameScreen.font.lineSpan;
                        int hit;
                        if ((hit = hitTestRow(i)) != -1) {
                            textIndex = hit;
                        }
                        if (hit != -1 && GameScreen.consumeSkip()) {
                            GameScreen.pendingKeyCode = -5;
                        }
                    }
                }
                Draw.drawImage(graphics, nameLabel, GameScreen.getViewWidth() - 101 >> 1,
                        headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1) - 10);
                // Letters sit in eight cells of the key sprite's width, centred as a group, and
                // spaces are left blank.
                for (int i = 0; i < 8; i++) {
                    if (nameBuffer[i] != ' ') {
                        char[] letter = GameScreen.font.encode(new StringBuffer().append(nameBuffer[i]).append("").toString());
                        GameScreen.font.drawAlignedText(graphics, letter,
                                (GameScreen.getViewWidth() >> 1) - (nameKeys.getCellWidth() << 3 >> 1)
                                        + nameKeys.getCellWidth() * i
                                        + (nameKeys.getCellWidth() - GameScreen.font.measure(letter) >> 1) + 1,
                                headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1)
                                        - (GameScreen.font.endCapImage.getHeight() >> 1),
                                GameScreen.getViewWidth(), 4, 0);
                    }
                }
                if (nameEditing) {
                    // Cells 3 and 2 are drawn on the left and right of the box, and cells 1 and 0
                    // above and below the letter at nameCursor.
                    nameKeys.drawCell(graphics, 3, (GameScreen.getViewWidth() - 101 >> 1) - nameKeys.getCellWidth(),
                            headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1) - (nameKeys.getCellHeight() >> 1));
                    nameKeys.drawCell(graphics, 2, (GameScreen.getViewWidth() >> 1) + 50,
                            headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1) - (nameKeys.getCellHeight() >> 1));
                    nameKeys.drawCell(graphics, 1,
                            (GameScreen.getViewWidth() >> 1) - (nameKeys.getCellWidth() << 3 >> 1)
                                    + nameKeys.getCellWidth() * nameCursor,
                            headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1) - 10 - nameKeys.getCellHeight());
                    nameKeys.drawCell(graphics, 0,
                            (GameScreen.getViewWidth() >> 1) - (nameKeys.getCellWidth() << 3 >> 1)
                                    + nameKeys.getCellWidth() * nameCursor,
                            headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1) + 10);
                    // pointer areas above, below, left and right of the input box act as arrow keys
                    slotUp = false;
                    slotDown = false;
                    arrowLeftHit = false;
                    arrowRightHit = false;
                    // The areas are 100 pixels deep around the 101 pixel wide box. Up ends 10
                    // pixels above the letter row and down starts 10 below it. The side areas are
                    // 100 pixels wide and reach from 50 above the row to 50 below it.
                    int boxX = GameScreen.getViewWidth() - 101 >> 1;
                    int upY = headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1) - 10 - 100;
                    if (GameScreen.pointerX >= boxX && GameScreen.pointerX <= boxX + 101 && GameScreen.pointerY >= upY
                            && GameScreen.pointerY <= upY + 100) {
                        slotUp = true;
                    }
                    int downY = headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1) - 10 + 20;
                    if (GameScreen.pointerX >= boxX && GameScreen.pointerX <= boxX + 101 && GameScreen.pointerY >= downY
                            && GameScreen.pointerY <= downY + 100) {
                        slotDown = true;
                    }
                    int sideY = headerY + (GameScreen.font.endCapImage.getHeight() * 3 >> 1) - 10 - 40;
                    int leftX = (GameScreen.getViewWidth() - 101 >> 1) - 100;
                    if (GameScreen.pointerX >= leftX && GameScreen.pointerX <= leftX + 100 && GameScreen.pointerY >= sideY
                            && GameScreen.pointerY <= sideY + 100) {
                        arrowLeftHit = true;
                    }
                    int rightX = (GameScreen.getViewWidth() - 101 >> 1) + 101;
                    if (GameScreen.pointerX >= rightX && GameScreen.pointerX <= rightX + 100 && GameScreen.pointerY >= sideY
                            && GameScreen.pointerY <= sideY + 100) {
                        arrowRightHit = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    // builds the result message, face and sound for the result screen
    private static void computeStaticFlags() {
        boolean alreadyOwned = false;
        int latest = 0;
        GameScreen.getViewHeight();
        // Each result starts its unlock animation at frame 0 with the flash on and the closing
        // message off.
        animFrame = 0;
        flashing = true;
        animFinished = false;
        closing = false;
        int textId = 0;
        // The result depends on the list just below the result screen on the stack and its saved
        // row.
        switch (stackScreens[stackTop - 1]) {
            case 1:
            case 8: {
                // Row 4 of lists 1 and 8 shows text 159 under the name-entry title; handleInput
                // resets the saved data if this is confirmed.
                if (stackValues[stackTop - 1] == 4) {
                    titleId = 120;
                    resultKind = 1;
                    message = GameScreen.textFont.decode(159);
                    GameScreen.setSelection(0, 1);
                    break;
                }
                if (stackScreens[stackTop - 1] == 1) {
                    titleId = 53;
                    resultKind = 1;
                    badgeImage = iconB;
                    // After a run from list 1, the newest entry's percentage picks the face and a
                    // random message from a group. Below 40 gives face 0 and group 0, below 60 and
                    // below 80 give face 1 with groups 1 and 2, below 100 gives face 3 with group
                    // 3, and 100 gives face 3 with group 4. For example, 72 gives face 1 and group
                    // 2.
                    if (inBattle) {
                        itemCount = GameScreen.itemCounts[GameScreen.selectedPlayer];
                        progress = GameScreen.pctOwned[GameScreen.selectedPlayer];
                        // latest stays 0 when there are no entries, so progress[0] is read even
                        // then.
                        if (itemCount > 0) {
                            if (itemCount <= 10) {
                                latest = itemCount - 1;
                            } else {
                                latest = 9;
                            }
                        }
                        if (progress[latest] < 40) {
                            resultKind = 0;
                            // Draw.randomInt's upper bound is the group's last index: 2 for
                            // three-text groups and 1 for the last group.
                            message = GameScreen.textFont.decode(helpGroups[0][Draw.randomInt(0, 2)]);
                            pendingSound = 4;
                            pendingSoundId = 0;
                        } else if (progress[latest] < 60) {
                            resultKind = 1;
                            message = GameScreen.textFont.decode(helpGroups[1][Draw.randomInt(0, 2)]);
                            pendingSound = 4;
                            pendingSoundId = 0;
                        } else if (progress[latest] < 80) {
                            resultKind = 1;
                            message = GameScreen.textFont.decode(helpGroups[2][Draw.randomInt(0, 2)]);
                            pendingSound = 3;
                            pendingSoundId = 0;
                        } else if (progress[latest] < 100) {
                            resultKind = 3;
                            message = GameScreen.textFont.decode(helpGroups[3][Draw.randomInt(0, 2)]);
                            pendingSound = 3;
                            pendingSoundId = 0;
                        } else {
                            resultKind = 3;
                            message = GameScreen.textFont.decode(helpGroups[4][Draw.randomInt(0, 1)]);
                            pendingSound = 3;
                            pendingSoundId = 0;
                        }
                    } else {
                        message = GameScreen.textFont.decode(helpTexts1[Draw.randomInt(0, helpTexts1.length - 1)]);
                    }
                    pendingSound = 1;
                    pendingSoundId = -1;
                    GameScreen.setSelection(0, 2);
                    break;
                }
                // List 8 builds a summary from the radar values. An index is chosen for the
                // largest and for the smallest of the four axes, stored in the order Y, W, Z, X,
                // and the texts at those indices in orderA and orderB are joined.
                titleId = 50;
                resultKind = 1;
                badgeImage = null;
                int maxSearch = 0;
                int minSearch = 0;
                float[] radarAxes = new float[4];
                radarAxes[0] = radarY;
                radarAxes[slot1] = radarW;
                radarAxes[slot2] = radarZ;
                radarAxes[slot3] = radarX;
                int[] radarDeltas = new int[4];
                radarDeltas[0] = deltaY;
                radarDeltas[slot1] = deltaW;
                radarDeltas[slot2] = deltaZ;
                radarDeltas[slot3] = deltaX;
                float maxVal = Draw.maxFloat(radarX, Draw.maxFloat(radarY, Draw.maxFloat(radarZ, radarW)));
                float minVal = Draw.minFloat(radarX, Draw.minFloat(radarY, Draw.minFloat(radarZ, radarW)));
                System.out.println(new StringBuffer().append(maxVal).append("").toString());
                System.out.println(new StringBuffer().append(minVal).append("").toString());
                int maxIdx = 0;
                do {
                    if (radarAxes[maxSearch] == maxVal && radarDeltas[maxSearch] > -1.0F) {
                        maxIdx = maxSearch;
                        maxVal = radarDeltas[maxSearch];
                    }
                    maxSearch++;
                } while (maxSearch < radarAxes.length);
                int minIdx = 0;
                do {
                    if (radarAxes[minSearch] == minVal && radarDeltas[minSearch] < 101.0F) {
                        minIdx = minSearch;
                        minVal = radarDeltas[minSearch];
                    }
                    minSearch++;
                } while (minSearch < radarAxes.length);
                message = GameScreen.textFont.decode(orderA[maxIdx]);
                String minStr = GameScreen.textFont.decode(orderB[minIdx]);
                System.out.println(message);
                System.out.println(minStr);
                message = message.concat(minStr);
                GameScreen.setSelection(-1, 2);
                break;
            }
            case 13:
            case 15:
                // For lists 13 and 15, statType, statIndex, statKind and statCell locate the entry
                // and its unlock target in Layout.slotTable. In alternate mode during a run, the
                // type moves to its alternate: +2 for list 13 and +1 for list 15.
                if (stackScreens[stackTop - 1] == 13) {
                    statIndex = Draw.offsetInRegion(statType = Draw.getRegionIndex(stackValues[stackTop - 1]),
                            stackValues[stackTop - 1]);
                    if (GameScreen.altMode && inBattle) {
                        statType += 2;
                    }
                    statKind = Layout.slotTable[statType][statIndex][0];
                    // statCell is the unlock target's position inside its own region, found by
                    // Draw.offsetInRegion from the kind and the target id in the row's second
                    // column.
                    statCell = Draw.offsetInRegion(Layout.slotTable[statType][statIndex][0],
                            Layout.slotTable[statType][statIndex][1]);
                    switch (stackValues[stackTop - 1]) {
                        case 0:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][0];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][0];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][0];
                            break;
                        case 1:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][1];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][1];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][1];
                            break;
                        case 2:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][2];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][2];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][2];
                            break;
                        case 3:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][3];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][3];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][3];
                            break;
                        case 4:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsA[GameScreen.selectedPlayer][4];
                            progress = GameScreen.pctA[GameScreen.selectedPlayer][4];
                            flags = GameScreen.flagA[GameScreen.selectedPlayer][4];
                            break;
                        case 5:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][0];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][0];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][0];
                            break;
                        case 6:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][1];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][1];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][1];
                            break;
                        case 7:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][2];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][2];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][2];
                            break;
                        case 8:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][3];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][3];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][3];
                            break;
                        case 9:
                            titleId = Layout.labelIds[stackValues[stackTop - 1]];
                            badgeImage = iconC;
                            itemCount = GameScreen.valsB[GameScreen.selectedPlayer][4];
                            progress = GameScreen.pctB[GameScreen.selectedPlayer][4];
                            flags = GameScreen.flagB[GameScreen.selectedPlayer][4];
                            break;
                        default:
                            break;
                    }
                } else if (stackScreens[stackTop - 1] == 15) {
                    statType = 4;
                    if (GameScreen.altMode && inBattle) {
                        statType++;
                    }
                    statIndex = stackValues[stackTop - 1];
                    statKind = Layout.slotTable[statType][statIndex][0];
                    statCell = Draw.offsetInRegion(Layout.slotTable[statType][statIndex][0],
                            Layout.slotTable[statType][statIndex][1]);
                    switch (stackValues[stackTop - 1]) {
                        case 0:
                            titleId = Layout.labelIds[Layout.labelIndex[stackValues[stackTop - 1]]];
                            badgeImage = iconA;
                            itemCount = GameScreen.valsC[GameScreen.selectedPlayer][0];
                            progress = GameScreen.pctC[GameScreen.selectedPlayer][0];
                            flags = GameScreen.flagC[GameScreen.selectedPlayer][0];
                            break;
                        case 1:
                            titleId = Layout.labelIds[Layout.labelIndex[stackValues[stackTop - 1]]];
                            badgeImage = iconA;
                            itemCount = GameScreen.valsC[GameScreen.selectedPlayer][1];
                            progress = GameScreen.pctC[GameScreen.selectedPlayer][1];
                            flags = GameScreen.flagC[GameScreen.selectedPlayer][1];
                            break;
                        case 2:
                            titleId = Layout.labelIds[Layout.labelIndex[stackValues[stackTop - 1]]];
                            badgeImage = iconA;
                            itemCount = GameScreen.valsC[GameScreen.selectedPlayer][2];
                            progress = GameScreen.pctC[GameScreen.selectedPlayer][2];
                            flags = GameScreen.flagC[GameScreen.selectedPlayer][2];
                            break;
                        default:
                            break;
                    }
                }
                // During a run the newest entry's percentage decides. Below 80 it works as on list
                // 1, and 80 or more tries to unlock the slotTable target.
                if (inBattle) {
                    if (itemCount > 0) {
                        if (itemCount <= 10) {
                            latest = itemCount - 1;
                        } else {
                            latest = 9;
                        }
                    }
                    if (progress[latest] < 40) {
                        resultKind = 0;
                        message = GameScreen.textFont.decode(helpGroups[0][Draw.randomInt(0, 2)]);
                        pendingSound = 4;
                        pendingSoundId = 0;
                    } else if (progress[latest] < 60) {
                        resultKind = 1;
                        message = GameScreen.textFont.decode(helpGroups[1][Draw.randomInt(0, 2)]);
                        pendingSound = 4;
                        pendingSoundId = 0;
                    } else if (progress[latest] < 80) {
                        resultKind = 1;
                        message = GameScreen.textFont.decode(helpGroups[2][Draw.randomInt(0, 2)]);
                        pendingSound = 3;
                        pendingSoundId = 0;
                    } else {
                        // a good score unlocks the next item unless it is unlocked already
                        switch (statKind) {
                            // Kinds 0, 1 and 4 unlock the done entry in normal mode (resultIndex
                            // 1) and the owned entry in alternate mode (resultIndex 0). Kinds 2, 3
                            // and 5 always unlock an owned entry, and any other kind unlocks
                            // nothing.
                            case 0:
                                if (!GameScreen.altMode) {
                                    if (!(alreadyOwned = GameScreen.doneB[GameScreen.selectedPlayer][statCell])) {
                                        GameScreen.doneB[GameScreen.selectedPlayer][statCell] = true;
                                        resultIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameScreen.ownedA[GameScreen.selectedPlayer][statCell])) {
                                    GameScreen.ownedA[GameScreen.selectedPlayer][statCell] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 1:
                                if (!GameScreen.altMode) {
                                    if (!(alreadyOwned = GameScreen.doneC[GameScreen.selectedPlayer][statCell])) {
                                        GameScreen.doneC[GameScreen.selectedPlayer][statCell] = true;
                                        resultIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameScreen.ownedB[GameScreen.selectedPlayer][statCell])) {
                                    GameScreen.ownedB[GameScreen.selectedPlayer][statCell] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 2:
                                if (!(alreadyOwned = GameScreen.ownedA[GameScreen.selectedPlayer][statCell])) {
                                    GameScreen.ownedA[GameScreen.selectedPlayer][statCell] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 3:
                                if (!(alreadyOwned = GameScreen.ownedB[GameScreen.selectedPlayer][statCell])) {
                                    GameScreen.ownedB[GameScreen.selectedPlayer][statCell] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 4:
                                if (!GameScreen.altMode) {
                                    if (!(alreadyOwned = GameScreen.doneA[GameScreen.selectedPlayer][statCell])) {
                                        GameScreen.doneA[GameScreen.selectedPlayer][statCell] = true;
                                        resultIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameScreen.ownedC[GameScreen.selectedPlayer][statCell])) {
                                    GameScreen.ownedC[GameScreen.selectedPlayer][statCell] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 5:
                                if (!(alreadyOwned = GameScreen.ownedC[GameScreen.selectedPlayer][statCell])) {
                                    GameScreen.ownedC[GameScreen.selectedPlayer][statCell] = true;
                                    resultIndex = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // When nothing new was unlocked, the usual high-score faces and groups are
                        // used: group 3 below 100 and group 4 at 100.
                        if (alreadyOwned) {
                            if (progress[latest] < 100) {
                                resultKind = 3;
                                message = GameScreen.textFont.decode(helpGroups[3][Draw.randomInt(0, 2)]);
                                pendingSound = 3;
                                pendingSoundId = 0;
                            } else {
                                resultKind = 3;
                                message = GameScreen.textFont.decode(helpGroups[4][Draw.randomInt(0, 1)]);
                                pendingSound = 3;
                                pendingSoundId = 0;
                            }
                        } else {
                            // resultKind 2 shows the unlock face and sprite, and the text is
                            // chosen by kind. Kind 6 records bonusA for row 0 and bonusB for row
                            // 2, and uses text 161 once both are set or a random group-4 text
                            // before that.
                            resultKind = 2;
                            switch (statKind) {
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
                                    if (stackValues[stackTop - 1] == 0) {
                                        GameScreen.bonusA[GameScreen.selectedPlayer] = true;
                                    } else if (stackValues[stackTop - 1] == 2) {
                                        GameScreen.bonusB[GameScreen.selectedPlayer] = true;
                                    }
                                    if (GameScreen.bonusA[GameScreen.selectedPlayer] && GameScreen.bonusB[GameScreen.selectedPlayer]) {
                                        textId = 161;
                                        break;
                                    }
                                    textId = helpGroups[4][Draw.randomInt(0, 1)];
                                    break;
                                default:
                                    break;
                            }
                            message = GameScreen.textFont.decode(textId);
                            if (statKind == 2 || statKind == 3 || statKind == 5) {
                                // replace the '$' placeholder with the unlocked item's name
                                String name = GameScreen.textFont.decode(Layout.labelIds[Layout.slotTable[statType][statIndex][1]]);
                                // The text before the first '$' (char code 36), the unlocked
                                // item's name and the text after the '$' are joined, dropping the
                                // '$'.
                                String rest = message.substring(message.indexOf(36) + 1, message.length());
                                message = message.substring(0, message.indexOf(36)).concat(name).concat(rest);
                            }
                            pendingSound = 5;
                            pendingSoundId = 0;
                        }
                    }
                    // The entry is recorded as seen in the seen array matching statType, and then
                    // all data is saved.
                    switch (statType) {
                        case 0:
                            GameScreen.seenA[GameScreen.selectedPlayer][statIndex] = true;
                            break;
                        case 1:
                            GameScreen.seenB[GameScreen.selectedPlayer][statIndex] = true;
                            break;
                        case 2:
                            GameScreen.seenC[GameScreen.selectedPlayer][statIndex] = true;
                            break;
                        case 3:
                            GameScreen.seenD[GameScreen.selectedPlayer][statIndex] = true;
                            break;
                        case 4:
                            GameScreen.seenE[GameScreen.selectedPlayer][statIndex] = true;
                            break;
                        case 5:
                            GameScreen.seenF[GameScreen.selectedPlayer][statIndex] = true;
                            break;
                        default:
                            break;
                    }
                    SaveManager.save();
                } else {
                    // Outside a run, the message explains the entry's state. Text 160 (or 212 or
                    // 213 for type 4) names the target when Draw.isSlotOpen rejects it; text 206
                    // is used when the matching alternate slot is closed; text 142 or 143 names
                    // the alternate's target when that is not yet open; and text 207 is used
                    // otherwise.
                    switch (statType) {
                        case 0:
                            if (!Draw.isSlotOpen(statKind, statCell)) {
                                message = GameScreen.textFont.decode(160);
                                String name = GameScreen.textFont.decode(Layout.labelIds[Layout.slotTable[statType][statIndex][1]]);
                                String rest = message.substring(message.indexOf(36) + 1, message.length());
                                message = message.substring(0, message.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            if (!Draw.isSlotOpen(2, statIndex)) {
                                message = GameScreen.textFont.decode(206);
                                break;
                            }
                            if (Layout.slotTable[2][statIndex][0] != 6 && !Draw.getFlag(Layout.slotTable[2][statIndex][1])) {
                                message = GameScreen.textFont.decode(142);
                                String name = GameScreen.textFont.decode(Layout.labelIds[Layout.slotTable[2][statIndex][1]]);
                                String rest = message.substring(message.indexOf(36) + 1, message.length());
                                message = message.substring(0, message.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            message = GameScreen.textFont.decode(207);
                            break;
                        case 1:
                            if (!Draw.isSlotOpen(statKind, statCell)) {
                                message = GameScreen.textFont.decode(160);
                                String name = GameScreen.textFont.decode(Layout.labelIds[Layout.slotTable[statType][statIndex][1]]);
                                String rest = message.substring(message.indexOf(36) + 1, message.length());
                                message = message.substring(0, message.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            if (!Draw.isSlotOpen(3, statIndex)) {
                                message = GameScreen.textFont.decode(206);
                                break;
                            }
                            if (Layout.slotTable[3][statIndex][0] != 6 && !Draw.getFlag(Layout.slotTable[3][statIndex][1])) {
                                message = GameScreen.textFont.decode(142);
                                String name = GameScreen.textFont.decode(Layout.labelIds[Layout.slotTable[3][statIndex][1]]);
                                String rest = message.substring(message.indexOf(36) + 1, message.length());
                                message = message.substring(0, message.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            message = GameScreen.textFont.decode(207);
                            break;
                        case 4:
                            if (!Draw.isSlotOpen(statKind, statCell)) {
                                if (statKind == 2) {
                                    message = GameScreen.textFont.decode(212);
                                } else {
                                    message = GameScreen.textFont.decode(213);
                                }
                                String name = GameScreen.textFont.decode(Layout.labelIds[Layout.slotTable[statType][statIndex][1]]);
                                String rest = message.substring(message.indexOf(36) + 1, message.length());
                                message = message.substring(0, message.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            if (!Draw.isSlotOpen(5, statIndex)) {
                                message = GameScreen.textFont.decode(206);
                                break;
                            }
                            if (Layout.slotTable[5][statIndex][0] != 6 && !Draw.getFlag(Layout.slotTable[5][statIndex][1])) {
                                message = GameScreen.textFont.decode(143);
                                String name = GameScreen.textFont.decode(Layout.labelIds[Layout.slotTable[5][statIndex][1]]);
                                String rest = message.substring(message.indexOf(36) + 1, message.length());
                                message = message.substring(0, message.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            message = GameScreen.textFont.decode(207);
                            break;
                        default:
                            break;
                    }
                    resultKind = 1;
                    pendingSound = 1;
                    pendingSoundId = -1;
                }
                // One selection layout is used when an unlock awaits its closing message, or,
                // outside a run, when the entry's owned variant exists; rows from 5 up index
                // ownedB after subtracting 5. Every other case uses the second layout.
                if (inBattle && resultKind == 2 && statKind != 6
                        || !inBattle && statType == 0 && GameScreen.ownedA[GameScreen.selectedPlayer][stackValues[stackTop - 1]]
                        || !inBattle && statType == 1 && GameScreen.ownedB[GameScreen.selectedPlayer][stackValues[stackTop - 1] - 5]
                        || !inBattle && statType == 4 && GameScreen.ownedC[GameScreen.selectedPlayer][stackValues[stackTop - 1]]) {
                    GameScreen.setSelection(0, 1);
                    break;
                }
                GameScreen.setSelection(0, 2);
                break;
            default:
                break;
        }
        // The caption blink restarts, and the title and name offsets are computed for the chosen
        // title.
        blinkCounter = 0;
        blinkPhase = false;
        titleOffset = GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray())
                - GameScreen.font.measure(GameScreen.getText(titleId).toCharArray()) >> 1;
        nameChars = GameScreen.smallFont.encode(GameScreen.playerNames[GameScreen.selectedPlayer]);
        nameOffset = GameScreen.smallFont.measure(nameChars) - GameScreen.font.measure(nameChars) >> 1;
    }

    /**
     * Sizes the result header and lays out the current message below it. The header takes the view
     * height minus 68, minus the cursor sprite height as well when isLandscape returns 0, capped
     * at the top bar height plus 186, the height at which paint shows the face in full. A 320
     * pixel view with a 40 pixel sprite and a 20 pixel top bar gives 320 - 108 = 212, capped to
     * 206.
     */
    private static void layoutMessage(boolean refresh) {
        headerSize = 0;
        iconHeight = topBar.getHeight();
        headerHeight = 0;
        int width = GameScreen.getViewWidth();
        int height = GameScreen.getViewHeight();
        if (GameScreen.isLandscape() == 0) {
            headerSize += 68 + GameScreen.cursorSprite.getCellHeight();
        } else {
            headerSize += 68;
        }
        headerHeight = height - headerSize;
        headerHeight = Draw.minInt(iconHeight + 186, headerHeight);
        messageChars = GameScreen.textFont.encode(message);
        layoutText(width, height, messageChars, true, true);
    }

    /**
     * Handles the run setup screen and hands out the run's steps. In mode 3 before confirmation it
     * only waits for confirm or back. Otherwise, while steps remain and toggleOn is off, it
     * returns the run code 100 to 104 for the current skill. Once all steps are done, it records
     * the average in the history and opens the chart (modes 0 to 2) or the run detail (mode 3).
     */
    private static int handleSelect() {
        int value = 0;
        int total = 0;
        // The condition reduces to mode 3 that has not yet been confirmed.
        if (mode == 3 && (mode != 3 || !confirmed)) {
            switch (GameScreen.pendingKeyCode) {
                case -7:
                case -5:
                    confirmed = true;
                    break;
                case -6:
                    inBattle = false;
                    choosing = false;
                    confirmed = false;
                    popScreen();
                    break;
                default:
                    break;
            }
        } else {
            GameScreen.setSelection(-1, 3);
            if (stepIndex < selectedSkills.length && !toggleOn) {
                // skills 0-9 are the basic set, 10-19 the alternate set
                switch (selectedSkills[stepIndex]) {
                    // The run code is 100 plus the skill id modulo 5. lastKind is 0 for ids 0 to 4
                    // and 10 to 14 and 1 for the rest, so skill 12 returns 102 with lastKind 0 and
                    // skill 7 returns 102 with lastKind 1.
                    case 0:
                    case 5:
                    case 10:
                    case 15:
                        if (selectedSkills[stepIndex] != 0 && selectedSkills[stepIndex] != 10) {
                            GameScreen.lastKind = 1;
                        } else {
                            GameScreen.lastKind = 0;
                        }
                        return 100;
                    case 1:
                    case 6:
                    case 11:
                    case 16:
                        if (selectedSkills[stepIndex] != 1 && selectedSkills[stepIndex] != 11) {
                            GameScreen.lastKind = 1;
                        } else {
                            GameScreen.lastKind = 0;
                        }
                        return 101;
                    case 2:
                    case 7:
                    case 12:
                    case 17:
                        if (selectedSkills[stepIndex] != 2 && selectedSkills[stepIndex] != 12) {
                            GameScreen.lastKind = 1;
                        } else {
                            GameScreen.lastKind = 0;
                        }
                        return 102;
                    case 3:
                    case 8:
                    case 13:
                    case 18:
                        if (selectedSkills[stepIndex] != 3 && selectedSkills[stepIndex] != 13) {
                            GameScreen.lastKind = 1;
                        } else {
                            GameScreen.lastKind = 0;
                        }
                        return 103;
                    case 4:
                    case 9:
                    case 14:
                    case 19:
                        if (selectedSkills[stepIndex] != 4 && selectedSkills[stepIndex] != 14) {
                            GameScreen.lastKind = 1;
                        } else {
                            GameScreen.lastKind = 0;
                        }
                        return 104;
                    default:
                        break;
                }
            } else {
                for (int i = 0; i < skillValues.length; i++) {
                    value = skillValues[i];
                    total += value;
                }
                // This is an integer average, so values 70, 75 and 81 give 75. Empty skillValues
                // give an average of 0.
                int average = skillValues.length > 0 ? total / skillValues.length : 0;
                if (mode != 3) {
                    int count;
                    // Modes 0 to 2 keep a per-mode history of the last ten averages with the
                    // alternate flag. Once it is full, entries move down one place and index 9
                    // takes the new one, while the count keeps growing past 10 as the run total
                    // the chart numbers by.
                    if ((count = GameScreen.valsC[GameScreen.selectedPlayer][mode]) < 10) {
                        GameScreen.pctC[GameScreen.selectedPlayer][mode][count] = average;
                        GameScreen.flagC[GameScreen.selectedPlayer][mode][count] = GameScreen.altMode;
                        GameScreen.valsC[GameScreen.selectedPlayer][mode]++;
                    } else {
                        // history full: drop the oldest entry
                        for (int i = 0; i < 9; i++) {
                            GameScreen.pctC[GameScreen.selectedPlayer][mode][i] = GameScreen.pctC[GameScreen.selectedPlayer][mode][i + 1];
                            GameScreen.flagC[GameScreen.selectedPlayer][mode][i] = GameScreen.flagC[GameScreen.selectedPlayer][mode][i + 1];
                        }
                        GameScreen.pctC[GameScreen.selectedPlayer][mode][9] = average;
                        GameScreen.flagC[GameScreen.selectedPlayer][mode][9] = GameScreen.altMode;
                        GameScreen.valsC[GameScreen.selectedPlayer][mode] = count + 1;
                    }
                    SaveManager.save();
                    dirty = true;
                    reloadNeeded = false;
                    leaveScreen(currentScreen);
                    currentScreen = 203;
                    enterScreen(203);
                } else {
                    int count;
                    // Mode 3 stores the average, the skill count and each skill id and value in
                    // the player's overall history.
                    if ((count = GameScreen.itemCounts[GameScreen.selectedPlayer]) < 10) {
                        GameScreen.pctOwned[GameScreen.selectedPlayer][count] = average;
                        GameScreen.skillCounts[GameScreen.selectedPlayer][count] = skillValues.length;
                        for (int i = 0; i < skillValues.length; i++) {
                            GameScreen.skillIds[GameScreen.selectedPlayer][count][i] = selectedSkills[i];
                            GameScreen.skillValues[GameScreen.selectedPlayer][count][i] = skillValues[i];
                        }
                        GameScreen.itemCounts[GameScreen.selectedPlayer] = count + 1;
                    } else {
                        // The oldest run's arrays are moved to index 9 and overwritten, so the
                        // rows rotate without new arrays; the skill id and value arrays have to
                        // hold at least as many entries as the run had skills.
                        int[] oldestIds = GameScreen.skillIds[GameScreen.selectedPlayer][0];
                        int[] oldestValues = GameScreen.skillValues[GameScreen.selectedPlayer][0];
                        for (int i = 0; i < 9; i++) {
                            GameScreen.pctOwned[GameScreen.selectedPlayer][i] = GameScreen.pctOwned[GameScreen.selectedPlayer][i + 1];
                            GameScreen.skillCounts[GameScreen.selectedPlayer][i] = GameScreen.skillCounts[GameScreen.selectedPlayer][i + 1];
                            GameScreen.skillIds[GameScreen.selectedPlayer][i] = GameScreen.skillIds[GameScreen.selectedPlayer][i + 1];
                            GameScreen.skillValues[GameScreen.selectedPlayer][i] = GameScreen.skillValues[GameScreen.selectedPlayer][i + 1];
                        }
                        GameScreen.skillIds[GameScreen.selectedPlayer][9] = oldestIds;
                        GameScreen.skillValues[GameScreen.selectedPlayer][9] = oldestValues;
                        GameScreen.pctOwned[GameScreen.selectedPlayer][9] = average;
                        GameScreen.skillCounts[GameScreen.selectedPlayer][9] = skillValues.length;
                        for (int i = 0; i < skillValues.length; i++) {
                            GameScreen.skillIds[GameScreen.selectedPlayer][9][i] = selectedSkills[i];
                            GameScreen.skillValues[GameScreen.selectedPlayer][9][i] = skillValues[i];
                        }
                        GameScreen.itemCounts[GameScreen.selectedPlayer] = count + 1;
                    }
                    SaveManager.save();
                    dirty = true;
                    reloadNeeded = false;
                    leaveScreen(currentScreen);
                    currentScreen = 207;
                    // After recording, the run is marked dirty so releaseImages can clear it, and
                    // the detail screen shows the newest entry.
                    enterScreen(207);
                }
            }
        }
        return -1;
    }

    // picks and shuffles the skills for a run, or advances to the next step of a running one
    private static void startTimerOrPaint() {
        // pool collects up to ten skill ids. Normal mode takes 0 to 4 from doneB and 5 to 9 from
        // doneC, alternate mode takes 10 to 14 from ownedA and 15 to 19 from ownedB, and mode 3
        // takes ids 10 to 19 according to doneB and doneC.
        int[] pool = new int[10];
        if (!choosing) {
            // Opened from list 15, the run uses that list's row as its mode (0 to 2); opened from
            // anywhere else it is mode 3 with title 53.
            if (stackScreens[stackTop - 1] == 15) {
                mode = stackValues[stackTop - 1];
                titleId = Layout.labelIds[Layout.labelIndex[stackValues[stackTop - 1]]];
                GameScreen.setSelection(-1, -1);
            } else {
                mode = 3;
                titleId = 53;
                GameScreen.setSelection(0, 2);
            }
            stepIndex = 0;
            stepCount = 1;
            timeLimit = 60000;
            choosing = true;
            dirty = false;
            toggleOn = false;
            confirmed = false;
            int count = 0;
            if (mode != 3) {
                if (!GameScreen.altMode) {
                    for (int i = 0; i < 5; i++) {
                        // When the title is Layout.labelIds[21], skill 2 of the first group and
                        // skills 1 and 2 of the second group are left out.
                        if (GameScreen.doneB[GameScreen.selectedPlayer][i] && (titleId != Layout.labelIds[21] || i != 2)) {
                            pool[count++] = i;
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        if (GameScreen.doneC[GameScreen.selectedPlayer][i]
                                && (titleId != Layout.labelIds[21] || i != 2 && i != 1)) {
                            pool[count++] = i + 5;
                        }
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        if (GameScreen.ownedA[GameScreen.selectedPlayer][i] && (titleId != Layout.labelIds[21] || i != 2)) {
                            pool[count++] = i + 10;
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        if (GameScreen.ownedB[GameScreen.selectedPlayer][i]
                                && (titleId != Layout.labelIds[21] || i != 2 && i != 1)) {
                            pool[count++] = i + 15;
                        }
                    }
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    if (GameScreen.doneB[GameScreen.selectedPlayer][i]) {
                        pool[count++] = i + 10;
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (GameScreen.doneC[GameScreen.selectedPlayer][i]) {
                        pool[count++] = i + 15;
                    }
                }
            }
            // Each pool entry is placed in a random free slot, with the draw retried until an
            // empty slot comes up, which gives a random permutation. With count 0 the loops do
            // nothing.
            int[] shuffled = new int[count];
            for (int i = 0; i < count; i++) {
                shuffled[i] = -1;
            }
            for (int i = 0; i < count; i++) {
                int slot;
                do {
                    slot = Draw.randomInt(0, count - 1);
                } while (shuffled[slot] != -1);
                shuffled[slot] = pool[i];
            }
            // At most five skills are used, with 4 steps each. Fewer skills get more steps, so two
            // to five skills always total 20 steps: 2 x 10, 3 x 7 with one random skill set to 6,
            // 4 x 5 and 5 x 4. A single skill gets 4.
            if (count >= 5) {
                selectedSkills = new int[5];
                skillValues = new int[5];
                skillSteps = new int[5];
                for (int i = 0; i < 5; i++) {
                    skillSteps[i] = 4;
                }
            } else {
                selectedSkills = new int[count];
                skillValues = new int[count];
                skillSteps = new int[count];
                int steps;
                if (count == 2) {
                    steps = 10;
                } else if (count == 3) {
                    steps = 7;
                } else if (count == 4) {
                    steps = 5;
                } else {
                    steps = 4;
                }
                for (int i = 0; i < count; i++) {
                    skillSteps[i] = steps;
                }
                if (count == 3) {
                    skillSteps[Draw.randomInt(0, count - 1)] = 6;
                }
            }
            for (int i = 0; i < selectedSkills.length; i++) {
                selectedSkills[i] = shuffled[i];
            }
            // Mode 3 shows the chosen skills between texts 129 and 130 in the panel until the
            // player confirms.
            if (mode == 3) {
                message = GameScreen.font.decode(129);
                message = new StringBuffer().append(message).append("\n").toString();
                message = new StringBuffer().append(message).append("\n").toString();
                for (int i = 0; i < selectedSkills.length; i++) {
                    message = new StringBuffer().append(message).append(GameScreen.font.decode(Layout.labelIds[selectedSkills[i]])).toString();
                    message = new StringBuffer().append(message).append("\n").toString();
                }
                message = new StringBuffer().append(message).append("\n").toString();
                message = new StringBuffer().append(message).append(GameScreen.font.decode(130)).toString();
                layoutText(GameScreen.getViewWidth(), GameScreen.getViewHeight(), GameScreen.textFont.encode(message), true, true);
                return;
            }
        } else {
            // Each later call advances one step, adding the current skill's steps to stepCount.
            // With toggleOn set, the run stops handing out steps and is marked dirty instead.
            if (toggleOn) {
                choosing = false;
                dirty = true;
                return;
            }
            stepCount += skillSteps[stepIndex];
            stepIndex++;
        }
    }

    /**
     * Leaving the run screen clears the run state only once it is dirty, so a run still handing
     * out steps survives. Text lines are always released.
     */
    public static void releaseImages() {
        if (dirty) {
            stepIndex = 0;
            choosing = false;
            dirty = false;
            selectedSkills = null;
            skillValues = null;
        }
        GameScreen.textFont.releaseLines();
    }

    /**
     * Draws the run detail for history entry detailRow. Each skill gets a row with its name and a
     * percentage bar above a separator; below it come the overall percentage with text 42, and a
     * rank text and sprite frame chosen by the overall percentage.
     */
    private static void paintStats(Graphics graphics) {
        if (!inBattle) {
            GameScreen.showCursor = true;
        } else {
            GameScreen.showCursor = false;
        }
        int panelH;
        if (GameScreen.getViewWidth() < GameScreen.getViewHeight()) {
            panelH = 196 - GameScreen.cursorSprite.getCellHeight();
        } else {
            panelH = 170;
        }
        paintFace(graphics);
        Draw.drawPanel(graphics, 0, headerY, GameScreen.getViewWidth(), panelH, GameScreen.darkPanelFill);
        float viewW = GameScreen.getViewWidth();
        float areaH = panelH;
        int centerX = (int) (viewW / 2.0F);
        int middle;
        int lineY;
        // lineY is 5 percent of the panel height below the middle, and upperH, the space above it,
        // holds the skill rows.
        int upperH = (lineY = (middle = panelH / 2 + headerY) + (int) (0.05 * areaH)) - headerY;
        // The label column is at least 115 pixels wide, or as wide as the widest skill name plus a
        // space.
        int maxLabelWidth = 115;
        for (int i = 0; i < GameScreen.skillCounts[GameScreen.selectedPlayer][detailRow]; i++) {
            int labelWidth;
            if ((labelWidth = GameScreen.textFont.measure(GameScreen.getText(
                    Layout.labelIds[GameScreen.skillIds[GameScreen.selectedPlayer][detailRow][i]]).toCharArray())
                    + GameScreen.textFont.measure(GameScreen.textFont.encode(" "))) > maxLabelWidth) {
                maxLabelWidth = labelWidth;
            }
        }
        int lineH = GameScreen.font.lineHeight;
        // left splits the remaining width into three equal gaps around the label column and the 73
        // pixel bar. A 240 pixel view with labels 115 wide gives left 17 and a bar starting at 2 *
        // 17 + 115 = 149.
        int left = ((int) viewW - maxLabelWidth - 73) / 3;
        // gap spreads the rows evenly; with upperH 100, three skills and lineH 20 it is (100 - 60)
        // / 4 = 10.
        int gap = (upperH - GameScreen.skillCounts[GameScreen.selectedPlayer][detailRow] * lineH)
                / (GameScreen.skillCounts[GameScreen.selectedPlayer][detailRow] + 1);
        int rankText;
        int rankFrame;
        // Rank: below 30 gives text 131 and frame 5, and each further 15 points moves up one text
        // and one frame, up to text 136 and frame 0 at 90 or more.
        if (GameScreen.pctOwned[GameScreen.selectedPlayer][detailRow] < 30) {
            rankText = 131;
            rankFrame = 5;
        } else if (GameScreen.pctOwned[GameScreen.selectedPlayer][detailRow] < 45) {
            rankText = 132;
            rankFrame = 4;
        } else if (GameScreen.pctOwned[GameScreen.selectedPlayer][detailRow] < 60) {
            rankText = 133;
            rankFrame = 3;
        } else if (GameScreen.pctOwned[GameScreen.selectedPlayer][detailRow] < 75) {
            rankText = 134;
            rankFrame = 2;
        } else if (GameScreen.pctOwned[GameScreen.selectedPlayer][detailRow] < 90) {
            rankText = 135;
            rankFrame = 1;
        } else {
            rankText = 136;
            rankFrame = 0;
        }
        graphics.setColor(16777215);
        int sepW = (int) (0.92 * viewW);
        Draw.fillRectOffset(graphics, centerX - sepW / 2, lineY, sepW, 3);
        int rankHeight = rankSprite.getCellHeight();
        int rankX = (int) viewW - rankSprite.getCellWidth() - GameScreen.cursorSprite.getCellWidth() - 4;
        int rankY = (int) areaH + headerY - rankHeight - 2;
        rankSprite.drawCell(graphics, rankFrame, rankX, rankY);
        int rankWidth = GameScreen.textFont.measure(GameScreen.getText(rankText).toCharArray());
        GameScreen.textFont.drawMessage(graphics, rankText, left, lineY + 3 + gap + lineH, rankWidth, 4, 0);
        int[] total = GameScreen.numberFont.toIndices(
                new StringBuffer().append(GameScreen.pctOwned[GameScreen.selectedPlayer][detailRow]).append("%").toString());
        int totalX = (left << 1) + maxLabelWidth + 36 - GameScreen.numberFont.measureIndices(total) / 2;
        GameScreen.numberFont.drawIndices(graphics, total, totalX, lineY + 3 + gap);
        int averageWidth = GameScreen.textFont.measure(GameScreen.getText(42).toCharArray());
        GameScreen.font.drawMessage(graphics, 42, left, lineY + 3 + gap, averageWidth, 4, 0);
        // one bar per skill of the selected run
        for (int i = 0; i < GameScreen.skillCounts[GameScreen.selectedPlayer][detailRow]; i++) {
            int rowH = lineH;
            int nameWidth = GameScreen.textFont.measure(GameScreen.getText(
                    Layout.labelIds[GameScreen.skillIds[GameScreen.selectedPlayer][detailRow][i]]).toCharArray());
            int rowY = gap + (gap + rowH) * i + headerY;
            GameScreen.font.drawMessage(graphics, Layout.labelIds[GameScreen.skillIds[GameScreen.selectedPlayer][detailRow][i]],
                    left, rowY, nameWidth, 4, 0);
            int barX = (left << 1) + maxLabelWidth;
            int barY = gap + (gap + rowH) * i + headerY;
            graphics.setColor(16777215);
            Draw.drawRectFixed(graphics, barX, barY, 73, rowH);
            graphics.setColor(8553090);
            Draw.fillRectOffset(graphics, barX + 1, barY + 1, 71, rowH - 2);
            // The fill is 71 pixels at 100, so a value of 60 fills 42 pixels; it uses the middle
            // colour, since the colour breaks are at 45 and 75.
            int filledWidth = (int) (71.0F * GameScreen.skillValues[GameScreen.selectedPlayer][detailRow][i] / 100.0);
            if (GameScreen.skillValues[GameScreen.selectedPlayer][detailRow][i] < 45) {
                graphics.setColor(16711680);
            } else if (GameScreen.skillValues[GameScreen.selectedPlayer][detailRow][i] < 75) {
                graphics.setColor(15400704);
            } else {
                graphics.setColor(65280);
            }
            Draw.fillRectOffset(graphics, barX + 1, barY + 1, filledWidth, rowH - 2);
            int[] digits = GameScreen.digitFont.toIndices(new StringBuffer()
                    .append(GameScreen.skillValues[GameScreen.selectedPlayer][detailRow][i]).append("%").toString());
            int digitsWidth = GameScreen.digitFont.measureIndices(digits);
            int digitsHeight = GameScreen.digitFont.getHeight();
            GameScreen.digitFont.drawIndices(graphics, digits, barX + 37 - digitsWidth / 2,
                    barY + lineH / 2 - digitsHeight / 2);
        }
    }

    // weighs the four radar axes from the current ([0]) and previous ([1]) stats, scaled to percent
    private static void computeStats() {
        GameScreen.altMode = false;
        titleId = 50;
        badgeImage = null;
        radarX = 0.0F;
        radarY = 0.0F;
        radarZ = 0.0F;
        radarW = 0.0F;
        radarX2 = 0.0F;
        radarY2 = 0.0F;
        radarZ2 = 0.0F;
        radarW2 = 0.0F;
        // Each axis sums, over the five entries, the four GameScreen radar arrays each multiplied
        // by that axis's Layout weights. Index 0 holds the current values and index 1 the
        // baseline.
        for (int i = 0; i < 5; i++) {
            radarX += GameScreen.radarA[GameScreen.selectedPlayer][i][0] * Layout.radarA0[i]
                    + GameScreen.radarC[GameScreen.selectedPlayer][i][0] * Layout.radarA1[i]
                    + GameScreen.radarB[GameScreen.selectedPlayer][i][0] * Layout.radarA2[i]
                    + GameScreen.radarD[GameScreen.selectedPlayer][i][0] * Layout.radarA3[i];
            radarY += GameScreen.radarA[GameScreen.selectedPlayer][i][0] * Layout.radarB0[i]
                    + GameScreen.radarC[GameScreen.selectedPlayer][i][0] * Layout.radarB1[i]
                    + GameScreen.radarB[GameScreen.selectedPlayer][i][0] * Layout.radarB2[i]
                    + GameScreen.radarD[GameScreen.selectedPlayer][i][0] * Layout.radarB3[i];
            radarZ += GameScreen.radarA[GameScreen.selectedPlayer][i][0] * Layout.radarC0[i]
                    + GameScreen.radarC[GameScreen.selectedPlayer][i][0] * Layout.radarC1[i]
                    + GameScreen.radarB[GameScreen.selectedPlayer][i][0] * Layout.radarC2[i]
                    + GameScreen.radarD[GameScreen.selectedPlayer][i][0] * Layout.radarC3[i];
            radarW += GameScreen.radarA[GameScreen.selectedPlayer][i][0] * Layout.radarD0[i]
                    + GameScreen.radarC[GameScreen.selectedPlayer][i][0] * Layout.radarD1[i]
                    + GameScreen.radarB[GameScreen.selectedPlayer][i][0] * Layout.radarD2[i]
                    + GameScreen.radarD[GameScreen.selectedPlayer][i][0] * Layout.radarD3[i];
            radarX2 += GameScreen.radarA[GameScreen.selectedPlayer][i][1] * Layout.radarA0[i]
                    + GameScreen.radarC[GameScreen.selectedPlayer][i][1] * Layout.radarA1[i]
                    + GameScreen.radarB[GameScreen.selectedPlayer][i][1] * Layout.radarA2[i]
                    + GameScreen.radarD[GameScreen.selectedPlayer][i][1] * Layout.radarA3[i];
            radarY2 += GameScreen.radarA[GameScreen.selectedPlayer][i][1] * Layout.radarB0[i]
                    + GameScreen.radarC[GameScreen.selectedPlayer][i][1] * Layout.radarB1[i]
                    + GameScreen.radarB[GameScreen.selectedPlayer][i][1] * Layout.radarB2[i]
                    + GameScreen.radarD[GameScreen.selectedPlayer][i][1] * Layout.radarB3[i];
            radarZ2 += GameScreen.radarA[GameScreen.selectedPlayer][i][1] * Layout.radarC0[i]
                    + GameScreen.radarC[GameScreen.selectedPlayer][i][1] * Layout.radarC1[i]
                    + GameScreen.radarB[GameScreen.selectedPlayer][i][1] * Layout.radarC2[i]
                    + GameScreen.radarD[GameScreen.selectedPlayer][i][1] * Layout.radarC3[i];
            radarW2 += GameScreen.radarA[GameScreen.selectedPlayer][i][1] * Layout.radarD0[i]
                    + GameScreen.radarC[GameScreen.selectedPlayer][i][1] * Layout.radarD1[i]
                    + GameScreen.radarB[GameScreen.selectedPlayer][i][1] * Layout.radarD2[i]
                    + GameScreen.radarD[GameScreen.selectedPlayer][i][1] * Layout.radarD3[i];
        }
        // Changes are taken from the raw sums with the same divisors and truncated. Raw X of 637
        // now and 510 before give deltaX = 127 * 100 / 1274 = 9 and radarX 50.
        deltaX = (int) ((radarX - radarX2) * 100.0F / 1274.0F);
        deltaY = (int) ((radarY - radarY2) * 100.0F / 1797.0F);
        deltaZ = (int) ((radarZ - radarZ2) * 100.0F / 1585.0F);
        deltaW = (int) ((radarW - radarW2) * 100.0F / 675.0F);
        radarX = radarX * 100.0F / 1274.0F;
        radarY = radarY * 100.0F / 1797.0F;
        radarZ = radarZ * 100.0F / 1585.0F;
        radarW = radarW * 100.0F / 675.0F;
        radarX2 = radarX2 * 100.0F / 1274.0F;
        radarY2 = radarY2 * 100.0F / 1797.0F;
        radarZ2 = radarZ2 * 100.0F / 1585.0F;
        radarW2 = radarW2 * 100.0F / 675.0F;
        // allEqual is set when the four current values are identical, as they are when every stat
        // is zero; confirm is then not offered, and handleResult ignores it.
        if (radarX == radarY && radarX == radarZ && radarX == radarW && radarY == radarZ && radarY == radarW
                && radarZ == radarW) {
            allEqual = true;
        } else {
            allEqual = false;
        }
        if (!allEqual) {
            GameScreen.setSelection(0, 2);
        } else {
            GameScreen.setSelection(-1, 2);
        }
        // Only the panel size fields are updated; no text is wrapped.
        layoutText(GameScreen.getViewWidth(), GameScreen.getViewHeight(), null, false, false);
        blinkCounter = 0;
        blinkPhase = false;
        titleOffset = GameScreen.smallFont.measure(GameScreen.getText(titleId).toCharArray())
                - GameScreen.font.measure(GameScreen.getText(titleId).toCharArray()) >> 1;
        nameChars = GameScreen.smallFont.encode(GameScreen.playerNames[GameScreen.selectedPlayer]);
        nameOffset = GameScreen.smallFont.measure(nameChars) - GameScreen.font.measure(nameChars) >> 1;
    }

    /**
     * Radar comparison input: confirm opens the result screen unless allEqual is set. The right
     * action copies the current values into the baseline, so the next comparison starts from them,
     * and goes back.
     */
    private static int handleResult() {
        switch (GameScreen.pendingKeyCode) {
            case -7:
            case -5:
                if (!allEqual) {
                    reloadNeeded = true;
                    leaveScreen(currentScreen);
                    currentScreen = 205;
                    enterScreen(205);
                }
                break;
            case -6:
                // keep the current stats as the new comparison baseline
                for (int i = 0; i < 5; i++) {
                    GameScreen.radarA[GameScreen.selectedPlayer][i][1] = GameScreen.radarA[GameScreen.selectedPlayer][i][0];
                    GameScreen.radarC[GameScreen.selectedPlayer][i][1] = GameScreen.radarC[GameScreen.selectedPlayer][i][0];
                    GameScreen.radarB[GameScreen.selectedPlayer][i][1] = GameScreen.radarB[GameScreen.selectedPlayer][i][0];
                    GameScreen.radarD[GameScreen.selectedPlayer][i][1] = GameScreen.radarD[GameScreen.selectedPlayer][i][0];
                }
                popScreen();
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Drops the title and side panel images; reloadImages brings them back only while reloadNeeded
     * is set.
     */
    public static void clearImages() {
        headerImage = null;
        panelLeft = null;
        panelRight = null;
    }

    /**
     * Reloads any of the three header images that were dropped, and only when reloadNeeded is set.
     */
    public static void reloadImages() {
        if (reloadNeeded) {
            System.out.println("reload");
            if (headerImage == null) {
                headerImage = ResourceReader.createImage(7, 10);
            }
            if (panelLeft == null) {
                panelLeft = ResourceReader.createImage(9, 10);
            }
            if (panelRight == null) {
                panelRight = ResourceReader.createImage(10, 10);
            }
        }
    }

    /**
     * Goes back one level only when GameScreen.isRightSoftTapped returns true. The current screen
     * is left, and the popped list is shown with its saved row.
     */
    private static void popScreen() {
        if (GameScreen.isRightSoftTapped()) {
            leaveScreen(currentScreen);
            setScreen(currentScreen = popState());
        }
    }

    public static void resetStack() {
        stackTop = 0;
    }

    /**
     * Saves a screen and its highlighted row. At most 15 levels are kept, and a push beyond that
     * is dropped.
     */
    private static void pushScreen(int screen) {
        if (stackTop < 15) {
            stackScreens[stackTop] = screen;
            stackValues[stackTop] = textIndex;
            stackTop++;
        }
    }

    /**
     * Returns the top screen and lowers stackTop, so stackValues[stackTop] then holds that entry's
     * saved row for setScreen; the slot above it is zeroed first. Pushing list 2 at row 1 and
     * popping returns 2 with stackValues[0] equal to 1. An empty stack returns 0 and leaves
     * restoreFlag unchanged.
     */
    public static int popState() {
        if (stackTop > 0) {
            int previous = stackScreens[stackTop - 1];
            stackValues[stackTop] = 0;
            stackTop--;
            restoreFlag = true;
            return previous;
        }
        return 0;
    }

    /**
     * Tests the pointer against the row's box in rowBounds, edges included. It returns the row on
     * a hit and -1 otherwise.
     */
    public static int hitTestRow(int row) {
        int index = row * 5 + 1;
        int x = rowBounds[index++];
        int y = rowBounds[index++];
        int w = rowBounds[index++];
        int h = rowBounds[index];
        if (GameScreen.pointerX >= x && GameScreen.pointerX <= x + w && GameScreen.pointerY >= y
                && GameScreen.pointerY <= y + h) {
            return row;
        }
        return -1;
    }
}
