// Plain stand-in for Minecraft's StructureTemplatePool, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;

public class StructureTemplatePool {
    public static final Codec<Holder<StructureTemplatePool>> CODEC =
            Codec.unit(() -> Holder.direct(new StructureTemplatePool()));
}
