/*
 * Holds the three fixed ingredient tables for brewing: bases with tier and cost, essences with an
 * effect and base duration, and catalysts with a kind of change, cost and step count. Each table
 * has a lookup that scans in list order and returns the first entry whose item matches the stack,
 * or null. Gebraeu calls these lookups to decide how an ingredient changes a brew. Items and
 * effects are held as suppliers and resolved only when a lookup runs.
 */
package com.norvifen.alchemie;

import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Alle Zutaten: Basen, Essenzen und Katalysatoren.
 */
public final class Zutat {

    /**
     * Static holder only; the private constructor prevents instances.
     */
    private Zutat() {}

    /**
     * stufe is both the tier Gebraeu compares and the essence capacity it grants; kosten is the
     * base price.
     */
    public record Base(Supplier<Item> item, int stufe, int kosten) {}

    /**
     * Tiers run 1 to 5 in list order, so the last base allows five essences.
     */
    private static final List<Base> BASEN = List.of(
            new Base(FyrMod.ALRAUNENWURZEL, 1, 5),
            new Base(FyrMod.SCHLEIERASCHE, 2, 10),
            new Base(FyrMod.FAESTAUB, 3, 20),
            new Base(FyrMod.HEXENHERZ, 4, 25),
            new Base(() -> Items.NETHER_STAR, 5, 40));

    @Nullable
    public static Base base(ItemStack stack) {
        for (var b : BASEN) {
            if (stack.is(b.item().get())) {
                return b;
            }
        }
        return null;
    }

    public static List<Base> basen() {
        return BASEN;
    }

    /**
     * grunddauer is the effect duration in ticks, as MobEffectInstance takes it, before duration
     * catalysts extend it.
     */
    public record Essenz(Supplier<Item> item, Supplier<Holder<MobEffect>> wirkung, int grunddauer, int kosten) {}

    /**
     * List position matters: Gebraeu saves essences as indices into this list, so inserting or
     * reordering entries changes what saved brews load as.
     */
    private static final List<Essenz> ESSENZEN = List.of(
            new Essenz(() -> Items.SUGAR, () -> MobEffects.MOVEMENT_SPEED, 1200, 5),
            new Essenz(FyrMod.ALRAUNENPULVER, () -> MobEffects.DAMAGE_BOOST, 1200, 10),
            new Essenz(FyrMod.MONDBLUETENPULVER, () -> MobEffects.NIGHT_VISION, 2400, 5),
            new Essenz(FyrMod.GETROCKNETE_TOLLKIRSCHEN, () -> MobEffects.POISON, 300, 5),
            new Essenz(FyrMod.TOLLKIRSCHENPULVER, () -> MobEffects.WEAKNESS, 1200, 5),
            new Essenz(FyrMod.GETROCKNETE_NIXENBLUETEN, () -> FyrMod.NIXENATEM, 2400, 10),
            new Essenz(FyrMod.EISENHUTPULVER, () -> FyrMod.EISENHAUT, 1200, 10),
            new Essenz(() -> Items.FEATHER, () -> MobEffects.SLOW_FALLING, 1200, 5),
            new Essenz(() -> Items.PUFFERFISH, () -> FyrMod.WUCHS, 1200, 15),
            new Essenz(() -> Items.FERMENTED_SPIDER_EYE, () -> FyrMod.SCHWUND, 1200, 15),
            new Essenz(() -> Items.POPPY, () -> FyrMod.LIEBREIZ, 1200, 10),
            new Essenz(FyrMod.SPINNENBEIN, () -> FyrMod.SPINNENGRIFF, 1200, 10),
            new Essenz(FyrMod.SALZKRISTALL, () -> FyrMod.ERDUNG, 7200, 15),
            new Essenz(FyrMod.FARBLOSER_AMETHYST, () -> MobEffects.INVISIBILITY, 1800, 15),
            new Essenz(FyrMod.SILBERNUGGET, () -> FyrMod.HEILIGES_WASSER, 1, 20),
            new Essenz(FyrMod.MADE, () -> MobEffects.HUNGER, 600, 5),
            new Essenz(() -> Items.MAGMA_CREAM, () -> MobEffects.FIRE_RESISTANCE, 3600, 10),
            new Essenz(FyrMod.GEBRATENES_SPINNENBEIN, () -> MobEffects.SATURATION, 1, 10),
            new Essenz(() -> Items.VINE, () -> FyrMod.WURZELSTAND, 2400, 10),
            new Essenz(() -> Items.ROTTEN_FLESH, () -> FyrMod.SONNENSCHEU, 600, 15),
            new Essenz(() -> Items.IRON_INGOT, () -> FyrMod.BLEISCHRITT, 2400, 5));

    @Nullable
    public static Essenz essenz(ItemStack stack) {
        for (var e : ESSENZEN) {
            if (stack.is(e.item().get())) {
                return e;
            }
        }
        return null;
    }

    public static List<Essenz> essenzen() {
        return ESSENZEN;
    }

    /** Was ein Katalysator am Gebraeu aendert. */
    public enum Wirkung {
        /**
         * DAUER and STUFE raise counters that Gebraeu caps, WURF and VERWEIL choose splash or
         * lingering and replace each other, and VERBERG hides particles.
         */
        DAUER,
        STUFE,
        WURF,
        VERWEIL,
        VERBERG,
    }

    /**
     * schritte is how many stages one item adds at once.
     */
    public record Katalysator(Supplier<Item> item, Wirkung wirkung, int kosten, int schritte) {
        /** Katalysator mit einem Schritt. */
        public Katalysator(Supplier<Item> item, Wirkung wirkung, int kosten) {
            // Sets one step; every entry in the table below uses this constructor.
            this(item, wirkung, kosten, 1);
        }
    }

    /**
     * One catalyst per Wirkung; the ink sac costs nothing.
     */
    private static final List<Katalysator> KATALYSATOREN = List.of(
            new Katalysator(() -> Items.GUNPOWDER, Wirkung.WURF, 5),
            new Katalysator(() -> Items.DRAGON_BREATH, Wirkung.VERWEIL, 10),
            new Katalysator(() -> Items.INK_SAC, Wirkung.VERBERG, 0),
            new Katalysator(() -> FyrMod.WEISSDORNBLUETE.get(), Wirkung.DAUER, 10),
            new Katalysator(() -> FyrMod.SCHWARZDORNBLUETE.get(), Wirkung.STUFE, 10));

    @Nullable
    public static Katalysator katalysator(ItemStack stack) {
        for (var k : KATALYSATOREN) {
            if (stack.is(k.item().get())) {
                return k;
            }
        }
        return null;
    }

    public static List<Katalysator> katalysatoren() {
        return KATALYSATOREN;
    }

    /** Ob der Stack Base, Essenz oder Katalysator ist. */
    public static boolean bekannt(ItemStack stack) {
        // Same order as Gebraeu.nimm, stopping at the first table that matches.
        return base(stack) != null || essenz(stack) != null || katalysator(stack) != null;
    }

    /** Alle Zutaten-Items: Basen, Essenzen, Katalysatoren. */
    public static List<Item> alle() {
        // Builds a new mutable list on each call, in the order bases, essences, catalysts, without
        // removing duplicates.
        List<Item> raus = new ArrayList<>();
        BASEN.forEach(b -> raus.add(b.item().get()));
        ESSENZEN.forEach(e -> raus.add(e.item().get()));
        KATALYSATOREN.forEach(k -> raus.add(k.item().get()));
        return raus;
    }
}
