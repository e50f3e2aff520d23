/*
 * Draws the Morvath entity with GeckoLib. The constructor loads the model from the "fyr"/"morvath"
 * assets, adds a glow layer and sets a 0.7 shadow.
 */
package com.norvifen.client;

import com.norvifen.daemonologie.MorvathEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/// Zeichnet den Morvath mit seinem GeckoLib-Modell und leuchtender Ebene.
public class MorvathRenderer extends GeoEntityRenderer<MorvathEntity>
{
    public MorvathRenderer(final EntityRendererProvider.Context context)
    {
        // The true flag asks GeckoLib to turn the model's head bone with the entity's look
        // direction.
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("fyr", "morvath"), true));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        shadowRadius = 0.7f;
    }
}
