/*
 * Keeps an owner name for a mirror block and stores it under the NBT key Besitzer; the field is
 * never null, so save and load round-trip the same string.
 */
package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.SyncbarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tr\u00e4gt den Besitzer (Spielername).
 */
public class SpiegelBlockEntity extends SyncbarBlockEntity {

    private String besitzer = "";

    public SpiegelBlockEntity(BlockPos pos, BlockState state) {
        super(FyrMod.SPIEGEL_BE.get(), pos, state);
    }

    public String besitzer() {
        return besitzer;
    }

    public void setzeBesitzer(String name) {
        // Null becomes an empty string, so saveAdditional can always write it. setChanged marks
        // the block for saving, and sync() from SyncbarBlockEntity runs only after the field holds
        // the new name.
        this.besitzer = name == null ? "" : name;
        setChanged();
        sync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Besitzer", besitzer);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without Besitzer yields an empty string, the same as the field's default.
        this.besitzer = tag.getString("Besitzer");
    }
}
