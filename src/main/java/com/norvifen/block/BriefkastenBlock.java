/*
 * A horizontally facing block with a block entity that opens the post menu when used. When an owl
 * stand sits directly above it, a sneaking player can call an owl from it or release one. The
 * STAENDER property tracks that stand: updateShape reads it from the block above, and using a
 * stand item on the box places one there. Sneaking use asks the block entity whether an owl sits
 * on the stand or one is already on its way, and only otherwise calls a new one. Placement records
 * the player as owner. Removal drops the contents, frees the owl, unregisters the station and
 * reports the loss to Eulenpost.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.post.Eulenpost;
import com.norvifen.post.PostStand;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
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
 * Der Briefkasten: öffnet das Postmenü und trägt auf Wunsch einen
 * Eulenständer, von dem aus eine Eule gerufen werden kann.
 */
public class BriefkastenBlock extends Block implements EntityBlock {

    /**
     * The codec carries only the block properties, since the constructor takes nothing else.
     */
    public static final MapCodec<BriefkastenBlock> CODEC = simpleCodec(BriefkastenBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Ob ein Eulenständer auf dem Briefkasten steht. */
    public static final BooleanProperty STAENDER = BooleanProperty.create("staender");

    /**
     * Four stacked boxes in pixel units: base plate, wider rim, body and top. Each is centred on
     * the block, so the one shape fits every FACING value without rotation.
     */
    private static final VoxelShape FORM = Shapes.or(
            Block.box(2.5, 0, 2.5, 13.5, 1, 13.5),
            Block.box(1.5, 1, 1.5, 14.5, 3.4, 14.5),
            Block.box(2.7, 3.4, 2.7, 13.3, 12, 13.3),
            Block.box(2.0, 12, 2.0, 14.0, 16, 14.0));

    public BriefkastenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // STAENDER starts false. Only updateShape sets it true, when the block above changes into
        // a stand.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STAENDER, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be declared here, or the setValue calls in the constructor would
        // throw.
        builder.add(FACING, STAENDER);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The box faces the player. A player looking north places it with FACING south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The box needs a sturdy top face on the block below it.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // When the block below changes and can no longer hold the box, it turns to air. onRemove
        // then runs with air as the new state and empties the box.
        if (richtung == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Der Briefkasten hält Ausschau nach dem Ständer darüber.
        if (richtung == Direction.UP) {
            // A stand set above flips STAENDER to true, and breaking it flips it back. The changed
            // state is returned at once, skipping super.
            boolean steht = nachbar.is(FyrMod.EULENSTAENDER.get());
            if (steht != state.getValue(STAENDER)) return state.setValue(STAENDER, steht);
        }
        return super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BriefkastenBlockEntity(pos, state);
    }

    /** Der Briefkasten tickt nur auf dem Server. */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The type check makes the cast below hold. Returning null on the client means the box
        // ticks only on the server.
        if (type == FyrMod.BRIEFKASTEN_BE.get() && !level.isClientSide) {
            return (lvl, pos, st, be) -> BriefkastenBlockEntity.serverTick(lvl, pos, (BriefkastenBlockEntity) be);
        }
        return null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity wer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, wer, stack);
        // An owner is set only on the server, when a player placed the box and its block entity
        // exists. Any other placer leaves no owner.
        if (level instanceof ServerLevel hier && wer instanceof Player spieler
                && level.getBlockEntity(pos) instanceof BriefkastenBlockEntity station) {
            station.setzeBesitzer(hier, spieler);
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player spieler, InteractionHand hand, BlockHitResult hit) {
        // Mit einem Eulenständer in der Hand wird dieser oben aufgesetzt.
        if (stack.is(FyrMod.EULENSTAENDER_ITEM.get())) {
            // This check comes before the sneak check, so a stand can be placed while sneaking
            // too.
            return setzeStaender(stack, level, pos, spieler);
        }
        // Schleichend geht es weiter zur Interaktion ohne Gegenstand.
        if (spieler.isShiftKeyDown()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        oeffne(level, pos, spieler);
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private static ItemInteractionResult setzeStaender(ItemStack stack, Level level, BlockPos pos, Player spieler) {
        BlockPos oben = pos.above();
        // If the space above is taken, handling falls through to useWithoutItem, which opens the
        // menu or, when sneaking, calls an owl.
        if (!level.getBlockState(oben).canBeReplaced()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success. The server places the block and uses up the item.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        BlockState staender = FyrMod.EULENSTAENDER.get().defaultBlockState()
                .setValue(EulenstaenderBlock.FACING, spieler.getDirection().getOpposite());
        level.setBlock(oben, staender, Block.UPDATE_ALL);
        // setBlock does not call setPlacedBy, so it is called by hand to run the stand's own
        // placement logic with this player.
        staender.getBlock().setPlacedBy(level, oben, staender, spieler, stack);
        // With a null player, the sound plays for everyone nearby, the placer included.
        level.playSound(null, oben, staender.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0f, 0.9f);
        // In creative mode the stack is not reduced.
        if (!spieler.getAbilities().instabuild) stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult hit) {
        // Without its block entity, the box does nothing and passes.
        if (!(level.getBlockEntity(pos) instanceof BriefkastenBlockEntity station)) return InteractionResult.PASS;

        if (!spieler.isShiftKeyDown()) {
            oeffne(level, pos, spieler);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // The client only consumes the click. Every decision below uses server state.
        if (level.isClientSide) return InteractionResult.CONSUME;
        ServerLevel hier = (ServerLevel) level;

        // Ohne Ständer gibt es keine Eule zu rufen.
        if (!state.getValue(STAENDER)) {
            melde(spieler, "fyr.briefkasten.kein_staender");
            return InteractionResult.FAIL;
        }

        // Sitzt eine Eule auf dem Ständer, kommt sie mit; sonst wird eine gerufen.
        EuleEntity eule = station.eule(hier);
        // An owl already on the stand leaves it. That takes priority over calling a new one.
        if (eule != null) {
            eule.verlasseStaender();
            melde(spieler, "fyr.eulenstaender.kommt_mit");
            return InteractionResult.SUCCESS;
        }
        // While the station counts as busy, no second owl is called.
        if (station.besetzt(hier)) {
            melde(spieler, "fyr.post.eule_unterwegs");
            return InteractionResult.FAIL;
        }
        // The owl is called to the stand's position, one block above. A null result means none
        // could come.
        EuleEntity gerufen = EulenstaenderBlock.rufe(hier, pos.above(), spieler);
        if (gerufen == null) {
            melde(spieler, "fyr.eulenstaender.keine_folgt");
            return InteractionResult.FAIL;
        }
        melde(spieler, "fyr.eulenstaender.kommt");
        return InteractionResult.SUCCESS;
    }

    private static void oeffne(Level level, BlockPos pos, Player spieler) {
        // Only a server player opens the menu. The buffer carries the box position followed by the
        // serialized stand, so whatever reads it must take them in that order.
        if (spieler instanceof ServerPlayer sp
                && level.getBlockEntity(pos) instanceof BriefkastenBlockEntity station) {
            sp.openMenu(station, buf -> {
                buf.writeBlockPos(pos);
                PostStand.schreibe(buf, station.stand(sp, ""));
            });
            level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.5f, 1.4f);
        }
    }

    private static void melde(Player spieler, String schluessel) {
        if (spieler instanceof ServerPlayer sp) {
            // The true flag shows the message above the hotbar, not in chat.
            sp.displayClientMessage(Component.translatable(schluessel), true);
        }
    }

    /** Beim Abbau fällt der Inhalt heraus, die Eule verlässt den Ständer und die Station wird abgemeldet. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Cleanup runs only when the block itself changes. A mere state change, such as STAENDER
        // or FACING flipping, keeps the contents and the registration.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof BriefkastenBlockEntity station) {
            Containers.dropContents(level, pos, station.inhalt());
            if (level instanceof ServerLevel hier) {
                EuleEntity eule = station.eule(hier);
                if (eule != null) {
                    eule.verlasseStaender();
                }
                // The station is unregistered first, then the removal at this position is reported
                // to Eulenpost.
                station.entmelde(hier);
                Eulenpost.von(hier.getServer()).staenderAbgebaut(hier, pos);
            }
        }
        // super runs last because it removes the block entity, which the steps above still needed.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
