// Plain stand-in for Mojang's Window, which can't be had here: only what Fyr uses. There is no real window.
package com.mojang.blaze3d.platform;

public class Window {

    public long getWindow() {
        return 0L;
    }

    public int getGuiScaledWidth() {
        return 0;
    }

    public int getGuiScaledHeight() {
        return 0;
    }
}
