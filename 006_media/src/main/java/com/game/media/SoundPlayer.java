/*
 * Plays one music track at a time through AudioTrack, keeping it in slot 0 of tracks and mapping a
 * track index from 0 to 5 to a resource id; initTracks must run first, or every id is 0.
 */
package com.game.media;

public final class SoundPlayer {
    private static int[] trackIds = new int[6];
    private static AudioTrack[] tracks = new AudioTrack[6];
    private SoundPlayer() { }
    public static final synchronized void initTracks() {
        trackIds[0] = 1;
        trackIds[1] = 2;
        trackIds[2] = 3;
        trackIds[3] = 4;
        trackIds[4] = 5;
        trackIds[5] = 6;
    }

    /**
     * Stops and then releases every registered track; exceptions are printed, not passed on.
     */
    public static final synchronized void releaseAll() {
        try {
            AudioTrack.stopAll();
            AudioTrack.releaseAll();
            AudioTrack.removeFirst(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playTrack(int trackIndex, int loops) {
        if(trackIndex >= 6) {
            return;
        } else {
            try {
                // Nothing happens while sound is off. Otherwise the current track is stopped,
                // released and dropped from the registry; on the first call tracks[0] is null and
                // the resulting exception is ignored, as is any other here.
                if(GameState.soundOn) {
                    try {
                        tracks[0].stop();
                        tracks[0].release();
                        AudioTrack.removeFirst(0);
                    } catch (Exception exception) {  }
                    // A new track is created and started on every call, even for the same index.
                    tracks[0] = AudioTrack.create(trackIds[trackIndex]);
                    tracks[0].setLoops(loops);
                    tracks[0].play();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return;
        }
    }

    public static void playTrackSafe(int trackIndex, int loops) {
        if(trackIndex >= 6) {
            return;
        } else {
            SoundPlayer.playTrack(trackIndex, loops);
            return;
        }
    }

    public static void stopTrack() {
        try {
            if(SoundPlayer.tracks[0] != null) {
                SoundPlayer.tracks[0].stop();
            }

            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * The index is only range-checked; the result is true only when the registry's first track is
     * in state 2.
     */
    public static boolean isPlaying(int trackIndex) {
        if(trackIndex >= 6) {
            return false;
        } else {
            try {
                if(AudioTrack.getFirstState(0) != 2) {
                    return false;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }

            return true;
        }
    }
}
