// Plain stand-in for Minecraft's SpawnPlacementTypes, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() {
    };
}
