// Plain stand-in for Minecraft's Sheets, which can't be had here: only what Fyr uses.
package net.minecraft.client.renderer;

public class Sheets {

    public static RenderType cutoutBlockSheet() {
        return RenderType.cutout();
    }

    public static RenderType translucentCullBlockSheet() {
        return RenderType.translucent();
    }
}
