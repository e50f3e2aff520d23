package com.norvifen;

import com.norvifen.alchemie.Aufsatz;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.alchemie.Zutat;
import com.norvifen.buch.Ausgleich;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.rezept.Infusion;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredItem;

@PrefixGameTestTemplate(false)
@GameTestHolder("fyr")
public class FyrGameTests {

    // ---- Bücher -------------------------------------------------------------

    /**
     * Jedes Buch liest sich in beiden Sprachen und zeigt auf Dinge, die es gibt.
     */
    @GameTest(template = "leer")
    public static void jedesBuchLiestSichSauber(GameTestHelper helper) {
        com.google.gson.JsonObject de = ladeJson(helper, "/assets/fyr/lang/de_de.json");
        com.google.gson.JsonObject en = ladeJson(helper, "/assets/fyr/lang/en_us.json");
        if (de == null || en == null) {
            helper.fail("Sprachdateien fehlen");
            return;
        }
        java.util.Set<String> arten = java.util.Set.of(
                "text", "notiz", "umbruch", "skizze", "pflanze", "items", "",
                "rezept", "ritual", "bildrezept", "mondphase", "wetter", "wesen",
                "block", "kesselrezept", "infusion", "worte", "verwandlung", "",
                "gruende", "wendungen", "geister", "muster");
        var server = helper.getLevel().getServer();
        int eintraege = 0;
        for (String pfad : buchDateien(helper)) {
            com.google.gson.JsonObject d = ladeJson(helper, "/assets/fyr/buecher/" + pfad);
            if (d == null) {
                helper.fail("Nicht lesbar: " + pfad);
                return;
            }
            boolean istBuch = !pfad.contains("/");
            if (istBuch) {
                for (String feld : java.util.List.of("titel", "untertitel")) {
                    if (!schluesselDa(de, en, d, feld)) {
                        helper.fail(pfad + ": " + feld + " \"" + d.get(feld).getAsString()
                                + "\" fehlt in einer Sprache oder ist leer");
                        return;
                    }
                }
                for (com.google.gson.JsonElement k : d.getAsJsonArray("kategorien")) {
                    com.google.gson.JsonObject ko = k.getAsJsonObject();
                    if (!schluesselDa(de, en, ko, "titel")
                            || !schluesselDa(de, en, ko, "text")) {
                        helper.fail(pfad + ": Kapitel " + ko.get("") + " ohne vollstaendige Sprache");
                        return;
                    }
                    if (!itemDa(ko, "symbol")) {
                        helper.fail(pfad + ": Kapitelsymbol " + ko.get("symbol") + " gibt es nicht");
                        return;
                    }
                }
                continue;
            }
            eintraege++;
            if (!schluesselDa(de, en, d, "titel")) {
                helper.fail(pfad + ": Titel fehlt in einer Sprache oder ist leer");
                return;
            }
            if (!itemDa(d, "symbol")) {
                helper.fail(pfad + ": Symbol " + d.get("symbol") + " gibt es nicht");
                return;
            }
            // Worauf gewartet wird, muss es ueberhaupt geben. Ein Fortschritt, der
            // nicht existiert, wird nie erreicht.
            if (d.has("braucht")) {
                for (com.google.gson.JsonElement b : d.getAsJsonArray("braucht")) {
                    var ort = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "", b.getAsString());
                    if (server.getAdvancements().get(ort) == null) {
                        helper.fail(pfad + ": braucht " + ort + ", das es nicht gibt"
                                + " - der Eintrag bliebe fuer immer verborgen");
                        return;
                    }
                }
            }
            for (com.google.gson.JsonElement s : d.getAsJsonArray("seiten")) {
                com.google.gson.JsonObject so = s.getAsJsonObject();
                String art = so.has("") ? so.get("").getAsString() : "text";
                if (!arten.contains(art)) {
                    helper.fail(pfad + ": unbekannte Seitenart " + art);
                    return;
                }
                for (String feld : java.util.List.of("text", "etikett")) {
                    if (!schluesselDa(de, en, so, feld)) {
                        helper.fail(pfad + ": " + feld + " " + so.get(feld)
                                + " fehlt in einer Sprache oder ist leer");
                        return;
                    }
                }
                for (String feld : java.util.List.of("item", "ergebnis")) {
                    if (!itemDa(so, feld)) {
                        helper.fail(pfad + ": " + feld + " " + so.get(feld) + " gibt es nicht");
                        return;
                    }
                }
                if (so.has("kesselrezept")) {
                    String kr = so.get("kesselrezept").getAsString();
                    var ort = net.minecraft.resources.ResourceLocation.parse(kr);
                    if (KesselRezepte.alle().stream().noneMatch(r -> r.id().equals(ort))) {
                        helper.fail(pfad + ": Kesselrezept " + kr + " gibt es nicht");
                        return;
                    }
                }
                if (so.has("wesen") && net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                        .getOptional(net.minecraft.resources.ResourceLocation.parse(
                                so.get("wesen").getAsString())).isEmpty()) {
                    helper.fail(pfad + ": Wesen " + so.get("wesen") + " gibt es nicht");
                    return;
                }
                if (so.has("block") && net.minecraft.core.registries.BuiltInRegistries.BLOCK
                        .getOptional(net.minecraft.resources.ResourceLocation.parse(
                                so.get("block").getAsString())).isEmpty()) {
                    helper.fail(pfad + ": Block " + so.get("block") + " gibt es nicht");
                    return;
                }
                // Jede genannte Eingabe muss die Schale auch wandeln.
                if ("infusion".equals(art)) {
                    for (com.google.gson.JsonElement e : so.getAsJsonArray("eingaben")) {
                        net.minecraft.world.item.ItemStack st = new net.minecraft.world.item.ItemStack(
                                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                                        net.minecraft.resources.ResourceLocation.parse(
                                                e.getAsString())));
                        if (Infusion.fuer(st) == null) {
                            helper.fail(pfad + ": die Schale wandelt " + e
                                    + " nicht");
                            return;
                        }
                    }
                }
                // Jede genannte Zutat muss ein Wort des Kessels sein.
                if ("worte".equals(art)) {
                    for (com.google.gson.JsonElement e : so.getAsJsonArray("zutaten")) {
                        net.minecraft.world.item.ItemStack st = new net.minecraft.world.item.ItemStack(
                                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                                        net.minecraft.resources.ResourceLocation.parse(
                                                e.getAsString())));
                        if (Zutat.essenz(st) == null) {
                            helper.fail(pfad + ": " + e + " ist kein Wort des Kessels");
                            return;
                        }
                    }
                }
                // Jedes genannte Item muss auf einem Altar liegen koennen.
                if ("".equals(art)) {
                    for (com.google.gson.JsonElement e : so.getAsJsonArray("items")) {
                        net.minecraft.world.item.ItemStack st = new net.minecraft.world.item.ItemStack(
                                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                                        net.minecraft.resources.ResourceLocation.parse(
                                                e.getAsString())));
                        if (Aufsatz.fuer(st) == null) {
                            helper.fail(pfad + ": " + e + " liegt auf keinem Altar");
                            return;
                        }
                    }
                }
                // Gruende und Wendungen muessen Begriffe des Kessels sein.
                if ("gruende".equals(art) || "wendungen".equals(art)) {
                    for (com.google.gson.JsonElement e : so.getAsJsonArray("items")) {
                        net.minecraft.world.item.ItemStack st = new net.minecraft.world.item.ItemStack(
                                net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                                        net.minecraft.resources.ResourceLocation.parse(
                                                e.getAsString())));
                        boolean kennt = "gruende".equals(art)
                                ? Zutat.base(st) != null : Zutat.katalysator(st) != null;
                        if (!kennt) {
                            helper.fail(pfad + ": " + e + "" + art
                                    + "-Eintrag des Kessels");
                            return;
                        }
                    }
                }
                // Das genannte Ergebnis muss aus einer Verwandlung hervorgehen.
                if ("verwandlung".equals(art)) {
                    net.minecraft.world.item.Item ziel = net.minecraft.core.registries.BuiltInRegistries
                            .ITEM.get(net.minecraft.resources.ResourceLocation.parse(
                                    so.get("ergebnis").getAsString()));
                    if (Verwandlung.alle().stream().noneMatch(v -> v.ergibt().get() == ziel)) {
                        helper.fail(pfad + ": keine Verwandlung ergibt "
                                + so.get("ergebnis"));
                        return;
                    }
                }
                // Jedes in einer Liste genannte Item muss es geben.
                for (String liste : java.util.List.of("items", "gaben", "zutaten", "eingaben")) {
                    if (!so.has(liste)) {
                        continue;
                    }
                    for (com.google.gson.JsonElement e : so.getAsJsonArray(liste)) {
                        if (net.minecraft.core.registries.BuiltInRegistries.ITEM
                                .getOptional(net.minecraft.resources.ResourceLocation.parse(
                                        e.getAsString())).isEmpty()) {
                            helper.fail(pfad + ": " + liste + " nennt " + e
                                    + ", das es nicht gibt");
                            return;
                        }
                    }
                }
                if (so.has("bild")) {
                    String bild = so.get("bild").getAsString();
                    var ort = net.minecraft.resources.ResourceLocation.parse(bild);
                    if (!ladeGibtEs(helper, "/assets/" + ort.getNamespace() + "/" + ort.getPath())) {
                        helper.fail(pfad + ": Bild " + bild + "");
                        return;
                    }
                }
                // Jedes genannte Rezept muss der Rezeptverwalter kennen.
                for (String feld : java.util.List.of("rezept", "rezept2")) {
                    if (so.has(feld) && server.getRecipeManager()
                            .byKey(net.minecraft.resources.ResourceLocation.parse(
                                    so.get(feld).getAsString())).isEmpty()) {
                        helper.fail(pfad + ": Rezept " + so.get(feld) + " gibt es nicht");
                        return;
                    }
                }
            }
        }
        if (eintraege < 119) {
            helper.fail(eintraege + " Eintraege in den Buechern - es waren 119");
        } else {
            helper.succeed();
        }
    }

    /**
     * Gesperrte Buecher lassen sich erst mit dem zweiten Zirkel lesen, und das
     * Buch der Fae-Magie kommt genau einmal.
     */
    @GameTest(template = "leer")
    public static void buecherKommenUndSperrenSichRichtig(GameTestHelper helper) {
        ServerLevel welt = helper.getLevel();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        java.util.function.ToLongFunction<Item> zaehle = item -> hexe.getInventory().items
                .stream().filter(s -> s.is(item)).count();

        // Ohne den zweiten Zirkel muss das Aufschlagen scheitern.
        for (DeferredItem<Item> gesperrt : java.util.List.of(
                FyrMod.BUCH_BINDUNG, FyrMod.BUCH_NEKROMANTIE, FyrMod.BUCH_DAEMONOLOGIE)) {
            ItemStack buch = new ItemStack(gesperrt.get());
            hexe.setItemInHand(hand, buch);
            if (buch.getItem().use(welt, hexe, hand).getResult() != InteractionResult.FAIL) {
                helper.fail(gesperrt.getId() + " laesst sich ohne den zweiten Zirkel lesen");
                return;
            }
        }

        // Das gescheiterte Aufschlagen darf den Golembau nicht gelehrt haben.
        ItemStack bindung = new ItemStack(FyrMod.BUCH_BINDUNG.get());
        hexe.setItemInHand(hand, bindung);
        if (FyrMod.hatErreicht(hexe, "bindung")) {
            helper.fail("Ein unleserliches Buch hat den Golembau gelehrt");
            return;
        }

        // Die erste Lektion gibt genau ein Buch; Nachtragen und erneutes Geben
        // duerfen kein zweites erzeugen.
        FyrMod.stillFreischalten(hexe, "lektion_0");
        if (zaehle.applyAsLong(FyrMod.BUCH_FAE.get()) != 1L) {
            helper.fail("Mit der ersten Lektion kam nicht genau ein Buch der Fae-Magie, "
                    + "sondern " + zaehle.applyAsLong(FyrMod.BUCH_FAE.get()));
            return;
        }
        FyrMod.buecherNachtragen(hexe);
        FyrMod.gibBuch(hexe, "lektion_0");
        if (zaehle.applyAsLong(FyrMod.BUCH_FAE.get()) != 1L) {
            helper.fail("");
            return;
        }

        // Nach der Schriftrolle ist der zweite Zirkel da, und die Bindung laesst
        // sich lesen.
        FyrMod.lieSchriftrolle(hexe);
        InteractionResultHolder<ItemStack> ergebnis = bindung.getItem().use(welt, hexe, hand);
        if (ergebnis.getResult() == InteractionResult.FAIL) {
            helper.fail("Die Bindung bleibt unleserlich, obwohl der zweite Zirkel da ist");
            return;
        }
        if (!FyrMod.hatErreicht(hexe, "bindung")) {
            helper.fail("Das Buch der Bindung lehrt den Golembau nicht");
            return;
        }

        // Ein Spieler mit Fortschritt, aber ohne erhaltene Buecher, bekommt beim
        // Nachtragen genau ein Buch.
        ServerPlayer alt = helper.makeMockServerPlayerInLevel();
        alt.getAdvancements().award(welt.getServer().getAdvancements().get(
                FyrMod.id("ritualmagie")), "freigeschaltet");
        alt.setData(com.norvifen.fortschritt.Fortschritt.ERHALTEN, new java.util.HashSet<>());
        FyrMod.buecherNachtragen(alt);
        long beiAlt = alt.getInventory().items.stream()
                .filter(s -> s.is(FyrMod.BUCH_FAE.get())).count();
        if (beiAlt != 1L) {
            helper.fail("Der Nachtrag beim Anmelden gab " + beiAlt + " Buecher statt einem");
            return;
        }
        helper.succeed();
    }

    /**
     * Ein fehlendes Feld gilt als in Ordnung; ein vorhandenes muss in beiden
     * Sprachen stehen und im Deutschen Text haben (ausser beim Ritualtext).
     */
    private static boolean schluesselDa(JsonObject de, JsonObject en, JsonObject o, String feld) {
        if (o.has(feld) && !o.get(feld).isJsonNull()) {
            String k = o.get(feld).getAsString();
            if (de.has(k) && en.has(k)) {
                boolean bildunterschrift = "ritual".equals(artVon(o)) && "text".equals(feld);
                if (!bildunterschrift && de.get(k).getAsString().isBlank()) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Nullable
    private static String artVon(JsonObject o) {
        return o.has("") && !o.get("").isJsonNull() ? o.get("").getAsString() : null;
    }

    /** Ein fehlendes Feld gilt als in Ordnung; ein vorhandenes muss ein bekanntes Item nennen. */
    private static boolean itemDa(JsonObject o, String feld) {
        if (o.has(feld) && !o.get(feld).isJsonNull()) {
            return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(o.get(feld).getAsString())).isPresent();
        }
        return true;
    }

    /** Sammelt alle JSON-Dateien unter assets/fyr/buecher, relativ und sortiert. */
    private static List<String> buchDateien(GameTestHelper helper) {
        List<String> namen = new ArrayList<>();
        try {
            CodeSource quelle = FyrGameTests.class.getProtectionDomain().getCodeSource();
            if (quelle == null) {
                return namen;
            }
            Path wurzel = Paths.get(quelle.getLocation().toURI()).resolve("assets/fyr/buecher");
            if (!Files.isDirectory(wurzel)) {
                helper.fail("");
                return namen;
            }
            try (Stream<Path> strom = Files.walk(wurzel)) {
                strom.filter(p -> p.toString().endsWith(".json"))
                        .forEach(p -> namen.add(wurzel.relativize(p).toString().replace('\\', '/')));
            }
        } catch (Exception fehlschlag) {
            helper.fail("Die Buchdateien sind nicht zu finden: " + fehlschlag);
        }
        Collections.sort(namen);
        return namen;
    }

    @GameTest(template = "leer")
    public static void keineBuchseiteBleibtFastLeer(GameTestHelper helper) {
        JsonObject de = ladeJson(helper, "/assets/fyr/lang/de_de.json");
        if (de == null) {
            helper.fail("Sprachdatei fehlt");
            return;
        }
        int knapp = 0;
        for (String eintrag : buchEintraege(helper)) {
            JsonObject d = ladeJson(helper, "/assets/fyr/buecher/" + eintrag);
            if (d != null && d.has("seiten")) {
                int gewaehlt = Ausgleich.stufe(stufe -> ausgleichsstufe(d, de, stufe).length);
                int[] seiten = ausgleichsstufe(d, de, gewaehlt);
                if (seiten.length <= 1) {
                    continue;
                }
                int letzte = seiten[seiten.length - 1];
                if (seiten.length > mindestseiten(d, de)) {
                    helper.fail(eintrag + ": " + seiten.length + "" + mindestseiten(d, de)
                            + " gereicht haetten. Der Ausgleich haette das auffangen muessen.");
                    return;
                }
                if (letzte < 42) {
                    knapp++;
                }
            }
        }
        if (knapp > 38) {
            helper.fail(knapp
                    + " Eintraege enden auf einer fast leeren Seite, erlaubt sind 38. Ein neuer Text laeuft um wenige Zeilen ueber - kuerzen, oder die Zahl hier nachziehen, wenn es so gewollt ist.");
            return;
        }
        helper.succeed();
    }

    /** Seitenzahl bei der engsten Ausgleichsstufe. */
    private static int mindestseiten(JsonObject d, JsonObject lang) {
        return ausgleichsstufe(d, lang, 3).length;
    }

    private static int[] ausgleichsstufe(JsonObject d, JsonObject lang, int enge) {
        return seitenfuellung(d, lang, Ausgleich.zeilenhoehe(enge, 9), Ausgleich.absatzluecke(enge),
                Ausgleich.ritualfuss(enge, 10));
    }

    /** Zaehlt, in wie viele Zeilen eine Textzeile bei einer Breite von 197 umbricht. */
    private static int zeilenzahl(String roh) {
        int n = 0;
        String rest = roh;
        while (textbreite(rest) > 197) {
            int schnitt = rest.length();
            while (schnitt > 0 && textbreite(rest.substring(0, schnitt)) > 197) {
                schnitt = rest.lastIndexOf(32, schnitt - 1);
                if (schnitt < 0) {
                    schnitt = rest.length();
                    break;
                }
            }
            n++;
            rest = rest.substring(Math.min(schnitt, rest.length())).trim();
            if (rest.isEmpty()) {
                return n;
            }
        }
        return n + 1;
    }

    /**
     * Legt die Bausteine eines Eintrags auf Seiten der Hoehe 168 und gibt die
     * Fuellhoehe jeder Seite zurueck.
     */
    private static int[] seitenfuellung(JsonObject d, JsonObject lang, int zeilenhoehe, int absatzluecke,
            int ritualfuss) {
        List<char[]> arten = new ArrayList<>();
        List<Integer> hoehen = new ArrayList<>();
        arten.add(new char[]{});
        hoehen.add(Integer.valueOf(26));
        for (JsonElement seite : d.getAsJsonArray("seiten")) {
            JsonObject s = seite.getAsJsonObject();
            if (s.has("etikett")) {
                arten.add(new char[]{});
                hoehen.add(Integer.valueOf(16));
            }
            String art = s.has("") ? s.get("").getAsString() : "text";
            switch (art) {
                case "rezept":
                case "kesselrezept":
                case "bildrezept":
                    {
                        arten.add(new char[]{});
                        hoehen.add(Integer.valueOf(65));
                        break;
                    }
                case "block":
                case "wesen":
                    {
                        arten.add(new char[]{});
                        hoehen.add(Integer.valueOf(64));
                        break;
                    }
                case "ritual":
                    {
                        int gaben = s.has("gaben") ? s.getAsJsonArray("gaben").size() : 0;
                        arten.add(new char[]{});
                        hoehen.add(Integer.valueOf(96 + (gaben >= 5 ? 27 : 0) + ritualfuss));
                        break;
                    }
                default:
                    break;
            }
            if (s.has("text")) {
                String k = s.get("text").getAsString();
                if (!lang.has(k)) {
                    continue;
                }
                String roh = lang.get(k).getAsString().replace("**", "").replace("*", "");
                for (String absatz : roh.split("\n\n")) {
                    for (String zeile : absatz.split("\n")) {
                        for (int i = 0; i < zeilenzahl(zeile); i++) {
                            arten.add(new char[]{});
                            hoehen.add(Integer.valueOf(zeilenhoehe));
                        }
                    }
                    arten.add(new char[]{});
                    hoehen.add(Integer.valueOf(absatzluecke));
                }
            }
        }
        List<Integer> seiten = new ArrayList<>();
        int y = 0;
        int wartet = 0;
        for (int i = 0; i < arten.size(); i++) {
            char art = arten.get(i)[0];
            int h = hoehen.get(i).intValue();
            if (art == 'e') {
                wartet = h;
            } else if (art == 'l') {
                if (y + h <= 168) {
                    y += h;
                }
            } else {
                int braucht = h;
                if (art == 'z') {
                    // Die letzten zwei Zeilen eines Absatzes bleiben beisammen.
                    int rest = 0;
                    for (int j = i; j < arten.size() && arten.get(j)[0] == 'z'; j++) {
                        rest++;
                    }
                    if (rest <= 2) {
                        braucht = rest * h;
                    }
                }
                if (y + wartet + braucht > 168 && y > 0) {
                    seiten.add(Integer.valueOf(y));
                    y = 0;
                }
                y += wartet + h;
                wartet = 0;
            }
        }
        seiten.add(Integer.valueOf(y + wartet));
        return seiten.stream().mapToInt(Integer::intValue).toArray();
    }

}
