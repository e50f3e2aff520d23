// Plain stand-in for Minecraft's MobEffectTextureManager, which can't be had here: only what Fyr uses. Every icon is the missing sprite.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class MobEffectTextureManager {
    private static final ResourceLocation ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/mob_effects.png");

    public TextureAtlasSprite get(Holder<MobEffect> effect) {
        return new TextureAtlasSprite(ATLAS, new SpriteContents(MissingTextureAtlasSprite.getLocation()));
    }
}
