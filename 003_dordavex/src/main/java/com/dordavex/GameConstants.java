/*
 * Holds shared game tables as static fields: the screen size, float arrays of five entries each,
 * sprite ids split into index groups, and a per-stage table of (group, index) pairs. Only
 * mapHeight is computed, once at class load, and only screenWidth and screenHeight are non-final.
 */
package com.dordavex;

public final class GameConstants {
    /**
     * Other code may overwrite this 240 by 240 default, but mapHeight below does not follow such
     * changes.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 240;

    public static final float[] speedsA = new float[] {
        0.0F, 0.75F, 0.0F, 0.75F, 0.62F
    };
    /**
     * Holds the same five values as speedsA, just as sizesB matches sizesA and ratesD matches
     * ratesC.
     */
    public static final float[] speedsB = new float[] {
        0.0F, 0.75F, 0.0F, 0.75F, 0.62F
    };
    public static final float[] sizesA = new float[] {
        0.0F, 1.5F, 0.0F, 1.5F, 1.25F
    };
    public static final float[] sizesB = new float[] {
        0.0F, 1.5F, 0.0F, 1.5F, 1.25F
    };
    public static final float[] anchorsA = new float[] {
        0.0F, 0.62F, 0.75F, 0.62F, 0.62F
    };
    /**
     * Differs from anchorsA only at index 0; widthsB differs from widthsA at indexes 0 and 4, and
     * ratesB differs from ratesA at index 2.
     */
    public static final float[] anchorsB = new float[] {
        0.62F, 0.62F, 0.75F, 0.62F, 0.62F
    };
    public static final float[] widthsA = new float[] {
        0.0F, 1.25F, 1.5F, 1.25F, 1.25F
    };
    public static final float[] widthsB = new float[] {
        1.25F, 1.25F, 1.5F, 1.25F, 1.5F
    };
    public static final float[] ratesA = new float[] {
        0.75F, 0.62F, 0.75F, 0.0F, 0.62F
    };
    public static final float[] ratesB = new float[] {
        0.75F, 0.62F, 0.62F, 0.0F, 0.62F
    };
    public static final float[] ratesC = new float[] {
        1.5F, 1.25F, 1.25F, 0.0F, 1.25F
    };
    public static final float[] ratesD = new float[] {
        1.5F, 1.25F, 1.25F, 0.0F, 1.25F
    };
    /**
     * Only index 0 is non-zero here and in zoomsC, while zoomsB and zoomsD also set index 1.
     */
    public static final float[] zoomsA = new float[] {
        0.75F, 0.0F, 0.0F, 0.0F, 0.0F
    };
    public static final float[] zoomsB = new float[] {
        0.75F, 0.75F, 0.0F, 0.0F, 0.0F
    };
    public static final float[] zoomsC = new float[] {
        1.5F, 0.0F, 0.0F, 0.0F, 0.0F
    };
    public static final float[] zoomsD = new float[] {
        1.5F, 1.5F, 0.0F, 0.0F, 0.0F
    };

    public static final int[] spriteOffsets = new int[] {
        -14, -14, 6, -14
    };
    /**
     * Uses the literal 240 rather than screenHeight: 240 * 0.65 = 156.0, which the cast turns into
     * 156.
     */
    public static final int mapHeight = (int)(240 * 0.65);
    /**
     * Holds twenty-six ids at indexes 0 to 25; the first ten repeat as entries 10 to 19, and the
     * last six are three ids given twice.
     */
    public static final int[] spriteIds = new int[] {
        55, 115, 118, 56, 110, 172, 173, 174, 176, 175,
        55, 115, 118, 56, 110, 172, 173, 174, 176, 175,
        208, 209, 210, 208, 209, 210
    };

    /**
     * The six group arrays split the indexes 0 to 25 of spriteIds into consecutive runs of five,
     * five, five, five, three and three.
     */
    public static final int[] group0Ids = new int[] {
        0, 1, 2, 3, 4
    };
    public static final int[] group1Ids = new int[] {
        5, 6, 7, 8, 9
    };
    public static final int[] group2Ids = new int[] {
        10, 11, 12, 13, 14
    };
    public static final int[] group3Ids = new int[] {
        15, 16, 17, 18, 19
    };
    public static final int[] group4Ids = new int[] {
        20, 21, 22
    };
    public static final int[] group5Ids = new int[] {
        23, 24, 25
    };

    /**
     * Six rows of (group, index) pairs, the first four rows with five pairs and the last two with
     * three. In each pair the index appears in that group's array, so {4, 21} names index 21 from
     * group4Ids. The one exception is {6, -1}, which names no group above.
     */
    public static final int[][][] stageTable = new int[][][] {
        {
            {
                0, 2
            },
            {
                0, 3
            },
            {
                1, 5
            },
            {
                1, 6
            },
            {
                1, 7
            }
        },
        {
            {
                0, 4
            },
            {
                1, 8
            },
            {
                1, 9
            },
            {
                4, 21
            },
            {
                4, 20
            }
        },
        {
            {
                2, 12
            },
            {
                2, 13
            },
            {
                3, 15
            },
            {
                3, 16
            },
            {
                3, 17
            }
        },
        {
            {
                2, 14
            },
            {
                3, 18
            },
            {
                3, 19
            },
            {
                5, 24
            },
            {
                5, 23
            }
        },
        {
            {
                2, 10
            },
            {
                4, 22
            },
            {
                2, 11
            }
        },
        {
            {
                6, -1
            },
            {
                5, 25
            },
            {
                6, -1
            }
        }
    };
}
