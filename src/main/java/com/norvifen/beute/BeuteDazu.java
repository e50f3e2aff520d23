/*
 * Adds extra loot to one chosen loot table: when the table being rolled has the id in `tafel`, the
 * table named by `dazu` is rolled with the same context and its items are appended to the drops.
 * The codec reads the modifier's conditions plus these two ids. The deferred register files the
 * codec under the id `beute_dazu`, and `codec()` hands back the same codec.
 */
package com.norvifen.beute;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Wirft zur Beute der Tafel {@code tafel} zusätzlich die Beute der Tafel
 * {@code dazu} hinzu.
 */
public class BeuteDazu extends LootModifier {

    /**
     * The conditions from codecStart come first, then the two required fields, because apply
     * passes the values to the constructor in exactly that order.
     */
    public static final MapCodec<BeuteDazu> CODEC = RecordCodecBuilder.mapCodec(inst -> LootModifier
            .codecStart(inst)
            .and(ResourceLocation.CODEC.fieldOf("tafel").forGetter(m -> m.tafel))
            .and(ResourceLocation.CODEC.fieldOf("dazu").forGetter(m -> m.dazu))
            .apply(inst, BeuteDazu::new));

    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> CODECS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "fyr");

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<BeuteDazu>> EINTRAG =
            CODECS.register("beute_dazu", () -> CODEC);

    private final ResourceLocation tafel;
    private final ResourceLocation dazu;

    public BeuteDazu(LootItemCondition[] bedingungen, ResourceLocation tafel, ResourceLocation dazu) {
        super(bedingungen);
        this.tafel = tafel;
        this.dazu = dazu;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> beute, LootContext kontext) {
        // Nur für die eingestellte Tafel.
        if (!kontext.getQueriedLootTableId().equals(tafel)) return beute;

        // The id in `dazu` is resolved through the context's resolver. If no loot table has that
        // id, the lookup falls back to LootTable.EMPTY, so the drops stay unchanged instead of
        // failing.
        LootTable unsere = kontext.getResolver()
                .get(Registries.LOOT_TABLE, ResourceKey.create(Registries.LOOT_TABLE, dazu))
                .map(Holder.Reference::value)
                .orElse(LootTable.EMPTY);
        // The extra table is rolled with the same context as the original drop. Its stacks go
        // straight into the list that is returned.
        unsere.getRandomItems(kontext, beute::add);
        return beute;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
