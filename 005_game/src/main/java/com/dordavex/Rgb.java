/*
 * Holds red, green and blue components plus six further integer fields; sameColor matches two
 * instances by the first three.
 */
package com.dordavex;

final class Rgb {
    int red;
    int green;
    int blue;
    int extraD;
    int extraE;
    int extraF;
    int extraG;
    int extraH;
    int extraI;

    // Compares only red, green and blue.
    public final boolean sameColor(Rgb other) {
        if (red == other.red && green == other.green && blue == other.blue) {
            return true;
        }
        return false;
    }
}
