package com.norvifen.block;

import com.norvifen.FyrMod;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Die Masken der tarnenden Pflanzen: welcher Vanilla-Blockzustand
 * für welche Pflanze stellvertretend steht.
 */
public final class Tarnung {

    private Tarnung() {}

    private static Map<Block, BlockState> masken;

    /** Alle Masken, beim ersten Zugriff angelegt. */
    public static Map<Block, BlockState> alle() {
        if (masken == null) {
            // Map.of rejects duplicate keys and null entries with an exception, so each plant may
            // appear once. Every FyrMod supplier must resolve to a block by the first call.
            masken = Map.of(
                    FyrMod.ALRAUNE.get(),    Blocks.FERN.defaultBlockState(),
                    FyrMod.MONDBLUME.get(),  Blocks.OXEYE_DAISY.defaultBlockState(),
                    FyrMod.EISENHUT.get(),   Blocks.CORNFLOWER.defaultBlockState(),
                    FyrMod.NIXENBLUETE.get(), Blocks.LILY_PAD.defaultBlockState()
            );
        }
        return masken;
    }

    /** Maske eines Block-Typs. */
    @Nullable
    public static BlockState maskeVon(Block block) {
        // Returns null for any block without a mask.
        return alle().get(block);
    }

    /** Maske eines konkreten Blockzustands – hat die Maske ein Alter,
     *  wird es aus der Reife des echten Blocks übernommen. */
    @Nullable
    public static BlockState maskeVon(BlockState zustand) {
        BlockState maske = alle().get(zustand.getBlock());
        // Blocks without a mask yield null, the same as the Block overload.
        if (maske == null) return null;
        // Only masks carrying the berry bush AGE get an age set. All other masks are returned in
        // their default state.
        if (maske.hasProperty(SweetBerryBushBlock.AGE)) {
            /* Drei Reifephasen der Pflanze, vier des Busches;
             * ohne Alter gilt die Pflanze als reif. */
            int alter = zustand.hasProperty(BlockStateProperties.AGE_2)
                    ? zustand.getValue(BlockStateProperties.AGE_2) : 2;
            // AGE_2 values 0–2 index the three entries: 0→0, 1→1, 2→3. A ripe plant, or one
            // without AGE_2, shows the fully grown bush.
            return maske.setValue(SweetBerryBushBlock.AGE, REIFEN[alter]);
        }
        return maske;
    }

    /* Reifephase der Pflanze (0–2) → Reifephase des Busches (0–3). */
    private static final int[] REIFEN = {0, 1, 3};
}
