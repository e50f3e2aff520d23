// Plain stand-in for Minecraft's GossipType, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.ai.gossip;

public enum GossipType {
    MINOR_NEGATIVE
}
