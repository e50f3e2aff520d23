// Plain stand-in for Minecraft's NbtUtils, which can't be had here: only what Fyr uses.
package net.minecraft.nbt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

import java.util.Optional;
import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static IntArrayTag createUUID(UUID id) {
        return new IntArrayTag(UUIDUtil.uuidToIntArray(id));
    }

    public static UUID loadUUID(Tag tag) {
        // A tag of the wrong type gets this length message too, unlike Minecraft, which reports
        // the wrong type first.
        if (!(tag instanceof IntArrayTag t) || t.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + tag);
        }
        return UUIDUtil.uuidFromIntArray(t.getAsIntArray());
    }

    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[]{pos.getX(), pos.getY(), pos.getZ()});
    }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] ints = tag.getIntArray(key);
        return ints.length == 3 ? Optional.of(new BlockPos(ints[0], ints[1], ints[2])) : Optional.empty();
    }
}
