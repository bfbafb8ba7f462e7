/*
 * Holds shared constant and mutable tables and has no methods. It covers the screen size, a list
 * of tile ids, six slot rows of positions into that list, six groups of pairs, and sixteen
 * five-entry scale tables.
 */
package com.PELLATRA;

public final class Tables
{
	public static int screenWidth = 352;
	
    /**
     * Uses the literal 352 rather than screenWidth, so it stays (int) 228.8 = 228 even if the
     * screen fields change.
     */
    public static final int panelHeight = (int) (352 * 0.65);

    public static int screenHeight = 352;

    public final static int[] frameOffsets = { -12, -14, 6, -4 };

    /**
     * 26 entries: the first ten repeat as entries 10–19, and entries 20–22 repeat as 23–25.
     */
    public static final int[] tileIds = {
            55, 115, 118, 56, 110, 172, 173, 174, 176, 175,
            55, 115, 118, 56, 110, 172, 173, 174, 176, 175,
            208, 209, 210,
            208, 209, 210
    };

    /**
     * Together the six rows list each tileIds position 0–25 exactly once, five per row for rows
     * 1–4 and three for rows 5 and 6.
     */
    public final static int[] slotRow1 = { 0, 1, 2, 3, 4 };
    public final static int[] slotRow2 = { 5, 6, 7, 8, 9 };
    public final static int[] slotRow3 = { 10, 11, 12, 13, 14 };
    public final static int[] slotRow4 = { 15, 16, 17, 18, 19 };
    public final static int[] slotRow5 = { 20, 21, 22 };
    public final static int[] slotRow6 = { 23, 24, 25 };
	
    /**
     * Six groups of five or three pairs. Each second element is a tileIds position from 2 to 25,
     * or -1, which appears only beside a first element of 6.
     */
    public static final int[][][] pairTable = {
	        { 
	        	{ 0, 2 }, { 0, 3 }, 
	        	{ 1, 5 }, { 1, 6 }, { 1, 7 } 
	        },
	        { 
	        	{ 0, 4 }, { 1, 8 }, { 1, 9 }, 
	        	{ 4, 21 }, { 4, 20 } 
	        },
	        { 
	        	{ 2, 12 }, { 2, 13 }, 
	        	{ 3, 15 }, { 3, 16 }, { 3, 17 } 
	        },
	        { 
	        	{ 2, 14 }, { 3, 18 }, { 3, 19 }, 
	        	{ 5, 24 }, { 5, 23 } 
	        },
	        { 
	        	{ 2, 10 }, { 4, 22 }, 
	        	{ 2, 11 } 
	        },
	        { 
	        	{ 6, -1 }, { 5, 25 }, 
	        	{ 6, -1 } 
	        }
	    };
	    
	    // 16 scale tables with 5 entries each
	    public static final float[] poseScales1  = { 0.00f, 0.75f, 0.00f, 0.75f, 0.62f };
	    public static final float[] poseScales2 = { 0.00f, 0.75f, 0.00f, 0.75f, 0.62f };
	    /**
	     * Within each run of four tables, the third and fourth use 1.25 and 1.50 where the first
	     * two use 0.62 and 0.75.
	     */
	    public static final float[] poseScales3 = { 0.00f, 1.50f, 0.00f, 1.50f, 1.25f };
	    public static final float[] poseScales4 = { 0.00f, 1.50f, 0.00f, 1.50f, 1.25f };
	    public static final float[] poseScales5 = { 0.00f, 0.62f, 0.75f, 0.62f, 0.62f };
	    public static final float[] poseScales6 = { 0.62f, 0.62f, 0.75f, 0.62f, 0.62f };
	    public static final float[] poseScales7 = { 0.00f, 1.25f, 1.50f, 1.25f, 1.25f };
	    public static final float[] poseScales8 = { 1.25f, 1.25f, 1.50f, 1.25f, 1.50f };
	    public static final float[] poseScales9 = { 0.75f, 0.62f, 0.75f, 0.00f, 0.62f };
	    public static final float[] poseScales10 = { 0.75f, 0.62f, 0.62f, 0.00f, 0.62f };
	    public static final float[] poseScales11 = { 1.50f, 1.25f, 1.25f, 0.00f, 1.25f };
	    public static final float[] poseScales12 = { 1.50f, 1.25f, 1.25f, 0.00f, 1.25f };
	    public static final float[] poseScales13 = { 0.75f, 0.00f, 0.00f, 0.00f, 0.00f };
	    public static final float[] poseScales14 = { 0.75f, 0.75f, 0.00f, 0.00f, 0.00f };
	    public static final float[] poseScales15  = { 1.50f, 0.00f, 0.00f, 0.00f, 0.00f };
	    public static final float[] poseScales16 = { 1.50f, 1.50f, 0.00f, 0.00f, 0.00f };
}
