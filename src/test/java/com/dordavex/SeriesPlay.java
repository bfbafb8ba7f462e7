package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Shared path of the series tests (the test of up to five games, Play menu row 0, and the
 * challenges, menu 15) and of the pause test. A series is run by the plan screen 206
 * (GameScreen.advancePlan/commitFormation), which hands its games to the canvas one after another.
 * A new player owns only games 0 and 1 of set A (GameCanvasScreen.cleared[p][0..1]: ShopScreen and
 * BoardScreen, normal variant), so every series of these tests plays those two, in a random order.
 */
abstract class SeriesPlay extends GamePlay {

    /** Plays every round rightly (see playGame). */
    static final int ALL = Integer.MAX_VALUE;

    /** The number of rounds the last playGame answered. */
    static int answered;

    /** Play menu (menu 1) row 2, text 54: the challenges, menu 15 (unless already open). */
    static void openChallenges() {
        // Returns early, so an already open menu 15 is not moved through again.
        if (GameScreen.currentScreen == 15) {
            return;
        }
        moveTo(2);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(15);
    }

    /**
     * From menu 15: the challenge of this kind and its card (205); the card's first Confirm shows
     * the challenge's note, the second starts the series (206) and with it the first game.
     */
    static void startChallenge(int kind) {
        moveTo(kind);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(205);
        Phone.press(Phone.SELECT);
        // The first Confirm only shows the note; the second SELECT must wait until secondAttempt
        // is set.
        Phone.until("challenge note", () -> (Boolean) field(GameScreen.class, null, "secondAttempt"), 5000);
        Phone.press(Phone.SELECT);
        runningGame();
        // The series' plan slot is the challenge's row.
        assertEquals(kind, GameScreen.planSlot);
    }

    /**
     * From the Play menu (menu 1): row 0, text 53, the test's card (205); its Confirm lists the
     * test's games (206), whose Confirm starts the first game.
     */
    static void startTest() {
        moveTo(0);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(205);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(206);
        // The test's series runs in plan slot 3.
        assertEquals(3, GameScreen.planSlot);
        Phone.press(Phone.SELECT);
        runningGame();
    }

    /**
     * Starts a series with start, and while its first game is the walker game (BoardScreen,
     * whose rounds show their walkers for up to half a minute), quits it and starts again, as a
     * player may: the series then opens with the counting game (ShopScreen, slot 0).
     */
    static void startWithCountingGameFirst(Runnable start) {
        start.run();
        // Bounded at ten restarts, so an order that never changes fails the assertion below
        // instead of looping forever.
        for (int tries = 0; GameCanvasScreen.screenKind != 0 && tries < 10; tries++) {
            quitRunningGame();
            start.run();
        }
        assertEquals("the counting game never came first", 0, GameCanvasScreen.screenKind);
    }

    /** The game codes of the running series (game = code % 5; 10..14 are the test's set-A codes). */
    static int[] planCommands() {
        // Returns GameScreen's own array, not a copy; TestSeriesTest clones it before keeping it.
        return (int[]) field(GameScreen.class, null, "planCommands");
    }

    /** Waits for a game to run and returns it: ShopScreen (slot 0) or BoardScreen (slot 1). */
    static Object runningGame() {
        Phone.until("a game running", () -> GameCanvasScreen.currentScreen == 2, 20000);
        switch (GameCanvasScreen.screenKind) {
            case 0:
                return miniGame("shopScreen");
            case 1:
                return miniGame("statusScreen");
            default:
                throw new AssertionError("a new player's series plays game " + GameCanvasScreen.screenKind);
        }
    }

    static boolean isShop(Object game) {
        return game instanceof ShopScreen;
    }

    /** The round's state: ShopScreen.subState or BoardScreen.phase (5 shows the round, 7 asks). */
    static int roundState(Object game) {
        return intField(game, isShop(game) ? "subState" : "phase");
    }

    /** The 1-based digit key of the right number (already moved where kind 1 scattered the labels). */
    static int rightKey(Object game) {
        return intField(game, isShop(game) ? "answer" : "correctValue");
    }

    /**
     * Plays the running game to its end as a player would: Confirm brings up the number grid, a
     * digit key answers, Confirm skips the hold after the answer. The first rightAnswers rounds
     * take the key of the right number, later rounds another of keys 1..3.
     */
    static Object playGame(int rightAnswers) {
        Object game = runningGame();
        boolean shop = isShop(game);
        answered = 0;
        // Canvas state 2 lasts while the game runs; the loop ends when the game hands control
        // back.
        while (GameCanvasScreen.currentScreen == 2) {
            int state = roundState(game);
            if (shop && state == 5) {
                Phone.press(Phone.SELECT);
            } else if (state == 7 && intField(game, shop ? "selected" : "pickedValue") == 0) {
                int key = rightKey(game);
                // With ALL, answered never reaches the limit, so every round is answered rightly.
                // For a wrong answer, key % 3 + 1 maps 1 to 2, 2 to 3 and 3 to 1, and never equals
                // a key of 1 or more.
                Phone.press('0' + (answered++ < rightAnswers ? key : key % 3 + 1));
            } else if (state == 8) {
                Phone.press(Phone.SELECT);
            } else {
                // Any other state only needs time: one frame, then the state is read again.
                Phone.frames(1);
            }
        }
        return game;
    }

    /** The score a finished game handed on (ShopScreen.percent, BoardScreen.scoreValue). */
    static int score(Object game) {
        return intField(game, isShop(game) ? "percent" : "scoreValue");
    }

    /** The round the game is on (ShopScreen.currentRound, BoardScreen.currentLevel). */
    static int round(Object game) {
        return intField(game, isShop(game) ? "currentRound" : "currentLevel");
    }

    /**
     * After a game of a series: waits until the series hands over to a state screen (203 chart,
     * 207 test detail), failing if another game starts first.
     */
    static void untilSeriesEnds(int screen, long timeoutMs) {
        // Stops on either outcome, a new game or the wanted screen, so the assertion below can
        // tell which came first.
        Phone.until("the series to end",
                () -> GameCanvasScreen.currentScreen == 2 || GameCanvasScreen.currentScreen == 3 && GameScreen.currentScreen == screen,
                timeoutMs);
        assertFalse("another game of the series started", GameCanvasScreen.currentScreen == 2);
    }

    /** In a running game the left soft key pauses it: canvas state 3 with the pause menu 9. */
    static void pause() {
        Phone.press(Phone.SOFT_LEFT);
        Phone.untilMenu(9);
    }

    /** Pause, row 1 (text 26) opens the confirm menu 10, whose row 0 (text 18) quits to menu 1. */
    static void quitRunningGame() {
        pause();
        moveTo(1);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(10);
        moveTo(0);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(1);
    }
}
