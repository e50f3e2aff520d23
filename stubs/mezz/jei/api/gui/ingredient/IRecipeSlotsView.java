// Plain stand-in for JEI's IRecipeSlotsView, which can't be had here: only what Fyr uses.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
