/*
 * Carries one chat Component, so the receiver gets styled, translatable text rather than a plain
 * string.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FluesternPaket(Component text) implements CustomPacketPayload {

    public static final Type<FluesternPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "fluestern"));

    /**
     * ComponentSerialization.STREAM_CODEC needs the registry access a RegistryFriendlyByteBuf
     * provides, which is why this codec is bound to that buffer type and not to a plain ByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluesternPaket> CODEC =
            StreamCodec.composite(ComponentSerialization.STREAM_CODEC, FluesternPaket::text, FluesternPaket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYP;
    }
}
