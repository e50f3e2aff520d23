// Plain stand-in for Minecraft's EntityModelSet, which can't be had here: only what Fyr uses. It bakes the layers registered with it.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** Filled by the host from the layer-definition registration event. */
    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    /** A layer nobody registered (the vanilla ones) bakes to an empty part. */
    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        return definition == null ? new ModelPart(Map.of()) : definition.bakeRoot();
    }
}
