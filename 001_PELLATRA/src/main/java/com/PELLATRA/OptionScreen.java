/*
 * Runs one memory stage as a state machine that paintStage advances once per frame. After the
 * constructor and reset (or configure), phase 1 loads one image per paint behind a spinner. Phase
 * 2 first maps keys and touches for the current state and then draws it, moving through an opening
 * animation, a countdown and, for each round, a puzzle built by setupRowPuzzle (gameType 1) or
 * setupShelfPuzzle, a timed memorize scene, a 3x3 answer grid with a time gauge, and a result
 * view. Every animation shares the frame counter, every timer subtracts pausedTime (which
 * addElapsed feeds), and the values shown on the buttons live in the static answerValues. Once
 * state 11 is reached, finishStage marks the stage finished, and a later clearImages records the
 * score and switches screens.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One object holds both puzzle variants. gameType decides which setup, scene and question path
 * paintStage follows: 1 selects the row puzzle and any other value selects the shelf puzzle.
 */
final class OptionScreen {
   /**
    * Text id drawn as the stage title. The constructor picks a fixed id per game type, or in
    * challenge mode whatever ScreenManager.titleTextId already holds.
    */
   private int titleTextId;
   private int screenWidth;
   private int screenHeight;
   /**
    * 0 selects the tall layout, with a 100-pixel top panel and a two-line symbol question. Any
    * other value gives a 64-pixel panel and a one-line question.
    */
   private int orientation;
   /**
    * Y where the stage panels begin. It is refreshed on every paint from the header band's return
    * value, and every panel, scene and grid position is measured from it.
    */
   private int contentTop;
   /**
    * 1 while images load and 2 once the round state machine runs; paintStage draws nothing for any
    * other value. The field starts at 0, so reset has to be called before the first paint.
    */
   private int phase;
   /**
    * Index of the next image to load in phase 1. After the last asset it reaches 25, and phase
    * switches to 2.
    */
   private int loadStep;
   /**
    * Set only by finishStage once the stage reaches state 11. clearImages stores the score and
    * leaves the stage only while it is true.
    */
   private boolean finished;
   private Image imgLevelFrame;
   private Image imgGauge;
   private Image imgPanel;
   private Image imgSymbolC;
   private Image imgSymbolB;
   private Image imgSymbolD;
   private Image imgSymbolE;
   private Image imgReel;
   private Image imgSymbolA;
   private Image imgSymbolF;
   private Image imgCoin;
   private Image imgHintA;
   private Image imgHintB;
   private Image imgBase;
   private Image imgLabelTop;
   private Image imgLabelMid;
   private Image imgLabelRight;
   private Image imgLabelBottom;
   private Image imgBigNumber;
   private Image imgCounterPlate;
   /**
    * Round state machine: 0 opening transition, 1 to 3 countdown slide-in, run and slide-out, 4
    * puzzle slides in, 5 memorize scene, 6 answers slide in, 7 waiting for an answer, 8 result
    * shown, 9 slide-out and tally, 10 closing transition, 11 done.
    */
   private int state;
   /**
    * Round numbers are 1-based. The stage plays rounds startRound through startRound +
    * roundsToPlay - 1, while totalRounds sets the shown total, the difficulty progress and the
    * size of the yes/no table.
    */
   private int startRound;
   private int totalRounds;
   private int roundsToPlay;
   private int currentRound;
   /**
    * True when the next pass through state 4 must build a new puzzle. The constructor sets it,
    * state 4 turns it off after building, and state 9 turns it back on for the next round.
    */
   private boolean puzzlePending;
   /**
    * In challenge type 0 this is the shared time left when the current answer began. drawTimeGauge
    * subtracts the answer's elapsed time from it to rewrite ScreenManager.timeLeft.
    */
   private int timeBudget;
   /**
    * Text ids for the four shelf question kinds. setupShelfPuzzle copies one of them into
    * questionTextId according to the difficulty row's question type.
    */
   private int questionTotalTextId = 111;
   private int questionSwappedTextId = 114;
   private int questionSymbolTextId = 112;
   private int questionTakenTextId = 113;
   /**
    * Text id currently shown in the question panel. When it equals questionSymbolTextId,
    * drawQuestion lays out the split text around a symbol image instead of wrapping plain text.
    */
   private int questionTextId = 0;
   // the symbol question is split at '$', where the symbol image is drawn
   private String symbolQuestion = Game.fontList.getText(questionSymbolTextId);
   /**
    * Both halves are cut once, when the object is built. If the text had no '$', indexOf would
    * return -1 and substring(0, -1) would throw, so the text must contain the marker.
    */
   private String symbolQuestionPrefix = symbolQuestion.substring(0, symbolQuestion.indexOf(36));
   private String symbolQuestionSuffix = symbolQuestion.substring(symbolQuestion.indexOf(36) + 1, symbolQuestion.length());
   /**
    * Button number 1 to 9 that the player chose, or 0 while none has been chosen. State 9 sets it
    * back to 0 when it tallies the round.
    */
   private int selectedAnswer;
   /**
    * 1-based position in the answer grid of the button that holds the right value. It is not the
    * answer value itself.
    */
   private int correctAnswer;
   /**
    * Frame counter shared by every transition and by drawScene's slide step. Each state sets it
    * back to 0 when it hands over, so every animation starts at frame 0.
    */
   private int frame = 0;
   /**
    * Length of each slide. The opening and closing animations use half of it per part, which is 4
    * frames each at the value 8.
    */
   private int transitionFrames = 8;
   private int resultFrames = 10;
   /**
    * Correct answers so far. It is tallied in state 9 and feeds both parts of the score.
    */
   private int correctCount = 0;
   private int score = 0;
   /**
    * Milliseconds per answer that earn no time bonus. The gauge fills at targetTime and the round
    * times out at timeLimit; the constructor sets both from hardMode.
    */
   private int targetTime;
   private int timeLimit;
   private long answerStartTime;
   /**
    * Pause-adjusted timestamp of a correct press. Only correct answers add answerTime -
    * answerStartTime to totalAnswerTime.
    */
   private long answerTime;
   private long totalAnswerTime = 0L;
   /**
    * Pause time gathered since the current timer started, and every timer subtracts it from its
    * elapsed time. Each place that starts a new timer zeroes it, so a pause that happened before
    * that start is not taken off the new timer.
    */
   private long pausedTime = 0L;
   private int gameType;
   private boolean hardMode;
   /**
    * Step of the memorize scene. The row puzzle uses 0 (rows), 2 (slide) and 4 (shelf); the shelf
    * puzzle runs 0 to 4 in order.
    */
   private int sceneStep = 0;
   /**
    * Static, so the value chosen by the latest setupShelfPuzzle carries over to any later instance
    * until the next setup writes it again.
    */
   private static int showDuration = 3000;
   /**
    * -1 means the scene timer is not running. The next drawScene, drawRows or drawShelf call that
    * needs the timer records the current time.
    */
   private long sceneStartTime = -1L;
   /**
    * 0, 1 or 2; picks which character image drawScene draws. It is recomputed every frame from
    * sceneStep and the elapsed time.
    */
   private int characterPose = 0;
   /**
    * When set, drawRoundCounter paints over the round numbers instead of drawing them. It is set
    * near the end of state 9's slide and cleared when the next round starts.
    */
   private boolean hideRoundInfo = false;
   private boolean playStartSound = true;
   /**
    * Height returned by the top bar on each paint. The round counter and gauge are shifted down by
    * it.
    */
   private int topOffset;
   private int spinnerFrame = 0;
   private int countdownSeconds = 3;
   /**
    * Whole seconds still to count, as computed in state 2. It is also the number drawn while the
    * plate slides out in state 3.
    */
   private int countdownRemaining;
   private long countdownStart = 0L;
   private boolean lastAnswerWrong = false;
   private int blinkCounter = 0;
   /**
    * Gauge pixels used up, from 0 to 75.
    */
   private int gaugeLevel;
   private boolean gaugeBlinkOn = false;
   private int panelHeight;
   /**
    * Button hit by a touch while state 7 was drawn, or -1 for none. Input handling runs before
    * drawing, so the touch is turned into a number key at the start of the next paint.
    */
   private int touchedButton = -1;
   // per level: question type, symbol kinds, swaps, takes (negative values mean "random up to")
   private static final int[][] DIFFICULTY_TABLE = new int[][]{{0, 3, 0, -2}, {2, 3, -2, 0}, {1, 4, 1, -5}, {0, 4, 0, -3}, {2, 4, -3, 0}, {3, 3, 0, -3}, {1, 5, 2, -5}, {0, 4, 0, -4}, {2, 5, -2, 0}, {3, 4, 0, -3}};
   /**
    * Number of shelf slots whose symbols were exchanged, two per swap. It is also the answer to
    * the swap question.
    */
   private int swapCount;
   private int takeCount;
   /**
    * Symbol id named in the symbol question; it is taken from the first take.
    */
   private int askedSymbol;
   private int questionType;
   private int answerCount;
   /**
    * Indexed by slot: the symbol id in each of the six shelf slots, or -1 for an empty slot.
    * symbolCounts below is indexed by symbol id instead, so the scene looks a slot's count up
    * through its symbol.
    */
   private int[] shelfSymbols = new int[6];
   private int[] symbolCounts = new int[6];
   /**
    * State of the shelf after the changes. These are copies of the two arrays above with swaps and
    * takes applied, and drawScene shows them from sceneStep 2 on.
    */
   private int[] finalShelfSymbols = new int[6];
   private int[] finalSymbolCounts = new int[6];
   /**
    * Shelf puzzles use the consecutive symbol ids firstSymbol to firstSymbol + symbolKinds - 1.
    */
   private int firstSymbol;
   private int symbolKinds;
   /**
    * Value shown on button 1. Button n shows answerBase + n - 1, unless challenge type 1 shuffles
    * the values.
    */
   private int answerBase;
   // four ints per row: symbol, count, image width, image height
   private int[] rowData;
   private int rowCount;
   // two ints per entry: symbol, count
   private int[] shownPairs;
   /**
    * Twelve ints: six shelf slots with a symbol and a count each, and symbol -1 for an empty slot.
    * It is built from shownPairs for the row puzzle's follow-up shelf.
    */
   private int[] shelfPairs;
   /**
    * One entry per round of totalRounds, indexed by currentRound - 1. True marks a yes/no round
    * with two buttons, and false marks a counting round with nine.
    */
   private boolean[] yesNoRounds;
   /**
    * Question text shown once the row puzzle's shelf appears. It is 203 for yes/no rounds and 202
    * for counting rounds.
    */
   private int followupTextId;
   /**
    * Static and shared. Each setup writes the values for buttons 1 to 9 here, and challenge type 1
    * swaps in a new shuffled array.
    */
   private static int[] answerValues = new int[9];

   /**
    * Stores the round range and, in challenge type 0, takes the shared time budget. Outside
    * challenge mode it uses its own title id and also publishes it to ScreenManager. Answer timing
    * is a 3000 ms target and 6000 ms limit in hard mode, and 4000 ms and 8000 ms otherwise. Size,
    * orientation and images arrive later through reset or configure and paintStage.
    */
   OptionScreen(int startRound, int roundsToPlay, int totalRounds, boolean hardMode, int gameType) {
      this.startRound = startRound;
      this.currentRound = startRound;
      this.totalRounds = totalRounds;
      this.roundsToPlay = roundsToPlay;
      if(ScreenManager.challengeMode && ScreenManager.challengeType == 0) {
         this.timeBudget = ScreenManager.timeLeft;
      }

      this.puzzlePending = true;
      this.pausedTime = 0L;
      this.hardMode = hardMode;
      this.gameType = gameType;
      if(this.gameType == 1) {
         if(!ScreenManager.challengeMode) {
            this.titleTextId = 175;
            ScreenManager.titleTextId = 175;
         } else {
            this.titleTextId = ScreenManager.titleTextId;
         }

         if(hardMode) {
            this.targetTime = 3000;
            this.timeLimit = 6000;
         } else {
            this.targetTime = 4000;
            this.timeLimit = 8000;
         }
      } else {
         if(!ScreenManager.challengeMode) {
            this.titleTextId = 110;
            ScreenManager.titleTextId = 110;
         } else {
            this.titleTextId = ScreenManager.titleTextId;
         }

         if(hardMode) {
            this.targetTime = 3000;
            this.timeLimit = 6000;
         } else {
            this.targetTime = 4000;
            this.timeLimit = 8000;
         }
      }

      Game.stageActive = true;
   }

   /**
    * Adds Game.pauseDuration to pausedTime, so every running timer leaves out the time spent
    * paused.
    */
   public final void addElapsed(int elapsed) {
      this.pausedTime += Game.pauseDuration;
   }

   /**
    * Applies a new screen size and orientation without restarting the stage. Panel height follows
    * orientation the same way as in reset.
    */
   public final void configure(int width, int height, int orientation) {
      this.screenWidth = width;
      this.screenHeight = height;
      this.orientation = orientation;
      this.panelHeight = this.orientation == 0?100:64;
   }

   /**
    * Restarts from loading: phase 1, loadStep 0 and state 0, with size and orientation read from
    * Game. Images already held are kept, because each load step only loads what is still null.
    */
   public final void reset() {
      this.screenWidth = Game.getViewWidth();
      this.screenHeight = Game.getViewHeight();
      this.orientation = Game.getOrientation();
      this.panelHeight = this.orientation == 0?100:64;
      this.loadStep = 0;
      this.phase = 1;
      this.finished = false;
      Game.fontList.reset();
      this.state = 0;
   }

   /**
    * Drops the stage's image references, including the shared ones in Game. If finishStage has
    * already marked the stage finished, it also records the score and switches to the next screen.
    */
   public final void clearImages() {
      this.imgCoin = null;
      this.imgHintA = null;
      this.imgHintB = null;
      this.imgBase = null;
      this.imgLabelTop = null;
      this.imgLabelMid = null;
      this.imgLabelRight = null;
      this.imgLabelBottom = null;
      this.imgBigNumber = null;
      this.imgCounterPlate = null;
      this.imgReel = null;
      this.imgLevelFrame = null;
      this.imgGauge = null;
      this.imgPanel = null;
      this.imgSymbolD = null;
      this.imgSymbolC = null;
      this.imgSymbolB = null;
      this.imgSymbolE = null;
      this.imgSymbolA = null;
      this.imgSymbolF = null;
      Game.tileImage = null;
      Game.iconBlock9 = null;
      Game.digitSprite = null;
      Game.tallSprite = null;
      Game.iconBlock8 = null;
      // Scores are stored only after finishStage has set finished. Called earlier, this method
      // only releases the images.
      if(this.finished) {
         if(!ScreenManager.challengeMode) {
            if(this.gameType == 1) {
               int count;
               // Keeps at most ten scores per game and level. Below ten it appends. Otherwise it
               // shifts entries 1 to 9 down one place and writes the new score at index 9,
               // dropping the oldest. The count still rises past ten: 10 becomes 11 while the list
               // stays ten long.
               if((count = Game.historyCountsB[Game.gameIndex][Game.levelIndex]) < 10) {
                  Game.historyScoresB[Game.gameIndex][Game.levelIndex][count] = this.score;
                  Game.historyAssistB[Game.gameIndex][Game.levelIndex][count] = Game.assistMode;
                  ++Game.historyCountsB[Game.gameIndex][Game.levelIndex];
               } else {
                  for(int i = 0; i < 9; ++i) {
                     Game.historyScoresB[Game.gameIndex][Game.levelIndex][i] = Game.historyScoresB[Game.gameIndex][Game.levelIndex][i + 1];
                     Game.historyAssistB[Game.gameIndex][Game.levelIndex][i] = Game.historyAssistB[Game.gameIndex][Game.levelIndex][i + 1];
                  }

                  Game.historyScoresB[Game.gameIndex][Game.levelIndex][9] = this.score;
                  Game.historyAssistB[Game.gameIndex][Game.levelIndex][9] = Game.assistMode;
                  Game.historyCountsB[Game.gameIndex][Game.levelIndex] = count + 1;
               }

               // Slot 0 of the last-score table is split by hardMode, so normal and hard runs keep
               // separate latest scores.
               if(!this.hardMode) {
                  Game.lastScoresB[Game.gameIndex][Game.levelIndex][0] = this.score;
               } else {
                  Game.lastHardScoresB[Game.gameIndex][Game.levelIndex][0] = this.score;
               }
            } else {
               int count;
               if((count = Game.historyCountsA[Game.gameIndex][Game.levelIndex]) < 10) {
                  Game.historyScoresA[Game.gameIndex][Game.levelIndex][count] = this.score;
                  Game.historyAssistA[Game.gameIndex][Game.levelIndex][count] = Game.assistMode;
                  ++Game.historyCountsA[Game.gameIndex][Game.levelIndex];
               } else {
                  for(int i = 0; i < 9; ++i) {
                     Game.historyScoresA[Game.gameIndex][Game.levelIndex][i] = Game.historyScoresA[Game.gameIndex][Game.levelIndex][i + 1];
                     Game.historyAssistA[Game.gameIndex][Game.levelIndex][i] = Game.historyAssistA[Game.gameIndex][Game.levelIndex][i + 1];
                  }

                  Game.historyScoresA[Game.gameIndex][Game.levelIndex][9] = this.score;
                  Game.historyAssistA[Game.gameIndex][Game.levelIndex][9] = Game.assistMode;
                  Game.historyCountsA[Game.gameIndex][Game.levelIndex] = count + 1;
               }

               if(!this.hardMode) {
                  Game.lastScoresA[Game.gameIndex][Game.levelIndex][0] = this.score;
               } else {
                  Game.lastHardScoresA[Game.gameIndex][Game.levelIndex][0] = this.score;
               }
            }

            // Scores are saved before the stage leaves for screen 203 and clears stageRunning.
            ScoreStore.save();
            ScreenManager.prepareScreen(203);
            ScreenManager.showScreen(203);
            ScreenManager.stageRunning = false;
            return;
         }

         // In challenge mode the score only goes into the challenge's own slot, and nothing is
         // written to the history tables.
         ScreenManager.challengeScores[ScreenManager.challengeIndex] = this.score;
         ScreenManager.prepareScreen(206);
         ScreenManager.showScreen(206);
         ScreenManager.stageRunning = false;
      }

   }

   /**
    * Once the closing animation has reached state 11, returns 3 and switches Game to main state 3,
    * sub-state 2. In any other state it returns -1 and changes nothing. It must run before
    * clearImages for the score to be saved.
    */
   public final int finishStage() {
      if(this.state == 11) {
         Game.running = false;
         Game.mainState = 3;
         Game.subState = 2;
         ScreenManager.returnToMenu = true;
         this.finished = true;
         return 3;
      } else {
         return -1;
      }
   }

   /**
    * Called once per frame. All of the stage's work happens here, including input handling, timing
    * and state changes, inside a clip to the screen that is restored at the end.
    */
   public final void paintStage(Graphics graphics) {
      DrawUtil.pushClip(graphics);
      DrawUtil.clipRect(graphics, 0, 0, this.screenWidth, this.screenHeight);
      // The header and top bar are drawn every frame, and their return values set contentTop and
      // topOffset, which all later drawing depends on.
      this.contentTop = ScreenManager.paintHeaderBand(graphics, false, false);
      this.topOffset = ScreenManager.paintTopBar(graphics);
      Game.fontList.drawBlock(graphics, this.titleTextId, this.screenWidth >> 5, Game.fontList.ascent / 3 + this.topOffset, this.screenWidth, 4, 0);
      if(!ScreenManager.challengeMode) {
         if(Game.assistMode) {
            // The badge sits right after the title text: its x is the title's left margin plus the
            // title's width, and it is centered vertically on the font ascent.
            int badgeX = (this.screenWidth >> 5) + Game.fontList.charsWidth(Game.getString(this.titleTextId).toCharArray());
            int badgeY = Game.fontList.ascent / 3 + ((Game.fontList.ascent - ScreenManager.titleBadge.getHeight() >> 1) + this.topOffset);
            DrawUtil.drawImage(graphics, ScreenManager.titleBadge, badgeX, badgeY);
         }
      } else if(Game.assistMode && ScreenManager.challengeType != 3) {
         int badgeX = (this.screenWidth >> 5) + Game.fontList.charsWidth(Game.getString(this.titleTextId).toCharArray());
         int badgeY = Game.fontList.ascent / 3 + ((Game.fontList.ascent - ScreenManager.titleBadge.getHeight() >> 1) + this.topOffset);
         DrawUtil.drawImage(graphics, ScreenManager.titleBadge, badgeX, badgeY);
      }

      switch(this.phase) {
      case 1:
         // images are loaded one per frame while a spinner is shown
         switch(this.loadStep) {
         case 0:
            // Each step checks for null first, so shared Game images still held from earlier are
            // not loaded again.
            if(Game.iconBlock9 == null) {
               Game.iconBlock9 = Assets.loadIcon(64, 16);
            }
            break;
         case 1:
            if(Game.digitSprite == null) {
               Game.digitSprite = new Sprite(62, 16, 4, 1);
            }
            break;
         case 2:
            if(Game.tallSprite == null) {
               Game.tallSprite = new Sprite(63, 16, 1, 5);
            }
            break;
         case 3:
            if(Game.iconBlock8 == null) {
               Game.iconBlock8 = Assets.loadIcon(65, 16);
            }
            break;
         case 4:
            if(Game.tileImage == null) {
               Game.tileImage = Assets.loadIcon(67, 16);
            }
            break;
         case 5:
            if(this.imgLevelFrame == null) {
               this.imgLevelFrame = Assets.loadIcon(112, 20);
            }
            break;
         case 6:
            if(this.imgGauge == null) {
               this.imgGauge = Assets.loadIcon(113, 20);
            }
            break;
         case 7:
            if(this.imgPanel == null) {
               this.imgPanel = Assets.loadIcon(114, 20);
            }
            break;
         case 8:
            if(this.imgSymbolD == null) {
               this.imgSymbolD = Assets.loadIcon(118, 20);
            }
            break;
         case 9:
            if(this.imgCoin == null) {
               this.imgCoin = Assets.loadIcon(102, 20);
            }
            break;
         case 10:
            if(this.imgHintA == null) {
               this.imgHintA = Assets.loadIcon(103, 20);
            }
            break;
         case 11:
            if(this.imgHintB == null) {
               this.imgHintB = Assets.loadIcon(104, 20);
            }
            break;
         case 12:
            if(this.imgBase == null) {
               this.imgBase = Assets.loadIcon(105, 20);
            }
            break;
         case 13:
            if(this.imgLabelTop == null) {
               this.imgLabelTop = Assets.loadIcon(106, 20);
            }
            break;
         case 14:
            if(this.imgLabelMid == null) {
               this.imgLabelMid = Assets.loadIcon(107, 20);
            }
            break;
         case 15:
            if(this.imgLabelRight == null) {
               this.imgLabelRight = Assets.loadIcon(108, 20);
            }
            break;
         case 16:
            if(this.imgLabelBottom == null) {
               this.imgLabelBottom = Assets.loadIcon(109, 20);
            }
            break;
         case 17:
            if(this.imgBigNumber == null) {
               this.imgBigNumber = Assets.loadIcon(110, 20);
            }
            break;
         case 18:
            if(this.imgCounterPlate == null) {
               this.imgCounterPlate = Assets.loadIcon(111, 20);
            }
            break;
         case 19:
            if(this.imgSymbolC == null) {
               this.imgSymbolC = Assets.loadIcon(115, 20);
            }
            break;
         case 20:
            if(this.imgSymbolB == null) {
               this.imgSymbolB = Assets.loadIcon(116, 20);
            }
            break;
         case 21:
            if(this.imgSymbolE == null) {
               this.imgSymbolE = Assets.loadIcon(117, 20);
            }
            break;
         case 22:
            if(this.imgReel == null) {
               this.imgReel = Assets.loadIcon(119, 20);
            }
            break;
         case 23:
            if(this.imgSymbolA == null) {
               this.imgSymbolA = Assets.loadIcon(120, 20);
            }
            break;
         case 24:
            if(this.imgSymbolF == null) {
               this.imgSymbolF = Assets.loadIcon(121, 20);
            }
            break;
         default:
            break;
         }

         // After step 24 the next paint runs phase 2. pausedTime is zeroed so that pauses during
         // loading are not taken off later timers.
         ++this.loadStep;
         if(this.loadStep > 24) {
            this.phase = 2;
            this.pausedTime = 0L;
         }

         // The spinner frame advances once per paint, wrapping at the sprite's frame count.
         DrawUtil.drawImage(graphics, Game.progressFrame, this.screenWidth - Game.progressFrame.getWidth() >> 1, this.screenHeight - Game.progressFrame.getHeight() >> 1);
         Game.spinnerSprite.drawFrame(graphics, this.spinnerFrame, this.screenWidth - Game.spinnerSprite.getWidth() >> 1, this.screenHeight - Game.spinnerSprite.getHeight() >> 1);
         this.spinnerFrame = (this.spinnerFrame + 1) % Game.spinnerSprite.frameCount();
         break;
      case 2:
         // Y of the line between the top panel and the 260-pixel lower area; the scene and the
         // answer grid are placed from it.
         int panelBottom = this.contentTop + this.panelHeight;
         // checkPressA and checkPressB are turned into key codes, so the key switches below treat
         // them like key presses.
         if(Game.checkPressA()) {
            Game.keyCode = -7;
         }

         if(Game.checkPressB()) {
            Game.keyCode = -6;
         }

         // Input is handled before drawing, so a state changed here is already drawn in its new
         // form during the same paint.
         switch(this.state) {
         case 5:
            switch(Game.keyCode) {
            case -7:
            case -5:
            case 5994:
               // In the row puzzle, a press during the row display jumps to the shelf slide
               // (sceneStep 2), and a press during the shelf display goes straight to the answers.
               // Presses in other scene steps, and in the shelf puzzle, do nothing here.
               if(this.gameType == 1 && this.sceneStep == 0) {
                  this.sceneStep = 2;
                  this.sceneStartTime = -1L;
                  this.pausedTime = 0L;
               }

               if(this.gameType == 1 && this.sceneStep == 4) {
                  this.state = 6;
                  this.sceneStartTime = -1L;
                  this.pausedTime = 0L;
               }
               break;
            default:
               break;
            }
            break;
         case 7:
            // a touched button acts like the matching number key
            switch(this.touchedButton) {
            case 1:
               Game.keyCode = 49;
               break;
            case 2:
               Game.keyCode = 50;
               break;
            case 3:
               Game.keyCode = 51;
               break;
            case 4:
               Game.keyCode = 52;
               break;
            case 5:
               Game.keyCode = 53;
               break;
            case 6:
               Game.keyCode = 54;
               break;
            case 7:
               Game.keyCode = 55;
               break;
            case 8:
               Game.keyCode = 56;
               break;
            case 9:
               Game.keyCode = 57;
               break;
            default:
               break;
            }

            this.touchedButton = -1;
            // Codes 49 to 57 are the MIDP number keys 1 to 9, and each selects the button with
            // that number.
            switch(Game.keyCode) {
            case 49:
               this.selectedAnswer = 1;
               break;
            case 50:
               this.selectedAnswer = 2;
               break;
            case 51:
               this.selectedAnswer = 3;
               break;
            case 52:
               this.selectedAnswer = 4;
               break;
            case 53:
               this.selectedAnswer = 5;
               break;
            case 54:
               this.selectedAnswer = 6;
               break;
            case 55:
               this.selectedAnswer = 7;
               break;
            case 56:
               this.selectedAnswer = 8;
               break;
            case 57:
               this.selectedAnswer = 9;
               break;
            default:
               break;
            }

            // Any choice ends the answer phase. Only a correct answer records its time, so wrong
            // answers and timeouts add nothing to totalAnswerTime.
            if(this.selectedAnswer != 0) {
               // The shared time left at the moment of answering becomes the budget for the next
               // round.
               if(ScreenManager.challengeMode && ScreenManager.challengeType == 0) {
                  this.timeBudget = ScreenManager.timeLeft;
               }

               this.state = 8;
               if(this.selectedAnswer == this.correctAnswer) {
                  // pausedTime is subtracted before comparing with answerStartTime. For example, a
                  // start at 10000, a press at 13500 and a 500 ms pause add 3000 ms.
                  this.answerTime = System.currentTimeMillis() - this.pausedTime;
                  this.pausedTime = 0L;
                  this.totalAnswerTime += this.answerTime - this.answerStartTime;
               }
            }
            break;
         case 8:
            // Any confirm or number key skips the rest of the result display.
            switch(Game.keyCode) {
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
               this.state = 9;
               this.frame = 0;
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         switch(this.state) {
         case 0: {
            // The opening runs in two halves. While frame is below transitionFrames/2, a 4-pixel
            // bar grows outward from the screen center; after that, the panels grow vertically out
            // of that bar.
            int barWidth = this.screenWidth + 4;
            if(this.frame < this.transitionFrames >> 1) {
               if(this.gameType == 1) {
                  // Each side of the bar grows by barWidth/(transitionFrames/2) per frame. On a
                  // 240-pixel screen with 8 frames that is 244/4 = 61 pixels per side per frame: 0
                  // at frame 0 and 183 at frame 3.
                  DrawUtil.drawPanel(graphics, (this.screenWidth >> 1) - barWidth / (this.transitionFrames >> 1) * this.frame, this.contentTop + (this.panelHeight >> 1) - 2, barWidth / (this.transitionFrames >> 1) * this.frame << 1, 4, Game.panelColorTop);
                  DrawUtil.drawPanel(graphics, (this.screenWidth >> 1) - barWidth / (this.transitionFrames >> 1) * this.frame, this.contentTop + this.panelHeight + 130 - 2, barWidth / (this.transitionFrames >> 1) * this.frame << 1, 4, Game.panelColorBottom);
               } else {
                  DrawUtil.drawPanel(graphics, (this.screenWidth >> 1) - barWidth / (this.transitionFrames >> 1) * this.frame, this.contentTop + (this.panelHeight + 260 >> 1) - 2, barWidth / (this.transitionFrames >> 1) * this.frame << 1, 4, Game.panelColorBottom);
               }

               ++this.frame;
               break;
            }

            if(this.gameType == 1) {
               // The top panel grows from its center. With panelHeight 100 and 8 frames its height
               // is 25*(frame-4): 0 at frame 4 (raised to 4), then 25, 50 and 75.
               int topY = this.contentTop + (this.panelHeight >> 1) - (int)((float)(this.panelHeight >> 1) / (this.transitionFrames >> 1) * (this.frame - (this.transitionFrames >> 1)));
               int topWidth = this.screenWidth + 4;
               int topHeight;
               // A height of 4 or less is held at 4 and raised by 2, so the thin line stays
               // centered where the bar from the first half was.
               if((topHeight = (int)((float)this.panelHeight / (this.transitionFrames >> 1) * (this.frame - (this.transitionFrames >> 1)))) <= 4) {
                  topHeight = 4;
                  topY -= 2;
               }

               DrawUtil.drawPanel(graphics, -2, topY, topWidth, topHeight, Game.panelColorTop);
               // The lower area is 260 pixels tall and grows around its middle, 130 pixels below
               // the top panel, gaining 65 pixels of height per frame with 8 frames.
               int bottomY = this.contentTop + this.panelHeight + 130 - (int)(130.0F / (this.transitionFrames >> 1) * (this.frame - (this.transitionFrames >> 1)));
               int bottomWidth = this.screenWidth + 4;
               int bottomHeight;
               if((bottomHeight = (int)(260.0F / (this.transitionFrames >> 1) * (this.frame - (this.transitionFrames >> 1)))) <= 4) {
                  bottomHeight = 4;
                  bottomY -= 2;
               }

               DrawUtil.drawPanel(graphics, -2, bottomY, bottomWidth, bottomHeight, Game.panelColorBottom);
               // The background is drawn only once the panel is taller than its 2-pixel borders,
               // and it is clipped to the panel's inside.
               if(bottomHeight > 4) {
                  DrawUtil.pushClip(graphics);
                  DrawUtil.clipRect(graphics, 0, bottomY + 2, this.screenWidth, bottomHeight - 4);
                  Game.drawBackground(graphics, this.contentTop + this.panelHeight + 2);
                  DrawUtil.popClip(graphics);
               }
            } else {
               // The shelf game uses a single panel covering the top panel and the lower area,
               // growing from the middle of their combined height.
               int panelY = this.contentTop + (this.panelHeight + 260 >> 1) - (int)((float)(this.panelHeight + 260 >> 1) / (this.transitionFrames >> 1) * (this.frame - (this.transitionFrames >> 1)));
               int width = this.screenWidth + 4;
               int height;
               if((height = (int)((float)(this.panelHeight + 260) / (this.transitionFrames >> 1) * (this.frame - (this.transitionFrames >> 1)))) <= 4) {
                  height = 4;
                  panelY -= 2;
               }

               DrawUtil.drawPanel(graphics, -2, panelY, width, height, Game.panelColorBottom);
            }

            // The last opening frame is transitionFrames-1, so the panels never reach full size
            // here; state 1 draws them at full size from its first frame.
            if(this.frame < this.transitionFrames - 1) {
               ++this.frame;
               break;
            }

            this.frame = 0;
            this.state = 1;
            break;
         }
         case 1: {
            // The countdown plate slides in from the right: slideX falls from screenWidth to 0,
            // for example 240 - 30*frame on a 240-pixel screen with 8 frames.
            int slideX = this.screenWidth - (int)((float)this.screenWidth / this.transitionFrames * this.frame);
            if(this.gameType == 1) {
               this.drawTopPanel(graphics);
               this.drawBottomPanel(graphics, true);
               DrawUtil.drawImage(graphics, Game.progressFrame, slideX + (this.screenWidth >> 1) - (Game.progressFrame.getWidth() >> 1), panelBottom + 130 - (Game.progressFrame.getHeight() >> 1));
               Game.fontTiny.drawChars(graphics, Game.fontTiny.toChars(this.countdownSeconds + ""), slideX + (this.screenWidth >> 1) - (Game.fontTiny.stringWidth(this.countdownRemaining + "") >> 1), panelBottom + 130 - (Game.fontTiny.height() >> 1));
            } else {
               this.drawBottomPanel(graphics, false);
               DrawUtil.drawImage(graphics, Game.progressFrame, slideX + (this.screenWidth >> 1) - (Game.progressFrame.getWidth() >> 1), panelBottom - this.panelHeight + (this.panelHeight + 260 >> 1) - (Game.progressFrame.getHeight() >> 1));
               Game.fontTiny.drawChars(graphics, Game.fontTiny.toChars(this.countdownSeconds + ""), slideX + (this.screenWidth >> 1) - (Game.fontTiny.stringWidth(this.countdownRemaining + "") >> 1), panelBottom - this.panelHeight + (this.panelHeight + 260 >> 1) - (Game.fontTiny.height() >> 1));
            }

            // This state runs for frames 0 through transitionFrames, transitionFrames+1 in all, so
            // the plate ends exactly at slideX 0.
            if(this.frame < this.transitionFrames) {
               ++this.frame;
               break;
            }

            this.frame = 0;
            this.state = 2;
            // The countdown timer starts here, with pausedTime cleared.
            this.countdownStart = System.currentTimeMillis();
            this.pausedTime = 0L;
            break;
         }
         case 2: {
            // playStartSound is never set back to true in this class, so the sound plays only in
            // the stage's first countdown.
            if(this.playStartSound) {
               Sound.play(2, 0);
               this.playStartSound = false;
            }

            // Whole seconds left, truncated. With 3 seconds and 1200 ms elapsed it shows 3 - 1 =
            // 2, and it reaches 0 once 3000 ms have passed.
            this.countdownRemaining = (int)(this.countdownSeconds - (System.currentTimeMillis() - this.countdownStart - this.pausedTime) / 1000L);
            if(this.gameType == 1) {
               this.drawTopPanel(graphics);
               this.drawBottomPanel(graphics, true);
               DrawUtil.drawImage(graphics, Game.progressFrame, 0 + (this.screenWidth >> 1) - (Game.progressFrame.getWidth() >> 1), panelBottom + 130 - (Game.progressFrame.getHeight() >> 1));
               Game.fontTiny.drawChars(graphics, Game.fontTiny.toChars(this.countdownRemaining + ""), 0 + (this.screenWidth >> 1) - (Game.fontTiny.stringWidth(this.countdownRemaining + "") >> 1), panelBottom + 130 - (Game.fontTiny.height() >> 1));
            } else {
               this.drawBottomPanel(graphics, false);
               DrawUtil.drawImage(graphics, Game.progressFrame, 0 + (this.screenWidth >> 1) - (Game.progressFrame.getWidth() >> 1), panelBottom - this.panelHeight + (this.panelHeight + 260 >> 1) - (Game.progressFrame.getHeight() >> 1));
               Game.fontTiny.drawChars(graphics, Game.fontTiny.toChars(this.countdownRemaining + ""), 0 + (this.screenWidth >> 1) - (Game.fontTiny.stringWidth(this.countdownRemaining + "") >> 1), panelBottom - this.panelHeight + (this.panelHeight + 260 >> 1) - (Game.fontTiny.height() >> 1));
            }

            // On leaving, the value is clamped to 0, which state 3 keeps showing while the plate
            // slides out.
            if(this.countdownRemaining <= 0) {
               this.frame = 0;
               this.countdownRemaining = 0;
               this.state = 3;
               this.countdownStart = System.currentTimeMillis();
            }
            break;
         }
         case 3: {
            // Mirror of state 1: the plate moves left from 0 to -screenWidth, and the full panels
            // stay in place.
            int slideX = -((int)((float)this.screenWidth / this.transitionFrames * this.frame));
            if(this.gameType == 1) {
               this.drawTopPanel(graphics);
               this.drawBottomPanel(graphics, true);
               DrawUtil.drawImage(graphics, Game.progressFrame, slideX + (this.screenWidth >> 1) - (Game.progressFrame.getWidth() >> 1), panelBottom + 130 - (Game.progressFrame.getHeight() >> 1));
               Game.fontTiny.drawChars(graphics, Game.fontTiny.toChars(this.countdownRemaining + ""), slideX + (this.screenWidth >> 1) - (Game.fontTiny.stringWidth(this.countdownRemaining + "") >> 1), panelBottom + 130 - (Game.fontTiny.height() >> 1));
            } else {
               this.drawBottomPanel(graphics, false);
               DrawUtil.drawImage(graphics, Game.progressFrame, slideX + (this.screenWidth >> 1) - (Game.progressFrame.getWidth() >> 1), panelBottom - this.panelHeight + (this.panelHeight + 260 >> 1) - (Game.progressFrame.getHeight() >> 1));
               Game.fontTiny.drawChars(graphics, Game.fontTiny.toChars(this.countdownRemaining + ""), slideX + (this.screenWidth >> 1) - (Game.fontTiny.stringWidth(this.countdownRemaining + "") >> 1), panelBottom - this.panelHeight + (this.panelHeight + 260 >> 1) - (Game.fontTiny.height() >> 1));
            }

            if(this.frame < this.transitionFrames) {
               ++this.frame;
               break;
            }

            this.frame = 0;
            this.state = 4;
            this.pausedTime = 0L;
            break;
         }
         case 4: {
            // A touch left over from the previous round is dropped before anything is drawn.
            this.touchedButton = -1;
            this.drawRoundCounter(graphics);
            this.drawTimeGauge(graphics);
            // Setup runs once per round, on the first frame of state 4, before anything that reads
            // the puzzle data is drawn.
            if(this.puzzlePending) {
               if(this.gameType == 1) {
                  this.setupRowPuzzle();
               } else {
                  this.setupShelfPuzzle();
               }

               this.puzzlePending = !this.puzzlePending;
            }

            int slideX = this.screenWidth - (int)((float)this.screenWidth / this.transitionFrames * this.frame);
            if(this.gameType == 1) {
               // The row puzzle starts with question text 201; drawScene switches to
               // followupTextId once the shelf appears.
               this.questionTextId = 201;
               if(this.sceneStep == 0) {
                  this.drawTopPanel(graphics);
                  this.drawQuestion(graphics, slideX, this.contentTop, this.panelHeight);
               }

               this.drawBottomPanel(graphics, true);
            } else {
               this.drawBottomPanel(graphics, false);
            }

            Game.setLastTouch(-1, 3);
            // The scene slides in from the right, using the same slideX formula as the countdown
            // plate.
            this.drawScene(graphics, slideX, panelBottom);
            if(this.frame < this.transitionFrames) {
               ++this.frame;
               break;
            }

            this.frame = 0;
            this.state = 5;
            this.pausedTime = 0L;
            // With sceneStartTime at -1, the memorize timer starts on the first frame of state 5,
            // because drawScene and drawRows count no time in state 4.
            this.sceneStartTime = -1L;
            break;
         }
         case 5: {
            this.drawRoundCounter(graphics);
            this.drawTimeGauge(graphics);
            // The row puzzle draws its panels according to the scene step: the full question and
            // rows at step 0, a single panel at step 4, and nothing here at step 2, where
            // drawScene draws its own shrinking panels.
            if(this.gameType == 1 && this.sceneStep == 0) {
               this.drawTopPanel(graphics);
               this.drawQuestion(graphics, 0, this.contentTop, this.panelHeight);
               this.drawBottomPanel(graphics, true);
               Game.setLastTouch(4, 3);
            } else if(this.gameType == 1 && this.sceneStep == 4) {
               this.drawBottomPanel(graphics, false);
               Game.setLastTouch(4, 3);
            } else if(this.gameType == 1 && this.sceneStep == 2) {
               Game.setLastTouch(4, 3);
            } else {
               this.drawBottomPanel(graphics, false);
               Game.setLastTouch(-1, 3);
            }

            // drawScene moves the scene forward and, when it ends, sets state 6 itself.
            this.drawScene(graphics, 0, panelBottom);
            break;
         }
         case 6: {
            this.drawRoundCounter(graphics);
            this.drawTimeGauge(graphics);
            Game.setLastTouch(-1, 3);
            // The answer grid slides in from the right while the scene slides out to the left. In
            // the second half, the top panel grows back to hold the question.
            int barWidth = this.screenWidth + 4;
            if(this.frame >= this.transitionFrames >> 1) {
               int top = this.contentTop;
               int height;
               // The height grows by panelHeight/(transitionFrames/2) per frame after the
               // midpoint, 25 per frame for 100 and 8 frames. The question is drawn clipped and
               // moved up by half the missing height, so it stays centered in the growing panel.
               if((height = (int)((float)this.panelHeight / (this.transitionFrames >> 1) * (this.frame - (this.transitionFrames >> 1)))) <= 4) {
                  height = 4;
               }

               DrawUtil.drawPanel(graphics, -2, top, barWidth, height, Game.panelColorTop);
               DrawUtil.pushClip(graphics);
               DrawUtil.clipRect(graphics, 0, top + 2, this.screenWidth, height - 4);
               this.drawQuestion(graphics, 0, this.contentTop - (this.panelHeight - height) / 2, height - 4);
               DrawUtil.popClip(graphics);
               DrawUtil.drawPanel(graphics, -2, top + height, barWidth, this.panelHeight - height + 260, Game.panelColorBottom);
            } else {
               DrawUtil.drawPanel(graphics, -2, this.contentTop, barWidth, this.panelHeight + 260, Game.panelColorBottom);
            }

            this.drawScene(graphics, -((int)((float)this.screenWidth / this.transitionFrames * this.frame)), panelBottom);
            this.drawAnswerButtons(graphics, this.screenWidth - (int)((float)this.screenWidth / this.transitionFrames * this.frame), panelBottom);
            if(this.frame < this.transitionFrames) {
               ++this.frame;
               break;
            }

            // The answer timer starts only when the grid has fully arrived. keyCode is cleared so
            // that a key from the scene does not pick an answer.
            this.answerStartTime = System.currentTimeMillis();
            this.pausedTime = 0L;
            // sceneStep goes back to 0, so the next row round starts from its row display.
            this.sceneStep = 0;
            this.frame = 0;
            this.state = 7;
            Game.keyCode = -1;
            this.answerStartTime = System.currentTimeMillis();
            break;
         }
         // Waits for an answer. The key switch above handles a choice, and drawTimeGauge moves to
         // state 9 on timeout.
         case 7: {
            this.drawRoundCounter(graphics);
            this.drawTimeGauge(graphics);
            Game.setLastTouch(-1, 3);
            this.drawTopPanel(graphics);
            this.drawQuestion(graphics, 0, this.contentTop, this.panelHeight);
            this.drawBottomPanel(graphics, true);
            this.drawAnswerButtons(graphics, 0, panelBottom);
            break;
         }
         case 8: {
            this.drawRoundCounter(graphics);
            this.drawTimeGauge(graphics);
            Game.setLastTouch(4, 3);
            this.drawTopPanel(graphics);
            this.drawQuestion(graphics, 0, this.contentTop, this.panelHeight);
            this.drawBottomPanel(graphics, true);
            this.drawAnswerButtons(graphics, 0, panelBottom);
            // The result stays for resultFrames+1 frames unless a key skips it.
            if(this.frame < this.resultFrames) {
               ++this.frame;
               break;
            }

            this.state = 9;
            this.frame = 0;
            break;
         }
         case 9: {
            this.drawRoundCounter(graphics);
            this.drawTimeGauge(graphics);
            // The row puzzle slides everything out to the left. The shelf puzzle shrinks the top
            // panel back and slides only the grid out.
            if(this.gameType == 1) {
               int slideX = -((int)((float)this.screenWidth / this.transitionFrames * this.frame));
               this.drawTopPanel(graphics);
               this.drawQuestion(graphics, slideX, this.contentTop, this.panelHeight);
               this.drawBottomPanel(graphics, true);
               this.drawAnswerButtons(graphics, slideX, panelBottom);
            } else {
               int barWidth = this.screenWidth + 4;
               if(this.frame < this.transitionFrames) {
                  int top = this.contentTop;
                  int height;
                  // The height shrinks by panelHeight/transitionFrames per frame: with 100 and 8
                  // it gives 87, 75, 62 and so on, never below 4.
                  if((height = (int)((float)this.panelHeight / this.transitionFrames * (this.transitionFrames - this.frame - 1))) <= 4) {
                     height = 4;
                  }

                  DrawUtil.drawPanel(graphics, -2, top, barWidth, height, Game.panelColorTop);
                  DrawUtil.pushClip(graphics);
                  DrawUtil.clipRect(graphics, 0, top + 2, this.screenWidth, height - 4);
                  this.drawQuestion(graphics, 0, this.contentTop - (this.panelHeight - height) / 2, height - 4);
                  DrawUtil.popClip(graphics);
                  DrawUtil.drawPanel(graphics, -2, top + height, barWidth, this.panelHeight - height + 260, Game.panelColorBottom);
               } else {
                  DrawUtil.drawPanel(graphics, -2, this.contentTop, barWidth, this.panelHeight + 260, Game.panelColorBottom);
               }

               int slideX = -((int)((float)this.screenWidth / this.transitionFrames * this.frame));
               Game.setLastTouch(-1, 3);
               this.drawAnswerButtons(graphics, slideX, panelBottom);
            }

            if(this.frame < this.transitionFrames) {
               ++this.frame;
               // The round counter is hidden for the slide's last frames and shown again when the
               // next round starts.
               if(this.frame >= this.transitionFrames - 1) {
                  this.hideRoundInfo = true;
               }
            } else {
               this.frame = 0;
               // A timeout leaves selectedAnswer at 0, and it is tallied the same way as any
               // choice, by comparing it with correctAnswer.
               if(this.selectedAnswer == this.correctAnswer) {
                  ++this.correctCount;
                  this.lastAnswerWrong = false;
               } else {
                  this.lastAnswerWrong = true;
               }

               // More rounds remain while currentRound is below the last round, startRound +
               // roundsToPlay - 1. With start 1 and 10 rounds, play continues through round 9 and
               // stops after round 10.
               if(this.currentRound < this.startRound - 1 + this.roundsToPlay) {
                  if(ScreenManager.challengeMode) {
                     // In challenge type 0, a shared clock below zero ends the stage early and
                     // flags the challenge as over.
                     if(ScreenManager.challengeType == 0 && ScreenManager.timeLeft < 0) {
                        this.state = 10;
                        ScreenManager.challengeOver = true;
                     } else {
                        this.state = 4;
                        ++this.currentRound;
                        this.puzzlePending = !this.puzzlePending;
                        this.hideRoundInfo = false;
                     }
                  } else {
                     this.state = 4;
                     ++this.currentRound;
                     this.puzzlePending = !this.puzzlePending;
                     this.hideRoundInfo = false;
                  }
               } else {
                  // Each correct answer is worth 100/roundsToPlay. The time bonus is half a
                  // round's points per second saved against targetTime, divided again by
                  // roundsToPlay. Example: 10 rounds, 8 correct, targetTime 4000 and 20000 ms in
                  // total give 80 + 5*12/10 = 86, which is then clamped to 0..100.
                  float timeBonus = 100.0F / this.roundsToPlay / 2.0F * ((this.targetTime * this.correctCount - this.totalAnswerTime) / 1000.0F) / this.roundsToPlay;
                  this.score = (int)(100.0F / this.roundsToPlay * this.correctCount);
                  this.score = (int)(this.score + timeBonus);
                  if(this.score > 100) {
                     this.score = 100;
                  } else if(this.score < 0) {
                     this.score = 0;
                  }

                  this.state = 10;
               }

               // In challenge type 2 a wrong answer ends the stage at once, overriding a state 4
               // chosen above, and the score is computed the same way.
               if(ScreenManager.challengeType == 2 && this.lastAnswerWrong && ScreenManager.challengeMode) {
                  this.state = 10;
                  ScreenManager.challengeOver = true;
                  float timeBonus = 100.0F / this.roundsToPlay / 2.0F * ((this.targetTime * this.correctCount - this.totalAnswerTime) / 1000.0F) / this.roundsToPlay;
                  this.score = (int)(100.0F / this.roundsToPlay * this.correctCount);
                  this.score = (int)(this.score + timeBonus);
                  if(this.score > 100) {
                     this.score = 100;
                  } else if(this.score < 0) {
                     this.score = 0;
                  }
               }

               this.selectedAnswer = 0;
            }

            // pausedTime is cleared every frame of state 9, so no pause carries into the next
            // round's timers.
            this.pausedTime = 0L;
            break;
         }
         case 10: {
            // The closing mirrors state 0: during the first half the panels shrink down to a bar,
            // and then the bar narrows toward the center.
            int barWidth = this.screenWidth + 4;
            if(this.frame < this.transitionFrames >> 1) {
               if(this.gameType == 1) {
                  int topY = this.contentTop + (this.panelHeight >> 1) - (int)((float)(this.panelHeight >> 1) / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - this.frame - 1)) - 2;
                  int topWidth = this.screenWidth + 4;
                  int topHeight;
                  // Shrinking uses (half - frame - 1), so with 4 half-frames and panelHeight 100
                  // the top panel goes 75, 50, 25, then 0, which is held at 4.
                  if((topHeight = (int)((float)this.panelHeight / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - this.frame - 1))) <= 4) {
                     topHeight = 4;
                     topY -= 2;
                  }

                  DrawUtil.drawPanel(graphics, -2, topY, topWidth, topHeight, Game.panelColorTop);
                  int bottomY = this.contentTop + this.panelHeight + 130 - (int)(130.0F / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - this.frame - 1)) - 2;
                  int bottomWidth = this.screenWidth + 4;
                  int bottomHeight;
                  if((bottomHeight = (int)(260.0F / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - this.frame - 1))) <= 4) {
                     bottomHeight = 4;
                     bottomY -= 2;
                  }

                  DrawUtil.drawPanel(graphics, -2, bottomY, bottomWidth, bottomHeight, Game.panelColorBottom);
                  if(bottomHeight > 4) {
                     DrawUtil.pushClip(graphics);
                     DrawUtil.clipRect(graphics, 0, bottomY + 2, this.screenWidth, bottomHeight - 4);
                     Game.drawBackground(graphics, this.contentTop + this.panelHeight + 2);
                     DrawUtil.popClip(graphics);
                  }
               } else {
                  int panelY = this.contentTop + (this.panelHeight + 260 >> 1) - (int)((float)(this.panelHeight + 260 >> 1) / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - this.frame - 1)) - 2;
                  int width = this.screenWidth + 4;
                  int height;
                  if((height = (int)((float)(this.panelHeight + 260) / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - this.frame - 1))) <= 4) {
                     height = 4;
                     panelY -= 2;
                  }

                  DrawUtil.drawPanel(graphics, -2, panelY, width, height, Game.panelColorBottom);
               }

               ++this.frame;
               break;
            }

            if(this.gameType == 1) {
               // Each side of the bar is barWidth/half times (half - (frame - half) - 1), so it
               // falls from three steps to none across frames 4 to 7 of 8.
               DrawUtil.drawPanel(graphics, (this.screenWidth >> 1) - barWidth / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - (this.frame - (this.transitionFrames >> 1)) - 1), this.contentTop + (this.panelHeight >> 1) - 2, barWidth / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - (this.frame - (this.transitionFrames >> 1)) - 1) << 1, 4, Game.panelColorTop);
               DrawUtil.drawPanel(graphics, (this.screenWidth >> 1) - barWidth / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - (this.frame - (this.transitionFrames >> 1)) - 1), this.contentTop + this.panelHeight + 130 - 2, barWidth / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - (this.frame - (this.transitionFrames >> 1)) - 1) << 1, 4, Game.panelColorBottom);
            } else {
               DrawUtil.drawPanel(graphics, (this.screenWidth >> 1) - barWidth / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - (this.frame - (this.transitionFrames >> 1)) - 1), this.contentTop + (this.panelHeight + 260 >> 1) - 2, barWidth / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - (this.frame - (this.transitionFrames >> 1)) - 1) << 1, 4, Game.panelColorBottom);
            }

            if(this.frame < this.transitionFrames - 1) {
               ++this.frame;
               break;
            }

            this.frame = 0;
            // State 11 draws nothing; from now on finishStage accepts the stage as done.
            this.state = 11;
            break;
         }
         default:
            break;
         }
         break;
      default:
         break;
      }

      DrawUtil.popClip(graphics);
   }

   /**
    * The panel spans from x -2 to screenWidth+2, so its side edges sit just off screen.
    */
   private void drawTopPanel(Graphics graphics) {
      DrawUtil.drawPanel(graphics, -2, this.contentTop, this.screenWidth + 4, this.panelHeight, Game.panelColorTop);
   }

   /**
    * Draws the current question at horizontal offset x. The symbol question is laid out by hand
    * around the asked symbol's image; every other question is wrapped to the screen width and
    * drawn within height.
    */
   private void drawQuestion(Graphics graphics, int x, int y, int height) {
      if(this.questionTextId == this.questionSymbolTextId) {
         Image symbol;
         // askedSymbol 0 to 5 maps to imgSymbolA to imgSymbolF; any other value falls through to
         // imgSymbolF.
         if(this.askedSymbol == 0) {
            symbol = this.imgSymbolA;
         } else if(this.askedSymbol == 1) {
            symbol = this.imgSymbolB;
         } else if(this.askedSymbol == 2) {
            symbol = this.imgSymbolC;
         } else if(this.askedSymbol == 3) {
            symbol = this.imgSymbolD;
         } else if(this.askedSymbol == 4) {
            symbol = this.imgSymbolE;
         } else {
            symbol = this.imgSymbolF;
         }

         char[] prefix = Game.fontAlt.toChars(this.symbolQuestionPrefix);
         char[] suffix = Game.fontAlt.toChars(this.symbolQuestionSuffix);
         int prefixWidth = Game.fontAlt.charsWidth(prefix);
         int suffixWidth = Game.fontAlt.charsWidth(suffix);
         // Tall layout: the prefix and the symbol share a line centered 33 pixels below y, and the
         // suffix is centered alone 33 pixels lower.
         if(this.orientation == 0) {
            y += 33;
            int lineWidth = prefixWidth + symbol.getWidth();
            Game.fontAlt.drawCharsAligned(graphics, prefix, (this.screenWidth >> 1) - (lineWidth >> 1) + x, y - (Game.fontAlt.ascent >> 1), 0);
            DrawUtil.drawImage(graphics, symbol, (this.screenWidth >> 1) - (lineWidth >> 1) + x + (prefixWidth + 0), y - (symbol.getHeight() >> 1));
            y += 33;
            Game.fontAlt.drawCharsAligned(graphics, suffix, (this.screenWidth >> 1) - (suffixWidth >> 1) + x, y - (Game.fontAlt.ascent >> 1), 0);
            return;
         }

         // Wide layout: prefix, symbol and suffix sit on one line centered 32 pixels below y. For
         // example, widths 80, 30 and 60 make a 170-pixel line starting at screenWidth/2 - 85.
         y += 32;
         int lineWidth = prefixWidth + symbol.getWidth() + suffixWidth;
         Game.fontAlt.drawCharsAligned(graphics, prefix, (this.screenWidth >> 1) - (lineWidth >> 1) + x, y - (Game.fontAlt.ascent >> 1), 0);
         int symbolOffset = prefixWidth + 0;
         DrawUtil.drawImage(graphics, symbol, (this.screenWidth >> 1) - (lineWidth >> 1) + x + symbolOffset, y - (symbol.getHeight() >> 1));
         int suffixOffset = symbolOffset + symbol.getWidth();
         Game.fontAlt.drawCharsAligned(graphics, suffix, (this.screenWidth >> 1) - (lineWidth >> 1) + x + suffixOffset, y - (Game.fontAlt.ascent >> 1), 0);
         return;
      }

      Game.fontAlt.release();
      // wrapWidth returns the number of lines, and drawWrapped uses it to draw the wrapped text.
      int lines = Game.fontAlt.wrapWidth(Game.getString(this.questionTextId).toCharArray(), this.screenWidth, true);
      Game.fontAlt.drawWrapped(graphics, x, this.contentTop, this.screenWidth, height, 2, lines);
   }

   /**
    * With belowHeader set, the 260-pixel lower area is drawn under a separate top panel; without
    * it, one panel covers both.
    */
   private void drawBottomPanel(Graphics graphics, boolean belowHeader) {
      int top = this.contentTop;
      if(belowHeader) {
         DrawUtil.drawPanel(graphics, -2, top + this.panelHeight, this.screenWidth + 4, 260, Game.panelColorBottom);
         return;
      }

      DrawUtil.drawPanel(graphics, -2, top, this.screenWidth + 4, this.panelHeight + 260, Game.panelColorBottom);
   }

   /**
    * For the row puzzle, picks the view for sceneStep: rows, the rows-to-shelf slide, or the
    * shelf. For the shelf puzzle, runs the timed five-step animation and draws shelf, character
    * and moving parts at offset x, with y as the bottom of the top panel.
    */
   private void drawScene(Graphics graphics, int x, int y) {
      if(this.gameType == 1) {
         int top = this.contentTop;
         switch(this.sceneStep) {
         case 0:
            this.drawRows(graphics, x, top + this.panelHeight);
            return;
         // Step 2 is a slide driven by frame, not by time. The top panel shrinks away, the shelf
         // enters from the right and the rows leave to the left; after transitionFrames+1 frames
         // the shelf view, step 4, starts with its timer reset.
         case 2: {
            int barWidth = this.screenWidth + 4;
            if(this.frame < this.transitionFrames >> 1) {
               int panelTop = this.contentTop;
               int height;
               if((height = (int)((float)this.panelHeight / (this.transitionFrames >> 1) * ((this.transitionFrames >> 1) - this.frame - 1))) <= 4) {
                  height = 4;
               }

               DrawUtil.drawPanel(graphics, -2, panelTop, barWidth, height, Game.panelColorTop);
               DrawUtil.pushClip(graphics);
               DrawUtil.clipRect(graphics, 0, panelTop + 2, this.screenWidth, height - 4);
               this.drawQuestion(graphics, x, this.contentTop - (this.panelHeight - height) / 2, height - 4);
               DrawUtil.popClip(graphics);
               DrawUtil.drawPanel(graphics, -2, panelTop + height, barWidth, this.panelHeight - height + 260, Game.panelColorBottom);
            } else {
               DrawUtil.drawPanel(graphics, -2, this.contentTop, barWidth, this.panelHeight + 260, Game.panelColorBottom);
            }

            this.drawShelf(graphics, this.screenWidth - (int)((float)this.screenWidth / this.transitionFrames * this.frame), top);
            this.drawRows(graphics, -((int)((float)this.screenWidth / this.transitionFrames * this.frame)), top + this.panelHeight);
            if(this.frame < this.transitionFrames) {
               ++this.frame;
               return;
            }

            this.sceneStartTime = -1L;
            this.frame = 0;
            this.sceneStep = 4;
            this.pausedTime = 0L;
            return;
         }
         case 4:
            // At step 4 the question switches to the follow-up text, which state 6 then shows in
            // the regrown panel.
            this.questionTextId = this.followupTextId;
            this.drawShelf(graphics, x, top);
            break;
         default:
            break;
         }

         return;
      }

      long elapsed;
      // In state 4 the scene is only sliding in, so time is held at 0 and the timer stays unset
      // until state 5.
      if(this.state == 4) {
         elapsed = 0L;
         this.sceneStartTime = -1L;
      } else {
         if(this.sceneStartTime == -1L) {
            this.sceneStartTime = System.currentTimeMillis();
            this.pausedTime = 0L;
         }

         elapsed = System.currentTimeMillis() - this.sceneStartTime - this.pausedTime;
      }

      // scene steps: 0 shelf shown, 1 item carried up, 2 hidden, 3 item carried back, 4 shelf shown again
      float progress = 0.0F;
      // duration is how long the current step lasts. The door position and the curtain offset
      // start at their closed values (266, 58 and 0), and each step sets its own.
      int duration = 0;
      int doorX = 266;
      int doorY = 58;
      // The curtain is hidden by placing it its own height above the origin.
      int curtainHidden = 0 - this.imgCounterPlate.getHeight();
      int curtainY = 0;
      switch(this.sceneStep) {
      case 0:
      case 4:
         duration = showDuration;
         doorX = 406;
         doorY = 114;
         curtainY = curtainHidden;
         break;
      case 1:
      case 3:
         duration = 250;
         // progress runs from 0 to 100 over the 250 ms step, at 0.4 per millisecond, and positions
         // are interpolated by it. At 125 ms progress is 50, so doorX is 406 - 70 = 336.
         progress = 0.4F * elapsed;
         if(this.sceneStep == 1) {
            if(elapsed < 250L) {
               doorX = (int)(406.0F + -1.4F * progress);
               doorY = (int)(114.0F + -0.56F * progress);
               curtainY = (int)(curtainHidden + (0 - curtainHidden) / 100.0F * progress);
               break;
            }

            doorX = 266;
            doorY = 58;
            curtainY = 0;
            break;
         }

         // On the way back the same rates apply in reverse, but only before 125 ms; after that the
         // open positions of steps 0 and 4 are used.
         if(elapsed < 125L) {
            doorX = (int)(266.0F + 1.4F * progress);
            doorY = (int)(58.0F + 0.56F * progress);
            curtainY = (int)(0.0F + curtainHidden / 100.0F * progress);
            break;
         }

         doorX = 406;
         doorY = 114;
         curtainY = curtainHidden;
         break;
      case 2:
         duration = 1500;
         doorX = 266;
         doorY = 58;
         curtainY = 0;
         break;
      default:
         break;
      }

      // The origin is 254 pixels left of the screen center and 452 pixels above the bottom of the
      // 260-pixel area. Every later offset in the scene is relative to it.
      int originX = x + (this.screenWidth >> 1) - 254;
      int originY = y + 260 - 452;
      switch(this.sceneStep) {
      case 0:
      case 4:
         this.characterPose = 0;
         break;
      case 1:
         // The pose changes at the step's midpoint, which is 125 ms for the 250 ms steps.
         if(elapsed >= duration / 2) {
            this.characterPose = 1;
            break;
         }

         this.characterPose = 0;
         break;
      case 2:
         this.characterPose = 2;
         break;
      case 3:
         if(elapsed < duration / 2) {
            this.characterPose = 1;
            break;
         }

         this.characterPose = 0;
         break;
      default:
         break;
      }

      int[] symbols;
      int[] counts;
      // Steps 0 and 1 show the shelf before the changes, and steps 2 to 4 show it after them.
      if(this.sceneStep < 2) {
         symbols = this.shelfSymbols;
         counts = this.symbolCounts;
      } else {
         symbols = this.finalShelfSymbols;
         counts = this.finalSymbolCounts;
      }

      // Slot and stack offsets are fractions of imgReel's size, so the layout follows that image's
      // dimensions.
      int offsetX = this.imgReel.getWidth() / 3;
      int offsetY = this.imgReel.getHeight() / 3;
      int slotDx = this.imgReel.getWidth() / 3;
      int slotDy = this.imgReel.getHeight() / 4;
      int stackDx = -(this.imgReel.getWidth() / 7);
      int stackDy = this.imgReel.getHeight() / 6;
      DrawUtil.drawImage(graphics, this.imgBase, originX + 164, originY + 30);
      int topShelfX = originX + 154 + offsetX;
      int topShelfY = originY + 30 + 354 - this.imgReel.getHeight() + offsetY;
      // Slots 4 and 5 go on the top shelf, 2 and 3 on the lower one, and 0 and 1 on the middle
      // one. A slot's second position is shifted by slotDx and slotDy.
      for(int slot = 0; slot <= 1; ++slot) {
         if(symbols[slot + 4] != -1) {
            Image symbol;
            if(symbols[slot + 4] == 0) {
               symbol = this.imgSymbolA;
            } else if(symbols[slot + 4] == 1) {
               symbol = this.imgSymbolB;
            } else if(symbols[slot + 4] == 2) {
               symbol = this.imgSymbolC;
            } else if(symbols[slot + 4] == 3) {
               symbol = this.imgSymbolD;
            } else if(symbols[slot + 4] == 4) {
               symbol = this.imgSymbolE;
            } else {
               symbol = this.imgSymbolF;
            }

            // Draws count copies, with stack index running from count-2 down to -1, so the
            // farthest copy is drawn first and nearer ones overlap it. Count 3 draws indices 1, 0
            // and -1. The count is looked up by symbol id.
            for(int stack = counts[symbols[slot + 4]] - 2; stack >= -1; --stack) {
               DrawUtil.drawImage(graphics, symbol, topShelfX + slotDx * slot - stackDx * stack - (symbol.getWidth() >> 1), topShelfY + slotDy * slot - stackDy * stack - (symbol.getHeight() >> 3) * 5);
            }
         }
      }

      DrawUtil.drawImage(graphics, this.imgReel, originX + 154, originY + 220);
      int lowerShelfX = originX + 154 + offsetX;
      int lowerShelfY = originY + 220 + offsetY;
      for(int slot = 0; slot <= 1; ++slot) {
         if(symbols[slot + 2] != -1) {
            Image symbol;
            if(symbols[slot + 2] == 0) {
               symbol = this.imgSymbolA;
            } else if(symbols[slot + 2] == 1) {
               symbol = this.imgSymbolB;
            } else if(symbols[slot + 2] == 2) {
               symbol = this.imgSymbolC;
            } else if(symbols[slot + 2] == 3) {
               symbol = this.imgSymbolD;
            } else if(symbols[slot + 2] == 4) {
               symbol = this.imgSymbolE;
            } else {
               symbol = this.imgSymbolF;
            }

            for(int stack = counts[symbols[slot + 2]] - 2; stack >= -1; --stack) {
               DrawUtil.drawImage(graphics, symbol, lowerShelfX + slotDx * slot - stackDx * stack - (symbol.getWidth() >> 1), lowerShelfY + slotDy * slot - stackDy * stack - (symbol.getHeight() >> 3) * 7);
            }
         }
      }

      DrawUtil.drawImage(graphics, this.imgReel, originX + 154, originY + 100);
      int middleShelfX = originX + 154 + offsetX;
      int middleShelfY = originY + 100 + offsetY;
      for(int slot = 0; slot <= 1; ++slot) {
         if(symbols[slot] != -1) {
            Image symbol;
            if(symbols[slot] == 0) {
               symbol = this.imgSymbolA;
            } else if(symbols[slot] == 1) {
               symbol = this.imgSymbolB;
            } else if(symbols[slot] == 2) {
               symbol = this.imgSymbolC;
            } else if(symbols[slot] == 3) {
               symbol = this.imgSymbolD;
            } else if(symbols[slot] == 4) {
               symbol = this.imgSymbolE;
            } else {
               symbol = this.imgSymbolF;
            }

            for(int stack = counts[symbols[slot]] - 2; stack >= -1; --stack) {
               DrawUtil.drawImage(graphics, symbol, middleShelfX + slotDx * slot - stackDx * stack - (symbol.getWidth() >> 1), middleShelfY + slotDy * slot - stackDy * stack - (symbol.getHeight() >> 3) * 7);
            }
         }
      }

      // Floor tiles: tiles 5 down to 0 along one diagonal and 4 down to 0 along the other, plus
      // one extra tile beside tile 5 and one beside tile 4.
      int tile = 6;

      do {
         --tile;
         if(tile == 5) {
            DrawUtil.drawImage(graphics, Game.tileImage, originX + 249 - tile * 35 + 30, originY + 417 - tile * 14 - 16);
         }

         DrawUtil.drawImage(graphics, Game.tileImage, originX + 249 - tile * 35, originY + 417 - tile * 14);
         if(tile < 5) {
            if(tile == 4) {
               DrawUtil.drawImage(graphics, Game.tileImage, originX + 249 + tile * 30 - 35, originY + 417 - (tile << 4) - 14);
            }

            DrawUtil.drawImage(graphics, Game.tileImage, originX + 249 + tile * 30, originY + 417 - (tile << 4));
         }
      } while(tile > 0);

      DrawUtil.drawImage(graphics, this.imgLabelTop, originX + 141, originY + 7);
      DrawUtil.drawImage(graphics, this.imgLabelMid, originX + 141, originY + 74);
      DrawUtil.drawImage(graphics, this.imgLabelRight, originX + 346, originY + 74);
      DrawUtil.drawImage(graphics, this.imgLabelBottom, originX + 141, originY + 328);
      // During step 1, imgLevelFrame moves by progress percent from the figure's spot to a point
      // on the top shelf. During step 3, imgGauge moves back along the same line.
      if(this.sceneStep == 1) {
         int startX = originX + 254 - (this.imgPanel.getWidth() >> 3) * 12 + (this.imgPanel.getWidth() >> 1);
         int startY = originY + 452 - (this.imgPanel.getHeight() >> 3) * 9 + (this.imgPanel.getHeight() >> 1);
         DrawUtil.drawImage(graphics, this.imgLevelFrame, (int)(startX + (originX + 164 + 92 - startX) / 100.0F * progress) - (this.imgLevelFrame.getWidth() >> 1), (int)(startY + (originY + 30 + 177 - startY) / 100.0F * progress) - (this.imgLevelFrame.getHeight() >> 1));
      } else if(this.sceneStep == 3) {
         int startX = originX + 164 + 92;
         int startY = originY + 30 + 177;
         int endX = originX + 254 - (this.imgPanel.getWidth() >> 3) * 12 + (this.imgPanel.getWidth() >> 1);
         int endY = originY + 452 - (this.imgPanel.getHeight() >> 3) * 9 + (this.imgPanel.getHeight() >> 1);
         DrawUtil.drawImage(graphics, this.imgGauge, (int)(startX + (endX - startX) / 100.0F * progress) - (this.imgLevelFrame.getWidth() >> 1), (int)(startY + (endY - startY) / 100.0F * progress) - (this.imgLevelFrame.getHeight() >> 1));
      }

      // The door and the curtain are drawn after the shelves, so when closed they cover them.
      DrawUtil.drawImage(graphics, this.imgBigNumber, originX + doorX, originY + doorY);
      DrawUtil.drawImage(graphics, this.imgCounterPlate, originX + 141, originY + curtainY);
      // The imgPanel figure is drawn only at step 0. imgCoin appears in pose 0, and the pose
      // images take its place otherwise.
      if(this.characterPose == 0) {
         if(this.sceneStep == 0) {
            DrawUtil.drawImage(graphics, this.imgPanel, originX + 254 - (this.imgPanel.getWidth() >> 3) * 12, originY + 452 - (this.imgPanel.getHeight() >> 3) * 9);
         }

         DrawUtil.drawImage(graphics, this.imgCoin, originX + 30, originY + 70);
      } else if(this.characterPose == 1) {
         DrawUtil.drawImage(graphics, this.imgHintA, originX + 104, originY + 75);
      } else if(this.characterPose == 2) {
         DrawUtil.drawImage(graphics, this.imgHintB, originX + 130, originY + 65);
      }

      // Once the step's duration has passed, the timer is cleared and the next step begins with
      // pausedTime zeroed. Finishing step 4 moves the stage to state 6 instead.
      if(elapsed > duration) {
         this.sceneStartTime = -1L;
         if(this.sceneStep != 4) {
            ++this.sceneStep;
            this.pausedTime = 0L;
            return;
         }

         this.state = 6;
      }
   }

   /**
    * Draws the row puzzle's rows: each row's items side by side, with the rows spread evenly over
    * the 260-pixel area. In state 5 it also times the row display and switches to sceneStep 2
    * after 7 seconds.
    */
   private void drawRows(Graphics graphics, int x, int y) {
      Image image = null;
      long elapsed = 0L;
      int totalHeight = 0;

      for(int row = 0; row < this.rowCount; ++row) {
         totalHeight += this.rowData[(row << 2) + 3];
      }

      // gap is the even space above, between and below the rows. For example, rows 40, 40 and 50
      // high leave 130 pixels, so 3 rows get a 32-pixel gap.
      int gap = (260 - totalHeight) / (this.rowCount + 1);
      if(this.state == 5) {
         if(this.sceneStartTime == -1L) {
            this.sceneStartTime = System.currentTimeMillis();
            this.pausedTime = 0L;
         }

         elapsed = System.currentTimeMillis() - this.sceneStartTime - this.pausedTime;
      }

      int usedHeight = 0;

      for(int row = 0; row < this.rowCount; ++row) {
         // An unknown symbol id keeps the previous row's image.
         switch(this.rowData[row << 2]) {
         case 0:
            image = this.imgSymbolA;
            break;
         case 1:
            image = this.imgSymbolB;
            break;
         case 2:
            image = this.imgSymbolC;
            break;
         case 3:
            image = this.imgSymbolD;
            break;
         case 4:
            image = this.imgSymbolE;
            break;
         case 5:
            image = this.imgSymbolF;
            break;
         default:
            break;
         }

         int itemX = 0;
         // Items overlap by 3 pixels and the row is centered; 3 items 40 wide span 3*40 - 6 = 114
         // pixels.
         int rowWidth = this.rowData[(row << 2) + 1] * this.rowData[(row << 2) + 2] - 3 * (this.rowData[(row << 2) + 1] - 1);
         int rowX = this.screenWidth - rowWidth >> 1;

         for(int item = 0; item < this.rowData[(row << 2) + 1]; ++item) {
            DrawUtil.drawImage(graphics, image, x + rowX + itemX, y + (row + 1) * gap + usedHeight);
            itemX += this.rowData[(row << 2) + 2] - 3;
         }

         usedHeight += this.rowData[(row << 2) + 3];
      }

      // Time is counted only in state 5, so the display cannot end while it is still sliding in.
      if(elapsed >= 7000L) {
         this.sceneStep = 2;
         this.sceneStartTime = -1L;
         this.pausedTime = 0L;
      }

   }

   /**
    * Draws the row puzzle's follow-up shelf from shelfPairs at offset x. While sceneStep is 4 it
    * also times the display and moves to state 6 after 5 seconds.
    */
   private void drawShelf(Graphics graphics, int x, int y) {
      Image image = null;
      long elapsed = 0L;
      if(this.sceneStep == 4) {
         if(this.sceneStartTime == -1L) {
            this.sceneStartTime = System.currentTimeMillis();
            this.pausedTime = 0L;
         }

         elapsed = System.currentTimeMillis() - this.sceneStartTime - this.pausedTime;
      }

      int originX = x + ((this.screenWidth >> 1) - 254);
      // When y is contentTop this gives contentTop + panelHeight - 192, the same origin drawScene
      // uses, so the shelf lines up with the shelf puzzle's scene.
      int originY = y + (-192 + this.panelHeight);
      int tile = 6;

      do {
         --tile;
         if(tile == 5) {
            DrawUtil.drawImage(graphics, Game.tileImage, originX + 249 - tile * 35 + 30, originY + 417 - tile * 14 - 16);
         }

         DrawUtil.drawImage(graphics, Game.tileImage, originX + 249 - tile * 35, originY + 417 - tile * 14);
         if(tile < 5) {
            if(tile == 4) {
               DrawUtil.drawImage(graphics, Game.tileImage, originX + 249 + tile * 30 - 35, originY + 417 - (tile << 4) - 14);
            }

            DrawUtil.drawImage(graphics, Game.tileImage, originX + 249 + tile * 30, originY + 417 - (tile << 4));
         }
      } while(tile > 0);

      DrawUtil.drawImage(graphics, this.imgBase, originX + 164, originY + 30);
      int offsetX = this.imgReel.getWidth() / 3;
      int offsetY = this.imgReel.getHeight() / 3;
      int slotDx = this.imgReel.getWidth() / 3;
      int slotDy = this.imgReel.getHeight() / 4;
      int stackDx = -(this.imgReel.getWidth() / 7);
      int stackDy = this.imgReel.getHeight() / 6;
      int topShelfX = originX + 154 + offsetX;
      int topShelfY = originY + 30 + 354 - this.imgReel.getHeight() + offsetY;

      // Here slots 0 and 1 go on the top shelf, 2 and 3 on the lower one, and 4 and 5 on the
      // middle one. The count comes from the pair itself rather than from a table indexed by
      // symbol.
      for(int slot = 0; slot < 2; ++slot) {
         if(this.shelfPairs[slot * 2] != -1) {
            switch(this.shelfPairs[slot * 2]) {
            case 0:
               image = this.imgSymbolA;
               break;
            case 1:
               image = this.imgSymbolB;
               break;
            case 2:
               image = this.imgSymbolC;
               break;
            case 3:
               image = this.imgSymbolD;
               break;
            case 4:
               image = this.imgSymbolE;
               break;
            case 5:
               image = this.imgSymbolF;
               break;
            default:
               break;
            }

            for(int stack = this.shelfPairs[slot * 2 + 1] - 2; stack >= -1; --stack) {
               DrawUtil.drawImage(graphics, image, topShelfX + slotDx * slot - stackDx * stack - (image.getWidth() >> 1), topShelfY + slotDy * slot - stackDy * stack - (image.getHeight() >> 3) * 5);
            }
         }
      }

      DrawUtil.drawImage(graphics, this.imgReel, originX + 154, originY + 220);
      int lowerShelfX = originX + 154 + offsetX;
      int lowerShelfY = originY + 220 + offsetY;

      for(int slot = 2; slot < 4; ++slot) {
         if(this.shelfPairs[slot * 2] != -1) {
            switch(this.shelfPairs[slot * 2]) {
            case 0:
               image = this.imgSymbolA;
               break;
            case 1:
               image = this.imgSymbolB;
               break;
            case 2:
               image = this.imgSymbolC;
               break;
            case 3:
               image = this.imgSymbolD;
               break;
            case 4:
               image = this.imgSymbolE;
               break;
            case 5:
               image = this.imgSymbolF;
               break;
            default:
               break;
            }

            int column = slot - 2;

            for(int stack = this.shelfPairs[slot * 2 + 1] - 2; stack >= -1; --stack) {
               DrawUtil.drawImage(graphics, image, lowerShelfX + slotDx * column - stackDx * stack - (image.getWidth() >> 1), lowerShelfY + slotDy * column - stackDy * stack - (image.getHeight() >> 3) * 7);
            }
         }
      }

      DrawUtil.drawImage(graphics, this.imgReel, originX + 154, originY + 100);
      int middleShelfX = originX + 154 + offsetX;
      int middleShelfY = originY + 100 + offsetY;

      for(int slot = 4; slot < 6; ++slot) {
         if(this.shelfPairs[slot * 2] != -1) {
            switch(this.shelfPairs[slot * 2]) {
            case 0:
               image = this.imgSymbolA;
               break;
            case 1:
               image = this.imgSymbolB;
               break;
            case 2:
               image = this.imgSymbolC;
               break;
            case 3:
               image = this.imgSymbolD;
               break;
            case 4:
               image = this.imgSymbolE;
               break;
            case 5:
               image = this.imgSymbolF;
               break;
            default:
               break;
            }

            int column = slot - 4;

            for(int stack = this.shelfPairs[slot * 2 + 1] - 2; stack >= -1; --stack) {
               DrawUtil.drawImage(graphics, image, middleShelfX + slotDx * column - stackDx * stack - (image.getWidth() >> 1), middleShelfY + slotDy * column - stackDy * stack - (image.getHeight() >> 3) * 7);
            }
         }
      }

      int curtainHidden = 0 - this.imgCounterPlate.getHeight();
      DrawUtil.drawImage(graphics, this.imgLabelTop, originX + 141, originY + 7);
      DrawUtil.drawImage(graphics, this.imgLabelMid, originX + 141, originY + 74);
      DrawUtil.drawImage(graphics, this.imgLabelRight, originX + 346, originY + 74);
      DrawUtil.drawImage(graphics, this.imgLabelBottom, originX + 141, originY + 328);
      // The door and the curtain are always drawn in their open positions here.
      DrawUtil.drawImage(graphics, this.imgBigNumber, originX + 406, originY + 114);
      DrawUtil.drawImage(graphics, this.imgCounterPlate, originX + 141, originY + curtainHidden);
      DrawUtil.drawImage(graphics, this.imgCoin, originX + 30, originY + 70);
      if(elapsed >= 5000L) {
         this.state = 6;
         this.sceneStartTime = -1L;
         this.pausedTime = 0L;
      }

   }

   /**
    * Draws the answer grid at offset x, centered 130 pixels below y, and in state 7 records which
    * button a touch falls in. Buttons are numbered 1 to 9 row by row, with a 5-pixel gap between
    * cells.
    */
   private void drawAnswerButtons(Graphics graphics, int x, int y) {
      int gridX = x + (this.screenWidth - Game.tallSprite.getWidth() >> 1);
      int gridY = y + 130 - (Game.tallSprite.getHeight() >> 1);
      int stepX = Game.tallSprite.getWidth() + 5;
      int stepY = Game.tallSprite.getHeight() + 5;
      int button = 1;

      // 3x3 grid; yes/no rounds only show the first two buttons
      for(int row = -1; row < 2; ++row) {
         int column = -1;

         // On yes/no rounds of the row puzzle the loop stops after button 2. The condition is
         // checked again for the later rows, so those rows draw nothing.
         for(; column < 2 && (button <= 2 || this.gameType != 1 || !this.yesNoRounds[this.currentRound - 1]); ++button, ++column) {
            int buttonX = gridX + stepX * column;
            int buttonY = gridY + stepY * row;
            int width = Game.tallSprite.getWidth();
            int height = Game.tallSprite.getHeight();
            switch(this.state) {
            case 6:
            case 7:
               if(button == this.selectedAnswer) {
                  Game.tallSprite.drawFrame(graphics, 1, buttonX, buttonY);
               } else {
                  Game.tallSprite.drawFrame(graphics, 0, buttonX, buttonY);
               }

               // Yes/no buttons show digitSprite frames 1 and 3 instead of numbers; every other
               // button shows answerValues[button - 1].
               if(button == 1 && this.gameType == 1 && this.yesNoRounds[this.currentRound - 1]) {
                  Game.digitSprite.drawFrame(graphics, 1, buttonX + (Game.tallSprite.getWidth() >> 1) - (Game.digitSprite.getWidth() >> 1), buttonY + (Game.tallSprite.getHeight() >> 1) - (Game.digitSprite.getHeight() >> 1));
               } else if(button == 2 && this.gameType == 1 && this.yesNoRounds[this.currentRound - 1]) {
                  Game.digitSprite.drawFrame(graphics, 3, buttonX + (Game.tallSprite.getWidth() >> 1) - (Game.digitSprite.getWidth() >> 1), buttonY + (Game.tallSprite.getHeight() >> 1) - (Game.digitSprite.getHeight() >> 1));
               } else {
                  Game.fontLarge.drawChars(graphics, Game.fontLarge.toChars(answerValues[button - 1] + ""), buttonX + (Game.tallSprite.getWidth() >> 1) - (Game.fontLarge.stringWidth(answerValues[button - 1] + "") >> 1), buttonY + (Game.tallSprite.getHeight() >> 1) - (Game.fontLarge.height() >> 1));
               }

               // The hit test includes the right and bottom edges. The result is read at the next
               // paint's input step.
               if(this.state == 7 && Game.touchX >= buttonX && Game.touchX <= buttonX + width && Game.touchY >= buttonY && Game.touchY <= buttonY + height) {
                  this.touchedButton = button;
               }
               break;
            case 8:
            case 9:
               // After answering, the chosen button, the correct button and the right or wrong
               // marks are drawn over the plain frame.
               if(button == this.selectedAnswer) {
                  Game.tallSprite.drawFrame(graphics, 1, buttonX, buttonY);
               } else if(button == this.correctAnswer) {
                  Game.tallSprite.drawFrame(graphics, 2, buttonX, buttonY);
                  Game.tallSprite.drawFrame(graphics, 4, buttonX, buttonY);
               } else {
                  Game.tallSprite.drawFrame(graphics, 0, buttonX, buttonY);
               }

               if(button == 1 && this.gameType == 1 && this.yesNoRounds[this.currentRound - 1]) {
                  Game.digitSprite.drawFrame(graphics, 1, buttonX + (Game.tallSprite.getWidth() >> 1) - (Game.digitSprite.getWidth() >> 1), buttonY + (Game.tallSprite.getHeight() >> 1) - (Game.digitSprite.getHeight() >> 1));
               } else if(button == 2 && this.gameType == 1 && this.yesNoRounds[this.currentRound - 1]) {
                  Game.digitSprite.drawFrame(graphics, 3, buttonX + (Game.tallSprite.getWidth() >> 1) - (Game.digitSprite.getWidth() >> 1), buttonY + (Game.tallSprite.getHeight() >> 1) - (Game.digitSprite.getHeight() >> 1));
               } else {
                  Game.fontLarge.drawChars(graphics, Game.fontLarge.toChars(answerValues[button - 1] + ""), buttonX + (Game.tallSprite.getWidth() >> 1) - (Game.fontLarge.stringWidth(answerValues[button - 1] + "") >> 1), buttonY + (Game.tallSprite.getHeight() >> 1) - (Game.fontLarge.height() >> 1));
               }

               if(this.selectedAnswer != this.correctAnswer && this.selectedAnswer == button) {
                  Game.tallSprite.drawFrame(graphics, 3, buttonX, buttonY);
                  if(this.gameType != 1 || !this.yesNoRounds[this.currentRound - 1]) {
                     Game.digitSprite.drawFrame(graphics, 3, buttonX + (Game.tallSprite.getWidth() >> 1) - (Game.digitSprite.getWidth() >> 1), buttonY + (Game.tallSprite.getHeight() >> 1) - (Game.digitSprite.getHeight() >> 1));
                  }
               }

               if(this.selectedAnswer == this.correctAnswer && this.selectedAnswer == button) {
                  Game.tallSprite.drawFrame(graphics, 4, buttonX, buttonY);
                  if(this.gameType == 1 && this.yesNoRounds[this.currentRound - 1]) {
                     break;
                  }

                  Game.digitSprite.drawFrame(graphics, 1, buttonX + (Game.tallSprite.getWidth() >> 1) - (Game.digitSprite.getWidth() >> 1), buttonY + (Game.tallSprite.getHeight() >> 1) - (Game.digitSprite.getHeight() >> 1));
               }
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Draws the current and total round numbers over iconBlock8, centered at 32.5% of the banner
    * width in from the right edge. With hideRoundInfo set, it paints over the same three areas
    * instead.
    */
   private void drawRoundCounter(Graphics graphics) {
      ScreenManager.bannerImage.getWidth();
      if(!this.hideRoundInfo) {
         DrawUtil.drawImage(graphics, Game.iconBlock8, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.325) - (Game.iconBlock8.getWidth() >> 1), (ScreenManager.bannerImage.getHeight() >> 1) - Game.iconBlock8.getHeight() + this.topOffset);
         Game.fontSmall.drawChars(graphics, Game.fontSmall.toChars(this.currentRound + ""), this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.325) - (Game.fontSmall.stringWidth(this.currentRound + "") >> 1), (ScreenManager.bannerImage.getHeight() >> 1) - (Game.iconBlock8.getHeight() / 3 << 1) - Game.fontSmall.height() + this.topOffset);
         Game.fontSmall.drawChars(graphics, Game.fontSmall.toChars(this.totalRounds + ""), this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.325) - (Game.fontSmall.stringWidth(this.totalRounds + "") >> 1), (ScreenManager.bannerImage.getHeight() >> 1) - Game.iconBlock8.getHeight() / 3 + this.topOffset);
         return;
      }

      DrawUtil.setColor(graphics, 16777215);
      DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.325) - (Game.iconBlock8.getWidth() >> 1), (ScreenManager.bannerImage.getHeight() >> 1) - Game.iconBlock8.getHeight() + this.topOffset, Game.iconBlock8.getWidth(), Game.iconBlock8.getHeight());
      DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.325) - (Game.fontSmall.stringWidth(this.currentRound + "") >> 1), (ScreenManager.bannerImage.getHeight() >> 1) - (Game.iconBlock8.getHeight() / 3 << 1) - Game.fontSmall.height() + this.topOffset, Game.fontSmall.stringWidth(this.currentRound + ""), Game.fontSmall.height());
      DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.325) - (Game.fontSmall.stringWidth(this.totalRounds + "") >> 1), (ScreenManager.bannerImage.getHeight() >> 1) - Game.iconBlock8.getHeight() / 3 + this.topOffset, Game.fontSmall.stringWidth(this.totalRounds + ""), Game.fontSmall.height());
   }

   /**
    * Updates the gauge level and draws the gauge. In state 7 it also handles the timeout,
    * switching to state 9 once elapsed passes timeLimit.
    */
   private void drawTimeGauge(Graphics graphics) {
      long elapsed = System.currentTimeMillis() - this.answerStartTime - this.pausedTime;
      if(this.state == 4) {
         if(ScreenManager.challengeMode && ScreenManager.challengeType == 0) {
            // In challenge type 0 the gauge shows the shared clock, 75 pixels over 60000 ms; 30000
            // ms left gives 37.
            this.gaugeLevel = (int)(0.00125F * (60000 - ScreenManager.timeLeft));
         } else {
            this.gaugeLevel = 0;
         }
      } else if(this.state == 7) {
         if(ScreenManager.challengeMode && ScreenManager.challengeType == 0) {
            // The shared clock is rewritten every frame from the budget saved when the answer
            // began.
            ScreenManager.timeLeft = this.timeBudget - (int)elapsed;
            this.gaugeLevel = (int)(0.00125F * (60000 - ScreenManager.timeLeft));
         } else {
            // Otherwise the gauge fills its 75 pixels at targetTime, so 2000 ms of 4000 gives 37.
            // timeLimit comes later, so the full gauge blinks before the timeout.
            this.gaugeLevel = (int)(75.0F / this.targetTime * elapsed);
         }

         if(elapsed > this.timeLimit) {
            if(ScreenManager.challengeMode && ScreenManager.challengeType == 0) {
               this.timeBudget = ScreenManager.timeLeft;
            }

            // On timeout no answer is recorded, and state 9 tallies the round as it stands.
            this.state = 9;
            this.sceneStartTime = -1L;
         }
      }

      if(this.gaugeLevel > 75) {
         this.gaugeLevel = 75;
      }

      // three 25-pixel segments (green, yellow, red) drain from the top
      if(this.gaugeLevel < 75) {
         // Used-up pixels are left empty from the top. Level 10 leaves 15 pixels of the first
         // segment starting 16 pixels down, followed by the two full segments.
         if(this.gaugeLevel < 25) {
            DrawUtil.setColor(graphics, 56576);
            DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.125) - (Game.iconBlock9.getWidth() >> 1) + 6, (ScreenManager.bannerImage.getHeight() - Game.iconBlock9.getHeight() - Game.iconBlock8.getHeight() >> 1) + 6 + this.gaugeLevel + this.topOffset, 20, 25 - this.gaugeLevel);
            DrawUtil.setColor(graphics, 16762368);
            DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.125) - (Game.iconBlock9.getWidth() >> 1) + 6, (ScreenManager.bannerImage.getHeight() - Game.iconBlock9.getHeight() - Game.iconBlock8.getHeight() >> 1) + 6 + 25 + this.topOffset, 20, 25);
            DrawUtil.setColor(graphics, 16711680);
            DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.125) - (Game.iconBlock9.getWidth() >> 1) + 6, (ScreenManager.bannerImage.getHeight() - Game.iconBlock9.getHeight() - Game.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + this.topOffset, 20, 25);
         } else if(this.gaugeLevel < 50) {
            DrawUtil.setColor(graphics, 16762368);
            DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.125) - (Game.iconBlock9.getWidth() >> 1) + 6, (ScreenManager.bannerImage.getHeight() - Game.iconBlock9.getHeight() - Game.iconBlock8.getHeight() >> 1) + 6 + 25 + (this.gaugeLevel - 25) + this.topOffset, 20, 50 - this.gaugeLevel);
            DrawUtil.setColor(graphics, 16711680);
            DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.125) - (Game.iconBlock9.getWidth() >> 1) + 6, (ScreenManager.bannerImage.getHeight() - Game.iconBlock9.getHeight() - Game.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + this.topOffset, 20, 25);
         } else {
            DrawUtil.setColor(graphics, 16711680);
            DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.125) - (Game.iconBlock9.getWidth() >> 1) + 6, (ScreenManager.bannerImage.getHeight() - Game.iconBlock9.getHeight() - Game.iconBlock8.getHeight() >> 1) + 6 + 25 + 25 + (this.gaugeLevel - 25 - 25) + this.topOffset, 20, 75 - this.gaugeLevel);
         }
      } else {
         // At full level the whole column blinks, switching on or off every second frame.
         if(this.gaugeBlinkOn) {
            DrawUtil.setColor(graphics, 16711680);
            DrawUtil.fillRect(graphics, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.125) - (Game.iconBlock9.getWidth() >> 1) + 6, (ScreenManager.bannerImage.getHeight() - Game.iconBlock9.getHeight() - Game.iconBlock8.getHeight() >> 1) + 6 + this.topOffset, 20, 75);
         }

         if(this.blinkCounter == 1) {
            this.gaugeBlinkOn = !this.gaugeBlinkOn;
         }

         this.blinkCounter = (this.blinkCounter + 1) % 2;
      }

      // The frame image is drawn last, over the colored fill.
      DrawUtil.drawImage(graphics, Game.iconBlock9, this.screenWidth - (int)(ScreenManager.bannerImage.getWidth() * 0.125) - (Game.iconBlock9.getWidth() >> 1), (ScreenManager.bannerImage.getHeight() - Game.iconBlock9.getHeight() - Game.iconBlock8.getHeight() >> 1) + this.topOffset);
   }

   /**
    * Builds a row-puzzle round: the rows to remember go into rowData, the changed set into
    * shownPairs and then shelfPairs, and the answer buttons are laid out. Yes/no rounds are
    * correct at 1 when no row lost items and at 2 otherwise; counting rounds answer the total
    * number of items lost.
    */
   private void setupRowPuzzle() {
      int[] shuffled = new int[9];
      // Progress is the round's share of totalRounds in percent. With 10 rounds, rounds 1 to 3
      // fall in the first band, 4 to 7 in the second and 8 to 10 in the third.
      int progress = (int)(100.0F / this.totalRounds * this.currentRound);
      this.lastAnswerWrong = false;
      this.rowCount = -1;
      Image image = null;
      // The yes/no table is built only once, on the stage's first round.
      if(this.currentRound == this.startRound) {
         // half of the rounds become yes/no questions
         this.yesNoRounds = new boolean[this.totalRounds];
         int picked = 0;

         for(int i = 0; i < this.yesNoRounds.length; ++i) {
            this.yesNoRounds[i] = true;
         }

         // Each pick probes forward from a random index to the next round still marked yes/no, so
         // exactly totalRounds/2 rounds become counting rounds. 10 rounds give 5 of each, and 7
         // give 3 counting and 4 yes/no.
         for(; picked < this.totalRounds / 2; ++picked) {
            int index;
            for(index = DrawUtil.randomInt(0, this.totalRounds - 1); !this.yesNoRounds[index]; index = (index + 1) % this.totalRounds) {
            }

            this.yesNoRounds[index] = false;
         }
      }

      int targetItems;
      int changeMax;
      int changeMin;
      int extraKinds;
      // Each band sets the target item total, the range of change for shownPairs and how many
      // extra kinds are added. Within a band, yes/no rounds aim for one more item.
      if(progress >= 0 && progress <= 30) {
         if(this.yesNoRounds[this.currentRound - 1]) {
            targetItems = 8;
            changeMax = 1;
            changeMin = -2;
            extraKinds = 1;
         } else {
            targetItems = 7;
            changeMax = 0;
            changeMin = -1;
            extraKinds = 0;
         }

         this.rowCount = 3;
      } else if(31 <= progress && progress <= 70) {
         if(this.yesNoRounds[this.currentRound - 1]) {
            targetItems = 10;
            changeMax = 0;
            changeMin = -2;
            extraKinds = 2;
         } else {
            targetItems = 9;
            changeMax = 0;
            changeMin = -2;
            extraKinds = 1;
         }

         this.rowCount = 4;
      } else {
         if(this.yesNoRounds[this.currentRound - 1]) {
            targetItems = 12;
            changeMax = 0;
            changeMin = -1;
            extraKinds = 2;
         } else {
            targetItems = 11;
            changeMax = 0;
            changeMin = -3;
            extraKinds = 2;
         }

         this.rowCount = 4;
      }

      this.rowData = new int[this.rowCount << 2];

      for(int i = 0; i < this.rowData.length; ++i) {
         this.rowData[i] = -1;
      }

      int[] usedSymbols = new int[this.rowCount];

      for(int i = 0; i < usedSymbols.length; ++i) {
         usedSymbols[i] = -1;
      }

      int itemTotal = 0;

      for(int row = 0; row < this.rowCount; ++row) {
         int symbol;
         // Each row gets a symbol no other row uses, probing forward modulo 6 from a random start.
         for(symbol = DrawUtil.randomInt(0, 5); DrawUtil.contains(usedSymbols, symbol); symbol = (symbol + 1) % 6) {
         }

         this.rowData[row << 2] = symbol;
         usedSymbols[row] = symbol;
         int count = DrawUtil.randomInt(1, 3);
         itemTotal += count;
         this.rowData[(row << 2) + 1] = count;
         switch(this.rowData[row << 2]) {
         case 0:
            image = this.imgSymbolA;
            break;
         case 1:
            image = this.imgSymbolB;
            break;
         case 2:
            image = this.imgSymbolC;
            break;
         case 3:
            image = this.imgSymbolD;
            break;
         case 4:
            image = this.imgSymbolE;
            break;
         case 5:
            image = this.imgSymbolF;
            break;
         default:
            break;
         }

         this.rowData[(row << 2) + 2] = image.getWidth();
         this.rowData[(row << 2) + 3] = image.getHeight();
      }

      // adjustRow starts at row 1 or later.
      int adjustRow = DrawUtil.randomInt(1, this.rowCount - 1);

      // Moves itemTotal toward targetItems by one step per pass, changing adjustRow's count within
      // 1 to 3. When that row is already at its limit, adjustRow moves on to the next row,
      // wrapping around.
      while(itemTotal != targetItems) {
         if(itemTotal > targetItems) {
            if(this.rowData[(adjustRow << 2) + 1] > 1) {
               this.rowData[(adjustRow << 2) + 1] = this.rowData[(adjustRow << 2) + 1] - 1;
            } else {
               adjustRow = (adjustRow + 1) % this.rowCount;
            }

            --itemTotal;
         }

         if(itemTotal < targetItems) {
            if(this.rowData[(adjustRow << 2) + 1] < 3) {
               this.rowData[(adjustRow << 2) + 1] = this.rowData[(adjustRow << 2) + 1] + 1;
            } else {
               adjustRow = (adjustRow + 1) % this.rowCount;
            }

            ++itemTotal;
         }
      }

      // One pair per row plus one per extra kind; at most 4 + 2 = 6 pairs, which fits the six
      // shelf slots.
      this.shownPairs = new int[this.rowCount + extraKinds << 1];
      int change = DrawUtil.randomInt(changeMin, changeMax);
      int[] pairSymbols = new int[this.rowCount + extraKinds];

      for(int i = 0; i < this.rowCount + extraKinds; ++i) {
         this.shownPairs[i * 2] = -1;
         this.shownPairs[i * 2 + 1] = -1;
         pairSymbols[i] = -1;
      }

      for(int i = 0; i < this.rowCount; ++i) {
         this.shownPairs[i << 1] = this.rowData[i << 2];
         this.shownPairs[(i << 1) + 1] = this.rowData[(i << 2) + 1];
         pairSymbols[i] = this.rowData[i << 2];
      }

      // Extra kinds are symbols that appear in none of the rows, each shown once.
      for(int i = this.rowCount; i < this.rowCount + extraKinds; ++i) {
         int symbol;
         for(symbol = DrawUtil.randomInt(0, 5); DrawUtil.contains(pairSymbols, symbol); symbol = (symbol + 1) % 6) {
         }

         pairSymbols[i] = symbol;
         this.shownPairs[i << 1] = symbol;
         this.shownPairs[(i << 1) + 1] = 1;
      }

      // remaining counts adjustment steps and starts at change - extraKinds; change -2 with one
      // extra kind gives three lowering steps. Each step moves one random pair by 1 or 2, keeping
      // the count within 1 to 3.
      int remaining = change - extraKinds;

      while(remaining != 0) {
         if(remaining < 0) {
            int pair = DrawUtil.randomInt(0, this.shownPairs.length / 2 - 1);
            int delta = DrawUtil.randomInt(-2, -1);
            this.shownPairs[(pair << 1) + 1] = this.shownPairs[(pair << 1) + 1] + delta > 1?this.shownPairs[(pair << 1) + 1] + delta:1;
            ++remaining;
            continue;
         }

         int pair = DrawUtil.randomInt(0, this.shownPairs.length / 2 - 1);
         int delta = DrawUtil.randomInt(1, 2);
         this.shownPairs[(pair << 1) + 1] = this.shownPairs[(pair << 1) + 1] + delta < 3?this.shownPairs[(pair << 1) + 1] + delta:3;
         --remaining;
      }

      this.shelfPairs = new int[12];

      for(int i = 0; i < this.shelfPairs.length; ++i) {
         this.shelfPairs[i] = -1;
      }

      // Each pair goes into a random free slot, probing forward modulo 6.
      for(int i = 0; i < this.shownPairs.length / 2; ++i) {
         int slot;
         for(slot = DrawUtil.randomInt(0, 5); this.shelfPairs[slot * 2] != -1; slot = (slot + 1) % 6) {
         }

         this.shelfPairs[slot * 2] = this.shownPairs[i << 1];
         this.shelfPairs[slot * 2 + 1] = this.shownPairs[(i << 1) + 1];
      }

      this.selectedAnswer = 0;
      if(this.yesNoRounds[this.currentRound - 1]) {
         this.answerCount = 2;
         this.followupTextId = 203;
         this.correctAnswer = 1;

         for(int i = 0; i < this.rowCount; ++i) {
            // A row counts as having lost items when its shown count is below its remembered
            // count. Extra kinds and raised counts do not affect the answer.
            if(this.shownPairs[(i << 1) + 1] < this.rowData[(i << 2) + 1]) {
               this.correctAnswer = 2;
            }
         }

         this.answerBase = 1;
      } else {
         this.answerCount = 9;
         this.followupTextId = 202;
         this.correctAnswer = 0;

         for(int i = 0; i < this.rowCount; ++i) {
            int missing;
            // Only losses add to the answer: rows of 3, 2 and 1 shown as 1, 2 and 2 give 2.
            if((missing = this.rowData[(i << 2) + 1] - this.shownPairs[(i << 1) + 1]) > 0) {
               this.correctAnswer += missing;
            }
         }

         // slot is where the correct value will sit among buttons 1 to 9. If that would need a
         // negative base, the base becomes 0 and the correct button is value + 1. Answer 2 with
         // slot 5: base -3 becomes 0, button 3. Answer 4 with slot 2: base 2, button 3.
         int slot = DrawUtil.randomInt(0, 8);
         this.answerBase = this.correctAnswer - slot;
         if(this.answerBase < 0) {
            this.answerBase = 0;
            ++this.correctAnswer;
         } else {
            this.correctAnswer = slot + 1;
         }
      }

      // Buttons get consecutive values starting at answerBase; a yes/no round fills only the first
      // two, 1 and 2.
      for(int i = 0; i < this.answerCount; ++i) {
         answerValues[i] = i + this.answerBase;
      }

      // Challenge type 1 scatters the values into random free buttons and moves correctAnswer to
      // wherever the correct value landed. The shuffled array then replaces answerValues.
      if(ScreenManager.challengeMode && ScreenManager.challengeType == 1) {
         for(int i = 0; i < shuffled.length; ++i) {
            shuffled[i] = -1;
         }

         int correctSlot = 0;

         for(int i = 0; i < this.answerCount; ++i) {
            int slot;
            do {
               slot = DrawUtil.randomInt(0, this.answerCount - 1);
            } while(shuffled[slot] != -1);

            shuffled[slot] = answerValues[i];
            if(i + 1 == this.correctAnswer) {
               correctSlot = slot + 1;
            }
         }

         this.correctAnswer = correctSlot;
         answerValues = shuffled;
      }

   }

   /**
    * Builds a shelf-puzzle round. It picks symbols and counts for the starting shelf, applies
    * swaps and takes to copies of them, chooses the question from the difficulty row, and lays out
    * nine consecutive answer values around the answer.
    */
   private void setupShelfPuzzle() {
      int[] shuffled = new int[9];
      this.lastAnswerWrong = false;
      int answer = 0;
      int progress = (int)(100.0F / this.totalRounds * this.currentRound);
      // Display time for steps 0 and 4 is 3000 ms, except in hard mode, where it is 2300 ms above
      // 30% progress and 2000 ms above 80%.
      showDuration = 3000;
      if(this.hardMode) {
         if(progress >= 0 && progress <= 30) {
            showDuration = 3000;
         } else if(30 < progress && progress <= 80) {
            showDuration = 2300;
         } else if(80 < progress && progress <= 100) {
            showDuration = 2000;
         }
      }

      int level;
      // The difficulty row is progress/10 - 1, at least 0. With 10 rounds, round 1 uses row 0,
      // round 5 row 4 and round 10 row 9.
      if((level = progress / 10 - 1) < 0) {
         level = 0;
      }

      int kinds = DIFFICULTY_TABLE[level][1];
      // firstSymbol is chosen so that every kind fits in ids 0 to 5; 4 kinds give a start of 0, 1
      // or 2.
      this.firstSymbol = DrawUtil.randomInt(0, 6 - kinds + 1 - 1);
      this.symbolKinds = kinds;

      for(int i = 0; i < 6; ++i) {
         this.shelfSymbols[i] = -1;
      }

      for(int i = 0; i < (kinds < 6?kinds:6); ++i) {
         this.shelfSymbols[i] = this.firstSymbol + i;
      }

      // Shuffling all six entries mixes the empty slots in among the symbols.
      this.shuffle(this.shelfSymbols, 10, 6);

      for(int i = 0; i < 6; ++i) {
         // Each of the six symbol ids gets a count from 1 to 3, including ids that are not on the
         // shelf.
         this.symbolCounts[i] = DrawUtil.randomInt(0, 2) + 1;
      }

      for(int i = 0; i < 6; ++i) {
         this.finalShelfSymbols[i] = this.shelfSymbols[i];
      }

      for(int i = 0; i < 6; ++i) {
         this.finalSymbolCounts[i] = this.symbolCounts[i];
      }

      int swaps = DIFFICULTY_TABLE[level][2];
      if(swaps != 0) {
         if(swaps < 0) {
            swaps = DrawUtil.randomInt(0, 1 - swaps - 1);
         }

         // only single items can swap places
         int[] candidates = new int[6];
         int candidateCount = 0;

         for(int i = 0; i < 6; ++i) {
            if(this.finalShelfSymbols[i] != -1 && this.finalSymbolCounts[this.finalShelfSymbols[i]] == 1) {
               candidates[candidateCount++] = i;
            }
         }

         // Swaps come in pairs of slots, so an odd candidate is dropped.
         if(candidateCount % 2 == 1) {
            --candidateCount;
         }

         if(candidateCount <= 0) {
            this.swapCount = 0;
         } else {
            // swapCount counts slots, two per swap, and is capped by the number of candidates; 3
            // swaps with 4 candidates give 4.
            this.swapCount = swaps * 2 < candidateCount?swaps * 2:candidateCount;
            int[] chosen = new int[this.swapCount];

            for(int i = 0; i < this.swapCount; ++i) {
               chosen[i] = candidates[i];
            }

            // chosen is shuffled so candidates are paired at random, and each consecutive pair
            // then exchanges its symbols.
            for(int i = 0; i < 6; ++i) {
               this.shuffle(chosen, 10, this.swapCount);
            }

            for(int i = 0; i < this.swapCount; i += 2) {
               int first = chosen[i];
               int second = chosen[i + 1];
               swap(this.finalShelfSymbols, first, second);
            }
         }
      }

      int takes = DIFFICULTY_TABLE[level][3];
      if(takes < 0) {
         takes = DrawUtil.randomInt(0, -takes - 1) + 1;
      }

      this.takeCount = takes;
      int[][] taken;
      if(this.takeCount == 0) {
         taken = null;
      } else {
         taken = new int[takes][];

         for(int i = 0; i < takes; ++i) {
            int left = 0;

            for(int k = 0; k < this.symbolKinds; ++k) {
               left += this.finalSymbolCounts[this.firstSymbol + k];
            }

            // When every kind is empty, no further take is possible.
            if(left <= 0) {
               this.takeCount = i;
               break;
            }

            int[] take = new int[2];
            int symbol;
            // Picks random kinds until it finds one with items left; the check above ensures at
            // least one exists.
            for(symbol = -1; symbol == -1 || this.finalSymbolCounts[symbol] <= 0; symbol = this.firstSymbol + DrawUtil.randomInt(0, this.symbolKinds - 1)) {
            }

            // At least 1 item is removed. A count of 3 removes 1, 1 or 2 at random, and a count of
            // 1 or 2 removes 1.
            int amount = DrawUtil.randomInt(0, this.finalSymbolCounts[symbol] - 1);
            int removed = amount <= 0?1:amount;
            this.finalSymbolCounts[symbol] -= removed;
            take[0] = symbol;
            take[1] = removed;
            taken[i] = take;
         }
      }

      this.questionType = DIFFICULTY_TABLE[level][0];
      // Question types: 0 asks about the first take's symbol and its amount, 1 the total taken, 2
      // swapCount, and 3 the items left on the final shelf.
      switch(this.questionType) {
      case 0:
         this.askedSymbol = taken[0][0];
         answer = taken[0][1];
         this.questionTextId = this.questionSymbolTextId;
         break;
      case 1:
         this.questionType = 1;

         for(int i = 0; i < this.takeCount; ++i) {
            answer += taken[i][1];
         }

         this.questionTextId = this.questionTakenTextId;
         break;
      case 2:
         answer = this.swapCount;
         this.questionTextId = this.questionSwappedTextId;
         break;
      case 3:
         // Counts per symbol on the starting shelf, after takes. Swaps only move symbols between
         // slots, so the same symbols remain.
         for(int i = 0; i < 6; ++i) {
            if(this.shelfSymbols[i] != -1) {
               answer += this.finalSymbolCounts[this.shelfSymbols[i]];
            }
         }

         this.questionTextId = this.questionTotalTextId;
         break;
      default:
         break;
      }

      this.answerCount = 9;
      // The base is the answer minus a random 0 to 8. It is kept at least 0 and set to 7 when the
      // top button would exceed 15. Answer 4 with 6 gives base 0 and button 5; answer 12 with 2
      // gives base 10, then 7, and button 6.
      this.answerBase = answer - DrawUtil.randomInt(0, 8);
      if(this.answerBase < 0) {
         this.answerBase = 0;
      } else if(this.answerBase + 8 > 15) {
         this.answerBase = 7;
      }

      this.correctAnswer = answer - this.answerBase + 1;

      for(int i = 0; i < this.answerCount; ++i) {
         answerValues[i] = i + this.answerBase;
      }

      if(ScreenManager.challengeMode && ScreenManager.challengeType == 1) {
         for(int i = 0; i < shuffled.length; ++i) {
            shuffled[i] = -1;
         }

         int correctSlot = 0;

         for(int i = 0; i < this.answerCount; ++i) {
            int slot;
            do {
               slot = DrawUtil.randomInt(0, this.answerCount - 1);
            } while(shuffled[slot] != -1);

            shuffled[slot] = answerValues[i];
            if(i + 1 == this.correctAnswer) {
               correctSlot = slot + 1;
            }
         }

         this.correctAnswer = correctSlot;
         answerValues = shuffled;
      }

      // The per-take arrays were only needed to work out the answer.
      for(int i = 0; i < this.takeCount; ++i) {
         taken[i] = null;
      }

   }

   /**
    * Mixes the first length entries with ten random swaps. When the second index equals the first,
    * it moves to the next index, wrapping. A length of zero does nothing.
    */
   private void shuffle(int[] values, int rounds, int length) {
      if(length == 0) {
         return;
      }

      for(int i = 0; i < 10; ++i) {
         int first = DrawUtil.randomInt(0, length - 1);
         int second;
         if((second = DrawUtil.randomInt(0, length - 1)) == first) {
            second = (first + 1) % length;
         }

         swap(values, first, second);
      }

   }

   private static void swap(int[] values, int first, int second) {
      int temp = values[second];
      values[second] = values[first];
      values[first] = temp;
   }
}
