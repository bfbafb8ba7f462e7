package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Challenge kind 0 (menu 15 row 0): its games share one 60 s countdown (GameScreen.planTimeout);
 * a player who lets it run out ends the challenge, and its result goes to the challenge history
 * (GameCanvasScreen.historyCountC, historyC, historyBonusC). The wait takes a minute of real time.
 */
public class ChallengeTimeTest extends SeriesPlay {

    @Test
    public void sharedCountdownRunsOutAndEndsTheChallenge() {
        Phone.toMainMenu("memory");
        createPlayer();
        int player = GameCanvasScreen.playerIndex;
        openChallenges();
        // The challenge is still locked here, so Select must leave menu 15 open; the 20 frames
        // give the game time to react.
        Phone.press(Phone.SELECT);                  // a locked challenge is refused
        Phone.frames(20);
        assertEquals(15, GameScreen.currentScreen);
        // Kind 0 opens with a score of 80 in game 4 of set B, which a player reaches through nine
        // more won games (ten single games, about ten minutes of play): given here as the player's
        // progress.
        GameCanvasScreen.boardDone[player][0] = true;

        // The walker game lets the countdown run only 8 s a round, between shows of up to half a
        // minute: with the counting game first the countdown runs out in its first round.
        startWithCountingGameFirst(() -> {
            openChallenges();
            startChallenge(0);
        });
        Object game = runningGame();
        assertEquals(60000, GameScreen.planTimeout);

        long start = System.currentTimeMillis();
        // The canvas leaving state 2 ends the wait; the limit is twice the 60 s countdown so a
        // slow run still finishes.
        Phone.until("the game to end", () -> GameCanvasScreen.currentScreen != 2, 120000);
        long waited = System.currentTimeMillis() - start;
        // The series still has to reach the history chart (menu 203) before its stored result is
        // read.
        untilSeriesEnds(203, 20000);
        assertTrue("waited " + waited + " ms", waited >= 60000);
        assertTrue(GameScreen.planTimeout < 0);
        assertTrue(GameScreen.planFailed);
        assertEquals(1, round(game));               // time ran out in the first round

        assertEquals(1, GameCanvasScreen.historyCountC[player][0]);
        assertEquals(0, GameCanvasScreen.historyC[player][0][0]);
        assertFalse(GameCanvasScreen.historyBonusC[player][0][0]);
        assertEquals(0, GameCanvasScreen.historyCountC[player][1] + GameCanvasScreen.historyCountC[player][2]);
        // The chart must read the same array object as the history, not a copy.
        assertSame(GameCanvasScreen.historyC[player][0], field(GameScreen.class, null, "gaugePercents"));  // the chart shows it
    }
}
