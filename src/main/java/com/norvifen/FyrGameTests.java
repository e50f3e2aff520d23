package com.norvifen;
import com.norvifen.block.KreidezeichenBlock;
import com.norvifen.block.WachsendeSchleierpflanzeBlock;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.block.entity.TrockengestellBlockEntity;
import com.norvifen.item.KreideItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * PrefixGameTestTemplate(false) makes the template name "leer" resolve within the fyr namespace
 * without a class-name prefix.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    private static final int KNAPPE_EINTRAEGE = 38;

    private static final int SEITE_HOCH = 168;
    private static final int SEITE_KOPF = 26;
    private static final int SEITE_ETIKETT = 16;
    private static final int SEITE_ZEILE = 9;
    private static final int SEITE_REZEPT = 65;
    private static final int SEITE_BILD = 64;
    private static final int SEITE_RITUAL_OHNE_FUSS = 96;
    private static final int SEITE_RITUALFUSS = 10;
    private static final int SEITE_TEXT_B = 197;
    private static final String ERLAUBTE_ZEICHEN =
            "\u2013\u2014\u2018\u2019\u201c\u201d\u201e\u2026\u2020\u2021\u2022\u2030\u2039\u203a\u203b\u2042\u2051\u2190\u2191\u2192\u2193\u21c4\u2212\u221e\u2260\u25b2\u25b6\u25bc\u25c0\u25cf\u2600\u2601\u2605\u2606\u2620\u2693\u2694\u26a1\u26cf\u2714\u2744\u274c\u2764\u2b50";

    @GameTest(template = "leer")
    public static void pflanzenWachsenDurchRandomTicks(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos oben = boden.above();
        Block[] pflanzen = {FyrMod.SALBEI.get(), FyrMod.ALRAUNE.get(), FyrMod.BELLADONNA.get(),
                FyrMod.EISENHUT.get(), FyrMod.MONDBLUME.get()};
        for (Block block : pflanzen) {
            // The grass is set again on every pass, and each new plant overwrites the previous one
            // at the same spot.
            helper.setBlock(boden, Blocks.GRASS_BLOCK);
            helper.setBlock(oben, block.defaultBlockState());
            // Every plant in the array must be a WachsendeSchleierpflanzeBlock. Otherwise this
            // cast fails.
            pruefeWachstum(helper, oben, (WachsendeSchleierpflanzeBlock) block);
        }
        // The ring of stone keeps the water placed below from spreading into the neighbouring
        // cells.
        for (Direction richtung : Direction.Plane.HORIZONTAL) {
            helper.setBlock(boden.relative(richtung), Blocks.STONE);
        }

        // Die Nixenbluete steht auf Wasser, das ringsum von Stein eingefasst ist.
        helper.setBlock(boden, Blocks.WATER);
        helper.setBlock(oben, FyrMod.NIXENBLUETE.get().defaultBlockState());
        pruefeWachstum(helper, oben, (WachsendeSchleierpflanzeBlock) FyrMod.NIXENBLUETE.get());
        helper.succeed();
    }

    /**
     * Der Moerser reibt im Takt, wirft ein Pulver aus und mischt danach die Salbe.
     */
    @GameTest(template = "leer")
    public static void moerserMahltUndMischt(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);
        helper.setBlock(pos, FyrMod.MOERSER.get().defaultBlockState());

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        // The block entity is expected to exist immediately after setBlock. A missing one makes
        // the following calls fail.
        MoerserBlockEntity be = (MoerserBlockEntity) level.getBlockEntity(abs);

        be.fuegeHinzu(new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        reibeImTakt(be, level, abs, 3);
        be.vollende(level, abs);
        helper.assertItemEntityPresent(FyrMod.SALBEIPULVER.get(), pos, 3.0);

        be.fuegeHinzu(new ItemStack(FyrMod.TALG.get()));
        be.fuegeHinzu(new ItemStack(FyrMod.SALBEIPULVER.get()));
        be.fuegeHinzu(new ItemStack(Items.MILK_BUCKET));
        reibeImTakt(be, level, abs, 3);
        be.vollende(level, abs);
        // Unlike the powder, the salve stays in the bowl and is taken out directly instead of
        // being dropped as an item entity.
        ItemStack salbe = be.entnehmeSalbe();
        if (!salbe.is(FyrMod.WUNDSALBE.get())) {
            helper.fail("Keine Wundsalbe in der Schale: " + salbe);
        }
        helper.succeed();
    }

    /**
     * Mehrere Stoffe werden in einem Durchgang gemahlen, jeder zu seinem Pulver.
     */
    @GameTest(template = "leer")
    public static void moerserMahltMehrereGleichzeitig(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);
        helper.setBlock(pos, FyrMod.MOERSER.get().defaultBlockState());

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        MoerserBlockEntity be = (MoerserBlockEntity) level.getBlockEntity(abs);

        be.fuegeHinzu(new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        be.fuegeHinzu(new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        be.fuegeHinzu(new ItemStack(FyrMod.GETROCKNETE_ALRAUNENWURZEL.get()));
        reibeImTakt(be, level, abs, 3);
        be.vollende(level, abs);

        // Each dried item yields one powder of its own kind within a radius of 3. Two leaves give
        // two sage powders and one root gives one mandrake powder.
        helper.assertItemEntityCountIs(FyrMod.SALBEIPULVER.get(), pos, 3.0, 2);
        helper.assertItemEntityCountIs(FyrMod.ALRAUNENPULVER.get(), pos, 3.0, 1);
        helper.succeed();
    }

    /**
     * Das Buendel entzuendet sich, brennt ab und hinterlaesst Asche.
     */
    @GameTest(template = "leer")
    public static void raeucherstaenderBrenntZuAsche(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);
        helper.setBlock(pos, FyrMod.RAEUCHERSTAENDER.get().defaultBlockState());

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        RaeucherstaenderBlockEntity be = (RaeucherstaenderBlockEntity) level.getBlockEntity(abs);

        // legeAuf and zuende report success as a boolean. A false result stops the test here.
        if (!be.legeAuf(new ItemStack(FyrMod.SEGENSRAUCH.get()))) {
            helper.fail("Buendel liess sich nicht auflegen");
        }
        if (!be.zuende(level, abs, level.getBlockState(abs))) {
            helper.fail("Buendel liess sich nicht anzuenden");
        }
        // Ten ticks past the configured burn time, so burning out does not depend on the exact
        // tick it ends on.
        int dauer = Config.BRENNDAUER.get() + 10;
        for (int i = 0; i < dauer; i++) {
            RaeucherstaenderBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
        }
        if (!be.hatAsche()) {
            helper.fail("Buendel ist nicht zu Asche abgebrannt");
        }
        ItemStack asche = be.raeumeAsche();
        if (!asche.is(FyrMod.ASCHE.get())) {
            helper.fail("Keine Asche erhalten: " + asche);
        }
        helper.succeed();
    }

    /**
     * Solange das Buendel brennt, ist sein Raum gesegnet:
     * Untote darin verlieren ihr Ziel. Nach dem Abbrennen erlischt der Segenskreis.
     */
    @GameTest(template = "leer")
    public static void segensrauchVertreibtUntote(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);
        helper.setBlock(pos, FyrMod.RAEUCHERSTAENDER.get().defaultBlockState());

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        RaeucherstaenderBlockEntity be = (RaeucherstaenderBlockEntity) level.getBlockEntity(abs);
        be.legeAuf(new ItemStack(FyrMod.SEGENSRAUCH.get()));
        be.zuende(level, abs, level.getBlockState(abs));

        Zombie zombie = helper.spawn(EntityType.ZOMBIE, pos.above());
        // The villager stands two blocks east, so the zombie has a target outside the stand's own
        // block.
        Villager opfer = helper.spawn(EntityType.VILLAGER, pos.east(2));
        zombie.setTarget(opfer);

        // Twenty ticks let the burning stand register its circle and act on the zombie before the
        // checks.
        for (int i = 0; i < 20; i++) {
            RaeucherstaenderBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
        }
        // The lookup uses the centre of the stand's own block, so the stand's position is inside
        // its circle.
        if (!RaeucherstaenderBlockEntity.istImSegenskreis(level, net.minecraft.world.phys.Vec3.atCenterOf(abs))) {
            helper.fail("Segenskreis ist nicht registriert");
        }
        if (zombie.getTarget() != null) {
            helper.fail("Zombie hat sein Ziel im Segenskreis behalten");
        }
        // Same margin as the burn test. The circle must be gone once the bundle has burned out.
        int dauer = Config.BRENNDAUER.get() + 10;
        for (int i = 0; i < dauer; i++) {
            RaeucherstaenderBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
        }
        if (RaeucherstaenderBlockEntity.istImSegenskreis(level, net.minecraft.world.phys.Vec3.atCenterOf(abs))) {
            helper.fail("Segenskreis erlischt nicht nach dem Abbrennen");
        }
        helper.succeed();
    }

    /**
     * Erst nach der vollen Trocknungsdauer ist das Kraut getrocknet.
     */
    @GameTest(template = "leer")
    public static void trockengestellTrocknet(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);
        helper.setBlock(pos, FyrMod.TROCKENGESTELL.get().defaultBlockState());

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        TrockengestellBlockEntity be = (TrockengestellBlockEntity) level.getBlockEntity(abs);
        be.haengeAuf(new ItemStack(FyrMod.SALBEIBLAETTER.get()));

        // Weltuhr vorspulen und das Gestell ticken lassen.
        level.setDayTime(level.getDayTime() + Config.TROCKNUNGSDAUER.get() + 10);
        TrockengestellBlockEntity.schritt(level, be);

        ItemStack heraus = be.abnehmen();
        if (!heraus.is(FyrMod.GETROCKNETE_SALBEIBLAETTER.get())) {
            helper.fail("Kraut ist nicht getrocknet: " + heraus);
        }
        helper.succeed();
    }

    /**
     * Das Gestell sieht von selbst nach dem Kraut, ohne dass es dazu
     * angeklickt werden muss, und richtet sich dabei nach der Weltzeit.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void trockengestellTicktUndFolgtDerWeltuhr(GameTestHelper helper) {
        BlockPos decke = new BlockPos(2, 3, 2);
        BlockPos pos = decke.below();
        helper.setBlock(decke, Blocks.STONE);
        helper.setBlock(pos, FyrMod.TROCKENGESTELL.get().defaultBlockState());

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        TrockengestellBlockEntity be = (TrockengestellBlockEntity) level.getBlockEntity(abs);
        be.haengeAuf(0, new ItemStack(FyrMod.SALBEIBLAETTER.get()));
        // A freshly hung herb must report zero progress before the clock is moved.
        if (be.fortschritt(level, 0) != 0) {
            helper.fail("Frisch aufgehaengt ist der Fortschritt nicht null");
        }

        // Die Uhr des Servers vorspulen und darauf vertrauen, dass das Gestell das merkt.
        level.setDayTime(level.getDayTime() + Config.TROCKNUNGSDAUER.get() + 5);
        // No schritt call is made here. The rack can only become finished through its own ticking
        // within these 30 ticks. The 200-tick timeout leaves room for that delay.
        helper.runAfterDelay(30, () -> {
            if (!be.istFertig(0)) {
                helper.fail("Das Gestell hat von allein nicht nachgesehen - nach dem Zeitsprung haengt das Kraut noch feucht");
            }
            helper.succeed();
        });
    }

    /**
     * Das Gestell haengt unter der Decke - ohne sie hinge es in der Luft.
     */
    @GameTest(template = "leer")
    public static void trockengestellHaengtUnterDerDecke(GameTestHelper helper) {
        BlockPos decke = new BlockPos(2, 3, 2);
        BlockPos pos = decke.below();
        helper.setBlock(decke, Blocks.STONE);
        helper.setBlock(pos, FyrMod.TROCKENGESTELL.get().defaultBlockState());
        if (!helper.getBlockState(pos).is(FyrMod.TROCKENGESTELL.get())) {
            helper.fail("Unter Stein haelt das Gestell nicht");
        }
        helper.setBlock(decke, Blocks.AIR);
        // The rack must disappear once the block above it is gone. succeedWhen waits for the
        // update.
        helper.succeedWhen(() -> helper.assertBlockNotPresent(FyrMod.TROCKENGESTELL.get(), pos));
    }

    /**
     * Drei Plaetze, jeder nimmt ein Kraut, trocknet es und gibt es einmal wieder her.
     */
    @GameTest(template = "leer")
    public static void trockengestellHatDreiPlaetze(GameTestHelper helper) {
        BlockPos decke = new BlockPos(2, 3, 2);
        BlockPos pos = decke.below();
        helper.setBlock(decke, Blocks.STONE);
        helper.setBlock(pos, FyrMod.TROCKENGESTELL.get().defaultBlockState());

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        TrockengestellBlockEntity be = (TrockengestellBlockEntity) level.getBlockEntity(abs);
        ItemStack kraut = new ItemStack(FyrMod.SALBEIBLAETTER.get());

        if (!be.haengeAuf(2, kraut)) {
            helper.fail("Der dritte Platz nimmt nichts an");
        }
        if (be.haengeAuf(2, kraut)) {
            helper.fail("Ein belegter Platz nimmt ein zweites Kraut an");
        }
        if (!be.haengeAuf(0, kraut) || !be.haengeAuf(1, kraut)) {
            helper.fail("Die anderen beiden Plaetze bleiben frei");
        }
        // Without an index, haengeAuf looks for any free place. With all three taken, it must
        // return false.
        if (be.haengeAuf(kraut)) {
            helper.fail("Ein viertes Kraut findet noch Platz - es sind drei");
        }

        long dauer = Config.TROCKNUNGSDAUER.get();
        // Drying is measured against the world's day time, not counted ticks. One schritt after
        // the clock jump is enough to evaluate it.
        level.setDayTime(level.getDayTime() + dauer / 2);
        TrockengestellBlockEntity.schritt(level, be);
        if (be.istFertig(0)) {
            helper.fail("Nach der halben Zeit ist es schon trocken");
        }
        if (be.fortschritt(level, 0) == 0) {
            helper.fail("Die halbe Zeit zaehlt gar nicht");
        }

        // Together the two jumps cover the full duration plus 20, minus what integer halving
        // loses. For example, with a duration of 1001 the jumps are 500 and 520, for 1020 in
        // total. That is still past 1001.
        level.setDayTime(level.getDayTime() + dauer / 2 + 20);
        TrockengestellBlockEntity.schritt(level, be);
        if (!be.istFertig(0)) {
            helper.fail("Nach der vollen Zeit ist es nicht trocken");
        }
        if (!be.abnehmen(0).is(FyrMod.GETROCKNETE_SALBEIBLAETTER.get())) {
            helper.fail("Platz null gibt nicht sein getrocknetes Kraut");
        }
        if (!be.abnehmen(1).is(FyrMod.GETROCKNETE_SALBEIBLAETTER.get())) {
            helper.fail("Platz eins gibt nicht sein getrocknetes Kraut");
        }
        if (!be.abnehmen(2).is(FyrMod.GETROCKNETE_SALBEIBLAETTER.get())) {
            helper.fail("Platz zwei gibt nicht sein getrocknetes Kraut");
        }
        // A place that has already been emptied must return an empty stack.
        if (!be.abnehmen(0).isEmpty()) {
            helper.fail("Ein abgeraeumter Platz gibt ein zweites Mal etwas her");
        }
        helper.succeed();
    }

    /**
     * Die Kreide waehlt ihre Form nach der Stelle, an der die Flaeche getroffen wird:
     * in der Mitte ein Kreis, sonst ein Pfeil in die Richtung des getroffenen Randes.
     */
    @GameTest(template = "leer")
    public static void kreideZeichnetNachHimmelsrichtung(GameTestHelper helper) {
        BlockPos block = new BlockPos(10, 5, 10);
        Direction oben = Direction.UP;
        // The centre of the block's top face, since the block spans y 5 to 6. In Minecraft, north
        // is negative z and east is positive x. Each offset of 0.4 moves toward one edge.
        Vec3 mitte = new Vec3(10.5, 6.0, 10.5);

        if (KreideItem.form(mitte, block, oben) != KreidezeichenBlock.Form.KREIS) {
            helper.fail("Die Mitte ist kein Kreis");
        }
        if (KreideItem.form(mitte.add(0, 0, -0.4), block, oben) != KreidezeichenBlock.Form.NORD) {
            helper.fail("Im Norden des Blocks zeigt der Pfeil nicht nach Norden");
        }
        if (KreideItem.form(mitte.add(0.4, 0, 0), block, oben) != KreidezeichenBlock.Form.OST) {
            helper.fail("Im Osten zeigt der Pfeil nicht nach Osten");
        }
        if (KreideItem.form(mitte.add(0, 0, 0.4), block, oben) != KreidezeichenBlock.Form.SUED) {
            helper.fail("Im Sueden zeigt der Pfeil nicht nach Sueden");
        }
        if (KreideItem.form(mitte.add(-0.4, 0, 0), block, oben) != KreidezeichenBlock.Form.WEST) {
            helper.fail("Im Westen zeigt der Pfeil nicht nach Westen");
        }

        // An der Wand zeigt der obere Rand nach Norden, der untere nach Sueden.
        Direction seite = Direction.SOUTH;
        // The centre of the block's south face at z 11. On a wall, the upper edge maps to NORD and
        // the lower edge to SUED.
        Vec3 flaeche = new Vec3(10.5, 5.5, 11.0);
        if (KreideItem.form(flaeche.add(0, 0.4, 0), block, seite) != KreidezeichenBlock.Form.NORD) {
            helper.fail("Oben an der Wand zeigt der Pfeil nicht nach oben");
        }
        if (KreideItem.form(flaeche.add(0, -0.4, 0), block, seite) != KreidezeichenBlock.Form.SUED) {
            helper.fail("Unten an der Wand zeigt der Pfeil nicht nach unten");
        }

        // Der Besen wischt Kreide schnell weg, Stein aber nicht schneller als die Hand.
        ItemStack besen = new ItemStack(FyrMod.BESEN.get());
        if (besen.getDestroySpeed(FyrMod.KREIDEZEICHEN.get().defaultBlockState()) <= 10F) {
            helper.fail("Der Besen wischt das Kreidezeichen nicht schneller");
        }
        // One is the destroy speed an item has on a block it is not suited for. The broom must not
        // exceed it on stone.
        if (besen.getDestroySpeed(net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()) != 1F) {
            helper.fail("Der Besen taugt ploetzlich fuer Stein");
        }

        // An einer senkrechten Wand haelt das Zeichen, bis die Wand entfernt wird.
        helper.setBlock(new BlockPos(2, 2, 2), net.minecraft.world.level.block.Blocks.STONE);
        net.minecraft.world.level.block.state.BlockState anDerWand = FyrMod.KREIDEZEICHEN.get()
                .defaultBlockState().setValue(KreidezeichenBlock.FLAECHE, Direction.NORTH);
        // With its face set to NORTH, the chalk at z 1 rests on the stone at z 2. Removing that
        // stone must remove the chalk.
        helper.setBlock(new BlockPos(2, 2, 1), anDerWand);
        if (!helper.getBlockState(new BlockPos(2, 2, 1)).is(FyrMod.KREIDEZEICHEN.get())) {
            helper.fail("An der Wand haelt die Kreide nicht");
        }
        helper.setBlock(new BlockPos(2, 2, 2), net.minecraft.world.level.block.Blocks.AIR);
        // succeedWhen retries every tick until the assertion holds or the test times out. This
        // gives the block update time to drop the chalk.
        helper.succeedWhen(() -> helper.assertBlockNotPresent(FyrMod.KREIDEZEICHEN.get(),
                new BlockPos(2, 2, 1)));
    }

    /**
     * Jede Kreideflaeche liegt direkt am Block, den sie bemalt, hat zwei Seiten
     * und eine gespiegelte Unterseite. An der Decke ist die Drehung der Pfeile
     * gegenueber dem Boden gespiegelt.
     */
    @GameTest(template = "leer")
    public static void kreidezeichenLiegtAmBemaltenBlock(GameTestHelper helper) {
        record Lage(String flaeche, String achse, double wert) {}
        List<Lage> erwartet = List.of(
                new Lage("up", "y", 0.02),
                new Lage("down", "y", 15.98),
                new Lage("north", "z", 15.98),
                new Lage("south", "z", 0.02),
                new Lage("west", "x", 15.98),
                new Lage("east", "x", 0.02));

        for (Lage lage : erwartet) {
            String datei = "/assets/fyr/models/block/kreide_kreis_" + lage.flaeche() + ".json";
            JsonObject modell;
            try (InputStream strom = FyrGameTests.class.getResourceAsStream(datei)) {
                if (strom == null) {
                    helper.fail("Das Modell fehlt: " + datei);
                    // The compiler cannot see that fail ends the method. Without this return,
                    // modell would not be definitely assigned after the try block. The same
                    // applies to the return in the catch.
                    return;
                }
                modell = JsonParser.parseReader(
                        new InputStreamReader(strom, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                helper.fail("Das Modell laesst sich nicht lesen: " + datei + " (" + e + ")");
                return;
            }

            // Only the first model element is checked. The plane is expected to be that element.
            JsonObject element = modell.getAsJsonArray("elements").get(0).getAsJsonObject();
            // Maps the axis letter to its index in the from and to arrays. Any letter other than x
            // or y is treated as z.
            int i = switch (lage.achse()) { case "x" -> 0; case "y" -> 1; default -> 2; };
            double von = element.getAsJsonArray("from").get(i).getAsDouble();
            double bis = element.getAsJsonArray("to").get(i).getAsDouble();
            // Both from and to must lie on the expected value within 0.001, so the chalk is a flat
            // plane with no thickness. The values 0.02 and 15.98 sit just inside the chalk's own
            // cell, against the boundary it shares with the painted block.
            if (Math.abs(von - lage.wert()) > 0.001 || Math.abs(bis - lage.wert()) > 0.001) {
                helper.fail(String.format("Flaeche %s: die Ebene liegt bei %s=%.2f..%.2f, "
                        + "gehoert aber auf %.2f", lage.flaeche(), lage.achse(), von, bis, lage.wert()));
            }

            // Eine Ebene mit nur einer Seite waere von hinten durch das Backface-Culling unsichtbar.
            JsonObject faces = element.getAsJsonObject("faces");
            if (faces.size() != 2) {
                helper.fail("Flaeche " + lage.flaeche() + " hat " + faces.size() + " Seiten - "
                        + "eine einzelne verschluckt das Backface-Culling");
            }
            if (faces.has("down")) {
                JsonArray uv = faces.getAsJsonObject("down").getAsJsonArray("uv");
                // A mirrored down side has its first v coordinate greater than its second, as in a
                // uv of [0, 16, 16, 0]. Equal values also count as not mirrored.
                if (uv.get(1).getAsInt() <= uv.get(3).getAsInt()) {
                    helper.fail("Die down-Seite von " + lage.flaeche() + " hat nicht gespiegelte UV: " + uv);
                }
            }
        }

        for (String form : List.of("nord", "ost", "sued", "west")) {
            int amBoden = drehungVon("kreide_" + form + "_up.json", "up", helper);
            int anDerDecke = drehungVon("kreide_" + form + "_down.json", "down", helper);
            // The ceiling rotation must be the floor rotation mirrored. For example, 90 degrees on
            // the floor expects 270 on the ceiling. The modulo maps a floor value of 0 to 0 rather
            // than 360.
            int sollDrehung = (360 - amBoden) % 360;
            if (anDerDecke != sollDrehung) {
                helper.fail(String.format("Form %s: am Boden %d Grad, an der Decke %d - erwartet %d",
                        form, amBoden, anDerDecke, sollDrehung));
            }
        }
        helper.succeed();
    }

}
