/*
 * Runs one timed puzzle stage inside a MIDP paint loop. The first frames load sprites, one per
 * call. After that a phase counter in paint steps through an opening wipe, a three-second
 * countdown, a peg animation, an answer grid, per-round scoring and a closing wipe. With
 * difficulty 1, pegs move in or out on three boards row by row, and the player copies each row on
 * a grid of three columns and two pick rows. Otherwise pegs arrive at and leave a central board,
 * and the player picks the final count from numbered cells. generateSolution or generateLevel
 * builds each round's puzzle, drawPegGrid or drawSlotGrid plays it back, and drawOptions or
 * drawPalette takes the answer; each of these moves phase on by itself. reset must run before
 * painting, completeStage is polled until it returns 3, and release then frees images and stores
 * the score only if that completion happened.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ResultScreen {
  /**
   * Holds a string id, not a coordinate: paint draws that string in the top bar and measures its
   * width to place the flag icon after it. Outside challenge mode the constructor picks 173 or 115
   * by difficulty and writes it to BattleScreen.headerIconId; in challenge mode it reads that
   * field back instead.
   */
  private int rowY;

  private int width;

  private int height;

  /**
   * Orientation flag from setPosition or GameScreen.isLandscape. 0 selects a 100-pixel header band
   * and a two-line header, any other value a 64-pixel band and a single centred line.
   */
  private int colorMode;

  /**
   * Height returned by BattleScreen.paintHeader on every paint; every band, panel and board below
   * is placed relative to it.
   */
  private int headerHeight;

  /**
   * 1 while paint loads assets, 2 while the game runs. It keeps the default 0 until reset is
   * called, and in that state paint draws only the header and top bar.
   */
  private int state;

  /**
   * Loading step 0..16; paint handles one step per frame and switches to state 2 once the counter
   * passes 16.
   */
  private int step;

  /**
   * Set only by completeStage. release writes the score only when this is true, so releasing
   * before phase 11 discards the result.
   */
  private boolean stageDone;

  private Sprite greenPegSprite;

  private Sprite redPegSprite;

  private Sprite bluePegSprite;

  private Sprite yellowPegSprite;

  private Sprite hintSprite;

  private Sprite arrowSprite;

  private Image swapIcon;

  private Image shadowIcon;

  private Image boardIcon;

  private Sprite tileSprite;

  private Sprite markerSprite;

  private Sprite cellSprite;

  /**
   * Game phase 0..11 driven by paint: 0 opening wipe, 1 to 3 countdown in, count and out, 4 new
   * puzzle slides in, 5 playback, 6 answer grid slides in, 7 waiting for input, 8 showing the
   * result, 9 sliding out and scoring, 10 closing wipe, 11 done.
   */
  private int phase;

  /**
   * First round number. currentRound starts here, and rounds continue while currentRound <
   * startLevel - 1 + maxRounds, so startLevel 1 with maxRounds 5 plays rounds 1 through 5.
   */
  private int startLevel;

  /**
   * Shown under the round number and used by generateLevel as the divisor of its progress
   * percentage; it does not bound the number of rounds.
   */
  private int stageNumber;

  /**
   * Rounds in the stage. It also divides the score, so each correct round is worth 100 / maxRounds
   * points before the time bonus.
   */
  private int maxRounds;

  private int currentRound;

  /**
   * True when phase 4 must build a new puzzle. Phase 4 clears it after building, and phase 9 sets
   * it again when it moves on to the next round.
   */
  private boolean toggle;

  /**
   * Snapshot of BattleScreen.challengeTimeLeft in challenge type 0. While phase 7 runs, drawTimer
   * writes challengeTimeLeft back as this snapshot minus the answer time so far.
   */
  private int timeRemaining;

  /**
   * 1-based cell picked in phase 7, 0 while nothing is picked; phase 9 clears it after scoring.
   */
  private int choice;

  /**
   * 1-based cell holding the correct count, set by generateLevel; difficulty 1 judges guesses
   * against solution instead.
   */
  private int answer;

  private int tickCount = 0;

  /**
   * Frames per slide or wipe. The opening and closing wipes split it into two halves of 4 frames
   * each.
   */
  private int frameCount = 8;

  /**
   * Frames the result stays in phase 8 before moving to phase 9 unaided.
   */
  private int maxTicks = 10;

  private int correctCount = 0;

  private int score = 0;

  /**
   * Time phase 6 last ran. drawTimer measures answer time from it, and a correct answer adds the
   * time since it to penaltyTime.
   */
  private long phaseStartTime;

  /**
   * Moment of the last correct answer minus pauseTime; read only to add to penaltyTime.
   */
  private long elapsed;

  /**
   * Total milliseconds spent on correct answers. The end-of-stage bonus shrinks as this grows and
   * can become negative.
   */
  private long penaltyTime = 0L;

  /**
   * Milliseconds to subtract from running timers, grown by addTime. Many steps zero it when they
   * start a new timer, and drawSlotGrid waits for it to be 0 before its next sub-state.
   */
  private long pauseTime = 0L;

  /**
   * Percentage threshold in generateLevel: rounds whose progress percentage of stageNumber is at
   * or below 30 use mode 0.
   */
  private int timeLimit;

  /**
   * Gauge scale and bonus unit in milliseconds. Outside challenge type 0, heat reaches 75 after
   * timeStep ms, and the final bonus credits timeStep per correct round against penaltyTime.
   */
  private int timeStep;

  /**
   * Longest answer time in milliseconds; drawTimer ends phase 7 once the elapsed time passes it,
   * in every mode.
   */
  private int timeMax;

  /**
   * Board centre, computed in loading step 4 from the size of GameScreen.imageI. Every peg path
   * starts or ends here, and the drawing code adds the view offsets.
   */
  private int[] anchorPos = new int[] { 0, 0 };

  /**
   * Outer slot positions, set in loading step 4 as offsets from anchorPos. B and D lie on opposite
   * sides of the anchor, and so do C and E, which is the pairing generateLevel's shift switch
   * uses. Difficulty 1 sets only slotPosE.
   */
  private int[] slotPosB = new int[] { 0, 0 };

  private int[] slotPosC = new int[] { 0, 0 };

  private int[] slotPosD = new int[] { 0, 0 };

  private int[] slotPosE = new int[] { 0, 0 };

  /**
   * Hard-mode lanes stored as {fromX, fromY, toX, toY}. The left and right lanes copy the B-to-D
   * line moved up 154 or down 126 pixels, and the centre lane copies the C-to-E line moved by
   * (128, 112). Lane pegs are random and touch no counts, so they never change the answer.
   */
  private int[] leftPath = new int[] { 0, 0, 0, 0 };

  private int[] rightPath = new int[] { 0, 0, 0, 0 };

  private int[] centerPath = new int[] { 0, 0, 0, 0 };

  /**
   * Per lane, animating is true while a peg is in flight and forward picks its direction. The
   * matching from array holds -1 until the first frame of a run records the start point and time.
   */
  private boolean leftAnimating = false;

  private boolean rightAnimating = false;

  private boolean centerAnimating = false;

  private int[] leftFrom = new int[] { -1, -1 };

  private int[] rightFrom = new int[] { -1, -1 };

  private int[] centerFrom = new int[] { -1, -1 };

  private boolean leftForward = false;

  private boolean rightForward = false;

  private boolean centerForward = false;

  /**
   * Start times of the current lane runs; the centre lane's start is set 666 ms after it is armed.
   */
  private long leftStartTime = -1L;

  private long rightStartTime = -1L;

  private long centerStartTime = -1L;

  /**
   * String ids drawn in the counting game's header, one on each side of a peg or tile sprite.
   */
  private int promptLabelId = 61;

  private int actionLabelId = 116;

  /**
   * Start time of each peg, per colour (4) and per peg number within that colour, or -1 until
   * drawSlotGrid first reaches it. firstTimes serves arrivals and secondTimes serves departures.
   */
  private long[][] firstTimes = new long[4][5];

  private long[][] secondTimes = new long[4][5];

  /**
   * Start of the 500 ms hold in sub-states 2 and 4; -1 means the hold has not started yet.
   */
  private long arrowStartTime = -1L;

  /**
   * Animation counter 0..3. drawHeader, drawPegGrid, drawSlotGrid and drawOptions each advance it,
   * so it can move more than once per frame. Most sprites show frame 1 when animFrame / 2 is 0 and
   * frame 0 otherwise.
   */
  private int animFrame = 0;

  /**
   * Colour and peg index that carry the overlay sprite among the current row's arrivals (A) or
   * departures (B). The peg after a marked peg starts 800 ms behind it instead of 666 ms.
   */
  private int hintColorA;

  private int hintIndexA;

  private int hintColorB;

  private int hintIndexB;

  /**
   * Row being played: an index into solution and guesses for difficulty 1, and into colorMask,
   * kinds and the hint flags otherwise.
   */
  private int currentRow;

  /**
   * Number of answer cells: 3 with fewColors, 9 otherwise.
   */
  private int slotCount;

  /**
   * Rows generateLevel filled, 5 or 1; playback ends when currentRow reaches this value.
   */
  private int rowLimit;

  /**
   * Vertical offset returned by BattleScreen.paintTopBar, added to the top-bar text, the round
   * counters and the gauge.
   */
  private int offsetY = 0;

  /**
   * Selector for packBits and unpackBits: true addresses arrival counts in the low 12 bits, and
   * false (hideMarkers) addresses departure counts above them.
   */
  private boolean showMarkers = true;

  /**
   * showMarkers is declared first, so Java has already set it to true when this initialiser runs,
   * which makes hideMarkers false.
   */
  private boolean hideMarkers = !this.showMarkers;

  /**
   * Identity map from colour index to hint colour.
   */
  private int[] colorIndices = new int[] { 0, 1, 2, 3 };

  /**
   * Per-colour counts for the current row, unpacked from colorMask in sub-state 0: countsA holds
   * arrivals and countsB holds departures.
   */
  private int[] countsA = new int[] { 0, 0, 0, 0 };

  private int[] countsB = new int[] { 0, 0, 0, 0 };

  /**
   * Cleared while any arriving (A) or departing (B) peg is still moving or waiting, or during a
   * 500 ms hold. drawSlotGrid moves to the next sub-state only when both are true.
   */
  private boolean idleA = true;

  private boolean idleB = true;

  /**
   * Number shown on the first answer cell; before any challenge shuffle, cell k shows startRow + k
   * - 1.
   */
  private int startRow = 0;

  /**
   * 1 selects the row-copying game (generateSolution, drawPegGrid and the drawOptions grid); any
   * other value selects the counting game.
   */
  private int difficulty;

  /**
   * Shortens the time limits outside difficulty 1 and adds the three lane animations to
   * drawSlotGrid.
   */
  private boolean hardMode;

  /**
   * Height of the header band under the top bar; the play area below it is always 260 pixels tall.
   */
  private int rowHeight;

  /**
   * Set near the end of phase 9's slide. drawRoundInfo then paints over the round counters instead
   * of drawing them, and the next round clears it.
   */
  private boolean finished = false;

  /**
   * Lets phase 2 play its sound only on its first frame.
   */
  private boolean firstShow = true;

  private int spinFrame = 0;

  /**
   * Seconds counted down in phase 2; countdown holds the value still to show.
   */
  private int countdownStart = 3;

  private int countdown;

  /**
   * Time the countdown started, taken when phase 1 ends.
   */
  private long showStart = 0L;

  /**
   * Result of the last round, set at the end of phase 9; challenge type 2 ends the stage on the
   * first true.
   */
  private boolean wrongGuess = false;

  /**
   * Start of the current difficulty-1 row's playback, -1 until drawPegGrid first sees phase 5 for
   * that row.
   */
  private long holdStart = -1L;

  /**
   * Toggles the full-gauge fill every second frame.
   */
  private int blinkTick = 0;

  /**
   * Gauge level 0..75, where 75 is full; drawTimer computes and draws it.
   */
  private int heat;

  private boolean blink = false;

  /**
   * Consecutive frames in which the current difficulty-1 row has been fully correct; the row
   * advances on the fifth such frame.
   */
  private int matchStreak = 0;

  /**
   * Non-empty solution rows built by generateSolution; both the playback and the answer run over
   * rows 0..rowsTotal-1.
   */
  private int rowsTotal;

  /**
   * Difficulty-1 rows of three slots: 0 means no move, and 1 or 2 is a peg of one of two kinds.
   * guesses holds the player's picks in the same form, and a pick once made is never replaced.
   */
  private byte[][] solution = new byte[10][3];

  private byte[][] guesses = new byte[10][3];

  /**
   * Numbers drawn on the answer cells, indexed by cell - 1. The array is static, so every instance
   * shares it, and challenge type 1 replaces it with a shuffled array whose unused entries are -1.
   */
  private static int[] displayNumbers = new int[9];

  /**
   * Cell under the touch point found while drawing phase 7, or -1 for none; paint turns it into a
   * number-key code on the next frame.
   */
  private int hoverSlot = -1;

  /**
   * Running count of pegs on the board while generateLevel builds rows, and the value the answer
   * cell shows; with fewColors it is replaced by spareCount.
   */
  private int usedCount;

  /**
   * Rows flagged hasHintA minus rows flagged hasHintB. hasHintB is granted only while this is
   * positive, so it never drops below 0.
   */
  private int spareCount;

  /**
   * Step of the current row's playback: 0 set up, 1 arrivals, 2 hold, 3 departures, 4 hold then
   * next row, 5 arrivals and departures together (kinds 1 and 3).
   */
  private int subState;

  /**
   * Per row, whether one arriving (A) or departing (B) peg carries the overlay sprite.
   */
  private boolean[] hasHintA;

  private boolean[] hasHintB;

  /**
   * Chosen at random in modes 1 and 2. It leaves only three answer cells, drops presses above 3,
   * shows the tile sprite in the header, and makes the answer spareCount.
   */
  private boolean fewColors;

  /**
   * Group number 0..5 per row, choosing which part of groupTable supplies that row's colours.
   */
  private int[] levelCounts;

  /**
   * Packed per-row counts: three bits per colour, for arrivals in the low 12 bits and for
   * departures in the next 12 (see packBits).
   */
  private int[] colorMask;

  /**
   * Row kind. Kinds 0 and 1 move at most one colour each way, not counting the fallback arrival;
   * kinds 2 and 3 may move every colour in the group. Kinds 1 and 3 also limit departures to pegs
   * present before the row and play both directions at once.
   */
  private int[] kinds;

  /**
   * Index in groupTable where each of the six groups begins, filled by generateLevel as {0, 4, 10,
   * 16, 22, 28}.
   */
  private int[] groupStart;

  /**
   * Six groups, each made of two -1-terminated lists of colour indices 0..3: colours that may
   * arrive, then colours that may leave.
   */
  private static int[] groupTable = new int[] {
    3, -1, 2, -1, 3, 2, -1, 3, 2, -1,
    3, 2, -1, 0, 1, -1, 0, 1, -1, 3,
    2, -1, 0, -1, 3, 2, 1, -1, 3, 2,
    0, 1, -1, 3, 2, 0, 1, -1 };

  /**
   * Picks the header string and the time limits. Difficulty 1 always gets a 6000 ms gauge and a
   * 12000 ms limit; otherwise hard mode gets 3000 and 6000 ms and normal mode 4000 and 8000 ms.
   */
  ResultScreen(int startLevel, int maxRounds, int stageNumber, int rounds, boolean hardMode, int difficulty) {
    this.startLevel = startLevel;
    this.currentRound = startLevel;
    this.stageNumber = stageNumber;
    this.maxRounds = maxRounds;
    // In challenge type 0, answer timing starts from the challenge's remaining time.
    if (BattleScreen.challengeMode && BattleScreen.challengeType == 0)
      this.timeRemaining = BattleScreen.challengeTimeLeft;
    this.toggle = true;
    this.pauseTime = 0L;
    this.timeLimit = 30;
    this.levelCounts = new int[5];
    this.colorMask = new int[5];
    this.kinds = new int[5];
    this.hasHintA = new boolean[5];
    this.hasHintB = new boolean[5];
    this.groupStart = new int[6];
    this.hardMode = hardMode;
    this.difficulty = difficulty;
    if (this.difficulty == 1) {
      if (!BattleScreen.challengeMode){
        this.rowY = 173;
		BattleScreen.headerIconId = 173;
	  }
      else
        this.rowY = BattleScreen.headerIconId;
      if (hardMode) {
        this.timeStep = 6000;
        this.timeMax = 12000;
      } else {
        this.timeStep = 6000;
        this.timeMax = 12000;
      }
    } else {
      if (!BattleScreen.challengeMode){
        this.rowY = 115;
		BattleScreen.headerIconId = 115;
	  }
      else
        this.rowY = BattleScreen.headerIconId;
      if (hardMode) {
        this.timeStep = 3000;
        this.timeMax = 6000;
      } else {
        this.timeStep = 4000;
        this.timeMax = 8000;
      } 
    } 
    GameScreen.soundOn = true;
  }

  /**
   * Adds GameScreen.elapsedMillis to pauseTime, which pushes back by that amount every timer that
   * subtracts pauseTime.
   */
  public final void addTime(int msToAdd) { this.pauseTime += GameScreen.elapsedMillis; }

  /**
   * Updates the view size and orientation without restarting loading; rowHeight must follow
   * colorMode here because every layout reads it.
   */
  public final void setPosition(int width, int height, int orientation) {
    this.width  = width;
    this.height = height;
    this.colorMode = orientation;
    this.rowHeight = (this.colorMode == 0) ? 100 : 64;
  }

  /**
   * Restarts at loading step 0 and phase 0 with the current view size; the round counters, score
   * and puzzle state keep their values.
   */
  public final void reset() {
    this.width  = com.PELLATRA.GameScreen.getViewWidth();
    this.height = com.PELLATRA.GameScreen.getViewHeight();
    this.colorMode = com.PELLATRA.GameScreen.isLandscape();
    this.rowHeight = (this.colorMode == 0) ? 100 : 64;
    this.step = 0;
    this.state = 1;
    this.stageDone = false;
    com.PELLATRA.GameScreen.fontList.reset();
    this.phase = 0;
  }

  /**
   * Drops this screen's sprites and the shared GameScreen images it loaded, so loading reloads
   * them next time. Only after completeStage has set stageDone does it record the score. Outside
   * challenge mode it appends the score to a ten-entry history and keeps it as the latest result,
   * then saves and calls loadScreenImages and leaveScreen with 203. In challenge mode it stores
   * the score by challenge index and uses 206.
   */
  public final void release() {
    this.greenPegSprite = null;
    this.redPegSprite = null;
    this.bluePegSprite = null;
    this.yellowPegSprite = null;
    this.hintSprite = null;
    this.arrowSprite = null;
    this.swapIcon = null;
    this.shadowIcon = null;
    this.boardIcon = null;
    this.tileSprite = null;
    this.markerSprite = null;
    com.PELLATRA.GameScreen.imageI = null;
    com.PELLATRA.GameScreen.iconBlock9 = null;
    com.PELLATRA.GameScreen.digitSprite = null;
    com.PELLATRA.GameScreen.tallSprite = null;
    com.PELLATRA.GameScreen.iconBlock8 = null;
    this.cellSprite = null;
    if (!this.stageDone)
      return; 
    if (!BattleScreen.challengeMode) {
	  int scoreCount;
      if (this.difficulty == 1) {
        // Difficulty 1 uses the B tables and other difficulties the A tables, each indexed by
        // currentSlot and activeScreenIndex. While fewer than 10 scores are stored, the new one
        // goes at index scoreCount.
        if ((scoreCount = com.PELLATRA.GameScreen.scoreB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex]) < 10) {
          com.PELLATRA.GameScreen.timesB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][scoreCount] = this.score;
          // Each score is stored with the value of GameScreen.paused at that moment.
          com.PELLATRA.GameScreen.flagsB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][scoreCount] = com.PELLATRA.GameScreen.paused;
          com.PELLATRA.GameScreen.scoreB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex]++;
        } else {
          // History full: entries 1..9 shift down one, entry 0 is dropped, and the new score goes
          // at 9. The count still grows, so 10 becomes 11 and every later score takes this path.
          for (int idx = 0; idx < 9; idx++) {
            com.PELLATRA.GameScreen.timesB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][idx] = com.PELLATRA.GameScreen.timesB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][idx + 1];
            com.PELLATRA.GameScreen.flagsB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][idx] = com.PELLATRA.GameScreen.flagsB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][idx + 1];
          }
          com.PELLATRA.GameScreen.timesB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][9] = this.score;
          com.PELLATRA.GameScreen.flagsB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][9] = com.PELLATRA.GameScreen.paused;
          com.PELLATRA.GameScreen.scoreB[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex] = scoreCount + 1;
        } 
		// The latest score also goes to posH or posI by hardMode; the A branch below uses posF and
		// posG.
		if (!(this.hardMode))
          com.PELLATRA.GameScreen.posH[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][0] = this.score;
        else
          com.PELLATRA.GameScreen.posI[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][0] = this.score;
      } else {
        if ((scoreCount = com.PELLATRA.GameScreen.scoreA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex]) < 10) {
          com.PELLATRA.GameScreen.timesA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][scoreCount] = this.score;
          com.PELLATRA.GameScreen.flagsA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][scoreCount] = com.PELLATRA.GameScreen.paused;
          com.PELLATRA.GameScreen.scoreA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex]++;
        } else {
          for (int idx = 0; idx < 9; idx++) {
            com.PELLATRA.GameScreen.timesA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][idx] = com.PELLATRA.GameScreen.timesA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][idx + 1];
            com.PELLATRA.GameScreen.flagsA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][idx] = com.PELLATRA.GameScreen.flagsA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][idx + 1];
          }
          com.PELLATRA.GameScreen.timesA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][9] = this.score;
          com.PELLATRA.GameScreen.flagsA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][9] = com.PELLATRA.GameScreen.paused;
          com.PELLATRA.GameScreen.scoreA[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex] = scoreCount + 1;
        } 
		if (!(this.hardMode))
          com.PELLATRA.GameScreen.posF[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][0] = this.score;
        else
          com.PELLATRA.GameScreen.posG[com.PELLATRA.GameScreen.currentSlot][com.PELLATRA.GameScreen.activeScreenIndex][0] = this.score;
      } 
      // Saves before the screen is left.
      SaveManager.save();
      com.PELLATRA.BattleScreen.loadScreenImages(203);
      com.PELLATRA.BattleScreen.leaveScreen(203);
      com.PELLATRA.BattleScreen.inGame = false;
      return;
    } 
    // Challenge mode keeps only this score under the current challenge index and calls
    // SaveManager.save nowhere in this path.
    com.PELLATRA.BattleScreen.challengeScores[com.PELLATRA.BattleScreen.challengeIndex] = this.score;
    com.PELLATRA.BattleScreen.loadScreenImages(206);
    com.PELLATRA.BattleScreen.leaveScreen(206);
    com.PELLATRA.BattleScreen.inGame = false;
  }

  /**
   * Returns 3 and marks the stage done once paint has reached phase 11, also setting GameScreen's
   * transition fields. Before that it returns -1 and changes nothing.
   */
  public final int completeStage() {
    if (this.phase == 11) {
      com.PELLATRA.GameScreen.transitionDone = false;
      com.PELLATRA.GameScreen.nextState = 3;
      com.PELLATRA.GameScreen.gameState = 2;
      com.PELLATRA.BattleScreen.soundEnabled = true;
      this.stageDone = true;
      return 3;
    } 
    return -1;
  }

  /**
   * Draws one frame and advances the state machine, so all progress depends on paint being called.
   * The clip is saved first and restored at the end so the nested clips below do not leak to the
   * caller.
   */
  public final void paint(Graphics g) {
    com.PELLATRA.DrawUtil.saveClip(g);
    com.PELLATRA.DrawUtil.setClip(g, 0, 0, this.width, this.height);
    this.headerHeight = com.PELLATRA.BattleScreen.paintHeader(g, false, false);
    this.offsetY = com.PELLATRA.BattleScreen.paintTopBar(g);
    com.PELLATRA.GameScreen.fontList.drawText(g, this.rowY, this.width >> 5, (com.PELLATRA.GameScreen.fontList).height / 3 + this.offsetY, this.width, 4, 0);
    // The flag icon after the header string appears while GameScreen.paused is set, except in
    // challenge type 3.
    if (!BattleScreen.challengeMode) {
      if (com.PELLATRA.GameScreen.paused)
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.BattleScreen.flagIcon, (this.width >> 5) + com.PELLATRA.GameScreen.fontList.charsWidth(com.PELLATRA.GameScreen.getString(this.rowY).toCharArray()), (com.PELLATRA.GameScreen.fontList).height / 3 + ((com.PELLATRA.GameScreen.fontList).height - com.PELLATRA.BattleScreen.flagIcon.getHeight() >> 1) + this.offsetY);
    } else if (com.PELLATRA.GameScreen.paused && com.PELLATRA.BattleScreen.challengeType != 3) {
      com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.BattleScreen.flagIcon, (this.width >> 5) + com.PELLATRA.GameScreen.fontList.charsWidth(com.PELLATRA.GameScreen.getString(this.rowY).toCharArray()), (com.PELLATRA.GameScreen.fontList).height / 3 + ((com.PELLATRA.GameScreen.fontList).height - com.PELLATRA.BattleScreen.flagIcon.getHeight() >> 1) + this.offsetY);
    } 
    switch (this.state) {
      case 1:
        // Loading handles one asset per frame so the spinner keeps turning; assets already
        // present, including GameScreen's shared images, are not loaded again.
        switch (this.step) {
          case 0:
            if (com.PELLATRA.GameScreen.iconBlock9 == null)
              com.PELLATRA.GameScreen.iconBlock9 = com.PELLATRA.Assets.loadImage(64, 16); 
            break;
          case 1:
            if (com.PELLATRA.GameScreen.digitSprite == null)
              com.PELLATRA.GameScreen.digitSprite = new Sprite(62, 16, 4, 1); 
            break;
          case 2:
            if (com.PELLATRA.GameScreen.tallSprite == null)
              com.PELLATRA.GameScreen.tallSprite = new Sprite(63, 16, 1, 5); 
            break;
          case 3:
            if (com.PELLATRA.GameScreen.iconBlock8 == null)
              com.PELLATRA.GameScreen.iconBlock8 = com.PELLATRA.Assets.loadImage(65, 16); 
            break;
          case 4:
            if (com.PELLATRA.GameScreen.imageI == null)
              com.PELLATRA.GameScreen.imageI = com.PELLATRA.Assets.loadImage(67, 16);
            // Step 4 needs imageI's size, so it must come after imageI loads. Each slot is an
            // offset from the anchor; for example slotPosB is anchor + (-350, -140).
            if (this.difficulty == 1) {
              this.anchorPos[0] = 270 + (com.PELLATRA.GameScreen.imageI.getWidth() >> 1);
              this.anchorPos[1] = 113 + (com.PELLATRA.GameScreen.imageI.getHeight() >> 1) - 15;
              this.slotPosE[0] = this.anchorPos[0] - 360;
              this.slotPosE[1] = this.anchorPos[1] + 192;
              break;
            } 
            this.anchorPos[0] = 270 + (com.PELLATRA.GameScreen.imageI.getWidth() >> 1);
            this.anchorPos[1] = 166 + (com.PELLATRA.GameScreen.imageI.getHeight() >> 1) - 15;
            this.slotPosB[0] = this.anchorPos[0] - 350;
            this.slotPosB[1] = this.anchorPos[1] - 140;
            this.slotPosC[0] = this.anchorPos[0] + 300;
            this.slotPosC[1] = this.anchorPos[1] - 160;
            this.slotPosD[0] = this.anchorPos[0] + 350;
            this.slotPosD[1] = this.anchorPos[1] + 140;
            this.slotPosE[0] = this.anchorPos[0] - 300;
            this.slotPosE[1] = this.anchorPos[1] + 160;
            // The hard-mode lanes reuse the slot line positions moved off the main board; see
            // leftPath.
            if (this.hardMode) {
              this.leftPath[0] = this.slotPosB[0];
              this.leftPath[1] = this.slotPosB[1] - 154;
              this.leftPath[2] = this.slotPosD[0];
              this.leftPath[3] = this.slotPosD[1] - 154;
              this.rightPath[0] = this.slotPosB[0];
              this.rightPath[1] = this.slotPosB[1] + 126;
              this.rightPath[2] = this.slotPosD[0];
              this.rightPath[3] = this.slotPosD[1] + 126;
              this.centerPath[0] = this.slotPosC[0] + 128;
              this.centerPath[1] = this.slotPosC[1] + 112;
              this.centerPath[2] = this.slotPosE[0] + 128;
              this.centerPath[3] = this.slotPosE[1] + 112;
            } 
            break;
          case 5:
            if (this.greenPegSprite == null)
              this.greenPegSprite = new Sprite(122, 21, 2, 1); 
            break;
          case 6:
            if (this.redPegSprite == null)
              this.redPegSprite = new Sprite(123, 21, 2, 1); 
            break;
          case 7:
            if (this.bluePegSprite == null)
              this.bluePegSprite = new Sprite(124, 21, 2, 1); 
            break;
          case 8:
            if (this.yellowPegSprite == null)
              this.yellowPegSprite = new Sprite(125, 21, 2, 1); 
            break;
          case 9:
            if (this.hintSprite == null)
              this.hintSprite = new Sprite(126, 21, 4, 1); 
            break;
          case 10:
            if (this.arrowSprite == null)
              this.arrowSprite = new Sprite(127, 21, 4, 1); 
            break;
          case 11:
            if (this.swapIcon == null)
              this.swapIcon = com.PELLATRA.Assets.loadImage(128, 21); 
            break;
          case 12:
            if (this.shadowIcon == null)
              this.shadowIcon = com.PELLATRA.Assets.loadImage(129, 21); 
            break;
          case 13:
            if (this.boardIcon == null)
              this.boardIcon = com.PELLATRA.Assets.loadImage(130, 21); 
            break;
          case 14:
            if (this.tileSprite == null)
              this.tileSprite = new Sprite(131, 21, 2, 1); 
            break;
          case 15:
            if (this.markerSprite == null)
              this.markerSprite = new Sprite(132, 21, 2, 1); 
            break;
          case 16:
            if (this.cellSprite == null)
              this.cellSprite = new Sprite(98, 19, 4, 1); 
            break;
        } 
        // After step 16 the game starts, and pauseTime is zeroed so loading time is not carried
        // into the timers.
        this.step++;
        if (this.step > 16) {
          this.state = 2;
          this.pauseTime = 0L;
        } 
        // Loading screen: progress frame and spinner centred, with the spinner frame wrapping at
        // the sprite's frame count.
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.progressFrame, this.width - com.PELLATRA.GameScreen.progressFrame.getWidth() >> 1, this.height - com.PELLATRA.GameScreen.progressFrame.getHeight() >> 1);
        com.PELLATRA.GameScreen.spinnerSprite.drawFrame(g, this.spinFrame, this.width - com.PELLATRA.GameScreen.spinnerSprite.getWidth() >> 1, this.height - com.PELLATRA.GameScreen.spinnerSprite.getHeight() >> 1);
        this.spinFrame = (this.spinFrame + 1) % com.PELLATRA.GameScreen.spinnerSprite.getFrameCount();
        break;
      case 2:
        // Top edge of the 260-pixel play area, under the header band.
        int baseY = this.headerHeight + this.rowHeight;
        // Input is read before anything is drawn: checkPressA sets pendingKey to -7 and
        // checkPressB sets it to -6.
        if (com.PELLATRA.GameScreen.checkPressA())
          com.PELLATRA.GameScreen.pendingKey = -7; 
        if (com.PELLATRA.GameScreen.checkPressB())
          com.PELLATRA.GameScreen.pendingKey = -6; 
        switch (this.phase) {
          case 7:
            // A cell touched while drawing the previous frame becomes the number-key code 48 +
            // cell (49 for cell 1 up to 57 for cell 9), so touch and keypad share the code below.
            // hoverSlot is then cleared for the next draw.
            switch (this.hoverSlot) {
              case 1:
                com.PELLATRA.GameScreen.pendingKey = 49;
                break;
              case 2:
                com.PELLATRA.GameScreen.pendingKey = 50;
                break;
              case 3:
                com.PELLATRA.GameScreen.pendingKey = 51;
                break;
              case 4:
                com.PELLATRA.GameScreen.pendingKey = 52;
                break;
              case 5:
                com.PELLATRA.GameScreen.pendingKey = 53;
                break;
              case 6:
                com.PELLATRA.GameScreen.pendingKey = 54;
                break;
              case 7:
                com.PELLATRA.GameScreen.pendingKey = 55;
                break;
              case 8:
                com.PELLATRA.GameScreen.pendingKey = 56;
                break;
              case 9:
                com.PELLATRA.GameScreen.pendingKey = 57;
                break;
            } 
            this.hoverSlot = -1;
            // Difficulty 1: keys 49 to 51 put a pick of kind 1 in column 0 to 2, and keys 52 to 54
            // a pick of kind 2. A column that already has a pick keeps it, and drawOptions judges
            // the row afterwards.
            if (this.difficulty == 1) {
              switch (com.PELLATRA.GameScreen.pendingKey) {
                case 49:
                  if (this.guesses[this.currentRow][0] == 0)
                    this.guesses[this.currentRow][0] = 1; 
                  break;
                case 50:
                  if (this.guesses[this.currentRow][1] == 0)
                    this.guesses[this.currentRow][1] = 1; 
                  break;
                case 51:
                  if (this.guesses[this.currentRow][2] == 0)
                    this.guesses[this.currentRow][2] = 1; 
                  break;
                case 52:
                  if (this.guesses[this.currentRow][0] == 0)
                    this.guesses[this.currentRow][0] = 2; 
                  break;
                case 53:
                  if (this.guesses[this.currentRow][1] == 0)
                    this.guesses[this.currentRow][1] = 2; 
                  break;
                case 54:
                  if (this.guesses[this.currentRow][2] == 0)
                    this.guesses[this.currentRow][2] = 2; 
                  break;
              } 
              break;
            } 
            // Counting game: keys 49 to 57 choose cells 1 to 9. choice keeps its previous value
            // when no such key is pending, and phase 9 has set that value to 0.
            switch (com.PELLATRA.GameScreen.pendingKey) {
              case 49:
                this.choice = 1;
                break;
              case 50:
                this.choice = 2;
                break;
              case 51:
                this.choice = 3;
                break;
              case 52:
                this.choice = 4;
                break;
              case 53:
                this.choice = 5;
                break;
              case 54:
                this.choice = 6;
                break;
              case 55:
                this.choice = 7;
                break;
              case 56:
                this.choice = 8;
                break;
              case 57:
                this.choice = 9;
                break;
            } 
            // With fewColors only cells 1 to 3 exist, so a higher pick is dropped.
            if (this.fewColors && this.choice > 3)
              this.choice = 0; 
            // Any pick ends input. Only a correct pick adds its answer time to penaltyTime,
            // computed as now minus phaseStartTime minus pauseTime; answering 2500 ms after phase
            // 6 with no pause adds 2500.
            if (this.choice != 0) {
              if (com.PELLATRA.BattleScreen.challengeMode && com.PELLATRA.BattleScreen.challengeType == 0)
                this.timeRemaining = BattleScreen.challengeTimeLeft; 
              this.phase = 8;
              if (this.choice == this.answer) {
                this.elapsed = System.currentTimeMillis() - this.pauseTime;
                this.pauseTime = 0L;
                this.penaltyTime += this.elapsed - this.phaseStartTime;
              } 
            } 
            break;
          case 8:
            // Any of these key codes, the number keys among them, skips the rest of the result
            // display.
            switch (com.PELLATRA.GameScreen.pendingKey) {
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
              case 98:
              case 102:
              case 103:
              case 104:
              case 110:
              case 114:
              case 116:
              case 118:
              case 121:
              case 5994:
                this.phase = 9;
                this.tickCount = 0;
                break;
            } 
            break;
        } 
        int barY;
        int barWidth;
        int barHeight;
        switch (this.phase) {
          // Opening wipe. Ticks 0 to 3 widen a 4-pixel line from the centre by (width + 4) / 4 per
          // side per tick; ticks 4 to 7 grow it vertically around the play area's centre. With
          // rowHeight 100 the area is 360 tall, so tick 6 draws 180 pixels starting 90 below the
          // header.
          case 0:
            barWidth = this.width + 4;
            if (this.tickCount < this.frameCount >> 1) {
              com.PELLATRA.DrawUtil.drawPanel(g, (this.width >> 1) - barWidth / (this.frameCount >> 1) * this.tickCount, this.headerHeight + (this.rowHeight + 260 >> 1) - 2, barWidth / (this.frameCount >> 1) * this.tickCount << 1, 4, com.PELLATRA.GameScreen.barRed);
              this.tickCount++;
              break;
            } 
            barY = this.headerHeight + (this.rowHeight + 260 >> 1) - (int)((float)(this.rowHeight + 260 >> 1) / (this.frameCount >> 1) * (this.tickCount - (this.frameCount >> 1)));
            barWidth = this.width + 4;
            barHeight = (int)((float)(this.rowHeight + 260) / (this.frameCount >> 1) * (this.tickCount - (this.frameCount >> 1)));
            // At tick 4 the computed height is 0, so it draws the same 4-pixel line as before,
            // moved up 2 to stay centred.
            if (barHeight <= 4) {
              barHeight = 4;
              barY -= 2;
            } 
            com.PELLATRA.DrawUtil.drawPanel(g, -2, barY, barWidth, barHeight, com.PELLATRA.GameScreen.barRed);
            if (this.tickCount < this.frameCount - 1) {
              this.tickCount++;
              break;
            } 
            this.tickCount = 0;
            this.phase = 1;
            break;
          // The countdown box slides in from the right; its offset falls by width / 8 per tick and
          // reaches 0 at tick 8.
          case 1:
            barY = baseY;
            barWidth = this.width - (int)((float) this.width / this.frameCount * this.tickCount);
            drawRowBackground(g, false);
            com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.progressFrame, barWidth + (this.width >> 1) - (com.PELLATRA.GameScreen.progressFrame.getWidth() >> 1), barY - this.rowHeight + (this.rowHeight + 260 >> 1) - (com.PELLATRA.GameScreen.progressFrame.getHeight() >> 1));
            com.PELLATRA.GameScreen.fontTiny.draw(g, com.PELLATRA.GameScreen.fontTiny.encode(this.countdownStart + ""), barWidth + (this.width >> 1) - (com.PELLATRA.GameScreen.fontTiny.stringWidth(this.countdown + "") >> 1), barY - this.rowHeight + (this.rowHeight + 260 >> 1) - (com.PELLATRA.GameScreen.fontTiny.getHeight() >> 1));
            if (this.tickCount < this.frameCount) {
              this.tickCount++;
              break;
            } 
            this.tickCount = 0;
            this.phase = 2;
            this.showStart = System.currentTimeMillis();
            this.pauseTime = 0L;
            break;
          // Seconds left is 3 minus the whole seconds since showStart, less pauseTime; 1500 ms in
          // gives 3 - 1 = 2. At 0 the count stops and the box slides out.
          case 2:
            if (this.firstShow) {
              com.PELLATRA.Sound.play(2, 0);
              this.firstShow = false;
            } 
            barY = baseY;
            barWidth = 0;
            this.countdown = (int)(this.countdownStart - (System.currentTimeMillis() - this.showStart - this.pauseTime) / 1000L);
            drawRowBackground(g, false);
            com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.progressFrame, barWidth + (this.width >> 1) - (com.PELLATRA.GameScreen.progressFrame.getWidth() >> 1), barY - this.rowHeight + (this.rowHeight + 260 >> 1) - (com.PELLATRA.GameScreen.progressFrame.getHeight() >> 1));
            com.PELLATRA.GameScreen.fontTiny.draw(g, com.PELLATRA.GameScreen.fontTiny.encode(this.countdown + ""), barWidth + (this.width >> 1) - (com.PELLATRA.GameScreen.fontTiny.stringWidth(this.countdown + "") >> 1), barY - this.rowHeight + (this.rowHeight + 260 >> 1) - (com.PELLATRA.GameScreen.fontTiny.getHeight() >> 1));
            if (this.countdown <= 0) {
              this.tickCount = 0;
              this.countdown = 0;
              this.phase = 3;
              this.showStart = System.currentTimeMillis();
            } 
            break;
          // The countdown box slides out to the left over eight ticks.
          case 3:
            barY = baseY;
            barWidth = -(int)((float) this.width / this.frameCount * this.tickCount);
            drawRowBackground(g, false);
            com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.progressFrame, barWidth + (this.width >> 1) - (com.PELLATRA.GameScreen.progressFrame.getWidth() >> 1), barY - this.rowHeight + (this.rowHeight + 260 >> 1) - (com.PELLATRA.GameScreen.progressFrame.getHeight() >> 1));
            com.PELLATRA.GameScreen.fontTiny.draw(g, com.PELLATRA.GameScreen.fontTiny.encode(this.countdown + ""), barWidth + (this.width >> 1) - (com.PELLATRA.GameScreen.fontTiny.stringWidth(this.countdown + "") >> 1), barY - this.rowHeight + (this.rowHeight + 260 >> 1) - (com.PELLATRA.GameScreen.fontTiny.getHeight() >> 1));
            if (this.tickCount < this.frameCount) {
              this.tickCount++;
              break;
            } 
            this.tickCount = 0;
            this.phase = 4;
            this.pauseTime = 0L;
            break;
          // New round: drawTimer resets the gauge, the puzzle is built once (toggle), and the
          // board slides in from 1.5 screen widths to the right, reaching 0 at tick 8.
          case 4:
            this.hoverSlot = -1;
            drawRoundInfo(g);
            drawTimer(g);
            barY = baseY;
            barWidth = 0;
            if (this.toggle) {
              this.wrongGuess = false;
              if (this.difficulty == 1) {
                generateSolution();
              } else {
                generateLevel();
              } 
              this.toggle = !this.toggle;
            } 
            barWidth = (this.width >> 1) * 3 - (int)((float)((this.width >> 1) * 3) / this.frameCount * this.tickCount);
            com.PELLATRA.GameScreen.setLastTouch(-1, 3);
            drawRowBackground(g, false);
            drawPegGrid(g, barWidth, barY);
            if (this.tickCount < this.frameCount) {
              this.tickCount++;
              break;
            } 
            this.tickCount = 0;
            this.phase = 5;
            this.pauseTime = 0L;
            break;
          // Playback: drawPegGrid or drawSlotGrid itself moves the phase to 6 once the last row is
          // done.
          case 5:
            drawRoundInfo(g);
            drawTimer(g);
            barY = baseY;
            barWidth = 0;
            com.PELLATRA.GameScreen.setLastTouch(-1, 3);
            drawRowBackground(g, false);
            drawPegGrid(g, barWidth, barY);
            break;
          // The answer grid comes in. For ticks 0 to 3 only the barRed panel and the board sliding
          // left are drawn. From tick 4 the barGreen header band grows by rowHeight / 4 per tick
          // with the header clipped inside it, and the panel shrinks below it. The answer cells
          // slide in from the right throughout.
          case 6:
            drawRoundInfo(g);
            drawTimer(g);
            barY = baseY;
            barWidth = 0;
            com.PELLATRA.GameScreen.setLastTouch(-1, 3);
            barWidth = this.width + 4;
            if (this.tickCount >= this.frameCount >> 1) {
              int titleY = this.headerHeight;
              int lineHeight = (int)((float) this.rowHeight / (this.frameCount >> 1) * (this.tickCount - (this.frameCount >> 1)));
              if (lineHeight <= 4)
                lineHeight = 4; 
              com.PELLATRA.DrawUtil.drawPanel(g, -2, titleY, barWidth, lineHeight, com.PELLATRA.GameScreen.barGreen);
              com.PELLATRA.DrawUtil.saveClip(g);
              com.PELLATRA.DrawUtil.setClip(g, 0, titleY + 2, this.width, lineHeight - 4);
              drawHeader(g, 0, this.headerHeight - (this.rowHeight - lineHeight) / 2, lineHeight - 4);
              com.PELLATRA.DrawUtil.restoreClip(g);
              com.PELLATRA.DrawUtil.drawPanel(g, -2, titleY + lineHeight, barWidth, this.rowHeight - lineHeight + 260, com.PELLATRA.GameScreen.barRed);
              com.PELLATRA.DrawUtil.saveClip(g);
              com.PELLATRA.DrawUtil.setClip(g, 0, titleY + lineHeight + 2, this.width, this.rowHeight - lineHeight + 260 - 4);
              drawPegGrid(g, -(int)((float)((this.width >> 1) * 3) / this.frameCount * this.tickCount), barY);
              com.PELLATRA.DrawUtil.restoreClip(g);
            } else {
              com.PELLATRA.DrawUtil.drawPanel(g, -2, this.headerHeight, barWidth, this.rowHeight + 260, com.PELLATRA.GameScreen.barRed);
              com.PELLATRA.DrawUtil.saveClip(g);
              com.PELLATRA.DrawUtil.setClip(g, 0, this.headerHeight + 2, this.width, this.rowHeight + 260 - 4);
              drawPegGrid(g, -(int)((float)((this.width >> 1) * 3) / this.frameCount * this.tickCount), barY);
              com.PELLATRA.DrawUtil.restoreClip(g);
            } 
            drawOptions(g, this.width - (int)((float) this.width / this.frameCount * this.tickCount), barY);
            if (this.tickCount < this.frameCount) {
              this.tickCount++;
              break;
            } 
            // currentRow restarts at 0 so that difficulty-1 answers begin with the first row.
            this.currentRow = 0;
            this.tickCount = 0;
            if (this.choice == 0) {
              this.phase = 7;
              break;
            } 
            this.phase = 8;
            break;
          // Waiting for an answer: the input code above ends this phase on a pick, drawOptions
          // does so for a judged difficulty-1 row, and drawTimer does so when time runs out.
          case 7:
            drawRoundInfo(g);
            drawTimer(g);
            barY = baseY;
            barWidth = 0;
            com.PELLATRA.GameScreen.setLastTouch(-1, 3);
            drawTopBar(g);
            drawHeader(g, 0, this.headerHeight, this.rowHeight);
            drawRowBackground(g, true);
            drawOptions(g, 0, barY);
            break;
          // The result stays for maxTicks + 1 frames unless a key skips it.
          case 8:
            drawRoundInfo(g);
            drawTimer(g);
            barY = baseY;
            barWidth = 0;
            com.PELLATRA.GameScreen.setLastTouch(4, 3);
            drawTopBar(g);
            drawHeader(g, 0, this.headerHeight, this.rowHeight);
            drawRowBackground(g, true);
            drawOptions(g, 0, barY);
            if (this.tickCount < this.maxTicks) {
              this.tickCount++;
              break;
            } 
            this.phase = 9;
            this.tickCount = 0;
            break;
          // Slide-out. The header band shrinks by rowHeight / 8 per tick and the cells slide left.
          // finished is set on tick 7 so the round counters are blanked, and pauseTime stays at 0.
          case 9:
            drawRoundInfo(g);
            drawTimer(g);
            barY = baseY;
            barWidth = 0;
            barWidth = this.width + 4;
            if (this.tickCount < this.frameCount) {
              int titleY = this.headerHeight;
              int lineHeight = (int)((float) this.rowHeight / this.frameCount * (this.frameCount - this.tickCount - 1));
              if (lineHeight <= 4)
                lineHeight = 4; 
              com.PELLATRA.DrawUtil.drawPanel(g, -2, titleY, barWidth, lineHeight, com.PELLATRA.GameScreen.barGreen);
              com.PELLATRA.DrawUtil.saveClip(g);
              com.PELLATRA.DrawUtil.setClip(g, 0, titleY + 2, this.width, lineHeight - 4);
              drawHeader(g, 0, this.headerHeight - (this.rowHeight - lineHeight) / 2, lineHeight - 4);
              com.PELLATRA.DrawUtil.restoreClip(g);
              com.PELLATRA.DrawUtil.drawPanel(g, -2, titleY + lineHeight, barWidth, this.rowHeight - lineHeight + 260, com.PELLATRA.GameScreen.barRed);
            } else {
              com.PELLATRA.DrawUtil.drawPanel(g, -2, this.headerHeight, barWidth, this.rowHeight + 260, com.PELLATRA.GameScreen.barRed);
            } 
            barWidth = -(int)((float) this.width / this.frameCount * this.tickCount);
            com.PELLATRA.GameScreen.setLastTouch(-1, 3);
            drawOptions(g, barWidth, barY);
            if (this.tickCount < this.frameCount) {
              this.tickCount++;
              if (this.tickCount >= this.frameCount - 1)
                this.finished = true; 
              this.pauseTime = 0L;
              break;
            } 
            // Difficulty 1 is judged on the last row only. drawOptions advances to that row only
            // after every earlier row is copied. After an earlier miss, the last row's guesses are
            // all 0 while its solution has a move, so the round counts as wrong.
            if (this.difficulty == 1) {
              if (this.guesses[this.rowsTotal - 1][0] == this.solution[this.rowsTotal - 1][0] && this.guesses[this.rowsTotal - 1][1] == this.solution[this.rowsTotal - 1][1] && this.guesses[this.rowsTotal - 1][2] == this.solution[this.rowsTotal - 1][2]) {
                this.correctCount++;
                this.wrongGuess = false;
              } else {
                this.wrongGuess = true;
              } 
            } else if (this.choice == this.answer) {
              this.correctCount++;
              this.wrongGuess = false;
            } else {
              this.wrongGuess = true;
            } 
            this.tickCount = 0;
            // With more rounds left, play returns to phase 4 with toggle set so a new puzzle is
            // built, unless challenge type 0 has run out of time.
            if (this.currentRound < this.startLevel - 1 + this.maxRounds) {
              if (com.PELLATRA.BattleScreen.challengeMode) {
                if (com.PELLATRA.BattleScreen.challengeType == 0 && com.PELLATRA.BattleScreen.challengeTimeLeft < 0) {
                  this.phase = 10;
                  com.PELLATRA.BattleScreen.challengeOver = true;
                } else {
                  this.phase = 4;
                  this.currentRound++;
                  this.toggle = !this.toggle;
                  this.finished = false;
                } 
              } else {
                this.phase = 4;
                this.currentRound++;
                this.toggle = !this.toggle;
                this.finished = false;
              } 
            } else {
              // Final score: 100 / maxRounds points per correct round, plus half a round's points
              // per second saved against timeStep, divided by maxRounds. With maxRounds 5, 4
              // correct, timeStep 4000 and penaltyTime 10000 this gives 80 + 10 * 6 / 5 = 92, then
              // clamps to 0..100.
              float timeBonus = 100.0F / this.maxRounds / 2.0F * ((this.timeStep * this.correctCount - this.penaltyTime) / 1000.0F) / this.maxRounds;
              this.score = (int)(100.0F / this.maxRounds * this.correctCount);
              this.score = (int)(this.score + timeBonus);
              if (this.score > 100) {
                this.score = 100;
              } else if (this.score < 0) {
                this.score = 0;
              } 
              this.phase = 10;
            } 
            // Challenge type 2 ends the stage on the first wrong round, scoring what was earned so
            // far with the same formula.
            if (com.PELLATRA.BattleScreen.challengeType == 2 && this.wrongGuess && com.PELLATRA.BattleScreen.challengeMode) {
              this.phase = 10;
              com.PELLATRA.BattleScreen.challengeOver = true;
              float timeBonus = 100.0F / this.maxRounds / 2.0F * ((this.timeStep * this.correctCount - this.penaltyTime) / 1000.0F) / this.maxRounds;
              this.score = (int)(100.0F / this.maxRounds * this.correctCount);
              this.score = (int)(this.score + timeBonus);
              if (this.score > 100) {
                this.score = 100;
              } else if (this.score < 0) {
                this.score = 0;
              } 
            } 
            // Clears the pick so the next round starts with none.
            this.choice = 0;
            this.pauseTime = 0L;
            break;
          // Closing wipe, the opening wipe in reverse: the band shrinks to a line over four ticks,
          // then the line narrows to the centre. Phase 11 lets completeStage finish the stage.
          case 10:
            barWidth = this.width + 4;
            if (this.tickCount < this.frameCount >> 1) {
              int bandWidth = this.width + 4;
              int bandY = this.headerHeight + (this.rowHeight + 260 >> 1) - (int)((float)(this.rowHeight + 260 >> 1) / (this.frameCount >> 1) * ((this.frameCount >> 1) - this.tickCount - 1)) - 2;
              int bandHeight = (int)((float)(this.rowHeight + 260) / (this.frameCount >> 1) * ((this.frameCount >> 1) - this.tickCount - 1));
              if (bandHeight <= 4) {
                bandHeight = 4;
                bandY -= 2;
              } 
              com.PELLATRA.DrawUtil.drawPanel(g, -2, bandY, bandWidth, bandHeight, com.PELLATRA.GameScreen.barRed);
              this.tickCount++;
              break;
            } 
            com.PELLATRA.DrawUtil.drawPanel(g, (this.width >> 1) - barWidth / (this.frameCount >> 1) * ((this.frameCount >> 1) - (this.tickCount - (this.frameCount >> 1)) - 1), this.headerHeight + (this.rowHeight + 260 >> 1) - 2, barWidth / (this.frameCount >> 1) * ((this.frameCount >> 1) - (this.tickCount - (this.frameCount >> 1)) - 1) << 1, 4, com.PELLATRA.GameScreen.barRed);
            if (this.tickCount < this.frameCount - 1) {
              this.tickCount++;
              break;
            } 
            this.tickCount = 0;
            this.phase = 11;
            break;
        } 
        break;
    } 
    com.PELLATRA.DrawUtil.restoreClip(g);
  }

  /**
   * Fills the header band under the top bar with barGreen.
   */
  private void drawTopBar(Graphics g) { com.PELLATRA.DrawUtil.drawPanel(g, -2, this.headerHeight, this.width + 4, this.rowHeight, com.PELLATRA.GameScreen.barGreen); }

  /**
   * Draws the header text in a band starting at startY, as two lines when colorMode is 0 and as
   * one centred line otherwise. The counting game puts a peg sprite, or the tile sprite with
   * fewColors, after the first string and advances animFrame.
   */
  private void drawHeader(Graphics g, int startX, int startY, int height) {
    if (this.difficulty == 1) {
      int y = startY;
      int x = startX;
      Graphics g2 = g;

      // Both strings share one line when colorMode is not 0, centred by their widths plus one
      // space.
      int spaceWidth = com.PELLATRA.GameScreen.fontAlt.charsWidth(com.PELLATRA.GameScreen.fontAlt.toChars(" "));
      int line1Width = com.PELLATRA.GameScreen.fontAlt.charsWidth(com.PELLATRA.GameScreen.getString(195).toCharArray());
      int line2Width = com.PELLATRA.GameScreen.fontAlt.charsWidth(com.PELLATRA.GameScreen.getString(196).toCharArray());
      if (this.colorMode != 0) {
        int totalWidth = line1Width + spaceWidth + line2Width;
        com.PELLATRA.GameScreen.fontAlt.drawText(g2, 195, x + (this.width >> 1) - (totalWidth >> 1), y + 32 - (com.PELLATRA.GameScreen.fontAlt).height / 2, this.width, 4, 0);
        com.PELLATRA.GameScreen.fontAlt.drawText(g2, 196, x + (this.width >> 1) - (totalWidth >> 1) + (line1Width + spaceWidth), y + 32 - (com.PELLATRA.GameScreen.fontAlt).height / 2, this.width, 4, 0);
      } else {
        com.PELLATRA.GameScreen.fontAlt.drawText(g2, 195, x, y + 33 - (com.PELLATRA.GameScreen.fontAlt).height / 2, this.width, 2, 0);
        com.PELLATRA.GameScreen.fontAlt.drawText(g2, 196, x, y + 66 - (com.PELLATRA.GameScreen.fontAlt).height / 2, this.width, 2, 0);
      } 
    } else {
      int y = startY;
      int x = startX;
      Graphics g2 = g;

      int spaceWidth = com.PELLATRA.GameScreen.fontAlt.charsWidth(com.PELLATRA.GameScreen.fontAlt.toChars(" "));
      int line1Width = com.PELLATRA.GameScreen.fontAlt.charsWidth(com.PELLATRA.GameScreen.getString(this.promptLabelId).toCharArray());
      int line2Width = com.PELLATRA.GameScreen.fontAlt.charsWidth(com.PELLATRA.GameScreen.getString(this.actionLabelId).toCharArray());
      Sprite sprite = (!this.fewColors) ? this.redPegSprite : this.tileSprite;
      if (this.colorMode == 0) {
        y += 33;
        int totalWidth = line1Width + spaceWidth + sprite.getWidth();
        com.PELLATRA.GameScreen.fontAlt.drawText(g2, this.promptLabelId, (this.width >> 1) - (totalWidth >> 1) + x, y - (com.PELLATRA.GameScreen.fontAlt).height / 2, this.width, 4, 0);
        int offsetX = 0;
        // offsetX stays 0 here, so the sprite directly follows the first string and the second
        // string takes its own line below.
        sprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, (this.width >> 1) - (totalWidth >> 1) + x + (offsetX + (line1Width + spaceWidth)), y - (sprite.getHeight() >> 1));
        y += 33;
        com.PELLATRA.GameScreen.fontAlt.drawText(g2, this.actionLabelId, x, y - (com.PELLATRA.GameScreen.fontAlt).height / 2, this.width, 2, 0);
      } else {
        y += 32;
        int totalWidth = line1Width + spaceWidth + sprite.getWidth() + spaceWidth + line2Width;
        com.PELLATRA.GameScreen.fontAlt.drawText(g2, this.promptLabelId, (this.width >> 1) - (totalWidth >> 1) + x, y - (com.PELLATRA.GameScreen.fontAlt).height / 2, this.width, 4, 0);
        int offsetX = 0;
        offsetX += line1Width + spaceWidth;
        sprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, (this.width >> 1) - (totalWidth >> 1) + x + offsetX, y - (sprite.getHeight() >> 1));
        offsetX += sprite.getWidth() + spaceWidth;
        com.PELLATRA.GameScreen.fontAlt.drawText(g2, this.actionLabelId, (this.width >> 1) - (totalWidth >> 1) + x + offsetX, y - (com.PELLATRA.GameScreen.fontAlt).height / 2, this.width, 4, 0);
      } 
      this.animFrame = (this.animFrame + 1) % 4;
    } 
  }

  /**
   * With darkRed only the 260-pixel play area is filled, leaving the header band to drawTopBar;
   * without it the panel covers both.
   */
  private void drawRowBackground(Graphics g, boolean darkRed) {
    int rowTop = this.headerHeight;
    if (darkRed) {
      com.PELLATRA.DrawUtil.drawPanel(g, -2, rowTop + this.rowHeight, this.width + 4, 260, com.PELLATRA.GameScreen.barRed);
      return;
    } 
    com.PELLATRA.DrawUtil.drawPanel(g, -2, rowTop, this.width + 4, this.rowHeight + 260, com.PELLATRA.GameScreen.barRed);
  }

  /**
   * Difficulty-1 playback. For each of three boards it draws the tile track, the board and its
   * column marker, and in phase 5 that board's move from the current row. After 3333 ms it
   * advances to the next row, and past the last row it switches to phase 6. Other difficulties go
   * to drawSlotGrid.
   */
  private void drawPegGrid(Graphics g, int startX, int startY) {
    if (this.difficulty == 1) {
      int y = startY;
      int x = startX;
      Graphics g2 = g;
      long currentTime = System.currentTimeMillis();
      int viewOffX = x + (this.width >> 1) - 304;
      int viewOffY = y - this.rowHeight + (this.rowHeight + 260 >> 1) - 166;
      // The row timer starts on the first phase-5 frame of each row, with pauseTime cleared.
      if (this.phase == 5 && this.holdStart == -1L) {
        this.holdStart = System.currentTimeMillis();
        this.pauseTime = 0L;
      } 
      // While holdStart is -1 this value is meaningless, but the move drawing and the row advance
      // below only run after holdStart has been set.
      int elapsedTime = (int)(currentTime - this.holdStart - this.pauseTime);
      // Phase 6 draws the board inside its own clip, so the play-area clip is set only in other
      // phases.
      if (this.phase != 6) {
        com.PELLATRA.DrawUtil.saveClip(g2);
        com.PELLATRA.DrawUtil.setClip(g2, 0, y - this.rowHeight + 2, this.width, this.rowHeight + 260 - 4);
      } 
      // Each board is the same picture shifted by (105, 42) per board index: a diagonal line of
      // tiles, extra tiles at its near end, and on the last board a further run.
      for (int row = 0; row < 3; row++) {
        for (int col = 2; col <= 12; col++) {
          if (col == 2) {
            if (row == 0) {
              com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - 30 * (col - 2) - 70 + row * 35 * 3, viewOffY + 113 + 16 * (col - 2) - 28 + row * 14 * 3);
              com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - 30 * (col - 1) - 70 + row * 35 * 3, viewOffY + 113 + 16 * (col - 1) - 28 + row * 14 * 3);
              com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - col * 30 - 70 + row * 35 * 3, viewOffY + 113 + col * 16 - 28 + row * 14 * 3);
            } 
            com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - col * 30 - 35 + row * 35 * 3, viewOffY + 113 + col * 16 - 14 + row * 14 * 3);
          } 
          com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - col * 30 + row * 35 * 3, viewOffY + 113 + col * 16 + row * 14 * 3);
          if (col == 2) {
            com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - col * 30 + 35 + row * 35 * 3, viewOffY + 113 + col * 16 + 14 + row * 14 * 3);
            if (row == 2)
              for (int i = 4; i >= 0; i--) {
                if (i == 4)
                  com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - 30 * (col - i) + 35 + row * 35 * 3, viewOffY + 113 + 16 * (col - i) + 14 + row * 14 * 3); 
                com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - 30 * (col - i) + 70 + row * 35 * 3, viewOffY + 113 + 16 * (col - i) + 28 + row * 14 * 3);
              }  
          } 
        } 
        com.PELLATRA.DrawUtil.drawImage(g2, this.swapIcon, viewOffX + 202 + row * 35 * 3, viewOffY + 115 + row * 14 * 3);
        // Each board plays its column of the current row for 2833 ms. Progress is 4 percent per
        // 100 ms, so the peg reaches the far end at 2500 ms and runs a little past it; at 1250 ms
        // it is halfway. Kind 1 moves from slotPosE to the anchor, kind 2 the other way, and 0
        // draws nothing.
        if (this.phase == 5 && elapsedTime < 2833) {
          int elapsedTime2 = elapsedTime;
          int rowIdx2 = row;
          int viewOffY2 = viewOffY;
          int viewOffX2 = viewOffX;
          Graphics g3 = g2;

          int fromX = this.anchorPos[0], fromY = this.anchorPos[1];
          int toX = this.slotPosE[0], toY = this.slotPosE[1];
          float progress = 0.04F * elapsedTime2;
          Sprite mainSprite = null;
          Sprite arrowSprite = null;
          int arrowOffsetX = 0, arrowOffsetY = 0;
          switch (this.solution[this.currentRow][rowIdx2]) {
            case 1:
              fromX = this.slotPosE[0]; fromY = this.slotPosE[1];
              toX   = this.anchorPos[0]; toY   = this.anchorPos[1];
              mainSprite = this.yellowPegSprite;
              arrowSprite = this.hintSprite;
              arrowOffsetX = -(arrowSprite.getWidth() >> 3) * 11;
              arrowOffsetY = arrowSprite.getHeight() >> 2;
              break;
            case 2:
              fromX = this.anchorPos[0]; fromY = this.anchorPos[1];
              toX   = this.slotPosE[0]; toY   = this.slotPosE[1];
              mainSprite = this.greenPegSprite;
              arrowSprite = this.hintSprite;
              arrowOffsetX = arrowSprite.getWidth() >> 1;
              arrowOffsetY = -arrowSprite.getHeight();
              break;
			default:
              break;
          }
          if (this.solution[this.currentRow][rowIdx2] != 0) {
            int dx = toX - fromX, dy = toY - fromY;
            int px = (int)(fromX + dx / 100.0F * progress);
            int py = (int)(fromY + dy / 100.0F * progress);
            // The overlay is drawn before the peg for kind 2 and after it for kind 1, so it sits
            // behind or in front of the peg.
            if (this.solution[this.currentRow][rowIdx2] == 2)
              arrowSprite.drawFrame(g3, this.animFrame, viewOffX2 + px + arrowOffsetX + rowIdx2 * 35 * 3, viewOffY2 + py + arrowOffsetY + rowIdx2 * 14 * 3); 
            mainSprite.drawFrame(g3, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX2 + px - (mainSprite.getWidth() >> 1) + rowIdx2 * 35 * 3, viewOffY2 + py - (mainSprite.getHeight() >> 1) + rowIdx2 * 14 * 3);
            if (this.solution[this.currentRow][rowIdx2] == 1) {
              arrowSprite.drawFrame(g3, this.animFrame, viewOffX2 + px + arrowOffsetX + rowIdx2 * 35 * 3, viewOffY2 + py + arrowOffsetY + rowIdx2 * 14 * 3);
            } 
          } 
        } 
        if (row == 2)
          com.PELLATRA.DrawUtil.drawImage(g2, this.shadowIcon, viewOffX + 202 + this.boardIcon.getWidth() - this.shadowIcon.getWidth() + row * 35 * 3, viewOffY + 107 + row * 14 * 3); 
        com.PELLATRA.DrawUtil.drawImage(g2, this.boardIcon, viewOffX + 202 + row * 35 * 3, viewOffY + 29 + row * 14 * 3);
        // The column marker frame equals the board index, matching the header row of the answer
        // grid.
        this.cellSprite.drawFrame(g2, row, viewOffX + 202 + row * 35 * 3 + (this.boardIcon.getWidth() >> 1) - (this.cellSprite.getWidth() >> 1), viewOffY + 29 + row * 14 * 3 + (this.cellSprite.getHeight() >> 1));
      } 
      com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.iconBlock8, viewOffX + 152 - (com.PELLATRA.GameScreen.iconBlock8.getWidth() >> 1), viewOffY + 49);
      // The counter shows the row being played, held at rowsTotal once playback passes the end.
      int displayLine = this.currentRow + 1;
      if (displayLine > this.rowsTotal)
        displayLine--; 
      com.PELLATRA.GameScreen.fontSmall.draw(g2, com.PELLATRA.GameScreen.fontSmall.encode(displayLine + ""), viewOffX + 152 - (com.PELLATRA.GameScreen.fontSmall.stringWidth(displayLine + "") >> 1), viewOffY + 49 + com.PELLATRA.GameScreen.iconBlock8.getHeight() / 3 - com.PELLATRA.GameScreen.fontSmall.getHeight());
      com.PELLATRA.GameScreen.fontSmall.draw(g2, com.PELLATRA.GameScreen.fontSmall.encode(this.rowsTotal + ""), viewOffX + 152 - (com.PELLATRA.GameScreen.fontSmall.stringWidth(this.rowsTotal + "") >> 1), viewOffY + 49 + (com.PELLATRA.GameScreen.iconBlock8.getHeight() / 3 << 1));
      if (this.phase != 6)
        com.PELLATRA.DrawUtil.restoreClip(g2); 
      // Rows last 3333 ms, 500 ms longer than the drawn move. Resetting holdStart and pauseTime
      // lets the next row's timer start fresh.
      if (this.holdStart != -1L && elapsedTime > 3333) {
        this.currentRow++;
        this.pauseTime = 0L;
        this.holdStart = -1L;
      } 
      // This check runs on every call, phase 6 included, so phaseStartTime keeps moving until
      // phase 6 ends and the answer timer effectively starts with phase 7.
      if (this.currentRow >= this.rowsTotal) {
        this.phase = 6;
        this.phaseStartTime = System.currentTimeMillis();
      } 
      this.animFrame = (this.animFrame + 1) % 4;
      return;
    } 
    drawSlotGrid(g, startX, startY);
  }

  /**
   * Counting-game playback. It draws the board and the hard-mode lanes, and in phase 5 it steps
   * the current row through the subState sequence, animating each colour's arriving and departing
   * pegs from colorMask. Once currentRow reaches rowLimit it switches to phase 6.
   */
  private void drawSlotGrid(Graphics g, int startX, int startY) {
    int viewOffX = startX + (this.width >> 1) - 304;
    int viewOffY = startY - this.rowHeight + (this.rowHeight + 260 >> 1) - 194;
    long currentTime = System.currentTimeMillis();
    if (this.phase != 6) {
      com.PELLATRA.DrawUtil.saveClip(g);
      com.PELLATRA.DrawUtil.setClip(g, 0, startY - this.rowHeight + 2, this.width, this.rowHeight + 260 - 4);
    } 
    // Hard mode: three extra tile lanes, each with one random peg crossing it in 2000 ms; they
    // read and write only the lane fields.
    if (this.hardMode) {
      for (int i = -10; i <= 10; i++)
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 + i * 35, viewOffY + 166 + i * 14 - 154); 
      if (!this.leftAnimating) {
        // An idle lane is armed when random returns above 0, with the direction taken from a
        // second draw.
        if (com.PELLATRA.DrawUtil.random(0, 100) > 0) {
          this.leftAnimating = true;
          this.leftFrom[0] = -1;
          this.leftForward = (com.PELLATRA.DrawUtil.random(0, 100) > 50);
        } 
      } else {
        // The first frame of a run records its start time; leftFrom serves only as the marker that
        // this has happened.
        if (this.leftFrom[0] == -1) {
          this.leftFrom[0] = this.leftPath[0];
          this.leftFrom[1] = this.leftPath[1];
          this.leftStartTime = currentTime;
        } 
        int[] fromPt = new int[2];
        int[] toPt = new int[2];
        Sprite ballSprite;
        Sprite arrowSprite;
        int arrowOffX, arrowOffY;
        if (this.leftForward) {
          fromPt[0] = this.leftPath[0];
          fromPt[1] = this.leftPath[1];
          toPt[0] = this.leftPath[2];
          toPt[1] = this.leftPath[3];
          ballSprite = this.redPegSprite;
          arrowSprite = this.arrowSprite;
          arrowOffX = -(arrowSprite.getWidth() >> 1) * 3;
          arrowOffY = -arrowSprite.getHeight();
        } else {
          fromPt[0] = this.leftPath[2];
          fromPt[1] = this.leftPath[3];
          toPt[0] = this.leftPath[0];
          toPt[1] = this.leftPath[1];
          ballSprite = this.bluePegSprite;
          arrowSprite = this.arrowSprite;
          arrowOffX = (arrowSprite.getWidth() >> 3) * 3;
          arrowOffY = arrowSprite.getHeight() >> 1;
        } 
        int deltaX = toPt[0] - fromPt[0];
        int deltaY = toPt[1] - fromPt[1];
        if (currentTime >= this.leftStartTime) {
          // Lane progress is 5 percent per 100 ms, so the peg crosses in 2000 ms; subtracting
          // pauseTime delays the run by the pause.
          int elapsed = (int)(currentTime - this.leftStartTime - this.pauseTime);
          if (elapsed >= 0)
            if (elapsed < 2000) {
              float frac = 0.05F * elapsed;
              int curX = (int)(fromPt[0] + deltaX / 100.0F * frac);
              int curY = (int)(fromPt[1] + deltaY / 100.0F * frac);
              if (this.leftForward)
                arrowSprite.drawFrame(g, 3 - this.animFrame, viewOffX + curX + arrowOffX, viewOffY + curY + arrowOffY); 
              ballSprite.drawFrame(g, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX + curX - (ballSprite.getWidth() >> 1), viewOffY + curY - (ballSprite.getHeight() >> 1));
              if (!this.leftForward)
                arrowSprite.drawFrame(g, this.animFrame, viewOffX + curX + arrowOffX, viewOffY + curY + arrowOffY); 
            } else {
              this.leftAnimating = false;
            }  
        } 
      } 
      for (int i = -10; i <= 10; i++)
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 + i * 35, viewOffY + 166 + i * 14 + 126); 
      if (!this.rightAnimating) {
        if (com.PELLATRA.DrawUtil.random(0, 100) > 0) {
          this.rightAnimating = true;
          this.rightFrom[0] = -1;
          this.rightForward = (com.PELLATRA.DrawUtil.random(0, 100) > 50);
        } 
      } else {
        if (this.rightFrom[0] == -1) {
          this.rightFrom[0] = this.rightPath[0];
          this.rightFrom[1] = this.rightPath[1];
          this.rightStartTime = currentTime;
        } 
        int[] fromPt = new int[2];
        int[] toPt = new int[2];
        Sprite ballSprite;
        Sprite arrowSprite;
        int arrowOffX, arrowOffY;
        if (this.rightForward) {
          fromPt[0] = this.rightPath[0];
          fromPt[1] = this.rightPath[1];
          toPt[0] = this.rightPath[2];
          toPt[1] = this.rightPath[3];
          ballSprite = this.redPegSprite;
          arrowSprite = this.arrowSprite;
          arrowOffX = -(arrowSprite.getWidth() >> 1) * 3;
          arrowOffY = -arrowSprite.getHeight();
        } else {
          fromPt[0] = this.rightPath[2];
          fromPt[1] = this.rightPath[3];
          toPt[0] = this.rightPath[0];
          toPt[1] = this.rightPath[1];
          ballSprite = this.bluePegSprite;
          arrowSprite = this.arrowSprite;
          arrowOffX = (arrowSprite.getWidth() >> 3) * 3;
          arrowOffY = arrowSprite.getHeight() >> 1;
        } 
        int deltaX = toPt[0] - fromPt[0];
        int deltaY = toPt[1] - fromPt[1];
        if (currentTime >= this.rightStartTime) {
          int elapsed = (int)(currentTime - this.rightStartTime - this.pauseTime);
          if (elapsed >= 0)
            if (elapsed < 2000) {
              float frac = 0.05F * elapsed;
              int curX = (int)(fromPt[0] + deltaX / 100.0F * frac);
              int curY = (int)(fromPt[1] + deltaY / 100.0F * frac);
              if (this.rightForward)
                arrowSprite.drawFrame(g, 3 - this.animFrame, viewOffX + curX + arrowOffX, viewOffY + curY + arrowOffY); 
              ballSprite.drawFrame(g, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX + curX - (ballSprite.getWidth() >> 1), viewOffY + curY - (ballSprite.getHeight() >> 1));
              if (!this.rightForward)
                arrowSprite.drawFrame(g, this.animFrame, viewOffX + curX + arrowOffX, viewOffY + curY + arrowOffY); 
            } else {
              this.rightAnimating = false;
            }  
        } 
      } 
      for (int i = -10; i <= 10; i++)
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - i * 30 + 128, viewOffY + 166 + i * 16 + 112); 
      if (!this.centerAnimating) {
        if (com.PELLATRA.DrawUtil.random(0, 100) > 0) {
          this.centerAnimating = true;
          this.centerFrom[0] = -1;
          this.centerForward = (com.PELLATRA.DrawUtil.random(0, 100) > 50);
        } 
      } else {
        if (this.centerFrom[0] == -1) {
          this.centerFrom[0] = this.centerPath[0];
          this.centerFrom[1] = this.centerPath[1];
          // The centre lane's start lies 666 ms ahead, so nothing is drawn for it until that time
          // passes.
          this.centerStartTime = currentTime + 666L;
        } 
        int[] fromPt = new int[2];
        int[] toPt = new int[2];
        Sprite ballSprite;
        Sprite arrowSprite;
        int arrowOffX, arrowOffY;
        if (this.centerForward) {
          fromPt[0] = this.centerPath[0];
          fromPt[1] = this.centerPath[1];
          toPt[0] = this.centerPath[2];
          toPt[1] = this.centerPath[3];
          ballSprite = this.greenPegSprite;
          arrowSprite = this.hintSprite;
          arrowOffX = arrowSprite.getWidth() >> 1;
          arrowOffY = -arrowSprite.getHeight();
        } else {
          fromPt[0] = this.centerPath[2];
          fromPt[1] = this.centerPath[3];
          toPt[0] = this.centerPath[0];
          toPt[1] = this.centerPath[1];
          ballSprite = this.yellowPegSprite;
          arrowSprite = this.hintSprite;
          arrowOffX = -(arrowSprite.getWidth() >> 3) * 11;
          arrowOffY = arrowSprite.getHeight() >> 2;
        } 
        int deltaX = toPt[0] - fromPt[0];
        int deltaY = toPt[1] - fromPt[1];
        if (currentTime >= this.centerStartTime) {
          int elapsed = (int)(currentTime - this.centerStartTime - this.pauseTime);
          if (elapsed >= 0)
            if (elapsed < 2000) {
              float frac = 0.05F * elapsed;
              int curX = (int)(fromPt[0] + deltaX / 100.0F * frac);
              int curY = (int)(fromPt[1] + deltaY / 100.0F * frac);
              if (this.centerForward)
                arrowSprite.drawFrame(g, 3 - this.animFrame, viewOffX + curX + arrowOffX, viewOffY + curY + arrowOffY);
              ballSprite.drawFrame(g, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX + curX - (ballSprite.getWidth() >> 1), viewOffY + curY - (ballSprite.getHeight() >> 1));
              if (!this.centerForward)
                arrowSprite.drawFrame(g, this.animFrame, viewOffX + curX + arrowOffX, viewOffY + curY + arrowOffY);
            } else {
              this.centerAnimating = false;
            }  
        } 
      } 
    } 
    // Main board: two crossing diagonal tile lines that leave out the three tiles around the
    // centre (i = -1..1), with extra tiles near i = -2 and i = 2.
    for (int i = -10; i <= 10; i++) {
      if (i < -1 || i > 1) {
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - i * 30, viewOffY + 166 + i * 16);
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 + i * 35, viewOffY + 166 + i * 14);
      } 
      if (i == -2) {
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - i * 30 + 35, viewOffY + 166 + i * 16 + 14);
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - i * 30 + 70, viewOffY + 166 + i * 16 + 28);
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - i * 30 + 70 - 30, viewOffY + 166 + i * 16 + 28 + 16);
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 + i * 35 - 30, viewOffY + 166 + i * 14 + 16);
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 + i * 35 - 60, viewOffY + 166 + i * 14 + 32);
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 + i * 35 - 60 + 35, viewOffY + 166 + i * 14 + 32 + 14);
      } 
      if (i == 2) {
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - i * 30 + 35, viewOffY + 166 + i * 16 + 14);
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 + i * 35 - 30, viewOffY + 166 + i * 14 + 16);
        com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.imageI, viewOffX + 270 - i * 30 + 70, viewOffY + 166 + i * 16 + 28);
      } 
    } 
    com.PELLATRA.DrawUtil.drawImage(g, this.swapIcon, viewOffX + 205, viewOffY + 163);
    com.PELLATRA.DrawUtil.drawImage(g, this.shadowIcon, viewOffX + 205 + this.boardIcon.getWidth() - this.shadowIcon.getWidth(), viewOffY + 155);
    // Row playback runs only in phase 5 and only while rows remain.
    if (this.phase == 5 && this.currentRow < this.rowLimit) {
      int viewOffX2 = viewOffX;
      int viewOffY2 = viewOffY;
      Graphics g2 = g;
      // The sub-state advances only when nothing is moving or holding and no pause offset is
      // pending, so each step waits for the previous step's pegs.
      if (this.idleA && this.idleB && this.pauseTime == 0L)
        switch (this.subState) {
          // Row set-up: unpack the row's counts and clear every peg start time. Kinds 1 and 3 then
          // play arrivals and departures at once (5); other kinds play arrivals first (1).
          case 0:
            this.countsA[0] = unpackBits(this.colorMask[this.currentRow], 0, this.showMarkers);
            this.countsA[1] = unpackBits(this.colorMask[this.currentRow], 1, this.showMarkers);
            this.countsA[2] = unpackBits(this.colorMask[this.currentRow], 2, this.showMarkers);
            this.countsA[3] = unpackBits(this.colorMask[this.currentRow], 3, this.showMarkers);
            this.countsB[0] = unpackBits(this.colorMask[this.currentRow], 0, this.hideMarkers);
            this.countsB[1] = unpackBits(this.colorMask[this.currentRow], 1, this.hideMarkers);
            this.countsB[2] = unpackBits(this.colorMask[this.currentRow], 2, this.hideMarkers);
            this.countsB[3] = unpackBits(this.colorMask[this.currentRow], 3, this.hideMarkers);
            for (int i = 0; i < 4; i++) {
              for (int j = 0; j < 5; j++) {
                this.firstTimes[i][j] = -1L;
                this.secondTimes[i][j] = -1L;
              } 
            } 
            if (this.kinds[this.currentRow] == 1 || this.kinds[this.currentRow] == 3) {
              this.subState = 5;
            } else {
              this.subState = 1;
            } 
            int j;
            // Picks the marked peg: a random colour, or the first colour with pegs if that one has
            // none, then a random peg of that colour. If no colour has pegs, the previous choice
            // stays.
            if (this.hasHintA[this.currentRow]) {
              j = com.PELLATRA.DrawUtil.random(0, 3);
                if (this.countsA[j] <= 0) {
                  for (int question = 0; question < 4; question++) {
                    if (this.countsA[question] > 0) {
                      this.hintColorA = this.colorIndices[question];
                      this.hintIndexA = com.PELLATRA.DrawUtil.random(0, this.countsA[question] - 1);
                      break;
                    } 
                } 
              } else {
                this.hintColorA = this.colorIndices[j];
                this.hintIndexA = com.PELLATRA.DrawUtil.random(0, this.countsA[j] - 1);
              } 
            } 
            if (this.hasHintB[this.currentRow]) {
              j = com.PELLATRA.DrawUtil.random(0, 3);
              if (this.countsB[j] > 0) {
                this.hintColorB = this.colorIndices[j];
                this.hintIndexB = com.PELLATRA.DrawUtil.random(0, this.countsB[j] - 1);
              } else {
                for (int question = 0; question < 4; question++) {
                  if (this.countsB[question] > 0) {
                    this.hintColorB = this.colorIndices[question];
                    this.hintIndexB = com.PELLATRA.DrawUtil.random(0, this.countsB[question] - 1);
                    break;
                  } 
                } 
              } 
            } 
            break;
          // After arrivals the hold timer is reset and the row holds (2), then plays departures
          // (3), holds again (4), and moves to the next row.
          case 1:
            this.arrowStartTime = -1L;
            this.subState = 2;
            break;
          case 2:
            this.subState = 3;
            break;
          case 3:
            this.arrowStartTime = -1L;
            this.subState = 4;
            break;
          case 4:
            this.subState = 0;
            this.currentRow++;
            break;
          case 5:
            this.arrowStartTime = -1L;
            this.subState = 4;
            break;
        }  
      // Both idle flags start true each frame; any peg still moving or waiting clears its flag
      // below.
      long animTime = System.currentTimeMillis();
      this.idleA = true;
      this.idleB = true;
      // Arrivals: colour 0 uses slotPosB, 1 slotPosD, 2 slotPosC and 3 slotPosE, each with its own
      // peg sprite, overlay sprite and offsets.
      if (this.subState == 1 || this.subState == 5) {
        int fromX = this.anchorPos[0];
        int fromY = this.anchorPos[1];
        for (int i = 0; i < 4; i++)
          if (this.countsA[i] > 0) {
            int toX, toY;
            int xOffset, yOffset;
            Sprite pegSprite, tileSprite, arrowSprite;
            int tileOffsetX, tileOffsetY, arrowOffsetX, arrowOffsetY;
            if (i == 0) {
              toX = this.slotPosB[0];
              toY = this.slotPosB[1];
              pegSprite = this.redPegSprite;
              tileSprite = this.tileSprite;
              tileOffsetX = -(tileSprite.getWidth() >> 2) * 6;
              tileOffsetY = -(tileSprite.getHeight() >> 2) << 2;
              arrowSprite = this.arrowSprite;
              arrowOffsetX = -(arrowSprite.getWidth() >> 1) * 3;
              arrowOffsetY = -arrowSprite.getHeight();
            } else if (i == 1) {
              toX = this.slotPosD[0];
              toY = this.slotPosD[1];
              pegSprite = this.bluePegSprite;
              tileSprite = this.tileSprite;
              tileOffsetX = (tileSprite.getWidth() >> 3) * 5;
              tileOffsetY = -(tileSprite.getHeight() >> 3);
              arrowSprite = this.arrowSprite;
              arrowOffsetX = (arrowSprite.getWidth() >> 3) * 3;
              arrowOffsetY = arrowSprite.getHeight() >> 1;
            } else if (i == 2) {
              toX = this.slotPosC[0];
              toY = this.slotPosC[1];
              pegSprite = this.greenPegSprite;
              tileSprite = this.markerSprite;
              tileOffsetX = tileSprite.getWidth() >> 2;
              tileOffsetY = -tileSprite.getHeight();
              arrowSprite = this.hintSprite;
              arrowOffsetX = arrowSprite.getWidth() >> 1;
              arrowOffsetY = -arrowSprite.getHeight();
            } else {
              toX = this.slotPosE[0];
              toY = this.slotPosE[1];
              pegSprite = this.yellowPegSprite;
              tileSprite = this.markerSprite;
              tileOffsetX = -(tileSprite.getWidth() >> 1) * 3;
              tileOffsetY = 0;
              arrowSprite = this.hintSprite;
              arrowOffsetX = -(arrowSprite.getWidth() >> 3) * 11;
              arrowOffsetY = arrowSprite.getHeight() >> 2;
            } 
            // these pegs travel from the slot back to the anchor
            xOffset = fromX - toX;
            yOffset = fromY - toY;
            // Pegs of one colour follow each other: the first starts on the frame it is first
            // reached, and each later one 666 ms after the previous, or 800 ms after the marked
            // peg. Three pegs with the mark on peg 0 start at t, t + 800 and t + 1466.
            for (int idx = 0; idx < this.countsA[i]; idx++) {
              boolean showTile = (this.hasHintA[this.currentRow] && this.hintColorA == i);
              if (this.firstTimes[i][idx] == -1L)
                if (idx == 0) {
                  this.firstTimes[i][idx] = animTime;
                } else {
                  this.pauseTime = 0L;
                  if (showTile && this.hintIndexA == idx - 1) {
                    this.firstTimes[i][idx] = this.firstTimes[i][idx - 1] + 800L;
                  } else {
                    this.firstTimes[i][idx] = this.firstTimes[i][idx - 1] + 666L;
                  } 
                }  
              if (animTime >= this.firstTimes[i][idx]) {
                int elapsed = (int)(animTime - this.firstTimes[i][idx] - this.pauseTime);
                if (elapsed >= 0) {
                  // Colours 1 and 3 run for 2333 ms instead of 2000, so at 5 percent per 100 ms
                  // they end about 17 percent beyond the anchor.
                  int offset = (i == 1 || i == 3) ? 333 : 0;
                  if (elapsed < 2000 + offset) {
                    this.idleA = false;
                    float frac = 0.05F * elapsed;
                    int curX = (int)(toX + xOffset / 100.0F * frac);
                    int curY = (int)(toY + yOffset / 100.0F * frac);
                    // Overlays for colours 0 and 2 are drawn behind the peg and those for 1 and 3
                    // in front, with the frame order (3 - animFrame or animFrame) chosen to match.
                    if (i == 0 || i == 2) {
                      arrowSprite.drawFrame(g2, 3 - this.animFrame, viewOffX2 + curX + arrowOffsetX, viewOffY2 + curY + arrowOffsetY);
                      if (showTile && this.hintIndexA == idx)
                        tileSprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX2 + curX + tileOffsetX, viewOffY2 + curY + tileOffsetY); 
                    } 
                    pegSprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX2 + curX - (pegSprite.getWidth() >> 1), viewOffY2 + curY - (pegSprite.getHeight() >> 1));
                    if (i == 1 || i == 3) {
                      arrowSprite.drawFrame(g2, this.animFrame, viewOffX2 + curX + arrowOffsetX, viewOffY2 + curY + arrowOffsetY);
                      if (showTile && this.hintIndexA == idx)
                        tileSprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX2 + curX + tileOffsetX, viewOffY2 + curY + tileOffsetY); 
                    } 
                  } 
                } 
              } 
            } 
          }  
      } 
      // Departures run from the anchor out to the same slot per colour as arrivals, but with
      // different peg and overlay sprites.
      if (this.subState == 3 || this.subState == 5) {
        int fromX = this.anchorPos[0];
        int fromY = this.anchorPos[1];
        for (int i = 0; i < 4; i++) {
          if (this.countsB[i] > 0) {
            int toX, toY;
            int xOffset, yOffset;
            Sprite pegSprite, tileSprite, arrowSprite;
            int tileOffsetX, tileOffsetY, arrowOffsetX, arrowOffsetY;
            if (i == 0) {
              toX = this.slotPosB[0];
              toY = this.slotPosB[1];
              pegSprite = this.bluePegSprite;
              tileSprite = this.tileSprite;
              tileOffsetX = (tileSprite.getWidth() >> 3) * 5;
              tileOffsetY = -(tileSprite.getHeight() >> 3);
              arrowSprite = this.arrowSprite;
              arrowOffsetX = (arrowSprite.getWidth() >> 3) * 3;
              arrowOffsetY = arrowSprite.getHeight() >> 1;
            } else if (i == 1) {
              toX = this.slotPosD[0];
              toY = this.slotPosD[1];
              pegSprite = this.redPegSprite;
              tileSprite = this.tileSprite;
              tileOffsetX = -(tileSprite.getWidth() >> 2) * 6;
              tileOffsetY = -(tileSprite.getHeight() >> 2) << 2;
              arrowSprite = this.arrowSprite;
              arrowOffsetX = -(arrowSprite.getWidth() >> 1) * 3;
              arrowOffsetY = -arrowSprite.getHeight();
            } else if (i == 2) {
              toX = this.slotPosC[0];
              toY = this.slotPosC[1];
              pegSprite = this.yellowPegSprite;
              tileSprite = this.markerSprite;
              tileOffsetX = -(tileSprite.getWidth() >> 1) * 3;
              tileOffsetY = 0;
              arrowSprite = this.hintSprite;
              arrowOffsetX = -(arrowSprite.getWidth() >> 3) * 11;
              arrowOffsetY = arrowSprite.getHeight() >> 2;
            } else {
              toX = this.slotPosE[0];
              toY = this.slotPosE[1];
              pegSprite = this.greenPegSprite;
              tileSprite = this.markerSprite;
              tileOffsetX = tileSprite.getWidth() >> 2;
              tileOffsetY = -tileSprite.getHeight();
              arrowSprite = this.hintSprite;
              arrowOffsetX = arrowSprite.getWidth() >> 1;
              arrowOffsetY = -arrowSprite.getHeight();
            } 
            xOffset = toX - fromX;
            yOffset = toY - fromY;
            for (int idx = 0; idx < this.countsB[i]; idx++) {
              boolean showTile = (this.hasHintB[this.currentRow] && this.hintColorB == i);
              if (this.secondTimes[i][idx] == -1L)
                if (idx == 0) {
                  this.secondTimes[i][idx] = animTime;
                } else {
                  this.pauseTime = 0L;
                  if (showTile && this.hintIndexB == idx - 1) {
                    this.secondTimes[i][idx] = this.secondTimes[i][idx - 1] + 800L;
                  } else {
                    this.secondTimes[i][idx] = this.secondTimes[i][idx - 1] + 666L;
                  } 
                }  
              if (animTime >= this.secondTimes[i][idx]) {
                int elapsed = (int)(animTime - this.secondTimes[i][idx] - this.pauseTime);
                // Colours 0 and 2 wait 333 ms and count as busy meanwhile. They then appear about
                // a sixth of the way out (333 ms at 5 percent per 100 ms is 16.65 percent) and run
                // until 2333 ms.
                int offset = (i == 0 || i == 2) ? 333 : 0;
                if (elapsed >= offset) {
                  if (elapsed < 2000 + offset) {
                    this.idleB = false;
                    float frac = 0.05F * elapsed;
                    int curX = (int)(fromX + xOffset / 100.0F * frac);
                    int curY = (int)(fromY + yOffset / 100.0F * frac);
                    if (i == 1 || i == 3) {
                      arrowSprite.drawFrame(g2, this.animFrame, viewOffX2 + curX + arrowOffsetX, viewOffY2 + curY + arrowOffsetY);
                      if (showTile && this.hintIndexB == idx)
                        tileSprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX2 + curX + tileOffsetX, viewOffY2 + curY + tileOffsetY); 
                    } 
                    pegSprite.drawFrame(g2, this.animFrame / 2, viewOffX2 + curX - (pegSprite.getWidth() >> 1), viewOffY2 + curY - (pegSprite.getHeight() >> 1));
                    if (i == 0 || i == 2) {
                      arrowSprite.drawFrame(g2, 3 - this.animFrame, viewOffX2 + curX + arrowOffsetX, viewOffY2 + curY + arrowOffsetY);
                      if (showTile && this.hintIndexB == idx)
                        tileSprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, viewOffX2 + curX + tileOffsetX, viewOffY2 + curY + tileOffsetY); 
                    } 
                  } 
                } else {
                  this.idleB = false;
                } 
              } 
            } 
          } 
        } 
      } 
      // The 500 ms holds between steps keep both flags false until they pass.
      if (this.subState == 2) {
        if (this.arrowStartTime == -1L) {
          this.pauseTime = 0L;
          this.arrowStartTime = System.currentTimeMillis();
        } 
        if (animTime - this.arrowStartTime < 500L) {
          this.idleA = false;
          this.idleB = false;
        } else {
          this.idleA = true;
          this.idleB = true;
        } 
      } 
      if (this.subState == 4) {
        if (this.arrowStartTime == -1L) {
          this.pauseTime = 0L;
          this.arrowStartTime = System.currentTimeMillis();
        } 
        if (animTime - this.arrowStartTime < 500L) {
          this.idleA = false;
          this.idleB = false;
        } else {
          this.idleA = true;
          this.idleB = true;
        } 
      } 
      // Once everything is idle, any pause offset is dropped so the next sub-state can start.
      if (this.idleA && this.idleB)
        this.pauseTime = 0L; 
      this.animFrame = (this.animFrame + 1) % 4;
    } 
    // The board is drawn last, over the pegs at the anchor.
    com.PELLATRA.DrawUtil.drawImage(g, this.boardIcon, viewOffX + 205, viewOffY + 77);
    if (this.phase != 6)
      com.PELLATRA.DrawUtil.restoreClip(g); 
    // As in drawPegGrid, this check also runs during phase 6, keeping phaseStartTime current until
    // phase 7.
    if (this.currentRow >= this.rowLimit) {
      this.phase = 6;
      this.phaseStartTime = System.currentTimeMillis();
    } 
  }

  /**
   * Difficulty-1 answer grid for guesses[currentRow]: a header row of column markers, then two
   * rows of three cells, pick 1 above and pick 2 below. It detects touches in phase 7 and judges
   * the row after drawing; other difficulties use drawPalette.
   */
  private void drawOptions(Graphics g, int baseX, int baseY) {
    if (this.difficulty == 1) {
      int y = baseY;
      int x = baseX;
      Graphics g2 = g;
      int baseX2 = x + (this.width - com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1);
      int baseY2 = y + 130 - (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1);
      int cellWidth = com.PELLATRA.GameScreen.tallSprite.getWidth() + 5;
      int cellHeight = com.PELLATRA.GameScreen.tallSprite.getHeight() + 5;
      int slotIdx = 1;
      com.PELLATRA.DrawUtil.saveClip(g2);
      com.PELLATRA.DrawUtil.drawImage(g2, com.PELLATRA.GameScreen.iconBlock8, x + (this.width >> 1) - (int)(com.PELLATRA.GameData.screenWidth * 0.375) - (com.PELLATRA.GameScreen.iconBlock8.getWidth() >> 1), y + 39);
      int displayLine = (this.phase == 6) ? 1 : (this.currentRow + 1);
      if (displayLine > this.rowsTotal)
        displayLine--; 
      com.PELLATRA.GameScreen.fontSmall.draw(g2, com.PELLATRA.GameScreen.fontSmall.encode(displayLine + ""), x + (this.width >> 1) - (int)(com.PELLATRA.GameData.screenWidth * 0.375) - (com.PELLATRA.GameScreen.fontSmall.stringWidth(displayLine + "") >> 1), y + 39 + com.PELLATRA.GameScreen.iconBlock8.getHeight() / 3 - com.PELLATRA.GameScreen.fontSmall.getHeight());
      com.PELLATRA.GameScreen.fontSmall.draw(g2, com.PELLATRA.GameScreen.fontSmall.encode(this.rowsTotal + ""), x + (this.width >> 1) - (int)(com.PELLATRA.GameData.screenWidth * 0.375) - (com.PELLATRA.GameScreen.fontSmall.stringWidth(this.rowsTotal + "") >> 1), y + 39 + (com.PELLATRA.GameScreen.iconBlock8.getHeight() / 3 << 1));
      // slotIdx counts only the two pick rows, because the header row continues before the
      // increment. Cells 1 to 3 are pick 1 in columns 0 to 2 and cells 4 to 6 are pick 2, matching
      // the key codes in paint.
      for (int row = -1; row < 2; row++) {
        for (int col = -1; col < 2; col++) {
          int cellX = baseX2 + cellWidth * col;
          int cellY = baseY2 + cellHeight * row;
          if (row == -1) {
            this.cellSprite.drawFrame(g2, col + 1, cellX + (com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1) - (this.cellSprite.getWidth() >> 1), cellY + (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1) - (this.cellSprite.getHeight() >> 1));
            continue;
          } 
          int cellWidth2 = com.PELLATRA.GameScreen.tallSprite.getWidth();
          int cellHeight2 = com.PELLATRA.GameScreen.tallSprite.getHeight();
          // Each cell is clipped to its own bounds so the board and peg images stay inside it;
          // restoreClip below undoes the last of these clips.
          com.PELLATRA.DrawUtil.setClip(g2, cellX, cellY, com.PELLATRA.GameScreen.tallSprite.getWidth(), com.PELLATRA.GameScreen.tallSprite.getHeight());
          if (row == 0 && this.guesses[this.currentRow][col + 1] == 1 || row == 1 && this.guesses[this.currentRow][col + 1] == 2) {
            com.PELLATRA.GameScreen.tallSprite.drawFrame(g2, 1, cellX, cellY);
          } else {
            com.PELLATRA.GameScreen.tallSprite.drawFrame(g2, 0, cellX, cellY);
          } 
          com.PELLATRA.DrawUtil.drawImage(g2, this.swapIcon, cellX, cellY - (int)(this.boardIcon.getHeight() * 0.65) + 163 - 77);
          if (row == 0) {
            this.yellowPegSprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, cellX + (com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1) - (this.yellowPegSprite.getWidth() >> 1), cellY + (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1) - (this.yellowPegSprite.getHeight() >> 1));
          } else if (row == 1) {
            this.greenPegSprite.drawFrame(g2, ((this.animFrame / 2 == 0)) ? 1 : 0, cellX + (com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1) - (this.greenPegSprite.getWidth() >> 1), cellY + (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1) - (this.greenPegSprite.getHeight() >> 1));
          } 
          com.PELLATRA.DrawUtil.drawImage(g2, this.boardIcon, cellX, cellY - (int)(this.boardIcon.getHeight() * 0.65));
          // A placed pick shows frame 4 when it matches the solution and frame 3 when it does not.
          if (row == 0 && this.guesses[this.currentRow][col + 1] == 1 || row == 1 && this.guesses[this.currentRow][col + 1] == 2) {
            if (this.guesses[this.currentRow][col + 1] == this.solution[this.currentRow][col + 1]) {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g2, 4, cellX, cellY);
            } else {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g2, 3, cellX, cellY);
            } 
          } 
          if (this.phase == 7 && com.PELLATRA.GameScreen.touchX >= cellX && com.PELLATRA.GameScreen.touchX <= cellX + cellWidth2 && com.PELLATRA.GameScreen.touchY >= cellY && com.PELLATRA.GameScreen.touchY <= cellY + cellHeight2)
            this.hoverSlot = slotIdx; 
          slotIdx++;
        } 
      } 
      com.PELLATRA.DrawUtil.restoreClip(g2);
      // The row is judged once it has any pick. A full match must hold for five frames before the
      // next row. After the last row, currentRow steps back so it stays a valid row, and the
      // answer time is added as in the counting game. Any non-zero pick that differs ends input at
      // once.
      if (this.phase == 7 && (this.guesses[this.currentRow][0] != 0 || this.guesses[this.currentRow][1] != 0 || this.guesses[this.currentRow][2] != 0)) {
        if (this.guesses[this.currentRow][0] == this.solution[this.currentRow][0] && this.guesses[this.currentRow][1] == this.solution[this.currentRow][1] && this.guesses[this.currentRow][2] == this.solution[this.currentRow][2]) {
          if (this.matchStreak >= 4) {
            this.currentRow++;
            this.matchStreak = 0;
            if (this.currentRow >= this.rowsTotal) {
              this.currentRow--;
              if (com.PELLATRA.BattleScreen.challengeMode && com.PELLATRA.BattleScreen.challengeType == 0)
                this.timeRemaining = BattleScreen.challengeTimeLeft; 
              this.phase = 8;
              this.elapsed = System.currentTimeMillis() - this.pauseTime;
              this.pauseTime = 0L;
              this.penaltyTime += this.elapsed - this.phaseStartTime;
            } 
          } else {
            this.matchStreak++;
          } 
        } else if ((this.guesses[this.currentRow][0] != 0 && this.guesses[this.currentRow][0] != this.solution[this.currentRow][0]) || (this.guesses[this.currentRow][1] != 0 && this.guesses[this.currentRow][1] != this.solution[this.currentRow][1]) || (this.guesses[this.currentRow][2] != 0 && this.guesses[this.currentRow][2] != this.solution[this.currentRow][2])) {
          if (com.PELLATRA.BattleScreen.challengeMode && com.PELLATRA.BattleScreen.challengeType == 0)
            this.timeRemaining = BattleScreen.challengeTimeLeft; 
          this.phase = 8;
        } 
      } 
      this.animFrame = (this.animFrame + 1) % 4;
      return;
    } 
    drawPalette(g, baseX, baseY);
  }

  /**
   * Counting-game cells: rows -1 to 1 of three cells, or only row -1 with fewColors, numbered 1 to
   * 9 row by row from the top and showing displayNumbers[cell - 1]. Phases 6 and 7 mark the
   * current pick. Phases 8 and 9 mark the pick right or wrong and, after a miss or timeout, also
   * mark the answer cell. Other phases draw nothing.
   */
  private void drawPalette(Graphics g, int baseX, int baseY) {
    int baseX2 = baseX + (this.width - com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1);
    int baseY2 = baseY + 130 - (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1);
    int cellWidth = com.PELLATRA.GameScreen.tallSprite.getWidth() + 5;
    int cellHeight = com.PELLATRA.GameScreen.tallSprite.getHeight() + 5;
    int slotIdx = 1;
    for (int row = -1, rowCount = this.fewColors ? 0 : 2; row < rowCount; row++) {
      for (int col = -1; col < 2; col++) {
        int cellX = baseX2 + cellWidth * col;
        int cellY = baseY2 + cellHeight * row;
        int cellWidth2 = com.PELLATRA.GameScreen.tallSprite.getWidth();
        int cellHeight2 = com.PELLATRA.GameScreen.tallSprite.getHeight();
        switch (this.phase) {
          case 6:
          case 7:
            if (slotIdx == this.choice) {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g, 1, cellX, cellY);
            } else {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g, 0, cellX, cellY);
            } 
            com.PELLATRA.GameScreen.fontLarge.draw(g, com.PELLATRA.GameScreen.fontLarge.encode(displayNumbers[slotIdx - 1] + ""), cellX + (com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1) - (com.PELLATRA.GameScreen.fontLarge.stringWidth(displayNumbers[slotIdx - 1] + "") >> 1), cellY + (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1) - (com.PELLATRA.GameScreen.fontLarge.getHeight() >> 1));
            // Touch hit test, used only in phase 7; paint reads the result on the next frame.
            if (this.phase == 7 && com.PELLATRA.GameScreen.touchX >= cellX && com.PELLATRA.GameScreen.touchX <= cellX + cellWidth2 && com.PELLATRA.GameScreen.touchY >= cellY && com.PELLATRA.GameScreen.touchY <= cellY + cellHeight2)
              this.hoverSlot = slotIdx; 
            break;
          case 8:
          case 9:
            if (slotIdx == this.choice) {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g, 1, cellX, cellY);
            } else if (slotIdx == this.answer) {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g, 2, cellX, cellY);
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g, 4, cellX, cellY);
            } else {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g, 0, cellX, cellY);
            } 
            com.PELLATRA.GameScreen.fontLarge.draw(g, com.PELLATRA.GameScreen.fontLarge.encode(displayNumbers[slotIdx - 1] + ""), cellX + (com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1) - (com.PELLATRA.GameScreen.fontLarge.stringWidth(displayNumbers[slotIdx - 1] + "") >> 1), cellY + (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1) - (com.PELLATRA.GameScreen.fontLarge.getHeight() >> 1));
            if (this.choice != this.answer && this.choice == slotIdx) {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g, 3, cellX, cellY);
              com.PELLATRA.GameScreen.digitSprite.drawFrame(g, 3, cellX + (com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1) - (com.PELLATRA.GameScreen.digitSprite.getWidth() >> 1), cellY + (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1) - (com.PELLATRA.GameScreen.digitSprite.getHeight() >> 1));
            } 
            if (this.choice == this.answer && this.choice == slotIdx) {
              com.PELLATRA.GameScreen.tallSprite.drawFrame(g, 4, cellX, cellY);
              com.PELLATRA.GameScreen.digitSprite.drawFrame(g, 1, cellX + (com.PELLATRA.GameScreen.tallSprite.getWidth() >> 1) - (com.PELLATRA.GameScreen.digitSprite.getWidth() >> 1), cellY + (com.PELLATRA.GameScreen.tallSprite.getHeight() >> 1) - (com.PELLATRA.GameScreen.digitSprite.getHeight() >> 1));
            } 
            break;
        } 
        slotIdx++;
      } 
    } 
  }

  /**
   * Draws the round number above stageNumber on iconBlock8 near the right of the banner. Once
   * finished is set it fills those spots with 0xFFFFFF instead.
   */
  private void drawRoundInfo(Graphics g) {
    com.PELLATRA.BattleScreen.bannerImage.getWidth();
    if (!this.finished) {
      com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.iconBlock8, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.325) - (com.PELLATRA.GameScreen.iconBlock8.getWidth() >> 1), (com.PELLATRA.BattleScreen.bannerImage.getHeight() >> 1) - com.PELLATRA.GameScreen.iconBlock8.getHeight() + this.offsetY);
      com.PELLATRA.GameScreen.fontSmall.draw(g, com.PELLATRA.GameScreen.fontSmall.encode(this.currentRound + ""), this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.325) - (com.PELLATRA.GameScreen.fontSmall.stringWidth(this.currentRound + "") >> 1), (com.PELLATRA.BattleScreen.bannerImage.getHeight() >> 1) - (com.PELLATRA.GameScreen.iconBlock8.getHeight() / 3 << 1) - com.PELLATRA.GameScreen.fontSmall.getHeight() + this.offsetY);
      com.PELLATRA.GameScreen.fontSmall.draw(g, com.PELLATRA.GameScreen.fontSmall.encode(this.stageNumber + ""), this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.325) - (com.PELLATRA.GameScreen.fontSmall.stringWidth(this.stageNumber + "") >> 1), (com.PELLATRA.BattleScreen.bannerImage.getHeight() >> 1) - com.PELLATRA.GameScreen.iconBlock8.getHeight() / 3 + this.offsetY);
      return;
    } 
    com.PELLATRA.DrawUtil.setColor(g, 16777215);
    com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.325) - (com.PELLATRA.GameScreen.iconBlock8.getWidth() >> 1), (com.PELLATRA.BattleScreen.bannerImage.getHeight() >> 1) - com.PELLATRA.GameScreen.iconBlock8.getHeight() + this.offsetY, com.PELLATRA.GameScreen.iconBlock8.getWidth(), com.PELLATRA.GameScreen.iconBlock8.getHeight());
    com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.325) - (com.PELLATRA.GameScreen.fontSmall.stringWidth(this.currentRound + "") >> 1), (com.PELLATRA.BattleScreen.bannerImage.getHeight() >> 1) - (com.PELLATRA.GameScreen.iconBlock8.getHeight() / 3 << 1) - com.PELLATRA.GameScreen.fontSmall.getHeight() + this.offsetY, com.PELLATRA.GameScreen.fontSmall.stringWidth(this.currentRound + ""), com.PELLATRA.GameScreen.fontSmall.getHeight());
    com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.325) - (com.PELLATRA.GameScreen.fontSmall.stringWidth(this.stageNumber + "") >> 1), (com.PELLATRA.BattleScreen.bannerImage.getHeight() >> 1) - com.PELLATRA.GameScreen.iconBlock8.getHeight() / 3 + this.offsetY, com.PELLATRA.GameScreen.fontSmall.stringWidth(this.maxRounds + ""), com.PELLATRA.GameScreen.fontSmall.getHeight());
  }

  /**
   * Draws a 75-pixel gauge in three 25-pixel bands beside the round counter and ends phase 7 on
   * timeout. heat counts up with answer time; the fill drawn is what remains below heat, so the
   * gauge empties from the top.
   */
  private void drawTimer(Graphics g) {
    long elapsed = System.currentTimeMillis() - this.phaseStartTime - this.pauseTime;
    // Phase 4 sets the gauge for the new round: to 0, or in challenge type 0 to the share of 60000
    // ms already used.
    if (this.phase == 4) {
      if (com.PELLATRA.BattleScreen.challengeMode && com.PELLATRA.BattleScreen.challengeType == 0) {
        this.heat = (int)(0.00125F * (60000 - com.PELLATRA.BattleScreen.challengeTimeLeft));
      } else {
        this.heat = 0;
      } 
    } 
    if (this.phase == 7) {
      if (com.PELLATRA.BattleScreen.challengeMode && com.PELLATRA.BattleScreen.challengeType == 0) {
        // In challenge type 0, challengeTimeLeft counts down from the snapshot, and heat is
        // 0.00125 per millisecond used out of 60000; 30000 ms left gives 37. Elsewhere heat is 75
        // / timeStep per millisecond, so timeStep 4000 with 2000 ms elapsed also gives 37.
        com.PELLATRA.BattleScreen.challengeTimeLeft = this.timeRemaining - (int)elapsed;
        this.heat = (int)(0.00125F * (60000 - com.PELLATRA.BattleScreen.challengeTimeLeft));
      } else {
        this.heat = (int)(75.0F / this.timeStep * elapsed);
      } 
      // Past timeMax the round ends unanswered, which counts as wrong.
      if (elapsed > this.timeMax) {
        if (com.PELLATRA.BattleScreen.challengeMode && com.PELLATRA.BattleScreen.challengeType == 0)
          this.timeRemaining = BattleScreen.challengeTimeLeft; 
        this.phase = 9;
      } 
    } 
    if (this.heat > 75)
      this.heat = 75; 
    // A full gauge moves to phase 9 in challenge type 0; otherwise the gauge blinks, toggling
    // every second frame, until timeMax passes.
    if (this.heat >= 75) {
      if (com.PELLATRA.BattleScreen.challengeMode && com.PELLATRA.BattleScreen.challengeType == 0) {
        this.phase = 9;
      } else {
        if (this.blink) {
          com.PELLATRA.DrawUtil.setColor(g, 16711680);
          com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.125) - (com.PELLATRA.GameScreen.iconBlock9.getWidth() >> 1) + 6, (com.PELLATRA.BattleScreen.bannerImage.getHeight() - com.PELLATRA.GameScreen.iconBlock9.getHeight() - com.PELLATRA.GameScreen.iconBlock8.getHeight() >> 1) + 6 + this.offsetY, 20, 75);
        } 
        if (this.blinkTick == 1)
          this.blink = !this.blink; 
        this.blinkTick = (this.blinkTick + 1) % 2;
      } 
    } else if (this.heat < 75) {
      // Each band's fill starts heat pixels lower and loses one pixel per heat step: heat 10 draws
      // 15 pixels of the first band plus the other two bands in full.
      if (this.heat < 25) {
        com.PELLATRA.DrawUtil.setColor(g, 56576);
        com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.125) - (com.PELLATRA.GameScreen.iconBlock9.getWidth() >> 1) + 6, (com.PELLATRA.BattleScreen.bannerImage.getHeight() - com.PELLATRA.GameScreen.iconBlock9.getHeight() - com.PELLATRA.GameScreen.iconBlock8.getHeight() >> 1) + 6 + this.heat + this.offsetY, 20, 25 - this.heat);
        com.PELLATRA.DrawUtil.setColor(g, 16762368);
        com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.125) - (com.PELLATRA.GameScreen.iconBlock9.getWidth() >> 1) + 6, (com.PELLATRA.BattleScreen.bannerImage.getHeight() - com.PELLATRA.GameScreen.iconBlock9.getHeight() - com.PELLATRA.GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + this.offsetY, 20, 25);
        com.PELLATRA.DrawUtil.setColor(g, 16711680);
        com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.125) - (com.PELLATRA.GameScreen.iconBlock9.getWidth() >> 1) + 6, (com.PELLATRA.BattleScreen.bannerImage.getHeight() - com.PELLATRA.GameScreen.iconBlock9.getHeight() - com.PELLATRA.GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + this.offsetY, 20, 25);
      } else if (this.heat < 50) {
        com.PELLATRA.DrawUtil.setColor(g, 16762368);
        com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.125) - (com.PELLATRA.GameScreen.iconBlock9.getWidth() >> 1) + 6, (com.PELLATRA.BattleScreen.bannerImage.getHeight() - com.PELLATRA.GameScreen.iconBlock9.getHeight() - com.PELLATRA.GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + (this.heat - 25) + this.offsetY, 20, 50 - this.heat);
        com.PELLATRA.DrawUtil.setColor(g, 16711680);
        com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.125) - (com.PELLATRA.GameScreen.iconBlock9.getWidth() >> 1) + 6, (com.PELLATRA.BattleScreen.bannerImage.getHeight() - com.PELLATRA.GameScreen.iconBlock9.getHeight() - com.PELLATRA.GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + this.offsetY, 20, 25);
      } else {
        com.PELLATRA.DrawUtil.setColor(g, 16711680);
        com.PELLATRA.DrawUtil.fillRect(g, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.125) - (com.PELLATRA.GameScreen.iconBlock9.getWidth() >> 1) + 6, (com.PELLATRA.BattleScreen.bannerImage.getHeight() - com.PELLATRA.GameScreen.iconBlock9.getHeight() - com.PELLATRA.GameScreen.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + (this.heat - 50) + this.offsetY, 20, 75 - this.heat);
      } 
    } 
    com.PELLATRA.DrawUtil.drawImage(g, com.PELLATRA.GameScreen.iconBlock9, this.width - (int)(com.PELLATRA.BattleScreen.bannerImage.getWidth() * 0.125) - (com.PELLATRA.GameScreen.iconBlock9.getWidth() >> 1), (com.PELLATRA.BattleScreen.bannerImage.getHeight() - com.PELLATRA.GameScreen.iconBlock9.getHeight() - com.PELLATRA.GameScreen.iconBlock8.getHeight() >> 1) + this.offsetY);
  }

  /**
   * Builds the difficulty-1 rows. The round's percentage of maxRounds sets ranges for how many
   * kind-1 (A) and kind-2 (B) moves to place, and slots are filled at random until both targets
   * are met. With maxRounds 10 and round 5 the percentage is 50, giving 1 to 3 moves of kind 1 and
   * 2 to 3 of kind 2.
   */
  private void generateSolution() {
    int selectedA = 0;
    int selectedB = 0;
    int pct = (int)(100.0F / this.maxRounds * this.currentRound);
    // holdStart -1 lets the first row's timer start in phase 5.
    this.holdStart = -1L;
    this.currentRow = 0;
    this.tickCount = 0;
    this.rowsTotal = 0;
    int minColorsA, maxColorsA;
    int minColorsB, maxColorsB;
    if (pct <= 30) {
      minColorsA = 1;
      maxColorsA = 2;
      minColorsB = 1;
      maxColorsB = 2;
    } else if (pct <= 70) {
      minColorsA = 1;
      maxColorsA = 3;
      minColorsB = 2;
      maxColorsB = 3;
    } else {
      minColorsA = 3;
      maxColorsA = 4;
      minColorsB = 2;
      maxColorsB = 4;
    } 
    for (int r = 0; r < 10; r++) {
      this.solution[r][0] = 0;
      this.solution[r][1] = 0;
      this.solution[r][2] = 0;
      this.guesses[r][0] = 0;
      this.guesses[r][1] = 0;
      this.guesses[r][2] = 0;
    } 
    int targetA = com.PELLATRA.DrawUtil.random(minColorsA, maxColorsA);
    int targetB = com.PELLATRA.DrawUtil.random(minColorsB, maxColorsB);
    int row;
    // Each kept row adds at least one move and the targets never exceed the maxima, so the break
    // always ends the loop. That keeps rowsTotal at 8 or fewer within the 10 rows.
    for (row = 0; row < maxColorsA + maxColorsB; row++) {
      for (int slot = 0; slot < 3; slot++) {
        byte pick;
        // A pick is kept only while its kind is still under target; otherwise the slot stays 0.
        if (((pick = (byte)com.PELLATRA.DrawUtil.random(0, 2)) == 1 && selectedA < targetA) || (pick == 2 && selectedB < targetB)) {
          this.solution[row][slot] = pick;
          if (this.solution[row][slot] == 1)
            selectedA++; 
          if (this.solution[row][slot] == 2)
            selectedB++; 
        } 
      } 
      // An empty row is redone, because row-- cancels the loop's row++.
      if (this.solution[row][0] == 0 && this.solution[row][1] == 0 && this.solution[row][2] == 0) {
        row--;
      } else {
        this.rowsTotal++;
      } 
      if (selectedA == targetA && selectedB == targetB)
        break; 
    } 
  }

  /**
   * Builds the counting game's rows and answer cells. The round's percentage of stageNumber picks
   * a mode: mode 0 gives five rows from group 0 with no marks, mode 1 five rows from random
   * groups, and mode 2 one row from group 5, where every colour may move. Each row packs its
   * counts into colorMask while usedCount tracks the pegs left, and the answer is usedCount, or
   * spareCount with fewColors.
   */
  private void generateLevel() {
    int[] newAnswerCounts = new int[9];
    boolean doInclude = false;
    int lastIdx = 0;
    // With stageNumber 10, round 3 gives 30 and mode 0; round 4 gives 40, an even round, so mode
    // 2; round 5 gives 50, odd, so mode 1.
    int mode, pct = (int)(100.0F / this.stageNumber * this.currentRound);
    if (pct <= this.timeLimit) {
      mode = 0;
    } else if (this.currentRound % 2 != 0) {
      mode = 1;
    } else {
      mode = 2;
    } 
    this.groupStart[0] = 0;
    int idx = 0;
    // Steps past two -1 markers per group to find the next group's start, which gives {0, 4, 10,
    // 16, 22, 28}.
    for (int g = 1; g < 6; g++) {
      while (groupTable[idx] != -1)
        idx++; 
      idx++;
      while (groupTable[idx] != -1)
        idx++; 
      this.groupStart[g] = ++idx;
    } 
    this.usedCount = 0;
    this.spareCount = 0;
    if (mode != 0) {
      this.fewColors = (com.PELLATRA.DrawUtil.random(0, 2) == 0);
    } else {
      this.fewColors = false;
    } 
    this.rowLimit = 5;
    if (mode == 2)
      this.rowLimit = 1; 
    int kind;
    if (mode == 0) {
      kind = 0;
    } else if (mode == 1) {
      kind = com.PELLATRA.DrawUtil.random(0, 1);
    } else if (mode == 2) {
      kind = 2;
    } else {
      kind = 0;
    } 
    for (int i = 0; i < this.rowLimit; i++) {
      if (mode == 0) {
        this.levelCounts[i] = 0;
      } else if (mode == 1) {
        this.levelCounts[i] = com.PELLATRA.DrawUtil.random(0, 5);
      } else if (mode == 2) {
        this.levelCounts[i] = 5;
      } 
      this.kinds[i] = kind;
      // maxColorQty bounds each colour's count through the upper limit passed to random: 5 - 1 in
      // kinds 0 and 1, and 3 - 1 in kinds 2 and 3.
      int maxColorQty = 5;
      if (kind > 1)
        maxColorQty = 3; 
      // prevUsed keeps the peg count from before this row's arrivals; kinds 1 and 3 may remove at
      // most that many.
      int prevUsed = this.usedCount;
      this.colorMask[i] = 0;
      int j = this.groupStart[this.levelCounts[i]];
      int subtotal = 0;
      // first half of the group: pegs that arrive
      for (; groupTable[j] != -1; j++) {
        // Kinds 2 and 3 include every arrival colour; kinds 0 and 1 include each on a random draw
        // and stop at the first one included.
        doInclude = kind == 2 || kind == 3 || com.PELLATRA.DrawUtil.random(0, 1) == 0;
        lastIdx = j;
        if (doInclude) {
          int repeatCount = com.PELLATRA.DrawUtil.random(0, maxColorQty - 1);
          subtotal += repeatCount;
          // Kinds 2 and 3 keep a row's arrivals at 4 or fewer, and no batch is added that would
          // bring more than 15 pegs into play.
          if ((kind == 2 || kind == 3) && subtotal > 4 || this.usedCount + repeatCount > 15) {
            subtotal -= repeatCount;
            repeatCount = 0;
          } 
          this.usedCount += repeatCount;
          this.colorMask[i] |= packBits(groupTable[j], repeatCount, this.showMarkers);
          if (kind != 2 && kind != 3) {
            while (groupTable[j] != -1)
              j++; 
            break;
          } 
        } 
      } 
      // With no arrival yet, 1 + random(0, 3) pegs of the last colour examined are added, so every
      // row brings some pegs in.
      if (!doInclude || subtotal == 0) {
        int timeOffset = 1 + com.PELLATRA.DrawUtil.random(0, 3);
        this.usedCount += timeOffset;
        this.colorMask[i] = this.colorMask[i] | packBits(groupTable[lastIdx], timeOffset, this.showMarkers);
      } 
      // In modes 1 and 2 the row may mark one arriving peg, and each mark is counted in
      // spareCount.
      if (mode != 0) {
        this.hasHintA[i] = (com.PELLATRA.DrawUtil.random(0, 4) == 0);
        if (this.hasHintA[i])
          this.spareCount++; 
      } else {
        this.hasHintA[i] = false;
      } 
      // Both exits from the loop above leave j on the first list's -1, so this steps into the
      // departure list.
      j++;
      int movedCount = 0;
      // second half of the group: pegs that leave again
      for (; groupTable[j] != -1; j++) {
        // Departure count: kinds 1 and 3 drop it to 0 if the row would move more than 6 pegs in
        // all, and cap it at prevUsed. Every kind caps it at usedCount, so usedCount never goes
        // below 0.
        int candidate = com.PELLATRA.DrawUtil.random(0, maxColorQty - 1);
        int altMax = this.usedCount;
        if ((kind == 1 || kind == 3) && subtotal + candidate > 6)
          candidate = 0; 
        if (kind == 1 || kind == 3)
          altMax = prevUsed; 
        if (candidate > altMax)
          candidate = altMax; 
        int color = groupTable[j];
        // slot on the opposite side of the board
        int shift;
        // shift is the slot across the anchor from this colour's slot: B (0) faces D (1), and C
        // (2) faces E (3).
        switch (color) {
          case 0:
            shift = 1;
            break;
          case 1:
            shift = 0;
            break;
          case 2:
            shift = 3;
            break;
          default:
            shift = 2;
            break;
		}
        int markersA = unpackBits(this.colorMask[i], 0, true);
        int markersB = unpackBits(this.colorMask[i], 1, true);
        int markersC = unpackBits(this.colorMask[i], 2, true);
        int markersD = unpackBits(this.colorMask[i], 3, true);
        // positionBits sets bit k when colour k arrives in this row, so it equals 1 << shift only
        // when the opposite colour is the single arrival.
        int positionBits = 0;
        if (markersA > 0)
          positionBits++; 
        if (markersB > 0)
          positionBits += 2; 
        if (markersD > 0)
          positionBits += 8; 
        if (markersC > 0)
          positionBits += 4; 
        // The departure is skipped when it would exactly mirror a single arrival from the opposite
        // slot, or, in kinds 1 and 3, when this colour also arrives in the row. Otherwise the pegs
        // are taken away and the count is packed.
        if (!(positionBits == 1 << shift && candidate == unpackBits(this.colorMask[i], shift, true) || (kind == 1 || kind == 3) && unpackBits(this.colorMask[i], color, true) != 0)) {
          subtotal += candidate;
          prevUsed -= candidate;
          movedCount += candidate;
          this.usedCount -= candidate;
          this.colorMask[i] |= packBits(groupTable[j], candidate, this.hideMarkers);
        } 
        // Kinds 0 and 1 consider only the first departure colour.
        if (kind != 2 && kind != 3)
          break; 
      } 
      // A departing peg may carry a mark only while an earlier mark is still outstanding, and in
      // that case it always does when the board ends up empty.
      if (movedCount > 0 && this.spareCount > 0) {
        this.hasHintB[i] = (this.usedCount == 0 || com.PELLATRA.DrawUtil.random(0, 9) == 0);
        if (this.hasHintB[i])
          this.spareCount--; 
      } else {
        this.hasHintB[i] = false;
      } 
    } 
    this.currentRow = 0;
    this.subState = 0;
    this.idleA = true;
    this.idleB = true;
    // With fewColors the answer is the number of marks still outstanding, not the peg count.
    if (this.fewColors)
      this.usedCount = this.spareCount; 
    if (this.fewColors) {
      this.slotCount = 3;
    } else {
      this.slotCount = 9;
    } 
    // Places the answer on a random cell, keeping every shown number within 0..15 while usedCount
    // is. Example: usedCount 7, nine cells and a random 4 give startRow 3. The cells then show
    // 3..11, and the answer is cell 5, which shows 7.
    this.startRow = this.usedCount - com.PELLATRA.DrawUtil.random(0, this.slotCount - 1);
    // The clamps keep the cells within 0..15 where possible. usedCount 2 with a draw of 6 gives
    // -4, raised to 0, so the answer is cell 3. usedCount 14 with a draw of 1 gives 13, whose
    // cells would run to 21, so startRow becomes 7 and the answer is cell 8. In every branch
    // answer stays within 1..slotCount.
    if (this.startRow < 0) {
      this.startRow = 0;
    } else if (this.startRow + this.slotCount - 1 > 15 && this.usedCount <= 15) {
      this.startRow = 15 - (this.slotCount - 1);
    } 
    if (this.fewColors) {
      this.slotCount = 3;
    } else {
      this.slotCount = 9;
    } 
    this.answer = this.usedCount - this.startRow + 1;
    for (int i = 0; i < this.slotCount; i++)
      displayNumbers[i] = i + this.startRow; 
    // Challenge type 1 shuffles the cells: each number goes to a random free slot, retrying until
    // the slot is still -1, and answer follows the number that was correct.
    if (com.PELLATRA.BattleScreen.challengeMode && com.PELLATRA.BattleScreen.challengeType == 1) {
      int slot;
      int newAnswer = 0;
      for (int i = 0; i < newAnswerCounts.length; i++)
        newAnswerCounts[i] = -1;
      for (int i = 0; i < this.slotCount; i++) {
        do {
          slot = com.PELLATRA.DrawUtil.random(0, this.slotCount - 1);
        } while (newAnswerCounts[slot] != -1);
        newAnswerCounts[slot] = displayNumbers[i];
        if (i + 1 == this.answer)
          newAnswer = slot + 1; 
      } 
      this.answer = newAnswer;
      // The shuffled array replaces the static displayNumbers, so entries past slotCount read -1.
      displayNumbers = newAnswerCounts;
    } 
  }

  // Three bits per colour; counts of leaving pegs are kept 12 bits higher.
  private static int packBits(int index, int count, boolean markers) {
    // For colour 2 with 3 pegs this gives 3 << 6 = 192 for arrivals and 192 << 12 = 786432 for
    // departures; count must be 0..7 to stay inside its three bits.
    int bits = count << index * 3;
    if (!markers)
      bits <<= 12; 
    return bits;
  }

  /**
   * Reverses packBits: unpackBits(786432, 2, false) shifts down 12 to 192, then down 6 to 3, and
   * keeps three bits.
   */
  private static int unpackBits(int bits, int index, boolean markers) {
    if (!markers)
      bits >>= 12; 
    return bits >> index * 3 & 0x7;
  }
}
