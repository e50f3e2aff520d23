/*
 * Renders the grave guardian with GeckoLib, adds an automatic glow layer, and scales the 3.5-block
 * model to the entity's hitbox height in each frame.
 */
package com.norvifen.client;

import com.norvifen.nekromantie.GrabwaechterEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Client-Rendering des Grabwaechters (GeckoLib) mit automatischer Leuchtschicht.
 */
public class GrabwaechterRenderer extends GeoEntityRenderer<GrabwaechterEntity> {

    /** Modellhoehe in Bloecken. */
    private static final float MODELL_HOEHE = 3.5f;

    public GrabwaechterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("fyr", "grabwaechter")));
        this.shadowRadius = 1.1f;
        // AutoGlowingGeoLayer re-renders the model with the texture's glowmask counterpart.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void preRender(PoseStack posen, GrabwaechterEntity waechter, BakedGeoModel modell,
                          MultiBufferSource puffer, VertexConsumer ziel, boolean erneut,
                          float teilTick, int licht, int overlay, int farbe) {
        // Modell auf die Hoehe der Hitbox skalieren.
        float mass = waechter.getBbHeight() / MODELL_HOEHE;
        // The factor is hitbox height over 3.5; for example, a 1.75-block hitbox gives 0.5.
        // Re-render passes, such as the glow layer's, and factors within 0.001 of 1 are left
        // unscaled.
        if (!erneut && Math.abs(mass - 1f) > 0.001f) posen.scale(mass, mass, mass);
        super.preRender(posen, waechter, modell, puffer, ziel, erneut, teilTick, licht, overlay, farbe);
    }
}
