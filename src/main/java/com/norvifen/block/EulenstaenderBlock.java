/*
 * Provides a horizontally facing owl perch that stands on any sturdy top face or on a BRIEFKASTEN
 * block, and keeps that block's STAENDER property equal to whether a perch stands on it. Placing
 * the perch sets the flag through melde. Removing it clears the flag and, on the server, makes the
 * owl returned by the mailbox block entity leave. On the server, a click without sneaking is
 * handed to the mailbox below. Otherwise the click releases an owl that sits on this perch, or
 * calls the nearest eligible tame owl through the public static rufe.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.entity.EuleEntity;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Eulen-Ständer: Sitzstange mit Querbalken, auch auf einen Briefkasten
 * stellbar. Steht er auf einem Briefkasten, wird dessen STAENDER-Zustand
 * mitgeführt.
 */
public class EulenstaenderBlock extends Block {

    public static final MapCodec<EulenstaenderBlock> CODEC = simpleCodec(EulenstaenderBlock::new);
    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions occur.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** Fuß, Ständerstange und Querbalken — seitlich gedreht wird pro Achse. */
    private static final VoxelShape FUSS = Block.box(4, 0, 4, 12, 2, 12);
    /**
     * Coordinates are in sixteenths of a block; the post rises from the top of the foot to just
     * inside the crossbar's height range.
     */
    private static final VoxelShape STANGE = Block.box(6.5, 2, 6.5, 9.5, 12.5, 9.5);
    /**
     * The NS bar is long along Z (1.8 to 14.2) and the OW bar is long along X; both share the same
     * height band.
     */
    private static final VoxelShape QUER_NS = Block.box(6.8, 11.6, 1.8, 9.2, 14.7, 14.2);
    private static final VoxelShape QUER_OW = Block.box(1.8, 11.6, 6.8, 14.2, 14.7, 9.2);
    private static final VoxelShape FORM_NS = Shapes.or(FUSS, STANGE, QUER_NS);
    private static final VoxelShape FORM_OW = Shapes.or(FUSS, STANGE, QUER_OW);

    public EulenstaenderBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The perch faces back toward the player, so a player looking north places it facing
        // south.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The crossbar lies across the facing axis: NORTH or SOUTH (axis Z) selects FORM_OW, whose
        // bar spans x 1.8 to 14.2, and EAST or WEST selects FORM_NS.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? FORM_OW : FORM_NS;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState unten = level.getBlockState(pos.below());
        // A mailbox below is accepted even if its top face is not sturdy.
        return unten.is(FyrMod.BRIEFKASTEN.get()) || unten.isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar, LevelAccessor level,
            BlockPos pos, BlockPos nachbarPos) {
        // Only a change of the block below is checked; returning air removes the perch as soon as
        // its support no longer qualifies.
        if (richtung == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity wer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, wer, stack);
        // Runs after the vanilla placement logic and marks a mailbox directly below as carrying a
        // perch.
        melde(level, pos, true);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState neu, boolean bewegt) {
        // A change between states of this same block, for example a facing change, neither
        // releases the owl nor clears the mailbox flag.
        if (!state.is(neu.getBlock())) {
            // Der Ständer ist weg — die Eule des Briefkastens darunter verlässt ihn.
            if (level instanceof ServerLevel hier
                    && hier.getBlockEntity(pos.below()) instanceof BriefkastenBlockEntity kasten) {
                // Only the owl that the mailbox block entity returns is released; other owls
                // sitting on this perch are not looked up here.
                EuleEntity eule = kasten.eule(hier);
                if (eule != null) {
                    eule.verlasseStaender();
                }
            }
            // Clears STAENDER on the mailbox below, if there is one.
            melde(level, pos, false);
        }
        super.onRemove(state, level, pos, neu, bewegt);
    }

    private static void melde(Level level, BlockPos pos, boolean steht) {
        BlockPos unten = pos.below();
        BlockState kasten = level.getBlockState(unten);
        // The block is written only when the flag really changes, which avoids needless updates;
        // flag 3 notifies neighbours and sends the change to clients.
        if (kasten.is(FyrMod.BRIEFKASTEN.get()) && kasten.getValue(BriefkastenBlock.STAENDER) != steht) {
            level.setBlock(unten, kasten.setValue(BriefkastenBlock.STAENDER, steht), 3);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult hit) {
        if (level.isClientSide) {
            // The client only consumes the click; all decisions are made on the server.
            return InteractionResult.CONSUME;
        }
        ServerLevel hier = (ServerLevel) level;

        // Ohne Schleichen geht der Klick an den Briefkasten unter dem Ständer weiter.
        if (!spieler.isShiftKeyDown() && hier.getBlockState(pos.below()).is(FyrMod.BRIEFKASTEN.get())) {
            // Sneaking skips this forwarding. Otherwise the mailbox state is used with the hit
            // moved to its position, and its result is returned unchanged.
            return hier.getBlockState(pos.below()).useWithoutItem(hier, spieler, hit.withPosition(pos.below()));
        }

        // Sitzt eine Eule auf dem Ständer, verlässt sie ihn.
        EuleEntity sitzt = hier.getEntitiesOfClass(EuleEntity.class, new AABB(pos).inflate(1.5),
                e -> e.isAlive() && pos.equals(e.staender())).stream().findFirst().orElse(null);
        if (sitzt != null) {
            sitzt.verlasseStaender();
            melde(spieler, "fyr.eulenstaender.kommt_mit");
            return InteractionResult.SUCCESS;
        }
        // Noch keine Eule da: die nächste rufen.
        EuleEntity gerufen = rufe(hier, pos, spieler);
        if (gerufen == null) {
            melde(spieler, "fyr.eulenstaender.keine_folgt");
            // FAIL is returned when no owl of the player qualifies, after the player has been told
            // so.
            return InteractionResult.FAIL;
        }
        melde(spieler, "fyr.eulenstaender.kommt");
        return InteractionResult.SUCCESS;
    }

    /**
     * Ruft die nächste lebende, zahme, freie und rufbare Eule des Spielers
     * im Umkreis von 16 Blöcken zum Ständer.
     */
    @Nullable
    public static EuleEntity rufe(ServerLevel level, BlockPos pos, Player spieler) {
        // The search box reaches 16 blocks along each axis, so it is a cube, not a sphere.
        // Distance is squared and measured to the centre of the block's top face: for pos (10, 64,
        // 10), an owl at (12.5, 65, 10.5) gives 4 + 0 + 0 = 4.
        EuleEntity eule = null;
        double naechste = Double.MAX_VALUE;
        for (EuleEntity e : level.getEntitiesOfClass(EuleEntity.class, new AABB(pos).inflate(16),
                e -> e.isAlive() && e.isTame() && e.isOwnedBy(spieler) && !e.hatStaender() && e.rufbar())) {
            double d = e.distanceToSqr(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
            // A strict comparison keeps the first owl found when two are equally near.
            if (d < naechste) {
                naechste = d;
                eule = e;
            }
        }
        if (eule != null) {
            // Only the chosen owl is sent; when nothing matched, null is returned and no owl
            // moves.
            eule.fliegeZumStaender(pos);
        }
        return eule;
    }

    private static void melde(Player spieler, String schluessel) {
        // Only server players receive the message; true shows it above the hotbar instead of in
        // chat.
        if (spieler instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable(schluessel), true);
        }
    }
}
