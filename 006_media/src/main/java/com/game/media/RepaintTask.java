/*
 * Timer task that repaints and flushes the canvas on each tick while the canvas is running and not
 * busy.
 */
package com.game.media;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private final GameCanvas canvas;

    RepaintTask(GameCanvas canvas) {
        this.canvas = canvas;
    }
    public final void run() {
        if (!GameCanvas.isRunning(this.canvas)) {
            return;
        } else {
        	GameCanvas view = this.canvas;
            // In phase 4, a tick that starts at least one frame delay after its scheduled time is
            // dropped rather than drawn behind schedule.
            if (GameCanvas.getPhase(view) == 4 && System.currentTimeMillis() - this.scheduledExecutionTime() >= (long)GameCanvas.getFrameDelay(this.canvas)) {
                return;
            } else {
                long now = System.currentTimeMillis();
                if (!GameCanvas.isBusy(this.canvas)) {
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                }

                return;
            }
        }
    }
}
