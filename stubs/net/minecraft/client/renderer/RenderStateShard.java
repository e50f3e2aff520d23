// Plain stand-in for Minecraft's RenderStateShard, which can't be had here: only what Fyr uses. Setup and clear do nothing here.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final RenderStateShard RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = plain("rendertype_entity_cutout_no_cull");
    protected static final RenderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = plain("rendertype_entity_translucent");
    protected static final RenderStateShard NO_TRANSPARENCY = plain("no_transparency");
    protected static final RenderStateShard TRANSLUCENT_TRANSPARENCY = plain("translucent_transparency");
    protected static final RenderStateShard NO_CULL = plain("no_cull");
    protected static final RenderStateShard LIGHTMAP = plain("lightmap");
    protected static final RenderStateShard OVERLAY = plain("overlay");
    protected static final RenderStateShard LEQUAL_DEPTH_TEST = plain("lequal_depth_test");
    protected static final RenderStateShard COLOR_WRITE = plain("color_write");
    protected static final RenderStateShard DEPTH_WRITE = plain("depth_write");

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    private static RenderStateShard plain(String name) {
        return new RenderStateShard(name, () -> {}, () -> {}) {};
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Setup and clear are no-ops here, so no texture gets bound and blur and mipmap are
            // ignored, unlike the game's shard, which binds the texture with those filters.
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }
    }
}
