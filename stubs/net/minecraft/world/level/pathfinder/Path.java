// Plain stand-in for Minecraft's Path, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.pathfinder;

public class Path {
}
