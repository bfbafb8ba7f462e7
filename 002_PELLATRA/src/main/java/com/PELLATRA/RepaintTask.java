package com.PELLATRA;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final GameView2 canvas;

    RepaintTask(GameView2 canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Skips work while the view is stopped. In phase 4 it also drops a tick that fires a full
     * period late, so late ticks do not pile up as back-to-back repaints.
     */
    public final void run() {
        if (!GameView2.isRunning(this.canvas)) {
            return;
        }
        if (GameView2.getPhase(this.canvas) == 4
                && System.currentTimeMillis() - this.scheduledExecutionTime() >= (long) GameView2.getPeriod(this.canvas)) {
            return;
        }
        System.currentTimeMillis();
        if (!GameView2.isRepaintPending(this.canvas)) {
            // A positive dirty rectangle means the area around it is repainted as up to four
            // strips (above, below, left, right). Each strip is flushed at once with
            // serviceRepaints. A zero width or height repaints the whole canvas.
            if (GameView2.dirtyHeight > 0 && GameView2.dirtyWidth > 0) {
                if (GameView2.dirtyY > 0) {
                    this.canvas.repaint(0, 0, this.canvas.getWidth(), GameView2.dirtyY);
                    this.canvas.serviceRepaints();
                }
                if (GameView2.dirtyY + GameView2.dirtyHeight < this.canvas.getHeight()) {
                    this.canvas.repaint(0, GameView2.dirtyY + GameView2.dirtyHeight, this.canvas.getWidth(), this.canvas.getHeight() - (GameView2.dirtyY + GameView2.dirtyHeight));
                    this.canvas.serviceRepaints();
                }
                if (GameView2.dirtyX > 0) {
                    this.canvas.repaint(0, GameView2.dirtyY, GameView2.dirtyX, GameView2.dirtyHeight);
                    this.canvas.serviceRepaints();
                }
                // This branch only runs when the rectangle extends past the canvas width, which
                // gives a negative repaint width. Its return ends the tick early.
                if (GameView2.dirtyX + GameView2.dirtyWidth > this.canvas.getWidth()) {
                    this.canvas.repaint(GameView2.dirtyX + GameView2.dirtyWidth, GameView2.dirtyY, this.canvas.getWidth() - (GameView2.dirtyX + GameView2.dirtyWidth), GameView2.dirtyHeight);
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
