package com.norvifen;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.moerser.MoerserRezept;
import com.norvifen.moerser.MoerserRezepte;
import com.norvifen.ritual.Ritual;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Was ein Eintrag an buchEIGENEM Fortschritt braucht ("braucht"), muss schon das
     *  Aufschlagen seines Buchs oder die Schriftrolle vergeben - sonst bliebe das Buch leer. */
    @GameTest(template = "leer")
    public static void einBuchZeigtWasEsSelbstFreischaltet(GameTestHelper helper) {
        // Der Test spielt einen Spieler, der alle Buecher aufschlaegt und die Schriftrolle
        // liest, und prueft dann jeden Eintrag gegen das, was dabei freigeschaltet wurde.
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        for (String buch : new String[] {"fae", "bindung", "nekromantie", "daemonologie"}) {
            FyrMod.buchAufgeschlagen(spieler, buch);
        }
        // lektion_0 is unlocked directly rather than through a book, so it is already known before
        // the scroll is read.
        FyrMod.stillFreischalten(spieler, "lektion_0");
        FyrMod.lieSchriftrolle(spieler);
        // The known set is read once, after every book and the scroll have had their chance to
        // unlock something.
        Set<String> bekannt = Fortschritt.erreicht(spieler);

        for (String datei : buchEintraege(helper)) {
            // The book is the first path segment, so "fae/kapitel/eintrag.json" counts as
            // belonging to "fae".
            String buch = datei.substring(0, datei.indexOf('/'));
            JsonObject kapitel = ladeJson(helper, "/assets/fyr/buecher/" + datei);
            if (kapitel == null || !kapitel.has("braucht")) continue;
            for (JsonElement b : kapitel.getAsJsonArray("braucht")) {
                String nöt = b.getAsString();
                // nur Fortschritt, den das Buch selbst vergeben soll
                boolean eigen = switch (buch) {
                    case "fae" -> "ritualmagie".equals(nöt) || "lektion_0".equals(nöt);
                    case "bindung" -> "bindung".equals(nöt);
                    case "nekromantie" -> "nekromantie".equals(nöt);
                    case "daemonologie" -> "daemonologie".equals(nöt);
                    default -> false;
                };
                if (eigen && !bekannt.contains(nöt)) {
                    helper.fail(datei + " braucht \"" + nöt + "\", aber weder das Aufschlagen von "
                            + buch + " noch die Schriftrolle vergibt es - das Buch bliebe leer");
                    return;
                }
            }
        }
        helper.succeed();
    }

    /** Ein Rezept fuer ein Geraet darf im Buch nicht vor dem Eintrag stehen, in dem das
     *  Geraet selbst gebaut wird (verglichen nach Kapitel, dann Reihe). */
    @GameTest(template = "leer")
    public static void keinRezeptStehtVorSeinemGeraet(GameTestHelper helper) {
        // Erst wo ein Ding zuerst gebaut wird (Kapitel, Reihe), dann welche Seiten ein
        // Geraet brauchen - beides wird danach miteinander verglichen.
        Map<String, int[]> wo = new HashMap<>();        // "buch ergebnis" -> {kap, reihe}
        List<Object[]> braucht = new ArrayList<>();     // {buch, krap, kap, reihe, geraet, datei}
        for (String datei : buchDateien(helper)) {
            // Files without a slash are the book index files "<buch>.json", not entries.
            if (!datei.contains("/")) continue;
            JsonObject kapitel = ladeJson(helper, "/assets/fyr/buecher/" + datei);
            if (kapitel == null) continue;
            String buch = datei.substring(0, datei.indexOf('/'));
            // Loose entries like "buch/vorwort.json" have only one slash and belong to no chapter,
            // so they take part neither as recipe nor as device.
            if (datei.indexOf('/') == datei.lastIndexOf('/')) continue;  // lose Eintraege ohne Kapitel
            String krap = datei.substring(buch.length() + 1, datei.lastIndexOf('/'));
            // A missing "reihe" counts as 0, the front of the chapter.
            int reihe = kapitel.has("reihe") ? kapitel.get("reihe").getAsInt() : 0;
            // An unknown chapter also gets 0, the same number as the first listed category.
            int kap = kapitelNummer(helper, buch, krap);
            for (JsonElement e : kapitel.getAsJsonArray("seiten")) {
                JsonObject s = e.getAsJsonObject();
                for (String feld : List.of("rezept", "rezept2")) {
                    // On a repeated result the earlier place is kept: the lower chapter wins, then
                    // the lower or equal row, and an equal place keeps the existing entry.
                    // Example: {2,5} merged with {1,9} gives {1,9}.
                    if (s.has(feld)) wo.merge(buch + " " + s.get(feld).getAsString(), new int[] {kap, reihe},
                            (a, b) -> (a[0] < b[0] || (a[0] == b[0] && a[1] <= b[1])) ? a : b);
                }
                String art = s.has("art") ? s.get("art").getAsString() : "text";
                String geraet = null;
                // A bildrezept without "bild" names no device and is not checked. Any other
                // bildrezept picture that lacks "moerser" counts as the hexenkuebel.
                if ("kesselrezept".equals(art)) geraet = "fyr:hexenkuebel";
                else if ("bildrezept".equals(art) && s.has("bild"))
                    geraet = s.get("bild").getAsString().contains("moerser")
                            ? "fyr:moerser" : "fyr:hexenkuebel";
                if (geraet != null) braucht.add(new Object[] {buch, krap, kap, reihe, geraet, datei});
            }
        }
        for (Object[] b : braucht) {
            // The key must match the "buch ergebnis" keys from the first loop, so a device is only
            // found if some "rezept" field names exactly this id.
            int[] wo2 = wo.get((String) b[0] + " " + b[4]);
            if (wo2 == null) continue;  // Geraet ohne Bauanleitung im selben Buch
            int kap = (int) b[2], reihe = (int) b[3];
            // Only a device built strictly later fails; the same chapter and the same row still
            // pass.
            if (wo2[0] > kap || (wo2[0] == kap && wo2[1] > reihe)) {
                helper.fail((String) b[5] + " zeigt ein Rezept fuer " + b[4]
                        + ", aber das Geraet wird erst spaeter erklaert (Kapitel "
                        + wo2[0] + ", Reihe " + wo2[1] + ")");
                return;
            }
        }
        helper.succeed();
    }

    /** Nummer eines Kapitels in seinem Buch; ohne lesbare <buch>.json oder ohne das
     *  Kapitel in deren "kategorien" gilt 0. */
    private static int kapitelNummer(GameTestHelper helper, String buch, String krap) {
        JsonObject ver = ladeJson(helper, "/assets/fyr/buecher/" + buch + ".json");
        if (ver == null || !ver.has("kategorien")) return 0;
        JsonArray krapitel = ver.getAsJsonArray("kategorien");
        for (int i = 0; i < krapitel.size(); i++) {
            // Indices start at 0, so the first category in "kategorien" is chapter 0.
            if (krap.equals(krapitel.get(i).getAsJsonObject().get("id").getAsString())) return i;
        }
        return 0;
    }

    /** Beide Grundbuecher muessen in der Welt zu finden sein: das Kraeuterbuch im
     *  versteckten Raum der Hexenhuette, das Volksbuch in der Dorfkirche. */
    @GameTest(template = "leer")
    public static void beideGrundbuecherLiegenInDerWelt(GameTestHelper helper) {
        record Fund(String buch, String tafel) {}
        List<Fund> erwartet = List.of(
                new Fund("fyr:buch_kraeuterbuch", "chests/hexenhuette_versteck"),
                new Fund("fyr:buch_volksbrauch", "chests/dorfkirche"));
        for (Fund f : erwartet) {
            String pfad = "/data/fyr/loot_table/" + f.tafel() + ".json";
            JsonObject tafel = ladeJson(helper, pfad);
            if (tafel == null) { helper.fail("Beutetafel fehlt: " + pfad); return; }
            // The whole serialized table is searched, so the id may sit anywhere inside it.
            if (!tafel.toString().contains(f.buch())) {
                helper.fail(f.tafel() + " legt " + f.buch() + " nicht aus - das Buch waere"
                        + " nur im Kreativmodus zu haben");
                return;
            }
        }
        // und in der oberen Truhe liegt es nicht mehr
        JsonObject oben = ladeJson(helper, "/data/fyr/loot_table/chests/hexenhuette.json");
        // A missing upper table passes; only one that still holds the book fails.
        if (oben != null && oben.toString().contains("fyr:buch_kraeuterbuch")) {
            helper.fail("Das Kraeuterbuch liegt wieder in der oberen Truhe - es gehoert in den Keller");
            return;
        }
        // der Loot-Modifier muss an der Dorfkirche haengen
        JsonObject modifier = ladeJson(helper, "/data/neoforge/loot_modifier/dorfkirche.json");
        // A missing modifier file fails just like one without "village_temple".
        if (modifier != null && modifier.toString().contains("village_temple")) {
            helper.succeed();
            return;
        }
        helper.fail("Der Loot-Modifier haengt nicht an der Dorfkirche");
    }

    /** Jedes Buch hat genau einen losen Eintrag, sein Vorwort: Reihe 0 und ohne
     *  Fortschrittsbedingung, damit es als erste Karte im Verzeichnis steht. */
    @GameTest(template = "leer")
    public static void jedesBuchHatGenauEinVorwortAmAnfang(GameTestHelper helper) {
        for (String buecher : buchDateien(helper)) {
            // Only the top-level "<buch>.json" files define a book; everything under a folder is
            // an entry.
            if (buecher.contains("/")) continue;
            String buch = buecher.substring(0, buecher.length() - ".json".length());
            // lose unter <buch>/ - ohne weiteren / (sonst waere es eine kapitel/seite.json)
            List<String> lose = buchDateien(helper).stream()
                    .filter(p -> p.startsWith(buch + "/") && p.indexOf('/', buch.length() + 1) < 0)
                    .toList();
            if (lose.size() != 1 || !lose.get(0).endsWith("/vorwort.json")) {
                helper.fail(buch + ": erwartet genau ein Vorwort als losen Eintrag, gefunden " + lose);
                return;
            }
            JsonObject vorwort = ladeJson(helper, "/assets/fyr/buecher/" + lose.get(0));
            if (vorwort == null) { helper.fail(lose.get(0) + " ist nicht lesbar"); return; }
            // A missing "reihe" becomes -1 here, not 0 as in the other tests, so a foreword
            // without a row fails.
            int reihe = vorwort.has("reihe") ? vorwort.get("reihe").getAsInt() : -1;
            if (reihe != 0) {
                helper.fail(buch + ": das Vorwort hat reihe " + reihe
                        + ", erwartet 0 - sonst steht es nicht als erste Karte im Verzeichnis");
                return;
            }
            // An empty "braucht" array counts the same as none.
            if (vorwort.has("braucht") && !vorwort.getAsJsonArray("braucht").isEmpty()) {
                helper.fail(buch + ": das Vorwort ist an Fortschritt gebunden - dann faengt ein"
                        + " frisches Buch mit einem leeren Verzeichnis an");
                return;
            }
        }
        helper.succeed();
    }

    /** Die Ritualbilder ritual_*.png malen nur in der Buchpalette und decken genug Pixel;
     *  die Buchtexte schreiben ihre Feldwoerter als "**Wort:** Text", im Englischen ohne
     *  deutsche Feldwoerter. */
    @GameTest(template = "leer")
    public static void buchbilderUndTexteHaltenIhreForm(GameTestHelper helper) {
        // Die Palette als RGB ohne Alpha, so wie ImageIO die Pixel liefert.
        Set<Integer> palette = Set.of(
                0xf8f5ee, 0xd8d1c0, 0xccc5b8, 0x7a7160,
                0x544e44, 0xa8a194, 0xd9a441, 0xf8e0a4,
                0x6e5014, 0x0f0b0a, 0x381b06);
        for (Ritual ritual : Ritual.alle()) {
            String bild = "textures/gui/ritual_" + ritual.name() + ".png";
            Set<Integer> farben = bildfarben(helper, bild);
            // An empty set is skipped without a further check of coverage.
            if (farben.isEmpty()) continue;  // fehlende oder leere Bilder hat bildfarben schon gemeldet
            Set<Integer> fremd = new HashSet<>(farben);
            // What is left after removing the palette are the colours that do not belong.
            fremd.removeAll(palette);
            if (!fremd.isEmpty()) {
                helper.fail("ritual_" + ritual.name() + " malt in fremden Farben: "
                        + fremd.stream().map(f -> String.format("%06x", f)).toList());
                return;
            }
            int deckt = bildDeckung(helper, bild);
            // Images with fewer than 450 drawn pixels fail.
            if (deckt < 450) {
                helper.fail("ritual_" + ritual.name() + " deckt nur " + deckt
                        + " Pixel - die kraeftigen Kreise der Reihe decken ab 460");
                return;
            }
        }
        JsonObject de = ladeJson(helper, "/assets/fyr/lang/de_de.json");
        JsonObject en = ladeJson(helper, "/assets/fyr/lang/en_us.json");
        if (de == null || en == null) { helper.fail("Sprachdateien fehlen"); return; }
        // Feldwort, dessen ** erst hinter dem Text schliesst: **Wort: Text**
        java.util.regex.Pattern schief = java.util.regex.Pattern.compile(
                "\\*\\*[^*]{2,24}:(?!\\*\\*)[^*]*\\*\\*");
        for (JsonObject sprache : List.of(de, en)) {
            for (Map.Entry<String, JsonElement> e : sprache.entrySet()) {
                // Only book texts are checked; keys outside "buch.fyr." and non-string values are
                // skipped.
                if (!e.getKey().startsWith("buch.fyr.") || !e.getValue().isJsonPrimitive()) continue;
                String text = e.getValue().getAsString();
                if (schief.matcher(text).find()) {
                    helper.fail(e.getKey() + ": die Feldbezeichnung laeuft in den Satz"
                            + " - erwartet \"**Wort:** Text\"");
                    return;
                }
            }
        }
        // und: kein englischer Buchtext fuehrt deutsche Feldwoerter
        for (Map.Entry<String, JsonElement> e : en.entrySet()) {
            if (!e.getKey().startsWith("buch.fyr.") || !e.getValue().isJsonPrimitive()) continue;
            for (String wort : new String[] {"Bedingt", "Kosten", "Dauer", "Gaben", "Ruhe"}) {
                // Only the exact "**Wort:**" form counts; the word inside running text does not.
                if (e.getValue().getAsString().contains("**" + wort + ":**")) {
                    helper.fail(e.getKey() + ": deutsches Feldwort \"" + wort + "\" im englischen Text");
                    return;
                }
            }
        }
        helper.succeed();
    }

    /** Anzahl der Pixel, die etwas zeichnen (Alpha != 0); 0, wenn das Bild fehlt. */
    private static int bildDeckung(GameTestHelper helper, String datei) {
        try (java.io.InputStream strom = FyrGameTests.class.getResourceAsStream("/assets/fyr/" + datei)) {
            // A missing image yields 0 silently; bildfarben has already reported it.
            if (strom == null) return 0;
            // ImageIO.read returns null for a format it cannot read; the resulting exception ends
            // up in the catch below.
            java.awt.image.BufferedImage bild = javax.imageio.ImageIO.read(strom);
            int gezeichnet = 0;
            for (int y = 0; y < bild.getHeight(); y++) for (int x = 0; x < bild.getWidth(); x++) {
                // The unsigned shift leaves just the alpha byte, 0 to 255.
                if ((bild.getRGB(x, y) >>> 24) != 0) gezeichnet++;
            }
            return gezeichnet;
        } catch (Exception e) {
            helper.fail("Bild nicht lesbar: " + datei + " (" + e.getMessage() + ")");
        }
        return 0;
    }

    /** Die RGB-Farben (ohne Alpha) aller nicht durchsichtigen Pixel eines Bildes. */
    private static Set<Integer> bildfarben(GameTestHelper helper, String datei) {
        Set<Integer> farben = new HashSet<>();
        try (java.io.InputStream strom = FyrGameTests.class.getResourceAsStream("/assets/fyr/" + datei)) {
            if (strom == null) { helper.fail("Bild fehlt: " + datei); return farben; }
            java.awt.image.BufferedImage bild = javax.imageio.ImageIO.read(strom);
            for (int y = 0; y < bild.getHeight(); y++) for (int x = 0; x < bild.getWidth(); x++) {
                int px = bild.getRGB(x, y);
                // Masking off alpha makes the value comparable with the palette, which holds RGB
                // only.
                if ((px >>> 24) != 0) farben.add(px & 0xffffff);
            }
        } catch (Exception e) {
            helper.fail("Bild nicht lesbar: " + datei + " (" + e.getMessage() + ")");
        }
        return farben;
    }

    /** Buchseiten-Konsistenz: eindeutige Reihen je Kapitel, und keine Kosten im Text -
     *  die zeigt die Ritualseite selbst. */
    @GameTest(template = "leer")
    public static void buchReihenSindEindeutigUndKostenStehenNichtImText(GameTestHelper helper) {
        Map<String, Set<Integer>> reihen = new HashMap<>();
        for (String datei : buchEintraege(helper)) {
            JsonObject kapitel = ladeJson(helper, "/assets/fyr/buecher/" + datei);
            if (kapitel == null) continue;
            // The key is the full folder path, such as "buch/kapitel", so rows are unique per
            // chapter and loose entries share one key per book.
            String krap = datei.substring(0, datei.lastIndexOf('/'));
            int reihe = kapitel.has("reihe") ? kapitel.get("reihe").getAsInt() : 0;
            // Set.add returns false on a duplicate. Two entries without "reihe" both count as 0
            // and collide.
            if (!reihen.computeIfAbsent(krap, k -> new HashSet<>()).add(reihe)) {
                helper.fail(krap + ": Reihe " + reihe + " ist doppelt");
                return;
            }
            for (JsonElement e : kapitel.getAsJsonArray("seiten")) {
                JsonObject seite = e.getAsJsonObject();
                if (!seite.has("text")) continue;
                // geprueft wird der uebersetzte Text, nicht der Schluessel
                String gelesen = Component.translatable(seite.get("text").getAsString()).getString();
                if (gelesen.contains("Kosten:")) {
                    helper.fail(datei + " traegt Kosten als Text - die Ritualseite zeigt sie selbst");
                    return;
                }
            }
        }
        helper.succeed();
    }

    /** Ritualseiten zeigen genau die Gaben, in der Reihenfolge, die das Ritual verlangt. */
    @GameTest(template = "leer")
    public static void buchZeigtDieEchtenRitualgaben(GameTestHelper helper) {
        int geprueft = 0;
        for (String datei : buchEintraege(helper)) {
            JsonObject kapitel = ladeJson(helper, "/assets/fyr/buecher/" + datei);
            if (kapitel == null) continue;
            for (JsonElement e : kapitel.getAsJsonArray("seiten")) {
                JsonObject seite = e.getAsJsonObject();
                // Pages without "art" compare as "" and are skipped.
                if (!"ritual".equals(seite.has("art") ? seite.get("art").getAsString() : "")) continue;
                if (!seite.has("bild")) continue;
                String bild = seite.get("bild").getAsString();  // .../ritual_<name>.png
                int i = bild.lastIndexOf("ritual_");
                if (i < 0) continue;
                // Example: ".../ritual_mond.png" gives "mond".
                String name = bild.substring(i + "ritual_".length()).replace(".png", "");
                Ritual gefunden = Ritual.alle().stream().filter(r -> r.name().equals(name))
                        .findFirst().orElse(null);
                // Unknown rituals are skipped and not counted in "geprueft".
                if (gefunden == null) continue;  // unbekanntes Ritual
                Ritual ritual = gefunden;
                List<String> gezeigt = new ArrayList<>();
                for (JsonElement g : seite.getAsJsonArray("gaben")) gezeigt.add(g.getAsString());
                List<String> echt = new ArrayList<>();
                for (java.util.function.Supplier<net.minecraft.world.item.Item> g : ritual.gaben()) {
                    echt.add(net.minecraft.core.registries.BuiltInRegistries.ITEM
                            .getKey(g.get()).toString());
                }
                geprueft++;
                // List.equals compares in order, so the right gifts in another order also fail.
                if (!gezeigt.equals(echt)) {
                    helper.fail(datei + ": Die Seite verlangt " + gezeigt
                            + ", das Ritual " + echt);
                    return;
                }
            }
        }
        // zu wenige gepruefte Seiten hiessen, dass der Test die Seiten nicht mehr findet
        if (geprueft < 20) {
            helper.fail("Nur " + geprueft + " Ritualseiten geprueft - es sind 26");
            return;
        }
        helper.succeed();
    }

    /** Moerserseiten zeigen Zutaten, die der Moerser kennt, und das Ergebnis, das er gibt. */
    @GameTest(template = "leer")
    public static void buchZeigtDieEchtenMoerserRezepte(GameTestHelper helper) {
        int geprueft = 0;
        for (String datei : buchEintraege(helper)) {
            JsonObject kapitel = ladeJson(helper, "/assets/fyr/buecher/" + datei);
            if (kapitel == null) continue;
            for (JsonElement e : kapitel.getAsJsonArray("seiten")) {
                JsonObject seite = e.getAsJsonObject();
                if (!"bildrezept".equals(seite.has("art") ? seite.get("art").getAsString() : "")) continue;
                if (!seite.has("bild") || !seite.get("bild").getAsString().contains("moerser")) continue;
                List<String> gezeigt = new ArrayList<>();
                for (JsonElement z : seite.getAsJsonArray("zutaten")) gezeigt.add(z.getAsString());
                Optional<MoerserRezept> rezept = MoerserRezepte.finde(gezeigt);
                // A moerser page without "ergebnis" throws here instead of failing with a message.
                String ergebnis = seite.get("ergebnis").getAsString();
                // A page is counted as soon as it is looked at, even if it then fails.
                geprueft++;
                if (rezept.isEmpty()) {
                    helper.fail(datei + ": Der Moerser kennt diese Zutaten nicht - " + gezeigt);
                    return;
                }
                String echt = net.minecraft.core.registries.BuiltInRegistries.ITEM
                        .getKey(rezept.get().ergebnisItem()).toString();
                if (!echt.equals(ergebnis)) {
                    helper.fail(datei + ": Die Seite verspricht " + ergebnis
                            + ", der Moerser gibt " + echt);
                    return;
                }
            }
        }
        // As with the ritual pages, the lower bound catches a loop that no longer finds the pages.
        if (geprueft < 4) {
            helper.fail("Nur " + geprueft + " Moerserseiten geprueft - es sind 6");
            return;
        }
        helper.succeed();
    }

    /** Reibt den Moerser so oft wie angegeben und ueberspringt vor jeder Reibung die
     *  Wartezeit, damit keine Reibung an der Sperre scheitert. */
    private static void reibeImTakt(MoerserBlockEntity moerser, ServerLevel level,
                                    net.minecraft.core.BlockPos absolut, int male) {
        for (int i = 0; i < male; i++) {
            // Without skipping, every rub after the first would land in the wait and come back
            // BESCHAEFTIGT.
            moerser.wartezeitUeberspringen();
            moerser.reiben(level, absolut);
        }
    }

    private static MoerserBlockEntity baueMoerser(GameTestHelper helper,
                                                  net.minecraft.core.BlockPos begehbar) {
        helper.setBlock(begehbar.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(begehbar, FyrMod.MOERSER.get().defaultBlockState());
        // der Helfer rechnet relativ zum Test, die Welt braucht absolute Koordinaten
        return (MoerserBlockEntity) helper.getLevel()
                .getBlockEntity(helper.absolutePos(begehbar));
    }

    /** Zweimal direkt hintereinander reiben geht nicht; waehrend des Mahlens laesst sich
     *  der Moerser weder anstossen noch befuellen oder leeren. */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void moerserLaesstSichNichtDoppeltStarten(GameTestHelper helper) {
        net.minecraft.core.BlockPos begehbar = new net.minecraft.core.BlockPos(2, 2, 2);
        MoerserBlockEntity moerser = baueMoerser(helper, begehbar);
        ServerLevel level = helper.getLevel();
        net.minecraft.core.BlockPos abs = helper.absolutePos(begehbar);

        moerser.fuegeHinzu(new net.minecraft.world.item.ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        // Only the first rub skips the wait, so the second one directly after it must be refused.
        moerser.wartezeitUeberspringen();
        moerser.reiben(level, abs);
        if (moerser.reiben(level, abs) != MoerserBlockEntity.ReibeErgebnis.BESCHAEFTIGT) {
            helper.fail("Zweimal hintereinander reiben ging durch - der Spieler muss die Bewegung abwarten");
            return;
        }
        // The refused rub does not count; one accepted plus these two make the three that start
        // the grinding.
        reibeImTakt(moerser, level, abs, 2);  // zwei weitere Reibungen, zusammen drei
        if (!moerser.mahlt()) {
            helper.fail("Nach drei Reibungen mahlt er nicht");
            return;
        }
        // waehrend des Mahlens bleibt jedes Reiben ohne Wirkung
        for (int i = 0; i < 5; i++) {
            // The wait is skipped each time, so a BESCHAEFTIGT here can only come from the
            // grinding itself.
            moerser.wartezeitUeberspringen();
            if (moerser.reiben(level, abs) != MoerserBlockEntity.ReibeErgebnis.BESCHAEFTIGT) {
                helper.fail("Der Moerser liess sich waehrend des Mahlens erneut anstossen");
                return;
            }
        }
        // auch das Inventar ist waehrend des Mahlens gesperrt
        if (moerser.fuegeHinzu(new net.minecraft.world.item.ItemStack(FyrMod.TALG.get()))) {
            // GameTestHelper.fail throws, so the later checks and succeed are not reached after a
            // failure.
            helper.fail("Waehrend des Mahlens liess sich noch etwas hineinlegen");
        }
        if (!moerser.entnehmen().isEmpty()) {
            helper.fail("Waehrend des Mahlens liess sich etwas herausnehmen");
        }
        helper.succeed();
    }

    /** Ueber den echten Weg, per Rechtsklick auf den Block, entsteht nach dem Mahlen
     *  genau ein Salbeipulver als Item-Entitaet. */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void moerserMahltUeberDenEchtenWeg(GameTestHelper helper) {
        net.minecraft.core.BlockPos begehbar = new net.minecraft.core.BlockPos(2, 2, 2);
        MoerserBlockEntity moerser = baueMoerser(helper, begehbar);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        net.minecraft.core.BlockPos abs = helper.absolutePos(begehbar);
        net.minecraft.world.phys.BlockHitResult treffer = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.atCenterOf(abs), net.minecraft.core.Direction.UP, abs, false);

        moerser.fuegeHinzu(new net.minecraft.world.item.ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        // Three rounds give three accepted rubs; the second click of each round lands in the wait.
        for (int i = 0; i < 3; i++) {
            // je Runde zwei Klicks; der zweite faellt in die Wartezeit
            moerser.wartezeitUeberspringen();
            helper.getBlockState(begehbar).useWithoutItem(helper.getLevel(), spieler, treffer);
            helper.getBlockState(begehbar).useWithoutItem(helper.getLevel(), spieler, treffer);
        }
        // nach dem Mahlen liegt genau ein Pulver im Umkreis
        helper.runAfterDelay(45, () -> {
            helper.assertItemEntityCountIs(FyrMod.SALBEIPULVER.get(), begehbar, 3, 1);
            helper.succeed();
        });
    }

}
