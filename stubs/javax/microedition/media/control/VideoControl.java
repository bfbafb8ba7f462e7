/*
 * Stand-in for the JSR-135 interface VideoControl, which MicroEmulator 2.0.4 does not supply.
 * It holds only the members that MidiTrack calls; MicroEmulator's players offer no such control,
 * so getControl("VideoControl") answers null and MidiTrack keeps to its sound branch.
 * It is on the emulator's class path when the game runs, not in the game jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Unlike JSR-135, extends Control, not GUIControl.
 */
public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();
}
