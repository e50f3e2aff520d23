// Plain stand-in for EMI's Widget, which can't be had here: only what Fyr uses.
package dev.emi.emi.api.widget;

/** A widget placed on a recipe display; nothing is drawn here. */
public abstract class Widget {
    private final int x;
    private final int y;

    protected Widget(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
