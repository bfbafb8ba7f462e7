/*
 * Runs the game through the MIDlet lifecycle: the first startApp builds the single
 * GameCanvasScreen, and every start resets input. Pausing pauses the game, notifies the platform
 * and hides the canvas, and a destroy with true stops the game and drops the canvas.
 */
package com.dordavex;

import javax.microedition.midlet.MIDlet;

public final class ABT2 extends MIDlet {

    private GameCanvasScreen canvas = null;

    protected final void startApp() {
        if (this.canvas == null) {
            System.out.println("make GameCanvas");
            this.canvas = new GameCanvasScreen(this);
        }
        GameCanvasScreen.resetInput();
    }

    protected final void pauseApp() {
        if (this.canvas != null) {
            this.canvas.pauseGame();
            notifyPaused();

            if (this.canvas != null) {
                this.canvas.onHide();
            }
        }
    }

    protected final void destroyApp(boolean b) {
        if (b) {
            if (this.canvas != null) {
                GameCanvasScreen.stopGame();
            }
            // Clearing the reference means a later startApp builds a fresh canvas instead of
            // reusing this one.
            this.canvas = null;
        }
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
