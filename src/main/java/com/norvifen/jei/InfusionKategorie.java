/*
 * Describes how JEI lays out one infusion: a single input slot, a single output slot, an arrow
 * between them and a cost line below. setRecipe places the slots, draw adds the text when JEI
 * renders the recipe, and the fixed 100 by 38 size must hold both.
 */
package com.norvifen.jei;

import com.norvifen.FyrMod;
import com.norvifen.rezept.Infusion;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Anzeige der Infusionen an der Schleierschale: Zutat links, Ergebnis rechts, darunter die Kosten. */
public class InfusionKategorie implements IRecipeCategory<Infusion> {

    /**
     * Key under which FyrJei registers these recipes and the Schleierschale catalyst.
     */
    public static final RecipeType<Infusion> ART = RecipeType.create("fyr", "infusion", Infusion.class);

    private static final int BREITE = 100;
    private static final int HOEHE = 38;

    private final IDrawable symbol;

    public InfusionKategorie(IGuiHelper zeichner) {
        // The icon is built once from the Schleierschale item and returned by every call to
        // getIcon.
        this.symbol = zeichner.createDrawableItemStack(new ItemStack(FyrMod.SCHLEIERSCHALE_ITEM.get()));
    }

    @Override
    public RecipeType<Infusion> getRecipeType() {
        return ART;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("block.fyr.schleierschale");
    }

    @Override
    public int getWidth() {
        return BREITE;
    }

    @Override
    public int getHeight() {
        return HOEHE;
    }

    @Override
    public IDrawable getIcon() {
        return symbol;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder bau, Infusion rezept, IFocusGroup fokus) {
        // The ingredient is held as a supplier, so it is resolved to an item each time the layout
        // is built; the result is already a stack and is passed as it is.
        bau.addSlot(RecipeIngredientRole.INPUT, 4, 4).addItemStack(new ItemStack(rezept.zutat().get()));
        bau.addSlot(RecipeIngredientRole.OUTPUT, 76, 4).addItemStack(rezept.ergebnis());
    }

    @Override
    public void draw(Infusion rezept, IRecipeSlotsView slots, GuiGraphics grafik, double mausX, double mausY) {
        Font schrift = Minecraft.getInstance().font;
        // The arrow at x=42 sits between the input slot at x=4 and the output slot at x=76.
        grafik.drawString(schrift, "→", 42, 8, 0x6B5E52, false);
        // The cost value fills the translation's argument and is drawn at y=26, below the slot row
        // at y=4.
        grafik.drawString(schrift,
                Component.translatable("fyr.jei.kosten", rezept.kosten()), 4, 26, 0x7A6EA0, false);
    }
}
