/*
 * Runs a timed question screen made of rounds. render is called once per frame: in phase 1 it
 * loads one image per call, and in phase 2 it reads keys and steps a stage machine. The stages
 * open a framed panel, count down from displayNumber, and then for each round build a question,
 * show the symbols with their values, play a wheel animation, and wait for a number key that picks
 * one of up to nine answer cells. gameMode 1 builds rounds with prepareRound and draws two reels,
 * while other modes use prepareComplexRound and drop symbols one by one onto a pile. After the
 * last round the score is kept in resultPercent, stage 11 makes checkFinished report the end, and
 * onShow called with finished set stores the score in GameCanvasScreen history arrays or
 * GameScreen.planValues. Every timer subtracts pausedTime, which setMode grows, and the static
 * subState holds the sub-step shared by stage 5 and drawWheel.
 */
package com.dordavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The public entry points are update, render, setMode, dispatchPointer, checkFinished and onShow.
 * Everything else is a private drawing helper or round builder that render reaches through the
 * stage switch.
 */
final class TableScreen {

    /**
     * Text id that render draws as the header label. The constructor sets it from gameMode, or
     * copies GameScreen.titleTextId while planning, so a planning run keeps the title already
     * chosen.
     */
    private int labelTextId;

    /**
     * Drawing area size, filled from GameCanvasScreen by update or from the arguments of
     * dispatchPointer. Nearly every x position in render and the helpers is derived from width,
     * often as width >> 1 for the centre.
     */
    private int width;

    private int height;

    /**
     * Orientation value from GameCanvasScreen.isLandscape. A value of 0 selects the 58-pixel
     * header band and the two-line label layouts, and any other value selects the 32-pixel band
     * and single lines.
     */
    private int layoutMode;

    /**
     * Y just below the shared header, taken from GameScreen.paintHeader on every render call. The
     * header band and the 138-pixel body band are both placed relative to it.
     */
    private int topOffset;

    /**
     * The value 1 means images are loaded one per frame and 2 means the stage machine runs. update
     * sets it to 1, and the phase 1 loader moves it to 2 after its last step.
     */
    private int phase;

    /**
     * Loader position in phase 1. Each render call handles one value, so the images are spread
     * over about 25 frames and a spinner can keep moving in between.
     */
    private int animStep;

    /**
     * checkFinished sets this once stage 11 is reached. onShow only stores the result and changes
     * state when it is true; before that, onShow just releases images.
     */
    private boolean finished;

    /**
     * symbolIconN is the picture for symbol id N as used in slotTable, reelA, reelB and
     * symbolSequence. Each method that draws a symbol maps ids 0 to 9 onto these fields with the
     * same switch, and onShow sets them all back to null.
     */
    private Image symbolIcon2 = null;

    private Image symbolIcon5 = null;

    private Image symbolIcon6 = null;

    private Image symbolIcon7 = null;

    private Image symbolIcon9 = null;

    private Image symbolIcon3 = null;

    private Image symbolIcon4 = null;

    private Image symbolIcon0 = null;

    private Image symbolIcon1 = null;

    private Image symbolIcon8 = null;

    /**
     * Drawn between the question text and the trailing " ?" by drawLabel in modes other than 1.
     * Its width is part of the line width used for centring.
     */
    private Image separatorImage = null;

    /**
     * headerImage, bannerImage and topImage are drawn only in drawWheel's scene for modes other
     * than 1, at fixed offsets from the scene origin.
     */
    private Image headerImage = null;

    /**
     * In gameMode 1 this is the picture behind each reel. In both modes its width and height set
     * the steps between piled icons in drawReel and drawWheel.
     */
    private Image wheelImage = null;

    /**
     * Shown at a fixed spot while a dropping symbol is between lateDelay and finalDelay of its
     * first transition in drawWheel.
     */
    private Image highlightImage = null;

    /**
     * Drawn under each value in drawSlots. Its width also shifts the symbol icon and places the
     * glow marker.
     */
    private Image lampImage = null;

    /**
     * Marker drawn on slots whose markedSlots entry is 1, in hard mode outside gameMode 1. It is
     * separate from GameCanvasScreen.glowImage, which drawCounter and drawTimerBar use.
     */
    private Image glowImage = null;

    private Image bannerImage = null;

    /**
     * Repeated seven times along a diagonal in drawWheel, in steps of 18 across and 9 up. Its size
     * also offsets bannerX and bannerY, where dropping symbols change direction.
     */
    private Image ledImage = null;

    private Image topImage = null;

    /**
     * Step of the stage machine. 0 opens the frames, 1 to 3 run the countdown, 4 builds a round
     * and slides in the slots, 5 shows the slots and then the wheel, 6 changes to the answer grid,
     * 7 waits for an answer, 8 reveals it, 9 slides out and scores, 10 closes the frames, and 11
     * is done.
     */
    private int stage;

    /**
     * First round number. currentRound starts here and the last round is roundsBase + extraRounds
     * - 1.
     */
    private int roundsBase;

    /**
     * Total shown in the corner counter. It is also the divisor that turns currentRound into the
     * progress percent the round builders use to pick difficulty.
     */
    private int roundCount;

    /**
     * Number of rounds played, and the divisor that turns wins into the score.
     */
    private int extraRounds;

    private int currentRound;

    /**
     * True means the next stage 4 must build a new round. Stage 4 clears it after building, and
     * stage 9 sets it again when it moves to the next round.
     */
    private boolean flipFlag;

    /**
     * In planning slot 0, the shared time left when the current answer period began. Stage 7
     * subtracts the elapsed time from this copy to rewrite GameScreen.planTimeout.
     */
    private int savedRemainingTime;

    /**
     * Text ids used by drawLabel. prepareRound replaces promptTextId for each gameMode 1 question
     * type, and the others stay as set here.
     */
    private int promptTextId = 61;

    private int hintTextId = 82;

    private int label2TextId = 83;

    private int label1TextId = 205;

    private int resultTextId = 84;

    /**
     * The joined prompt, label1 and hint texts for drawLabel variant 0. It is built on the first
     * such call and reused after that.
     */
    private char[] cachedText = null;

    /**
     * Cell picked in stage 7, counted from 1 in reading order of the 3 by 3 grid. The value 0
     * means nothing is picked yet.
     */
    private int selectedIndex;

    /**
     * Cell, counted from 1, that holds the correct value in choiceValues.
     */
    private int targetIndex;

    /**
     * Frame counter shared by every slide and grow animation. Each stage change sets it back to 0,
     * so a stage's animation always starts from its first frame.
     */
    private int animCounter = 0;

    /**
     * Frames per slide animation. Two-part animations use half of it, 4 frames, for each part.
     */
    private int animFrames = 8;

    private int endFrames = 10;

    private int winCount = 0;

    private int resultPercent = 0;

    /**
     * Milliseconds for the timer bar to fill in stage 7. It is also the time each correct answer
     * is measured against in the score bonus.
     */
    private int spinSpeed;

    /**
     * Milliseconds after which an unanswered question ends by itself. It is twice spinSpeed for
     * both settings chosen in the constructor.
     */
    private int maxSpinTime;

    /**
     * Start of the answer period in stage 7. drawTimerBar and the key handling measure answer time
     * from it.
     */
    private long phaseStartTime;

    private long elapsedTime;

    /**
     * Sum of answer times in milliseconds, counting correct answers only. The final score formula
     * subtracts it.
     */
    private long accumulatedPenalty = 0;

    /**
     * Paused milliseconds since the current timer start. Every elapsed-time computation subtracts
     * it, and it is set back to 0 whenever a new start time is taken.
     */
    private long pausedTime = 0;

    /**
     * The value -1 means the slot or wheel timer has not started. drawSlots and drawWheel take the
     * current time on their first call after it is reset.
     */
    private long animStartTime = -1;

    /**
     * The value 1 selects the reel comparison rounds of prepareRound. Any other value selects the
     * dropping symbol rounds of prepareComplexRound.
     */
    private int gameMode;

    private boolean hardMode;

    private int spinnerIndex = 0;

    /**
     * Set near the end of the stage 9 slide and cleared when a new round starts. While it is true,
     * drawCounter fills its area instead of drawing the numbers.
     */
    private boolean rollingDone = false;

    /**
     * Plays the countdown sound once per instance. update does not reset it.
     */
    private boolean firstFrame = true;

    /**
     * Static, so it is shared by all instances and outlives one run of the screen. prepareRound
     * and prepareComplexRound set it to 0 for each round, and stage 5 moves it through 0, 1 and 2.
     */
    private static int subState = 0;

    /**
     * Milliseconds of unpaused time the slots stay on screen in stage 5 before drawSlots starts
     * the change to the wheel.
     */
    private int timeLimit = 5000;

    /**
     * Height of the header band, 58 or 32 by orientation. The body band below it is 138 pixels
     * tall, and 69 is its middle.
     */
    private int layoutOffset;

    /**
     * Y returned by GameScreen.paintBackground each frame. The label, counter and timer bar are
     * placed from it.
     */
    private int baseY;

    /**
     * First countdown value, shown while the panel slides in during stage 1.
     */
    private int displayNumber = 3;

    private int displayedCount;

    /**
     * Start time of the countdown in stage 2.
     */
    private long roundStartTime = 0;

    /**
     * Set when the last selection did not match targetIndex, and cleared on a match. Planning slot
     * 2 uses it to end the run early.
     */
    private boolean wonLastRound = false;

    private int blinkPhase = 0;

    /**
     * How much of the 36-pixel timer bar is used, from 0 to 36. Stages other than 4 and 7 keep the
     * last value, so the bar stays still after an answer.
     */
    private int flashLevel;

    private boolean blinkOn = false;

    /**
     * The delays below are computed once from transitionDuration when the object is created. With
     * 2500 they are fast 625, medium 625, slow 1250, late 1666 and final 1875 milliseconds.
     */
    private int transitionDuration = 2500;

    private int fastDelay = transitionDuration / 4;

    private int mediumDelay = transitionDuration / 4;

    private int slowDelay = transitionDuration / 2;

    private int lateDelay = (transitionDuration / 3) << 1;

    private int finalDelay = (transitionDuration / 4) * 3;

    /**
     * The correct value of the current prepareComplexRound question: the weighted total for
     * variant 0, or the count of one symbol for variants 1 and 2.
     */
    private int totalWeight;

    /**
     * Number of symbols prepareComplexRound picks per round, set to 4 in both of its branches.
     */
    private int groupCount;

    /**
     * Ten records of five ints, one per symbol, and record i has symbol id i. Field 0 is the value
     * shown with the euro sign (0 means the symbol is not in the round), field 1 the id, field 2
     * how many copies drop in the wheel, and fields 3 and 4 the range the value is drawn from. The
     * maxima are 4, 7 and 9, which the round builders treat as tiers.
     */
    private int[] slotTable = {0, 0, 0, 1, 4, 0, 1, 0, 1, 4, 0, 2, 0, 5, 9, 0, 3, 0, 5, 9, 0, 4, 0, 5, 9, 0, 5, 0,
            1, 4, 0, 6, 0, 3, 7, 0, 7, 0, 3, 7, 0, 8, 0, 1, 4, 0, 9, 0, 3, 7};

    /**
     * Symbol ids dropped by drawWheel in order, one entry per copy. symbolTimes holds each entry's
     * start time, with -1 until drawWheel assigns it.
     */
    private int[] symbolSequence;

    private long[] symbolTimes;

    /**
     * prepareComplexRound clears both tables each round, and digitCounts also receives per-symbol
     * counts at index symbol * 2.
     */
    private int[] digitCounts = new int[20];

    private int[] digitDetails = new int[40];

    /**
     * Question kind of prepareComplexRound. 0 asks for the weighted total, and 1 or 2 ask for the
     * count of the symbol at symbolIndex.
     */
    private int variant;

    private int symbolIndex;

    /**
     * Number of answer cells shown in the grid: 2 or 9 in gameMode 1, and 9 or 4 otherwise.
     */
    private int choiceCount;

    /**
     * Value in the first answer cell. The cells hold consecutive values starting from it.
     */
    private int minChoice;

    private int pairCount;

    private int bonusCount;

    /**
     * One triple per symbol pair: symbol id, value and copy count. reelA and reelB share ids and
     * values but have independent counts, which is what makes their totals differ.
     */
    private int[] reelA;

    private int[] reelB;

    /**
     * Absolute difference of the reelA and reelB totals. The round builder keeps redrawing counts
     * until it is non-zero.
     */
    private int maxDiff = -1;

    /**
     * gameMode 1 question type: 0 and 1 compare the reels and 2 asks for the difference.
     */
    private int bonusType = -1;

    /**
     * Value printed in grid cell i is at index i - 1. Planning slot 1 replaces the array with a
     * shuffled one whose unused entries are -1.
     */
    private int[] choiceValues = new int[9];

    /**
     * In hard mode, 1 marks a slot whose value counts at half in the total. drawSlots draws
     * glowImage on it.
     */
    private int[] markedSlots = new int[10];

    /**
     * Stores the round bounds and difficulty, then picks the timings. spinSpeed and maxSpinTime
     * are 3000 and 6000 for gameMode 1 without hardMode and for other modes with hardMode, and
     * 4000 and 8000 in the other two cases.
     */
    TableScreen(int roundsBase, int extraRounds, int roundCount, boolean hardMode, int gameMode) {
        this.roundsBase = roundsBase;
        this.currentRound = roundsBase;
        this.roundCount = roundCount;
        this.extraRounds = extraRounds;

        // Planning slot 0 takes a copy of the shared time left. Stage 7 works out the new
        // planTimeout from this copy rather than from the live value.
        if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
            this.savedRemainingTime = GameScreen.planTimeout;
        }

        // True so that the first stage 4 builds a round.
        this.flipFlag = true;
        this.pausedTime = 0L;
        this.hardMode = hardMode;
        this.gameMode = gameMode;

        // Outside planning, the mode's own title id is also written to GameScreen.titleTextId;
        // inside planning, the current title is kept.
        if (this.gameMode == 1) {
            if (!GameScreen.inPlanning) {
                this.labelTextId = 176;
                GameScreen.titleTextId = 176;
            } else {
                this.labelTextId = GameScreen.titleTextId;
            }
            if (!hardMode) {
                this.spinSpeed = 3000;
                this.maxSpinTime = 6000;
            } else {
                this.spinSpeed = 4000;
                this.maxSpinTime = 8000;
            }
        } else {
            if (!GameScreen.inPlanning) {
                this.labelTextId = 56;
                GameScreen.titleTextId = 56;
            } else {
                this.labelTextId = GameScreen.titleTextId;
            }
            if (hardMode) {
                this.spinSpeed = 3000;
                this.maxSpinTime = 6000;
            } else {
                this.spinSpeed = 4000;
                this.maxSpinTime = 8000;
            }
        }

        GameCanvasScreen.autoAdvance = true;
    }

    /**
     * Adds the pause length in GameCanvasScreen.elapsedPause to pausedTime. Every timer here
     * computes now minus a start minus pausedTime, so paused time does not count toward the
     * countdown, the slot display, the wheel or the answer time.
     */
    public final void setMode(int ms) {
        pausedTime += GameCanvasScreen.elapsedPause;
    }

    /**
     * Sets size and orientation from the arguments, using the same 58 or 32 header rule as update.
     * It leaves the stage state untouched, so a running round keeps going with the new layout.
     */
    public final void dispatchPointer(int width, int height, int vstrip) {
        this.width = width;
        this.height = height;
        this.layoutMode = vstrip;
        this.layoutOffset = this.layoutMode == 0 ? 58 : 32;
    }

    /**
     * Restarts the screen from the loader. phase is 0 after construction, and render draws nothing
     * past the header in that phase, so this must run before the first render for the rest to
     * appear.
     */
    public final void update() {
        this.width = GameCanvasScreen.getZoneWidth();
        this.height = GameCanvasScreen.getZoneHeight();
        this.layoutMode = GameCanvasScreen.isLandscape();
        this.layoutOffset = this.layoutMode == 0 ? 58 : 32;
        this.animStep = 0;
        this.phase = 1;
        this.finished = false;
        GameCanvasScreen.fontC.reset();
        this.stage = 0;
    }

    /**
     * Releases the shared and own images first, then records resultPercent if the run finished.
     * Outside planning, the score goes into the B history lists for gameMode 1 or the A lists
     * otherwise, plus valueC or valueD (mode 1) or valueA or valueB (other modes) chosen by
     * hardMode. Then it saves and enters state 203; planning enters state 206 instead.
     */
    public final void onShow() {
        GameCanvasScreen.sideImage = null;
        GameCanvasScreen.bonusImage = null;
        GameCanvasScreen.hintSprite = null;
        GameCanvasScreen.starSprite = null;
        GameCanvasScreen.glowImage = null;
        this.symbolIcon2 = null;
        this.symbolIcon5 = null;
        this.symbolIcon6 = null;
        this.symbolIcon7 = null;
        this.symbolIcon9 = null;
        this.symbolIcon3 = null;
        this.symbolIcon4 = null;
        this.symbolIcon0 = null;
        this.symbolIcon1 = null;
        this.symbolIcon8 = null;
        this.separatorImage = null;
        this.headerImage = null;
        this.wheelImage = null;
        this.highlightImage = null;
        this.lampImage = null;
        this.glowImage = null;
        this.bannerImage = null;
        this.ledImage = null;
        this.topImage = null;

        if (this.finished) {
            int idx;

            if (!GameScreen.inPlanning) {
                if (this.gameMode == 1) {
                    // Each stage and level keeps up to ten results in arrival order, with
                    // GameCanvasScreen.bonusEnabled stored alongside. When ten are present the oldest
                    // at index 0 is shifted out and the new one goes to index 9.
                    if ((idx = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind])
                            < 10) {
                        GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][idx] = this.resultPercent;
                        GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][idx] = GameCanvasScreen.bonusEnabled;
                        GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]++;
                    } else {
                        // list full: drop the oldest entry
                        for (int i = 0; i < 9; i++) {
                            GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] =
                                GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
                            GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] =
                                GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
                        }
                        GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = this.resultPercent;
                        GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = GameCanvasScreen.bonusEnabled;
                        // idx is the old count, so the count still rises by one. Once the array is
                        // full the count keeps counting every stored result, while the array keeps
                        // only the last ten.
                        GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind] = idx + 1;
                    }
                    if (!this.hardMode) {
                        GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = this.resultPercent;
                    } else {
                        GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = this.resultPercent;
                    }
                } else {
                    if ((idx = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind])
                            < 10) {
                        GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][idx] = this.resultPercent;
                        GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][idx] = GameCanvasScreen.bonusEnabled;
                        GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]++;
                    } else {
                        // list full: drop the oldest entry
                        for (int i = 0; i < 9; i++) {
                            GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] =
                                GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
                            GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] =
                                GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
                        }
                        GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = this.resultPercent;
                        GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = GameCanvasScreen.bonusEnabled;
                        GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind] = idx + 1;
                    }
                    if (!this.hardMode) {
                        GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = this.resultPercent;
                    } else {
                        GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = this.resultPercent;
                    }
                }

                // The save runs after both the history entry and the latest value are written, so
                // one save covers both.
                SaveData.save();
                GameScreen.loadScreenImages(203);
                GameScreen.enterState(203);
                GameScreen.reloadFlag = false;
                // The return keeps the planning branch below from running as well.
                return;
            }
            // Planning stores only the score for the current plan step. It adds no history entry
            // and does not save.
            GameScreen.planValues[GameScreen.planStep] = this.resultPercent;
            GameScreen.loadScreenImages(206);
            GameScreen.enterState(206);
            GameScreen.reloadFlag = false;
        }
    }

    /**
     * Polled by the caller. Returns 3 once stage 11 is reached, and -1 until then. Setting
     * finished here is what makes onShow() record the result.
     */
    public final int checkFinished() {
        TableScreen self = this;

        if (self.stage == 11) {
            GameCanvasScreen.inputLocked = false;
            GameCanvasScreen.nextState = 3;
            GameCanvasScreen.currentScreen = 2;
            GameScreen.sortedFlag = true;
            self.finished = true;
            return 3;
        }
        return -1;
    }

    /**
     * Draws one frame and advances the state. All drawing is clipped to the drawing area, then the
     * header, background and label are painted before the phase switch. Each call moves animations
     * by one frame, so their speed follows how often render is called.
     */
    public final void render(Graphics g) {
        Draw.pushClip(g);
        Draw.clipRect(g, 0, 0, this.width, this.height);
        // topOffset and baseY are refreshed every frame from the painters, so the layout follows
        // any change in header size.
        this.topOffset = GameScreen.paintHeader(g, false);
        this.baseY = GameScreen.paintBackground(g);

        // fontC header label
        GameCanvasScreen.fontC.drawStringId(g, this.labelTextId, this.width >> 5,
                GameCanvasScreen.fontC.lineHeight / 3 + this.baseY, this.width, 4, 0);

        // flag image after the label when the hint flag is set
        if (!GameScreen.inPlanning) {
            if (GameCanvasScreen.bonusEnabled) {
                // The flag goes right after the measured label text. Its y is lineHeight / 3 down
                // plus half the difference between line and image height, which centres it on the
                // label line.
                Draw.drawImageAt(g, GameScreen.flagImage,
                        (this.width >> 5) + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(this.labelTextId).toCharArray()),
                        GameCanvasScreen.fontC.lineHeight / 3
                                + (GameCanvasScreen.fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1)
                                + this.baseY);
            }
        } else if (GameCanvasScreen.bonusEnabled && GameScreen.planSlot != 3) {
            // While planning, the flag is also hidden when GameScreen.planSlot is 3.
            Draw.drawImageAt(g, GameScreen.flagImage,
                    (this.width >> 5) + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(this.labelTextId).toCharArray()),
                    GameCanvasScreen.fontC.lineHeight / 3
                            + (GameCanvasScreen.fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1)
                            + this.baseY);
        }

        switch (this.phase) {
            case 1: {
                Graphics canvas = g;
                TableScreen self = this;

                // One resource per call. The null checks keep images already loaded, so going
                // through phase 1 again does not load them twice.
                switch (self.animStep) {
                    case 0:
                        // Steps 0 to 4 fill shared GameCanvasScreen images that other screens also
                        // null out. Steps 5 to 24 fill this screen's own images.
                        if (GameCanvasScreen.hintSprite == null) {
                            GameCanvasScreen.hintSprite = new Sprite(49, 16, 4, 1);
                        }
                        break;
                    case 1:
                        if (GameCanvasScreen.starSprite == null) {
                            GameCanvasScreen.starSprite = new Sprite(50, 16, 1, 5);
                        }
                        break;
                    case 2:
                        if (GameCanvasScreen.glowImage == null) {
                            GameCanvasScreen.glowImage = ResourceLoader.loadImage(52, 16);
                        }
                        break;
                    case 3:
                        if (GameCanvasScreen.bonusImage == null) {
                            GameCanvasScreen.bonusImage = ResourceLoader.loadImage(51, 16);
                        }
                        break;
                    case 4:
                        if (GameCanvasScreen.sideImage == null) {
                            GameCanvasScreen.sideImage = ResourceLoader.loadImage(54, 16);
                        }
                        break;
                    case 5:
                        if (self.symbolIcon2 == null) {
                            self.symbolIcon2 = ResourceLoader.loadImage(95, 20);
                        }
                        break;
                    case 6:
                        if (self.symbolIcon5 == null) {
                            self.symbolIcon5 = ResourceLoader.loadImage(92, 20);
                        }
                        break;
                    case 7:
                        if (self.symbolIcon6 == null) {
                            self.symbolIcon6 = ResourceLoader.loadImage(93, 20);
                        }
                        break;
                    case 8:
                        if (self.symbolIcon7 == null) {
                            self.symbolIcon7 = ResourceLoader.loadImage(94, 20);
                        }
                        break;
                    case 9:
                        if (self.symbolIcon9 == null) {
                            self.symbolIcon9 = ResourceLoader.loadImage(97, 20);
                        }
                        break;
                    case 10:
                        if (self.symbolIcon3 == null) {
                            self.symbolIcon3 = ResourceLoader.loadImage(61, 17);
                        }
                        break;
                    case 11:
                        if (self.symbolIcon4 == null) {
                            self.symbolIcon4 = ResourceLoader.loadImage(63, 17);
                        }
                        break;
                    case 12:
                        if (self.symbolIcon0 == null) {
                            self.symbolIcon0 = ResourceLoader.loadImage(56, 17);
                        }
                        break;
                    case 13:
                        if (self.symbolIcon1 == null) {
                            self.symbolIcon1 = ResourceLoader.loadImage(58, 17);
                        }
                        break;
                    case 14:
                        if (self.symbolIcon8 == null) {
                            self.symbolIcon8 = ResourceLoader.loadImage(66, 17);
                        }
                        break;
                    case 15:
                        if (self.separatorImage == null) {
                            self.separatorImage = ResourceLoader.loadImage(57, 17);
                        }
                        break;
                    case 16:
                        if (self.headerImage == null) {
                            self.headerImage = ResourceLoader.loadImage(59, 17);
                        }
                        break;
                    case 17:
                        if (self.wheelImage == null) {
                            self.wheelImage = ResourceLoader.loadImage(60, 17);
                        }
                        break;
                    case 19:
                        if (self.highlightImage == null) {
                            self.highlightImage = ResourceLoader.loadImage(62, 17);
                        }
                        break;
                    case 20:
                        if (self.lampImage == null) {
                            self.lampImage = ResourceLoader.loadImage(64, 17);
                        }
                        break;
                    case 21:
                        if (self.glowImage == null) {
                            self.glowImage = ResourceLoader.loadImage(65, 17);
                        }
                        break;
                    case 22:
                        if (self.bannerImage == null) {
                            self.bannerImage = ResourceLoader.loadImage(67, 17);
                        }
                        break;
                    case 23:
                        if (self.ledImage == null) {
                            self.ledImage = ResourceLoader.loadImage(68, 17);
                        }
                        break;
                    case 24:
                        if (self.topImage == null) {
                            self.topImage = ResourceLoader.loadImage(69, 17);
                        }
                        break;
                }
                // Past step 24 the loader hands over to phase 2. pausedTime is cleared so pauses
                // during loading do not reach the first timer.
                self.animStep++;
                if (self.animStep > 24) {
                    self.phase = 2;
                    self.pausedTime = 0L;
                }
                // While loading, cursorImage is centred on screen with one sparkSprite tile over
                // it. spinnerIndex moves on by one tile per frame and wraps at the tile count.
                Draw.drawImageAt(canvas, GameCanvasScreen.cursorImage,
                        self.width - GameCanvasScreen.cursorImage.getWidth() >> 1,
                        self.height - GameCanvasScreen.cursorImage.getHeight() >> 1);
                GameCanvasScreen.sparkSprite.drawTile(canvas, self.spinnerIndex,
                        self.width - GameCanvasScreen.sparkSprite.getTileWidth() >> 1,
                        self.height - GameCanvasScreen.sparkSprite.getTileHeight() >> 1);
                self.spinnerIndex = (self.spinnerIndex + 1) % GameCanvasScreen.sparkSprite.getTileCount();
                break;
            }
            case 2: {
                Graphics canvas = g;
                TableScreen self = this;
                // y is the top of the body band, which sits right under the header band. The slot,
                // wheel and grid helpers all take it as their frame origin.
                int y = this.topOffset + self.layoutOffset;

                // Soft key presses are rewritten to codes -22 and -21 before the stage switch, so
                // that switch can treat them like any other key code.
                TableScreen current = self;

                // key input
                if (GameCanvasScreen.isLeftSoftPressed()) {
                    GameCanvasScreen.keyCode = -22;
                }
                if (GameCanvasScreen.isRightSoftPressed()) {
                    GameCanvasScreen.keyCode = -21;
                }

                // Input is handled before drawing, so a stage change made by a key is already
                // drawn in the same frame.
                switch (current.stage) {
                    case 5:
                        switch (GameCanvasScreen.keyCode) {
                            case -22:
                            case -20:
                            case -5:
                                // The first press in stage 5 ends the slot display early by
                                // setting subState 1. In gameMode 1, a press once the reels are
                                // shown (subState 2) skips to stage 6. In other modes subState 2
                                // ignores keys and ends when the drop animation finishes.
                                if (subState == 0) {
                                    subState = 1;
                                    current.animStartTime = -1;
                                    current.pausedTime = 0L;
                                }
                                if (current.gameMode == 1 && subState == 2) {
                                    current.stage = 6;
                                    current.animStartTime = -1;
                                    current.pausedTime = 0L;
                                }
                                break;
                        }
                        break;
                    case 7:
                        switch (GameCanvasScreen.keyCode) {
                            // Codes 49 to 57 are the MIDP number keys 1 to 9. They pick grid cells
                            // in reading order, so key 1 is top left and key 5 is the centre cell.
                            case 49:
                                current.selectedIndex = 1;
                                break;
                            case 50:
                                current.selectedIndex = 2;
                                break;
                            case 51:
                                current.selectedIndex = 3;
                                break;
                            case 52:
                                current.selectedIndex = 4;
                                break;
                            case 53:
                                current.selectedIndex = 5;
                                break;
                            case 54:
                                current.selectedIndex = 6;
                                break;
                            case 55:
                                current.selectedIndex = 7;
                                break;
                            case 56:
                                current.selectedIndex = 8;
                                break;
                            case 57:
                                current.selectedIndex = 9;
                                break;
                        }
                        // A number above choiceCount picks nothing. For example, with two choices
                        // key 3 leaves selectedIndex at 0 and the screen stays in stage 7.
                        if (current.selectedIndex > current.choiceCount) {
                            current.selectedIndex = 0;
                        }
                        if (current.selectedIndex != 0) {
                            // The shared planning time left is taken again at the moment of
                            // answering, so the time already used stays deducted.
                            if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                                current.savedRemainingTime = GameScreen.planTimeout;
                            }
                            current.stage = 8;
                            // Only a correct answer adds its answer time to accumulatedPenalty:
                            // now minus pausedTime minus phaseStartTime. For example, a question
                            // started at T and answered at T + 2300 with no pause adds 2300 ms,
                            // which later lowers the score bonus.
                            if (current.selectedIndex == current.targetIndex) {
                                current.elapsedTime = System.currentTimeMillis() - current.pausedTime;
                                current.pausedTime = 0L;
                                current.accumulatedPenalty += current.elapsedTime - current.phaseStartTime;
                            }
                        }
                        break;
                    case 8:
                        // A confirm or number key ends the reveal at once; otherwise stage 8 moves
                        // on after endFrames frames.
                        switch (GameCanvasScreen.keyCode) {
                            case -22:
                            case -20:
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
                                current.stage = 9;
                                current.animCounter = 0;
                                break;
                        }
                        break;
                }

                // drawing stages
                switch (current.stage) {
                    // Opening animation in two halves of animFrames. First, two 4-pixel bars grow
                    // outward from the screen centre on the header and body centre lines; with
                    // width 240, spanX / 4 = 61 pixels are added per side per frame. Then both
                    // bands grow up and down from those lines.
                    case 0: {
                        TableScreen inner = current;
                        int w;
                        int h;

                        int spanX = inner.width + 4;
                        if (inner.animCounter < (inner.animFrames >> 1)) {
                            Draw.drawTiledFrame(canvas,
                                    (inner.width >> 1) - (spanX / (inner.animFrames >> 1) * inner.animCounter),
                                    inner.topOffset + (inner.layoutOffset >> 1) - 2,
                                    (spanX / (inner.animFrames >> 1) * inner.animCounter) << 1, 4,
                                    GameCanvasScreen.highlightImage);
                            Draw.drawTiledFrame(canvas,
                                    (inner.width >> 1) - (spanX / (inner.animFrames >> 1) * inner.animCounter),
                                    inner.topOffset + inner.layoutOffset + 69 - 2,
                                    (spanX / (inner.animFrames >> 1) * inner.animCounter) << 1, 4,
                                    GameCanvasScreen.shadowImage);
                            inner.animCounter++;
                        } else {
                            // The band top moves up by (layoutOffset / 2) / half per frame while
                            // its height grows by layoutOffset / half. With layoutOffset 58 and
                            // half 4, the heights are 4, 14, 29 and 43. Heights of 4 or less are
                            // held at 4 and moved up 2 pixels.
                            h = inner.topOffset + (inner.layoutOffset >> 1) - (int)(
                                    (inner.layoutOffset >> 1) / (float)(inner.animFrames >> 1)
                                            * (inner.animCounter - (inner.animFrames >> 1)));
                            w = inner.width + 4;
                            int h2;
                            if ((h2 = (int)(inner.layoutOffset / (float)(inner.animFrames >> 1)
                                    * (inner.animCounter - (inner.animFrames >> 1)))) <= 4) {
                                h2 = 4;
                                h -= 2;
                            }
                            Draw.drawTiledFrame(canvas, -2, h, w, h2, GameCanvasScreen.highlightImage);

                            // The body band does the same around its middle, using 69 and 138,
                            // which are half and all of the body height.
                            int yBot = inner.topOffset + inner.layoutOffset + 69
                                    - (int)(69.0f / (inner.animFrames >> 1) * (inner.animCounter - (inner.animFrames
                                    >> 1)));
                            w = inner.width + 4;
                            int h3;
                            if ((h3 = (int)(138.0f / (inner.animFrames >> 1) * (inner.animCounter - (inner.animFrames
                                    >> 1)))) <= 4) {
                                h3 = 4;
                                yBot -= 2;
                            }
                            Draw.drawTiledFrame(canvas, -2, yBot, w, h3, GameCanvasScreen.shadowImage);
                            if (h3 > 4) {
                                Draw.pushClip(canvas);
                                Draw.clipRect(canvas, 0, yBot + 2, inner.width, h3 - 4);
                                Draw.popClip(canvas);
                            }
                            // The last frame is animFrames - 1. Stage 1 then draws full bands with
                            // drawFrame and drawHighlight.
                            if (inner.animCounter < inner.animFrames - 1) {
                                inner.animCounter++;
                            } else {
                                inner.animCounter = 0;
                                inner.stage = 1;
                            }
                        }
                        break;
                    }
                    // The countdown panel slides in from the right. offsetX falls from width to 0
                    // in steps of width / animFrames, for example 30 pixels per frame for width
                    // 240, while displayNumber is shown.
                    case 1: {
                        int baseY = y;

                        TableScreen inner = current;

                        int offsetX = current.width - (int)((float) inner.width / (float) inner.animFrames * inner
                                .animCounter);

                        inner.drawFrame(canvas);
                        inner.drawHighlight(canvas, true);
                        Draw.drawImageAt(canvas, GameCanvasScreen.cursorImage,
                                offsetX + (inner.width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
                                baseY + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
                        GameCanvasScreen.fontDigits.drawIndices(canvas,
                                GameCanvasScreen.fontDigits.toIndices(inner.displayNumber + ""),
                                offsetX + (inner.width >> 1)
                                        - (GameCanvasScreen.fontDigits.measure(inner.displayedCount + "") >> 1),
                                baseY + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));

                        // animCounter reaches animFrames before this test fails, so the slide
                        // takes animFrames + 1 frames and its last frame is at offset 0.
                        if (inner.animCounter < inner.animFrames) {
                            inner.animCounter++;
                        } else {
                            inner.animCounter = 0;
                            inner.stage = 2;
                            // roundStartTime marks the start of the countdown that stage 2
                            // measures.
                            inner.roundStartTime = System.currentTimeMillis();
                            inner.pausedTime = 0L;
                        }
                        break;
                    }
                    case 2: {
                        // The sound plays once per instance, on the first countdown frame.
                        if (current.firstFrame) {
                            SoundManager.playSound(2, 0);
                            current.firstFrame = false;
                        }
                        int y0 = y;
                        int offsetX = 0;

                        TableScreen inner = current;

                        // Whole seconds left: displayNumber minus unpaused elapsed milliseconds /
                        // 1000. With 3 it shows 3, then 2 after 1000 ms and 1 after 2000 ms, and
                        // at 3000 ms it reaches 0, which moves to stage 3.
                        current.displayedCount = (int)(inner.displayNumber - (System.currentTimeMillis()
                                - inner.roundStartTime - inner.pausedTime) / 1000L);
                        inner.drawFrame(canvas);
                        inner.drawHighlight(canvas, true);
                        Draw.drawImageAt(canvas, GameCanvasScreen.cursorImage,
                                0 + (inner.width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
                                y0 + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
                        GameCanvasScreen.fontDigits.drawIndices(canvas,
                                GameCanvasScreen.fontDigits.toIndices(inner.displayedCount + ""),
                                0 + (inner.width >> 1)
                                        - (GameCanvasScreen.fontDigits.measure(inner.displayedCount + "") >> 1),
                                y0 + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));

                        if (inner.displayedCount <= 0) {
                            inner.animCounter = 0;
                            inner.displayedCount = 0;
                            inner.stage = 3;
                            inner.roundStartTime = System.currentTimeMillis();
                        }
                        break;
                    }
                    case 3: {
                        int y0 = y;

                        TableScreen inner = current;

                        // The countdown panel slides out to the left. offsetX goes 0, -width / 8,
                        // and so on down to -width.
                        int offsetX = -(int)((float) current.width / (float) inner.animFrames * inner.animCounter);
                        inner.drawFrame(canvas);
                        inner.drawHighlight(canvas, true);
                        Draw.drawImageAt(canvas, GameCanvasScreen.cursorImage,
                                offsetX + (inner.width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
                                y0 + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
                        GameCanvasScreen.fontDigits.drawIndices(canvas,
                                GameCanvasScreen.fontDigits.toIndices(inner.displayedCount + ""),
                                offsetX + (inner.width >> 1)
                                        - (GameCanvasScreen.fontDigits.measure(inner.displayedCount + "") >> 1),
                                y0 + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));

                        if (inner.animCounter < inner.animFrames) {
                            inner.animCounter++;
                        } else {
                            inner.animCounter = 0;
                            inner.stage = 4;
                            inner.pausedTime = 0L;
                        }
                        break;
                    }
                    // Stage 4 is entered once per round. flipFlag is true on entry, so the round
                    // is built on its first frame; clearing the flag keeps the rest of the slide
                    // from building it again.
                    case 4: {
                        current.drawCounter(canvas);
                        current.drawTimerBar(canvas);
                        int y0 = y;
                        TableScreen inner = current;

                        if (current.flipFlag) {
                            if (inner.gameMode == 1) {
                                inner.prepareRound();
                            } else {
                                inner.prepareComplexRound();
                            }
                            inner.flipFlag = !inner.flipFlag;
                        }

                        // The slots slide in from the right as in stage 1. The header label is
                        // drawn only while subState is 0, which the round builder has just set.
                        int offsetX = inner.width - (int)((float) inner.width / (float) inner.animFrames * inner
                                .animCounter);
                        GameCanvasScreen.setSelectedIndex(-1, 3);

                        if (subState == 0) {
                            inner.drawFrame(canvas);
                            inner.drawLabel(canvas, offsetX, inner.topOffset, inner.layoutOffset);
                        }

                        inner.drawHighlight(canvas, true);
                        inner.drawSlots(canvas, offsetX, y0);

                        if (inner.animCounter < inner.animFrames) {
                            inner.animCounter++;
                        } else {
                            inner.animCounter = 0;
                            inner.stage = 5;
                            inner.pausedTime = 0L;
                        }
                        break;
                    }
                    // Stage 5 keeps its sub-step in the static subState. 0 shows the slots until a
                    // key or drawSlots' timeLimit, 1 animates the change to the wheel, and 2 shows
                    // the wheel until drawWheel or the key handling moves on to stage 6.
                    case 5: {
                        current.drawCounter(canvas);
                        current.drawTimerBar(canvas);
                        int y0 = y;
                        int offsetX = 0;

                        TableScreen inner = current;

                        switch (subState) {
                            case 0:
                                inner.drawFrame(canvas);
                                inner.drawLabel(canvas, offsetX, inner.topOffset, inner.layoutOffset);
                                inner.drawHighlight(canvas, true);
                                inner.drawSlots(canvas, offsetX, y0);
                                GameCanvasScreen.setSelectedIndex(4, 3);
                                break;
                            case 1: {
                                // First half of subState 1: the header band shrinks toward its
                                // centre, with h at 43, 29, 14 and then 4 for layoutOffset 58, and
                                // the label is redrawn clipped inside it. The body shadow is
                                // stretched over the freed space. In the second half only the tall
                                // shadow is drawn.
                                int w = inner.width + 4;
                                if (inner.animCounter < (inner.animFrames >> 1)) {
                                    int yTop = inner.topOffset;
                                    int h;
                                    if ((h = (int)((float) inner.layoutOffset / (inner.animFrames >> 1)
                                            * ((inner.animFrames >> 1) - inner.animCounter - 1))) <= 4) {
                                        h = 4;
                                    }
                                    Draw.drawTiledFrame(canvas, -2, yTop, w, h, GameCanvasScreen.highlightImage);
                                    Draw.pushClip(canvas);
                                    Draw.clipRect(canvas, 0, yTop + 2, inner.width, h - 4);
                                    inner.drawLabel(canvas, 0, inner.topOffset - (inner.layoutOffset - h) / 2, h - 4);
                                    Draw.popClip(canvas);
                                    Draw.drawTiledFrame(canvas, -2, yTop + h, w, inner.layoutOffset - h + 138,
                                            GameCanvasScreen.shadowImage);
                                } else {
                                    Draw.drawTiledFrame(canvas, -2, inner.topOffset, w,
                                            inner.layoutOffset + 138, GameCanvasScreen.shadowImage);
                                }
                                // The slots leave to the left while the wheel comes in from the
                                // right by the same step, so the two stay one screen width apart.
                                inner.drawSlots(canvas,
                                        -(int)((float) inner.width / (float) inner.animFrames * inner.animCounter),
                                        y0);
                                inner.drawWheel(canvas,
                                        inner.width
                                                - (int)((float) inner.width / (float) inner.animFrames * inner
                                                .animCounter),
                                        y0);
                                GameCanvasScreen.setSelectedIndex(-1, 3);
                                if (inner.animCounter < inner.animFrames) {
                                    inner.animCounter++;
                                } else {
                                    // Moving to subState 2 starts the wheel's own timer:
                                    // pausedTime is cleared here and drawWheel takes animStartTime
                                    // on its first call.
                                    inner.animCounter = 0;
                                    subState = 2;
                                    inner.pausedTime = 0L;
                                }
                                break;
                            }
                            case 2:
                                // Passing false makes the shadow cover the header band as well,
                                // because no header is drawn in subState 2.
                                inner.drawHighlight(canvas, false);
                                inner.drawWheel(canvas, 0, y0);
                                if (inner.gameMode == 1) {
                                    GameCanvasScreen.setSelectedIndex(4, 3);
                                } else {
                                    GameCanvasScreen.setSelectedIndex(-1, 3);
                                }
                                break;
                        }
                        break;
                    }
                    // Reverse of subState 1. In the second half the header band grows back from
                    // its centre while the wheel moves away one eighth of the width per frame, and
                    // the grid is drawn one screen width to the left of the wheel.
                    case 6: {
                        current.drawCounter(canvas);
                        current.drawTimerBar(canvas);
                        int y0 = y;
                        int offsetX = 0;

                        TableScreen inner = current;

                        GameCanvasScreen.setSelectedIndex(-1, 3);
                        int w = inner.width + 4;

                        if (inner.animCounter >= (inner.animFrames >> 1)) {
                            int yTop = inner.topOffset;
                            int h;
                            if ((h = (int)((float) inner.layoutOffset / (inner.animFrames >> 1)
                                    * (inner.animCounter - (inner.animFrames >> 1)))) <= 4) {
                                h = 4;
                                yTop -= 2;
                            }
                            Draw.drawTiledFrame(canvas, -2, yTop, w, h, GameCanvasScreen.highlightImage);
                            Draw.pushClip(canvas);
                            Draw.clipRect(canvas, 0, yTop + 2, inner.width, h - 4);
                            inner.drawLabel(canvas, 0, inner.topOffset - (inner.layoutOffset - h) / 2, h - 4);
                            Draw.popClip(canvas);
                            Draw.drawTiledFrame(canvas, -2, yTop + h, w, inner.layoutOffset - h + 138,
                                    GameCanvasScreen.shadowImage);
                        } else {
                            Draw.drawTiledFrame(canvas, -2, inner.topOffset, w, inner.layoutOffset + 138,
                                    GameCanvasScreen.shadowImage);
                        }

                        // dir sets which way the wheel moves: -1 in gameMode 1 and 1 otherwise.
                        int dir = 1;
                        if (inner.gameMode == 1) {
                            dir = -1;
                        }

                        inner.drawWheel(canvas,
                                dir * (int)((float) inner.width / (float) inner.animFrames * inner.animCounter), y0);
                        inner.drawGrid(canvas,
                                dir * (int)((float) inner.width / (float) inner.animFrames * inner.animCounter)
                                        - inner.width,
                                y0);

                        if (inner.animCounter < inner.animFrames) {
                            inner.animCounter++;
                        } else {
                            // phaseStartTime starts the answer period that drawTimerBar and the
                            // stage 7 key handling measure.
                            inner.animCounter = 0;
                            inner.stage = 7;
                            inner.phaseStartTime = System.currentTimeMillis();
                        }
                        break;
                    }
                    // Waits for a number key. The key handling moves on to stage 8, or
                    // drawTimerBar moves to stage 9 once maxSpinTime passes without an answer.
                    case 7: {
                        current.drawCounter(canvas);
                        current.drawTimerBar(canvas);
                        int y0 = y;
                        int offsetX = 0;

                        TableScreen inner = current;

                        GameCanvasScreen.setSelectedIndex(-1, 3);
                        inner.drawFrame(canvas);
                        inner.drawLabel(canvas, offsetX, inner.topOffset, inner.layoutOffset);
                        inner.drawHighlight(canvas, true);
                        inner.drawGrid(canvas, offsetX, y0);
                        break;
                    }
                    // Reveal: drawGrid marks the picked and the correct cells. It lasts endFrames
                    // + 1 frames unless a key ends it early.
                    case 8: {
                        current.drawCounter(canvas);
                        current.drawTimerBar(canvas);
                        int y0 = y;
                        int offsetX = 0;

                        TableScreen inner = current;

                        GameCanvasScreen.setSelectedIndex(4, 3);
                        inner.drawFrame(canvas);
                        inner.drawLabel(canvas, offsetX, inner.topOffset, inner.layoutOffset);
                        inner.drawHighlight(canvas, true);
                        inner.drawGrid(canvas, offsetX, y0);

                        if (inner.animCounter < inner.endFrames) {
                            inner.animCounter++;
                        } else {
                            inner.stage = 9;
                            inner.animCounter = 0;
                        }
                        break;
                    }
                    // The grid slides out to the left, and near the end rollingDone makes
                    // drawCounter fill its area. After the slide the round is scored and either
                    // the next round or the end is chosen.
                    case 9: {
                        current.drawCounter(canvas);
                        current.drawTimerBar(canvas);
                        int y0 = y;

                        TableScreen inner = current;

                        int offsetX = -(int)((float) current.width / (float) inner.animFrames * inner.animCounter);
                        GameCanvasScreen.setSelectedIndex(-1, 3);
                        inner.drawFrame(canvas);
                        inner.drawLabel(canvas, offsetX, inner.topOffset, inner.layoutOffset);
                        inner.drawHighlight(canvas, true);
                        inner.drawGrid(canvas, offsetX, y0);

                        if (inner.animCounter < inner.animFrames) {
                            inner.animCounter++;
                            if (inner.animCounter >= inner.animFrames - 1) {
                                inner.rollingDone = true;
                            }
                        } else {
                            // A non-matching selection sets wonLastRound; a match increments
                            // winCount. A timeout reaches here with selectedIndex still 0.
                            if (inner.selectedIndex != inner.targetIndex) {
                                inner.wonLastRound = true;
                            } else {
                                inner.winCount++;
                                inner.wonLastRound = false;
                            }
                            inner.animCounter = 0;

                            // Rounds run from roundsBase while currentRound < roundsBase - 1 +
                            // extraRounds, so extraRounds rounds are played. For example,
                            // roundsBase 1 and extraRounds 10 play rounds 1 to 10.
                            if (inner.currentRound < inner.roundsBase - 1 + inner.extraRounds) {
                                if (GameScreen.inPlanning) {
                                    // In planning slot 0, shared time below 0 ends the run at once
                                    // and sets GameScreen.planFailed.
                                    if (!(GameScreen.planSlot == 0 && GameScreen.planTimeout < 0)) {
                                        inner.stage = 4;
                                        inner.currentRound++;
                                        // flipFlag becomes true again so that stage 4 builds the
                                        // next round.
                                        inner.flipFlag = !inner.flipFlag;
                                        inner.rollingDone = false;
                                    } else {
                                        inner.stage = 10;
                                        GameScreen.planFailed = true;
                                    }
                                } else {
                                    inner.stage = 4;
                                    inner.currentRound++;
                                    inner.flipFlag = !inner.flipFlag;
                                    inner.rollingDone = false;
                                }
                            } else {
                                // Score: 100 / extraRounds per win, plus a bonus of (100 /
                                // extraRounds / 2) × (spinSpeed × winCount − accumulatedPenalty) /
                                // 1000, divided again by extraRounds, then clamped to 0..100. For
                                // example, 10 rounds, 8 wins, spinSpeed 3000 and 16000 ms give 80
                                // + 5 × 8 / 10 = 84. Correct answers slower than spinSpeed on
                                // average make the bonus negative.
                                float bonus = (100.0f / inner.extraRounds / 2.0f) * ((inner.spinSpeed * inner.winCount
                                        - inner.accumulatedPenalty) / 1000.0f);
                                bonus /= inner.extraRounds;
                                inner.resultPercent = (int)(100.0f / inner.extraRounds * inner.winCount);
                                inner.resultPercent = (int)(inner.resultPercent + bonus);
                                if (inner.resultPercent > 100) {
                                    inner.resultPercent = 100;
                                } else if (inner.resultPercent < 0) {
                                    inner.resultPercent = 0;
                                }
                                inner.stage = 10;
                            }
                            // In planning slot 2, a single miss ends the run with planFailed set
                            // and scores the rounds played so far with the same formula.
                            if (GameScreen.planSlot == 2 && inner.wonLastRound && GameScreen.inPlanning) {
                                inner.stage = 10;
                                GameScreen.planFailed = true;
                                float bonus = (100.0f / inner.extraRounds / 2.0f) * ((inner.spinSpeed * inner.winCount
                                        - inner.accumulatedPenalty) / 1000.0f);
                                bonus /= inner.extraRounds;
                                inner.resultPercent = (int)(100.0f / inner.extraRounds * inner.winCount);
                                inner.resultPercent = (int)(inner.resultPercent + bonus);
                                if (inner.resultPercent > 100) {
                                    inner.resultPercent = 100;
                                } else if (inner.resultPercent < 0) {
                                    inner.resultPercent = 0;
                                }
                                inner.stage = 10;
                            }
                        }
                        // pausedTime is cleared on every stage 9 frame, so pauses during the slide
                        // do not reach the next round's timers.
                        current.pausedTime = 0L;
                        break;
                    }
                    // Closing animation, stage 0 in reverse. The bands shrink toward their centre
                    // lines, then the 4-pixel bars shrink toward the screen centre, and stage 11
                    // lets checkFinished report the end.
                    case 10: {
                        TableScreen inner = current;

                        int w = current.width + 4;
                        if (inner.animCounter < (inner.animFrames >> 1)) {
                            // Band height is layoutOffset / half × (half − c − 1), which gives 43,
                            // 29, 14 and then 4 for layoutOffset 58 as c runs from 0 to 3.
                            int h = inner.topOffset + (inner.layoutOffset >> 1) - (int)(
                                    (inner.layoutOffset >> 1) / (float)(inner.animFrames >> 1) * ((inner.animFrames
                                            >> 1) - inner.animCounter - 1))
                                    - 2;
                            int w2 = inner.width + 4;
                            int h2;
                            if ((h2 = (int)(inner.layoutOffset / (float)(inner.animFrames >> 1) * ((inner.animFrames
                                    >> 1) - inner.animCounter - 1))) <= 4) {
                                h2 = 4;
                                h -= 2;
                            }
                            Draw.drawTiledFrame(canvas, -2, h, w2, h2, GameCanvasScreen.highlightImage);

                            int hBot = inner.topOffset + inner.layoutOffset + 69 - (int)(
                                    69.0f / (inner.animFrames >> 1) * ((inner.animFrames >> 1) - inner.animCounter - 1)
                            ) - 2;
                            int wBot = inner.width + 4;
                            int hBotTall;
                            if ((hBotTall = (int)(138.0f / (inner.animFrames >> 1) * ((inner.animFrames >> 1) - inner
                                    .animCounter - 1))) <= 4) {
                                hBotTall = 4;
                                hBot -= 2;
                            }
                            Draw.drawTiledFrame(canvas, -2, hBot, wBot, hBotTall, GameCanvasScreen.shadowImage);
                            if (hBotTall > 4) {
                                Draw.pushClip(canvas);
                                Draw.clipRect(canvas, 0, hBot + 2, inner.width, hBotTall - 4);
                                Draw.popClip(canvas);
                            }
                            inner.animCounter++;
                        } else {
                            // Bar half-width is w / half × (half − (c − half) − 1), so it is 3
                            // steps at c = 4 and 0 at c = 7.
                            Draw.drawTiledFrame(canvas,
                                    (inner.width >> 1) - (w / (inner.animFrames >> 1) * ((inner.animFrames >> 1) - (
                                            inner.animCounter - (inner.animFrames >> 1)) - 1)),
                                    inner.topOffset + (inner.layoutOffset >> 1) - 2,
                                    (w / (inner.animFrames >> 1) * ((inner.animFrames >> 1) - (inner.animCounter
                                            - (inner.animFrames >> 1)) - 1)) << 1,
                                    4, GameCanvasScreen.highlightImage);
                            Draw.drawTiledFrame(canvas,
                                    (inner.width >> 1) - (w / (inner.animFrames >> 1) * ((inner.animFrames >> 1) - (
                                            inner.animCounter - (inner.animFrames >> 1)) - 1)),
                                    inner.topOffset + inner.layoutOffset + 69 - 2,
                                    (w / (inner.animFrames >> 1) * ((inner.animFrames >> 1) - (inner.animCounter - (
                                            inner.animFrames >> 1)) - 1)) << 1,
                                    4, GameCanvasScreen.shadowImage);
                            if (inner.animCounter < inner.animFrames - 1) {
                                inner.animCounter++;
                            } else {
                                inner.animCounter = 0;
                                inner.stage = 11;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        Draw.popClip(g);
    }

    /**
     * Header band: highlightImage tiled over layoutOffset pixels from topOffset, reaching 2 pixels
     * past each screen edge.
     */
    private void drawFrame(Graphics g) {
        Draw.drawTiledFrame(g, -2, this.topOffset, this.width + 4, this.layoutOffset, GameCanvasScreen.highlightImage);
    }

    /**
     * Draws the question or status text in the header band, with x shifting it during slides and y
     * and height giving the band. gameMode 1 shows resultTextId in stages 4 and 5, and otherwise
     * promptTextId plus text 200 for bonusType 2. Other modes show wrapped resultTextId in stages
     * 4 and 5, and otherwise a sentence built from text ids, a symbol icon for variants 1 and 2,
     * separatorImage and " ?".
     */
    private void drawLabel(Graphics g, int x, int y, int height) {
        if (this.gameMode == 1) {
            int extraText = -1;
            int promptText;
            if (this.stage != 5 && this.stage != 4) {
                promptText = this.promptTextId;
                if (this.bonusType == 2) {
                    extraText = 200;
                }
            } else {
                promptText = this.resultTextId;
            }

            int centerOffset;
            if (this.layoutMode == 0) {
                centerOffset = 29;
            } else {
                centerOffset = 16;
            }

            int w1 = 0;
            int spaceW = GameCanvasScreen.fontB.measure(GameCanvasScreen.fontB.toIndices(" "));
            int wPrompt = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(promptText).toCharArray());
            if (extraText != -1) {
                w1 = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(extraText).toCharArray());
            }

            // If prompt and extra text are wider than the band together, they go on two centred
            // lines at a third and two thirds of the band height (19 and 38 for 58). If they fit
            // with a space, they share one centred line. In any other case, including no extra
            // text, fontB wraps the prompt over pages.
            if (extraText != -1 && this.width < w1 + wPrompt) {
                int segH;
                if (this.layoutMode == 0) {
                    segH = 58;
                } else {
                    segH = 32;
                }
                int segTop = segH / 3;
                int yText = y + segTop;
                int xPrompt = (this.width >> 1) - (wPrompt >> 1) + x;
                int ybase = yText - (GameCanvasScreen.fontB.lineHeight >> 1);

                GameCanvasScreen.fontB.drawStringId(g, promptText, xPrompt, ybase, this.width, 4, 0);

                int yText2 = yText + segTop;
                int xSpecial = (this.width >> 1) - (w1 >> 1) + x;
                int ybase2 = yText2 - (GameCanvasScreen.fontB.lineHeight >> 1);
                GameCanvasScreen.fontB.drawStringId(g, extraText, xSpecial, ybase2, this.width, 4, 0);
            } else if (extraText != -1 && this.width >= w1 + spaceW + wPrompt) {
                int yBase = y + centerOffset;
                int xBase = (this.width >> 1) - (wPrompt + spaceW + w1 >> 1) + x;
                int ybase = yBase - (GameCanvasScreen.fontB.lineHeight >> 1);
                GameCanvasScreen.fontB.drawStringId(g, promptText, xBase, ybase, this.width, 4, 0);
                int xSpecial = (this.width >> 1) - (wPrompt + spaceW + w1 >> 1) + x + wPrompt + spaceW;
                GameCanvasScreen.fontB.drawStringId(g, extraText, xSpecial, ybase, this.width, 4, 0);
            } else {
                GameCanvasScreen.fontB.clearPages();
                int pages = GameCanvasScreen.fontB.wrapText(GameCanvasScreen.getText(promptText).toCharArray(), this.width, true);
                GameCanvasScreen.fontB.drawPages(g, x, this.topOffset, this.width, height, 2, pages);
            }
        } else {
            char[] questionSuffix = GameCanvasScreen.fontB.toIndices(" ?");
            int questionW = GameCanvasScreen.fontB.measure(questionSuffix);
            int spaceW = GameCanvasScreen.fontB.measure(GameCanvasScreen.fontB.toIndices(" "));
            Image img = null;
            if (this.stage == 4 || this.stage == 5) {
                GameCanvasScreen.fontB.clearPages();
                int pages = GameCanvasScreen.fontB.wrapText(GameCanvasScreen.getText(this.resultTextId).toCharArray(), this.width, true);
                GameCanvasScreen.fontB.drawPages(g, x, this.topOffset, this.width, height, 2, pages);
                return;
            }

            if (this.variant == 0) {
                int centerOffset;
                if (this.layoutMode == 0) {
                    centerOffset = 29;
                } else {
                    centerOffset = 16;
                }

                // The three texts are joined only once and kept in cachedText; later frames just
                // measure and draw the joined text.
                if (this.cachedText == null) {
                    this.cachedText = BitmapFont.concat(
                            GameCanvasScreen.getText(this.promptTextId).toCharArray(),
                            BitmapFont.concat(
                                    GameCanvasScreen.getText(this.label1TextId).toCharArray(),
                                    GameCanvasScreen.getText(this.hintTextId).toCharArray())
                    );
                }
                int textW = GameCanvasScreen.fontB.measure(this.cachedText);
                // Text, separator and " ?" form one row of width totalW centred in the band, with
                // each part starting where the previous one ends.
                int totalW = textW + this.separatorImage.getWidth() + questionW;
                int yBase = y + centerOffset;
                GameCanvasScreen.fontB.drawText(g, this.cachedText, (this.width >> 1) - (totalW >> 1) + x,
                        yBase - (GameCanvasScreen.fontB.lineHeight >> 1), 0);
                int xImg = textW + 0;
                Draw.drawImageAt(g, this.separatorImage,
                        (this.width >> 1) - (totalW >> 1) + x + xImg,
                        yBase - (this.separatorImage.getHeight() >> 1));
                int xSuffix = xImg + this.separatorImage.getWidth();
                GameCanvasScreen.fontB.drawText(g, questionSuffix,
                        (this.width >> 1) - (totalW >> 1) + x + xSuffix,
                        yBase - (GameCanvasScreen.fontB.lineHeight >> 1), 0);
            } else {
                switch (this.symbolIndex) {
                    case 0: img = this.symbolIcon0; break;
                    case 1: img = this.symbolIcon1; break;
                    case 2: img = this.symbolIcon2; break;
                    case 3: img = this.symbolIcon3; break;
                    case 4: img = this.symbolIcon4; break;
                    case 5: img = this.symbolIcon5; break;
                    case 6: img = this.symbolIcon6; break;
                    case 7: img = this.symbolIcon7; break;
                    case 8: img = this.symbolIcon8; break;
                    case 9: img = this.symbolIcon9; break;
                }

                // In portrait (layoutMode 0) the text takes two lines, at 19 and 38 pixels: prompt
                // plus icon, then label2, separator and " ?", each line centred on its own width.
                // Landscape puts everything on one line at 16.
                int centerOffset;
                boolean multiline;
                if (this.layoutMode == 0) {
                    centerOffset = 19;
                    multiline = true;
                } else {
                    centerOffset = 16;
                    multiline = false;
                }

                int seg1W = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(this.promptTextId)
                        .toCharArray()) + spaceW;
                int seg2W = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(this.label2TextId)
                        .toCharArray()) + spaceW;
                int total;
                int baseX = 0;
                int baseY = y + centerOffset;
                if (multiline) {
                    total = seg1W + img.getWidth();
                } else {
                    total = seg1W + img.getWidth() + spaceW + seg2W + this.separatorImage.getWidth() + questionW;
                }
                GameCanvasScreen.fontB.drawStringId(g, this.promptTextId,
                        (this.width >> 1) - (total >> 1) + x,
                        baseY - (GameCanvasScreen.fontB.lineHeight >> 1), this.width, 4, 0);

                // cursor is the x of the next part from the row start. On the second line it
                // restarts at 0 and total becomes that line's width, so the line is centred by
                // itself.
                int cursor = baseX + seg1W;
                Draw.drawImageAt(g, img,
                        (this.width >> 1) - (total >> 1) + x + cursor,
                        baseY - (img.getHeight() >> 1));
                cursor += img.getWidth();

                if (multiline) {
                    cursor = 0;
                    baseY += centerOffset;
                    total = seg2W + this.separatorImage.getWidth() + questionW;
                } else {
                    cursor += spaceW;
                }
                GameCanvasScreen.fontB.drawStringId(g, this.label2TextId,
                        (this.width >> 1) - (total >> 1) + x + cursor,
                        baseY - (GameCanvasScreen.fontB.lineHeight >> 1), this.width, 4, 0);
                cursor += seg2W;
                Draw.drawImageAt(g, this.separatorImage,
                        (this.width >> 1) - (total >> 1) + x + cursor,
                        baseY - (this.separatorImage.getHeight() >> 1));
                cursor += this.separatorImage.getWidth();
                GameCanvasScreen.fontB.drawText(g, questionSuffix,
                        (this.width >> 1) - (total >> 1) + x + cursor,
                        baseY - (GameCanvasScreen.fontB.lineHeight >> 1), 0);
            }
        }
    }

    /**
     * Body band of shadowImage. hidden true covers only the 138 pixels under the header band;
     * false also covers the header band, for the states where no header is drawn.
     */
    private void drawHighlight(Graphics g, boolean hidden) {
        int top = this.topOffset;
        if (hidden) {
            if (this.layoutMode == 0) {
                top += 58;
            } else {
                top += 32;
            }
            Draw.drawTiledFrame(g, -2, top, this.width + 4, 138, GameCanvasScreen.shadowImage);
        } else {
            Draw.drawTiledFrame(g, -2, top, this.width + 4, this.layoutOffset + 138, GameCanvasScreen.shadowImage);
        }
    }

    /**
     * Draws every slotTable record with a non-zero value as one cell of a 2 by 2 layout, in table
     * order: even cells in the left column, odd in the right, and the first two on the top row.
     * Each cell has the icon, lampImage under it, the value and the euro sign centred on the lamp,
     * and glowImage on marked slots in hard mode. In stage 5 it also times the display.
     */
    private void drawSlots(Graphics g, int xOffset, int frameY) {
        // Columns sit gap = screenHeight / 4 pixels left and right of the centre; for example,
        // screenHeight 320 gives 80.
        int gap = GameConstants.screenHeight >> 2;
        int cellIndex = 0;
        Image symbolImg = null;
        long animTime = 0L;
        // The timer runs only in stage 5 and starts on the first call after animStartTime was
        // reset to -1. In other stages animTime stays 0, so the switch below cannot fire.
        if (this.stage == 5) {
            if (this.animStartTime == -1) {
                this.animStartTime = System.currentTimeMillis();
                this.pausedTime = 0L;
            }
            animTime = System.currentTimeMillis() - this.animStartTime - this.pausedTime;
        }

        for (int i = 0; i < 10; i++) {
            if (slotTable[i * 5] != 0) {
                switch (slotTable[i * 5 + 1]) {
                    case 0: symbolImg = this.symbolIcon0; break;
                    case 1: symbolImg = this.symbolIcon1; break;
                    case 2: symbolImg = this.symbolIcon2; break;
                    case 3: symbolImg = this.symbolIcon3; break;
                    case 4: symbolImg = this.symbolIcon4; break;
                    case 5: symbolImg = this.symbolIcon5; break;
                    case 6: symbolImg = this.symbolIcon6; break;
                    case 7: symbolImg = this.symbolIcon7; break;
                    case 8: symbolImg = this.symbolIcon8; break;
                    case 9: symbolImg = this.symbolIcon9; break;
                }

                // The icon is centred a quarter of the lamp width left of the column centre, and
                // its bottom rests on the lamp top: 34 pixels into the top row, or 103 (69 + 34)
                // into the bottom row.
                int sx = cellIndex % 2 == 0
                        ? xOffset + (this.width >> 1) - gap - (this.lampImage.getWidth() >> 2)
                        - (symbolImg.getWidth() >> 1)
                        : xOffset + (this.width >> 1) + gap - (this.lampImage.getWidth() >> 2)
                                - (symbolImg.getWidth() >> 1);

                int sy = cellIndex < 2
                        ? frameY + 34 - symbolImg.getHeight()
                        : frameY + 69 + 34 - symbolImg.getHeight();

                Draw.drawImageAt(g, symbolImg, sx, sy);

                // The lamp is centred on the column, with its top at the row y.
                sx = cellIndex % 2 == 0
                        ? xOffset + (this.width >> 1) - gap - (this.lampImage.getWidth() >> 1)
                        : xOffset + (this.width >> 1) + gap - (this.lampImage.getWidth() >> 1);

                sy = cellIndex < 2
                        ? frameY + 34
                        : frameY + 69 + 34;

                Draw.drawImageAt(g, this.lampImage, sx, sy);

                int[] indices = GameCanvasScreen.fontLarge.toIndices(slotTable[i * 5] + "€");
                // The value text is centred on the column and centred vertically on the lamp.
                int priceX = (cellIndex % 2 == 0
                        ? xOffset + (this.width >> 1) - gap
                        : xOffset + (this.width >> 1) + gap) + (this.lampImage.getWidth() >> 1)
                        - (GameCanvasScreen.fontLarge.digitsWidth(indices) >> 1)
                        - (this.lampImage.getWidth() >> 1);

                int priceY = (cellIndex < 2
                        ? frameY + 34
                        : frameY + 69 + 34) + (this.lampImage.getHeight() >> 1)
                        - (GameCanvasScreen.fontLarge.getLineHeight() >> 1);

                GameCanvasScreen.fontLarge.drawIndices(g, indices, priceX, priceY);

                // The glow marker is placed from the lamp corner using offsets taken from the glow
                // and lamp sizes.
                if (this.hardMode && this.gameMode != 1 && this.markedSlots[i] == 1) {
                    int px = cellIndex % 2 == 0
                            ? xOffset + (this.width >> 1) - gap - (this.lampImage.getWidth() >> 1)
                            : xOffset + (this.width >> 1) + gap - (this.lampImage.getWidth() >> 1);

                    int py = cellIndex < 2
                            ? frameY + 34
                            : frameY + 69 + 34;

                    px += (this.glowImage.getHeight() >> 2) * 3;
                    py = py - this.glowImage.getWidth()
                            + (this.lampImage.getWidth() >> 2)
                            + 4;
                    Draw.drawImageAt(g, this.glowImage, px, py);
                }
                cellIndex++;
            }
        }

        // With timeLimit 5000, the slots stay for 5 seconds of unpaused time before subState 1
        // starts the change to the wheel, unless a key comes first.
        if (animTime >= (long) this.timeLimit) {
            subState = 1;
            this.animStartTime = -1;
            this.pausedTime = 0L;
        }
    }

    /**
     * Draws the middle animation of a round at the given frame origin. gameMode 1 draws reelA and
     * reelB with drawReel and, in subState 2, moves to stage 6 after 7000 ms. Other modes draw a
     * fixed scene and drop each symbolSequence entry in turn into a pile, moving to stage 6 when
     * the last entry settles.
     */
    private void drawWheel(Graphics g, int framePosX, int framePosY) {
        if (this.gameMode == 1) {
            int yBase = framePosY;
            int xBase = framePosX;

            Graphics canvas = g;
            TableScreen inner = this;

            long animElapsed = 0L;
            if (subState == 2) {
                if (inner.animStartTime == -1) {
                    inner.animStartTime = System.currentTimeMillis();
                    inner.pausedTime = 0L;
                }
                animElapsed = System.currentTimeMillis() - inner.animStartTime - inner.pausedTime;
            }

            // The reel centres are at 71% and 38% of the width, and 28 and 62 pixels below the
            // body top.
            int xLeft = (int)(inner.width * 0.71);
            int xRight = (int)(inner.width * 0.38);

            // Reel 1 shows reelA and reel 2 shows reelB. Both hold the same symbols and values
            // with their own counts, so their totals differ.
            inner.drawReel(canvas, xBase + xLeft, yBase + 28, inner.reelA, 1);
            inner.drawReel(canvas, xBase + xRight, yBase + 62, inner.reelB, 2);

            if (animElapsed >= 7000L) {
                inner.stage = 6;
                inner.animStartTime = -1;
                inner.pausedTime = 0L;
            }
        } else {
            int baseY = framePosY;
            int baseX = framePosX;

            Graphics canvas = g;
            TableScreen inner = this;

            int seqDir = 1;
            int dir = -1;
            // The pile steps match drawReel: mul1 and mul2 move between symbol groups, and add1
            // and add2 move between copies of one symbol.
            int mul1 = -(inner.wheelImage.getWidth() / 5);
            int mul2 = -(inner.wheelImage.getHeight() / 11);
            int add1 = inner.wheelImage.getWidth() / 7;
            int add2 = -(inner.wheelImage.getHeight() / 12);

            Image currentSymbol = null;
            long now = System.currentTimeMillis();

            // centerX puts the scene origin 120 pixels left of the screen centre, and centerY is
            // placed from the middle of the header and body bands.
            int centerX = baseX + (inner.width >> 1) - 120;
            int centerY = baseY - inner.layoutOffset
                    + ((inner.layoutOffset + 138) >> 1)
                    - 97;

            // Each symbol first travels from (topX, topY) to (bannerX, bannerY), 162 pixels across
            // and 81 down. That is the same 2:1 slope as the row of ledImage copies drawn at steps
            // of 18 and -9.
            int bannerX = centerX + 109 + (inner.ledImage.getWidth() >> 1) - 45;
            int bannerY = centerY + 45 + (inner.ledImage.getHeight() >> 2) - -22;

            int topX = bannerX + 162;
            int topY = bannerY - 81;

            int dxLed = bannerX - topX;
            int dyLed = bannerY - topY;

            int reelX = centerX + (int)(inner.wheelImage.getWidth() * 0.55);
            int reelY = centerY + 79 + (int)(inner.wheelImage.getHeight() * 0.675);

            // On the first wheel frame each symbol gets its start time. The first starts now, a
            // repeat of the previous symbol starts mediumDelay (625 ms) later, and a new symbol
            // starts slowDelay (1250 ms) later, so the sequence 6, 6, 1 starts at 0, 625 and 1875
            // ms. The -1 set by prepareComplexRound makes this run once per round.
            if (subState == 2 && inner.symbolTimes[0] == -1) {
                inner.symbolTimes[0] = now;
                for (int i = 1; i < inner.symbolTimes.length; i++) {
                    if (inner.symbolSequence[i] == inner.symbolSequence[i - 1]) {
                        inner.symbolTimes[i] = inner.symbolTimes[i - 1] + inner.mediumDelay;
                    } else {
                        inner.symbolTimes[i] = inner.symbolTimes[i - 1] + inner.slowDelay;
                    }
                }
            }

            // Everything in the scene is clipped to the header and body bands, 2 pixels in from
            // their top and bottom.
            Draw.pushClip(canvas);
            Draw.clipRect(canvas, 0, baseY - inner.layoutOffset + 2, inner.width, inner.layoutOffset + 138 - 4);

            // sideImage tiles are drawn along two diagonals from k = 4 down to 0, with one extra
            // tile at k = 4 and one at k = 3. Tiles drawn later cover earlier ones.
            int k = 5;
            do {
                k--;
                if (k == 4) {
                    Draw.drawImageAt(canvas, GameCanvasScreen.sideImage,
                            centerX + 116 + 60 - 17, centerY + 138 - 32 - 7);
                }
                Draw.drawImageAt(canvas, GameCanvasScreen.sideImage,
                        centerX + 116 + k * 15, centerY + 138 - (k << 3));
                if (k < 4) {
                    if (k == 3) {
                        Draw.drawImageAt(canvas, GameCanvasScreen.sideImage,
                                centerX + 116 - 51 + 15, centerY + 138 - 21 - 8);
                    }
                    Draw.drawImageAt(canvas, GameCanvasScreen.sideImage,
                            centerX + 116 - k * 17, centerY + 138 - k * 7);
                }
            } while (k > 0);

            Draw.drawImageAt(canvas, inner.topImage, centerX + 96, centerY + 86);
            Draw.drawImageAt(canvas, inner.headerImage, centerX + 95, centerY + 2);
            Draw.drawImageAt(canvas, inner.bannerImage, centerX + 65, centerY + 54);

            for (int w = 0; w < 7; w++) {
                Draw.drawImageAt(canvas, inner.ledImage, centerX + 109 + w * 18, centerY + 45 + w * -9);
            }

            Draw.drawImageAt(canvas, inner.wheelImage, centerX, centerY + 79);

            if (subState == 2) {
                // Symbols are drawn from last to first. seqDir is the group slot and drops by one
                // at each change of symbol; dir is the copy slot, reset to -1 at a change and
                // raised after every entry, so copies of one symbol take slots -1, 0 and 1.
                // Entries not yet started are skipped but still advance dir.
                for (int i = inner.symbolTimes.length - 1; i >= 0; i--) {
                    // dt is the time since this entry's own start, minus pauses. A negative dt
                    // means it has not started yet.
                    int dt = (int)(now - inner.symbolTimes[i] - inner.pausedTime);
                    if (i != inner.symbolTimes.length - 1 && inner.symbolSequence[i] != inner.symbolSequence[i + 1]) {
                        seqDir--;
                        dir = -1;
                    }
                    if (dt >= 0) {
                        switch (inner.symbolSequence[i]) {
                            case 0: currentSymbol = inner.symbolIcon0; break;
                            case 1: currentSymbol = inner.symbolIcon1; break;
                            case 2: currentSymbol = inner.symbolIcon2; break;
                            case 3: currentSymbol = inner.symbolIcon3; break;
                            case 4: currentSymbol = inner.symbolIcon4; break;
                            case 5: currentSymbol = inner.symbolIcon5; break;
                            case 6: currentSymbol = inner.symbolIcon6; break;
                            case 7: currentSymbol = inner.symbolIcon7; break;
                            case 8: currentSymbol = inner.symbolIcon8; break;
                            case 9: currentSymbol = inner.symbolIcon9; break;
                        }
                        // While dt is below transitionDuration the symbol moves straight from top
                        // to banner, with t the percent done; dt 1250 of 2500 puts it halfway. The
                        // highlight shows while dt is between lateDelay and finalDelay (1666 to
                        // 1875 ms).
                        if (dt < inner.transitionDuration) {
                            float t = (100.0f / inner.transitionDuration) * dt;
                            if (inner.lateDelay <= dt && dt <= inner.finalDelay) {
                                Draw.drawImageAt(canvas, inner.highlightImage, centerX + 123, centerY + 22);
                            }
                            Draw.drawImageAt(canvas, currentSymbol,
                                    topX + (int)(dxLed / 100.0f * t) - (currentSymbol.getWidth() >> 1),
                                    topY + (int)(dyLed / 100.0f * t) - (currentSymbol.getHeight() >> 3) * 7);
                        } else {
                            int px = reelX + mul1 * seqDir - add1 * dir;
                            int py = reelY + mul2 * seqDir - add2 * dir;
                            int dxPost = px - bannerX;
                            int dyPost = py - bannerY;
                            // Over the next fastDelay (625 ms) the symbol moves from the banner to
                            // its pile slot, and it stays there after that. Icons are anchored 7/8
                            // of their height up from their drawn y, as in drawReel.
                            if (dt < inner.transitionDuration + inner.fastDelay) {
                                float t = (100.0f / inner.fastDelay) * (dt - inner.transitionDuration);
                                Draw.drawImageAt(canvas, currentSymbol,
                                        bannerX + (int)(dxPost / 100.0f * t) - (currentSymbol.getWidth() >> 1),
                                        bannerY + (int)(dyPost / 100.0f * t) - (currentSymbol.getHeight() >> 3) * 7);
                            } else {
                                Draw.drawImageAt(canvas, currentSymbol,
                                        px - (currentSymbol.getWidth() >> 1),
                                        py - (currentSymbol.getHeight() >> 3) * 7);
                                // Start times never decrease along the sequence, so the last entry
                                // settles last, and its arrival ends the animation.
                                if (i == inner.symbolTimes.length - 1) {
                                    inner.stage = 6;
                                }
                            }
                        }
                    }
                    dir++;
                }
            }

            Draw.popClip(canvas);
        }
    }

    /**
     * Draws wheelImage centred on (xOffset, posY), the reel number gridCount placed from the image
     * width, and each (symbol, value, count) triple of gridData as count copies of its icon.
     */
    private void drawReel(Graphics g, int xOffset, int posY, int[] gridData, int gridCount) {
        int groupStepX = -(this.wheelImage.getWidth() / 5);
        int groupStepY = -(this.wheelImage.getHeight() / 11);
        int itemStepX = this.wheelImage.getWidth() / 7;
        int itemStepY = -(this.wheelImage.getHeight() / 12);
        int xBase = xOffset - (this.wheelImage.getWidth() >> 1);
        int yBase = posY - (this.wheelImage.getHeight() >> 1);
        int xScaled = xBase + (int)(this.wheelImage.getWidth() * 0.83);
        int yScaled = yBase + (int)(this.wheelImage.getHeight() * 0.68);
        int xCounter = xBase + (int)(this.wheelImage.getWidth() * 0.22);
        int yCounter = yBase + (int)(this.wheelImage.getWidth() * 0.18);
        Draw.drawImageAt(g, this.wheelImage, xBase, yBase);
        GameCanvasScreen.fontMedium.drawIndices(g, GameCanvasScreen.fontMedium.toIndices("" + gridCount),
                xCounter, yCounter);
        Image iconImg = null;
        // Groups start at 83% and 68% of the image and move up-left by (w / 5, h / 11) per index;
        // copies move down-left by (w / 7, h / 12). Groups are drawn last to first, so earlier
        // groups cover later ones.
        for (int i = gridData.length / 3 - 1; i >= 0; i--) {
            Draw.pushClip(g);
            switch (gridData[i * 3]) {
                case 0: {
                    iconImg = this.symbolIcon0;
                    break;
                }
                case 1: {
                    iconImg = this.symbolIcon1;
                    break;
                }
                case 2: {
                    iconImg = this.symbolIcon2;
                    break;
                }
                case 3: {
                    iconImg = this.symbolIcon3;
                    break;
                }
                case 4: {
                    iconImg = this.symbolIcon4;
                    break;
                }
                case 5: {
                    iconImg = this.symbolIcon5;
                    break;
                }
                case 6: {
                    iconImg = this.symbolIcon6;
                    break;
                }
                case 7: {
                    iconImg = this.symbolIcon7;
                    break;
                }
                case 8: {
                    iconImg = this.symbolIcon8;
                    break;
                }
                case 9: {
                    iconImg = this.symbolIcon9;
                    break;
                }
            }
            for (int b = 0; b < gridData[i * 3 + 2]; b++) {
                Draw.drawImageAt(g, iconImg,
                        xScaled + groupStepX * i - itemStepX * b - (iconImg.getWidth() >> 1),
                        yScaled + groupStepY * i - itemStepY * b - (iconImg.getHeight() >> 3) * 7);
            }
            Draw.popClip(g);
        }
    }

    /**
     * Lays out up to nine answer cells in a 3 by 3 grid, centred across the screen with its middle
     * row centred on the body middle, spaced by the star tile size plus 5. Cells are numbered 1 to
     * 9 row by row, matching the number keys. Both mode rules show cells 1 to choiceCount.
     */
    private void drawGrid(Graphics g, int xBase, int yBase) {
        xBase += (this.width - GameCanvasScreen.starSprite.getTileWidth() >> 1);
        yBase += (69 - (GameCanvasScreen.starSprite.getTileHeight() >> 1));

        int cellWidth = GameCanvasScreen.starSprite.getTileWidth() + 5;
        int cellHeight = GameCanvasScreen.starSprite.getTileHeight() + 5;
        int i = 1;

        for (int row = -1; row < 2; row++) {
            for (int col = -1; col < 2; col++) {
                if (this.gameMode == 1) {
                    if (i > this.choiceCount) {
                        continue;
                    }
                } else if (3 * (row + 1) + (col + 1) >= this.choiceCount) {
                    continue;
                }

                int cellX = xBase + col * cellWidth;
                int cellY = yBase + row * cellHeight;

                // Stages 6 and 7 mark only the selection, with tile 1. Stages 8 and 9 also mark
                // the target with tiles 2 and 4, and overlay tile 3 plus hint tile 3 on a wrong
                // pick or tile 4 plus hint tile 1 on a right one. Other stages draw no cells.
                switch (this.stage) {
                    case 6:
                    case 7:
                        if (i == this.selectedIndex) {
                            GameCanvasScreen.starSprite.drawTile(g, 1, cellX, cellY);
                        } else {
                            GameCanvasScreen.starSprite.drawTile(g, 0, cellX, cellY);
                        }
                        GameCanvasScreen.fontLarge.drawIndices(g,
                                GameCanvasScreen.fontLarge.toIndices(this.choiceValues[i - 1] + ""),
                                cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1)
                                        - (GameCanvasScreen.fontLarge.measure(this.choiceValues[i - 1] + "") >> 1),
                                cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1)
                                        - (GameCanvasScreen.fontLarge.getLineHeight() >> 1));
                        break;

                    case 8:
                    case 9:
                        if (i == this.selectedIndex) {
                            GameCanvasScreen.starSprite.drawTile(g, 1, cellX, cellY);
                        } else if (i == this.targetIndex) {
                            GameCanvasScreen.starSprite.drawTile(g, 2, cellX, cellY);
                            GameCanvasScreen.starSprite.drawTile(g, 4, cellX, cellY);
                        } else {
                            GameCanvasScreen.starSprite.drawTile(g, 0, cellX, cellY);
                        }
                        GameCanvasScreen.fontLarge.drawIndices(g,
                                GameCanvasScreen.fontLarge.toIndices(this.choiceValues[i - 1] + ""),
                                cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1)
                                        - (GameCanvasScreen.fontLarge.measure(this.choiceValues[i - 1] + "") >> 1),
                                cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1)
                                        - (GameCanvasScreen.fontLarge.getLineHeight() >> 1));

                        if (this.selectedIndex != this.targetIndex && this.selectedIndex == i) {
                            GameCanvasScreen.starSprite.drawTile(g, 3, cellX, cellY);
                            GameCanvasScreen.hintSprite.drawTile(g, 3,
                                    cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1)
                                            - (GameCanvasScreen.hintSprite.getTileWidth() >> 1),
                                    cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1)
                                            - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
                        }
                        if (this.selectedIndex == this.targetIndex && this.selectedIndex == i) {
                            GameCanvasScreen.starSprite.drawTile(g, 4, cellX, cellY);
                            GameCanvasScreen.hintSprite.drawTile(g, 1,
                                    cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1)
                                            - (GameCanvasScreen.hintSprite.getTileWidth() >> 1),
                                    cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1)
                                            - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
                        }
                        break;
                }
                i++;
            }
        }
    }

    /**
     * Round counter near the right corner, centred 0.325 of cornerImage's width in from the right
     * edge: glowImage, with currentRound above and roundCount below. Once rollingDone is set it
     * fills the same three rectangles with one solid colour instead.
     */
    private void drawCounter(Graphics g) {
        GameScreen.cornerImage.getWidth();

        if (!this.rollingDone) {
            Draw.drawImageAt(g, GameCanvasScreen.glowImage,
                    this.width - (int)(GameScreen.cornerImage.getWidth() * 0.325) -
                            (GameCanvasScreen.glowImage.getWidth() >> 1),
                    (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + this.baseY);

            GameCanvasScreen.fontMedium.drawIndices(g,
                    GameCanvasScreen.fontMedium.toIndices(this.currentRound + ""),
                    this.width - (int)(GameScreen.cornerImage.getWidth() * 0.325) -
                            (GameCanvasScreen.fontMedium.measure(this.currentRound + "") >> 1),
                    (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1) -
                            GameCanvasScreen.fontMedium.getLineHeight() + this.baseY);

            GameCanvasScreen.fontMedium.drawIndices(g,
                    GameCanvasScreen.fontMedium.toIndices(this.roundCount + ""),
                    this.width - (int)(GameScreen.cornerImage.getWidth() * 0.325) -
                            (GameCanvasScreen.fontMedium.measure(this.roundCount + "") >> 1),
                    (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3) + this.baseY);
        } else {
            Draw.setColorRgb(g, 16777215);

            Draw.fillRectAt(g,
                    this.width - (int)(GameScreen.cornerImage.getWidth() * 0.325) -
                            (GameCanvasScreen.glowImage.getWidth() >> 1),
                    (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + this.baseY,
                    GameCanvasScreen.glowImage.getWidth(),
                    GameCanvasScreen.glowImage.getHeight());

            Draw.fillRectAt(g,
                    this.width - (int)(GameScreen.cornerImage.getWidth() * 0.325) -
                            (GameCanvasScreen.fontMedium.measure(this.currentRound + "") >> 1),
                    (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1) -
                            GameCanvasScreen.fontMedium.getLineHeight() + this.baseY,
                    GameCanvasScreen.fontMedium.measure(this.currentRound + ""),
                    GameCanvasScreen.fontMedium.getLineHeight());

            Draw.fillRectAt(g,
                    this.width - (int)(GameScreen.cornerImage.getWidth() * 0.325) -
                            (GameCanvasScreen.fontMedium.measure(this.roundCount + "") >> 1),
                    (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3) + this.baseY,
                    GameCanvasScreen.fontMedium.measure(this.roundCount + ""),
                    GameCanvasScreen.fontMedium.getLineHeight());
        }
    }

    /**
     * Draws a 10 by 36 pixel bar of three 12-pixel bands in three colours, with bonusImage over
     * it. flashLevel is the used part and empties the bar from the top, so 18 leaves 6 pixels of
     * the middle band and all of the bottom band. At 36 the whole bar blinks. It also ends stage 7
     * on timeout.
     */
    private void drawTimerBar(Graphics g) {
        long currentTime = System.currentTimeMillis();
        currentTime -= this.phaseStartTime;
        currentTime -= this.pausedTime;

        // Stage 4 resets the level for a new round: 0 normally, or the used share of the shared
        // planning time in planning slot 0.
        if (this.stage == 4) {
            if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                this.flashLevel = (int)(0.0006f * (60000 - GameScreen.planTimeout));
            } else {
                this.flashLevel = 0;
            }
        } else if (this.stage == 7) {
            // In planning slot 0, planTimeout is rewritten from savedRemainingTime and the level
            // is 0.0006 × (60000 − planTimeout), so 60000 ms left is empty and 0 left is 36.
            // Otherwise the bar fills in spinSpeed ms: 1500 ms of 3000 gives 18.
            if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                GameScreen.planTimeout = this.savedRemainingTime - (int)currentTime;
                this.flashLevel = (int)(0.0006f * (60000 - GameScreen.planTimeout));
            } else {
                this.flashLevel = (int)((float) 36 / this.spinSpeed * currentTime);
            }

            // Past maxSpinTime with no answer, the question ends. Stage 9 skips the stage 8 reveal
            // and scores it with selectedIndex still 0.
            if (currentTime > (long) this.maxSpinTime) {
                if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                    this.savedRemainingTime = GameScreen.planTimeout;
                }
                this.stage = 9;
            }
        }

        // The level is clamped to the bar height. Other stages keep the last level, so the bar
        // stays still after an answer.
        if (this.flashLevel > 36) {
            this.flashLevel = 36;
        }

        if (this.flashLevel < 36) {
            if (this.flashLevel < 12) {
                Draw.setColorRgb(g, 56576);
                Draw.fillRectAt(g,
                        this.width - (int)(GameScreen.cornerImage.getWidth() * 0.125) -
                                (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3,
                        (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() -
                                GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + this.flashLevel + this.baseY,
                        10, 12 - this.flashLevel);

                Draw.setColorRgb(g, 16762368);
                Draw.fillRectAt(g,
                        this.width - (int)(GameScreen.cornerImage.getWidth() * 0.125) -
                                (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3,
                        (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() -
                                GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + this.baseY,
                        10, 12);

                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g,
                        this.width - (int)(GameScreen.cornerImage.getWidth() * 0.125) -
                                (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3,
                        (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() -
                                GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + this.baseY,
                        10, 12);
            } else if (this.flashLevel < 24) {
                Draw.setColorRgb(g, 16762368);
                Draw.fillRectAt(g,
                        this.width - (int)(GameScreen.cornerImage.getWidth() * 0.125) -
                                (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3,
                        (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() -
                                GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + (this.flashLevel - 12) + this.baseY,
                        10, 24 - this.flashLevel);

                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g,
                        this.width - (int)(GameScreen.cornerImage.getWidth() * 0.125) -
                                (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3,
                        (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() -
                                GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + this.baseY,
                        10, 12);
            } else {
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g,
                        this.width - (int)(GameScreen.cornerImage.getWidth() * 0.125) -
                                (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3,
                        (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() -
                                GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + (this.flashLevel - 12 - 12) + this.baseY,
                        10, 36 - this.flashLevel);
            }
        } else {
            if (this.blinkOn) {
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g,
                        this.width - (int)(GameScreen.cornerImage.getWidth() * 0.125) -
                                (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3,
                        (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() -
                                GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + this.baseY,
                        10, 36);
            }

            // blinkPhase alternates between 0 and 1 each frame and blinkOn flips when it is 1, so
            // the full bar is shown for two frames and hidden for two.
            if (this.blinkPhase == 1) {
                this.blinkOn = !this.blinkOn;
            }

            this.blinkPhase = (this.blinkPhase + 1) % 2;
        }

        // bonusImage is drawn last so it sits over the bands.
        Draw.drawImageAt(g, GameCanvasScreen.bonusImage,
                this.width - (int)(GameScreen.cornerImage.getWidth() * 0.125) -
                        (GameCanvasScreen.bonusImage.getWidth() >> 1),
                (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() -
                        GameCanvasScreen.glowImage.getHeight() >> 1) + this.baseY);
    }

    /**
     * Builds a gameMode 1 round: picks two symbols (three past half of roundCount), gives each a
     * value from its slotTable range, and fills reelA and reelB with those symbols and values but
     * separate random counts. The question compares the reel totals (value × count) or asks their
     * difference; choiceValues, choiceCount, targetIndex and promptTextId are set to match.
     */
    private void prepareRound() {
        int[] splitA;
        int[] pairGroups = new int[9];
        this.wonLastRound = false;
        this.pairCount = 0;
        this.bonusCount = 0;
        // Percent of roundCount reached. Round 6 of 10 gives 60 and three pairs, while round 5
        // gives 50 and two pairs.
        int roundProgressPct = (int)(100.0F / this.roundCount * this.currentRound);
        int pairs;
        int tier;
        if (roundProgressPct < 0 || roundProgressPct > 50) {
            pairs = 3;
            tier = 1;
        } else {
            pairs = 2;
            tier = 0;
        }

        splitA = new int[pairs << 1];
        this.reelA = new int[pairs * 3];
        this.reelB = new int[pairs * 3];

        for (int p = 0; p < pairs; p++) {
            // pick a symbol not yet used
            int cand = Draw.randomInRange(0, 9);
            // Candidates are tried from a random symbol upward, modulo 10, until one passes. In
            // the lower tier, symbols 2, 3 and 4, whose slotTable range is 5 to 9, are refused,
            // and containsInt refuses any number already in splitA.
            while (true) {
                boolean excluded = false;
                if (tier == 0) {
                    switch (cand) {
                        case 2:
                        case 3:
                        case 4:
                            excluded = true;
                            break;
                    }
                }
                if (!excluded && !Draw.containsInt(splitA, cand)) {
                    splitA[p << 1] = cand;
                    // splitA holds (symbol, value) pairs, with the value drawn between the
                    // symbol's slotTable fields 3 and 4.
                    splitA[(p << 1) + 1] = Draw.randomInRange(slotTable[cand * 5 + 3], slotTable[cand * 5 + 4]);
                    break;
                }
                cand = (cand + 1) % 10;
            }
        }

        for (int p = 0; p < pairs; p++) {
            this.reelA[p * 3] = splitA[p << 1];
            this.reelA[p * 3 + 1] = splitA[(p << 1) + 1];
            this.reelA[p * 3 + 2] = Draw.randomInRange(1, 3);
            this.reelB[p * 3] = splitA[p << 1];
            this.reelB[p * 3 + 1] = splitA[(p << 1) + 1];
            this.reelB[p * 3 + 2] = Draw.randomInRange(1, 3);
        }

        // All slot values are cleared and then set only for the chosen symbols, so drawSlots shows
        // exactly this round's symbols with their values.
        for (int i = 0; i < 10; i++) {
            slotTable[i * 5] = 0;
        }

        for (int i = 0; i < 10; i++) {
            int entryIndex = -1;
            int key = slotTable[i * 5 + 1];
            for (int j = 0; j < splitA.length / 2; j++) {
                if (splitA[j * 2] == key) {
                    entryIndex = j;
                    break;
                }
            }
            if (entryIndex != -1) {
                slotTable[i * 5] = splitA[(entryIndex << 1) + 1];
            }
        }

        int sumLeft;
        int sumRight;
        // The totals must differ so that the comparison has an answer. While they are equal, one
        // random reelB count goes up by one modulo 4 (3 wraps to 0) and both totals are
        // recomputed. Values 5 and 2 with counts 2, 1 on A and 1, 3 on B give 12 and 11, so
        // maxDiff is 1.
        do {
            sumLeft = 0;
            sumRight = 0;
            this.maxDiff = -1;
            for (int p = 0; p < pairs; p++) {
                sumLeft += this.reelA[p * 3 + 1] * this.reelA[p * 3 + 2];
                sumRight += this.reelB[p * 3 + 1] * this.reelB[p * 3 + 2];
            }
            this.maxDiff = Math.abs(sumLeft - sumRight);
            if (this.maxDiff == 0) {
                int pos = Draw.randomInRange(0, pairs - 1);
                this.reelB[pos * 3 + 2] = (this.reelB[pos * 3 + 2] + 1) % 4;
            }
        } while (this.maxDiff == 0);

        this.selectedIndex = 0;
        this.bonusType = Draw.randomInRange(0, 2);

        // bonusType 2 asks for the difference: nine consecutive choices from minChoice, with
        // maxDiff at cell span + 1. If that would start at 0 or below, the choices start at 1 and
        // the target is cell maxDiff. For example, maxDiff 4 and span 6 give choices 1 to 9 with
        // target 4.
        if (this.bonusType == 2) {
            int span = Draw.randomInRange(0, 8);
            this.minChoice = this.maxDiff - span;
            if (this.minChoice > 0) {
                this.targetIndex = span + 1;
            } else {
                this.minChoice = 1;
                this.targetIndex = this.maxDiff;
            }

            for (int p = 0; p < 9; p++) {
                this.choiceValues[p] = p + this.minChoice;
            }
            this.choiceCount = 9;
            this.promptTextId = 199;
        } else {
            // Types 0 and 1 offer two cells, and the target is cell 1 or 2 depending on which reel
            // total is larger; type 1 reverses the pick.
            this.minChoice = 1;
            this.choiceCount = 2;
            if (this.bonusType == 0) {
                this.targetIndex = sumLeft > sumRight ? 1 : 2;
                this.promptTextId = 197;
            } else if (this.bonusType == 1) {
                this.targetIndex = sumLeft > sumRight ? 2 : 1;
                this.promptTextId = 198;
            }
        }

        for (int p = 0; p < this.choiceCount; p++) {
            this.choiceValues[p] = p + this.minChoice;
        }

        // Planning slot 1 shuffles the choices: each value goes to a random free position, and
        // targetIndex follows its value. Positions left unused stay -1, and the new array replaces
        // choiceValues.
        if (GameScreen.inPlanning && GameScreen.planSlot == 1) {
            for (int i = 0; i < pairGroups.length; i++) {
                pairGroups[i] = -1;
            }
            int q = 0;
            for (int i = 0; i < this.choiceCount; i++) {
                int wrapped;
                do {
                    wrapped = Draw.randomInRange(0, this.choiceCount - 1);
                } while (pairGroups[wrapped] != -1);
                pairGroups[wrapped] = this.choiceValues[i];
                if (i + 1 == this.targetIndex) {
                    q = wrapped + 1;
                }
            }
            this.targetIndex = q;
            this.choiceValues = pairGroups;
        }

        // subState and the animation start are reset so stage 5 begins with the slot display and a
        // fresh timer.
        subState = 0;
        this.animStartTime = -1;
        this.pausedTime = 0L;
        this.selectedIndex = 0;
    }

    /**
     * Builds a round for modes other than 1. It picks four symbols and gives each a value, and
     * gives the first two (three from 60% progress) a count that sets how many copies drop. In
     * hard mode some values are halved for the total and marked. It then sets the question, the
     * choices around the answer, and symbolSequence and symbolTimes for drawWheel.
     */
    private void prepareComplexRound() {
        int[] groups = new int[9];
        this.wonLastRound = false;

        int totalTokens = 0;
        int hasLow = 0;
        int hasMid = 0;
        int hasHigh = 0;
        int valA = -1;
        int valB = -1;
        int valC = -1;
        int numGroups = 0;
        int markLimit = 0;
        int tokens = 0;

        // section is the progress in tens. mainGame covers 0 to 59 percent and changes the tier
        // rules, count rules and question kinds below.
        int roundProgressPct = (int)(100.0F / this.roundCount * this.currentRound);
        int section = roundProgressPct / 10;
        boolean mainGame = section <= 5;
        this.totalWeight = 0;
        this.groupCount = 0;
        int firstPassGroups;

        if (!mainGame) {
            this.groupCount = 4;
            firstPassGroups = 3;
        } else {
            this.groupCount = 4;
            firstPassGroups = 2;
        }

        // Values and counts of all ten slots are cleared before picking, so nothing from the last
        // round carries over into drawSlots or the sequence.
        for (int i = 0; i < 10; i++) {
            this.slotTable[i * 5 + 2] = 0;
            this.slotTable[i * 5] = 0;
            this.digitCounts[i] = 0;
            this.digitCounts[i << 1] = 0;
        }
        for (int i = 0; i < 40; i++) {
            this.digitDetails[i] = 0;
        }

        if (this.hardMode) {
            this.markedSlots = new int[10];
            // Number of slots to mark in hard mode: none up to 30% progress, one from 31% to 80%,
            // and two above 80%.
            if (roundProgressPct >= 0 && roundProgressPct <= 30) {
                markLimit = 0;
            } else if (31 <= roundProgressPct && roundProgressPct <= 80) {
                markLimit = 1;
            } else {
                markLimit = 2;
            }
        }

        for (int i = 0; i < this.groupCount; i++) {
            int candidate = Draw.randomInRange(0, 9);
            int attempts = 0;

            // Up to 10000 random tries look for an unused symbol that fits the tier rules. Before
            // 60%, symbols with a max above 8 are refused, and once one of the 4 and 7 tiers is
            // used without the other, the other is required. Later, similar rules require max 4 or
            // 9 depending on which tiers are used.
            while (attempts < 10000 &&
                    (this.slotTable[candidate * 5] != 0
                            || (mainGame && this.slotTable[candidate * 5 + 4] > 8)
                            || (hasLow != 0 && hasMid == 0 && mainGame && this.slotTable[candidate * 5 + 4] != 7)
                            || (hasMid != 0 && hasLow == 0 && mainGame && this.slotTable[candidate * 5 + 4] != 4)
                            || (hasMid != 0 && hasLow == 0 && hasHigh != 0 && !mainGame && this.slotTable[candidate * 5 + 4] != 4)
                            || (hasMid != 0 && hasLow != 0 && hasHigh == 0 && !mainGame && this.slotTable[candidate * 5 + 4] != 9)
                    )
                    ) {
                candidate = Draw.randomInRange(0, 9);
                attempts++;
            }

            // After the tries, any unused symbol is accepted, so a round can be built even when no
            // symbol fits the tier rules.
            if (this.slotTable[candidate * 5] != 0) {
                while (this.slotTable[candidate * 5] != 0) {
                    candidate = Draw.randomInRange(0, 9);
                }
            }

            int minVal = this.slotTable[candidate * 5 + 3];
            int maxVal = this.slotTable[candidate * 5 + 4];
            int span = maxVal - minVal;

            // Symbols of one tier (same max) share one value, so a tier already in use reuses
            // valA, valB or valC. A new tier takes min plus randomInRange(0, span - 1), raised by
            // one if that equals another tier's value.
            if (hasLow != 0 && maxVal == 4) {
                this.slotTable[candidate * 5] = valA;
            } else if (hasMid != 0 && maxVal == 7) {
                this.slotTable[candidate * 5] = valB;
            } else if (hasHigh != 0 && maxVal == 9) {
                this.slotTable[candidate * 5] = valC;
            } else {
                int chosen = Draw.randomInRange(0, span - 1) + minVal;
                if (chosen == valA || chosen == valB || chosen == valC) {
                    chosen++;
                }
                if (maxVal == 4) {
                    valA = chosen;
                    hasLow = 1;
                } else if (maxVal == 7) {
                    valB = chosen;
                    hasMid = 1;
                } else {
                    valC = chosen;
                    hasHigh = 1;
                }
                this.slotTable[candidate * 5] = chosen;
            }

            // Only the first firstPassGroups picks get a count, from randomInRange(0, 2) + 1.
            // Later picks keep count 0, so they show in drawSlots with a value but never drop in
            // the wheel.
            if (i < firstPassGroups) {
                this.slotTable[candidate * 5 + 2] = Draw.randomInRange(0, 2) + 1;
                if (this.slotTable[candidate * 5 + 2] > 3) {
                    this.digitCounts[candidate << 1] = 3;
                    this.digitCounts[(candidate << 1) + 1] = this.slotTable[candidate * 5 + 2] - 3;
                } else {
                    this.digitCounts[candidate << 1] = this.slotTable[candidate * 5 + 2];
                }
            }

            // forceStamp makes sure every owed mark is placed: it is set once the picks left are
            // no more than the marks still owed. A marked 7 with max 7 becomes 6 and then 3, and a
            // 5 with max 7 also becomes 6 and then 3.
            if (this.hardMode) {
                boolean forceStamp = false;
                if (this.groupCount - i <= markLimit - tokens) {
                    forceStamp = true;
                }
                if (tokens < markLimit
                        && (Draw.randomInRange(0, 1) == 1 || forceStamp)) {
                    tokens++;
                    this.markedSlots[candidate] = 1;
                    // marked values are kept even, halved here and doubled back below
                    if (this.slotTable[candidate * 5] % 2 != 0) {
                        if (this.slotTable[candidate * 5] + 1 > maxVal) {
                            this.slotTable[candidate * 5]--;
                        } else {
                            this.slotTable[candidate * 5]++;
                        }
                    }
                    this.slotTable[candidate * 5] = this.slotTable[candidate * 5] / 2;
                }
            }

            // The running total adds count × value, using the halved value for marked slots.
            // drawSlots later shows the doubled value with the glow marker, so a marked symbol
            // counts at half its shown value.
            totalTokens += this.slotTable[candidate * 5 + 2] * this.slotTable[candidate * 5];

            // If the total passes 100, counts of random slots that have a value are lowered one at
            // a time, for up to 10000 steps, and each step removes that slot's value from the
            // total.
            for (int attempt = 0; totalTokens > 100 && attempt < 10000; attempt++) {
                while (this.slotTable[candidate * 5] == 0) {
                    candidate = Draw.randomInRange(0, 9);
                }
                if (this.slotTable[candidate * 5 + 2] > 0) {
                    this.slotTable[candidate * 5 + 2]--;
                    totalTokens -= this.slotTable[candidate * 5];
                }
            }
        }

        // Marked values are doubled only after all picks, so every tier check and value reuse
        // above worked on the halved numbers.
        if (this.hardMode) {
            for (int i = 0; i < 10; i++) {
                if (this.markedSlots[i] == 1) {
                    this.slotTable[i * 5] = this.slotTable[i * 5] << 1;
                }
            }
        }

        this.pairCount = 0;
        this.bonusCount = 0;

        // Before 60%, randomInRange(0, 1) picks variant 0 or one of variants 1 and 2. Later, only
        // 8 and 9 from randomInRange(0, 9) give 1 or 2. Hard mode always uses 0.
        if (mainGame) {
            this.variant = Draw.randomInRange(0, 1);
            if (this.variant == 1) {
                this.variant = Draw.randomInRange(0, 1) + 1;
            }
        } else {
            this.variant = Draw.randomInRange(0, 9);
            if (this.variant >= 8) {
                this.variant = Draw.randomInRange(0, 1) + 1;
            } else {
                this.variant = 0;
            }
        }

        if (this.hardMode) {
            this.variant = 0;
        }

        switch (this.variant) {
            case 0:
                this.totalWeight = totalTokens;
                this.choiceCount = 9;
                break;
            case 1:
            case 2:
                // Any symbol with a value can be asked about, including one whose count is 0, for
                // which the answer is 0.
                do {
                    this.symbolIndex = Draw.randomInRange(0, 9);
                } while (this.slotTable[this.symbolIndex * 5] == 0);
                this.totalWeight = this.slotTable[this.symbolIndex * 5 + 2];
                this.choiceCount = 4;
                break;
        }

        // Choices are consecutive from minChoice = answer minus randomInRange(0, 8), not below 0,
        // and the target cell is answer − minChoice + 1. Answer 23 with offset 5 gives choices 18
        // to 26, with cell 6 holding 23.
        this.minChoice = this.totalWeight - Draw.randomInRange(0, 8);
        if (this.minChoice < 0) {
            this.minChoice = 0;
        }
        this.targetIndex = this.totalWeight - this.minChoice + 1;

        for (int i = 0; i < this.choiceCount; i++) {
            this.choiceValues[i] = i + this.minChoice;
        }

        // Planning slot 1 shuffles the choices here too, with targetIndex moved to wherever the
        // correct value lands.
        if (GameScreen.inPlanning && GameScreen.planSlot == 1) {
            for (int i = 0; i < groups.length; i++) {
                groups[i] = -1;
            }
            int q = 0;
            for (int i = 0; i < this.choiceCount; i++) {
                int pos;
                do {
                    pos = Draw.randomInRange(0, this.choiceCount - 1);
                } while (groups[pos] != -1);
                groups[pos] = this.choiceValues[i];
                if (i + 1 == this.targetIndex) {
                    q = pos + 1;
                }
            }
            this.targetIndex = q;
            this.choiceValues = groups;
        }

        // symbolSequence lists each symbol id as many times as its count, in slotTable order, so
        // copies of one symbol sit next to each other. symbolTimes starts at -1 so that drawWheel
        // assigns start times on its first subState 2 frame.
        for (int i = 0; i < 10; i++) {
            numGroups += this.slotTable[i * 5 + 2];
        }
        this.symbolSequence = new int[numGroups];
        this.symbolTimes = new long[numGroups];
        int idx = 0;
        for (int i = 0; i < 10; i++) {
            for (int k = 0; k < this.slotTable[i * 5 + 2]; k++) {
                this.symbolSequence[idx] = this.slotTable[i * 5 + 1];
                this.symbolTimes[idx] = -1;
                idx++;
            }
        }

        // As in prepareRound, resetting subState and the timer start makes stage 5 begin with the
        // slot display.
        subState = 0;
        this.animStartTime = -1;
        this.pausedTime = 0L;
        this.selectedIndex = 0;
    }
}
