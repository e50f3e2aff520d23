/*
 * Maps a fixed table of attachment items to a kind, a tier and a strength value, and offers
 * lookups over it: by held stack, by kind sorted on tier, and a check whether placing one would
 * lower the tier of the one already lying in a slot of the same kind. Items are resolved through
 * their suppliers only when a lookup runs.
 */
package com.norvifen.alchemie;

import com.norvifen.FyrMod;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Ein Aufsatz mit Art, Stufe und Staerke.
 */
public record Aufsatz(Supplier<Item> item, Art art, int stufe, int staerke) {

    /**
     * Three kinds, each with a fixed lowercase key returned by getName.
     */
    public enum Art {
        KAPAZITAET("kapazitaet"),
        SAMMELN("sammeln"),
        ABGABE("abgabe");

        private final String name;

        Art(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Tiers within each kind start at 1; list order decides which entry fuer returns if two
     * entries match the same stack.
     */
    private static final List<Aufsatz> ALLE = List.of(
            new Aufsatz(() -> Items.QUARTZ, Art.KAPAZITAET, 1, 40),
            new Aufsatz(FyrMod.SCHLEIERKRISTALL, Art.KAPAZITAET, 2, 80),
            new Aufsatz(FyrMod.DAEMONENHERZ, Art.KAPAZITAET, 3, 120),
            new Aufsatz(FyrMod.EISENDOLCH, Art.SAMMELN, 1, 1),
            new Aufsatz(FyrMod.HEXENDOLCH, Art.SAMMELN, 2, 2),
            new Aufsatz(() -> Items.LANTERN, Art.ABGABE, 1, 6),
            new Aufsatz(() -> (Item) FyrMod.KANDELABER_ITEM.get(), Art.ABGABE, 2, 16));

    public static final int PLAETZE = 3;

    /** Der Aufsatz zum Stack, oder null. */
    @Nullable
    public static Aufsatz fuer(ItemStack stack) {
        // An empty stack returns early, so no supplier is resolved for it.
        if (stack.isEmpty()) {
            return null;
        }
        // Linear scan in table order; the first entry whose item matches wins.
        for (var a : ALLE) {
            if (stack.is(a.item().get())) {
                return a;
            }
        }
        return null;
    }

    public static List<Aufsatz> alle() {
        return ALLE;
    }

    /** Alle Aufsaetze einer Art, nach Stufe sortiert. */
    public static List<Aufsatz> stufen(Art art) {
        // Returns a new unmodifiable list; for KAPAZITAET that is strengths 40, 80, 120 at tiers
        // 1, 2, 3.
        return ALLE.stream()
                .filter(a -> a.art() == art)
                .sorted(Comparator.comparingInt(Aufsatz::stufe))
                .toList();
    }

    /** Ob dieser Aufsatz eine niedrigere Stufe derselben Art waere als der liegende. */
    public boolean istRueckschritt(@Nullable Aufsatz liegt) {
        // Only a strictly higher lying tier counts: tier 1 placed over a lying tier 2 of the same
        // kind gives true, while equal tiers, another kind or an empty slot (null) give false.
        return liegt != null && liegt.art() == art && liegt.stufe() > stufe;
    }
}
