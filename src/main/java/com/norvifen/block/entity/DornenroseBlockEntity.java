/*
 * Stores one remembered player, a UUID and a name, for a rose block. merke overwrites that player
 * and vergiss clears it, and both call sync(). The pair is written to NBT only while a UUID is
 * set.
 */
package com.norvifen.block.entity;

import com.norvifen.FyrMod;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Eine Rose mit Gedächtnis: Sie merkt sich die Spur eines Spielers —
 * seine Kennung und seinen Namen.
 */
public class DornenroseBlockEntity extends SyncbarBlockEntity {

    @Nullable
    private UUID spur;
    /**
     * This is "" whenever spur is null, because vergiss and loading reset it together.
     */
    private String spurName = "";

    public DornenroseBlockEntity(BlockPos pos, BlockState zustand) {
        super(FyrMod.DORNENROSE_BE.get(), pos, zustand);
    }

    public boolean hatSpur() {
        return spur != null;
    }

    @Nullable
    public UUID spur() {
        return spur;
    }

    public String spurName() {
        return spurName;
    }

    /**
     * Any earlier player is replaced, with no check for the same UUID.
     */
    public void merke(UUID wer, String name) {
        spur = wer;
        spurName = name;
        sync();
    }

    public void vergiss() {
        spur = null;
        spurName = "";
        sync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // With no player set nothing is written, so the rose loads back empty.
        if (spur != null) {
            tag.putUUID("Spur", spur);
            tag.putString("SpurName", spurName);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing SpurName key loads as "", matching the cleared state.
        spur = tag.hasUUID("Spur") ? tag.getUUID("Spur") : null;
        spurName = tag.getString("SpurName");
    }
}
