// Plain stand-in for Minecraft's MenuAccess, which can't be had here: only what Fyr uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {

    T getMenu();
}
