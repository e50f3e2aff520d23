// Plain stand-in for JEI's IGuiHelper, which can't be had here: only what Fyr uses.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

public class IGuiHelper {
    public IDrawable createDrawableItemStack(ItemStack ingredient) {
        return new ItemStackDrawable(ingredient);
    }

    /** An item stack shown as a 16x16 icon. */
    public record ItemStackDrawable(ItemStack stack) implements IDrawable {
        @Override
        public int getWidth() {
            return 16;
        }

        @Override
        public int getHeight() {
            return 16;
        }
    }
}
