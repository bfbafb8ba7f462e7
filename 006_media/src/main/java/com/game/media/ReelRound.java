/*
 * Runs one screen of a timed minigame that is played over several rounds. The constructor fixes
 * the difficulty and the timings, and reset or setLayout sets the geometry. After that, paint is
 * called once per frame and both advances and draws the game. Stage 1 of paint loads one image per
 * call. Stage 2 steps a phase machine through an opening animation, a countdown, a symbol reveal,
 * a scale or drop animation, a numeric pick from a grid, and scoring; phases 4 to 9 repeat for
 * each round. Each puzzle comes from initRound when difficulty is 1 and from initRoundAlt
 * otherwise, and both fill the tables that the draw helpers read. When phase 11 is reached,
 * finishStage marks the instance finished, and release then frees the images and records the
 * score.
 */
package com.game.media;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ReelRound {
    /**
     * Top of the label row, returned by GameConfig.drawHeader on every paint. Every row, bar and
     * grid position is measured from it.
     */
    private int baseY;
    /**
     * Width of the clipped drawing area, set by setLayout or reset. The bars are drawn 4 pixels
     * wider than this, starting at x = -2, so their ends stay off screen.
     */
    private int width;
    /**
     * Height of the clip rectangle set at the start of paint. It comes from setLayout or from
     * GameState.getRoundHeight in reset.
     */
    private int top;
    /**
     * Layout mode: 0 selects the 30-pixel label row and the two-line bonus prompt, and any other
     * value selects the 16-pixel row and a single line.
     */
    private int mode;
    /**
     * 1 while images are loaded one per paint call; 2 once the phase machine runs.
     */
    private int stage;
    /**
     * Next loading step in stage 1. The phase machine starts when it passes 24.
     */
    private int step;
    private boolean finished;
    private Image imgSpin2;
    private Image imgSpin5;
    private Image imgSpin6;
    private Image imgSpin7;
    private Image imgSpin9;
    private Image imgSpin3;
    private Image imgSpin4;
    private Image imgSpin0;
    private Image imgSpin1;
    private Image imgSpin8;
    private Image imgCoin;
    private Image imgLabelA;
    private Image imgWheel;
    private Image imgFlash;
    private Image imgBadge;
    private Image imgBadgeB;
    private Image imgLabelB;
    private Image imgTick;
    private Image imgLabelC;
    /**
     * Stage-2 state, from 0 (opening bars) to 11 (done, which finishStage checks for). Phases 4 to
     * 9 run once for each round.
     */
    private int phase;
    /**
     * Starting round number (the constructor's first argument). Together with bonusRounds it fixes
     * the last round index, roundCount - 1 + bonusRounds.
     */
    private int roundCount;
    /**
     * Holds the constructor argument named roundCount. It is the divisor of the progress
     * percentage used by both round builders and the second number shown by drawCounter.
     */
    private int totalRounds;
    /**
     * Number of rounds actually played and the divisor of the score formula. For example, with 5
     * rounds each hit is worth 20 points.
     */
    private int bonusRounds;
    /**
     * Current round number. It starts at roundCount and is raised at the end of phase 9 when
     * another round follows.
     */
    private int roundIndex;
    /**
     * True when the next phase-4 frame must build a new puzzle. It is cleared right after building
     * and set again by phase 9 before the next round.
     */
    private boolean flipFlag;
    /**
     * Snapshot of GameConfig.savedTimeLeft in timed play (a save present and playMode 0).
     * drawGauge counts the shared time down from this value during a pick.
     */
    private int savedTimer;
    /**
     * Text ids passed to GameState.labelText and the fonts. titleId changes for each round only in
     * initRound; the others keep their constructor values.
     */
    private int titleId;
    private int labelIdB;
    private int labelIdC;
    private int labelIdD;
    private int resultId;
    /**
     * Prompt for bonusKind 0, joined from three labels the first time drawLabel needs it and
     * reused after that.
     */
    private char[] titleText;
    /**
     * 1-based grid cell chosen with keys 1 to 9. 0 means no pick yet, or a key above choiceCount.
     */
    private int pickedSlot;
    /**
     * 1-based cell holding the correct answer. It is set by the round builders and remapped when
     * the choices are shuffled.
     */
    private int targetSlot;
    /**
     * Frame counter for the running animation. Each slide phase counts it up to frameSpan, then
     * resets it to 0 and moves on.
     */
    private int tick;
    /**
     * Frames per slide. Several animations divide by frameSpan >> 1, so a value below 2 would make
     * those divisions by zero.
     */
    private int frameSpan;
    /**
     * Frames the marked answer grid stays in phase 8 before the slide-out, unless a key skips it.
     */
    private int endFrames;
    /**
     * Correct picks so far, counted at the end of phase 9 and used by the score.
     */
    private int hits;
    /**
     * Final percentage from 0 to 100, computed when play ends. release stores it.
     */
    private int score;
    /**
     * Milliseconds for the gauge to fill in untimed play, and the time allowed per hit in the
     * score bonus.
     */
    private int spinMsA;
    /**
     * Pick timeout. drawGauge ends phase 7 as a miss once the elapsed time passes it.
     */
    private int spinMsB;
    /**
     * Time at which phase 7 began. Both the gauge and the response time of a correct pick are
     * measured from it.
     */
    private long spinStart;
    /**
     * Time of a correct pick minus pauseTime. Subtracting spinStart from it gives the response
     * time added to penaltyTime.
     */
    private long lastElapsed;
    /**
     * Sum of the response times of correct picks, in milliseconds. A larger sum lowers the score
     * bonus and can make it negative.
     */
    private long penaltyTime;
    /**
     * Milliseconds to leave out of the active timer. addElapsed adds frame times to it, and every
     * timer start resets it to 0, so it always belongs to whichever timer runs at that moment.
     */
    private long pauseTime;
    /**
     * Start of the current hold in phase 5, or -1 when none has started. drawDigitRows and
     * drawScale both use it.
     */
    private long holdStart;
    /**
     * 1 selects initRound, the two-pan scale and its label layout. Any other value selects
     * initRoundAlt and the drop animation.
     */
    private int difficulty;
    /**
     * Hard mode: it swaps the timing pairs, enables locked slots in initRoundAlt and chooses where
     * release stores the score.
     */
    private boolean hardMode;
    /**
     * Frame of the loading animation drawn in stage 1.
     */
    private int blinkIndex;
    /**
     * Set near the end of the phase-9 slide and cleared when the next round starts. While it is
     * true, drawCounter covers the counter with plain fills.
     */
    private boolean gridVisible;
    /**
     * Makes the countdown track play only on the first frame of phase 2.
     */
    private boolean firstFrame;
    /**
     * Static, so every instance shares it. Within phase 5 it is 0 for the reveal, 1 for the
     * transition and 2 for the scale or drop animation; both round builders reset it to 0.
     */
    private static int subState;
    /**
     * Milliseconds the symbol rows stay in subState 0 before the transition starts.
     */
    private int revealMs;
    /**
     * Height of the label row: 30 in mode 0, otherwise 16.
     */
    private int rowHeight;
    /**
     * Vertical shift returned by GameConfig.drawFooter. It is added to the heading, counter and
     * gauge positions.
     */
    private int offsetY;
    /**
     * Seconds the countdown starts from.
     */
    private int countStart;
    /**
     * Seconds still shown by the countdown. It is also drawn while the countdown panel slides out.
     */
    private int countLeft;
    /**
     * Time phase 2 started, used to derive countLeft.
     */
    private long countStartTime;
    /**
     * True after a wrong or missing pick. In playMode 2 with a save, this ends play at once.
     */
    private boolean bonusActive;
    /**
     * Alternates between 0 and 1 each frame while the gauge is full, pacing its blink.
     */
    private int flashCounter;
    /**
     * Filled height of the timer gauge, clamped to 0 to 19 pixels.
     */
    private int gaugeLevel;
    /**
     * Whether the full gauge is currently drawn as a solid bar.
     */
    private boolean gaugeBlink;
    /**
     * Milliseconds each dropped symbol takes to slide from its start point to the drop point.
     */
    private int revealSpan;
    /**
     * The gaps gapA to gapE are derived from revealSpan. With 2500 they are 625, 625, 1250, 1666
     * (833 << 1) and 1875 ms. gapA is the move to the pile, gapB and gapC are the spacing between
     * drops of the same or a new symbol, and gapD to gapE is the flash window.
     */
    private int gapA;
    private int gapB;
    private int gapC;
    private int gapD;
    private int gapE;
    /**
     * Correct answer built by initRoundAlt: either the summed weight or one symbol's count.
     */
    private int sumValue;
    /**
     * Number of symbols initRoundAlt places in each round; the code always sets it to 4.
     */
    private int slotCount;
    // Five ints per symbol: value, symbol, count, minimum value, maximum value.
    private int[] slotTable;
    /**
     * One symbol number per item to drop, grouped by symbol in ascending order. initRoundAlt
     * builds it.
     */
    private int[] sequence;
    /**
     * Start time of each drop. Every entry stays -1 until drawScale schedules all of them on the
     * first subState-2 frame.
     */
    private long[] sequenceTimes;
    /**
     * Per-symbol count, stored as pairs at index 2 * symbol: a count above 3 is split into 3 and
     * the remainder.
     */
    private int[] slotWeights;
    private int[] slotWeights2;
    /**
     * 0 asks for the total weight with nine cells. 1 or 2 asks for one symbol's count with four
     * cells.
     */
    private int bonusKind;
    /**
     * Symbol whose count is asked when bonusKind is not 0. drawLabel shows its image.
     */
    private int bonusSlot;
    /**
     * Number of grid cells in play, which also bounds the valid keys.
     */
    private int choiceCount;
    /**
     * Value shown in cell 1 before any shuffle; cell n shows choiceBase + n - 1.
     */
    private int choiceBase;
    private int sumA;
    private int sumB;
    /**
     * Triples of symbol, value and count for pan 1. rightSlots holds the same symbols and values
     * for pan 2, but with counts drawn separately.
     */
    private int[] leftSlots;
    private int[] rightSlots;
    /**
     * Absolute weight difference of the two pans. initRound always leaves it above 0.
     */
    private int diff;
    /**
     * Question type set by initRound: 0 asks for the heavier pan, 1 for the lighter pan and 2 for
     * the numeric difference.
     */
    private int pickMode;
    /**
     * Value shown in each grid cell, cell n showing choices[n - 1]. After a shuffle, the unused
     * entries hold -1.
     */
    private int[] choices;
    /**
     * In hard mode, a 1 at a symbol's index marks a locked slot, which drawDigitRows draws with
     * imgBadgeB.
     */
    private int[] lockedSlots;
    /**
     * Heading text id drawn at the top of every frame.
     */
    private int labelId;

    /**
     * Stores the round limits and difficulty, then picks the heading label and the pick timings.
     * The argument named round goes to both roundCount and roundIndex, the argument named
     * roundCount goes to totalRounds, and difficultyTokens goes to bonusRounds. Images start out
     * null and are loaded later by stage 1 of paint.
     */
    ReelRound(int round, int difficultyTokens, int roundCount, boolean hard, int difficultyMode) {
        this.imgSpin2 = null;
        this.imgSpin5 = null;
        this.imgSpin6 = null;
        this.imgSpin7 = null;
        this.imgSpin9 = null;
        this.imgSpin3 = null;
        this.imgSpin4 = null;
        this.imgSpin0 = null;
        this.imgSpin1 = null;
        this.imgSpin8 = null;
        this.imgCoin = null;
        this.imgLabelA = null;
        this.imgWheel = null;
        this.imgFlash = null;
        this.imgBadge = null;
        this.imgBadgeB = null;
        this.imgLabelB = null;
        this.imgTick = null;
        this.imgLabelC = null;
        this.titleId = 61;
        this.labelIdB = 82;
        this.labelIdC = 83;
        this.labelIdD = 205;
        this.resultId = 84;
        this.titleText = null;
        this.tick = 0;
        this.frameSpan = 8;
        this.endFrames = 10;
        this.hits = 0;
        this.score = 0;
        this.penaltyTime = 0L;
        this.pauseTime = 0L;
        this.holdStart = -1L;
        this.blinkIndex = 0;
        this.gridVisible = false;
        this.firstFrame = true;
        this.revealMs = 5000;
        this.countStart = 3;
        this.countStartTime = 0L;
        this.bonusActive = false;
        this.flashCounter = 0;
        this.gaugeLevel = 0;
        this.gaugeBlink = false;
        this.revealSpan = 2500;
        // With revealSpan 2500, these give gapA 625, gapB 625, gapC 1250, gapD 1666 and gapE 1875.
        this.gapA = this.revealSpan / 4;
        this.gapB = this.revealSpan / 4;
        this.gapC = this.revealSpan / 2;
        this.gapD = this.revealSpan / 3 << 1;
        this.gapE = this.revealSpan / 4 * 3;
        // All value and count columns start at 0; only the symbol, minimum and maximum columns are
        // fixed here.
        this.slotTable = new int[]{0, 0, 0, 1, 4, 0, 1, 0, 1, 4, 0, 2, 0, 5, 9, 0, 3, 0, 5, 9, 0, 4, 0, 5, 9, 0, 5, 0, 1, 4, 0, 6, 0, 3, 7, 0, 7, 0, 3, 7, 0, 8, 0, 1, 4, 0, 9, 0, 3, 7};
        this.slotWeights = new int[20];
        this.slotWeights2 = new int[40];
        this.diff = -1;
        this.pickMode = -1;
        this.choices = new int[9];
        this.lockedSlots = new int[10];
        this.roundCount = round;
        this.roundIndex = round;
        this.totalRounds = roundCount;
        this.bonusRounds = difficultyTokens;
        // In timed play the instance starts from the time left in the shared budget.
        if (GameConfig.hasSave && GameConfig.playMode == 0) {
            this.savedTimer = GameConfig.savedTimeLeft;
        }
        this.flipFlag = true;
        this.pauseTime = 0L;
        this.hardMode = hard;
        this.difficulty = difficultyMode;
        // Without a save, the heading id is chosen here and written to GameConfig.savedBase; with
        // a save, the id stored there is reused. Difficulty 1 uses 3000/6000 ms in normal mode and
        // 4000/8000 in hard mode, and other difficulties swap the pairs.
        if (this.difficulty == 1) {
            if (!GameConfig.hasSave) {
                this.labelId = 176;
                GameConfig.savedBase = 176;
            } else {
                this.labelId = GameConfig.savedBase;
            }
            if (!hard) {
                this.spinMsA = 3000;
                this.spinMsB = 6000;
            } else {
                this.spinMsA = 4000;
                this.spinMsB = 8000;
            }
        } else {
            if (!GameConfig.hasSave) {
                this.labelId = 56;
                GameConfig.savedBase = 56;
            } else {
                this.labelId = GameConfig.savedBase;
            }
            if (hard) {
                this.spinMsA = 3000;
                this.spinMsB = 6000;
            } else {
                this.spinMsA = 4000;
                this.spinMsB = 8000;
            }
        }
        GameState.ready = true;
    }

    /**
     * The argument is not read. Each call adds one GameState.frameTime to pauseTime, so that time
     * is left out of whichever timer is running.
     */
    public final void addElapsed(int n) {
        this.pauseTime += GameState.frameTime;
    }

    /**
     * Sets the geometry directly. The row height follows the mode: 30 pixels for mode 0, otherwise
     * 16.
     */
    public final void setLayout(int n, int n2, int n3) {
        this.width = n;
        this.top = n2;
        this.mode = n3;
        this.rowHeight = this.mode == 0 ? 30 : 16;
    }

    /**
     * Takes the geometry from GameState and restarts at stage 1, step 0 and phase 0. The loader
     * skips images that are still held, so calling reset again only reloads images that release
     * cleared.
     */
    public final void reset() {
        this.width = GameState.getRoundWidth();
        this.top = GameState.getRoundHeight();
        this.mode = GameState.getMode();
        this.rowHeight = this.mode == 0 ? 30 : 16;
        this.step = 0;
        this.stage = 1;
        this.finished = false;
        GameState.textFont.reset();
        this.phase = 0;
    }

    /**
     * Drops the image references: the shared ones on GameState and this instance's own. Only when
     * finishStage has marked the instance finished is the score then recorded: without a save into
     * per-level, per-slot history arrays on GameState, with a save into GameConfig.scoreSlots.
     */
    public final void release() {
        GameState.imgTile = null;
        GameState.imgGauge = null;
        GameState.rowSprite = null;
        GameState.gaugeSprite = null;
        GameState.imgCounter = null;
        this.imgSpin2 = null;
        this.imgSpin5 = null;
        this.imgSpin6 = null;
        this.imgSpin7 = null;
        this.imgSpin9 = null;
        this.imgSpin3 = null;
        this.imgSpin4 = null;
        this.imgSpin0 = null;
        this.imgSpin1 = null;
        this.imgSpin8 = null;
        this.imgCoin = null;
        this.imgLabelA = null;
        this.imgWheel = null;
        this.imgFlash = null;
        this.imgBadge = null;
        this.imgBadgeB = null;
        this.imgLabelB = null;
        this.imgTick = null;
        this.imgLabelC = null;
        if (this.finished) {
            if (!GameConfig.hasSave) {
                ReelRound self = this;
                if (self.difficulty == 1) {
                    // History keeps at most ten entries per level and slot. Below ten, the new
                    // score goes at index count. Otherwise entries 1 to 9 shift down by one and
                    // the score goes at index 9; for example, count 10 drops entry 0. The count
                    // keeps rising past 10, so later calls keep taking the shift branch.
                    int count = GameState.countsB[GameState.levelIndex][GameState.slotIndex];
                    if (count < 10) {
                        GameState.scoresB[GameState.levelIndex][GameState.slotIndex][count] = self.score;
                        // The current GameState.showHint value is stored next to each score.
                        GameState.timesB[GameState.levelIndex][GameState.slotIndex][count] = GameState.showHint;
                        int[] counts = GameState.countsB[GameState.levelIndex];
                        int n = GameState.slotIndex;
                        ++counts[n];
                    } else {
                        int n = 0;
                        while (n < 9) {
                            GameState.scoresB[GameState.levelIndex][GameState.slotIndex][n] = GameState.scoresB[GameState.levelIndex][GameState.slotIndex][n + 1];
                            GameState.timesB[GameState.levelIndex][GameState.slotIndex][n] = GameState.timesB[GameState.levelIndex][GameState.slotIndex][n + 1];
                            ++n;
                        }
                        GameState.scoresB[GameState.levelIndex][GameState.slotIndex][9] = self.score;
                        GameState.timesB[GameState.levelIndex][GameState.slotIndex][9] = GameState.showHint;
                        GameState.countsB[GameState.levelIndex][GameState.slotIndex] = count + 1;
                    }
                    // The latest score also overwrites index 0 of bestA in normal mode or bestB in
                    // hard mode.
                    if (!self.hardMode) {
                        GameState.bestA[GameState.levelIndex][GameState.slotIndex][0] = self.score;
                    } else {
                        GameState.bestB[GameState.levelIndex][GameState.slotIndex][0] = self.score;
                    }
                } else {
                    // Same history rules for difficulties other than 1, using countsA, scoresA and
                    // timesA.
                    int count = GameState.countsA[GameState.levelIndex][GameState.slotIndex];
                    if (count < 10) {
                        GameState.scoresA[GameState.levelIndex][GameState.slotIndex][count] = self.score;
                        GameState.timesA[GameState.levelIndex][GameState.slotIndex][count] = GameState.showHint;
                        int[] counts = GameState.countsA[GameState.levelIndex];
                        int n = GameState.slotIndex;
                        ++counts[n];
                    } else {
                        int n = 0;
                        while (n < 9) {
                            GameState.scoresA[GameState.levelIndex][GameState.slotIndex][n] = GameState.scoresA[GameState.levelIndex][GameState.slotIndex][n + 1];
                            GameState.timesA[GameState.levelIndex][GameState.slotIndex][n] = GameState.timesA[GameState.levelIndex][GameState.slotIndex][n + 1];
                            ++n;
                        }
                        GameState.scoresA[GameState.levelIndex][GameState.slotIndex][9] = self.score;
                        GameState.timesA[GameState.levelIndex][GameState.slotIndex][9] = GameState.showHint;
                        GameState.countsA[GameState.levelIndex][GameState.slotIndex] = count + 1;
                    }
                    // The latest score overwrites index 0 of lastA in normal mode or lastB in hard
                    // mode.
                    if (!self.hardMode) {
                        GameState.lastA[GameState.levelIndex][GameState.slotIndex][0] = self.score;
                    } else {
                        GameState.lastB[GameState.levelIndex][GameState.slotIndex][0] = self.score;
                    }
                }
                // Saves the settings, then posts event 203 through both GameConfig post methods
                // and clears needsSave.
                SaveManager.saveSettings();
                GameConfig.postEvent(203);
                GameConfig.postEventAlt(203);
                GameConfig.needsSave = false;
            } else {
                // With a save, only the score slot at GameConfig.scoreIndex is written, and event
                // 206 is posted.
                GameConfig.scoreSlots[GameConfig.scoreIndex] = this.score;
                GameConfig.postEvent(206);
                GameConfig.postEventAlt(206);
                GameConfig.needsSave = false;
            }
        }
    }

    /**
     * Returns -1 until the closing animation has reached phase 11. It then sets the shared result
     * and next-state values, flags the stage done, marks this instance finished so release records
     * the score, and returns 3.
     */
    public final int finishStage() {
        ReelRound self = this;
        if (self.phase == 11) {
            GameState.showOverlay = false;
            GameState.resultState = 3;
            GameState.nextState = 2;
            GameConfig.stageDone = true;
            self.finished = true;
            return 3;
        }
        return -1;
    }

    /**
     * Called once per frame; every call both advances the state and draws it. All drawing is
     * clipped to width by top, and the clip pushed here is popped at the end.
     */
    public final void paint(Graphics g) {
        DrawUtil.pushClip(g);
        DrawUtil.setClip(g, 0, 0, this.width, this.top);
        // Header and footer are drawn first, and their return values give this frame's baseY and
        // offsetY before anything else is placed.
        this.baseY = GameConfig.drawHeader(g, false);
        this.offsetY = GameConfig.drawFooter(g);
        // The heading starts one thirty-second of the width from the left, a third of a line below
        // offsetY.
        GameState.textFont.drawText(g, this.labelId, this.width >> 5, GameState.textFont.lineHeight / 3 + this.offsetY, this.width, 4, 0);
        // The hint image goes right after the heading text, vertically centred on its line. With a
        // save, it is hidden in playMode 3.
        if (!GameConfig.hasSave) {
            if (GameState.showHint) {
                DrawUtil.drawImage(g, GameConfig.hintImage, (this.width >> 5) + GameState.textFont.width(GameState.labelText(this.labelId).toCharArray()), GameState.textFont.lineHeight / 3 + (GameState.textFont.lineHeight - GameConfig.hintImage.getHeight() >> 1) + this.offsetY);
            }
        } else if (GameState.showHint && GameConfig.playMode != 3) {
            DrawUtil.drawImage(g, GameConfig.hintImage, (this.width >> 5) + GameState.textFont.width(GameState.labelText(this.labelId).toCharArray()), GameState.textFont.lineHeight / 3 + (GameState.textFont.lineHeight - GameConfig.hintImage.getHeight() >> 1) + this.offsetY);
        }
        switch (this.stage) {
            case 1: {
                ReelRound self = this;
                // Loads at most one resource per frame so the loading animation keeps moving. Each
                // case skips the load when the image is already present.
                switch (self.step) {
                    case 0: {
                        if (GameState.rowSprite == null) {
                            GameState.rowSprite = new SpriteSheet(52, 16, 4, 1);
                        }
                        break;
                    }
                    case 1: {
                        if (GameState.gaugeSprite == null) {
                            GameState.gaugeSprite = new SpriteSheet(53, 16, 1, 5);
                        }
                        break;
                    }
                    case 2: {
                        if (GameState.imgCounter != null) break;
                        GameState.imgCounter = ResourceLoader.loadImage(55, 16);
                        break;
                    }
                    case 3: {
                        if (GameState.imgGauge != null) break;
                        GameState.imgGauge = ResourceLoader.loadImage(54, 16);
                        break;
                    }
                    case 4: {
                        if (GameState.imgTile != null) break;
                        GameState.imgTile = ResourceLoader.loadImage(57, 16);
                        break;
                    }
                    case 5: {
                        if (self.imgSpin2 != null) break;
                        self.imgSpin2 = ResourceLoader.loadImage(98, 20);
                        break;
                    }
                    case 6: {
                        if (self.imgSpin5 != null) break;
                        self.imgSpin5 = ResourceLoader.loadImage(95, 20);
                        break;
                    }
                    case 7: {
                        if (self.imgSpin6 != null) break;
                        self.imgSpin6 = ResourceLoader.loadImage(96, 20);
                        break;
                    }
                    case 8: {
                        if (self.imgSpin7 != null) break;
                        self.imgSpin7 = ResourceLoader.loadImage(97, 20);
                        break;
                    }
                    case 9: {
                        if (self.imgSpin9 != null) break;
                        self.imgSpin9 = ResourceLoader.loadImage(100, 20);
                        break;
                    }
                    case 10: {
                        if (self.imgSpin3 != null) break;
                        self.imgSpin3 = ResourceLoader.loadImage(64, 17);
                        break;
                    }
                    case 11: {
                        if (self.imgSpin4 != null) break;
                        self.imgSpin4 = ResourceLoader.loadImage(66, 17);
                        break;
                    }
                    case 12: {
                        if (self.imgSpin0 != null) break;
                        self.imgSpin0 = ResourceLoader.loadImage(59, 17);
                        break;
                    }
                    case 13: {
                        if (self.imgSpin1 != null) break;
                        self.imgSpin1 = ResourceLoader.loadImage(61, 17);
                        break;
                    }
                    case 14: {
                        if (self.imgSpin8 != null) break;
                        self.imgSpin8 = ResourceLoader.loadImage(69, 17);
                        break;
                    }
                    case 15: {
                        if (self.imgCoin != null) break;
                        self.imgCoin = ResourceLoader.loadImage(60, 17);
                        break;
                    }
                    case 16: {
                        if (self.imgLabelA != null) break;
                        self.imgLabelA = ResourceLoader.loadImage(62, 17);
                        break;
                    }
                    case 17: {
                        if (self.imgWheel != null) break;
                        self.imgWheel = ResourceLoader.loadImage(63, 17);
                        break;
                    }
                    case 19: {
                        if (self.imgFlash != null) break;
                        self.imgFlash = ResourceLoader.loadImage(65, 17);
                        break;
                    }
                    case 20: {
                        if (self.imgBadge != null) break;
                        self.imgBadge = ResourceLoader.loadImage(67, 17);
                        break;
                    }
                    case 21: {
                        if (self.imgBadgeB != null) break;
                        self.imgBadgeB = ResourceLoader.loadImage(68, 17);
                        break;
                    }
                    case 22: {
                        if (self.imgLabelB != null) break;
                        self.imgLabelB = ResourceLoader.loadImage(70, 17);
                        break;
                    }
                    case 23: {
                        if (self.imgTick != null) break;
                        self.imgTick = ResourceLoader.loadImage(71, 17);
                        break;
                    }
                    case 24: {
                        if (self.imgLabelC != null) break;
                        self.imgLabelC = ResourceLoader.loadImage(72, 17);
                    }
                }
                // After the last step (24), the phase machine takes over with pauseTime cleared.
                ++self.step;
                if (self.step > 24) {
                    self.stage = 2;
                    self.pauseTime = 0L;
                }
                // Centred loading panel with the current animation frame on top.
                DrawUtil.drawImage(g, GameState.imgCenter, self.width - GameState.imgCenter.getWidth() >> 1, self.top - GameState.imgCenter.getHeight() >> 1);
                GameState.frameAnim.drawFrame(g, self.blinkIndex, self.width - GameState.frameAnim.frameWidth() >> 1, self.top - GameState.frameAnim.frameHeight() >> 1);
                // blinkIndex cycles through 0 to frameCount - 1.
                self.blinkIndex = (self.blinkIndex + 1) % GameState.frameAnim.frameCount();
                break;
            }
            case 2: {
                // n is the top of the 90-pixel slot bar under the label row; the bar's middle is
                // 45 pixels below n.
                int barY = this.baseY;
                ReelRound self = this;
                int n = self.rowHeight + barY;
                ReelRound round = self;
                // Keys are handled before drawing, so a key changes the phase that this same frame
                // draws.
                switch (round.phase) {
                    case 5: {
                        // Keys -7, -5 and -4 skip ahead. In subState 0 they end the reveal early
                        // and start the transition; for difficulty 1 in subState 2 they leave the
                        // scale and open the grid.
                        switch (GameState.keyCode) {
                            case -7: 
                            case -5: 
                            case -4: {
                                if (subState == 0) {
                                    subState = 1;
                                    round.holdStart = -1L;
                                    round.pauseTime = 0L;
                                }
                                if (round.difficulty != 1 || subState != 2) break;
                                round.phase = 6;
                                round.holdStart = -1L;
                                round.pauseTime = 0L;
                                break;
                            }
                        }
                        break;
                    }
                    case 7: {
                        // The MIDP number keys 1 to 9 have key codes 49 to 57, which map here to
                        // cells 1 to 9.
                        switch (GameState.keyCode) {
                            case 49: {
                                round.pickedSlot = 1;
                                break;
                            }
                            case 50: {
                                round.pickedSlot = 2;
                                break;
                            }
                            case 51: {
                                round.pickedSlot = 3;
                                break;
                            }
                            case 52: {
                                round.pickedSlot = 4;
                                break;
                            }
                            case 53: {
                                round.pickedSlot = 5;
                                break;
                            }
                            case 54: {
                                round.pickedSlot = 6;
                                break;
                            }
                            case 55: {
                                round.pickedSlot = 7;
                                break;
                            }
                            case 56: {
                                round.pickedSlot = 8;
                                break;
                            }
                            case 57: {
                                round.pickedSlot = 9;
                            }
                        }
                        // A key for a cell above choiceCount is cancelled, so the frame stays in
                        // phase 7.
                        if (round.pickedSlot > round.choiceCount) {
                            round.pickedSlot = 0;
                        }
                        if (round.pickedSlot == 0) break;
                        // A valid pick re-snapshots the shared time budget and moves to the result
                        // display.
                        if (GameConfig.hasSave && GameConfig.playMode == 0) {
                            round.savedTimer = GameConfig.savedTimeLeft;
                        }
                        round.phase = 8;
                        // Only a correct pick adds its response time, (now - pauseTime) -
                        // spinStart, to penaltyTime. pauseTime is cleared after use.
                        if (round.pickedSlot != round.targetSlot) break;
                        round.lastElapsed = System.currentTimeMillis() - round.pauseTime;
                        round.pauseTime = 0L;
                        round.penaltyTime += round.lastElapsed - round.spinStart;
                        break;
                    }
                    case 8: {
                        // During the result display, any of these keys skips straight to the
                        // slide-out.
                        switch (GameState.keyCode) {
                            case -7: 
                            case -5: 
                            case -4: 
                            case 49: 
                            case 50: 
                            case 51: 
                            case 52: 
                            case 53: 
                            case 54: 
                            case 55: 
                            case 56: 
                            case 57: {
                                round.phase = 9;
                                round.tick = 0;
                            }
                        }
                        break;
                    }
                }
                // Drawing for the current phase; each case also moves to the next phase when its
                // animation ends.
                switch (round.phase) {
                    // Opening animation. During the first half of frameSpan, two thin bars grow
                    // outward from the screen centre; during the second half they grow to the full
                    // label-row and slot-bar heights. For example, with width 240 and frameSpan 8,
                    // each tick adds 244 / 4 = 61 pixels to each side, reaching 183 at tick 3.
                    case 0: {
                        int n2 = round.width + 4;
                        if (round.tick < round.frameSpan >> 1) {
                            DrawUtil.drawBar(g, (round.width >> 1) - n2 / (round.frameSpan >> 1) * round.tick, round.baseY + (round.rowHeight >> 1) - 2, n2 / (round.frameSpan >> 1) * round.tick << 1, 4, GameState.imgBorderTop);
                            DrawUtil.drawBar(g, (round.width >> 1) - n2 / (round.frameSpan >> 1) * round.tick, round.baseY + round.rowHeight + 45 - 2, n2 / (round.frameSpan >> 1) * round.tick << 1, 4, GameState.imgBorderBottom);
                            ++round.tick;
                            break;
                        }
                        // The top bar stays centred on the label row's middle as it grows towards
                        // rowHeight. Heights of 4 or less are clamped to 4 and moved up by 2, so
                        // the thin line stays centred.
                        int n3 = round.baseY + (round.rowHeight >> 1) - (int)((float)(round.rowHeight >> 1) / (float)(round.frameSpan >> 1) * (float)(round.tick - (round.frameSpan >> 1)));
                        n2 = round.width + 4;
                        int n4 = (int)((float)round.rowHeight / (float)(round.frameSpan >> 1) * (float)(round.tick - (round.frameSpan >> 1)));
                        if (n4 <= 4) {
                            n4 = 4;
                            n3 -= 2;
                        }
                        DrawUtil.drawBar(g, -2, n3, n2, n4, GameState.imgBorderTop);
                        // The lower bar grows around the slot bar's middle (45 below its top)
                        // towards 90 pixels, with the same clamp to 4.
                        int n5 = round.baseY + round.rowHeight + 45 - (int)(45.0f / (float)(round.frameSpan >> 1) * (float)(round.tick - (round.frameSpan >> 1)));
                        n2 = round.width + 4;
                        n4 = (int)(90.0f / (float)(round.frameSpan >> 1) * (float)(round.tick - (round.frameSpan >> 1)));
                        if (n4 <= 4) {
                            n4 = 4;
                            n5 -= 2;
                        }
                        DrawUtil.drawBar(g, -2, n5, n2, n4, GameState.imgBorderBottom);
                        if (n4 > 4) {
                            DrawUtil.pushClip(g);
                            DrawUtil.setClip(g, 0, n5 + 2, round.width, n4 - 4);
                            DrawUtil.popClip(g);
                        }
                        // The animation ends at frameSpan - 1, and phase 1 then starts at tick 0.
                        if (round.tick < round.frameSpan - 1) {
                            ++round.tick;
                            break;
                        }
                        round.tick = 0;
                        round.phase = 1;
                        break;
                    }
                    // Slides the countdown panel in from the right: its x offset goes from width
                    // down to 0 over frameSpan frames.
                    case 1: {
                        int n2 = round.width - (int)((float)round.width / (float)round.frameSpan * (float)round.tick);
                        round.drawBackground(g);
                        round.drawSlotBar(g, true);
                        DrawUtil.drawImage(g, GameState.imgCenter, n2 + (round.width >> 1) - (GameState.imgCenter.getWidth() >> 1), n + 45 - (GameState.imgCenter.getHeight() >> 1));
                        GameState.textFont2.drawIndexes(g, GameState.textFont2.toIndexes(round.countStart + ""), n2 + (round.width >> 1) - (GameState.textFont2.width(round.countLeft + "") >> 1), n + 45 - (GameState.textFont2.height() >> 1));
                        if (round.tick < round.frameSpan) {
                            ++round.tick;
                            break;
                        }
                        round.tick = 0;
                        round.phase = 2;
                        round.countStartTime = System.currentTimeMillis();
                        round.pauseTime = 0L;
                        break;
                    }
                    // Counts down whole seconds: countLeft = countStart - (now - countStartTime -
                    // pauseTime) / 1000. For example, after 2400 ms it is 3 - 2 = 1; the phase
                    // ends when it reaches 0 or less.
                    case 2: {
                        if (round.firstFrame) {
                            SoundManager.playTrack(2, 0);
                            round.firstFrame = false;
                        }
                        int n2 = 0;
                        round.countLeft = (int)((long)round.countStart - (System.currentTimeMillis() - round.countStartTime - round.pauseTime) / 1000L);
                        round.drawBackground(g);
                        round.drawSlotBar(g, true);
                        DrawUtil.drawImage(g, GameState.imgCenter, n2 + (round.width >> 1) - (GameState.imgCenter.getWidth() >> 1), n + 45 - (GameState.imgCenter.getHeight() >> 1));
                        GameState.textFont2.drawIndexes(g, GameState.textFont2.toIndexes(round.countLeft + ""), n2 + (round.width >> 1) - (GameState.textFont2.width(round.countLeft + "") >> 1), n + 45 - (GameState.textFont2.height() >> 1));
                        if (round.countLeft > 0) break;
                        round.tick = 0;
                        round.countLeft = 0;
                        round.phase = 3;
                        round.countStartTime = System.currentTimeMillis();
                        break;
                    }
                    // Slides the countdown panel out to the left over frameSpan frames.
                    case 3: {
                        int n2 = -(int)((float)round.width / (float)round.frameSpan * (float)round.tick);
                        round.drawBackground(g);
                        round.drawSlotBar(g, true);
                        DrawUtil.drawImage(g, GameState.imgCenter, n2 + (round.width >> 1) - (GameState.imgCenter.getWidth() >> 1), n + 45 - (GameState.imgCenter.getHeight() >> 1));
                        GameState.textFont2.drawIndexes(g, GameState.textFont2.toIndexes(round.countLeft + ""), n2 + (round.width >> 1) - (GameState.textFont2.width(round.countLeft + "") >> 1), n + 45 - (GameState.textFont2.height() >> 1));
                        if (round.tick < round.frameSpan) {
                            ++round.tick;
                            break;
                        }
                        round.tick = 0;
                        round.phase = 4;
                        round.pauseTime = 0L;
                        break;
                    }
                    // Builds the round's puzzle on its first frame only (flipFlag), then slides
                    // the label and symbol rows in from the right. The counter and gauge are drawn
                    // from this phase on.
                    case 4: {
                        round.drawCounter(g);
                        round.drawGauge(g);
                        if (round.flipFlag) {
                            if (round.difficulty == 1) {
                                round.initRound();
                            } else {
                                round.initRoundAlt();
                            }
                            round.flipFlag = !round.flipFlag;
                        }
                        int n2 = round.width - (int)((float)round.width / (float)round.frameSpan * (float)round.tick);
                        GameState.setMode(-1, 3);
                        // The label row and its background are drawn only while subState is 0.
                        if (subState == 0) {
                            round.drawBackground(g);
                            round.drawLabel(g, n2, round.baseY, round.rowHeight);
                        }
                        round.drawSlotBar(g, true);
                        round.drawDigitRows(g, n2, n);
                        if (round.tick < round.frameSpan) {
                            ++round.tick;
                            break;
                        }
                        round.tick = 0;
                        round.phase = 5;
                        round.pauseTime = 0L;
                        break;
                    }
                    // The reveal phase, driven by the static subState.
                    case 5: {
                        round.drawCounter(g);
                        round.drawGauge(g);
                        int n2 = 0;
                        switch (subState) {
                            // subState 0 holds the symbol rows; drawDigitRows switches to 1 once
                            // revealMs has passed.
                            case 0: {
                                round.drawBackground(g);
                                round.drawLabel(g, n2, round.baseY, round.rowHeight);
                                round.drawSlotBar(g, true);
                                round.drawDigitRows(g, n2, n);
                                GameState.setMode(4, 3);
                                break;
                            }
                            // Transition: during the first half, the label row shrinks towards 4
                            // pixels with its text clipped to it; the symbols slide out left while
                            // the scale slides in from the right. After frameSpan frames, subState
                            // becomes 2.
                            case 1: {
                                int n6 = round.width + 4;
                                if (round.tick < round.frameSpan >> 1) {
                                    int n7 = round.baseY;
                                    int n8 = (int)((float)round.rowHeight / (float)(round.frameSpan >> 1) * (float)((round.frameSpan >> 1) - round.tick - 1));
                                    if (n8 <= 4) {
                                        n8 = 4;
                                    }
                                    DrawUtil.drawBar(g, -2, n7, n6, n8, GameState.imgBorderTop);
                                    DrawUtil.pushClip(g);
                                    DrawUtil.setClip(g, 0, n7 + 2, round.width, n8 - 4);
                                    round.drawLabel(g, 0, round.baseY - (round.rowHeight - n8) / 2, n8 - 4);
                                    DrawUtil.popClip(g);
                                    DrawUtil.drawBar(g, -2, n7 + n8, n6, round.rowHeight - n8 + 90, GameState.imgBorderBottom);
                                } else {
                                    DrawUtil.drawBar(g, -2, round.baseY, n6, round.rowHeight + 90, GameState.imgBorderBottom);
                                }
                                round.drawDigitRows(g, -(int)((float)round.width / (float)round.frameSpan * (float)round.tick), n);
                                round.drawScale(g, round.width - (int)((float)round.width / (float)round.frameSpan * (float)round.tick), n);
                                GameState.setMode(-1, 3);
                                if (round.tick < round.frameSpan) {
                                    ++round.tick;
                                    break;
                                }
                                round.tick = 0;
                                subState = 2;
                                round.pauseTime = 0L;
                                break;
                            }
                            // subState 2: the combined bar holds the scale or drop animation, and
                            // drawScale ends it by setting phase 6.
                            case 2: {
                                round.drawSlotBar(g, false);
                                round.drawScale(g, 0, n);
                                if (round.difficulty == 1) {
                                    GameState.setMode(4, 3);
                                    break;
                                }
                                GameState.setMode(-1, 3);
                            }
                        }
                        break;
                    }
                    // Mirror of the transition: the label row reopens during the second half while
                    // the scale slides out and the answer grid slides in. spinStart is set when
                    // the slide ends, so the pick timer starts with phase 7.
                    case 6: {
                        round.drawCounter(g);
                        round.drawGauge(g);
                        int n2 = 0;
                        GameState.setMode(-1, 3);
                        int n6 = round.width + 4;
                        if (round.tick < round.frameSpan >> 1) {
                            DrawUtil.drawBar(g, -2, round.baseY, n6, round.rowHeight + 90, GameState.imgBorderBottom);
                        } else {
                            int n7 = round.baseY;
                            int n8 = (int)((float)round.rowHeight / (float)(round.frameSpan >> 1) * (float)(round.tick - (round.frameSpan >> 1)));
                            if (n8 <= 4) {
                                n8 = 4;
                                n7 -= 2;
                            }
                            DrawUtil.drawBar(g, -2, n7, n6, n8, GameState.imgBorderTop);
                            DrawUtil.pushClip(g);
                            DrawUtil.setClip(g, 0, n7 + 2, round.width, n8 - 4);
                            round.drawLabel(g, 0, round.baseY - (round.rowHeight - n8) / 2, n8 - 4);
                            DrawUtil.popClip(g);
                            DrawUtil.drawBar(g, -2, n7 + n8, n6, round.rowHeight - n8 + 90, GameState.imgBorderBottom);
                        }
                        // n9 sets the slide direction; difficulty 1 uses the opposite sign.
                        int n9 = 1;
                        if (round.difficulty == 1) {
                            n9 = -1;
                        }
                        round.drawScale(g, n9 * (int)((float)round.width / (float)round.frameSpan * (float)round.tick), n);
                        round.drawGrid(g, n9 * (int)((float)round.width / (float)round.frameSpan * (float)round.tick) - round.width, n);
                        if (round.tick < round.frameSpan) {
                            ++round.tick;
                            break;
                        }
                        round.tick = 0;
                        round.phase = 7;
                        round.spinStart = System.currentTimeMillis();
                        break;
                    }
                    // Waits for a pick with the grid and gauge shown. drawGauge ends the phase as
                    // a miss once spinMsB has passed.
                    case 7: {
                        round.drawCounter(g);
                        round.drawGauge(g);
                        int n2 = 0;
                        GameState.setMode(-1, 3);
                        round.drawBackground(g);
                        round.drawLabel(g, n2, round.baseY, round.rowHeight);
                        round.drawSlotBar(g, true);
                        round.drawGrid(g, 0, n);
                        break;
                    }
                    // Shows the marked grid for endFrames frames, then moves to the slide-out.
                    case 8: {
                        round.drawCounter(g);
                        round.drawGauge(g);
                        int n2 = 0;
                        GameState.setMode(4, 3);
                        round.drawBackground(g);
                        round.drawLabel(g, n2, round.baseY, round.rowHeight);
                        round.drawSlotBar(g, true);
                        round.drawGrid(g, 0, n);
                        if (round.tick < round.endFrames) {
                            ++round.tick;
                            break;
                        }
                        round.phase = 9;
                        round.tick = 0;
                        break;
                    }
                    // Slides the label and grid out to the left, then scores the pick and either
                    // loops to phase 4 for the next round or goes to the closing phase 10.
                    case 9: {
                        round.drawCounter(g);
                        round.drawGauge(g);
                        int n2 = -(int)((float)round.width / (float)round.frameSpan * (float)round.tick);
                        GameState.setMode(-1, 3);
                        round.drawBackground(g);
                        round.drawLabel(g, n2, round.baseY, round.rowHeight);
                        round.drawSlotBar(g, true);
                        round.drawGrid(g, n2, n);
                        if (round.tick < round.frameSpan) {
                            ++round.tick;
                            // gridVisible turns on one frame before the slide ends, so the counter
                            // is covered from then on.
                            if (round.tick >= round.frameSpan - 1) {
                                round.gridVisible = true;
                            }
                        } else {
                            // A pick equal to targetSlot counts as a hit. A missed timeout leaves
                            // pickedSlot at 0, which never matches because cells start at 1.
                            if (round.targetSlot == round.pickedSlot) {
                                ++round.hits;
                                round.bonusActive = false;
                            } else {
                                round.bonusActive = true;
                            }
                            round.tick = 0;
                            // More rounds follow while roundIndex < roundCount - 1 + bonusRounds.
                            // For example, starting at 1 with 5 rounds plays indices 1 to 5.
                            if (round.roundIndex < round.roundCount - 1 + round.bonusRounds) {
                                if (GameConfig.hasSave) {
                                    // In timed play, an exhausted shared budget ends play early:
                                    // finishFlag is set and play goes straight to phase 10.
                                    if (GameConfig.playMode == 0 && GameConfig.savedTimeLeft < 0) {
                                        round.phase = 10;
                                        GameConfig.finishFlag = true;
                                    } else {
                                        round.phase = 4;
                                        ++round.roundIndex;
                                        // Setting flipFlag makes phase 4 build a fresh puzzle.
                                        round.flipFlag = !round.flipFlag;
                                        round.gridVisible = false;
                                    }
                                } else {
                                    round.phase = 4;
                                    ++round.roundIndex;
                                    round.flipFlag = !round.flipFlag;
                                    round.gridVisible = false;
                                }
                            } else {
                                // Each hit is worth 100 / bonusRounds points, plus a bonus of (100
                                // / bonusRounds / 2) * ((spinMsA * hits - penaltyTime) / 1000) /
                                // bonusRounds, clamped to 0..100. For example, 5 rounds, 4 hits,
                                // spinMsA 3000 and 6000 ms of total response time give 80 + 10 * 6
                                // / 5 = 92. Slow answers make the bonus negative.
                                float bonus = 100.0f / (float)round.bonusRounds / 2.0f * ((float)((long)(round.spinMsA * round.hits) - round.penaltyTime) / 1000.0f) / (float)round.bonusRounds;
                                round.score = (int)(100.0f / (float)round.bonusRounds * (float)round.hits);
                                round.score = (int)((float)round.score + bonus);
                                if (round.score > 100) {
                                    round.score = 100;
                                } else if (round.score < 0) {
                                    round.score = 0;
                                }
                                round.phase = 10;
                            }
                            // In playMode 2 with a save, a wrong or missed pick ends play at once,
                            // with the score computed the same way from the hits so far.
                            if (GameConfig.playMode == 2 && round.bonusActive && GameConfig.hasSave) {
                                round.phase = 10;
                                GameConfig.finishFlag = true;
                                float bonus = 100.0f / (float)round.bonusRounds / 2.0f * ((float)((long)(round.spinMsA * round.hits) - round.penaltyTime) / 1000.0f) / (float)round.bonusRounds;
                                round.score = (int)(100.0f / (float)round.bonusRounds * (float)round.hits);
                                round.score = (int)((float)round.score + bonus);
                                if (round.score > 100) {
                                    round.score = 100;
                                } else if (round.score < 0) {
                                    round.score = 0;
                                }
                                round.phase = 10;
                            }
                        }
                        // pauseTime is cleared every frame of phase 9, so pauses during the
                        // slide-out are not carried into the next timer.
                        round.pauseTime = 0L;
                        break;
                    }
                    // Closing animation, the reverse of phase 0: first the bars thin down to
                    // 4-pixel lines, then they shrink towards the centre. At the end, phase 11
                    // waits for finishStage.
                    case 10: {
                        int n6 = round.width + 4;
                        if (round.tick < round.frameSpan >> 1) {
                            int n7 = round.baseY + (round.rowHeight >> 1) - (int)((float)(round.rowHeight >> 1) / (float)(round.frameSpan >> 1) * (float)((round.frameSpan >> 1) - round.tick - 1)) - 2;
                            int n10 = round.width + 4;
                            int n8 = (int)((float)round.rowHeight / (float)(round.frameSpan >> 1) * (float)((round.frameSpan >> 1) - round.tick - 1));
                            if (n8 <= 4) {
                                n8 = 4;
                                n7 -= 2;
                            }
                            DrawUtil.drawBar(g, -2, n7, n10, n8, GameState.imgBorderTop);
                            int n11 = round.baseY + round.rowHeight + 45 - (int)(45.0f / (float)(round.frameSpan >> 1) * (float)((round.frameSpan >> 1) - round.tick - 1)) - 2;
                            n10 = round.width + 4;
                            n8 = (int)(90.0f / (float)(round.frameSpan >> 1) * (float)((round.frameSpan >> 1) - round.tick - 1));
                            if (n8 <= 4) {
                                n8 = 4;
                                n11 -= 2;
                            }
                            DrawUtil.drawBar(g, -2, n11, n10, n8, GameState.imgBorderBottom);
                            if (n8 > 4) {
                                DrawUtil.pushClip(g);
                                DrawUtil.setClip(g, 0, n11 + 2, round.width, n8 - 4);
                                DrawUtil.popClip(g);
                            }
                            ++round.tick;
                            break;
                        }
                        DrawUtil.drawBar(g, (round.width >> 1) - n6 / (round.frameSpan >> 1) * ((round.frameSpan >> 1) - (round.tick - (round.frameSpan >> 1)) - 1), round.baseY + (round.rowHeight >> 1) - 2, n6 / (round.frameSpan >> 1) * ((round.frameSpan >> 1) - (round.tick - (round.frameSpan >> 1)) - 1) << 1, 4, GameState.imgBorderTop);
                        DrawUtil.drawBar(g, (round.width >> 1) - n6 / (round.frameSpan >> 1) * ((round.frameSpan >> 1) - (round.tick - (round.frameSpan >> 1)) - 1), round.baseY + round.rowHeight + 45 - 2, n6 / (round.frameSpan >> 1) * ((round.frameSpan >> 1) - (round.tick - (round.frameSpan >> 1)) - 1) << 1, 4, GameState.imgBorderBottom);
                        if (round.tick < round.frameSpan - 1) {
                            ++round.tick;
                            break;
                        }
                        round.tick = 0;
                        round.phase = 11;
                    }
                }
                break;
            }
        }
        DrawUtil.popClip(g);
    }

    /**
     * Draws the label-row bar, 4 pixels wider than the screen and starting at -2 so no edge shows.
     */
    private void drawBackground(Graphics g) {
        DrawUtil.drawBar(g, -2, this.baseY, this.width + 4, this.rowHeight, GameState.imgBorderTop);
    }

    /**
     * Draws the question or result text in the label row, starting at x with its top at y. The
     * height argument is used only by the wrapped layouts. Difficulty 1 shows plain text; other
     * difficulties mix text with the coin and symbol images.
     */
    private void drawLabel(Graphics g, int x, int y, int rowHeight) {
        if (this.difficulty == 1) {
            int height = rowHeight;
            int lineTop = y;
            int left = x;
            Graphics graphics = g;
            ReelRound self = this;
            int extraId = -1;
            int textId;
            // During the reveal (phases 4 and 5) the result text is shown. Otherwise the question
            // title is shown, with label 200 added after it for difference questions (pickMode 2).
            if (self.phase != 5 && self.phase != 4) {
                textId = self.titleId;
                if (self.pickMode == 2) {
                    extraId = 200;
                }
            } else {
                textId = self.resultId;
            }
            // Offset from the row top to the single-line centre: 15 for the tall row, 8 for the
            // short one.
            int lineOffset = self.mode == 0 ? 15 : 8;
            int extraWidth = 0;
            int spaceWidth = GameState.hintFont.width(GameState.hintFont.toChars(" "));
            int textWidth = GameState.hintFont.width(GameState.labelText(textId).toCharArray());
            if (extraId != -1) {
                extraWidth = GameState.hintFont.width(GameState.labelText(extraId).toCharArray());
            }
            // Three layouts. Two centred lines are used when title and extra together are wider
            // than the row. Wrapped text is used when there is no extra or the three parts don't
            // fit with a space between. Otherwise everything goes on one centred line.
            if (extraId != -1 && self.width < extraWidth + textWidth) {
                int rowH = self.mode == 0 ? 30 : 16;
                // In the two-line layout, the lines are centred at one third and two thirds of the
                // row height.
                int third = rowH / 3;
                int lineY = lineTop + third;
                int textX = (self.width >> 1) - (textWidth >> 1) + left;
                int textY = lineY - (GameState.hintFont.lineHeight >> 1);
                GameState.hintFont.drawText(graphics, textId, textX, textY, self.width, 4, 0);
                int lineY2 = lineY + third;
                int extraX = (self.width >> 1) - (extraWidth >> 1) + left;
                int extraY = lineY2 - (GameState.hintFont.lineHeight >> 1);
                GameState.hintFont.drawText(graphics, extraId, extraX, extraY, self.width, 4, 0);
            } else {
                // The wrapped layout starts at baseY, whatever y was passed, and lays the text
                // into the given height.
                if (extraId == -1 || self.width < extraWidth + spaceWidth + textWidth) {
                    GameState.hintFont.clear();
                    int lines = GameState.hintFont.wrapLines(GameState.labelText(textId).toCharArray(), self.width, true);
                    GameState.hintFont.drawWrapped(graphics, left, self.baseY, self.width, height, 2, lines);
                    return;
                }
                int lineY = lineTop + lineOffset;
                // Title, space and extra are centred as one group; the extra starts after the
                // title's width plus one space.
                int textX = (self.width >> 1) - (textWidth + spaceWidth + extraWidth >> 1) + left;
                int textY = lineY - (GameState.hintFont.lineHeight >> 1);
                GameState.hintFont.drawText(graphics, textId, textX, textY, self.width, 4, 0);
                int extraX = (self.width >> 1) - (textWidth + spaceWidth + extraWidth >> 1) + left + textWidth + spaceWidth;
                GameState.hintFont.drawText(graphics, extraId, extraX, textY, self.width, 4, 0);
            }
            return;
        }
        int height = rowHeight;
        int lineTop = y;
        int left = x;
        Graphics graphics = g;
        ReelRound self = this;
        // The " ?" suffix and the space width are measured once and used by every layout below.
        char[] question = GameState.hintFont.toChars(" ?");
        int questionWidth = GameState.hintFont.width(question);
        int spaceWidth = GameState.hintFont.width(GameState.hintFont.toChars(" "));
        Image image = null;
        // During the reveal, the result text is wrapped into the row.
        if (self.phase == 4 || self.phase == 5) {
            GameState.hintFont.clear();
            int lines = GameState.hintFont.wrapLines(GameState.labelText(self.resultId).toCharArray(), self.width, true);
            GameState.hintFont.drawWrapped(graphics, left, self.baseY, self.width, height, 2, lines);
            return;
        }
        // bonusKind 0 draws one centred line: the cached prompt, the coin image, then " ?", each
        // vertically centred on lineY.
        if (self.bonusKind == 0) {
            int lineOffset = self.mode == 0 ? 15 : 8;
            // The prompt is joined once and kept, so later frames only measure and draw it.
            if (self.titleText == null) {
                self.titleText = TextFont.concat(GameState.labelText(self.titleId).toCharArray(), TextFont.concat(GameState.labelText(self.labelIdD).toCharArray(), GameState.labelText(self.labelIdB).toCharArray()));
            }
            int prefixWidth = GameState.hintFont.width(self.titleText);
            int total = prefixWidth + self.imgCoin.getWidth() + questionWidth;
            int lineY = lineTop + lineOffset;
            GameState.hintFont.drawChars(graphics, self.titleText, (self.width >> 1) - (total >> 1) + left, lineY - (GameState.hintFont.lineHeight >> 1), 0);
            int offset = prefixWidth + 0;
            DrawUtil.drawImage(graphics, self.imgCoin, (self.width >> 1) - (total >> 1) + left + offset, lineY - (self.imgCoin.getHeight() >> 1));
            offset += self.imgCoin.getWidth();
            GameState.hintFont.drawChars(graphics, question, (self.width >> 1) - (total >> 1) + left + offset, lineY - (GameState.hintFont.lineHeight >> 1), 0);
            return;
        }
        // Other kinds show the image of the symbol being asked about, bonusSlot, after the title.
        switch (self.bonusSlot) {
            case 0: {
                image = self.imgSpin0;
                break;
            }
            case 1: {
                image = self.imgSpin1;
                break;
            }
            case 2: {
                image = self.imgSpin2;
                break;
            }
            case 3: {
                image = self.imgSpin3;
                break;
            }
            case 4: {
                image = self.imgSpin4;
                break;
            }
            case 5: {
                image = self.imgSpin5;
                break;
            }
            case 6: {
                image = self.imgSpin6;
                break;
            }
            case 7: {
                image = self.imgSpin7;
                break;
            }
            case 8: {
                image = self.imgSpin8;
                break;
            }
            case 9: {
                image = self.imgSpin9;
            }
        }
        int lineOffset;
        int twoLines;
        if (self.mode == 0) {
            lineOffset = 10;
            twoLines = 1;
        } else {
            lineOffset = 8;
            twoLines = 0;
        }
        int titleWidth = GameState.hintFont.width(GameState.labelText(self.titleId).toCharArray()) + spaceWidth;
        int labelWidth = GameState.hintFont.width(GameState.labelText(self.labelIdC).toCharArray()) + spaceWidth;
        // total is the width of the first line and is used to centre it. In the two-line case it
        // is recomputed for the second line, whose offset restarts at 0.
        int total = twoLines != 0 ? titleWidth + image.getWidth() : titleWidth + image.getWidth() + spaceWidth + labelWidth + self.imgCoin.getWidth() + questionWidth;
        int lineY = lineTop + lineOffset;
        GameState.hintFont.drawText(graphics, self.titleId, (self.width >> 1) - (total >> 1) + left, lineY - (GameState.hintFont.lineHeight >> 1), self.width, 4, 0);
        int offset = titleWidth + 0;
        DrawUtil.drawImage(graphics, image, (self.width >> 1) - (total >> 1) + left + offset, lineY - (image.getHeight() >> 1));
        if (twoLines != 0) {
            offset = 0;
            lineY += lineOffset;
            total = labelWidth + self.imgCoin.getWidth() + questionWidth;
        } else {
            offset += image.getWidth() + spaceWidth;
        }
        GameState.hintFont.drawText(graphics, self.labelIdC, (self.width >> 1) - (total >> 1) + left + offset, lineY - (GameState.hintFont.lineHeight >> 1), self.width, 4, 0);
        offset += labelWidth;
        DrawUtil.drawImage(graphics, self.imgCoin, (self.width >> 1) - (total >> 1) + left + offset, lineY - (self.imgCoin.getHeight() >> 1));
        offset += self.imgCoin.getWidth();
        GameState.hintFont.drawChars(graphics, question, (self.width >> 1) - (total >> 1) + left + offset, lineY - (GameState.hintFont.lineHeight >> 1), 0);
    }

    /**
     * Draws the slot-bar background. With fromBottom it is the 90-pixel bar under the label row;
     * otherwise one bar covers the label row and the slot bar together.
     */
    private void drawSlotBar(Graphics g, boolean fromBottom) {
        int y = this.baseY;
        if (fromBottom) {
            if (this.mode == 0) {
                y += 30;
            } else {
                y += 16;
            }
            DrawUtil.drawBar(g, -2, y, this.width + 4, 90, GameState.imgBorderBottom);
        } else {
            DrawUtil.drawBar(g, -2, y, this.width + 4, this.rowHeight + 90, GameState.imgBorderBottom);
        }
    }

    /**
     * Lays out each symbol with a nonzero value in a 2 by 2 grid around the centre. Even draw
     * positions go to the left column and odd ones to the right; the first two sit on the top row
     * and the next two 45 pixels lower. Each cell shows the symbol image above a badge, with the
     * value and a euro sign centred on the badge. In phase 5 it also runs the reveal timer.
     */
    private void drawDigitRows(Graphics g, int xOffset, int yTop) {
        // Horizontal distance of each column from the screen centre.
        int bg = GameTables.baseScale >> 2;
        int idx = 0;
        Image img = null;
        long elapsed = 0L;
        if (this.phase == 5) {
            // The hold starts on the first phase-5 frame, with pauseTime cleared so earlier pauses
            // don't count.
            if (this.holdStart == -1L) {
                this.holdStart = System.currentTimeMillis();
                this.pauseTime = 0L;
            }
            elapsed = System.currentTimeMillis() - this.holdStart - this.pauseTime;
        }
        int k = 0;
        while (k < 10) {
            // Slots with value 0 are skipped and take no grid position, so idx counts only the
            // slots actually shown.
            if (this.slotTable[k * 5] != 0) {
                switch (this.slotTable[k * 5 + 1]) {
                    case 0: {
                        img = this.imgSpin0;
                        break;
                    }
                    case 1: {
                        img = this.imgSpin1;
                        break;
                    }
                    case 2: {
                        img = this.imgSpin2;
                        break;
                    }
                    case 3: {
                        img = this.imgSpin3;
                        break;
                    }
                    case 4: {
                        img = this.imgSpin4;
                        break;
                    }
                    case 5: {
                        img = this.imgSpin5;
                        break;
                    }
                    case 6: {
                        img = this.imgSpin6;
                        break;
                    }
                    case 7: {
                        img = this.imgSpin7;
                        break;
                    }
                    case 8: {
                        img = this.imgSpin8;
                        break;
                    }
                    case 9: {
                        img = this.imgSpin9;
                    }
                }
                // The symbol image sits above the badge with its bottom 22 pixels below the row's
                // top, shifted left by a quarter of the badge width.
                DrawUtil.drawImage(g, img, idx % 2 == 0 ? xOffset + (this.width >> 1) - bg - (this.imgBadge.getWidth() >> 2) - (img.getWidth() >> 1) : xOffset + (this.width >> 1) + bg - (this.imgBadge.getWidth() >> 2) - (img.getWidth() >> 1), idx < 2 ? yTop + 22 - img.getHeight() : yTop + 45 + 22 - img.getHeight());
                DrawUtil.drawImage(g, this.imgBadge, idx % 2 == 0 ? xOffset + (this.width >> 1) - bg - (this.imgBadge.getWidth() >> 1) : xOffset + (this.width >> 1) + bg - (this.imgBadge.getWidth() >> 1), idx < 2 ? yTop + 22 : yTop + 45 + 22);
                int[] digits = GameState.rowFont.toIndexes(this.slotTable[k * 5] + "\u20ac");
                GameState.rowFont.drawIndexes(g, digits, (idx % 2 == 0 ? xOffset + (this.width >> 1) - bg : xOffset + (this.width >> 1) + bg) + (this.imgBadge.getWidth() >> 1) - (GameState.rowFont.width(digits) >> 1) - (this.imgBadge.getWidth() >> 1), (idx < 2 ? yTop + 22 : yTop + 45 + 22) + (this.imgBadge.getHeight() >> 1) - (GameState.rowFont.height() >> 1));
                // Locked slots (hard mode, difficulty other than 1) get the extra badge overlay at
                // the badge's top.
                if (this.hardMode && this.difficulty != 1 && this.lockedSlots[k] == 1) {
                    int bx = idx % 2 == 0 ? xOffset + (this.width >> 1) - bg - (this.imgBadge.getWidth() >> 1) : xOffset + (this.width >> 1) + bg - (this.imgBadge.getWidth() >> 1);
                    int by = idx < 2 ? yTop + 22 : yTop + 45 + 22;
                    DrawUtil.drawImage(g, this.imgBadgeB, bx + ((this.imgBadgeB.getHeight() >> 1) - 3), by - this.imgBadgeB.getWidth() + (this.imgBadge.getWidth() >> 2) + 4);
                }
                ++idx;
            }
            ++k;
        }
        // elapsed is set only in phase 5, so only there does the reveal end. It also runs during
        // subState 1, where it starts holdStart again, and drawScale reuses that start.
        if (elapsed >= this.revealMs) {
            subState = 1;
            this.holdStart = -1L;
            this.pauseTime = 0L;
        }
    }

    /**
     * Draws the middle animation. Difficulty 1 shows two pans with timed hold; other difficulties
     * show symbols sliding one by one past a marked track onto a pile, ending phase 5 when the
     * last one lands.
     */
    private void drawScale(Graphics g, int xOffset, int yTop) {
        if (this.difficulty == 1) {
            long elapsed = 0L;
            // holdStart is shared with drawDigitRows, which set it again during subState 1. The
            // 7000 ms hold therefore counts from the start of the transition.
            if (subState == 2) {
                if (this.holdStart == -1L) {
                    this.holdStart = System.currentTimeMillis();
                    this.pauseTime = 0L;
                }
                elapsed = System.currentTimeMillis() - this.holdStart - this.pauseTime;
            }
            // Pan 1 (leftSlots) is centred at 71% of the width and pan 2 (rightSlots) at 38%, 22
            // pixels lower.
            int firstX = (int)(this.width * 0.71);
            int secondX = (int)(this.width * 0.38);
            this.drawStack(g, xOffset + firstX, yTop + 18, this.leftSlots, 1);
            this.drawStack(g, xOffset + secondX, yTop + 40, this.rightSlots, 2);
            // After 7000 ms the grid phase starts, unless a key has already started it.
            if (elapsed >= 7000L) {
                this.phase = 6;
                this.holdStart = -1L;
                this.pauseTime = 0L;
            }
            return;
        }
        // Pile geometry from the imgWheel size: each new symbol column moves by stepX, stepY, and
        // each item within a column by stackStepX, stackStepY.
        int column = 1;
        int stackPos = -1;
        int stepX = -(this.imgWheel.getWidth() / 5);
        int stepY = -(this.imgWheel.getHeight() / 11);
        int stackStepX = this.imgWheel.getWidth() / 7;
        int stackStepY = -(this.imgWheel.getHeight() / 12);
        Image img = null;
        long now = System.currentTimeMillis();
        int originX = xOffset + (this.width >> 1) - 64;
        int originY = yTop - this.rowHeight + (this.rowHeight + 90 >> 1) - 48;
        // dropX, dropY is where each slide ends. Items start 72 pixels to the right of it and 36
        // pixels above it.
        int dropX = originX + 58 + (this.imgTick.getWidth() >> 1) - 20;
        int dropY = originY + 11 + (this.imgTick.getHeight() >> 2) + 10;
        int startX = dropX + 72;
        int startY = dropY - 36;
        int slideX = dropX - startX;
        int slideY = dropY - startY;
        // Reference point of the pile, placed over the imgWheel image.
        int pileX = originX - 4 + (int)(this.imgWheel.getWidth() * 0.56);
        int pileY = originY + 20 + (int)(this.imgWheel.getHeight() * 0.65);
        // On the first subState-2 frame every drop is scheduled: a repeat of the same symbol
        // follows after gapB, a new symbol after gapC. For example, the sequence 3, 3, 7 starts at
        // t, t + 625 and t + 1875.
        if (subState == 2 && this.sequenceTimes[0] == -1L) {
            this.sequenceTimes[0] = now;
            for (int k = 1; k < this.sequenceTimes.length; ++k) {
                if (this.sequence[k] == this.sequence[k - 1]) {
                    this.sequenceTimes[k] = this.sequenceTimes[k - 1] + this.gapB;
                } else {
                    this.sequenceTimes[k] = this.sequenceTimes[k - 1] + this.gapC;
                }
            }
        }
        DrawUtil.pushClip(g);
        // Clipped to the combined bar, 2 pixels in from each edge.
        DrawUtil.setClip(g, 0, yTop - this.rowHeight + 2, this.width, this.rowHeight + 90 - 4);
        DrawUtil.drawImage(g, this.imgLabelC, originX + 50, originY + 34);
        DrawUtil.drawImage(g, this.imgLabelA, originX + 50, originY - 15);
        DrawUtil.drawImage(g, this.imgLabelB, originX + 35, originY + 15);
        // Seven ticks drawn diagonally, each 8 pixels right and 4 up from the last, mark the slide
        // track.
        for (int k = 0; k < 7; ++k) {
            DrawUtil.drawImage(g, this.imgTick, originX + 58 + k * 8, originY + 11 + k * -4);
        }
        DrawUtil.drawImage(g, this.imgWheel, originX - 4, originY + 20);
        if (subState == 2) {
            // Items are walked from last to first. stackPos advances for every item, shown yet or
            // not, so each item's pile place is fixed before it appears.
            for (int k = this.sequenceTimes.length - 1; k >= 0; --k) {
                int age = (int)(now - this.sequenceTimes[k] - this.pauseTime);
                // A new symbol starts a new pile column
                if (k != this.sequenceTimes.length - 1 && this.sequence[k] != this.sequence[k + 1]) {
                    --column;
                    stackPos = -1;
                }
                // Items whose start time is still ahead are not drawn yet.
                if (age >= 0) {
                    switch (this.sequence[k]) {
                        case 0: {
                            img = this.imgSpin0;
                            break;
                        }
                        case 1: {
                            img = this.imgSpin1;
                            break;
                        }
                        case 2: {
                            img = this.imgSpin2;
                            break;
                        }
                        case 3: {
                            img = this.imgSpin3;
                            break;
                        }
                        case 4: {
                            img = this.imgSpin4;
                            break;
                        }
                        case 5: {
                            img = this.imgSpin5;
                            break;
                        }
                        case 6: {
                            img = this.imgSpin6;
                            break;
                        }
                        case 7: {
                            img = this.imgSpin7;
                            break;
                        }
                        case 8: {
                            img = this.imgSpin8;
                            break;
                        }
                        case 9: {
                            img = this.imgSpin9;
                        }
                    }
                    // For the first revealSpan ms, the item moves in a straight line from the
                    // start point to the drop point, in proportion to its age. The flash image
                    // shows while the age is between gapD and gapE.
                    if (age < this.revealSpan) {
                        float percent = 100.0f / this.revealSpan * age;
                        if (this.gapD <= age && age <= this.gapE) {
                            DrawUtil.drawImage(g, this.imgFlash, originX + 64, originY - 3);
                        }
                        DrawUtil.drawImage(g, img, startX + (int)(slideX / 100.0f * percent) - (img.getWidth() >> 1), startY + (int)(slideY / 100.0f * percent) - (img.getHeight() >> 3) * 7);
                    } else {
                        // For the next gapA ms it moves from the drop point to its pile place;
                        // after that it rests there.
                        int endX = pileX + stepX * column - stackStepX * stackPos;
                        int endY = pileY + stepY * column - stackStepY * stackPos;
                        int moveX = endX - dropX;
                        int moveY = endY - dropY;
                        if (age < this.revealSpan + this.gapA) {
                            float percent = 100.0f / this.gapA * (age - this.revealSpan);
                            DrawUtil.drawImage(g, img, dropX + (int)(moveX / 100.0f * percent) - (img.getWidth() >> 1), dropY + (int)(moveY / 100.0f * percent) - (img.getHeight() >> 3) * 7);
                        } else {
                            DrawUtil.drawImage(g, img, endX - (img.getWidth() >> 1), endY - (img.getHeight() >> 3) * 7);
                            // The last item is scheduled last and lands last, so its rest ends the
                            // animation.
                            if (k == this.sequenceTimes.length - 1) {
                                this.phase = 6;
                            }
                        }
                    }
                }
                ++stackPos;
            }
        }
        DrawUtil.popClip(g);
    }

    /**
     * Draws one pan: the wheel image, its number in countFont near its top left, and for each
     * triple in stack as many copies of its symbol as its count. Each triple gets its own column,
     * with the copies stacked within it.
     */
    private void drawStack(Graphics g, int centerX, int centerY, int[] stack, int label) {
        int stepX = -(this.imgWheel.getWidth() / 5);
        int stepY = -(this.imgWheel.getHeight() / 11);
        int stackStepX = this.imgWheel.getWidth() / 7;
        int stackStepY = -(this.imgWheel.getHeight() / 12);
        int pileLeft = centerX - (this.imgWheel.getWidth() >> 1);
        int pileTop = centerY - (this.imgWheel.getHeight() >> 1);
        int itemX = pileLeft + (int)(this.imgWheel.getWidth() * 0.84);
        int itemY = pileTop + (int)(this.imgWheel.getHeight() * 0.61);
        int labelX = pileLeft + (int)(this.imgWheel.getWidth() * 0.22);
        int labelY = pileTop + (int)(this.imgWheel.getWidth() * 0.18);
        DrawUtil.drawImage(g, this.imgWheel, pileLeft, pileTop);
        GameState.countFont.drawIndexes(g, GameState.countFont.toIndexes("" + label), labelX, labelY);
        Image img = null;
        // Triples are drawn from last to first, so earlier columns paint over later ones. A count
        // of 0 draws nothing.
        for (int k = stack.length / 3 - 1; k >= 0; --k) {
            switch (stack[k * 3]) {
                case 0: {
                    img = this.imgSpin0;
                    break;
                }
                case 1: {
                    img = this.imgSpin1;
                    break;
                }
                case 2: {
                    img = this.imgSpin2;
                    break;
                }
                case 3: {
                    img = this.imgSpin3;
                    break;
                }
                case 4: {
                    img = this.imgSpin4;
                    break;
                }
                case 5: {
                    img = this.imgSpin5;
                    break;
                }
                case 6: {
                    img = this.imgSpin6;
                    break;
                }
                case 7: {
                    img = this.imgSpin7;
                    break;
                }
                case 8: {
                    img = this.imgSpin8;
                    break;
                }
                case 9: {
                    img = this.imgSpin9;
                }
            }
            DrawUtil.pushClip(g);
            for (int t = 0; t < stack[k * 3 + 2]; ++t) {
                DrawUtil.drawImage(g, img, itemX + stepX * k - stackStepX * t - (img.getWidth() >> 1), itemY + stepY * k - stackStepY * t - (img.getHeight() >> 3) * 7);
            }
            DrawUtil.popClip(g);
        }
    }

    /**
     * Draws the answer cells in a 3 by 3 grid centred on the slot bar, 5 pixels apart, numbered 1
     * to 9 row by row. Each cell shows choices[slot - 1].
     */
    private void drawGrid(Graphics g, int xOffset, int yTop) {
        int startX = xOffset + (this.width - GameState.gaugeSprite.frameWidth() >> 1);
        int startY = yTop + 45 - (GameState.gaugeSprite.frameHeight() >> 1);
        int cellW = GameState.gaugeSprite.frameWidth() + 5;
        int cellH = GameState.gaugeSprite.frameHeight() + 5;
        int slot = 1;
        for (int row = -1; row < 2; ++row) {
            int col = -1;
            // Difficulty 1 stops once slot passes choiceCount; other difficulties stop once the
            // zero-based cell index reaches choiceCount. Either way, exactly the first choiceCount
            // cells are drawn.
            for (; col < 2 && (this.difficulty == 1 ? slot <= this.choiceCount : 3 * (row + 1) + (col + 1) < this.choiceCount); ++slot, ++col) {
                int cellX = startX + cellW * col;
                int cellY = startY + cellH * row;
                // Phases 8 and 9 reveal the answer. The picked cell uses frame 1, the correct cell
                // frames 2 and 4, and the others frame 0. A wrong pick also gets gauge frame 3
                // with rowSprite frame 3; a correct pick gets frame 4 with rowSprite frame 1.
                switch (this.phase) {
                    case 8:
                    case 9: {
                        if (slot == this.pickedSlot) {
                            GameState.gaugeSprite.drawFrame(g, 1, cellX, cellY);
                        } else {
                            if (slot == this.targetSlot) {
                                GameState.gaugeSprite.drawFrame(g, 2, cellX, cellY);
                                GameState.gaugeSprite.drawFrame(g, 4, cellX, cellY);
                            } else {
                                GameState.gaugeSprite.drawFrame(g, 0, cellX, cellY);
                            }
                        }
                        GameState.rowFont.drawIndexes(g, GameState.rowFont.toIndexes(this.choices[slot - 1] + ""), cellX + (GameState.gaugeSprite.frameWidth() >> 1) - (GameState.rowFont.width(this.choices[slot - 1] + "") >> 1), cellY + (GameState.gaugeSprite.frameHeight() >> 1) - (GameState.rowFont.height() >> 1));
                        if (this.pickedSlot != this.targetSlot && this.pickedSlot == slot) {
                            GameState.gaugeSprite.drawFrame(g, 3, cellX, cellY);
                            GameState.rowSprite.drawFrame(g, 3, cellX + (GameState.gaugeSprite.frameWidth() >> 1) - (GameState.rowSprite.frameWidth() >> 1), cellY + (GameState.gaugeSprite.frameHeight() >> 1) - (GameState.rowSprite.frameHeight() >> 1));
                        }
                        if (this.pickedSlot == this.targetSlot && this.pickedSlot == slot) {
                            GameState.gaugeSprite.drawFrame(g, 4, cellX, cellY);
                            GameState.rowSprite.drawFrame(g, 1, cellX + (GameState.gaugeSprite.frameWidth() >> 1) - (GameState.rowSprite.frameWidth() >> 1), cellY + (GameState.gaugeSprite.frameHeight() >> 1) - (GameState.rowSprite.frameHeight() >> 1));
                        }
                        break;
                    }
                    // While picking, only the picked cell is highlighted with frame 1.
                    case 6:
                    case 7: {
                        if (slot == this.pickedSlot) {
                            GameState.gaugeSprite.drawFrame(g, 1, cellX, cellY);
                        } else {
                            GameState.gaugeSprite.drawFrame(g, 0, cellX, cellY);
                        }
                        GameState.rowFont.drawIndexes(g, GameState.rowFont.toIndexes(this.choices[slot - 1] + ""), cellX + (GameState.gaugeSprite.frameWidth() >> 1) - (GameState.rowFont.width(this.choices[slot - 1] + "") >> 1), cellY + (GameState.gaugeSprite.frameHeight() >> 1) - (GameState.rowFont.height() >> 1));
                    }
                }
            }
        }
    }

    /**
     * Shows roundIndex above totalRounds on imgCounter, centred 32.5% of the screen width in from
     * the right edge. Once gridVisible is set, the same three rectangles are filled with plain
     * colour instead.
     */
    private void drawCounter(Graphics g) {
        GameConfig.screenImage.getWidth();
        if (!this.gridVisible) {
            DrawUtil.drawImage(g, GameState.imgCounter, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.325) - (GameState.imgCounter.getWidth() >> 1), (GameConfig.screenImage.getHeight() >> 1) - GameState.imgCounter.getHeight() + this.offsetY);
            GameState.countFont.drawIndexes(g, GameState.countFont.toIndexes(this.roundIndex + ""), this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.325) - (GameState.countFont.width(this.roundIndex + "") >> 1), (GameConfig.screenImage.getHeight() >> 1) - (GameState.imgCounter.getHeight() / 3 << 1) - GameState.countFont.height() + this.offsetY);
            GameState.countFont.drawIndexes(g, GameState.countFont.toIndexes(this.totalRounds + ""), this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.325) - (GameState.countFont.width(this.totalRounds + "") >> 1), (GameConfig.screenImage.getHeight() >> 1) - GameState.imgCounter.getHeight() / 3 + this.offsetY);
        } else {
            DrawUtil.setColor(g, 16777215);
            DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.325) - (GameState.imgCounter.getWidth() >> 1), (GameConfig.screenImage.getHeight() >> 1) - GameState.imgCounter.getHeight() + this.offsetY, GameState.imgCounter.getWidth(), GameState.imgCounter.getHeight());
            DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.325) - (GameState.countFont.width(this.roundIndex + "") >> 1), (GameConfig.screenImage.getHeight() >> 1) - (GameState.imgCounter.getHeight() / 3 << 1) - GameState.countFont.height() + this.offsetY, GameState.countFont.width(this.roundIndex + ""), GameState.countFont.height());
            DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.325) - (GameState.countFont.width(this.totalRounds + "") >> 1), (GameConfig.screenImage.getHeight() >> 1) - GameState.imgCounter.getHeight() / 3 + this.offsetY, GameState.countFont.width(this.totalRounds + ""), GameState.countFont.height());
        }
    }

    /**
     * Updates and draws the timer gauge: a 19-pixel column in three colour bands of 6, 6 and 7
     * pixels, emptied from the top as gaugeLevel rises. It sits 12.5% of the screen width in from
     * the right edge.
     */
    private void drawGauge(Graphics g) {
        long elapsed = System.currentTimeMillis() - this.spinStart - this.pauseTime;
        // The level is computed only in phases 4 and 7; in every other phase the last level is
        // kept.
        if (this.phase == 4) {
            if (GameConfig.hasSave && GameConfig.playMode == 0) {
                // 0.00031666667 is 19 / 60000, so in timed play the gauge tracks the shared 60000
                // ms budget. For example, 30000 ms left gives 19 * 30000 / 60000 = 9.5, truncated
                // to 9.
                this.gaugeLevel = (int)(0.00031666667F * (float)(60000 - GameConfig.savedTimeLeft));
            } else {
                this.gaugeLevel = 0;
            }
        } else if (this.phase == 7) {
            if (GameConfig.hasSave && GameConfig.playMode == 0) {
                // Timed play charges the elapsed pick time against the shared budget. Untimed play
                // fills the gauge over spinMsA; for example, 3000 ms and 1500 ms elapsed give 9.5,
                // truncated to 9.
                GameConfig.savedTimeLeft = this.savedTimer - (int)elapsed;
                this.gaugeLevel = (int)(0.00031666667F * (float)(60000 - GameConfig.savedTimeLeft));
            } else {
                this.gaugeLevel = (int)(19.0f / (float)this.spinMsA * (float)elapsed);
            }
            // Once spinMsB has passed, the pick phase ends with pickedSlot still 0, so phase 9
            // counts a miss. In timed play the budget is snapshotted first.
            if (elapsed > (long)this.spinMsB) {
                if (GameConfig.hasSave && GameConfig.playMode == 0) {
                    this.savedTimer = GameConfig.savedTimeLeft;
                }
                this.phase = 9;
            }
        }
        if (this.gaugeLevel > 19) {
            this.gaugeLevel = 19;
        }
        // Each band is drawn from the current level down. For example, level 8 leaves 4 pixels of
        // the middle band and the full bottom band.
        if (this.gaugeLevel < 19) {
            if (this.gaugeLevel < 6) {
                DrawUtil.setColor(g, 56576);
                DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.125) - (GameState.imgGauge.getWidth() >> 1) + 2, (GameConfig.screenImage.getHeight() - GameState.imgGauge.getHeight() - GameState.imgCounter.getHeight() >> 1) + 2 + this.gaugeLevel + this.offsetY, 5, 6 - this.gaugeLevel);
                DrawUtil.setColor(g, 16762368);
                DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.125) - (GameState.imgGauge.getWidth() >> 1) + 2, (GameConfig.screenImage.getHeight() - GameState.imgGauge.getHeight() - GameState.imgCounter.getHeight() >> 1) + 2 + 6 + this.offsetY, 5, 6);
                DrawUtil.setColor(g, 16711680);
                DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.125) - (GameState.imgGauge.getWidth() >> 1) + 2, (GameConfig.screenImage.getHeight() - GameState.imgGauge.getHeight() - GameState.imgCounter.getHeight() >> 1) + 2 + 6 + 6 + this.offsetY, 5, 7);
            } else if (this.gaugeLevel < 12) {
                DrawUtil.setColor(g, 16762368);
                DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.125) - (GameState.imgGauge.getWidth() >> 1) + 2, (GameConfig.screenImage.getHeight() - GameState.imgGauge.getHeight() - GameState.imgCounter.getHeight() >> 1) + 2 + 6 + (this.gaugeLevel - 6) + this.offsetY, 5, 12 - this.gaugeLevel);
                DrawUtil.setColor(g, 16711680);
                DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.125) - (GameState.imgGauge.getWidth() >> 1) + 2, (GameConfig.screenImage.getHeight() - GameState.imgGauge.getHeight() - GameState.imgCounter.getHeight() >> 1) + 2 + 6 + 6 + this.offsetY, 5, 7);
            } else {
                DrawUtil.setColor(g, 16711680);
                DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.125) - (GameState.imgGauge.getWidth() >> 1) + 2, (GameConfig.screenImage.getHeight() - GameState.imgGauge.getHeight() - GameState.imgCounter.getHeight() >> 1) + 2 + 6 + 6 + (this.gaugeLevel - 6 - 6) + this.offsetY, 5, 19 - this.gaugeLevel);
            }
        } else {
            // A full gauge blinks: flashCounter alternates each frame, and gaugeBlink flips on
            // every second frame.
            if (this.gaugeBlink) {
                DrawUtil.setColor(g, 16711680);
                DrawUtil.fillRect(g, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.125) - (GameState.imgGauge.getWidth() >> 1) + 2, (GameConfig.screenImage.getHeight() - GameState.imgGauge.getHeight() - GameState.imgCounter.getHeight() >> 1) + 2 + this.offsetY, 5, 19);
            }
            if (this.flashCounter == 1) {
                this.gaugeBlink = !this.gaugeBlink;
            }
            this.flashCounter = (this.flashCounter + 1) % 2;
        }
        // The gauge frame is drawn last, over the bands.
        DrawUtil.drawImage(g, GameState.imgGauge, this.width - (int)((double)GameConfig.screenImage.getWidth() * 0.125) - (GameState.imgGauge.getWidth() >> 1), (GameConfig.screenImage.getHeight() - GameState.imgGauge.getHeight() - GameState.imgCounter.getHeight() >> 1) + this.offsetY);
    }

    /**
     * Builds a two-pan weighing puzzle. It picks two or three distinct symbols with values, gives
     * each pan its own count of each, and makes the pan weights differ. It then chooses the
     * question type and fills choices and targetSlot; with a save in playMode 1 the cells are
     * shuffled.
     */
    private void initRound() {
        int[] newChoices = new int[9];
        this.bonusActive = false;
        this.sumA = 0;
        this.sumB = 0;
        // Progress percentage: for example, round 3 of 10 gives 30, so two symbols; above 50 gives
        // three.
        int progress = (int)(100.0f / (float)this.totalRounds * (float)this.roundIndex);
        int pickCount;
        int mode;
        if (progress >= 0 && progress <= 50) {
            pickCount = 2;
            mode = 0;
        } else {
            pickCount = 3;
            mode = 1;
        }
        int[] picks = new int[pickCount << 1];
        this.leftSlots = new int[pickCount * 3];
        this.rightSlots = new int[pickCount * 3];
        int fill = 0;
        while (fill < pickCount) {
            int d = DrawUtil.rand(0, 9);
            // Symbols are probed upward modulo 10 until one is allowed: the first half of play
            // excludes symbols 2, 3 and 4 (the tier with maximum 9), and any value already in
            // picks is skipped.
            while (mode == 0 && (d == 2 || d == 3 || d == 4) || DrawUtil.contains(picks, d)) {
                d = (d + 1) % 10;
            }
            // picks holds pairs of symbol and value.
            picks[fill << 1] = d;
            // The value is drawn between the symbol's minimum and maximum columns in slotTable.
            picks[(fill << 1) + 1] = DrawUtil.rand(this.slotTable[d * 5 + 3], this.slotTable[d * 5 + 4]);
            ++fill;
        }
        // Both pans get the same symbols and values; only their counts are drawn separately.
        int k = 0;
        while (k < pickCount) {
            this.leftSlots[k * 3] = picks[k << 1];
            this.leftSlots[k * 3 + 1] = picks[(k << 1) + 1];
            this.leftSlots[k * 3 + 2] = DrawUtil.rand(1, 3);
            this.rightSlots[k * 3] = picks[k << 1];
            this.rightSlots[k * 3 + 1] = picks[(k << 1) + 1];
            this.rightSlots[k * 3 + 2] = DrawUtil.rand(1, 3);
            ++k;
        }
        // The value column is rebuilt so only the picked symbols are nonzero, which is what
        // drawDigitRows shows.
        for (k = 0; k < 10; ++k) {
            this.slotTable[k * 5] = 0;
        }
        for (k = 0; k < 10; ++k) {
            // The symbol column equals the row index, so this finds each picked symbol's value.
            int sym = this.slotTable[k * 5 + 1];
            int pick = -1;
            int p = 0;
            while (p < picks.length / 2) {
                if (picks[p * 2] == sym) {
                    pick = p;
                    break;
                }
                ++p;
            }
            if (pick == -1) continue;
            this.slotTable[k * 5] = picks[(pick << 1) + 1];
        }
        int sumLeft;
        int sumRight;
        // Pan weight is the sum of value times count. When the weights are equal, one random
        // right-pan count is raised modulo 4 and both sums are recomputed. For example, left 3*2 +
        // 5*1 = 11 against right 3*1 + 5*2 = 13 gives diff 2.
        do {
            sumLeft = 0;
            sumRight = 0;
            this.diff = -1;
            k = 0;
            while (k < pickCount) {
                sumLeft += this.leftSlots[k * 3 + 1] * this.leftSlots[k * 3 + 2];
                sumRight += this.rightSlots[k * 3 + 1] * this.rightSlots[k * 3 + 2];
                ++k;
            }
            this.diff = Math.abs(sumLeft - sumRight);
            // Both sides must differ in weight
            if (this.diff == 0) {
                k = DrawUtil.rand(0, pickCount - 1);
                this.rightSlots[k * 3 + 2] = (this.rightSlots[k * 3 + 2] + 1) % 4;
            }
        } while (this.diff == 0);
        this.pickedSlot = 0;
        int r1 = DrawUtil.rand(0, 2);
        this.pickMode = r1;
        // pickMode 2 asks for diff among nine consecutive numbers from choiceBase, with diff
        // placed in a random cell. If the numbers would start at 0 or below, they start at 1 and
        // diff sits in cell diff. For example, diff 5 with r2 3 gives choices 2 to 10 and target
        // cell 4.
        if (this.pickMode == 2) {
            int r2 = DrawUtil.rand(0, 8);
            this.choiceBase = this.diff - r2;
            if (this.choiceBase <= 0) {
                this.choiceBase = 1;
                this.targetSlot = this.diff;
            } else {
                this.targetSlot = r2 + 1;
            }
            k = 0;
            while (k < 9) {
                this.choices[k] = k + this.choiceBase;
                ++k;
            }
            this.choiceCount = 9;
            this.titleId = 199;
        } else {
            // Modes 0 and 1 offer cells 1 and 2, one per pan: mode 0 targets the heavier pan, mode
            // 1 the lighter one.
            this.choiceBase = 1;
            this.choiceCount = 2;
            if (this.pickMode == 0) {
                if (sumLeft > sumRight) {
                    this.targetSlot = 1;
                } else {
                    this.targetSlot = 2;
                }
                this.titleId = 197;
            } else if (this.pickMode == 1) {
                if (sumLeft > sumRight) {
                    this.targetSlot = 2;
                } else {
                    this.targetSlot = 1;
                }
                this.titleId = 198;
            }
        }
        // Fills the cells in order from choiceBase.
        k = 0;
        while (k < this.choiceCount) {
            this.choices[k] = k + this.choiceBase;
            ++k;
        }
        // With a save and playMode 1, each choice goes to a random empty cell among the first
        // choiceCount, and targetSlot follows the correct value to its new cell. Cells past
        // choiceCount hold -1.
        if (GameConfig.hasSave && GameConfig.playMode == 1) {
            k = 0;
            while (k < newChoices.length) {
                newChoices[k] = -1;
                ++k;
            }
            int newTarget = 0;
            k = 0;
            while (k < this.choiceCount) {
                int idx;
                do {
                    idx = DrawUtil.rand(0, this.choiceCount - 1);
                } while (newChoices[idx] != -1);
                newChoices[idx] = this.choices[k];
                if (k + 1 == this.targetSlot) {
                    newTarget = idx + 1;
                }
                ++k;
            }
            this.targetSlot = newTarget;
            this.choices = newChoices;
        }
        // Resets the reveal sub-state, the hold timer and the pick, so phase 5 starts fresh.
        subState = 0;
        this.holdStart = -1L;
        this.pauseTime = 0L;
        this.pickedSlot = 0;
    }

    /**
     * Builds a counting puzzle for difficulties other than 1. It places four symbols with values
     * grouped by tier, gives the first two or three a drop count, and in hard mode locks some of
     * them. It then asks for either the total weight or one symbol's count, fills choices and
     * targetSlot, and builds the drop sequence that drawScale animates.
     */
    private void initRoundAlt() {
        int[] newChoices = new int[9];
        this.bonusActive = false;
        int totalPicks;
        int lastSum = 0;
        int fallback = 0;
        int singleIdx = 0;
        int totalSeq = -1;
        int totalA = -1;
        int totalB = -1;
        int sum = 0;
        int seqLength = 0;
        int maxLocked = 0;
        int lockedCount = 0;
        int mode;
        // pickMode first holds the progress in tens: for example, round 6 of 10 gives 6, which
        // selects the harder mode 1.
        int pickMode = (int)(100.0f / (float)this.totalRounds * (float)this.roundIndex) / 10;
        if (pickMode <= 5) {
            mode = 0;
        } else {
            mode = 1;
        }
        this.sumValue = 0;
        this.slotCount = 0;
        if (mode == 0) {
            this.slotCount = 4;
            totalPicks = 2;
        } else {
            this.slotCount = 4;
            totalPicks = 3;
        }
        int k = 0;
        // Clears the values and counts for all ten symbols and the weight arrays.
        while (k < 10) {
            this.slotTable[k * 5 + 2] = 0;
            this.slotTable[k * 5] = 0;
            this.slotWeights[k] = 0;
            this.slotWeights[k << 1] = 0;
            ++k;
        }
        k = 0;
        while (k < 40) {
            this.slotWeights2[k] = 0;
            ++k;
        }
        // Hard mode locks 0, 1 or 2 slots depending on progress: up to 30%, 31 to 80%, or above.
        if (this.hardMode) {
            this.lockedSlots = new int[10];
            pickMode = (int)(100.0f / (float)this.totalRounds * (float)this.roundIndex);
            if (pickMode >= 0 && pickMode <= 30) {
                maxLocked = 0;
            } else if (31 <= pickMode && pickMode <= 80) {
                maxLocked = 1;
            } else {
                maxLocked = 2;
            }
        }
        int attempts;
        // Places slotCount symbols. lastSum, fallback and singleIdx record that the tier with
        // maximum 4, 7 or 9 already has a value, and the rejection test steers the picks. Mode 0
        // bans tier 9 and forces the missing one of tiers 4 and 7; mode 1 adds tier 4 or tier 9
        // when tier 7 and only the other are present. After 10000 tries any unused symbol is
        // taken.
        for (k = 0; k < this.slotCount; ++k) {
            int idx = DrawUtil.rand(0, 9);
            attempts = 0;
            while (attempts < 10000 && (this.slotTable[idx * 5] != 0
                    || mode == 0 && this.slotTable[idx * 5 + 4] > 8
                    || lastSum != 0 && fallback == 0 && mode == 0 && this.slotTable[idx * 5 + 4] != 7
                    || fallback != 0 && lastSum == 0 && mode == 0 && this.slotTable[idx * 5 + 4] != 4
                    || fallback != 0 && lastSum == 0 && singleIdx != 0 && mode != 0 && this.slotTable[idx * 5 + 4] != 4
                    || fallback != 0 && lastSum != 0 && singleIdx == 0 && mode != 0 && this.slotTable[idx * 5 + 4] != 9)) {
                idx = DrawUtil.rand(0, 9);
                ++attempts;
            }
            if (this.slotTable[idx * 5] != 0) {
                while (this.slotTable[idx * 5] != 0) {
                    idx = DrawUtil.rand(0, 9);
                }
            }
            int min = this.slotTable[idx * 5 + 3];
            int max = this.slotTable[idx * 5 + 4];
            int diff = max - min;
            int value = 0;
            // All symbols in a tier share one value. The first one draws min + rand(0, diff - 1)
            // and stores it, and later ones reuse it. A draw equal to a stored value is raised by
            // one; for example, tier 4 draws 3, so a later tier-7 draw of 3 becomes 4.
            if (lastSum != 0 && max == 4) {
                value = totalSeq;
            } else if (fallback != 0 && max == 7) {
                value = totalA;
            } else if (singleIdx != 0 && max == 9) {
                value = totalB;
            } else {
                value = DrawUtil.rand(0, diff - 1) + min;
                if (value == totalSeq || value == totalA || value == totalB) {
                    ++value;
                }
                if (max == 4) {
                    lastSum = 1;
                    totalSeq = value;
                } else if (max == 7) {
                    fallback = 1;
                    totalA = value;
                } else {
                    singleIdx = 1;
                    totalB = value;
                }
            }
            this.slotTable[idx * 5] = value;
            // Only the first totalPicks symbols get a count; the rest are shown with count 0 and
            // drop nothing.
            if (k < totalPicks) {
                this.slotTable[idx * 5 + 2] = DrawUtil.rand(0, 2) + 1;
                if (this.slotTable[idx * 5 + 2] > 3) {
                    this.slotWeights[idx << 1] = 3;
                    this.slotWeights[(idx << 1) + 1] = this.slotTable[idx * 5 + 2] - 3;
                } else {
                    this.slotWeights[idx << 1] = this.slotTable[idx * 5 + 2];
                }
            }
            if (this.hardMode) {
                boolean force = false;
                // force makes sure maxLocked is reached: once the slots left are no more than the
                // locks still owed, every remaining slot is locked.
                if (this.slotCount - k <= maxLocked - lockedCount) {
                    force = true;
                }
                // Locked slots show half their value; doubled again after the loop
                if (lockedCount < maxLocked && (DrawUtil.rand(0, 1) == 1 || force)) {
                    ++lockedCount;
                    this.lockedSlots[idx] = 1;
                    // An odd value is first made even: it goes up by one unless that passes the
                    // tier maximum, otherwise down by one. For example, 5 with maximum 7 becomes
                    // 6, halved to 3; sum then uses 3 while the slot later shows 6.
                    if (this.slotTable[idx * 5] % 2 != 0) {
                        if (this.slotTable[idx * 5] + 1 > max) {
                            --this.slotTable[idx * 5];
                        } else {
                            ++this.slotTable[idx * 5];
                        }
                    }
                    this.slotTable[idx * 5] /= 2;
                }
            }
            // sum adds count times value. While it exceeds 100, random nonzero-valued slots lose
            // one count each, with their value subtracted, for up to 10000 tries.
            sum += this.slotTable[idx * 5 + 2] * this.slotTable[idx * 5];
            attempts = 0;
            while (sum > 100 && attempts < 10000) {
                while (this.slotTable[idx * 5] == 0) {
                    idx = DrawUtil.rand(0, 9);
                }
                if (this.slotTable[idx * 5 + 2] > 0) {
                    --this.slotTable[idx * 5 + 2];
                    sum -= this.slotTable[idx * 5];
                }
                ++attempts;
            }
        }
        if (this.hardMode) {
            k = 0;
            while (k < 10) {
                if (this.lockedSlots[k] == 1) {
                    this.slotTable[k * 5] = this.slotTable[k * 5] << 1;
                }
                ++k;
            }
        }
        this.sumA = 0;
        this.sumB = 0;
        // Question kind: mode 0 takes rand(0, 1) and maps 1 to 1 or 2; mode 1 turns only a rand(0,
        // 9) of 8 or more into 1 or 2. Hard mode always asks for the sum.
        if (mode == 0) {
            this.bonusKind = DrawUtil.rand(0, 1);
            if (this.bonusKind == 1) {
                this.bonusKind = DrawUtil.rand(0, 1) + 1;
            }
        } else {
            this.bonusKind = DrawUtil.rand(0, 9);
            if (this.bonusKind >= 8) {
                this.bonusKind = DrawUtil.rand(0, 1) + 1;
            } else {
                this.bonusKind = 0;
            }
        }
        if (this.hardMode) {
            this.bonusKind = 0;
        }
        // Kinds 1 and 2 ask how many of a random shown symbol were dropped (its count, which can
        // be 0), with four cells. Kind 0 asks for the summed weight, with nine cells.
        if (this.bonusKind != 0) {
            if (this.bonusKind == 1 || this.bonusKind == 2) {
                do {
                    this.bonusSlot = DrawUtil.rand(0, 9);
                } while (this.slotTable[this.bonusSlot * 5] == 0);
                this.sumValue = this.slotTable[this.bonusSlot * 5 + 2];
                this.choiceCount = 4;
            }
        } else {
            this.sumValue = sum;
            this.choiceCount = 9;
        }
        // The answer sits at a random place among consecutive numbers that never go below 0, so
        // targetSlot = sumValue - choiceBase + 1. For example, sumValue 12 and a draw of 5 give
        // choices starting at 7 and target cell 6.
        this.choiceBase = this.sumValue - DrawUtil.rand(0, 8);
        if (this.choiceBase < 0) {
            this.choiceBase = 0;
        }
        this.targetSlot = this.sumValue - this.choiceBase + 1;
        k = 0;
        while (k < this.choiceCount) {
            this.choices[k] = k + this.choiceBase;
            ++k;
        }
        // With a save and playMode 1, the same shuffle as in initRound scatters the choices and
        // remaps targetSlot.
        if (GameConfig.hasSave && GameConfig.playMode == 1) {
            k = 0;
            while (k < newChoices.length) {
                newChoices[k] = -1;
                ++k;
            }
            int newTarget = 0;
            k = 0;
            while (k < this.choiceCount) {
                int slot;
                do {
                    slot = DrawUtil.rand(0, this.choiceCount - 1);
                } while (newChoices[slot] != -1);
                newChoices[slot] = this.choices[k];
                if (k + 1 == this.targetSlot) {
                    newTarget = slot + 1;
                }
                ++k;
            }
            this.targetSlot = newTarget;
            this.choices = newChoices;
        }
        // The sequence gets one entry per counted item, grouped by symbol in ascending order. Its
        // times start at -1 so drawScale schedules them all at once.
        for (k = 0; k < 10; ++k) {
            seqLength += this.slotTable[k * 5 + 2];
        }
        this.sequence = new int[seqLength];
        this.sequenceTimes = new long[seqLength];
        int idx = 0;
        k = 0;
        while (k < 10) {
            int t = 0;
            while (t < this.slotTable[k * 5 + 2]) {
                this.sequence[idx] = this.slotTable[k * 5 + 1];
                this.sequenceTimes[idx] = -1L;
                ++idx;
                ++t;
            }
            ++k;
        }
        // Resets the reveal sub-state, the hold timer and the pick, so phase 5 starts fresh.
        subState = 0;
        this.holdStart = -1L;
        this.pauseTime = 0L;
        this.pickedSlot = 0;
    }
}
