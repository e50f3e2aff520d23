// Plain stand-in for Minecraft's LevelAccessor, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader, EntityGetter {
    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Abstract in Minecraft; this default changes nothing and gives false, as do removeBlock,
        // destroyBlock and addFreshEntity here.
        return false;
    }

    default boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return setBlock(pos, state, flags);
    }

    default boolean removeBlock(BlockPos pos, boolean isMoving) {
        return false;
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        return false;
    }

    default void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    default void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    default void levelEvent(int type, BlockPos pos, int data) {
        levelEvent(null, type, pos, data);
    }

    default void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    default Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    default RandomSource getRandom() {
        // A fresh random source on each call; Minecraft's levels return one held source.
        return RandomSource.create();
    }

    @Nullable
    default MinecraftServer getServer() {
        return null;
    }

    default boolean addFreshEntity(Entity entity) {
        return false;
    }
}
