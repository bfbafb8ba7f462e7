/*
 * Frames a rectangle on screen and shows the wrapped text of the shared GameCanvasScreen.fontB
 * inside it, with up and down arrows taken from the scrollBar sprite. paint draws the frame and
 * hands the inner area to BitmapFont.drawPages, which scrolls the text and calls drawArrows back
 * through GameCanvasScreen.textPanel. Nothing is drawn while enabled is false.
 */
package com.dordavex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel {
    private int left;
    private int top;
    private int width;
    private int height;
    boolean enabled;
    private int scrollPos;
    private int scrollMax;
    Sprite scrollBar;
    int scrollStep;
    private int innerX;
    private int innerY;
    private int innerWidth;
    private int innerHeight;

    /**
     * Returns a copy in which every pixel keeps its RGB but gets alpha 0xBF (191 of 255), so fully
     * transparent pixels also become mostly opaque.
     */
    public static Image tint(Image image, int level) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        for(int index = 0; index < pixels.length; ++index) {
            pixels[index] = pixels[index] & 0x00FFFFFF | 0xBF000000;
        }

        return Image.createRGBImage(pixels, imageWidth, imageHeight, true);
    }

    public final void setBounds(int left, int top, int width, int height, int mode) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        // The scroll values start at the panel width/height.
        this.scrollPos = width;
        // scrollMax also serves as the content height that paint compares with the inner area and
        // passes to drawPages.
        this.scrollMax = height;
    }

    public final void setLines(int pos, int max) {
        this.scrollPos = pos;
        this.scrollMax = max;
    }

    public final void paint(Graphics gfx, boolean hasMoreAbove, boolean hasMoreBelow, int alignment) {
        if(!this.enabled) {
            return;
        }

        Draw.drawTiledFrame(gfx, this.left, this.top, this.width, this.height, GameCanvasScreen.highlightImage);
        this.innerX = this.left + 2;
        this.innerY = this.top + 2;
        this.innerWidth = this.width - 4;
        this.innerHeight = this.height - 4;

        // If the text is taller than the visible area, leave room for the scroll arrows:
        // the arrow height plus a small gap.
        if(this.scrollMax > this.innerHeight) {
            // The inner area is already inset 2 px on each side; this further trim keeps the last
            // text lines clear of the arrow row.
            this.innerHeight -= this.scrollBar.getTileHeight() + 3;
        }

        BitmapFont font = GameCanvasScreen.fontB;
        font.drawPages(gfx, this.innerX, this.innerY, this.innerWidth, this.innerHeight, alignment, this.scrollMax);
    }

    public final void drawArrows(Graphics gfx, boolean showUp, boolean showDown) {
        if(!this.enabled) {
            return;
        }

        int arrowW = this.scrollBar.getTileWidth();
        int arrowH = this.scrollBar.getTileHeight();
        // Position up arrow one arrow-width to the left of the down arrow.
        int upArrowX = this.left + this.width - 3 - (arrowW << 1);
        int downArrowX = this.left + this.width - 3 - arrowW;
        int arrowY = this.top + this.height - 3 - arrowH;
        // Only draw the arrow that's needed
        if(showUp) {
            this.scrollBar.drawTile(gfx, 2, upArrowX, arrowY);
        }

        if(showDown) {
            this.scrollBar.drawTile(gfx, 0, downArrowX, arrowY);
        }

    }
}
