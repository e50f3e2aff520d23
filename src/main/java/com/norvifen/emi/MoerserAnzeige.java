/*
 * Shows one Moerser recipe as a single 18-pixel row: one slot per ingredient id, an arrow and the
 * result slot, with the width growing by 20 per ingredient.
 */
package com.norvifen.emi;

import com.norvifen.moerser.MoerserRezept;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class MoerserAnzeige implements EmiRecipe {
    private final MoerserRezept rezept;
    private final List<EmiIngredient> hinein;
    private final EmiStack heraus;

    public MoerserAnzeige(MoerserRezept rezept) {
        this.rezept = rezept;
        this.hinein = new ArrayList<>();
        // Ingredient ids are parsed and looked up in the item registry at construction, so each
        // display holds fixed stacks in the recipe's order.
        for (String zutat : rezept.zutaten()) {
            hinein.add(EmiStack.of(BuiltInRegistries.ITEM
                    .get(ResourceLocation.parse(zutat))));
        }
        // Counts below 1 are shown as 1.
        this.heraus = EmiStack.of(
                new ItemStack(rezept.ergebnisItem(), Math.max(1, rezept.menge())));
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return FyrEmi.MOERSER;
    }

    @Override
    public ResourceLocation getId() {
        return FyrEmi.kennung("moerser/" + rezept.id().getNamespace()
                + "/" + rezept.id().getPath());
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
        // Ingredients take 20 each, then a gap of 4, the arrow at x and the result at x + 26,
        // which is 18 wide; e.g. two ingredients give width 90, the arrow at 44 and the result at
        // 70, ending at 88.
        return hinein.size() * 20 + 50;
    }

    @Override
    public int getDisplayHeight() {
        return 18;
    }

    @Override
    public void addWidgets(WidgetHolder tafel) {
        for (int i = 0; i < hinein.size(); i++) {
            tafel.addSlot(hinein.get(i), i * 20, 0);
        }
        int x = hinein.size() * 20 + 4;
        tafel.addTexture(EmiTexture.FULL_ARROW, x, 4);
        tafel.addSlot(heraus, x + 26, 0).recipeContext(this);
    }
}
