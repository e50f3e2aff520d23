// Plain stand-in for NeoForge's ItemAbilities, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.common;

public class ItemAbilities {
    public static final ItemAbility AXE_STRIP = ItemAbility.get("axe_strip");

    private ItemAbilities() {
    }
}
