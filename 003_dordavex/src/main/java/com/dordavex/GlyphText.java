/*
 * Draws strings using a tiled Sprite as the font, where a glyph's frame number is the position of
 * its character in the glyphs string. Text is converted once with toIndices and drawn with
 * drawIndices; setup must provide the Sprite before any measuring or drawing.
 */
package com.dordavex;

import javax.microedition.lcdui.Graphics;

public final class GlyphText {
    private String glyphs;
    private Sprite font;
    private int letterSpacing;

    public GlyphText() {
        this.glyphs = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZ .-/:0123456789");
    }

    public final void setup(Sprite font, String glyphs, int letterSpacing) {
        this.font = font;
        ResourceLoader.loadImage(16, 16);
        this.glyphs = glyphs;
        this.letterSpacing = letterSpacing;
    }

    public final int digitsWidth(int[] glyphIds) {
        return glyphIds.length * this.font.getTileWidth() - this.letterSpacing * (glyphIds.length - 1);
    }

    public final int getLineHeight() {
        return this.font.getTileHeight();
    }

    /**
     * letterSpacing is an overlap between neighbours: for example, tile width 8, spacing 2 and
     * three characters give 24 - 4 = 20 px.
     */
    public final int measure(String text) {
        return text.length() * this.font.getTileWidth() - this.letterSpacing * (text.length() - 1);
    }

    public final int[] toIndices(String text) {
        int textLen = text.length();

        int[] textChars = new int[textLen];

        for(int charIdx = 0; charIdx < textLen; ++charIdx) {
            // A character missing from glyphs maps to -1.
            textChars[charIdx] = this.glyphs.indexOf(text.charAt(charIdx));
        }

        return textChars;
    }

    public final void drawIndices(Graphics gfx, int[] glyphIds, int x, int y) {
        int numGlyphs = glyphIds.length;
        // Each glyph advances by the tile width minus letterSpacing, which matches digitsWidth.
        int letterStep = this.font.getTileWidth() - this.letterSpacing;

        for(int i = 0; i < numGlyphs; ++i) {
            int glyphId = glyphIds[i];
            this.font.drawFrame(gfx, glyphId, x, y, 0, 0);
            x += letterStep;
        }
    }
}
