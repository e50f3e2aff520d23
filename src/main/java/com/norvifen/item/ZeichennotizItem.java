/*
 * Teaches the player one more sign per use and consumes one note. Progress is stored as a count in
 * the ATT_ZEICHEN attachment, and that count indexes Zeichenart.values(), so the declaration order
 * of the enum fixes the learning order. A player who already knows every sign gets a message and
 * keeps the note.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.zeichen.Zeichenart;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
 * Die Zeichennotiz: lehrt bei jeder Benutzung das nächste noch nicht erlernte Zeichen
 * und wird dabei verbraucht.
 */
public class ZeichennotizItem extends Item {

    public ZeichennotizItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; the player data is changed on the server.
        if (level.isClientSide || !(player instanceof ServerPlayer spieler)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        int gelernt = spieler.getData(FyrMod.ATT_ZEICHEN);
        // For example, with three constants and a stored count of 3, every sign is known, so the
        // use is passed without consuming anything.
        if (gelernt >= Zeichenart.values().length) {
            spieler.displayClientMessage(Component.translatable("fyr.zeichen.alle_gelernt"), true);
            return InteractionResultHolder.pass(stack);
        }
        // A count of 0 selects the first constant and is then stored as 1, so the next note
        // teaches the second.
        Zeichenart neu = Zeichenart.values()[gelernt];
        spieler.setData(FyrMod.ATT_ZEICHEN, gelernt + 1);
        FyrMod.schalteFrei(spieler, neu.advancement());
        FyrMod.fluestere(spieler, Component.translatable("fyr.zeichen.gelernt", Component.translatable(neu.uebersetzungsSchluessel())));
        level.playSound(null, spieler.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5f, 1.3f);
        ((ServerLevel) level).sendParticles(ParticleTypes.SMALL_FLAME,
                spieler.getX(), spieler.getY() + 1.2, spieler.getZ(), 8, 0.2, 0.2, 0.2, 0.01);
        // Players with infinite materials keep the note.
        if (!player.hasInfiniteMaterials()) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
