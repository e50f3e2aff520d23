/*
 * Draws the creepling entity through GeckoLib with a shadow radius of 0.4; DefaultedEntityGeoModel
 * finds its model, texture and animation under the fyr namespace at the path creepling.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.CreeplingEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CreeplingGeoRenderer extends GeoEntityRenderer<CreeplingEntity> {

    public CreeplingGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<CreeplingEntity>(
                ResourceLocation.fromNamespaceAndPath("fyr", "creepling")));
        this.shadowRadius = 0.4f;
    }
}
