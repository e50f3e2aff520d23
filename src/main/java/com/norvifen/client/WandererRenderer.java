/*
 * Renders the Wanderer entity through GeckoLib with a default model keyed to fyr:wanderer, whose
 * true flag lets the head follow the look direction, plus a layer for emissive parts.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.WandererEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class WandererRenderer extends GeoEntityRenderer<WandererEntity> {

    public WandererRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fyr", "wanderer"), true));
        // Leuchtende Stellen aus der Glow-Textur.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Radius of the shadow under the entity, in blocks.
        shadowRadius = 0.4f;
    }
}
