package com.norvifen.rezept;

import com.norvifen.FyrMod;
import com.norvifen.item.FyrsteinItem;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Eine Infusion: aus {@code zutat} wird {@code ergibt}, zum Preis von {@code kosten}.
 */
public record Infusion(Supplier<Item> zutat, Supplier<Item> ergibt, int kosten) {

    /** Alle bekannten Infusionen. */
    private static final List<Infusion> ALLE = List.of(
        // Asche → Schleierasche
        new Infusion(FyrMod.ASCHE,   FyrMod.SCHLEIERASCHE, 20),
        // Kreide → Ritualkreide
        new Infusion(FyrMod.KREIDE,  FyrMod.RITUALKREIDE,  25),
        // Amethystscherbe → farbloser Amethyst
        new Infusion(() -> Items.AMETHYST_SHARD, FyrMod.FARBLOSER_AMETHYST, 20),
        // Diamant → Schleierkristall
        new Infusion(() -> Items.DIAMOND, FyrMod.SCHLEIERKRISTALL, 60),
        // Fyrsteine werden zu sich selbst, voll geladen
        new Infusion(FyrMod.FYRSTEIN_KLEIN, FyrMod.FYRSTEIN_KLEIN, 30),
        new Infusion(FyrMod.FYRSTEIN_GROSS, FyrMod.FYRSTEIN_GROSS, 60)
    );

    public static List<Infusion> alle() {
        return ALLE;
    }

    /** Welche Infusion {@code stack} zulässt, oder {@code null}: nicht bei leeren oder
     *  beschädigten Stapeln und nicht bei vollen Fyrsteinen. */
    @Nullable
    public static Infusion fuer(ItemStack stack) {
        // Empty and damaged stacks are never infused.
        if (stack.isEmpty()) {
            return null;
        }
        if (stack.isDamaged()) {
            return null;
        }
        // A fully charged fyrstone (charge ≥ capacity) is refused, so no cost is paid for nothing.
        if (stack.getItem() instanceof FyrsteinItem stein
                && FyrsteinItem.ladung(stack) >= stein.fasst()) {
            return null;
        }
        // The first entry whose ingredient matches wins, so list order decides if an ingredient
        // repeats.
        for (Infusion i : ALLE) {
            if (stack.is(i.zutat.get())) {
                return i;
            }
        }
        return null;
    }

    /** Das Ergebnis als neuer Stapel; Fyrsteine kommen voll geladen. */
    public ItemStack ergebnis() {
        // A fresh single item. Nothing from the input stack is carried over.
        ItemStack raus = new ItemStack(ergibt.get());
        if (raus.getItem() instanceof FyrsteinItem stein) {
            // Any fyrstone result is set to full charge, so a half-charged stone comes out at its
            // capacity.
            FyrsteinItem.setzeLadung(raus, stein.fasst());
        }
        return raus;
    }
}
