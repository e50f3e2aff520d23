package com.norvifen.client;

/**
 * Hält auf dem Client fest, ob der Tarnschleier aktiv ist; TarnBakedModel
 * wählt danach zwischen echtem Modell und Tarnmodell.
 */
public final class TarnStatus {
    private TarnStatus() {}

    /**
     * Volatile makes a write visible to reads on other threads, such as chunk meshing, without a
     * lock.
     */
    public static volatile boolean schleierAktiv = false;

    /** Ob noch die Tarnmodelle gezeigt werden. */
    public static boolean tarntNoch() {
        return !schleierAktiv;
    }
}
