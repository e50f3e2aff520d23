/*
 * Lays out a Moerser recipe for JEI as one row of ingredient slots, an arrow and an output slot.
 * Ingredient ids are strings and are turned into stacks with KesselKategorie.stackVon, so a
 * malformed id shows as an empty slot rather than an error. draw adds only the arrow.
 */
package com.norvifen.jei;

import com.norvifen.FyrMod;
import com.norvifen.moerser.MoerserRezept;

import java.util.List;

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

/** Anzeige der Mörser-Rezepte: Zutaten nebeneinander, das Ergebnis rechts. */
public class MoerserKategorie implements IRecipeCategory<MoerserRezept> {

    /**
     * Key shared with FyrJei for registering these recipes and the Moerser item as their catalyst.
     */
    public static final RecipeType<MoerserRezept> ART =
            RecipeType.create("fyr", "moerser", MoerserRezept.class);

    private static final int BREITE = 120;
    private static final int HOEHE = 36;

    private final IDrawable symbol;

    public MoerserKategorie(IGuiHelper zeichner) {
        this.symbol = zeichner.createDrawableItemStack(new ItemStack(FyrMod.MOERSER_ITEM.get()));
    }

    @Override
    public RecipeType<MoerserRezept> getRecipeType() {
        return ART;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("block.fyr.moerser");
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
    public void setRecipe(IRecipeLayoutBuilder bau, MoerserRezept rezept, IFocusGroup fokus) {
        List<String> zutaten = rezept.zutaten();
        for (int i = 0; i < zutaten.size(); i++) {
            // Ingredients go 20 pixels apart at x = 4, 24, 44, 64 on row y=10, in list order; the
            // output slot is at x=96.
            bau.addSlot(RecipeIngredientRole.INPUT, 4 + i * 20, 10)
                    .addItemStack(KesselKategorie.stackVon(zutaten.get(i)));
        }
        // A count of zero or below is raised to one before the output stack is built.
        bau.addSlot(RecipeIngredientRole.OUTPUT, 96, 10)
                .addItemStack(new ItemStack(rezept.ergebnisItem(), Math.max(1, rezept.menge())));
    }

    @Override
    public void draw(MoerserRezept rezept, IRecipeSlotsView slots, GuiGraphics grafik, double mausX, double mausY) {
        Font schrift = Minecraft.getInstance().font;
        // The arrow at x=82, y=14 sits 4 pixels below the top of the slot row, just left of the
        // output slot.
        grafik.drawString(schrift, "→", 82, 14, 0x6B5E52, false);
    }
}
