// Plain stand-in for Minecraft's PushReaction, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
