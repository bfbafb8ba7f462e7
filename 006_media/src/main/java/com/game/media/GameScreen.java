/*
 * Runs one timed counting-quiz stage frame by frame: paint first loads its images one per call,
 * then drives a state machine through an opening animation, a 3-2-1 countdown, a series of rounds
 * and a closing animation. Each round shows a scene, changes it, and then takes a number-key
 * answer from a grid of options. Variant 1 builds icon rows and a six-position table in
 * buildRound; the other variant builds a box of stacked icons in buildOptions. drawSlide,
 * drawReel, drawSlots and drawOptions draw these scenes and also advance their timers, reading the
 * same instance fields and the static state in GameState and GameGlobal. Every clock is
 * System.currentTimeMillis minus pauseOffset, which addPauseTime grows. reset must run before
 * painting, and releaseImages records the score only after checkFinished has seen the final state.
 */
package com.game.media;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds a single stage; it is constructed with the round range, difficulty and variant, then given
 * its size by reset or setLayout.
 */
final class GameScreen 
{
	/**
	 * Id of the title text that paint draws and measures for the hint badge; the constructor sets
	 * 175 for variant 1 and 110 otherwise, or reuses GameGlobal.savedSpeed in record mode.
	 */
	private int   panelTop;
	private int   width;
	private int   height;
	/**
	 * Layout 0 gives a 30-pixel label bar and a two-line icon label; any other value gives a
	 * 16-pixel bar and a single line.
	 */
	private int   layoutMode;
	/**
	 * Y just below the header, taken from GameGlobal.drawHeader on every paint; every bar, panel
	 * and scene is placed relative to it.
	 */
	private int   topY;
	/**
	 * 1 while images load and 2 while the stage runs; it stays 0 until reset, so paint then draws
	 * only the header and title.
	 */
	private int   phase;
	/**
	 * Loading step 0 to 24; paint handles one step per frame.
	 */
	private int   loadStep;
	/**
	 * Set by checkFinished at the final state; releaseImages stores the score only when it is
	 * true.
	 */
	private boolean finished;
	private Image   digitImageOne;
	private Image   digitImageTwo;
	private Image   coinImage;
	private Image   arrowImage;
	private Image   sparkImage;
	private Image   bonusImage;
	private Image   starImage;
	private Image   reelImage;
	private Image   blankImage;
	private Image   cherryImage;
	private Image   leftIconImage;
	private Image   rightIconImage;
	private Image   tableImage;
	private Image   panelTopImage;
	private Image   panelBottomImage;
	private Image   panelShadowImage;
	/**
	 * Stage state 0 to 11, set to 0 by reset and otherwise changed only by paint and the draw
	 * helpers it calls; the legend inside paint names the groups.
	 */
	private int   state;
	/**
	 * First round number; currentRound starts here, and rounds continue while currentRound is
	 * below totalRounds - 1 + roundCount, so roundCount rounds are played. For example, 1 and 10
	 * play rounds 1 to 10.
	 */
	private int   totalRounds;
	/**
	 * Denominator for the progress percentage, length of usedSlots, and the lower number shown by
	 * drawCounter.
	 */
	private int   roundSize;
	private int   roundCount;
	private int   currentRound;
	/**
	 * True when the next state-4 frame must build a round; state 4 clears it after building and
	 * the end of state 9 sets it again, so each round is built exactly once.
	 */
	private boolean flip;
	/**
	 * Snapshot of GameGlobal.recordTime for record type 0, taken at construction, at each answer
	 * and at each timeout; drawTimer counts the shared clock down from it.
	 */
	private int   savedTimeLeft;
	/**
	 * Label ids for the four question kinds; drawLabel draws textMode as text around an icon, and
	 * any other id as wrapped text from getLabel.
	 */
	private int sumMode;
	private int countMode;
	private int textMode;
	private int rangeMode;
	/**
	 * Label id shown in the top bar: buildOptions sets one of the four codes, variant 1 sets 201
	 * in state 4, and drawSlide later switches it to answerCode.
	 */
	private int   mode;
	private String labelKey;
	/**
	 * Parts of the textMode label before and after the character with code 36; drawLabel puts the
	 * question icon between them.
	 */
	private String labelPrefix;
	private String labelSuffix;
	/**
	 * Option picked with number keys 1 to 9, or 0 while unanswered; a timeout leaves it at 0,
	 * which never equals target.
	 */
	private int   choice;
	/**
	 * 1-based index of the correct cell in optionValues.
	 */
	private int   target;
	/**
	 * Frame counter of the current animated state, reset to 0 at each transition; animSteps is 8
	 * for slides and bars, and animStepsLong is 10 for the answer reveal.
	 */
	private int   animStep;
	private int   animSteps;
	private int   animStepsLong;
	private int   correctCount;
	private int   score;
	/**
	 * Milliseconds for the timer bar to fill (3000 in hard mode, 4000 otherwise), and the
	 * per-answer budget in the score bonus; slideDurationB is twice that and ends an unanswered
	 * question.
	 */
	private int   slideDurationA;
	private int   slideDurationB;
	/**
	 * Time at which the options finished sliding in; drawTimer and the answer-time sum measure
	 * from it.
	 */
	private long  phaseStart;
	private long  elapsedTime;
	/**
	 * Sum of the answer times of correct answers in milliseconds, subtracted in the final bonus.
	 */
	private long  penaltyTime;
	/**
	 * Milliseconds subtracted from every elapsed-time reading; addPauseTime adds to it, and each
	 * timed step resets it to 0 when its clock restarts.
	 */
	private long  pauseOffset;
	private int   variant;
	private boolean hardMode;
	/**
	 * Step within the scene of states 4 to 6: variant 1 uses 0 (icon rows), 2 (change-over) and 4
	 * (table); the other variant runs 0 to 4 through open, closing, closed, reopening and open.
	 */
	private int   subPhase;
	/**
	 * Static, so it is shared by every instance; buildOptions rewrites it each round, and it holds
	 * the value for the latest built round.
	 */
	private static int     waitDuration = 3000;
	/**
	 * Start time of the current timed sub-step, or -1, meaning the next timed draw starts a new
	 * clock.
	 */
	private long    stateStart;
	/**
	 * Side icon chosen by drawSlide: 0 is the left icon plus the coin while subPhase is 0, 1 is
	 * the left icon only, and 2 is the right icon.
	 */
	private int     iconState;
	/**
	 * Set near the end of state 9 so drawCounter blanks the round counter; cleared when the next
	 * round starts.
	 */
	private boolean roundDone;
	/**
	 * Lets state 2 start the countdown track only on its first frame.
	 */
	private boolean firstFrame;
	private int     headerY;
	private int     spinFrame;
	/**
	 * Seconds counted down in state 2; countdown holds the value shown and countdownStartTime the
	 * moment the count began.
	 */
	private int     countdownStart;
	private int     countdown;
	private long    countdownStartTime;
	/**
	 * True when the last round's answer did not match target; record type 2 ends the stage on it.
	 */
	private boolean resumed;
	/**
	 * With blinkOn2, makes a full timer bar blink; blinkOn2 flips on every second frame.
	 */
	private int     blinkCount;
	/**
	 * Timer bar fill from 0 to 19 pixels; drawTimer recomputes it in states 4 and 7 and keeps the
	 * last value otherwise.
	 */
	private int     timerFill;
	private boolean blinkOn2;
	/**
	 * Height of the top label bar; the scene area below it is always 90 pixels.
	 */
	private int     panelHeight;
	// per level: pattern kind, number of kinds, swap pairs, removals
	private static final int[][] levelTable = {
		{ 0, 3, 0, -2 }, { 2, 3, -2, 0 }, { 1, 4, 1, -5 }, { 0, 4, 0, -3 },
		{ 2, 4, -3, 0 }, { 3, 3, 0, -3 }, { 1, 5, 2, -5 }, { 0, 4, 0, -4 },
		{ 2, 5, -2, 0 }, { 3, 4, 0, -3 }
	};
	/**
	 * Number of positions whose kinds buildOptions exchanged, two per swap; it is the answer for
	 * pattern 2.
	 */
	private int   pairCount;
	/**
	 * Number of removals actually made; it is smaller than the planned count when the block's
	 * icons run out.
	 */
	private int   extraCount;
	/**
	 * Kind removed first in pattern 0, drawn inside the textMode label.
	 */
	private int   iconKind;
	/**
	 * Question pattern from column 0 of levelTable: 0 asks the amount of the first removal, 1 the
	 * sum of removals, 2 pairCount, and 3 the total left on the table.
	 */
	private int   patternKind;
	/**
	 * 9 for counting questions and 2 for variant 1's two-option rounds; only the first optionCount
	 * entries of optionValues are rewritten.
	 */
	private int   optionCount;
	/**
	 * Six table positions, each holding a kind 0 to 5 or -1 when empty; slotCounts is indexed by
	 * kind, not position, and gives stack heights of 1 to 3. The Copy arrays start equal and
	 * receive the swaps and removals shown after the box reopens.
	 */
	private int[] slotIds;
	private int[] slotCounts;
	private int[] slotIdsCopy;
	private int[] slotCountsCopy;
	/**
	 * First kind of the block of slotSpan consecutive kinds placed on the table; removals only
	 * choose kinds from this block.
	 */
	private int   firstSlot;
	private int   slotSpan;
	/**
	 * Value shown in cell 1; each later cell shows one more.
	 */
	private int   optionOffset;
	/**
	 * Four ints per row for variant 1: kind, icon count, icon width and icon height; reelCount is
	 * the number of rows.
	 */
	private int[] reelLayout;
	private int   reelCount;
	/**
	 * Kind and count pairs for variant 1's table: the rows first, then extraKinds new kinds, all
	 * after random count changes. reelSpecFull spreads these pairs over six positions, with -1
	 * where a position is empty.
	 */
	private int[] reelSpec;
	private int[] reelSpecFull;
	/**
	 * Per-round flag for variant 1, indexed by currentRound - 1: true gives a two-option question,
	 * false a nine-option count; only buildRound allocates it.
	 */
	private boolean[] usedSlots;
	/**
	 * Label id that replaces mode once the table appears: 203 for two-option rounds and 202 for
	 * counting rounds.
	 */
	private int   answerCode;
	/**
	 * Static and shared by every instance; record type 1 replaces it with a newly shuffled array.
	 */
	private static int[] optionValues = new int[9];

	/**
	 * Stores the round range, difficulty and variant, and picks the title id and timer limits; the
	 * textMode text from textFont must contain the character with code 36, because substring
	 * throws when indexOf returns -1.
	 */
	GameScreen( int totalRounds, int roundCount, int roundSize, boolean hardMode, int variant )
	{
		this.sumMode = 111;
		this.countMode = 114;
		this.textMode = 112;
		this.rangeMode = 113;
		this.mode = 0;
		this.labelKey = GameState.textFont.lookup( this.textMode );
		this.labelPrefix = this.labelKey.substring( 0, this.labelKey.indexOf( 36 ) );
		this.labelSuffix = this.labelKey.substring( this.labelKey.indexOf( 36 ) + 1, this.labelKey.length() );
		this.animStep = 0;
		this.animSteps = 8;
		this.animStepsLong = 10;
		this.correctCount = 0;
		this.score = 0;
		this.penaltyTime = 0L;
		this.pauseOffset = 0L;
		this.subPhase = 0;
		this.stateStart = -1L;
		this.iconState = 0;
		this.roundDone = false;
		this.firstFrame = true;
		this.spinFrame = 0;
		this.countdownStart = 3;
		this.countdownStartTime = 0L;
		this.resumed = false;
		this.blinkCount = 0;
		this.blinkOn2 = false;
		this.slotIds = new int[6];
		this.slotCounts = new int[6];
		this.slotIdsCopy = new int[6];
		this.slotCountsCopy = new int[6];
		this.totalRounds = totalRounds;
		this.currentRound = totalRounds;
		this.roundSize = roundSize;
		this.roundCount = roundCount;
		if ( GameGlobal.recordMode && GameGlobal.recordType == 0 ) {
			this.savedTimeLeft = GameGlobal.recordTime;
		}
		this.flip = true;
		this.pauseOffset = 0L;
		this.hardMode = hardMode;
		this.variant = variant;
		// Both variants get the same timer limits and differ here only in the title id; in record
		// mode the id saved in GameGlobal.savedSpeed by an earlier construction is reused.
		if ( this.variant == 1 ) {
			if ( !GameGlobal.recordMode ) {
				this.panelTop = 175;
				GameGlobal.savedSpeed = 175;
			}
			else {
				this.panelTop = GameGlobal.savedSpeed;
			}
			if ( hardMode ) {
				this.slideDurationA = 3000;
				this.slideDurationB = 6000;
			}
			else {
				this.slideDurationA = 4000;
				this.slideDurationB = 8000;
			}
		}
		else {
			if ( !GameGlobal.recordMode ) {
				this.panelTop = 110;
				GameGlobal.savedSpeed = 110;
			}
			else {
				this.panelTop = GameGlobal.savedSpeed;
			}
			if ( hardMode ) {
				this.slideDurationA = 3000;
				this.slideDurationB = 6000;
			}
			else {
				this.slideDurationA = 4000;
				this.slideDurationB = 8000;
			}
		}
		GameState.settingsChanged = true;
	}

	/**
	 * Adds GameState.pauseStep to pauseOffset and does not read delta, so every call adds the same
	 * step; each elapsed reading subtracts pauseOffset, so time added here does not advance any
	 * clock.
	 */
	public final void addPauseTime( final int delta ) {
		this.pauseOffset += GameState.pauseStep;
	}

	/**
	 * Takes the screen size and layout from the caller, unlike reset, which reads them from
	 * GameState; loading and state are left as they are.
	 */
	public final void setLayout( final int width, final int height, final int layoutMode ) {
		this.width = width;
		this.height = height;
		this.layoutMode = layoutMode;
		this.panelHeight = ( ( this.layoutMode == 0 ) ? 30 : 16 );
	}

	/**
	 * Restarts the screen at the loading phase with state 0; paint does nothing with the stage
	 * until this has run.
	 */
	public final void reset() {
		this.width = GameState.getScreenWidth();
		this.height = GameState.getScreenHeight();
		this.layoutMode = GameState.getLayoutMode();
		this.panelHeight = ( ( this.layoutMode == 0 ) ? 30 : 16 );
		this.loadStep = 0;
		this.phase = 1;
		this.finished = false;
		GameState.textFont.reset();
		this.state = 0;
	}

	/**
	 * Drops the images this screen and its loading step created, including those kept in
	 * GameState. Then, only if checkFinished saw the last state, it records the score: outside
	 * record mode into the per-variant history and the save file with event 203, and in record
	 * mode into GameGlobal.savedScores with event 206.
	 */
	public final void releaseImages() {
		this.leftIconImage = null;
		this.rightIconImage = null;
		this.tableImage = null;
		this.panelTopImage = null;
		this.panelBottomImage = null;
		this.panelShadowImage = null;
		this.reelImage = null;
		this.digitImageOne = null;
		this.digitImageTwo = null;
		this.coinImage = null;
		this.bonusImage = null;
		this.arrowImage = null;
		this.sparkImage = null;
		this.starImage = null;
		this.blankImage = null;
		this.cherryImage = null;
		GameState.imageA = null;
		GameState.imageB = null;
		GameState.spriteSheetA = null;
		GameState.spriteSheetB = null;
		GameState.imageC = null;
		if ( this.finished ) {
			if ( !GameGlobal.recordMode ) {
				if ( this.variant == 1 ) {
					int count;
					// The history keeps the last ten scores for each stage and level: below ten
					// the score is appended; otherwise entries 1 to 9 move down one place and the
					// new score goes to index 9. The count keeps rising past 10, so after 12 runs
					// it is 12 and the array holds runs 3 to 12.
					if ( ( count = GameState.countsB[GameState.stageIndex][GameState.levelIndex] ) < 10 ) {
						GameState.scoresB[GameState.stageIndex][GameState.levelIndex][count] = this.score;
						GameState.hintsB[GameState.stageIndex][GameState.levelIndex][count] = GameState.showHint;
						GameState.countsB[GameState.stageIndex][GameState.levelIndex]++;
					}
					else {
						for ( int i = 0; i < 9; ++i ) {
							GameState.scoresB[GameState.stageIndex][GameState.levelIndex][i] = GameState.scoresB[GameState.stageIndex][GameState.levelIndex][i + 1];
							GameState.hintsB[GameState.stageIndex][GameState.levelIndex][i] = GameState.hintsB[GameState.stageIndex][GameState.levelIndex][i + 1];
						}
						GameState.scoresB[GameState.stageIndex][GameState.levelIndex][9] = this.score;
						GameState.hintsB[GameState.stageIndex][GameState.levelIndex][9] = GameState.showHint;
						GameState.countsB[GameState.stageIndex][GameState.levelIndex] = count + 1;
					}
					// Index 0 of the top-score table is overwritten with this run's score without
					// comparing it to the stored value.
					if ( !this.hardMode ) {
						GameState.topScoresB[GameState.stageIndex][GameState.levelIndex][0] = this.score;
					}
					else {
						GameState.topScoresBHard[GameState.stageIndex][GameState.levelIndex][0] = this.score;
					}
				}
				else {
					int count;
					if ( ( count = GameState.countsA[GameState.stageIndex][GameState.levelIndex] ) < 10 ) {
						GameState.scoresA[GameState.stageIndex][GameState.levelIndex][count] = this.score;
						GameState.hintsA[GameState.stageIndex][GameState.levelIndex][count] = GameState.showHint;
						GameState.countsA[GameState.stageIndex][GameState.levelIndex]++;
					}
					else {
						for ( int i = 0; i < 9; ++i ) {
							GameState.scoresA[GameState.stageIndex][GameState.levelIndex][i] = GameState.scoresA[GameState.stageIndex][GameState.levelIndex][i + 1];
							GameState.hintsA[GameState.stageIndex][GameState.levelIndex][i] = GameState.hintsA[GameState.stageIndex][GameState.levelIndex][i + 1];
						}
						GameState.scoresA[GameState.stageIndex][GameState.levelIndex][9] = this.score;
						GameState.hintsA[GameState.stageIndex][GameState.levelIndex][9] = GameState.showHint;
						GameState.countsA[GameState.stageIndex][GameState.levelIndex] = count + 1;
					}
					if ( !this.hardMode ) {
						GameState.topScoresA[GameState.stageIndex][GameState.levelIndex][0] = this.score;
					}
					else {
						GameState.topScoresAHard[GameState.stageIndex][GameState.levelIndex][0] = this.score;
					}
				}
				// Saving, posting event 203 and clearing redrawPending happen only outside record
				// mode; the return skips the record-mode branch below.
				SaveManager.saveSettings();
				GameGlobal.postEvent( 203 );
				GameGlobal.notifyEvent( 203 );
				GameGlobal.redrawPending = false;
				return;
			}
			GameGlobal.savedScores[GameGlobal.index] = this.score;
			GameGlobal.postEvent( 206 );
			GameGlobal.notifyEvent( 206 );
			GameGlobal.redrawPending = false;
		}
	}

	/**
	 * Polled by the caller: once state 11 is reached it sets the next screen and state in
	 * GameState, marks the stage finished and returns 3; otherwise it returns -1.
	 */
	public final int checkFinished() {
		if ( this.state == 11 ) {
			GameState.hasTrack = false;
			GameState.nextScreen = 3;
			GameState.nextState = 2;
			GameGlobal.stageDone = true;
			this.finished = true;
			return 3;
		}
		return -1;
	}

	/**
	 * Draws one frame and advances all animation and game state, so the stage moves only while
	 * paint is called. The clip pushed first is popped at the end.
	 */
	public final void paint( final Graphics graphics ) {
		DrawUtil.pushClip( graphics );
		DrawUtil.clipRect( graphics, 0, 0, this.width, this.height );
		// topY and headerY are refreshed every frame, before any layout uses them.
		this.topY = GameGlobal.drawHeader( graphics, false );
		this.headerY = GameGlobal.drawStatus( graphics );
		GameState.textFont.drawText( graphics, this.panelTop, this.width >> 5, GameState.textFont.lineHeight / 3 + this.headerY, this.width, 4, 0 );
		// The hint badge sits just after the title text and is centred vertically on its line; in
		// record mode it is hidden when recordType is 3.
		if ( !GameGlobal.recordMode ) {
			if ( GameState.showHint ) {
				final int badgeX = ( this.width >> 5 ) + GameState.textFont.measureText( GameState.getLabel( this.panelTop ).toCharArray() );
				final int badgeY = GameState.textFont.lineHeight / 3 + ( ( GameState.textFont.lineHeight - GameGlobal.badgeImage.getHeight() >> 1 ) + this.headerY );
				DrawUtil.drawImage( graphics, GameGlobal.badgeImage, badgeX, badgeY );
			}
		}
		else if ( GameState.showHint && GameGlobal.recordType != 3 ) {
			final int badgeX = ( this.width >> 5 ) + GameState.textFont.measureText( GameState.getLabel( this.panelTop ).toCharArray() );
			final int badgeY = GameState.textFont.lineHeight / 3 + ( ( GameState.textFont.lineHeight - GameGlobal.badgeImage.getHeight() >> 1 ) + this.headerY );
			DrawUtil.drawImage( graphics, GameGlobal.badgeImage, badgeX, badgeY );
		}
		switch ( this.phase ) {
			case 1: {
				// loads one resource per frame while the spinner is shown
				switch ( this.loadStep ) {
					case 0: {
						if ( GameState.imageB == null ) {
							GameState.imageB = ResourceLoader.loadImage( 54, 16 );
							break;
						}
						break;
					}
					case 1: {
						if ( GameState.spriteSheetA == null ) {
							GameState.spriteSheetA = new SpriteSheet( 52, 16, 4, 1 );
							break;
						}
						break;
					}
					case 2: {
						if ( GameState.spriteSheetB == null ) {
							GameState.spriteSheetB = new SpriteSheet( 53, 16, 1, 5 );
							break;
						}
						break;
					}
					case 3: {
						if ( GameState.imageC == null ) {
							GameState.imageC = ResourceLoader.loadImage( 55, 16 );
							break;
						}
						break;
					}
					case 4: {
						if ( GameState.imageA == null ) {
							GameState.imageA = ResourceLoader.loadImage( 57, 16 );
							break;
						}
						break;
					}
					case 5: {
						if ( this.digitImageOne == null ) {
							this.digitImageOne = ResourceLoader.loadImage( 92, 20 );
							break;
						}
						break;
					}
					case 6: {
						if ( this.digitImageTwo == null ) {
							this.digitImageTwo = ResourceLoader.loadImage( 93, 20 );
							break;
						}
						break;
					}
					case 7: {
						if ( this.coinImage == null ) {
							this.coinImage = ResourceLoader.loadImage( 94, 20 );
							break;
						}
						break;
					}
					case 8: {
						if ( this.bonusImage == null ) {
							this.bonusImage = ResourceLoader.loadImage( 98, 20 );
							break;
						}
						break;
					}
					case 9: {
						if ( this.leftIconImage == null ) {
							this.leftIconImage = ResourceLoader.loadImage( 86, 20 );
							break;
						}
						break;
					}
					case 11: {
						if ( this.rightIconImage == null ) {
							this.rightIconImage = ResourceLoader.loadImage( 87, 20 );
							break;
						}
						break;
					}
					case 12: {
						if ( this.tableImage == null ) {
							this.tableImage = ResourceLoader.loadImage( 88, 20 );
							break;
						}
						break;
					}
					case 13: {
						if ( this.panelTopImage == null ) {
							this.panelTopImage = ResourceLoader.loadImage( 89, 20 );
							break;
						}
						break;
					}
					case 14: {
						if ( this.panelBottomImage == null ) {
							this.panelBottomImage = ResourceLoader.loadImage( 90, 20 );
							break;
						}
						break;
					}
					case 18: {
						if ( this.panelShadowImage == null ) {
							this.panelShadowImage = ResourceLoader.loadImage( 91, 20 );
							break;
						}
						break;
					}
					case 19: {
						if ( this.arrowImage == null ) {
							this.arrowImage = ResourceLoader.loadImage( 95, 20 );
							break;
						}
						break;
					}
					case 20: {
						if ( this.sparkImage == null ) {
							this.sparkImage = ResourceLoader.loadImage( 96, 20 );
							break;
						}
						break;
					}
					case 21: {
						if ( this.starImage == null ) {
							this.starImage = ResourceLoader.loadImage( 97, 20 );
							break;
						}
						break;
					}
					case 22: {
						if ( this.reelImage == null ) {
							this.reelImage = ResourceLoader.loadImage( 99, 20 );
							break;
						}
						break;
					}
					case 23: {
						if ( this.blankImage == null ) {
							this.blankImage = ResourceLoader.loadImage( 100, 20 );
							break;
						}
						break;
					}
					case 24: {
						if ( this.cherryImage == null ) {
							this.cherryImage = ResourceLoader.loadImage( 101, 20 );
							break;
						}
						break;
					}
				}
				// loadStep runs 0 to 24, and steps 10, 15, 16 and 17 have no case, so loading
				// takes 25 frames; an image is loaded only while its field is still null.
				++this.loadStep;
				if ( this.loadStep > 24 ) {
					this.phase = 2;
					this.pauseOffset = 0L;
				}
				// The spinner is drawn centred on imageD and advances one frame per paint,
				// wrapping at frameCount.
				DrawUtil.drawImage( graphics, GameState.imageD, this.width - GameState.imageD.getWidth() >> 1, this.height - GameState.imageD.getHeight() >> 1 );
				GameState.spinAnim.drawFrame( graphics, this.spinFrame, this.width - GameState.spinAnim.frameWidth() >> 1, this.height - GameState.spinAnim.frameHeight() >> 1 );
				this.spinFrame = ( this.spinFrame + 1 ) % GameState.spinAnim.frameCount();
				break;
			}
			case 2: {
				final int contentY = this.topY + this.panelHeight;
				switch ( this.state ) {
					// Keys -7, -5 and -4 skip ahead in variant 1, from the icon rows to the
					// change-over or from the table to the options; the other variant ignores keys
					// here and waits for drawSlide's timers.
					case 5: {
						switch ( GameState.lastKey ) {
							case -7:
							case -5:
							case -4: {
								if ( this.variant == 1 && this.subPhase == 0 ) {
									this.subPhase = 2;
									this.stateStart = -1L;
									this.pauseOffset = 0L;
								}
								if ( this.variant == 1 && this.subPhase == 4 ) {
									this.state = 6;
									this.stateStart = -1L;
									this.pauseOffset = 0L;
									break;
								}
								break;
							}
						}
						break;
					}
					case 7: {
						switch ( GameState.lastKey ) {
							// Number keys 1 to 9 arrive as codes 49 to 57 and map to choice 1 to
							// 9; any other key leaves choice at 0, and nothing happens.
							case 49: {
								this.choice = 1;
								break;
							}
							case 50: {
								this.choice = 2;
								break;
							}
							case 51: {
								this.choice = 3;
								break;
							}
							case 52: {
								this.choice = 4;
								break;
							}
							case 53: {
								this.choice = 5;
								break;
							}
							case 54: {
								this.choice = 6;
								break;
							}
							case 55: {
								this.choice = 7;
								break;
							}
							case 56: {
								this.choice = 8;
								break;
							}
							case 57: {
								this.choice = 9;
								break;
							}
						}
						// An answer moves to the reveal in state 8; a correct one adds its answer
						// time, now - pauseOffset - phaseStart, to penaltyTime. For example, an
						// answer 2500 ms after the options appeared adds 2500.
						if ( this.choice != 0 ) {
							// In record type 0 the remaining shared time is saved at the answer,
							// so the next round's timer continues from it.
							if ( GameGlobal.recordMode && GameGlobal.recordType == 0 ) {
								this.savedTimeLeft = GameGlobal.recordTime;
							}
							this.state = 8;
							if ( this.choice == this.target ) {
								this.elapsedTime = System.currentTimeMillis() - this.pauseOffset;
								this.pauseOffset = 0L;
								this.penaltyTime += this.elapsedTime - this.phaseStart;
							}
							break;
						}
						break;
					}
					case 8: {
						// During the reveal, the skip keys or any number key end it early and go
						// straight to state 9.
						switch ( GameState.lastKey ) {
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
								this.state = 9;
								this.animStep = 0;
								break;
							}
						}
						break;
					}
				}
				// 0: open, 1-3: countdown, 4-5: question, 6-9: answer, 10: close, 11: done
				switch ( this.state ) {
					// Opening: for the first four frames, a 4-pixel bar grows outwards from the
					// centre with a half-width of barWidth / 4 times animStep. With a width of
					// 176, barWidth is 180, so the half-width goes 0, 45, 90, 135.
					case 0: {
						final int barWidth = this.width + 4;
						if ( this.animStep < this.animSteps >> 1 ) {
							if ( this.variant == 1 ) {
								DrawUtil.tileFill( graphics, ( this.width >> 1 ) - barWidth / ( this.animSteps >> 1 ) * this.animStep, this.topY + ( this.panelHeight >> 1 ) - 2, barWidth / ( this.animSteps >> 1 ) * this.animStep << 1, 4, GameState.imageE );
								DrawUtil.tileFill( graphics, ( this.width >> 1 ) - barWidth / ( this.animSteps >> 1 ) * this.animStep, this.topY + this.panelHeight + 45 - 2, barWidth / ( this.animSteps >> 1 ) * this.animStep << 1, 4, GameState.imageF );
							}
							else {
								DrawUtil.tileFill( graphics, ( this.width >> 1 ) - barWidth / ( this.animSteps >> 1 ) * this.animStep, this.topY + ( this.panelHeight + 90 >> 1 ) - 2, barWidth / ( this.animSteps >> 1 ) * this.animStep << 1, 4, GameState.imageF );
							}
							++this.animStep;
							break;
						}
						// Frames 4 to 7 grow the bars in height around their centres by
						// panelHeight / 4 per frame (90 / 4 for the scene area), with a minimum of
						// 4 pixels. Variant 1 opens the label bar and the scene area separately;
						// the other variant opens one bar over both.
						if ( this.variant == 1 ) {
							int upperY = this.topY + ( this.panelHeight >> 1 ) - ( int )( ( float )( this.panelHeight >> 1 ) / ( this.animSteps >> 1 ) * ( this.animStep - ( this.animSteps >> 1 ) ) );
							int upperHeight;
							if ( ( upperHeight = ( int )( ( float )this.panelHeight / ( this.animSteps >> 1 ) * ( this.animStep - ( this.animSteps >> 1 ) ) ) ) <= 4 ) {
								upperHeight = 4;
								upperY -= 2;
							}
							DrawUtil.tileFill( graphics, -2, upperY, barWidth, upperHeight, GameState.imageE );
							int lowerY = this.topY + this.panelHeight + 45 - ( int )( 45.0f / ( this.animSteps >> 1 ) * ( this.animStep - ( this.animSteps >> 1 ) ) );
							int lowerHeight;
							if ( ( lowerHeight = ( int )( 90.0f / ( this.animSteps >> 1 ) * ( this.animStep - ( this.animSteps >> 1 ) ) ) ) <= 4 ) {
								lowerHeight = 4;
								lowerY -= 2;
							}
							DrawUtil.tileFill( graphics, -2, lowerY, barWidth, lowerHeight, GameState.imageF );
							if ( lowerHeight > 4 ) {
								DrawUtil.pushClip( graphics );
								DrawUtil.clipRect( graphics, 0, lowerY + 2, this.width, lowerHeight - 4 );
								DrawUtil.popClip( graphics );
							}
						}
						else {
							int barY = this.topY + ( this.panelHeight + 90 >> 1 ) - ( int )( ( float )( this.panelHeight + 90 >> 1 ) / ( this.animSteps >> 1 ) * ( this.animStep - ( this.animSteps >> 1 ) ) );
							int barHeight;
							if ( ( barHeight = ( int )( ( float )( this.panelHeight + 90 ) / ( this.animSteps >> 1 ) * ( this.animStep - ( this.animSteps >> 1 ) ) ) ) <= 4 ) {
								barHeight = 4;
								barY -= 2;
							}
							DrawUtil.tileFill( graphics, -2, barY, barWidth, barHeight, GameState.imageF );
						}
						// State 1 begins after the frame where animStep is 7, when the bars have
						// reached three quarters of their height; state 1 then draws the full
						// panels.
						if ( this.animStep < this.animSteps - 1 ) {
							++this.animStep;
							break;
						}
						this.animStep = 0;
						this.state = 1;
						break;
					}
					case 1: {
						// Slides the countdown badge in from the right: slideX falls from width to
						// 0 in steps of width / 8 over animSteps + 1 frames, showing
						// countdownStart, the first value state 2 displays.
						final int slideX = this.width - ( int )( ( float )this.width / this.animSteps * this.animStep );
						if ( this.variant == 1 ) {
							this.drawPanel( graphics );
							this.drawPanelHalf( graphics, true );
							DrawUtil.drawImage( graphics, GameState.imageD, slideX + ( this.width >> 1 ) - ( GameState.imageD.getWidth() >> 1 ), contentY + 45 - ( GameState.imageD.getHeight() >> 1 ) );
							GameState.timerFont.drawChars( graphics, GameState.timerFont.toChars( this.countdownStart + "" ), slideX + ( this.width >> 1 ) - ( GameState.timerFont.stringWidth( this.countdown + "" ) >> 1 ), contentY + 45 - ( GameState.timerFont.getLineHeight() >> 1 ) );
						}
						else {
							this.drawPanelHalf( graphics, false );
							DrawUtil.drawImage( graphics, GameState.imageD, slideX + ( this.width >> 1 ) - ( GameState.imageD.getWidth() >> 1 ), contentY - this.panelHeight + ( this.panelHeight + 90 >> 1 ) - ( GameState.imageD.getHeight() >> 1 ) );
							GameState.timerFont.drawChars( graphics, GameState.timerFont.toChars( this.countdownStart + "" ), slideX + ( this.width >> 1 ) - ( GameState.timerFont.stringWidth( this.countdown + "" ) >> 1 ), contentY - this.panelHeight + ( this.panelHeight + 90 >> 1 ) - ( GameState.timerFont.getLineHeight() >> 1 ) );
						}
						if ( this.animStep < this.animSteps ) {
							++this.animStep;
							break;
						}
						// The countdown clock starts only once the badge has arrived, so the
						// slide-in uses none of the counting time.
						this.animStep = 0;
						this.state = 2;
						this.countdownStartTime = System.currentTimeMillis();
						this.pauseOffset = 0L;
						break;
					}
					case 2: {
						if ( this.firstFrame ) {
							SoundPlayer.playTrack( 2, 0 );
							this.firstFrame = false;
						}
						// Whole seconds left, using integer division: 0 to 999 ms shows 3, 1000 to
						// 1999 ms shows 2, and at 3000 ms it reaches 0 and moves to state 3.
						this.countdown = ( int )( this.countdownStart - ( System.currentTimeMillis() - this.countdownStartTime - this.pauseOffset ) / 1000L );
						if ( this.variant == 1 ) {
							this.drawPanel( graphics );
							this.drawPanelHalf( graphics, true );
							DrawUtil.drawImage( graphics, GameState.imageD, 0 + ( this.width >> 1 ) - ( GameState.imageD.getWidth() >> 1 ), contentY + 45 - ( GameState.imageD.getHeight() >> 1 ) );
							GameState.timerFont.drawChars( graphics, GameState.timerFont.toChars( this.countdown + "" ), 0 + ( this.width >> 1 ) - ( GameState.timerFont.stringWidth( this.countdown + "" ) >> 1 ), contentY + 45 - ( GameState.timerFont.getLineHeight() >> 1 ) );
						}
						else {
							this.drawPanelHalf( graphics, false );
							DrawUtil.drawImage( graphics, GameState.imageD, 0 + ( this.width >> 1 ) - ( GameState.imageD.getWidth() >> 1 ), contentY - this.panelHeight + ( this.panelHeight + 90 >> 1 ) - ( GameState.imageD.getHeight() >> 1 ) );
							GameState.timerFont.drawChars( graphics, GameState.timerFont.toChars( this.countdown + "" ), 0 + ( this.width >> 1 ) - ( GameState.timerFont.stringWidth( this.countdown + "" ) >> 1 ), contentY - this.panelHeight + ( this.panelHeight + 90 >> 1 ) - ( GameState.timerFont.getLineHeight() >> 1 ) );
						}
						if ( this.countdown <= 0 ) {
							this.animStep = 0;
							this.countdown = 0;
							this.state = 3;
							this.countdownStartTime = System.currentTimeMillis();
							break;
						}
						break;
					}
					case 3: {
						// Slides the badge, now showing 0, out to the left over animSteps + 1
						// frames before the first round.
						final int slideX = -( int )( ( float )this.width / this.animSteps * this.animStep );
						if ( this.variant == 1 ) {
							this.drawPanel( graphics );
							this.drawPanelHalf( graphics, true );
							DrawUtil.drawImage( graphics, GameState.imageD, slideX + ( this.width >> 1 ) - ( GameState.imageD.getWidth() >> 1 ), contentY + 45 - ( GameState.imageD.getHeight() >> 1 ) );
							GameState.timerFont.drawChars( graphics, GameState.timerFont.toChars( this.countdown + "" ), slideX + ( this.width >> 1 ) - ( GameState.timerFont.stringWidth( this.countdown + "" ) >> 1 ), contentY + 45 - ( GameState.timerFont.getLineHeight() >> 1 ) );
						}
						else {
							this.drawPanelHalf( graphics, false );
							DrawUtil.drawImage( graphics, GameState.imageD, slideX + ( this.width >> 1 ) - ( GameState.imageD.getWidth() >> 1 ), contentY - this.panelHeight + ( this.panelHeight + 90 >> 1 ) - ( GameState.imageD.getHeight() >> 1 ) );
							GameState.timerFont.drawChars( graphics, GameState.timerFont.toChars( this.countdown + "" ), slideX + ( this.width >> 1 ) - ( GameState.timerFont.stringWidth( this.countdown + "" ) >> 1 ), contentY - this.panelHeight + ( this.panelHeight + 90 >> 1 ) - ( GameState.timerFont.getLineHeight() >> 1 ) );
						}
						if ( this.animStep < this.animSteps ) {
							++this.animStep;
							break;
						}
						this.animStep = 0;
						this.state = 4;
						this.pauseOffset = 0L;
						break;
					}
					// Slides a new round's scene in from the right over nine frames; the round is
					// built on the first of these frames, guarded by flip.
					case 4: {
						this.drawCounter( graphics );
						this.drawTimer( graphics );
						if ( this.flip ) {
							if ( this.variant == 1 ) {
								this.buildRound();
							}
							else {
								this.buildOptions();
							}
							this.flip = !this.flip;
						}
						final int slideX = this.width - ( int )( ( float )this.width / this.animSteps * this.animStep );
						if ( this.variant == 1 ) {
							// Variant 1 shows label 201 above the icon rows while subPhase is 0.
							this.mode = 201;
							if ( this.subPhase == 0 ) {
								this.drawPanel( graphics );
								this.drawLabel( graphics, slideX, this.topY, this.panelHeight );
							}
							this.drawPanelHalf( graphics, true );
						}
						else {
							this.drawPanelHalf( graphics, false );
						}
						GameState.setSound( -1, 3 );
						this.drawSlide( graphics, slideX, contentY );
						if ( this.animStep < this.animSteps ) {
							++this.animStep;
							break;
						}
						this.animStep = 0;
						// State 5 begins with stateStart at -1, so the scene's own timer starts on
						// its first frame.
						this.state = 5;
						this.pauseOffset = 0L;
						this.stateStart = -1L;
						break;
					}
					// Holds the scene until its timer or a key moves on; drawSlide and its helpers
					// make that change. In variant 1's subPhase 2, drawSlide draws the whole
					// frame, so no panel is drawn here.
					case 5: {
						this.drawCounter( graphics );
						this.drawTimer( graphics );
						if ( this.variant == 1 && this.subPhase == 0 ) {
							this.drawPanel( graphics );
							this.drawLabel( graphics, 0, this.topY, this.panelHeight );
							this.drawPanelHalf( graphics, true );
							GameState.setSound( 4, 3 );
						}
						else if ( this.variant == 1 && this.subPhase == 4 ) {
							this.drawPanelHalf( graphics, false );
							GameState.setSound( 4, 3 );
						}
						else if ( this.variant == 1 && this.subPhase == 2 ) {
							GameState.setSound( 4, 3 );
						}
						else {
							this.drawPanelHalf( graphics, false );
							GameState.setSound( -1, 3 );
						}
						this.drawSlide( graphics, 0, contentY );
						break;
					}
					// Moves from the scene to the options: the scene slides out left while the
					// options slide in from the right, and in the second half the label bar grows
					// back by panelHeight / 4 per frame with the label clipped to it.
					case 6: {
						this.drawCounter( graphics );
						this.drawTimer( graphics );
						GameState.setSound( -1, 3 );
						final int barWidth = this.width + 4;
						if ( this.animStep >= this.animSteps >> 1 ) {
							final int barY = this.topY;
							int barHeight;
							if ( ( barHeight = ( int )( ( float )this.panelHeight / ( this.animSteps >> 1 ) * ( this.animStep - ( this.animSteps >> 1 ) ) ) ) <= 4 ) {
								barHeight = 4;
							}
							DrawUtil.tileFill( graphics, -2, barY, barWidth, barHeight, GameState.imageE );
							DrawUtil.pushClip( graphics );
							DrawUtil.clipRect( graphics, 0, barY + 2, this.width, barHeight - 4 );
							this.drawLabel( graphics, 0, this.topY - ( this.panelHeight - barHeight ) / 2, barHeight - 4 );
							DrawUtil.popClip( graphics );
							DrawUtil.tileFill( graphics, -2, barY + barHeight, barWidth, this.panelHeight - barHeight + 90, GameState.imageF );
						}
						else {
							DrawUtil.tileFill( graphics, -2, this.topY, barWidth, this.panelHeight + 90, GameState.imageF );
						}
						this.drawSlide( graphics, -( int )( ( float )this.width / this.animSteps * this.animStep ), contentY );
						this.drawOptions( graphics, this.width - ( int )( ( float )this.width / this.animSteps * this.animStep ), contentY );
						if ( this.animStep < this.animSteps ) {
							++this.animStep;
							break;
						}
						// The answer clock starts once the options are fully in. Clearing lastKey
						// keeps a key read before this frame from counting as the answer, and
						// subPhase returns to 0 for the next round.
						this.phaseStart = System.currentTimeMillis();
						this.pauseOffset = 0L;
						this.subPhase = 0;
						this.animStep = 0;
						this.state = 7;
						GameState.lastKey = -1;
						this.phaseStart = System.currentTimeMillis();
						break;
					}
					// Waits for an answer; drawTimer ends the wait with state 9 and no choice once
					// slideDurationB has passed.
					case 7: {
						this.drawCounter( graphics );
						this.drawTimer( graphics );
						GameState.setSound( -1, 3 );
						this.drawPanel( graphics );
						this.drawLabel( graphics, 0, this.topY, this.panelHeight );
						this.drawPanelHalf( graphics, true );
						this.drawOptions( graphics, 0, contentY );
						break;
					}
					// Shows the picked cell and the correct cell for animStepsLong + 1 frames
					// before moving on.
					case 8: {
						this.drawCounter( graphics );
						this.drawTimer( graphics );
						GameState.setSound( 4, 3 );
						this.drawPanel( graphics );
						this.drawLabel( graphics, 0, this.topY, this.panelHeight );
						this.drawPanelHalf( graphics, true );
						this.drawOptions( graphics, 0, contentY );
						if ( this.animStep < this.animStepsLong ) {
							++this.animStep;
							break;
						}
						this.state = 9;
						this.animStep = 0;
						break;
					}
					// Slides the options out, then scores the round and either builds the next one
					// in state 4 or closes the stage in state 10.
					case 9: {
						this.drawCounter( graphics );
						this.drawTimer( graphics );
						if ( this.variant == 1 ) {
							final int slideX = -( int )( ( float )this.width / this.animSteps * this.animStep );
							this.drawPanel( graphics );
							this.drawLabel( graphics, slideX, this.topY, this.panelHeight );
							this.drawPanelHalf( graphics, true );
							this.drawOptions( graphics, slideX, contentY );
						}
						else {
							final int barWidth = this.width + 4;
							if ( this.animStep < this.animSteps ) {
								final int barY = this.topY;
								int barHeight;
								// The label bar shrinks from panelHeight * 7 / 8 towards 4 pixels,
								// one eighth per frame.
								if ( ( barHeight = ( int )( ( float )this.panelHeight / this.animSteps * ( this.animSteps - this.animStep - 1 ) ) ) <= 4 ) {
									barHeight = 4;
								}
								DrawUtil.tileFill( graphics, -2, barY, barWidth, barHeight, GameState.imageE );
								DrawUtil.pushClip( graphics );
								DrawUtil.clipRect( graphics, 0, barY + 2, this.width, barHeight - 4 );
								this.drawLabel( graphics, 0, this.topY - ( this.panelHeight - barHeight ) / 2, barHeight - 4 );
								DrawUtil.popClip( graphics );
								DrawUtil.tileFill( graphics, -2, barY + barHeight, barWidth, this.panelHeight - barHeight + 90, GameState.imageF );
							}
							else {
								DrawUtil.tileFill( graphics, -2, this.topY, barWidth, this.panelHeight + 90, GameState.imageF );
							}
							final int slideX = -( int )( ( float )this.width / this.animSteps * this.animStep );
							GameState.setSound( -1, 3 );
							this.drawOptions( graphics, slideX, contentY );
						}
						if ( this.animStep < this.animSteps ) {
							++this.animStep;
							// roundDone turns true once animStep reaches animSteps - 1, blanking
							// the counter for the last frames before it changes.
							if ( this.animStep >= this.animSteps - 1 ) {
								this.roundDone = true;
							}
						}
						else {
							this.animStep = 0;
							// A timeout leaves choice at 0, which never equals target, so it
							// counts as wrong.
							if ( this.choice == this.target ) {
								++this.correctCount;
								this.resumed = false;
							}
							else {
								this.resumed = true;
							}
							// More rounds remain while currentRound is below totalRounds - 1 +
							// roundCount; in record type 0 the stage ends early once the shared
							// clock has gone below 0.
							if ( this.currentRound < this.totalRounds - 1 + this.roundCount ) {
								if ( GameGlobal.recordMode ) {
									if ( GameGlobal.recordType == 0 && GameGlobal.recordTime < 0 ) {
										this.state = 10;
										GameGlobal.pendingSave = true;
									}
									else {
										this.state = 4;
										++this.currentRound;
										// Toggling flip back to true makes the next state-4 frame
										// build a new round.
										this.flip = !this.flip;
										this.roundDone = false;
									}
								}
								else {
									this.state = 4;
									++this.currentRound;
									this.flip = !this.flip;
									this.roundDone = false;
								}
							}
							else {
								// Score is 100 / roundCount per correct answer, plus a bonus of
								// 100 / roundCount / 2 per second saved, divided by roundCount,
								// where time saved is slideDurationA per correct answer minus
								// penaltyTime. With 10 rounds, 8 correct, 4000 ms and 16000 ms
								// spent, that is 80 + 5 * 16 / 10 = 88, clamped to 0 to 100.
								final float bonus = 100.0f / this.roundCount / 2.0f * ( ( this.slideDurationA * this.correctCount - this.penaltyTime ) / 1000.0f ) / this.roundCount;
								this.score = ( int )( 100.0f / this.roundCount * this.correctCount );
								this.score = ( int )( this.score + bonus );
								if ( this.score > 100 ) {
									this.score = 100;
								}
								else if ( this.score < 0 ) {
									this.score = 0;
								}
								this.state = 10;
							}
							// In record type 2, a wrong answer ends the stage at once, scored by
							// the same formula on the answers so far.
							if ( GameGlobal.recordType == 2 && this.resumed && GameGlobal.recordMode ) {
								this.state = 10;
								GameGlobal.pendingSave = true;
								final float bonus = 100.0f / this.roundCount / 2.0f * ( ( this.slideDurationA * this.correctCount - this.penaltyTime ) / 1000.0f ) / this.roundCount;
								this.score = ( int )( 100.0f / this.roundCount * this.correctCount );
								this.score = ( int )( this.score + bonus );
								if ( this.score > 100 ) {
									this.score = 100;
								}
								else if ( this.score < 0 ) {
									this.score = 0;
								}
							}
							// choice goes back to 0 so the next round's state 7 waits for a new
							// key.
							this.choice = 0;
						}
						// pauseOffset is cleared on every frame of state 9, so pause time during
						// the slide-out is not carried into later clocks.
						this.pauseOffset = 0L;
						break;
					}
					// Closing mirrors the opening: the bars shrink in height over the first four
					// frames, then a horizontal bar shrinks to the centre, and state 11 follows
					// for checkFinished to see.
					case 10: {
						final int barWidth = this.width + 4;
						if ( this.animStep < this.animSteps >> 1 ) {
							if ( this.variant == 1 ) {
								int upperY = this.topY + ( this.panelHeight >> 1 ) - ( int )( ( float )( this.panelHeight >> 1 ) / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - this.animStep - 1 ) ) - 2;
								int upperHeight;
								if ( ( upperHeight = ( int )( ( float )this.panelHeight / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - this.animStep - 1 ) ) ) <= 4 ) {
									upperHeight = 4;
									upperY -= 2;
								}
								DrawUtil.tileFill( graphics, -2, upperY, barWidth, upperHeight, GameState.imageE );
								int lowerY = this.topY + this.panelHeight + 45 - ( int )( 45.0f / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - this.animStep - 1 ) ) - 2;
								int lowerHeight;
								if ( ( lowerHeight = ( int )( 90.0f / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - this.animStep - 1 ) ) ) <= 4 ) {
									lowerHeight = 4;
									lowerY -= 2;
								}
								DrawUtil.tileFill( graphics, -2, lowerY, barWidth, lowerHeight, GameState.imageF );
								if ( lowerHeight > 4 ) {
									DrawUtil.pushClip( graphics );
									DrawUtil.clipRect( graphics, 0, lowerY + 2, this.width, lowerHeight - 4 );
									DrawUtil.popClip( graphics );
								}
							}
							else {
								int barY = this.topY + ( this.panelHeight + 90 >> 1 ) - ( int )( ( float )( this.panelHeight + 90 >> 1 ) / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - this.animStep - 1 ) ) - 2;
								int barHeight;
								if ( ( barHeight = ( int )( ( float )( this.panelHeight + 90 ) / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - this.animStep - 1 ) ) ) <= 4 ) {
									barHeight = 4;
									barY -= 2;
								}
								DrawUtil.tileFill( graphics, -2, barY, barWidth, barHeight, GameState.imageF );
							}
							++this.animStep;
							break;
						}
						if ( this.variant == 1 ) {
							DrawUtil.tileFill( graphics, ( this.width >> 1 ) - barWidth / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - ( this.animStep - ( this.animSteps >> 1 ) ) - 1 ), this.topY + ( this.panelHeight >> 1 ) - 2, barWidth / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - ( this.animStep - ( this.animSteps >> 1 ) ) - 1 ) << 1, 4, GameState.imageE );
							DrawUtil.tileFill( graphics, ( this.width >> 1 ) - barWidth / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - ( this.animStep - ( this.animSteps >> 1 ) ) - 1 ), this.topY + this.panelHeight + 45 - 2, barWidth / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - ( this.animStep - ( this.animSteps >> 1 ) ) - 1 ) << 1, 4, GameState.imageF );
						}
						else {
							DrawUtil.tileFill( graphics, ( this.width >> 1 ) - barWidth / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - ( this.animStep - ( this.animSteps >> 1 ) ) - 1 ), this.topY + ( this.panelHeight + 90 >> 1 ) - 2, barWidth / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - ( this.animStep - ( this.animSteps >> 1 ) ) - 1 ) << 1, 4, GameState.imageF );
						}
						if ( this.animStep < this.animSteps - 1 ) {
							++this.animStep;
							break;
						}
						this.animStep = 0;
						this.state = 11;
						break;
					}
				}
				break;
			}
		}
		DrawUtil.popClip( graphics );
	}

	/**
	 * Covers the label-bar strip with imageE tiles, 2 pixels past each screen edge.
	 */
	private void drawPanel( final Graphics graphics ) {
		DrawUtil.tileFill( graphics, -2, this.topY, this.width + 4, this.panelHeight, GameState.imageE );
	}

	/**
	 * Draws the question label shifted by x. For textMode it centres the prefix, the icon of
	 * iconKind and the suffix, on two lines in layout 0 and on one line otherwise; other modes
	 * draw the getLabel text wrapped at topY, so y is not used for them.
	 */
	private void drawLabel( final Graphics graphics, final int x, int y, final int areaHeight ) {
		if ( this.mode == this.textMode ) {
			Image image;
			if ( this.iconKind == 0 ) {
				image = this.blankImage;
			}
			else if ( this.iconKind == 1 ) {
				image = this.sparkImage;
			}
			else if ( this.iconKind == 2 ) {
				image = this.arrowImage;
			}
			else if ( this.iconKind == 3 ) {
				image = this.bonusImage;
			}
			else if ( this.iconKind == 4 ) {
				image = this.starImage;
			}
			else {
				image = this.cherryImage;
			}
			final char[] prefixChars = GameState.smallFont.toChars( this.labelPrefix );
			final char[] suffixChars = GameState.smallFont.toChars( this.labelSuffix );
			final int prefixWidth = GameState.smallFont.measureText( prefixChars );
			final int suffixWidth = GameState.smallFont.measureText( suffixChars );
			// Layout 0 centres the prefix and icon together 10 pixels below y, and the suffix
			// alone 10 pixels lower.
			if ( this.layoutMode == 0 ) {
				y += 10;
				final int lineWidth = prefixWidth + image.getWidth();
				GameState.smallFont.drawChars( graphics, prefixChars, ( this.width >> 1 ) - ( lineWidth >> 1 ) + x, y - ( GameState.smallFont.lineHeight >> 1 ), 0 );
				DrawUtil.drawImage( graphics, image, ( this.width >> 1 ) - ( lineWidth >> 1 ) + x + ( prefixWidth + 0 ), y - ( image.getHeight() >> 1 ) );
				y += 10;
				GameState.smallFont.drawChars( graphics, suffixChars, ( this.width >> 1 ) - ( suffixWidth >> 1 ) + x, y - ( GameState.smallFont.lineHeight >> 1 ), 0 );
			}
			else {
				y += 8;
				final int lineWidth = prefixWidth + image.getWidth() + suffixWidth;
				GameState.smallFont.drawChars( graphics, prefixChars, ( this.width >> 1 ) - ( lineWidth >> 1 ) + x, y - ( GameState.smallFont.lineHeight >> 1 ), 0 );
				final int imageOffset = prefixWidth + 0;
				DrawUtil.drawImage( graphics, image, ( this.width >> 1 ) - ( lineWidth >> 1 ) + x + imageOffset, y - ( image.getHeight() >> 1 ) );
				final int suffixOffset = imageOffset + image.getWidth();
				GameState.smallFont.drawChars( graphics, suffixChars, ( this.width >> 1 ) - ( lineWidth >> 1 ) + x + suffixOffset, y - ( GameState.smallFont.lineHeight >> 1 ), 0 );
			}
		}
		else {
			GameState.smallFont.resetWrap();
			GameState.smallFont.drawWrapped( graphics, x, this.topY, this.width, areaHeight, 2, GameState.smallFont.wrapText( GameState.getLabel( this.mode ).toCharArray(), this.width, true ) );
		}
	}

	/**
	 * Fills the 90-pixel scene area with imageF; when lowerOnly is false, the fill also covers the
	 * label bar.
	 */
	private void drawPanelHalf( final Graphics graphics, final boolean lowerOnly ) {
		final int topY = this.topY;
		if ( lowerOnly ) {
			DrawUtil.tileFill( graphics, -2, topY + this.panelHeight, this.width + 4, 90, GameState.imageF );
		}
		else {
			DrawUtil.tileFill( graphics, -2, topY, this.width + 4, this.panelHeight + 90, GameState.imageF );
		}
	}

	/**
	 * Draws the round scene at offset x and y and runs its timers. Variant 1 hands off to drawReel
	 * and drawSlots by subPhase; the other variant draws a table of stacked icons under a box that
	 * closes, swaps to the changed arrays, and reopens.
	 */
	private void drawSlide( final Graphics graphics, final int x, final int y ) {
		if ( this.variant == 1 ) {
			final int panelY = this.topY;
			switch ( this.subPhase ) {
				case 0: {
					this.drawReel( graphics, x, panelY + this.panelHeight );
					return;
				}
				// Change-over: the label bar shrinks away during the first half while the table
				// slides in from the right and the icon rows slide out left; after nine frames,
				// subPhase 4 shows the table.
				case 2: {
					final int barWidth = this.width + 4;
					if ( this.animStep < this.animSteps >> 1 ) {
						final int barY = this.topY;
						int barHeight;
						if ( ( barHeight = ( int )( ( float )this.panelHeight / ( this.animSteps >> 1 ) * ( ( this.animSteps >> 1 ) - this.animStep - 1 ) ) ) <= 4 ) {
							barHeight = 4;
						}
						DrawUtil.tileFill( graphics, -2, barY, barWidth, barHeight, GameState.imageE );
						DrawUtil.pushClip( graphics );
						DrawUtil.clipRect( graphics, 0, barY + 2, this.width, barHeight - 4 );
						this.drawLabel( graphics, x, this.topY - ( this.panelHeight - barHeight ) / 2, barHeight - 4 );
						DrawUtil.popClip( graphics );
						DrawUtil.tileFill( graphics, -2, barY + barHeight, barWidth, this.panelHeight - barHeight + 90, GameState.imageF );
					}
					else {
						DrawUtil.tileFill( graphics, -2, this.topY, barWidth, this.panelHeight + 90, GameState.imageF );
					}
					this.drawSlots( graphics, this.width - ( int )( ( float )this.width / this.animSteps * this.animStep ), panelY );
					this.drawReel( graphics, -( int )( ( float )this.width / this.animSteps * this.animStep ), panelY + this.panelHeight );
					if ( this.animStep < this.animSteps ) {
						++this.animStep;
						return;
					}
					this.stateStart = -1L;
					this.animStep = 0;
					this.subPhase = 4;
					this.pauseOffset = 0L;
					return;
				}
				case 4: {
					// From here the label shows answerCode, the question about the table.
					this.mode = this.answerCode;
					this.drawSlots( graphics, x, panelY );
					break;
				}
			}
			return;
		}
		long elapsed;
		// In state 4 the scene is still sliding in, so elapsed stays 0 and stateStart stays -1 for
		// state 5 to start.
		if ( this.state == 4 ) {
			elapsed = 0L;
			this.stateStart = -1L;
		}
		else {
			if ( this.stateStart == -1L ) {
				this.stateStart = System.currentTimeMillis();
				this.pauseOffset = 0L;
			}
			elapsed = System.currentTimeMillis() - this.stateStart - this.pauseOffset;
		}
		float progress = 0.0f;
		int duration = 0;
		int boxX = 54;
		int boxY = 5;
		final int lidOpenY = -7 - this.panelShadowImage.getHeight();
		int lidY = -7;
		// Box position and lid height by subPhase: open at (94, 21) with the lid raised by its own
		// height, closed at (54, 5) with the lid at -7. subPhases 0 and 4 wait open for
		// waitDuration, 1 closes over 250 ms, 2 waits closed for 1500 ms, and 3 reopens.
		switch ( this.subPhase ) {
			case 0:
			case 4: {
				duration = GameScreen.waitDuration;
				boxX = 94;
				boxY = 21;
				lidY = lidOpenY;
				break;
			}
			case 1: {
				duration = 250;
				// progress runs from 0 to 100 over 250 ms at 0.4 per millisecond; at 125 ms it is
				// 50, which puts the box at (74, 13).
				progress = 0.4f * elapsed;
				if ( elapsed < 250L ) {
					boxX = ( int )( 94.0f + -0.4f * progress );
					boxY = ( int )( 21.0f + -0.16f * progress );
					lidY = ( int )( lidOpenY + ( -7 - lidOpenY ) / 100.0f * progress );
					break;
				}
				boxX = 54;
				boxY = 5;
				lidY = -7;
				break;
			}
			case 2: {
				duration = 1500;
				boxX = 54;
				boxY = 5;
				lidY = -7;
				break;
			}
			case 3: {
				duration = 250;
				// The reopening moves only while elapsed is under 125 ms, reaching about progress
				// 50, and after that the box is drawn fully open.
				progress = 0.4f * elapsed;
				if ( elapsed < 125L ) {
					boxX = ( int )( 54.0f + 0.4f * progress );
					boxY = ( int )( 5.0f + 0.16f * progress );
					lidY = ( int )( -7.0f + ( lidOpenY - -7 ) / 100.0f * progress );
					break;
				}
				boxX = 94;
				boxY = 21;
				lidY = lidOpenY;
				break;
			}
		}
		// The scene is laid out from a base 54 pixels left of the centre and 22 pixels above y.
		final int baseX = x + ( this.width >> 1 ) - 54;
		final int baseY = y + 90 - 112;
		// The side icon switches halfway through the closing and switches back halfway through the
		// reopening; while the box is closed, the right icon shows.
		switch ( this.subPhase ) {
			case 0:
			case 4: {
				this.iconState = 0;
				break;
			}
			case 1: {
				if ( elapsed >= duration / 2 ) {
					this.iconState = 1;
					break;
				}
				this.iconState = 0;
				break;
			}
			case 2: {
				this.iconState = 2;
				break;
			}
			case 3: {
				if ( elapsed < duration / 2 ) {
					this.iconState = 1;
					break;
				}
				this.iconState = 0;
				break;
			}
		}
		int[] ids;
		int[] counts;
		// The original arrays are shown until the box has closed, and the copies with swaps and
		// removals from subPhase 2 on, so the change happens out of sight.
		if ( this.subPhase < 2 ) {
			ids = this.slotIds;
			counts = this.slotCounts;
		}
		else {
			ids = this.slotIdsCopy;
			counts = this.slotCountsCopy;
		}
		// Offsets are fractions of the reel image size: each column steps a third of its width
		// right and a quarter of its height down, and each stack level steps a seventh right and a
		// sixth up.
		final int columnOffset = this.reelImage.getWidth() / 3;
		final int rowOffset = this.reelImage.getHeight() / 5;
		final int columnStepX = this.reelImage.getWidth() / 3;
		final int columnStepY = this.reelImage.getHeight() / 4;
		final int stackStepX = -( this.reelImage.getWidth() / 7 );
		final int stackStepY = this.reelImage.getHeight() / 6;
		DrawUtil.drawImage( graphics, this.tableImage, baseX + 20, baseY - 7 );
		final int backX = baseX + 24 + columnOffset;
		final int backY = baseY - 4 + 86 - this.reelImage.getHeight() + rowOffset;
		// Back row, positions 4 and 5, drawn first so the reel images and later rows cover it.
		// Each stack draws counts[kind] copies from the top level down; a count of 3 draws levels
		// 1, 0 and -1, so the lowest copy ends up on top.
		for ( int column = 0; column <= 1; ++column ) {
			if ( ids[column + 4] != -1 ) {
				Image icon;
				if ( ids[column + 4] == 0 ) {
					icon = this.blankImage;
				}
				else if ( ids[column + 4] == 1 ) {
					icon = this.sparkImage;
				}
				else if ( ids[column + 4] == 2 ) {
					icon = this.arrowImage;
				}
				else if ( ids[column + 4] == 3 ) {
					icon = this.bonusImage;
				}
				else if ( ids[column + 4] == 4 ) {
					icon = this.starImage;
				}
				else {
					icon = this.cherryImage;
				}
				for ( int level = counts[ids[column + 4]] - 2; level >= -1; --level ) {
					DrawUtil.drawImage( graphics, icon, backX + columnStepX * column - stackStepX * level - ( icon.getWidth() >> 1 ), backY + columnStepY * column - stackStepY * level - ( icon.getHeight() >> 3 ) * 5 );
				}
			}
		}
		DrawUtil.drawImage( graphics, this.reelImage, baseX + 24, baseY + 38 );
		final int middleX = baseX + 24 + columnOffset;
		final int middleY = baseY + 38 + rowOffset;
		for ( int column = 0; column <= 1; ++column ) {
			if ( ids[column + 2] != -1 ) {
				Image icon;
				if ( ids[column + 2] == 0 ) {
					icon = this.blankImage;
				}
				else if ( ids[column + 2] == 1 ) {
					icon = this.sparkImage;
				}
				else if ( ids[column + 2] == 2 ) {
					icon = this.arrowImage;
				}
				else if ( ids[column + 2] == 3 ) {
					icon = this.bonusImage;
				}
				else if ( ids[column + 2] == 4 ) {
					icon = this.starImage;
				}
				else {
					icon = this.cherryImage;
				}
				for ( int level = counts[ids[column + 2]] - 2; level >= -1; --level ) {
					DrawUtil.drawImage( graphics, icon, middleX + columnStepX * column - stackStepX * level - ( icon.getWidth() >> 1 ), middleY + columnStepY * column - stackStepY * level - ( icon.getHeight() >> 3 ) * 7 );
				}
			}
		}
		// The second reel image is drawn before the front row, positions 0 and 1, which is drawn
		// last.
		DrawUtil.drawImage( graphics, this.reelImage, baseX + 24, baseY + 15 );
		final int frontX = baseX + 24 + columnOffset;
		final int frontY = baseY + 15 + rowOffset;
		for ( int column = 0; column <= 1; ++column ) {
			if ( ids[column] != -1 ) {
				Image icon;
				if ( ids[column] == 0 ) {
					icon = this.blankImage;
				}
				else if ( ids[column] == 1 ) {
					icon = this.sparkImage;
				}
				else if ( ids[column] == 2 ) {
					icon = this.arrowImage;
				}
				else if ( ids[column] == 3 ) {
					icon = this.bonusImage;
				}
				else if ( ids[column] == 4 ) {
					icon = this.starImage;
				}
				else {
					icon = this.cherryImage;
				}
				for ( int level = counts[ids[column]] - 2; level >= -1; --level ) {
					DrawUtil.drawImage( graphics, icon, frontX + columnStepX * column - stackStepX * level - ( icon.getWidth() >> 1 ), frontY + columnStepY * column - stackStepY * level - ( icon.getHeight() >> 3 ) * 7 );
				}
			}
		}
		// the piece travelling between the coin spot and the table
		if ( this.subPhase == 1 ) {
			final int coinX = baseX + 54 - ( this.coinImage.getWidth() >> 3 ) * 12 + ( this.coinImage.getWidth() >> 1 );
			final int coinY = baseY + 112 - ( this.coinImage.getHeight() >> 3 ) * 9 + ( this.coinImage.getHeight() >> 1 );
			// Moves in a straight line with progress from the coin spot to the table, arriving at
			// progress 100.
			DrawUtil.drawImage( graphics, this.digitImageOne, ( int )( coinX + ( baseX + 27 + 24 - coinX ) / 100.0f * progress ) - ( this.digitImageOne.getWidth() >> 1 ), ( int )( coinY + ( baseY - 4 + 43 - coinY ) / 100.0f * progress ) - ( this.digitImageOne.getHeight() >> 1 ) );
		}
		else if ( this.subPhase == 3 ) {
			final int startX = baseX + 27 + 24;
			final int startY = baseY - 4 + 43;
			final int coinX = baseX + 54 - ( this.coinImage.getWidth() >> 3 ) * 12 + ( this.coinImage.getWidth() >> 1 );
			final int coinY = baseY + 112 - ( this.coinImage.getHeight() >> 3 ) * 9 + ( this.coinImage.getHeight() >> 1 );
			DrawUtil.drawImage( graphics, this.digitImageTwo, ( int )( startX + ( coinX - startX ) / 100.0f * progress ) - ( this.digitImageOne.getWidth() >> 1 ), ( int )( startY + ( coinY - startY ) / 100.0f * progress ) - ( this.digitImageOne.getHeight() >> 1 ) );
		}
		// The box goes over the table: top and bottom images 50 pixels apart, a filled body
		// between them with a 4-pixel left strip and a right edge line, then the lid.
		DrawUtil.drawImage( graphics, this.panelTopImage, baseX + boxX, baseY + boxY );
		DrawUtil.drawImage( graphics, this.panelBottomImage, baseX + boxX, baseY + boxY + 50 + this.panelTopImage.getHeight() );
		DrawUtil.setColor( graphics, 11846324 );
		DrawUtil.fillRect( graphics, baseX + boxX + 4, baseY + boxY + this.panelTopImage.getHeight(), this.panelTopImage.getWidth() - 4, 50 );
		DrawUtil.setColor( graphics, 10334120 );
		final int edgeX = baseX + boxX + this.panelTopImage.getWidth() - 1;
		final int edgeY = baseY + boxY + this.panelTopImage.getHeight();
		DrawUtil.drawLine( graphics, edgeX, edgeY, edgeX, edgeY + 50 );
		DrawUtil.setColor( graphics, 10334120 );
		DrawUtil.fillRect( graphics, baseX + boxX, baseY + boxY + this.panelTopImage.getHeight(), 4, 50 );
		DrawUtil.drawImage( graphics, this.panelShadowImage, baseX + 20, baseY + lidY );
		// The coin shows only while the box first waits open.
		if ( this.iconState == 0 ) {
			if ( this.subPhase == 0 ) {
				DrawUtil.drawImage( graphics, this.coinImage, baseX + 54 - ( this.coinImage.getWidth() >> 3 ) * 12, baseY + 112 - ( this.coinImage.getHeight() >> 3 ) * 9 );
			}
			DrawUtil.drawImage( graphics, this.leftIconImage, baseX - 9, baseY + 7 );
		}
		else if ( this.iconState == 1 ) {
			DrawUtil.drawImage( graphics, this.leftIconImage, baseX - 9, baseY + 7 );
		}
		else if ( this.iconState == 2 ) {
			DrawUtil.drawImage( graphics, this.rightIconImage, baseX + 16, baseY + 8 );
		}
		// Each sub-step ends once its duration has passed: the clock restarts for the next
		// subPhase, and after subPhase 4 the options follow in state 6.
		if ( elapsed > duration ) {
			this.stateStart = -1L;
			if ( this.subPhase != 4 ) {
				++this.subPhase;
				this.pauseOffset = 0L;
				return;
			}
			this.state = 6;
		}
	}

	/**
	 * Draws variant 1's icon rows in the 90-pixel scene area; in state 5 it ends them after 7000
	 * ms by moving to subPhase 2.
	 */
	private void drawReel( final Graphics graphics, final int x, final int y ) {
		Image image = null;
		long elapsed = 0L;
		int rowsHeight = 0;
		for ( int i = 0; i < this.reelCount; ++i ) {
			rowsHeight += this.reelLayout[( i << 2 ) + 3];
		}
		// Rows are spaced evenly, with gap equal to the free height divided by reelCount + 1;
		// three rows of 20-pixel icons give (90 - 60) / 4 = 7.
		final int gap = ( 90 - rowsHeight ) / ( this.reelCount + 1 );
		if ( this.state == 5 ) {
			if ( this.stateStart == -1L ) {
				this.stateStart = System.currentTimeMillis();
				this.pauseOffset = 0L;
			}
			elapsed = System.currentTimeMillis() - this.stateStart - this.pauseOffset;
		}
		int rowOffset = 0;
		for ( int row = 0; row < this.reelCount; ++row ) {
			switch ( this.reelLayout[row << 2] ) {
				case 0: {
					image = this.blankImage;
					break;
				}
				case 1: {
					image = this.sparkImage;
					break;
				}
				case 2: {
					image = this.arrowImage;
					break;
				}
				case 3: {
					image = this.bonusImage;
					break;
				}
				case 4: {
					image = this.starImage;
					break;
				}
				case 5: {
					image = this.cherryImage;
					break;
				}
			}
			int offsetX = 0;
			// Icons in a row overlap by 3 pixels and the row is centred; three 20-pixel icons span
			// 3 * 20 - 6 = 54 pixels.
			final int rowWidth = this.reelLayout[( row << 2 ) + 1] * this.reelLayout[( row << 2 ) + 2] - 3 * ( this.reelLayout[( row << 2 ) + 1] - 1 );
			final int startX = this.width - rowWidth >> 1;
			for ( int k = 0; k < this.reelLayout[( row << 2 ) + 1]; ++k ) {
				DrawUtil.drawImage( graphics, image, x + startX + offsetX, y + ( row + 1 ) * gap + rowOffset );
				offsetX += this.reelLayout[( row << 2 ) + 2] - 3;
			}
			rowOffset += this.reelLayout[( row << 2 ) + 3];
		}
		if ( elapsed >= 7000L ) {
			this.subPhase = 2;
			this.stateStart = -1L;
			this.pauseOffset = 0L;
		}
	}

	/**
	 * Draws reelSpecFull as three rows of two stacks under a box that is always open, in the same
	 * layout as drawSlide; in subPhase 4 it ends the scene after 5000 ms with state 6.
	 */
	private void drawSlots( final Graphics graphics, final int x, final int y ) {
		Image image = null;
		long elapsed = 0L;
		if ( this.subPhase == 4 ) {
			if ( this.stateStart == -1L ) {
				this.stateStart = System.currentTimeMillis();
				this.pauseOffset = 0L;
			}
			elapsed = System.currentTimeMillis() - this.stateStart - this.pauseOffset;
		}
		final int baseX = x + ( ( this.width >> 1 ) - 54 );
		// Callers pass the label-bar top here, so adding panelHeight puts the base at the same
		// place as drawSlide's, 22 pixels above the scene top.
		final int baseY = y + ( -22 + this.panelHeight );
		DrawUtil.drawImage( graphics, this.tableImage, baseX + 20, baseY - 7 );
		final int columnOffset = this.reelImage.getWidth() / 3;
		final int rowOffset = this.reelImage.getHeight() / 5;
		final int columnStepX = this.reelImage.getWidth() / 3;
		final int columnStepY = this.reelImage.getHeight() / 4;
		final int stackStepX = -( this.reelImage.getWidth() / 7 );
		final int stackStepY = this.reelImage.getHeight() / 6;
		final int backX = baseX + 24 + columnOffset;
		final int backY = baseY - 4 + 86 - this.reelImage.getHeight() + rowOffset;
		for ( int i = 0; i < 2; ++i ) {
			if ( this.reelSpecFull[i * 2] != -1 ) {
				switch ( this.reelSpecFull[i * 2] ) {
					case 0: {
						image = this.blankImage;
						break;
					}
					case 1: {
						image = this.sparkImage;
						break;
					}
					case 2: {
						image = this.arrowImage;
						break;
					}
					case 3: {
						image = this.bonusImage;
						break;
					}
					case 4: {
						image = this.starImage;
						break;
					}
					case 5: {
						image = this.cherryImage;
						break;
					}
				}
				for ( int level = this.reelSpecFull[i * 2 + 1] - 2; level >= -1; --level ) {
					DrawUtil.drawImage( graphics, image, backX + columnStepX * i - stackStepX * level - ( image.getWidth() >> 1 ), backY + columnStepY * i - stackStepY * level - ( image.getHeight() >> 3 ) * 5 );
				}
			}
		}
		DrawUtil.drawImage( graphics, this.reelImage, baseX + 24, baseY + 38 );
		final int middleX = baseX + 24 + columnOffset;
		final int middleY = baseY + 38 + rowOffset;
		for ( int k = 2; k < 4; ++k ) {
			if ( this.reelSpecFull[k * 2] != -1 ) {
				switch ( this.reelSpecFull[k * 2] ) {
					case 0: {
						image = this.blankImage;
						break;
					}
					case 1: {
						image = this.sparkImage;
						break;
					}
					case 2: {
						image = this.arrowImage;
						break;
					}
					case 3: {
						image = this.bonusImage;
						break;
					}
					case 4: {
						image = this.starImage;
						break;
					}
					case 5: {
						image = this.cherryImage;
						break;
					}
				}
				final int column = k - 2;
				for ( int level = this.reelSpecFull[k * 2 + 1] - 2; level >= -1; --level ) {
					DrawUtil.drawImage( graphics, image, middleX + columnStepX * column - stackStepX * level - ( image.getWidth() >> 1 ), middleY + columnStepY * column - stackStepY * level - ( image.getHeight() >> 3 ) * 7 );
				}
			}
		}
		DrawUtil.drawImage( graphics, this.reelImage, baseX + 24, baseY + 15 );
		final int frontX = baseX + 24 + columnOffset;
		final int frontY = baseY + 15 + rowOffset;
		for ( int l = 4; l < 6; ++l ) {
			if ( this.reelSpecFull[l * 2] != -1 ) {
				switch ( this.reelSpecFull[l * 2] ) {
					case 0: {
						image = this.blankImage;
						break;
					}
					case 1: {
						image = this.sparkImage;
						break;
					}
					case 2: {
						image = this.arrowImage;
						break;
					}
					case 3: {
						image = this.bonusImage;
						break;
					}
					case 4: {
						image = this.starImage;
						break;
					}
					case 5: {
						image = this.cherryImage;
						break;
					}
				}
				final int column = l - 4;
				for ( int level = this.reelSpecFull[l * 2 + 1] - 2; level >= -1; --level ) {
					DrawUtil.drawImage( graphics, image, frontX + columnStepX * column - stackStepX * level - ( image.getWidth() >> 1 ), frontY + columnStepY * column - stackStepY * level - ( image.getHeight() >> 3 ) * 7 );
				}
			}
		}
		final int lidY = -7 - this.panelShadowImage.getHeight();
		final int boxBaseX = baseX;
		final int boxBaseY = baseY;
		DrawUtil.drawImage( graphics, this.panelTopImage, boxBaseX + 94, boxBaseY + 21 );
		DrawUtil.drawImage( graphics, this.panelBottomImage, boxBaseX + 94, boxBaseY + 21 + 50 + this.panelTopImage.getHeight() );
		DrawUtil.setColor( graphics, 11846324 );
		DrawUtil.fillRect( graphics, boxBaseX + 94 + 4, boxBaseY + 21 + this.panelTopImage.getHeight(), this.panelTopImage.getWidth() - 4, 50 );
		DrawUtil.setColor( graphics, 10334120 );
		final int edgeX = boxBaseX + 94 + this.panelTopImage.getWidth() - 1;
		final int edgeY = boxBaseY + 21 + this.panelTopImage.getHeight();
		DrawUtil.drawLine( graphics, edgeX, edgeY, edgeX, edgeY + 50 );
		DrawUtil.setColor( graphics, 10334120 );
		DrawUtil.fillRect( graphics, boxBaseX + 94, boxBaseY + 21 + this.panelTopImage.getHeight(), 4, 50 );
		DrawUtil.drawImage( graphics, this.panelShadowImage, boxBaseX + 20, boxBaseY + lidY );
		DrawUtil.drawImage( graphics, this.panelShadowImage, boxBaseX + 20, boxBaseY + lidY );
		DrawUtil.drawImage( graphics, this.leftIconImage, boxBaseX - 9, boxBaseY + 7 );
		if ( elapsed >= 5000L ) {
			this.state = 6;
			this.stateStart = -1L;
			this.pauseOffset = 0L;
		}
	}

	/**
	 * Draws a three-by-three grid of cells centred 45 pixels into the scene, numbered 1 to 9 row
	 * by row. Cells show optionValues, or two symbols from spriteSheetA in variant 1's two-option
	 * rounds; spriteSheetB frames mark the picked cell and, after answering, the correct one.
	 */
	private void drawOptions( final Graphics graphics, final int x, final int y ) {
		final int gridX = x + ( this.width - GameState.spriteSheetB.frameWidth() >> 1 );
		final int gridY = y + 45 - ( GameState.spriteSheetB.frameHeight() >> 1 );
		final int stepX = GameState.spriteSheetB.frameWidth() + 5;
		final int stepY = GameState.spriteSheetB.frameHeight() + 5;
		int option = 1;
		// a yes/no question only shows the first two cells
		for ( int row = -1; row < 2; ++row ) {
			// The variant test comes before usedSlots in every check, so the other variant, which
			// never allocates usedSlots, never reads it.
			for ( int column = -1; column < 2 && ( option <= 2 || this.variant != 1 || !this.usedSlots[this.currentRound - 1] ); ++option, ++column ) {
				final int cellX = gridX + stepX * column;
				final int cellY = gridY + stepY * row;
				switch ( this.state ) {
					case 6:
					case 7: {
						if ( option == this.choice ) {
							GameState.spriteSheetB.drawFrame( graphics, 1, cellX, cellY );
						}
						else {
							GameState.spriteSheetB.drawFrame( graphics, 0, cellX, cellY );
						}
						// Option 1 of a two-option round breaks out of the switch so its symbol is
						// drawn after it; option 2 draws its own symbol.
						if ( option == 1 && this.variant == 1 && this.usedSlots[this.currentRound - 1] ) {
							break;
						}
						if ( option == 2 && this.variant == 1 && this.usedSlots[this.currentRound - 1] ) {
							GameState.spriteSheetA.drawFrame( graphics, 3, cellX + ( GameState.spriteSheetB.frameWidth() >> 1 ) - ( GameState.spriteSheetA.frameWidth() >> 1 ), cellY + ( GameState.spriteSheetB.frameHeight() >> 1 ) - ( GameState.spriteSheetA.frameHeight() >> 1 ) );
							continue;
						}
						GameState.hintFont.drawChars( graphics, GameState.hintFont.toChars( optionValues[option - 1] + "" ), cellX + ( GameState.spriteSheetB.frameWidth() >> 1 ) - ( GameState.hintFont.stringWidth( optionValues[option - 1] + "" ) >> 1 ), cellY + ( GameState.spriteSheetB.frameHeight() >> 1 ) - ( GameState.hintFont.getLineHeight() >> 1 ) );
						continue;
					}
					// After answering, the picked cell gets frame 1 and the correct one frames 2
					// and 4. A wrong pick adds frame 3 and a symbol; a right pick adds frame 4,
					// and for counting rounds the symbol below the switch.
					case 8:
					case 9: {
						if ( option == this.choice ) {
							GameState.spriteSheetB.drawFrame( graphics, 1, cellX, cellY );
						}
						else if ( option == this.target ) {
							GameState.spriteSheetB.drawFrame( graphics, 2, cellX, cellY );
							GameState.spriteSheetB.drawFrame( graphics, 4, cellX, cellY );
						}
						else {
							GameState.spriteSheetB.drawFrame( graphics, 0, cellX, cellY );
						}
						if ( option == 1 && this.variant == 1 && this.usedSlots[this.currentRound - 1] ) {
							GameState.spriteSheetA.drawFrame( graphics, 1, cellX + ( GameState.spriteSheetB.frameWidth() >> 1 ) - ( GameState.spriteSheetA.frameWidth() >> 1 ), cellY + ( GameState.spriteSheetB.frameHeight() >> 1 ) - ( GameState.spriteSheetA.frameHeight() >> 1 ) );
						}
						else if ( option == 2 && this.variant == 1 && this.usedSlots[this.currentRound - 1] ) {
							GameState.spriteSheetA.drawFrame( graphics, 3, cellX + ( GameState.spriteSheetB.frameWidth() >> 1 ) - ( GameState.spriteSheetA.frameWidth() >> 1 ), cellY + ( GameState.spriteSheetB.frameHeight() >> 1 ) - ( GameState.spriteSheetA.frameHeight() >> 1 ) );
						}
						else {
							GameState.hintFont.drawChars( graphics, GameState.hintFont.toChars( optionValues[option - 1] + "" ), cellX + ( GameState.spriteSheetB.frameWidth() >> 1 ) - ( GameState.hintFont.stringWidth( optionValues[option - 1] + "" ) >> 1 ), cellY + ( GameState.spriteSheetB.frameHeight() >> 1 ) - ( GameState.hintFont.getLineHeight() >> 1 ) );
						}
						if ( this.choice != this.target && this.choice == option ) {
							GameState.spriteSheetB.drawFrame( graphics, 3, cellX, cellY );
							if ( this.variant != 1 || !this.usedSlots[this.currentRound - 1] ) {
								GameState.spriteSheetA.drawFrame( graphics, 3, cellX + ( GameState.spriteSheetB.frameWidth() >> 1 ) - ( GameState.spriteSheetA.frameWidth() >> 1 ), cellY + ( GameState.spriteSheetB.frameHeight() >> 1 ) - ( GameState.spriteSheetA.frameHeight() >> 1 ) );
							}
						}
						if ( this.choice == this.target && this.choice == option ) {
							GameState.spriteSheetB.drawFrame( graphics, 4, cellX, cellY );
							if ( this.variant == 1 && this.usedSlots[this.currentRound - 1] ) {
								continue;
							}
							break;
						}
						continue;
					}
					default: {
						continue;
					}
				}
				// Reached only through the break statements above: option 1 of a two-option round,
				// or the correctly picked cell of a counting round.
				GameState.spriteSheetA.drawFrame( graphics, 1, cellX + ( GameState.spriteSheetB.frameWidth() >> 1 ) - ( GameState.spriteSheetA.frameWidth() >> 1 ), cellY + ( GameState.spriteSheetB.frameHeight() >> 1 ) - ( GameState.spriteSheetA.frameHeight() >> 1 ) );
			}
		}
	}

	/**
	 * Shows currentRound above roundSize over imageC, centred 32.5% of the background width from
	 * the right edge; once roundDone is set, it fills those rectangles with a plain colour
	 * instead.
	 */
	private void drawCounter( final Graphics graphics ) {
		GameGlobal.backgroundImage.getWidth();
		if ( !this.roundDone ) {
			DrawUtil.drawImage( graphics, GameState.imageC, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.325 ) - ( GameState.imageC.getWidth() >> 1 ), ( GameGlobal.backgroundImage.getHeight() >> 1 ) - GameState.imageC.getHeight() + this.headerY );
			GameState.numberFont.drawChars( graphics, GameState.numberFont.toChars( this.currentRound + "" ), this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.325 ) - ( GameState.numberFont.stringWidth( this.currentRound + "" ) >> 1 ), ( GameGlobal.backgroundImage.getHeight() >> 1 ) - ( GameState.imageC.getHeight() / 3 << 1 ) - GameState.numberFont.getLineHeight() + this.headerY );
			GameState.numberFont.drawChars( graphics, GameState.numberFont.toChars( this.roundSize + "" ), this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.325 ) - ( GameState.numberFont.stringWidth( this.roundSize + "" ) >> 1 ), ( GameGlobal.backgroundImage.getHeight() >> 1 ) - GameState.imageC.getHeight() / 3 + this.headerY );
		}
		else {
			DrawUtil.setColor( graphics, 16777215 );
			DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.325 ) - ( GameState.imageC.getWidth() >> 1 ), ( GameGlobal.backgroundImage.getHeight() >> 1 ) - GameState.imageC.getHeight() + this.headerY, GameState.imageC.getWidth(), GameState.imageC.getHeight() );
			DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.325 ) - ( GameState.numberFont.stringWidth( this.currentRound + "" ) >> 1 ), ( GameGlobal.backgroundImage.getHeight() >> 1 ) - ( GameState.imageC.getHeight() / 3 << 1 ) - GameState.numberFont.getLineHeight() + this.headerY, GameState.numberFont.stringWidth( this.currentRound + "" ), GameState.numberFont.getLineHeight() );
			DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.325 ) - ( GameState.numberFont.stringWidth( this.roundSize + "" ) >> 1 ), ( GameGlobal.backgroundImage.getHeight() >> 1 ) - GameState.imageC.getHeight() / 3 + this.headerY, GameState.numberFont.stringWidth( this.roundSize + "" ), GameState.numberFont.getLineHeight() );
		}
	}

	/**
	 * Updates and draws the 19-pixel timer bar inside imageB; in state 7 it also ends the round
	 * once slideDurationB has passed.
	 */
	private void drawTimer( final Graphics graphics ) {
		final long elapsed = System.currentTimeMillis() - this.phaseStart - this.pauseOffset;
		if ( this.state == 4 ) {
			if ( GameGlobal.recordMode && GameGlobal.recordType == 0 ) {
				// 0.00031666667 is 19 / 60000, so the bar fills as the 60-second record clock runs
				// down; with 30000 ms left the fill is 9.
				this.timerFill = ( int )( 0.00031666667f * ( 60000 - GameGlobal.recordTime ) );
			}
			else {
				this.timerFill = 0;
			}
		}
		else if ( this.state == 7 ) {
			if ( GameGlobal.recordMode && GameGlobal.recordType == 0 ) {
				// Record type 0 counts the shared clock down from the snapshot taken at the last
				// answer.
				GameGlobal.recordTime = this.savedTimeLeft - ( int )elapsed;
				this.timerFill = ( int )( 0.00031666667f * ( 60000 - GameGlobal.recordTime ) );
			}
			else {
				// Otherwise the bar fills in slideDurationA; with 4000 ms, an elapsed time of 2000
				// ms gives a fill of 9.
				this.timerFill = ( int )( 19.0f / this.slideDurationA * elapsed );
			}
			// Past slideDurationB, the round ends unanswered in state 9, skipping the reveal delay
			// of state 8.
			if ( elapsed > this.slideDurationB ) {
				if ( GameGlobal.recordMode && GameGlobal.recordType == 0 ) {
					this.savedTimeLeft = GameGlobal.recordTime;
				}
				this.state = 9;
				this.stateStart = -1L;
			}
		}
		// The bar has three bands of 6, 6 and 7 pixels, and the fill removes pixels from the top,
		// so a fill of 8 hides the first band and 2 pixels of the second. A full bar blinks in the
		// last band's colour.
		if ( this.timerFill > 19 ) {
			this.timerFill = 19;
		}
		if ( this.timerFill < 19 ) {
			if ( this.timerFill < 6 ) {
				DrawUtil.setColor( graphics, 56576 );
				DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.125 ) - ( GameState.imageB.getWidth() >> 1 ) + 2, ( GameGlobal.backgroundImage.getHeight() - GameState.imageB.getHeight() - GameState.imageC.getHeight() >> 1 ) + 2 + this.timerFill + this.headerY, 5, 6 - this.timerFill );
				DrawUtil.setColor( graphics, 16762368 );
				DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.125 ) - ( GameState.imageB.getWidth() >> 1 ) + 2, ( GameGlobal.backgroundImage.getHeight() - GameState.imageB.getHeight() - GameState.imageC.getHeight() >> 1 ) + 2 + 6 + this.headerY, 5, 6 );
				DrawUtil.setColor( graphics, 16711680 );
				DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.125 ) - ( GameState.imageB.getWidth() >> 1 ) + 2, ( GameGlobal.backgroundImage.getHeight() - GameState.imageB.getHeight() - GameState.imageC.getHeight() >> 1 ) + 2 + 6 + 6 + this.headerY, 5, 7 );
			}
			else if ( this.timerFill < 12 ) {
				DrawUtil.setColor( graphics, 16762368 );
				DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.125 ) - ( GameState.imageB.getWidth() >> 1 ) + 2, ( GameGlobal.backgroundImage.getHeight() - GameState.imageB.getHeight() - GameState.imageC.getHeight() >> 1 ) + 2 + 6 + ( this.timerFill - 6 ) + this.headerY, 5, 12 - this.timerFill );
				DrawUtil.setColor( graphics, 16711680 );
				DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.125 ) - ( GameState.imageB.getWidth() >> 1 ) + 2, ( GameGlobal.backgroundImage.getHeight() - GameState.imageB.getHeight() - GameState.imageC.getHeight() >> 1 ) + 2 + 6 + 6 + this.headerY, 5, 7 );
			}
			else {
				DrawUtil.setColor( graphics, 16711680 );
				DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.125 ) - ( GameState.imageB.getWidth() >> 1 ) + 2, ( GameGlobal.backgroundImage.getHeight() - GameState.imageB.getHeight() - GameState.imageC.getHeight() >> 1 ) + 2 + 6 + 6 + ( this.timerFill - 6 - 6 ) + this.headerY, 5, 19 - this.timerFill );
			}
		}
		else {
			if ( this.blinkOn2 ) {
				DrawUtil.setColor( graphics, 16711680 );
				DrawUtil.fillRect( graphics, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.125 ) - ( GameState.imageB.getWidth() >> 1 ) + 2, ( GameGlobal.backgroundImage.getHeight() - GameState.imageB.getHeight() - GameState.imageC.getHeight() >> 1 ) + 2 + this.headerY, 5, 19 );
			}
			if ( this.blinkCount == 1 ) {
				this.blinkOn2 = !this.blinkOn2;
			}
			this.blinkCount = ( this.blinkCount + 1 ) % 2;
		}
		DrawUtil.drawImage( graphics, GameState.imageB, this.width - ( int )( GameGlobal.backgroundImage.getWidth() * 0.125 ) - ( GameState.imageB.getWidth() >> 1 ), ( GameGlobal.backgroundImage.getHeight() - GameState.imageB.getHeight() - GameState.imageC.getHeight() >> 1 ) + this.headerY );
	}

	/**
	 * Builds a variant 1 round: rows of distinct kinds with 1 to 3 icons each, and a table of
	 * kinds and counts derived from them with random changes. The question is either two-option
	 * (target 2 when any row's table count is below its row count, else 1) or a nine-option count
	 * of the icons missing from the table.
	 */
	private void buildRound() {
		final int[] shuffled = new int[9];
		// Round as a percentage of roundSize; round 3 of 10 gives 30.
		final int progress = ( int )( 100.0f / this.roundSize * this.currentRound );
		this.resumed = false;
		this.reelCount = -1;
		Image icon = null;
		// on the first round, mark half of the rounds as yes/no questions
		if ( this.currentRound == this.totalRounds ) {
			this.usedSlots = new boolean[this.roundSize];
			for ( int i = 0; i < this.usedSlots.length; ++i ) {
				this.usedSlots[i] = true;
			}
			// Each pass clears one round that is still true, probing forward from a random start,
			// so exactly roundSize / 2 rounds become counting rounds and the rest stay two-option;
			// 5 rounds give 2 counting rounds.
			for ( int j = 0; j < this.roundSize / 2; ++j ) {
				int slot = DrawUtil.randomInt( 0, this.roundSize - 1 );
				while ( !this.usedSlots[slot] ) {
					slot = ( slot + 1 ) % this.roundSize;
				}
				this.usedSlots[slot] = false;
			}
		}
		int totalIcons;
		int maxShift;
		int minShift;
		int extraKinds;
		// Three tiers by progress (up to 30, 31 to 70, above 70) set the row count, the icon total
		// aimed for, the range of the random count shift, and how many new kinds the table adds.
		if ( progress >= 0 && progress <= 30 ) {
			if ( this.usedSlots[this.currentRound - 1] ) {
				totalIcons = 8;
				maxShift = 1;
				minShift = -2;
				extraKinds = 1;
			}
			else {
				totalIcons = 7;
				maxShift = 0;
				minShift = -1;
				extraKinds = 0;
			}
			this.reelCount = 3;
		}
		else if ( 31 <= progress && progress <= 70 ) {
			if ( this.usedSlots[this.currentRound - 1] ) {
				totalIcons = 10;
				maxShift = 0;
				minShift = -2;
				extraKinds = 2;
			}
			else {
				totalIcons = 9;
				maxShift = 0;
				minShift = -2;
				extraKinds = 1;
			}
			this.reelCount = 4;
		}
		else {
			if ( this.usedSlots[this.currentRound - 1] ) {
				totalIcons = 12;
				maxShift = 0;
				minShift = -1;
				extraKinds = 2;
			}
			else {
				totalIcons = 11;
				maxShift = 0;
				minShift = -3;
				extraKinds = 2;
			}
			this.reelCount = 4;
		}
		this.reelLayout = new int[this.reelCount << 2];
		for ( int k = 0; k < this.reelLayout.length; ++k ) {
			this.reelLayout[k] = -1;
		}
		final int[] kinds = new int[this.reelCount];
		for ( int l = 0; l < kinds.length; ++l ) {
			kinds[l] = -1;
		}
		int iconTotal = 0;
		for ( int row = 0; row < this.reelCount; ++row ) {
			int kind;
			// Kinds are drawn from 0 to 5 and probed forward until unused, so no two rows share a
			// kind.
			for ( kind = DrawUtil.randomInt( 0, 5 ); DrawUtil.contains( kinds, kind ); kind = ( kind + 1 ) % 6 ) {}
			this.reelLayout[row << 2] = kind;
			kinds[row] = kind;
			final int count = DrawUtil.randomInt( 1, 3 );
			iconTotal += count;
			this.reelLayout[( row << 2 ) + 1] = count;
			switch ( this.reelLayout[row << 2] ) {
				case 0: {
					icon = this.blankImage;
					break;
				}
				case 1: {
					icon = this.sparkImage;
					break;
				}
				case 2: {
					icon = this.arrowImage;
					break;
				}
				case 3: {
					icon = this.bonusImage;
					break;
				}
				case 4: {
					icon = this.starImage;
					break;
				}
				case 5: {
					icon = this.cherryImage;
					break;
				}
			}
			// Icon size is stored per row so that drawReel can space and centre the rows.
			this.reelLayout[( row << 2 ) + 2] = icon.getWidth();
			this.reelLayout[( row << 2 ) + 3] = icon.getHeight();
		}
		// Each pass moves iconTotal one step toward totalIcons. It changes adjustRow's count by
		// one while the count stays within 1 to 3, and otherwise moves adjustRow to the next row;
		// adjustRow starts at 1 or later.
		int adjustRow = DrawUtil.randomInt( 1, this.reelCount - 1 );
		while ( iconTotal != totalIcons ) {
			if ( iconTotal > totalIcons ) {
				if ( this.reelLayout[( adjustRow << 2 ) + 1] > 1 ) {
					this.reelLayout[( adjustRow << 2 ) + 1] = this.reelLayout[( adjustRow << 2 ) + 1] - 1;
				}
				else {
					adjustRow = ( adjustRow + 1 ) % this.reelCount;
				}
				--iconTotal;
			}
			if ( iconTotal < totalIcons ) {
				if ( this.reelLayout[( adjustRow << 2 ) + 1] < 3 ) {
					this.reelLayout[( adjustRow << 2 ) + 1] = this.reelLayout[( adjustRow << 2 ) + 1] + 1;
				}
				else {
					adjustRow = ( adjustRow + 1 ) % this.reelCount;
				}
				++iconTotal;
			}
		}
		// The table lists the rows' kinds and counts plus extraKinds new kinds with count 1, at
		// most 4 + 2 = 6 entries, matching the six table positions.
		this.reelSpec = new int[this.reelCount + extraKinds << 1];
		final int shift = DrawUtil.randomInt( minShift, maxShift );
		final int[] specKinds = new int[this.reelCount + extraKinds];
		for ( int i = 0; i < this.reelCount + extraKinds; ++i ) {
			this.reelSpec[i * 2] = -1;
			this.reelSpec[i * 2 + 1] = -1;
			specKinds[i] = -1;
		}
		for ( int i = 0; i < this.reelCount; ++i ) {
			this.reelSpec[i << 1] = this.reelLayout[i << 2];
			this.reelSpec[( i << 1 ) + 1] = this.reelLayout[( i << 2 ) + 1];
			specKinds[i] = this.reelLayout[i << 2];
		}
		for ( int i = this.reelCount; i < this.reelCount + extraKinds; ++i ) {
			int kind;
			for ( kind = DrawUtil.randomInt( 0, 5 ); DrawUtil.contains( specKinds, kind ); kind = ( kind + 1 ) % 6 ) {}
			specKinds[i] = kind;
			this.reelSpec[i << 1] = kind;
			this.reelSpec[( i << 1 ) + 1] = 1;
		}
		// remaining = shift - extraKinds steps are applied: each negative step lowers a random
		// entry by 1 or 2, floored at 1, and each positive step raises one by 1 or 2, capped at 3.
		// A shift of -2 with one extra kind makes three lowering steps.
		int remaining = shift - extraKinds;
		while ( remaining != 0 ) {
			if ( remaining < 0 ) {
				final int entry = DrawUtil.randomInt( 0, this.reelSpec.length / 2 - 1 );
				final int change = DrawUtil.randomInt( -2, -1 );
				this.reelSpec[( entry << 1 ) + 1] = ( ( this.reelSpec[( entry << 1 ) + 1] + change > 1 ) ? ( this.reelSpec[( entry << 1 ) + 1] + change ) : 1 );
				++remaining;
			}
			else {
				final int entry = DrawUtil.randomInt( 0, this.reelSpec.length / 2 - 1 );
				final int change = DrawUtil.randomInt( 1, 2 );
				this.reelSpec[( entry << 1 ) + 1] = ( ( this.reelSpec[( entry << 1 ) + 1] + change < 3 ) ? ( this.reelSpec[( entry << 1 ) + 1] + change ) : 3 );
				--remaining;
			}
		}
		this.reelSpecFull = new int[12];
		for ( int i = 0; i < this.reelSpecFull.length; ++i ) {
			this.reelSpecFull[i] = -1;
		}
		for ( int i = 0; i < this.reelSpec.length / 2; ++i ) {
			int slot;
			// Entries take random free positions, probing forward, so the table order differs from
			// the row order.
			for ( slot = DrawUtil.randomInt( 0, 5 ); this.reelSpecFull[slot * 2] != -1; slot = ( slot + 1 ) % 6 ) {}
			this.reelSpecFull[slot * 2] = this.reelSpec[i << 1];
			this.reelSpecFull[slot * 2 + 1] = this.reelSpec[( i << 1 ) + 1];
		}
		this.choice = 0;
		if ( this.usedSlots[this.currentRound - 1] ) {
			this.optionCount = 2;
			this.answerCode = 203;
			this.target = 1;
			for ( int i = 0; i < this.reelCount; ++i ) {
				if ( this.reelSpec[( i << 1 ) + 1] < this.reelLayout[( i << 2 ) + 1] ) {
					this.target = 2;
				}
			}
			this.optionOffset = 1;
		}
		else {
			// For counts, target starts as the total missing across rows, and a random cell
			// position 0 to 8 sets optionOffset so that this cell shows it. If the answer is below
			// the position, values start at 0 and target becomes answer + 1: answer 2 with
			// position 5 gives cell 3 showing 2, and answer 6 with position 2 gives offset 4 and
			// cell 3.
			this.optionCount = 9;
			this.answerCode = 202;
			this.target = 0;
			for ( int i = 0; i < this.reelCount; ++i ) {
				final int missing;
				if ( ( missing = this.reelLayout[( i << 2 ) + 1] - this.reelSpec[( i << 1 ) + 1] ) > 0 ) {
					this.target += missing;
				}
			}
			final int position = DrawUtil.randomInt( 0, 8 );
			this.optionOffset = this.target - position;
			if ( this.optionOffset < 0 ) {
				this.optionOffset = 0;
				++this.target;
			}
			else {
				this.target = position + 1;
			}
		}
		for ( int i = 0; i < this.optionCount; ++i ) {
			optionValues[i] = i + this.optionOffset;
		}
		// In record type 1, the options are dealt into random cells and target follows the correct
		// value to its new cell.
		if ( GameGlobal.recordMode && GameGlobal.recordType == 1 ) {
			for ( int i = 0; i < shuffled.length; ++i ) {
				shuffled[i] = -1;
			}
			int newTarget = 0;
			for ( int i = 0; i < this.optionCount; ++i ) {
				int position;
				do {
					position = DrawUtil.randomInt( 0, this.optionCount - 1 );
				} while ( shuffled[position] != -1 );
				shuffled[position] = optionValues[i];
				if ( i + 1 == this.target ) {
					newTarget = position + 1;
				}
			}
			this.target = newTarget;
			// The shuffled local array replaces the static optionValues, so every instance sees it
			// from now on.
			optionValues = shuffled;
		}
	}

	/**
	 * Builds a round for the other variant. It picks a level from progress and places a block of
	 * consecutive kinds on six positions with stack heights. It then derives the changed copies by
	 * swapping single icons and removing icons, takes the question and answer from levelTable's
	 * pattern, and lays out nine options around the answer.
	 */
	private void buildOptions() {
		final int[] shuffled = new int[9];
		this.resumed = false;
		int answer = 0;
		final int progress = ( int )( 100.0f / this.roundSize * this.currentRound );
		// The wait is 3000 ms; hard mode shortens it. Up to 30% it is 3000 ms, up to 80% 2300 ms,
		// and above that 2000 ms.
		GameScreen.waitDuration = 3000;
		if ( this.hardMode ) {
			if ( progress >= 0 && progress <= 30 ) {
				GameScreen.waitDuration = 3000;
			}
			else if ( 30 < progress && progress <= 80 ) {
				GameScreen.waitDuration = 2300;
			}
			else if ( 80 < progress && progress <= 100 ) {
				GameScreen.waitDuration = 2000;
			}
		}
		int level;
		// Level is progress / 10 - 1, at least 0: progress 55 gives level 4, and progress 100
		// gives level 9, the last row.
		if ( ( level = progress / 10 - 1 ) < 0 ) {
			level = 0;
		}
		final int kindCount = GameScreen.levelTable[level][1];
		// firstSlot keeps the block of kindCount kinds within 0 to 5; the block fills the first
		// positions, and ten random swaps then scatter it among all six.
		this.firstSlot = DrawUtil.randomInt( 0, 6 - kindCount + 1 - 1 );
		this.slotSpan = kindCount;
		for ( int j = 0; j < 6; ++j ) {
			this.slotIds[j] = -1;
		}
		for ( int k = 0; k < ( ( kindCount < 6 ) ? kindCount : 6 ); ++k ) {
			this.slotIds[k] = this.firstSlot + k;
		}
		this.shuffle( this.slotIds, 10, 6 );
		// Every kind gets a height of 1 to 3, including kinds not on the table.
		for ( int l = 0; l < 6; ++l ) {
			this.slotCounts[l] = DrawUtil.randomInt( 0, 2 ) + 1;
		}
		for ( int i = 0; i < 6; ++i ) {
			this.slotIdsCopy[i] = this.slotIds[i];
		}
		for ( int i = 0; i < 6; ++i ) {
			this.slotCountsCopy[i] = this.slotCounts[i];
		}
		int swapPairs = GameScreen.levelTable[level][2];
		if ( swapPairs != 0 ) {
			// A negative table value means a random number of swaps from 0 up to its magnitude; -2
			// gives 0, 1 or 2.
			if ( swapPairs < 0 ) {
				swapPairs = DrawUtil.randomInt( 0, 1 - swapPairs - 1 );
			}
			final int[] singles = new int[6];
			int singleCount = 0;
			// Only positions whose kind has height 1 can be exchanged. An odd count drops the last
			// one, and pairCount is the smaller of twice the swaps and that count; one swap with
			// three such positions gives pairCount 2.
			for ( int i = 0; i < 6; ++i ) {
				if ( this.slotIdsCopy[i] != -1 && this.slotCountsCopy[this.slotIdsCopy[i]] == 1 ) {
					singles[singleCount++] = i;
				}
			}
			if ( singleCount % 2 == 1 ) {
				--singleCount;
			}
			if ( singleCount <= 0 ) {
				this.pairCount = 0;
			}
			else {
				this.pairCount = ( ( swapPairs * 2 < singleCount ) ? ( swapPairs * 2 ) : singleCount );
				final int[] picked = new int[this.pairCount];
				for ( int i = 0; i < this.pairCount; ++i ) {
					picked[i] = singles[i];
				}
				// The picked positions are shuffled, then taken two at a time, and their kinds are
				// exchanged in slotIdsCopy.
				for ( int i = 0; i < 6; ++i ) {
					this.shuffle( picked, 10, this.pairCount );
				}
				for ( int i = 0; i < this.pairCount; i += 2 ) {
					final int first = picked[i];
					final int second = picked[i + 1];
					swap( this.slotIdsCopy, first, second );
				}
			}
		}
		int removals = GameScreen.levelTable[level][3];
		// A negative value means a random number of removals from 1 up to its magnitude; -3 gives
		// 1 to 3.
		if ( removals < 0 ) {
			removals = DrawUtil.randomInt( 0, -removals - 1 ) + 1;
		}
		this.extraCount = removals;
		int[][] taken;
		if ( this.extraCount == 0 ) {
			taken = null;
		}
		else {
			taken = new int[removals][];
			for ( int i = 0; i < removals; ++i ) {
				// Stops early when the block has no icons left, leaving extraCount at the number
				// of removals made.
				int left = 0;
				for ( int k = 0; k < this.slotSpan; ++k ) {
					left += this.slotCountsCopy[this.firstSlot + k];
				}
				if ( left <= 0 ) {
					this.extraCount = i;
					break;
				}
				final int[] entry = new int[2];
				int slot;
				// Picks a random kind in the block that still has icons. The amount is a random
				// value below its height but at least 1, so a height of 1 or 2 loses 1 and a
				// height of 3 loses 1 or 2.
				for ( slot = -1; slot == -1 || this.slotCountsCopy[slot] <= 0; slot = this.firstSlot + DrawUtil.randomInt( 0, this.slotSpan - 1 ) ) {}
				final int pick = DrawUtil.randomInt( 0, this.slotCountsCopy[slot] - 1 );
				final int amount = pick <= 0 ? 1 : pick;
				this.slotCountsCopy[slot] -= amount;
				entry[0] = slot;
				entry[1] = amount;
				taken[i] = entry;
			}
		}
		// Every pattern-0 row of levelTable has a negative removal value, and the first removal
		// never stops early because all block heights start at 1 or more, so taken[0] is always
		// set.
		this.patternKind = GameScreen.levelTable[level][0];
		switch ( this.patternKind ) {
			case 0: {
				this.iconKind = taken[0][0];
				answer = taken[0][1];
				this.mode = this.textMode;
				break;
			}
			case 1: {
				this.patternKind = 1;
				for ( int i = 0; i < this.extraCount; ++i ) {
					answer += taken[i][1];
				}
				this.mode = this.rangeMode;
				break;
			}
			case 2: {
				answer = this.pairCount;
				this.mode = this.countMode;
				break;
			}
			case 3: {
				// Pattern 3 sums the remaining heights of the kinds placed on the table.
				for ( int i = 0; i < 6; ++i ) {
					if ( this.slotIds[i] != -1 ) {
						answer += this.slotCountsCopy[this.slotIds[i]];
					}
				}
				this.mode = this.sumMode;
				break;
			}
		}
		this.optionCount = 9;
		// The nine options start up to 8 below the answer, at least 0, and are capped so the
		// largest shown value is 15; answer 5 with a random 7 starts at 0 and puts the answer in
		// cell 6.
		this.optionOffset = answer - DrawUtil.randomInt( 0, 8 );
		if ( this.optionOffset < 0 ) {
			this.optionOffset = 0;
		}
		else if ( this.optionOffset + 8 > 15 ) {
			this.optionOffset = 7;
		}
		this.target = answer - this.optionOffset + 1;
		for ( int i = 0; i < this.optionCount; ++i ) {
			optionValues[i] = i + this.optionOffset;
		}
		if ( GameGlobal.recordMode && GameGlobal.recordType == 1 ) {
			for ( int i = 0; i < shuffled.length; ++i ) {
				shuffled[i] = -1;
			}
			int newTarget = 0;
			for ( int i = 0; i < this.optionCount; ++i ) {
				int position;
				do {
					position = DrawUtil.randomInt( 0, this.optionCount - 1 );
				} while ( shuffled[position] != -1 );
				shuffled[position] = optionValues[i];
				if ( i + 1 == this.target ) {
					newTarget = position + 1;
				}
			}
			this.target = newTarget;
			optionValues = shuffled;
		}
		// Drops the removal records, which only feed the answer.
		for ( int i = 0; i < this.extraCount; ++i ) {
			taken[i] = null;
		}
	}

	/**
	 * Makes rounds random swaps among the first length entries, always between two different
	 * indices when length is above 1; a length of 0 does nothing.
	 */
	private void shuffle( final int[] array, final int rounds, final int length ) {
		if ( length == 0 ) {
			return;
		}
		for ( int i = 0; i < rounds; ++i ) {
			final int first = DrawUtil.randomInt( 0, length - 1 );
			int second;
			// When both picks are equal, the second index moves to the next one, wrapping at
			// length.
			if ( ( second = DrawUtil.randomInt( 0, length - 1 ) ) == first ) {
				second = ( first + 1 ) % length;
			}
			swap( array, first, second );
		}
	}

	private static void swap( final int[] array, final int first, final int second ) {
		final int value = array[second];
		array[second] = array[first];
		array[first] = value;
	}
}
