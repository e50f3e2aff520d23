/*
 * Renders the Velisra entity through GeckoLib with a default model keyed to fyr:velisra, whose
 * true flag lets the head follow the entity's look, plus a layer that draws emissive parts from
 * the glow texture.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.VelisraEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class VelisraRenderer extends GeoEntityRenderer<VelisraEntity> {

    public VelisraRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fyr", "velisra"), true));
        // Leuchtende Stellen aus der Glow-Textur.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // Radius of the shadow under the entity, in blocks.
        shadowRadius = 0.5f;
    }
}
