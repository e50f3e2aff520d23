/*
 * Carries one integer, ziel, under the type fyr:stundenglas.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StundenglasPaket(int ziel) implements CustomPacketPayload {
    public static final Type<StundenglasPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "stundenglas"));
    /**
     * Has the same wire shape as HetzPaket, a single VarInt; only the registered type id tells the
     * two packets apart.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StundenglasPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, StundenglasPaket::ziel,
            StundenglasPaket::new);
    @Override public Type<? extends CustomPacketPayload> type() { return TYP; }
}
