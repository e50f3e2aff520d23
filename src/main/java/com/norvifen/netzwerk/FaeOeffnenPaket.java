/*
 * Carries two integers, fae and lektion, under the type fyr:fae_oeffnen.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FaeOeffnenPaket(int fae, int lektion) implements CustomPacketPayload {
    public static final Type<FaeOeffnenPaket> TYP =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "fae_oeffnen"));
    /**
     * Both are written as VarInts in this order, so values 0 to 127 take one byte each while
     * negative values take five; both sides must keep the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FaeOeffnenPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FaeOeffnenPaket::fae,
            ByteBufCodecs.VAR_INT, FaeOeffnenPaket::lektion,
            FaeOeffnenPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
