package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.entity.RabeEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;

/**
 * Die Prüfungen, die einem Spieler gestellt werden. Aktiv ist immer nur eine; ihr Stand liegt am
 * Spieler ({@code FyrMod.ATT_PRUEFUNG}). Bis zur Frist muss sie erfüllt sein, sonst gilt sie als
 * verfallen.
 */
public final class Pruefung {

    /** Ein Tag — darüber der Verfall. */
    public static final long FRIST = 24000L;

    /**
     * zahl is how many kills fill the trial. name is stored in the player data and forms the
     * translation key, so renaming it leaves stored trials unreadable to laufende.
     */
    public enum Art {
        /** vier Tiere töten. */
        TIERE("tiere", 4),
        /** vier Raben töten. */
        RABEN("raben", 4),
        /** drei Ertrunkene töten. */
        ERTRUNKENE("ertrunkene", 3),
        /** in derselben Nacht einen Dorfbewohner und ein Phantom töten. */
        NACHTWERK("nachtwerk", 2),
        /** eine Daemonin töten, die nicht die Prüfung gestellt hat. */
        DAEMONIN("daemonin", 1),
        /** drei Dorfbewohner mit dem Opferdolch in der Hand töten. */
        DOLCHOPFER("dolchopfer", 3);

        private final String name;
        private final int zahl;

        Art(String name, int zahl) {
            this.name = name;
            this.zahl = zahl;
        }

        public String getName() {
            return name;
        }

        public int zahl() {
            return zahl;
        }

        public String schluessel() {
            return "fyr.pruefung." + name;
        }

        /**
         * An unknown name gives null, which callers treat as no running trial.
         */
        public static Art vonName(String name) {
            for (Art a : values()) if (a.name.equals(name)) return a;
            return null;
        }
    }

    /** Die Prüfung, die zu einem Fluch gehört. */
    public static Art fuerFluch(Fluch fluch) {
        return switch (fluch) {
            case HUNGER -> Art.TIERE;
            case KRAEHEN -> Art.RABEN;
            case SCHWERE -> Art.ERTRUNKENE;
            case WAHNSINN -> Art.NACHTWERK;
            case SPIEGEL -> Art.DAEMONIN;
        };
    }

    /** Die Prüfung für die Klinge. */
    public static Art fuerKlinge() {
        return Art.DOLCHOPFER;
    }

    private Pruefung() {
    }

    /** Stellt eine neue Prüfung und ersetzt dabei eine laufende. */
    public static void stelle(ServerPlayer spieler, Art art, long jetzt, @Nullable UUID geberin) {
        // A fresh tag drops the counter and any night markers of a replaced trial.
        CompoundTag tag = new CompoundTag();
        tag.putString("Art", art.getName());
        tag.putInt("Stand", 0);
        // A trial started at tick 100000 lasts until tick 124000.
        tag.putLong("Bis", jetzt + FRIST);
        // Without a giver, every VelisraEntity counts for DAEMONIN.
        if (geberin != null) tag.putUUID("Geberin", geberin);
        spieler.setData(FyrMod.ATT_PRUEFUNG, tag);
    }

    /** Wer die Prüfung gestellt hat — {@code null}, wenn keine Geberin vermerkt ist. */
    @Nullable
    public static UUID geberin(ServerPlayer spieler) {
        CompoundTag tag = spieler.getData(FyrMod.ATT_PRUEFUNG);
        return tag.hasUUID("Geberin") ? tag.getUUID("Geberin") : null;
    }

    public static Art laufende(ServerPlayer spieler) {
        CompoundTag tag = spieler.getData(FyrMod.ATT_PRUEFUNG);
        return tag.contains("Art") ? Art.vonName(tag.getString("Art")) : null;
    }

    public static int stand(ServerPlayer spieler) {
        return spieler.getData(FyrMod.ATT_PRUEFUNG).getInt("Stand");
    }

    public static boolean verfallen(ServerPlayer spieler, long jetzt) {
        CompoundTag tag = spieler.getData(FyrMod.ATT_PRUEFUNG);
        // A tag without Bis never lapses. The tick equal to Bis still counts as in time.
        return tag.contains("Bis") && jetzt > tag.getLong("Bis");
    }

    public static boolean erfuellt(ServerPlayer spieler) {
        Art art = laufende(spieler);
        return art != null && stand(spieler) >= art.zahl();
    }

    /** Entfernt die laufende Prüfung. */
    public static void loesche(ServerPlayer spieler) {
        // The tag is emptied rather than removed. laufende then finds no Art and returns null.
        spieler.setData(FyrMod.ATT_PRUEFUNG, new CompoundTag());
    }

    /**
     * Zählt ein getötetes Wesen zur laufenden Prüfung, wenn es passt, und meldet dem Spieler den
     * neuen Stand.
     */
    public static void zaehle(ServerPlayer spieler, LivingEntity opfer) {
        Art art = laufende(spieler);
        if (art == null) return;
        if (!passt(art, opfer, spieler)) return;

        // Changes go to a copy that is stored only at the end, so the early returns below leave
        // the saved state untouched.
        CompoundTag tag = spieler.getData(FyrMod.ATT_PRUEFUNG).copy();

        if (art == Art.NACHTWERK) {
            // Je Nacht zählt ein Dorfbewohner und ein Phantom; in einer neuen Nacht beginnt der
            // Stand von vorn.
            long nacht = spieler.level().getDayTime() / 24000L;
            if (tag.getLong("Nacht") != nacht) {
                tag.putLong("Nacht", nacht);
                tag.putBoolean("Dorf", false);
                tag.putBoolean("Phantom", false);
                tag.putInt("Stand", 0);
            }
            boolean dorf = opfer instanceof Villager;
            if (dorf && tag.getBoolean("Dorf")) return;
            // Anything that is not a Villager here is a Phantom, since passt lets only these two
            // through.
            if (!dorf && tag.getBoolean("Phantom")) return;
            tag.putBoolean(dorf ? "Dorf" : "Phantom", true);
        }

        int neu = tag.getInt("Stand") + 1;
        tag.putInt("Stand", neu);
        spieler.setData(FyrMod.ATT_PRUEFUNG, tag);

        // Kills beyond zahl keep raising Stand and whisper again.
        if (neu >= art.zahl()) {
            FyrMod.fluestere(spieler, Component.translatable("fyr.pruefung.erfuellt"));
        } else {
            spieler.displayClientMessage(
                    Component.translatable("fyr.pruefung.stand", neu, art.zahl()), true);
        }
    }

    private static boolean passt(Art art, LivingEntity opfer, ServerPlayer wer) {
        return switch (art) {
            case TIERE -> opfer instanceof Animal;
            case RABEN -> opfer instanceof RabeEntity;
            case ERTRUNKENE -> opfer instanceof Drowned;
            case NACHTWERK -> opfer.level().isNight()
                    && (opfer instanceof Villager || opfer instanceof Phantom);
            case DAEMONIN -> {
                // Die Geberin der Prüfung selbst zählt nicht.
                if (!(opfer instanceof VelisraEntity sie)) yield false;
                UUID eigene = geberin(wer);
                yield !sie.getUUID().equals(eigene);
            }
            // Nur Dorfbewohner, und nur mit dem Opferdolch in einer der beiden Hände.
            case DOLCHOPFER -> opfer instanceof Villager
                    && (wer.getMainHandItem().is(FyrMod.OPFERDOLCH.get())
                    || wer.getOffhandItem().is(FyrMod.OPFERDOLCH.get()));
        };
    }

    public static Component beschreibung(Art art) {
        return Component.translatable(art.schluessel(), art.zahl());
    }
}
