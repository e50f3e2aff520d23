// Plain stand-in for Minecraft's Options, which can't be had here: only what Fyr uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    private final OptionInstance<Double> notificationDisplayTime = new OptionInstance<>(1.0);
    private int renderDistance = 12;

    public OptionInstance<Double> notificationDisplayTime() {
        return notificationDisplayTime;
    }

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
