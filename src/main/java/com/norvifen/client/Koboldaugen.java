package com.norvifen.client;

import com.norvifen.netzwerk.AugenPaket;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Clientseitige Menge der Spieler, die laut dem letzten Paket vom
 *  Server als Traeger gemeldet sind. */
public final class Koboldaugen {

    private static final Set<UUID> TRAEGER = new HashSet<>();

    private Koboldaugen() {
    }

    /**
     * Each packet replaces the whole set rather than adding to it, so players no longer listed
     * drop out.
     */
    public static void empfange(AugenPaket paket, IPayloadContext kontext) {
        TRAEGER.clear();
        TRAEGER.addAll(paket.traeger());
    }

    public static boolean traegt(UUID spieler) {
        return TRAEGER.contains(spieler);
    }

    public static void leere() {
        TRAEGER.clear();
    }
}
