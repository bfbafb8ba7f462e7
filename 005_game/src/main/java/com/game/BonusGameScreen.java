/*
 * Runs a timed memory mini-game inside a MIDP paint loop. paint first loads one image per call,
 * then drives a numbered step machine through the same cycle each round: panels animate in, a
 * countdown runs, a scene is shown, a question appears and the picked answer cell is checked.
 * playerSide picks the variant: side 1 builds rows of items with setupRound and then a board whose
 * counts may differ, while other sides build before-and-after stack scenes with setupRoundAlt.
 * Every timer compares System.currentTimeMillis with a start stamp and subtracts elapsed, which
 * addElapsed grows and most step changes clear. Once paint reaches step 11, advanceIfDone sets
 * finished, and a later releaseImages stores the score and drops the images.
 */
package com.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is per instance except DELAY and labels, which are static and rewritten by each round
 * setup, so two live instances would share them.
 */
final class BonusGameScreen {
	/**
	 * Message id painted as the title: 175 for side 1 and 110 otherwise, or GameState.headerY in
	 * challenge mode.
	 */
	private int titleId;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Orientation value from GameCanvas.isLandscape. 0 selects the 58-pixel top bar and the
	 * two-line image label; any other value selects the 32-pixel bar and a single line.
	 */
	private int layout;
	/**
	 * Y just below the header, taken from GameState.paintHeader on every paint; the top bar and
	 * stage panel are placed from it.
	 */
	private int contentTop;
	/**
	 * 1 while paint loads images one per call, 2 once the game steps run; any other value paints
	 * only the header and title.
	 */
	private int phase;
	/**
	 * Index of the next resource to load in phase 1, 0 through 24.
	 */
	private int loadStep;
	/**
	 * Set only by advanceIfDone; releaseImages records a score only when it is true.
	 */
	private boolean finished;
	private Image tickImage;
	private Image pinImage;
	private Image coinImage;
	private Image gemImage;
	private Image crystalImage;
	private Image flowerImage;
	private Image leafImage;
	private Image boardImage;
	private Image blankImage;
	private Image starImage;
	private Image frameImage;
	private Image hornImage;
	private Image bellImage;
	private Image dishImage;
	private Image dialImage;
	private Image lampImage;
	private Image knobImage;
	private Image plateImage;
	private Image badgeImage;
	private Image shadowImage;
	/**
	 * Main step of phase 2, 0 through 11: opening animation, countdown in, countdown, countdown
	 * out, stage in, stage shown, switch to cells, wait for a pick, result, slide out and scoring,
	 * closing animation, done.
	 */
	private int step;
	/**
	 * Starting value of round. Play continues while round < total - 1 + levels, so exactly levels
	 * rounds are played.
	 */
	private int total;
	/**
	 * Size of lit and the denominator of the progress percentage; it is also drawn under the round
	 * number.
	 */
	private int rounds;
	private int levels;
	/**
	 * Current round number, starting at total; lit is read at round - 1.
	 */
	private int round;
	/**
	 * True when the next step-4 frame must build a new round. Step 4 clears it, and step 9 sets it
	 * again when it moves on.
	 */
	private boolean flip;
	/**
	 * In challenge kind 0, the value of GameState.timeLeft when the answer wait began; drawHeat
	 * subtracts the wait from it.
	 */
	private int savedTimer;
	/**
	 * Message ids for the questions of the other-side variant: kindA for the items left, kindB for
	 * the swaps, kindImage for the amount taken from one pictured kind, and kindNumber for all
	 * removals.
	 */
	private int kindA = 111;
	private int kindB = 114;
	private int kindImage = 112;
	private int kindNumber = 113;
	private int kindCurrent = 0; // message id currently being displayed
	/**
	 * Message kindImage is decoded once. It must contain '$', or the substring calls below throw
	 * StringIndexOutOfBoundsException.
	 */
	private String text = GameCanvas.font.decode(this.kindImage);
	/**
	 * Text before the first '$' and, on the next line, the text after it; drawLabel puts the image
	 * of imageKind where the '$' stood.
	 */
	private String textPrefix = this.text.substring(0, this.text.indexOf('$'));
	private String textSuffix = this.text.substring(this.text.indexOf('$') + 1, this.text.length());
	/**
	 * 1-based cell chosen by the player, 0 while none; step 9 sets it back to 0.
	 */
	private int pick;
	/**
	 * 1-based cell holding the right label, compared with pick.
	 */
	private int answer;
	/**
	 * Counts paints within the current animation and is reset to 0 at each step change. frameCount
	 * is the number of frames per slide; resultFrames is how long the result stays up.
	 */
	private int frame;
	private int frameCount;
	private int resultFrames;
	/**
	 * Correct picks so far, used with levels to compute score.
	 */
	private int correct;
	private int score;
	/**
	 * Nominal answer time in ms: 3000 when hard, 4000 otherwise. The heat gauge fills over it, and
	 * each correct pick earns it toward the bonus. slideLimit, twice as long, is when a pending
	 * answer times out.
	 */
	private int slideTime;
	private int slideLimit;
	/**
	 * Stamp taken when the answer cells come up. reactionTime is the pick time less elapsed, and
	 * penaltyTime sums reactionTime - phaseStart over correct picks only.
	 */
	private long phaseStart;
	private long reactionTime;
	private long penaltyTime;
	/**
	 * Milliseconds to leave out of the running timers. addElapsed grows it, and most step and
	 * sub-step changes zero it.
	 */
	private long elapsed;
	/**
	 * 1 selects the rows-and-board variant; any other value selects the before-and-after stack
	 * variant.
	 */
	private int playerSide;
	private boolean hard;
	/**
	 * Sub-step of the stage display in steps 4 and 5. Side 1 uses 0 (rows), 2 (switch to board)
	 * and 4 (board); other sides walk 0 through 4 in drawStage.
	 */
	private int subState;
	/**
	 * How long the other-side variant holds each scene, in ms; setupRoundAlt lowers it as progress
	 * rises when hard is set.
	 */
	private static int DELAY;
	/**
	 * Start stamp of the current timed sub-step, -1 until the drawing code first sees that
	 * sub-step.
	 */
	private long stateStart;
	/**
	 * Front image that drawStage shows: 0 for frameImage, 1 for hornImage, 2 for bellImage.
	 */
	private int panelMode;
	/**
	 * Set near the end of step 9 and cleared when the next round starts; while it is true,
	 * drawScore blanks the round counter.
	 */
	private boolean allShown;
	/**
	 * Makes step 2 call SessionManager.startSession only once per instance.
	 */
	private boolean firstTime;
	/**
	 * Y offset returned by GameState.paintTiles; it is added to the banner-relative positions of
	 * the gauge and the counter.
	 */
	private int baseY;
	private int spinIndex;
	/**
	 * countFrom is the countdown's start value (3), countdown its current value, and countStart
	 * the stamp it counts from.
	 */
	private int countFrom;
	private int countdown;
	private long countStart;
	/**
	 * True when the last scored pick was wrong; challenge kind 2 ends the game on it.
	 */
	private boolean wrongPick;
	/**
	 * blink alternates 0 and 1 on each full-gauge paint and flips warn when it is 1, so the full
	 * gauge is shown for two paints and hidden for two.
	 */
	private int blink;
	/**
	 * Gauge fill 0..36 drawn by drawHeat, where 36 is full; it keeps its value in steps that do
	 * not update it.
	 */
	private int heat;
	private boolean warn;
	/**
	 * Top bar height: 58 when layout is 0, else 32.
	 */
	private int rowHeight;
	/**
	 * Cell 1..9 under the pointer. drawCounter sets it in step 7, and the next paint turns it into
	 * a key code; -1 means none.
	 */
	private int hoverIndex;
	// per difficulty level: question kind, kinds shown, swapped pairs, removed stacks
	private static final int[][] ROUND_SETTINGS;
	/**
	 * Number of positions moved by swaps in setupRoundAlt, two per swap; extra is the number of
	 * removals actually made.
	 */
	private int pairs;
	private int extra;
	/**
	 * Kind whose image is shown inside the kindImage question.
	 */
	private int imageKind;
	/**
	 * Question kind 0..3 taken from ROUND_SETTINGS; labelCount is the number of answer cells, 2 or
	 * 9.
	 */
	private int kind;
	private int labelCount;
	/**
	 * Six positions of the scene before the change, each holding a kind 0..5 or -1 for empty.
	 * leftLen is indexed by kind, not by position, and holds each kind's stack height 1..3.
	 */
	private int[] leftIdx;
	private int[] leftLen;
	/**
	 * Same layout for the scene after swaps and removals. A removal can take a kind's height down
	 * to 0, and then that kind draws nothing.
	 */
	private int[] rightIdx;
	private int[] rightLen;
	/**
	 * The placed kinds are startIdx..startIdx + span - 1. offset is the label shown on answer cell
	 * 1.
	 */
	private int startIdx;
	private int span;
	private int offset;
	/**
	 * Side 1 rows, four ints each: kind, item count 1..3, image width and image height. cols is
	 * the number of rows.
	 */
	private int[] cells;
	private int cols;
	/**
	 * Side 1 board contents as (kind, count) pairs: the rows' kinds come first, then the extra
	 * kinds.
	 */
	private int[] bars;
	/**
	 * Six board places as (kind, count) pairs, -1 when empty; the bars are scattered into them.
	 */
	private int[] slots;
	/**
	 * One entry per round: true for a two-cell round, false for a nine-cell count round.
	 */
	private boolean[] lit;
	/**
	 * Message id that drawStage makes current once side 1 shows the board: 203 for two-cell
	 * rounds, 202 for count rounds.
	 */
	private int soundId;
	/**
	 * Numbers shown in the answer cells, at index k - 1 for cell k. It is static, and challenge
	 * kind 1 replaces it with a shuffled array.
	 */
	private static int[] labels;

	static {
		// Default hold time for each scene; setupRoundAlt sets it again at the start of every
		// round.
		DELAY = 3000;
		// In column 2 a negative n means a random 0..-n swaps; in column 3 a negative n means
		// 1..-n removals. Every row of question kind 0, 1 or 3 removes at least once, which kind 0
		// relies on.
		ROUND_SETTINGS = new int[][] { { 0, 3, 0, -2 }, { 2, 3, -2, 0 }, { 1, 4, 1, -5 }, { 0, 4, 0, -3 },
				{ 2, 4, -3, 0 }, { 3, 3, 0, -3 }, { 1, 5, 2, -5 }, { 0, 4, 0, -4 }, { 2, 5, -2, 0 },
				{ 3, 4, 0, -3 } };
		// Nine entries cover the 3 by 3 answer grid.
		BonusGameScreen.labels = new int[9];
	}

	/**
	 * round starts at total, and play stops once it reaches total - 1 + levels. Both sides get the
	 * same answer timing; they differ only in their default title.
	 */
	BonusGameScreen(final int total, final int levels, final int rounds, final boolean hard, final int playerSide) {
		this.frame = 0;
		this.frameCount = 8;
		this.resultFrames = 10;
		this.correct = 0;
		this.score = 0;
		this.penaltyTime = 0L;
		this.elapsed = 0L;
		this.subState = 0;
		this.stateStart = -1L;
		this.panelMode = 0;
		this.allShown = false;
		this.firstTime = true;
		this.spinIndex = 0;
		this.countFrom = 3;
		this.countStart = 0L;
		this.wrongPick = false;
		this.blink = 0;
		this.warn = false;
		this.hoverIndex = -1;
		this.leftIdx = new int[6];
		this.leftLen = new int[6];
		this.rightIdx = new int[6];
		this.rightLen = new int[6];
		this.total = total;
		this.round = total;
		this.rounds = rounds;
		this.levels = levels;
		// Challenge kind 0 shares one clock, GameState.timeLeft, across rounds; the saved value is
		// what drawHeat measures the answer wait against.
		if (GameState.challengeMode && GameState.challengeKind == 0) {
			this.savedTimer = GameState.timeLeft;
		}
		this.flip = true;
		this.elapsed = 0L;
		this.hard = hard;
		this.playerSide = playerSide;
		if (this.playerSide == 1) {
			if (!GameState.challengeMode) {
				// Outside challenge mode the title also goes into GameState.headerY, which a
				// challenge-mode instance reads back instead of choosing its own.
				this.titleId = 175;
				GameState.headerY = 175;
			} else {
				this.titleId = GameState.headerY;
			}
			if (hard) {
				this.slideTime = 3000;
				this.slideLimit = 6000;
			} else {
				this.slideTime = 4000;
				this.slideLimit = 8000;
			}
		} else {
			if (!GameState.challengeMode) {
				this.titleId = 110;
				GameState.headerY = 110;
			} else {
				this.titleId = GameState.headerY;
			}
			if (hard) {
				this.slideTime = 3000;
				this.slideLimit = 6000;
			} else {
				this.slideTime = 4000;
				this.slideLimit = 8000;
			}
		}
		GameCanvas.soundEnabled = true;
	}

	/**
	 * Adds GameCanvas.frameMillis to elapsed. Every timer here subtracts elapsed, so time added
	 * this way advances no countdown, scene timer or answer clock.
	 */
	public final void addElapsed(final int i) {
		this.elapsed += GameCanvas.frameMillis;
	}

	/**
	 * Takes size and orientation from the caller rather than GameCanvas, with the same row-height
	 * rule as reset: 58 pixels when layout is 0, else 32.
	 */
	public final void setArea(final int width, final int height, final int layout) {
		this.screenWidth = width;
		this.screenHeight = height;
		this.layout = layout;
		this.rowHeight = ((this.layout == 0) ? 58 : 32);
	}

	/**
	 * Restarts loading at step 0 of phase 1 and the main step at 0, using the current view size
	 * and orientation. round, score, correct and the other game counters keep their values.
	 */
	public final void reset() {
		this.screenWidth = GameCanvas.getViewWidth();
		this.screenHeight = GameCanvas.getViewHeight();
		this.layout = GameCanvas.isLandscape();
		this.rowHeight = ((this.layout == 0) ? 58 : 32);
		this.loadStep = 0;
		this.phase = 1;
		this.finished = false;
		GameCanvas.font.resetScroll();
		this.step = 0;
	}

	/**
	 * Drops every image reference, including the shared ones on GameCanvas, so the next loading
	 * phase must build them again. When finished, it records the score: outside challenge mode
	 * into the B tables for side 1 or the A tables otherwise, then saves and calls loadImages and
	 * queueSound with 203. In challenge mode it writes GameState.skillValues and uses 206.
	 */
	public final void releaseImages() {
		this.frameImage = null;
		this.hornImage = null;
		this.bellImage = null;
		this.dishImage = null;
		this.dialImage = null;
		this.lampImage = null;
		this.knobImage = null;
		this.plateImage = null;
		this.badgeImage = null;
		this.shadowImage = null;
		this.boardImage = null;
		this.tickImage = null;
		this.pinImage = null;
		this.coinImage = null;
		this.flowerImage = null;
		this.gemImage = null;
		this.crystalImage = null;
		this.leafImage = null;
		this.blankImage = null;
		this.starImage = null;
		GameCanvas.pegImage = null;
		GameCanvas.roundIcon = null;
		GameCanvas.tickSprite = null;
		GameCanvas.tileSheet = null;
		GameCanvas.bulbImage = null;
		if (this.finished) {
			if (!GameState.challengeMode) {
				if (this.playerSide == 1) {
					int count;
					// Each world and stage keeps up to ten results, each with the current
					// newRecord flag. Below ten entries the new result goes at index count.
					if ((count = GameCanvas.countsB[GameCanvas.worldIndex][GameCanvas.stageIndex]) < 10) {
						GameCanvas.valuesB[GameCanvas.worldIndex][GameCanvas.stageIndex][count] = this.score;
						GameCanvas.timesB[GameCanvas.worldIndex][GameCanvas.stageIndex][count] = GameCanvas.newRecord;
						GameCanvas.countsB[GameCanvas.worldIndex][GameCanvas.stageIndex]++;
					} else {
						// history is full: drop the oldest entry
						for (int shiftIndex = 0; shiftIndex < 9; ++shiftIndex) {
							GameCanvas.valuesB[GameCanvas.worldIndex][GameCanvas.stageIndex][shiftIndex] = GameCanvas.valuesB[GameCanvas.worldIndex][GameCanvas.stageIndex][shiftIndex + 1];
							GameCanvas.timesB[GameCanvas.worldIndex][GameCanvas.stageIndex][shiftIndex] = GameCanvas.timesB[GameCanvas.worldIndex][GameCanvas.stageIndex][shiftIndex + 1];
						}
						GameCanvas.valuesB[GameCanvas.worldIndex][GameCanvas.stageIndex][9] = this.score;
						GameCanvas.timesB[GameCanvas.worldIndex][GameCanvas.stageIndex][9] = GameCanvas.newRecord;
						// The count keeps rising past ten. Since count < 10 then stays false,
						// every later result takes this shifting path and lands at index 9.
						GameCanvas.countsB[GameCanvas.worldIndex][GameCanvas.stageIndex] = count + 1;
					}
					// Slot 0 of the best table receives this score as it is, whether it is higher
					// or lower than the value already there.
					if (!this.hard) {
						GameCanvas.bestB[GameCanvas.worldIndex][GameCanvas.stageIndex][0] = this.score;
					} else {
						GameCanvas.bestBHard[GameCanvas.worldIndex][GameCanvas.stageIndex][0] = this.score;
					}
				} else {
					int count;
					if ((count = GameCanvas.countsA[GameCanvas.worldIndex][GameCanvas.stageIndex]) < 10) {
						GameCanvas.valuesA[GameCanvas.worldIndex][GameCanvas.stageIndex][count] = this.score;
						GameCanvas.timesA[GameCanvas.worldIndex][GameCanvas.stageIndex][count] = GameCanvas.newRecord;
						GameCanvas.countsA[GameCanvas.worldIndex][GameCanvas.stageIndex]++;
					} else {
						// history is full: drop the oldest entry
						for (int current = 0; current < 9; ++current) {
							GameCanvas.valuesA[GameCanvas.worldIndex][GameCanvas.stageIndex][current] = GameCanvas.valuesA[GameCanvas.worldIndex][GameCanvas.stageIndex][current + 1];
							GameCanvas.timesA[GameCanvas.worldIndex][GameCanvas.stageIndex][current] = GameCanvas.timesA[GameCanvas.worldIndex][GameCanvas.stageIndex][current + 1];
						}
						GameCanvas.valuesA[GameCanvas.worldIndex][GameCanvas.stageIndex][9] = this.score;
						GameCanvas.timesA[GameCanvas.worldIndex][GameCanvas.stageIndex][9] = GameCanvas.newRecord;
						GameCanvas.countsA[GameCanvas.worldIndex][GameCanvas.stageIndex] = count + 1;
					}
					if (!this.hard) {
						GameCanvas.bestA[GameCanvas.worldIndex][GameCanvas.stageIndex][0] = this.score;
					} else {
						GameCanvas.bestAHard[GameCanvas.worldIndex][GameCanvas.stageIndex][0] = this.score;
					}
				}
				SaveManager.save();
				GameState.loadImages(203);
				GameState.queueSound(203);
				GameState.reloadNeeded = false;
				// Returning here keeps the challenge-mode bookkeeping below from also running.
				return;
			}
			// Challenge mode keeps one value per skill index instead of the per-stage history.
			GameState.skillValues[GameState.skillIndex] = this.score;
			GameState.loadImages(206);
			GameState.queueSound(206);
			GameState.reloadNeeded = false;
		}
	}

	/**
	 * Hands control back only at step 11. It unlocks keys, sets GameCanvas's next state to 3 and
	 * state to 2, requests a switch, and sets finished so releaseImages records the score. It
	 * returns 3 then and -1 otherwise.
	 */
	public final int advanceIfDone() {
		if (this.step == 11) {
			GameCanvas.keyLocked = false;
			GameCanvas.nextScreenState = 3;
			GameCanvas.screenState = 2;
			GameState.switchRequested = true;
			this.finished = true;
			return 3;
		}
		return -1;
	}

	/**
	 * Draws one frame and advances the state machine. Animations move only when paint runs, so
	 * frame counts paint calls, not time. The header, tiles and title are drawn every time; the
	 * phase and step then decide the rest, all inside a clip of the screen area that is popped at
	 * the end.
	 */
	public final void paint(final Graphics g) {
		Draw.pushClip(g);
		Draw.setClipRect(g, 0, 0, this.screenWidth, this.screenHeight);
		// contentTop and baseY are refreshed every frame because every later position is derived
		// from them.
		this.contentTop = GameState.paintHeader(g, false, false);
		this.baseY = GameState.paintTiles(g);
		// The title sits 1/32 of the width in from the left and a third of a line below baseY.
		GameCanvas.font.drawMessage(g, this.titleId, this.screenWidth >> 5,
				GameCanvas.font.lineHeight / 3 + this.baseY, this.screenWidth, 4, 0);
		// The record mark follows the title text and is centred on its line, (lineHeight - mark
		// height) / 2 below the title's top. Challenge kind 3 never shows it.
		if (!GameState.challengeMode) {
			if (GameCanvas.newRecord) {
				Draw.drawImage(g, GameState.markImage,
						(this.screenWidth >> 5)
								+ GameCanvas.font.measure(GameCanvas.getText(this.titleId).toCharArray()),
						GameCanvas.font.lineHeight / 3
								+ ((GameCanvas.font.lineHeight - GameState.markImage.getHeight() >> 1) + this.baseY));
			}
		} else if (GameCanvas.newRecord && GameState.challengeKind != 3) {
			Draw.drawImage(g, GameState.markImage,
					(this.screenWidth >> 5)
							+ GameCanvas.font.measure(GameCanvas.getText(this.titleId).toCharArray()),
					GameCanvas.font.lineHeight / 3
							+ ((GameCanvas.font.lineHeight - GameState.markImage.getHeight() >> 1) + this.baseY));
		}
		switch (this.phase) {
			case 1: {
				// load one resource per frame
				switch (this.loadStep) {
				case 0: {
					// Shared images on GameCanvas are built only when null, so a copy still held
					// from earlier is reused.
					if (GameCanvas.roundIcon == null) {
						GameCanvas.roundIcon = ResourceReader.createImage(63, 16);
					}
					break;
				}
				case 1: {
					if (GameCanvas.tickSprite == null) {
						GameCanvas.tickSprite = new SpriteSheet(61, 16, 4, 1);
					}
					break;
				}
				case 2: {
					if (GameCanvas.tileSheet == null) {
						GameCanvas.tileSheet = new SpriteSheet(62, 16, 1, 5);
					}
					break;
				}
				case 3: {
					if (GameCanvas.bulbImage == null) {
						GameCanvas.bulbImage = ResourceReader.createImage(64, 16);
					}
					break;
				}
				case 4: {
					if (GameCanvas.pegImage == null) {
						GameCanvas.pegImage = ResourceReader.createImage(66, 16);
					}
					break;
				}
				case 5: {
					// The instance images are guarded the same way, so a reset that reruns phase 1
					// keeps whatever is still loaded.
					if (this.tickImage == null) {
						this.tickImage = ResourceReader.createImage(111, 20);
					}
					break;
				}
				case 6: {
					if (this.pinImage == null) {
						this.pinImage = ResourceReader.createImage(112, 20);
					}
					break;
				}
				case 7: {
					if (this.coinImage == null) {
						this.coinImage = ResourceReader.createImage(113, 20);
					}
					break;
				}
				case 8: {
					if (this.flowerImage == null) {
						this.flowerImage = ResourceReader.createImage(117, 20);
					}
					break;
				}
				case 9: {
					if (this.frameImage == null) {
						this.frameImage = ResourceReader.createImage(101, 20);
					}
					break;
				}
				case 10: {
					if (this.hornImage == null) {
						this.hornImage = ResourceReader.createImage(102, 20);
					}
					break;
				}
				case 11: {
					if (this.bellImage == null) {
						this.bellImage = ResourceReader.createImage(103, 20);
					}
					break;
				}
				case 12: {
					if (this.dishImage == null) {
						this.dishImage = ResourceReader.createImage(104, 20);
					}
					break;
				}
				case 13: {
					if (this.dialImage == null) {
						this.dialImage = ResourceReader.createImage(105, 20);
					}
					break;
				}
				case 14: {
					if (this.lampImage == null) {
						this.lampImage = ResourceReader.createImage(106, 20);
					}
					break;
				}
				case 15: {
					if (this.knobImage == null) {
						this.knobImage = ResourceReader.createImage(107, 20);
					}
					break;
				}
				case 16: {
					if (this.plateImage == null) {
						this.plateImage = ResourceReader.createImage(108, 20);
					}
					break;
				}
				case 17: {
					if (this.badgeImage == null) {
						this.badgeImage = ResourceReader.createImage(109, 20);
					}
					break;
				}
				case 18: {
					if (this.shadowImage == null) {
						this.shadowImage = ResourceReader.createImage(110, 20);
					}
					break;
				}
				case 19: {
					if (this.gemImage == null) {
						this.gemImage = ResourceReader.createImage(114, 20);
					}
					break;
				}
				case 20: {
					if (this.crystalImage == null) {
						this.crystalImage = ResourceReader.createImage(115, 20);
					}
					break;
				}
				case 21: {
					if (this.leafImage == null) {
						this.leafImage = ResourceReader.createImage(116, 20);
					}
					break;
				}
				case 22: {
					if (this.boardImage == null) {
						this.boardImage = ResourceReader.createImage(118, 20);
					}
					break;
				}
				case 23: {
					if (this.blankImage == null) {
						this.blankImage = ResourceReader.createImage(119, 20);
					}
					break;
				}
				case 24: {
					if (this.starImage == null) {
						this.starImage = ResourceReader.createImage(120, 20);
					}
					break;
				}
				default:
					break;
				}
				// Play starts after 25 paints (loadStep 0..24), and elapsed is cleared so the
				// loading time does not count.
				++this.loadStep;
				if (this.loadStep > 24) {
					this.phase = 2;
					this.elapsed = 0L;
				}
				// A centred backdrop and the next spinner cell are drawn on every loading paint.
				Draw.drawImage(g, GameCanvas.centerImage, this.screenWidth - GameCanvas.centerImage.getWidth() >> 1,
						this.screenHeight - GameCanvas.centerImage.getHeight() >> 1);
				GameCanvas.spinnerSheet.drawCell(g, this.spinIndex,
						this.screenWidth - GameCanvas.spinnerSheet.getCellWidth() >> 1,
						this.screenHeight - GameCanvas.spinnerSheet.getCellHeight() >> 1);
				// Wraps so the spinner cycles through all its cells.
				this.spinIndex = (this.spinIndex + 1) % GameCanvas.spinnerSheet.getCellCount();
				break;
			}
			case 2: {
				// Top of the 138-pixel stage panel, directly under the top bar.
				final int rowY = this.contentTop + this.rowHeight;
				// Soft-key taps become key codes -7 and -6 so the switches below treat taps and
				// keys alike. If both are tapped in the same frame, the right one wins.
				if (GameCanvas.isLeftSoftTapped()) {
					GameCanvas.pendingKeyCode = -7;
				}
				if (GameCanvas.isRightSoftTapped()) {
					GameCanvas.pendingKeyCode = -6;
				}
				switch (this.step) {
				// Keys -7, -5 and -4 let side 1 skip ahead: from the rows (subState 0) straight to
				// the board switch, and from the board (subState 4) to the answer cells. Other
				// sides cannot skip.
				case 5: {
					switch (GameCanvas.pendingKeyCode) {
					case -7:
					case -5:
					case -4: {
						if (this.playerSide == 1 && this.subState == 0) {
							this.subState = 2;
							this.stateStart = -1L;
							this.elapsed = 0L;
						}
						if (this.playerSide == 1 && this.subState == 4) {
							this.step = 6;
							this.stateStart = -1L;
							this.elapsed = 0L;
						}
						break;
					}
					default:
						break;
					}
					break;
				}
				case 7: {
					// a touched cell acts like the matching number key
					switch (this.hoverIndex) {
					case 1: {
						GameCanvas.pendingKeyCode = 49;
						break;
					}
					case 2: {
						GameCanvas.pendingKeyCode = 50;
						break;
					}
					case 3: {
						GameCanvas.pendingKeyCode = 51;
						break;
					}
					case 4: {
						GameCanvas.pendingKeyCode = 52;
						break;
					}
					case 5: {
						GameCanvas.pendingKeyCode = 53;
						break;
					}
					case 6: {
						GameCanvas.pendingKeyCode = 54;
						break;
					}
					case 7: {
						GameCanvas.pendingKeyCode = 55;
						break;
					}
					case 8: {
						GameCanvas.pendingKeyCode = 56;
						break;
					}
					case 9: {
						GameCanvas.pendingKeyCode = 57;
						break;
					}
					default:
						break;
					}
					// Cleared so a touch counts only once; drawCounter sets it again only while
					// the pointer is over a cell.
					this.hoverIndex = -1;
					// Keys 49..57 are the MIDP codes for '1'..'9' and pick cells 1..9.
					switch (GameCanvas.pendingKeyCode) {
					case 49: {
						this.pick = 1;
						break;
					}
					case 50: {
						this.pick = 2;
						break;
					}
					case 51: {
						this.pick = 3;
						break;
					}
					case 52: {
						this.pick = 4;
						break;
					}
					case 53: {
						this.pick = 5;
						break;
					}
					case 54: {
						this.pick = 6;
						break;
					}
					case 55: {
						this.pick = 7;
						break;
					}
					case 56: {
						this.pick = 8;
						break;
					}
					case 57: {
						this.pick = 9;
						break;
					}
					default:
						break;
					}
					// Any pick, right or wrong, ends the wait. Only a right one adds its answer
					// time, the current time less elapsed minus phaseStart, to penaltyTime, which
					// the final bonus subtracts.
					if (this.pick != 0) {
						// Challenge kind 0 saves the clock at the pick, so the time spent between
						// rounds outside step 7 is not charged.
						if (GameState.challengeMode && GameState.challengeKind == 0) {
							this.savedTimer = GameState.timeLeft;
						}
						this.step = 8;
						if (this.pick == this.answer) {
							this.reactionTime = System.currentTimeMillis() - this.elapsed;
							this.elapsed = 0L;
							this.penaltyTime += this.reactionTime - this.phaseStart;
						}
					}
					break;
				}
				case 8: {
					// While the result is shown, any of these keys skips the rest of it.
					switch (GameCanvas.pendingKeyCode) {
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
						this.step = 9;
						this.frame = 0;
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
				switch (this.step) {
				case 0: {
					// Opening: in the first frameCount/2 frames a 4-pixel strip grows out from the
					// screen centre. With screenWidth 240 and frameCount 8, the strip is 244 / 4 *
					// frame * 2 wide: 122 at frame 1 and 366, clipped, at frame 3.
					int width = this.screenWidth + 4;
					if (this.frame < this.frameCount >> 1) {
						// Side 1 opens two strips, one on the top bar's centre line and one 69
						// pixels into the stage panel. Other sides open a single strip at the
						// middle of the combined panel.
						if (this.playerSide == 1) {
							Draw.drawPanel(g, (this.screenWidth >> 1) - width / (this.frameCount >> 1) * this.frame,
									this.contentTop + (this.rowHeight >> 1) - 2,
									width / (this.frameCount >> 1) * this.frame << 1, 4, GameCanvas.panelTopImage);
							Draw.drawPanel(g, (this.screenWidth >> 1) - width / (this.frameCount >> 1) * this.frame,
									this.contentTop + this.rowHeight + 69 - 2,
									width / (this.frameCount >> 1) * this.frame << 1, 4, GameCanvas.panelBottomImage);
						} else {
							Draw.drawPanel(g, (this.screenWidth >> 1) - width / (this.frameCount >> 1) * this.frame,
									this.contentTop + (this.rowHeight + 138 >> 1) - 2,
									width / (this.frameCount >> 1) * this.frame << 1, 4, GameCanvas.panelBottomImage);
						}
						++this.frame;
						break;
					}
					// Second half: the panels grow in height around the same centre lines. With
					// rowHeight 58 at frame 6, the bar is 58 / 4 * 2 = 29 high. Heights of 4 or
					// less are held at 4 and raised 2 so the strip stays centred.
					if (this.playerSide == 1) {
						int y = this.contentTop + (this.rowHeight >> 1) - (int) ((float) (this.rowHeight >> 1)
								/ (this.frameCount >> 1) * (this.frame - (this.frameCount >> 1)));
						int width2 = this.screenWidth + 4;
						int height;
						if ((height = (int) ((float) this.rowHeight / (this.frameCount >> 1)
								* (this.frame - (this.frameCount >> 1)))) <= 4) {
							height = 4;
							y -= 2;
						}
						Draw.drawPanel(g, -2, y, width2, height, GameCanvas.panelTopImage);
						int y2 = this.contentTop + this.rowHeight + 69 - (int) (69.0F / (this.frameCount >> 1)
								* (this.frame - (this.frameCount >> 1)));
						int width3 = this.screenWidth + 4;
						int height2;
						if ((height2 = (int) (138.0F / (this.frameCount >> 1)
								* (this.frame - (this.frameCount >> 1)))) <= 4) {
							height2 = 4;
							y2 -= 2;
						}
						Draw.drawPanel(g, -2, y2, width3, height2, GameCanvas.panelBottomImage);
						// The menu buttons are drawn only inside the growing stage panel, clipped
						// to its inner area.
						if (height2 > 4) {
							Draw.pushClip(g);
							Draw.setClipRect(g, 0, y2 + 2, this.screenWidth, height2 - 4);
							GameCanvas.paintMenuButtons(g, this.contentTop + this.rowHeight + 2);
							Draw.popClip(g);
						}
					} else {
						int y = this.contentTop + (this.rowHeight + 138 >> 1) - (int) ((float) (this.rowHeight + 138 >> 1)
								/ (this.frameCount >> 1) * (this.frame - (this.frameCount >> 1)));
						int width2 = this.screenWidth + 4;
						int height;
						if ((height = (int) ((float) (this.rowHeight + 138) / (this.frameCount >> 1)
								* (this.frame - (this.frameCount >> 1)))) <= 4) {
							height = 4;
							y -= 2;
						}
						Draw.drawPanel(g, -2, y, width2, height, GameCanvas.panelBottomImage);
					}
					// The step ends when frame reaches frameCount - 1, and step 1 then draws the
					// panels at full size.
					if (this.frame < this.frameCount - 1) {
						++this.frame;
						break;
					}
					this.frame = 0;
					this.step = 1;
					break;
				}
				case 1: {
					// The countdown box slides in from the right. x falls by screenWidth /
					// frameCount per frame and reaches 0 at frame == frameCount, which takes
					// frameCount + 1 paints. The box shows countFrom because the count has not
					// started.
					int x = this.screenWidth - (int) ((float) this.screenWidth / this.frameCount * this.frame);
					if (this.playerSide == 1) {
						this.drawBar(g);
						this.drawPanel(g, true);
						Draw.drawImage(g, GameCanvas.centerImage,
								x + (this.screenWidth >> 1) - (GameCanvas.centerImage.getWidth() >> 1),
								rowY + 69 - (GameCanvas.centerImage.getHeight() >> 1));
						GameCanvas.countdownFont.drawScrollText(g,
								GameCanvas.countdownFont.encodeText(this.countFrom + ""),
								x + (this.screenWidth >> 1)
										- (GameCanvas.countdownFont.encode(this.countdown + "") >> 1),
								rowY + 69 - (GameCanvas.countdownFont.getLineHeight() >> 1));
					} else {
						this.drawPanel(g, false);
						Draw.drawImage(g, GameCanvas.centerImage,
								x + (this.screenWidth >> 1) - (GameCanvas.centerImage.getWidth() >> 1),
								rowY - this.rowHeight + (this.rowHeight + 138 >> 1)
										- (GameCanvas.centerImage.getHeight() >> 1));
						GameCanvas.countdownFont.drawScrollText(g,
								GameCanvas.countdownFont.encodeText(this.countFrom + ""),
								x + (this.screenWidth >> 1)
										- (GameCanvas.countdownFont.encode(this.countdown + "") >> 1),
								rowY - this.rowHeight + (this.rowHeight + 138 >> 1)
										- (GameCanvas.countdownFont.getLineHeight() >> 1));
					}
					if (this.frame < this.frameCount) {
						++this.frame;
						break;
					}
					this.frame = 0;
					this.step = 2;
					// countStart starts the real countdown, and elapsed is cleared so earlier
					// paused time cannot shorten it.
					this.countStart = System.currentTimeMillis();
					this.elapsed = 0L;
					break;
				}
				case 2: {
					// The session is started only on the first countdown frame.
					if (this.firstTime) {
						SessionManager.startSession(2, 0);
						this.firstTime = false;
					}
					final int x = 0;
					// countdown is countFrom minus the whole seconds since countStart, with
					// elapsed left out. With countFrom 3, 1.5 s in gives 3 - 1 = 2, and it reaches
					// 0 after 3 s.
					this.countdown = (int) (this.countFrom
							- (System.currentTimeMillis() - this.countStart - this.elapsed) / 1000L);
					if (this.playerSide == 1) {
						this.drawBar(g);
						this.drawPanel(g, true);
						Draw.drawImage(g, GameCanvas.centerImage,
								x + (this.screenWidth >> 1) - (GameCanvas.centerImage.getWidth() >> 1),
								rowY + 69 - (GameCanvas.centerImage.getHeight() >> 1));
						GameCanvas.countdownFont.drawScrollText(g,
								GameCanvas.countdownFont.encodeText(this.countdown + ""),
								x + (this.screenWidth >> 1)
										- (GameCanvas.countdownFont.encode(this.countdown + "") >> 1),
								rowY + 69 - (GameCanvas.countdownFont.getLineHeight() >> 1));
					} else {
						this.drawPanel(g, false);
						Draw.drawImage(g, GameCanvas.centerImage,
								x + (this.screenWidth >> 1) - (GameCanvas.centerImage.getWidth() >> 1),
								rowY - this.rowHeight + (this.rowHeight + 138 >> 1)
										- (GameCanvas.centerImage.getHeight() >> 1));
						GameCanvas.countdownFont.drawScrollText(g,
								GameCanvas.countdownFont.encodeText(this.countdown + ""),
								x + (this.screenWidth >> 1)
										- (GameCanvas.countdownFont.encode(this.countdown + "") >> 1),
								rowY - this.rowHeight + (this.rowHeight + 138 >> 1)
										- (GameCanvas.countdownFont.getLineHeight() >> 1));
					}
					// At 0 the box slides out. countdown is pinned to 0 because a long frame can
					// take it below zero.
					if (this.countdown <= 0) {
						this.frame = 0;
						this.countdown = 0;
						this.step = 3;
						this.countStart = System.currentTimeMillis();
					}
					break;
				}
				case 3: {
					// The box leaves to the left, x running from 0 to -screenWidth over frameCount
					// + 1 paints.
					int x = -(int) ((float) this.screenWidth / this.frameCount * this.frame);
					if (this.playerSide == 1) {
						this.drawBar(g);
						this.drawPanel(g, true);
						Draw.drawImage(g, GameCanvas.centerImage,
								x + (this.screenWidth >> 1) - (GameCanvas.centerImage.getWidth() >> 1),
								rowY + 69 - (GameCanvas.centerImage.getHeight() >> 1));
						GameCanvas.countdownFont.drawScrollText(g,
								GameCanvas.countdownFont.encodeText(this.countdown + ""),
								x + (this.screenWidth >> 1)
										- (GameCanvas.countdownFont.encode(this.countdown + "") >> 1),
								rowY + 69 - (GameCanvas.countdownFont.getLineHeight() >> 1));
					} else {
						this.drawPanel(g, false);
						Draw.drawImage(g, GameCanvas.centerImage,
								x + (this.screenWidth >> 1) - (GameCanvas.centerImage.getWidth() >> 1),
								rowY - this.rowHeight + (this.rowHeight + 138 >> 1)
										- (GameCanvas.centerImage.getHeight() >> 1));
						GameCanvas.countdownFont.drawScrollText(g,
								GameCanvas.countdownFont.encodeText(this.countdown + ""),
								x + (this.screenWidth >> 1)
										- (GameCanvas.countdownFont.encode(this.countdown + "") >> 1),
								rowY - this.rowHeight + (this.rowHeight + 138 >> 1)
										- (GameCanvas.countdownFont.getLineHeight() >> 1));
					}
					if (this.frame < this.frameCount) {
						++this.frame;
						break;
					}
					this.frame = 0;
					this.step = 4;
					this.elapsed = 0L;
					break;
				}
				// Cleared so a touch left over from the previous round's step 7 cannot pick a
				// cell.
				case 4: {
					this.hoverIndex = -1;
					this.drawScore(g);
					this.drawHeat(g);
					// flip is true only on the first step-4 frame of a round, so the round is
					// built once before it starts sliding in. Both builders set answer, labels and
					// labelCount.
					if (this.flip) {
						if (this.playerSide == 1) {
							this.setupRound();
						} else {
							this.setupRoundAlt();
						}
						this.flip = !this.flip;
					}
					// The stage slides in from the right like the countdown, reaching x = 0 at
					// frame == frameCount.
					int x = this.screenWidth - (int) ((float) this.screenWidth / this.frameCount * this.frame);
					if (this.playerSide == 1) {
						// Side 1 shows message 201 above the rows while they are displayed.
						this.kindCurrent = 201;
						if (this.subState == 0) {
							this.drawBar(g);
							this.drawLabel(g, x, this.contentTop, this.rowHeight);
						}
						this.drawPanel(g, true);
					} else {
						this.drawPanel(g, false);
					}
					GameCanvas.setSelection(-1, 3);
					this.drawStage(g, x, rowY);
					if (this.frame < this.frameCount) {
						++this.frame;
						break;
					}
					// elapsed and stateStart are reset so the drawing timers start fresh on the
					// first frame of step 5.
					this.frame = 0;
					this.step = 5;
					this.elapsed = 0L;
					this.stateStart = -1L;
					break;
				}
				// The stage stays put while drawStage, drawCells and drawBoard run their timers
				// and move subState and step on. Side 1 shows the bar and label only over the
				// rows, adds nothing while subState 2 draws its own panels, and uses a single
				// panel over the board.
				case 5: {
					this.drawScore(g);
					this.drawHeat(g);
					if (this.playerSide == 1 && this.subState == 0) {
						this.drawBar(g);
						this.drawLabel(g, 0, this.contentTop, this.rowHeight);
						this.drawPanel(g, true);
						GameCanvas.setSelection(4, 3);
					} else if (this.playerSide == 1 && this.subState == 4) {
						this.drawPanel(g, false);
						GameCanvas.setSelection(4, 3);
					} else if (this.playerSide == 1 && this.subState == 2) {
						GameCanvas.setSelection(4, 3);
					} else {
						this.drawPanel(g, false);
						GameCanvas.setSelection(-1, 3);
					}
					this.drawStage(g, 0, rowY);
					break;
				}
				// Switch to the answer cells: the stage slides out to the left while the cell grid
				// slides in from the right. In the second half, a top bar grows back from 4 pixels
				// with the question text clipped inside it.
				case 6: {
					this.drawScore(g);
					this.drawHeat(g);
					GameCanvas.setSelection(-1, 3);
					final int width = this.screenWidth + 4;
					if (this.frame >= this.frameCount >> 1) {
						final int top = this.contentTop;
						int height;
						if ((height = (int) ((float) this.rowHeight / (this.frameCount >> 1)
								* (this.frame - (this.frameCount >> 1)))) <= 4) {
							height = 4;
						}
						Draw.drawPanel(g, -2, top, width, height, GameCanvas.panelTopImage);
						Draw.pushClip(g);
						Draw.setClipRect(g, 0, top + 2, this.screenWidth, height - 4);
						this.drawLabel(g, 0, this.contentTop - (this.rowHeight - height) / 2, height - 4);
						Draw.popClip(g);
						Draw.drawPanel(g, -2, top + height, width, this.rowHeight - height + 138,
								GameCanvas.panelBottomImage);
					} else {
						Draw.drawPanel(g, -2, this.contentTop, width, this.rowHeight + 138,
								GameCanvas.panelBottomImage);
					}
					this.drawStage(g, -(int) ((float) this.screenWidth / this.frameCount * this.frame), rowY);
					this.drawCounter(g,
							this.screenWidth - (int) ((float) this.screenWidth / this.frameCount * this.frame), rowY);
					if (this.frame < this.frameCount) {
						++this.frame;
						break;
					}
					// On the last frame the answer clock starts. pendingKeyCode is cleared so a
					// key pressed before the cells appeared cannot count as a pick.
					this.phaseStart = System.currentTimeMillis();
					this.elapsed = 0L;
					this.subState = 0;
					this.frame = 0;
					this.step = 7;
					GameCanvas.pendingKeyCode = -1;
					this.phaseStart = System.currentTimeMillis();
					break;
				}
				// Waiting for a pick. drawHeat runs the answer clock and may jump to step 9 on
				// timeout, and drawCounter records the cell under the pointer.
				case 7: {
					this.drawScore(g);
					this.drawHeat(g);
					GameCanvas.setSelection(-1, 3);
					this.drawBar(g);
					this.drawLabel(g, 0, this.contentTop, this.rowHeight);
					this.drawPanel(g, true);
					this.drawCounter(g, 0, rowY);
					break;
				}
				// The result stays up for resultFrames + 1 paints (11 with resultFrames 10) unless
				// a key skips it.
				case 8: {
					this.drawScore(g);
					this.drawHeat(g);
					GameCanvas.setSelection(4, 3);
					this.drawBar(g);
					this.drawLabel(g, 0, this.contentTop, this.rowHeight);
					this.drawPanel(g, true);
					this.drawCounter(g, 0, rowY);
					if (this.frame < this.resultFrames) {
						++this.frame;
						break;
					}
					this.step = 9;
					this.frame = 0;
					break;
				}
				// Slide-out: side 1 moves the bar, label and cells left together, while other
				// sides shrink the top bar and slide the cells. Once frame passes frameCount, the
				// pick is scored and the next step is chosen.
				case 9: {
					this.drawScore(g);
					this.drawHeat(g);
					if (this.playerSide == 1) {
						final int x = -(int) ((float) this.screenWidth / this.frameCount * this.frame);
						this.drawBar(g);
						this.drawLabel(g, x, this.contentTop, this.rowHeight);
						this.drawPanel(g, true);
						this.drawCounter(g, x, rowY);
					} else {
						final int width = this.screenWidth + 4;
						if (this.frame < this.frameCount) {
							final int top = this.contentTop;
							int height;
							// As frame rises, the bar's height shrinks from rowHeight *
							// (frameCount - 1) / frameCount down to the 4-pixel floor.
							if ((height = (int) ((float) this.rowHeight / this.frameCount
									* (this.frameCount - this.frame - 1))) <= 4) {
								height = 4;
							}
							Draw.drawPanel(g, -2, top, width, height, GameCanvas.panelTopImage);
							Draw.pushClip(g);
							Draw.setClipRect(g, 0, top + 2, this.screenWidth, height - 4);
							this.drawLabel(g, 0, this.contentTop - (this.rowHeight - height) / 2, height - 4);
							Draw.popClip(g);
							Draw.drawPanel(g, -2, top + height, width, this.rowHeight - height + 138,
									GameCanvas.panelBottomImage);
						} else {
							Draw.drawPanel(g, -2, this.contentTop, width, this.rowHeight + 138,
									GameCanvas.panelBottomImage);
						}
						final int x = -(int) ((float) this.screenWidth / this.frameCount * this.frame);
						GameCanvas.setSelection(-1, 3);
						this.drawCounter(g, x, rowY);
					}
					if (this.frame < this.frameCount) {
						++this.frame;
						// Set on the last slide frames so drawScore blanks the round counter; if
						// another round follows, it is cleared again below.
						if (this.frame >= this.frameCount - 1) {
							this.allShown = true;
						}
					} else {
						this.frame = 0;
						// After either builder, answer is at least 1, so a pick of 0 from a
						// timeout always counts as wrong.
						if (this.pick == this.answer) {
							++this.correct;
							this.wrongPick = false;
						} else {
							this.wrongPick = true;
						}
						// Another round follows while round < total - 1 + levels; with total 1 and
						// levels 10 that gives rounds 1 to 10. Challenge kind 0 instead stops
						// early once its shared clock has dropped below zero.
						if (this.round < this.total - 1 + this.levels) {
							if (GameState.challengeMode) {
								if (GameState.challengeKind == 0 && GameState.timeLeft < 0) {
									this.step = 10;
									GameState.finishRequested = true;
								} else {
									this.step = 4;
									++this.round;
									this.flip = !this.flip;
									this.allShown = false;
								}
							} else {
								this.step = 4;
								++this.round;
								this.flip = !this.flip;
								this.allShown = false;
							}
						} else {
							// Score is 100/levels per correct pick plus a time bonus of
							// (100/levels/2) * ((slideTime*correct - penaltyTime)/1000) / levels,
							// clamped to 0..100. With levels 10, correct 8, slideTime 4000 and
							// penaltyTime 20000: 80 + 5 * 12 / 10 = 86.
							float bonus = 100.0f / this.levels / 2.0f
									* ((this.slideTime * this.correct - this.penaltyTime) / 1000.0f) / this.levels;
							this.score = (int) (100.0f / this.levels * this.correct);
							this.score = (int) (this.score + bonus);
							if (this.score > 100) {
								this.score = 100;
							} else if (this.score < 0) {
								this.score = 0;
							}
							this.step = 10;
						}
						// Challenge kind 2 ends on the first wrong pick, with the score worked out
						// the same way from the picks so far.
						if (GameState.challengeKind == 2 && this.wrongPick && GameState.challengeMode) {
							this.step = 10;
							GameState.finishRequested = true;
							float bonus = 100.0f / this.levels / 2.0f
									* ((this.slideTime * this.correct - this.penaltyTime) / 1000.0f) / this.levels;
							this.score = (int) (100.0f / this.levels * this.correct);
							this.score = (int) (this.score + bonus);
							if (this.score > 100) {
								this.score = 100;
							} else if (this.score < 0) {
								this.score = 0;
							}
						}
						this.pick = 0;
					}
					// Cleared on every step-9 frame, so pauses during the slide-out are never
					// carried forward.
					this.elapsed = 0L;
					break;
				}
				case 10: {
					// Closing runs step 0 backwards: the panels shrink toward their centre lines,
					// then the 4-pixel strips shrink toward the screen centre, and step 11
					// follows.
					int width = this.screenWidth + 4;
					if (this.frame < this.frameCount >> 1) {
						if (this.playerSide == 1) {
							int y = this.contentTop + (this.rowHeight >> 1) - (int) ((float) (this.rowHeight >> 1)
									/ (this.frameCount >> 1) * ((this.frameCount >> 1) - this.frame - 1)) - 2;
							int width2 = this.screenWidth + 4;
							int height;
							if ((height = (int) ((float) this.rowHeight / (this.frameCount >> 1)
									* ((this.frameCount >> 1) - this.frame - 1))) <= 4) {
								height = 4;
								y -= 2;
							}
							Draw.drawPanel(g, -2, y, width2, height, GameCanvas.panelTopImage);
							int y2 = this.contentTop + this.rowHeight + 69 - (int) (69.0F / (this.frameCount >> 1)
									* ((this.frameCount >> 1) - this.frame - 1)) - 2;
							int width3 = this.screenWidth + 4;
							int height2;
							if ((height2 = (int) (138.0F / (this.frameCount >> 1)
									* ((this.frameCount >> 1) - this.frame - 1))) <= 4) {
								height2 = 4;
								y2 -= 2;
							}
							Draw.drawPanel(g, -2, y2, width3, height2, GameCanvas.panelBottomImage);
							if (height2 > 4) {
								Draw.pushClip(g);
								Draw.setClipRect(g, 0, y2 + 2, this.screenWidth, height2 - 4);
								GameCanvas.paintMenuButtons(g, this.contentTop + this.rowHeight + 2);
								Draw.popClip(g);
							}
						} else {
							int y = this.contentTop + (this.rowHeight + 138 >> 1)
									- (int) ((float) (this.rowHeight + 138 >> 1) / (this.frameCount >> 1)
											* ((this.frameCount >> 1) - this.frame - 1)) - 2;
							int width2 = this.screenWidth + 4;
							int height;
							if ((height = (int) ((float) (this.rowHeight + 138) / (this.frameCount >> 1)
									* ((this.frameCount >> 1) - this.frame - 1))) <= 4) {
								height = 4;
								y -= 2;
							}
							Draw.drawPanel(g, -2, y, width2, height, GameCanvas.panelBottomImage);
						}
						++this.frame;
						break;
					}
					if (this.playerSide == 1) {
						// (frameCount/2) - (frame - frameCount/2) - 1 counts down, so with
						// frameCount 8 the strip's width factor goes 3, 2, 1, 0 over frames 4 to
						// 7.
						Draw.drawPanel(g,
								(this.screenWidth >> 1) - width / (this.frameCount >> 1)
										* ((this.frameCount >> 1) - (this.frame - (this.frameCount >> 1)) - 1),
								this.contentTop + (this.rowHeight >> 1) - 2,
								width / (this.frameCount >> 1)
										* ((this.frameCount >> 1) - (this.frame - (this.frameCount >> 1)) - 1) << 1,
								4, GameCanvas.panelTopImage);
						Draw.drawPanel(g,
								(this.screenWidth >> 1) - width / (this.frameCount >> 1)
										* ((this.frameCount >> 1) - (this.frame - (this.frameCount >> 1)) - 1),
								this.contentTop + this.rowHeight + 69 - 2,
								width / (this.frameCount >> 1)
										* ((this.frameCount >> 1) - (this.frame - (this.frameCount >> 1)) - 1) << 1,
								4, GameCanvas.panelBottomImage);
					} else {
						Draw.drawPanel(g,
								(this.screenWidth >> 1) - width / (this.frameCount >> 1)
										* ((this.frameCount >> 1) - (this.frame - (this.frameCount >> 1)) - 1),
								this.contentTop + (this.rowHeight + 138 >> 1) - 2,
								width / (this.frameCount >> 1)
										* ((this.frameCount >> 1) - (this.frame - (this.frameCount >> 1)) - 1) << 1,
								4, GameCanvas.panelBottomImage);
					}
					if (this.frame < this.frameCount - 1) {
						++this.frame;
						break;
					}
					this.frame = 0;
					this.step = 11;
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
		Draw.popClip(g);
	}

	/**
	 * Top bar, spanning from x = -2 to screenWidth + 2 and rowHeight tall, starting at contentTop.
	 */
	private void drawBar(final Graphics g) {
		Draw.drawPanel(g, -2, this.contentTop, this.screenWidth + 4, this.rowHeight, GameCanvas.panelTopImage);
	}

	/**
	 * Draws the question above the stage. For kindImage it builds the line from the '$'-split text
	 * with the image of imageKind between the parts, placed from y. For any other id it wraps the
	 * message to the screen width and draws it from contentTop within height, so y only moves the
	 * image form.
	 */
	private void drawLabel(final Graphics g, final int x, int y, final int height) {
		if (this.kindCurrent == this.kindImage) {
			Image image;
			// Kinds 0..5 map to the blank, crystal, gem, flower, leaf and star images; kind 5 or
			// any other value shows the star here.
			if (this.imageKind == 0) {
				image = this.blankImage;
			} else if (this.imageKind == 1) {
				image = this.crystalImage;
			} else if (this.imageKind == 2) {
				image = this.gemImage;
			} else if (this.imageKind == 3) {
				image = this.flowerImage;
			} else if (this.imageKind == 4) {
				image = this.leafImage;
			} else {
				image = this.starImage;
			}
			final char[] charA = GameCanvas.textFont.encode(this.textPrefix);
			final char[] charB = GameCanvas.textFont.encode(this.textSuffix);
			final int measureA = GameCanvas.textFont.measure(charA);
			final int measureB = GameCanvas.textFont.measure(charB);
			if (this.layout == 0) {
				// two lines: prefix with image, then suffix
				y += 19;
				// lineWidth covers only the prefix and the image, so the first line is centred as
				// a unit and the suffix line is centred on its own width.
				int lineWidth = measureA + image.getWidth();
				GameCanvas.textFont.drawMarkedText(g, charA, (this.screenWidth >> 1) - (lineWidth >> 1) + x,
						y - (GameCanvas.textFont.lineHeight >> 1), 0);
				Draw.drawImage(g, image, (this.screenWidth >> 1) - (lineWidth >> 1) + x + (measureA + 0),
						y - (image.getHeight() >> 1));
				y += 19;
				GameCanvas.textFont.drawMarkedText(g, charB, (this.screenWidth >> 1) - (measureB >> 1) + x,
						y - (GameCanvas.textFont.lineHeight >> 1), 0);
				return;
			}
			// one line: prefix, image, suffix
			y += 16;
			// With a 40-pixel prefix, a 20-pixel image and a 60-pixel suffix, the line is 120
			// pixels wide and starts at screenWidth/2 - 60 + x.
			int lineWidth = measureA + image.getWidth() + measureB;
			GameCanvas.textFont.drawMarkedText(g, charA, (this.screenWidth >> 1) - (lineWidth >> 1) + x,
					y - (GameCanvas.textFont.lineHeight >> 1), 0);
			int advance = measureA + 0;
			Draw.drawImage(g, image, (this.screenWidth >> 1) - (lineWidth >> 1) + x + advance,
					y - (image.getHeight() >> 1));
			advance += image.getWidth();
			GameCanvas.textFont.drawMarkedText(g, charB, (this.screenWidth >> 1) - (lineWidth >> 1) + x + advance,
					y - (GameCanvas.textFont.lineHeight >> 1), 0);
			return;
		}
		GameCanvas.textFont.releaseLines();
		final int wrapLines = GameCanvas.textFont.wrapLines(GameCanvas.getText(this.kindCurrent).toCharArray(),
				this.screenWidth, true);
		GameCanvas.textFont.drawWrapped(g, x, this.contentTop, this.screenWidth, height, 2, wrapLines);
	}

	/**
	 * true draws only the 138-pixel stage panel under the top bar; false draws one panel covering
	 * the bar and the stage together.
	 */
	private void drawPanel(final Graphics g, final boolean b) {
		final int n = this.contentTop;
		if (b) {
			Draw.drawPanel(g, -2, n + this.rowHeight, this.screenWidth + 4, 138, GameCanvas.panelBottomImage);
			return;
		}
		Draw.drawPanel(g, -2, n, this.screenWidth + 4, this.rowHeight + 138, GameCanvas.panelBottomImage);
	}

	/**
	 * Draws the stage at horizontal offset x and, in step 5, moves its timers on. Side 1 hands off
	 * to drawCells or drawBoard by subState, with subState 2 animating between them; other sides
	 * draw the before and after scenes here.
	 */
	private void drawStage(final Graphics g, final int x, final int y) {
		if (this.playerSide == 1) {
			final int top = this.contentTop;
			switch (this.subState) {
			case 0: {
				this.drawCells(g, x, top + this.rowHeight);
				return;
			}
			// Switch from rows to board over frameCount + 1 paints. In the first half the top bar
			// shrinks to the 4-pixel floor; the board comes in from the right while the rows leave
			// to the left; then subState 4 starts with a fresh timer.
			case 2: {
				int width = this.screenWidth + 4;
				if (this.frame < this.frameCount >> 1) {
					int panelTop = this.contentTop;
					int height;
					if ((height = (int) ((float) this.rowHeight / (this.frameCount >> 1)
							* ((this.frameCount >> 1) - this.frame - 1))) <= 4) {
						height = 4;
					}
					Draw.drawPanel(g, -2, panelTop, width, height, GameCanvas.panelTopImage);
					Draw.pushClip(g);
					Draw.setClipRect(g, 0, panelTop + 2, this.screenWidth, height - 4);
					this.drawLabel(g, x, this.contentTop - (this.rowHeight - height) / 2, height - 4);
					Draw.popClip(g);
					Draw.drawPanel(g, -2, panelTop + height, width, this.rowHeight - height + 138,
							GameCanvas.panelBottomImage);
				} else {
					Draw.drawPanel(g, -2, this.contentTop, width, this.rowHeight + 138, GameCanvas.panelBottomImage);
				}
				this.drawBoard(g, this.screenWidth - (int) ((float) this.screenWidth / this.frameCount * this.frame),
						top);
				this.drawCells(g, -(int) ((float) this.screenWidth / this.frameCount * this.frame),
						top + this.rowHeight);
				if (this.frame < this.frameCount) {
					++this.frame;
					return;
				}
				this.stateStart = -1L;
				this.frame = 0;
				this.subState = 4;
				this.elapsed = 0L;
				return;
			}
			case 4: {
				// From here on drawLabel shows message soundId, which setupRound chose by round
				// type.
				this.kindCurrent = this.soundId;
				this.drawBoard(g, x, top);
				break;
			}
			default:
				break;
			}
			return;
		}
		// Step 4 keeps time at 0 and stateStart unset, so the scene timer starts on the first
		// step-5 frame; later frames measure from stateStart with elapsed taken off.
		long time;
		if (this.step == 4) {
			time = 0L;
			this.stateStart = -1L;
		} else {
			if (this.stateStart == -1L) {
				this.stateStart = System.currentTimeMillis();
				this.elapsed = 0L;
			}
			time = System.currentTimeMillis() - this.stateStart - this.elapsed;
		}
		float progress = 0.0f;
		int duration = 0;
		int badgeX = 118;
		int badgeY = 23;
		int hiddenY = 0 - this.shadowImage.getHeight();
		int shadowY = 0;
		// Per subState: 0 and 4 hold a scene for DELAY ms with the badge at (186, 51) and the
		// shadow lifted above the top; 1 and 3 animate for 250 ms; 2 holds the badge at (118, 23)
		// with the shadow down for 1500 ms.
		switch (this.subState) {
		case 0:
		case 4: {
			duration = DELAY;
			badgeX = 186;
			badgeY = 51;
			shadowY = hiddenY;
			break;
		}
		case 1:
		case 3: {
			duration = 250;
			// progress turns the 250 ms move into a 0..100 percentage, 0.4 * time. At time 125 it
			// is 50, so subState 1 puts the badge at 186 - 0.68 * 50 = 152 and 51 - 0.28 * 50 =
			// 37.
			progress = 0.4f * time;
			if (this.subState == 1) {
				if (time < 250L) {
					badgeX = (int) (186.0F + -0.68F * progress);
					badgeY = (int) (51.0F + -0.28F * progress);
					shadowY = (int) (hiddenY + (0 - hiddenY) / 100.0F * progress);
					break;
				}
				badgeX = 118;
				badgeY = 23;
				shadowY = 0;
				break;
			}
			// subState 3 runs the same path backwards from (118, 23), jumping to the end position
			// from 125 ms on.
			if (time < 125L) {
				badgeX = (int) (118.0F + 0.68F * progress);
				badgeY = (int) (23.0F + 0.28F * progress);
				shadowY = (int) (0.0F + hiddenY / 100.0F * progress);
				break;
			}
			badgeX = 186;
			badgeY = 51;
			shadowY = hiddenY;
			break;
		}
		case 2: {
			duration = 1500;
			badgeX = 118;
			badgeY = 23;
			shadowY = 0;
			break;
		}
		default:
			break;
		}
		// The scene is 226 pixels tall with its bottom on the bottom of the 138-pixel panel, so
		// top = y - 88; left is 101 pixels left of the screen centre.
		final int left = x + (this.screenWidth >> 1) - 101;
		final int top = y + 138 - 226;
		// subState 1 changes to the horn image halfway through, subState 3 changes back to the
		// frame halfway through, and subState 2 shows the bell throughout.
		switch (this.subState) {
		case 0:
		case 4: {
			this.panelMode = 0;
			break;
		}
		case 1: {
			if (time >= duration / 2) {
				this.panelMode = 1;
				break;
			}
			this.panelMode = 0;
			break;
		}
		case 2: {
			this.panelMode = 2;
			break;
		}
		case 3: {
			if (time < duration / 2) {
				this.panelMode = 1;
				break;
			}
			this.panelMode = 0;
			break;
		}
		default:
			break;
		}
		final int[] kinds;
		final int[] counts;
		// In subStates 0 and 1 the original positions and heights are drawn; from subState 2 on,
		// the changed ones are drawn, so the scene switches while subState 2 holds.
		if (this.subState < 2) {
			kinds = this.leftIdx;
			counts = this.leftLen;
		} else {
			kinds = this.rightIdx;
			counts = this.rightLen;
		}
		// Stack geometry comes from the board image. Each position steps a third of its width
		// right and a quarter of its height down, and each further item in a stack moves a seventh
		// of the width right and a sixth of the height up.
		final int offsetX = this.boardImage.getWidth() / 3;
		final int offsetY = this.boardImage.getHeight() / 3;
		final int stepX = this.boardImage.getWidth() / 3;
		final int stepY = this.boardImage.getHeight() / 4;
		final int stackX = -(this.boardImage.getWidth() / 7);
		final int stackY = this.boardImage.getHeight() / 6;
		// Drawn back to front: dish, rear pair (positions 4 and 5), middle board and pair (2, 3),
		// front board and pair (0, 1), then the pegs and fixtures on top.
		Draw.drawImage(g, this.dishImage, left + 67, top + 12);
		final int baseX = left + 62 + offsetX;
		final int baseY1 = top + 12 + 177 - this.boardImage.getHeight() + offsetY;
		for (int col = 0; col <= 1; ++col) {
			if (kinds[col + 4] != -1) {
				Image image;
				if (kinds[col + 4] == 0) {
					image = this.blankImage;
				} else if (kinds[col + 4] == 1) {
					image = this.crystalImage;
				} else if (kinds[col + 4] == 2) {
					image = this.gemImage;
				} else if (kinds[col + 4] == 3) {
					image = this.flowerImage;
				} else if (kinds[col + 4] == 4) {
					image = this.leafImage;
				} else {
					image = this.starImage;
				}
				// level runs from height - 2 down to -1, so a kind of height h draws h items, the
				// highest level first; height 0 draws none. For h = 3 the levels are 1, 0 and -1.
				for (int level = counts[kinds[col + 4]] - 2; level >= -1; --level) {
					Draw.drawImage(g, image, baseX + stepX * col - stackX * level - (image.getWidth() >> 1),
							baseY1 + stepY * col - stackY * level - (image.getHeight() >> 3) * 5);
				}
			}
		}
		Draw.drawImage(g, this.boardImage, left + 62, top + 103);
		final int baseX2 = left + 62 + offsetX;
		final int baseY2 = top + 103 + offsetY;
		for (int col = 0; col <= 1; ++col) {
			if (kinds[col + 2] != -1) {
				Image image;
				if (kinds[col + 2] == 0) {
					image = this.blankImage;
				} else if (kinds[col + 2] == 1) {
					image = this.crystalImage;
				} else if (kinds[col + 2] == 2) {
					image = this.gemImage;
				} else if (kinds[col + 2] == 3) {
					image = this.flowerImage;
				} else if (kinds[col + 2] == 4) {
					image = this.leafImage;
				} else {
					image = this.starImage;
				}
				for (int level = counts[kinds[col + 2]] - 2; level >= -1; --level) {
					Draw.drawImage(g, image, baseX2 + stepX * col - stackX * level - (image.getWidth() >> 1),
							baseY2 + stepY * col - stackY * level - (image.getHeight() >> 3) * 7);
				}
			}
		}
		Draw.drawImage(g, this.boardImage, left + 62, top + 52);
		final int baseX3 = left + 62 + offsetX;
		final int baseY3 = top + 52 + offsetY;
		for (int col = 0; col <= 1; ++col) {
			if (kinds[col] != -1) {
				Image image;
				if (kinds[col] == 0) {
					image = this.blankImage;
				} else if (kinds[col] == 1) {
					image = this.crystalImage;
				} else if (kinds[col] == 2) {
					image = this.gemImage;
				} else if (kinds[col] == 3) {
					image = this.flowerImage;
				} else if (kinds[col] == 4) {
					image = this.leafImage;
				} else {
					image = this.starImage;
				}
				for (int level = counts[kinds[col]] - 2; level >= -1; --level) {
					Draw.drawImage(g, image, baseX3 + stepX * col - stackX * level - (image.getWidth() >> 1),
							baseY3 + stepY * col - stackY * level - (image.getHeight() >> 3) * 7);
				}
			}
		}
		// peg counts 5 down to 0. Each pass draws one peg on a left diagonal (17 px left and 7 up
		// per step) and, below 5, one on a right diagonal (15 px right and 8 up per step), plus
		// one extra peg at 5 on the left and at 4 on the right.
		int peg = 6;
		do {
			if (--peg == 5) {
				Draw.drawImage(g, GameCanvas.pegImage, left + 110 - peg * 17 + 15, top + 207 - peg * 7 - 8);
			}
			Draw.drawImage(g, GameCanvas.pegImage, left + 110 - peg * 17, top + 207 - peg * 7);
			if (peg < 5) {
				if (peg == 4) {
					Draw.drawImage(g, GameCanvas.pegImage, left + 110 + peg * 15 - 17, top + 207 - (peg << 3) - 7);
				}
				Draw.drawImage(g, GameCanvas.pegImage, left + 110 + peg * 15, top + 207 - (peg << 3));
			}
		} while (peg > 0);
		Draw.drawImage(g, this.dialImage, left + 55, top);
		Draw.drawImage(g, this.lampImage, left + 55, top + 34);
		Draw.drawImage(g, this.knobImage, left + 158, top + 34);
		Draw.drawImage(g, this.plateImage, left + 55, top + 164);
		// In subState 1 the tick image flies from the coin position to the dish centre (left +
		// 112, top + 100) as progress goes from 0 to 100; in subState 3 the pin image flies back
		// along the same line.
		if (this.subState == 1) {
			final int fromX = left + 101 - (this.coinImage.getWidth() >> 3) * 12 + (this.coinImage.getWidth() >> 1);
			final int fromY = top + 226 - (this.coinImage.getHeight() >> 3) * 9 + (this.coinImage.getHeight() >> 1);
			Draw.drawImage(g, this.tickImage,
					(int) (fromX + (left + 67 + 45 - fromX) / 100.0f * progress) - (this.tickImage.getWidth() >> 1),
					(int) (fromY + (top + 12 + 88 - fromY) / 100.0f * progress) - (this.tickImage.getHeight() >> 1));
		} else if (this.subState == 3) {
			final int fromX = left + 67 + 45;
			final int fromY = top + 12 + 88;
			final int toX = left + 101 - (this.coinImage.getWidth() >> 3) * 12 + (this.coinImage.getWidth() >> 1);
			final int toY = top + 226 - (this.coinImage.getHeight() >> 3) * 9 + (this.coinImage.getHeight() >> 1);
			Draw.drawImage(g, this.pinImage,
					(int) (fromX + (toX - fromX) / 100.0f * progress) - (this.tickImage.getWidth() >> 1),
					(int) (fromY + (toY - fromY) / 100.0f * progress) - (this.tickImage.getHeight() >> 1));
		}
		Draw.drawImage(g, this.badgeImage, left + badgeX, top + badgeY);
		Draw.drawImage(g, this.shadowImage, left + 55, top + shadowY);
		if (this.panelMode == 0) {
			// The coin sits at its start position only while the first scene holds.
			if (this.subState == 0) {
				Draw.drawImage(g, this.coinImage, left + 101 - (this.coinImage.getWidth() >> 3) * 12,
						top + 226 - (this.coinImage.getHeight() >> 3) * 9);
			}
			Draw.drawImage(g, this.frameImage, left, top + 28);
		} else if (this.panelMode == 1) {
			Draw.drawImage(g, this.hornImage, left + 37, top + 30);
		} else if (this.panelMode == 2) {
			Draw.drawImage(g, this.bellImage, left + 50, top + 30);
		}
		// When a hold ends, the next subState starts with a new timer; after subState 4 the answer
		// cells follow (step 6). subState goes back to 0 only at the end of step 6.
		if (time > duration) {
			this.stateStart = -1L;
			if (this.subState != 4) {
				++this.subState;
				this.elapsed = 0L;
				return;
			}
			this.step = 6;
		}
	}

	/**
	 * Draws side 1's rows of items spread down the 138-pixel panel. In step 5 it moves to the
	 * board switch (subState 2) after 7000 ms.
	 */
	private void drawCells(final Graphics g, final int n, final int n2) {
		Image image = null;
		long n4 = 0L;
		int n5 = 0;
		for (int i = 0; i < this.cols; ++i) {
			n5 += this.cells[(i << 2) + 3];
		}
		// Equal gaps: with three rows each 30 px tall, (138 - 90) / 4 = 12 px goes above each row.
		final int n6 = (138 - n5) / (this.cols + 1);
		if (this.step == 5) {
			if (this.stateStart == -1L) {
				this.stateStart = System.currentTimeMillis();
				this.elapsed = 0L;
			}
			n4 = System.currentTimeMillis() - this.stateStart - this.elapsed;
		}
		int n7 = 0;
		for (int k = 0; k < this.cols; ++k) {
			// A kind outside 0..5 leaves image as the previous row had it.
			switch (this.cells[k << 2]) {
			case 0: {
				image = this.blankImage;
				break;
			}
			case 1: {
				image = this.crystalImage;
				break;
			}
			case 2: {
				image = this.gemImage;
				break;
			}
			case 3: {
				image = this.flowerImage;
				break;
			}
			case 4: {
				image = this.leafImage;
				break;
			}
			case 5: {
				image = this.starImage;
				break;
			}
			default:
				break;
			}
			int n8 = 0;
			// Items overlap by 3 px. A row of 3 items 30 px wide is 3 * 30 - 3 * 2 = 84 px and
			// starts (screenWidth - 84) / 2 from the left.
			final int n9 = this.cells[(k << 2) + 1] * this.cells[(k << 2) + 2] - 3 * (this.cells[(k << 2) + 1] - 1);
			final int n10 = this.screenWidth - n9 >> 1;
			for (int j = 0; j < this.cells[(k << 2) + 1]; ++j) {
				Draw.drawImage(g, image, n + n10 + n8, n2 + (k + 1) * n6 + n7);
				n8 += this.cells[(k << 2) + 2] - 3;
			}
			n7 += this.cells[(k << 2) + 3];
		}
		// Only step 5 advances the timer, so the rows wait while they slide in during step 4.
		if (n4 >= 7000L) {
			this.subState = 2;
			this.stateStart = -1L;
			this.elapsed = 0L;
		}
	}

	/**
	 * Draws side 1's board from slots, with the same fixtures and three rows of stacks as
	 * drawStage: slots 0-1 at the rear, 2-3 in the middle and 4-5 at the front. In subState 4 it
	 * sends play to the answer cells (step 6) after 5000 ms.
	 */
	private void drawBoard(final Graphics g, final int x, final int y) {
		Image image = null;
		long time = 0L;
		if (this.subState == 4) {
			if (this.stateStart == -1L) {
				this.stateStart = System.currentTimeMillis();
				this.elapsed = 0L;
			}
			time = System.currentTimeMillis() - this.stateStart - this.elapsed;
		}
		final int left = x + ((this.screenWidth >> 1) - 101);
		// top = y + rowHeight - 88. Called with contentTop, this lines up with drawStage's y + 138
		// - 226 for y = contentTop + rowHeight.
		final int top = y + (-88 + this.rowHeight);
		int peg = 6;
		do {
			if (--peg == 5) {
				Draw.drawImage(g, GameCanvas.pegImage, left + 110 - peg * 17 + 15, top + 207 - peg * 7 - 8);
			}
			Draw.drawImage(g, GameCanvas.pegImage, left + 110 - peg * 17, top + 207 - peg * 7);
			if (peg < 5) {
				if (peg == 4) {
					Draw.drawImage(g, GameCanvas.pegImage, left + 110 + peg * 15 - 17, top + 207 - (peg << 3) - 7);
				}
				Draw.drawImage(g, GameCanvas.pegImage, left + 110 + peg * 15, top + 207 - (peg << 3));
			}
		} while (peg > 0);
		Draw.drawImage(g, this.dishImage, left + 67, top + 12);
		final int offsetX = this.boardImage.getWidth() / 3;
		final int offsetY = this.boardImage.getHeight() / 3;
		final int stepX = this.boardImage.getWidth() / 3;
		final int stepY = this.boardImage.getHeight() / 4;
		final int stackX = -(this.boardImage.getWidth() / 7);
		final int stackY = this.boardImage.getHeight() / 6;
		final int baseX1 = left + 62 + offsetX;
		final int baseY1 = top + 12 + 177 - this.boardImage.getHeight() + offsetY;
		for (int slot = 0; slot < 2; ++slot) {
			if (this.slots[slot * 2] != -1) {
				switch (this.slots[slot * 2]) {
				case 0: {
					image = this.blankImage;
					break;
				}
				case 1: {
					image = this.crystalImage;
					break;
				}
				case 2: {
					image = this.gemImage;
					break;
				}
				case 3: {
					image = this.flowerImage;
					break;
				}
				case 4: {
					image = this.leafImage;
					break;
				}
				case 5: {
					image = this.starImage;
					break;
				}
				default:
					break;
				}
				// slots[slot * 2 + 1] is the stack height; slots holding -1 are skipped by the
				// check above.
				for (int level = this.slots[slot * 2 + 1] - 2; level >= -1; --level) {
					Draw.drawImage(g, image, baseX1 + stepX * slot - stackX * level - (image.getWidth() >> 1),
							baseY1 + stepY * slot - stackY * level - (image.getHeight() >> 3) * 5);
				}
			}
		}
		Draw.drawImage(g, this.boardImage, left + 62, top + 103);
		final int baseX2 = left + 62 + offsetX;
		final int baseY2 = top + 103 + offsetY;
		for (int slot = 2; slot < 4; ++slot) {
			if (this.slots[slot * 2] != -1) {
				switch (this.slots[slot * 2]) {
				case 0: {
					image = this.blankImage;
					break;
				}
				case 1: {
					image = this.crystalImage;
					break;
				}
				case 2: {
					image = this.gemImage;
					break;
				}
				case 3: {
					image = this.flowerImage;
					break;
				}
				case 4: {
					image = this.leafImage;
					break;
				}
				case 5: {
					image = this.starImage;
					break;
				}
				default:
					break;
				}
				final int col = slot - 2;
				for (int level = this.slots[slot * 2 + 1] - 2; level >= -1; --level) {
					Draw.drawImage(g, image, baseX2 + stepX * col - stackX * level - (image.getWidth() >> 1),
							baseY2 + stepY * col - stackY * level - (image.getHeight() >> 3) * 7);
				}
			}
		}
		Draw.drawImage(g, this.boardImage, left + 62, top + 52);
		final int baseX3 = left + 62 + offsetX;
		final int baseY3 = top + 52 + offsetY;
		for (int slot = 4; slot < 6; ++slot) {
			if (this.slots[slot * 2] != -1) {
				switch (this.slots[slot * 2]) {
				case 0: {
					image = this.blankImage;
					break;
				}
				case 1: {
					image = this.crystalImage;
					break;
				}
				case 2: {
					image = this.gemImage;
					break;
				}
				case 3: {
					image = this.flowerImage;
					break;
				}
				case 4: {
					image = this.leafImage;
					break;
				}
				case 5: {
					image = this.starImage;
					break;
				}
				default:
					break;
				}
				final int col = slot - 4;
				for (int level = this.slots[slot * 2 + 1] - 2; level >= -1; --level) {
					Draw.drawImage(g, image, baseX3 + stepX * col - stackX * level - (image.getWidth() >> 1),
							baseY3 + stepY * col - stackY * level - (image.getHeight() >> 3) * 7);
				}
			}
		}
		final int hiddenY = 0 - this.shadowImage.getHeight();
		Draw.drawImage(g, this.dialImage, left + 55, top);
		Draw.drawImage(g, this.lampImage, left + 55, top + 34);
		Draw.drawImage(g, this.knobImage, left + 158, top + 34);
		Draw.drawImage(g, this.plateImage, left + 55, top + 164);
		Draw.drawImage(g, this.badgeImage, left + 186, top + 51);
		Draw.drawImage(g, this.shadowImage, left + 55, top + hiddenY);
		Draw.drawImage(g, this.frameImage, left, top + 28);
		if (time >= 5000L) {
			this.step = 6;
			this.stateStart = -1L;
			this.elapsed = 0L;
		}
	}

	/**
	 * Draws the answer cells as a 3 by 3 grid centred on the stage panel, numbered k = 1..9 row by
	 * row and spaced by their size plus 5 px. Steps 6 and 7 mark the pick; steps 8 and 9 mark both
	 * pick and answer; step 7 also records the cell under the pointer.
	 */
	private void drawCounter(final Graphics g, final int n, final int n2) {
		final int n3 = n + (this.screenWidth - GameCanvas.tileSheet.getCellWidth() >> 1);
		final int n4 = n2 + 69 - (GameCanvas.tileSheet.getCellHeight() >> 1);
		final int cellWidth = GameCanvas.tileSheet.getCellWidth() + 5;
		final int cellHeight = GameCanvas.tileSheet.getCellHeight() + 5;
		int k = 1;
		for (int i = -1; i < 2; ++i) {
			// yes/no rounds only show the first two cells
			for (int j = -1; j < 2 && (k <= 2 || this.playerSide != 1 || !this.lit[this.round - 1]); ++k, ++j) {
				final int n5 = n3 + cellWidth * j;
				final int n6 = n4 + cellHeight * i;
				final int width = GameCanvas.tileSheet.getCellWidth();
				final int height = GameCanvas.tileSheet.getCellHeight();
				switch (this.step) {
				case 6:
				case 7: {
					if (k == this.pick) {
						GameCanvas.tileSheet.drawCell(g, 1, n5, n6);
					} else {
						GameCanvas.tileSheet.drawCell(g, 0, n5, n6);
					}
					// Two-cell rounds draw tickSprite cells 1 and 3 on cells 1 and 2 instead of
					// numbers.
					if (k == 1 && this.playerSide == 1 && this.lit[this.round - 1]) {
						GameCanvas.tickSprite.drawCell(g, 1,
								n5 + (GameCanvas.tileSheet.getCellWidth() >> 1) - (GameCanvas.tickSprite.getCellWidth() >> 1),
								n6 + (GameCanvas.tileSheet.getCellHeight() >> 1) - (GameCanvas.tickSprite.getCellHeight() >> 1));
					} else if (k == 2 && this.playerSide == 1 && this.lit[this.round - 1]) {
						GameCanvas.tickSprite.drawCell(g, 3,
								n5 + (GameCanvas.tileSheet.getCellWidth() >> 1) - (GameCanvas.tickSprite.getCellWidth() >> 1),
								n6 + (GameCanvas.tileSheet.getCellHeight() >> 1) - (GameCanvas.tickSprite.getCellHeight() >> 1));
					} else {
						GameCanvas.labelFont.drawScrollText(g,
								GameCanvas.labelFont.encodeText(BonusGameScreen.labels[k - 1] + ""),
								n5 + (GameCanvas.tileSheet.getCellWidth() >> 1)
										- (GameCanvas.labelFont.encode(BonusGameScreen.labels[k - 1] + "") >> 1),
								n6 + (GameCanvas.tileSheet.getCellHeight() >> 1)
										- (GameCanvas.labelFont.getLineHeight() >> 1));
					}
					if (this.step == 7 && GameCanvas.pointerX >= n5 && GameCanvas.pointerX <= n5 + width
							&& GameCanvas.pointerY >= n6 && GameCanvas.pointerY <= n6 + height) {
						this.hoverIndex = k;
					}
					break;
				}
				case 8:
				case 9: {
					// The pick's cell shows tile 1, otherwise the answer's cell shows tiles 2 and
					// 4, otherwise tile 0; the overlays follow.
					if (k == this.pick) {
						GameCanvas.tileSheet.drawCell(g, 1, n5, n6);
					} else if (k == this.answer) {
						GameCanvas.tileSheet.drawCell(g, 2, n5, n6);
						GameCanvas.tileSheet.drawCell(g, 4, n5, n6);
					} else {
						GameCanvas.tileSheet.drawCell(g, 0, n5, n6);
					}
					if (k == 1 && this.playerSide == 1 && this.lit[this.round - 1]) {
						GameCanvas.tickSprite.drawCell(g, 1,
								n5 + (GameCanvas.tileSheet.getCellWidth() >> 1) - (GameCanvas.tickSprite.getCellWidth() >> 1),
								n6 + (GameCanvas.tileSheet.getCellHeight() >> 1) - (GameCanvas.tickSprite.getCellHeight() >> 1));
					} else if (k == 2 && this.playerSide == 1 && this.lit[this.round - 1]) {
						GameCanvas.tickSprite.drawCell(g, 3,
								n5 + (GameCanvas.tileSheet.getCellWidth() >> 1) - (GameCanvas.tickSprite.getCellWidth() >> 1),
								n6 + (GameCanvas.tileSheet.getCellHeight() >> 1) - (GameCanvas.tickSprite.getCellHeight() >> 1));
					} else {
						GameCanvas.labelFont.drawScrollText(g,
								GameCanvas.labelFont.encodeText(BonusGameScreen.labels[k - 1] + ""),
								n5 + (GameCanvas.tileSheet.getCellWidth() >> 1)
										- (GameCanvas.labelFont.encode(BonusGameScreen.labels[k - 1] + "") >> 1),
								n6 + (GameCanvas.tileSheet.getCellHeight() >> 1)
										- (GameCanvas.labelFont.getLineHeight() >> 1));
					}
					// A wrong pick gets tile 3 and, in count rounds, tickSprite cell 3. A right
					// pick gets tile 4 and, in count rounds, tickSprite cell 1. The break there
					// leaves only the switch.
					if (this.pick != this.answer && this.pick == k) {
						GameCanvas.tileSheet.drawCell(g, 3, n5, n6);
						if (this.playerSide != 1 || !this.lit[this.round - 1]) {
							GameCanvas.tickSprite.drawCell(g, 3,
									n5 + (GameCanvas.tileSheet.getCellWidth() >> 1) - (GameCanvas.tickSprite.getCellWidth() >> 1),
									n6 + (GameCanvas.tileSheet.getCellHeight() >> 1) - (GameCanvas.tickSprite.getCellHeight() >> 1));
						}
					}
					if (this.pick == this.answer && this.pick == k) {
						GameCanvas.tileSheet.drawCell(g, 4, n5, n6);
						if (this.playerSide == 1 && this.lit[this.round - 1]) {
							break;
						}
						GameCanvas.tickSprite.drawCell(g, 1,
								n5 + (GameCanvas.tileSheet.getCellWidth() >> 1) - (GameCanvas.tickSprite.getCellWidth() >> 1),
								n6 + (GameCanvas.tileSheet.getCellHeight() >> 1) - (GameCanvas.tickSprite.getCellHeight() >> 1));
					}
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Shows round above rounds beside the bulb, centred 32.5% of the banner width in from the
	 * right edge. Once allShown is set, it fills the same three areas with colour 16777215
	 * instead.
	 */
	private void drawScore(final Graphics graphics) {
		GameState.bannerImage.getWidth();
		if (!this.allShown) {
			Draw.drawImage(graphics, GameCanvas.bulbImage,
					this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.325)
							- (GameCanvas.bulbImage.getWidth() >> 1),
					(GameState.bannerImage.getHeight() >> 1) - GameCanvas.bulbImage.getHeight() + this.baseY);
			GameCanvas.digitFont.drawScrollText(graphics,
					GameCanvas.digitFont.encodeText(this.round + ""),
					this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.325)
							- (GameCanvas.digitFont.encode(this.round + "") >> 1),
					(GameState.bannerImage.getHeight() >> 1)
							- (GameCanvas.bulbImage.getHeight() / 3 << 1)
							- GameCanvas.digitFont.getLineHeight()
							+ this.baseY);
			GameCanvas.digitFont.drawScrollText(graphics,
					GameCanvas.digitFont.encodeText(this.rounds + ""),
					this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.325)
							- (GameCanvas.digitFont.encode(this.rounds + "") >> 1),
					(GameState.bannerImage.getHeight() >> 1)
							- GameCanvas.bulbImage.getHeight() / 3
							+ this.baseY);
			return;
		}
		Draw.setColor(graphics, 16777215);
		Draw.fillRectOffset(graphics,
				this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.325)
						- (GameCanvas.bulbImage.getWidth() >> 1),
				(GameState.bannerImage.getHeight() >> 1) - GameCanvas.bulbImage.getHeight() + this.baseY,
				GameCanvas.bulbImage.getWidth(), GameCanvas.bulbImage.getHeight());
		Draw.fillRectOffset(graphics,
				this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.325)
						- (GameCanvas.digitFont.encode(this.round + "") >> 1),
				(GameState.bannerImage.getHeight() >> 1)
						- (GameCanvas.bulbImage.getHeight() / 3 << 1)
						- GameCanvas.digitFont.getLineHeight() + this.baseY,
				GameCanvas.digitFont.encode(this.round + ""),
				GameCanvas.digitFont.getLineHeight());
		Draw.fillRectOffset(graphics,
				this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.325)
						- (GameCanvas.digitFont.encode(this.rounds + "") >> 1),
				(GameState.bannerImage.getHeight() >> 1)
						- GameCanvas.bulbImage.getHeight() / 3 + this.baseY,
				GameCanvas.digitFont.encode(this.rounds + ""),
				GameCanvas.digitFont.getLineHeight());
	}

	/**
	 * Runs the answer clock and draws the gauge. In step 4 heat starts at 0, or in challenge kind
	 * 0 at the share of 60000 ms already used. In step 7 heat grows with the wait, and past
	 * slideLimit the wait ends as a timeout (step 9 with no pick). Other steps redraw the last
	 * heat.
	 */
	private void drawHeat(final Graphics g) {
		final long n = System.currentTimeMillis() - this.phaseStart - this.elapsed;
		if (this.step == 4) {
			if (GameState.challengeMode && GameState.challengeKind == 0) {
				// 0.0006 * (60000 - timeLeft): with 30000 ms left, that is 0.0006 * 30000 = 18,
				// half the gauge.
				this.heat = (int) (0.0006f * (60000 - GameState.timeLeft));
			} else {
				this.heat = 0;
			}
		} else if (this.step == 7) {
			if (GameState.challengeMode && GameState.challengeKind == 0) {
				// The shared clock is rewritten every frame from the value saved when the wait
				// began.
				GameState.timeLeft = this.savedTimer - (int) n;
				this.heat = (int) (0.0006f * (60000 - GameState.timeLeft));
			} else {
				// 36 / slideTime * n: with slideTime 4000 and 2000 ms waited, heat is 18; it
				// reaches 36 at slideTime and is capped there.
				this.heat = (int) (36.0f / this.slideTime * n);
			}
			// After slideLimit, twice slideTime, the wait ends unanswered and the clock value is
			// kept for the next round.
			if (n > this.slideLimit) {
				if (GameState.challengeMode && GameState.challengeKind == 0) {
					this.savedTimer = GameState.timeLeft;
				}
				this.step = 9;
				this.stateStart = -1L;
			}
		}
		if (this.heat > 36) {
			this.heat = 36;
		}
		// The gauge is 36 px tall in three 12-px bands of the three colours set below, and heat
		// empties it from the top. Heat 5 leaves 7 px of the first band, drawn 5 px lower, and
		// both lower bands whole.
		if (this.heat < 36) {
			if (this.heat < 12) {
				Draw.setColor(g, 56576);
				Draw.fillRectOffset(g, this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.125)
						- (GameCanvas.roundIcon.getWidth() >> 1) + 3, (GameState.bannerImage.getHeight()
								- GameCanvas.roundIcon.getHeight() - GameCanvas.bulbImage.getHeight() >> 1) + 3
								+ this.heat + this.baseY,
						10, 12 - this.heat);
				Draw.setColor(g, 16762368);
				Draw.fillRectOffset(g, this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.125)
						- (GameCanvas.roundIcon.getWidth() >> 1) + 3, (GameState.bannerImage.getHeight()
								- GameCanvas.roundIcon.getHeight() - GameCanvas.bulbImage.getHeight() >> 1)
						+ 3 + 12 + this.baseY, 10, 12);
				Draw.setColor(g, 16711680);
				Draw.fillRectOffset(g, this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.125)
						- (GameCanvas.roundIcon.getWidth() >> 1) + 3, (GameState.bannerImage.getHeight()
								- GameCanvas.roundIcon.getHeight() - GameCanvas.bulbImage.getHeight() >> 1)
						+ 3 + 12 + 12 + this.baseY, 10, 12);
			} else if (this.heat < 24) {
				Draw.setColor(g, 16762368);
				Draw.fillRectOffset(g, this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.125)
						- (GameCanvas.roundIcon.getWidth() >> 1) + 3, (GameState.bannerImage.getHeight()
								- GameCanvas.roundIcon.getHeight() - GameCanvas.bulbImage.getHeight() >> 1)
								+ 3 + 12
								+ (this.heat - 12)
								+ this.baseY,
						10, 24 - this.heat);
				Draw.setColor(g, 16711680);
				Draw.fillRectOffset(g, this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.125)
						- (GameCanvas.roundIcon.getWidth() >> 1) + 3, (GameState.bannerImage.getHeight()
								- GameCanvas.roundIcon.getHeight() - GameCanvas.bulbImage.getHeight() >> 1)
						+ 3 + 12 + 12 + this.baseY, 10, 12);
			} else {
				Draw.setColor(g, 16711680);
				Draw.fillRectOffset(g, this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.125)
						- (GameCanvas.roundIcon.getWidth() >> 1) + 3, (GameState.bannerImage.getHeight()
								- GameCanvas.roundIcon.getHeight() - GameCanvas.bulbImage.getHeight() >> 1)
								+ 3 + 12 + 12
								+ (this.heat - 12 - 12)
								+ this.baseY,
						10, 36 - this.heat);
			}
		} else {
			// full gauge blinks
			if (this.warn) {
				Draw.setColor(g, 16711680);
				Draw.fillRectOffset(g, this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.125)
						- (GameCanvas.roundIcon.getWidth() >> 1) + 3, (GameState.bannerImage.getHeight()
								- GameCanvas.roundIcon.getHeight() - GameCanvas.bulbImage.getHeight() >> 1) + 3
								+ this.baseY,
						10, 36);
			}
			if (this.blink == 1) {
				this.warn = !this.warn;
			}
			this.blink = (this.blink + 1) % 2;
		}
		// The icon is drawn last, on top of the bands.
		Draw.drawImage(g, GameCanvas.roundIcon, this.screenWidth - (int) (GameState.bannerImage.getWidth() * 0.125)
				- (GameCanvas.roundIcon.getWidth() >> 1),
				(GameState.bannerImage.getHeight() - GameCanvas.roundIcon.getHeight()
						- GameCanvas.bulbImage.getHeight() >> 1) + this.baseY);
	}

	/**
	 * Builds a side 1 round: rows of distinct kinds (cells), a board whose counts may be lower or
	 * higher (bars scattered into slots), and the answer labels. Two-cell rounds have answer 2
	 * when any row kind has fewer items on the board than in its row, else 1. Count rounds have
	 * the total of those shortfalls as their answer.
	 */
	private void setupRound() {
		final int[] array = new int[9];
		// progress is the percentage of rounds reached: round 3 of 10 gives 30, still the easiest
		// band.
		final int progress = (int) (100.0f / this.rounds * this.round);
		this.wrongPick = false;
		this.cols = -1;
		Image image = null;
		// lit is built only on the first round. Each pick probes forward from a random index to
		// the next true entry, so exactly rounds/2 entries end up false.
		if (this.round == this.total) {
			// mark half of the rounds as yes/no questions
			this.lit = new boolean[this.rounds];
			int i = 0;
			for (int j = 0; j < this.lit.length; ++j) {
				this.lit[j] = true;
			}
			for (; i < this.rounds / 2; ++i) {
				int a;
				for (a = Draw.nextRandom(0, this.rounds - 1); !this.lit[a]; a = (a + 1) % this.rounds) {
				}
				this.lit[a] = false;
			}
		}
		int cellTotal;
		int maxDelta;
		int minDelta;
		int extraKinds;
		// Difficulty band by progress: up to 30 gives three rows, above that four. cellTotal is
		// the target item total over the rows, d the board's count change drawn from
		// minDelta..maxDelta, and extraKinds the number of kinds that appear only on the board.
		if (progress >= 0 && progress <= 30) {
			if (this.lit[this.round - 1]) {
				cellTotal = 8;
				maxDelta = 1;
				minDelta = -2;
				extraKinds = 1;
			} else {
				cellTotal = 7;
				maxDelta = 0;
				minDelta = -1;
				extraKinds = 0;
			}
			this.cols = 3;
		} else if (31 <= progress && progress <= 70) {
			if (this.lit[this.round - 1]) {
				cellTotal = 10;
				maxDelta = 0;
				minDelta = -2;
				extraKinds = 2;
			} else {
				cellTotal = 9;
				maxDelta = 0;
				minDelta = -2;
				extraKinds = 1;
			}
			this.cols = 4;
		} else {
			if (this.lit[this.round - 1]) {
				cellTotal = 12;
				maxDelta = 0;
				minDelta = -1;
				extraKinds = 2;
			} else {
				cellTotal = 11;
				maxDelta = 0;
				minDelta = -3;
				extraKinds = 2;
			}
			this.cols = 4;
		}
		this.cells = new int[this.cols << 2];
		for (int i = 0; i < this.cells.length; ++i) {
			this.cells[i] = -1;
		}
		final int[] array2 = new int[this.cols];
		for (int i = 0; i < array2.length; ++i) {
			array2[i] = -1;
		}
		int n3 = 0;
		for (int k = 0; k < this.cols; ++k) {
			int a;
			// Distinct kinds: start at a random kind and step forward mod 6 past the ones taken,
			// which always ends since cols is at most 4.
			for (a = Draw.nextRandom(0, 5); Draw.containsInt(array2, a); a = (a + 1) % 6) {
			}
			this.cells[k << 2] = a;
			array2[k] = a;
			// Each row first gets 1..3 items; the loop below moves the total toward cellTotal.
			final int cnt = Draw.nextRandom(1, 3);
			n3 += cnt;
			this.cells[(k << 2) + 1] = cnt;
			switch (this.cells[k << 2]) {
			case 0: {
				image = this.blankImage;
				break;
			}
			case 1: {
				image = this.crystalImage;
				break;
			}
			case 2: {
				image = this.gemImage;
				break;
			}
			case 3: {
				image = this.flowerImage;
				break;
			}
			case 4: {
				image = this.leafImage;
				break;
			}
			case 5: {
				image = this.starImage;
				break;
			}
			default:
				break;
			}
			this.cells[(k << 2) + 2] = image.getWidth();
			this.cells[(k << 2) + 3] = image.getHeight();
		}
		// n3 is stepped toward cellTotal by one per pass, starting from a random row. When the
		// current row is at its bound (1 when lowering, 3 when raising), the turn passes to the
		// next row instead.
		int row = Draw.nextRandom(1, this.cols - 1);
		while (n3 != cellTotal) {
			if (n3 > cellTotal) {
				if (this.cells[(row << 2) + 1] > 1) {
					this.cells[(row << 2) + 1] = this.cells[(row << 2) + 1] - 1;
				} else {
					row = (row + 1) % this.cols;
				}
				--n3;
			}
			if (n3 < cellTotal) {
				if (this.cells[(row << 2) + 1] < 3) {
					this.cells[(row << 2) + 1] = this.cells[(row << 2) + 1] + 1;
				} else {
					row = (row + 1) % this.cols;
				}
				++n3;
			}
		}
		// bars has room for cols + extraKinds pairs, at most 6, which is what fits into the six
		// slots below.
		this.bars = new int[this.cols + extraKinds << 1];
		final int d = Draw.nextRandom(minDelta, maxDelta);
		final int[] array3 = new int[this.cols + extraKinds];
		for (int i2 = 0; i2 < this.cols + extraKinds; ++i2) {
			this.bars[i2 * 2] = -1;
			this.bars[i2 * 2 + 1] = -1;
			array3[i2] = -1;
		}
		for (int i2 = 0; i2 < this.cols; ++i2) {
			this.bars[i2 << 1] = this.cells[i2 << 2];
			this.bars[(i2 << 1) + 1] = this.cells[(i2 << 2) + 1];
			array3[i2] = this.cells[i2 << 2];
		}
		for (int i2 = this.cols; i2 < this.cols + extraKinds; ++i2) {
			int a;
			for (a = Draw.nextRandom(0, 5); Draw.containsInt(array3, a); a = (a + 1) % 6) {
			}
			array3[i2] = a;
			this.bars[i2 << 1] = a;
			this.bars[(i2 << 1) + 1] = 1;
		}
		// n13 = d - extraKinds, so each extra kind's single item counts against d. For example, d
		// = -1 with one extra kind gives -2: two random bars each lose 1 or 2 items, never going
		// below 1.
		int n13 = d - extraKinds;
		while (n13 != 0) {
			if (n13 < 0) {
				final int a = Draw.nextRandom(0, this.bars.length / 2 - 1);
				final int cnt2 = Draw.nextRandom(-2, -1);
				this.bars[(a << 1) + 1] = ((this.bars[(a << 1) + 1] + cnt2 > 1)
						? (this.bars[(a << 1) + 1] + cnt2)
						: 1);
				++n13;
				continue;
			}
			final int a = Draw.nextRandom(0, this.bars.length / 2 - 1);
			final int cnt2 = Draw.nextRandom(1, 2);
			this.bars[(a << 1) + 1] = ((this.bars[(a << 1) + 1] + cnt2 < 3)
					? (this.bars[(a << 1) + 1] + cnt2)
					: 3);
			--n13;
		}
		this.slots = new int[12];
		for (int i3 = 0; i3 < this.slots.length; ++i3) {
			this.slots[i3] = -1;
		}
		// Each bar goes to a random free slot, probing forward mod 6.
		for (int i3 = 0; i3 < this.bars.length / 2; ++i3) {
			int a;
			for (a = Draw.nextRandom(0, 5); this.slots[a * 2] != -1; a = (a + 1) % 6) {
			}
			this.slots[a * 2] = this.bars[i3 << 1];
			this.slots[a * 2 + 1] = this.bars[(i3 << 1) + 1];
		}
		this.pick = 0;
		// Two-cell round: offset 1 gives labels 1 and 2, though drawCounter shows sprites there.
		// answer becomes 2 as soon as one row kind has fewer items on the board.
		if (this.lit[this.round - 1]) {
			this.labelCount = 2;
			this.soundId = 203;
			this.answer = 1;
			for (int i2 = 0; i2 < this.cols; ++i2) {
				if (this.bars[(i2 << 1) + 1] < this.cells[(i2 << 2) + 1]) {
					this.answer = 2;
				}
			}
			this.offset = 1;
		} else {
			// Count round: answer starts as the total shortfall, then a random index a places the
			// right label at cell a + 1 where it can. With shortfall 3 and a = 1, offset is 2,
			// labels run 2..10 and the answer cell is 2. With a = 5, offset would be -2, so labels
			// start at 0 and the answer cell is 4.
			this.labelCount = 9;
			this.soundId = 202;
			this.answer = 0;
			for (int i2 = 0; i2 < this.cols; ++i2) {
				int missing;
				if ((missing = this.cells[(i2 << 2) + 1] - this.bars[(i2 << 1) + 1]) > 0) {
					this.answer += missing;
				}
			}
			final int a = Draw.nextRandom(0, 8);
			this.offset = this.answer - a;
			if (this.offset < 0) {
				this.offset = 0;
				++this.answer;
			} else {
				this.answer = a + 1;
			}
		}
		// Cell k shows offset + k - 1, so the right cell shows the target number.
		for (int i2 = 0; i2 < this.labelCount; ++i2) {
			BonusGameScreen.labels[i2] = i2 + this.offset;
		}
		// In challenge kind 1 each label moves to a random free index of a new 9-entry array,
		// answer follows its label, and the new array replaces labels; indexes from labelCount up
		// stay -1.
		if (GameState.challengeMode && GameState.challengeKind == 1) {
			// shuffle the answer cells
			for (int i2 = 0; i2 < array.length; ++i2) {
				array[i2] = -1;
			}
			int id = 0;
			for (int idx = 0; idx < this.labelCount; ++idx) {
				int a;
				do {
					a = Draw.nextRandom(0, this.labelCount - 1);
				} while (array[a] != -1);
				array[a] = BonusGameScreen.labels[idx];
				if (idx + 1 == this.answer) {
					id = a + 1;
				}
			}
			this.answer = id;
			BonusGameScreen.labels = array;
		}
	}

	/**
	 * Builds an other-side round. It picks a settings row from progress, lays out span kinds at
	 * shuffled positions with heights 1..3, copies them as the after scene, swaps some height-1
	 * positions, and removes items from some kinds. It then derives the target for the question
	 * kind and fills nine answer labels around it.
	 */
	private void setupRoundAlt() {
		final int[] array = new int[9];
		this.wrongPick = false;
		int target = 0;
		final int progress = (int) (100.0f / this.rounds * this.round);
		// Scene hold time: always 3000 ms when not hard; when hard, 3000, 2300 or 2000 as progress
		// passes 30 and 80.
		BonusGameScreen.DELAY = 3000;
		if (this.hard) {
			if (progress >= 0 && progress <= 30) {
				BonusGameScreen.DELAY = 3000;
			} else if (30 < progress && progress <= 80) {
				BonusGameScreen.DELAY = 2300;
			} else if (80 < progress && progress <= 100) {
				BonusGameScreen.DELAY = 2000;
			}
		}
		int idx;
		// Row index is progress/10 - 1, floored at 0: progress 50 picks row 4 and progress 100
		// picks row 9.
		if ((idx = progress / 10 - 1) < 0) {
			idx = 0;
		}
		final int n2 = BonusGameScreen.ROUND_SETTINGS[idx][1];
		// startIdx is random in 0..6 - span, so the kinds startIdx..startIdx + span - 1 stay
		// within 0..5.
		this.startIdx = Draw.nextRandom(0, 6 - n2 + 1 - 1);
		this.span = n2;
		for (int i = 0; i < 6; ++i) {
			this.leftIdx[i] = -1;
		}
		for (int j = 0; j < ((n2 < 6) ? n2 : 6); ++j) {
			this.leftIdx[j] = this.startIdx + j;
		}
		// Scatters the kinds and the empty -1 entries over the six positions.
		this.shuffle(this.leftIdx, 10, 6);
		for (int k = 0; k < 6; ++k) {
			// Heights are set for all six kinds, but only kinds placed in leftIdx are drawn or
			// counted.
			this.leftLen[k] = Draw.nextRandom(0, 2) + 1;
		}
		for (int l = 0; l < 6; ++l) {
			this.rightIdx[l] = this.leftIdx[l];
		}
		for (int n3 = 0; n3 < 6; ++n3) {
			this.rightLen[n3] = this.leftLen[n3];
		}
		// Swap candidates are positions whose kind has height 1, cut to an even number. pairs =
		// min(2 * swaps, candidates), and the chosen candidates are shuffled so random pairs trade
		// places. With 2 swaps wanted and 5 candidates, 4 positions are used and two swaps are
		// made.
		int n4 = BonusGameScreen.ROUND_SETTINGS[idx][2];
		if (n4 != 0) {
			if (n4 < 0) {
				// A negative setting means a random number of swaps between 0 and -n4.
				n4 = Draw.nextRandom(0, 1 - n4 - 1);
			}
			final int[] a2 = new int[6];
			int n7 = 0;
			for (int n5 = 0; n5 < 6; ++n5) {
				if (this.rightIdx[n5] != -1 && this.rightLen[this.rightIdx[n5]] == 1) {
					a2[n7++] = n5;
				}
			}
			if (n7 % 2 == 1) {
				--n7;
			}
			// With no candidates pairs is 0. When the setting is 0, pairs keeps its old value;
			// only question kind 2 reads it, and every kind-2 row has a negative setting.
			if (n7 <= 0) {
				this.pairs = 0;
			} else {
				this.pairs = ((n4 * 2 < n7) ? (n4 * 2) : n7);
				final int[] a3 = new int[this.pairs];
				for (int n9 = 0; n9 < this.pairs; ++n9) {
					a3[n9] = a2[n9];
				}
				for (int n10 = 0; n10 < 6; ++n10) {
					this.shuffle(a3, 10, this.pairs);
				}
				for (int n11 = 0; n11 < this.pairs; n11 += 2) {
					swap(this.rightIdx, a3[n11], a3[n11 + 1]);
				}
			}
		}
		// A negative setting means 1..-n removals.
		int n12 = BonusGameScreen.ROUND_SETTINGS[idx][3];
		if (n12 < 0) {
			n12 = Draw.nextRandom(0, -n12 - 1) + 1;
		}
		this.extra = n12;
		int[][] removed;
		if (this.extra == 0) {
			removed = null;
		} else {
			final int[][] array2 = new int[n12][];
			for (int n13 = 0; n13 < n12; ++n13) {
				int left = 0;
				for (int k = 0; k < this.span; ++k) {
					left += this.rightLen[this.startIdx + k];
				}
				// Stops early once the placed kinds have no items left, so extra equals the number
				// of removals actually made.
				if (left <= 0) {
					this.extra = n13;
					break;
				}
				final int[] a4 = new int[2];
				int n14;
				// Retries until it finds a shown kind with stock left; the check above makes sure
				// one of startIdx..startIdx + span - 1 still has some.
				for (n14 = -1; n14 == -1 || this.rightLen[n14] <= 0; n14 = this.startIdx + Draw.nextRandom(0, this.span - 1)) {
				}
				// Removes max(1, random 0..height - 1): a height-1 kind loses its only item, and a
				// height-3 kind loses 1 or 2.
				final int a = Draw.nextRandom(0, this.rightLen[n14] - 1);
				final int d = (a <= 0) ? 1 : a;
				this.rightLen[n14] -= d;
				a4[0] = n14;
				a4[1] = d;
				array2[n13] = a4;
			}
			removed = array2;
		}
		final int[][] array3 = removed;
		// Target per question kind: 0 is the amount taken from the first removed kind, shown by
		// its image; 1 is the sum of all removals; 2 is the number of swapped positions; 3 is the
		// items left over all placed kinds. Kind 0 reads array3[0], which exists because its rows
		// always remove and the first removal always finds stock.
		this.kind = BonusGameScreen.ROUND_SETTINGS[idx][0];
		switch (this.kind) {
			case 0: {
				this.imageKind = array3[0][0];
				target = array3[0][1];
				this.kindCurrent = this.kindImage;
				break;
			}
			case 1: {
				this.kind = 1;
				for (int n15 = 0; n15 < this.extra; ++n15) {
					target += array3[n15][1];
				}
				this.kindCurrent = this.kindNumber;
				break;
			}
			case 2: {
				target = this.pairs;
				this.kindCurrent = this.kindB;
				break;
			}
			case 3: {
				for (int n17 = 0; n17 < 6; ++n17) {
					if (this.leftIdx[n17] != -1) {
						target += this.rightLen[this.leftIdx[n17]];
					}
				}
				this.kindCurrent = this.kindA;
				break;
			}
			default:
				break;
		}
		this.labelCount = 9;
		// offset puts the target at a random cell 1..9, clamped so labels stay within 0..15.
		// Target 5 with random 2 gives offset 3, labels 3..11 and answer cell 3. Target 12 with
		// random 0 gives offset 12, cut to 7, so labels run 7..15 and the answer cell is 6.
		this.offset = target - Draw.nextRandom(0, 8);
		if (this.offset < 0) {
			this.offset = 0;
		} else if (this.offset + 8 > 15) {
			this.offset = 7;
		}
		this.answer = target - this.offset + 1;
		for (int n19 = 0; n19 < this.labelCount; ++n19) {
			BonusGameScreen.labels[n19] = n19 + this.offset;
		}
		// Same cell shuffle as in setupRound, with answer following its label.
		if (GameState.challengeMode && GameState.challengeKind == 1) {
			// shuffle the answer cells
			for (int n20 = 0; n20 < array.length; ++n20) {
				array[n20] = -1;
			}
			int n18 = 0;
			for (int n21 = 0; n21 < this.labelCount; ++n21) {
				int n22;
				do {
					n22 = Draw.nextRandom(0, this.labelCount - 1);
				} while (array[n22] != -1);
				array[n22] = BonusGameScreen.labels[n21];
				if (n21 + 1 == this.answer) {
					n18 = n22 + 1;
				}
			}
			this.answer = n18;
			BonusGameScreen.labels = array;
		}
		// The removal records are only needed while the target is worked out.
		for (int n23 = 0; n23 < this.extra; ++n23) {
			array3[n23] = null;
		}
	}

	/**
	 * Makes ten random swaps among the first array_len entries. When both picks match, the second
	 * moves to the next index, so with array_len of 2 or more each swap trades two different
	 * entries. An empty range does nothing.
	 */
	private void shuffle(final int[] array, final int times, final int array_len) {
		if (array_len == 0) {
			return;
		}
		for (int i = 0; i < 10; ++i) {
			final int first = Draw.nextRandom(0, array_len - 1);
			int second;
			if ((second = Draw.nextRandom(0, array_len - 1)) == first) {
				second = (first + 1) % array_len;
			}
			swap(array, first, second);
		}
	}

	/**
	 * Exchanges entries n and n2 in place.
	 */
	private static void swap(final int[] array, final int n, final int n2) {
		final int n3 = array[n2];
		array[n2] = array[n];
		array[n] = n3;
	}
}
