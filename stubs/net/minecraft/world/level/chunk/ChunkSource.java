// Plain stand-in for Minecraft's ChunkSource, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    @Nullable
    public LevelChunk getChunk(int x, int z, boolean load) {
        return level.getChunk(x, z);
    }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }
}
