/*
 * Draws text from a glyph sheet whose layout is read from a binary resource. Every text array
 * holds indices into the loaded character set, not Unicode characters. load must run before any
 * drawing: it fills the glyph rectangles, line height and sheet image, and it finds the indices of
 * '[' and the digits that mark inline soft-key icons. measure supplies widths for alignment in
 * drawText, drawCharsBoxed and drawStringId. wrapText splits text into lines cached in pages, and
 * drawPages scrolls and draws them through drawCharsBoxed; scrollOffset and scrollVelocity carry
 * over between frames, and pages stays cached until clearPages.
 */
package com.dordavex;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Pixel height of one wrapped line as read from the font data; wrapText multiplies it by the
     * line count to get content height, and drawChars steps by it less 4.
     */
    int lineHeight;
    /**
     * One entry per glyph index, each holding sheet x, sheet y, width and height as read from the
     * file; drawing masks them to unsigned, and entry 2 plus spacing is the horizontal advance.
     */
    private short[][] glyphRects;
    /**
     * Pixels added after each glyph or icon; a negative value makes neighbours overlap, and
     * measure removes the one added after the last glyph.
     */
    private int spacing;
    private Image sheet;
    /**
     * Panel image drawn behind the text when drawText gets alignment 1 or 2; load supplies a
     * default only if none was set beforehand.
     */
    public Image background;
    /**
     * Position of the last drawn text, first stored in local coordinates and then shifted by the
     * zone's left and top offsets at the end of drawText and drawChars.
     */
    private int cursorX;
    private int cursorY;
    /**
     * When true, drawText skips the glyphs in four of every eight frames; a successful readData
     * clears it.
     */
    public boolean hidden;
    /**
     * Wrapped lines produced by wrapText, each a copied slice of glyph indices; null means no wrap
     * is cached.
     */
    private char[][] pages;
    /**
     * Pixels the wrapped text is scrolled up by in drawPages, kept between 0 and the overflow
     * height.
     */
    int scrollOffset;
    /**
     * Scroll speed in 1/256 pixel units per frame; drawPages adds velocity >> 8 to scrollOffset
     * each call.
     */
    int scrollVelocity;
    private String charSet;
    private int iconWidth;
    private int iconHeight;
    /**
     * Glyph indices of '[' and of the digits 1 to 5 in charSet, or -1 when a character is absent;
     * text entries are chars and never negative, so -1 never matches.
     */
    private int bracketIndex;
    private int digit1Index;
    private int digit2Index;
    private int digit3Index;
    private int digit4Index;
    private int digit5Index;

    public BitmapFont() {
        this.lineHeight = 0;
        this.glyphRects = null;
        // The -3 is only a starting value; load replaces it with its argument.
        this.spacing = -3;
    }

    /**
     * Reads the font file at path, then prepares the shared soft-key icon data. Any exception is
     * swallowed, so a failure partway through keeps whatever fields were already set. If charSet
     * stays null, the indexOf calls throw into the same catch.
     */
    public final void load(String path, int spacing) {
        this.spacing = spacing;

        try {
            InputStream input = ResourceLoader.openResource(path);
            DataInputStream dataIn = new DataInputStream(input);
            this.readData(dataIn);
            dataIn.close();
            if(this.background == null) {
                this.background = ResourceLoader.loadImage(16, 10);
            }


            // softKeyBar is a static shared by every font, so only the first font that finds it
            // null loads it.
            if(GameCanvasScreen.softKeyBar == null) {
                GameCanvasScreen.softKeyBar = GameCanvasScreen.loadImage("/softkey.png");
            }

            // The soft-key strip holds five icons side by side, so each is one fifth of its width;
            // drawText picks an icon by a multiple of iconWidth.
            this.iconWidth = Draw.imageWidth(GameCanvasScreen.softKeyBar) / 5;
            this.iconHeight = Draw.imageHeight(GameCanvasScreen.softKeyBar);
            this.bracketIndex = this.charSet.indexOf("[");
            this.digit1Index = this.charSet.indexOf("1");
            this.digit2Index = this.charSet.indexOf("2");
            this.digit3Index = this.charSet.indexOf("3");
            this.digit4Index = this.charSet.indexOf("4");
            this.digit5Index = this.charSet.indexOf("5");
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Stream layout: a UTF string of the characters in glyph order, a short line height, a short
     * glyph count, four shorts per glyph, then a short byte length followed by that many bytes of
     * encoded image. The length is a signed short, so a value above 32767 reads as negative and
     * ends in the swallowed exception.
     */
    private void readData(DataInputStream dataIn) {
        if(dataIn == null) {
            return;
        }

        try {
            this.charSet = dataIn.readUTF();
            this.lineHeight = dataIn.readShort();
            short glyphCount = dataIn.readShort();
            this.glyphRects = new short[glyphCount][4];

            for(short glyphIndex = 0; glyphIndex < glyphCount; ++glyphIndex) {
                this.glyphRects[glyphIndex][0] = dataIn.readShort();
                this.glyphRects[glyphIndex][1] = dataIn.readShort();
                this.glyphRects[glyphIndex][2] = dataIn.readShort();
                this.glyphRects[glyphIndex][3] = dataIn.readShort();
            }

            byte[] imageData = new byte[dataIn.readShort()];
            dataIn.readFully(imageData, 0, imageData.length);
            this.sheet = Image.createImage(imageData, 0, imageData.length);
            // Reached only when the whole stream parsed.
            this.hidden = false;
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Draws a glyph-index array left to right from x. Alignment 1 draws a background panel sized
     * to the text, 2 draws a fixed-width panel centered on the zone, and any other value draws
     * none; no alignment value moves the text itself. An entry equal to '[' followed by a digit 1
     * to 5 draws a soft-key icon in place of those two entries.
     */
    public final void drawText(Graphics gfx, char[] textChars, int x, int y, int alignment) {
        int rowIndex = 0;
        // Measure the text so the background panel can be sized to it.
        int charTotal = textChars.length;
        int textW = this.measure(textChars);
        // Half the panel width including a 4 px margin; for example, textW 40 gives 24, so the
        // panel runs from x - 4 to x + 44.
        int halfW = textW / 2 + 4;
        int bgWidth = Draw.imageWidth(this.background);
        int boxHeight = Draw.imageHeight(this.background);

        switch(alignment) {
            // Draw the background panel in two halves around the text.
            case 1:
                Draw.drawImageRegionAt(gfx, this.background, x - 4, y, 0, 0, halfW, boxHeight);
                // The right half is taken from the right end of the background image, so the
                // panel's two ends come from the image's two ends and only its middle is left out.
                Draw.drawImageRegionAt(gfx, this.background, x + halfW - 4, y, bgWidth - halfW, 0, halfW, boxHeight);
                break;
            // Draw a panel mapHeight - 4 wide, split in two halves around getZoneWidth() / 2.
            case 2:
                int panelWidth = GameConstants.mapHeight - 4;
                Draw.drawImageRegionAt(gfx, this.background, (GameCanvasScreen.getZoneWidth() >> 1) - (panelWidth >> 1), y, 0, 0, panelWidth >> 1, boxHeight);
                Draw.drawImageRegionAt(gfx, this.background, GameCanvasScreen.getZoneWidth() >> 1, y, this.background.getWidth() - (panelWidth >> 1), 0, panelWidth >> 1, boxHeight);
            // Case 2 falls through to here, which only breaks.
            default:
                break;
            }

        this.cursorX = x - 4;
        this.cursorY = y;

        // Blink toggle — if the blink phase is past 3 and the blink flag is set,
        // skip drawing this frame to create the flash effect.
        if((GameCanvasScreen.frameTotal & 7) > 3 && this.hidden) {
            // The panel was drawn before this check, so during the hidden phase it stays on screen
            // without its text.
            return;
        }

        // step counts consumed entries while rowIndex indexes the array; the icon branches add an
        // extra step because they consume both the bracket and the digit.
        for(int step = 0; step < charTotal; ++step) {
            char textChar;

            // Process each character: handle control codes first, then draw normal glyphs.
            if((textChar = textChars[rowIndex]) == this.bracketIndex) {
                // '[' triggers an inline icon (button / key hint).
                ++rowIndex;
                char iconChar;
                // Check which digit follows the bracket — each digit picks a different icon.
                if((iconChar = textChars[rowIndex]) == this.digit1Index) {
                    Image icons = GameCanvasScreen.softKeyBar;
                    int iconCount = this.iconWidth;
                    // The digits select strip columns 1→0, 4→1, 2→2, 3→3 and 5→4, each iconWidth
                    // wide; the icon advances x like a glyph, by its width plus spacing.
                    Draw.drawImageRegionAt(gfx, icons, x, y, 0, 0, this.iconWidth, this.iconHeight);
                    x += this.iconWidth + this.spacing;
                    ++rowIndex;
                    ++step;
                } else if(iconChar == this.digit2Index) {
                    Draw.drawImageRegionAt(gfx, GameCanvasScreen.softKeyBar, x, y, this.iconWidth << 1, 0, this.iconWidth, this.iconHeight);
                    x += this.iconWidth + this.spacing;
                    ++rowIndex;
                    ++step;
                } else if(iconChar == this.digit3Index) {
                    Draw.drawImageRegionAt(gfx, GameCanvasScreen.softKeyBar, x, y, this.iconWidth * 3, 0, this.iconWidth, this.iconHeight);
                    x += this.iconWidth + this.spacing;
                    ++rowIndex;
                    ++step;
                } else if(iconChar == this.digit4Index) {
                    Draw.drawImageRegionAt(gfx, GameCanvasScreen.softKeyBar, x, y, this.iconWidth, 0, this.iconWidth, this.iconHeight);
                    x += this.iconWidth + this.spacing;
                    ++rowIndex;
                    ++step;
                } else if(iconChar == this.digit5Index) {
                    Draw.drawImageRegionAt(gfx, GameCanvasScreen.softKeyBar, x, y, this.iconWidth << 2, 0, this.iconWidth, this.iconHeight);
                    x += this.iconWidth + this.spacing;
                    ++rowIndex;
                    ++step;
                } else {
                    // Not a special icon — draw the character normally
                    Draw.drawImageRegionAt(gfx, this.sheet, x, y, this.glyphRects[textChar][0] & '\uffff', this.glyphRects[textChar][1] & '\uffff', this.glyphRects[textChar][2] & '\uffff', this.glyphRects[textChar][3] & '\uffff');
                    // rowIndex has already moved past the bracket, so the entry after it is drawn
                    // on the next step as an ordinary glyph.
                    x += this.glyphRects[textChar][2] + this.spacing;
                }
            } else {
                // Normal character — just draw it and advance.
                Draw.drawImageRegionAt(gfx, this.sheet, x, y, this.glyphRects[textChar][0] & '\uffff', this.glyphRects[textChar][1] & '\uffff', this.glyphRects[textChar][2] & '\uffff', this.glyphRects[textChar][3] & '\uffff');
                x += this.glyphRects[textChar][2] + this.spacing;
                ++rowIndex;
            }
        }

        // The cursor ends at the panel's top-left corner, x - 4 and y, in screen coordinates.
        this.cursorX += GameCanvasScreen.getZoneLeft();
        this.cursorY += GameCanvasScreen.getZoneTop();
    }

    /**
     * Draws the glyphs as a vertical column centered on y, each lineHeight - 4 below the previous
     * one; for example, 5 glyphs with lineHeight 14 start at y - 25. Icon codes and panels are not
     * handled here.
     */
    public final void drawChars(Graphics gfx, char[] textChars, int x, int y) {
        int charIndex = 0;
        int charLen = textChars.length;
        int startY = y - (charLen * (this.lineHeight - 4) >> 1);
        this.cursorX = x;
        this.cursorY = startY;

        for(int charIndex2 = 0; charIndex2 < charLen; ++charIndex2) {
            char textChar = textChars[charIndex];
            Draw.drawImageRegionAt(gfx, this.sheet, x, startY, this.glyphRects[textChar][0] & '\uffff', this.glyphRects[textChar][1] & '\uffff', this.glyphRects[textChar][2] & '\uffff', this.glyphRects[textChar][3] & '\uffff');
            startY += this.lineHeight - 4;
            ++charIndex;
        }

        this.cursorX += GameCanvasScreen.getZoneLeft();
        this.cursorY += GameCanvasScreen.getZoneTop();
    }

    /**
     * Places text inside a box of boxWidth: alignment 2 centers it, 1 right-aligns it, and any
     * other value keeps x. For example, boxWidth 100 and textW 40 shift x by 30 or 60. The last
     * argument goes to drawText as its panel mode, so drawPages, which passes 0, gets no panel.
     */
    public final void drawCharsBoxed(Graphics gfx, char[] textChars, int x, int y, int boxWidth, int alignment, int spacingY) {
        int textW = this.measure(textChars);
        if(alignment == 2) {
            // Subtraction binds before >>, so this is (boxWidth - textW) halved and rounded toward
            // negative infinity.
            x += boxWidth - textW >> 1;
        } else if(alignment == 1) {
            x += boxWidth - textW;
        }

        this.drawText(gfx, textChars, x, y, spacingY);
    }

    /**
     * Same placement as drawCharsBoxed, but the text comes from GameCanvasScreen.getText, whose
     * characters are used directly as glyph indices.
     */
    public final void drawStringId(Graphics gfx, int textId, int x, int y, int boxWidth, int alignment, int spacingY) {
        char[] textChars = GameCanvasScreen.getText(textId).toCharArray();
        int textW = this.measure(textChars);
        if(alignment == 2) {
            x += boxWidth - textW >> 1;
        } else if(alignment == 1) {
            x += boxWidth - textW;
        }

        this.drawText(gfx, textChars, x, y, spacingY);
    }

    /**
     * Sums each glyph width plus spacing, then removes the trailing spacing; for example, widths
     * 5, 6 and 4 with spacing -1 give 12 + 1 = 13. An empty array returns -spacing. Icon codes are
     * measured as their bracket and digit glyphs, not as icons.
     */
    public final int measure(char[] textChars) {
        int width = 0;
        char[] chars = textChars;
        int count = textChars.length;
        int index = 0;

        while(index < count) {
            char textChar = chars[index];
            width += this.glyphRects[textChar][2] + this.spacing;
            ++index;
        }

        return width - this.spacing;
    }

    /**
     * Stops any scroll motion and returns to the top; the cached pages stay.
     */
    public final void reset() {
        this.scrollOffset = 0;
        this.scrollVelocity = 0;
    }

    /**
     * Drops the cached wrap so the next wrapText call wraps its new argument.
     */
    public final void clearPages() {
        if(this.pages != null) {
            int pageCount = this.pages.length;

            for(int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
                this.pages[pageIndex] = null;
            }

            this.pages = null;
        }

    }

    /**
     * Splits glyph indices into lines that fit maxWidth and returns their total height, lineHeight
     * times the line count. It makes two passes over the text: pass 0 only counts lines, pages is
     * then sized, and pass 1 copies each line. When a line overflows, the last entry with index 0
     * becomes the wrap point and is dropped; an entry with index 1 always ends the line and is
     * dropped. Any exception, such as an index outside glyphRects, returns 0.
     */
    public final int wrapText(char[] textChars, int maxWidth, boolean resetScroll) {
        try {
            if(this.pages != null) {
                // A cached wrap takes priority: the new text and maxWidth are ignored until
                // clearPages.
                return this.lineHeight * this.pages.length;
            } else if(textChars == null) {
                // Null text yields a single empty line.
                this.pages = new char[1][0];
                return this.lineHeight * this.pages.length;
            } else {
                int pass = 0;
                int charLen = textChars.length;

                while(true) {
                    char textChar;
                    if(pass >= 2) {
                        break;
                    }

                    int lastSpaceIdx = -1;
                    int forcedBreak = -1;
                    int lineStartIdx = 0;
                    int textWidth = 0;
                    int charIdx = 0;
                    int pageIdx = 0;

                    while(charIdx < charLen) {
                        if((textChar = textChars[charIdx]) == 0) {
                            // A later index-0 entry replaces an earlier one, so the wrap uses the
                            // last one before the overflow.
                            forcedBreak = charIdx;
                        }

                        if(textChar == 1) {
                            lastSpaceIdx = 1;
                        }

                        int glyphWidth = this.glyphRects[textChar][2] + this.spacing;
                        if(lastSpaceIdx == 1) {
                            // Setting textWidth to maxWidth makes the overflow test below fire on
                            // this entry, and clearing forcedBreak makes the cut fall here rather
                            // than at an earlier break.
                            textWidth = maxWidth;
                            forcedBreak = -1;
                        }

                        // Fires when the new width, plus two more advances of this glyph and 1 px,
                        // reaches maxWidth; for example, maxWidth 100 and an advance of 5 trip
                        // once textWidth reaches 89.
                        if((textWidth += glyphWidth) + glyphWidth >= maxWidth - glyphWidth - 1) {
                            if(forcedBreak != -1) {
                                // Break the line after the last character with index 0.
                                if(pass == 1) {
                                    this.pages[pageIdx] = new char[forcedBreak - lineStartIdx];

                                    for(int copyIdx = 0; copyIdx < forcedBreak - lineStartIdx; ++copyIdx) {
                                        this.pages[pageIdx][copyIdx] = textChars[lineStartIdx + copyIdx];
                                    }

                                    ++pageIdx;
                                } else {
                                    ++pageIdx;
                                }

                                // The next line starts just after the break entry; the ++charIdx
                                // below then resumes scanning one entry further on, with textWidth
                                // back at 0.
                                charIdx = lineStartIdx = forcedBreak + 1;
                                forcedBreak = -1;
                            } else {
                                // No such break point — cut the line at the current position.
                                if(pass == 1) {
                                    // With no break point, the current entry starts the next line,
                                    // so the overflowing glyph is kept; only an index-1 entry is
                                    // skipped.
                                    this.pages[pageIdx] = new char[charIdx - lineStartIdx];

                                    for(int copyIdx = 0; copyIdx < charIdx - lineStartIdx; ++copyIdx) {
                                        this.pages[pageIdx][copyIdx] = textChars[lineStartIdx + copyIdx];
                                    }

                                    ++pageIdx;
                                } else {
                                    ++pageIdx;
                                }

                                if(lastSpaceIdx == 1) {
                                    lastSpaceIdx = -1;
                                    lineStartIdx = charIdx + 1;
                                } else {
                                    lineStartIdx = charIdx;
                                }
                            }

                            textWidth = 0;
                        }

                        ++charIdx;
                    }

                    if(lineStartIdx < charIdx) {
                        // Some text left over at the end — save the final chunk as the last line.
                        if(pass == 1) {
                            this.pages[pageIdx] = new char[charIdx - lineStartIdx];

                            for(int copyIdx = 0; copyIdx < charIdx - lineStartIdx; ++copyIdx) {
                                this.pages[pageIdx][copyIdx] = textChars[lineStartIdx + copyIdx];
                            }

                            ++pageIdx;
                        } else {
                            ++pageIdx;
                        }
                    }

                    ++pass;
                    if(pass == 1) {
                        // After counting, allocates exactly as many lines as pass 1 will fill; the
                        // optional scroll reset happens here, once per new wrap.
                        this.pages = new char[pageIdx][];
                        if(resetScroll) {
                            this.scrollOffset = 0;
                            this.scrollVelocity = 0;
                        }
                    }
                }

                return this.lineHeight * this.pages.length;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Draws the cached lines clipped to the given rectangle and scrolls them when contentHeight
     * exceeds height. Each call is one frame: it reads GameCanvasScreen.lastKeyCode, applies
     * momentum, draws arrows through GameCanvasScreen.textPanel, then draws the lines. Content
     * that fits is centered vertically, with scrolling zeroed.
     */
    public final void drawPages(Graphics gfx, int x, int y, int width, int height, int alignment, int contentHeight) {
        if(this.pages == null) {
            return;
        }

        int lineCount = this.pages.length;
        int rowHeight = this.lineHeight;
        int overflow = contentHeight - height;
        int indent = 0;
        if(alignment == 4) {
            // Alignment 4 adds an indent of width / 64, for example 2 px at width 128;
            // drawCharsBoxed treats 4 as left-aligned.
            indent = width >> 6;
        }

        if(overflow > 0) {
            // Key codes -6 and -1 push the scroll speed one way or the other.
            if(GameCanvasScreen.lastKeyCode == -6) {
                // Each call that sees this code adds 256 while the speed is below 1024; the other
                // code mirrors this downward.
                if(this.scrollVelocity < 1024) {
                    this.scrollVelocity += 256;
                }
            } else if(GameCanvasScreen.lastKeyCode == -1) {
                if(this.scrollVelocity > -1024) {
                    this.scrollVelocity -= 256;
                }
            }
        } else {
            // Content fits on one screen — just center it, no scrolling needed.
            y += (height - contentHeight) / 2;
            this.scrollVelocity = 0;
            this.scrollOffset = 0;
        }

        if(overflow > 0) {
            // Apply velocity to scroll position, slowly decaying the scroll speed.
            this.scrollOffset += this.scrollVelocity >> 8;
            // After the move by velocity >> 8, the speed decays by 128 per call toward 0. Velocity
            // 1024 moves 4 px and becomes 896, and a single 256 push moves 1 px and then stops.
            // The shift rounds negative values down, so -128 still moves 1 px.
            if(this.scrollVelocity > 0) {
                this.scrollVelocity -= 128;
            } else if(this.scrollVelocity < 0) {
                this.scrollVelocity += 128;
            } else {
                this.scrollVelocity = 0;
            }

            // Clamp the scroll so we never go past the top or bottom of the content.
            if(this.scrollOffset < 0) {
                this.scrollOffset = 0;
                this.scrollVelocity = 0;
            } else if(this.scrollOffset > overflow) {
                this.scrollOffset = overflow;
                this.scrollVelocity = 0;
            }

            // Tell the scroll panel whether we're at the top, middle, or bottom
            // so it knows which scroll arrows to show.
            if(this.scrollOffset == 0) {
                GameCanvasScreen.textPanel.drawArrows(gfx, false, true);
            } else if(this.scrollOffset > 0 && this.scrollOffset < overflow) {
                GameCanvasScreen.textPanel.drawArrows(gfx, true, true);
            } else {
                GameCanvasScreen.textPanel.drawArrows(gfx, true, false);
            }
        }

        // Clip drawing to the text panel area so lines don't bleed outside.
        Draw.pushClip(gfx);
        Draw.clipRectOffset(gfx, x, y, width, height);

        // Draw each line offset by the current scroll position, skipping lines outside the visible area.
        for(int line = 0; line < lineCount; ++line) {
            int lineY;
            // Keeps every line that overlaps the visible band, including partly visible lines at
            // either edge, which the clip then trims.
            if((lineY = y + line * rowHeight - this.scrollOffset) > y - rowHeight && lineY < y + height) {
                this.drawCharsBoxed(gfx, this.pages[line], x + indent, lineY, width, alignment, 0);
            }
        }

        // Restores the clip saved by pushClip before the loop; the two calls must stay paired.
        Draw.popClip(gfx);
    }

    /**
     * Converts a string to glyph indices by finding each character in charSet. The loop stops at
     * the first character not found, which leaves that slot and every later slot at index 0.
     */
    public final char[] toIndices(String text) {
        int textLen = text.length();
        char[] textChars = new char[textLen];

        int indexInCharSet;
        for(int charIdx = 0; charIdx < textLen && (indexInCharSet = this.charSet.indexOf(text.substring(charIdx, charIdx + 1))) != -1; ++charIdx) {
            textChars[charIdx] = (char)indexInCharSet;
        }

        return textChars;
    }

    /**
     * Reverse of the index mapping for localized text: each entry from getText is an index into
     * charSet and is turned back into its character; an index beyond charSet makes substring
     * throw.
     */
    public final String getString(int textId) {
        char[] textChars = GameCanvasScreen.getText(textId).toCharArray();
        StringBuffer buffer = new StringBuffer();
        char[] chars = textChars;
        int charLen = textChars.length;
        int charOffset = 0;

        while(charOffset < charLen) {
            char textChar = chars[charOffset];
            buffer.append(this.charSet.substring(textChar, textChar + 1));
            ++charOffset;
        }

        return buffer.toString();
    }

    /**
     * Returns a new array holding first followed by second; neither input is changed.
     */
    public static char[] concat(char[] first, char[] second) {
        int firstLen = first.length;
        int secondLen = second.length;
        char[] joined = new char[firstLen + secondLen];
        System.arraycopy(first, 0, joined, 0, firstLen);
        System.arraycopy(second, 0, joined, firstLen, secondLen);
        return joined;
    }
}
