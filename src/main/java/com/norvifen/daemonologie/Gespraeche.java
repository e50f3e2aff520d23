package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.netzwerk.GespraechOeffnenPaket;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Auflösung von Gespräch-Antworten auf dem Server und Öffnen des Dialoges.
 */
public final class Gespraeche {

    private Gespraeche() {
    }

    /**
     * Verarbeitet eine Antwort des Spielers. Angenommen wird sie nur, wenn das
     * Abbild dem Spieler gehört, nicht mehr aufsteigt, höchstens 16 Blöcke
     * entfernt ist, der Zug der gerade offene ist und die Antwort existiert.
     */
    public static boolean antworte(ServerPlayer spieler, AbbildEntity abbild,
            String zug, int antwort) {
        // 16 * 16 = 256 is compared with the squared distance, so the limit is a 16-block radius
        // without taking a square root.
        if (!abbild.gehoertZu(spieler) || abbild.steigtNoch()
                || abbild.distanceToSqr(spieler) > 16 * 16) {
            return false;
        }
        // Only the currently open turn accepts an answer, so a reply to an earlier turn is
        // refused.
        if (!abbild.zug().equals(zug)) {
            return false;
        }
        Gespraech gespraech = Gespraech.lade("mephisto");
        Gespraech.Zug zugDaten = gespraech == null ? null : gespraech.zug(zug);
        // A missing dialogue, an unknown turn or an index outside 0 to size - 1 rejects the answer
        // instead of throwing.
        if (zugDaten == null || antwort < 0 || antwort >= zugDaten.antworten().size()) {
            return false;
        }
        Gespraech.Antwort wahl = zugDaten.antworten().get(antwort);
        if (wahl.tut() != null) {
            // A "tut" value other than these three does nothing, but the dialogue can still move
            // on.
            switch (wahl.tut()) {
                case "grimoire" -> gibGrimoire(spieler, abbild);
                case "zweites_grimoire" -> gibZweites(spieler, abbild);
                case "ende" -> abbild.zerfalle(spieler);
            }
        }
        // An action may already have removed the Abbild; then the conversation stops there.
        if (wahl.weiter() != null && !abbild.isRemoved()) {
            abbild.setzeZug(wahl.weiter());
            abbild.sprich(spieler);
        }
        return true;
    }

    /** Der Pakt: das Grimoire, die Daemonologie wird freigeschaltet, und das Abbild verschwindet. */
    private static void gibGrimoire(ServerPlayer spieler, AbbildEntity abbild) {
        FyrMod.gib(spieler, new ItemStack(FyrMod.BUCH_DAEMONOLOGIE.get()));
        FyrMod.stillFreischalten(spieler, "daemonologie");
        spieler.setData(FyrMod.ATT_FLUECHE_ALT, true);
        spieler.setData(FyrMod.ATT_MUTATIONEN_ALT, true);
        FyrMod.fluestere(spieler, Component.translatable("fyr.abbild.grimoire"));
        abbild.verschwinde();
    }

    /**
     * Ein zweites Grimoire gegen ein Menschenherz. Fehlt das Herz, zerfällt das
     * Abbild ohne Gabe.
     */
    private static void gibZweites(ServerPlayer spieler, AbbildEntity abbild) {
        ItemStack herz = findeHerz(spieler);
        if (herz.isEmpty()) {
            FyrMod.fluestere(spieler, Component.translatable("fyr.abbild.kein_herz"));
            abbild.zerfalle(spieler);
            return;
        }
        // The stack from findeHerz is the inventory's own slot, so shrinking it takes one heart
        // from the player.
        herz.shrink(1);
        FyrMod.gib(spieler, new ItemStack(FyrMod.BUCH_DAEMONOLOGIE.get()));
        FyrMod.fluestere(spieler, Component.translatable("fyr.abbild.zweites"));
        abbild.verschwinde();
    }

    /** Der erste Stapel Menschenherzen im Inventar des Spielers, sonst ein leerer Stapel. */
    private static ItemStack findeHerz(ServerPlayer spieler) {
        for (int i = 0; i < spieler.getInventory().getContainerSize(); i++) {
            ItemStack stapel = spieler.getInventory().getItem(i);
            if (stapel.is(FyrMod.MENSCHENHERZ.get())) {
                return stapel;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Schickt das Gespräch an den Client - nur, wenn die Seite es beherrscht. */
    public static void zeige(ServerPlayer spieler, AbbildEntity abbild) {
        // Clients that cannot receive this packet type get nothing, and no dialogue opens for
        // them.
        if (!FyrMod.erreichbar(spieler, GespraechOeffnenPaket.TYP)) {
            return;
        }
        PacketDistributor.sendToPlayer(spieler,
                new GespraechOeffnenPaket(abbild.getId(), "mephisto", abbild.zug()));
    }
}
