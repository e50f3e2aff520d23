// Plain stand-in for Minecraft's LootContextParamSet, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
}
