package com.dordavex;

import static com.dordavex.MenuJobsTest.choose;
import static com.dordavex.MenuJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;


import org.junit.After;
import org.junit.Test;

/** Statistics: the history chart and the profile radar of a player, and no statistics without one. */
public class StatisticsTest {

    /**
     * Rows of the main menu.
     */
    private static final int PLAY = 0, STATISTICS = 3;

    @After
    public void quitGame() {
        Phone.quit();
    }

    @Test
    public void statisticsAreRefusedWithoutAPlayer() {
        Phone.toMainMenu("memory");
        assertEquals(-1, GameCanvasScreen.playerIndex);
        choose(STATISTICS);
        Phone.frames(10);
        // Screen 0 is still the main menu: the choice was refused.
        assertEquals(0, GameScreen.currentScreen);
    }

    @Test
    public void gameHistoryChartShowsTheTenNewestResults() throws Exception {
        int player = newPlayer();
        // 12 results of game 0 as the game stores them: the count, and the 10 newest scores
        GameCanvasScreen.historyCountA[player][0] = 12;
        for (int i = 0; i < 10; i++) {
            GameCanvasScreen.historyA[player][0][i] = 30 + 5 * i;
        }
        choose(STATISTICS);
        Phone.untilMenu(8);
        choose(2);
        Phone.untilMenu(14);
        choose(0);
        Phone.untilMenu(203);
        assertEquals(GameConstants.spriteIds[0], GameScreen.titleTextId);
        assertEquals(12, field(GameScreen.class, "itemCount"));
        // assertSame: the chart reads the player's history array itself, not a copy.
        assertSame(GameCanvasScreen.historyA[player][0], field(GameScreen.class, "gaugePercents"));
        // The selection starts on index 9, the newest result, and LEFT moves it to the older one
        // at 8.
        assertEquals(9, field(GameScreen.class, "selectedIndex"));
        Phone.press(Phone.LEFT);
        assertEquals(8, field(GameScreen.class, "selectedIndex"));
    }

    @Test
    public void profileRadarWeighsTheStoredResults() throws Exception {
        int player = newPlayer();
        // game 0 finished at 80% (its latest result, not yet acknowledged on the radar)
        GameCanvasScreen.valueA[player][0][0] = 80;
        choose(STATISTICS);
        Phone.untilMenu(8);
        choose(0);
        Phone.untilMenu(208);
        // Only valueA of game 0 is set, so radarA and radarB stay 0.
        assertEquals(0F, (Float) field(GameScreen.class, "radarA"), 0.001F);
        assertEquals(0F, (Float) field(GameScreen.class, "radarB"), 0.001F);
        // 80 * 0.75 * 100 / 1585 is about 3.79.
        assertEquals(80 * 0.75F * 100 / 1585, (Float) field(GameScreen.class, "radarC"), 0.001F);
        // 80 * 0.75 * 100 / 675 is about 8.89, and deltaD below is its whole part, 8.
        assertEquals(80 * 0.75F * 100 / 675, (Float) field(GameScreen.class, "radarD"), 0.001F);
        assertEquals(8, field(GameScreen.class, "deltaD"));
        assertFalse((Boolean) field(GameScreen.class, "statsEqual"));
    }

    /** Main > Play opens the player screen; soft right takes the first slot and opens the play menu. */
    private static int newPlayer() {
        Phone.toMainMenu("memory");
        choose(PLAY);
        Phone.untilMenu(204);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.untilMenu(1);
        // A new player takes slot 0, so the stored tables are read at index 0.
        assertEquals(0, GameCanvasScreen.playerIndex);
        return GameCanvasScreen.playerIndex;
    }
}
