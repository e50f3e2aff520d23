/*
 * Describes each mutation as an entity type, a test that all eight blocks around it must pass, and
 * a builder for the result. fuer picks the mutation for a creature, passt checks its ring, and
 * ergebnis creates the outcome at the ring's centre for the acting player.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.block.AlrauneBlock;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * EINE MUTATION: welche Kreatur in der Mitte welches 3×3-Rings zu welchem Ergebnis wird.
 */
public record Mutation(String name, EntityType<?> aus, Predicate<BlockState> ring, Ergebnis ergebnis) {

    /** Nur reife Alraunen zählen als Ringblock. */
    private static boolean reifeAlraune(BlockState s) {
        // A block counts only if it is an AlrauneBlock whose own state reports it as ripe.
        return s.getBlock() instanceof AlrauneBlock alraune && alraune.istReif(s);
    }

    /**
     * fuer returns the first match, so the order matters only if two entries share a type. The
     * dornmaul result spawns a new entity centred on the middle block with a random yaw; the
     * creeplinge result spawns nothing and instead gives the player three items.
     */
    public static final List<Mutation> ALLE = List.of(
            new Mutation("dornmaul", EntityType.ZOMBIE, s -> s.is(Blocks.MOSS_BLOCK),
                    (z, p, wer) -> {
                        var m = new DornmaulEntity(FyrMod.DORNMAUL.get(), z);
                        m.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5,
                                z.getRandom().nextFloat() * 360f, 0f);
                        z.addFreshEntity(m);
                    }),
            new Mutation("creeplinge", EntityType.CREEPER, Mutation::reifeAlraune,
                    (z, p, wer) -> FyrMod.gib(wer, new ItemStack(FyrMod.CREEPLING.get(), 3)))
    );

    /** Der Fortschritt, der diese Mutation freischaltet. */
    public String advancement() {
        // "dornmaul" gives "mutation_dornmaul", and "creeplinge" maps to "mutation_creepling", the
        // same strings used by MorvathEntity.Lehre.
        return "mutation_" + (name.equals("creeplinge") ? "creepling" : name);
    }

    @Nullable
    public static Mutation fuer(Entity wesen) {
        // Compares entity types by identity; returns null if no mutation matches.
        for (Mutation m : ALLE) if (m.aus == wesen.getType()) return m;
        return null;
    }

    /** Die 8 Ringfelder um die Mitte. */
    public static List<BlockPos> ringUm(BlockPos mitte) {
        // The eight horizontal neighbours at the same height, without the centre block where the
        // creature stands.
        return List.of(mitte.north(), mitte.south(), mitte.east(), mitte.west(),
                mitte.north().east(), mitte.north().west(),
                mitte.south().east(), mitte.south().west());
    }

    /** Alle 8 Ringfelder müssen passen. */
    public boolean passt(ServerLevel z, BlockPos mitte) {
        for (BlockPos p : ringUm(mitte)) {
            // Stops at the first block that fails.
            if (!ring.test(z.getBlockState(p))) return false;
        }
        return true;
    }

    /** Baut das Ergebnis — Rauch, Geräusch und das Verschwinden der Kreatur übernimmt Metaris Mutandis selbst. */
    @FunctionalInterface
    public interface Ergebnis {
        void erschaffe(ServerLevel z, BlockPos mitte, ServerPlayer wer);
    }
}
