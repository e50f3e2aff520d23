/*
 * Lays out a cauldron recipe for JEI: a numbered row of step slots, an optional vessel slot under
 * it and the output on the right. setRecipe turns the recipe's id strings into stacks through
 * stackVon, which MoerserKategorie reuses; draw writes the step numbers, an arrow, the top-row
 * hints and a label beside the vessel slot. Both methods test the vessel in the same way, so the
 * label appears only when the slot does.
 */
package com.norvifen.jei;

import com.norvifen.FyrMod;
import com.norvifen.kessel.KesselRezept;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Anzeige der Hexenkessel-Rezepte: nummerierte Schritte, ggf. ein Gefäß zum Schöpfen, das Ergebnis rechts. */
public class KesselKategorie implements IRecipeCategory<KesselRezept> {

    public static final RecipeType<KesselRezept> ART =
            RecipeType.create("fyr", "hexenkuebel", KesselRezept.class);

    private static final int BREITE = 150;
    private static final int HOEHE = 60;

    private final IDrawable symbol;

    public KesselKategorie(IGuiHelper zeichner) {
        this.symbol = zeichner.createDrawableItemStack(new ItemStack(FyrMod.HEXENKUEBEL_ITEM.get()));
    }

    @Override
    public RecipeType<KesselRezept> getRecipeType() {
        return ART;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("block.fyr.hexenkuebel");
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
    public void setRecipe(IRecipeLayoutBuilder bau, KesselRezept rezept, IFocusGroup fokus) {
        // Steps are placed left to right, 20 pixels apart in list order, at x = 4, 24, 44 and so
        // on along the row y=20, with the output slot at x=126.
        List<String> schritte = rezept.schritte();
        for (int i = 0; i < schritte.size(); i++) {
            bau.addSlot(RecipeIngredientRole.INPUT, 4 + i * 20, 20).addItemStack(stackVon(schritte.get(i)));
        }
        // A null vessel and an empty vessel string both mean no vessel, and then no slot is added.
        if (rezept.gefaess() != null && !rezept.gefaess().isEmpty()) {
            bau.addSlot(RecipeIngredientRole.INPUT, 4, 42).addItemStack(stackVon(rezept.gefaess()));
        }
        // A count of zero or less is shown as a single item.
        bau.addSlot(RecipeIngredientRole.OUTPUT, 126, 20)
                .addItemStack(new ItemStack(rezept.ergebnisItem(), Math.max(1, rezept.menge())));
    }

    @Override
    public void draw(KesselRezept rezept, IRecipeSlotsView slots, GuiGraphics grafik, double mausX, double mausY) {
        Font schrift = Minecraft.getInstance().font;
        for (int i = 0; i < rezept.schritte().size(); i++) {
            // Numbers are one-based and drawn at y=10, 4 pixels right of each step slot's left
            // edge, so step i=0 gets the label 1 at x=8.
            grafik.drawString(schrift, String.valueOf(i + 1), 8 + i * 20, 10, 0x8A7CA8, false);
        }
        grafik.drawString(schrift, "→", 112, 24, 0x6B5E52, false);
        // Hints share the top row; each hint that is shown pushes the next one to the right.
        int y = 2;
        int x = 4;
        if (rezept.brauchtKobold()) {
            Component kobold = Component.translatable("fyr.jei.braucht_kobold");
            grafik.drawString(schrift, kobold,
                    x, y, 0xC9973F, false);
            // Example: if the Kobold hint is 60 pixels wide, the night hint starts at 4 + 60 + 6 =
            // 70; without the Kobold hint, the night hint starts at 4.
            x += schrift.width(kobold) + 6;
        }
        if (rezept.nurNachts()) {
            grafik.drawString(schrift, Component.translatable("fyr.jei.nur_nachts"), x, y, 0x7C8FB8, false);
        }
        if (rezept.gefaess() != null && !rezept.gefaess().isEmpty()) {
            // The label at x=26 sits to the right of the vessel slot at x=4, y=42.
            grafik.drawString(schrift, Component.translatable("fyr.jei.schoepfen"),
                    26, 46, 0x6B5E52, false);
        }
    }

    /** Macht aus einer "namespace:pfad"-Zeichenkette einen Stapel; eine ungültige Kennung ergibt einen leeren Stapel. */
    static ItemStack stackVon(String id) {
        // tryParse returns null for a malformed id instead of throwing, which is why the null
        // check is needed.
        ResourceLocation ort = ResourceLocation.tryParse(id);
        if (ort == null) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(ort));
    }
}
