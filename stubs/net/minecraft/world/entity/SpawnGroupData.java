// Plain stand-in for Minecraft's SpawnGroupData, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
