// Plain stand-in for Minecraft's DefaultPlayerSkin, which can't be had here: only what Fyr uses. Every player gets the same wide skin.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);

    public static PlayerSkin get(UUID id) {
        return DEFAULT;
    }
}
