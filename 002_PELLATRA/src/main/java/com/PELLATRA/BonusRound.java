/*
 * Runs one session of a timed counting mini-game as a frame-driven state machine: the owner calls
 * init, calls paint once per frame, polls finishRound and finally calls release. In phase 1, paint
 * loads one image per frame; in phase 2 it walks state 0 to 11: panels open, a countdown runs, and
 * then each round is built (setupRound when mode is 1, setupRoundAlt otherwise), shown, answered
 * with a digit key, revealed and scored, before the panels close. The paint helpers advance
 * spinStage or state themselves when their timers expire, and they share frameCounter,
 * spinStartTime and pauseStart for that. release writes scorePercent into the GameCanvas history
 * tables or into Challenge.scores.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves one session. Results are recorded only when finishRound has seen state 11
 * before release is called. Much of the data it reads and writes lives in GameCanvas and Challenge
 * statics rather than here.
 */
final class BonusRound {
    /**
     * Text id of the heading. Outside a challenge it is fixed by mode; inside one it is taken from
     * Challenge.titleId, so every game in a challenge shows the same heading.
     */
    private int titleTextId;
    private int screenWidth;
    private int screenHeight;
    /**
     * Layout id from GameCanvas. A value of 0 selects the taller 76-pixel top panel and the
     * two-line icon prompt; any other value gives the 45-pixel panel and a one-line prompt.
     */
    private int layout;
    /**
     * Bottom of the shared header, refreshed at the start of every paint; every panel, scene and
     * cell grid is placed relative to it.
     */
    private int topY;
    /**
     * Phase 1 while images load, phase 2 while the game runs; init always restarts at 1.
     */
    private int phase;
    /**
     * Index of the next resource to load in phase 1, one per frame. After index 24 is handled the
     * phase switches to 2, so loading always takes 25 frames even when the images are already
     * present.
     */
    private int subPhase;
    /**
     * Set only by finishRound at state 11. release records results only when it is true, so
     * releasing earlier discards the session.
     */
    private boolean finished;
    /**
     * Images from here on are loaded during phase 1 and dropped in release. chipImage0 to
     * chipImage5 are chosen by symbol id 0 to 5 wherever a pile or row is drawn; chipImage6 and
     * chipImage7 are only drawn while moving in scene stages 1 and 3.
     */
    private Image chipImage6;
    private Image chipImage7;
    /**
     * Drawn at rest in scene stage 0; its centre is also the start and end point of the flying
     * chip.
     */
    private Image reelImage;
    private Image chipImage2;
    private Image chipImage1;
    private Image chipImage3;
    private Image chipImage4;
    /**
     * Its width and height set the slot spacing and stack offsets in paintReels and paintTable,
     * and it is drawn twice in each scene.
     */
    private Image tableImage;
    private Image chipImage0;
    private Image chipImage5;
    /**
     * Arm images, one for each armFrame value 0, 1 and 2.
     */
    private Image arrowImage;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    /**
     * Drawn behind the piles in both the scene and table views; the point 175, 98 from the scene
     * origin is where the flying chip ends.
     */
    private Image wheelImage;
    private Image frameTopImage;
    private Image frameMidImage;
    private Image frameRightImage;
    private Image frameBottomImage;
    /**
     * Moves between the rest position 291, 28 and the raised position 183, -16 during the scene
     * stages.
     */
    private Image panelImage;
    /**
     * Hidden above its shown position at rest; its own height sets how far above.
     */
    private Image buttonImage;
    /**
     * Step of the phase-2 state machine: 0 open panels, 1 slide the countdown in, 2 count down, 3
     * slide it out, 4 build and slide in a round, 5 show it, 6 swap the scene for the answer
     * cells, 7 wait for a digit, 8 show the result, 9 slide out and score, 10 close panels, 11
     * done.
     */
    private int state;
    /**
     * First round of this session. currentRound starts here, and the last round played is
     * startRound - 1 + roundsToPlay.
     */
    private int startRound;
    /**
     * Total rounds of the whole game. It feeds the difficulty percentage, the round counter
     * display and the size of bonusFlags.
     */
    private int totalRounds;
    private int roundsToPlay;
    /**
     * Round now in play, counted from 1; the index currentRound - 1 selects its entry in
     * bonusFlags.
     */
    private int currentRound;
    /**
     * True when the next state-4 frame must build a new round. It is flipped off after setup and
     * flipped on again each time currentRound advances, so each round is built once.
     */
    private boolean toggle;
    /**
     * Copy of Challenge.timeLeft taken when a timed challenge (type 0) starts, when an answer is
     * given and when the limit passes. During state 7 the remaining time is this value minus the
     * answer time so far.
     */
    private int savedTime;
    /**
     * Text ids of the question prompts. setupRoundAlt picks one per question kind, and paintLabel
     * gives codeB its layout with the symbol icon.
     */
    private int codeA = 111;
    private int codeC = 114;
    private int codeB = 112;
    private int codeD = 113;
    /**
     * Text id drawn in the top panel by paintLabel. Mode 1 sets it to 201 while a round is shown
     * and to answerLabelCode once the table appears.
     */
    private int labelCode = 0;
    /**
     * Prompt text for codeB, read once from the font when the instance is built.
     */
    private String labelText = GameCanvas.font.getString(codeB);
    // '$' marks where the symbol icon sits between the two text parts
    private String labelHead = labelText.substring(0, labelText.indexOf(36));
    /**
     * Text after the '$'. The codeB string must contain that character; otherwise indexOf returns
     * -1 and the substring calls throw while the instance is constructed.
     */
    private String labelTail = labelText.substring(labelText.indexOf(36) + 1, labelText.length());
    /**
     * Cell chosen with a digit key, 1 to 9, or 0 while no answer has been given. It is reset to 0
     * after scoring and in setupRound, so each round waits for a fresh key.
     */
    private int pickedDigit;
    /**
     * Number of the cell, counted from 1 row by row in the 3x3 grid, that holds the correct label.
     * A round is won when pickedDigit equals it.
     */
    private int answerCell;
    /**
     * Counts the frames of whatever slide the current state or spinStage is running. Each state
     * resets it to 0 when it hands over to the next.
     */
    private int frameCounter = 0;
    /**
     * Frames per slide. Most slides run frameCounter from 0 to frameLimit, which is 9 frames; the
     * open and close animations split it into two halves of frameLimit >> 1 = 4 frames.
     */
    private int frameLimit = 8;
    /**
     * Frames the result stays on screen in state 8 before the game moves on by itself.
     */
    private int pauseFrames = 10;
    /**
     * Rounds answered correctly so far.
     */
    private int bonusCount = 0;
    /**
     * Final result from 0 to 100. It is computed when the last round ends or when a challenge ends
     * on a wrong answer, and release then stores it.
     */
    private int scorePercent = 0;
    /**
     * Target answer time in ms. Outside timed challenges the meter fills over this time, and each
     * correct answer earns a bonus for time saved against it.
     */
    private int spinDuration;
    /**
     * Answer time limit in ms; when state 7 lasts longer, the round ends unanswered.
     */
    private int maxDuration;
    /**
     * Time stamp taken when the answer cells become active at the end of state 6. paintMeter and
     * the timing of correct answers measure from it.
     */
    private long roundStartTime;
    /**
     * Time of the last correct answer minus pauseStart; it is used only to add that answer's
     * duration to pausedTime.
     */
    private long elapsedTime;
    /**
     * Sum in ms of the answer times of correctly answered rounds, used by the time bonus.
     */
    private long pausedTime = 0L;
    /**
     * Paused time to subtract from the timer that is running. addElapsed adds
     * GameCanvas.pausedMillis to it, and each timer restart sets it back to 0, so it only covers
     * the current timer.
     */
    private long pauseStart = 0L;
    /**
     * A value of 1 selects the rows-and-piles comparison built by setupRound; any other value
     * selects the scene built by setupRoundAlt.
     */
    private int mode;
    /**
     * Hard mode shortens spinDuration and maxDuration and, in later rounds of the scene mode,
     * showDuration; its results go to the hard best-score tables.
     */
    private boolean hardMode;
    /**
     * Sub-step of states 4 and 5. In mode 1, 0 shows the rows, 2 slides the rows out and the table
     * in, and 4 shows the table. In other modes, 0 to 4 are the timed scene steps: hold, move in,
     * hold, move back, hold.
     */
    private int spinStage = 0;
    /**
     * How long the scene holds in spinStage 0 and 4, in ms. The field is static and so shared by
     * all instances; setupRoundAlt sets it again for every round.
     */
    private static int showDuration = 3000;
    /**
     * Start time of the current timed step, or -1 while no timer runs. The next painter that needs
     * a timer stamps the current time and clears pauseStart.
     */
    private long spinStartTime = -1L;
    /**
     * Selects the arm image the scene draws: 0 arrowImage, 1 arrowLeftImage, 2 arrowRightImage.
     */
    private int armFrame = 0;
    /**
     * When true, paintScoreBox covers the round counter with filled rectangles. It is set near the
     * end of the state-9 slide and cleared when the next round starts.
     */
    private boolean stopped = false;
    /**
     * Makes the countdown sound play only once per instance.
     */
    private boolean firstSound = true;
    /**
     * Vertical offset from Challenge.getHeaderOffset, added to the title, the score box and the
     * meter.
     */
    private int headerOffset;
    /**
     * Current tile of the loading animation, wrapped around by the tile count.
     */
    private int animFrame = 0;
    /**
     * Seconds counted down in state 2 before the first round.
     */
    private int countdownValue = 3;
    /**
     * Seconds still shown by the countdown; it reaches 0 when the countdown ends.
     */
    private int displayedSeconds;
    /**
     * Time stamp taken when the countdown started.
     */
    private long phaseStartTime = 0L;
    /**
     * Result of the last scored round. In challenge type 2 a wrong answer ends the session at
     * once.
     */
    private boolean answeredWrong = false;
    /**
     * Frame parity used for blinking the full meter; blinkOn flips every second frame.
     */
    private int blinkCounter = 0;
    /**
     * Pixels of the 53-pixel meter already used, clamped to 53. States that do not update it keep
     * the last value.
     */
    private int meterLevel;
    private boolean blinkOn = false;
    /**
     * Height of the top panel: 76 for layout 0, 45 otherwise. The area below it is always 193
     * pixels high.
     */
    private int panelHeight;
    // per difficulty level: question kind, symbol kinds, swap pairs, moved piles
    private static final int[][] roundTable = {{0, 3, 0, -2}, {2, 3, -2, 0}, {1, 4, 1, -5}, {0, 4, 0, -3}, {2, 4, -3, 0},
            {3, 3, 0, -3}, {1, 5, 2, -5}, {0, 4, 0, -4}, {2, 5, -2, 0}, {3, 4, 0, -3}};
    /**
     * Number of table slots whose symbol was exchanged in setupRoundAlt, two per swap; it is the
     * answer for question kind 2.
     */
    private int pairCount;
    /**
     * Number of removals actually made, which can be below the table value when the chips run out.
     */
    private int movedCount;
    /**
     * Symbol whose icon appears inside the codeB prompt.
     */
    private int symbolIndex;
    /**
     * Question kind taken from column 0 of roundTable.
     */
    private int kind;
    /**
     * Number of answer cells: 2 for yes/no rounds, 9 otherwise.
     */
    private int cellCount;
    /**
     * Symbol id on each of the six table slots before the change, or -1 when the slot is empty.
     * The counts arrays are indexed by symbol id, not by slot, so a count travels with its symbol
     * when slots are exchanged.
     */
    private int[] leftIds = new int[6];
    private int[] leftCounts = new int[6];
    /**
     * Slots after the swaps; rightCounts holds the counts after the removals. The scene shows
     * these from spinStage 2 on.
     */
    private int[] rightIds = new int[6];
    private int[] rightCounts = new int[6];
    /**
     * First symbol id of the contiguous range used by a scene round.
     */
    private int baseIndex;
    /**
     * Number of symbol kinds in a scene round.
     */
    private int choiceCount;
    /**
     * Value written on the first cell; cell n shows labelBase + n - 1 unless a challenge shuffles
     * the labels.
     */
    private int labelBase;
    /**
     * Four ints per row in mode 1: symbol id, chip count, image width and image height.
     */
    private int[] rowSpecs;
    /**
     * Number of rows in mode 1, either 3 or 4.
     */
    private int slotCount;
    /**
     * Two ints per pile: symbol id and chip count. The first slotCount piles match the rows; the
     * rest hold new symbols.
     */
    private int[] pileSpecs;
    /**
     * Six table slots of two ints each, symbol id and count, with -1 when empty. Slots 0-1 are
     * drawn first, 2-3 over the first table image and 4-5 over the second, so later pairs cover
     * earlier ones.
     */
    private int[] tableSlots;
    /**
     * One entry per round of the game; true marks a yes/no round with two cells. It is built when
     * the session's first round is set up and is only read while mode is 1.
     */
    private boolean[] bonusFlags;
    /**
     * Prompt shown once the table appears: 203 for yes/no rounds, 202 for counting rounds.
     */
    private int answerLabelCode;
    /**
     * Numbers shown on the cells, one per cell. Challenge type 1 replaces the array with a
     * shuffled one.
     */
    private static int[] cellLabels;

    static {
        int[] firstIds = {0, 1, 2, 3, 4, 5};
        int[] offsets = {0, 2, 3, 5, 6, 8};
        // Holds one label for each cell of the 3x3 grid.
        cellLabels = new int[9];
    }

    /**
     * Stores the round range and chooses the heading and the timing. In either mode, hard mode
     * gives a 3000 ms target and a 6000 ms limit, and normal mode gives 4000 and 8000. init must
     * still be called before painting.
     */
    BonusRound(int startRound, int roundsToPlay, int totalRounds, boolean hard, int gameMode) {
        this.startRound = startRound;
        currentRound = startRound;
        this.totalRounds = totalRounds;
        this.roundsToPlay = roundsToPlay;
        // For a timed challenge the remaining time is captured so the meter can count down from
        // it.
        if (Challenge.active && Challenge.type == 0) {
            savedTime = Challenge.timeLeft;
        }
        toggle = true;
        pauseStart = 0L;
        this.hardMode = hard;
        this.mode = gameMode;
        // Outside a challenge the heading is fixed by mode and stored in Challenge.titleId; inside
        // one, the stored heading is kept.
        if (this.mode == 1) {
            if (!Challenge.active) {
                titleTextId = 175;
                Challenge.titleId = 175;
            } else {
                titleTextId = Challenge.titleId;
            }
            if (hard) {
                spinDuration = 3000;
                maxDuration = 6000;
            } else {
                spinDuration = 4000;
                maxDuration = 8000;
            }
        } else {
            if (!Challenge.active) {
                titleTextId = 110;
                Challenge.titleId = 110;
            } else {
                titleTextId = Challenge.titleId;
            }
            if (hard) {
                spinDuration = 3000;
                maxDuration = 6000;
            } else {
                spinDuration = 4000;
                maxDuration = 8000;
            }
        }
        // Requests a full redraw of the screen.
        GameCanvas.redrawFlag = true;
    }

    /**
     * Extends pauseStart by GameCanvas.pausedMillis so the running timer does not count the time
     * spent paused.
     */
    public final void addElapsed(int ms) {
        pauseStart += GameCanvas.pausedMillis;
    }

    /**
     * Applies a new screen size and layout and recomputes the panel height by the same rule as
     * init.
     */
    public final void setLayout(int width, int height, int layoutId) {
        this.screenWidth = width;
        this.screenHeight = height;
        layout = layoutId;
        panelHeight = layout == 0 ? 76 : 45;
    }

    /**
     * Reads the screen metrics and restarts in the loading phase at state 0; it must run before
     * the first paint.
     */
    public final void init() {
        screenWidth = GameCanvas.getScreenWidth();
        screenHeight = GameCanvas.getScreenHeight();
        layout = GameCanvas.getLayout();
        panelHeight = layout == 0 ? 76 : 45;
        subPhase = 0;
        phase = 1;
        finished = false;
        // Resets the font's scroll position before new text is shown.
        GameCanvas.font.resetScroll();
        state = 0;
    }

    /**
     * Drops every image loaded in phase 1, including the shared GameCanvas ones, so the next game
     * loads them again. If the session finished, it then records scorePercent and moves Challenge
     * to its next screen.
     */
    public final void release() {
        arrowImage = null;
        arrowLeftImage = null;
        arrowRightImage = null;
        wheelImage = null;
        frameTopImage = null;
        frameMidImage = null;
        frameRightImage = null;
        frameBottomImage = null;
        panelImage = null;
        buttonImage = null;
        tableImage = null;
        chipImage6 = null;
        chipImage7 = null;
        reelImage = null;
        chipImage3 = null;
        chipImage2 = null;
        chipImage1 = null;
        chipImage4 = null;
        chipImage0 = null;
        chipImage5 = null;
        GameCanvas.tileImage = null;
        GameCanvas.timerImage = null;
        GameCanvas.markSprites = null;
        GameCanvas.cellSprites = null;
        GameCanvas.counterImage = null;
        // A session left before state 11 records nothing.
        if (finished) {
            // Outside a challenge the score goes into the per-profile, per-game history of the
            // current mode: the B tables for mode 1, the A tables otherwise.
            if (!Challenge.active) {
                int profile = GameCanvas.profileIndex;
                int game = GameCanvas.gameIndex;
                if (mode == 1) {
                    int count;
                    // The history keeps at most 10 scores; below that the score is appended at
                    // index count.
                    if ((count = GameCanvas.historyCountB[profile][game]) < 10) {
                        GameCanvas.historyScoresB[profile][game][count] = scorePercent;
                        GameCanvas.historyFlagsB[profile][game][count] = GameCanvas.flagged;
                        GameCanvas.historyCountB[profile][game]++;
                    } else {
                        // When the history is full, entries shift one place toward index 0,
                        // dropping the oldest, and the new score goes to index 9. The count still
                        // grows, so 10 becomes 11; it counts the scores played and stays at 10 or
                        // more.
                        for (int n = 0; n < 9; n++) {
                            GameCanvas.historyScoresB[profile][game][n] = GameCanvas.historyScoresB[profile][game][n + 1];
                            GameCanvas.historyFlagsB[profile][game][n] = GameCanvas.historyFlagsB[profile][game][n + 1];
                        }
                        GameCanvas.historyScoresB[profile][game][9] = scorePercent;
                        GameCanvas.historyFlagsB[profile][game][9] = GameCanvas.flagged;
                        GameCanvas.historyCountB[profile][game] = count + 1;
                    }
                    // Slot 0 of the normal or hard best table is overwritten with this score.
                    if (!hardMode) {
                        GameCanvas.bestScoresB[profile][game][0] = scorePercent;
                    } else {
                        GameCanvas.bestHardScoresB[profile][game][0] = scorePercent;
                    }
                } else {
                    int count;
                    if ((count = GameCanvas.historyCountA[profile][game]) < 10) {
                        GameCanvas.historyScoresA[profile][game][count] = scorePercent;
                        GameCanvas.historyFlagsA[profile][game][count] = GameCanvas.flagged;
                        GameCanvas.historyCountA[profile][game]++;
                    } else {
                        for (int n = 0; n < 9; n++) {
                            GameCanvas.historyScoresA[profile][game][n] = GameCanvas.historyScoresA[profile][game][n + 1];
                            GameCanvas.historyFlagsA[profile][game][n] = GameCanvas.historyFlagsA[profile][game][n + 1];
                        }
                        GameCanvas.historyScoresA[profile][game][9] = scorePercent;
                        GameCanvas.historyFlagsA[profile][game][9] = GameCanvas.flagged;
                        GameCanvas.historyCountA[profile][game] = count + 1;
                    }
                    if (!hardMode) {
                        GameCanvas.bestScoresA[profile][game][0] = scorePercent;
                    } else {
                        GameCanvas.bestHardScoresA[profile][game][0] = scorePercent;
                    }
                }
                // Persists the tables and moves to the screen for state 203.
                SaveData.save();
                Challenge.setState(203);
                Challenge.setNextState(203);
                Challenge.running = false;
                return;
            }
            // Inside a challenge the score is stored for the current challenge game, and Challenge
            // moves on to state 206.
            Challenge.scores[Challenge.current] = scorePercent;
            Challenge.setState(206);
            Challenge.setNextState(206);
            Challenge.running = false;
        }
    }

    /**
     * Polled after paint. Once state 11 is reached it sets the GameCanvas menu fields, marks the
     * session finished and returns 3; while the game is still running it returns -1.
     */
    public final int finishRound() {
        if (state == 11) {
            GameCanvas.inGame = false;
            GameCanvas.menuState = 3;
            GameCanvas.menuPage = 2;
            Challenge.finished = true;
            finished = true;
            return 3;
        }
        return -1;
    }

    /**
     * Draws one frame and advances the state machine. Timers and frame counters move only when
     * paint is called. The clip is saved first and restored at the end, so the helpers can clip
     * freely.
     */
    public final void paint(Graphics graphics) {
        Utils.saveClip(graphics);
        Utils.clipRect(graphics, 0, 0, screenWidth, screenHeight);
        // The header is drawn first because its bottom edge sets topY for everything below it.
        this.topY = Challenge.drawHeader(graphics, false, false);
        headerOffset = Challenge.getHeaderOffset(graphics);
        GameCanvas.font.drawStringAligned(graphics, titleTextId, screenWidth >> 5,
                GameCanvas.font.lineHeight / 3 + headerOffset, screenWidth, 4, 0);
        // The flag icon sits right after the title text when GameCanvas.flagged is set; in a
        // challenge of type 3 it is left out.
        if (!Challenge.active) {
            if (GameCanvas.flagged) {
                int iconX = (screenWidth >> 5)
                        + GameCanvas.font.measureWidth(GameCanvas.getText(titleTextId).toCharArray());
                int iconY = GameCanvas.font.lineHeight / 3
                        + ((GameCanvas.font.lineHeight - Challenge.flagIcon.getHeight() >> 1) + headerOffset);
                Utils.drawImage(graphics, Challenge.flagIcon, iconX, iconY);
            }
        } else if (GameCanvas.flagged && Challenge.type != 3) {
            int iconX = (screenWidth >> 5)
                    + GameCanvas.font.measureWidth(GameCanvas.getText(titleTextId).toCharArray());
            int iconY = GameCanvas.font.lineHeight / 3
                    + ((GameCanvas.font.lineHeight - Challenge.flagIcon.getHeight() >> 1) + headerOffset);
            Utils.drawImage(graphics, Challenge.flagIcon, iconX, iconY);
        }
        // Phase values other than 1 and 2 draw only the header.
        switch (phase) {
            case 1:
                {
                    // load one resource per frame while the loading animation runs
                    switch (subPhase) {
                        case 0:
                            // Shared GameCanvas images are loaded only when missing, so copies
                            // that are already there are reused.
                            if (GameCanvas.timerImage == null) {
                                GameCanvas.timerImage = ImageLoader.loadImage(63, 16);
                            }
                            break;
                        case 1:
                            if (GameCanvas.markSprites == null) {
                                GameCanvas.markSprites = new TileSheet(61, 16, 4, 1);
                            }
                            break;
                        case 2:
                            if (GameCanvas.cellSprites == null) {
                                GameCanvas.cellSprites = new TileSheet(62, 16, 1, 5);
                            }
                            break;
                        case 3:
                            if (GameCanvas.counterImage == null) {
                                GameCanvas.counterImage = ImageLoader.loadImage(64, 16);
                            }
                            break;
                        case 4:
                            if (GameCanvas.tileImage == null) {
                                GameCanvas.tileImage = ImageLoader.loadImage(66, 16);
                            }
                            break;
                        case 5:
                            // Images held in this instance are also loaded only when null.
                            if (chipImage6 == null) {
                                chipImage6 = ImageLoader.loadImage(111, 20);
                            }
                            break;
                        case 6:
                            if (chipImage7 == null) {
                                chipImage7 = ImageLoader.loadImage(112, 20);
                            }
                            break;
                        case 7:
                            if (reelImage == null) {
                                reelImage = ImageLoader.loadImage(113, 20);
                            }
                            break;
                        case 8:
                            if (chipImage3 == null) {
                                chipImage3 = ImageLoader.loadImage(117, 20);
                            }
                            break;
                        case 9:
                            if (arrowImage == null) {
                                arrowImage = ImageLoader.loadImage(101, 20);
                            }
                            break;
                        case 10:
                            if (arrowLeftImage == null) {
                                arrowLeftImage = ImageLoader.loadImage(102, 20);
                            }
                            break;
                        case 11:
                            if (arrowRightImage == null) {
                                arrowRightImage = ImageLoader.loadImage(103, 20);
                            }
                            break;
                        case 12:
                            if (wheelImage == null) {
                                wheelImage = ImageLoader.loadImage(104, 20);
                            }
                            break;
                        case 13:
                            if (frameTopImage == null) {
                                frameTopImage = ImageLoader.loadImage(105, 20);
                            }
                            break;
                        case 14:
                            if (frameMidImage == null) {
                                frameMidImage = ImageLoader.loadImage(106, 20);
                            }
                            break;
                        case 15:
                            if (frameRightImage == null) {
                                frameRightImage = ImageLoader.loadImage(107, 20);
                            }
                            break;
                        case 16:
                            if (frameBottomImage == null) {
                                frameBottomImage = ImageLoader.loadImage(108, 20);
                            }
                            break;
                        case 17:
                            if (panelImage == null) {
                                panelImage = ImageLoader.loadImage(109, 20);
                            }
                            break;
                        case 18:
                            if (buttonImage == null) {
                                buttonImage = ImageLoader.loadImage(110, 20);
                            }
                            break;
                        case 19:
                            if (chipImage2 == null) {
                                chipImage2 = ImageLoader.loadImage(114, 20);
                            }
                            break;
                        case 20:
                            if (chipImage1 == null) {
                                chipImage1 = ImageLoader.loadImage(115, 20);
                            }
                            break;
                        case 21:
                            if (chipImage4 == null) {
                                chipImage4 = ImageLoader.loadImage(116, 20);
                            }
                            break;
                        case 22:
                            if (tableImage == null) {
                                tableImage = ImageLoader.loadImage(118, 20);
                            }
                            break;
                        case 23:
                            if (chipImage0 == null) {
                                chipImage0 = ImageLoader.loadImage(119, 20);
                            }
                            break;
                        case 24:
                            if (chipImage5 == null) {
                                chipImage5 = ImageLoader.loadImage(120, 20);
                            }
                            break;
                        default:
                            break;
                    }
                    // Advances one resource per frame. Once all 25 slots are handled, the game
                    // phase starts with pauseStart cleared.
                    subPhase++;
                    if (subPhase > 24) {
                        phase = 2;
                        pauseStart = 0L;
                    }
                    // The loading frame and animation are centred, and each paint shows the next
                    // animation tile.
                    Utils.drawImage(graphics, GameCanvas.frameImage, screenWidth - GameCanvas.frameImage.getWidth() >> 1,
                            screenHeight - GameCanvas.frameImage.getHeight() >> 1);
                    GameCanvas.loadingAnim.draw(graphics, animFrame, screenWidth - GameCanvas.loadingAnim.getTileWidth() >> 1,
                            screenHeight - GameCanvas.loadingAnim.getTileHeight() >> 1);
                    animFrame = (animFrame + 1) % GameCanvas.loadingAnim.getTileCount();
                    break;
                }
            case 2:
                {
                    // Top of the 193-pixel area below the top panel.
                    int panelTop = this.topY + panelHeight;
                    // Held soft keys are turned into lastKey codes so the switches below treat
                    // them like presses. The right key is checked second, so it wins when both are
                    // held.
                    if (GameCanvas.isLeftSoftKeyHeld()) {
                        GameCanvas.lastKey = 6020;
                    }
                    if (GameCanvas.isRightSoftKeyHeld()) {
                        GameCanvas.lastKey = 6010;
                    }
                    // Input is handled before drawing, so a key changes the state within the same
                    // frame.
                    switch (state) {
                        case 5:
                            switch (GameCanvas.lastKey) {
                                case -8:
                                case 5:
                                case 6020:
                                    // In mode 1 the left key moves the rows on to the table
                                    // (spinStage 2), and once the table shows it moves on to the
                                    // answer cells (state 6); both restart the timer. Other modes
                                    // ignore it here.
                                    if (mode == 1 && spinStage == 0) {
                                        spinStage = 2;
                                        spinStartTime = -1L;
                                        pauseStart = 0L;
                                    }
                                    if (mode == 1 && spinStage == 4) {
                                        state = 6;
                                        spinStartTime = -1L;
                                        pauseStart = 0L;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 7:
                            // Digit keys '1' to '9' arrive as character codes 49 to 57 and choose
                            // cells 1 to 9.
                            switch (GameCanvas.lastKey) {
                                case 49:
                                    pickedDigit = 1;
                                    break;
                                case 50:
                                    pickedDigit = 2;
                                    break;
                                case 51:
                                    pickedDigit = 3;
                                    break;
                                case 52:
                                    pickedDigit = 4;
                                    break;
                                case 53:
                                    pickedDigit = 5;
                                    break;
                                case 54:
                                    pickedDigit = 6;
                                    break;
                                case 55:
                                    pickedDigit = 7;
                                    break;
                                case 56:
                                    pickedDigit = 8;
                                    break;
                                case 57:
                                    pickedDigit = 9;
                                    break;
                                default:
                                    break;
                            }
                            // Any chosen cell ends the wait and shows the result (state 8). A
                            // timed challenge saves its remaining time first.
                            if (pickedDigit != 0) {
                                if (Challenge.active && Challenge.type == 0) {
                                    savedTime = Challenge.timeLeft;
                                }
                                state = 8;
                                // Only correct answers add to pausedTime, by now - pauseStart -
                                // roundStartTime. For example, an answer at 3500 after a start at
                                // 1000 with no pause adds 2500 ms.
                                if (pickedDigit == answerCell) {
                                    elapsedTime = System.currentTimeMillis() - pauseStart;
                                    pauseStart = 0L;
                                    pausedTime += elapsedTime - roundStartTime;
                                }
                            }
                            break;
                        case 8:
                            // During the result display, any of these keys skips the wait and
                            // starts the slide out at frame 0.
                            switch (GameCanvas.lastKey) {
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
                                case 6020:
                                    state = 9;
                                    frameCounter = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (state) {
                        case 0:
                            {
                                // panels open from a thin bar
                                int barWidth = screenWidth + 4;
                                // In the first half (4 frames), thin bars widen from the centre by
                                // barWidth / 4 per frame on each side. On a 240-pixel screen
                                // barWidth is 244, so frame 2 starts at x = 120 - 122 = -2 and is
                                // 244 wide.
                                if (frameCounter < frameLimit >> 1) {
                                    // Mode 1 has two bars, one at the middle of the top panel and
                                    // one at the middle of the 193-pixel area; other modes have
                                    // one bar at the middle of both combined.
                                    if (mode == 1) {
                                        Utils.drawTiledImage(graphics, (screenWidth >> 1) - barWidth / (frameLimit >> 1) * frameCounter,
                                                topY + (panelHeight >> 1) - 2,
                                                barWidth / (frameLimit >> 1) * frameCounter << 1, 4, GameCanvas.panelFill);
                                        Utils.drawTiledImage(graphics, (screenWidth >> 1) - barWidth / (frameLimit >> 1) * frameCounter,
                                                topY + panelHeight + 96 - 2,
                                                barWidth / (frameLimit >> 1) * frameCounter << 1, 4, GameCanvas.panelEdge);
                                    } else {
                                        Utils.drawTiledImage(graphics, (screenWidth >> 1) - barWidth / (frameLimit >> 1) * frameCounter,
                                                topY + (panelHeight + 193 >> 1) - 2,
                                                barWidth / (frameLimit >> 1) * frameCounter << 1, 4, GameCanvas.panelEdge);
                                    }
                                    frameCounter++;
                                    break;
                                }
                                // In the second half, the panels grow in height from the bar line
                                // by (frameCounter - 4) quarters of their full height. At
                                // frameCounter 4 the height is 0, so it is clamped to the 4-pixel
                                // bar and moved up 2 pixels to stay centred.
                                if (mode == 1) {
                                    int top = topY + (panelHeight >> 1)
                                            - (int) ((float) (panelHeight >> 1) / (frameLimit >> 1) * (frameCounter - (frameLimit >> 1)));
                                    int width = screenWidth + 4;
                                    int height;
                                    if ((height = (int) ((float) panelHeight / (frameLimit >> 1) * (frameCounter - (frameLimit >> 1)))) <= 4) {
                                        height = 4;
                                        top -= 2;
                                    }
                                    Utils.drawTiledImage(graphics, -2, top, width, height, GameCanvas.panelFill);
                                    int bottomTop = topY + panelHeight + 96
                                            - (int) (96.0F / (frameLimit >> 1) * (frameCounter - (frameLimit >> 1)));
                                    int bottomWidth = screenWidth + 4;
                                    int bottomHeight;
                                    // The lower panel grows by 193 / 4 per frame while its top
                                    // moves up by 96 / 4, so it stays centred on the 96-pixel
                                    // line; frameCounter 6, for example, gives 96 pixels.
                                    if ((bottomHeight = (int) (193.0F / (frameLimit >> 1) * (frameCounter - (frameLimit >> 1)))) <= 4) {
                                        bottomHeight = 4;
                                        bottomTop -= 2;
                                    }
                                    Utils.drawTiledImage(graphics, -2, bottomTop, bottomWidth, bottomHeight, GameCanvas.panelEdge);
                                    // Panel text is drawn only once the panel is taller than its
                                    // 4-pixel bar, and it is clipped to the panel's inside.
                                    if (bottomHeight > 4) {
                                        Utils.saveClip(graphics);
                                        Utils.clipRect(graphics, 0, bottomTop + 2, screenWidth, bottomHeight - 4);
                                        GameCanvas.drawPanelText(graphics, topY + panelHeight + 2);
                                        Utils.restoreClip(graphics);
                                    }
                                } else {
                                    int top = topY + (panelHeight + 193 >> 1)
                                            - (int) ((float) (panelHeight + 193 >> 1) / (frameLimit >> 1) * (frameCounter - (frameLimit >> 1)));
                                    int width = screenWidth + 4;
                                    int height;
                                    if ((height = (int) ((float) (panelHeight + 193) / (frameLimit >> 1) * (frameCounter - (frameLimit >> 1)))) <= 4) {
                                        height = 4;
                                        top -= 2;
                                    }
                                    Utils.drawTiledImage(graphics, -2, top, width, height, GameCanvas.panelEdge);
                                }
                                // Frames 4 to 7 run the growth; after frame 7 the countdown slides
                                // in (state 1).
                                if (frameCounter < frameLimit - 1) {
                                    frameCounter++;
                                    break;
                                }
                                frameCounter = 0;
                                state = 1;
                                break;
                            }
                        case 1:
                            {
                                // Slides in from the right: offsetX = screenWidth - screenWidth /
                                // 8 * frameCounter, which reaches 0 at frameCounter 8, so the
                                // slide lasts 9 frames.
                                int offsetX = screenWidth - (int) ((float) screenWidth / frameLimit * frameCounter);
                                if (mode == 1) {
                                    paintBackground(graphics);
                                    paintPanel(graphics, true);
                                    Utils.drawImage(graphics, GameCanvas.frameImage, offsetX + (screenWidth >> 1) - (GameCanvas.frameImage.getWidth() >> 1),
                                            panelTop + 96 - (GameCanvas.frameImage.getHeight() >> 1));
                                    GameCanvas.valuePainter.drawIndices(graphics, GameCanvas.valuePainter.toIndices(countdownValue + ""),
                                            offsetX + (screenWidth >> 1)
                                            - (GameCanvas.valuePainter.measure(displayedSeconds + "") >> 1),
                                            panelTop + 96 - (GameCanvas.valuePainter.getHeight() >> 1));
                                } else {
                                    paintPanel(graphics, false);
                                    Utils.drawImage(graphics, GameCanvas.frameImage, offsetX + (screenWidth >> 1) - (GameCanvas.frameImage.getWidth() >> 1),
                                            panelTop - panelHeight + (panelHeight + 193 >> 1) - (GameCanvas.frameImage.getHeight() >> 1));
                                    GameCanvas.valuePainter.drawIndices(graphics, GameCanvas.valuePainter.toIndices(countdownValue + ""),
                                            offsetX + (screenWidth >> 1)
                                            - (GameCanvas.valuePainter.measure(displayedSeconds + "") >> 1),
                                            panelTop - panelHeight + (panelHeight + 193 >> 1) - (GameCanvas.valuePainter.getHeight() >> 1));
                                }
                                // After the slide, the countdown starts timing from now with no
                                // pause counted.
                                if (frameCounter < frameLimit) {
                                    frameCounter++;
                                    break;
                                }
                                frameCounter = 0;
                                state = 2;
                                phaseStartTime = System.currentTimeMillis();
                                pauseStart = 0L;
                                break;
                            }
                        case 2:
                            {
                                // The countdown sound plays on the first state-2 frame only.
                                if (firstSound) {
                                    Sound.play(2, 0);
                                    firstSound = false;
                                }
                                // Integer division by 1000 shows 3 during the first second, then 2
                                // and 1, and 0 once 3000 ms minus the paused time have passed.
                                displayedSeconds = (int) (countdownValue - (System.currentTimeMillis() - phaseStartTime - pauseStart) / 1000L);
                                if (mode == 1) {
                                    paintBackground(graphics);
                                    paintPanel(graphics, true);
                                    Utils.drawImage(graphics, GameCanvas.frameImage, 0 + (screenWidth >> 1) - (GameCanvas.frameImage.getWidth() >> 1),
                                            panelTop + 96 - (GameCanvas.frameImage.getHeight() >> 1));
                                    GameCanvas.valuePainter.drawIndices(graphics, GameCanvas.valuePainter.toIndices(displayedSeconds + ""),
                                            0 + (screenWidth >> 1)
                                            - (GameCanvas.valuePainter.measure(displayedSeconds + "") >> 1),
                                            panelTop + 96 - (GameCanvas.valuePainter.getHeight() >> 1));
                                } else {
                                    paintPanel(graphics, false);
                                    Utils.drawImage(graphics, GameCanvas.frameImage, 0 + (screenWidth >> 1) - (GameCanvas.frameImage.getWidth() >> 1),
                                            panelTop - panelHeight + (panelHeight + 193 >> 1) - (GameCanvas.frameImage.getHeight() >> 1));
                                    GameCanvas.valuePainter.drawIndices(graphics, GameCanvas.valuePainter.toIndices(displayedSeconds + ""),
                                            0 + (screenWidth >> 1)
                                            - (GameCanvas.valuePainter.measure(displayedSeconds + "") >> 1),
                                            panelTop - panelHeight + (panelHeight + 193 >> 1) - (GameCanvas.valuePainter.getHeight() >> 1));
                                }
                                // At zero the countdown slides out to the left.
                                if (displayedSeconds <= 0) {
                                    frameCounter = 0;
                                    displayedSeconds = 0;
                                    state = 3;
                                    phaseStartTime = System.currentTimeMillis();
                                }
                                break;
                            }
                        case 3:
                            {
                                // Slides left: offsetX goes from 0 to -screenWidth over 9 frames.
                                int offsetX = -(int) ((float) screenWidth / frameLimit * frameCounter);
                                if (mode == 1) {
                                    paintBackground(graphics);
                                    paintPanel(graphics, true);
                                    Utils.drawImage(graphics, GameCanvas.frameImage, offsetX + (screenWidth >> 1) - (GameCanvas.frameImage.getWidth() >> 1),
                                            panelTop + 96 - (GameCanvas.frameImage.getHeight() >> 1));
                                    GameCanvas.valuePainter.drawIndices(graphics, GameCanvas.valuePainter.toIndices(displayedSeconds + ""),
                                            offsetX + (screenWidth >> 1)
                                            - (GameCanvas.valuePainter.measure(displayedSeconds + "") >> 1),
                                            panelTop + 96 - (GameCanvas.valuePainter.getHeight() >> 1));
                                } else {
                                    paintPanel(graphics, false);
                                    Utils.drawImage(graphics, GameCanvas.frameImage, offsetX + (screenWidth >> 1) - (GameCanvas.frameImage.getWidth() >> 1),
                                            panelTop - panelHeight + (panelHeight + 193 >> 1) - (GameCanvas.frameImage.getHeight() >> 1));
                                    GameCanvas.valuePainter.drawIndices(graphics, GameCanvas.valuePainter.toIndices(displayedSeconds + ""),
                                            offsetX + (screenWidth >> 1)
                                            - (GameCanvas.valuePainter.measure(displayedSeconds + "") >> 1),
                                            panelTop - panelHeight + (panelHeight + 193 >> 1) - (GameCanvas.valuePainter.getHeight() >> 1));
                                }
                                if (frameCounter < frameLimit) {
                                    frameCounter++;
                                    break;
                                }
                                frameCounter = 0;
                                state = 4;
                                pauseStart = 0L;
                                break;
                            }
                        case 4:
                            {
                                paintScoreBox(graphics);
                                paintMeter(graphics);
                                // The round is built only on the first state-4 frame of each
                                // round; the builder picks the question, the counts and the cell
                                // labels.
                                if (toggle) {
                                    if (mode == 1) {
                                        setupRound();
                                    } else {
                                        setupRoundAlt();
                                    }
                                    toggle = !toggle;
                                }
                                // The scene slides in from the right over 9 frames.
                                int offsetX = screenWidth - (int) ((float) screenWidth / frameLimit * frameCounter);
                                if (mode == 1) {
                                    // Mode 1 shows prompt 201 while the rows are on screen;
                                    // paintReels switches it to answerLabelCode when the table
                                    // comes up.
                                    labelCode = 201;
                                    if (spinStage == 0) {
                                        paintBackground(graphics);
                                        paintLabel(graphics, offsetX, topY, panelHeight);
                                    }
                                    paintPanel(graphics, true);
                                } else {
                                    paintPanel(graphics, false);
                                }
                                GameCanvas.setSoftKeys(-1, 3);
                                // In scene mode paintReels holds its time at 0 while state is 4,
                                // so the scene does not advance during the slide.
                                paintReels(graphics, offsetX, panelTop);
                                if (frameCounter < frameLimit) {
                                    frameCounter++;
                                    break;
                                }
                                // The timer is cleared so the first state-5 frame starts it.
                                frameCounter = 0;
                                state = 5;
                                pauseStart = 0L;
                                spinStartTime = -1L;
                                break;
                            }
                        case 5:
                            {
                                paintScoreBox(graphics);
                                paintMeter(graphics);
                                // In mode 1, with the rows shown, the prompt and panels are drawn
                                // here and the left key is offered. During the row-to-table move
                                // (spinStage 2), paintReels draws its own panels. In scene mode no
                                // key is offered and the scene runs on its timer.
                                if (mode == 1 && spinStage == 0) {
                                    paintBackground(graphics);
                                    paintLabel(graphics, 0, topY, panelHeight);
                                    paintPanel(graphics, true);
                                    GameCanvas.setSoftKeys(4, 3);
                                } else if (mode == 1 && spinStage == 4) {
                                    paintPanel(graphics, false);
                                    GameCanvas.setSoftKeys(4, 3);
                                } else if (mode == 1 && spinStage == 2) {
                                    GameCanvas.setSoftKeys(4, 3);
                                } else {
                                    paintPanel(graphics, false);
                                    GameCanvas.setSoftKeys(-1, 3);
                                }
                                // paintReels may itself switch spinStage or state when its timer
                                // expires.
                                paintReels(graphics, 0, panelTop);
                                break;
                            }
                        case 6:
                            {
                                paintScoreBox(graphics);
                                paintMeter(graphics);
                                GameCanvas.setSoftKeys(-1, 3);
                                int width = screenWidth + 4;
                                // In the second half the top panel grows back with the prompt
                                // clipped inside it, and the lower colour fills the rest; in the
                                // first half one band covers both areas.
                                if (frameCounter >= frameLimit >> 1) {
                                    int top = topY;
                                    int height;
                                    if ((height = (int) ((float) panelHeight / (frameLimit >> 1) * (frameCounter - (frameLimit >> 1)))) <= 4) {
                                        height = 4;
                                    }
                                    Utils.drawTiledImage(graphics, -2, top, width, height, GameCanvas.panelFill);
                                    Utils.saveClip(graphics);
                                    Utils.clipRect(graphics, 0, top + 2, screenWidth, height - 4);
                                    paintLabel(graphics, 0, topY - (panelHeight - height) / 2, height - 4);
                                    Utils.restoreClip(graphics);
                                    Utils.drawTiledImage(graphics, -2, top + height, width, panelHeight - height + 193, GameCanvas.panelEdge);
                                } else {
                                    Utils.drawTiledImage(graphics, -2, topY, width, panelHeight + 193, GameCanvas.panelEdge);
                                }
                                // The scene slides out to the left while the cells slide in from
                                // the right in step.
                                paintReels(graphics, -(int) ((float) screenWidth / frameLimit * frameCounter), panelTop);
                                paintCells(graphics, screenWidth - (int) ((float) screenWidth / frameLimit * frameCounter), panelTop);
                                if (frameCounter < frameLimit) {
                                    frameCounter++;
                                    break;
                                }
                                // Answer timing starts now. spinStage is reset for the next round,
                                // and lastKey is cleared so a key still held from before cannot
                                // answer at once.
                                roundStartTime = System.currentTimeMillis();
                                pauseStart = 0L;
                                spinStage = 0;
                                frameCounter = 0;
                                state = 7;
                                GameCanvas.lastKey = -1;
                                roundStartTime = System.currentTimeMillis();
                                break;
                            }
                        case 7:
                            {
                                // Waits for a digit; paintMeter may end the round on timeout by
                                // setting state 9.
                                paintScoreBox(graphics);
                                paintMeter(graphics);
                                GameCanvas.setSoftKeys(-1, 3);
                                paintBackground(graphics);
                                paintLabel(graphics, 0, topY, panelHeight);
                                paintPanel(graphics, true);
                                paintCells(graphics, 0, panelTop);
                                break;
                            }
                        case 8:
                            {
                                paintScoreBox(graphics);
                                paintMeter(graphics);
                                GameCanvas.setSoftKeys(4, 3);
                                paintBackground(graphics);
                                paintLabel(graphics, 0, topY, panelHeight);
                                paintPanel(graphics, true);
                                paintCells(graphics, 0, panelTop);
                                // The result stays for pauseFrames + 1 frames and then slides out
                                // by itself.
                                if (frameCounter < pauseFrames) {
                                    frameCounter++;
                                    break;
                                }
                                state = 9;
                                frameCounter = 0;
                                break;
                            }
                        case 9:
                            {
                                paintScoreBox(graphics);
                                paintMeter(graphics);
                                // Mode 1 slides the prompt, panels and cells out to the left
                                // together. In scene mode the top panel shrinks and only the cells
                                // slide.
                                if (mode == 1) {
                                    int offsetX = -(int) ((float) screenWidth / frameLimit * frameCounter);
                                    paintBackground(graphics);
                                    paintLabel(graphics, offsetX, topY, panelHeight);
                                    paintPanel(graphics, true);
                                    paintCells(graphics, offsetX, panelTop);
                                } else {
                                    int width = screenWidth + 4;
                                    if (frameCounter < frameLimit) {
                                        int top = topY;
                                        int height;
                                        // The top panel shrinks by panelHeight / 8 per frame but
                                        // never below the 4-pixel bar.
                                        if ((height = (int) ((float) panelHeight / frameLimit * (frameLimit - frameCounter - 1))) <= 4) {
                                            height = 4;
                                        }
                                        Utils.drawTiledImage(graphics, -2, top, width, height, GameCanvas.panelFill);
                                        Utils.saveClip(graphics);
                                        Utils.clipRect(graphics, 0, top + 2, screenWidth, height - 4);
                                        paintLabel(graphics, 0, topY - (panelHeight - height) / 2, height - 4);
                                        Utils.restoreClip(graphics);
                                        Utils.drawTiledImage(graphics, -2, top + height, width, panelHeight - height + 193, GameCanvas.panelEdge);
                                    } else {
                                        Utils.drawTiledImage(graphics, -2, topY, width, panelHeight + 193, GameCanvas.panelEdge);
                                    }
                                    int offsetX = -(int) ((float) screenWidth / frameLimit * frameCounter);
                                    GameCanvas.setSoftKeys(-1, 3);
                                    paintCells(graphics, offsetX, panelTop);
                                }
                                // Counts up to frameLimit and sets stopped one frame before the
                                // end, so the round counter is covered; the frame after that
                                // scores the round.
                                if (frameCounter < frameLimit) {
                                    frameCounter++;
                                    if (frameCounter >= frameLimit - 1) {
                                        stopped = true;
                                    }
                                } else {
                                    frameCounter = 0;
                                    // answerCell is at least 1 after either setup, so a timeout
                                    // that leaves pickedDigit at 0 counts as wrong.
                                    if (pickedDigit == answerCell) {
                                        bonusCount++;
                                        answeredWrong = false;
                                    } else {
                                        answeredWrong = true;
                                    }
                                    // More rounds remain while currentRound is below startRound -
                                    // 1 + roundsToPlay; startRound 1 with roundsToPlay 10, for
                                    // example, plays rounds 1 to 10.
                                    if (currentRound < startRound - 1 + roundsToPlay) {
                                        if (Challenge.active) {
                                            // A timed challenge whose clock has run out ends here
                                            // instead of starting another round.
                                            if (Challenge.type == 0 && Challenge.timeLeft < 0) {
                                                state = 10;
                                                Challenge.timeUp = true;
                                            } else {
                                                // For the next round, toggle is set again so that
                                                // state 4 builds it.
                                                state = 4;
                                                currentRound++;
                                                toggle = !toggle;
                                                stopped = false;
                                            }
                                        } else {
                                            state = 4;
                                            currentRound++;
                                            toggle = !toggle;
                                            stopped = false;
                                        }
                                    } else {
                                        // time bonus for answering faster than the target time
                                        float timeBonus = 100.0F / roundsToPlay / 2.0F * ((spinDuration * bonusCount - pausedTime) / 1000.0F) / roundsToPlay;
                                        scorePercent = (int) (100.0F / roundsToPlay * bonusCount);
                                        scorePercent = (int) (scorePercent + timeBonus);
                                        // The score is clamped to the range 0 to 100.
                                        if (scorePercent > 100) {
                                            scorePercent = 100;
                                        } else if (scorePercent < 0) {
                                            scorePercent = 0;
                                        }
                                        state = 10;
                                    }
                                    // In challenge type 2 a wrong answer ends the session at once
                                    // and is scored the same way.
                                    if (Challenge.type == 2 && answeredWrong && Challenge.active) {
                                        state = 10;
                                        Challenge.timeUp = true;
                                        float timeBonus = 100.0F / roundsToPlay / 2.0F * ((spinDuration * bonusCount - pausedTime) / 1000.0F) / roundsToPlay;
                                        scorePercent = (int) (100.0F / roundsToPlay * bonusCount);
                                        scorePercent = (int) (scorePercent + timeBonus);
                                        if (scorePercent > 100) {
                                            scorePercent = 100;
                                        } else if (scorePercent < 0) {
                                            scorePercent = 0;
                                        }
                                    }
                                    // Cleared so the next round waits for a new key.
                                    pickedDigit = 0;
                                }
                                // Every state-9 frame clears pauseStart.
                                pauseStart = 0L;
                                break;
                            }
                        case 10:
                            {
                                // panels close back into a thin bar
                                int barWidth = screenWidth + 4;
                                // In the first half, the panels shrink toward the bar line,
                                // mirroring the opening: (4 - frameCounter - 1) quarters of the
                                // full height remain, so frame 0 leaves three quarters.
                                if (frameCounter < frameLimit >> 1) {
                                    if (mode == 1) {
                                        int top = topY + (panelHeight >> 1)
                                                - (int) ((float) (panelHeight >> 1) / (frameLimit >> 1) * ((frameLimit >> 1) - frameCounter - 1))
                                                - 2;
                                        int width = screenWidth + 4;
                                        int height;
                                        if ((height = (int) ((float) panelHeight / (frameLimit >> 1) * ((frameLimit >> 1) - frameCounter - 1))) <= 4) {
                                            height = 4;
                                            top -= 2;
                                        }
                                        Utils.drawTiledImage(graphics, -2, top, width, height, GameCanvas.panelFill);
                                        int bottomTop = topY + panelHeight + 96
                                                - (int) (96.0F / (frameLimit >> 1) * ((frameLimit >> 1) - frameCounter - 1)) - 2;
                                        int bottomWidth = screenWidth + 4;
                                        int bottomHeight;
                                        if ((bottomHeight = (int) (193.0F / (frameLimit >> 1) * ((frameLimit >> 1) - frameCounter - 1))) <= 4) {
                                            bottomHeight = 4;
                                            bottomTop -= 2;
                                        }
                                        Utils.drawTiledImage(graphics, -2, bottomTop, bottomWidth, bottomHeight, GameCanvas.panelEdge);
                                        if (bottomHeight > 4) {
                                            Utils.saveClip(graphics);
                                            Utils.clipRect(graphics, 0, bottomTop + 2, screenWidth, bottomHeight - 4);
                                            GameCanvas.drawPanelText(graphics, topY + panelHeight + 2);
                                            Utils.restoreClip(graphics);
                                        }
                                    } else {
                                        int top = topY + (panelHeight + 193 >> 1) - (int) ((float) (panelHeight + 193 >> 1)
                                                / (frameLimit >> 1) * ((frameLimit >> 1) - frameCounter - 1)) - 2;
                                        int width = screenWidth + 4;
                                        int height;
                                        if ((height = (int) ((float) (panelHeight + 193) / (frameLimit >> 1) * ((frameLimit >> 1) - frameCounter - 1)))
                                                <= 4) {
                                            height = 4;
                                            top -= 2;
                                        }
                                        Utils.drawTiledImage(graphics, -2, top, width, height, GameCanvas.panelEdge);
                                    }
                                    frameCounter++;
                                    break;
                                }
                                // In the second half, the bar narrows back to the centre and has
                                // width 0 on the last frame.
                                if (mode == 1) {
                                    Utils.drawTiledImage(graphics,
                                            (screenWidth >> 1) - barWidth / (frameLimit >> 1) * ((frameLimit >> 1) - (frameCounter - (frameLimit >> 1)) - 1),
                                            topY + (panelHeight >> 1) - 2,
                                            barWidth / (frameLimit >> 1) * ((frameLimit >> 1) - (frameCounter - (frameLimit >> 1)) - 1) << 1, 4, GameCanvas.panelFill);
                                    Utils.drawTiledImage(graphics,
                                            (screenWidth >> 1) - barWidth / (frameLimit >> 1) * ((frameLimit >> 1) - (frameCounter - (frameLimit >> 1)) - 1),
                                            topY + panelHeight + 96 - 2,
                                            barWidth / (frameLimit >> 1) * ((frameLimit >> 1) - (frameCounter - (frameLimit >> 1)) - 1) << 1, 4, GameCanvas.panelEdge);
                                } else {
                                    Utils.drawTiledImage(graphics,
                                            (screenWidth >> 1) - barWidth / (frameLimit >> 1) * ((frameLimit >> 1) - (frameCounter - (frameLimit >> 1)) - 1),
                                            topY + (panelHeight + 193 >> 1) - 2,
                                            barWidth / (frameLimit >> 1) * ((frameLimit >> 1) - (frameCounter - (frameLimit >> 1)) - 1) << 1, 4, GameCanvas.panelEdge);
                                }
                                // After frame 7 the session is done, and finishRound now reports
                                // it.
                                if (frameCounter < frameLimit - 1) {
                                    frameCounter++;
                                    break;
                                }
                                frameCounter = 0;
                                state = 11;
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
        Utils.restoreClip(graphics);
    }

    /**
     * Fills the top panel band, reaching 2 pixels past each screen edge.
     */
    private void paintBackground(Graphics graphics) {
        Utils.drawTiledImage(graphics, -2, topY, screenWidth + 4, panelHeight, GameCanvas.panelFill);
    }

    /**
     * Draws the prompt. codeB gets its head text, the icon for symbolIndex and its tail text; any
     * other code is wrapped to the screen width and drawn as scrollable text.
     */
    private void paintLabel(Graphics graphics, int offsetX, int y, int height) {
        if (labelCode == codeB) {
            Image icon;
            // Symbol ids above 4 all fall through to chipImage5.
            if (symbolIndex == 0) {
                icon = this.chipImage0;
            } else if (symbolIndex == 1) {
                icon = chipImage1;
            } else if (symbolIndex == 2) {
                icon = chipImage2;
            } else if (symbolIndex == 3) {
                icon = chipImage3;
            } else if (symbolIndex == 4) {
                icon = chipImage4;
            } else {
                icon = chipImage5;
            }
            char[] head = GameCanvas.labelFont.toIndicesChars(labelHead);
            char[] tail = GameCanvas.labelFont.toIndicesChars(labelTail);
            int headWidth = GameCanvas.labelFont.measureWidth(head);
            int tailWidth = GameCanvas.labelFont.measureWidth(tail);
            if (layout == 0) {
                y += 25;
                int lineWidth = headWidth + icon.getWidth();
                GameCanvas.labelFont.drawTextWithIcons(graphics, head, (screenWidth >> 1) - (lineWidth >> 1) + offsetX,
                        y - (GameCanvas.labelFont.lineHeight >> 1), 0);
                Utils.drawImage(graphics, icon, (screenWidth >> 1) - (lineWidth >> 1) + offsetX + (headWidth + 0), y - (icon.getHeight() >> 1));
                y += 25;
                GameCanvas.labelFont.drawTextWithIcons(graphics, tail, (screenWidth >> 1) - (tailWidth >> 1) + offsetX,
                        y - (GameCanvas.labelFont.lineHeight >> 1), 0);
                return;
            }
            y += 22;
            int lineWidth = headWidth + icon.getWidth() + tailWidth;
            GameCanvas.labelFont.drawTextWithIcons(graphics, head, (screenWidth >> 1) - (lineWidth >> 1) + offsetX,
                    y - (GameCanvas.labelFont.lineHeight >> 1), 0);
            int iconX = headWidth + 0;
            Utils.drawImage(graphics, icon, (screenWidth >> 1) - (lineWidth >> 1) + offsetX + iconX, y - (icon.getHeight() >> 1));
            int tailX = iconX + icon.getWidth();
            GameCanvas.labelFont.drawTextWithIcons(graphics, tail, (screenWidth >> 1) - (lineWidth >> 1) + offsetX + tailX,
                    y - (GameCanvas.labelFont.lineHeight >> 1), 0);
            return;
        }
        GameCanvas.labelFont.clearLines();
        // wrapLines returns the line count that drawScrollable needs; clearLines comes first so
        // the new text is wrapped from an empty state.
        int lines = GameCanvas.labelFont.wrapLines(GameCanvas.getText(labelCode).toCharArray(), screenWidth, true);
        // The text area starts at topY with the given height, shifted sideways by offsetX.
        GameCanvas.labelFont.drawScrollable(graphics, offsetX, topY, screenWidth, height, 2, lines);
    }

    /**
     * Draws the lower area only (193 pixels below the top panel) when belowHeader is true, and
     * otherwise one band covering both the top panel and the lower area.
     */
    private void paintPanel(Graphics graphics, boolean belowHeader) {
        int top = this.topY;
        if (belowHeader) {
            Utils.drawTiledImage(graphics, -2, top + panelHeight, screenWidth + 4, 193, GameCanvas.panelEdge);
            return;
        }
        Utils.drawTiledImage(graphics, -2, top, screenWidth + 4, panelHeight + 193, GameCanvas.panelEdge);
    }

    /**
     * Draws the round display for states 4 to 6 and runs its timed steps. In mode 1 it dispatches
     * by spinStage to paintRows and paintTable. In other modes it draws the scene of table, wheel
     * and piles, moves spinStage from 0 to 4 on timers, and then sets state 6.
     */
    private void paintReels(Graphics graphics, int offsetX, int y) {
        if (mode == 1) {
            int top = this.topY;
            switch (spinStage) {
                case 0:
                    // In mode 1 the rows are placed from the top of the lower area.
                    paintRows(graphics, offsetX, top + panelHeight);
                    return;
                case 2:
                    {
                        int width = screenWidth + 4;
                        // During the move, the top panel shrinks in the first half with the prompt
                        // clipped inside it; in the second half the lower colour fills the whole
                        // area.
                        if (frameCounter < frameLimit >> 1) {
                            int panelY = topY;
                            int height;
                            if ((height = (int) ((float) panelHeight / (frameLimit >> 1) * ((frameLimit >> 1) - frameCounter - 1))) <= 4) {
                                height = 4;
                            }
                            Utils.drawTiledImage(graphics, -2, panelY, width, height, GameCanvas.panelFill);
                            Utils.saveClip(graphics);
                            Utils.clipRect(graphics, 0, panelY + 2, screenWidth, height - 4);
                            paintLabel(graphics, offsetX, topY - (panelHeight - height) / 2, height - 4);
                            Utils.restoreClip(graphics);
                            Utils.drawTiledImage(graphics, -2, panelY + height, width, panelHeight - height + 193, GameCanvas.panelEdge);
                        } else {
                            Utils.drawTiledImage(graphics, -2, topY, width, panelHeight + 193, GameCanvas.panelEdge);
                        }
                        // The table slides in from the right while the rows slide out to the left,
                        // both over 9 frames; then spinStage 4 starts with a fresh timer.
                        paintTable(graphics, screenWidth - (int) ((float) screenWidth / frameLimit * frameCounter), top);
                        paintRows(graphics, -(int) ((float) screenWidth / frameLimit * frameCounter), top + panelHeight);
                        if (frameCounter < frameLimit) {
                            frameCounter++;
                            return;
                        }
                        spinStartTime = -1L;
                        frameCounter = 0;
                        spinStage = 4;
                        pauseStart = 0L;
                        return;
                    }
                case 4:
                    // From here on, the prompt asks the round's question.
                    labelCode = answerLabelCode;
                    paintTable(graphics, offsetX, top);
                    break;
                default:
                    break;
            }
            return;
        }
        long elapsed;
        // While the scene is still sliding in (state 4), time stays at 0 and the timer is cleared,
        // so the hold only starts when state 5 begins.
        if (state == 4) {
            elapsed = 0L;
            spinStartTime = -1L;
        } else {
            // The timer starts on the first frame after the slide.
            if (spinStartTime == -1L) {
                spinStartTime = System.currentTimeMillis();
                pauseStart = 0L;
            }
            elapsed = System.currentTimeMillis() - spinStartTime - pauseStart;
        }
        // The defaults below are the raised positions, which stage 2 also uses.
        float progress = 0.0F;
        int duration = 0;
        int panelX = 183;
        int panelY = -16;
        // The button's hidden position is its own height above the shown position -50.
        int buttonHiddenY = -50 - buttonImage.getHeight();
        int buttonY = -50;
        switch (spinStage) {
            case 0:
            case 4:
                // Hold steps keep the panel at rest at 291, 28 and the button hidden.
                duration = showDuration;
                panelX = 291;
                panelY = 28;
                buttonY = buttonHiddenY;
                break;
            case 1:
            case 3:
                duration = 250;
                // progress runs from 0 to 100 over 250 ms, at 0.4 per ms.
                progress = 0.4F * elapsed;
                if (spinStage == 1) {
                    if (elapsed < 250L) {
                        // Stage 1 moves the panel from 291, 28 to 183, -16, that is by -1.08 and
                        // -0.44 per progress point, while the button drops from hidden to -50.
                        // After 250 ms the end position holds.
                        panelX = (int) (291.0F + -1.08F * progress);
                        panelY = (int) (28.0F + -0.44F * progress);
                        buttonY = (int) (buttonHiddenY + (-50 - buttonHiddenY) / 100.0F * progress);
                        break;
                    }
                    panelX = 183;
                    panelY = -16;
                    buttonY = -50;
                    break;
                }
                // Stage 3 moves back but animates only for the first 125 ms, reaching progress 50
                // with the panel at x 237; it then shows the rest position for the remaining time.
                if (elapsed < 125L) {
                    panelX = (int) (183.0F + 1.08F * progress);
                    panelY = (int) (-16.0F + 0.44F * progress);
                    buttonY = (int) (-50.0F + (buttonHiddenY + 50) / 100.0F * progress);
                    break;
                }
                panelX = 291;
                panelY = 28;
                buttonY = buttonHiddenY;
                break;
            case 2:
                // Stage 2 holds the raised positions for 1500 ms.
                duration = 1500;
                panelX = 183;
                panelY = -16;
                buttonY = -50;
                break;
            default:
                break;
        }
        // The scene origin is 185 pixels left of the screen centre and 275 pixels above the bottom
        // of the 193-pixel area, which is 82 above its top; paintTable uses the same origin.
        int sceneX = offsetX + (screenWidth >> 1) - 185;
        int sceneY = y + 193 - 275;
        // Arm frame: stage 1 switches to frame 1 halfway through, stage 2 uses frame 2, and stage
        // 3 returns to frame 0 halfway through.
        switch (spinStage) {
            case 0:
            case 4:
                armFrame = 0;
                break;
            case 1:
                if (elapsed >= duration / 2) {
                    armFrame = 1;
                    break;
                }
                armFrame = 0;
                break;
            case 2:
                armFrame = 2;
                break;
            case 3:
                if (elapsed < duration / 2) {
                    armFrame = 1;
                    break;
                }
                armFrame = 0;
                break;
            default:
                break;
        }
        int[] ids;
        int[] counts;
        // Stages 0 and 1 show the arrangement before the change; stages 2 to 4 show the one after
        // the swaps and removals.
        if (spinStage < 2) {
            ids = leftIds;
            counts = leftCounts;
        } else {
            ids = rightIds;
            counts = rightCounts;
        }
        // Offsets derived from the table image size place the slot piles and the stack levels.
        int columnOffset = tableImage.getWidth() / 3;
        int rowOffset = tableImage.getHeight() / 3;
        int slotDx = tableImage.getWidth() / 3;
        int slotDy = tableImage.getHeight() / 4;
        int stackDx = -(tableImage.getWidth() / 7);
        int stackDy = tableImage.getHeight() / 6;
        // Drawing order, back to front: wheel, piles of slots 4-5, first table with slots 2-3,
        // second table with slots 0-1, floor tiles, frame pieces, flying chip, panel, button, and
        // the arm last.
        Utils.drawImage(graphics, wheelImage, sceneX + 108, sceneY - 32);
        int backX = sceneX + 99 + columnOffset;
        int backY = sceneY - 32 + 260 - tableImage.getHeight() + rowOffset;
        for (int slot = 0; slot <= 1; slot++) {
            if (ids[slot + 4] != -1) {
                Image chip;
                if (ids[slot + 4] == 0) {
                    chip = chipImage0;
                } else if (ids[slot + 4] == 1) {
                    chip = chipImage1;
                } else if (ids[slot + 4] == 2) {
                    chip = chipImage2;
                } else if (ids[slot + 4] == 3) {
                    chip = chipImage3;
                } else if (ids[slot + 4] == 4) {
                    chip = chipImage4;
                } else {
                    chip = chipImage5;
                }
                // Draws counts[id] chips at levels count - 2 down to -1, each level shifted by
                // stackDx and stackDy. A count of 3 draws levels 1, 0 and -1, with the lowest
                // drawn last and on top; a count of 0 after removals draws nothing.
                for (int level = counts[ids[slot + 4]] - 2; level >= -1; level--) {
                    Utils.drawImage(graphics, chip, backX + slotDx * slot - stackDx * level - (chip.getWidth() >> 1),
                            backY + slotDy * slot - stackDy * level - (chip.getHeight() >> 3) * 5);
                }
            }
        }
        Utils.drawImage(graphics, tableImage, sceneX + 99, sceneY + 101);
        int frontX = sceneX + 99 + columnOffset;
        int frontY = sceneY + 101 + rowOffset;
        for (int slot = 0; slot <= 1; slot++) {
            if (ids[slot + 2] != -1) {
                Image chip;
                if (ids[slot + 2] == 0) {
                    chip = chipImage0;
                } else if (ids[slot + 2] == 1) {
                    chip = chipImage1;
                } else if (ids[slot + 2] == 2) {
                    chip = chipImage2;
                } else if (ids[slot + 2] == 3) {
                    chip = chipImage3;
                } else if (ids[slot + 2] == 4) {
                    chip = chipImage4;
                } else {
                    chip = chipImage5;
                }
                // Same stacking for these slots, with each chip raised by 7/8 of its height
                // instead of 5/8.
                for (int level = counts[ids[slot + 2]] - 2; level >= -1; level--) {
                    Utils.drawImage(graphics, chip, frontX + slotDx * slot - stackDx * level - (chip.getWidth() >> 1),
                            frontY + slotDy * slot - stackDy * level - (chip.getHeight() >> 3) * 7);
                }
            }
        }
        Utils.drawImage(graphics, tableImage, sceneX + 99, sceneY + 29);
        int middleX = sceneX + 99 + columnOffset;
        int middleY = sceneY + 29 + rowOffset;
        for (int slot = 0; slot <= 1; slot++) {
            if (ids[slot] != -1) {
                Image chip;
                if (ids[slot] == 0) {
                    chip = chipImage0;
                } else if (ids[slot] == 1) {
                    chip = chipImage1;
                } else if (ids[slot] == 2) {
                    chip = chipImage2;
                } else if (ids[slot] == 3) {
                    chip = chipImage3;
                } else if (ids[slot] == 4) {
                    chip = chipImage4;
                } else {
                    chip = chipImage5;
                }
                for (int level = counts[ids[slot]] - 2; level >= -1; level--) {
                    Utils.drawImage(graphics, chip, middleX + slotDx * slot - stackDx * level - (chip.getWidth() >> 1),
                            middleY + slotDy * slot - stackDy * level - (chip.getHeight() >> 3) * 7);
                }
            }
        }
        // Floor tiles run along two diagonals from 171, 257: the left one steps by -27, -11 and
        // the right one by +23, -13 per tile. Tiles 5 and 4 each get one extra tile.
        int tile = 6;
        do {
            if (--tile == 5) {
                Utils.drawImage(graphics, GameCanvas.tileImage, sceneX + 171 - tile * 27 + 23, sceneY + 257 - tile * 11 - 13);
            }
            Utils.drawImage(graphics, GameCanvas.tileImage, sceneX + 171 - tile * 27, sceneY + 257 - tile * 11);
            if (tile < 5) {
                if (tile == 4) {
                    Utils.drawImage(graphics, GameCanvas.tileImage, sceneX + 171 + tile * 23 - 27, sceneY + 257 - tile * 13 - 11);
                }
                Utils.drawImage(graphics, GameCanvas.tileImage, sceneX + 171 + tile * 23, sceneY + 257 - tile * 13);
            }
        } while (tile > 0);
        Utils.drawImage(graphics, frameTopImage, sceneX + 90, sceneY - 50);
        Utils.drawImage(graphics, frameMidImage, sceneX + 90, sceneY);
        Utils.drawImage(graphics, frameRightImage, sceneX + 241, sceneY);
        Utils.drawImage(graphics, frameBottomImage, sceneX + 90, sceneY + 190);
        // chip flying between the hand and the table
        if (spinStage == 1) {
            // The start point is the centre of reelImage as drawn at rest, and the end is the
            // wheel point at 175, 98 from the origin, interpolated by progress / 100.
            int fromX = sceneX + 185 - (reelImage.getWidth() >> 3) * 12 + (reelImage.getWidth() >> 1);
            int fromY = sceneY + 275 - (reelImage.getHeight() >> 3) * 9 + (reelImage.getHeight() >> 1);
            Utils.drawImage(graphics, chipImage6, (int) (fromX + (sceneX + 108 + 67 - fromX) / 100.0F * progress) - (chipImage6.getWidth() >> 1),
                    (int) (fromY + (sceneY - 32 + 130 - fromY) / 100.0F * progress) - (chipImage6.getHeight() >> 1));
        } else if (spinStage == 3) {
            // Stage 3 runs the same path backwards with chipImage7, centred by chipImage6's size.
            int fromX = sceneX + 108 + 67;
            int fromY = sceneY - 32 + 130;
            int toX = sceneX + 185 - (reelImage.getWidth() >> 3) * 12 + (reelImage.getWidth() >> 1);
            int toY = sceneY + 275 - (reelImage.getHeight() >> 3) * 9 + (reelImage.getHeight() >> 1);
            Utils.drawImage(graphics, chipImage7, (int) (fromX + (toX - fromX) / 100.0F * progress) - (chipImage6.getWidth() >> 1),
                    (int) (fromY + (toY - fromY) / 100.0F * progress) - (chipImage6.getHeight() >> 1));
        }
        Utils.drawImage(graphics, panelImage, sceneX + panelX, sceneY + panelY);
        Utils.drawImage(graphics, buttonImage, sceneX + 90, sceneY + buttonY);
        // reelImage is only drawn while the arm is at rest in stage 0.
        if (armFrame == 0) {
            if (spinStage == 0) {
                Utils.drawImage(graphics, reelImage, sceneX + 185 - (reelImage.getWidth() >> 3) * 12, sceneY + 275 - (reelImage.getHeight() >> 3) * 9);
            }
            Utils.drawImage(graphics, arrowImage, sceneX + 7, sceneY - 5);
        } else if (armFrame == 1) {
            Utils.drawImage(graphics, arrowLeftImage, sceneX + 61, sceneY - 2);
        } else if (armFrame == 2) {
            Utils.drawImage(graphics, arrowRightImage, sceneX + 81, sceneY - 2);
        }
        // When a step's time is up, the next step starts with a fresh timer; the last hold (stage
        // 4) hands over to the answer cells (state 6).
        if (elapsed > duration) {
            spinStartTime = -1L;
            if (spinStage != 4) {
                spinStage++;
                pauseStart = 0L;
                return;
            }
            state = 6;
        }
    }

    /**
     * Draws each mode-1 row as a centred line of chip images. While state is 5, it moves on to the
     * table after 7000 ms as if the key had been pressed.
     */
    private void paintRows(Graphics graphics, int offsetX, int y) {
        Image image = null;
        long elapsed = 0L;
        int totalHeight = 0;
        for (int row = 0; row < slotCount; row++) {
            totalHeight += rowSpecs[(row << 2) + 3];
        }
        // The rows share the 193-pixel area with equal gaps: three rows 30 pixels high leave (193
        // - 90) / 4 = 25 pixels between them.
        int gap = (193 - totalHeight) / (slotCount + 1);
        if (state == 5) {
            if (spinStartTime == -1L) {
                spinStartTime = System.currentTimeMillis();
                pauseStart = 0L;
            }
            elapsed = System.currentTimeMillis() - spinStartTime - pauseStart;
        }
        int rowOffset = 0;
        for (int row = 0; row < slotCount; row++) {
            switch (rowSpecs[row << 2]) {
                case 0:
                    image = chipImage0;
                    break;
                case 1:
                    image = chipImage1;
                    break;
                case 2:
                    image = chipImage2;
                    break;
                case 3:
                    image = chipImage3;
                    break;
                case 4:
                    image = chipImage4;
                    break;
                case 5:
                    image = chipImage5;
                    break;
                default:
                    break;
            }
            int x = 0;
            // Chips in a row overlap by 3 pixels, so 3 chips 20 pixels wide span 3 * 20 - 3 * 2 =
            // 54 pixels, centred on the screen.
            int rowWidth = rowSpecs[(row << 2) + 1] * rowSpecs[(row << 2) + 2] - 3 * (rowSpecs[(row << 2) + 1] - 1);
            int startX = screenWidth - rowWidth >> 1;
            for (int n = 0; n < rowSpecs[(row << 2) + 1]; n++) {
                Utils.drawImage(graphics, image, offsetX + startX + x, y + (row + 1) * gap + rowOffset);
                x += rowSpecs[(row << 2) + 2] - 3;
            }
            rowOffset += rowSpecs[(row << 2) + 3];
        }
        // The rows stay for at most 7 seconds, not counting pauses.
        if (elapsed >= 7000L) {
            spinStage = 2;
            spinStartTime = -1L;
            pauseStart = 0L;
        }
    }

    /**
     * Draws the mode-1 table: floor tiles, wheel, the six tableSlots piles over two table images,
     * and the frame pieces with the panel and button at rest. After 5000 ms of spinStage 4 it
     * moves to the answer cells.
     */
    private void paintTable(Graphics graphics, int offsetX, int y) {
        Image image = null;
        long elapsed = 0L;
        if (spinStage == 4) {
            if (spinStartTime == -1L) {
                spinStartTime = System.currentTimeMillis();
                pauseStart = 0L;
            }
            elapsed = System.currentTimeMillis() - spinStartTime - pauseStart;
        }
        int sceneX = offsetX + ((screenWidth >> 1) - 185);
        // Same scene origin as paintReels, here computed from the header top y plus panelHeight.
        int sceneY = y + (-82 + panelHeight);
        int tileX = sceneX;
        int tileY = sceneY;
        int tile = 6;
        do {
            if (--tile == 5) {
                Utils.drawImage(graphics, GameCanvas.tileImage, tileX + 171 - tile * 27 + 23, tileY + 257 - tile * 11 - 13);
            }
            Utils.drawImage(graphics, GameCanvas.tileImage, tileX + 171 - tile * 27, tileY + 257 - tile * 11);
            if (tile < 5) {
                if (tile == 4) {
                    Utils.drawImage(graphics, GameCanvas.tileImage, tileX + 171 + tile * 23 - 27, tileY + 257 - tile * 13 - 11);
                }
                Utils.drawImage(graphics, GameCanvas.tileImage, tileX + 171 + tile * 23, tileY + 257 - tile * 13);
            }
        } while (tile > 0);
        Utils.drawImage(graphics, wheelImage, sceneX + 108, sceneY - 32);
        int columnOffset = tableImage.getWidth() / 3;
        int rowOffset = tableImage.getHeight() / 3;
        int slotDx = tableImage.getWidth() / 3;
        int slotDy = tableImage.getHeight() / 4;
        int stackDx = -(tableImage.getWidth() / 7);
        int stackDy = tableImage.getHeight() / 6;
        int backX = sceneX + 99 + columnOffset;
        int backY = sceneY - 32 + 260 - tableImage.getHeight() + rowOffset;
        for (int slot = 0; slot < 2; slot++) {
            // Slots holding -1 are empty and skipped; the others hold a symbol id from 0 to 5 set
            // by setupRound.
            if (tableSlots[slot * 2] != -1) {
                switch (tableSlots[slot * 2]) {
                    case 0:
                        image = chipImage0;
                        break;
                    case 1:
                        image = chipImage1;
                        break;
                    case 2:
                        image = chipImage2;
                        break;
                    case 3:
                        image = chipImage3;
                        break;
                    case 4:
                        image = chipImage4;
                        break;
                    case 5:
                        image = chipImage5;
                        break;
                    default:
                        break;
                }
                // Same stacking as paintReels: count chips from level count - 2 down to -1.
                for (int level = tableSlots[slot * 2 + 1] - 2; level >= -1; level--) {
                    Utils.drawImage(graphics, image, backX + slotDx * slot - stackDx * level - (image.getWidth() >> 1),
                            backY + slotDy * slot - stackDy * level - (image.getHeight() >> 3) * 5);
                }
            }
        }
        Utils.drawImage(graphics, tableImage, sceneX + 99, sceneY + 101);
        int frontX = sceneX + 99 + columnOffset;
        int frontY = sceneY + 101 + rowOffset;
        for (int slot = 2; slot < 4; slot++) {
            if (tableSlots[slot * 2] != -1) {
                switch (tableSlots[slot * 2]) {
                    case 0:
                        image = chipImage0;
                        break;
                    case 1:
                        image = chipImage1;
                        break;
                    case 2:
                        image = chipImage2;
                        break;
                    case 3:
                        image = chipImage3;
                        break;
                    case 4:
                        image = chipImage4;
                        break;
                    case 5:
                        image = chipImage5;
                        break;
                    default:
                        break;
                }
                int column = slot - 2;
                for (int level = tableSlots[slot * 2 + 1] - 2; level >= -1; level--) {
                    Utils.drawImage(graphics, image, frontX + slotDx * column - stackDx * level - (image.getWidth() >> 1),
                            frontY + slotDy * column - stackDy * level - (image.getHeight() >> 3) * 7);
                }
            }
        }
        Utils.drawImage(graphics, tableImage, sceneX + 99, sceneY + 29);
        int middleX = sceneX + 99 + columnOffset;
        int middleY = sceneY + 29 + rowOffset;
        for (int slot = 4; slot < 6; slot++) {
            if (tableSlots[slot * 2] != -1) {
                switch (tableSlots[slot * 2]) {
                    case 0:
                        image = chipImage0;
                        break;
                    case 1:
                        image = chipImage1;
                        break;
                    case 2:
                        image = chipImage2;
                        break;
                    case 3:
                        image = chipImage3;
                        break;
                    case 4:
                        image = chipImage4;
                        break;
                    case 5:
                        image = chipImage5;
                        break;
                    default:
                        break;
                }
                int column = slot - 4;
                for (int level = tableSlots[slot * 2 + 1] - 2; level >= -1; level--) {
                    Utils.drawImage(graphics, image, middleX + slotDx * column - stackDx * level - (image.getWidth() >> 1),
                            middleY + slotDy * column - stackDy * level - (image.getHeight() >> 3) * 7);
                }
            }
        }
        int buttonY = -50 - buttonImage.getHeight();
        int frameX = sceneX;
        int frameY = sceneY;
        Utils.drawImage(graphics, frameTopImage, frameX + 90, frameY - 50);
        Utils.drawImage(graphics, frameMidImage, frameX + 90, frameY);
        Utils.drawImage(graphics, frameRightImage, frameX + 241, frameY);
        Utils.drawImage(graphics, frameBottomImage, frameX + 90, frameY + 190);
        Utils.drawImage(graphics, panelImage, frameX + 291, frameY + 28);
        Utils.drawImage(graphics, buttonImage, frameX + 90, frameY + buttonY);
        Utils.drawImage(graphics, arrowImage, frameX + 7, frameY - 5);
        // The table shows for at most 5 seconds unless the left key moves on earlier.
        if (elapsed >= 5000L) {
            state = 6;
            spinStartTime = -1L;
            pauseStart = 0L;
        }
    }

    /**
     * Draws the 3x3 answer grid centred on the lower area, numbering the cells 1 to 9 row by row
     * to match the digit keys. What each cell shows depends on the state (6-7 for the choice, 8-9
     * for the result) and on whether the round is yes/no.
     */
    private void paintCells(Graphics graphics, int offsetX, int y) {
        int originX = offsetX + (screenWidth - GameCanvas.cellSprites.getTileWidth() >> 1);
        int originY = y + 96 - (GameCanvas.cellSprites.getTileHeight() >> 1);
        // Cells are 5 pixels apart, and col and row values from -1 to 1 place them around the
        // centre cell.
        int stepX = GameCanvas.cellSprites.getTileWidth() + 5;
        int stepY = GameCanvas.cellSprites.getTileHeight() + 5;
        int cell = 1;
        for (int row = -1; row < 2; row++) {
            int col = -1;
            // yes/no rounds only show the first two cells
            for (; col < 2 && (cell <= 2 || mode != 1 || !bonusFlags[currentRound - 1]); cell++, col++) {
                int cellX = originX + stepX * col;
                int cellY = originY + stepY * row;
                switch (state) {
                    case 6:
                    case 7:
                        // Before the result, only the picked cell is highlighted.
                        if (cell == pickedDigit) {
                            GameCanvas.cellSprites.draw(graphics, 1, cellX, cellY);
                        } else {
                            GameCanvas.cellSprites.draw(graphics, 0, cellX, cellY);
                        }
                        // Yes/no cells show mark tiles instead of numbers: cell 1 breaks out to
                        // the mark 1 drawn after the switch, and cell 2 draws mark 3 here.
                        if (cell == 1 && mode == 1 && bonusFlags[currentRound - 1]) {
                            break;
                        }
                        if (cell == 2 && mode == 1 && bonusFlags[currentRound - 1]) {
                            GameCanvas.markSprites.draw(graphics, 3, cellX + (GameCanvas.cellSprites.getTileWidth() >> 1) - (GameCanvas.markSprites.getTileWidth() >> 1),
                                    cellY + (GameCanvas.cellSprites.getTileHeight() >> 1) - (GameCanvas.markSprites.getTileHeight() >> 1));
                            continue;
                        }
                        // Number cells show cellLabels[cell - 1] centred in the cell.
                        GameCanvas.cellPainter.drawIndices(graphics, GameCanvas.cellPainter.toIndices(cellLabels[cell - 1] + ""),
                                cellX + (GameCanvas.cellSprites.getTileWidth() >> 1)
                                - (GameCanvas.cellPainter.measure(cellLabels[cell - 1] + "") >> 1),
                                cellY + (GameCanvas.cellSprites.getTileHeight() >> 1) - (GameCanvas.cellPainter.getHeight() >> 1));
                        continue;
                    case 8:
                    case 9:
                        // In the result view the pick is highlighted; when the pick is not the
                        // correct cell, the correct cell gets tiles 2 and 4.
                        if (cell == pickedDigit) {
                            GameCanvas.cellSprites.draw(graphics, 1, cellX, cellY);
                        } else if (cell == answerCell) {
                            GameCanvas.cellSprites.draw(graphics, 2, cellX, cellY);
                            GameCanvas.cellSprites.draw(graphics, 4, cellX, cellY);
                        } else {
                            GameCanvas.cellSprites.draw(graphics, 0, cellX, cellY);
                        }
                        if (cell == 1 && mode == 1 && bonusFlags[currentRound - 1]) {
                            GameCanvas.markSprites.draw(graphics, 1, cellX + (GameCanvas.cellSprites.getTileWidth() >> 1) - (GameCanvas.markSprites.getTileWidth() >> 1),
                                    cellY + (GameCanvas.cellSprites.getTileHeight() >> 1) - (GameCanvas.markSprites.getTileHeight() >> 1));
                        } else if (cell == 2 && mode == 1 && bonusFlags[currentRound - 1]) {
                            GameCanvas.markSprites.draw(graphics, 3, cellX + (GameCanvas.cellSprites.getTileWidth() >> 1) - (GameCanvas.markSprites.getTileWidth() >> 1),
                                    cellY + (GameCanvas.cellSprites.getTileHeight() >> 1) - (GameCanvas.markSprites.getTileHeight() >> 1));
                        } else {
                            GameCanvas.cellPainter.drawIndices(graphics, GameCanvas.cellPainter.toIndices(cellLabels[cell - 1] + ""),
                                    cellX + (GameCanvas.cellSprites.getTileWidth() >> 1)
                                    - (GameCanvas.cellPainter.measure(cellLabels[cell - 1] + "") >> 1),
                                    cellY + (GameCanvas.cellSprites.getTileHeight() >> 1) - (GameCanvas.cellPainter.getHeight() >> 1));
                        }
                        // A wrong pick gets tile 3 over the cell, plus mark 3 for number cells.
                        if (pickedDigit != answerCell && pickedDigit == cell) {
                            GameCanvas.cellSprites.draw(graphics, 3, cellX, cellY);
                            if (mode != 1 || !bonusFlags[currentRound - 1]) {
                                GameCanvas.markSprites.draw(graphics, 3, cellX + (GameCanvas.cellSprites.getTileWidth() >> 1) - (GameCanvas.markSprites.getTileWidth() >> 1),
                                        cellY + (GameCanvas.cellSprites.getTileHeight() >> 1) - (GameCanvas.markSprites.getTileHeight() >> 1));
                            }
                        }
                        // A right pick gets tile 4. Number cells then break to the mark 1 after
                        // the switch; yes/no cells skip it because their mark is already drawn.
                        if (pickedDigit == answerCell && pickedDigit == cell) {
                            GameCanvas.cellSprites.draw(graphics, 4, cellX, cellY);
                            if (mode == 1 && bonusFlags[currentRound - 1]) {
                                continue;
                            }
                            break;
                        }
                        continue;
                    default:
                        // Other states draw no cells.
                        continue;
                }
                GameCanvas.markSprites.draw(graphics, 1, cellX + (GameCanvas.cellSprites.getTileWidth() >> 1) - (GameCanvas.markSprites.getTileWidth() >> 1),
                        cellY + (GameCanvas.cellSprites.getTileHeight() >> 1) - (GameCanvas.markSprites.getTileHeight() >> 1));
            }
        }
    }

    /**
     * Draws the round counter in the header corner, centred at screenWidth minus 0.325 of the
     * corner width, with currentRound above totalRounds; an 80-pixel corner puts its centre 26
     * pixels from the right edge. When stopped is set, the same areas are filled instead so the
     * numbers disappear.
     */
    private void paintScoreBox(Graphics graphics) {
        Challenge.cornerImage.getWidth();
        if (!stopped) {
            Utils.drawImage(graphics, GameCanvas.counterImage, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.325) - (GameCanvas.counterImage.getWidth() >> 1),
                    (Challenge.cornerImage.getHeight() >> 1) - GameCanvas.counterImage.getHeight() + headerOffset);
            GameCanvas.countPainter.drawIndices(graphics, GameCanvas.countPainter.toIndices(currentRound + ""),
                    screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.325)
                    - (GameCanvas.countPainter.measure(currentRound + "") >> 1),
                    (Challenge.cornerImage.getHeight() >> 1) - (GameCanvas.counterImage.getHeight() / 3 << 1) - GameCanvas.countPainter.getHeight() + headerOffset);
            GameCanvas.countPainter.drawIndices(graphics, GameCanvas.countPainter.toIndices(totalRounds + ""),
                    screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.325)
                    - (GameCanvas.countPainter.measure(totalRounds + "") >> 1),
                    (Challenge.cornerImage.getHeight() >> 1) - GameCanvas.counterImage.getHeight() / 3 + headerOffset);
            return;
        }
        // Fills the image area and both number areas with one colour.
        Utils.setColor(graphics, 16777215);
        Utils.fillRect(graphics, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.325) - (GameCanvas.counterImage.getWidth() >> 1),
                (Challenge.cornerImage.getHeight() >> 1) - GameCanvas.counterImage.getHeight() + headerOffset, GameCanvas.counterImage.getWidth(), GameCanvas.counterImage.getHeight());
        Utils.fillRect(graphics,
                screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.325) - (GameCanvas.countPainter.measure(currentRound + "") >> 1),
                (Challenge.cornerImage.getHeight() >> 1) - (GameCanvas.counterImage.getHeight() / 3 << 1) - GameCanvas.countPainter.getHeight() + headerOffset,
                GameCanvas.countPainter.measure(currentRound + ""), GameCanvas.countPainter.getHeight());
        Utils.fillRect(graphics,
                screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.325) - (GameCanvas.countPainter.measure(totalRounds + "") >> 1),
                (Challenge.cornerImage.getHeight() >> 1) - GameCanvas.counterImage.getHeight() / 3 + headerOffset,
                GameCanvas.countPainter.measure(totalRounds + ""), GameCanvas.countPainter.getHeight());
    }

    /**
     * Updates and draws the time meter, a 53-pixel column in three bands of 17, 17 and 19 pixels,
     * with meterLevel pixels used up from the top. In state 7 it also ends the round on timeout.
     */
    private void paintMeter(Graphics graphics) {
        long elapsed = System.currentTimeMillis() - roundStartTime - pauseStart;
        if (state == 4) {
            if (Challenge.active && Challenge.type == 0) {
                // In a timed challenge, 0.0008833333 is about 53 / 60000, so 60 s of challenge
                // time fills the column; 30000 ms left, for example, gives 26 pixels.
                meterLevel = (int) (0.0008833333F * (60000 - Challenge.timeLeft));
            } else {
                // Outside a timed challenge the meter starts empty for each round.
                meterLevel = 0;
            }
        } else if (state == 7) {
            if (Challenge.active && Challenge.type == 0) {
                // The challenge clock counts down from savedTime by the answer time so far.
                Challenge.timeLeft = savedTime - (int) elapsed;
                meterLevel = (int) (0.0008833333F * (60000 - Challenge.timeLeft));
            } else {
                // Otherwise the column fills over spinDuration, so 2000 ms of 4000 gives 26
                // pixels.
                meterLevel = (int) (53.0F / spinDuration * elapsed);
            }
            // Past maxDuration the round ends unanswered and goes straight to the slide out (state
            // 9), skipping the result display.
            if (elapsed > maxDuration) {
                if (Challenge.active && Challenge.type == 0) {
                    savedTime = Challenge.timeLeft;
                }
                state = 9;
                spinStartTime = -1L;
            }
        }
        if (meterLevel > 53) {
            meterLevel = 53;
        }
        // Bands are drawn only from the current level down: below 17 the first band is partly
        // used, below 34 the second band is, and otherwise only part of the last band remains.
        if (meterLevel < 53) {
            if (meterLevel < 17) {
                Utils.setColor(graphics, 56576);
                Utils.fillRect(graphics, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.125) - (GameCanvas.timerImage.getWidth() >> 1) + 5,
                        (Challenge.cornerImage.getHeight() - GameCanvas.timerImage.getHeight() - GameCanvas.counterImage.getHeight() >> 1) + 4 + meterLevel + headerOffset, 15, 17 - meterLevel);
                Utils.setColor(graphics, 16762368);
                Utils.fillRect(graphics, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.125) - (GameCanvas.timerImage.getWidth() >> 1) + 5,
                        (Challenge.cornerImage.getHeight() - GameCanvas.timerImage.getHeight() - GameCanvas.counterImage.getHeight() >> 1) + 4 + 17 + headerOffset, 15, 17);
                Utils.setColor(graphics, 16711680);
                Utils.fillRect(graphics, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.125) - (GameCanvas.timerImage.getWidth() >> 1) + 5,
                        (Challenge.cornerImage.getHeight() - GameCanvas.timerImage.getHeight() - GameCanvas.counterImage.getHeight() >> 1) + 4 + 17 + 17 + headerOffset, 15, 19);
            } else if (meterLevel < 34) {
                Utils.setColor(graphics, 16762368);
                Utils.fillRect(graphics, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.125) - (GameCanvas.timerImage.getWidth() >> 1) + 5,
                        (Challenge.cornerImage.getHeight() - GameCanvas.timerImage.getHeight() - GameCanvas.counterImage.getHeight() >> 1) + 4 + 17 + (meterLevel - 17) + headerOffset, 15,
                        34 - meterLevel);
                Utils.setColor(graphics, 16711680);
                Utils.fillRect(graphics, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.125) - (GameCanvas.timerImage.getWidth() >> 1) + 5,
                        (Challenge.cornerImage.getHeight() - GameCanvas.timerImage.getHeight() - GameCanvas.counterImage.getHeight() >> 1) + 4 + 17 + 17 + headerOffset, 15, 19);
            } else {
                Utils.setColor(graphics, 16711680);
                Utils.fillRect(graphics, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.125) - (GameCanvas.timerImage.getWidth() >> 1) + 5,
                        (Challenge.cornerImage.getHeight() - GameCanvas.timerImage.getHeight() - GameCanvas.counterImage.getHeight() >> 1) + 4 + 17 + 17 + (meterLevel - 17 - 17)
                        + headerOffset, 15, 53 - meterLevel);
            }
        } else {
            // time is up: blink the full meter
            if (blinkOn) {
                Utils.setColor(graphics, 16711680);
                Utils.fillRect(graphics, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.125) - (GameCanvas.timerImage.getWidth() >> 1) + 5,
                        (Challenge.cornerImage.getHeight() - GameCanvas.timerImage.getHeight() - GameCanvas.counterImage.getHeight() >> 1) + 4 + headerOffset, 15, 53);
            }
            // blinkCounter alternates between 0 and 1, so blinkOn flips every second frame.
            if (blinkCounter == 1) {
                blinkOn = !blinkOn;
            }
            blinkCounter = (blinkCounter + 1) % 2;
        }
        // The timer frame is drawn last, over the bands.
        Utils.drawImage(graphics, GameCanvas.timerImage, screenWidth - (int) (Challenge.cornerImage.getWidth() * 0.125) - (GameCanvas.timerImage.getWidth() >> 1),
                (Challenge.cornerImage.getHeight() - GameCanvas.timerImage.getHeight() - GameCanvas.counterImage.getHeight() >> 1) + headerOffset);
    }

    /**
     * Builds a mode-1 round. It makes rows of chips with distinct symbols, copies them into piles
     * with extra symbols and changed counts, places the piles on random table slots, then sets the
     * answer and the cell labels. Difficulty bands follow percent = 100 / totalRounds *
     * currentRound, so round 4 of 10 gives 40.
     */
    private void setupRound() {
        int[] shuffled = new int[9];
        int percent = (int) (100.0F / totalRounds * currentRound);
        answeredWrong = false;
        this.slotCount = -1;
        Image image = null;
        // On the session's first round bonusFlags is built: all rounds start true, and totalRounds
        // / 2 of them, chosen at random, are cleared. 10 rounds give 5 of each; 9 rounds clear 4
        // and leave 5 true.
        if (currentRound == startRound) {
            // half of the rounds become yes/no questions
            bonusFlags = new boolean[totalRounds];
            int cleared = 0;
            for (int n = 0; n < bonusFlags.length; n++) {
                bonusFlags[n] = true;
            }
            for (; cleared < totalRounds / 2; cleared++) {
                int pick;
                // Probes forward from a random start to the next flag still true. It always finds
                // one, because fewer flags are cleared than exist.
                for (pick = Utils.randomInt(0, totalRounds - 1); !bonusFlags[pick]; pick = (pick + 1) % totalRounds) {}
                bonusFlags[pick] = false;
            }
        }
        int targetChips;
        int extraMax;
        int extraMin;
        int extraRows;
        // Rounds up to 30% use 3 rows and later ones 4. Yes/no rounds get one more target chip,
        // and the extra values set how far the piles differ from the rows.
        if (percent >= 0 && percent <= 30) {
            if (bonusFlags[currentRound - 1]) {
                targetChips = 8;
                extraMax = 1;
                extraMin = -2;
                extraRows = 1;
            } else {
                targetChips = 7;
                extraMax = 0;
                extraMin = -1;
                extraRows = 0;
            }
            this.slotCount = 3;
        } else if (31 <= percent && percent <= 70) {
            if (bonusFlags[currentRound - 1]) {
                targetChips = 10;
                extraMax = 0;
                extraMin = -2;
                extraRows = 2;
            } else {
                targetChips = 9;
                extraMax = 0;
                extraMin = -2;
                extraRows = 1;
            }
            this.slotCount = 4;
        } else {
            if (bonusFlags[currentRound - 1]) {
                targetChips = 12;
                extraMax = 0;
                extraMin = -1;
                extraRows = 2;
            } else {
                targetChips = 11;
                extraMax = 0;
                extraMin = -3;
                extraRows = 2;
            }
            this.slotCount = 4;
        }
        // All entries start at -1 before the rows are filled.
        rowSpecs = new int[this.slotCount << 2];
        for (int n = 0; n < rowSpecs.length; n++) {
            rowSpecs[n] = -1;
        }
        int[] usedKinds = new int[this.slotCount];
        for (int n = 0; n < usedKinds.length; n++) {
            usedKinds[n] = -1;
        }
        int chipTotal = 0;
        for (int row = 0; row < this.slotCount; row++) {
            int symbol;
            // Symbols stay distinct by probing from a random id to the next unused one; at most 4
            // of the 6 are taken, so the probe always ends.
            for (symbol = Utils.randomInt(0, 5); Utils.contains(usedKinds, symbol); symbol = (symbol + 1) % 6) {}
            rowSpecs[row << 2] = symbol;
            usedKinds[row] = symbol;
            int count = Utils.randomInt(1, 3);
            chipTotal += count;
            rowSpecs[(row << 2) + 1] = count;
            switch (rowSpecs[row << 2]) {
                case 0:
                    image = chipImage0;
                    break;
                case 1:
                    image = chipImage1;
                    break;
                case 2:
                    image = chipImage2;
                    break;
                case 3:
                    image = chipImage3;
                    break;
                case 4:
                    image = chipImage4;
                    break;
                case 5:
                    image = chipImage5;
                    break;
                default:
                    break;
            }
            // The image size is stored with the row so paintRows can space the chips without
            // looking up the image.
            rowSpecs[(row << 2) + 2] = image.getWidth();
            rowSpecs[(row << 2) + 3] = image.getHeight();
        }
        // Adjusts the counts toward targetChips, starting from a random row other than 0. Each
        // pass steps chipTotal by one, changing the current row's count or, when that row is at
        // its limit, moving to the next row. Counts never leave the range 1 to 3.
        int row = Utils.randomInt(1, this.slotCount - 1);
        while (chipTotal != targetChips) {
            if (chipTotal > targetChips) {
                if (rowSpecs[(row << 2) + 1] > 1) {
                    rowSpecs[(row << 2) + 1] = rowSpecs[(row << 2) + 1] - 1;
                } else {
                    row = (row + 1) % this.slotCount;
                }
                chipTotal--;
            }
            if (chipTotal < targetChips) {
                if (rowSpecs[(row << 2) + 1] < 3) {
                    rowSpecs[(row << 2) + 1] = rowSpecs[(row << 2) + 1] + 1;
                } else {
                    row = (row + 1) % this.slotCount;
                }
                chipTotal++;
            }
        }
        // One pile per row plus extraRows new ones, two ints each.
        pileSpecs = new int[this.slotCount + extraRows << 1];
        // delta is the net change in pile chips. The extra piles already add one chip each, so
        // remaining = delta - extraRows steps are left; delta -2 with one extra pile gives three
        // reductions.
        int delta = Utils.randomInt(extraMin, extraMax);
        int[] usedPiles = new int[this.slotCount + extraRows];
        for (int n = 0; n < this.slotCount + extraRows; n++) {
            pileSpecs[n * 2] = -1;
            pileSpecs[n * 2 + 1] = -1;
            usedPiles[n] = -1;
        }
        for (int n = 0; n < this.slotCount; n++) {
            pileSpecs[n << 1] = rowSpecs[n << 2];
            pileSpecs[(n << 1) + 1] = rowSpecs[(n << 2) + 1];
            usedPiles[n] = rowSpecs[n << 2];
        }
        for (int n = this.slotCount; n < this.slotCount + extraRows; n++) {
            int symbol;
            // Extra piles use symbols not found in any row; there are at most 6 piles, so a free
            // id always remains.
            for (symbol = Utils.randomInt(0, 5); Utils.contains(usedPiles, symbol); symbol = (symbol + 1) % 6) {}
            usedPiles[n] = symbol;
            pileSpecs[n << 1] = symbol;
            pileSpecs[(n << 1) + 1] = 1;
        }
        int remaining = delta - extraRows;
        while (remaining != 0) {
            if (remaining < 0) {
                // Each reduction lowers a random pile by 1 or 2 but not below 1, and each increase
                // raises one by 1 or 2 but not above 3, so a step can change nothing when the pile
                // is at its limit.
                int pile = Utils.randomInt(0, pileSpecs.length / 2 - 1);
                int change = Utils.randomInt(-2, -1);
                pileSpecs[(pile << 1) + 1] = pileSpecs[(pile << 1) + 1] + change > 1 ? pileSpecs[(pile << 1) + 1] + change : 1;
                remaining++;
                continue;
            }
            int pile = Utils.randomInt(0, pileSpecs.length / 2 - 1);
            int change = Utils.randomInt(1, 2);
            pileSpecs[(pile << 1) + 1] = pileSpecs[(pile << 1) + 1] + change < 3 ? pileSpecs[(pile << 1) + 1] + change : 3;
            remaining--;
        }
        // Piles go to random free slots among the six by probing. There are at most 6 piles (4
        // rows plus 2 extra), so each one finds a slot.
        tableSlots = new int[12];
        for (int n = 0; n < tableSlots.length; n++) {
            tableSlots[n] = -1;
        }
        for (int n = 0; n < pileSpecs.length / 2; n++) {
            int slot;
            for (slot = Utils.randomInt(0, 5); tableSlots[slot * 2] != -1; slot = (slot + 1) % 6) {}
            tableSlots[slot * 2] = pileSpecs[n << 1];
            tableSlots[slot * 2 + 1] = pileSpecs[(n << 1) + 1];
        }
        pickedDigit = 0;
        // In a yes/no round the answer is cell 1, unless some row has more chips than its pile, in
        // which case it is cell 2.
        if (bonusFlags[currentRound - 1]) {
            cellCount = 2;
            answerLabelCode = 203;
            answerCell = 1;
            for (int n = 0; n < this.slotCount; n++) {
                if (pileSpecs[(n << 1) + 1] < rowSpecs[(n << 2) + 1]) {
                    answerCell = 2;
                }
            }
            labelBase = 1;
        } else {
            cellCount = 9;
            answerLabelCode = 202;
            answerCell = 0;
            // In a counting round the answer is the total shortfall of the piles against the rows:
            // a row of 3 over a pile of 1 plus a row of 2 over a pile of 2 gives 2.
            for (int n = 0; n < this.slotCount; n++) {
                int missing;
                if ((missing = rowSpecs[(n << 2) + 1] - pileSpecs[(n << 1) + 1]) > 0) {
                    answerCell += missing;
                }
            }
            // The answer goes on a random cell, with labelBase = answer - offset. If that is
            // negative, the labels start at 0 and the answer sits at cell answer + 1. Answer 5
            // with offset 2 starts the labels at 3 with answerCell 3; answer 2 with offset 6
            // starts at 0 with answerCell 3.
            int offset = Utils.randomInt(0, 8);
            labelBase = answerCell - offset;
            if (labelBase < 0) {
                labelBase = 0;
                answerCell++;
            } else {
                answerCell = offset + 1;
            }
        }
        // Cells show consecutive values starting at labelBase.
        for (int n = 0; n < cellCount; n++) {
            cellLabels[n] = n + labelBase;
        }
        // Challenge type 1 shuffles the labels into random positions, retrying until a free
        // position is hit, and moves answerCell along with the correct label. Entries past
        // cellCount stay -1.
        if (Challenge.active && Challenge.type == 1) {
            for (int n = 0; n < shuffled.length; n++) {
                shuffled[n] = -1;
            }
            int newAnswer = 0;
            for (int n = 0; n < cellCount; n++) {
                int position;
                do {
                    position = Utils.randomInt(0, cellCount - 1);
                } while (shuffled[position] != -1);
                shuffled[position] = cellLabels[n];
                if (n + 1 == answerCell) {
                    newAnswer = position + 1;
                }
            }
            answerCell = newAnswer;
            cellLabels = shuffled;
        }
    }

    /**
     * Builds a scene round from roundTable. A contiguous range of symbols is placed on random
     * slots with counts from 1 to 3, and a changed copy is made by swapping single chips and
     * removing chips. Then it sets the question, its answer and the cell labels.
     */
    private void setupRoundAlt() {
        int[] shuffled = new int[9];
        answeredWrong = false;
        int answer = 0;
        int percent = (int) (100.0F / totalRounds * currentRound);
        showDuration = 3000;
        // Hard mode shortens the hold time as the game advances: 3000 ms up to 30%, 2300 ms up to
        // 80% and 2000 ms beyond.
        if (hardMode) {
            if (percent >= 0 && percent <= 30) {
                showDuration = 3000;
            } else if (30 < percent && percent <= 80) {
                showDuration = 2300;
            } else if (80 < percent && percent <= 100) {
                showDuration = 2000;
            }
        }
        int level;
        // The table row is percent / 10 - 1, but at least 0: 15% uses row 0 and 100% uses row 9.
        if ((level = percent / 10 - 1) < 0) {
            level = 0;
        }
        int kinds = roundTable[level][1];
        // baseIndex runs from 0 to 6 - kinds, so the range baseIndex to baseIndex + kinds - 1
        // stays within ids 0 to 5; 4 kinds allow 0 to 2.
        baseIndex = Utils.randomInt(0, 6 - kinds + 1 - 1);
        choiceCount = kinds;
        for (int n = 0; n < 6; n++) {
            leftIds[n] = -1;
        }
        for (int n = 0; n < (kinds < 6 ? kinds : 6); n++) {
            leftIds[n] = baseIndex + n;
        }
        // The first kinds slots get the symbols and the rest -1; ten random swaps then scatter
        // them over the six slots.
        shuffleSwaps(leftIds, 10, 6);
        for (int n = 0; n < 6; n++) {
            // Counts from 1 to 3 are drawn for all six ids, whether used or not.
            leftCounts[n] = Utils.randomInt(0, 2) + 1;
        }
        for (int n = 0; n < 6; n++) {
            rightIds[n] = leftIds[n];
        }
        for (int n = 0; n < 6; n++) {
            rightCounts[n] = leftCounts[n];
        }
        // In the swaps column, a negative value -k means a random count from 0 to k, so -2 gives 0
        // to 2.
        int swaps = roundTable[level][2];
        if (swaps != 0) {
            if (swaps < 0) {
                swaps = Utils.randomInt(0, 1 - swaps - 1);
            }
            // only single chips can swap places
            int[] singles = new int[6];
            int singleCount = 0;
            for (int n = 0; n < 6; n++) {
                // Only slots holding a symbol with a single chip qualify, counted before any
                // removal.
                if (rightIds[n] != -1 && rightCounts[rightIds[n]] == 1) {
                    singles[singleCount++] = n;
                }
            }
            // An odd count drops the last single so the rest pair up.
            if (singleCount % 2 == 1) {
                singleCount--;
            }
            if (singleCount <= 0) {
                pairCount = 0;
            } else {
                // pairCount is twice the swaps, capped by the singles available; 2 swaps with 3
                // singles leave 2 usable singles, so pairCount is 2.
                pairCount = swaps * 2 < singleCount ? swaps * 2 : singleCount;
                int[] pairs = new int[pairCount];
                for (int n = 0; n < pairCount; n++) {
                    pairs[n] = singles[n];
                }
                // The pairs are shuffled, then consecutive entries exchange their symbols in
                // rightIds. Each slot appears once, so pairCount slots change.
                for (int n = 0; n < 6; n++) {
                    shuffleSwaps(pairs, 10, pairCount);
                }
                for (int n = 0; n < pairCount; n += 2) {
                    int first = pairs[n];
                    int second = pairs[n + 1];
                    swap(rightIds, first, second);
                }
            }
        }
        // In the moves column, a negative value -k means 1 to k removals, so -5 gives 1 to 5; 0
        // means none.
        int moves = roundTable[level][3];
        if (moves < 0) {
            moves = Utils.randomInt(0, -moves - 1) + 1;
        }
        movedCount = moves;
        int[][] taken;
        if (movedCount == 0) {
            taken = null;
        } else {
            int[][] picks = new int[moves][];
            for (int n = 0; n < moves; n++) {
                int left = 0;
                for (int k = 0; k < choiceCount; k++) {
                    left += rightCounts[baseIndex + k];
                }
                // Stops early when no chips of the range remain; movedCount then counts only the
                // removals made.
                if (left <= 0) {
                    movedCount = n;
                    break;
                }
                int[] pick = new int[2];
                int symbol;
                // This rejection loop picks a random symbol of the range that still has chips. It
                // ends because left was above 0.
                for (symbol = -1; symbol == -1 || rightCounts[symbol] <= 0; symbol = baseIndex + Utils.randomInt(0, choiceCount - 1)) {}
                // Removes from 1 to count - 1 chips, or 1 when the draw is 0, so a count of 3 can
                // lose 1 or 2. A symbol with one chip loses it, and its pile is no longer drawn.
                int amount = Utils.randomInt(0, rightCounts[symbol] - 1);
                int removed = amount <= 0 ? 1 : amount;
                rightCounts[symbol] -= removed;
                pick[0] = symbol;
                pick[1] = removed;
                picks[n] = pick;
            }
            taken = picks;
        }
        // Question kinds: 0 asks for the chips removed by the first removal, shown with its symbol
        // icon; 1 for all chips removed; 2 for the slots changed by swaps; 3 for the chips left on
        // the table. Every table row of kind 0 or 1 has a nonzero moves column, so taken is always
        // set for them.
        kind = roundTable[level][0];
        switch (kind) {
            case 0:
                symbolIndex = taken[0][0];
                answer = taken[0][1];
                labelCode = codeB;
                break;
            case 1:
                kind = 1;
                for (int n = 0; n < movedCount; n++) {
                    answer += taken[n][1];
                }
                labelCode = codeD;
                break;
            case 2:
                answer = pairCount;
                labelCode = codeC;
                break;
            case 3:
                for (int n = 0; n < 6; n++) {
                    if (leftIds[n] != -1) {
                        answer += rightCounts[leftIds[n]];
                    }
                }
                labelCode = codeA;
                break;
            default:
                break;
        }
        cellCount = 9;
        // labelBase is the answer minus 0 to 8, kept between 0 and 7 so the labels stay within 0
        // to 15, and answerCell follows from it. Answer 10 minus 1 gives 9, capped to 7, so
        // answerCell is 4; answer 3 minus 5 is clamped to 0, so answerCell is 4.
        labelBase = answer - Utils.randomInt(0, 8);
        if (labelBase < 0) {
            labelBase = 0;
        } else if (labelBase + 8 > 15) {
            labelBase = 7;
        }
        answerCell = answer - labelBase + 1;
        for (int n = 0; n < cellCount; n++) {
            cellLabels[n] = n + labelBase;
        }
        // Same challenge type 1 shuffle as in setupRound.
        if (Challenge.active && Challenge.type == 1) {
            for (int n = 0; n < shuffled.length; n++) {
                shuffled[n] = -1;
            }
            int newAnswer = 0;
            for (int n = 0; n < cellCount; n++) {
                int position;
                do {
                    position = Utils.randomInt(0, cellCount - 1);
                } while (shuffled[position] != -1);
                shuffled[position] = cellLabels[n];
                if (n + 1 == answerCell) {
                    newAnswer = position + 1;
                }
            }
            answerCell = newAnswer;
            cellLabels = shuffled;
        }
        // The removal records are released once the answer is known.
        for (int n = 0; n < movedCount; n++) {
            taken[n] = null;
        }
    }

    /**
     * Makes ten random exchanges among the first size entries of data. When both picks are equal,
     * the second moves to the next index with wraparound, so with two or more entries each
     * exchange moves two values. A size of 0 returns at once, since no index could be drawn.
     */
    private void shuffleSwaps(int[] data, int passes, int size) {
        if (size == 0) {
            return;
        }
        for (int n = 0; n < 10; n++) {
            int first = Utils.randomInt(0, size - 1);
            int second;
            if ((second = Utils.randomInt(0, size - 1)) == first) {
                second = (first + 1) % size;
            }
            swap(data, first, second);
        }
    }

    /**
     * Exchanges two entries of data in place.
     */
    private static void swap(int[] data, int first, int second) {
        int value = data[second];
        data[second] = data[first];
        data[first] = value;
    }
}
