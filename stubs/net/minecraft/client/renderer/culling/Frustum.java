// Plain stand-in for Minecraft's Frustum, which can't be had here: only what Fyr uses. Nothing is in view here.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {

    public boolean isVisible(AABB box) {
        return false;
    }
}
