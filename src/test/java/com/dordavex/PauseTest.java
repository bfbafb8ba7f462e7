package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Pause, resume and quit of a running game: the left soft key pauses (canvas state 3, menu 9);
 * row 25 resumes (command 127) the same game in state 2; row 26, then 18 on menu 10 (command 128),
 * leaves the game for the Play menu (menu 1) without storing a score.
 */
public class PauseTest extends SeriesPlay {

    @Test
    public void pausedGameResumesWhereItWasAndQuitLeavesItForThePlayMenu() {
        Phone.toMainMenu("memory");
        createPlayer();
        openSingleGame(0);
        Object game = miniGame("shopScreen");
        // Round state 5: the first round waits for an answer.
        Phone.until("the first round asks", () -> roundState(game) == 5, 20000);

        pause();
        assertEquals(3, GameCanvasScreen.currentScreen);
        // Ten frames pass while paused, and the round state must not move.
        Phone.frames(10);                           // paused: the round stands still
        assertEquals(5, roundState(game));

        moveTo(0);                                  // text 25: resume
        Phone.press(Phone.SELECT);
        Phone.until("the game again", () -> GameCanvasScreen.currentScreen == 2, 10000);
        assertSame(game, miniGame("shopScreen"));
        assertEquals(1, round(game));
        // Digit keys use their character codes, '0' + cell.
        Phone.press('0' + rightKey(game));          // the game goes on: the answer is taken
        Phone.until("the second round", () -> round(game) == 2, 20000);
        // One right answer so far gives a score of 1.
        assertEquals(1, intField(game, "score"));

        quitRunningGame();
        assertEquals(3, GameCanvasScreen.currentScreen);
        Phone.frames(10);                           // the canvas's state change keeps menu 1
        assertEquals(1, GameScreen.currentScreen);
        assertFalse(GameScreen.battleActive);
        // Quitting stores nothing: the game's history count stays 0.
        assertEquals(0, GameCanvasScreen.historyCountA[GameCanvasScreen.playerIndex][0]);
    }
}
