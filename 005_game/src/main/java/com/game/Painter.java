package com.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Image and colour drawing helpers.
public final class Painter {
    static {
        // Runs once when Painter is first loaded, before any helper is used.
        new FontSetup(Font.getDefaultFont());
    }

    // Draws an image region, clipping the source rectangle to the image bounds.
    public static void drawRegionClipped(Graphics g, Image img, int imgX, int imgY, int imgW, int imgH, int transform, int destX, int destY, int anchor) {
        // A negative source origin is moved to 0. The width shrinks by the same amount
        // rather than growing.
        if (imgX < 0) {
            imgW += imgX;
            imgX = 0;
        }
        if (imgY < 0) {
            imgH += imgY;
            imgY = 0;
        }
        // The region is trimmed so it never reads past the right or bottom edge of the image.
        if (imgX + imgW > img.getWidth()) {
            imgW = img.getWidth() - imgX;
        }
        if (imgY + imgH > img.getHeight()) {
            imgH = img.getHeight() - imgY;
        }
        g.drawRegion(img, imgX, imgY, imgW, imgH, transform, destX, destY, anchor);
    }

    // Sets the drawing colour from red, green and blue components.
    public static void setColorRgb(Graphics graphics, int r, int g, int b) {
        graphics.setColor(r, g, b);
    }
}
