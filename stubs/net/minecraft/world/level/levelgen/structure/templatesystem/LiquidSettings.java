// Plain stand-in for Minecraft's LiquidSettings, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING, APPLY_WATERLOGGING
}
