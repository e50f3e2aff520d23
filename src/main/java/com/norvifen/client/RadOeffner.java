/*
 * Builds the fields for two radial menus and opens a RadMenue with them on the client. When the
 * player picks a selectable field, RadMenue hands its list index to a lambda that sends it to the
 * server in a packet. The hourglass wheel always has four fields, while the chalk wheel has one
 * field per Zeichenart constant and only those below a given bound can be chosen.
 */
package com.norvifen.client;

import com.norvifen.netzwerk.StundenglasPaket;
import com.norvifen.netzwerk.ZeichenPaket;
import com.norvifen.zeichen.Zeichenart;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** Öffnet das Stundenglas- und das Kreide-Rad und schickt die Wahl als
 *  Paket an den Server. */
public final class RadOeffner {

    private RadOeffner() { }

    /**
     * ZEITEN and ZEITFARBEN are matched by index, and that index is also what reaches
     * StundenglasPaket, so picking "mittag" sends 2; reordering either array changes what is sent.
     */
    private static final String[] ZEITEN = {"mitternacht", "morgen", "mittag", "abend"};
    private static final int[] ZEITFARBEN = {0x8E9BB8, 0xE0B978, 0xF2DFA8, 0xC98A5A};

    public static void stundenglas() {
        List<RadMenue.Feld> felder = new ArrayList<>();
        for (int i = 0; i < ZEITEN.length; i++) {
            felder.add(new RadMenue.Feld(
                    Component.translatable("fyr.stundenglas." + ZEITEN[i] + ".kurz"),
                    Component.translatable("fyr.stundenglas." + ZEITEN[i]),
                    ZEITFARBEN[i], true));
        }
        Minecraft.getInstance().setScreen(new RadMenue(
                Component.translatable("fyr.stundenglas.rad"), felder,
                zeit -> PacketDistributor.sendToServer(new StundenglasPaket(zeit))));
    }

    public static void kreide(int laeufer) {
        List<RadMenue.Feld> felder = new ArrayList<>();
        for (Zeichenart art : Zeichenart.values()) {
            // With laeufer 2, only the first two constants are selectable; 0 makes none
            // selectable. Locked fields get placeholder names, and RadMenue neither highlights
            // them nor reports them.
            boolean kann = art.ordinal() < laeufer;
            felder.add(new RadMenue.Feld(
                    kann ? Component.translatable(art.uebersetzungsSchluessel())
                            : Component.translatable("fyr.zeichen.unbekannt"),
                    kann ? Component.translatable(art.uebersetzungsSchluessel())
                            : Component.translatable("fyr.zeichen.noch_nicht"),
                    art.farbe(), kann,
                    ResourceLocation.fromNamespaceAndPath("fyr",
                            "textures/block/zeichen_" + art.getSerializedName() + ".png")));
        }
        // Fields are added in values() order, so the index passed to ZeichenPaket equals
        // art.ordinal().
        Minecraft.getInstance().setScreen(new RadMenue(
                Component.translatable("fyr.zeichen.rad"), felder,
                art -> PacketDistributor.sendToServer(new ZeichenPaket(art))));
    }
}
