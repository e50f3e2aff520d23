/*
 * Defines the moon flower, a growing veil plant with an extra OFFEN property that is true at night
 * and false by day. Two paths keep OFFEN in step with the time. A scheduled tick is first set on
 * placement and then repeats every 100 ticks. Every random tick also checks the time before
 * handing on to the parent's growth. A ripe plant drops its harvest only at night, and the number
 * of blossoms depends on the moon phase.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Mondblume – öffnet sich nachts und schließt sich am Tag. Alter, Wachstum und
 * Aussaat kommen aus {@link WachsendeSchleierpflanzeBlock}; hier liegt nur der
 * Mond darüber.
 */
public class MondblumeBlock extends WachsendeSchleierpflanzeBlock {

    public static final MapCodec<MondblumeBlock> CODEC = simpleCodec(MondblumeBlock::new);

    /** Ob die Blüte gerade offen ist (nachts). */
    public static final BooleanProperty OFFEN = BooleanProperty.create("offen");

    public MondblumeBlock(Properties properties) {
        super(properties);
        // The constructor starts from the parent's default state, keeping its age value and adding
        // OFFEN as closed.
        this.registerDefaultState(defaultBlockState().setValue(OFFEN, Boolean.FALSE));
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected IntegerProperty alterEigenschaft() {
        // Age runs from 0 to 2, matching maxAlter.
        return BlockStateProperties.AGE_2;
    }

    @Override
    protected int maxAlter() {
        return 2;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(OFFEN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A flower placed at night starts open; its age comes from the default state.
        return defaultBlockState().setValue(OFFEN, context.getLevel().isNight());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a new placement schedules the first check, after 20 ticks. State changes of the
        // same block, such as OFFEN or age, do not start another chain of ticks.
        if (!oldState.is(this)) {
            level.scheduleTick(pos, this, 20);
        }
    }

    /** Prüft alle 100 Ticks, ob sich die Blüte öffnen oder schließen muss. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        pruefeOeffnung(state, level, pos);
        level.scheduleTick(pos, this, 100);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        pruefeOeffnung(state, level, pos);
        // The state is read again because pruefeOeffnung may have just changed OFFEN, and growth
        // must start from that new state.
        super.randomTick(level.getBlockState(pos), level, pos, random);
    }

    private void pruefeOeffnung(BlockState state, ServerLevel level, BlockPos pos) {
        boolean auf = level.isNight();
        // The block is written only when OFFEN differs from the time of day, so most checks cause
        // no block update.
        if (state.getValue(OFFEN) != auf) {
            level.setBlockAndUpdate(pos, state.setValue(OFFEN, auf));
        }
    }

    @Override
    protected Item samen() {
        return FyrMod.MONDBLUMENSAMEN.get();
    }

    /** Reife Mondblumen geben nur nachts etwas ab; bei Vollmond zwei Mondblüten statt einer. */
    @Override
    protected void reifeDrops(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        if (level.isDay()) return;
        // Moon phase 0 is the full moon. It gives 2 blossoms and every other phase gives 1, and
        // one seed is always added on top.
        int blueten = level.getMoonPhase() == 0 ? 2 : 1;
        wirf(level, pos, new ItemStack(FyrMod.MONDBLUETEN.get(), blueten));
        wirf(level, pos, new ItemStack(FyrMod.MONDBLUMENSAMEN.get()));
    }
}
