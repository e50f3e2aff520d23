// Plain stand-in for Minecraft's LevelRenderer, which can't be had here: only what Fyr uses. There is nothing to rebuild.
package net.minecraft.client.renderer;

public class LevelRenderer {

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
    }
}
