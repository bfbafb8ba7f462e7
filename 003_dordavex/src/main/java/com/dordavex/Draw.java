package com.dordavex;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers plus the few game rules the menu shares. Every drawing call uses the
 * TOP|LEFT anchor (20) unless it takes its own, and none of them adds an area offset: the
 * screen area origin is always 0,0.
 */
public final class Draw {

    /**
     * Saved clips as {x, y, width, height}; pushClip and saveClip add one, popClip and
     * restoreClip take the newest back off.
     */
    private static Vector clipStack = new Vector();
    /**
     * One generator is shared by every caller, so reseedRandom changes the sequence everyone draws
     * from next.
     */
    private static Random random = new Random();

    /**
     * Saves the current clip so a later popClip can restore it. Pushes nest.
     */
    public static void pushClip(Graphics g) {
        clipStack.addElement(new int[] {
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
        });
    }

    /**
     * Restores the clip saved by the newest pushClip. A pop with nothing saved leaves the clip as
     * it is.
     */
    public static void popClip(Graphics g) {
        int count = clipStack.size();
        if (count > 0) {
            int[] clip = (int[]) clipStack.elementAt(count - 1);
            clipStack.removeElementAt(count - 1);
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Same stack as pushClip; the main class uses this name for the scrolling message box.
     */
    public static void saveClip(Graphics g) {
        pushClip(g);
    }

    public static void restoreClip(Graphics g) {
        popClip(g);
    }

    /**
     * Replaces the clip rather than intersecting it, so one push can be followed by several
     * clips in turn (the board grid clips each cell this way).
     */
    public static void clipRect(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    /**
     * The font's clip for its text panel. With the area origin at 0,0 it is a plain clipRect.
     */
    public static void clipRectOffset(Graphics g, int x, int y, int width, int height) {
        clipRect(g, x, y, width, height);
    }

    public static void setColorRgb(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    public static void fillRectAt(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    /**
     * Fills the rectangle with the given colour, which stays set afterwards.
     */
    public static void fillScreenRect(Graphics g, int x, int y, int width, int height, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, width, height);
    }

    public static void drawRect(Graphics g, int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public static void drawLineAt(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, 20);
    }

    /**
     * Draws the width x height part of image that starts at srcX, srcY with its top left corner
     * at x, y.
     */
    public static void drawImageRegionAt(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        // Transform 0 draws the region without rotating or mirroring it.
        g.drawRegion(image, srcX, srcY, width, height, 0, x, y, 20);
    }

    /**
     * As drawImageRegionAt with the caller's anchor and transform; the sprite passes 20 and 0
     * by default.
     */
    public static void drawImageRegionTransformed(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor, int transform) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * Repeats tile from the top left corner across the rectangle, cut off at its edges. The
     * clip is restored afterwards. The tiles are the 64x64 translucent highlight and shadow
     * images, so this shades the area behind panels and bars.
     */
    public static void drawTiledFrame(Graphics g, int x, int y, int width, int height, Image tile) {
        // The clip is saved by hand because clipRect below intersects with it and would otherwise
        // leave it narrowed.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int tileWidth = tile.getWidth();
        int tileHeight = tile.getHeight();
        // Intersecting rather than replacing means tiles never spill outside either the rectangle
        // or the caller's clip.
        g.clipRect(x, y, width, height);
        // Tiles step by their own size from the top left corner. With 100 wide and 64-pixel tiles
        // they go at x and x+64, and the second is cut at x+100.
        for (int tileY = y; tileY < y + height; tileY += tileHeight) {
            for (int tileX = x; tileX < x + width; tileX += tileWidth) {
                g.drawImage(tile, tileX, tileY, 20);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws image centred on the screen.
     */
    public static void drawFullImage(Graphics g, Image image) {
        // A shift by one halves the leftover space. An image larger than the screen gets a
        // negative offset and is still centred.
        drawImageAt(g, image, (Scene.screen.getWidth() - imageWidth(image)) >> 1, (Scene.screen.getHeight() - imageHeight(image)) >> 1);
    }

    /**
     * 0 for a missing image.
     */
    public static int imageWidth(Image image) {
        if (image == null) {
            return 0;
        }
        return image.getWidth();
    }

    public static int imageHeight(Image image) {
        if (image == null) {
            return 0;
        }
        return image.getHeight();
    }

    /**
     * Entry index of data file file; null when it cannot be read.
     */
    public static Image createImage(int index, int file) {
        return ResourceLoader.loadImage(index, file);
    }

    /**
     * Nearest-neighbour copy of image at width x height, keeping the alpha channel. The main
     * class scales its two tile images to 64x64 with it.
     */
    public static Image resampleTo64(Image image, int width, int height) {
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        image.getRGB(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            // The integer division happens before multiplying by srcWidth, so the result is the
            // start of a whole source row. With 32 source rows scaled to 64, y=5 maps to row
            // 5*32/64 = 2.
            int srcRow = y * srcHeight / height * srcWidth;
            for (int x = 0; x < width; x++) {
                // x*srcWidth/width stays below srcWidth for every x < width, so a pixel never
                // reads into the next row.
                dst[y * width + x] = src[srcRow + x * srcWidth / width];
            }
        }
        // Passing true keeps each pixel's alpha, which the translucent tiles need.
        return Image.createRGBImage(dst, width, height, true);
    }

    public static void reseedRandom() {
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * A random number from min to max, both included; randomInRange(0, 5) gives 0..5.
     */
    public static int randomInRange(int min, int max) {
        // nextInt needs a positive bound, so max must not be below min.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean containsInt(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static int minInt(int a, int b) {
        return a < b ? a : b;
    }

    public static int maxInt(int a, int b) {
        return a > b ? a : b;
    }

    public static float minFloat(float a, float b) {
        return a < b ? a : b;
    }

    public static float maxFloat(float a, float b) {
        return a > b ? a : b;
    }

    /**
     * A new array holding first followed by second.
     */
    public static char[] concat(char[] first, char[] second) {
        // Neither array may be null; lengths of zero give a copy of the other array.
        char[] joined = new char[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    /**
     * The ids of one category: 0 and 1 are the normal games of sets A and B, 2 and 3 their
     * marked variants, 4 and 5 the challenges and their marked variants. null for any other
     * category, such as the empty code 6 of the stage table.
     */
    private static int[] categoryIds(int category) {
        switch (category) {
            case 0:
                return GameConstants.group0Ids;
            case 1:
                return GameConstants.group1Ids;
            case 2:
                return GameConstants.group2Ids;
            case 3:
                return GameConstants.group3Ids;
            case 4:
                return GameConstants.group4Ids;
            case 5:
                return GameConstants.group5Ids;
            default:
                return null;
        }
    }

    /**
     * The category (0..5) whose group holds id, or -1 if none does. Ids 0..9 are also the rows of
     * the single-game menu, so rows 0..4 give 0 and rows 5..9 give 1.
     */
    public static int categoryOf(int id) {
        // Categories are searched from 0 up, so an id listed in two groups belongs to the lower
        // category.
        for (int category = 0; category < 6; category++) {
            if (indexIn(category, id) != -1) {
                return category;
            }
        }
        return -1;
    }

    /**
     * The position of id inside its category's group, e.g. indexIn(1, 7) is 2; -1 when the
     * category has no group or the id is not in it.
     */
    public static int indexIn(int category, int id) {
        int[] ids = categoryIds(category);
        // Category -1 or 6 has no group and falls through to -1 here.
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Whether the current player has entry index of a category: the owned flags for 0, 1 and 4,
     * the marked flags for 2, 3 and 5. Other categories are never available.
     */
    public static boolean isAvailable(int category, int index) {
        switch (category) {
            case 0:
                // The index is the position from indexIn for this category, and each flag table is
                // read for the current player only.
                return GameCanvasScreen.cleared[GameCanvasScreen.playerIndex][index];
            case 1:
                return GameCanvasScreen.bestFlags[GameCanvasScreen.playerIndex][index];
            case 2:
                return GameCanvasScreen.wonFlags[GameCanvasScreen.playerIndex][index];
            case 3:
                return GameCanvasScreen.seenFlags[GameCanvasScreen.playerIndex][index];
            case 4:
                return GameCanvasScreen.boardDone[GameCanvasScreen.playerIndex][index];
            case 5:
                return GameCanvasScreen.boardCleared[GameCanvasScreen.playerIndex][index];
            default:
                return false;
        }
    }

    /**
     * Whether the current player has unlocked the entry with this id (a menu row or a stage
     * table target).
     */
    public static boolean isUnlocked(int id) {
        // An id in no group gives category -1. isAvailable then returns false before the index of
        // -1 is ever used on an array.
        int category = categoryOf(id);
        return isAvailable(category, indexIn(category, id));
    }
}
