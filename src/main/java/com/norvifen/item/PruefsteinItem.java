/*
 * Gives a server-side test item that sets a player's progress to a chosen stage, or wipes it,
 * without playing through it. Only players with permission level 2 or in creative mode can use it.
 * Each use reads the current stage 0–7 from stufe and calls wende with the next stage. wende is
 * cumulative: each threshold it reaches adds the entries of every lower one. Shift-use calls
 * verlerneAlles instead, which clears the player data and revokes every completed criterion of
 * every advancement in the "fyr" namespace.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.MorvathEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.netzwerk.AugenPaket;
import com.norvifen.zeichen.Zeichenart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Der Prüfstein schaltet für Berechtigte oder im Kreativmodus bei jeder Benutzung die nächste
 * Stufe frei; mit Shift wird alles wieder verlernt.
 */
public class PruefsteinItem extends Item {

    /** Anzahl der Stufen. */
    public static final int STUFEN = 7;

    public PruefsteinItem(Properties props) {
        super(props);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level welt, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        // The client only reports success so the hand animation plays; all changes happen in the
        // server-side call.
        if (welt.isClientSide()) {
            return InteractionResultHolder.success(stack);
        }
        // Any server-side player object that is not a ServerPlayer is passed through untouched.
        if (!(spieler instanceof ServerPlayer sp)) {
            return InteractionResultHolder.pass(stack);
        }
        if (!sp.hasPermissions(2) && !sp.isCreative()) {
            sp.displayClientMessage(Component.translatable("fyr.pruefstein.verwehrt"), true);
            return InteractionResultHolder.fail(stack);
        }
        // The shift check comes before the stage lookup, so a reset works even at the final stage.
        if (spieler.isShiftKeyDown()) {
            verlerneAlles(sp);
            sp.displayClientMessage(Component.translatable("fyr.pruefstein.vergessen"), true);
            return InteractionResultHolder.success(stack);
        }
        int stand = stufe(sp);
        // At stage 7 nothing more is applied; only the "fertig" message is shown.
        if (stand >= STUFEN) {
            sp.displayClientMessage(Component.translatable("fyr.pruefstein.fertig"), true);
            return InteractionResultHolder.success(stack);
        }
        // Example: a player at stage 3 gets wende(sp, 4) and the message key
        // "fyr.pruefstein.stufe_4".
        wende(sp, stand + 1);
        sp.displayClientMessage(Component.translatable("fyr.pruefstein.stufe_" + (stand + 1)), true);
        return InteractionResultHolder.success(stack);
    }

    /** Ermittelt die erreichte Stufe aus Fortschritten und Spielerdaten. */
    public static int stufe(ServerPlayer p) {
        // Checks run from the highest stage down, so the highest matching marker wins. For
        // example, a player with ATT_RITUALE set and "bindung" done counts as 5, not 4. Stages 1
        // and 5–7 are read from advancements, and 2–4 from player data.
        if (fertig(p, "daemonologie")) return 7;
        if (fertig(p, "nekromantie")) return 6;
        if (fertig(p, "bindung")) return 5;
        if (p.getData(FyrMod.ATT_RITUALE)) return 4;
        // Stage 3 counts as reached with ATT_AUGEN set or with any positive lesson count.
        if (p.getData(FyrMod.ATT_AUGEN) || p.getData(FyrMod.ATT_LEKTION) > 0) return 3;
        if (p.getData(FyrMod.ATT_PAKT)) return 2;
        if (fertig(p, "werkstatt")) return 1;
        return 0;
    }

    /** Schaltet alle Stufen bis einschließlich {@code bis} frei und setzt die zugehörigen Spielerdaten. */
    public static void wende(ServerPlayer p, int bis) {
        // This block runs for every value of bis, so bis of 1 or less applies only these entries.
        FyrMod.stillFreischalten(p, "volksbrauch");
        FyrMod.stillFreischalten(p, "werkstatt");
        FyrMod.stillFreischalten(p, "talg_gemacht");
        FyrMod.stillFreischalten(p, "kraut_getrocknet");
        FyrMod.stillFreischalten(p, "sud_getrunken");
        FyrMod.stillFreischalten(p, "schleierblick");
        FyrMod.stillFreischalten(p, "jaeger_warnung");
        Fortschritt.gibEinmal(p, "volksbrauch", FyrMod.BUCH_VOLKSBRAUCH.get());
        if (bis >= 2) {
            FyrMod.stillFreischalten(p, "praesenz");
            FyrMod.stillFreischalten(p, "kobold_gesehen");
            FyrMod.stillFreischalten(p, "heimholung");
            FyrMod.stillFreischalten(p, "pilzring_wissen");
            FyrMod.stillFreischalten(p, "mondbrot_wissen");
            FyrMod.stillFreischalten(p, "koboldpakt");
            FyrMod.stillFreischalten(p, "steinkreis_wissen");
            // Milk, bread and trust are set to a fixed 10 at stage 2 and reset to 0 by
            // verlerneAlles.
            p.setData(FyrMod.ATT_MILCH, 10);
            p.setData(FyrMod.ATT_BROT, 10);
            p.setData(FyrMod.ATT_VERTRAUEN, 10);
            p.setData(FyrMod.ATT_NADEL, true);
            p.setData(FyrMod.ATT_PAKT, true);
            p.setData(FyrMod.ATT_STEINKREIS, true);
            // Each Zeichenart constant's advancement is passed on, and ATT_ZEICHEN is set to the
            // number of constants.
            Zeichenart[] arten = Zeichenart.values();
            for (Zeichenart art : arten) {
                FyrMod.stillFreischalten(p, art.advancement());
            }
            p.setData(FyrMod.ATT_ZEICHEN, arten.length);
        }
        if (bis >= 3) {
            // Stage 3 passes lektion_0 to lektion_2 and sets the count to 3; stage 4 adds
            // lektion_3 and lektion_4 and raises the count to 4.
            for (int i = 0; i < 3; i++) FyrMod.stillFreischalten(p, "lektion_" + i);
            p.setData(FyrMod.ATT_LEKTION, 3);
            p.setData(FyrMod.ATT_AUGEN, true);
            // AugenPaket.sendeAllen runs after ATT_AUGEN is set, and only when the player's level
            // is a ServerLevel.
            if (p.level() instanceof ServerLevel welt) AugenPaket.sendeAllen(welt);
        }
        if (bis >= 4) {
            FyrMod.stillFreischalten(p, "lektion_3");
            FyrMod.stillFreischalten(p, "lektion_4");
            FyrMod.stillFreischalten(p, "ritualmagie");
            Fortschritt.gibEinmal(p, "fae", FyrMod.BUCH_FAE.get());
            FyrMod.stillFreischalten(p, "nadel_gebunden");
            FyrMod.stillFreischalten(p, "puppe_genaeht");
            p.setData(FyrMod.ATT_LEKTION, 4);
            p.setData(FyrMod.ATT_RITUALE, true);
            p.setData(FyrMod.ATT_SPUR, true);
        }
        if (bis >= 5) {
            FyrMod.stillFreischalten(p, "bindung");
            Fortschritt.gibEinmal(p, "bindung", FyrMod.BUCH_BINDUNG.get());
        }
        if (bis >= 6) {
            FyrMod.stillFreischalten(p, "nekromantie");
            Fortschritt.gibEinmal(p, "nekromantie", FyrMod.BUCH_NEKROMANTIE.get());
        }
        if (bis >= 7) {
            FyrMod.stillFreischalten(p, "daemonologie");
            FyrMod.stillFreischalten(p, "klinge");
            FyrMod.stillFreischalten(p, "spiegelmanuskript");
            // Each Fluch constant and each MorvathEntity.Lehre constant contributes its own
            // advancement.
            for (Fluch fluch : Fluch.values()) FyrMod.stillFreischalten(p, fluch.advancement());
            for (MorvathEntity.Lehre lehre : MorvathEntity.Lehre.values()) {
                FyrMod.stillFreischalten(p, lehre.advancement());
            }
            p.setData(FyrMod.ATT_FLUECHE_ALT, true);
            p.setData(FyrMod.ATT_MUTATIONEN_ALT, true);
            Fortschritt.gibEinmal(p, "daemonologie", FyrMod.BUCH_DAEMONOLOGIE.get());
        }
    }

    /** Nimmt jeden fyr-Fortschritt wieder heraus und setzt alle zugehörigen Spielerdaten zurück. */
    public static void verlerneAlles(ServerPlayer p) {
        // This also resets the ATT_DEUTUNG fields, which wende never sets.
        p.setData(FyrMod.ATT_MILCH, 0);
        p.setData(FyrMod.ATT_BROT, 0);
        p.setData(FyrMod.ATT_VERTRAUEN, 0);
        p.setData(FyrMod.ATT_NADEL, false);
        p.setData(FyrMod.ATT_PAKT, false);
        p.setData(FyrMod.ATT_STEINKREIS, false);
        p.setData(FyrMod.ATT_LEKTION, 0);
        p.setData(FyrMod.ATT_AUGEN, false);
        // As in wende, sendeAllen follows the change to ATT_AUGEN.
        if (p.level() instanceof ServerLevel welt) AugenPaket.sendeAllen(welt);
        p.setData(FyrMod.ATT_ZEICHEN, 0);
        p.setData(FyrMod.ATT_RITUALE, false);
        p.setData(FyrMod.ATT_SPUR, false);
        p.setData(FyrMod.ATT_DEUTUNG, "");
        p.setData(FyrMod.ATT_DEUTUNG_TAG, 0L);
        p.setData(FyrMod.ATT_DEUTUNG_REST, 0);
        p.setData(FyrMod.ATT_FLUECHE_ALT, false);
        p.setData(FyrMod.ATT_MUTATIONEN_ALT, false);
        // ERHALTEN is replaced by a fresh empty set rather than cleared.
        p.setData(Fortschritt.ERHALTEN, new HashSet<>());

        // Advancements outside the "fyr" namespace are skipped. Each "fyr" advancement's completed
        // criteria are gathered into a list and then revoked one by one, so fertig afterwards
        // reports it as not done.
        for (AdvancementHolder adv : p.server.getAdvancements().getAllAdvancements()) {
            if (!adv.id().getNamespace().equals("fyr")) continue;
            AdvancementProgress fortschritt = p.getAdvancements().getOrStartProgress(adv);
            List<String> erledigt = new ArrayList<>();
            fortschritt.getCompletedCriteria().forEach(erledigt::add);
            for (String kriterium : erledigt) {
                p.getAdvancements().revoke(adv, kriterium);
            }
        }
    }

    /**
     * If no advancement with that path exists, this counts as not finished.
     */
    private static boolean fertig(ServerPlayer p, String pfad) {
        AdvancementHolder adv = p.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fyr", pfad));
        return adv != null && p.getAdvancements().getOrStartProgress(adv).isDone();
    }
}
