/*
 * Charges a sickle with souls when a server-side player kills a living entity while holding a
 * SichelItem in the main hand. The victim's soul value goes to SichelItem.ernte, which caps it at
 * the sickle's capacity. Particles and a sound play only if at least one soul was actually
 * absorbed.
 */
package com.norvifen.nekromantie;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Seelenernte: tötet ein Spieler mit einer {@link SichelItem} in der Haupthand
 * ein Wesen, nimmt die Sichel dessen Seelenwert auf.
 */
@EventBusSubscriber(modid = "fyr")
public final class Seelenernte {

    private Seelenernte() {
    }

    /** Seelenwert einer Kreatur: 0 für Untote, 10 für Bosse, 3 für Spieler und Dorfbewohner, sonst 1. */
    public static int seelenwert(LivingEntity wesen) {
        if (wesen.isInvertedHealAndHarm()) {
            return 0;
        }
        if (wesen instanceof EnderDragon || wesen instanceof WitherBoss) {
            return 10;
        }
        if (wesen instanceof Player || wesen instanceof Villager) {
            return 3;
        }
        return 1;
    }

    @SubscribeEvent
    static void beimTod(LivingDeathEvent event) {
        // Deaths with no player as the causing entity are ignored.
        if (!(event.getSource().getEntity() instanceof ServerPlayer schnitter)) {
            return;
        }
        ItemStack hand = schnitter.getMainHandItem();
        if (!(hand.getItem() instanceof SichelItem)) {
            return;
        }
        LivingEntity opfer = event.getEntity();
        int wert = seelenwert(opfer);
        // Zero-value creatures leave the sickle untouched and make no effect.
        if (wert <= 0) {
            return;
        }
        // ernte returns what fits. For example, a sickle holding 15 of 16 that kills a villager
        // worth 3 takes only 1.
        int genommen = SichelItem.ernte(hand, wert);
        if (genommen <= 0) {
            return;   // Sichel voll: keine Seele genommen
        }
        if (opfer.level() instanceof ServerLevel welt) {
            // The particle count grows with the harvest: one soul absorbed gives 4 + 1·2 = 6
            // particles at half the victim's height.
            welt.sendParticles(ParticleTypes.SOUL,
                    opfer.getX(), opfer.getY() + opfer.getBbHeight() * 0.5, opfer.getZ(),
                    4 + genommen * 2, 0.2, 0.3, 0.2, 0.03);
            welt.playSound(null, opfer.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                    SoundSource.PLAYERS, 0.8F, 1.1F);
        }
    }
}
