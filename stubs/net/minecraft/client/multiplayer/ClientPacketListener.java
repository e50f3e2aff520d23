// Plain stand-in for Minecraft's ClientPacketListener, which can't be had here: only what Fyr uses. There is no server to list players.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import javax.annotation.Nullable;

public class ClientPacketListener {

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return null;
    }
}
