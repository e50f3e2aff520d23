package com.norvifen.buch.client;

import com.norvifen.FyrMod;
import com.norvifen.buch.BuchItem;
import com.norvifen.fortschritt.FortschrittClient;
import com.norvifen.fortschritt.GelesenPayload;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Die Buchseite des Clients: schlägt ein Buch auf, baut es nach neuem Fortschritt neu,
 * markiert Bücher mit Ungelesenem im Inventar und meldet beim Schließen den Lesestand.
 */
public final class BuchClient {

    private BuchClient() {}

    /** Schlägt das Buch in der Hand auf (BuchItem.OEFFNER). */
    public static void oeffne(ItemStack stack) {
        if (!(stack.getItem() instanceof BuchItem buchItem)) return;
        BuchDaten.Buch buch = BuchDaten.buch(buchItem.kennung());
        if (buch == null) {
            FyrMod.LOGGER.warn("Buch {} ist nicht geladen", buchItem.kennung());
            return;
        }
        Minecraft.getInstance().setScreen(new BuchScreen(buch));
    }

    /** Ein neuer Fortschrittsstand: ein offenes Buch baut sich neu. */
    public static void standKam() {
        if (Minecraft.getInstance().screen instanceof BuchScreen offen) {
            offen.standKam();
        }
    }

    /**
     * Die Marke auf dem Inventarbild eines Buchs, solange es darin Offenes gibt, das der
     * Leser noch nicht aufgeschlagen hat. Gezeichnet wie die Marken im Buch selbst.
     */
    public static boolean zeichneMarke(GuiGraphics g, Font font, ItemStack stack, int x, int y) {
        if (!(stack.getItem() instanceof BuchItem buchItem)) return false;
        BuchDaten.Buch buch = BuchDaten.buch(buchItem.kennung());
        if (buch == null || !hatUngelesenes(buch)) return false;
        g.pose().pushPose();
        // Above the item and its count.
        g.pose().translate(0, 0, 200);
        int rx = x + 12, ry = y;
        g.fill(rx, ry, rx + 4, ry + 4, Bloecke.MARKE_RAND);
        g.fill(rx + 1, ry + 1, rx + 3, ry + 3, Bloecke.MARKE);
        g.pose().popPose();
        return true;
    }

    private static boolean hatUngelesenes(BuchDaten.Buch buch) {
        for (BuchDaten.Eintrag e : buch.lose()) if (e.ungelesen()) return true;
        for (BuchDaten.Kategorie k : buch.kategorien())
            for (BuchDaten.Eintrag e : k.eintraege()) if (e.ungelesen()) return true;
        return false;
    }

    /**
     * Das Buch ist zu: das Gelesene und das Lesezeichen gleich hier merken und an den Server
     * schicken, der den Fortschritt speichert.
     */
    public static void schliesse(String buchId, Set<String> gelesenJetzt, int blatt) {
        FortschrittClient.merkeGelesen(gelesenJetzt, buchId, blatt);
        PacketDistributor.sendToServer(new GelesenPayload(buchId, new HashSet<>(gelesenJetzt), blatt));
    }
}
