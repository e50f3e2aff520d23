/*
 * Provides two memoized RenderType factories keyed by texture. One writes only depth through the
 * cutout shader, and the other blends translucent colour, writes no depth and tests with
 * less-or-equal. When the same geometry goes first through tiefe and then through farbe, the
 * colour pass passes only where a fragment matches the nearest stored depth. As a result, hidden
 * inner faces of a translucent model do not blend over each other.
 */
package com.norvifen.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Zwei Render-Arten für die Schemen: eine, die nur Tiefe schreibt, und eine
 * durchscheinende, die nur Farbe schreibt.
 */
public final class Schemenarten extends RenderType {

    /**
     * The private constructor only satisfies RenderType's constructor; extending the class gives
     * access to its protected create method and state shards.
     */
    private Schemenarten() { super("fyr_schemen", DefaultVertexFormat.NEW_ENTITY,
            VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {}); }

    /**
     * Util.memoize returns the same RenderType for the same texture, so buffers batch. Back faces
     * are kept, and the cutout shader leaves no depth where texels are discarded.
     */
    private static final Function<ResourceLocation, RenderType> TIEFE = Util.memoize(textur ->
            create("fyr_schemen_tiefe", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                    1536, true, false,
                    RenderType.CompositeState.builder()
                            .setShaderState(RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER)
                            .setTextureState(new RenderStateShard.TextureStateShard(textur, false, false))
                            .setTransparencyState(NO_TRANSPARENCY)
                            .setCullState(NO_CULL)
                            .setLightmapState(LIGHTMAP)
                            .setOverlayState(OVERLAY)
                            .setWriteMaskState(DEPTH_WRITE)
                            .createCompositeState(false)));

    /**
     * The second-to-last flag turns on sorting on upload, so the blended quads are sorted before
     * drawing.
     */
    private static final Function<ResourceLocation, RenderType> FARBE = Util.memoize(textur ->
            create("fyr_schemen_farbe", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS,
                    1536, true, true,
                    RenderType.CompositeState.builder()
                            .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
                            .setTextureState(new RenderStateShard.TextureStateShard(textur, false, false))
                            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                            .setCullState(NO_CULL)
                            .setLightmapState(LIGHTMAP)
                            .setOverlayState(OVERLAY)
                            .setDepthTestState(LEQUAL_DEPTH_TEST)
                            .setWriteMaskState(COLOR_WRITE)
                            .createCompositeState(false)));

    /** Schreibt nur Tiefe, ohne Transparenz. */
    public static RenderType tiefe(ResourceLocation textur) { return TIEFE.apply(textur); }

    /** Durchscheinend, schreibt nur Farbe und prüft die Tiefe mit
        kleiner-gleich. */
    public static RenderType farbe(ResourceLocation textur) { return FARBE.apply(textur); }
}
