/*
 * Wraps two baked models and forwards each query to one of them, chosen anew on every call from
 * the volatile flag TarnStatus.schleierAktiv: set selects echt, cleared selects tarn.
 * getRenderTypes is the one answer that never consults the flag.
 */
package com.norvifen.client;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Zeigt das echte Modell, solange TarnStatus.schleierAktiv gesetzt ist, und
 * sonst das Tarnmodell.
 */
public class TarnBakedModel implements BakedModel {
    private final BakedModel echt;
    private final BakedModel tarn;

    public TarnBakedModel(BakedModel echt, BakedModel tarn) {
        this.echt = echt;
        this.tarn = tarn;
    }

    /**
     * Not cached, so a change of the flag takes effect on the very next query; queries on either
     * side of a flip can come from different models.
     */
    private BakedModel aktiv() {
        return TarnStatus.schleierAktiv ? echt : tarn;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        return aktiv().getQuads(state, side, random);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
                                    ModelData data, @Nullable RenderType renderType) {
        // The variant with model data passes that data and the layer filter through unchanged.
        return aktiv().getQuads(state, side, random, data, renderType);
    }

    /** Beide Modelle werden in der Ausschnittslage gezeichnet. */
    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        // Independent of the flag, so switching between the models never changes the chunk layer
        // they are drawn in.
        return ChunkRenderTypeSet.of(RenderType.cutout());
    }

    /**
     * Lighting, item display and particle properties follow the active model too, so they switch
     * together with the quads.
     */
    @Override
    public boolean useAmbientOcclusion() {
        return aktiv().useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return aktiv().isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return aktiv().usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return aktiv().isCustomRenderer();
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return aktiv().getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return aktiv().getParticleIcon(ModelData.EMPTY);
    }

    @Override
    public ItemTransforms getTransforms() {
        return aktiv().getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return aktiv().getOverrides();
    }
}
