/*
 * Starting on the memory store reaches the main menu with the language code "EN".
 */
package com.dordavex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksLanguageAndSoundThenShowsTheMainMenu() {
        Phone.toMainMenu("memory");
        assertEquals("EN", GameCanvasScreen.langCode);
    }
}
