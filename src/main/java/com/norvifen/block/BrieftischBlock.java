/*
 * Implements a table that faces its placer and acts as a container through its block entity.
 * Placement turns its front toward the player. A right-click on the server opens the block
 * entity's menu. Replacing it with a different block spills the stored items. The three boolean
 * state properties feder, tinte and papier are declared and default to false here but are never
 * set in this class.
 */
package com.norvifen.block;

import com.norvifen.block.entity.BrieftischBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Brieftisch: ein ausgerichteter Tisch mit Behaelter. Feder, Tinte und
 * Papier werden als BlockState-Eigenschaften gefuehrt.
 */
public class BrieftischBlock extends Block implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone, so the constructor must keep
     * taking exactly one Properties argument.
     */
    public static final MapCodec<BrieftischBlock> CODEC = simpleCodec(BrieftischBlock::new);
    /**
     * Reuses the vanilla horizontal facing property, so FACING only ever holds the four compass
     * directions.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty FEDER = BooleanProperty.create("feder");
    public static final BooleanProperty TINTE = BooleanProperty.create("tinte");
    public static final BooleanProperty PAPIER = BooleanProperty.create("papier");

    // Vier Beine, Korpus und Tischplatte.
    private static final VoxelShape FORM = Shapes.or(
            Block.box(1.6, 0.0, 1.6, 4.4, 7.2, 4.4),
            Block.box(11.6, 0.0, 1.6, 14.4, 7.2, 4.4),
            Block.box(1.6, 0.0, 11.6, 4.4, 7.2, 14.4),
            Block.box(11.6, 0.0, 11.6, 14.4, 7.2, 14.4),
            Block.box(1.5, 7.2, 1.5, 14.5, 12.5, 14.5),
            Block.box(1.0, 12.5, 1.5, 15.0, 15.5, 14.5));

    public BrieftischBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The superclass constructor has already built stateDefinition through
        // createBlockStateDefinition, so all four properties exist here; the default is a
        // north-facing table with no pen, ink or paper.
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(FEDER, false)
                .setValue(TINTE, false)
                .setValue(PAPIER, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FEDER, TINTE, PAPIER);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer is looking, and the opposite turns the
        // front toward them: a player looking north places a table with FACING south.
        return this.defaultBlockState().setValue(FACING,
                context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape is returned for every state and is not rotated by FACING; the top spans
        // 1.0 to 15.0 along x and 1.5 to 14.5 along z in every orientation.
        return FORM;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BrieftischBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult hit) {
        // The client only reports SUCCESS so the hand swings, and the menu is opened on the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Passing pos to openMenu writes it into the open-menu packet, so the client-side menu can
        // find this table; nothing opens if the block entity is missing or of another type.
        if (spieler instanceof ServerPlayer sp && level.getBlockEntity(pos) instanceof BrieftischBlockEntity pult)
            sp.openMenu(pult, pos);
        return InteractionResult.CONSUME;
    }

    /**
     * Der Tisch ist ein Behaelter: beim Abbau faellt sein Inhalt heraus.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // is(newState.getBlock()) is true when only properties such as FACING or feder change, so
        // items drop only when a different block replaces the table.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof BrieftischBlockEntity pult)
            Containers.dropContents(level, pos, pult);
        // super runs after the drop because it removes the block entity that dropContents still
        // reads from.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
