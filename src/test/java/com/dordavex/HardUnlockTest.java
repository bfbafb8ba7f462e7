package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A score of 80 or more in a hard variant unlocks the hard variant that GameConstants.stageTable
 * names for it: the hard TableScreen game (menu 13 row 3) unlocks the hard variant of row 6
 * (BoardScreen, mode 1), which its card then starts.
 */
public class HardUnlockTest extends QuizGamePlay {

    @Test
    public void hardGameScoredEightyOrMoreUnlocksTheNamedHardVariant() {
        Phone.toMainMenu("memory");
        createPlayer();
        // Row 3 and its hard variant are opened. Row 6 is opened only as a normal row, so its hard
        // variant can come only from this game's score.
        unlockRow(3);
        unlockHardVariant(3);
        unlockRow(6);
        openCard(3);
        startGame(true);
        Object game = miniGame("tableScreen");
        assertEquals(true, field(TableScreen.class, game, "hardMode"));
        assertEquals(0, intField(game, "gameMode"));

        // All ten rounds are answered right, which scores 80 or more.
        assertEquals(10, play(game, "stage", "targetIndex", true));
        waitForResultCard(20000);

        int score = intField(game, "resultPercent");
        assertTrue("score " + score, score >= 80 && score <= 100);
        int p = GameCanvasScreen.playerIndex;
        assertEquals(1, GameCanvasScreen.historyCountA[p][3]);
        assertEquals(score, GameCanvasScreen.historyA[p][3][0]);
        assertTrue(GameCanvasScreen.historyBonusA[p][3][0]);
        // A hard score goes to valueB; valueA, for normal play, stays 0.
        assertEquals(score, GameCanvasScreen.valueB[p][3][0]);
        assertEquals(0, GameCanvasScreen.valueA[p][3][0]);
        // Row 6 keeps its hard flag at seenFlags[6 - 5].
        assertTrue(GameCanvasScreen.seenFlags[p][1]);
        assertEquals(2, ((Number) field(GameScreen.class, null, "resultLevel")).intValue());

        Phone.press(Phone.SELECT);
        Phone.untilMenu(13);
        // Confirm on the result card returns to menu 13 with the newly unlocked row 6 selected.
        assertEquals(6, ((Number) field(GameScreen.class, null, "selectedRow")).intValue());
        Phone.press(Phone.SELECT);
        Phone.untilMenu(205);
        startGame(true);
        Object board = miniGame("statusScreen");
        assertEquals(true, field(BoardScreen.class, board, "hardMode"));
        assertEquals(1, intField(board, "levelType"));
    }
}
