// Plain stand-in for Minecraft's Explosion, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

public class Explosion {
}
