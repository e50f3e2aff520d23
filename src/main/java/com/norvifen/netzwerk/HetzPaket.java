/*
 * Carries one integer, ziel, under the type fyr:hetzen.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HetzPaket(int ziel) implements CustomPacketPayload {
    public static final Type<HetzPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "hetzen"));
    /**
     * ziel is a VarInt: 0 to 127 fit in one byte, larger values take up to five bytes, and a
     * negative number always takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HetzPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, HetzPaket::ziel, HetzPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
