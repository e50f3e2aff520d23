// Plain stand-in for Minecraft's ServerChunkCache, which can't be had here: only what Fyr uses.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    private final ChunkGenerator generator = new ChunkGenerator();
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level) {
        super(level);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /**
     * Sends nothing, where the game sends it to players tracking the entity and to the entity
     * itself.
     */
    public void broadcastAndSend(Entity entity, Packet<?> packet) {
    }
}
