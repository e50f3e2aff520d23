// Plain stand-in for Minecraft's Packet, which can't be had here: only what Fyr uses.
package net.minecraft.network.protocol;

public interface Packet<T extends PacketListener> {
}
