// Plain stand-in for Minecraft's PacketListener, which can't be had here: only what Fyr uses.
package net.minecraft.network.protocol;

public interface PacketListener {
}
