package com.norvifen;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.block.SalzlinieBlock;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.Spiegelwelt;
import com.norvifen.fortschritt.Fortschritt;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

// --- Salzlinien -------------------------------------------------------------

@GameTest(template = "leer")
public static void salzlinienVerbindenSich(GameTestHelper helper) {
    helper.setBlock(new BlockPos(1, 1, 1), Blocks.STONE);
    helper.setBlock(new BlockPos(2, 1, 1), Blocks.STONE);
    // Nur der Pfosten. Die Arme muss er sich selbst holen.
    helper.setBlock(new BlockPos(1, 2, 1), FyrMod.SALZLINIE.get());
    helper.setBlock(new BlockPos(2, 2, 1), FyrMod.SALZLINIE.get());

    BlockState links = helper.getBlockState(new BlockPos(1, 2, 1));
    BlockState rechts = helper.getBlockState(new BlockPos(2, 2, 1));
    // The connection has to show from both sides. The first line only gets its east arm through
    // the neighbour update caused by placing the second one.
    if (!links.getValue(SalzlinieBlock.OST) || !rechts.getValue(SalzlinieBlock.WEST)) {
        helper.fail("Die Nachbarlinien verbinden sich nicht");
    }
    // The left line has no neighbour to the north or west, so any arm there would point into
    // nothing.
    if (links.getValue(SalzlinieBlock.NORD) || links.getValue(SalzlinieBlock.WEST)) {
        helper.fail("Die Linie verbindet sich ins Leere");
    }

    // Wird der Nachbar entfernt, muss der Anschluss verlöschen.
    // Geprüft wird in den folgenden Ticks, nicht sofort beim Entfernen.
    helper.setBlock(new BlockPos(2, 2, 1), Blocks.AIR);
    // succeedWhen runs the check again every tick until it goes through or the test times out.
    // This gives the removal time to reach the neighbouring line.
    helper.succeedWhen(() -> {
        if (helper.getBlockState(new BlockPos(1, 2, 1)).getValue(SalzlinieBlock.OST)) {
            helper.fail("Der Anschluss bleibt, obwohl der Nachbar fort ist");
        }
    });
}

// --- Silber -----------------------------------------------------------------

@GameTest(template = "leer")
public static void silberTrifftNurUnheiligesHaerter(GameTestHelper helper) {
    ItemStack silber = new ItemStack(FyrMod.SILBERSCHWERT.get());
    ItemStack eisen = new ItemStack(net.minecraft.world.item.Items.IRON_SWORD);

    Zombie zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(1, 1, 1));
    Pig schwein = helper.spawn(EntityType.PIG, new BlockPos(3, 1, 1));

    // Silber legt gegen Unheiliges vier Punkte nach.
    if (FyrMod.silberSchaden(5.0F, silber, zombie) != 9.0F) {
        helper.fail("Silber legt gegen den Zombie nicht nach");
    }
    // Vor einem Schwein aber ist es Eisen.
    if (FyrMod.silberSchaden(5.0F, silber, schwein) != 5.0F
        || FyrMod.silberSchaden(5.0F, eisen, zombie) != 5.0F) {
        helper.fail("Der Bonus trifft, wen er nicht treffen soll");
    }

    // Die Rüstung zählt die getragenen Silberteile.
    ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
    // A fresh mock player wears nothing, so the count must start at 0.
    if (FyrMod.silberTeile(spieler) != 0) {
        helper.fail("Ein nackter Spieler traegt kein Silber");
    }
    spieler.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
        new ItemStack(FyrMod.SILBERHELM.get()));
    spieler.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET,
        new ItemStack(FyrMod.SILBERSTIEFEL.get()));
    if (FyrMod.silberTeile(spieler) != 2) {
        helper.fail("Helm und Stiefel zaehlen nicht als zwei Teile");
    }

    helper.succeed();
}

// --- Hexenherz mit Jagdglück ------------------------------------------------

@GameTest(template = "leer")
public static void hexenherzJagdStattGluecksspiel(GameTestHelper helper) {
    ItemStack leer = ItemStack.EMPTY;

    // Ohne Jagdglück: 0 und 10 Kreaturen geben 0,05 und 0,25.
    if (Math.abs(FyrMod.hexenherzChanceMitJagd(leer, 0, 0) - 0.05F) > 1.0e-6
        || Math.abs(FyrMod.hexenherzChanceMitJagd(leer, 0, 10) - 0.25F) > 1.0e-6) {
        helper.fail("Das Jagdglueck zaehlt nicht wie erwartet");
    }
    // Auch mit Stufe 3 und hundert Kreaturen bleibt die Chance gedeckelt.
    if (FyrMod.hexenherzChanceMitJagd(leer, 3, 100) > 0.90F) {
        helper.fail("Die Chance kennt keinen Deckel");
    }
    helper.succeed();
}

// --- Silberpfeil ------------------------------------------------------------

@GameTest(template = "leer")
public static void silberpfeilTraegtSeinMetall(GameTestHelper helper) {
    ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
    ItemStack bestand = new ItemStack(FyrMod.SILBERPFEIL.get());

    // Ein Geschoss weiß, woraus es gemacht ist.
    var pfeil = ((ArrowItem) FyrMod.SILBERPFEIL.get())
        .createArrow(helper.getLevel(), bestand, spieler, null);
    if (!pfeil.getData(FyrMod.ATT_SILBERN)) {
        helper.fail("Der Pfeil weiss nichts von seinem Silber");
    }
    // Ein gewöhnlicher Pfeil gibt sich nicht als Silber aus.
    var gewoehnlich = ((ArrowItem) net.minecraft.world.item.Items.ARROW)
        .createArrow(helper.getLevel(), new ItemStack(net.minecraft.world.item.Items.ARROW), spieler, null);
    if (gewoehnlich.getData(FyrMod.ATT_SILBERN)) {
        helper.fail("Ein gewoehnlicher Pfeil gibt sich als Silber aus");
    }

    // Und er ist Munition: im arrows-Tag, also nimmt ihn jeder Bogen.
    if (!bestand.is(net.minecraft.tags.ItemTags.ARROWS)) {
        helper.fail("Der Silberpfeil steht nicht im arrows-Tag - kein Bogen nimmt ihn");
    }
    // Der Vanilla-Bogen muss ihn als Munition erkennen.
    var bogen = new ItemStack(net.minecraft.world.item.Items.BOW);
    if (!bogen.getItem().getDefaultInstance().is(net.minecraft.world.item.Items.BOW)
        || !((net.minecraft.world.item.ProjectileWeaponItem) bogen.getItem())
            .getAllSupportedProjectiles().test(bestand)) {
        helper.fail("Der Bogen erkennt den Silberpfeil nicht als Munition");
    }
    helper.succeed();
}

// --- Hexenbaum und Gruft ----------------------------------------------------

@GameTest(template = "leer")
public static void hexenbaumUndGruftPassenZusammen(GameTestHelper helper) {
    var verwalter = helper.getLevel().getServer().getStructureManager();
    var baum = verwalter.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "hexenbaum"));
    var gruft = verwalter.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "hexenbaum_gruft"));
    if (baum.isEmpty() || gruft.isEmpty()) {
        helper.fail("Hexenbaum-Schablonen laden nicht");
        return;
    }

    // Baum und Gruft tragen je genau einen Jigsaw-Anschluss.
    java.util.List<net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo> baumAnschluesse =
        baum.get().filterBlocks(net.minecraft.core.BlockPos.ZERO,
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings(),
            net.minecraft.world.level.block.Blocks.JIGSAW);
    java.util.List<net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo> gruftAnschluesse =
        gruft.get().filterBlocks(net.minecraft.core.BlockPos.ZERO,
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings(),
            net.minecraft.world.level.block.Blocks.JIGSAW);
    // Zero connectors fail here, and so do several. The message gives both counts.
    if (baumAnschluesse.size() != 1 || gruftAnschluesse.size() != 1) {
        helper.fail("Je genau ein Anschluss erwartet, gefunden: "
            + baumAnschluesse.size() + " / " + gruftAnschluesse.size());
        return;
    }

    // Unter dem Anschluss der Gruft muss eine Leiter hängen.
    net.minecraft.core.BlockPos stelle = gruftAnschluesse.get(0).pos();
    boolean leiter = false;
    for (var block : gruft.get().filterBlocks(net.minecraft.core.BlockPos.ZERO,
        new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings(),
        net.minecraft.world.level.block.Blocks.LADDER)) {
        // Any ladder in the same column below the connector counts. It does not have to sit
        // directly beneath it.
        if (block.pos().getX() == stelle.getX() && block.pos().getZ() == stelle.getZ()
            && block.pos().getY() < stelle.getY()) {
            leiter = true;
        }
    }
    if (!leiter) {
        helper.fail("Unter dem Gruft-Anschluss haengt keine Leiter");
    }

    // In der Gruft muss ein Fass stehen.
    boolean fass = !gruft.get().filterBlocks(net.minecraft.core.BlockPos.ZERO,
        new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings(),
        net.minecraft.world.level.block.Blocks.BARREL).isEmpty();
    if (!fass) {
        helper.fail("In der Gruft steht kein Fass");
    }

    helper.succeed();
}

// --- Toast-Texte ------------------------------------------------------------

/**
 * Kein Toast-Text darf über den Rand ragen. Meilenstein- und Eintragstexte
 * haben 156 Pixel; Kapitelnamen werden in die Freischalt-Vorlage eingesetzt
 * und haben 186 Pixel.
 */
@GameTest(template = "leer")
public static void toastTexteBleibenImRahmen(GameTestHelper helper) {
    for (String sprache : new String[] {"de_de", "en_us"}) {
        var texte = spracheLesen(helper, sprache);
        // The map is empty when the file is missing or fails to parse. In the parse case
        // spracheLesen has already called fail.
        if (texte.isEmpty()) {
            helper.fail("Sprachdatei nicht lesbar: " + sprache);
            return;
        }
        String vorlage = texte.getOrDefault("fyr.toast.freigeschaltet", "%s");
        for (var eintrag : texte.entrySet()) {
            String schluessel = eintrag.getKey();
            String text = eintrag.getValue();
            int platz;
            if (schluessel.startsWith("fyr.meilenstein.") || schluessel.startsWith("fyr.eintrag.")) {
                platz = 156;
            } else if (schluessel.startsWith("fyr.kapitel.")) {
                // A chapter name is measured inside the unlock template. If the template key is
                // missing, "%s" is used and only the bare name is measured.
                text = vorlage.replace("%s", text);
                platz = 186;
            } else {
                continue;
            }
            // The first text that is too wide fails and returns, so any later keys are not
            // checked.
            int breite = textbreite(text);
            if (breite > platz) {
                helper.fail(sprache + " " + schluessel + ": " + breite
                    + " px passen nicht in " + platz + " px - \"" + text + "\"");
                return;
            }
        }
    }
    helper.succeed();
}

/** Liest eine Sprachdatei aus den Ressourcen; fehlt sie, bleibt die Map leer. */
private static java.util.Map<String, String> spracheLesen(GameTestHelper helper, String sprache) {
    var raus = new java.util.HashMap<String, String>();
    try (java.io.InputStream strom = FyrGameTests.class.getResourceAsStream(
            "/assets/fyr/lang/" + sprache + ".json")) {
        if (strom == null) {
            return raus;
        }
        var baum = com.google.gson.JsonParser.parseReader(
            new java.io.InputStreamReader(strom, java.nio.charset.StandardCharsets.UTF_8));
        // A top level that is not an object throws, and so does a value that is not a string. The
        // catch turns either into a failed test, and only part of the map gets filled.
        for (var feld : baum.getAsJsonObject().entrySet()) {
            raus.put(feld.getKey(), feld.getValue().getAsString());
        }
    } catch (Exception e) {
        helper.fail("Sprachdatei " + sprache + " nicht lesbar: " + e.getMessage());
    }
    return raus;
}

/**
 * Schätzt die Pixelbreite eines Textes in der Vanilla-Schrift: schmale
 * Zeichen zählen 2, 4 oder 5 Pixel, alle anderen 6.
 */
private static int textbreite(String text) {
    int breite = 0;
    for (char c : text.toCharArray()) {
        // The tables are checked in order, and each char counts only once. A non-BMP character is
        // two chars and counts 12. Example: "Ti" is 6 + 2 = 8. A text of 26 wide chars gives 156
        // and just fits an entry, while 27 gives 162 and does not.
        if ("il'!,.:;|".indexOf(c) >= 0) {
            breite += 2;
        } else if ("tI[] ".indexOf(c) >= 0) {
            breite += 4;
        } else if ("fk(){}<>\"*".indexOf(c) >= 0) {
            breite += 5;
        } else {
            breite += 6;
        }
    }
    return breite;
}

// --- Totensalbe -------------------------------------------------------------

@GameTest(template = "leer")
public static void totensalbeBrauchtEibensetzling(GameTestHelper helper) {
    // Mit dem Eibensetzling ergibt das Rezept die Totensalbe.
    var mitSetzling = com.norvifen.moerser.MoerserRezepte.finde(java.util.List.of(
        "fyr:talg", "fyr:alraunenpulver",
        "minecraft:rotten_flesh", "fyr:eibe_setzling"));
    if (mitSetzling.isEmpty() || !mitSetzling.get().ergebnisItem().equals(FyrMod.TOTENSALBE.get())) {
        helper.fail("Mit dem Eibensetzling entsteht keine Totensalbe");
    }
    // Ohne ihn gibt es kein Rezept.
    var ohneSetzling = com.norvifen.moerser.MoerserRezepte.finde(java.util.List.of(
        "fyr:talg", "fyr:alraunenpulver", "minecraft:rotten_flesh"));
    if (ohneSetzling.isPresent()) {
        helper.fail("Ohne den Setzling entsteht sie immer noch");
    }
    // Das alte Rezept mit dem Salzkristall ist fort.
    var mitSalz = com.norvifen.moerser.MoerserRezepte.finde(java.util.List.of(
        "fyr:talg", "fyr:alraunenpulver", "minecraft:rotten_flesh", "fyr:salzkristall"));
    if (mitSalz.isPresent()) {
        helper.fail("Das Salzrezept steht immer noch");
    }
    helper.succeed();
}

// --- Nadelwerk --------------------------------------------------------------

/** Das Nadelwerk öffnet sich erst, wenn Spur und Ritualmagie beide da sind. */
@GameTest(template = "leer")
public static void nadelwerkBrauchtStichUndAltar(GameTestHelper helper) {
    ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
    spieler.setData(FyrMod.ATT_SPUR, true);
    spieler.setData(FyrMod.ATT_RITUALE, false);
    // The checks run in this order on purpose. Once the advancement is granted it stays done, so
    // both one-flag cases must come before the case with both flags set.
    FyrMod.pruefeNadelwerk(spieler);
    if (freigeschaltet(spieler, "nadel_gebunden")) {
        helper.fail("Der Stich allein hat das Nadelwerk geoeffnet");
    }
    spieler.setData(FyrMod.ATT_SPUR, false);
    spieler.setData(FyrMod.ATT_RITUALE, true);
    FyrMod.pruefeNadelwerk(spieler);
    if (freigeschaltet(spieler, "nadel_gebunden")) {
        helper.fail("Die Ritualmagie allein hat das Nadelwerk geoeffnet");
    }
    spieler.setData(FyrMod.ATT_SPUR, true);
    FyrMod.pruefeNadelwerk(spieler);
    if (!freigeschaltet(spieler, "nadel_gebunden")) {
        helper.fail("Mit Stich und Ritualmagie bleibt es zu");
    }
    helper.succeed();
}

/** Ob der Spieler das fyr-Advancement mit dieser id abgeschlossen hat. */
private static boolean freigeschaltet(ServerPlayer spieler, String id) {
    AdvancementHolder advancement = spieler.server.getAdvancements()
        .get(ResourceLocation.fromNamespaceAndPath("fyr", id));
    // An advancement that is not loaded counts as not unlocked. The two negative checks then pass,
    // and only the last check fails.
    return advancement != null && spieler.getAdvancements().getOrStartProgress(advancement).isDone();
}

@GameTest(template = "leer")
public static void nadelwerkKommtOhneFaestaubAus(GameTestHelper helper) {
    Verwandlung rune = Verwandlung.alle().stream()
        .filter(v -> v.ergibt().get() == FyrMod.SEELENRUNE.get()).findFirst().orElse(null);
    if (rune == null) {
        helper.fail("Die Seelenrune fehlt im Kessel");
        return;
    }
    // Die Seelenrune nimmt Schleierasche statt Faestaub.
    boolean faestaub = rune.zutaten().stream().anyMatch(z -> z.get() == FyrMod.FAESTAUB.get());
    if (faestaub) {
        helper.fail("Die Seelenrune verlangt immer noch Faestaub");
    }
    boolean asche = rune.zutaten().stream().anyMatch(z -> z.get() == FyrMod.SCHLEIERASCHE.get());
    if (!asche) {
        helper.fail("Die Seelenrune nimmt keine Schleierasche");
    }

    // Auch die rohe Puppe kommt ohne Faestaub aus.
    var rezept = helper.getLevel().getRecipeManager()
        .byKey(ResourceLocation.fromNamespaceAndPath("fyr", "rohe_puppe"));
    if (rezept.isEmpty()) {
        helper.fail("Das Rezept fuer die rohe Puppe fehlt");
        return;
    }
    for (Ingredient zutat : rezept.get().value().getIngredients()) {
        // Every item an ingredient accepts is checked, so a list or tag ingredient that also
        // allows Faestaub fails too.
        for (ItemStack stack : zutat.getItems()) {
            if (stack.is(FyrMod.FAESTAUB.get())) {
                helper.fail("Die rohe Puppe verlangt immer noch Faestaub");
            }
        }
    }
    helper.succeed();
}

// --- Wasser gegen Salz und Kreide -------------------------------------------

@GameTest(template = "leer")
public static void wasserWaeschtSalzUndKreideFort(GameTestHelper helper) {
    BlockPos boden = new BlockPos(1, 1, 1);
    BlockPos drauf = boden.above();
    helper.setBlock(boden, Blocks.STONE);
    helper.setBlock(drauf, FyrMod.SALZLINIE.get());
    helper.setBlock(drauf.north(), Blocks.WATER);
    // This check runs at once, with no tick wait. The line must already be gone through the
    // neighbour update caused by placing the water.
    if (helper.getBlockState(drauf).is(FyrMod.SALZLINIE.get())) {
        helper.fail("Das Wasser hat die Salzlinie nicht aufgeloest");
    }
    helper.setBlock(drauf, FyrMod.RITUALZEICHEN.get());
    // The water goes on the opposite side here, so water from the north alone does not decide the
    // result.
    helper.setBlock(drauf.south(), Blocks.WATER);
    if (helper.getBlockState(drauf).is(FyrMod.RITUALZEICHEN.get())) {
        helper.fail("Das Wasser hat das Ritualzeichen nicht verwischt");
    }
    helper.succeed();
}

// --- Spiegelwelt ------------------------------------------------------------

@GameTest(template = "leer", batch = "spiegel")
public static void derRueckwegLiegtAusserhalbDesSogs(GameTestHelper helper) {
    BlockPos unten = new BlockPos(2, 2, 2);
    helper.setBlock(unten.below(), Blocks.STONE);
    BlockState spiegel = FyrMod.DAEMONENSPIEGEL.get().defaultBlockState()
        .setValue(SpiegelBlock.FACING, Direction.SOUTH);
    helper.setBlock(unten, spiegel.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.LOWER));
    helper.setBlock(unten.above(), spiegel.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER));

    // Als Spiegelwelt dient hier die Testwelt selbst.
    Spiegelwelt.ersatz = helper.getLevel();
    ServerPlayer wer = daemonologe(helper);
    BlockPos echt = helper.absolutePos(unten);
    // The player stands centred on x and one and a half blocks along +z, in front of the mirror,
    // which faces south.
    wer.setPos(echt.getX() + 0.5, echt.getY(), echt.getZ() + 1.5);
    if (!Spiegelwelt.betrete(wer, echt)) {
        helper.fail("Der Spiegel liess ihn nicht hinein");
        return;
    }

    // Der gemerkte Rückweg muss weiter als 1,5 Blöcke vom Spiegel entfernt liegen.
    CompoundTag tag = wer.getData(FyrMod.ATT_SPIEGELWELT.get());
    // Only the horizontal distance is measured, from the centre of the mirror block. Height is
    // ignored.
    double dx = tag.getDouble("RueckX") - (echt.getX() + 0.5);
    double dz = tag.getDouble("RueckZ") - (echt.getZ() + 0.5);
    double abstand = Math.sqrt(dx * dx + dz * dz);
    // The return point must lie more than 1.5 blocks away. The message puts the pull at 1.0, so
    // this leaves a margin of half a block.
    if (abstand <= 1.5) {
        helper.fail("Der Rueckweg liegt " + String.format("%.2f", abstand)
            + " Bloecke vom Spiegel - im Sog (1.0). Wer zurueckkaeme, wuerde sofort wieder hineingezogen.");
        return;
    }
    helper.succeed();
}

// --- Fortschritt ------------------------------------------------------------

/**
 * Freischalten, laut wie still, schickt dem Client den neuen Stand selbst.
 * Geprüft wird das an Advancements, von denen mindestens eines keinen
 * display-Block hat.
 */
@GameTest(template = "leer")
public static void freischaltenSchicktDenStandSelbst(GameTestHelper helper) {
    net.minecraft.server.MinecraftServer server = helper.getLevel().getServer();
    int ohneAnzeige = 0;
    for (String id : new String[] {"ritualmagie", "lektion_0", "bindung", "nekromantie", "daemonologie"}) {
        var halter = server.getAdvancements().get(FyrMod.id(id));
        // Every listed id has to exist. One missing advancement fails the whole test before
        // anything is sent.
        if (halter == null) {
            helper.fail("Das Advancement " + id + " gibt es nicht");
            return;
        }
        if (halter.value().display().isEmpty()) {
            ohneAnzeige++;
        }
    }
    // Mindestens eines der geprüften Advancements muss ohne Anzeige auskommen.
    if (ohneAnzeige == 0) {
        helper.fail("Alle gepruefen Advancements haben jetzt einen display-Block "
            + "- dann darf dieser Test neu gedacht werden");
        return;
    }
    for (String wie : new String[] {"laut", "still"}) {
        // Each round gets a fresh mock player, so the loud unlock in the first round leaves
        // nothing behind for the silent one.
        var hexe = helper.makeMockServerPlayerInLevel();
        java.util.concurrent.atomic.AtomicInteger gesendet =
            new java.util.concurrent.atomic.AtomicInteger();
        // The hook is a static field, so the lambda counts every send made while it is set. The
        // finally block puts back a no-op, so the counter of this round never outlives it.
        Fortschritt.beimSenden = p -> gesendet.incrementAndGet();
        try {
            if ("laut".equals(wie)) {
                FyrMod.schalteFrei(hexe, "nekromantie");
            } else {
                FyrMod.stillFreischalten(hexe, "bindung");
            }
            if (gesendet.get() == 0) {
                // Both unlock paths must reach the client on their own. Only the send hook below
                // is counted, so a send that comes later from somewhere else does not pass this
                // test.
                helper.fail(wie + " freigeschaltet, aber kein Stand an den Client "
                    + "- der Spieler saehe sein neues Wissen erst beim naechsten Anmelden");
                return;
            }
        } finally {
            Fortschritt.beimSenden = p -> {};
        }
    }
    helper.succeed();
}

}
