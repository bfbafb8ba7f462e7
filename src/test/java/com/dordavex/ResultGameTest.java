/*
 * Creates a player, unlocks and opens single-game row 9, and plays it with every second round
 * answered wrong. It then checks the five right picks, the game's own count and the mode-1 tables.
 */
package com.dordavex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Mini-game slot 4 (ResultScreen, command 104), mode 1: menu 13 row 9. */
public class ResultGameTest extends QuizGamePlay {

    @Test
    public void gamePlayedToItsResultCardStoresItsScoreInTheModeOneTables() {
        Phone.toMainMenu("memory");
        createPlayer();
        unlockRow(9);
        openSingleGame(9);
        Object game = miniGame("resultScreen");
        assertEquals(1, intField(game, "variant"));

        int right = play(game, "state", "targetDigit", false);
        waitForResultCard(20000);

        int score = intField(game, "progress");
        assertEquals(5, right);
        assertEquals(right, intField(game, "scoreCount"));
        // Reward index 0 must stay locked because the score is under 80.
        assertStoredInModeOneOnly(4, score, 0);
    }
}
