/*
 * Manages MIDI tracks played through the Mobile Media API, kept in one shared static list where a
 * track's position is its identity. createTrack only registers the raw bytes; run builds, realizes
 * and prefetches a Player on the caller's thread, and play calls run itself while a track is still
 * unloaded. The state field steers every method: play moves a track from 1 to 2, stop returns it
 * to 1, close releases the player and returns to 0, and a failed load parks it at -1. Instance
 * failures surface as unchecked exceptions through sneakyThrow; setVolume and releaseAll return -2
 * instead.
 */
package com.dordavex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

public final class MidiTrack implements Runnable, PlayerListener
{
    private String locator;

    private byte data[];

    private InputStream stream;

    private String mimeType;

    /**
     * {0 : Not loaded, -1 : Error, 1 : Loaded, 2 : Running}
     *
     */
    private int state;

    /**
     * Position that play passes to setMediaTime, in MMAPI microseconds; load, stop and end of
     * media all reset it to 0.
     */
    private long mediaTime;

    /**
     * Never 0, because setLoops maps 0 to 1; with 1, end of media returns the track to state 1.
     */
    private int loopCount;

    /**
     * Per-track level, 0..100, scaled by the global volume in applyLevelAndMute.
     */
    private int level;

    /**
     * Per-track mute, combined by OR with the global muted flag.
     */
    private boolean mute;

    /**
     * Set by a failed run; play rethrows it for as long as the track stays at -1.
     */
    private Exception loadError;

    private Player player;

    private VolumeControl volumeControl;

    /**
     * Shared by all tracks; only the track at activeIndex sets or clears it.
     */
    private static VideoControl videoControl;

    /**
     * A track's position in this list is what gets compared with activeIndex, and removing an
     * element shifts later tracks down.
     */
    private static Vector tracks;

    /**
     * -1 means no track sets up video.
     */
    private static int activeIndex;

    private static boolean enabled;

    private static boolean showVideo;

    private static int spareCount;

    private static int spareIndex;

    private static int videoHeight;

    private static int videoWidth;

    /**
     * -1 means no limit; otherwise createTrack refills null slots once the list reaches this size.
     */
    private static int maxTracks;

    /**
     * Global volume (0..100) and, below, the global mute; applyLevelAndMute compares against both
     * before callers update them.
     */
    private static int volume;

    private static boolean muted;

    static {
        tracks = new Vector();
        activeIndex = -1;
        enabled = false;
        showVideo = true;
        spareCount = 0;
        spareIndex = 0;
        // -1 means the source size is not measured yet; the first video load fills both values and
        // later loads reuse them.
        videoHeight = -1;
        videoWidth = -1;
        maxTracks = -1;
        volume     = 50;
        muted      = false;
    }

    public MidiTrack()
    {    
        this.mimeType      = null;
        this.state         = 0;
        this.mediaTime     = 0;
        this.locator       = null;
        this.data          = null;
        this.stream        = null;
        this.loopCount     = 1;
        this.level         = 100;
        this.mute          = false;
    }

    /**
     * Apply the maximum volume to all tracks
     * 
     * @param   value   Ignored
     * @return  Current volume, or -2 on error
     */
    public static int setVolume(int value)
    {
        // prevVol is always 100 and prevMute always equals muted, so the only change possible is
        // volume moving to 100. Example: with volume at 50, the first call gives each loaded track
        // level 100*level/100 and stores 100; later calls change nothing and return 100.
        try {
            final boolean prevMute = muted;
            int prevVol = 100;

            // Calcul the volume
            if(100 > 100) prevVol = 100;
            else if(prevVol < 0)   prevVol = 0;

            // Changes?
            if(muted != prevMute || volume != prevVol)
            {
                // Parse all tracks
                for(int i=0; i<tracks.size(); i++)
                {
                    MidiTrack track;

                    if((track = (MidiTrack)tracks.elementAt(i)) != null && track.volumeControl != null)
                    {
                        track.applyLevelAndMute(prevVol, track.level, prevMute, track.mute, false);
                    }
                }

                // The statics change only after the loop, because applyLevelAndMute compares its
                // arguments with the old volume and muted to decide whether to touch each control.
                muted  = prevMute;
                volume = prevVol;
            }

            // Returns the current volume
            return volume;
        }

        catch (Exception e)
        {
            new StringBuffer().append(e.getMessage()).append(" : ").append(e.toString());
            return -2;
        }
    }

    /**
     * Release all tracks
     * 
     * @return  0, or -2 on error
     */
    public static int releaseAll()
    {
        try
        {
            // Each track is closed before the list is replaced. If one close throws, the remaining
            // tracks stay open, the old list is kept and -2 is returned.
            for(int i=0, t=tracks.size(); i<t; i++)
            {
                ((MidiTrack)tracks.elementAt(i)).close();
            }

            tracks = new Vector();

            return 0;
        }

        catch (Exception e)
        {
            new StringBuffer().append("[All tracks] ").append(e.getMessage());
            return -2;
        }
    }

    public static int firstTrackState(int NOT_USED)
    {
        MidiTrack t;

        // -1 comes back for an empty list or a null first slot, and also for a first track whose
        // load failed.
        if(0 < tracks.size()
        && (t = (MidiTrack)tracks.elementAt(0)) != null )
            return t.state;
        else return -1;
    }

    /**
     * Stop all tracks
     */
    public static void stopAll()
    {
        for(int i=0, t=tracks.size(); i<t; i++)
        {
            ((MidiTrack)tracks.elementAt(i)).stop();
        }
    }

    /**
     * Create a track using the MIDI data
     */
    public static MidiTrack createTrack(int resourceId)
    {
        String mimeType = "audio/midi";

        // Create the track
        final MidiTrack track = new MidiTrack();

        // Load undecoded datas
        track.data    = ResourceLoader.loadBytes(resourceId);
        track.stream  = null;
        track.locator = null;
        track.mimeType= mimeType;

        // The new track is at state 0, and its Player is built later by run or play. With no limit
        // it is appended; with a limit, a full list reuses the first null slot and throws if there
        // is none.
        if(maxTracks == -1){
            tracks.addElement(track);
        }
        else
        {
            
            if(tracks.size() >= maxTracks)
            {
                for(int i=0; i<tracks.size(); i++)
                {
                    if(tracks.elementAt(i) == null)
                    {
                        tracks.setElementAt(track, i);
                        return track;
                    }
                }

                throw sneakyThrow(new Exception("The media array is full"));
            }
            else
            {
                tracks.addElement(track);
            }
        }

        return track;
    }

    /**
     * Remove the first track
     */
    public static boolean removeFirstTrack(int NOT_USED)
    {
        if(0 < tracks.size()){
            // The track is dropped without being closed, and every later track's index drops by
            // one, so activeIndex then points at a different track.
            tracks.removeElementAt(0);
            return true;
        }

        return false;
    }

    public final void playerUpdate(Player p, String event, Object data)
    {
        // Ignores events from a player this track has since replaced or released.
        if(p != player) return;
        
        try
        {
            // The player has reached the end of its media
            if ("endOfMedia".equals(event))
            {
                // With one loop the player has finished, so the track goes back to 1 and can be
                // replayed; with more loops, or -1, it stays at 2.
                mediaTime = 0;

                // Not have actual repeat looped?
                if (loopCount == 1)
                {
                    state = 1;
                }
            }

            // A device provided by the player is no longer available
            else if (event.equals("deviceUnavailable"))
            {
                // The state stays 2, so deviceAvailable below restarts the player, setting the
                // loops again before start.
                mediaTime = p.getMediaTime();
                p.stop();
            }

            // An unavailable device has become available
            else if (event.equals("deviceAvailable"))
            {

                if(state == 2){
                    // Set the loops
                    p.setLoopCount(loopCount);

                    // Starts the player
                    p.start();
                }
            }

            // The duration of the media has become available or has changed
            else if ("durationUpdated".equals(event))
            {
                ((Long) data).longValue();
            }

            // An error occurs
            else if ("error".equals(event))
            {
                // stop and then close bring the track back to 0, so the next play builds a new
                // player.
                stop();
                close();
            }
        }

        catch (Exception e)
        {
            new StringBuffer().append("MADMedia::playerUpdate: ").append(e.getMessage());
        }
    }

    /**
     * After clamping level to 0..100, scaled = pg * level / 100; for example pg 50 and level 80
     * give 40. The level is sent only when pg differs from the stored volume, the level changed,
     * or force is set. The control is muted when either the global or the track flag is set, while
     * this.mute keeps just the track flag. volumeControl must already be fetched.
     */
    private void applyLevelAndMute(int pg, int level, boolean mute, boolean setmute, boolean force)
    {
        if (level > 100) level = 100;
        else if (level < 0) level = 0;

        int scaled = (pg * level) / 100;

        if(volume != pg || level != this.level || force){
            volumeControl.setLevel(scaled);
            this.level = level;
        }

        if(muted != mute || setmute != this.mute || force){
            volumeControl.setMute(setmute||mute);
            this.mute = setmute;
        }
    }

    /**
     * Runs on the caller's thread, and play calls it directly for an unloaded track. Any failure,
     * including missing data or a player without a VolumeControl, lands in the catch and sets
     * state to -1.
     */
    public final void run()
    {
        // Clear load error
        loadError = null;
        
        try
        {
            // Pas encore charger ?
            if(data == null)
            {
                throw new Exception("Unsupported datas");
            }

            // Create the player and add the current class as listener
            player = Manager.createPlayer(new ByteArrayInputStream(data), mimeType);
            player.addPlayerListener(this);

            // Wait until realized
            player.realize();
            // realize and prefetch block in MMAPI, so waitForState normally sees the state on its
            // first check.
            waitForState(Player.REALIZED);

            // This is the selected track?
            if(tracks.indexOf(this) == activeIndex
            // ... is ot a video player?
            && (videoControl = (VideoControl)player.getControl("VideoControl")) != null)
            {
                try{
                    // Video is set up only for the track at activeIndex, and only when its player
                    // offers a VideoControl. Each setter is tried on its own, so one unsupported
                    // call does not stop the rest.
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Scene.screen);
                }catch(Exception e){}
                try{
                    videoControl.setDisplayLocation(0, 0);
                }catch(Exception e){}
                
                if(videoWidth == -1)
                {
                    videoWidth   = (int)videoControl.getSourceWidth();
                }
                if(videoHeight == -1)
                {
                    videoHeight  = (int)videoControl.getSourceHeight();
                }

                // Select the best size
                try{
                    videoControl.setDisplaySize(videoWidth, videoHeight);
                }catch(Exception e){}
                try{
                    videoControl.setDisplayFullScreen(false);
                }catch(Exception e){}
                    
                // Mark the video area for repainting
                if(showVideo){
                    // With showVideo set, the measured video size goes into fontStyle and
                    // fontSize, and otherwise zeros do. screenMode and lastKey are reset in both
                    // cases before the screen is repainted synchronously.
                    GameView.screenMode = 0;
                    GameView.lastKey = 0;
                    GameView.fontStyle = (int)videoWidth;
                    GameView.fontSize = videoHeight;
                }
                else
                    {
                    GameView.screenMode = 0;
                    GameView.lastKey = 0;
                    GameView.fontStyle = 0;
                    GameView.fontSize = 0;
                }

                Scene.screen.repaint();
                Scene.screen.serviceRepaints();
            }

            // Minimize delay time for start()
            player.prefetch();
            waitForState(Player.PREFETCHED);

            // Gets the volume control for the player
            volumeControl = (VolumeControl)player.getControl("VolumeControl");

            // Update level and mute option
            applyLevelAndMute(volume, level, muted, mute, true);

            // Set the media time to zero
            mediaTime = 0;

            // Only a fully prefetched player with its level applied reaches state 1.
            state     = 1;
        }

        catch (Exception e)
        {
            loadError = new Exception(new StringBuffer().append("Load error : ")
                                               .append(e.getMessage()).toString());
            // Error
            state     = -1;
        }
    }

    /**
     * Checks before each one-second sleep, so a state already reached returns at once. Otherwise
     * the caller's thread blocks until the timeout or an interrupt, then gets an unchecked
     * exception.
     */
    private void waitForState(int state)
    {
         // Wait until the player reaches the state "state" ("state" must equal 100, 200, 300, or 400)
        long        timeout = System.currentTimeMillis() + 3000000L;
        
        // The timeout is 3,000,000 ms. Reaching the state, passing the timeout or an interrupted
        // sleep ends the loop.
        while(getPlayerState() != state
        && System.currentTimeMillis() <= timeout)
        {
            try{ Thread.sleep(1000); }catch(Exception e){break;}
        }

        if(getPlayerState() != state)  throw sneakyThrow(new Exception("Waiting for state - Timeout"));
    }

    private int getPlayerState()
    {
        // Throws NullPointerException when no player exists, that is, before run or after close.
        return player.getState();
    }

    /**
     * A track that failed to load keeps rethrowing the same loadError, since run is retried only
     * from state 0.
     */
    public final void play()
    {
        // Not loaded yet?
        if( state == 0)
        {
            run();
        }
    
        // A load error?
        if( state == -1 && loadError != null) throw sneakyThrow(loadError);

        // It is running or played?
        if( state == 2) stop();

        // It is loaded?
        if( state != 1 && state != 3) return;
        
        
        // Each path that makes a track playable sets mediaTime to 0, and a running track is
        // stopped first, which also zeroes it, so play restarts from the beginning.
        try
        {
            // Shell we show the video?
            if(tracks.indexOf(this) == activeIndex
            && videoControl != null) videoControl.setVisible(showVideo);

            // Set the loops
            setLoops(loopCount);

            // Set the media time
            final long mt = mediaTime;

            if( player.getState() != Player.UNREALIZED) player.setMediaTime(mt);

            // Starts the player
            player.start();
            // The track is marked 2 only once STARTED is reached; a failure leaves it at its
            // earlier state and raises an unchecked exception naming its index.
            waitForState(Player.STARTED);            

            state = 2;            
        }

        catch (Exception e)
        {
            throw sneakyThrow(new Exception(new StringBuffer().append("[Track ")
                                                  .append(tracks.indexOf(this))
                                                  .append("] Play error : ")
                                                  .append(e.getMessage()).toString()));
        }
    }

    /**
     * Resets the position before player.stop, so a failed stop leaves the state unchanged but
     * mediaTime at 0.
     */
    public final void stop()
    {
        // Not running?
        if(state != 2
        && state != 3) return;

        // Set the media time to zero
        mediaTime = 0;

        try
        {
            player.stop();

            if(tracks.indexOf(this) == activeIndex
            && videoControl != null) videoControl.setVisible(false);

            // OK
            state = 1;
        }

        catch (Exception e)
        {
            throw sneakyThrow(new Exception(new StringBuffer().append("[Track ")
                                                  .append(tracks.indexOf(this))
                                                  .append("] Stop error : ")
                                                  .append(e.getMessage()).toString()));
        }
    }

    public final void close()
    {
        // Not loaded?
        if( state == -1
        || state ==  0) return;

        // Stop it
        stop();

        try
        {
            player.deallocate();
            player.removePlayerListener(this);
            player.close();

            player = null;

            // The shared videoControl is cleared only by the active track, since other tracks
            // never set it.
            if(tracks.indexOf(this) == activeIndex)
            videoControl = null;

            // data is kept, so a later play reloads the track through run.
            state = 0;
        }

        catch (Exception e)
        {
            throw sneakyThrow(new Exception(new StringBuffer().append("[Track ")
                                                  .append(tracks.indexOf(this))
                                                  .append("] Release error : ")
                                                  .append(e.getMessage()).toString()));
        }
    }

    public final void setLoops(int count)
    {
        try
        {
            // MMAPI rejects a loop count of 0, so it is taken as 1; -1 still means loop forever.
            if ( count == 0 ) count = 1;

            loopCount = count;

            // The count is stored but not sent while the player is started, since MMAPI forbids
            // changing it then, or before a player exists; play and deviceAvailable apply the
            // stored value later.
            if(state == 2
            || state == 0) return;
            
            player.setLoopCount(loopCount);
        }
        
        catch (Exception e)
        {
            throw sneakyThrow(new Exception(new StringBuffer().append("[Track ")
                                                  .append(tracks.indexOf(this))
                                                  .append("] ")
                                                  .append(e.getMessage()).toString()));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The declared return type lets callers write throw sneakyThrow(...) so the compiler
        // treats the call as ending the path; the method itself never returns.
        throw (T) thrown;
    }
}
