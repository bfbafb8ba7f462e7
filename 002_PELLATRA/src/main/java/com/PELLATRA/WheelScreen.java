/*
 * Runs one timed arithmetic mini-game screen. After a loading phase it plays opening bars and a
 * 3-2-1 countdown, then repeats a question cycle once per round and finally turns wins and answer
 * speed into a 0–100 score. setupCountRound builds a price-tag round in which items fly onto a
 * scale and the player answers a total or one item's count. setupCompareRound builds a two-pan
 * round in which the player picks the pan with the larger or smaller sum, or their difference.
 * render runs once per frame and drives everything through phase, state and the static sub-phase
 * stateCode; finishIfReady reports the end, and release then stores the score and moves to the
 * next screen.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WheelScreen {
    /**
     * Holds the text id of the title, not a coordinate. render draws it and also measures it to
     * place the clock icon.
     */
    private int anchorY;
    private int panelWidth;
    private int panelHeight;
    /**
     * 0 selects the large layout: panel offset 76 and the wider line offsets in drawInstruction.
     * Any other value selects the small one.
     */
    private int mode;
    /**
     * Top of the play area as returned by Session.drawHeader on every frame. Bars, instruction
     * text and contentY are all measured from it.
     */
    private int originY;
    /**
     * 1 while resources load one per frame, 2 while the game runs. reset puts it back to 1.
     */
    private int phase;
    /**
     * Index of the resource to load on the current loading frame. Once it passes 24, phase becomes
     * 2.
     */
    private int frame;
    /**
     * Set only by finishIfReady. release records the result and changes screen only when this is
     * true, otherwise it just frees images.
     */
    private boolean finished;
    /**
     * Item images are chosen by kind number in drawSlots, drawScale, drawPan and drawInstruction:
     * kinds 0–4 use symbol0–symbol4, 5–7 use sprite114–sprite116, 8 uses symbol8 and 9 uses
     * symbol9. All are loaded in phase 1 and nulled by release.
     */
    private Image symbol2 = null;
    private Image sprite114 = null;
    private Image sprite115 = null;
    private Image sprite116 = null;
    private Image symbol9 = null;
    private Image symbol3 = null;
    private Image symbol4 = null;
    private Image symbol0 = null;
    private Image symbol1 = null;
    private Image symbol8 = null;
    private Image plusIcon = null;
    private Image captionIcon = null;
    private Image dialBase = null;
    private Image sparkIcon = null;
    private Image tagImage = null;
    private Image tagHighlight = null;
    private Image pillarImage = null;
    private Image pillarTile = null;
    private Image pillarTop = null;
    /**
     * Main step counter read by render: 0 opening bars, 1 countdown slides in, 2 countdown runs, 3
     * countdown slides out, 4 question slides in, 5 items or scale shown (split by stateCode), 6
     * change to the choice grid, 7 wait for a pick, 8 reveal, 9 slide out and settle, 10 closing
     * bars, 11 done for finishIfReady.
     */
    private int state;
    /**
     * Rounds run from roundStart through roundStart + roundCount - 1, with roundIndex as the
     * current one. roundTotal is only shown in the HUD and used to compute the difficulty level.
     */
    private int roundStart;
    private int roundTotal;
    private int roundCount;
    private int roundIndex;
    /**
     * True when the next frame of state 4 must build a new round. State 4 clears it and state 9
     * sets it again before the next round, so the setup runs once even though state 4 lasts
     * several frames.
     */
    private boolean flipFlag;
    /**
     * Copy of Session.timeLeft taken in competition type 0 before each question. drawTimeGauge
     * counts Session.timeLeft down from this copy while state 7 lasts.
     */
    private int savedTimeLeft;
    /**
     * setupCompareRound sets labelTextId to 197, 198 or 199 for each variant-1 round. The A–D ids
     * are never reassigned; drawInstruction chooses among all of them.
     */
    private int labelTextId = 61;                             // 每种模式里对应说明文字 文本id
    private int labelTextIdA = 82;
    private int labelTextIdB = 83;
    private int labelTextIdC = 205;
    private int labelTextIdD = 84;
    private char[] cachedLabel = null;                        // 缓存的说明文字

    private int pickedIndex;                                  // 玩家选到的答案编号
    private int correctIndex;                                 // 正确答案的编号
    private int animStep = 0;                                 // 动画步骤计数值
    /**
     * States 1, 3, 4, 6 and 9 advance until animStep equals this and so take nine frames. States 0
     * and 10 stop at animStepCount - 1 and take eight.
     */
    private int animStepCount = 8;                            // 动画步骤总数
    /**
     * Number of frames the reveal in state 8 lasts before moving on to state 9 without a key
     * press.
     */
    private int animStepsLong = 10;                           // 显示答案时停留的步数
    private int wins = 0;                                     // 胜利局数
    private int resultPercent = 0;                            // 本关结束时的得分百分比
    /**
     * timeScaleB is always twice timeScaleA. The gauge fills after timeScaleA ms, state 7 times
     * out after timeScaleB ms, and the speed bonus in state 9 measures against timeScaleA per win.
     */
    private int timeScaleA;                                   // 答题基准时间（毫秒）
    private int timeScaleB;                                   // 单次时间单位*2
    private long stepStartMs;                                 // 开始答题的时间戳
    private long stepElapsedMs;                               // 本题答题耗时
    /**
     * Only correct picks add their answer time here, so the speed bonus compares the time spent on
     * won questions with timeScaleA × wins.
     */
    private long totalPauseMs = 0;                            // 答题总耗时
    /**
     * addElapsed adds to this offset and timers subtract it from "now". It is cleared whenever a
     * new timed step begins, so only the time added during that step is excluded.
     */
    private long elapsedMs = 0;                               // 暂停期间累计的时间
    /**
     * -1 means the current display timer has not started. drawSlots and drawScale stamp the
     * current time into it on their first call.
     */
    private long pauseStartMs = -1;                           // 展示计时开始时间戳
    /**
     * 1 selects two-pan comparison rounds; any other value selects price-tag counting rounds. It
     * also picks the title id, timing and instruction layout.
     */
    private int variant;
    private boolean hardMode;
    private int blinkIndex = 0;                               // 加载动画帧计数
    /**
     * Set during the last frames of the state-9 slide-out so drawRoundInfo blanks the round
     * number. Cleared again when the next round starts.
     */
    private boolean lastStepFlag = false;                     // 最后一步时不再显示回合数
    /**
     * Only reset in the field initializer, so the countdown sound plays only the first time this
     * instance enters state 2.
     */
    private boolean firstFrame = true;                        // 首次进入倒计时时播放音效
    /**
     * Static, so the value is shared by all WheelScreen instances. Both round setups reset it to
     * 0. During state 5 it runs 0 (items shown), 1 (change to the scale), then 2 (scale shown).
     */
    private static int stateCode = 0;                         // state 5 中的子阶段
    private int bonusDelayMs = 5000;                          // 子阶段0停留时间（毫秒）
    private int panelOffset;                                  // 76（大屏） 或者 45（小屏）
    private int panelTextY;                                   // 纵向偏移
    private int countdownSeconds = 3;                         // 3、2、1
    private int countdownLeft;
    private long countdownStartMs = 0;                        // 倒计时开始时间戳
    private boolean wrongPick = false;                        // 上一局是否答错
    private int flashTick = 0;                                // 闪光计数
    private int gaugeLevel;                                   // 当前时间槽位置
    private boolean flashOn = false;                          // 时间槽满时 背景红色闪光
    /**
     * With the default 2500 ms: stageA = stageB = 625, stageC = 1250, stageD = 833 × 2 = 1666
     * (integer division first) and stageE = 625 × 3 = 1875.
     */
    private int spinDurationMs = 2500;                        // 物品飞行动画时长
    private int stageA = spinDurationMs/4;                    // 1/4
    private int stageB = spinDurationMs/4;                    // 1/4
    private int stageC = spinDurationMs/2;                    // 1/2
    private int stageD = spinDurationMs/3  *2;                // 2/3
    private int stageE = spinDurationMs/4 *3;                 // 3/4
    private int totalSlots;                                   // 正确答案的数值
    private int slotCount;                                    // 放置的物品种类数
    /**
     * Column 1 of each row equals the row number, so row k describes kind k. Each round setup
     * clears and refills the value and count columns. A nonzero value marks a kind that is shown
     * on the tag grid.
     */
    private int[] slotTable = {0, 0, 0, 1, 4,                 // 每组5个值（数值，图片编号，数量，数值最小，数值最大）
            0, 1, 0, 1, 4,
            0, 2, 0, 5, 9,
            0, 3, 0, 5, 9,
            0, 4, 0, 5, 9,
            0, 5, 0, 1, 4,
            0, 6, 0, 3, 7,
            0, 7, 0, 3, 7,
            0, 8, 0, 1, 4,
            0, 9, 0, 3, 7
    };
    /**
     * sequenceKinds holds each dropped item's kind in slot order. sequenceTimes holds its start
     * time, -1 until drawScale schedules it when stateCode first becomes 2.
     */
    private int[] sequenceKinds;                              // 每个飞入物品的图片编号
    private long[] sequenceTimes;                             // 每个飞入物品的出场时间戳
    private int[] slotPairs = new int[20];
    private int[] slotPairsB = new int[40];
    /**
     * Values 1 and 2 are handled the same way: both ask for the count of the kind at bonusIndex
     * with four choices, while 0 asks for the total with nine.
     */
    private int bonusKind;                                    // 0 求总和，1/2 求单个物品的数量
    private int bonusIndex;                                   // 被提问的物品编号
    private int choiceCount;                                  // 九宫格内选项个数
    private int choiceBase;                                   // 九宫格内 最小的数字值
    private int hitsA;
    private int hitsB;
    /**
     * Both pans use the same kinds and unit values and differ only in the counts in the third
     * entry of each triple, which range from 0 to 3.
     */
    private int[] leftPairs;                                  // 第1个盘：每组3个值（图片编号，数值，数量）
    private int[] rightPairs;                                 // 第2个盘：每组3个值
    /**
     * Absolute difference of the pan sums. setupCompareRound loops until it is nonzero, and
     * layoutType 2 asks for it directly.
     */
    private int pairDiff = -1;                                // 两个盘之间的 数字值差
    private int layoutType = -1;                              // 0、1 比较两个盘，2 求差值
    /**
     * Competition type 1 replaces this array with the shuffle buffer, whose unused cells hold -1.
     * drawChoices reads only the first choiceCount entries.
     */
    private int[] choiceValues = new int[9];                  // 九宫格内 数字值
    /**
     * 1 marks a kind whose value was halved when the total was computed in hard mode. drawSlots
     * draws tagHighlight over those tags.
     */
    private int[] slotMarks = new int[10];                    // 被标记的物品

    /**
     * Rounds start numbering at start. variant 1 uses 3000/6000 ms when not hard and 4000/8000 ms
     * when hard; the other variant uses the opposite pairing. Outside competition the chosen title
     * id is also written to Session.titleTextId, while in competition the existing title is kept.
     */
    WheelScreen(int start, int count, int total, boolean hard, int variant) {
        roundStart = start;
        roundIndex = start;
        roundTotal = total;
        roundCount = count;
        if ((Session.competition) && (Session.competitionType == 0)) {
            savedTimeLeft = Session.timeLeft;
        }
        flipFlag = true;
        elapsedMs = 0L;
        this.hardMode = hard;
        this.variant = variant;
        if (this.variant == 1) {
            if (!Session.competition) {
                anchorY = (Session.titleTextId = 176);
            } else {
                anchorY = Session.titleTextId;
            }

            if (!hard) {
                timeScaleA = 3000;
                timeScaleB = 6000;
            } else {
                timeScaleA = 4000;
                timeScaleB = 8000;
            }
        } else {
            if (!Session.competition) {
                anchorY = (Session.titleTextId = 56);
            } else {
                anchorY = Session.titleTextId;
            }

            if (hard) {
                timeScaleA = 3000;
                timeScaleB = 6000;
            } else {
                timeScaleA = 4000;
                timeScaleB = 8000;
            }
        }

        Engine.screenDirty = true;
    }

    /**
     * Adds Engine.elapsedTime, not the argument, to elapsedMs. Time added here is left out of the
     * countdown, the display delays, the fly animation and the answer timer that are running at
     * that moment.
     */
    public final void addElapsed(int frameTime) {
        elapsedMs += Engine.elapsedTime;
    }

    /**
     * Stores caller-given sizes and the matching panel offset without restarting loading or the
     * state machine, unlike reset.
     */
    public final void setLayout(int width, int height, int layoutMode) {
        //记录三个界面尺寸
        this.panelWidth = width;
        this.panelHeight = height;
        this.mode = layoutMode;
        //0是大屏，其他是小屏
        this.panelOffset = (mode == 0 ? 76 : 45);
    }

    /**
     * Must run before the first render. It takes the sizes from Engine and restarts at phase 1,
     * frame 0 and state 0, so every resource is checked again, one per frame.
     */
    public final void reset() {
        //取出三个界面尺寸
        this.panelWidth = Engine.getScreenWidth();
        this.panelHeight = Engine.getScreenHeight();
        this.mode = Engine.getLayoutMode();
        this.panelOffset = (this.mode == 0 ? 76 : 45);
        frame = 0;
        phase = 1;
        finished = false;
        Engine.font.resetLayout();
        state = 0;
    }

    /**
     * Frees the shared Engine sheets and all local images first. The score is then recorded only
     * if finishIfReady has set finished; otherwise nothing else happens.
     */
    public final void release() {
        Engine.symbolSheet66 = null;
        Engine.symbolSheet63 = null;
        Engine.tileSheetA = null;
        Engine.tileSheetB = null;
        Engine.symbolSheet64 = null;
        symbol2 = null;
        sprite114 = null;
        sprite115 = null;
        sprite116 = null;
        symbol9 = null;
        symbol3 = null;
        symbol4 = null;
        symbol0 = null;
        symbol1 = null;
        symbol8 = null;
        plusIcon = null;
        captionIcon = null;
        dialBase = null;
        sparkIcon = null;
        tagImage = null;
        tagHighlight = null;
        pillarImage = null;
        pillarTile = null;
        pillarTop = null;
        int count;
        // Outside competition the score goes into a per-game, per-tab history with separate arrays
        // for variant 1 and the other variant. In competition it goes into Session.scores at
        // Session.scoreIndex.
        if (finished)
            if (!Session.competition) {
                if (variant == 1) {
                    count = Engine.recentCounts1[Engine.gameIndex][Engine.currentTab];
                    // The history keeps the last 10 results. With count 12, entries 1–9 move down
                    // to 0–8, the new result goes to index 9 and count becomes 13, so once full it
                    // stays in this shifting branch.
                    if (count < 10) {
                        Engine.recentValues1[Engine.gameIndex][Engine.currentTab][count] = resultPercent;
                        Engine.recentIds1[Engine.gameIndex][Engine.currentTab][count] = Engine.playerId;
                        Engine.recentCounts1[Engine.gameIndex][Engine.currentTab] += 1;
                    } else {
                        for (int j = 0; j < 9; j++) {
                            Engine.recentValues1[Engine.gameIndex][Engine.currentTab][j] = Engine.recentValues1[Engine.gameIndex][Engine.currentTab][(j + 1)];
                            Engine.recentIds1[Engine.gameIndex][Engine.currentTab][j] = Engine.recentIds1[Engine.gameIndex][Engine.currentTab][(j + 1)];
                        }
                        Engine.recentValues1[Engine.gameIndex][Engine.currentTab][9] = resultPercent;
                        Engine.recentIds1[Engine.gameIndex][Engine.currentTab][9] = Engine.playerId;
                        Engine.recentCounts1[Engine.gameIndex][Engine.currentTab] = (count + 1);
                    }
                    // Slot 0 of the A or B array, chosen by hardMode, always holds the latest
                    // result.
                    if (!hardMode)
                        Engine.hardFlagsA[Engine.gameIndex][Engine.currentTab][0] = resultPercent;
                    else
                        Engine.hardFlagsB[Engine.gameIndex][Engine.currentTab][0] = resultPercent;
                } else {
                    count = Engine.recentCounts0[Engine.gameIndex][Engine.currentTab];
                    if (count < 10) {
                        Engine.recentValues0[Engine.gameIndex][Engine.currentTab][count] = resultPercent;
                        Engine.recentIds0[Engine.gameIndex][Engine.currentTab][count] = Engine.playerId;
                        Engine.recentCounts0[Engine.gameIndex][Engine.currentTab] += 1;
                    } else {
                        for (int j = 0; j < 9; j++) {
                            Engine.recentValues0[Engine.gameIndex][Engine.currentTab][j] = Engine.recentValues0[Engine.gameIndex][Engine.currentTab][(j + 1)];
                            Engine.recentIds0[Engine.gameIndex][Engine.currentTab][j] = Engine.recentIds0[Engine.gameIndex][Engine.currentTab][(j + 1)];
                        }
                        Engine.recentValues0[Engine.gameIndex][Engine.currentTab][9] = resultPercent;
                        Engine.recentIds0[Engine.gameIndex][Engine.currentTab][9] = Engine.playerId;
                        Engine.recentCounts0[Engine.gameIndex][Engine.currentTab] = (count + 1);
                    }
                    if (!hardMode)
                        Engine.normalFlagsA[Engine.gameIndex][Engine.currentTab][0] = resultPercent;
                    else
                        Engine.normalFlagsB[Engine.gameIndex][Engine.currentTab][0] = resultPercent;
                }
                // The result is saved before the next screen loads. Session.running is cleared so
                // the caller stops driving this screen.
                Storage.save();
                Session.setNextScreen(203);
                Session.loadScreen(203);
                Session.running = false;
                return;
            } else {
                Session.scores[Session.scoreIndex] = resultPercent;
                Session.setNextScreen(206);
                Session.loadScreen(206);
                Session.running = false;
                return;
            }
    }

    /**
     * Returns 3 and hands control to screen 3 once the closing animation has reached state 11,
     * marking the result as ready. It returns -1 otherwise.
     */
    public final int finishIfReady() {
        if (state == 11) {
            Engine.screenActive = false;
            Engine.nextScreenId = 3;
            Engine.transitionMode = 2;
            Session.resultReady = true;
            finished = true;
            return 3;
        }

        return -1;
    }

    /**
     * Per-frame entry point. Within phase 2, input is read before drawing, so a key press changes
     * state and the new state is drawn in the same frame; the clip pushed at the start is popped
     * at the end.
     */
    public final void render(Graphics graphics) {
        Gfx.pushClip(graphics);
        Gfx.clipRect(graphics, 0, 0, this.panelWidth, this.panelHeight);
        this.originY = Session.drawHeader(graphics, false, false);
        panelTextY = Session.getHeaderOffset(graphics);
        //标题文字
        Engine.font.drawText(graphics, anchorY, this.panelWidth >> 5, Engine.font.lineHeight / 3 + panelTextY, this.panelWidth, 4, 0);
        //标题右边的图标
        if (!Session.competition) {
            // The clock icon sits right after the measured title width and is centered on the
            // title line. In competition it is left out for type 3.
            if (Engine.playerId) Gfx.drawImage(graphics, Session.clockIcon, Engine.font.textWidth(Engine.getText(anchorY).toCharArray()) + (this.panelWidth >> 5), Engine.font.lineHeight / 3 + ((Engine.font.lineHeight - Session.clockIcon.getHeight()) >> 1) + panelTextY);
        } else if ((Engine.playerId) && (Session.competitionType != 3)) {
            Gfx.drawImage(graphics, Session.clockIcon, Engine.font.textWidth(Engine.getText(anchorY).toCharArray()) + (this.panelWidth >> 5), Engine.font.lineHeight / 3 + ((Engine.font.lineHeight - Session.clockIcon.getHeight()) >> 1) + panelTextY);
        }

        switch (phase) {
            case 1:
                //每帧加载一张图片
                switch (frame) {
                    // Each loading frame fetches at most one resource, so the spinner below keeps
                    // animating. Resources that are already non-null are not loaded again, and
                    // frame 18 loads nothing.
                    case 0:
                        if (Engine.tileSheetA == null) Engine.tileSheetA = new TileSheet(61, 16, 4, 1);
                        break;
                    case 1:
                        if (Engine.tileSheetB == null) Engine.tileSheetB = new TileSheet(62, 16, 1, 5);
                        break;
                    case 2:
                        if (Engine.symbolSheet64 == null) Engine.symbolSheet64 = ResourceLoader.loadImage(64, 16);
                        break;
                    case 3:
                        if (Engine.symbolSheet63 == null) Engine.symbolSheet63 = ResourceLoader.loadImage(63, 16);
                        break;
                    case 4:
                        if (Engine.symbolSheet66 == null) Engine.symbolSheet66 = ResourceLoader.loadImage(66, 16);
                        break;
                    case 5:
                        if (symbol2 == null) symbol2 = ResourceLoader.loadImage(117, 20);
                        break;
                    case 6:
                        if (sprite114 == null) sprite114 = ResourceLoader.loadImage(114, 20);
                        break;
                    case 7:
                        if (sprite115 == null) sprite115 = ResourceLoader.loadImage(115, 20);
                        break;
                    case 8:
                        if (sprite116 == null) sprite116 = ResourceLoader.loadImage(116, 20);
                        break;
                    case 9:
                        if (symbol9 == null) symbol9 = ResourceLoader.loadImage(119, 20);
                        break;
                    case 10:
                        if (symbol3 == null) symbol3 = ResourceLoader.loadImage(79, 17);
                        break;
                    case 11:
                        if (symbol4 == null) symbol4 = ResourceLoader.loadImage(81, 17);
                        break;
                    case 12:
                        if (symbol0 == null) symbol0 = ResourceLoader.loadImage(74, 17);
                        break;
                    case 13:
                        if (symbol1 == null) symbol1 = ResourceLoader.loadImage(76, 17);
                        break;
                    case 14:
                        if (symbol8 == null) symbol8 = ResourceLoader.loadImage(84, 17);
                        break;
                    case 15:
                        if (plusIcon == null) plusIcon = ResourceLoader.loadImage(75, 17);
                        break;
                    case 16:
                        if (captionIcon == null) captionIcon = ResourceLoader.loadImage(77, 17);
                        break;
                    case 17:
                        if (dialBase == null) dialBase = ResourceLoader.loadImage(78, 17);
                        break;
                    case 18:
                    default:
                        break;
                    case 19:
                        if (sparkIcon == null) sparkIcon = ResourceLoader.loadImage(80, 17);
                        break;
                    case 20:
                        if (tagImage == null) tagImage = ResourceLoader.loadImage(82, 17);
                        break;
                    case 21:
                        if (tagHighlight == null) tagHighlight = ResourceLoader.loadImage(83, 17);
                        break;
                    case 22:
                        if (pillarImage == null) pillarImage = ResourceLoader.loadImage(85, 17);
                        break;
                    case 23:
                        if (pillarTile == null) pillarTile = ResourceLoader.loadImage(86, 17);
                        break;
                    case 24:
                        if (pillarTop == null) pillarTop = ResourceLoader.loadImage(87, 17);
                        break;
                }

                // After frame 24 the counter reaches 25, so loading takes 25 frames. elapsedMs is
                // cleared so time added while loading does not count against later timers.
                frame += 1;
                if (frame > 24) {
                    phase = 2;
                    elapsedMs = 0L;
                }

                // Loading screen: the centered image with one tile of tileSheetC on top, stepping
                // through its tiles in a loop.
                Gfx.drawImage(graphics, Engine.centerImage, this.panelWidth - Engine.centerImage.getWidth() >> 1, this.panelHeight - Engine.centerImage.getHeight() >> 1);
                Engine.tileSheetC.draw(graphics, blinkIndex, this.panelWidth - Engine.tileSheetC.getTileWidth() >> 1, this.panelHeight - Engine.tileSheetC.getTileHeight() >> 1);
                blinkIndex = ((blinkIndex + 1) % Engine.tileSheetC.getTileCount());
                break;
            case 2:
                // Top of the play area under the instruction bar; most panels are centered 96 px
                // below it.
                int contentY = this.originY + this.panelOffset;
                int offsetX = 0;

                //按键处理
                if (Engine.isConfirmKeyPressed()) Engine.lastKey = 6020;
                // Confirm and back presses become codes 6020 and 6010 in Engine.lastKey, so the
                // switch below treats them like keypad codes. No case below matches 6010.
                if (Engine.isBackKeyPressed()) Engine.lastKey = 6010;
                switch (this.state) {
                    // Keys -8, 5 and confirm skip waits: in stateCode 0 they end the item display
                    // early, and in variant 1 at stateCode 2 they end the 7-second scale display.
                    // They do nothing in stateCode 1.
                    case 5:
                        switch (Engine.lastKey) {
                            case -8:
                            case 5:
                            case 6020:
                                // Clearing pauseStartMs and elapsedMs lets the next timed display
                                // start fresh.
                                if (stateCode == 0) {
                                    stateCode = 1;
                                    pauseStartMs = -1L;
                                    elapsedMs = 0L;
                                }
                                if (variant == 1 && stateCode == 2) {
                                    state = 6;
                                    pauseStartMs = -1L;
                                    elapsedMs = 0L;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        //数字键 1-9 选择答案
                        switch (Engine.lastKey) {
                            // Codes 49–57 are the characters '1' to '9'. Digit n picks cell n of
                            // the grid in the row-major order drawChoices uses.
                            case 49:
                                pickedIndex = 1;
                                break;
                            case 50:
                                pickedIndex = 2;
                                break;
                            case 51:
                                pickedIndex = 3;
                                break;
                            case 52:
                                pickedIndex = 4;
                                break;
                            case 53:
                                pickedIndex = 5;
                                break;
                            case 54:
                                pickedIndex = 6;
                                break;
                            case 55:
                                pickedIndex = 7;
                                break;
                            case 56:
                                pickedIndex = 8;
                                break;
                            case 57:
                                pickedIndex = 9;
                                break;
                            default:
                                break;
                        }
                        // A digit above the number of shown choices is dropped: with choiceCount
                        // 4, pressing '7' leaves pickedIndex at 0 and the state unchanged.
                        if (pickedIndex > choiceCount) pickedIndex = 0;
                        if (pickedIndex != 0) {
                            if (Session.competition && Session.competitionType == 0) {
                                savedTimeLeft = Session.timeLeft;
                            }
                            state = 8;
                            // Only a correct pick adds to totalPauseMs. Answer time is now minus
                            // the added offset minus stepStartMs: starting at 10000 and picking at
                            // 12500 with 300 added gives 2200.
                            if (pickedIndex == correctIndex) {
                                stepElapsedMs = System.currentTimeMillis() - elapsedMs;
                                elapsedMs = 0L;
                                totalPauseMs += stepElapsedMs - stepStartMs;
                            }
                        }
                        break;
                    case 8:
                        // Any of these keys cuts the reveal short and starts the slide-out at
                        // once.
                        switch (Engine.lastKey) {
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
                                animStep = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                switch (this.state) {
                    case 0: {
                        //上下边框展开动画
                        int barWidth = this.panelWidth + 4;
                        // First half of the opening: two 4 px bars grow outward from the
                        // horizontal center. With panelWidth 240, barWidth is 244, so at step 1
                        // they start at x 59 and are 122 wide.
                        if (animStep < animStepCount >> 1) {
                            Gfx.fillTiled(graphics, (this.panelWidth >> 1) - barWidth / (animStepCount >> 1) * animStep, this.originY + (panelOffset >> 1) - 2, barWidth / (animStepCount >> 1) * animStep << 1, 4, Engine.barTopImage);
                            Gfx.fillTiled(graphics, (this.panelWidth >> 1) - barWidth / (animStepCount >> 1) * animStep, this.originY + this.panelOffset + 96 - 2, barWidth / (animStepCount >> 1) * animStep << 1, 4, Engine.barBottomImage);
                            animStep += 1;
                        }
                        else {
                            int topY = this.originY + (panelOffset >> 1) - (int) ((float) (panelOffset >> 1) / (animStepCount >> 1) * (animStep - (animStepCount >> 1)));
                            barWidth = this.panelWidth + 4;
                            int topHeight = (int) ((float) this.panelOffset / (animStepCount >> 1) * (animStep - (animStepCount >> 1)));
                            // Near zero the height is held at 4 and moved up 2, so the first open
                            // frame still shows a line centered where the flat bar was.
                            if (topHeight <= 4) {
                                topHeight = 4;
                                topY -= 2;
                            }
                            Gfx.fillTiled(graphics, -2, topY, barWidth, topHeight, Engine.barTopImage);
                            int bottomY = this.originY + this.panelOffset + 96 - (int) (96.0F / (animStepCount >> 1) * (animStep - (animStepCount >> 1)));
                            barWidth = this.panelWidth + 4;
                            int bottomHeight = (int) (193.0F / (animStepCount >> 1) * (animStep - (animStepCount >> 1)));
                            if (bottomHeight <= 4) {
                                bottomHeight = 4;
                                bottomY -= 2;
                            }
                            Gfx.fillTiled(graphics, -2, bottomY, barWidth, bottomHeight, Engine.barBottomImage);
                            // The backdrop is drawn only inside the bottom bar minus its 2 px
                            // borders, and only once the bar is taller than its frame.
                            if (bottomHeight > 4) {
                                Gfx.pushClip(graphics);
                                Gfx.clipRect(graphics, 0, bottomY + 2, this.panelWidth, bottomHeight - 4);
                                Engine.drawBackdrop(graphics, this.originY + this.panelOffset + 2);
                                Gfx.popClip(graphics);
                            }
                            // The step stops at animStepCount - 1 (7), so the opening takes eight
                            // frames before the countdown panel appears.
                            if (animStep < animStepCount - 1) animStep += 1;
                            else {
                                animStep = 0;
                                state = 1;
                            }
                        }
                        break;
                    }
                    // The countdown panel slides in from the right: with panelWidth 240 and
                    // animStepCount 8, step 2 gives offsetX 240 - 60 = 180, and step 8 gives 0.
                    case 1:
                        //倒计时面板从右边滑入
                        offsetX = (int) ((float) this.panelWidth / animStepCount * animStep);
                        offsetX = this.panelWidth - offsetX;

                        drawTopBar(graphics);
                        drawBottomArea(graphics, true);
                        Gfx.drawImage(graphics, Engine.centerImage, offsetX + (this.panelWidth >> 1) - (Engine.centerImage.getWidth() >> 1), contentY + 96 - (Engine.centerImage.getHeight() >> 1));
                        Engine.labelFont.drawGlyphs(graphics, Engine.labelFont.toGlyphs(countdownSeconds + ""), offsetX + (this.panelWidth >> 1) - (Engine.labelFont.stringWidth(countdownLeft + "") >> 1), contentY + 96 - (Engine.labelFont.getHeight() >> 1));
                        // The last increment leads to a frame drawn at offset 0. The countdown
                        // clock then starts, with the added-time offset cleared.
                        if (animStep < animStepCount) {
                            animStep += 1;
                        }
                        else {
                            animStep = 0;
                            state = 2;
                            countdownStartMs = System.currentTimeMillis();
                            elapsedMs = 0L;
                        }

                        break;
                    case 2:
                        //3-2-1倒计时
                        if (firstFrame) {
                            // Played only once per instance, because firstFrame is never set back.
                            SoundPlayer.play(2, 0);
                            firstFrame = false;
                        }

                        // Whole seconds left, counting added time as not elapsed. 1500 ms in gives
                        // 3 - 1 = 2, and at 3000 ms the value reaches 0 and ends the countdown.
                        countdownLeft = ((int) (countdownSeconds - (System.currentTimeMillis() - countdownStartMs - elapsedMs) / 1000L));
                        offsetX = 0;

                        drawTopBar(graphics);
                        drawBottomArea(graphics, true);
                        Gfx.drawImage(graphics, Engine.centerImage, offsetX + (this.panelWidth >> 1) - (Engine.centerImage.getWidth() >> 1), contentY + 96 - (Engine.centerImage.getHeight() >> 1));
                        Engine.labelFont.drawGlyphs(graphics, Engine.labelFont.toGlyphs(countdownLeft + ""), offsetX + (this.panelWidth >> 1) - (Engine.labelFont.stringWidth(countdownLeft + "") >> 1), contentY + 96 - (Engine.labelFont.getHeight() >> 1));
                        if (countdownLeft <= 0) {
                            animStep = 0;
                            countdownLeft = 0;
                            state = 3;
                            countdownStartMs = System.currentTimeMillis();
                        }

                        break;
                    // Mirror of state 1: the panel slides off to the left by
                    // panelWidth/animStepCount per step, then the first question starts.
                    case 3:
                        //倒计时面板向左滑出
                        offsetX = (int) ((float) this.panelWidth / animStepCount * animStep);
                        offsetX = -offsetX;

                        drawTopBar(graphics);
                        drawBottomArea(graphics, true);
                        Gfx.drawImage(graphics, Engine.centerImage, offsetX + (this.panelWidth >> 1) - (Engine.centerImage.getWidth() >> 1), contentY + 96 - (Engine.centerImage.getHeight() >> 1));
                        Engine.labelFont.drawGlyphs(graphics, Engine.labelFont.toGlyphs(countdownLeft + ""), offsetX + (this.panelWidth >> 1) - (Engine.labelFont.stringWidth(countdownLeft + "") >> 1), contentY + 96 - (Engine.labelFont.getHeight() >> 1));
                        if (animStep < animStepCount) {
                            animStep += 1;
                        } else {
                            animStep = 0;
                            state = 4;
                            elapsedMs = 0L;
                        }
                        break;
                    case 4:
                        drawRoundInfo(graphics);
                        drawTimeGauge(graphics);
                        //新的一题
                        if (flipFlag) {
                            // Builds the round once, on the first frame of state 4. Clearing
                            // flipFlag stops the following frames of this slide from building it
                            // again.
                            if (variant == 1) {
                                setupCompareRound();
                            } else {
                                setupCountRound();
                            }

                            flipFlag = (!flipFlag);
                        }

                        // The new question slides in from the right, the same way as the countdown
                        // panel.
                        offsetX = this.panelWidth - (int) ((float) this.panelWidth / animStepCount * animStep);
                        // The first soft-key argument is 4 exactly where the input switch accepts
                        // a confirm press (state 5 stateCode 0, variant 1 at stateCode 2, and
                        // state 8), and -1 elsewhere.
                        Engine.setSoftKeyOffsets(-1, 3);
                        // Both setup methods set stateCode to 0, so the top bar and instruction
                        // are drawn on every frame of this slide.
                        if (stateCode == 0) {
                            drawTopBar(graphics);
                            drawInstruction(graphics, offsetX, originY, panelOffset);
                        }

                        drawBottomArea(graphics, true);
                        drawSlots(graphics, offsetX, contentY);

                        if (animStep < animStepCount) animStep += 1;
                        else {
                            animStep = 0;
                            state = 5;
                            elapsedMs = 0L;
                        }
                        break;
                    case 5:
                        drawRoundInfo(graphics);
                        drawTimeGauge(graphics);

                        switch (stateCode) {
                            // Static display: the 5000 ms timeout that moves on to stateCode 1
                            // lives in drawSlots, because that is where the display timer is kept.
                            case 0:
                                drawTopBar(graphics);
                                drawInstruction(graphics, 0, originY, panelOffset);
                                drawBottomArea(graphics, true);
                                drawSlots(graphics, 0, contentY);
                                Engine.setSoftKeyOffsets(4, 3);
                                break;
                            case 1: {
                                //说明栏收起，物品滑出，秤滑入
                                int barWidth = this.panelWidth + 4;
                                // The bar shrinks over the first half. With panelOffset 76, step 0
                                // gives 76/4 × 3 = 57 px, and step 3 gives 0, which is raised to
                                // 4. The lower fill below it covers whatever space the bar has
                                // given up.
                                if (animStep < animStepCount >> 1) {
                                    int topY = this.originY;
                                    int topHeight = (int) ((float) panelOffset / (animStepCount >> 1) * ((animStepCount >> 1) - animStep - 1));
                                    if (topHeight <= 4) topHeight = 4;
                                    Gfx.fillTiled(graphics, -2, topY, barWidth, topHeight, Engine.barTopImage);
                                    Gfx.pushClip(graphics);
                                    Gfx.clipRect(graphics, 0, topY + 2, this.panelWidth, topHeight - 4);
                                    drawInstruction(graphics, 0, this.originY - (panelOffset - topHeight) / 2, topHeight - 4);
                                    Gfx.popClip(graphics);
                                    Gfx.fillTiled(graphics, -2, topY + topHeight, barWidth, panelOffset - topHeight + 193, Engine.barBottomImage);
                                } else {
                                    Gfx.fillTiled(graphics, -2, this.originY, barWidth, panelOffset + 193, Engine.barBottomImage);
                                }
                                // The tag grid slides left while the scale comes in from the right
                                // at the same rate, so both reach their end positions together.
                                drawSlots(graphics, -(int) ((float) this.panelWidth / animStepCount * animStep), contentY);
                                drawScale(graphics, this.panelWidth - (int) ((float) this.panelWidth / animStepCount * animStep), contentY);
                                Engine.setSoftKeyOffsets(-1, 3);
                                if (animStep < animStepCount) animStep += 1;
                                else {
                                    animStep = 0;
                                    stateCode = 2;
                                    elapsedMs = 0L;
                                }
                                break;
                            }
                            // The whole panel is the play area now. Variant 1 leaves this
                            // sub-phase through drawScale's 7 s timer or a key press; the other
                            // variant leaves it once the last item lands in drawScale.
                            case 2:
                                drawBottomArea(graphics, false);
                                drawScale(graphics, 0, contentY);
                                if (variant == 1) Engine.setSoftKeyOffsets(4, 3);
                                else Engine.setSoftKeyOffsets(-1, 3);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6: {
                        //说明栏展开，秤滑出，九宫格滑入
                        drawRoundInfo(graphics);
                        drawTimeGauge(graphics);
                        Engine.setSoftKeyOffsets(-1, 3);
                        int barWidth = this.panelWidth + 4;
                        // This mirrors stateCode 1: the instruction bar is hidden for the first
                        // half, then grows back from 4 px while the scale slides away.
                        if (animStep < animStepCount >> 1) {
                            Gfx.fillTiled(graphics, -2, this.originY, barWidth, panelOffset + 193, Engine.barBottomImage);
                        } else {
                            int topY = this.originY;
                            int topHeight = (int) ((float) panelOffset / (animStepCount >> 1) * (animStep - (animStepCount >> 1)));
                            if (topHeight <= 4) {
                                topHeight = 4;
                                topY -= 2;
                            }
                            Gfx.fillTiled(graphics, -2, topY, barWidth, topHeight, Engine.barTopImage);
                            Gfx.pushClip(graphics);
                            Gfx.clipRect(graphics, 0, topY + 2, this.panelWidth, topHeight - 4);
                            drawInstruction(graphics, 0, this.originY - (panelOffset - topHeight) / 2, topHeight - 4);
                            Gfx.popClip(graphics);
                            Gfx.fillTiled(graphics, -2, topY + topHeight, barWidth, panelOffset - topHeight + 193, Engine.barBottomImage);
                        }

                        // For variant 0 the scale moves right and the grid follows in from the
                        // left, reaching offset 0 on the last step. Variant 1 negates the movement
                        // term for both.
                        int direction = 1;
                        if (variant == 1) direction = -1;
                        drawScale(graphics, direction * (int) ((float) this.panelWidth / animStepCount * animStep), contentY);
                        drawChoices(graphics, direction * (int) ((float) this.panelWidth / animStepCount * animStep) - this.panelWidth, contentY);
                        if (animStep < animStepCount) {
                            animStep += 1;
                        } else {
                            animStep = 0;
                            state = 7;
                            // The answer timer starts when the grid is in place. drawTimeGauge and
                            // the correct-pick timing both measure from here.
                            stepStartMs = System.currentTimeMillis();
                        }
                        break;
                    }
                    // A timeout is handled in drawTimeGauge, which moves on to state 9 and skips
                    // the reveal.
                    case 7:
                        //等待玩家选择答案
                        drawRoundInfo(graphics);
                        drawTimeGauge(graphics);

                        Engine.setSoftKeyOffsets(-1, 3);
                        drawTopBar(graphics);
                        drawInstruction(graphics, 0, originY, panelOffset);
                        drawBottomArea(graphics, true);
                        drawChoices(graphics, 0, contentY);
                        break;
                    case 8:
                        //显示答案
                        drawRoundInfo(graphics);
                        drawTimeGauge(graphics);

                        Engine.setSoftKeyOffsets(4, 3);

                        drawTopBar(graphics);
                        drawInstruction(graphics, 0, originY, panelOffset);
                        drawBottomArea(graphics, true);

                        drawChoices(graphics, 0, contentY);

                        // The reveal lasts animStepsLong frames unless a key in the input switch
                        // cuts it short.
                        if (animStep < animStepsLong) {
                            animStep += 1;
                        } else {
                            state = 9;
                            animStep = 0;
                        }
                        break;
                    case 9:
                        //九宫格滑出并结算本题
                        drawRoundInfo(graphics);
                        drawTimeGauge(graphics);
                        offsetX = -(int) ((float) this.panelWidth / animStepCount * animStep);
                        Engine.setSoftKeyOffsets(-1, 3);
                        drawTopBar(graphics);
                        drawInstruction(graphics, offsetX, originY, panelOffset);
                        drawBottomArea(graphics, true);
                        drawChoices(graphics, offsetX, contentY);
                        if (animStep < animStepCount) {
                            animStep += 1;
                            // The round number is blanked on the last two slide frames, before
                            // roundIndex changes.
                            if (animStep >= animStepCount - 1) lastStepFlag = true;
                        } else {
                            // A timeout reaches this point with pickedIndex 0, so it is settled
                            // like a wrong pick.
                            if (pickedIndex == correctIndex) {
                                wins += 1;
                                wrongPick = false;
                            } else {
                                wrongPick = true;
                            }

                            animStep = 0;
                            // With roundStart 1 and roundCount 10 the test is roundIndex < 10, so
                            // rounds 1 to 10 are played. In competition type 0 the session ends
                            // early once Session.timeLeft is negative.
                            if (roundIndex < roundStart - 1 + roundCount) {
                                if (Session.competition) {
                                    if ((Session.competitionType == 0) && (Session.timeLeft < 0)) {
                                        state = 10;
                                        Session.gameOver = true;
                                    } else {
                                        state = 4;
                                        roundIndex += 1;
                                        flipFlag = (!flipFlag);
                                        lastStepFlag = false;
                                    }
                                } else {
                                    state = 4;
                                    roundIndex += 1;
                                    flipFlag = (!flipFlag);
                                    lastStepFlag = false;
                                }
                            } else {
                                // Base score plus speed bonus, clamped to 0–100. With roundCount
                                // 10, wins 8, timeScaleA 3000 and totalPauseMs 20000: base 80,
                                // bonus 5 × 4 / 10 = 2, result 82. Answering slower than
                                // timeScaleA per win makes the bonus negative.
                                float f2 = 100.0F / roundCount / 2.0F * ((timeScaleA * wins - totalPauseMs) / 1000.0F) / roundCount;
                                resultPercent = ((int) (100.0F / roundCount * wins));
                                resultPercent += f2;
                                if (resultPercent > 100) resultPercent = 100;
                                else if (resultPercent < 0) resultPercent = 0;
                                state = 10;
                            }
                            // Competition type 2 ends the session at the first wrong pick, even
                            // when rounds remain, and scores it with the same formula.
                            if ((Session.competitionType == 2) && (wrongPick) && (Session.competition)) {
                                state = 10;
                                Session.gameOver = true;
                                float f1 = 100.0F / roundCount / 2.0F * ((timeScaleA * wins - totalPauseMs) / 1000.0F) / roundCount;
                                resultPercent = ((int) (100.0F / roundCount * wins));
                                resultPercent += f1;
                                if (resultPercent > 100) resultPercent = 100;
                                else if (resultPercent < 0) resultPercent = 0;
                                state = 10;
                            }
                        }
                        // Cleared on every frame of this state, so time added during the slide-out
                        // does not carry into the next question's timers.
                        elapsedMs = 0L;
                        break;
                    case 10: {
                        //上下边框收起动画
                        int barWidth = this.panelWidth + 4;
                        // Closing is the opening played backwards. Heights use (half - step - 1),
                        // so with panelOffset 76 the top bar is 57 px at step 0 and clamped to 4
                        // px at step 3.
                        if (animStep < animStepCount >> 1) {
                            int topY = this.originY + (panelOffset >> 1) - (int) ((float) (panelOffset >> 1) / (animStepCount >> 1) * ((animStepCount >> 1) - animStep - 1)) - 2;
                            int width = this.panelWidth + 4;
                            int topHeight = (int) ((float) panelOffset / (animStepCount >> 1) * ((animStepCount >> 1) - animStep - 1));
                            if (topHeight <= 4) {
                                topHeight = 4;
                                topY -= 2;
                            }
                            Gfx.fillTiled(graphics, -2, topY, width, topHeight, Engine.barTopImage);
                            int bottomY = this.originY + panelOffset + 96 - (int) (96.0F / (animStepCount >> 1) * ((animStepCount >> 1) - animStep - 1)) - 2;
                            width = this.panelWidth + 4;
                            int bottomHeight = (int) (193.0F / (animStepCount >> 1) * ((animStepCount >> 1) - animStep - 1));
                            if (bottomHeight <= 4) {
                                bottomHeight = 4;
                                bottomY -= 2;
                            }
                            Gfx.fillTiled(graphics, -2, bottomY, width, bottomHeight, Engine.barBottomImage);
                            if (bottomHeight > 4) {
                                Gfx.pushClip(graphics);
                                Gfx.clipRect(graphics, 0, bottomY + 2, this.panelWidth, bottomHeight - 4);
                                Engine.drawBackdrop(graphics, this.originY + panelOffset + 2);
                                Gfx.popClip(graphics);
                            }
                            animStep += 1;
                        }
                        else {
                            // The bars then shrink horizontally back toward the center. After step
                            // 7 the state becomes 11, which finishIfReady watches for.
                            Gfx.fillTiled(graphics, (this.panelWidth >> 1) - barWidth / (animStepCount >> 1) * ((animStepCount >> 1) - (animStep - (animStepCount >> 1)) - 1), this.originY + (panelOffset >> 1) - 2, barWidth / (animStepCount >> 1) * ((animStepCount >> 1) - (animStep - (animStepCount >> 1)) - 1) << 1, 4, Engine.barTopImage);
                            Gfx.fillTiled(graphics, (this.panelWidth >> 1) - barWidth / (animStepCount >> 1) * ((animStepCount >> 1) - (animStep - (animStepCount >> 1)) - 1), this.originY + panelOffset + 96 - 2, barWidth / (animStepCount >> 1) * ((animStepCount >> 1) - (animStep - (animStepCount >> 1)) - 1) << 1, 4, Engine.barBottomImage);
                            if (animStep < animStepCount - 1) ++animStep;
                            else {
                                animStep = 0;
                                state = 11;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        Gfx.popClip(graphics);
    }

    /**
     * The bar starts 2 px left of the panel and is 4 px wider than it, so its tiled edges fall
     * outside the visible area.
     */
    private void drawTopBar(Graphics graphics) {
        Gfx.fillTiled(graphics, -2, originY, this.panelWidth + 4, panelOffset, Engine.barTopImage);
    }

    /**
     * Draws the question line in the top bar, shifted by offsetX. top and height come from the
     * callers so the text can follow the bar while it collapses or expands.
     */
    private void drawInstruction(Graphics graphics, int offsetX, int top, int height) {
        if (variant == 1) {
            //比较两个盘的说明文字，可能带第二段文字
            int secondTextId = -1;
            int textId;
            // During the question slide-in and state 5, variant 1 shows the fixed text
            // labelTextIdD. Later it shows the round's own text, plus text 200 when the question
            // asks for the difference.
            if ((state != 5) && (state != 4)) {
                textId = labelTextId;
                if (layoutType == 2) {
                    secondTextId = 200;
                }
            } else {
                textId = labelTextIdD;
            }

            int lineOffset;
            if (mode == 0) lineOffset = 38;
            else lineOffset = 22;

            int secondWidth = 0;
            int spaceWidth = Engine.smallFont.textWidth(Engine.smallFont.toChars(" "));
            int textWidth = Engine.smallFont.textWidth(Engine.getText(textId).toCharArray());
            if (secondTextId != -1) secondWidth = Engine.smallFont.textWidth(Engine.getText(secondTextId).toCharArray());
            // If the two texts together are wider than the panel, they go on two centered rows at
            // one third and two thirds of the bar height.
            if ((secondTextId != -1) && (this.panelWidth < secondWidth + textWidth)) {
                //分两行显示
                int rowHeight;
                if (mode == 0) rowHeight = 76;
                else rowHeight = 45;

                int rowStep = rowHeight / 3;
                int lineY = top + rowStep;
                Engine.smallFont.drawText(graphics, textId, (this.panelWidth >> 1) - (textWidth >> 1) + offsetX, lineY - (Engine.smallFont.lineHeight >> 1), this.panelWidth, 4, 0);
                lineY += rowStep;
                Engine.smallFont.drawText(graphics, secondTextId, (this.panelWidth >> 1) - (secondWidth >> 1) + offsetX, lineY - (Engine.smallFont.lineHeight >> 1), this.panelWidth, 4, 0);
            } else {
                // With no second text, or when the pair plus a space is too wide, the first text
                // is word-wrapped across the panel width instead.
                if ((secondTextId == -1) || (this.panelWidth < secondWidth + spaceWidth + textWidth)) {
                    Engine.smallFont.resetWrap();
                    int lineCount = Engine.smallFont.wrap(Engine.getText(textId).toCharArray(), this.panelWidth, true);
                    Engine.smallFont.drawWrapped(graphics, offsetX, originY, panelWidth, height, 2, lineCount);
                    return;
                }
                //两段文字同一行显示
                int lineY = top + lineOffset;
                // Both texts share one line, centered as a group, with a space between them.
                int startX = (this.panelWidth >> 1) - (textWidth + spaceWidth + secondWidth >> 1) + offsetX;
                Engine.smallFont.drawText(graphics, textId, startX, lineY - (Engine.smallFont.lineHeight >> 1), this.panelWidth, 4, 0);
                int secondX = (this.panelWidth >> 1) - (textWidth + spaceWidth + secondWidth >> 1) + offsetX + textWidth + spaceWidth;
                Engine.smallFont.drawText(graphics, secondTextId, secondX, lineY - (Engine.smallFont.lineHeight >> 1), this.panelWidth, 4, 0);
            }
        }
        else {
            char[] questionMark = Engine.smallFont.toChars(" ?");
            int questionWidth = Engine.smallFont.textWidth(questionMark);
            int spaceWidth = Engine.smallFont.textWidth(Engine.smallFont.toChars(" "));
            Image localImage = null;
            // During the slide-in and the item display the other variant also shows the wrapped
            // fixed text labelTextIdD.
            if ((state == 4) || (state == 5)) {
                Engine.smallFont.resetWrap();
                int lineCount = Engine.smallFont.wrap(Engine.getText(labelTextIdD).toCharArray(), panelWidth, true);
                Engine.smallFont.drawWrapped(graphics, offsetX, originY, panelWidth, height, 2, lineCount);
                return;
            }
            //bonusKind==0 求总和
            if (bonusKind == 0) {
                int lineOffset;
                if (mode == 0) lineOffset = 38;
                else lineOffset = 22;

                // The three text ids joined here are never reassigned, so the array built on first
                // use stays current for the rest of the screen.
                if (cachedLabel == null) cachedLabel = GlyphFont.concat(Engine.getText(labelTextId).toCharArray(), GlyphFont.concat(Engine.getText(labelTextIdC).toCharArray(), Engine.getText(labelTextIdA).toCharArray()));
                int labelWidth = Engine.smallFont.textWidth(cachedLabel);
                // The sum question is the joined label, plusIcon and " ?" laid out left to right
                // and centered as one group.
                int totalWidth = labelWidth + plusIcon.getWidth() + questionWidth;
                int lineY = top + lineOffset;
                Engine.smallFont.drawChars(graphics, cachedLabel, (this.panelWidth >> 1) - (totalWidth >> 1) + offsetX, lineY - (Engine.smallFont.lineHeight >> 1), 0);
                int cursor = labelWidth + 0;
                Gfx.drawImage(graphics, plusIcon, (this.panelWidth >> 1) - (totalWidth >> 1) + offsetX + cursor, lineY - (plusIcon.getHeight() >> 1));
                cursor += plusIcon.getWidth();
                Engine.smallFont.drawChars(graphics, questionMark, (this.panelWidth >> 1) - (totalWidth >> 1) + offsetX + cursor, lineY - (Engine.smallFont.lineHeight >> 1), 0);
                return;
            }
            //其他情况：问某个物品的数量
            boolean twoLines;
            // Count questions show the image of the asked kind, using the same kind-to-image
            // mapping as the grid and the scale.
            switch (bonusIndex) {
                case 0:
                    localImage = symbol0;
                    break;
                case 1:
                    localImage = symbol1;
                    break;
                case 2:
                    localImage = symbol2;
                    break;
                case 3:
                    localImage = symbol3;
                    break;
                case 4:
                    localImage = symbol4;
                    break;
                case 5:
                    localImage = sprite114;
                    break;
                case 6:
                    localImage = sprite115;
                    break;
                case 7:
                    localImage = sprite116;
                    break;
                case 8:
                    localImage = symbol8;
                    break;
                case 9:
                    localImage = symbol9;
                    break;
                default:
                    break;
            }

            int lineOffset;
            if (mode == 0) {
                lineOffset = 25;
                twoLines = true;
            } else {
                lineOffset = 22;
                twoLines = false;
            }

            // Both widths include a trailing space, which separates each text from the image drawn
            // after it.
            int firstWidth = Engine.smallFont.textWidth(Engine.getText(labelTextId).toCharArray()) + spaceWidth;
            int secondWidth = Engine.smallFont.textWidth(Engine.getText(labelTextIdB).toCharArray()) + spaceWidth;
            int lineWidth;
            if (twoLines) {
                lineWidth = firstWidth + localImage.getWidth();
            } else {
                lineWidth = firstWidth + localImage.getWidth() + spaceWidth + secondWidth + plusIcon.getWidth() + questionWidth;
            }

            int lineY = top + lineOffset;
            Engine.smallFont.drawText(graphics, labelTextId, (this.panelWidth >> 1) - (lineWidth >> 1) + offsetX, lineY - (Engine.smallFont.lineHeight >> 1), this.panelWidth, 4, 0);
            int cursor = firstWidth + 0;
            Gfx.drawImage(graphics, localImage, (this.panelWidth >> 1) - (lineWidth >> 1) + offsetX + cursor, lineY - (localImage.getHeight() >> 1));
            // The second line is centered again on its own width, so the cursor restarts at 0.
            if (twoLines) {
                cursor = 0;
                lineY += lineOffset;
                lineWidth = secondWidth + plusIcon.getWidth() + questionWidth;
            } else {
                cursor += localImage.getWidth() + spaceWidth;
            }

            Engine.smallFont.drawText(graphics, labelTextIdB, (this.panelWidth >> 1) - (lineWidth >> 1) + offsetX + cursor, lineY - (Engine.smallFont.lineHeight >> 1), this.panelWidth, 4, 0);
            cursor += secondWidth;
            Gfx.drawImage(graphics, plusIcon, (this.panelWidth >> 1) - (lineWidth >> 1) + offsetX + cursor, lineY - (plusIcon.getHeight() >> 1));
            cursor += plusIcon.getWidth();
            Engine.smallFont.drawChars(graphics, questionMark, (this.panelWidth >> 1) - (lineWidth >> 1) + offsetX + cursor, lineY - (Engine.smallFont.lineHeight >> 1), 0);
        }
    }

    /**
     * belowBar true fills only the 193 px area under the top bar. false fills from originY down,
     * covering the bar space too.
     */
    private void drawBottomArea(Graphics graphics, boolean belowBar) {
        int top = originY;
        if (belowBar) {
            if (mode == 0) top += 76;
            else top += 45;
            Gfx.fillTiled(graphics, -2, top, this.panelWidth + 4, 193, Engine.barBottomImage);
        }
        else {
            Gfx.fillTiled(graphics, -2, top, this.panelWidth + 4, panelOffset + 193, Engine.barBottomImage);
        }
    }

    /**
     * Draws up to four price tags in a 2×2 grid, in kind order. Both round setups leave four or
     * fewer nonzero values, so no cell is reused.
     */
    private void drawSlots(Graphics graphics, int offsetX, int top) {
        int columnOffset = Tables.screenHeight >> 2;
        int shown = 0;
        Image image = null;
        long elapsed = 0L;
        // Only state 5 runs the display timer. Its first call stamps pauseStartMs; afterwards the
        // elapsed time excludes anything added to elapsedMs.
        if (state == 5) {
            if (pauseStartMs == -1L) {
                pauseStartMs = System.currentTimeMillis();
                elapsedMs = 0L;
            }
            elapsed = System.currentTimeMillis() - pauseStartMs - elapsedMs;
        }
        for (int slot = 0; slot < 10; slot++)
            if (slotTable[slot * 5] != 0) {
                switch (slotTable[slot * 5 + 1]) {
                    case 0:
                        image = symbol0;
                        break;

                    case 1:
                        image = symbol1;
                        break;

                    case 2:
                        image = symbol2;
                        break;

                    case 3:
                        image = symbol3;
                        break;

                    case 4:
                        image = symbol4;
                        break;

                    case 5:
                        image = sprite114;
                        break;

                    case 6:
                        image = sprite115;
                        break;

                    case 7:
                        image = sprite116;
                        break;

                    case 8:
                        image = symbol8;
                        break;

                    case 9:
                        image = symbol9;
                        break;

                    default:
                        break;
                }
                // Even positions go to the left column and odd ones to the right, columnOffset
                // from the center; the first two sit on the top row at top + 48 and the rest at
                // top + 144. Each item image stands on its tag, shifted left by a quarter of the
                // tag width.
                Gfx.drawImage(graphics, image, ((shown % 2 == 0) ? (offsetX + (panelWidth >> 1) - columnOffset) - (tagImage.getWidth() >> 2) - (image.getWidth() >> 1) : (offsetX + (panelWidth >> 1) + columnOffset) - (tagImage.getWidth() >> 2) - (image.getWidth() >> 1)), ((shown < 2) ? (top + 48) - image.getHeight() : ((top + 96 + 48) - image.getHeight())));
                Gfx.drawImage(graphics, tagImage, ((shown % 2 == 0) ? (offsetX + (panelWidth >> 1) - columnOffset) - (tagImage.getWidth() >> 1) : (offsetX + (panelWidth >> 1) + columnOffset) - (tagImage.getWidth() >> 1)), ((shown < 2) ? top + 48 : top + 96 + 48));
                // The tag label is the kind's value from column 0 plus a suffix character,
                // centered on the tag.
                int[] glyphs = Engine.textFont.toGlyphs((new StringBuffer()).append(slotTable[slot * 5]).append("\u20ac").toString());
                Engine.textFont.drawGlyphs(graphics, glyphs, (((shown % 2 == 0) ? (offsetX + (panelWidth >> 1) - columnOffset) : (offsetX + (panelWidth >> 1) + columnOffset)) + (tagImage.getWidth() >> 1) - (Engine.textFont.glyphsWidth(glyphs) >> 1)) - (tagImage.getWidth() >> 1), (((shown < 2) ? top + 48 : top + 96 + 48) + (tagImage.getHeight() >> 1) - (Engine.textFont.getHeight() >> 1)));
                // Only hard-mode counting rounds draw the highlight on tags whose kind was marked
                // in setupCountRound.
                if (hardMode && variant != 1 && slotMarks[slot] == 1) {
                    int markX = (shown % 2 == 0) ? (offsetX + (panelWidth >> 1) - columnOffset) - (tagImage.getWidth() >> 1) : (offsetX + (panelWidth >> 1) + columnOffset) - (tagImage.getWidth() >> 1);
                    int markY = shown < 2 ? top + 48 : top + 96 + 48;
                    markX += (tagHighlight.getHeight() >> 2) * 3;
                    markY = markY - tagHighlight.getWidth() + (tagImage.getWidth() >> 2) + 4;
                    Gfx.drawImage(graphics, tagHighlight, markX, markY);
                }
                shown++;
            }

        // After bonusDelayMs (5000 ms) of display, minus any added time, the state-5 sub-phase
        // moves on to the change to the scale.
        if (elapsed >= (long) bonusDelayMs) {
            stateCode = 1;
            pauseStartMs = -1L;
            elapsedMs = 0L;
        }
    }

    /**
     * Variant 1 draws two pans. The other variant draws a tiled machine plus items that fly to a
     * drop point and then slide into a pan, and moves on to state 6 when the last one lands.
     */
    private void drawScale(Graphics graphics, int offsetX, int top) {
        if (variant == 1) {
            long elapsed = 0L;
            if (stateCode == 2) {
                if (pauseStartMs == -1L) {
                    pauseStartMs = System.currentTimeMillis();
                    elapsedMs = 0L;
                }
                elapsed = System.currentTimeMillis() - pauseStartMs - elapsedMs;
            }
            // Pan 1 is centered at 71% of the width and 39 px below top, pan 2 at 38% and 88 px
            // below, so pan 1 sits higher and further right.
            int leftX = (int) ((double) panelWidth * 0.71D);
            int rightX = (int) ((double) panelWidth * 0.38D);
            drawPan(graphics, offsetX + leftX, top + 39, leftPairs, 1);
            drawPan(graphics, offsetX + rightX, top + 88, rightPairs, 2);
            // Seven seconds into stateCode 2 the choice grid is brought in. pauseStartMs is
            // restamped only when it is -1, so the count starts from the earlier stamp if there is
            // one.
            if (elapsed >= 7000L) {
                state = 6;
                pauseStartMs = -1L;
                elapsedMs = 0L;
            }
            return;
        }
        // Items land in a grid set by dialBase: column steps run up-left and row steps run
        // up-right. One column is used per kind and one row per item of that kind.
        int column = 1;
        int row = -1;
        int columnStepX = -(dialBase.getWidth() / 5);
        int columnStepY = -(dialBase.getHeight() / 11);
        int rowStepX = dialBase.getWidth() / 7;
        int rowStepY = -(dialBase.getHeight() / 12);
        Image image = null;
        long now = System.currentTimeMillis();
        int baseX = offsetX + (panelWidth >> 1) - 160;
        int baseY = top - panelOffset + (panelOffset + 193 >> 1) - 125;
        // Each item flies in a straight line from (dropX + 234, dropY - 117) to the drop point.
        // flyDx and flyDy are the per-100% offsets scaled by progress below.
        int dropX = baseX + 154 + (pillarTile.getWidth() >> 1) - 65;
        int dropY = baseY + 60 + (pillarTile.getHeight() >> 2) - -32;
        int startX = dropX + 234;
        int startY = dropY - 117;
        int flyDx = dropX - startX;
        int flyDy = dropY - startY;
        int panX = baseX - 4 + (int) ((double) dialBase.getWidth() * 0.55D);
        int panY = baseY + 95 + (int) ((double) dialBase.getHeight() * 0.675D);
        //计算每个物品的出场时间
        if (stateCode == 2 && sequenceTimes[0] == -1L) {
            // Runs once, on the first stateCode-2 frame. Each start time follows the one before it
            // by stageB (625 ms) for the same kind or stageC (1250 ms) for a new kind: kinds [0,
            // 0, 3] start at t, t + 625 and t + 1875.
            sequenceTimes[0] = now;
            for (int k1 = 1; k1 < sequenceTimes.length; k1++)
                if (sequenceKinds[k1] == sequenceKinds[k1 - 1]) sequenceTimes[k1] = sequenceTimes[k1 - 1] + (long) stageB;
                else sequenceTimes[k1] = sequenceTimes[k1 - 1] + (long) stageC;

        }
        // Clips to the whole panel area minus the 2 px bar borders, so items flying in from
        // outside are cut off there.
        Gfx.pushClip(graphics);
        Gfx.clipRect(graphics, 0, top - panelOffset + 2, panelWidth, panelOffset + 193 - 4);
        // The base tiles are drawn along two diagonals from (baseX + 168, baseY + 197), from the
        // far end in, so nearer tiles cover farther ones.
        int i2 = 5;
        do {
            i2--;
            if (i2 == 4)
                Gfx.drawImage(graphics, Engine.symbolSheet66, baseX + 168 + 92 - 26, baseY + 197 - 48 - 10);
            Gfx.drawImage(graphics, Engine.symbolSheet66, baseX + 168 + i2 * 23, baseY + 197 - i2 * 12);
            if (i2 < 4) {
                if (i2 == 3)
                    Gfx.drawImage(graphics, Engine.symbolSheet66, baseX + 168 - 78 + 23, baseY + 197 - 30 - 12);
                Gfx.drawImage(graphics, Engine.symbolSheet66, baseX + 168 - i2 * 26, baseY + 197 - i2 * 10);
            }
        } while (i2 > 0);
        Gfx.drawImage(graphics, pillarTop, baseX + 140, baseY + 119);
        Gfx.drawImage(graphics, captionIcon, baseX + 139, baseY - 4);
        Gfx.drawImage(graphics, pillarImage, baseX + 91, baseY + 75);
        // Seven pillar tiles step 26 px right and 13 px up each, forming the slope that items fly
        // down.
        for (int j2 = 0; j2 < 7; j2++)
            Gfx.drawImage(graphics, pillarTile, baseX + 154 + j2 * 26, baseY + 60 + j2 * -13);

        Gfx.drawImage(graphics, dialBase, baseX - 4, baseY + 95);
        //物品依次飞上去再落到盘子里
        if (stateCode == 2)
            for (int l1 = sequenceTimes.length - 1; l1 >= 0; l1--) {
                // Items are walked from last to first, so earlier items are drawn on top. Age
                // counts from the scheduled start, minus added time, and is negative until the
                // item appears.
                int age = (int) (now - sequenceTimes[l1] - elapsedMs);
                // A kind change moves one column back and restarts the row at -1. Row advances
                // even for items not yet visible, so every item keeps a fixed landing cell.
                if (l1 != sequenceTimes.length - 1 && sequenceKinds[l1] != sequenceKinds[l1 + 1]) {
                    column--;
                    row = -1;
                }
                if (age >= 0) {
                    switch (sequenceKinds[l1]) {
                        case 0:
                            image = symbol0;
                            break;

                        case 1:
                            image = symbol1;
                            break;

                        case 2:
                            image = symbol2;
                            break;

                        case 3:
                            image = symbol3;
                            break;

                        case 4:
                            image = symbol4;
                            break;

                        case 5:
                            image = sprite114;
                            break;

                        case 6:
                            image = sprite115;
                            break;

                        case 7:
                            image = sprite116;
                            break;

                        case 8:
                            image = symbol8;
                            break;

                        case 9:
                            image = symbol9;
                            break;

                        default:
                            break;
                    }
                    if (age < spinDurationMs) {
                        // Progress in percent over spinDurationMs: at age 1250 of 2500, f1 is 50
                        // and the item is halfway between start and drop point.
                        float f1 = 100.0F / spinDurationMs * age;
                        // The spark shows while age is between stageD and stageE, that is 1666 to
                        // 1875 ms with the defaults.
                        if (stageD <= age && age <= stageE)
                            Gfx.drawImage(graphics, sparkIcon, baseX + 177, baseY + 24);
                        Gfx.drawImage(graphics, image, startX + (int) (flyDx / 100.0F * f1) - (image.getWidth() >> 1), startY + (int) (flyDy / 100.0F * f1) - (image.getHeight() >> 3) * 7);
                    } else {
                        int targetX = panX + columnStepX * column - rowStepX * row;
                        int targetY = panY + columnStepY * column - rowStepY * row;
                        int slideDx = targetX - dropX;
                        int slideDy = targetY - dropY;
                        // After the flight the item slides from the drop point to its cell over
                        // stageA (625 ms), then stays there.
                        if (age < spinDurationMs + stageA) {
                            float f2 = 100.0F / stageA * (age - spinDurationMs);
                            Gfx.drawImage(graphics, image, dropX + (int) (slideDx / 100.0F * f2) - (image.getWidth() >> 1), dropY + (int) (slideDy / 100.0F * f2) - (image.getHeight() >> 3) * 7);
                        } else {
                            Gfx.drawImage(graphics, image, targetX - (image.getWidth() >> 1), targetY - (image.getHeight() >> 3) * 7);
                            // The last item in the sequence has the latest start time and lands
                            // last, so its landing ends the scale display.
                            if (l1 == sequenceTimes.length - 1)
                                state = 6;
                        }
                    }
                }
                row++;
            }

        Gfx.popClip(graphics);
    }

    /**
     * Draws the dial with its number label, then stacks each kind's copies: kinds step along one
     * diagonal and copies of the same kind along another. Kinds go last to first so earlier ones
     * cover later ones.
     */
    private void drawPan(Graphics graphics, int centerX, int centerY, int[] pairs, int label) {
        int kindStepX = -(dialBase.getWidth() / 5);
        int kindStepY = -(dialBase.getHeight() / 11);
        int stackStepX = dialBase.getWidth() / 7;
        int stackStepY = -(dialBase.getHeight() / 12);
        int left = centerX - (dialBase.getWidth() >> 1);
        int topY = centerY - (dialBase.getHeight() >> 1);
        int itemX = left + (int) ((double) dialBase.getWidth() * 0.83D);
        int itemY = topY + (int) ((double) dialBase.getHeight() * 0.68D);
        int labelX = left + (int) ((double) dialBase.getWidth() * 0.22D);
        int labelY = topY + (int) ((double) dialBase.getWidth() * 0.18D);
        Gfx.drawImage(graphics, dialBase, left, topY);
        Engine.numberFont.drawGlyphs(graphics, Engine.numberFont.toGlyphs((new StringBuffer()).append("").append(label).toString()), labelX, labelY);
        Image image = null;
        for (int i2 = pairs.length / 3 - 1; i2 >= 0; i2--) {
            Gfx.pushClip(graphics);
            switch (pairs[i2 * 3]) {
                case 0:
                    image = symbol0;
                    break;

                case 1:
                    image = symbol1;
                    break;

                case 2:
                    image = symbol2;
                    break;

                case 3:
                    image = symbol3;
                    break;

                case 4:
                    image = symbol4;
                    break;

                case 5:
                    image = sprite114;
                    break;

                case 6:
                    image = sprite115;
                    break;

                case 7:
                    image = sprite116;
                    break;

                case 8:
                    image = symbol8;
                    break;

                case 9:
                    image = symbol9;
                    break;

                default:
                    break;
            }
            // The third value of each triple is the count. A count of 0, which setupCompareRound
            // can produce, draws no copies of that kind.
            for (int j2 = 0; j2 < pairs[i2 * 3 + 2]; j2++) {
                Gfx.drawImage(graphics, image, itemX + kindStepX * i2 - stackStepX * j2 - (image.getWidth() >> 1), itemY + kindStepY * i2 - stackStepY * j2 - (image.getHeight() >> 3) * 7);
            }
            Gfx.popClip(graphics);
        }
    }

    /**
     * Lays out a 3×3 grid centered 96 px below top, numbering cells 1 to 9 row by row to match the
     * digit keys, and stops after choiceCount cells: 4 choices fill the top row and the first cell
     * of the second.
     */
    private void drawChoices(Graphics graphics, int offsetX, int top) {
        int startX = offsetX + (panelWidth - Engine.tileSheetB.getTileWidth() >> 1);
        int startY = top + 96 - (Engine.tileSheetB.getTileHeight() >> 1);
        int stepX = Engine.tileSheetB.getTileWidth() + 5;
        int stepY = Engine.tileSheetB.getTileHeight() + 5;
        int number = 1;
        for (int row = -1; row < 2; row++) {
            int col = -1;
            // Both loop tests stop at the same cell, because number - 1 equals 3 × (row + 1) +
            // (col + 1) while cells are filled in order.
            for (; col < 2 && (variant == 1 ? number <= choiceCount : 3 * (row + 1) + (col + 1) < choiceCount); number++, col++) {
                int x = startX + stepX * col;
                int y = startY + stepY * row;
                // While choosing, only the picked cell changes tile. From state 8 on, the correct
                // cell is also marked, and the picked cell gets a wrong or right overlay from
                // tileSheetA.
                switch (state) {
                    case 6:
                    case 7:
                        if (number == pickedIndex) {
                            Engine.tileSheetB.draw(graphics, 1, x, y);
                        }
                        else {
                            Engine.tileSheetB.draw(graphics, 0, x, y);
                        }
                        Engine.textFont.drawGlyphs(graphics, Engine.textFont.toGlyphs((new StringBuffer()).append(choiceValues[number - 1]).append("").toString()), (x + (Engine.tileSheetB.getTileWidth() >> 1) - (Engine.textFont.stringWidth((new StringBuffer()).append(choiceValues[number - 1]).append("").toString()) >> 1)), (y + (Engine.tileSheetB.getTileHeight() >> 1) - (Engine.textFont.getHeight() >> 1)));
                        break;

                    case 8:
                    case 9:
                        if (number == pickedIndex) {
                            Engine.tileSheetB.draw(graphics, 1, x, y);
                        } else if (number == correctIndex) {
                            Engine.tileSheetB.draw(graphics, 2, x, y);
                            Engine.tileSheetB.draw(graphics, 4, x, y);
                        } else {
                            Engine.tileSheetB.draw(graphics, 0, x, y);
                        }
                        Engine.textFont.drawGlyphs(graphics, Engine.textFont.toGlyphs((new StringBuffer()).append(choiceValues[number - 1]).append("").toString()), (x + (Engine.tileSheetB.getTileWidth() >> 1) - (Engine.textFont.stringWidth((new StringBuffer()).append(choiceValues[number - 1]).append("").toString()) >> 1)), (y + (Engine.tileSheetB.getTileHeight() >> 1) - (Engine.textFont.getHeight() >> 1)));
                        if (pickedIndex != correctIndex && pickedIndex == number) {
                            Engine.tileSheetB.draw(graphics, 3, x, y);
                            Engine.tileSheetA.draw(graphics, 3, x + (Engine.tileSheetB.getTileWidth() >> 1) - (Engine.tileSheetA.getTileWidth() >> 1), y + (Engine.tileSheetB.getTileHeight() >> 1) - (Engine.tileSheetA.getTileHeight() >> 1));
                        }
                        if (pickedIndex == correctIndex && pickedIndex == number) {
                            Engine.tileSheetB.draw(graphics, 4, x, y);
                            Engine.tileSheetA.draw(graphics, 1, x + (Engine.tileSheetB.getTileWidth() >> 1) - (Engine.tileSheetA.getTileWidth() >> 1), y + (Engine.tileSheetB.getTileHeight() >> 1) - (Engine.tileSheetA.getTileHeight() >> 1));
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows roundIndex above roundTotal on symbolSheet64, at 32.5% of the HUD width in from the
     * panel's right edge.
     */
    private void drawRoundInfo(Graphics graphics) {
        Session.hudImage.getWidth();

        if (!lastStepFlag) {
            Gfx.drawImage(graphics, Engine.symbolSheet64, panelWidth - (int) (Session.hudImage.getWidth() * 0.325) - (Engine.symbolSheet64.getWidth() >> 1), (Session.hudImage.getHeight() >> 1) - Engine.symbolSheet64.getHeight() + panelTextY);
            Engine.numberFont.drawGlyphs(graphics, Engine.numberFont.toGlyphs((new StringBuffer()).append(roundIndex).append("").toString()), (panelWidth - (int) (Session.hudImage.getWidth() * 0.325) - (Engine.numberFont.stringWidth((new StringBuffer()).append(roundIndex).append("").toString()) >> 1)), (Session.hudImage.getHeight() >> 1) - (Engine.symbolSheet64.getHeight() / 3 << 1) - Engine.numberFont.getHeight() + panelTextY);
            Engine.numberFont.drawGlyphs(graphics, Engine.numberFont.toGlyphs((new StringBuffer()).append(roundTotal).append("").toString()), (panelWidth - (int) (Session.hudImage.getWidth() * 0.325) - (Engine.numberFont.stringWidth((new StringBuffer()).append(roundTotal).append("").toString()) >> 1)), (Session.hudImage.getHeight() >> 1) - Engine.symbolSheet64.getHeight() / 3 + panelTextY);
            return;
        }
        // With lastStepFlag set the same three areas are filled with 0xffffff instead of being
        // drawn.
        Gfx.setColor(graphics, 0xffffff);
        Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.325) - (Engine.symbolSheet64.getWidth() >> 1), (Session.hudImage.getHeight() >> 1) - Engine.symbolSheet64.getHeight() + panelTextY, Engine.symbolSheet64.getWidth(), Engine.symbolSheet64.getHeight());
        Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.325) - (Engine.numberFont.stringWidth((new StringBuffer()).append(roundIndex).append("").toString()) >> 1), (Session.hudImage.getHeight() >> 1) - (Engine.symbolSheet64.getHeight() / 3 << 1) - Engine.numberFont.getHeight() + panelTextY, Engine.numberFont.stringWidth((new StringBuffer()).append(roundIndex).append("").toString()), Engine.numberFont.getHeight());
        Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.325) - (Engine.numberFont.stringWidth((new StringBuffer()).append(roundTotal).append("").toString()) >> 1), (Session.hudImage.getHeight() >> 1) - Engine.symbolSheet64.getHeight() / 3 + panelTextY, Engine.numberFont.stringWidth((new StringBuffer()).append(roundTotal).append("").toString()), Engine.numberFont.getHeight());
    }

    /**
     * Draws the 53 px time bar and, in state 7, enforces the answer timeout. In other states
     * gaugeLevel keeps its previous value.
     */
    private void drawTimeGauge(Graphics graphics) {
        long l = System.currentTimeMillis() - stepStartMs - elapsedMs;

        // Before a question, competition type 0 shows the shared 60000 ms budget already used
        // (0.00088 × used ms reaches 53 at 60000). Other modes start empty.
        if (state == 4) {
            if ((Session.competition) && (Session.competitionType == 0))
                gaugeLevel = (int) (0.0008833333F * (60000 - Session.timeLeft));
            else
                gaugeLevel = 0;
        } else if (state == 7) {
            // In competition type 0 the answer time is taken straight from Session.timeLeft, so
            // the session budget runs down while the player thinks.
            if ((Session.competition) && (Session.competitionType == 0)) {
                Session.timeLeft = (savedTimeLeft - (int) l);
                gaugeLevel = (int) (0.0008833333F * (60000 - Session.timeLeft));
            } else {
                // Otherwise the bar fills in timeScaleA ms: with 3000 and 1500 ms elapsed,
                // gaugeLevel is 26.
                gaugeLevel = (int) (53.0F / timeScaleA * (float) l);
            }
            //超时
            if (l > timeScaleB) {
                // Past timeScaleB the question ends unanswered. The shared time is saved and the
                // reveal is skipped.
                if ((Session.competition) && (Session.competitionType == 0))
                    savedTimeLeft = Session.timeLeft;
                state = 9;
            }
        }
        if (gaugeLevel > 53)
            gaugeLevel = 53;
        // Below full, three bands of 17, 17 and 19 px are drawn from the bottom up. The part above
        // gaugeLevel is left empty, so the filled area shrinks from the top as time passes.
        if (gaugeLevel < 53) {
            if (gaugeLevel < 17) {
                Gfx.setColor(graphics, 56576);
                Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.125) - (Engine.symbolSheet63.getWidth() >> 1) + 5, (Session.hudImage.getHeight() - Engine.symbolSheet63.getHeight() - Engine.symbolSheet64.getHeight() >> 1) + 4 + gaugeLevel + panelTextY, 15, 17 - gaugeLevel);
                Gfx.setColor(graphics, 0xffc600);
                Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.125) - (Engine.symbolSheet63.getWidth() >> 1) + 5, (Session.hudImage.getHeight() - Engine.symbolSheet63.getHeight() - Engine.symbolSheet64.getHeight() >> 1) + 4 + 17 + panelTextY, 15, 17);
                Gfx.setColor(graphics, 0xff0000);
                Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.125) - (Engine.symbolSheet63.getWidth() >> 1) + 5, (Session.hudImage.getHeight() - Engine.symbolSheet63.getHeight() - Engine.symbolSheet64.getHeight() >> 1) + 4 + 17 + 17 + panelTextY, 15, 19);
            } else if (gaugeLevel < 34) {
                Gfx.setColor(graphics, 0xffc600);
                Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.125) - (Engine.symbolSheet63.getWidth() >> 1) + 5, (Session.hudImage.getHeight() - Engine.symbolSheet63.getHeight() - Engine.symbolSheet64.getHeight() >> 1) + 4 + 17 + (gaugeLevel - 17) + panelTextY, 15, 34 - gaugeLevel);
                Gfx.setColor(graphics, 0xff0000);
                Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.125) - (Engine.symbolSheet63.getWidth() >> 1) + 5, (Session.hudImage.getHeight() - Engine.symbolSheet63.getHeight() - Engine.symbolSheet64.getHeight() >> 1) + 4 + 17 + 17 + panelTextY, 15, 19);
            } else {
                Gfx.setColor(graphics, 0xff0000);
                Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.125) - (Engine.symbolSheet63.getWidth() >> 1) + 5, (Session.hudImage.getHeight() - Engine.symbolSheet63.getHeight() - Engine.symbolSheet64.getHeight() >> 1) + 4 + 17 + 17 + (gaugeLevel - 17 - 17) + panelTextY, 15, 53 - gaugeLevel);
            }
        } else {
            // When full the bar blinks: flashOn flips every second frame, so it shows for two
            // frames and hides for two.
            if (flashOn) {
                Gfx.setColor(graphics, 0xff0000);
                Gfx.fillRect(graphics, panelWidth - (int) (Session.hudImage.getWidth() * 0.125) - (Engine.symbolSheet63.getWidth() >> 1) + 5, (Session.hudImage.getHeight() - Engine.symbolSheet63.getHeight() - Engine.symbolSheet64.getHeight() >> 1) + 4 + panelTextY, 15, 53);
            }
            if (flashTick == 1)
                flashOn = (!flashOn);
            flashTick = ((flashTick + 1) % 2);
        }
        Gfx.drawImage(graphics, Engine.symbolSheet63, panelWidth - (int) (Session.hudImage.getWidth() * 0.125) - (Engine.symbolSheet63.getWidth() >> 1), (Session.hudImage.getHeight() - Engine.symbolSheet63.getHeight() - Engine.symbolSheet64.getHeight() >> 1) + panelTextY);
    }

    /**
     * Builds a two-pan round. It picks distinct kinds with unit values, gives each pan its own
     * counts, keeps the sums unequal and sets up the choices and the correct index.
     */
    private void setupCompareRound() {
        int[] shuffled = new int[9];
        wrongPick = false;
        hitsA = 0;
        hitsB = 0;
        // The level is progress through roundTotal in percent. Up to 50 it uses two kinds and
        // keeps out kinds 2, 3 and 4; above 50 it uses three kinds.
        int level = (int) (100.0F / roundTotal * roundIndex);
        int pairCount;
        int tier;
        if (level >= 0 && level <= 50) {
            pairCount = 2;
            tier = 0;
        } else {
            pairCount = 3;
            tier = 1;
        }
        int[] picks = new int[pairCount << 1];
        leftPairs = new int[pairCount * 3];
        rightPairs = new int[pairCount * 3];
        int chosen = 0;
        // Kinds are probed linearly from a random start, wrapping at 10, until one is allowed and
        // not yet in picks. Each pick stores the kind and a random value within that kind's
        // slotTable range.
        while (chosen < pairCount) {
            int kind = Gfx.random(0, 9);
            while (true) {
                //低等级时不用 2、3、4 号物品
                boolean excluded;
                if (tier == 0) {
                    switch (kind) {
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
                if (!excluded && !Gfx.contains(picks, kind)) {
                    picks[chosen << 1] = kind;
                    picks[(chosen << 1) + 1] = Gfx.random(slotTable[kind * 5 + 3], slotTable[kind * 5 + 4]);
                    chosen++;
                    break;
                }
                kind = (kind + 1) % 10;
            }
        }

        // Both pans get the same kinds and values in the same order, but each draws its own count,
        // so only the counts differ.
        for (int i2 = 0; i2 < pairCount; i2++) {
            leftPairs[i2 * 3 + 0] = picks[i2 << 1];
            leftPairs[i2 * 3 + 1] = picks[(i2 << 1) + 1];
            leftPairs[i2 * 3 + 2] = Gfx.random(1, 3);
            rightPairs[i2 * 3 + 0] = picks[i2 << 1];
            rightPairs[i2 * 3 + 1] = picks[(i2 << 1) + 1];
            rightPairs[i2 * 3 + 2] = Gfx.random(1, 3);
        }
        // The tag grid shows the picked kinds with their unit values. Every other kind's value is
        // set to 0 so drawSlots skips it.
        for (int j2 = 0; j2 < 10; j2++)
            slotTable[j2 * 5 + 0] = 0;
        for (int k2 = 0; k2 < 10; k2++) {
            int kind = slotTable[k2 * 5 + 1];
            int found = -1;
            for (int l = 0; l < picks.length / 2; l++) {
                if (picks[l * 2] == kind) {
                    found = l;
                    break;
                }
            }

            if (found != -1)
                slotTable[k2 * 5 + 0] = picks[(found << 1) + 1];
        }
        int leftSum;
        int rightSum;
        // While the sums are equal, one random right-pan count is raised by 1, with 3 wrapping to
        // 0. Values 3 and 4 with counts (1, 2) on both pans give 11 each; raising right[0] gives
        // 14, a difference of 3.
        do {
            leftSum = 0;
            rightSum = 0;
            pairDiff = -1;
            for (int i3 = 0; i3 < pairCount; i3++) {
                leftSum += leftPairs[i3 * 3 + 1] * leftPairs[i3 * 3 + 2];
                rightSum += rightPairs[i3 * 3 + 1] * rightPairs[i3 * 3 + 2];
            }
            pairDiff = Math.abs(leftSum - rightSum);
            //两盘相等时改变一个数量
            if (pairDiff == 0) {
                int index = Gfx.random(0, pairCount - 1);
                rightPairs[index * 3 + 2] = (rightPairs[index * 3 + 2] + 1) % 4;
            }
        } while (pairDiff == 0);

        pickedIndex = 0;
        layoutType = Gfx.random(0, 2);
        // Difference question: nine consecutive values contain pairDiff. With pairDiff 5 and
        // offset 2, choiceBase is 3, the values are 3 to 11, and correctIndex is 3. When the base
        // would be 0 or less it is set to 1 and pairDiff is its own index.
        if (layoutType == 2) {
            int offset = Gfx.random(0, 8);
            choiceBase = pairDiff - offset;
            if (choiceBase <= 0) {
                choiceBase = 1;
                correctIndex = pairDiff;
            } else {
                correctIndex = offset + 1;
            }
            for (int l3 = 0; l3 < 9; l3++)
                choiceValues[l3] = l3 + choiceBase;

            choiceCount = 9;
            labelTextId = 199;
        } else {
            choiceBase = 1;
            choiceCount = 2;
            // Two-choice questions use values 1 and 2 for the pans. Type 0 expects the pan with
            // the larger sum, type 1 the smaller.
            if (layoutType == 0) {
                if (leftSum > rightSum)
                    correctIndex = 1;
                else
                    correctIndex = 2;
                labelTextId = 197;
            } else if (layoutType == 1) {
                if (leftSum > rightSum)
                    correctIndex = 2;
                else
                    correctIndex = 1;
                labelTextId = 198;
            }
        }
        // The first choiceCount values are written again from choiceBase. For the difference
        // question this repeats what was just set.
        for (int l4 = 0; l4 < choiceCount; l4++)
            choiceValues[l4] = l4 + choiceBase;

        //打乱选项顺序
        if (Session.competition && Session.competitionType == 1) {
            // Competition type 1 shuffles the choices into a fresh 9-cell buffer. Each value goes
            // to a random empty cell, and correctIndex follows the correct value to its new cell.
            for (int k3 = 0; k3 < shuffled.length; k3++)
                shuffled[k3] = -1;

            int newCorrect = 0;
            for (int i6 = 0; i6 < choiceCount; i6++) {
                int slot;
                do
                    slot = Gfx.random(0, choiceCount - 1);
                while (shuffled[slot] != -1);
                shuffled[slot] = choiceValues[i6];
                if (i6 + 1 == correctIndex)
                    newCorrect = slot + 1;
            }

            correctIndex = newCorrect;
            choiceValues = shuffled;
        }
        // These resets start the new round in stateCode 0 with a fresh display timer and no pick.
        stateCode = 0;
        pauseStartMs = -1L;
        elapsedMs = 0L;
        pickedIndex = 0;
    }

    /**
     * Builds a price-tag round. It picks four distinct kinds with values, gives some of them
     * counts, works out the answer (the total price or one kind's count), lays out the choices and
     * builds the order in which items fly onto the scale.
     */
    private void setupCountRound() {
        int[] shuffled = new int[9];
        wrongPick = false;
        int totalLevel = 0;
        int pickA = 0;
        int pickB = 0;
        int pickC = 0;
        int valueA = -1;
        int valueB = -1;
        int valueC = -1;
        int itemTotal = 0;
        int extraB = 0;
        int extraA = 0;

        // Levels up to 59 give slot type 0 (level / 10 ≤ 5); higher levels give type 1. Both place
        // four kinds, but only the first 2 (type 0) or 3 (type 1) get items.
        int level = (int) (100.0F / roundTotal * roundIndex);
        int slotType;
        if (level / 10 <= 5)
            slotType = 0;
        else
            slotType = 1;

        totalSlots = 0;
        slotCount = 0;

        int repeatSlots;
        if (slotType == 0) {
            slotCount = 4;
            repeatSlots = 2;
        } else {
            slotCount = 4;
            repeatSlots = 3;
        }
        // Clears last round's values and counts, so a kind shows on the grid only if it is picked
        // again here.
        for (int i = 0; i < 10; i++) {
            slotTable[i * 5 + 2] = 0;
            slotTable[i * 5] = 0;
            slotPairs[i] = 0;
            slotPairs[i << 1] = 0;
        }
        for (int i = 0; i < 40; i++) {
            slotPairsB[i] = 0;
        }

        // In hard mode the number of kinds to mark grows with the level: none up to 30, one up to
        // 80, two above.
        if (hardMode) {
            slotMarks = new int[10];
            if (level >= 0 && level <= 30)
                extraB = 0;
            else if (31 <= level && level <= 80)
                extraB = 1;
            else
                extraB = 2;
        }

        for (int k1 = 0; k1 < slotCount; k1++) {
            // Up to 10000 random draws look for an unused kind that fits the range rules. Type 0
            // keeps out kinds whose maximum is above 8 and pairs a max-4 kind with a max-7 kind.
            // Type 1 completes the set of max-4, max-7 and max-9 kinds.
            int l2 = Gfx.random(0, 9);
            int l3 = 0;

            //挑选一个还没用过且符合范围要求的物品
            for (; l3 < 10000 && (slotTable[l2 * 5] != 0
                    || slotType == 0 && slotTable[l2 * 5 + 4] > 8
                    || pickA != 0 && pickB == 0 && slotType == 0 && slotTable[l2 * 5 + 4] != 7
                    || pickB != 0 && pickA == 0 && slotType == 0 && slotTable[l2 * 5 + 4] != 4
                    || pickB != 0 && pickA == 0 && pickC != 0 && slotType != 0 && slotTable[l2 * 5 + 4] != 4
                    || pickB != 0 && pickA != 0 && pickC == 0 && slotType != 0 && slotTable[l2 * 5 + 4] != 9); l2 = Gfx.random(0, 9), l3++) {
            }

            // If every rule-checked draw failed, any unused kind is taken.
            if (slotTable[l2 * 5] != 0) {
                for (; slotTable[l2 * 5] != 0; l2 = Gfx.random(0, 9)) {
                }
            }

            int i3 = slotTable[l2 * 5 + 3];
            int j3 = slotTable[l2 * 5 + 4];
            // Kinds with the same range maximum share one value. A new value is Gfx.random(0, max
            // - min - 1) + min, raised by 1 if it equals a value already used: range 3..7 with 5
            // taken gives 6.
            int k3 = j3 - i3;
            //同一范围的物品使用相同的数值
            if (pickA != 0 && j3 == 4)
                slotTable[l2 * 5] = valueA;
            else if (pickB != 0 && j3 == 7)
                slotTable[l2 * 5] = valueB;
            else if (pickC != 0 && j3 == 9)
                slotTable[l2 * 5] = valueC;
            else {
                int l4 = Gfx.random(0, k3 - 1) + i3;
                if (l4 == valueA || l4 == valueB || l4 == valueC)
                    l4++;
                if (j3 == 4) {
                    valueA = l4;
                    pickA = 1;
                } else if (j3 == 7) {
                    valueB = l4;
                    pickB = 1;
                } else {
                    valueC = l4;
                    pickC = 1;
                }
                slotTable[l2 * 5] = l4;
            }
            // Only the first repeatSlots kinds get Gfx.random(0, 2) + 1 items. The others are
            // shown on the grid but never dropped onto the scale.
            if (k1 < repeatSlots) {
                slotTable[l2 * 5 + 2] = Gfx.random(0, 2) + 1;
                if (slotTable[l2 * 5 + 2] > 3) {
                    slotPairs[l2 << 1] = 3;
                    slotPairs[(l2 << 1) + 1] = slotTable[l2 * 5 + 2] - 3;
                } else {
                    slotPairs[l2 << 1] = slotTable[l2 * 5 + 2];
                }
            }

            // Marks are spread so the target count is met: a mark is forced once the kinds left
            // are no more than the marks still needed, otherwise a coin flip decides.
            if (hardMode) {
                boolean flag = false;
                if (slotCount - k1 <= extraB - extraA)
                    flag = true;
                if (extraA < extraB && (Gfx.random(0, 1) == 1 || flag)) {
                    extraA++;
                    slotMarks[l2] = 1;
                    // A marked value is made even, down if going up would pass the range maximum,
                    // and then halved for the total. Value 5 with maximum 7 becomes 6, then 3.
                    if (slotTable[l2 * 5] % 2 != 0) {
                        if (slotTable[l2 * 5] + 1 > j3)
                            slotTable[l2 * 5]--;
                        else
                            slotTable[l2 * 5]++;
                    }
                    slotTable[l2 * 5] /= 2;
                }
            }

            // The running total adds count × value. While it is over 100, counts are taken away
            // and their value subtracted, with at most 10000 tries.
            totalLevel += slotTable[l2 * 5 + 2] * slotTable[l2 * 5];
            //总和超过100时减少数量
            for (int k2 = 0; totalLevel > 100 && k2 < 10000; k2++) {
                for (; slotTable[l2 * 5] == 0; l2 = Gfx.random(0, 9)) {
                }
                if (slotTable[l2 * 5 + 2] > 0) {
                    slotTable[l2 * 5 + 2]--;
                    totalLevel -= slotTable[l2 * 5];
                }
            }

        }
        //被标记的物品数值还原
        if (hardMode) {
            // Marked values are doubled back, so the tag shows the even value while the total
            // counted half of it.
            for (int k = 0; k < 10; k++)
                if (slotMarks[k] == 1)
                    slotTable[k * 5] <<= 1;

        }

        hitsA = 0;
        hitsB = 0;

        // Type 0 asks for the total half the time and for a count otherwise. Type 1 asks for a
        // count when a 0–9 draw gives 8 or 9, otherwise for the total. Hard mode always asks for
        // the total.
        if (slotType == 0) {
            bonusKind = Gfx.random(0, 1);
            if (bonusKind == 1)
                bonusKind = Gfx.random(0, 1) + 1;
        } else {
            bonusKind = Gfx.random(0, 9);
            if (bonusKind >= 8)
                bonusKind = Gfx.random(0, 1) + 1;
            else
                bonusKind = 0;
        }

        if (hardMode)
            bonusKind = 0;

        switch (bonusKind) {
            case 0:
                totalSlots = totalLevel;
                choiceCount = 9;
                break;

            case 1:
            case 2:
                // The asked kind is redrawn until it has a nonzero value, so only shown tags are
                // asked about. Its count may be 0 if it came after the first repeatSlots kinds.
                do
                    bonusIndex = Gfx.random(0, 9);
                while (slotTable[bonusIndex * 5] == 0);
                totalSlots = slotTable[bonusIndex * 5 + 2];
                choiceCount = 4;
                break;

            default:
                break;
        }

        // The answer is placed at a random position among the choices. With answer 23 and a draw
        // of 5, choiceBase is 18 and correctIndex is 6; with answer 2 and a draw of 5 the base is
        // raised to 0 and correctIndex becomes 3.
        choiceBase = totalSlots - Gfx.random(0, 8);
        if (choiceBase < 0)
            choiceBase = 0;
        correctIndex = (totalSlots - choiceBase) + 1;

        for (int l1 = 0; l1 < choiceCount; l1++)
            choiceValues[l1] = l1 + choiceBase;

        //打乱选项顺序
        if (Session.competition && Session.competitionType == 1) {
            // Same shuffle as setupCompareRound: each value goes to a random empty cell, and
            // correctIndex follows the correct value.
            for (int i2 = 0; i2 < shuffled.length; i2++)
                shuffled[i2] = -1;

            int newCorrect = 0;
            for (int i1 = 0; i1 < choiceCount; i1++) {
                int slot;
                do
                    slot = Gfx.random(0, choiceCount - 1);
                while (shuffled[slot] != -1);
                shuffled[slot] = choiceValues[i1];
                if (i1 + 1 == correctIndex)
                    newCorrect = slot + 1;
            }

            correctIndex = newCorrect;
            choiceValues = shuffled;
        }

        //生成飞入物品的顺序
        for (int i = 0; i < 10; i++)
            itemTotal += slotTable[i * 5 + 2];

        // One entry per counted item, in kind order with each kind's copies together. Start times
        // stay -1 until drawScale schedules them when stateCode first becomes 2.
        sequenceKinds = new int[itemTotal];
        sequenceTimes = new long[itemTotal];
        int index = 0;
        for (int l = 0; l < 10; l++) {
            for (int j1 = 0; j1 < slotTable[l * 5 + 2]; j1++) {
                sequenceKinds[index] = slotTable[l * 5 + 1];
                sequenceTimes[index] = -1L;
                index++;
            }
        }
        stateCode = 0;
        pauseStartMs = -1L;
        elapsedMs = 0L;
        pickedIndex = 0;
    }
}
