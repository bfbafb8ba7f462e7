package com.dordavex;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The progress rules of the menus: what a player without a player slot or an unlock is refused. */
public class RulesTest {

    @Before
    public void toMainMenu() {
        // Every test here starts from the main menu of a fresh start on the memory store.
        Phone.toMainMenu("memory");
    }

    @After
    public void quit() {
        // The MIDlet is quit and the launcher awaited, so the next test's toMainMenu starts from a
        // stopped game.
        GameCanvasScreen.midlet.quit();
        Phone.until("quit", () -> MIDletBridge.getMIDletContext().isLauncher(), 10000);
    }

    @Test
    public void playIsRefusedUntilAPlayerIsChosen() {
        Phone.press(Phone.SELECT); // Main > Play: the player slots
        Phone.until("player slots", () -> GameScreen.currentScreen == 204, 10000);
        Phone.press(Phone.SELECT); // open slot 1
        Phone.press(Phone.DOWN); // its Play row
        Phone.press(Phone.SELECT);
        assertRefused(204);
        // -1 is the player index while no slot has been chosen.
        assertEquals(-1, GameCanvasScreen.playerIndex);

        Phone.press(Phone.SOFT_LEFT); // back to the slots
        // The right soft key chooses the slot, where SELECT only opened it.
        Phone.press(Phone.SOFT_RIGHT); // choose slot 1
        Phone.untilMenu(1);
        assertEquals(0, GameCanvasScreen.playerIndex);
    }

    @Test
    public void lockedSingleGamesAreRefused() {
        choosePlayer();
        Phone.press(Phone.DOWN); // single games
        Phone.press(Phone.SELECT);
        Phone.untilMenu(13);
        Phone.press(Phone.DOWN, 2); // the third game: locked at first
        Phone.press(Phone.SELECT);
        assertRefused(13);

        Phone.press(Phone.UP, 2); // the first game: open from the start
        Phone.press(Phone.SELECT);
        Phone.until("game card", () -> GameScreen.currentScreen == 205, 10000);
    }

    @Test
    public void lockedChallengesAreRefused() {
        choosePlayer();
        Phone.press(Phone.DOWN, 2); // challenges
        Phone.press(Phone.SELECT);
        Phone.untilMenu(15);
        // A new player has none of the three challenge rows unlocked, so each one is refused.
        for (int row = 0; row < 3; row++) {
            Phone.press(Phone.SELECT);
            assertRefused(15);
            Phone.press(Phone.DOWN);
        }
    }

    /** Main > Play, then the right soft key chooses slot 1: the Play menu opens. */
    private static void choosePlayer() {
        Phone.press(Phone.SELECT);
        Phone.until("player slots", () -> GameScreen.currentScreen == 204, 10000);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.untilMenu(1);
    }

    /** An accepted choice leaves the screen within a few frames; a refused one stays on it. */
    private static void assertRefused(int screen) {
        // Twenty frames are the window an accepted choice gets to leave the screen.
        Phone.frames(20);
        // Canvas state 3 is the menu state, as in SeriesPlay.pause.
        assertEquals(3, GameCanvasScreen.currentScreen);
        assertEquals(screen, GameScreen.currentScreen);
    }
}
