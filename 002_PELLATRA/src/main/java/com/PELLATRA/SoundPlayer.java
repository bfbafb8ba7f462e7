/*
 * Plays one sound at a time through a single MidiTrack slot, using a table that maps sound indexes
 * 0–5 to the track ids passed to MidiTrack.createTrack. init must run first, since until then
 * every mapped id is 0; release stops and frees all tracks. Every method catches its own
 * exceptions instead of throwing.
 */
package com.PELLATRA;

public final class SoundPlayer
{
    private static int[] soundIds;
    private static MidiTrack[] players;

    static {
        SoundPlayer.soundIds = new int[6];
        SoundPlayer.players = new MidiTrack[6];
    }

    private SoundPlayer() {
    }

    public static final synchronized void init() {
        SoundPlayer.soundIds[0] = 1;
        SoundPlayer.soundIds[1] = 2;
        SoundPlayer.soundIds[2] = 3;
        SoundPlayer.soundIds[3] = 4;
        SoundPlayer.soundIds[4] = 5;
        SoundPlayer.soundIds[5] = 6;
        try {
            MidiTrack.setVolume(100);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            final StringBuffer sb = new StringBuffer();
            sb.append("ex: ");
            sb.append(ex);
            sb.toString();
        }
    }

    public static final synchronized void release() {
        try {
            MidiTrack.stopAll();
            MidiTrack.releaseAll();
            MidiTrack.removeFirstTrack(0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            final StringBuffer sb = new StringBuffer();
            sb.append("ex: ");
            sb.append(ex);
            sb.toString();
        }
    }

    /**
     * Does nothing unless GameView.soundEnabled is set. Otherwise the previous track in slot 0 is
     * stopped and closed and MidiTrack.removeFirstTrack(0) is called before a new track is
     * created. Failures of that teardown, such as an empty slot on the first call, are ignored.
     */
    public static void play(final int soundIndex, final int loops) {
        try {
            if (GameView.soundEnabled) {
                try {
                    SoundPlayer.players[0].stop();
                    SoundPlayer.players[0].close();
                    MidiTrack.removeFirstTrack(0);
                }
                catch (Exception ignored) {}
                // soundIndex must be 0–5; a larger value throws inside the outer try and nothing
                // plays.
                SoundPlayer.players[0] = MidiTrack.createTrack(SoundPlayer.soundIds[soundIndex]);
                SoundPlayer.players[0].setLoops(loops);
                SoundPlayer.players[0].play();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            final StringBuffer sb = new StringBuffer();
            sb.append("ex: ");
            sb.append(ex);
            sb.toString();
        }
    }

    public static void replay(final int soundIndex, final int loops) {
        play(soundIndex, loops);
    }

    public static void stop() {
        try {
            if (SoundPlayer.players[0] != null) {
                SoundPlayer.players[0].stop();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            final StringBuffer sb = new StringBuffer();
            sb.append("ex: ");
            sb.append(ex);
            sb.toString();
        }
    }

    public static boolean isPlaying() {
        try {
            // True only when MidiTrack reports state 2 for its first track; any error counts as
            // not playing.
            return MidiTrack.firstTrackState(0) == 2;
        }
        catch (Exception ex) {
            final StringBuffer sb = new StringBuffer();
            sb.append("ex: ");
            sb.append(ex);
            sb.toString();
            return false;
        }
    }
}
