/*
 * Paints a bordered panel whose text the shared font draws with a vertical scroll offset, plus
 * optional left and right scroll arrows from a tile sheet in its bottom-right corner. setBounds
 * and setScrollPosition store the geometry that paintScrollPanel and paintArrows read. painter
 * must be set and visible must be true before either method draws anything.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel{
    TileSheet painter;
    private int x;
    private int y;
    private int width;
    private int height;
    boolean visible;
    int unusedIndex;
    private int scrollX;
    private int scrollY;
    private int innerX;
    private int innerY;
    private int innerWidth;
    private int innerHeight;

    public static Image makeTranslucent(Image image, int alpha){
        int w = image.getWidth(), h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);

        // Every pixel keeps its RGB bits and gets 0xBF as its alpha byte, so the result is evenly
        // translucent even where the source was fully opaque or fully transparent.
        for(int i=0; i<argb.length; i++)
            argb[i] = (argb[i] & 0x00FFFFFF) | 0xBF000000;

        return Image.createRGBImage(argb, w, h, true);
    }

    public final void setBounds(int x, int y, int width, int height, int scrollWidth){
        this.x = x;
        this.y = y;
        this.width        = width;
        this.height       = height;
        // The extents start at the outer size, already 4 more than the inner height, so the arrow
        // row stays reserved until setScrollPosition stores a smaller scrollY.
        this.scrollX      = width;
        this.scrollY      = height;
    }

    public final void setScrollPosition(int scrollX, int scrollY){
        this.scrollX  = scrollX;
        this.scrollY  = scrollY;
    }

    public final void paintScrollPanel(Graphics g, boolean left, boolean right, int offset){
        if(!visible)
            return;

        GraphicsUtil.fillPanel(g, x, y, width, height, GameView.panelColor);

        this.innerX   = x+2;
        this.innerY   = y+2;
        this.innerWidth    = width  - 4;
        this.innerHeight   = height - 4;
        
        // Leave room for the arrows when the content overflows
        if(scrollY > innerHeight)
            innerHeight   -= (painter.getTileHeight()+3);

        GameView.font.drawScrollable(g, innerX, innerY, innerWidth, innerHeight, offset, scrollY);
    }

    public final void paintArrows(Graphics g, boolean left, boolean right){
        if(!visible)
            return;
        int       width        = painter.getTileWidth();
        int       height       = painter.getTileHeight();
        // The arrows sit 3 px inside the bottom-right corner, with decrement to the left of
        // increment. Example: x 0, width 100 and tiles 8 wide give right0 = 81 and right1 = 89, so
        // the pair ends at 97.
        final int right0        = x + this.width  - 3 - (width << 1);
        final int right1        = x + this.width  - 3 - width;
        final int bottom        = y + this.height - 3 - height;

        // Scroll decrement
            if(left){
                painter.draw(g, 2, right0, bottom);
            }

        // Scroll increment
            if(right)
                painter.draw(g, 0, right1, bottom);
    }
}
