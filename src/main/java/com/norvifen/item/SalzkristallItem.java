package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.SalzlinieBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Salzkristall: auf den Boden gestreut, legt er ein Stück Salzlinie, das sich
 * mit den benachbarten Linien verbindet. Er ist auch Gabe bei Ritualen.
 */
public class SalzkristallItem extends Item {

    public SalzkristallItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        Level level = kontext.getLevel();
        BlockPos ziel = kontext.getClickedPos().relative(kontext.getClickedFace());
        if (!level.getBlockState(ziel).canBeReplaced()) return InteractionResult.PASS;

        BlockState linie = ((SalzlinieBlock) FyrMod.SALZLINIE.get()).verbunden(level, ziel);
        // The line needs a sturdy top face below it; the client runs the same check.
        if (!linie.canSurvive(level, ziel)) return InteractionResult.PASS;

        // Only the server lays the line and uses up a crystal.
        if (!level.isClientSide) {
            level.setBlockAndUpdate(ziel, linie);
            level.playSound(null, ziel, SoundEvents.SAND_PLACE, SoundSource.BLOCKS, 0.6F, 1.4F);
            Player spieler = kontext.getPlayer();
            if (spieler == null || !spieler.hasInfiniteMaterials()) {
                kontext.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
