/*
 * Static lookup tables that other classes read directly: base sizes, five-entry float tables
 * paired as X and Y, and a list of frame ids split into six index groups and arranged into a grid
 * of cells.
 */
package com.game.media;

public final class GameTables {
	public static int     baseSize    = 128;
	public static final int[] yOffsets = { -14, -14, 6, -14 };

	/**
	 * Computed once when the class loads: 128 * 0.8 = 102.4, truncated to 102; later changes to
	 * baseSize update neither this nor baseScale.
	 */
	public static final int scaledSize = (int) ((float) baseSize * 0.8F);
	public static int baseScale = baseSize;

    /**
     * Every float table below has five entries, so all of them are indexed by the same position.
     */
    public static final float[] idleScaleX = { 0.00F, 0.75F, 0.00F, 0.75F, 0.62F };
	public static final float[] idleScaleY = { 0.00F, 0.75F, 0.00F, 0.75F, 0.62F };
	public static final float[] jumpScaleX = { 0.00F, 1.50F, 0.00F, 1.50F, 1.25F };
	public static final float[] jumpScaleY = { 0.00F, 1.50F, 0.00F, 1.50F, 1.25F };
	public static final float[] tiltA = { 0.00F, 0.62F, 0.75F, 0.62F, 0.62F };
	public static final float[] tiltB = { 0.62F, 0.62F, 0.75F, 0.62F, 0.62F };
	public static final float[] bendX = { 0.00F, 1.25F, 1.50F, 1.25F, 1.25F };
	public static final float[] bendY = { 1.25F, 1.25F, 1.50F, 1.25F, 1.50F };
	public static final float[] squashX = { 0.75F, 0.62F, 0.75F, 0.00F, 0.62F };
	public static final float[] squashY = { 0.75F, 0.62F, 0.62F, 0.00F, 0.62F };
	public static final float[] stretchX = { 1.50F, 1.25F, 1.25F, 0.00F, 1.25F };
	public static final float[] stretchY = { 1.50F, 1.25F, 1.25F, 0.00F, 1.25F };
	public static final float[] pivotX = { 0.75F, 0.00F, 0.00F, 0.00F, 0.00F };
	public static final float[] pivotY = { 0.75F, 0.75F, 0.00F, 0.00F, 0.00F };
	public static final float[] lungeA = { 1.50F, 0.00F, 0.00F, 0.00F, 0.00F };
	public static final float[] lungeB = { 1.50F, 1.50F, 0.00F, 0.00F, 0.00F };


	/**
	 * Twenty-six ids: the first ten repeat as the next ten, then 208, 209 and 210 appear twice in
	 * a row.
	 */
	public static final int[] frameIds = { 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 55, 115, 118, 56, 110, 172, 173, 174, 176, 175, 208, 209, 210, 208, 209, 210 };

	/**
	 * The six groups cover indices 0 to 25 of frameIds in order with no overlap, so each index
	 * belongs to exactly one group.
	 */
	public static final int[] groupA = { 0, 1, 2, 3, 4 };
	public static final int[] groupB = { 5, 6, 7, 8, 9 };
	public static final int[] groupC = { 10, 11, 12, 13, 14 };
	public static final int[] groupD = { 15, 16, 17, 18, 19 };
	public static final int[] groupE = { 20, 21, 22 };
	public static final int[] groupF = { 23, 24, 25 };

	// Layout table: { group, index into frameIds } per cell; { 6, -1 } marks an empty cell
	public static final int[][][] layout = { { { 0, 2 }, { 0, 3 }, { 1, 5 }, { 1, 6 }, { 1, 7 } }, { { 0, 4 }, { 1, 8 }, { 1, 9 }, { 4, 21 }, { 4, 20 } }, { { 2, 12 }, { 2, 13 }, { 3, 15 }, { 3, 16 }, { 3, 17 } }, { { 2, 14 }, { 3, 18 }, { 3, 19 }, { 5, 24 }, { 5, 23 } }, { { 2, 10 }, { 4, 22 }, { 2, 11 } }, { { 6, -1 }, { 5, 25 }, { 6, -1 } } };
}
