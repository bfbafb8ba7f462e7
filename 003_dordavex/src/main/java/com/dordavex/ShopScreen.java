package com.dordavex;

import javax.microedition.lcdui.Graphics;

final class ShopScreen {
    /**
     * Text id of the title drawn at the top of every frame; the constructor either publishes it to
     * GameScreen.titleTextId or, in planning, takes it from there.
     */
    private int barY;
    private int width;
    private int height;
    private int layout;
    /**
     * Bottom of the header as returned by GameScreen.paintHeader each frame; the question row and
     * the panel below it are placed from here.
     */
    private int topY;
    /**
     * 1 while sprites are loaded one step per frame, 2 once paintGame runs.
     */
    private int phase;
    /**
     * Loading step counter for phase 1; steps 6 to 17 each load one resource and phase 2 starts
     * once it passes 17.
     */
    private int step;
    /**
     * Set by checkFinished; onShow records the result only when it is true.
     */
    private boolean finished;
    private Sprite timerImage = null;
    private Sprite tileImage0 = null;
    private Sprite tileImage1 = null;
    private Sprite tileImage2 = null;
    private Sprite tileImage5 = null;
    private Sprite tileImage6 = null;
    private Sprite tileImage3 = null;
    private Sprite tileImage4 = null;
    /**
     * Seven item sprites: index 0 is the plain look, index groupA + 1 the group look, and an
     * item's groupB picks the tile inside the sprite.
     */
    private Sprite[] tileImages;
    /**
     * Step of the paintGame state machine, 0 to 11; see paintGame for the order.
     */
    private int subState;
    /**
     * Rounds are numbered from totalLevels upward; currentRound is shown by drawCounter and drives
     * difficulty in layoutBoard.
     */
    private int totalLevels;
    private int currentRound;
    /**
     * Fixed at 20: shown under currentRound and used by layoutBoard as the round at which progress
     * reaches 100.
     */
    private int timeLimit;
    private int rounds;
    /**
     * True while the coming round's board has not been laid out; state 4 clears it after
     * layoutBoard and state 9 sets it again for the next round, so layoutBoard runs once per
     * round.
     */
    private boolean toggle;
    /**
     * GameScreen.planTimeout at the start of the current answer; in plan slot 0 drawTimerBar
     * counts the planning timer down from here.
     */
    private int savedTime;
    private int[] slotA;
    private int countA;
    private int[] slotB;
    private int countB;
    /**
     * First slotSetSize entries are distinct particle indices whose items may get a non-zero kind
     * in assignCard.
     */
    private int[] slotSet;
    private int slotSetSize;
    /**
     * First roundPickCount entries are the particle indices made to match card 0 in a one-card or
     * mode 1 round.
     */
    private int[] roundPicks;
    private int roundPickCount;
    /**
     * Distinct board cell numbers, one per particle, so no two items start in the same cell.
     */
    private int[] cellOrder;
    /**
     * Board and cell sizes in pixels, set by layoutBoard from the strip and item sprites.
     */
    private int boardWidth;
    private int boardHeight;
    private int cellWidth;
    private int cellHeight;
    private int columns;
    private int rows;
    /**
     * Previous round's roundPickCount; the next round draws again while it is the same, so two
     * rounds in a row never ask the same count.
     */
    private int lastPickCount;
    /**
     * Question descriptions of the round; in mode 1 they are reordered so the button number of the
     * right card is answer.
     */
    private Card[] cards = null;
    /**
     * Fifteen reusable items; only the first particleCount are laid out and drawn.
     */
    private Card[] particles;
    private int particleCount;
    /**
     * Text id of the phrase put in front of a description.
     */
    private int labelY = 61;
    /**
     * Text id of the mode 1 question, which holds a '$' where correctKey is inserted.
     */
    private int textKey = 194;
    /**
     * Text ids drawn for a card's groupA, indexed by groupA.
     */
    private int[] symbolKeysA = {62, 63, 64, 65, 68, 70};
    /**
     * Text ids drawn for a card's kind, indexed by kind - 1.
     */
    private int[] symbolKeysB = {66, 67};
    /**
     * Button chosen, 1 to 9, or 0 while none is chosen.
     */
    private int selected;
    /**
     * Button number that holds the right value; compared with selected when the round is scored.
     */
    private int answer;
    /**
     * Frame counter of the current animated sub-state; every transition sets it back to 0.
     */
    private int frame = 0;
    /**
     * Frames for each slide; the open and close bars use framesIn >> 1, that is 4, frames for each
     * half.
     */
    private int framesIn = 8;
    /**
     * Frames the result stays in state 8 before it slides out.
     */
    private int framesOut = 10;
    /**
     * Count of correct answers so far.
     */
    private int score = 0;
    /**
     * Final result, held to 0..100 after scoring.
     */
    private int percent = 0;
    /**
     * Progress thresholds splitting layoutBoard into levels 0, 1 and 2.
     */
    private int lowThreshold;
    private int midThreshold;
    private int highThreshold;
    /**
     * Milliseconds for the timer bar to fill; also the per-answer time budget in the score bonus.
     * Static, so the last constructor's value holds for all instances.
     */
    private static int durationA = 4000;
    /**
     * Milliseconds without an answer before the timer moves the game on; static like durationA.
     */
    private static int durationB = 8000;
    /**
     * Clock reads less stateTimer of the last two drawParticles calls; their difference is the
     * time step for moving items.
     */
    private long lastFrameTime;
    private long animTime;
    /**
     * Clock time when the question became answerable, on entry to state 5.
     */
    private long startTime;
    /**
     * Clock less stateTimer at the moment of a correct answer.
     */
    private long elapsed;
    /**
     * Sum of the answer times in ms of correct answers only; the score bonus shrinks as it grows.
     */
    private long pausedTotal = 0L;
    /**
     * Pause time added by setMode; clock reads subtract it so pauses do not count. It is set back
     * to 0 at each transition that stamps a new start time.
     */
    private long stateTimer = 0L;
    private int mode;
    /**
     * Seconds counted down in state 2.
     */
    private int countdown = 3;
    private int countdownValue;
    /**
     * Clock time when the countdown started, stamped again on entry to state 3.
     */
    private long stateStart = 0L;
    private int spin = 0;
    private boolean hard = false;
    /**
     * True over the last frames of the slide in state 9, when drawCounter paints white boxes over
     * the numbers.
     */
    private boolean nearEnd = false;
    private boolean firstRun = true;
    /**
     * Whether the last scored answer was wrong; plan slot 2 ends the game on it.
     */
    private boolean wrong = false;
    /**
     * Vertical offset returned by GameScreen.paintBackground, added to the title, counter and
     * timer bar.
     */
    private int headerOffset = 0;
    /**
     * Height of the question row: 58 when layout is 0, else 32.
     */
    private int rowHeight;
    private int blinkPhase = 0;
    /**
     * Used part of the 36 pixel timer bar, 0 to 36.
     */
    private int timerBar;
    private boolean blink = false;
    /**
     * Mode 1 view in state 5: 0 the card list, 1 sliding to the board, 2 the board, 3 sliding back
     * to the cards.
     */
    private static int pickState = 0;
    /**
     * In mode 1 the number of items matching the right card, written into the question text.
     */
    private static int correctKey;
    /**
     * Value shown on each of the nine buttons; button n shows digitMap[n - 1].
     */
    private static int[] digitMap = new int[9];
    /**
     * Letter on each mode 1 button; button n shows letters[n - 1].
     */
    private static char[] letters = new char[3];
    /**
     * Hard mode signs: slotIndex[i] is -1 or 1, multiplies the count of card i + 1 in the sum, and
     * drawLabel prints it after card i as " - " or " + ".
     */
    private int[] slotIndex = null;
    /**
     * Hard mode: for each particle, the card it is made to match, or -1 for none.
     */
    private int[] order = null;

    /**
     * Starts a game of rounds rounds numbered from totalLevels. mode and hard pick the title id
     * and both timer lengths: mode 1 uses 4000/8000 ms hard or 5000/10000 easy, other modes
     * 7000/14000 hard or 4000/60000 easy.
     */
    ShopScreen(int totalLevels, int rounds, int reserved1, int reserved2, int reserved3, int reserved4, boolean hard, int mode) {
        this.totalLevels = totalLevels;
        this.currentRound = totalLevels;
        this.timeLimit = 20;
        this.rounds = rounds;
        // In plan slot 0 the planning timer carries on from its current value.
        if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
            this.savedTime = GameScreen.planTimeout;
        }

        this.toggle = true;
        this.stateTimer = 0L;
        // Sized for at most 4 groups, 15 items and a 4 by 4 board of 16 cells.
        this.slotA = new int[4];
        this.slotB = new int[4];
        this.slotSet = new int[15];
        this.roundPicks = new int[15];
        this.cellOrder = new int[16];
        this.particles = new Card[15];

        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i] = new Card();
        }

        this.lowThreshold = 50;
        this.midThreshold = 80;
        this.highThreshold = 100;
        this.mode = mode;
        this.hard = hard;
        // Outside planning the title id is chosen here and published; in planning the one already
        // set is reused.
        if (this.mode == 1) {
            if (!GameScreen.inPlanning) {
                this.barY = 172;
                GameScreen.titleTextId = 172;
            } else {
                this.barY = GameScreen.titleTextId;
            }

            if (hard) {
                durationA = 4000;
                durationB = 8000;
            } else {
                durationA = 5000;
                durationB = 10000;
            }
        } else {
            if (!GameScreen.inPlanning) {
                this.barY = 55;
                GameScreen.titleTextId = 55;
            } else {
                this.barY = GameScreen.titleTextId;
            }

            if (hard) {
                durationA = 7000;
                durationB = 14000;
            } else {
                durationA = 4000;
                durationB = 60000;
            }
        }

        GameCanvasScreen.autoAdvance = true;
    }

    /**
     * Called after a pause: adding GameCanvasScreen.elapsedPause to stateTimer shifts every later
     * clock read, so the pause does not count against the countdown, the timer bar or the answer
     * time.
     */
    public final void setMode(int delta) {
        this.stateTimer += GameCanvasScreen.elapsedPause;
    }

    /**
     * Takes a new size and layout; rowHeight must follow layout because the row, panel and every y
     * below depend on it.
     */
    public final void dispatchPointer(int width, int height, int layout) {
        this.width = width;
        this.height = height;
        this.layout = layout;
        this.rowHeight = this.layout == 0 ? 58 : 32;
    }

    /**
     * Prepares a fresh start from the zone size and orientation, and returns to phase 1 step 0 and
     * sub-state 0, so render reloads the sprites before the game begins.
     */
    public final void update() {
        this.width = GameCanvasScreen.getZoneWidth();
        this.height = GameCanvasScreen.getZoneHeight();
        this.layout = GameCanvasScreen.isLandscape();
        this.rowHeight = this.layout == 0 ? 58 : 32;
        this.step = 0;
        this.phase = 1;
        this.finished = false;
        GameCanvasScreen.fontC.reset();
        this.subState = 0;
    }

    /**
     * Drops the sprites loaded in phase 1 and, once checkFinished has marked the game finished,
     * stores the result and switches state.
     */
    public final void onShow() {
        GameCanvasScreen.hintSprite = null;
        GameCanvasScreen.starSprite = null;
        GameCanvasScreen.glowImage = null;
        GameCanvasScreen.bonusImage = null;
        this.timerImage = null;
        if (this.tileImages != null) {
            // Both the field and the array slot are cleared, since either would keep the sprite
            // referenced.
            this.tileImages[0] = this.tileImage0 = null;
            this.tileImages[1] = this.tileImage1 = null;
            this.tileImages[2] = this.tileImage2 = null;
            this.tileImages[3] = this.tileImage3 = null;
            this.tileImages[4] = this.tileImage4 = null;
            this.tileImages[5] = this.tileImage5 = null;
            this.tileImages[6] = this.tileImage6 = null;
            this.tileImages = null;
        }

        if (this.finished) {
            int count;
            // Outside planning the percent goes into a ten-entry history per player and screen
            // kind, one list for mode 1 (B) and one for other modes (A), plus the latest value
            // kept apart by the hard flag.
            if (!GameScreen.inPlanning) {
                if (this.mode == 1) {
                    // While fewer than ten entries exist the percent is appended at index count.
                    if ((count = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]) < 10) {
                        GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = this.percent;
                        GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = GameCanvasScreen.bonusEnabled;
                        GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]++;
                    } else {
                        // history is full: drop the oldest entry
                        for (int i = 0; i < 9; i++) {
                            GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
                            GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
                        }

                        // Index 9 holds the newest value once the list is full.
                        GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = this.percent;
                        GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = GameCanvasScreen.bonusEnabled;
                        // The counter goes on past 10 while the arrays keep only the latest ten
                        // values.
                        GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind] = count + 1;
                    }

                    // valueC for easy or valueD for hard keeps only the latest percent, at index
                    // 0.
                    if (!this.hard) {
                        GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = this.percent;
                    } else {
                        GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = this.percent;
                    }
                } else {
                    if ((count = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]) < 10) {
                        GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = this.percent;
                        GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = GameCanvasScreen.bonusEnabled;
                        GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]++;
                    } else {
                        for (int i = 0; i < 9; i++) {
                            GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
                            GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
                        }

                        GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = this.percent;
                        GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = GameCanvasScreen.bonusEnabled;
                        GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind] = count + 1;
                    }

                    if (!this.hard) {
                        GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = this.percent;
                    } else {
                        GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = this.percent;
                    }
                }

                // The new history is saved before state 203 is loaded and entered.
                SaveData.save();
                GameScreen.loadScreenImages(203);
                GameScreen.enterState(203);
                GameScreen.reloadFlag = false;
            } else {
                // In planning the percent becomes the result of the current plan step and state
                // 206 follows.
                GameScreen.planValues[GameScreen.planStep] = this.percent;
                GameScreen.loadScreenImages(206);
                GameScreen.enterState(206);
                GameScreen.reloadFlag = false;
            }
        }
    }

    /**
     * Polled by the caller: returns -1 until the closing bars set subState 11, then 3. It also
     * sets finished, which onShow needs to record the result, and unlocks input.
     */
    public final int checkFinished() {
        if (this.subState == 11) {
            GameCanvasScreen.inputLocked = false;
            GameCanvasScreen.nextState = 3;
            GameCanvasScreen.currentScreen = 2;
            GameScreen.sortedFlag = true;
            this.finished = true;
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Draws header, background and title every frame, then either one loading step with a spinner
     * (phase 1) or the game (phase 2). Everything is clipped to width by height and the clip is
     * restored at the end.
     */
    public final void render(Graphics g) {
        Draw.pushClip(g);
        Draw.clipRect(g, 0, 0, this.width, this.height);
        this.topY = GameScreen.paintHeader(g, false);
        this.headerOffset = GameScreen.paintBackground(g);
        GameCanvasScreen.fontC.drawStringId(g, this.barY, this.width >> 5, GameCanvasScreen.fontC.lineHeight / 3 + this.headerOffset, this.width, 4, 0);
        // A flag follows the title text when bonusEnabled; in planning it is left out for plan
        // slot 3.
        if (!GameScreen.inPlanning) {
            if (GameCanvasScreen.bonusEnabled) {
                int flagX = (this.width >> 5) + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(this.barY).toCharArray());
                // The flag is centred on the title line: half of lineHeight minus its height,
                // below lineHeight / 3.
                int flagY = GameCanvasScreen.fontC.lineHeight / 3 + (GameCanvasScreen.fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1);
                Draw.drawImageAt(g, GameScreen.flagImage, flagX, flagY + this.headerOffset);
            }
        } else if (GameCanvasScreen.bonusEnabled && GameScreen.planSlot != 3) {
            int flagX = (this.width >> 5) + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(this.barY).toCharArray());
            int flagY = GameCanvasScreen.fontC.lineHeight / 3 + (GameCanvasScreen.fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1);
            Draw.drawImageAt(g, GameScreen.flagImage, flagX, flagY + this.headerOffset);
        }

        switch (this.phase) {
            case 1:
                // resources are loaded one per frame while a spinner is shown
                switch (this.step) {
                    // Steps 0 to 5 fall to default and only advance the counter, so the spinner
                    // turns for six frames before the first load.
                    case 6:
                        if (GameCanvasScreen.hintSprite == null) {
                            GameCanvasScreen.hintSprite = new Sprite(49, 16, 4, 1);
                        }
                        break;
                    case 7:
                        if (GameCanvasScreen.starSprite == null) {
                            GameCanvasScreen.starSprite = new Sprite(50, 16, 1, 5);
                        }
                        break;
                    case 8:
                        if (GameCanvasScreen.glowImage == null) {
                            GameCanvasScreen.glowImage = ResourceLoader.loadImage(52, 16);
                        }
                        break;
                    case 9:
                        if (GameCanvasScreen.bonusImage == null) {
                            GameCanvasScreen.bonusImage = ResourceLoader.loadImage(51, 16);
                        }
                        break;
                    case 10:
                        if (this.timerImage == null) {
                            this.timerImage = new Sprite(53, 16, 3, 1);
                        }

                        // The array is created here so steps 11 to 17 can fill its seven slots;
                        // the sprite ids are not in slot order.
                        this.tileImages = new Sprite[7];
                        break;
                    case 11:
                        if (this.tileImage0 == null) {
                            this.tileImage0 = new Sprite(76, 19, 4, 1);
                        }

                        this.tileImages[0] = this.tileImage0;
                        break;
                    case 12:
                        if (this.tileImage1 == null) {
                            this.tileImage1 = new Sprite(77, 19, 4, 1);
                        }

                        this.tileImages[1] = this.tileImage1;
                        break;
                    case 13:
                        if (this.tileImage2 == null) {
                            this.tileImage2 = new Sprite(78, 19, 4, 1);
                        }

                        this.tileImages[2] = this.tileImage2;
                        break;
                    case 14:
                        if (this.tileImage3 == null) {
                            this.tileImage3 = new Sprite(81, 19, 4, 1);
                        }

                        this.tileImages[3] = this.tileImage3;
                        break;
                    case 15:
                        if (this.tileImage4 == null) {
                            this.tileImage4 = new Sprite(82, 19, 4, 1);
                        }

                        this.tileImages[4] = this.tileImage4;
                        break;
                    case 16:
                        if (this.tileImage5 == null) {
                            this.tileImage5 = new Sprite(79, 19, 4, 1);
                        }

                        this.tileImages[5] = this.tileImage5;
                        break;
                    case 17:
                        if (this.tileImage6 == null) {
                            this.tileImage6 = new Sprite(80, 19, 4, 1);
                        }

                        this.tileImages[6] = this.tileImage6;
                        break;
                    default:
                        break;
                }

                // After step 17 the game phase starts with no pause time carried over.
                this.step++;
                if (this.step > 17) {
                    this.phase = 2;
                    this.stateTimer = 0L;
                }

                // The spinner is centred on screen and moves one tile per frame, wrapping at the
                // sprite's tile count.
                Draw.drawImageAt(g, GameCanvasScreen.cursorImage, this.width - GameCanvasScreen.cursorImage.getWidth() >> 1, this.height - GameCanvasScreen.cursorImage.getHeight() >> 1);
                GameCanvasScreen.sparkSprite.drawTile(g, this.spin, this.width - GameCanvasScreen.sparkSprite.getTileWidth() >> 1, this.height - GameCanvasScreen.sparkSprite.getTileHeight() >> 1);
                this.spin = (this.spin + 1) % GameCanvasScreen.sparkSprite.getTileCount();
                break;
            case 2:
                this.paintGame(g);
                break;
            default:
                break;
        }

        Draw.popClip(g);
    }

    /**
     * Each frame first turns key input into state changes for sub-states 5, 7 and 8, then draws
     * the current sub-state and steps its frame counter. Order: 0 open bars, 1 countdown slides
     * in, 2 countdown, 3 countdown slides out, 4 board slides in, 5 question, 6 button grid slides
     * in, 7 waiting on the grid, 8 result, 9 result slides out and scoring, then 4 again or 10
     * close bars, and 11 done.
     */
    private void paintGame(Graphics g) {
        // The panel starts right below the question row.
        int panelY = this.topY + this.rowHeight;
        // Soft keys are mapped to key codes so they take the same paths as those keys below.
        if (GameCanvasScreen.isLeftSoftPressed()) {
            GameCanvasScreen.keyCode = -22;
        }

        if (GameCanvasScreen.isRightSoftPressed()) {
            GameCanvasScreen.keyCode = -21;
        }

        switch (this.subState) {
            case 5:
                // Question view: -22, -20 and -5 move on, -21 and -2 step back in mode 1, number
                // keys pick a button.
                switch (GameCanvasScreen.keyCode) {
                    case -22:
                    case -20:
                    case -5:
                        // In mode 1 moving on first leaves the card list (pickState 0 to 1); only
                        // from the board view (pickState 2) does it open the button grid.
                        if (this.mode == 1) {
                            if (pickState == 0) {
                                pickState = 1;
                                break;
                            }

                            if (pickState == 2) {
                                GameCanvasScreen.autoAdvance = true;
                                this.subState = 6;
                            }
                            break;
                        }

                        this.subState = 6;
                        break;
                    case -21:
                    case -2:
                        // Stepping back from the board view starts the slide back to the card
                        // list.
                        if (this.mode == 1 && pickState == 2) {
                            pickState = 3;
                        }
                        break;
                    // Key codes 49 to 57 are the characters '1' to '9' and select buttons 1 to 9.
                    case 49:
                        this.selected = 1;
                        break;
                    case 50:
                        this.selected = 2;
                        break;
                    case 51:
                        this.selected = 3;
                        break;
                    case 52:
                        this.selected = 4;
                        break;
                    case 53:
                        this.selected = 5;
                        break;
                    case 54:
                        this.selected = 6;
                        break;
                    case 55:
                        this.selected = 7;
                        break;
                    case 56:
                        this.selected = 8;
                        break;
                    case 57:
                        this.selected = 9;
                        break;
                    default:
                        break;
                }

                // In hard mode outside mode 1 the buttons do not show 1 to 9, so a number key here
                // is dropped and the grid must be opened first.
                if (this.mode != 1 && this.hard) {
                    this.selected = 0;
                }

                // In mode 1 a number counts only once the board view is reached, pickState 2 or 3.
                if (this.mode == 1 && (pickState == 0 || pickState == 1)) {
                    this.selected = 0;
                }

                // In plan slot 1 the button values are shuffled, so a direct number key is dropped
                // and the grid must be opened.
                if (GameScreen.inPlanning && GameScreen.planSlot != 1 || !GameScreen.inPlanning) {
                    if (this.mode == 1) {
                        if (this.selected != 0) {
                            if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                                this.savedTime = GameScreen.planTimeout;
                            }

                            this.frame = 0;
                            GameCanvasScreen.autoAdvance = true;
                            this.subState = 6;
                            // A correct answer records its time: with startTime 10000, clock 13500
                            // and stateTimer 500, elapsed is 13000 and 3000 is added to
                            // pausedTotal. stateTimer restarts at 0 after use.
                            if (this.selected == this.answer) {
                                this.elapsed = System.currentTimeMillis() - this.stateTimer;
                                this.stateTimer = 0L;
                                this.pausedTotal += this.elapsed - this.startTime;
                            }
                        }
                    } else if (this.selected != 0) {
                        if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                            this.savedTime = GameScreen.planTimeout;
                        }

                        this.frame = 0;
                        this.subState = 6;
                        if (this.selected == this.answer) {
                            this.elapsed = System.currentTimeMillis() - this.stateTimer;
                            this.stateTimer = 0L;
                            this.pausedTotal += this.elapsed - this.startTime;
                        }
                    }
                } else {
                    this.selected = 0;
                }
                break;
            case 7:
                switch (GameCanvasScreen.keyCode) {
                    case 49:
                        this.selected = 1;
                        break;
                    case 50:
                        this.selected = 2;
                        break;
                    case 51:
                        this.selected = 3;
                        break;
                    case 52:
                        this.selected = 4;
                        break;
                    case 53:
                        this.selected = 5;
                        break;
                    case 54:
                        this.selected = 6;
                        break;
                    case 55:
                        this.selected = 7;
                        break;
                    case 56:
                        this.selected = 8;
                        break;
                    case 57:
                        this.selected = 9;
                        break;
                    default:
                        break;
                }

                if (this.mode == 1) {
                    // Mode 1 has only as many buttons as cards, so a larger number is dropped.
                    if (this.selected <= this.cards.length) {
                        if (this.selected != 0) {
                            if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                                this.savedTime = GameScreen.planTimeout;
                            }

                            this.frame = 0;
                            this.subState = 8;
                            if (this.selected == this.answer) {
                                this.elapsed = System.currentTimeMillis() - this.stateTimer;
                                this.stateTimer = 0L;
                                this.pausedTotal += this.elapsed - this.startTime;
                            }
                        }
                    } else {
                        this.selected = 0;
                    }
                } else if (this.selected != 0) {
                    if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                        this.savedTime = GameScreen.planTimeout;
                    }

                    this.frame = 0;
                    this.subState = 8;
                    if (this.selected == this.answer) {
                        this.elapsed = System.currentTimeMillis() - this.stateTimer;
                        this.stateTimer = 0L;
                        this.pausedTotal += this.elapsed - this.startTime;
                    }
                }
                break;
            case 8:
                // While the result is shown any move-on or number key skips the rest of the wait.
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

        switch (this.subState) {
            case 0: {
                // opening animation: the two bars grow from the centre, then open up
                int barWidth = this.width + 4;
                // First half, frames 0 to 3: both bars are 4 pixels tall and widen from the centre
                // by barWidth / 4 per frame on each side. With width 240, barWidth 244 gives 61,
                // so at frame 2 a bar spans x = -2 to 242.
                if (this.frame < this.framesIn >> 1) {
                    Draw.drawTiledFrame(g, (this.width >> 1) - barWidth / (this.framesIn >> 1) * this.frame, this.topY + (this.rowHeight >> 1) - 2, barWidth / (this.framesIn >> 1) * this.frame << 1, 4, GameCanvasScreen.highlightImage);
                    Draw.drawTiledFrame(g, (this.width >> 1) - barWidth / (this.framesIn >> 1) * this.frame, this.topY + this.rowHeight + 69 - 2, barWidth / (this.framesIn >> 1) * this.frame << 1, 4, GameCanvasScreen.shadowImage);
                    this.frame++;
                    break;
                }

                // Second half, frames 4 to 7: the bars grow in height about their centre lines.
                // With rowHeight 58 at frame 6 the top bar is 29 tall from topY + 15; below 4
                // pixels a bar is held at 4 and moved up 2 to stay centred.
                int topBarY = this.topY + (this.rowHeight >> 1) - (int) ((float) (this.rowHeight >> 1) / (this.framesIn >> 1) * (this.frame - (this.framesIn >> 1)));
                int topBarWidth = this.width + 4;
                int topBarHeight;
                if ((topBarHeight = (int) ((float) this.rowHeight / (this.framesIn >> 1) * (this.frame - (this.framesIn >> 1)))) <= 4) {
                    topBarHeight = 4;
                    topBarY -= 2;
                }

                Draw.drawTiledFrame(g, -2, topBarY, topBarWidth, topBarHeight, GameCanvasScreen.highlightImage);
                // 69 is half of the 138 pixel panel, so the panel bar grows about the panel's
                // centre line.
                int bottomBarY = this.topY + this.rowHeight + 69 - (int) (69.0F / (this.framesIn >> 1) * (this.frame - (this.framesIn >> 1)));
                int bottomBarWidth = this.width + 4;
                int bottomBarHeight;
                if ((bottomBarHeight = (int) (138.0F / (this.framesIn >> 1) * (this.frame - (this.framesIn >> 1)))) <= 4) {
                    bottomBarHeight = 4;
                    bottomBarY -= 2;
                }

                Draw.drawTiledFrame(g, -2, bottomBarY, bottomBarWidth, bottomBarHeight, GameCanvasScreen.shadowImage);
                if (bottomBarHeight > 4) {
                    Draw.pushClip(g);
                    Draw.clipRect(g, 0, bottomBarY + 2, this.width, bottomBarHeight - 4);
                    Draw.popClip(g);
                }

                // Ends after frame 7; the next states draw the full row and panel.
                if (this.frame < this.framesIn - 1) {
                    this.frame++;
                    break;
                }

                this.frame = 0;
                this.subState = 1;
                break;
            }
            case 1: {
                // The countdown slides in from the right: offsetX goes from width down to 0 over
                // framesIn frames.
                int offsetX = this.width - (int) ((float) this.width / this.framesIn * this.frame);
                this.drawBackground(g);
                this.drawPanel(g);
                Draw.drawImageAt(g, GameCanvasScreen.cursorImage, offsetX + (this.width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1), panelY + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
                GameCanvasScreen.fontDigits.drawIndices(g, GameCanvasScreen.fontDigits.toIndices(this.countdown + ""), offsetX + (this.width >> 1) - (GameCanvasScreen.fontDigits.measure(this.countdownValue + "") >> 1), panelY + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
                if (this.frame < this.framesIn) {
                    this.frame++;
                    break;
                }

                this.frame = 0;
                this.subState = 2;
                // The countdown counts from this time; stateTimer is zeroed so only pauses from
                // now on are taken off.
                this.stateStart = System.currentTimeMillis();
                this.stateTimer = 0L;
                break;
            }
            case 2: {
                if (this.firstRun) {
                    SoundManager.playSound(2, 0);
                    this.firstRun = false;
                }

                // Whole seconds left from 3: 0 to 999 ms gives 3, 1000 to 1999 gives 2, and it
                // reaches 0 at 3000 ms less pause time.
                this.countdownValue = (int) (this.countdown - (System.currentTimeMillis() - this.stateStart - this.stateTimer) / 1000L);
                this.drawBackground(g);
                this.drawPanel(g);
                Draw.drawImageAt(g, GameCanvasScreen.cursorImage, (this.width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1), panelY + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
                GameCanvasScreen.fontDigits.drawIndices(g, GameCanvasScreen.fontDigits.toIndices(this.countdownValue + ""), (this.width >> 1) - (GameCanvasScreen.fontDigits.measure(this.countdownValue + "") >> 1), panelY + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
                // At 0 the countdown slides out in state 3.
                if (this.countdownValue <= 0) {
                    this.stateTimer = 0L;
                    this.frame = 0;
                    this.countdownValue = 0;
                    this.subState = 3;
                    this.stateStart = System.currentTimeMillis();
                }
                break;
            }
            case 3: {
                // The countdown slides out to the left, offsetX going from 0 to -width.
                int offsetX = -(int) ((float) this.width / this.framesIn * this.frame);
                this.drawBackground(g);
                this.drawPanel(g);
                Draw.drawImageAt(g, GameCanvasScreen.cursorImage, offsetX + (this.width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1), panelY + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
                GameCanvasScreen.fontDigits.drawIndices(g, GameCanvasScreen.fontDigits.toIndices(this.countdownValue + ""), offsetX + (this.width >> 1) - (GameCanvasScreen.fontDigits.measure(this.countdownValue + "") >> 1), panelY + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
                if (this.frame < this.framesIn) {
                    this.frame++;
                    break;
                }

                this.frame = 0;
                this.subState = 4;
                // Both item clock marks start now, so the first movement step on the board is near
                // zero.
                this.lastFrameTime = this.animTime = System.currentTimeMillis();
                this.stateTimer = 0L;
                break;
            }
            case 4: {
                // layoutBoard runs on the first frame of the state only, while toggle is true.
                this.drawCounter(g);
                this.drawTimerBar(g);
                if (this.toggle) {
                    this.layoutBoard();
                    this.toggle = !this.toggle;
                }

                int offsetX = this.width - (int) ((float) this.width / this.framesIn * this.frame);
                GameCanvasScreen.setSelectedIndex(-1, 3);
                this.drawBackground(g);
                this.drawLabel(g, offsetX, this.topY, this.rowHeight);
                this.drawPanel(g);
                // Mode 1 slides in the card list first; other modes go straight to the board.
                if (this.mode == 1) {
                    this.drawCardRow(g, offsetX, panelY);
                } else {
                    this.drawParticles(g, offsetX, panelY);
                }

                if (this.frame < this.framesIn) {
                    this.frame++;
                    break;
                }

                this.frame = 0;
                this.subState = 5;
                // Answer time and the timer bar start when the board stops sliding.
                this.startTime = System.currentTimeMillis();
                this.stateTimer = 0L;
                break;
            }
            case 5: {
                this.drawCounter(g);
                this.drawTimerBar(g);
                this.drawBackground(g);
                this.drawLabel(g, 0, this.topY, this.rowHeight);
                this.drawPanel(g);
                if (this.mode == 1) {
                    // 1 slides the cards out left while the board comes in, then holds the board
                    // in 2; 3 slides back the other way and returns to 0.
                    switch (pickState) {
                        case 0:
                            GameCanvasScreen.setSelectedIndex(4, 3);
                            this.drawCardRow(g, 0, panelY);
                            break;
                        case 1:
                            GameCanvasScreen.setSelectedIndex(-1, 3);
                            this.drawCardRow(g, -(int) ((float) this.width / this.framesIn * this.frame), panelY);
                            this.drawParticles(g, this.width - (int) ((float) this.width / this.framesIn * this.frame), panelY);
                            if (this.frame < this.framesIn) {
                                this.frame++;
                                break;
                            }

                            // autoAdvance is off only while the board view is held in pickState 2.
                            GameCanvasScreen.autoAdvance = false;
                            this.frame = 0;
                            pickState = 2;
                            break;
                        case 2:
                            GameCanvasScreen.setSelectedIndex(4, 2);
                            this.drawParticles(g, 0, panelY);
                            break;
                        case 3:
                            GameCanvasScreen.setSelectedIndex(-1, 2);
                            this.drawCardRow(g, (int) ((float) this.width / this.framesIn * this.frame) - this.width, panelY);
                            this.drawParticles(g, (int) ((float) this.width / this.framesIn * this.frame), panelY);
                            if (this.frame < this.framesIn) {
                                this.frame++;
                                break;
                            }

                            GameCanvasScreen.autoAdvance = true;
                            this.frame = 0;
                            pickState = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                }

                GameCanvasScreen.setSelectedIndex(4, 3);
                this.drawParticles(g, 0, panelY);
                break;
            }
            case 6: {
                this.drawCounter(g);
                this.drawTimerBar(g);
                GameCanvasScreen.setSelectedIndex(-1, 3);
                this.drawBackground(g);
                this.drawLabel(g, 0, this.topY, this.rowHeight);
                this.drawPanel(g);
                int offsetX = -(int) ((float) this.width / this.framesIn * this.frame);
                // Whatever view is shown slides out left while the button grid comes in from the
                // right.
                if (this.mode == 1) {
                    if (pickState == 0) {
                        this.drawCardRow(g, offsetX, panelY);
                    } else {
                        this.drawParticles(g, offsetX, panelY);
                    }
                } else {
                    this.drawParticles(g, offsetX, panelY);
                }

                this.drawDigitGrid(g, this.width - (int) ((float) this.width / this.framesIn * this.frame), panelY);
                if (this.frame < this.framesIn) {
                    this.frame++;
                    break;
                }

                this.frame = 0;
                // Without a selection the grid waits for a key in state 7; with one it goes
                // straight to the result in state 8.
                if (this.selected == 0) {
                    this.subState = 7;
                    break;
                }

                this.subState = 8;
                break;
            }
            case 7: {
                this.drawCounter(g);
                this.drawTimerBar(g);
                GameCanvasScreen.setSelectedIndex(-1, 3);
                this.drawBackground(g);
                this.drawLabel(g, 0, this.topY, this.rowHeight);
                this.drawPanel(g);
                this.drawDigitGrid(g, 0, panelY);
                break;
            }
            case 8: {
                this.drawCounter(g);
                this.drawTimerBar(g);
                GameCanvasScreen.setSelectedIndex(4, 3);
                this.drawBackground(g);
                this.drawLabel(g, 0, this.topY, this.rowHeight);
                this.drawPanel(g);
                this.drawDigitGrid(g, 0, panelY);
                // The result stays for framesOut frames unless a key skips it.
                if (this.frame < this.framesOut) {
                    this.frame++;
                    break;
                }

                this.subState = 9;
                this.frame = 0;
                break;
            }
            case 9: {
                this.drawCounter(g);
                this.drawTimerBar(g);
                int offsetX = -(int) ((float) this.width / this.framesIn * this.frame);
                GameCanvasScreen.setSelectedIndex(-1, 3);
                this.drawBackground(g);
                this.drawLabel(g, offsetX, this.topY, this.rowHeight);
                this.drawPanel(g);
                this.drawDigitGrid(g, offsetX, panelY);
                // From frame 7 on, nearEnd makes drawCounter paint white boxes over the numbers
                // until the next round starts.
                if (this.frame < this.framesIn) {
                    this.frame++;
                    if (this.frame >= this.framesIn - 1) {
                        this.nearEnd = true;
                    }
                } else {
                    // The answer is judged once, after the slide ends; no selection (0) never
                    // equals answer, which is at least 1.
                    if (this.selected == this.answer) {
                        this.score++;
                        this.wrong = false;
                    } else {
                        this.wrong = true;
                    }

                    this.frame = 0;
                    // Rounds run from totalLevels to totalLevels + rounds - 1: with totalLevels 1
                    // and rounds 10 the check after round 10, 10 < 10, fails and the game is
                    // scored.
                    if (this.currentRound < this.totalLevels - 1 + this.rounds) {
                        if (GameScreen.inPlanning) {
                            // In plan slot 0 the game ends early, as failed, once the planning
                            // timer is below 0.
                            if (GameScreen.planSlot == 0 && GameScreen.planTimeout < 0) {
                                this.subState = 10;
                                GameScreen.planFailed = true;
                            } else {
                                this.subState = 4;
                                this.currentRound++;
                                this.toggle = !this.toggle;
                                this.nearEnd = false;
                            }
                        } else {
                            this.subState = 4;
                            this.currentRound++;
                            this.toggle = !this.toggle;
                            this.nearEnd = false;
                        }
                    } else {
                        // correct answers give the base score, time saved against durationA adds a bonus
                        float bonus = 100.0F / this.rounds / 2.0F * ((durationA * this.score - this.pausedTotal) / 1000.0F) / this.rounds;
                        // With rounds 10, score 8, durationA 4000 and pausedTotal 20000 the bonus
                        // is 10 / 2 × ((32000 - 20000) / 1000) / 10 = 6 and the base 100 / 10 × 8
                        // = 80, giving 86; the result is then held to 0..100.
                        this.percent = (int) (100.0F / this.rounds * this.score);
                        this.percent = (int) (this.percent + bonus);
                        if (this.percent > 100) {
                            this.percent = 100;
                        } else if (this.percent < 0) {
                            this.percent = 0;
                        }

                        this.subState = 10;
                        System.currentTimeMillis();
                    }

                    // In plan slot 2 one wrong answer ends the game as failed, scored with the
                    // same formula on the answers so far.
                    if (GameScreen.planSlot == 2 && this.wrong && GameScreen.inPlanning) {
                        this.subState = 10;
                        GameScreen.planFailed = true;
                        float bonus = 100.0F / this.rounds / 2.0F * ((durationA * this.score - this.pausedTotal) / 1000.0F) / this.rounds;
                        this.percent = (int) (100.0F / this.rounds * this.score);
                        this.percent = (int) (this.percent + bonus);
                        if (this.percent > 100) {
                            this.percent = 100;
                        } else if (this.percent < 0) {
                            this.percent = 0;
                        }

                        System.currentTimeMillis();
                    }

                    this.selected = 0;
                }

                // stateTimer is cleared on every frame of state 9.
                this.stateTimer = 0L;
                break;
            }
            case 10: {
                // closing animation: the reverse of state 0
                int barWidth = this.width + 4;
                // Frames 0 to 3 shrink the bars' height by the factor 3 - frame down to the 4
                // pixel line; frames 4 to 7 then narrow the line toward the centre by the factor 7
                // - frame, so it is gone at frame 7.
                if (this.frame < this.framesIn >> 1) {
                    int topBarY = this.topY + (this.rowHeight >> 1) - (int) ((float) (this.rowHeight >> 1) / (this.framesIn >> 1) * ((this.framesIn >> 1) - this.frame - 1)) - 2;
                    int topBarWidth = this.width + 4;
                    int topBarHeight;
                    if ((topBarHeight = (int) ((float) this.rowHeight / (this.framesIn >> 1) * ((this.framesIn >> 1) - this.frame - 1))) <= 4) {
                        topBarHeight = 4;
                        topBarY -= 2;
                    }

                    Draw.drawTiledFrame(g, -2, topBarY, topBarWidth, topBarHeight, GameCanvasScreen.highlightImage);
                    int bottomBarY = this.topY + this.rowHeight + 69 - (int) (69.0F / (this.framesIn >> 1) * ((this.framesIn >> 1) - this.frame - 1)) - 2;
                    int bottomBarWidth = this.width + 4;
                    int bottomBarHeight;
                    if ((bottomBarHeight = (int) (138.0F / (this.framesIn >> 1) * ((this.framesIn >> 1) - this.frame - 1))) <= 4) {
                        bottomBarHeight = 4;
                        bottomBarY -= 2;
                    }

                    Draw.drawTiledFrame(g, -2, bottomBarY, bottomBarWidth, bottomBarHeight, GameCanvasScreen.shadowImage);
                    if (bottomBarHeight > 4) {
                        Draw.pushClip(g);
                        Draw.clipRect(g, 0, bottomBarY + 2, this.width, bottomBarHeight - 4);
                        Draw.popClip(g);
                    }

                    this.frame++;
                    break;
                }

                Draw.drawTiledFrame(g, (this.width >> 1) - barWidth / (this.framesIn >> 1) * ((this.framesIn >> 1) - (this.frame - (this.framesIn >> 1)) - 1), this.topY + (this.rowHeight >> 1) - 2, barWidth / (this.framesIn >> 1) * ((this.framesIn >> 1) - (this.frame - (this.framesIn >> 1)) - 1) << 1, 4, GameCanvasScreen.highlightImage);
                Draw.drawTiledFrame(g, (this.width >> 1) - barWidth / (this.framesIn >> 1) * ((this.framesIn >> 1) - (this.frame - (this.framesIn >> 1)) - 1), this.topY + this.rowHeight + 69 - 2, barWidth / (this.framesIn >> 1) * ((this.framesIn >> 1) - (this.frame - (this.framesIn >> 1)) - 1) << 1, 4, GameCanvasScreen.shadowImage);
                if (this.frame < this.framesIn - 1) {
                    this.frame++;
                    break;
                }

                this.frame = 0;
                // checkFinished reports the end once this is set.
                this.subState = 11;
                break;
            }
            default:
                break;
        }
    }

    /**
     * The question row background, 2 pixels wider than the screen on each side so its edges lie
     * off screen.
     */
    private void drawBackground(Graphics g) {
        Draw.drawTiledFrame(g, -2, this.topY, this.width + 4, this.rowHeight, GameCanvasScreen.highlightImage);
    }

    /**
     * Draws the question into the row, shifted by offsetX during slides: mode 1 prints the text
     * with the count, hard mode the sum of the cards, other modes card 0's description.
     */
    private void drawLabel(Graphics g, int offsetX, int y, int areaHeight) {
        BitmapFont font = GameCanvasScreen.fontB;
        if (this.mode == 1) {
            // the question text holds a '$' placeholder for the number of matching items
            String template = font.getString(this.textKey);
            String countText = "" + correctKey;
            // The text is split at the first '$' and the count put between the parts: "x $ y" with
            // correctKey 4 becomes "x 4 y".
            String tail = template.substring(template.indexOf('$') + 1, template.length());
            String text = template.substring(0, template.indexOf('$')).concat(countText).concat(tail);
            char[] chars = font.toIndices(text);
            // The text is wrapped to the screen width and drawn within the row height areaHeight.
            font.clearPages();
            int lineCount = font.wrapText(chars, this.width, true);
            font.drawPages(g, offsetX, this.topY, this.width, areaHeight, 2, lineCount);
            return;
        }

        // Hard mode draws "card op card op card = ?" centred, each card as a tile or text; its
        // width is summed first to see whether it fits on one line.
        if (this.hard) {
            char[] equalsChars = font.toIndices(" = ?");
            char[] plusChars = font.toIndices(" + ");
            char[] minusChars = font.toIndices(" - ");
            int plusWidth = font.measure(plusChars);
            int minusWidth = font.measure(minusChars);
            int drawX = 0;
            int count = this.cards.length;
            boolean wrapped = false;
            int secondLineWidth = 0;
            int breakIndex = -1;
            int lineWidth = font.measure(equalsChars);
            // A card adds one tile width if it has a groupB, its group text if it has a groupA but
            // no groupB, and its kind text if it has a kind; an operator follows every card but
            // the last.
            for (int i = 0; i < count; i++) {
                if (this.cards[i].groupB != -1 && this.cards[i].groupA == -1) {
                    lineWidth += this.tileImages[0].getTileWidth();
                }

                if (this.cards[i].groupB != -1 && this.cards[i].groupA != -1) {
                    lineWidth += this.tileImages[0].getTileWidth();
                }

                if (this.cards[i].groupB == -1 && this.cards[i].groupA != -1) {
                    lineWidth += font.measure(GameCanvasScreen.getText(this.symbolKeysA[this.cards[i].groupA]).toCharArray());
                }

                if (this.cards[i].kind > 0) {
                    lineWidth += font.measure(GameCanvasScreen.getText(this.symbolKeysB[this.cards[i].kind - 1]).toCharArray());
                }

                // The width only grows, so once it exceeds the screen every later card sets
                // breakIndex again; the break, if any, ends up before the last card.
                if (lineWidth > this.width) {
                    breakIndex = i;
                    wrapped = true;
                }

                if (i < count - 1) {
                    if (this.slotIndex[i] == -1) {
                        lineWidth += font.measure(minusChars);
                    } else {
                        lineWidth += font.measure(plusChars);
                    }
                }
            }

            int lineStep;
            int lineY;
            if (!wrapped) {
                lineStep = this.rowHeight >> 1;
                lineY = y + lineStep;
            } else {
                // too wide for one line: split at breakIndex and measure both lines
                lineStep = this.rowHeight / 3;
                // Two lines at a third and two thirds of the row height; lineWidth becomes the
                // first line's width and secondLineWidth starts with " = ?".
                lineWidth = 0;
                secondLineWidth = font.measure(equalsChars);
                lineY = y + lineStep;
                for (int i = 0; i < breakIndex; i++) {
                    if (this.cards[i].groupB != -1 && this.cards[i].groupA == -1) {
                        lineWidth += this.tileImages[0].getTileWidth();
                    }

                    if (this.cards[i].groupB != -1 && this.cards[i].groupA != -1) {
                        lineWidth += this.tileImages[0].getTileWidth();
                    }

                    if (this.cards[i].groupB == -1 && this.cards[i].groupA != -1) {
                        lineWidth += font.measure(GameCanvasScreen.getText(this.symbolKeysA[this.cards[i].groupA]).toCharArray());
                    }

                    if (this.cards[i].kind > 0) {
                        lineWidth += font.measure(GameCanvasScreen.getText(this.symbolKeysB[this.cards[i].kind - 1]).toCharArray());
                    }

                    // No operator after the first line's last card: it is drawn at the start of
                    // the second line.
                    if (i < breakIndex - 1) {
                        if (this.slotIndex[i] == -1) {
                            lineWidth += font.measure(minusChars);
                        } else {
                            lineWidth += font.measure(plusChars);
                        }
                    }
                }

                for (int i = breakIndex; i < count; i++) {
                    if (this.cards[i].groupB != -1 && this.cards[i].groupA == -1) {
                        secondLineWidth += this.tileImages[0].getTileWidth();
                    }

                    if (this.cards[i].groupB != -1 && this.cards[i].groupA != -1) {
                        secondLineWidth += this.tileImages[0].getTileWidth();
                    }

                    if (this.cards[i].groupB == -1 && this.cards[i].groupA != -1) {
                        secondLineWidth += font.measure(GameCanvasScreen.getText(this.symbolKeysA[this.cards[i].groupA]).toCharArray());
                    }

                    if (this.cards[i].kind > 0) {
                        secondLineWidth += font.measure(GameCanvasScreen.getText(this.symbolKeysB[this.cards[i].kind - 1]).toCharArray());
                    }

                    // One operator per second-line card, matching the carried operator plus those
                    // between second-line cards.
                    if (this.slotIndex[i] == -1) {
                        secondLineWidth += font.measure(minusChars);
                    } else {
                        secondLineWidth += font.measure(plusChars);
                    }
                }
            }

            // Each line is centred on its own width; rowWidth switches to secondLineWidth at the
            // break.
            int rowWidth = lineWidth;
            for (int i = 0; i < count; i++) {
                if (this.cards[i].groupB != -1 && this.cards[i].groupA == -1) {
                    this.tileImages[0].drawTile(g, this.cards[i].groupB, (this.width >> 1) - (rowWidth >> 1) + offsetX + drawX, lineY - (this.tileImages[0].getTileWidth() >> 1));
                    drawX += this.tileImages[0].getTileWidth();
                }

                // A card with both groups uses its group sprite, tileImages[groupA + 1], with
                // groupB as the tile.
                if (this.cards[i].groupB != -1 && this.cards[i].groupA != -1) {
                    this.tileImages[this.cards[i].groupA + 1].drawTile(g, this.cards[i].groupB, (this.width >> 1) - (rowWidth >> 1) + offsetX + drawX, lineY - (this.tileImages[0].getTileWidth() >> 1));
                    drawX += this.tileImages[0].getTileWidth();
                }

                if (this.cards[i].groupB == -1 && this.cards[i].groupA != -1) {
                    font.drawStringId(g, this.symbolKeysA[this.cards[i].groupA], (this.width >> 1) - (rowWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), this.width, 4, 0);
                    drawX += font.measure(GameCanvasScreen.getText(this.symbolKeysA[this.cards[i].groupA]).toCharArray());
                }

                if (this.cards[i].kind > 0) {
                    font.drawStringId(g, this.symbolKeysB[this.cards[i].kind - 1], (this.width >> 1) - (rowWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), this.width, 4, 0);
                    drawX += font.measure(GameCanvasScreen.getText(this.symbolKeysB[this.cards[i].kind - 1]).toCharArray());
                }

                // The line break comes before the operator, so the carried operator starts line
                // two.
                if (wrapped && i == breakIndex - 1) {
                    lineY += lineStep;
                    drawX = 0;
                    rowWidth = secondLineWidth;
                }

                if (i < count - 1) {
                    if (this.slotIndex[i] == -1) {
                        font.drawText(g, minusChars, (this.width >> 1) - (rowWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), 0);
                        drawX += minusWidth;
                    } else {
                        font.drawText(g, plusChars, (this.width >> 1) - (rowWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), 0);
                        drawX += plusWidth;
                    }
                }
            }

            font.drawText(g, equalsChars, (this.width >> 1) - (rowWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), 0);
            return;
        }

        // One description: the label text, then card 0's tile, group text and kind text joined by
        // separator text 69, then " ?".
        char[] questionChars = font.toIndices(" ?");
        boolean hasItem = false;
        int separatorWidth = font.measure(GameCanvasScreen.getText(69).toCharArray());
        int totalWidth = font.measure(questionChars);
        int drawX = 0;
        int lineStep;
        if (this.layout == 0) {
            lineStep = 19;
        } else {
            lineStep = 16;
            totalWidth += font.measure(GameCanvasScreen.getText(this.labelY).toCharArray()) + font.measure(font.toIndices(" "));
        }

        // Separators go only between parts that exist: a card with groupB and kind but no groupA
        // gives tile, separator, kind text.
        if (this.cards[0].groupB != -1) {
            totalWidth += this.tileImages[0].getTileWidth();
            hasItem = true;
        }

        if (this.cards[0].groupA != -1) {
            if (hasItem) {
                totalWidth += separatorWidth;
            }

            totalWidth += font.measure(GameCanvasScreen.getText(this.symbolKeysA[this.cards[0].groupA]).toCharArray());
            hasItem = true;
        }

        if (this.cards[0].kind > 0) {
            if (hasItem) {
                totalWidth += separatorWidth;
            }

            totalWidth += font.measure(GameCanvasScreen.getText(this.symbolKeysB[this.cards[0].kind - 1]).toCharArray());
        }

        boolean drawnItem = false;
        int lineY = y + lineStep;
        if (this.layout == 0) {
            // In layout 0 the label starts at the left edge plus offsetX, not centred.
            font.drawStringId(g, this.labelY, offsetX, lineY - (font.lineHeight >> 1), this.width, 2, 0);
            lineY += lineStep;
        } else {
            font.drawStringId(g, this.labelY, (this.width >> 1) - (totalWidth >> 1) + offsetX, lineY - (font.lineHeight >> 1), this.width, 4, 0);
            drawX = font.measure(GameCanvasScreen.getText(this.labelY).toCharArray()) + font.measure(font.toIndices(" "));
        }

        if (this.cards[0].groupB != -1) {
            this.tileImages[0].drawTile(g, this.cards[0].groupB, (this.width >> 1) - (totalWidth >> 1) + offsetX + drawX, lineY - (this.tileImages[0].getTileWidth() >> 1));
            drawX += this.tileImages[0].getTileWidth();
            drawnItem = true;
        }

        if (this.cards[0].groupA != -1) {
            if (drawnItem) {
                font.drawText(g, GameCanvasScreen.getText(69).toCharArray(), (this.width >> 1) - (totalWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), 0);
                drawX += separatorWidth;
            }

            font.drawStringId(g, this.symbolKeysA[this.cards[0].groupA], (this.width >> 1) - (totalWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), this.width, 4, 0);
            drawX += font.measure(GameCanvasScreen.getText(this.symbolKeysA[this.cards[0].groupA]).toCharArray());
            drawnItem = true;
        }

        if (this.cards[0].kind > 0) {
            if (drawnItem) {
                font.drawText(g, GameCanvasScreen.getText(69).toCharArray(), (this.width >> 1) - (totalWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), 0);
                drawX += separatorWidth;
            }

            font.drawStringId(g, this.symbolKeysB[this.cards[0].kind - 1], (this.width >> 1) - (totalWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), this.width, 4, 0);
            drawX += font.measure(GameCanvasScreen.getText(this.symbolKeysB[this.cards[0].kind - 1]).toCharArray());
        }

        font.drawText(g, questionChars, (this.width >> 1) - (totalWidth >> 1) + offsetX + drawX, lineY - (font.lineHeight >> 1), 0);
    }

    /**
     * The 138 pixel panel sits right below the question row; y values elsewhere use panelY + 69 as
     * its centre.
     */
    private void drawPanel(Graphics g) {
        int panelY = this.topY + this.rowHeight;
        Draw.drawTiledFrame(g, -2, panelY, this.width + 4, 138, GameCanvasScreen.shadowImage);
        Draw.pushClip(g);
        Draw.clipRect(g, 0, panelY + 2, this.width, 134);
        Draw.popClip(g);
    }

    /**
     * Draws the board strip, then moves and draws each item. The strip is eight timerImage tiles
     * wide, end tiles 0 and 2 around six middle tiles 1, centred on the screen centre plus
     * offsetX; layoutBoard sizes the board from the same eight tiles.
     */
    private void drawParticles(Graphics g, int offsetX, int panelY) {
        int centerX = offsetX + (this.width >> 1);
        int centerY = panelY + 69;
        for (int i = 0; i < 3; i++) {
            this.timerImage.drawTile(g, 1, centerX + i * this.timerImage.getTileWidth(), centerY - (this.timerImage.getTileHeight() >> 1));
            this.timerImage.drawTile(g, 1, centerX - (i + 1) * this.timerImage.getTileWidth(), centerY - (this.timerImage.getTileHeight() >> 1));
        }

        this.timerImage.drawTile(g, 2, centerX + 3 * this.timerImage.getTileWidth(), centerY - (this.timerImage.getTileHeight() >> 1));
        this.timerImage.drawTile(g, 0, centerX - 4 * this.timerImage.getTileWidth(), centerY - (this.timerImage.getTileHeight() >> 1));
        // The time step is the difference of two clock reads, each less stateTimer.
        this.lastFrameTime = this.animTime;
        this.animTime = System.currentTimeMillis() - this.stateTimer;
        // Board origin, centred on the panel.
        int boardX = offsetX + (this.width >> 1) - (this.boardWidth >> 1);
        int boardY = panelY + 69 - (this.boardHeight >> 1);
        for (int i = 0; i < this.particleCount; i++) {
            Card particle = this.particles[i];
            // baseX and baseY are an item's centre on the board; cellX and cellY its top-left
            // corner before movement.
            int cellX = particle.baseX - (this.tileImages[particle.groupA + 1].getTileWidth() >> 1);
            int cellY = particle.baseY - (this.tileImages[particle.groupA + 1].getTileHeight() >> 1);
            boolean hidden = false;
            // kind bit 2: the item blinks
            if ((particle.kind & 2) == 2 && (this.animTime + (i << 6) & 0x100L) != 0L) {
                hidden = true;
            }

            // kind bit 1: the item moves; positions and speeds are 8.8 fixed point
            if ((particle.kind & 1) == 1) {
                // Velocities are drawn once, while both are zero. Each axis has an even chance of
                // a speed in -12800..12799, ±50 pixels a second, pushed to at least 2048, 8 pixels
                // a second, away from zero; if neither axis gets one the draw is tried again next
                // frame.
                if (particle.velX == 0 && particle.velY == 0) {
                    if (Draw.randomInRange(0, 1) == 0) {
                        particle.velX = -12800 + Draw.randomInRange(0, 25599);
                        if (particle.velX <= 0 && particle.velX >= -2048) {
                            particle.velX = -2048;
                        }

                        if (particle.velX >= 0 && particle.velX <= 2048) {
                            particle.velX = 2048;
                        }
                    }

                    if (Draw.randomInRange(0, 1) == 0) {
                        particle.velY = -12800 + Draw.randomInRange(0, 25599);
                        if (particle.velY <= 0 && particle.velY >= -2048) {
                            particle.velY = -2048;
                        }

                        if (particle.velY >= 0 && particle.velY <= 2048) {
                            particle.velY = 2048;
                        }
                    }
                }

                // Movement is velocity × milliseconds / 1000 in 1/256 pixels: velX 5120 over 50 ms
                // adds 256, one pixel.
                particle.posX = (int) (particle.posX + particle.velX * (this.animTime - this.lastFrameTime) / 1000L);
                particle.posY = (int) (particle.posY + particle.velY * (this.animTime - this.lastFrameTime) / 1000L);
                // The offset is held so the tile stays inside the board, with its own size taken
                // off the far edges, and the velocity flips at each edge.
                if (particle.posX > this.boardWidth - this.tileImages[0].getTileWidth() - cellX << 8) {
                    particle.posX = this.boardWidth - this.tileImages[0].getTileWidth() - cellX << 8;
                    particle.velX = -particle.velX;
                }

                if (particle.posX < -cellX << 8) {
                    particle.posX = -cellX << 8;
                    particle.velX = -particle.velX;
                }

                if (particle.posY > this.boardHeight - this.tileImages[0].getTileHeight() - cellY << 8) {
                    particle.posY = this.boardHeight - this.tileImages[0].getTileHeight() - cellY << 8;
                    particle.velY = -particle.velY;
                }

                if (particle.posY < -cellY << 8) {
                    particle.posY = -cellY << 8;
                    particle.velY = -particle.velY;
                }
            }

            // The offset is added in whole pixels, posX >> 8.
            if (!hidden) {
                this.tileImages[particle.groupA + 1].drawTile(g, particle.groupB, cellX + boardX + (particle.posX >> 8), cellY + boardY + (particle.posY >> 8));
            } else {
                this.tileImages[0].drawTile(g, particle.groupB, cellX + boardX + (particle.posX >> 8), cellY + boardY + (particle.posY >> 8));
            }
        }
    }

    /**
     * Mode 1 card list: one row per card spread over the 134 pixel inner panel, each with a letter
     * on a starSprite tile, the label text, then the card's tile, group and kind joined by
     * separators, and " ?".
     */
    private void drawCardRow(Graphics g, int offsetX, int panelY) {
        BitmapFont font = GameCanvasScreen.fontB;
        BitmapFont letterFont = GameCanvasScreen.fontC;
        char[] questionChars = font.toIndices(" ?");
        int separatorWidth = font.measure(GameCanvasScreen.getText(69).toCharArray());
        int spaceWidth = font.measure(font.toIndices(" "));
        char letter = 'A';
        // With three cards rowStep is 44 and the rows centre 24, 68 and 112 below panelY.
        int rowStep = 134 / this.cards.length;
        // Rows start left of centre by twice an eighth of GameConstants.screenHeight.
        int rowX = offsetX + (this.width >> 1) - (GameConstants.screenHeight >> 3 << 1);
        for (int i = 0; i < this.cards.length; i++) {
            boolean hasItem = false;
            int rowY = rowStep * i + (rowStep >> 1) + 2;
            // Row letters always run A, B, C in card order; the letters array used by the buttons
            // may be shuffled in plan slot 1.
            char[] letterChars = letterFont.toIndices("" + letter);
            GameCanvasScreen.starSprite.drawTile(g, 0, rowX, panelY + rowY - (GameCanvasScreen.starSprite.getTileHeight() >> 1));
            letterFont.drawText(g, letterChars, rowX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (letterFont.measure(letterChars) >> 1), panelY + rowY - (letterFont.lineHeight >> 1), 0);
            letter++;
            font.drawStringId(g, this.labelY, rowX + spaceWidth + GameCanvasScreen.starSprite.getTileWidth(), panelY + rowY - font.lineHeight, this.width, 4, 0);
            int itemX = 0;
            if (this.cards[i].groupB != -1) {
                this.tileImages[0].drawTile(g, this.cards[i].groupB, rowX + spaceWidth + GameCanvasScreen.starSprite.getTileWidth(), panelY + rowY);
                itemX = this.tileImages[0].getTileWidth();
                hasItem = true;
            }

            if (this.cards[i].groupA >= 0) {
                if (hasItem) {
                    font.drawText(g, GameCanvasScreen.getText(69).toCharArray(), rowX + spaceWidth + GameCanvasScreen.starSprite.getTileWidth() + itemX, panelY + rowY + (this.tileImages[0].getTileHeight() >> 1) - (font.lineHeight >> 1), 0);
                    itemX += separatorWidth;
                }

                font.drawStringId(g, this.symbolKeysA[this.cards[i].groupA], rowX + spaceWidth + GameCanvasScreen.starSprite.getTileWidth() + itemX, panelY + rowY + (this.tileImages[0].getTileHeight() >> 1) - (font.lineHeight >> 1), this.width, 4, 0);
                itemX += font.measure(GameCanvasScreen.getText(this.symbolKeysA[this.cards[i].groupA]).toCharArray());
                hasItem = true;
            }

            if (this.cards[i].kind > 0) {
                if (hasItem) {
                    font.drawText(g, GameCanvasScreen.getText(69).toCharArray(), rowX + spaceWidth + GameCanvasScreen.starSprite.getTileWidth() + itemX, panelY + rowY + (this.tileImages[0].getTileHeight() >> 1) - (font.lineHeight >> 1), 0);
                    itemX += separatorWidth;
                }

                font.drawStringId(g, this.symbolKeysB[this.cards[i].kind - 1], rowX + spaceWidth + GameCanvasScreen.starSprite.getTileWidth() + itemX, panelY + rowY + (this.tileImages[0].getTileHeight() >> 1) - (font.lineHeight >> 1), this.width, 4, 0);
                itemX += font.measure(GameCanvasScreen.getText(this.symbolKeysB[this.cards[i].kind - 1]).toCharArray());
            }

            font.drawText(g, questionChars, rowX + spaceWidth + GameCanvasScreen.starSprite.getTileWidth() + itemX, panelY + rowY + (this.tileImages[0].getTileHeight() >> 1) - (font.lineHeight >> 1), 0);
        }
    }

    /**
     * Draws the answer buttons about the panel centre, numbered from 1 row by row to match keys 1
     * to 9: mode 1 a single row of cards.length buttons from one step left of centre, other modes
     * a 3 by 3 grid. States 6 and 7 mark the selection; states 8 and 9 also show the right button
     * and a right or wrong mark on the selected one.
     */
    private void drawDigitGrid(Graphics g, int offsetX, int panelY) {
        int gridX = offsetX + (this.width - GameCanvasScreen.starSprite.getTileWidth() >> 1);
        int gridY = panelY + 69 - (GameCanvasScreen.starSprite.getTileHeight() >> 1);
        int stepX = GameCanvasScreen.starSprite.getTileWidth() + 5;
        int stepY = GameCanvasScreen.starSprite.getTileHeight() + 5;
        int number = 1;
        int lastColumn;
        int lastRow;
        if (this.mode == 1) {
            lastColumn = this.cards.length - 1;
            lastRow = 0;
        } else {
            lastColumn = 2;
            lastRow = 2;
        }

        // row and column start at -1, so the middle cell of the 3 by 3 grid sits on gridX, gridY.
        for (int row = -1; row < lastRow; row++) {
            for (int column = -1; column < lastColumn; column++) {
                int cellX = gridX + stepX * column;
                int cellY = gridY + stepY * row;
                switch (this.subState) {
                    case 6:
                    case 7:
                        if (number == this.selected) {
                            GameCanvasScreen.starSprite.drawTile(g, 1, cellX, cellY);
                        } else {
                            GameCanvasScreen.starSprite.drawTile(g, 0, cellX, cellY);
                        }

                        if (this.mode == 1) {
                            // Button n shows letters[n - 1], which plan slot 1 may have shuffled.
                            char[] chars = GameCanvasScreen.fontC.toIndices("" + letters[number - 1]);
                            GameCanvasScreen.fontC.drawText(g, chars, cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.fontC.measure(chars) >> 1), cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.fontC.lineHeight >> 1), 0);
                            break;
                        }

                        // Button n shows the value digitMap[n - 1], which need not be n in hard
                        // mode or plan slot 1.
                        GameCanvasScreen.fontLarge.drawIndices(g, GameCanvasScreen.fontLarge.toIndices(digitMap[number - 1] + ""), cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.fontLarge.measure(digitMap[number - 1] + "") >> 1), cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.fontLarge.getLineHeight() >> 1));
                        break;
                    case 8:
                    case 9:
                        // Tile 1 marks the selection; the right button, if not selected, gets
                        // tiles 2 and 4.
                        if (number == this.selected) {
                            GameCanvasScreen.starSprite.drawTile(g, 1, cellX, cellY);
                        } else if (number == this.answer) {
                            GameCanvasScreen.starSprite.drawTile(g, 2, cellX, cellY);
                            GameCanvasScreen.starSprite.drawTile(g, 4, cellX, cellY);
                        } else {
                            GameCanvasScreen.starSprite.drawTile(g, 0, cellX, cellY);
                        }

                        if (this.mode == 1) {
                            char[] chars = GameCanvasScreen.fontC.toIndices("" + letters[number - 1]);
                            GameCanvasScreen.fontC.drawText(g, chars, cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.fontC.measure(chars) >> 1), cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.fontC.lineHeight >> 1), 0);
                        } else {
                            GameCanvasScreen.fontLarge.drawIndices(g, GameCanvasScreen.fontLarge.toIndices(digitMap[number - 1] + ""), cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.fontLarge.measure(digitMap[number - 1] + "") >> 1), cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.fontLarge.getLineHeight() >> 1));
                        }

                        // A wrong pick gets tile 3 and hint tile 3; a right pick gets tile 4 and
                        // hint tile 1.
                        if (this.selected != this.answer && this.selected == number) {
                            GameCanvasScreen.starSprite.drawTile(g, 3, cellX, cellY);
                            GameCanvasScreen.hintSprite.drawTile(g, 3, cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1), cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
                        }

                        if (this.selected == this.answer && this.selected == number) {
                            GameCanvasScreen.starSprite.drawTile(g, 4, cellX, cellY);
                            GameCanvasScreen.hintSprite.drawTile(g, 1, cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1), cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
                        }
                        break;
                    default:
                        break;
                }

                number++;
            }
        }
    }

    /**
     * Shows currentRound above timeLimit on the glow image, centred at 0.325 of the corner image
     * width from the right edge; while nearEnd is set, white boxes of the same sizes are painted
     * in their place.
     */
    private void drawCounter(Graphics g) {
        GameScreen.cornerImage.getWidth();
        if (!this.nearEnd) {
            Draw.drawImageAt(g, GameCanvasScreen.glowImage, this.width - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.glowImage.getWidth() >> 1), (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + this.headerOffset);
            GameCanvasScreen.fontMedium.drawIndices(g, GameCanvasScreen.fontMedium.toIndices(this.currentRound + ""), this.width - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.fontMedium.measure(this.currentRound + "") >> 1), (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1) - GameCanvasScreen.fontMedium.getLineHeight() + this.headerOffset);
            GameCanvasScreen.fontMedium.drawIndices(g, GameCanvasScreen.fontMedium.toIndices(this.timeLimit + ""), this.width - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.fontMedium.measure(this.timeLimit + "") >> 1), (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() / 3 + this.headerOffset);
            return;
        }

        // 16777215 is 0xFFFFFF, white.
        Draw.setColorRgb(g, 16777215);
        Draw.fillRectAt(g, this.width - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.glowImage.getWidth() >> 1), (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + this.headerOffset, GameCanvasScreen.glowImage.getWidth(), GameCanvasScreen.glowImage.getHeight());
        Draw.fillRectAt(g, this.width - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.fontMedium.measure(this.currentRound + "") >> 1), (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1) - GameCanvasScreen.fontMedium.getLineHeight() + this.headerOffset, GameCanvasScreen.fontMedium.measure(this.currentRound + ""), GameCanvasScreen.fontMedium.getLineHeight());
        Draw.fillRectAt(g, this.width - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.fontMedium.measure(this.timeLimit + "") >> 1), (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() / 3 + this.headerOffset, GameCanvasScreen.fontMedium.measure(this.timeLimit + ""), GameCanvasScreen.fontMedium.getLineHeight());
    }

    private void drawTimerBar(Graphics g) {
        // Time since the question started, less pause time.
        long elapsedTime = System.currentTimeMillis() - this.startTime - this.stateTimer;
        // While the board slides in the bar is empty, or in plan slot 0 shows the planning timer.
        if (this.subState == 4) {
            if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                // 0.0006 × 60000 = 36, so the planning bar is full when planTimeout reaches 0 and
                // empty at 60000; 30000 left gives 18.
                this.timerBar = (int) (0.0006F * (60000 - GameScreen.planTimeout));
            } else {
                this.timerBar = 0;
            }
        } else if (this.subState == 5 && this.selected == 0) {
            if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                // In plan slot 0 the planning timer counts down from savedTime by the answer time
                // so far.
                GameScreen.planTimeout = this.savedTime - (int) elapsedTime;
                this.timerBar = (int) (0.0006F * (60000 - GameScreen.planTimeout));
            } else {
                // Otherwise the bar fills over durationA: with durationA 4000 and 2000 ms gone it
                // is 18, in the middle segment.
                this.timerBar = (int) (36.0F / durationA * elapsedTime);
            }

            // After durationB without an answer the grid opens with no selection.
            if (elapsedTime > durationB) {
                GameCanvasScreen.autoAdvance = true;
                this.subState = 6;
            }
        } else if (this.subState == 7) {
            if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                GameScreen.planTimeout = this.savedTime - (int) elapsedTime;
                this.timerBar = (int) (0.0006F * (60000 - GameScreen.planTimeout));
            } else {
                this.timerBar = (int) (36.0F / durationA * elapsedTime);
            }

            // After durationB on the grid the round moves to the result slide with no selection,
            // which scores as wrong.
            if (elapsedTime > durationB) {
                if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
                    this.savedTime = GameScreen.planTimeout;
                }

                this.subState = 9;
            }
        }

        // Held at 36 so the segment sizes below stay non-negative.
        if (this.timerBar > 36) {
            this.timerBar = 36;
        }

        // The bar sits 3 pixels inside the bonus image, drawn over it last, at 0.125 of the corner
        // image width from the right edge.
        int barX = this.width - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3;
        int barTopY = (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3;
        // the bar has three 12 pixel segments: green, orange and red
        if (this.timerBar < 36) {
            // Each segment is drawn only for its unused part, so the bar empties from the top:
            // timerBar 5 draws green rows 5 to 11 below barTopY, then full orange and red.
            if (this.timerBar < 12) {
                Draw.setColorRgb(g, 56576);
                Draw.fillRectAt(g, barX, barTopY + this.timerBar + this.headerOffset, 10, 12 - this.timerBar);
                Draw.setColorRgb(g, 16762368);
                Draw.fillRectAt(g, barX, barTopY + 12 + this.headerOffset, 10, 12);
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g, barX, barTopY + 12 + 12 + this.headerOffset, 10, 12);
            } else if (this.timerBar < 24) {
                Draw.setColorRgb(g, 16762368);
                Draw.fillRectAt(g, barX, barTopY + 12 + (this.timerBar - 12) + this.headerOffset, 10, 24 - this.timerBar);
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g, barX, barTopY + 12 + 12 + this.headerOffset, 10, 12);
            } else {
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g, barX, barTopY + 12 + 12 + (this.timerBar - 12 - 12) + this.headerOffset, 10, 36 - this.timerBar);
            }
        } else if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
            this.subState = 9;
        } else {
            // Otherwise the full red bar blinks, flipping every second frame.
            if (this.blink) {
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g, barX, barTopY + this.headerOffset, 10, 36);
            }

            if (this.blinkPhase == 1) {
                this.blink = !this.blink;
            }

            this.blinkPhase = (this.blinkPhase + 1) % 2;
        }

        Draw.drawImageAt(g, GameCanvasScreen.bonusImage, this.width - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1), (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + this.headerOffset);
    }

    /**
     * Builds one round: sets sizes from progress, creates the cards, gives every item on the board
     * a look, finds the answer button, and scatters the items over the board.
     */
    private void layoutBoard() {
        int[] shuffledDigits = new int[9];
        char[] shuffledLetters = new char[3];
        // progress is the percent of timeLimit reached: with timeLimit 20, round 12 gives 60.
        int progress = (int) (100.0F / this.timeLimit * this.currentRound);
        int cardCount = 1;
        this.wrong = false;
        // difficulty grows with the share of rounds already played
        int level;
        // Below 50 is level 0, below 80 level 1, otherwise level 2.
        if (progress < this.lowThreshold) {
            level = 0;
        } else if (progress < this.midThreshold) {
            level = 1;
        } else {
            level = 2;
        }

        switch (level) {
            case 1:
                // Level 1 scales between the thresholds: at progress 60 particleCount is 7 + 40 /
                // 30 = 8, and countA, countB and slotSetSize are 2 + 20 / 30 = 2.
                this.particleCount = 7 + 4 * (progress - this.lowThreshold) / (this.midThreshold - this.lowThreshold);
                this.countA = 2 + 2 * (progress - this.lowThreshold) / (this.midThreshold - this.lowThreshold);
                this.countB = 2 + 2 * (progress - this.lowThreshold) / (this.midThreshold - this.lowThreshold);
                this.slotSetSize = 2 + 2 * (progress - this.lowThreshold) / (this.midThreshold - this.lowThreshold);
                if (this.mode == 1) {
                    // Mode 1 shows two or three cards at level 1.
                    cardCount = Draw.randomInRange(2, 3);
                    break;
                }

                // Hard mode uses the level 0 sizes here and the level 1 sizes at level 2, always
                // with three cards.
                if (this.hard) {
                    this.particleCount = 4 + progress * 3 / this.lowThreshold;
                    this.countA = 2 + progress * 1 / this.lowThreshold;
                    this.countB = 2 + progress * 1 / this.lowThreshold;
                    this.slotSetSize = 0 + progress * 1 / this.lowThreshold;
                    cardCount = 3;
                }
                break;
            case 2:
                // Level 2: at progress 90 particleCount is 11 + 40 / 20 = 13, countA and countB 3
                // + 20 / 20 = 4, slotSetSize 4 + 50 / 20 = 6.
                this.particleCount = 11 + 4 * (progress - this.midThreshold) / (this.highThreshold - this.midThreshold);
                this.countA = 3 + 2 * (progress - this.midThreshold) / (this.highThreshold - this.midThreshold);
                this.countB = 3 + 2 * (progress - this.midThreshold) / (this.highThreshold - this.midThreshold);
                this.slotSetSize = 4 + 5 * (progress - this.midThreshold) / (this.highThreshold - this.midThreshold);
                if (this.mode == 1) {
                    cardCount = 3;
                    break;
                }

                if (this.hard) {
                    this.particleCount = 7 + 4 * (progress - this.lowThreshold) / (this.midThreshold - this.lowThreshold);
                    this.countA = 2 + 2 * (progress - this.lowThreshold) / (this.midThreshold - this.lowThreshold);
                    this.countB = 2 + 2 * (progress - this.lowThreshold) / (this.midThreshold - this.lowThreshold);
                    this.slotSetSize = 2 + 2 * (progress - this.lowThreshold) / (this.midThreshold - this.lowThreshold);
                    cardCount = 3;
                }
                break;
            default:
                // Level 0: at progress 20 particleCount is 4 + 60 / 50 = 5, countA and countB 2,
                // slotSetSize 0, so no item or card gets a kind.
                this.particleCount = 4 + progress * 3 / this.lowThreshold;
                this.countA = 2 + progress * 1 / this.lowThreshold;
                this.countB = 2 + progress * 1 / this.lowThreshold;
                this.slotSetSize = 0 + progress * 1 / this.lowThreshold;
                // Mode 1 shows two cards at level 0; easy other modes keep one card.
                if (this.mode == 1) {
                    cardCount = 2;
                    break;
                }

                if (this.hard) {
                    cardCount = 3;
                }
                break;
        }

        // placed collects the cards in button order for mode 1.
        this.cards = new Card[cardCount];
        Card[] placed = new Card[cardCount];
        for (int i = 0; i < cardCount; i++) {
            this.cards[i] = null;
            placed[i] = null;
        }

        // Group counts are capped at 4, the size of slotA and slotB; every formula gives at least
        // 2, which assignCard needs to pick another group.
        if (this.countA > 4) {
            this.countA = 4;
        }

        if (this.countB > 4) {
            this.countB = 4;
        }

        // Draws the subsets for this round; slotSet decides which items may get a kind.
        shuffleInts(this.slotA, this.countA, 4);
        shuffleInts(this.slotB, this.countB, 4);
        shuffleInts(this.slotSet, this.slotSetSize, 15);
        if (this.mode == 1) {
            for (int i = 0; i < cardCount; i++) {
                if (i != 0) {
                    // wrong choices must give another count and differ from earlier cards
                    while (true) {
                        // correctKey is set while i is 0, so every retry here compares against the
                        // right card's count.
                        this.randomizeCard(i);
                        if (correctKey != this.countMatches(this.cards[i])) {
                            boolean duplicate = false;
                            for (int prev = 0; prev < i; prev++) {
                                if (this.cards[prev].overlaps(this.cards[i])) {
                                    duplicate = true;
                                    break;
                                }
                            }

                            if (!duplicate) {
                                break;
                            }
                        }
                    }
                } else {
                    // Card 0 is the right card: roundPickCount items are made to match it and the
                    // rest made not to, so countMatches gives roundPickCount.
                    this.randomizeCard(i);
                    do {
                        // roundPickCount is 1 to min(particleCount, 9), lowered by one if equal to
                        // particleCount so at least one item does not match, and drawn again while
                        // equal to last round's; particleCount 5 gives 1 to 4.
                        this.roundPickCount = 1 + Draw.randomInRange(0, (this.particleCount < 9 ? this.particleCount : 9) - 1);
                        if (this.roundPickCount == this.particleCount) {
                            this.roundPickCount--;
                        }
                    } while (this.roundPickCount == this.lastPickCount);

                    this.lastPickCount = this.roundPickCount;
                    shuffleInts(this.roundPicks, this.roundPickCount, this.particleCount);
                    for (int p = 0; p < this.particleCount; p++) {
                        this.assignCard(this.particles[p], p, this.isInRoundPicks(p), this.cards[0]);
                    }

                    // This count goes into the question text through drawLabel.
                    correctKey = this.countMatches(this.cards[0]);
                }
            }

            // Card 0 goes to a random slot, whose button is the answer; the others fill the free
            // slots in order. With three cards and slot 1, placed is [card 1, card 0, card 2] and
            // answer is 2.
            for (int i = 0; i < cardCount; i++) {
                if (i == 0) {
                    int slot = Draw.randomInRange(0, cardCount - 1);
                    placed[slot] = this.cards[i];
                    this.answer = slot + 1;
                } else {
                    int slot;
                    for (slot = 0; placed[slot] != null; slot++) {
                    }

                    placed[slot] = this.cards[i];
                }
            }

            this.cards = placed;
            // letters is set back to A, B, C each round, since plan slot 1 may have replaced the
            // array.
            for (int i = 0; i < 3; i++) {
                letters[i] = (char) (i + 65);
            }

            // Plan slot 1 spreads the letters over random buttons; answer moves to the button that
            // now shows the letter of the right card. With two cards the third slot keeps 'Z'.
            if (GameScreen.inPlanning && GameScreen.planSlot == 1) {
                int newAnswer = 0;
                for (int i = 0; i < shuffledLetters.length; i++) {
                    shuffledLetters[i] = 'Z';
                }

                for (int i = 0; i < cardCount; i++) {
                    int slot;
                    do {
                        slot = Draw.randomInRange(0, cardCount - 1);
                    } while (shuffledLetters[slot] != 'Z');

                    shuffledLetters[slot] = letters[i];
                    if (i + 1 == this.answer) {
                        newAnswer = slot + 1;
                    }
                }

                this.answer = newAnswer;
                letters = shuffledLetters;
            }
        } else {
            if (this.hard) {
                // All signs start as minus.
                this.slotIndex = new int[cardCount];
                for (int i = 0; i < cardCount; i++) {
                    this.slotIndex[i] = -1;
                }

                // every particle gets a card index, or -1 for none; each value must appear
                this.order = new int[this.particleCount];
                // Values 0 to cardCount are drawn and redrawn until containsInt finds each one,
                // then shifted down by one: -1 means no card, 0 to cardCount - 1 a card, so every
                // card gets at least one item and at least one item matches none.
                boolean missing;
                do {
                    missing = false;
                    for (int i = 0; i < this.order.length; i++) {
                        this.order[i] = Draw.randomInRange(0, cardCount);
                    }

                    for (int value = 0; value < cardCount + 1; value++) {
                        if (!Draw.containsInt(this.order, value)) {
                            missing = true;
                        }
                    }
                } while (missing);

                for (int i = 0; i < this.particleCount; i++) {
                    this.order[i]--;
                }

                // Cards are drawn again until none overlaps an earlier one.
                int cardIndex = 0;
                while (cardIndex < cardCount) {
                    this.randomizeCard(cardIndex);
                    boolean duplicate = false;
                    for (int prev = 0; prev < cardIndex; prev++) {
                        if (this.cards[prev].overlaps(this.cards[cardIndex])) {
                            duplicate = true;
                        }
                    }

                    if (!duplicate) {
                        cardIndex++;
                    }
                }

                // Items marked -1 are made not to match card 0.
                for (int p = 0; p < this.particleCount; p++) {
                    if (this.order[p] >= 0) {
                        this.assignCard(this.particles[p], p, true, this.cards[this.order[p]]);
                    } else {
                        this.assignCard(this.particles[p], p, false, this.cards[0]);
                    }
                }

                // flip minus signs to plus until the sum is positive
                int signIndex = 0;
                // With counts 4, 3 and 2 and both signs minus, 4 - 3 - 2 = -1; signIndex becomes
                // 1, slotIndex[1] turns to plus, and 4 - 3 + 2 = 3 ends the loop.
                do {
                    this.answer = this.countMatches(this.cards[0]);
                    for (int i = 1; i < cardCount; i++) {
                        this.answer += this.countMatches(this.cards[i]) * this.slotIndex[i - 1];
                    }

                    signIndex = (signIndex + 1) % cardCount;
                    if (this.answer <= 0) {
                        this.slotIndex[signIndex] = 1;
                    }
                } while (this.answer <= 0);

                // The sum is put on a random button: with sum 7 and answerSlot 2 the buttons show
                // 5 to 13 and answer becomes button 3; if sum - answerSlot is 0 or less the
                // buttons show 0 to 8 and sum 3 sits on button 4.
                int answerSlot = Draw.randomInRange(0, 8);
                int firstDigit;
                if ((firstDigit = this.answer - answerSlot) <= 0) {
                    firstDigit = 0;
                    this.answer++;
                } else {
                    this.answer = answerSlot + 1;
                }

                for (int i = 0; i < 9; i++) {
                    digitMap[i] = i + firstDigit;
                }
            } else {
                // Single-card round with the same pick rules as mode 1's card 0; the buttons show
                // 1 to 9, so answer is the count itself.
                this.randomizeCard(0);
                do {
                    this.roundPickCount = 1 + Draw.randomInRange(0, (this.particleCount < 9 ? this.particleCount : 9) - 1);
                    if (this.roundPickCount == this.particleCount) {
                        this.roundPickCount--;
                    }
                } while (this.roundPickCount == this.lastPickCount);

                this.lastPickCount = this.roundPickCount;
                shuffleInts(this.roundPicks, this.roundPickCount, this.particleCount);
                for (int p = 0; p < this.particleCount; p++) {
                    this.assignCard(this.particles[p], p, this.isInRoundPicks(p), this.cards[0]);
                }

                this.answer = this.countMatches(this.cards[0]);
                for (int i = 0; i < 9; i++) {
                    digitMap[i] = i + 1;
                }
            }

            // Plan slot 1 spreads the nine values over random buttons, and answer follows the one
            // that held the right value.
            if (GameScreen.inPlanning && GameScreen.planSlot == 1) {
                int newAnswer = 0;
                for (int i = 0; i < shuffledDigits.length; i++) {
                    shuffledDigits[i] = -1;
                }

                for (int i = 0; i < 9; i++) {
                    int slot;
                    do {
                        slot = Draw.randomInRange(0, 8);
                    } while (shuffledDigits[slot] != -1);

                    shuffledDigits[slot] = digitMap[i];
                    if (i + 1 == this.answer) {
                        newAnswer = slot + 1;
                    }
                }

                this.answer = newAnswer;
                digitMap = shuffledDigits;
            }
        }

        // Items under 5 use a 2 by 2 board, under 10 a 3 by 3, else 4 by 4, so each item can get
        // its own cell up to 16 items.
        if (this.particleCount < 5) {
            this.rows = 2;
            this.columns = 2;
        } else if (this.particleCount < 10) {
            this.rows = 3;
            this.columns = 3;
        } else {
            this.rows = 4;
            this.columns = 4;
        }

        // The board is the strip less one item tile, so an item's whole tile fits inside it.
        this.boardWidth = (this.timerImage.getTileWidth() << 3) - this.tileImages[0].getTileWidth();
        this.boardHeight = this.timerImage.getTileHeight() - this.tileImages[0].getTileHeight();
        this.cellWidth = this.boardWidth / this.columns;
        this.cellHeight = this.boardHeight / this.rows;
        // Each item gets a distinct cell; column and row come from the cell number.
        shuffleInts(this.cellOrder, this.particleCount, this.columns * this.rows);
        for (int i = 0; i < this.particleCount; i++) {
            Card particle = this.particles[i];
            int column = this.cellOrder[i] % this.columns;
            int row = this.cellOrder[i] / this.columns;
            particle.posX = 0;
            particle.posY = 0;
            particle.velX = 0;
            particle.velY = 0;
            // The centre falls at a random spot from 3/10 to about 8/10 of its cell: with
            // cellWidth 40 it lands 12 to 31 pixels into the cell.
            particle.baseX = (int) (column * this.cellWidth + this.cellWidth / 2.0F - this.cellWidth / 5.0F + Draw.randomInRange(0, (this.cellWidth >> 1) - 1));
            particle.baseY = (int) (row * this.cellHeight + this.cellHeight / 2.0F - this.cellHeight / 5.0F + Draw.randomInRange(0, (this.cellHeight >> 1) - 1));
        }

        // Every round starts in the card list view.
        pickState = 0;
    }

    /**
     * Gives item target, at particle index index, a look that matches reference, or one that does
     * not when matching is false. A card's groupA or groupB below 0 and kind 0 leave the item free
     * in that attribute.
     */
    private void assignCard(Card target, int index, boolean matching, Card reference) {
        int[] otherGroupA = {0, 0, 0, 0};
        int[] otherGroupB = {0, 0, 0, 0};
        int[] attributes = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] picks = {0, 0, 0, 0, 0, 0, 0, 0};
        // Matching: fixed attributes are copied and free groups drawn at random.
        if (matching) {
            if (reference.groupA < 0) {
                target.groupA = Draw.randomInRange(0, this.countA - 1);
            } else {
                target.groupA = reference.groupA;
            }

            if (reference.groupB < 0) {
                target.groupB = Draw.randomInRange(0, this.countB - 1);
            } else {
                target.groupB = reference.groupB;
            }

            // A kind-0 card lets items in slotSet take kind 1, which still matches since kind 0
            // matches anything; kind 1 or 2 is copied.
            target.kind = 0;
            switch (reference.kind) {
                case 0:
                    if (this.isInSlotSet(index)) {
                        target.kind = 1;
                        return;
                    }
                    break;
                case 1:
                case 2:
                    target.kind = reference.kind;
                    break;
                default:
                    break;
            }
            return;
        }

        // a non-matching item copies the reference and then changes at least one fixed attribute
        int attributeCount = 0;
        // attributes lists the card's fixed attributes, 0 for groupA, 1 for groupB, 2 for kind;
        // randomizeCard always fixes at least one, since a card with no groupA and kind 0 gets a
        // groupB.
        if (reference.groupA < 0) {
            target.groupA = Draw.randomInRange(0, this.countA - 1);
        } else {
            attributeCount++;
            attributes[0] = 0;
            target.groupA = reference.groupA;
        }

        if (reference.groupB < 0) {
            target.groupB = Draw.randomInRange(0, this.countB - 1);
        } else {
            attributes[attributeCount++] = 1;
            target.groupB = reference.groupB;
        }

        target.kind = 0;
        // With a kind-0 card the kind is free, so items in slotSet get kind 1 or 2 at random.
        if (reference.kind == 0) {
            switch (reference.kind) {
                case 0:
                    if (this.isInSlotSet(index)) {
                        if (Draw.randomInRange(0, 1) <= 0) {
                            target.kind = 1;
                            break;
                        }

                        target.kind = 2;
                    }
                    break;
                case 1:
                case 2:
                    target.kind = reference.kind;
                    break;
                default:
                    break;
            }
        } else {
            attributes[attributeCount++] = 2;
        }

        int changeCount;
        // When more than one attribute is fixed, 1 to attributeCount - 1 of them change, so at
        // least one stays as on the card; 3 fixed gives 1 or 2 changes.
        if (attributeCount > 1) {
            changeCount = 1 + Draw.randomInRange(0, attributeCount - 2);
        } else {
            changeCount = 1;
        }

        // picks gets changeCount distinct positions in attributes.
        shuffleInts(picks, changeCount, attributeCount);
        for (int i = 0; i < changeCount; i++) {
            switch (attributes[picks[i]]) {
                case 0:
                    // A changed group is picked among the other groups: countA 3 and card groupA 1
                    // give [0, 2] and a random index 0 or 1.
                    fillSkipping(otherGroupA, this.countA, reference.groupA);
                    target.groupA = otherGroupA[Draw.randomInRange(0, this.countA - 2)];
                    break;
                case 1:
                    fillSkipping(otherGroupB, this.countB, reference.groupB);
                    target.groupB = otherGroupB[Draw.randomInRange(0, this.countB - 2)];
                    break;
                case 2:
                    // A changed kind becomes 0 or the other non-zero kind, both unlike the card's,
                    // so the item fails countMatches for this card.
                    target.kind = 0;
                    if (reference.kind == 1) {
                        if (Draw.randomInRange(0, 1) == 0) {
                            target.kind = 2;
                        }
                        break;
                    }

                    if (reference.kind == 2 && Draw.randomInRange(0, 1) == 0) {
                        target.kind = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Linear search of the first slotSetSize entries of slotSet.
     */
    private boolean isInSlotSet(int value) {
        for (int i = 0; i < this.slotSetSize; i++) {
            if (this.slotSet[i] == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes 0..count-1 except skipped into values from index 0; with skipped in range that gives
     * count - 1 values.
     */
    private static void fillSkipping(int[] values, int count, int skipped) {
        int next = 0;
        for (int i = 0; i < count; i++) {
            if (i != skipped) {
                values[next++] = i;
            }
        }
    }

    private boolean isInRoundPicks(int value) {
        for (int i = 0; i < this.roundPickCount; i++) {
            if (this.roundPicks[i] == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts the items on the board that agree with every fixed attribute of card.
     */
    private int countMatches(Card card) {
        int matches = 0;
        for (int i = 0; i < this.particleCount; i++) {
            if ((this.particles[i].groupA == card.groupA || card.groupA < 0) && (this.particles[i].groupB == card.groupB || card.groupB < 0) && (this.particles[i].kind == card.kind || card.kind == 0)) {
                matches++;
            }
        }

        return matches;
    }

    // leaves "count" distinct random values of 0..size-1 at the start of the array
    private static void shuffleInts(int[] values, int count, int size) {
        // Example, size 4 and count 2: [0,1,2,3]; removing at 1 gives [0,2,3,3], removing at 0
        // gives [2,3,3,3], and 2 and 3 are kept.
        for (int i = 0; i < size; i++) {
            values[i] = i;
        }

        // Each pass removes one random value by shifting the rest left; kept values stay in rising
        // order and slots from count on hold leftovers.
        for (int i = 0; i < size - count; i++) {
            int removeAt = Draw.randomInRange(0, size - i - 1);
            for (int k = removeAt; k < size; k++) {
                if (k < size - 1) {
                    values[k] = values[k + 1];
                }
            }
        }
    }

    /**
     * Draws a new description into cards[index]: groupA is fixed half the time, and groupB is
     * fixed when nothing else is, otherwise half the time.
     */
    private void randomizeCard(int index) {
        this.cards[index] = new Card();
        if (Draw.randomInRange(0, 1) == 0) {
            this.cards[index].groupA = Draw.randomInRange(0, this.countA - 1);
        } else {
            this.cards[index].groupA = -1;
        }

        this.cards[index].kind = 0;
        // A kind needs a free groupA, a non-zero slotSetSize not below roundPickCount, and a
        // chance of slotSetSize × 100 / particleCount percent: 25 with slotSetSize 2 and
        // particleCount 8.
        if (this.cards[index].groupA < 0 && this.slotSetSize != 0 && this.roundPickCount <= this.slotSetSize && Draw.randomInRange(0, 99) < 100 * this.slotSetSize / this.particleCount) {
            if (Draw.randomInRange(0, 1) == 0) {
                this.cards[index].kind = 1;
            } else {
                this.cards[index].kind = 2;
            }
        }

        // A card with neither groupA nor a kind always gets a groupB, so every card fixes at least
        // one attribute.
        if (this.cards[index].groupA < 0 && this.cards[index].kind == 0 || Draw.randomInRange(0, 1) == 0) {
            this.cards[index].groupB = Draw.randomInRange(0, this.countB - 1);
            return;
        }

        this.cards[index].groupB = -1;
    }
}
