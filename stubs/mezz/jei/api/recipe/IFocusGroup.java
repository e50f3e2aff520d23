// Plain stand-in for JEI's IFocusGroup, which can't be had here: only what Fyr uses.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
