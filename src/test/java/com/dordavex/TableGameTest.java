package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertTrue("score " + score, score >= 0 && score < 80);
        int p = GameCanvasScreen.playerIndex;
        assertEquals(1, GameCanvasScreen.scoreB[p][3]);
        assertEquals(score, GameCanvasScreen.timeB[p][3][0]);
        assertFalse(GameCanvasScreen.timeBFlag[p][3][0]);
        assertEquals(score, GameCanvasScreen.valueC[p][3][0]);
        assertEquals(0, GameCanvasScreen.scoreA[p][3]);
        // below 80 the row's reward (challenge 1, GameConstants.stageTable[1][3]) stays locked
        assertFalse(GameCanvasScreen.boardDone[p][1]);
    }
}
