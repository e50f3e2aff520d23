/*
 * One payload type serves several actions, chosen by the art field, with text and kennung filled
 * or left empty as each action needs. The static factories set the matching art and leave unused
 * fields as empty strings. kennungOderNull turns kennung back into a UUID.
 */
package com.norvifen.netzwerk;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PostPaket(int art, String text, String kennung) implements CustomPacketPayload {

    // Werte für das Feld art
    public static final int NAME = 0;
    public static final int ZIEL = 1;
    public static final int SENDEN = 2;
    public static final int EINTRAGEN = 3;
    public static final int VERGESSEN = 4;

    public static final Type<PostPaket> TYP = new Type<>(ResourceLocation.fromNamespaceAndPath("fyr", "post"));

    /**
     * text is capped at 256 characters and kennung at 64, which is enough for a 36-character UUID
     * string; art is not range-checked, so any int decodes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PostPaket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PostPaket::art,
            ByteBufCodecs.stringUtf8(256), PostPaket::text,
            ByteBufCodecs.stringUtf8(64), PostPaket::kennung,
            PostPaket::new);

    public static PostPaket name(String name) { return new PostPaket(NAME, name, ""); }
    public static PostPaket ziel(UUID kennung) { return new PostPaket(ZIEL, "", kennung.toString()); }
    public static PostPaket senden() { return new PostPaket(SENDEN, "", ""); }
    public static PostPaket eintragen(String name) { return new PostPaket(EINTRAGEN, name, ""); }
    public static PostPaket vergessen(UUID kennung) { return new PostPaket(VERGESSEN, "", kennung.toString()); }

    /**
     * Returns null for the empty kennung that name, senden and eintragen produce, and for any
     * string UUID.fromString rejects, instead of throwing.
     */
    public UUID kennungOderNull() {
        if (kennung.isEmpty()) return null;
        try { return UUID.fromString(kennung); } catch (IllegalArgumentException e) { return null; }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYP;
    }
}
