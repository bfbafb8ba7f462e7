package com.dordavex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksLanguageAndSoundThenShowsTheMainMenu() {
        Phone.start();
        Phone.until("language question", () -> GameCanvasScreen.currentScreen == 5, 20000);
        Phone.press(Phone.SELECT);
        Phone.until("sound question", () -> GameCanvasScreen.currentScreen == 6, 5000);
        Phone.press(Phone.SELECT);
        Phone.until("title", () -> GameCanvasScreen.currentScreen == 4, 5000);
        Phone.press(Phone.SELECT);
        Phone.untilMenu(0);
        assertEquals("EN", GameCanvasScreen.langCode);
    }
}
