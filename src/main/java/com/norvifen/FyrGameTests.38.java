package com.norvifen;
import com.norvifen.alchemie.Gebraeu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Without the prefix, the template "leer" is looked up as fyr:leer rather than under a name that
 * includes the class name.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Klaenge, die ohne eigene Datei auskommen duerfen. */
    private static final Set<String> OHNE_KLANG = Set.of(
    );

    /** Kein Rezept darf mehr ausgeben, als sein Ergebnis stapelt. */
    @GameTest(template = "leer")
    public static void keinRezeptGibtMehrAlsEsDarf(GameTestHelper helper) {
        for (String name : rezeptDateien(helper)) {
            JsonObject rezept = ladeJson(helper, "/data/fyr/recipe/" + name);
            if (rezept == null || !rezept.has("result")) continue;
            JsonElement ergebnis = rezept.get("result");
            // Only object-form results are checked. A result written as a plain string is skipped.
            if (!ergebnis.isJsonObject()) continue;
            JsonObject objekt = ergebnis.getAsJsonObject();
            if (!objekt.has("id") || !objekt.has("count")) continue;
            int anzahl = objekt.get("count").getAsInt();
            // A count of 1 or less can never exceed a stack size, so there is no need to look up
            // the item.
            if (anzahl <= 1) continue;
            ResourceLocation ort = ResourceLocation.parse(objekt.get("id").getAsString());
            Item item = BuiltInRegistries.ITEM.getOptional(ort).orElse(null);
            if (item == null) {
                helper.fail(name + " nennt " + ort + ", das es nicht gibt");
                return;
            }
            // The stack size comes from a default stack of the item, so components in the recipe
            // do not affect it.
            int hoechstens = new ItemStack(item).getMaxStackSize();
            if (anzahl > hoechstens) {
                helper.fail(name + " gibt " + anzahl + " aus, " + ort
                        + " stapelt aber nur zu " + hoechstens
                        + " - Minecraft laedt das Rezept gar nicht erst");
                return;
            }
        }
        helper.succeed();
    }

    /** Die Rezeptdateien des eigenen Mods einsammeln. */
    private static List<String> rezeptDateien(GameTestHelper helper) {
        List<String> namen = new ArrayList<>();
        try {
            // A null code source means no location can be read, so the test sees no recipes and
            // passes without checking anything.
            var quelle = FyrGameTests.class.getProtectionDomain().getCodeSource();
            if (quelle == null) return namen;
            // Nur aus einem Ordner lesbar; aus einer Jar bleibt die Liste leer.
            Path wurzel = java.nio.file.Paths.get(quelle.getLocation().toURI());
            Path ordner = java.nio.file.Files.isDirectory(wurzel)
                    ? wurzel.resolve("data/fyr/recipe") : null;
            // Outside a directory layout, the list stays empty and the test passes without
            // checking any recipe.
            if (ordner == null || !java.nio.file.Files.isDirectory(ordner)) return namen;
            try (var strom = java.nio.file.Files.list(ordner)) {
                strom.filter(p -> p.toString().endsWith(".json"))
                     .forEach(p -> namen.add(p.getFileName().toString()));
            }
        } catch (Exception fehlschlag) {
            helper.fail("Die Rezeptdateien sind nicht zu finden: " + fehlschlag);
        }
        return namen;
    }

    /** Jeder angemeldete Klang braucht seine .ogg-Datei und seinen Untertitel. */
    @GameTest(template = "leer")
    public static void jederKlangHatSeineDatei(GameTestHelper helper) {
        JsonObject anmeldung = ladeJson(helper, "/assets/fyr/sounds.json");
        if (anmeldung == null) { helper.fail("sounds.json fehlt"); return; }
        for (String name : anmeldung.keySet()) {
            JsonObject eintrag = anmeldung.getAsJsonObject(name);
            if (!eintrag.has("sounds")) {
                helper.fail(name + " meldet keine Klaenge an");
                continue;
            }
            for (JsonElement klang : eintrag.getAsJsonArray("sounds")) {
                // Each sounds.json entry is either a bare sound name or an object whose "name"
                // holds it.
                String datei = klang.isJsonObject()
                        ? klang.getAsJsonObject().get("name").getAsString()
                        : klang.getAsString();
                // Den Namensraum abschneiden.
                String kurz = datei.contains(":") ? datei.substring(datei.indexOf(':') + 1) : datei;
                String pfad = "/assets/fyr/sounds/" + kurz + ".ogg";
                // Names in OHNE_KLANG are compared without the namespace, the same as kurz.
                if (FyrGameTests.class.getResourceAsStream(pfad) == null
                        && !OHNE_KLANG.contains(kurz)) {
                    helper.fail("Der Klang " + name + " verweist auf " + kurz
                            + ".ogg - die Datei fehlt");
                }
            }
            // Der Untertitel muss in beiden Sprachen stehen.
            if (eintrag.has("subtitle")) {
                String schluessel = eintrag.get("subtitle").getAsString();
                for (String sprache : List.of("de_de", "en_us")) {
                    JsonObject worte = ladeJson(helper,
                            "/assets/fyr/lang/" + sprache + ".json");
                    // A language file that cannot be loaded is not reported. Only a loaded file
                    // without the key fails.
                    if (worte != null && !worte.has(schluessel)) {
                        helper.fail(sprache + " kennt den Untertitel " + schluessel
                                + " nicht");
                    }
                }
            }
        }
        helper.succeed();
    }

    /**
     * Zu jedem Zustand braucht der Block eine Variante.
     */
    @GameTest(template = "leer")
    public static void jederBlockzustandHatSeineVariante(GameTestHelper helper) {
        for (var eintrag : BuiltInRegistries.BLOCK.entrySet()) {
            ResourceLocation schluessel = eintrag.getKey().location();
            if (!schluessel.getNamespace().equals("fyr")) continue;
            Block block = eintrag.getValue();
            String pfad = "/assets/fyr/blockstates/" + schluessel.getPath() + ".json";
            JsonObject datei = ladeJson(helper, pfad);
            if (datei == null) {
                helper.fail("Der Block " + schluessel.getPath() + " hat keine blockstates-Datei");
                continue;
            }
            // Files using "multipart" instead of "variants" are not checked.
            if (!datei.has("variants")) continue;
            JsonObject varianten = datei.getAsJsonObject("variants");
            // A "" key covers every state, so there is nothing more to check for this block.
            if (varianten.has("")) continue;

            for (BlockState zustand : block.getStateDefinition().getPossibleStates()) {
                if (!findetVariante(varianten, zustand)) {
                    helper.fail(schluessel.getPath() + ": der Zustand "
                            + zustandAlsText(zustand) + " hat keine Variante");
                    break;
                }
            }
        }
        helper.succeed();
    }

    /**
     * Passt einer der durch Kommata getrennten Schluessel der
     * blockstates-Datei auf den Zustand?
     */
    private static boolean findetVariante(JsonObject varianten, BlockState zustand) {
        for (String variante : varianten.keySet()) {
            boolean passt = true;
            // Empty parts are skipped, so the key "" matches every state. A key that names only
            // some properties, such as "facing=north", matches every state with that value,
            // whatever the other properties hold.
            for (String teil : variante.split(",")) {
                if (teil.isEmpty()) continue;
                int gleich = teil.indexOf('=');
                // A part without '=' cannot name a property, so the whole key is treated as not
                // matching.
                if (gleich < 0) { passt = false; break; }
                String name = teil.substring(0, gleich);
                String wert = teil.substring(gleich + 1);
                var eigenschaft = zustand.getBlock().getStateDefinition().getProperty(name);
                // The comparison uses the property's serialized name, for example "north" or
                // "true", because that is how the keys in the blockstates file are written.
                if (eigenschaft == null || !nameVon(eigenschaft, zustand).equals(wert)) {
                    passt = false; break;
                }
            }
            if (passt) return true;
        }
        return false;
    }

    private static String zustandAlsText(BlockState zustand) {
        StringBuilder s = new StringBuilder();
        for (var eigenschaft : zustand.getProperties()) {
            if (s.length() > 0) s.append(',');
            s.append(eigenschaft.getName()).append('=').append(nameVon(eigenschaft, zustand));
        }
        return s.toString();
    }

    /**
     * The type parameter ties the property to its own value type, so getValue and getName agree
     * even when the caller holds the property with a wildcard type.
     */
    private static <T extends Comparable<T>> String nameVon(net.minecraft.world.level.block.state.properties.Property<T> p,
            BlockState zustand) {
        return p.getName(zustand.getValue(p));
    }

    /**
     * Die Weissdornbluete hebt die Dauer, die Schwarzdornbluete die
     * Staerke, jeweils um eine Stufe und nur bis zur Hoechststufe.
     */
    @GameTest(template = "leer")
    public static void dornbluetenDrehenDieRegler(GameTestHelper helper) {
        Gebraeu g = new Gebraeu();
        g.nimm(new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        g.nimm(new ItemStack(net.minecraft.world.item.Items.SUGAR));
        if (g.nimm(new ItemStack(FyrMod.WEISSDORNBLUETE.get()))
                != Gebraeu.Antwort.ANGENOMMEN) {
            helper.fail("Der Kessel nimmt die Weissdornbluete nicht an");
        }
        if (g.dauerStufen() != 1) {
            helper.fail("Die Weissdornbluete streckt nicht um eine Stufe, sondern um "
                    + g.dauerStufen());
        }
        g.nimm(new ItemStack(FyrMod.WEISSDORNBLUETE.get()));
        if (g.dauerStufen() != 2) {
            helper.fail("Die zweite Bluete bringt keine zweite Stufe: " + g.dauerStufen());
        }

        Gebraeu h = new Gebraeu();
        h.nimm(new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        h.nimm(new ItemStack(net.minecraft.world.item.Items.SUGAR));
        h.nimm(new ItemStack(FyrMod.SCHWARZDORNBLUETE.get()));
        // The second brew starts from the same root and sugar, so any change in duration would
        // come from the black blossom.
        if (h.staerkeStufen() != 1 || h.dauerStufen() != 0) {
            helper.fail("Die Schwarzdornbluete dreht am falschen Regler");
        }
        h.nimm(new ItemStack(FyrMod.SCHWARZDORNBLUETE.get()));
        // With the maximum at two levels, the first two blossoms are accepted and the third must
        // be refused as AUSGEREIZT.
        if (h.nimm(new ItemStack(FyrMod.SCHWARZDORNBLUETE.get()))
                != Gebraeu.Antwort.AUSGEREIZT) {
            helper.fail("Die Bluete geht ueber die Hoechststufe hinaus");
        }
        helper.succeed();
    }

    /**
     * Redstone und Lapislazuli sind keine Katalysatoren mehr, und beide
     * Dornblueten kosten dasselbe.
     */
    @GameTest(template = "leer")
    public static void nurDieDornbluetenStreckenUndStaerken(GameTestHelper helper) {
        for (Item weg : List.of(
                net.minecraft.world.item.Items.REDSTONE,
                net.minecraft.world.item.Items.LAPIS_LAZULI)) {
            // A null result means the item is not a catalyst.
            if (com.norvifen.alchemie.Zutat.katalysator(new ItemStack(weg)) != null) {
                helper.fail(weg + " dreht noch am Gebraeu - Mara: raus");
                return;
            }
        }
        Gebraeu g = new Gebraeu();
        g.nimm(new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        g.nimm(new ItemStack(net.minecraft.world.item.Items.SUGAR));
        // Both costs are asked of the same brew before either blossom is added, so they are
        // compared from the same starting point.
        int weiss = g.kostenFuer(new ItemStack(FyrMod.WEISSDORNBLUETE.get()));
        int schwarz = g.kostenFuer(new ItemStack(FyrMod.SCHWARZDORNBLUETE.get()));
        if (weiss != schwarz) {
            helper.fail("Die Blueten kosten nicht dasselbe: " + weiss + " gegen " + schwarz);
            return;
        }
        helper.succeed();
    }

    /**
     * Oberbau und Keller muessen sich finden, und in den Buechern darf
     * nur lesbares Zeug stehen.
     */
    @GameTest(template = "leer")
    public static void derTurmHaeltZusammen(GameTestHelper helper) {
        JsonObject turm = ladeStruktur(helper, "golemturm");
        JsonObject keller = ladeStruktur(helper, "turmkeller");
        if (turm == null || keller == null) {
            helper.fail("Eine der zwei Turmschablonen fehlt");
            return;
        }

        // 1) Die Jigsaws zeigen aufeinander.
        String turmZiel = jigsawZiel(turm);
        String kellerZiel = jigsawZiel(keller);
        if (turmZiel == null) helper.fail("Der Turm hat keinen Jigsaw");
        else if (!turmZiel.equals(kellerZiel)) {
            helper.fail("Die Jigsaws zeigen nicht aufeinander: "
                    + turmZiel + " gegen " + kellerZiel);
        }

        // 2) Buecher: Inhalt muss JSON und Titel ein Filterable sein.
        int pulte = 0;
        for (JsonObject teil : List.of(turm, keller)) {
            for (JsonElement eintrag : teil.getAsJsonArray("blocks")) {
                JsonObject o = eintrag.getAsJsonObject();
                if (!o.has("nbt")) continue;
                JsonObject nbt = o.getAsJsonObject("nbt");
                if (!nbt.has("Book")) continue;
                pulte++;
                JsonObject buch = nbt.getAsJsonObject("Book");
                // If components exist but lack written_book_content, the result is also null and
                // counts as a lectern without a book.
                JsonObject inhalt = buch.has("components")
                        ? buch.getAsJsonObject("components")
                              .getAsJsonObject("minecraft:written_book_content")
                        : null;
                if (inhalt == null) { helper.fail("Ein Lesepult hat kein Buch"); continue; }
                // Filterable braucht ein raw.
                if (!inhalt.has("title") || !inhalt.get("title").isJsonObject()
                        || !inhalt.getAsJsonObject("title").has("raw")) {
                    helper.fail("Der Buchtitel ist kein Filterable: "
                            + inhalt.get("title"));
                    return;
                }
                JsonArray seiten = inhalt.getAsJsonArray("pages");
                if (seiten.isEmpty()) helper.fail("Ein Heft hat keine Seiten");
                for (JsonElement seite : seiten) {
                    // flatCodec liest eine Seite nur als Zeichenkette.
                    if (!seite.isJsonPrimitive() || !seite.getAsJsonPrimitive().isString()) {
                        helper.fail("Eine Buchseite ist keine Zeichenkette, sondern "
                                + seite + " - flatCodec kann das nicht lesen");
                        return;
                    }
                    String roh = seite.getAsString();
                    // A page must be a JSON text component. A plain quoted string or bare text
                    // fails, even though both are valid JSON text.
                    if (!roh.trim().startsWith("{")) {
                        helper.fail("Eine Buchseite ist kein JSON: " + roh);
                        return;
                    }
                }
            }
        }
        // Exactly four lecterns are expected across tower and cellar together.
        if (pulte != 4) helper.fail("Es sind nicht vier Lesepulte, sondern " + pulte);

        // 3) Leitern im Keller - und keine Falltuer im Turm.
        if (zaehleBloecke(keller, "minecraft:ladder") < 3)
            helper.fail("Der Keller hat zu wenige Leitern - beim ersten Mal"
                    + " hatte die Decke sie ueberschrieben");
        if (zaehleBloecke(turm, "minecraft:oak_trapdoor") != 0)
            helper.fail("Der Turm hat eine sichtbare Falltuer - der Keller soll versteckt sein");

        // 4) Der Jigsaw des Turms wird zur Falltuer.
        String endstueck = jigsawEndstueck(turm);
        if (endstueck == null || !endstueck.contains("trapdoor"))
            helper.fail("Der Jigsaw des Turms wird nicht zur Falltuer, sondern zu " + endstueck);
        // Darueber liegt ein Teppich.
        if (zaehleBloecke(turm, "minecraft:brown_carpet") == 0)
            helper.fail("Kein Teppich ueber dem Abstieg");
        // Der Jigsaw des Kellers wird zur Leiter.
        String kellerEnde = jigsawEndstueck(keller);
        if (kellerEnde == null || !kellerEnde.contains("ladder"))
            helper.fail("Der Jigsaw des Kellers wird nicht zur Leiter - die Leiter endet dann einen Block unter der Falltuer");

        // 5) Genug Treppenstufen bis ins oberste Geschoss.
        int stufen = zaehleBloecke(turm, "minecraft:stone_brick_stairs");
        // Fewer than ten stone brick stairs counts as not reaching the top floor.
        if (stufen < 10)
            helper.fail("Der Turm hat nur " + stufen
                    + " Treppenstufen - damit kommt niemand in das oberste Geschoss");

        // 6) Jedes Eisengitter haengt an mindestens einer Seite.
        for (JsonObject teil : List.of(turm, keller)) {
            // This checks palette entries, not placed blocks, so a palette entry that no block
            // uses must also carry valid sides.
            JsonArray palette = teil.getAsJsonArray("palette");
            for (JsonElement eintrag : palette) {
                JsonObject o = eintrag.getAsJsonObject();
                if (!"minecraft:iron_bars".equals(o.get("Name").getAsString())) continue;
                if (!o.has("Properties")) {
                    helper.fail("Ein Eisengitter hat keine Properties - es steht im Spiel"
                            + " als freier Pfosten da");
                    return;
                }
                JsonObject eig = o.getAsJsonObject("Properties");
                boolean haengt = false;
                for (String seite : List.of("north", "south", "east", "west")) {
                    if (!eig.has(seite)) {
                        helper.fail("Einem Eisengitter fehlt die Seite " + seite);
                        return;
                    }
                    // Block properties come out of NBT as strings, so "true" is compared as text.
                    haengt |= "true".equals(eig.get(seite).getAsString());
                }
                if (!haengt) {
                    helper.fail("Ein Eisengitter haengt an keiner Seite - vier davon"
                            + " nebeneinander sind kein Kaefig");
                    return;
                }
            }
        }
        helper.succeed();
    }

    /** Ladet eine fertige Strukturdatei als JSON, oder null. */
    private static @Nullable JsonObject ladeStruktur(GameTestHelper helper, String name) {
        try (var strom = FyrGameTests.class.getResourceAsStream("/data/fyr/structure/" + name + ".nbt")) {
            if (strom == null) return null;
            // Structure files are gzip-compressed NBT. The unlimited heap puts no size cap on how
            // much is read.
            net.minecraft.nbt.CompoundTag tag = net.minecraft.nbt.NbtIo.readCompressed(strom,
                    net.minecraft.nbt.NbtAccounter.unlimitedHeap());
            // After conversion, NBT numbers become JSON numbers, so "pos" and "state" can be read
            // with getAsInt.
            JsonElement ergebnis = net.minecraft.nbt.NbtOps.INSTANCE
                    .convertTo(com.mojang.serialization.JsonOps.INSTANCE, tag);
            return ergebnis.getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Liest das Ziel des ersten Jigsaws, oder null. */
    private static @Nullable String jigsawZiel(JsonObject struktur) {
        for (JsonElement eintrag : struktur.getAsJsonArray("blocks")) {
            JsonObject o = eintrag.getAsJsonObject();
            if (!o.has("nbt")) continue;
            JsonObject nbt = o.getAsJsonObject("nbt");
            if (nbt.has("target") && nbt.has("pool")) {
                return nbt.get("target").getAsString();
            }
        }
        return null;
    }

    /** Der Zustand, zu dem der erste Jigsaw beim Bauen wird, oder null. */
    private static @Nullable String jigsawEndstueck(JsonObject struktur) {
        JsonArray palette = struktur.getAsJsonArray("palette");
        for (JsonElement eintrag : struktur.getAsJsonArray("blocks")) {
            JsonObject o = eintrag.getAsJsonObject();
            // "state" is an index into the palette. The jigsaw is found by its block name here,
            // but in jigsawZiel by its nbt keys.
            String name = palette.get(o.get("state").getAsInt()).getAsJsonObject()
                    .get("Name").getAsString();
            if (name.equals("minecraft:jigsaw") && o.has("nbt")) {
                JsonObject nbt = o.getAsJsonObject("nbt");
                // Only the first jigsaw in block order counts. If it has no final_state, the
                // result is null even when a later jigsaw has one.
                return nbt.has("final_state") ? nbt.get("final_state").getAsString() : null;
            }
        }
        return null;
    }

    private static int zaehleBloecke(JsonObject struktur, String name) {
        // Welche Palettenplaetze tragen diesen Blocknamen?
        java.util.List<Integer> passend = new java.util.ArrayList<>();
        JsonArray palette = struktur.getAsJsonArray("palette");
        for (int i = 0; i < palette.size(); i++) {
            JsonObject e = palette.get(i).getAsJsonObject();
            if (name.equals(e.get("Name").getAsString())) passend.add(i);
        }
        int zahl = 0;
        for (JsonElement eintrag : struktur.getAsJsonArray("blocks")) {
            // Every palette entry with the same name counts. For example, ladders with different
            // facings sit in separate palette slots but all add to the total.
            if (passend.contains(eintrag.getAsJsonObject().get("state").getAsInt())) zahl++;
        }
        return zahl;
    }

    /**
     * Jede Leiter braucht die Wand, vor der sie steht. {@code facing}
     * zeigt vom Block WEG, der Block haengt also am GEGENTEIL.
     */
    @GameTest(template = "leer")
    public static void keineLeiterHaengtAnLuft(GameTestHelper helper) {
        // facing -> die Richtung, in der der tragende Block liegt
        Map<String, int[]> hinter = Map.of(
                "north", new int[]{0, 0, 1},
                "south", new int[]{0, 0, -1},
                "east", new int[]{-1, 0, 0},
                "west", new int[]{1, 0, 0});
        for (String name : strukturNamen(helper)) {
            JsonObject struktur = ladeStruktur(helper, name);
            if (struktur == null) continue;
            JsonArray palette = struktur.getAsJsonArray("palette");
            // welcher Block steht an welcher Stelle
            Map<String, String> bei = new HashMap<>();
            for (JsonElement eintrag : struktur.getAsJsonArray("blocks")) {
                JsonObject o = eintrag.getAsJsonObject();
                JsonArray pos = o.getAsJsonArray("pos");
                bei.put(pos.get(0).getAsInt() + "/" + pos.get(1).getAsInt()
                        + "/" + pos.get(2).getAsInt(),
                        palette.get(o.get("state").getAsInt()).getAsJsonObject()
                                .get("Name").getAsString());
            }
            for (JsonElement eintrag : struktur.getAsJsonArray("blocks")) {
                JsonObject o = eintrag.getAsJsonObject();
                JsonObject zustand = palette.get(o.get("state").getAsInt()).getAsJsonObject();
                if (!zustand.get("Name").getAsString().endsWith("ladder")) continue;
                if (!zustand.has("Properties")) {
                    helper.fail(name + ": eine Leiter ohne facing");
                    return;
                }
                String richtung = zustand.getAsJsonObject("Properties").get("facing").getAsString();
                int[] d = hinter.get(richtung);
                // A facing value outside the four horizontal directions is skipped, not failed.
                if (d == null) continue;
                JsonArray pos = o.getAsJsonArray("pos");
                String wand = (pos.get(0).getAsInt() + d[0]) + "/"
                        + (pos.get(1).getAsInt() + d[1]) + "/"
                        + (pos.get(2).getAsInt() + d[2]);
                // A position the template does not contain counts as no wall, the same as air or
                // another ladder. A ladder on the edge of the template therefore always fails.
                String was = bei.get(wand);
                if (was == null || was.equals("minecraft:air") || was.endsWith("ladder")) {
                    helper.fail(name + ": Leiter bei " + pos + " facing=" + richtung
                            + " haengt an " + was + " - facing zeigt VOM Block weg,"
                            + " die Wand liegt entgegengesetzt");
                    return;
                }
            }
        }
        helper.succeed();
    }

    /**
     * Kein Eisengitter und keine Scheibe darf ohne Verbindung frei stehen.
     */
    @GameTest(template = "leer")
    public static void keinGitterStehtFrei(GameTestHelper helper) {
        for (String name : strukturNamen(helper)) {
            JsonObject struktur = ladeStruktur(helper, name);
            if (struktur == null) continue;
            // This checks palette entries, not placed blocks, so an unused entry is checked as
            // well. Every name ending in "_pane" falls under the same rule as iron bars.
            for (JsonElement eintrag : struktur.getAsJsonArray("palette")) {
                JsonObject o = eintrag.getAsJsonObject();
                String blockname = o.get("Name").getAsString();
                if (!blockname.equals("minecraft:iron_bars")
                        && !blockname.endsWith("_pane")) continue;
                if (!o.has("Properties")) {
                    helper.fail(name + ": " + blockname
                            + " ohne Properties - im Spiel ein freier Pfosten");
                    return;
                }
                JsonObject eig = o.getAsJsonObject("Properties");
                boolean haengt = false;
                for (String seite : List.of("north", "south", "east", "west")) {
                    if (!eig.has(seite)) {
                        helper.fail(name + ": " + blockname + " ohne die Seite " + seite);
                        return;
                    }
                    haengt |= "true".equals(eig.get(seite).getAsString());
                }
                if (!haengt) {
                    helper.fail(name + ": " + blockname + " haengt an keiner Seite");
                    return;
                }
            }
        }
        helper.succeed();
    }

}
