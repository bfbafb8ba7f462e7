package com.dordavex;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Creating a player on the slot page, and the saved player at the next start. */
public class PlayerTest {

    @Test
    public void aNewPlayerIsNamedWithTheArrowKeysAndChosen() {
        Phone.toMainMenu("memory");
        createPlayer();
        // "PLAYER 1" becomes "OLAYERA2": P down to O, seven steps right to '1', up to '2', one
        // left to the space, up to 'A'.
        assertEquals("OLAYERA2", GameCanvasScreen.playerNames[0]);
        assertEquals(0, GameCanvasScreen.playerIndex);
    }

    @Test
    public void theSavedPlayerIsLoadedAtTheNextStart() {
        // Without this, a store left by an earlier run would make the first start a second one.
        deleteFileStores();
        Phone.toMainMenu("file");
        createPlayer();
        Phone.press(Phone.SOFT_LEFT); // back to the main menu
        Phone.untilMenu(0);
        exitAndStartAgain();
        assertEquals("OLAYERA2", GameCanvasScreen.playerNames[0]);
        assertEquals(0, GameCanvasScreen.playerIndex);
    }

    @Test
    public void theLanguageIsKeptBeforeAnyPlayerIsChosen() {
        deleteFileStores();
        Phone.toMainMenu("file");
        // No player is chosen yet: playerIndex stays -1, and only the language answer is stored.
        assertEquals(-1, GameCanvasScreen.playerIndex);
        exitAndStartAgain();
    }

    @After
    public void quit() {
        // isLauncher is true once the MIDlet has quit, so there is nothing left to quit.
        if (!MIDletBridge.getMIDletContext().isLauncher()) {
            GameCanvasScreen.midlet.quit();
        }
    }

    /**
     * Main menu > Exit > Yes, then a new start on the file store, which must skip the language
     * question because the record store holds the first start's answers.
     */
    private static void exitAndStartAgain() {
        // Exit is row 6 of the main menu.
        Phone.press(Phone.DOWN, 6); // Exit
        Phone.press(Phone.SELECT);
        Phone.untilMenu(3);
        pressSelectToQuit(); // Yes

        // The JVM keeps the statics: clear the table so that only the record store can refill it.
        GameCanvasScreen.playerNames = new String[3];
        GameCanvasScreen.playerIndex = -1;
        Phone.start("file");
        Phone.until("first question", () -> GameCanvasScreen.currentScreen == 5 || GameCanvasScreen.currentScreen == 6, 20000);
        // State 6 (the sound question) comes first only when the stored language answer was read.
        assertEquals("the language question is skipped", 6, GameCanvasScreen.currentScreen);
    }

    /** The key is held until the frame that takes it; the MIDlet then quits and draws no more frames. */
    private static void pressSelectToQuit() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Phone.SELECT);
        // Waits for two frames, or for the quit, since the frame that takes Yes may be the last.
        int end = GameCanvasScreen.frameTotal + 2;
        Phone.until("key taken", () -> GameCanvasScreen.frameTotal >= end || MIDletBridge.getMIDletContext().isLauncher(), 5000);
        display.keyReleased(Phone.SELECT);
        Phone.until("quit", () -> MIDletBridge.getMIDletContext().isLauncher(), 10000);
    }

    /** A file store left by an earlier run under user.home would make the first start a second one. */
    private static void deleteFileStores() {
        File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
        if (suites != null) {
            for (File suite : suites) {
                // delete's result is ignored: a missing store is already a first start.
                new File(suite, "RMS.rs").delete();
            }
        }
    }

    /**
     * Main > Play opens the player slots; slot 1 ("PLAYER 1") is opened, its name edited to
     * "OLAYERA2" and committed, and the slot is chosen with the right soft key (menu 1 opens).
     */
    private static void createPlayer() {
        Phone.press(Phone.SELECT);
        Phone.until("player slots", () -> GameScreen.currentScreen == 204, 10000);
        Phone.press(Phone.SELECT); // open slot 1
        Phone.press(Phone.SELECT); // edit its name
        Phone.press(Phone.DOWN); // P -> O
        Phone.press(Phone.RIGHT, 7);
        Phone.press(Phone.UP); // 1 -> 2
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP); // ' ' -> A
        Phone.press(Phone.SELECT); // commit
        Phone.press(Phone.SOFT_RIGHT); // choose the slot
        Phone.untilMenu(1);
    }
}
