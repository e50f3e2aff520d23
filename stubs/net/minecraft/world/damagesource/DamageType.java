// Plain stand-in for Minecraft's DamageType, which can't be had here: only what Fyr uses.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
