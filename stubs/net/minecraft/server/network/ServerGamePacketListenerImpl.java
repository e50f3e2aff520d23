// Plain stand-in for Minecraft's ServerGamePacketListenerImpl, which can't be had here: only what Fyr uses.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: sends nothing over a wire; the mod's client knows every channel. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void send(Packet<?> packet) {
    }

    public void send(CustomPacketPayload payload) {
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return true;
    }

    public boolean hasChannel(ResourceLocation id) {
        return true;
    }
}
