// Plain stand-in for Minecraft's LootParams, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** The level of a roll, and for a block's drops its state and the tool. */
public class LootParams {
    private final ServerLevel level;
    @Nullable
    private final BlockState blockState;
    private final ItemStack tool;

    public LootParams(ServerLevel level) {
        this(level, null, ItemStack.EMPTY);
    }

    public LootParams(ServerLevel level, @Nullable BlockState blockState, ItemStack tool) {
        this.level = level;
        this.blockState = blockState;
        this.tool = tool;
    }

    public ServerLevel getLevel() {
        return level;
    }

    @Nullable
    public BlockState getBlockState() {
        return blockState;
    }

    public ItemStack getTool() {
        return tool;
    }

    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public LootParams create(LootContextParamSet paramSet) {
            return new LootParams(level);
        }
    }
}
