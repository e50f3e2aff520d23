// Plain stand-in for Minecraft's ClientboundSetTimePacket, which can't be had here: only what Fyr uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean doDaylightCycle)
        implements Packet<ClientGamePacketListener> {
}
