package com.norvifen;
import com.norvifen.block.EsssteinBlock;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.entity.BesenEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.LehmgolemEntity;
import com.norvifen.worldgen.WildbaumFeature;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix off, templates are looked up as fyr:leer and fyr:weit, without the class name in
 * front.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Der Besitzer baut den Golem im Schleichen ab - der Golemkern
     * zerbricht dabei und bleibt nicht liegen.
     */
    @GameTest(template = "leer")
    public static void derAbbauZerbrichtDenKern(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LehmgolemEntity golem = FyrMod.LEHMGOLEM.get().create(level);
        golem.moveTo(helper.absolutePos(new BlockPos(2, 1, 2)).getCenter());
        level.addFreshEntity(golem);

        ServerPlayer besitzer = helper.makeMockServerPlayerInLevel();
        golem.setzeBesitzer(besitzer.getUUID());
        // The owner must be sneaking, or the hit does not count as taking the golem down.
        besitzer.setShiftKeyDown(true);
        golem.hurt(level.damageSources().playerAttack(besitzer), 1);

        if (!golem.isRemoved()) {
            helper.fail("Der Besitzer konnte ihn nicht abbauen");
            return;
        }
        // This searches a 9x9x9 box, one block grown by 4 in every direction, around the golem's
        // spot.
        boolean kern = level.getEntitiesOfClass(ItemEntity.class,
            new AABB(helper.absolutePos(new BlockPos(2, 1, 2))).inflate(4))
            .stream().anyMatch(e -> e.getItem().is(FyrMod.GOLEMKERN.get()));
        if (kern) {
            helper.fail("Beim Abbauen liegt ein Golemkern - er sollte zerbrechen");
            return;
        }
        helper.succeed();
    }

    /** Im Sprint fliegt der Besen doppelt so schnell wie gewoehnlich. */
    @GameTest(template = "leer")
    public static void derBesenSprintetDoppeltSoSchnell(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer reiter = helper.makeMockServerPlayerInLevel();
        BesenEntity besen = FyrMod.BESEN_WESEN.get().create(level);
        besen.moveTo(helper.absoluteVec(new Vec3(4, 3, 4)));
        // No block collision can slow the broom while the velocity builds up.
        besen.noPhysics = true;
        level.addFreshEntity(besen);
        // The rider is placed on the broom before mounting. startRiding is forced with true.
        reiter.setPos(besen.position());
        if (!reiter.startRiding(besen, true)) {
            helper.fail("Der Reiter sitzt nicht auf");
            return;
        }
        // Fixed yaw and pitch give both runs the same heading for the forward input (0, 0, 1).
        reiter.setYRot(0);
        reiter.setXRot(0);
        double gewoehnlich = endgeschwindigkeit(besen, reiter, false);
        double sprint = endgeschwindigkeit(besen, reiter, true);
        // This guards the division below. A broom that hardly moves would give a meaningless
        // ratio.
        if (gewoehnlich <= 0.01) {
            helper.fail("Der Besen bewegt sich nicht: " + gewoehnlich);
            return;
        }
        double faktor = sprint / gewoehnlich;
        // This accepts twice the speed within 10 percent, so 1.8 to 2.2.
        if (faktor < 1.8 || faktor > 2.2) {
            helper.fail("Der Sprint ist das " + faktor + "-Fache statt das Doppelte ("
                + gewoehnlich + " -> " + sprint + ")");
            return;
        }
        reiter.stopRiding();
        besen.discard();
        helper.succeed();
    }

    private static double endgeschwindigkeit(BesenEntity besen, ServerPlayer reiter, boolean sprint) {
        // Only the rider's sprint flag differs between the two calls. The broom's speed has to
        // follow it.
        reiter.setSprinting(sprint);
        // Velocity is reset so the sprint run does not start from the speed left by the normal
        // run.
        besen.setDeltaMovement(Vec3.ZERO);
        Vec3 start = besen.position();
        // This runs 60 travel steps and puts the broom back each time. Only the built-up velocity
        // is measured, and the position never changes between the two runs.
        for (int i = 0; i < 60; i++) {
            besen.travel(new Vec3(0, 0, 1));
            // Der Besen bleibt am Startpunkt, nur die Geschwindigkeit baut sich auf
            besen.setPos(start);
        }
        return besen.getDeltaMovement().length();
    }

    /** Jedes Buch traegt seine Titelvignette. */
    @GameTest(template = "leer")
    public static void jedesBuchHatSeineVignette(GameTestHelper helper) {
        for (String pfad : buchDateien(helper)) {
            // Files in subfolders are not books of their own.
            if (pfad.contains("/")) continue;            // nur Dateien der obersten Ebene
            // This strips the ".json" suffix, so "x.json" becomes the id "x".
            String id = pfad.substring(0, pfad.length() - ".json".length());
            if ("kraeuterbuch".equals(id)) continue;     // das Kraeuterbuch braucht keine Vignette
            String bild = "/assets/fyr/textures/buch/skizzen/vignette_" + id + ".png";
            // The leading slash resolves the path from the classpath root, not from the package of
            // FyrMod.
            if (FyrMod.class.getResource(bild) == null) {
                helper.fail(id + ": keine Titelvignette " + bild);
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Der Weissdorn waechst durch Grasbueschel und unter fremdem Laub
     * hindurch bis auf die Erde, aber nicht auf Stein.
     */
    @GameTest(template = "leer")
    public static void derWildbaumWaechstDurchGrasUndLaub(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        WildbaumFeature feature = (WildbaumFeature) FyrMod.WEISSDORN_BAUM.get();

        // Grasdecke ueber der Erde
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(2, 2, 2), Blocks.SHORT_GRASS);
        // The tree is placed above the grass tuft at y = 2. The trunk is expected to take the
        // tuft's place and stand on the grass block.
        if (!pflanze(helper, feature, new BlockPos(2, 3, 2))) {
            helper.fail("Ueber einem Grasbueschel waechst kein Weissdorn");
            return;
        }
        // Der Stamm ersetzt das Grasbueschel
        if (!helper.getBlockState(new BlockPos(2, 2, 2))
                .is(FyrMod.WEISSDORN_HOLZ.stamm().get())) {
            helper.fail("Der Stamm steht nicht auf der Erde, sondern: "
                + helper.getBlockState(new BlockPos(2, 2, 2)));
            return;
        }
        // Unter fremdem Laub
        helper.setBlock(new BlockPos(6, 1, 6), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(6, 3, 6), Blocks.OAK_LEAVES);
        // Here the leaves are at y = 3 with air at y = 2. The trunk must reach past the leaves
        // down to y = 2.
        if (!pflanze(helper, feature, new BlockPos(6, 4, 6))) {
            helper.fail("Unter fremdem Laub waechst kein Weissdorn");
            return;
        }
        if (!helper.getBlockState(new BlockPos(6, 2, 6))
                .is(FyrMod.WEISSDORN_HOLZ.stamm().get())) {
            helper.fail("Unter dem Laub steht der Stamm nicht auf der Erde: "
                + helper.getBlockState(new BlockPos(6, 2, 6)));
            return;
        }
        // Auf Stein waechst nichts
        helper.setBlock(new BlockPos(2, 1, 6), Blocks.STONE);
        // Stone directly below the start, so place must return false.
        if (pflanze(helper, feature, new BlockPos(2, 2, 6))) {
            helper.fail("Auf Stein waechst ein Weissdorn");
            return;
        }
        helper.succeed();
    }

    private static boolean pflanze(GameTestHelper helper,
                                   Feature<NoneFeatureConfiguration> feature, BlockPos wo) {
        ServerLevel level = helper.getLevel();
        // The position is absolute. Callers pass test-relative positions.
        return feature.place(new FeaturePlaceContext<>(
            Optional.empty(), level, level.getChunkSource().getGenerator(), level.random,
            helper.absolutePos(wo), NoneFeatureConfiguration.INSTANCE));
    }

    /**
     * Der Lehmgolem schoepft vom Ufer aus, ohne ins Wasser zu treten,
     * fuellt den Kessel und schoepft ihn danach nicht wieder aus.
     */
    @GameTest(template = "weit", timeoutTicks = 600)
    public static void derLehmgolemHoltVomUferUndLaesstDenKesselVoll(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Festland mit Teich in der Ecke
        for (int x = 1; x <= 14; x++)
            for (int z = 1; z <= 14; z++)
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        // These replace four floor blocks (x 10–11, z 4–5) with water. The pond is level with the
        // floor, so the golem can stand at the edge.
        for (int x = 10; x <= 11; x++)
            for (int z = 4; z <= 5; z++)
                helper.setBlock(new BlockPos(x, 1, z), Blocks.WATER);
        BlockPos kessel = new BlockPos(4, 2, 4);
        helper.setBlock(kessel, Blocks.CAULDRON);

        LehmgolemEntity golem = FyrMod.LEHMGOLEM.get().create(level);
        // getCenter is half a block up. Subtracting 0.5 puts the golem's feet on the stone floor
        // at y = 1.
        golem.moveTo(helper.absolutePos(new BlockPos(7, 2, 7)).getCenter().add(0, -0.5, 0));
        level.addFreshEntity(golem);
        golem.setzeHeimat(helper.absolutePos(new BlockPos(7, 2, 7)));
        golem.setzeVoll(false);

        // Er muss sich unterwegs am Ufer halten, nicht ins Wasser treten
        boolean[] warImWasser = {false};
        // This records every tick the golem spends in water. The one-element array lets the lambda
        // change the flag.
        helper.onEachTick(() -> {
            if (golem.isInWaterOrBubble()) warImWasser[0] = true;
        });

        // The check runs at tick 500, inside the 600-tick timeout.
        helper.runAfterDelay(500, () -> {
            BlockState zustand = helper.getBlockState(kessel);
            // Full means a water cauldron at level 3. Any lower level counts as not full.
            if (!(zustand.is(Blocks.WATER_CAULDRON)
                    && zustand.getValue(LayeredCauldronBlock.LEVEL) == 3)) {
                helper.fail("Der Kessel ist nicht voll: " + zustand
                    + (warImWasser[0] ? " (war im Wasser)" : ""));
                return;
            }
            if (warImWasser[0]) {
                helper.fail("Er ist ins Wasser gelaufen, statt vom Ufer zu schoepfen");
                return;
            }
            // If he carries water after the cauldron is full, he must have scooped from it again.
            if (golem.traegtWasser()) {
                helper.fail("Er hat den vollen Kessel wieder ausgeschoepft");
                return;
            }
            helper.succeed();
        });
    }

    /** Die Kobold-Sperre haelt bis zum naechsten Tag, auch ueber die Nacht. */
    @GameTest(template = "leer")
    public static void koboldSperreHaeltBisZumNaechstenTag(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Player spieler = helper.makeMockPlayer(GameType.SURVIVAL);
        long alteZeit = level.getDayTime();
        try {
            // The lock compares day indices, dayTime / 24000. Here 86000 / 24000 = 3 with 14000
            // left over, so this is early night of day 3.
            level.setDayTime(86_000);   // zu Beginn der Nacht
            if (gesperrt(level, spieler)) {
                helper.fail("Ohne vorherigen Kontakt darf nichts sperren");
            }
            // This stores the current day index, 3, as if a contact had just happened.
            spieler.setData(FyrMod.ATT_LETZTER_TAG, level.getDayTime() / 24000L);
            if (!gesperrt(level, spieler)) {
                helper.fail("Nach dem Kontakt muss gesperrt sein");
            }
            // 94000 / 24000 is still 3 (22000 left over), so the same night must stay locked.
            level.setDayTime(94_000);   // spaet in derselben Nacht
            if (!gesperrt(level, spieler)) {
                helper.fail("Sperre haelt die Nacht nicht durch");
            }
            // 110000 / 24000 = 4, so the day index has moved on and the lock must be gone.
            level.setDayTime(110_000);  // neuer Tag, neue Nacht
            if (gesperrt(level, spieler)) {
                helper.fail("Am naechsten Tag muss die Sperre fallen");
            }
        } finally {
            // Day time is shared by the whole level. helper.fail throws, so the finally block
            // restores it even when a check fails.
            level.setDayTime(alteZeit);
        }
        helper.succeed();
    }

    private static boolean gesperrt(ServerLevel level, Player spieler) {
        return spieler.getData(FyrMod.ATT_LETZTER_TAG) == level.getDayTime() / 24000L;
    }

    /** Die Fae unterrichtet einmal und zieht dann; erzuernt unterrichtet sie nicht. */
    @GameTest(template = "leer")
    public static void faeUnterrichtetUndZieht(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        helper.setBlock(boden, Blocks.STONE);
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        FaeEntity fae = FaeEntity.rufe(level, spieler, helper.absolutePos(boden), 0);
        // helper.fail throws, so a null Fae never reaches the calls below.
        if (fae == null) {
            helper.fail("Fae liess sich nicht rufen");
        }
        if (fae.erzuernt()) {
            helper.fail("Sie beginnt nicht im Gespraech");
        }
        fae.unterrichte(spieler);
        if (spieler.getData(FyrMod.ATT_LEKTION) != 1) {
            helper.fail("Lektion wurde nicht verbucht: " + spieler.getData(FyrMod.ATT_LEKTION));
        }
        if (fae.isAlive()) {
            helper.fail("Sie bleibt nach der Lektion stehen");
        }

        // Erzuernt: schlagen, ohne zu unterrichten
        FaeEntity zweite = FaeEntity.rufe(level, spieler, helper.absolutePos(boden), 1);
        zweite.hurt(level.damageSources().playerAttack(spieler), 1);
        if (!zweite.erzuernt()) {
            helper.fail("Sie laesst sich schlagen, ohne zu erzuernen");
        }
        zweite.unterrichte(spieler);
        // The count must still be 1. An angry Fae must not book a second lesson.
        if (spieler.getData(FyrMod.ATT_LEKTION) != 1) {
            helper.fail("Eine erzuernte Fae unterrichtet trotzdem");
        }
        zweite.discard();
        helper.succeed();
    }

    /**
     * Erst der sechste Stein schliesst das 2x3-Rechteck: dann haengen
     * alle Steine am Altar, und genau einer ist die Mitte.
     */
    @GameTest(template = "leer")
    public static void ritualsteinErkenntRechteck(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Fuenf Steine, noch ist nichts verbunden
        for (int x = 0; x < 2; x++) for (int z = 0; z < 3; z++) {
            if (x == 1 && z == 2) continue;
            helper.setBlock(new BlockPos(1 + x, 1, 1 + z), FyrMod.RITUALSTEIN.get());
        }
        for (int x = 0; x < 2; x++) for (int z = 0; z < 3; z++) {
            if (x == 1 && z == 2) continue;
            BlockState st = level.getBlockState(helper.absolutePos(new BlockPos(1 + x, 1, 1 + z)));
            if (RitualsteinBlock.verbunden(st)) {
                helper.fail("Fuenf Steine haengen schon zusammen");
            }
        }
        helper.setBlock(new BlockPos(2, 1, 3), FyrMod.RITUALSTEIN.get());

        int mitten = 0;
        for (int x = 0; x < 2; x++) for (int z = 0; z < 3; z++) {
            BlockState st = level.getBlockState(helper.absolutePos(new BlockPos(1 + x, 1, 1 + z)));
            if (!RitualsteinBlock.verbunden(st)) {
                helper.fail("Stein " + x + "/" + z + " haengt nicht am Altar");
            }
            // Every stone must be connected, but only one may carry MITTE.
            if (st.getValue(RitualsteinBlock.MITTE)) mitten++;
        }
        if (mitten != 1) {
            helper.fail("Ein Altar hat " + mitten + " Mitten statt einer");
        }
        helper.succeed();
    }

    /**
     * Eine neue Spalte neben einem fertigen Altar haengt sich nicht an
     * ihn, und der Altar behaelt seine Seiten und seine Mitte. Wird die
     * alte Westspalte abgebaut, bilden die uebrigen Steine einen neuen
     * Altar mit genau einer Mitte.
     */
    @GameTest(template = "leer", timeoutTicks = 60)
    public static void dreiSteineNebenDemAltarStehlenIhmKeineSeite(GameTestHelper helper) {
        for (int x = 0; x < 2; x++) for (int z = 0; z < 3; z++) {
            helper.setBlock(new BlockPos(1 + x, 1, 1 + z), FyrMod.RITUALSTEIN.get());
        }
        for (int z = 0; z < 3; z++) {
            helper.setBlock(new BlockPos(3, 1, 1 + z), FyrMod.RITUALSTEIN.get());
        }
        for (int z = 0; z < 3; z++) {
            if (RitualsteinBlock.verbunden(helper.getBlockState(new BlockPos(3, 1, 1 + z)))) {
                helper.fail("Die neue Spalte haengt am fertigen Altar (z=" + z + ")");
                return;
            }
            if (helper.getBlockState(new BlockPos(2, 1, 1 + z)).getValue(RitualsteinBlock.OST)) {
                helper.fail("Der Altar verbindet sich nach Osten mit der neuen Spalte (z=" + z + ")");
                return;
            }
        }
        // The finished altar keeps its middle flag on the west-column stone at (1, 1, 2).
        if (!helper.getBlockState(new BlockPos(1, 1, 2)).getValue(RitualsteinBlock.MITTE)) {
            helper.fail("Der Altar hat seine Mitte verloren");
            return;
        }
        // Die Westspalte abbauen; die uebrigen Steine sollen einen neuen Altar bilden
        for (int z = 0; z < 3; z++) {
            // Removing x = 1 leaves columns x = 2 and x = 3, again a 2x3 rectangle.
            helper.setBlock(new BlockPos(1, 1, 1 + z), Blocks.AIR);
        }
        // The new altar is only checked 3 ticks after the removal. It does not have to form in the
        // same tick.
        helper.runAfterDelay(3, () -> {
            int mitten = 0;
            for (int x = 2; x <= 3; x++) for (int z = 1; z <= 3; z++) {
                BlockState st = helper.getBlockState(new BlockPos(x, 1, z));
                if (!RitualsteinBlock.verbunden(st)) {
                    helper.fail("Nach dem Abbau bildet sich kein neuer Altar (" + x + "/" + z + ")");
                    return;
                }
                if (st.getValue(RitualsteinBlock.MITTE)) mitten++;
            }
            if (mitten != 1) {
                helper.fail("Der neue Altar hat " + mitten + " Mitten");
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Zwei neue Steine neben einer fertigen Esse haengen sich nicht an
     * sie, und die Esse behaelt ihre Ostseite. Wird die alte Westspalte
     * abgebaut, bildet sich aus den uebrigen Steinen eine neue Esse.
     */
    @GameTest(template = "leer")
    public static void zweiSteineNebenDerEsseStehlenIhrKeineSeite(GameTestHelper helper) {
        setzeEsse(helper, 1, 2, 1);
        helper.setBlock(new BlockPos(3, 2, 1), FyrMod.ESSSTEIN.get());
        helper.setBlock(new BlockPos(3, 2, 2), FyrMod.ESSSTEIN.get());

        var ecke = EsssteinBlock.ECKE;
        for (int z = 1; z <= 2; z++) {
            if (helper.getBlockState(new BlockPos(3, 2, z)).getValue(ecke) != EsssteinBlock.Ecke.ALLEIN) {
                helper.fail("Der neue Stein bei z=" + z + " haengt an der fertigen Esse");
                return;
            }
        }
        // North is the smaller z. The east column of the Esse at x = 2 must stay NORDOST at z = 1
        // and SUEDOST at z = 2.
        if (helper.getBlockState(new BlockPos(2, 2, 1)).getValue(ecke) != EsssteinBlock.Ecke.NORDOST
                || helper.getBlockState(new BlockPos(2, 2, 2)).getValue(ecke) != EsssteinBlock.Ecke.SUEDOST) {
            helper.fail("Die Esse hat ihre Ostseite an die neuen Steine verloren");
            return;
        }

        // Die Westspalte abbauen
        helper.setBlock(new BlockPos(1, 2, 1), Blocks.AIR);
        helper.setBlock(new BlockPos(1, 2, 2), Blocks.AIR);
        // Here, unlike the altar, the new Esse from x = 2 and x = 3 is checked right away, without
        // waiting any ticks.
        if (helper.getBlockState(new BlockPos(2, 2, 1)).getValue(ecke) != EsssteinBlock.Ecke.NORDWEST
                || helper.getBlockState(new BlockPos(3, 2, 2)).getValue(ecke) != EsssteinBlock.Ecke.SUEDOST) {
            helper.fail("Nach dem Abbau bildet sich keine neue Esse");
            return;
        }
        helper.succeed();
    }

    /** Bildet einen 2x3-Altar und prueft an jedem Stein die vier Seiten. */
    @GameTest(template = "leer")
    public static void altarSetztDieNachbarnRichtig(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        for (int x = 0; x < 2; x++) for (int z = 0; z < 3; z++) {
            helper.setBlock(new BlockPos(1 + x, 1, 1 + z), FyrMod.RITUALSTEIN.get());
        }
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                BlockState st = level.getBlockState(
                    helper.absolutePos(new BlockPos(1 + x, 1, 1 + z)));
                // A side is set only where the rectangle has a neighbour. The corner stone x = 0,
                // z = 0 has only OST and SUED.
                pruefeSeite(helper, st, RitualsteinBlock.WEST, x > 0, x, z, "West");
                pruefeSeite(helper, st, RitualsteinBlock.OST, x < 1, x, z, "Ost");
                pruefeSeite(helper, st, RitualsteinBlock.NORD, z > 0, x, z, "Nord");
                pruefeSeite(helper, st, RitualsteinBlock.SUED, z < 2, x, z, "Sued");
            }
        }
        helper.succeed();
    }

    private static void pruefeSeite(GameTestHelper helper, BlockState st,
                                    BooleanProperty p,
                                    boolean erwartet, int x, int z, String name) {
        if (st.getValue(p) != erwartet) {
            helper.fail("Stein " + x + "/" + z + ": " + name + " ist "
                + st.getValue(p) + ", erwartet " + erwartet);
        }
    }

    /** Fehlt ein Stein des Rechtecks, haengt der Altar nicht mehr zusammen. */
    @GameTest(template = "leer")
    public static void ritualsteinZerfaelltWiederOhneStein(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        for (int x = 0; x < 2; x++) for (int z = 0; z < 3; z++) {
            helper.setBlock(new BlockPos(1 + x, 1, 1 + z), FyrMod.RITUALSTEIN.get());
        }
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.AIR);

        for (int x = 0; x < 2; x++) for (int z = 0; z < 3; z++) {
            BlockPos abs = helper.absolutePos(new BlockPos(1 + x, 1, 1 + z));
            BlockState st = level.getBlockState(abs);
            // The removed corner is air now, so only the remaining Ritualstein blocks are checked.
            if (st.is(FyrMod.RITUALSTEIN.get()) && RitualsteinBlock.verbunden(st)) {
                helper.fail("Ein zerbrochener Altar haengt noch zusammen");
            }
        }
        helper.succeed();
    }

    /**
     * Ein leerer Altar gibt nichts ab; Laub ringsum laedt ihn, aber nie
     * ueber seine Kapazitaet hinaus.
     */
    @GameTest(template = "leer")
    public static void altarSammeltUndInfundiert(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        for (int x = 0; x < 2; x++) for (int z = 0; z < 3; z++) {
            helper.setBlock(new BlockPos(1 + x, 1, 1 + z), FyrMod.RITUALSTEIN.get());
        }
        BlockPos mitte = sucheMitte(helper, level, 1, 1);
        if (mitte == null) {
            helper.fail("Der Altar hat keine Mitte");
            return;
        }
        if (!(level.getBlockEntity(mitte) instanceof RitualsteinBlockEntity altar)) {
            helper.fail("Die Mitte hat keine BlockEntity");
            return;
        }

        // An empty altar must refuse to give out 20.
        if (altar.nimm(20)) {
            helper.fail("Ein leerer Altar gibt Fyr ab");
        }

        // This lays a 5x5 layer of leaves at y = 3, two blocks above the altar at y = 1, covering
        // it with a margin of one block.
        for (int x = 0; x < 5; x++) for (int z = 0; z < 5; z++) {
            helper.setBlock(new BlockPos(x, 3, z), Blocks.OAK_LEAVES);
        }
        // The tick is called directly 400 times instead of waiting 400 game ticks.
        for (int i = 0; i < 400; i++) {
            RitualsteinBlockEntity.tick(level, mitte, altar);
        }
        if (altar.ladung() <= 0) {
            helper.fail("Der Altar sammelt kein Fyr trotz Natur ringsum");
        }
        // Charge may reach the capacity but never go above it.
        if (altar.ladung() > altar.kapazitaet()) {
            helper.fail("Der Altar haelt mehr, als er fasst");
        }
        helper.succeed();
    }
}
