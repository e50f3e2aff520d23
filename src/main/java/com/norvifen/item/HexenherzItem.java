package com.norvifen.item;

/**
 * Konstanten zum Hexenherz.
 */
public final class HexenherzItem {
    /** Wie viele Lektionen das Herz hat. */
    public static final int LEKTIONEN = 4;
    /**
     * No instances exist; the class only holds constants.
     */
    private HexenherzItem() {}
}
