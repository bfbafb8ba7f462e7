/*
 * Timer task that repaints a GameView on each tick, reading the canvas state through GameView's
 * static accessors and static fields.
 */
package com.dordavex;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final GameView canvas;

    RepaintTask(GameView canvas) {
        this.canvas = canvas;
    }
    
    public final void run() {
        if (!GameView.isVisible(this.canvas)) {
            return;
        }
        // With tick step 4, a run that starts one frame delay or more after its scheduled time
        // draws nothing; with a 70 ms delay, a start 80 ms late is dropped.
        if (GameView.getTickStep(this.canvas) == 4
                && System.currentTimeMillis() - this.scheduledExecutionTime() >= (long) GameView.getFrameDelay(this.canvas)) {
            return;
        }
        System.currentTimeMillis();
        if (!GameView.isPaused(this.canvas)) {
            // Repaints the four bands above, below, left and right of the rectangle at x
            // screenMode, y lastKey, fontStyle wide and fontSize high, leaving that rectangle out.
            // On a 240x320 canvas with lastKey 100, fontSize 20, screenMode 50 and fontStyle 40,
            // the bands are (0,0,240,100), (0,120,240,200), (0,100,50,20) and (90,100,150,20).
            if (GameView.fontSize > 0 && GameView.fontStyle > 0) {
                if (GameView.lastKey > 0) {
                    this.canvas.repaint(0, 0, this.canvas.getWidth(), GameView.lastKey);
                    this.canvas.serviceRepaints();
                }
                if (GameView.lastKey + GameView.fontSize < this.canvas.getHeight()) {
                    this.canvas.repaint(0, GameView.lastKey + GameView.fontSize, this.canvas.getWidth(), this.canvas.getHeight() - (GameView.lastKey + GameView.fontSize));
                    this.canvas.serviceRepaints();
                }
                if (GameView.screenMode > 0) {
                    this.canvas.repaint(0, GameView.lastKey, GameView.screenMode, GameView.fontSize);
                    this.canvas.serviceRepaints();
                }
                if (GameView.screenMode + GameView.fontStyle < this.canvas.getWidth()) {
                    this.canvas.repaint(GameView.screenMode + GameView.fontStyle, GameView.lastKey, this.canvas.getWidth() - (GameView.screenMode + GameView.fontStyle), GameView.fontSize);
                    this.canvas.serviceRepaints();
                    return;
                }
            }
            else {
                this.canvas.repaint();
                this.canvas.serviceRepaints();
            }
        }
    }
}
