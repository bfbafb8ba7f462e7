/*
 * Creates a player, unlocks and opens single-game row 8, and plays it with every second round
 * answered wrong. It then checks the five right picks, the game's win count and the mode-1 tables.
 */
package com.dordavex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Mini-game slot 3 (TableScreen, command 103), mode 1: menu 13 row 8. */
public class TableGameTest extends QuizGamePlay {

    @Test
    public void gamePlayedToItsResultCardStoresItsScoreInTheModeOneTables() {
        Phone.toMainMenu("memory");
        createPlayer();
        unlockRow(8);
        openSingleGame(8);
        Object game = miniGame("tableScreen");
        assertEquals(1, intField(game, "gameMode"));

        int right = play(game, "stage", "targetIndex", false);
        waitForResultCard(20000);

        int score = intField(game, "resultPercent");
        assertEquals(5, right);
        assertEquals(right, intField(game, "winCount"));
        // Reward index 1 stays locked because the score stays under 80.
        assertStoredInModeOneOnly(3, score, 1);
    }
}
