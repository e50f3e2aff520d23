// Plain stand-in for Minecraft's StructurePlaceSettings, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
