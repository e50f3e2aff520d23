// Plain stand-in for Minecraft's ClientboundHurtAnimationPacket, which can't be had here: only what Fyr uses.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.LivingEntity;

public record ClientboundHurtAnimationPacket(int id, float yaw) implements Packet<ClientGamePacketListener> {
    public ClientboundHurtAnimationPacket(LivingEntity entity) {
        this(entity.getId(), 0.0F);
    }
}
