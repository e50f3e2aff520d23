/*
 * Matches a crafting grid that holds exactly one Koboldkompass, exactly one side item that zielVon
 * recognises, and nothing else. It then crafts a fresh compass aimed at the target that zielVon
 * maps the side item to. matches enforces this layout, and assemble relies on it, reading only the
 * two stacks. getRemainingItems leaves nothing behind, so both inputs are used up.
 */
package com.norvifen.rezept;

import com.norvifen.FyrMod;
import com.norvifen.item.KoboldkompassItem;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Richtet einen Koboldkompass auf ein Ziel aus, je nach dem Beiwerk, das neben ihm liegt:
 * Pilz → Pilzring, Bruchtiefenschiefer → Steinkreis, Silbernugget → Wunschbrunnen.
 */
public class KompassRezept extends CustomRecipe {

    public KompassRezept(CraftingBookCategory kategorie) {
        super(kategorie);
    }

    /** Welches Ziel ein Beiwerk meint, oder {@code null}, wenn keines. */
    private static String zielVon(ItemStack stack) {
        // Both mushroom colours give the same target. An item that fails all three checks yields
        // null, which matches treats as a forbidden ingredient.
        if (stack.is(Items.RED_MUSHROOM) || stack.is(Items.BROWN_MUSHROOM)) return "pilzring";
        if (stack.is(Items.COBBLED_DEEPSLATE)) return "steinkreis";
        if (stack.is(FyrMod.SILBERNUGGET.get())) return "wunschbrunnen";
        return null;
    }

    @Override
    public boolean matches(CraftingInput behaelter, Level welt) {
        boolean kompass = false;
        boolean beiwerk = false;
        // Example: a compass and a red mushroom give true. A second mushroom returns false when it
        // is reached, and a stick returns false at once.
        for (int i = 0; i < behaelter.size(); i++) {
            ItemStack stack = behaelter.getItem(i);
            if (stack.isEmpty()) continue;
            if (stack.is(FyrMod.KOBOLDKOMPASS.get())) {
                // genau ein Kompass
                if (kompass) return false;
                kompass = true;
            } else if (zielVon(stack) != null) {
                // genau ein Beiwerk
                if (beiwerk) return false;
                beiwerk = true;
            } else {
                // alles andere verhindert das Rezept
                return false;
            }
        }
        // An empty grid, or a compass on its own, ends here as false.
        return kompass && beiwerk;
    }

    @Override
    public ItemStack assemble(CraftingInput behaelter, HolderLookup.Provider registries) {
        ItemStack kompass = ItemStack.EMPTY;
        String ziel = null;
        // If assemble ran without a prior match and several side items were present, the last one
        // read would win.
        for (int i = 0; i < behaelter.size(); i++) {
            ItemStack stack = behaelter.getItem(i);
            if (stack.is(FyrMod.KOBOLDKOMPASS.get())) kompass = stack;
            else if (!stack.isEmpty()) ziel = zielVon(stack);
        }
        if (kompass.isEmpty() || ziel == null) return ItemStack.EMPTY;
        // A new stack is built instead of a copy of the input, so only the target set by richteAus
        // carries over.
        ItemStack neu = new ItemStack(FyrMod.KOBOLDKOMPASS.get());
        KoboldkompassItem.richteAus(neu, ziel);
        return neu;
    }

    /**
     * Every slot gets EMPTY, so no input leaves anything behind.
     */
    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput behaelter) {
        // es bleibt nichts zurück
        return NonNullList.withSize(behaelter.size(), ItemStack.EMPTY);
    }

    @Override
    public boolean canCraftInDimensions(int breite, int hoehe) {
        // Two slots are enough for the compass and one side item, so a 2x1 grid qualifies but a
        // 1x1 grid does not.
        return breite * hoehe >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return FyrRezepte.KOMPASS.get();
    }
}
