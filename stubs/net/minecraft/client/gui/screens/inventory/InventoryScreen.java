// Plain stand-in for Minecraft's InventoryScreen, which can't be had here: only what Fyr uses. It draws nothing.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen {

    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale,
                                               Vector3f translation, Quaternionf pose,
                                               @Nullable Quaternionf cameraOrientation, LivingEntity entity) {
    }
}
