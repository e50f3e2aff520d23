// Plain stand-in for Minecraft's WoodType, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.block.state.properties;

public record WoodType(String name) {
    public static final WoodType OAK = new WoodType("oak");
}
