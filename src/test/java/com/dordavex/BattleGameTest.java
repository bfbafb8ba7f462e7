package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Mini-game slot 2 (BattleScreen, command 102), normal mode: menu 13 row 2, key in the cells that
 * held the asked symbol.
 */
public class BattleGameTest extends GamePlay {

    @Test
    public void symbolMemoryPlayedToItsResultCardStoresItsScoreInTheNormalTables() {
        Phone.toMainMenu("memory");
        createPlayer();
        // Row 2 opens when game 0 scores 80 or more (GameConstants.stageTable[0][0]); playing that
        // game is ShopGameTest's job, so the unlock is given here.
        unlockRow(2);
        openSingleGame(2);
        BattleScreen game = (BattleScreen) miniGame("battleScreen");
        long start = System.currentTimeMillis();
        // The loop is capped at 180000 ms, or 3 minutes.
        while (playing(start, 180000)) {
            // State 7 takes the symbol's cells one key at a time. The inputCount guard stops
            // presses once every cell of the row has been keyed.
            if (game.state == 7 && game.inputCount < game.inputRow.length) {
                Phone.press('0' + game.inputRow[game.inputCount]);   // the next cell of the symbol
            } else if (game.state == 8) {
                Phone.press(Phone.SELECT);                            // skip the hold after the answer
            } else {
                Phone.frames(1);
            }
        }
        // The result card must appear within 20 seconds after play ends.
        waitForResultCard(20000);

        assertEquals(10, game.correctCount);                         // every round answered right
        assertTrue("score " + game.score, game.score >= 0 && game.score <= 100);
        int p = GameCanvasScreen.playerIndex;
        // One normal game adds exactly one entry for slot 2 to table A, with no bonus flag, and
        // leaves table B empty.
        assertEquals(1, GameCanvasScreen.historyCountA[p][2]);
        assertEquals(game.score, GameCanvasScreen.historyA[p][2][0]);
        assertFalse(GameCanvasScreen.historyBonusA[p][2][0]);
        assertEquals(game.score, GameCanvasScreen.valueA[p][2][0]);
        assertEquals(0, GameCanvasScreen.historyCountB[p][2]);
    }
}
