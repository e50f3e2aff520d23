package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RitualmalBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Die Verzauberung eines Dorfbewohners: solange der Liebreiz wirkt, folgt er
 * seinem Verzauberer oder geht zu einem wartenden Ritualmal ({@link Opferung}).
 * Läuft die Verzauberung ab oder verliert er den Effekt, erwacht er und nimmt
 * es dem Spieler übel.
 */
@EventBusSubscriber(modid = "fyr")
public final class Verzauberung {

    private Verzauberung() {
    }

    /**
     * Persistent-data key whose presence alone marks the villager as charmed; it holds the
     * charmer's UUID.
     */
    private static final String SPIELER = "FyrVerzaubert";
    /**
     * Persistent-data key for the game time at which the charm ends.
     */
    private static final String BIS = "FyrVerzaubertBis";

    /** Abstand zum Spieler, ab dem er ihm nachläuft. */
    private static final double FOLGT_AB = 4.0;
    private static final int MAL_WEITE = 8;

    /**
     * Belegt den Bewohner mit dem Liebreiz und merkt sich Verzauberer und Ende
     * der Verzauberung.
     */
    public static void lege(Villager v, ServerPlayer spieler, int ticks) {
        // The effect lasts exactly as long as the charm, so either the effect running out or the
        // BIS time passing wakes him in onTick.
        v.addEffect(new MobEffectInstance(FyrMod.LIEBREIZ, ticks, 0, false, false, true));
        v.getPersistentData().putUUID(SPIELER, spieler.getUUID());
        // Stores an absolute game time: charmed at game time 1000 for 600 ticks, BIS becomes 1600.
        v.getPersistentData().putLong(BIS, v.level().getGameTime() + ticks);
    }

    /** Der {@link UUID} dessen, der diesen Bewohner gerade bezaubert – sonst {@code null}. */
    public static UUID verzauberer(LivingEntity v) {
        CompoundTag daten = v.getPersistentData();
        // Returns null once erwache has removed the key.
        return daten.hasUUID(SPIELER) ? daten.getUUID(SPIELER) : null;
    }

    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        // Runs only on the server and only on every tenth tick of the villager's own tickCount.
        if (!(event.getEntity() instanceof Villager v) || v.level().isClientSide
                || v.tickCount % 10 != 0) {
            return;
        }
        UUID wer = verzauberer(v);
        if (wer == null) {
            return;
        }
        if (!(v.level() instanceof ServerLevel level)) {
            return;
        }
        // Abgelaufen oder Effekt verloren: er erwacht.
        if (v.getPersistentData().getLong(BIS) < level.getGameTime()
                || !v.hasEffect(FyrMod.LIEBREIZ)) {
            erwache(level, v, wer);
            return;
        }
        Player spieler = level.getPlayerByUUID(wer);
        if (spieler == null) {
            // Without the player he neither follows nor walks to a mark, but the expiry check
            // above keeps running.
            return; // Abgemeldet – warten, nicht verloren geben.
        }
        // Zum wartenden Mal führen.
        RitualmalBlockEntity mal = Opferung.wartendesMal(level, v.blockPosition());
        if (mal != null) {
            BlockPos zum = mal.getBlockPos();
            // The target is the middle of the mark's block. 1.5 is a squared distance, about 1.22
            // blocks.
            if (v.distanceToSqr(zum.getX() + 0.5, zum.getY(), zum.getZ() + 0.5) > 1.5) {
                v.getNavigation().moveTo(zum.getX() + 0.5, zum.getY(), zum.getZ() + 0.5, 1.0D);
            } else {
                v.getNavigation().stop();
            }
            return;
        }
        // Sonst folgt er dem Spieler, sobald er weiter als FOLGT_AB entfernt ist.
        if (v.distanceToSqr(spieler) > FOLGT_AB * FOLGT_AB) {
            v.getNavigation().moveTo(spieler, 1.0D);
        }
    }

    /**
     * Removing both keys first makes verzauberer return null afterwards, so he wakes only once.
     * The reputation loss and message happen only if the charmer is online.
     */
    private static void erwache(ServerLevel level, Villager v, UUID wer) {
        v.getPersistentData().remove(SPIELER);
        v.getPersistentData().remove(BIS);
        v.getNavigation().stop();
        if (level.getPlayerByUUID(wer) instanceof ServerPlayer sp) {
            // Der Spieler verliert Ansehen bei ihm.
            v.getGossips().add(sp.getUUID(), GossipType.MINOR_NEGATIVE, 25);
            FyrMod.fluestere(sp, Component.translatable("fyr.klinge.erwacht"));
        }
        level.sendParticles(ParticleTypes.SMOKE, v.getX(), v.getEyeY(), v.getZ(),
                8, 0.3, 0.3, 0.3, 0.01);
    }

}
