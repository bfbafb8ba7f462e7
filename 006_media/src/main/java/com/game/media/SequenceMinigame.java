/*
 * Runs a frame-driven mini-game. reset restarts it, each paint call draws one frame and advances a
 * state machine, resolveResult returns 3 once the game has ended, and release drops the graphics
 * and, only after that end, records progress as a score. paint first loads one graphic per frame,
 * then steps subState through an opening band, a countdown, a demonstration, an answer keypad, a
 * feedback hold and a closing band, repeating the demonstration-to-feedback part for each round.
 * In mode 1, generatePattern builds rows of column codes that drawRoundPanel plays back and the
 * player copies on drawKeypad; otherwise generateRound packs counts of sprites entering and
 * leaving a crossing into bit masks that drawPatternPanel plays back, and drawButtons offers digit
 * keys, one of which holds the resulting total. Clocks subtract pausedMs, which addPausedTime
 * grows, and the shared stepCount, roundIndex and blinkFrame fields tie the draw helpers to the
 * state machine.
 */
package com.game.media;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timed mini-game with two layouts chosen by {@code mode}: in mode 1 the player copies a
 * three-column pattern, otherwise the player picks a number on a keypad.
 */
final class SequenceMinigame {

    /**
     * String id of the title drawn at the top, passed both to GameState.getString and to
     * titleFont.drawGlyph. Mode 1 and the other mode pick different ids, and a timed run reads it
     * back from GameConfig.savedBaseY instead of choosing it.
     */
    private int baseY;
    private int width;
    /**
     * Set from GameState.getHeight() by reset; paint uses it as the clip height and centres the
     * loading pointer and spinner vertically on it.
     */
    private int centerY;
    /**
     * 0 gives a 30-pixel header with the hint parts stacked on two lines; any other value gives a
     * 16-pixel header with the hint on one centred line.
     */
    private int difficulty;
    /**
     * Y where the header band starts, returned by GameConfig.drawHeader on every paint; all panel
     * bands and the hint row are placed relative to it.
     */
    private int topY;
    /**
     * 1 while graphics load one per frame, 2 once all 17 loading slots have been passed; any other
     * value draws only the header and title.
     */
    private int stage;
    /**
     * Which loading slot paint handles this frame in stage 1; it runs 0..16, and the stage
     * switches when it passes 16.
     */
    private int introFrame;
    /**
     * Set only by resolveResult, once the closing band has ended; release stores the score only
     * when it is true, so a release before that point records nothing.
     */
    private boolean finished;
    /**
     * The sprite sheets and images from here to spriteI are created during stage 1, one per frame
     * and only if still null, and are set back to null by release.
     */
    private SpriteSheet spriteA;
    private SpriteSheet spriteB;
    private SpriteSheet spriteC;
    private SpriteSheet spriteD;
    private SpriteSheet spriteE;
    private SpriteSheet spriteF;
    private Image imageA;
    private Image imageB;
    private Image imageC;
    private SpriteSheet spriteG;
    private SpriteSheet spriteH;
    private SpriteSheet spriteI;
    /**
     * Play-phase state: 0 opening band, 1 countdown slides in, 2 countdown runs, 3 countdown
     * slides out, 4 demonstration slides in, 5 demonstration plays, 6 demonstration swaps for the
     * keypad, 7 waiting for input, 8 feedback hold, 9 keypad slides out and the round is scored,
     * 10 closing band, 11 ended (read by resolveResult).
     */
    private int subState;
    /**
     * currentLevel at construction; the last round is the one where currentLevel equals levelBase
     * - 1 + roundsPerLevel.
     */
    private int levelBase;
    /**
     * Shown as the second number of the level counter, and used by generateRound to turn
     * currentLevel into a percentage.
     */
    private int totalRounds;
    /**
     * Number of rounds in one game; the score gives 100 / roundsPerLevel points per correct round,
     * so all rounds correct is 100 before the bonus.
     */
    private int roundsPerLevel;
    /**
     * Advances by one after each scored round. Its percentage of roundsPerLevel (mode 1) or of
     * totalRounds (other mode) decides how hard the next generated round is.
     */
    private int currentLevel;

    // ---- round state ----
    private boolean needsReset;
    /**
     * Copy of GameConfig.remainingMs taken at construction and whenever an answer ends, in timed
     * variant 0. During subState 7 the shared clock is recomputed as this value minus the answer
     * time, so it only runs down while the keypad is live.
     */
    private int savedTimer;
    /**
     * Keypad cell 1..9 the player picked in the number mode, 0 while none is picked; cleared after
     * each round is scored.
     */
    private int choice;
    /**
     * 1-based keypad cell that shows the answer, set by generateRound and moved if the digits are
     * shuffled.
     */
    private int correctChoice;
    /**
     * Frame counter for every animated subState; each state sets it back to 0 before handing over,
     * so the next state starts its animation at frame 0.
     */
    private int stepCount = 0;
    /**
     * Frames in one slide or band animation. States that split an animation into two halves use
     * stepLimit >> 1, which is 4 frames per half with the default of 8.
     */
    private int stepLimit = 8;
    /**
     * Frames the feedback of subState 8 is held before the keypad slides out, unless a key cuts it
     * short.
     */
    private int pauseSteps = 10;
    /**
     * Rounds answered correctly; together with penaltyMs it yields progress at the end.
     */
    private int scoreCount = 0;
    /**
     * Final score 0..100, computed when the last round (or, in timed variant 2, the first wrong
     * one) is scored, and stored by release.
     */
    private int progress = 0;

    /**
     * Moment the answer phase began, set when the demonstration ends; drawTimerBar and the penalty
     * measure answer time from it.
     */
    private long startMillis;
    /**
     * Current time minus pausedMs, taken when a correct answer lands; penaltyMs grows by this
     * value minus startMillis.
     */
    private long elapsedMs;
    /**
     * Sum of the times taken to give correct answers. It is subtracted from fastMs * scoreCount in
     * the bonus, so faster correct answers score higher.
     */
    private long penaltyMs = 0;
    /**
     * Paused time added by addPausedTime and subtracted from the elapsed-time readings. States set
     * it to 0 when they start a new clock, so it only holds the pause since that clock started.
     */
    private long pausedMs = 0;

    /**
     * Percentage threshold in generateRound: while currentLevel is at most this percent of
     * totalRounds, rounds use the simplest variant 0.
     */
    private int timeLimit;
    /**
     * Answer time in ms over which the gauge fills its 19 units outside timed variant 0; it is
     * also the per-round allowance the bonus compares penaltyMs against.
     */
    private int fastMs;
    /**
     * Answer time in ms after which subState 7 gives up and moves to 9, where the round is scored
     * with whatever was entered.
     */
    private int slowMs;

    /**
     * In the number mode this selects the shorter timings and the decorative traffic lines of
     * drawPatternPanel; in both modes it decides which recent-score table release writes.
     */
    private boolean hardMode;
    /**
     * 1 selects the three-column copy game; any other value selects the number keypad game.
     */
    private int mode;
    /**
     * Header band height, 30 or 16. The panel body below it is 90 pixels, so a whole panel is
     * panelHeight + 90 tall.
     */
    private int panelHeight;

    /**
     * Set near the end of the keypad slide-out; drawScore then covers the level counter instead of
     * drawing it. It is cleared when the next round starts.
     */
    private boolean done = false;
    /**
     * Lets the countdown start its sound track on its first frame only.
     */
    private boolean firstRun = true;
    /**
     * Spinner frame, advanced each loading frame modulo the sheet's frame count.
     */
    private int iconIndex = 0;
    /**
     * Seconds the countdown starts from.
     */
    private int trialCount = 3;
    /**
     * Seconds left in the countdown, held at 0 once it ends.
     */
    private int remaining;
    /**
     * Moment the countdown started; the seconds left are measured from it.
     */
    private long roundStartMs = 0;
    /**
     * Result of the last scored round; in timed mode, variant 2 ends the game when it is true.
     */
    private boolean wrong = false;
    /**
     * Start of the current mode 1 demonstration row. It is -1 until subState 5 first draws that
     * row, and -1 again after each row ends.
     */
    private long inputStartMs = -1;
    /**
     * Flips between 0 and 1 on each frame the gauge is full; flash changes only when it is 1, that
     * is every second frame.
     */
    private int toggle = 0;
    /**
     * Gauge fill from 0 to 19 units, drawn as segments of 6, 6 and 7 units.
     */
    private int gaugeLevel;
    /**
     * Whether the full gauge gets its blink fill this frame.
     */
    private boolean flash = false;
    /**
     * Frames a completed mode 1 row has been shown; the next row follows on the fifth frame.
     */
    private int matchStreak = 0;
    /**
     * Number of non-empty rows generatePattern produced; rows 0..sizeN-1 of answers are the ones
     * in play.
     */
    private int sizeN;
    /**
     * Mode 1 target, one code per column for each row: 0 none, 1 a top-row symbol, 2 a bottom-row
     * symbol. generatePattern fills at most 8 of the 10 rows.
     */
    private byte[][] answers = new byte[10][3];
    /**
     * What the player entered for each row, using the same codes; a column keeps the first key
     * pressed for it.
     */
    private byte[][] playerInput = new byte[10][3];
    /**
     * Digit shown on each keypad cell, indexed by cell number minus one. It is static, so every
     * instance reads the same array.
     */
    private static int[] digits = new int[9];

    /**
     * Copies the level range, takes the timed-variant-0 clock copy, sizes the per-step arrays for
     * generateRound's at most 5 steps and 6 slot pairs, and picks the title id and the gauge
     * timings for the mode. Mode 1 gets 6000/12000 ms at either difficulty; the number mode gets
     * 3000/6000 ms when hard and 4000/8000 ms otherwise.
     */
    SequenceMinigame(int currentLevel_, int roundsPerLevel_, int totalRounds_, int reserved_, boolean hardMode_, int mode_) {
        levelBase = currentLevel_;
        currentLevel = currentLevel_;
        totalRounds = totalRounds_;
        roundsPerLevel = roundsPerLevel_;
        // In timed variant 0 the game clock lives in GameConfig.remainingMs; keeping a copy lets
        // subState 7 count down from it.
        if (GameConfig.timedMode && GameConfig.variant == 0) {
            savedTimer = GameConfig.remainingMs;
        }
        needsReset = true;
        pausedMs = 0;
        timeLimit = 30;
        codes = new int[5];
        masks = new int[5];
        types = new int[5];
        hasAnswerA = new boolean[5];
        hasAnswerB = new boolean[5];
        indexTable = new int[6];
        hardMode = hardMode_;
        mode = mode_;
        if (mode == 1) {
            // A timed run reuses the title id stored earlier; otherwise this mode's id is chosen
            // and stored in GameConfig.savedBaseY.
            if (GameConfig.timedMode) {
                baseY = GameConfig.savedBaseY;
            } else {
                baseY = 0xAD;
                GameConfig.savedBaseY = baseY;
            }
            if (hardMode) {
                fastMs = 6000;
                slowMs = 12000;
            } else {
                fastMs = 6000;
                slowMs = 12000;
            }
        } else {
            if (GameConfig.timedMode) {
                baseY = GameConfig.savedBaseY;
            } else {
                baseY = 0x73;
                GameConfig.savedBaseY = baseY;
            }
            if (hardMode) {
                fastMs = 3000;
                slowMs = 6000;
            } else {
                fastMs = 4000;
                slowMs = 8000;
            }
        }
        GameState.sequenceActive = true;
    }

    /**
     * Adds GameState.frameMillis to pausedMs. The countdown, the demonstration sprites and the
     * answer timer all subtract pausedMs, so this time does not advance them.
     */
    public final void addPausedTime(int stepFrames) {
        pausedMs += GameState.frameMillis;
    }

    /**
     * Sets screen size and difficulty directly, where reset reads the same values from GameState.
     * panelHeight is recomputed because it depends on difficulty.
     */
    public final void setLayout(int width_, int centerY_, int difficulty_) {
        width = width_;
        centerY = centerY_;
        difficulty = difficulty_;
        panelHeight = difficulty == 0 ? 30 : 16;
    }

    /**
     * Restarts from the loading stage: stage 1, introFrame 0, subState 0 and finished false.
     * Score, level and round fields keep their values.
     */
    public final void reset() {
        width = GameState.getWidth();
        centerY = GameState.getHeight();
        difficulty = GameState.getDifficulty();
        panelHeight = difficulty == 0 ? 30 : 16;
        introFrame = 0;
        stage = 1;
        finished = false;
        GameState.titleFont.height();
        subState = 0;
    }

    /**
     * Drops the graphic references, including the shared ones on GameState that paint loads, so
     * the next loading pass creates them again. Once resolveResult has marked the game finished,
     * it then records progress. In timed mode this goes into GameConfig.savedProgress; otherwise
     * it goes into the mode's per-stage, per-level history and recent tables, followed by
     * SaveManager.saveSettings. Either way GameConfig is notified and roundActive is cleared.
     */
    public final void release() {
        spriteA = null;
        spriteB = null;
        spriteC = null;
        spriteD = null;
        spriteE = null;
        spriteF = null;
        imageA = null;
        imageB = null;
        imageC = null;
        spriteG = null;
        spriteH = null;
        GameState.dotImage = null;
        GameState.gaugeImage = null;
        GameState.markSprite = null;
        GameState.cellSprite = null;
        GameState.titleImage = null;
        spriteI = null;
        // Before the game has ended, only the graphics are dropped.
        if (!finished) return;
        if (GameConfig.timedMode) {
            GameConfig.savedProgress[GameConfig.savedIndex] = progress;
            GameConfig.notify(206);
            GameConfig.notifyAlt(206);
            GameConfig.roundActive = false;
            return;
        }
        if (mode == 1) {
            int count;
            // The history holds the last 10 results; while fewer than 10 are stored, the new one
            // is appended at index count.
            if ((count = GameState.hardCounts[GameState.stageIndex][GameState.levelIndex]) < 10) {
                GameState.hardScores[GameState.stageIndex][GameState.levelIndex][count] = progress;
                GameState.hardTimes[GameState.stageIndex][GameState.levelIndex][count] = GameState.lastStamp;
                GameState.hardCounts[GameState.stageIndex][GameState.levelIndex]++;
            } else {
                for (int k = 0; k < 9; k++) {
                    GameState.hardScores[GameState.stageIndex][GameState.levelIndex][k] = GameState.hardScores[GameState.stageIndex][GameState.levelIndex][k + 1];
                    GameState.hardTimes[GameState.stageIndex][GameState.levelIndex][k] = GameState.hardTimes[GameState.stageIndex][GameState.levelIndex][k + 1];
                }
                GameState.hardScores[GameState.stageIndex][GameState.levelIndex][9] = progress;
                GameState.hardTimes[GameState.stageIndex][GameState.levelIndex][9] = GameState.lastStamp;
                GameState.hardCounts[GameState.stageIndex][GameState.levelIndex] = count + 1;
            }
            // Apart from the history, slot 0 of the recent table for the current difficulty holds
            // the latest result.
            if (!hardMode) {
                GameState.recentHardNormal[GameState.stageIndex][GameState.levelIndex][0] = progress;
            } else {
                GameState.recentHardHard[GameState.stageIndex][GameState.levelIndex][0] = progress;
            }
        } else {
            // The number mode uses its own history tables with the same append-then-shift
            // handling.
            int count;
            if ((count = GameState.counts[GameState.stageIndex][GameState.levelIndex]) < 10) {
                GameState.scores[GameState.stageIndex][GameState.levelIndex][count] = progress;
                GameState.times[GameState.stageIndex][GameState.levelIndex][count] = GameState.lastStamp;
                GameState.counts[GameState.stageIndex][GameState.levelIndex]++;
            } else {
                for (int k = 0; k < 9; k++) {
                    GameState.scores[GameState.stageIndex][GameState.levelIndex][k] = GameState.scores[GameState.stageIndex][GameState.levelIndex][k + 1];
                    GameState.times[GameState.stageIndex][GameState.levelIndex][k] = GameState.times[GameState.stageIndex][GameState.levelIndex][k + 1];
                }
                GameState.scores[GameState.stageIndex][GameState.levelIndex][9] = progress;
                GameState.times[GameState.stageIndex][GameState.levelIndex][9] = GameState.lastStamp;
                GameState.counts[GameState.stageIndex][GameState.levelIndex] = count + 1;
            }
            if (!hardMode) {
                GameState.recentNormal[GameState.stageIndex][GameState.levelIndex][0] = progress;
            } else {
                GameState.recentHard[GameState.stageIndex][GameState.levelIndex][0] = progress;
            }
        }
        SaveManager.saveSettings();
        GameConfig.notify(203);
        GameConfig.notifyAlt(203);
        GameConfig.roundActive = false;
    }

    /**
     * Returns 3 and sets the screen-switch flags once subState is 11, which only the end of the
     * closing band sets; -1 means keep playing. Setting finished here is what lets release store
     * the score.
     */
    public final int resolveResult() {
        if (subState == 11) {
            GameState.menuEnabled = false;
            GameState.nextScreen = 3;
            GameState.nextState = 2;
            GameConfig.gameOver = true;
            finished = true;
            return 3;
        }
        return -1;
    }

    /**
     * Draws one frame and advances the game by one step. Timing is either frame-stepped through
     * stepCount or read from System.currentTimeMillis minus pausedMs. Key input from
     * GameState.lastKey is applied before the drawing switch, so a key pressed this frame changes
     * subState before that subState is drawn.
     */
    public final void paint(Graphics graphics) {
        // Clips drawing to the screen; the restoreClip at the end of paint pairs with this save.
        DrawUtil.saveClip(graphics);
        DrawUtil.clipRect(graphics, 0, 0, width, centerY);
        // offsetY from the footer shifts the title, the level counter and the gauge.
        topY = GameConfig.drawHeader(graphics, false);
        offsetY = GameConfig.drawFooter(graphics);
        // The title text starts 1/32 of the width in from the left, a third of a line below
        // offsetY.
        GameState.titleFont.drawGlyph(graphics, baseY, width >> 5, GameState.titleFont.lineHeight / 3 + offsetY, width, 4, 0);
        if (!GameConfig.timedMode) {
            // The warning icon goes right after the title text: x adds the measured width of the
            // title string to the title's left margin, and y centres the icon on the title's line.
            if (GameState.lastStamp) {
                int drawX = (width >> 5) + GameState.titleFont.measure(GameState.getString(baseY).toCharArray());
                int drawY = GameState.titleFont.lineHeight / 3 + ((GameState.titleFont.lineHeight - GameConfig.warnIcon.getHeight()) >> 1);
                DrawUtil.drawImage(graphics, GameConfig.warnIcon, drawX, drawY + offsetY);
            }
        } else {
            // In timed mode the icon is left out for variant 3.
            if (GameState.lastStamp && GameConfig.variant != 3) {
                int drawX = (width >> 5) + GameState.titleFont.measure(GameState.getString(baseY).toCharArray());
                int drawY = GameState.titleFont.lineHeight / 3 + ((GameState.titleFont.lineHeight - GameConfig.warnIcon.getHeight()) >> 1);
                DrawUtil.drawImage(graphics, GameConfig.warnIcon, drawX, drawY + offsetY);
            }
        }
        switch (stage) {
            case 1:
                // load one resource per frame while the spinner runs
                switch (introFrame) {
                    case 0:
                        // Each slot loads only if its field is still null, so graphics that have
                        // not been released are reused.
                        if (GameState.gaugeImage == null) {
                            GameState.gaugeImage = ResourceLoader.loadImage(54, 16);
                        }
                        break;
                    case 1:
                        if (GameState.markSprite == null) {
                            GameState.markSprite = new SpriteSheet(52, 16, 4, 1);
                        }
                        break;
                    case 2:
                        if (GameState.cellSprite == null) {
                            GameState.cellSprite = new SpriteSheet(53, 16, 1, 5);
                        }
                        break;
                    case 3:
                        if (GameState.titleImage == null) {
                            GameState.titleImage = ResourceLoader.loadImage(55, 16);
                        }
                        break;
                    case 4:
                        if (GameState.dotImage == null) {
                            GameState.dotImage = ResourceLoader.loadImage(57, 16);
                        }
                        if (mode == 1) {
                            // Layout anchors come from the dot image size. labelPos is the point
                            // sprites move to or from, matching the 0x47/0x21 origin
                            // drawPatternPanel uses for its crossing plus half a dot; mode 1 needs
                            // only pos5 as the other end of its track.
                            labelPos[0] = 0x46 + (GameState.dotImage.getWidth() >> 1);
                            labelPos[1] = 0x17 + (GameState.dotImage.getHeight() >> 1) - 4;
                            pos5[0] = labelPos[0] - 0x6C;
                            pos5[1] = labelPos[1] + 0x3C;
                        } else {
                            // Number mode: pos2..pos5 are the four outer ends around labelPos that
                            // entering and leaving sprites travel between.
                            labelPos[0] = 0x47 + (GameState.dotImage.getWidth() >> 1);
                            labelPos[1] = 0x21 + (GameState.dotImage.getHeight() >> 1) - 4;
                            pos2[0] = labelPos[0] - 0x64;
                            pos2[1] = labelPos[1] - 0x28;
                            pos3[0] = labelPos[0] + 0x5A;
                            pos3[1] = labelPos[1] - 0x32;
                            pos4[0] = labelPos[0] + 0x64;
                            pos4[1] = labelPos[1] + 0x28;
                            pos5[0] = labelPos[0] - 0x5A;
                            pos5[1] = labelPos[1] + 0x32;
                            // The three extra hard-mode lines, each stored as from-x, from-y,
                            // to-x, to-y. seqA and seqB are the pos2-pos4 line moved up and down,
                            // and seqC is the pos3-pos5 line moved right and down.
                            if (hardMode) {
                                seqA[0] = pos2[0];
                                seqA[1] = pos2[1] - 0x2C;
                                seqA[2] = pos4[0];
                                seqA[3] = pos4[1] - 0x2C;
                                seqB[0] = pos2[0];
                                seqB[1] = pos2[1] + 0x24;
                                seqB[2] = pos4[0];
                                seqB[3] = pos4[1] + 0x24;
                                seqC[0] = pos3[0] + 0x28;
                                seqC[1] = pos3[1] + 0x20;
                                seqC[2] = pos5[0] + 0x28;
                                seqC[3] = pos5[1] + 0x20;
                            }
                        }
                        break;
                    case 5:
                        if (spriteA == null) {
                            spriteA = new SpriteSheet(102, 21, 2, 1);
                        }
                        break;
                    case 6:
                        if (spriteB == null) {
                            spriteB = new SpriteSheet(103, 21, 2, 1);
                        }
                        break;
                    case 7:
                        if (spriteC == null) {
                            spriteC = new SpriteSheet(104, 21, 2, 1);
                        }
                        break;
                    case 8:
                        if (spriteD == null) {
                            spriteD = new SpriteSheet(105, 21, 2, 1);
                        }
                        break;
                    case 9:
                        if (spriteE == null) {
                            spriteE = new SpriteSheet(106, 21, 4, 1);
                        }
                        break;
                    case 10:
                        if (spriteF == null) {
                            spriteF = new SpriteSheet(107, 21, 4, 1);
                        }
                        break;
                    case 11:
                        if (imageA == null) {
                            imageA = ResourceLoader.loadImage(108, 21);
                        }
                        break;
                    case 12:
                        if (imageB == null) {
                            imageB = ResourceLoader.loadImage(109, 21);
                        }
                        break;
                    case 13:
                        if (imageC == null) {
                            imageC = ResourceLoader.loadImage(110, 21);
                        }
                        break;
                    case 14:
                        if (spriteG == null) {
                            spriteG = new SpriteSheet(111, 21, 2, 1);
                        }
                        break;
                    case 15:
                        if (spriteH == null) {
                            spriteH = new SpriteSheet(112, 21, 2, 1);
                        }
                        break;
                    case 16:
                        if (spriteI == null) {
                            spriteI = new SpriteSheet(82, 19, 4, 1);
                        }
                        break;
                    default:
                        break;
                }
                // After slot 16 the stage switches. pausedMs is cleared so a pause during loading
                // is not carried into the play clocks.
                introFrame++;
                if (introFrame > 16) {
                    stage = 2;
                    pausedMs = 0;
                }
                // width - w >> 1 parses as (width - w) >> 1 because >> binds looser than -, which
                // centres the image horizontally; the y term works the same way.
                DrawUtil.drawImage(graphics, GameState.pointerImage, width - GameState.pointerImage.getWidth() >> 1, centerY - GameState.pointerImage.getHeight() >> 1);
                GameState.spinnerSprite.drawFrame(graphics, iconIndex, width - GameState.spinnerSprite.getWidth() >> 1, centerY - GameState.spinnerSprite.getHeight() >> 1);
                iconIndex = (iconIndex + 1) % GameState.spinnerSprite.frameCount();
                break;
            case 2:
                // Top of the 90-pixel panel body, just below the header.
                int panelY = topY + panelHeight;
                switch (subState) {
                    // Keys are read only while waiting for input (7) and during feedback (8).
                    case 7:
                        if (mode == 1) {
                            // MIDP number keys 1..3 (codes 49..51) set columns 0..2 to code 1, and
                            // keys 4..6 (52..54) set them to code 2. A column that is already set
                            // ignores further keys, so the first key for each column counts.
                            switch (GameState.lastKey) {
                                case 49:
                                    if (playerInput[roundIndex][0] == 0) {
                                        playerInput[roundIndex][0] = 1;
                                    }
                                    break;
                                case 50:
                                    if (playerInput[roundIndex][1] == 0) {
                                        playerInput[roundIndex][1] = 1;
                                    }
                                    break;
                                case 51:
                                    if (playerInput[roundIndex][2] == 0) {
                                        playerInput[roundIndex][2] = 1;
                                    }
                                    break;
                                case 52:
                                    if (playerInput[roundIndex][0] == 0) {
                                        playerInput[roundIndex][0] = 2;
                                    }
                                    break;
                                case 53:
                                    if (playerInput[roundIndex][1] == 0) {
                                        playerInput[roundIndex][1] = 2;
                                    }
                                    break;
                                case 54:
                                    if (playerInput[roundIndex][2] == 0) {
                                        playerInput[roundIndex][2] = 2;
                                    }
                                    break;
                            }
                        } else {
                            // MIDP keys 1..9 (codes 49..57) pick keypad cells 1..9 in reading
                            // order; any other key leaves choice unchanged.
                            switch (GameState.lastKey) {
                                case 49:
                                    choice = 1;
                                    break;
                                case 50:
                                    choice = 2;
                                    break;
                                case 51:
                                    choice = 3;
                                    break;
                                case 52:
                                    choice = 4;
                                    break;
                                case 53:
                                    choice = 5;
                                    break;
                                case 54:
                                    choice = 6;
                                    break;
                                case 55:
                                    choice = 7;
                                    break;
                                case 56:
                                    choice = 8;
                                    break;
                                case 57:
                                    choice = 9;
                                    break;
                            }
                            // In hide mode only the top row of three cells is shown, so picks 4..9
                            // are discarded.
                            if (hideMode && choice > 3) {
                                choice = 0;
                            }
                            // The timer copy is taken whatever the answer. A correct answer adds
                            // its time since startMillis, net of pauses, to penaltyMs: for example
                            // 2500 ms after startMillis with 500 ms paused adds 2000. A wrong
                            // answer adds nothing.
                            if (choice != 0) {
                                if (GameConfig.timedMode && GameConfig.variant == 0) {
                                    savedTimer = GameConfig.remainingMs;
                                }
                                subState = 8;
                                if (choice == correctChoice) {
                                    elapsedMs = System.currentTimeMillis() - pausedMs;
                                    pausedMs = 0;
                                    penaltyMs += elapsedMs - startMillis;
                                }
                            }
                        }
                        break;
                    case 8:
                        // During feedback, a number key or one of these other key codes skips the
                        // rest of the hold and starts the slide-out.
                        switch (GameState.lastKey) {
                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 56:
                            case 57:
                            case -7:
                            case -5:
                            case -4:
                            case 98:
                            case 102:
                            case 103:
                            case 104:
                            case 110:
                            case 114:
                            case 116:
                            case 118:
                            case 121:
                                subState = 9;
                                stepCount = 0;
                                break;
                        }
                        break;
                }
                // Second pass draws the current subState. Several states change subState on their
                // last frame, and the new state is drawn from the next frame on.
                switch (subState) {
                    case 0: {
                        int span = width + 4;
                        // First half: a 4-pixel line grows outwards from the centre, starting at x
                        // = width/2 - step*k with length 2*step*k and step = (width+4)/4. For
                        // width 240, step is 61, so at k = 2 the line already spans -2..242.
                        if (stepCount < (stepLimit >> 1)) {
                            DrawUtil.drawBand(graphics, ((width >> 1) - ((span / (stepLimit >> 1)) * stepCount)), topY + ((panelHeight + 90) >> 1) - 2, ((span / (stepLimit >> 1)) * stepCount) << 1, 4, GameState.panelImage);
                            stepCount++;
                        } else {
                            // Second half: the band opens vertically about the panel's middle by
                            // (panelHeight+90)/4 per frame. With panelHeight 30, k = 5 gives
                            // height 30 at topY+45 and k = 7 gives height 90 at topY+15; the state
                            // then ends, and subState 1 draws the full 120.
                            int barY = topY + ((panelHeight + 90) >> 1) - ((int) ((float) ((panelHeight + 90) >> 1) / (stepLimit >> 1) * (stepCount - (stepLimit >> 1))));
                            int barWidth = width + 4;
                            int barHeight;
                            // At the first frame of this half the height is 0; it is held at 4 and
                            // moved up 2 to line up with the line from the first half.
                            if ((barHeight = (int) (((float) (panelHeight + 90) / (stepLimit >> 1) * (stepCount - (stepLimit >> 1))))) <= 4) {
                                barHeight = 4;
                                barY -= 2;
                            }
                            DrawUtil.drawBand(graphics, -2, barY, barWidth, barHeight, GameState.panelImage);
                            if (stepCount < (stepLimit - 1)) {
                                stepCount++;
                            } else {
                                stepCount = 0;
                                subState = 1;
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Slides in from the right with x offset width - (width/8)*k, reaching 0
                        // at k = 8. The number drawn is trialCount, the value the countdown starts
                        // from.
                        int xOffset = width - (int) (((float) width / stepLimit) * stepCount);
                        drawPanel(graphics, false);
                        DrawUtil.drawImage(graphics, GameState.pointerImage, (xOffset + (width >> 1)) - (GameState.pointerImage.getWidth() >> 1), (panelY - panelHeight) + ((panelHeight + 90) >> 1) - (GameState.pointerImage.getHeight() >> 1));
                        GameState.counterFont.drawChars(graphics, GameState.counterFont.toChars(trialCount + ""), (xOffset + (width >> 1)) - (GameState.counterFont.measure(remaining + "") >> 1), (panelY - panelHeight) + ((panelHeight + 90) >> 1) - (GameState.counterFont.height() >> 1));
                        // stepCount runs 0..8, so the slide takes 9 frames, and the countdown
                        // clock starts on the last of them.
                        if (stepCount < stepLimit) {
                            stepCount++;
                        } else {
                            stepCount = 0;
                            subState = 2;
                            roundStartMs = System.currentTimeMillis();
                            pausedMs = 0;
                        }
                        break;
                    }
                    case 2: {
                        if (firstRun) {
                            SoundPlayer.playTrack(2, 0);
                            firstRun = false;
                        }
                        // Whole seconds left: trialCount minus the elapsed seconds net of pauses,
                        // using integer division. For example, 1500 ms gone gives 3 - 1 = 2; at
                        // 3000 ms it reaches 0 and the number slides out.
                        remaining = (int) (trialCount - (System.currentTimeMillis() - roundStartMs - pausedMs) / 1000L);
                        drawPanel(graphics, false);
                        DrawUtil.drawImage(graphics, GameState.pointerImage, 0 + (width >> 1) - (GameState.pointerImage.getWidth() >> 1), ((panelY - panelHeight) + ((panelHeight + 90) >> 1)) - (GameState.pointerImage.getHeight() >> 1));
                        GameState.counterFont.drawChars(graphics, GameState.counterFont.toChars(remaining + ""), 0 + (width >> 1) - (GameState.counterFont.measure(remaining + "") >> 1), (panelY - panelHeight) + ((panelHeight + 90) >> 1) - (GameState.counterFont.height() >> 1));
                        if (remaining <= 0) {
                            stepCount = 0;
                            remaining = 0;
                            subState = 3;
                            roundStartMs = System.currentTimeMillis();
                        }
                        break;
                    }
                    case 3: {
                        // Slides the finished countdown off to the left over the same 9 frames.
                        int xOffset = -((int) (((float) width / stepLimit) * stepCount));
                        drawPanel(graphics, false);
                        DrawUtil.drawImage(graphics, GameState.pointerImage, (xOffset + (width >> 1)) - (GameState.pointerImage.getWidth() >> 1), (panelY - panelHeight) + ((panelHeight + 90) >> 1) - (GameState.pointerImage.getHeight() >> 1));
                        GameState.counterFont.drawChars(graphics, GameState.counterFont.toChars(remaining + ""), (xOffset + (width >> 1)) - (GameState.counterFont.measure(remaining + "") >> 1), (panelY - panelHeight) + ((panelHeight + 90) >> 1) - (GameState.counterFont.height() >> 1));
                        if (stepCount < stepLimit) {
                            stepCount++;
                        } else {
                            stepCount = 0;
                            subState = 4;
                            pausedMs = 0;
                        }
                        break;
                    }
                    case 4: {
                        drawScore(graphics);
                        drawTimerBar(graphics);
                        // needsReset is true on the first frame of each round: the round is
                        // generated once and the flag flips off. Scoring in subState 9 flips it
                        // back on for the next round.
                        if (needsReset) {
                            wrong = false;
                            if (mode == 1) {
                                generatePattern();
                            } else {
                                generateRound();
                            }
                            needsReset = !needsReset;
                        }
                        // The demonstration enters from 1.5 screen widths to the right; with width
                        // 240 the offset is 360 - 45k, reaching 0 at k = 8.
                        int xOffset = ((width >> 1) * 3) - ((int) (((float) ((width >> 1) * 3) / stepLimit) * stepCount));
                        GameState.setTransition(-1, 3);
                        drawPanel(graphics, false);
                        drawRoundPanel(graphics, xOffset, panelY);
                        if (stepCount < stepLimit) {
                            stepCount++;
                        } else {
                            stepCount = 0;
                            subState = 5;
                            pausedMs = 0;
                        }
                        break;
                    }
                    // Demonstration playing. drawRoundPanel (or drawPatternPanel, which it calls)
                    // switches to subState 6 after every row or step has been shown.
                    case 5: {
                        drawScore(graphics);
                        drawTimerBar(graphics);
                        int xOffset = 0;
                        GameState.setTransition(-1, 3);
                        drawPanel(graphics, false);
                        drawRoundPanel(graphics, 0, panelY);
                        break;
                    }
                    case 6: {
                        drawScore(graphics);
                        drawTimerBar(graphics);
                        int xOffset = 0;
                        GameState.setTransition(-1, 3);
                        int barWidth = width + 4;
                        // Second half of the swap: the header band grows from 4 pixels to
                        // panelHeight in steps of panelHeight/4, and the body below shrinks by the
                        // same amount. Each part is clipped, so the hint row and the outgoing
                        // demonstration stay inside their own bands.
                        if (stepCount >= (stepLimit >> 1)) {
                            int barY = topY;
                            int barHeight;
                            if ((barHeight = (int) (((float) panelHeight / (stepLimit >> 1) * (stepCount - (stepLimit >> 1))))) <= 4) {
                                barHeight = 4;
                            }
                            DrawUtil.drawBand(graphics, -2, barY, barWidth, barHeight, GameState.shadowImage);
                            DrawUtil.saveClip(graphics);
                            DrawUtil.clipRect(graphics, 0, barY + 2, width, barHeight - 4);
                            drawHintRow(graphics, 0, topY - (panelHeight - barHeight) / 2, barHeight - 4);
                            DrawUtil.restoreClip(graphics);
                            DrawUtil.drawBand(graphics, -2, barY + barHeight, barWidth, (panelHeight - barHeight) + 90, GameState.panelImage);
                            DrawUtil.saveClip(graphics);
                            DrawUtil.clipRect(graphics, 0, (barY + barHeight) + 2, width, ((panelHeight - barHeight) + 90) - 4);
                            // The demonstration keeps sliding left, 1.5 widths over the 8 frames,
                            // while the keypad comes in from the right by width/8 per frame.
                            drawRoundPanel(graphics, -((int) (((float) ((width >> 1) * 3) / stepLimit) * stepCount)), panelY);
                            DrawUtil.restoreClip(graphics);
                        } else {
                            DrawUtil.drawBand(graphics, -2, topY, barWidth, panelHeight + 90, GameState.panelImage);
                            DrawUtil.saveClip(graphics);
                            DrawUtil.clipRect(graphics, 0, topY + 2, width, (panelHeight + 90) - 4);
                            drawRoundPanel(graphics, -((int) (((float) ((width >> 1) * 3) / stepLimit) * stepCount)), panelY);
                            DrawUtil.restoreClip(graphics);
                        }
                        drawKeypad(graphics, width - (int) (((float) width / stepLimit) * stepCount), panelY);
                        if (stepCount < stepLimit) {
                            stepCount++;
                        } else {
                            // roundIndex starts again at 0 because in mode 1 it now indexes the
                            // row being answered.
                            roundIndex = 0;
                            stepCount = 0;
                            // choice is normally 0 here, which sends the game to the input state.
                            if (choice == 0) {
                                subState = 7;
                            } else {
                                subState = 8;
                            }
                        }
                        break;
                    }
                    // Input state: the full header shows the hint row, drawTimerBar counts answer
                    // time, and in mode 1 drawKeypad detects a finished or wrong row.
                    case 7: {
                        drawScore(graphics);
                        drawTimerBar(graphics);
                        int xOffset = 0;
                        GameState.setTransition(-1, 3);
                        drawHighlight(graphics);
                        drawHintRow(graphics, 0, topY, panelHeight);
                        drawPanel(graphics, true);
                        drawKeypad(graphics, 0, panelY);
                        break;
                    }
                    case 8: {
                        drawScore(graphics);
                        drawTimerBar(graphics);
                        int xOffset = 0;
                        GameState.setTransition(4, 3);
                        drawHighlight(graphics);
                        drawHintRow(graphics, 0, topY, panelHeight);
                        drawPanel(graphics, true);
                        drawKeypad(graphics, 0, panelY);
                        // Held for pauseSteps + 1 frames, 11 with the default, unless a key
                        // shortens it.
                        if (stepCount < pauseSteps) {
                            stepCount++;
                        } else {
                            subState = 9;
                            stepCount = 0;
                        }
                        break;
                    }
                    case 9: {
                        drawScore(graphics);
                        drawTimerBar(graphics);
                        int xOffset = 0;
                        int barWidth = width + 4;
                        if (stepCount < stepLimit) {
                            int barY = topY;
                            int barHeight;
                            // The header collapses to panelHeight/8 * (7 - k): 7/8 of the header
                            // at k = 0, down to the 4-pixel minimum.
                            if ((barHeight = (int) (((float) panelHeight / stepLimit * (stepLimit - stepCount - 1)))) <= 4) {
                                barHeight = 4;
                            }
                            DrawUtil.drawBand(graphics, -2, barY, barWidth, barHeight, GameState.shadowImage);
                            DrawUtil.saveClip(graphics);
                            DrawUtil.clipRect(graphics, 0, barY + 2, width, barHeight - 4);
                            drawHintRow(graphics, 0, topY - (panelHeight - barHeight) / 2, barHeight - 4);
                            DrawUtil.restoreClip(graphics);
                            DrawUtil.drawBand(graphics, -2, barY + barHeight, barWidth, (panelHeight - barHeight) + 90, GameState.panelImage);
                        } else {
                            DrawUtil.drawBand(graphics, -2, topY, barWidth, panelHeight + 90, GameState.panelImage);
                        }
                        int xNow = -((int) (((float) width / stepLimit) * stepCount));
                        GameState.setTransition(-1, 3);
                        drawKeypad(graphics, xNow, panelY);
                        if (stepCount < stepLimit) {
                            stepCount++;
                            // From the next-to-last frame on, done makes drawScore blank the level
                            // counter before it changes.
                            if (stepCount >= (stepLimit - 1)) {
                                done = true;
                            }
                        } else {
                            // Scoring happens once, on the frame after the slide-out has finished.
                            if (mode == 1) {
                                // Only the last row is checked. Rows are answered in order, every
                                // generated row has a non-zero code, and rows not yet reached are
                                // still all zero, so the last row matches only when every row was
                                // completed.
                                if (playerInput[sizeN - 1][0] == answers[sizeN - 1][0] && playerInput[sizeN - 1][1] == answers[sizeN - 1][1] && playerInput[sizeN - 1][2] == answers[sizeN - 1][2]) {
                                    scoreCount++;
                                    wrong = false;
                                } else {
                                    wrong = true;
                                }
                            } else {
                                if (choice == correctChoice) {
                                    scoreCount++;
                                    wrong = false;
                                } else {
                                    wrong = true;
                                }
                            }
                            stepCount = 0;
                            // Another round follows while currentLevel < levelBase - 1 +
                            // roundsPerLevel. For example, levelBase 1 with 5 rounds plays levels
                            // 1..5, and scoring at level 5 ends the game.
                            if (currentLevel < ((levelBase - 1) + roundsPerLevel)) {
                                if (GameConfig.timedMode) {
                                    // In timed variant 0, a clock that has run out ends the game
                                    // here instead of starting another round.
                                    if (GameConfig.variant == 0 && GameConfig.remainingMs < 0) {
                                        subState = 10;
                                        GameConfig.roundEnded = true;
                                    } else {
                                        subState = 4;
                                        currentLevel++;
                                        needsReset = !needsReset;
                                        done = false;
                                    }
                                } else {
                                    subState = 4;
                                    currentLevel++;
                                    needsReset = !needsReset;
                                    done = false;
                                }
                            } else {
                                // Score: 100/roundsPerLevel per correct round, plus
                                // (50/roundsPerLevel) times the seconds saved against fastMs per
                                // correct round, divided again by roundsPerLevel. For example, 5
                                // rounds, 4 correct, fastMs 4000 and penaltyMs 10000 give base 80,
                                // bonus 10 * 6 / 5 = 12 and progress 92, then clamped to 0..100.
                                float bonus = (100.0F / roundsPerLevel / 2.0F) * ((fastMs * scoreCount - penaltyMs) / 1000.0F) / roundsPerLevel;
                                progress = (int) (100.0F / roundsPerLevel * scoreCount);
                                progress = (int) (progress + bonus);
                                if (progress > 100) {
                                    progress = 100;
                                } else if (progress < 0) {
                                    progress = 0;
                                }
                                subState = 10;
                            }
                            // Timed variant 2 ends the game at the first wrong round, scoring the
                            // rounds reached so far with the same formula.
                            if (GameConfig.variant == 2) {
                                if (wrong) {
                                    if (GameConfig.timedMode) {
                                        subState = 10;
                                        GameConfig.roundEnded = true;
                                        float bonus = (100.0F / roundsPerLevel / 2.0F) * ((fastMs * scoreCount - penaltyMs) / 1000.0F) / roundsPerLevel;
                                        progress = (int) (100.0F / roundsPerLevel * scoreCount);
                                        progress = (int) (progress + bonus);
                                        if (progress > 100) {
                                            progress = 100;
                                        } else if (progress < 0) {
                                            progress = 0;
                                        }
                                    }
                                }
                            }
                            // Clears the pick so the next keypad starts with no cell highlighted.
                            choice = 0;
                        }
                        pausedMs = 0;
                        break;
                    }
                    case 10: {
                        int span = width + 4;
                        if (stepCount < (stepLimit >> 1)) {
                            // The closing band is the opening band in reverse. First the panel
                            // shrinks vertically to its middle line, with height
                            // (panelHeight+90)/4 * (3 - k); then the line shrinks horizontally.
                            // After 8 frames subState 11 marks the end.
                            int barY = topY + ((panelHeight + 90) >> 1) - ((int) ((float) ((panelHeight + 90) >> 1) / (stepLimit >> 1) * ((stepLimit >> 1) - stepCount - 1))) - 2;
                            int barWidth = width + 4;
                            int barHeight;
                            if ((barHeight = (int) (((float) (panelHeight + 90) / (stepLimit >> 1) * ((stepLimit >> 1) - stepCount - 1)))) <= 4) {
                                barHeight = 4;
                                barY -= 2;
                            }
                            DrawUtil.drawBand(graphics, -2, barY, barWidth, barHeight, GameState.panelImage);
                            stepCount++;
                        } else {
                            DrawUtil.drawBand(graphics, ((width >> 1) - ((span / (stepLimit >> 1)) * (((stepLimit >> 1) - (stepCount - (stepLimit >> 1))) - 1))), topY + ((panelHeight + 90) >> 1) - 2, ((span / (stepLimit >> 1)) * (((stepLimit >> 1) - (stepCount - (stepLimit >> 1))) - 1)) << 1, 4, GameState.panelImage);
                            if (stepCount < (stepLimit - 1)) {
                                stepCount++;
                            } else {
                                stepCount = 0;
                                subState = 11;
                            }
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
        DrawUtil.restoreClip(graphics);
    }

    /**
     * Header band in the shadow image, panelHeight tall and 2 pixels wider than the screen on each
     * side, like the other bands here.
     */
    private void drawHighlight(Graphics graphics) {
        DrawUtil.drawBand(graphics, -2, topY, width + 4, panelHeight, GameState.shadowImage);
    }

    /**
     * Draws the instruction line inside the header, starting at the given y. Mode 1 shows strings
     * 195 and 196; the other mode shows labelCodeA, a blinking sprite and labelCodeB. With
     * difficulty 0 (the 30-pixel header) the parts are stacked; otherwise every piece is measured
     * and the total is centred on one line.
     */
    private void drawHintRow(Graphics graphics, int xOffset, int panelY, int innerHeight) {
        if (mode == 1) {
            int ySel = panelY;
            int x = xOffset;
            int hpY = ySel;
            int spWidth = GameState.menuFont.measure(GameState.menuFont.measure(" "));
            int leftWidth = GameState.menuFont.measure(GameState.getString(195).toCharArray());
            int rightWidth = GameState.menuFont.measure(GameState.getString(196).toCharArray());
            // Centred layout: start x is width/2 - total/2, and the second string follows the
            // first plus the width of a space.
            if (difficulty != 0) {
                int total = leftWidth + spWidth + rightWidth;
                GameState.menuFont.drawGlyph(graphics, 195, (x + (width >> 1)) - (total >> 1), (hpY + 8) - (GameState.menuFont.lineHeight >> 1), width, 4, 0);
                GameState.menuFont.drawGlyph(graphics, 196, ((x + (width >> 1)) - (total >> 1)) + (leftWidth + spWidth), (ySel + 8) - (GameState.menuFont.lineHeight >> 1), width, 4, 0);
            } else {
                // The taller header stacks the two strings 10 pixels apart.
                GameState.menuFont.drawGlyph(graphics, 195, x, (ySel + 10) - (GameState.menuFont.lineHeight >> 1), width, 2, 0);
                GameState.menuFont.drawGlyph(graphics, 196, x, (ySel + 20) - (GameState.menuFont.lineHeight >> 1), width, 2, 0);
            }
        } else {
            int ySel = panelY;
            int x = xOffset;
            int hpY = ySel;
            int spWidth = GameState.menuFont.measure(GameState.menuFont.measure(" "));
            int leftWidth = GameState.menuFont.measure(GameState.getString(labelCodeA).toCharArray());
            int rightWidth = GameState.menuFont.measure(GameState.getString(labelCodeB).toCharArray());
            SpriteSheet arrow;
            // Hide mode shows the marker sprite that the demonstration attaches to marked sprites;
            // otherwise the plain moving-body sprite is shown.
            if (hideMode) {
                arrow = spriteG;
            } else {
                arrow = spriteB;
            }
            if (difficulty == 0) {
                ySel = hpY + 10;
                int total = leftWidth + spWidth + arrow.getWidth();
                GameState.menuFont.drawGlyph(graphics, labelCodeA, ((width >> 1) - (total >> 1)) + x, ySel - (GameState.menuFont.lineHeight >> 1), width, 4, 0);
                // The frame is 1 for blinkFrame 0..1 and 0 for 2..3, so the sprite flips every two
                // calls.
                arrow.drawFrame(graphics, (((blinkFrame / 2) == 0 ? 1 : 0)), ((width >> 1) - (total >> 1)) + x + (0 + (leftWidth + spWidth)), ySel - (arrow.getHeight() >> 1));
                ySel += 10;
                GameState.menuFont.drawGlyph(graphics, labelCodeB, x, ySel - (GameState.menuFont.lineHeight >> 1), width, 2, 0);
            } else {
                ySel = hpY + 8;
                int total = leftWidth + spWidth + arrow.getWidth() + spWidth + rightWidth;
                GameState.menuFont.drawGlyph(graphics, labelCodeA, ((width >> 1) - (total >> 1)) + x, ySel - (GameState.menuFont.lineHeight >> 1), width, 4, 0);
                int tmp = 0 + (leftWidth + spWidth);
                arrow.drawFrame(graphics, (((blinkFrame / 2) == 0 ? 1 : 0)), ((width >> 1) - (total >> 1)) + x + tmp, ySel - (arrow.getHeight() >> 1));
                int tmp2 = tmp + (arrow.getWidth() + spWidth);
                GameState.menuFont.drawGlyph(graphics, labelCodeB, ((width >> 1) - (total >> 1)) + x + tmp2, ySel - (GameState.menuFont.lineHeight >> 1), width, 4, 0);
            }
            // blinkFrame is advanced by each draw helper that runs, so the blink speed depends on
            // how many helpers draw in a frame.
            blinkFrame = (blinkFrame + 1) % 4;
        }
    }

    /**
     * flag true draws only the 90-pixel body below the header, for states that draw the header
     * themselves; false draws header and body as one band.
     */
    private void drawPanel(Graphics graphics, boolean flag) {
        int panelTop = topY;
        if (flag) {
            DrawUtil.drawBand(graphics, -2, panelTop + panelHeight, width + 4, 90, GameState.panelImage);
            return;
        }
        DrawUtil.drawBand(graphics, -2, panelTop, width + 4, panelHeight + 90, GameState.panelImage);
    }

    /**
     * Mode 1 demonstration: draws three parallel slanted tracks of dots, each 30 px right and 12
     * px down from the previous, and moves each column's symbol for row roundIndex along its
     * track. A row stays for 3333 ms of unpaused time before roundIndex advances; after sizeN rows
     * it switches to subState 6 and starts the answer clock. The other mode is handed to
     * drawPatternPanel.
     */
    private void drawRoundPanel(Graphics graphics, int xOffset, int y) {
        if (mode == 1) {
            int dotY = y;
            int dotX = xOffset;
            long nowMs = System.currentTimeMillis();
            int base = dotX + (width >> 1) - 0x51;
            int bottomY = (dotY - panelHeight) + ((panelHeight + 90) >> 1) - 0x35;
            // The row timer starts on the first frame of subState 5. While the panel slides in
            // (subState 4), inputStartMs stays -1, so no symbol moves and no row advances.
            if (subState == 5 && inputStartMs == -1) {
                inputStartMs = System.currentTimeMillis();
                pausedMs = 0;
            }
            int elapsed = (int) (nowMs - inputStartMs - pausedMs);
            // In subState 6 the caller has already clipped to the shrinking body, so the clip is
            // set here only in the other states.
            if (subState != 6) {
                DrawUtil.saveClip(graphics);
                DrawUtil.clipRect(graphics, 0, dotY - panelHeight + 2, width, (panelHeight + 90) - 4);
            }
            for (int col = 0; col < 3; col++) {
                // Each track has dots at steps 2..12, moving 9 px left and 5 px down per step.
                // Step 2 also adds dots 10 px to either side, and the outer columns 0 and 2 get
                // further dots that widen that end.
                for (int step = 2; step <= 0xC; step++) {
                    if (step == 2) {
                        if (col == 0) {
                            DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x46) - (9 * (step - 2))) - 0x14 + col * 10 * 3, ((bottomY + 0x17) + (5 * (step - 2))) - 8 + col * 4 * 3);
                            DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x46) - (9 * (step - 1))) - 0x14 + col * 10 * 3, ((bottomY + 0x17) + (5 * (step - 1))) - 8 + col * 4 * 3);
                            DrawUtil.drawImage(graphics, GameState.dotImage, (((base + 0x46) - (9 * step)) - 0x14) + col * 10 * 3, ((bottomY + 0x17) + (5 * step)) - 8 + col * 4 * 3);
                        }
                        DrawUtil.drawImage(graphics, GameState.dotImage, (((base + 0x46) - (9 * step)) - 10) + col * 10 * 3, ((bottomY + 0x17) + (5 * step)) - 4 + col * 4 * 3);
                    }
                    DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x46) - (9 * step)) + col * 10 * 3, ((bottomY + 0x17) + (5 * step)) + col * 4 * 3);
                    if (step == 2) {
                        DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x46) - (9 * step)) + 10 + col * 10 * 3, ((bottomY + 0x17) + (5 * step)) + 4 + col * 4 * 3);
                        if (col == 2) {
                            for (int k = 4; k >= 0; k--) {
                                if (k == 4) {
                                    DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x46) - (9 * (step - k))) + 10 + col * 10 * 3, ((bottomY + 0x17) + (5 * (step - k))) + 4 + col * 4 * 3);
                                }
                                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x46) - (9 * (step - k))) + 0x14 + col * 10 * 3, ((bottomY + 0x17) + (5 * (step - k))) + 8 + col * 4 * 3);
                            }
                        }
                    }
                }
                DrawUtil.drawImage(graphics, imageA, ((base + 0x35) + col * 10 * 3), (bottomY + 0x18) + col * 4 * 3);
                // A symbol moves for 2833 ms. Progress grows by 0.04 per ms and reaches 100% at
                // 2500 ms, so the symbol runs about 13% past its end point before it stops being
                // drawn; the row itself stays until 3333 ms.
                if (subState == 5 && elapsed < 2833) {
                    int idx = col;
                    int dotBottom = bottomY;
                    int dotBase = base;
                    Graphics graphics2 = graphics;
                    SpriteSheet spriteObj = null;
                    SpriteSheet shadowObj = null;
                    int sxOff = 0, syOff = 0;
                    int[] from = labelPos;
                    int[] to = pos5;
                    float progress = 4.0E-2F * elapsed;
                    // Code 1 moves from pos5 to labelPos with its shadow drawn over it; code 2
                    // moves from labelPos to pos5 with the shadow drawn first; code 0 draws
                    // nothing.
                    switch (answers[roundIndex][idx]) {
                        case 1:
                            from = pos5;
                            to = labelPos;
                            spriteObj = spriteD;
                            shadowObj = spriteE;
                            sxOff = -(shadowObj.getWidth() >> 3) * 11;
                            syOff = shadowObj.getHeight() >> 2;
                            break;
                        case 2:
                            from = labelPos;
                            to = pos5;
                            spriteObj = spriteA;
                            shadowObj = spriteE;
                            sxOff = shadowObj.getWidth() >> 1;
                            syOff = -shadowObj.getHeight();
                            break;
                        default:
                            break;
                    }
                    if (answers[roundIndex][idx] != 0) {
                        int dx = to[0] - from[0];
                        int dy = to[1] - from[1];
                        // Linear interpolation in percent: for example, elapsed 1250 ms gives
                        // progress 50, a point halfway between from and to.
                        int px = (int) (from[0] + dx / 100.0F * progress);
                        int py = (int) (from[1] + dy / 100.0F * progress);
                        if (answers[roundIndex][idx] == 2) {
                            shadowObj.drawFrame(graphics2, blinkFrame, (dotBase + px + sxOff + idx * 10 * 3), ((dotBottom + py) + syOff + idx * 4 * 3));
                        }
                        spriteObj.drawFrame(graphics2, (((blinkFrame / 2) == 0 ? 1 : 0)), ((dotBase + px) - (spriteObj.getWidth() >> 1)) + idx * 10 * 3, ((dotBottom + py) - (spriteObj.getHeight() >> 1)) + idx * 4 * 3);
                        if (answers[roundIndex][idx] == 1) {
                            shadowObj.drawFrame(graphics2, blinkFrame, (dotBase + px + sxOff + idx * 10 * 3), ((dotBottom + py) + syOff + idx * 4 * 3));
                        }
                    }
                }
                if (col == 2) {
                    DrawUtil.drawImage(graphics, imageB, ((base + 0x35 + imageC.getWidth()) - imageB.getWidth()) + col * 10 * 3, (bottomY + 21) + col * 4 * 3);
                }
                DrawUtil.drawImage(graphics, imageC, ((base + 0x35) + col * 10 * 3), bottomY + col * 4 * 3);
                spriteI.drawFrame(graphics, col, ((((base + 0x35) + col * 10 * 3) + (imageC.getWidth() >> 1)) - (spriteI.getWidth() >> 1)), (((bottomY + (col * 4) * 3) + (spriteI.getHeight() >> 1))));
            }
            DrawUtil.drawImage(graphics, GameState.titleImage, (((base + 0x28) - (GameState.titleImage.getWidth() >> 1))), (bottomY + 0xF));
            // The row counter shows roundIndex + 1 of sizeN, held at sizeN once roundIndex has
            // passed the last row.
            int displayN = roundIndex + 1;
            if (displayN > sizeN) {
                displayN--;
            }
            GameState.bigFont.drawChars(graphics, GameState.bigFont.toChars(displayN + ""), (((base + 0x28) - (GameState.bigFont.measure(displayN + "") >> 1))), (bottomY + 0xF + (GameState.titleImage.getHeight() / 3) - GameState.bigFont.height()));
            GameState.bigFont.drawChars(graphics, GameState.bigFont.toChars(sizeN + ""), (((base + 0x28) - (GameState.bigFont.measure(sizeN + "") >> 1))), (bottomY + 0xF + ((GameState.titleImage.getHeight() / 3) << 1)));
            if (subState != 6) {
                DrawUtil.restoreClip(graphics);
            }
            // After 3333 ms the row ends: roundIndex advances and the timer is cleared, so the
            // next frame of subState 5 starts it again.
            if (inputStartMs != -1 && elapsed > 3333) {
                roundIndex++;
                pausedMs = 0;
                inputStartMs = -1;
            }
            // All rows shown: the answer phase starts, and startMillis is what drawTimerBar and
            // the penalty measure from.
            if (roundIndex >= sizeN) {
                subState = 6;
                startMillis = System.currentTimeMillis();
            }
            blinkFrame = (blinkFrame + 1) % 4;
            return;
        }
        drawPatternPanel(graphics, xOffset, y);
    }

    /**
     * Number-mode demonstration: draws two crossing dotted lines (plus three decorative lines with
     * their own traffic in hard mode). In subState 5 it plays step roundIndex of the generated
     * round: entering sprites move from the four outer ends to labelPos and leaving ones move out
     * again, in the numbers packed in masks. subphase chains the phases, and canDrawA and canDrawB
     * report whether anything is still moving. After stepTotal steps it switches to subState 6.
     */
    private void drawPatternPanel(Graphics graphics, int xOffset, int y) {
        int dotX = xOffset;
        int dotY = y;
        int base = (dotX + (width >> 1)) - 0x51;
        int bottomY = (dotY - panelHeight) + ((panelHeight + 90) >> 1) - 0x26;
        long nowMs = System.currentTimeMillis();
        if (subState != 6) {
            DrawUtil.saveClip(graphics);
            DrawUtil.clipRect(graphics, 0, dotY - panelHeight + 2, width, (panelHeight + 90) - 4);
        }
        int prog;
        // Hard mode: each of the three decorative lines carries one sprite at a time, in a random
        // direction, for 2000 ms. A new one starts when DrawUtil.randomInt(0, 100) returns more
        // than 0, and each sprite on line C waits a fixed extra delay added to its start time.
        if (hardMode) {
            prog = -10;
            while (prog <= 10) {
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) + prog * 10), (((bottomY + 0x21) + prog * 4) - 0x2C));
                prog++;
            }
            if (!flagA) {
                if (DrawUtil.randomInt(0, 100) > 0) {
                    flagA = true;
                    pathA[0] = -1;
                    dirA = DrawUtil.randomInt(0, 100) > 50;
                }
            } else {
                // pathA[0] == -1 marks a sprite not yet started; its start time is taken on its
                // first drawn frame.
                if (pathA[0] == -1) {
                    pathA[0] = seqA[0];
                    pathA[1] = seqA[1];
                    startA = nowMs;
                }
                int[] fromA = new int[2];
                int[] toA = new int[2];
                SpriteSheet sprA;
                SpriteSheet shA;
                int xOffA, yOffA;
                if (dirA) {
                    fromA[0] = seqA[0];
                    fromA[1] = seqA[1];
                    toA[0] = seqA[2];
                    toA[1] = seqA[3];
                    sprA = spriteB;
                    shA = spriteF;
                    xOffA = -(shA.getWidth() >> 1) * 3;
                    yOffA = -shA.getHeight();
                } else {
                    fromA[0] = seqA[2];
                    fromA[1] = seqA[3];
                    toA[0] = seqA[0];
                    toA[1] = seqA[1];
                    sprA = spriteC;
                    shA = spriteF;
                    xOffA = (shA.getWidth() >> 3) * 3;
                    yOffA = shA.getHeight() >> 1;
                }
                int dxA = toA[0] - fromA[0];
                int dyA = toA[1] - fromA[1];
                // Progress grows by 0.05 per ms and reaches 100% at exactly 2000 ms, when the line
                // is freed for the next sprite.
                if (nowMs >= startA && (prog = (int) (nowMs - startA - pausedMs)) >= 0) {
                    if (prog < 2000) {
                        float fa = 5.0E-2F * prog;
                        int pA = (int) (fromA[0] + dxA / 100.0F * fa);
                        int qA = (int) (fromA[1] + dyA / 100.0F * fa);
                        // The shadow is drawn behind the body for one direction and over it for
                        // the other.
                        if (dirA) {
                            shA.drawFrame(graphics, (3 - blinkFrame), (base + pA + xOffA), ((bottomY + qA) + yOffA));
                        }
                        sprA.drawFrame(graphics, ((((blinkFrame / 2) == 0) ? 1 : 0)), ((base + pA) - (sprA.getWidth() >> 1)), ((bottomY + qA) - (sprA.getHeight() >> 1)));
                        if (!dirA) {
                            shA.drawFrame(graphics, blinkFrame, (base + pA + xOffA), ((bottomY + qA) + yOffA));
                        }
                    } else {
                        flagA = false;
                    }
                }
            }
            prog = -10;
            while (prog <= 10) {
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) + prog * 10), (((bottomY + 0x21) + prog * 4) + 0x24));
                prog++;
            }
            if (!flagB) {
                if (DrawUtil.randomInt(0, 100) > 0) {
                    flagB = true;
                    pathB[0] = -1;
                    dirB = DrawUtil.randomInt(0, 100) > 50;
                }
            } else {
                if (pathB[0] == -1) {
                    pathB[0] = seqB[0];
                    pathB[1] = seqB[1];
                    startB = nowMs;
                }
                int[] fromB = new int[2];
                int[] toB = new int[2];
                SpriteSheet sprB;
                SpriteSheet shB;
                int xOffB, yOffB;
                if (dirB) {
                    fromB[0] = seqB[0];
                    fromB[1] = seqB[1];
                    toB[0] = seqB[2];
                    toB[1] = seqB[3];
                    sprB = spriteB;
                    shB = spriteF;
                    xOffB = -(shB.getWidth() >> 1) * 3;
                    yOffB = -shB.getHeight();
                } else {
                    fromB[0] = seqB[2];
                    fromB[1] = seqB[3];
                    toB[0] = seqB[0];
                    toB[1] = seqB[1];
                    sprB = spriteC;
                    shB = spriteF;
                    xOffB = (shB.getWidth() >> 3) * 3;
                    yOffB = shB.getHeight() >> 1;
                }
                int dxB = toB[0] - fromB[0];
                int dyB = toB[1] - fromB[1];
                if ((nowMs >= startB) && (prog = (int) (nowMs - startB - pausedMs)) >= 0) {
                    if (prog < 2000) {
                        float fb = 5.0E-2F * prog;
                        int pB = (int) (fromB[0] + dxB / 100.0F * fb);
                        int qB = (int) (fromB[1] + dyB / 100.0F * fb);
                        if (dirB) {
                            shB.drawFrame(graphics, (3 - blinkFrame), (base + pB + xOffB), ((bottomY + qB) + yOffB));
                        }
                        sprB.drawFrame(graphics, (((blinkFrame / 2) == 0) ? 1 : 0), ((base + pB) - (sprB.getWidth() >> 1)), ((bottomY + qB) - (sprB.getHeight() >> 1)));
                        if (!dirB) {
                            shB.drawFrame(graphics, blinkFrame, (base + pB + xOffB), ((bottomY + qB) + yOffB));
                        }
                    } else {
                        flagB = false;
                    }
                }
            }
            prog = -10;
            while (prog <= 10) {
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) - (9 * prog) + 40), (((bottomY + 0x21) + (5 * prog) + 0x20)));
                prog++;
            }
            if (!flagC) {
                if (DrawUtil.randomInt(0, 100) > 0) {
                    flagC = true;
                    pathC[0] = -1;
                    dirC = DrawUtil.randomInt(0, 100) > 50;
                }
            } else {
                if (pathC[0] == -1) {
                    pathC[0] = seqC[0];
                    pathC[1] = seqC[1];
                    startC = nowMs + 0x29A;
                }
                int[] fromC = new int[2];
                int[] toC = new int[2];
                SpriteSheet sprC;
                SpriteSheet shC;
                int xOffC, yOffC;
                if (dirC) {
                    fromC[0] = seqC[0];
                    fromC[1] = seqC[1];
                    toC[0] = seqC[2];
                    toC[1] = seqC[3];
                    sprC = spriteA;
                    shC = spriteE;
                    xOffC = shC.getWidth() >> 1;
                    yOffC = -shC.getHeight();
                } else {
                    fromC[0] = seqC[2];
                    fromC[1] = seqC[3];
                    toC[0] = seqC[0];
                    toC[1] = seqC[1];
                    sprC = spriteD;
                    shC = spriteE;
                    xOffC = -(shC.getWidth() >> 3) * 11;
                    yOffC = shC.getHeight() >> 2;
                }
                int dxC = toC[0] - fromC[0];
                int dyC = toC[1] - fromC[1];
                if (nowMs >= startC && (prog = (int) (nowMs - startC - pausedMs)) >= 0) {
                    if (prog < 2000) {
                        float fc = 5.0E-2F * prog;
                        int pC = (int) (fromC[0] + dxC / 100.0F * fc);
                        int qC = (int) (fromC[1] + dyC / 100.0F * fc);
                        if (dirC) {
                            shC.drawFrame(graphics, (3 - blinkFrame), (base + pC + xOffC), ((bottomY + qC) + yOffC));
                        }
                        sprC.drawFrame(graphics, (((blinkFrame / 2) == 0) ? 1 : 0), ((base + pC) - (sprC.getWidth() >> 1)), ((bottomY + qC) - (sprC.getHeight() >> 1)));
                        if (!dirC) {
                            shC.drawFrame(graphics, blinkFrame, (base + pC + xOffC), ((bottomY + qC) + yOffC));
                        }
                    } else {
                        flagC = false;
                    }
                }
            }
        }
        // Main crossing: two dotted diagonals through (base+0x47, bottomY+0x21), one stepping
        // -9,+5 and the other +10,+4. The centre (prog -1..1) is left open for the images, and
        // extra dots at prog -2 and 2 widen the lines next to it.
        prog = -10;
        while (prog <= 10) {
            if (prog < -1 || prog > 1) {
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) - (9 * prog)), (((bottomY + 0x21) + (5 * prog))));
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) + (10 * prog)), (((bottomY + 0x21) + (4 * prog))));
            }
            if (prog == -2) {
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) - (9 * prog) + 10), ((bottomY + 0x21) + (5 * prog) + 4));
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) - (9 * prog) + 0x14), ((bottomY + 0x21) + (5 * prog) + 8));
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) - (9 * prog) + 0x14 - 9), ((bottomY + 0x21) + (5 * prog) + 8 + 5));
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) + (10 * prog) - 9), ((bottomY + 0x21) + (4 * prog) + 5));
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) + (10 * prog) - 0x12), ((bottomY + 0x21) + (4 * prog) + 10));
                DrawUtil.drawImage(graphics, GameState.dotImage, (((base + 0x47) + (10 * prog) - 0x12) + 10), ((bottomY + 0x21) + (4 * prog) + 10 + 4));
            }
            if (prog == 2) {
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) - (9 * prog) + 10), ((bottomY + 0x21) + (5 * prog) + 4));
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) + (10 * prog) - 9), ((bottomY + 0x21) + (4 * prog) + 5));
                DrawUtil.drawImage(graphics, GameState.dotImage, ((base + 0x47) - (9 * prog) + 0x14), ((bottomY + 0x21) + (5 * prog) + 8));
            }
            prog++;
        }
        DrawUtil.drawImage(graphics, imageA, base + 0x34, bottomY + 0x21);
        DrawUtil.drawImage(graphics, imageB, (base + 0x34) + imageC.getWidth() - imageB.getWidth(), bottomY + 0x1F);
        // The demonstration logic runs only in subState 5 while steps remain.
        if (subState == 5 && roundIndex < stepTotal) {
            // advance the phase only once all moving sprites have finished
            if (canDrawA && canDrawB && pausedMs == 0) {
                // Phases: 0 sets up the step; 1 entering sprites move; 2 a 500 ms hold; 3 leaving
                // sprites move; 5 both move at once (types 1 and 3); 4 a 500 ms hold, then the
                // next step. A phase is left only on a frame after one where nothing moved.
                switch (subphase) {
                    case 0:
                        // Decodes the 3-bit counts of entering (inbound) and leaving (outbound)
                        // sprites for each of the four directions, and sets every launch time to
                        // -1, meaning not launched.
                        countsA[0] = decodeBits(masks[roundIndex], 0, inbound);
                        countsA[1] = decodeBits(masks[roundIndex], 1, inbound);
                        countsA[2] = decodeBits(masks[roundIndex], 2, inbound);
                        countsA[3] = decodeBits(masks[roundIndex], 3, inbound);
                        countsB[0] = decodeBits(masks[roundIndex], 0, outbound);
                        countsB[1] = decodeBits(masks[roundIndex], 1, outbound);
                        countsB[2] = decodeBits(masks[roundIndex], 2, outbound);
                        countsB[3] = decodeBits(masks[roundIndex], 3, outbound);
                        for (int k = 0; k < 4; k++) {
                            for (int m = 0; m < 5; m++) {
                                timesA[k][m] = -1L;
                                timesB[k][m] = -1L;
                            }
                        }
                        if (types[roundIndex] != 1 && types[roundIndex] != 3) {
                            subphase = 1;
                        } else {
                            subphase = 5;
                        }
                        // If this step has a marked entering sprite, a random direction that has
                        // sprites is picked, falling back to the first direction with any. A
                        // random index within it is also picked, and that sprite gets the marker.
                        if (hasAnswerA[roundIndex]) {
                            int pick = DrawUtil.randomInt(0, 3);
                            if (countsA[pick] <= 0) {
                                for (int k = 0; k < 4; k++) {
                                    if (countsA[k] > 0) {
                                        answerIndexA = order[k];
                                        answerIndexB = DrawUtil.randomInt(0, countsA[k] - 1);
                                        break;
                                    }
                                }
                            } else {
                                answerIndexA = order[pick];
                                answerIndexB = DrawUtil.randomInt(0, countsA[pick] - 1);
                            }
                        }
                        // Same choice for the marked leaving sprite: a random direction if it has
                        // sprites, otherwise the first direction with any.
                        if (hasAnswerB[roundIndex]) {
                            int pick = DrawUtil.randomInt(0, 3);
                            if (countsB[pick] > 0) {
                                answerIndexC = order[pick];
                                answerIndexD = DrawUtil.randomInt(0, countsB[pick] - 1);
                                break;
                            }
                            for (int k = 0; k < 4; k++) {
                                if (countsB[k] > 0) {
                                    answerIndexC = order[k];
                                    answerIndexD = DrawUtil.randomInt(0, countsB[k] - 1);
                                    break;
                                }
                            }
                        }
                        break;
                    case 1:
                        timeMark = -1L;
                        subphase = 2;
                        break;
                    case 2:
                        subphase = 3;
                        break;
                    case 3:
                    case 5:
                        timeMark = -1L;
                        subphase = 4;
                        break;
                    case 4:
                        subphase = 0;
                        roundIndex++;
                        break;
                    default:
                        break;
                }
            }
            // canDrawA and canDrawB start true each frame, and any sprite still in flight sets
            // them false. True at the end of the frame means the phase may advance.
            long frameMs = System.currentTimeMillis();
            canDrawA = true;
            canDrawB = true;
            if (subphase != 1 && subphase != 5) {
                canDrawA = true;
            } else {
                int[] center = labelPos;
                // Each direction k has its own end point (pos2, pos4, pos3, pos5), body, marker,
                // trail and offsets; entering sprites travel from that end to labelPos.
                for (int k = 0; k < 4; k++) {
                    if (countsA[k] > 0) {
                        int[] edge;
                        SpriteSheet body;
                        SpriteSheet marker;
                        int markerX;
                        int markerY;
                        SpriteSheet trail;
                        int trailX;
                        int trailY;
                        if (k == 0) {
                            edge = pos2;
                            body = spriteB;
                            marker = spriteG;
                            markerX = -(marker.getWidth() >> 2) * 6;
                            markerY = -(marker.getHeight() >> 2) << 2;
                            trail = spriteF;
                            trailX = -(trail.getWidth() >> 1) * 3;
                            trailY = -trail.getHeight();
                        } else if (k == 1) {
                            edge = pos4;
                            body = spriteC;
                            marker = spriteG;
                            markerX = (marker.getWidth() >> 3) * 5;
                            markerY = -(marker.getHeight() >> 3);
                            trail = spriteF;
                            trailX = (trail.getWidth() >> 3) * 3;
                            trailY = trail.getHeight() >> 1;
                        } else if (k == 2) {
                            edge = pos3;
                            body = spriteA;
                            marker = spriteH;
                            markerX = marker.getWidth() >> 2;
                            markerY = -marker.getHeight();
                            trail = spriteE;
                            trailX = trail.getWidth() >> 1;
                            trailY = -trail.getHeight();
                        } else {
                            edge = pos5;
                            body = spriteD;
                            marker = spriteH;
                            markerX = -(marker.getWidth() >> 1) * 3;
                            markerY = 0;
                            trail = spriteE;
                            trailX = -(trail.getWidth() >> 3) * 11;
                            trailY = trail.getHeight() >> 2;
                        }
                        int dx = center[0] - edge[0];
                        int dy = center[1] - edge[1];
                        for (int j2 = 0; j2 < countsA[k]; j2++) {
                            boolean showAnswer = hasAnswerA[roundIndex] && answerIndexA == k;
                            // Launch times chain: the first sprite of a direction starts now, and
                            // each later one 666 ms after the previous, or 800 ms when the
                            // previous one is the marked sprite.
                            if (timesA[k][j2] == -1L) {
                                if (j2 == 0) {
                                    timesA[k][j2] = frameMs;
                                } else {
                                    pausedMs = 0;
                                    if (showAnswer && answerIndexB == j2 - 1) {
                                        timesA[k][j2] = timesA[k][j2 - 1] + 800L;
                                    } else {
                                        timesA[k][j2] = timesA[k][j2 - 1] + 666L;
                                    }
                                }
                            }
                            int elapsed;
                            if (frameMs >= timesA[k][j2] && (elapsed = (int) (frameMs - timesA[k][j2] - pausedMs)) >= 0) {
                                // Directions 1 and 3 stay drawn 333 ms longer, until 2333 ms,
                                // which at 0.05% per ms carries them about 17% past labelPos.
                                int delay = (k != 1 && k != 3) ? 0 : 333;
                                if (elapsed < delay + 2000) {
                                    canDrawA = false;
                                    float fa = 5.0E-2F * elapsed;
                                    int px = (int) (edge[0] + dx / 100.0F * fa);
                                    int py = (int) (edge[1] + dy / 100.0F * fa);
                                    // Trail and marker are drawn behind the body for directions 0
                                    // and 2 and in front of it for 1 and 3.
                                    if (k == 0 || k == 2) {
                                        trail.drawFrame(graphics, 3 - blinkFrame, base + px + trailX, bottomY + py + trailY);
                                        if (showAnswer && answerIndexB == j2) {
                                            marker.drawFrame(graphics, (((blinkFrame / 2) == 0) ? 1 : 0), base + px + markerX, bottomY + py + markerY);
                                        }
                                    }
                                    body.drawFrame(graphics, (((blinkFrame / 2) == 0) ? 1 : 0), base + px - (body.getWidth() >> 1), bottomY + py - (body.getHeight() >> 1));
                                    if (k == 1 || k == 3) {
                                        trail.drawFrame(graphics, blinkFrame, base + px + trailX, bottomY + py + trailY);
                                        if (showAnswer && answerIndexB == j2) {
                                            marker.drawFrame(graphics, (((blinkFrame / 2) == 0) ? 1 : 0), base + px + markerX, bottomY + py + markerY);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (subphase != 3 && subphase != 5) {
                canDrawB = true;
            } else {
                int[] center = labelPos;
                for (int k = 0; k < 4; k++) {
                    if (countsB[k] > 0) {
                        int[] edge;
                        SpriteSheet body;
                        SpriteSheet marker;
                        int markerX;
                        int markerY;
                        SpriteSheet trail;
                        int trailX;
                        int trailY;
                        if (k == 0) {
                            edge = pos2;
                            body = spriteC;
                            marker = spriteG;
                            markerX = (marker.getWidth() >> 3) * 5;
                            markerY = -(marker.getHeight() >> 3);
                            trail = spriteF;
                            trailX = (trail.getWidth() >> 3) * 3;
                            trailY = trail.getHeight() >> 1;
                        } else if (k == 1) {
                            edge = pos4;
                            body = spriteB;
                            marker = spriteG;
                            markerX = -(marker.getWidth() >> 2) * 6;
                            markerY = -(marker.getHeight() >> 2) << 2;
                            trail = spriteF;
                            trailX = -(trail.getWidth() >> 1) * 3;
                            trailY = -trail.getHeight();
                        } else if (k == 2) {
                            edge = pos3;
                            body = spriteD;
                            marker = spriteH;
                            markerX = -(marker.getWidth() >> 1) * 3;
                            markerY = 0;
                            trail = spriteE;
                            trailX = -(trail.getWidth() >> 3) * 11;
                            trailY = trail.getHeight() >> 2;
                        } else {
                            edge = pos5;
                            body = spriteA;
                            marker = spriteH;
                            markerX = marker.getWidth() >> 2;
                            markerY = -marker.getHeight();
                            trail = spriteE;
                            trailX = trail.getWidth() >> 1;
                            trailY = -trail.getHeight();
                        }
                        // Leaving sprites run from labelPos out to the direction's end point.
                        int dx = edge[0] - center[0];
                        int dy = edge[1] - center[1];
                        for (int j2 = 0; j2 < countsB[k]; j2++) {
                            boolean showAnswer = hasAnswerB[roundIndex] && answerIndexC == k;
                            if (timesB[k][j2] == -1L) {
                                if (j2 == 0) {
                                    timesB[k][j2] = frameMs;
                                } else {
                                    pausedMs = 0;
                                    if (showAnswer && answerIndexD == j2 - 1) {
                                        timesB[k][j2] = timesB[k][j2 - 1] + 800L;
                                    } else {
                                        timesB[k][j2] = timesB[k][j2 - 1] + 666L;
                                    }
                                }
                            }
                            if (frameMs >= timesB[k][j2]) {
                                int elapsed = (int) (frameMs - timesB[k][j2] - pausedMs);
                                // Directions 0 and 2 wait 333 ms before they appear, keeping
                                // canDrawB false meanwhile. Because position uses the full elapsed
                                // time, they start about 17% along the way and end about 17% past
                                // their end point.
                                int delay = (k != 0 && k != 2) ? 0 : 333;
                                if (elapsed >= delay) {
                                    if (elapsed < delay + 2000) {
                                        canDrawB = false;
                                        float fb = 5.0E-2F * elapsed;
                                        int px = (int) (center[0] + dx / 100.0F * fb);
                                        int py = (int) (center[1] + dy / 100.0F * fb);
                                        if (k == 1 || k == 3) {
                                            trail.drawFrame(graphics, blinkFrame, base + px + trailX, bottomY + py + trailY);
                                            if (showAnswer && answerIndexD == j2) {
                                                marker.drawFrame(graphics, (((blinkFrame / 2) == 0) ? 1 : 0), base + px + markerX, bottomY + py + markerY);
                                            }
                                        }
                                        body.drawFrame(graphics, blinkFrame / 2, base + px - (body.getWidth() >> 1), bottomY + py - (body.getHeight() >> 1));
                                        if (k == 0 || k == 2) {
                                            trail.drawFrame(graphics, 3 - blinkFrame, base + px + trailX, bottomY + py + trailY);
                                            if (showAnswer && answerIndexD == j2) {
                                                marker.drawFrame(graphics, (((blinkFrame / 2) == 0) ? 1 : 0), base + px + markerX, bottomY + py + markerY);
                                            }
                                        }
                                    }
                                } else {
                                    canDrawB = false;
                                }
                            }
                        }
                    }
                }
            }
            // Hold after the entering phase: 500 ms during which the next phase may not start.
            if (subphase == 2) {
                if (timeMark == -1) {
                    pausedMs = 0;
                    timeMark = System.currentTimeMillis();
                }
                if (frameMs - timeMark < 500) {
                    canDrawA = false;
                    canDrawB = false;
                } else {
                    canDrawA = true;
                    canDrawB = true;
                }
            }
            // The same 500 ms hold follows the leaving or combined phase, before the next step
            // begins.
            if (subphase == 4) {
                if (timeMark == -1) {
                    pausedMs = 0;
                    timeMark = System.currentTimeMillis();
                }
                if (frameMs - timeMark < 500) {
                    canDrawA = false;
                    canDrawB = false;
                } else {
                    canDrawA = true;
                    canDrawB = true;
                }
            }
            // Once nothing moves, pausedMs is cleared so the next phase's timing does not include
            // an old pause.
            if (canDrawA && canDrawB) {
                pausedMs = 0;
            }
            blinkFrame = (blinkFrame + 1) % 4;
        }
        DrawUtil.drawImage(graphics, imageC, base + 0x34, bottomY + 10);
        if (subState != 6) {
            DrawUtil.restoreClip(graphics);
        }
        // Every step shown: the answer phase and its clock start.
        if (roundIndex >= stepTotal) {
            subState = 6;
            startMillis = System.currentTimeMillis();
        }
    }

    /**
     * Mode 1 answer grid: a row of the three column labels above two rows of cells, the top for
     * code 1 and the bottom for code 2, with the row counter beside it. In subState 7 it also
     * judges the current row. A complete match is shown for five frames before the next row; after
     * the last row the game moves to feedback. Any entered code that differs from the target ends
     * the answer at once. The other mode uses drawButtons.
     */
    private void drawKeypad(Graphics graphics, int xOffset, int y) {
        if (mode == 1) {
            int yOffset = y;
            int x = xOffset;
            int cellX = x + ((width - GameState.cellSprite.getWidth()) >> 1);
            int cellY = (yOffset + 45) - (GameState.cellSprite.getHeight() >> 1);
            int col = GameState.cellSprite.getWidth() + 5;
            int row = GameState.cellSprite.getHeight() + 5;
            DrawUtil.saveClip(graphics);
            DrawUtil.drawImage(graphics, GameState.titleImage, ((x + (width >> 1)) - (int) (GameTables.baseScale * 0.375d)) - (GameState.titleImage.getWidth() >> 1), yOffset + 13);
            // During the swap-in the counter shows row 1; afterwards it shows roundIndex + 1, held
            // at sizeN.
            int displayK = (subState == 6) ? 1 : (roundIndex + 1);
            if (displayK > sizeN) {
                displayK--;
            }
            GameState.bigFont.drawChars(graphics, GameState.bigFont.toChars(displayK + ""), ((x + (width >> 1)) - (int) (GameTables.baseScale * 0.375d)) - (GameState.bigFont.measure(displayK + "") >> 1), ((yOffset + 13) + (GameState.titleImage.getHeight() / 3)) - GameState.bigFont.height());
            GameState.bigFont.drawChars(graphics, GameState.bigFont.toChars(sizeN + ""), ((x + (width >> 1)) - (int) (GameTables.baseScale * 0.375d)) - (GameState.bigFont.measure(sizeN + "") >> 1), (yOffset + 13) + ((GameState.titleImage.getHeight() / 3) << 1));
            for (int r = -1; r < 2; r++) {
                for (int co = -1; co < 2; co++) {
                    int px = cellX + (col * co);
                    int py = cellY + (row * r);
                    if (r == -1) {
                        spriteI.drawFrame(graphics, co + 1, px + (GameState.cellSprite.getWidth() >> 1) - (spriteI.getWidth() >> 1), py + (GameState.cellSprite.getHeight() >> 1) - (spriteI.getHeight() >> 1));
                    } else {
                        DrawUtil.clipRect(graphics, px, py, GameState.cellSprite.getWidth(), GameState.cellSprite.getHeight());
                        // A selected cell uses frame 1. Over its symbol it gets frame 4 if the
                        // entered code equals that column's target and frame 3 otherwise, so each
                        // column shows whether it was right.
                        if ((r == 0 && playerInput[roundIndex][co + 1] == 1) || (r == 1 && playerInput[roundIndex][co + 1] == 2)) {
                            GameState.cellSprite.drawFrame(graphics, 1, px, py);
                        } else {
                            GameState.cellSprite.drawFrame(graphics, 0, px, py);
                        }
                        DrawUtil.drawImage(graphics, imageA, px, py - ((int) (imageC.getHeight() * 0.65d)) + 33 - 10);
                        if (r == 0) {
                            spriteD.drawFrame(graphics, (((blinkFrame / 2) == 0 ? 1 : 0)), (px + (GameState.cellSprite.getWidth() >> 1)) - (spriteD.getWidth() >> 1), (py + (GameState.cellSprite.getHeight() >> 1)) - (spriteD.getHeight() >> 1));
                        } else if (r == 1) {
                            spriteA.drawFrame(graphics, (((blinkFrame / 2) == 0 ? 1 : 0)), (px + (GameState.cellSprite.getWidth() >> 1)) - (spriteA.getWidth() >> 1), (py + (GameState.cellSprite.getHeight() >> 1)) - (spriteA.getHeight() >> 1));
                        }
                        DrawUtil.drawImage(graphics, imageC, px, py - ((int) (imageC.getHeight() * 0.65d)));
                        if ((r == 0 && playerInput[roundIndex][co + 1] == 1) || (r == 1 && playerInput[roundIndex][co + 1] == 2)) {
                            if (playerInput[roundIndex][co + 1] == answers[roundIndex][co + 1]) {
                                GameState.cellSprite.drawFrame(graphics, 4, px, py);
                            } else {
                                GameState.cellSprite.drawFrame(graphics, 3, px, py);
                            }
                        }
                    }
                }
            }
            DrawUtil.restoreClip(graphics);
            // A row is judged only once it has at least one entry.
            if (subState == 7 && (playerInput[roundIndex][0] != 0 || playerInput[roundIndex][1] != 0 || playerInput[roundIndex][2] != 0)) {
                if (playerInput[roundIndex][0] == answers[roundIndex][0] && playerInput[roundIndex][1] == answers[roundIndex][1] && playerInput[roundIndex][2] == answers[roundIndex][2]) {
                    // matchStreak counts frames of a complete match, and the row advances on the
                    // fifth. Past the last row, roundIndex steps back to sizeN - 1 so it still
                    // indexes a row in play, and the answer time is added to penaltyMs as for a
                    // correct keypad pick.
                    if (matchStreak >= 4) {
                        roundIndex++;
                        matchStreak = 0;
                        if (roundIndex >= sizeN) {
                            roundIndex--;
                            if (GameConfig.timedMode && GameConfig.variant == 0) {
                                savedTimer = GameConfig.remainingMs;
                            }
                            subState = 8;
                            elapsedMs = System.currentTimeMillis() - pausedMs;
                            pausedMs = 0;
                            penaltyMs += elapsedMs - startMillis;
                        }
                    } else {
                        matchStreak++;
                    }
                } else if ((playerInput[roundIndex][0] != 0 && playerInput[roundIndex][0] != answers[roundIndex][0])
                        || (playerInput[roundIndex][1] != 0 && playerInput[roundIndex][1] != answers[roundIndex][1])
                        || (playerInput[roundIndex][2] != 0 && playerInput[roundIndex][2] != answers[roundIndex][2])) {
                    // A wrong code in any column ends the answer: the timer copy is taken and
                    // feedback starts, with no time added to penaltyMs.
                    if (GameConfig.timedMode && GameConfig.variant == 0) {
                        savedTimer = GameConfig.remainingMs;
                    }
                    subState = 8;
                }
            }
            blinkFrame = (blinkFrame + 1) % 4;
            return;
        }
        drawButtons(graphics, xOffset, y);
    }

    /**
     * Number-mode keypad: a 3x3 grid whose cells are numbered 1..9 left to right and top to
     * bottom, matching the keys, each showing digits[number - 1]. In subStates 6 and 7 the picked
     * cell is highlighted; in 8 and 9 the correct cell is marked too, and the picked one gets a
     * right or wrong mark. Other states draw no cells.
     */
    private void drawButtons(Graphics graphics, int xOffset, int y) {
        int cellX = xOffset + ((width - GameState.cellSprite.getWidth()) >> 1);
        int cellY = (y + 45) - (GameState.cellSprite.getHeight() >> 1);
        int col = GameState.cellSprite.getWidth() + 5;
        int row = GameState.cellSprite.getHeight() + 5;
        int counter = 1;
        // maxRow 2 draws rows -1..1; 0 draws only row -1, the three cells that keys 1..3 reach.
        int maxRow = !hideMode ? 2 : 0;
        for (int r = -1; r < maxRow; r++) {
            for (int co = -1; co < 2; co++) {
                int px = cellX + (col * co);
                int py = cellY + (row * r);
                switch (subState) {
                    case 6:
                    case 7:
                        if (counter == choice) {
                            GameState.cellSprite.drawFrame(graphics, 1, px, py);
                        } else {
                            GameState.cellSprite.drawFrame(graphics, 0, px, py);
                        }
                        GameState.digitFont.drawChars(graphics, GameState.digitFont.toChars(digits[counter - 1] + ""), px + (GameState.cellSprite.getWidth() >> 1) - (GameState.digitFont.measure(digits[counter - 1] + "") >> 1), py + (GameState.cellSprite.getHeight() >> 1) - (GameState.digitFont.height() >> 1));
                        break;
                    case 8:
                    case 9:
                        if (counter == choice) {
                            GameState.cellSprite.drawFrame(graphics, 1, px, py);
                        } else if (counter == correctChoice) {
                            GameState.cellSprite.drawFrame(graphics, 2, px, py);
                            GameState.cellSprite.drawFrame(graphics, 4, px, py);
                        } else {
                            GameState.cellSprite.drawFrame(graphics, 0, px, py);
                        }
                        GameState.digitFont.drawChars(graphics, GameState.digitFont.toChars(digits[counter - 1] + ""), px + (GameState.cellSprite.getWidth() >> 1) - (GameState.digitFont.measure(digits[counter - 1] + "") >> 1), py + (GameState.cellSprite.getHeight() >> 1) - (GameState.digitFont.height() >> 1));
                        // Wrong pick: frame 3 and mark frame 3 on the picked cell; a right pick
                        // instead gets frame 4 and mark frame 1.
                        if (choice != correctChoice && choice == counter) {
                            GameState.cellSprite.drawFrame(graphics, 3, px, py);
                            GameState.markSprite.drawFrame(graphics, 3, px + (GameState.cellSprite.getWidth() >> 1) - (GameState.markSprite.getWidth() >> 1), py + (GameState.cellSprite.getHeight() >> 1) - (GameState.markSprite.getHeight() >> 1));
                        }
                        if (choice == correctChoice && choice == counter) {
                            GameState.cellSprite.drawFrame(graphics, 4, px, py);
                            GameState.markSprite.drawFrame(graphics, 1, px + (GameState.cellSprite.getWidth() >> 1) - (GameState.markSprite.getWidth() >> 1), py + (GameState.cellSprite.getHeight() >> 1) - (GameState.markSprite.getHeight() >> 1));
                        }
                        break;
                    default:
                        break;
                }
                counter++;
            }
        }
    }

    /**
     * Level counter at the top right: currentLevel over totalRounds drawn on the title image,
     * placed 0.325 of the backdrop width in from the right edge. When done, the same three areas
     * are filled with a solid colour instead, blanking the counter during the slide-out.
     */
    private void drawScore(Graphics graphics) {
        GameConfig.backdrop.getWidth();
        if (!done) {
            DrawUtil.drawImage(graphics, GameState.titleImage, (width - (int) (GameConfig.backdrop.getWidth() * 0.325d)) - (GameState.titleImage.getWidth() >> 1), ((GameConfig.backdrop.getHeight() >> 1) - GameState.titleImage.getHeight()) + offsetY);
            GameState.bigFont.drawChars(graphics, GameState.bigFont.toChars(currentLevel + ""), ((width - (int) (GameConfig.backdrop.getWidth() * 0.325d)) - (GameState.bigFont.measure(currentLevel + "") >> 1)), (((GameConfig.backdrop.getHeight() >> 1) - (GameState.titleImage.getHeight() / 3 << 1)) - GameState.bigFont.height()) + offsetY);
            GameState.bigFont.drawChars(graphics, GameState.bigFont.toChars(totalRounds + ""), ((width - (int) (GameConfig.backdrop.getWidth() * 0.325d)) - (GameState.bigFont.measure(totalRounds + "") >> 1)), ((GameConfig.backdrop.getHeight() >> 1) - (GameState.titleImage.getHeight() / 3)) + offsetY);
            return;
        }
        DrawUtil.setColor(graphics, 0xFFFFFF);
        DrawUtil.fillBox(graphics, (width - (int) (GameConfig.backdrop.getWidth() * 0.325d)) - (GameState.titleImage.getWidth() >> 1), ((GameConfig.backdrop.getHeight() >> 1) - GameState.titleImage.getHeight()) + offsetY, GameState.titleImage.getWidth(), GameState.titleImage.getHeight());
        DrawUtil.fillBox(graphics, ((width - (int) (GameConfig.backdrop.getWidth() * 0.325d)) - (GameState.bigFont.measure(currentLevel + "") >> 1)), (((GameConfig.backdrop.getHeight() >> 1) - (GameState.titleImage.getHeight() / 3 << 1)) - GameState.bigFont.height()) + offsetY, GameState.bigFont.measure(currentLevel + ""), GameState.bigFont.height());
        DrawUtil.fillBox(graphics, ((width - (int) (GameConfig.backdrop.getWidth() * 0.325d)) - (GameState.bigFont.measure(totalRounds + "") >> 1)), ((GameConfig.backdrop.getHeight() >> 1) - (GameState.titleImage.getHeight() / 3)) + offsetY, GameState.bigFont.measure(totalRounds + ""), GameState.bigFont.height());
    }

    /**
     * Draws the 19-unit answer gauge next to the counter and runs the answer timer. In subState 4
     * it shows the timed clock, or an empty gauge outside timed variant 0; in subState 7 it fills
     * with answer time and ends the answer after slowMs. A full gauge ends the answer in timed
     * variant 0 and blinks otherwise.
     */
    private void drawTimerBar(Graphics graphics) {
        // Answer time since startMillis, net of pauses; it has meaning once startMillis has been
        // set at the end of a demonstration.
        long elapsed = (System.currentTimeMillis() - startMillis) - pausedMs;
        if (subState == 4) {
            if (GameConfig.timedMode && GameConfig.variant == 0) {
                // The factor is 19/60000, mapping 60000 ms left to 0 and no time left to 19; for
                // example, 30000 ms left gives 9.
                gaugeLevel = (int) (0.00031666667F * (60000 - GameConfig.remainingMs));
            } else {
                gaugeLevel = 0;
            }
        }
        if (subState == 7) {
            if (GameConfig.timedMode && GameConfig.variant == 0) {
                // The shared clock is rewritten from the copy each frame, so it runs down only
                // while an answer is being given.
                GameConfig.remainingMs = savedTimer - (int) elapsed;
                gaugeLevel = (int) (0.00031666667F * (60000 - GameConfig.remainingMs));
            } else {
                // Fills over fastMs: for example, fastMs 4000 and 2000 ms elapsed give 19/4000 *
                // 2000 = 9.
                gaugeLevel = (int) ((19.0F / fastMs) * elapsed);
            }
            // After slowMs the answer times out; the round is scored in subState 9 with whatever
            // was entered.
            if (elapsed > slowMs) {
                if (GameConfig.timedMode && GameConfig.variant == 0) {
                    savedTimer = GameConfig.remainingMs;
                }
                subState = 9;
            }
        }
        if (gaugeLevel > 19) {
            gaugeLevel = 19;
        }
        // The gauge drains from the top through three segments of 6, 6 and 7 pixels: levels 0..5
        // shorten the first, 6..11 the second and 12..18 the third. For example, level 8 keeps 4
        // pixels of the second segment and the whole third.
        if (gaugeLevel < 19) {
            if (gaugeLevel < 6) {
                DrawUtil.setColor(graphics, 0xDD00);
                DrawUtil.fillBox(graphics, (width - (int) (GameConfig.backdrop.getWidth() * 0.125d) - (GameState.gaugeImage.getWidth() >> 1)) + 2, (((GameConfig.backdrop.getHeight() - GameState.gaugeImage.getHeight()) - GameState.titleImage.getHeight()) >> 1) + 2 + gaugeLevel + offsetY, 5, 6 - gaugeLevel);
                DrawUtil.setColor(graphics, 0xFFC600);
                DrawUtil.fillBox(graphics, (width - (int) (GameConfig.backdrop.getWidth() * 0.125d) - (GameState.gaugeImage.getWidth() >> 1)) + 2, ((((GameConfig.backdrop.getHeight() - GameState.gaugeImage.getHeight()) - GameState.titleImage.getHeight()) >> 1) + 2) + 6 + offsetY, 5, 6);
                DrawUtil.setColor(graphics, 0xFF0000);
                DrawUtil.fillBox(graphics, (width - (int) (GameConfig.backdrop.getWidth() * 0.125d) - (GameState.gaugeImage.getWidth() >> 1)) + 2, ((((GameConfig.backdrop.getHeight() - GameState.gaugeImage.getHeight()) - GameState.titleImage.getHeight()) >> 1) + 2) + 6 + 6 + offsetY, 5, 7);
            } else if (gaugeLevel < 12) {
                DrawUtil.setColor(graphics, 0xFFC600);
                DrawUtil.fillBox(graphics, (width - (int) (GameConfig.backdrop.getWidth() * 0.125d) - (GameState.gaugeImage.getWidth() >> 1)) + 2, ((((GameConfig.backdrop.getHeight() - GameState.gaugeImage.getHeight()) - GameState.titleImage.getHeight()) >> 1) + 2) + 6 + (gaugeLevel - 6) + offsetY, 5, 12 - gaugeLevel);
                DrawUtil.setColor(graphics, 0xFF0000);
                DrawUtil.fillBox(graphics, (width - (int) (GameConfig.backdrop.getWidth() * 0.125d) - (GameState.gaugeImage.getWidth() >> 1)) + 2, ((((GameConfig.backdrop.getHeight() - GameState.gaugeImage.getHeight()) - GameState.titleImage.getHeight()) >> 1) + 2) + 6 + 6 + offsetY, 5, 7);
            } else {
                DrawUtil.setColor(graphics, 0xFF0000);
                DrawUtil.fillBox(graphics, (width - (int) (GameConfig.backdrop.getWidth() * 0.125d) - (GameState.gaugeImage.getWidth() >> 1)) + 2, (((((GameConfig.backdrop.getHeight() - GameState.gaugeImage.getHeight()) - GameState.titleImage.getHeight()) >> 1) + 2) + 6 + 6) + (gaugeLevel - 6 - 6) + offsetY, 5, 19 - gaugeLevel);
            }
        } else {
            // Full gauge: timed variant 0 jumps straight to subState 9; otherwise the full-height
            // fill blinks.
            if (GameConfig.timedMode && GameConfig.variant == 0) {
                subState = 9;
            } else {
                if (flash) {
                    DrawUtil.setColor(graphics, 0xFF0000);
                    DrawUtil.fillBox(graphics, (width - (int) (GameConfig.backdrop.getWidth() * 0.125d) - (GameState.gaugeImage.getWidth() >> 1)) + 2, ((((GameConfig.backdrop.getHeight() - GameState.gaugeImage.getHeight()) - GameState.titleImage.getHeight()) >> 1) + 2) + offsetY, 5, 19);
                }
                // flash flips on every second frame, so the fill shows for two frames and hides
                // for two.
                if (toggle == 1) {
                    flash = !flash;
                }
                toggle = (toggle + 1) % 2;
            }
        }
        // The gauge frame image is drawn last, over the fill.
        DrawUtil.drawImage(graphics, GameState.gaugeImage, (width - (int) (GameConfig.backdrop.getWidth() * 0.125d)) - (GameState.gaugeImage.getWidth() >> 1), (((GameConfig.backdrop.getHeight() - GameState.gaugeImage.getHeight()) - GameState.titleImage.getHeight()) >> 1) + offsetY);
    }

    /**
     * Builds a new mode 1 target. How far currentLevel is through the game decides how many code-1
     * and code-2 entries the round has; both tables are cleared, then rows get random codes until
     * both quotas are met, with non-empty rows counted in sizeN. It also sets the row index, row
     * timer and frame counter back to their start for the demonstration.
     */
    private void generatePattern() {
        int countA = 0;
        int countB = 0;
        // Percent of the game reached: for example, 10 rounds at level 3 gives 30, still the
        // easiest band, while level 4 gives 40 and moves to the middle band.
        int progPercent = (int) (100.0F / roundsPerLevel * currentLevel);
        inputStartMs = -1L;
        roundIndex = 0;
        stepCount = 0;
        sizeN = 0;
        int aLo, aHi, bLo, bHi;
        if (progPercent <= 0x1E) {
            aLo = 1;
            aHi = 2;
            bLo = 1;
            bHi = 2;
        } else if (progPercent <= 0x46) {
            aLo = 1;
            aHi = 3;
            bLo = 2;
            bHi = 3;
        } else {
            aLo = 3;
            aHi = 4;
            bLo = 2;
            bHi = 4;
        }
        for (int r = 0; r < 10; r++) {
            answers[r][0] = 0;
            answers[r][1] = 0;
            answers[r][2] = 0;
            playerInput[r][0] = 0;
            playerInput[r][1] = 0;
            playerInput[r][2] = 0;
        }
        // Target counts for code 1 and code 2, each drawn by DrawUtil.randomInt between its band's
        // bounds.
        int lenA = DrawUtil.randomInt(aLo, aHi);
        int lenB = DrawUtil.randomInt(bLo, bHi);
        // At most aHi + bHi rows, 8 at most, which fit in the 10-row tables.
        for (int t = 0; t < aHi + bHi; t++) {
            for (int c = 0; c < 3; c++) {
                byte code;
                // && binds tighter than ||, so a random code is kept only if it is 1 with the
                // code-1 quota still open, or 2 with the code-2 quota still open; anything else
                // leaves the column 0.
                if ((code = (byte) DrawUtil.randomInt(0, 2)) == 1 && countA < lenA || code == 2 && countB < lenB) {
                    answers[t][c] = code;
                    if (answers[t][c] == 1) {
                        countA++;
                    }
                    if (answers[t][c] == 2) {
                        countB++;
                    }
                }
            }
            // an empty row is generated again
            if (answers[t][0] == 0 && answers[t][1] == 0 && answers[t][2] == 0) {
                t--;
            } else {
                sizeN++;
            }
            // Stops as soon as both quotas are met; if the row limit comes first, fewer entries
            // are placed.
            if (countA == lenA && countB == lenB) {
                break;
            }
        }
    }

    /**
     * Per step, which slotPattern pair (0..5) generateRound used.
     */
    private int[] codes;
    /**
     * Per step, the entering and leaving counts for each direction, packed by encodeBits.
     */
    private int[] masks;
    /**
     * Per step type; types 1 and 3 make drawPatternPanel move entering and leaving sprites
     * together.
     */
    private int[] types;
    /**
     * Per step, whether one entering sprite carries a marker; hasAnswerB is the same for leaving
     * sprites.
     */
    private boolean[] hasAnswerA;
    private boolean[] hasAnswerB;
    /**
     * Shows only three keypad cells and makes the answer reservedCount instead of usedTotal.
     */
    private boolean hideMode;
    /**
     * Start index of each pair of groups in slotPattern.
     */
    private int[] indexTable;
    /**
     * subphase is drawPatternPanel's phase; answerIndexA/B are the direction and index of the
     * marked entering sprite and C/D those of the leaving one; roundIndex is the current row or
     * step; slotCount is the number of keypad cells in use; stepTotal is the number of steps in a
     * number round.
     */
    private int subphase, answerIndexA, answerIndexB, answerIndexC, answerIndexD, roundIndex, slotCount, stepTotal;
    /**
     * Vertical shift from GameConfig.drawFooter, applied to the title, the level counter and the
     * gauge.
     */
    private int offsetY = 0;
    /**
     * Point the sprites move to or from, set during loading from the dot image size.
     */
    private int[] labelPos = {0, 0};
    /**
     * pos2 to pos5 are the outer end points, set during loading; drawPatternPanel uses them for
     * directions 0, 2, 1 and 3 in that order.
     */
    private int[] pos2 = {0, 0};
    private int[] pos3 = {0, 0};
    private int[] pos4 = {0, 0};
    private int[] pos5 = {0, 0};
    /**
     * Hard-mode decorative lines, each stored as from-x, from-y, to-x, to-y.
     */
    private int[] seqA = {0, 0, 0, 0};
    private int[] seqB = {0, 0, 0, 0};
    private int[] seqC = {0, 0, 0, 0};
    /**
     * True while that decorative line has a sprite travelling.
     */
    private boolean flagA = false, flagB = false, flagC = false;
    /**
     * A first element of -1 means the current traveller's start time has not been taken yet.
     */
    private int[] pathA = {-1, -1}, pathB = {-1, -1}, pathC = {-1, -1};
    /**
     * Travel direction, chosen at random for each new traveller.
     */
    private boolean dirA = false, dirB = false, dirC = false;
    /**
     * Start times of the current travellers; line C's is set ahead of the current time.
     */
    private long startA = -1, startB = -1, startC = -1;
    /**
     * String ids for the number mode's hint line.
     */
    private int labelCodeA = 0x3D, labelCodeB = 0x74;
    /**
     * Launch times per direction (4) and per sprite (up to 5) for the step on screen; -1 until
     * launched.
     */
    private long[][] timesA = new long[4][5], timesB = new long[4][5];
    /**
     * Start of the current 500 ms hold, -1 when none is running.
     */
    private long timeMark = -1;
    /**
     * Animation counter 0..3, advanced by the draw helpers and used for sprite frames.
     */
    private int blinkFrame = 0;
    /**
     * Direction numbers 0..3 in groups ended by -1, read in pairs: an inbound group, then an
     * outbound group.
     */
    private static int[] slotPattern = {3, -1, 2, -1, 3, 2, -1, 3, 2, -1, 3, 2, -1, 0, 1, -1, 0, 1, -1, 3, 2, -1, 0, -1, 3, 2, 1, -1, 3, 2, 0, 1, -1, 3, 2, 0, 1, -1};
    /**
     * Sprites present after the steps generated so far, with entering ones added and leaving ones
     * subtracted; it is the number-mode answer unless hideMode.
     */
    private int usedTotal;
    /**
     * Marked entering sprites not yet matched by a marked leaving one.
     */
    private int reservedCount;
    // selects the low (towards the centre) or high (away from the centre) bit group
    private boolean inbound = true;
    /**
     * The opposite of inbound, selecting the outbound bit group.
     */
    private boolean outbound = !inbound;
    /**
     * Maps a direction index to the stored marked direction; here each index maps to itself.
     */
    private int[] order = {0, 1, 2, 3};
    /**
     * Entering and leaving counts per direction for the step on screen.
     */
    private int[] countsA = {0, 0, 0, 0};
    private int[] countsB = {0, 0, 0, 0};
    /**
     * True when no sprite of that group moved this frame; both true lets the phase advance.
     */
    private boolean canDrawA = true;
    private boolean canDrawB = true;
    /**
     * Digit shown on the first keypad cell.
     */
    private int offsetStart = 0;

    /**
     * Builds a number-mode round of up to five steps. Each step picks a pair of slot groups from
     * slotPattern, adds random counts of entering sprites for inbound directions and of leaving
     * sprites for outbound ones, and packs them 3 bits per direction into masks. The running count
     * of sprites present is kept in usedTotal. It then lays out the keypad digits so the answer is
     * on one cell and stores that cell in correctChoice.
     */
    private void generateRound() {
        int[] counts = new int[9];
        int picked = 0;
        int lastSlot = 0;
        // Percent through totalRounds. At or below timeLimit (30) the round is variant 0; beyond
        // it, odd levels use variant 1 and even levels variant 2. For example, with 10 rounds
        // level 3 is 30 and variant 0, while level 4 is 40 and variant 2.
        int level = (int) (100.0F / totalRounds * currentLevel);
        int variantKind;
        if (level <= timeLimit) {
            variantKind = 0;
        } else {
            if (currentLevel % 2 != 0) {
                variantKind = 1;
            } else {
                variantKind = 2;
            }
        }
        // indexTable[n] is where pair n starts in slotPattern. The loop skips two -1-terminated
        // groups per entry, giving 0, 4, 10, 16, 22 and 28.
        indexTable[0] = 0;
        int ridx = 0;
        // each table entry skips two groups of the slot pattern
        for (int n = 1; n < 6; n++) {
            while (slotPattern[ridx] != -1) {
                ridx++;
            }
            ridx++;
            while (slotPattern[ridx] != -1) {
                ridx++;
            }
            ridx++;
            indexTable[n] = ridx;
        }
        usedTotal = 0;
        reservedCount = 0;
        // Hide mode can only occur past variant 0, and then it is chosen at random.
        if (variantKind != 0) {
            hideMode = DrawUtil.randomInt(0, 2) == 0;
        } else {
            hideMode = false;
        }
        // Variant 2 is a single step; the other variants have five.
        stepTotal = 5;
        if (variantKind == 2) {
            stepTotal = 1;
        }
        // Step type: variant 0 uses type 0, variant 1 type 0 or 1 at random, and variant 2 type 2;
        // every step of the round shares it.
        int tmpTypeA = (variantKind == 0) ? 0 : (variantKind == 1) ? DrawUtil.randomInt(0, 1) : (variantKind == 2) ? 2 : 0;
        int baseType = tmpTypeA;
        for (int n = 0; n < stepTotal; n++) {
            // Variant 0 uses pair 0, variant 2 pair 5 (the groups with all four directions), and
            // variant 1 a random pair.
            codes[n] = (variantKind == 0) ? 0 : (variantKind == 1) ? DrawUtil.randomInt(0, 5) : (variantKind == 2) ? 5 : 0;
            types[n] = baseType;
            // Types 2 and 3 lower the upper bound of each random amount from 4 to 2.
            int limitA = 5;
            if (baseType > 1) {
                limitA = 3;
            }
            // saved is usedTotal before this step's entering sprites; types 1 and 3 cap leaving
            // sprites by it.
            int saved = usedTotal;
            masks[n] = 0;
            int pos = indexTable[codes[n]];
            int runLen = 0;
            while (slotPattern[pos] != -1) {
                // Types 2 and 3 take every inbound direction of the group. Types 0 and 1 test each
                // direction with a random draw; the first one taken gets an amount, and the rest
                // of the group is skipped.
                picked = baseType != 2 && baseType != 3 && DrawUtil.randomInt(0, 1) != 0 ? 0 : 1;
                lastSlot = pos;
                if (picked != 0) {
                    int amount = DrawUtil.randomInt(0, limitA - 1);
                    runLen += amount;
                    // Types 2 and 3 are held to a run of 4 entering sprites per step. No type
                    // lets in an amount that would push usedTotal past 15; a zeroed amount ORs
                    // nothing into the mask.
                    if ((baseType == 2 || baseType == 3) && runLen > 4 || usedTotal + amount > 15) {
                        runLen -= amount;
                        amount = 0;
                    }
                    usedTotal += amount;
                    masks[n] |= encodeBits(slotPattern[pos], amount, inbound);
                    if (baseType != 2 && baseType != 3) {
                        while (slotPattern[pos] != -1) {
                            pos++;
                        }
                        break;
                    }
                }
                pos++;
            }
            // If no direction was taken, or every amount was cut to 0, 1 + randomInt(0, 3) sprites
            // enter from the last direction visited.
            if (picked == 0 || runLen == 0) {
                int amount = 1 + DrawUtil.randomInt(0, 3);
                usedTotal += amount;
                masks[n] |= encodeBits(slotPattern[lastSlot], amount, inbound);
            }
            // Past variant 0, an entering sprite may be marked; reservedCount counts marks not yet
            // matched by a marked leaving sprite.
            if (variantKind != 0) {
                hasAnswerA[n] = DrawUtil.randomInt(0, 4) == 0;
                if (hasAnswerA[n]) {
                    reservedCount++;
                }
            } else {
                hasAnswerA[n] = false;
            }
            // Steps past the -1 that ends the inbound group, onto the outbound group.
            pos++;
            int outTotal = 0;
            for (; slotPattern[pos] != -1; pos++) {
                int amount = DrawUtil.randomInt(0, limitA - 1);
                // Leaving sprites are capped by what is present: all of usedTotal for types 0 and
                // 2, but only those present before this step for types 1 and 3. Types 1 and 3 also
                // refuse an amount that would bring the step's run past 6.
                int cap = (baseType != 1 && baseType != 3) ? usedTotal : saved;
                if ((baseType == 1 || baseType == 3) && runLen + amount > 6) {
                    amount = 0;
                }
                if (amount > cap) {
                    amount = cap;
                }
                int slot = slotPattern[pos];
                int opposite;
                // opposite pairs direction 0 with 1 and direction 2 with 3.
                switch (slot) {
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
                // dirMask gets bit d set for each direction d with entering sprites in this step.
                int dirMask = 0;
                if (decodeBits(masks[n], 0, true) > 0) {
                    dirMask = 1;
                }
                if (decodeBits(masks[n], 1, true) > 0) {
                    dirMask |= 2;
                }
                if (decodeBits(masks[n], 3, true) > 0) {
                    dirMask |= 8;
                }
                if (decodeBits(masks[n], 2, true) > 0) {
                    dirMask |= 4;
                }
                boolean olen = true;
                // An amount is dropped when the step's only entering direction is the opposite one
                // and the amount equals its count; for types 1 and 3 it is also dropped when
                // sprites entered from this same direction.
                if ((dirMask == 1 << opposite && amount == decodeBits(masks[n], opposite, true))
                        || ((baseType == 1 || baseType == 3) && decodeBits(masks[n], slot, true) != 0)) {
                    olen = false;
                }
                // Accepted leaving sprites are removed from usedTotal and saved and are packed
                // into the outbound bits.
                if (olen) {
                    runLen += amount;
                    saved -= amount;
                    outTotal += amount;
                    usedTotal -= amount;
                    masks[n] |= encodeBits(slotPattern[pos], amount, outbound);
                }
                // Types 0 and 1 use only the first outbound direction of the group.
                if (baseType != 2 && baseType != 3) {
                    break;
                }
            }
            // A leaving sprite can be marked only when the step has leaving sprites and an
            // unmatched mark exists; if nothing is left present, it is marked for certain.
            if (outTotal > 0 && reservedCount > 0) {
                hasAnswerB[n] = usedTotal == 0 || DrawUtil.randomInt(0, 9) == 0;
                if (hasAnswerB[n]) {
                    reservedCount--;
                }
            } else {
                hasAnswerB[n] = false;
            }
        }
        roundIndex = 0;
        subphase = 0;
        canDrawA = true;
        canDrawB = true;
        // In hide mode the answer becomes the count of unmatched marks instead of the sprites
        // present.
        if (hideMode) {
            usedTotal = reservedCount;
        }
        slotCount = hideMode ? 3 : 9;
        // Picks a window of slotCount consecutive digits meant to contain the answer, kept within
        // 0..15 while usedTotal is. For example, usedTotal 7 with a random 3 gives offsetStart 4
        // and keys showing 4..12. usedTotal 14 with a random 0 would run to 22, so the window is
        // pulled back to 7..15.
        offsetStart = usedTotal - DrawUtil.randomInt(0, slotCount - 1);
        if (offsetStart < 0) {
            offsetStart = 0;
        } else if (offsetStart + (slotCount - 1) > 15 && usedTotal <= 15) {
            offsetStart = 15 - (slotCount - 1);
        }
        slotCount = hideMode ? 3 : 9;
        // Cell k shows offsetStart + k - 1, so the answer sits on cell usedTotal - offsetStart +
        // 1; with the window 4..12 and usedTotal 7 that is cell 4, which shows digits[3] = 7.
        correctChoice = (usedTotal - offsetStart) + 1;
        for (int n = 0; n < slotCount; n++) {
            digits[n] = n + offsetStart;
        }
        if (GameConfig.timedMode && GameConfig.variant == 1) {
            // shuffle the keypad digits and track where the right answer went
            for (int n = 0; n < counts.length; n++) {
                // counts is reused here, with -1 marking a free cell. Each digit in turn goes to a
                // random free cell, with taken cells drawn again, and last records where the digit
                // from cell correctChoice lands.
                counts[n] = -1;
            }
            int last = 0;
            for (int n = 0; n < slotCount; n++) {
                int usedIdx;
                do {
                    usedIdx = DrawUtil.randomInt(0, slotCount - 1);
                } while (counts[usedIdx] != -1);
                counts[usedIdx] = digits[n];
                if (n + 1 == correctChoice) {
                    last = usedIdx + 1;
                }
            }
            correctChoice = last;
            // digits is static, so every instance now reads the shuffled array.
            digits = counts;
        }
    }

    // packs a 3-bit count per direction; the outbound group sits 12 bits higher
    private static int encodeBits(int slot, int value, boolean left) {
        // For example, slot 2 with value 3 gives 3 << 6 = 192 in the inbound group, or 192 << 12
        // in the outbound one. The four 3-bit slots use bits 0..11 and 12..23, and values up to 7
        // fit without spilling into the next slot.
        int v = value << slot * 3;
        if (!left) {
            v <<= 12;
        }
        return v;
    }

    /**
     * Reverses encodeBits: the outbound group is shifted down by 12, then the slot's 3 bits are
     * taken. For example, mask 192 with slot 2 gives (192 >> 6) & 7 = 3.
     */
    private static int decodeBits(int mask, int slot, boolean left) {
        if (!left) {
            mask >>= 12;
        }
        return (mask >> slot * 3) & 7;
    }
}
