/*
 * Tracks one timed errand per player: a due game time and the item it brings back. The errand is
 * stored as player data. beginne records the kobold's variant and the errand, and pruefe, polled
 * with the player, waits until the due time passes. It then clears the errand, spawns a kobold at
 * a free spot near the player and drops the item there.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Ein Gang eines Kobolds: wann er fällig ist und was er mitbringt. Ist er
 * fällig, erscheint ein Kobold beim Besitzer und legt das Ergebnis ab.
 */
public record Koboldgang(long faellig, ItemStack ergebnis) {

    /**
     * A due time of 0 marks "no errand", which is what laeuft tests for.
     */
    public static final Koboldgang KEINER = new Koboldgang(0L, ItemStack.EMPTY);

    public static final Codec<Koboldgang> CODEC = RecordCodecBuilder.create(b -> b.group(
            Codec.LONG.fieldOf("faellig").forGetter(Koboldgang::faellig),
            ItemStack.OPTIONAL_CODEC.fieldOf("ergebnis").forGetter(Koboldgang::ergebnis)
    ).apply(b, Koboldgang::new));

    public boolean laeuft() {
        return faellig > 0;
    }

    /** Startet einen Gang, der nach {@code dauer} Ticks fällig wird. */
    public static void beginne(ServerPlayer besitzer, KoboldEntity kobold,
                               ItemStack ergebnis, int dauer) {
        // Die Farbe des Kobolds wird am Besitzer gespeichert.
        besitzer.setData(FyrMod.ATT_KOBOLD_FARBE, kobold.variante());
        // The due time is absolute game time, now plus dauer ticks. The result is copied so later
        // changes to the caller's stack do not alter it.
        besitzer.setData(FyrMod.ATT_KOBOLDGANG,
                new Koboldgang(besitzer.level().getGameTime() + dauer, ergebnis.copy()));
    }

    /** Der erste kollisionsfreie Platz vor oder um den Besitzer, sonst dessen Position. */
    static Vec3 freierOrt(ServerLevel welt, KoboldEntity kobold, ServerPlayer besitzer) {
        Vec3 blick = besitzer.getLookAngle();
        Vec3 flach = new Vec3(blick.x, 0, blick.z);
        // A near-vertical look gives an almost zero horizontal vector, so +Z is used instead of
        // normalising it.
        flach = flach.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flach.normalize();
        Vec3 hier = besitzer.position();

        List<Vec3> kandidaten = new ArrayList<>();
        Vec3 vorn = hier.add(flach.scale(1.4));
        kandidaten.add(vorn);
        // Derselbe Platz einen Block höher.
        kandidaten.add(vorn.add(0, 1, 0));
        // Adds seven more points at 1.4 blocks around the player, rotated in 45° steps from the
        // front (45° to 315°); the front itself was already added first.
        for (int i = 1; i < 8; i++) {
            double winkel = i * Math.PI / 4;
            Vec3 seite = new Vec3(
                    flach.x * Math.cos(winkel) - flach.z * Math.sin(winkel), 0,
                    flach.x * Math.sin(winkel) + flach.z * Math.cos(winkel));
            kandidaten.add(hier.add(seite.scale(1.4)));
        }
        for (Vec3 k : kandidaten) {
            // Each candidate is tested with the kobold's own bounding box, and the first that fits
            // wins.
            if (welt.noCollision(kobold, kobold.getType().getDimensions().makeBoundingBox(k))) {
                return k;
            }
        }
        return hier;
    }

    /** Lässt den Kobold mit dem Ergebnis erscheinen, sobald der Gang fällig ist. */
    public static void pruefe(ServerPlayer besitzer) {
        Koboldgang gang = besitzer.getData(FyrMod.ATT_KOBOLDGANG);
        // Nothing happens until an errand is running and the current game time has reached its due
        // time.
        if (!gang.laeuft() || besitzer.level().getGameTime() < gang.faellig()) {
            return;
        }
        if (!(besitzer.level() instanceof ServerLevel welt)) {
            return;
        }
        // The errand is reset before spawning, so each due errand is handled once.
        besitzer.setData(FyrMod.ATT_KOBOLDGANG, KEINER);

        KoboldEntity kobold = FyrMod.KOBOLD.get().create(welt);
        if (kobold == null) {
            return;
        }
        Vec3 ort = freierOrt(welt, kobold, besitzer);
        // Adding 180° to the player's yaw makes the kobold face back toward the player.
        kobold.moveTo(ort.x, ort.y, ort.z, besitzer.getYRot() + 180f, 0f);
        kobold.finalizeSpawn(welt, welt.getCurrentDifficultyAt(BlockPos.containing(ort)),
                MobSpawnType.EVENT, null);
        kobold.kehrtHeim(besitzer);
        welt.addFreshEntity(kobold);

        // The message and drop happen only when the errand carries an item; the item pops up
        // slightly from 0.4 blocks above the spot.
        if (!gang.ergebnis().isEmpty()) {
            ItemEntity drop = new ItemEntity(welt, ort.x, ort.y + 0.4, ort.z, gang.ergebnis().copy());
            drop.setDeltaMovement(0, 0.12, 0);
            drop.setUnlimitedLifetime(); // das Ergebnis verschwindet nicht
            welt.addFreshEntity(drop);
            FyrMod.fluestere(besitzer, Component.translatable("fyr.kobold.dienst_fertig"));
        }
    }
}
