/*
 * Lays out one Kessel recipe: optional notice lines for needing a Kobold and for night only, then
 * numbered step slots in order, an arrow and the result, plus an optional vessel row. The
 * constructor builds the input list as the steps followed by the vessel, and it sets the height
 * from the same conditions that addWidgets later uses to place rows. Because addWidgets indexes
 * back into that list, the three vessel checks and the two flag checks must stay in agreement.
 */
package com.norvifen.emi;

import com.norvifen.kessel.KesselRezept;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class KesselAnzeige implements EmiRecipe {
    private final KesselRezept rezept;
    private final List<EmiIngredient> hinein;
    private final EmiStack heraus;
    private final int hoehe;

    public KesselAnzeige(KesselRezept rezept) {
        this.rezept = rezept;
        this.hinein = new ArrayList<>();
        // One stack per step, in step order; addWidgets reads index i for step i, so nothing may
        // be inserted before the steps.
        for (String schritt : rezept.schritte()) {
            hinein.add(EmiStack.of(itemVon(schritt)));
        }
        if (rezept.gefaess() != null && !rezept.gefaess().isEmpty()) {
            hinein.add(EmiStack.of(itemVon(rezept.gefaess())));
        }
        // A count of zero or below is shown as 1.
        this.heraus = EmiStack.of(
                new ItemStack(rezept.ergebnisItem(), Math.max(1, rezept.menge())));
        // Height starts at 40 and grows by 10 per notice line and by 10 for the vessel row.
        // With both flags set and no vessel it is 60.
        int z = 10;
        if (rezept.brauchtKobold()) z += 10;
        if (rezept.nurNachts()) z += 10;
        if (rezept.gefaess() != null && !rezept.gefaess().isEmpty()) z += 10;
        this.hoehe = 30 + z;
    }

    @Override
    public EmiRecipeCategory getCategory() {
        return FyrEmi.KESSEL;
    }

    @Override
    public ResourceLocation getId() {
        // The recipe's own id is folded into the path, e.g. a recipe "a:b" becomes
        // "fyr:hexenkuebel/a/b".
        return FyrEmi.kennung("hexenkuebel/" + rezept.id().getNamespace()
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
        // Three 20-pixel step columns plus the arrow and result need 20 + 60 + 46 = 126, so three
        // steps widen the panel past the 120 minimum, while one or two steps stay at 120.
        return Math.max(120, 20 + rezept.schritte().size() * 20 + 46);
    }

    @Override
    public int getDisplayHeight() {
        return hoehe;
    }

    @Override
    public void addWidgets(WidgetHolder tafel) {
        // y counts the notice rows above the step row, so everything below shifts down by 10 per
        // notice shown.
        int y = 0;
        if (rezept.brauchtKobold()) {
            tafel.addText(Component.translatable("fyr.jei.braucht_kobold"),
                    0, y, 0xC9973F, false);
            y += 10;
        }
        if (rezept.nurNachts()) {
            tafel.addText(Component.translatable("fyr.jei.nur_nachts"),
                    0, y, 0x7C8FB8, false);
            y += 10;
        }

        List<String> schritte = rezept.schritte();
        for (int i = 0; i < schritte.size(); i++) {
            // Each step number sits one row above its slot, shifted 7 pixels right so it falls
            // near the slot's middle.
            tafel.addText(Component.literal(String.valueOf(i + 1)),
                    i * 20 + 7, y, 0x8A7CA8, false);
            tafel.addSlot(hinein.get(i), i * 20, y + 10);
        }
        int x = schritte.size() * 20 + 4;
        tafel.addTexture(EmiTexture.FULL_ARROW, x, y + 14);
        tafel.addSlot(heraus, x + 26, y + 10).recipeContext(this);

        // Schöpf-Hinweis: das Gefäß steht als letzte Zutat in der Liste
        if (rezept.gefaess() != null && !rezept.gefaess().isEmpty()) {
            // The vessel row sits 30 below the notice rows, under the step row, with its hint text
            // to the right of the slot.
            tafel.addSlot(hinein.get(hinein.size() - 1), 0, y + 30);
            tafel.addText(Component.translatable("fyr.jei.schoepfen"),
                    22, y + 36, 0x6B5E52, false);
        }
    }

    private static Item itemVon(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }
}
