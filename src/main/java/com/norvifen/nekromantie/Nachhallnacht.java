package com.norvifen.nekromantie;

import com.norvifen.FyrMod;
import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Die Nachhall-Nächte: einmal pro Nacht wird für jeden Spieler gewürfelt, ob der
 * Nachhall kommt. Kommt er, wird der Zeitpunkt gewürfelt; ist er fällig und steht
 * der Spieler unter freiem Himmel, wird der Nachhall in seiner Nähe gerufen.
 */
@EventBusSubscriber(modid = "fyr")
public final class Nachhallnacht {

    private Nachhallnacht() {}

    /** Die Nacht, für die zuletzt gewürfelt wurde. */
    public static final Supplier<AttachmentType<Long>> ATT_NACHT =
            FyrMod.ATTACHMENTS.register("nachhall_nacht",
                    () -> AttachmentType.builder(() -> -1L).serialize(Codec.LONG).build());

    /** Wann er in dieser Nacht kommt — 0, wenn er nicht kommt; gewürfelt per Nacht. */
    public static final Supplier<AttachmentType<Long>> ATT_FAELLIG =
            FyrMod.ATTACHMENTS.register("nachhall_faellig",
                    () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).build());

    /** Mit dieser Wahrscheinlichkeit kommt er in einer Nacht. */
    public static final float WAHRSCHEINLICHKEIT = 0.05f;

    /** Prüftakt in Ticks (fünf Sekunden). */
    private static final int TAKT = 100;

    @SubscribeEvent
    static void beimTick(PlayerTickEvent.Post event) {
        // Each player is checked every 100 of their own ticks, so players are checked at different
        // times.
        if (!(event.getEntity() instanceof ServerPlayer wer) || wer.tickCount % TAKT != 0) return;
        if (!(wer.level() instanceof ServerLevel level)) return;
        if (wer.isCreative() || wer.isSpectator()) return;
        // Nur nachts.
        if (!level.isNight()) return;

        // Index of the current day; for example day time 37000 gives night 1.
        long nacht = level.getDayTime() / 24000L;
        // The default -1 differs from every night index, so the first check of any night rolls.
        if (wer.getData(ATT_NACHT) != nacht) {
            wer.setData(ATT_NACHT, nacht);
            // Einmal würfeln für die ganze Nacht: kommt er, dann irgendwann im Fenster.
            // Kommt er nicht (95 Fälle von 100), steht hier 0 und bleibt das.
            boolean kommt = level.random.nextFloat() < WAHRSCHEINLICHKEIT;
            // Due 0 to 6999 ticks after the roll. A due time after nightfall's end lapses, because
            // the next night rolls again.
            wer.setData(ATT_FAELLIG, kommt ? level.getDayTime() + level.random.nextInt(7000) : 0L);
            // A spawn can never happen on the same check as the roll.
            return;
        }

        long faellig = wer.getData(ATT_FAELLIG);
        // 0 means he does not come this night.
        if (faellig == 0L || level.getDayTime() < faellig) return;
        // Nur unter freiem Himmel; sonst wartet er.
        if (!level.canSeeSky(wer.blockPosition().above())) return;
        // Steht schon einer in Reichweite, kommt kein zweiter.
        if (!level.getEntitiesOfClass(NachhallEntity.class,
                new AABB(wer.blockPosition()).inflate(48)).isEmpty()) {
            // Cancelled for the whole night, not postponed.
            wer.setData(ATT_FAELLIG, 0L);
            return;
        }
        wer.setData(ATT_FAELLIG, 0L);
        // Within 10 blocks horizontally and 4 to 6 blocks above the player.
        rufe(level, wer.blockPosition().offset(
                level.random.nextInt(21) - 10, 4 + level.random.nextInt(3), level.random.nextInt(21) - 10),
                null); // ohne festes Opfer
        FyrMod.fluestere(wer, Component.translatable("fyr.nachhall.nacht"));
    }

    /** Lässt den Nachhall an einem Ort erscheinen. Ist ein Opfer gegeben, jagt er
     *  es. Gibt {@code null} zurück, wenn er nicht erzeugt werden konnte. */
    public static NachhallEntity rufe(ServerLevel level, BlockPos wo, @Nullable ServerPlayer opfer) {
        // create() may return null, for example if the entity type is not enabled.
        NachhallEntity geist = FyrMod.NACHHALL.get().create(level);
        if (geist == null) return null;
        geist.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5,
                level.random.nextFloat() * 360, 0);
        // finalizeSpawn runs before jage and before the entity is added to the level.
        geist.finalizeSpawn(level, level.getCurrentDifficultyAt(wo), MobSpawnType.EVENT, null);
        if (opfer != null) geist.jage(opfer);
        level.addFreshEntity(geist);
        geist.triggerAnim("bewegung", "appear");
        level.sendParticles(ParticleTypes.WHITE_ASH, wo.getX() + 0.5, wo.getY() + 1.0, wo.getZ() + 0.5,
                40, 0.5, 0.8, 0.5, 0.02);
        level.playSound(null, wo, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 1.2f, 0.4f);
        return geist;
    }
}
