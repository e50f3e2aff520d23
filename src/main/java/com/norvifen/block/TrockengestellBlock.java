/*
 * A rack that hangs under a ceiling, with a horizontal facing and a block entity that holds the
 * herbs. A held item that TrockengestellBlockEntity.istTrockenbar accepts goes to haengeAuf. Every
 * other click passes on to useWithoutItem, which takes out one piece through abnehmen. canSurvive
 * needs a sturdy downward face on the block directly above. updateShape turns the rack into air
 * when that check fails after a change above, and onRemove then spills the contents through
 * ausschuetten. On the server, the ticker passes each tick to the static serverTick.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.TrockengestellBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Trockengestell hängt unter einer Decke und trägt drei Kräuter:
 *
 * <ul>
 *   <li>ein frisches Kraut in der Hand: aufhängen,</li>
 *   <li>leere Hand: ein Stück abnehmen, Fertiges zuerst.</li>
 * </ul>
 *
 * Fällt die Decke weg, fällt das Gestell mit.
 */
public class TrockengestellBlock extends Block implements EntityBlock {

    /**
     * The four horizontal directions only; the default state uses NORTH.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    // Umriss des hängenden Gestells samt Kräutern
    private static final VoxelShape FORM = Block.box(1, 4, 1, 15, 16, 15);

    public TrockengestellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state needs a FACING value, because states made without a placement context
        // still have to carry one.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /**
     * Example: a player looking north gets NORTH from getHorizontalDirection, so the rack is
     * placed with FACING south.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Pixels 1 to 15 across and 4 to 16 high: the shape reaches the top face toward the ceiling
     * and leaves 4 pixels free at the bottom.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    /** Hält nur unter einer festen Decke. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the block directly above counts; nothing to the sides holds the rack up.
        BlockPos oben = pos.above();
        // The DOWN face of the block above is the face that touches the rack's top.
        return level.getBlockState(oben).isFaceSturdy(level, oben, Direction.DOWN);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar, LevelAccessor level,
                                     BlockPos pos, BlockPos nachbarPos) {
        // Only a change above can take the ceiling away.
        if (richtung == Direction.UP && !state.canSurvive(level, pos)) {
            // Returning air removes the rack; because the block type changes, onRemove then spills
            // the herbs.
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrockengestellBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // Drying runs on the server only; the client sees the result through sync.
        if (level.isClientSide || type != FyrMod.TROCKENGESTELL_BE.get()) return null;
        // The cast holds because this lambda exists only for the rack's own block-entity type on a
        // non-client level.
        return (lvl, pos, st, be) -> TrockengestellBlockEntity.serverTick(lvl, pos, st,
                (TrockengestellBlockEntity) be);
    }

    /**
     * Returns null when the position holds no rack block entity; callers then pass or skip.
     */
    @Nullable
    private static TrockengestellBlockEntity gestell(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof TrockengestellBlockEntity be ? be : null;
    }

    /** Ein frisches Kraut aufhängen. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // The check runs on both sides so they agree on claiming the click.
        TrockengestellBlockEntity be = gestell(level, pos);
        // Anything without a dried form falls through to the empty-hand path.
        if (be == null || !TrockengestellBlockEntity.istTrockenbar(stack)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The stack shrinks and the sound plays only when haengeAuf returns true; on false the
        // held herb is left untouched.
        if (!level.isClientSide && be.haengeAuf(stack)) {
            // Players with infinite materials keep their herb.
            if (!player.hasInfiniteMaterials()) stack.shrink(1);
            level.playSound(null, pos, SoundEvents.GRASS_PLACE, SoundSource.BLOCKS, 0.7F, 1.2F);
        }
        // A full rack still takes the click, so the herb is never used any other way here.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Ein Stück abnehmen, Fertiges zuerst. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        TrockengestellBlockEntity be = gestell(level, pos);
        // Unlike the bowl, an empty rack still claims the click; an empty result from abnehmen
        // only means no item and no sound.
        if (be == null) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // abnehmen decides which piece comes out, finished ones first by the method's own
            // rule.
            ItemStack heraus = be.abnehmen();
            if (!heraus.isEmpty()) {
                FyrMod.gib(player, heraus);
                level.playSound(null, pos, SoundEvents.GRASS_BREAK, SoundSource.BLOCKS, 0.6F, 1.2F);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Abgebaut oder heruntergefallen: die Kräuter fallen heraus. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // A change of properties alone keeps the herbs; only a different block on the server
        // spills them.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            TrockengestellBlockEntity be = gestell(level, pos);
            // ausschuetten gets the server level and position so it can drop its items there.
            if (be != null) be.ausschuetten(serverLevel, pos);
        }
        // super comes last so the block entity is still there for ausschuetten.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
