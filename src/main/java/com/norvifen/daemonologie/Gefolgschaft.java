/*
 * Binds a villager to a player for a fixed span of game time and steers it after that player on
 * the server. A sneaking main-hand click on a villager with the OPFERDOLCH item cancels the normal
 * interaction and, once the player has reached "daemonologie", stores the master's UUID and an
 * absolute expiry tick in a CompoundTag attachment. Every tenth tick the villager's handler reads
 * that tag through herr, empties it once expired, and otherwise writes look and walk targets into
 * the villager's brain.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Ein Dorfbewohner, der einem Spieler für eine Weile folgt.
 */
@EventBusSubscriber(modid = "fyr")
public final class Gefolgschaft {

    /** Eine Gefolgschaft — etwa zehn Minuten. */
    public static final int DAUER = 20 * 60 * 10;

    /** Ab diesem Abstand läuft er dem Herrn nach. */
    private static final double FOLGT_AB = 3.0;

    /**
     * Tag keys written by binde and read by herr; the attachment is saved through
     * CompoundTag.CODEC, so renaming one stops already saved bindings from being found.
     */
    private static final String HERR = "Herr";
    private static final String BIS = "Bis";

    /**
     * The default is an empty tag with neither key, which herr treats as unbound.
     */
    public static final Supplier<AttachmentType<CompoundTag>> ATT_GEFOLGSCHAFT =
            FyrMod.ATTACHMENTS.register("gefolgschaft",
                    () -> AttachmentType.builder(() -> new CompoundTag())
                            .serialize(CompoundTag.CODEC)
                            .build());

    private Gefolgschaft() {}

    /** Den Dorfbewohner an den Spieler binden. */
    public static void binde(ServerPlayer herr, Villager wer) {
        // A fresh tag replaces any earlier binding, so binding an already bound villager switches
        // its master and restarts the full term.
        CompoundTag tag = new CompoundTag();
        tag.putUUID(HERR, herr.getUUID());
        // Expiry is absolute game time: bound at tick 1000, it ends after tick 13000, because herr
        // only rejects times strictly past BIS.
        tag.putLong(BIS, wer.level().getGameTime() + DAUER);
        wer.setData(ATT_GEFOLGSCHAFT, tag);
        if (wer.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SMOKE, wer.getX(), wer.getEyeY(),
                    wer.getZ(), 12, 0.2, 0.1, 0.2, 0.01);
            level.playSound(null, wer.blockPosition(), SoundEvents.VILLAGER_HURT,
                    SoundSource.NEUTRAL, 0.6F, 0.5F);
        }
        FyrMod.fluestere(herr, Component.translatable("fyr.gefolgschaft.folgt"));
    }

    /** Sein Herr — oder keiner, wenn die Frist um ist. */
    @Nullable
    public static UUID herr(Villager wer) {
        CompoundTag tag = wer.getData(ATT_GEFOLGSCHAFT);
        // A tag without a master, such as the default or a cleared one, yields null just like an
        // expired one.
        if (!tag.hasUUID(HERR) || tag.getLong(BIS) < wer.level().getGameTime()) {
            return null;
        }
        return tag.getUUID(HERR);
    }

    /** Folgt er gerade genau diesem Spieler? */
    public static boolean folgt(Villager wer, Player wem) {
        // Calling equals on the player's UUID lets a null from herr simply give false.
        return wem.getUUID().equals(herr(wer));
    }

    /** Schleichend mit dem Opferdolch einen Dorfbewohner anklicken bindet ihn. */
    @SubscribeEvent
    static void beimKlick(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) {
            return;
        }
        // Interaction events fire once per hand; this keeps the off hand from binding or
        // cancelling a second time.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer spieler
                && spieler.isShiftKeyDown()
                && event.getTarget() instanceof Villager wer
                && spieler.getMainHandItem().is(FyrMod.OPFERDOLCH.get())) {
            // Cancelled as soon as the gesture matches, even when binding is refused below, so the
            // villager's own click handling never runs for it.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            // Binden kann erst, wer die Dämonologie erreicht hat.
            if (!FyrMod.hatErreicht(spieler, "daemonologie")) {
                spieler.displayClientMessage(
                        Component.translatable("fyr.gefolgschaft.unbekannt"), true);
                return;
            }
            binde(spieler, wer);
        }
    }

    /** Alle zehn Ticks lenkt das Gehirn den Gefolgsmann zu seinem Herrn. */
    @SubscribeEvent
    static void beimTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Villager wer)) {
            return;
        }
        // hasData skips every villager that was never bound, before any tag is read.
        if (wer.level().isClientSide || wer.tickCount % 10 != 0
                || !wer.hasData(ATT_GEFOLGSCHAFT)) {
            return;
        }
        UUID herr = herr(wer);
        if (herr == null) {
            // Only a non-empty tag is reset, so an expired binding is written once rather than
            // every ten ticks.
            if (!wer.getData(ATT_GEFOLGSCHAFT).isEmpty()) {
                wer.setData(ATT_GEFOLGSCHAFT, new CompoundTag()); // die Frist ist um
            }
            return;
        }
        Player h = wer.level().getPlayerByUUID(herr);
        // With the master offline or in another level the binding stays but the villager is left
        // to its own brain.
        if (h == null || h.level() != wer.level()) {
            return;
        }
        wer.getBrain().setMemory(MemoryModuleType.LOOK_TARGET,
                new EntityTracker(h, true));
        // Er hält sich in der Nähe, statt dem Herrn auf die Füße zu laufen.
        if (wer.distanceToSqr(h) > FOLGT_AB * FOLGT_AB) {
            // Speed 0.6, and the walk counts as reached within 2 blocks.
            wer.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(
                    new EntityTracker(h, false), 0.6f, 2));
        }
    }
}
