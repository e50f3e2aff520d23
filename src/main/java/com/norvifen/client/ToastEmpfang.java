/*
 * Turns a received ToastPaket into a grimoire toast by mapping its kind code and translating its
 * keys.
 */
package com.norvifen.client;

import com.norvifen.netzwerk.ToastPaket;

import net.minecraft.network.chat.Component;

/**
 * Zeigt einen per Paket empfangenen Grimoire-Toast an.
 */
public final class ToastEmpfang {
    private ToastEmpfang() {}

    public static void zeige(ToastPaket paket) {
        // Only 1 and 2 have their own kinds; 0 and any unknown code fall back to EINTRAG.
        GrimoireToast.Art art = switch (paket.art()) {
            case 1 -> GrimoireToast.Art.KAPITEL;
            case 2 -> GrimoireToast.Art.MEILENSTEIN;
            default -> GrimoireToast.Art.EINTRAG;
        };
        Component zusatz = paket.zusatz().isEmpty() ? null : Component.translatable(paket.zusatz());
        GrimoireToast.zeige(art, Component.translatable(paket.schluessel()), zusatz, paket.symbol());
    }
}
