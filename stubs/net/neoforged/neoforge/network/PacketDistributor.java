// Plain stand-in for NeoForge's PacketDistributor, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Sends nothing over a wire: it only records what was sent, and to whom (null = the server). */
public final class PacketDistributor {
    private static final int KEPT = 256;
    private static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        record(null, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        record(player, payload, payloads);
    }

    /** The payloads sent lately, oldest first. */
    public static List<Sent> sent() {
        synchronized (SENT) {
            return List.copyOf(SENT);
        }
    }

    private static void record(ServerPlayer target, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        synchronized (SENT) {
            SENT.add(new Sent(target, payload));
            for (CustomPacketPayload more : payloads) {
                SENT.add(new Sent(target, more));
            }
            while (SENT.size() > KEPT) {
                SENT.remove(0);
            }
        }
    }

    public record Sent(ServerPlayer target, CustomPacketPayload payload) {
    }
}
