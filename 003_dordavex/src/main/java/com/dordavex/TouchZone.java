package com.dordavex;

/**
 * One rectangle of the main class's screen: zone 0 is the whole screen, zone 1 the centred
 * 240x320 play area. screenWidth and screenHeight record the full screen size at the last layout.
 */
final class TouchZone {
    GameCanvasScreen owner;
    int left;
    int top;
    int width;
    int height;
    int screenWidth;
    int screenHeight;

    /**
     * Every bound stays 0 until setBounds is called.
     */
    TouchZone(GameCanvasScreen owner) {
        this.owner = owner;
    }

    /**
     * The first four values are the zone itself. The last two are always the whole screen, even
     * for zone 1, whose rectangle is smaller.
     */
    void setBounds(int left, int top, int width, int height, int screenWidth, int screenHeight) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }
}
