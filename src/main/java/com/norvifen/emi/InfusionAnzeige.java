/*
 * Shows one infusion as a fixed 90 by 28 panel: the single ingredient slot, an arrow, the result
 * slot and a cost line underneath.
 */
package com.norvifen.emi;

import com.norvifen.rezept.Infusion;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class InfusionAnzeige implements EmiRecipe {
    private final Infusion rezept;
    private final int nummer;
    private final EmiStack hinein;
    private final EmiStack heraus;

    /**
     * The index from the registration loop is the only variable part of the id, so the id is tied
     * to the recipe's position in Infusion.alle().
     */
    public InfusionAnzeige(Infusion rezept, int nummer) {
        this.rezept = rezept;
        this.nummer = nummer;
        this.hinein = EmiStack.of(rezept.zutat().get());
        this.heraus = EmiStack.of(rezept.ergebnis());
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return FyrEmi.INFUSION;
    }

    @Override
    public ResourceLocation getId() {
        return FyrEmi.kennung("infusion/" + nummer);
    }

    @Override
    public List<EmiIngredient> getInputs() {
        return List.of(hinein);
    }

    @Override
    public List<EmiStack> getOutputs() {
        return List.of(heraus);
    }

    @Override
    public int getDisplayWidth() {
        return 90;
    }

    @Override
    public int getDisplayHeight() {
        return 28;
    }

    @Override
    public void addWidgets(WidgetHolder tafel) {
        tafel.addSlot(hinein, 0, 0);
        tafel.addTexture(EmiTexture.FULL_ARROW, 22, 4);
        // Only the output slot carries recipeContext, which links that result back to this recipe.
        tafel.addSlot(heraus, 48, 0).recipeContext(this);
        // The cost is passed as an argument of the translation key, so the language file decides
        // where the number appears in the line.
        tafel.addText(
                Component.translatable("fyr.jei.kosten", rezept.kosten()),
                0, 20, 0x7a6ea0, false);
    }
}
