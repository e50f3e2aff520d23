package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.entity.FaeEntity;

import net.minecraft.core.particles.DustParticleOptions;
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
 * Das „Zauberbuch": einmaliges Lesen schaltet die Ritualmagie frei und
 * verbraucht das Buch. Wer es schon gelesen hat, erhält nur einen Hinweis.
 */
public class ZauberbuchItem extends Item {
    public ZauberbuchItem(Item.Properties properties) {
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

        // Readers who already have the flag get a hint, and the book stays unused.
        if (leser.getData(FyrMod.ATT_RITUALE)) {
            leser.displayClientMessage(Component.translatable("fyr.zauberbuch.schon_gelesen"), true);
            return InteractionResultHolder.fail(stack);
        }

        // The flag is set before unlocking, so every later use takes the hint branch above.
        leser.setData(FyrMod.ATT_RITUALE, true);
        FyrMod.schalteFrei(leser, "ritualmagie");

        if (level instanceof ServerLevel sl) {
            // Effects are centred just below eye height.
            double x = leser.getX(), y = leser.getEyeY() - 0.2, z = leser.getZ();
            sl.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 2.0f), x, y, z, 60,
                    0.4, 0.5, 0.4, 0.08);
            sl.sendParticles(ParticleTypes.SOUL, x, y, z, 20, 0.3, 0.4, 0.3, 0.04);
            sl.sendParticles(ParticleTypes.ENCHANT, x, y + 0.4, z, 45, 0.5, 0.5, 0.5, 0.6);
            sl.playSound(null, leser.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 1f, 0.6f);
            sl.playSound(null, leser.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 1f, 0.55f);
            sl.playSound(null, leser.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                    SoundSource.PLAYERS, 0.5f, 1.4f);
        }

        FyrMod.fluestere(leser, Component.translatable("fyr.zauberbuch.gelesen"));
        // Only one copy of a stacked book is used up per read.
        stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
