/*
 * Runs a counting minigame drawn with MIDP Graphics, and paint drives all of it. Paint first loads
 * one image or tile sheet per call, then steps subState through an opening wipe, a three-second
 * countdown, a round of walkers moving in and out of houses, an answer keypad with a time gauge,
 * and a closing wipe. Variant 1 shows three houses and asks, row by row, which houses a walker
 * entered or left; any other variant shows one house fed by four streets and asks how many people
 * remain. buildRoundLayout and buildRoundLayoutAlt fill per-round arrays that the draw methods
 * both display and advance. Once nextState reports the end in state 11, finish frees the images
 * and stores the score in GameView tables or the battle results.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Minigame screen in which walkers enter and leave houses and the player answers what happened.
 */
final class PuzzleScreen {
    /**
     * Holds a string id, not a pixel size. It is passed to drawStringAligned and getString as the
     * title: 173 for variant 1 and 115 otherwise, unless a running battle supplies
     * ScreenManager.labelId.
     */
    private int height;
    /**
     * width and top are the size of the clip area; top is used as the area height, for example
     * when centering the loading bubble vertically.
     */
    private int width;
    private int top;
    /**
     * Result of GameView.isSplitLandscape. Mode 0 selects the 76-pixel option bar with two text
     * lines; any other value selects the 45-pixel bar with a single line.
     */
    private int mode;
    /**
     * Y where the play panel starts, as returned by ScreenManager.paintPanel on every paint; every
     * bar, stripe and sequence coordinate is measured from it.
     */
    private int topOffset;
    /**
     * 1 while resources are loading and 2 once the game runs; reset puts it back to 1.
     */
    private int phase;
    /**
     * Index of the next resource to load in phase 1, from 0 to 16. One resource is loaded per
     * paint, so no single frame waits for all of them.
     */
    private int loadStep;
    /**
     * Set only by nextState when the closing wipe has ended. finish writes scores and switches
     * screens only when it is true, so leaving earlier discards the result.
     */
    private boolean done;
    private TileSheet walkerDownLeft;
    private TileSheet walkerDownRight;
    private TileSheet walkerUpLeft;
    private TileSheet walkerUpRight;
    private TileSheet risingTrailSheet;
    private TileSheet fallingTrailSheet;
    private Image houseImage;
    private Image doorImage;
    private Image roofImage;
    private TileSheet fallingMarkerSheet;
    private TileSheet risingMarkerSheet;
    private TileSheet roofLabelSheet;
    /**
     * Round state machine advanced by paint: 0 opening wipe, 1 to 3 countdown bubble in, running
     * and out, 4 sequence slides in, 5 sequence plays, 6 keypad slides in, 7 awaiting input, 8
     * showing the result, 9 keypad slides out and the round is judged, 10 closing wipe, 11
     * finished.
     */
    private int subState;
    /**
     * Rounds run from startRound to startRound + roundLimit - 1; with startRound 1 and roundLimit
     * 5, the fifth round ends the game. totalRounds is only shown in the round counter and used to
     * pick the difficulty level in buildRoundLayoutAlt.
     */
    private int startRound;
    private int totalRounds;
    private int roundLimit;
    private int round;
    /**
     * Toggle that requests a new layout in state 4. It starts true, is flipped off once the layout
     * is built, and is flipped on again in state 9 before the next round.
     */
    private boolean flipped;
    /**
     * Value of ScreenManager.roundTimeLimit saved when the screen starts and whenever input ends.
     * In battle mode 0, drawTimer subtracts this round's elapsed time from it to charge the shared
     * budget.
     */
    private int savedTime;
    /**
     * Key number from 1 to 9 chosen in the single-house game, or 0 while none is chosen; state 9
     * compares it with answer and then clears it.
     */
    private int selection;
    /**
     * 1-based key whose digits entry equals the correct count, computed at the end of
     * buildRoundLayoutAlt.
     */
    private int answer;
    /**
     * Frame counter of the current slide or wipe; every state change resets it to 0.
     */
    private int frame;
    /**
     * Frames per slide; the wipes in states 0 and 10 spend half of it on each of their two stages.
     */
    private int stepFrames = 8;
    /**
     * Frames the result stays visible in state 8 before the slide-out begins, unless a key skips
     * it.
     */
    private int pauseFrames = 10;
    /**
     * Rounds judged correct in state 9; together with roundLimit it gives the base score.
     */
    private int correctCount = 0;
    private int score = 0;
    /**
     * Wall-clock time when the sequence finished and input began. drawTimer and the response-time
     * sum measure from it.
     */
    private long startTime;
    /**
     * Current time minus pausedMillis at the moment a correct answer is completed; its difference
     * to startTime is added to pauseTotal.
     */
    private long elapsed;
    /**
     * Sum of response times, in milliseconds, of the answers completed correctly. The score
     * formula subtracts it from the time allowance, so faster answers earn a larger bonus.
     */
    private long pauseTotal = 0L;
    /**
     * Milliseconds spent paused, added by addPausedTime and subtracted in every elapsed-time
     * calculation. It is zeroed whenever a timer starts and at several points of the animations,
     * so a pause counts only against the timer that was running.
     */
    private long pausedMillis = 0L;
    /**
     * Percentage of totalRounds up to which buildRoundLayoutAlt stays at the easiest level.
     */
    private int threshold;
    /**
     * timeLimit is the number of milliseconds until the gauge is used up outside battle mode 0.
     * maxTime is when an unanswered round times out in state 7; every constructor branch sets it
     * to twice timeLimit.
     */
    private int timeLimit;
    private int maxTime;
    /**
     * Pixel positions relative to the sequence origin. centerPos is the house; the other four are
     * street ends, indexed in drawTiles by direction as 0 leftPos, 1 bottomRightPos, 2 rightPos
     * and 3 bottomLeftPos. Variant 1 sets only centerPos and bottomLeftPos.
     */
    private int[] centerPos = {0, 0};
    private int[] leftPos = {0, 0};
    private int[] rightPos = {0, 0};
    private int[] bottomRightPos = {0, 0};
    private int[] bottomLeftPos = {0, 0};
    /**
     * Start and end points, as x1, y1, x2, y2, of the three extra streets that hard mode adds to
     * the single-house game.
     */
    private int[] arrowRectA = {0, 0, 0, 0};
    private int[] arrowRectB = {0, 0, 0, 0};
    private int[] arrowRectC = {0, 0, 0, 0};
    /**
     * Whether a decorative walker is crossing extra street A, B or C. The flag is cleared once the
     * 2000 ms walk is over, so a new walk can be picked.
     */
    private boolean animA = false;
    private boolean animB = false;
    private boolean animC = false;
    /**
     * Set to -1 when a walk is picked; on the first frame of that walk, seeing -1 makes the code
     * record the walk's start time.
     */
    private int[] startPosA = {-1, -1};
    private int[] startPosB = {-1, -1};
    private int[] startPosC = {-1, -1};
    /**
     * Direction of each decorative walk: true walks from the first point of its arrowRect to the
     * second, false walks back.
     */
    private boolean reverseA = false;
    private boolean reverseB = false;
    private boolean reverseC = false;
    /**
     * Start time of each decorative walk; street C sets its time 666 ms in the future, so its
     * walker appears later.
     */
    private long startMillisA = -1L;
    private long startMillisB = -1L;
    private long startMillisC = -1L;
    /**
     * String ids of the two captions drawn on either side of the icon in the single-house game's
     * option bar.
     */
    private int labelIdA = 61;
    private int labelIdB = 116;
    /**
     * Start time of each walker, indexed by direction and by position in that direction's queue,
     * with -1 until assigned. A holds entering walkers and B leaving ones. buildRoundLayoutAlt
     * never packs a count above 4, so five columns suffice.
     */
    private long[][] tileTimesA = new long[4][5];
    private long[][] tileTimesB = new long[4][5];
    /**
     * Start of the current 500 ms pause in animPhase 2 or 4; -1 means the pause has not begun yet.
     */
    private long pauseStart = -1L;
    /**
     * Frame index from 0 to 3, advanced once per draw of a sequence, option line or keypad.
     * Walkers use animFrame / 2 == 0 ? 1 : 0, so their tile changes every second frame.
     */
    private int animFrame = 0;
    // Per puzzle kind: entry directions, -1, exit directions, -1.
    private static int[] slotPattern = {3, -1, 2, -1, 3, 2, -1, 3, 2, -1, 3, 2, -1, 0, 1, -1, 0, 1, -1, 3, 2, -1, 0, -1, 3, 2, 1, -1, 3, 2, 0, 1, -1, 3, 2, 0, 1, -1};
    /**
     * People inside the house. Entries add to it and exits subtract from it. After the layout is
     * built it is the answer value, or in compact rounds the balance of marked walkers.
     */
    private int pool;
    /**
     * Number of marked entering walkers not yet matched by a marked leaving one.
     */
    private int bonusCount;
    /**
     * Per step, up to five: kind selects a group of entry and exit directions in slotPattern, mask
     * packs the counts per direction, and kindMode holds the flow that decides the animation
     * order.
     */
    private int[] kind;
    private int[] mask;
    private int[] kindMode;
    /**
     * Whether a step marks one entering walker (A) or one leaving walker (B) with the marker
     * sheet.
     */
    private boolean[] hasBonusA;
    private boolean[] hasBonusB;
    /**
     * Compact rounds offer only three keys and ask about marked walkers instead of all people.
     */
    private boolean compact;
    /**
     * Start index in slotPattern of each of the six kinds.
     */
    private int[] offsets;
    /**
     * Phase of the current step's animation in drawTiles; the phase list is given there.
     */
    private int animPhase;
    /**
     * Direction and queue position of the current step's marked entering walker (A) and marked
     * leaving walker (B), chosen in animPhase 0.
     */
    private int hintSlotA;
    private int hintCountA;
    private int hintSlotB;
    private int hintCountB;
    /**
     * Row being shown or answered in variant 1, or step being animated in the other variant.
     * Reaching rowCount or stepCount ends the sequence.
     */
    private int currentIndex;
    /**
     * Number of keys offered: 3 in compact rounds, 9 otherwise.
     */
    private int optionCount;
    /**
     * Steps per round: 5, or 1 at the hardest level.
     */
    private int stepCount;
    /**
     * Height of the top bar returned by ScreenManager.paintTopBar; the title, round counter and
     * gauge all shift down by it.
     */
    private int offsetY = 0;
    /**
     * Passed as lowHalf to packField and unpackField to select the entry half of a mask;
     * descending is its negation and selects the exit half.
     */
    private boolean ascending = true;
    private boolean descending = !ascending;
    /**
     * Maps a loop slot to the stored hint slot; it is the identity, so hintSlotA and hintSlotB
     * compare directly with direction numbers.
     */
    private int[] slotIds = {0, 1, 2, 3};
    /**
     * Walkers per direction for the current step, entering (A) and leaving (B), unpacked from mask
     * in animPhase 0.
     */
    private int[] countsA = {0, 0, 0, 0};
    private int[] countsB = {0, 0, 0, 0};
    /**
     * Set to true at the start of each frame and cleared while any walker of that group is moving
     * or waiting, or while a 500 ms pause runs. The step phase advances only on a frame where both
     * flags are still true.
     */
    private boolean canDrawA = true;
    private boolean canDrawB = true;
    /**
     * Number shown on key 1; the keys show consecutive numbers from it.
     */
    private int startOffset = 0;
    /**
     * 1 selects the three-house row puzzle; any other value selects the single house with four
     * streets.
     */
    private int variant;
    private boolean hard;
    /**
     * Height of the option bar: 76 for mode 0, 45 otherwise. The play area below it is 193 pixels
     * tall in every layout.
     */
    private int rowHeight;
    /**
     * Set in the last frames of state 9, so drawRoundCounter blanks the counter before round is
     * incremented.
     */
    private boolean nearEnd = false;
    /**
     * Lets the countdown sound play only on the first frame of state 2 of this screen.
     */
    private boolean firstTick = true;
    /**
     * Spinner tile shown during loading.
     */
    private int iconFrame = 0;
    /**
     * Number of seconds counted down before the first round.
     */
    private int countdownStart = 3;
    private int countdown;
    private long countdownStartMillis = 0L;
    /**
     * Set true in state 9 when the round was answered wrongly or timed out, and false when it was
     * correct. In battle mode 2, true ends the game.
     */
    private boolean lastCorrect = false;
    /**
     * Start time of the current row's walkers in variant 1; -1 between rows until state 5 starts
     * the next one.
     */
    private long hintStartMillis = -1L;
    /**
     * blinkCounter and blinkOn flash the whole gauge, toggling every second frame once timeLimit
     * has passed.
     */
    private int blinkCounter = 0;
    /**
     * Pixels of the 53-pixel gauge already used up; 53 means no time is left.
     */
    private int barFill;
    private boolean blinkOn = false;
    /**
     * Frames a fully correct row has stayed visible in variant 1 before the next row is asked.
     */
    private int repeatCount = 0;
    /**
     * Number of nonempty rows generated by buildRoundLayout.
     */
    private int rowCount;
    /**
     * Per row and house: 0 nothing, 1 a walker goes from bottomLeftPos into the house, 2 a walker
     * leaves toward bottomLeftPos. playerInputs holds the player's marks with the same values. Ten
     * rows cover the eight at most that buildRoundLayout generates.
     */
    private byte[][] answers = new byte[10][3];
    private byte[][] playerInputs = new byte[10][3];
    /**
     * Numbers printed on the keys. The array is static and so shared by all instances, and battle
     * mode 1 replaces it with a shuffled one.
     */
    private static int[] digits = new int[9];

    /**
     * Stores the round range, hard and variant, chooses the title string and time limits from
     * them, and flags the GameView statistics as changed. The fourth argument is not read.
     */
    PuzzleScreen(int startRound, int roundLimit, int totalRounds, int ignored, boolean hard, int variant) {
        this.startRound = startRound;
        this.round = startRound;
        this.totalRounds = totalRounds;
        this.roundLimit = roundLimit;
        // In battle mode 0 the time budget is shared across screens, so the amount left is saved
        // as the starting point for this screen's timer.
        if(ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
            this.savedTime = ScreenManager.roundTimeLimit;
        }

        this.flipped = true;
        this.pausedMillis = 0L;
        this.threshold = 30;
        this.kind = new int[5];
        this.mask = new int[5];
        this.kindMode = new int[5];
        this.hasBonusA = new boolean[5];
        this.hasBonusB = new boolean[5];
        this.offsets = new int[6];
        this.hard = hard;
        this.variant = variant;
        // Outside a battle the chosen title id is written to ScreenManager.labelId; inside a
        // battle the id already stored there is reused.
        if(this.variant == 1) {
            if(!ScreenManager.battleStarted) {
                this.height = 173;
                ScreenManager.labelId = 173;
            } else {
                this.height = ScreenManager.labelId;
            }

            // Variant 1 gets 6000 ms before the gauge is used up and 12000 ms before it times out,
            // on either difficulty.
            if(hard) {
                this.timeLimit = 6000;
                this.maxTime = 12000;
            } else {
                this.timeLimit = 6000;
                this.maxTime = 12000;
            }
        } else {
            if(!ScreenManager.battleStarted) {
                this.height = 115;
                ScreenManager.labelId = 115;
            } else {
                this.height = ScreenManager.labelId;
            }

            // The single-house game is stricter: hard gives 3000 ms and 6000 ms, normal gives 4000
            // ms and 8000 ms.
            if(hard) {
                this.timeLimit = 3000;
                this.maxTime = 6000;
            } else {
                this.timeLimit = 4000;
                this.maxTime = 8000;
            }
        }

        GameView.statsChanged = true;
    }

    /**
     * Called after a pause. The argument is ignored and GameView.elapsedTime is added instead, so
     * running timers skip the time the pause took.
     */
    public final void addPausedTime(int ignored) {
        this.pausedMillis += GameView.elapsedTime;
    }

    /**
     * Takes the area size and layout mode from the caller and derives the option bar height from
     * the mode.
     */
    public final void setBounds(int width, int top, int mode) {
        this.width = width;
        this.top = top;
        this.mode = mode;
        this.rowHeight = this.mode == 0?76:45;
    }

    /**
     * Restarts the screen from the loading phase, taking size and mode from GameView and returning
     * to the opening wipe. Resources that are already loaded are kept, because each load step
     * checks for null first.
     */
    public final void reset() {
        this.width = GameView.getAreaWidth();
        this.top = GameView.getAreaHeight();
        this.mode = GameView.isSplitLandscape();
        this.rowHeight = this.mode == 0?76:45;
        this.loadStep = 0;
        this.phase = 1;
        this.done = false;
        GameView.mainFont.resetScroll();
        this.subState = 0;
    }

    /**
     * Releases every image and tile sheet, including the shared GameView ones this screen loaded.
     * When the game ended through nextState, the score goes either to the history and best tables,
     * followed by a save and screen 203, or into the battle results, followed by screen 206.
     */
    public final void finish() {
        this.walkerDownLeft = null;
        this.walkerDownRight = null;
        this.walkerUpLeft = null;
        this.walkerUpRight = null;
        this.risingTrailSheet = null;
        this.fallingTrailSheet = null;
        this.houseImage = null;
        this.doorImage = null;
        this.roofImage = null;
        this.fallingMarkerSheet = null;
        this.risingMarkerSheet = null;
        GameView.tileImage = null;
        GameView.gaugeImage = null;
        GameView.markSheet = null;
        GameView.cellSheet = null;
        GameView.counterImage = null;
        this.roofLabelSheet = null;
        if(this.done) {
            if(!ScreenManager.battleStarted) {
                int count;
                if(this.variant == 1) {
                    // The history keeps the last ten scores per difficulty and tab. Below ten
                    // entries the score is appended. Otherwise entries 1 to 9 move down one place,
                    // the new score takes slot 9, and the count still rises past 10; for example,
                    // count 10 becomes 11 with the oldest score dropped.
                    if((count = GameView.countsA[GameView.difficulty][GameView.currentTab]) < 10) {
                        GameView.scoresA[GameView.difficulty][GameView.currentTab][count] = this.score;
                        GameView.flagsA[GameView.difficulty][GameView.currentTab][count] = GameView.showPrompt?true:false;
                        GameView.countsA[GameView.difficulty][GameView.currentTab]++;
                    } else {
                        for(int i = 0; i < 9; ++i) {
                            GameView.scoresA[GameView.difficulty][GameView.currentTab][i] = GameView.scoresA[GameView.difficulty][GameView.currentTab][i + 1];
                            GameView.flagsA[GameView.difficulty][GameView.currentTab][i] = GameView.flagsA[GameView.difficulty][GameView.currentTab][i + 1];
                        }

                        GameView.scoresA[GameView.difficulty][GameView.currentTab][9] = this.score;
                        GameView.flagsA[GameView.difficulty][GameView.currentTab][9] = GameView.showPrompt?true:false;
                        GameView.countsA[GameView.difficulty][GameView.currentTab] = count + 1;
                    }

                    // Slot 0 of the best table that matches hard receives this score.
                    if(!this.hard) {
                        GameView.bestA[GameView.difficulty][GameView.currentTab][0] = this.score;
                    } else {
                        GameView.bestB[GameView.difficulty][GameView.currentTab][0] = this.score;
                    }
                } else {
                    // Same history update as above, in the B tables, for the single-house game.
                    if((count = GameView.countsB[GameView.difficulty][GameView.currentTab]) < 10) {
                        GameView.scoresB[GameView.difficulty][GameView.currentTab][count] = this.score;
                        GameView.flagsB[GameView.difficulty][GameView.currentTab][count] = GameView.showPrompt?true:false;
                        GameView.countsB[GameView.difficulty][GameView.currentTab]++;
                    } else {
                        for(int i = 0; i < 9; ++i) {
                            GameView.scoresB[GameView.difficulty][GameView.currentTab][i] = GameView.scoresB[GameView.difficulty][GameView.currentTab][i + 1];
                            GameView.flagsB[GameView.difficulty][GameView.currentTab][i] = GameView.flagsB[GameView.difficulty][GameView.currentTab][i + 1];
                        }

                        GameView.scoresB[GameView.difficulty][GameView.currentTab][9] = this.score;
                        GameView.flagsB[GameView.difficulty][GameView.currentTab][9] = GameView.showPrompt?true:false;
                        GameView.countsB[GameView.difficulty][GameView.currentTab] = count + 1;
                    }

                    if(!this.hard) {
                        GameView.bestC[GameView.difficulty][GameView.currentTab][0] = this.score;
                    } else {
                        GameView.bestD[GameView.difficulty][GameView.currentTab][0] = this.score;
                    }
                }

                SaveData.save();
                ScreenManager.loadImages(203);
                ScreenManager.startScreen(203);
                ScreenManager.running = false;
            } else {
                // In a battle, the score is stored for the current battle round and the battle
                // screen takes over.
                ScreenManager.rollValues[ScreenManager.battleRound] = this.score;
                ScreenManager.loadImages(206);
                ScreenManager.startScreen(206);
                ScreenManager.running = false;
            }
        }
    }

    /**
     * Polled by the caller. Only in state 11, after the closing wipe, does it mark done, return
     * GameView to state 2 with state 3 pending, and return 3; in every other state it returns -1
     * and changes nothing.
     */
    public final int nextState() {
        if(this.subState == 11) {
            GameView.stateLocked = false;
            GameView.pendingState = 3;
            GameView.gameState = 2;
            ScreenManager.ready = true;
            this.done = true;
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Draws one frame and advances the game. It clips to the area and draws the panel, top bar and
     * title, then either loads one resource or runs the state machine. A first switch turns the
     * last key into input for states 7 and 8, and a second draws the current state and moves on.
     * Input is read before drawing, so a key pressed in state 7 is judged on the same frame.
     */
    public final void paint(Graphics g) {
        GraphicsUtil.pushClip(g);
        GraphicsUtil.clipRect(g, 0, 0, this.width, this.top);
        this.topOffset = ScreenManager.paintPanel(g, false, false);
        this.offsetY = ScreenManager.paintTopBar(g);
        // The title uses the string id held in height, indented by a 32nd of the width.
        GameView.mainFont.drawStringAligned(g, this.height, this.width >> 5, GameView.mainFont.lineHeight / 3 + this.offsetY, this.width, 4, 0);
        // The prompt icon is placed right after the title text. In a battle it is hidden in battle
        // mode 3.
        if(!ScreenManager.battleStarted) {
            if(GameView.showPrompt) {
                int iconX = (this.width >> 5) + GameView.mainFont.measureWidth(GameView.getString(this.height).toCharArray());
                int iconY = GameView.mainFont.lineHeight / 3 + (GameView.mainFont.lineHeight - ScreenManager.iconImage.getHeight() >> 1);
                GraphicsUtil.drawImage(g, ScreenManager.iconImage, iconX, iconY + this.offsetY);
            }
        } else if(GameView.showPrompt && ScreenManager.battleMode != 3) {
            int iconX = (this.width >> 5) + GameView.mainFont.measureWidth(GameView.getString(this.height).toCharArray());
            int iconY = GameView.mainFont.lineHeight / 3 + (GameView.mainFont.lineHeight - ScreenManager.iconImage.getHeight() >> 1);
            GraphicsUtil.drawImage(g, ScreenManager.iconImage, iconX, iconY + this.offsetY);
        }

        switch(this.phase) {
        case 1:
            // Resources are loaded one per frame while a spinner is shown.
            switch(this.loadStep) {
            case 0:
                if(GameView.gaugeImage == null) {
                    GameView.gaugeImage = ResourceLoader.loadImage(63, 16);
                }
                break;
            case 1:
                if(GameView.markSheet == null) {
                    GameView.markSheet = new TileSheet(61, 16, 4, 1);
                }
                break;
            case 2:
                if(GameView.cellSheet == null) {
                    GameView.cellSheet = new TileSheet(62, 16, 1, 5);
                }
                break;
            case 3:
                if(GameView.counterImage == null) {
                    GameView.counterImage = ResourceLoader.loadImage(64, 16);
                }
                break;
            case 4:
                if(GameView.tileImage == null) {
                    GameView.tileImage = ResourceLoader.loadImage(66, 16);
                }

                // Positions are computed only once tileImage is known, because the center depends
                // on its size. For example, a tile 54 wide and 22 high puts variant 1's center at
                // (162, 78) and its street end at (-114, 234).
                if(this.variant == 1) {
                    this.centerPos[0] = 135 + (GameView.tileImage.getWidth() >> 1);
                    this.centerPos[1] = 82 + (GameView.tileImage.getHeight() >> 1) - 15;
                    this.bottomLeftPos[0] = this.centerPos[0] - 276;
                    this.bottomLeftPos[1] = this.centerPos[1] + 156;
                } else {
                    this.centerPos[0] = 183 + (GameView.tileImage.getWidth() >> 1);
                    this.centerPos[1] = 90 + (GameView.tileImage.getHeight() >> 1) - 15;
                    this.leftPos[0] = this.centerPos[0] - 270;
                    this.leftPos[1] = this.centerPos[1] - 110;
                    this.rightPos[0] = this.centerPos[0] + 230;
                    this.rightPos[1] = this.centerPos[1] - 130;
                    this.bottomRightPos[0] = this.centerPos[0] + 270;
                    this.bottomRightPos[1] = this.centerPos[1] + 110;
                    this.bottomLeftPos[0] = this.centerPos[0] - 230;
                    this.bottomLeftPos[1] = this.centerPos[1] + 130;
                    // The extra streets of hard mode run parallel to the main ones. A and B shift
                    // the leftPos to bottomRightPos street up by 121 and down by 99; C shifts the
                    // other street right by 104 and down by 88. These match the offsets of the
                    // tile rows in drawTiles.
                    if(this.hard) {
                        this.arrowRectA[0] = this.leftPos[0];
                        this.arrowRectA[1] = this.leftPos[1] - 121;
                        this.arrowRectA[2] = this.bottomRightPos[0];
                        this.arrowRectA[3] = this.bottomRightPos[1] - 121;
                        this.arrowRectB[0] = this.leftPos[0];
                        this.arrowRectB[1] = this.leftPos[1] + 99;
                        this.arrowRectB[2] = this.bottomRightPos[0];
                        this.arrowRectB[3] = this.bottomRightPos[1] + 99;
                        this.arrowRectC[0] = this.rightPos[0] + 104;
                        this.arrowRectC[1] = this.rightPos[1] + 88;
                        this.arrowRectC[2] = this.bottomLeftPos[0] + 104;
                        this.arrowRectC[3] = this.bottomLeftPos[1] + 88;
                    }
                }
                break;
            case 5:
                if(this.walkerDownLeft == null) {
                    this.walkerDownLeft = new TileSheet(121, 21, 2, 1);
                }
                break;
            case 6:
                if(this.walkerDownRight == null) {
                    this.walkerDownRight = new TileSheet(122, 21, 2, 1);
                }
                break;
            case 7:
                if(this.walkerUpLeft == null) {
                    this.walkerUpLeft = new TileSheet(123, 21, 2, 1);
                }
                break;
            case 8:
                if(this.walkerUpRight == null) {
                    this.walkerUpRight = new TileSheet(124, 21, 2, 1);
                }
                break;
            case 9:
                if(this.risingTrailSheet == null) {
                    this.risingTrailSheet = new TileSheet(125, 21, 4, 1);
                }
                break;
            case 10:
                if(this.fallingTrailSheet == null) {
                    this.fallingTrailSheet = new TileSheet(126, 21, 4, 1);
                }
                break;
            case 11:
                if(this.houseImage == null) {
                    this.houseImage = ResourceLoader.loadImage(127, 21);
                }
                break;
            case 12:
                if(this.doorImage == null) {
                    this.doorImage = ResourceLoader.loadImage(128, 21);
                }
                break;
            case 13:
                if(this.roofImage == null) {
                    this.roofImage = ResourceLoader.loadImage(129, 21);
                }
                break;
            case 14:
                if(this.fallingMarkerSheet == null) {
                    this.fallingMarkerSheet = new TileSheet(130, 21, 2, 1);
                }
                break;
            case 15:
                if(this.risingMarkerSheet == null) {
                    this.risingMarkerSheet = new TileSheet(131, 21, 2, 1);
                }
                break;
            case 16:
                if(this.roofLabelSheet == null) {
                    this.roofLabelSheet = new TileSheet(97, 19, 4, 1);
                }
                break;
            default:
                break;
            }

            // After step 16 the game starts. pausedMillis is cleared so that time spent loading is
            // not later taken for a pause.
            ++this.loadStep;
            if(this.loadStep > 16) {
                this.phase = 2;
                this.pausedMillis = 0L;
            }

            // The spinner is drawn centered over the bubble and advances one tile per frame while
            // loading.
            GraphicsUtil.drawImage(g, GameView.bubbleImage, this.width - GameView.bubbleImage.getWidth() >> 1, this.top - GameView.bubbleImage.getHeight() >> 1);
            GameView.spinnerSheet.draw(g, this.iconFrame, this.width - GameView.spinnerSheet.getTileWidth() >> 1, this.top - GameView.spinnerSheet.getTileHeight() >> 1);
            this.iconFrame = (this.iconFrame + 1) % GameView.spinnerSheet.getTileCount();
            break;
        case 2: {
            // Bottom edge of the option bar; the 193-pixel play area starts here.
            int panelBottom = this.topOffset + this.rowHeight;
            // Held soft keys are turned into codes 6020 and 6010, so the switches below treat them
            // like key presses. 6020 is one of the keys that skip the result in state 8.
            if(GameView.isLeftSoftKeyHeld()) {
                GameView.lastKey = 6020;
            }

            if(GameView.isRightSoftKeyHeld()) {
                GameView.lastKey = 6010;
            }

            switch(this.subState) {
            case 7:
                // Variant 1: number keys 1 to 3 mark the matching house as entered (value 1), and
                // keys 4 to 6 mark it as left (value 2). A house keeps its first mark, so a mark
                // cannot be changed; drawKeypad judges the marks.
                if(this.variant == 1) {
                    switch(GameView.lastKey) {
                    case 49:
                        if(this.playerInputs[this.currentIndex][0] == 0) {
                            this.playerInputs[this.currentIndex][0] = 1;
                        }
                        break;
                    case 50:
                        if(this.playerInputs[this.currentIndex][1] == 0) {
                            this.playerInputs[this.currentIndex][1] = 1;
                        }
                        break;
                    case 51:
                        if(this.playerInputs[this.currentIndex][2] == 0) {
                            this.playerInputs[this.currentIndex][2] = 1;
                        }
                        break;
                    case 52:
                        if(this.playerInputs[this.currentIndex][0] == 0) {
                            this.playerInputs[this.currentIndex][0] = 2;
                        }
                        break;
                    case 53:
                        if(this.playerInputs[this.currentIndex][1] == 0) {
                            this.playerInputs[this.currentIndex][1] = 2;
                        }
                        break;
                    case 54:
                        if(this.playerInputs[this.currentIndex][2] == 0) {
                            this.playerInputs[this.currentIndex][2] = 2;
                        }
                        break;
                    default:
                        break;
                    }
                } else {
                    // Number keys 1 to 9 select the option with the same number; drawKeypadIcons
                    // numbers the options row by row from the top left, so each key matches its
                    // place in the grid.
                    switch(GameView.lastKey) {
                    case 49:
                        this.selection = 1;
                        break;
                    case 50:
                        this.selection = 2;
                        break;
                    case 51:
                        this.selection = 3;
                        break;
                    case 52:
                        this.selection = 4;
                        break;
                    case 53:
                        this.selection = 5;
                        break;
                    case 54:
                        this.selection = 6;
                        break;
                    case 55:
                        this.selection = 7;
                        break;
                    case 56:
                        this.selection = 8;
                        break;
                    case 57:
                        this.selection = 9;
                        break;
                    default:
                        break;
                    }

                    // Compact rounds show only three keys, so keys 4 to 9 are ignored.
                    if(this.compact && this.selection > 3) {
                        this.selection = 0;
                    }

                    // A choice ends input. The battle budget is saved, and a correct answer adds
                    // its response time (now minus pauses minus startTime) to pauseTotal; a wrong
                    // answer adds nothing.
                    if(this.selection != 0) {
                        if(ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
                            this.savedTime = ScreenManager.roundTimeLimit;
                        }

                        this.subState = 8;
                        if(this.selection == this.answer) {
                            this.elapsed = System.currentTimeMillis() - this.pausedMillis;
                            this.pausedMillis = 0L;
                            this.pauseTotal += this.elapsed - this.startTime;
                        }
                    }
                }
                break;
            case 8:
                // Any key in this list ends the result display early and goes straight to the
                // slide-out.
                switch(GameView.lastKey) {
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
                    this.subState = 9;
                    this.frame = 0;
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }

            switch(this.subState) {
            case 0: {
                // Opening wipe. In the first half, a 4-pixel strip grows outward from the center
                // by fullWidth / (stepFrames / 2) on each side per frame. With width 240 and 8
                // step frames that is 61 pixels, so at frame 3 the strip spans 366 pixels. In the
                // second half, the strip grows vertically toward rowHeight + 193.
                int fullWidth = this.width + 4;
                if(this.frame < this.stepFrames >> 1) {
                    GraphicsUtil.drawTiled(g, (this.width >> 1) - fullWidth / (this.stepFrames >> 1) * this.frame, this.topOffset + (this.rowHeight + 193 >> 1) - 2, fullWidth / (this.stepFrames >> 1) * this.frame << 1, 4, GameView.stripeImage);
                    ++this.frame;
                    break;
                }

                // The height grows by (rowHeight + 193) / 4 per frame around the middle. On the
                // first frame of this half it would be 0, so it is held at 4 and moved up by 2 to
                // stay on the strip drawn before.
                int stripY = this.topOffset + (this.rowHeight + 193 >> 1) - (int)((float)(this.rowHeight + 193 >> 1) / (this.stepFrames >> 1) * (this.frame - (this.stepFrames >> 1)));
                int stripHeight;
                if((stripHeight = (int)((float)(this.rowHeight + 193) / (this.stepFrames >> 1) * (this.frame - (this.stepFrames >> 1)))) <= 4) {
                    stripHeight = 4;
                    stripY -= 2;
                }

                GraphicsUtil.drawTiled(g, -2, stripY, fullWidth, stripHeight, GameView.stripeImage);
                // The wipe ends on frame stepFrames - 1 without reaching full height; the next
                // state draws the full panel.
                if(this.frame < this.stepFrames - 1) {
                    ++this.frame;
                    break;
                }

                this.frame = 0;
                this.subState = 1;
                break;
            }
            case 1: {
                // The countdown bubble slides in from the right edge, covering width / stepFrames
                // pixels per frame until it is centered.
                int slideX = this.width - (int)((float)this.width / this.stepFrames * this.frame);
                this.drawPanel(g, false);
                GraphicsUtil.drawImage(g, GameView.bubbleImage, slideX + (this.width >> 1) - (GameView.bubbleImage.getWidth() >> 1), panelBottom - this.rowHeight + (this.rowHeight + 193 >> 1) - (GameView.bubbleImage.getHeight() >> 1));
                // While sliding in, the bubble shows countdownStart, the number the countdown
                // begins with.
                GameView.countdownPainter.drawIndices(g, GameView.countdownPainter.toIndices(this.countdownStart + ""), slideX + (this.width >> 1) - (GameView.countdownPainter.measure(this.countdown + "") >> 1), panelBottom - this.rowHeight + (this.rowHeight + 193 >> 1) - (GameView.countdownPainter.getHeight() >> 1));
                if(this.frame < this.stepFrames) {
                    ++this.frame;
                    break;
                }

                this.frame = 0;
                this.subState = 2;
                // The countdown clock starts only once the bubble is in place, and pausedMillis is
                // cleared so earlier pauses are not subtracted from it.
                this.countdownStartMillis = System.currentTimeMillis();
                this.pausedMillis = 0L;
                break;
            }
            case 2:
                if(this.firstTick) {
                    SoundPlayer.play(2, 0);
                    this.firstTick = false;
                }

                // Whole seconds left, counting down from 3. After 1500 ms of unpaused time it
                // shows 3 - 1 = 2; at 3000 ms it reaches 0, and the bubble then slides out.
                this.countdown = (int)(this.countdownStart - (System.currentTimeMillis() - this.countdownStartMillis - this.pausedMillis) / 1000L);
                this.drawPanel(g, false);
                GraphicsUtil.drawImage(g, GameView.bubbleImage, (this.width >> 1) - (GameView.bubbleImage.getWidth() >> 1), panelBottom - this.rowHeight + (this.rowHeight + 193 >> 1) - (GameView.bubbleImage.getHeight() >> 1));
                GameView.countdownPainter.drawIndices(g, GameView.countdownPainter.toIndices(this.countdown + ""), (this.width >> 1) - (GameView.countdownPainter.measure(this.countdown + "") >> 1), panelBottom - this.rowHeight + (this.rowHeight + 193 >> 1) - (GameView.countdownPainter.getHeight() >> 1));
                if(this.countdown <= 0) {
                    this.frame = 0;
                    this.countdown = 0;
                    this.subState = 3;
                    this.countdownStartMillis = System.currentTimeMillis();
                }
                break;
            case 3: {
                // The bubble slides out to the left, still showing 0.
                int slideX = -((int)((float)this.width / this.stepFrames * this.frame));
                this.drawPanel(g, false);
                GraphicsUtil.drawImage(g, GameView.bubbleImage, slideX + (this.width >> 1) - (GameView.bubbleImage.getWidth() >> 1), panelBottom - this.rowHeight + (this.rowHeight + 193 >> 1) - (GameView.bubbleImage.getHeight() >> 1));
                GameView.countdownPainter.drawIndices(g, GameView.countdownPainter.toIndices(this.countdown + ""), slideX + (this.width >> 1) - (GameView.countdownPainter.measure(this.countdown + "") >> 1), panelBottom - this.rowHeight + (this.rowHeight + 193 >> 1) - (GameView.countdownPainter.getHeight() >> 1));
                if(this.frame < this.stepFrames) {
                    ++this.frame;
                    break;
                }

                this.frame = 0;
                this.subState = 4;
                this.pausedMillis = 0L;
                break;
            }
            case 4: {
                this.drawRoundCounter(g);
                this.drawTimer(g);
                // A new layout is built on the first frame of each round. flipped is then cleared,
                // so later frames of this state reuse the same layout.
                if(this.flipped) {
                    this.lastCorrect = false;
                    if(this.variant == 1) {
                        this.buildRoundLayout();
                    } else {
                        this.buildRoundLayoutAlt();
                    }

                    this.flipped = !this.flipped;
                }

                // The sequence slides in from one and a half widths to the right and reaches 0 at
                // frame stepFrames.
                int slideX = (this.width >> 1) * 3 - (int)((float)((this.width >> 1) * 3) / this.stepFrames * this.frame);
                GameView.setColor(-1, 3);
                this.drawPanel(g, false);
                this.drawSequence(g, slideX, panelBottom);
                if(this.frame < this.stepFrames) {
                    ++this.frame;
                    break;
                }

                this.frame = 0;
                this.subState = 5;
                this.pausedMillis = 0L;
                break;
            }
            // This state only draws. drawSequence or drawTiles steps through the rows or steps and
            // switches to state 6 after the last one.
            case 5:
                this.drawRoundCounter(g);
                this.drawTimer(g);
                GameView.setColor(-1, 3);
                this.drawPanel(g, false);
                this.drawSequence(g, 0, panelBottom);
                break;
            case 6: {
                this.drawRoundCounter(g);
                this.drawTimer(g);
                GameView.setColor(-1, 3);
                int fullWidth = this.width + 4;
                // Keypad slide-in. In the first half the play area stays full height while the
                // sequence slides left. In the second half the option bar grows at the top by
                // rowHeight / 4 per frame, with the options clipped into it, and the stripe below
                // shrinks by the same amount.
                if(this.frame >= this.stepFrames >> 1) {
                    int barTop = this.topOffset;
                    int barHeight;
                    if((barHeight = (int)((float)this.rowHeight / (this.stepFrames >> 1) * (this.frame - (this.stepFrames >> 1)))) <= 4) {
                        barHeight = 4;
                    }

                    GraphicsUtil.drawTiled(g, -2, barTop, fullWidth, barHeight, GameView.barTileImage);
                    GraphicsUtil.pushClip(g);
                    GraphicsUtil.clipRect(g, 0, barTop + 2, this.width, barHeight - 4);
                    this.drawOptions(g, 0, this.topOffset - (this.rowHeight - barHeight) / 2, barHeight - 4);
                    GraphicsUtil.popClip(g);
                    GraphicsUtil.drawTiled(g, -2, barTop + barHeight, fullWidth, this.rowHeight - barHeight + 193, GameView.stripeImage);
                    GraphicsUtil.pushClip(g);
                    GraphicsUtil.clipRect(g, 0, barTop + barHeight + 2, this.width, this.rowHeight - barHeight + 193 - 4);
                    this.drawSequence(g, -((int)((float)((this.width >> 1) * 3) / this.stepFrames * this.frame)), panelBottom);
                    GraphicsUtil.popClip(g);
                } else {
                    GraphicsUtil.drawTiled(g, -2, this.topOffset, fullWidth, this.rowHeight + 193, GameView.stripeImage);
                    GraphicsUtil.pushClip(g);
                    GraphicsUtil.clipRect(g, 0, this.topOffset + 2, this.width, this.rowHeight + 193 - 4);
                    this.drawSequence(g, -((int)((float)((this.width >> 1) * 3) / this.stepFrames * this.frame)), panelBottom);
                    GraphicsUtil.popClip(g);
                }

                // The keypad moves in from the right edge during every frame of this state.
                this.drawKeypad(g, this.width - (int)((float)this.width / this.stepFrames * this.frame), panelBottom);
                if(this.frame < this.stepFrames) {
                    ++this.frame;
                    break;
                }

                // currentIndex restarts at 0, so variant 1 asks the rows in the order they were
                // shown.
                this.currentIndex = 0;
                this.frame = 0;
                if(this.selection == 0) {
                    this.subState = 7;
                    break;
                }

                this.subState = 8;
                break;
            }
            // Awaiting input. drawTimer moves to state 9 on a timeout, and in variant 1 drawKeypad
            // moves to state 8 once every row is right or a wrong mark is made.
            case 7:
                this.drawRoundCounter(g);
                this.drawTimer(g);
                GameView.setColor(-1, 3);
                this.drawBar(g);
                this.drawOptions(g, 0, this.topOffset, this.rowHeight);
                this.drawPanel(g, true);
                this.drawKeypad(g, 0, panelBottom);
                break;
            // Result display with a different text color; it lasts pauseFrames frames unless a key
            // skips it.
            case 8:
                this.drawRoundCounter(g);
                this.drawTimer(g);
                GameView.setColor(4, 3);
                this.drawBar(g);
                this.drawOptions(g, 0, this.topOffset, this.rowHeight);
                this.drawPanel(g, true);
                this.drawKeypad(g, 0, panelBottom);
                if(this.frame < this.pauseFrames) {
                    ++this.frame;
                    break;
                }

                this.subState = 9;
                this.frame = 0;
                break;
            // Slide-out and judging. The option bar shrinks over stepFrames frames while the
            // keypad leaves to the left; after the last frame the round is judged and the next
            // state is chosen.
            case 9: {
                this.drawRoundCounter(g);
                this.drawTimer(g);
                int fullWidth = this.width + 4;
                if(this.frame < this.stepFrames) {
                    int barTop = this.topOffset;
                    int barHeight;
                    // The bar height falls from 7/8 of rowHeight toward 0 across the frames and
                    // never goes below 4.
                    if((barHeight = (int)((float)this.rowHeight / this.stepFrames * (this.stepFrames - this.frame - 1))) <= 4) {
                        barHeight = 4;
                    }

                    GraphicsUtil.drawTiled(g, -2, barTop, fullWidth, barHeight, GameView.barTileImage);
                    GraphicsUtil.pushClip(g);
                    GraphicsUtil.clipRect(g, 0, barTop + 2, this.width, barHeight - 4);
                    this.drawOptions(g, 0, this.topOffset - (this.rowHeight - barHeight) / 2, barHeight - 4);
                    GraphicsUtil.popClip(g);
                    GraphicsUtil.drawTiled(g, -2, barTop + barHeight, fullWidth, this.rowHeight - barHeight + 193, GameView.stripeImage);
                } else {
                    GraphicsUtil.drawTiled(g, -2, this.topOffset, fullWidth, this.rowHeight + 193, GameView.stripeImage);
                }

                int slideX = -((int)((float)this.width / this.stepFrames * this.frame));
                GameView.setColor(-1, 3);
                this.drawKeypad(g, slideX, panelBottom);
                if(this.frame < this.stepFrames) {
                    ++this.frame;
                    // nearEnd blanks the round counter from the second-to-last frame, so the
                    // number does not visibly change when round is incremented.
                    if(this.frame >= this.stepFrames - 1) {
                        this.nearEnd = true;
                    }
                } else {
                    // Variant 1 judges only the last row. Rows are answered in order, a wrong mark
                    // ends input, a row's inputs stay 0 until it is reached, and every generated
                    // row has a nonzero answer. So the last row matches only when all rows were
                    // completed. lastCorrect ends true on a wrong or timed-out round.
                    if(this.variant == 1) {
                        if(this.playerInputs[this.rowCount - 1][0] == this.answers[this.rowCount - 1][0] && this.playerInputs[this.rowCount - 1][1] == this.answers[this.rowCount - 1][1] && this.playerInputs[this.rowCount - 1][2] == this.answers[this.rowCount - 1][2]) {
                            ++this.correctCount;
                            this.lastCorrect = false;
                        } else {
                            this.lastCorrect = true;
                        }
                    } else if(this.selection == this.answer) {
                        ++this.correctCount;
                        this.lastCorrect = false;
                    } else {
                        this.lastCorrect = true;
                    }

                    this.frame = 0;
                    // More rounds remain while round < startRound - 1 + roundLimit. In battle mode
                    // 0, a shared budget that has fallen below 0 ends the game instead of starting
                    // the next round.
                    if(this.round < this.startRound - 1 + this.roundLimit) {
                        if(ScreenManager.battleStarted) {
                            if(ScreenManager.battleMode == 0 && ScreenManager.roundTimeLimit < 0) {
                                this.subState = 10;
                                ScreenManager.battleOver = true;
                            } else {
                                this.subState = 4;
                                ++this.round;
                                this.flipped = !this.flipped;
                                this.nearEnd = false;
                            }
                        } else {
                            this.subState = 4;
                            ++this.round;
                            this.flipped = !this.flipped;
                            this.nearEnd = false;
                        }
                    } else {
                        // Each correct round is worth 100 / roundLimit, plus a time bonus of (100
                        // / roundLimit / 2) × ((timeLimit × correctCount − pauseTotal) / 1000) /
                        // roundLimit, and the total is clamped to 0..100. Example: roundLimit 5, 4
                        // correct, timeLimit 4000 and pauseTotal 8000 give 80 + 10 × 8 / 5 = 96.
                        // Answers slower than timeLimit on average make the bonus negative.
                        float bonus = 100.0F / this.roundLimit / 2.0F * ((this.timeLimit * this.correctCount - this.pauseTotal) / 1000.0F) / this.roundLimit;
                        this.score = (int)(100.0F / this.roundLimit * this.correctCount);
                        this.score = (int)(this.score + bonus);
                        if(this.score > 100) {
                            this.score = 100;
                        } else if(this.score < 0) {
                            this.score = 0;
                        }

                        this.subState = 10;
                    }

                    // In battle mode 2, a single wrong or timed-out round ends the game at once,
                    // scored the same way from the rounds played so far.
                    if(ScreenManager.battleMode == 2 && this.lastCorrect && ScreenManager.battleStarted) {
                        this.subState = 10;
                        ScreenManager.battleOver = true;
                        float bonus = 100.0F / this.roundLimit / 2.0F * ((this.timeLimit * this.correctCount - this.pauseTotal) / 1000.0F) / this.roundLimit;
                        this.score = (int)(100.0F / this.roundLimit * this.correctCount);
                        this.score = (int)(this.score + bonus);
                        if(this.score > 100) {
                            this.score = 100;
                        } else if(this.score < 0) {
                            this.score = 0;
                        }
                    }

                    // Clearing selection makes the next round's keys start unselected.
                    this.selection = 0;
                }

                // pausedMillis is zeroed on every frame of this state, so pauses during the
                // slide-out never reach the next round's timers.
                this.pausedMillis = 0L;
                break;
            }
            // Closing wipe, the reverse of the opening one: the panel first shrinks vertically to
            // a 4-pixel strip, then the strip shrinks toward the center. At the end, state 11 lets
            // nextState finish the screen.
            case 10: {
                int fullWidth = this.width + 4;
                if(this.frame < this.stepFrames >> 1) {
                    int stripY = this.topOffset + (this.rowHeight + 193 >> 1) - (int)((float)(this.rowHeight + 193 >> 1) / (this.stepFrames >> 1) * ((this.stepFrames >> 1) - this.frame - 1)) - 2;
                    int stripHeight;
                    if((stripHeight = (int)((float)(this.rowHeight + 193) / (this.stepFrames >> 1) * ((this.stepFrames >> 1) - this.frame - 1))) <= 4) {
                        stripHeight = 4;
                        stripY -= 2;
                    }

                    GraphicsUtil.drawTiled(g, -2, stripY, this.width + 4, stripHeight, GameView.stripeImage);
                    ++this.frame;
                    break;
                }

                GraphicsUtil.drawTiled(g, (this.width >> 1) - fullWidth / (this.stepFrames >> 1) * ((this.stepFrames >> 1) - (this.frame - (this.stepFrames >> 1)) - 1), this.topOffset + (this.rowHeight + 193 >> 1) - 2, fullWidth / (this.stepFrames >> 1) * ((this.stepFrames >> 1) - (this.frame - (this.stepFrames >> 1)) - 1) << 1, 4, GameView.stripeImage);
                if(this.frame < this.stepFrames - 1) {
                    ++this.frame;
                    break;
                }

                this.frame = 0;
                this.subState = 11;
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

        GraphicsUtil.popClip(g);
    }

    /**
     * Fills the option bar over its full height with the bar tile, reaching two pixels past each
     * side.
     */
    private void drawBar(Graphics g) {
        GraphicsUtil.drawTiled(g, -2, this.topOffset, this.width + 4, this.rowHeight, GameView.barTileImage);
    }

    /**
     * Draws the question line into the option bar at y, shifted horizontally by x. Variant 1 shows
     * strings 195 and 196, on two lines in mode 0 or side by side otherwise. The other variant
     * shows caption A, an animated icon and caption B, with B on its own line in mode 0; the icon
     * is the marker in compact rounds and a walker otherwise.
     */
    private void drawOptions(Graphics g, int x, int y, int visibleHeight) {
        if(this.variant == 1) {
            int spaceWidth = GameView.smallFont.measureWidth(GameView.smallFont.toIndices(" "));
            int firstWidth = GameView.smallFont.measureWidth(GameView.getString(195).toCharArray());
            int secondWidth = GameView.smallFont.measureWidth(GameView.getString(196).toCharArray());
            if(this.mode != 0) {
                // Side-by-side layout: the combined width of both strings plus a space is centered
                // in the area.
                int totalWidth = firstWidth + spaceWidth + secondWidth;
                GameView.smallFont.drawStringAligned(g, 195, x + (this.width >> 1) - (totalWidth >> 1), y + 22 - (GameView.smallFont.lineHeight >> 1), this.width, 4, 0);
                GameView.smallFont.drawStringAligned(g, 196, x + (this.width >> 1) - (totalWidth >> 1) + (firstWidth + spaceWidth), y + 22 - (GameView.smallFont.lineHeight >> 1), this.width, 4, 0);
            } else {
                GameView.smallFont.drawStringAligned(g, 195, x, y + 25 - (GameView.smallFont.lineHeight >> 1), this.width, 2, 0);
                GameView.smallFont.drawStringAligned(g, 196, x, y + 50 - (GameView.smallFont.lineHeight >> 1), this.width, 2, 0);
            }
        } else {
            int spaceWidth = GameView.smallFont.measureWidth(GameView.smallFont.toIndices(" "));
            int firstWidth = GameView.smallFont.measureWidth(GameView.getString(this.labelIdA).toCharArray());
            int secondWidth = GameView.smallFont.measureWidth(GameView.getString(this.labelIdB).toCharArray());
            TileSheet marker = this.compact?this.fallingMarkerSheet:this.walkerDownRight;
            if(this.mode == 0) {
                y += 25;
                int totalWidth = firstWidth + spaceWidth + marker.getTileWidth();
                GameView.smallFont.drawStringAligned(g, this.labelIdA, (this.width >> 1) - (totalWidth >> 1) + x, y - (GameView.smallFont.lineHeight >> 1), this.width, 4, 0);
                marker.draw(g, this.animFrame / 2 == 0?1:0, (this.width >> 1) - (totalWidth >> 1) + x + (0 + (firstWidth + spaceWidth)), y - (marker.getTileHeight() >> 1));
                y += 25;
                GameView.smallFont.drawStringAligned(g, this.labelIdB, x, y - (GameView.smallFont.lineHeight >> 1), this.width, 2, 0);
            } else {
                y += 22;
                int totalWidth = firstWidth + spaceWidth + marker.getTileWidth() + spaceWidth + secondWidth;
                GameView.smallFont.drawStringAligned(g, this.labelIdA, (this.width >> 1) - (totalWidth >> 1) + x, y - (GameView.smallFont.lineHeight >> 1), this.width, 4, 0);
                int offset = 0 + (firstWidth + spaceWidth);
                marker.draw(g, this.animFrame / 2 == 0?1:0, (this.width >> 1) - (totalWidth >> 1) + x + offset, y - (marker.getTileHeight() >> 1));
                offset += marker.getTileWidth() + spaceWidth;
                GameView.smallFont.drawStringAligned(g, this.labelIdB, (this.width >> 1) - (totalWidth >> 1) + x + offset, y - (GameView.smallFont.lineHeight >> 1), this.width, 4, 0);
            }

            // The icon animates here, so animFrame also advances on frames that draw only the
            // options.
            this.animFrame = (this.animFrame + 1) % 4;
        }
    }

    /**
     * Tiles the stripe background either over the bar and the play area together, or only over the
     * 193-pixel play area when the bar is drawn separately.
     */
    private void drawPanel(Graphics g, boolean lowerOnly) {
        int panelTop = this.topOffset;
        if(lowerOnly) {
            GraphicsUtil.drawTiled(g, -2, panelTop + this.rowHeight, this.width + 4, 193, GameView.stripeImage);
        } else {
            GraphicsUtil.drawTiled(g, -2, panelTop, this.width + 4, this.rowHeight + 193, GameView.stripeImage);
        }

    }

    /**
     * Draws variant 1's sequence: three houses in a row, each 81 pixels right of and 33 below the
     * previous, with the current row's walkers drawn between each house and its roof. It also runs
     * the row timer. A row starts on its first state-5 frame, its walkers move for 2833 ms, and at
     * 3333 ms the next row begins; after the last row the state becomes 6. Other variants go to
     * drawTiles.
     */
    private void drawSequence(Graphics g, int x, int y) {
        if(this.variant == 1) {
            long now = System.currentTimeMillis();
            int originX = x + (this.width >> 1) - 208;
            int originY = y - this.rowHeight + (this.rowHeight + 193 >> 1) - 116;
            // hintStartMillis is -1 between rows, so the next row's timer starts on the first
            // frame that row is drawn in state 5.
            if(this.subState == 5 && this.hintStartMillis == -1L) {
                this.hintStartMillis = System.currentTimeMillis();
                this.pausedMillis = 0L;
            }

            // Outside state 5, hintStartMillis may be -1 and this value then becomes very large,
            // but it is used only after a row has started.
            int hintElapsed = (int)(now - this.hintStartMillis - this.pausedMillis);
            // In state 6 the caller has already clipped the sliding area, so no clip is pushed
            // here.
            if(this.subState != 6) {
                GraphicsUtil.pushClip(g);
                GraphicsUtil.clipRect(g, 0, y - this.rowHeight + 2, this.width, this.rowHeight + 193 - 4);
            }

            // Ground tiles for each house: a path stepping 23 pixels left and 13 down from step 2
            // to 12, with extra tiles at step 2, including a back row for the third house.
            for(int house = 0; house < 3; ++house) {
                for(int step = 2; step <= 12; ++step) {
                    if(step == 2) {
                        if(house == 0) {
                            GraphicsUtil.drawImage(g, GameView.tileImage, originX + 135 - 23 * (step - 2) - 54 + house * 27 * 3, originY + 82 + 13 * (step - 2) - 22 + house * 11 * 3);
                            GraphicsUtil.drawImage(g, GameView.tileImage, originX + 135 - 23 * (step - 1) - 54 + house * 27 * 3, originY + 82 + 13 * (step - 1) - 22 + house * 11 * 3);
                            GraphicsUtil.drawImage(g, GameView.tileImage, originX + 135 - step * 23 - 54 + house * 27 * 3, originY + 82 + step * 13 - 22 + house * 11 * 3);
                        }

                        GraphicsUtil.drawImage(g, GameView.tileImage, originX + 135 - step * 23 - 27 + house * 27 * 3, originY + 82 + step * 13 - 11 + house * 11 * 3);
                    }

                    GraphicsUtil.drawImage(g, GameView.tileImage, originX + 135 - step * 23 + house * 27 * 3, originY + 82 + step * 13 + house * 11 * 3);
                    if(step == 2) {
                        GraphicsUtil.drawImage(g, GameView.tileImage, originX + 135 - step * 23 + 27 + house * 27 * 3, originY + 82 + step * 13 + 11 + house * 11 * 3);
                        if(house == 2) {
                            for(int back = 4; back >= 0; --back) {
                                if(back == 4) {
                                    GraphicsUtil.drawImage(g, GameView.tileImage, originX + 135 - 23 * (step - back) + 27 + house * 27 * 3, originY + 82 + 13 * (step - back) + 11 + house * 11 * 3);
                                }

                                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 135 - 23 * (step - back) + 54 + house * 27 * 3, originY + 82 + 13 * (step - back) + 22 + house * 11 * 3);
                            }
                        }
                    }
                }

                GraphicsUtil.drawImage(g, this.houseImage, originX + 90 + house * 27 * 3, originY + 83 + house * 11 * 3);
                // Walkers move at progress = 0.04 × elapsed ms, reaching 100 % of the path at 2500
                // ms; they keep going until 2833 ms, about 113 % along, and are then no longer
                // drawn.
                if(this.subState == 5 && hintElapsed < 2833) {
                    TileSheet walker = null;
                    TileSheet trail = null;
                    int trailX = 0;
                    int trailY = 0;
                    int[] from = this.centerPos;
                    int[] to = this.bottomLeftPos;
                    float progress = 0.04F * hintElapsed;
                    // Value 1 walks from bottomLeftPos into the house with the up-right walker and
                    // its trail drawn over it. Value 2 walks out toward bottomLeftPos with the
                    // down-left walker and its trail drawn under it.
                    switch(this.answers[this.currentIndex][house]) {
                    case 1:
                        from = this.bottomLeftPos;
                        to = this.centerPos;
                        walker = this.walkerUpRight;
                        trail = this.risingTrailSheet;
                        trailX = -(trail.getTileWidth() >> 3) * 11;
                        trailY = trail.getTileHeight() >> 2;
                        break;
                    case 2:
                        from = this.centerPos;
                        to = this.bottomLeftPos;
                        walker = this.walkerDownLeft;
                        trail = this.risingTrailSheet;
                        trailX = trail.getTileWidth() >> 1;
                        trailY = -trail.getTileHeight();
                        break;
                    default:
                        break;
                    }

                    if(this.answers[this.currentIndex][house] != 0) {
                        int dx = to[0] - from[0];
                        int dy = to[1] - from[1];
                        // Linear interpolation along the path: at progress 50 a walker stands
                        // halfway between from and to.
                        int posX = (int)(from[0] + dx / 100.0F * progress);
                        int posY = (int)(from[1] + dy / 100.0F * progress);
                        if(this.answers[this.currentIndex][house] == 2) {
                            trail.draw(g, this.animFrame, originX + posX + trailX + house * 27 * 3, originY + posY + trailY + house * 11 * 3);
                        }

                        walker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX - (walker.getTileWidth() >> 1) + house * 27 * 3, originY + posY - (walker.getTileHeight() >> 1) + house * 11 * 3);
                        if(this.answers[this.currentIndex][house] == 1) {
                            trail.draw(g, this.animFrame, originX + posX + trailX + house * 27 * 3, originY + posY + trailY + house * 11 * 3);
                        }
                    }
                }

                // Only the third house gets a door image, drawn before its roof.
                if(house == 2) {
                    GraphicsUtil.drawImage(g, this.doorImage, originX + 90 + this.roofImage.getWidth() - this.doorImage.getWidth() + house * 27 * 3, originY + 76 + house * 11 * 3);
                }

                GraphicsUtil.drawImage(g, this.roofImage, originX + 90 + house * 27 * 3, originY + 20 + house * 11 * 3);
                // Each roof carries the label tile matching its house index; the keypad header
                // shows the same tiles above its columns.
                this.roofLabelSheet.draw(g, house, originX + 90 + house * 27 * 3 + (this.roofImage.getWidth() >> 1) - (this.roofLabelSheet.getTileWidth() >> 1), originY + 20 + house * 11 * 3 + (this.roofLabelSheet.getTileHeight() >> 1));
            }

            GraphicsUtil.drawImage(g, GameView.counterImage, originX + 104 - (GameView.counterImage.getWidth() >> 1), originY + 34);
            // The counter shows the current row number over rowCount, capped so it never exceeds
            // rowCount.
            int shownIndex;
            if((shownIndex = this.currentIndex + 1) > this.rowCount) {
                --shownIndex;
            }

            GameView.numberPainter.drawIndices(g, GameView.numberPainter.toIndices(shownIndex + ""), originX + 104 - (GameView.numberPainter.measure(shownIndex + "") >> 1), originY + 34 + GameView.counterImage.getHeight() / 3 - GameView.numberPainter.getHeight());
            GameView.numberPainter.drawIndices(g, GameView.numberPainter.toIndices(this.rowCount + ""), originX + 104 - (GameView.numberPainter.measure(this.rowCount + "") >> 1), originY + 34 + (GameView.counterImage.getHeight() / 3 << 1));
            if(this.subState != 6) {
                GraphicsUtil.popClip(g);
            }

            // Once 3333 ms have passed, the next row starts. Clearing hintStartMillis makes that
            // row's timer start on its first state-5 frame.
            if(this.hintStartMillis != -1L && hintElapsed > 3333) {
                ++this.currentIndex;
                this.pausedMillis = 0L;
                this.hintStartMillis = -1L;
            }

            if(this.currentIndex >= this.rowCount) {
                this.subState = 6;
                this.startTime = System.currentTimeMillis();
            }

            this.animFrame = (this.animFrame + 1) % 4;
        } else {
            this.drawTiles(g, x, y);
        }
    }

    /**
     * Draws the single-house scene and, in state 5, runs the current step's animation. Hard mode
     * adds three extra streets crossed by random decorative walkers. The two main streets through
     * the house are tiled next, and the step's walkers enter from, and leave toward, the four
     * street ends between the house and roof images. Once currentIndex reaches stepCount the state
     * becomes 6.
     */
    private void drawTiles(Graphics g, int x, int y) {
        int originX = x + (this.width >> 1) - 208;
        int originY = y - this.rowHeight + (this.rowHeight + 193 >> 1) - 100;
        long now = System.currentTimeMillis();
        if(this.subState != 6) {
            GraphicsUtil.pushClip(g);
            GraphicsUtil.clipRect(g, 0, y - this.rowHeight + 2, this.width, this.rowHeight + 193 - 4);
        }

        if(this.hard) {
            // Decorative walkers on the extra streets.
            for(int i = -10; i <= 10; ++i) {
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 + i * 27, originY + 90 + i * 11 - 121);
            }

            // A new walk starts on almost every idle frame, because randomInt(0, 100) > 0 fails
            // only on 0; the direction is picked as an even chance.
            if(!this.animA) {
                if(GraphicsUtil.randomInt(0, 100) > 0) {
                    this.animA = true;
                    this.startPosA[0] = -1;
                    this.reverseA = GraphicsUtil.randomInt(0, 100) > 50;
                }
            } else {
                if(this.startPosA[0] == -1) {
                    this.startPosA[0] = this.arrowRectA[0];
                    this.startPosA[1] = this.arrowRectA[1];
                    this.startMillisA = now;
                }

                // With reverseA the walk goes from the first point to the second, using the
                // down-right walker with the trail drawn under it and its frames counted
                // backwards. Otherwise the up-left walker goes back, with the trail drawn over it.
                int[] from = new int[2];
                int[] to = new int[2];
                TileSheet walker;
                TileSheet trail;
                int trailX;
                int trailY;
                if(this.reverseA) {
                    from[0] = this.arrowRectA[0];
                    from[1] = this.arrowRectA[1];
                    to[0] = this.arrowRectA[2];
                    to[1] = this.arrowRectA[3];
                    walker = this.walkerDownRight;
                    trail = this.fallingTrailSheet;
                    trailX = -(trail.getTileWidth() >> 1) * 3;
                    trailY = -trail.getTileHeight();
                } else {
                    from[0] = this.arrowRectA[2];
                    from[1] = this.arrowRectA[3];
                    to[0] = this.arrowRectA[0];
                    to[1] = this.arrowRectA[1];
                    walker = this.walkerUpLeft;
                    trail = this.fallingTrailSheet;
                    trailX = (trail.getTileWidth() >> 3) * 3;
                    trailY = trail.getTileHeight() >> 1;
                }

                int dx = to[0] - from[0];
                int dy = to[1] - from[1];
                int walkElapsed;
                // Nothing is drawn while the start time lies ahead or pauses exceed the time
                // walked. The walk covers the path in 2000 ms, at 5 % per 100 ms, and then frees
                // the street for a new one.
                if(now >= this.startMillisA && (walkElapsed = (int)(now - this.startMillisA - this.pausedMillis)) >= 0) {
                    if(walkElapsed < 2000) {
                        float progress = 0.05F * walkElapsed;
                        int posX = (int)(from[0] + dx / 100.0F * progress);
                        int posY = (int)(from[1] + dy / 100.0F * progress);
                        if(this.reverseA) {
                            trail.draw(g, 3 - this.animFrame, originX + posX + trailX, originY + posY + trailY);
                        }

                        walker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX - (walker.getTileWidth() >> 1), originY + posY - (walker.getTileHeight() >> 1));
                        if(!this.reverseA) {
                            trail.draw(g, this.animFrame, originX + posX + trailX, originY + posY + trailY);
                        }
                    } else {
                        this.animA = false;
                    }
                }
            }

            for(int i = -10; i <= 10; ++i) {
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 + i * 27, originY + 90 + i * 11 + 99);
            }

            // Street B repeats street A's logic with its own fields, one row of tiles 220 pixels
            // lower.
            if(!this.animB) {
                if(GraphicsUtil.randomInt(0, 100) > 0) {
                    this.animB = true;
                    this.startPosB[0] = -1;
                    this.reverseB = GraphicsUtil.randomInt(0, 100) > 50;
                }
            } else {
                if(this.startPosB[0] == -1) {
                    this.startPosB[0] = this.arrowRectB[0];
                    this.startPosB[1] = this.arrowRectB[1];
                    this.startMillisB = now;
                }

                int[] from = new int[2];
                int[] to = new int[2];
                TileSheet walker;
                TileSheet trail;
                int trailX;
                int trailY;
                if(this.reverseB) {
                    from[0] = this.arrowRectB[0];
                    from[1] = this.arrowRectB[1];
                    to[0] = this.arrowRectB[2];
                    to[1] = this.arrowRectB[3];
                    walker = this.walkerDownRight;
                    trail = this.fallingTrailSheet;
                    trailX = -(trail.getTileWidth() >> 1) * 3;
                    trailY = -trail.getTileHeight();
                } else {
                    from[0] = this.arrowRectB[2];
                    from[1] = this.arrowRectB[3];
                    to[0] = this.arrowRectB[0];
                    to[1] = this.arrowRectB[1];
                    walker = this.walkerUpLeft;
                    trail = this.fallingTrailSheet;
                    trailX = (trail.getTileWidth() >> 3) * 3;
                    trailY = trail.getTileHeight() >> 1;
                }

                int dx = to[0] - from[0];
                int dy = to[1] - from[1];
                int walkElapsed;
                if(now >= this.startMillisB && (walkElapsed = (int)(now - this.startMillisB - this.pausedMillis)) >= 0) {
                    if(walkElapsed < 2000) {
                        float progress = 0.05F * walkElapsed;
                        int posX = (int)(from[0] + dx / 100.0F * progress);
                        int posY = (int)(from[1] + dy / 100.0F * progress);
                        if(this.reverseB) {
                            trail.draw(g, 3 - this.animFrame, originX + posX + trailX, originY + posY + trailY);
                        }

                        walker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX - (walker.getTileWidth() >> 1), originY + posY - (walker.getTileHeight() >> 1));
                        if(!this.reverseB) {
                            trail.draw(g, this.animFrame, originX + posX + trailX, originY + posY + trailY);
                        }
                    } else {
                        this.animB = false;
                    }
                }
            }

            for(int i = -10; i <= 10; ++i) {
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 - i * 23 + 104, originY + 90 + i * 13 + 88);
            }

            // Street C follows the other diagonal, so it uses the rising trail and walkers facing
            // down-left or up-right.
            if(!this.animC) {
                if(GraphicsUtil.randomInt(0, 100) > 0) {
                    this.animC = true;
                    this.startPosC[0] = -1;
                    this.reverseC = GraphicsUtil.randomInt(0, 100) > 50;
                }
            } else {
                if(this.startPosC[0] == -1) {
                    this.startPosC[0] = this.arrowRectC[0];
                    this.startPosC[1] = this.arrowRectC[1];
                    // Street C's walker appears 666 ms after its walk is picked.
                    this.startMillisC = now + 666L;
                }

                int[] from = new int[2];
                int[] to = new int[2];
                TileSheet walker;
                TileSheet trail;
                int trailX;
                int trailY;
                if(this.reverseC) {
                    from[0] = this.arrowRectC[0];
                    from[1] = this.arrowRectC[1];
                    to[0] = this.arrowRectC[2];
                    to[1] = this.arrowRectC[3];
                    walker = this.walkerDownLeft;
                    trail = this.risingTrailSheet;
                    trailX = trail.getTileWidth() >> 1;
                    trailY = -trail.getTileHeight();
                } else {
                    from[0] = this.arrowRectC[2];
                    from[1] = this.arrowRectC[3];
                    to[0] = this.arrowRectC[0];
                    to[1] = this.arrowRectC[1];
                    walker = this.walkerUpRight;
                    trail = this.risingTrailSheet;
                    trailX = -(trail.getTileWidth() >> 3) * 11;
                    trailY = trail.getTileHeight() >> 2;
                }

                int dx = to[0] - from[0];
                int dy = to[1] - from[1];
                int walkElapsed;
                if(now >= this.startMillisC && (walkElapsed = (int)(now - this.startMillisC - this.pausedMillis)) >= 0) {
                    if(walkElapsed < 2000) {
                        float progress = 0.05F * walkElapsed;
                        int posX = (int)(from[0] + dx / 100.0F * progress);
                        int posY = (int)(from[1] + dy / 100.0F * progress);
                        if(this.reverseC) {
                            trail.draw(g, 3 - this.animFrame, originX + posX + trailX, originY + posY + trailY);
                        }

                        walker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX - (walker.getTileWidth() >> 1), originY + posY - (walker.getTileHeight() >> 1));
                        if(!this.reverseC) {
                            trail.draw(g, this.animFrame, originX + posX + trailX, originY + posY + trailY);
                        }
                    } else {
                        this.animC = false;
                    }
                }
            }
        }

        // The main streets leave out i = -1 to 1, where the house stands; the extra tiles at i =
        // -2 and i = 2 widen the streets next to it.
        for(int i = -10; i <= 10; ++i) {
            if(i < -1 || i > 1) {
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 - i * 23, originY + 90 + i * 13);
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 + i * 27, originY + 90 + i * 11);
            }

            if(i == -2) {
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 - i * 23 + 27, originY + 90 + i * 13 + 11);
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 - i * 23 + 54, originY + 90 + i * 13 + 22);
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 - i * 23 + 54 - 23, originY + 90 + i * 13 + 22 + 13);
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 + i * 27 - 23, originY + 90 + i * 11 + 13);
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 + i * 27 - 46, originY + 90 + i * 11 + 26);
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 + i * 27 - 46 + 27, originY + 90 + i * 11 + 26 + 11);
            }

            if(i == 2) {
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 - i * 23 + 27, originY + 90 + i * 13 + 11);
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 + i * 27 - 23, originY + 90 + i * 11 + 13);
                GraphicsUtil.drawImage(g, GameView.tileImage, originX + 183 - i * 23 + 54, originY + 90 + i * 13 + 22);
            }
        }

        // The house is drawn before the walkers and the roof after them, so walkers reaching the
        // center pass between the two images.
        GraphicsUtil.drawImage(g, this.houseImage, originX + 136, originY + 90);
        GraphicsUtil.drawImage(g, this.doorImage, originX + 136 + this.roofImage.getWidth() - this.doorImage.getWidth(), originY + 84);
        // Walkers are animated only in state 5; during the slides only the ground, house and roof
        // are drawn.
        if(this.subState == 5 && this.currentIndex < this.stepCount) {
            // Phases: 0 setup, 1 walkers enter, 2 pause, 3 walkers leave, 4 pause, 5 enter and leave together.
            if(this.canDrawA && this.canDrawB && this.pausedMillis == 0L) {
                switch(this.animPhase) {
                case 0:
                    // Counts are unpacked per direction, three bits each: entries from the low
                    // half of mask and exits from the high half.
                    this.countsA[0] = unpackField(this.mask[this.currentIndex], 0, this.ascending);
                    this.countsA[1] = unpackField(this.mask[this.currentIndex], 1, this.ascending);
                    this.countsA[2] = unpackField(this.mask[this.currentIndex], 2, this.ascending);
                    this.countsA[3] = unpackField(this.mask[this.currentIndex], 3, this.ascending);
                    this.countsB[0] = unpackField(this.mask[this.currentIndex], 0, this.descending);
                    this.countsB[1] = unpackField(this.mask[this.currentIndex], 1, this.descending);
                    this.countsB[2] = unpackField(this.mask[this.currentIndex], 2, this.descending);
                    this.countsB[3] = unpackField(this.mask[this.currentIndex], 3, this.descending);

                    // Clearing every start time makes each walker of this step get a fresh start
                    // time on its first drawn frame.
                    for(int slot = 0; slot < 4; ++slot) {
                        for(int n = 0; n < 5; ++n) {
                            this.tileTimesA[slot][n] = -1L;
                            this.tileTimesB[slot][n] = -1L;
                        }
                    }

                    // Flows 1 and 3 run entries and exits together in phase 5; the other flows run
                    // entries, a pause, then exits, starting at phase 1.
                    if(this.kindMode[this.currentIndex] != 1 && this.kindMode[this.currentIndex] != 3) {
                        this.animPhase = 1;
                    } else {
                        this.animPhase = 5;
                    }

                    // The marked entering walker is in a random direction if that direction has
                    // walkers, otherwise in the first direction that has some. hintCountA is its
                    // position in that queue.
                    if(this.hasBonusA[this.currentIndex]) {
                        int pick = GraphicsUtil.randomInt(0, 3);
                        if(this.countsA[pick] <= 0) {
                            for(int slot = 0; slot < 4; ++slot) {
                                if(this.countsA[slot] > 0) {
                                    this.hintSlotA = this.slotIds[slot];
                                    this.hintCountA = GraphicsUtil.randomInt(0, this.countsA[slot] - 1);
                                    break;
                                }
                            }
                        } else {
                            this.hintSlotA = this.slotIds[pick];
                            this.hintCountA = GraphicsUtil.randomInt(0, this.countsA[pick] - 1);
                        }
                    }

                    // Same choice for the marked leaving walker. The break inside leaves the
                    // switch once a random direction with walkers is found.
                    if(this.hasBonusB[this.currentIndex]) {
                        int pick = GraphicsUtil.randomInt(0, 3);
                        if(this.countsB[pick] > 0) {
                            this.hintSlotB = this.slotIds[pick];
                            this.hintCountB = GraphicsUtil.randomInt(0, this.countsB[pick] - 1);
                            break;
                        }

                        for(int slot = 0; slot < 4; ++slot) {
                            if(this.countsB[slot] > 0) {
                                this.hintSlotB = this.slotIds[slot];
                                this.hintCountB = GraphicsUtil.randomInt(0, this.countsB[slot] - 1);
                                break;
                            }
                        }
                    }
                    break;
                // Entries are done: pauseStart is reset so that phase 2 starts a new 500 ms pause.
                case 1:
                    this.pauseStart = -1L;
                    this.animPhase = 2;
                    break;
                case 2:
                    this.animPhase = 3;
                    break;
                case 3:
                case 5:
                    this.pauseStart = -1L;
                    this.animPhase = 4;
                    break;
                // The step is over; the next step begins at phase 0 on the next frame that allows
                // a phase change.
                case 4:
                    this.animPhase = 0;
                    ++this.currentIndex;
                    break;
                default:
                    break;
                }
            }

            long frameTime = System.currentTimeMillis();
            this.canDrawA = true;
            this.canDrawB = true;
            // Entering walkers are drawn only in phases 1 and 5, each heading from its street end
            // to centerPos.
            if(this.animPhase != 1 && this.animPhase != 5) {
                this.canDrawA = true;
            } else {
                int[] target = this.centerPos;
                for(int slot = 0; slot < 4; ++slot) {
                    if(this.countsA[slot] > 0) {
                        int[] from;
                        TileSheet walker;
                        TileSheet marker;
                        int markerX;
                        int markerY;
                        TileSheet trail;
                        int trailX;
                        int trailY;
                        // Each direction sets its start point, the walker facing, the marker and
                        // trail sheets, and the offsets that place the trail and marker relative
                        // to the walker.
                        if(slot == 0) {
                            from = this.leftPos;
                            walker = this.walkerDownRight;
                            marker = this.fallingMarkerSheet;
                            markerX = -(marker.getTileWidth() >> 2) * 6;
                            markerY = -(marker.getTileHeight() >> 2) << 2;
                            trail = this.fallingTrailSheet;
                            trailX = -(trail.getTileWidth() >> 1) * 3;
                            trailY = -trail.getTileHeight();
                        } else if(slot == 1) {
                            from = this.bottomRightPos;
                            walker = this.walkerUpLeft;
                            marker = this.fallingMarkerSheet;
                            markerX = (marker.getTileWidth() >> 3) * 5;
                            markerY = -(marker.getTileHeight() >> 3);
                            trail = this.fallingTrailSheet;
                            trailX = (trail.getTileWidth() >> 3) * 3;
                            trailY = trail.getTileHeight() >> 1;
                        } else if(slot == 2) {
                            from = this.rightPos;
                            walker = this.walkerDownLeft;
                            marker = this.risingMarkerSheet;
                            markerX = marker.getTileWidth() >> 2;
                            markerY = -marker.getTileHeight();
                            trail = this.risingTrailSheet;
                            trailX = trail.getTileWidth() >> 1;
                            trailY = -trail.getTileHeight();
                        } else {
                            from = this.bottomLeftPos;
                            walker = this.walkerUpRight;
                            marker = this.risingMarkerSheet;
                            markerX = -(marker.getTileWidth() >> 1) * 3;
                            markerY = 0;
                            trail = this.risingTrailSheet;
                            trailX = -(trail.getTileWidth() >> 3) * 11;
                            trailY = trail.getTileHeight() >> 2;
                        }

                        int dx = target[0] - from[0];
                        int dy = target[1] - from[1];
                        // Walkers of one direction follow each other 666 ms apart, or 800 ms after
                        // the marked one. Example: three walkers with the first marked start at t,
                        // t + 800 and t + 1466.
                        for(int n = 0; n < this.countsA[slot]; ++n) {
                            boolean hinted = this.hasBonusA[this.currentIndex] && this.hintSlotA == slot;
                            if(this.tileTimesA[slot][n] == -1L) {
                                if(n == 0) {
                                    this.tileTimesA[slot][n] = frameTime;
                                } else {
                                    // Assigning a later walker's start time also zeroes
                                    // pausedMillis.
                                    this.pausedMillis = 0L;
                                    if(hinted && this.hintCountA == n - 1) {
                                        this.tileTimesA[slot][n] = this.tileTimesA[slot][n - 1] + 800L;
                                    } else {
                                        this.tileTimesA[slot][n] = this.tileTimesA[slot][n - 1] + 666L;
                                    }
                                }
                            }

                            int walkElapsed;
                            if(frameTime >= this.tileTimesA[slot][n] && (walkElapsed = (int)(frameTime - this.tileTimesA[slot][n] - this.pausedMillis)) >= 0) {
                                int delay;
                                // Walkers from slots 1 and 3 stay visible 333 ms longer, so they
                                // go on to about 117 % of the path; walkers from slots 0 and 2
                                // disappear at 100 % after 2000 ms.
                                if(slot != 1 && slot != 3) {
                                    delay = 0;
                                } else {
                                    delay = 333;
                                }

                                if(walkElapsed < delay + 2000) {
                                    // While any walker is visible, the phase cannot advance.
                                    this.canDrawA = false;
                                    float progress = 0.05F * walkElapsed;
                                    int posX = (int)(from[0] + dx / 100.0F * progress);
                                    int posY = (int)(from[1] + dy / 100.0F * progress);
                                    // The draw order depends on direction: for slots 0 and 2 the
                                    // trail and marker go under the walker, for slots 1 and 3 over
                                    // it.
                                    if(slot == 0 || slot == 2) {
                                        trail.draw(g, 3 - this.animFrame, originX + posX + trailX, originY + posY + trailY);
                                        if(hinted && this.hintCountA == n) {
                                            marker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX + markerX, originY + posY + markerY);
                                        }
                                    }

                                    walker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX - (walker.getTileWidth() >> 1), originY + posY - (walker.getTileHeight() >> 1));
                                    if(slot == 1 || slot == 3) {
                                        trail.draw(g, this.animFrame, originX + posX + trailX, originY + posY + trailY);
                                        if(hinted && this.hintCountA == n) {
                                            marker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX + markerX, originY + posY + markerY);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Leaving walkers are drawn in phases 3 and 5, each heading from centerPos to its
            // street end.
            if(this.animPhase != 3 && this.animPhase != 5) {
                this.canDrawB = true;
            } else {
                int[] start = this.centerPos;
                for(int slot = 0; slot < 4; ++slot) {
                    if(this.countsB[slot] > 0) {
                        int[] to;
                        TileSheet walker;
                        TileSheet marker;
                        int markerX;
                        int markerY;
                        TileSheet trail;
                        int trailX;
                        int trailY;
                        if(slot == 0) {
                            to = this.leftPos;
                            walker = this.walkerUpLeft;
                            marker = this.fallingMarkerSheet;
                            markerX = (marker.getTileWidth() >> 3) * 5;
                            markerY = -(marker.getTileHeight() >> 3);
                            trail = this.fallingTrailSheet;
                            trailX = (trail.getTileWidth() >> 3) * 3;
                            trailY = trail.getTileHeight() >> 1;
                        } else if(slot == 1) {
                            to = this.bottomRightPos;
                            walker = this.walkerDownRight;
                            marker = this.fallingMarkerSheet;
                            markerX = -(marker.getTileWidth() >> 2) * 6;
                            markerY = -(marker.getTileHeight() >> 2) << 2;
                            trail = this.fallingTrailSheet;
                            trailX = -(trail.getTileWidth() >> 1) * 3;
                            trailY = -trail.getTileHeight();
                        } else if(slot == 2) {
                            to = this.rightPos;
                            walker = this.walkerUpRight;
                            marker = this.risingMarkerSheet;
                            markerX = -(marker.getTileWidth() >> 1) * 3;
                            markerY = 0;
                            trail = this.risingTrailSheet;
                            trailX = -(trail.getTileWidth() >> 3) * 11;
                            trailY = trail.getTileHeight() >> 2;
                        } else {
                            to = this.bottomLeftPos;
                            walker = this.walkerDownLeft;
                            marker = this.risingMarkerSheet;
                            markerX = marker.getTileWidth() >> 2;
                            markerY = -marker.getTileHeight();
                            trail = this.risingTrailSheet;
                            trailX = trail.getTileWidth() >> 1;
                            trailY = -trail.getTileHeight();
                        }

                        int dx = to[0] - start[0];
                        int dy = to[1] - start[1];
                        for(int n = 0; n < this.countsB[slot]; ++n) {
                            boolean hinted = this.hasBonusB[this.currentIndex] && this.hintSlotB == slot;
                            if(this.tileTimesB[slot][n] == -1L) {
                                if(n == 0) {
                                    this.tileTimesB[slot][n] = frameTime;
                                } else {
                                    this.pausedMillis = 0L;
                                    if(hinted && this.hintCountB == n - 1) {
                                        this.tileTimesB[slot][n] = this.tileTimesB[slot][n - 1] + 800L;
                                    } else {
                                        this.tileTimesB[slot][n] = this.tileTimesB[slot][n - 1] + 666L;
                                    }
                                }
                            }

                            // Walkers toward slots 0 and 2 stay hidden for their first 333 ms
                            // while still blocking the phase. Progress counts from their start, so
                            // they appear about 17 % along the path and stop at about 117 %.
                            // Walkers toward slots 1 and 3 show at once, for 2000 ms.
                            if(frameTime >= this.tileTimesB[slot][n]) {
                                int walkElapsed = (int)(frameTime - this.tileTimesB[slot][n] - this.pausedMillis);
                                int delay;
                                if(slot != 0 && slot != 2) {
                                    delay = 0;
                                } else {
                                    delay = 333;
                                }

                                if(walkElapsed >= delay) {
                                    if(walkElapsed < delay + 2000) {
                                        this.canDrawB = false;
                                        float progress = 0.05F * walkElapsed;
                                        int posX = (int)(start[0] + dx / 100.0F * progress);
                                        int posY = (int)(start[1] + dy / 100.0F * progress);
                                        if(slot == 1 || slot == 3) {
                                            trail.draw(g, this.animFrame, originX + posX + trailX, originY + posY + trailY);
                                            if(hinted && this.hintCountB == n) {
                                                marker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX + markerX, originY + posY + markerY);
                                            }
                                        }

                                        // Leaving walkers choose their tile with animFrame / 2,
                                        // giving 0, 0, 1, 1 across the four frames.
                                        walker.draw(g, this.animFrame / 2, originX + posX - (walker.getTileWidth() >> 1), originY + posY - (walker.getTileHeight() >> 1));
                                        if(slot == 0 || slot == 2) {
                                            trail.draw(g, 3 - this.animFrame, originX + posX + trailX, originY + posY + trailY);
                                            if(hinted && this.hintCountB == n) {
                                                marker.draw(g, this.animFrame / 2 == 0?1:0, originX + posX + markerX, originY + posY + markerY);
                                            }
                                        }
                                    }
                                } else {
                                    this.canDrawB = false;
                                }
                            }
                        }
                    }
                }
            }

            // Phases 2 and 4 are 500 ms pauses. pauseStart is set on their first frame, and both
            // flags stay false until the pause is over.
            if(this.animPhase == 2) {
                if(this.pauseStart == -1L) {
                    this.pausedMillis = 0L;
                    this.pauseStart = System.currentTimeMillis();
                }

                if(frameTime - this.pauseStart < 500L) {
                    this.canDrawA = false;
                    this.canDrawB = false;
                } else {
                    this.canDrawA = true;
                    this.canDrawB = true;
                }
            }

            if(this.animPhase == 4) {
                if(this.pauseStart == -1L) {
                    this.pausedMillis = 0L;
                    this.pauseStart = System.currentTimeMillis();
                }

                if(frameTime - this.pauseStart < 500L) {
                    this.canDrawA = false;
                    this.canDrawB = false;
                } else {
                    this.canDrawA = true;
                    this.canDrawB = true;
                }
            }

            // With nothing moving and no pause running, pausedMillis is zeroed so pauses are
            // counted afresh from here.
            if(this.canDrawA && this.canDrawB) {
                this.pausedMillis = 0L;
            }

            this.animFrame = (this.animFrame + 1) % 4;
        }

        // The roof is drawn last, so walkers at the center are covered by it.
        GraphicsUtil.drawImage(g, this.roofImage, originX + 136, originY + 27);
        if(this.subState != 6) {
            GraphicsUtil.popClip(g);
        }

        // Once every step has played, input begins and its timer starts now.
        if(this.currentIndex >= this.stepCount) {
            this.subState = 6;
            this.startTime = System.currentTimeMillis();
        }

    }

    /**
     * Draws variant 1's answer grid. It has a header row of the three house labels, an entry row
     * with the up-right walker and an exit row with the down-left walker, one column per house,
     * plus a row counter. Marked cells are tinted and overlaid with tile 4 when the mark matches
     * the answer, or tile 3 when not. In state 7 it also judges the current row. The other variant
     * goes to drawKeypadIcons.
     */
    private void drawKeypad(Graphics g, int x, int y) {
        if(this.variant == 1) {
            int gridX = x + (this.width - GameView.cellSheet.getTileWidth() >> 1);
            int gridY = y + 96 - (GameView.cellSheet.getTileHeight() >> 1);
            int stepX = GameView.cellSheet.getTileWidth() + 5;
            int stepY = GameView.cellSheet.getTileHeight() + 5;
            GraphicsUtil.pushClip(g);
            GraphicsUtil.drawImage(g, GameView.counterImage, x + (this.width >> 1) - (int)(Tables.screenHeight * 0.375) - (GameView.counterImage.getWidth() >> 1), y + 28);
            int shownIndex;
            // During the slide-in currentIndex still points past the shown rows, so the counter is
            // forced to read 1.
            if(this.subState == 6) {
                shownIndex = 1;
            } else {
                shownIndex = this.currentIndex + 1;
            }

            if(shownIndex > this.rowCount) {
                --shownIndex;
            }

            GameView.numberPainter.drawIndices(g, GameView.numberPainter.toIndices(shownIndex + ""), x + (this.width >> 1) - (int)(Tables.screenHeight * 0.375) - (GameView.numberPainter.measure(shownIndex + "") >> 1), y + 28 + GameView.counterImage.getHeight() / 3 - GameView.numberPainter.getHeight());
            GameView.numberPainter.drawIndices(g, GameView.numberPainter.toIndices(this.rowCount + ""), x + (this.width >> 1) - (int)(Tables.screenHeight * 0.375) - (GameView.numberPainter.measure(this.rowCount + "") >> 1), y + 28 + (GameView.counterImage.getHeight() / 3 << 1));

            // Rows -1 to 1 and columns -1 to 1 around the grid center, each step one cell plus 5
            // pixels; row -1 holds only the labels.
            for(int row = -1; row < 2; ++row) {
                for(int column = -1; column < 2; ++column) {
                    int cellX = gridX + stepX * column;
                    int cellY = gridY + stepY * row;
                    if(row == -1) {
                        this.roofLabelSheet.draw(g, column + 1, cellX + (GameView.cellSheet.getTileWidth() >> 1) - (this.roofLabelSheet.getTileWidth() >> 1), cellY + (GameView.cellSheet.getTileHeight() >> 1) - (this.roofLabelSheet.getTileHeight() >> 1));
                    } else {
                        GraphicsUtil.clipRect(g, cellX, cellY, GameView.cellSheet.getTileWidth(), GameView.cellSheet.getTileHeight());
                        if(row == 0 && this.playerInputs[this.currentIndex][column + 1] == 1 || row == 1 && this.playerInputs[this.currentIndex][column + 1] == 2) {
                            GameView.cellSheet.draw(g, 1, cellX, cellY);
                        } else {
                            GameView.cellSheet.draw(g, 0, cellX, cellY);
                        }

                        GraphicsUtil.drawImage(g, this.houseImage, cellX, cellY - (int)(this.roofImage.getHeight() * 0.65) + 90 - 27);
                        if(row == 0) {
                            this.walkerUpRight.draw(g, this.animFrame / 2 == 0?1:0, cellX + (GameView.cellSheet.getTileWidth() >> 1) - (this.walkerUpRight.getTileWidth() >> 1), cellY + (GameView.cellSheet.getTileHeight() >> 1) - (this.walkerUpRight.getTileHeight() >> 1));
                        } else if(row == 1) {
                            this.walkerDownLeft.draw(g, this.animFrame / 2 == 0?1:0, cellX + (GameView.cellSheet.getTileWidth() >> 1) - (this.walkerDownLeft.getTileWidth() >> 1), cellY + (GameView.cellSheet.getTileHeight() >> 1) - (this.walkerDownLeft.getTileHeight() >> 1));
                        }

                        GraphicsUtil.drawImage(g, this.roofImage, cellX, cellY - (int)(this.roofImage.getHeight() * 0.65));
                        if(row == 0 && this.playerInputs[this.currentIndex][column + 1] == 1 || row == 1 && this.playerInputs[this.currentIndex][column + 1] == 2) {
                            if(this.playerInputs[this.currentIndex][column + 1] == this.answers[this.currentIndex][column + 1]) {
                                GameView.cellSheet.draw(g, 4, cellX, cellY);
                            } else {
                                GameView.cellSheet.draw(g, 3, cellX, cellY);
                            }
                        }
                    }
                }
            }

            GraphicsUtil.popClip(g);
            // Judging starts once any house of the row is marked. A row that matches in all three
            // houses stays visible for five frames, counted by repeatCount, before the next row.
            // After the last row, currentIndex stays on it, input ends in state 8, and the
            // response time is added to pauseTotal.
            if(this.subState == 7 && (this.playerInputs[this.currentIndex][0] != 0 || this.playerInputs[this.currentIndex][1] != 0 || this.playerInputs[this.currentIndex][2] != 0)) {
                if(this.playerInputs[this.currentIndex][0] == this.answers[this.currentIndex][0] && this.playerInputs[this.currentIndex][1] == this.answers[this.currentIndex][1] && this.playerInputs[this.currentIndex][2] == this.answers[this.currentIndex][2]) {
                    if(this.repeatCount >= 4) {
                        ++this.currentIndex;
                        this.repeatCount = 0;
                        if(this.currentIndex >= this.rowCount) {
                            this.currentIndex--;
                            if(ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
                                this.savedTime = ScreenManager.roundTimeLimit;
                            }

                            this.subState = 8;
                            this.elapsed = System.currentTimeMillis() - this.pausedMillis;
                            this.pausedMillis = 0L;
                            this.pauseTotal += this.elapsed - this.startTime;
                        }
                    } else {
                        ++this.repeatCount;
                    }
                } else if(this.playerInputs[this.currentIndex][0] != 0 && this.playerInputs[this.currentIndex][0] != this.answers[this.currentIndex][0] || this.playerInputs[this.currentIndex][1] != 0 && this.playerInputs[this.currentIndex][1] != this.answers[this.currentIndex][1] || this.playerInputs[this.currentIndex][2] != 0 && this.playerInputs[this.currentIndex][2] != this.answers[this.currentIndex][2]) {
                    if(ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
                        this.savedTime = ScreenManager.roundTimeLimit;
                    }

                    this.subState = 8;
                }
            }

            this.animFrame = (this.animFrame + 1) % 4;
        } else {
            this.drawKeypadIcons(g, x, y);
        }
    }

    /**
     * Draws the 3 or 9 numbered keys as a grid, option 1 at the top left and counting row by row.
     * In states 6 and 7 the selected key is highlighted. In states 8 and 9 the selected key gets a
     * right or wrong overlay and mark, and an unselected correct key is shown as the answer.
     */
    private void drawKeypadIcons(Graphics g, int x, int y) {
        int gridX = x + (this.width - GameView.cellSheet.getTileWidth() >> 1);
        int gridY = y + 96 - (GameView.cellSheet.getTileHeight() >> 1);
        int stepX = GameView.cellSheet.getTileWidth() + 5;
        int stepY = GameView.cellSheet.getTileHeight() + 5;
        int option = 1;
        // Compact rounds draw only the top row.
        int rowEnd = this.compact?0:2;

        for(int row = -1; row < rowEnd; ++row) {
            for(int column = -1; column < 2; ++column) {
                int cellX = gridX + stepX * column;
                int cellY = gridY + stepY * row;
                switch(this.subState) {
                case 6:
                case 7:
                    if(option == this.selection) {
                        GameView.cellSheet.draw(g, 1, cellX, cellY);
                    } else {
                        GameView.cellSheet.draw(g, 0, cellX, cellY);
                    }

                    // digits[option - 1] is the number printed on the key, while option stays
                    // 1-based, like selection and answer.
                    GameView.digitPainter.drawIndices(g, GameView.digitPainter.toIndices(digits[option - 1] + ""), cellX + (GameView.cellSheet.getTileWidth() >> 1) - (GameView.digitPainter.measure(digits[option - 1] + "") >> 1), cellY + (GameView.cellSheet.getTileHeight() >> 1) - (GameView.digitPainter.getHeight() >> 1));
                    break;
                case 8:
                case 9:
                    if(option == this.selection) {
                        GameView.cellSheet.draw(g, 1, cellX, cellY);
                    } else if(option == this.answer) {
                        GameView.cellSheet.draw(g, 2, cellX, cellY);
                        GameView.cellSheet.draw(g, 4, cellX, cellY);
                    } else {
                        GameView.cellSheet.draw(g, 0, cellX, cellY);
                    }

                    GameView.digitPainter.drawIndices(g, GameView.digitPainter.toIndices(digits[option - 1] + ""), cellX + (GameView.cellSheet.getTileWidth() >> 1) - (GameView.digitPainter.measure(digits[option - 1] + "") >> 1), cellY + (GameView.cellSheet.getTileHeight() >> 1) - (GameView.digitPainter.getHeight() >> 1));
                    if(this.selection != this.answer && this.selection == option) {
                        GameView.cellSheet.draw(g, 3, cellX, cellY);
                        GameView.markSheet.draw(g, 3, cellX + (GameView.cellSheet.getTileWidth() >> 1) - (GameView.markSheet.getTileWidth() >> 1), cellY + (GameView.cellSheet.getTileHeight() >> 1) - (GameView.markSheet.getTileHeight() >> 1));
                    }

                    if(this.selection == this.answer && this.selection == option) {
                        GameView.cellSheet.draw(g, 4, cellX, cellY);
                        GameView.markSheet.draw(g, 1, cellX + (GameView.cellSheet.getTileWidth() >> 1) - (GameView.markSheet.getTileWidth() >> 1), cellY + (GameView.cellSheet.getTileHeight() >> 1) - (GameView.markSheet.getTileHeight() >> 1));
                    }
                    break;
                default:
                    break;
                }

                ++option;
            }
        }

    }

    /**
     * Shows round over totalRounds in counterImage at the top right, placed 0.325 of cornerImage's
     * width in from the right edge. When nearEnd is set, it fills the same three areas with a
     * solid color instead.
     */
    private void drawRoundCounter(Graphics g) {
        ScreenManager.cornerImage.getWidth();
        if(!this.nearEnd) {
            GraphicsUtil.drawImage(g, GameView.counterImage, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.325) - (GameView.counterImage.getWidth() >> 1), (ScreenManager.cornerImage.getHeight() >> 1) - GameView.counterImage.getHeight() + this.offsetY);
            GameView.numberPainter.drawIndices(g, GameView.numberPainter.toIndices(this.round + ""), this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.325) - (GameView.numberPainter.measure(this.round + "") >> 1), (ScreenManager.cornerImage.getHeight() >> 1) - (GameView.counterImage.getHeight() / 3 << 1) - GameView.numberPainter.getHeight() + this.offsetY);
            GameView.numberPainter.drawIndices(g, GameView.numberPainter.toIndices(this.totalRounds + ""), this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.325) - (GameView.numberPainter.measure(this.totalRounds + "") >> 1), (ScreenManager.cornerImage.getHeight() >> 1) - GameView.counterImage.getHeight() / 3 + this.offsetY);
            return;
        }

        GraphicsUtil.setColor(g, 16777215);
        GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.325) - (GameView.counterImage.getWidth() >> 1), (ScreenManager.cornerImage.getHeight() >> 1) - GameView.counterImage.getHeight() + this.offsetY, GameView.counterImage.getWidth(), GameView.counterImage.getHeight());
        GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.325) - (GameView.numberPainter.measure(this.round + "") >> 1), (ScreenManager.cornerImage.getHeight() >> 1) - (GameView.counterImage.getHeight() / 3 << 1) - GameView.numberPainter.getHeight() + this.offsetY, GameView.numberPainter.measure(this.round + ""), GameView.numberPainter.getHeight());
        GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.325) - (GameView.numberPainter.measure(this.totalRounds + "") >> 1), (ScreenManager.cornerImage.getHeight() >> 1) - GameView.counterImage.getHeight() / 3 + this.offsetY, GameView.numberPainter.measure(this.totalRounds + ""), GameView.numberPainter.getHeight());
    }

    /**
     * Draws the time gauge and enforces the time limit, with elapsed time measured from startTime
     * minus pauses. Outside battle mode 0, barFill = 53 / timeLimit × elapsed, so with timeLimit
     * 4000 it is 26 after 2000 ms. In battle mode 0, the shared budget is charged instead and
     * 60000 ms maps to 53 pixels. Past maxTime in state 7, the round ends unanswered.
     */
    private void drawTimer(Graphics g) {
        long roundElapsed = System.currentTimeMillis() - this.startTime - this.pausedMillis;
        // During the slide-in, the gauge shows the battle budget already spent, or a full gauge
        // outside battles.
        if(this.subState == 4) {
            if(ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
                this.barFill = (int)(0.0008833333F * (60000 - ScreenManager.roundTimeLimit));
            } else {
                this.barFill = 0;
            }
        }

        if(this.subState == 7) {
            if(ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
                // The shared budget shrinks by this round's elapsed time. For example, savedTime
                // 30000 after 5000 ms leaves 25000, which fills 0.000883 × 35000, truncated to 30
                // pixels.
                ScreenManager.roundTimeLimit = this.savedTime - (int)roundElapsed;
                this.barFill = (int)(0.0008833333F * (60000 - ScreenManager.roundTimeLimit));
            } else {
                this.barFill = (int)(53.0F / this.timeLimit * roundElapsed);
            }

            if(roundElapsed > this.maxTime) {
                if(ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
                    this.savedTime = ScreenManager.roundTimeLimit;
                }

                this.subState = 9;
            }
        }

        // Time that remains is drawn as three bands of 17, 17 and 19 pixels, emptied from the top.
        // At barFill 20 the first band is gone, 14 pixels of the second remain and the third is
        // full.
        if(this.barFill > 53) {
            this.barFill = 53;
        }

        if(this.barFill < 53) {
            if(this.barFill < 17) {
                GraphicsUtil.setColor(g, 56576);
                GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.125) - (GameView.gaugeImage.getWidth() >> 1) + 5, (ScreenManager.cornerImage.getHeight() - GameView.gaugeImage.getHeight() - GameView.counterImage.getHeight() >> 1) + 4 + this.barFill + this.offsetY, 15, 17 - this.barFill);
                GraphicsUtil.setColor(g, 16762368);
                GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.125) - (GameView.gaugeImage.getWidth() >> 1) + 5, (ScreenManager.cornerImage.getHeight() - GameView.gaugeImage.getHeight() - GameView.counterImage.getHeight() >> 1) + 4 + 17 + this.offsetY, 15, 17);
                GraphicsUtil.setColor(g, 16711680);
                GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.125) - (GameView.gaugeImage.getWidth() >> 1) + 5, (ScreenManager.cornerImage.getHeight() - GameView.gaugeImage.getHeight() - GameView.counterImage.getHeight() >> 1) + 4 + 17 + 17 + this.offsetY, 15, 19);
            } else if(this.barFill < 34) {
                GraphicsUtil.setColor(g, 16762368);
                GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.125) - (GameView.gaugeImage.getWidth() >> 1) + 5, (ScreenManager.cornerImage.getHeight() - GameView.gaugeImage.getHeight() - GameView.counterImage.getHeight() >> 1) + 4 + 17 + (this.barFill - 17) + this.offsetY, 15, 34 - this.barFill);
                GraphicsUtil.setColor(g, 16711680);
                GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.125) - (GameView.gaugeImage.getWidth() >> 1) + 5, (ScreenManager.cornerImage.getHeight() - GameView.gaugeImage.getHeight() - GameView.counterImage.getHeight() >> 1) + 4 + 17 + 17 + this.offsetY, 15, 19);
            } else {
                GraphicsUtil.setColor(g, 16711680);
                GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.125) - (GameView.gaugeImage.getWidth() >> 1) + 5, (ScreenManager.cornerImage.getHeight() - GameView.gaugeImage.getHeight() - GameView.counterImage.getHeight() >> 1) + 4 + 17 + 17 + (this.barFill - 17 - 17) + this.offsetY, 15, 53 - this.barFill);
            }
        } else if(ScreenManager.battleStarted && ScreenManager.battleMode == 0) {
            this.subState = 9;
        } else {
            if(this.blinkOn) {
                GraphicsUtil.setColor(g, 16711680);
                GraphicsUtil.fillRect(g, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.125) - (GameView.gaugeImage.getWidth() >> 1) + 5, (ScreenManager.cornerImage.getHeight() - GameView.gaugeImage.getHeight() - GameView.counterImage.getHeight() >> 1) + 4 + this.offsetY, 15, 53);
            }

            if(this.blinkCounter == 1) {
                this.blinkOn = !this.blinkOn;
            }

            this.blinkCounter = (this.blinkCounter + 1) % 2;
        }

        // The gauge frame is drawn last, over the bands.
        GraphicsUtil.drawImage(g, GameView.gaugeImage, this.width - (int)(ScreenManager.cornerImage.getWidth() * 0.125) - (GameView.gaugeImage.getWidth() >> 1), (ScreenManager.cornerImage.getHeight() - GameView.gaugeImage.getHeight() - GameView.counterImage.getHeight() >> 1) + this.offsetY);
    }

    /**
     * Builds variant 1's rows. Round progress in percent sets how many entries and exits the round
     * has: up to 30 %, 1 to 2 of each; up to 70 %, 1 to 3 entries and 2 to 3 exits; above that, 3
     * to 4 entries and 2 to 4 exits. Example: roundLimit 5 and round 2 give 40 %. Rows are then
     * filled at random until both totals are met.
     */
    private void buildRoundLayout() {
        int enterCount = 0;
        int leaveCount = 0;
        int progress = (int)(100.0F / this.roundLimit * this.round);
        this.hintStartMillis = -1L;
        this.currentIndex = 0;
        this.frame = 0;
        this.rowCount = 0;
        int minEnter;
        int maxEnter;
        int minLeave;
        int maxLeave;
        if(progress <= 30) {
            minEnter = 1;
            maxEnter = 2;
            minLeave = 1;
            maxLeave = 2;
        } else if(progress <= 70) {
            minEnter = 1;
            maxEnter = 3;
            minLeave = 2;
            maxLeave = 3;
        } else {
            minEnter = 3;
            maxEnter = 4;
            minLeave = 2;
            maxLeave = 4;
        }

        // All ten rows are cleared, including the player's marks from the previous round.
        for(int row = 0; row < 10; ++row) {
            this.answers[row][0] = (byte)0;
            this.answers[row][1] = (byte)0;
            this.answers[row][2] = (byte)0;
            this.playerInputs[row][0] = (byte)0;
            this.playerInputs[row][1] = (byte)0;
            this.playerInputs[row][2] = (byte)0;
        }

        // The exact entry and exit totals for this round are drawn within the ranges above.
        int targetEnter = GraphicsUtil.randomInt(minEnter, maxEnter);
        int targetLeave = GraphicsUtil.randomInt(minLeave, maxLeave);

        // Each house rolls 0, 1 or 2, and a 1 or 2 is kept only while its total is not yet
        // reached. Every kept row adds at least one and the limit is maxEnter + maxLeave rows, so
        // both totals are reached in time, using at most 8 rows.
        for(int row = 0; row < maxEnter + maxLeave; ++row) {
            for(int house = 0; house < 3; ++house) {
                byte value;
                if((value = (byte)GraphicsUtil.randomInt(0, 2)) == 1 && enterCount < targetEnter || value == 2 && leaveCount < targetLeave) {
                    this.answers[row][house] = value;
                    if(this.answers[row][house] == 1) {
                        ++enterCount;
                    }

                    if(this.answers[row][house] == 2) {
                        ++leaveCount;
                    }
                }
            }

            // An empty row is rolled again.
            if(this.answers[row][0] == 0 && this.answers[row][1] == 0 && this.answers[row][2] == 0) {
                // Decrementing row before the loop's increment makes the same row be rolled again.
                --row;
            } else {
                ++this.rowCount;
            }

            // The loop stops as soon as both totals are met, which leaves rowCount equal to the
            // number of nonempty rows.
            if(enterCount == targetEnter && leaveCount == targetLeave) {
                break;
            }
        }

    }

    /**
     * Builds the single-house round. A level taken from round progress sets the flow, step count
     * and kinds. Each step packs entry counts, then exit counts, per direction into mask, while
     * pool tracks who is inside. The final pool, or the marked-walker balance in compact rounds,
     * becomes the answer, and a window of consecutive numbers around it is put on the keys.
     */
    private void buildRoundLayoutAlt() {
        int[] shuffled = new int[9];
        int useEntry = 0;
        int lastSlot = 0;
        int percent;
        int level;
        // Up to threshold percent of totalRounds the level is 0; after that odd rounds are level 1
        // and even rounds level 2. Example: totalRounds 10 gives level 0 for rounds 1 to 3, then
        // level 2 for round 4 and level 1 for round 5.
        if((percent = (int)(100.0F / this.totalRounds * this.round)) <= this.threshold) {
            level = 0;
        } else if(this.round % 2 != 0) {
            level = 1;
        } else {
            level = 2;
        }

        // Start index in slotPattern of each puzzle kind.
        this.offsets[0] = 0;
        // Skipping two -1 markers per kind gives offsets 0, 4, 10, 16, 22 and 28.
        int cursor = 0;
        for(int group = 1; group < 6; ++group) {
            while(slotPattern[cursor] != -1) {
                ++cursor;
            }

            do {
                ++cursor;
            } while(slotPattern[cursor] != -1);
            ++cursor;
            this.offsets[group] = cursor;
        }

        this.pool = 0;
        this.bonusCount = 0;
        // Compact rounds happen only above level 0, one time in three.
        if(level != 0) {
            this.compact = GraphicsUtil.randomInt(0, 2) == 0;
        } else {
            this.compact = false;
        }

        // Levels 0 and 1 play five steps, level 2 a single step.
        this.stepCount = 5;
        if(level == 2) {
            this.stepCount = 1;
        }

        // Level 0 uses flow 0, level 1 picks 0 or 1, level 2 uses 2. Flows 2 and 3 give every
        // entry and exit direction of the kind a group, flows 0 and 1 one direction each, and
        // flows 1 and 3 animate entries and exits together.
        int flow = 0;
        if(level == 0) {
            flow = 0;
        } else if(level == 1) {
            flow = GraphicsUtil.randomInt(0, 1);
        } else if(level == 2) {
            flow = 2;
        }

        // Level 0 always uses kind 0 (enter from direction 3, leave toward 2), level 1 any of the
        // six kinds, level 2 kind 5 with all four directions.
        for(int step = 0; step < this.stepCount; ++step) {
            int kindValue = 0;
            if(level == 0) {
                kindValue = 0;
            } else if(level == 1) {
                kindValue = GraphicsUtil.randomInt(0, 5);
            } else if(level == 2) {
                kindValue = 5;
            }

            this.kind[step] = kindValue;
            this.kindMode[step] = flow;
            // A group holds 0 to 4 people, or 0 to 2 when flow is above 1.
            int maxGroup = 5;
            if(flow > 1) {
                maxGroup = 3;
            }

            // poolBefore is the number inside before this step's entries. Flows 1 and 3, which
            // show entries and exits together, let only those people leave.
            int poolBefore = this.pool;
            this.mask[step] = 0;
            int index = this.offsets[this.kind[step]];
            int entered = 0;
            for(; slotPattern[index] != -1; ++index) {
                // Flows 0 and 1 give each entry direction an even chance and stop at the first one
                // picked; flows 2 and 3 take every direction.
                useEntry = flow != 2 && flow != 3 && GraphicsUtil.randomInt(0, 1) != 0?0:1;
                lastSlot = index;
                if(useEntry != 0) {
                    int count = GraphicsUtil.randomInt(0, maxGroup - 1);
                    entered += count;
                    // An entry group is dropped if it would push the step's entries in flows 2 and
                    // 3 above 4, or if it would push the pool above 15, so the total stays within the
                    // 0..15 range of the offered numbers.
                    if((flow == 2 || flow == 3) && entered > 4 || this.pool + count > 15) {
                        entered -= count;
                        count = 0;
                    }

                    this.pool += count;
                    // Example: 2 people entering from direction 3 pack as 2 << 9 = 1024 in the low
                    // half.
                    this.mask[step] |= packField(slotPattern[index], count, this.ascending);
                    // In flows 0 and 1, index is moved to the -1 that ends the entry list, which
                    // is also where the loop stops on its own.
                    if(flow != 2 && flow != 3) {
                        while(slotPattern[index] != -1) {
                            ++index;
                        }
                        break;
                    }
                }
            }

            // Every step needs someone to enter. If no group was taken, the last direction looked
            // at gets 1..4 people, which always fits its 3-bit field. The pool may pass 15 here.
            if(useEntry == 0 || entered == 0) {
                // On every path that reaches this point the fallback direction's field is still 0,
                // so the OR sets it to the new count.
                int count = 1 + GraphicsUtil.randomInt(0, 3);
                this.pool += count;
                this.mask[step] |= packField(slotPattern[lastSlot], count, this.ascending);
            }

            // Above level 0, one step in five marks an entering walker.
            if(level != 0) {
                this.hasBonusA[step] = GraphicsUtil.randomInt(0, 4) == 0;
                if(this.hasBonusA[step]) {
                    ++this.bonusCount;
                }
            } else {
                this.hasBonusA[step] = false;
            }

            // index is now on the -1 after the entries, and the exit list starts just past it.
            ++index;
            int left = 0;
            for(; slotPattern[index] != -1; ++index) {
                int count = GraphicsUtil.randomInt(0, maxGroup - 1);
                // Exits are limited to the people available, and flows 1 and 3 drop a group that
                // would bring the step above 6 movers.
                int available = flow != 1 && flow != 3?this.pool:poolBefore;
                if((flow == 1 || flow == 3) && entered + count > 6) {
                    count = 0;
                }

                if(count > available) {
                    count = available;
                }

                // occupied gets one bit per direction with entries in this step: 1 for direction
                // 0, 2 for 1, 4 for 2 and 8 for 3.
                int stepMask = this.mask[step];
                int direction = slotPattern[index];
                int opposite;
                switch(direction) {
                case 0:
                    opposite = 1;
                    break;
                case 1:
                    opposite = 0;
                    break;
                case 2:
                    opposite = 3;
                    break;
                default:
                    opposite = 2;
                    break;
                }

                int count0 = unpackField(stepMask, 0, true);
                int count1 = unpackField(stepMask, 1, true);
                int count2 = unpackField(stepMask, 2, true);
                int count3 = unpackField(stepMask, 3, true);
                int occupied = 0;
                if(count0 > 0) {
                    occupied = 1;
                }

                if(count1 > 0) {
                    occupied |= 2;
                }

                if(count3 > 0) {
                    occupied |= 8;
                }

                if(count2 > 0) {
                    occupied |= 4;
                }

                // An exit group is skipped when its only entry direction was the opposite one (0
                // and 1, 2 and 3) with the same count, or, in flows 1 and 3, when people entered
                // from this same direction. A kept group adds to entered, is subtracted from pool
                // and is packed into the high half; for example, 1 person toward direction 2 packs
                // as 1 << 6 << 12 = 262144.
                if(!(occupied == 1 << opposite && count == unpackField(stepMask, opposite, true) || (flow == 1 || flow == 3) && unpackField(stepMask, direction, true) != 0)) {
                    entered += count;
                    poolBefore -= count;
                    left += count;
                    this.pool -= count;
                    this.mask[step] |= packField(slotPattern[index], count, this.descending);
                }

                if(flow != 2 && flow != 3) {
                    break;
                }
            }

            // A marked walker can leave only if this step had exits and a marked walker is inside.
            // It is forced when the house is empty after this step, and otherwise happens one time
            // in ten.
            if(left > 0 && this.bonusCount > 0) {
                this.hasBonusB[step] = this.pool == 0 || GraphicsUtil.randomInt(0, 9) == 0;
                if(this.hasBonusB[step]) {
                    --this.bonusCount;
                }
            } else {
                this.hasBonusB[step] = false;
            }
        }

        // The animation starts at the first step, in phase 0, with both walker groups marked as
        // idle.
        this.currentIndex = 0;
        this.animPhase = 0;
        this.canDrawA = true;
        this.canDrawB = true;
        // In compact rounds the question is about marked walkers: marked entries minus marked
        // exits.
        if(this.compact) {
            this.pool = this.bonusCount;
        }

        if(this.compact) {
            this.optionCount = 3;
        } else {
            this.optionCount = 9;
        }

        // Key 1 shows pool minus a random 0 to optionCount - 1, so the answer lands on a random
        // key. Example: pool 7, nine keys and a draw of 3 make the keys show 4 to 12, with the
        // answer on key 4.
        this.startOffset = this.pool - GraphicsUtil.randomInt(0, this.optionCount - 1);
        // The shown numbers stay within 0..15 while the pool does. A negative start is raised to
        // 0, and a start whose last key would pass 15 is pulled back so that the last key is
        // exactly 15; a pool above 15 keeps its start, so that one key still shows it.
        if(this.startOffset < 0) {
            this.startOffset = 0;
        } else if(this.startOffset + (this.optionCount - 1) > 15 && this.pool <= 15) {
            this.startOffset = 15 - (this.optionCount - 1);
        }

        if(this.compact) {
            this.optionCount = 3;
        } else {
            this.optionCount = 9;
        }

        // The answer key follows from the window start. After a clamp, pool 14 with start 13
        // pulled back to 7 puts the answer on key 8.
        this.answer = this.pool - this.startOffset + 1;

        // digits holds consecutive numbers starting from startOffset.
        for(int option = 0; option < this.optionCount; ++option) {
            digits[option] = option + this.startOffset;
        }

        // Battle mode 1 scatters the numbers over random keys, retrying until it finds a free
        // position, and moves answer to the key that received the correct number. Positions beyond
        // optionCount stay -1, and the static digits array now points to the shuffled one.
        if(ScreenManager.battleStarted && ScreenManager.battleMode == 1) {
            for(int i = 0; i < shuffled.length; ++i) {
                shuffled[i] = -1;
            }

            int newAnswer = 0;

            for(int option = 0; option < this.optionCount; ++option) {
                int position;
                do {
                    position = GraphicsUtil.randomInt(0, this.optionCount - 1);
                } while(shuffled[position] != -1);

                shuffled[position] = digits[option];
                if(option + 1 == this.answer) {
                    newAnswer = position + 1;
                }
            }

            this.answer = newAnswer;
            digits = shuffled;
        }

    }

    // Packs a 3-bit count for a direction; leaving counts sit 12 bits higher.
    private static int packField(int slot, int count, boolean lowHalf) {
        // Example: slot 2 with count 3 packs as 3 << 6 = 192 for entries and 192 << 12 = 786432
        // for exits. Each field holds values up to 7, and the layout code keeps counts at 4 or
        // less.
        int packed = count << slot * 3;
        if(!lowHalf) {
            packed <<= 12;
        }

        return packed;
    }

    /**
     * Reverses packField: the exit half is first shifted down by 12 bits, then three bits are
     * masked out at the slot's position. Example: unpacking 786432 for slot 2 from the exit half
     * gives 3.
     */
    private static int unpackField(int packed, int slot, boolean lowHalf) {
        if(!lowHalf) {
            packed >>= 12;
        }

        return packed >> slot * 3 & 7;
    }
}
