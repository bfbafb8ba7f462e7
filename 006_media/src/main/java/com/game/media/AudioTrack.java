/*
 * Wraps audio bytes in an AudioClip and moves each track through a small set of states, while a
 * static registry holds every track that create returns. create reads the bytes and registers an
 * unloaded track; play builds the clip through run on first use, then starts or resumes it; stop
 * and release step back to the loaded and unloaded states. States are 0 not loaded, 1 loaded and
 * idle, 2 playing, 3 resumable and -1 failed to load. Errors carry the track's registry position
 * and are rethrown unchecked.
 */
package com.game.media;

import com.samsung.util.AudioClip;

import java.util.Vector;

public final class AudioTrack implements Runnable {
    /**
     * Registry shared by all tracks; positions in it appear in error messages, and a null slot can
     * be reused by create when a limit is set.
     */
    private static Vector allTracks = new Vector();
    private static int maxTracks = -1;
    private static int masterVolume = 50;
    private byte[] data = null;
    private int state = 0;
    private int loops = 1;
    private int volume = 100;
    private Exception error = null;
    private AudioClip clip;
    public AudioTrack() {
    }

    /**
     * Releases each registered track in order, then swaps in an empty registry and returns 0; if a
     * release throws, it returns -2, the registry keeps its entries and tracks released before the
     * failure stay released.
     */
    public static int releaseAll() {
        try {
            int howMany = allTracks.size();

            for(int i = 0; i < howMany; ++i) {
                AudioTrack track = (AudioTrack)allTracks.elementAt(i);
                track.release();
            }

            allTracks = new Vector();
            return 0;
        } catch (Exception exception) {
        	new StringBuffer().append("[All tracks] ").append(exception.getMessage()).toString();
            return -2;
        }
    }

    /**
     * Looks only at registry position 0: returns that track's state, or -1 when the registry is
     * empty or the slot is null.
     */
    public static int getFirstState(int index) {
        AudioTrack audiotrack = null;
        if(0 < allTracks.size()) {
            audiotrack = (AudioTrack)allTracks.elementAt(0);
            if(audiotrack != null) {
                return audiotrack.state;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public static void stopAll() {
        int i = allTracks.size();

        for(int j = 0; j < i; ++j) {
            AudioTrack track = (AudioTrack)allTracks.elementAt(j);
            track.stop();
        }

    }

    /**
     * Reads the resource for the given id into a new unloaded track and registers it; the clip
     * itself is built later, on first play.
     */
    public static AudioTrack create(int newData) {
        try {
        	String localizedText = "audio/midi";
            byte[] abyte0 = ResourceLoader.readResource(newData);
            AudioTrack track = new AudioTrack();
            track.data = abyte0;
            if(maxTracks == -1) {
                allTracks.addElement(track);
            } else if(allTracks.size() >= maxTracks) {
                int z;
                for(z = 0; z < allTracks.size(); ++z) {
                    Object oTestNull = allTracks.elementAt(z);
                    if(oTestNull == null) {
                        allTracks.setElementAt(track, z);
                        break;
                    }
                }

                if(z >= allTracks.size()) {
                    throw new Exception("The media array is full");
                }
            } else {
                allTracks.addElement(track);
            }

            return track;
        } catch (Throwable th) {
        	throw rethrow(th);
        }
    }

    public static boolean removeFirst(int index) {
        if(0 < allTracks.size()) {
            allTracks.removeElementAt(0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the clip from the stored bytes; any failure is kept in error with a load prefix and
     * the state becomes -1 instead of throwing.
     */
    public final void run() {
        this.error = null;

        try {
            if(this.data == null) {
                throw new Exception("Unsupported datas");
            }

            this.clip = new AudioClip(1, this.data, 0, this.data.length);
            this.state = 1;
        } catch (Exception exception) {
            this.error = new Exception(new StringBuffer().append("Load error : ").append(exception.getMessage()).toString());
            this.state = -1;
        }

        return;
    }

    public final void play() {
        try {
            // A track in state 0 is loaded here, so the first play pays the load cost; a failed
            // load is not retried later, because the state stays -1 and the kept error is thrown
            // on every call.
            if(this.state == 0) {
                AudioTrack audiotrack = this;
                if(this.state == 0 || audiotrack.state == -1) {
                    audiotrack.state = 0;
                    audiotrack.run();
                }
            }

            if(this.state == -1 && this.error != null) {
                throw this.error;
            }

            // Playing while already playing restarts: stop returns the state to 1, so the branch
            // below starts the clip afresh.
            if(this.state == 2) {
                this.stop();
            }

            if(this.state != 1 && this.state != 3) {
                return;
            }

            try {
                if(this.state == 3) {
                    this.clip.resume();
                } else if(this.loops == -1) {
                    
                    // A loop count of -1 is passed to the clip as 255. Volume is scaled in integer
                    // steps: the defaults give 100 * 50 / 100 = 50, then 50 / 20 = 2.
                    this.clip.play(255, this.volume * masterVolume / 100 / 20);
                } else {
                    this.clip.play(this.loops, this.volume * masterVolume / 100 / 20);
                }

                this.state = 2;
            } catch (Exception exception) {
                throw new Exception(new StringBuffer().append("[Track ").append(allTracks.indexOf(this)).append("] Play error : ").append(exception.getMessage()).toString());
            }
        } catch (Throwable th) {
        	throw rethrow(th);
        }
    }

    public final void stop() {
        try {
            if(this.state != 2 && this.state != 3) {
                return;
            }

            try {
                this.clip.stop();
                this.state = 1;
            } catch (Exception exception) {
                throw new Exception(new StringBuffer().append("[Track ").append(allTracks.indexOf(this)).append("] Stop error : ").append(exception.getMessage()).toString());
            }
        } catch (Throwable th) {
        	throw rethrow(th);
        }
    }

    /**
     * Unloaded or failed tracks are left alone; otherwise the clip is stopped, dropped and the
     * state reset to 0, so a later play reloads it from the kept bytes.
     */
    public final void release() {
        try {
            if(this.state == -1 || this.state == 0) {
                return;
            }

            this.stop();

            try {
                this.clip.stop();
                this.clip = null;
                this.state = 0;
            } catch (Exception exception) {
                throw new Exception(new StringBuffer().append("[Track ").append(allTracks.indexOf(this)).append("] Release error : ").append(exception.getMessage()).toString());
            }
        } catch (Throwable th) {
        	throw rethrow(th);
        }
    }

    /**
     * A loop count of 0 is stored as 1; every other value, including -1, is kept as given.
     */
    public final void setLoops(int newLoops) {
        try {
            try {
                if(newLoops == 0) {
                    newLoops = 1;
                }

                this.loops = newLoops;
            } catch (Exception exception) {
                throw new Exception(new StringBuffer().append("[Track ").append(allTracks.indexOf(this)).append("] ").append(exception.getMessage()).toString());
            }
        } catch (Throwable th) {
        	throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
