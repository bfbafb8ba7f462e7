/*
 * A canvas that forwards painting, key, pointer, visibility and resize events to one GameEngine,
 * which does the drawing and the game logic. When the platform does not double-buffer, each frame
 * is drawn into an offscreen image of the canvas size and copied to the screen in one call.
 * startTimer drives the frame loop by scheduling a RepaintTask, which reads the running, step and
 * delay fields through the static accessors at the bottom. The public static video fields hold the
 * rectangle that MidiPlayer publishes for a video track.
 */
package com.game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends Canvas
{
  private GameEngine game;
  private boolean running = false;

  private boolean held;

  private Timer timer;
  private Timer secondTimer;
  private TimerTask task;
  private TimerTask secondTask;
  /**
   * Milliseconds between repaint-task runs, set to 70 by startTimer.
   */
  private int frameDelay;
  private int step;
  private Image backBuffer;
  private Graphics backGraphics;
  /**
   * Set by the constructor so that the first paint call draws nothing; paint clears it on that
   * call.
   */
  private boolean skipPaint;
  /**
   * Written by MidiPlayer when it sets up a video track: offsets go to 0, and the size is the
   * video's source size when visible or 0 when hidden.
   */
  public static int videoHeight = 0;
  public static int videoWidth = 0;
  public static int offsetX = 0;
  public static int offsetY = 0;

  static
  {
    String[] keyChars = {" +\n0", ".,-?!'@:;/\\()\"1{}_%", "abc\u00e7\u00e0\u00e2\u00e1\u00e4\u00e62",
      "def\u00e9\u00e8\u00ea\u00eb3", "ghi\u00ee\u00ef\u00ed4", "jkl5", "mno\u00f4\u00f3\u00f6\u00f16",
      "pqrs\u00df7", "tuv\u00f9\u00fb\u00fa\u00fc8", "wxyz9"};
  }

    public GameScreen2(GameEngine game)
    {
        this.skipPaint = true;

        // The back buffer exists only when the platform does not double-buffer; paint and
        // sizeChanged test the same condition before they touch it.
        if (!isDoubleBuffered())
        {
            this.backBuffer = Image.createImage(getWidth(), getHeight());
            this.backGraphics = this.backBuffer.getGraphics();
        }
        this.game = game;
    }

    public final void paint(Graphics paramGraphics)
    {
       if (this.skipPaint)
      {
        this.skipPaint = false;
        return;
      }
        if (isDoubleBuffered())
        {
            game.paint(paramGraphics);
            return;
        }
        game.paint(this.backGraphics);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer's top-left corner lands on the
        // canvas origin.
        paramGraphics.drawImage(this.backBuffer, 0, 0, 20);
    }

  protected final void keyPressed(int paramInt)
  {
    // Any exception from the engine is swallowed here, so it does not propagate into the
    // platform's event handling.
    try
    {
      this.game.setMode(paramInt);
      int numkey = getGameAction(paramInt);
      return;
    }
    catch (Exception localException)
    {
      return;
    }
  }

  protected final void keyRepeated(int paramInt)
  {
  }

  protected final void keyReleased(int paramInt)
  {
    try
    {
      // A key release calls game.update rather than a mode change; exceptions are dropped as in
      // keyPressed.
      this.game.update();
      int numkey = getGameAction(paramInt);
      return;
    }
    catch (Exception localException)
    {
      return;
    }
  }

  protected final void pointerPressed(int paramInt1, int paramInt2)
  {
    this.game.onPointer(paramInt1, paramInt2);
  }

  protected final void pointerReleased(int paramInt1, int paramInt2)
  {
    this.game.render();
  }

  protected final void pointerDragged(int paramInt1, int paramInt2)
  {
    this.game.onPointerMoved(paramInt1, paramInt2);
  }

  protected final void hideNotify()
  {
    try
    {
      // running is cleared only after stop returns, so if stop throws the flag keeps its old
      // value.
      this.game.stop();
      this.running = false;
      return;
    }
    catch (Exception localException)
    {
    }
  }

  protected final void showNotify()
  {
    try
    {
      // running is set before start2, so it stays true even if start2 throws.
      this.running = true;
      this.game.start2();
      return;
    }
    catch (Exception localException)
    {
    }
  }

  protected final void sizeChanged(int paramInt1, int paramInt2)
  {
    if (!isDoubleBuffered())
    {
      // The back buffer is rebuilt at the new size before the engine resets, so the next paint
      // draws into an image that matches the canvas.
      this.backBuffer = Image.createImage(paramInt1, paramInt2);
      this.backGraphics = this.backBuffer.getGraphics();
    }
    this.game.reset();
  }

  public final void setFullScreenMode(boolean paramBoolean)
  {
    super.setFullScreenMode(paramBoolean);
  }

  public final void startTimer(int paramInt1, int paramInt2)
  {
    // A restart cancels the previous timer first, so startTimer leaves only one repaint task
    // scheduled.
    if (this.task != null)
      stopTimers();
    this.step = 1;
    this.frameDelay = 70;
    this.running = true;
    this.held = false;
    this.task = new RepaintTask(this);
    this.timer = new Timer();
    // Runs first immediately, then with fixed-delay spacing of 70 ms from the start of the
    // previous run, so a late run pushes later ones back instead of bunching them.
    this.timer.schedule(this.task, 0L, this.frameDelay);
  }

  public final void stopTimers()
  {
    // The null checks let this run when no timer was started; a cancelled Timer cannot be reused,
    // so the references are dropped and startTimer builds a new one.
    if (this.timer != null)
    {
      this.timer.cancel();
    }
    if (this.task != null)
    {
      this.task.cancel();
    }
    this.secondTask = null;

    this.running = false;
    this.held = false;

    this.secondTimer = null;
    this.timer = null;
    this.secondTimer = null;
  }

  public final int getHeight()
  {
    return super.getHeight();
  }

  // Accessors used by the repaint task
  static boolean isRunning(GameScreen2 screen)
  {
    return screen.running;
  }

  static int getStep(GameScreen2 screen)
  {
    return screen.step;
  }

  static int getFrameDelay(GameScreen2 screen)
  {
    return screen.frameDelay;
  }

  static boolean isPaused(GameScreen2 screen)
  {
    return false;
  }
}
