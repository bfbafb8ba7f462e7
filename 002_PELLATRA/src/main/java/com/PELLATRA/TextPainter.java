/*
 * Draws fixed-width text from a tile sheet: toIndices maps a string to charset positions, and
 * drawIndices draws one tile per index, overlapping neighbours by spacing pixels. init must run
 * first to set the sheet.
 */
package com.PELLATRA;

import javax.microedition.lcdui.Graphics;

public final class TextPainter
{
    private TileSheet font;
    private String charset = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZ .-/:0123456789"); 
    private int spacing;
    
    public final void init(TileSheet aFont, String aCharset, int aSpacing)
    {
        font = aFont;
        ResourceLoader.loadImage(21, 16);
        charset = aCharset;
        spacing = aSpacing;
    }
    
    /**
     * Tile width times count, minus one overlap per gap; for example, 8-pixel tiles, spacing 1 and
     * 3 tiles give 22. An empty array gives spacing.
     */
    public final int measureIndices(int[] str)
    {
        return (font.getTileWidth() * str.length) - (spacing * (str.length - 1));
    }
    
    public final int getHeight()
	{
		return (font.getTileHeight());
	}
	
    public final int measure(String text)
    {
        return (font.getTileWidth() * text.length()) - (spacing * (text.length() - 1));
    }
    
    /**
     * Characters absent from the charset become -1.
     */
    public final int[] toIndices(String desc)
    {
        int len = desc.length();
        int[] d = new int[len];
        int g;
        for (int j = 0; j < len; j++)
        {
            g = charset.indexOf(desc.charAt(j));
            d[j] = g;
        }
        return d;
    }
    
    public final void drawIndices(Graphics g, int[] str, int x, int y)
    {
        int len = str.length;
        final int a = 0;
        int w = font.getTileWidth() - spacing;
        int c;
        for (int i = 0; i < len; i++)
        {
            c = str[i];
            font.drawPlain(g, c, x, y, a, a);
            x += w;
        }
    }
}
