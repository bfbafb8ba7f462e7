/*
 * Draws bitmap text from one packed resource: load parses a charset string, a line height,
 * per-glyph source rectangles and an embedded image, and the draw methods copy glyph rectangles
 * from that image. Text is passed as char arrays whose values are glyph indices into the charset;
 * toIndices produces them from plain strings and toText reverses the mapping. drawTextWithIcons is
 * the shared drawing path, used by the aligned variants and, through them, by drawScrollable.
 * wrapLines must run before drawScrollable, and its cached lines persist until clearLines, so new
 * text needs clearLines first.
 */
package com.PELLATRA;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GlyphFont
{
	private Image sheet;
	int lineHeight = 0;
	/**
	 * One row per glyph index: source x, y, width and height in the sheet, read as unsigned when
	 * drawn; the width also sets the glyph's advance.
	 */
	private short[][] glyphRects = null;
	/**
	 * Added after every glyph advance, so a negative value makes neighbouring glyphs overlap; load
	 * replaces this default.
	 */
	private int spacing = -3;
	public Image barImage;
	
	private int drawX;
	private int drawY;
	/**
	 * When set, drawTextWithIcons still draws the bar but skips the text on frames 4 to 7 of each
	 * 8-frame cycle, so the text blinks.
	 */
	public boolean hidden;
	
	/**
	 * Wrapped lines cached by wrapLines and read by drawScrollable; null means nothing is wrapped
	 * yet.
	 */
	private char[][] lines;
	
	/**
	 * Pixels the wrapped text is shifted up, clamped by drawScrollable between 0 and the overflow
	 * height.
	 */
	int scrollOffset;
	int scrollSpeed; 
	
	
	private String charset;
	
	/**
	 * Any failure while opening or parsing is swallowed, leaving fields as they were. The icon
	 * codes are charset positions, so they match glyph-index text rather than raw characters.
	 */
	public final void load(String aResId, int aSpacing)
	{		
		spacing = aSpacing;
		
		try
		{
			InputStream is = ResourceLoader.openResource(aResId);			
			DataInputStream dis = new DataInputStream(is);
			readData(dis);
			dis.close();
			
			if (barImage == null)
				barImage = ResourceLoader.loadImage(21, 10);
			
			if (GameView.softkeyImage == null)
				GameView.softkeyImage = GameView.loadImage("/softkey.png");			
			
			// The softkey image holds five icons in equal columns; for example, a 60-pixel-wide
			// image gives 12-pixel icons.
			this.iconWidth = GraphicsUtil.getImageWidth(GameView.softkeyImage) / 5;
			this.iconHeight = GraphicsUtil.getImageHeight(GameView.softkeyImage);
			
			bracketCode = charset.indexOf("[");
			key1Code = charset.indexOf("1");
			key2Code = charset.indexOf("2");
			key3Code = charset.indexOf("3");
			key4Code = charset.indexOf("4");
			key5Code = charset.indexOf("5");
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Expected layout: UTF charset, short line height, short glyph count, four shorts per glyph,
	 * then a short byte length followed by that many bytes of encoded image data. hidden is
	 * cleared only when all of it parses.
	 */
	private void readData(DataInputStream dis)
	{
		if (dis == null)
			return;
				
		try
		{
			charset = dis.readUTF();
			lineHeight = dis.readShort();
			
			short count = dis.readShort();
			glyphRects = new short[count][4];
			for (int i = 0; i < count; i++)
			{
				glyphRects[i][0] = dis.readShort();
				glyphRects[i][1] = dis.readShort();
				glyphRects[i][2] = dis.readShort();
				glyphRects[i][3] = dis.readShort();
			}
			
			
			int length = 0;    
	        length = dis.readShort(); 
	        
	        byte  data [] = new byte[length];     
	        // A single read call may return fewer bytes than asked for, so the image data is
	        // read fully.
	        dis.readFully(data, 0, length);    
	        sheet = Image.createImage(data, 0, data.length);			
	        
			hidden = false;
		}
		catch (Exception excep)
		{			
		}		
	}
	
	// "[" followed by 1-5 draws a softkey icon instead of glyphs
	private int bracketCode;
	private int key1Code;
	private int key2Code;
	private int key3Code;
	private int key4Code;
	private int key5Code;
	
	private int iconWidth;
	private int iconHeight;
	
	/**
	 * bar 1 draws a backing bar sized to the text, bar 2 one centred on the screen area, and any
	 * other value draws none. A '[' glyph followed by a 1-5 glyph draws the matching softkey icon
	 * and consumes both glyphs.
	 */
	public final void drawTextWithIcons(Graphics g, char[] glyphs, int x, int y, int bar)
	{
		int len = glyphs.length;
		
		int index = 0;
        int w = measureWidth(glyphs);   
        
        // Half the bar width: the bar spans the text plus 4 pixels on each side, built from the
        // left w and right w pixels of barImage. For example, text width 40 gives w = 24, with
        // pieces at x-4 and x+20 covering x-4 to x+44.
        w = w / 2 + 4;
        int pieceWidth = GraphicsUtil.getImageWidth(barImage);
		int pieceHeight = GraphicsUtil.getImageHeight(barImage);
        
        switch (bar)
		{
			case 1:
			{
				GraphicsUtil.drawRegion(g, barImage, x - 4, y, 0, 0, w, pieceHeight);
				GraphicsUtil.drawRegion(g, barImage, x + w - 4, y, pieceWidth - w, 0, w, pieceHeight);
				break;
			}
			case 2:
			{								
				// The width comes from Tables.panelHeight minus 4 and is split into two halves
				// that meet at the area's horizontal centre.
				int spreadX = Tables.panelHeight - 4;
				GraphicsUtil.drawRegion(g, barImage, (GameView.getAreaWidth() >> 1) - (spreadX >> 1), y, 0, 0, spreadX >> 1, pieceHeight);
				GraphicsUtil.drawRegion(g, barImage, GameView.getAreaWidth() >> 1, y, barImage.getWidth() - (spreadX >> 1), 0, spreadX >> 1, pieceHeight);
				
				break;
			}
			default:
			{
				break;
			}
		}
        
        // Records the text origin, made absolute once the area offset is added at the end.
        drawX = x - 4;
        drawY = y;
        
        if ((GameView.globalFrame & 0x07) > 3 && hidden)
			return;
        
             
        // i counts consumed glyphs while index is the read position; each icon branch advances
        // both an extra step so the digit glyph is not drawn again.
        for (int i = 0; i < len; i++)
        {
        	char l = glyphs[index];
        	
        	if (l == bracketCode)
        	{
        		index++;
        		char next = glyphs[index];
        		
        		// Digit-to-column mapping is not sequential: 1 uses column 0, 4 column 1, 2 column
        		// 2, 3 column 3 and 5 column 4.
        		if (next == key1Code)
        		{
        			GraphicsUtil.drawRegion(g, GameView.softkeyImage, x, y, 0, 0, iconWidth, iconHeight);
        			x += iconWidth + spacing;
        			
        			index++;
        			i++;
        		}
        		else if (next == key2Code)
        		{
        			GraphicsUtil.drawRegion(g, GameView.softkeyImage, x, y, iconWidth << 1, 0, iconWidth, iconHeight);
        			x += iconWidth + spacing;
        			
        			index++;
        			i++;
        		}
        		else if (next == key3Code)
        		{
        			GraphicsUtil.drawRegion(g, GameView.softkeyImage, x, y, iconWidth * 3, 0, iconWidth, iconHeight);
        			x += iconWidth + spacing;
        			
        			index++;
        			i++;
        		}
        		else if (next == key4Code)
        		{
        			GraphicsUtil.drawRegion(g, GameView.softkeyImage, x, y, iconWidth * 1, 0, iconWidth, iconHeight);
        			x += iconWidth + spacing;
        			
        			index++;
        			i++;
        		}
        		else if (next == key5Code)
        		{
        			GraphicsUtil.drawRegion(g, GameView.softkeyImage, x, y, iconWidth << 2, 0, iconWidth, iconHeight);
        			x += iconWidth + spacing;
        			
        			index++;
        			i++;
        		}
        		else
        		{
        			// A '[' not followed by a key digit is drawn as a plain glyph; index already
        			// points past it, so the following glyph is drawn on the next pass.
        			GraphicsUtil.drawRegion(g, sheet, x, y,
							glyphRects[l][0] & 0xFFFF,
							glyphRects[l][1] & 0xFFFF,
							glyphRects[l][2] & 0xFFFF,
							glyphRects[l][3] & 0xFFFF);
        			x += glyphRects[l][2] + spacing;
        		}
        		
        		
        	}
        	else
        	{
        		GraphicsUtil.drawRegion(g, sheet, x, y,
        				glyphRects[l][0] & 0xFFFF,
        				glyphRects[l][1] & 0xFFFF,
        				glyphRects[l][2] & 0xFFFF,
        				glyphRects[l][3] & 0xFFFF);
        		x += glyphRects[l][2] + spacing;
        		
        		index++;
        	}
        }
        
        drawX += GameView.getAreaX();
        drawY += GameView.getAreaY();
	}
		
	
	/**
	 * Stacks glyphs vertically, one per lineHeight - 4 pixels, centred on y. For example, 3 glyphs
	 * with lineHeight 20 step by 16 and start at y - 24.
	 */
	public final void drawCharsAt(Graphics g, char[] glyphs, int x, int y)
	{
		int len = glyphs.length;

		int index = 0;
		
		y = y - (len * (lineHeight - 4) >> 1);
		
		drawX = x;
        drawY = y;
		
        for (int i = 0; i < len; i++)
		{
			char l = glyphs[index];

			GraphicsUtil.drawRegion(g, sheet, x, y,
					glyphRects[l][0] & 0xFFFF,
					glyphRects[l][1] & 0xFFFF,
					glyphRects[l][2] & 0xFFFF,
					glyphRects[l][3] & 0xFFFF);
			
			y += lineHeight - 4;
			
			index++;
		}
        
        drawX += GameView.getAreaX();
        drawY += GameView.getAreaY();
	}
	
	/**
	 * Alignment 2 centres the text in width w, 1 right-aligns it, and any other value leaves it at
	 * x; for example, w = 100 and text width 60 centred gives x + 20.
	 */
	public final void drawAligned(Graphics g, char[] chars, int x, int y, int w, int alignment, int barType)
	{
        int textWidth = measureWidth(chars);	        
		
		switch (alignment)
		{
			case 2:
			{
				x += (w - textWidth) >> 1;							
				break;
			}
			case 1:
			{
				x += w - textWidth;							
				break;
			}
		}
		
		drawTextWithIcons(g, chars, x, y, barType);
	}	
	
	/**
	 * Same as drawAligned, but fetches the text by id and uses the string's chars directly as
	 * glyph indices.
	 */
	public final void drawStringAligned(Graphics g, int strId, int x, int y, int w, int alignment, int barType)
	{
        char[] chars = GameView.getString(strId).toCharArray();
        int textWidth = measureWidth(chars);	        
		
		switch (alignment)
		{
			case 2:
			{
				x += (w - textWidth) >> 1;							
				break;
			}
			case 1:
			{
				x += w - textWidth;							
				break;
			}
		}
		
		drawTextWithIcons(g, chars, x, y, barType);		
	}		
	
	/**
	 * Adds width plus spacing for each glyph and drops the last spacing. For example, widths 8 and
	 * 6 with spacing -3 give 5 + 3 + 3 = 11. An empty array returns -spacing.
	 */
	public final int measureWidth(char[] glyphs)
	{
		int w = 0;
		for (char l : glyphs)
			w += glyphRects[l][2] + spacing;
		
		return w - spacing;
	}
	
	public final int getLineHeight()
	{
		return lineHeight;
	}	
	
	public final void setHidden(boolean flag)
	{
		hidden = flag;
	}	
	
	public final void resetScroll()
	{
		scrollOffset = 0;
		scrollSpeed = 0;		
	}
	
	/**
	 * Needed before wrapLines can wrap new text, because wrapLines returns the cached result while
	 * lines is set.
	 */
	public final void clearLines()
	{
		if (lines != null)
		{
			int linesNum = lines.length;	        
	        
	        for (int i = 0; i < linesNum; i++)	        
	        	lines[i] = null;
	        
	        lines = null;
		}
	}
	
	/**
	 * Returns the wrapped height, lineHeight times the line count, or 0 on an exception. Glyph 0
	 * marks a break point and glyph 1 forces a new line. The first pass only counts lines so the
	 * array can be sized; the second repeats the same walk and copies each line's glyphs.
	 */
	public final int wrapLines(char[] chars, int lineWidth, boolean resetScrollOffset)
	{
		try
		{
			if (lines != null)
				return (lineHeight * lines.length);
						

	
			// Null text yields one null line, so the height is one lineHeight.
			if (chars == null)
			{
				lines = new char[1][];
				return (lineHeight * lines.length);				
			}
	
			// first pass counts the lines, second pass fills them
			int subpass = 0;
						
			int len = chars.length;
			
			while (subpass < 2)
			{
				int lastJoiner = -1;
				int lineStart = 0;
				
	            int xpos = 0;
	            int lineIndex = 0;
	            int spaceCounter = -1;
	            
	            int i;
	            for (i = 0; i < len; i++)
	            {
	            	char l = chars[i];
	            	
	            	// glyph 0 is a break candidate, glyph 1 forces a new line
	            	if (l == 0)
	            		spaceCounter = i;
	            	
	            	if (l == 1)
	            		lastJoiner = 1;
	            	
	            	int lWidth = glyphRects[l][2] + spacing;	            	
	            	
	            	
	                if (lastJoiner == 1)
	                {
	                	// A forced break pushes xpos to the limit so the break test below fires at
	                	// this glyph.
	                	xpos = lineWidth;
	                	spaceCounter = -1;
	                }
	            	
	                xpos += lWidth;	                                


	                // Breaks once xpos + 2 * advance + 1 reaches lineWidth, leaving room for one
	                // more glyph; for example, lineWidth 100 and advance 7 break when xpos reaches
	                // 85.
	                if (xpos + lWidth >= lineWidth - lWidth - 1)
	                {
	                    // With a break point seen, the line ends just before it and the next line
	                    // starts after it, so the break glyph is dropped.
	                    if (spaceCounter != -1)
	                    {
	                        if (subpass == 1)	                        
	                        {
	                            lines[lineIndex] = new char[(spaceCounter - lineStart)];
	                            for (int ivi = 0; ivi < spaceCounter - lineStart; ivi++)
	                            {
	                            	lines[lineIndex][ivi] = chars[lineStart + ivi];
	                            }
	                            lineIndex++;
	                        }
	                        else	                       
	                            lineIndex++;
	                        

	                        i = spaceCounter + 1;	                    
	                        lineStart = spaceCounter + 1;
	                        spaceCounter = -1;
	                    }
	                    else
	                    {
	                        // Without a break point, the line is cut before the current glyph. The
	                        // next line starts at that glyph, or after it when it is a forced
	                        // break, which is then dropped.
	                        if (subpass == 1)	                                                           
	                        {
	                            lines[lineIndex] = new char[i - lineStart];
	                            for (int ivi = 0; ivi < i - lineStart; ivi++)
	                            {
	                            	lines[lineIndex][ivi] = chars[lineStart + ivi];
	                            }
	                            lineIndex++;
	                        }
	                        else	                       
	                            lineIndex++;
	                        

	                        if (lastJoiner == 1)
	                        {
	                            lastJoiner = -1;
	                            lineStart = i + 1;
	                        }
	                        else	                        
	                            lineStart = i;	                       
	                    }
	                    xpos = 0;
	                }
	            }
	            // Glyphs left after the last break form the final line.
	            if (lineStart < i)
	            {
	                if (subpass == 1)	                        
	                {
	                    lines[lineIndex] = new char[(i - lineStart)];
	                    for (int ivi = 0; ivi < i - lineStart; ivi++)
	                    {
	                    	lines[lineIndex][ivi] = chars[lineStart + ivi];
	                    }
	                    lineIndex++;
	                }
	                else	                
	                    lineIndex++;	                
	            }

	            subpass++;
	            if (subpass == 1)
	            {
	                // Sized from the counting pass; the filling pass restarts lineIndex at 0 to
	                // write into it.
	                lines = new char[lineIndex][];
	                
	                if (resetScrollOffset)
	                {	                
	                	scrollOffset = 0;
	                	scrollSpeed = 0;
	                }
	            }
			}
			
			return (lineHeight * lines.length);
		}
		catch (Exception e)
		{
			return 0;
		}
	}


	/**
	 * Draws the cached lines clipped to the w by h box at x, y. textAreaHeight is the full wrapped
	 * height; when it exceeds h, key 6 scrolls down one line, key 1 scrolls up one line, and
	 * arrows show where more text lies. Otherwise the text is centred vertically and scrolling
	 * resets.
	 */
	public final void drawScrollable(Graphics g, int x, int y, int w, int h, int alignment, int textAreaHeight)
	{	
		
		if (lines == null)
			return;
		
		int linesNum = lines.length;
		int lineHeight = this.getLineHeight();
		
		int pageHeight = textAreaHeight - h;
		
		int indent = 0;
		
		// Alignment 4 indents by w / 64, for example 2 pixels for w = 128, and drawAligned then
		// treats it as left alignment.
		if (alignment == 4)
			indent = w >> 6;
		
		if (pageHeight > 0)
		{					
			if (GameView.lastKey == 6)
				scrollSpeed = lineHeight;
			else if (GameView.lastKey == 1)
				scrollSpeed = -(lineHeight);
		}
		else
		{
			y += ((h - textAreaHeight) / 2);
			
			scrollSpeed = 0;
			scrollOffset = 0;
		}

		if (pageHeight > 0)
		{							
			scrollOffset += scrollSpeed;
			
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
				scrollSpeed = 0;
			}
			else if (scrollOffset > pageHeight)
			{
				scrollOffset = pageHeight;
				scrollSpeed = 0;
			}
			
			// Speed is cleared on every call, so one call moves the text by at most one line.
			scrollSpeed = 0;

			// The first flag is set once scrolled away from the top, and the second while the
			// bottom is not yet reached.
			if (scrollOffset == 0)			
				GameView.fontHolder.drawScrollArrows(g, false, true);			
			else if (scrollOffset > 0 && scrollOffset < pageHeight)			
				GameView.fontHolder.drawScrollArrows(g, true, true);			
			else				
				GameView.fontHolder.drawScrollArrows(g, true, false);		
		}		
		
		GraphicsUtil.saveClip(g); 
		GraphicsUtil.setClip(g, x, y, w, h);
		
		for (int i = 0; i < linesNum; i++)
		{                			
			int y2 = y + i * lineHeight - scrollOffset; 
			
			// Lines that are only partly inside the box are drawn too, and the clip trims them.
			if (y2 > (y - lineHeight) &&
					y2 < (y + h))
			{										
				drawAligned(g, lines[i], x + indent, y2, w, alignment, 0x00);				
			}
		}		

		GraphicsUtil.restoreClip(g);		
	}
	
	/**
	 * Converts each character to its charset index. At the first character missing from the
	 * charset, conversion stops and the remaining entries stay 0, which is glyph 0.
	 */
	public final char[] toIndices(String desc)
	{
		int len = desc.length();
        char[] d = new char[len];
        int g;
        for (int j = 0; j < len; j++)
        {
            g = charset.indexOf(desc.substring(j, j + 1));
            if (g != -1)
                d[j] = (char)g;
            else            
                break;
        }		
        
        return d;
	}
	
	/**
	 * Reverses toIndices: each char of the fetched string is taken as a charset index and mapped
	 * back to its character.
	 */
	public final String toText(int strId)
	{
		char[] chars = GameView.getString(strId).toCharArray();
				
        StringBuffer buff = new StringBuffer();
        for (char g : chars)
        {
        	buff.append(charset.substring(g, g + 1));
        }
		
		
		 return buff.toString(); 
	}
	
	public static char[] concat(char[] a, char[] b)
    {
		int aLen = a.length;
        int bLen = b.length;
        char[] c= new char[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

	public static char[] idToChars(int strId)
	{
		return GameView.getString(strId).toCharArray();
	}	
}
