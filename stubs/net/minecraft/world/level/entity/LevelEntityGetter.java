// Plain stand-in for Minecraft's LevelEntityGetter, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> getAll();
}
