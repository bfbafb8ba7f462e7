package com.dordavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/**
 * Challenge kind 1 (menu 15 row 1) scatters the labels of the number grid: the numbers stand under
 * the digit keys in a random order, and the key that answers is the one under the right number
 * (ShopScreen.digitMap/answer, BoardScreen.digitValues/correctValue).
 */
public class ChallengeScatterTest extends SeriesPlay {

    @Test
    public void challengeScattersTheNumbersOverTheKeys() {
        Phone.toMainMenu("memory");
        createPlayer();
        int player = GameCanvasScreen.playerIndex;
        openChallenges();
        // Kind 1 opens with a score of 80 in game 3 of set B, which a player reaches through
        // three more won games (four single games, among them the walker game of about four
        // minutes): given here as the player's progress.
        GameCanvasScreen.boardDone[player][1] = true;
        startChallenge(1);

        Object game = runningGame();
        // Waiting for state 5 means the labels and answer read below belong to the round on
        // screen.
        Phone.until("the first round shown", () -> roundState(game) == 5, 20000);
        int[] labels = labels(game);
        int[] sorted = labels.clone();
        Arrays.sort(sorted);
        for (int i = 1; i < sorted.length; i++) {
            // After sorting, the labels must be consecutive. For example {3, 1, 2} sorts to 1, 2,
            // 3.
            assertEquals("labels " + Arrays.toString(labels), sorted[0] + i, sorted[i]);  // still one run of numbers
        }
        assertFalse("labels in order: " + Arrays.toString(labels), Arrays.equals(sorted, labels));
        // Keys are numbered from 1, so the number under key k is labels[k - 1].
        assertEquals("labels " + Arrays.toString(labels), rightNumber(game), labels[rightKey(game) - 1]);
    }

    /** The numbers under keys 1..n of the round's grid. */
    private static int[] labels(Object game) {
        if (isShop(game)) {
            // The copy keeps the check working on this round's labels even if the game rewrites
            // digitMap.
            return ((int[]) field(ShopScreen.class, null, "digitMap")).clone();
        }
        // Only the first digitCount entries are on the grid. Later entries are not part of the
        // round.
        return Arrays.copyOf((int[]) field(BoardScreen.class, null, "digitValues"), intField(game, "digitCount"));
    }

    /**
     * The number a player finds: in the counting game the items on the board that fit the asked
     * card (a card's -1 group or 0 kind fits any), in the walker game the walkers left inside.
     */
    private static int rightNumber(Object game) {
        if (!isShop(game)) {
            return intField(game, "totalSteps");
        }
        Card asked = ((Card[]) field(ShopScreen.class, game, "cards"))[0];
        Card[] items = (Card[]) field(ShopScreen.class, game, "particles");
        int count = 0;
        // Only the first particleCount items are on the board. Later entries of particles are not
        // counted.
        for (int i = 0; i < intField(game, "particleCount"); i++) {
            // Here -1 groups and kind 0 on the asked card are wildcards, unlike Card.overlaps,
            // which needs every field to be equal.
            if ((asked.groupA < 0 || items[i].groupA == asked.groupA) && (asked.groupB < 0 || items[i].groupB == asked.groupB)
                    && (asked.kind == 0 || items[i].kind == asked.kind)) {
                count++;
            }
        }
        return count;
    }
}
