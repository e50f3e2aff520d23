// Plain stand-in for Minecraft's LootContextParamSets, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet EMPTY = new LootContextParamSet();
}
