/*
 * Renders the Vharok entity through GeckoLib with a default model keyed to fyr:vharok; the true
 * flag lets the head follow the look direction.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.VharokEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VharokRenderer extends GeoEntityRenderer<VharokEntity> {

    public VharokRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fyr", "vharok"), true));
        // Wide shadow radius, in blocks, matching a large body.
        shadowRadius = 0.9f;
    }
}
