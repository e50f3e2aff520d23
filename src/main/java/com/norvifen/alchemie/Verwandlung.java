/*
 * Defines fixed transmutation recipes whose ingredients must be added in exact order, some only at
 * night, and answers questions about a partial sequence: whether it can still lead to a recipe,
 * which matching recipe is cheapest, and which one is complete. All three go through passtAnfang,
 * a prefix match on item identity that also applies the night rule. ergebnis builds the output
 * stack and passes a trace from a qualifying SpurnadelItem ingredient onto it.
 */
package com.norvifen.alchemie;

import com.norvifen.FyrMod;
import com.norvifen.item.SpurnadelItem;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Eine Verwandlung: Zutaten in fester Reihenfolge ergeben ein Item.
 */
public record Verwandlung(List<Supplier<Item>> zutaten, Supplier<Item> ergibt,
        int menge, int kosten, int kochzeit, boolean nurNachts) {

    /**
     * Each recipe lists ingredients in order, output item, output count, cost, cook time (15 * 20
     * = 300 for every entry) and the night-only flag.
     */
    private static final List<Verwandlung> ALLE = List.of(
            new Verwandlung(List.of(FyrMod.RITUALKREIDE, (Supplier<Item>) () -> Items.GOLD_INGOT, FyrMod.FAESTAUB,
                    (Supplier<Item>) () -> Items.GLOWSTONE_DUST),
                    FyrMod.GOLDENE_RITUALKREIDE, 1, 40, 15 * 20, true),
            new Verwandlung(
                    List.of((Supplier<Item>) () -> Items.REDSTONE, FyrMod.SCHLEIERASCHE,
                            (Supplier<Item>) () -> Items.IRON_NUGGET, (Supplier<Item>) () -> Items.FLINT),
                    FyrMod.ORTSRUNE, 4, 25, 15 * 20, false),
            new Verwandlung(List.of(FyrMod.ORTSRUNE, FyrMod.SPURNADEL, FyrMod.SCHLEIERASCHE, FyrMod.SCHLEIERASCHE),
                    FyrMod.SEELENRUNE, 1, 45, 15 * 20, true),
            new Verwandlung(List.of(FyrMod.ROHE_PUPPE, FyrMod.SPURNADEL, (Supplier<Item>) () -> Items.GOLDEN_APPLE),
                    FyrMod.SCHUTZPUPPE, 1, 60, 15 * 20, false),
            new Verwandlung(List.of(FyrMod.ROHE_PUPPE, FyrMod.SPURNADEL, FyrMod.TOLLKIRSCHENPULVER, FyrMod.HEXENHERZ),
                    FyrMod.ZEHRPUPPE, 1, 80, 15 * 20, true));

    public static List<Verwandlung> alle() {
        return ALLE;
    }

    /** Ob der Stack in irgendeiner Verwandlung vorkommt. */
    public static boolean istZutat(ItemStack stack) {
        // Ignores order and the night rule; any position in any recipe counts.
        for (var v : ALLE) {
            for (var z : v.zutaten) {
                if (stack.is(z.get())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ob die bisherigen Zutaten noch zu einer Verwandlung fuehren koennen. */
    public static boolean moeglich(List<Item> drin, boolean nacht) {
        // An empty list is a prefix of every recipe allowed at that time.
        return ALLE.stream().anyMatch(v -> v.passtAnfang(drin, nacht));
    }

    /** Die billigste Verwandlung, deren Anfang zu den Zutaten passt. */
    @Nullable
    public static Verwandlung gemeint(List<Item> drin, boolean nacht) {
        Verwandlung beste = null;
        for (var v : ALLE) {
            // Strict less-than keeps the earlier recipe on equal cost; at night ROHE_PUPPE then
            // SPURNADEL matches both dolls, and the one costing 60 beats the one costing 80.
            if (v.passtAnfang(drin, nacht) && (beste == null || v.kosten() < beste.kosten())) {
                beste = v;
            }
        }
        return beste;
    }

    /** Die Verwandlung, deren Zutaten vollstaendig drin sind. */
    @Nullable
    public static Verwandlung fertig(List<Item> drin, boolean nacht) {
        for (var v : ALLE) {
            if (v.nurNachts && !nacht) {
                continue;
            }
            // Equal length plus a full prefix match means an exact match; the first such recipe in
            // table order is returned.
            if (v.zutaten.size() == drin.size() && v.passtAnfang(drin, nacht)) {
                return v;
            }
        }
        return null;
    }

    private boolean passtAnfang(List<Item> drin, boolean nacht) {
        if (nurNachts && !nacht) {
            return false;
        }
        if (drin.size() > zutaten.size()) {
            return false;
        }
        for (int i = 0; i < drin.size(); i++) {
            // Items are compared by reference, and each ingredient supplier is resolved on every
            // call.
            if (drin.get(i) != zutaten.get(i).get()) {
                return false;
            }
        }
        return true;
    }

    public ItemStack ergebnis() {
        return ergebnis(List.of());
    }

    /** Das Ergebnis; die Spur einer gebundenen Spurnadel geht darauf ueber. */
    public ItemStack ergebnis(List<ItemStack> zutaten) {
        // menge sets the count, for example four runes from the redstone recipe.
        var anzahl = new ItemStack(this.ergibt.get(), this.menge);
        // Only the first stack that is a SpurnadelItem with gebunden true hands its trace to the
        // output; the no-argument variant passes no stacks.
        for (var z : zutaten) {
            if (z.getItem() instanceof SpurnadelItem && SpurnadelItem.gebunden(z)) {
                SpurnadelItem.uebertrageSpur(z, anzahl);
                break;
            }
        }
        return anzahl;
    }
}
