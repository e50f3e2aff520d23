/*
 * Defines a two-block-tall mirror that stands against a wall: the player places only the lower
 * half, setPlacedBy adds the upper one, and updateShape, canSurvive and playerWillDestroy keep the
 * pair together so that losing one half removes the other. Using a BEWOHNT or HOHL mirror on the
 * server moves the player into or out of the Spiegelwelt, anchored at the lower half. tausche
 * swaps both halves for another mirror block while carrying over FACING, HAELFTE and RAUM.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Der Spiegel: ein zwei Blöcke hoher, an der Wand stehender Block.
 *
 * <p>Es gibt drei Arten:
 * <ul>
 *   <li>{@code BLANK} — ein gewöhnlicher Spiegel ohne BlockEntity, nicht benutzbar,</li>
 *   <li>{@code BEWOHNT} — ein dämonischer Spiegel,</li>
 *   <li>{@code HOHL} — ein hohler Spiegel.</li>
 * </ul>
 * Die beiden letzten führen beim Benutzen in die Spiegelwelt hinein oder wieder heraus.
 * {@code RAUM} hält eine Raumnummer von 0 bis 6 fest.
 */
public class SpiegelBlock extends HorizontalDirectionalBlock implements EntityBlock {

    public static final MapCodec<SpiegelBlock> CODEC = simpleCodec(p -> new SpiegelBlock(p, Art.BLANK));

    /** Obere oder untere Hälfte des Spiegels. */
    public static final EnumProperty<DoubleBlockHalf> HAELFTE = BlockStateProperties.DOUBLE_BLOCK_HALF;

    /** Raumnummer des Spiegels, 0 bis 6. */
    public static final IntegerProperty RAUM = IntegerProperty.create("raum", 0, 6);

    static {
        FyrMod.LOGGER.trace("Spiegel");
    }

    public enum Art {
        BLANK, BEWOHNT, HOHL
    }

    /**
     * Each shape is a slab four pixels thick over the full width and height, on the side opposite
     * FACING: facing NORTH puts it at z 12 to 16, the block's south edge.
     */
    private static final VoxelShape NORD = Block.box(0, 0, 12, 16, 16, 16);
    private static final VoxelShape SUED = Block.box(0, 0, 0, 16, 16, 4);
    private static final VoxelShape WEST = Block.box(12, 0, 0, 16, 16, 16);
    private static final VoxelShape OST = Block.box(0, 0, 0, 4, 16, 16);

    private final Art art;

    /**
     * The default state is a north-facing lower half; RAUM keeps the state definition's default.
     */
    public SpiegelBlock(Properties properties, Art art) {
        super(properties);
        this.art = art;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(HAELFTE, DoubleBlockHalf.LOWER));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    public Art art() {
        return art;
    }

    /**
     * Only BEWOHNT counts as demonic and only HOHL as hollow; BLANK is neither.
     */
    public boolean istDaemonisch() {
        return art == Art.BEWOHNT;
    }

    public boolean istHohl() {
        return art == Art.HOHL;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // RAUM must be registered here so that every state carries it, since tausche and the block
        // entity code set or read it on both halves.
        builder.add(FACING, HAELFTE, RAUM);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> SUED;
            case WEST -> WEST;
            case EAST -> OST;
            // FACING only takes horizontal values, so this default covers just NORTH.
            default -> NORD;
        };
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // Placement is refused with null unless the upper half fits: the block above must be
        // replaceable and below the top build limit, so with a limit of 320 a click at y 319
        // fails. FACING is the opposite of the player's look, so the mirror faces the player.
        return pos.getY() < level.getMaxBuildHeight() - 1
                && level.getBlockState(pos.above()).canBeReplaced(context)
                ? defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(HAELFTE, DoubleBlockHalf.LOWER)
                : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity wer, ItemStack stack) {
        // The upper half copies the placed state, so it gets the same FACING and RAUM as the lower
        // one.
        level.setBlock(pos.above(), state.setValue(HAELFTE, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        DoubleBlockHalf haelfte = state.getValue(HAELFTE);
        // The comparison reads as (lower half) equals (direction is UP), so each half only watches
        // its partner: the lower looks up, the upper looks down. If the partner is no mirror or is
        // the same half, this half turns into air.
        if (richtung.getAxis() == Direction.Axis.Y && haelfte == DoubleBlockHalf.LOWER == (richtung == Direction.UP)) {
            return nachbar.getBlock() instanceof SpiegelBlock && nachbar.getValue(HAELFTE) != haelfte
                    ? state : Blocks.AIR.defaultBlockState();
        }
        // A lower half whose support below has gone also becomes air; every other change is left
        // to the superclass.
        return haelfte == DoubleBlockHalf.LOWER && richtung == Direction.DOWN && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos unten = pos.below();
        BlockState darunter = level.getBlockState(unten);
        // The lower half needs a sturdy top face beneath it; the upper half needs this very block
        // beneath it, so another mirror kind below does not hold it.
        return state.getValue(HAELFTE) == DoubleBlockHalf.LOWER
                ? darunter.isFaceSturdy(level, unten, Direction.UP)
                : darunter.is(this);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player spieler) {
        // Bricht man die obere Hälfte, wird die untere mit entfernt und wirft außerhalb des
        // Kreativmodus ihre Beute ab.
        if (!level.isClientSide && state.getValue(HAELFTE) == DoubleBlockHalf.UPPER) {
            BlockPos unten = pos.below();
            BlockState darunter = level.getBlockState(unten);
            if (darunter.is(this) && darunter.getValue(HAELFTE) == DoubleBlockHalf.LOWER) {
                // Runs only on the server and only for an upper half with a matching lower half;
                // the lower half is cleared here, and its drops come only from the explicit call
                // below.
                level.setBlock(unten, Blocks.AIR.defaultBlockState(), 35);
                // Passes the removed lower state, so the break effect shows that block rather than
                // air.
                level.levelEvent(spieler, 2001, unten, getId(darunter));
                if (!spieler.isCreative()) {
                    // Drops use the player's main-hand item, so tool-dependent loot applies to the
                    // lower half too; creative players get nothing.
                    dropResources(darunter, level, unten, null, spieler, spieler.getMainHandItem());
                }
            }
        }
        // The superclass still handles the upper half the player is actually breaking.
        return super.playerWillDestroy(level, pos, state, spieler);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player spieler, BlockHitResult treffer) {
        // Der blanke Spiegel führt nirgends hin.
        if (art == Art.BLANK) return InteractionResult.PASS;
        // The client only reports success so the hand swings; the move itself happens on the
        // server below.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        if (spieler instanceof ServerPlayer wer && level instanceof ServerLevel s) {
            // Works as a toggle: a player already inside leaves, whichever mirror is used;
            // otherwise they enter at the lower half, so both halves lead to the same anchor.
            if (Spiegelwelt.istDrinnen(wer)) {
                Spiegelwelt.verlasse(wer);
            } else {
                Spiegelwelt.betrete(wer, untereHaelfte(state, pos));
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Position der unteren Hälfte — egal, welche Hälfte man trifft. */
    public static BlockPos untereHaelfte(BlockState state, BlockPos pos) {
        // A hit on an upper half at y 65 yields y 64; a lower half is returned as it is.
        return state.getValue(HAELFTE) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    /** Tauscht beide Hälften gegen eine andere Spiegelform — Ausrichtung und Raum bleiben. */
    public static void tausche(ServerLevel level, BlockPos unten, Block neu) {
        // -1 marks that the current RAUM of each half is kept.
        tausche(level, unten, neu, -1);
    }

    /**
     * Wie {@link #tausche(ServerLevel, BlockPos, Block)}, setzt aber zugleich den Raum (höchstens 6).
     * {@code -1} heißt: der Raum bleibt, wie er ist.
     */
    public static void tausche(ServerLevel level, BlockPos unten, Block neu, int raum) {
        // Both halves are rewritten; positions that no longer hold a mirror are skipped, so a
        // missing half is not recreated.
        for (BlockPos p : new BlockPos[]{unten, unten.above()}) {
            BlockState alt = level.getBlockState(p);
            if (!(alt.getBlock() instanceof SpiegelBlock)) continue;
            // neu must be a SpiegelBlock, since setting FACING, HAELFTE or RAUM on a block lacking
            // them throws IllegalArgumentException.
            BlockState frisch = neu.defaultBlockState()
                    .setValue(FACING, alt.getValue(FACING))
                    .setValue(HAELFTE, alt.getValue(HAELFTE))
                    .setValue(RAUM, raum >= 0 ? Math.min(raum, 6) : alt.getValue(RAUM));
            level.setBlock(p, frisch, 3);
        }
    }

    /**
     * Factories for the two usable kinds; BLANK mirrors come from the constructor or CODEC.
     */
    public static SpiegelBlock daemonisch(Properties properties) {
        return new SpiegelBlock(properties, Art.BEWOHNT);
    }

    public static SpiegelBlock hohl(Properties properties) {
        return new SpiegelBlock(properties, Art.HOHL);
    }

    /** Der blanke Spiegel hat keine BlockEntity. */
    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // No check on HAELFTE, so both halves of a BEWOHNT or HOHL mirror get their own block
        // entity.
        return art == Art.BLANK ? null : new SpiegelBlockEntity(pos, state);
    }

    public static boolean istUntere(BlockState state) {
        return state.getValue(HAELFTE) == DoubleBlockHalf.LOWER;
    }
}
