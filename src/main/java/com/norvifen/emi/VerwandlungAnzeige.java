/*
 * Shows one Verwandlung with its cost on top, a row of ingredient slots, an arrow and the result,
 * plus a night-only notice at the bottom when the recipe has that flag. getDisplayHeight and
 * addWidgets both test nurNachts, so the extra 10 pixels exist only when the notice is drawn.
 */
package com.norvifen.emi;

import com.norvifen.alchemie.Verwandlung;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class VerwandlungAnzeige implements EmiRecipe {
    private final Verwandlung rezept;
    private final int nummer;
    private final List<EmiIngredient> hinein;
    private final EmiStack heraus;

    public VerwandlungAnzeige(Verwandlung rezept, int nummer) {
        this.rezept = rezept;
        this.nummer = nummer;
        this.hinein = new ArrayList<>();
        // Each ingredient supplier is resolved once here, so the displayed stacks are fixed when
        // EMI registers the recipe.
        rezept.zutaten().forEach(z -> hinein.add(EmiStack.of(z.get())));
        this.heraus = EmiStack.of(rezept.ergebnis());
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return FyrEmi.VERWANDLUNG;
    }

    @Override
    public ResourceLocation getId() {
        // The id rests on the registration index, so it is tied to the order of
        // Verwandlung.alle().
        return FyrEmi.kennung("verwandlung/" + nummer);
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return hinein;
    }

    @Override
    public List<EmiStack> getOutputs() {
        return List.of(heraus);
    }

    @Override
    public int getDisplayWidth() {
        // The width is at least 110; three ingredients need exactly 3 * 20 + 50 = 110, and each
        // further ingredient adds 20.
        return Math.max(110, hinein.size() * 20 + 50);
    }

    @Override
    public int getDisplayHeight() {
        return rezept.nurNachts() ? 40 : 30;
    }

    @Override
    public void addWidgets(WidgetHolder tafel) {
        tafel.addText(
                Component.translatable("fyr.jei.kosten", rezept.kosten()),
                0, 0, 0x7a6ea0, false);
        // The slots start at y 11, just below the cost line drawn at y 0.
        for (int i = 0; i < hinein.size(); i++) {
            tafel.addSlot(hinein.get(i), i * 20, 11);
        }
        int x = hinein.size() * 20 + 4;
        tafel.addTexture(EmiTexture.FULL_ARROW, x, 15);
        tafel.addSlot(heraus, x + 26, 11).recipeContext(this);
        if (rezept.nurNachts()) {
            tafel.addText(Component.translatable("fyr.jei.nur_nachts"),
                    0, 31, 0x7C8FB8, false);
        }
    }
}
