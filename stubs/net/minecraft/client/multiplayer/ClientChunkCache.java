// Plain stand-in for Minecraft's ClientChunkCache, which can't be had here: only what Fyr uses. It holds the chunks where its level keeps blocks.
package net.minecraft.client.multiplayer;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class ClientChunkCache extends ChunkSource {

    public ClientChunkCache(ClientLevel level) {
        super(level);
    }

    /** The chunk if the level keeps a block in it (or if asked to load it); else null, as for a chunk the client hasn't got. */
    @Nullable
    @Override
    public LevelChunk getChunk(int x, int z, boolean load) {
        LevelChunk chunk = level.getChunk(x, z);
        return load || !Arrays.stream(chunk.getSections()).allMatch(LevelChunkSection::hasOnlyAir) ? chunk : null;
    }
}
