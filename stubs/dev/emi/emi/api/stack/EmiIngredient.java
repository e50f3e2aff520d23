// Plain stand-in for EMI's EmiIngredient, which can't be had here: only what Fyr uses.
package dev.emi.emi.api.stack;

import dev.emi.emi.api.render.EmiRenderable;
import java.util.List;

public interface EmiIngredient extends EmiRenderable {
    List<EmiStack> getEmiStacks();
}
