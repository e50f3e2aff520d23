// Plain stand-in for Minecraft's HierarchicalModel, which can't be had here: only what Fyr uses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Here root() gives null unless overridden, and rendering then does nothing; in Minecraft root()
 * is abstract.
 */
public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {

    public HierarchicalModel() {
    }

    public HierarchicalModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    public ModelPart root() {
        return null;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                               int color) {
        ModelPart root = root();
        if (root != null) root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
