// Plain stand-in for Minecraft's ClientboundBlockEntityDataPacket, which can't be had here: only what Fyr uses.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag)
        implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // With no level, this stub gives an empty tag. Minecraft's create has no such fallback.
        CompoundTag tag = blockEntity.getLevel() != null
                ? blockEntity.getUpdateTag(blockEntity.getLevel().registryAccess()) : new CompoundTag();
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(), tag);
    }

    public CompoundTag getTag() {
        return tag;
    }
}
