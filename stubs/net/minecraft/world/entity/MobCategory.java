// Plain stand-in for Minecraft's MobCategory, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
