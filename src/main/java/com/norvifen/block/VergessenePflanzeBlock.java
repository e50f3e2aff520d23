package com.norvifen.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Eine vergessene Pflanze (Leuchtklee, Schlingkraut, Dornenrose,
 * Flammenmoos): sie breitet sich langsam aus, aber nie zu dicht.
 */
public abstract class VergessenePflanzeBlock extends BushBlock {

    /** Nur jeder so vielte Versuch treibt überhaupt aus. */
    private static final int TRIEB_CHANCE = 20;
    /** Ab so vielen Geschwistern ringsum treibt die Pflanze nicht mehr aus. */
    private static final int HOECHSTENS_GESCHWISTER = 3;

    protected VergessenePflanzeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        breiteAus(state, level, pos, random);
    }

    /**
     * Ein Versuch, einen Trieb auf ein freies Nachbarfeld zu setzen, auf dem
     * die Pflanze stehen kann.
     */
    public void breiteAus(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(TRIEB_CHANCE) != 0) return;
        // A plant with enough siblings around it stops spreading, so patches stay sparse.
        if (zaehleGeschwister(level, pos) >= HOECHSTENS_GESCHWISTER) return;
        // One of the eight fields around, on the same level.
        BlockPos ziel = pos.offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1);
        if (ziel.equals(pos) || !level.isEmptyBlock(ziel)) return;
        BlockState trieb = defaultBlockState();
        if (!trieb.canSurvive(level, ziel)) return;
        level.setBlockAndUpdate(ziel, trieb);
    }

    /** Wie viele Pflanzen derselben Art auf den acht Feldern ringsum stehen. */
    public int zaehleGeschwister(ServerLevel level, BlockPos pos) {
        int zahl = 0;
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, 0, -1), pos.offset(1, 0, 1))) {
            if (!p.equals(pos) && level.getBlockState(p).is(this)) zahl++;
        }
        return zahl;
    }
}
