/*
 * Wraps one PostStand value so it can be sent as its own payload type, fyr:post_stand.
 */
package com.norvifen.netzwerk;

import com.norvifen.post.PostStand;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PostStandPaket(PostStand stand) implements CustomPacketPayload {

    public static final Type<PostStandPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "post_stand"));

    /**
     * All bytes come from PostStand.CODEC, so changing that codec changes this packet's wire
     * format on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PostStandPaket> CODEC = StreamCodec.composite(
            PostStand.CODEC, PostStandPaket::stand,
            PostStandPaket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYP;
    }
}
