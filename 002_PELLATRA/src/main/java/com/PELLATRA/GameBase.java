/*
 * Base for a game screen: the constructor creates a GameView2 canvas bound to this object and
 * makes it the current display. The canvas then forwards key, visibility, resize and paint events
 * to the abstract methods here. The static getWord lazily reads a small table of integers from a
 * resource.
 */
package com.PELLATRA;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameBase {
    private static int[] words = null;
    static boolean loaded = false;
    public static GameView2 canvas;
    
    private static MIDlet midlet;

	/**
	 * Loads all 16 words on the first call, and any read error sets every entry to 0. Because the
	 * array is assigned before reading, later calls never retry. Indexes outside 0–15 throw.
	 */
	public static int getWord(final int index) 
	{
		if (GameBase.words == null) 
		{
		    DataInputStream dataInputStream = null;
		    GameBase.words = new int[16];
		    try {
		        dataInputStream = new DataInputStream(ResourceLoader.openResource("/res/wrdat.res"));
		        dataInputStream.skipBytes(4);
		        final byte[] bytes = new byte[4];
		        for (int i = 0; i < GameBase.words.length; ++i) {
		            for (int j = 0; j < 4; ++j) {
		                bytes[j] = dataInputStream.readByte();
		            }
		            // Big-endian: bytes 00 00 01 02 give 258.
		            GameBase.words[i] = ((bytes[0] & 0xFF) << 24) + ((bytes[1] & 0xFF) << 16) + ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
		        }
		    }
		    catch (Exception ex) {
		        for (int k = 0; k < GameBase.words.length; ++k) {
		            GameBase.words[k] = 0;
		        }
		    }
		    finally {
		        if (dataInputStream != null) {
		            try {
		                dataInputStream.close();
		            }
		            catch (Exception ex) {}
		        }
		    }
		}
		return GameBase.words[index];
	}
    
    public abstract void onKeyDown(final int keyCode);
    
    public abstract void onKeyUp();
    
    public abstract void onShow();
    
    public abstract void onHide();
    
    public abstract void onResize();
    
    public abstract void render(final Graphics graphics);
    
    
    public GameBase(final MIDlet midlet) {
        GameBase.midlet = midlet;
        final GameView2 canvas = new GameView2(this);
        GameBase.canvas = canvas;
        Display.getDisplay(GameBase.midlet).setCurrent(canvas);
    }
}
