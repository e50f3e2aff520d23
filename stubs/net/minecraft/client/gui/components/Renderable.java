// Plain stand-in for Minecraft's Renderable, which can't be had here: only what Fyr uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {

    void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
