/*
 * Combines RecordStore helpers, which keep one byte record per named store, with a sprite sheet
 * that cuts an image into a grid of equal tiles. createStore adds a zero-filled record to a store
 * lacking one. saveData and loadData work on record 1 and refuse a store that storeExists reports
 * as missing or empty. The sheet divides the image size by the grid to get tile sizes and passes
 * each tile's source rectangle to GraphicsUtil.drawRegion.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class TileSheet
{
    public Image image;
    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int frameDelay;
    public int frame;
    public int tileCount;
    public byte[] data;

    public TileSheet() {
    }

    /**
     * Returns -1 for a zero length or a failure, 0 when the store already holds a record, and 1
     * after adding a zero-filled record of the given length.
     */
    public static int createStore(final String s, final int length) {
        if (length == 0) {
            return -1;
        }
        if (storeExists(s)) {
            return 0;
        }
        final byte[] data = new byte[length];
        try {
            final RecordStore open = RecordStore.openRecordStore(s, true);
            open.addRecord(data, 0, length);
            open.closeRecordStore();
            return 1;
        }
        catch (Exception ex) {
            return -1;
        }
    }

    public static boolean storeExists(final String s) {
        boolean hasRecords = true;
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            // A store that opens but holds no records counts as missing, and a failure to open
            // also returns false.
            if (open.getNumRecords() == 0) {
                hasRecords = false;
            }
            open.closeRecordStore();
        }
        catch (Exception ex) {
            return false;
        }
        if (!hasRecords) {
            return false;
        }
        return true;
    }

    public static boolean saveData(final String s, final byte[] array) {
        if (!storeExists(s)) {
            return false;
        }
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            open.setRecord(1, array, 0, array.length);
            open.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static byte[] loadData(final String s) {
        if (!storeExists(s)) {
            return null;
        }
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            final byte[] record = open.getRecord(1);
            open.closeRecordStore();
            return record;
        }
        catch (Exception ex) {
            return null;
        }
    }

    public TileSheet(final int imageId, final int imageSet, final int cols, final int rows) {
        this.image = null;
        try {
            this.image = GraphicsUtil.loadImage(imageId, imageSet);
            // For a 160x64 image with 5 columns and 2 rows, tiles are 32x32 and columns is 5. When
            // the width does not divide evenly, columns can differ: width 10 with 4 columns gives
            // tileWidth 2 and columns 5.
            this.tileWidth = GraphicsUtil.getImageWidth(this.image) / cols;
            this.tileHeight = GraphicsUtil.getImageHeight(this.image) / rows;
            this.columns = GraphicsUtil.getImageWidth(this.image) / this.tileWidth;
            this.tileCount = cols * rows;
            this.frameDelay = 20;
            this.frame = 0;
            this.data = null;
        }
        catch (Exception ex) {}
    }

    public int getTileWidth() {
        return this.tileWidth;
    }

    public int getTileHeight() {
        return this.tileHeight;
    }

    public int getLastIndex() {
        return this.tileCount - 1;
    }

    public int getTileCount() {
        return this.tileCount;
    }

    public void draw(final Graphics graphics, final int tile, final int x, final int y) {
        try {
            // Tile 7 on a 5-column sheet of 32-pixel tiles reads from source x 64, y 32.
            GraphicsUtil.drawRegion(graphics, this.image, x, y, tile % this.columns * this.tileWidth, tile / this.columns * this.tileHeight, this.tileWidth, this.tileHeight, this.frameDelay, this.frame);
        }
        catch (Exception ex) {}
    }

    public void drawPlain(final Graphics graphics, final int tile, final int x, final int y, final int anchor, final int transform) {
        try {
            // The zeros stay in the fields, so later draw calls on this sheet also pass 0 instead
            // of the constructor's 20 and 0.
            this.frameDelay = 0;
            this.frame = 0;
            this.draw(graphics, tile, x, y);
        }
        catch (Exception ex) {}
    }
}
