/*
 * Runs one puzzle session on the screen. It loads its images, plays an opening animation and a
 * countdown, then plays a series of rounds, each shown, changed and answered by a number key, and
 * finally stores the score. render is both the drawing routine and the game loop. Each call reads
 * GameState.keyCode, draws the current stage and advances the stage and subStage counters.
 * setupDigits (kind 0) or setupLock (kind 1) builds each round's puzzle and its target answer.
 * Every timer subtracts pauseTime, which advanceTimer grows. The expected order is construct,
 * reset, repeated render until tryFinish returns 3, then releaseImages, which also records the
 * result.
 */
package com.elrolix.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SafeCracker
{

	/**
	 * Drawing area in pixels, taken from GameState in reset or given to setBounds; every
	 * horizontal centring below uses width >> 1.
	 */
	private int width;

	private int height;

	/**
	 * 0 selects the tall layout with rowHeight 42 and a two-line typed prompt in drawLabel; any
	 * other value gives rowHeight 22 and a one-line prompt.
	 */
	private int layoutMode;

	/**
	 * Bottom of the header as returned by GameMidlet.drawHeader on each render; the prompt row and
	 * the 104-pixel puzzle panel below it are laid out from here.
	 */
	private int topY;

	/**
	 * 1 while images are loaded one per frame, 2 once play has begun; render only ever moves it
	 * from 1 to 2.
	 */
	private int phase;

	/**
	 * Loading step, 0 to 24; each render in phase 1 handles one step, and phase 2 starts once step
	 * 24 is done.
	 */
	private int animStep;

	/**
	 * Set by tryFinish when stage 11 is reached; releaseImages stores the score only while it is
	 * true.
	 */
	private boolean finished;

	private Image titleBar;

	/**
	 * Main state of phase 2: 0 opening bars, 1 to 3 countdown panel in, counting and out, 4 round
	 * set-up and slide-in, 5 puzzle animation, 6 change-over to the answer grid, 7 waiting for a
	 * key, 8 showing the choice, 9 slide-out and scoring, 10 closing bars, 11 done.
	 */
	private int stage;

	/**
	 * Text id of the title drawn under the footer; in challenge mode it is read from
	 * GameMidlet.savedSpeed, otherwise it is chosen by kind and written back there.
	 */
	private int titleId;

	/**
	 * currentSlot starts at this value, and together with ringSize it fixes the last round, since
	 * play stops once currentSlot reaches totalSlots - 1 + ringSize.
	 */
	private int totalSlots;

	/**
	 * Round total shown under the counter icon; also the divisor of the difficulty percentage pct
	 * and the length of solvedFlags.
	 */
	private int maxValue;

	/**
	 * Number of rounds in a full session, and the divisor that turns hits into the 0 to 100
	 * progress score.
	 */
	private int ringSize;

	/**
	 * 1-based number of the round being played, shown by drawCounters; with maxValue it sets the
	 * difficulty, and solvedFlags is read at currentSlot - 1.
	 */
	private int currentSlot;

	/**
	 * True when the next stage 4 frame must build a new round; stage 4 flips it off right after
	 * calling the setup method and stage 9 flips it back on when moving to another round, so each
	 * round is set up once.
	 */
	private boolean blinkOn;

	/**
	 * Copy of GameMidlet.sharedTimer in timed challenges; while stage 7 runs, drawGlow counts the
	 * shared timer down from this copy.
	 */
	private int savedTimer;

	/**
	 * Text ids stored in promptMode to choose the question above the grid; setupDigits picks one
	 * per rule kind.
	 */
	private int challengeSolved = 111;

	private int randomLabel = 114;

	private int typedPrompt = 112;

	private int hintSound = 113;

	/**
	 * Text id that drawLabel shows; when it equals typedPrompt the label is built from promptDesc,
	 * an item picture and promptValue instead of wrapped text.
	 */
	private int promptMode = 0;

	/**
	 * Read when the object is built, so GameState.font must already hold its strings by then.
	 */
	private String promptName = GameState.font.getString(typedPrompt);

	/**
	 * The prompt text must contain a '$': the part before it becomes promptDesc and the part after
	 * it promptValue, with the item picture drawn between them. Without one, indexOf returns -1
	 * and substring throws during construction.
	 */
	private String promptDesc = promptName.substring(0, promptName.indexOf('$'));

	private String promptValue = promptName.substring(promptName.indexOf('$') + 1, promptName.length());

	/**
	 * Grid cell the player chose, 1 to 9 in keypad order; 0 means no choice yet, and it is cleared
	 * again after each round is scored.
	 */
	private int selectedDigit;

	/**
	 * 1-based grid cell that holds the right answer, set by setupDigits or setupLock.
	 */
	private int targetDigit;

	/**
	 * Frame counter of the current animation stage; stages reset it to 0 when they hand over to
	 * the next one.
	 */
	private int frameCount = 0;

	/**
	 * Frames per slide animation; the opening and closing bars spend half of it on each of their
	 * two parts, so with 8 each part lasts 4 frames.
	 */
	private int framesPerStep = 8;

	/**
	 * Frames that stage 8 shows the player's choice before stage 9 starts; any number or select
	 * key cuts it short.
	 */
	private int holdFrames = 10;

	/**
	 * Rounds answered correctly; each hit is worth 100 / ringSize points.
	 */
	private int hitCount = 0;

	/**
	 * Final score, held between 0 and 100, written into the record tables by releaseImages.
	 */
	private int progress = 0;

	/**
	 * Milliseconds in which the answer gauge empties outside timed challenges, and the per-hit
	 * time allowance in the bonus formula of stage 9.
	 */
	private int spinSpeed;

	/**
	 * Answer time in milliseconds after which stage 7 gives up and scores the round with no
	 * choice.
	 */
	private int spinLimit;

	/**
	 * Moment stage 7 began; drawGlow and the penaltyTime update measure the answer time from it.
	 */
	private long stageStart;

	private long elapsedTime;

	/**
	 * Sum of the answer times of correct answers in milliseconds; it lowers the time bonus in
	 * stage 9.
	 */
	private long penaltyTime = 0L;

	/**
	 * Time to leave out of the running timers, grown by advanceTimer. Each elapsed value is now -
	 * start - pauseTime, so any place that restarts a timer also clears this field, or the new
	 * timer would start already shortened.
	 */
	private long pauseTime = 0L;

	/**
	 * 1 selects the rows-and-lock puzzle built by setupLock; any other value selects the stacked
	 * dial puzzle built by setupDigits.
	 */
	private int kind;

	private boolean hardMode;

	/**
	 * Step within stages 4 and 5. For kind 1 it goes 0 (rows shown), 2 (change-over), 4 (lock
	 * shown); for other kinds drawDial walks it from 0 to 4 as each step's time runs out.
	 */
	private int subStage = 0;

	/**
	 * Length of dial steps 0 and 4 in milliseconds; static, so every instance sees the value
	 * setupDigits chose last.
	 */
	private static int timeout = 3000;

	/**
	 * -1 means the current animation timer has not started; the first drawing call that needs it
	 * stores the current time.
	 */
	private long animStart = -1L;

	/**
	 * Which overlay drawDial puts over the dial: 0 the closed state with lampOn, 1 hintLeft, 2
	 * hintRight.
	 */
	private int hintType = 0;

	/**
	 * Set near the end of stage 9's slide-out; while true, drawCounters paints over the round
	 * counter instead of drawing it.
	 */
	private boolean revealed = false;

	/**
	 * Makes stage 2 start its sound only on its first frame.
	 */
	private boolean firstFrame = true;

	/**
	 * Footer position from GameMidlet.drawFooter; the title, the counter and the gauge are placed
	 * from it.
	 */
	private int topOffset;

	private int spriteFrame = 0;

	/**
	 * Seconds counted down in stage 2 before play starts.
	 */
	private int countdownStart = 3;

	/**
	 * Seconds left in the countdown, as last computed in stage 2.
	 */
	private int remaining;

	private long phaseStart = 0L;

	/**
	 * True when the last answer was wrong; in challenge type 2 this ends the session.
	 */
	private boolean wrongGuess = false;

	/**
	 * Alternates 0 and 1 on each frame the gauge is at its maximum, so glowOn flips every second
	 * frame and the full bar blinks.
	 */
	private int blinkTick = 0;

	/**
	 * Filled length of the 27-pixel answer gauge in drawGlow, clamped to 27.
	 */
	private int glowLevel;

	private boolean glowOn = false;

	/**
	 * Height of the prompt row above the 104-pixel puzzle panel, 42 or 22 depending on layoutMode.
	 */
	private int rowHeight;

	// one row per tenth of progress: {rule kind, item types, swapped pairs, removal rules}
	private static final int[][] layoutTable = {{0, 3, 0, -2}, {2, 3, -2, 0}, {1, 4, 1, -5},

			{0, 4, 0, -3}, {2, 4, -3, 0}, {3, 3, 0, -3}, {1, 5, 2, -5}, {0, 4, 0, -4},

			{2, 5, -2, 0}, {3, 4, 0, -3}};

	/**
	 * Number of slots whose contents setupDigits swapped, always even; it is the answer for rule
	 * kind 2.
	 */
	private int pairCount;

	/**
	 * Number of removal rules actually applied; it can end up smaller than the requested number
	 * when no items remain.
	 */
	private int ruleCount;

	/**
	 * Item type named by the typed prompt; drawLabel draws its picture.
	 */
	private int ruleType;

	/**
	 * Column 0 of the chosen layoutTable row, deciding which question is asked.
	 */
	private int ruleKind;

	/**
	 * Number of grid cells in use: 9 for counting answers, 2 for yes/no rounds.
	 */
	private int digitRange;

	/**
	 * Six dial slots as first shown, each holding an item type or -1 for empty. drawDial draws
	 * slots 4 and 5 first over dialBase, then 2 and 3 on the plate at y + 56, and 0 and 1 last on
	 * the plate at y + 21.
	 */
	private int[] digitSlots = new int[6];

	/**
	 * Item count indexed by item type, not by slot; drawDial reads it as counts[type].
	 */
	private int[] digitCounts = new int[6];

	/**
	 * The changed arrangement shown from dial step 2 on: slotsBackup has some single items swapped
	 * between slots, and countsBackup has items removed by the rules.
	 */
	private int[] slotsBackup = new int[6];

	private int[] countsBackup = new int[6];

	/**
	 * First item type of the block of consecutive types used this round; digitChoices is the
	 * length of that block.
	 */
	private int spanStart;

	private int digitChoices;

	/**
	 * Label of grid cell 1; cell n shows digitOffset + n - 1 unless challenge type 1 scatters the
	 * labels.
	 */
	private int digitOffset;

	/**
	 * Kind 1 rows, four ints per row: item type, item count, image width, image height.
	 */
	private int[] wheelSpec;

	private int wheelCount;

	/**
	 * Kind 1 lock contents as type and count pairs: first the wheelCount row types with possibly
	 * changed counts, then tempPairs new types.
	 */
	private int[] lockSpec;

	/**
	 * Six type and count pairs for drawLockScene: pairs 0 and 1 go over the back base, 2 and 3 on
	 * the plate at y + 56, 4 and 5 on the plate at y + 21; -1 marks an empty position.
	 */
	private int[] lockSlots;

	/**
	 * One flag per round: true for a yes/no question answered in cells 1 and 2, false for a
	 * counting question; built on the first kind 1 round.
	 */
	private boolean[] solvedFlags;

	/**
	 * Text id shown while the lock is on screen, chosen by the kind of question.
	 */
	private int finalSound;

	/**
	 * Labels of the nine grid cells; static, so it is shared by all instances, and challenge type
	 * 1 replaces the array with a scattered copy.
	 */
	private static int[] digitLabels = new int[9];

	/**
	 * Starts the session at round totalSlots. Hard mode gives 3000 ms before the gauge empties and
	 * 6000 ms before an unanswered round times out, normal mode 4000 and 8000, for both kinds.
	 */
	SafeCracker(int totalSlots, int ringSize, int maxValue, boolean hardMode, int kind)
	{
		this.totalSlots = totalSlots;
		this.currentSlot = totalSlots;

		this.maxValue = maxValue;
		this.ringSize = ringSize;
		if (GameMidlet.challengeMode && GameMidlet.challengeType == 0)
		{
			this.savedTimer = GameMidlet.sharedTimer;
		}
		this.blinkOn = true;
		this.pauseTime = 0L;
		this.hardMode = hardMode;
		this.kind = kind;
		if (kind == 1)
		{
			if (!GameMidlet.challengeMode)
			{
				this.titleId = 175;
				GameMidlet.savedSpeed = 175;
			}
			else
			{
				this.titleId = GameMidlet.savedSpeed;
			}
			if (hardMode)
			{
				this.spinSpeed = 3000;
				this.spinLimit = 6000;
			}
			else
			{
				this.spinSpeed = 4000;
				this.spinLimit = 8000;
			}
		}
		else
		{
			if (!GameMidlet.challengeMode)
			{
				this.titleId = 110;
				GameMidlet.savedSpeed = 110;
			}
			else
			{
				this.titleId = GameMidlet.savedSpeed;
			}
			if (hardMode)
			{
				this.spinSpeed = 3000;
				this.spinLimit = 6000;
			}
			else
			{
				this.spinSpeed = 4000;
				this.spinLimit = 8000;
			}
		}
		GameState.needsRedraw = true;
	}

	/**
	 * Adds this frame's GameState.frameDelta to pauseTime, pushing every running timer back by
	 * that much.
	 */
	public final void advanceTimer(int delta)
	{
		pauseTime += GameState.frameDelta;
	}

	/**
	 * Lets the caller set the drawing area; rowHeight is derived the same way reset derives it.
	 */
	public final void setBounds(int width, int height, int layoutMode)
	{
		this.width = width;
		this.height = height;
		this.layoutMode = layoutMode;
		this.rowHeight = (this.layoutMode == 0) ? 42 : 22;
	}

	/**
	 * Prepares a fresh run: phase 1 makes render load the images first, and stage 0 starts play
	 * with the opening bars.
	 */
	public final void reset()
	{
		this.width = GameState.getScreenWidth();
		this.height = GameState.getScreenHeight();
		this.layoutMode = GameState.getLayoutMode();
		this.rowHeight = (this.layoutMode == 0) ? 42 : 22;

		this.animStep = 0;
		this.phase = 1;
		this.finished = false;

		GameState.font.reset();

		this.stage = 0;
	}

	/**
	 * Drops the image references, then records progress, but only when tryFinish has marked the
	 * session finished.
	 */
	public final void releaseImages()
	{
		this.lampOn = null;
		this.hintLeft = null;
		this.hintRight = null;
		this.dialBase = null;
		this.labelTop = null;
		this.labelLeft = null;
		this.labelRight = null;
		this.labelBottom = null;
		this.knobSprite = null;
		this.titleBar = null;
		this.dialPlate = null;
		this.dialPegA = null;
		this.dialPegB = null;
		this.dialFace = null;
		this.digitSpriteD = null;
		this.digitSpriteC = null;
		this.digitSpriteB = null;
		this.digitSpriteE = null;
		this.digitSpriteA = null;
		this.digitSpriteF = null;

		GameState.pegImage = null;
		GameState.glowImage = null;
		GameState.markSprite = null;
		GameState.cellSprite = null;
		GameState.counterIcon = null;

		if (this.finished)
		{
			if (!GameMidlet.challengeMode)
			{
				if (kind == 1)
				{
					// Up to ten results are kept per level and sector. Below ten the new result is
					// appended; at ten or more the entries shift down by one and the new result
					// takes slot 9, so the oldest is dropped. The count keeps rising, e.g. 10
					// becomes 11.
					int k = GameState.recordCountB[GameState.levelIndex][GameState.sectorIndex];

					if (k < 10)
					{
						GameState.recordTimesB[GameState.levelIndex][GameState.sectorIndex][k] = progress;

						GameState.recordLevelB[GameState.levelIndex][GameState.sectorIndex][k] = GameState.showHints;

						GameState.recordCountB[GameState.levelIndex][GameState.sectorIndex]++;
					}
					else
					{
						for (int i = 0; i < 9; i++)
						{
							GameState.recordTimesB[GameState.levelIndex][GameState.sectorIndex][i] = GameState.recordTimesB[GameState.levelIndex][GameState.sectorIndex][i + 1];

							GameState.recordLevelB[GameState.levelIndex][GameState.sectorIndex][i] = GameState.recordLevelB[GameState.levelIndex][GameState.sectorIndex][i + 1];
						}

						GameState.recordTimesB[GameState.levelIndex][GameState.sectorIndex][9] = progress;

						GameState.recordLevelB[GameState.levelIndex][GameState.sectorIndex][9] = GameState.showHints;

						GameState.recordCountB[GameState.levelIndex][GameState.sectorIndex] = k + 1;
					}

					// Slot 0 of the score table for the current difficulty always takes the latest
					// progress.
					if (!hardMode)
					{
						GameState.scoresB[GameState.levelIndex][GameState.sectorIndex][0] = progress;
					}
					else
					{
						GameState.scoresBHard[GameState.levelIndex][GameState.sectorIndex][0] = progress;
					}
				}
				else
				{
					// Same rolling record as above, in the tables for the other kind.
					int k = GameState.recordCountA[GameState.levelIndex][GameState.sectorIndex];

					if (k < 10)
					{
						GameState.recordTimesA[GameState.levelIndex][GameState.sectorIndex][k] = progress;

						GameState.recordLevelA[GameState.levelIndex][GameState.sectorIndex][k] = GameState.showHints;

						GameState.recordCountA[GameState.levelIndex][GameState.sectorIndex]++;
					}
					else
					{
						for (int i = 0; i < 9; i++)
						{
							GameState.recordTimesA[GameState.levelIndex][GameState.sectorIndex][i] = GameState.recordTimesA[GameState.levelIndex][GameState.sectorIndex][i + 1];

							GameState.recordLevelA[GameState.levelIndex][GameState.sectorIndex][i] = GameState.recordLevelA[GameState.levelIndex][GameState.sectorIndex][i + 1];
						}

						GameState.recordTimesA[GameState.levelIndex][GameState.sectorIndex][9] = progress;

						GameState.recordLevelA[GameState.levelIndex][GameState.sectorIndex][9] = GameState.showHints;

						GameState.recordCountA[GameState.levelIndex][GameState.sectorIndex] = k + 1;
					}

					if (!hardMode)
					{
						GameState.scoresA[GameState.levelIndex][GameState.sectorIndex][0] = progress;
					}
					else
					{
						GameState.scoresAHard[GameState.levelIndex][GameState.sectorIndex][0] = progress;
					}
				}
				ScoreKeeper.commit();

				GameMidlet.postEvent(203);
				GameMidlet.queueEvent(203);
				GameMidlet.soundPending = false;
			}
			else
			{
				// In challenge mode the score only goes into the challenge log at logIndex; the
				// record tables are left alone.
				GameMidlet.scoreLog[GameMidlet.logIndex] = progress;

				GameMidlet.postEvent(206);
				GameMidlet.queueEvent(206);
				GameMidlet.soundPending = false;
			}
		}
	}

	/**
	 * Returns 3 and sets the flags that leave this screen once stage 11 is reached, otherwise -1.
	 * It also sets finished, which releaseImages needs before it saves.
	 */
	public final int tryFinish()
	{
		if (this.stage == 11)
		{
			GameState.playing = false;
			GameState.nextScreen = 3;
			GameState.nextState = 2;
			GameMidlet.solvedFlag = true;
			this.finished = true;

			return 3;
		}
		return -1;
	}

	/**
	 * Draws one frame and advances the state. Input is taken from GameState.keyCode inside this
	 * call, so key handling runs at frame rate.
	 */
	public final void render(Graphics g)
	{
		GfxUtil.beginClip(g);
		GfxUtil.setClip(g, 0, 0, width, height);

		// topY and topOffset are refreshed every frame and used by all drawing helpers below.
		this.topY = GameMidlet.drawHeader(g, false, false);

		this.topOffset = GameMidlet.drawFooter(g);

		GameState.font.drawString(g, this.titleId, width >> 5, this.topOffset + GameState.font.lineHeight / 3,
				width, 4, 0);

		// The hint icon goes right after the title text, centred on its line; in challenge type 3
		// it is not drawn.
		if (!GameMidlet.challengeMode)
		{
			if (GameState.showHints)
			{
				int x = width >> 5;
				x += GameState.font.measure(GameState.getText(this.titleId).toCharArray());

				int y = topOffset + (GameState.font.lineHeight / 3) + (((GameState.font.lineHeight) - GameMidlet.hintImage.getHeight()) >> 1);

				GfxUtil.drawImage(g, GameMidlet.hintImage, x, y);
			}
		}
		else if (GameState.showHints && (GameMidlet.challengeType != 3))
		{
			int x = width >> 5;
			x += GameState.font.measure(GameState.getText(this.titleId).toCharArray());

			int y = topOffset + (GameState.font.lineHeight / 3) + (((GameState.font.lineHeight) - GameMidlet.hintImage.getHeight()) >> 1);

			GfxUtil.drawImage(g, GameMidlet.hintImage, x, y);
		}

		switch (this.phase)
		{
			case 1:
			{
				// load one resource per frame while the spinner is shown
				switch (this.animStep)
				{
					case 0:
						if (GameState.glowImage == null)
						{
							GameState.glowImage = ImageLoader.load(63, 16);
						}
						break;

					case 1:
						if (GameState.markSprite == null)
						{
							GameState.markSprite = new Sprite(61, 16, 4, 1);
						}
						break;

					case 2:
						if (GameState.cellSprite == null)
						{
							GameState.cellSprite = new Sprite(62, 16, 1, 5);
						}
						break;

					case 3:
						if (GameState.counterIcon == null)
						{
							GameState.counterIcon = ImageLoader.load(64, 16);
						}
						break;

					case 4:
						if (GameState.pegImage == null)
						{
							GameState.pegImage = ImageLoader.load(66, 16);
						}
						break;

					case 5:
						if (this.dialPegA == null)
						{
							this.dialPegA = ImageLoader.load(111, 20);
						}
						break;

					case 6:
						if (this.dialPegB == null)
						{
							this.dialPegB = ImageLoader.load(112, 20);
						}
						break;

					case 7:
						if (this.dialFace == null)
						{
							this.dialFace = ImageLoader.load(113, 20);
						}
						break;

					case 8:
						if (this.digitSpriteD == null)
						{
							this.digitSpriteD = ImageLoader.load(117, 20);
						}
						break;

					case 9:
						if (this.lampOn == null)
						{
							this.lampOn = ImageLoader.load(101, 20);
						}
						break;

					case 10:
						if (this.hintLeft == null)
						{
							this.hintLeft = ImageLoader.load(102, 20);
						}
						break;

					case 11:
						if (this.hintRight == null)
						{
							this.hintRight = ImageLoader.load(103, 20);
						}
						break;

					case 12:
						if (this.dialBase == null)
						{
							this.dialBase = ImageLoader.load(104, 20);
						}
						break;

					case 13:
						if (this.labelTop == null)
						{
							this.labelTop = ImageLoader.load(105, 20);
						}
						break;

					case 14:
						if (this.labelLeft == null)
						{
							this.labelLeft = ImageLoader.load(106, 20);
						}
						break;

					case 15:
						if (this.labelRight == null)
						{
							this.labelRight = ImageLoader.load(107, 20);
						}
						break;

					case 16:
						if (this.labelBottom == null)
						{
							this.labelBottom = ImageLoader.load(108, 20);
						}
						break;

					case 17:
						if (this.knobSprite == null)
						{
							this.knobSprite = ImageLoader.load(109, 20);
						}
						break;

					case 18:
						if (this.titleBar == null)
						{
							this.titleBar = ImageLoader.load(110, 20);
						}
						break;

					case 19:
						if (this.digitSpriteC == null)
						{
							this.digitSpriteC = ImageLoader.load(114, 20);
						}
						break;

					case 20:
						if (this.digitSpriteB == null)
						{
							this.digitSpriteB = ImageLoader.load(115, 20);
						}
						break;

					case 21:
						if (this.digitSpriteE == null)
						{
							this.digitSpriteE = ImageLoader.load(116, 20);
						}
						break;

					case 22:
						if (this.dialPlate == null)
						{
							this.dialPlate = ImageLoader.load(118, 20);
						}
						break;

					case 23:
						if (this.digitSpriteA == null)
						{
							this.digitSpriteA = ImageLoader.load(119, 20);
						}
						break;

					case 24:
						if (this.digitSpriteF == null)
						{
							this.digitSpriteF = ImageLoader.load(120, 20);
						}
						break;
				}
				// 25 steps (0 to 24), so play begins on the 26th frame; pauseTime is cleared so no
				// loading time counts against the first timer.
				this.animStep++;
				if (this.animStep > 24)
				{
					this.phase = 2;
					this.pauseTime = 0L;
				}
				// Each loading frame shows the centre image with the spinner on top, advancing the
				// spinner frame modulo its frame count.
				GfxUtil.drawImage(g, GameState.centerImage, this.width - GameState.centerImage.getWidth() >> 1, this.height - GameState.centerImage.getHeight() >> 1);

				GameState.spinner.draw(g, this.spriteFrame, this.width - GameState.spinner.getWidth() >> 1, this.height - GameState.spinner.getHeight() >> 1);

				this.spriteFrame = (this.spriteFrame + 1) % GameState.spinner.getFrameCount();
			}
			break;

			case 2:
			{
				int baseY = this.topY + this.rowHeight;
				// The soft keys are mapped to -7 and -6 so the switches below treat them like
				// those key codes.
				if (GameState.isLeftSoftKey())
				{
					GameState.keyCode = -7;
				}
				if (GameState.isRightSoftKey())
				{
					GameState.keyCode = -6;
				}
				// The first switch handles input for the current stage and the second draws it, so
				// a stage changed by a key is drawn in the same frame.
				switch (this.stage)
				{
					// Codes -7, -5 and -4 skip ahead in kind 1: from the rows view to the
					// change-over, or from the lock view to the answer grid.
					case 5:
						switch (GameState.keyCode)
						{
							case -7:
							case -5:
							case -4:
								if (this.kind == 1 && this.subStage == 0)
								{
									this.subStage = 2;
									this.animStart = -1L;
									this.pauseTime = 0L;
								}
								if (this.kind == 1 && this.subStage == 4)
								{
									this.stage = 6;
									this.animStart = -1L;
									this.pauseTime = 0L;
								}
								break;

						}
						break;

					// Codes 49 to 57 are the characters '1' to '9' and pick grid cells 1 to 9 in
					// keypad order.
					case 7:
						switch (GameState.keyCode)
						{
							case 49:
								this.selectedDigit = 1;
								break;

							case 50:
								this.selectedDigit = 2;
								break;

							case 51:
								this.selectedDigit = 3;
								break;

							case 52:
								this.selectedDigit = 4;
								break;

							case 53:
								this.selectedDigit = 5;
								break;

							case 54:
								this.selectedDigit = 6;
								break;

							case 55:
								this.selectedDigit = 7;
								break;

							case 56:
								this.selectedDigit = 8;
								break;

							case 57:
								this.selectedDigit = 9;
								break;
						}
						// A choice moves to stage 8. Only a correct choice adds its answer time,
						// now - pauseTime - stageStart, to penaltyTime; an answer taken in 1800 ms
						// adds 1800, which later lowers the bonus.
						if (this.selectedDigit != 0)
						{
							// In timed challenges the shared timer as drawGlow left it is kept, so
							// the next round counts down from there.
							if (GameMidlet.challengeMode && GameMidlet.challengeType == 0)
							{
								this.savedTimer = GameMidlet.sharedTimer;
							}
							this.stage = 8;
							if (this.selectedDigit == this.targetDigit)
							{
								this.elapsedTime = System.currentTimeMillis() - this.pauseTime;
								this.pauseTime = 0L;
								this.penaltyTime += this.elapsedTime - this.stageStart;
							}

						}
						break;

					// While the choice is shown, a further key press ends the hold at once.
					case 8:
						switch (GameState.keyCode)
						{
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
								this.stage = 9;
								this.frameCount = 0;
								break;

						}
						break;

				}
				switch (this.stage)
				{
					// Opening: for framesPerStep / 2 frames a thin bar grows outwards from the
					// centre. With width 240 and framesPerStep 8 it gains 244 / 4 = 61 pixels each
					// side per frame, so on frame 2 it starts at x = -2 and is 244 wide.
					case 0:
					{
						int extraWidth = this.width + 4;
						if (this.frameCount < this.framesPerStep >> 1)
						{
							if (this.kind == 1)
							{
								GfxUtil.drawStrip(g, (this.width >> 1) - ((extraWidth / (this.framesPerStep >> 1)) * this.frameCount), this.topY + (this.rowHeight >> 1) - 2, (extraWidth / (this.framesPerStep >> 1)) * this.frameCount << 1, 4, GameState.barTopImage);

								GfxUtil.drawStrip(g, (this.width >> 1) - ((extraWidth / (this.framesPerStep >> 1)) * this.frameCount), this.topY + this.rowHeight + 52 - 2, (extraWidth / (this.framesPerStep >> 1)) * this.frameCount << 1, 4, GameState.barBottomImage);
							}
							else
							{
								GfxUtil.drawStrip(g, (this.width >> 1) - ((extraWidth / (this.framesPerStep >> 1)) * this.frameCount), this.topY + (this.rowHeight + 104 >> 1) - 2, (extraWidth / (this.framesPerStep >> 1)) * this.frameCount << 1, 4, GameState.barBottomImage);
							}
							this.frameCount++;
						}
						else
						{
							// Second half: kind 1 opens the prompt row and the 104-pixel panel as
							// two bars from their centres; other kinds open one bar covering both.
							// Heights of 4 or less are held at 4 so the bar stays visible.
							if (this.kind == 1)
							{
								int y = this.topY + (this.rowHeight >> 1) - (int) ((float) (this.rowHeight >> 1) / (this.framesPerStep >> 1) * (this.frameCount - (this.framesPerStep >> 1)));
								int height = (int) ((float) this.rowHeight / (this.framesPerStep >> 1) * (this.frameCount - (this.framesPerStep >> 1)));
								if (height <= 4)
								{
									height = 4;
									y -= 2;
								}
								GfxUtil.drawStrip(g, -2, y, this.width + 4, height, GameState.barTopImage);

								y = this.topY + (this.rowHeight) + 52 - (int) (52.0F / (this.framesPerStep >> 1) * (this.frameCount - (this.framesPerStep >> 1)));
								height = (int) (104.0F / (this.framesPerStep >> 1) * (this.frameCount - (this.framesPerStep >> 1)));

								if (height <= 4)
								{
									height = 4;
									y -= 2;
								}

								GfxUtil.drawStrip(g, -2, y, this.width + 4, height, GameState.barBottomImage);

								// The seam between the two bars is drawn only inside the part
								// already opened.
								if (height > 4)
								{

									GfxUtil.beginClip(g);
									GfxUtil.setClip(g, 0, y + 2, this.width, height - 4);

									GameState.drawSeam(g, this.topY + (this.rowHeight) + 2);

									GfxUtil.endClip(g);
								}
							}
							else
							{
								int y = this.topY + (this.rowHeight + 104 >> 1) - (int) ((float) (this.rowHeight + 104 >> 1) / (this.framesPerStep >> 1) * (this.frameCount - (this.framesPerStep >> 1)));
								int height = (int) ((float) (this.rowHeight + 104) / (this.framesPerStep >> 1) * (this.frameCount - (this.framesPerStep >> 1)));
								if (height <= 4)
								{
									height = 4;
									y -= 2;
								}
								GfxUtil.drawStrip(g, -2, y, this.width + 4, height, GameState.barBottomImage);
							}
							// Stage 0 lasts framesPerStep frames in all: frames 0 to 3 widen the
							// bar, 4 to 7 raise it, then stage 1 begins.
							if (this.frameCount < this.framesPerStep - 1)
							{
								this.frameCount++;
							}
							else
							{
								this.frameCount = 0;
								this.stage = 1;
							}
						}
					}
					break;

					// The countdown panel slides in from the right edge, k going from width down
					// to 0 over framesPerStep frames. 52 is half of the 104-pixel panel, so the
					// number sits on the panel's centre.
					case 1:
					{
						int k = this.width - (int) ((float) this.width / this.framesPerStep * this.frameCount);
						if (this.kind == 1)
						{
							drawBase(g);
							drawPanel(g, true);

							GfxUtil.drawImage(g, GameState.centerImage, k + (this.width >> 1) - (GameState.centerImage.getWidth() >> 1), baseY + 52 - (GameState.centerImage.getHeight() >> 1));

							GameState.timerFont.draw(g, GameState.timerFont.toChars(this.countdownStart + ""), k + (this.width >> 1) - (GameState.timerFont.measure(this.remaining + "") >> 1), baseY + 52 - (GameState.timerFont.getHeight() >> 1));
						}
						else
						{
							drawPanel(g, false);

							GfxUtil.drawImage(g, GameState.centerImage, k + (this.width >> 1) - (GameState.centerImage.getWidth() >> 1), baseY - this.rowHeight + (this.rowHeight + 104 >> 1) - (GameState.centerImage.getHeight() >> 1));

							GameState.timerFont.draw(g, GameState.timerFont.toChars(this.countdownStart + ""), k + (this.width >> 1) - (GameState.timerFont.measure(this.remaining + "") >> 1), baseY - this.rowHeight + (this.rowHeight + 104 >> 1) - (GameState.timerFont.getHeight() >> 1));
						}
						if (this.frameCount < this.framesPerStep)
						{
							this.frameCount++;
						}
						else
						{
							this.frameCount = 0;
							this.stage = 2;
							this.phaseStart = System.currentTimeMillis();
							this.pauseTime = 0L;
						}
					}
					break;

					// remaining is countdownStart minus the whole seconds gone, with pause time
					// removed; e.g. 1400 ms gives 3 - 1 = 2. At 0 or below the panel moves on to
					// stage 3.
					case 2:
					{
						if (this.firstFrame)
						{
							SoundPlayer.play(2, 0);
							this.firstFrame = false;
						}
						int k = 0;
						this.remaining = (int) (this.countdownStart - ((System.currentTimeMillis() - this.phaseStart - this.pauseTime) / 1000L));
						if (this.kind == 1)
						{
							drawBase(g);
							drawPanel(g, true);
							GfxUtil.drawImage(g, GameState.centerImage, k + (this.width >> 1) - (GameState.centerImage.getWidth() >> 1), baseY + 52 - (GameState.centerImage.getHeight() >> 1));

							GameState.timerFont.draw(g, GameState.timerFont.toChars(this.remaining + ""), k + (this.width >> 1) - (GameState.timerFont.measure(this.remaining + "") >> 1), baseY + 52 - (GameState.timerFont.getHeight() >> 1));
						}
						else
						{
							drawPanel(g, false);
							GfxUtil.drawImage(g, GameState.centerImage, k + (this.width >> 1) - (GameState.centerImage.getWidth() >> 1), baseY - this.rowHeight + (this.rowHeight + 104 >> 1) - (GameState.centerImage.getHeight() >> 1));

							GameState.timerFont.draw(g, GameState.timerFont.toChars(this.remaining + ""), k + (this.width >> 1) - (GameState.timerFont.measure(this.remaining + "") >> 1), baseY - this.rowHeight + (this.rowHeight + 104 >> 1) - (GameState.timerFont.getHeight() >> 1));
						}
						if (this.remaining <= 0)
						{
							this.frameCount = 0;
							this.remaining = 0;
							this.stage = 3;
							this.phaseStart = System.currentTimeMillis();
						}
					}
					break;

					// The same panel slides out to the left, k going from 0 to -width.
					case 3:
					{
						int k = -(int) ((float) this.width / this.framesPerStep * this.frameCount);
						if (this.kind == 1)
						{
							drawBase(g);
							drawPanel(g, true);
							GfxUtil.drawImage(g, GameState.centerImage, k + (this.width >> 1) - (GameState.centerImage.getWidth() >> 1), baseY + 52 - (GameState.centerImage.getHeight() >> 1));

							GameState.timerFont.draw(g, GameState.timerFont.toChars(this.remaining + ""), k + (this.width >> 1) - (GameState.timerFont.measure(this.remaining + "") >> 1), baseY + 52 - (GameState.timerFont.getHeight() >> 1));
						}
						else
						{
							drawPanel(g, false);
							GfxUtil.drawImage(g, GameState.centerImage, k + (this.width >> 1) - (GameState.centerImage.getWidth() >> 1), baseY - this.rowHeight + (this.rowHeight + 104 >> 1) - (GameState.centerImage.getHeight() >> 1));

							GameState.timerFont.draw(g, GameState.timerFont.toChars(this.remaining + ""), k + (this.width >> 1) - (GameState.timerFont.measure(this.remaining + "") >> 1), baseY - this.rowHeight + (this.rowHeight + 104 >> 1) - (GameState.timerFont.getHeight() >> 1));
						}
						if (this.frameCount < this.framesPerStep)
						{
							this.frameCount++;
						}
						else
						{
							this.frameCount = 0;
							this.stage = 4;
							this.pauseTime = 0L;
						}
					}
					break;

					// Round start: the puzzle is built once, then slides in from the right over
					// framesPerStep frames before stage 5 runs its timers.
					case 4:
					{
						drawCounters(g);
						drawGlow(g);
						int k = baseY;
						if (this.blinkOn)
						{
							if (this.kind == 1)
							{
								setupLock();
							}
							else
							{
								setupDigits();
							}
							this.blinkOn = !this.blinkOn;
						}
						int i = this.width - (int) ((float) this.width / this.framesPerStep * this.frameCount);
						if (this.kind == 1)
						{
							this.promptMode = 201;
							if (this.subStage == 0)
							{
								drawBase(g);
								drawLabel(g, i, this.topY, this.rowHeight);
							}
							drawPanel(g, true);
						}
						else
						{
							drawPanel(g, false);
						}
						GameState.setLampMode(-1, 3);

						drawDial(g, i, k);
						if (this.frameCount < this.framesPerStep)
						{
							this.frameCount++;
						}
						else
						{
							this.frameCount = 0;
							this.stage = 5;
							this.pauseTime = 0L;
							this.animStart = -1L;
						}
					}
					break;

					// Puzzle animation. The panels and lamp mode depend on kind and subStage;
					// drawDial does the timing and moves to stage 6 itself.
					case 5:
					{
						drawCounters(g);
						drawGlow(g);
						int i = baseY, k = 0;
						if ((this.kind == 1) && (this.subStage == 0))
						{
							drawBase(g);
							drawLabel(g, k, this.topY, this.rowHeight);
							drawPanel(g, true);
							GameState.setLampMode(4, 3);
						}
						else if ((this.kind == 1) && (this.subStage == 4))
						{
							drawPanel(g, false);
							GameState.setLampMode(4, 3);
						}
						else
						{
							if ((this.kind == 1) && (this.subStage == 2))
							{
								GameState.setLampMode(4, 3);
							}
							else
							{
								drawPanel(g, false);
								GameState.setLampMode(-1, 3);
							}

						}

						drawDial(g, k, i);
					}
					break;

					// Change-over: in its second half the prompt row opens from the top, while the
					// dial slides out left and the grid slides in from the right. On completion
					// stage 7 starts the answer timer and clears keyCode, so an earlier key code
					// is not taken as the answer.
					case 6:
					{
						drawCounters(g);
						drawGlow(g);
						int i = baseY;

						GameState.setLampMode(-1, 3);
						int extraWidth = this.width + 4;
						if (this.frameCount >= this.framesPerStep >> 1)
						{
							int y = this.topY;
							int height = (int) ((float) this.rowHeight / (this.framesPerStep >> 1) * (this.frameCount - (this.framesPerStep >> 1)));
							if (height <= 4)
							{
								height = 4;
							}
							GfxUtil.drawStrip(g, -2, y, extraWidth, height, GameState.barTopImage);
							GfxUtil.beginClip(g);
							GfxUtil.setClip(g, 0, y + 2, this.width, height - 4);
							drawLabel(g, 0, this.topY - ((this.rowHeight) - height) / 2, height - 4);
							GfxUtil.endClip(g);
							GfxUtil.drawStrip(g, -2, y + height, extraWidth, (this.rowHeight) - height + 104, GameState.barBottomImage);
						}
						else
						{
							GfxUtil.drawStrip(g, -2, this.topY, extraWidth, (this.rowHeight) + 104, GameState.barBottomImage);
						}
						drawDial(g, -(int) ((float) this.width / this.framesPerStep * this.frameCount), i);
						drawDigitGrid(g, this.width - (int) ((float) this.width / this.framesPerStep * this.frameCount), i);
						if (this.frameCount < this.framesPerStep)
						{
							this.frameCount++;
						}
						else
						{
							this.stageStart = System.currentTimeMillis();
							this.pauseTime = 0L;
							this.subStage = 0;
							this.frameCount = 0;
							this.stage = 7;
							GameState.keyCode = -1;
							this.stageStart = System.currentTimeMillis();
						}
					}
					break;

					// Waits for an answer; keys are handled above, and drawGlow ends the wait
					// after spinLimit.
					case 7:
					{
						drawCounters(g);
						drawGlow(g);
						int i = baseY;
						int k = 0;

						GameState.setLampMode(-1, 3);
						drawBase(g);
						drawLabel(g, k, this.topY, this.rowHeight);
						drawPanel(g, true);
						drawDigitGrid(g, k, i);
					}
					break;

					// Shows the marked choice for holdFrames frames.
					case 8:
					{
						drawCounters(g);
						drawGlow(g);
						int i = baseY;
						int k = 0;

						GameState.setLampMode(4, 3);
						drawBase(g);
						drawLabel(g, k, this.topY, this.rowHeight);
						drawPanel(g, true);
						drawDigitGrid(g, k, i);
						if (this.frameCount < this.holdFrames)
						{
							this.frameCount++;
						}
						else
						{
							this.stage = 9;
							this.frameCount = 0;
						}
					}
					break;

					// Slide-out and scoring. Kind 1 slides label and grid left together; other
					// kinds close the prompt row while the grid slides out.
					case 9:
					{
						drawCounters(g);
						drawGlow(g);
						int i = baseY;
						if (this.kind == 1)
						{
							int level = -(int) ((float) this.width / this.framesPerStep * this.frameCount);
							drawBase(g);
							drawLabel(g, level, this.topY, this.rowHeight);
							drawPanel(g, true);
							drawDigitGrid(g, level, i);
						}
						else
						{
							int extraWidth = this.width + 4;
							if (this.frameCount < this.framesPerStep)
							{
								int y = this.topY;
								int height = (int) ((float) this.rowHeight / this.framesPerStep * (this.framesPerStep - this.frameCount - 1));
								if (height <= 4)
								{
									height = 4;
								}
								GfxUtil.drawStrip(g, -2, y, extraWidth, height, GameState.barTopImage);
								GfxUtil.beginClip(g);
								GfxUtil.setClip(g, 0, y + 2, this.width, height - 4);
								drawLabel(g, 0, this.topY - ((this.rowHeight) - height) / 2, height - 4);
								GfxUtil.endClip(g);
								GfxUtil.drawStrip(g, -2, y + height, extraWidth, (this.rowHeight) - height + 104, GameState.barBottomImage);
							}
							else
							{
								GfxUtil.drawStrip(g, -2, this.topY, extraWidth, (this.rowHeight) + 104, GameState.barBottomImage);
							}
							int x = -(int) ((float) this.width / this.framesPerStep * this.frameCount);
							GameState.setLampMode(-1, 3);
							drawDigitGrid(g, x, i);
						}
						if (this.frameCount < this.framesPerStep)
						{
							this.frameCount++;
							// On the last slide frames revealed is set, so drawCounters blanks the
							// counter.
							if (this.frameCount >= this.framesPerStep - 1)
							{
								this.revealed = true;
							}
						}
						else
						{
							this.frameCount = 0;
							// After the slide the round is scored: a hit only when the chosen cell
							// equals targetDigit, so no choice (0) counts as wrong.
							if (this.selectedDigit == this.targetDigit)
							{
								this.hitCount++;
								this.wrongGuess = false;
							}
							else
							{
								this.wrongGuess = true;
							}

							// Rounds continue while currentSlot < totalSlots - 1 + ringSize, so a
							// full session plays ringSize rounds; e.g. totalSlots 1 and ringSize
							// 10 play rounds 1 to 10. Timed challenges also stop once the shared
							// timer is below 0, leaving progress as it was.
							if (this.currentSlot < ((this.totalSlots - 1) + this.ringSize))
							{

								if (GameMidlet.challengeMode)
								{
									if ((GameMidlet.challengeType == 0) && (GameMidlet.sharedTimer < 0))
									{
										this.stage = 10;
										GameMidlet.timeUp = true;
									}
									else
									{
										this.stage = 4;
										this.currentSlot++;
										this.blinkOn = !this.blinkOn;
										this.revealed = false;
									}
								}
								else
								{
									this.stage = 4;
									this.currentSlot++;
									this.blinkOn = !this.blinkOn;
									this.revealed = false;
								}
							}
							else
							{
								// Score is 100 / ringSize per hit plus a bonus of (50 / ringSize)
								// * ((spinSpeed * hits - penaltyTime) / 1000) / ringSize, clamped
								// to 0..100. E.g. ringSize 10, 8 hits, spinSpeed 4000 and 16000 ms
								// spent give 80 + 5 * 16 / 10 = 88. Slow answers make the bonus
								// negative.
								float timeBonus = ((100.0F / this.ringSize) / 2.0F) * (((this.spinSpeed * this.hitCount) - this.penaltyTime) / 1000.0F) / this.ringSize;

								this.progress = (int) (((100.0F / this.ringSize) * this.hitCount));

								this.progress = (int) (this.progress + timeBonus);
								if (this.progress > 100)
								{
									this.progress = 100;
								}
								else if (this.progress < 0)
								{
									this.progress = 0;
								}
								this.stage = 10;
							}
							// Challenge type 2 ends at the first wrong answer and scores the hits
							// so far with the same formula.
							if ((GameMidlet.challengeType == 2) && this.wrongGuess && GameMidlet.challengeMode)
							{
								this.stage = 10;
								GameMidlet.timeUp = true;

								float timeBonus = (((100.0F / this.ringSize) / 2.0F) * (((this.spinSpeed * this.hitCount) - this.penaltyTime) / 1000.0F)) / this.ringSize;

								this.progress = (int) (((100.0F / this.ringSize) * this.hitCount));

								this.progress = (int) (this.progress + timeBonus);
								if (this.progress > 100)
								{
									this.progress = 100;
								}
								else if (this.progress < 0)
								{
									this.progress = 0;
								}
							}
							// Cleared so the next round starts with no choice.
							this.selectedDigit = 0;
						}
						// Cleared on every stage 9 frame, so time spent here never shortens the
						// next timers.
						this.pauseTime = 0L;
					}
					break;

					// Closing, the reverse of stage 0: the bars shrink in height to a thin line
					// over framesPerStep / 2 frames, then the line narrows to the centre, and
					// stage 11 lets tryFinish end the session.
					case 10:
					{
						int extraWidth = this.width + 4;
						if (this.frameCount < this.framesPerStep >> 1)
						{
							if (this.kind == 1)
							{
								int y = this.topY + (this.rowHeight >> 1) - (int) ((float) (this.rowHeight >> 1) / (this.framesPerStep >> 1) * ((this.framesPerStep >> 1) - this.frameCount - 1)) - 2;
								int height = (int) ((float) this.rowHeight / (this.framesPerStep >> 1) * ((this.framesPerStep >> 1) - this.frameCount - 1));
								if (height <= 4)
								{
									height = 4;
									y -= 2;
								}
								GfxUtil.drawStrip(g, -2, y, this.width + 4, height, GameState.barTopImage);

								y = this.topY + (this.rowHeight) + 52 - (int) (52.0F / (this.framesPerStep >> 1) * ((this.framesPerStep >> 1) - this.frameCount - 1)) - 2;
								height = (int) (104.0F / (this.framesPerStep >> 1) * ((this.framesPerStep >> 1) - this.frameCount - 1));

								if (height <= 4)
								{
									height = 4;
									y -= 2;
								}

								GfxUtil.drawStrip(g, -2, y, this.width + 4, height, GameState.barBottomImage);

								if (height > 4)
								{

									GfxUtil.beginClip(g);
									GfxUtil.setClip(g, 0, y + 2, this.width, height - 4);

									GameState.drawSeam(g, this.topY + (this.rowHeight) + 2);

									GfxUtil.endClip(g);
								}
							}
							else
							{
								int y = this.topY + (this.rowHeight + 104 >> 1) - (int) ((float) (this.rowHeight + 104 >> 1) / (this.framesPerStep >> 1) * ((this.framesPerStep >> 1) - this.frameCount - 1)) - 2;
								int height = (int) ((float) (this.rowHeight + 104) / (this.framesPerStep >> 1) * ((this.framesPerStep >> 1) - this.frameCount - 1));
								if (height <= 4)
								{
									height = 4;
									y -= 2;
								}
								GfxUtil.drawStrip(g, -2, y, this.width + 4, height, GameState.barBottomImage);
							}
							this.frameCount++;
						}
						else
						{
							if (this.kind == 1)
							{
								GfxUtil.drawStrip(g, (this.width >> 1) - (extraWidth / (this.framesPerStep >> 1)) * ((this.framesPerStep >> 1) - (this.frameCount - (this.framesPerStep >> 1)) - 1), this.topY + (this.rowHeight >> 1) - 2, (extraWidth / (this.framesPerStep >> 1)) * ((this.framesPerStep >> 1) - (this.frameCount - (this.framesPerStep >> 1)) - 1) << 1, 4, GameState.barTopImage);

								GfxUtil.drawStrip(g, (this.width >> 1) - (extraWidth / (this.framesPerStep >> 1)) * ((this.framesPerStep >> 1) - (this.frameCount - (this.framesPerStep >> 1)) - 1), this.topY + (this.rowHeight) + 52 - 2, (extraWidth / (this.framesPerStep >> 1)) * ((this.framesPerStep >> 1) - (this.frameCount - (this.framesPerStep >> 1)) - 1) << 1, 4, GameState.barBottomImage);
							}
							else
							{
								GfxUtil.drawStrip(g, (this.width >> 1) - (extraWidth / (this.framesPerStep >> 1)) * ((this.framesPerStep >> 1) - (this.frameCount - (this.framesPerStep >> 1)) - 1), this.topY + (this.rowHeight + 104 >> 1) - 2, (extraWidth / (this.framesPerStep >> 1)) * ((this.framesPerStep >> 1) - (this.frameCount - (this.framesPerStep >> 1)) - 1) << 1, 4, GameState.barBottomImage);
							}

							if (this.frameCount < this.framesPerStep - 1)
							{
								this.frameCount++;
							}
							else
							{
								this.frameCount = 0;
								this.stage = 11;
							}
						}
					}
					break;
				}
			}
			break;
		}
		GfxUtil.endClip(g);
	}

	/**
	 * Fills the prompt row, rowHeight pixels high from topY.
	 */
	private void drawBase(Graphics g)
	{
		GfxUtil.drawStrip(g, -2, this.topY, this.width + 4, this.rowHeight, GameState.barTopImage);
	}

	/**
	 * Draws the question; offsetX slides it sideways, and areaHeight limits the wrapped text while
	 * the row is opening or closing.
	 */
	private void drawLabel(Graphics g, int offsetX, int baseY, int areaHeight)
	{
		if (this.promptMode == this.typedPrompt)
		{
			Image digitImg;

			// Picture of the item type named by the question; values above 4 use digitSpriteF.
			if (this.ruleType == 0)
				digitImg = this.digitSpriteA;
			else if (this.ruleType == 1)
				digitImg = this.digitSpriteB;
			else if (this.ruleType == 2)
				digitImg = this.digitSpriteC;
			else if (this.ruleType == 3)
				digitImg = this.digitSpriteD;
			else if (this.ruleType == 4)
				digitImg = this.digitSpriteE;
			else
				digitImg = this.digitSpriteF;

			char[] key = GameState.labelFont.toChars(this.promptDesc);
			char[] val = GameState.labelFont.toChars(this.promptValue);
			int keyWidth = GameState.labelFont.measure(key);
			int valWidth = GameState.labelFont.measure(val);

			if (this.layoutMode == 0)
			{
				// two lines: text with item picture, then the rest of the text
				baseY += 14;

				int totalWidth = keyWidth + digitImg.getWidth();

				GameState.labelFont.drawAligned(g, key, (this.width >> 1) - (totalWidth >> 1) + offsetX, baseY - (GameState.labelFont.lineHeight >> 1), 0);

				GfxUtil.drawImage(g, digitImg, (this.width >> 1) - (totalWidth >> 1) + offsetX + keyWidth, baseY - (digitImg.getHeight() >> 1));

				baseY += 14;

				GameState.labelFont.drawAligned(g, val, (this.width >> 1) - (valWidth >> 1) + offsetX, baseY - (GameState.labelFont.lineHeight >> 1), 0);

				return;
			}
			// One-line layout: description, picture and value are centred together as one run, 11
			// pixels below baseY.
			baseY += 11;

			int totalWidth = keyWidth + digitImg.getWidth() + valWidth;

			GameState.labelFont.drawAligned(g, key, (this.width >> 1) - (totalWidth >> 1) + offsetX, baseY - (GameState.labelFont.lineHeight >> 1), 0);

			int imageX = keyWidth;

			GfxUtil.drawImage(g, digitImg, (this.width >> 1) - (totalWidth >> 1) + offsetX + imageX, baseY - (digitImg.getHeight() >> 1));

			int valX = imageX + digitImg.getWidth();

			GameState.labelFont.drawAligned(g, val, (this.width >> 1) - (totalWidth >> 1) + offsetX + valX, baseY - (GameState.labelFont.lineHeight >> 1), 0);
		}
		else
		{
			// Other prompts are text ids, wrapped to the screen width and drawn from topY.
			GameState.labelFont.resetWrap();

			int wrapped = GameState.labelFont.wrap(GameState.getText(this.promptMode).toCharArray(), this.width, true);

			GameState.labelFont.drawWrapped(g, offsetX, this.topY, this.width, areaHeight, 2, wrapped);
		}
	}

	/**
	 * Fills the 104-pixel puzzle panel, either below the prompt row when topMode is true or as one
	 * strip covering row and panel together.
	 */
	private void drawPanel(Graphics g, boolean topMode)
	{
		int y = this.topY;
		if (topMode)
		{
			GfxUtil.drawStrip(g, -2, y + this.rowHeight, this.width + 4, 104, GameState.barBottomImage);
		}
		else
		{
			GfxUtil.drawStrip(g, -2, y, this.width + 4, this.rowHeight + 104, GameState.barBottomImage);
		}
	}

	private Image digitSpriteC;

	private Image digitSpriteB;

	private Image digitSpriteD;

	private Image digitSpriteE;

	private Image dialPlate;

	private Image digitSpriteA;

	private Image digitSpriteF;

	private Image lampOn;

	private Image hintLeft;

	private Image hintRight;

	private Image dialBase;

	private Image labelTop;

	private Image labelLeft;

	private Image labelRight;

	private Image labelBottom;

	private Image knobSprite;

	private Image dialPegA;

	private Image dialPegB;

	private Image dialFace;

	/**
	 * Draws the puzzle scene for stages 4 and 5 and advances subStage when each step ends.
	 */
	private void drawDial(Graphics g, int offsetX, int baseY)
	{
		if (this.kind == 1)
		{
			// Kind 1: step 0 shows the rows until a skip key or 7000 ms; step 2 closes the prompt
			// row and slides the rows out left while the lock comes in from the right over
			// framesPerStep frames; step 4 shows the lock.
			switch (this.subStage)
			{
				case 0:
					drawWheels(g, offsetX, this.topY + this.rowHeight);

					return;

				case 2:
				{
					int extraWidth = this.width + 4;
					if (this.frameCount < (this.framesPerStep >> 1))
					{
						int y = this.topY;
						int height = (int) ((float) this.rowHeight / (this.framesPerStep >> 1) * ((this.framesPerStep >> 1) - this.frameCount - 1));
						if (height <= 4)
						{
							height = 4;
						}
						GfxUtil.drawStrip(g, -2, y, extraWidth, height, GameState.barTopImage);
						GfxUtil.beginClip(g);
						GfxUtil.setClip(g, 0, y + 2, this.width, height - 4);
						drawLabel(g, offsetX, this.topY - ((this.rowHeight) - height) / 2, height - 4);
						GfxUtil.endClip(g);
						GfxUtil.drawStrip(g, -2, y + height, extraWidth, (this.rowHeight) - height + 104, GameState.barBottomImage);
					}
					else
					{
						GfxUtil.drawStrip(g, -2, this.topY, extraWidth, (this.rowHeight) + 104, GameState.barBottomImage);
					}
					drawLockScene(g, this.width - (int) ((float) this.width / this.framesPerStep * this.frameCount), this.topY);

					drawWheels(g, -(int) ((float) this.width / this.framesPerStep * this.frameCount), this.topY + this.rowHeight);

					if (this.frameCount < this.framesPerStep)
					{
						this.frameCount++;
						return;
					}
					this.animStart = -1L;
					this.frameCount = 0;
					this.subStage = 4;
					this.pauseTime = 0L;
					return;
				}

				// Lock view: the question text switches to finalSound, and drawLockScene moves to
				// stage 6 after 5000 ms.
				case 4:
					this.promptMode = this.finalSound;

					drawLockScene(g, offsetX, this.topY);
					break;
			}
		}
		else
		{
			// Other kinds run a timeline of steps 0 to 4. During stage 4 the clock stays at 0 and
			// unstarted, so timing only begins once the slide-in is over.
			int k = baseY;
			int i = offsetX;
			long elapsed;
			if (this.stage == 4)
			{
				elapsed = 0L;
				this.animStart = -1L;
			}
			else
			{
				if (this.animStart == -1L)
				{
					this.animStart = System.currentTimeMillis();
					this.pauseTime = 0L;
				}
				elapsed = System.currentTimeMillis() - this.animStart - this.pauseTime;
			}
			float travel = 0.0F;
			int duration = 0;
			int knobX = 92;
			int knobY = -8;
			int lidClosedY = -25 - this.titleBar.getHeight();
			int lidY = -25;
			// Step lengths and knob and lid positions: steps 0 and 4 last timeout ms with the lid
			// closed, step 1 opens over 250 ms, step 2 holds open for 1500 ms, step 3 closes
			// again.
			switch (this.subStage)
			{
				case 0:
				case 4:
					duration = timeout;
					knobX = 132;
					knobY = 8;
					lidY = lidClosedY;
					break;

				case 1:
				case 3:
					duration = 250;
					// travel is a percentage growing 0.4 per ms, reaching 100 at 250 ms. In step 1
					// the knob moves from (132, 8) by -0.4 and -0.16 per percent to (92, -8); e.g.
					// at 125 ms travel 50 gives (112, 0).
					travel = 0.4F * elapsed;
					if (this.subStage == 1)
					{
						if (elapsed < 250L)
						{
							knobX = (int) (132.0F + -0.4F * travel);
							knobY = (int) (8.0F + -0.16F * travel);
							lidY = (int) (lidClosedY + (-25 - lidClosedY) / 100.0F * travel);
						}
						else
						{
							knobX = 92;
							knobY = -8;
							lidY = -25;
						}
					}
					else if (elapsed < 125L)
					{
						knobX = (int) (92.0F + 0.4F * travel);
						knobY = (int) (-8.0F + 0.16F * travel);
						lidY = (int) (-25.0F + (lidClosedY + 25) / 100.0F * travel);
					}
					else
					{
						knobX = 132;
						knobY = 8;
						lidY = lidClosedY;
					}
					break;

				case 2:
					duration = 1500;
					knobX = 92;
					knobY = -8;
					lidY = -25;
					break;
			}

			int x = i + (this.width >> 1) - 74;
			int y = k + 104 - 155;
			// hintType picks the overlay: in step 1 it switches to 1 halfway through, in step 3 it
			// returns to 0 halfway through.
			switch (this.subStage)
			{
				case 0:
				case 4:
					this.hintType = 0;
					break;

				case 1:
					if (elapsed >= (duration / 2))
					{
						this.hintType = 1;
					}
					else
					{
						this.hintType = 0;
					}
					break;

				case 2:
					this.hintType = 2;
					break;

				case 3:
					if (elapsed < (duration / 2))
					{
						this.hintType = 1;
					}
					else
					{
						this.hintType = 0;
					}
					break;
			}

			Graphics g2 = g;
			int dX = x;
			int dY = y;

			int[] digits;
			int[] counts;
			// Steps 0 and 1 show the first arrangement and later steps the changed one, so the
			// player compares the two.
			if (this.subStage < 2)
			{
				digits = this.digitSlots;
				counts = this.digitCounts;
			}
			else
			{
				digits = this.slotsBackup;
				counts = this.countsBackup;
			}

			// plateW4 is the same third of the width as plateW3. A slot's second position is
			// offset by a third of the plate width and a quarter of its height, and stacked items
			// step by a seventh of the width and a sixth of the height.
			int plateW3 = this.dialPlate.getWidth() / 3;
			int plateH3 = this.dialPlate.getHeight() / 3;
			int plateW4 = this.dialPlate.getWidth() / 3;
			int plateH4 = this.dialPlate.getHeight() / 4;
			int stepX = -(this.dialPlate.getWidth() / 7);
			int stepY = this.dialPlate.getHeight() / 6;

			GfxUtil.drawImage(g2, this.dialBase, dX + 54, dY - 19);

			int cx = dX + 49 + plateW3;
			int cy = dY - 19 + 145 - this.dialPlate.getHeight() + plateH3;

			// Back slots are drawn first, then each plate with its slots, so later plates and
			// items cover the ones drawn before.
			for (int r = 0; r <= 1; r++)
			{
				if (digits[r + 4] != -1)
				{
					Image img;

					if (digits[r + 4] == 0)
						img = this.digitSpriteA;
					else if (digits[r + 4] == 1)
						img = this.digitSpriteB;
					else if (digits[r + 4] == 2)
						img = this.digitSpriteC;
					else if (digits[r + 4] == 3)
						img = this.digitSpriteD;
					else if (digits[r + 4] == 4)
						img = this.digitSpriteE;
					else
						img = this.digitSpriteF;

					// Draws counts[type] copies: j runs from count - 2 to -1, e.g. count 3 gives j
					// = 1, 0, -1. stepX is negative, so higher j sits further right and up and is
					// drawn first; a count of 0 draws nothing.
					for (int j = counts[digits[r + 4]] - 2; j >= -1; j--)
					{
						GfxUtil.drawImage(g2, img, cx + (plateW4 * r) - (stepX * j) - (img.getWidth() >> 1), cy + (plateH4 * r) - (stepY * j) - ((img.getHeight() >> 3) * 5));
					}
				}
			}
			GfxUtil.drawImage(g2, this.dialPlate, dX + 49, dY + 56);

			cx = dX + 49 + plateW3;
			cy = dY + 56 + plateH3;

			for (int r = 0; r <= 1; r++)
			{
				if (digits[r + 2] != -1)
				{
					Image img;

					if (digits[r + 2] == 0)
						img = this.digitSpriteA;
					else if (digits[r + 2] == 1)
						img = this.digitSpriteB;
					else if (digits[r + 2] == 2)
						img = this.digitSpriteC;
					else if (digits[r + 2] == 3)
						img = this.digitSpriteD;
					else if (digits[r + 2] == 4)
						img = this.digitSpriteE;
					else
						img = this.digitSpriteF;

					for (int j = counts[digits[r + 2]] - 2; j >= -1; j--)
					{
						GfxUtil.drawImage(g2, img, cx + (plateW4 * r) - (stepX * j) - (img.getWidth() >> 1), cy + (plateH4 * r) - (stepY * j) - ((img.getHeight() >> 3) * 7));
					}
				}
			}
			GfxUtil.drawImage(g2, this.dialPlate, dX + 49, dY + 21);

			cx = dX + 49 + plateW3;
			cy = dY + 21 + plateH3;

			for (int r = 0; r <= 1; r++)
			{
				if (digits[r] != -1)
				{
					Image img;

					if (digits[r] == 0)
						img = this.digitSpriteA;
					else if (digits[r] == 1)
						img = this.digitSpriteB;
					else if (digits[r] == 2)
						img = this.digitSpriteC;
					else if (digits[r] == 3)
						img = this.digitSpriteD;
					else if (digits[r] == 4)
						img = this.digitSpriteE;
					else
						img = this.digitSpriteF;

					for (int j = counts[digits[r]] - 2; j >= -1; j--)
					{
						GfxUtil.drawImage(g2, img, cx + (plateW4 * r) - (stepX * j) - (img.getWidth() >> 1), cy + (plateH4 * r) - (stepY * j) - ((img.getHeight() >> 3) * 7));
					}
				}
			}
			// Pegs are drawn from j = 5 down to 0, stepping 10 pixels left or 8 right and 4 pixels
			// up per j, so lower pegs are drawn over higher ones.
			for (int j = 6; j > 0;)
			{
				if (--j == 5)
				{
					GfxUtil.drawImage(g, GameState.pegImage, x + 87 - (j * 10) + 8, y + 137 - (j << 2) - 4);
				}

				GfxUtil.drawImage(g, GameState.pegImage, x + 87 - (j * 10), y + 137 - (j << 2));

				if (j < 5)
				{
					if (j == 4)
					{
						GfxUtil.drawImage(g, GameState.pegImage, x + 87 + (j << 3) - 10, y + 137 - (j << 2) - 4);
					}
					GfxUtil.drawImage(g, GameState.pegImage, x + 87 + (j << 3), y + 137 - (j << 2));
				}
			}

			GfxUtil.drawImage(g, this.labelTop, x + 45, y - 25);
			GfxUtil.drawImage(g, this.labelLeft, x + 45, y);
			GfxUtil.drawImage(g, this.labelRight, x + 120, y);
			GfxUtil.drawImage(g, this.labelBottom, x + 45, y + 106);
			// During step 1 dialPegA moves from the dial face to the base in proportion to travel;
			// step 3 moves dialPegB back the other way.
			if (this.subStage == 1)
			{
				int startX = x + 74 - ((this.dialFace.getWidth() >> 3) * 12) + (this.dialFace.getWidth() >> 1);
				int startY = y + 155 - ((this.dialFace.getHeight() >> 3) * 9) + (this.dialFace.getHeight() >> 1);
				int endX = x + 54 + 33;
				int endY = y - 19 + 72;
				int currentX = (int) (startX + (endX - startX) / 100.0F * travel);
				int currentY = (int) (startY + (endY - startY) / 100.0F * travel);

				GfxUtil.drawImage(g, this.dialPegA, currentX - (this.dialPegA.getWidth() >> 1), currentY - (this.dialPegA.getHeight() >> 1));
			}
			else if (this.subStage == 3)
			{
				int startX = x + 54 + 33;
				int startY = y - 19 + 72;
				int endX = x + 74 - ((this.dialFace.getWidth() >> 3) * 12) + (this.dialFace.getWidth() >> 1);
				int endY = y + 155 - ((this.dialFace.getHeight() >> 3) * 9) + (this.dialFace.getHeight() >> 1);
				int currentX = (int) (startX + (endX - startX) / 100.0F * travel);
				int currentY = (int) (startY + (endY - startY) / 100.0F * travel);
				GfxUtil.drawImage(g, this.dialPegB, currentX - (this.dialPegA.getWidth() >> 1), currentY - (this.dialPegA.getHeight() >> 1));
			}
			GfxUtil.drawImage(g, this.knobSprite, x + knobX, y + knobY);
			GfxUtil.drawImage(g, this.titleBar, x + 45, y + lidY);
			if (this.hintType == 0)
			{
				if (this.subStage == 0)
				{
					GfxUtil.drawImage(g, this.dialFace, x + 74 - ((this.dialFace.getWidth() >> 3) * 12), y + 155 - ((this.dialFace.getHeight() >> 3) * 9));
				}
				GfxUtil.drawImage(g, this.lampOn, x + 2, y - 1);
			}
			else if (this.hintType == 1)
			{
				GfxUtil.drawImage(g, this.hintLeft, x + 30, y);
			}
			else if (this.hintType == 2)
			{
				GfxUtil.drawImage(g, this.hintRight, x + 42, y + 2);
			}
			// When a step's time is over the timer restarts and the next step begins; after step
			// 4, stage 6 takes over.
			if (elapsed > duration)
			{
				this.animStart = -1L;
				if (this.subStage != 4)
				{
					this.subStage++;
					this.pauseTime = 0L;
				}
				else
				{
					this.stage = 6;
				}
			}
		}
	}

	// rows of items that the player has to memorise
	private void drawWheels(Graphics g, int offsetX, int baseY)
	{
		Image img = null;
		long elapsed = 0L;
		int totalHeight = 0;
		for (int k = 0; k < this.wheelCount; k++)
		{
			totalHeight += this.wheelSpec[(k << 2) + 3];
		}
		// Spaces the rows evenly in the 104-pixel panel with gap = (104 - total height) / (rows +
		// 1); e.g. three rows 24 high give gap 8 and tops at 8, 40 and 72.
		int gap = (104 - totalHeight) / (this.wheelCount + 1);
		// The viewing timer runs only in stage 5; after 7000 ms it moves to step 2, the same as a
		// skip key.
		if (this.stage == 5)
		{
			if (this.animStart == -1L)
			{
				this.animStart = System.currentTimeMillis();
				this.pauseTime = 0L;
			}
			elapsed = System.currentTimeMillis() - this.animStart - this.pauseTime;
		}
		int rowY = 0;
		for (int k = 0; k < this.wheelCount; k++)
		{
			switch (this.wheelSpec[k << 2])
			{
				case 0:
					img = this.digitSpriteA;
					break;

				case 1:
					img = this.digitSpriteB;
					break;

				case 2:
					img = this.digitSpriteC;
					break;

				case 3:
					img = this.digitSpriteD;
					break;

				case 4:
					img = this.digitSpriteE;
					break;

				case 5:
					img = this.digitSpriteF;
					break;
			}
			int dx = 0;
			// Items in a row overlap by 3 pixels, so width = count * w - 3 * (count - 1); e.g.
			// three items 20 wide take 54 pixels, then the row is centred.
			int rowWidth = this.wheelSpec[(k << 2) + 1] * this.wheelSpec[(k << 2) + 2] - 3 * (this.wheelSpec[(k << 2) + 1] - 1);
			int startX = this.width - rowWidth >> 1;
			for (int n = 0; n < this.wheelSpec[(k << 2) + 1]; n++)
			{
				GfxUtil.drawImage(g, img, offsetX + startX + dx, baseY + (k + 1) * gap + rowY);
				dx += this.wheelSpec[(k << 2) + 2] - 3;
			}
			rowY += this.wheelSpec[(k << 2) + 3];
		}
		if (elapsed >= 7000L)
		{
			this.subStage = 2;
			this.animStart = -1L;
			this.pauseTime = 0L;
		}
	}

	/**
	 * Draws the kind 1 lock from lockSlots in three layers with the lid closed; in step 4 it runs
	 * a 5000 ms timer that moves to stage 6.
	 */
	private void drawLockScene(Graphics g, int offsetX, int baseY)
	{
		Image img = null;
		long elapsed = 0L;
		if (this.subStage == 4)
		{
			if (this.animStart == -1L)
			{
				this.animStart = System.currentTimeMillis();
				this.pauseTime = 0L;
			}
			elapsed = System.currentTimeMillis() - this.animStart - this.pauseTime;
		}
		int x = offsetX + ((this.width >> 1) - 74);
		int y = baseY + (-51 + this.rowHeight);
		for (int j = 6; j > 0;)
		{
			if (--j == 5)
			{
				GfxUtil.drawImage(g, GameState.pegImage, x + 87 - (j * 10) + 8, y + 137 - (j << 2) - 4);
			}

			GfxUtil.drawImage(g, GameState.pegImage, x + 87 - (j * 10), y + 137 - (j << 2));

			if (j < 5)
			{
				if (j == 4)
				{
					GfxUtil.drawImage(g, GameState.pegImage, x + 87 + (j << 3) - 10, y + 137 - (j << 2) - 4);
				}
				GfxUtil.drawImage(g, GameState.pegImage, x + 87 + (j << 3), y + 137 - (j << 2));
			}
		}
		GfxUtil.drawImage(g, this.dialBase, x + 54, y - 19);

		int plateW3 = this.dialPlate.getWidth() / 3;
		int plateH3 = this.dialPlate.getHeight() / 3;
		int plateW4 = this.dialPlate.getWidth() / 3;
		int plateH4 = this.dialPlate.getHeight() / 4;
		int stepX = -(this.dialPlate.getWidth() / 7);
		int stepY = this.dialPlate.getHeight() / 6;

		int cx = x + 49 + plateW3;
		int cy = y - 19 + 145 - this.dialPlate.getHeight() + plateH3;
		// Pairs 0 and 1 go over the back base, each drawing lockSlots[2r + 1] copies the same way
		// drawDial does.
		for (int r = 0; r < 2; r++)
		{
			if (this.lockSlots[r * 2] != -1)
			{
				switch (this.lockSlots[r * 2])
				{
					case 0:
						img = this.digitSpriteA;
						break;

					case 1:
						img = this.digitSpriteB;
						break;

					case 2:
						img = this.digitSpriteC;
						break;

					case 3:
						img = this.digitSpriteD;
						break;

					case 4:
						img = this.digitSpriteE;
						break;

					case 5:
						img = this.digitSpriteF;
						break;
				}
				for (int j = this.lockSlots[r * 2 + 1] - 2; j >= -1; j--)
				{
					GfxUtil.drawImage(g, img, cx + (plateW4 * r) - (stepX * j) - (img.getWidth() >> 1), cy + (plateH4 * r) - (stepY * j) - ((img.getHeight() >> 3) * 5));
				}
			}
		}
		GfxUtil.drawImage(g, this.dialPlate, x + 49, y + 56);

		cx = x + 49 + plateW3;
		cy = y + 56 + plateH3;
		for (int r = 2; r < 4; r++)
		{
			if (this.lockSlots[r * 2] != -1)
			{
				switch (this.lockSlots[r * 2])
				{
					case 0:
						img = this.digitSpriteA;
						break;

					case 1:
						img = this.digitSpriteB;
						break;

					case 2:
						img = this.digitSpriteC;
						break;

					case 3:
						img = this.digitSpriteD;
						break;

					case 4:
						img = this.digitSpriteE;
						break;

					case 5:
						img = this.digitSpriteF;
						break;
				}
				// col is 0 or 1 within each plate.
				int col = r - 2;
				for (int j = this.lockSlots[r * 2 + 1] - 2; j >= -1; j--)
				{
					GfxUtil.drawImage(g, img, cx + (plateW4 * col) - (stepX * j) - (img.getWidth() >> 1), cy + (plateH4 * col) - (stepY * j) - ((img.getHeight() >> 3) * 7));
				}
			}
		}
		GfxUtil.drawImage(g, this.dialPlate, x + 49, y + 21);

		cx = x + 49 + plateW3;
		cy = y + 21 + plateH3;
		for (int r = 4; r < 6; r++)
		{
			if (this.lockSlots[r * 2] != -1)
			{
				switch (this.lockSlots[r * 2])
				{
					case 0:
						img = this.digitSpriteA;
						break;

					case 1:
						img = this.digitSpriteB;
						break;

					case 2:
						img = this.digitSpriteC;
						break;

					case 3:
						img = this.digitSpriteD;
						break;

					case 4:
						img = this.digitSpriteE;
						break;

					case 5:
						img = this.digitSpriteF;
						break;
				}
				int col = r - 4;
				for (int j = this.lockSlots[r * 2 + 1] - 2; j >= -1; j--)
				{
					GfxUtil.drawImage(g, img, cx + (plateW4 * col) - (stepX * j) - (img.getWidth() >> 1), cy + (plateH4 * col) - (stepY * j) - ((img.getHeight() >> 3) * 7));
				}
			}
		}
		// The lid is always drawn at its closed height here.
		int lidClosedY = -25 - this.titleBar.getHeight();
		GfxUtil.drawImage(g, this.labelTop, x + 45, y - 25);
		GfxUtil.drawImage(g, this.labelLeft, x + 45, y);
		GfxUtil.drawImage(g, this.labelRight, x + 120, y);
		GfxUtil.drawImage(g, this.labelBottom, x + 45, y + 106);
		GfxUtil.drawImage(g, this.knobSprite, x + 132, y + 8);
		GfxUtil.drawImage(g, this.titleBar, x + 45, y + lidClosedY);
		GfxUtil.drawImage(g, this.lampOn, x + 2, y - 1);
		if (elapsed >= 5000L)
		{
			this.stage = 6;
			this.animStart = -1L;
			this.pauseTime = 0L;
		}
	}

	/**
	 * Draws the 3 by 3 answer grid centred on the panel, cells numbered 1 to 9 row by row to match
	 * the keypad; the look depends on the stage.
	 */
	private void drawDigitGrid(Graphics g, int offsetX, int baseY)
	{
		int startX = offsetX + (this.width - GameState.cellSprite.getWidth() >> 1);
		int startY = baseY + 52 - (GameState.cellSprite.getHeight() >> 1);
		int stepX = GameState.cellSprite.getWidth() + 5;
		int stepY = GameState.cellSprite.getHeight() + 5;
		int digit = 1;
		for (int row = -1; row < 2; row++)
		{
			for (int col = -1; col < 2; col++)
			{
				// yes/no rounds only show the first two cells
				if (digit <= 2 || this.kind != 1 || !this.solvedFlags[this.currentSlot - 1])
				{

					int cellX = startX + (stepX * col);
					int cellY = startY + (stepY * row);
					// Stages 6 and 7 mark only the chosen cell; yes/no rounds show mark frames 1
					// and 3 in cells 1 and 2 instead of numbers.
					switch (this.stage)
					{
						case 6:
						case 7:
							if (digit == this.selectedDigit)
							{
								GameState.cellSprite.draw(g, 1, cellX, cellY);
							}
							else
							{
								GameState.cellSprite.draw(g, 0, cellX, cellY);
							}

							if (digit == 1 && this.kind == 1 && this.solvedFlags[this.currentSlot - 1])
							{
								GameState.markSprite.draw(g, 1, cellX + (GameState.cellSprite.getWidth() >> 1) - (GameState.markSprite.getWidth() >> 1), cellY + (GameState.cellSprite.getHeight() >> 1) - (GameState.markSprite.getHeight() >> 1));
							}
							else if (digit == 2 && this.kind == 1 && this.solvedFlags[this.currentSlot - 1])
							{
								GameState.markSprite.draw(g, 3, cellX + (GameState.cellSprite.getWidth() >> 1) - (GameState.markSprite.getWidth() >> 1), cellY + (GameState.cellSprite.getHeight() >> 1) - (GameState.markSprite.getHeight() >> 1));
							}
							else
							{
								GameState.digitFont.draw(g, GameState.digitFont.toChars(digitLabels[digit - 1] + ""), cellX + (GameState.cellSprite.getWidth() >> 1) - (GameState.digitFont.measure(digitLabels[digit - 1] + "") >> 1), cellY + (GameState.cellSprite.getHeight() >> 1) - (GameState.digitFont.getHeight() >> 1));
							}
							break;

						// Stages 8 and 9 also mark the right cell with frames 2 and 4, then
						// overlay the chosen cell with frame 3 when wrong or 4 when right, adding
						// a mark unless it is a yes/no round.
						case 8:
						case 9:
							if (digit == this.selectedDigit)
							{
								GameState.cellSprite.draw(g, 1, cellX, cellY);
							}
							else if (digit == this.targetDigit)
							{
								GameState.cellSprite.draw(g, 2, cellX, cellY);

								GameState.cellSprite.draw(g, 4, cellX, cellY);
							}
							else
							{
								GameState.cellSprite.draw(g, 0, cellX, cellY);
							}

							if (digit == 1 && this.kind == 1 && this.solvedFlags[this.currentSlot - 1])
							{
								GameState.markSprite.draw(g, 1, cellX + (GameState.cellSprite.getWidth() >> 1) - (GameState.markSprite.getWidth() >> 1), cellY + (GameState.cellSprite.getHeight() >> 1) - (GameState.markSprite.getHeight() >> 1));
							}
							else if (digit == 2 && this.kind == 1 && this.solvedFlags[this.currentSlot - 1])
							{
								GameState.markSprite.draw(g, 3, cellX + (GameState.cellSprite.getWidth() >> 1) - (GameState.markSprite.getWidth() >> 1), cellY + (GameState.cellSprite.getHeight() >> 1) - (GameState.markSprite.getHeight() >> 1));
							}
							else
							{
								GameState.digitFont.draw(g, GameState.digitFont.toChars(digitLabels[digit - 1] + ""), cellX + (GameState.cellSprite.getWidth() >> 1) - (GameState.digitFont.measure(digitLabels[digit - 1] + "") >> 1), cellY + (GameState.cellSprite.getHeight() >> 1) - (GameState.digitFont.getHeight() >> 1));
							}

							if ((this.selectedDigit != this.targetDigit) && (this.selectedDigit == digit))
							{
								GameState.cellSprite.draw(g, 3, cellX, cellY);

								if (this.kind != 1 || !this.solvedFlags[this.currentSlot - 1])
								{
									GameState.markSprite.draw(g, 3, cellX + (GameState.cellSprite.getWidth() >> 1) - (GameState.markSprite.getWidth() >> 1), cellY + (GameState.cellSprite.getHeight() >> 1) - (GameState.markSprite.getHeight() >> 1));
								}
							}

							if ((this.selectedDigit == this.targetDigit) && (this.selectedDigit == digit))
							{
								GameState.cellSprite.draw(g, 4, cellX, cellY);

								if (this.kind != 1 || !this.solvedFlags[this.currentSlot - 1])
								{
									GameState.markSprite.draw(g, 1, cellX + (GameState.cellSprite.getWidth() >> 1) - (GameState.markSprite.getWidth() >> 1), cellY + (GameState.cellSprite.getHeight() >> 1) - (GameState.markSprite.getHeight() >> 1));
								}
							}
							break;
					}
				}
				digit++;
			}
		}
	}

	/**
	 * Draws the round number over maxValue next to the counter icon, 0.325 of the backdrop's width
	 * from the right edge; once revealed it fills the same areas with one colour instead.
	 */
	private void drawCounters(Graphics g)
	{
		if (!this.revealed)
		{
			GfxUtil.drawImage(g, GameState.counterIcon, (this.width - (int) (GameMidlet.backdrop.getWidth() * 0.325D)) - (GameState.counterIcon.getWidth() >> 1), topOffset + (GameMidlet.backdrop.getHeight() >> 1) - GameState.counterIcon.getHeight());

			GameState.countFont.draw(g, GameState.countFont.toChars(this.currentSlot + ""), (this.width - (int) (GameMidlet.backdrop.getWidth() * 0.325D)) - (GameState.countFont.measure(this.currentSlot + "") >> 1), topOffset + (GameMidlet.backdrop.getHeight() >> 1) - ((GameState.counterIcon.getHeight() / 3) << 1) - (GameState.countFont.getHeight()));

			GameState.countFont.draw(g, GameState.countFont.toChars(this.maxValue + ""), (this.width - (int) (GameMidlet.backdrop.getWidth() * 0.325D)) - (GameState.countFont.measure(this.maxValue + "") >> 1), topOffset + (GameMidlet.backdrop.getHeight() >> 1) - (GameState.counterIcon.getHeight() / 3));
		}
		else
		{
			GfxUtil.setColor(g, 16777215);
			GfxUtil.fillRect(g, (this.width - (int) (GameMidlet.backdrop.getWidth() * 0.325D)) - (GameState.counterIcon.getWidth() >> 1), topOffset + (GameMidlet.backdrop.getHeight() >> 1) - GameState.counterIcon.getHeight(), GameState.counterIcon.getWidth(), GameState.counterIcon.getHeight());

			GfxUtil.fillRect(g, (this.width - (int) (GameMidlet.backdrop.getWidth() * 0.325D)) - (GameState.countFont.measure(this.currentSlot + "") >> 1), topOffset + (GameMidlet.backdrop.getHeight() >> 1) - ((GameState.counterIcon.getHeight() / 3) << 1) - (GameState.countFont.getHeight()), GameState.countFont.measure(this.currentSlot + ""), GameState.countFont.getHeight());

			GfxUtil.fillRect(g, (this.width - (int) (GameMidlet.backdrop.getWidth() * 0.325D)) - (GameState.countFont.measure(this.maxValue + "") >> 1), topOffset + (GameMidlet.backdrop.getHeight() >> 1) - (GameState.counterIcon.getHeight() / 3), GameState.countFont.measure(this.maxValue + ""), GameState.countFont.getHeight());
		}
	}

	/**
	 * Draws the answer gauge 0.125 of the backdrop's width from the right: a 27-pixel column of
	 * three 9-pixel bands that empties from the top as glowLevel rises. It also runs the stage 7
	 * time-out.
	 */
	private void drawGlow(Graphics g)
	{
		long elapsed = System.currentTimeMillis() - this.stageStart - this.pauseTime;
		int maxGlow = 27;
		// Stage 4 sets the level, from the shared timer in timed challenges, otherwise 0 so each
		// round starts full.
		if (this.stage == 4)
		{
			if (GameMidlet.challengeMode && GameMidlet.challengeType == 0)
			{
				this.glowLevel = (int) (0.00045F * (60000 - GameMidlet.sharedTimer));
			}
			else
			{
				this.glowLevel = 0;
			}
		}
		else if (this.stage == 7)
		{
			// Timed challenges count the shared timer down from savedTimer and scale it by 0.00045
			// over 60000 ms; e.g. 30000 left gives 13. Otherwise the gauge empties in spinSpeed
			// ms: at 4000 with 2000 elapsed, 27 / 4000 * 2000 = 13.5, truncated to 13.
			if (GameMidlet.challengeMode && GameMidlet.challengeType == 0)
			{
				GameMidlet.sharedTimer = this.savedTimer - (int) elapsed;
				this.glowLevel = (int) (0.00045F * (60000 - GameMidlet.sharedTimer));
			}
			else
			{
				this.glowLevel = (int) ((maxGlow / (float) this.spinSpeed) * elapsed);
			}

			// After spinLimit ms the round is left with no choice, which stage 9 scores as wrong.
			if (elapsed > this.spinLimit)
			{
				if (GameMidlet.challengeMode && GameMidlet.challengeType == 0)
				{
					this.savedTimer = GameMidlet.sharedTimer;
				}
				this.stage = 9;
				this.animStart = -1L;
			}
		}
		if (this.glowLevel > maxGlow)
		{
			this.glowLevel = maxGlow;
		}
		// Level below 9: the first band shrinks to 9 - level, starting level pixels down, and the
		// others are full; below 18 the second band shrinks; otherwise only the third remains.
		// E.g. level 13 draws 5 pixels of the second band from 13 down, plus the third.
		if (this.glowLevel < maxGlow)
		{
			if (this.glowLevel < (maxGlow / 3))
			{
				GfxUtil.setColor(g, 56576);
				GfxUtil.fillRect(g, ((this.width - (int) (GameMidlet.backdrop.getWidth() * 0.125D)) - (GameState.glowImage.getWidth() >> 1)) + 2, ((this.topOffset + (GameMidlet.backdrop.getHeight() - GameState.glowImage.getHeight() - GameState.counterIcon.getHeight() >> 1) + 2) + this.glowLevel), 8, (maxGlow / 3) - this.glowLevel);

				GfxUtil.setColor(g, 16762368);
				GfxUtil.fillRect(g, ((this.width - (int) (GameMidlet.backdrop.getWidth() * 0.125D)) - (GameState.glowImage.getWidth() >> 1)) + 2, topOffset + (((GameMidlet.backdrop.getHeight() - GameState.glowImage.getHeight() - GameState.counterIcon.getHeight()) >> 1) + 2 + (maxGlow / 3)), 8, (maxGlow / 3));

				GfxUtil.setColor(g, 16711680);
				GfxUtil.fillRect(g, ((this.width - (int) (GameMidlet.backdrop.getWidth() * 0.125D)) - (GameState.glowImage.getWidth() >> 1)) + 2, topOffset + ((GameMidlet.backdrop.getHeight() - GameState.glowImage.getHeight() - GameState.counterIcon.getHeight() >> 1) + 2 + (maxGlow / 3) + (maxGlow / 3)), 8, (maxGlow / 3));
			}
			else if (this.glowLevel < ((maxGlow / 3) << 1))
			{
				GfxUtil.setColor(g, 16762368);
				GfxUtil.fillRect(g, ((this.width - (int) (GameMidlet.backdrop.getWidth() * 0.125D)) - (GameState.glowImage.getWidth() >> 1)) + 2, topOffset + (((GameMidlet.backdrop.getHeight() - GameState.glowImage.getHeight() - GameState.counterIcon.getHeight()) >> 1) + 2 + (maxGlow / 3) + (this.glowLevel - (maxGlow / 3))), 8, ((maxGlow / 3) << 1) - this.glowLevel);

				GfxUtil.setColor(g, 16711680);
				GfxUtil.fillRect(g, ((this.width - (int) (GameMidlet.backdrop.getWidth() * 0.125D)) - (GameState.glowImage.getWidth() >> 1)) + 2, topOffset + (((GameMidlet.backdrop.getHeight() - GameState.glowImage.getHeight() - GameState.counterIcon.getHeight()) >> 1) + 2 + (maxGlow / 3) + (maxGlow / 3)), 8, (maxGlow / 3));
			}
			else
			{
				GfxUtil.setColor(g, 16711680);
				GfxUtil.fillRect(g, ((this.width - (int) (GameMidlet.backdrop.getWidth() * 0.125D)) - (GameState.glowImage.getWidth() >> 1)) + 2, topOffset + (((GameMidlet.backdrop.getHeight() - GameState.glowImage.getHeight() - GameState.counterIcon.getHeight()) >> 1) + 2 + (maxGlow / 3) + (maxGlow / 3) + (this.glowLevel - (maxGlow / 3) - (maxGlow / 3))), 8, maxGlow - this.glowLevel);
			}
		}
		else
		{
			// At the maximum no bands remain and a single full-length bar is drawn on alternate
			// pairs of frames.
			if (this.glowOn)
			{
				GfxUtil.setColor(g, 16711680);
				GfxUtil.fillRect(g, ((this.width - (int) (GameMidlet.backdrop.getWidth() * 0.125D)) - (GameState.glowImage.getWidth() >> 1)) + 2, ((this.topOffset + (((GameMidlet.backdrop.getHeight() - GameState.glowImage.getHeight() - GameState.counterIcon.getHeight()) >> 1) + 2))), 8, maxGlow);
			}
			if (this.blinkTick == 1)
			{
				this.glowOn = !this.glowOn;
			}
			this.blinkTick = (this.blinkTick + 1) % 2;
		}
		// The gauge frame image is drawn last, over the bands.
		GfxUtil.drawImage(g, GameState.glowImage, (this.width - (int) (GameMidlet.backdrop.getWidth() * 0.125D)) - (GameState.glowImage.getWidth() >> 1), topOffset + ((GameMidlet.backdrop.getHeight() - GameState.glowImage.getHeight() - GameState.counterIcon.getHeight()) >> 1));
	}

	private static void swap(int[] arr, int i, int j)
	{
		int tmp = arr[j];
		arr[j] = arr[i];
		arr[i] = tmp;
	}

	/**
	 * Makes ten random swaps among the first length entries; when both picks match, the second
	 * moves to the next index, so with length 1 entry 0 swaps with itself. length 0 returns at
	 * once.
	 */
	private void shuffle(int[] arr, int k, int length)
	{
		if (length == 0)
		{
			return;
		}
		for (int n = 0; n < 10; n++)
		{
			int i = GfxUtil.randRange(0, length - 1);
			int j = GfxUtil.randRange(0, length - 1);
			if (j == i)
			{
				j = (i + 1) % length;
			}
			swap(arr, i, j);
		}
	}

	/**
	 * Builds a kind 0 round: item types and counts for six slots, a changed copy with swapped
	 * single items and removed items, then the question, its answer and the grid labels. The
	 * layoutTable row follows the round's progress through maxValue.
	 */
	private void setupDigits()
	{
		int[] choices = new int[9];

		this.wrongGuess = false;
		int i = 0;

		// pct is the share of rounds reached, e.g. round 4 of 10 gives 40; hard mode shortens the
		// step timeout above 30 and 80 percent.
		int pct = (int) (100.0F / this.maxValue * this.currentSlot);
		timeout = 3000;
		if (this.hardMode)
		{
			if ((pct >= 0) && (pct <= 30))
			{
				timeout = 3000;
			}
			else if ((30 < pct) && (pct <= 80))
			{
				timeout = 2300;
			}
			else if ((80 < pct) && (pct <= 100))
			{
				timeout = 2000;
			}
		}
		// row = pct / 10 - 1, never below 0, so rounds 1 and 2 of 10 both use row 0 and round 10
		// uses row 9.
		int row = (pct / 10) - 1;
		if (row < 0) row = 0;

		// A block of digitSpan consecutive item types starting at digitBase fills the first slots
		// and is then shuffled over all six; the other slots stay -1.
		int digitSpan = layoutTable[row][1];
		int digitBase = GfxUtil.randRange(0, (6 - digitSpan) + 1 - 1);
		this.spanStart = digitBase;
		this.digitChoices = digitSpan;

		for (int slot = 0; slot < 6; slot++)
		{
			this.digitSlots[slot] = -1;
		}
		for (int d = 0; d < ((digitSpan < 6) ? digitSpan : 6); d++)
		{
			this.digitSlots[d] = digitBase + d;
		}
		shuffle(this.digitSlots, 10, 6);

		for (int slot = 0; slot < 6; slot++)
		{
			// Counts are kept per item type, each randRange(0, 2) + 1.
			this.digitCounts[slot] = GfxUtil.randRange(0, 2) + 1;
		}
		for (int slot = 0; slot < 6; slot++)
		{
			this.slotsBackup[slot] = this.digitSlots[slot];
		}
		for (int c = 0; c < 6; c++)
		{
			this.countsBackup[c] = this.digitCounts[c];
		}
		// A negative table value means a random pair limit from randRange(0, -value). Only slots
		// whose type has a single item are swapped, an even number of them and at most twice the
		// limit; e.g. singles in slots 1, 3 and 4 with limit 1 give pairCount 2 and one swap.
		int maxPairs = layoutTable[row][2];
		if (maxPairs != 0)
		{
			if (maxPairs < 0)
			{
				maxPairs = GfxUtil.randRange(0, (1 - maxPairs) - 1);
			}
			int[] singles = new int[6];
			int cnt = 0;

			for (int i2 = 0; i2 < 6; i2++)
			{
				if ((this.slotsBackup[i2] != -1) && (this.countsBackup[this.slotsBackup[i2]] == 1))
				{
					singles[cnt++] = i2;
				}
			}
			// An odd count drops its last slot so every slot has a partner.
			if ((cnt % 2) == 1)
				cnt--;

			if (cnt <= 0)
			{
				this.pairCount = 0;
			}
			else
			{
				this.pairCount = (maxPairs * 2 < cnt) ? (maxPairs * 2) : cnt;

				int[] shuffled = new int[this.pairCount];

				for (int k = 0; k < this.pairCount; k++)
					shuffled[k] = singles[k];

				for (int k = 0; k < 6; k++)
					shuffle(shuffled, 10, this.pairCount);

				for (int k = 0; k < this.pairCount; k += 2)
				{
					int ia = shuffled[k];
					int ib = shuffled[k + 1];
					swap(this.slotsBackup, ia, ib);
				}
			}
		}
		// A negative rule count means randRange(0, -value - 1) + 1 rules.
		int ruleQty = layoutTable[row][3];
		if (ruleQty < 0)
		{
			ruleQty = GfxUtil.randRange(0, (-ruleQty) - 1) + 1;
		}
		this.ruleCount = ruleQty;

		// each rule removes some items of one kind
		int[][] rules = null;
		if (this.ruleCount != 0)
		{
			rules = new int[ruleQty][];
			int found;

			// Each rule retries until it finds a type in the block that still has items, then
			// removes randRange(0, count - 1) of them, at least 1; a type with one item loses it,
			// so its slot draws empty. If no items remain the loop stops and ruleCount records how
			// many rules ran.
			for (int i2 = 0; i2 < ruleQty; i2++)
			{
				int left = 0;
				for (int d = 0; d < this.digitChoices; d++)
					left += this.countsBackup[this.spanStart + d];
				if (left <= 0)
				{
					this.ruleCount = i2;
					break;
				}
				int[] rule = new int[2];
				found = -1;

				while ((found == -1) ? true : (this.countsBackup[found] <= 0))
				{
					found = this.spanStart + GfxUtil.randRange(0, this.digitChoices - 1);
				}
				int cnt = GfxUtil.randRange(0, this.countsBackup[found] - 1);
				if (cnt <= 0) cnt = 1;

				this.countsBackup[found] -= cnt;
				rule[0] = found;
				rule[1] = cnt;
				rules[i2] = rule;
			}
		}
		// The hint is the number the player must answer: kind 0 the count removed by the first
		// rule, whose type is pictured; kind 1 all items removed; kind 2 the number of swapped
		// slots; kind 3 the items left in the occupied slots.
		this.ruleKind = layoutTable[row][0];
		int hint = 0;
		switch (this.ruleKind)
		{
			case 0:
			{
				this.ruleType = rules[0][0];
				hint = rules[0][1];
				this.promptMode = this.typedPrompt;
			}
			break;

			case 1:
			{
				this.ruleKind = 1;
				for (int k = 0; k < this.ruleCount; k++)
				{
					hint += rules[k][1];
				}
				this.promptMode = this.hintSound;
			}
			break;

			case 2:
			{
				hint = this.pairCount;
				this.promptMode = this.randomLabel;
			}
			break;

			case 3:
			{
				int idx, sum = 0;
				for (idx = 0; idx < 6; idx++)
				{
					if (this.digitSlots[idx] != -1)
					{
						sum += this.countsBackup[this.digitSlots[idx]];
					}
				}
				hint = sum;
				this.promptMode = this.challengeSolved;
			}
			break;

			default:
			break;
		}
		this.digitRange = 9;

		// Labels run from digitOffset to digitOffset + 8, with the answer in cell hint -
		// digitOffset + 1. E.g. hint 5 and random 2 give offset 3, labels 3 to 11 and target cell
		// 3; hint 2 with random 6 gives offset 0 and target cell 3. The offset is kept between 0
		// and 7.
		this.digitOffset = hint - GfxUtil.randRange(0, 8);

		if (this.digitOffset < 0)
		{
			this.digitOffset = 0;
		}
		else if ((this.digitOffset + 8) > 15)
		{
			this.digitOffset = 7;
		}

		this.targetDigit = hint - this.digitOffset + 1;

		for (int k = 0; k < this.digitRange; k++)
		{
			digitLabels[k] = k + this.digitOffset;
		}
		// Challenge type 1 scatters the nine labels over random free cells, follows where the
		// answer's label lands and makes that cell the target.
		if (GameMidlet.challengeMode && GameMidlet.challengeType == 1)
		{
			int[] labels = digitLabels;
			for (int k = 0; k < choices.length; k++)
				choices[k] = -1;

			int newTarget = 0;
			int insertAt = 0;

			for (int k = 0; k < this.digitRange; k++)
			{
				do
				{
					insertAt = GfxUtil.randRange(0, this.digitRange - 1);
				}
				while (choices[insertAt] != -1);

				choices[insertAt] = labels[k];
				if ((k + 1) == this.targetDigit)
					newTarget = insertAt + 1;
			}
			this.targetDigit = newTarget;
			digitLabels = choices;
		}
		for (i = 0; i < ruleQty; i++)
			rules[i] = null;
	}

	/**
	 * Builds a kind 1 round: rows of items to memorise in wheelSpec, a changed version in lockSpec
	 * placed into lockSlots, and the answer, either a yes/no cell or the number of items the rows
	 * lost.
	 */
	private void setupLock()
	{
		int[] lockLabels = new int[9];
		int pct;

		pct = (int) (100.0F / this.maxValue * this.currentSlot);

		this.wrongGuess = false;
		this.wheelCount = -1;

		int bonus, wheelSize;
		int tempWheels = -1, tempSlots = -1, tempPairs = -1;

		Image img = null;

		// on the first round half of the rounds become yes/no questions
		if (this.currentSlot == this.totalSlots)
		{
			// Flags are read at round - 1, so currentSlot must not exceed maxValue. Each of
			// maxValue / 2 picks starts at a random index and walks forward to the next true flag,
			// so exactly that many become false.
			this.solvedFlags = new boolean[this.maxValue];

			for (int k = 0; k < this.solvedFlags.length; k++)
				this.solvedFlags[k] = true;

			for (int k = 0; k < this.maxValue / 2; k++)
			{
				int idx = GfxUtil.randRange(0, this.maxValue - 1);
				while (!this.solvedFlags[idx])
					idx = (idx + 1) % this.maxValue;

				this.solvedFlags[idx] = false;
			}
		}
		// The pct bands set tempWheels, the item total sought for the rows; tempSlots to bonus,
		// the range of count changes; tempPairs, extra types added to the lock; and wheelCount, 3
		// rows up to 30 percent, otherwise 4.
		if ((0 <= pct) && (pct <= 30))
		{
			if (this.solvedFlags[this.currentSlot - 1])
			{
				tempWheels = 8;

				bonus = 1;

				tempSlots = -2;

				tempPairs = 1;
			}
			else
			{
				tempWheels = 7;

				bonus = 0;

				tempSlots = -1;

				tempPairs = 0;
			}

			int k = 3;
			this.wheelCount = k;
		}
		else if ((31 <= pct) && (pct <= 70))
		{
			if (this.solvedFlags[this.currentSlot - 1])
			{
				tempWheels = 10;

				bonus = 0;

				tempSlots = -2;

				tempPairs = 2;
			}
			else
			{
				tempWheels = 9;

				bonus = 0;

				tempSlots = -2;

				tempPairs = 1;
			}

			int k = 4;
			this.wheelCount = k;
		}
		else
		{
			if (this.solvedFlags[this.currentSlot - 1])
			{
				tempWheels = 12;

				bonus = 0;

				tempSlots = -1;

				tempPairs = 2;
			}
			else
			{
				tempWheels = 11;

				bonus = 0;

				tempSlots = -3;

				tempPairs = 2;
			}

			int k = 4;
			this.wheelCount = k;
		}
		this.wheelSpec = new int[this.wheelCount << 2];

		for (int k = 0; k < this.wheelSpec.length; k++)
			this.wheelSpec[k] = -1;

		int[] usedIds = new int[this.wheelCount];
		for (int k = 0; k < usedIds.length; k++)
			usedIds[k] = -1;

		int totalSlots = 0;
		int wheelIdx = 0;

		// Each row gets a type not used by an earlier row, found by stepping forward modulo 6 from
		// a random pick, a size from randRange(1, 3) and the size of its picture.
		for (wheelIdx = 0; wheelIdx < this.wheelCount; wheelIdx++)
		{
			int candidate = GfxUtil.randRange(0, 5);

			while (GfxUtil.contains(usedIds, candidate))
			{
				candidate = (candidate + 1) % 6;
			}
			this.wheelSpec[wheelIdx << 2] = candidate;

			usedIds[wheelIdx] = candidate;

			wheelSize = GfxUtil.randRange(1, 3);

			totalSlots += wheelSize;
			this.wheelSpec[(wheelIdx << 2) + 1] = wheelSize;
			switch (this.wheelSpec[wheelIdx << 2])
			{
				case 0:
					img = this.digitSpriteA;
					break;

				case 1:
					img = this.digitSpriteB;
					break;

				case 2:
					img = this.digitSpriteC;
					break;

				case 3:
					img = this.digitSpriteD;
					break;

				case 4:
					img = this.digitSpriteE;
					break;

				case 5:
					img = this.digitSpriteF;
					break;
			}
			this.wheelSpec[(wheelIdx << 2) + 2] = img.getWidth();
			this.wheelSpec[(wheelIdx << 2) + 3] = img.getHeight();
		}
		// Sizes are nudged one at a time toward tempWheels, kept between 1 and 3, moving on to the
		// next row when one is at its bound; the walk starts at a random row other than row 0.
		wheelIdx = GfxUtil.randRange(1, this.wheelCount - 1);
		while (totalSlots != tempWheels)
		{
			if (totalSlots > tempWheels)
			{
				if (this.wheelSpec[(wheelIdx << 2) + 1] > 1)
				{
					this.wheelSpec[(wheelIdx << 2) + 1] = this.wheelSpec[(wheelIdx << 2) + 1] - 1;
				}
				else
				{
					wheelIdx = (wheelIdx + 1) % this.wheelCount;
				}
				totalSlots--;
			}
			if (totalSlots < tempWheels)
			{
				if (this.wheelSpec[(wheelIdx << 2) + 1] < 3)
				{
					this.wheelSpec[(wheelIdx << 2) + 1] = this.wheelSpec[(wheelIdx << 2) + 1] + 1;
				}
				else
				{
					wheelIdx = (wheelIdx + 1) % this.wheelCount;
				}
				totalSlots++;
			}
		}
		// The lock copies each row's type and count, then adds tempPairs types not used by any
		// row, one item each.
		this.lockSpec = new int[(this.wheelCount + tempPairs) << 1];

		// diff, the number of count changes, is randRange(tempSlots, bonus) minus tempPairs. Each
		// negative step lowers a random entry by 1 or 2 to no less than 1; each positive step
		// raises one by 1 or 2 to no more than 3.
		int diff = GfxUtil.randRange(tempSlots, bonus);

		int[] allIds = new int[this.wheelCount + tempPairs];
		for (int k = 0; k < (this.wheelCount + tempPairs); k++)
		{
			this.lockSpec[k * 2] = -1;
			this.lockSpec[k * 2 + 1] = -1;
			allIds[k] = -1;
		}
		for (int k = 0; k < this.wheelCount; k++)
		{
			this.lockSpec[k << 1] = this.wheelSpec[k << 2];

			this.lockSpec[(k << 1) + 1] = this.wheelSpec[(k << 2) + 1];

			allIds[k] = this.wheelSpec[k << 2];
		}
		for (int k = this.wheelCount; k < (this.wheelCount + tempPairs); k++)
		{
			int candidate = GfxUtil.randRange(0, 5);

			while (GfxUtil.contains(allIds, candidate))
			{
				candidate = (candidate + 1) % 6;
			}
			allIds[k] = candidate;
			this.lockSpec[k << 1] = candidate;
			this.lockSpec[(k << 1) + 1] = 1;
		}
		diff -= tempPairs;
		while (diff != 0)
		{
			if (diff < 0)
			{
				int slot = GfxUtil.randRange(0, (this.lockSpec.length / 2) - 1);
				int adj = GfxUtil.randRange(-2, -1);

				this.lockSpec[(slot << 1) + 1] = (this.lockSpec[(slot << 1) + 1] + adj > 1) ? (this.lockSpec[(slot << 1) + 1] + adj) : 1;

				diff++;
			}
			else
			{
				int slot = GfxUtil.randRange(0, (this.lockSpec.length / 2) - 1);
				int adj = GfxUtil.randRange(1, 2);

				this.lockSpec[(slot << 1) + 1] = (this.lockSpec[(slot << 1) + 1] + adj < 3) ? (this.lockSpec[(slot << 1) + 1] + adj) : 3;

				diff--;
			}
		}
		// Each lock entry lands in a random free position of the six, stepping forward past taken
		// ones; wheelCount + tempPairs is at most 6 in every band, so a free position always
		// exists.
		this.lockSlots = new int[12];
		for (int k = 0; k < this.lockSlots.length; k++)
		{
			this.lockSlots[k] = -1;
		}
		for (int k = 0; k < (this.lockSpec.length) / 2; k++)
		{
			int slot = GfxUtil.randRange(0, 5);

			while (this.lockSlots[slot * 2] != -1)
			{
				slot = (slot + 1) % 6;
			}
			this.lockSlots[slot * 2] = this.lockSpec[k << 1];

			this.lockSlots[slot * 2 + 1] = this.lockSpec[(k << 1) + 1];
		}
		// Clears any earlier choice before the round is played.
		this.selectedDigit = 0;

		// Yes/no round: the answer is cell 1, or cell 2 when some row has fewer items in the lock
		// than it showed.
		if (this.solvedFlags[this.currentSlot - 1])
		{
			this.digitRange = 2;
			this.finalSound = 203;

			this.targetDigit = 1;

			for (int k = 0; k < this.wheelCount; k++)
			{
				if (this.lockSpec[(k << 1) + 1] < this.wheelSpec[(k << 2) + 1])
				{
					this.targetDigit = 2;
				}
			}
			this.digitOffset = 1;
		}
		else
		{
			// Counting round: the answer is the total number of items the rows lost, ignoring
			// gains; e.g. rows of 3, 2 and 1 against lock counts 2, 2 and 3 lose 1.
			this.digitRange = 9;
			this.finalSound = 202;

			this.targetDigit = 0;

			for (int k = 0; k < this.wheelCount; k++)
			{
				int diffWheel = this.wheelSpec[(k << 2) + 1] - this.lockSpec[(k << 1) + 1];
				if (diffWheel > 0)
				{
					this.targetDigit += diffWheel;
				}
			}
			// With k from randRange(0, 8) the labels start at total - k, putting the answer in
			// cell k + 1; if that start is negative the labels start at 0 and the answer sits in
			// cell total + 1. E.g. total 4 and k 6 give cell 5, labelled 4.
			int k = GfxUtil.randRange(0, 8);

			this.digitOffset = this.targetDigit - k;
			if (this.digitOffset < 0)
			{
				this.digitOffset = 0;
				this.targetDigit++;
			}
			else
			{
				this.targetDigit = k + 1;
			}
		}

		for (int k = 0; k < this.digitRange; k++)
		{
			digitLabels[k] = k + this.digitOffset;
		}

		// Same scatter of labels as in setupDigits for challenge type 1.
		if (GameMidlet.challengeMode && GameMidlet.challengeType == 1)
		{
			int[] labels = digitLabels;

			for (int k = 0; k < lockLabels.length; k++)
				lockLabels[k] = -1;

			int newTarget = 0;
			int insertAt = 0;

			for (int k = 0; k < this.digitRange; k++)
			{
				do
				{
					insertAt = GfxUtil.randRange(0, this.digitRange - 1);
				}
				while (lockLabels[insertAt] != -1);

				lockLabels[insertAt] = labels[k];
				if ((k + 1) == this.targetDigit)
					newTarget = insertAt + 1;
			}
			this.targetDigit = newTarget;
			digitLabels = lockLabels;
		}
	}
}
