/*
 * Drives the game in MicroEmulator through Phone, from a first start on an in-memory store, and
 * checks each job of the main menu: the language and sound options, a help topic, the about text,
 * the link and exit. Each test reaches menu 0 with Phone.toMainMenu, moves with choose, and reads
 * the game's private statics through reflection. quitGame ends the MIDlet after every test, so the
 * next start in the same JVM is a new one.
 */
package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Options, help, about, the WAP link and exit, each from a first start. */
public class MenuJobsTest {

    // rows of the main menu with the JAD's WAP link
    private static final int WAP = 1, OPTIONS = 2, HELP = 4, ABOUT = 5, EXIT = 6;

    @After
    public void quitGame() {
        // Phone.quit acts only while an ABT2 MIDlet is current, so after the exit test it does
        // nothing.
        Phone.quit();
    }

    @Test
    public void optionsLanguageLoadsTheChosenLanguage() {
        Phone.toMainMenu("memory");
        // Keeps the loaded array so the test can see that a language change swaps in a new array
        // of the same length.
        String[] english = GameCanvasScreen.strings;
        choose(OPTIONS);
        Phone.untilMenu(2);
        choose(1);
        Phone.untilMenu(4);
        choose(1);
        Phone.until("French", () -> "FR".equals(GameCanvasScreen.langCode), 5000);
        assertEquals("FR", GameCanvasScreen.langLines[1]);
        assertNotNull(GameCanvasScreen.strings);
        assertNotSame(english, GameCanvasScreen.strings);
        assertEquals(english.length, GameCanvasScreen.strings.length);
    }

    @Test
    public void optionsFirstRowTogglesTheSound() {
        Phone.toMainMenu("memory");
        assertTrue(GameCanvasScreen.soundOn);
        choose(OPTIONS);
        Phone.untilMenu(2);
        choose(0);
        assertFalse(GameCanvasScreen.soundOn);
        // The selection stays on row 0, so a second Select toggles the sound back on.
        Phone.press(Phone.SELECT);
        assertTrue(GameCanvasScreen.soundOn);
    }

    @Test
    public void helpTopicShowsItsText() throws Exception {
        Phone.toMainMenu("memory");
        choose(HELP);
        Phone.untilMenu(7);
        choose(1);
        Phone.untilMenu(202);
        // Row 1 of the help menu opens text 92, and the font's first page must be the start of
        // that text.
        assertEquals(92, field(GameScreen.class, "tempTextId"));
        char[][] pages = (char[][]) field(BitmapFont.class, "pages", GameCanvasScreen.fontB);
        assertTrue(GameCanvasScreen.strings[92].startsWith(new String(pages[0])));
    }

    @Test
    public void aboutShowsTheAppTitleFromTheJad() throws Exception {
        Phone.toMainMenu("memory");
        choose(ABOUT);
        Phone.untilMenu(200);
        assertEquals("ABT2\nV1.0.0", GameCanvasScreen.getAppTitle());
        String shown = new String((char[]) field(GameScreen.class, "messageChars"));
        assertTrue(shown.startsWith(new String(GameCanvasScreen.fontB.toIndices("ABT2\nV1.0.0\n\n"))));
        assertTrue(shown.endsWith(GameCanvasScreen.getText(22)));
    }

    @Test
    public void wapLinkAsksThePhoneToOpenTheJadUrl() {
        final String prefix = "MIDlet requests that the device handle the following URL: ";
        final String[] url = new String[1];
        // Registered before the start so the message from the link's key is caught; only the text
        // after the prefix is kept.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                if (text != null && text.startsWith(prefix)) {
                    url[0] = text.substring(prefix.length());
                }
            }
        });
        Phone.toMainMenu("memory");
        choose(WAP);
        Phone.untilMenu(201);
        pressUntil(Phone.SOFT_RIGHT, "platform request", () -> url[0] != null);
        assertEquals("http://localhost:8080/", url[0]);
    }

    @Test
    public void exitYesDestroysTheMidlet() {
        Phone.toMainMenu("memory");
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        choose(EXIT);
        Phone.untilMenu(3);
        // A null context for the old MIDlet object shows that it was destroyed.
        pressUntil(Phone.SELECT, "MIDlet destroyed", () -> MIDletBridge.getMIDletContext(game) == null);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ABT2);
    }

    /** Moves down to the row of the open menu and selects it. */
    static void choose(int row) {
        // Counts Down presses from row 0, so it expects the selection at the top of the menu.
        Phone.press(Phone.DOWN, row);
        Phone.press(Phone.SELECT);
    }

    /** A key whose frame may end the MIDlet: no frames are awaited, only the condition. */
    private static void pressUntil(int key, String what, Callable<Boolean> condition) {
        // The key stays down while the condition is awaited; frames are not counted because an
        // ended MIDlet draws none.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Phone.until(what, condition, 10000);
        display.keyReleased(key);
    }

    static Object field(Class<?> type, String name) throws Exception {
        return field(type, name, null);
    }

    /**
     * A null owner reads a static field; reflection errors reach the test as checked exceptions.
     */
    static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
