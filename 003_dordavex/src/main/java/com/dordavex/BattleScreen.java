package com.dordavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mini-game E (slot 2, command 102): a 3x3 board of symbols is shown, then hidden, and the player
 * presses the keys 1..9 of every cell that held the asked symbol. GameCanvasScreen loads the images
 * and runs the states 0..11 inline; this class holds the round and draws its parts.
 */
final class BattleScreen {
    int width;
    int height;
    int landscape;
    int bandHeight;
    int loadingStep;
    int phase;
    int state;
    boolean finished;
    int spin = 0;
    int frame = 0;
    int transitionFrames = 8;
    int topY;
    int textY;
    int titleId;
    int countdown;
    int countdownSeconds = 3;
    long countdownStart = 0L;
    boolean countdownSound = true;
    /**
     * Time spent paused, taken off every clock reading. The main class adds each pause to it and
     * clears it on every state change that restarts a clock.
     */
    long timerStart = 0L;
    /**
     * The keys entered this round, each at most once; the round needs inputs.length of them.
     */
    int[] inputs = new int[0];
    /**
     * Only the first inputCount entries of inputs are valid.
     */
    int inputCount;
    /**
     * The key labels of the cells that held an asked symbol.
     */
    int[] inputRow = new int[0];
    /**
     * Planning slot 0: the shared countdown as it was when the current answer started.
     */
    int timeLimit;
    long elapsedMs;
    long lastMillis;
    long penaltyMs = 0L;
    int correctCount = 0;
    int score = 0;
    int round;
    int firstRound;
    int scoredRounds;
    /**
     * Par time of one answer in ms; the score bonus grows with the time saved against it.
     */
    int timePerRound;
    boolean newRound;
    boolean roundEnding = false;
    boolean failed = false;
    int holdFrames = 10;
    int gameType;
    boolean bonusRound;
    /**
     * gameType 1: the two rounds that ask for two symbols at once.
     */
    int[] targets = new int[2];
    Image iconA;
    Image iconB;
    Image iconC;
    Image iconD;
    Image iconE;
    Image iconF;
    Sprite iconG;
    Sprite iconH;
    Sprite iconI;
    Sprite iconJ;
    Sprite iconK;
    Sprite iconL;
    private int totalRounds;
    private int answerLimit;
    private int showMs;
    private int[] cellKinds = new int[9];
    private int[] askedKinds = new int[2];
    private int askedCount;
    private int[] keyLabels = new int[9];
    private int animTick = 0;
    private int timerBar;
    private int blinkPhase = 0;
    private boolean blink = false;

    /**
     * Rounds run from firstRound to firstRound - 1 + scoredRounds; totalRounds sets the difficulty
     * and the counter. Hard mode (bonusRound) shows the board for a shorter time, and in the normal
     * game it also shows moving symbols.
     */
    BattleScreen(int firstRound, int scoredRounds, int totalRounds, boolean bonusRound, int gameType) {
        this.firstRound = firstRound;
        this.round = firstRound;
        this.scoredRounds = scoredRounds;
        this.totalRounds = totalRounds;
        // Outside planning slot 0, timeLimit stays 0.
        if (GameScreen.inPlanning && GameScreen.planSlot == 0) {
            this.timeLimit = GameScreen.planTimeout;
        }

        this.newRound = true;
        this.timerStart = 0L;
        this.bonusRound = bonusRound;
        this.gameType = gameType;
        if (this.gameType == 1) {
            if (!GameScreen.inPlanning) {
                this.titleId = 174;
                GameScreen.titleTextId = 174;
            } else {
                this.titleId = GameScreen.titleTextId;
            }

            this.timePerRound = 6000;
            this.answerLimit = 12000;
            this.showMs = bonusRound ? 3000 : 4000;
        } else {
            if (!GameScreen.inPlanning) {
                this.titleId = 118;
                GameScreen.titleTextId = 118;
            } else {
                this.titleId = GameScreen.titleTextId;
            }

            if (bonusRound) {
                this.timePerRound = 4000;
                this.answerLimit = 8000;
                this.showMs = 2000;
            } else {
                this.timePerRound = 5000;
                this.answerLimit = 10000;
                this.showMs = 3000;
            }
        }

        GameCanvasScreen.autoAdvance = true;
    }

    final boolean hasInput(int key) {
        for (int i = 0; i < this.inputCount; i++) {
            if (this.inputs[i] == key) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when every key was entered and each of them is a cell of the asked symbol.
     */
    final boolean isTimed() {
        if (this.inputCount < this.inputs.length) {
            return false;
        }

        // inputs holds distinct keys and as many as inputRow, so if every key is in inputRow the
        // two sets are equal.
        for (int i = 0; i < this.inputCount; i++) {
            if (!Draw.containsInt(this.inputRow, this.inputs[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds the score to the player's 10-entry history of this game (gameType 1 and the normal game
     * have separate tables), sets the last normal or hard score and saves.
     */
    final void storeResult() {
        int player = GameCanvasScreen.playerIndex;
        int game = GameCanvasScreen.screenKind;
        int[] counts = (this.gameType == 1 ? GameCanvasScreen.historyCountB : GameCanvasScreen.historyCountA)[player];
        int[] scores = (this.gameType == 1 ? GameCanvasScreen.historyB : GameCanvasScreen.historyA)[player][game];
        boolean[] flags = (this.gameType == 1 ? GameCanvasScreen.historyBonusB : GameCanvasScreen.historyBonusA)[player][game];
        int slot = counts[game];
        // counts[game] keeps rising past 10. It is the number of results stored, while the arrays
        // hold only the last 10.
        if (slot >= 10) {
            // history is full: drop the oldest entry
            System.arraycopy(scores, 1, scores, 0, 9);
            System.arraycopy(flags, 1, flags, 0, 9);
            slot = 9;
        }
        scores[slot] = this.score;
        flags[slot] = GameCanvasScreen.bonusEnabled;
        counts[game]++;
        // The last-score table is chosen by gameType and by hard mode.
        int[][][] last = this.gameType == 1 ? (this.bonusRound ? GameCanvasScreen.valueD : GameCanvasScreen.valueC)
                : (this.bonusRound ? GameCanvasScreen.valueB : GameCanvasScreen.valueA);
        last[player][game][0] = this.score;
        SaveData.save();
    }

    /**
     * The band behind the question.
     */
    final void drawBoard(Graphics g) {
        Draw.drawTiledFrame(g, -2, this.topY, this.width + 4, this.bandHeight, GameCanvasScreen.highlightImage);
    }

    /**
     * The 138 px panel below the band that holds the board and the keypad.
     */
    final void drawBorder(Graphics g) {
        Draw.drawTiledFrame(g, -2, this.topY + this.bandHeight, this.width + 4, 138, GameCanvasScreen.shadowImage);
    }

    /**
     * The question: the asked symbols and " ?", centred in the band. In gameType 1 the question
     * comes only with the keypad (state 6), so while the board is shown the band holds "?".
     */
    final void drawBand(Graphics g, int offsetX, int y, int areaHeight) {
        BitmapFont font = GameCanvasScreen.fontB;
        int centerY = y + (areaHeight >> 1);
        if (this.gameType == 1 && this.state < 6) {
            char[] mark = font.toIndices("?");
            font.drawText(g, mark, offsetX + (this.width >> 1) - (font.measure(mark) >> 1), centerY - (font.lineHeight >> 1), 0);
            return;
        }

        char[] mark = font.toIndices(" ?");
        int rowWidth = font.measure(mark);
        for (int i = 0; i < this.askedCount; i++) {
            // Symbols are spaced 4 px apart. With " ?" 12 px wide and two 16 px symbols the row is
            // 12 + 16 + 20 = 48 px, so it starts 24 px left of the centre.
            rowWidth += this.symbolImage(this.askedKinds[i]).getWidth() + (i > 0 ? 4 : 0);
        }

        int drawX = offsetX + (this.width >> 1) - (rowWidth >> 1);
        for (int i = 0; i < this.askedCount; i++) {
            Image image = this.symbolImage(this.askedKinds[i]);
            if (i > 0) {
                drawX += 4;
            }

            Draw.drawImageAt(g, image, drawX, centerY - (image.getHeight() >> 1));
            drawX += image.getWidth();
        }

        font.drawText(g, mark, drawX, centerY - (font.lineHeight >> 1), 0);
    }

    /**
     * The current round over the round total, in the corner of the title bar. While the last
     * frames of a round slide out it is painted over.
     */
    final void drawHeader(Graphics g) {
        int centerX = this.width - (int) (GameScreen.cornerImage.getWidth() * 0.325);
        int counterY = (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() + this.textY;
        int roundY = (GameScreen.cornerImage.getHeight() >> 1) - (GameCanvasScreen.glowImage.getHeight() / 3 << 1) - GameCanvasScreen.fontMedium.getLineHeight() + this.textY;
        int totalY = (GameScreen.cornerImage.getHeight() >> 1) - GameCanvasScreen.glowImage.getHeight() / 3 + this.textY;
        if (!this.roundEnding) {
            Draw.drawImageAt(g, GameCanvasScreen.glowImage, centerX - (GameCanvasScreen.glowImage.getWidth() >> 1), counterY);
            GameCanvasScreen.fontMedium.drawIndices(g, GameCanvasScreen.fontMedium.toIndices(this.round + ""), centerX - (GameCanvasScreen.fontMedium.measure(this.round + "") >> 1), roundY);
            GameCanvasScreen.fontMedium.drawIndices(g, GameCanvasScreen.fontMedium.toIndices(this.totalRounds + ""), centerX - (GameCanvasScreen.fontMedium.measure(this.totalRounds + "") >> 1), totalY);
            return;
        }

        // The counter is painted over in white.
        Draw.setColorRgb(g, 16777215);
        Draw.fillRectAt(g, centerX - (GameCanvasScreen.glowImage.getWidth() >> 1), counterY, GameCanvasScreen.glowImage.getWidth(), GameCanvasScreen.glowImage.getHeight());
        Draw.fillRectAt(g, centerX - (GameCanvasScreen.fontMedium.measure(this.round + "") >> 1), roundY, GameCanvasScreen.fontMedium.measure(this.round + ""), GameCanvasScreen.fontMedium.getLineHeight());
        Draw.fillRectAt(g, centerX - (GameCanvasScreen.fontMedium.measure(this.totalRounds + "") >> 1), totalY, GameCanvasScreen.fontMedium.measure(this.totalRounds + ""), GameCanvasScreen.fontMedium.getLineHeight());
    }

    /**
     * The answer gauge: 0..36 over timePerRound, in three 12 px bands, blinking when full. The
     * clock runs only in state 7; after answerLimit the round ends unanswered (state 9). In
     * planning slot 0 the gauge shows the shared 60 s countdown, which drains only while an answer
     * is awaited and ends the answer when it is used up.
     */
    final void drawFooter(Graphics g) {
        boolean shared = GameScreen.inPlanning && GameScreen.planSlot == 0;
        if (this.state == 7) {
            // timerStart holds the paused time, so pauses do not count against the answer.
            long elapsed = System.currentTimeMillis() - this.lastMillis - this.timerStart;
            if (shared) {
                GameScreen.planTimeout = this.timeLimit - (int) elapsed;
                // 60000 ms left gives 0, and none left gives 36. For example, 30000 ms left gives
                // 18.
                this.timerBar = (int) (0.0006F * (60000 - GameScreen.planTimeout));
            } else {
                // For example, timePerRound 5000 with 2500 ms elapsed gives 18. The bar is full at
                // timePerRound, but the answer only ends at answerLimit.
                this.timerBar = (int) (36.0F / this.timePerRound * elapsed);
            }

            // The shared countdown ends the answer when the bar fills. Otherwise the answer ends
            // at answerLimit.
            if (elapsed > this.answerLimit || shared && this.timerBar >= 36) {
                if (shared) {
                    this.timeLimit = GameScreen.planTimeout;
                }

                this.state = 9;
            }
        } else {
            // Outside state 7 the shared countdown stands still, so the next answer drains it
            // from the value it has now.
            if (shared) {
                this.timeLimit = GameScreen.planTimeout;
            }

            if (this.state == 4) {
                // State 4 resets the bar before the next answer.
                this.timerBar = shared ? (int) (0.0006F * (60000 - GameScreen.planTimeout)) : 0;
            }
        }

        if (this.timerBar > 36) {
            this.timerBar = 36;
        }

        int barX = this.width - (int) (GameScreen.cornerImage.getWidth() * 0.125) - (GameCanvasScreen.bonusImage.getWidth() >> 1) + 3;
        int barTopY = (GameScreen.cornerImage.getHeight() - GameCanvasScreen.bonusImage.getHeight() - GameCanvasScreen.glowImage.getHeight() >> 1) + 3 + this.textY;
        if (this.timerBar < 36) {
            if (this.timerBar < 12) {
                Draw.setColorRgb(g, 56576);
                // The bar empties from the top. The first band shrinks by timerBar px before the
                // lower bands start to shrink.
                Draw.fillRectAt(g, barX, barTopY + this.timerBar, 10, 12 - this.timerBar);
                Draw.setColorRgb(g, 16762368);
                Draw.fillRectAt(g, barX, barTopY + 12, 10, 12);
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g, barX, barTopY + 24, 10, 12);
            } else if (this.timerBar < 24) {
                Draw.setColorRgb(g, 16762368);
                Draw.fillRectAt(g, barX, barTopY + this.timerBar, 10, 24 - this.timerBar);
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g, barX, barTopY + 24, 10, 12);
            } else {
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g, barX, barTopY + this.timerBar, 10, 36 - this.timerBar);
            }
        } else {
            if (this.blink) {
                Draw.setColorRgb(g, 16711680);
                Draw.fillRectAt(g, barX, barTopY, 10, 36);
            }

            // blink flips every second call, so the full red bar flashes on two frames and off
            // two.
            if (this.blinkPhase == 1) {
                this.blink = !this.blink;
            }

            this.blinkPhase = (this.blinkPhase + 1) % 2;
        }

        Draw.drawImageAt(g, GameCanvasScreen.bonusImage, barX - 3, barTopY - 3);
    }

    /**
     * The board: 3x3 cells laid out like keys 1..9, with the symbols on them. It is shown for
     * showMs in state 5; then gameType 1 slides it out for the keypad (state 6) and the normal game
     * turns it into the keypad in place (state 7).
     */
    final void drawSequence(Graphics g, int offsetX, int y) {
        // showMs is measured from lastMillis, minus the paused time.
        if (this.state == 5 && System.currentTimeMillis() - this.lastMillis - this.timerStart > this.showMs) {
            this.frame = 0;
            this.timerStart = 0L;
            if (this.gameType == 1) {
                this.state = 6;
            } else {
                this.state = 7;
                // Only the normal game starts the answer clock here.
                this.lastMillis = System.currentTimeMillis();
            }
        }

        Sprite cell = GameCanvasScreen.starSprite;
        int gridX = offsetX + (this.width - cell.getTileWidth() >> 1);
        int gridY = y + 69 - (cell.getTileHeight() >> 1);
        int stepX = cell.getTileWidth() + 5;
        int stepY = cell.getTileHeight() + 5;
        for (int pos = 0; pos < 9; pos++) {
            // pos % 3 - 1 and pos / 3 - 1 give offsets of -1, 0 and 1, so pos 4 is the centre cell
            // and pos 7 is the bottom-middle cell.
            int cellX = gridX + stepX * (pos % 3 - 1);
            int cellY = gridY + stepY * (pos / 3 - 1);
            cell.drawTile(g, 0, cellX, cellY);
            int kind = this.cellKinds[pos];
            if (kind < 0) {
                continue;
            }

            if (this.bonusRound && this.gameType != 1) {
                // hard mode of the normal game: the symbols move, each cell a frame apart
                Sprite symbol = this.symbolSprite(kind);
                // The frame advances every two draws. Neighbouring cells are one frame apart in
                // the 4-frame cycle.
                symbol.drawTile(g, ((this.animTick >> 1) + pos) % 4, cellX + (cell.getTileWidth() >> 1) - (symbol.getTileWidth() >> 1), cellY + (cell.getTileHeight() >> 1) - (symbol.getTileHeight() >> 1));
            } else {
                Image symbol = this.symbolImage(kind);
                Draw.drawImageAt(g, symbol, cellX + (cell.getTileWidth() >> 1) - (symbol.getWidth() >> 1), cellY + (cell.getTileHeight() >> 1) - (symbol.getHeight() >> 1));
            }
        }

        this.animTick++;
    }

    /**
     * The keypad over the board cells, each key with its label. States 6 and 7 mark the keys
     * entered; states 8 and 9 show the result: a right key ticked, a wrong key crossed, and a cell
     * of the asked symbol that was missed highlighted.
     */
    final void drawAnswer(Graphics g, int offsetX, int y) {
        Sprite cell = GameCanvasScreen.starSprite;
        Sprite mark = GameCanvasScreen.hintSprite;
        GlyphText font = GameCanvasScreen.fontLarge;
        int gridX = offsetX + (this.width - cell.getTileWidth() >> 1);
        int gridY = y + 69 - (cell.getTileHeight() >> 1);
        int stepX = cell.getTileWidth() + 5;
        int stepY = cell.getTileHeight() + 5;
        for (int pos = 0; pos < 9; pos++) {
            int cellX = gridX + stepX * (pos % 3 - 1);
            int cellY = gridY + stepY * (pos / 3 - 1);
            int label = this.keyLabels[pos];
            boolean chosen = this.hasInput(label);
            boolean wanted = Draw.containsInt(this.inputRow, label);
            int markX = cellX + (cell.getTileWidth() >> 1) - (mark.getTileWidth() >> 1);
            int markY = cellY + (cell.getTileHeight() >> 1) - (mark.getTileHeight() >> 1);
            if (this.state == 8 || this.state == 9) {
                if (chosen) {
                    cell.drawTile(g, 1, cellX, cellY);
                } else if (wanted) {
                    // A cell of the asked symbol that was never entered is drawn with tiles 2 and
                    // 4.
                    cell.drawTile(g, 2, cellX, cellY);
                    cell.drawTile(g, 4, cellX, cellY);
                } else {
                    cell.drawTile(g, 0, cellX, cellY);
                }
            } else {
                cell.drawTile(g, chosen ? 1 : 0, cellX, cellY);
            }

            font.drawIndices(g, font.toIndices(label + ""), cellX + (cell.getTileWidth() >> 1) - (font.measure(label + "") >> 1), cellY + (cell.getTileHeight() >> 1) - (font.getLineHeight() >> 1));
            if (this.state == 8 || this.state == 9) {
                if (chosen && !wanted) {
                    cell.drawTile(g, 3, cellX, cellY);
                    mark.drawTile(g, 3, markX, markY);
                }

                if (chosen && wanted) {
                    cell.drawTile(g, 4, cellX, cellY);
                    mark.drawTile(g, 1, markX, markY);
                }
            }
        }
    }

    /**
     * Normal game: the asked symbol is known while the board is shown. With progress the board
     * holds 2, 3 or 4 of it among 5, 7 or 9 symbols of 3, 4 or 5 kinds; after a missed round the
     * next one has one asked cell and two symbols fewer.
     */
    final void buildRound() {
        // For example, with 10 rounds, round 3 gives 30 and stays in the first tier, and round 4
        // gives 40 and moves to the second.
        int percent = (int) (100.0F / this.totalRounds * this.round);
        int count;
        int filled;
        int kinds;
        if (percent <= 30) {
            count = 2;
            filled = 5;
            kinds = 3;
        } else if (percent <= 70) {
            count = 3;
            filled = 7;
            kinds = 4;
        } else {
            count = 4;
            filled = 9;
            kinds = 5;
        }

        // A failed round eases the next one. In the top tier, 4 asked cells among 9 become 3 among
        // 7.
        if (this.failed) {
            count--;
            filled -= 2;
        }

        this.ask(this.layoutBoard(filled, kinds, count), 1);
    }

    /**
     * gameType 1, rounds targets[0] and targets[1]: the question asks for the cells of two
     * symbols at once.
     */
    final void buildTargetRound() {
        this.ask(this.layoutMemoryBoard(), 2);
    }

    /**
     * gameType 1, every other round: the question asks for the cells of one symbol.
     */
    final void buildRandomRound() {
        this.ask(this.layoutMemoryBoard(), 1);
    }

    /**
     * The question asks for the cells of the first count symbols the board uses.
     */
    private void ask(int[] used, int count) {
        for (int i = 0; i < count; i++) {
            this.askedKinds[i] = used[i];
        }
        this.askedCount = count;
        this.finishRound();
    }

    /**
     * The index of the target that is the current round, or -1.
     */
    final int pickTarget() {
        for (int i = 0; i < this.targets.length; i++) {
            if (this.targets[i] == this.round) {
                return i;
            }
        }

        return -1;
    }

    /**
     * gameType 1 boards: 4, 5 or 6 symbols with progress, of 3 or 4 kinds; the first kind takes 1
     * to 3 cells and leaves at least one cell for each other kind.
     */
    private int[] layoutMemoryBoard() {
        int percent = (int) (100.0F / this.totalRounds * this.round);
        int filled;
        int kinds;
        if (percent <= 30) {
            filled = 4;
            kinds = 3;
        } else if (percent <= 70) {
            filled = 5;
            kinds = 3;
        } else {
            filled = 6;
            kinds = 4;
        }

        // The cap leaves one cell for each other kind. For example, filled 4 with kinds 3 gives at
        // most min(3, 2) = 2 cells for the first kind.
        return this.layoutBoard(filled, kinds, Draw.randomInRange(1, Draw.minInt(3, filled - kinds + 1)));
    }

    /**
     * Picks kinds distinct symbols and fills filled random cells: firstCount with the first kind,
     * the rest cycling through the others. Returns the kinds, the first one first.
     */
    private int[] layoutBoard(int filled, int kinds, int firstCount) {
        int[] used = new int[kinds];
        for (int i = 0; i < kinds; i++) {
            used[i] = -1;
        }

        for (int i = 0; i < kinds; i++) {
            int kind;
            // This probes forward from a random kind to a free one. kinds must be at most 6 or the
            // probe never ends.
            for (kind = Draw.randomInRange(0, 5); Draw.containsInt(used, kind); kind = (kind + 1) % 6) {
            }

            used[i] = kind;
        }

        for (int i = 0; i < 9; i++) {
            this.cellKinds[i] = -1;
        }

        for (int n = 0; n < filled; n++) {
            int pos;
            // filled must be at most 9 or this probe never finds an empty cell.
            for (pos = Draw.randomInRange(0, 8); this.cellKinds[pos] != -1; pos = (pos + 1) % 9) {
            }

            if (n < firstCount) {
                this.cellKinds[pos] = used[0];
            } else {
                // kinds must be at least 2 here. For example, filled 7, kinds 4 and firstCount 3
                // fill the other 4 cells with used[1], used[2], used[3] and used[1].
                this.cellKinds[pos] = used[1 + (n - firstCount) % (kinds - 1)];
            }
        }

        return used;
    }

    /**
     * Labels the keys (1..9 by position; scattered over the keys in planning slot 1) and takes the
     * labels of the asked cells as the answer.
     */
    private void finishRound() {
        for (int pos = 0; pos < 9; pos++) {
            this.keyLabels[pos] = pos + 1;
        }

        if (GameScreen.inPlanning && GameScreen.planSlot == 1) {
            int[] shuffled = new int[9];
            for (int i = 0; i < shuffled.length; i++) {
                shuffled[i] = -1;
            }

            for (int i = 0; i < 9; i++) {
                int pos;
                do {
                    pos = Draw.randomInRange(0, 8);
                } while (shuffled[pos] != -1);

                // Each label 1..9 goes to exactly one free position.
                shuffled[pos] = i + 1;
            }

            this.keyLabels = shuffled;
        }

        int count = 0;
        for (int pos = 0; pos < 9; pos++) {
            if (this.isAsked(this.cellKinds[pos])) {
                count++;
            }
        }

        // The answer labels are in board-position order.
        this.inputRow = new int[count];
        count = 0;
        for (int pos = 0; pos < 9; pos++) {
            if (this.isAsked(this.cellKinds[pos])) {
                this.inputRow[count++] = this.keyLabels[pos];
            }
        }

        // The input buffer has room for exactly as many keys as the answer needs.
        this.inputs = new int[this.inputRow.length];
        this.inputCount = 0;
        this.animTick = 0;
    }

    private boolean isAsked(int kind) {
        for (int i = 0; i < this.askedCount; i++) {
            // kind >= 0 keeps empty cells (-1) from matching.
            if (kind >= 0 && this.askedKinds[i] == kind) {
                return true;
            }
        }

        return false;
    }

    private Image symbolImage(int kind) {
        switch (kind) {
            case 0:
                return this.iconA;
            case 1:
                return this.iconB;
            case 2:
                return this.iconC;
            case 3:
                return this.iconD;
            case 4:
                return this.iconE;
            // Kind 5 and anything above it use the last image.
            default:
                return this.iconF;
        }
    }

    private Sprite symbolSprite(int kind) {
        switch (kind) {
            case 0:
                return this.iconG;
            case 1:
                return this.iconH;
            case 2:
                return this.iconI;
            case 3:
                return this.iconJ;
            case 4:
                return this.iconK;
            default:
                return this.iconL;
        }
    }
}
