/*
 * Carries an integer wesen and one chosen string, lehre, under the type fyr:lehrwahl.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LehrwahlPaket(int wesen, String lehre) implements CustomPacketPayload {
    public static final Type<LehrwahlPaket> TYP =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "lehrwahl"));
    /**
     * Encoded as a VarInt, then a length-prefixed string of at most 32767 characters; the codec
     * allows an empty lehre, which decodes as an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LehrwahlPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LehrwahlPaket::wesen,
            ByteBufCodecs.STRING_UTF8, LehrwahlPaket::lehre,
            LehrwahlPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
