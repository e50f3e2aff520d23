// Plain stand-in for Minecraft's MultiBufferSource, which can't be had here: only what Fyr uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType renderType);

    /** Every buffer swallows its vertices. */
    class BufferSource implements MultiBufferSource {
        private final VertexConsumer nowhere = new VertexConsumer() {};

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return nowhere;
        }

        public void endBatch() {
        }
    }
}
