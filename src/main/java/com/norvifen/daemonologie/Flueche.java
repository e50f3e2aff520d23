package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Die Flüche, die auf einem Spieler liegen — im Anhang, der den Tod übersteht.
 */
public final class Flueche {

    /**
     * Stored as names, not enum values. The xmap copies decoded lists into an ArrayList.
     * copyOnDeath keeps the curses across death.
     */
    public static final Supplier<AttachmentType<List<String>>> ATT_FLUECHE =
            FyrMod.ATTACHMENTS.register("flueche",
                    () -> AttachmentType.builder(() -> new ArrayList<String>())
                            .serialize(Codec.STRING.listOf()
                                    .xmap(l -> new ArrayList<>(l), l -> l))
                            .copyOnDeath()
                            .build());

    private Flueche() {}

    /** Einen Fluch auflegen. Gibt zurück, ob er neu ist — wer ihn
     *  schon trägt, bekommt ihn nicht zweimal. */
    public static boolean belege(Player wer, Fluch fluch) {
        // A copy is edited and stored back with setData, so the stored list is never changed in
        // place.
        List<String> hat = new ArrayList<>(wer.getData(ATT_FLUECHE));
        if (hat.contains(fluch.getName())) {
            return false;
        }
        hat.add(fluch.getName());
        wer.setData(ATT_FLUECHE, hat);
        // Effects are applied only on the server. On a client only the list is changed.
        if (wer instanceof ServerPlayer sp) {
            Fluchwirkungen.anlegen(sp, fluch);
        }
        return true;
    }

    /** Alle Flüche lösen. Gibt zurück, wie viele es waren. */
    public static int loese(Player wer) {
        // Only known curses are counted and stripped of their effects, but the stored list is
        // cleared completely, unknown names included.
        List<Fluch> hatte = alle(wer);
        if (hatte.isEmpty()) {
            return 0;
        }
        wer.setData(ATT_FLUECHE, new ArrayList<>());
        if (wer instanceof ServerPlayer sp) {
            for (Fluch f : hatte) {
                Fluchwirkungen.ablegen(sp, f);
            }
        }
        return hatte.size();
    }

    /** Trägt er gerade diesen Fluch? */
    public static boolean traegt(Player wer, Fluch fluch) {
        return wer.getData(ATT_FLUECHE).contains(fluch.getName());
    }

    /** Alle bekannten Flüche, die er trägt. */
    public static List<Fluch> alle(Player wer) {
        List<Fluch> liste = new ArrayList<>();
        // Names Fluch.vonName does not recognise are skipped here but stay stored.
        for (String name : wer.getData(ATT_FLUECHE)) {
            Fluch f = Fluch.vonName(name);
            if (f != null) {
                liste.add(f);
            }
        }
        return liste;
    }
}
