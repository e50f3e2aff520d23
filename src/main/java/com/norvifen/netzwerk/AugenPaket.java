/*
 * Collects the UUIDs of the players in one server level whose ATT_AUGEN attachment data is true,
 * and sends that list to clients as a custom payload. sendeAn targets one recipient and sendeAllen
 * targets every player of the level. Both rebuild the list from the current attachment state on
 * each call, so the client gets a full snapshot, not a change. The list is written as a count
 * prefix followed by 16 bytes per UUID.
 */
package com.norvifen.netzwerk;

import com.norvifen.FyrMod;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Spiegelt, welche Spieler dieser Welt Augen tragen.
 */
public record AugenPaket(List<UUID> traeger) implements CustomPacketPayload {

    public static final Type<AugenPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "augen"));

    /**
     * Count-prefixed list of UUIDs: three carriers take one VarInt byte plus 48 bytes.
     */
    private static final StreamCodec<ByteBuf, List<UUID>> LISTE =
            UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs.list());

    public static final StreamCodec<RegistryFriendlyByteBuf, AugenPaket> CODEC =
            StreamCodec.composite(LISTE, AugenPaket::traeger, AugenPaket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYP;
    }

    /** Die Augenträger dieser Welt an einen einzelnen Spieler senden. */
    public static void sendeAn(ServerLevel level, ServerPlayer empfaenger) {
        // Only players of this level are looked at, so carriers in other dimensions never appear,
        // and an empty list is still sent.
        List<UUID> traeger = level.players().stream()
                .filter(p -> p.getData(FyrMod.ATT_AUGEN))
                .map(Entity::getUUID)
                .toList();
        if (FyrMod.erreichbar(empfaenger, TYP)) PacketDistributor.sendToPlayer(empfaenger, new AugenPaket(traeger));
    }

    /** Die Augenträger dieser Welt an alle Spieler dieser Welt senden. */
    public static void sendeAllen(ServerLevel level) {
        List<UUID> traeger = level.players().stream()
                .filter(p -> p.getData(FyrMod.ATT_AUGEN))
                .map(Entity::getUUID)
                .toList();
        AugenPaket paket = new AugenPaket(traeger);
        for (ServerPlayer p : level.players()) {
            if (FyrMod.erreichbar(p, TYP)) PacketDistributor.sendToPlayer(p, paket);
        }
    }
}
