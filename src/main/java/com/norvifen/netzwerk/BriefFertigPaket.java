/*
 * Carries no data: the payload type alone is the message.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BriefFertigPaket() implements CustomPacketPayload {
    public static final Type<BriefFertigPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "brief_fertig"));
    /**
     * Writes no bytes and decodes to this one instance; encoding accepts any instance because all
     * empty records are equal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BriefFertigPaket> CODEC =
            StreamCodec.unit(new BriefFertigPaket());
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
