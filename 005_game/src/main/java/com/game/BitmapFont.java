/*
 * Draws text from a glyph atlas where every text array holds charset positions rather than Unicode
 * characters, as produced by encode or as stored in GameScreen's texts. load reads the charset,
 * glyph rectangles and atlas image through readData, then locates the escape and digit glyphs;
 * every drawing method needs it to have run first. drawAlignedText and drawMessage position a
 * single line and hand it to drawMarkedText, which records the drawn bounds in public fields. For
 * longer text, wrapLines splits and caches lines in wrappedLines, drawWrapped scrolls and clips
 * them through drawAlignedText, and releaseLines clears the cache so new text can be wrapped.
 */
package com.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font renderer with inline glyph escapes and word-wrap support.
public final class BitmapFont {
    // Line height in pixels.
    int lineHeight;
    // Per-char x, y, w, h glyph table.
    private short[][] glyphs;
    // Horizontal inter-char gap in pixels.
    private int spacing;
    // Main glyph atlas image.
    private Image sheet;
    /**
     * Background strip for drawMarkedText; load creates one through ResourceReader only when none
     * has been assigned.
     */
    public Image endCapImage;
    // Position and bounds of last drawn text.
    public int drawX;
    public int drawY;
    public int textWidth;
    public int lineSpan;
    // When set, text is hidden during part of each 8-frame cycle (blinking).
    public boolean scrollable;
    // Word-wrapped line buffers.
    private char[][] wrappedLines;
    // Scroll state for wrapped text.
    int scrollPos;
    int scrollVel;

    // Charset string; char- to index-map.
    private String charset;
    // Soft-key icon sub-image size.
    private int iconW;
    private int iconH;
    /**
     * Charset positions of "[" and of the digits 1 to 5, found in load; drawMarkedText compares
     * text entries with these positions, not with the characters themselves.
     */
    private int escapeChar;

    private int digit1Char;
    private int digit2Char;
    private int digit3Char;
    private int digit4Char;
    private int digit5Char;

    /**
     * Spacing starts at -3, so adjacent glyphs overlap by three pixels until load sets the value
     * passed in.
     */
    public BitmapFont() {
        this.lineHeight = 0;
        this.glyphs = null;
        this.spacing = -3;
    }

    // Loads the font from the named resource and prepares the soft-key icons.
    public final void load(String fntName, int spacingIn) {
        this.spacing = spacingIn;
        // Any exception ends loading silently, so fields set after the failing step keep their
        // previous values.
        try {
            InputStream is = ResourceReader.openResource(fntName);
            DataInputStream dis = new DataInputStream(is);
            readData(dis);
            dis.close();

            if (endCapImage == null) {
                endCapImage = ResourceReader.createImage(21, 10);
            }
            if (GameScreen.softkeyImage == null) {
                GameScreen.softkeyImage = GameScreen.loadImage("/softkey.png");
            }

            // The soft-key image holds five icons side by side, so a 50-pixel-wide image gives
            // iconW 10 and each icon starts at a multiple of 10.
            iconW = Draw.getImageWidth(GameScreen.softkeyImage) / 5;
            iconH = Draw.getImageHeight(GameScreen.softkeyImage);

            // These lookups need charset, so they must follow readData; a character missing from
            // charset yields -1, which no char entry can equal.
            int escIdx = charset.indexOf("[");
            escapeChar = escIdx;
            digit1Char = charset.indexOf("1");
            digit2Char = charset.indexOf("2");
            digit3Char = charset.indexOf("3");
            digit4Char = charset.indexOf("4");
            digit5Char = charset.indexOf("5");
        } catch (Exception ignored) {
        }
    }

    // Reads the font data: charset as UTF string, line height, glyph count,
    // glyph rectangles (x, y, w, h), PNG length and PNG bytes.
    private void readData(DataInputStream dis) {
        if (dis == null) {
            return;
        }
        try {
            charset = dis.readUTF();
            lineHeight = dis.readShort();

            // Glyph rows are indexed by charset position; each holds atlas x, y, width and height.
            int glyphCount = dis.readShort();
            glyphs = new short[glyphCount][4];
            for (int c = 0; c < glyphCount; c++) {
                glyphs[c][0] = dis.readShort();
                glyphs[c][1] = dis.readShort();
                glyphs[c][2] = dis.readShort();
                glyphs[c][3] = dis.readShort();
            }

            int imageLength;
            byte[] data = new byte[(imageLength = dis.readShort())];
            dis.readFully(data, 0, imageLength);
            sheet = Image.createImage(data, 0, data.length);
            // Loading turns blinking off.
            scrollable = false;
        } catch (Exception ignored) {}
    }

    // Draws the text with an optional background (1: fitted to the text, 2: centred on screen).
    // "[" followed by 1 to 5 draws the matching soft-key icon.
    public final void drawMarkedText(Graphics g, char[] text, int x, int y, int align) {
        // textIndex and i advance together; a soft-key escape consumes two entries by advancing
        // both an extra step.
        int textIndex = 0;
        int length = text.length;
        int width = measure(text);
        // Example: a 40-pixel text gives halfWidth 24, so mode 1 draws the left 24 pixels of
        // endCapImage at x - 4 and its right 24 pixels at x + 20, a 48-pixel background with both
        // image ends visible.
        int halfWidth = (width / 2) + 4;
        int endCapWidth = Draw.getImageWidth(endCapImage);
        int endCapHeight = Draw.getImageHeight(endCapImage);

        switch (align) {
            case 1:
                Draw.drawImageRegion(g, endCapImage, x - 4, y, 0, 0, halfWidth, endCapHeight);
                Draw.drawImageRegion(g, endCapImage, x + halfWidth - 4, y, endCapWidth - halfWidth, 0, halfWidth, endCapHeight);
                break;
            case 2:
                // Mode 2 ignores the text width and splits Layout.boxWidth - 4 into two halves
                // either side of the screen centre, again taking the left and right ends of
                // endCapImage.
                int halfSpan = (Layout.boxWidth - 4) >> 1;
                Draw.drawImageRegion(g, endCapImage, (GameScreen.getScreenWidth() >> 1) - halfSpan, y, 0, 0, halfSpan, endCapHeight);
                Draw.drawImageRegion(g, endCapImage, GameScreen.getScreenWidth() >> 1, y, endCapImage.getWidth() - halfSpan, 0, halfSpan, endCapHeight);
                break;
        }

        // Recorded bounds start 4 pixels left of the text and are width + 7 wide; they are set
        // even when blinking hides the glyphs.
        lineSpan = lineHeight;
        drawX = x - 4;
        drawY = y;
        textWidth = width + 4 + 4 - 1;

        // With blinking on, glyphs are skipped while frameCount mod 8 is 4 to 7, so text shows for
        // four frames and hides for four; the background above is still drawn.
        if ((GameScreen.frameCount & 7) > 3 && scrollable) {
            return;
        }

        for (int i = 0; i < length; i++) {
            char ch = text[textIndex];
            if (ch == escapeChar) {
                textIndex++;
                char ch2 = text[textIndex];
                // Icon columns: 1 uses column 0, 4 column 1, 2 column 2, 3 column 3 and 5 column
                // 4; each icon advances x by iconW + spacing.
                if (ch2 == digit1Char) {
                    Draw.drawImageRegion(g, GameScreen.softkeyImage, x, y, 0, 0, iconW, iconH);
                    x += iconW + spacing;
                    textIndex++;
                    i++;
                } else if (ch2 == digit2Char) {
                    Draw.drawImageRegion(g, GameScreen.softkeyImage, x, y, iconW << 1, 0, iconW, iconH);
                    x += iconW + spacing;
                    textIndex++;
                    i++;
                } else if (ch2 == digit3Char) {
                    Draw.drawImageRegion(g, GameScreen.softkeyImage, x, y, iconW * 3, 0, iconW, iconH);
                    x += iconW + spacing;
                    textIndex++;
                    i++;
                } else if (ch2 == digit4Char) {
                    Draw.drawImageRegion(g, GameScreen.softkeyImage, x, y, iconW, 0, iconW, iconH);
                    x += iconW + spacing;
                    textIndex++;
                    i++;
                } else if (ch2 == digit5Char) {
                    Draw.drawImageRegion(g, GameScreen.softkeyImage, x, y, iconW << 2, 0, iconW, iconH);
                    x += iconW + spacing;
                    textIndex++;
                    i++;
                } else {
                    // A "[" not followed by a digit is drawn as an ordinary glyph; textIndex
                    // already points at the next entry, which the following iteration draws.
                    Draw.drawImageRegion(g, sheet, x, y, glyphs[ch][0] & 0xFFFF, glyphs[ch][1] & 0xFFFF, glyphs[ch][2] & 0xFFFF, glyphs[ch][3] & 0xFFFF);
                    x += glyphs[ch][2] + spacing;
                }
            } else {
                Draw.drawImageRegion(g, sheet, x, y, glyphs[ch][0] & 0xFFFF, glyphs[ch][1] & 0xFFFF, glyphs[ch][2] & 0xFFFF, glyphs[ch][3] & 0xFFFF);
                x += glyphs[ch][2] + spacing;
                textIndex++;
            }
        }

        // The recorded position includes GameScreen's offsets, unlike the coordinates used for
        // drawing.
        drawX += GameScreen.getOffsetX();
        drawY += GameScreen.getOffsetY();
    }

    // Draws the text vertically, one glyph per row, centred on y.
    public final void drawScrollText(Graphics g, char[] text, int x, int y) {
        int textIndex = 0;
        int length = text.length;
        int width = measure(text);
        // Rows are lineHeight - 4 apart and the column is centred on y: with lineHeight 14 and
        // five glyphs, rows start at y - 25 and the last is drawn at y + 15.
        int scroll = y - (((lineHeight - 4) * length) >> 1);
        lineSpan = lineHeight;
        drawX = x;
        drawY = scroll;
        textWidth = width + 4 + 4 - 1;

        for (int i = 0; i < length; i++) {
            int ch = text[textIndex];
            Draw.drawImageRegion(g, sheet, x, scroll, glyphs[ch][0] & 0xFFFF, glyphs[ch][1] & 0xFFFF, glyphs[ch][2] & 0xFFFF, glyphs[ch][3] & 0xFFFF);
            scroll += lineHeight - 4;
            textIndex++;
        }

        drawX += GameScreen.getOffsetX();
        drawY += GameScreen.getOffsetY();
    }

    public final void drawAlignedText(Graphics g, char[] text, int x, int y, int width, int align, int which) {
        // align 2 centres and align 1 right-aligns within width, any other value keeps x: a
        // 40-pixel text in width 100 starts at x + 30 or x + 60; which selects drawMarkedText's
        // background mode.
        int textWidth = measure(text);
        if (align == 2) {
            x += (width - textWidth) >> 1;
        } else if (align == 1) {
            x += width - textWidth;
        }
        drawMarkedText(g, text, x, y, which);
    }

    public final void drawMessage(Graphics g, int index, int x, int y, int width, int align, int which) {
        // Stored texts are already charset positions, so they are drawn without encode.
        char[] text = GameScreen.getText(index).toCharArray();
        int textWidth = measure(text);
        if (align == 2) {
            x += (width - textWidth) >> 1;
        } else if (align == 1) {
            x += width - textWidth;
        }
        drawMarkedText(g, text, x, y, which);
    }

    // Encodes string "s" in charset.
    public final char[] encode(String s) {
        // Each result entry is the charset position of the matching character, the form every
        // drawing method expects.
        char[] encoded = new char[s.length()];
        for (int i = 0; i < encoded.length; i++) {
            int idx = charset.indexOf(s.substring(i, i + 1));
            if (idx == -1) {
                break;
            }
            encoded[i] = (char) idx;
        }
        return encoded;
    }

    // Decodes text of num "index".
    public final String decode(int index) {
        // Reverses encode: each stored entry is a charset position turned back into its character.
        char[] encoded = GameScreen.getText(index).toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < encoded.length; i++) {
            int idx = encoded[i];
            sb.append(charset.substring(idx, idx + 1));
        }
        return sb.toString();
    }

    // Combines arrays "a" and "b" and returns resulting array.
    public static char[] concat(char[] a, char[] b) {
        // Copies a then b into a new array; neither input is modified.
        int aLength = a.length;
        int bLength = b.length;
        char[] combined = new char[aLength + bLength];
        for (int i = 0; i < aLength; i++) {
            combined[i] = a[i];
        }
        for (int i = 0; i < bLength; i++) {
            combined[i + aLength] = b[i];
        }
        return combined;
    }

    public static char[] charsOf(int textId) {
        return GameScreen.getText(textId).toCharArray();
    }

    // Returns text width, including inter-char spacing.
    public final int measure(char[] text) {
        // Each glyph adds its width plus spacing and one spacing is removed for the last glyph:
        // widths 5 and 6 with spacing -3 give 8. Empty text returns -spacing. An escape pair
        // counts as the two glyphs "[" and digit, not as an icon.
        int width = 0;
        for (char c : text) {
            width += glyphs[c][2] + spacing;
        }
        return width - spacing;
    }

    // Returns line height.
    public final int getLineHeight() {
        return lineHeight;
    }

    public final void setScrollable(boolean scroll) {
        scrollable = scroll;
    }

    /**
     * Zeroes the velocity and offset that drawWrapped uses for scrolling.
     */
    public final void resetScroll() {
        scrollVel = 0;
        scrollPos = 0;
    }

    /**
     * wrapLines keeps returning the cached lines, so this must be called before different text or
     * a different wrap width can take effect.
     */
    public final void releaseLines() {
        if (wrappedLines != null) {
            int size = wrappedLines.length;
            for (int i = 0; i < size; i++) {
                wrappedLines[i] = null;
            }
            wrappedLines = null;
        }
    }

    /* Splits the text into lines no wider than wrapWidth and returns
     * their total height in pixels. Lines already wrapped are kept
     * until releaseLines() is called.
     */
    public final int wrapLines(char[] text, int wrapWidth, boolean resetScroll) {
        // Glyph index where a line may be broken.
        final char LINEFEED = 0;
        // Glyph index that forces a line break.
        final char FORCE_BREAK = 1;
        int lineLength;
        int word;
        int offset;

        try {
            // Take existing lines if they exist.
            if (wrappedLines != null) {
                // The cached result ignores the new text, width and resetScroll arguments.
                return wrappedLines.length * lineHeight;
            } else if (text == null) {
                // Null text yields one empty line, so the height is one lineHeight.
                wrappedLines = new char[1][0];
                return wrappedLines.length * lineHeight;
            }

            // The first pass counts the lines, the second one stores them in wrappedLines.
            int pass = 0;
            // Both passes run the same scan, so the count from pass 0 matches the slots filled in
            // pass 1.
            int length = text.length;
            while (pass < 2) {
                boolean foundBreak = false;
                int wordBreak = -1;
                int charCount = 0;
                lineLength = 0;
                int c = 0;
                int lineCount = 0;
                for (; c < length; c++) {
                    char ch = text[c];

                    // Remember the last position where the line may be broken.
                    if (ch == LINEFEED) {
                        wordBreak = c;
                    }

                    if (ch == FORCE_BREAK) {
                        foundBreak = true;
                    }

                    // Advance of this glyph.
                    word = glyphs[ch][2] + spacing;

                    // A forced break fills the line so that it wraps here.
                    if (foundBreak) {
                        lineLength = wrapWidth;
                        wordBreak = -1;
                    }

                    // After adding the advance to get L', the test is L' + 2 * advance + 1 >=
                    // wrapWidth, leaving room for about two more glyphs: with wrapWidth 100 and
                    // advances of 5, a line is cut once its length reaches 89.
                    if ((lineLength += word) + word >= wrapWidth - word - 1) {
                        // With a break point, the line ends before it and scanning restarts just
                        // after it.
                        if (wordBreak != -1) {
                            if (pass == 1) {
                                // Copy the line up to the break position.
                                wrappedLines[lineCount] = new char[wordBreak - charCount];
                                for (offset = 0; offset < wordBreak - charCount; ++offset) {
                                    wrappedLines[lineCount][offset] = text[charCount + offset];
                                }
                            }
                            lineCount++;
                            // Skip the break character.
                            c = charCount = wordBreak + 1;
                            wordBreak = -1;
                        } else {
                            if (pass == 1) {
                                // Copy the line up to the current character.
                                wrappedLines[lineCount] = new char[c - charCount];
                                for (offset = 0; offset < c - charCount; ++offset) {
                                    wrappedLines[lineCount][offset] = text[charCount + offset];
                                }
                            }
                            lineCount++;
                            if (foundBreak) {
                                foundBreak = false;
                                // A forced break character is dropped; the line ends before it and
                                // the next starts after it.
                                charCount = c + 1;
                            } else {
                                // Without any break point the line is cut before the current
                                // glyph, which begins the next line.
                                charCount = c;
                            }
                        }
                        lineLength = 0;
                    }
                }
                // Entries after the last cut form the final line; an empty text produces no lines
                // and a height of 0, unlike null text.
                if (charCount < c) {
                    if (pass == 1) {
                        wrappedLines[lineCount] = new char[c - charCount];
                        for (offset = 0; offset < c - charCount; ++offset) {
                            wrappedLines[lineCount][offset] = text[charCount + offset];
                        }
                    }
                    lineCount++;
                }

                pass++;
                // Initialize the wrappedLines.
                if (pass == 1) {
                    // Sized from pass 0's count; pass 1 fills each slot.
                    wrappedLines = new char[lineCount][];
                    // Scroll state is reset only when text is freshly wrapped, not when cached
                    // lines are returned.
                    if (resetScroll) {
                        scrollPos = 0;
                        scrollVel = 0;
                    }
                }
            }
            return wrappedLines.length * lineHeight;
        } catch (Exception e) {
            // Any exception, such as an entry beyond the glyph table, yields height 0.
            return 0;
        }
    }

    /**
     * Draws the cached lines clipped to the wrapWidth by wrapHeight box and scrolled by scrollPos;
     * scrollHeight is the full content height. Does nothing before wrapLines has run.
     */
    public final void drawWrapped(Graphics g, int x, int y, int wrapWidth, int wrapHeight, int alignment, int scrollHeight) {
        if (wrappedLines == null) {
            return;
        }
        int lineCount = wrappedLines.length;
        int height = lineHeight;
        // Positive only when the content is taller than the box; the excess is the furthest
        // scrollPos can go.
        int scrollRange = scrollHeight - wrapHeight;
        int alignOffset = 0;
        if (alignment == 4) {
            // Alignment 4 matches neither centring nor right alignment in drawAlignedText, so
            // lines are left-aligned and inset by wrapWidth / 64, e.g. 2 pixels for 128.
            alignOffset = wrapWidth >> 6;
        }
        if (scrollRange > 0) {
            // A held key changes scrollVel by 256 per frame while its magnitude is under 1024, -2
            // moving further down the content and -1 back up; otherwise a non-zero dragSpeed sets
            // it to dragSpeed * 128.
            if (GameScreen.scrollKey == -2) {
                if (scrollVel < 1024) {
                    scrollVel += 256;
                }
            } else if (GameScreen.scrollKey == -1) {
                if (scrollVel > -1024) {
                    scrollVel -= 256;
                }
            } else if (GameScreen.dragSpeed != 0) {
                scrollVel = GameScreen.dragSpeed << 7;
            }
        } else {
            // Content that fits is centred vertically: a 60-pixel text in a 100-pixel box starts
            // 20 pixels lower.
            y += (wrapHeight - scrollHeight) / 2;
            scrollVel = 0;
            scrollPos = 0;
        }
        if (scrollRange > 0) {
            // scrollVel carries 8 fractional bits and loses 128 per frame: from 1024 the position
            // moves 4, 3, 3, 2, 2, 1, 1 pixels, 16 in total, before stopping.
            scrollPos += scrollVel >> 8;
            if (scrollVel > 0) {
                scrollVel -= 128;
            } else if (scrollVel < 0) {
                scrollVel += 128;
            } else {
                scrollVel = 0;
            }
            // Clamping to 0..scrollRange also stops any motion at the ends.
            if (scrollPos < 0) {
                scrollPos = 0;
                scrollVel = 0;
            } else if (scrollPos > scrollRange) {
                scrollPos = scrollRange;
                scrollVel = 0;
            }
            // At the top only the down arrow is shown, at the bottom only the up arrow, otherwise
            // both.
            if (scrollPos == 0) {
                GameScreen.scrollPanel.paintArrows(g, false, true);
            } else if (scrollPos <= 0 || scrollPos >= scrollRange) {
                GameScreen.scrollPanel.paintArrows(g, true, false);
            } else {
                GameScreen.scrollPanel.paintArrows(g, true, true);
            }
        }
        // The clip is saved and restored around the lines so callers keep their own clip.
        Draw.pushClip(g);
        Draw.setClipRectOffset(g, x, y, wrapWidth, wrapHeight);
        for (int i = 0; i < lineCount; ++i) {
            int lineY = y + (i * height) - scrollPos;
            // Only lines overlapping the box are drawn, with background mode 0, which draws no
            // background.
            if (lineY > (y - height) && lineY < y + wrapHeight) {
                drawAlignedText(g, wrappedLines[i], x + alignOffset,
                        lineY, wrapWidth, alignment, 0);
            }
        }
        Draw.popClip(g);
    }
}
