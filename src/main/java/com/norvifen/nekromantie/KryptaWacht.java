package com.norvifen.nekromantie;

import com.norvifen.FyrMod;
import com.norvifen.entity.HerzsteinEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;

/// Wacht über die Krypta: weckt den Knochenkoloss eines gebundenen Herzsteins,
/// wenn ein Spieler nahe kommt, und öffnet die Tür aus gemeißeltem Tiefenschiefer,
/// wenn ein gebundener Stein zerbricht und kein gebundener Stein und kein lebender
/// Wächter mehr in ihrer Nähe ist.
public final class KryptaWacht {

    /// Abstand, ab dem ein Spieler den Wächter eines gebundenen Steins weckt.
    public static final double WECKT = 9.0;
    /// Suchweite um Spieler bzw. Stein nach der Tür und um die Tür nach Stein und Wächter.
    public static final int TUER_FELD = 12;

    private KryptaWacht() {}

    /// Bindet einen frischen Herzstein nahe einer Tür und füllt ihn mit
    /// zufällig 16 bis 32 Seelen. Ohne Tür in der Nähe bleibt er ungebunden.
    public static void hortErwacht(net.minecraft.server.level.ServerLevel welt, HerzsteinEntity hort) {
        // Binding depends on a door being within findeTuer's range when the stone appears. An
        // unbound stone never wakes a guardian.
        if (findeTuer(welt, hort.blockPosition()) == null) return;
        hort.binde();
        hort.nimmAuf(welt.random.nextIntBetweenInclusive(HORT_VON, HORT_BIS));
    }

    /// Weckt die Wächter gebundener Steine in der Nähe des Spielers.
    public static void pruefe(net.minecraft.server.level.ServerPlayer spieler) {
        if (!(spieler.level() instanceof net.minecraft.server.level.ServerLevel welt)) return;

        // A box reaching WECKT blocks past the player's hitbox on each side, not a radius.
        var steine = welt.getEntitiesOfClass(HerzsteinEntity.class,
            spieler.getBoundingBox().inflate(WECKT));
        for (HerzsteinEntity hort : steine) {
            if (!hort.gebunden()) continue;
            weckeWaechter(welt, hort);
        }
    }

    /// Holt einen Wächter für diesen Hort — nur einmal. Steht schon einer
    /// in der Nähe, merkt sich der Stein das nur.
    private static void weckeWaechter(net.minecraft.server.level.ServerLevel welt, HerzsteinEntity hort) {
        BlockPos mitte = hort.blockPosition();
        // Once a stone is marked it never wakes again, so a slain guardian is not replaced.
        if (hort.waechterGeweckt()) return;
        // Any colossus within 20 blocks counts, even one bound to another hort.
        if (!welt.getEntitiesOfClass(GrabwaechterEntity.class,
                new net.minecraft.world.phys.AABB(mitte).inflate(20)).isEmpty()) {
            hort.merkeWaechter(); // es steht schon ein Wächter in der Nähe
            return;
        }

        BlockPos wo = suchePlatz(welt, mitte);
        // The stone is not marked here, so a later call tries again.
        if (wo == null) return; // kein freier Platz: kein Wecken
        GrabwaechterEntity w = FyrMod.GRABWAECHTER.get().create(welt);
        if (w == null) return;

        w.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5, 0f, 0f);
        // Bound before it is added to the world. No master is set, so it takes every player as a
        // target.
        w.bindeAn(mitte);
        welt.addFreshEntity(w);
        // Marked only once the guardian is actually in the world.
        hort.merkeWaechter();

        welt.playSound(null, wo, SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 1.4f, 0.6f);
        welt.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
            wo.getX() + 0.5, wo.getY() + 0.2, wo.getZ() + 0.5, 60, 0.8, 0.2, 0.8, 0.06);
    }

    /// Freier Grund (4 Luft über festem) — erst drei Blöcke südlich, dann in Ringen ringsum.
    private static BlockPos suchePlatz(net.minecraft.server.level.ServerLevel welt, BlockPos mitte) {
        // All spots are at the stone's height. Rings of radius 2 to 5 are checked on their edge
        // only, 16+24+32+40 = 112 spots.
        BlockPos davor = mitte.south(3);
        if (passt(welt, davor)) return davor;
        for (int r = 2; r <= 5; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    BlockPos p = mitte.offset(dx, 0, dz);
                    if (passt(welt, p)) return p;
                }
            }
        }
        return null;
    }

    private static boolean passt(net.minecraft.server.level.ServerLevel welt, BlockPos wo) {
        // Four air blocks cover the 3.5-block model. Any non-air block below counts as ground,
        // liquids included.
        for (int dy = 0; dy < 4; dy++) { // unser Wächter ist 3,5 Blöcke hoch
            if (!welt.getBlockState(wo.above(dy)).isAir()) return false;
        }
        return !welt.getBlockState(wo.below()).isAir();
    }

    // ── Die Tür ───────────────────────────────────────────────────

    public static final int HORT_VON = 16;
    public static final int HORT_BIS = 32;

    /// Ein gebundener Stein ist zerbrochen: prüft, ob die Tür in seiner Nähe aufgehen darf.
    public static void oeffneOffeneTueren(net.minecraft.server.level.ServerLevel welt, BlockPos hier) {
        // The door is looked up around the broken stone, as hortErwacht found it; stones and
        // guardians are then looked up around that door.
        BlockPos tuer = findeTuer(welt, hier);
        if (tuer == null) return;

        // Die Tür bleibt zu, solange ein gebundener Stein oder ein lebender Wächter in ihrer Nähe ist.
        for (HerzsteinEntity hort : welt.getEntitiesOfClass(HerzsteinEntity.class,
                new net.minecraft.world.phys.AABB(tuer).inflate(TUER_FELD))) {
            if (hort.gebunden()) return;
        }
        for (GrabwaechterEntity w : welt.getEntitiesOfClass(GrabwaechterEntity.class,
                new net.minecraft.world.phys.AABB(tuer).inflate(TUER_FELD))) {
            if (w.isAlive()) return;
        }

        oeffne(welt, tuer);
    }

    private static void oeffne(net.minecraft.server.level.ServerLevel welt, BlockPos start) {
        java.util.ArrayDeque<BlockPos> rand = new java.util.ArrayDeque<>();
        java.util.HashSet<BlockPos> gesehen = new java.util.HashSet<>();
        rand.add(start);
        int abgeraeumt = 0;
        // A flood fill over the six neighbours that clears at most 64 blocks; gesehen stops
        // positions being visited twice.
        while (!rand.isEmpty() && abgeraeumt < 64) {
            BlockPos p = rand.poll();
            if (!gesehen.add(p)) continue;
            if (!welt.getBlockState(p).is(Blocks.CHISELED_DEEPSLATE)) continue;
            // Flag 3 updates neighbours and sends the change to clients.
            welt.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            // Bruchgeräusch + Partikel in einem: die Tür bricht auf, sie wird nicht abgebaut.
            welt.levelEvent(2001, p, net.minecraft.world.level.block.Block.getId(Blocks.CHISELED_DEEPSLATE.defaultBlockState()));
            abgeraeumt++;
            for (var richtung : net.minecraft.core.Direction.values()) rand.add(p.relative(richtung));
        }
        // Sound and message follow only if something broke. The message goes to players closer
        // than 24 blocks.
        if (abgeraeumt > 0) {
            welt.playSound(null, start, SoundEvents.DEEPSLATE_BRICKS_BREAK,
                SoundSource.BLOCKS, 1.4f, 0.5f);
            for (var p : welt.players()) {
                if (p.blockPosition().closerThan(start, 24)) {
                    FyrMod.fluestere(p, net.minecraft.network.chat.Component.translatable("fyr.krypta.tuer"));
                }
            }
        }
    }

    /// Erster gemeißelter Tiefenschiefer im Umkreis — das ist die Tür.
    private static BlockPos findeTuer(net.minecraft.server.level.ServerLevel welt, BlockPos um) {
        // Scans 25×11×25 blocks and returns the first match in scan order, not the nearest.
        for (BlockPos p : BlockPos.betweenClosed(
                um.offset(-TUER_FELD, -5, -TUER_FELD), um.offset(TUER_FELD, 5, TUER_FELD))) {
            // Copied because the scan reuses a single mutable position.
            if (welt.getBlockState(p).is(Blocks.CHISELED_DEEPSLATE)) return p.immutable();
        }
        return null;
    }
}
