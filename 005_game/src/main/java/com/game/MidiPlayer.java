/*
 * Wraps MIDP media Players for MIDI tracks loaded from the game's resource file, and keeps each
 * created track in the static players vector. A track starts without a Player; run, called
 * directly or lazily by play, builds and prefetches it, sets volume and mute, and moves state from
 * 0 to 1, or to -1 with loadError kept. play starts playback and sets state 2, stop returns it to
 * 1, and release closes the Player and returns it to 0 so the next play reloads. The track whose
 * vector index equals videoTrackIndex also gets a VideoControl whose size is published into
 * GameScreen2's static fields. Checked exceptions leave the public methods unchecked through
 * rethrowUnchecked.
 */
package com.game;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
  implements Runnable, PlayerListener
{
  /**
   * Holds every track from createTrack; a track's index here is what videoTrackIndex is compared
   * with and what error messages report, so removing an entry shifts the identity of later tracks.
   */
  private static Vector players = new Vector();
  /**
   * -1 matches no vector index, so no track is treated as video while it holds this value.
   */
  private static int videoTrackIndex = -1;
  private static boolean stopRequested = false;
  private static boolean videoVisible = true;
  private static int loopDefault = 0;
  private static int trackCounter = 0;
  /**
   * Source video size, cached from the first video track loaded and reused for later ones.
   */
  private static int sourceHeight = -1;
  private static int sourceWidth = -1;
  /**
   * -1 means unlimited; otherwise, once the vector holds this many entries, createTrack must reuse
   * a null slot.
   */
  private static int maxTracks = -1;
  /**
   * Scales the volume: the level sent to the Player is volume * maxVolume / 100.
   */
  private static int maxVolume = 50;
  private static boolean muteDefault = false;

  private String locator = null;
  private byte[] data = null;
  private InputStream dataStream = null;
  private String mimeType = null;
  /**
   * 0 not loaded, 1 loaded and stopped, 2 playing, -1 load failed; stop and play also accept 3 as
   * a playing-like state.
   */
  private int state = 0;
  private long mediaTime = 0L;

  /**
   * Passed to Player.setLoopCount; setLoopCount maps 0 to 1, and endOfMedia marks the track
   * stopped only when this is 1.
   */
  private int loopCount = 1;
  private int volume = 100;
  private boolean muted = false;

  private Exception loadError = null;

  private Player player;
  private VolumeControl volumeControl;
  private static VideoControl videoControl;

  /**
   * Polls the Player once a second until it reaches the requested state or the 3,000,000 ms (50
   * minute) deadline passes, then throws if the state was not reached.
   */
  private void waitForState(int paramInt)
  {
    try
    {
      long l = System.currentTimeMillis();
      l += 3000000L;
      while ((getPlayerState() != paramInt) && (System.currentTimeMillis() < l))
      {
        try
        {
          Thread.sleep(1000L);
          continue;
        }
        catch (Exception localException)
        {
        }
        // Reached only when sleep throws, which ends polling early; the check below then decides
        // whether to throw.
        break;
      }
      if (getPlayerState() != paramInt)
        throw new Exception("Waiting for state - Timeout");
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }

  private int getPlayerState()
  {
    return this.player.getState(); }

  /**
   * Releases each track, then replaces the vector; returns 0, or -2 if a release throws, in which
   * case tracks before the failure stay released and the vector keeps all its entries.
   */
  public static int releaseAll() {
    try {
      int i = players.size();
      for (int j = 0; j < i; j++) {
        MidiPlayer local = (MidiPlayer)players.elementAt(j);
        local.release();
      }
      players = new Vector();

      return 0; } catch (Exception localException) {
      StringBuffer localStringBuffer;
      (localStringBuffer = new StringBuffer()).append("[All ");
      localStringBuffer.append("tracks");
      localStringBuffer.append("] ");
      localStringBuffer.append(localException.getMessage());
    }return -2;
  }

  /**
   * Reports the state of the track at index 0, or -1 when the vector is empty or that slot is
   * null.
   */
  public static int getFirstState(int paramInt)
  {
    if (0 < players.size())
    {
      MidiPlayer localMADMedia = (MidiPlayer)players.elementAt(0);
      if (localMADMedia != null) {
        return localMADMedia.state;
      }
    }
    return -1;
  }

  public static void stopAll()
  {
    int i = players.size();
    for (int j = 0; j < i; j++) {
      MidiPlayer local = (MidiPlayer)players.elementAt(j);
      local.stop();
    }
  }

  public static MidiPlayer createTrack(int paramInt)
    {
      try
      {
        String str = "audio/midi";
        // Only the bytes are loaded here; no Player exists until run or play.
        byte[] arrayOfByte = ResourceReader.readBytes(paramInt);
        MidiPlayer track = new MidiPlayer();
        track.data = arrayOfByte;
        track.dataStream = null;
        track.locator = null;
        track.mimeType = str;


        // Three cases: unlimited (-1) appends; at capacity, the first null slot is reused or the
        // call throws; below capacity appends. For example, maxTracks 2 with two live tracks
        // throws "The media array is full".
        if (maxTracks == -1)
            {
              {
                players.addElement(track);
                return track;
              }
            }
        else if (players.size() >= maxTracks)
            {
          for (int i = 0; i < players.size(); i++)
          {
             if (players.elementAt(i) == null)
              {
                players.setElementAt(track, i);
                return track;
              }
          }
          throw new Exception("The media array is full");
        }

        {
            players.addElement(track);
        }
        return track;
      }
      catch (Throwable thrown)
      {
        throw rethrowUnchecked(thrown);
      }
    }

    /**
     * Removes index 0, shifting every later track down by one; returns false on an empty vector.
     */
    public static boolean removeFirstTrack(int i) {

        if (0 >= players.size())
          return false;
        players.removeElementAt(0);
        return true;
    }

  public final void playerUpdate(Player paramPlayer, String paramString, Object paramObject)
  {
    // Events from a Player other than this track's own are ignored.
    if (paramPlayer == this.player)
      try
      {
        if ("endOfMedia".equals(paramString))
        {
          // The position resets; a single-play track drops back to state 1 so play can start it
          // again, while a looping track stays in state 2.
          this.mediaTime = 0L;
          if (this.loopCount == 1)
            this.state = 1;
        }
        else if (paramString.equals("deviceUnavailable"))
        {
          // The position is saved and the Player stopped, but state stays 2, which is what lets
          // deviceAvailable below restart it.
          this.mediaTime = paramPlayer.getMediaTime();
          paramPlayer.stop();
        }
        else if (paramString.equals("deviceAvailable"))
        {
          if (this.state == 2)
          {
            paramPlayer.setLoopCount(this.loopCount);
            paramPlayer.start();
          }
        }
        else
        {
          long l;
          if ("durationUpdated".equals(paramString))
          {
            l = ((Long)paramObject).longValue();
          }
          else if ("error".equals(paramString))
          {
            // On a Player error the track is stopped and released, returning to state 0 so the
            // next play reloads it.
            stop();
            release();
          }
        }
      }
      catch (Exception localException)
      {
        StringBuffer localStringBuffer;
        (localStringBuffer = new StringBuffer()).append("MADMedia::playerUpdate: ");
        localStringBuffer.append(localException.getMessage());
      }
  }

  /**
   * Loads the track synchronously on the calling thread: realize, optional video setup, prefetch,
   * then volume and mute; success ends in state 1 and any exception in state -1.
   */
  public final void run()
  {
    this.loadError = null;
    try
    {

      // A track whose bytes could not be read (readBytes returned null) fails here and ends in
      // state -1.
      if (this.data == null)
      {
        throw new Exception("Unsupported datas");
      }

      this.player = Manager.createPlayer(new ByteArrayInputStream(this.data), this.mimeType);
      this.player.addPlayerListener(this);
      this.player.realize();
      // 200 is Player.REALIZED; controls are queried only once the Player is realized.
      waitForState(200);
      // Only the track at videoTrackIndex looks for a VideoControl, and it is stored in the static
      // field that all tracks share.
      if ((players.indexOf(this) == videoTrackIndex) &&
        ((this.videoControl = (VideoControl)this.player.getControl("VideoControl")) != null))
      {
        try
        {
          // Mode 1 is VideoControl.USE_DIRECT_VIDEO, drawing onto the given canvas; the four
          // display settings each have their own try, so one unsupported setting does not abort
          // the load.
          this.videoControl.initDisplayMode(1, GameEngine.display);
        }
        catch (Exception localException1)
        {
        }
        try
        {
          this.videoControl.setDisplayLocation(0, 0);
        }
        catch (Exception localException2)
        {
        }

        if (sourceWidth == -1) {
          sourceWidth = this.videoControl.getSourceWidth();
        }
        if (sourceHeight == -1) {
          sourceHeight = this.videoControl.getSourceHeight();
        }
        try
        {
          this.videoControl.setDisplaySize(sourceWidth, sourceHeight);
        }
        catch (Exception localException3) {
        }
        try {
          this.videoControl.setDisplayFullScreen(false);
        }
        catch (Exception localException4) {
        }
        // Publishes the rectangle into GameScreen2, source size when videoVisible and zero when
        // hidden, then forces an immediate repaint.
        if (videoVisible)
        {

          GameScreen2.offsetX = 0;
          GameScreen2.offsetY = 0;


          GameScreen2.videoWidth = sourceWidth;
          GameScreen2.videoHeight = sourceHeight;
        }
        else
        {
          GameScreen2.offsetX = 0;
          GameScreen2.offsetY = 0;

          GameScreen2.videoWidth = 0;
          GameScreen2.videoHeight = 0;
        }

        GameEngine.display.repaint();
        GameEngine.display.serviceRepaints();
      }
      this.player.prefetch();
      // 300 is Player.PREFETCHED.
      waitForState(300);
      this.volumeControl = ((VolumeControl)this.player.getControl("VolumeControl"));
      int i = maxVolume;
                  int j = this.volume;
                  boolean k = this.muted;
                 boolean ko = k;
                 int temp = 0;
                int so = j;
                  MidiPlayer top = this;;
                // Volume is clamped to 0..100 and scaled by maxVolume: volume 100 with maxVolume
                // 50 gives level 50, 150 clamps to 100 and also gives 50, and 60 gives 30; the
                // clamped value is stored back.
                if (so > 100)
                  so = 100;
                else if (so < 0)
                  so = 0;
                int level = so * i / 100;
                top.volumeControl.setLevel(level);
                this.volume = so;
                top.volumeControl.setMute((ko) || (temp != 0));
                this.muted = ko;
      this.mediaTime = 0L;
      this.state = 1;
    }
    catch (Exception localException6)
    {
      // Any failure, including a waitForState timeout, leaves state -1 and keeps the message for
      // play to throw.
      this.loadError = new Exception(new StringBuffer().append("Load error : ")
        .append(localException6.getMessage()).toString());
      this.state = -1;
    }
  }

  public final void play()
  {
    try
    {
      // Lazy load: a new or released track (state 0) is loaded here, on the caller's thread,
      // before it starts.
      if (this.state == 0)
      {
        this.state = 0;
        run();
      }

      // A failed load is thrown again on each later play, because release skips state -1 and
      // nothing else leaves it.
      if ((this.state == -1) && (this.loadError != null)) {
        throw this.loadError;
      }
      // Calling play on a playing track stops and rewinds it, then falls through to restart it
      // from position 0.
      if (this.state == 2) {
        stop();
        this.player.setMediaTime(0L);
      }

      if ((this.state == 1) || (this.state == 3)) {
        try
        {
          if ((players.indexOf(this) == videoTrackIndex) && (videoControl != null))
            videoControl.setVisible(videoVisible);
          // setLoopCount runs while state is still 1, which is when it forwards the count to the
          // Player.
          setLoopCount(this.loopCount);
          this.player.start();

          // 400 is Player.STARTED; state becomes 2 only after the Player reports it.
          waitForState(400);
          this.state = 2;
        }
        catch (Exception localException)
        {
          throw new Exception(new StringBuffer().append("[Track ")
            .append(players.indexOf(this)).append("] ")
            .append("Play error : ").append(localException.getMessage()).toString());
        }
      }
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  public final void stop() {
    try {
      StringBuffer localStringBuffer;
      // Only playing states (2 or 3) do anything; stopping a stopped, unloaded or failed track is
      // a no-op.
      if ((this.state == 2) || (this.state == 3))
      {
        this.mediaTime = 0L;
        try {
          this.player.stop();
          if ((players.indexOf(this) == videoTrackIndex) && (videoControl != null))
            videoControl.setVisible(false);
          this.state = 1;
        }
        catch (Exception localException) {
          (localStringBuffer = new StringBuffer()).append("[Track ");
          localStringBuffer.append(players.indexOf(this));
          localStringBuffer.append("] ");
          localStringBuffer.append("Stop error : ")
            .append(localException.getMessage());
          throw new Exception(localStringBuffer.toString());
        }
      }
    } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  public final void release() {
    try {
      StringBuffer localStringBuffer;
      // Tracks that never loaded (0) or failed (-1) are left untouched.
      if ((this.state != -1) && (this.state != 0))
      {
        stop();
        try {
          this.player.deallocate();
          this.player.removePlayerListener(this);
          this.player.close();
          // Dropping the Player and setting state 0 makes the next play build a fresh one.
          this.player = null;
          if (players.indexOf(this) == videoTrackIndex) {
            videoControl = null;
          }
          this.state = 0;
        }
        catch (Exception localException) {
          (localStringBuffer = new StringBuffer()).append("[Track ");
          localStringBuffer.append(players.indexOf(this));
          localStringBuffer.append("] ");
          localStringBuffer.append("Release error : ")
            .append(localException.getMessage());
          throw new Exception(localStringBuffer.toString());
        }
      } } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  public final void setLoopCount(int paramInt)
  {
    try
    {
      try
      {
        // 0 becomes 1 because Player.setLoopCount rejects a count of 0.
        if (paramInt == 0) {
          paramInt = 1;
        }
        this.loopCount = paramInt;
        // The count is always stored, but it reaches the Player only when state is neither 0 (no
        // Player) nor 2, since a started Player rejects loop changes.
        if ((this.state != 2) && (this.state != 0)) {
          this.player.setLoopCount(this.loopCount);
        }
      }
      catch (Exception localException)
      {
        throw new Exception(new StringBuffer().append("[Track ")
          .append(players.indexOf(this)).append("] ")
          .append(localException.getMessage()).toString());
      } } catch (Throwable thrown) {
      throw rethrowUnchecked(thrown);
    }
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so the original throwable leaves unchanged; the
    // RuntimeException return type only lets callers write throw rethrowUnchecked(...) so the
    // compiler sees the method end.
    throw (T) thrown;
  }
}
