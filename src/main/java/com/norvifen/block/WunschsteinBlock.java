/*
 * Carries a WunschbrunnenBlockEntity and, on the server, passes each tick to that class's static
 * serverTick. The block has no shape or interaction of its own here. The ticker is matched against
 * FyrMod.WUNSCHBRUNNEN_BE, not against a type named after the block.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.WunschbrunnenBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Wunschstein am Grund des Wunschbrunnens: er trägt das Block-Entity des
 * Brunnens, das den Schacht füllt und Silbermünzen als Wünsche annimmt.
 */
public class WunschsteinBlock extends Block implements EntityBlock {

    public WunschsteinBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every placed stone gets its own fountain block entity.
        return new WunschbrunnenBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // Clients get no ticker, and neither does any other block-entity type, which keeps the
        // cast below valid.
        if (level.isClientSide || type != FyrMod.WUNSCHBRUNNEN_BE.get()) return null;
        // The level is passed on as it is, without a cast to ServerLevel.
        return (lvl, pos, st, be) -> WunschbrunnenBlockEntity.serverTick(lvl, pos, (WunschbrunnenBlockEntity) be);
    }
}
