package com.norvifen.fortschritt;

import com.norvifen.FyrMod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Der Fortschrittsstand vom Server an den Client — Spiegel des serverseitigen {@code Fortschritt}.
 *
 * @param erreicht    Pfade der erreichten Advancements aus dem Namensraum {@code fyr}
 * @param gelesen     Die Kapitel, die dieser Spieler schon gelesen hat
 * @param lesezeichen Pro Buch die Seite, an der er zuletzt war
 */
public record FortschrittPayload(Set<String> erreicht,
                                 Set<String> gelesen,
                                 Map<String, Integer> lesezeichen) implements CustomPacketPayload {

    public static final Type<FortschrittPayload> TYPE = new Type<>(FyrMod.id("fortschritt"));

    private static final StreamCodec<RegistryFriendlyByteBuf, Set<String>> MENGE =
            ByteBufCodecs.collection(HashSet::new, ByteBufCodecs.STRING_UTF8);

    private static final StreamCodec<RegistryFriendlyByteBuf, Map<String, Integer>> KARTE =
            ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT);

    public static final StreamCodec<RegistryFriendlyByteBuf, FortschrittPayload> CODEC = StreamCodec.composite(
            MENGE, FortschrittPayload::erreicht,
            MENGE, FortschrittPayload::gelesen,
            KARTE, FortschrittPayload::lesezeichen,
            FortschrittPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
