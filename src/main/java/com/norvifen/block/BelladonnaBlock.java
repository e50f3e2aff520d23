package com.norvifen.block;

import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Die Tollkirsche (Belladonna): ein Strauch in drei Stufen, der offen
 * dasteht, ohne Maske und ohne Schleierblick. Sie wächst halb so schnell
 * wie der Salbei und wirft reif Beeren und Samen ab.
 */
public class BelladonnaBlock extends WachsendeSchleierpflanzeBlock {

    public static final MapCodec<BelladonnaBlock> CODEC = simpleCodec(BelladonnaBlock::new);

    public BelladonnaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected IntegerProperty alterEigenschaft() {
        return BlockStateProperties.AGE_2;
    }

    @Override
    protected int maxAlter() {
        // Must equal the top value of AGE_2, so ages 0, 1 and 2 make the three stages.
        return 2;
    }

    /** Halb so schnell wie die anderen Kräuter. */
    @Override
    public float wachsChance() {
        return super.wachsChance() / 2.0F;
    }

    /** Die Tollkirsche braucht keinen Schleierblick. */
    @Override
    protected boolean brauchtSchleierblick() {
        return false;
    }

    @Override
    protected Item samen() {
        return FyrMod.BELLADONNASAMEN.get();
    }

    @Override
    protected void reifeDrops(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // One or two berries, and always one seed.
        wirf(level, pos, new ItemStack(FyrMod.BELLADONNA_BEEREN.get(), 1 + level.random.nextInt(2)));
        wirf(level, pos, new ItemStack(FyrMod.BELLADONNASAMEN.get()));
    }
}
