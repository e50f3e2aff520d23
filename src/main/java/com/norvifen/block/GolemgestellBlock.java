package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.geist.Gestellklick;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Golemgestell: ein Unterteil mit Blockentität und optional ein Oberteil darauf.
 *
 * <p>Der Block selbst hält keinen Inhalt. Er findet die Blockentität im Unterteil
 * ({@link GolemgestellBlockEntity}) und reicht ihr die Klicks weiter.
 */
public class GolemgestellBlock extends Block implements EntityBlock {

    public static final MapCodec<GolemgestellBlock> CODEC = simpleCodec(GolemgestellBlock::new);

    public static final BooleanProperty RAHMEN = BooleanProperty.create("rahmen");

    /** Das Oberteil. Die Blockentität sitzt immer im Unterteil. */
    public static final BooleanProperty OBEN = BooleanProperty.create("oben");

    /** Ein Unterteil, auf dem ein Oberteil steht. */
    public static final BooleanProperty GROSS = BooleanProperty.create("gross");

    public static final DirectionProperty BLICK = BlockStateProperties.HORIZONTAL_FACING;

    public GolemgestellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(RAHMEN, true)
                .setValue(OBEN, false)
                .setValue(GROSS, false)
                .setValue(BLICK, Direction.NORTH));
    }

    /** Blickrichtung des Zustands; ohne {@code BLICK} nach Norden. */
    public static Direction blick(BlockState state) {
        // Fallback for states without BLICK; BLICK is horizontal, so the result is never up or
        // down.
        if (!state.hasProperty(BLICK)) return Direction.NORTH;
        return state.getValue(BLICK);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RAHMEN, OBEN, GROSS, BLICK);
    }

    /** Der Block nimmt die ganze Zelle ein. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    /**
     * Auf einem freien Fuß ({@link #istFreierFuss}) wird das Oberteil gesetzt und
     * übernimmt dessen Blick; sonst ein Unterteil, das zum Spieler schaut.
     */
    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos unten = context.getClickedPos().below();
        BlockState darunter = context.getLevel().getBlockState(unten);

        if (istFreierFuss(context.getLevel(), unten, darunter)) {
            // The upper part copies the base's facing so both halves look the same way. GROSS on
            // the base is set afterwards in onPlace.
            return defaultBlockState().setValue(OBEN, true).setValue(BLICK, blick(darunter));
        }
        // Faces back toward the player who places it.
        return defaultBlockState().setValue(BLICK, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Ein Unterteil, auf das noch ein Oberteil gesetzt werden darf: ohne Oberteil
     * und ohne Stoff in der Blockentität.
     */
    private static boolean istFreierFuss(LevelReader level, BlockPos pos, BlockState state) {
        if (!state.is(FyrMod.GOLEMGESTELL.get())) return false;
        // getValue is only reached for this block's states, which always carry OBEN and GROSS. A
        // base that is GROSS or holds a Stoff takes no upper part.
        if (state.getValue(OBEN) || state.getValue(GROSS)) return false;
        if (!(level.getBlockEntity(pos) instanceof GolemgestellBlockEntity gestell)) return false;
        return gestell.stoff() == null;
    }

    /** Wird ein Oberteil gesetzt, wird der Fuß darunter {@code gross}. */
    @Override
    public void onPlace(BlockState zustand, Level level, BlockPos pos, BlockState alt, boolean bewegt) {
        super.onPlace(zustand, level, pos, alt, bewegt);
        if (!zustand.getValue(OBEN)) return;
        BlockPos unten = pos.below();
        BlockState fuss = level.getBlockState(unten);
        // Flag 3 updates neighbours and sends the change to clients. The is(this) check skips the
        // write if the base is already gone.
        if (fuss.is(this)) level.setBlock(unten, fuss.setValue(GROSS, true), 3);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos unten = pos.below();
        BlockState darunter = level.getBlockState(unten);

        /* Das Oberteil braucht ein Unterteil unter sich. */
        if (state.getValue(OBEN)) {
            // Only a lower part carries an upper part, so a stand is at most two blocks high.
            return darunter.is(this) && !darunter.getValue(OBEN);
        }
        return darunter.isFaceSturdy(level, unten, Direction.UP);
    }

    /** Verliert der Block seinen Halt darunter, verschwindet er. */
    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // Only a change below is checked. Returning air removes the block, which runs onRemove.
        if (richtung == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GolemgestellBlockEntity(pos, state);
    }

    /** Die Blockentität des Unterteils, auch wenn das Oberteil geklickt wurde. */
    @Nullable
    private static GolemgestellBlockEntity traeger(Level level, BlockPos pos, BlockState state) {
        // Clicks on the upper part are redirected to the block entity one below.
        BlockPos wo = state.getValue(OBEN) ? pos.below() : pos;
        return level.getBlockEntity(wo) instanceof GolemgestellBlockEntity gestell ? gestell : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player spieler, InteractionHand hand, BlockHitResult treffer) {
        GolemgestellBlockEntity gestell = traeger(level, pos, state);
        if (gestell == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        boolean oben = state.getValue(OBEN);
        /* Baustoff gilt als angenommen, solange das Gestell noch nicht erwacht ist. */
        boolean baustoff = Gestellklick.baustoff(stack) && !gestell.erwacht();

        // The client only predicts with nimmtAn and the server acts with nimm. Both OR in baustoff
        // so the two sides return the same result for building material.
        if (level.isClientSide) {
            boolean genommen = gestell.nimmtAn(spieler.getEyePosition(), stack, treffer, oben) || baustoff;
            return genommen
                    ? ItemInteractionResult.sidedSuccess(true)
                    : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        boolean genommen = gestell.nimm(spieler, stack, treffer, oben) || baustoff;
        return genommen
                ? ItemInteractionResult.SUCCESS
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected void onRemove(BlockState alt, Level level, BlockPos pos, BlockState neu, boolean bewegt) {
        // Only a change to a different block empties the stand. The GROSS toggles from onPlace and
        // onRemove keep the same block, so they must not spill the contents.
        if (!alt.is(neu.getBlock())) {
            /* Der Inhalt fällt heraus. */
            if (level.getBlockEntity(pos) instanceof GolemgestellBlockEntity gestell) {
                gestell.schuetteAus(level, pos);
            }

            /* Geht das Oberteil, ist der Fuß darunter nicht mehr groß. */
            if (alt.getValue(OBEN)) {
                BlockPos unten = pos.below();
                BlockState fuss = level.getBlockState(unten);
                if (fuss.is(this) && fuss.getValue(GROSS)) {
                    level.setBlock(unten, fuss.setValue(GROSS, false), 3);
                }
            }
        }
        // Runs last because the base removal drops the block entity; schuetteAus above still needs
        // it.
        super.onRemove(alt, level, pos, neu, bewegt);
    }

    /** Nur auf dem Server wird getickt. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> typ) {
        // The type check makes the cast in the ticker lambda valid.
        if (typ != FyrMod.GOLEMGESTELL_BE.get() || level.isClientSide) return null;
        /* Nur das Unterteil tickt. */
        if (state.getValue(OBEN)) return null;
        return (lvl, pos, st, be) -> GolemgestellBlockEntity.tick(lvl, pos, (GolemgestellBlockEntity) be);
    }
}
