/*
 * Places a water source next to the block the player looks at, without using up the stack. The
 * server then puts the item on a 300-tick cooldown. The aim is traced from the player's view,
 * ignoring fluids. The target is the neighbour on the face that was hit, and it must be
 * replaceable and buildable by this player. A use that fails these checks passes and starts no
 * cooldown. The tooltip adds one grey line, and the item always shows the enchantment glint.
 */
package com.norvifen.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Der Quelleimer setzt eine Wasserquelle an die Stelle, auf die man zielt, und wird dadurch nicht
 * verbraucht; danach hat er eine Abklingzeit.
 */
public class QuelleimerItem extends Item {

    /** Abklingzeit je Benutzung, in Ticks. */
    public static final int ABKLINGZEIT = 300;

    public QuelleimerItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack hat = spieler.getItemInHand(hand);
        // Fluid.NONE lets the ray pass through fluids, so aiming at water hits the block behind or
        // below it.
        BlockHitResult treffer = getPlayerPOVHitResult(level, spieler, ClipContext.Fluid.NONE);
        if (treffer.getType() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.pass(hat);
        }
        // Example: hitting the top face of a block at y=64 targets the position at y=65.
        BlockPos wo = treffer.getBlockPos().relative(treffer.getDirection());
        // Only replaceable blocks the player may build at are overwritten; anything else leaves
        // the use unhandled and starts no cooldown.
        if (!level.getBlockState(wo).canBeReplaced() || !level.mayInteract(spieler, treffer.getBlockPos())
                || !spieler.mayUseItemAt(wo, treffer.getDirection(), hat)) {
            return InteractionResultHolder.pass(hat);
        }
        // Only the server places the block and plays the sound. The cooldown on the next line is
        // added on both sides so the client shows it too.
        if (!level.isClientSide) {
            level.setBlockAndUpdate(wo, Blocks.WATER.defaultBlockState());
            level.playSound(null, wo, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        // 300 ticks are 15 seconds at 20 ticks per second.
        spieler.getCooldowns().addCooldown(this, ABKLINGZEIT);
        // The same stack comes back unchanged, so the bucket is never emptied or consumed.
        return InteractionResultHolder.sidedSuccess(hat, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext kontext, List<Component> zeilen, TooltipFlag flagge) {
        zeilen.add(Component.translatable("fyr.quelleimer.beschreibung").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
