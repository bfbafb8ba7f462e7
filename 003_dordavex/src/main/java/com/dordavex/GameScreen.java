/*
 * Drives the menus and state screens of a MIDP game from static fields: processInput reads
 * GameCanvasScreen.keyCode once per frame and paintScreen draws whatever currentScreen names.
 * Screens 0 to 16 are list menus built from the menuData tables, while 200 to 208 are coded
 * states: enterState loads each one's images and text and leaveState frees them. A stack of
 * (screen, selected row) pairs records the path, so popStack followed by openScreen returns to a
 * parent with its old row selected. processInput returns -1 to stay, or a command of 100 or more
 * for the caller to carry out, such as starting a game.
 */
package com.dordavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /**
     * Working copy of the menu tables, rebuilt by copyMenuData. Each row is laid out as [row count
     * n, title text id or -1, n row text ids, n commands], so a screen with n rows has 2 + 2n
     * entries and row r's command sits at index n + 2 + r.
     */
    private static int[][] menuData;
    /**
     * Number of history records behind the chart and result screens, read from a GameCanvasScreen
     * history count. commitFormation keeps raising that count past 10 even though only the newest
     * 10 values are stored, and the chart uses the larger count to number its bars.
     */
    private static int itemCount = 0;
    /**
     * Percent values of the history being shown, one per stored record, at most 10. It is a
     * reference to a GameCanvasScreen array, not a copy, so writes made to that array later show
     * up here too.
     */
    private static int[] gaugePercents;
    /**
     * Per-record flags for the shown history: flagged bars use their own colour sets, and texts
     * 180 or 179 report the selected record's flag. Null for history D, which paints every bar in
     * the plain colours.
     */
    private static boolean[] unlockedFlags;
    /**
     * 当前选中的记录序号，最大为 9；列表为空时为 -1。
     */
    private static int selectedIndex = 0;
    /**
     * Text id of the title shown in the alternating header by paintRankList and on screen 206.
     * Each state entry sets it before textX1 is measured from it, so the two must change together.
     */
    public static int titleTextId = 0;
    /**
     * Text id written under the chart on screen 203. The values 48 and 54 also make the chart
     * print the flag state of the selected record.
     */
    private static int labelTextId = 0;
    /**
     * Optional picture placed near the corner image by paintRankList; null hides it.
     */
    private static Image panelImage;
    /**
     * Set by the key that last moved the chart selection, so screen 203 can draw the pressed form
     * of that arrow. Both flags are cleared at the start of every input frame of screen 203, so an
     * arrow looks pressed for only one frame.
     */
    private static boolean scrollUpActive = false;
    private static boolean scrollDownActive = false;
    /**
     * Paints since the header last switched. paintRankList flips between the title and the player
     * name once this reaches 20.
     */
    private static int frameCounter = 0;
    /**
     * False while the header shows the title and true while it shows the player name. Screen 208
     * also uses it to flash the previous radar outline.
     */
    private static boolean blinkPhase = false;
    /**
     * Half the width difference between fontC and fontA for the title. The fontA frame drawn at
     * each header switch is shifted by it so it stays centred where the fontC text was. Example:
     * 120 px in fontC and 100 px in fontA give an offset of 10.
     */
    private static int textX1;
    /**
     * Same offset as textX1, measured for the player name.
     */
    private static int textX2;
    /**
     * Player name as fontC glyph indices, drawn while blinkPhase is true.
     */
    private static char[] nameText;
    /** 0-主表 1-单元输入 */
    private static byte editState;
    /**
     * Player slot 0 to 2 highlighted on the name screen. It wraps in both directions and becomes
     * playerIndex when the left soft key confirms it.
     */
    private static int nameSlot;
    /**
     * Cursor position 0 to 7 in nameBuffer. It is clamped at both ends, not wrapped.
     */
    private static int charCursor;
    /**
     * Text ids of the two options under the name box. The option index matches selectedRow while
     * editState is 1.
     */
    private static int[] optionTextIds = { 124, 125 };
    /**
     * Eight-character edit buffer, padded with spaces. It is trimmed on save, and an all-space
     * buffer is refused.
     */
    private static char[] nameBuffer;
    /**
     * True while keys change characters in nameBuffer, false while they move between the two
     * options.
     */
    private static boolean editing;
    /**
     * Help text id chosen by showMessage. It keeps 32 when cursorRow matches none of its cases.
     */
    private static int tempTextId = 0;
    /**
     * Set when a game or a plan is started from the result or plan screens. It decides whether
     * screens 203, 205 and 207 grade the newest result or show a browsed record, and the back
     * paths clear it.
     */
    public static boolean battleActive = false;
    /**
     * Replacement main menu used by copyMenuData(false): six rows, no title, and without the
     * template row whose command is 201.
     */
    private static int[][] defaultMenuData = { { 6, -1, 49, 9, 24, 31, 15, 10, 204, 2, 8, 7, 200, 3 } };
    /**
     * Seventeen screen tables, indices 0 to 16, in the menuData layout. Commands below 100 open
     * another table screen and 100 to 199 are returned from processInput. Commands of 200 and up
     * enter a coded state. A command of -1 marks a row handled in place: the sound toggle on
     * screen 2 and the language rows on screen 4.
     */
    private static int[][] menuTemplate = { { 7, 23, 49, 6, 9, 24, 31, 15, 10, 204, 201, 2, 8, 7, 200, 3 },
            { 5, 49, 53, 48, 54, 24, 171, 205, 13, 15, 8, 204 }, { 2, 9, 19, 16, -1, 4 }, { 2, 14, 18, 17, 125, 0 },
            { 5, 16, 0, 1, 2, 3, 4, -1, -1, -1, -1, -1 }, { 5, 16, 0, 1, 2, 3, 4, 122, 122, 122, 122, 122 },
            { 2, 52, 19, 20, 123, 123 }, { 6, 31, 32, 55, 115, 118, 56, 110, 202, 202, 202, 202, 202, 202 },
            { 5, 24, 50, 53, 48, 54, 171, 208, 203, 14, 16, 204 }, { 5, 40, 25, 26, 9, 31, 23, 127, 10, 2, 202, 11 },
            { 2, 14, 18, 17, 128, 9 }, { 2, 14, 18, 17, 130, 9 }, { 2, 14, 18, 17, 8, 8 },
            { 10, 48, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 205, 205, 205, 205, 205, 205, 205, 205, 205, 205 },
            { 10, 24, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 203, 203, 203, 203, 203, 203, 203, 203, 203, 203 },
            { 3, 54, 208, 209, 210, 205, 205, 205 }, { 3, 54, 208, 209, 210, 203, 203, 203 } };
    /**
     * Banner images of the result screen. enterState(205) points tabImage and tabImageSel at
     * barImage and loads tabImageAlt; leaveState(205) clears all three.
     */
    private static Image tabImage = null;
    private static Image barImage = null;
    private static Image tabImageAlt = null;
    private static Image tabImageSel = null;
    /**
     * Picture centred at the top of the header. It is dropped on entering 203 and 205 and reloaded
     * by reloadCursorImage only while reloadFlag is set. updateHeaderHeight(true) and paintHeader
     * read its height, so it must be loaded whenever they ask for it.
     */
    private static Image cursorImage = null;
    /**
     * Header backdrop, bottom-aligned by paintHeader.
     */
    private static Image backgroundImage = null;
    /**
     * Tile repeated along the top by paintBackground. Its height is also where the coloured band
     * of the result banner starts (footerY).
     */
    private static Image topBarTile = null;
    /**
     * Right-hand end piece of the top bar. Its height is the minimum headerHeight, and its size
     * positions panelImage.
     */
    static Image cornerImage = null;
    /**
     * Chart images for screen 203. enterState(203) loads each one that is missing and
     * leaveState(203) sets them all to null again.
     */
    private static Image cellImage = null;
    private static Image cellImageSel = null;
    private static Image cellImageGood = null;
    private static Image gaugeImage = null;
    private static Image barImageLow = null;
    private static Image barImageBase = null;
    private static Image barImageEnd = null;
    private static Image barSideImage = null;
    private static Image barSideImageSel = null;
    private static Image barFillImage = null;
    private static Image barFillImageSel = null;
    private static Image barFillEnd = null;
    /**
     * Grade sprite for screen 207, drawn with tile 0 for the top grade through tile 5 for the
     * lowest.
     */
    private static Sprite cursorSprite = null;
    /**
     * Chart arrow: tile 0 is drawn at the scale node and tile 1 after the last bar.
     */
    private static Sprite arrowSprite = null;
    /**
     * Scroll arrows under the chart: tiles 0 and 2 are the left arrow at rest and pressed, tiles 1
     * and 3 the right arrow.
     */
    private static Sprite scrollBarSprite = null;
    private static Image rowBackImage = null;
    private static Image rowImage = null;
    private static Image rowImageAlt = null;
    /**
     * Name-box sprite. Tile 3 sits left of the box, tile 2 right of it, and tiles 1 and 0 above
     * and below the character cursor; its tile width sets the width of the eight character cells.
     */
    private static Sprite inputSprite = null;
    /**
     * Result-screen sprites. sprites[0] is linkSprite and sprites[1] is levelSprite, chosen by
     * resultIndex when a new item is won.
     */
    private static Sprite levelSprite = null;
    private static Sprite linkSprite = null;
    /**
     * Row marker drawn when isStatChanged, or the board flag pairs, find two flags out of step.
     */
    private static Image checkImage = null;
    /**
     * Marker drawn after titles and rows whose bonus-side flag is set.
     */
    static Image flagImage = null;
    /**
     * Row marker drawn while the plain-side flag is still unset.
     */
    private static Image crossImage = null;
    static Image spareImage = null;
    /**
     * Full-screen picture for state 201, loaded on entry and dropped on exit.
     */
    private static Image linkImage = null;
    /**
     * Set to 1 by loadScreenImages. processInput holds a command of 100 or more back only while
     * this is above 1, lowering it by 16 each frame.
     */
    private static int scrollStep = 1;
    /**
     * Highlighted row of the current table screen. pushScreen saves it with the parent and
     * openScreen restores it after a pop.
     */
    private static int selectedRow;
    /**
     * Row that was chosen when a state screen was entered; showMessage picks its help text from
     * it.
     */
    private static int cursorRow;
    /**
     * Table screen whose rows are in use. Unlike currentScreen it keeps its value while a state
     * screen 200 or higher is active.
     */
    static int screenType;
    /**
     * Set when a row's command is accepted or back is pressed. On the next frame it turns into
     * repaintNeeded and the command runs.
     */
    private static boolean actionPending;
    /**
     * Set one frame after actionPending. While it is set the table screen ignores keys and runs
     * nextCommand instead.
     */
    private static boolean repaintNeeded;
    /**
     * Set on every frame of a table screen that has rows and no pending action; keys are handled
     * only while it is set.
     */
    private static boolean focusPending;
    /**
     * Row count of the current table screen, taken from menuData[screenType][0].
     */
    private static int rowCount;
    /**
     * Command picked on a table screen, or the screen number popped by back. It is carried out on
     * the next frame.
     */
    private static int nextCommand;
    /**
     * Screen being handled and painted: a table screen 0 to 16 or a state 200 to 208.
     */
    static int currentScreen;
    /**
     * Y where content starts under the header, reset on every paint from the header height.
     */
    private static int topY;
    /**
     * 0 or 1 added to a row's text id. It is 1 on screen 2 row 0 while sound is off, so the row
     * shows text 20 instead of 19.
     */
    private static int rowOffset;
    private static int[] rowYs = new int[10];
    /**
     * Parent screens, one per push. stackArgs holds the selectedRow saved with each entry, and
     * stackArgs[stackSize], one past the top, is a scratch slot openScreen reads after a pop. The
     * push limit of 15 keeps that slot inside the 16-entry arrays.
     */
    private static int[] screenStack = new int[16];
    private static int[] stackArgs = new int[16];
    private static int stackSize = 0;
    /**
     * Set by popStack so the next openScreen restores the saved row instead of starting at row 0;
     * openScreen clears it.
     */
    static boolean popPending = false;
    /**
     * Height of the header area above the content. updateHeaderHeight sets it for menu-style
     * screens and layoutMessageBox sets it for the result screen.
     */
    private static int headerHeight = 0;
    /**
     * Space kept free under the result banner: 68 px, plus one soft-key tile height in portrait.
     */
    private static int bottomMargin;
    private static int rowHeight;
    private static int footerHeight;
    /**
     * Set whenever paintScreen sees GameCanvasScreen.layoutDirty.
     */
    static boolean linkDone;
    public static boolean sortedFlag = false;
    /**
     * Rows shown at once when a table screen has more than 7. It drops to 5 the first time 7 rows
     * do not fit above the soft keys and is never raised again.
     */
    private static int visibleRows = 7;
    /**
     * Text-box rectangle computed by setupTextBox. rectH also gives the height of the radar frame
     * on screen 208.
     */
    private static int rectX;
    private static int rectY;
    private static int rectW;
    private static int rectH;
    /**
     * Index into numberImages for the result banner, 0 to 3. The value 2 means a new item was just
     * won and also draws the sprite chosen by resultIndex.
     */
    private static int resultLevel = 0;
    /**
     * Which sprites entry, 0 or 1, goes with resultLevel 2.
     */
    private static int resultIndex = 0;
    /**
     * True while the result screen shows prompt 162 after a game; the next select or back decides
     * what follows.
     */
    private static boolean rollPending;
    /**
     * While true, reloadCursorImage loads the header picture again. Many transitions set it false
     * so the picture stays unloaded.
     */
    public static boolean reloadFlag = true;
    /**
     * For board items on the result screen: false until the first select shows the side text,
     * after which the next select enters the plan screen.
     */
    private static boolean secondAttempt = false;
    /**
     * First argument for SoundManager.playSound on the result screen; menuSub is the second. A
     * menuSub of 0 or more also stops paintScreen from trying again after the first paint.
     */
    public static int menuMode = 0;
    public static int menuSub = -1;
    /**
     * Banner images indexed by resultLevel: index 2 is tabImageAlt and the others are barImage.
     */
    private static Image[] numberImages;
    private static Sprite[] sprites;
    /**
     * True until the result screen has had its one chance to start its sound.
     */
    private static boolean firstFrame = true;
    /**
     * Two-paint delay for rebuilding a text box after a layout change: 1 turns into 2 on the next
     * paint, and 2 rebuilds the box and returns to 0.
     */
    private static int animStep = 0;
    /**
     * Plain text for the result or plan text box. layoutMessageBox or setupTextBox turns it into
     * glyph indices.
     */
    private static String messageText = "";
    /**
     * Set when input replaced messageText; the next input frame on screen 205 lays the box out
     * again.
     */
    private static boolean messageReady;
    /**
     * Glyph indices of the current text box, kept so state 200 can lay it out again after a layout
     * change.
     */
    private static char[] messageChars = null;
    /**
     * stageTable row of the item on the result screen. From list 13 it is Draw.categoryOf of the
     * saved row, plus 2 for bonus play after a game; from list 15 it is 4, or 5 for bonus play.
     */
    private static int pickedKind;
    /**
     * Index of the item inside its stageTable row. For list 15 it equals the saved board row.
     */
    private static int pickedIndex;
    /**
     * stageTable[pickedKind][pickedIndex][0], the kind of reward. Codes 0 to 5 each set a flag
     * array, while 6 uses the session flags.
     */
    private static int pickedCode;
    /**
     * Reward slot from Draw.indexIn applied to the stage entry; it indexes the reward flag arrays.
     */
    private static int pickedSlot;
    /**
     * Top of the coloured band in the result banner, equal to the top tile's height.
     */
    private static int footerY;
    /**
     * Texts picked at random for the result screen reached from list 1 before any game.
     */
    private static final int[] rankTextIds = { 126, 127, 128 };
    /**
     * Texts shown before a board's plan starts, indexed by the saved board row 0 to 2.
     */
    private static final int[] sideTextIds = { 165, 166, 167 };
    /**
     * Result texts by score band: below 40, below 60, below 80, below 100, and 100. The last band
     * holds two texts and the others three, which is why randomInRange(0, 1) is used only for it.
     */
    private static final int[][] messageGroups = { { 96, 97, 98 }, { 99, 100, 101 }, { 102, 103, 104 },
            { 105, 106, 107 }, { 108, 109 } };
    /**
     * Radar remarks indexed by the position of the strongest axis in the order B, D, C, A;
     * orderTextIdsAlt does the same for the weakest.
     */
    private static final int[] orderTextIds = { 144, 147, 146, 145 };
    private static final int[] orderTextIdsAlt = { 151, 150, 149, 148 };
    /**
     * Index constants 0 to 3 used to fill the four-entry radar arrays in prepareResult.
     */
    private static int kindZero = 0;
    private static int kindOne = 1;
    private static int kindTwo = 2;
    private static int kindThree = 3;
    /**
     * True from the moment a plan is built until it ends. advancePlan builds a new plan only while
     * this is false.
     */
    public static boolean inPlanning = false;
    /**
     * Set when a plan has been recorded or has failed; clearCursorImage then drops the plan
     * arrays.
     */
    public static boolean planDirty = false;
    /**
     * Set from outside this class. It makes commitFormation record the plan at once and
     * advancePlan end it.
     */
    public static boolean planFailed = false;
    /**
     * For a slot-3 plan, false while the intro text is on screen; select sets it and the games
     * begin.
     */
    public static boolean planReady = false;
    /**
     * 0 to 2 for a board plan started from list 15, or 3 for the plan started from list 1. It
     * decides which history receives the average.
     */
    public static int planSlot = 0;
    /**
     * Index of the next game in planCommands. advancePlan raises it each time the plan screen is
     * entered again while a plan runs.
     */
    public static int planStep = 0;
    public static int planTimeout = 60000;
    /**
     * Starts at 1 for each plan and gains each finished step's duration from planDurations.
     */
    public static int planTick = 1;
    /**
     * Games of the plan, each 0 to 19. The value mod 5 chooses the returned command 100 to 104,
     * and values 5 to 9 and 15 to 19 set bonusLevel 1.
     */
    private static int[] planCommands = null;
    /**
     * One duration per game; advancePlan chooses them so most plans add up to 20.
     */
    public static int[] planDurations = null;
    /**
     * One score per game, filled outside this class; commitFormation averages them.
     */
    public static int[] planValues = null;
    /**
     * Record index 0 to 9 of history D shown by paintStats.
     */
    private static int statsRound = 0;
    /**
     * Current radar axes as a percent of each axis's fixed maximum. A is drawn to the right, B
     * down, C left and D up.
     */
    private static float radarA;
    private static float radarB;
    private static float radarC;
    private static float radarD;
    /**
     * The same four axes computed from the stored previous values; drawn in blink phase to show
     * the old shape.
     */
    private static float radarAPrev = 0.0F;
    private static float radarBPrev = 0.0F;
    private static float radarCPrev = 0.0F;
    private static float radarDPrev = 0.0F;
    /**
     * Change of each axis in whole percent, truncated toward zero.
     */
    private static int deltaA;
    private static int deltaB;
    private static int deltaC;
    private static int deltaD;
    /**
     * True when all four axes are equal; screen 208 then refuses to go on to the result remark.
     */
    private static boolean statsEqual = false;

    /**
     * Makes a table screen current. The selected row comes from stackArgs[stackSize] right after a
     * pop, otherwise it is row 0. Screens 0, 1, 8 and 13 to 16 start sound 0 when nothing is
     * playing. Screen 0 also empties the stack and unlocks input, and screens 9 and 10 reload the
     * header picture. Every screen ends with updateHeaderHeight(true), which needs cursorImage
     * loaded.
     */
    public static void openScreen(int screen) {
        // rowHeight is the zone width and footerHeight an eighth of it; a 240 px zone gives 240
        // and 30.
        footerHeight = (rowHeight = GameCanvasScreen.getZoneWidth()) / 8;
        if (!popPending) {
            selectedRow = 0;
        } else {
            // popStack has already lowered stackSize, so this slot now holds the row that was
            // saved with the popped entry.
            selectedRow = stackArgs[stackSize];
            popPending = false;
        }
        cursorRow = 0;
        actionPending = false;
        repaintNeeded = false;
        focusPending = false;
        screenType = screen;
        rowCount = menuData[screen][0];
        // Start positions above the top edge: row i lies rowHeight * (i + 1) + footerHeight above
        // 0, so a 240 px zone gives -270 for row 0 and -510 for row 1.
        for (int i = 0; i < rowCount; i++) {
            rowYs[i] = -(rowHeight + footerHeight + i * rowHeight);
        }
        currentScreen = screen;
        // These screens keep the menu sound going and mark the canvas active.
        boolean playsSound = screen == 0 || screen == 1 || screen == 8 || screen == 13 || screen == 14
                || screen == 15 || screen == 16;
        if (playsSound) {
            if (!SoundManager.isPlaying()) {
                SoundManager.playSound(0, -1);
            }
            GameCanvasScreen.screenActive = true;
        }
        // The main menu is the root of the path, so the stack is cleared here.
        if (screen == 0) {
            GameCanvasScreen.inputLocked = false;
            GameCanvasScreen.setSelectedIndex(0, -1);
            stackSize = 0;
            updateHeaderHeight(true);
            return;
        }
        // Screens 9 and 10 force reloadFlag and load cursorImage if it is missing, before
        // updateHeaderHeight reads its height.
        if (screen != 9 && screen != 10) {
            GameCanvasScreen.setSelectedIndex(0, 2);
            updateHeaderHeight(true);
            return;
        }
        GameCanvasScreen.setSelectedIndex(0, -1);
        reloadFlag = true;
        reloadCursorImage();
        updateHeaderHeight(true);
    }

    /**
     * Rebuilds menuData as a row-by-row copy of menuTemplate, so later changes to menuData never
     * reach the template.
     */
    public static void copyMenuData(boolean keepDefault) {
        int count;
        menuData = new int[count = menuTemplate.length][];
        for (int i = 0; i < count; i++) {
            int length = menuTemplate[i].length;
            menuData[i] = new int[length];
            System.arraycopy(menuTemplate[i], 0, menuData[i], 0, length);
        }
        // With keepDefault false, screen 0 is replaced by the six-row defaultMenuData.
        if (!keepDefault) {
            int length = defaultMenuData[0].length;
            menuData[0] = null;
            menuData[0] = new int[length];
            System.arraycopy(defaultMenuData[0], 0, menuData[0], 0, length);
        }
    }

    /**
     * Sets up the first table screen: resets scrollStep, records the screen as both current and
     * pending, and loads each shared header and marker image that is still missing. Images already
     * loaded are kept, so calling it again costs nothing.
     */
    public static void loadScreenImages(int screen) {
        scrollStep = 1;
        currentScreen = screen;
        nextCommand = screen;
        if (cursorImage == null) {
            cursorImage = ResourceLoader.loadImage(7, 10);
        }
        if (backgroundImage == null) {
            backgroundImage = ResourceLoader.loadImage(9, 10);
        }
        if (checkImage == null) {
            checkImage = ResourceLoader.loadImage(13, 10);
        }
        if (flagImage == null) {
            flagImage = ResourceLoader.loadImage(14, 10);
        }
        if (crossImage == null) {
            crossImage = ResourceLoader.loadImage(15, 10);
        }
        if (barImage == null) {
            barImage = ResourceLoader.loadImage(35, 13);
        }
        if (rowBackImage == null) {
            rowBackImage = ResourceLoader.loadImage(44, 16);
        }
        if (rowImage == null) {
            rowImage = ResourceLoader.loadImage(45, 16);
        }
        if (rowImageAlt == null) {
            rowImageAlt = ResourceLoader.loadImage(46, 16);
        }
        if (topBarTile == null) {
            topBarTile = ResourceLoader.loadImage(47, 16);
        }
        if (cornerImage == null) {
            cornerImage = ResourceLoader.loadImage(48, 16);
        }
    }

    /**
     * Runs one frame of input for currentScreen and returns -1, or a command of 100 or more for
     * the caller. State screens branch on keyCode directly. Table screens use a two-frame
     * handshake: choosing a row sets actionPending, and the next call turns it into repaintNeeded
     * and carries out nextCommand.
     */
    public static int processInput() {
        // Soft keys are folded into keyCode first, -22 for left and -21 for right, so the switches
        // below treat them like other keys.
        if (GameCanvasScreen.isLeftSoftPressed()) {
            GameCanvasScreen.keyCode = -22;
        }
        if (GameCanvasScreen.isRightSoftPressed()) {
            GameCanvasScreen.keyCode = -21;
        }
        switch (currentScreen) {
            // States 200 and 202 only wait for back; popScreen acts only while the right soft key
            // is down.
            case 200:
                popScreen();
                return -1;
            case 201:
                // The link screen goes back only when it showed its picture; without one,
                // paintScreen opens the URL instead.
                if (GameCanvasScreen.wapLinkPrevScreen) {
                    popScreen();
                }
                return -1;
            case 202:
                popScreen();
                return -1;
            case 203:
                scrollDownActive = false;
                scrollUpActive = false;
                // Chart screen. Select depends on which list opened it, read from
                // screenStack[stackSize - 1].
                switch (GameCanvasScreen.keyCode) {
                    case -22:
                    case -20:
                        switch (screenStack[stackSize - 1]) {
                            case 1:
                                // From list 1, select leaves the chart for good: every plan and
                                // battle flag is reset before returning to the parent list.
                                GameCanvasScreen.bonusEnabled = false;
                                battleActive = false;
                                planReady = false;
                                reloadFlag = true;
                                inPlanning = false;
                                planReady = false;
                                planDirty = false;
                                leaveState(currentScreen);
                                openScreen(currentScreen = popStack());
                                return -1;
                            case 8:
                                // From list 8, select opens the stats screen only when history D
                                // holds a record.
                                if (GameCanvasScreen.historyCountD[GameCanvasScreen.playerIndex] > 0) {
                                    leaveState(currentScreen);
                                    currentScreen = 207;
                                    enterState(207);
                                }
                                return -1;
                            case 13:
                            case 15:
                                reloadFlag = false;
                                leaveState(currentScreen);
                                currentScreen = 205;
                                enterState(205);
                                return -1;
                            default:
                                return -1;
                        }
                    case -21:
                        // When a slot-3 plan is ready, right soft goes on to the result screen
                        // while battleActive is set and does nothing otherwise. In every other
                        // case it goes back, but only when no battle is active.
                        if (planSlot == 3 && planReady) {
                            if (battleActive) {
                                System.out.println("gameStart");
                                reloadFlag = false;
                                leaveState(currentScreen);
                                currentScreen = 205;
                                enterState(205);
                            }
                            break;
                        }
                        if (!battleActive) {
                            GameCanvasScreen.bonusEnabled = false;
                            popScreen();
                        }
                        break;
                    case -5:
                        // Moves right through at most 10 records: first clamped to the last
                        // record, then to index 9. Example: with 14 records, index 9 becomes 10,
                        // which is below 14 but is capped back to 9; with 0 records the result is
                        // -1.
                        if (++selectedIndex >= itemCount) {
                            selectedIndex = itemCount - 1;
                        } else if (selectedIndex >= 10) {
                            selectedIndex = 9;
                        }
                        scrollDownActive = true;
                        break;
                    case -2:
                        // Moves left. Below 0 it stays at 0, or becomes -1 when the list is empty.
                        if (--selectedIndex < 0) {
                            if (itemCount > 0) {
                                selectedIndex = 0;
                            } else {
                                selectedIndex = -1;
                            }
                        }
                        scrollUpActive = true;
                        break;
                    default:
                        break;
                }
                return -1;
            case 204:
                // Name screen: editState 0 picks a player slot, and 1 edits the name or picks one
                // of the two options.
                switch (editState) {
                    case 0:
                        // Right soft goes back here, before the key switch, which therefore has no
                        // right soft case.
                        popScreen();
                        switch (GameCanvasScreen.keyCode) {
                            case -22:
                                // With no player chosen yet, confirming goes straight to list 1
                                // without popping; otherwise it returns to the parent. The chosen
                                // slot becomes the player and is saved first.
                                if (GameCanvasScreen.playerIndex == -1) {
                                    currentScreen = 1;
                                } else {
                                    currentScreen = popStack();
                                }
                                GameCanvasScreen.playerIndex = nameSlot;
                                SaveData.save();
                                openScreen(currentScreen);
                                break;
                            case -20:
                                selectedRow = 0;
                                charCursor = 0;
                                // Copies the stored name into an 8-character buffer padded with
                                // spaces; characters past the eighth are left out.
                                nameBuffer = new char[8];
                                for (int i = 0; i < 8; i++) {
                                    if (i < GameCanvasScreen.playerNames[nameSlot].length()) {
                                        nameBuffer[i] = GameCanvasScreen.playerNames[nameSlot].charAt(i);
                                    } else {
                                        nameBuffer[i] = ' ';
                                    }
                                }
                                editing = false;
                                editState = 1;
                                break;
                            case -6:
                                // -6 and -1 cycle through the three slots with wrap-around, 2 to 0
                                // and 0 to 2.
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
                        switch (GameCanvasScreen.keyCode) {
                            case -22:
                            case -20:
                                switch (selectedRow) {
                                    case 0:
                                        // The first press starts editing. A later press saves the
                                        // trimmed name, but an all-space name saves nothing and
                                        // editing stays on.
                                        if (editing) {
                                            String candidate;
                                            if ((candidate = new String(nameBuffer).trim()).length() != 0) {
                                                GameCanvasScreen.playerNames[nameSlot] = candidate;
                                                SaveData.save();
                                                editState = 0;
                                                editing = false;
                                            }
                                            break;
                                        }
                                        editing = true;
                                        break;
                                    case 1:
                                        // The second option needs a chosen player; paintNameEntry
                                        // greys it out otherwise.
                                        if (GameCanvasScreen.playerIndex != -1) {
                                            reloadFlag = false;
                                            leaveState(currentScreen);
                                            currentScreen = 205;
                                            enterState(205);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -21:
                                // Right soft while editing throws the changes away by reloading
                                // the stored name. Otherwise it returns to slot selection.
                                if (editing) {
                                    nameBuffer = new char[8];
                                    for (int i = 0; i < 8; i++) {
                                        if (i < GameCanvasScreen.playerNames[nameSlot].length()) {
                                            nameBuffer[i] = GameCanvasScreen.playerNames[nameSlot].charAt(i);
                                        } else {
                                            nameBuffer[i] = ' ';
                                        }
                                    }
                                    charCursor = 0;
                                    editing = !editing;
                                    break;
                                }
                                editState = 0;
                                break;
                            case -6:
                                if (editing) {
                                    // -6 steps the character backward through the cycle space, A
                                    // to Z, 0 to 9. So space gives '9', '0' gives 'Z', 'A' gives
                                    // space, and any other letter or digit moves one code down,
                                    // for example 'C' to 'B'.
                                    switch (nameBuffer[charCursor]) {
                                        case ' ':
                                            nameBuffer[charCursor] = '9';
                                            break;
                                        case '0':
                                            nameBuffer[charCursor] = 'Z';
                                            break;
                                        case 'A':
                                            nameBuffer[charCursor] = ' ';
                                            break;
                                        default:
                                            nameBuffer[charCursor]--;
                                            break;
                                    }
                                    break;
                                }
                                // Without editing, -6 and -1 move between the two options with
                                // wrap-around.
                                if (++selectedRow >= 2) {
                                    selectedRow = 0;
                                }
                                break;
                            case -5:
                                // -5 and -2 move the character cursor, clamped to 0 through 7.
                                if (editing && ++charCursor >= 8) {
                                    charCursor = 7;
                                }
                                break;
                            case -2:
                                if (editing && --charCursor < 0) {
                                    charCursor = 0;
                                }
                                break;
                            case -1:
                                if (editing) {
                                    // -1 is the reverse of -6: space gives 'A', 'Z' gives '0', '9'
                                    // gives space, and others move one code up.
                                    switch (nameBuffer[charCursor]) {
                                        case ' ':
                                            nameBuffer[charCursor] = 'A';
                                            break;
                                        case '9':
                                            nameBuffer[charCursor] = ' ';
                                            break;
                                        case 'Z':
                                            nameBuffer[charCursor] = '0';
                                            break;
                                        default:
                                            nameBuffer[charCursor]++;
                                            break;
                                    }
                                    break;
                                }
                                if (--selectedRow < 0) {
                                    selectedRow = 1;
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
                // Text replaced during the previous input frame is laid out now, before keys are
                // read.
                if (messageReady) {
                    layoutMessageBox(false);
                    messageReady = false;
                }
                switch (screenStack[stackSize - 1]) {
                    case 1:
                    case 8:
                        // A saved row of 4 on list 1 or 8 means the result was reached through the
                        // name screen, whose row 4 command is 204, so both soft keys return there.
                        // Only select also resets GameCanvasScreen's selection.
                        if (stackArgs[stackSize - 1] == 4) {
                            switch (GameCanvasScreen.keyCode) {
                                case -22:
                                case -20:
                                    leaveState(currentScreen);
                                    currentScreen = 204;
                                    enterState(204);
                                    GameCanvasScreen.resetSelection();
                                    break;
                                case -21:
                                    leaveState(currentScreen);
                                    currentScreen = 204;
                                    enterState(204);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // From list 1 after a game, select shows the chart and right soft shows
                        // the stats; battleActive stays set for both.
                        if (screenStack[stackSize - 1] == 1) {
                            if (battleActive) {
                                switch (GameCanvasScreen.keyCode) {
                                    case -22:
                                    case -20:
                                        reloadFlag = false;
                                        battleActive = true;
                                        leaveState(currentScreen);
                                        currentScreen = 203;
                                        enterState(203);
                                        break;
                                    case -21:
                                        reloadFlag = false;
                                        battleActive = true;
                                        leaveState(currentScreen);
                                        currentScreen = 207;
                                        enterState(207);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            // From list 1 before any game, select starts the plan screen and marks
                            // a battle; right soft goes back and drops the bonus.
                            switch (GameCanvasScreen.keyCode) {
                                case -22:
                                case -20:
                                    battleActive = true;
                                    leaveState(currentScreen);
                                    currentScreen = 206;
                                    enterState(206);
                                    break;
                                case -21:
                                    battleActive = false;
                                    GameCanvasScreen.bonusEnabled = false;
                                    popScreen();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // From list 8 only right soft acts, opening the radar screen.
                        switch (GameCanvasScreen.keyCode) {
                            case -21:
                                leaveState(currentScreen);
                                currentScreen = 208;
                                enterState(208);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 13:
                    case 15:
                        switch (GameCanvasScreen.keyCode) {
                            case -22:
                            case -20:
                                if (screenStack[stackSize - 1] == 13 || screenStack[stackSize - 1] == 15) {
                                    // After a game that won nothing new, or won a code-6 item, the
                                    // first select shows prompt 162 and sets rollPending. The
                                    // second select then skips both battle branches and reaches
                                    // the launch logic below, which starts the same item again.
                                    if (!rollPending && battleActive && (resultLevel != 2 || pickedCode == 6)) {
                                        rollPending = true;
                                        resultLevel = 1;
                                        GameCanvasScreen.fontB.clearPages();
                                        messageText = GameCanvasScreen.fontB.getString(162);
                                        messageReady = true;
                                        GameCanvasScreen.setSelectedIndex(0, 1);
                                        menuMode = 1;
                                        menuSub = -1;
                                        firstFrame = true;
                                        break;
                                    }
                                    if (battleActive && !rollPending) {
                                        // A new item was won: the result is left, its list popped,
                                        // and list 13 or 15 opened with the new item's row
                                        // selected. stackArgs[stackSize] feeds openScreen's row
                                        // restore. stackArgs[stackSize - 1] is the row saved with
                                        // the screen below, set to 1 or 2, the rows of template
                                        // list 1 whose commands are 13 and 15. Codes 2 and 3 take
                                        // the stage entry's row minus 10.
                                        if (resultLevel == 2 && !rollPending) {
                                            inPlanning = false;
                                            planReady = false;
                                            planDirty = false;
                                            GameCanvasScreen.bonusEnabled = false;
                                            battleActive = false;
                                            rollPending = false;
                                            leaveState(currentScreen);
                                            popStack();
                                            switch (pickedCode) {
                                                case 0:
                                                case 1:
                                                    currentScreen = 13;
                                                    stackArgs[stackSize - 1] = 1;
                                                    stackArgs[stackSize] = GameConstants.stageTable[pickedKind][pickedIndex][1];
                                                    break;
                                                case 2:
                                                case 3:
                                                    currentScreen = 13;
                                                    stackArgs[stackSize - 1] = 1;
                                                    stackArgs[stackSize] = GameConstants.stageTable[pickedKind][pickedIndex][1] - 10;
                                                    break;
                                                case 4:
                                                    currentScreen = 15;
                                                    screenStack[stackSize] = 15;
                                                    stackArgs[stackSize] = pickedSlot;
                                                    stackArgs[stackSize - 1] = 2;
                                                    break;
                                                case 5:
                                                    currentScreen = 15;
                                                    screenStack[stackSize] = 15;
                                                    stackArgs[stackSize] = pickedSlot;
                                                    stackArgs[stackSize - 1] = 2;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            openScreen(currentScreen);
                                        }
                                        break;
                                    }
                                    if (!battleActive) {
                                        // Coming from the list, bonus play is on when the item's
                                        // bonus flag is already set: wonFlags for category 0,
                                        // seenFlags for category 1, boardCleared for boards.
                                        if (pickedKind == 0 && GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][stackArgs[stackSize - 1]]
                                                || pickedKind == 1 && GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][pickedIndex]
                                                || pickedKind == 4 && GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][stackArgs[stackSize - 1]]) {
                                            GameCanvasScreen.bonusEnabled = true;
                                        } else {
                                            GameCanvasScreen.bonusEnabled = false;
                                        }
                                        GameCanvasScreen.bonusLevel = pickedKind;
                                    }
                                    // Items that are not boards start at once. The command is 100
                                    // plus pickedIndex, so index 3 returns 103.
                                    if (pickedKind != 4 && pickedKind != 5) {
                                        battleActive = true;
                                        rollPending = false;
                                        reloadFlag = false;
                                        leaveState(currentScreen);
                                        switch (pickedIndex) {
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
                                                break;
                                        }
                                        break;
                                    }
                                    // Boards need two selects: the first shows the board's
                                    // sideTextIds text, the second enters plan screen 206.
                                    if (secondAttempt) {
                                        battleActive = true;
                                        rollPending = false;
                                        reloadFlag = false;
                                        leaveState(currentScreen);
                                        currentScreen = 206;
                                        enterState(206);
                                        break;
                                    }
                                    secondAttempt = true;
                                    GameCanvasScreen.fontB.clearPages();
                                    messageText = GameCanvasScreen.fontB.getString(sideTextIds[stackArgs[stackSize - 1]]);
                                    messageReady = true;
                                    GameCanvasScreen.setSelectedIndex(0, 2);
                                }
                                break;
                            case -21:
                                // Right soft after a game: cancels prompt 162 and goes back, turns
                                // a fresh win (not code 6) into prompt 162, or else shows the
                                // chart.
                                if (battleActive) {
                                    if (rollPending) {
                                        GameCanvasScreen.bonusEnabled = false;
                                        battleActive = false;
                                        popScreen();
                                        break;
                                    }
                                    if (resultLevel == 2 && pickedCode != 6) {
                                        rollPending = true;
                                        resultLevel = 1;
                                        GameCanvasScreen.fontB.clearPages();
                                        messageText = GameCanvasScreen.fontB.getString(162);
                                        messageReady = true;
                                        GameCanvasScreen.setSelectedIndex(0, 1);
                                        break;
                                    }
                                    reloadFlag = false;
                                    leaveState(currentScreen);
                                    currentScreen = 203;
                                    enterState(203);
                                    break;
                                }
                                // Right soft from the list goes back when the item has no bonus
                                // flag or the side text was already shown. Otherwise it starts the
                                // same item with bonusEnabled cleared, going through the side text
                                // first for boards.
                                if (pickedKind == 0 && !GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][stackArgs[stackSize - 1]]
                                        || pickedKind == 1 && !GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][pickedIndex]
                                        || pickedKind == 4 && !GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][pickedIndex]
                                        || secondAttempt) {
                                    GameCanvasScreen.bonusEnabled = false;
                                    popScreen();
                                    secondAttempt = false;
                                    break;
                                }
                                GameCanvasScreen.bonusEnabled = false;
                                GameCanvasScreen.bonusLevel = pickedKind;
                                if (pickedKind != 4 && pickedKind != 5) {
                                    battleActive = true;
                                    rollPending = false;
                                    reloadFlag = false;
                                    leaveState(currentScreen);
                                    switch (pickedIndex) {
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
                                            break;
                                    }
                                    break;
                                }
                                if (secondAttempt) {
                                    battleActive = true;
                                    rollPending = false;
                                    reloadFlag = false;
                                    leaveState(currentScreen);
                                    currentScreen = 206;
                                    enterState(206);
                                    break;
                                }
                                secondAttempt = true;
                                GameCanvasScreen.fontB.clearPages();
                                messageText = GameCanvasScreen.fontB.getString(sideTextIds[stackArgs[stackSize - 1]]);
                                messageReady = true;
                                GameCanvasScreen.setSelectedIndex(0, 2);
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
                return commitFormation();
            case 207:
                switch (GameCanvasScreen.keyCode) {
                    case -22:
                    case -20:
                        // Stats screen: from list 8 only right soft acts, back to the chart; from
                        // other parents only select acts, on to the result screen.
                        if (screenStack[stackSize - 1] != 8) {
                            reloadFlag = true;
                            leaveState(currentScreen);
                            currentScreen = 205;
                            enterState(205);
                        }
                        break;
                    case -21:
                        if (screenStack[stackSize - 1] == 8) {
                            leaveState(currentScreen);
                            currentScreen = 203;
                            enterState(203);
                        }
                        break;
                    default:
                        break;
                }
                return -1;
            case 208:
                return handleRadarInput();
            default:
                // Each frame with no pending action marks focus. With an action pending it marks
                // repaintNeeded instead, which blocks key handling until the command has run.
                for (int i = 0; i < rowCount; i++) {
                    if (!actionPending) {
                        focusPending = true;
                    } else {
                        repaintNeeded = true;
                    }
                }
                if (!repaintNeeded) {
                    if (!actionPending && focusPending) {
                        // Left soft acts as select on table screens.
                        if (GameCanvasScreen.isLeftSoftPressed()) {
                            GameCanvasScreen.keyCode = -20;
                        }
                        switch (GameCanvasScreen.keyCode) {
                            case -20:
                                // Commands sit after the row texts. On list 1, which has 5 rows,
                                // row 2 reads index 5 + 2 + 2 = 9 and gets command 15.
                                nextCommand = menuData[screenType][rowCount + 2 + selectedRow];
                                // Command 8 needs a chosen player. Its row is drawn greyed in that
                                // case and select is ignored.
                                if (GameCanvasScreen.playerIndex == -1 && nextCommand == 8) {
                                    break;
                                }
                                if (nextCommand != -1) {
                                    actionPending = true;
                                    for (int i = 0; i < rowCount; i++) {
                                        rowYs[i] = -1;
                                    }
                                    // Forward moves below 120 push the current screen so back can
                                    // return to it. Command 0 pushes nothing, and screens 3, 10
                                    // and 12 pop their parent instead of pushing.
                                    if (nextCommand < 120 && nextCommand != 0 && screenType != 12 && screenType != 10
                                            && screenType != 3) {
                                        pushScreen(screenType);
                                    }
                                    if (screenType == 12 || screenType == 10 || screenType == 3) {
                                        popStack();
                                    }
                                    if (screenType == 4) {
                                        GameCanvasScreen.loadLanguage(GameCanvasScreen.langLines[selectedRow]);
                                    }
                                    break;
                                }
                                // Rows with no command act in place: screen 2 row 0 toggles sound
                                // and stops anything playing, and screen 4 loads the language of
                                // the chosen row.
                                if (screenType == 2) {
                                    switch (selectedRow) {
                                        case 0:
                                            if (GameCanvasScreen.soundOn) {
                                                GameCanvasScreen.soundOn = false;
                                                SoundManager.stopSound();
                                                break;
                                            }
                                            GameCanvasScreen.soundOn = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (screenType == 4) {
                                    GameCanvasScreen.loadLanguage(GameCanvasScreen.langLines[selectedRow]);
                                }
                                break;
                            case -6:
                                // -6 moves down. Lists no longer than visibleRows wrap to the top,
                                // while longer lists stop at the last row; -1 mirrors this at the
                                // top.
                                if (++selectedRow > rowCount - 1) {
                                    if (rowCount <= visibleRows) {
                                        selectedRow = 0;
                                        break;
                                    }
                                    selectedRow--;
                                }
                                break;
                            case -1:
                                if (--selectedRow < 0) {
                                    if (rowCount <= visibleRows) {
                                        selectedRow = rowCount - 1;
                                        break;
                                    }
                                    selectedRow++;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (nextCommand >= 100) {
                    // Second frame of an accepted command. 100 to 199 go back to the caller after
                    // screens 5 and 6 apply their row. 200 and up enter a state screen, but on
                    // lists 13 to 16 only for unlocked or finished rows; otherwise the action is
                    // dropped and keys work again.
                    if (scrollStep > 1) {
                        scrollStep -= 16;
                    } else {
                        if (nextCommand < 200) {
                            if (screenType == 5) {
                                GameCanvasScreen.loadLanguage(GameCanvasScreen.langLines[selectedRow]);
                            } else if (screenType == 6) {
                                if (selectedRow == 0) {
                                    GameCanvasScreen.soundOn = true;
                                } else {
                                    GameCanvasScreen.soundOn = false;
                                }
                            }
                            return nextCommand;
                        }
                        if (screenType != 13 && screenType != 14) {
                            if (screenType != 15 && screenType != 16) {
                                pushScreen(screenType);
                                currentScreen = nextCommand;
                                repaintNeeded = false;
                                cursorRow = selectedRow;
                                enterState(currentScreen);
                            } else if (GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][selectedRow]) {
                                pushScreen(screenType);
                                currentScreen = nextCommand;
                                repaintNeeded = false;
                                cursorRow = selectedRow;
                                enterState(currentScreen);
                            } else {
                                actionPending = false;
                                repaintNeeded = false;
                                focusPending = false;
                            }
                        } else if (Draw.isUnlocked(selectedRow)) {
                            pushScreen(screenType);
                            currentScreen = nextCommand;
                            repaintNeeded = false;
                            cursorRow = selectedRow;
                            enterState(currentScreen);
                        } else {
                            actionPending = false;
                            repaintNeeded = false;
                            focusPending = false;
                        }
                    }
                } else {
                    // Commands below 100, including a popped screen number, open that table
                    // screen.
                    openScreen(nextCommand);
                }
                // Right soft on a table screen pops the stack and lets the next frame open the
                // parent, unless the last command was 0. Screens 5 and 6 ignore it.
                if (focusPending && !actionPending) {
                    if (screenType != 6 && screenType != 5) {
                        if (nextCommand != 0 && GameCanvasScreen.isRightSoftPressed()) {
                            nextCommand = popStack();
                            actionPending = true;
                            for (int i = 0; i < rowCount; i++) {
                                rowYs[i] = -1;
                            }
                        }
                    } else if (GameCanvasScreen.isRightSoftPressed()) {
                        // 设置页面上返回键不做处理
                    }
                }
                return -1;
        }
    }

    /**
     * Draws one frame for currentScreen. The top comes first: the result banner on 205, a plain
     * fill on 201, or the header and player name elsewhere. Its height becomes topY, and the body
     * for each screen is drawn below it. Clears GameCanvasScreen.shownOnce at the end.
     */
    public static void paintScreen(Graphics graphics) {
        int base = 0;
        if (currentScreen == 205) {
            int screenW = GameCanvasScreen.getZoneWidth();
            paintBanner(graphics, screenW, GameCanvasScreen.getZoneHeight(), headerHeight);
            Draw.saveClip(graphics);
            Draw.clipRect(graphics, 0, 0, screenW, headerHeight);
            Draw.setColorRgb(graphics, 4963541);
            Draw.fillRectAt(graphics, 0, footerY, screenW, headerHeight - footerY);
            int imageH;
            // The banner image is scaled by the room under the top tile against 186 px, then cut
            // from its top. Example: a 172 px header and a 20 px tile give 152 / 186, about 0.82,
            // so a 120 px image shows its top 98 px, bottom-aligned.
            int scaledH = (int) ((imageH = numberImages[resultLevel].getHeight())
                    * ((headerHeight - topBarTile.getHeight()) / 186.0F));
            int shownH = Draw.minInt(imageH, scaledH);
            Draw.drawImageRegionAt(graphics, numberImages[resultLevel],
                    (screenW - numberImages[resultLevel].getWidth() >> 1) + GameConstants.spriteOffsets[resultLevel],
                    headerHeight - shownH, 0, 0, numberImages[resultLevel].getWidth(), shownH);
            // A new item (resultLevel 2) adds a sprite tile over the upper right of the banner
            // image.
            if (resultLevel == 2) {
                sprites[resultIndex].drawTile(graphics, 0,
                        (screenW - sprites[resultIndex].getTileWidth() >> 1) + GameConstants.spriteOffsets[resultLevel]
                                + numberImages[resultLevel].getWidth() / 8 * 3,
                        headerHeight - shownH - (sprites[resultIndex].getTileHeight() >> 1)
                                + numberImages[resultLevel].getHeight() / 3);
            }
            Draw.restoreClip(graphics);
            base = headerHeight;
        } else if (currentScreen == 201) {
            Draw.fillScreenRect(graphics, 0, 0, GameCanvasScreen.getZoneWidth(), GameCanvasScreen.getZoneHeight(),
                    GameCanvasScreen.wapLinkColor);
        } else {
            base = paintHeader(graphics, currentScreen != 203 && currentScreen != 205 && currentScreen != 206
                    && currentScreen != 207 && currentScreen != 208);
            if (GameCanvasScreen.playerIndex != -1) {
                char[] text = GameCanvasScreen.fontA.toIndices(GameCanvasScreen.playerNames[GameCanvasScreen.playerIndex]);
                BitmapFont nameFont = GameCanvasScreen.fontA;
                // The player name is right-aligned with a 4 px margin.
                int textX = GameCanvasScreen.getZoneWidth() - GameCanvasScreen.fontA.measure(text) - 4;
                int width = GameCanvasScreen.getZoneWidth();
                nameFont.drawCharsBoxed(graphics, text, textX, 0, width, 4, 1);
            }
        }
        topY = base;
        int screenW = GameCanvasScreen.getZoneWidth();
        int screenH = GameCanvasScreen.getZoneHeight();
        int fontH = GameCanvasScreen.fontA.background.getHeight();
        int firstRowY = topY + 2;
        // After a layout change, each text box is rebuilt two paints later through animStep.
        if (GameCanvasScreen.layoutDirty) {
            animStep = 1;
            linkDone = true;
        }
        switch (currentScreen) {
            case 200:
                // About box: rebuilt on the second paint after a layout change, then painted every
                // frame.
                if (animStep == 1) {
                    animStep++;
                } else if (animStep == 2) {
                    prepareScreen(200);
                    setupTextBox(GameCanvasScreen.getZoneWidth(), GameCanvasScreen.getZoneHeight(), messageChars, false, true);
                    animStep = 0;
                }
                GameCanvasScreen.textPanel.paint(graphics, false, false, 2);
                break;
            case 201:
                // With a picture shown, the URL opens only in mode 2 on left soft. Without one,
                // the URL is opened on every paint of this state.
                if (GameCanvasScreen.wapLinkPrevScreen) {
                    Draw.drawFullImage(graphics, linkImage);
                    if (GameCanvasScreen.wapLinkMode == 2 && GameCanvasScreen.isLeftSoftPressed()) {
                        GameCanvasScreen.openUrl(GameCanvasScreen.wapLinkUrl);
                    }
                    break;
                }
                System.out.println("++++++++++++++++++++++++++++++");
                GameCanvasScreen.openUrl(GameCanvasScreen.wapLinkUrl);
                break;
            case 202:
                if (animStep == 1) {
                    animStep++;
                } else if (animStep == 2) {
                    showMessage();
                    animStep = 0;
                }
                GameCanvasScreen.textPanel.paint(graphics, false, false, 2);
                break;
            case 203: {
                if (!battleActive) {
                    GameCanvasScreen.screenActive = true;
                } else {
                    GameCanvasScreen.screenActive = false;
                }
                Image image = null;
                int height = GameCanvasScreen.getZoneHeight();
                paintRankList(graphics);
                int panelH;
                // Chart panel height is 196 in portrait and 170 otherwise, stretched down to the
                // soft-key bar when it falls short. Example: topY 60, a 320 px zone and 20 px soft
                // keys: 60 + 196 = 256 is below 300, so panelH becomes 240.
                if (GameCanvasScreen.getZoneWidth() < GameCanvasScreen.getZoneHeight()) {
                    panelH = 196;
                } else {
                    panelH = 170;
                }
                if (topY + panelH < height - GameCanvasScreen.softKeyImages.getTileHeight()) {
                    panelH += height - GameCanvasScreen.softKeyImages.getTileHeight() - (topY + panelH);
                }
                // The chart is 192 px wide and 144 px high, centred in the panel.
                int chartX = GameCanvasScreen.getZoneWidth() - 192 >> 1;
                int chartY = topY + (panelH >> 1) - 72;
                Draw.drawTiledFrame(graphics, 0, topY, GameCanvasScreen.getZoneWidth(), panelH, GameCanvasScreen.highlightImage);
                int lineX = chartX + 15;
                int lineY = chartY + 144 - cellImage.getHeight();
                int lastRank;
                // Once more than 10 records exist, labels end at itemCount, so 14 records label
                // the bars 5 to 14; otherwise they read 1 to 10.
                if (itemCount > 10) {
                    lastRank = itemCount;
                } else {
                    lastRank = 10;
                }
                // Twelve nodes on a staircase, 13 px right and 4 px up per step, painted from node
                // 11 down to node 0 so each node covers the one to its right. Nodes 0 and 1 are
                // the base and the scale; nodes 2 to 11 are the ten records, index i - 2.
                for (int i = 11; i >= 0; i--) {
                    int nodeX = lineX + i * 13;
                    int nodeY = lineY - (i << 2);
                    Image capImage;
                    int color1;
                    int color2;
                    Image tickImage;
                    // Colour choice: flagged records use their own selected and unselected sets;
                    // other records use the selected set or the base set. Nodes 0 and 1 always
                    // take the base set.
                    if (i >= 2) {
                        if (unlockedFlags == null) {
                            if (selectedIndex == i - 2) {
                                capImage = barFillImage;
                                color1 = 12111045;
                                color2 = 13951955;
                                tickImage = barFillEnd;
                                image = cellImageSel;
                            } else {
                                capImage = barImageBase;
                                color1 = 9412762;
                                color2 = 11056551;
                                tickImage = barSideImage;
                                image = cellImage;
                            }
                        } else if (unlockedFlags != null && unlockedFlags[i - 2]) {
                            if (selectedIndex == i - 2) {
                                capImage = barSideImageSel;
                                color1 = 16106260;
                                color2 = 16640528;
                                tickImage = barFillImageSel;
                                image = cellImageGood;
                            } else {
                                capImage = barImageLow;
                                color1 = 13140005;
                                color2 = 15570986;
                                tickImage = barImageEnd;
                                image = cellImage;
                            }
                        } else if (selectedIndex == i - 2) {
                            capImage = barFillImage;
                            color1 = 12111045;
                            color2 = 13951955;
                            tickImage = barFillEnd;
                            image = cellImageSel;
                        } else {
                            capImage = barImageBase;
                            color1 = 9412762;
                            color2 = 11056551;
                            tickImage = barSideImage;
                            image = cellImage;
                        }
                    } else {
                        capImage = barImageBase;
                        color1 = 9412762;
                        color2 = 11056551;
                        tickImage = barSideImage;
                        image = cellImage;
                    }
                    if (i > 1) {
                        // One pixel per percent, so a 75 % record gives a 75 px bar, on the same
                        // scale as the marks drawn at node 1.
                        int fillH = (int) (1.0F * gaugePercents[i - 2]);
                        Draw.drawImageAt(graphics, capImage, nodeX - 15, nodeY + 4 - capImage.getHeight() - fillH);
                        // The bar is drawn as slabs of up to 102 px, a front face 16 px wide and a
                        // side 13 px wide; any bar shorter than 102 px is a single slab of its own
                        // height.
                        for (int barH = fillH; barH > 0; barH -= 102) {
                            if (barH == 102) {
                                Draw.setColorRgb(graphics, color1);
                                Draw.fillRectAt(graphics, nodeX - 15, nodeY + 4 - barH, 16, 102);
                                Draw.setColorRgb(graphics, color2);
                                Draw.fillRectAt(graphics, nodeX + 16 - 15, nodeY + 4 - barH, 13, 102);
                            } else {
                                Draw.setColorRgb(graphics, color1);
                                Draw.fillRectAt(graphics, nodeX - 15, nodeY + 4 - barH, 16, barH);
                                Draw.setColorRgb(graphics, color2);
                                Draw.fillRectAt(graphics, nodeX + 16 - 15, nodeY + 4 - barH, 13, barH);
                            }
                        }
                        // A tick every 10 px up the bar's side.
                        for (float gap = 10.0F; gap < fillH; gap += 10.0F) {
                            Draw.drawImageAt(graphics, tickImage, nodeX - 15 + 29 - tickImage.getWidth(),
                                    (int) (nodeY - gap));
                        }
                        Draw.drawImageAt(graphics, image, nodeX, nodeY);
                        if (i == 11) {
                            arrowSprite.drawTile(graphics, 1,
                                    nodeX + 13 + (int) (image.getWidth() / 8.0F * 7.0F) - arrowSprite.getTileWidth(),
                                    nodeY - 4 + (int) (image.getHeight() / 8.0F * 7.0F) - arrowSprite.getTileHeight());
                        }
                        // Unselected records show their rank number. The selected one shows it in
                        // fontSmall, plus its percent above the bar's top.
                        if (selectedIndex != i - 2) {
                            // Bars past the last stored record get no number.
                            if (i - 2 <= itemCount - 1) {
                                char[] text = GameCanvasScreen.fontA.toIndices(new StringBuffer()
                                        .append(lastRank - (11 - i)).append("").toString());
                                GameCanvasScreen.fontA.drawText(graphics, text,
                                        nodeX + (int) (image.getWidth() / 8.0F * 7.0F)
                                                - (GameCanvasScreen.fontA.measure(text) >> 1),
                                        nodeY + (int) (image.getHeight() / 8.0F * 7.0F) - GameCanvasScreen.fontA.lineHeight,
                                        0);
                            }
                        } else {
                            int[] digits = GameCanvasScreen.fontSmall.toIndices(new StringBuffer()
                                    .append(lastRank - (11 - i)).append("").toString());
                            GameCanvasScreen.fontSmall.drawIndices(graphics, digits,
                                    nodeX + (int) (image.getWidth() / 8.0F * 7.0F)
                                            - (GameCanvasScreen.fontSmall.digitsWidth(digits) >> 1),
                                    nodeY + (int) (image.getHeight() / 8.0F * 7.0F) - GameCanvasScreen.fontSmall.getLineHeight());
                            int[] percent = GameCanvasScreen.fontSmall.toIndices(new StringBuffer()
                                    .append(gaugePercents[i - 2]).append("%").toString());
                            GameCanvasScreen.fontSmall.drawIndices(graphics, percent, nodeX - 15 - 13 + 29,
                                    nodeY - fillH - GameCanvasScreen.fontSmall.getLineHeight());
                        }
                    } else if (i == 1) {
                        Draw.drawImageAt(graphics, gaugeImage, nodeX - 15, nodeY + 6 - gaugeImage.getHeight());
                        int scaleBase = nodeY + 4;
                        // Scale marks 20 to 100, each drawn its own value in pixels above the
                        // base. 100 uses fontSmall and is placed by the width of "80".
                        for (int mark = 20; mark <= 100; mark += 20) {
                            if (mark != 100) {
                                char[] text = GameCanvasScreen.fontA.toIndices(new StringBuffer().append(mark).append("")
                                        .toString());
                                GameCanvasScreen.fontA.drawText(graphics, text,
                                        nodeX - 15 - GameCanvasScreen.fontA.measure(text),
                                        scaleBase - (int) (10.0F * (mark / 10)) - GameCanvasScreen.fontA.lineHeight, 0);
                            } else {
                                int[] digits = GameCanvasScreen.fontSmall.toIndices(new StringBuffer().append(mark)
                                        .append("").toString());
                                GameCanvasScreen.fontSmall.drawIndices(graphics, digits,
                                        nodeX - 15 - GameCanvasScreen.fontA.measure(GameCanvasScreen.fontA.toIndices("80")),
                                        scaleBase - (int) (10.0F * (mark / 10)) - GameCanvasScreen.fontSmall.getLineHeight());
                            }
                        }
                        Draw.drawImageAt(graphics, cellImage, nodeX, nodeY);
                        arrowSprite.drawTile(graphics, 0,
                                nodeX + (int) (image.getWidth() / 8.0F * 7.0F) - (arrowSprite.getTileWidth() >> 1),
                                nodeY + (int) (image.getHeight() / 8.0F * 7.0F) - arrowSprite.getTileHeight());
                    } else {
                        // Node 0 also draws an extra cell 15 px left of it and 9 px higher.
                        if (i == 0) {
                            Draw.drawImageAt(graphics, cellImage, nodeX - 15, nodeY - 9);
                        }
                        Draw.drawImageAt(graphics, cellImage, nodeX, nodeY);
                    }
                }
                BitmapFont titleFont = GameCanvasScreen.fontA;
                int titleX = GameCanvasScreen.getZoneWidth() - 200 >> 1;
                int titleY = topY + (panelH - 144 >> 1) - GameCanvasScreen.fontA.lineHeight / 2 * 3;
                titleFont.drawStringId(graphics, 42, titleX, titleY, 200, 4, 1);
                BitmapFont labelFont = GameCanvasScreen.fontA;
                int label = labelTextId;
                // image holds cellImage at this point, set by the loop's last pass (node 0).
                int labelX = lineX + (int) (image.getWidth() * 1.25);
                int labelY = topY + (panelH + 144 >> 1) - GameCanvasScreen.fontA.lineHeight / 3;
                int labelW = GameCanvasScreen.getZoneWidth();
                labelFont.drawStringId(graphics, label, labelX, labelY, labelW, 4, 1);
                // For charts of lists 13 to 16 the selected record's flag is named: text 180 when
                // set, otherwise 179; a selection of -1 skips it.
                if ((labelTextId == 48 || labelTextId == 54) && selectedIndex >= 0) {
                    BitmapFont stateFont = GameCanvasScreen.fontB;
                    int stateText = unlockedFlags != null && unlockedFlags[selectedIndex] ? 180 : 179;
                    int stateX = lineX + (int) (image.getWidth() * 1.25) + 45;
                    int stateY = topY + (panelH + 144 >> 1) - GameCanvasScreen.fontA.lineHeight / 3
                            - GameCanvasScreen.fontA.background.getHeight();
                    int stateW = GameCanvasScreen.getZoneWidth();
                    stateFont.drawStringId(graphics, stateText, stateX, stateY, stateW, 4, 0);
                }
                // Left arrow uses tile 2 when the last key moved left, else tile 0; the right
                // arrow uses tile 3 or 1.
                if (scrollUpActive) {
                    scrollBarSprite.drawTile(graphics, 2, scrollBarSprite.getTileWidth() >> 2,
                            height - GameCanvasScreen.softKeyImages.getTileHeight() - scrollBarSprite.getTileHeight()
                                    - (scrollBarSprite.getTileHeight() >> 2));
                } else {
                    scrollBarSprite.drawTile(graphics, 0, scrollBarSprite.getTileWidth() >> 2,
                            height - GameCanvasScreen.softKeyImages.getTileHeight() - scrollBarSprite.getTileHeight()
                                    - (scrollBarSprite.getTileHeight() >> 2));
                }
                if (scrollDownActive) {
                    scrollBarSprite.drawTile(graphics, 3,
                            GameCanvasScreen.getZoneWidth() - scrollBarSprite.getTileWidth() - (scrollBarSprite.getTileWidth() >> 2),
                            height - GameCanvasScreen.softKeyImages.getTileHeight() - scrollBarSprite.getTileHeight()
                                    - (scrollBarSprite.getTileHeight() >> 2));
                    break;
                }
                scrollBarSprite.drawTile(graphics, 1,
                        GameCanvasScreen.getZoneWidth() - scrollBarSprite.getTileWidth() - (scrollBarSprite.getTileWidth() >> 2),
                        height - GameCanvasScreen.softKeyImages.getTileHeight() - scrollBarSprite.getTileHeight()
                                - (scrollBarSprite.getTileHeight() >> 2));
                break;
            }
            case 204:
                paintNameEntry(graphics);
                break;
            case 205:
                // Starts the result sound once. When menuSub is 0 or more, the first paint is the
                // only chance.
                if (!SoundManager.isPlaying() && firstFrame) {
                    SoundManager.stopSound();
                    SoundManager.playSound(menuMode, menuSub);
                    firstFrame = false;
                }
                if (menuSub >= 0) {
                    firstFrame = false;
                }
                GameCanvasScreen.screenActive = true;
                if (animStep == 1) {
                    animStep++;
                } else if (animStep == 2) {
                    layoutMessageBox(false);
                    animStep = 0;
                }
                paintRankList(graphics);
                GameCanvasScreen.textPanel.paint(graphics, false, false, 4);
                break;
            case 206: {
                GameCanvasScreen.screenActive = false;
                paintBackground(graphics);
                BitmapFont headFont = GameCanvasScreen.fontC;
                int title = titleTextId;
                int titleX = GameCanvasScreen.getZoneWidth() >> 5;
                int titleY = GameCanvasScreen.fontC.lineHeight / 3;
                int titleW = GameCanvasScreen.getZoneWidth();
                headFont.drawStringId(graphics, title, titleX, titleY, titleW, 4, 0);
                // Bonus flag after the title, except during a slot-3 plan.
                if (GameCanvasScreen.bonusEnabled && planSlot != 3) {
                    Draw.drawImageAt(graphics, flagImage,
                            (GameCanvasScreen.getZoneWidth() >> 5)
                                    + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray()),
                            GameCanvasScreen.fontC.lineHeight / 3
                                    + (GameCanvasScreen.fontC.lineHeight - flagImage.getHeight() >> 1));
                }
                // A slot-3 plan shows its intro text until select sets planReady, and rebuilds it
                // after a layout change.
                if (planSlot == 3 && !planReady) {
                    if (animStep == 1) {
                        animStep++;
                    } else if (animStep == 2) {
                        int boxH = GameCanvasScreen.getZoneHeight() - topY;
                        if (GameCanvasScreen.getZoneWidth() < GameCanvasScreen.getZoneHeight()) {
                            boxH -= GameCanvasScreen.softKeyImages.getTileHeight();
                        }
                        // Text box GameConstants.screenWidth wide, centred, running from topY down
                        // to the soft keys in portrait; the text wraps 4 px narrower.
                        GameCanvasScreen.textPanel.setBounds(GameCanvasScreen.getZoneWidth() - GameConstants.screenWidth >> 1, topY,
                                GameConstants.screenWidth, boxH, 2);
                        int lines = GameCanvasScreen.fontB.wrapText(
                                GameCanvasScreen.fontB.toIndices(messageText), GameConstants.screenWidth - 4, true);
                        GameCanvasScreen.textPanel.setLines(GameCanvasScreen.getZoneWidth(), lines);
                        GameCanvasScreen.textPanel.enabled = true;
                        animStep = 0;
                    }
                    GameCanvasScreen.textPanel.paint(graphics, false, false, 2);
                }
                break;
            }
            case 207:
                paintStats(graphics);
                break;
            case 208: {
                GameCanvasScreen.screenActive = true;
                paintRankList(graphics);
                Draw.drawTiledFrame(graphics, 0, headerHeight, GameCanvasScreen.getZoneWidth(), rectH,
                        GameCanvasScreen.shadowImage);
                // Radar axes reach 55 px from the centre, and each value is scaled from 0 to 100
                // onto 0 to 55 px, so 80 % lands 44 px out.
                int cx = GameCanvasScreen.getZoneWidth() >> 1;
                int cy = headerHeight + (rectH >> 1);
                Draw.setColorRgb(graphics, 10461087);
                Draw.drawLineAt(graphics, cx - 55, cy, cx + 55, cy);
                Draw.drawLineAt(graphics, cx, cy - 55, cx, cy + 55);
                // Axis labels: 155 on the right, 153 below, 156 on the left and 154 above.
                GameCanvasScreen.fontA.drawChars(graphics, GameCanvasScreen.getText(155).toCharArray(),
                        cx + 55 + (GameCanvasScreen.fontA.lineHeight >> 1), cy);
                BitmapFont bottomFont = GameCanvasScreen.fontA;
                int bottomY = cy + 55 + (GameCanvasScreen.fontA.lineHeight >> 1);
                int bottomW = GameCanvasScreen.getZoneWidth();
                bottomFont.drawStringId(graphics, 153, 0, bottomY, bottomW, 2, 0);
                GameCanvasScreen.fontA.drawChars(graphics, GameCanvasScreen.getText(156).toCharArray(),
                        cx - 55 - GameCanvasScreen.fontA.lineHeight, cy);
                BitmapFont topFont = GameCanvasScreen.fontA;
                int topLabelY = cy - 55 - (GameCanvasScreen.fontA.lineHeight >> 1) * 3;
                int topW = GameCanvasScreen.getZoneWidth();
                topFont.drawStringId(graphics, 154, 0, topLabelY, topW, 2, 0);
                // Current outline joins A on the right, B below, C on the left and D above.
                Draw.setColorRgb(graphics, 12877091);
                Draw.drawLineAt(graphics, cx + (int) (radarA * 55.0F / 100.0F), cy, cx,
                        cy + (int) (radarB * 55.0F / 100.0F));
                Draw.drawLineAt(graphics, cx, cy + (int) (radarB * 55.0F / 100.0F),
                        cx - (int) (radarC * 55.0F / 100.0F), cy);
                Draw.drawLineAt(graphics, cx - (int) (radarC * 55.0F / 100.0F), cy, cx,
                        cy - (int) (radarD * 55.0F / 100.0F));
                Draw.drawLineAt(graphics, cx, cy - (int) (radarD * 55.0F / 100.0F),
                        cx + (int) (radarA * 55.0F / 100.0F), cy);
                // Each delta carries a plus sign when it is zero or more and is placed beside its
                // axis label.
                int[] digits = GameCanvasScreen.fontSmall.toIndices(new StringBuffer().append(deltaA >= 0 ? "+" : "")
                        .append(deltaA).toString());
                GameCanvasScreen.fontSmall.drawIndices(graphics, digits, cx + 55 + (GameCanvasScreen.fontA.lineHeight >> 1) * 3,
                        cy - (GameCanvasScreen.fontSmall.getLineHeight() >> 1));
                digits = GameCanvasScreen.fontSmall.toIndices(new StringBuffer().append(deltaB >= 0 ? "+" : "")
                        .append(deltaB).toString());
                GameCanvasScreen.fontSmall.drawIndices(graphics, digits,
                        cx + (GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(153).toCharArray()) >> 1)
                                + (GameCanvasScreen.fontA.lineHeight >> 1),
                        cy + 55 + (GameCanvasScreen.fontA.lineHeight >> 1));
                digits = GameCanvasScreen.fontSmall.toIndices(new StringBuffer().append(deltaC >= 0 ? "+" : "")
                        .append(deltaC).toString());
                GameCanvasScreen.fontSmall.drawIndices(graphics, digits,
                        cx - 55 - (GameCanvasScreen.fontA.lineHeight >> 1) * 3 - GameCanvasScreen.fontSmall.digitsWidth(digits),
                        cy - (GameCanvasScreen.fontSmall.getLineHeight() >> 1));
                digits = GameCanvasScreen.fontSmall.toIndices(new StringBuffer().append(deltaD >= 0 ? "+" : "")
                        .append(deltaD).toString());
                GameCanvasScreen.fontSmall.drawIndices(graphics, digits,
                        cx + (GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(154).toCharArray()) >> 1)
                                + (GameCanvasScreen.fontA.lineHeight >> 1),
                        cy - 55 - (GameCanvasScreen.fontA.lineHeight >> 1) * 3);
                // The previous outline is drawn only in blink phase, so it flashes against the
                // current one.
                if (blinkPhase) {
                    Draw.setColorRgb(graphics, 10461087);
                    Draw.drawLineAt(graphics, cx + (int) (radarAPrev * 55.0F / 100.0F), cy, cx,
                            cy + (int) (radarBPrev * 55.0F / 100.0F));
                    Draw.drawLineAt(graphics, cx, cy + (int) (radarBPrev * 55.0F / 100.0F),
                            cx - (int) (radarCPrev * 55.0F / 100.0F), cy);
                    Draw.drawLineAt(graphics, cx - (int) (radarCPrev * 55.0F / 100.0F), cy, cx,
                            cy - (int) (radarDPrev * 55.0F / 100.0F));
                    Draw.drawLineAt(graphics, cx, cy - (int) (radarDPrev * 55.0F / 100.0F),
                            cx + (int) (radarAPrev * 55.0F / 100.0F), cy);
                }
                break;
            }
            default: {
                int shift = 0;
                // If seven rows do not fit, the title and the list move up by the overflow.
                // Example: topY 120, 20 px rows and a 240 px zone: 120 + 144 = 264, so the shift
                // is 24.
                if (topY + fontH * 7 + 4 > screenH) {
                    shift = topY + (fontH * 7 + 4) - screenH;
                }
                // Title above the frame unless the table holds -1.
                if (menuData[screenType][1] != -1) {
                    GameCanvasScreen.fontA.drawStringId(graphics, menuData[screenType][1], 0,
                            topY - GameCanvasScreen.fontA.background.getHeight() - shift, screenW, 2, 1);
                }
                // Short list: every row is drawn and nothing scrolls.
                if (rowCount <= 7) {
                    Draw.drawTiledFrame(graphics, (screenW >> 1) - (GameConstants.mapHeight >> 1), topY - shift,
                            GameConstants.mapHeight, fontH * rowCount + 4, GameCanvasScreen.highlightImage);
                    for (int row = 0; row < rowCount; row++) {
                        rowOffset = 0;
                        if (screenType == 2) {
                            switch (row) {
                                case 0:
                                    if (!GameCanvasScreen.soundOn) {
                                        rowOffset = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        BitmapFont rowFont;
                        // Rows are greyed with fontD for text 24 without a player, for rows of
                        // lists 15 and 16 not yet finished, and for locked rows of lists 13 and
                        // 14.
                        if (menuData[screenType][row + 2] + rowOffset == 24) {
                            if (GameCanvasScreen.playerIndex == -1) {
                                rowFont = GameCanvasScreen.fontD;
                            } else {
                                rowFont = GameCanvasScreen.fontA;
                            }
                        } else if (screenType != 13 && screenType != 14) {
                            if ((screenType == 15 || screenType == 16)
                                    && !GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][row]) {
                                rowFont = GameCanvasScreen.fontD;
                            } else {
                                rowFont = GameCanvasScreen.fontA;
                            }
                        } else if (!Draw.isUnlocked(row)) {
                            rowFont = GameCanvasScreen.fontD;
                        } else {
                            rowFont = GameCanvasScreen.fontA;
                        }
                        rowFont.drawStringId(graphics, menuData[screenType][row + 2] + rowOffset, 0,
                                firstRowY + fontH * row - shift, screenW, 2, selectedRow == row ? 2 : 0);
                        // On list 13 the right edge shows a flag for a set bonus flag, a cross for
                        // a missing plain flag, and a check when isStatChanged finds a pair out of
                        // step.
                        if (currentScreen == 13) {
                            if (Draw.categoryOf(row) == 0 && GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][row]
                                    || Draw.categoryOf(row) == 1
                                            && GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][Draw.indexIn(1, row)]) {
                                Draw.drawImageAt(graphics, flagImage,
                                        (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                                + GameConstants.mapHeight - flagImage.getWidth() - 4,
                                        firstRowY + fontH * row - shift
                                                + (GameCanvasScreen.fontD.lineHeight - flagImage.getHeight() >> 1));
                            }
                            if (Draw.categoryOf(row) == 0 && !GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][row]
                                    || Draw.categoryOf(row) == 1
                                            && !GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][Draw.indexIn(1, row)]) {
                                Draw.drawImageAt(graphics, crossImage,
                                        (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                                + GameConstants.mapHeight - crossImage.getWidth() - 2,
                                        firstRowY + fontH * row - shift);
                            }
                            int category;
                            int index = Draw.indexIn(category = Draw.categoryOf(row), row);
                            if (category != -1 && (isStatChanged(category, index) || isStatChanged(category + 2, index))) {
                                Draw.drawImageAt(graphics, checkImage,
                                        (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                                + GameConstants.mapHeight - 4,
                                        firstRowY + fontH * row - shift
                                                + (GameCanvasScreen.fontD.lineHeight - checkImage.getHeight() >> 1));
                            }
                        } else if (currentScreen == 15) {
                            // List 15 uses the board flag arrays the same way.
                            if (GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][row]) {
                                Draw.drawImageAt(graphics, flagImage,
                                        (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                                + GameConstants.mapHeight - flagImage.getWidth() - 4,
                                        firstRowY + fontH * row - shift
                                                + (GameCanvasScreen.fontD.lineHeight - flagImage.getHeight() >> 1));
                            }
                            if (!GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][row]) {
                                Draw.drawImageAt(graphics, crossImage,
                                        (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                                + GameConstants.mapHeight - crossImage.getWidth() - 2,
                                        firstRowY + fontH * row - shift);
                            }
                            int category;
                            int index = Draw.indexIn(category = Draw.categoryOf(row), row);
                            if (GameCanvasScreen.hintFlags[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][index]
                                    || GameCanvasScreen.hintDone[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][index]) {
                                Draw.drawImageAt(graphics, checkImage,
                                        (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                                + GameConstants.mapHeight - 4,
                                        firstRowY + fontH * row - shift
                                                + (GameCanvasScreen.fontD.lineHeight - checkImage.getHeight() >> 1));
                            }
                        }
                    }
                    break;
                }
                // If visibleRows do not fit above the soft keys, fall back to 5 rows with no
                // shift.
                if (fontH * visibleRows > GameCanvasScreen.getZoneHeight() - topY - GameCanvasScreen.softKeyImages.getTileHeight()) {
                    visibleRows = 5;
                    shift = 0;
                }
                Draw.drawTiledFrame(graphics, (screenW >> 1) - (GameConstants.mapHeight >> 1), topY - shift,
                        GameConstants.mapHeight, fontH * visibleRows + 4, GameCanvasScreen.highlightImage);
                // 列表超出可见行数时，让选中项尽量保持在中间
                int item;
                // Example with 7 visible rows (half is 3) and 10 rows: row 2 starts the window at
                // 0, row 5 starts it at 2 with the selection in the middle, and rows 6 to 9 all
                // start it at 3, the last full window.
                if (selectedRow <= visibleRows / 2) {
                    item = 0;
                } else if (selectedRow < rowCount - visibleRows / 2) {
                    item = selectedRow - visibleRows / 2;
                } else {
                    item = selectedRow - visibleRows / 2 - (visibleRows / 2 - (rowCount - selectedRow)) - 1;
                }
                for (int line = 0; line < visibleRows; line++) {
                    rowOffset = 0;
                    if (screenType == 2) {
                        switch (item) {
                            case 0:
                                if (!GameCanvasScreen.soundOn) {
                                    rowOffset = 1;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    BitmapFont rowFont;
                    if (menuData[screenType][item + 2] + rowOffset == 24) {
                        if (GameCanvasScreen.playerIndex == -1) {
                            rowFont = GameCanvasScreen.fontD;
                        } else {
                            rowFont = GameCanvasScreen.fontA;
                        }
                    } else if (screenType != 13 && screenType != 14) {
                        if ((screenType == 15 || screenType == 16)
                                && !GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][line]) {
                            rowFont = GameCanvasScreen.fontD;
                        } else {
                            rowFont = GameCanvasScreen.fontA;
                        }
                    } else if (!Draw.isUnlocked(item)) {
                        rowFont = GameCanvasScreen.fontD;
                    } else {
                        rowFont = GameCanvasScreen.fontA;
                    }
                    rowFont.drawStringId(graphics, menuData[screenType][item + 2] + rowOffset, 0,
                            firstRowY + fontH * line - shift, screenW, 2, selectedRow == item ? 2 : 0);
                    if (currentScreen == 13) {
                        if (Draw.categoryOf(item) == 0 && GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][item]
                                || Draw.categoryOf(item) == 1
                                        && GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][Draw.indexIn(1, item)]) {
                            Draw.drawImageAt(graphics, flagImage,
                                    (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                            + GameConstants.mapHeight - flagImage.getWidth() - 4,
                                    firstRowY + fontH * line - shift
                                            + (GameCanvasScreen.fontD.lineHeight - flagImage.getHeight() >> 1));
                        }
                        if (Draw.categoryOf(item) == 0 && !GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][item]
                                || Draw.categoryOf(item) == 1
                                        && !GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][Draw.indexIn(1, item)]) {
                            Draw.drawImageAt(graphics, crossImage,
                                    (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                            + GameConstants.mapHeight - crossImage.getWidth() - 2,
                                    firstRowY + fontH * line - shift);
                        }
                        int category;
                        int index = Draw.indexIn(category = Draw.categoryOf(item), item);
                        if (category != -1 && (isStatChanged(category, index) || isStatChanged(category + 2, index))) {
                            Draw.drawImageAt(graphics, checkImage,
                                    (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                            + GameConstants.mapHeight - 4,
                                    firstRowY + fontH * line - shift
                                            + (GameCanvasScreen.fontD.lineHeight - checkImage.getHeight() >> 1));
                        }
                    } else if (currentScreen == 15) {
                        if (GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][item]) {
                            Draw.drawImageAt(graphics, flagImage,
                                    (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                            + GameConstants.mapHeight - flagImage.getWidth() - 4,
                                    firstRowY + fontH * line - shift
                                            + (GameCanvasScreen.fontD.lineHeight - flagImage.getHeight() >> 1));
                        }
                        if (!GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][item]) {
                            Draw.drawImageAt(graphics, crossImage,
                                    (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                            + GameConstants.mapHeight - crossImage.getWidth() - 2,
                                    firstRowY + fontH * line - shift);
                        }
                        int category;
                        int index = Draw.indexIn(category = Draw.categoryOf(item), item);
                        if (GameCanvasScreen.hintFlags[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][index]
                                || GameCanvasScreen.hintDone[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][index]) {
                            Draw.drawImageAt(graphics, checkImage,
                                    (GameCanvasScreen.getZoneWidth() - GameConstants.mapHeight >> 1)
                                            + GameConstants.mapHeight - 4,
                                    firstRowY + fontH * line - shift
                                            + (GameCanvasScreen.fontD.lineHeight - checkImage.getHeight() >> 1));
                        }
                    }
                    // Next item, kept inside rowCount.
                    item = (item + 1) % rowCount;
                }
                break;
            }
        }
        GameCanvasScreen.shownOnce = false;
    }

    /**
     * Fills the band from y down to screenH with the banner colour, under a clip that is restored
     * afterwards.
     */
    public static void paintBanner(Graphics graphics, int screenW, int screenH, int y) {
        Draw.saveClip(graphics);
        Draw.clipRect(graphics, 0, y, screenW, screenH);
        Draw.setColorRgb(graphics, 4963541);
        Draw.fillRectAt(graphics, 0, y, screenW, screenH - y);
        Draw.restoreClip(graphics);
    }

    /**
     * The header picture is counted only for screens other than 203 and 205 to 208, which draw
     * none.
     */
    private static void prepareScreen(int screen) {
        updateHeaderHeight(screen != 203 && screen != 205 && screen != 206 && screen != 207 && screen != 208);
    }

    /**
     * The header gets what is left above a 196 px panel (portrait, isLandscape() == 0) or a 170 px
     * panel, plus the header picture when asked, but never less than the corner image. Example: a
     * 320 px portrait zone and a 30 px picture give 124 + 30 = 154.
     */
    public static void updateHeaderHeight(boolean withCursor) {
        int height = GameCanvasScreen.getZoneHeight();
        headerHeight = 0;
        int panelH = 0;
        if (GameCanvasScreen.isLandscape() == 0) {
            panelH += 196;
        } else {
            panelH += 170;
        }
        headerHeight = height - panelH;
        if (withCursor) {
            headerHeight += cursorImage.getHeight();
        }
        if (headerHeight < cornerImage.getHeight()) {
            headerHeight = cornerImage.getHeight();
        }
    }

    /**
     * Draws the header in layers: the banner below it, a fill, the backdrop bottom-aligned, the
     * bar image along its bottom, and optionally the header picture. Returns headerHeight, which
     * the caller uses as topY.
     */
    public static int paintHeader(Graphics graphics, boolean withCursor) {
        int screenW = GameCanvasScreen.getZoneWidth();
        paintBanner(graphics, screenW, GameCanvasScreen.getZoneHeight(), headerHeight);
        Draw.saveClip(graphics);
        Draw.clipRect(graphics, 0, 0, screenW, headerHeight);
        Draw.setColorRgb(graphics, 3433132);
        Draw.fillRectAt(graphics, 0, 0, screenW, headerHeight);
        int mapH;
        int visibleH = mapH = backgroundImage.getHeight();
        int srcY = 0;
        int dstY = 0;
        // A header taller than the backdrop pushes it down; a shorter one shows only its lower
        // part. Example: a 100 px backdrop in an 80 px header draws rows 20 to 99 at y 0.
        if (headerHeight > mapH) {
            dstY = headerHeight - mapH;
        } else {
            visibleH = headerHeight;
            srcY = mapH - visibleH;
        }
        Draw.drawImageRegionAt(graphics, backgroundImage, 0, dstY, 0, srcY, screenW, visibleH);
        int barY = headerHeight - barImage.getHeight();
        int minY;
        if (withCursor) {
            minY = cursorImage.getHeight();
        } else {
            minY = topBarTile.getHeight();
        }
        // The bar may not rise above the header picture (or the top tile); if it would, it is
        // placed 5 % of its own height above that line.
        if (barY < minY) {
            barY = minY - (int) (barImage.getHeight() * 0.05);
        }
        int barH = headerHeight - barY;
        Draw.drawImageRegionAt(graphics, barImage, 0, barY, 0, 0, barImage.getWidth(), barH);
        if (withCursor) {
            // Picture centred horizontally, one thirty-second of the header height from the top.
            Draw.drawImageAt(graphics, cursorImage, (screenW >> 1) - (cursorImage.getWidth() >> 1), headerHeight >> 5);
        }
        Draw.restoreClip(graphics);
        return headerHeight;
    }

    /**
     * Draws the top bar and a header line that switches between the title and the player name. For
     * 20 paints one of them is drawn in fontC. On the 21st paint it is drawn in fontA shifted by
     * textX1 or textX2 so it stays centred on the fontC width, and then the phase flips. The bonus
     * flag follows the title when bonusEnabled, except during a slot-3 plan.
     */
    private static void paintRankList(Graphics graphics) {
        paintBackground(graphics);
        if (frameCounter < 20) {
            if (!blinkPhase) {
                BitmapFont headFont = GameCanvasScreen.fontC;
                int title = titleTextId;
                int titleX = GameCanvasScreen.getZoneWidth() >> 5;
                int titleY = GameCanvasScreen.fontC.lineHeight / 3;
                int titleW = GameCanvasScreen.getZoneWidth();
                headFont.drawStringId(graphics, title, titleX, titleY, titleW, 4, 0);
                if (!inPlanning) {
                    if (GameCanvasScreen.bonusEnabled) {
                        int markX = (GameCanvasScreen.getZoneWidth() >> 5)
                                + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray());
                        int markY = GameCanvasScreen.fontC.lineHeight / 3
                                + (GameCanvasScreen.fontC.lineHeight - flagImage.getHeight() >> 1);
                        Draw.drawImageAt(graphics, flagImage, markX, markY);
                    }
                } else if (GameCanvasScreen.bonusEnabled && planSlot != 3) {
                    int markX = (GameCanvasScreen.getZoneWidth() >> 5)
                            + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray());
                    int markY = GameCanvasScreen.fontC.lineHeight / 3
                            + (GameCanvasScreen.fontC.lineHeight - flagImage.getHeight() >> 1);
                    Draw.drawImageAt(graphics, flagImage, markX, markY);
                }
            } else {
                GameCanvasScreen.fontC.drawText(graphics, nameText, GameCanvasScreen.getZoneWidth() >> 5,
                        GameCanvasScreen.fontC.lineHeight / 3, 0);
            }
            frameCounter++;
        } else {
            if (!blinkPhase) {
                BitmapFont headFont = GameCanvasScreen.fontA;
                int title = titleTextId;
                int titleX = (GameCanvasScreen.getZoneWidth() >> 5) + textX1;
                int titleY = GameCanvasScreen.fontC.lineHeight / 3;
                int titleW = GameCanvasScreen.getZoneWidth();
                headFont.drawStringId(graphics, title, titleX, titleY, titleW, 4, 0);
                if (!inPlanning) {
                    if (GameCanvasScreen.bonusEnabled) {
                        int markX = (GameCanvasScreen.getZoneWidth() >> 5)
                                + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray());
                        int markY = GameCanvasScreen.fontC.lineHeight / 3
                                + (GameCanvasScreen.fontC.lineHeight - flagImage.getHeight() >> 1);
                        Draw.drawImageAt(graphics, flagImage, markX, markY);
                    }
                } else if (GameCanvasScreen.bonusEnabled && planSlot != 3) {
                    int markX = (GameCanvasScreen.getZoneWidth() >> 5)
                            + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray());
                    int markY = GameCanvasScreen.fontC.lineHeight / 3
                            + (GameCanvasScreen.fontC.lineHeight - flagImage.getHeight() >> 1);
                    Draw.drawImageAt(graphics, flagImage, markX, markY);
                }
            } else {
                GameCanvasScreen.fontA.drawText(graphics, nameText, (GameCanvasScreen.getZoneWidth() >> 5) + textX2,
                        GameCanvasScreen.fontC.lineHeight / 3, 0);
            }
            frameCounter = 0;
            blinkPhase = !blinkPhase;
        }
        // Picture centred 27.5 % of the corner image's width in from the right edge and 47.5 % of
        // its height down.
        if (panelImage != null) {
            Draw.drawImageAt(graphics, panelImage,
                    GameCanvasScreen.getZoneWidth() - (int) (cornerImage.getWidth() * 0.275) - (panelImage.getWidth() >> 1),
                    (int) (cornerImage.getHeight() * 0.475) - (panelImage.getHeight() >> 1));
        }
    }

    /**
     * Tiles the top bar up to the corner image, then draws the corner at the right edge. Always
     * returns 0.
     */
    public static int paintBackground(Graphics graphics) {
        int tileW = topBarTile.getWidth();
        topBarTile.getHeight();
        int maxW = GameCanvasScreen.getZoneWidth() - cornerImage.getWidth();
        for (int drawX = 0; drawX < maxW; drawX += tileW) {
            Draw.drawImageAt(graphics, topBarTile, drawX, 0);
        }
        Draw.drawImageAt(graphics, cornerImage, GameCanvasScreen.getZoneWidth() - cornerImage.getWidth(), 0);
        return 0;
    }

    /**
     * Sets the text-box rectangle below headerHeight. In portrait it loses the soft-key height
     * only when text is given; in landscape it gets side margins equal to the soft-key tile
     * height. With create true it also clears fontB's pages, wraps the text to rectW - 4 and
     * enables the panel; with create false it only sets the rect fields.
     */
    private static void setupTextBox(int screenW, int screenH, char[] text, boolean wrap, boolean create) {
        rectX = 0;
        rectY = headerHeight;
        rectW = screenW;
        rectH = screenH - headerHeight;
        if (screenW < screenH) {
            if (text != null) {
                rectH -= GameCanvasScreen.softKeyImages.getTileHeight();
            }
        } else {
            rectX = GameCanvasScreen.softKeyImages.getTileHeight();
            rectW -= 2 * rectX;
        }
        if (create) {
            GameCanvasScreen.fontB.clearPages();
            GameCanvasScreen.textPanel.setBounds(rectX, rectY, rectW, rectH, 2);
            int lines = GameCanvasScreen.fontB.wrapText(text, rectW - 4, wrap);
            GameCanvasScreen.textPanel.setLines(rectX, lines);
            GameCanvasScreen.textPanel.enabled = true;
        }
    }

    /**
     * True when, for the current player, a pair of flag arrays disagree at index. Type 0 compares
     * stageFlags with cleared and rewardFlags with wonFlags, type 1 compares clearedAll with
     * bestFlags and rewardTaken with seenFlags, and type 4 compares the hint arrays with the board
     * arrays. Every other type returns false.
     */
    private static boolean isStatChanged(int statType, int index) {
        if (statType == 0) {
            if (GameCanvasScreen.stageFlags[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][index]
                    || GameCanvasScreen.rewardFlags[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][index]) {
                return true;
            }
        } else if (statType == 1) {
            if (GameCanvasScreen.clearedAll[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][index]
                    || GameCanvasScreen.rewardTaken[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][index]) {
                return true;
            }
        } else if (statType == 4
                && (GameCanvasScreen.hintFlags[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][index]
                        || GameCanvasScreen.hintDone[GameCanvasScreen.playerIndex][index] != GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][index])) {
            return true;
        }
        return false;
    }

    /**
     * Sets up a state screen 200 to 208 after prepareScreen has sized the header. Callers first
     * run leaveState for the old state and set currentScreen. Most states read the parent list
     * from screenStack[stackSize - 1] and its saved row from stackArgs, so the stack must not be
     * empty.
     */
    public static void enterState(int state) {
        prepareScreen(state);
        switch (state) {
            case 200: {
                GameCanvasScreen.fontB.clearPages();
                GameCanvasScreen.fontB.scrollOffset = 0;
                GameCanvasScreen.fontB.scrollVelocity = 0;
                // About text: the app title, a blank line, then text 22.
                char[] chars = messageChars = GameCanvasScreen.fontB.toIndices(new StringBuffer().append("")
                        .append(GameCanvasScreen.getAppTitle()).append("\n\n").toString());
                messageChars = Draw.concat(chars, GameCanvasScreen.getText(22).toCharArray());
                setupTextBox(GameCanvasScreen.getZoneWidth(), GameCanvasScreen.getZoneHeight(), messageChars, true, true);
                GameCanvasScreen.setSelectedIndex(-1, 2);
                return;
            }
            case 201:
                // When a picture is shown, mode 1 loads one picture and any other mode another;
                // sound stops in both cases.
                if (GameCanvasScreen.wapLinkPrevScreen) {
                    GameCanvasScreen.screenActive = false;
                    SoundManager.stopSound();
                    if (GameCanvasScreen.wapLinkMode == 1) {
                        linkImage = GameCanvasScreen.loadImage("/NoWapLink1.png");
                        GameCanvasScreen.setSelectedIndex(-1, 2);
                        break;
                    }
                    linkImage = GameCanvasScreen.loadImage("/WapLink1.png");
                    GameCanvasScreen.setSelectedIndex(0, 2);
                    break;
                }
                GameCanvasScreen.screenActive = false;
                SoundManager.stopSound();
                return;
            case 202:
                showMessage();
                return;
            case 203: {
                reloadFlag = true;
                // The header picture is dropped; the chart images load only if missing.
                cursorImage = null;
                if (cellImage == null) {
                    cellImage = ResourceLoader.loadImage(19, 12);
                }
                if (cellImageSel == null) {
                    cellImageSel = ResourceLoader.loadImage(20, 12);
                }
                if (cellImageGood == null) {
                    cellImageGood = ResourceLoader.loadImage(21, 12);
                }
                if (gaugeImage == null) {
                    gaugeImage = ResourceLoader.loadImage(22, 12);
                }
                if (barImageLow == null) {
                    barImageLow = ResourceLoader.loadImage(23, 12);
                }
                if (barImageBase == null) {
                    barImageBase = ResourceLoader.loadImage(24, 12);
                }
                if (barImageEnd == null) {
                    barImageEnd = ResourceLoader.loadImage(25, 12);
                }
                if (barSideImage == null) {
                    barSideImage = ResourceLoader.loadImage(26, 12);
                }
                if (barSideImageSel == null) {
                    barSideImageSel = ResourceLoader.loadImage(27, 12);
                }
                if (barFillImage == null) {
                    barFillImage = ResourceLoader.loadImage(28, 12);
                }
                if (barFillImageSel == null) {
                    barFillImageSel = ResourceLoader.loadImage(29, 12);
                }
                if (barFillEnd == null) {
                    barFillEnd = ResourceLoader.loadImage(30, 12);
                }
                if (arrowSprite == null) {
                    arrowSprite = new Sprite(31, 12, 2, 1);
                }
                if (scrollBarSprite == null) {
                    scrollBarSprite = new Sprite(32, 12, 4, 1);
                }
                // Data source by parent: lists 13 and 14 use history A for rows 0 to 4 and history
                // B for rows 5 to 9, with label 48. Lists 15 and 16 use history C by board row,
                // with label 54. Any other parent uses history D with no flags and label 53.
                int actionType = stackArgs[stackSize - 1];
                if (screenStack[stackSize - 1] != 13 && screenStack[stackSize - 1] != 14) {
                    if (screenStack[stackSize - 1] != 15 && screenStack[stackSize - 1] != 16) {
                        titleTextId = 53;
                        labelTextId = 53;
                        panelImage = rowImage;
                        itemCount = GameCanvasScreen.historyCountD[GameCanvasScreen.playerIndex];
                        gaugePercents = GameCanvasScreen.historyD[GameCanvasScreen.playerIndex];
                        unlockedFlags = null;
                    } else {
                        switch (actionType) {
                            case 0:
                                titleTextId = GameConstants.spriteIds[GameConstants.group4Ids[stackArgs[stackSize - 1]]];
                                labelTextId = 54;
                                panelImage = rowBackImage;
                                itemCount = GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][0];
                                gaugePercents = GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][0];
                                unlockedFlags = GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][0];
                                break;
                            case 1:
                                titleTextId = GameConstants.spriteIds[GameConstants.group4Ids[stackArgs[stackSize - 1]]];
                                labelTextId = 54;
                                panelImage = rowBackImage;
                                itemCount = GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][1];
                                gaugePercents = GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][1];
                                unlockedFlags = GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][1];
                                break;
                            case 2:
                                titleTextId = GameConstants.spriteIds[GameConstants.group4Ids[stackArgs[stackSize - 1]]];
                                labelTextId = 54;
                                panelImage = rowBackImage;
                                itemCount = GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][2];
                                gaugePercents = GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][2];
                                unlockedFlags = GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][2];
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    switch (actionType) {
                        case 0:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][0];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][0];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][0];
                            break;
                        case 1:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][1];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][1];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][1];
                            break;
                        case 2:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][2];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][2];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][2];
                            break;
                        case 3:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][3];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][3];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][3];
                            break;
                        case 4:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][4];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][4];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][4];
                            break;
                        case 5:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][0];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][0];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][0];
                            break;
                        case 6:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][1];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][1];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][1];
                            break;
                        case 7:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][2];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][2];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][2];
                            break;
                        case 8:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][3];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][3];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][3];
                            break;
                        case 9:
                            titleTextId = GameConstants.spriteIds[actionType];
                            labelTextId = 48;
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][4];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][4];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][4];
                            break;
                        default:
                            break;
                    }
                }
                // The header restarts on the title, with offsets measured for the new title and
                // player name.
                frameCounter = 0;
                blinkPhase = false;
                textX1 = GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray())
                        - GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(titleTextId).toCharArray()) >> 1;
                nameText = GameCanvasScreen.fontC.toIndices(GameCanvasScreen.playerNames[GameCanvasScreen.playerIndex]);
                textX2 = GameCanvasScreen.fontC.measure(nameText) - GameCanvasScreen.fontA.measure(nameText) >> 1;
                // The selection starts on the newest stored record: itemCount - 1, capped at 9, or
                // -1 when there are none.
                if (itemCount <= 10) {
                    selectedIndex = itemCount - 1;
                } else {
                    selectedIndex = 9;
                }
                // The values passed to setSelectedIndex follow the keys processInput accepts on
                // this screen: (0, -1) for parents 13 and 15, (0, 2) for parent 1 and for parent 8
                // with history, and (-1, 2) otherwise.
                if (screenStack[stackSize - 1] != 1 && screenStack[stackSize - 1] != 13
                        && screenStack[stackSize - 1] != 15) {
                    if (screenStack[stackSize - 1] != 8 || GameCanvasScreen.historyCountD[GameCanvasScreen.playerIndex] <= 0) {
                        GameCanvasScreen.setSelectedIndex(-1, 2);
                        break;
                    }
                } else if (screenStack[stackSize - 1] != 1) {
                    GameCanvasScreen.setSelectedIndex(0, -1);
                    break;
                }
                GameCanvasScreen.setSelectedIndex(0, 2);
                return;
            }
            case 204:
                if (inputSprite == null) {
                    inputSprite = new Sprite(12, 10, 4, 1);
                }
                // With a player already chosen, coming from the main menu skips the name screen
                // and opens list 1.
                if (GameCanvasScreen.playerIndex != -1 && screenType == 0) {
                    currentScreen = 1;
                    openScreen(1);
                    break;
                }
                editState = 0;
                if (GameCanvasScreen.playerIndex != -1) {
                    nameSlot = GameCanvasScreen.playerIndex;
                } else {
                    nameSlot = 0;
                }
                GameCanvasScreen.setSelectedIndex(0, 2);
                return;
            case 205:
                menuMode = 0;
                menuSub = -1;
                firstFrame = true;
                reloadFlag = true;
                secondAttempt = false;
                cursorImage = null;
                // numberImages is indexed by resultLevel, so levels 0, 1 and 3 show barImage and
                // level 2 shows tabImageAlt; sprites is indexed by resultIndex.
                tabImage = barImage;
                tabImageSel = barImage;
                if (levelSprite == null) {
                    tabImageAlt = ResourceLoader.loadImage(34, 13);
                }
                if (levelSprite == null) {
                    levelSprite = new Sprite(36, 13, 1, 1);
                }
                if (linkSprite == null) {
                    linkSprite = new Sprite(37, 13, 1, 1);
                }
                (numberImages = new Image[4])[0] = tabImage;
                numberImages[1] = barImage;
                numberImages[2] = tabImageAlt;
                numberImages[3] = tabImageSel;
                (sprites = new Sprite[2])[0] = linkSprite;
                sprites[1] = levelSprite;
                // prepareResult must run before layoutMessageBox, which lays out the messageText
                // it sets.
                prepareResult();
                layoutMessageBox(false);
                messageReady = false;
                // Sound is stopped unless menuMode is 0 and something is playing, so paintScreen
                // can start the result sound on its first paint.
                if (menuMode != 0 || !SoundManager.isPlaying()) {
                    SoundManager.stopSound();
                }
                return;
            case 206:
                advancePlan();
                return;
            case 207: {
                // After a game, the newest D record is shown (count - 1, capped at 9); when
                // browsing, the record selected on the chart.
                if (battleActive) {
                    if ((statsRound = GameCanvasScreen.historyCountD[GameCanvasScreen.playerIndex] - 1) >= 10) {
                        statsRound = 9;
                    }
                } else {
                    statsRound = selectedIndex;
                }
                if (cursorSprite == null) {
                    cursorSprite = new Sprite(33, 12, 6, 1);
                }
                if (screenStack[stackSize - 1] != 8) {
                    GameCanvasScreen.setSelectedIndex(0, -1);
                } else {
                    GameCanvasScreen.setSelectedIndex(-1, 2);
                }
                titleTextId = 57;
                panelImage = rowImage;
                frameCounter = 0;
                blinkPhase = false;
                textX1 = GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray())
                        - GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(titleTextId).toCharArray()) >> 1;
                nameText = GameCanvasScreen.fontC.toIndices(GameCanvasScreen.playerNames[GameCanvasScreen.playerIndex]);
                textX2 = GameCanvasScreen.fontC.measure(nameText) - GameCanvasScreen.fontA.measure(nameText) >> 1;
                return;
            }
            case 208:
                computeRadar();
                break;
            default:
                break;
        }
    }

    /**
     * Undoes enterState for the state being left: frees images, clears text pages, and for 200 and
     * 201 pops the stack into nextCommand. Callers run it before changing currentScreen.
     */
    private static void leaveState(int state) {
        switch (state) {
            case 200:
                GameCanvasScreen.fontB.clearPages();
                nextCommand = popStack();
                return;
            case 201:
                if (GameCanvasScreen.wapLinkPrevScreen) {
                    linkImage = null;
                    nextCommand = popStack();
                }
                GameCanvasScreen.screenActive = true;
                return;
            case 202:
                GameCanvasScreen.fontB.clearPages();
                return;
            case 203:
                cellImage = null;
                cellImageSel = null;
                cellImageGood = null;
                gaugeImage = null;
                barImageLow = null;
                barImageBase = null;
                barImageEnd = null;
                barSideImage = null;
                barSideImageSel = null;
                barFillImage = null;
                barFillImageSel = null;
                barFillEnd = null;
                arrowSprite = null;
                scrollBarSprite = null;
                // The header picture comes back only if reloadFlag is still set.
                reloadCursorImage();
                return;
            case 204:
                inputSprite = null;
                return;
            case 205:
                numberImages[0] = null;
                numberImages[1] = null;
                numberImages[2] = null;
                numberImages[3] = null;
                numberImages = null;
                sprites[0] = null;
                sprites[1] = null;
                sprites = null;
                tabImage = null;
                tabImageAlt = null;
                tabImageSel = null;
                levelSprite = null;
                linkSprite = null;
                reloadCursorImage();
                GameCanvasScreen.fontB.clearPages();
                if (menuMode != 0) {
                    SoundManager.stopSound();
                }
                return;
            case 206:
                clearCursorImage();
                return;
            case 207:
                cursorSprite = null;
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the help text by the row that opened the help. Screen 9 chooses by
     * GameCanvasScreen.screenKind instead.
     */
    private static void showMessage() {
        tempTextId = 32;
        switch (cursorRow) {
            case 0:
                tempTextId = 33;
                break;
            case 1:
                tempTextId = 92;
                break;
            case 2:
                tempTextId = 117;
                break;
            case 3:
                tempTextId = 119;
                break;
            case 4:
                tempTextId = 93;
                break;
            case 5:
                tempTextId = 95;
                break;
            default:
                break;
        }
        // screenKind mapping: 0 gives 92, 1 gives 117, 2 gives 119, 4 gives 95, and any other
        // value gives 93.
        if (screenType == 9) {
            tempTextId = 93;
            if (GameCanvasScreen.screenKind == 2) {
                tempTextId = 119;
            }
            if (GameCanvasScreen.screenKind == 0) {
                tempTextId = 92;
            }
            if (GameCanvasScreen.screenKind == 4) {
                tempTextId = 95;
            }
            if (GameCanvasScreen.screenKind == 1) {
                tempTextId = 117;
            }
        }
        GameCanvasScreen.fontB.clearPages();
        GameCanvasScreen.fontB.scrollOffset = 0;
        GameCanvasScreen.fontB.scrollVelocity = 0;
        // The box runs from topY down, minus the soft-key bar in portrait, is
        // GameConstants.screenWidth wide and centred; the text wraps 4 px narrower.
        int boxH = GameCanvasScreen.getZoneHeight() - topY;
        if (GameCanvasScreen.getZoneWidth() < GameCanvasScreen.getZoneHeight()) {
            boxH -= GameCanvasScreen.softKeyImages.getTileHeight();
        }
        GameCanvasScreen.textPanel.setBounds(GameCanvasScreen.getZoneWidth() - GameConstants.screenWidth >> 1, topY,
                GameConstants.screenWidth, boxH, 2);
        int lines = GameCanvasScreen.fontB.wrapText(GameCanvasScreen.strings[tempTextId].toCharArray(),
                GameConstants.screenWidth - 4, true);
        GameCanvasScreen.textPanel.setLines(GameCanvasScreen.getZoneWidth(), lines);
        GameCanvasScreen.textPanel.enabled = true;
        GameCanvasScreen.setSelectedIndex(-1, 2);
    }

    /**
     * Draws the name screen: heading 120 above the frame, then either the three saved names with
     * nameSlot highlighted and hint 121 at the bottom, or the edit box with its two options below.
     */
    private static void paintNameEntry(Graphics graphics) {
        BitmapFont optionFont = GameCanvasScreen.fontA;
        GameCanvasScreen.screenActive = true;
        int height = GameCanvasScreen.getZoneHeight();
        GameCanvasScreen.fontA.drawStringId(graphics, 120,
                GameCanvasScreen.getZoneWidth() - GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(120).toCharArray()) >> 1,
                topY - GameCanvasScreen.fontA.background.getHeight(), GameCanvasScreen.getZoneWidth(), 4, 1);
        switch (editState) {
            case 0:
                Draw.drawTiledFrame(graphics, (GameCanvasScreen.getZoneWidth() >> 1) - (GameConstants.mapHeight >> 1), topY,
                        GameConstants.mapHeight, GameCanvasScreen.fontA.background.getHeight() * 3 + 4, GameCanvasScreen.highlightImage);
                for (int slot = 0; slot < 3; slot++) {
                    char[] name = GameCanvasScreen.fontA.toIndices(GameCanvasScreen.playerNames[slot]);
                    GameCanvasScreen.fontA.drawCharsBoxed(graphics, name,
                            GameCanvasScreen.getZoneWidth() - GameCanvasScreen.fontA.measure(name) >> 1,
                            topY + GameCanvasScreen.fontA.background.getHeight() * slot + 2, GameCanvasScreen.getZoneWidth(), 4,
                            slot == nameSlot ? 2 : 0);
                }
                GameCanvasScreen.fontA.drawStringId(graphics, 121,
                        GameCanvasScreen.getZoneWidth() - GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(121).toCharArray()) >> 1,
                        height - GameCanvasScreen.fontA.background.getHeight(), GameCanvasScreen.getZoneWidth(), 4, 1);
                return;
            case 1:
                Draw.drawTiledFrame(graphics, (GameCanvasScreen.getZoneWidth() >> 1) - (GameConstants.mapHeight >> 1), topY,
                        GameConstants.mapHeight, GameCanvasScreen.fontA.background.getHeight() * 5 + 4, GameCanvasScreen.highlightImage);
                for (int option = 0; option < 2; option++) {
                    if (GameCanvasScreen.playerIndex == -1 && option == 1) {
                        optionFont = GameCanvasScreen.fontD;
                    }
                    optionFont.drawStringId(graphics, optionTextIds[option],
                            GameCanvasScreen.getZoneWidth()
                                    - GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(optionTextIds[option]).toCharArray()) >> 1,
                            topY + GameCanvasScreen.fontA.background.getHeight() * (option + 3) + 2, GameCanvasScreen.getZoneWidth(),
                            4, option == selectedRow ? 2 : 0);
                }
                // Name box of 101 by 20 px, centred 1.5 rows below topY. The eight cells start at
                // half the screen minus four tile widths, each letter is centred in its cell, and
                // spaces are skipped.
                Draw.fillRectAt(graphics, GameCanvasScreen.getZoneWidth() - 101 >> 1,
                        topY + (GameCanvasScreen.fontA.background.getHeight() * 3 >> 1) - 10, 101, 20);
                for (int i = 0; i < 8; i++) {
                    if (nameBuffer[i] != ' ') {
                        char[] letter = GameCanvasScreen.fontA.toIndices(new StringBuffer().append(nameBuffer[i]).append("")
                                .toString());
                        GameCanvasScreen.fontA.drawCharsBoxed(graphics, letter,
                                (GameCanvasScreen.getZoneWidth() >> 1) - (inputSprite.getTileWidth() << 3 >> 1) + inputSprite.getTileWidth() * i
                                        + (inputSprite.getTileWidth() - GameCanvasScreen.fontA.measure(letter) >> 1) + 1,
                                topY + (GameCanvasScreen.fontA.background.getHeight() * 3 >> 1)
                                        - (GameCanvasScreen.fontA.background.getHeight() >> 1),
                                GameCanvasScreen.getZoneWidth(), 4, 0);
                    }
                }
                // While editing, arrows sit left and right of the box, and tiles 1 and 0 mark the
                // cursor cell from above and below.
                if (editing) {
                    inputSprite.drawTile(graphics, 3, (GameCanvasScreen.getZoneWidth() - 101 >> 1) - inputSprite.getTileWidth(),
                            topY + (GameCanvasScreen.fontA.background.getHeight() * 3 >> 1) - (inputSprite.getTileHeight() >> 1));
                    inputSprite.drawTile(graphics, 2, (GameCanvasScreen.getZoneWidth() >> 1) + 50,
                            topY + (GameCanvasScreen.fontA.background.getHeight() * 3 >> 1) - (inputSprite.getTileHeight() >> 1));
                    inputSprite.drawTile(graphics, 1,
                            (GameCanvasScreen.getZoneWidth() >> 1) - (inputSprite.getTileWidth() << 3 >> 1) + inputSprite.getTileWidth() * charCursor,
                            topY + (GameCanvasScreen.fontA.background.getHeight() * 3 >> 1) - 10 - inputSprite.getTileHeight());
                    inputSprite.drawTile(graphics, 0,
                            (GameCanvasScreen.getZoneWidth() >> 1) - (inputSprite.getTileWidth() << 3 >> 1) + inputSprite.getTileWidth() * charCursor,
                            topY + (GameCanvasScreen.fontA.background.getHeight() * 3 >> 1) + 10);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the result screen's title, banner level, message and sound mode from the parent list
     * and saved row on the stack. After a game it grades the newest record of the matching history
     * and may award an item, setting its flags and saving. When browsing it explains what the item
     * needs instead. It also fills pickedKind, pickedIndex, pickedCode and pickedSlot, which
     * processInput reads for the next step.
     */
    private static void prepareResult() {
        boolean alreadyOwned = false;
        int lastIndex = 0;
        rollPending = false;
        int textId = 0;
        switch (screenStack[stackSize - 1]) {
            case 1:
            case 8: {
                // Row 4 of list 1 or 8 came through the name screen and gets the fixed text 159.
                if (stackArgs[stackSize - 1] == 4) {
                    titleTextId = 120;
                    resultLevel = 1;
                    messageText = GameCanvasScreen.fontB.getString(159);
                    GameCanvasScreen.setSelectedIndex(0, 1);
                    break;
                }
                if (screenStack[stackSize - 1] == 1) {
                    titleTextId = 53;
                    resultLevel = 1;
                    panelImage = rowImage;
                    // Grade bands on the newest record: under 40 gives level 0, under 60 and under
                    // 80 give level 1, under 100 and exactly 100 give level 3 with different
                    // texts. With no records, index 0 is read.
                    if (battleActive) {
                        itemCount = GameCanvasScreen.historyCountD[GameCanvasScreen.playerIndex];
                        gaugePercents = GameCanvasScreen.historyD[GameCanvasScreen.playerIndex];
                        if (itemCount > 0) {
                            if (itemCount <= 10) {
                                lastIndex = itemCount - 1;
                            } else {
                                lastIndex = 9;
                            }
                        }
                        if (gaugePercents[lastIndex] < 40) {
                            resultLevel = 0;
                            messageText = GameCanvasScreen.fontB.getString(messageGroups[0][Draw.randomInRange(0, 2)]);
                            menuMode = 4;
                            menuSub = 0;
                        } else if (gaugePercents[lastIndex] < 60) {
                            resultLevel = 1;
                            messageText = GameCanvasScreen.fontB.getString(messageGroups[1][Draw.randomInRange(0, 2)]);
                            menuMode = 4;
                            menuSub = 0;
                        } else if (gaugePercents[lastIndex] < 80) {
                            resultLevel = 1;
                            messageText = GameCanvasScreen.fontB.getString(messageGroups[2][Draw.randomInRange(0, 2)]);
                            menuMode = 3;
                            menuSub = 0;
                        } else if (gaugePercents[lastIndex] < 100) {
                            resultLevel = 3;
                            messageText = GameCanvasScreen.fontB.getString(messageGroups[3][Draw.randomInRange(0, 2)]);
                            menuMode = 3;
                            menuSub = 0;
                        } else {
                            resultLevel = 3;
                            messageText = GameCanvasScreen.fontB.getString(messageGroups[4][Draw.randomInRange(0, 1)]);
                            menuMode = 3;
                            menuSub = 0;
                        }
                    } else {
                        messageText = GameCanvasScreen.fontB
                                .getString(rankTextIds[Draw.randomInRange(0, rankTextIds.length - 1)]);
                    }
                    menuMode = 1;
                    menuSub = -1;
                    GameCanvasScreen.setSelectedIndex(0, 2);
                    break;
                }
                titleTextId = 50;
                resultLevel = 1;
                panelImage = null;
                int highSearch = 0;
                int lowSearch = 0;
                // Radar remark for list 8, built from the values computeRadar left. levels and
                // deltas are ordered B, D, C, A to match orderTextIds.
                float[] levels;
                (levels = new float[4])[0] = radarB;
                levels[kindOne] = radarD;
                levels[kindTwo] = radarC;
                levels[kindThree] = radarA;
                int[] deltas;
                (deltas = new int[4])[0] = deltaB;
                deltas[kindOne] = deltaD;
                deltas[kindTwo] = deltaC;
                deltas[kindThree] = deltaA;
                float highest = Draw.maxFloat(radarA, Draw.maxFloat(radarB, Draw.maxFloat(radarC, radarD)));
                float lowest = Draw.minFloat(radarA, Draw.minFloat(radarB, Draw.minFloat(radarC, radarD)));
                System.out.println(new StringBuffer().append(highest).append("").toString());
                System.out.println(new StringBuffer().append(lowest).append("").toString());
                int highIndex = 0;
                // The scans look for an axis equal to the extreme value: for the highest its delta
                // must be zero or more, for the lowest at most 100. Each index stays 0 when
                // nothing matches.
                do {
                    if (levels[highSearch] == highest && deltas[highSearch] > -1.0F) {
                        highIndex = highSearch;
                        highest = deltas[highSearch];
                    }
                    highSearch++;
                } while (highSearch < levels.length);
                int lowIndex = 0;
                do {
                    if (levels[lowSearch] == lowest && deltas[lowSearch] < 101.0F) {
                        lowIndex = lowSearch;
                        lowest = deltas[lowSearch];
                    }
                    lowSearch++;
                } while (lowSearch < levels.length);
                messageText = GameCanvasScreen.fontB.getString(orderTextIds[highIndex]);
                String suffix = GameCanvasScreen.fontB.getString(orderTextIdsAlt[lowIndex]);
                System.out.println(messageText);
                System.out.println(suffix);
                // The remark is the strongest axis's text followed by the weakest axis's text.
                messageText = messageText.concat(suffix);
                GameCanvasScreen.setSelectedIndex(-1, 2);
                break;
            }
            case 13:
            case 15:
                if (screenStack[stackSize - 1] == 13) {
                    // pickedKind and pickedIndex come from the list row. Bonus play after a game
                    // moves to the bonus rows (kind + 2), and the stage entry then gives the
                    // reward code and slot.
                    pickedIndex = Draw.indexIn(pickedKind = Draw.categoryOf(stackArgs[stackSize - 1]),
                            stackArgs[stackSize - 1]);
                    if (GameCanvasScreen.bonusEnabled && battleActive) {
                        pickedKind += 2;
                    }
                    pickedCode = GameConstants.stageTable[pickedKind][pickedIndex][0];
                    pickedSlot = Draw.indexIn(GameConstants.stageTable[pickedKind][pickedIndex][0],
                            GameConstants.stageTable[pickedKind][pickedIndex][1]);
                    switch (stackArgs[stackSize - 1]) {
                        case 0:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][0];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][0];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][0];
                            break;
                        case 1:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][1];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][1];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][1];
                            break;
                        case 2:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][2];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][2];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][2];
                            break;
                        case 3:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][3];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][3];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][3];
                            break;
                        case 4:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][4];
                            gaugePercents = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][4];
                            unlockedFlags = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][4];
                            break;
                        case 5:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][0];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][0];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][0];
                            break;
                        case 6:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][1];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][1];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][1];
                            break;
                        case 7:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][2];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][2];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][2];
                            break;
                        case 8:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][3];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][3];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][3];
                            break;
                        case 9:
                            titleTextId = GameConstants.spriteIds[stackArgs[stackSize - 1]];
                            panelImage = rowImageAlt;
                            itemCount = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][4];
                            gaugePercents = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][4];
                            unlockedFlags = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][4];
                            break;
                        default:
                            break;
                    }
                } else if (screenStack[stackSize - 1] == 15) {
                    pickedKind = 4;
                    if (GameCanvasScreen.bonusEnabled && battleActive) {
                        pickedKind++;
                    }
                    pickedIndex = stackArgs[stackSize - 1];
                    pickedCode = GameConstants.stageTable[pickedKind][pickedIndex][0];
                    pickedSlot = Draw.indexIn(GameConstants.stageTable[pickedKind][pickedIndex][0],
                            GameConstants.stageTable[pickedKind][pickedIndex][1]);
                    switch (stackArgs[stackSize - 1]) {
                        case 0:
                            titleTextId = GameConstants.spriteIds[GameConstants.group4Ids[stackArgs[stackSize - 1]]];
                            panelImage = rowBackImage;
                            itemCount = GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][0];
                            gaugePercents = GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][0];
                            unlockedFlags = GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][0];
                            break;
                        case 1:
                            titleTextId = GameConstants.spriteIds[GameConstants.group4Ids[stackArgs[stackSize - 1]]];
                            panelImage = rowBackImage;
                            itemCount = GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][1];
                            gaugePercents = GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][1];
                            unlockedFlags = GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][1];
                            break;
                        case 2:
                            titleTextId = GameConstants.spriteIds[GameConstants.group4Ids[stackArgs[stackSize - 1]]];
                            panelImage = rowBackImage;
                            itemCount = GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][2];
                            gaugePercents = GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][2];
                            unlockedFlags = GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][2];
                            break;
                        default:
                            break;
                    }
                }
                // After a game the newest record is graded as for list 1, but a record of 80 or
                // more tries to award the item.
                if (battleActive) {
                    if (itemCount > 0) {
                        if (itemCount <= 10) {
                            lastIndex = itemCount - 1;
                        } else {
                            lastIndex = 9;
                        }
                    }
                    if (gaugePercents[lastIndex] < 40) {
                        resultLevel = 0;
                        messageText = GameCanvasScreen.fontB.getString(messageGroups[0][Draw.randomInRange(0, 2)]);
                        menuMode = 4;
                        menuSub = 0;
                    } else if (gaugePercents[lastIndex] < 60) {
                        resultLevel = 1;
                        messageText = GameCanvasScreen.fontB.getString(messageGroups[1][Draw.randomInRange(0, 2)]);
                        menuMode = 4;
                        menuSub = 0;
                    } else if (gaugePercents[lastIndex] < 80) {
                        resultLevel = 1;
                        messageText = GameCanvasScreen.fontB.getString(messageGroups[2][Draw.randomInRange(0, 2)]);
                        menuMode = 3;
                        menuSub = 0;
                    } else {
                        // Sets the reward flag for pickedSlot unless it was already set. Bonus
                        // play, and codes 2, 3 and 5, use the bonus-side arrays with resultIndex
                        // 0; plain play of codes 0, 1 and 4 uses the plain arrays with resultIndex
                        // 1. Code 6 has no case here, so it always counts as new.
                        switch (pickedCode) {
                            case 0:
                                if (!GameCanvasScreen.bonusEnabled) {
                                    if (!(alreadyOwned = GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][pickedSlot])) {
                                        GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                        resultIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][pickedSlot])) {
                                    GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 1:
                                if (!GameCanvasScreen.bonusEnabled) {
                                    if (!(alreadyOwned = GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][pickedSlot])) {
                                        GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                        resultIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][pickedSlot])) {
                                    GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 2:
                                if (!(alreadyOwned = GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][pickedSlot])) {
                                    GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 3:
                                if (!(alreadyOwned = GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][pickedSlot])) {
                                    GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 4:
                                if (!GameCanvasScreen.bonusEnabled) {
                                    if (!(alreadyOwned = GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][pickedSlot])) {
                                        GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                        resultIndex = 1;
                                    }
                                    break;
                                }
                                if (!(alreadyOwned = GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][pickedSlot])) {
                                    GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                    resultIndex = 0;
                                }
                                break;
                            case 5:
                                if (!(alreadyOwned = GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][pickedSlot])) {
                                    GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][pickedSlot] = true;
                                    resultIndex = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        // Already owned: a top-band message at level 3. New: level 2 with the
                        // reward text and sound mode 5.
                        if (alreadyOwned) {
                            if (gaugePercents[lastIndex] < 100) {
                                resultLevel = 3;
                                messageText = GameCanvasScreen.fontB.getString(messageGroups[3][Draw.randomInRange(0, 2)]);
                                menuMode = 3;
                                menuSub = 0;
                            } else {
                                resultLevel = 3;
                                messageText = GameCanvasScreen.fontB.getString(messageGroups[4][Draw.randomInRange(0, 1)]);
                                menuMode = 3;
                                menuSub = 0;
                            }
                        } else {
                            resultLevel = 2;
                            switch (pickedCode) {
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
                                    // Code 6 records a session flag for rows 0 and 2. With both
                                    // flags set it shows text 161, otherwise a random top-band
                                    // text.
                                    if (stackArgs[stackSize - 1] == 0) {
                                        GameCanvasScreen.sessionFlags[GameCanvasScreen.playerIndex] = true;
                                    } else if (stackArgs[stackSize - 1] == 2) {
                                        GameCanvasScreen.sessionDone[GameCanvasScreen.playerIndex] = true;
                                    }
                                    if (GameCanvasScreen.sessionFlags[GameCanvasScreen.playerIndex]
                                            && GameCanvasScreen.sessionDone[GameCanvasScreen.playerIndex]) {
                                        textId = 161;
                                        break;
                                    }
                                    textId = messageGroups[4][Draw.randomInRange(0, 1)];
                                    break;
                                default:
                                    break;
                            }
                            messageText = GameCanvasScreen.fontB.getString(textId);
                            // Each of these texts must contain a '$' (character 36), which is
                            // replaced by the reward item's name.
                            if (pickedCode == 2 || pickedCode == 3 || pickedCode == 5) {
                                String name = GameCanvasScreen.fontB
                                        .getString(GameConstants.spriteIds[GameConstants.stageTable[pickedKind][pickedIndex][1]]);
                                String rest = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(name).concat(rest);
                            }
                            menuMode = 5;
                            menuSub = 0;
                        }
                    }
                    // The played flag for pickedKind is set after every graded game and all
                    // progress is saved; isStatChanged compares these flags with the reward flags.
                    switch (pickedKind) {
                        case 0:
                            GameCanvasScreen.stageFlags[GameCanvasScreen.playerIndex][pickedIndex] = true;
                            break;
                        case 1:
                            GameCanvasScreen.clearedAll[GameCanvasScreen.playerIndex][pickedIndex] = true;
                            break;
                        case 2:
                            GameCanvasScreen.rewardFlags[GameCanvasScreen.playerIndex][pickedIndex] = true;
                            break;
                        case 3:
                            GameCanvasScreen.rewardTaken[GameCanvasScreen.playerIndex][pickedIndex] = true;
                            break;
                        case 4:
                            GameCanvasScreen.hintFlags[GameCanvasScreen.playerIndex][pickedIndex] = true;
                            break;
                        case 5:
                            GameCanvasScreen.hintDone[GameCanvasScreen.playerIndex][pickedIndex] = true;
                            break;
                        default:
                            break;
                    }
                    SaveData.save();
                } else {
                    // Browsing: text 160 with the item's name when the item itself is not
                    // available, 206 when its bonus row is not, 142 or 143 with a name when the
                    // bonus entry's target is locked, and 207 otherwise.
                    switch (pickedKind) {
                        case 0:
                            if (!Draw.isAvailable(pickedCode, pickedSlot)) {
                                messageText = GameCanvasScreen.fontB.getString(160);
                                String name = GameCanvasScreen.fontB
                                        .getString(GameConstants.spriteIds[GameConstants.stageTable[pickedKind][pickedIndex][1]]);
                                String rest = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            if (!Draw.isAvailable(2, pickedIndex)) {
                                messageText = GameCanvasScreen.fontB.getString(206);
                                break;
                            }
                            if (GameConstants.stageTable[2][pickedIndex][0] != 6
                                    && !Draw.isUnlocked(GameConstants.stageTable[2][pickedIndex][1])) {
                                messageText = GameCanvasScreen.fontB.getString(142);
                                String name = GameCanvasScreen.fontB
                                        .getString(GameConstants.spriteIds[GameConstants.stageTable[2][pickedIndex][1]]);
                                String rest = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            messageText = GameCanvasScreen.fontB.getString(207);
                            break;
                        case 1:
                            if (!Draw.isAvailable(pickedCode, pickedSlot)) {
                                messageText = GameCanvasScreen.fontB.getString(160);
                                String name = GameCanvasScreen.fontB
                                        .getString(GameConstants.spriteIds[GameConstants.stageTable[pickedKind][pickedIndex][1]]);
                                String rest = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            if (!Draw.isAvailable(3, pickedIndex)) {
                                messageText = GameCanvasScreen.fontB.getString(206);
                                break;
                            }
                            if (GameConstants.stageTable[3][pickedIndex][0] != 6
                                    && !Draw.isUnlocked(GameConstants.stageTable[3][pickedIndex][1])) {
                                messageText = GameCanvasScreen.fontB.getString(142);
                                String name = GameCanvasScreen.fontB
                                        .getString(GameConstants.spriteIds[GameConstants.stageTable[3][pickedIndex][1]]);
                                String rest = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            messageText = GameCanvasScreen.fontB.getString(207);
                            break;
                        case 4:
                            if (!Draw.isAvailable(pickedCode, pickedSlot)) {
                                if (pickedCode == 2) {
                                    messageText = GameCanvasScreen.fontB.getString(212);
                                } else {
                                    messageText = GameCanvasScreen.fontB.getString(213);
                                }
                                String name = GameCanvasScreen.fontB
                                        .getString(GameConstants.spriteIds[GameConstants.stageTable[pickedKind][pickedIndex][1]]);
                                String rest = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            if (!Draw.isAvailable(5, pickedIndex)) {
                                messageText = GameCanvasScreen.fontB.getString(206);
                                break;
                            }
                            if (GameConstants.stageTable[5][pickedIndex][0] != 6
                                    && !Draw.isUnlocked(GameConstants.stageTable[5][pickedIndex][1])) {
                                messageText = GameCanvasScreen.fontB.getString(143);
                                String name = GameCanvasScreen.fontB
                                        .getString(GameConstants.spriteIds[GameConstants.stageTable[5][pickedIndex][1]]);
                                String rest = messageText.substring(messageText.indexOf(36) + 1, messageText.length());
                                messageText = messageText.substring(0, messageText.indexOf(36)).concat(name).concat(rest);
                                break;
                            }
                            messageText = GameCanvasScreen.fontB.getString(207);
                            break;
                        default:
                            break;
                    }
                    resultLevel = 1;
                    menuMode = 1;
                    menuSub = -1;
                }
                // The second setSelectedIndex argument is 1 after a fresh win other than code 6,
                // or when browsing an item whose bonus flag is set; otherwise it is 2. Category 1
                // rows start at row 5, so seenFlags is indexed by the row minus 5.
                if (battleActive && resultLevel == 2 && pickedCode != 6
                        || !battleActive && pickedKind == 0
                                && GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][stackArgs[stackSize - 1]]
                        || !battleActive && pickedKind == 1
                                && GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][stackArgs[stackSize - 1] - 5]
                        || !battleActive && pickedKind == 4
                                && GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][stackArgs[stackSize - 1]]) {
                    GameCanvasScreen.setSelectedIndex(0, 1);
                    break;
                }
                GameCanvasScreen.setSelectedIndex(0, 2);
                break;
            default:
                break;
        }
        // The header restarts on the new title.
        frameCounter = 0;
        blinkPhase = false;
        textX1 = GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray())
                - GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(titleTextId).toCharArray()) >> 1;
        nameText = GameCanvasScreen.fontC.toIndices(GameCanvasScreen.playerNames[GameCanvasScreen.playerIndex]);
        textX2 = GameCanvasScreen.fontC.measure(nameText) - GameCanvasScreen.fontA.measure(nameText) >> 1;
    }

    /**
     * Sizes the result banner and lays messageText out below it. The banner extends at most 186 px
     * under the top tile and leaves 68 px, plus the soft-key bar in portrait, for the text.
     * Example: a 320 px portrait zone, 20 px soft keys and a 30 px tile give min(216, 232) = 216.
     */
    private static void layoutMessageBox(boolean redraw) {
        bottomMargin = 0;
        footerY = topBarTile.getHeight();
        headerHeight = 0;
        int screenW = GameCanvasScreen.getZoneWidth();
        int screenH = GameCanvasScreen.getZoneHeight();
        if (GameCanvasScreen.isLandscape() == 0) {
            bottomMargin += 68 + GameCanvasScreen.softKeyImages.getTileHeight();
        } else {
            bottomMargin += 68;
        }
        headerHeight = screenH - bottomMargin;
        headerHeight = Draw.minInt(footerY + 186, headerHeight);
        messageChars = GameCanvasScreen.fontB.toIndices(messageText);
        setupTextBox(screenW, screenH, messageChars, true, true);
    }

    /**
     * Input step of plan screen 206. A slot-3 plan first waits on its intro: select sets planReady
     * and right soft cancels. After that each call launches planCommands[planStep] by returning
     * 100 to 104. Once every step has run, or planFailed is set, the scores are averaged into a
     * history and the chart (board plans) or the stats screen (slot 3) opens.
     */
    private static int commitFormation() {
        int value = 0;
        int total = 0;
        // The condition amounts to planSlot == 3 && !planReady.
        if (planSlot == 3 && (planSlot != 3 || !planReady)) {
            switch (GameCanvasScreen.keyCode) {
                case -22:
                case -20:
                    planReady = true;
                    break;
                case -21:
                    battleActive = false;
                    inPlanning = false;
                    planReady = false;
                    popScreen();
                    break;
                default:
                    break;
            }
        } else {
            GameCanvasScreen.setSelectedIndex(-1, 3);
            if (planStep < planCommands.length && !planFailed) {
                // Command c returns 100 + c % 5 with bonusLevel (c / 5) % 2: 17 returns 102 with
                // bonusLevel 1, and 10 returns 100 with bonusLevel 0.
                switch (planCommands[planStep]) {
                    case 0:
                    case 5:
                    case 10:
                    case 15:
                        if (planCommands[planStep] != 0 && planCommands[planStep] != 10) {
                            GameCanvasScreen.bonusLevel = 1;
                        } else {
                            GameCanvasScreen.bonusLevel = 0;
                        }
                        return 100;
                    case 1:
                    case 6:
                    case 11:
                    case 16:
                        if (planCommands[planStep] != 1 && planCommands[planStep] != 11) {
                            GameCanvasScreen.bonusLevel = 1;
                        } else {
                            GameCanvasScreen.bonusLevel = 0;
                        }
                        return 101;
                    case 2:
                    case 7:
                    case 12:
                    case 17:
                        if (planCommands[planStep] != 2 && planCommands[planStep] != 12) {
                            GameCanvasScreen.bonusLevel = 1;
                        } else {
                            GameCanvasScreen.bonusLevel = 0;
                        }
                        return 102;
                    case 3:
                    case 8:
                    case 13:
                    case 18:
                        if (planCommands[planStep] != 3 && planCommands[planStep] != 13) {
                            GameCanvasScreen.bonusLevel = 1;
                        } else {
                            GameCanvasScreen.bonusLevel = 0;
                        }
                        return 103;
                    case 4:
                    case 9:
                    case 14:
                    case 19:
                        if (planCommands[planStep] != 4 && planCommands[planStep] != 14) {
                            GameCanvasScreen.bonusLevel = 1;
                        } else {
                            GameCanvasScreen.bonusLevel = 0;
                        }
                        return 104;
                    default:
                        break;
                }
            } else {
                for (int i = 0; i < planValues.length; i++) {
                    value = planValues[i];
                    total += value;
                }
                // Integer average, so 70, 75 and 81 give 75. An empty plan gives an average of 0.
                int average = planValues.length > 0 ? total / planValues.length : 0;
                if (planSlot != 3) {
                    int count;
                    // History C keeps the newest 10 averages per board slot, each with the bonus
                    // state it was played in.
                    if ((count = GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][planSlot]) < 10) {
                        GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][planSlot][count] = average;
                        GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][planSlot][count] = GameCanvasScreen.bonusEnabled;
                        GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][planSlot]++;
                    } else {
                        // 记录已满时丢弃最早的一条
                        for (int i = 0; i < 9; i++) {
                            GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][planSlot][i] = GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][planSlot][i + 1];
                            GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][planSlot][i] = GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][planSlot][i + 1];
                        }
                        GameCanvasScreen.historyC[GameCanvasScreen.playerIndex][planSlot][9] = average;
                        GameCanvasScreen.historyBonusC[GameCanvasScreen.playerIndex][planSlot][9] = GameCanvasScreen.bonusEnabled;
                        GameCanvasScreen.historyCountC[GameCanvasScreen.playerIndex][planSlot] = count + 1;
                    }
                    SaveData.save();
                    // planDirty lets the leaveState(206) call just below drop the plan arrays.
                    planDirty = true;
                    reloadFlag = false;
                    leaveState(currentScreen);
                    currentScreen = 203;
                    enterState(203);
                } else {
                    int count;
                    // History D also keeps each session's game list and per-game scores, which
                    // paintStats draws.
                    if ((count = GameCanvasScreen.historyCountD[GameCanvasScreen.playerIndex]) < 10) {
                        GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][count] = average;
                        GameCanvasScreen.historyGameCountD[GameCanvasScreen.playerIndex][count] = planValues.length;
                        for (int i = 0; i < planValues.length; i++) {
                            GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][count][i] = planCommands[i];
                            GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][count][i] = planValues[i];
                        }
                        GameCanvasScreen.historyCountD[GameCanvasScreen.playerIndex] = count + 1;
                    } else {
                        // 记录已满时丢弃最早的一条，并复用它的数组存放新记录
                        int[] freedItems = GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][0];
                        int[] freedPercents = GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][0];
                        for (int i = 0; i < 9; i++) {
                            GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][i] = GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][i + 1];
                            GameCanvasScreen.historyGameCountD[GameCanvasScreen.playerIndex][i] = GameCanvasScreen.historyGameCountD[GameCanvasScreen.playerIndex][i + 1];
                            GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][i] = GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][i + 1];
                            GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][i] = GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][i + 1];
                        }
                        // The oldest record's arrays move to the end and are overwritten with the
                        // new games, so the full list still holds 10 array pairs and no new ones
                        // are made.
                        GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][9] = freedItems;
                        GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][9] = freedPercents;
                        GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][9] = average;
                        GameCanvasScreen.historyGameCountD[GameCanvasScreen.playerIndex][9] = planValues.length;
                        for (int i = 0; i < planValues.length; i++) {
                            GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][9][i] = planCommands[i];
                            GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][9][i] = planValues[i];
                        }
                        GameCanvasScreen.historyCountD[GameCanvasScreen.playerIndex] = count + 1;
                    }
                    SaveData.save();
                    planDirty = true;
                    reloadFlag = false;
                    leaveState(currentScreen);
                    currentScreen = 207;
                    enterState(207);
                }
            }
        }
        return -1;
    }

    /**
     * Called on each entry to screen 206. The first call, with inPlanning false, builds a plan:
     * candidates from the items the player holds, shuffled, cut to at most 5, with durations; slot
     * 3 also builds its intro text. Later calls add the current step's duration to planTick and
     * advance planStep, or end the plan when planFailed is set.
     */
    private static void advancePlan() {
        int[] candidates = new int[10];
        if (!inPlanning) {
            // Parent list 15 plans for its board row 0 to 2; any other parent gives slot 3.
            if (screenStack[stackSize - 1] == 15) {
                planSlot = stackArgs[stackSize - 1];
                titleTextId = GameConstants.spriteIds[GameConstants.group4Ids[stackArgs[stackSize - 1]]];
                GameCanvasScreen.setSelectedIndex(-1, -1);
            } else {
                planSlot = 3;
                titleTextId = 53;
                GameCanvasScreen.setSelectedIndex(0, 2);
            }
            planStep = 0;
            planTick = 1;
            planTimeout = 60000;
            inPlanning = true;
            planDirty = false;
            planFailed = false;
            planReady = false;
            int count = 0;
            if (planSlot != 3) {
                // Board plans take plain items (cleared gives 0 to 4, bestFlags gives 5 to 9) or,
                // with bonus on, bonus items (wonFlags gives 10 to 14, seenFlags gives 15 to 19).
                // The board titled spriteIds[21] leaves out item 2, and item 1 of the second set
                // too. Slot 3 uses cleared and bestFlags but numbers them 10 to 19.
                if (!GameCanvasScreen.bonusEnabled) {
                    for (int i = 0; i < 5; i++) {
                        if (GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][i]
                                && (titleTextId != GameConstants.spriteIds[21] || i != 2)) {
                            candidates[count++] = i;
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        if (GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][i]
                                && (titleTextId != GameConstants.spriteIds[21] || i != 2 && i != 1)) {
                            candidates[count++] = i + 5;
                        }
                    }
                } else {
                    for (int i = 0; i < 5; i++) {
                        if (GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][i]
                                && (titleTextId != GameConstants.spriteIds[21] || i != 2)) {
                            candidates[count++] = i + 10;
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        if (GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][i]
                                && (titleTextId != GameConstants.spriteIds[21] || i != 2 && i != 1)) {
                            candidates[count++] = i + 15;
                        }
                    }
                }
            } else {
                for (int i = 0; i < 5; i++) {
                    if (GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][i]) {
                        candidates[count++] = i + 10;
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][i]) {
                        candidates[count++] = i + 15;
                    }
                }
            }
            // 随机打乱候选顺序
            int[] shuffled = new int[count];
            for (int i = 0; i < count; i++) {
                shuffled[i] = -1;
            }
            // Each candidate goes to a random empty slot, retried until a free one is drawn; a
            // count of 0 skips the loop.
            for (int i = 0; i < count; i++) {
                int slot;
                do {
                    slot = Draw.randomInRange(0, count - 1);
                } while (shuffled[slot] != -1);
                shuffled[slot] = candidates[i];
            }
            // Durations total 20 for 2 to 5 games: 5 games of 4, 4 of 5, 2 of 10, and 3 games as 7
            // + 7 + 6 with one random step set to 6. A single game gets 4.
            if (count >= 5) {
                planCommands = new int[5];
                planValues = new int[5];
                planDurations = new int[5];
                for (int i = 0; i < 5; i++) {
                    planDurations[i] = 4;
                }
            } else {
                planCommands = new int[count];
                planValues = new int[count];
                planDurations = new int[count];
                int duration;
                if (count == 2) {
                    duration = 10;
                } else if (count == 3) {
                    duration = 7;
                } else if (count == 4) {
                    duration = 5;
                } else {
                    duration = 4;
                }
                for (int i = 0; i < count; i++) {
                    planDurations[i] = duration;
                }
                if (count == 3) {
                    planDurations[Draw.randomInRange(0, count - 1)] = 6;
                }
            }
            for (int i = 0; i < planCommands.length; i++) {
                planCommands[i] = shuffled[i];
            }
            // Slot-3 intro: text 129, a blank line, one game name per line, a blank line, then
            // text 130.
            if (planSlot == 3) {
                messageText = GameCanvasScreen.fontA.getString(129);
                messageText = new StringBuffer().append(messageText).append("\n").toString();
                messageText = new StringBuffer().append(messageText).append("\n").toString();
                for (int i = 0; i < planCommands.length; i++) {
                    messageText = new StringBuffer().append(messageText)
                            .append(GameCanvasScreen.fontA.getString(GameConstants.spriteIds[planCommands[i]])).toString();
                    messageText = new StringBuffer().append(messageText).append("\n").toString();
                }
                messageText = new StringBuffer().append(messageText).append("\n").toString();
                messageText = new StringBuffer().append(messageText).append(GameCanvasScreen.fontA.getString(130)).toString();
                setupTextBox(GameCanvasScreen.getZoneWidth(), GameCanvasScreen.getZoneHeight(),
                        GameCanvasScreen.fontB.toIndices(messageText), true, true);
                return;
            }
        } else {
            // A failed plan ends here; the next input call records it.
            if (planFailed) {
                inPlanning = false;
                planDirty = true;
                return;
            }
            // The step's duration is added first, then planStep moves on.
            planTick += planDurations[planStep];
            planStep++;
        }
    }

    /**
     * Drops the plan when planDirty is set, and always clears fontB's pages; leaveState(206) calls
     * it.
     */
    public static void clearCursorImage() {
        if (planDirty) {
            planStep = 0;
            inPlanning = false;
            planDirty = false;
            planCommands = null;
            planValues = null;
        }
        GameCanvasScreen.fontB.clearPages();
    }

    /**
     * Draws record statsRound of history D: each game's name beside a 73 px score bar, the session
     * percentage in fontLarge, its grade text and a grade sprite, over a rule line.
     */
    private static void paintStats(Graphics graphics) {
        if (!battleActive) {
            GameCanvasScreen.screenActive = true;
        } else {
            GameCanvasScreen.screenActive = false;
        }
        int panelH;
        if (GameCanvasScreen.getZoneWidth() < GameCanvasScreen.getZoneHeight()) {
            panelH = 196 - GameCanvasScreen.softKeyImages.getTileHeight();
        } else {
            panelH = 170;
        }
        paintRankList(graphics);
        Draw.drawTiledFrame(graphics, 0, topY, GameCanvasScreen.getZoneWidth(), panelH, GameCanvasScreen.shadowImage);
        float width = GameCanvasScreen.getZoneWidth();
        float height = panelH;
        int centerX = (int) (width / 2.0F);
        int midY;
        int lineY;
        // Games spread over the panel's upper half plus 5 % of its height; listH is that span, and
        // the rule line sits at its bottom.
        int listH = (lineY = (midY = panelH / 2 + topY) + (int) (0.05 * height)) - topY;
        // The name column is at least 115 px, widened to the longest game name plus a space.
        int nameW = 115;
        for (int i = 0; i < GameCanvasScreen.historyGameCountD[GameCanvasScreen.playerIndex][statsRound]; i++) {
            int fullW = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(
                    GameConstants.spriteIds[GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][statsRound][i]]).toCharArray())
                    + GameCanvasScreen.fontB.measure(GameCanvasScreen.fontB.toIndices(" "));
            if (fullW > nameW) {
                nameW = fullW;
            }
        }
        int lineH = GameCanvasScreen.fontA.lineHeight;
        // Three equal margins around the name column and the 73 px bar column.
        int marginX = ((int) width - nameW - 73) / 3;
        // Rows are spaced evenly, n rows with n + 1 gaps. Example: listH 108 and 4 rows of 15 px
        // give (108 - 60) / 5 = 9.
        int gapY = (listH - GameCanvasScreen.historyGameCountD[GameCanvasScreen.playerIndex][statsRound] * lineH)
                / (GameCanvasScreen.historyGameCountD[GameCanvasScreen.playerIndex][statsRound] + 1);
        int gradeText;
        int gradeFrame;
        // Grade bands on the session average: below 30, 45, 60, 75 and 90, then 90 and up; the
        // sprite frame counts down from 5 to 0.
        if (GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][statsRound] < 30) {
            gradeText = 131;
            gradeFrame = 5;
        } else if (GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][statsRound] < 45) {
            gradeText = 132;
            gradeFrame = 4;
        } else if (GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][statsRound] < 60) {
            gradeText = 133;
            gradeFrame = 3;
        } else if (GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][statsRound] < 75) {
            gradeText = 134;
            gradeFrame = 2;
        } else if (GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][statsRound] < 90) {
            gradeText = 135;
            gradeFrame = 1;
        } else {
            gradeText = 136;
            gradeFrame = 0;
        }
        graphics.setColor(16777215);
        int ruleW = (int) (0.92 * width);
        Draw.fillRectAt(graphics, centerX - ruleW / 2, lineY, ruleW, 3);
        int spriteH = cursorSprite.getTileHeight();
        int spriteX = (int) width - cursorSprite.getTileWidth() - GameCanvasScreen.softKeyImages.getTileWidth() - 4;
        int spriteY = (int) height + topY - spriteH - 2;
        cursorSprite.drawTile(graphics, gradeFrame, spriteX, spriteY);
        int gradeW = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(gradeText).toCharArray());
        GameCanvasScreen.fontB.drawStringId(graphics, gradeText, marginX, lineY + 3 + gapY + lineH, gradeW, 4, 0);
        int[] digits = GameCanvasScreen.fontLarge.toIndices(new StringBuffer()
                .append(GameCanvasScreen.historyD[GameCanvasScreen.playerIndex][statsRound]).append("%").toString());
        int percentX = (marginX << 1) + nameW + 36 - GameCanvasScreen.fontLarge.digitsWidth(digits) / 2;
        GameCanvasScreen.fontLarge.drawIndices(graphics, digits, percentX, lineY + 3 + gapY);
        int labelW = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(42).toCharArray());
        GameCanvasScreen.fontA.drawStringId(graphics, 42, marginX, lineY + 3 + gapY, labelW, 4, 0);
        for (int i = 0; i < GameCanvasScreen.historyGameCountD[GameCanvasScreen.playerIndex][statsRound]; i++) {
            int rowH = lineH;
            int itemW = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(
                    GameConstants.spriteIds[GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][statsRound][i]]).toCharArray());
            int itemX = marginX;
            int itemY = gapY + (gapY + rowH) * i + topY;
            GameCanvasScreen.fontA.drawStringId(graphics,
                    GameConstants.spriteIds[GameCanvasScreen.historyGamesD[GameCanvasScreen.playerIndex][statsRound][i]], itemX, itemY,
                    itemW, 4, 0);
            int barX = (marginX << 1) + nameW;
            int barY = gapY + (gapY + rowH) * i + topY;
            graphics.setColor(16777215);
            Draw.drawRect(graphics, barX, barY, 73, rowH);
            graphics.setColor(8553090);
            Draw.fillRectAt(graphics, barX + 1, barY + 1, 71, rowH - 2);
            // The fill is 71 px at 100 %, so 60 % gives 42 px. Its colour is chosen by score:
            // below 45, below 75, or higher.
            int fillW = (int) (71.0F * GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][statsRound][i] / 100.0);
            if (GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][statsRound][i] < 45) {
                graphics.setColor(16711680);
            } else if (GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][statsRound][i] < 75) {
                graphics.setColor(15400704);
            } else {
                graphics.setColor(65280);
            }
            Draw.fillRectAt(graphics, barX + 1, barY + 1, fillW, rowH - 2);
            int[] percent = GameCanvasScreen.fontSmall.toIndices(new StringBuffer()
                    .append(GameCanvasScreen.historyScoresD[GameCanvasScreen.playerIndex][statsRound][i]).append("%")
                    .toString());
            int percentW = GameCanvasScreen.fontSmall.digitsWidth(percent);
            int percentH = GameCanvasScreen.fontSmall.getLineHeight();
            GameCanvasScreen.fontSmall.drawIndices(graphics, percent, barX + 37 - percentW / 2, barY + lineH / 2 - percentH / 2);
        }
    }

    /**
     * Builds the four radar axes for screen 208. Each axis is a weighted sum over 5 items of four
     * value arrays, with weights from GameConstants. Entry [i][0] gives the current axis and entry
     * [i][1] the previous one. Both are then scaled to a percent of a fixed maximum per axis:
     * 1274, 1797, 1585 and 675.
     */
    private static void computeRadar() {
        GameCanvasScreen.bonusEnabled = false;
        titleTextId = 50;
        panelImage = null;
        radarA = 0.0F;
        radarB = 0.0F;
        radarC = 0.0F;
        radarD = 0.0F;
        radarAPrev = 0.0F;
        radarBPrev = 0.0F;
        radarCPrev = 0.0F;
        radarDPrev = 0.0F;
        for (int i = 0; i < 5; i++) {
            radarA += GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][0] * GameConstants.speedsA[i]
                    + GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][0] * GameConstants.speedsB[i]
                    + GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][0] * GameConstants.sizesA[i]
                    + GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][0] * GameConstants.sizesB[i];
            radarB += GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][0] * GameConstants.anchorsA[i]
                    + GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][0] * GameConstants.anchorsB[i]
                    + GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][0] * GameConstants.widthsA[i]
                    + GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][0] * GameConstants.widthsB[i];
            radarC += GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][0] * GameConstants.ratesA[i]
                    + GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][0] * GameConstants.ratesB[i]
                    + GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][0] * GameConstants.ratesC[i]
                    + GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][0] * GameConstants.ratesD[i];
            radarD += GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][0] * GameConstants.zoomsA[i]
                    + GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][0] * GameConstants.zoomsB[i]
                    + GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][0] * GameConstants.zoomsC[i]
                    + GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][0] * GameConstants.zoomsD[i];
            radarAPrev += GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][1] * GameConstants.speedsA[i]
                    + GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][1] * GameConstants.speedsB[i]
                    + GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][1] * GameConstants.sizesA[i]
                    + GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][1] * GameConstants.sizesB[i];
            radarBPrev += GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][1] * GameConstants.anchorsA[i]
                    + GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][1] * GameConstants.anchorsB[i]
                    + GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][1] * GameConstants.widthsA[i]
                    + GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][1] * GameConstants.widthsB[i];
            radarCPrev += GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][1] * GameConstants.ratesA[i]
                    + GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][1] * GameConstants.ratesB[i]
                    + GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][1] * GameConstants.ratesC[i]
                    + GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][1] * GameConstants.ratesD[i];
            radarDPrev += GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][1] * GameConstants.zoomsA[i]
                    + GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][1] * GameConstants.zoomsB[i]
                    + GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][1] * GameConstants.zoomsC[i]
                    + GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][1] * GameConstants.zoomsD[i];
        }
        // Deltas come from the raw sums and are truncated. Example: 637 now and 510 before on A
        // give 50.0 % and 40.0 %, but the delta is 127 * 100 / 1274 = 9.97, shown as +9.
        deltaA = (int) ((radarA - radarAPrev) * 100.0F / 1274.0F);
        deltaB = (int) ((radarB - radarBPrev) * 100.0F / 1797.0F);
        deltaC = (int) ((radarC - radarCPrev) * 100.0F / 1585.0F);
        deltaD = (int) ((radarD - radarDPrev) * 100.0F / 675.0F);
        radarA = radarA * 100.0F / 1274.0F;
        radarB = radarB * 100.0F / 1797.0F;
        radarC = radarC * 100.0F / 1585.0F;
        radarD = radarD * 100.0F / 675.0F;
        radarAPrev = radarAPrev * 100.0F / 1274.0F;
        radarBPrev = radarBPrev * 100.0F / 1797.0F;
        radarCPrev = radarCPrev * 100.0F / 1585.0F;
        radarDPrev = radarDPrev * 100.0F / 675.0F;
        // All four axes equal, for instance all zero, leaves no strongest axis, so select is
        // refused.
        if (radarA == radarB && radarA == radarC && radarA == radarD && radarB == radarC && radarB == radarD
                && radarC == radarD) {
            statsEqual = true;
        } else {
            statsEqual = false;
        }
        if (!statsEqual) {
            GameCanvasScreen.setSelectedIndex(0, 2);
        } else {
            GameCanvasScreen.setSelectedIndex(-1, 2);
        }
        // Only the rect fields are needed here (create is false); rectH sizes the radar frame.
        setupTextBox(GameCanvasScreen.getZoneWidth(), GameCanvasScreen.getZoneHeight(), null, false, false);
        frameCounter = 0;
        blinkPhase = false;
        textX1 = GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(titleTextId).toCharArray())
                - GameCanvasScreen.fontA.measure(GameCanvasScreen.getText(titleTextId).toCharArray()) >> 1;
        nameText = GameCanvasScreen.fontC.toIndices(GameCanvasScreen.playerNames[GameCanvasScreen.playerIndex]);
        textX2 = GameCanvasScreen.fontC.measure(nameText) - GameCanvasScreen.fontA.measure(nameText) >> 1;
    }

    /**
     * Select goes to the result remark unless statsEqual. Right soft copies the current values
     * over the previous ones for all five items, so the next visit shows zero deltas, and then
     * goes back.
     */
    private static int handleRadarInput() {
        switch (GameCanvasScreen.keyCode) {
            case -22:
            case -20:
                if (!statsEqual) {
                    reloadFlag = true;
                    leaveState(currentScreen);
                    currentScreen = 205;
                    enterState(205);
                }
                break;
            case -21:
                for (int i = 0; i < 5; i++) {
                    GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][1] = GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][i][0];
                    GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][1] = GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][i][0];
                    GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][1] = GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][i][0];
                    GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][1] = GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][i][0];
                }
                popScreen();
                break;
            default:
                break;
        }
        return -1;
    }

    /**
     * Drops the header picture; reloadCursorImage brings it back while reloadFlag is set.
     */
    public static void releaseCursorImage() {
        cursorImage = null;
    }

    /**
     * Loads the header picture only when reloadFlag is set and it is missing.
     */
    public static void reloadCursorImage() {
        if (reloadFlag) {
            System.out.println("reload");
            if (cursorImage == null) {
                cursorImage = ResourceLoader.loadImage(7, 10);
            }
        }
    }

    /**
     * Goes back one screen, but only while the right soft key is down, so callers may run it on
     * any key.
     */
    private static void popScreen() {
        if (GameCanvasScreen.isRightSoftPressed()) {
            leaveState(currentScreen);
            openScreen(currentScreen = popStack());
        }
    }

    /**
     * Empties the path; entries above stay in the arrays but are overwritten by later pushes.
     */
    public static void resetStack() {
        stackSize = 0;
    }

    /**
     * Records a screen and the current selectedRow. Beyond 15 entries the push is dropped, which
     * keeps stackArgs[stackSize] inside the arrays.
     */
    private static void pushScreen(int screen) {
        if (stackSize < 15) {
            screenStack[stackSize] = screen;
            stackArgs[stackSize] = selectedRow;
            stackSize++;
        }
    }

    /**
     * Returns the top screen, or 0 (the main menu) when the stack is empty. It zeroes the slot
     * above the top before lowering stackSize, so afterwards stackArgs[stackSize] holds the popped
     * row for openScreen, flagged by popPending.
     */
    public static int popStack() {
        if (stackSize > 0) {
            int screen = screenStack[stackSize - 1];
            stackArgs[stackSize] = 0;
            stackSize--;
            popPending = true;
            return screen;
        }
        return 0;
    }
}
