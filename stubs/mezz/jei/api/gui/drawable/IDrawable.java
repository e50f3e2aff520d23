// Plain stand-in for JEI's IDrawable, which can't be had here: only what Fyr uses.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
