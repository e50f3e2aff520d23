// Plain stand-in for Minecraft's StructureTemplatePool, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** A pool named by its id, as a structure file names it; the stand-in builds no jigsaw pieces from it. */
public class StructureTemplatePool {
    public static final Codec<Holder<StructureTemplatePool>> CODEC = ResourceLocation.CODEC.xmap(
            id -> Holder.direct(new StructureTemplatePool(id)), holder -> holder.value().id);

    private final ResourceLocation id;

    private StructureTemplatePool(ResourceLocation id) {
        this.id = id;
    }
}
