// Plain stand-in for Minecraft's TextureAtlasSprite, which can't be had here: only what Fyr uses. It has no pixels.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return 0.0F;
    }

    public float getU1() {
        return 0.0F;
    }

    public float getV0() {
        return 0.0F;
    }

    public float getV1() {
        return 0.0F;
    }

    public int getPixelRGBA(int frame, int x, int y) {
        return 0;
    }
}
