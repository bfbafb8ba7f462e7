/*
 * Runs one quiz session of several rounds, advanced only by repeated paint calls on an lcdui
 * Graphics. After reset, paint loads one image per frame behind a spinner, then steps a stage
 * machine: opening bars, a three-second countdown, and per round a setup, an item display, an
 * animated scene, numbered answer buttons and feedback, then closing bars. Group 1 rounds compare
 * the totals of two trays of items; other groups show euro-valued items, drop units of them onto a
 * tray and ask for a sum or a count. Once checkFinished has seen the last stage, releaseImages
 * stores the score and changes screen.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only sceneId is static, so its value carries from one instance to the next; both setup methods
 * set it back to 0 at the start of every round, before stage 5 reads it. phase starts at 0, with
 * which paint draws only the header and title, so reset must run before the session can advance.
 */
final class RoundScreen {
    private int titleTextId;
    private int View_Width;
    private int View_Height;
    /**
     * Mode 0 selects a 100-pixel question band and any other value 64; drawHighlight and
     * drawReelRow repeat this test instead of reading bandHeight, so the two places must change
     * together.
     */
    private int View_Mode;
    /**
     * Bottom of the header band, recomputed on every paint; the question band starts here and the
     * 260-pixel answer box starts bandHeight below it.
     */
    private int contentTop;
    /**
     * 1 while images load, 2 while the session plays; with any other value paint draws only the
     * header and title.
     */
    private int phase;
    /**
     * Next loading step, 0 to 24, advanced once per frame in phase 1.
     */
    private int loadStep;
    /**
     * Set only by checkFinished once stage 11 is reached; releaseImages records a result only when
     * this is true.
     */
    private boolean finished;
    private Image itemImage2 = null;
    private Image itemImage5 = null;
    private Image itemImage6 = null;
    private Image itemImage7 = null;
    private Image itemImage9 = null;
    private Image itemImage3 = null;
    private Image itemImage4 = null;
    private Image itemImage0 = null;
    private Image itemImage1 = null;
    private Image itemImage8 = null;
    private Image promptIcon = null;
    private Image machineImage = null;
    private Image trayImage = null;
    private Image flashImage = null;
    private Image slotImage = null;
    private Image halfBadgeImage = null;
    private Image chuteImage = null;
    private Image beltImage = null;
    private Image baseImage = null;
    /**
     * Session stage: 0 opening bars, 1 to 3 countdown, 4 round setup and slide-in, 5 item display
     * and scene, 6 buttons slide in, 7 waiting for an answer, 8 feedback, 9 slide-out and scoring,
     * 10 closing bars, 11 done. Stages 4 to 9 repeat once per round.
     */
    private int stage;
    private int startRound;
    private int totalRounds;
    /**
     * roundNr runs from startRound up to startRound - 1 + roundCount; totalRounds is only shown
     * beside it and serves as the denominator of the difficulty progress in the setup methods.
     */
    private int roundCount;
    private int roundNr;
    /**
     * True when the next stage 4 must build a new round; stage 4 clears it after setup and stage 9
     * sets it again when another round follows.
     */
    private boolean flipflop;
    /**
     * Timed-mode time left, captured when an answer phase ends or a round is built, so drawGauge
     * subtracts each answer's elapsed time from the value at its start rather than from an already
     * reduced one.
     */
    private int savedTimeLeft;
    /**
     * Group 1 setup overwrites this with 197, 198 or 199 according to compareMode; the other
     * groups keep 61.
     */
    private int promptTextId = 61;
    private int hintTextId = 82;
    private int labelTextId = 83;
    private int titlePartId = 205;
    private int resultTextId = 84;
    /**
     * Built on first use from three text ids and reused on every later frame and round.
     */
    private char[] composedText = null;
    /**
     * Both are 1-based button numbers; selectedIndex 0 means no answer yet, and an answer timeout
     * leaves it at 0 when stage 9 compares it with targetIndex.
     */
    private int selectedIndex;
    private int targetIndex;
    /**
     * Frame counter of the current animation; each animated stage sets it back to 0 when it hands
     * over to the next.
     */
    private int spinTick = 0;
    /**
     * A slide runs spinTick from 0 to spinSteps, so 9 frames, while the bar animations split 8
     * frames into two halves of spinSteps >> 1 = 4. spinSteps2 is the feedback hold of stage 8, 11
     * frames.
     */
    private int spinSteps = 8;
    private int spinSteps2 = 10;
    private int correctCount = 0;
    private int resultPercent = 0;
    /**
     * slowMs is the answer time at which the gauge reaches its top and the per-answer time budget
     * in the score bonus; fastMs is the timeout after which stage 7 gives up waiting for an
     * answer.
     */
    private int slowMs;
    private int fastMs;
    /**
     * answerStartTime is stamped when stage 7 begins; answerTime is the pause-corrected moment a
     * correct answer arrives, and only correct answers add their duration to totalAnswerTime.
     */
    private long answerStartTime;
    private long answerTime;
    private long totalAnswerTime = 0L;
    /**
     * Pause time reported through accumulateTime and subtracted from wall-clock spans; it is
     * zeroed whenever a new timer starts, so it only holds pauses since the latest timer start.
     */
    private long pausedTime = 0L;
    /**
     * -1 means the current scene timer has not started; drawSpinReels and drawWheelScene stamp it
     * on their first timed frame.
     */
    private long sceneStartTime = -1L;
    private int curGroup;
    private boolean hardMode;
    private int spinnerFrame = 0;
    private boolean hideTimer = false;
    private boolean firstFrame = true;
    /**
     * 0 shows the item slots, 1 slides them out toward the scene, 2 shows the scene.
     */
    private static int sceneId = 0;
    /**
     * Milliseconds the item slots stay in view before stage 5 moves on by itself.
     */
    private int sceneTimerlimit = 5000;
    /**
     * Height of the question band, 100 or 64 from View_Mode; the answer box below it is always 260
     * pixels, with its centre 130 below its top.
     */
    private int bandHeight;
    private int topOffset;
    private int startCount = 3;
    /**
     * Whole seconds left in the pre-round countdown; stage 3 keeps showing the last value, which
     * is 0.
     */
    private int remainingCount;
    private long countdownStart = 0L;
    /**
     * Set in stage 9 when the answer was wrong; in timed stage 2 it ends the session at once.
     */
    private boolean penalty = false;
    /**
     * Button number hit by the latest touch, found while stage 7 draws the buttons and read at the
     * start of the next frame, then cleared.
     */
    private int touchedButton = -1;
    private int blinkTick = 0;
    /**
     * 0 to 75: how many pixels of the three 25-pixel gauge segments are already used up.
     */
    private int gaugeLevel;
    private boolean blinkOn = false;
    /**
     * All dropping-animation durations derive from this: with 2500, showResult and showDelList are
     * 625, hadStop 1250, stopStart (2500 / 3) << 1 = 1666 and stopEnd 1875.
     */
    private int BOOM_DURATION = 2500;
    private int showResult = BOOM_DURATION / 4;
    private int showDelList = BOOM_DURATION / 4;
    private int hadStop = BOOM_DURATION / 2;
    private int stopStart = BOOM_DURATION / 3 << 1;
    private int stopEnd = BOOM_DURATION / 4 * 3;
    private int answerValue;
    private int itemCount;
    // Five entries per item: value, image index, count, minimum value, maximum value.
    private int[] reels_numbers = {0, 0, 0, 1, 4, 0, 1, 0, 1, 4, 0, 2, 0, 5, 9, 0, 3, 0, 5, 9, 0, 4, 0, 5, 9, 0, 5, 0, 1, 4, 0, 6,
            0, 3, 7, 0, 7, 0, 3, 7, 0, 8, 0, 1, 4, 0, 9, 0, 3, 7};
    /**
     * One entry per dropped unit, grouped by item in item order: reelsPicture holds the image
     * index and reelsOrder the scheduled start time in milliseconds, -1 until the scene first
     * runs.
     */
    private int[] reelsPicture;
    private long[] reelsOrder;
    private int[] reelsTiming = new int[20];
    private int[] reelData = new int[40];
    private int questionType;
    private int questionItem;
    /**
     * Number of buttons offered (2, 4 or 9) and the label of button 1; labels run consecutively
     * from firstButtonValue unless timed stage 1 shuffles them.
     */
    private int buttonCount;
    private int firstButtonValue;
    private int auxCounter;
    private int auxTotal;
    /**
     * Group 1 trays as triples of item index, value and unit count, one triple per picked item;
     * both sides share items and values and differ only in counts.
     */
    private int[] leftSlots;
    private int[] rightSlots;
    /**
     * Absolute difference between the two tray totals, kept non-zero by setupRoundsA.
     */
    private int weightDifference = -1;
    /**
     * 0: the correct button is the tray with the larger total; 1: the one with the smaller total;
     * 2: the button labelled with weightDifference, with text 200 added to the prompt.
     */
    private int compareMode = -1;
    /**
     * Button labels in display order; after a timed-stage-1 shuffle this refers to a new array
     * whose unused places hold -1.
     */
    private int[] icons_imageID = new int[9];
    /**
     * Per item, 1 when hard mode halved its value for the sum; drawSpinReels marks such items with
     * halfBadgeImage. A new array replaces it on each hard-mode setup of the other groups.
     */
    private int[] remainingButtonIndicesline = new int[10];

    /**
     * Group 1 gets title 176 and, outside hard mode, 3000 and 6000 ms; the other groups get title
     * 56 and that pair only in hard mode, 4000 and 8000 ms otherwise. In timed mode the title is
     * read from BattleScreen.roundTitleTextId; outside it the chosen title is written there.
     */
    RoundScreen(int startRound, int roundCount, int totalRounds, boolean hardMode, int group) {
        this.startRound = startRound;
        roundNr = startRound;
        this.totalRounds = totalRounds;
        this.roundCount = roundCount;
        // Starting time budget of timed stage 0, which drawGauge later reduces while answers are
        // awaited.
        if (BattleScreen.timedMode && BattleScreen.timedStage == 0) {
            savedTimeLeft = BattleScreen.timedLeft;
        }
        flipflop = true;
        pausedTime = 0L;
        this.hardMode = hardMode;
        curGroup = group;
        if (curGroup == 1) {
            if (!BattleScreen.timedMode) {
                titleTextId = 176;
                BattleScreen.roundTitleTextId = 176;
            } else {
                titleTextId = BattleScreen.roundTitleTextId;
            }
            if (!hardMode) {
                slowMs = 3000;
                fastMs = 6000;
            } else {
                slowMs = 4000;
                fastMs = 8000;
            }
        } else {
            if (!BattleScreen.timedMode) {
                titleTextId = 56;
                BattleScreen.roundTitleTextId = 56;
            } else {
                titleTextId = BattleScreen.roundTitleTextId;
            }
            if (hardMode) {
                slowMs = 3000;
                fastMs = 6000;
            } else {
                slowMs = 4000;
                fastMs = 8000;
            }
        }
        GameScreen.soundOn = true;
    }

    /**
     * Adds GameScreen.pausedDuration to pausedTime, which the countdown, scene timers, dropping
     * animation, gauge and answer timing subtract from their wall-clock spans.
     */
    public final void accumulateTime(int elapsed) {
        pausedTime += GameScreen.pausedDuration;
    }

    /**
     * Stores new view metrics and recomputes bandHeight; contentTop follows on the next paint.
     */
    public final void setLayout(int width, int height, int mode) {
        this.View_Width = width;
        this.View_Height = height;
        View_Mode = mode;
        bandHeight = View_Mode == 0 ? 100 : 64;
    }

    /**
     * Sets phase 1 so loading restarts at step 0 and puts the stage machine back to stage 0. Round
     * counters, scores and already loaded images are kept, so loading steps for images still
     * present do nothing.
     */
    public final void reset() {
        View_Width = GameScreen.getViewWidth();
        View_Height = GameScreen.getViewHeight();
        View_Mode = GameScreen.isLandscape();
        bandHeight = View_Mode == 0 ? 100 : 64;
        loadStep = 0;
        phase = 1;
        finished = false;
        GameScreen.fontList.reset();
        stage = 0;
    }

    /**
     * Drops every image this screen loaded, including the shared GameScreen ones, so the next
     * loading pass reloads them. Only when checkFinished has marked the session finished does it
     * also record resultPercent and move on to the next screen.
     */
    public final void releaseImages() {
        GameScreen.floorTile = null;
        GameScreen.iconBlock9 = null;
        GameScreen.markSprite = null;
        GameScreen.buttonSprite = null;
        GameScreen.iconBlock8 = null;
        itemImage2 = null;
        itemImage5 = null;
        itemImage6 = null;
        itemImage7 = null;
        itemImage9 = null;
        itemImage3 = null;
        itemImage4 = null;
        itemImage0 = null;
        itemImage1 = null;
        itemImage8 = null;
        promptIcon = null;
        machineImage = null;
        trayImage = null;
        flashImage = null;
        slotImage = null;
        halfBadgeImage = null;
        chuteImage = null;
        beltImage = null;
        baseImage = null;
        if (finished) {
            if (!BattleScreen.timedMode) {
                if (curGroup == 1) {
                    int count;
                    // Keeps the last ten results per GameScreen.currentSlot and activeScreenIndex:
                    // below ten the new result is appended at index count; otherwise entries 1 to
                    // 9 move down to 0 to 8 and the new one goes to 9. The counter keeps growing
                    // past 10, so once full every later result takes the shifting path. The A
                    // arrays below follow the same rule.
                    if ((count = GameScreen.scoreB[GameScreen.currentSlot][GameScreen.activeScreenIndex]) < 10) {
                        GameScreen.timesB[GameScreen.currentSlot][GameScreen.activeScreenIndex][count] = resultPercent;
                        GameScreen.flagsB[GameScreen.currentSlot][GameScreen.activeScreenIndex][count] = GameScreen.paused;
                        GameScreen.scoreB[GameScreen.currentSlot][GameScreen.activeScreenIndex]++;
                    } else {
                        for (int k = 0; k < 9; k++) {
                            GameScreen.timesB[GameScreen.currentSlot][GameScreen.activeScreenIndex][k] = GameScreen.timesB[GameScreen.currentSlot][GameScreen.activeScreenIndex][k + 1];
                            GameScreen.flagsB[GameScreen.currentSlot][GameScreen.activeScreenIndex][k] = GameScreen.flagsB[GameScreen.currentSlot][GameScreen.activeScreenIndex][k + 1];
                        }
                        GameScreen.timesB[GameScreen.currentSlot][GameScreen.activeScreenIndex][9] = resultPercent;
                        GameScreen.flagsB[GameScreen.currentSlot][GameScreen.activeScreenIndex][9] = GameScreen.paused;
                        GameScreen.scoreB[GameScreen.currentSlot][GameScreen.activeScreenIndex] = count + 1;
                    }
                    // Only the latest result per difficulty is kept here, in the first entry.
                    if (!hardMode) {
                        GameScreen.lastResultB[GameScreen.currentSlot][GameScreen.activeScreenIndex][0] = resultPercent;
                    } else {
                        GameScreen.lastResultBHard[GameScreen.currentSlot][GameScreen.activeScreenIndex][0] = resultPercent;
                    }
                } else {
                    int count;
                    if ((count = GameScreen.scoreA[GameScreen.currentSlot][GameScreen.activeScreenIndex]) < 10) {
                        GameScreen.timesA[GameScreen.currentSlot][GameScreen.activeScreenIndex][count] = resultPercent;
                        GameScreen.flagsA[GameScreen.currentSlot][GameScreen.activeScreenIndex][count] = GameScreen.paused;
                        GameScreen.scoreA[GameScreen.currentSlot][GameScreen.activeScreenIndex]++;
                    } else {
                        for (int k = 0; k < 9; k++) {
                            GameScreen.timesA[GameScreen.currentSlot][GameScreen.activeScreenIndex][k] = GameScreen.timesA[GameScreen.currentSlot][GameScreen.activeScreenIndex][k + 1];
                            GameScreen.flagsA[GameScreen.currentSlot][GameScreen.activeScreenIndex][k] = GameScreen.flagsA[GameScreen.currentSlot][GameScreen.activeScreenIndex][k + 1];
                        }
                        GameScreen.timesA[GameScreen.currentSlot][GameScreen.activeScreenIndex][9] = resultPercent;
                        GameScreen.flagsA[GameScreen.currentSlot][GameScreen.activeScreenIndex][9] = GameScreen.paused;
                        GameScreen.scoreA[GameScreen.currentSlot][GameScreen.activeScreenIndex] = count + 1;
                    }
                    if (!hardMode) {
                        GameScreen.lastResultA[GameScreen.currentSlot][GameScreen.activeScreenIndex][0] = resultPercent;
                    } else {
                        GameScreen.lastResultAHard[GameScreen.currentSlot][GameScreen.activeScreenIndex][0] = resultPercent;
                    }
                }
                // Persists the history, then moves to screen 203 and returns.
                SaveManager.save();
                BattleScreen.setScreen(203);
                BattleScreen.enterScreen(203);
                BattleScreen.redrawNeeded = false;
                return;
            }
            // Timed mode keeps no history and does not save: the score fills this round's entry of
            // BattleScreen.roundScores and the screen moves to 206.
            BattleScreen.roundScores[BattleScreen.roundIndex] = resultPercent;
            BattleScreen.setScreen(206);
            BattleScreen.enterScreen(206);
            BattleScreen.redrawNeeded = false;
        }
    }

    /**
     * Polled for completion: returns -1 until stage 11, then sets GameScreen's transition state,
     * marks the session finished and returns 3. releaseImages stores the result only after this
     * has happened.
     */
    public final int checkFinished() {
        if (stage == 11) {
            GameScreen.transitionDone = false;
            GameScreen.nextState = 3;
            GameScreen.gameState = 2;
            BattleScreen.nameEditState = true;
            finished = true;
            return 3;
        }
        return -1;
    }

    /**
     * Paints one frame: header and title, then either one loading step or one stage step. Input,
     * timers and stage changes are all handled here, so the session advances only as frames are
     * painted; slides and bar animations are counted in frames, the countdown, scene and answer
     * limits in milliseconds.
     */
    public final void paint(Graphics graphics) {
        DrawUtil.saveClip(graphics);
        DrawUtil.setClip(graphics, 0, 0, View_Width, View_Height);
        // Both helpers return the vertical position they end at, and all later layout hangs off
        // contentTop and topOffset.
        contentTop = BattleScreen.paintHeaderBand(graphics, false, false);
        topOffset = BattleScreen.paintTopBar(graphics);
        GameScreen.fontList.drawText(graphics, titleTextId, View_Width >> 5, GameScreen.fontList.lineHeight / 3 + topOffset, View_Width, 4, 0);
        // The marker icon after the title appears whenever GameScreen.paused is set, except in
        // timed stage 3.
        if (!BattleScreen.timedMode) {
            if (GameScreen.paused) {
                int iconX = (View_Width >> 5) + GameScreen.fontList.stringWidth(GameScreen.getString(titleTextId).toCharArray());
                int iconY = GameScreen.fontList.lineHeight / 3 + (GameScreen.fontList.lineHeight - BattleScreen.markerIcon.getHeight() >> 1) + topOffset;
                DrawUtil.drawImage(graphics, BattleScreen.markerIcon, iconX, iconY);
            }
        } else if (GameScreen.paused && BattleScreen.timedStage != 3) {
            int iconX = (View_Width >> 5) + GameScreen.fontList.stringWidth(GameScreen.getString(titleTextId).toCharArray());
            int iconY = GameScreen.fontList.lineHeight / 3 + (GameScreen.fontList.lineHeight - BattleScreen.markerIcon.getHeight() >> 1) + topOffset;
            DrawUtil.drawImage(graphics, BattleScreen.markerIcon, iconX, iconY);
        }
        switch (phase) {
            case 1:
                // Loads one resource per frame while the spinner runs.
                switch (loadStep) {
                    // Each step loads at most one image and skips it when already loaded. There is
                    // no step 18, so that frame loads nothing.
                    case 0:
                        if (GameScreen.markSprite == null) {
                            GameScreen.markSprite = new Sprite(62, 16, 4, 1);
                        }
                        break;
                    case 1:
                        if (GameScreen.buttonSprite == null) {
                            GameScreen.buttonSprite = new Sprite(63, 16, 1, 5);
                        }
                        break;
                    case 2:
                        if (GameScreen.iconBlock8 == null) {
                            GameScreen.iconBlock8 = Assets.loadImage(65, 16);
                        }
                        break;
                    case 3:
                        if (GameScreen.iconBlock9 == null) {
                            GameScreen.iconBlock9 = Assets.loadImage(64, 16);
                        }
                        break;
                    case 4:
                        if (GameScreen.floorTile == null) {
                            GameScreen.floorTile = Assets.loadImage(67, 16);
                        }
                        break;
                    case 5:
                        if (itemImage2 == null) {
                            itemImage2 = Assets.loadImage(118, 20);
                        }
                        break;
                    case 6:
                        if (itemImage5 == null) {
                            itemImage5 = Assets.loadImage(115, 20);
                        }
                        break;
                    case 7:
                        if (itemImage6 == null) {
                            itemImage6 = Assets.loadImage(116, 20);
                        }
                        break;
                    case 8:
                        if (itemImage7 == null) {
                            itemImage7 = Assets.loadImage(117, 20);
                        }
                        break;
                    case 9:
                        if (itemImage9 == null) {
                            itemImage9 = Assets.loadImage(120, 20);
                        }
                        break;
                    case 10:
                        if (itemImage3 == null) {
                            itemImage3 = Assets.loadImage(80, 17);
                        }
                        break;
                    case 11:
                        if (itemImage4 == null) {
                            itemImage4 = Assets.loadImage(82, 17);
                        }
                        break;
                    case 12:
                        if (itemImage0 == null) {
                            itemImage0 = Assets.loadImage(75, 17);
                        }
                        break;
                    case 13:
                        if (itemImage1 == null) {
                            itemImage1 = Assets.loadImage(77, 17);
                        }
                        break;
                    case 14:
                        if (itemImage8 == null) {
                            itemImage8 = Assets.loadImage(85, 17);
                        }
                        break;
                    case 15:
                        if (promptIcon == null) {
                            promptIcon = Assets.loadImage(76, 17);
                        }
                        break;
                    case 16:
                        if (machineImage == null) {
                            machineImage = Assets.loadImage(78, 17);
                        }
                        break;
                    case 17:
                        if (trayImage == null) {
                            trayImage = Assets.loadImage(79, 17);
                        }
                        break;
                    case 19:
                        if (flashImage == null) {
                            flashImage = Assets.loadImage(81, 17);
                        }
                        break;
                    case 20:
                        if (slotImage == null) {
                            slotImage = Assets.loadImage(83, 17);
                        }
                        break;
                    case 21:
                        if (halfBadgeImage == null) {
                            halfBadgeImage = Assets.loadImage(84, 17);
                        }
                        break;
                    case 22:
                        if (chuteImage == null) {
                            chuteImage = Assets.loadImage(86, 17);
                        }
                        break;
                    case 23:
                        if (beltImage == null) {
                            beltImage = Assets.loadImage(87, 17);
                        }
                        break;
                    case 24:
                        if (baseImage == null) {
                            baseImage = Assets.loadImage(88, 17);
                        }
                        break;
                    default:
                        break;
                }
                // Steps 0 to 24 take 25 frames and phase 2 starts on the following one; pausedTime
                // is cleared so pauses during loading never count against later timers.
                loadStep++;
                if (loadStep > 24) {
                    phase = 2;
                    pausedTime = 0L;
                }
                // Centres the progress frame and the spinner on the view, advancing the spinner
                // one frame per paint.
                DrawUtil.drawImage(graphics, GameScreen.progressFrame, View_Width - GameScreen.progressFrame.getWidth() >> 1, View_Height - GameScreen.progressFrame.getHeight() >> 1);
                GameScreen.spinnerSprite.drawFrame(graphics, spinnerFrame, View_Width - GameScreen.spinnerSprite.getFrameWidth() >> 1, View_Height - GameScreen.spinnerSprite.getFrameHeight() >> 1);
                spinnerFrame = (spinnerFrame + 1) % GameScreen.spinnerSprite.getFrameCount();
                break;
            case 2: {
                // Top of the 260-pixel answer box, the vertical origin for the reels, scene and
                // buttons.
                int boxTop = contentTop + bandHeight;
                // Soft keys are folded into pendingKey as -7 and -6; when both checks report a
                // press, the later -6 wins.
                if (GameScreen.checkPressA()) {
                    GameScreen.pendingKey = -7;
                }
                if (GameScreen.checkPressB()) {
                    GameScreen.pendingKey = -6;
                }
                // Input is handled before drawing, so a stage change made here is already drawn in
                // this frame.
                switch (stage) {
                    case 5:
                        switch (GameScreen.pendingKey) {
                            case -7:
                            case -5:
                            case 5994:
                                // A confirm while the item slots show skips the rest of
                                // sceneTimerlimit and starts the slide to the scene. In group 1 a
                                // confirm during the tray scene goes straight to the buttons; the
                                // other groups must wait for the last item to land.
                                if (sceneId == 0) {
                                    sceneId = 1;
                                    sceneStartTime = -1L;
                                    pausedTime = 0L;
                                }
                                if (curGroup == 1 && sceneId == 2) {
                                    stage = 6;
                                    sceneStartTime = -1L;
                                    pausedTime = 0L;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        // A touch found by the previous frame's drawChoiceButtons becomes the
                        // matching digit key, 49 to 57 for buttons 1 to 9, so touch and keypad
                        // share the path below.
                        switch (touchedButton) {
                            case 1:
                                GameScreen.pendingKey = 49;
                                break;
                            case 2:
                                GameScreen.pendingKey = 50;
                                break;
                            case 3:
                                GameScreen.pendingKey = 51;
                                break;
                            case 4:
                                GameScreen.pendingKey = 52;
                                break;
                            case 5:
                                GameScreen.pendingKey = 53;
                                break;
                            case 6:
                                GameScreen.pendingKey = 54;
                                break;
                            case 7:
                                GameScreen.pendingKey = 55;
                                break;
                            case 8:
                                GameScreen.pendingKey = 56;
                                break;
                            case 9:
                                GameScreen.pendingKey = 57;
                                break;
                            default:
                                break;
                        }
                        touchedButton = -1;
                        switch (GameScreen.pendingKey) {
                            case 49:
                                selectedIndex = 1;
                                break;
                            case 50:
                                selectedIndex = 2;
                                break;
                            case 51:
                                selectedIndex = 3;
                                break;
                            case 52:
                                selectedIndex = 4;
                                break;
                            case 53:
                                selectedIndex = 5;
                                break;
                            case 54:
                                selectedIndex = 6;
                                break;
                            case 55:
                                selectedIndex = 7;
                                break;
                            case 56:
                                selectedIndex = 8;
                                break;
                            case 57:
                                selectedIndex = 9;
                                break;
                            default:
                                break;
                        }
                        // Digits beyond the number of shown buttons are ignored.
                        if (selectedIndex > buttonCount) {
                            selectedIndex = 0;
                        }
                        // Any accepted answer moves to feedback and freezes the timed budget at
                        // its current value. Only a correct answer adds its pause-corrected
                        // duration: started at 10000, answered at 12500 with 300 ms of pauses
                        // gives 12200 - 10000 = 2200.
                        if (selectedIndex != 0) {
                            if (BattleScreen.timedMode && BattleScreen.timedStage == 0) {
                                savedTimeLeft = BattleScreen.timedLeft;
                            }
                            stage = 8;
                            if (selectedIndex == targetIndex) {
                                answerTime = System.currentTimeMillis() - pausedTime;
                                pausedTime = 0L;
                                totalAnswerTime += answerTime - answerStartTime;
                            }
                        }
                        break;
                    case 8:
                        // Confirm or any digit during feedback cuts the hold short.
                        switch (GameScreen.pendingKey) {
                            case -7:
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
                            case 5994:
                                stage = 9;
                                spinTick = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                // Drawing and animation for the current stage; each animated stage advances
                // spinTick once per frame and hands over at its limit.
                switch (stage) {
                    case 0: {
                        // Opening animation: the bars grow from the centre line.
                        int barWidth = View_Width + 4;
                        // First half: two 4-pixel bars widen from the view centre by barWidth / 4
                        // per tick. With View_Width 240, barWidth is 244 and the width runs 0,
                        // 122, 244, 366 over ticks 0 to 3.
                        if (spinTick < spinSteps >> 1) {
                            DrawUtil.drawBar(graphics, (View_Width >> 1) - barWidth / (spinSteps >> 1) * spinTick, contentTop + (bandHeight >> 1) - 2,
                                    barWidth / (spinSteps >> 1) * spinTick << 1, 4, GameScreen.barGreen);
                            DrawUtil.drawBar(graphics, (View_Width >> 1) - barWidth / (spinSteps >> 1) * spinTick, contentTop + bandHeight + 130 - 2,
                                    barWidth / (spinSteps >> 1) * spinTick << 1, 4, GameScreen.barRed);
                            spinTick++;
                            break;
                        }
                        // Second half: the top bar opens around the band centre, bandHeight / 4
                        // taller per tick, and the bottom bar 65 pixels per tick around the box
                        // centre. With bandHeight 100 at tick 5 the top bar is 25 high and starts
                        // 12 above the centre; the zero height at tick 4 is drawn as a 4-pixel
                        // line moved up by 2.
                        int topY = contentTop + (bandHeight >> 1)
                                - (int) ((float) (bandHeight >> 1) / (spinSteps >> 1) * (spinTick - (spinSteps >> 1)));
                        int topWidth = View_Width + 4;
                        int topHeight;
                        if ((topHeight = (int) ((float) bandHeight / (spinSteps >> 1) * (spinTick - (spinSteps >> 1)))) <= 4) {
                            topHeight = 4;
                            topY -= 2;
                        }
                        DrawUtil.drawBar(graphics, -2, topY, topWidth, topHeight, GameScreen.barGreen);
                        int bottomY = contentTop + bandHeight + 130 - (int) (130.0F / (spinSteps >> 1) * (spinTick - (spinSteps >> 1)));
                        int bottomWidth = View_Width + 4;
                        int bottomHeight;
                        if ((bottomHeight = (int) (260.0F / (spinSteps >> 1) * (spinTick - (spinSteps >> 1)))) <= 4) {
                            bottomHeight = 4;
                            bottomY -= 2;
                        }
                        DrawUtil.drawBar(graphics, -2, bottomY, bottomWidth, bottomHeight, GameScreen.barRed);
                        // The credits show only through the opened part of the bottom bar, inside
                        // a 2-pixel border.
                        if (bottomHeight > 4) {
                            DrawUtil.saveClip(graphics);
                            DrawUtil.setClip(graphics, 0, bottomY + 2, View_Width, bottomHeight - 4);
                            GameScreen.drawCredits(graphics, contentTop + bandHeight + 2);
                            DrawUtil.restoreClip(graphics);
                        }
                        // The last frame drawn here is tick 7, with the bottom bar 195 pixels
                        // high; stage 1 then paints the full box.
                        if (spinTick < spinSteps - 1) {
                            spinTick++;
                            break;
                        }
                        spinTick = 0;
                        stage = 1;
                        break;
                    }
                    case 1: {
                        // Slides the countdown in from the right: offsetX falls by View_Width / 8
                        // per tick, from View_Width at tick 0 to 0 at tick 8.
                        int offsetX = View_Width - (int) ((float) View_Width / spinSteps * spinTick);
                        drawBackground(graphics);
                        drawHighlight(graphics, true);
                        DrawUtil.drawImage(graphics, GameScreen.progressFrame, offsetX + (View_Width >> 1) - (GameScreen.progressFrame.getWidth() >> 1),
                                boxTop + 130 - (GameScreen.progressFrame.getHeight() >> 1));
                        GameScreen.fontTiny.drawGlyphs(graphics, GameScreen.fontTiny.toGlyphs(startCount + ""),
                                offsetX + (View_Width >> 1) - (GameScreen.fontTiny.stringWidth(startCount + "") >> 1),
                                boxTop + 130 - (GameScreen.fontTiny.getHeight() >> 1));
                        if (spinTick < spinSteps) {
                            spinTick++;
                            break;
                        }
                        spinTick = 0;
                        stage = 2;
                        // The countdown clock starts only after the slide, and pausedTime is
                        // cleared so pauses count from this moment.
                        countdownStart = System.currentTimeMillis();
                        pausedTime = 0L;
                        break;
                    }
                    case 2: {
                        // firstFrame is never set back, so the sound plays only on the first
                        // countdown of an instance.
                        if (firstFrame) {
                            Sound.play(2, 0);
                            firstFrame = false;
                        }
                        // Counts whole seconds down from startCount, pause-corrected: 2500 ms
                        // after the start with 400 ms of pauses gives 3 - 2100 / 1000 = 2.
                        remainingCount = (int) (startCount - (System.currentTimeMillis() - countdownStart - pausedTime) / 1000L);
                        drawBackground(graphics);
                        drawHighlight(graphics, true);
                        DrawUtil.drawImage(graphics, GameScreen.progressFrame, (View_Width >> 1) - (GameScreen.progressFrame.getWidth() >> 1),
                                boxTop + 130 - (GameScreen.progressFrame.getHeight() >> 1));
                        GameScreen.fontTiny.drawGlyphs(graphics, GameScreen.fontTiny.toGlyphs(remainingCount + ""),
                                (View_Width >> 1) - (GameScreen.fontTiny.stringWidth(remainingCount + "") >> 1),
                                boxTop + 130 - (GameScreen.fontTiny.getHeight() >> 1));
                        if (remainingCount <= 0) {
                            spinTick = 0;
                            remainingCount = 0;
                            stage = 3;
                            countdownStart = System.currentTimeMillis();
                        }
                        break;
                    }
                    case 3: {
                        // Slides the finished countdown out to the left over the same 9 frames,
                        // still showing 0.
                        int offsetX = -(int) ((float) View_Width / spinSteps * spinTick);
                        drawBackground(graphics);
                        drawHighlight(graphics, true);
                        DrawUtil.drawImage(graphics, GameScreen.progressFrame, offsetX + (View_Width >> 1) - (GameScreen.progressFrame.getWidth() >> 1),
                                boxTop + 130 - (GameScreen.progressFrame.getHeight() >> 1));
                        GameScreen.fontTiny.drawGlyphs(graphics, GameScreen.fontTiny.toGlyphs(remainingCount + ""),
                                offsetX + (View_Width >> 1) - (GameScreen.fontTiny.stringWidth(remainingCount + "") >> 1),
                                boxTop + 130 - (GameScreen.fontTiny.getHeight() >> 1));
                        if (spinTick < spinSteps) {
                            spinTick++;
                            break;
                        }
                        spinTick = 0;
                        stage = 4;
                        pausedTime = 0L;
                        break;
                    }
                    case 4: {
                        touchedButton = -1;
                        drawCounters(graphics);
                        drawGauge(graphics);
                        // Builds the new round once per pass through stage 4, before anything that
                        // reads the round data is drawn.
                        if (flipflop) {
                            if (curGroup == 1) {
                                setupRoundsA();
                            } else {
                                setupRoundsB();
                            }
                            flipflop = !flipflop;
                        }
                        int offsetX = View_Width - (int) ((float) View_Width / spinSteps * spinTick);
                        GameScreen.setLastTouch(-1, 3);
                        // sceneId is 0 right after setup, so the question band is drawn during the
                        // slide-in.
                        if (sceneId == 0) {
                            drawBackground(graphics);
                            drawReelRow(graphics, offsetX, contentTop, bandHeight);
                        }
                        drawHighlight(graphics, true);
                        drawSpinReels(graphics, offsetX, boxTop);
                        if (spinTick < spinSteps) {
                            spinTick++;
                            break;
                        }
                        spinTick = 0;
                        stage = 5;
                        pausedTime = 0L;
                        break;
                    }
                    case 5: {
                        drawCounters(graphics);
                        drawGauge(graphics);
                        switch (sceneId) {
                            // Items stay in view until drawSpinReels sees sceneTimerlimit run out
                            // or a confirm key skips ahead, both setting sceneId 1.
                            case 0:
                                drawBackground(graphics);
                                drawReelRow(graphics, 0, contentTop, bandHeight);
                                drawHighlight(graphics, true);
                                drawSpinReels(graphics, 0, boxTop);
                                GameScreen.setLastTouch(4, 3);
                                break;
                            case 1: {
                                // Over the first four ticks the question band shrinks by
                                // bandHeight / 4 per tick (75, 50, 25, then the 4-pixel minimum
                                // with bandHeight 100) with the reel row clipped inside it;
                                // afterwards the whole area is barRed. Meanwhile the items leave
                                // to the left and the scene enters from the right.
                                int barWidth = View_Width + 4;
                                if (spinTick < spinSteps >> 1) {
                                    int top = contentTop;
                                    int height;
                                    if ((height = (int) ((float) bandHeight / (spinSteps >> 1) * ((spinSteps >> 1) - spinTick - 1)))
                                            <= 4) {
                                        height = 4;
                                    }
                                    DrawUtil.drawBar(graphics, -2, top, barWidth, height, GameScreen.barGreen);
                                    DrawUtil.saveClip(graphics);
                                    DrawUtil.setClip(graphics, 0, top + 2, View_Width, height - 4);
                                    drawReelRow(graphics, 0, contentTop - (bandHeight - height) / 2, height - 4);
                                    DrawUtil.restoreClip(graphics);
                                    DrawUtil.drawBar(graphics, -2, top + height, barWidth, bandHeight - height + 260, GameScreen.barRed);
                                } else {
                                    DrawUtil.drawBar(graphics, -2, contentTop, barWidth, bandHeight + 260, GameScreen.barRed);
                                }
                                drawSpinReels(graphics, -(int) ((float) View_Width / spinSteps * spinTick), boxTop);
                                drawWheelScene(graphics, View_Width - (int) ((float) View_Width / spinSteps * spinTick), boxTop);
                                GameScreen.setLastTouch(-1, 3);
                                if (spinTick < spinSteps) {
                                    spinTick++;
                                    break;
                                }
                                spinTick = 0;
                                // pausedTime is cleared but sceneStartTime is not: drawSpinReels
                                // stamped it during this slide, so group 1's 7000 ms scene timer
                                // counts from the start of the slide.
                                sceneId = 2;
                                pausedTime = 0L;
                                break;
                            }
                            // Group 1 shows the two trays and waits for the 7000 ms timer or a
                            // confirm key; the other groups play the dropping animation, whose
                            // last landed item moves on to stage 6.
                            case 2:
                                drawHighlight(graphics, false);
                                drawWheelScene(graphics, 0, boxTop);
                                if (curGroup == 1) {
                                    GameScreen.setLastTouch(4, 3);
                                    break;
                                }
                                GameScreen.setLastTouch(-1, 3);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 6: {
                        drawCounters(graphics);
                        drawGauge(graphics);
                        GameScreen.setLastTouch(-1, 3);
                        int barWidth = View_Width + 4;
                        // Mirror of the stage 5 slide: in the second half of the ticks the
                        // question band grows back to bandHeight, now showing the question because
                        // the stage is no longer 4 or 5.
                        if (spinTick >= spinSteps >> 1) {
                            int top = contentTop;
                            int height;
                            if ((height = (int) ((float) bandHeight / (spinSteps >> 1) * (spinTick - (spinSteps >> 1)))) <= 4) {
                                height = 4;
                                top -= 2;
                            }
                            DrawUtil.drawBar(graphics, -2, top, barWidth, height, GameScreen.barGreen);
                            DrawUtil.saveClip(graphics);
                            DrawUtil.setClip(graphics, 0, top + 2, View_Width, height - 4);
                            drawReelRow(graphics, 0, contentTop - (bandHeight - height) / 2, height - 4);
                            DrawUtil.restoreClip(graphics);
                            DrawUtil.drawBar(graphics, -2, top + height, barWidth, bandHeight - height + 260, GameScreen.barRed);
                        } else {
                            DrawUtil.drawBar(graphics, -2, contentTop, barWidth, bandHeight + 260, GameScreen.barRed);
                        }
                        // Group 1 moves the scene left and the other groups right; the buttons are
                        // drawn one view width left of the scene offset, so with direction 1 they
                        // travel from -View_Width to 0.
                        int direction = 1;
                        if (curGroup == 1) {
                            direction = -1;
                        }
                        drawWheelScene(graphics, direction * (int) ((float) View_Width / spinSteps * spinTick), boxTop);
                        drawChoiceButtons(graphics, direction * (int) ((float) View_Width / spinSteps * spinTick) - View_Width, boxTop);
                        if (spinTick < spinSteps) {
                            spinTick++;
                            break;
                        }
                        spinTick = 0;
                        stage = 7;
                        // The answer clock starts only when the buttons are fully in place.
                        answerStartTime = System.currentTimeMillis();
                        break;
                    }
                    case 7: {
                        drawCounters(graphics);
                        drawGauge(graphics);
                        GameScreen.setLastTouch(-1, 3);
                        drawBackground(graphics);
                        drawReelRow(graphics, 0, contentTop, bandHeight);
                        drawHighlight(graphics, true);
                        drawChoiceButtons(graphics, 0, boxTop);
                        break;
                    }
                    case 8: {
                        drawCounters(graphics);
                        drawGauge(graphics);
                        GameScreen.setLastTouch(4, 3);
                        drawBackground(graphics);
                        drawReelRow(graphics, 0, contentTop, bandHeight);
                        drawHighlight(graphics, true);
                        drawChoiceButtons(graphics, 0, boxTop);
                        // Holds the marked result for spinSteps2 + 1 frames unless a key cuts it
                        // short.
                        if (spinTick < spinSteps2) {
                            spinTick++;
                            break;
                        }
                        stage = 9;
                        spinTick = 0;
                        break;
                    }
                    case 9: {
                        drawCounters(graphics);
                        drawGauge(graphics);
                        int offsetX = -(int) ((float) View_Width / spinSteps * spinTick);
                        GameScreen.setLastTouch(-1, 3);
                        drawBackground(graphics);
                        drawReelRow(graphics, offsetX, contentTop, bandHeight);
                        drawHighlight(graphics, true);
                        drawChoiceButtons(graphics, offsetX, boxTop);
                        if (spinTick < spinSteps) {
                            spinTick++;
                            // From tick 7 on drawCounters paints over the round numbers; the flag
                            // is cleared again only when another round follows.
                            if (spinTick >= spinSteps - 1) {
                                hideTimer = true;
                            }
                        } else {
                            // Scoring happens only after the slide-out, on the ninth frame of
                            // stage 9.
                            if (selectedIndex == targetIndex) {
                                correctCount++;
                                penalty = false;
                            } else {
                                penalty = true;
                            }
                            spinTick = 0;
                            // With startRound 1 and roundCount 5, rounds continue through roundNr
                            // 5 and the session finishes after it.
                            if (roundNr < startRound - 1 + roundCount) {
                                if (BattleScreen.timedMode) {
                                    // In timed stage 0 a used-up budget ends the session before
                                    // the planned last round, and this path leaves resultPercent
                                    // as it was.
                                    if (BattleScreen.timedStage == 0 && BattleScreen.timedLeft < 0) {
                                        stage = 10;
                                        BattleScreen.timedDone = true;
                                    } else {
                                        stage = 4;
                                        roundNr++;
                                        flipflop = !flipflop;
                                        hideTimer = false;
                                    }
                                } else {
                                    stage = 4;
                                    roundNr++;
                                    flipflop = !flipflop;
                                    hideTimer = false;
                                }
                            } else {
                                // Score: share of correct answers plus a bonus for answering faster than slowMs.
                                float bonus = 100.0F / roundCount / 2.0F * ((slowMs * correctCount - totalAnswerTime) / 1000.0F) / roundCount;
                                // With roundCount 10, correctCount 8, slowMs 3000 and
                                // totalAnswerTime 16000 the bonus is 5 × 8 / 10 = 4 on a base of
                                // 80, giving 84. Answering slower than slowMs on average makes the
                                // bonus negative; the result is clamped to 0..100.
                                resultPercent = (int) (100.0F / roundCount * correctCount);
                                resultPercent = (int) (resultPercent + bonus);
                                if (resultPercent > 100) {
                                    resultPercent = 100;
                                } else if (resultPercent < 0) {
                                    resultPercent = 0;
                                }
                                stage = 10;
                            }
                            // In timed stage 2 a wrong answer ends the session at once, scored the
                            // same way as a normal finish, even when more rounds were planned.
                            if (BattleScreen.timedStage == 2 && penalty && BattleScreen.timedMode) {
                                stage = 10;
                                BattleScreen.timedDone = true;
                                float bonus = 100.0F / roundCount / 2.0F * ((slowMs * correctCount - totalAnswerTime) / 1000.0F) / roundCount;
                                resultPercent = (int) (100.0F / roundCount * correctCount);
                                resultPercent = (int) (resultPercent + bonus);
                                if (resultPercent > 100) {
                                    resultPercent = 100;
                                } else if (resultPercent < 0) {
                                    resultPercent = 0;
                                }
                                stage = 10;
                            }
                        }
                        // Cleared on every frame of stage 9, so no pause carries into the next
                        // round's timers.
                        pausedTime = 0L;
                        break;
                    }
                    case 10: {
                        // Closing animation: the bars shrink back to the centre line.
                        int barWidth = View_Width + 4;
                        // Reverse of stage 0: over the first four ticks both bars close toward
                        // their centres, with bandHeight 100 from 75 and 195 pixels down to the
                        // 4-pixel line; over the last four the lines shrink sideways to the
                        // centre.
                        if (spinTick < spinSteps >> 1) {
                            int topY = contentTop + (bandHeight >> 1)
                                    - (int) ((float) (bandHeight >> 1) / (spinSteps >> 1) * ((spinSteps >> 1) - spinTick - 1)) - 2;
                            int topWidth = View_Width + 4;
                            int topHeight;
                            if ((topHeight = (int) ((float) bandHeight / (spinSteps >> 1) * ((spinSteps >> 1) - spinTick - 1))) <= 4) {
                                topHeight = 4;
                                topY -= 2;
                            }
                            DrawUtil.drawBar(graphics, -2, topY, topWidth, topHeight, GameScreen.barGreen);
                            int bottomY = contentTop + bandHeight + 130 - (int) (130.0F / (spinSteps >> 1) * ((spinSteps >> 1) - spinTick - 1))
                                    - 2;
                            int bottomWidth = View_Width + 4;
                            int bottomHeight;
                            if ((bottomHeight = (int) (260.0F / (spinSteps >> 1) * ((spinSteps >> 1) - spinTick - 1))) <= 4) {
                                bottomHeight = 4;
                                bottomY -= 2;
                            }
                            DrawUtil.drawBar(graphics, -2, bottomY, bottomWidth, bottomHeight, GameScreen.barRed);
                            if (bottomHeight > 4) {
                                DrawUtil.saveClip(graphics);
                                DrawUtil.setClip(graphics, 0, bottomY + 2, View_Width, bottomHeight - 4);
                                GameScreen.drawCredits(graphics, contentTop + bandHeight + 2);
                                DrawUtil.restoreClip(graphics);
                            }
                            spinTick++;
                            break;
                        }
                        DrawUtil.drawBar(graphics,
                                (View_Width >> 1) - barWidth / (spinSteps >> 1) * ((spinSteps >> 1) - (spinTick - (spinSteps >> 1)) - 1),
                                contentTop + (bandHeight >> 1) - 2,
                                barWidth / (spinSteps >> 1) * ((spinSteps >> 1) - (spinTick - (spinSteps >> 1)) - 1) << 1, 4, GameScreen.barGreen);
                        DrawUtil.drawBar(graphics,
                                (View_Width >> 1) - barWidth / (spinSteps >> 1) * ((spinSteps >> 1) - (spinTick - (spinSteps >> 1)) - 1),
                                contentTop + bandHeight + 130 - 2,
                                barWidth / (spinSteps >> 1) * ((spinSteps >> 1) - (spinTick - (spinSteps >> 1)) - 1) << 1, 4, GameScreen.barRed);
                        // Stage 11 is then left for checkFinished to notice; paint draws nothing
                        // more for it.
                        if (spinTick < spinSteps - 1) {
                            spinTick++;
                            break;
                        }
                        spinTick = 0;
                        stage = 11;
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
        DrawUtil.restoreClip(graphics);
    }

    /**
     * Fills the question band with barGreen, two pixels past each side edge.
     */
    private void drawBackground(Graphics graphics) {
        DrawUtil.drawBar(graphics, -2, contentTop, View_Width + 4, bandHeight, GameScreen.barGreen);
    }

    /**
     * Draws the question band text, shifted by offsetX for slides. During stages 4 and 5 it shows
     * resultTextId, otherwise the round's question.
     */
    private void drawReelRow(Graphics graphics, int offsetX, int top, int height) {
        if (curGroup == 1) {
            int extraTextId = -1;
            int textId;
            // Group 1: the prompt chosen by setupRoundsA, followed by text 200 in compareMode 2.
            if (stage != 5 && stage != 4) {
                textId = promptTextId;
                if (compareMode == 2) {
                    extraTextId = 200;
                }
            } else {
                textId = resultTextId;
            }
            int lineOffset;
            if (View_Mode == 0) {
                lineOffset = 50;
            } else {
                lineOffset = 32;
            }
            int extraWidth = 0;
            int spaceWidth = GameScreen.fontAlt.stringWidth(GameScreen.fontAlt.toChars(" "));
            int textWidth = GameScreen.fontAlt.stringWidth(GameScreen.getString(textId).toCharArray());
            if (extraTextId != -1) {
                extraWidth = GameScreen.fontAlt.stringWidth(GameScreen.getString(extraTextId).toCharArray());
            }
            // If both texts together are wider than the view they go on two lines, at one and two
            // thirds of the band; if there is no extra text or the pair fits only without the
            // space between them, the prompt alone is drawn word-wrapped; otherwise both share one
            // centred line.
            if (extraTextId != -1 && View_Width < extraWidth + textWidth) {
                // Both texts on separate lines.
                int bandSize;
                if (View_Mode == 0) {
                    bandSize = 100;
                } else {
                    bandSize = 64;
                }
                int step = bandSize / 3;
                int lineY = top + step;
                int textX = (View_Width >> 1) - (textWidth >> 1) + offsetX;
                int textY = lineY - (GameScreen.fontAlt.lineHeight >> 1);
                GameScreen.fontAlt.drawText(graphics, textId, textX, textY, View_Width, 4, 0);
                int extraLineY = lineY + step;
                int extraX = (View_Width >> 1) - (extraWidth >> 1) + offsetX;
                int extraY = extraLineY - (GameScreen.fontAlt.lineHeight >> 1);
                GameScreen.fontAlt.drawText(graphics, extraTextId, extraX, extraY, View_Width, 4, 0);
            } else {
                if (extraTextId == -1 || View_Width < extraWidth + spaceWidth + textWidth) {
                    GameScreen.fontAlt.resetWrap();
                    int lines = GameScreen.fontAlt.wrapText(GameScreen.getString(textId).toCharArray(), View_Width, true);
                    GameScreen.fontAlt.drawWrapped(graphics, offsetX, contentTop, View_Width, height, 2, lines);
                    return;
                }
                int lineY = top + lineOffset;
                int textX = (View_Width >> 1) - (textWidth + spaceWidth + extraWidth >> 1) + offsetX;
                int textY = lineY - (GameScreen.fontAlt.lineHeight >> 1);
                GameScreen.fontAlt.drawText(graphics, textId, textX, textY, View_Width, 4, 0);
                int extraX = (View_Width >> 1) - (textWidth + spaceWidth + extraWidth >> 1) + offsetX + textWidth + spaceWidth;
                GameScreen.fontAlt.drawText(graphics, extraTextId, extraX, textY, View_Width, 4, 0);
            }
        } else {
            // Other groups: questionType 0 shows one composed sentence followed by promptIcon and
            // a question mark; the count questions show the prompt, the asked item's image, a
            // label, promptIcon and a question mark, split over two lines when View_Mode is 0.
            char[] questionMark = GameScreen.fontAlt.toChars(" ?");
            int questionWidth = GameScreen.fontAlt.stringWidth(questionMark);
            int spaceWidth = GameScreen.fontAlt.stringWidth(GameScreen.fontAlt.toChars(" "));
            Image image = null;
            if (stage == 4 || stage == 5) {
                GameScreen.fontAlt.resetWrap();
                int lines = GameScreen.fontAlt.wrapText(GameScreen.getString(resultTextId).toCharArray(), View_Width, true);
                GameScreen.fontAlt.drawWrapped(graphics, offsetX, contentTop, View_Width, height, 2, lines);
                return;
            }
            if (questionType == 0) {
                int lineOffset;
                if (View_Mode == 0) {
                    lineOffset = 50;
                } else {
                    lineOffset = 32;
                }
                // Built only once, since promptTextId, titlePartId and hintTextId keep their
                // values for these groups.
                if (composedText == null) {
                    composedText = Font.concat(GameScreen.getString(promptTextId).toCharArray(),
                            Font.concat(GameScreen.getString(titlePartId).toCharArray(), GameScreen.getString(hintTextId).toCharArray()));
                }
                int composedWidth;
                // The line is centred as a whole: every piece starts at View_Width / 2 -
                // totalWidth / 2 plus its running x.
                int totalWidth = (composedWidth = GameScreen.fontAlt.stringWidth(composedText)) + promptIcon.getWidth() + questionWidth;
                int lineY = top + lineOffset;
                GameScreen.fontAlt.drawChars(graphics, composedText, (View_Width >> 1) - (totalWidth >> 1) + offsetX,
                        lineY - (GameScreen.fontAlt.lineHeight >> 1), 0);
                int x = composedWidth;
                DrawUtil.drawImage(graphics, promptIcon, (View_Width >> 1) - (totalWidth >> 1) + offsetX + x, lineY - (promptIcon.getHeight() >> 1));
                x += promptIcon.getWidth();
                GameScreen.fontAlt.drawChars(graphics, questionMark, (View_Width >> 1) - (totalWidth >> 1) + offsetX + x,
                        lineY - (GameScreen.fontAlt.lineHeight >> 1), 0);
                return;
            }
            switch (questionItem) {
                case 0:
                    image = itemImage0;
                    break;
                case 1:
                    image = itemImage1;
                    break;
                case 2:
                    image = itemImage2;
                    break;
                case 3:
                    image = itemImage3;
                    break;
                case 4:
                    image = itemImage4;
                    break;
                case 5:
                    image = itemImage5;
                    break;
                case 6:
                    image = itemImage6;
                    break;
                case 7:
                    image = itemImage7;
                    break;
                case 8:
                    image = itemImage8;
                    break;
                case 9:
                    image = itemImage9;
                    break;
                default:
                    break;
            }
            int lineOffset;
            boolean twoLines;
            if (View_Mode == 0) {
                lineOffset = 33;
                twoLines = true;
            } else {
                lineOffset = 32;
                twoLines = false;
            }
            int promptWidth = GameScreen.fontAlt.stringWidth(GameScreen.getString(promptTextId).toCharArray()) + spaceWidth;
            int labelWidth = GameScreen.fontAlt.stringWidth(GameScreen.getString(labelTextId).toCharArray()) + spaceWidth;
            int lineWidth;
            // On two lines the first is centred on prompt and image only, and the second is
            // centred again on label, icon and question mark, with x restarting at 0 and 33 pixels
            // lower.
            if (twoLines) {
                lineWidth = promptWidth + image.getWidth();
            } else {
                lineWidth = promptWidth + image.getWidth() + spaceWidth + labelWidth + promptIcon.getWidth() + questionWidth;
            }
            int lineY = top + lineOffset;
            GameScreen.fontAlt.drawText(graphics, promptTextId, (View_Width >> 1) - (lineWidth >> 1) + offsetX,
                    lineY - (GameScreen.fontAlt.lineHeight >> 1), View_Width, 4, 0);
            int x = promptWidth;
            DrawUtil.drawImage(graphics, image, (View_Width >> 1) - (lineWidth >> 1) + offsetX + x, lineY - (image.getHeight() >> 1));
            if (twoLines) {
                x = 0;
                lineY += lineOffset;
                lineWidth = labelWidth + promptIcon.getWidth() + questionWidth;
            } else {
                x += image.getWidth() + spaceWidth;
            }
            GameScreen.fontAlt.drawText(graphics, labelTextId, (View_Width >> 1) - (lineWidth >> 1) + offsetX + x,
                    lineY - (GameScreen.fontAlt.lineHeight >> 1), View_Width, 4, 0);
            x += labelWidth;
            DrawUtil.drawImage(graphics, promptIcon, (View_Width >> 1) - (lineWidth >> 1) + offsetX + x, lineY - (promptIcon.getHeight() >> 1));
            x += promptIcon.getWidth();
            GameScreen.fontAlt.drawChars(graphics, questionMark, (View_Width >> 1) - (lineWidth >> 1) + offsetX + x,
                    lineY - (GameScreen.fontAlt.lineHeight >> 1), 0);
        }
    }

    /**
     * With bottomOnly the barRed fill covers only the 260-pixel answer box below the band;
     * otherwise it covers band and box together.
     */
    private void drawHighlight(Graphics graphics, boolean bottomOnly) {
        int top = contentTop;
        if (bottomOnly) {
            if (View_Mode == 0) {
                top += 100;
            } else {
                top += 64;
            }
            DrawUtil.drawBar(graphics, -2, top, View_Width + 4, 260, GameScreen.barRed);
            return;
        }
        DrawUtil.drawBar(graphics, -2, top, View_Width + 4, bandHeight + 260, GameScreen.barRed);
    }

    /**
     * Draws every item with a non-zero value into a 2 × 2 grid: even slots in the left column and
     * odd slots in the right, a quarter of GameData.screenWidth from the centre, slots 0 and 1 in
     * the upper row and the rest below. Each slot shows the item image above slotImage and the
     * value followed by the euro sign.
     */
    private void drawSpinReels(Graphics graphics, int offsetX, int offsetY) {
        int columnOffset = GameData.screenWidth >> 2;
        int slot = 0;
        Image image = null;
        long elapsed = 0L;
        // Only stage 5 runs the display timer; during the stage 4 slide elapsed stays 0.
        if (stage == 5) {
            if (sceneStartTime == -1L) {
                sceneStartTime = System.currentTimeMillis();
                pausedTime = 0L;
            }
            elapsed = System.currentTimeMillis() - sceneStartTime - pausedTime;
        }
        for (int item = 0; item < 10; item++) {
            if (reels_numbers[item * 5] != 0) {
                switch (reels_numbers[item * 5 + 1]) {
                    case 0:
                        image = itemImage0;
                        break;
                    case 1:
                        image = itemImage1;
                        break;
                    case 2:
                        image = itemImage2;
                        break;
                    case 3:
                        image = itemImage3;
                        break;
                    case 4:
                        image = itemImage4;
                        break;
                    case 5:
                        image = itemImage5;
                        break;
                    case 6:
                        image = itemImage6;
                        break;
                    case 7:
                        image = itemImage7;
                        break;
                    case 8:
                        image = itemImage8;
                        break;
                    case 9:
                        image = itemImage9;
                        break;
                    default:
                        break;
                }
                DrawUtil.drawImage(graphics, image,
                        slot % 2 == 0 ? offsetX + (View_Width >> 1) - columnOffset - (slotImage.getWidth() >> 2) - (image.getWidth() >> 1)
                        : offsetX + (View_Width >> 1) + columnOffset - (slotImage.getWidth() >> 2) - (image.getWidth() >> 1),
                        slot < 2 ? offsetY + 65 - image.getHeight() : offsetY + 130 + 65 - image.getHeight());
                DrawUtil.drawImage(graphics, slotImage,
                        slot % 2 == 0 ? offsetX + (View_Width >> 1) - columnOffset - (slotImage.getWidth() >> 1)
                        : offsetX + (View_Width >> 1) + columnOffset - (slotImage.getWidth() >> 1), slot < 2 ? offsetY + 65 : offsetY + 130 + 65);
                int[] glyphs = GameScreen.digitFont.toGlyphs(new StringBuffer().append(reels_numbers[item * 5]).append("\u20ac").toString());
                GameScreen.digitFont.drawGlyphs(graphics, glyphs,
                        (slot % 2 == 0 ? offsetX + (View_Width >> 1) - columnOffset : offsetX + (View_Width >> 1) + columnOffset) + (slotImage.getWidth() >> 1)
                        - (GameScreen.digitFont.stringWidth(glyphs) >> 1) - (slotImage.getWidth() >> 1),
                        (slot < 2 ? offsetY + 65 : offsetY + 130 + 65) + (slotImage.getHeight() >> 1) - (GameScreen.digitFont.getHeight() >> 1));
                // In hard mode outside group 1, items whose value was halved for the sum carry
                // halfBadgeImage at the slot's corner.
                if (hardMode && curGroup != 1 && remainingButtonIndicesline[item] == 1) {
                    int slotX = slot % 2 == 0 ? offsetX + (View_Width >> 1) - columnOffset - (slotImage.getWidth() >> 1)
                            : offsetX + (View_Width >> 1) + columnOffset - (slotImage.getWidth() >> 1);
                    int slotY = slot < 2 ? offsetY + 65 : offsetY + 130 + 65;
                    int badgeX = slotX + (halfBadgeImage.getHeight() >> 2) * 3;
                    int badgeY = slotY - halfBadgeImage.getWidth() + (slotImage.getWidth() >> 2) + 4;
                    DrawUtil.drawImage(graphics, halfBadgeImage, badgeX, badgeY);
                }
                slot++;
            }
        }
        // Once the items have been shown for sceneTimerlimit ms, pause-corrected, stage 5 moves to
        // the slide and the timer is rearmed for it.
        if (elapsed >= sceneTimerlimit) {
            sceneId = 1;
            sceneStartTime = -1L;
            pausedTime = 0L;
        }
    }

    /**
     * Group 1 draws the two trays. Other groups draw floor tiles, baseImage, machineImage,
     * chuteImage, seven beltImage segments and trayImage, and once sceneId is 2 they animate every
     * unit in reelsPicture falling to the chute end and sliding onto its own place on the tray.
     */
    private void drawWheelScene(Graphics graphics, int offsetX, int offsetY) {
        if (curGroup == 1) {
            long elapsed = 0L;
            if (sceneId == 2) {
                if (sceneStartTime == -1L) {
                    sceneStartTime = System.currentTimeMillis();
                    pausedTime = 0L;
                }
                elapsed = System.currentTimeMillis() - sceneStartTime - pausedTime;
            }
            // Tray 1 sits at 71 % of the view width and 53 below offsetY, tray 2 at 38 % and 120
            // below; their label digits match the two buttons of compareModes 0 and 1.
            int leftX = (int) (View_Width * 0.71);
            int rightX = (int) (View_Width * 0.38);
            drawResultPanel(graphics, offsetX + leftX, offsetY + 53, leftSlots, 1);
            drawResultPanel(graphics, offsetX + rightX, offsetY + 120, rightSlots, 2);
            // elapsed stays 0 until sceneId 2, so the switch to stage 6 can only happen while the
            // trays are fully shown.
            if (elapsed >= 7000L) {
                stage = 6;
                sceneStartTime = -1L;
                pausedTime = 0L;
            }
            return;
        }
        int row = 1;
        int column = -1;
        int rowStepX = -(trayImage.getWidth() / 5);
        int rowStepY = -(trayImage.getHeight() / 11);
        int columnStepX = trayImage.getWidth() / 7;
        int columnStepY = -(trayImage.getHeight() / 12);
        Image image = null;
        long now = System.currentTimeMillis();
        // Every scene part uses fixed pixel offsets from this origin, which lies 240 pixels left
        // of the view centre.
        int originX = offsetX + (View_Width >> 1) - 240;
        int originY = offsetY - bandHeight + (bandHeight + 260 >> 1) - 242;
        int chuteEndX = originX + 218 + (beltImage.getWidth() >> 1) - 90;
        int chuteEndY = originY + 113 + (beltImage.getHeight() >> 2) + 45;
        // Units start 324 pixels right of and 162 above the chute end and move in a straight line
        // to it.
        int dropStartX = chuteEndX + 324;
        int dropStartY = chuteEndY - 162;
        int dropDeltaX = chuteEndX - dropStartX;
        int dropDeltaY = chuteEndY - dropStartY;
        // Reference point on the tray from which rows and columns of landed units are measured in
        // fractions of trayImage's size.
        int trayX = originX + (int) (trayImage.getWidth() * 0.55);
        int trayY = originY + 198 + (int) (trayImage.getHeight() * 0.675);
        // Runs once per round, on the first frame of sceneId 2, since setupRoundsB sets every
        // entry to -1. With pictures 3, 3, 5 the starts are t, t + 625 and t + 1875.
        if (sceneId == 2 && reelsOrder[0] == -1L) {
            // Schedule the drop time of every item; a new kind of item waits longer.
            reelsOrder[0] = now;
            for (int k = 1; k < reelsOrder.length; k++) {
                if (reelsPicture[k] == reelsPicture[k - 1]) {
                    reelsOrder[k] = reelsOrder[k - 1] + showDelList;
                } else {
                    reelsOrder[k] = reelsOrder[k - 1] + hadStop;
                }
            }
        }
        DrawUtil.saveClip(graphics);
        // Clipped to band and box minus a 2-pixel border, so large scene parts and units near the
        // edges stay out of the header.
        DrawUtil.setClip(graphics, 0, offsetY - bandHeight + 2, View_Width, bandHeight + 260 - 4);
        int tile = 5;
        // Lays floor tiles along two diagonals from a common corner, tile 4 down to 0, with two
        // extra tiles filling gaps.
        do {
            if (--tile == 4) {
                DrawUtil.drawImage(graphics, GameScreen.floorTile, originX + 237 + 124 - 37, originY + 305 - 68 - 15);
            }
            DrawUtil.drawImage(graphics, GameScreen.floorTile, originX + 237 + tile * 31, originY + 305 - tile * 17);
            if (tile < 4) {
                if (tile == 3) {
                    DrawUtil.drawImage(graphics, GameScreen.floorTile, originX + 237 - 111 + 31, originY + 305 - 45 - 17);
                }
                DrawUtil.drawImage(graphics, GameScreen.floorTile, originX + 237 - tile * 37, originY + 305 - tile * 15);
            }
        } while (tile > 0);
        DrawUtil.drawImage(graphics, baseImage, originX + 202, originY + 201);
        DrawUtil.drawImage(graphics, machineImage, originX + 186, originY + 35);
        DrawUtil.drawImage(graphics, chuteImage, originX + 134, originY + 130);
        for (int k = 0; k < 7; k++) {
            DrawUtil.drawImage(graphics, beltImage, originX + 218 + k * 36, originY + 113 + k * -18);
        }
        DrawUtil.drawImage(graphics, trayImage, originX, originY + 198);
        if (sceneId == 2) {
            // Units are visited from last to first, so earlier-scheduled ones are painted over
            // later ones. row starts at 1 for the last picture and drops by one each time the
            // picture changes, and column restarts at -1 for the first unit of each picture, so
            // each picture fills its own tray row.
            for (int k = reelsOrder.length - 1; k >= 0; k--) {
                int age = (int) (now - reelsOrder[k] - pausedTime);
                if (k != reelsOrder.length - 1 && reelsPicture[k] != reelsPicture[k + 1]) {
                    row--;
                    column = -1;
                }
                // Units whose start time has not come yet are not drawn but still take their
                // column.
                if (age >= 0) {
                    switch (reelsPicture[k]) {
                        case 0:
                            image = itemImage0;
                            break;
                        case 1:
                            image = itemImage1;
                            break;
                        case 2:
                            image = itemImage2;
                            break;
                        case 3:
                            image = itemImage3;
                            break;
                        case 4:
                            image = itemImage4;
                            break;
                        case 5:
                            image = itemImage5;
                            break;
                        case 6:
                            image = itemImage6;
                            break;
                        case 7:
                            image = itemImage7;
                            break;
                        case 8:
                            image = itemImage8;
                            break;
                        case 9:
                            image = itemImage9;
                            break;
                        default:
                            break;
                    }
                    // Falling part: progress runs 0 to 100 over BOOM_DURATION and moves the unit
                    // linearly from the drop start to the chute end, halfway at age 1250.
                    // flashImage shows while age lies between stopStart and stopEnd.
                    if (age < BOOM_DURATION) {
                        float progress = 100.0F / BOOM_DURATION * age;
                        if (stopStart <= age && age <= stopEnd) {
                            DrawUtil.drawImage(graphics, flashImage, originX + 236, originY + 70);
                        }
                        DrawUtil.drawImage(graphics, image, dropStartX + (int) (dropDeltaX / 100.0F * progress) - (image.getWidth() >> 1),
                                dropStartY + (int) (dropDeltaY / 100.0F * progress) - (image.getHeight() >> 3) * 7);
                    } else {
                        int targetX = trayX + rowStepX * row - columnStepX * column;
                        int targetY = trayY + rowStepY * row - columnStepY * column;
                        int slideDeltaX = targetX - chuteEndX;
                        int slideDeltaY = targetY - chuteEndY;
                        // Sliding part: over the next showResult ms the unit moves from the chute
                        // end to its tray place, where it then stays.
                        if (age < BOOM_DURATION + showResult) {
                            float progress = 100.0F / showResult * (age - BOOM_DURATION);
                            DrawUtil.drawImage(graphics, image, chuteEndX + (int) (slideDeltaX / 100.0F * progress) - (image.getWidth() >> 1),
                                    chuteEndY + (int) (slideDeltaY / 100.0F * progress) - (image.getHeight() >> 3) * 7);
                        } else {
                            DrawUtil.drawImage(graphics, image, targetX - (image.getWidth() >> 1), targetY - (image.getHeight() >> 3) * 7);
                            // The last entry starts latest and every unit takes equally long, so
                            // once it rests all units have landed and the round moves on to the
                            // buttons.
                            if (k == reelsOrder.length - 1) {
                                stage = 6;
                            }
                        }
                    }
                }
                column++;
            }
        }
        DrawUtil.restoreClip(graphics);
    }

    /**
     * Draws one group 1 tray with its label digit and, for each triple in slots, the item image
     * repeated by the triple's count; each triple gets its own row and the units spread along it.
     * The values in the triples are not drawn.
     */
    private void drawResultPanel(Graphics graphics, int centerX, int centerY, int[] slots, int label) {
        int rowStepX = -(trayImage.getWidth() / 5);
        int rowStepY = -(trayImage.getHeight() / 11);
        int columnStepX = trayImage.getWidth() / 7;
        int columnStepY = -(trayImage.getHeight() / 12);
        int left = centerX - (trayImage.getWidth() >> 1);
        int topY = centerY - (trayImage.getHeight() >> 1);
        int stackX = left + (int) (trayImage.getWidth() * 0.83);
        int stackY = topY + (int) (trayImage.getHeight() * 0.68);
        int labelX = left + (int) (trayImage.getWidth() * 0.22);
        int labelY = topY + (int) (trayImage.getWidth() * 0.18);
        DrawUtil.drawImage(graphics, trayImage, left, topY);
        GameScreen.fontSmall.drawGlyphs(graphics, GameScreen.fontSmall.toGlyphs("" + label), labelX, labelY);
        Image image = null;
        // Later triples are drawn first, so earlier ones overlap them.
        for (int group = slots.length / 3 - 1; group >= 0; group--) {
            DrawUtil.saveClip(graphics);
            switch (slots[group * 3]) {
                case 0:
                    image = itemImage0;
                    break;
                case 1:
                    image = itemImage1;
                    break;
                case 2:
                    image = itemImage2;
                    break;
                case 3:
                    image = itemImage3;
                    break;
                case 4:
                    image = itemImage4;
                    break;
                case 5:
                    image = itemImage5;
                    break;
                case 6:
                    image = itemImage6;
                    break;
                case 7:
                    image = itemImage7;
                    break;
                case 8:
                    image = itemImage8;
                    break;
                case 9:
                    image = itemImage9;
                    break;
                default:
                    break;
            }
            for (int n = 0; n < slots[group * 3 + 2]; n++) {
                DrawUtil.drawImage(graphics, image, stackX + rowStepX * group - columnStepX * n - (image.getWidth() >> 1),
                        stackY + rowStepY * group - columnStepY * n - (image.getHeight() >> 3) * 7);
            }
            DrawUtil.restoreClip(graphics);
        }
    }

    /**
     * Lays out up to nine buttons in a 3 × 3 grid centred 130 pixels below offsetY, row by row
     * from the top-left, numbered 1 to buttonCount. While choosing, the selected button uses frame
     * 1; during feedback correct and wrong marks are added.
     */
    private void drawChoiceButtons(Graphics graphics, int offsetX, int offsetY) {
        int originX = offsetX + (View_Width - GameScreen.buttonSprite.getFrameWidth() >> 1);
        int originY = offsetY + 130 - (GameScreen.buttonSprite.getFrameHeight() >> 1);
        int stepX = GameScreen.buttonSprite.getFrameWidth() + 5;
        int stepY = GameScreen.buttonSprite.getFrameHeight() + 5;
        int number = 1;
        for (int row = -1; row < 2; row++) {
            int column = -1;
            // The group 1 test and the index test agree, because 3 × (row + 1) + (column + 1)
            // always equals number - 1; with buttonCount 4 the buttons fill the top row and the
            // left of the middle row.
            for (; column < 2 && (curGroup == 1 ? number <= buttonCount : 3 * (row + 1) + (column + 1) < buttonCount); number++, column++) {
                int x = originX + stepX * column;
                int y = originY + stepY * row;
                int width = GameScreen.buttonSprite.getFrameWidth();
                int height = GameScreen.buttonSprite.getFrameHeight();
                switch (stage) {
                    case 6:
                    case 7:
                        if (number == selectedIndex) {
                            GameScreen.buttonSprite.drawFrame(graphics, 1, x, y);
                        } else {
                            GameScreen.buttonSprite.drawFrame(graphics, 0, x, y);
                        }
                        GameScreen.digitFont.drawGlyphs(graphics, GameScreen.digitFont.toGlyphs(icons_imageID[number - 1] + ""),
                                x + (GameScreen.buttonSprite.getFrameWidth() >> 1)
                                - (GameScreen.digitFont.stringWidth(icons_imageID[number - 1] + "") >> 1),
                                y + (GameScreen.buttonSprite.getFrameHeight() >> 1) - (GameScreen.digitFont.getHeight() >> 1));
                        // Hit testing happens here while drawing, only in stage 7; paint consumes
                        // touchedButton on the next frame.
                        if (stage == 7 && GameScreen.touchX >= x && GameScreen.touchX <= x + width && GameScreen.touchY >= y && GameScreen.touchY <= y + height) {
                            touchedButton = number;
                        }
                        break;
                    // Feedback: an unchosen target shows frames 2 and 4; a wrong choice gets frame
                    // 3 with mark frame 3 over it, a correct one frame 4 with mark frame 1.
                    case 8:
                    case 9:
                        if (number == selectedIndex) {
                            GameScreen.buttonSprite.drawFrame(graphics, 1, x, y);
                        } else if (number == targetIndex) {
                            GameScreen.buttonSprite.drawFrame(graphics, 2, x, y);
                            GameScreen.buttonSprite.drawFrame(graphics, 4, x, y);
                        } else {
                            GameScreen.buttonSprite.drawFrame(graphics, 0, x, y);
                        }
                        GameScreen.digitFont.drawGlyphs(graphics, GameScreen.digitFont.toGlyphs(icons_imageID[number - 1] + ""),
                                x + (GameScreen.buttonSprite.getFrameWidth() >> 1)
                                - (GameScreen.digitFont.stringWidth(icons_imageID[number - 1] + "") >> 1),
                                y + (GameScreen.buttonSprite.getFrameHeight() >> 1) - (GameScreen.digitFont.getHeight() >> 1));
                        if (selectedIndex != targetIndex && selectedIndex == number) {
                            GameScreen.buttonSprite.drawFrame(graphics, 3, x, y);
                            GameScreen.markSprite.drawFrame(graphics, 3, x + (GameScreen.buttonSprite.getFrameWidth() >> 1) - (GameScreen.markSprite.getFrameWidth() >> 1),
                                    y + (GameScreen.buttonSprite.getFrameHeight() >> 1) - (GameScreen.markSprite.getFrameHeight() >> 1));
                        }
                        if (selectedIndex == targetIndex && selectedIndex == number) {
                            GameScreen.buttonSprite.drawFrame(graphics, 4, x, y);
                            GameScreen.markSprite.drawFrame(graphics, 1, x + (GameScreen.buttonSprite.getFrameWidth() >> 1) - (GameScreen.markSprite.getFrameWidth() >> 1),
                                    y + (GameScreen.buttonSprite.getFrameHeight() >> 1) - (GameScreen.markSprite.getFrameHeight() >> 1));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows roundNr and totalRounds over iconBlock8 near the banner's right side; with hideTimer
     * set it paints solid rectangles over the same places instead.
     */
    private void drawCounters(Graphics graphics) {
        BattleScreen.bannerImage.getWidth();
        if (!hideTimer) {
            DrawUtil.drawImage(graphics, GameScreen.iconBlock8, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.325) - (GameScreen.iconBlock8.getWidth() >> 1),
                    (BattleScreen.bannerImage.getHeight() >> 1) - GameScreen.iconBlock8.getHeight() + topOffset);
            GameScreen.fontSmall.drawGlyphs(graphics, GameScreen.fontSmall.toGlyphs(roundNr + ""),
                    View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.325)
                    - (GameScreen.fontSmall.stringWidth(roundNr + "") >> 1),
                    (BattleScreen.bannerImage.getHeight() >> 1) - (GameScreen.iconBlock8.getHeight() / 3 << 1) - GameScreen.fontSmall.getHeight() + topOffset);
            GameScreen.fontSmall.drawGlyphs(graphics, GameScreen.fontSmall.toGlyphs(totalRounds + ""),
                    View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.325)
                    - (GameScreen.fontSmall.stringWidth(totalRounds + "") >> 1),
                    (BattleScreen.bannerImage.getHeight() >> 1) - GameScreen.iconBlock8.getHeight() / 3 + topOffset);
            return;
        }
        DrawUtil.setColor(graphics, 16777215);
        DrawUtil.fillRect(graphics, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.325) - (GameScreen.iconBlock8.getWidth() >> 1),
                (BattleScreen.bannerImage.getHeight() >> 1) - GameScreen.iconBlock8.getHeight() + topOffset, GameScreen.iconBlock8.getWidth(), GameScreen.iconBlock8.getHeight());
        DrawUtil.fillRect(graphics,
                View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.325)
                - (GameScreen.fontSmall.stringWidth(roundNr + "") >> 1),
                (BattleScreen.bannerImage.getHeight() >> 1) - (GameScreen.iconBlock8.getHeight() / 3 << 1) - GameScreen.fontSmall.getHeight() + topOffset,
                GameScreen.fontSmall.stringWidth(roundNr + ""), GameScreen.fontSmall.getHeight());
        DrawUtil.fillRect(graphics,
                View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.325)
                - (GameScreen.fontSmall.stringWidth(totalRounds + "") >> 1),
                (BattleScreen.bannerImage.getHeight() >> 1) - GameScreen.iconBlock8.getHeight() / 3 + topOffset,
                GameScreen.fontSmall.stringWidth(totalRounds + ""), GameScreen.fontSmall.getHeight());
    }

    /**
     * Updates gaugeLevel for the stage and draws it; in stage 7 this is also where the answer
     * timeout is detected, so the timeout depends on the gauge being drawn.
     */
    private void drawGauge(Graphics graphics) {
        long elapsed = System.currentTimeMillis() - answerStartTime - pausedTime;
        if (stage == 4) {
            if (BattleScreen.timedMode && BattleScreen.timedStage == 0) {
                // Timed stage 0: the gauge tracks the whole budget, 75 pixels for 60000 ms used;
                // 40000 ms left gives 0.00125 × 20000 = 25.
                gaugeLevel = (int) (0.00125F * (60000 - BattleScreen.timedLeft));
            } else {
                gaugeLevel = 0;
            }
        } else if (stage == 7) {
            if (BattleScreen.timedMode && BattleScreen.timedStage == 0) {
                // The budget drops live from the value saved before this answer phase.
                BattleScreen.timedLeft = savedTimeLeft - (int) elapsed;
                gaugeLevel = (int) (0.00125F * (60000 - BattleScreen.timedLeft));
            } else {
                // Otherwise the gauge fills in slowMs: with slowMs 3000, 1500 ms gives 37.
                gaugeLevel = (int) (75.0F / slowMs * elapsed);
            }
            // Past fastMs the answer is given up and the round goes straight to stage 9 with no
            // selection.
            if (elapsed > fastMs) {
                if (BattleScreen.timedMode && BattleScreen.timedStage == 0) {
                    savedTimeLeft = BattleScreen.timedLeft;
                }
                stage = 9;
            }
        }
        if (gaugeLevel > 75) {
            gaugeLevel = 75;
        }
        // The column is three 25-pixel segments stacked from the top in different colours;
        // gaugeLevel pixels are taken off the top, so at 30 the first segment is gone and the
        // second starts 5 pixels lower.
        if (gaugeLevel < 75) {
            if (gaugeLevel < 25) {
                DrawUtil.setColor(graphics, 56576);
                DrawUtil.fillRect(graphics, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.125) - (GameScreen.iconBlock9.getWidth() >> 1) + 6,
                        (BattleScreen.bannerImage.getHeight() - GameScreen.iconBlock9.getHeight() - GameScreen.iconBlock8.getHeight() >> 1) + 6 + gaugeLevel + topOffset, 20, 25 - gaugeLevel);
                DrawUtil.setColor(graphics, 16762368);
                DrawUtil.fillRect(graphics, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.125) - (GameScreen.iconBlock9.getWidth() >> 1) + 6,
                        (BattleScreen.bannerImage.getHeight() - GameScreen.iconBlock9.getHeight() - GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + topOffset, 20, 25);
                DrawUtil.setColor(graphics, 16711680);
                DrawUtil.fillRect(graphics, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.125) - (GameScreen.iconBlock9.getWidth() >> 1) + 6,
                        (BattleScreen.bannerImage.getHeight() - GameScreen.iconBlock9.getHeight() - GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + topOffset, 20, 25);
            } else if (gaugeLevel < 50) {
                DrawUtil.setColor(graphics, 16762368);
                DrawUtil.fillRect(graphics, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.125) - (GameScreen.iconBlock9.getWidth() >> 1) + 6,
                        (BattleScreen.bannerImage.getHeight() - GameScreen.iconBlock9.getHeight() - GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + (gaugeLevel - 25) + topOffset, 20,
                        50 - gaugeLevel);
                DrawUtil.setColor(graphics, 16711680);
                DrawUtil.fillRect(graphics, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.125) - (GameScreen.iconBlock9.getWidth() >> 1) + 6,
                        (BattleScreen.bannerImage.getHeight() - GameScreen.iconBlock9.getHeight() - GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + topOffset, 20, 25);
            } else {
                DrawUtil.setColor(graphics, 16711680);
                DrawUtil.fillRect(graphics, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.125) - (GameScreen.iconBlock9.getWidth() >> 1) + 6,
                        (BattleScreen.bannerImage.getHeight() - GameScreen.iconBlock9.getHeight() - GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + (gaugeLevel - 25 - 25) + topOffset,
                        20, 75 - gaugeLevel);
            }
        } else {
            // A full gauge blinks.
            if (blinkOn) {
                DrawUtil.setColor(graphics, 16711680);
                DrawUtil.fillRect(graphics, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.125) - (GameScreen.iconBlock9.getWidth() >> 1) + 6,
                        (BattleScreen.bannerImage.getHeight() - GameScreen.iconBlock9.getHeight() - GameScreen.iconBlock8.getHeight() >> 1) + 6 + topOffset, 20, 75);
            }
            // blinkOn flips every second frame, so a full gauge shows for two frames and hides for
            // two.
            if (blinkTick == 1) {
                blinkOn = !blinkOn;
            }
            blinkTick = (blinkTick + 1) % 2;
        }
        DrawUtil.drawImage(graphics, GameScreen.iconBlock9, View_Width - (int) (BattleScreen.bannerImage.getWidth() * 0.125) - (GameScreen.iconBlock9.getWidth() >> 1),
                (BattleScreen.bannerImage.getHeight() - GameScreen.iconBlock9.getHeight() - GameScreen.iconBlock8.getHeight() >> 1) + topOffset);
    }

    /**
     * Builds a group 1 round: picks distinct items with values from their table ranges, gives both
     * trays the same items and values with separate random counts, keeps the tray totals apart,
     * and derives the buttons and correct answer from compareMode.
     */
    private void setupRoundsA() {
        int[] shuffled = new int[9];
        penalty = false;
        auxCounter = 0;
        auxTotal = 0;
        // Up to 50 % progress gives two items and excludes items 2, 3 and 4; beyond it gives
        // three. With totalRounds 10, roundNr 5 is 50 and roundNr 6 is 60.
        int progress = (int) (100.0F / totalRounds * roundNr);
        int groups;
        int level;
        if (progress >= 0 && progress <= 50) {
            groups = 2;
            level = 0;
        } else {
            groups = 3;
            level = 1;
        }
        // Pairs of item index and item value.
        int[] picks = new int[groups << 1];
        leftSlots = new int[groups * 3];
        rightSlots = new int[groups * 3];
        int picked = 0;
        while (picked < groups) {
            int item = DrawUtil.randomInt(0, 9);
            while (true) {
                boolean excluded;
                if (level == 0) {
                    switch (item) {
                        case 2:
                        case 3:
                        case 4:
                            excluded = true;
                            break;
                        default:
                            excluded = false;
                            break;
                    }
                } else {
                    excluded = false;
                }
                // A rejected item moves on to the next index, wrapping after 9, until an allowed
                // one not yet in picks turns up.
                if (!excluded && !DrawUtil.contains(picks, item)) {
                    picks[picked << 1] = item;
                    picks[(picked << 1) + 1] = DrawUtil.randomInt(reels_numbers[item * 5 + 3], reels_numbers[item * 5 + 4]);
                    picked++;
                    break;
                }
                item = (item + 1) % 10;
            }
        }
        for (int k = 0; k < groups; k++) {
            leftSlots[k * 3] = picks[k << 1];
            leftSlots[k * 3 + 1] = picks[(k << 1) + 1];
            leftSlots[k * 3 + 2] = DrawUtil.randomInt(1, 3);
            rightSlots[k * 3] = picks[k << 1];
            rightSlots[k * 3 + 1] = picks[(k << 1) + 1];
            rightSlots[k * 3 + 2] = DrawUtil.randomInt(1, 3);
        }
        // All values are cleared and refilled only for picked items, so drawSpinReels shows
        // exactly those; the lookup matches because each item's image index in the table equals
        // its own index.
        for (int k = 0; k < 10; k++) {
            reels_numbers[k * 5] = 0;
        }
        for (int k = 0; k < 10; k++) {
            int imageIndex = reels_numbers[k * 5 + 1];
            int found = -1;
            for (int p = 0; p < picks.length / 2; p++) {
                if (picks[p * 2] == imageIndex) {
                    found = p;
                    break;
                }
            }
            if (found != -1) {
                reels_numbers[k * 5] = picks[(found << 1) + 1];
            }
        }
        int leftTotal;
        int rightTotal;
        // A tray total is the sum of value × count. On a tie one random right-side count is raised
        // by one, wrapping 3 to 0, and the totals are recomputed: left 4×2 + 6×1 = 14 against the
        // same on the right bumps one right count.
        do {
            leftTotal = 0;
            rightTotal = 0;
            weightDifference = -1;
            for (int k = 0; k < groups; k++) {
                leftTotal += leftSlots[k * 3 + 1] * leftSlots[k * 3 + 2];
                rightTotal += rightSlots[k * 3 + 1] * rightSlots[k * 3 + 2];
            }
            weightDifference = Math.abs(leftTotal - rightTotal);
            if (weightDifference == 0) {
                int group = DrawUtil.randomInt(0, groups - 1);
                rightSlots[group * 3 + 2] = (rightSlots[group * 3 + 2] + 1) % 4;
            }
        } while (weightDifference == 0);
        selectedIndex = 0;
        // compareMode 2 shows nine consecutive labels containing weightDifference: a difference of
        // 6 with shift 2 gives labels 4 to 12 and makes button 3 correct; when weightDifference -
        // shift is not positive the labels start at 1 and the correct button is weightDifference
        // itself.
        compareMode = DrawUtil.randomInt(0, 2);
        if (compareMode == 2) {
            int shift = DrawUtil.randomInt(0, 8);
            firstButtonValue = weightDifference - shift;
            if (firstButtonValue <= 0) {
                firstButtonValue = 1;
                targetIndex = weightDifference;
            } else {
                targetIndex = shift + 1;
            }
            for (int k = 0; k < 9; k++) {
                icons_imageID[k] = k + firstButtonValue;
            }
            buttonCount = 9;
            promptTextId = 199;
        } else {
            firstButtonValue = 1;
            buttonCount = 2;
            if (compareMode == 0) {
                if (leftTotal > rightTotal) {
                    targetIndex = 1;
                } else {
                    targetIndex = 2;
                }
                promptTextId = 197;
            } else if (compareMode == 1) {
                if (leftTotal > rightTotal) {
                    targetIndex = 2;
                } else {
                    targetIndex = 1;
                }
                promptTextId = 198;
            }
        }
        // For mode 2 this writes the same labels again.
        for (int k = 0; k < buttonCount; k++) {
            icons_imageID[k] = k + firstButtonValue;
        }
        // Timed stage 1 puts each label at a free random position and moves targetIndex along with
        // the correct label.
        if (BattleScreen.timedMode && BattleScreen.timedStage == 1) {
            // Shuffle the button values and follow the correct one.
            for (int k = 0; k < shuffled.length; k++) {
                shuffled[k] = -1;
            }
            int newTarget = 0;
            for (int k = 0; k < buttonCount; k++) {
                int position;
                do {
                    position = DrawUtil.randomInt(0, buttonCount - 1);
                } while (shuffled[position] != -1);
                shuffled[position] = icons_imageID[k];
                if (k + 1 == targetIndex) {
                    newTarget = position + 1;
                }
            }
            targetIndex = newTarget;
            icons_imageID = shuffled;
        }
        // Restarts the item display for the new round and clears any previous answer.
        sceneId = 0;
        sceneStartTime = -1L;
        pausedTime = 0L;
        selectedIndex = 0;
    }

    /**
     * Builds a round for the other groups: values four items, gives two or three of them unit
     * counts, sums value × count (halving some values in hard mode), picks the question and its
     * buttons, and expands the counts into reelsPicture and reelsOrder for the dropping scene.
     */
    private void setupRoundsB() {
        int[] shuffled = new int[9];
        penalty = false;
        int total = 0;
        boolean lowPicked = false;
        boolean midPicked = false;
        boolean highPicked = false;
        int lowValue = -1;
        int midValue = -1;
        int highValue = -1;
        int itemTotal = 0;
        int halfLimit = 0;
        int halfCount = 0;
        int progress;
        int level;
        // Level 0 while progress / 10 is at most 5, so below 60 % progress.
        if ((progress = (int) (100.0F / totalRounds * roundNr)) / 10 <= 5) {
            level = 0;
        } else {
            level = 1;
        }
        answerValue = 0;
        itemCount = 0;
        int countedItems;
        if (level == 0) {
            itemCount = 4;
            countedItems = 2;
        } else {
            itemCount = 4;
            countedItems = 3;
        }
        // Clears all values and counts so the table holds only this round's data.
        for (int k = 0; k < 10; k++) {
            reels_numbers[k * 5 + 2] = 0;
            reels_numbers[k * 5] = 0;
            reelsTiming[k] = 0;
            reelsTiming[k << 1] = 0;
        }
        for (int k = 0; k < 40; k++) {
            reelData[k] = 0;
        }
        // How many item values hard mode must halve: none up to 30 % progress, one up to 80 %, two
        // beyond.
        if (hardMode) {
            remainingButtonIndicesline = new int[10];
            if (progress >= 0 && progress <= 30) {
                halfLimit = 0;
            } else if (31 <= progress && progress <= 80) {
                halfLimit = 1;
            } else {
                halfLimit = 2;
            }
        }
        for (int k = 0; k < itemCount; k++) {
            int item = DrawUtil.randomInt(0, 9);
            int tries = 0;
            // Up to 10000 random draws for an unused item fitting the level: level 0 allows only
            // maxima 4 or 7 and, once one kind is present, asks for the other; level 1 asks for
            // maximum 4 when only the 7 and 9 kinds are present and for 9 when only 4 and 7 are.
            for (; tries < 10000 && (reels_numbers[item * 5] != 0 || level == 0 && reels_numbers[item * 5 + 4] > 8
                    || lowPicked && !midPicked && level == 0 && reels_numbers[item * 5 + 4] != 7
                    || midPicked && !lowPicked && level == 0 && reels_numbers[item * 5 + 4] != 4
                    || midPicked && !lowPicked && highPicked && level != 0 && reels_numbers[item * 5 + 4] != 4
                    || midPicked && lowPicked && !highPicked && level != 0 && reels_numbers[item * 5 + 4] != 9); item = DrawUtil.randomInt(0, 9), tries++) {}
            // Without a fit, this draws without limit until any unused item turns up; with four
            // items out of ten one always exists.
            if (reels_numbers[item * 5] != 0) {
                for (; reels_numbers[item * 5] != 0; item = DrawUtil.randomInt(0, 9)) {}
            }
            int minValue = reels_numbers[item * 5 + 3];
            int maxValue;
            int range = (maxValue = reels_numbers[item * 5 + 4]) - minValue;
            // Items of a kind already valued reuse that value, so all items sharing a maximum of
            // 4, 7 or 9 share one value. A new kind draws from its range and steps up by one if it
            // equals another kind's value.
            if (lowPicked && maxValue == 4) {
                reels_numbers[item * 5] = lowValue;
            } else if (midPicked && maxValue == 7) {
                reels_numbers[item * 5] = midValue;
            } else if (highPicked && maxValue == 9) {
                reels_numbers[item * 5] = highValue;
            } else {
                int value;
                if ((value = DrawUtil.randomInt(0, range - 1) + minValue) == lowValue || value == midValue || value == highValue) {
                    value++;
                }
                if (maxValue == 4) {
                    lowValue = value;
                    lowPicked = true;
                } else if (maxValue == 7) {
                    midValue = value;
                    midPicked = true;
                } else {
                    highValue = value;
                    highPicked = true;
                }
                reels_numbers[item * 5] = value;
            }
            // Only the first countedItems chosen items get randomInt(0, 2) + 1 units; the rest
            // keep count 0 but still show their value.
            if (k < countedItems) {
                reels_numbers[item * 5 + 2] = DrawUtil.randomInt(0, 2) + 1;
                if (reels_numbers[item * 5 + 2] > 3) {
                    reelsTiming[item << 1] = 3;
                    reelsTiming[(item << 1) + 1] = reels_numbers[item * 5 + 2] - 3;
                } else {
                    reelsTiming[item << 1] = reels_numbers[item * 5 + 2];
                }
            }
            if (hardMode) {
                // Some values are halved here and doubled again after the loop.
                boolean mustHalve = false;
                // Forces a halving when the items left, this one included, are no more than the
                // halvings still owed: with halfLimit 2 and none done, the items at k 2 and 3 are
                // forced.
                if (itemCount - k <= halfLimit - halfCount) {
                    mustHalve = true;
                }
                if (halfCount < halfLimit && (DrawUtil.randomInt(0, 1) == 1 || mustHalve)) {
                    halfCount++;
                    remainingButtonIndicesline[item] = 1;
                    // An odd value is first made even, downward if one more would pass the
                    // maximum, so halving is exact: 7 with maximum 7 becomes 6, then 3.
                    if (reels_numbers[item * 5] % 2 != 0) {
                        if (reels_numbers[item * 5] + 1 > maxValue) {
                            reels_numbers[item * 5]--;
                        } else {
                            reels_numbers[item * 5]++;
                        }
                    }
                    reels_numbers[item * 5] /= 2;
                }
            }
            // The sum uses the halved value; doubling after the loop restores the even value for
            // display, so a badged item counts at half what its slot shows.
            total += reels_numbers[item * 5 + 2] * reels_numbers[item * 5];
            // If the sum passes 100, units are taken from random valued items until it is back
            // within 100, for at most 10000 tries.
            for (int guard = 0; total > 100 && guard < 10000; guard++) {
                for (; reels_numbers[item * 5] == 0; item = DrawUtil.randomInt(0, 9)) {}
                if (reels_numbers[item * 5 + 2] > 0) {
                    reels_numbers[item * 5 + 2]--;
                    total -= reels_numbers[item * 5];
                }
            }
        }
        if (hardMode) {
            for (int k = 0; k < 10; k++) {
                if (remainingButtonIndicesline[k] == 1) {
                    reels_numbers[k * 5] <<= 1;
                }
            }
        }
        auxCounter = 0;
        auxTotal = 0;
        // Level 0 takes type 0 when the first draw is 0 and otherwise 1 or 2; level 1 takes 1 or 2
        // only for draws of 8 or more. Hard mode then always asks for the sum.
        if (level == 0) {
            questionType = DrawUtil.randomInt(0, 1);
            if (questionType == 1) {
                questionType = DrawUtil.randomInt(0, 1) + 1;
            }
        } else {
            questionType = DrawUtil.randomInt(0, 9);
            if (questionType >= 8) {
                questionType = DrawUtil.randomInt(0, 1) + 1;
            } else {
                questionType = 0;
            }
        }
        if (hardMode) {
            questionType = 0;
        }
        // Type 0 asks for the sum with nine buttons; types 1 and 2 pick a valued item and ask for
        // its unit count with four buttons, which can be 0 for an item that got no units.
        switch (questionType) {
            case 0:
                answerValue = total;
                buttonCount = 9;
                break;
            case 1:
            case 2:
                do {
                    questionItem = DrawUtil.randomInt(0, 9);
                } while (reels_numbers[questionItem * 5] == 0);
                answerValue = reels_numbers[questionItem * 5 + 2];
                buttonCount = 4;
                break;
            default:
                break;
        }
        // Labels start up to eight below the answer, never below 0, and targetIndex is the
        // answer's position: answer 14 with a draw of 5 gives labels 9 to 17 and makes button 6
        // correct.
        firstButtonValue = answerValue - DrawUtil.randomInt(0, 8);
        if (firstButtonValue < 0) {
            firstButtonValue = 0;
        }
        targetIndex = answerValue - firstButtonValue + 1;
        for (int k = 0; k < buttonCount; k++) {
            icons_imageID[k] = k + firstButtonValue;
        }
        if (BattleScreen.timedMode && BattleScreen.timedStage == 1) {
            // Shuffle the button values and follow the correct one.
            for (int k = 0; k < shuffled.length; k++) {
                shuffled[k] = -1;
            }
            int newTarget = 0;
            for (int k = 0; k < buttonCount; k++) {
                int position;
                do {
                    position = DrawUtil.randomInt(0, buttonCount - 1);
                } while (shuffled[position] != -1);
                shuffled[position] = icons_imageID[k];
                if (k + 1 == targetIndex) {
                    newTarget = position + 1;
                }
            }
            targetIndex = newTarget;
            icons_imageID = shuffled;
        }
        // One reelsPicture entry per unit, grouped per item in item order, which drawWheelScene
        // relies on to give each item its own tray row; every reelsOrder entry starts at -1 so the
        // schedule is built when the scene starts.
        for (int k = 0; k < 10; k++) {
            itemTotal += reels_numbers[k * 5 + 2];
        }
        reelsPicture = new int[itemTotal];
        reelsOrder = new long[itemTotal];
        int index = 0;
        for (int k = 0; k < 10; k++) {
            for (int n = 0; n < reels_numbers[k * 5 + 2]; n++) {
                reelsPicture[index] = reels_numbers[k * 5 + 1];
                reelsOrder[index] = -1L;
                index++;
            }
        }
        // Same reset as at the end of setupRoundsA, so the round opens with the item slots and no
        // answer.
        sceneId = 0;
        sceneStartTime = -1L;
        pausedTime = 0L;
        selectedIndex = 0;
    }
}
