package com.norvifen.item;

import com.norvifen.FyrMod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Das „Zauberbuch": einmaliges Lesen schaltet die Ritualmagie frei und
 * verbraucht das Buch. Wer es schon gelesen hat, erhält nur einen Hinweis.
 */
public class SchriftrolleItem extends Item {
    public SchriftrolleItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        // The client only reports success. Unlocking, effects and consumption are decided on the
        // server.
        if (level.isClientSide) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }
        if (!(spieler instanceof ServerPlayer leser)) {
            return InteractionResultHolder.pass(stack);
        }

        // Readers who already have the flag get a hint, and the book stays unused. The reading
        // itself (flag, unlocks, effects) is FyrMod's.
        if (!FyrMod.liesSchriftrolle(leser)) {
            leser.displayClientMessage(Component.translatable("fyr.zauberbuch.schon_gelesen"), true);
            return InteractionResultHolder.fail(stack);
        }
        // Only one copy of a stacked book is used up per read.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
