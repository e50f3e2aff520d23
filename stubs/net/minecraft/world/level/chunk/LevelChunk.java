// Plain stand-in for Minecraft's LevelChunk, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(this, level.getSectionYFromSectionIndex(i));
        }
    }

    public Level getLevel() {
        return level;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos, EntityCreationType type) {
        // The creation type is ignored and nothing is created, whereas in Minecraft IMMEDIATE
        // makes a missing block entity on the spot.
        return level.getBlockEntity(pos);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    public enum EntityCreationType { IMMEDIATE, QUEUED, CHECK }
}
