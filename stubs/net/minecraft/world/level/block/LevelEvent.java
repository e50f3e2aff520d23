// Plain stand-in for Minecraft's LevelEvent, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.block;

public class LevelEvent {
    public static final int PARTICLES_DESTROY_BLOCK = 2001;
}
