// Plain stand-in for Minecraft's Heightmap, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * Types: WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING,
 * MOTION_BLOCKING_NO_LEAVES.
 */
public class Heightmap {
    public enum Types implements StringRepresentable {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG"),
        WORLD_SURFACE("WORLD_SURFACE"),
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG"),
        OCEAN_FLOOR("OCEAN_FLOOR"),
        MOTION_BLOCKING("MOTION_BLOCKING"),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES");

        public static final Codec<Types> CODEC = StringRepresentable.fromEnum(Types::values);

        private final String serializationKey;

        Types(String serializationKey) {
            this.serializationKey = serializationKey;
        }

        @Override
        public String getSerializedName() {
            return serializationKey;
        }
    }
}
