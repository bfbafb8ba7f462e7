package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

/**
 * Shared path of the mini-game tests: first start to the main menu, a new player, the single-games
 * menu (13) and a game's card (205), and back to the card after the game. Menu 13 rows 0..4 are
 * games 0..4 of set A (stored in historyCountA/historyA/historyBonusA, valueA/valueB), rows 5..9 the same games of
 * set B (mode 1: historyCountB/historyB/historyBonusB, valueC/valueD); see GameConstants.group0Ids/group1Ids.
 */
abstract class GamePlay {

    /**
     * From the main menu: Play (row 0) opens the player screen 204; the first slot's name gets its
     * first letter stepped once (Up) and is stored, and the slot is chosen, which opens the Play
     * menu (menu 1).
     */
    static void createPlayer() {
        moveTo(0);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(204);
        String before = GameCanvasScreen.playerNames[0];
        Phone.press(Phone.SELECT);               // open slot 0: name row
        Phone.until("name row", () -> ((Number) field(GameScreen.class, null, "editState")).intValue() == 1, 5000);
        Phone.press(Phone.SELECT);               // start editing
        Phone.press(Phone.UP);                   // first letter one step on
        Phone.press(Phone.SELECT);               // commit the name
        Phone.until("name stored", () -> ((Number) field(GameScreen.class, null, "editState")).intValue() == 0, 5000);
        assertNotEquals(before, GameCanvasScreen.playerNames[0]);
        Phone.press(Phone.SOFT_RIGHT);            // choose the slot
        Phone.untilMenu(1);
        assertEquals(0, GameCanvasScreen.playerIndex);
    }

    /**
     * From the Play menu (menu 1): single games (row 1, menu 13), the given row, its card (205),
     * then starts the game in its normal variant (Confirm, or Back when the hard variant is
     * unlocked) and waits until it runs (canvas state 2).
     */
    static void openSingleGame(int row) {
        openCard(row);
        startGame(false);
    }

    /** From the Play menu (menu 1): single games (menu 13), the given row, its card (205). */
    static void openCard(int row) {
        if (GameScreen.currentScreen != 13) {
            moveTo(1);
            Phone.press(Phone.SELECT);
            Phone.untilMenu(13);
        }
        moveTo(row);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(205);
    }

    /**
     * On the card before a game: Confirm starts the hard variant when it is unlocked, otherwise
     * the normal one; Back starts the normal one when the hard variant is unlocked.
     */
    static void startGame(boolean hard) {
        int row = cardRow();
        // Rows 0..4 keep their hard flag in wonFlags[row], rows 5..9 in seenFlags[row - 5], as
        // unlockHardVariant sets them.
        boolean hardOpen = row < 5 ? GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][row]
                : GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][row - 5];
        if (hard && !hardOpen) {
            fail("hard variant of row " + row + " is locked");
        }
        // Select starts the normal variant only while the hard one is locked; with it open, the
        // normal variant needs the left soft key.
        Phone.press(hard || !hardOpen ? Phone.SELECT : Phone.SOFT_LEFT);
        Phone.until("game running", () -> GameCanvasScreen.currentScreen == 2, 20000);
        // bonusEnabled tells which variant actually started, so a wrong key choice fails here.
        assertEquals(hard, GameCanvasScreen.bonusEnabled);
    }

    /**
     * Only rows 0 and 1 of menu 13 are open for a new player; each other row is opened by a
     * score of 80 or more in another game (GameConstants.stageTable). The test gives the player
     * that progress as the game's own unlock code records it: cleared[row] for rows 0..4,
     * bestFlags[row - 5] for rows 5..9.
     */
    static void unlockRow(int row) {
        if (row < 5) {
            GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][row] = true;
        } else {
            GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][row - 5] = true;
        }
    }

    /** As unlockRow, for the row's hard variant: wonFlags[row] or seenFlags[row - 5]. */
    static void unlockHardVariant(int row) {
        if (row < 5) {
            GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][row] = true;
        } else {
            GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][row - 5] = true;
        }
    }

    /**
     * After a game: waits for the history chart (203) the game opens when it is finished, then
     * Confirm shows the result card (205).
     */
    static void waitForResultCard(long timeoutMs) {
        Phone.until("history chart after the game",
                () -> GameCanvasScreen.currentScreen == 3 && GameScreen.currentScreen == 203, timeoutMs);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(205);
        assertTrue(GameScreen.battleActive);
    }

    /** waitForResultCard with a 30 s limit. */
    static void waitForResultCard() {
        waitForResultCard(30000);
    }

    /**
     * Loop condition while a game is played: true while the canvas is in the playing state (2);
     * fails once the time limit (ms since start, a System.currentTimeMillis value) has passed.
     */
    static boolean playing(long start, long limitMs) {
        // The time check comes first, so an over-limit loop fails even if the game has just ended;
        // fail throws AssertionError.
        if (System.currentTimeMillis() - start > limitMs) {
            fail("game still running after " + limitMs + " ms (state " + GameCanvasScreen.currentScreen + ")");
        }
        return GameCanvasScreen.currentScreen == 2;
    }

    /** The menu-13 row the open card belongs to. */
    static int cardRow() {
        // The open card's row is the argument on top of the menu stack, stackArgs[stackSize - 1];
        // an empty stack makes this throw.
        int size = ((Number) field(GameScreen.class, null, "stackSize")).intValue();
        return ((int[]) field(GameScreen.class, null, "stackArgs"))[size - 1];
    }

    /** Moves the selection of the open menu to row with Up/Down. */
    static void moveTo(int row) {
        // Each press moves the selection one row; 30 presses bound the loop when the row can't be
        // reached.
        for (int i = 0; i < 30; i++) {
            int at = ((Number) field(GameScreen.class, null, "selectedRow")).intValue();
            if (at == row) {
                return;
            }
            Phone.press(at < row ? Phone.DOWN : Phone.UP);
        }
        fail("cannot select row " + row + " of menu " + GameScreen.currentScreen);
    }

    /** The mini-game object in GameCanvasScreen's private field (shopScreen, statusScreen, battleScreen, ...). */
    static Object miniGame(String name) {
        // The canvas is the MIDlet's private field "canvas"; the mini-game is a private field of
        // that canvas.
        return field(GameCanvasScreen.class, field(ABT2.class, GameCanvasScreen.midlet, "canvas"), name);
    }

    /** Reads a field (any access) of a class or object; obj null for statics. */
    static Object field(Class<?> type, Object obj, String name) {
        try {
            Field f = type.getDeclaredField(name);
            // Needed for private fields; obj is ignored for statics.
            f.setAccessible(true);
            return f.get(obj);
        } catch (ReflectiveOperationException e) {
            // A wrong field name makes the test fail instead of erroring.
            throw new AssertionError(e);
        }
    }

    /**
     * Looks up the field on the object's runtime class only, so a field declared in a superclass
     * is not found.
     */
    static int intField(Object obj, String name) {
        return ((Number) field(obj.getClass(), obj, name)).intValue();
    }
}
