// Plain stand-in for Minecraft's SoundInstance, which can't be had here: only what Fyr uses.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
