// Plain stand-in for EMI's TextureWidget, which can't be had here: only what Fyr uses.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;

public class TextureWidget extends Widget {
    private final EmiTexture texture;

    public TextureWidget(EmiTexture texture, int x, int y) {
        super(x, y);
        this.texture = texture;
    }

    public EmiTexture getTexture() {
        return texture;
    }
}
