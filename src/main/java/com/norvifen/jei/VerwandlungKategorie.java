/*
 * Lays out a Verwandlung recipe for JEI: a row of ingredient slots, the output on the right, the
 * cost above and an optional night-only hint below. Ingredients are suppliers resolved to items
 * whenever setRecipe runs, while the result is already a stack. The title comes from its own
 * translation key, unlike the other categories, which use their block's name.
 */
package com.norvifen.jei;

import com.norvifen.FyrMod;
import com.norvifen.alchemie.Verwandlung;

import java.util.List;
import java.util.function.Supplier;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Anzeige der Fäkessel-Verwandlungen: Zutaten links, das Ergebnis rechts, oben die Kosten. */
public class VerwandlungKategorie implements IRecipeCategory<Verwandlung> {

    public static final RecipeType<Verwandlung> ART =
            RecipeType.create("fyr", "verwandlung", Verwandlung.class);

    private static final int BREITE = 150;
    private static final int HOEHE = 54;

    private final IDrawable symbol;

    public VerwandlungKategorie(IGuiHelper zeichner) {
        // The icon uses the Faekessel item, the same item FyrJei registers as catalyst for this
        // type.
        this.symbol = zeichner.createDrawableItemStack(new ItemStack(FyrMod.FAEKESSEL_ITEM.get()));
    }

    @Override
    public RecipeType<Verwandlung> getRecipeType() {
        return ART;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("fyr.jei.verwandlung");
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
    public void setRecipe(IRecipeLayoutBuilder bau, Verwandlung rezept, IFocusGroup fokus) {
        List<Supplier<Item>> zutaten = rezept.zutaten();
        for (int i = 0; i < zutaten.size(); i++) {
            // Inputs sit 20 pixels apart at x = 4, 24, 44 and so on along row y=18; the output
            // slot is at x=126 on the same row.
            bau.addSlot(RecipeIngredientRole.INPUT, 4 + i * 20, 18).addItemStack(new ItemStack(zutaten.get(i).get()));
        }
        bau.addSlot(RecipeIngredientRole.OUTPUT, 126, 18).addItemStack(rezept.ergebnis());
    }

    @Override
    public void draw(Verwandlung rezept, IRecipeSlotsView slots, GuiGraphics grafik, double mausX, double mausY) {
        Font schrift = Minecraft.getInstance().font;
        grafik.drawString(schrift, "→", 112, 22, 0x6B5E52, false);
        // The cost text goes at the top, y=4, above the slot row at y=18.
        grafik.drawString(schrift,
                Component.translatable("fyr.jei.kosten", rezept.kosten()), 4, 4, 0x7A6EA0, false);
        if (rezept.nurNachts()) {
            // The night hint at y=40 is below the slots and is drawn only for night-only recipes;
            // nothing else is drawn in its place.
            grafik.drawString(schrift, Component.translatable("fyr.jei.nur_nachts"), 4, 40, 0x7C8FB8, false);
        }
    }
}
