// Plain stand-in for Minecraft's OcelotModel, which can't be had here: only what Fyr uses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class OcelotModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart root;

    public OcelotModel(ModelPart root) {
        this.root = root;
    }
}
