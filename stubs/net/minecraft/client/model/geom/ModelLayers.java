// Plain stand-in for Minecraft's ModelLayers, which can't be had here: only what Fyr uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Names each layer in the default namespace with the layer main, inner_armor or outer_armor, as
 * Minecraft's locations are; only a few of Minecraft's layers are defined here.
 */
public class ModelLayers {
    public static final ModelLayerLocation CAT = main("cat");
    public static final ModelLayerLocation CREEPER = main("creeper");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = inner("player");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = outer("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation SKELETON = main("skeleton");
    public static final ModelLayerLocation SKELETON_INNER_ARMOR = inner("skeleton");
    public static final ModelLayerLocation SKELETON_OUTER_ARMOR = outer("skeleton");
    public static final ModelLayerLocation VILLAGER = main("villager");
    public static final ModelLayerLocation WITHER_SKELETON = main("wither_skeleton");
    public static final ModelLayerLocation WITHER_SKELETON_INNER_ARMOR = inner("wither_skeleton");
    public static final ModelLayerLocation WITHER_SKELETON_OUTER_ARMOR = outer("wither_skeleton");
    public static final ModelLayerLocation ZOMBIE = main("zombie");

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }

    private static ModelLayerLocation inner(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "inner_armor");
    }

    private static ModelLayerLocation outer(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "outer_armor");
    }
}
