package com.norvifen.client;

import com.norvifen.netzwerk.FaeOeffnenPaket;

import net.minecraft.client.Minecraft;

/**
 * Öffnet auf dem Client das Gespräch mit der Fae aus einem eingehenden Paket.
 */
public final class FaeEmpfang {

    private FaeEmpfang() {}

    /**
     * Replaces any open screen with the Fae's lesson named in the packet.
     */
    public static void oeffne(FaeOeffnenPaket paket) {
        Minecraft.getInstance().setScreen(new FaeGespraech(paket.fae(), paket.lektion()));
    }
}
