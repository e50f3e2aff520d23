// Plain stand-in for Minecraft's SoundInstance, which can't be had here: only what Fyr uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}
