// Plain stand-in for Minecraft's MobEffectCategory, which can't be had here: only what Fyr uses.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
