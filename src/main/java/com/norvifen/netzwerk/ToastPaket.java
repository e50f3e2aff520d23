/*
 * Carries an integer art, two strings, schluessel and zusatz, and an item stack, symbol.
 */
package com.norvifen.netzwerk;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ToastPaket(int art, String schluessel, String zusatz, ItemStack symbol)
        implements CustomPacketPayload {

    public static final Type<ToastPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "toast"));

    /**
     * ItemStack.OPTIONAL_STREAM_CODEC accepts an empty stack, so a toast without an icon can pass
     * ItemStack.EMPTY, which the non-optional codec would reject; the item codec also needs the
     * registries of RegistryFriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToastPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ToastPaket::art,
            ByteBufCodecs.STRING_UTF8, ToastPaket::schluessel,
            ByteBufCodecs.STRING_UTF8, ToastPaket::zusatz,
            ItemStack.OPTIONAL_STREAM_CODEC, ToastPaket::symbol,
            ToastPaket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYP;
    }
}
