/*
 * Holds what the client is shown about a mailbox and moves it over the network. schreibe writes
 * the fields in a fixed order, lies reads them back in the same order, and CODEC joins the two.
 * mitHinweis gives a copy with another hint.
 */
package com.norvifen.post;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Was der Client über einen Briefkasten angezeigt bekommt.
 */
public record PostStand(
        String name,
        String besitzer,
        boolean istBesitzer,
        @Nullable UUID ziel,
        List<Adresse> adressen,
        int eule,
        String hinweis,
        int teile) {

    /** Keine Eule an diesem Kasten. */
    public static final int EULE_KEINE = 0;
    public static final int EULE_SITZT = 1;
    public static final int EULE_UNTERWEGS = 2;
    public static final int EULE_FLIEGT = 3;

    public record Adresse(UUID kennung, String name, String besitzer, boolean eigene) {}

    public static void schreibe(FriendlyByteBuf buf, PostStand stand) {
        buf.writeUtf(stand.name);
        buf.writeUtf(stand.besitzer);
        buf.writeBoolean(stand.istBesitzer);
        buf.writeBoolean(stand.ziel != null);
        if (stand.ziel != null) buf.writeUUID(stand.ziel);
        // The count comes first so lies can size its list and read exactly n entries. An empty
        // list sends just 0.
        buf.writeVarInt(stand.adressen.size());
        for (Adresse a : stand.adressen) {
            buf.writeUUID(a.kennung);
            buf.writeUtf(a.name);
            buf.writeUtf(a.besitzer);
            buf.writeBoolean(a.eigene);
        }
        buf.writeVarInt(stand.eule);
        buf.writeUtf(stand.hinweis);
        buf.writeVarInt(stand.teile);
    }

    public static PostStand lies(FriendlyByteBuf buf) {
        String name = buf.readUtf();
        String besitzer = buf.readUtf();
        boolean istBesitzer = buf.readBoolean();
        UUID ziel = buf.readBoolean() ? buf.readUUID() : null;
        int n = buf.readVarInt();
        List<Adresse> adressen = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so the reads follow the write order kennung,
            // name, besitzer, eigene.
            adressen.add(new Adresse(buf.readUUID(), buf.readUtf(), buf.readUtf(), buf.readBoolean()));
        }
        int eule = buf.readVarInt();
        String hinweis = buf.readUtf();
        int teile = buf.readVarInt();
        return new PostStand(name, besitzer, istBesitzer, ziel, adressen, eule, hinweis, teile);
    }

    /**
     * StreamCodec.of takes the encoder first and then the decoder. Both accept a
     * RegistryFriendlyByteBuf because it extends FriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PostStand> CODEC =
            StreamCodec.of(PostStand::schreibe, PostStand::lies);

    /** Anzahl der Teile einer vollständigen Station. */
    public static final int TEILE_GANZ = 3;

    /** Derselbe Stand mit einem anderen Hinweis. */
    public PostStand mitHinweis(String neu) {
        // Only the hint changes. The same adressen list object is passed on, not a copy.
        return new PostStand(name, besitzer, istBesitzer, ziel, adressen, eule, neu, teile);
    }
}
