/*
 * Carries a single text string under the payload type fyr:brief.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BriefPaket(String text) implements CustomPacketPayload {
    public static final Type<BriefPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "brief"));
    /**
     * The text is capped at 1024 characters, and a longer string makes encoding or decoding throw
     * instead of being cut off.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BriefPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(1024), BriefPaket::text, BriefPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
