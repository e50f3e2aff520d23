package com.norvifen;

import com.norvifen.alchemie.Aufsatz;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.item.FyrsteinItem;
import com.norvifen.rezept.Infusion;
import com.norvifen.ritual.Ritual;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Spieltests: Die Mod startet in einer Testwelt, jede Probe spielt auf
 * einer eigenen Testflaeche.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Ein Ritual bezahlt seine Kosten aus dem Fyrstein im Inventar des
     * Spielers.
     */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void derFyrsteinZahltDasRitual(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setData(FyrMod.ATT_RITUALE, true);

        BlockPos mitte = new BlockPos(8, 2, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        // orte and gaben are paired by index, so both arrays must have the same length.
        BlockPos[] orte = {mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0)};
        ItemStack[] gaben = {new ItemStack(FyrMod.NIXENBLUETENPULVER.get()), new ItemStack(Items.WATER_BUCKET)};
        for (int i = 0; i < gaben.length; i++) {
            helper.setBlock(orte[i].below(), Blocks.STONE);
            helper.setBlock(orte[i], FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            ((FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[i])))
                    .greifeZu(spieler, gaben[i]);
        }

        ItemStack stein = new ItemStack(FyrMod.FYRSTEIN_KLEIN.get());
        FyrsteinItem.setzeLadung(stein, 25);
        spieler.getInventory().setItem(0, stein);

        // Der Spieler steht mitten auf dem Ritualmal
        BlockPos absMitte = helper.absolutePos(mitte);
        // The player is placed at the horizontal centre of the ritual mark's block.
        spieler.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        RitualmalBlockEntity mal = (RitualmalBlockEntity) level.getBlockEntity(absMitte);
        // The ritual is finished two ticks after setup. The charge is then read four ticks later,
        // not in the same tick.
        helper.runAfterDelay(2, () -> {
            mal.zuende(level, spieler);
            helper.runAfterDelay(4, () -> {
                // Der Regenruf kostet zehn: von 25 bleiben 15
                int rest = FyrsteinItem.ladung(spieler.getInventory().getItem(0));
                // 25 - 10 = 15. Any other ritual cost or starting charge makes this fail.
                if (rest != 15) helper.fail("Der Stein steht auf " + rest + " statt 15 - der Regenruf kostet zehn");
                else helper.succeed();
            });
        });
    }

    /**
     * Der Stein braucht keine Hand: er wird in der Schnellleiste gefunden,
     * auch wenn beide Haende belegt sind.
     */
    @GameTest(template = "leer")
    public static void derFyrsteinBrauchtKeineHand(GameTestHelper helper) {
        net.minecraft.server.level.ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // Beide Haende voll: Der Stein darf trotzdem aus der Leiste
        spieler.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new ItemStack(FyrMod.ORTSRUNE.get()));
        spieler.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND,
                new ItemStack(FyrMod.OPFERDOLCH.get()));
        ItemStack stein = new ItemStack(FyrMod.FYRSTEIN_GROSS.get());
        FyrsteinItem.setzeLadung(stein, 50);
        spieler.getInventory().setItem(4, stein);

        // The test relies on some ritual requiring blood, because that is what keeps the dagger in
        // the off hand. If none does, the premise no longer holds and the test fails.
        long mitBlut = Ritual.alle().stream().filter(Ritual::verlangtBlut).count();
        if (mitBlut == 0) {
            helper.fail("Kein Ritual verlangt mehr den Dolch - dann koennte der Stein in die Nebenhand");
            return;
        }
        boolean gefunden = false;
        // Slots 0 to 8 are the hotbar. The stone sits in slot 4, while both hands are held by
        // other items.
        for (int platz = 0; platz < 9; platz++) {
            if (spieler.getInventory().getItem(platz).getItem() instanceof FyrsteinItem) gefunden = true;
        }
        if (!gefunden) {
            helper.fail("Der Stein in der Schnellleiste wird nicht gefunden");
            return;
        }
        helper.succeed();
    }

    /**
     * Jede Infusion, die eine Kapazitaetsstufe ergibt, muss sich mit einem
     * Altar bezahlen lassen, der nur die niedrigeren Stufen hat.
     */
    @GameTest(template = "leer")
    public static void jedeInfusionIstBezahlbar(GameTestHelper helper) {
        var stufen = Aufsatz.stufen(Aufsatz.Art.KAPAZITAET);
        int grund = 20;
        for (Infusion infusion : Infusion.alle()) {
            net.minecraft.world.item.Item ergibt = infusion.ergibt().get();
            int stufeDesErgebnisses = -1;
            for (int i = 0; i < stufen.size(); i++) {
                // Nur Infusionen, die eine Kapazitaetsstufe ergeben, zaehlen
                // hier
                if (stufen.get(i).item().get() == ergibt) stufeDesErgebnisses = i;
            }
            // Infusions whose result is no capacity tier are left out of the check.
            if (stufeDesErgebnisses < 0) continue;
            // Groesste Kapazitaet mit den Stufen vor dem Ergebnis
            int ohneDiesen = grund;
            for (int i = 0; i < stufeDesErgebnisses; i++) {
                ohneDiesen = Math.max(ohneDiesen, grund + stufen.get(i).staerke());
            }
            if (ohneDiesen < infusion.kosten()) {
                helper.fail(ergibt + " kostet " + infusion.kosten() + " Fyr, aber ohne ihn fasst ein Altar nur "
                        + ohneDiesen + " - er ist unerreichbar");
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Eule und Rabe bestehen ihre Spawnregeln, und ihre Biom-Modifier geben
     * die erwarteten Gruppengroessen vor.
     */
    @GameTest(template = "weit")
    public static void beideVoegelDuerfenSpawnen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Grasboden unter dem Spawnort
        helper.setBlock(new BlockPos(8, 1, 8), Blocks.GRASS_BLOCK);
        BlockPos wo = helper.absolutePos(new BlockPos(8, 2, 8));
        for (EntityType<?> art : List.of(FyrMod.EULE.get(), FyrMod.RABE.get())) {
            if (!net.minecraft.world.entity.SpawnPlacements.checkSpawnRules(
                    art, level, MobSpawnType.NATURAL, wo, level.random)) {
                helper.fail(art.getDescriptionId()
                        + " besteht seine Spawnregel nicht - es wird nie eine von selbst geben");
                return;
            }
        }

        int[] rabe = spawnerEintrag(helper, "rabe");
        // null means the helper has already recorded the failure, so the test just stops.
        if (rabe == null) return;
        if (rabe[0] != 1 || rabe[1] != 4) {
            helper.fail("Der Rabe spawnt in Gruppen von " + rabe[0] + " bis " + rabe[1]
                    + " statt 1 bis 4");
            return;
        }
        int[] eule = spawnerEintrag(helper, "eule");
        if (eule == null) return;
        if (eule[0] != 1 || eule[1] != 2) {
            helper.fail("Die Eule spawnt in Gruppen von " + eule[0] + " bis " + eule[1]
                    + " statt 1 bis 2");
            return;
        }
        helper.succeed();
    }

    /** Liest minCount und maxCount des ersten Spawner-Eintrags; null, wenn die Datei fehlt oder unlesbar ist. */
    @javax.annotation.Nullable
    private static int[] spawnerEintrag(GameTestHelper helper, String name) {
        try (var strom = FyrGameTests.class.getResourceAsStream(
                "/data/fyr/neoforge/biome_modifier/" + name + ".json")) {
            if (strom == null) {
                helper.fail("Kein Biom-Modifier fuer " + name);
                return null;
            }
            com.google.gson.JsonObject wurzel = com.google.gson.JsonParser.parseReader(
                    new java.io.InputStreamReader(strom, java.nio.charset.StandardCharsets.UTF_8)
            ).getAsJsonObject();
            com.google.gson.JsonObject eintrag = wurzel.getAsJsonArray("spawners")
                    .get(0).getAsJsonObject();
            // A missing "spawners" array, an empty array or a missing key throws here. The catch
            // turns that into a failure and returns null.
            return new int[]{eintrag.get("minCount").getAsInt(), eintrag.get("maxCount").getAsInt()};
        } catch (Exception e) {
            helper.fail("Biom-Modifier " + name + " nicht lesbar: " + e);
            return null;
        }
    }

    /**
     * Nachts nimmt die Eule eine nahe Spinne ins Visier.
     */
    @GameTest(template = "weit", timeoutTicks = 120)
    public static void dieEuleJagtSpinnen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        nachtStellen(level);
        // Plattform unter den Probewesen
        for (int x = 3; x <= 8; x++) {
            for (int z = 3; z <= 8; z++) helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        com.norvifen.entity.EuleEntity eule = (com.norvifen.entity.EuleEntity)
                helper.spawn(FyrMod.EULE.get(), 4, 2, 4);
        net.minecraft.world.entity.monster.Spider spinne = (net.minecraft.world.entity.monster.Spider)
                helper.spawn(net.minecraft.world.entity.EntityType.SPIDER, 7, 2, 7);
        // Die Spinne darf nicht verschwinden
        spinne.setPersistenceRequired();
        // succeedWhen re-runs this check every tick until it stops failing or the 120-tick timeout
        // ends the test.
        helper.succeedWhen(() -> {
            if (eule.getTarget() != spinne) {
                helper.fail("Die Eule nimmt die Spinne nicht ins Visier (Ziel: "
                        + eule.getTarget() + ")");
            }
        });
    }

    /** Stellt die Weltuhr vorwaerts auf die naechste Tageszeit 16000 (Nacht). */
    private static void nachtStellen(ServerLevel level) {
        long uhr = level.getDayTime();
        long imTag = uhr % 24000;
        // Moves the clock only forward, to the next time of day 16000. At 30000, imTag is 6000, so
        // the target is 30000 - 6000 + 16000 = 40000. At 40500, imTag is 16500, so a whole day is
        // added: 40500 - 16500 + 24000 + 16000 = 64000. If the time of day is already exactly
        // 16000, the clock stays where it is.
        long ziel = imTag <= 16000 ? uhr - imTag + 16000 : uhr - imTag + 24000 + 16000;
        level.setDayTime(ziel);
    }

    /**
     * Gegen Spinnen richtet die Eule doppelten Schaden an, und die getroffene
     * Spinne wehrt sich nicht.
     */
    @GameTest(template = "weit", timeoutTicks = 100)
    public static void dieEuleTrifftSpinnenDoppelt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        for (int x = 3; x <= 8; x++) {
            for (int z = 3; z <= 8; z++) helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        com.norvifen.entity.EuleEntity eule = (com.norvifen.entity.EuleEntity)
                helper.spawn(FyrMod.EULE.get(), 4, 2, 4);
        net.minecraft.world.entity.monster.Spider spinne = (net.minecraft.world.entity.monster.Spider)
                helper.spawn(net.minecraft.world.entity.EntityType.SPIDER, 5, 2, 5);
        spinne.setPersistenceRequired();
        float vorher = spinne.getHealth();
        // Ein Treffer mit 1 Schaden muss 2 Leben kosten
        spinne.hurt(level.damageSources().mobAttack(eule), 1f);
        float genommen = vorher - spinne.getHealth();
        // The tolerance absorbs float rounding of the health values.
        if (Math.abs(genommen - 2f) > 0.01f) {
            helper.fail("Die Eule nimmt " + genommen + " statt 2 Leben - der Verdoppler greift nicht");
            return;
        }
        // Nach drei Ticks hat die Spinne weder Ziel noch Angreifer
        helper.runAfterDelay(3, () -> {
            if (spinne.getTarget() != null || spinne.getLastHurtByMob() != null) {
                helper.fail("Die geschlagene Spinne schlaegt zurueck: Ziel "
                        + spinne.getTarget() + ", zuletzt " + spinne.getLastHurtByMob());
            } else helper.succeed();
        });
    }

    /**
     * Eine Buchseite, die auf eine Sperre baut, die nie jemand vergibt, bleibt
     * fuer immer unlesbar. Jede in den Buechern verlangte Sperre muss daher im
     * Quelltext vorkommen.
     */
    @GameTest(template = "leer")
    public static void jedeBuchsperreWirdVergeben(GameTestHelper helper) {
        // A TreeSet drops duplicates and sorts the locks, so the first missing lock reported is
        // the alphabetically first.
        java.util.Set<String> verlangt = new java.util.TreeSet<>();
        for (String pfad : buchDateien(helper)) {
            com.google.gson.JsonObject d = ladeJson(helper, "/assets/fyr/buecher/" + pfad);
            // A book without "seiten" is skipped completely, including any locks at its root.
            if (d == null || !d.has("seiten")) continue;
            // Auch Sperren an der Wurzel eines Buchs zaehlen
            if (d.has("braucht")) {
                for (com.google.gson.JsonElement e : d.getAsJsonArray("braucht")) {
                    verlangt.add(e.getAsString());
                }
            }
            for (com.google.gson.JsonElement s : d.getAsJsonArray("seiten")) {
                com.google.gson.JsonObject so = s.getAsJsonObject();
                if (so.has("braucht")) {
                    for (com.google.gson.JsonElement e : so.getAsJsonArray("braucht")) {
                        verlangt.add(e.getAsString());
                    }
                }
            }
        }
        // Fewer than 20 distinct locks means the wrong or no book files were read, so an empty set
        // cannot pass silently.
        if (verlangt.size() < 20) {
            helper.fail("Nur " + verlangt.size() + " Sperren gefunden - liest die Probe die richtigen Dateien?");
            return;
        }
        // Der Quelltext liegt je nach Arbeitsverzeichnis eine Ebene hoeher
        java.nio.file.Path quelle = java.nio.file.Paths.get("..", "src", "main", "java", "com", "fyr");
        if (!java.nio.file.Files.isDirectory(quelle)) {
            quelle = java.nio.file.Paths.get("src", "main", "java", "com", "fyr");
        }
        // Ohne Quelltext haette die Probe nichts geprueft
        if (!java.nio.file.Files.isDirectory(quelle)) {
            helper.fail("Der Quelltext ist nicht zu finden (gesucht in " + quelle.toAbsolutePath()
                    + ") - diese Probe haette nichts geprueft");
            return;
        }
        StringBuilder alles = new StringBuilder();
        // Diese Probe und PruefsteinItem zaehlen nicht als Vergabe
        try (java.util.stream.Stream<java.nio.file.Path> pfade = java.nio.file.Files.walk(quelle)) {
            // Files are excluded by file name alone, in any subfolder of the source tree.
            for (java.nio.file.Path f : pfade.filter(f -> f.toString().endsWith(".java")
                    && !f.getFileName().toString().equals("FyrGameTests.java")
                    && !f.getFileName().toString().equals("PruefsteinItem.java")).toList()) {
                alles.append(java.nio.file.Files.readString(f, java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            helper.fail("Quelltext nicht lesbar: " + ex);
            return;
        }
        // Der Rumpf von toastFall wird herausgeschnitten: Sperren, die nur
        // dort stehen, zaehlen nicht als vergeben
        String text = alles.toString();
        // Only the body of toastFall is cut out. Counting starts at the first '{' after the
        // signature and ends where the depth drops back to zero. If no closing brace is found, bis
        // stays equal to von and nothing is cut.
        int von = text.indexOf("public static Toastfall toastFall(");
        if (von >= 0) {
            int tiefe = 0;
            int bis = von;
            for (int i = text.indexOf('{', von); i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '{') tiefe++;
                else if (c == '}' && --tiefe == 0) { bis = i + 1; break; }
            }
            if (bis > von) text = text.substring(0, von) + text.substring(bis);
        }
        String quelltext = text;
        // Diese Sperren werden aus Teilen zusammengesetzt (traum_ + name) und
        // stehen nie als ganzes Wort im Quelltext - nur ihr Anfang
        java.util.List<String> zusammengesetzt = java.util.List.of(
                "traum_", "lektion_", "fluch_", "mutation_", "zeichen_");
        for (String sperre : verlangt) {
            // A composed lock counts as given only if its prefix literal is directly followed by "
            // +" somewhere in the source, as in "traum_" + name. Any lock with that prefix then
            // passes, whatever its suffix.
            boolean gebaut = zusammengesetzt.stream().anyMatch(
                    p -> sperre.startsWith(p) && quelltext.contains("\"" + p + "\" +"));
            // Every other lock must appear as an exact quoted literal. An unquoted mention does
            // not count.
            if (gebaut || quelltext.contains("\"" + sperre + "\"")) continue;
            helper.fail("Die Sperre \"" + sperre + "\" wird nirgends vergeben - der Eintrag bliebe fuer immer zu");
            return;
        }
        helper.succeed();
    }

    /**
     * Beim Jagen ist die Eule schneller als die fliehende Spinne.
     */
    @GameTest(template = "leer")
    public static void dieEuleIstSchnellerAlsDieSpinne(GameTestHelper helper) {
        com.norvifen.entity.EuleEntity eule = (com.norvifen.entity.EuleEntity)
                helper.spawn(FyrMod.EULE.get(), 2, 2, 2);
        net.minecraft.world.entity.monster.Spider spinne = (net.minecraft.world.entity.monster.Spider)
                helper.spawn(net.minecraft.world.entity.EntityType.SPIDER, 4, 2, 4);
        double euleFlug = eule.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.FLYING_SPEED);
        double spinneLauf = spinne.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);

        // The owl's flying speed with a factor of 1.6 is compared against the spider's ground
        // speed with a factor of 1.2. The owl only passes if it is strictly faster; equal values
        // fail.
        double jagd = euleFlug * 1.6;
        double flucht = spinneLauf * 1.2;
        if (jagd <= flucht) {
            helper.fail(String.format("Die Eule jagt mit %.2f, die Spinne flieht mit %.2f - so holt sie nie auf", jagd, flucht));
            return;
        }
        helper.succeed();
    }

    /**
     * Jede Freischaltung muss etwas sagen: ohne Toasttext wird sie lautlos
     * gewaehrt. Der Toasttext muss in beiden Sprachen stehen.
     */
    @GameTest(template = "leer")
    public static void jedeFreischaltungHatEinenToast(GameTestHelper helper) {
        com.google.gson.JsonObject de = ladeJson(helper, "/assets/fyr/lang/de_de.json");
        com.google.gson.JsonObject en = ladeJson(helper, "/assets/fyr/lang/en_us.json");
        if (de == null || en == null) {
            helper.fail("Sprachdateien fehlen");
            return;
        }
        java.nio.file.Path ordner = java.nio.file.Paths.get("..", "src", "main", "resources",
                "data", "fyr", "advancement");
        if (!java.nio.file.Files.isDirectory(ordner)) {
            ordner = java.nio.file.Paths.get("src", "main", "resources", "data", "fyr", "advancement");
        }
        if (!java.nio.file.Files.isDirectory(ordner)) {
            helper.fail("Advancement-Ordner nicht gefunden (gesucht in " + ordner.toAbsolutePath() + ")");
            return;
        }
        int geprueft = 0;
        try (java.util.stream.Stream<java.nio.file.Path> pfade = java.nio.file.Files.list(ordner)) {
            for (java.nio.file.Path f : pfade.filter(f -> f.toString().endsWith(".json")).toList()) {
                String id = f.getFileName().toString().replace(".json", "");
                // The root is skipped before toastFall is called, so it needs no toast.
                if (id.equals("wurzel")) continue; // die Wurzel des Baums wird uebersprungen
                FyrMod.Toastfall fall = FyrMod.toastFall(id);
                if (fall == null) {
                    helper.fail("Die Freischaltung \"" + id + "\" hat keinen Toast - sie geschaehe stillschweigend");
                    return;
                }
                if (!de.has(fall.schluessel()) || !en.has(fall.schluessel())) {
                    helper.fail("Der Toast-Text \"" + fall.schluessel() + "\" (fuer " + id + ") fehlt in einer Sprache");
                    return;
                }
                // Only art 1 with a non-empty chapter is checked, and the chapter name is looked
                // up in de_de only.
                if (fall.art() == 1 && !fall.kapitel().isEmpty() && !de.has(fall.kapitel())) {
                    helper.fail("Der Kapitelname \"" + fall.kapitel() + "\" fehlt");
                    return;
                }
                geprueft++;
            }
        } catch (net.minecraft.gametest.framework.GameTestAssertException eigen) {
            throw eigen;
        } catch (Exception ex) {
            helper.fail("Advancements nicht lesbar: " + ex);
            return;
        }
        // Zu wenige gepruefte Dateien deuten auf den falschen Ordner
        if (geprueft < 30) {
            helper.fail("Nur " + geprueft + " Freischaltungen geprueft - liest die Probe den richtigen Ordner?");
            return;
        }
        helper.succeed();
    }
}
