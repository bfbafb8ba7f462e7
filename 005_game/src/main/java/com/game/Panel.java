/*
 * Draws a framed box whose inner area shows the text already wrapped in GameScreen.textFont, and
 * draws the scroll arrows that BitmapFont.drawWrapped requests through paintArrows. setBounds
 * places the panel and setScroll sets the content size; paint insets the text area by 2 pixels
 * and, when the content is taller, reserves a strip for the arrows. Nothing is drawn while enabled
 * is false.
 */
package com.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Rectangular panel with scrollable text content.
public final class Panel {
    private int x;
    private int y;
    private int width;
    private int height;

    // Whether panel is enabled/drawn.
    boolean enabled;

    /**
     * scrollY serves as the total content height passed to drawWrapped.
     */
    private int scrollX;
    private int scrollY;

    // Texture atlas of panel indicator icons.
    SpriteSheet icons;
    int iconGap;

    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;

    // Returns the image with each pixel alpha-ed to 75%.
    public static Image withAlpha(Image img, int dummy) {
        // Every pixel's alpha is replaced by 0xBF, so fully transparent pixels also become 75%
        // opaque.
        int w = img.getWidth();
        int h = img.getHeight();
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = (px[i] & 0xFFFFFF) | 0xBF000000;
        }
        return Image.createRGBImage(px, w, h, true);
    }

    public final void setBounds(int nx, int ny, int nw, int nh, int dummy) {
        this.x = nx;
        this.y = ny;
        this.width = nw;
        this.height = nh;
        // Content size starts equal to the panel size until setScroll replaces it; since that
        // exceeds the inset text height, paint then reserves the arrow strip.
        this.scrollX = nw;
        this.scrollY = nh;
    }

    public final void setScroll(int scrollXIn, int scrollYIn) {
        this.scrollX = scrollXIn;
        this.scrollY = scrollYIn;
    }

    public final void paint(Graphics g, boolean clip, boolean clipUrl, int scrollYIn) {
        if (!enabled) {
            return;
        }
        Draw.drawPanel(g, x, y, width, height, GameScreen.panelStyle);
        contentX = x + 2;
        contentY = y + 2;
        contentWidth = width - 4;
        contentHeight = height - 4;
        if (scrollY > contentHeight) {
            contentHeight -= icons.getCellHeight() + 3;
        }
        // The last paint argument is forwarded as the text alignment.
        GameScreen.textFont.drawWrapped(g, contentX, contentY, contentWidth, contentHeight, scrollYIn, scrollY);
    }

    // Draws the scroll arrows on the panel.
    public final void paintArrows(Graphics g, boolean canScrollUp, boolean canScrollDown) {
        if (!enabled) {
            return;
        }
        int w = icons.getCellWidth();
        int h = icons.getCellHeight();
        // Arrows sit side by side 3 pixels in from the bottom-right corner: with x 0, width 100
        // and 8-pixel cells, the up arrow is at 81 and the down arrow at 89.
        int rightArrowX = (x + width - 3) - (w << 1);
        int downArrowX = (x + width - 3) - w;
        int arrowY = (y + height - 3) - h;
        if (canScrollUp) {
            icons.drawCell(g, 2, rightArrowX, arrowY);
        }
        if (canScrollDown) {
            icons.drawCell(g, 0, downArrowX, arrowY);
        }
    }
}
