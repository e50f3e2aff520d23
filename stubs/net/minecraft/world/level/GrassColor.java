// Plain stand-in for Minecraft's GrassColor, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

public class GrassColor {
    public static int getDefaultColor() {
        return 0x91BD59;
    }
}
