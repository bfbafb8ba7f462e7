/*
 * Plays sounds through one MidiTrack slot. When sound is enabled, playSound stops and closes the
 * current track, creates a new one for the id mapped from type, and plays it with the given loop
 * count. initSoundIds must run first to fill that map, and stopSound acts on the same slot.
 */
package com.dordavex;

public final class SoundManager {
    private static int[] soundIds = new int[6];
    private static MidiTrack[] soundPlayers = new MidiTrack[6];

    public static final synchronized void initSoundIds() {
        // Maps types 0 to 5 onto ids 1 to 6; a type outside 0 to 5 throws in playSound, and its
        // outer catch swallows the error.
        soundIds[0] = 1;
        soundIds[1] = 2;
        soundIds[2] = 3;
        soundIds[3] = 4;
        soundIds[4] = 5;
        soundIds[5] = 6;
    }

    public static final synchronized void initAudio() {
        try {
            MidiTrack.stopAll();
            MidiTrack.releaseAll();
            MidiTrack.removeFirstTrack(0);
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer().append("ex: ").append(e).toString();
        }
    }

    public static void playSound(int type, int repeat) {
        try {
            if (GameCanvasScreen.soundOn) {
                try {
                    // On the first call slot 0 is null; the inner catch absorbs that error, and
                    // the method goes on to create the track.
                    soundPlayers[0].stop();
                    soundPlayers[0].close();
                    MidiTrack.removeFirstTrack(0);
                } catch (Exception e) {}

                soundPlayers[0] = MidiTrack.createTrack(soundIds[type]);
                soundPlayers[0].setLoops(repeat);
                soundPlayers[0].play();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer().append("ex: ").append(e).toString();
        }
    }

    public static void replaySound(int type, int count) {
        playSound(type, count);
    }

    public static void stopSound() {
        try {
            if (soundPlayers[0] != null) {
                soundPlayers[0].stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer().append("ex: ").append(e).toString();
        }
    }

    public static boolean isPlaying() {
        try {
            // Any state other than 2, or an exception, reports that nothing is playing.
            if (MidiTrack.firstTrackState(0) != 2) {
                return false;
            }

            return true;
        } catch (Exception e) {
            new StringBuffer().append("ex: ").append(e).toString();
            return false;
        }
    }

    private SoundManager() {}
}
