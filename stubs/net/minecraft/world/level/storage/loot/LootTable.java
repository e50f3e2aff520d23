// Plain stand-in for Minecraft's LootTable, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return new ObjectArrayList<>();
    }

    public void getRandomItems(LootContext context, Consumer<ItemStack> output) {
    }
}
