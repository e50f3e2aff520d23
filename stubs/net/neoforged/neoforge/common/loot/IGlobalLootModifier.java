// Plain stand-in for NeoForge's IGlobalLootModifier, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Arrays;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** The conditions of a modifier; here only loot table id conditions are read. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootTableIdCondition.CODEC.listOf()
            .xmap(list -> list.toArray(new LootItemCondition[0]),
                    array -> Arrays.stream(array).filter(LootTableIdCondition.class::isInstance)
                            .map(LootTableIdCondition.class::cast).toList());

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
