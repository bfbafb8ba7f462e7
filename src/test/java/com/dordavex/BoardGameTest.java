package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Mini-game slot 1 (BoardScreen, command 101), normal mode: menu 13 row 1, count the walkers left
 * in the houses. Its rounds play up to five timed groups each, so a game takes about 4 minutes.
 */
public class BoardGameTest extends GamePlay {

    @Test
    public void walkerCountPlayedToItsResultCardStoresItsScoreInTheNormalTables() {
        Phone.toMainMenu("memory");
        createPlayer();
        openSingleGame(1);
        // BoardScreen is read only through field names, so renaming phase, pickedValue,
        // correctValue, scoreValue or correctCount breaks this test when it runs, not when it
        // compiles.
        Object game = miniGame("statusScreen");
        long start = System.currentTimeMillis();
        // The cap of 480000 ms, or 8 minutes, is twice the game's usual length.
        while (playing(start, 480000)) {
            int phase = intField(game, "phase");
            // A pickedValue of 0 means the round is not answered yet, so each round gets a single
            // key press.
            if (phase == 7 && intField(game, "pickedValue") == 0) {
                Phone.press('0' + intField(game, "correctValue"));  // the key of the right total
            } else if (phase == 8) {
                Phone.press(Phone.SELECT);                            // skip the hold after the answer
            } else {
                Phone.frames(1);
            }
        }
        waitForResultCard(20000);

        int score = intField(game, "scoreValue");
        assertEquals(10, intField(game, "correctCount"));           // every round answered right
        assertTrue("score " + score, score >= 0 && score <= 100);
        int p = GameCanvasScreen.playerIndex;
        // The same table rules as for slot 2 apply here, for slot 1.
        assertEquals(1, GameCanvasScreen.historyCountA[p][1]);
        assertEquals(score, GameCanvasScreen.historyA[p][1][0]);
        assertFalse(GameCanvasScreen.historyBonusA[p][1][0]);
        assertEquals(score, GameCanvasScreen.valueA[p][1][0]);
        assertEquals(0, GameCanvasScreen.historyCountB[p][1]);
    }
}
