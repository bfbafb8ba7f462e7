/*
 * Runs one timed guessing mini-game drawn on a MIDP Graphics, in two variants chosen by
 * difficulty. With difficulty 1 the player reproduces, with keys 1–6, an answer grid of 0/1/2
 * cells that is shown row by row. Otherwise moving items are counted and the player picks, with
 * keys 1–9, the key whose digit matches the puzzle total. Callers construct it, set the size
 * through setPosition or reset, then call paint once per frame: paint loads assets over 17 frames
 * and then steps phase from 0 to 11. checkComplete reports phase 11 and marks the game finished,
 * after which release stores the score; much state is shared through static GameState and
 * GameMidlet fields.
 */
package com.elrolix.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in instance fields except digitValues and patternTable, which are static,
 * so every instance shares the keypad digit table that generatePuzzle writes.
 */
final class CodeBreakCanvas {
	/**
	 * Hub point in board-local pixels, computed on loading tick 4 from the dot image size; in the
	 * code variant it is one end of each answer animation, otherwise items travel between it and
	 * arrowPosA to arrowPosD.
	 */
	private int[] labelPos;
	private int[] arrowPosA;
	private int[] arrowPosB;
	private int[] arrowPosC;
	private int[] arrowPosD;
	/**
	 * Each hint track holds start x, start y, end x, end y; they are filled only for hardMode
	 * outside difficulty 1 and drive the background tracks in paintBoard.
	 */
	private int[] hintRectA;
	private int[] hintRectB;
	private int[] hintRectC;
	/**
	 * True while the matching background track is moving; paintBoard clears it once 2000 ms have
	 * passed on that track.
	 */
	private boolean animA;
	private boolean animB;
	private boolean animC;
	/**
	 * Only index 0 is read: -1 means the track was just restarted and its start time must still be
	 * taken on the next paintBoard call.
	 */
	private int[] dialStartA;
	private int[] dialStartB;
	private int[] dialStartC;
	/**
	 * Chooses a track's travel direction and which sprites it uses; drawn again at random on each
	 * restart.
	 */
	private boolean randomFlagA;
	private boolean randomFlagB;
	private boolean randomFlagC;
	/**
	 * Start time in ms of each track; track C's is set 666 ms ahead, so it begins later than A and
	 * B.
	 */
	private long animStartA;
	private long animStartB;
	private long animStartC;
	/**
	 * Play step from 0 to 11: 0 opening band, 1 countdown panel slides in, 2 countdown, 3 panel
	 * slides out, 4 board slides in, 5 sequence shown, 6 keypad slides in, 7 waiting for input, 8
	 * result shown, 9 keypad slides out and scoring, 10 closing band, 11 done.
	 */
	private int phase;
	private int width;
	private int height;
	private int mode;
	private int topY;
	private int guessCursor;
	/**
	 * 1 while assets load one per frame, 2 while playing; it is 0 after construction until reset
	 * runs, and then paint draws only the header and label.
	 */
	private int stage;
	/**
	 * Loading tick counter; tick 4 also computes the board anchor points.
	 */
	private int stageTicks;
	/**
	 * frameIndex counts frames in the current transition; frameLimit (8) is the length of most
	 * slides and frameMax (10) sets how long phase 8 holds before phase 9.
	 */
	private int frameIndex;
	private int frameLimit;
	private int frameMax;
	private boolean finished;
	private int labelIndex;
	private int labelX;
	private int labelY;
	private Sprite leftArrowSprite;
	private Sprite rightArrowSprite;
	private Sprite upArrowSprite;
	private Sprite downArrowSprite;
	private Sprite pegSprite;
	private Sprite pegSpriteAlt;
	private Image lockImage;
	private Image badgeImage;
	private Image pinImage;
	private Sprite yellowSprite;
	private Sprite redSprite;
	private Sprite dialSprite;
	/**
	 * currentRound starts at level and counts up; the game ends after the round numbered level - 1
	 * + roundCount, so roundCount rounds are played. totalRounds is shown in the corner counter
	 * and sets progress in generatePuzzle.
	 */
	private int level;
	private int totalRounds;
	private int roundCount;
	private int currentRound;
	private int hits;
	private int score;
	/**
	 * When true on a phase-4 frame, a new puzzle is generated and the flag flips; it flips back
	 * when the next round begins, so each round generates its puzzle once.
	 */
	private boolean toggleSwap;
	/**
	 * Snapshot of GameMidlet.remoteTime for networked role 0; paintTimer counts remoteTime down
	 * from it in phase 7.
	 */
	private int savedTime;
	/**
	 * Start times of each moving item, indexed by direction and item; -1 marks an item not yet
	 * scheduled. The second array serves the outward pass.
	 */
	private long[][] lastHitTimes;
	private long[][] lastHitTimesB;
	/**
	 * Start of the answer window; paintTimer measures elapsed time from it.
	 */
	private long phaseStartMs;
	/**
	 * elapsedMs is a scratch value; penaltyMs sums the answer times of correct answers and is
	 * subtracted in the score bonus.
	 */
	private long elapsedMs;
	private long penaltyMs;
	/**
	 * Time added by addTime; elapsed-time formulas subtract it and many steps reset it to zero.
	 */
	private long pausedMs;
	/**
	 * Start of the 500 ms holds in animState 2 and 4; -1 means the hold has not started yet.
	 */
	private long lockStartMs;
	/**
	 * Cycles 0..3 and is advanced by several drawing helpers; sprites use it directly as a frame,
	 * or as blinkTick / 2 == 0 to alternate frames 1 and 0 every two ticks.
	 */
	private int blinkTick;
	/**
	 * Set near the end of the keypad slide-out; paintCounterBottom then paints over the round
	 * counter in white.
	 */
	private boolean lastRowDone;
	private boolean firstPaint;
	private int spinFrame;
	/**
	 * Progress percentage at or below which generatePuzzle builds the simplest puzzle kind.
	 */
	private int timeLimit;
	/**
	 * timeBase is the ms it takes the timer bar to fill; timeMax is the ms after which phase 7
	 * gives up and moves to phase 9. Offline, between the two the full bar blinks.
	 */
	private int timeBase;
	private int timeMax;
	/**
	 * countdown is the number shown in phase 2, derived from shownCount (3) and the time since
	 * countStartMs.
	 */
	private int countdown;
	private int shownCount;
	private long countStartMs;
	private boolean wrongGuess;
	private long flashStartMs;
	private int blinkCount;
	/**
	 * Timer bar fill from 0 to 27 pixels, drawn in three 9-pixel colour bands.
	 */
	private int timerBarHeight;
	private boolean blinkFlag;
	/**
	 * Checks for which a fully matched row in the code variant has been shown; the row advances on
	 * the fifth check after the match.
	 */
	private int matchCount;
	/**
	 * 1-based keypad position whose digit is the right answer.
	 */
	private int maxGuess;
	/**
	 * Number of answer rows made by generateCode; rows beyond it stay zero.
	 */
	private int rowTotal;
	/**
	 * Ten rows of three cells, each 0 for empty or 1 or 2; answer is generated and guess is filled
	 * by keys in phase 7.
	 */
	private byte[][] answer;
	private byte[][] guess;
	/**
	 * Runs of direction indexes 0..3, each ended by -1; every difficulty level owns two
	 * consecutive runs, the first adding to the total and the second subtracting from it.
	 */
	private static int[] patternTable = new int[] { 3, -1, 2, -1,
			3, 2, -1,
			3, 2, -1,
			3, 2, -1,
			0, 1, -1,
			0, 1, -1,
			3, 2, -1,
			0, -1,
			3, 2, 1, -1,
			3, 2, 0, 1, -1,
			3, 2, 0, 1, -1
	};
	/**
	 * Running answer total of the current puzzle; picks from a level's first run add to it and
	 * picks from the second run subtract, with subtractions capped so it stays at or above zero.
	 */
	private int sequenceCount;
	/**
	 * Counts slots given the secret highlight that may still be given hasBonus.
	 */
	private int bonusCount;
	/**
	 * Per-slot arrays for up to five slots: level index into patternStarts, packed counts,
	 * sequence type, and the secret and bonus highlight flags.
	 */
	private int[] difficultyLevels;
	private int[] sequenceMasks;
	private int[] sequenceTypes;
	private boolean[] hasSecret;
	private boolean[] hasBonus;
	/**
	 * Simple puzzles show three keys instead of nine and use bonusCount as the answer total.
	 */
	private boolean simpleMode;
	/**
	 * Index in patternTable where each of the six difficulty levels begins.
	 */
	private int[] patternStarts;
	/**
	 * Per-slot animation step in paintBoard: 0 set up, 1 inward pass, 2 hold, 3 outward pass, 4
	 * hold then next slot, 5 both passes together.
	 */
	private int animState;
	/**
	 * Direction and item index of the highlighted inward item; used only while hasSecret is set
	 * for the slot.
	 */
	private int secretSlot;
	private int secretIndex;
	/**
	 * Direction and item index of the highlighted outward item; used only while hasBonus is set
	 * for the slot.
	 */
	private int bonusSlot;
	private int bonusIndex;
	/**
	 * Row being shown or answered in the code variant, slot being animated otherwise.
	 */
	private int currentSlot;
	/**
	 * Number of keypad keys: 3 in simpleMode, else 9.
	 */
	private int slotCount;
	/**
	 * Slots in the puzzle: 5, or 1 for the hardest kind.
	 */
	private int slotTotal;
	private int labelOffsetY;
	/**
	 * Select which 12-bit field of a mask packBits and unpackBits use; with the values set in the
	 * constructor, useHighBits picks the unshifted field and useLowBits the field 12 bits up.
	 */
	private boolean useHighBits;
	private boolean useLowBits;
	/**
	 * Maps a direction index to the stored secret or bonus direction; it is the identity here.
	 */
	private int[] colorOrder;
	/**
	 * Inward counts per direction from the unshifted field and outward counts from the shifted
	 * field of the current slot.
	 */
	private int[] redCounts;
	private int[] greenCounts;
	/**
	 * Cleared while any inward (A) or outward (B) item is still moving or a hold is running;
	 * animState advances only when both are true.
	 */
	private boolean canDrawA;
	private boolean canDrawB;
	/**
	 * Digit shown on the first key; key n shows digitBase + n - 1.
	 */
	private int digitBase;
	private static int[] digitValues;
	private int difficulty;
	private boolean hardMode;
	/**
	 * Height of the instruction bar: 42 in mode 0, where labels sit on two lines, else 22.
	 */
	private int rowHeight;

	/**
	 * Stores the round range and variant and sets defaults; the int parameter named unused is
	 * ignored. For difficulty 1 the timer takes 6000 ms to fill and stops at 12000 ms in both
	 * modes; otherwise hardMode gives 3000/6000 and normal 4000/8000. Offline the header label
	 * index is fixed per difficulty and written to GameMidlet.layoutSeed; in network mode it is
	 * read back from layoutSeed instead.
	 */
	CodeBreakCanvas(int level, int roundCount, int totalRounds, int unused, boolean hardMode, int difficulty) {
		this.frameIndex = 0;
		this.frameLimit = 8;
		this.frameMax = 10;
		this.hits = 0;
		this.score = 0;
		this.penaltyMs = 0L;
		this.pausedMs = 0L;
		this.labelPos = new int[] { 0, 0 };
		this.arrowPosA = new int[] { 0, 0 };
		this.arrowPosB = new int[] { 0, 0 };
		this.arrowPosC = new int[] { 0, 0 };
		this.arrowPosD = new int[] { 0, 0 };
		this.hintRectA = new int[] { 0, 0, 0, 0 };
		this.hintRectB = new int[] { 0, 0, 0, 0 };
		this.hintRectC = new int[] { 0, 0, 0, 0 };
		this.animA = false;
		this.animB = false;
		this.animC = false;
		this.dialStartA = new int[] { -1, -1 };
		this.dialStartB = new int[] { -1, -1 };
		this.dialStartC = new int[] { -1, -1 };
		this.randomFlagA = false;
		this.randomFlagB = false;
		this.randomFlagC = false;
		this.animStartA = -1L;
		this.animStartB = -1L;
		this.animStartC = -1L;
		this.labelX = 61;
		this.labelY = 116;
		this.lastHitTimes = new long[4][5];
		this.lastHitTimesB = new long[4][5];
		this.lockStartMs = -1L;
		this.blinkTick = 0;
		this.labelOffsetY = 0;
		this.useHighBits = true;
		// Derived from useHighBits, so the two flags always differ and inward and outward counts
		// land in separate fields.
		this.useLowBits = !this.useHighBits;
		this.colorOrder = new int[] { 0, 1, 2, 3 };
		this.redCounts = new int[] { 0, 0, 0, 0 };
		this.greenCounts = new int[] { 0, 0, 0, 0 };
		this.canDrawA = true;
		this.canDrawB = true;
		this.digitBase = 0;
		this.lastRowDone = false;
		this.firstPaint = true;
		this.spinFrame = 0;
		this.shownCount = 3;
		this.countStartMs = 0L;
		this.wrongGuess = false;
		this.flashStartMs = -1L;
		this.blinkCount = 0;
		this.blinkFlag = false;
		this.matchCount = 0;
		this.answer = new byte[10][3];
		this.guess = new byte[10][3];
		this.level = level;
		this.currentRound = level;
		this.totalRounds = totalRounds;
		this.roundCount = roundCount;
		// Networked role 0 seeds savedTime from GameMidlet.remoteTime, which paintTimer counts
		// down from in phase 7.
		if (GameMidlet.networkMode && GameMidlet.role == 0) {
			this.savedTime = GameMidlet.remoteTime;
		}
		this.toggleSwap = true;
		this.pausedMs = 0L;
		this.timeLimit = 30;
		this.difficultyLevels = new int[5];
		this.sequenceMasks = new int[5];
		this.sequenceTypes = new int[5];
		this.hasSecret = new boolean[5];
		this.hasBonus = new boolean[5];
		this.patternStarts = new int[6];
		this.hardMode = hardMode;
		this.difficulty = difficulty;
		if (this.difficulty == 1) {
			if (!GameMidlet.networkMode) {
				this.labelIndex = 173;
				GameMidlet.layoutSeed = 173;
			} else {
				this.labelIndex = GameMidlet.layoutSeed;
			}
			if (hardMode) {
				this.timeBase = 6000;
				this.timeMax = 12000;
			} else {
				this.timeBase = 6000;
				this.timeMax = 12000;
			}
		} else {
			if (!GameMidlet.networkMode) {
				this.labelIndex = 115;
				GameMidlet.layoutSeed = 115;
			} else {
				this.labelIndex = GameMidlet.layoutSeed;
			}
			if (hardMode) {
				this.timeBase = 3000;
				this.timeMax = 6000;
			} else {
				this.timeBase = 4000;
				this.timeMax = 8000;
			}
		}
		GameState.repaintNeeded = true;
	}

	/**
	 * Adds one GameState.tickMs to pausedMs per call; the argument is ignored. Elapsed-time
	 * calculations subtract pausedMs, so time added here does not count until pausedMs is next
	 * reset.
	 */
	public final void addTime(int unused) {
		this.pausedMs += GameState.tickMs;
	}

	/**
	 * Applies board size and layout mode without restarting the game; rowHeight is recomputed
	 * because every layout offset below depends on it.
	 */
	public final void setPosition(int width, int height, int mode) {
		this.width = width;
		this.height = height;
		this.mode = mode;
		this.rowHeight = this.mode == 0 ? 42 : 22;
	}

	/**
	 * Reads board size and mode from GameState and restarts at loading tick 0, stage 1, phase 0.
	 * It must run before paint does more than the header, since stage is 0 after construction.
	 */
	public final void reset() {
		this.width = GameState.boardWidth();
		this.height = GameState.boardHeight();
		this.mode = GameState.boardMode();
		this.rowHeight = this.mode == 0 ? 42 : 22;
		this.stageTicks = 0;
		this.stage = 1;
		this.finished = false;
		GameState.textFont.reset();
		this.phase = 0;
	}

	/**
	 * Drops every loaded image and sprite, including the shared ones in GameState, so a later
	 * loading stage fetches them again. Only when checkComplete has marked the game finished is
	 * the score stored: offline into the high-score tables of the current level and mode, in
	 * network mode into GameMidlet.scoreLog, each followed by its own status and event code.
	 */
	public final void release() {
		this.leftArrowSprite = null;
		this.rightArrowSprite = null;
		this.upArrowSprite = null;
		this.downArrowSprite = null;
		this.pegSprite = null;
		this.pegSpriteAlt = null;
		this.lockImage = null;
		this.badgeImage = null;
		this.pinImage = null;
		this.yellowSprite = null;
		this.redSprite = null;
		GameState.dotImage = null;
		GameState.lockImage = null;
		GameState.lampSprite = null;
		GameState.pegSprite = null;
		GameState.counterFrame = null;
		this.dialSprite = null;
		if (this.finished) {
			if (!GameMidlet.networkMode) {
				CodeBreakCanvas self = this;
				// Difficulty 1 writes the A tables and the top-score table hsTopA or hsTopB; other
				// difficulties use the B tables and hsTopC or hsTopD.
				if (self.difficulty == 1) {
					int count;
					// Keeps the last ten scores with their hint setting: append while fewer than
					// ten, otherwise shift entries 1..9 down to 0..8, dropping the oldest, and put
					// the new one at 9. The count keeps growing past ten, e.g. 10 becomes 11, and
					// still takes the full branch.
					if ((count = GameState.hsCountA[GameState.levelIndex][GameState.modeIndex]) < 10) {
						GameState.hsScoresA[GameState.levelIndex][GameState.modeIndex][count] = self.score;
						GameState.hsHintsA[GameState.levelIndex][GameState.modeIndex][count] = GameState.hintsOn;
						GameState.hsCountA[GameState.levelIndex][GameState.modeIndex]++;
					} else {
						for (int shift = 0; shift < 9; shift++) {
							GameState.hsScoresA[GameState.levelIndex][GameState.modeIndex][shift] = GameState.hsScoresA[GameState.levelIndex][GameState.modeIndex][shift + 1];
							GameState.hsHintsA[GameState.levelIndex][GameState.modeIndex][shift] = GameState.hsHintsA[GameState.levelIndex][GameState.modeIndex][shift + 1];
						}
						GameState.hsScoresA[GameState.levelIndex][GameState.modeIndex][9] = self.score;
						GameState.hsHintsA[GameState.levelIndex][GameState.modeIndex][9] = GameState.hintsOn;
						GameState.hsCountA[GameState.levelIndex][GameState.modeIndex] = count + 1;
					}
					// Slot 0 of the top table is overwritten with this score without comparing it
					// to the stored value.
					if (!self.hardMode) {
						GameState.hsTopA[GameState.levelIndex][GameState.modeIndex][0] = self.score;
					} else {
						GameState.hsTopB[GameState.levelIndex][GameState.modeIndex][0] = self.score;
					}
				} else {
					int count;
					if ((count = GameState.hsCountB[GameState.levelIndex][GameState.modeIndex]) < 10) {
						GameState.hsScoresB[GameState.levelIndex][GameState.modeIndex][count] = self.score;
						GameState.hsHintsB[GameState.levelIndex][GameState.modeIndex][count] = GameState.hintsOn;
						GameState.hsCountB[GameState.levelIndex][GameState.modeIndex]++;
					} else {
						for (int shift = 0; shift < 9; shift++) {
							GameState.hsScoresB[GameState.levelIndex][GameState.modeIndex][shift] = GameState.hsScoresB[GameState.levelIndex][GameState.modeIndex][shift + 1];
							GameState.hsHintsB[GameState.levelIndex][GameState.modeIndex][shift] = GameState.hsHintsB[GameState.levelIndex][GameState.modeIndex][shift + 1];
						}
						GameState.hsScoresB[GameState.levelIndex][GameState.modeIndex][9] = self.score;
						GameState.hsHintsB[GameState.levelIndex][GameState.modeIndex][9] = GameState.hintsOn;
						GameState.hsCountB[GameState.levelIndex][GameState.modeIndex] = count + 1;
					}
					if (!self.hardMode) {
						GameState.hsTopC[GameState.levelIndex][GameState.modeIndex][0] = self.score;
					} else {
						GameState.hsTopD[GameState.levelIndex][GameState.modeIndex][0] = self.score;
					}
				}
				// Offline results are saved through ScoreKeeper and signalled with code 203; the
				// network path uses 206.
				ScoreKeeper.record();
				GameMidlet.sendStatus(203);
				GameMidlet.sendEvent(203);
				GameMidlet.repaintPending = false;
			} else {
				GameMidlet.scoreLog[GameMidlet.scoreIndex] = this.score;
				GameMidlet.sendStatus(206);
				GameMidlet.sendEvent(206);
				GameMidlet.repaintPending = false;
			}
		}
	}

	/**
	 * Once paint has reached phase 11, requests the exit to screen 3, sets finished so release
	 * records the score, and returns 3; before that it returns -1 and changes nothing.
	 */
	public final int checkComplete() {
		CodeBreakCanvas self = this;
		if (self.phase == 11) {
			GameState.exitPending = false;
			GameState.screen = 3;
			GameState.screenAction = 2;
			GameMidlet.exitRequested = true;
			self.finished = true;
			return 3;
		}
		return -1;
	}

	/**
	 * Draws one frame and advances the game: clips to the board, draws header and footer (their
	 * results give topY and labelOffsetY), the instruction label and hint icon, then either one
	 * loading step or, in stage 2, the key handling and drawing of the current phase. Game state
	 * changes happen here, so each call is one tick.
	 */
	public final void paint(Graphics graphics) {
		GfxUtil.saveClip(graphics);
		GfxUtil.setClip(graphics, 0, 0, this.width, this.height);
		this.topY = GameMidlet.drawHeader(graphics, false, false);
		this.labelOffsetY = GameMidlet.drawFooter(graphics);
		TextFont labelFont = GameState.textFont;
		GameState.textFont.drawIndexed(graphics, this.labelIndex, this.width >> 5, labelFont.lineHeight / 3 + this.labelOffsetY, this.width, 4, 0);
		if (!GameMidlet.networkMode) {
			// The hint icon appears offline whenever hints are on and, in network mode, for every
			// role except 3.
			if (GameState.hintsOn) {
				int labelId;
				// The icon goes right after the label text: its x is the label's left margin
				// (width / 32) plus the text width, and its y centres it on a text line.
				int hintX = (this.width >> 5) + GameState.textFont.width(GameState.labelText(labelId = this.labelIndex).toCharArray());
				TextFont hintFont1 = GameState.textFont;
				TextFont hintFont2 = GameState.textFont;
				int hintY = hintFont1.lineHeight / 3 + ((hintFont2.lineHeight - GameMidlet.headerIcon.getHeight()) >> 1);
				GfxUtil.drawImage(graphics, GameMidlet.headerIcon, hintX, hintY + this.labelOffsetY);
			}
		} else if (GameState.hintsOn && GameMidlet.role != 3) {
			int labelId;
			int hintX = (this.width >> 5) + GameState.textFont.width(GameState.labelText(labelId = this.labelIndex).toCharArray());
			TextFont hintFont1 = GameState.textFont;
			TextFont hintFont2 = GameState.textFont;
			int hintY = hintFont1.lineHeight / 3 + ((hintFont2.lineHeight - GameMidlet.headerIcon.getHeight()) >> 1);
			GfxUtil.drawImage(graphics, GameMidlet.headerIcon, hintX, hintY + this.labelOffsetY);
		}
		// Loading: each call loads at most one asset chosen by stageTicks 0..16, skipping any
		// already present, so loading spreads over 17 frames while a spinner shows.
		switch (this.stage) {
			case 1: {
				Graphics gfxA = graphics;
				CodeBreakCanvas self = this;
				switch (self.stageTicks) {
					case 0:
						if (GameState.lockImage == null) {
							GameState.lockImage = ImageLoader.load(63, 16);
						}
						break;
					case 1:
						if (GameState.lampSprite == null) {
							GameState.lampSprite = new Sprite(61, 16, 4, 1);
						}
						break;
					case 2:
						if (GameState.pegSprite == null) {
							GameState.pegSprite = new Sprite(62, 16, 1, 5);
						}
						break;
					case 3:
						if (GameState.counterFrame == null) {
							GameState.counterFrame = ImageLoader.load(64, 16);
						}
						break;
					case 4:
						if (GameState.dotImage == null) {
							GameState.dotImage = ImageLoader.load(66, 16);
						}
						// Anchor points depend on the dot image size; for difficulty 1 a 10×8 dot
						// gives labelPos (105, 34) and arrowPosD (-15, 94).
						if (self.difficulty == 1) {
							self.labelPos[0] = 100 + (GameState.dotImage.getWidth() >> 1);
							self.labelPos[1] = 34 + (GameState.dotImage.getHeight() >> 1) - 4;
							self.arrowPosD[0] = self.labelPos[0] - 120;
							self.arrowPosD[1] = self.labelPos[1] + 60;
						} else {
							// Four arrow targets surround labelPos: A up-left and C down-right lie
							// on a line with slope 40/100, B up-right and D down-left on one with
							// slope 50/100, matching the two dot diagonals paintBoard draws (4 and
							// 5 pixels down per 10 across).
							self.labelPos[0] = 103 + (GameState.dotImage.getWidth() >> 1);
							self.labelPos[1] = 55 + (GameState.dotImage.getHeight() >> 1) - 4;
							self.arrowPosA[0] = self.labelPos[0] - 100;
							self.arrowPosA[1] = self.labelPos[1] - 40;
							self.arrowPosB[0] = self.labelPos[0] + 100;
							self.arrowPosB[1] = self.labelPos[1] - 50;
							self.arrowPosC[0] = self.labelPos[0] + 100;
							self.arrowPosC[1] = self.labelPos[1] + 40;
							self.arrowPosD[0] = self.labelPos[0] - 100;
							self.arrowPosD[1] = self.labelPos[1] + 50;
							// hardMode tracks run parallel to those lines: A and B copy the A–C
							// line shifted 44 up and 36 down, C copies the B–D line shifted 40
							// right and 32 down, the same offsets paintBoard uses for its extra
							// dot rows.
							if (self.hardMode) {
								self.hintRectA[0] = self.arrowPosA[0];
								self.hintRectA[1] = self.arrowPosA[1] - 44;
								self.hintRectA[2] = self.arrowPosC[0];
								self.hintRectA[3] = self.arrowPosC[1] - 44;
								self.hintRectB[0] = self.arrowPosA[0];
								self.hintRectB[1] = self.arrowPosA[1] + 36;
								self.hintRectB[2] = self.arrowPosC[0];
								self.hintRectB[3] = self.arrowPosC[1] + 36;
								self.hintRectC[0] = self.arrowPosB[0] + 40;
								self.hintRectC[1] = self.arrowPosB[1] + 32;
								self.hintRectC[2] = self.arrowPosD[0] + 40;
								self.hintRectC[3] = self.arrowPosD[1] + 32;
							}
						}
						break;
					case 5:
						if (self.leftArrowSprite == null) {
							self.leftArrowSprite = new Sprite(121, 21, 2, 1);
						}
						break;
					case 6:
						if (self.rightArrowSprite == null) {
							self.rightArrowSprite = new Sprite(122, 21, 2, 1);
						}
						break;
					case 7:
						if (self.upArrowSprite == null) {
							self.upArrowSprite = new Sprite(123, 21, 2, 1);
						}
						break;
					case 8:
						if (self.downArrowSprite == null) {
							self.downArrowSprite = new Sprite(124, 21, 2, 1);
						}
						break;
					case 9:
						if (self.pegSprite == null) {
							self.pegSprite = new Sprite(125, 21, 4, 1);
						}
						break;
					case 10:
						if (self.pegSpriteAlt == null) {
							self.pegSpriteAlt = new Sprite(126, 21, 4, 1);
						}
						break;
					case 11:
						if (self.lockImage == null) {
							self.lockImage = ImageLoader.load(127, 21);
						}
						break;
					case 12:
						if (self.badgeImage == null) {
							self.badgeImage = ImageLoader.load(128, 21);
						}
						break;
					case 13:
						if (self.pinImage == null) {
							self.pinImage = ImageLoader.load(129, 21);
						}
						break;
					case 14:
						if (self.yellowSprite == null) {
							self.yellowSprite = new Sprite(130, 21, 2, 1);
						}
						break;
					case 15:
						if (self.redSprite == null) {
							self.redSprite = new Sprite(131, 21, 2, 1);
						}
						break;
					case 16:
						if (self.dialSprite == null) {
							self.dialSprite = new Sprite(97, 19, 4, 1);
						}
						break;
				}
				// Seventeen calls (ticks 0..16) finish loading; the switch to stage 2 clears
				// pausedMs so play starts from zero.
				self.stageTicks++;
				if (self.stageTicks > 16) {
					self.stage = 2;
					self.pausedMs = 0L;
				}
				// Panel and spinner are centred on the board; spinFrame wraps at the spinner's
				// frame count.
				GfxUtil.drawImage(gfxA, GameState.panelImage, self.width - GameState.panelImage.getWidth() >> 1, self.height - GameState.panelImage.getHeight() >> 1);
				GameState.spinner.draw(gfxA, self.spinFrame, self.width - GameState.spinner.width() >> 1, self.height - GameState.spinner.height() >> 1);
				self.spinFrame = (self.spinFrame + 1) % GameState.spinner.frameCount();
				break;
			}
			case 2: {
				Graphics gfxA = graphics;
				CodeBreakCanvas self = this;
				// rowY is the top of the 104-pixel play band below the instruction bar; it is
				// passed as boardY to the drawing helpers, which subtract rowHeight again to get
				// back to topY.
				int rowY = self.topY + self.rowHeight;
				CodeBreakCanvas cv = self;
				// The two special key tests are folded into keyCode -7 and -6 before the phase
				// switch reads keyCode.
				if (GameState.keyDownSoft()) {
					GameState.keyCode = -7;
				}
				if (GameState.keyDownHard()) {
					GameState.keyCode = -6;
				}
				// Input is handled before drawing, so a phase change made here takes effect in the
				// drawing switch of the same frame.
				switch (cv.phase) {
					case 7:
						// Code variant: keys 1–3 (MIDP codes 49–51) put a 1 in column 0–2 of the
						// current row and keys 4–6 put a 2; a cell already set keeps its value, so
						// a choice cannot be changed.
						if (cv.difficulty == 1) {
							switch (GameState.keyCode) {
								case 49:
									if (cv.guess[cv.currentSlot][0] == 0) {
										cv.guess[cv.currentSlot][0] = 1;
									}
									break;
								case 50:
									if (cv.guess[cv.currentSlot][1] == 0) {
										cv.guess[cv.currentSlot][1] = 1;
									}
									break;
								case 51:
									if (cv.guess[cv.currentSlot][2] == 0) {
										cv.guess[cv.currentSlot][2] = 1;
									}
									break;
								case 52:
									if (cv.guess[cv.currentSlot][0] == 0) {
										cv.guess[cv.currentSlot][0] = 2;
									}
									break;
								case 53:
									if (cv.guess[cv.currentSlot][1] == 0) {
										cv.guess[cv.currentSlot][1] = 2;
									}
									break;
								case 54:
									if (cv.guess[cv.currentSlot][2] == 0) {
										cv.guess[cv.currentSlot][2] = 2;
									}
									break;
								default:
									break;
							}
						} else {
							// Digit keys 1–9 (MIDP codes 49–57) choose a keypad position; in
							// simpleMode only 1–3 count and larger choices are cleared back to 0.
							switch (GameState.keyCode) {
								case 49:
									cv.guessCursor = 1;
									break;
								case 50:
									cv.guessCursor = 2;
									break;
								case 51:
									cv.guessCursor = 3;
									break;
								case 52:
									cv.guessCursor = 4;
									break;
								case 53:
									cv.guessCursor = 5;
									break;
								case 54:
									cv.guessCursor = 6;
									break;
								case 55:
									cv.guessCursor = 7;
									break;
								case 56:
									cv.guessCursor = 8;
									break;
								case 57:
									cv.guessCursor = 9;
									break;
								default:
									break;
							}
							if (cv.simpleMode && cv.guessCursor > 3) {
								cv.guessCursor = 0;
							}
							// Any choice ends input. A correct one (equal to maxGuess) adds its
							// answer time, now − pausedMs − phaseStartMs, to penaltyMs; a wrong
							// one adds nothing.
							if (cv.guessCursor != 0) {
								if (GameMidlet.networkMode && GameMidlet.role == 0) {
									cv.savedTime = GameMidlet.remoteTime;
								}
								cv.phase = 8;
								if (cv.guessCursor == cv.maxGuess) {
									cv.elapsedMs = System.currentTimeMillis() - cv.pausedMs;
									cv.pausedMs = 0L;
									cv.penaltyMs += cv.elapsedMs - cv.phaseStartMs;
								}
							}
						}
						break;
					// While the result is shown, -7, -5, -4, the digit keys and the other listed
					// codes skip straight to the slide-out.
					case 8:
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
								cv.phase = 9;
								cv.frameIndex = 0;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				switch (this.phase) {
					// Opening band: during the first frameLimit/2 frames a 4-pixel line grows
					// outward from the centre, then the band grows from that line. Example with
					// width 240 and frameLimit 8: span 244, step 244/4 = 61, so frame 1 draws from
					// x 59 with width 122.
					case 0: {
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						int span = cv2.width + 4;
						if (cv2.frameIndex < cv2.frameLimit >> 1) {
							GfxUtil.drawTile(gfxB, (cv2.width >> 1) - span / (cv2.frameLimit >> 1) * cv2.frameIndex, cv2.topY + (cv2.rowHeight + 104 >> 1) - 2,
									span / (cv2.frameLimit >> 1) * cv2.frameIndex << 1, 4, GameState.bandTile);
							cv2.frameIndex++;
						} else {
							// With rowHeight 42 the full band is 146 high; frame 6 gives height
							// 146/4 × 2 = 73 centred on the middle line, and heights of 4 or less
							// are clamped to 4 and moved up 2 to stay on the line.
							int bandY = cv2.topY + (cv2.rowHeight + 104 >> 1) - (int) ((float) (cv2.rowHeight + 104 >> 1) / (cv2.frameLimit >> 1) * (cv2.frameIndex - (cv2.frameLimit >> 1)));
							int bandX = cv2.width + 4;
							int bandH;
							if ((bandH = (int) ((float) (cv2.rowHeight + 104) / (cv2.frameLimit >> 1) * (cv2.frameIndex - (cv2.frameLimit >> 1)))) <= 4) {
								bandH = 4;
								bandY -= 2;
							}
							GfxUtil.drawTile(gfxB, -2, bandY, bandX, bandH, GameState.bandTile);
							if (cv2.frameIndex < cv2.frameLimit - 1) {
								cv2.frameIndex++;
							} else {
								cv2.frameIndex = 0;
								cv2.phase = 1;
							}
						}
						break;
					}
					// Countdown panel slides in from the right: slideX = width − width/8 ×
					// frameIndex reaches 0 at frame 8, and the countdown clock then starts.
					case 1: {
						int bandX = rowY;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						int slideX = this.width - (int) ((float) cv2.width / cv2.frameLimit * cv2.frameIndex);
						cv2.drawPanel(gfxB, false);
						GfxUtil.drawImage(gfxB, GameState.panelImage, slideX + (cv2.width >> 1) - (GameState.panelImage.getWidth() >> 1),
								bandX - cv2.rowHeight + (cv2.rowHeight + 104 >> 1) - (GameState.panelImage.getHeight() >> 1));
						GameState.numberFont.drawText(gfxB, GameState.numberFont.toChars(new StringBuffer().append(cv2.shownCount).append("").toString()),
								slideX + (cv2.width >> 1) - (GameState.numberFont.width(new StringBuffer().append(cv2.countdown).append("").toString()) >> 1),
								bandX - cv2.rowHeight + (cv2.rowHeight + 104 >> 1) - (GameState.numberFont.height() >> 1));
						if (cv2.frameIndex < cv2.frameLimit) {
							cv2.frameIndex++;
						} else {
							cv2.frameIndex = 0;
							cv2.phase = 2;
							cv2.countStartMs = System.currentTimeMillis();
							cv2.pausedMs = 0L;
						}
						break;
					}
					// Countdown: the number shown is shownCount minus whole seconds since
					// countStartMs (less pausedMs), e.g. 1.4 s gives 3 − 1 = 2; at 0 it moves to
					// phase 3. The start sound plays on the first frame only.
					case 2: {
						if (this.firstPaint) {
							SoundPlayer.play(2, 0);
							this.firstPaint = false;
						}
						int bandX = rowY;
						int slideX = 0;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						this.countdown = (int) (cv2.shownCount - (System.currentTimeMillis() - cv2.countStartMs - cv2.pausedMs) / 1000L);
						cv2.drawPanel(gfxB, false);
						GfxUtil.drawImage(gfxB, GameState.panelImage, 0 + (cv2.width >> 1) - (GameState.panelImage.getWidth() >> 1),
								bandX - cv2.rowHeight + (cv2.rowHeight + 104 >> 1) - (GameState.panelImage.getHeight() >> 1));
						GameState.numberFont.drawText(gfxB, GameState.numberFont.toChars(new StringBuffer().append(cv2.countdown).append("").toString()),
								0 + (cv2.width >> 1) - (GameState.numberFont.width(new StringBuffer().append(cv2.countdown).append("").toString()) >> 1),
								bandX - cv2.rowHeight + (cv2.rowHeight + 104 >> 1) - (GameState.numberFont.height() >> 1));
						if (cv2.countdown <= 0) {
							cv2.frameIndex = 0;
							cv2.countdown = 0;
							cv2.phase = 3;
							cv2.countStartMs = System.currentTimeMillis();
						}
						break;
					}
					// The panel slides out to the left over frameLimit frames, still showing the
					// last countdown value.
					case 3: {
						int bandX = rowY;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						int slideX = -(int) ((float) this.width / cv2.frameLimit * cv2.frameIndex);
						cv2.drawPanel(gfxB, false);
						GfxUtil.drawImage(gfxB, GameState.panelImage, slideX + (cv2.width >> 1) - (GameState.panelImage.getWidth() >> 1),
								bandX - cv2.rowHeight + (cv2.rowHeight + 104 >> 1) - (GameState.panelImage.getHeight() >> 1));
						GameState.numberFont.drawText(gfxB, GameState.numberFont.toChars(new StringBuffer().append(cv2.countdown).append("").toString()),
								slideX + (cv2.width >> 1) - (GameState.numberFont.width(new StringBuffer().append(cv2.countdown).append("").toString()) >> 1),
								bandX - cv2.rowHeight + (cv2.rowHeight + 104 >> 1) - (GameState.numberFont.height() >> 1));
						if (cv2.frameIndex < cv2.frameLimit) {
							cv2.frameIndex++;
						} else {
							cv2.frameIndex = 0;
							cv2.phase = 4;
							cv2.pausedMs = 0L;
						}
						break;
					}
					// Board slide-in. On the first frame of each round a new puzzle is built for
					// the variant and wrongGuess cleared; the board then moves in from 1.5 widths
					// to 0, e.g. width 240 starts at 360 and moves 45 per frame.
					case 4: {
						this.paintCounterBottom(gfxA);
						this.paintTimer(gfxA);
						int bandX = rowY;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						if (this.toggleSwap) {
							CodeBreakCanvas cv3 = cv2;
							cv2.wrongGuess = false;
							if (cv3.difficulty == 1) {
								cv3.generateCode();
							} else {
								cv3.generatePuzzle();
							}
							cv2.toggleSwap = !cv2.toggleSwap;
						}
						int slideX = (cv2.width >> 1) * 3 - (int) ((float) ((cv2.width >> 1) * 3) / cv2.frameLimit * cv2.frameIndex);
						GameState.setFlag(-1, 3);
						cv2.drawPanel(gfxB, false);
						cv2.paintSequence(gfxB, slideX, bandX);
						if (cv2.frameIndex < cv2.frameLimit) {
							cv2.frameIndex++;
						} else {
							cv2.frameIndex = 0;
							cv2.phase = 5;
							cv2.pausedMs = 0L;
						}
						break;
					}
					// Sequence display: the board helper animates and itself moves to phase 6 once
					// every row or slot has been shown.
					case 5: {
						this.paintCounterBottom(gfxA);
						this.paintTimer(gfxA);
						int bandX = rowY;
						int slideX = 0;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						GameState.setFlag(-1, 3);
						cv2.drawPanel(gfxB, false);
						cv2.paintSequence(gfxB, 0, bandX);
						break;
					}
					// Keypad slide-in: for the first half only the band is drawn; then the
					// instruction bar grows toward rowHeight while the board leaves to the left
					// and the keypad enters from the right. Drawing is clipped to each region
					// here, which is why the board helpers skip their own clip in phase 6.
					case 6: {
						this.paintCounterBottom(gfxA);
						this.paintTimer(gfxA);
						int bandX = rowY;
						int slideX = 0;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						GameState.setFlag(-1, 3);
						int panelX = cv2.width + 4;
						if (cv2.frameIndex >= cv2.frameLimit >> 1) {
							int panelY = cv2.topY;
							int panelH;
							if ((panelH = (int) ((float) cv2.rowHeight / (cv2.frameLimit >> 1) * (cv2.frameIndex - (cv2.frameLimit >> 1)))) <= 4) {
								panelH = 4;
							}
							GfxUtil.drawTile(gfxB, -2, panelY, panelX, panelH, GameState.panelTile);
							GfxUtil.saveClip(gfxB);
							GfxUtil.setClip(gfxB, 0, panelY + 2, cv2.width, panelH - 4);
							cv2.paintPanel(gfxB, 0, cv2.topY - (cv2.rowHeight - panelH) / 2, panelH - 4);
							GfxUtil.restoreClip(gfxB);
							GfxUtil.drawTile(gfxB, -2, panelY + panelH, panelX, cv2.rowHeight - panelH + 104, GameState.bandTile);
							GfxUtil.saveClip(gfxB);
							GfxUtil.setClip(gfxB, 0, panelY + panelH + 2, cv2.width, cv2.rowHeight - panelH + 104 - 4);
							cv2.paintSequence(gfxB, -(int) ((float) ((cv2.width >> 1) * 3) / cv2.frameLimit * cv2.frameIndex), bandX);
							GfxUtil.restoreClip(gfxB);
						} else {
							GfxUtil.drawTile(gfxB, -2, cv2.topY, panelX, cv2.rowHeight + 104, GameState.bandTile);
							GfxUtil.saveClip(gfxB);
							GfxUtil.setClip(gfxB, 0, cv2.topY + 2, cv2.width, cv2.rowHeight + 104 - 4);
							cv2.paintSequence(gfxB, -(int) ((float) ((cv2.width >> 1) * 3) / cv2.frameLimit * cv2.frameIndex), bandX);
							GfxUtil.restoreClip(gfxB);
						}
						cv2.paintCounter(gfxB, cv2.width - (int) ((float) cv2.width / cv2.frameLimit * cv2.frameIndex), bandX);
						if (cv2.frameIndex < cv2.frameLimit) {
							cv2.frameIndex++;
						} else {
							// currentSlot goes back to 0 for input; a nonzero guessCursor skips
							// input and goes straight to the result.
							cv2.currentSlot = 0;
							cv2.frameIndex = 0;
							if (cv2.guessCursor == 0) {
								cv2.phase = 7;
							} else {
								cv2.phase = 8;
							}
						}
						break;
					}
					// Waiting for input: the key handling above and paintTimer on timeout leave
					// this phase; in the code variant paintCounter also does when a row is wrong
					// or every row matched.
					case 7: {
						this.paintCounterBottom(gfxA);
						this.paintTimer(gfxA);
						int bandX = rowY;
						int slideX = 0;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						GameState.setFlag(-1, 3);
						cv2.paintBar(gfxB);
						cv2.paintPanel(gfxB, 0, cv2.topY, cv2.rowHeight);
						cv2.drawPanel(gfxB, true);
						cv2.paintCounter(gfxB, 0, bandX);
						break;
					}
					// Result display for frameMax + 1 frames unless a key cuts it short.
					case 8: {
						this.paintCounterBottom(gfxA);
						this.paintTimer(gfxA);
						int bandX = rowY;
						int slideX = 0;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						GameState.setFlag(4, 3);
						cv2.paintBar(gfxB);
						cv2.paintPanel(gfxB, 0, cv2.topY, cv2.rowHeight);
						cv2.drawPanel(gfxB, true);
						cv2.paintCounter(gfxB, 0, bandX);
						if (cv2.frameIndex < cv2.frameMax) {
							cv2.frameIndex++;
						} else {
							cv2.phase = 9;
							cv2.frameIndex = 0;
						}
						break;
					}
					// Keypad slide-out while the bar shrinks back; after frameLimit frames the
					// round is scored and the next phase chosen.
					case 9: {
						this.paintCounterBottom(gfxA);
						this.paintTimer(gfxA);
						int bandX = rowY;
						int slideX = 0;
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						int panelX = cv2.width + 4;
						if (cv2.frameIndex < cv2.frameLimit) {
							int panelY = cv2.topY;
							int panelH;
							// Bar height shrinks toward 4 pixels: with rowHeight 42 and frame 3 it
							// is 42/8 × 4 = 21.
							if ((panelH = (int) ((float) cv2.rowHeight / cv2.frameLimit * (cv2.frameLimit - cv2.frameIndex - 1))) <= 4) {
								panelH = 4;
							}
							GfxUtil.drawTile(gfxB, -2, panelY, panelX, panelH, GameState.panelTile);
							GfxUtil.saveClip(gfxB);
							GfxUtil.setClip(gfxB, 0, panelY + 2, cv2.width, panelH - 4);
							cv2.paintPanel(gfxB, 0, cv2.topY - (cv2.rowHeight - panelH) / 2, panelH - 4);
							GfxUtil.restoreClip(gfxB);
							GfxUtil.drawTile(gfxB, -2, panelY + panelH, panelX, cv2.rowHeight - panelH + 104, GameState.bandTile);
						} else {
							GfxUtil.drawTile(gfxB, -2, cv2.topY, panelX, cv2.rowHeight + 104, GameState.bandTile);
						}
						int boardX = -(int) ((float) cv2.width / cv2.frameLimit * cv2.frameIndex);
						GameState.setFlag(-1, 3);
						cv2.paintCounter(gfxB, boardX, bandX);
						if (cv2.frameIndex < cv2.frameLimit) {
							cv2.frameIndex++;
							// From frame 7 on, the round counter is blanked.
							if (cv2.frameIndex >= cv2.frameLimit - 1) {
								cv2.lastRowDone = true;
							}
						} else {
							// The code variant counts a hit only when the last row's guess equals
							// its answer; the other variant needs the chosen key to be maxGuess.
							if (cv2.difficulty == 1) {
								if (cv2.guess[cv2.rowTotal - 1][0] == cv2.answer[cv2.rowTotal - 1][0]
										&& cv2.guess[cv2.rowTotal - 1][1] == cv2.answer[cv2.rowTotal - 1][1]
										&& cv2.guess[cv2.rowTotal - 1][2] == cv2.answer[cv2.rowTotal - 1][2]) {
									cv2.hits++;
									cv2.wrongGuess = false;
								} else {
									cv2.wrongGuess = true;
								}
							} else if (cv2.guessCursor == cv2.maxGuess) {
								cv2.hits++;
								cv2.wrongGuess = false;
							} else {
								cv2.wrongGuess = true;
							}
							cv2.frameIndex = 0;
							// Another round follows while currentRound < level − 1 + roundCount;
							// e.g. level 1 and roundCount 5 play rounds 1 to 5. In network mode
							// role 0 stops early once remoteTime is negative and flags the state
							// change.
							if (cv2.currentRound < cv2.level - 1 + cv2.roundCount) {
								if (GameMidlet.networkMode) {
									if (GameMidlet.role == 0 && GameMidlet.remoteTime < 0) {
										cv2.phase = 10;
										GameMidlet.stateChanged = true;
									} else {
										cv2.phase = 4;
										cv2.currentRound++;
										cv2.toggleSwap = !cv2.toggleSwap;
										cv2.lastRowDone = false;
									}
								} else {
									cv2.phase = 4;
									cv2.currentRound++;
									cv2.toggleSwap = !cv2.toggleSwap;
									cv2.lastRowDone = false;
								}
							} else {
								// Score: 100/roundCount per hit plus a time bonus of
								// 100/roundCount/2 × (timeBase × hits − penaltyMs)/1000 /
								// roundCount, clamped to 0..100. Example: 5 rounds, 4 hits,
								// timeBase 4000 and penaltyMs 10000 give 80 + 10 × 6 / 5 = 92.
								// Slow answers can make the bonus negative.
								float bonus = 100.0F / cv2.roundCount / 2.0F * ((cv2.timeBase * cv2.hits - cv2.penaltyMs) / 1000.0F) / cv2.roundCount;
								cv2.score = (int) (100.0F / cv2.roundCount * cv2.hits);
								cv2.score = (int) (cv2.score + bonus);
								if (cv2.score > 100) {
									cv2.score = 100;
								} else if (cv2.score < 0) {
									cv2.score = 0;
								}
								cv2.phase = 10;
							}
							// Networked role 2 ends the game at the first wrong or timed-out
							// answer, scoring the same way.
							if (GameMidlet.role == 2 && cv2.wrongGuess && GameMidlet.networkMode) {
								cv2.phase = 10;
								GameMidlet.stateChanged = true;
								float bonus = 100.0F / cv2.roundCount / 2.0F * ((cv2.timeBase * cv2.hits - cv2.penaltyMs) / 1000.0F) / cv2.roundCount;
								cv2.score = (int) (100.0F / cv2.roundCount * cv2.hits);
								cv2.score = (int) (cv2.score + bonus);
								if (cv2.score > 100) {
									cv2.score = 100;
								} else if (cv2.score < 0) {
									cv2.score = 0;
								}
							}
							// Cleared for the next round; phase 6 relies on it being 0 to open
							// input.
							cv2.guessCursor = 0;
						}
						this.pausedMs = 0L;
						break;
					}
					// Closing band, the reverse of phase 0: the band shrinks to a 4-pixel line,
					// which then narrows to the centre; the last frame sets phase 11 for
					// checkComplete.
					case 10: {
						Graphics gfxB = gfxA;
						CodeBreakCanvas cv2 = this;
						int span = cv2.width + 4;
						if (cv2.frameIndex < cv2.frameLimit >> 1) {
							int bandY = cv2.topY + (cv2.rowHeight + 104 >> 1) - (int) ((float) (cv2.rowHeight + 104 >> 1) / (cv2.frameLimit >> 1) * ((cv2.frameLimit >> 1) - cv2.frameIndex - 1))
									- 2;
							int bandX = cv2.width + 4;
							int bandH;
							if ((bandH = (int) ((float) (cv2.rowHeight + 104) / (cv2.frameLimit >> 1) * ((cv2.frameLimit >> 1) - cv2.frameIndex - 1))) <= 4) {
								bandH = 4;
								bandY -= 2;
							}
							GfxUtil.drawTile(gfxB, -2, bandY, bandX, bandH, GameState.bandTile);
							cv2.frameIndex++;
						} else {
							GfxUtil.drawTile(gfxB, (cv2.width >> 1) - span / (cv2.frameLimit >> 1) * ((cv2.frameLimit >> 1) - (cv2.frameIndex - (cv2.frameLimit >> 1)) - 1),
									cv2.topY + (cv2.rowHeight + 104 >> 1) - 2,
									span / (cv2.frameLimit >> 1) * ((cv2.frameLimit >> 1) - (cv2.frameIndex - (cv2.frameLimit >> 1)) - 1) << 1, 4, GameState.bandTile);
							if (cv2.frameIndex < cv2.frameLimit - 1) {
								cv2.frameIndex++;
							} else {
								cv2.frameIndex = 0;
								cv2.phase = 11;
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
		GfxUtil.restoreClip(graphics);
	}

	/**
	 * Instruction bar background across the full width, 2 pixels past each edge.
	 */
	private void paintBar(Graphics graphics) {
		GfxUtil.drawTile(graphics, -2, this.topY, this.width + 4, this.rowHeight, GameState.panelTile);
	}

	/**
	 * Instruction text in the bar starting at boardY. Code variant: labels 195 and 196 side by
	 * side, centred as a pair, or in mode 0 on two left-aligned lines at +14 and +28. Other
	 * variant: label labelX, a blinking arrow sprite and label labelY; labelX and labelY are text
	 * indices here, not coordinates.
	 */
	private void paintPanel(Graphics graphics, int boardX, int boardY, int boardH) {
		if (this.difficulty == 1) {
			int rowY = boardY;
			int originX = boardX;
			Graphics gfxA = graphics;
			CodeBreakCanvas self = this;
			int spaceW = GameState.labelFont.width(GameState.labelFont.toChars(" "));
			int textW1 = GameState.labelFont.width(GameState.labelText(195).toCharArray());
			int textW2 = GameState.labelFont.width(GameState.labelText(196).toCharArray());
			if (self.mode != 0) {
				int totalW = textW1 + spaceW + textW2;
				TextFont hintFont;
				GameState.labelFont.drawIndexed(gfxA, 195, originX + (self.width >> 1) - (totalW >> 1), rowY + 11 - ((hintFont = GameState.labelFont).lineHeight >> 1), self.width, 4, 0);
				TextFont hintFont2;
				GameState.labelFont.drawIndexed(gfxA, 196, originX + (self.width >> 1) - (totalW >> 1) + (textW1 + spaceW), rowY + 11 - ((hintFont2 = GameState.labelFont).lineHeight >> 1),
						self.width, 4, 0);
			} else {
				TextFont hintFont;
				GameState.labelFont.drawIndexed(gfxA, 195, originX, rowY + 14 - ((hintFont = GameState.labelFont).lineHeight >> 1), self.width, 2, 0);
				TextFont hintFont2;
				GameState.labelFont.drawIndexed(gfxA, 196, originX, rowY + 28 - ((hintFont2 = GameState.labelFont).lineHeight >> 1), self.width, 2, 0);
			}
		} else {
			int rowY = boardY;
			int originX = boardX;
			Graphics gfxA = graphics;
			CodeBreakCanvas self = this;
			int spaceW = GameState.labelFont.width(GameState.labelFont.toChars(" "));
			int textW1 = GameState.labelFont.width(GameState.labelText(self.labelX).toCharArray());
			int textW2 = GameState.labelFont.width(GameState.labelText(self.labelY).toCharArray());
			Sprite arrow;
			// simpleMode shows yellowSprite in place of the right arrow.
			if (self.simpleMode) {
				arrow = self.yellowSprite;
			} else {
				arrow = self.rightArrowSprite;
			}
			// Mode 0 centres labelX and the arrow on the first line and puts labelY left-aligned
			// 14 pixels lower; other modes centre all three on one line, widths summed with a
			// space between each.
			if (self.mode == 0) {
				rowY += 14;
				int totalW = textW1 + spaceW + arrow.width();
				TextFont hintFont;
				GameState.labelFont.drawIndexed(gfxA, self.labelX, (self.width >> 1) - (totalW >> 1) + originX, rowY - ((hintFont = GameState.labelFont).lineHeight >> 1), self.width, 4, 0);
				arrow.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, (self.width >> 1) - (totalW >> 1) + originX + (0 + (textW1 + spaceW)), rowY - (arrow.height() >> 1));
				rowY += 14;
				TextFont hintFont2;
				GameState.labelFont.drawIndexed(gfxA, self.labelY, originX, rowY - ((hintFont2 = GameState.labelFont).lineHeight >> 1), self.width, 2, 0);
			} else {
				rowY += 11;
				int totalW = textW1 + spaceW + arrow.width() + spaceW + textW2;
				TextFont hintFont;
				GameState.labelFont.drawIndexed(gfxA, self.labelX, (self.width >> 1) - (totalW >> 1) + originX, rowY - ((hintFont = GameState.labelFont).lineHeight >> 1), self.width, 4, 0);
				int arrowX = 0 + (textW1 + spaceW);
				arrow.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, (self.width >> 1) - (totalW >> 1) + originX + arrowX, rowY - (arrow.height() >> 1));
				int textX = arrowX + (arrow.width() + spaceW);
				TextFont hintFont2;
				GameState.labelFont.drawIndexed(gfxA, self.labelY, (self.width >> 1) - (totalW >> 1) + originX + textX, rowY - ((hintFont2 = GameState.labelFont).lineHeight >> 1),
						self.width, 4, 0);
			}
			// Only this variant advances blinkTick here, once per call.
			self.blinkTick = (self.blinkTick + 1) % 4;
		}
	}

	/**
	 * lowerOnly leaves the bar alone and repaints only the 104-pixel band below it; otherwise bar
	 * area and band are covered together.
	 */
	private void drawPanel(Graphics graphics, boolean lowerOnly) {
		int panelY = this.topY;
		if (lowerOnly) {
			GfxUtil.drawTile(graphics, -2, panelY + this.rowHeight, this.width + 4, 104, GameState.bandTile);
			return;
		}
		GfxUtil.drawTile(graphics, -2, panelY, this.width + 4, this.rowHeight + 104, GameState.bandTile);
	}

	/**
	 * Code-variant board: three columns of dot paths, each shifted 30 right and 12 down from the
	 * previous, with a lock, pin and numbered dial per column. In phase 5 the current answer row
	 * is animated one cell per column, and after 3333 ms the next row follows; once all rows are
	 * shown it switches to phase 6. Other difficulties go to paintBoard.
	 */
	private void paintSequence(Graphics graphics, int boardX, int boardY) {
		if (this.difficulty == 1) {
			int rowY = boardY;
			int originX = boardX;
			Graphics gfxA = graphics;
			CodeBreakCanvas self = this;
			long now = System.currentTimeMillis();
			// baseX and baseY centre the board: 111 left of the middle and 53 above the band's
			// vertical middle.
			int baseX = originX + (self.width >> 1) - 111;
			int baseY = rowY - self.rowHeight + (self.rowHeight + 104 >> 1) - 53;
			// Each row's clock starts on its first phase-5 frame; -1 marks it not started.
			if (self.phase == 5 && self.flashStartMs == -1L) {
				self.flashStartMs = System.currentTimeMillis();
				self.pausedMs = 0L;
			}
			// Elapsed time of the current row minus pausedMs; it is only read while flashStartMs
			// is set or phase is 5.
			int elapsed = (int) (now - self.flashStartMs - self.pausedMs);
			// Phase 6 already clips the caller region, so the own clip is skipped there.
			if (self.phase != 6) {
				GfxUtil.saveClip(gfxA);
				GfxUtil.setClip(gfxA, 0, rowY - self.rowHeight + 2, self.width, self.rowHeight + 104 - 4);
			}
			for (int col = 0; col < 3; col++) {
				for (int step = 2; step <= 12; step++) {
					if (step == 2) {
						if (col == 0) {
							GfxUtil.drawImage(gfxA, GameState.dotImage, baseX + 100 - 10 * (step - 2) - 20 + col * 10 * 3,
									baseY + 34 + 5 * (step - 2) - 8 + col * 4 * 3);
							GfxUtil.drawImage(gfxA, GameState.dotImage, baseX + 100 - 10 * (step - 1) - 20 + col * 10 * 3,
									baseY + 34 + 5 * (step - 1) - 8 + col * 4 * 3);
							GfxUtil.drawImage(gfxA, GameState.dotImage, baseX + 100 - step * 10 - 20 + col * 10 * 3,
									baseY + 34 + step * 5 - 8 + col * 4 * 3);
						}
						GfxUtil.drawImage(gfxA, GameState.dotImage, baseX + 100 - step * 10 - 10 + col * 10 * 3, baseY + 34 + step * 5 - 4 + col * 4 * 3);
					}
					GfxUtil.drawImage(gfxA, GameState.dotImage, baseX + 100 - step * 10 + col * 10 * 3, baseY + 34 + step * 5 + col * 4 * 3);
					if (step == 2) {
						GfxUtil.drawImage(gfxA, GameState.dotImage, baseX + 100 - step * 10 + 10 + col * 10 * 3, baseY + 34 + step * 5 + 4 + col * 4 * 3);
						if (col == 2) {
							for (int k = 4; k >= 0; k--) {
								if (k == 4) {
									GfxUtil.drawImage(gfxA, GameState.dotImage, baseX + 100 - 10 * (step - k) + 10 + col * 10 * 3,
											baseY + 34 + 5 * (step - k) + 4 + col * 4 * 3);
								}
								GfxUtil.drawImage(gfxA, GameState.dotImage, baseX + 100 - 10 * (step - k) + 20 + col * 10 * 3,
										baseY + 34 + 5 * (step - k) + 8 + col * 4 * 3);
							}
						}
					}
				}
				GfxUtil.drawImage(gfxA, self.lockImage, baseX + 73 + col * 10 * 3, baseY + 32 + col * 4 * 3);
				// Cells animate for 2833 ms: a 1 travels from arrowPosD to labelPos with the down
				// arrow, a 2 the other way with the left arrow, and a 0 shows nothing.
				if (self.phase == 5 && elapsed < 2833) {
					int stepTime = elapsed;
					int rowIdx = col;
					int originY = baseY;
					int originXx = baseX;
					Graphics gfxB = gfxA;
					CodeBreakCanvas cv = self;
					Sprite srcA = null;
					Sprite srcB = null;
					int offX = 0;
					int offY = 0;
					int[] startPos = cv.labelPos;
					int[] endPos = cv.arrowPosD;
					// progress grows 0.04 per ms and reaches 100 at 2500 ms; position = start +
					// delta × progress/100, so with dx −120 and 1250 ms (progress 50) the arrow
					// sits 60 left of its start.
					float progress = 0.04F * stepTime;
					switch (cv.answer[cv.currentSlot][rowIdx]) {
						case 1:
							startPos = cv.arrowPosD;
							endPos = cv.labelPos;
							srcA = cv.downArrowSprite;
							offX = -((srcB = cv.pegSprite).width() >> 3) * 11;
							offY = srcB.height() >> 2;
							break;
						case 2:
							startPos = cv.labelPos;
							endPos = cv.arrowPosD;
							srcA = cv.leftArrowSprite;
							offX = (srcB = cv.pegSprite).width() >> 1;
							offY = -srcB.height();
							break;
						default:
							break;
					}
					if (cv.answer[cv.currentSlot][rowIdx] != 0) {
						int dx = endPos[0] - startPos[0];
						int dy = endPos[1] - startPos[1];
						int px = (int) (startPos[0] + (float) dx / 100.0F * progress);
						int py = (int) (startPos[1] + (float) dy / 100.0F * progress);
						// Layering: for a 2 the peg is drawn under the arrow, for a 1 over it.
						if (cv.answer[cv.currentSlot][rowIdx] == 2) {
							srcB.draw(gfxB, cv.blinkTick, originXx + px + offX + rowIdx * 10 * 3, originY + py + offY + rowIdx * 4 * 3);
						}
						srcA.draw(gfxB, cv.blinkTick / 2 == 0 ? 1 : 0, originXx + px - (srcA.width() >> 1) + rowIdx * 10 * 3, originY + py - (srcA.height() >> 1) + rowIdx * 4 * 3);
						if (cv.answer[cv.currentSlot][rowIdx] == 1) {
							srcB.draw(gfxB, cv.blinkTick, originXx + px + offX + rowIdx * 10 * 3, originY + py + offY + rowIdx * 4 * 3);
						}
					}
				}
				if (col == 2) {
					GfxUtil.drawImage(gfxA, self.badgeImage, baseX + 73 + self.pinImage.getWidth() - self.badgeImage.getWidth() + col * 10 * 3, baseY + 29 + col * 4 * 3);
				}
				GfxUtil.drawImage(gfxA, self.pinImage, baseX + 73 + col * 10 * 3, baseY + col * 4 * 3);
				self.dialSprite.draw(gfxA, col, baseX + 73 + col * 10 * 3 + (self.pinImage.getWidth() >> 1) - (self.dialSprite.width() >> 1),
						baseY + col * 4 * 3 + (self.dialSprite.height() >> 1));
			}
			GfxUtil.drawImage(gfxA, GameState.counterFrame, baseX + 55 - (GameState.counterFrame.getWidth() >> 1), baseY + 15);
			// The row counter shows the 1-based row, held at rowTotal once currentSlot has run
			// past the end: rowTotal 3 with currentSlot 3 shows 3, not 4.
			int shownIdx;
			if ((shownIdx = self.currentSlot + 1) > self.rowTotal) {
				shownIdx--;
			}
			GameState.hintFont.drawText(gfxA, GameState.hintFont.toChars(new StringBuffer().append(shownIdx).append("").toString()),
					baseX + 55 - (GameState.hintFont.width(new StringBuffer().append(shownIdx).append("").toString()) >> 1),
					baseY + 15 + GameState.counterFrame.getHeight() / 3 - GameState.hintFont.height());
			GameState.hintFont.drawText(gfxA, GameState.hintFont.toChars(new StringBuffer().append(self.rowTotal).append("").toString()),
					baseX + 55 - (GameState.hintFont.width(new StringBuffer().append(self.rowTotal).append("").toString()) >> 1),
					baseY + 15 + (GameState.counterFrame.getHeight() / 3 << 1));
			if (self.phase != 6) {
				GfxUtil.restoreClip(gfxA);
			}
			// After 3333 ms the next row is due; its clock is cleared so it starts fresh on the
			// next phase-5 frame.
			if (self.flashStartMs != -1L && elapsed > 3333) {
				self.currentSlot++;
				self.pausedMs = 0L;
				self.flashStartMs = -1L;
			}
			// This also runs while phase 6 draws with currentSlot still at the end, refreshing
			// phaseStartMs each frame until phase 6 resets currentSlot, so the answer timer
			// effectively starts on phase 6's last frame.
			if (self.currentSlot >= self.rowTotal) {
				self.phase = 6;
				self.phaseStartMs = System.currentTimeMillis();
			}
			self.blinkTick = (self.blinkTick + 1) % 4;
		} else {
			this.paintBoard(graphics, boardX, boardY);
		}
	}

	/**
	 * Board for the non-code variant: optional hardMode background tracks, two dot diagonals
	 * through the centre with lock, badge and pin, and in phase 5 the per-slot animation in which
	 * counted items travel between labelPos and the four arrow targets. It switches to phase 6
	 * when every slot is done.
	 */
	private void paintBoard(Graphics graphics, int boardX, int boardY) {
		int baseX = boardX + (this.width >> 1) - 111;
		int baseY = boardY - this.rowHeight + (this.rowHeight + 104 >> 1) - 53;
		long now = System.currentTimeMillis();
		if (this.phase != 6) {
			GfxUtil.saveClip(graphics);
			GfxUtil.setClip(graphics, 0, boardY - this.rowHeight + 2, this.width, this.rowHeight + 104 - 4);
		}
		// hardMode adds three background tracks, each a dot line plus one moving arrow that
		// restarts after 2000 ms.
		if (this.hardMode) {
			for (int row = -10; row <= 10; row++) {
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 + row * 10, baseY + 55 + row * 4 - 44);
			}
			// An idle track restarts on the next call unless GfxUtil.random(0, 100) returns 0; the
			// second draw picks its direction.
			if (!this.animA) {
				if (GfxUtil.random(0, 100) > 0) {
					this.animA = true;
					this.dialStartA[0] = -1;
					this.randomFlagA = GfxUtil.random(0, 100) > 50;
				}
			} else {
				if (this.dialStartA[0] == -1) {
					this.dialStartA[0] = this.hintRectA[0];
					this.dialStartA[1] = this.hintRectA[1];
					this.animStartA = now;
				}
				int[] from = new int[2];
				int[] to = new int[2];
				Sprite rightSprite;
				Sprite upSprite;
				int offX;
				int offY;
				if (this.randomFlagA) {
					from[0] = this.hintRectA[0];
					from[1] = this.hintRectA[1];
					to[0] = this.hintRectA[2];
					to[1] = this.hintRectA[3];
					rightSprite = this.rightArrowSprite;
					offX = -(upSprite = this.pegSpriteAlt).width() / 2 * 3;
					offY = -upSprite.height();
				} else {
					from[0] = this.hintRectA[2];
					from[1] = this.hintRectA[3];
					to[0] = this.hintRectA[0];
					to[1] = this.hintRectA[1];
					rightSprite = this.upArrowSprite;
					offX = (upSprite = this.pegSpriteAlt).width() / 8 * 3;
					offY = upSprite.height() >> 1;
				}
				int dx = to[0] - from[0];
				int dy = to[1] - from[1];
				int elapsedA;
				// The track waits while now is before its start or pausedMs pushes elapsed below
				// zero; progress grows 0.05 per ms, so the crossing takes 2000 ms and 500 ms puts
				// the arrow a quarter of the way along.
				if (now >= this.animStartA && (elapsedA = (int) (now - this.animStartA - this.pausedMs)) >= 0) {
					if (elapsedA < 2000) {
						float progress = 0.05F * elapsedA;
						int px = (int) (from[0] + (float) dx / 100.0F * progress);
						int py = (int) (from[1] + (float) dy / 100.0F * progress);
						// The peg is drawn behind the arrow in one direction and in front of it in
						// the other.
						if (this.randomFlagA) {
							upSprite.draw(graphics, 3 - this.blinkTick, baseX + px + offX, baseY + py + offY);
						}
						rightSprite.draw(graphics, this.blinkTick / 2 == 0 ? 1 : 0, baseX + px - (rightSprite.width() >> 1), baseY + py - (rightSprite.height() >> 1));
						if (!this.randomFlagA) {
							upSprite.draw(graphics, this.blinkTick, baseX + px + offX, baseY + py + offY);
						}
					} else {
						this.animA = false;
					}
				}
			}
			for (int row = -10; row <= 10; row++) {
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 + row * 10, baseY + 55 + row * 4 + 36);
			}
			if (!this.animB) {
				if (GfxUtil.random(0, 100) > 0) {
					this.animB = true;
					this.dialStartB[0] = -1;
					this.randomFlagB = GfxUtil.random(0, 100) > 50;
				}
			} else {
				if (this.dialStartB[0] == -1) {
					this.dialStartB[0] = this.hintRectB[0];
					this.dialStartB[1] = this.hintRectB[1];
					this.animStartB = now;
				}
				int[] from = new int[2];
				int[] to = new int[2];
				Sprite rightSprite;
				Sprite upSprite;
				int offX;
				int offY;
				if (this.randomFlagB) {
					from[0] = this.hintRectB[0];
					from[1] = this.hintRectB[1];
					to[0] = this.hintRectB[2];
					to[1] = this.hintRectB[3];
					rightSprite = this.rightArrowSprite;
					offX = -(upSprite = this.pegSpriteAlt).width() / 2 * 3;
					offY = -upSprite.height();
				} else {
					from[0] = this.hintRectB[2];
					from[1] = this.hintRectB[3];
					to[0] = this.hintRectB[0];
					to[1] = this.hintRectB[1];
					rightSprite = this.upArrowSprite;
					offX = (upSprite = this.pegSpriteAlt).width() / 8 * 3;
					offY = upSprite.height() >> 1;
				}
				int dx = to[0] - from[0];
				int dy = to[1] - from[1];
				int elapsedB;
				if (now >= this.animStartB && (elapsedB = (int) (now - this.animStartB - this.pausedMs)) >= 0) {
					if (elapsedB < 2000) {
						float progress = 0.05F * elapsedB;
						int px = (int) (from[0] + (float) dx / 100.0F * progress);
						int py = (int) (from[1] + (float) dy / 100.0F * progress);
						if (this.randomFlagB) {
							upSprite.draw(graphics, 3 - this.blinkTick, baseX + px + offX, baseY + py + offY);
						}
						rightSprite.draw(graphics, this.blinkTick / 2 == 0 ? 1 : 0, baseX + px - (rightSprite.width() >> 1), baseY + py - (rightSprite.height() >> 1));
						if (!this.randomFlagB) {
							upSprite.draw(graphics, this.blinkTick, baseX + px + offX, baseY + py + offY);
						}
					} else {
						this.animB = false;
					}
				}
			}
			for (int row = -10; row <= 10; row++) {
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 - row * 10 + 40, baseY + 55 + row * 5 + 32);
			}
			if (!this.animC) {
				if (GfxUtil.random(0, 100) > 0) {
					this.animC = true;
					this.dialStartC[0] = -1;
					this.randomFlagC = GfxUtil.random(0, 100) > 50;
				}
			} else {
				if (this.dialStartC[0] == -1) {
					this.dialStartC[0] = this.hintRectC[0];
					this.dialStartC[1] = this.hintRectC[1];
					// Track C starts 666 ms after it is armed.
					this.animStartC = now + 666L;
				}
				int[] from = new int[2];
				int[] to = new int[2];
				Sprite leftSprite;
				Sprite downSprite;
				int offX;
				int offY;
				if (this.randomFlagC) {
					from[0] = this.hintRectC[0];
					from[1] = this.hintRectC[1];
					to[0] = this.hintRectC[2];
					to[1] = this.hintRectC[3];
					leftSprite = this.leftArrowSprite;
					offX = (downSprite = this.pegSprite).width() >> 1;
					offY = -downSprite.height();
				} else {
					from[0] = this.hintRectC[2];
					from[1] = this.hintRectC[3];
					to[0] = this.hintRectC[0];
					to[1] = this.hintRectC[1];
					leftSprite = this.downArrowSprite;
					offX = -(downSprite = this.pegSprite).width() / 8 * 11;
					offY = downSprite.height() >> 2;
				}
				int dx = to[0] - from[0];
				int dy = to[1] - from[1];
				int elapsedC;
				if (now >= this.animStartC && (elapsedC = (int) (now - this.animStartC - this.pausedMs)) >= 0) {
					if (elapsedC < 2000) {
						float progress = 0.05F * elapsedC;
						int px = (int) (from[0] + (float) dx / 100.0F * progress);
						int py = (int) (from[1] + (float) dy / 100.0F * progress);
						if (this.randomFlagC) {
							downSprite.draw(graphics, 3 - this.blinkTick, baseX + px + offX, baseY + py + offY);
						}
						leftSprite.draw(graphics, this.blinkTick / 2 == 0 ? 1 : 0, baseX + px - (leftSprite.width() >> 1), baseY + py - (leftSprite.height() >> 1));
						if (!this.randomFlagC) {
							downSprite.draw(graphics, this.blinkTick, baseX + px + offX, baseY + py + offY);
						}
					} else {
						this.animC = false;
					}
				}
			}
		}
		// Main board: one dot diagonal falling 5 per 10 leftward and one falling 4 per 10
		// rightward, both through (103, 55), with rows −1..1 left empty for the lock and extra
		// dots at rows ±2.
		for (int row = -10; row <= 10; row++) {
			if (row < -1 || row > 1) {
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 - row * 10, baseY + 55 + row * 5);
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 + row * 10, baseY + 55 + row * 4);
			}
			if (row == -2) {
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 - row * 10 + 10, baseY + 55 + row * 5 + 4);
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 - row * 10 + 20, baseY + 55 + row * 5 + 8);
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 - row * 10 + 20 - 10, baseY + 55 + row * 5 + 8 + 5);
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 + row * 10 - 10, baseY + 55 + row * 4 + 5);
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 + row * 10 - 20, baseY + 55 + row * 4 + 10);
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 + row * 10 - 20 + 10, baseY + 55 + row * 4 + 10 + 4);
			}
			if (row == 2) {
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 - row * 10 + 10, baseY + 55 + row * 5 + 4);
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 + row * 10 - 10, baseY + 55 + row * 4 + 5);
				GfxUtil.drawImage(graphics, GameState.dotImage, baseX + 103 - row * 10 + 20, baseY + 55 + row * 5 + 8);
			}
		}
		GfxUtil.drawImage(graphics, this.lockImage, baseX + 72, baseY + 53);
		GfxUtil.drawImage(graphics, this.badgeImage, baseX + 72 + this.pinImage.getWidth() - this.badgeImage.getWidth(), baseY + 49);
		// Slot animation runs only in phase 5 while slots remain; each call may step animState
		// once, then draws the items of the current pass.
		if (this.phase == 5 && this.currentSlot < this.slotTotal) {
			int rowY = baseY;
			int originX = baseX;
			Graphics gfxA = graphics;
			CodeBreakCanvas self = this;
			CodeBreakCanvas cv = this;
			// animState only steps when nothing is moving or holding (both flags true) and
			// pausedMs is 0.
			if (cv.canDrawA && cv.canDrawB && cv.pausedMs == 0L) {
				switch (cv.animState) {
					case 0:
						// State 0 unpacks the slot's counts (inward from the unshifted field,
						// outward from the shifted one), clears all item start times, and chooses
						// the next state: 5 for types 1 and 3, which run both passes at once, else
						// 1.
						cv.redCounts[0] = unpackBits(cv.sequenceMasks[cv.currentSlot], 0, cv.useHighBits);
						cv.redCounts[1] = unpackBits(cv.sequenceMasks[cv.currentSlot], 1, cv.useHighBits);
						cv.redCounts[2] = unpackBits(cv.sequenceMasks[cv.currentSlot], 2, cv.useHighBits);
						cv.redCounts[3] = unpackBits(cv.sequenceMasks[cv.currentSlot], 3, cv.useHighBits);
						cv.greenCounts[0] = unpackBits(cv.sequenceMasks[cv.currentSlot], 0, cv.useLowBits);
						cv.greenCounts[1] = unpackBits(cv.sequenceMasks[cv.currentSlot], 1, cv.useLowBits);
						cv.greenCounts[2] = unpackBits(cv.sequenceMasks[cv.currentSlot], 2, cv.useLowBits);
						cv.greenCounts[3] = unpackBits(cv.sequenceMasks[cv.currentSlot], 3, cv.useLowBits);
						for (int i = 0; i < 4; i++) {
							for (int j = 0; j < 5; j++) {
								cv.lastHitTimes[i][j] = -1L;
								cv.lastHitTimesB[i][j] = -1L;
							}
						}
						if (cv.sequenceTypes[cv.currentSlot] != 1 && cv.sequenceTypes[cv.currentSlot] != 3) {
							cv.animState = 1;
						} else {
							cv.animState = 5;
						}
						// Secret item: a random direction, or the first direction with inward
						// items if that one has none, then a random item within it.
						if (cv.hasSecret[cv.currentSlot]) {
							int pick = GfxUtil.random(0, 3);
							if (cv.redCounts[pick] <= 0) {
								for (int k = 0; k < 4; k++) {
									if (cv.redCounts[k] > 0) {
										cv.secretSlot = cv.colorOrder[k];
										cv.secretIndex = GfxUtil.random(0, cv.redCounts[k] - 1);
										break;
									}
								}
							} else {
								cv.secretSlot = cv.colorOrder[pick];
								cv.secretIndex = GfxUtil.random(0, cv.redCounts[pick] - 1);
							}
						}
						// Bonus item chosen the same way from the outward counts; the break leaves
						// the switch as soon as the random direction has items.
						if (cv.hasBonus[cv.currentSlot]) {
							int pick = GfxUtil.random(0, 3);
							if (cv.greenCounts[pick] > 0) {
								cv.bonusSlot = cv.colorOrder[pick];
								cv.bonusIndex = GfxUtil.random(0, cv.greenCounts[pick] - 1);
								break;
							}
							for (int k = 0; k < 4; k++) {
								if (cv.greenCounts[k] > 0) {
									cv.bonusSlot = cv.colorOrder[k];
									cv.bonusIndex = GfxUtil.random(0, cv.greenCounts[k] - 1);
									break;
								}
							}
						}
						break;
					// States run 1 → 2 → 3 → 4 → 0 for separate passes and 5 → 4 for the combined
					// one; entering 2 or 4 clears lockStartMs so a new 500 ms hold starts, and
					// leaving 4 moves to the next slot.
					case 1:
						cv.lockStartMs = -1L;
						cv.animState = 2;
						break;
					case 2:
						cv.animState = 3;
						break;
					case 3:
					case 5:
						cv.lockStartMs = -1L;
						cv.animState = 4;
						break;
					case 4:
						cv.animState = 0;
						cv.currentSlot++;
						break;
				}
			}
			long nowB = System.currentTimeMillis();
			// Both flags start true each frame; the drawing below clears them while items are
			// still moving.
			self.canDrawA = true;
			self.canDrawB = true;
			// Inward pass: each direction sends its count of items from its arrow target to
			// labelPos.
			if (self.animState == 1 || self.animState == 5) {
				int[] base = self.labelPos;
				for (int k = 0; k < 4; k++) {
					if (self.redCounts[k] > 0) {
						int[] dest;
						Sprite spriteB;
						Sprite spriteG;
						int gOffX;
						int gOffY;
						Sprite spriteF;
						int fOffX;
						int fOffY;
						// Per direction: target point, arrow sprite, peg sprite and highlight
						// sprite, with offsets from the moving point.
						if (k == 0) {
							dest = self.arrowPosA;
							spriteB = self.rightArrowSprite;
							gOffX = -((spriteG = self.yellowSprite).width() >> 2) * 6;
							gOffY = -(spriteG.height() >> 2) << 2;
							fOffX = -((spriteF = self.pegSpriteAlt).width() >> 1) * 3;
							fOffY = -spriteF.height();
						} else if (k == 1) {
							dest = self.arrowPosC;
							spriteB = self.upArrowSprite;
							gOffX = ((spriteG = self.yellowSprite).width() >> 3) * 5;
							gOffY = -(spriteG.height() >> 3);
							fOffX = ((spriteF = self.pegSpriteAlt).width() >> 3) * 3;
							fOffY = spriteF.height() >> 1;
						} else if (k == 2) {
							dest = self.arrowPosB;
							spriteB = self.leftArrowSprite;
							gOffX = (spriteG = self.redSprite).width() >> 2;
							gOffY = -spriteG.height();
							fOffX = (spriteF = self.pegSprite).width() >> 1;
							fOffY = -spriteF.height();
						} else {
							dest = self.arrowPosD;
							spriteB = self.downArrowSprite;
							gOffX = -((spriteG = self.redSprite).width() >> 1) * 3;
							gOffY = 0;
							fOffX = -((spriteF = self.pegSprite).width() >> 3) * 11;
							fOffY = spriteF.height() >> 2;
						}
						// Delta from target to hub: arrowPosA is 100 left and 40 up of labelPos,
						// so the delta is (100, 40), and at 1000 ms (progress 50) the item sits at
						// the target plus (50, 20).
						int diffX = base[0] - dest[0];
						int diffY = base[1] - dest[1];
						for (int n = 0; n < self.redCounts[k]; n++) {
							int highlight;
							if (self.hasSecret[self.currentSlot] && self.secretSlot == k) {
								highlight = 1;
							} else {
								highlight = 0;
							}
							// Items are scheduled once: the first at the current time, each later
							// one 666 ms after the previous, or 800 ms after it when the previous
							// is the secret. Example: three items with secret index 0 start at t,
							// t + 800 and t + 1466.
							if (self.lastHitTimes[k][n] == -1L) {
								if (n == 0) {
									self.lastHitTimes[k][n] = nowB;
								} else {
									self.pausedMs = 0L;
									if (highlight != 0 && self.secretIndex == n - 1) {
										self.lastHitTimes[k][n] = self.lastHitTimes[k][n - 1] + 800L;
									} else {
										self.lastHitTimes[k][n] = self.lastHitTimes[k][n - 1] + 666L;
									}
								}
							}
							int elapsedN;
							if (nowB >= self.lastHitTimes[k][n] && (elapsedN = (int) (nowB - self.lastHitTimes[k][n] - self.pausedMs)) >= 0) {
								int lead;
								// Directions 1 and 3 stay on screen 333 ms longer than the 2000 ms
								// crossing.
								if (k == 1 || k == 3) {
									lead = 333;
								} else {
									lead = 0;
								}
								if (elapsedN < lead + 2000) {
									self.canDrawA = false;
									float progress = 0.05F * elapsedN;
									int px = (int) (dest[0] + (float) diffX / 100.0F * progress);
									int py = (int) (dest[1] + (float) diffY / 100.0F * progress);
									if (k == 0 || k == 2) {
										spriteF.draw(gfxA, 3 - self.blinkTick, originX + px + fOffX, rowY + py + fOffY);
										if (highlight != 0 && self.secretIndex == n) {
											spriteG.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, originX + px + gOffX, rowY + py + gOffY);
										}
									}
									spriteB.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, originX + px - (spriteB.width() >> 1), rowY + py - (spriteB.height() >> 1));
									if (k == 1 || k == 3) {
										spriteF.draw(gfxA, self.blinkTick, originX + px + fOffX, rowY + py + fOffY);
										if (highlight != 0 && self.secretIndex == n) {
											spriteG.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, originX + px + gOffX, rowY + py + gOffY);
										}
									}
								}
							}
						}
					}
				}
			} else {
				self.canDrawA = true;
			}
			// Outward pass: items leave labelPos toward the arrow targets, with each direction's
			// sprite pairing mirrored from the inward pass.
			if (self.animState == 3 || self.animState == 5) {
				int[] base = self.labelPos;
				for (int k = 0; k < 4; k++) {
					if (self.greenCounts[k] > 0) {
						int[] dest;
						Sprite spriteC;
						Sprite spriteG;
						int gOffX;
						int gOffY;
						Sprite spriteF;
						int fOffX;
						int fOffY;
						if (k == 0) {
							dest = self.arrowPosA;
							spriteC = self.upArrowSprite;
							gOffX = ((spriteG = self.yellowSprite).width() >> 3) * 5;
							gOffY = -(spriteG.height() >> 3);
							fOffX = ((spriteF = self.pegSpriteAlt).width() >> 3) * 3;
							fOffY = spriteF.height() >> 1;
						} else if (k == 1) {
							dest = self.arrowPosC;
							spriteC = self.rightArrowSprite;
							gOffX = -((spriteG = self.yellowSprite).width() >> 2) * 6;
							gOffY = -(spriteG.height() >> 2) << 2;
							fOffX = -((spriteF = self.pegSpriteAlt).width() >> 1) * 3;
							fOffY = -spriteF.height();
						} else if (k == 2) {
							dest = self.arrowPosB;
							spriteC = self.downArrowSprite;
							gOffX = -((spriteG = self.redSprite).width() >> 1) * 3;
							gOffY = 0;
							fOffX = -((spriteF = self.pegSprite).width() >> 3) * 11;
							fOffY = spriteF.height() >> 2;
						} else {
							dest = self.arrowPosD;
							spriteC = self.leftArrowSprite;
							gOffX = (spriteG = self.redSprite).width() >> 2;
							gOffY = -spriteG.height();
							fOffX = (spriteF = self.pegSprite).width() >> 1;
							fOffY = -spriteF.height();
						}
						// Delta from hub to target, so items move away from labelPos.
						int diffX = dest[0] - base[0];
						int diffY = dest[1] - base[1];
						for (int n = 0; n < self.greenCounts[k]; n++) {
							int highlight;
							if (self.hasBonus[self.currentSlot] && self.bonusSlot == k) {
								highlight = 1;
							} else {
								highlight = 0;
							}
							if (self.lastHitTimesB[k][n] == -1L) {
								if (n == 0) {
									self.lastHitTimesB[k][n] = nowB;
								} else {
									self.pausedMs = 0L;
									if (highlight != 0 && self.bonusIndex == n - 1) {
										self.lastHitTimesB[k][n] = self.lastHitTimesB[k][n - 1] + 800L;
									} else {
										self.lastHitTimesB[k][n] = self.lastHitTimesB[k][n - 1] + 666L;
									}
								}
							}
							if (nowB >= self.lastHitTimesB[k][n]) {
								int elapsedN = (int) (nowB - self.lastHitTimesB[k][n] - self.pausedMs);
								int lead;
								// Directions 0 and 2 wait 333 ms before appearing; during the wait
								// canDrawB stays false so the state does not step.
								if (k == 0 || k == 2) {
									lead = 333;
								} else {
									lead = 0;
								}
								if (elapsedN >= lead) {
									if (elapsedN < lead + 2000) {
										self.canDrawB = false;
										float progress = 0.05F * elapsedN;
										int px = (int) (base[0] + (float) diffX / 100.0F * progress);
										int py = (int) (base[1] + (float) diffY / 100.0F * progress);
										if (k == 1 || k == 3) {
											spriteF.draw(gfxA, self.blinkTick, originX + px + fOffX, rowY + py + fOffY);
											if (highlight != 0 && self.bonusIndex == n) {
												spriteG.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, originX + px + gOffX, rowY + py + gOffY);
											}
										}
										spriteC.draw(gfxA, self.blinkTick / 2, originX + px - (spriteC.width() >> 1), rowY + py - (spriteC.height() >> 1));
										if (k == 0 || k == 2) {
											spriteF.draw(gfxA, 3 - self.blinkTick, originX + px + fOffX, rowY + py + fOffY);
											if (highlight != 0 && self.bonusIndex == n) {
												spriteG.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, originX + px + gOffX, rowY + py + gOffY);
											}
										}
									}
								} else {
									self.canDrawB = false;
								}
							}
						}
					}
				}
			} else {
				self.canDrawB = true;
			}
			// Holds: 500 ms with nothing moving, timed from the first frame of the state, before
			// animState may step again.
			if (self.animState == 2) {
				if (self.lockStartMs == -1L) {
					self.pausedMs = 0L;
					self.lockStartMs = System.currentTimeMillis();
				}
				if (nowB - self.lockStartMs < 500L) {
					self.canDrawA = false;
					self.canDrawB = false;
				} else {
					self.canDrawA = true;
					self.canDrawB = true;
				}
			}
			if (self.animState == 4) {
				if (self.lockStartMs == -1L) {
					self.pausedMs = 0L;
					self.lockStartMs = System.currentTimeMillis();
				}
				if (nowB - self.lockStartMs < 500L) {
					self.canDrawA = false;
					self.canDrawB = false;
				} else {
					self.canDrawA = true;
					self.canDrawB = true;
				}
			}
			// With nothing moving or holding, pausedMs is cleared so the next state step is not
			// blocked.
			if (self.canDrawA && self.canDrawB) {
				self.pausedMs = 0L;
			}
			self.blinkTick = (self.blinkTick + 1) % 4;
		}
		GfxUtil.drawImage(graphics, this.pinImage, baseX + 72, baseY + 20);
		if (this.phase != 6) {
			GfxUtil.restoreClip(graphics);
		}
		// When every slot is done the keypad slide-in begins; during phase 6 this keeps refreshing
		// phaseStartMs until currentSlot returns to 0.
		if (this.currentSlot >= this.slotTotal) {
			this.phase = 6;
			this.phaseStartMs = System.currentTimeMillis();
		}
	}

	/**
	 * Input panel. Code variant: a 3×3 grid whose top row shows the column dials, middle-row cells
	 * take value 1 (down arrow) and bottom-row cells value 2 (left arrow); a set cell turns frame
	 * 1 and then gets frame 4 if it matches the answer or 3 if not. In phase 7 it also judges the
	 * current row. Other difficulties use paintHud.
	 */
	private void paintCounter(Graphics graphics, int boardX, int boardY) {
		if (this.difficulty == 1) {
			int rowY = boardY;
			int originX = boardX;
			Graphics gfxA = graphics;
			CodeBreakCanvas self = this;
			// Cells are peg width + 5 apart, centred on the middle column, 52 below the band top.
			int cellX = originX + (self.width - GameState.pegSprite.width() >> 1);
			int cellY = rowY + 52 - (GameState.pegSprite.height() >> 1);
			int cellW = GameState.pegSprite.width() + 5;
			int cellH = GameState.pegSprite.height() + 5;
			GfxUtil.saveClip(gfxA);
			GfxUtil.drawImage(gfxA, GameState.counterFrame, originX + (self.width >> 1) - (int) (Metrics.scale * 0.375) - (GameState.counterFrame.getWidth() >> 1), rowY + 15);
			int shownIdx;
			// During the slide-in the counter shows row 1 even though currentSlot still points
			// past the last row.
			if (self.phase == 6) {
				shownIdx = 1;
			} else {
				shownIdx = self.currentSlot + 1;
			}
			if (shownIdx > self.rowTotal) {
				shownIdx--;
			}
			GameState.hintFont.drawText(gfxA, GameState.hintFont.toChars(new StringBuffer().append(shownIdx).append("").toString()),
					originX + (self.width >> 1) - (int) (Metrics.scale * 0.375) - (GameState.hintFont.width(new StringBuffer().append(shownIdx).append("").toString()) >> 1),
					rowY + 15 + GameState.counterFrame.getHeight() / 3 - GameState.hintFont.height());
			GameState.hintFont.drawText(gfxA, GameState.hintFont.toChars(new StringBuffer().append(self.rowTotal).append("").toString()),
					originX + (self.width >> 1) - (int) (Metrics.scale * 0.375) - (GameState.hintFont.width(new StringBuffer().append(self.rowTotal).append("").toString()) >> 1),
					rowY + 15 + (GameState.counterFrame.getHeight() / 3 << 1));
			for (int row = -1; row < 2; row++) {
				for (int col = -1; col < 2; col++) {
					int cx = cellX + cellW * col;
					int cy = cellY + cellH * row;
					if (row == -1) {
						self.dialSprite.draw(gfxA, col + 1, cx + (GameState.pegSprite.width() >> 1) - (self.dialSprite.width() >> 1),
								cy + (GameState.pegSprite.height() >> 1) - (self.dialSprite.height() >> 1));
					} else {
						GfxUtil.setClip(gfxA, cx, cy, GameState.pegSprite.width(), GameState.pegSprite.height());
						if (row == 0 && self.guess[self.currentSlot][col + 1] == 1 || row == 1 && self.guess[self.currentSlot][col + 1] == 2) {
							GameState.pegSprite.draw(gfxA, 1, cx, cy);
						} else {
							GameState.pegSprite.draw(gfxA, 0, cx, cy);
						}
						GfxUtil.drawImage(gfxA, self.lockImage, cx, cy - (int) ((double) self.pinImage.getHeight() * 0.65) + 53 - 20);
						if (row == 0) {
							self.downArrowSprite.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, cx + (GameState.pegSprite.width() >> 1) - (self.downArrowSprite.width() >> 1),
									cy + (GameState.pegSprite.height() >> 1) - (self.downArrowSprite.height() >> 1));
						} else if (row == 1) {
							self.leftArrowSprite.draw(gfxA, self.blinkTick / 2 == 0 ? 1 : 0, cx + (GameState.pegSprite.width() >> 1) - (self.leftArrowSprite.width() >> 1),
									cy + (GameState.pegSprite.height() >> 1) - (self.leftArrowSprite.height() >> 1));
						}
						GfxUtil.drawImage(gfxA, self.pinImage, cx, cy - (int) ((double) self.pinImage.getHeight() * 0.65));
						if (row == 0 && self.guess[self.currentSlot][col + 1] == 1 || row == 1 && self.guess[self.currentSlot][col + 1] == 2) {
							if (self.guess[self.currentSlot][col + 1] == self.answer[self.currentSlot][col + 1]) {
								GameState.pegSprite.draw(gfxA, 4, cx, cy);
							} else {
								GameState.pegSprite.draw(gfxA, 3, cx, cy);
							}
						}
					}
				}
			}
			GfxUtil.restoreClip(gfxA);
			// Judging starts once the row has any entry. A full match is shown for five checks
			// (matchCount 0..4) before the next row; after the last row it stays on that row, adds
			// the answer time to penaltyMs and shows the result. Any set cell that differs from
			// the answer ends input at once without adding time.
			if (self.phase == 7 && (self.guess[self.currentSlot][0] != 0 || self.guess[self.currentSlot][1] != 0 || self.guess[self.currentSlot][2] != 0)) {
				if (self.guess[self.currentSlot][0] == self.answer[self.currentSlot][0] && self.guess[self.currentSlot][1] == self.answer[self.currentSlot][1]
						&& self.guess[self.currentSlot][2] == self.answer[self.currentSlot][2]) {
					if (self.matchCount >= 4) {
						self.currentSlot++;
						self.matchCount = 0;
						if (self.currentSlot >= self.rowTotal) {
							self.currentSlot--;
							if (GameMidlet.networkMode && GameMidlet.role == 0) {
								self.savedTime = GameMidlet.remoteTime;
							}
							self.phase = 8;
							self.elapsedMs = System.currentTimeMillis() - self.pausedMs;
							self.pausedMs = 0L;
							self.penaltyMs += self.elapsedMs - self.phaseStartMs;
						}
					} else {
						self.matchCount++;
					}
				} else if (self.guess[self.currentSlot][0] != 0 && self.guess[self.currentSlot][0] != self.answer[self.currentSlot][0]
						|| self.guess[self.currentSlot][1] != 0 && self.guess[self.currentSlot][1] != self.answer[self.currentSlot][1] || self.guess[self.currentSlot][2] != 0
						&& self.guess[self.currentSlot][2] != self.answer[self.currentSlot][2]) {
					if (GameMidlet.networkMode && GameMidlet.role == 0) {
						self.savedTime = GameMidlet.remoteTime;
					}
					self.phase = 8;
				}
			}
			self.blinkTick = (self.blinkTick + 1) % 4;
		} else {
			this.paintHud(graphics, boardX, boardY);
		}
	}

	/**
	 * Keypad for the non-code variant: three columns and one row in simpleMode, three rows
	 * otherwise, numbered 1..9 in reading order like the digit keys, each showing
	 * digitValues[slotRow − 1]. Phases 6–7 mark the chosen key; phases 8–9 mark the chosen key and
	 * the correct key and overlay a right or wrong marker on the chosen one.
	 */
	private void paintHud(Graphics graphics, int boardX, int boardY) {
		int baseX = boardX + (this.width - GameState.pegSprite.width() >> 1);
		int baseY = boardY + 52 - (GameState.pegSprite.height() >> 1);
		int cellW = GameState.pegSprite.width() + 5;
		int cellH = GameState.pegSprite.height() + 5;
		// slotRow increments per cell across the nested loops, so the top row holds keys 1, 2, 3.
		int slotRow = 1;
		int rowsUp;
		if (this.simpleMode) {
			rowsUp = 0;
		} else {
			rowsUp = 2;
		}
		for (int row = -1; row < rowsUp; row++) {
			for (int col = -1; col < 2; col++) {
				int cx = baseX + cellW * col;
				int cy = baseY + cellH * row;
				switch (this.phase) {
					case 6:
					case 7:
						if (slotRow == this.guessCursor) {
							GameState.pegSprite.draw(graphics, 1, cx, cy);
						} else {
							GameState.pegSprite.draw(graphics, 0, cx, cy);
						}
						GameState.digitFont.drawText(graphics, GameState.digitFont.toChars(new StringBuffer().append(digitValues[slotRow - 1]).append("").toString()),
								cx + (GameState.pegSprite.width() >> 1) - (GameState.digitFont.width(new StringBuffer().append(digitValues[slotRow - 1]).append("").toString()) >> 1),
								cy + (GameState.pegSprite.height() >> 1) - (GameState.digitFont.height() >> 1));
						break;
					case 8:
					case 9:
						// In the result phases the correct key gets its own marking only when it
						// was not chosen; a chosen wrong key gets frame 3 and lamp frame 3, a
						// chosen right key frame 4 and lamp frame 1.
						if (slotRow == this.guessCursor) {
							GameState.pegSprite.draw(graphics, 1, cx, cy);
						} else if (slotRow == this.maxGuess) {
							GameState.pegSprite.draw(graphics, 2, cx, cy);
							GameState.pegSprite.draw(graphics, 4, cx, cy);
						} else {
							GameState.pegSprite.draw(graphics, 0, cx, cy);
						}
						GameState.digitFont.drawText(graphics, GameState.digitFont.toChars(new StringBuffer().append(digitValues[slotRow - 1]).append("").toString()),
								cx + (GameState.pegSprite.width() >> 1) - (GameState.digitFont.width(new StringBuffer().append(digitValues[slotRow - 1]).append("").toString()) >> 1),
								cy + (GameState.pegSprite.height() >> 1) - (GameState.digitFont.height() >> 1));
						if (this.guessCursor != this.maxGuess && this.guessCursor == slotRow) {
							GameState.pegSprite.draw(graphics, 3, cx, cy);
							GameState.lampSprite.draw(graphics, 3, cx + (GameState.pegSprite.width() >> 1) - (GameState.lampSprite.width() >> 1),
									cy + (GameState.pegSprite.height() >> 1) - (GameState.lampSprite.height() >> 1));
						}
						if (this.guessCursor == this.maxGuess && this.guessCursor == slotRow) {
							GameState.pegSprite.draw(graphics, 4, cx, cy);
							GameState.lampSprite.draw(graphics, 1, cx + (GameState.pegSprite.width() >> 1) - (GameState.lampSprite.width() >> 1),
									cy + (GameState.pegSprite.height() >> 1) - (GameState.lampSprite.height() >> 1));
						}
						break;
				}
				slotRow++;
			}
		}
	}

	/**
	 * Round counter, current round over totalRounds, centred 32.5 % of the screen width in from
	 * the right; once lastRowDone is set the frame and both numbers are covered with white
	 * rectangles instead.
	 */
	private void paintCounterBottom(Graphics graphics) {
		GameMidlet.screenBuffer.getWidth();
		if (!this.lastRowDone) {
			GfxUtil.drawImage(graphics, GameState.counterFrame, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.325) - (GameState.counterFrame.getWidth() >> 1),
					(GameMidlet.screenBuffer.getHeight() >> 1) - GameState.counterFrame.getHeight() + this.labelOffsetY);
			GameState.hintFont.drawText(graphics, GameState.hintFont.toChars(new StringBuffer().append(this.currentRound).append("").toString()),
					this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.325) - (GameState.hintFont.width(new StringBuffer().append(this.currentRound).append("").toString()) >> 1),
					(GameMidlet.screenBuffer.getHeight() >> 1) - (GameState.counterFrame.getHeight() / 3 << 1) - GameState.hintFont.height() + this.labelOffsetY);
			GameState.hintFont.drawText(graphics, GameState.hintFont.toChars(new StringBuffer().append(this.totalRounds).append("").toString()),
					this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.325) - (GameState.hintFont.width(new StringBuffer().append(this.totalRounds).append("").toString()) >> 1),
					(GameMidlet.screenBuffer.getHeight() >> 1) - GameState.counterFrame.getHeight() / 3 + this.labelOffsetY);
		} else {
			GfxUtil.setColor(graphics, 0xFFFFFF);
			GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.325) - (GameState.counterFrame.getWidth() >> 1),
					(GameMidlet.screenBuffer.getHeight() >> 1) - GameState.counterFrame.getHeight() + this.labelOffsetY, GameState.counterFrame.getWidth(), GameState.counterFrame.getHeight());
			GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.325) - (GameState.hintFont.width(new StringBuffer().append(this.currentRound).append("").toString()) >> 1),
					(GameMidlet.screenBuffer.getHeight() >> 1) - (GameState.counterFrame.getHeight() / 3 << 1) - GameState.hintFont.height() + this.labelOffsetY, GameState.hintFont.width(new StringBuffer().append(this.currentRound).append("").toString()), GameState.hintFont.height());
			GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.325) - (GameState.hintFont.width(new StringBuffer().append(this.totalRounds).append("").toString()) >> 1),
					(GameMidlet.screenBuffer.getHeight() >> 1) - GameState.counterFrame.getHeight() / 3 + this.labelOffsetY, GameState.hintFont.width(new StringBuffer().append(this.roundCount).append("").toString()), GameState.hintFont.height());
		}
	}

	/**
	 * Timer bar beside the round counter. It empties from the top: green, yellow and red bands of
	 * 9 pixels each are drawn below timerBarHeight. When full, networked role 0 ends input; others
	 * blink a full red bar that toggles every second call.
	 */
	private void paintTimer(Graphics graphics) {
		long elapsed = System.currentTimeMillis() - this.phaseStartMs - this.pausedMs;
		// In phase 4 the bar resets to empty offline, or shows the remaining remote time for
		// networked role 0.
		if (this.phase == 4) {
			if (GameMidlet.networkMode && GameMidlet.role == 0) {
				this.timerBarHeight = (int) (0.00045F * (60000 - GameMidlet.remoteTime));
			} else {
				this.timerBarHeight = 0;
			}
		}
		// Phase 7: offline the bar fills in timeBase ms, e.g. timeBase 4000 and 2000 ms elapsed
		// give 27/4000 × 2000 = 13.5, stored as 13. Networked role 0 counts remoteTime down from
		// savedTime and fills 0.00045 px per ms below 60000, so remoteTime 0 gives 27.
		if (this.phase == 7) {
			if (GameMidlet.networkMode && GameMidlet.role == 0) {
				GameMidlet.remoteTime = this.savedTime - (int) elapsed;
				this.timerBarHeight = (int) (0.00045F * (60000 - GameMidlet.remoteTime));
			} else {
				this.timerBarHeight = (int) (27.0F / this.timeBase * elapsed);
			}
			// Past timeMax, input ends and the keypad slides out.
			if (elapsed > this.timeMax) {
				if (GameMidlet.networkMode && GameMidlet.role == 0) {
					this.savedTime = GameMidlet.remoteTime;
				}
				this.phase = 9;
			}
		}
		if (this.timerBarHeight > 27) {
			this.timerBarHeight = 27;
		}
		if (this.timerBarHeight < 27) {
			// Example: height 13 skips green, draws yellow from 13 to 18 and full red from 18 to
			// 27.
			if (this.timerBarHeight < 9) {
				GfxUtil.setColor(graphics, 0x00DD00);
				GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.125) - (GameState.lockImage.getWidth() >> 1) + 2,
						(GameMidlet.screenBuffer.getHeight() - GameState.lockImage.getHeight() - GameState.counterFrame.getHeight() >> 1) + 2 + this.timerBarHeight + this.labelOffsetY, 8, 9 - this.timerBarHeight);
				GfxUtil.setColor(graphics, 0xFFC600);
				GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.125) - (GameState.lockImage.getWidth() >> 1) + 2,
						(GameMidlet.screenBuffer.getHeight() - GameState.lockImage.getHeight() - GameState.counterFrame.getHeight() >> 1) + 2 + 9 + this.labelOffsetY, 8, 9);
				GfxUtil.setColor(graphics, 0xff0000);
				GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.125) - (GameState.lockImage.getWidth() >> 1) + 2,
						(GameMidlet.screenBuffer.getHeight() - GameState.lockImage.getHeight() - GameState.counterFrame.getHeight() >> 1) + 2 + 9 + 9 + this.labelOffsetY, 8, 9);
			} else if (this.timerBarHeight < 18) {
				GfxUtil.setColor(graphics, 0xFFC600);
				GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.125) - (GameState.lockImage.getWidth() >> 1) + 2,
						(GameMidlet.screenBuffer.getHeight() - GameState.lockImage.getHeight() - GameState.counterFrame.getHeight() >> 1) + 2 + 9 + (this.timerBarHeight - 9) + this.labelOffsetY, 8, 18 - this.timerBarHeight);
				GfxUtil.setColor(graphics, 0xff0000);
				GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.125) - (GameState.lockImage.getWidth() >> 1) + 2,
						(GameMidlet.screenBuffer.getHeight() - GameState.lockImage.getHeight() - GameState.counterFrame.getHeight() >> 1) + 2 + 9 + 9 + this.labelOffsetY, 8, 9);
			} else {
				GfxUtil.setColor(graphics, 0xff0000);
				GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.125) - (GameState.lockImage.getWidth() >> 1) + 2,
						(GameMidlet.screenBuffer.getHeight() - GameState.lockImage.getHeight() - GameState.counterFrame.getHeight() >> 1) + 2 + 9 + 9 + (this.timerBarHeight - 9 - 9) + this.labelOffsetY, 8,
						27 - this.timerBarHeight);
			}
		} else {
			if (GameMidlet.networkMode && GameMidlet.role == 0) {
				this.phase = 9;
			} else {
				if (this.blinkFlag) {
					GfxUtil.setColor(graphics, 0xff0000);
					GfxUtil.fillRect(graphics, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.125) - (GameState.lockImage.getWidth() >> 1) + 2,
							(GameMidlet.screenBuffer.getHeight() - GameState.lockImage.getHeight() - GameState.counterFrame.getHeight() >> 1) + 2 + this.labelOffsetY, 8, 27);
				}
				if (this.blinkCount == 1) {
					this.blinkFlag = !this.blinkFlag;
				}
				this.blinkCount = (this.blinkCount + 1) % 2;
			}
		}
		GfxUtil.drawImage(graphics, GameState.lockImage, this.width - (int) ((double) GameMidlet.screenBuffer.getWidth() * 0.125) - (GameState.lockImage.getWidth() >> 1),
				(GameMidlet.screenBuffer.getHeight() - GameState.lockImage.getHeight() - GameState.counterFrame.getHeight() >> 1) + this.labelOffsetY);
	}

	/**
	 * Builds the code-variant answer. Progress pct = 100/roundCount × currentRound sets ranges for
	 * how many 1s (A) and 2s (B) the answer holds: up to 30 % 1–2 each, up to 70 % 1–3 and 2–3,
	 * above that 3–4 and 2–4; round 2 of 5 gives 40 %. Row clock, current row and frame counter
	 * are reset for the new sequence.
	 */
	private void generateCode() {
		int firstCount = 0;
		int secondCount = 0;
		int pct = (int) (100.0F / this.roundCount * this.currentRound);
		this.flashStartMs = -1L;
		this.currentSlot = 0;
		this.frameIndex = 0;
		this.rowTotal = 0;
		int minA;
		int maxA;
		int minB;
		int maxB;
		if (pct <= 30) {
			minA = 1;
			maxA = 2;
			minB = 1;
			maxB = 2;
		} else if (pct <= 70) {
			minA = 1;
			maxA = 3;
			minB = 2;
			maxB = 3;
		} else {
			minA = 3;
			maxA = 4;
			minB = 2;
			maxB = 4;
		}
		// All ten rows of both grids are cleared so values from the previous round do not carry
		// over.
		for (int row = 0; row < 10; row++) {
			this.answer[row][0] = 0;
			this.answer[row][1] = 0;
			this.answer[row][2] = 0;
			this.guess[row][0] = 0;
			this.guess[row][1] = 0;
			this.guess[row][2] = 0;
		}
		// Targets are drawn once; each cell then takes a random 0–2 and keeps it only while that
		// value's count is under its target.
		int targetA = GfxUtil.random(minA, maxA);
		int targetB = GfxUtil.random(minB, maxB);
		for (int row = 0; row < maxA + maxB; row++) {
			for (int col = 0; col < 3; col++) {
				byte value;
				if ((value = (byte) GfxUtil.random(0, 2)) == 1 && firstCount < targetA || value == 2 && secondCount < targetB) {
					this.answer[row][col] = value;
					if (this.answer[row][col] == 1) {
						firstCount++;
					}
					if (this.answer[row][col] == 2) {
						secondCount++;
					}
				}
			}
			// A row that got no value is drawn again under the same index, so rowTotal counts only
			// non-empty rows. The outer bound maxA + maxB is at most 8, so rows stay inside the
			// ten-row arrays.
			if (this.answer[row][0] == 0 && this.answer[row][1] == 0 && this.answer[row][2] == 0) {
				row--;
			} else {
				this.rowTotal++;
			}
			// Generation stops as soon as both targets are met.
			if (firstCount == targetA && secondCount == targetB) {
				break;
			}
		}
	}

	/**
	 * Builds the non-code puzzle for the round. Progress pct = 100/totalRounds × currentRound
	 * picks the kind: 0 up to timeLimit percent, then 1 on odd and 2 on even rounds. Kind sets
	 * simpleMode, slot count, sequence type and each slot's level; each slot then adds counts from
	 * its level's first pattern run and subtracts counts from the second, and the keypad digits
	 * are laid out around the final total.
	 */
	private void generatePuzzle() {
		int[] masks = new int[9];
		int firstMode = 0;
		int secondMode = 0;
		int pct;
		int kind;
		if ((pct = (int) (100.0F / this.totalRounds * this.currentRound)) <= this.timeLimit) {
			kind = 0;
		} else if (this.currentRound % 2 != 0) {
			kind = 1;
		} else {
			kind = 2;
		}
		// Level starts: each level skips to the end of the current run and then past one more run,
		// so level n begins two runs after level n − 1.
		this.patternStarts[0] = 0;
		int i = 0;
		for (int level1 = 1; level1 < 6; level1++) {
			while (patternTable[i] != -1) {
				i++;
			}
			int j;
			for (j = i + 1; patternTable[j] != -1; j++) {
			}
			i = j + 1;
			this.patternStarts[level1] = i;
		}
		this.sequenceCount = 0;
		this.bonusCount = 0;
		if (kind != 0) {
			this.simpleMode = GfxUtil.random(0, 2) == 0;
		} else {
			this.simpleMode = false;
		}
		this.slotTotal = 5;
		if (kind == 2) {
			this.slotTotal = 1;
		}
		// Kind 0 gives five slots of level 0 and type 0; kind 1 five slots of random level 0..5
		// sharing one random type 0 or 1; kind 2 a single slot of level 5 and type 2.
		int kindCopy = kind;
		int typeSel = 0;
		if (kindCopy == 0) {
			typeSel = 0;
		} else if (kindCopy == 1) {
			typeSel = GfxUtil.random(0, 1);
		} else if (kindCopy == 2) {
			typeSel = 2;
		}
		int sharedType = typeSel;
		for (int slot = 0; slot < this.slotTotal; slot++) {
			int[] diffs = this.difficultyLevels;
			int diffIdx = slot;
			int kindSel = kind;
			int diffVal = 0;
			if (kindSel == 0) {
				diffVal = 0;
			} else if (kindSel == 1) {
				diffVal = GfxUtil.random(0, 5);
			} else if (kindSel == 2) {
				diffVal = 5;
			}
			diffs[diffIdx] = diffVal;
			this.sequenceTypes[slot] = sharedType;
			int maxLen = 5;
			// Types above 1 draw each pick from random(0, 2) instead of random(0, 4).
			if (sharedType > 1) {
				maxLen = 3;
			}
			int seqBefore = this.sequenceCount;
			this.sequenceMasks[slot] = 0;
			int patPos = this.patternStarts[this.difficultyLevels[slot]];
			int used = 0;
			// First run. Types 2 and 3 take a pick for every entry, keeping their sum at 4 or
			// less. Other types walk the run with a coin flip per entry; the first chosen entry
			// gets a pick and the rest of the run is skipped.
			while (patternTable[patPos] != -1) {
				firstMode = sharedType == 2 || sharedType == 3 || GfxUtil.random(0, 1) == 0 ? 1 : 0;
				// secondMode remembers the last entry looked at, used below if the run produced
				// nothing.
				secondMode = patPos;
				if (firstMode != 0) {
					int pick = GfxUtil.random(0, maxLen - 1);
					used += pick;
					// A pick that would push sequenceCount above 15 is dropped.
					if ((sharedType == 2 || sharedType == 3) && used > 4 || this.sequenceCount + pick > 15) {
						used -= pick;
						pick = 0;
					}
					this.sequenceCount += pick;
					this.sequenceMasks[slot] |= packBits(patternTable[patPos], pick, this.useHighBits);
					if (sharedType == 2 || sharedType == 3) {
						patPos++;
					} else {
						while (patternTable[patPos] != -1) {
							patPos++;
						}
						break;
					}
				} else {
					patPos++;
				}
			}
			// If the run ended without a choice or every pick was 0, the last entry looked at gets
			// 1 + GfxUtil.random(0, 3) items, so each slot adds something; a draw of 2 adds 3.
			if (firstMode == 0 || used == 0) {
				int extra = 1 + GfxUtil.random(0, 3);
				this.sequenceCount += extra;
				this.sequenceMasks[slot] |= packBits(patternTable[secondMode], extra, this.useHighBits);
			}
			// Outside kind 0 a slot gets the secret highlight when GfxUtil.random(0, 4) returns 0;
			// bonusCount tracks how many did.
			if (kind != 0) {
				if (this.hasSecret[slot] = GfxUtil.random(0, 4) == 0) {
					this.bonusCount++;
				}
			} else {
				this.hasSecret[slot] = false;
			}
			// Step past the -1 into the level's second run.
			patPos++;
			int bonusUsed = 0;
			// Second run: every entry for types 2 and 3, only its first entry otherwise. Each pick
			// is capped so the total never drops below zero: by the current total for types 0 and
			// 2, by the total before this slot for types 1 and 3, which also drop a pick that
			// would make used exceed 6.
			while (patternTable[patPos] != -1) {
				int pick = GfxUtil.random(0, maxLen - 1);
				int cap = sharedType != 1 && sharedType != 3 ? this.sequenceCount : seqBefore;
				if ((sharedType == 1 || sharedType == 3) && used + pick > 6) {
					pick = 0;
				}
				if (pick > cap) {
					pick = cap;
				}
				int mask = this.sequenceMasks[slot];
				int colorVal = patternTable[patPos];
				int typeCopy = sharedType;
				int amount = pick;
				int shiftedVal = colorVal;
				int maskVal = mask;
				CodeBreakCanvas cvSelf = this;
				int keyVal = shiftedVal;
				int order;
				// Partner direction: 0 and 1 pair with each other, as do 2 and 3.
				switch (shiftedVal) {
					case 0:
						order = 1;
						break;
					case 1:
						order = 0;
						break;
					case 2:
						order = 3;
						break;
					default:
						order = 2;
						break;
				}
				int orderIdx = order;
				int bitsA = unpackBits(maskVal, 0, true);
				int bitsB = unpackBits(maskVal, 1, true);
				int bitsC = unpackBits(maskVal, 2, true);
				int bitsD = unpackBits(maskVal, 3, true);
				// Bitmask of directions that already hold first-run items: bit d is set when
				// direction d's count is above 0.
				int present = 0;
				if (bitsA > 0) {
					present = 1;
				}
				if (bitsB > 0) {
					present |= 2;
				}
				if (bitsD > 0) {
					present |= 8;
				}
				if (bitsC > 0) {
					present |= 4;
				}
				// The subtraction is skipped when it would exactly cancel the only first-run
				// direction (that direction is this entry's partner and the pick equals its
				// count), or for types 1 and 3 when this entry's own direction already has
				// first-run items. Example: first-run items only at direction 1, count 3; an entry
				// of direction 0 with pick 3 is skipped.
				if ((present == 1 << orderIdx && amount == unpackBits(maskVal, orderIdx, true) || (typeCopy == 1 || typeCopy == 3) && unpackBits(maskVal, keyVal, true) != 0 ? 0 : 1) != 0) {
					used += pick;
					seqBefore -= pick;
					bonusUsed += pick;
					this.sequenceCount -= pick;
					this.sequenceMasks[slot] |= packBits(patternTable[patPos], pick, this.useLowBits);
				}
				if (sharedType == 2 || sharedType == 3) {
					patPos++;
				} else {
					break;
				}
			}
			// A slot with applied second-run picks may take the bonus highlight while bonusCount
			// lasts: always when the total is 0, else when GfxUtil.random(0, 9) returns 0.
			if (bonusUsed > 0 && this.bonusCount > 0) {
				this.hasBonus[slot] = this.sequenceCount == 0 || GfxUtil.random(0, 9) == 0;
				if (this.hasBonus[slot]) {
					this.bonusCount--;
				}
			} else {
				this.hasBonus[slot] = false;
			}
		}
		// The animation restarts at slot 0 with both passes free.
		this.currentSlot = 0;
		this.animState = 0;
		this.canDrawA = true;
		this.canDrawB = true;
		// simpleMode replaces the answer total with the remaining bonusCount.
		if (this.simpleMode) {
			this.sequenceCount = this.bonusCount;
		}
		if (this.simpleMode) {
			this.slotCount = 3;
		} else {
			this.slotCount = 9;
		}
		// Picks the first shown digit so the answer falls inside the shown range and the top digit
		// stays at most 15 unless the total is higher. Example: total 7, nine keys and a random 3
		// give base 4, digits 4..12 and maxGuess 4. Total 15 with random 0 gives base 15, which is
		// lowered to 7 because 15 + 8 > 15.
		this.digitBase = this.sequenceCount - GfxUtil.random(0, this.slotCount - 1);
		if (this.digitBase < 0) {
			this.digitBase = 0;
		} else if (this.digitBase + (this.slotCount - 1) > 15 && this.sequenceCount <= 15) {
			this.digitBase = 15 - (this.slotCount - 1);
		}
		if (this.simpleMode) {
			this.slotCount = 3;
		} else {
			this.slotCount = 9;
		}
		// maxGuess is the key showing the total, since key k shows digitBase + k − 1. Example:
		// total 2 and random 5 give base −3, clamped to 0, so key 3 shows 2 and maxGuess is 3.
		this.maxGuess = this.sequenceCount - this.digitBase + 1;
		for (int d = 0; d < this.slotCount; d++) {
			digitValues[d] = d + this.digitBase;
		}
		// Networked role 1 scatters the digits over random free keys and moves maxGuess to
		// wherever the right digit landed; if digit index maxGuess − 1 lands on key index 6,
		// maxGuess becomes 7. The static digitValues is then replaced by the shuffled array.
		if (GameMidlet.networkMode && GameMidlet.role == 1) {
			for (int d = 0; d < masks.length; d++) {
				masks[d] = -1;
			}
			int lastPick = 0;
			for (int d = 0; d < this.slotCount; d++) {
				int pick;
				do {
					pick = GfxUtil.random(0, this.slotCount - 1);
				} while (masks[pick] != -1);
				masks[pick] = digitValues[d];
				if (d + 1 == this.maxGuess) {
					lastPick = pick + 1;
				}
			}
			this.maxGuess = lastPick;
			digitValues = masks;
		}
	}

	// Three bits per direction; the second set of counts sits 12 bits higher.
	private static int packBits(int value, int count, boolean high) {
		// Example: direction 2 with count 3 gives 3 << 6 = 192; with high false it becomes 192 <<
		// 12.
		int bits = count << value * 3;
		if (!high) {
			bits <<= 12;
		}
		return bits;
	}

	/**
	 * Reverses packBits: high false first shifts the upper field down, then three bits at 3 ×
	 * index are masked; packed 192, index 2, high true gives 192 >> 6 & 7 = 3.
	 */
	private static int unpackBits(int packed, int index, boolean high) {
		if (!high) {
			packed >>= 12;
		}
		return packed >> index * 3 & 7;
	}

	static {
		// One nine-entry keypad table shared by all instances; generatePuzzle fills it and in
		// network role 1 replaces it.
		digitValues = new int[9];
	}
}
