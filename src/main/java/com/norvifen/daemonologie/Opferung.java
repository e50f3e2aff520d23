package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.fortschritt.Fortschritt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Das Opfern mit dem Opferdolch: ein Dorfbewohner oder ein Tier wird am nächsten wartenden
 * Ritualmal im Umkreis dargebracht. Wartet keines, kann ein Dorfbewohner stattdessen verzaubert
 * werden ({@link Verzauberung}).
 */
@EventBusSubscriber(modid = "fyr")
public final class Opferung {

    /** wie weit waagrecht nach dem Ritualmal gesucht wird. */
    private static final int SUCHWEITE = 12;

    /** wie lange die Verzauberung anhält, in Ticks. */
    public static final int KLINGE_TICKS = 20 * 60;

    /** Fortschritt, der das Verzaubern erlaubt. */
    public static final String KLINGE = "klinge";

    private Opferung() {
    }

    /** Taugt ein Wesen zum Opfer? Nur Dorfbewohner und Tiere. */
    public static boolean taugt(LivingEntity wesen) {
        return wesen instanceof Villager || wesen instanceof Animal;
    }

    /** Das erste Ritualmal im Umkreis, das auf ein Opfer wartet — oder {@code null}. */
    public static RitualmalBlockEntity wartendesMal(ServerLevel level, BlockPos um) {
        // Scans a box of 25 × 7 × 25 blocks (±12 horizontally, ±3 vertically). It returns the
        // first waiting mark in scan order, not the nearest one.
        for (BlockPos p : BlockPos.betweenClosed(
                um.offset(-SUCHWEITE, -3, -SUCHWEITE), um.offset(SUCHWEITE, 3, SUCHWEITE))) {
            if (level.getBlockEntity(p) instanceof RitualmalBlockEntity mal
                    && mal.wartetAufOpfer()) {
                return mal;
            }
        }
        return null;
    }

    /**
     * Das Opfer legen, wenn ein Ritualmal wartet. {@code false}, wenn keines wartet oder das
     * Wesen nicht taugt.
     */
    public static boolean opfere(ServerLevel level, ServerPlayer spieler, LivingEntity wesen) {
        // The search is centred on the player, not on the victim, so the victim itself may stand
        // outside the box.
        RitualmalBlockEntity mal = wartendesMal(level, spieler.blockPosition());
        // With no waiting mark this returns false without a message, so the click handler falls
        // through to enchanting.
        if (mal == null) return false;
        if (!taugt(wesen)) {
            spieler.displayClientMessage(Component.translatable("fyr.opfer.falsch"), true);
            return false;
        }
        return mal.opfere(level, spieler, wesen);
    }

    /**
     * Verzaubert einen Dorfbewohner, sodass er dem Spieler folgt. Setzt den Fortschritt
     * {@link #KLINGE} voraus und greift nicht, solange der Dorfbewohner schon verzaubert ist.
     */
    public static boolean verzaubere(ServerLevel level, ServerPlayer spieler, LivingEntity wesen) {
        if (!(wesen instanceof Villager dorfler)) return false;
        if (!Fortschritt.hat(spieler, KLINGE)) return false;
        // An active LIEBREIZ effect blocks a new enchantment, so the duration is never refreshed
        // early.
        if (dorfler.hasEffect(FyrMod.LIEBREIZ)) return false;

        // KLINGE_TICKS is 20 × 60 = 1200 ticks, one minute at 20 ticks per second.
        Verzauberung.lege(dorfler, spieler, KLINGE_TICKS);
        level.playSound(null, dorfler.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.8f, 1.6f);
        level.sendParticles(ParticleTypes.HEART,
                dorfler.getX(), dorfler.getEyeY(), dorfler.getZ(), 6, 0.3, 0.3, 0.3, 0.02);
        spieler.displayClientMessage(Component.translatable("fyr.klinge.folgt"), true);
        return true;
    }

    /** Rechtsklick mit dem Opferdolch: erst opfern, sonst verzaubern. */
    @SubscribeEvent
    static void beimKlick(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;
        // The interact event fires once per hand. Only the main hand is handled, so one click acts
        // once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer spieler)) return;
        if (spieler.isShiftKeyDown()) return; // der gebückte Schlag gehört dem anderen Handler
        if (!(event.getTarget() instanceof LivingEntity wesen)) return;
        if (!spieler.getMainHandItem().is(FyrMod.OPFERDOLCH.get())) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // Das Opfer geht vor dem Verzaubern.
        if (opfere(level, spieler, wesen)) {
            // Cancelling with SUCCESS keeps the target's own interaction from running after the
            // sacrifice.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (verzaubere(level, spieler, wesen)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Gebückter Schlag mit dem Opferdolch: opfert das getroffene Wesen. Gelingt das Opfer,
     * wird der Angriff abgebrochen.
     */
    @SubscribeEvent
    static void beimSchlag(AttackEntityEvent event) {
        // Only a ServerPlayer gets past this check, so the handler works on the server side only.
        if (!(event.getEntity() instanceof ServerPlayer spieler)) return;
        if (!spieler.isShiftKeyDown()) return;
        if (!spieler.getMainHandItem().is(FyrMod.OPFERDOLCH.get())) return;
        if (!(event.getTarget() instanceof LivingEntity wesen)) return;
        if (!(spieler.level() instanceof ServerLevel level)) return;

        if (opfere(level, spieler, wesen)) {
            // Cancelling stops the attack, so the victim takes no hit damage.
            event.setCanceled(true);
        }
    }
}
