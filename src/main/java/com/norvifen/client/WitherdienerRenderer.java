/*
 * Draws a custom skeleton-type mob by reusing the vanilla skeleton renderer with the wither
 * skeleton's layers and texture, scaled up by 1.2 on every axis.
 */
package com.norvifen.client;

import com.norvifen.nekromantie.WitherdienerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.resources.ResourceLocation;

/** Zeichnet den Witherdiener mit Modell und Textur des Witherskeletts. */
public class WitherdienerRenderer extends SkeletonRenderer<WitherdienerEntity> {

    private static final ResourceLocation HAUT = ResourceLocation.withDefaultNamespace(
            "textures/entity/skeleton/wither_skeleton.png");

    public WitherdienerRenderer(EntityRendererProvider.Context ctx) {
        // Body, inner armour and outer armour layers all come from the wither skeleton, so worn
        // armour fits the same model.
        super(ctx, ModelLayers.WITHER_SKELETON,
                ModelLayers.WITHER_SKELETON_INNER_ARMOR,
                ModelLayers.WITHER_SKELETON_OUTER_ARMOR);
    }

    @Override
    public ResourceLocation getTextureLocation(WitherdienerEntity diener) {
        // One fixed texture for every instance, whatever its state.
        return HAUT;
    }

    /**
     * The pose is scaled before the model is drawn, so body and armour grow together, 20 % larger
     * on each axis.
     */
    @Override
    protected void scale(WitherdienerEntity diener, PoseStack posen, float tick) {
        // Etwas größer als ein gewöhnliches Witherskelett.
        posen.scale(1.2f, 1.2f, 1.2f);
    }
}
