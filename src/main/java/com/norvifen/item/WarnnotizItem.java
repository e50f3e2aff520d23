/*
 * Makes a note that only a server player who has reached schleierblick can read. A successful read
 * whispers its text through FyrMod.fluestere, unlocks jaeger_warnung, plays a page-turn sound and
 * uses up one note. Otherwise a blurred-text message is shown, the stack stays untouched and the
 * use fails.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Warnnotiz: lesbar erst mit dem Fortschritt {@code schleierblick}. Dann
 * flüstert sie ihren Text, schaltet {@code jaeger_warnung} frei und wird
 * verbraucht.
 */
public class WarnnotizItem extends Item {

    public WarnnotizItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        if (!(spieler instanceof ServerPlayer sp)) {
            // The client returns success without any checks; the advancement test, the unlock and
            // the consumption happen only on the server.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Nothing is unlocked or used up before this check passes, so a failed read can be tried
        // again later.
        if (!FyrMod.hatErreicht(sp, "schleierblick")) {
            sp.displayClientMessage(Component.translatable("fyr.warnnotiz.verschwommen"), true);
            return InteractionResultHolder.fail(stack);
        }
        FyrMod.fluestere(sp, Component.translatable("fyr.warnnotiz.text"));
        FyrMod.schalteFrei(sp, "jaeger_warnung");
        level.playSound(null, sp.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8F, 1.0F);
        // Players with infinite materials keep the note and can read it again.
        if (!sp.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        // Consume reports the use as done while keeping the remaining stack in hand.
        return InteractionResultHolder.consume(stack);
    }
}
