package com.norvifen.fortschritt;

import com.norvifen.FyrMod;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Der Lesestand vom Client an den Server — denn dort wird der Fortschritt gespeichert.
 *
 * @param buch    Welches Lesezeichen sich bewegt
 * @param kapitel Die Kapitel, die diese Seite aufgeschlagen hat
 * @param seite   Die aufgeschlagene Seite (Lesezeichen, wo man weiterblättert)
 */
public record GelesenPayload(String buch, Set<String> kapitel, int seite) implements CustomPacketPayload {

    public static final Type<GelesenPayload> TYPE = new Type<>(FyrMod.id("gelesen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GelesenPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, GelesenPayload::buch,
            ByteBufCodecs.collection(HashSet::new, ByteBufCodecs.STRING_UTF8), GelesenPayload::kapitel,
            ByteBufCodecs.VAR_INT, GelesenPayload::seite,
            GelesenPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
