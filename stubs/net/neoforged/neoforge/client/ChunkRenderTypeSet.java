// Plain stand-in for NeoForge's ChunkRenderTypeSet, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    /**
     * Iterates in the order given; NeoForge's set iterates in the game's chunk layer order.
     */
    public static ChunkRenderTypeSet of(RenderType... renderTypes) {
        return new ChunkRenderTypeSet(new LinkedHashSet<>(List.of(renderTypes)));
    }

    public boolean contains(RenderType renderType) {
        return types.contains(renderType);
    }

    public boolean isEmpty() {
        return types.isEmpty();
    }

    @Override
    public Iterator<RenderType> iterator() {
        return types.iterator();
    }
}
