/*
 * Carries one integer, zeichen, under the type fyr:zeichenwahl.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ZeichenPaket(int zeichen) implements CustomPacketPayload {
    public static final Type<ZeichenPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "zeichenwahl"));
    /**
     * zeichen is a single VarInt with no bounds applied, so any int, negative ones included,
     * arrives exactly as sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ZeichenPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ZeichenPaket::zeichen, ZeichenPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
