// Plain stand-in for Minecraft's StructureType, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
