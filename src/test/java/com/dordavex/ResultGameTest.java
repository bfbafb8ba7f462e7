package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertTrue("score " + score, score >= 0 && score < 80);
        int p = GameCanvasScreen.playerIndex;
        assertEquals(1, GameCanvasScreen.scoreB[p][4]);
        assertEquals(score, GameCanvasScreen.timeB[p][4][0]);
        assertFalse(GameCanvasScreen.timeBFlag[p][4][0]);
        assertEquals(score, GameCanvasScreen.valueC[p][4][0]);
        assertEquals(0, GameCanvasScreen.scoreA[p][4]);
        // below 80 the row's reward (challenge 0, GameConstants.stageTable[1][4]) stays locked
        assertFalse(GameCanvasScreen.boardDone[p][0]);
    }
}
