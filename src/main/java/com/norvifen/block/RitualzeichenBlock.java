/*
 * A flat floor sign without a block entity, with no collision, that holds only where the block
 * below has a sturdy top face. Its state combines one of RUNEN rune shapes (FORM) with one of
 * three colours (FARBE), 48 states in total. Neighbour updates are handed to Verwischen.vergeht
 * first. On the client, animateTick emits rare dust motes tinted by FARBE.
 */
package com.norvifen.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Ein Ritualzeichen auf dem Boden: flach, ohne Kollision, nur auf fester Unterlage haltbar,
 * mit einer von sechzehn Runenformen und einer von drei Farben. */
public class RitualzeichenBlock extends Block {
    public static final MapCodec<RitualzeichenBlock> CODEC = simpleCodec(RitualzeichenBlock::new);

    /** Anzahl der Runenformen. */
    public static final int RUNEN = 16;
    /**
     * The range follows RUNEN: 16 gives 0 to 15, and changing RUNEN changes the number of block
     * states.
     */
    public static final IntegerProperty FORM = IntegerProperty.create("form", 0, RUNEN - 1);

    /** Die Farbe des Zeichens: weiß, Blut oder schwarz. */
    public static final IntegerProperty FARBE = IntegerProperty.create("farbe", 0, 2);
    /**
     * These values are the FARBE states and also the TOENE indexes, so all three must stay in
     * step.
     */
    public static final int WEISS = 0, BLUT = 1, SCHWARZ = 2;

    private static final VoxelShape FLACH = Block.box(0.0, 0.0, 0.0, 16.0, 0.25, 16.0);

    /** Partikelfarben je {@link #FARBE}: helles Pulver, Blut, Schwarz. */
    private static final org.joml.Vector3f[] TOENE = {
            new org.joml.Vector3f(0.85f, 0.82f, 0.77f),
            new org.joml.Vector3f(0.55f, 0.10f, 0.10f),
            new org.joml.Vector3f(0.16f, 0.12f, 0.13f)
    };

    public RitualzeichenBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is rune 0 in white.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FORM, 0)
                .setValue(FARBE, WEISS));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORM, FARBE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FLACH;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos unten = pos.below();
        // Survival depends only on the sturdy upward face of the block directly beneath.
        return level.getBlockState(unten).isFaceSturdy(level, unten, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction richtung, BlockState nachbar,
                                     LevelAccessor level, BlockPos pos, BlockPos nachbarPos) {
        // A non-null state from Verwischen.vergeht takes priority. Null keeps the default update
        // result.
        BlockState vergangen = Verwischen.vergeht(state, level, pos, richtung);
        return vergangen != null ? vergangen : super.updateShape(state, richtung, nachbar, level, pos, nachbarPos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Only one call in 24 spawns a mote, far rarer than on the ritual mark. The mote is
        // smaller (scale 0.6), starts within 0.25–0.75 of the block, and rises slowly at 0.004.
        if (random.nextInt(24) != 0) return;
        level.addParticle(new DustParticleOptions(TOENE[state.getValue(FARBE)], 0.6f),
                pos.getX() + 0.25 + random.nextDouble() * 0.5,
                pos.getY() + 0.08,
                pos.getZ() + 0.25 + random.nextDouble() * 0.5,
                0.0, 0.004, 0.0);
    }
}
