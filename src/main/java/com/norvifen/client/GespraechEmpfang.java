package com.norvifen.client;

import com.norvifen.daemonologie.Gespraech;
import com.norvifen.netzwerk.GespraechOeffnenPaket;

import net.minecraft.client.Minecraft;

/** Der Klientteil des Gespraechs — oeffnet den Dialog oder schiebt ihm einen neuen Zug. **/
public final class GespraechEmpfang {
    private GespraechEmpfang() {}

    public static void zeige(GespraechOeffnenPaket paket) {
        Minecraft mc = Minecraft.getInstance();
        // Packets that arrive without a world or player are dropped.
        if (mc.level == null || mc.player == null) return;
        // Ist der Dialog mit diesem Wesen schon offen, wechselt nur der Zug.
        if (mc.screen instanceof GespraechScreen offen && offen.wesen() == paket.wesen()) {
            offen.wechsle(paket.zug());
            return;
        }
        Gespraech g = Gespraech.lade(paket.gespraech());
        // An unknown conversation opens nothing.
        if (g == null) return;
        mc.setScreen(new GespraechScreen(paket.wesen(), g, paket.zug()));
    }
}
