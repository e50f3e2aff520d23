package com.norvifen.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Hilfen für Golems, die mit Truhen und anderen Behältern arbeiten.
 */
public final class GolemKisten {

    private GolemKisten() {}

    /** Truhe oder anderer Ladespeicher; {@code null}, wenn dort keiner steht. */
    @Nullable
    public static Container oeffne(Level level, BlockPos wo) {
        BlockState zustand = level.getBlockState(wo);
        // For a double chest this returns both halves as one container. true opens it even when
        // something blocks the lid.
        if (zustand.getBlock() instanceof ChestBlock kiste)
            return ChestBlock.getContainer(kiste, zustand, level, wo, true);
        // Any other block entity that is a container counts as well.
        if (level.getBlockEntity(wo) instanceof Container kasten) return kasten;
        return null;
    }

    /** Kennung der Truhe: bei Doppeltruhen die kleinere Position beider
     *  Hälften, damit beide dieselbe Kennung liefern. */
    public static BlockPos kennung(Level level, BlockPos wo) {
        BlockState zustand = level.getBlockState(wo);
        if (zustand.getBlock() instanceof ChestBlock
                && zustand.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            // The connected direction points to the other half. The smaller position by BlockPos
            // ordering wins, so both halves give the same result.
            BlockPos andere = wo.relative(ChestBlock.getConnectedDirection(zustand));
            return andere.compareTo(wo) < 0 ? andere.immutable() : wo.immutable();
        }
        return wo.immutable();
    }

    /** Ob der Behälter schon einen gleichen Stack (Gegenstand und Komponenten) enthält. */
    public static boolean enthaelt(Container behaelter, ItemStack stack) {
        for (int i = 0; i < behaelter.getContainerSize(); i++)
            if (ItemStack.isSameItemSameComponents(behaelter.getItem(i), stack))
                return true;
        return false;
    }

    /** Legt den Stack in den Behälter, markiert ihn als geändert und gibt den Rest zurück. */
    public static ItemStack lege(Container behaelter, ItemStack stack) {
        ItemStack rest = StrohgolemEntity.lege(behaelter, stack);
        // Marked as changed after inserting so the block entity saves the new contents.
        behaelter.setChanged();
        return rest;
    }
}
