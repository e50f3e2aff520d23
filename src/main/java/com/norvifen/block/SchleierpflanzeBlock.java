package com.norvifen.block;

import com.norvifen.FyrMod;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Eine Schleierpflanze: ein Kraut, das sich ohne Schleierblick hinter einer
 * Vanilla-Maske verbirgt (siehe {@link Tarnung}) und nur mit Schleierblick
 * etwas hergibt.
 *
 * <p>Die Ernte läuft über {@link #ernteDrops}; was dabei mit {@link #wirf}
 * fällt, kann zwischen {@link #beginneErnte} und {@link #beendeErnte}
 * verdoppelt werden.
 */
public abstract class SchleierpflanzeBlock extends BushBlock {

    /** Umriss des Krauts, und ohne eigene Tarnung auch der Umriss der Maske. */
    private static final VoxelShape UMRISS = Block.box(3, 0, 3, 13, 13, 13);

    /** Läuft gerade eine Ernte, deren Drops doppelt fallen? */
    private boolean doppelt = false;
    /** Ist während der laufenden Ernte etwas gefallen? */
    private boolean fiel = false;

    protected SchleierpflanzeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Was die Pflanze beim Abbau durch einen Spieler hergibt. */
    protected abstract void ernteDrops(ServerLevel level, BlockPos pos, BlockState state, Player player);

    /** Gibt die Pflanze nur mit Schleierblick etwas her, und tarnt sie sich ohne ihn? */
    protected boolean brauchtSchleierblick() {
        return true;
    }

    /** Der Umriss, solange die Pflanze getarnt ist. */
    protected VoxelShape tarnUmriss() {
        return UMRISS;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Without Schleierblick the outline belongs to the mask, so it does not betray the plant.
        return brauchtSchleierblick() && FyrMod.tarnungAktiv() ? tarnUmriss() : UMRISS;
    }

    /** Abgebaut: die Ernte, sofern der Spieler die Pflanze sehen kann. */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Without Schleierblick the witch only breaks the mask, and nothing falls.
        if (brauchtSchleierblick() && !player.hasEffect(FyrMod.SCHLEIERBLICK)) return;
        ernteDrops(serverLevel, pos, state, player);
    }

    /** Beginnt eine Ernte; mit {@code doppelt} fällt bis zu {@link #beendeErnte} alles zweifach. */
    protected void beginneErnte(boolean doppelt) {
        this.doppelt = doppelt;
        this.fiel = false;
    }

    /** Beendet die Ernte. @return ob während der Ernte etwas gefallen ist. */
    protected boolean beendeErnte() {
        boolean etwas = fiel;
        doppelt = false;
        fiel = false;
        return etwas;
    }

    /** Lässt einen Stapel an der Pflanze fallen, während einer doppelten Ernte zweifach. */
    protected void wirf(ServerLevel level, BlockPos pos, ItemStack stack) {
        if (stack.isEmpty()) return;
        fiel = true;
        // The doubled count may exceed the stack size; popResource drops it as it is.
        popResource(level, pos, doppelt ? stack.copyWithCount(stack.getCount() * 2) : stack);
    }
}
