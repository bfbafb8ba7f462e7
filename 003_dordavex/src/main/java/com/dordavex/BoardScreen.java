/*
 * Runs a timed counting mini-game inside a clipped screen area, advancing one step per rendered
 * frame. After dispatchPointer or reset sets the area size and returns to the loading stage,
 * render loads one sprite or image per frame. It then drives a phase machine: opening bars, a
 * three-second countdown, a level animation, an answer grid, a result hold and closing bars,
 * looping over stepTotal levels before working out a 0 to 100 score. Two level kinds share the
 * machine: with levelType 1 the player marks which moves each slot showed, otherwise the player
 * picks the total count from a grid of numbers. checkFinished reports the end, and onShow then
 * files the score in the shared history and saves.
 */
package com.dordavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 计数小游戏画面
final class BoardScreen
{
   /**
    * First level number of this run; together with stepTotal it bounds the level loop, which ends
    * once currentLevel reaches startLevel - 1 + stepTotal.
    */
   private int startLevel;//阶段开始关卡
   /**
    * Shown over levelTotal by drawScore, and used by both level generators to place the level in a
    * difficulty band.
    */
   private int currentLevel;//当前关
   /**
    * Only used in planning slot 0. It holds a snapshot of GameScreen.planTimeout, taken at
    * construction and after each answer or timeout, and drawTimerBar counts the shared budget down
    * from it during phase 7.
    */
   private int timeLimitMs;//计时器快照
   /**
    * While true, phase 4 builds a fresh level and flips this off. Phase 9 flips it back on when
    * moving to the next level, so each level is generated exactly once.
    */
   private boolean phaseToggle;//切换开关

   /**
    * Text id drawn as the title by render and measured to place the flag image after it; in
    * planning it is taken from GameScreen.titleTextId instead of being set.
    */
   private int startY;//标题文字编号
   /**
    * Set by dispatchPointer or reset, and needed before render runs, since the clip rectangle and
    * every centring step use these two values.
    */
   private int originX;//画面宽度
   private int originY;//画面高度
   /**
    * Orientation flag. 0 selects the taller header (gridOffset 58) and the two-line question
    * layout in drawRow; any other value selects gridOffset 32 and the one-line layout.
    */
   private int mode;
   /**
    * Top of the game area, refreshed from GameScreen.paintHeader on each render before any phase
    * draws.
    */
   private int topY;
   /**
    * 1 while resources load one per frame, 2 while the game phases run; reset puts it back to 1.
    */
   private int stage;
   /**
    * Counts loading frames 0 to 16; each value loads one resource.
    */
   private int frameCounter;
   /**
    * Set by checkFinished at phase 11; onShow files the score only when it is set.
    */
   private boolean finished;
//--sprites
   private Sprite leftSprite;//左箭头
   private Sprite rightSprite;//右箭头
   private Sprite leftSpriteAlt;//左箭头2
   private Sprite rightSpriteAlt;//右箭头2
   /**
    * Four-frame follower sprite. It travels with the leftSprite and rightSpriteAlt movers, while
    * dotSprite travels with rightSprite and leftSpriteAlt.
    */
   private Sprite handSprite;//右手
   private Sprite dotSprite;//触点
   private Image lampImage;//灯泡
   private Image lampOverlay;//灯泡覆盖
   private Image frameImage;//边框
   private Sprite checkSprite;//对勾
   private Sprite crossSprite;//叉
   /**
    * Four-tile sprite. drawCounter draws tile col for each scene column, and drawGrid draws tile
    * col + 1 for its column headers.
    */
   private Sprite cellSprite;//格子
//--游戏变量
   private int phase;//游戏阶段
   /**
    * Level count shown by drawScore, and the divisor of generateLevel's difficulty percent.
    */
   private int levelTotal;//关卡数
   /**
    * Number of levels played in this run, and the divisor in the score and in generateTargets'
    * difficulty percent; it must be nonzero.
    */
   private int stepTotal;//步骤数
   /**
    * 1 selects the move-marking game (generateTargets, the column scene in drawCounter and the
    * answer grid). Any other value selects the counting game (generateLevel, drawBoard and
    * drawGridSimple).
    */
   private int levelType;//类型
   /**
    * Height of the question header above the 138-pixel body: 58 in mode 0, 32 otherwise.
    */
   private int gridOffset;//网格偏移
   /**
    * Frame counter for the current transition. Each phase counts it up to stepCount (or resultHold
    * in phase 8) and then resets it to 0 for the next phase.
    */
   private int stepIndex;//步骤
   /**
    * Frames per slide or grow transition; the opening and closing bars use each half of it for one
    * of their two stages.
    */
   private int stepCount = 8;
   /**
    * Levels answered right; feeds the score at the end of phase 9.
    */
   private int correctCount = 0;
   /**
    * Final 0 to 100 score, written by onShow to the history or to the plan values.
    */
   private int scoreValue = 0;
   /**
    * Frames that phase 8 keeps the result on screen before moving on, unless a key skips the wait.
    */
   private int resultHold = 10;
   /**
    * Time the answer phase starts. It is set when the level animation ends, and drawTimerBar and
    * penaltyTime measure from it.
    */
   private long startTime;//开始时间
   /**
    * Time of a correct answer, less elapsedOffset.
    */
   private long elapsedTime;//经过时间
   /**
    * Sum over correct levels of the time taken to answer; it is subtracted from the time bonus in
    * the score.
    */
   private long penaltyTime = 0;//时间扣除
   /**
    * Pause time to take off the running timers. setMode adds GameCanvasScreen.elapsedPause to it,
    * and it is cleared whenever a timer restarts, so a pause is only subtracted from the timer
    * that ran across it.
    */
   private long elapsedOffset = 0;//经过时间偏移量
   /**
    * Levels whose position, as a percent of levelTotal, is at most this value stay at difficulty 0
    * in generateLevel.
    */
   private int thresholdPct;//难度阈值（百分比）
   /**
    * Time for the gauge to fill in a normal run. Each correct answer is also worth stepMs of bonus
    * time in the score, before penaltyTime is taken off.
    */
   private int stepMs;//单步耗时
   /**
    * Phase 7 ends as a timeout once the answer time passes this value, so the full gauge is shown
    * from stepMs until then.
    */
   private int totalMs;//完整流程耗时
   /**
    * Board-relative point where the tracks cross. It is computed in loading frame 4 from
    * sideImage's size, and the other track ends are offsets from it.
    */
   private int[] startPos = new int[] { 0, 0 };
   /**
    * Track end used by kind 0. It forms one line through startPos with posFarRight (kind 1);
    * posRight (kind 2) and posFarLeft (kind 3) form the other line.
    */
   private int[] posLeft = new int[] { 0, 0 };
   private int[] posRight = new int[] { 0, 0 };
   private int[] posFarRight = new int[] { 0, 0 };
   /**
    * Also the far end of the move-marking targets, which sits 180 left of and 96 below startPos in
    * that game.
    */
   private int[] posFarLeft = new int[] { 0, 0 };

   /**
    * Start and end points (x, y, x, y) of the first hard-mode decoy track. It is the posLeft to
    * posFarRight line moved up 77; B is the same line moved down 63, and C is the other line moved
    * 64 right and 56 down.
    */
   private int[] slotPosA = new int[] { 0, 0, 0, 0 };
   private int[] slotPosB = new int[] { 0, 0, 0, 0 };
   private int[] slotPosC = new int[] { 0, 0, 0, 0 };

   /**
    * True while a decoy run is on its track; cleared 2000 ms after the run starts.
    */
   private boolean animatingA = false;
   private boolean animatingB = false;
   private boolean animatingC = false;

   /**
    * A first entry of -1 marks a run that has not yet taken its start time; it is filled on the
    * run's first frame.
    */
   private int[] animStartA = new int[] { -1, -1 };
   private int[] animStartB = new int[] { -1, -1 };
   private int[] animStartC = new int[] { -1, -1 };

   /**
    * Direction of the decoy run: true goes from the first point pair to the second.
    */
   private boolean animDirA = false;
   private boolean animDirB = false;
   private boolean animDirC = false;

   /**
    * Start time of the current decoy run; track C's is set 666 ms in the future, so that run
    * begins later.
    */
   private long startTimeA = -1;
   private long startTimeB = -1;
   private long startTimeC = -1;

   /**
    * Text ids drawn by drawRow for the counting question, with the mark sprite placed between
    * them.
    */
   private int labelTextId = 61;
   private int valueTextId = 116;
   /**
    * Launch time of each inbound item by kind and item index, -1 until assigned. The second
    * dimension limits each kind's count to 5.
    */
   private long[][] stepTimesA = new long[4][5];//动画时间戳
   private long[][] stepTimesB = new long[4][5];//动画时间戳
   /**
    * Start of the 500 ms pause in drawStates 2 and 4; -1 until that pause begins.
    */
   private long hintStartTime = -1;//提示计时
   /**
    * Cycles 0 to 3. Each animating draw method advances it, so it can step more than once per
    * frame. animTick / 2 == 0 gives frame 1 on ticks 0 and 1 and frame 0 on ticks 2 and 3.
    */
   private int animTick = 0;

   /**
    * Groups of kind numbers, each ended by -1. A level kind is two groups in a row: the first
    * lists kinds that move in to the centre, the second kinds that move out. generateLevel stores
    * where each pair starts in levelStarts.
    */
   private static int[] patternTable = new int[] { 3, -1, 2, -1, 3, 2, -1, 3, 2, -1, 3, 2, -1, 0, 1, -1, 0, 1, -1, 3, 2, -1, 0, -1, 3, 2, 1, -1, 3, 2, 0, 1, -1, 3, 2, 0, 1, -1 };//间隔跳跃数组

   /**
    * Running total of items on the centre after the current level's inbound and outbound moves. It
    * is the right answer in the counting game unless shortMode replaces it.
    */
   private int totalSteps;//步骤总数
   /**
    * Number of specialFlags set in the level, minus one for each extraFlags set; in shortMode it
    * becomes the answer.
    */
   private int flaggedCount;

   /**
    * Per-slot index into levelStarts, from 0 to 5.
    */
   private int[] levelKinds;//关卡间隔跳跃
   /**
    * Per-slot counts packed by encodeBits: inbound counts in the low 12 bits and outbound counts
    * in the next 12, three bits per kind.
    */
   private int[] slotMasks;//各方向数量位掩码
   /**
    * Per-slot motion type. Types 1 and 3 play inbound and outbound moves together; types 2 and 3
    * give every kind in a group a count.
    */
   private int[] slotTypes;//关卡类型
   /**
    * Slots whose inbound group puts a marker on one item. The item launched after the marked one
    * waits 800 ms instead of 666.
    */
   private boolean[] specialFlags;//特殊模式
   /**
    * Same as specialFlags, but for the outbound group.
    */
   private boolean[] extraFlags;//额外模式
   /**
    * Three choices instead of nine, the check sprite in the question, and flaggedCount as the
    * answer.
    */
   private boolean shortMode;//简易模式
   /**
    * Start index in patternTable of each level kind, filled by generateLevel; for the current
    * table the values are 0, 4, 10, 16, 22 and 28.
    */
   private int[] levelStarts;//各组在patternTable中的起点

   /**
    * Per-slot animation step in drawBoard: 0 set up, 1 inbound, 2 pause, 3 outbound, 4 pause then
    * next slot, 5 inbound and outbound together.
    */
   private int drawState;//绘制状态
   /**
    * Kind and item index that carry the marker in an inbound group when specialFlags is set for
    * the slot.
    */
   private int hintKind;//提示类型
   private int hintIndex;//提示座号
   /**
    * Kind and item index that carry the marker in an outbound group when extraFlags is set for the
    * slot.
    */
   private int hint2Kind;//提示类型
   private int hint2Index;//提示座号
   /**
    * Slot being animated or answered. drawCounter, drawBoard and drawGrid each move it forward in
    * their own phases.
    */
   private int currentSlot;
   /**
    * Number of choice cells: 3 in short mode, 9 otherwise.
    */
   private int digitCount;
   /**
    * Slots animated per counting level: 5, or 1 at difficulty 2.
    */
   private int visibleSlots;
   /**
    * Vertical offset returned by GameScreen.paintBackground each frame; the title, flag, level
    * counter and gauge are shifted by it.
    */
   private int topOffset = 0;
   /**
    * Passed as the raw flag of encodeBits and decodeBits. true reads and writes the low 12 bits
    * (inbound); reverseOrder, which is false and never reassigned, uses the upper 12 bits
    * (outbound).
    */
   private boolean forwardOrder = true;//正序
   private boolean reverseOrder = !forwardOrder;//倒序
   /**
    * Maps a count index to the kind recorded as hinted; it is the identity order here.
    */
   private int[] kindOrder = new int[] { 0, 1, 2, 3 };//间隔跳跃顺序
   /**
    * Inbound counts per kind for the current slot, decoded in drawState 0.
    */
   private int[] countsA = new int[] { 0, 0, 0, 0 };//各间隔跳跃数量
   /**
    * Outbound counts per kind for the current slot, decoded in drawState 0.
    */
   private int[] countsB = new int[] { 0, 0, 0, 0 };//各间隔跳跃数量
   /**
    * Cleared by any inbound item or pause still running in the frame. drawBoard only moves
    * drawState on when both idle flags are true.
    */
   private boolean idleLeft = true;//左侧空闲
   private boolean idleRight = true;//右侧空闲
   /**
    * Value shown in the first choice cell; cell i shows digitBase + i.
    */
   private int digitBase = 0;//数字基准

   /**
    * Gives a shorter timer in the counting game, adds the decoy tracks in drawBoard, and selects a
    * separate score slot in onShow.
    */
   private boolean hardMode;
   /**
    * Set near the end of phase 9 and cleared when the next level starts; while it is set,
    * drawScore fills the level-number area instead of drawing the numbers.
    */
   private boolean highlighted = false;
   /**
    * Makes phase 2 play its sound only on its first frame.
    */
   private boolean playFirst = true;
   /**
    * Spark sprite tile shown during loading.
    */
   private int cursorFrame = 0;
   /**
    * Seconds counted down in phase 2.
    */
   private int countdownStart = 3;
   private int secondsLeft;//3秒倒计时
   /**
    * Start time of the phase 2 countdown.
    */
   private long resultStart = 0;
   /**
    * Result of the last level's check in phase 9; cleared when the next level is built.
    */
   private boolean wrongAnswer = false;
   /**
    * Start of the current target animation in drawCounter. Resetting it to -1 re-arms it, so each
    * slot starts its clock on its first phase 5 frame.
    */
   private long pauseStart = -1;
   /**
    * Together with flashOn, toggles the full-gauge flash every second frame after the time runs
    * out.
    */
   private int flashPhase = 0;
   /**
    * Used time on the gauge, from 0 to 36, in three bands of 12.
    */
   private int gaugeLevel;
   private boolean flashOn = false;
   /**
    * Frames a fully right row is held before the next slot in drawGrid.
    */
   private int holdTicks = 0;//保持计数
   /**
    * Rows made by generateTargets; every one of them is nonempty.
    */
   private int slotCount;//关卡座号计数
   /**
    * 1-based choice cell picked in the counting game, or 0 for no pick yet.
    */
   private int pickedValue;
   /**
    * 1-based choice cell that holds the right total.
    */
   private int correctValue;
   /**
    * Per slot, per column move code: 0 none, 1 from posFarLeft to startPos, 2 from startPos to
    * posFarLeft.
    */
   private byte[][] targets = new byte[10][3];//目标
   /**
    * Player's codes in the same form as targets, set once per cell by keys.
    */
   private byte[][] answers = new byte[10][3];//用户作答
   /**
    * Numbers shown in the choice cells. The array is static, so all instances share it, and
    * planning slot 1 replaces it with a shuffled array.
    */
   private static int[] digitValues = new int[9];//候选数字

   /**
    * Stores the run's bounds and allocates the per-slot tables. The move-marking game gets a 6000
    * ms gauge and a 12000 ms limit in both modes; the counting game gets 3000/6000 ms in hard mode
    * and 4000/8000 ms otherwise. Outside planning it publishes its title id to
    * GameScreen.titleTextId; in planning it reuses the id already stored there.
    */
   BoardScreen(int startLevel, int stepTotal, int levelTotal, int unused, boolean hardMode, int mode)
   {
      this.startLevel = startLevel;
      this.currentLevel = startLevel;
      this.levelTotal = levelTotal;
      this.stepTotal = stepTotal;
      // In planning slot 0 the run starts from the shared plan budget.
      if (GameScreen.inPlanning && GameScreen.planSlot == 0)
      {
         this.timeLimitMs = GameScreen.planTimeout;
      }
      this.phaseToggle = true;
      this.elapsedOffset = 0;
      this.thresholdPct = 30;
      this.levelKinds = new int[5];
      this.slotMasks = new int[5];
      this.slotTypes = new int[5];
      this.specialFlags = new boolean[5];
      this.extraFlags = new boolean[5];
      this.levelStarts = new int[6];
      this.hardMode = hardMode;
      this.levelType = mode;

      if (this.levelType == 1)
      {
         if (!GameScreen.inPlanning)
         {
            this.startY = 173;
            GameScreen.titleTextId = 173;
         }
         else
         {
            this.startY = GameScreen.titleTextId;
         }

         if (hardMode)
         {
            this.stepMs = 6000;
            this.totalMs = 12000;
         }
         else
         {
            this.stepMs = 6000;
            this.totalMs = 12000;
         }
      }
      else
      {
         if (!GameScreen.inPlanning)
         {
            this.startY = 115;
            GameScreen.titleTextId = 115;
         }
         else
         {
            this.startY = GameScreen.titleTextId;
         }

         if (hardMode)
         {
            this.stepMs = 3000;
            this.totalMs = 6000;
         }
         else
         {
            this.stepMs = 4000;
            this.totalMs = 8000;
         }
      }

      GameCanvasScreen.autoAdvance = true;
   }

   /**
    * Adds the latest pause length to elapsedOffset, so timers running across the pause leave it
    * out.
    */
   public final void setMode(int elapsedUnused)
   {
      this.elapsedOffset += (long) GameCanvasScreen.elapsedPause;
   }

   /**
    * Takes the area size and orientation from the caller instead of from GameCanvasScreen;
    * gridOffset follows the orientation the same way as in reset.
    */
   public final void dispatchPointer(int x, int y, int orient)
   {
      this.originX = x;
      this.originY = y;
      this.mode = orient;
      this.gridOffset = this.mode == 0 ? 58 : 32;
   }

   /**
    * Restarts at the loading stage and phase 0 with the current canvas zone size. Counters such as
    * currentLevel, correctCount and stepIndex keep their values.
    */
   public final void reset()
   {
      this.originX = GameCanvasScreen.getZoneWidth();
      this.originY = GameCanvasScreen.getZoneHeight();
      this.mode = GameCanvasScreen.isLandscape();
      this.gridOffset = this.mode == 0 ? 58 : 32;
      this.frameCounter = 0;
      this.stage = 1;
      this.finished = false;
      GameCanvasScreen.fontC.reset();
      this.phase = 0;
   }

   /**
    * Drops the references to this screen's sprites and images and to the shared ones loaded in
    * stage 1. Then, only if checkFinished has marked the run finished, it files the score: outside
    * planning into the history for the current player and screen kind, followed by a save; in
    * planning into GameScreen.planValues at planStep.
    */
   public final void onShow()
   {
      this.leftSprite = null;
      this.rightSprite = null;
      this.leftSpriteAlt = null;
      this.rightSpriteAlt = null;
      this.handSprite = null;
      this.dotSprite = null;
      this.lampImage = null;
      this.lampOverlay = null;
      this.frameImage = null;
      this.checkSprite = null;
      this.crossSprite = null;
      GameCanvasScreen.sideImage = null;
      GameCanvasScreen.bonusImage = null;
      GameCanvasScreen.hintSprite = null;
      GameCanvasScreen.starSprite = null;
      GameCanvasScreen.glowImage = null;
      this.cellSprite = null;

      if (this.finished)
      {
         if (!GameScreen.inPlanning)
         {
            BoardScreen self = this;

            // The move-marking game uses the B history and valueC/valueD; the counting game uses
            // the A history and valueA/valueB.
            if (self.levelType == 1)
            {
               int count;
               // Rolling history of the last 10 scores with their bonus flags: append while there
               // are fewer than 10, otherwise shift out the oldest and write at index 9. The count
               // keeps growing past 10 (12 becomes 13), so later runs stay in the shift branch.
               if ((count = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]) < 10)
               {
                  GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = self.scoreValue;
                  GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = GameCanvasScreen.bonusEnabled;
                  GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]++;
               }
               else
               {
                  for (int shift = 0; shift < 9; shift++)
                  {
                     GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][shift] = GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][shift + 1];
                     GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][shift] = GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][shift + 1];
                  }

                  GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = self.scoreValue;
                  GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = GameCanvasScreen.bonusEnabled;
                  GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind] = count + 1;
               }

               // Slot 0 of valueC (normal) or valueD (hard) takes the latest score, replacing the
               // one stored before.
               if (!self.hardMode)
               {
                  GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = self.scoreValue;
               }
               else
               {
                  GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = self.scoreValue;
               }
            }
            else
            {
               int count;
               if ((count = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]) < 10)
               {
                  GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = self.scoreValue;
                  GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = GameCanvasScreen.bonusEnabled;
                  GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]++;
               }
               else
               {
                  for (int shift = 0; shift < 9; shift++)
                  {
                     GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][shift] = GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][shift + 1];
                     GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][shift] = GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][shift + 1];
                  }

                  GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = self.scoreValue;
                  GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = GameCanvasScreen.bonusEnabled;
                  GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind] = count + 1;
               }

               if (!self.hardMode)
               {
                  GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = self.scoreValue;
               }
               else
               {
                  GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = self.scoreValue;
               }
            }

            // The save comes before the state change, so the stored history already includes this
            // score.
            SaveData.save();
            GameScreen.loadScreenImages(203);
            GameScreen.enterState(203);
            GameScreen.reloadFlag = false;
         }
         else
         {
            // A planned run stores its score for the current plan step instead of the history, and
            // does not save here.
            GameScreen.planValues[GameScreen.planStep] = this.scoreValue;
            GameScreen.loadScreenImages(206);
            GameScreen.enterState(206);
            GameScreen.reloadFlag = false;
         }
      }
   }

   /**
    * Reports the end once the closing bars reach phase 11. It unlocks input, asks for state 3 and
    * screen 2, marks the run finished for onShow and returns 3; any other phase returns -1.
    */
   public final int checkFinished()
   {
      BoardScreen self;
      if ((self = this).phase == 11)
      {
         GameCanvasScreen.inputLocked = false;
         GameCanvasScreen.nextState = 3;
         GameCanvasScreen.currentScreen = 2;
         GameScreen.sortedFlag = true;
         self.finished = true;
         return 3;
      }
      else
      {
         return -1;
      }
   }

   /**
    * Draws one frame and moves the state on, so it must be called every frame. Transitions count
    * frames, while the countdown, the timers and the move animations use the clock. The header,
    * background, title and optional flag are drawn first, then the stage body, all inside one clip
    * pushed here and popped at the end.
    */
   public final void render(Graphics graphics)
   {
      // Everything is clipped to the screen size from dispatchPointer or reset.
      Draw.pushClip(graphics);
      Draw.clipRect(graphics, 0, 0, this.originX, this.originY);
      // topY and topOffset are refreshed every frame, and every later draw is placed relative to
      // them.
      this.topY = GameScreen.paintHeader(graphics, false);
      this.topOffset = GameScreen.paintBackground(graphics);
      // Title placed one thirty-second of the width from the left edge.
      GameCanvasScreen.fontC.drawStringId(graphics, this.startY, this.originX >> 5, GameCanvasScreen.fontC.lineHeight / 3 + this.topOffset, this.originX, 4, 0);
      // Outside planning the flag follows the title whenever bonusEnabled is set; in planning it
      // is also hidden in plan slot 3.
      if (!GameScreen.inPlanning)
      {
         if (GameCanvasScreen.bonusEnabled)
         {
            int textX = (this.originX >> 5) + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(this.startY).toCharArray());
            // Centres the flag vertically on the title line: lineHeight / 3 down, plus half the
            // difference between the line height and the flag height.
            int textY = GameCanvasScreen.fontC.lineHeight / 3 + (GameCanvasScreen.fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1);
            Draw.drawImageAt(graphics, GameScreen.flagImage, textX, textY + this.topOffset);
         }
      }
      else if (GameCanvasScreen.bonusEnabled && GameScreen.planSlot != 3)
      {
         int textX = (this.originX >> 5) + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(this.startY).toCharArray());
         int textY = GameCanvasScreen.fontC.lineHeight / 3 + (GameCanvasScreen.fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1);
         Draw.drawImageAt(graphics, GameScreen.flagImage, textX, textY + this.topOffset);
      }

      switch (this.stage)
      {
         case 1:
         {
            // 分帧加载资源
            Graphics gfx = graphics;
            BoardScreen self = this;

            // One resource per frame for frameCounter 0 to 16, each loaded only while still null,
            // so no frame does more than one load.
            switch (self.frameCounter)
            {
               case 0:
               {
                  if (GameCanvasScreen.bonusImage == null)
                  {
                     GameCanvasScreen.bonusImage = ResourceLoader.loadImage(51, 16);
                  }
                  break;
               }
               case 1:
               {
                  if (GameCanvasScreen.hintSprite == null)
                  {
                     GameCanvasScreen.hintSprite = new Sprite(49, 16, 4, 1);
                  }
                  break;
               }
               case 2:
               {
                  if (GameCanvasScreen.starSprite == null)
                  {
                     GameCanvasScreen.starSprite = new Sprite(50, 16, 1, 5);
                  }
                  break;
               }
               case 3:
               {
                  if (GameCanvasScreen.glowImage == null)
                  {
                     GameCanvasScreen.glowImage = ResourceLoader.loadImage(52, 16);
                  }
                  break;
               }
               case 4:
               {
                  // sideImage has to be loaded before the positions below, since startPos is
                  // offset by half its size.
                  if (GameCanvasScreen.sideImage == null)
                  {
                     GameCanvasScreen.sideImage = ResourceLoader.loadImage(54, 16);
                  }

                  // The move-marking game only needs startPos and posFarLeft (180 left, 96 down);
                  // the counting game needs all four track ends.
                  if (self.levelType == 1)
                  {
                     self.startPos[0] = 135 + (GameCanvasScreen.sideImage.getWidth() >> 1);
                     self.startPos[1] = 45 + (GameCanvasScreen.sideImage.getHeight() >> 1) - 6;
                     self.posFarLeft[0] = self.startPos[0] - 180;
                     self.posFarLeft[1] = self.startPos[1] + 96;
                  }
                  else
                  {
                     // With w and h the sideImage size, startPos is (135 + w/2, 58 + h/2) on the
                     // board. posLeft is 180 left and 70 up, posFarRight 180 right and 70 down,
                     // posRight 150 right and 80 up, and posFarLeft 150 left and 80 down.
                     self.startPos[0] = 135 + (GameCanvasScreen.sideImage.getWidth() >> 1);
                     self.startPos[1] = 64 + (GameCanvasScreen.sideImage.getHeight() >> 1) - 6;
                     self.posLeft[0] = self.startPos[0] - 180;
                     self.posLeft[1] = self.startPos[1] - 70;
                     self.posRight[0] = self.startPos[0] + 150;
                     self.posRight[1] = self.startPos[1] - 80;
                     self.posFarRight[0] = self.startPos[0] + 180;
                     self.posFarRight[1] = self.startPos[1] + 70;
                     self.posFarLeft[0] = self.startPos[0] - 150;
                     self.posFarLeft[1] = self.startPos[1] + 80;
                     // Hard-mode decoy tracks: A and B copy the posLeft to posFarRight line, moved
                     // 77 up and 63 down; C copies the posRight to posFarLeft line, moved 64 right
                     // and 56 down.
                     if (self.hardMode)
                     {
                        self.slotPosA[0] = self.posLeft[0];
                        self.slotPosA[1] = self.posLeft[1] - 77;
                        self.slotPosA[2] = self.posFarRight[0];
                        self.slotPosA[3] = self.posFarRight[1] - 77;
                        self.slotPosB[0] = self.posLeft[0];
                        self.slotPosB[1] = self.posLeft[1] + 63;
                        self.slotPosB[2] = self.posFarRight[0];
                        self.slotPosB[3] = self.posFarRight[1] + 63;
                        self.slotPosC[0] = self.posRight[0] + 64;
                        self.slotPosC[1] = self.posRight[1] + 56;
                        self.slotPosC[2] = self.posFarLeft[0] + 64;
                        self.slotPosC[3] = self.posFarLeft[1] + 56;
                     }
                  }

                  break;
               }
               case 5:
               {
                  if (self.leftSprite == null)
                  {
                     self.leftSprite = new Sprite(99, 21, 2, 1);
                  }
                  break;
               }
               case 6:
               {
                  if (self.rightSprite == null)
                  {
                     self.rightSprite = new Sprite(100, 21, 2, 1);
                  }
                  break;
               }
               case 7:
               {
                  if (self.leftSpriteAlt == null)
                  {
                     self.leftSpriteAlt = new Sprite(101, 21, 2, 1);
                  }
                  break;
               }
               case 8:
               {
                  if (self.rightSpriteAlt == null)
                  {
                     self.rightSpriteAlt = new Sprite(102, 21, 2, 1);
                  }
                  break;
               }
               case 9:
               {
                  if (self.handSprite == null)
                  {
                     self.handSprite = new Sprite(103, 21, 4, 1);
                  }
                  break;
               }
               case 10:
               {
                  if (self.dotSprite == null)
                  {
                     self.dotSprite = new Sprite(104, 21, 4, 1);
                  }
                  break;
               }
               case 11:
               {
                  if (self.lampImage == null)
                  {
                     self.lampImage = ResourceLoader.loadImage(105, 21);
                  }
                  break;
               }
               case 12:
               {
                  if (self.lampOverlay == null)
                  {
                     self.lampOverlay = ResourceLoader.loadImage(106, 21);
                  }
                  break;
               }
               case 13:
               {
                  if (self.frameImage == null)
                  {
                     self.frameImage = ResourceLoader.loadImage(107, 21);
                  }
                  break;
               }
               case 14:
               {
                  if (self.checkSprite == null)
                  {
                     self.checkSprite = new Sprite(108, 21, 2, 1);
                  }
                  break;
               }
               case 15:
               {
                  if (self.crossSprite == null)
                  {
                     self.crossSprite = new Sprite(109, 21, 2, 1);
                  }
                  break;
               }
               case 16:
               {
                  if (self.cellSprite == null)
                  {
                     self.cellSprite = new Sprite(79, 19, 4, 1);
                  }
                  break;
               }
               default:
                  break;
            }

            // After frame 16's load, stage 2 starts with no pause carried over.
            self.frameCounter++;
            if (self.frameCounter > 16)
            {
               self.stage = 2;
               self.elapsedOffset = 0;
            }

            // '-' binds tighter than '>>', so these expressions centre the image: (originX -
            // width) / 2.
            Draw.drawImageAt(gfx, GameCanvasScreen.cursorImage, self.originX - GameCanvasScreen.cursorImage.getWidth() >> 1, self.originY - GameCanvasScreen.cursorImage.getHeight() >> 1);
            GameCanvasScreen.sparkSprite.drawTile(gfx, self.cursorFrame, self.originX - GameCanvasScreen.sparkSprite.getTileWidth() >> 1, self.originY - GameCanvasScreen.sparkSprite.getTileHeight() >> 1);
            // The spark tile advances every loading frame and wraps at the sprite's tile count.
            self.cursorFrame = (self.cursorFrame + 1) % GameCanvasScreen.sparkSprite.getTileCount();
            break;
         }
         case 2:
         {
            Graphics gfx = graphics;
            BoardScreen self = this;
            int y = this.topY + self.gridOffset;
            BoardScreen self2 = self;

            // Soft keys are turned into key codes -22 and -21 so the phase switch below treats
            // them like other keys; -22 is one of the codes that skip phase 8.
            if (GameCanvasScreen.isLeftSoftPressed())
            {
               GameCanvasScreen.keyCode = -22;
            }

            if (GameCanvasScreen.isRightSoftPressed())
            {
               GameCanvasScreen.keyCode = -21;
            }

            // 按键处理
            switch (self2.phase)
            {
               // Keys are read before the drawing below, so a key pressed in phase 7 takes effect
               // in the same frame.
               case 7:
               {
                  // Move-marking answers: the codes of '1' to '3' set code 1 (row 0) in columns 0
                  // to 2, and the codes of '4' to '6' set code 2 (row 1). A cell is only written
                  // while it is 0, so the first mark in each column stays.
                  if (self2.levelType == 1)
                  {
                     switch (GameCanvasScreen.keyCode)
                     {
                        case 49:
                        {
                           if (self2.answers[self2.currentSlot][0] == 0)
                           {
                              self2.answers[self2.currentSlot][0] = 1;
                           }
                           break;
                        }
                        case 50:
                        {
                           if (self2.answers[self2.currentSlot][1] == 0)
                           {
                              self2.answers[self2.currentSlot][1] = 1;
                           }
                           break;
                        }
                        case 51:
                        {
                           if (self2.answers[self2.currentSlot][2] == 0)
                           {
                              self2.answers[self2.currentSlot][2] = 1;
                           }
                           break;
                        }
                        case 52:
                        {
                           if (self2.answers[self2.currentSlot][0] == 0)
                           {
                              self2.answers[self2.currentSlot][0] = 2;
                           }
                           break;
                        }
                        case 53:
                        {
                           if (self2.answers[self2.currentSlot][1] == 0)
                           {
                              self2.answers[self2.currentSlot][1] = 2;
                           }
                           break;
                        }
                        case 54:
                        {
                           if (self2.answers[self2.currentSlot][2] == 0)
                           {
                              self2.answers[self2.currentSlot][2] = 2;
                           }
                           break;
                        }
                        default:
                           break;
                     }
                  }
                  else
                  {
                     // Counting answers: the codes of '1' to '9' choose cells 1 to 9, and
                     // pickedValue keeps its value for any other key.
                     switch (GameCanvasScreen.keyCode)
                     {
                        case 49:
                           self2.pickedValue = 1;
                           break;
                        case 50:
                           self2.pickedValue = 2;
                           break;
                        case 51:
                           self2.pickedValue = 3;
                           break;
                        case 52:
                           self2.pickedValue = 4;
                           break;
                        case 53:
                           self2.pickedValue = 5;
                           break;
                        case 54:
                           self2.pickedValue = 6;
                           break;
                        case 55:
                           self2.pickedValue = 7;
                           break;
                        case 56:
                           self2.pickedValue = 8;
                           break;
                        case 57:
                           self2.pickedValue = 9;
                           break;
                        default:
                           break;
                     }

                     // Short mode has only three cells, so a pick above 3 drops back to 0 and
                     // waits for another key.
                     if (self2.shortMode && self2.pickedValue > 3)
                     {
                        self2.pickedValue = 0;
                     }

                     // A pick ends the answer phase at once. Only a right pick adds its time to
                     // penaltyTime, measured from startTime with pauses taken off.
                     if (self2.pickedValue != 0)
                     {
                        if (GameScreen.inPlanning && GameScreen.planSlot == 0)
                        {
                           self2.timeLimitMs = GameScreen.planTimeout;
                        }

                        self2.phase = 8;
                        if (self2.pickedValue == self2.correctValue)
                        {
                           self2.elapsedTime = System.currentTimeMillis() - self2.elapsedOffset;
                           self2.elapsedOffset = 0;
                           self2.penaltyTime = self2.penaltyTime + (self2.elapsedTime - self2.startTime);
                        }
                     }
                  }
                  break;
               }
               // During the result hold, any of these codes jumps straight to phase 9.
               case 8:
               {
                  switch (GameCanvasScreen.keyCode)
                  {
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
                     case -5:
                     case -22:
                     case -20:
                     {
                        self2.phase = 9;
                        self2.stepIndex = 0;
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

            // Drawing and automatic progress for the current phase, after any key handling above.
            switch (self.phase)
            {
               // Opening bars. For the first half of stepCount frames a 4-pixel bar widens from
               // the centre; for the second half it grows in height from the middle of the body.
               // With originX 240 the step is 244 / 4 = 61, so at stepIndex 2 the bar spans x -2
               // to 242, already the full width.
               case 0:
               {
                  BoardScreen self3;
                  int width = (self3 = self).originX + 4;
                  if (self3.stepIndex < self3.stepCount >> 1)
                  {
                     Draw.drawTiledFrame(gfx, (self3.originX >> 1) - width / (self3.stepCount >> 1) * self3.stepIndex, self3.topY + (((self3.gridOffset + 138) >> 1) - 2), width / (self3.stepCount >> 1) * self3.stepIndex << 1, 4, GameCanvasScreen.shadowImage);
                     self3.stepIndex++;
                  }
                  else
                  {
                     // Second half: with H = gridOffset + 138, the bar is H/4 * (stepIndex - 4)
                     // tall and centred on H/2. At stepIndex 4 that height is 0, so it is held at
                     // 4 pixels and moved up 2 to stay centred.
                     int rowY = self3.topY + ((self3.gridOffset + 138) >> 1) - (int) ((float) ((self3.gridOffset + 138) >> 1) / (float) (self3.stepCount >> 1) * (float) (self3.stepIndex - (self3.stepCount >> 1)));
                     int rowW = self3.originX + 4;
                     int rowH;
                     if ((rowH = (int) ((float) (self3.gridOffset + 138) / (float) (self3.stepCount >> 1) * (float) (self3.stepIndex - (self3.stepCount >> 1)))) <= 4)
                     {
                        rowH = 4;
                        rowY -= 2;
                     }

                     Draw.drawTiledFrame(gfx, -2, rowY, rowW, rowH, GameCanvasScreen.shadowImage);
                     // Stops after stepIndex 7, so phase 1 starts with stepIndex 0.
                     if (self3.stepIndex < self3.stepCount - 1)
                     {
                        self3.stepIndex++;
                     }
                     else
                     {
                        self3.stepIndex = 0;
                        self3.phase = 1;
                     }
                  }
                  break;
               }
               // The countdown panel slides in from the right: shiftX falls from originX to 0 by
               // originX / 8 per frame, over stepCount + 1 frames. The digit shown is
               // countdownStart.
               case 1:
               {
                  int width = y;
                  BoardScreen self3;
                  int shiftX = (self3 = self).originX - (int) ((float) self3.originX / (float) self3.stepCount * (float) self3.stepIndex);
                  self3.drawPanel(gfx, false);
                  Draw.drawImageAt(gfx, GameCanvasScreen.cursorImage, shiftX + (self3.originX >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1), width - self3.gridOffset + (((self3.gridOffset + 138) >> 1) - (GameCanvasScreen.cursorImage.getHeight() >> 1)));
                  GameCanvasScreen.fontDigits.drawIndices(gfx, GameCanvasScreen.fontDigits.toIndices(self3.countdownStart + ""), shiftX + (self3.originX >> 1) - (GameCanvasScreen.fontDigits.measure(self3.secondsLeft + "") >> 1), width - self3.gridOffset + (((self3.gridOffset + 138) >> 1) - (GameCanvasScreen.fontDigits.getLineHeight() >> 1)));
                  if (self3.stepIndex < self3.stepCount)
                  {
                     self3.stepIndex++;
                  }
                  else
                  {
                     self3.stepIndex = 0;
                     self3.phase = 2;
                     // The countdown clock only starts once the panel is in place.
                     self3.resultStart = System.currentTimeMillis();
                     self3.elapsedOffset = 0;
                  }
                  break;
               }
               // Countdown: secondsLeft is 3 minus the whole seconds since resultStart, with
               // pauses taken off. At 2500 ms it shows 1; at 3000 ms it reaches 0 and phase 3
               // starts.
               case 2:
               {
                  if (self.playFirst)
                  {
                     SoundManager.playSound(2, 0);
                     self.playFirst = false;
                  }

                  int width = y;
                  int zeroX = 0;
                  Graphics gfx2 = gfx;
                  BoardScreen self3;
                  self.secondsLeft = (int) ((self3 = self).countdownStart - (System.currentTimeMillis() - self3.resultStart - self3.elapsedOffset) / 1000L);
                  self3.drawPanel(gfx2, false);
                  Draw.drawImageAt(gfx2, GameCanvasScreen.cursorImage, zeroX + (self3.originX >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1), width - self3.gridOffset + (((self3.gridOffset + 138) >> 1) - (GameCanvasScreen.cursorImage.getHeight() >> 1)));
                  GameCanvasScreen.fontDigits.drawIndices(gfx2, GameCanvasScreen.fontDigits.toIndices(self3.secondsLeft + ""), zeroX + (self3.originX >> 1) - (GameCanvasScreen.fontDigits.measure(self3.secondsLeft + "") >> 1), width - self3.gridOffset + (((self3.gridOffset + 138) >> 1) - (GameCanvasScreen.fontDigits.getLineHeight() >> 1)));
                  if (self3.secondsLeft <= 0)
                  {
                     self3.stepIndex = 0;
                     self3.secondsLeft = 0;
                     self3.phase = 3;
                     self3.resultStart = System.currentTimeMillis();
                  }
                  break;
               }
               // The panel slides out to the left by originX / 8 per frame, still showing the last
               // secondsLeft, which is 0.
               case 3:
               {
                  int width = y;
                  Graphics gfx2 = gfx;
                  BoardScreen self4 = self;
                  int shiftX = -(int) ((float) self4.originX / (float) self4.stepCount * (float) self4.stepIndex);
                  self4.drawPanel(gfx2, false);
                  Draw.drawImageAt(gfx2, GameCanvasScreen.cursorImage, shiftX + (self4.originX >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1), width - self4.gridOffset + (((self4.gridOffset + 138) >> 1) - (GameCanvasScreen.cursorImage.getHeight() >> 1)));
                  GameCanvasScreen.fontDigits.drawIndices(gfx2, GameCanvasScreen.fontDigits.toIndices(self4.secondsLeft + ""), shiftX + (self4.originX >> 1) - (GameCanvasScreen.fontDigits.measure(self4.secondsLeft + "") >> 1), width - self4.gridOffset + (((self4.gridOffset + 138) >> 1) - (GameCanvasScreen.fontDigits.getLineHeight() >> 1)));
                  if (self4.stepIndex < self4.stepCount)
                  {
                     self4.stepIndex++;
                  }
                  else
                  {
                     self4.stepIndex = 0;
                     self4.phase = 4;
                     self4.elapsedOffset = 0;
                  }
                  break;
               }
               // Builds the level on the first frame (via phaseToggle), then slides the level
               // scene in from 1.5 screen widths to the right down to 0 over stepCount frames.
               // With originX 240, shiftX goes 360, 315 and so on down to 0.
               case 4:
               {
                  self.drawScore(gfx);
                  self.drawTimerBar(gfx);
                  int width = y;
                  Graphics gfx2 = gfx;
                  BoardScreen self3 = self;
                  if (self.phaseToggle)
                  {
                     BoardScreen self4 = self3;
                     self3.wrongAnswer = false;
                     if (self4.levelType == 1)
                     {
                        self4.generateTargets();
                     }
                     else
                     {
                        self4.generateLevel();
                     }

                     self3.phaseToggle = !self3.phaseToggle;
                  }

                  int shiftX = (self3.originX >> 1) * 3 - (int) ((float) ((self3.originX >> 1) * 3) / (float) self3.stepCount * (float) self3.stepIndex);
                  GameCanvasScreen.setSelectedIndex(-1, 3);
                  self3.drawPanel(gfx2, false);
                  self3.drawCounter(gfx2, shiftX, width);
                  if (self3.stepIndex < self3.stepCount)
                  {
                     self3.stepIndex++;
                  }
                  else
                  {
                     self3.stepIndex = 0;
                     self3.phase = 5;
                     self3.elapsedOffset = 0;
                  }
                  break;
               }
               // The level animation runs at offset 0. drawCounter or drawBoard switch to phase 6
               // once every slot has played.
               case 5:
               {
                  self.drawScore(gfx);
                  self.drawTimerBar(gfx);
                  int width = y;
                  int zeroX = 0;
                  Graphics gfx2 = gfx;
                  BoardScreen self3 = self;
                  GameCanvasScreen.setSelectedIndex(-1, 3);
                  self3.drawPanel(gfx2, false);
                  self3.drawCounter(gfx2, zeroX, width);
                  break;
               }
               // The level scene slides left by 1.5 widths while the answer grid slides in from
               // the right. From halfway on, a header band grows from the top with the question
               // row clipped to it; at stepIndex 6 of 8 the band is half of gridOffset tall.
               case 6:
               {
                  self.drawScore(gfx);
                  self.drawTimerBar(gfx);
                  int width = y;
                  Graphics gfx2 = gfx;
                  BoardScreen self3 = self;
                  GameCanvasScreen.setSelectedIndex(-1, 3);
                  int rowW = self3.originX + 4;
                  if (self3.stepIndex >= self3.stepCount >> 1)
                  {
                     int top = self3.topY;
                     int rowH;
                     if ((rowH = (int) ((float) self3.gridOffset / (float) (self3.stepCount >> 1) * (float) (self3.stepIndex - (self3.stepCount >> 1)))) <= 4)
                     {
                        rowH = 4;
                     }

                     Draw.drawTiledFrame(gfx2, -2, top, rowW, rowH, GameCanvasScreen.highlightImage);
                     Draw.pushClip(gfx2);
                     Draw.clipRect(gfx2, 0, top + 2, self3.originX, rowH - 4);
                     // The question text is moved up by half the hidden header height, so it stays
                     // centred in the growing band.
                     self3.drawRow(gfx2, 0, self3.topY - (self3.gridOffset - rowH) / 2, rowH - 4);
                     Draw.popClip(gfx2);
                     Draw.drawTiledFrame(gfx2, -2, top + rowH, rowW, self3.gridOffset - rowH + 138, GameCanvasScreen.shadowImage);
                     Draw.pushClip(gfx2);
                     Draw.clipRect(gfx2, 0, top + rowH + 2, self3.originX, self3.gridOffset - rowH + 138 - 4);
                     self3.drawCounter(gfx2, -(int) ((float) ((self3.originX >> 1) * 3) / (float) self3.stepCount * (float) self3.stepIndex), width);
                     Draw.popClip(gfx2);
                  }
                  else
                  {
                     Draw.drawTiledFrame(gfx2, -2, self3.topY, rowW, self3.gridOffset + 138, GameCanvasScreen.shadowImage);
                     Draw.pushClip(gfx2);
                     Draw.clipRect(gfx2, 0, self3.topY + 2, self3.originX, self3.gridOffset + 138 - 4);
                     self3.drawCounter(gfx2, -(int) ((float) ((self3.originX >> 1) * 3) / (float) self3.stepCount * (float) self3.stepIndex), width);
                     Draw.popClip(gfx2);
                  }

                  self3.drawGrid(gfx2, self3.originX - (int) ((float) self3.originX / (float) self3.stepCount * (float) self3.stepIndex), width);
                  if (self3.stepIndex < self3.stepCount)
                  {
                     self3.stepIndex++;
                  }
                  else
                  {
                     // If a pick is already stored, the answer phase is skipped and the result
                     // shows at once.
                     self3.currentSlot = 0;
                     self3.stepIndex = 0;
                     if (self3.pickedValue == 0)
                     {
                        self3.phase = 7;
                     }
                     else
                     {
                        self3.phase = 8;
                     }
                  }
                  break;
               }
               // Answer phase: full header and question, body panel and grid. drawTimerBar checks
               // the time limit, drawGrid checks move-marking answers, and the key switch above
               // handles picks.
               case 7:
               {
                  self.drawScore(gfx);
                  self.drawTimerBar(gfx);
                  int width = y;
                  int zeroX = 0;
                  Graphics gfx2 = gfx;
                  BoardScreen self3 = self;
                  GameCanvasScreen.setSelectedIndex(-1, 3);
                  self3.drawFrame(gfx2);
                  self3.drawRow(gfx2, 0, self3.topY, self3.gridOffset);
                  self3.drawPanel(gfx2, true);
                  self3.drawGrid(gfx2, zeroX, width);
                  break;
               }
               // Result hold for resultHold + 1 frames: stepIndex counts 0 to 10 and the phase
               // changes on the eleventh frame.
               case 8:
               {
                  self.drawScore(gfx);
                  self.drawTimerBar(gfx);
                  int width = y;
                  int zeroX = 0;
                  Graphics gfx2 = gfx;
                  BoardScreen self3 = self;
                  GameCanvasScreen.setSelectedIndex(4, 3);
                  self3.drawFrame(gfx2);
                  self3.drawRow(gfx2, 0, self3.topY, self3.gridOffset);
                  self3.drawPanel(gfx2, true);
                  self3.drawGrid(gfx2, zeroX, width);
                  if (self3.stepIndex < self3.resultHold)
                  {
                     self3.stepIndex++;
                  }
                  else
                  {
                     self3.phase = 9;
                     self3.stepIndex = 0;
                  }
                  break;
               }
               // The header band shrinks and the grid slides left over stepCount frames, with
               // highlighted set near the end. Then the answer is scored, and the run either
               // starts the next level at phase 4 or ends at phase 10.
               case 9:
               {
                  self.drawScore(gfx);
                  self.drawTimerBar(gfx);
                  int width = y;
                  Graphics gfx2 = gfx;
                  BoardScreen self3 = self;
                  int rowW = self3.originX + 4;
                  if (self3.stepIndex < self3.stepCount)
                  {
                     int top = self3.topY;
                     int rowH;
                     // Band height is gridOffset / 8 * (7 - stepIndex), but never below 4.
                     if ((rowH = (int) ((float) self3.gridOffset / (float) self3.stepCount * (float) (self3.stepCount - self3.stepIndex - 1))) <= 4)
                     {
                        rowH = 4;
                     }

                     Draw.drawTiledFrame(gfx2, -2, top, rowW, rowH, GameCanvasScreen.highlightImage);
                     Draw.pushClip(gfx2);
                     Draw.clipRect(gfx2, 0, top + 2, self3.originX, rowH - 4);
                     self3.drawRow(gfx2, 0, self3.topY - (self3.gridOffset - rowH) / 2, rowH - 4);
                     Draw.popClip(gfx2);
                     Draw.drawTiledFrame(gfx2, -2, top + rowH, rowW, self3.gridOffset - rowH + 138, GameCanvasScreen.shadowImage);
                  }
                  else
                  {
                     Draw.drawTiledFrame(gfx2, -2, self3.topY, rowW, self3.gridOffset + 138, GameCanvasScreen.shadowImage);
                  }

                  int shiftX = -(int) ((float) self3.originX / (float) self3.stepCount * (float) self3.stepIndex);
                  GameCanvasScreen.setSelectedIndex(-1, 3);
                  self3.drawGrid(gfx2, shiftX, width);
                  if (self3.stepIndex < self3.stepCount)
                  {
                     self3.stepIndex++;
                     if (self3.stepIndex >= self3.stepCount - 1)
                     {
                        self3.highlighted = true;
                     }
                  }
                  else
                  {
                     if (self3.levelType == 1)
                     {
                        // Only the last slot is compared. A wrong mark on an earlier slot leaves
                        // the last slot's answers at 0, and generateTargets never leaves a row all
                        // 0, so that counts as wrong; a timeout with marks missing fails the same
                        // way.
                        if (self3.answers[self3.slotCount - 1][0] == self3.targets[self3.slotCount - 1][0] && self3.answers[self3.slotCount - 1][1] == self3.targets[self3.slotCount - 1][1] && self3.answers[self3.slotCount - 1][2] == self3.targets[self3.slotCount - 1][2])
                        {
                           self3.correctCount = self3.correctCount + 1;
                           self3.wrongAnswer = false;
                        }
                        else
                        {
                           self3.wrongAnswer = true;
                        }
                     }
                     else if (self3.pickedValue == self3.correctValue)
                     {
                        self3.correctCount = self3.correctCount + 1;
                        self3.wrongAnswer = false;
                     }
                     else
                     {
                        self3.wrongAnswer = true;
                     }

                     BoardScreen self4;
                     self3.stepIndex = 0;
                     // Goes on until stepTotal levels are played: with startLevel 1 and stepTotal
                     // 10, level 10 fails this test and the run ends.
                     if ((self4 = self3).currentLevel < self3.startLevel - 1 + self3.stepTotal)
                     {
                        if (GameScreen.inPlanning)
                        {
                           // In planning slot 0 an exhausted shared budget ends the run as failed,
                           // without working out a score here.
                           if (GameScreen.planSlot == 0 && GameScreen.planTimeout < 0)
                           {
                              self4.phase = 10;
                              GameScreen.planFailed = true;
                           }
                           else
                           {
                              self4.phase = 4;
                              self4.currentLevel++;
                              // Turning phaseToggle back on makes phase 4 generate the new level.
                              self4.phaseToggle = !self4.phaseToggle;
                              self4.highlighted = false;
                           }
                        }
                        else
                        {
                           self4.phase = 4;
                           self4.currentLevel++;
                           self4.phaseToggle = !self4.phaseToggle;
                           self4.highlighted = false;
                        }
                     }
                     else
                     {
                        // 正确率加上剩余时间奖励
                        float progress = 100.0F / (float) self3.stepTotal / 2.0F * ((self3.stepMs * self3.correctCount - self3.penaltyTime) / 1000.0F) / (float) self3.stepTotal;
                        // Score is 100 / stepTotal per right level, plus a time bonus of 100 /
                        // stepTotal / 2 per second saved, divided again by stepTotal, then clamped
                        // to 0..100. With stepTotal 10, 8 right, stepMs 4000 and penaltyTime 20000
                        // ms this gives 80 + 5 * 12 / 10 = 86.
                        self3.scoreValue = (int) (100.0F / (float) self3.stepTotal * (float) self3.correctCount);
                        self3.scoreValue = (int) (self3.scoreValue + progress);
                        if (self3.scoreValue > 100)
                        {
                           self3.scoreValue = 100;
                        }
                        else if (self3.scoreValue < 0)
                        {
                           self3.scoreValue = 0;
                        }

                        self3.phase = 10;
                     }

                     // Plan slot 2 ends the run at the first wrong level, scoring the levels done
                     // so far with the same formula.
                     if (GameScreen.planSlot == 2 && self3.wrongAnswer && GameScreen.inPlanning)
                     {
                        self3.phase = 10;
                        GameScreen.planFailed = true;
                        float progress = 100.0F / (float) self3.stepTotal / 2.0F * ((self3.stepMs * self3.correctCount - self3.penaltyTime) / 1000.0F) / (float) self3.stepTotal;
                        self3.scoreValue = (int) (100.0F / (float) self3.stepTotal * (float) self3.correctCount);
                        self3.scoreValue = (int) (self3.scoreValue + progress);
                        if (self3.scoreValue > 100)
                        {
                           self3.scoreValue = 100;
                        }
                        else if (self3.scoreValue < 0)
                        {
                           self3.scoreValue = 0;
                        }
                     }

                     // Cleared for the next level, after timeouts as well as picks.
                     self3.pickedValue = 0;
                  }

                  // Cleared on every frame of phase 9, so pauses during it are not carried into
                  // the next timer.
                  self.elapsedOffset = 0;
                  break;
               }
               // Closing bars, the reverse of phase 0: the body shrinks in height to a 4-pixel
               // bar, then the bar narrows to the centre. Phase 11 then lets checkFinished end the
               // screen.
               case 10:
               {
                  Graphics gfx2 = gfx;
                  BoardScreen self3;
                  int width = (self3 = self).originX + 4;
                  if (self3.stepIndex < self3.stepCount >> 1)
                  {
                     int rowY = self3.topY + ((self3.gridOffset + 138) >> 1) - (int) ((float) ((self3.gridOffset + 138) >> 1) / (float) (self3.stepCount >> 1) * (float) ((self3.stepCount >> 1) - self3.stepIndex - 1)) - 2;
                     int rowW = self3.originX + 4;
                     int rowH;
                     if ((rowH = (int) ((float) (self3.gridOffset + 138) / (float) (self3.stepCount >> 1) * (float) ((self3.stepCount >> 1) - self3.stepIndex - 1))) <= 4)
                     {
                        rowH = 4;
                        rowY -= 2;
                     }

                     Draw.drawTiledFrame(gfx2, -2, rowY, rowW, rowH, GameCanvasScreen.shadowImage);
                     self3.stepIndex++;
                  }
                  else
                  {
                     Draw.drawTiledFrame(gfx2, (self3.originX >> 1) - width / (self3.stepCount >> 1) * ((self3.stepCount >> 1) - (self3.stepIndex - (self3.stepCount >> 1)) - 1), self3.topY + ((self3.gridOffset + 138) >> 1) - 2, width / (self3.stepCount >> 1) * ((self3.stepCount >> 1) - (self3.stepIndex - (self3.stepCount >> 1)) - 1) << 1, 4, GameCanvasScreen.shadowImage);
                     if (self3.stepIndex < self3.stepCount - 1)
                     {
                        self3.stepIndex++;
                     }
                     else
                     {
                        self3.stepIndex = 0;
                        self3.phase = 11;
                     }
                  }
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

      Draw.popClip(graphics);
   }

   /**
    * Header band across the full width, plus 2 pixels on each side.
    */
   private void drawFrame(Graphics gfx)
   {
      Draw.drawTiledFrame(gfx, -2, this.topY, this.originX + 4, this.gridOffset, GameCanvasScreen.highlightImage);
   }

   private void drawRow(Graphics gfx, int offsetX, int offsetY, int h)
   {
      if (this.levelType == 1)
      {
         int rowY = offsetY;
         int rowX = offsetX;
         Graphics gfx2 = gfx;
         BoardScreen self = this;
         // Move-marking question: two text ids, joined by the width of one space when centred.
         int spaceW = GameCanvasScreen.fontB.measure(GameCanvasScreen.fontB.toIndices(" "));
         int widthA = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(195).toCharArray());
         int widthB = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(196).toCharArray());
         if (self.mode != 0)
         {
         //横屏
            int totalW = widthA + spaceW + widthB;
            GameCanvasScreen.fontB.drawStringId(gfx2, 195, rowX + (self.originX >> 1) - (totalW >> 1), rowY + 16 - (GameCanvasScreen.fontB.lineHeight >> 1), self.originX, 4, 0);
            GameCanvasScreen.fontB.drawStringId(gfx2, 196, rowX + (self.originX >> 1) - (totalW >> 1) + (widthA + spaceW), rowY + 16 - (GameCanvasScreen.fontB.lineHeight >> 1), self.originX, 4, 0);
         }
         else
         {
         //竖屏
            GameCanvasScreen.fontB.drawStringId(gfx2, 195, rowX, (rowY + 19) - (GameCanvasScreen.fontB.lineHeight >> 1), self.originX, 2, 0);
            GameCanvasScreen.fontB.drawStringId(gfx2, 196, rowX, (rowY + 38) - (GameCanvasScreen.fontB.lineHeight >> 1), self.originX, 2, 0);
         }
      }
      else
      {
         int rowY = offsetY;
         int rowX = offsetX;
         Graphics gfx2 = gfx;
         BoardScreen self = this;
         int spaceW = GameCanvasScreen.fontB.measure(GameCanvasScreen.fontB.toIndices(" "));
         int widthA = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(self.labelTextId).toCharArray());
         int widthB = GameCanvasScreen.fontB.measure(GameCanvasScreen.getText(self.valueTextId).toCharArray());
         // Counting question: label text, a blinking mark sprite (checkSprite in short mode,
         // rightSprite otherwise), then the value text.
         Sprite mark;
         if (self.shortMode)
         {
            mark = self.checkSprite;
         }
         else
         {
            mark = self.rightSprite;
         }

         if (self.mode == 0)
         {
            //竖屏
            rowY += 19;
            int totalW = widthA + spaceW + mark.getTileWidth();
            GameCanvasScreen.fontB.drawStringId(gfx2, self.labelTextId, (self.originX >> 1) - (totalW >> 1) + rowX, rowY - (GameCanvasScreen.fontB.lineHeight >> 1), self.originX, 4, 0);
            // The mark sits one space after the label and is centred vertically on the line.
            mark.drawTile(gfx2, self.animTick / 2 == 0 ? 1 : 0, (self.originX >> 1) - (totalW >> 1) + rowX + (0 + (widthA + spaceW)), rowY - (mark.getTileHeight() >> 1));
            rowY += 19;
            GameCanvasScreen.fontB.drawStringId(gfx2, self.valueTextId, rowX, rowY - (GameCanvasScreen.fontB.lineHeight >> 1), self.originX, 2, 0);
         }
         else
         {
            //横屏
            rowY += 16;
            int totalW = widthA + spaceW + mark.getTileWidth() + spaceW + widthB;
            GameCanvasScreen.fontB.drawStringId(gfx2, self.labelTextId, (self.originX >> 1) - (totalW >> 1) + rowX, rowY - (GameCanvasScreen.fontB.lineHeight >> 1), self.originX, 4, 0);
            int markX = 0 + (widthA + spaceW);
            mark.drawTile(gfx2, self.animTick / 2 == 0 ? 1 : 0, (self.originX >> 1) - (totalW >> 1) + rowX + markX, rowY - (mark.getTileHeight() >> 1));
            int valueX = markX + (mark.getTileWidth() + spaceW);
            GameCanvasScreen.fontB.drawStringId(gfx2, self.valueTextId, (self.originX >> 1) - (totalW >> 1) + rowX + valueX, rowY - (GameCanvasScreen.fontB.lineHeight >> 1), self.originX, 4, 0);
         }

         // Advances the shared blink counter on each call.
         self.animTick = (self.animTick + 1) % 4;
      }
   }

   /**
    * Body panel 138 pixels tall. With simple set it is drawn under the header; otherwise one panel
    * covers both header and body.
    */
   private void drawPanel(Graphics gfx, boolean simple)
   {
      int top = this.topY;
      if (simple)
      {
         Draw.drawTiledFrame(gfx, -2, top + this.gridOffset, this.originX + 4, 138, GameCanvasScreen.shadowImage);
      }
      else
      {
         Draw.drawTiledFrame(gfx, -2, top, this.originX + 4, this.gridOffset + 138, GameCanvasScreen.shadowImage);
      }
   }

   /**
    * Draws the level scene at an x offset, with offsetY as the body top. For the move-marking game
    * this is a set of three tiled columns whose targets move in phase 5; otherwise drawBoard does
    * the work. It also moves currentSlot on over time and starts phase 6 once every slot has
    * played.
    */
   private void drawCounter(Graphics gfx, int offsetX, int offsetY)
   {
      if (this.levelType == 1)
      {
         int rowY = offsetY;
         int rowX = offsetX;
         Graphics gfx2 = gfx;
         BoardScreen self = this;
         long now = System.currentTimeMillis();
         // Scene origin: 152 left of centre and 83 above the middle of the body.
         int baseX = rowX + (self.originX >> 1) - 152;
         int baseY = rowY - self.gridOffset + (((self.gridOffset + 138) >> 1) - 83);
         // The first phase 5 frame of each slot starts its clock. In phase 4 pauseStart is still
         // -1 from generateTargets, so elapsed is huge and no target is drawn and no slot step
         // happens.
         if (self.phase == 5 && self.pauseStart == -1L)
         {
            self.pauseStart = System.currentTimeMillis();
            self.elapsedOffset = 0;
         }

         int elapsed = (int) ((now - self.pauseStart) - self.elapsedOffset);
         // Phase 6 sets its own clip before calling here, so only the other phases clip to the
         // body in this method.
         if (self.phase != 6)
         {
            Draw.pushClip(gfx2);
            Draw.clipRect(gfx2, 0, rowY - self.gridOffset + 2, self.originX, self.gridOffset + 138 - 4);
         }

         // Each column is the same tile layout, moved 54 right and 21 down per column (18 * 3 and
         // 7 * 3).
         for (int col = 0; col < 3; col++)
         {
            // Tiles along a diagonal, 15 left and 8 down per row step. Extra tiles at row 2 widen
            // the first rows, and column 2 adds a short run going back toward the start.
            for (int row = 2; row <= 12; row++)
            {
               if (row == 2)
               {
                  if (col == 0)
                  {
                     Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, baseX + 135 - 15 * (row - 2) - 36 + col * 18 * 3, baseY + 45 + 8 * (row - 2) - 14 + col * 7 * 3);
                     Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, baseX + 135 - 15 * (row - 1) - 36 + col * 18 * 3, baseY + 45 + 8 * (row - 1) - 14 + col * 7 * 3);
                     Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, baseX + 135 - row * 15 - 36 + col * 18 * 3, baseY + 45 + row * 8 - 14 + col * 7 * 3);
                  }

                  Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, baseX + 135 - row * 15 - 18 + col * 18 * 3, baseY + 45 + row * 8 - 7 + col * 7 * 3);
               }

               Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, baseX + 135 - row * 15 + col * 18 * 3, baseY + 45 + row * 8 + col * 7 * 3);
               if (row == 2)
               {
                  Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, baseX + 135 - row * 15 + 18 + col * 18 * 3, baseY + 45 + row * 8 + 7 + col * 7 * 3);
                  if (col == 2)
                  {
                     for (int k = 4; k >= 0; k--)
                     {
                        if (k == 4)
                        {
                           Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, baseX + 135 - 15 * (row - k) + 18 + col * 18 * 3, baseY + 45 + 8 * (row - k) + 7 + col * 7 * 3);
                        }

                        Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, baseX + 135 - 15 * (row - k) + 36 + col * 18 * 3, baseY + 45 + 8 * (row - k) + 14 + col * 7 * 3);
                     }
                  }
               }
            }

            Draw.drawImageAt(gfx2, self.lampImage, baseX + 101 + col * 18 * 3, baseY + 44 + col * 7 * 3);
            // A target move lasts 2833 ms. Progress is 0.04 percent per ms, so the target reaches
            // its end point at 2500 ms and drifts on slightly until 2833; at 1250 ms it is
            // halfway.
            if (self.phase == 5 && elapsed < 2833)
            {
               // 当前座号的目标动画
               int slotTime = elapsed;
               int slotCol = col;
               int slotBaseY = baseY;
               int slotBaseX = baseX;
               BoardScreen self2 = self;
               Sprite sprite1 = null;
               Sprite sprite2 = null;
               int offX1 = 0;
               int offY1 = 0;
               int[] fromPos = self2.startPos;
               int[] toPos = self2.posFarLeft;
               float progress = 0.04F * slotTime;
               // Code 1 moves from posFarLeft to startPos with rightSpriteAlt and the hand drawn
               // in front. Code 2 moves the other way with leftSprite and the hand drawn behind.
               // Code 0 draws nothing.
               switch (self2.targets[self2.currentSlot][slotCol])
               {
                  case 1:
                  {
                     fromPos = self2.posFarLeft;
                     toPos = self2.startPos;
                     sprite1 = self2.rightSpriteAlt;
                     offX1 = -((sprite2 = self2.handSprite).getTileWidth() >> 3) * 11;
                     offY1 = sprite2.getTileHeight() >> 2;
                     break;
                  }
                  case 2:
                  {
                     fromPos = self2.startPos;
                     toPos = self2.posFarLeft;
                     sprite1 = self2.leftSprite;
                     offX1 = (sprite2 = self2.handSprite).getTileWidth() >> 1;
                     offY1 = -sprite2.getTileHeight();
                     break;
                  }
                  default:
                     break;
               }

               if (self2.targets[self2.currentSlot][slotCol] != 0)
               {
                  int dx = toPos[0] - fromPos[0];
                  int dy = toPos[1] - fromPos[1];
                  int px = (int) ((float) fromPos[0] + (float) dx / 100.0F * progress);
                  int py = (int) ((float) fromPos[1] + (float) dy / 100.0F * progress);
                  // For code 2 the hand is drawn before the mover and for code 1 after it, which
                  // decides which one overlaps the other.
                  if (self2.targets[self2.currentSlot][slotCol] == 2)
                  {
                     sprite2.drawTile(gfx2, self2.animTick, slotBaseX + px + offX1 + slotCol * 18 * 3, slotBaseY + py + offY1 + slotCol * 7 * 3);
                  }

                  sprite1.drawTile(gfx2, self2.animTick / 2 == 0 ? 1 : 0, slotBaseX + px - (sprite1.getTileWidth() >> 1) + slotCol * 18 * 3, slotBaseY + py - (sprite1.getTileHeight() >> 1) + slotCol * 7 * 3);
                  if (self2.targets[self2.currentSlot][slotCol] == 1)
                  {
                     sprite2.drawTile(gfx2, self2.animTick, slotBaseX + px + offX1 + slotCol * 18 * 3, slotBaseY + py + offY1 + slotCol * 7 * 3);
                  }
               }
            }

            if (col == 2)
            {
               // Only the last column gets the lamp overlay, aligned to the right edge of
               // frameImage.
               Draw.drawImageAt(gfx2, self.lampOverlay, baseX + 101 + self.frameImage.getWidth() - self.lampOverlay.getWidth() + col * 18 * 3, baseY + 38 + col * 7 * 3);
            }

            Draw.drawImageAt(gfx2, self.frameImage, baseX + 101 + col * 18 * 3, baseY + col * 7 * 3);
            self.cellSprite.drawTile(gfx2, col, baseX + 101 + col * 18 * 3 + (self.frameImage.getWidth() >> 1) - (self.cellSprite.getTileWidth() >> 1), baseY + col * 7 * 3 + (self.cellSprite.getTileHeight() >> 1));
         }

         Draw.drawImageAt(gfx2, GameCanvasScreen.glowImage, baseX + 76 - (GameCanvasScreen.glowImage.getWidth() >> 1), baseY + 24);
         // The slot number shown is 1-based and never goes above slotCount.
         int shown;
         if ((shown = self.currentSlot + 1) > self.slotCount)
         {
            shown--;
         }

         GameCanvasScreen.fontMedium.drawIndices(gfx2, GameCanvasScreen.fontMedium.toIndices(shown + ""), baseX + 76 - (GameCanvasScreen.fontMedium.measure(shown + "") >> 1), baseY + 24 + GameCanvasScreen.glowImage.getHeight() / 3 - GameCanvasScreen.fontMedium.getLineHeight());
         GameCanvasScreen.fontMedium.drawIndices(gfx2, GameCanvasScreen.fontMedium.toIndices(self.slotCount + ""), baseX + 76 - (GameCanvasScreen.fontMedium.measure(self.slotCount + "") >> 1), baseY + 24 + (GameCanvasScreen.glowImage.getHeight() / 3 << 1));
         if (self.phase != 6)
         {
            Draw.popClip(gfx2);
         }

         // Each slot gets 3333 ms. Then the next slot starts, and pauseStart is re-armed so it is
         // set again on that slot's first frame.
         if (self.pauseStart != -1L && elapsed > 3333)
         {
            self.currentSlot++;
            self.elapsedOffset = 0;
            self.pauseStart = -1L;
         }

         // This also runs on every frame of phase 6, since that phase calls here. startTime
         // therefore ends up at the last frame of the slide, and the answer timer starts when the
         // grid is in place.
         if (self.currentSlot >= self.slotCount)
         {
            self.phase = 6;
            self.startTime = System.currentTimeMillis();
         }

         self.animTick = (self.animTick + 1) % 4;
      }
      else
      {
         this.drawBoard(gfx, offsetX, offsetY);
      }
   }

   /**
    * Counting-game scene: two crossing tracks of tiles with lamps and a frame, plus three decoy
    * tracks with random runs in hard mode. In phase 5 it plays each visible slot through
    * drawState: items fly in from the track ends to the centre, then out again, with 500 ms
    * pauses. After the last slot it switches to phase 6.
    */
   private void drawBoard(Graphics gfx, int offsetX, int offsetY)
   {
      Graphics gfx2 = gfx;
      BoardScreen self = this;
      int boardX = offsetX + (self.originX >> 1) - 152;
      // Board origin: 152 left of centre and 77 above the middle of the body.
      int boardY = offsetY - self.gridOffset + (((self.gridOffset + 138) >> 1) - 77);
      long now = System.currentTimeMillis();
      if (self.phase != 6)
      {
         Draw.pushClip(gfx2);
         Draw.clipRect(gfx2, 0, offsetY - self.gridOffset + 2, self.originX, self.gridOffset + 138 - 4);
      }

      // Decoy runs are only drawn in hard mode and never change totalSteps.
      if (self.hardMode)
      {
         // 背景中的干扰动画
         for (int k = -10; k <= 10; k++)
         {
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 + k * 18, boardY + 64 + k * 7 - 77);
         }

         // An idle decoy track starts a new run in a random direction. The run takes its start
         // time on the next frame, when animStartA[0] is still -1.
         if (!self.animatingA)
         {
            if (Draw.randomInRange(0, 100) > 0)
            {
               self.animatingA = true;
               self.animStartA[0] = -1;
               self.animDirA = Draw.randomInRange(0, 100) > 50;
            }
         }
         else
         {
            if (self.animStartA[0] == -1)
            {
               self.animStartA[0] = self.slotPosA[0];
               self.animStartA[1] = self.slotPosA[1];
               self.startTimeA = now;
            }

            int[] from = new int[2];
            int[] to = new int[2];
            Sprite img;
            Sprite hand;
            int offX1;
            int offY1;
            if (self.animDirA)
            {
               from[0] = self.slotPosA[0];
               from[1] = self.slotPosA[1];
               to[0] = self.slotPosA[2];
               to[1] = self.slotPosA[3];
               img = self.rightSprite;
               offX1 = -((hand = self.dotSprite).getTileWidth() >> 1) * 3;
               offY1 = -hand.getTileHeight();
            }
            else
            {
               from[0] = self.slotPosA[2];
               from[1] = self.slotPosA[3];
               to[0] = self.slotPosA[0];
               to[1] = self.slotPosA[1];
               img = self.leftSpriteAlt;
               offX1 = ((hand = self.dotSprite).getTileWidth() >> 3) * 3;
               offY1 = hand.getTileHeight() >> 1;
            }

            int dx = to[0] - from[0];
            int dy = to[1] - from[1];
            int elapsed;
            // A run lasts 2000 ms at 0.05 percent per ms, so it is at the midpoint at 1000 ms and
            // at the end at 2000 ms. Frames before its start time draw nothing.
            if (now >= self.startTimeA && (elapsed = (int) ((now - self.startTimeA) - self.elapsedOffset)) >= 0)
            {
               if (elapsed < 2000)
               {
                  float progress = 0.05F * elapsed;
                  int px = (int) ((float) from[0] + (float) dx / 100.0F * progress);
                  int py = (int) ((float) from[1] + (float) dy / 100.0F * progress);
                  if (self.animDirA)
                  {
                     hand.drawTile(gfx2, 3 - self.animTick, boardX + px + offX1, boardY + py + offY1);
                  }

                  img.drawTile(gfx2, self.animTick / 2 == 0 ? 1 : 0, boardX + px - (img.getTileWidth() >> 1), boardY + py - (img.getTileHeight() >> 1));
                  if (!self.animDirA)
                  {
                     hand.drawTile(gfx2, self.animTick, boardX + px + offX1, boardY + py + offY1);
                  }
               }
               else
               {
                  self.animatingA = false;
               }
            }
         }

         for (int k = -10; k <= 10; k++)
         {
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 + k * 18, boardY + 64 + k * 7 + 63);
         }

         if (!self.animatingB)
         {
            if (Draw.randomInRange(0, 100) > 0)
            {
               self.animatingB = true;
               self.animStartB[0] = -1;
               self.animDirB = Draw.randomInRange(0, 100) > 50;
            }
         }
         else
         {
            if (self.animStartB[0] == -1)
            {
               self.animStartB[0] = self.slotPosB[0];
               self.animStartB[1] = self.slotPosB[1];
               self.startTimeB = now;
            }

            int[] from = new int[2];
            int[] to = new int[2];
            Sprite img;
            Sprite hand;
            int offX1;
            int offY1;
            if (self.animDirB)
            {
               from[0] = self.slotPosB[0];
               from[1] = self.slotPosB[1];
               to[0] = self.slotPosB[2];
               to[1] = self.slotPosB[3];
               img = self.rightSprite;
               offX1 = -((hand = self.dotSprite).getTileWidth() >> 1) * 3;
               offY1 = -hand.getTileHeight();
            }
            else
            {
               from[0] = self.slotPosB[2];
               from[1] = self.slotPosB[3];
               to[0] = self.slotPosB[0];
               to[1] = self.slotPosB[1];
               img = self.leftSpriteAlt;
               offX1 = ((hand = self.dotSprite).getTileWidth() >> 3) * 3;
               offY1 = hand.getTileHeight() >> 1;
            }

            int dx = to[0] - from[0];
            int dy = to[1] - from[1];
            int elapsed;
            if (now >= self.startTimeB && (elapsed = (int) ((now - self.startTimeB) - self.elapsedOffset)) >= 0)
            {
               if (elapsed < 2000)
               {
                  float progress = 0.05F * elapsed;
                  int px = (int) ((float) from[0] + (float) dx / 100.0F * progress);
                  int py = (int) ((float) from[1] + (float) dy / 100.0F * progress);
                  if (self.animDirB)
                  {
                     hand.drawTile(gfx2, 3 - self.animTick, boardX + px + offX1, boardY + py + offY1);
                  }

                  img.drawTile(gfx2, self.animTick / 2 == 0 ? 1 : 0, boardX + px - (img.getTileWidth() >> 1), boardY + py - (img.getTileHeight() >> 1));
                  if (!self.animDirB)
                  {
                     hand.drawTile(gfx2, self.animTick, boardX + px + offX1, boardY + py + offY1);
                  }
               }
               else
               {
                  self.animatingB = false;
               }
            }
         }

         for (int k = -10; k <= 10; k++)
         {
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 - k * 15 + 64, boardY + 64 + k * 8 + 56);
         }

         if (!self.animatingC)
         {
            if (Draw.randomInRange(0, 100) > 0)
            {
               self.animatingC = true;
               self.animStartC[0] = -1;
               self.animDirC = Draw.randomInRange(0, 100) > 50;
            }
         }
         else
         {
            if (self.animStartC[0] == -1)
            {
               self.animStartC[0] = self.slotPosC[0];
               self.animStartC[1] = self.slotPosC[1];
               // Track C's run starts 666 ms after it is armed, so it lags the other two tracks.
               self.startTimeC = now + 666L;
            }

            int[] from = new int[2];
            int[] to = new int[2];
            Sprite img;
            Sprite hand;
            int offX1;
            int offY1;
            if (self.animDirC)
            {
               from[0] = self.slotPosC[0];
               from[1] = self.slotPosC[1];
               to[0] = self.slotPosC[2];
               to[1] = self.slotPosC[3];
               img = self.leftSprite;
               offX1 = (hand = self.handSprite).getTileWidth() >> 1;
               offY1 = -hand.getTileHeight();
            }
            else
            {
               from[0] = self.slotPosC[2];
               from[1] = self.slotPosC[3];
               to[0] = self.slotPosC[0];
               to[1] = self.slotPosC[1];
               img = self.rightSpriteAlt;
               offX1 = -((hand = self.handSprite).getTileWidth() >> 3) * 11;
               offY1 = hand.getTileHeight() >> 2;
            }

            int dx = to[0] - from[0];
            int dy = to[1] - from[1];
            int elapsed;
            if (now >= self.startTimeC && (elapsed = (int) ((now - self.startTimeC) - self.elapsedOffset)) >= 0)
            {
               if (elapsed < 2000)
               {
                  float progress = 0.05F * elapsed;
                  int px = (int) ((float) from[0] + (float) dx / 100.0F * progress);
                  int py = (int) ((float) from[1] + (float) dy / 100.0F * progress);
                  if (self.animDirC)
                  {
                     hand.drawTile(gfx2, 3 - self.animTick, boardX + px + offX1, boardY + py + offY1);
                  }

                  img.drawTile(gfx2, self.animTick / 2 == 0 ? 1 : 0, boardX + px - (img.getTileWidth() >> 1), boardY + py - (img.getTileHeight() >> 1));
                  if (!self.animDirC)
                  {
                     hand.drawTile(gfx2, self.animTick, boardX + px + offX1, boardY + py + offY1);
                  }
               }
               else
               {
                  self.animatingC = false;
               }
            }
         }
      }

      // Main tracks: per k, one line steps 15 pixels in x and 8 in y, the other 18 and 7, and they
      // cross at (135, 64). The three middle tiles of each line are left out, and extra tiles at k
      // = -2 and k = 2 fill the crossing.
      for (int k = -10; k <= 10; k++)
      {
         if (k < -1 || k > 1)
         {
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 - k * 15, boardY + 64 + k * 8);
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 + k * 18, boardY + 64 + k * 7);
         }

         if (k == -2)
         {
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 - k * 15 + 18, boardY + 64 + k * 8 + 7);
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 - k * 15 + 36, boardY + 64 + k * 8 + 14);
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 - k * 15 + 36 - 15, boardY + 64 + k * 8 + 14 + 8);
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 + k * 18 - 15, boardY + 64 + k * 7 + 8);
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 + k * 18 - 30, boardY + 64 + k * 7 + 16);
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 + k * 18 - 30 + 18, boardY + 64 + k * 7 + 16 + 7);
         }

         if (k == 2)
         {
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 - k * 15 + 18, boardY + 64 + k * 8 + 7);
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 + k * 18 - 15, boardY + 64 + k * 7 + 8);
            Draw.drawImageAt(gfx2, GameCanvasScreen.sideImage, boardX + 135 - k * 15 + 36, boardY + 64 + k * 8 + 14);
         }
      }

      Draw.drawImageAt(gfx2, self.lampImage, boardX + 101, boardY + 63);
      Draw.drawImageAt(gfx2, self.lampOverlay, boardX + 101 + self.frameImage.getWidth() - self.lampOverlay.getWidth(), boardY + 57);
      // The slot animation only runs in phase 5 and while slots remain.
      if (self.phase == 5 && self.currentSlot < self.visibleSlots)
      {
         int dy0 = boardY;
         int dx0 = boardX;
         Graphics gfx3 = gfx2;
         BoardScreen self3 = self;
         BoardScreen self6 = self;
         // drawState moves on only after a frame with no item moving, no pause running and no
         // pause offset, so each step waits for the one before it to finish.
         if (self6.idleLeft && self6.idleRight && self6.elapsedOffset == 0L)
         {
            switch (self6.drawState)
            {
               case 0:
               {
                  // Inbound counts come from the low 12 bits of the slot mask and outbound counts
                  // from the upper 12. For example, a mask of 2 << 3 (kind 1, two items) gives
                  // countsA {0, 2, 0, 0}.
                  self6.countsA[0] = BoardScreen.decodeBits(self6.slotMasks[self6.currentSlot], 0, self6.forwardOrder);
                  self6.countsA[1] = BoardScreen.decodeBits(self6.slotMasks[self6.currentSlot], 1, self6.forwardOrder);
                  self6.countsA[2] = BoardScreen.decodeBits(self6.slotMasks[self6.currentSlot], 2, self6.forwardOrder);
                  self6.countsA[3] = BoardScreen.decodeBits(self6.slotMasks[self6.currentSlot], 3, self6.forwardOrder);
                  self6.countsB[0] = BoardScreen.decodeBits(self6.slotMasks[self6.currentSlot], 0, self6.reverseOrder);
                  self6.countsB[1] = BoardScreen.decodeBits(self6.slotMasks[self6.currentSlot], 1, self6.reverseOrder);
                  self6.countsB[2] = BoardScreen.decodeBits(self6.slotMasks[self6.currentSlot], 2, self6.reverseOrder);
                  self6.countsB[3] = BoardScreen.decodeBits(self6.slotMasks[self6.currentSlot], 3, self6.reverseOrder);

                  // Launch times are cleared, so the next inbound and outbound frames assign fresh
                  // ones.
                  for (int kind = 0; kind < 4; kind++)
                  {
                     for (int n = 0; n < 5; n++)
                     {
                        self6.stepTimesA[kind][n] = -1L;
                        self6.stepTimesB[kind][n] = -1L;
                     }
                  }

                  // Types 1 and 3 play in and out together (state 5); the others play in, pause,
                  // out, pause.
                  if (self6.slotTypes[self6.currentSlot] != 1 && self6.slotTypes[self6.currentSlot] != 3)
                  {
                     self6.drawState = 1;
                  }
                  else
                  {
                     self6.drawState = 5;
                  }

                  // Marked inbound item: a random kind, or the first kind that has items if the
                  // random one is empty, with a random index within its count.
                  if (self6.specialFlags[self6.currentSlot])
                  {
                     int pick = Draw.randomInRange(0, 3);
                     if (self6.countsA[pick] <= 0)
                     {
                        for (int kind = 0; kind < 4; kind++)
                        {
                           if (self6.countsA[kind] > 0)
                           {
                              self6.hintKind = self6.kindOrder[kind];
                              self6.hintIndex = Draw.randomInRange(0, self6.countsA[kind] - 1);
                              break;
                           }
                        }
                     }
                     else
                     {
                        self6.hintKind = self6.kindOrder[pick];
                        self6.hintIndex = Draw.randomInRange(0, self6.countsA[pick] - 1);
                     }
                  }

                  // Marked outbound item, chosen the same way from the outbound counts.
                  if (self6.extraFlags[self6.currentSlot])
                  {
                     int pick = Draw.randomInRange(0, 3);
                     if (self6.countsB[pick] > 0)
                     {
                        self6.hint2Kind = self6.kindOrder[pick];
                        self6.hint2Index = Draw.randomInRange(0, self6.countsB[pick] - 1);
                     }
                     else
                     {
                        for (int kind = 0; kind < 4; kind++)
                        {
                           if (self6.countsB[kind] > 0)
                           {
                              self6.hint2Kind = self6.kindOrder[kind];
                              self6.hint2Index = Draw.randomInRange(0, self6.countsB[kind] - 1);
                              break;
                           }
                        }
                     }
                  }

                  break;
               }
               // State 1 moves to 2 once the inbound items are done; clearing hintStartTime lets
               // state 2 start its 500 ms pause.
               case 1:
                  self6.hintStartTime = -1L;
                  self6.drawState = 2;
                  break;
               case 2:
                  self6.drawState = 3;
                  break;
               case 3:
               case 5:
                  self6.hintStartTime = -1L;
                  self6.drawState = 4;
                  break;
               // After the closing pause, the next slot begins at state 0.
               case 4:
                  self6.drawState = 0;
                  self6.currentSlot = self6.currentSlot + 1;
                  break;
               default:
                  break;
            }
         }

         long timeNow = System.currentTimeMillis();

         // Both idle flags start true each frame; any moving item or running pause below clears
         // them.
         self3.idleLeft = true;
         self3.idleRight = true;
         if (self3.drawState != 1 && self3.drawState != 5)
         {
            self3.idleLeft = true;
         }
         else
         {
            // 从四周飞向中心
            int[] center = self3.startPos;
            // For each kind: edge point, mover sprite, marker (checkSprite for kinds 0 and 1,
            // crossSprite for kinds 2 and 3) and follower sprite, each with its offsets.
            for (int kind = 0; kind < 4; kind++)
            {
               if (self3.countsA[kind] > 0)
               {
                  int[] edge;
                  Sprite mover;
                  Sprite marker;
                  int markX;
                  int markY;
                  Sprite hand;
                  int handX;
                  int handY;
                  if (kind == 0)
                  {
                     edge = self3.posLeft;
                     mover = self3.rightSprite;
                     markX = -((marker = self3.checkSprite).getTileWidth() >> 2) * 6;
                     markY = -(marker.getTileHeight() >> 2) << 2;
                     handX = -((hand = self3.dotSprite).getTileWidth() >> 1) * 3;
                     handY = -hand.getTileHeight();
                  }
                  else if (kind == 1)
                  {
                     edge = self3.posFarRight;
                     mover = self3.leftSpriteAlt;
                     markX = ((marker = self3.checkSprite).getTileWidth() >> 3) * 5;
                     markY = -(marker.getTileHeight() >> 3);
                     handX = ((hand = self3.dotSprite).getTileWidth() >> 3) * 3;
                     handY = hand.getTileHeight() >> 1;
                  }
                  else if (kind == 2)
                  {
                     edge = self3.posRight;
                     mover = self3.leftSprite;
                     markX = (marker = self3.crossSprite).getTileWidth() >> 2;
                     markY = -marker.getTileHeight();
                     handX = (hand = self3.handSprite).getTileWidth() >> 1;
                     handY = -hand.getTileHeight();
                  }
                  else
                  {
                     edge = self3.posFarLeft;
                     mover = self3.rightSpriteAlt;
                     markX = -((marker = self3.crossSprite).getTileWidth() >> 1) * 3;
                     markY = 0;
                     handX = -((hand = self3.handSprite).getTileWidth() >> 3) * 11;
                     handY = hand.getTileHeight() >> 2;
                  }

                  int distX = center[0] - edge[0];
                  int distY = center[1] - edge[1];

                  for (int n = 0; n < self3.countsA[kind]; n++)
                  {
                     int hinted;
                     if (self3.specialFlags[self3.currentSlot] && self3.hintKind == kind)
                     {
                        hinted = 1;
                     }
                     else
                     {
                        hinted = 0;
                     }

                     // The first frame of a slot assigns every launch time: item 0 now, each later
                     // item 666 ms after the one before, or 800 ms after the marked one. With
                     // three items and the mark on item 0, launches fall at 0, 800 and 1466 ms.
                     if (self3.stepTimesA[kind][n] == -1L)
                     {
                        if (n == 0)
                        {
                           self3.stepTimesA[kind][n] = timeNow;
                        }
                        else
                        {
                           // Zeroed when later launch times are assigned, so earlier pause time is
                           // not subtracted from them.
                           self3.elapsedOffset = 0L;
                           if (hinted != 0 && self3.hintIndex == n - 1)
                           {
                              self3.stepTimesA[kind][n] = self3.stepTimesA[kind][n - 1] + 800L;
                           }
                           else
                           {
                              self3.stepTimesA[kind][n] = self3.stepTimesA[kind][n - 1] + 666L;
                           }
                        }
                     }

                     int elapsed;
                     // Inbound items move 0.05 percent per ms from the edge and reach the centre
                     // at 2000 ms. Kinds 1 and 3 stay drawn 333 ms longer and carry on past the
                     // centre, up to 116.65 percent.
                     if (timeNow >= self3.stepTimesA[kind][n] && (elapsed = (int) ((timeNow - self3.stepTimesA[kind][n]) - self3.elapsedOffset)) >= 0)
                     {
                        int delay;
                        if (kind != 1 && kind != 3)
                        {
                           delay = 0;
                        }
                        else
                        {
                           delay = 333;
                        }

                        if (elapsed < delay + 2000)
                        {
                           self3.idleLeft = false;
                           float progress = 0.05F * elapsed;
                           int px = (int) ((float) edge[0] + (float) distX / 100.0F * progress);
                           int py = (int) ((float) edge[1] + (float) distY / 100.0F * progress);
                           // Kinds 0 and 2 draw the follower behind the mover with tiles counting
                           // down (3 - animTick); kinds 1 and 3 draw it in front with tiles
                           // counting up.
                           if (kind == 0 || kind == 2)
                           {
                              hand.drawTile(gfx3, 3 - self3.animTick, dx0 + px + handX, dy0 + py + handY);
                              if (hinted != 0 && self3.hintIndex == n)
                              {
                                 marker.drawTile(gfx3, self3.animTick / 2 == 0 ? 1 : 0, dx0 + px + markX, dy0 + py + markY);
                              }
                           }

                           mover.drawTile(gfx3, self3.animTick / 2 == 0 ? 1 : 0, dx0 + px - (mover.getTileWidth() >> 1), dy0 + py - (mover.getTileHeight() >> 1));
                           if (kind == 1 || kind == 3)
                           {
                              hand.drawTile(gfx3, self3.animTick, dx0 + px + handX, dy0 + py + handY);
                              if (hinted != 0 && self3.hintIndex == n)
                              {
                                 marker.drawTile(gfx3, self3.animTick / 2 == 0 ? 1 : 0, dx0 + px + markX, dy0 + py + markY);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }

         if (self3.drawState != 3 && self3.drawState != 5)
         {
            self3.idleRight = true;
         }
         else
         {
            // 从中心飞向四周
            int[] center = self3.startPos;
            for (int kind = 0; kind < 4; kind++)
            {
               if (self3.countsB[kind] > 0)
               {
                  int[] edge;
                  Sprite mover;
                  Sprite marker;
                  int markX;
                  int markY;
                  Sprite hand;
                  int handX;
                  int handY;
                  if (kind == 0)
                  {
                     edge = self3.posLeft;
                     mover = self3.leftSpriteAlt;
                     markX = ((marker = self3.checkSprite).getTileWidth() >> 3) * 5;
                     markY = -(marker.getTileHeight() >> 3);
                     handX = ((hand = self3.dotSprite).getTileWidth() >> 3) * 3;
                     handY = hand.getTileHeight() >> 1;
                  }
                  else if (kind == 1)
                  {
                     edge = self3.posFarRight;
                     mover = self3.rightSprite;
                     markX = -((marker = self3.checkSprite).getTileWidth() >> 2) * 6;
                     markY = -(marker.getTileHeight() >> 2) << 2;
                     handX = -((hand = self3.dotSprite).getTileWidth() >> 1) * 3;
                     handY = -hand.getTileHeight();
                  }
                  else if (kind == 2)
                  {
                     edge = self3.posRight;
                     mover = self3.rightSpriteAlt;
                     markX = -((marker = self3.crossSprite).getTileWidth() >> 1) * 3;
                     markY = 0;
                     handX = -((hand = self3.handSprite).getTileWidth() >> 3) * 11;
                     handY = hand.getTileHeight() >> 2;
                  }
                  else
                  {
                     edge = self3.posFarLeft;
                     mover = self3.leftSprite;
                     markX = (marker = self3.crossSprite).getTileWidth() >> 2;
                     markY = -marker.getTileHeight();
                     handX = (hand = self3.handSprite).getTileWidth() >> 1;
                     handY = -hand.getTileHeight();
                  }

                  // x and y distances from the centre out to the edge point.
                  int rightXStart = edge[0] - center[0];   //终点 - 起点
                  int rightXEnd = edge[1] - center[1];

                  for (int n = 0; n < self3.countsB[kind]; n++)
                  {
                     int hinted;
                     if (self3.extraFlags[self3.currentSlot] && self3.hint2Kind == kind)
                     {
                        hinted = 1;
                     }
                     else
                     {
                        hinted = 0;
                     }

                     // Outbound launch times use the same 666 and 800 ms spacing as inbound ones.
                     if (self3.stepTimesB[kind][n] == -1L)
                     {
                        if (n == 0)
                        {
                           self3.stepTimesB[kind][n] = timeNow;
                        }
                        else
                        {
                           self3.elapsedOffset = 0L;
                           if (hinted != 0 && self3.hint2Index == n - 1)
                           {
                              self3.stepTimesB[kind][n] = self3.stepTimesB[kind][n - 1] + 800L;
                           }
                           else
                           {
                              self3.stepTimesB[kind][n] = self3.stepTimesB[kind][n - 1] + 666L;
                           }
                        }
                     }

                     // Outbound items of kinds 0 and 2 wait 333 ms, keeping idleRight false, then
                     // appear already 16.65 percent of the way out and end at 116.65 percent at
                     // 2333 ms. Kinds 1 and 3 go from 0 to 100 percent in 2000 ms.
                     if (timeNow >= self3.stepTimesB[kind][n])
                     {
                        int elapsed = (int) ((timeNow - self3.stepTimesB[kind][n]) - self3.elapsedOffset);
                        int delay;
                        if (kind != 0 && kind != 2)
                        {
                           delay = 0;
                        }
                        else
                        {
                           delay = 333;
                        }

                        if (elapsed >= delay)
                        {
                           if (elapsed < delay + 2000)
                           {
                              self3.idleRight = false;
                              float progress = 0.05F * elapsed;
                              int px = (int) ((float) center[0] + (float) rightXStart / 100.0F * progress);
                              int py = (int) ((float) center[1] + (float) rightXEnd / 100.0F * progress);
                              if (kind == 1 || kind == 3)
                              {
                                 hand.drawTile(gfx3, self3.animTick, dx0 + px + handX, dy0 + py + handY);
                                 if (hinted != 0 && self3.hint2Index == n)
                                 {
                                    marker.drawTile(gfx3, self3.animTick / 2 == 0 ? 1 : 0, dx0 + px + markX, dy0 + py + markY);
                                 }
                              }

                              // Outbound movers use frame animTick / 2, not the blink form.
                              mover.drawTile(gfx3, self3.animTick / 2, dx0 + px - (mover.getTileWidth() >> 1), dy0 + py - (mover.getTileHeight() >> 1));
                              if (kind == 0 || kind == 2)
                              {
                                 hand.drawTile(gfx3, 3 - self3.animTick, dx0 + px + handX, dy0 + py + handY);
                                 if (hinted != 0 && self3.hint2Index == n)
                                 {
                                    marker.drawTile(gfx3, self3.animTick / 2 == 0 ? 1 : 0, dx0 + px + markX, dy0 + py + markY);
                                 }
                              }
                           }
                        }
                        else
                        {
                           self3.idleRight = false;
                        }
                     }
                  }
               }
            }
         }

         // States 2 and 4 hold a 500 ms pause with nothing moving, keeping both idle flags false
         // until it ends.
         if (self3.drawState == 2)
         {
            if (self3.hintStartTime == -1L)
            {
               self3.elapsedOffset = 0L;
               self3.hintStartTime = System.currentTimeMillis();
            }

            if (timeNow - self3.hintStartTime < 500L)
            {
               self3.idleLeft = false;
               self3.idleRight = false;
            }
            else
            {
               self3.idleLeft = true;
               self3.idleRight = true;
            }
         }

         if (self3.drawState == 4)
         {
            if (self3.hintStartTime == -1L)
            {
               self3.elapsedOffset = 0L;
               self3.hintStartTime = System.currentTimeMillis();
            }

            if (timeNow - self3.hintStartTime < 500L)
            {
               self3.idleLeft = false;
               self3.idleRight = false;
            }
            else
            {
               self3.idleLeft = true;
               self3.idleRight = true;
            }
         }

         // Once nothing is moving, the pause offset is dropped, so the state switch above can run
         // on the next frame.
         if (self3.idleLeft && self3.idleRight)
         {
            self3.elapsedOffset = 0L;
         }

         self3.animTick = (self3.animTick + 1) % 4;
      }

      // The frame image is drawn on top of the moving items.
      Draw.drawImageAt(gfx2, self.frameImage, boardX + 101, boardY + 19);
      if (self.phase != 6)
      {
         Draw.popClip(gfx2);
      }

      // As in drawCounter, this also runs on each phase 6 frame, so startTime is taken on the last
      // one.
      if (self.currentSlot >= self.visibleSlots)
      {
         self.phase = 6;
         self.startTime = System.currentTimeMillis();
      }
   }

   /**
    * Answer grid at an x offset, with offsetY as the body top. In the move-marking game it draws
    * three columns of two rows plus headers, checks marks against targets, and moves to the next
    * slot or fails the slot in phase 7. In the counting game drawGridSimple draws it.
    */
   private void drawGrid(Graphics gfx, int offsetX, int offsetY)
   {
      if (this.levelType == 1)
      {
         int boardX = offsetX;
         int boardY = offsetY;
         Graphics gfx2 = gfx;
         BoardScreen self = this;
         // Top-left corner of the centre cell. Cells sit one star tile plus 5 pixels apart, and
         // the slot counter is placed 0.375 of GameConstants.screenHeight left of centre.
         int cellX = boardX + (self.originX - GameCanvasScreen.starSprite.getTileWidth() >> 1);
         int cellY = boardY + 69 - (GameCanvasScreen.starSprite.getTileHeight() >> 1);
         int stepW = GameCanvasScreen.starSprite.getTileWidth() + 5;
         int stepH = GameCanvasScreen.starSprite.getTileHeight() + 5;
         Draw.pushClip(gfx2);
         Draw.drawImageAt(gfx2, GameCanvasScreen.glowImage, boardX + (self.originX >> 1) - (int) (GameConstants.screenHeight * 0.375) - (GameCanvasScreen.glowImage.getWidth() >> 1), boardY + 20);
         int shown;
         // During the phase 6 slide the counter shows 1, since answering starts at slot 0.
         if (self.phase == 6)
         {
            shown = 1;
         }
         else
         {
            shown = self.currentSlot + 1;
         }

         if (shown > self.slotCount)
         {
            shown--;
         }

         GameCanvasScreen.fontMedium.drawIndices(gfx2, GameCanvasScreen.fontMedium.toIndices(shown + ""), boardX + (self.originX >> 1) - (int) (GameConstants.screenHeight * 0.375) - (GameCanvasScreen.fontMedium.measure(shown + "") >> 1), boardY + 20 + GameCanvasScreen.glowImage.getHeight() / 3 - GameCanvasScreen.fontMedium.getLineHeight());
         GameCanvasScreen.fontMedium.drawIndices(gfx2, GameCanvasScreen.fontMedium.toIndices(self.slotCount + ""), boardX + (self.originX >> 1) - (int) (GameConstants.screenHeight * 0.375) - (GameCanvasScreen.fontMedium.measure(self.slotCount + "") >> 1), boardY + 20 + (GameCanvasScreen.glowImage.getHeight() / 3 << 1));

         for (int row = -1; row < 2; row++)
         {
            for (int col = -1; col < 2; col++)
            {
               int tileX = cellX + stepW * col;
               int tileY = cellY + stepH * row;
               // Row -1 shows the column headers, using cellSprite tiles 0 to 2 (col + 1).
               if (row == -1)
               {
                  // 列标题
                  self.cellSprite.drawTile(gfx2, col + 1, tileX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (self.cellSprite.getTileWidth() >> 1), tileY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (self.cellSprite.getTileHeight() >> 1));
               }
               else
               {
                  // Each cell is drawn clipped to its star tile's rectangle; the clip pushed above
                  // is popped after the loop.
                  Draw.clipRect(gfx2, tileX, tileY, GameCanvasScreen.starSprite.getTileWidth(), GameCanvasScreen.starSprite.getTileHeight());
                  // Row 0 is filled when the column's answer is 1 and row 1 when it is 2. The
                  // answer index is col + 1 because col runs from -1 to 1.
                  if (row == 0 && self.answers[self.currentSlot][col + 1] == 1 || row == 1 && self.answers[self.currentSlot][col + 1] == 2)
                  {
                     GameCanvasScreen.starSprite.drawTile(gfx2, 1, tileX, tileY);
                  }
                  else
                  {
                     GameCanvasScreen.starSprite.drawTile(gfx2, 0, tileX, tileY);
                  }

                  Draw.drawImageAt(gfx2, self.lampImage, tileX, tileY - (int) (self.frameImage.getHeight() * 0.65) + 63 - 19);
                  if (row == 0)
                  {
                     self.rightSpriteAlt.drawTile(gfx2, self.animTick / 2 == 0 ? 1 : 0, tileX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (self.rightSpriteAlt.getTileWidth() >> 1), tileY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (self.rightSpriteAlt.getTileHeight() >> 1));
                  }
                  else if (row == 1)
                  {
                     self.leftSprite.drawTile(gfx2, self.animTick / 2 == 0 ? 1 : 0, tileX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (self.leftSprite.getTileWidth() >> 1), tileY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (self.leftSprite.getTileHeight() >> 1));
                  }

                  Draw.drawImageAt(gfx2, self.frameImage, tileX, tileY - (int) (self.frameImage.getHeight() * 0.65));

                  // A filled cell gets tile 4 when the column's answer matches its target and tile
                  // 3 otherwise.
                  if (row == 0 && self.answers[self.currentSlot][col + 1] == 1 || row == 1 && self.answers[self.currentSlot][col + 1] == 2)
                  {
                     if (self.answers[self.currentSlot][col + 1] == self.targets[self.currentSlot][col + 1])
                     {
                        GameCanvasScreen.starSprite.drawTile(gfx2, 4, tileX, tileY);
                     }
                     else
                     {
                        GameCanvasScreen.starSprite.drawTile(gfx2, 3, tileX, tileY);
                     }
                  }
               }
            }
         }

         Draw.popClip(gfx2);
         // Checked once any column is marked. If all three match, the next slot starts after
         // holdTicks counts to 4 (five frames); any wrong mark fails the slot at once; partly
         // right marks wait for more keys.
         if (self.phase == 7 && (self.answers[self.currentSlot][0] != 0 || self.answers[self.currentSlot][1] != 0 || self.answers[self.currentSlot][2] != 0))
         {
            if (self.answers[self.currentSlot][0] == self.targets[self.currentSlot][0] && self.answers[self.currentSlot][1] == self.targets[self.currentSlot][1] && self.answers[self.currentSlot][2] == self.targets[self.currentSlot][2])
            {
               BoardScreen self2 = self;
               if (self2.holdTicks >= 4)
               {
                  self2.currentSlot = self2.currentSlot + 1;
                  self2.holdTicks = 0;
                  // Past the last slot, currentSlot stays on the last one for the check in phase
                  // 9, and the answer time is added to penaltyTime.
                  if (self2.currentSlot >= self2.slotCount)
                  {
                     self2.currentSlot = self2.currentSlot - 1;
                     if (GameScreen.inPlanning && GameScreen.planSlot == 0)
                     {
                        self2.timeLimitMs = GameScreen.planTimeout;
                     }

                     self2.phase = 8;
                     self2.elapsedTime = System.currentTimeMillis() - self2.elapsedOffset;
                     self2.elapsedOffset = 0L;
                     self2.penaltyTime = self2.penaltyTime + (self2.elapsedTime - self2.startTime);
                  }
               }
               else
               {
                  self.holdTicks = self.holdTicks + 1;
               }
            }
            else if (self.answers[self.currentSlot][0] != 0 && self.answers[self.currentSlot][0] != self.targets[self.currentSlot][0] || self.answers[self.currentSlot][1] != 0 && self.answers[self.currentSlot][1] != self.targets[self.currentSlot][1] || self.answers[self.currentSlot][2] != 0 && self.answers[self.currentSlot][2] != self.targets[self.currentSlot][2])
            {
               if (GameScreen.inPlanning && GameScreen.planSlot == 0)
               {
                  self.timeLimitMs = GameScreen.planTimeout;
               }

               self.phase = 8;
            }
         }

         self.animTick = (self.animTick + 1) % 4;
      }
      else
      {
         drawGridSimple(gfx, offsetX, offsetY);
      }
   }

   /**
    * Choice grid: cells numbered 1 to 9 (1 to 3 in short mode) from left to right and top to
    * bottom, each showing digitValues[count - 1]. Phases 6 and 7 mark the pick; phases 8 and 9
    * also mark the right cell and lay a result tile and hint over the pick.
    */
   private void drawGridSimple(Graphics gfx, int offsetX, int offsetY)
   {
      Graphics graphics = gfx;
      int boardX = offsetX + (this.originX - GameCanvasScreen.starSprite.getTileWidth() >> 1);
      int boardY = offsetY + 69 - (GameCanvasScreen.starSprite.getTileHeight() >> 1);
      int stepW = GameCanvasScreen.starSprite.getTileWidth() + 5;
      int stepH = GameCanvasScreen.starSprite.getTileHeight() + 5;
      int count = 1;
      int rows;
      // Short mode only loops over row -1, which gives cells 1 to 3.
      if (this.shortMode)
      {
         rows = 0;
      }
      else
      {
         rows = 2;
      }

      for (int row = -1; row < rows; row++)
      {
         for (int col = -1; col < 2; col++)
         {
            int tileX = boardX + stepW * col;
            int tileY = boardY + stepH * row;
            switch (this.phase)
            {
               case 6:
               case 7:
                  if (count == this.pickedValue)
                  {
                     GameCanvasScreen.starSprite.drawTile(graphics, 1, tileX, tileY);
                  }
                  else
                  {
                     GameCanvasScreen.starSprite.drawTile(graphics, 0, tileX, tileY);
                  }

                  GameCanvasScreen.fontLarge.drawIndices(graphics, GameCanvasScreen.fontLarge.toIndices(digitValues[count - 1] + ""), tileX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.fontLarge.measure(digitValues[count - 1] + "") >> 1), tileY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.fontLarge.getLineHeight() >> 1));
                  break;
               case 8:
               case 9:
                  if (count == this.pickedValue)
                  {
                     GameCanvasScreen.starSprite.drawTile(graphics, 1, tileX, tileY);
                  }
                  else if (count == this.correctValue)
                  {
                     GameCanvasScreen.starSprite.drawTile(graphics, 2, tileX, tileY);
                     GameCanvasScreen.starSprite.drawTile(graphics, 4, tileX, tileY);
                  }
                  else
                  {
                     GameCanvasScreen.starSprite.drawTile(graphics, 0, tileX, tileY);
                  }

                  GameCanvasScreen.fontLarge.drawIndices(graphics, GameCanvasScreen.fontLarge.toIndices(digitValues[count - 1] + ""), tileX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.fontLarge.measure(digitValues[count - 1] + "") >> 1), tileY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.fontLarge.getLineHeight() >> 1));
                  // A wrong pick gets tile 3 and hint tile 3; a right pick gets tile 4 and hint
                  // tile 1.
                  if (this.pickedValue != this.correctValue && this.pickedValue == count)
                  {
                     GameCanvasScreen.starSprite.drawTile(graphics, 3, tileX, tileY);
                     GameCanvasScreen.hintSprite.drawTile(graphics, 3, tileX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1), tileY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
                  }

                  if (this.pickedValue == this.correctValue && this.pickedValue == count)
                  {
                     GameCanvasScreen.starSprite.drawTile(graphics, 4, tileX, tileY);
                     GameCanvasScreen.hintSprite.drawTile(graphics, 1, tileX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1), tileY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
                  }
                  break;
               default:
                  break;
            }

            count++;
         }
      }
   }

   /**
    * Top-right level counter: currentLevel over levelTotal on the glow image, placed 0.325 of the
    * corner image's width in from the right edge. While highlighted is set, the same areas are
    * filled with one colour instead.
    */
   private void drawScore(Graphics graphics)
   {
      GameScreen.cornerImage.getWidth();
      if (!this.highlighted)
      {
         Draw.drawImageAt(graphics, GameCanvasScreen.glowImage, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.glowImage.getWidth() >> 1), (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + this.topOffset);
         GameCanvasScreen.fontMedium.drawIndices(graphics, GameCanvasScreen.fontMedium.toIndices(this.currentLevel + ""), this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.fontMedium.measure(this.currentLevel + "") >> 1), (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1) - GameCanvasScreen.fontMedium.getLineHeight() + this.topOffset);
         GameCanvasScreen.fontMedium.drawIndices(graphics, GameCanvasScreen.fontMedium.toIndices(this.levelTotal + ""), this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.fontMedium.measure(this.levelTotal + "") >> 1), (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() / 3 + this.topOffset);
      }
      else
      {
         Draw.setColorRgb(graphics, 16777215);
         Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.glowImage.getWidth() >> 1), (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + this.topOffset, GameCanvasScreen.glowImage.getWidth(), GameCanvasScreen.glowImage.getHeight());
         Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.fontMedium.measure(this.currentLevel + "") >> 1), (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1) - GameCanvasScreen.fontMedium.getLineHeight() + this.topOffset, GameCanvasScreen.fontMedium.measure(this.currentLevel + ""), GameCanvasScreen.fontMedium.getLineHeight());
         Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.fontMedium.measure(this.levelTotal + "") >> 1), (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() / 3 + this.topOffset, GameCanvasScreen.fontMedium.measure(this.stepTotal + ""), GameCanvasScreen.fontMedium.getLineHeight());
      }
   }

   /**
    * Draws the timer gauge and enforces the answer time limit. gaugeLevel runs from 0 to 36 in
    * three 12-unit bands that empty from the top. At 36, a planned run in slot 0 ends the level,
    * while any other run flashes the full bar.
    */
   private void drawTimerBar(Graphics graphics)
   {
      long elapsed = System.currentTimeMillis() - this.startTime - this.elapsedOffset;
      if (this.phase == 4)
      {
         if (GameScreen.inPlanning && GameScreen.planSlot == 0)
         {
            // In planning slot 0 the gauge shows the shared budget at 0.0006 units per ms of the
            // 60000 ms used, so it reads 36 when nothing is left; with planTimeout 30000 it reads
            // 18.
            this.gaugeLevel = (int) (0.0006F * (float) (60000 - GameScreen.planTimeout));
         }
         else
         {
            this.gaugeLevel = 0;
         }
      }

      if (this.phase == 7)
      {
         if (GameScreen.inPlanning && GameScreen.planSlot == 0)
         {
            // The shared budget counts down from the snapshot taken at the last answer or timeout.
            GameScreen.planTimeout = this.timeLimitMs - (int) elapsed;
            this.gaugeLevel = (int) (0.0006F * (float) (60000 - GameScreen.planTimeout));
         }
         else
         {
            // The gauge fills at stepMs: with stepMs 4000 and 2000 ms gone, it reads 18.
            this.gaugeLevel = (int) (36.0F / (float) this.stepMs * (float) elapsed);
         }

         // After totalMs the level ends unanswered, with pickedValue still 0.
         if (elapsed > (long) this.totalMs)
         {
            if (GameScreen.inPlanning && GameScreen.planSlot == 0)
            {
               this.timeLimitMs = GameScreen.planTimeout;
            }

            this.phase = 9;
         }
      }

      if (this.gaugeLevel > 36)
      {
         this.gaugeLevel = 36;
      }

      if (this.gaugeLevel < 36)
      {
         // Below 12, the top band shrinks from the top by gaugeLevel pixels while the other two
         // stay full. Below 24 the second band shrinks the same way; above that only the third
         // band is left.
         if (this.gaugeLevel < 12)
         {
            Draw.setColorRgb(graphics, 56576);
            Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + this.gaugeLevel + this.topOffset, 10, 12 - this.gaugeLevel);
            Draw.setColorRgb(graphics, 16762368);
            Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + this.topOffset, 10, 12);
            Draw.setColorRgb(graphics, 16711680);
            Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + this.topOffset, 10, 12);
         }
         else if (this.gaugeLevel < 24)
         {
            Draw.setColorRgb(graphics, 16762368);
            Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + (this.gaugeLevel - 12) + this.topOffset, 10, 24 - this.gaugeLevel);
            Draw.setColorRgb(graphics, 16711680);
            Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + this.topOffset, 10, 12);
         }
         else
         {
            Draw.setColorRgb(graphics, 16711680);
            Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + (this.gaugeLevel - 12 - 12) + this.topOffset, 10, 36 - this.gaugeLevel);
         }
      }
      else if (GameScreen.inPlanning && GameScreen.planSlot == 0)
      {
         // In plan slot 0 a full gauge means the shared budget is gone, so the level ends
         // unanswered.
         this.phase = 9;
      }
      else
      {
         // 时间用完后闪烁
         if (this.flashOn)
         {
            Draw.setColorRgb(graphics, 16711680);
            Draw.fillRectAt(graphics, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + this.topOffset, 10, 36);
         }

         // flashOn flips every second frame, so the full bar is shown for two frames and hidden
         // for two.
         if (this.flashPhase == 1)
         {
            this.flashOn = !this.flashOn;
         }

         this.flashPhase = (this.flashPhase + 1) % 2;
      }

      // The gauge frame image is drawn last, over the bands.
      Draw.drawImageAt(graphics, GameCanvasScreen.bonusImage, this.originX - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1), (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + this.topOffset);
   }

   /**
    * Builds a move-marking level: up to 10 slots, each a row of three cells coded 0, 1 or 2, with
    * limit1 code-1 cells and limit2 code-2 cells spread over nonempty rows. The band comes from
    * the level percent: up to 30 gives 1 to 2 of each, up to 70 gives 1 to 3 and 2 to 3, and above
    * that 3 to 4 and 2 to 4. With stepTotal 10, level 5 is 50 percent.
    */
   private void generateTargets()
   {
      int count1 = 0;
      int count2 = 0;
      int percent = (int) (100.0F / (float) this.stepTotal * (float) this.currentLevel);
      // Resets the slot clock and counters that drawCounter uses.
      this.pauseStart = -1L;
      this.currentSlot = 0;
      this.stepIndex = 0;
      this.slotCount = 0;
      int min1;
      int max1;
      int min2;
      int max2;
      if (percent <= 30)
      {
         min1 = 1;
         max1 = 2;
         min2 = 1;
         max2 = 2;
      }
      else if (percent <= 70)
      {
         min1 = 1;
         max1 = 3;
         min2 = 2;
         max2 = 3;
      }
      else
      {
         min1 = 3;
         max1 = 4;
         min2 = 2;
         max2 = 4;
      }

      for (int slot = 0; slot < 10; slot++)
      {
         this.targets[slot][0] = 0;
         this.targets[slot][1] = 0;
         this.targets[slot][2] = 0;
         this.answers[slot][0] = 0;
         this.answers[slot][1] = 0;
         this.answers[slot][2] = 0;
      }

      int limit1 = Draw.randomInRange(min1, max1);
      int limit2 = Draw.randomInRange(min2, max2);

      // Each cell takes a random code, kept only while that code's count is under its limit. Empty
      // rows are redone in place, so slotCount counts only nonempty rows. There are at most max1 +
      // max2 rows, which is 8 or fewer and fits the 10 slots.
      for (int slot = 0; slot < max1 + max2; slot++)
      {
         for (int cell = 0; cell < 3; cell++)
         {
            byte v;
            if ((v = (byte) Draw.randomInRange(0, 2)) == 1 && count1 < limit1 || v == 2 && count2 < limit2)
            {
               this.targets[slot][cell] = v;
               if (this.targets[slot][cell] == 1)
               {
                  ++count1;
               }

               if (this.targets[slot][cell] == 2)
               {
                  ++count2;
               }
            }
         }

         // 空行重新生成
         if (this.targets[slot][0] == 0 && this.targets[slot][1] == 0 && this.targets[slot][2] == 0)
         {
            --slot;
         }
         else
         {
            ++this.slotCount;
         }

         // Stops as soon as both limits are reached.
         if (count1 == limit1 && count2 == limit2)
         {
            break;
         }
      }
   }

   /**
    * Builds a counting level: for each slot it packs inbound and outbound counts per kind into
    * slotMasks, keeps totalSteps as the answer and sets marker flags; then it picks the choice
    * numbers and the cell of the right one. Difficulty comes from the level's percent of
    * levelTotal: at most thresholdPct gives 0, above it odd levels give 1 and even levels 2. With
    * levelTotal 10, levels 1 to 3 are 0, level 4 is 2 and level 5 is 1.
    */
   private void generateLevel()
   {
      int[] shuffled = new int[9];
      int flag = 0;
      int lastIndex = 0;
      int percent;
      int difficulty;
      if ((percent = (int) (100.0F / (float) this.levelTotal * (float) this.currentLevel)) <= this.thresholdPct)
      {
         difficulty = 0;
      }
      else if (this.currentLevel % 2 != 0)
      {
         difficulty = 1;
      }
      else
      {
         difficulty = 2;
      }

      // 记录patternTable中每组（以-1分隔）的起点
      this.levelStarts[0] = 0;
      // Walks the -1 separators. Each level kind is two groups, so each step skips two of them;
      // for the current table the starts come out as 0, 4, 10, 16, 22 and 28.
      int patternIdx = 0;
      int lvl;
      for (lvl = 1; lvl < 6; lvl++)
      {
         for (; patternTable[patternIdx] != -1; ++patternIdx)
         {
         }

         do
         {
            ++patternIdx;
         }
         while (patternTable[patternIdx] != -1);

         this.levelStarts[lvl] = ++patternIdx;
      }

      this.totalSteps = 0;
      this.flaggedCount = 0;
      // Short mode can only happen above difficulty 0.
      if (difficulty != 0)
      {
         this.shortMode = Draw.randomInRange(0, 2) == 0;
      }
      else
      {
         this.shortMode = false;
      }

      this.visibleSlots = 5;
      if (difficulty == 2)
      {
         this.visibleSlots = 1;
      }

      // One slot type for the whole level: 0 at difficulty 0, a random 0 or 1 at difficulty 1, and
      // 2 at difficulty 2.
      lvl = difficulty;
      int bonus = 0;
      if (lvl == 0)
      {
         bonus = 0;
      }
      else if (lvl == 1)
      {
         bonus = Draw.randomInRange(0, 1);
      }
      else if (lvl == 2)
      {
         bonus = 2;
      }

      int slotType = bonus;

      // For each slot: pick a level kind (0, a random 0 to 5, or 5, by difficulty), then add
      // inbound counts from the kind's first group and outbound counts from its second.
      for (int slot = 0; slot < this.visibleSlots; slot++)
      {
         int[] kindsArr = this.levelKinds;
         int slotArg = slot;
         int kstart = difficulty;
         int kindCount = 0;
         if (kstart == 0)
         {
            kindCount = 0;
         }
         else if (kstart == 1)
         {
            kindCount = Draw.randomInRange(0, 5);
         }
         else if (kstart == 2)
         {
            kindCount = 5;
         }

         kindsArr[slotArg] = kindCount;
         this.slotTypes[slot] = slotType;
         // Types 2 and 3 allow counts 0 to 2 per entry; the others allow 0 to 4.
         int maxStep = 5;
         if (slotType > 1)
         {
            maxStep = 3;
         }

         // totalSteps before this slot's inbound items. Types 1 and 3 limit their outbound counts
         // to it, since their in and out moves play together.
         int savedTotal = this.totalSteps;
         this.slotMasks[slot] = 0;
         int pIdx = this.levelStarts[this.levelKinds[slot]];
         int sumA = 0;

         // 正向步数
         for (; patternTable[pIdx] != -1; ++pIdx)
         {
            // Types 0 and 1 give a count to just one kind: each entry is taken at random, and the
            // first one taken ends the group. Types 2 and 3 give every entry a count. A count
            // drops to 0 if it would push totalSteps over 15, or, for types 2 and 3, the slot's
            // inbound sum over 4.
            flag = slotType != 2 && slotType != 3 && Draw.randomInRange(0, 1) != 0 ? 0 : 1;
            lastIndex = pIdx;
            if (flag != 0)
            {
               int stepAdd = Draw.randomInRange(0, maxStep - 1);
               sumA += stepAdd;
               if ((slotType == 2 || slotType == 3) && sumA > 4 || this.totalSteps + stepAdd > 15)
               {
                  sumA -= stepAdd;
                  stepAdd = 0;
               }

               this.totalSteps += stepAdd;
               this.slotMasks[slot] |= encodeBits(patternTable[pIdx], stepAdd, this.forwardOrder);
               if (slotType != 2 && slotType != 3)
               {
                  for (; patternTable[pIdx] != -1; ++pIdx)
                  {
                  }
                  break;
               }
            }
         }

         // If no entry got any items, 1 to 4 are put on the last kind visited, so every slot has
         // at least one inbound item. That field is still 0 at this point, so the OR adds the
         // count cleanly.
         if (flag == 0 || sumA == 0)
         {
            int extraStep = 1 + Draw.randomInRange(0, 3);
            this.totalSteps += extraStep;
            this.slotMasks[slot] |= encodeBits(patternTable[lastIndex], extraStep, this.forwardOrder);
         }

         // Above difficulty 0, a slot is marked when randomInRange(0, 4) returns 0.
         if (difficulty != 0)
         {
            this.specialFlags[slot] = Draw.randomInRange(0, 4) == 0;
            if (this.specialFlags[slot])
            {
               ++this.flaggedCount;
            }
         }
         else
         {
            this.specialFlags[slot] = false;
         }

         // Steps over the -1 that ends the inbound group, onto the outbound group.
         ++pIdx;
         int bCount = 0;
         // 反向步数
         for (; patternTable[pIdx] != -1; ++pIdx)
         {
            int stepAdd = Draw.randomInRange(0, maxStep - 1);
            // Outbound counts never exceed what is on the centre: totalSteps for types 0 and 2,
            // savedTotal for types 1 and 3. Types 1 and 3 also drop a count that would take the
            // slot's sum over 6.
            int availableA = slotType != 1 && slotType != 3 ? this.totalSteps : savedTotal;
            if ((slotType == 1 || slotType == 3) && sumA + stepAdd > 6)
            {
               stepAdd = 0;
            }

            if (stepAdd > availableA)
            {
               stepAdd = availableA;
            }

            int maskCopy = this.slotMasks[slot];
            int patKind = patternTable[pIdx];
            int typeVal = slotType;
            int countVal = stepAdd;
            int dirCode;
            // Kinds pair up as opposite ends of the same line: 0 with 1, and 2 with 3.
            switch (patKind)
            {
            case 0:
               dirCode = 1;
               break;
            case 1:
               dirCode = 0;
               break;
            case 2:
               dirCode = 3;
               break;
            default:
               dirCode = 2;
               break;
            }

            int dirIndex = dirCode;
            // Bit mask of the kinds that have inbound items in this slot, read from the low 12
            // bits.
            int bit0 = decodeBits(maskCopy, 0, true);
            int bit1 = decodeBits(maskCopy, 1, true);
            int bit2 = decodeBits(maskCopy, 2, true);
            int bit3 = decodeBits(maskCopy, 3, true);
            int presentMask = 0;
            if (bit0 > 0)
            {
               presentMask = 1;  // bit 0
            }
            if (bit1 > 0)
            {
               presentMask |= 2; // bit 1
            }
            if (bit3 > 0)
            {
               presentMask |= 8; // bit 3
            }
            if (bit2 > 0)
            {
               presentMask |= 4; // bit 2
            }

            // 避免反向步数正好抵消唯一的正向步数
            boolean condition;
            // Skips an outbound count when the only inbound kind is the opposite end of this line
            // with exactly the same count, or, for types 1 and 3, when this kind also has inbound
            // items. Example: with inbound only on kind 1 (2 items), an outbound kind 0 count of 2
            // is skipped and a count of 1 is kept.
            if (presentMask == 1 << dirIndex && countVal == decodeBits(maskCopy, dirIndex, true) || (typeVal == 1 || typeVal == 3) && decodeBits(maskCopy, patKind, true) != 0)
            {
               condition = false;
            }
            else
            {
               condition = true;
            }

            if (condition)
            {
               sumA += stepAdd;
               savedTotal -= stepAdd;
               bCount += stepAdd;
               this.totalSteps -= stepAdd;
               // Kept counts leave the centre, so totalSteps falls; sumA also grows, for the type
               // 1 and 3 cap.
               this.slotMasks[slot] |= encodeBits(patternTable[pIdx], stepAdd, this.reverseOrder);
            }

            if (slotType != 2 && slotType != 3)
            {
               break;
            }
         }

         // An outbound marker needs an inbound marker to exist and the slot to have outbound
         // items. It is forced when the centre ends empty, and each one uses up one flaggedCount.
         if (bCount > 0 && this.flaggedCount > 0)
         {
            this.extraFlags[slot] = this.totalSteps == 0 || Draw.randomInRange(0, 9) == 0;
            if (this.extraFlags[slot])
            {
               --this.flaggedCount;
            }
         }
         else
         {
            this.extraFlags[slot] = false;
         }
      }

      this.currentSlot = 0;
      this.drawState = 0;
      this.idleLeft = true;
      this.idleRight = true;
      // Short mode asks for the remaining flaggedCount instead of the total.
      if (this.shortMode)
      {
         this.totalSteps = this.flaggedCount;
      }

      if (this.shortMode)
      {
         this.digitCount = 3;
      }
      else
      {
         this.digitCount = 9;
      }
      // Places the right total at a random spot in a run of consecutive choices, clamped to stay
      // within 0 to 15 while the total does. For example, totalSteps 5, nine choices and a random 2
      // give base 3, so the choices are 3 to 11.
      this.digitBase = this.totalSteps - Draw.randomInRange(0, this.digitCount - 1);
      if (this.digitBase < 0)
      {
         this.digitBase = 0;
      }
      else if (this.digitBase + (this.digitCount - 1) > 15 && this.totalSteps <= 15)
      {
         // Example: totalSteps 14 with a random 0 gives base 14; since 14 + 8 > 15, base becomes
         // 7, so the right cell is 8 and it shows 14.
         this.digitBase = 15 - (this.digitCount - 1);
      }
      if (this.shortMode)
      {
         this.digitCount = 3;
      }
      else
      {
         this.digitCount = 9;
      }
      // 1-based cell that holds totalSteps: with base 3 and total 5 it is cell 3. The clamps keep
      // it between 1 and digitCount.
      this.correctValue = this.totalSteps - this.digitBase + 1;

      for (int slot = 0; slot < this.digitCount; slot++)
      {
         digitValues[slot] = slot + this.digitBase;
      }

      // Plan slot 1 shuffles the choices: each value goes to a random free position, retrying
      // positions already taken, and correctValue follows the right value. In short mode only the
      // first 3 of the 9 entries are used, and the rest stay -1.
      if (GameScreen.inPlanning && GameScreen.planSlot == 1)
      {
         for (int i = 0; i < shuffled.length; i++)
         {
            shuffled[i] = -1;
         }

         int newBase = 0;
         for (int j = 0; j < this.digitCount; j++)
         {
            int pos;
            do
            {
               pos = Draw.randomInRange(0, this.digitCount - 1);
            }
            while (shuffled[pos] != -1);

            shuffled[pos] = digitValues[j];
            if (j + 1 == this.correctValue)
            {
               newBase = pos + 1;
            }
         }

         this.correctValue = newBase;
         // The static choice array is replaced by the shuffled one, and later levels write their
         // values into it.
         digitValues = shuffled;
      }
   }

   /**
    * Packs a count into a kind's 3-bit field: value picks the field (value * 3 bits up) and shift
    * is the count. With raw false the result moves up 12 bits into the outbound half.
    * encodeBits(2, 3, true) is 3 << 6 = 192, and with raw false it is 192 << 12. A count above 7
    * would spill into the next field.
    */
   private static int encodeBits(int value, int shift, boolean raw)
   {
      int bits = shift << value * 3;
      if (!raw)
      {
         bits <<= 12;
      }

      return bits;
   }

   /**
    * Reverse of encodeBits: when raw is false it first drops the low 12 bits, then reads the 3-bit
    * field for index. decodeBits(192, 2, true) returns 3.
    */
   private static int decodeBits(int bits, int index, boolean raw)
   {
      if (!raw)
      {
         bits >>= 12;
      }

      return bits >> index * 3 & 7;
   }
}
