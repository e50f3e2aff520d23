package com.norvifen.buch.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvifen.fortschritt.FortschrittClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Die Bücher, wie {@link BuchLader} sie aus {@code assets/fyr/buecher} liest: Buch, Kapitel,
 * Einträge und Seiten. Was offen, gelesen oder gefunden ist, fragen die Einträge jedes Mal
 * frisch beim {@link FortschrittClient} nach; die Daten selbst ändern sich nur beim Neuladen.
 */
public final class BuchDaten {

    /** Die geladenen Bücher nach Kennung; jedes Neuladen ersetzt sie als Ganzes. */
    private static volatile Map<String, Buch> BUECHER = Map.of();

    private BuchDaten() {}

    static void uebernimm(Map<String, Buch> buecher) {
        BUECHER = Map.copyOf(buecher);
    }

    /** Das Buch mit dieser Kennung (siehe BuchItem.kennung), oder null, wenn keines geladen ist. */
    @Nullable
    static Buch buch(String kennung) {
        return BUECHER.get(kennung);
    }

    /** Macht aus einer "namespace:pfad"-Kennung einen Stapel; ohne oder mit ungültiger Kennung ist er leer. */
    public static ItemStack stack(@Nullable String id) {
        if (id == null) return ItemStack.EMPTY;
        ResourceLocation ort = ResourceLocation.tryParse(id);
        if (ort == null) return ItemStack.EMPTY;
        // An unknown id resolves to air, which makes an empty stack.
        return new ItemStack(BuiltInRegistries.ITEM.get(ort));
    }

    /** Ob alle Fortschritte erreicht sind, an die etwas gebunden ist. */
    private static boolean erreicht(List<String> braucht) {
        return braucht.isEmpty() || FortschrittClient.hatAlle(braucht);
    }

    /**
     * Ein Buch: Titel und Untertitel sind Sprachschlüssel; die losen Einträge stehen vor den Kapiteln.
     */
    public record Buch(String id, String titel, @Nullable String untertitel,
                       List<Kategorie> kategorien, List<Eintrag> lose) {

        /** Wie viele Einträge des Buchs noch verschlossen sind. */
        public int verborgene() {
            int n = 0;
            for (Eintrag e : lose) if (!e.offen()) n++;
            for (Kategorie k : kategorien)
                for (Eintrag e : k.eintraege()) if (!e.offen()) n++;
            return n;
        }
    }

    /** Ein Kapitel mit seinen Einträgen in der Reihenfolge ihrer Reihe. */
    public record Kategorie(String id, String titel, @Nullable String text, ItemStack symbolStack,
                            List<Eintrag> eintraege) {

        /** Die Einträge, die der Leser schon sehen darf. */
        public List<Eintrag> offene() {
            List<Eintrag> offen = new ArrayList<>();
            for (Eintrag e : eintraege) if (e.offen()) offen.add(e);
            return offen;
        }

        /** Wie viele der offenen Einträge etwas beschreiben, das sich finden lässt. */
        public int mitFund() {
            int n = 0;
            for (Eintrag e : offene()) if (e.fund() != null) n++;
            return n;
        }

        /** Wie viele davon schon gefunden sind. */
        public int gefunden() {
            int n = 0;
            for (Eintrag e : offene()) if (e.gefunden()) n++;
            return n;
        }
    }

    /**
     * Ein Eintrag. Sein Schlüssel ist der Pfad unter dem Buchordner ohne {@code .json}, z. B.
     * {@code kapitel/eintrag}; unter ihm wird er gelesen und verwiesen.
     */
    public static final class Eintrag {
        private final String schluessel;
        private final String titel;
        private final ItemStack symbolStack;
        private final List<String> braucht;
        @Nullable
        private final String fund;
        private final List<Seite> seiten;

        Eintrag(String schluessel, String titel, ItemStack symbolStack, List<String> braucht,
                @Nullable String fund, List<Seite> seiten) {
            this.schluessel = schluessel;
            this.titel = titel;
            this.symbolStack = symbolStack;
            this.braucht = braucht;
            this.fund = fund;
            this.seiten = seiten;
        }

        public String schluessel() {
            return schluessel;
        }

        public String titel() {
            return titel;
        }

        public ItemStack symbolStack() {
            return symbolStack;
        }

        public List<Seite> seiten() {
            return seiten;
        }

        /** Offen, sobald der Leser alles erreicht hat, was der Eintrag braucht. */
        public boolean offen() {
            return erreicht(braucht);
        }

        /** Ein offener Eintrag, den der Leser noch nicht aufgeschlagen hat. */
        public boolean ungelesen() {
            return offen() && !FortschrittClient.gelesen(schluessel);
        }

        /** Der Fortschritt, der das Beschriebene als gefunden zählt, oder null. */
        @Nullable
        public String fund() {
            return fund;
        }

        public boolean gefunden() {
            return fund != null && FortschrittClient.hat(fund);
        }
    }

    /** Eine Seite eines Eintrags; ihre Felder hängen von der Art ab (siehe {@link Seitenarten}). */
    public static final class Seite {
        private final JsonObject felder;
        private final List<String> braucht;

        Seite(JsonObject felder) {
            this.felder = felder;
            this.braucht = BuchDaten.liste(felder, "braucht");
        }

        /** Die Seitenart; ohne Angabe ist es Text. */
        public String art() {
            String art = text("art");
            return art == null ? "text" : art;
        }

        public boolean offen() {
            return erreicht(braucht);
        }

        /** Eine eigene Kennung, unter der die Seite einzeln als gelesen gilt, oder null. */
        @Nullable
        public String lesekennung() {
            return text("lesekennung");
        }

        /** Ein Feld als Text, oder null, wenn es fehlt oder kein einfacher Wert ist. */
        @Nullable
        public String text(String feld) {
            JsonElement wert = felder.get(feld);
            return wert != null && wert.isJsonPrimitive() ? wert.getAsString() : null;
        }

        /** Ein Feld als Zahl, sonst der Vorgabewert. */
        public int zahl(String feld, int vorgabe) {
            JsonElement wert = felder.get(feld);
            return wert != null && wert.isJsonPrimitive() && wert.getAsJsonPrimitive().isNumber()
                    ? wert.getAsInt() : vorgabe;
        }

        /** Ein Feld als Liste von Texten; fehlt es, ist sie leer. */
        public Iterable<String> liste(String feld) {
            return BuchDaten.liste(felder, feld);
        }
    }

    /** Eine Liste von Texten aus einem JSON-Feld; ein fehlendes Feld gibt eine leere Liste. */
    static List<String> liste(JsonObject json, String feld) {
        List<String> werte = new ArrayList<>();
        if (json.has(feld) && json.get(feld).isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray(feld)) werte.add(e.getAsString());
        }
        return werte;
    }
}
