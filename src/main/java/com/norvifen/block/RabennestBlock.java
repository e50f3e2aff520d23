package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RabennestBlockEntity;
import com.norvifen.entity.RabeEntity;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Das Rabennest: ein Heim für einen {@link com.norvifen.entity.RabeEntity Raben}.
 *
 * <p>Mit Shift und leerer Hand zieht ein eigener Rabe ein, mit leerer Hand
 * nimmt man ihm seine Beute ab, mit einer Made füttert man ihn. Zerstört man
 * das Nest, verlässt der Rabe es.</p>
 */
public class RabennestBlock extends Block implements EntityBlock {
    public static final MapCodec<RabennestBlock> CODEC = simpleCodec(RabennestBlock::new);

    /** Rufweite nach einem eigenen Raben in der Nähe. */
    public static final double RUFWEITE = 16;

    /** Umriss des Nests. */
    private static final VoxelShape FORM = Block.box(2, 0, 2, 14, 6, 14);

    /** Kollision nur am flachen Boden des Nests. */
    private static final VoxelShape BODEN = Block.box(2, 0, 2, 14, 1.5, 14);

    public RabennestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FORM;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                            CollisionContext context) {
        return BODEN;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos unten = pos.below();
        BlockState grund = level.getBlockState(unten);
        // feste Oberseiten tragen, Blätter auch
        return grund.isFaceSturdy(level, unten, Direction.UP) || grund.is(BlockTags.LEAVES);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // Support is only re-checked when the block below changes. Turning into air removes the
        // nest, which runs onRemove and releases the raven.
        if (richtung == Direction.DOWN && !state.canSurvive(level, pos))
            return Blocks.AIR.defaultBlockState();
        return super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    // ───── Blockentität: Rabenheimat ─────

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RabennestBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // There is no client ticker; all nest logic runs on the server.
        if (type != FyrMod.RABENNEST_BE.get() || level.isClientSide) return null;
        return (lvl, pos, st, be) -> RabennestBlockEntity.serverTick(lvl, pos, (RabennestBlockEntity) be);
    }

    /** Mit einer Made füttert man den eigenen Raben im Nest oder legt sie für den Heimkehrer bereit. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player spieler, InteractionHand hand, BlockHitResult hit) {
        // nur die Made
        if (!stack.is(FyrMod.MADE.get()))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client only confirms the click. Whether the grub is taken is decided on the server.
        if (level.isClientSide) return ItemInteractionResult.CONSUME;
        if (!(level.getBlockEntity(pos) instanceof RabennestBlockEntity nest)
                || !(spieler instanceof ServerPlayer hexe))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        boolean genommen;
        // While the raven is away, the grub is stored in the nest. Otherwise it must go to a raven
        // in the nest that belongs to this player.
        if (nest.istUnterwegs()) {
            // Rabe ist unterwegs – die Made liegt bereit, wenn er zurückkommt
            genommen = nest.legeMadeBereit();
        } else {
            RabeEntity drin = nest.rabe((ServerLevel) level);
            // die Made ist für den eigenen Raben – nicht für fremde
            if (drin == null || !drin.isOwnedBy(spieler)) {
                hexe.displayClientMessage(
                        Component.translatable("fyr.rabe.made_kein_rabe"), true);
                return ItemInteractionResult.FAIL;
            }
            genommen = drin.nimmMade();
        }
        // False means a grub is already waiting or was already eaten, and the stack stays
        // untouched.
        if (!genommen) {
            hexe.displayClientMessage(
                    Component.translatable("fyr.rabe.made_schon"), true);
            return ItemInteractionResult.FAIL;
        }
        // Players with infinite materials keep their grub.
        if (!spieler.hasInfiniteMaterials()) stack.shrink(1);
        level.playSound(null, pos, SoundEvents.PARROT_EAT, SoundSource.BLOCKS, 0.7F, 1.0F);
        hexe.displayClientMessage(
                Component.translatable("fyr.rabe.made_genommen"), true);
        return ItemInteractionResult.SUCCESS;
    }

    /**
     * Leere Hand am Nest: nimmt dem Raben im Nest seine Beute ab. Mit Shift
     * zieht ein eigener Rabe ins leere Nest ein – zuerst der von der
     * Schulter, sonst der nächste in Rufweite.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof RabennestBlockEntity nest)) {
            return InteractionResult.PASS;
        }
        // Die Entscheidung fällt im Server (dort ist die Blockentity autoritativ).
        if (level.isClientSide) return InteractionResult.CONSUME;
        ServerLevel hier = (ServerLevel) level;
        if (!(spieler instanceof ServerPlayer hexe)) return InteractionResult.PASS;
        RabeEntity drin = nest.rabe(hier);
        if (spieler.isShiftKeyDown()) {
            // den belegten Schlafplatz nicht eigenmächtig räumen
            if (drin != null || nest.istUnterwegs()) {
                if (nest.istUnterwegs())
                    melde(spieler, "fyr.rabennest.unterwegs");
                return InteractionResult.FAIL;
            }
            // erst der Rabe von der Schulter, sonst der nächste eigene in Rufweite
            RabeEntity rabe = RabeEntity.vonSchulterHolen(hexe);
            // The shoulder raven wins over a nearby one, even if another raven is closer.
            if (rabe == null) rabe = RabeEntity.naechsterEigener(hexe, RUFWEITE);
            if (rabe == null) {
                melde(spieler, "fyr.rabennest.kein_rabe");
                return InteractionResult.FAIL;
            }
            rabe.zieheInsNest(pos);
            // The raven is sent home first, then its UUID is stored, so the nest always refers to
            // a raven that has already moved in.
            nest.setzeRaben(rabe.getUUID());
            level.playSound(null, pos, FyrMod.RABE_RUF.get(), SoundSource.NEUTRAL, 0.8F, 1.1F);
            melde(spieler, "fyr.rabennest.zieht_ein");
            return InteractionResult.SUCCESS;
        }
        // ohne Shift: die Beute des Raben im Nest abnehmen
        if (drin == null || !drin.traegtBeute()) return InteractionResult.PASS;
        FyrMod.gib(hexe, drin.nimmFund());
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.2F);
        return InteractionResult.SUCCESS;
    }

    private static void melde(Player spieler, String schluessel) {
        // Only server players get the message, and it goes to the action bar (overlay = true).
        if (spieler instanceof ServerPlayer sp)
            sp.displayClientMessage(Component.translatable(schluessel), true);
    }

    /** Abgerissen: der Rabe verlässt das Nest, ein Rabe auf Reisen wird sofort zurückgeholt. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
                            boolean movedByPiston) {
        // This only runs when the block really changes, not on a pure state change. It must come
        // before super, which removes the block entity.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel hier
                && level.getBlockEntity(pos) instanceof RabennestBlockEntity nest) {
            RabeEntity rabe = nest.rabe(hier);
            if (rabe != null) rabe.verlasseNest();
            // ein Rabe auf Reisen kommt sofort zurück
            nest.holeSofortZurueck(hier, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
