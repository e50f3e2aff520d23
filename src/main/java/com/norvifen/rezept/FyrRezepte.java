/*
 * Registers the mod's special recipe serializers in one deferred register for the "fyr" namespace.
 * The compass serializer builds a KompassRezept from the crafting book category it is given. melde
 * must be called with the mod's event bus before registration runs, so that the entries reach the
 * game registry and KOMPASS can resolve.
 */
package com.norvifen.rezept;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sonderrezepte, die sich nicht als {@code shaped}/{@code shapeless} ausdrücken lassen,
 * etwa {@link KompassRezept}.
 */
public final class FyrRezepte {

    /**
     * Entries are collected when the class loads, but they only take effect once melde hooks this
     * register onto an event bus.
     */
    public static final DeferredRegister<RecipeSerializer<?>> ARTEN =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "fyr");

    /** Serializer für {@link KompassRezept}. */
    public static final DeferredHolder<RecipeSerializer<?>, SimpleCraftingRecipeSerializer<KompassRezept>> KOMPASS =
            ARTEN.register("kompass", () -> new SimpleCraftingRecipeSerializer<>(KompassRezept::new));

    private FyrRezepte() {}

    public static void melde(IEventBus bahn) {
        ARTEN.register(bahn);
    }
}
