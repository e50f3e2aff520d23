// Plain stand-in for Minecraft's ClientGamePacketListener, which can't be had here: only what Fyr uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
