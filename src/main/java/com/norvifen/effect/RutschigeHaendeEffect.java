/*
 * Curse that sometimes makes a survival player drop the stack held in the main hand. Every 160
 * ticks it makes one attempt on the server. The attempt succeeds with a 35% chance and plays a
 * sound where the player stands.
 */
package com.norvifen.effect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Rutschige Hände: in kurzen Stößen rutscht dem Träger etwas aus der Haupthand. */
public class RutschigeHaendeEffect extends VerwuenschungEffect {
    public RutschigeHaendeEffect() {
        super(0x7CA0B4);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int dauer, int stufe) {
        return dauer % 160 == 0; // alle 8 Sekunden ein Abrutsch-Versuch
    }

    @Override
    public boolean applyEffectTick(LivingEntity wesen, int stufe) {
        // Only server-side players are affected. Other living entities and client copies skip the
        // effect.
        if (!(wesen instanceof ServerPlayer spieler)) return true;
        // Creative players are exempt.
        if (spieler.isCreative()) return true;
        ItemStack hand = spieler.getMainHandItem();
        if (hand.isEmpty()) return true;
        // The attempt succeeds when nextFloat is below 0.35, which is a 35% chance per attempt.
        if (spieler.getRandom().nextFloat() >= 0.35f) return true;
        // The slot is emptied before the held stack is dropped, so the stack leaves the inventory
        // and does not remain in the hand as well.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        spieler.drop(hand, true, false);
        // A null player argument means every nearby player hears the sound, including the one who
        // dropped the item.
        spieler.level().playSound(null, spieler.blockPosition(),
            SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.PLAYERS, 0.6f, 1.5f);
        return true;
    }
}
