package com.norvifen.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Grundlage der Block-Entities, deren Zustand auch der Client kennt:
 * {@link #sync()} speichert und schickt den Zustand an die Clients, die
 * ihn über das Update-Tag mit demselben saveAdditional empfangen.
 */
public abstract class SyncbarBlockEntity extends BlockEntity {

    protected SyncbarBlockEntity(BlockEntityType<?> typ, BlockPos pos, BlockState zustand) {
        super(typ, pos, zustand);
    }

    /** Markiert den Zustand als geändert und sendet ihn an die Clients. */
    public void sync() {
        setChanged();
        // Only the server sends. Old and new state are the same: only the block entity data
        // travels, through getUpdatePacket below.
        if (level != null && !level.isClientSide) {
            BlockState zustand = getBlockState();
            level.sendBlockUpdated(worldPosition, zustand, zustand, Block.UPDATE_CLIENTS);
        }
    }

    // --- Client-Update

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client gets everything the subclass saves, so its mirror matches the server.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
