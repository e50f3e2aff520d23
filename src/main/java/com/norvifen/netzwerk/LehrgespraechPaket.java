/*
 * Carries an integer wesen, a list of strings lehren, a boolean nachLektion and a string rede in
 * one payload.
 */
package com.norvifen.netzwerk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LehrgespraechPaket(
        int wesen,
        List<String> lehren,
        boolean nachLektion,
        String rede
) implements CustomPacketPayload {

    public static final Type<LehrgespraechPaket> TYP =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "lehrgespraech"));

    /**
     * The list is written as a VarInt count followed by each string and is read back into a new
     * ArrayList, so the decoded record holds a mutable list; the four fields must stay in this
     * order on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LehrgespraechPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LehrgespraechPaket::wesen,
            ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.STRING_UTF8), LehrgespraechPaket::lehren,
            ByteBufCodecs.BOOL, LehrgespraechPaket::nachLektion,
            ByteBufCodecs.STRING_UTF8, LehrgespraechPaket::rede,
            LehrgespraechPaket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYP;
    }
}
