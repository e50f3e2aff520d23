// Plain stand-in for Minecraft's LevelChunkSection, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final LevelChunk chunk;
    private final int sectionY;

    public LevelChunkSection(LevelChunk chunk, int sectionY) {
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    public boolean hasOnlyAir() {
        return !maybeHas(s -> !s.isAir());
    }

    /**
     * Checks each of the 4096 blocks exactly; Minecraft's checks the palette and can report absent
     * states.
     */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        int bx = chunk.getPos().getMinBlockX();
        int bz = chunk.getPos().getMinBlockZ();
        int by = sectionY << 4;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    if (predicate.test(chunk.getBlockState(new BlockPos(bx + x, by + y, bz + z)))) return true;
                }
            }
        }
        return false;
    }
}
