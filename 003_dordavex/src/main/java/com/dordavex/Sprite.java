/*
 * Combines two utilities: static helpers that keep a single data record, record 1, in a named
 * RecordStore, and a tile-sheet sprite that cuts an image into a grid and draws one cell at a
 * time. SaveData relies on the store helpers. The constructor loads the image through Draw and
 * derives the grid size from its width and height.
 */
package com.dordavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Sprite {

    public Image image;
    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int frameTicks;
    public int frame;
    public int tileCount;
    public byte[] data;

    /**
     * Returns -1 for a zero size or an error, 0 when the store already has records, and 1 after
     * creating the store with one zero-filled record of the given size, which in a new store gets
     * record id 1.
     */
    public static int createRecordStore(String name, int size) {
        if (size == 0) {
            return -1;
        }
        if (recordStoreExists(name)) {
            return 0;
        }

        byte[] zeroBuffer = new byte[size];
        try {
            RecordStore db = RecordStore.openRecordStore(name, true);
            db.addRecord(zeroBuffer, 0, size);
            db.closeRecordStore();
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A store that opens but holds no records counts as absent.
     */
    public static boolean recordStoreExists(String name) {
        try {
            RecordStore db = RecordStore.openRecordStore(name, false);
            int count = db.getNumRecords();
            db.closeRecordStore();
            return count != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean writeRecord(String name, byte[] data) {
        if (!recordStoreExists(name)) {
            return false;
        }

        try {
            RecordStore db = RecordStore.openRecordStore(name, false);
            db.setRecord(1, data, 0, data.length);
            db.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Sprite(int resourceId, int resourceIndex, int cols, int rows) {
        this.image = null;

        // Any failure is swallowed, leaving image null when loading failed and any size not yet
        // set at 0.
        try {
            this.image = Draw.createImage(resourceId, resourceIndex);
            this.tileWidth = Draw.imageWidth(this.image) / cols;
            this.tileHeight = Draw.imageHeight(this.image) / rows;
            // Recomputed from tileWidth, so it can exceed cols: a 10-pixel-wide image with cols 4
            // gives tileWidth 2 and columns 5.
            this.columns = Draw.imageWidth(this.image) / this.tileWidth;
            this.tileCount = cols * rows;
            this.frameTicks = 20;
            this.frame = 0;
            this.data = null;
        } catch (Exception e) {
        }
    }

    public Sprite() {
    }

    public static byte[] readRecord(String name) {
        if (!recordStoreExists(name)) {
            return null;
        }

        byte[] data = null;
        try {
            RecordStore db = RecordStore.openRecordStore(name, false);
            data = db.getRecord(1);
            db.closeRecordStore();
        } catch (Exception e) {
            return null;
        }

        return data;
    }

    public int getTileWidth() {
        return this.tileWidth;
    }

    public int getTileHeight() {
        return this.tileHeight;
    }

    public int getTileCount() {
        return this.tileCount;
    }

    public void drawTile(Graphics g, int tileIndex, int x, int y) {
        try {
            // Cells are numbered row by row, so with 4 columns, tile 6 comes from column 2, row 1.
            int srcX = tileIndex % this.columns * this.tileWidth;
            int srcY = tileIndex / this.columns * this.tileHeight;
            Draw.drawImageRegionTransformed(g, this.image, x, y, srcX, srcY, this.tileWidth, this.tileHeight, this.frameTicks, this.frame);
        } catch (Exception e) {
        }
    }

    public void drawFrame(Graphics g, int frameIndex, int x, int y, int param1, int param2) {
        try {
            // These fields stay at zero afterwards, so later drawTile calls on this sprite also
            // pass 0 for both.
            this.frameTicks = 0;
            this.frame = 0;
            drawTile(g, frameIndex, x, y);
        } catch (Exception e) {
        }
    }
}
