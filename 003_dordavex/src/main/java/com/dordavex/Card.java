package com.dordavex;

/**
 * An item on mini-game D's board, or a card describing items. groupA is the shape and groupB the
 * colour, -1 meaning any. kind is 0 for a plain item (on a card: any kind), 1 for one that moves
 * and 2 for one that blinks. Positions and speeds are 8.8 fixed point, relative to baseX, baseY.
 */
final class Card {
    int groupA;
    int groupB;
    int kind;
    int baseX;
    int baseY;
    int posX;
    int posY;
    int velX;
    int velY;

    /**
     * The defaults describe any shape, any colour and any kind, so a new card read as a
     * description fits every item.
     */
    Card() {
        this.groupA = -1;
        this.groupB = -1;
        this.kind = 0;
        this.baseX = 0;
        this.baseY = 0;
        this.posX = 0;
        this.posY = 0;
        this.velX = 0;
        this.velY = 0;
    }

    /** True when both cards give the same description: same shape, colour and kind. */
    boolean overlaps(Card other) {
        // Unlike the matching rule for cards, -1 and 0 here are not wildcards: a card with groupA
        // -1 overlaps only another card with groupA -1.
        return this.groupA == other.groupA && this.groupB == other.groupB && this.kind == other.kind;
    }
}
