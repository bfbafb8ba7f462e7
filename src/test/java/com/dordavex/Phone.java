package com.dordavex;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet com.dordavex.ABT2 headless in MicroEmulator, on the 240x320 device and with the
 * game's JAD, and presses its keys through the phone's display as a player would. The game's
 * classes come from the system class loader, so its statics are the test's.
 */
final class Phone {

    /**
     * Key codes of the device file; digit keys are sent as their characters, '0'..'9'.
     */
    static final int UP = -1;
    static final int DOWN = -6;
    static final int LEFT = -2;
    static final int RIGHT = -5;
    static final int SELECT = -20;
    static final int SOFT_LEFT = -21;
    static final int SOFT_RIGHT = -22;

    /** Record store in memory: every start is a first start. */
    static void start() {
        start("memory");
    }

    /** rms is "memory" or "file"; a file store lives under user.home and outlasts the MIDlet. */
    static void start(String rms) {
        // The system class loader makes the game's statics the ones the tests read and set.
        org.microemu.app.Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
                "--device", "dordavex/device.xml", "--propertiesjad", "003_dordavex/game.jad",
                "com.dordavex.ABT2"});
    }

    /** First start: the first language, sound on, the title, then the main menu (menu 0). */
    static void toMainMenu(String rms) {
        start(rms);
        until("language question", () -> GameCanvasScreen.currentScreen == 5, 20000);
        press(SELECT);
        until("sound question", () -> GameCanvasScreen.currentScreen == 6, 5000);
        press(SELECT);
        until("title", () -> GameCanvasScreen.currentScreen == 4, 5000);
        press(SELECT);
        untilMenu(0);
    }

    /** Quits the game's MIDlet if it still runs, so that the next start in this JVM is a new one. */
    static void quit() {
        if (MIDletBridge.getCurrentMIDlet() instanceof ABT2) {
            ((ABT2) MIDletBridge.getCurrentMIDlet()).quit();
        }
    }

    static void press(int key) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        // Two frames down and two up, so the game sees both the press and the release.
        frames(2);
        display.keyReleased(key);
        frames(2);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Waits until the game has drawn n more frames. */
    static void frames(int n) {
        // frameTotal counts drawn frames; no new frame within 5 s fails the wait.
        int end = GameCanvasScreen.frameTotal + n;
        until("frames", () -> GameCanvasScreen.frameTotal >= end, 5000);
    }

    static void until(String what, Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            // Polls every 20 ms. fail throws an Error, so it passes the catch below; exceptions
            // from the condition become AssertionErrors.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what + " (state " + GameCanvasScreen.currentScreen
                            + ", menu " + GameScreen.currentScreen + ")");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Canvas state 3 with menu screen n open. */
    static void untilMenu(int n) {
        // Canvas state 3 alone is not enough: the menu number must match too.
        until("menu " + n, () -> GameCanvasScreen.currentScreen == 3 && GameScreen.currentScreen == n, 20000);
    }

    private Phone() {
    }
}
