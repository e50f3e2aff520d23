// Plain stand-in for Minecraft's InteractionHand, which can't be had here: only what Fyr uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
