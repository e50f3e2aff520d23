// Plain stand-in for Minecraft's SpriteContents, which can't be had here: only what Fyr uses. It has no pixels.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final ResourceLocation name;

    public SpriteContents(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return 0;
    }

    public int height() {
        return 0;
    }
}
