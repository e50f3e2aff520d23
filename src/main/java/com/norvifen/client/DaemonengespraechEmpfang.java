package com.norvifen.client;

import com.norvifen.netzwerk.LehrgespraechPaket;

import net.minecraft.client.Minecraft;

/**
 * Öffnet auf dem Client das Lehrgespräch aus einem eingehenden Paket.
 */
public final class DaemonengespraechEmpfang {

    private DaemonengespraechEmpfang() {}

    /**
     * Replaces any open screen with a conversation built from the packet's fields.
     */
    public static void oeffne(LehrgespraechPaket paket) {
        Minecraft.getInstance().setScreen(new Daemonengespraech(
                paket.wesen(), paket.lehren(), paket.nachLektion(), paket.rede()));
    }
}
