package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.KoboldzeichenBlockEntity;
import com.norvifen.zeichen.Zeichenart;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ein Koboldzeichen, mit Koboldkreide auf den Boden gemalt. Die
 * {@link Zeichenart} bestimmt, was es tut: Koch- und Sammelzeichen arbeiten
 * im Takt ihres Block-Entitys, Wurf- und Fesselzeichen wirken auf Wesen,
 * die hineintreten, das Lichtzeichen leuchtet nur.
 */
public class KoboldzeichenBlock extends Block implements EntityBlock {

    public static final EnumProperty<Zeichenart> ART = EnumProperty.create("art", Zeichenart.class);

    /** Flach auf dem Boden, wie die Kreide. */
    private static final VoxelShape FLACH = Block.box(0.0, 0.0, 0.0, 16.0, 0.25, 16.0);

    public KoboldzeichenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ART, Zeichenart.KOCH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ART);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FLACH;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    /** Hält nur auf fester Unterlage. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos unten = pos.below();
        return level.getBlockState(unten).isFaceSturdy(level, unten, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // Like chalk, the sign goes when its ground goes or water reaches it.
        BlockState vergangen = Verwischen.vergeht(state, level, pos, richtung);
        return vergangen != null ? vergangen : super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new KoboldzeichenBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // The signs work on the server only; the client draws the Irrlicht by itself.
        if (level.isClientSide || type != FyrMod.KOBOLDZEICHEN_BE.get()) return null;
        return (lvl, pos, st, be) -> KoboldzeichenBlockEntity.serverTick(lvl, pos, st,
                (KoboldzeichenBlockEntity) be);
    }

    /** Wurf- und Fesselzeichen wirken auf jedes Wesen, das hineintritt. */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity wesen) {
        if (level.isClientSide || !(wesen instanceof LivingEntity lebend)) return;
        if (!(level.getBlockEntity(pos) instanceof KoboldzeichenBlockEntity be)) return;
        switch (state.getValue(ART)) {
            case WURF -> be.wirf(lebend);
            case FESSEL -> be.fessle(lebend);
            // Koch, Sammel and Licht do not act on creatures.
            default -> {}
        }
    }
}
