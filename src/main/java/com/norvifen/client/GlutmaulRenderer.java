/*
 * Renders GlutmaulEntity with the GeckoLib model, texture and animation found under fyr:glutmaul,
 * with head turning enabled by the true flag. It adds GeckoLib's auto-glowing layer, which draws a
 * glowmask texture, and casts a shadow of radius 0.5.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.GlutmaulEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class GlutmaulRenderer extends GeoEntityRenderer<GlutmaulEntity>
{
    public GlutmaulRenderer(EntityRendererProvider.Context context)
    {
        super(context, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("fyr", "glutmaul"), true));

        addRenderLayer(new AutoGlowingGeoLayer<>(this));

        this.shadowRadius = 0.5f;
    }
}
