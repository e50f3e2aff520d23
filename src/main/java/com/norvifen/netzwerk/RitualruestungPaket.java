/*
 * Carries one string, ritual, under the type fyr:ritualruestung.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RitualruestungPaket(String ritual) implements CustomPacketPayload {
    public static final Type<RitualruestungPaket> TYP =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "ritualruestung"));
    /**
     * The string is length-prefixed and limited by STRING_UTF8 to 32767 characters; a longer one
     * makes encoding throw rather than being truncated.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RitualruestungPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RitualruestungPaket::ritual,
            RitualruestungPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
