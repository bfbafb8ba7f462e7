/*
 * Base for the game's screens: each subclass supplies key handling, update, show, hide and render.
 * Constructing one wraps it in a new GameView and makes that view the current display. It also
 * holds a lazily loaded table of 16 ints read from /res/wrdat.res.
 */
package com.dordavex;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class Scene {

    /**
     * Static, so constructing a new scene replaces the view for all code that reads screen.
     */
    public static GameView screen;
    private static MIDlet midlet;

    private static int[] lookupTable = null;

    /**
     * Valid ids are 0 to 15; any other id throws ArrayIndexOutOfBoundsException.
     */
    public static int lookup(int id) {
        if (lookupTable == null) {
            DataInputStream input = null;
            lookupTable = new int[16];
            byte[] buffer = new byte[4];

            try {
                input = new DataInputStream(ResourceLoader.openResource("/res/wrdat.res"));
                input.skipBytes(4);
                for (int i = 0; i < lookupTable.length; i++) {
                    for (int j = 0; j < 4; j++) {
                        buffer[j] = input.readByte();
                    }
                    // Assembles the four bytes big-endian, the same value readInt would give,
                    // after the 4-byte header skipped above.
                    lookupTable[i] = ((buffer[0] & 0xFF) << 24)
                            + ((buffer[1] & 0xFF) << 16)
                            + ((buffer[2] & 0xFF) << 8)
                            + (buffer[3] & 0xFF);
                }
            } catch (Exception e) {
                // A read error zeroes every entry, including ones already read, and the table is
                // kept, so the file is not read again.
                for (int i = 0; i < lookupTable.length; i++) {
                    lookupTable[i] = 0;
                }
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }

        return lookupTable[id];
    }

    public abstract void onKeyPressed(int key);

    public abstract void update();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void render(Graphics g);

    public Scene(MIDlet midlet) {
        Scene.midlet = midlet;
        screen = new GameView(this);
        Display.getDisplay(midlet).setCurrent(screen);
    }
}
