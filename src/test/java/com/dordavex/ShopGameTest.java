package com.dordavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mini-game slot 0 (ShopScreen, command 100), normal mode: menu 13 row 0, count the items asked for. */
public class ShopGameTest extends GamePlay {

    @Test
    public void countingGamePlayedToItsResultCardRollsItsScoreIntoTheFullNormalHistory() {
        Phone.toMainMenu("memory");
        createPlayer();
        int p = GameCanvasScreen.playerIndex;
        // ten earlier results 1..10: the history is full
        GameCanvasScreen.scoreA[p][0] = 10;
        for (int i = 0; i < 10; i++) {
            GameCanvasScreen.timeA[p][0][i] = i + 1;
        }
        openSingleGame(0);
        Object game = miniGame("shopScreen");
        long start = System.currentTimeMillis();
        while (playing(start, 180000)) {
            int state = intField(game, "subState");
            if (state == 5 && intField(game, "selected") == 0) {
                Phone.press('0' + intField(game, "answer"));    // the count, on its digit key
            } else if (state == 8) {
                Phone.press(Phone.SELECT);                       // skip the hold after the answer
            } else {
                Phone.frames(1);
            }
        }
        waitForResultCard(20000);

        int score = intField(game, "percent");
        assertEquals(20, intField(game, "score"));              // every round answered right
        assertTrue("score " + score, score >= 0 && score <= 100);
        assertEquals(11, GameCanvasScreen.scoreA[p][0]);
        assertArrayEquals(new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, score}, GameCanvasScreen.timeA[p][0]);
        assertFalse(GameCanvasScreen.timeFlag[p][0][9]);
        assertEquals(score, GameCanvasScreen.valueA[p][0][0]);
        assertEquals(0, GameCanvasScreen.scoreB[p][0]);
    }
}
