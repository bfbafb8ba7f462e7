package com.dordavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Mini-game slot 0 (ShopScreen, command 100): menu 13 row 0, count the items asked for; its hard
 * variant, which adds and subtracts the counts of several cards; and row 5 (mode 1), which shows
 * answer cards and asks which card describes the items.
 */
public class ShopGameTest extends GamePlay {

    @After
    public void quitGame() {
        Phone.quit();
    }

    @Test
    public void countingGamePlayedToItsResultCardRollsItsScoreIntoTheFullNormalHistory() {
        Phone.toMainMenu("memory");
        createPlayer();
        int p = GameCanvasScreen.playerIndex;
        // ten earlier results 1..10: the history is full
        GameCanvasScreen.historyCountA[p][0] = 10;
        for (int i = 0; i < 10; i++) {
            GameCanvasScreen.historyA[p][0][i] = i + 1;
        }
        openSingleGame(0);
        int score = playToResultCard();
        // The count keeps rising past 10, while the array keeps the ten newest: 1 drops out, 2..10
        // move down one place, and the new score takes index 9.
        assertEquals(11, GameCanvasScreen.historyCountA[p][0]);
        assertArrayEquals(new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, score}, GameCanvasScreen.historyA[p][0]);
        // The bonus flag is false for the normal variant; the hard test expects true.
        assertFalse(GameCanvasScreen.historyBonusA[p][0][9]);
        assertEquals(score, GameCanvasScreen.valueA[p][0][0]);
        // The normal game writes only to the A tables; the mode-one history stays empty.
        assertEquals(0, GameCanvasScreen.historyCountB[p][0]);
    }

    @Test
    public void hardCountingGamePlayedToItsResultCardStoresItsScoreInTheHardHistory() {
        Phone.toMainMenu("memory");
        createPlayer();
        unlockHardVariant(0);
        openCard(0);
        startGame(true);
        int score = playToResultCard();
        int p = GameCanvasScreen.playerIndex;
        assertEquals(1, GameCanvasScreen.historyCountA[p][0]);
        assertEquals(score, GameCanvasScreen.historyA[p][0][0]);
        assertTrue(GameCanvasScreen.historyBonusA[p][0][0]);
        assertEquals(score, GameCanvasScreen.valueB[p][0][0]);
        // The hard variant writes its value to valueB and leaves valueA at 0, though its history
        // goes to the A history.
        assertEquals(0, GameCanvasScreen.valueA[p][0][0]);
    }

    @Test
    public void answerCardGamePlayedToItsResultCardStoresItsScoreInTheModeOneHistory() {
        Phone.toMainMenu("memory");
        createPlayer();
        unlockRow(5);
        openSingleGame(5);
        assertEquals(1, intField(miniGame("shopScreen"), "mode"));
        int score = playToResultCard();
        int p = GameCanvasScreen.playerIndex;
        assertEquals(1, GameCanvasScreen.historyCountB[p][0]);
        assertEquals(score, GameCanvasScreen.historyB[p][0][0]);
        assertFalse(GameCanvasScreen.historyBonusB[p][0][0]);
        assertEquals(score, GameCanvasScreen.valueC[p][0][0]);
        assertEquals(0, GameCanvasScreen.historyCountA[p][0]);
    }

    /**
     * Answers every round right and returns the score the result card shows. The normal game
     * takes the count on its digit key while the items show; the hard and card games first need
     * Confirm (in mode 1 once for the items, once for the keypad), then the keypad (step 7) takes
     * the digit key of the right answer.
     */
    private static int playToResultCard() {
        Object game = miniGame("shopScreen");
        // Only the normal variant takes the digit while the items show; the other two open the
        // keypad with Confirm first.
        boolean keypadAfterConfirm = intField(game, "mode") == 1 || (Boolean) field(ShopScreen.class, game, "hard");
        long start = System.currentTimeMillis();
        // 180000 ms is the limit passed to playing for the whole game.
        while (playing(start, 180000)) {
            int state = intField(game, "subState");
            if (state == 5 && keypadAfterConfirm) {
                Phone.press(Phone.SELECT);
            } else if ((state == 5 || state == 7) && intField(game, "selected") == 0) {
                Phone.press('0' + intField(game, "answer"));    // the answer, on its digit key
            } else if (state == 8) {
                Phone.press(Phone.SELECT);                       // skip the hold after the answer
            } else {
                Phone.frames(1);
            }
        }
        waitForResultCard(20000);
        int score = intField(game, "percent");
        // A score equal to the number of rounds means every round was answered right.
        assertEquals(intField(game, "rounds"), intField(game, "score"));    // every round answered right
        assertTrue("score " + score, score >= 0 && score <= 100);
        // Confirm leaves the card, which ends the game's session flags; the next test's MIDlet
        // shares this JVM's statics
        Phone.press(Phone.SELECT);
        Phone.until("result card left", () -> !GameScreen.battleActive, 5000);
        return score;
    }
}
