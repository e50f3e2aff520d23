/*
 * Draws the Nachhall entity with GeckoLib from the "fyr"/"nachhall" assets. It casts no shadow,
 * adds a glow layer, and draws every pass with a translucent render type so the texture's alpha
 * shows through.
 */
package com.norvifen.client;

import com.norvifen.nekromantie.NachhallEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/// Zeichnet den durchsichtigen Nachhall als dezenten Schimmer.
public class NachhallRenderer extends GeoEntityRenderer<NachhallEntity>
{
    public NachhallRenderer(final EntityRendererProvider.Context context)
    {
        // Unlike the Morvath model, no head-turn flag is passed, so the head bone does not follow
        // the look direction.
        super(context, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("fyr", "nachhall")));
        // A radius of zero means no shadow is drawn under the see-through figure.
        shadowRadius = 0.0f;
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    /**
     * The result depends only on the texture; the entity, buffer and partial tick are ignored.
     */
    @Override
    public RenderType getRenderType(final NachhallEntity wesen, final ResourceLocation textur,
        final MultiBufferSource puffer, final float teil)
    {
        // Halbdurchsichtig gezeichnet.
        return RenderType.entityTranslucent(textur);
    }
}
