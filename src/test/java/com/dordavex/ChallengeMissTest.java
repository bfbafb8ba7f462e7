package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Challenge kind 2 (menu 15 row 2) ends on the first miss: the game stops in that round, no
 * further game starts, and the result goes to the challenge history (GameCanvasScreen.historyCountC,
 * historyC) as the average over the challenge's planned games.
 */
public class ChallengeMissTest extends SeriesPlay {

    @Test
    public void challengeEndsOnTheFirstMiss() {
        Phone.toMainMenu("memory");
        createPlayer();
        int player = GameCanvasScreen.playerIndex;
        openChallenges();
        // Kind 2 opens with a score of 80 in challenge kind 1, itself opened by four won single
        // games: given here as the player's progress.
        GameCanvasScreen.boardDone[player][2] = true;
        startChallenge(2);
        // planned is the number of games the challenge would run, read before any of them is
        // played.
        int planned = planCommands().length;

        Object game = playGame(1);                  // round 1 answered rightly, round 2 wrongly
        untilSeriesEnds(203, 20000);
        assertTrue(GameScreen.planFailed);
        assertEquals(2, answered);                  // the game asked no more after the miss
        int score = score(game);
        assertTrue("score " + score, score > 0);

        assertEquals(1, GameCanvasScreen.historyCountC[player][2]);
        // Games not played count as 0, and the division truncates. A score of 70 over 3 planned
        // games stores 23.
        assertEquals(score / planned, GameCanvasScreen.historyC[player][2][0]);
        // assertSame checks that the chart holds this very array, so later changes to the history
        // show on the chart too.
        assertSame(GameCanvasScreen.historyC[player][2], field(GameScreen.class, null, "gaugePercents"));  // the chart shows it
    }
}
