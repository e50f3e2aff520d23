// Plain stand-in for Minecraft's ParticleOptions, which can't be had here: only what Fyr uses.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
