/*
 * Gathers the six book items held in FyrMod into one immutable list whose order stays fixed across
 * calls.
 */
package com.norvifen.buch;

import com.norvifen.FyrMod;

import java.util.List;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Alle Bücher des Mods in fester Reihenfolge.
 */
public final class Buecher {

    private Buecher() {}

    public static List<DeferredItem<Item>> alle() {
        // List.of throws on null elements, so calling this before every book field is set fails.
        return List.of(
                FyrMod.BUCH_KRAEUTER, FyrMod.BUCH_VOLKSBRAUCH, FyrMod.BUCH_FAE,
                FyrMod.BUCH_BINDUNG, FyrMod.BUCH_NEKROMANTIE, FyrMod.BUCH_DAEMONOLOGIE);
    }
}
