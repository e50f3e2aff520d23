/*
 * Carries an integer wesen, a string zug and an integer antwort under the type
 * fyr:gespraech_antwort.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GespraechAntwortPaket(int wesen, String zug, int antwort) implements CustomPacketPayload {
    public static final Type<GespraechAntwortPaket> TYP =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "gespraech_antwort"));
    /**
     * Fields go on the wire as VarInt, string and VarInt in this order; STRING_UTF8 allows up to
     * 32767 characters, so zug is bounded only by that default limit.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GespraechAntwortPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GespraechAntwortPaket::wesen,
            ByteBufCodecs.STRING_UTF8, GespraechAntwortPaket::zug,
            ByteBufCodecs.VAR_INT, GespraechAntwortPaket::antwort,
            GespraechAntwortPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
