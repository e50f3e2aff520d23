package com.norvifen.fortschritt;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Der Fortschritt auf dem Client — Spiegel des serverseitigen Stands.
 *
 * <p>Wird mit jedem {@link FortschrittPayload} frisch gesetzt.
 */
public final class FortschrittClient {

    private static final Set<String> ERREICHT = new HashSet<>();
    private static final Set<String> GELESEN = new HashSet<>();
    private static final Map<String, Integer> LESEZEICHEN = new HashMap<>();

    /** Gemeldet, wenn ein neuer Stand angekommen ist. */
    public static Runnable beiNeuemStand = () -> {};

    private FortschrittClient() {}

    public static void uebernimm(FortschrittPayload payload) {
        ERREICHT.clear();
        ERREICHT.addAll(payload.erreicht());
        GELESEN.clear();
        GELESEN.addAll(payload.gelesen());
        LESEZEICHEN.clear();
        LESEZEICHEN.putAll(payload.lesezeichen());
        beiNeuemStand.run();
    }

    public static boolean hat(String meilenstein) {
        return ERREICHT.contains(meilenstein);
    }

    public static boolean hatAlle(Collection<String> meilensteine) {
        return ERREICHT.containsAll(meilensteine);
    }

    public static boolean gelesen(String kapitel) {
        return GELESEN.contains(kapitel);
    }

    /**
     * Merkt neu Gelesenes und das Lesezeichen sofort auf dem Client, ohne
     * dass der Server erst antworten muss.
     */
    public static void merkeGelesen(Collection<String> kapitel, String buch, int seite) {
        GELESEN.addAll(kapitel);
        LESEZEICHEN.put(buch, seite);
    }

    public static int lesezeichen(String buch) {
        return LESEZEICHEN.getOrDefault(buch, 0);
    }
}
