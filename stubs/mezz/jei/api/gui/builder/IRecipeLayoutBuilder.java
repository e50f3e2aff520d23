// Plain stand-in for JEI's IRecipeLayoutBuilder, which can't be had here: only what Fyr uses.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.recipe.RecipeIngredientRole;

/** Keeps the slots a category lays out. */
public class IRecipeLayoutBuilder {
    private final List<IRecipeSlotBuilder> slots = new ArrayList<>();

    public IRecipeSlotBuilder addSlot(RecipeIngredientRole recipeIngredientRole, int x, int y) {
        IRecipeSlotBuilder slot = new IRecipeSlotBuilder(recipeIngredientRole, x, y);
        slots.add(slot);
        return slot;
    }

    public List<IRecipeSlotBuilder> getSlots() {
        return slots;
    }
}
