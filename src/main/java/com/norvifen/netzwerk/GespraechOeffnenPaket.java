/*
 * Carries an integer wesen and two strings, gespraech and zug, under the type
 * fyr:gespraech_oeffnen.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GespraechOeffnenPaket(int wesen, String gespraech, String zug) implements CustomPacketPayload {
    public static final Type<GespraechOeffnenPaket> TYP =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "gespraech_oeffnen"));
    /**
     * Written as a VarInt, then the two strings in record order, each length-prefixed and limited
     * to 32767 characters; an empty string costs a single length byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GespraechOeffnenPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GespraechOeffnenPaket::wesen,
            ByteBufCodecs.STRING_UTF8, GespraechOeffnenPaket::gespraech,
            ByteBufCodecs.STRING_UTF8, GespraechOeffnenPaket::zug,
            GespraechOeffnenPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
