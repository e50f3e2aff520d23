/*
 * Turns three adjacent logs in a horizontal line into mouldy trunk blocks that start to ripen.
 * useOn checks the clicked block and asks findeReihe for a full row that contains it. On the
 * server it replaces each position in row order, giving every block the shared axis and its own
 * index, then starts ripening through the block entity. findeReihe tries every placement of a
 * three-block window along X and then along Z. alleStaemme rejects any window that holds a non-log
 * or an already converted trunk.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.ModrigerStammBlock;
import com.norvifen.block.entity.ModrigerStammBlockEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Die Moderpaste: auf drei Stämme in einer waagerechten Reihe angewandt, werden diese
 * zu einem Modrigen Stamm, der zu reifen beginnt.
 */
public class ModerpasteItem extends Item {

    /**
     * Row length: it is the window size in findeReihe and, through the index i in useOn, sets the
     * range of PLATZ values from 0 to REIHE - 1.
     */
    public static final int REIHE = 3;

    public ModerpasteItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        Level level = kontext.getLevel();
        BlockPos pos = kontext.getClickedPos();

        if (!level.getBlockState(pos).is(BlockTags.LOGS)) {
            return InteractionResult.PASS;
        }

        // A clicked log without a full row still reports success and only shows a message on the
        // server; nothing is changed or used up.
        List<BlockPos> reihe = findeReihe(level, pos);
        if (reihe == null) {
            if (!level.isClientSide && kontext.getPlayer() != null) {
                kontext.getPlayer().displayClientMessage(Component.translatable("fyr.moderpaste.keine_reihe"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        if (!level.isClientSide) {
            // findeReihe lists positions in ascending order along a single axis, so equal X in the
            // first two entries means the row runs along Z; for example (4,64,7) and (4,64,8) give
            // Z.
            Direction.Axis achse = reihe.get(0).getX() == reihe.get(1).getX()
                    ? Direction.Axis.Z : Direction.Axis.X;
            for (int i = 0; i < reihe.size(); i++) {
                BlockPos p = reihe.get(i);
                // Each block gets its place index i, 0 at the lowest coordinate and 2 at the
                // highest, so the three trunks differ only by their position in the row.
                level.setBlockAndUpdate(p, FyrMod.MODRIGER_STAMM.get().defaultBlockState()
                        .setValue(ModrigerStammBlock.ACHSE, achse)
                        .setValue((Property) ModrigerStammBlock.PLATZ, i));
                // Ripening only starts where the new block actually has a ModrigerStammBlockEntity
                // at that position.
                if (level.getBlockEntity(p) instanceof ModrigerStammBlockEntity be) {
                    be.beginneReifen(level);
                }
            }
            level.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1f, 0.7f);
            // When the context has no player, the paste is always used up.
            if (kontext.getPlayer() == null || !kontext.getPlayer().hasInfiniteMaterials()) {
                kontext.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Sucht entlang X und Z eine volle Dreier-Reihe von Stämmen, die pos enthält. */
    @Nullable
    public static List<BlockPos> findeReihe(Level level, BlockPos pos) {
        // X is tried before Z, and offset 0 before 1 and 2, so the first matching row wins; with
        // logs at x=0..4, clicking x=2 yields x=2,3,4.
        for (Direction.Axis achse : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            Direction vor = Direction.get(Direction.AxisDirection.POSITIVE, achse);
            for (int versatz = 0; versatz < REIHE; versatz++) {
                List<BlockPos> kandidat = new ArrayList<>();
                for (int i = 0; i < REIHE; i++) {
                    // Position i lies i - versatz steps along the positive axis: offset 0 gives
                    // pos, pos+1, pos+2 and offset 2 gives pos-2, pos-1, pos, so pos is in every
                    // candidate.
                    kandidat.add(pos.relative(vor, i - versatz));
                }
                if (alleStaemme(level, kandidat)) {
                    return kandidat;
                }
            }
        }
        return null;
    }

    private static boolean alleStaemme(Level level, List<BlockPos> stellen) {
        for (BlockPos p : stellen) {
            BlockState zustand = level.getBlockState(p);
            // An existing mouldy trunk is refused even when it matches the logs tag, so converted
            // blocks cannot be folded into a new row.
            if (!zustand.is(BlockTags.LOGS) || zustand.is(FyrMod.MODRIGER_STAMM.get())) {
                return false;
            }
        }
        return true;
    }
}
