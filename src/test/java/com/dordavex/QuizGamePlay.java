package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Plays the two quiz mini-games, slot 3 (TableScreen) and slot 4 (ResultScreen), as a player
 * would: Select skips what the game lets a player skip, and on the keypad (step 7 of each round)
 * the digit key of the right cell (or of another cell) is pressed. The right cell is read from
 * the running game's round state.
 */
abstract class QuizGamePlay extends GamePlay {

    /**
     * Plays the running game to its end. step and target name the game's round-step and
     * right-cell fields; every round is answered right when allRight, otherwise every second
     * round is answered wrong. Returns the number of right picks.
     */
    static int play(Object game, String step, String target, boolean allRight) {
        // A whole game gets at most four minutes.
        long end = System.currentTimeMillis() + 240000;
        int rounds = 0;
        int right = 0;
        while (GameCanvasScreen.currentScreen == 2) {
            if (System.currentTimeMillis() > end) {
                fail("game did not end (step " + intField(game, step) + ")");
            }
            int s = intField(game, step);
            if (s == 7) {
                int cell = intField(game, target);
                // Rounds 0, 2, 4, ... are answered right: ten rounds give five right picks.
                boolean pickRight = allRight || rounds % 2 == 0;
                // 48 is '0'. The wrong pick cell % 2 + 1 is never the cell itself: cell 2 presses
                // '1', cell 3 presses '2'.
                Phone.press(48 + (pickRight ? cell : cell % 2 + 1));
                // A round counts only when the step left 7, that is when the game took the key.
                if (intField(game, step) != 7) {
                    rounds++;
                    right += pickRight ? 1 : 0;
                }
            } else if (s == 5 || s == 8) {
                // Steps 5 and 8 are the ones Select skips.
                Phone.press(Phone.SELECT);
            } else {
                Phone.frames(1);
            }
        }
        return right;
    }

    /**
     * A mode-1 game scored under 80: the score is the first entry of the game's mode-1 history and
     * its last score, the other history stays empty, and the reward the row would give at 80 or
     * more (challenge reward, GameConstants.stageTable[1][game]) stays locked.
     */
    static void assertStoredInModeOneOnly(int game, int score, int reward) {
        assertTrue("score " + score, score >= 0 && score < 80);
        int p = GameCanvasScreen.playerIndex;
        assertEquals(1, GameCanvasScreen.historyCountB[p][game]);
        assertEquals(score, GameCanvasScreen.historyB[p][game][0]);
        assertFalse(GameCanvasScreen.historyBonusB[p][game][0]);
        assertEquals(score, GameCanvasScreen.valueC[p][game][0]);
        assertEquals(0, GameCanvasScreen.historyCountA[p][game]);
        // The reward's flag must stay unset below 80.
        assertFalse(GameCanvasScreen.boardDone[p][reward]);
    }
}
