/*
 * A flat ritual mark on the floor, with no collision, that can only be placed where the block
 * below has a sturdy top face, and whose FORM state holds a value from 0 to 3. Each mark owns a
 * RitualmalBlockEntity, which the ticker from getTicker drives on both client and server. An
 * empty-hand right-click on the server passes the clicking ServerPlayer to the entity's zuende.
 * Replacing the mark with another block calls abgeraeumt. Neighbour updates go first to
 * Verwischen.vergeht.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/** Das Ritualmal auf dem Boden: flach, ohne Kollision, nur auf fester Unterlage haltbar.
 *
 * <p>Ein Rechtsklick mit leerer Hand lässt das Mal über seine Block-Entity
 * ({@link RitualmalBlockEntity}) das Ritual vollenden.</p> */
public class RitualmalBlock extends Block implements EntityBlock {
    /**
     * Built by simpleCodec, so a decoded block is rebuilt from its Properties alone; codec()
     * returns this instance.
     */
    public static final MapCodec<RitualmalBlock> CODEC = simpleCodec(RitualmalBlock::new);

    /** Die Form des Mals, 0 bis 3. */
    public static final IntegerProperty FORM = IntegerProperty.create("form", 0, 3);

    /**
     * Only 0.25 of 16 pixels tall, which is 1/64 of a block, so the outline hugs the floor.
     */
    private static final VoxelShape FLACH = Block.box(0.0, 0.0, 0.0, 16.0, 0.25, 16.0);
    /** Ein warmer goldener Schimmer für die Partikel. */
    private static final Vector3f GOLD = new Vector3f(0.85F, 0.64F, 0.25F);

    public RitualmalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New marks start with FORM 0 unless a caller sets another value.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FORM, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORM);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Used for outline and targeting only; getCollisionShape below returns an empty shape so
        // entities walk through.
        return FLACH;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Survival depends only on the block directly below offering a sturdy upward face.
        BlockPos unten = pos.below();
        return level.getBlockState(unten).isFaceSturdy(level, unten, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // A non-null result from Verwischen.vergeht replaces this state outright. Null falls back
        // to the default handling.
        BlockState vergangen = Verwischen.vergeht(state, level, pos, richtung);
        return vergangen != null ? vergangen : super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RitualmalBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> typ) {
        // Block entities of any other type get no ticker. The level is not checked, so ticking
        // runs client-side as well.
        if (typ != FyrMod.RITUALMAL_BE.get()) return null;
        return (lvl, pos, st, be) -> RitualmalBlockEntity.tick(lvl, pos, (RitualmalBlockEntity)be);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // The client reports success (sidedSuccess(true)) without touching the entity, and all
        // real work happens on the server.
        if (level.isClientSide) return InteractionResult.sidedSuccess(true);
        if (level.getBlockEntity(pos) instanceof RitualmalBlockEntity mal
                && spieler instanceof ServerPlayer wirker) {
            // zuende needs the ServerLevel and ServerPlayer. If the entity is absent or the player
            // is not a ServerPlayer, nothing happens but CONSUME is still returned.
            mal.zuende((ServerLevel)level, wirker);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState alt, Level level, BlockPos pos, BlockState neu, boolean bewegt) {
        // The block check skips mere state changes, such as a new FORM on the same block.
        // abgeraeumt runs before super.onRemove because the superclass step removes the block
        // entity.
        if (!alt.is(neu.getBlock()) && level.getBlockEntity(pos) instanceof RitualmalBlockEntity mal) {
            mal.abgeraeumt(level);
        }
        super.onRemove(alt, level, pos, neu, bewegt);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // nextInt(5) is 0 one time in five, so roughly a fifth of the client's animate calls spawn
        // a mote. Motes start in the central 0.3–0.7 band, 0.08 above the block base, and rise at
        // 0.012 per tick.
        if (random.nextInt(5) != 0) return;
        // Gelegentlich ein goldenes Staubkorn, das langsam über dem Mal aufsteigt.
        level.addParticle(new DustParticleOptions(GOLD, 0.9f),
                pos.getX() + 0.3 + random.nextDouble() * 0.4,
                pos.getY() + 0.08,
                pos.getZ() + 0.3 + random.nextDouble() * 0.4,
                0.0, 0.012, 0.0);
    }
}
