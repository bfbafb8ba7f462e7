/*
 * Runs one quiz round as a frame-driven state machine. The screen first loads its images one per
 * frame, then plays an opening animation and a three-second countdown. For each page a question
 * slides in, is shown for a timed period, and is answered by pressing a number key on a 3x3 grid.
 * Variant 1 builds its questions in setupLevel from rows of tiles compared against a reel layout,
 * while the other variant builds them in setupRound from icon stacks shown before and after a
 * timed panel animation. render reads keys, advances state, tick, subPhase and markTime, and
 * draws; nothing past the title is drawn until update sets phase to 1, checkFinished reports state
 * 11, and onShow then frees images and stores the score in the shared history tables.
 */
package com.dordavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 答题游戏界面
 */
final class ResultScreen {
	// 标题显示文字
	private int speed;
	// 游戏区域宽度
	private int width;
	// 游戏区域高度
	private int height;
	// 屏幕方向
	private int layout;
	// 游戏开始Y
	private int topY;
	//游戏阶段
	private int phase;
	// 阶段步骤
	private int step;
	// 是否结束
	private boolean finished;

	/**
	 * Loaded one per frame in phase 1 and dropped in onShow. The drawing code in phase 2
	 * expects all of them present.
	 */
	private Image imgPanelOpen;
	private Image imgPanelEnd;
	private Image imgWheel;
	private Image imgTileB;
	private Image imgTileA;
	private Image imgTileC;
	private Image imgTileD;
	private Image imgReelBody;
	private Image imgTileZero;
	private Image imgTileF;
	private Image imgLabelTop;
	private Image imgLabelMid;
	private Image imgPanelBg;
	private Image imgPanelTop;
	private Image imgPanelBottom;
	private Image imgPanelStrip;
	/**
	 * Step of the phase-2 state machine: 0 opening, 1 to 3 countdown slide-in, count and
	 * slide-out, 4 question slides in, 5 question shown, 6 number grid slides in, 7 waiting for a
	 * digit, 8 answer shown, 9 slide-out and scoring, 10 closing, 11 done and reported by
	 * checkFinished.
	 */
	private int state;
	// 第一页
	private int firstPage;
	// 总页数
	private int totalPages;
	// 页数
	private int pageCount;
	// 当前页
	private int currentPage;
	//切换标识
	private boolean flip;
	//剩余时间
	private int savedTimeLeft;

	// 全部提示
	private int kindTotal = 111;
	// 数量提示
	private int kindCount = 114;
	// 单项提示
	private int kindSingle = 112;
	// 顺序提示
	private int kindSequence = 113;
	// 文本索引
	private int textKind = 0;
	// 单项提示文本
	private String lookupKey = GameCanvasScreen.fontC.getString(kindSingle);
	// 提示头字符串
	private String lookupHead = lookupKey.substring(0, lookupKey.indexOf(36));
	// 提示尾字符串
	private String lookupTail = lookupKey.substring(lookupKey.indexOf(36) + 1, lookupKey.length());

	// 选中的数字
	private int selectedDigit;
	// 目标位置
	private int targetDigit;
	// 计数器
	private int tick = 0;

	// 动画步数
	private int stepsPerPhase = 8;
	// 选中后的步数
	private int finalSteps = 10;

	// 答对数
	private int scoreCount = 0;
	// 完成度
	private int progress = 0;

	/**
	 * Milliseconds over which the timer gauge fills its 36 steps in state 7, and the time each
	 * correct answer is measured against in the time bonus: 3000 in hard mode, 4000 otherwise.
	 */
	private int phaseTime;
	/**
	 * Answer deadline in state 7, twice phaseTime; once the elapsed time passes it, drawTimerBar
	 * forces state 9 with selectedDigit still 0.
	 */
	private int maxPhaseTime;
	// 答题开始时间
	private long phaseStart;
	// 花费时间
	private long elapsed;
	// 累计答题用时
	private long pausedTotal = 0L;
	// 已暂停时间
	private long pausedDuration = 0L;
	// 玩法类型
	private int variant;
	// 困难模式
	private boolean hard;

	// 子状态
	private int subPhase = 0;
	// 面板展示时长
	private static int baseDuration = 3000;

	/**
	 * Start time of the current panel, tile-row or gauge timer; -1 means not started, and the next
	 * drawing pass that times itself stores the current time and zeroes pausedDuration.
	 */
	private long markTime = -1L;
	// 面板图样
	private int panelKind = 0;
	/**
	 * Set during the last frames of state 9 so drawScore blanks the page counter before
	 * currentPage changes; cleared again when the next page starts.
	 */
	private boolean nearEnd = false;
	/**
	 * Makes the countdown sound play once, on the first frame of state 2; nothing in this class
	 * sets it back to true.
	 */
	private boolean needSound = true;
	// 顶部偏移
	private int offsetY;
	// 加载动画帧
	private int spinFrame = 0;
	/**
	 * Seconds the countdown starts from; state 1 draws this value while the countdown slides in.
	 */
	private int countdownStart = 3;
	/**
	 * Seconds left in state 2, recomputed each frame from waitStart; for example 1400 ms after
	 * waitStart with no pause gives 3 - 1 = 2.
	 */
	private int countdown;
	/**
	 * Time the state-2 countdown measures from; it is stored when the slide-in ends and again when
	 * the countdown reaches zero.
	 */
	private long waitStart = 0L;
	// 本题答错
	private boolean solved = false;
	/**
	 * Frame parity for the full-gauge blink: blink flips only when this is 1, so the full bar is
	 * shown for two frames and hidden for two.
	 */
	private int blinkPhase = 0;
	// 提醒级别
	private int gaugeLevel;
	// 闪
	private boolean blink = false;

	/**
	 * Height of the label strip above the 138-pixel panel area: 58 when layout is 0, 32 otherwise;
	 * set by dispatchPointer and update.
	 */
	private int rowHeight;

	// 游戏参数
	private static final int[][] layoutTable = {
			// 0 = 单项，1 = 顺序，2 = 数量，3 = 合计；个数；成对；组
			{ 0, 3, 0, -2 }, { 2, 3, -2, 0 }, { 1, 4, 1, -5 }, { 0, 4, 0, -3 },
			{ 2, 4, -3, 0 }, { 3, 3, 0, -3 }, { 1, 5, 2, -5 }, { 0, 4, 0, -4 },
			{ 2, 5, -2, 0 }, { 3, 4, 0, -3 } };

	// 成对的图片
	private int pairs;
	// 组数量
	private int groupCount;
	// 题型
	private int iconIndex;
	// 单项图标
	private int kindCode;
	// 格子数量
	private int digitCount;
	// 图片ID
	private int[] iconIds = new int[6];
	// 图片数量
	private int[] iconCounts = new int[6];
	// 交换后的图片ID
	private int[] iconIdsAlt = new int[6];
	// 剩余图片数量
	private int[] iconCountsAlt = new int[6];
	// 起始图片ID
	private int iconBase;
	// 图片种类数
	private int iconSpan;

	/**
	 * Value shown on the first number key; key k shows k - 1 + digitOffset until planning slot 1
	 * shuffles the labels.
	 */
	private int digitOffset;
	// 图片行布局：种类、个数、宽、高
	private int[] tileLayout;
	// 行数
	private int tileCount;
	// 种类和个数
	private int[] reelLayout;
	// 滚动槽
	private int[] reelSlots;
	// 标记
	private boolean[] bonusFlags;
	// 提示文本ID
	private int soundCode;
	// 数字标签
	private static int[] digitLabels;

	static {
		int[] slotOrder = {0, 1, 2, 3, 4, 5};
		int[] slotSteps = {0, 2, 3, 5, 6, 8};
		// digitLabels is static, so every instance shares one array; the setup methods fill its
		// first digitCount entries and planning slot 1 replaces it with a freshly shuffled array.
		digitLabels = new int[9];
	}

	/**
	 * Pages firstPage up to firstPage + pageCount - 1 are played; totalPages feeds the progress
	 * percent that picks difficulty and the page counter drawn in the corner.
	 */
	ResultScreen(int firstPage, int pageCount, int totalPages, boolean hard, int variant) {
		this.firstPage = firstPage;
		currentPage = firstPage;
		this.totalPages = totalPages;
		this.pageCount = pageCount;
		// Planning slot 0 shares one countdown, GameScreen.planTimeout, across pages;
		// savedTimeLeft keeps the value it had when the current answer period started so
		// drawTimerBar can count down from it.
		if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
			savedTimeLeft = GameScreen.planTimeout;
		}
		flip = true;
		pausedDuration = 0L;
		//游戏难度
		this.hard = hard;
		this.variant = variant;
		// Both variants get identical timing and differ only in the title text id. Outside
		// planning the chosen id is written back to GameScreen.titleTextId; in planning the id
		// already there is reused.
		if (this.variant == 1) {
			if (!GameScreen.inPlanning) {
				speed = 175;
				GameScreen.titleTextId = 175;
			} else {
				speed = GameScreen.titleTextId;
			}
			//不同难度时间
			if (hard) {
				phaseTime = 3000;
				maxPhaseTime = 6000;
			} else {
				phaseTime = 4000;
				maxPhaseTime = 8000;
			}
		} else {
			if (!GameScreen.inPlanning) {
				speed = 110;
				GameScreen.titleTextId = 110;
			} else {
				speed = GameScreen.titleTextId;
			}
			//不同难度时间
			if (hard) {
				phaseTime = 3000;
				maxPhaseTime = 6000;
			} else {
				phaseTime = 4000;
				maxPhaseTime = 8000;
			}
		}
		//自动切换
		GameCanvasScreen.autoAdvance = true;
	}

	/**
	 * The argument is ignored. Each call adds one elapsedPause to pausedDuration, which every
	 * elapsed-time reading subtracts. Every state change that restarts a timer also zeroes it.
	 */
	public final void setMode(int delta) {
		pausedDuration += GameCanvasScreen.elapsedPause;
	}

	/**
	 * Takes the drawing-zone size and layout from the caller rather than from GameCanvasScreen as
	 * update does, and recomputes rowHeight from the layout; phase, step and state are left
	 * untouched.
	 */
	public final void dispatchPointer(int width, int height, int layout) {
		this.width = width;
		this.height = height;
		this.layout = layout;
		rowHeight = this.layout == 0 ? 58 : 32;
	}

	/**
	 * Resets the screen to its loading phase: phase 1 with step 0 makes render load one image per
	 * frame again, and state 0 restarts the opening animation once loading ends. The zone size and
	 * layout are re-read first.
	 */
	public final void update() {
		width = GameCanvasScreen.getZoneWidth();
		height = GameCanvasScreen.getZoneHeight();
		layout = GameCanvasScreen.isLandscape();
		rowHeight = layout == 0 ? 58 : 32;
		step = 0;
		phase = 1;
		finished = false;
		GameCanvasScreen.fontC.reset();
		state = 0;
	}

	/**
	 * Drops every image this screen and its loading phase hold so they can be reclaimed; the null
	 * checks in phase 1 reload them if loading runs again. The result is stored and the next
	 * screen entered only when checkFinished has set finished.
	 */
	public final void onShow() {
		imgLabelTop = null;
		imgLabelMid = null;
		imgPanelBg = null;
		imgPanelTop = null;
		imgPanelBottom = null;
		imgPanelStrip = null;
		imgReelBody = null;
		imgPanelOpen = null;
		imgPanelEnd = null;
		imgWheel = null;
		imgTileC = null;
		imgTileB = null;
		imgTileA = null;
		imgTileD = null;
		imgTileZero = null;
		imgTileF = null;

		GameCanvasScreen.sideImage = null;
		GameCanvasScreen.bonusImage = null;
		GameCanvasScreen.hintSprite = null;
		GameCanvasScreen.starSprite = null;
		GameCanvasScreen.glowImage = null;
		// Outside planning the result goes into tables indexed by player and screenKind: variant 1
		// uses the B history and valueC or valueD, the other variant the A history and valueA or
		// valueB.
		if (finished) {
			if (!GameScreen.inPlanning) {
				if (variant == 1) {
					int count;
					// History keeps the last ten results. While fewer than ten are stored the
					// result goes at index count, so count 4 writes index 4 and the count becomes
					// 5.
					if ((count = GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind])
							< 10) {
						GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = progress;
						GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = GameCanvasScreen.bonusEnabled;
						GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]++;
					} else {
						// 记录已满，丢弃最早一条
						for (int i = 0; i < 9; i++) {
							GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] =
									GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
							GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] =
									GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
						}

						// After the shift the newest result takes index 9. The count is still
						// raised, so it goes on counting all results while the arrays hold only
						// the last ten.
						GameCanvasScreen.historyB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = progress;
						GameCanvasScreen.historyBonusB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = GameCanvasScreen.bonusEnabled;
						GameCanvasScreen.historyCountB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind] = count + 1;
					}

					// Slot 0 of the rank table takes the latest progress, whether or not it is
					// higher. Variant 1 writes valueC or valueD; the other variant writes valueA or
					// valueB.
					if (!hard) {
						GameCanvasScreen.valueC[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = progress;
					} else {
						GameCanvasScreen.valueD[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = progress;
					}
				} else {
					int count;
					if ((count = GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind])
							< 10) {
						GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = progress;
						GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][count] = GameCanvasScreen.bonusEnabled;
						GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind]++;
					} else {
						// 记录已满，丢弃最早一条
						for (int i = 0; i < 9; i++) {
							GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] =
									GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
							GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i] =
									GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][i + 1];
						}

						GameCanvasScreen.historyA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = progress;
						GameCanvasScreen.historyBonusA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][9] = GameCanvasScreen.bonusEnabled;
						GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind] = count + 1;
					}
					//判断是否为困难
					if (!hard) {
						GameCanvasScreen.valueA[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = progress;
					} else {
						GameCanvasScreen.valueB[GameCanvasScreen.playerIndex][GameCanvasScreen.screenKind][0] = progress;
					}
				}

				// Saves before switching so the new entries persist, then loads and enters state
				// 203.
				SaveData.save();
				GameScreen.loadScreenImages(203);
				GameScreen.enterState(203);
				GameScreen.reloadFlag = false;
				return;
			}
			// In planning nothing goes into the history tables; the progress is stored for the
			// current plan step and state 206 is entered instead.
			GameScreen.planValues[GameScreen.planStep] = progress;
			GameScreen.loadScreenImages(206);
			GameScreen.enterState(206);
			GameScreen.reloadFlag = false;
		}
	}

	/**
	 * Returns 3 once the closing animation reaches state 11 and sets finished so onShow
	 * records the result; otherwise returns -1.
	 */
	public final int checkFinished() {
		if (state == 11) {
			GameCanvasScreen.inputLocked = false;
			GameCanvasScreen.nextState = 3;
			GameCanvasScreen.currentScreen = 2;
			GameScreen.sortedFlag = true;
			finished = true;
			return 3;
		}
		return -1;
	}

	/**
	 * Draws one frame and advances the machine by one frame. tick counts frames, so slide
	 * animations follow the frame rate, while the countdown, panel, gauge and answer timers follow
	 * wall-clock time. All drawing is clipped to the zone and the clip is restored at the end.
	 */
	public final void render(Graphics graphics) {
		Draw.pushClip(graphics);
		Draw.clipRect(graphics, 0, 0, width, height);
		// paintHeader returns the y where the label strip starts; paintBackground returns the
		// vertical offset used by the title and the corner widgets.
		topY = GameScreen.paintHeader(graphics, false);
		offsetY = GameScreen.paintBackground(graphics);
		// 绘制标题
		GameCanvasScreen.fontC.drawStringId(
				graphics, speed, width >> 5, GameCanvasScreen.fontC.lineHeight / 3 + offsetY, width, 4, 0);
		// The flag image follows the title text when bonusEnabled is set; in planning it is also
		// hidden for plan slot 3.
		if (!GameScreen.inPlanning) {
			if (GameCanvasScreen.bonusEnabled) {
				Draw.drawImageAt(graphics, GameScreen.flagImage,
						(width >> 5) + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(speed).toCharArray()),
						GameCanvasScreen.fontC.lineHeight / 3
						+ ((GameCanvasScreen.fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1) + offsetY));
			}
		} else if (GameCanvasScreen.bonusEnabled && GameScreen.planSlot != 3) {
			Draw.drawImageAt(graphics, GameScreen.flagImage,
					(width >> 5) + GameCanvasScreen.fontC.measure(GameCanvasScreen.getText(speed).toCharArray()),
					GameCanvasScreen.fontC.lineHeight / 3
					+ ((GameCanvasScreen.fontC.lineHeight - GameScreen.flagImage.getHeight() >> 1) + offsetY));
		}

		switch (phase) {
			case 1:
				// 逐帧加载资源
				switch (step) {
					case 0: if (GameCanvasScreen.bonusImage == null) {
						GameCanvasScreen.bonusImage = ResourceLoader.loadImage(51, 16);
					} break;
					case 1: if (GameCanvasScreen.hintSprite == null) {
						GameCanvasScreen.hintSprite = new Sprite(49, 16, 4, 1);
					} break;
					case 2: if (GameCanvasScreen.starSprite == null) {
						GameCanvasScreen.starSprite = new Sprite(50, 16, 1, 5);
					} break;
					case 3: if (GameCanvasScreen.glowImage == null) {
						GameCanvasScreen.glowImage = ResourceLoader.loadImage(52, 16);
					} break;
					case 4: if (GameCanvasScreen.sideImage == null) {
						GameCanvasScreen.sideImage = ResourceLoader.loadImage(54, 16);
					} break;
					case 5: if (imgPanelOpen == null) {
						imgPanelOpen = ResourceLoader.loadImage(89, 20);
					} break;
					case 6: if (imgPanelEnd == null) {
						imgPanelEnd = ResourceLoader.loadImage(90, 20);
					} break;
					case 7: if (imgWheel == null) {
						imgWheel = ResourceLoader.loadImage(91, 20);
					} break;
					case 8: if (imgTileC == null) {
						imgTileC = ResourceLoader.loadImage(95, 20);
					} break;
					case 9: if (imgLabelTop == null) {
						imgLabelTop = ResourceLoader.loadImage(83, 20);
					} break;
					case 11: if (imgLabelMid == null) {
						imgLabelMid = ResourceLoader.loadImage(84, 20);
					} break;
					case 12: if (imgPanelBg == null) {
						imgPanelBg = ResourceLoader.loadImage(85, 20);
					} break;
					case 13: if (imgPanelTop == null) {
						imgPanelTop = ResourceLoader.loadImage(86, 20);
					} break;
					case 14: if (imgPanelBottom == null) {
						imgPanelBottom = ResourceLoader.loadImage(87, 20);
					} break;
					case 18: if (imgPanelStrip == null) {
						imgPanelStrip = ResourceLoader.loadImage(88, 20);
					} break;
					case 19: if (imgTileB == null) {
						imgTileB = ResourceLoader.loadImage(92, 20);
					} break;
					case 20: if (imgTileA == null) {
						imgTileA = ResourceLoader.loadImage(93, 20);
					} break;
					case 21: if (imgTileD == null) {
						imgTileD = ResourceLoader.loadImage(94, 20);
					} break;
					case 22: if (imgReelBody == null) {
						imgReelBody = ResourceLoader.loadImage(96, 20);
					} break;
					case 23: if (imgTileZero == null) {
						imgTileZero = ResourceLoader.loadImage(97, 20);
					} break;
					case 24: if (imgTileF == null) {
						imgTileF = ResourceLoader.loadImage(98, 20);
					} break;
					default:
						break;
				}

				// Each step loads at most one image, and the null checks skip images already
				// present, which spreads the loading over many frames. After step 24 the machine
				// enters phase 2 with the pause total cleared.
				++step;
				if (step > 24) {
					phase = 2;
					pausedDuration = 0L;
				}

				// While loading, a spinner is drawn at the zone centre, cycling through the spark
				// sprite's tiles at one tile per frame.
				Draw.drawImageAt(graphics, GameCanvasScreen.cursorImage, width - GameCanvasScreen.cursorImage.getWidth() >> 1,
						height - GameCanvasScreen.cursorImage.getHeight() >> 1);
				GameCanvasScreen.sparkSprite.drawTile(graphics, spinFrame,
						width - GameCanvasScreen.sparkSprite.getTileWidth() >> 1,
						height - GameCanvasScreen.sparkSprite.getTileHeight() >> 1);
				spinFrame = (spinFrame + 1) % GameCanvasScreen.sparkSprite.getTileCount();
				break;
			case 2: {
				// Top of the 138-pixel panel area, just below the label strip.
				int panelTop = topY + rowHeight;

				// Soft keys are folded into the key codes that the state handlers below test.
				if (GameCanvasScreen.isLeftSoftPressed()) {
					GameCanvasScreen.keyCode = -22;
				}

				if (GameCanvasScreen.isRightSoftPressed()) {
					GameCanvasScreen.keyCode = -21;
				}

				// 按键处理
				switch (state) {
					// In state 5 only variant 1 reacts to these keys. During the tile rows
					// (subPhase 0) a key jumps to the transition; during the reel gauge (subPhase
					// 4) it goes straight to the number grid. Both paths restart their timers.
					case 5:
						switch (GameCanvasScreen.keyCode) {
							case -22:
							case -20:
							case -5:
								if (variant == 1 && subPhase == 0) {
									subPhase = 2;
									markTime = -1L;
									pausedDuration = 0L;
								}
								if (variant == 1 && subPhase == 4) {
									state = 6;
									markTime = -1L;
									pausedDuration = 0L;
								}
								break;
							default:
								break;
						}
						break;
					case 7:
						// 数字键 1-9
						if (GameCanvasScreen.keyCode >= 49 && GameCanvasScreen.keyCode <= 57) {
							selectedDigit = GameCanvasScreen.keyCode - 48;
						}
						// A chosen digit ends the wait at once, and in planning slot 0 the plan
						// time reached so far is kept. Only a correct answer adds its response
						// time to pausedTotal for the time bonus: answering 1500 ms after
						// phaseStart with 300 ms paused adds 1200.
						if (selectedDigit != 0) {
							if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
								savedTimeLeft = GameScreen.planTimeout;
							}
							state = 8;
							if (selectedDigit == targetDigit) {
								elapsed = System.currentTimeMillis() - pausedDuration;
								pausedDuration = 0L;
								pausedTotal += elapsed - phaseStart;
							}
						}
						break;
					// While the answer is shown, any of these keys skips the remaining finalSteps
					// frames.
					case 8:
						switch (GameCanvasScreen.keyCode) {
							case -22:
							case -20:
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
								state = 9;
								tick = 0;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}

				switch (state) {
					// Opening: the first stepsPerPhase / 2 frames (4 with stepsPerPhase 8) grow a
					// 4-pixel line outward from the centre by frameWidth / 4 per side per frame.
					// The later frames open it vertically into the label strip and the panel below
					// for variant 1, or into one combined area for the other variant.
					case 0: {
						int frameWidth = width + 4;
						if (tick < stepsPerPhase >> 1) {
							if (variant == 1) {
								Draw.drawTiledFrame(graphics, (width >> 1) - frameWidth / (stepsPerPhase >> 1) * tick,
										topY + (rowHeight >> 1) - 2,
										frameWidth / (stepsPerPhase >> 1) * tick << 1, 4, GameCanvasScreen.highlightImage);
								Draw.drawTiledFrame(graphics, (width >> 1) - frameWidth / (stepsPerPhase >> 1) * tick,
										topY + rowHeight + 69 - 2,
										frameWidth / (stepsPerPhase >> 1) * tick << 1, 4, GameCanvasScreen.shadowImage);
							} else {
								Draw.drawTiledFrame(graphics, (width >> 1) - frameWidth / (stepsPerPhase >> 1) * tick,
										topY + (rowHeight + 138 >> 1) - 2,
										frameWidth / (stepsPerPhase >> 1) * tick << 1, 4, GameCanvasScreen.shadowImage);
							}

							++tick;
							break;
						}
						if (variant == 1) {
							// The bar grows from its centre at rowHeight / 4 per frame past the
							// midpoint. A height of 4 or less is clamped to 4 and moved up by 2 so
							// it stays centred. With rowHeight 58, tick 6 gives a height of 29
							// with its top 14 pixels above the centre.
							int barY = topY + (rowHeight >> 1)
									- (int) ((float) (rowHeight >> 1) / (stepsPerPhase >> 1) * (tick - (stepsPerPhase >> 1)));
							int barWidth = width + 4;
							int barHeight;
							if ((barHeight = (int) ((float) rowHeight / (stepsPerPhase >> 1) * (tick - (stepsPerPhase >> 1)))) <= 4) {
								barHeight = 4;
								barY -= 2;
							}

							Draw.drawTiledFrame(graphics, -2, barY, barWidth, barHeight, GameCanvasScreen.highlightImage);
							int lowerY = topY + rowHeight + 69 - (int) (69.0F / (stepsPerPhase >> 1) * (tick - (stepsPerPhase >> 1)));
							int lowerWidth = width + 4;
							int lowerHeight;
							if ((lowerHeight = (int) (138.0F / (stepsPerPhase >> 1) * (tick - (stepsPerPhase >> 1)))) <= 4) {
								lowerHeight = 4;
								lowerY -= 2;
							}

							Draw.drawTiledFrame(graphics, -2, lowerY, lowerWidth, lowerHeight, GameCanvasScreen.shadowImage);
							if (lowerHeight > 4) {
								Draw.pushClip(graphics);
								Draw.clipRect(graphics, 0, lowerY + 2, width, lowerHeight - 4);
								Draw.popClip(graphics);
							}
						} else {
							int barY = topY + (rowHeight + 138 >> 1)
									- (int) ((float) (rowHeight + 138 >> 1) / (stepsPerPhase >> 1) * (tick - (stepsPerPhase >> 1)));
							int barWidth = width + 4;
							int barHeight;
							if ((barHeight = (int) ((float) (rowHeight + 138) / (stepsPerPhase >> 1) * (tick - (stepsPerPhase >> 1)))) <= 4) {
								barHeight = 4;
								barY -= 2;
							}

							Draw.drawTiledFrame(graphics, -2, barY, barWidth, barHeight, GameCanvasScreen.shadowImage);
						}

						// The opening spans ticks 0 to stepsPerPhase - 1, then the countdown
						// slides in.
						if (tick < stepsPerPhase - 1) {
							++tick;
							break;
						}
						tick = 0;
						state = 1;
						break;
					}
					case 1: {
						// Slides in from the right: x = width - width / 8 * tick reaches 0 at tick
						// 8, so the slide takes nine frames.
						int slideX = width - (int) ((float) width / stepsPerPhase * tick);
						if (variant == 1) {
							drawBackground(graphics);
							drawPanel(graphics, true);
							Draw.drawImageAt(graphics, GameCanvasScreen.cursorImage,
									slideX + (width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
									panelTop + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
							GameCanvasScreen.fontDigits.drawIndices(graphics, GameCanvasScreen.fontDigits.toIndices(countdownStart + ""),
									slideX + (width >> 1) - (GameCanvasScreen.fontDigits.measure(countdown + "") >> 1),
									panelTop + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
						} else {
							drawPanel(graphics, false);
							Draw.drawImageAt(graphics, GameCanvasScreen.cursorImage,
									slideX + (width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
									panelTop - rowHeight + (rowHeight + 138 >> 1) - (GameCanvasScreen.cursorImage.getHeight() >> 1));
							GameCanvasScreen.fontDigits.drawIndices(graphics, GameCanvasScreen.fontDigits.toIndices(countdownStart + ""),
									slideX + (width >> 1) - (GameCanvasScreen.fontDigits.measure(countdown + "") >> 1),
									panelTop - rowHeight + (rowHeight + 138 >> 1) - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
						}

						if (tick < stepsPerPhase) {
							++tick;
							break;
						}
						tick = 0;
						state = 2;
						// The countdown measures from here, so frames spent sliding in do not
						// count against it.
						waitStart = System.currentTimeMillis();
						pausedDuration = 0L;
						break;
					}
					case 2: {
						if (needSound) {
							SoundManager.playSound(2, 0);
							needSound = false;
						}

						int slideX = 0;
						// Whole seconds since waitStart, net of pauses, subtracted from
						// countdownStart; integer division keeps 3 on screen for the whole first
						// second.
						countdown = (int) (countdownStart - (System.currentTimeMillis() - waitStart - pausedDuration) / 1000L);
						if (variant == 1) {
							drawBackground(graphics);
							drawPanel(graphics, true);
							Draw.drawImageAt(graphics, GameCanvasScreen.cursorImage,
									slideX + (width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
									panelTop + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
							GameCanvasScreen.fontDigits.drawIndices(graphics, GameCanvasScreen.fontDigits.toIndices(countdown + ""),
									slideX + (width >> 1) - (GameCanvasScreen.fontDigits.measure(countdown + "") >> 1),
									panelTop + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
						} else {
							drawPanel(graphics, false);
							Draw.drawImageAt(graphics, GameCanvasScreen.cursorImage,
									slideX + (width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
									panelTop - rowHeight + (rowHeight + 138 >> 1) - (GameCanvasScreen.cursorImage.getHeight() >> 1));
							GameCanvasScreen.fontDigits.drawIndices(graphics, GameCanvasScreen.fontDigits.toIndices(countdown + ""),
									slideX + (width >> 1) - (GameCanvasScreen.fontDigits.measure(countdown + "") >> 1),
									panelTop - rowHeight + (rowHeight + 138 >> 1) - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
						}

						// At zero the number slides out to the left and the first question
						// follows.
						if (countdown <= 0) {
							tick = 0;
							countdown = 0;
							state = 3;
							waitStart = System.currentTimeMillis();
						}
						break;
					}
					case 3: {
						int slideX = -(int) ((float) width / stepsPerPhase * tick);
						if (variant == 1) {
							drawBackground(graphics);
							drawPanel(graphics, true);
							Draw.drawImageAt(graphics, GameCanvasScreen.cursorImage,
									slideX + (width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
									panelTop + 69 - (GameCanvasScreen.cursorImage.getHeight() >> 1));
							GameCanvasScreen.fontDigits.drawIndices(graphics, GameCanvasScreen.fontDigits.toIndices(countdown + ""),
									slideX + (width >> 1) - (GameCanvasScreen.fontDigits.measure(countdown + "") >> 1),
									panelTop + 69 - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
						} else {
							drawPanel(graphics, false);
							Draw.drawImageAt(graphics, GameCanvasScreen.cursorImage,
									slideX + (width >> 1) - (GameCanvasScreen.cursorImage.getWidth() >> 1),
									panelTop - rowHeight + (rowHeight + 138 >> 1) - (GameCanvasScreen.cursorImage.getHeight() >> 1));
							GameCanvasScreen.fontDigits.drawIndices(graphics, GameCanvasScreen.fontDigits.toIndices(countdown + ""),
									slideX + (width >> 1) - (GameCanvasScreen.fontDigits.measure(countdown + "") >> 1),
									panelTop - rowHeight + (rowHeight + 138 >> 1) - (GameCanvasScreen.fontDigits.getLineHeight() >> 1));
						}
						if (tick < stepsPerPhase) {
							++tick;
							break;
						}
						tick = 0;
						state = 4;
						pausedDuration = 0L;
						break;
					}
					// Question slide-in. The setup for the current page runs only on the first
					// frame, because flip is true only after construction or a page advance and is
					// cleared here.
					case 4: {
						drawScore(graphics);
						drawTimerBar(graphics);

						if (flip) {
							if (variant == 1) {
								setupLevel();
							} else {
								setupRound();
							}

							flip = !flip;
						}

						int slideX = width - (int) ((float) width / stepsPerPhase * tick);
						if (variant == 1) {
							// Variant 1 labels its tile rows with text 201; drawLabel wraps
							// whatever textKind holds, and drawPanelState later switches it to
							// soundCode for the gauge.
							textKind = 201;
							if (subPhase == 0) {
								drawBackground(graphics);
								drawLabel(graphics, slideX, topY, rowHeight);
							}

							drawPanel(graphics, true);
						} else {
							drawPanel(graphics, false);
						}

						GameCanvasScreen.setSelectedIndex(-1, 3);
						drawPanelState(graphics, slideX, panelTop);
						if (tick < stepsPerPhase) {
							++tick;
							break;
						}
						// After the slide, state 5 starts with markTime cleared so the display
						// timer starts on its first frame.
						tick = 0;
						state = 5;
						pausedDuration = 0L;
						markTime = -1L;
						break;
					}
					// Question display. Variant 1 shows the tile rows in subPhase 0, the
					// transition in 2 and the reel gauge in 4; the other variant shows the panel
					// area and lets drawPanelState run its timed panel animation. The move to
					// state 6 happens inside drawPanelState or its helpers, or through a key for
					// variant 1.
					case 5:
						drawScore(graphics);
						drawTimerBar(graphics);

						if (variant == 1 && subPhase == 0) {
							drawBackground(graphics);
							drawLabel(graphics, 0, topY, rowHeight);
							drawPanel(graphics, true);
							GameCanvasScreen.setSelectedIndex(4, 3);
						} else if (variant == 1 && subPhase == 4) {
							drawPanel(graphics, false);
							GameCanvasScreen.setSelectedIndex(4, 3);
						} else if (variant == 1 && subPhase == 2) {
							GameCanvasScreen.setSelectedIndex(4, 3);
						} else {
							drawPanel(graphics, false);
							GameCanvasScreen.setSelectedIndex(-1, 3);
						}

						drawPanelState(graphics, 0, panelTop);
						break;
					// Number-grid slide-in: after the first half the label bar grows back into the
					// strip, while the question slides left and the grid comes in from the right
					// over stepsPerPhase + 1 frames.
					case 6: {
						drawScore(graphics);
						drawTimerBar(graphics);

						GameCanvasScreen.setSelectedIndex(-1, 3);
						int frameWidth = width + 4;
						if (tick >= stepsPerPhase >> 1) {
							int barY = topY;
							int barHeight;
							if ((barHeight = (int) ((float) rowHeight / (stepsPerPhase >> 1) * (tick - (stepsPerPhase >> 1)))) <= 4) {
								barHeight = 4;
							}

							Draw.drawTiledFrame(graphics, -2, barY, frameWidth, barHeight, GameCanvasScreen.highlightImage);
							Draw.pushClip(graphics);
							Draw.clipRect(graphics, 0, barY + 2, width, barHeight - 4);
							drawLabel(graphics, 0, topY - (rowHeight - barHeight) / 2, barHeight - 4);
							Draw.popClip(graphics);
							Draw.drawTiledFrame(graphics, -2, barY + barHeight, frameWidth, rowHeight - barHeight + 138, GameCanvasScreen.shadowImage);
						} else {
							Draw.drawTiledFrame(graphics, -2, topY, frameWidth, rowHeight + 138, GameCanvasScreen.shadowImage);
						}

						drawPanelState(graphics, -(int) ((float) width / stepsPerPhase * tick), panelTop);
						drawDigitGrid(graphics, width - (int) ((float) width / stepsPerPhase * tick), panelTop);
						if (tick < stepsPerPhase) {
							++tick;
							break;
						}
						// The answer clock starts here. subPhase returns to 0 for the next page,
						// and keyCode -1 discards any key pressed during the slide so it is not
						// read as an answer in state 7.
						phaseStart = System.currentTimeMillis();
						pausedDuration = 0L;
						subPhase = 0;
						tick = 0;
						state = 7;
						GameCanvasScreen.keyCode = -1;
						phaseStart = System.currentTimeMillis();
						break;
					}
					// Answer wait, redrawn every frame; the digit handler above and the deadline
					// in drawTimerBar are the only ways out of this state.
					case 7:
						drawScore(graphics);
						drawTimerBar(graphics);

						GameCanvasScreen.setSelectedIndex(-1, 3);
						drawBackground(graphics);
						drawLabel(graphics, 0, topY, rowHeight);
						drawPanel(graphics, true);
						drawDigitGrid(graphics, 0, panelTop);
						break;
					case 8:
						drawScore(graphics);
						drawTimerBar(graphics);

						GameCanvasScreen.setSelectedIndex(4, 3);
						drawBackground(graphics);
						drawLabel(graphics, 0, topY, rowHeight);
						drawPanel(graphics, true);
						drawDigitGrid(graphics, 0, panelTop);

						// The result stays for finalSteps (10) more frames unless a key skips it.
						if (tick < finalSteps) {
							++tick;
							break;
						}
						state = 9;
						tick = 0;
						break;
					// Slide-out, then scoring. nearEnd turns on at tick stepsPerPhase - 1 so the
					// page counter is blanked before the page changes.
					case 9: {
						drawScore(graphics);
						drawTimerBar(graphics);

						if (variant == 1) {
							int slideX = -(int) ((float) width / stepsPerPhase * tick);
							drawBackground(graphics);
							drawLabel(graphics, slideX, topY, rowHeight);
							drawPanel(graphics, true);
							drawDigitGrid(graphics, slideX, panelTop);
						} else {
							// For the other variant the label bar shrinks over stepsPerPhase
							// frames while the grid slides out to the left.
							int frameWidth = width + 4;
							if (tick < stepsPerPhase) {
								int barY = topY;
								int barHeight;
								if ((barHeight = (int) ((float) rowHeight / stepsPerPhase * (stepsPerPhase - tick - 1))) <= 4) {
									barHeight = 4;
								}

								Draw.drawTiledFrame(graphics, -2, barY, frameWidth, barHeight, GameCanvasScreen.highlightImage);
								Draw.pushClip(graphics);
								Draw.clipRect(graphics, 0, barY + 2, width, barHeight - 4);
								drawLabel(graphics, 0, topY - (rowHeight - barHeight) / 2, barHeight - 4);
								Draw.popClip(graphics);
								Draw.drawTiledFrame(graphics, -2, barY + barHeight, frameWidth, rowHeight - barHeight + 138, GameCanvasScreen.shadowImage);
							} else {
								Draw.drawTiledFrame(graphics, -2, topY, frameWidth, rowHeight + 138, GameCanvasScreen.shadowImage);
							}

							int slideX = -(int) ((float) width / stepsPerPhase * tick);
							GameCanvasScreen.setSelectedIndex(-1, 3);
							drawDigitGrid(graphics, slideX, panelTop);
						}

						if (tick < stepsPerPhase) {
							++tick;
							if (tick >= stepsPerPhase - 1) {
								nearEnd = true;
							}
						} else {
							tick = 0;
							// solved is set to true when the answer was wrong; planning slot 2
							// ends the run on it below.
							if (selectedDigit == targetDigit) {
								scoreCount++;
								solved = false;
							} else {
								solved = true;
							}

							// More pages remain while currentPage is below the last page,
							// firstPage + pageCount - 1. In planning slot 0 the run ends instead
							// once the shared plan time has gone negative.
							if (currentPage < firstPage - 1 + pageCount) {
								if (GameScreen.inPlanning) {
									if (GameScreen.planSlot == 0 && GameScreen.planTimeout < 0) {
										state = 10;
										GameScreen.planFailed = true;
									} else {
										state = 4;
										currentPage++;
										flip = !flip;
										nearEnd = false;
									}
								} else {
									state = 4;
									currentPage++;
									flip = !flip;
									nearEnd = false;
								}
							} else {
								// Final score: 100 / pageCount per correct answer, plus half a
								// page's share per second saved against phaseTime, divided by
								// pageCount again, clamped to 0..100. With 10 pages, 8 correct,
								// phaseTime 4000 and 20000 ms used: 80 + 5 * 12 / 10 = 86.
								float timeBonus = 100.0F / pageCount / 2.0F
										* ((phaseTime * scoreCount - pausedTotal) / 1000.0F)
										/ pageCount;

								progress = (int) (100.0F / pageCount * scoreCount);
								progress = (int) (progress + timeBonus);
								if (progress > 100) {
									progress = 100;
								} else if (progress < 0) {
									progress = 0;
								}

								state = 10;
							}

							// Planning slot 2 stops at the first wrong answer and scores what was
							// reached so far with the same formula.
							if (GameScreen.planSlot == 2 && solved && GameScreen.inPlanning) {
								state = 10;
								GameScreen.planFailed = true;
								float timeBonus = 100.0F / pageCount / 2.0F
										* ((phaseTime * scoreCount - pausedTotal) / 1000.0F)
										/ pageCount;

								progress = (int) (100.0F / pageCount * scoreCount);
								progress = (int) (progress + timeBonus);
								if (progress > 100) {
									progress = 100;
								} else if (progress < 0) {
									progress = 0;
								}
							}
							// Reset so the next page starts with no key chosen.
							selectedDigit = 0;
						}
						// pausedDuration is cleared on every frame of state 9, so pauses taken
						// here do not carry into the next timer.
						pausedDuration = 0L;
						break;
					}
					// Closing, the reverse of the opening: the open areas first shrink back to a
					// 4-pixel line over stepsPerPhase / 2 frames, then the line shortens toward
					// the centre, after which state 11 lets checkFinished report.
					case 10: {
						int frameWidth = width + 4;
						if (tick < stepsPerPhase >> 1) {
							if (variant == 1) {
								int barY = topY + (rowHeight >> 1)
										- (int) ((float) (rowHeight >> 1) / (stepsPerPhase >> 1)
										* ((stepsPerPhase >> 1) - tick - 1)) - 2;
								int barWidth = width + 4;
								int barHeight;
								if ((barHeight = (int) ((float) rowHeight / (stepsPerPhase >> 1)
										* ((stepsPerPhase >> 1) - tick - 1))) <= 4) {
									barHeight = 4;
									barY -= 2;
								}
								Draw.drawTiledFrame(graphics, -2, barY, barWidth, barHeight, GameCanvasScreen.highlightImage);

								int lowerY = topY + rowHeight + 69
										- (int) (69.0F / (stepsPerPhase >> 1) * ((stepsPerPhase >> 1) - tick - 1)) - 2;
								int lowerWidth = width + 4;
								int lowerHeight;
								if ((lowerHeight = (int) (138.0F / (stepsPerPhase >> 1) * ((stepsPerPhase >> 1) - tick - 1))) <= 4) {
									lowerHeight = 4;
									lowerY -= 2;
								}
								Draw.drawTiledFrame(graphics, -2, lowerY, lowerWidth, lowerHeight, GameCanvasScreen.shadowImage);
								if (lowerHeight > 4) {
									Draw.pushClip(graphics);
									Draw.clipRect(graphics, 0, lowerY + 2, width, lowerHeight - 4);
									Draw.popClip(graphics);
								}
							} else {
								int barY = topY + (rowHeight + 138 >> 1)
										- (int) ((float) (rowHeight + 138 >> 1) / (stepsPerPhase >> 1)
										* ((stepsPerPhase >> 1) - tick - 1)) - 2;
								int barWidth = width + 4;
								int barHeight;
								if ((barHeight = (int) ((float) (rowHeight + 138) / (stepsPerPhase >> 1)
										* ((stepsPerPhase >> 1) - tick - 1))) <= 4) {
									barHeight = 4;
									barY -= 2;
								}

								Draw.drawTiledFrame(graphics, -2, barY, barWidth, barHeight, GameCanvasScreen.shadowImage);
							}

							++tick;
							break;
						}
						if (variant == 1) {
							Draw.drawTiledFrame(graphics,
									(width >> 1) - frameWidth / (stepsPerPhase >> 1) * ((stepsPerPhase >> 1) - (tick - (stepsPerPhase >> 1)) - 1),
									topY + (rowHeight >> 1) - 2,
									frameWidth / (stepsPerPhase >> 1) * ((stepsPerPhase >> 1) - (tick - (stepsPerPhase >> 1)) - 1) << 1,
									4, GameCanvasScreen.highlightImage);
							Draw.drawTiledFrame(graphics,
									(width >> 1) - frameWidth / (stepsPerPhase >> 1) * ((stepsPerPhase >> 1) - (tick - (stepsPerPhase >> 1)) - 1),
									topY + rowHeight + 69 - 2,
									frameWidth / (stepsPerPhase >> 1) * ((stepsPerPhase >> 1) - (tick - (stepsPerPhase >> 1)) - 1) << 1,
									4, GameCanvasScreen.shadowImage);
						} else {
							Draw.drawTiledFrame(graphics,
									(width >> 1) - frameWidth / (stepsPerPhase >> 1) * ((stepsPerPhase >> 1) - (tick - (stepsPerPhase >> 1)) - 1),
									topY + (rowHeight + 138 >> 1) - 2,
									frameWidth / (stepsPerPhase >> 1) * ((stepsPerPhase >> 1) - (tick - (stepsPerPhase >> 1)) - 1) << 1,
									4, GameCanvasScreen.shadowImage);
						}

						if (tick < stepsPerPhase - 1) {
							++tick;
							break;
						}
						tick = 0;
						state = 11;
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
	 * Fills the label strip with the highlight image, overhanging each side of the zone by 2
	 * pixels.
	 */
	private void drawBackground(Graphics graphics) {
		Draw.drawTiledFrame(graphics, -2, topY, width + 4, rowHeight, GameCanvasScreen.highlightImage);
	}

	/**
	 * Draws the question label. For the single-kind question it draws the head text, the icon for
	 * kindCode and the tail text. Otherwise it wraps the text of textKind to the zone width and
	 * draws its pages from topY at x, clipped to clipHeight, so the y argument only matters for
	 * the single-kind layout.
	 */
	private void drawLabel(Graphics graphics, int x, int y, int clipHeight) {
		if (textKind == kindSingle) {
			Image icon;
			if (kindCode == 0) {
				icon = imgTileZero;
			} else if (kindCode == 1) {
				icon = imgTileA;
			} else if (kindCode == 2) {
				icon = imgTileB;
			} else if (kindCode == 3) {
				icon = imgTileC;
			} else if (kindCode == 4) {
				icon = imgTileD;
			} else {
				icon = imgTileF;
			}

			char[] head = GameCanvasScreen.fontB.toIndices(lookupHead);
			char[] tail = GameCanvasScreen.fontB.toIndices(lookupTail);
			int headWidth = GameCanvasScreen.fontB.measure(head);
			int tailWidth = GameCanvasScreen.fontB.measure(tail);
			if (layout == 0) {
				y += 19;
				int lineWidth = headWidth + icon.getWidth();
				GameCanvasScreen.fontB.drawText(graphics, head, (width >> 1) - (lineWidth >> 1) + x,
						y - (GameCanvasScreen.fontB.lineHeight >> 1), 0);
				Draw.drawImageAt(graphics, icon, (width >> 1) - (lineWidth >> 1) + x + (headWidth + 0),
						y - (icon.getHeight() >> 1));
				y += 19;
				GameCanvasScreen.fontB.drawText(graphics, tail, (width >> 1) - (tailWidth >> 1) + x,
						y - (GameCanvasScreen.fontB.lineHeight >> 1), 0);
				return;
			}
			y += 16;
			int lineWidth = headWidth + icon.getWidth() + tailWidth;
			GameCanvasScreen.fontB.drawText(graphics, head, (width >> 1) - (lineWidth >> 1) + x,
					y - (GameCanvasScreen.fontB.lineHeight >> 1), 0);
			int iconX = headWidth + 0;
			Draw.drawImageAt(graphics, icon, (width >> 1) - (lineWidth >> 1) + x + iconX, y - (icon.getHeight() >> 1));
			int tailX = iconX + icon.getWidth();
			GameCanvasScreen.fontB.drawText(graphics, tail, (width >> 1) - (lineWidth >> 1) + x + tailX,
					y - (GameCanvasScreen.fontB.lineHeight >> 1), 0);
			return;
		}
		GameCanvasScreen.fontB.clearPages();
		int pages = GameCanvasScreen.fontB.wrapText(GameCanvasScreen.getText(textKind).toCharArray(), width, true);
		GameCanvasScreen.fontB.drawPages(graphics, x, topY, width, clipHeight, 2, pages);
	}

	/**
	 * Fills with the shadow image either only the 138-pixel panel below the label strip
	 * (belowHeader true) or the strip and panel together.
	 */
	private void drawPanel(Graphics graphics, boolean belowHeader) {
		int panelY = topY;
		if (belowHeader) {
			Draw.drawTiledFrame(graphics, -2, panelY + rowHeight, width + 4, 138, GameCanvasScreen.shadowImage);
			return;
		}
		Draw.drawTiledFrame(graphics, -2, panelY, width + 4, rowHeight + 138, GameCanvasScreen.shadowImage);
	}

	/**
	 * Draws the question body at horizontal offset x and advances its timed sub-steps. Variant 1
	 * hands off to drawTileRows and drawGauge. The other variant animates a panel over the icon
	 * stacks through subPhases 0 to 4 and moves to state 6 once subPhase 4's time has passed.
	 */
	private void drawPanelState(Graphics graphics, int x, int y) {
		if (variant == 1) {
			int baseY = topY;
			switch (subPhase) {
				case 0:
					drawTileRows(graphics, x, baseY + rowHeight);
					return;
				// Variant 1 transition, stepsPerPhase + 1 frames long. The label bar shrinks
				// during the first half while the gauge slides in from the right and the tile rows
				// slide out to the left; then subPhase 4 starts with a fresh timer.
				case 2: {
					int frameWidth = width + 4;
					if (tick < stepsPerPhase >> 1) {
						int barY = topY;
						int barHeight;
						if ((barHeight = (int) ((float) rowHeight / (stepsPerPhase >> 1)
								* ((stepsPerPhase >> 1) - tick - 1))) <= 4) {
							barHeight = 4;
						}
						Draw.drawTiledFrame(graphics, -2, barY, frameWidth, barHeight, GameCanvasScreen.highlightImage);
						Draw.pushClip(graphics);
						Draw.clipRect(graphics, 0, barY + 2, width, barHeight - 4);
						drawLabel(graphics, x, topY - (rowHeight - barHeight) / 2, barHeight - 4);
						Draw.popClip(graphics);
						Draw.drawTiledFrame(graphics, -2, barY + barHeight, frameWidth, rowHeight - barHeight + 138, GameCanvasScreen.shadowImage);
					} else {
						Draw.drawTiledFrame(graphics, -2, topY, frameWidth, rowHeight + 138, GameCanvasScreen.shadowImage);
					}

					drawGauge(graphics, width - (int) ((float) width / stepsPerPhase * tick), baseY);
					drawTileRows(graphics, -(int) ((float) width / stepsPerPhase * tick), baseY + rowHeight);
					if (tick < stepsPerPhase) {
						++tick;
						return;
					}
					markTime = -1L;
					tick = 0;
					subPhase = 4;
					pausedDuration = 0L;
					return;
				}
				case 4:
					textKind = soundCode;
					drawGauge(graphics, x, baseY);
					break;
				default:
					break;
			}
			return;
		}
		// While the question slides in (state 4) elapsedMs stays 0, so the sub-steps cannot
		// advance; from state 5 on it counts from markTime, net of pauses.
		long elapsedMs;
		if (state == 4) {
			elapsedMs = 0L;
			markTime = -1L;
		} else {
			if (markTime == -1L) {
				markTime = System.currentTimeMillis();
				pausedDuration = 0L;
			}

			elapsedMs = System.currentTimeMillis() - markTime - pausedDuration;
		}

		float moved = 0.0F;
		int duration = 0;
		int panelX = 118;
		int panelY = 23;
		int stripTop = 0 - imgPanelStrip.getHeight();
		int stripY = 0;
		// In subPhases 0 and 4 the panel rests for baseDuration ms; 1 and 3 are 250 ms moves; 2
		// holds it at the inner spot for 1500 ms. moved = 0.4 * elapsedMs reaches 100 at 250 ms,
		// so dividing by 100 gives the fraction travelled.
		switch (subPhase) {
			case 0:
			case 4:
				duration = baseDuration;
				panelX = 186;
				panelY = 51;
				stripY = stripTop;
				break;
			case 1:
			case 3:
				duration = 250;
				moved = 0.4F * elapsedMs;
				if (subPhase == 1) {
					if (elapsedMs < 250L) {
						// Subphase 1 moves the panel from (186, 51) toward (118, 23) while the
						// strip drops into view; at 125 ms moved is 50, giving x 152 and y 37.
						panelX = (int) (186.0F + -0.68F * moved);
						panelY = (int) (51.0F + -0.28F * moved);
						stripY = (int) (stripTop + (0 - stripTop) / 100.0F * moved);
						break;
					}
					panelX = 118;
					panelY = 23;
					stripY = 0;
					break;
				}
				// Subphase 3 moves the panel outward from (118, 23) only while elapsedMs is under
				// 125; after that it sits at the resting spot (186, 51).
				if (elapsedMs < 125L) {
					panelX = (int) (118.0F + 0.68F * moved);
					panelY = (int) (23.0F + 0.28F * moved);
					stripY = (int) (0.0F + stripTop / 100.0F * moved);
					break;
				}
				panelX = 186;
				panelY = 51;
				stripY = stripTop;
				break;
			case 2:
				duration = 1500;
				panelX = 118;
				panelY = 23;
				stripY = 0;
				break;
			default:
				break;
		}

		// The scene is laid out in a box whose left edge is 101 pixels left of the zone centre and
		// whose top is 226 pixels above the panel bottom at y + 138.
		int baseX = x + (width >> 1) - 101;
		int baseY = y + 138 - 226;
		switch (subPhase) {
			case 0:
			case 4:
				panelKind = 0;
				break;
			case 1:
				// panelKind picks the overlay image: subphase 1 switches from 0 to 1 at half its
				// duration (125 ms), subphase 3 switches back from 1 to 0 at half, and subphase 2
				// uses 2.
				if (elapsedMs >= duration / 2) {
					panelKind = 1;
					break;
				}
				panelKind = 0;
				break;
			case 2:
				panelKind = 2;
				break;
			case 3:
				if (elapsedMs < duration / 2) {
					panelKind = 1;
					break;
				}
				panelKind = 0;
				break;
			default:
				break;
		}

		int[] ids;
		int[] counts;
		// In subPhases 0 and 1 the original ids and counts are shown; from subPhase 2 on, the
		// swapped ids and reduced counts built by setupRound appear.
		if (subPhase < 2) {
			ids = iconIds;
			counts = iconCounts;
		} else {
			ids = iconIdsAlt;
			counts = iconCountsAlt;
		}
		// Stack positions follow the reel image: the second column sits a third of its width right
		// and a quarter of its height lower, and each further tile in a stack shifts by a seventh
		// of the width and a sixth of the height.
		int offsetX = imgReelBody.getWidth() / 3;
		int offsetYInReel = imgReelBody.getHeight() / 3;
		int colStepX = imgReelBody.getWidth() / 3;
		int colStepY = imgReelBody.getHeight() / 4;
		int stackStepX = -(imgReelBody.getWidth() / 7);
		int stackStepY = imgReelBody.getHeight() / 6;
		Draw.drawImageAt(graphics, imgPanelBg, baseX + 55, baseY);
		int rowX = baseX + 62 + offsetX;
		int rowY = baseY + 12 + 177 - imgReelBody.getHeight() + offsetYInReel;

		// Positions 4 and 5 are drawn first, then the reel at +103 with positions 2 and 3, then
		// the reel at +52 with positions 0 and 1, so later rows paint over earlier ones.
		for (int col = 0; col <= 1; col++) {
			if (ids[col + 4] != -1) {
				Image tile;
				if (ids[col + 4] == 0) {
					tile = imgTileZero;
				} else if (ids[col + 4] == 1) {
					tile = imgTileA;
				} else if (ids[col + 4] == 2) {
					tile = imgTileB;
				} else if (ids[col + 4] == 3) {
					tile = imgTileC;
				} else if (ids[col + 4] == 4) {
					tile = imgTileD;
				} else {
					tile = imgTileF;
				}

				// Counts are indexed by icon id, not by position. n runs from count - 2 down to
				// -1, giving exactly count tiles: count 3 draws n = 1, 0 and -1, and the lowest n
				// is drawn last, on top.
				for (int n = counts[ids[col + 4]] - 2; n >= -1; n--) {
					Draw.drawImageAt(graphics, tile, rowX + colStepX * col - stackStepX * n - (tile.getWidth() >> 1),
							rowY + colStepY * col - stackStepY * n - (tile.getHeight() >> 3) * 5);
				}
			}
		}

		Draw.drawImageAt(graphics, imgReelBody, baseX + 62, baseY + 103);
		rowX = baseX + 62 + offsetX;
		rowY = baseY + 103 + offsetYInReel;

		for (int col = 0; col <= 1; col++) {
			if (ids[col + 2] != -1) {
				Image tile;
				if (ids[col + 2] == 0) {
					tile = imgTileZero;
				} else if (ids[col + 2] == 1) {
					tile = imgTileA;
				} else if (ids[col + 2] == 2) {
					tile = imgTileB;
				} else if (ids[col + 2] == 3) {
					tile = imgTileC;
				} else if (ids[col + 2] == 4) {
					tile = imgTileD;
				} else {
					tile = imgTileF;
				}

				for (int n = counts[ids[col + 2]] - 2; n >= -1; n--) {
					Draw.drawImageAt(graphics, tile, rowX + colStepX * col - stackStepX * n - (tile.getWidth() >> 1),
							rowY + colStepY * col - stackStepY * n - (tile.getHeight() >> 3) * 7);
				}
			}
		}

		Draw.drawImageAt(graphics, imgReelBody, baseX + 62, baseY + 52);
		rowX = baseX + 62 + offsetX;
		rowY = baseY + 52 + offsetYInReel;

		for (int col = 0; col <= 1; col++) {
			if (ids[col] != -1) {
				Image tile;
				if (ids[col] == 0) {
					tile = imgTileZero;
				} else if (ids[col] == 1) {
					tile = imgTileA;
				} else if (ids[col] == 2) {
					tile = imgTileB;
				} else if (ids[col] == 3) {
					tile = imgTileC;
				} else if (ids[col] == 4) {
					tile = imgTileD;
				} else {
					tile = imgTileF;
				}

				for (int n = counts[ids[col]] - 2; n >= -1; n--) {
					Draw.drawImageAt(graphics, tile, rowX + colStepX * col - stackStepX * n - (tile.getWidth() >> 1),
							rowY + colStepY * col - stackStepY * n - (tile.getHeight() >> 3) * 7);
				}
			}
		}

		// 飞行中的面板
		if (subPhase == 1) {
			// The flying image travels between the wheel centre and the point (baseX + 112, baseY
			// + 100), using the same moved fraction as the panel.
			int fromX = baseX + 101 - (imgWheel.getWidth() >> 3) * 12 + (imgWheel.getWidth() >> 1);
			int fromY = baseY + 226 - (imgWheel.getHeight() >> 3) * 9 + (imgWheel.getHeight() >> 1);
			Draw.drawImageAt(graphics, imgPanelOpen,
					(int) (fromX + (baseX + 67 + 45 - fromX) / 100.0F * moved) - (imgPanelOpen.getWidth() >> 1),
					(int) (fromY + (baseY + 12 + 88 - fromY) / 100.0F * moved) - (imgPanelOpen.getHeight() >> 1));
		} else if (subPhase == 3) {
			int fromX = baseX + 67 + 45;
			int fromY = baseY + 12 + 88;
			int toX = baseX + 101 - (imgWheel.getWidth() >> 3) * 12 + (imgWheel.getWidth() >> 1);
			int toY = baseY + 226 - (imgWheel.getHeight() >> 3) * 9 + (imgWheel.getHeight() >> 1);
			Draw.drawImageAt(graphics, imgPanelEnd,
					(int) (fromX + (toX - fromX) / 100.0F * moved) - (imgPanelOpen.getWidth() >> 1),
					(int) (fromY + (toY - fromY) / 100.0F * moved) - (imgPanelOpen.getHeight() >> 1));
		}

		// The panel is assembled from its top and bottom images, with a 118-pixel body filled in
		// one colour between them and a 7-pixel left band and a right edge line in another.
		Draw.drawImageAt(graphics, imgPanelTop, baseX + panelX, baseY + panelY);
		Draw.drawImageAt(graphics, imgPanelBottom, baseX + panelX, baseY + panelY + 118 + imgPanelBottom.getHeight());
		Draw.setColorRgb(graphics, 11846324);
		Draw.fillRectAt(graphics, baseX + panelX + 7, baseY + panelY + imgPanelTop.getHeight(), imgPanelTop.getWidth() - 7, 118);
		Draw.setColorRgb(graphics, 10334120);
		int lineX = baseX + panelX + imgPanelTop.getWidth() - 1;
		int lineY = baseY + panelY + imgPanelTop.getHeight();
		Draw.drawLineAt(graphics, lineX, lineY, lineX, lineY + 118);
		Draw.setColorRgb(graphics, 10334120);
		Draw.fillRectAt(graphics, baseX + panelX, baseY + panelY + imgPanelTop.getHeight(), 7, 118);
		Draw.drawImageAt(graphics, imgPanelStrip, baseX + 55, baseY + stripY);
		if (panelKind == 0) {
			if (subPhase == 0) {
				Draw.drawImageAt(graphics, imgWheel, baseX + 101 - (imgWheel.getWidth() >> 3) * 12,
						baseY + 226 - (imgWheel.getHeight() >> 3) * 9);
			}

			Draw.drawImageAt(graphics, imgLabelTop, baseX, baseY + 28);
		} else if (panelKind == 1) {
			Draw.drawImageAt(graphics, imgLabelTop, baseX, baseY + 28);
		} else if (panelKind == 2) {
			Draw.drawImageAt(graphics, imgLabelMid, baseX + 50, baseY + 30);
		}
		// When the current sub-step's time runs out the timer is reset. SubPhases 0 to 3 advance
		// by one, and after subPhase 4 the number grid slides in (state 6).
		if (elapsedMs > duration) {
			markTime = -1L;
			if (subPhase != 4) {
				subPhase++;
				pausedDuration = 0L;
				return;
			}
			state = 6;
		}
	}

	/**
	 * Draws variant 1's tile rows from tileLayout, four ints per row: kind, count, tile width,
	 * tile height. Tiles in a row overlap by 3 pixels and each row is centred. In state 5 it also
	 * times the display and moves to subPhase 2 after 7000 ms.
	 */
	private void drawTileRows(Graphics graphics, int x, int y) {
		Image image = null;
		long elapsedMs = 0L;
		int totalHeight = 0;

		for (int row = 0; row < tileCount; ++row) {
			totalHeight += tileLayout[(row << 2) + 3];
		}

		// Rows are spaced evenly inside the 138-pixel panel: three rows 30 pixels high leave a gap
		// of (138 - 90) / 4 = 12 above, between and below them.
		int gap = (138 - totalHeight) / (tileCount + 1);
		if (state == 5) {
			if (markTime == -1L) {
				markTime = System.currentTimeMillis();
				pausedDuration = 0L;
			}

			elapsedMs = System.currentTimeMillis() - markTime - pausedDuration;
		}

		int rowOffset = 0;

		for (int row = 0; row < tileCount; ++row) {
			switch (tileLayout[row << 2]) {
				case 0:
					image = imgTileZero;
					break;
				case 1:
					image = imgTileA;
					break;
				case 2:
					image = imgTileB;
					break;
				case 3:
					image = imgTileC;
					break;
				case 4:
					image = imgTileD;
					break;
				case 5:
					image = imgTileF;
					break;
				default:
					break;
			}

			int dx = 0;
			int rowWidth = tileLayout[(row << 2) + 1] * tileLayout[(row << 2) + 2] - 3 * (tileLayout[(row << 2) + 1] - 1);
			int startX = width - rowWidth >> 1;

			for (int n = 0; n < tileLayout[(row << 2) + 1]; ++n) {
				Draw.drawImageAt(graphics, image, x + startX + dx, y + (row + 1) * gap + rowOffset);

				dx += tileLayout[(row << 2) + 2] - 3;
			}

			rowOffset += tileLayout[(row << 2) + 3];
		}

		if (elapsedMs >= 7000L) {
			subPhase = 2;
			markTime = -1L;
			pausedDuration = 0L;
		}
	}

	/**
	 * Draws variant 1's reel scene from reelSlots, six (kind, count) pairs with -1 marking an
	 * empty slot, in the same stacked layout drawPanelState uses but with the panel fixed at its
	 * resting spot. In subPhase 4 it times the display and moves to the number grid after 5000 ms.
	 */
	private void drawGauge(Graphics graphics, int x, int y) {
		Image image = null;
		long elapsedMs = 0L;
		if (subPhase == 4) {
			if (markTime == -1L) {
				markTime = System.currentTimeMillis();
				pausedDuration = 0L;
			}

			elapsedMs = System.currentTimeMillis() - markTime - pausedDuration;
		}

		int baseX = x + ((width >> 1) - 101);
		// With y = topY the box top is rowHeight - 88 below the strip top, so its 226-pixel height
		// ends at the panel bottom, matching drawPanelState.
		int baseY = y + (-88 + rowHeight);
		Draw.drawImageAt(graphics, imgPanelBg, baseX + 55, baseY);

		int offsetX = imgReelBody.getWidth() / 3;
		int offsetYInReel = imgReelBody.getHeight() / 3;
		int colStepX = imgReelBody.getWidth() / 3;
		int colStepY = imgReelBody.getHeight() / 4;
		int stackStepX = -(imgReelBody.getWidth() / 7);
		int stackStepY = imgReelBody.getHeight() / 6;
		int rowX = baseX + 62 + offsetX;
		int rowY = baseY + 12 + 177 - imgReelBody.getHeight() + offsetYInReel;

		// Slots 0 and 1 use the row drawn first near the box bottom, slots 2 and 3 the reel at
		// +103, and slots 4 and 5 the reel at +52; slot s has its count at reelSlots[2s + 1].
		for (int slot = 0; slot < 2; ++slot) {
			if (reelSlots[slot * 2] != -1) {
				switch (reelSlots[slot * 2]) {
					case 0:
						image = imgTileZero;
						break;
					case 1:
						image = imgTileA;
						break;
					case 2:
						image = imgTileB;
						break;
					case 3:
						image = imgTileC;
						break;
					case 4:
						image = imgTileD;
						break;
					case 5:
						image = imgTileF;
						break;
					default:
						break;
				}

				for (int n = reelSlots[slot * 2 + 1] - 2; n >= -1; --n) {
					Draw.drawImageAt(graphics, image, rowX + colStepX * slot - stackStepX * n - (image.getWidth() >> 1),
							rowY + colStepY * slot - stackStepY * n - (image.getHeight() >> 3) * 5);
				}
			}
		}

		Draw.drawImageAt(graphics, imgReelBody, baseX + 62, baseY + 103);

		rowX = baseX + 62 + offsetX;
		rowY = baseY + 103 + offsetYInReel;

		for (int slot = 2; slot < 4; ++slot) {
			if (reelSlots[slot * 2] != -1) {
				switch (reelSlots[slot * 2]) {
					case 0:
						image = imgTileZero;
						break;
					case 1:
						image = imgTileA;
						break;
					case 2:
						image = imgTileB;
						break;
					case 3:
						image = imgTileC;
						break;
					case 4:
						image = imgTileD;
						break;
					case 5:
						image = imgTileF;
						break;
					default:
						break;
				}

				int col = slot - 2;

				for (int n = reelSlots[slot * 2 + 1] - 2; n >= -1; --n) {
					Draw.drawImageAt(graphics, image, rowX + colStepX * col - stackStepX * n - (image.getWidth() >> 1),
							rowY + colStepY * col - stackStepY * n - (image.getHeight() >> 3) * 7);
				}
			}
		}

		Draw.drawImageAt(graphics, imgReelBody, baseX + 62, baseY + 52);

		rowX = baseX + 62 + offsetX;
		rowY = baseY + 52 + offsetYInReel;

		for (int slot = 4; slot < 6; ++slot) {
			if (reelSlots[slot * 2] != -1) {
				switch (reelSlots[slot * 2]) {
					case 0:
						image = imgTileZero;
						break;
					case 1:
						image = imgTileA;
						break;
					case 2:
						image = imgTileB;
						break;
					case 3:
						image = imgTileC;
						break;
					case 4:
						image = imgTileD;
						break;
					case 5:
						image = imgTileF;
						break;
					default:
						break;
				}

				int col = slot - 4;

				for (int n = reelSlots[slot * 2 + 1] - 2; n >= -1; --n) {
					Draw.drawImageAt(graphics, image, rowX + colStepX * col - stackStepX * n - (image.getWidth() >> 1),
							rowY + colStepY * col - stackStepY * n - (image.getHeight() >> 3) * 7);
				}
			}
		}

		int stripY = 0 - imgPanelStrip.getHeight();
		Draw.drawImageAt(graphics, imgPanelTop, baseX + 186, baseY + 51);
		Draw.drawImageAt(graphics, imgPanelBottom, baseX + 186, baseY + 51 + 118);
		Draw.setColorRgb(graphics, 11846324);
		Draw.fillRectAt(graphics, baseX + 186 + 7, baseY + 51 + imgPanelTop.getHeight(), imgPanelTop.getWidth() - 7, 118);
		Draw.setColorRgb(graphics, 10334120);
		int lineX = baseX + 186 + imgPanelTop.getWidth() - 1;
		int lineY = baseY + 51 + imgPanelTop.getHeight();
		Draw.drawLineAt(graphics, lineX, lineY, lineX, lineY + 118);
		Draw.setColorRgb(graphics, 10334120);
		Draw.fillRectAt(graphics, baseX + 186, baseY + 51 + imgPanelTop.getHeight(), 7, 118);
		Draw.drawImageAt(graphics, imgPanelStrip, baseX + 55, baseY + stripY);
		Draw.drawImageAt(graphics, imgPanelStrip, baseX + 55, baseY + stripY);
		Draw.drawImageAt(graphics, imgLabelTop, baseX, baseY + 28);

		if (elapsedMs >= 5000L) {
			state = 6;
			markTime = -1L;
			pausedDuration = 0L;
		}
	}

	/**
	 * Draws the number keys as a 3x3 grid, key 1 top-left to key 9 bottom-right, each a star tile
	 * with its label digitLabels[k - 1] on top. In states 6 and 7 only the chosen key is marked;
	 * in states 8 and 9 the chosen key and the correct key get extra tiles, and a wrong choice
	 * gets its own overlay.
	 */
	private void drawDigitGrid(Graphics graphics, int x, int y) {
		// The middle cell is centred at (width / 2, y + 69), the panel's middle; neighbouring
		// cells are one tile plus 5 pixels away.
		int startX = x + (width - GameCanvasScreen.starSprite.getTileWidth() >> 1);
		int startY = y + 69 - (GameCanvasScreen.starSprite.getTileHeight() >> 1);
		int stepX = GameCanvasScreen.starSprite.getTileWidth() + 5;
		int stepY = GameCanvasScreen.starSprite.getTileHeight() + 5;
		int digit = 1;
		// 3x3 数字键；奖励题只显示前两个键
		for (int row = -1; row < 2; row++) {
			int col = -1;
			// On a variant-1 bonus page the loop test fails once digit passes 2; digit keeps
			// counting across rows, so the second and third rows draw nothing.
			for (; col < 2 && (digit <= 2 || variant != 1 || !bonusFlags[currentPage - 1]); digit++, col++) {
				int cellX = startX + stepX * col;
				int cellY = startY + stepY * row;
				switch (state) {
					case 6:
					case 7:
						if (digit == selectedDigit) {
							GameCanvasScreen.starSprite.drawTile(graphics, 1, cellX, cellY);
						} else {
							GameCanvasScreen.starSprite.drawTile(graphics, 0, cellX, cellY);
						}
						if (digit == 1 && variant == 1 && bonusFlags[currentPage - 1]) {
							break;
						}
						if (digit == 2 && variant == 1 && bonusFlags[currentPage - 1]) {
							GameCanvasScreen.hintSprite.drawTile(graphics, 3,
									cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1),
									cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
							continue;
						}
						GameCanvasScreen.fontLarge.drawIndices(graphics, GameCanvasScreen.fontLarge.toIndices(digitLabels[digit - 1] + ""),
								cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1)
								- (GameCanvasScreen.fontLarge.measure(digitLabels[digit - 1] + "") >> 1),
								cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.fontLarge.getLineHeight() >> 1));
						continue;
					case 8:
					case 9:
						if (digit == selectedDigit) {
							GameCanvasScreen.starSprite.drawTile(graphics, 1, cellX, cellY);
						} else if (digit == targetDigit) {
							GameCanvasScreen.starSprite.drawTile(graphics, 2, cellX, cellY);
							GameCanvasScreen.starSprite.drawTile(graphics, 4, cellX, cellY);
						} else {
							GameCanvasScreen.starSprite.drawTile(graphics, 0, cellX, cellY);
						}
						if (digit == 1 && variant == 1 && bonusFlags[currentPage - 1]) {
							GameCanvasScreen.hintSprite.drawTile(graphics, 1,
									cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1),
									cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
						} else if (digit == 2 && variant == 1 && bonusFlags[currentPage - 1]) {
							GameCanvasScreen.hintSprite.drawTile(graphics, 3,
									cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1),
									cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
						} else {
							GameCanvasScreen.fontLarge.drawIndices(graphics, GameCanvasScreen.fontLarge.toIndices(digitLabels[digit - 1] + ""),
									cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1)
									- (GameCanvasScreen.fontLarge.measure(digitLabels[digit - 1] + "") >> 1),
									cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.fontLarge.getLineHeight() >> 1));
						}
						if (selectedDigit != targetDigit && selectedDigit == digit) {
							GameCanvasScreen.starSprite.drawTile(graphics, 3, cellX, cellY);
							if (variant != 1 || !bonusFlags[currentPage - 1]) {
								GameCanvasScreen.hintSprite.drawTile(graphics, 3,
										cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1),
										cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
							}
						}
						// A correct choice gets tile 4. Off bonus pages the break leaves the
						// switch so the hint tile after it is drawn too; on bonus pages continue
						// skips it.
						if (selectedDigit == targetDigit && selectedDigit == digit) {
							GameCanvasScreen.starSprite.drawTile(graphics, 4, cellX, cellY);
							if (variant == 1 && bonusFlags[currentPage - 1]) {
								continue;
							}
							break;
						}
						continue;
					default:
						continue;
				}
				GameCanvasScreen.hintSprite.drawTile(graphics, 1,
						cellX + (GameCanvasScreen.starSprite.getTileWidth() >> 1) - (GameCanvasScreen.hintSprite.getTileWidth() >> 1),
						cellY + (GameCanvasScreen.starSprite.getTileHeight() >> 1) - (GameCanvasScreen.hintSprite.getTileHeight() >> 1));
			}
		}
	}

	/**
	 * Shows currentPage above totalPages near the top-right corner over the glow image. Once
	 * nearEnd is set it fills those three areas with a solid colour instead, hiding the counter
	 * while the page advances.
	 */
	private void drawScore(Graphics graphics) {
		GameScreen.cornerImage.getWidth();
		if (!nearEnd) {
			Draw.drawImageAt(graphics, GameCanvasScreen.glowImage,
					width - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.glowImage.getWidth() >> 1),
					(GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + offsetY);
			GameCanvasScreen.fontMedium.drawIndices(graphics, GameCanvasScreen.fontMedium.toIndices(currentPage + ""),
					width - (int) (GameScreen.cornerImage.getWidth() * 0.325)
					- (GameCanvasScreen.fontMedium.measure(currentPage + "") >> 1),
					(GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1)
					- GameCanvasScreen.fontMedium.getLineHeight() + offsetY);
			GameCanvasScreen.fontMedium.drawIndices(graphics, GameCanvasScreen.fontMedium.toIndices(totalPages + ""),
					width - (int) (GameScreen.cornerImage.getWidth() * 0.325)
					- (GameCanvasScreen.fontMedium.measure(totalPages + "") >> 1),
					(GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() / 3 + offsetY);
			return;
		}
		Draw.setColorRgb(graphics, 16777215);
		Draw.fillRectAt(graphics,
				width - (int) (GameScreen.cornerImage.getWidth() * 0.325) - (GameCanvasScreen.glowImage.getWidth() >> 1),
				(GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + offsetY,
				GameCanvasScreen.glowImage.getWidth(), GameCanvasScreen.glowImage.getHeight());
		Draw.fillRectAt(graphics,
				width - (int) (GameScreen.cornerImage.getWidth() * 0.325)
				- (GameCanvasScreen.fontMedium.measure(currentPage + "") >> 1),
				(GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1)
				- GameCanvasScreen.fontMedium.getLineHeight() + offsetY,
				GameCanvasScreen.fontMedium.measure(currentPage + ""), GameCanvasScreen.fontMedium.getLineHeight());
		Draw.fillRectAt(graphics,
				width - (int) (GameScreen.cornerImage.getWidth() * 0.325)
				- (GameCanvasScreen.fontMedium.measure(totalPages + "") >> 1),
				(GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() / 3 + offsetY,
				GameCanvasScreen.fontMedium.measure(totalPages + ""), GameCanvasScreen.fontMedium.getLineHeight());
	}

	/**
	 * Draws the 36-step timer gauge beside the corner and, in state 7, enforces the answer
	 * deadline. gaugeLevel is the used part, 36 / phaseTime * elapsedMs, so 2000 ms of a 4000 ms
	 * phaseTime gives 18. In planning slot 0 it follows the shared plan time, 0.0006 * (60000 -
	 * planTimeout), so 30000 ms left also gives 18.
	 */
	private void drawTimerBar(Graphics graphics) {
		long elapsedMs = System.currentTimeMillis() - phaseStart - pausedDuration;
		if (state == 4) {
			if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
				gaugeLevel = (int) (0.0006F * (60000 - GameScreen.planTimeout));
			} else {
				gaugeLevel = 0;
			}
		} else if (state == 7) {
			if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
				// The shared plan time is derived from the value saved when the answer period
				// began, so it falls by this answer's elapsed time.
				GameScreen.planTimeout = savedTimeLeft - (int) elapsedMs;
				gaugeLevel = (int) (0.0006F * (60000 - GameScreen.planTimeout));
			} else {
				gaugeLevel = (int) (36.0F / (float) phaseTime * (float) elapsedMs);
			}

			if (elapsedMs > maxPhaseTime) {
				if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
					savedTimeLeft = GameScreen.planTimeout;
				}

				state = 9;
				markTime = -1L;
			}
		}

		// Three 12-pixel bands, each in its own colour, are used up from the top: below 12 the
		// first band shrinks, below 24 the second, then the third. At 36 a full-height bar blinks
		// instead.
		if (gaugeLevel > 36) {
			gaugeLevel = 36;
		}

		if (gaugeLevel < 36) {
			if (gaugeLevel < 12) {
				Draw.setColorRgb(graphics, 56576);
				Draw.fillRectAt(graphics, width - (int) ((double) GameScreen.cornerImage.getWidth() * 0.125D) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + gaugeLevel + offsetY, 10, 12 - gaugeLevel);

				Draw.setColorRgb(graphics, 16762368);
				Draw.fillRectAt(graphics, width - (int) ((double) GameScreen.cornerImage.getWidth() * 0.125D) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + offsetY, 10, 12);

				Draw.setColorRgb(graphics, 16711680);
				Draw.fillRectAt(graphics, width - (int) ((double) GameScreen.cornerImage.getWidth() * 0.125D) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + offsetY, 10, 12);
			} else if (gaugeLevel < 24) {
				Draw.setColorRgb(graphics, 16762368);
				Draw.fillRectAt(graphics, width - (int) ((double) GameScreen.cornerImage.getWidth() * 0.125D) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + (gaugeLevel - 12) + offsetY, 10, 24 - gaugeLevel);

				Draw.setColorRgb(graphics, 16711680);
				Draw.fillRectAt(graphics, width - (int) ((double) GameScreen.cornerImage.getWidth() * 0.125D) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + offsetY, 10, 12);
			} else {
				Draw.setColorRgb(graphics, 16711680);
				Draw.fillRectAt(graphics, width - (int) ((double) GameScreen.cornerImage.getWidth() * 0.125D) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + 12 + 12 + (gaugeLevel - 12 - 12) + offsetY, 10, 36 - gaugeLevel);
			}
		} else {
			if (blink) {
				Draw.setColorRgb(graphics, 16711680);
				Draw.fillRectAt(graphics, width - (int) ((double) GameScreen.cornerImage.getWidth() * 0.125D)
										- (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3, (GameScreen.cornerImage.getHeight()
								- GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + offsetY, 10, 36);
			}

			if (blinkPhase == 1) {
				blink = !blink;
			}

			blinkPhase = (blinkPhase + 1) % 2;
		}

		// The gauge frame image is drawn last, over the bands.
		Draw.drawImageAt(graphics, GameCanvasScreen.bonusImage, width - (int) ((double) GameScreen.cornerImage.getWidth() * 0.125D) - (GameCanvasScreen.bonusImage.getWidth() >> 1), (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + offsetY);
	}

	/**
	 * Builds a variant-1 question for currentPage: rows of tiles in tileLayout, a reel layout of
	 * kinds whose counts may differ in reelLayout (scattered into reelSlots), and the key labels
	 * with targetDigit marking the correct key. Difficulty follows the percent of totalPages
	 * reached; tile sizes are read from the loaded images, so loading must have finished.
	 */
	private void setupLevel() {
		int[] shuffled = new int[9];
		// 当前进度百分比
		int percent = (int) (100.0F / (float) totalPages * (float) currentPage);
		solved = false;
		tileCount = -1;
		Image image = null;
		// On the first page exactly totalPages / 2 entries, rounded down, are set false at random
		// and the rest stay true; a true entry makes that page the two-key question. A random
		// index already false is probed forward to the next true entry.
		if (currentPage == firstPage) {
			bonusFlags = new boolean[totalPages];
			int picked = 0;

			for (int i = 0; i < bonusFlags.length; ++i) {
				bonusFlags[i] = true;
			}

			for (; picked < totalPages / 2; picked++) {
				int index;
				for (index = Draw.randomInRange(0, totalPages - 1); !bonusFlags[index]; index = (index + 1) % totalPages) {
				}

				bonusFlags[index] = false;
			}
		}

		int tileTotal;
		int diffMax;
		int diffMin;
		int extraKinds;
		// 进度 0-30
		if (percent >= 0 && percent <= 30) {
			// Up to 30 % three rows are used, later four. tileTotal is how many tiles the rows
			// should add up to, diffMin..diffMax bounds the random change applied to the reel
			// counts, and extraKinds adds reel kinds that are not in the rows.
			if (bonusFlags[currentPage - 1]) {
				tileTotal = 8;
				diffMax = 1;
				diffMin = -2;
				extraKinds = 1;
			} else {
				tileTotal = 7;
				diffMax = 0;
				diffMin = -1;
				extraKinds = 0;
			}

			tileCount = 3;
		} else if (31 <= percent && percent <= 70) {
			if (bonusFlags[currentPage - 1]) {
				tileTotal = 10;
				diffMax = 0;
				diffMin = -2;
				extraKinds = 2;
			} else {
				tileTotal = 9;
				diffMax = 0;
				diffMin = -2;
				extraKinds = 1;
			}
			tileCount = 4;
		} else {
			if (bonusFlags[currentPage - 1]) {
				tileTotal = 12;
				diffMax = 0;
				diffMin = -1;
				extraKinds = 2;
			} else {
				tileTotal = 11;
				diffMax = 0;
				diffMin = -3;
				extraKinds = 2;
			}
			tileCount = 4;
		}

		//图片布局配置
		tileLayout = new int[tileCount << 2];

		for (int i = 0; i < tileLayout.length; ++i) {
			tileLayout[i] = -1;
		}

		int[] usedKinds = new int[tileCount];

		for (int i = 0; i < usedKinds.length; ++i) {
			usedKinds[i] = -1;
		}

		int sum = 0;

		// Each row takes a kind 0..5 not used by an earlier row, probing forward from a random
		// start, and 1 to 3 tiles; the tile width and height are copied from that kind's image.
		for (int row = 0; row < tileCount; ++row) {
			int kind;
			for (kind = Draw.randomInRange(0, 5); Draw.containsInt(usedKinds, kind); kind = (kind + 1) % 6) {
			}

			tileLayout[row << 2] = kind;
			usedKinds[row] = kind;
			int amount = Draw.randomInRange(1, 3);
			sum += amount;
			tileLayout[(row << 2) + 1] = amount;
			switch (tileLayout[row << 2]) {
				case 0:
					image = imgTileZero;
					break;
				case 1:
					image = imgTileA;
					break;
				case 2:
					image = imgTileB;
					break;
				case 3:
					image = imgTileC;
					break;
				case 4:
					image = imgTileD;
					break;
				case 5:
					image = imgTileF;
					break;
				default:
					break;
			}

			tileLayout[(row << 2) + 2] = image.getWidth();
			tileLayout[(row << 2) + 3] = image.getHeight();
		}
		// 调整总个数到目标值
		int row = Draw.randomInRange(1, tileCount - 1);
		// Each pass moves sum one step toward tileTotal; the current row's count changes only
		// while it stays within 1..3, otherwise the walk moves on to the next row.
		while (sum != tileTotal) {
			if (sum > tileTotal) {
				if (tileLayout[(row << 2) + 1] > 1) {
					tileLayout[(row << 2) + 1] = tileLayout[(row << 2) + 1] - 1;
				} else {
					row = (row + 1) % tileCount;
				}

				--sum;
			}

			if (sum < tileTotal) {
				if (tileLayout[(row << 2) + 1] < 3) {
					tileLayout[(row << 2) + 1] = tileLayout[(row << 2) + 1] + 1;
				} else {
					row = (row + 1) % tileCount;
				}

				++sum;
			}
		}

		// reelLayout holds tileCount + extraKinds (kind, count) pairs: the rows' own kinds and
		// counts first, then extra kinds unused by the rows, each with count 1.
		reelLayout = new int[tileCount + extraKinds << 1];
		int diff = Draw.randomInRange(diffMin, diffMax);
		int[] usedReelKinds = new int[tileCount + extraKinds];

		for (int i = 0; i < tileCount + extraKinds; ++i) {
			reelLayout[i * 2] = -1;
			reelLayout[i * 2 + 1] = -1;
			usedReelKinds[i] = -1;
		}

		for (int i = 0; i < tileCount; ++i) {
			reelLayout[i << 1] = tileLayout[i << 2];
			reelLayout[(i << 1) + 1] = tileLayout[(i << 2) + 1];
			usedReelKinds[i] = tileLayout[i << 2];
		}

		for (int i = tileCount; i < tileCount + extraKinds; ++i) {
			int kind;
			for (kind = Draw.randomInRange(0, 5); Draw.containsInt(usedReelKinds, kind); kind = (kind + 1) % 6) {
			}

			usedReelKinds[i] = kind;
			reelLayout[i << 1] = kind;
			reelLayout[(i << 1) + 1] = 1;
		}

		// remaining = diff - extraKinds random steps adjust counts: a negative step lowers a
		// random pair by 1 or 2, not below 1; a positive one raises it by 1 or 2, not above 3. For
		// example diff -1 with one extra kind makes two lowering steps.
		int remaining = diff - extraKinds;
		while (remaining != 0) {
			if (remaining < 0) {
				int slot = Draw.randomInRange(0, reelLayout.length / 2 - 1);
				int delta = Draw.randomInRange(-2, -1);
				reelLayout[(slot << 1) + 1] = reelLayout[(slot << 1) + 1] + delta > 1 ? reelLayout[(slot << 1) + 1] + delta : 1;
				remaining++;
				continue;
			}
			int slot = Draw.randomInRange(0, reelLayout.length / 2 - 1);
			int delta = Draw.randomInRange(1, 2);
			reelLayout[(slot << 1) + 1] = reelLayout[(slot << 1) + 1] + delta < 3 ? reelLayout[(slot << 1) + 1] + delta : 3;
			remaining--;
		}

		reelSlots = new int[12];

		for (int i = 0; i < reelSlots.length; ++i) {
			reelSlots[i] = -1;
		}

		// Pairs are scattered over six slots, each into a random free slot found by probing
		// forward; there are at most six pairs (four rows plus two extras), so the probe finds a
		// free slot.
		for (int i = 0; i < reelLayout.length / 2; ++i) {
			int slot;
			for (slot = Draw.randomInRange(0, 5); reelSlots[slot * 2] != -1; slot = (slot + 1) % 6) {
			}

			reelSlots[slot * 2] = reelLayout[i << 1];
			reelSlots[slot * 2 + 1] = reelLayout[(i << 1) + 1];
		}

		selectedDigit = 0;
		// Bonus page: two keys, and the answer is key 2 if any row's kind has fewer tiles on the
		// reels than in its row, otherwise key 1.
		if (bonusFlags[currentPage - 1]) {
			digitCount = 2;
			soundCode = 203;
			targetDigit = 1;

			for (int i = 0; i < tileCount; ++i) {
				if (reelLayout[(i << 1) + 1] < tileLayout[(i << 2) + 1]) {
					targetDigit = 2;
				}
			}

			digitOffset = 1;
		} else {
			// Other pages: the answer is the total shortfall, summing row count minus reel count
			// where positive. Its key is random: shortfall 7 and pick 2 give digitOffset 5, so key
			// 3 shows 7; if the offset would be negative, labels start at 0 and the key is
			// shortfall + 1.
			digitCount = 9;
			soundCode = 202;
			targetDigit = 0;

			for (int i = 0; i < tileCount; ++i) {
				int missing;
				if ((missing = tileLayout[(i << 2) + 1] - reelLayout[(i << 1) + 1]) > 0) {
					targetDigit += missing;
				}
			}

			int pick = Draw.randomInRange(0, 8);

			digitOffset = targetDigit - pick;
			if (digitOffset < 0) {
				digitOffset = 0;
				targetDigit++;
			} else {
				targetDigit = pick + 1;
			}
		}

		for (int i = 0; i < digitCount; ++i) {
			digitLabels[i] = i + digitOffset;
		}

		// Planning slot 1 scatters the labels over random keys and moves targetDigit to wherever
		// the correct label landed; the new array replaces the shared digitLabels.
		if (GameScreen.inPlanning && GameScreen.planSlot == 1) {
			for (int i = 0; i < shuffled.length; ++i) {
				shuffled[i] = -1;
			}

			int newTarget = 0;

			for (int i = 0; i < digitCount; ++i) {
				int position;
				do {
					position = Draw.randomInRange(0, digitCount - 1);
				} while (shuffled[position] != -1);
				shuffled[position] = digitLabels[i];
				if (i + 1 == targetDigit) {
					newTarget = position + 1;
				}
			}

			targetDigit = newTarget;
			digitLabels = shuffled;
		}
	}

	/**
	 * Builds a question for the other variant from the layoutTable row for the current progress:
	 * which icons stand where and how many of each, which positions swap and how many icons are
	 * taken away while the panel covers them, and the number that answers it.
	 */
	private void setupRound() {
		int[] shuffled = new int[9];
		solved = false;
		int total = 0;

		int percent = (int) (100.0F / (float) totalPages * (float) currentPage);
		// baseDuration is 3000 ms. Hard mode shortens it with progress: 3000 ms up to 30 %, 2300 up
		// to 80 %, 2000 beyond.
		baseDuration = 3000;
		if (hard) {
			if (percent >= 0 && percent <= 30) {
				baseDuration = 3000;
			} else if (30 < percent && percent <= 80) {
				baseDuration = 2300;
			} else if (80 < percent && percent <= 100) {
				baseDuration = 2000;
			}
		}

		int level;
		// The row index is the percent's tens digit minus one, floored at 0: 55 % gives row 4 and
		// 100 % gives row 9, the last row.
		if ((level = percent / 10 - 1) < 0) {
			level = 0;
		}

		int kinds = layoutTable[level][1];
		// The icons are the consecutive ids iconBase .. iconBase + kinds - 1, with iconBase random
		// so they fit within 0..5; they are then shuffled over all six positions together with the
		// -1 empties.
		iconBase = Draw.randomInRange(0, 6 - kinds + 1 - 1);
		iconSpan = kinds;

		for (int i = 0; i < 6; ++i) {
			iconIds[i] = -1;
		}

		for (int i = 0; i < (kinds < 6 ? kinds : 6); ++i) {
			iconIds[i] = iconBase + i;
		}

		shuffle(iconIds, 10, 6);

		// Each id gets 1 to 3 icons; counts are indexed by id, not by position.
		for (int i = 0; i < 6; ++i) {
			iconCounts[i] = Draw.randomInRange(0, 2) + 1;
		}

		for (int i = 0; i < 6; ++i) {
			iconIdsAlt[i] = iconIds[i];
		}

		for (int i = 0; i < 6; ++i) {
			iconCountsAlt[i] = iconCounts[i];
		}

		// A negative swap entry means a random number from 0 up to its negation. Only positions
		// whose icon count is 1 can swap; up to 2 * swaps of them are shuffled and then swapped in
		// pairs in iconIdsAlt.
		int swaps = layoutTable[level][2];
		if (swaps != 0) {
			if (swaps < 0) {
				swaps = Draw.randomInRange(0, 1 - swaps - 1);
			}

			int[] singles = new int[6];
			int singleCount = 0;

			for (int i = 0; i < 6; ++i) {
				if (iconIdsAlt[i] != -1 && iconCountsAlt[iconIdsAlt[i]] == 1) {
					singles[singleCount++] = i;
				}
			}

			// An odd number of candidates drops the last one so every swap has a partner.
			if (singleCount % 2 == 1) {
				singleCount--;
			}

			if (singleCount <= 0) {
				pairs = 0;
			} else {
				pairs = swaps * 2 < singleCount ? swaps * 2 : singleCount;
				int[] picked = new int[pairs];

				for (int i = 0; i < pairs; ++i) {
					picked[i] = singles[i];
				}

				for (int i = 0; i < 6; ++i) {
					shuffle(picked, 10, pairs);
				}

				for (int i = 0; i < pairs; i += 2) {
					int from = picked[i];
					int to = picked[i + 1];
					swap(iconIdsAlt, from, to);
				}
			}
		}

		// Groups are amounts taken from iconCountsAlt; a negative entry means a random number of
		// groups from 1 to its negation. Each group takes a random kind with icons left and
		// removes max(1, random 0..count - 1), so a count of 3 loses 1, 1 or 2. Taking stops early
		// when no icons are left.
		int groups = layoutTable[level][3];
		if (groups < 0) {
			groups = Draw.randomInRange(0, -groups - 1) + 1;
		}

		groupCount = groups;
		int[][] picks;
		if (groupCount == 0) {
			picks = null;
		} else {
			picks = new int[groups][];

			for (int i = 0; i < groups; ++i) {
				int left = 0;
				for (int k = iconBase; k < iconBase + iconSpan; ++k) {
					left += iconCountsAlt[k];
				}
				if (left <= 0) {
					groupCount = i;
					break;
				}
				int[] pick = new int[2];
				int kind;
				// Starting from -1 forces at least one random draw; the loop ends on an id that
				// still has icons, which exists because left was positive.
				for (kind = -1; kind == -1 || iconCountsAlt[kind] <= 0; kind = iconBase + Draw.randomInRange(0, iconSpan - 1)) {
				}

				int taken = Draw.randomInRange(0, iconCountsAlt[kind] - 1);
				int amount = taken <= 0 ? 1 : taken;
				iconCountsAlt[kind] -= amount;
				pick[0] = kind;
				pick[1] = amount;
				picks[i] = pick;
			}
		}

		// The answer total by question type: 0 the first group's amount, with its kind shown in
		// the label; 1 the sum of all group amounts; 2 the number of swapped positions; 3 the
		// icons left over all shown ids.
		iconIndex = layoutTable[level][0];
		switch (iconIndex) {
			case 0:
				kindCode = picks[0][0];
				total = picks[0][1];
				textKind = kindSingle;
				break;
			case 1:
				iconIndex = 1;
				for (int i = 0; i < groupCount; ++i) {
					total += picks[i][1];
				}
				textKind = kindSequence;
				break;
			case 2:
				total = pairs;
				textKind = kindCount;
				break;
			case 3:
				for (int i = 0; i < 6; ++i) {
					if (iconIds[i] != -1) {
						total += iconCountsAlt[iconIds[i]];
					}
				}
				textKind = kindTotal;
				break;
			default:
				break;
		}

		// The nine keys show digitOffset .. digitOffset + 8, with the offset kept within 0..7, and
		// targetDigit is the key showing total. For example total 5 with random 2 gives offset 3,
		// labels 3 to 11 and key 3.
		digitCount = 9;
		digitOffset = total - Draw.randomInRange(0, 8);
		if (digitOffset < 0) {
			digitOffset = 0;
		} else if (digitOffset + 8 > 15) {
			digitOffset = 7;
		}

		targetDigit = total - digitOffset + 1;
		for (int i = 0; i < digitCount; ++i) {
			digitLabels[i] = i + digitOffset;
		}

		if (GameScreen.inPlanning && GameScreen.planSlot == 1) {
			for (int i = 0; i < shuffled.length; ++i) {
				shuffled[i] = -1;
			}

			int newTarget = 0;

			for (int i = 0; i < digitCount; ++i) {
				int position;
				do {
					position = Draw.randomInRange(0, digitCount - 1);
				} while (shuffled[position] != -1);
				shuffled[position] = digitLabels[i];
				if (i + 1 == targetDigit) {
					newTarget = position + 1;
				}
			}

			targetDigit = newTarget;
			digitLabels = shuffled;
		}

		for (int i = 0; i < groupCount; ++i) {
			picks[i] = null;
		}
	}

	/**
	 * Performs ten swaps of two random positions among the first length entries, moving the second
	 * to the next position when both draws coincide; with length 0 it returns at once.
	 */
	private void shuffle(int[] values, int rounds, int length) {
		if (length == 0) {
			return;
		}

		for (int i = 0; i < 10; ++i) {
			int first = Draw.randomInRange(0, length - 1);
			int second;
			if ((second = Draw.randomInRange(0, length - 1)) == first) {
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
