// Plain stand-in for JEI's RecipeIngredientRole, which can't be had here: only what Fyr uses.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
