// Plain stand-in for Minecraft's PlayerSkin, which can't be had here: only what Fyr uses.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, Model model) {

    public enum Model {
        SLIM, WIDE
    }
}
