// Plain stand-in for EMI's EmiTexture, which can't be had here: only what Fyr uses.
package dev.emi.emi.api.render;

import net.minecraft.resources.ResourceLocation;

public record EmiTexture(ResourceLocation texture, int u, int v, int width, int height) implements EmiRenderable {
    public static final EmiTexture FULL_ARROW =
            new EmiTexture(ResourceLocation.fromNamespaceAndPath("emi", "textures/gui/widgets.png"), 0, 0, 24, 17);
}
