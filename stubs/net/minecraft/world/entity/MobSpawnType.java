// Plain stand-in for Minecraft's MobSpawnType, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    CHUNK_GENERATION,
    EVENT
}
