/*
 * Canvas that draws the game through an off-screen image and turns platform key events into calls
 * on a GameBase. Key events arrive through the KeyListener methods, are mapped by mapKey and
 * passed to keyPressed or keyReleased, which call onKeyDown or onKeyUp. showNotify, hideNotify and
 * sizeChanged forward visibility and size changes. Each paint has the game render into the back
 * buffer, which is then copied to the screen. start schedules a repaint task on a timer, and the
 * static accessors let that task read running, phase and period.
 */
package com.PELLATRA;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.ui.Keypad;

public final class GameView2 extends GameCanvas implements KeyListener
{
    private boolean running;
    private boolean shouldRepaint;
    private Timer repaintTimer;
    private Timer secondaryTimer;
    private TimerTask repaintTask;
    private TimerTask idleTask;
    private int period;
    private int phase;
    private GameBase game;
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean skipFirstPaint;
    public static int dirtyHeight;
    public static int dirtyWidth;
    public static int dirtyX;
    public static int dirtyY;

    public GameView2(final GameBase game) {
        super(false);
        this.running = false;
        this.skipFirstPaint = true;
        // The back buffer matches the canvas size at construction; sizeChanged and
        // setFullScreenMode rebuild it whenever that size changes.
        this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        this.backGraphics = this.backBuffer.getGraphics();
        this.game = game;
        Application.getApplication().addKeyListener(this);
        Application.getApplication().enableKeyUpEvents(true);
    }

    public final void paint(final Graphics graphics) {
        // The first paint call only clears this flag and draws nothing, so the screen is first
        // filled on the second call.
        if (this.skipFirstPaint) {
            this.skipFirstPaint = false;
            return;
        }
        // Both origins are reset to 0,0 so the buffer, drawn at the top-left with anchor 20 (TOP |
        // LEFT), lines up with the screen whatever translation the caller left in place.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        this.backGraphics.translate(-this.backGraphics.getTranslateX(), -this.backGraphics.getTranslateY());
        this.game.render(this.backGraphics);
        graphics.drawImage(this.backBuffer, 0, 0, 20);
    }

    protected final void keyPressed(final int keyCode) {
        // Exceptions from the game's handler are swallowed here, so they never reach the
        // platform's key dispatch.
        try {
            this.game.onKeyDown(keyCode);
            this.getGameAction(keyCode);
        }
        catch (Exception ex) {}
    }

    protected final void keyRepeated(final int keyCode) {
    }

    protected final void keyReleased(final int keyCode) {
        try {
            this.game.onKeyUp();
            this.getGameAction(keyCode);
        }
        catch (Exception ex) {}
    }

    public final boolean keyChar(final char key, final int status, final int time) {
        return false;
    }

    public final boolean keyDown(final int keycode, final int time) {
        this.keyPressed(mapKey(keycode));
        // Returns true, marking the event consumed, for every key code except the two listed.
        return keycode != 1114112 && keycode != 1179648;
    }

    public final boolean keyRepeat(final int keycode, final int time) {
        mapKey(keycode);
        return false;
    }

    public final boolean keyStatus(final int keycode, final int time) {
        return false;
    }

    public final boolean keyUp(final int keycode, final int time) {
        this.keyReleased(mapKey(keycode));
        return false;
    }

    /**
     * Prefers Keypad.map's character when it lies in 1–127; otherwise, when the raw key is not on
     * the keypad, returns Keypad.key. A key whose map is 0 but which is on the keypad keeps the 0.
     */
    private static int mapKey(final int keycode) {
        int map;
        if (((map = Keypad.map(keycode)) <= 0 || map > 127) && !Keypad.isOnKeypad((char)Keypad.key(keycode))) {
            map = Keypad.key(keycode);
        }
        return map;
    }

    protected final void pointerPressed(final int x, final int y) {
    }

    protected final void pointerReleased(final int x, final int y) {
    }

    protected final void pointerDragged(final int x, final int y) {
    }

    /**
     * onHide runs before running is cleared, so if it throws, running stays true.
     */
    protected final void hideNotify() {
        try {
            this.game.onHide();
            this.running = false;
        }
        catch (Exception ex) {}
    }

    protected final void showNotify() {
        try {
            // running is set before onShow, so isRunning already reports true while the game
            // handles the call.
            this.running = true;
            this.game.onShow();
        }
        catch (Exception ex) {}
    }

    protected final void sizeChanged(final int width, final int height) {
        this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        this.backGraphics = this.backBuffer.getGraphics();
        this.game.onResize();
    }

    public final void setFullScreenMode(final boolean fullScreen) {
        super.setFullScreenMode(fullScreen);
        this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
        this.backGraphics = this.backBuffer.getGraphics();
    }

    public final void start(final int mode, final int delay) {
        // Stops an earlier schedule first, so two timers never drive repaints at once.
        if (this.repaintTask != null) {
            this.stop();
        }
        this.phase = 1;
        this.period = 70;
        this.running = true;
        this.shouldRepaint = false;
        this.repaintTask = new RepaintTask(this);
        (this.repaintTimer = new Timer()).schedule(this.repaintTask, 0L, 70L);
    }

    public final void stop() {
        if (this.repaintTimer != null) {
            this.repaintTimer.cancel();
        }
        if (this.repaintTask != null) {
            this.repaintTask.cancel();
        }
        this.idleTask = null;
        this.running = false;
        this.shouldRepaint = false;
        this.secondaryTimer = null;
        this.repaintTimer = null;
        this.secondaryTimer = null;
    }

    public final int getHeight() {
        return super.getHeight();
    }

    static boolean isRunning(final GameView2 gameView2) {
        return gameView2.running;
    }

    static int getPhase(final GameView2 gameView2) {
        return gameView2.phase;
    }

    static int getPeriod(final GameView2 gameView2) {
        return gameView2.period;
    }

    static boolean isRepaintPending(final GameView2 gameView2) {
        return false;
    }

    static {
        String[] keyChars = { " +\n0", ".,-?!'@:;/\\()\"1{}_%", "abc\u00e7\u00e0\u00e2\u00e1\u00e4\u00e62", "def\u00e9\u00e8\u00ea\u00eb3", "ghi\u00ee\u00ef\u00ed4", "jkl5", "mno\u00f4\u00f3\u00f6\u00f16", "pqrs\u00df7", "tuv\u00f9\u00fb\u00fa\u00fc8", "wxyz9" };
        GameView2.dirtyHeight = 0;
        GameView2.dirtyWidth = 0;
        GameView2.dirtyX = 0;
        GameView2.dirtyY = 0;
    }
}
