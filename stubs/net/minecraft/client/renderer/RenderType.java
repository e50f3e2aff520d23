// Plain stand-in for Minecraft's RenderType, which can't be had here: only what Fyr uses. A named value; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final RenderType SOLID = plain("solid", null);
    private static final RenderType CUTOUT = plain("cutout", null);
    private static final RenderType TRANSLUCENT = plain("translucent", null);
    private static final RenderType GUI = plain("gui", null);

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /**
     * Each call makes a new instance, so entitySolid(t) twice gives two distinct types, unlike the
     * game, which caches one per texture; every type here uses NEW_ENTITY quads sized 256, even
     * solid, cutout and translucent.
     */
    private static RenderType plain(String name, ResourceLocation texture) {
        return new RenderType(texture == null ? name : name + "[" + texture + "]", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {}) {};
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is dropped, so none of its shards takes effect.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {};
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType gui() {
        return GUI;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return plain("entity_solid", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return plain("entity_cutout_no_cull", texture);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return plain("entity_translucent", texture);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return plain("entity_translucent_emissive", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return plain("eyes", texture);
    }

    public static final class CompositeState {
        private final List<RenderStateShard> states;

        private CompositeState(List<RenderStateShard> states) {
            this.states = states;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private final List<RenderStateShard> states = new ArrayList<>();

            /**
             * Shards pile up in call order, so a setter called twice keeps both, where the game's
             * builder replaces that slot.
             */
            private Builder add(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setShaderState(RenderStateShard state) {
                return add(state);
            }

            public Builder setTextureState(RenderStateShard state) {
                return add(state);
            }

            public Builder setTransparencyState(RenderStateShard state) {
                return add(state);
            }

            public Builder setCullState(RenderStateShard state) {
                return add(state);
            }

            public Builder setLightmapState(RenderStateShard state) {
                return add(state);
            }

            public Builder setOverlayState(RenderStateShard state) {
                return add(state);
            }

            public Builder setDepthTestState(RenderStateShard state) {
                return add(state);
            }

            public Builder setWriteMaskState(RenderStateShard state) {
                return add(state);
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(states));
            }
        }
    }
}
