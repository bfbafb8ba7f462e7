package com.dordavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The test (Play > text 53, command 205): up to five random owned games in a row; their average
 * goes to the 10-entry test history (GameCanvasScreen.historyCountD, historyD, historyGameCountD,
 * historyGamesD, historyScoresD) and shows on the detail screen 207. A new player owns two games,
 * so the test plays 2 x 10 rounds.
 */
public class TestSeriesTest extends SeriesPlay {

    @Test
    public void testPlaysTheOwnedGamesInARowAndStoresTheirAverage() {
        Phone.toMainMenu("memory");
        createPlayer();
        int player = GameCanvasScreen.playerIndex;

        // The walker game (BoardScreen) takes 3 to 5 minutes for its 10 rounds; played second
        // (rounds 11 to 20 of the test, which show shorter) about 3.
        startWithCountingGameFirst(SeriesPlay::startTest);
        // Cloned, so later changes to GameScreen's array cannot alter the plan kept here.
        int[] plan = planCommands().clone();
        // Codes 10 and 11 give games 10 % 5 = 0 and 11 % 5 = 1.
        assertArrayEquals(new int[] {10, 11}, plan);  // games 0 and 1 of set A, in the test's codes
        assertArrayEquals(new int[] {10, 10}, GameScreen.planDurations);

        int[] scores = new int[2];
        for (int i = 0; i < 2; i++) {
            runningGame();
            // The running game must match its code, for example 11 % 5 = 1 for BoardScreen.
            assertEquals(plan[i] % 5, GameCanvasScreen.screenKind);
            // The first game answered rightly, the second wrongly, so the two scores differ.
            scores[i] = score(playGame(i == 0 ? ALL : 0));
        }
        untilSeriesEnds(207, 20000);
        assertTrue("scores " + scores[0] + ", " + scores[1], scores[0] > scores[1]);

        assertEquals(1, GameCanvasScreen.historyCountD[player]);
        // The average is integer division and truncates: 100 and 45 store 72.
        assertEquals((scores[0] + scores[1]) / 2, GameCanvasScreen.historyD[player][0]);
        assertEquals(2, GameCanvasScreen.historyGameCountD[player][0]);
        int[][] codes = GameCanvasScreen.historyGamesD[player];
        int[][] percents = GameCanvasScreen.historyScoresD[player];
        assertArrayEquals(plan, new int[] {codes[0][0], codes[0][1]});
        assertArrayEquals(scores, new int[] {percents[0][0], percents[0][1]});
        assertEquals(0, field(GameScreen.class, null, "statsRound"));  // the detail shows this entry

        Phone.press(Phone.SELECT);                  // the detail's Confirm: the result card
        Phone.untilMenu(205);
        // battleActive holds while the result card is shown.
        assertTrue(GameScreen.battleActive);
    }
}
