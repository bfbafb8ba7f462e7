/*
 * Hosts the Scene on a MIDP GameCanvas and forwards paint, key and visibility events to it. When
 * the platform does not double-buffer, rendering goes into an off-screen image that is then copied
 * to the screen, and that image is recreated on size changes. start schedules a RepaintTask every
 * 70 ms on a fresh Timer and stop cancels it; the static accessors expose a view's visibility,
 * tick step and delay.
 */
package com.dordavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
    private Scene game;
    private boolean visible = false;
    private boolean active;

    private Timer frameTimer;
    private Timer spareTimer;
    private TimerTask frameTask;
    private TimerTask spareTask;

    private int frameDelay;
    private int tickStep;

    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * The first paint call draws nothing; every later call renders the scene.
     */
    private boolean skipFirstPaint = true;

    public static int fontSize = 0;
    public static int fontStyle = 0;
    public static int screenMode = 0;
    public static int lastKey = 0;

    static {
        // Letter groups of the number keys 0-9; the table is not used.
        String[] keyLetters = {" +\n0", ".,-?!'@:;/\\()\"1{}_%", "abc\u00e7\u00e0\u00e2\u00e1\u00e4\u00e62",
                "def\u00e9\u00e8\u00ea\u00eb3", "ghi\u00ee\u00ef\u00ed4", "jkl5", "mno\u00f4\u00f3\u00f6\u00f16",
                "pqrs\u00df7", "tuv\u00f9\u00fb\u00fa\u00fc8", "wxyz9"};
    }

    public GameView(Scene game) {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        if(!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
            this.backGraphics = this.backBuffer.getGraphics();
        }

        this.game = game;
    }

    public final void paint(Graphics g) {
        if(this.skipFirstPaint) {
            this.skipFirstPaint = false;
        } else {
            if(!this.isDoubleBuffered()) {
                this.game.render(this.backGraphics);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer is copied with its
                // top-left corner at the origin.
                g.drawImage(this.backBuffer, 0, 0, 20);
            } else {
                this.game.render(g);
            }

        }
    }

    protected final void keyPressed(int keyCode) {
        try {
            this.game.onKeyPressed(keyCode);
            this.getGameAction(keyCode);
        } catch (Exception e) {
            ;
        }

    }

    protected final void keyRepeated(int keyCode) {
    }

    protected final void keyReleased(int keyCode) {
        try {
            // A key release calls the scene's update(); the key code is not passed to it.
            this.game.update();
            this.getGameAction(keyCode);
        } catch (Exception e) {
            ;
        }

    }

    protected final void pointerPressed(int x, int y) {
    }

    protected final void pointerReleased(int x, int y) {
    }

    protected final void pointerDragged(int x, int y) {
    }

    protected final void hideNotify() {
        try {
            this.game.onHide();
            // visible is cleared only if onHide returns normally; showNotify sets it before
            // onShow, so it is true even if onShow throws.
            this.visible = false;
        } catch (Exception e) {
            ;
        }

    }

    protected final void showNotify() {
        try {
            this.visible = true;
            this.game.onShow();
        } catch (Exception e) {
            ;
        }

    }

    protected final void sizeChanged(int width, int height) {
        if(!this.isDoubleBuffered()) {
            this.backBuffer = Image.createImage(width, height);
            this.backGraphics = this.backBuffer.getGraphics();
        }
    }

    /**
     * After switching mode, sleeps in 50 ms steps while Scene.lookup(0) is non-zero and still
     * equals getHeight(). It gives up after six sleeps, about 300 ms; an interruption ends the
     * wait through the catch.
     */
    public final void setFullScreenMode(boolean fullScreen) {
        super.setFullScreenMode(fullScreen);
        int attempts = 0;

        try {
            do {
                ++attempts;
                Thread.sleep(50L);
            } while(Scene.lookup(0) != 0 && Scene.lookup(0) == this.getHeight() && attempts <= 5);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * A running timer is stopped first because a cancelled Timer cannot schedule again; the new
     * Timer runs RepaintTask at once and then every frameDelay milliseconds.
     */
    public final void start(int mode, int level) {
        if(this.frameTask != null) {
            this.stop();
        }

        this.tickStep = 1;
        this.frameDelay = 70;
        this.visible = true;
        this.active = false;
        this.frameTask = new RepaintTask(this);
        this.frameTimer = new Timer();
        this.frameTimer.schedule(this.frameTask, 0L, (long)this.frameDelay);
    }

    /**
     * Cancels both the timer and its task and drops the timer references, so start has to create
     * new ones.
     */
    public final void stop() {
        if(this.frameTimer != null) {
            this.frameTimer.cancel();
        }

        if(this.frameTask != null) {
            this.frameTask.cancel();
        }

        this.spareTask = null;
        this.visible = false;
        this.active = false;
        this.spareTimer = null;
        this.frameTimer = null;
        this.spareTimer = null;
    }

    public final int getHeight() {
        return super.getHeight();
    }

    static boolean isVisible(GameView view) {
        return view.visible;
    }

    static int getTickStep(GameView view) {
        return view.tickStep;
    }

    static int getFrameDelay(GameView view) {
        return view.frameDelay;
    }

    /**
     * Always reports not paused.
     */
    static boolean isPaused(GameView view) {
        return false;
    }
}
