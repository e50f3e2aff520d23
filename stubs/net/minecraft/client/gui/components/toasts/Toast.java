// Plain stand-in for Minecraft's Toast, which can't be had here: only what Fyr uses.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {

    Visibility render(GuiGraphics graphics, ToastComponent component, long timeSinceLastVisible);

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    enum Visibility {
        SHOW, HIDE
    }
}
