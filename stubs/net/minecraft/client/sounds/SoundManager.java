// Plain stand-in for Minecraft's SoundManager, which can't be had here: only what Fyr uses. It plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {

    public void play(SoundInstance sound) {
    }
}
