package com.norvifen.nekromantie;

/**
 * Ein Wesen, das im Dienst einer Dienerschaft steht.
 */
public interface Diener {

    Dienerschaft dienst();

    /** Stattet den Diener mit seiner Grundausstattung aus; standardmaessig nichts. */
    default void grundausstattung() { }

    /** Wie viele Koepfe der Dienst diesem Diener anrechnet; standardmaessig einer. */
    default int zaehltAls() { return 1; }

    /** Wie lange er seinem Auftrag nachgeht; standardmaessig 6000. */
    default int dienstzeit() { return 6000; }
}
