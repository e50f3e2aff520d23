// Plain stand-in for Minecraft's TooltipFlag, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
