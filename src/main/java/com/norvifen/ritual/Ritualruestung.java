package com.norvifen.ritual;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.nekromantie.SichelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Die Ritualrüstung: ein Befehl, der die VORBEDINGUNGEN eines Rituals verschafft.
 *
 * Legt Mal-Block, Kreise und Ständer mit den Gaben aus und gibt das nötige Werkzeug, dazu
 * je nach Ritual eine gefüllte Sichel oder Ritualsteine neben dem Kreis.
 */
public final class Ritualruestung {
    /** Abstand zwischen dem äußersten Ring und dem Platz daneben. */
    private static final int ALTAR_LUFT = 2;

    private Ritualruestung() {}

    /** null bei Erfolg, sonst der Übersetzungsschlüssel der Fehlermeldung. */
    public static String stelle(ServerPlayer spieler, String ritualName) {
        // Creative mode only. Failures return a translation key; success returns null.
        if (!spieler.getAbilities().instabuild) return "fyr.ritualruestung.nur_kreativ";
        if (!(spieler.level() instanceof ServerLevel welt)) return "fyr.ritualruestung.geht_nicht";
        Ritual ritual = null;
        // Takes the first ritual whose name matches exactly.
        for (Ritual r : Ritual.alle()) if (r.name().equals(ritualName)) { ritual = r; break; }
        if (ritual == null) return "fyr.ritualruestung.geht_nicht";
        BlockPos mitte = spieler.blockPosition();
        int groesster = 0;
        // The largest radius sets the prepared area. For 7, x runs −8..12 and z −8..9, which
        // covers the stone field at x 9..11, z 0..1.
        for (int ring : ritual.ringe()) groesster = Math.max(groesster, ring);
        // Vorbereitung: Steinboden unter der ganzen Fläche, darüber alles freiräumen.
        for (int dx = -groesster - 1; dx <= groesster + ALTAR_LUFT + 3; dx++)
            for (int dz = -groesster - 1; dz <= groesster + ALTAR_LUFT; dz++) {
                // Only the layer at the Mal block's height is cleared, and stone goes one below
                // it.
                BlockPos ort = mitte.offset(dx, 0, dz);
                // UPDATE_CLIENTS only syncs clients without neighbour updates. The ritual blocks
                // use flag 3, which also notifies neighbours.
                welt.setBlock(ort.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                if (!welt.getBlockState(ort).isAir())
                    welt.setBlock(ort, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        // 1) Mal-Block.
        welt.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState(), 3);
        // 2) ALLE Kreise des Rituals.
        for (int ring : ritual.ringe()) maleRing(welt, mitte, ring);
        // 3) die Gaben auf Ständern auslegen, gleichmäßig im Kreis verteilt; liegt der Platz
        //    auf einem Kreiszeichen, rückt der Ständer einen Block nach außen.
        List<ItemStack> gaben = new ArrayList<>();
        for (Supplier<Item> lieferant : ritual.gaben()) {
            ItemStack gabe = new ItemStack(lieferant.get());
            // Needles and soul runes are bound to this player before they go onto a stand.
            if (gabe.is(FyrMod.SPURNADEL.get()) || gabe.is(FyrMod.SEELENRUNE.get()))
                SpurnadelItem.binde(gabe, spieler);
            gaben.add(gabe);
        }
        // Several rings put stands one step outside the first listed ring, so [3, 5] gives 4. A
        // single ring puts them one step inside it, so [5] gives 4.
        int innen = ritual.ringe().size() > 1 ? ritual.ringe().get(0) + 1
                : ritual.ringe().get(0) - 1;
        for (int i = 0; i < gaben.size(); i++) {
            // Starting at −π/2 puts the first stand north, then runs clockwise seen from above.
            // Four gifts at radius 4 land at (0,−4), (4,0), (0,4), (−4,0).
            double winkel = Math.PI * 2.0 * i / gaben.size() - Math.PI / 2.0;
            BlockPos ort = mitte.offset((int) Math.round(Math.cos(winkel) * innen), 0,
                    (int) Math.round(Math.sin(winkel) * innen));
            // The stand moves at most one step outward. The new spot is not checked again.
            if (welt.getBlockState(ort).is(FyrMod.RITUALZEICHEN.get()))
                ort = mitte.offset((int) Math.round(Math.cos(winkel) * (innen + 1)), 0,
                        (int) Math.round(Math.sin(winkel) * (innen + 1)));
            // Stein drunter als Boden für den Ständer.
            welt.setBlock(ort.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            welt.setBlock(ort, FyrMod.FOKUSSTAENDER.get().defaultBlockState(), 3);
            // The block entity exists only after setBlock, so the gift is handed over through it
            // afterwards.
            if (welt.getBlockEntity(ort) instanceof FokusstaenderBlockEntity staender)
                staender.greifeZu(spieler, gaben.get(i));
        }
        // 4) Werkzeug: Opferdolch, falls Blut verlangt wird, und Ritualkreide.
        if (ritual.verlangtBlut()) gib(spieler, new ItemStack(FyrMod.OPFERDOLCH.get()));
        gib(spieler, new ItemStack(FyrMod.RITUALKREIDE.get()));
        // This spot lies groesster + 2 east of the Mal block, on its z row.
        BlockPos daneben = mitte.offset(groesster + ALTAR_LUFT, 0, 0);
        // Je nach Ritual eine gefüllte Sichel ODER ein 3×2-Feld Ritualsteine neben dem Kreis.
        welt.setBlock(daneben.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (ritual.zahltSeelen()) {
            // Die Sichel bis zu ihrem Fassungsvermögen mit Seelen gefüllt.
            ItemStack sichel = new ItemStack(FyrMod.SICHEL.get());
            SichelItem.setzeSeelen(sichel, SichelItem.traegt(sichel));
            gib(spieler, sichel);
        } else {
            for (int dx = 0; dx < 3; dx++) for (int dz = 0; dz < 2; dz++) {
                BlockPos stein = daneben.offset(dx, 0, dz);
                welt.setBlock(stein.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                welt.setBlock(stein, FyrMod.RITUALSTEIN.get().defaultBlockState(), 3);
            }
        }
        String hinweis = null;
        // An offering is never laid out here, so the player only gets a hint. The call still
        // counts as success.
        if (ritual.verlangtOpfer()) hinweis = "fyr.ritualruestung.opfer_fehlt";
        welt.playSound(null, mitte, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.4f);
        if (hinweis != null) FyrMod.fluestere(spieler, Component.translatable(hinweis));
        return null;
    }

    /** Legt einen Ring aus Kreiszeichen auf Steinboden. */
    private static void maleRing(ServerLevel welt, BlockPos mitte, int radius) {
        // Signs sit at the Mal block's height, the middle of the ±1 band Ritualkreis accepts.
        for (BlockPos feld : Ritualkreis.schablone(radius)) {
            BlockPos ort = mitte.offset(feld.getX(), 0, feld.getZ());
            // Stone goes under every sign so it has a floor even over air.
            welt.setBlock(ort.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            welt.setBlock(ort, FyrMod.RITUALZEICHEN.get().defaultBlockState(), 3);
        }
    }

    private static void gib(ServerPlayer spieler, ItemStack stack) {
        // If the stack does not fit in the inventory, what remains drops at the player.
        if (!spieler.getInventory().add(stack)) spieler.drop(stack, false);
    }
}
