/*
 * Implements a consumable manuscript item. Using it on the server unlocks the spiegelmanuskript
 * key for the player through FyrMod, at most once per player, and consumes one item; the tooltip
 * always shows one grey italic hint line.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Das Manuskript der Spiegelkunst. Rechtsklick liest es: schaltet den
 * Fortschritt einmalig frei und verbraucht das Stueck.
 */
public class SpiegelmanuskriptItem extends Item {

    public SpiegelmanuskriptItem(Properties eigenschaften) {
        super(eigenschaften);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler,
                                                  InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        if (spieler instanceof ServerPlayer leser) {
            // A player who already has the key gets the schon message and a fail result, and the
            // stack is left intact, so a second manuscript is not used up.
            if (FyrMod.hatErreicht(leser, "spiegelmanuskript")) {
                FyrMod.fluestere(leser, Component.translatable("fyr.spiegelmanuskript.schon"));
                return InteractionResultHolder.fail(stack);
            }
            FyrMod.schalteFrei(leser, "spiegelmanuskript");
            // One item is removed only after schalteFrei. The page-turn sound is played with a
            // null player, so every nearby client hears it, including the reader.
            stack.shrink(1);
            level.playSound(null, leser.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
            FyrMod.fluestere(leser, Component.translatable("fyr.spiegelmanuskript.gelesen"));
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Client-side players are not ServerPlayer and land here, where sidedSuccess gives
        // success; on the server the path above returns consume instead.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> zeilen,
                                TooltipFlag flag) {
        zeilen.add(Component.translatable("fyr.spiegelmanuskript.hinweis")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
