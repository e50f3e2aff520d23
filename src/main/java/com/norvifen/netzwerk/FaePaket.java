/*
 * Carries an integer fae and a boolean zuhoeren under the type fyr:fae_antwort.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FaePaket(int fae, boolean zuhoeren) implements CustomPacketPayload {
    public static final Type<FaePaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "fae_antwort"));
    /**
     * The VarInt comes first and the boolean follows as one byte; swapping the two entries would
     * make the peers misread each other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FaePaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FaePaket::fae,
            ByteBufCodecs.BOOL, FaePaket::zuhoeren,
            FaePaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
