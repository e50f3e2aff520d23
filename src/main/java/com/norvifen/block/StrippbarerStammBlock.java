package com.norvifen.block;

import javax.annotation.Nullable;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Stamm oder Holz mit Rinde: die Axt schält ihn zu seiner entrindeten Form,
 * die Lage (AXIS) bleibt dabei erhalten.
 */
public class StrippbarerStammBlock extends RotatedPillarBlock {

    /** Die entrindete Form, erst nach der Registrierung aufgelöst. */
    private final DeferredBlock<RotatedPillarBlock> entrindet;

    public StrippbarerStammBlock(DeferredBlock<RotatedPillarBlock> entrindet, BlockBehaviour.Properties properties) {
        super(properties);
        this.entrindet = entrindet;
    }

    @Nullable
    @Override
    public BlockState getToolModifiedState(BlockState state, UseOnContext context, ItemAbility itemAbility,
                                           boolean simulate) {
        if (itemAbility == ItemAbilities.AXE_STRIP) {
            return entrindet.get().defaultBlockState().setValue(AXIS, state.getValue(AXIS));
        }
        return super.getToolModifiedState(state, context, itemAbility, simulate);
    }
}
