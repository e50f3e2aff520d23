/*
 * Runs a timed pact ritual on the server. Each starte call adds one sequence to a static list.
 * tickeAlle advances every sequence by one step per call and removes each one as soon as
 * tickeFertig reports it done. In timeline order: a spiral on ticks 0–139, mushroom markers until
 * tick 60, a sound at tick 40, one mushroom removed every 3 ticks from tick 60, the kobold and the
 * sealing of the pact at tick 140, and a final message and removal at tick 165. The player is
 * stored by UUID and looked up again each time, so if they are offline only the player-specific
 * steps are skipped.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Ablauf des Paktrituals über mehrere Ticks: Partikelspirale um den Spieler,
 * die Pilze des Rings verschwinden nacheinander, danach erscheint der Kobold.
 */
public class PaktSequenz {
    private static final List<PaktSequenz> AKTIVE = new ArrayList<>();
    private static final DustParticleOptions BERNSTEIN =
            new DustParticleOptions(new Vector3f(0.79F, 0.59F, 0.25F), 1.1F);

    private final ServerLevel level;
    private final UUID spielerId;
    private final Vec3 mitte;
    private final List<BlockPos> pilze;
    /**
     * Starts at -1 so the first tickeFertig call runs tick 0.
     */
    private int tick = -1;
    @Nullable
    private KoboldEntity kobold;

    private PaktSequenz(ServerLevel level, UUID spielerId, Vec3 mitte, List<BlockPos> pilze) {
        this.level = level;
        this.spielerId = spielerId;
        this.mitte = mitte;
        this.pilze = pilze;
    }

    public static void starte(ServerLevel level, ServerPlayer spieler, List<BlockPos> pilze) {
        Vec3 mitte = spieler.position();
        // Sorts a copy, so the caller's list keeps its order. atan2 yields -π to π, so removal
        // starts on the -X side and goes round through -Z, +X and +Z.
        List<BlockPos> reihum = new ArrayList<>(pilze);
        // Nach Winkel um die Mitte sortiert, damit die Pilze reihum verschwinden.
        reihum.sort(Comparator.comparingDouble(
                p -> Math.atan2(p.getZ() + 0.5 - mitte.z, p.getX() + 0.5 - mitte.x)));
        AKTIVE.add(new PaktSequenz(level, spieler.getUUID(), mitte, reihum));
    }

    public static void tickeAlle() {
        // Each call advances every active sequence by one tick and drops the finished ones in the
        // same pass.
        AKTIVE.removeIf(PaktSequenz::tickeFertig);
    }

    @Nullable
    private ServerPlayer spieler() {
        // Returns null while the player is offline; callers skip their effects then.
        return this.level.getServer().getPlayerList().getPlayer(this.spielerId);
    }

    private void nachricht(net.minecraft.network.chat.Component text) {
        ServerPlayer spieler = this.spieler();
        if (spieler != null) FyrMod.fluestere(spieler, text);
    }

    /** @return true, wenn die Sequenz vollendet ist */
    private boolean tickeFertig() {
        this.tick++;

        // Bis Tick 140: zwei kreisende Partikelarme, deren Radius langsam schrumpft.
        if (this.tick < 140) {
            // 0.30 radians per tick. Radius 4.2 - 0.026·tick reaches 0.6 only at tick 139 (4.2 -
            // 3.614 = 0.586, clamped to 0.6). Height rises 0.004 per tick.
            double winkel = this.tick * 0.30;
            double radius = Math.max(0.6, 4.2 - this.tick * 0.026);
            for (int arm = 0; arm < 2; arm++) {
                // The two arms sit π apart, on opposite sides of the centre.
                double w = winkel + arm * Math.PI;
                this.level.sendParticles(BERNSTEIN,
                        this.mitte.x + Math.cos(w) * radius, this.mitte.y + 0.2 + this.tick * 0.004,
                        this.mitte.z + Math.sin(w) * radius, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }

        // Bis Tick 60: alle fünf Ticks ein Partikel über jedem Pilz.
        if (this.tick < 60 && this.tick % 5 == 0) {
            for (BlockPos p : this.pilze) {
                this.level.sendParticles(BERNSTEIN, p.getX() + 0.5, p.getY() + 0.4, p.getZ() + 0.5,
                        1, 0.1, 0.1, 0.1, 0.0);
            }
        }
        if (this.tick == 40) {
            this.level.playSound(null, BlockPos.containing(this.mitte),
                    SoundEvents.SOUL_ESCAPE.value(), SoundSource.BLOCKS, 1.2F, 0.8F);
        }

        // Ab Tick 60: alle drei Ticks verschwindet ein Pilz mit Rauch.
        if (this.tick >= 60 && (this.tick - 60) % 3 == 0) {
            // Tick 60 removes index 0 and tick 63 index 1. Removal runs on every third tick up to
            // 165, which is index 35, so at most 36 positions are cleared.
            int index = (this.tick - 60) / 3;
            if (index < this.pilze.size()) {
                BlockPos p = this.pilze.get(index);
                this.level.removeBlock(p, false);
                this.level.sendParticles(ParticleTypes.POOF, p.getX() + 0.5, p.getY() + 0.3,
                        p.getZ() + 0.5, 4, 0.15, 0.15, 0.15, 0.01);
                this.level.playSound(null, p, SoundEvents.GRASS_BREAK, SoundSource.BLOCKS, 0.5F, 1.3F);
            }
        }

        // Tick 140: der Kobold erscheint.
        if (this.tick == 140) {
            // Vor dem Spieler in Blickrichtung statt in der Mitte, falls er online ist.
            ServerPlayer spieler = this.spieler();
            Vec3 ort = this.mitte;
            float blickWinkel = 0f;
            if (spieler != null) {
                Vec3 blick = spieler.getLookAngle();
                Vec3 flach = new Vec3(blick.x, 0, blick.z);
                // When the player looks nearly straight up or down, the flattened vector is almost
                // zero, so it falls back to +Z before being scaled to 1.7 blocks in front.
                flach = flach.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flach.normalize();
                ort = spieler.position().add(flach.scale(1.7));
                // Adding 180° to the player's yaw turns the kobold to face the player.
                blickWinkel = spieler.getYRot() + 180f; // dem Spieler zugewandt
            }
            this.level.sendParticles(ParticleTypes.POOF, ort.x, ort.y + 0.5, ort.z,
                    20, 0.3, 0.45, 0.3, 0.02);
            this.level.sendParticles(BERNSTEIN, ort.x, ort.y + 0.6, ort.z,
                    24, 0.35, 0.5, 0.35, 0.0);
            this.level.playSound(null, BlockPos.containing(ort),
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.8F, 0.6F);
            this.kobold = KoboldEntity.schliessePakt(this.level, this.spielerId, ort, blickWinkel);
            // The pact is sealed only if the player is online and schliessePakt returned a kobold.
            if (spieler != null && this.kobold != null) besiegele(spieler);
        }

        // Runs 25 ticks after the spawn. The closing message names the kobold if it has a custom
        // name, and true removes the sequence.
        if (this.tick >= 165) {
            if (this.kobold != null && this.kobold.getCustomName() != null) {
                nachricht(net.minecraft.network.chat.Component.translatable("fyr.kobold.pakt.name",
                        this.kobold.getCustomName()));
            } else {
                nachricht(net.minecraft.network.chat.Component.translatable("fyr.kobold.pakt.2"));
            }
            return true;
        }
        return false;
    }

    private static void besiegele(ServerPlayer spieler) {
        spieler.setData(FyrMod.ATT_PAKT, true);
        FyrMod.schalteFrei(spieler, "koboldpakt");
        // In infinite-materials mode nothing is consumed. Otherwise one KOBOLDNADEL goes from the
        // first slot holding it, and if there is none, nothing is consumed.
        if (spieler.hasInfiniteMaterials()) return;
        for (int platz = 0; platz < spieler.getInventory().getContainerSize(); platz++) {
            ItemStack stack = spieler.getInventory().getItem(platz);
            if (stack.is(FyrMod.KOBOLDNADEL.get())) {
                stack.shrink(1);
                return;
            }
        }
    }

    public static void raeumeAuf() {
        // Clears every pending sequence at once, wherever it is on its timeline.
        AKTIVE.clear();
    }
}
