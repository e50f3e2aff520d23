/*
 * Carries two block positions, altar and ziel, plus a count, anzahl, and sends them from the
 * server to players near the altar. sendeZumBlock builds the packet once and hands the same
 * instance to every qualifying player of the level.
 */
package com.norvifen.netzwerk;

import com.norvifen.FyrMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record OrbFlugPaket(BlockPos altar, BlockPos ziel, int anzahl) implements CustomPacketPayload {

    public static final Type<OrbFlugPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "orbflug"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OrbFlugPaket> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, OrbFlugPaket::altar,
                    BlockPos.STREAM_CODEC, OrbFlugPaket::ziel,
                    ByteBufCodecs.VAR_INT, OrbFlugPaket::anzahl,
                    OrbFlugPaket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYP;
    }

    /** An alle senden, die höchstens 64 Blöcke vom Altar entfernt stehen. */
    public static void sendeZumBlock(ServerLevel level, BlockPos altar, BlockPos ziel, int anzahl) {
        OrbFlugPaket paket = new OrbFlugPaket(altar, ziel, anzahl);
        for (ServerPlayer zuschauer : level.players()) {
            // The check compares squared distances to avoid a square root. The limit is 64 * 64 =
            // 4096, so a player 60 blocks east and 20 up gives 3600 + 400 = 4000 and receives the
            // packet. Players in other levels are never checked.
            if (zuschauer.blockPosition().distSqr(altar) < 64.0 * 64.0 && FyrMod.erreichbar(zuschauer, TYP))
                PacketDistributor.sendToPlayer(zuschauer, paket);
        }
    }
}
