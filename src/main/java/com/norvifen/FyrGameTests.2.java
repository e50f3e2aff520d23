package com.norvifen;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.block.entity.RabennestBlockEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.entity.RabeEntity;
import com.norvifen.item.BriefItem;
import com.norvifen.post.Eulenpost;
import com.norvifen.post.Postverzeichnis;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix switched off, the templates "leer" and "weit" are looked up under these names,
 * not with the class name in front.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Die `rotation` einer Flaeche aus einer Block-Modelldatei, 0 wenn keine gesetzt ist. */
    private static int drehungVon(String datei, String seite, GameTestHelper helper) {
        try (InputStream strom = FyrGameTests.class.getResourceAsStream(
                "/assets/fyr/models/block/" + datei)) {
            if (strom == null) {
                helper.fail("Das Modell fehlt: " + datei);
                return 0;
            }
            var leser = new InputStreamReader(strom, StandardCharsets.UTF_8);
            var modell = JsonParser.parseReader(leser).getAsJsonObject();
            // Only the first element of the model is read. A missing element or face raises an
            // exception and ends up in the catch.
            var face = modell.getAsJsonArray("elements").get(0).getAsJsonObject()
                    .getAsJsonObject("faces").getAsJsonObject(seite);
            // Without a "rotation" entry the face counts as unrotated.
            return face.has("rotation") ? face.get("rotation").getAsInt() : 0;
        } catch (Exception e) {
            helper.fail("Das Modell laesst sich nicht lesen: " + datei + " (" + e + ")");
            return 0;
        }
    }

    @GameTest(template = "leer", timeoutTicks = 400)
    public static void euleSuchtAmTagEinenAst(GameTestHelper helper) {
        var level = helper.getLevel();
        BlockPos fuss = new BlockPos(6, 1, 6);
        // Ein Stamm mit einer Krone aus Laub.
        for (int i = 0; i < 4; i++) {
            helper.setBlock(fuss.above(i), Blocks.OAK_LOG);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.setBlock(fuss.offset(dx, 4, dz), Blocks.OAK_LEAVES);
            }
        }
        // The stone under the spawn point keeps the owl from standing on a branch at the start.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        EuleEntity eule = helper.spawn(FyrMod.EULE.get(), new BlockPos(2, 2, 2));

        if (eule.aufAst()) {
            helper.fail("Sie sitzt schon auf einem Ast, bevor es losgeht");
        }
        BlockPos wipfel = eule.baumwipfel(12);
        if (wipfel == null) {
            helper.fail("Sie findet den Baum nebenan nicht");
            return;
        }
        var stand = level.getBlockState(wipfel);
        // Both leaves and logs count as a treetop.
        if (!stand.is(BlockTags.LEAVES) && !stand.is(BlockTags.LOGS)) {
            helper.fail("Der gefundene Wipfel ist gar kein Baum: " + stand);
        }
        helper.succeed();
    }

    /**
     * setDayTime changes the clock of the whole level, so this test runs in its own batch
     * "weltuhr" and not together with the default batch.
     */
    @GameTest(template = "weit", timeoutTicks = 2400, batch = "weltuhr")
    public static void rabennestAusflugBringtGlitzer(GameTestHelper helper) {
        var level = helper.getLevel();
        helper.setBlock(new BlockPos(8, 1, 8), Blocks.STONE);
        BlockPos nest = new BlockPos(8, 2, 8);
        helper.setBlock(nest, FyrMod.RABENNEST.get());
        BlockPos abs = helper.absolutePos(nest);
        RabennestBlockEntity be = (RabennestBlockEntity) level.getBlockEntity(abs);

        // Ein Baum neben dem Nest.
        for (int i = 0; i < 4; i++) {
            helper.setBlock(new BlockPos(3, 1 + i, 8), Blocks.OAK_LOG);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                helper.setBlock(new BlockPos(3 + dx, 5, 8 + dz), Blocks.OAK_LEAVES);
            }
        }

        var hexe = helper.makeMockServerPlayerInLevel();
        hexe.setPos(abs.getX() + 2.5, abs.getY(), abs.getZ() + 0.5);

        RabeEntity rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(8, 2, 9));
        // Pumpkin seeds must count as food, gold nuggets must not.
        if (!rabe.isFood(new ItemStack(Items.PUMPKIN_SEEDS))
                || rabe.isFood(new ItemStack(Items.GOLD_NUGGET))) {
            helper.fail("Gezaehmt wird mit Kuerbiskernen, nicht mit Nuggets");
        }
        // Order: tame, move into the nest, then let the nest remember the UUID. The check below
        // needs both sides to agree.
        rabe.tame(hexe);
        rabe.zieheInsNest(abs);
        be.setzeRaben(rabe.getUUID());
        if (rabe.zustand() != RabeEntity.Zustand.NEST_HEIM
                || be.rabe(level) != rabe) {
            helper.fail("Der Rabe wohnt nicht im Nest");
        }
        // Frisch bezogen ist der erste Ausflug erst nach einem Tag faellig.
        if (rabe.fundFaellig() < level.getDayTime() + 24000L - 5) {
            helper.fail("Der erste Ausflug braucht keinen Tag: "
                    + (rabe.fundFaellig() - level.getDayTime()));
        }

        // Precondition: without open sky at the start, the plank and roof checks below would prove
        // nothing.
        if (!RabeEntity.himmelFrei(level, abs)) {
            helper.fail("Der Himmel ueber dem Nest gilt nicht als frei");
        }

        // Eine einzelne Planke ueber dem Nest versperrt den Himmel noch nicht.
        BlockPos einzeln = new BlockPos(8, 6, 8);
        helper.setBlock(einzeln, Blocks.OAK_PLANKS);
        if (!RabeEntity.himmelFrei(level, abs)) {
            helper.fail("Eine einzelne Planke haelt ihn schon fest");
        }
        helper.setBlock(einzeln, Blocks.AIR);

        // Ein geschlossenes Dach ueber dem Nest.
        int weit = 3;
        // The positions are kept so that exactly this roof can be torn down again later.
        List<BlockPos> dach = new ArrayList<>();
        for (int dx = -weit - 1; dx <= weit + 1; dx++) {
            for (int dz = -weit - 1; dz <= weit + 1; dz++) {
                BlockPos p = new BlockPos(8 + dx, 6, 8 + dz);
                dach.add(p);
                helper.setBlock(p, Blocks.OAK_PLANKS);
            }
        }
        if (RabeEntity.himmelFrei(level, abs)) {
            helper.fail("Ein geschlossenes Dach ueber dem Nest gilt als freier Himmel");
        }
        // Ist der Tag schon zu weit, wird die Uhr auf den naechsten Morgen vorgestellt.
        long uhr = level.getDayTime();
        // A day has 24000 ticks. Example: uhr 33000 is 9000 into its day, which is at least 7600,
        // so the clock moves to 2*24000+100 = 48100. uhr 30000 is only 6000 in and stays
        // unchanged.
        if (uhr % 24000L >= 7600L) {
            level.setDayTime((uhr / 24000L + 1L)
                    * 24000L + 100L);
        }

        // The outing is made due right now, so in the first 60 ticks only the roof can keep the
        // raven at home.
        rabe.setzeFundFaellig(level.getDayTime());
        helper.startSequence()
                .thenExecuteAfter(60, () -> {
                    // Unter dem Dach fliegt er nicht aus; danach wird das Dach abgerissen.
                    if (rabe.zustand() != RabeEntity.Zustand.NEST_HEIM || rabe.traegtBeute()) {
                        throw new GameTestAssertException("Unter dem Dach fliegt er aus oder findet etwas: "
                                + rabe.zustand());
                    }
                    dach.forEach(p -> helper.setBlock(p, Blocks.AIR));
                })
                // Auf dem Ausflug ist er aus der Welt verschwunden und das Nest weiss davon.
                .thenWaitUntil(() -> {
                    // thenWaitUntil repeats this check every tick while it throws, so the message
                    // only appears if the timeout is reached.
                    if (!be.istUnterwegs() || rabe.isAlive()) {
                        throw new GameTestAssertException("Er ist noch nicht verpufft: "
                                + rabe.zustand() + ", lebt " + rabe.isAlive());
                    }
                })
                .thenExecute(() -> {
                    // The return must lie in the future before it is made due early.
                    if (be.rueckkehr() <= level.getDayTime()) {
                        throw new GameTestAssertException("Die Rueckkehr liegt nicht in der Zukunft");
                    }
                    // Die Rueckkehr sofort faellig machen.
                    be.setzeRueckkehr(0L);
                })
                .thenWaitUntil(() -> {
                    // The raven that comes home is a new entity, since the old reference stopped
                    // being alive during the outing, so it is searched by class within 2 blocks of
                    // the nest.
                    List<RabeEntity> daheim = level.getEntitiesOfClass(RabeEntity.class,
                            new AABB(abs).inflate(2.0),
                            r -> r.zustand() == RabeEntity.Zustand.NEST_HEIM && r.traegtBeute());
                    if (daheim.isEmpty()) {
                        throw new GameTestAssertException("Am Abend sitzt er noch nicht mit Fund im Nest");
                    }
                })
                .thenExecute(() -> {
                    // The nest is asked for its raven instead of reusing `rabe`, which refers to
                    // the entity that vanished on the outing.
                    RabeEntity zurueck = be.rabe(level);
                    if (zurueck == null || !zurueck.traegtBeute() || be.istUnterwegs()) {
                        throw new GameTestAssertException("Das Nest kennt den Heimgekehrten nicht");
                    }
                    // Once a day: after coming home, the next outing must lie in the future.
                    if (zurueck.fundFaellig() <= level.getDayTime()) {
                        throw new GameTestAssertException("Er wuerde gleich wieder ausfliegen - einmal am Tag!");
                    }
                    ItemStack fund = zurueck.nimmFund();
                    if (fund.isEmpty() || zurueck.traegtBeute()) {
                        throw new GameTestAssertException("Der Fund laesst sich nicht abnehmen");
                    }
                    hexe.setOnGround(true);
                    // After moving to the shoulder, the nest must no longer know any raven.
                    if (!zurueck.aufSchulter(hexe) || be.rabe(level) != null) {
                        throw new GameTestAssertException("Aus dem Nest auf die Schulter geht nicht");
                    }
                })
                .thenSucceed();
    }

    @GameTest(template = "weit", timeoutTicks = 400)
    public static void rabeKehrtInsNestZurueck(GameTestHelper helper) {
        var level = helper.getLevel();
        helper.setBlock(new BlockPos(3, 1, 3), Blocks.STONE);
        BlockPos nest = new BlockPos(3, 2, 3);
        helper.setBlock(nest, FyrMod.RABENNEST.get());
        BlockPos abs = helper.absolutePos(nest);
        RabennestBlockEntity be = (RabennestBlockEntity) level.getBlockEntity(abs);

        var hexe = helper.makeMockServerPlayerInLevel();
        RabeEntity rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(12, 3, 12));
        rabe.tame(hexe);
        rabe.zieheInsNest(abs);
        be.setzeRaben(rabe.getUUID());
        double vorher = rabe.distanceToSqr(
                abs.getX() + 0.5, abs.getY() + 0.5, abs.getZ() + 0.5);

        // Gelungen, sobald er beim Nest angekommen ist.
        helper.succeedWhen(() -> {
            double jetzt = rabe.distanceToSqr(
                    abs.getX() + 0.5, abs.getY() + 0.5, abs.getZ() + 0.5);
            // 2.5 is a squared distance, so arrival means within about 1.58 blocks of the nest
            // centre. The start is at about 12.8 blocks.
            if (jetzt > 2.5) {
                helper.fail("Er ist noch " + Math.sqrt(jetzt) + " Bloecke vom Nest weg (anfangs "
                        + Math.sqrt(vorher) + ")");
            }
            // Once arrived, the raven is removed so it does not stay behind in the test area.
            rabe.discard();
        });
    }

    @GameTest(template = "weit", timeoutTicks = 600)
    public static void euleSetztSichAufDenStaender(GameTestHelper helper) {
        var level = helper.getLevel();
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
        BlockPos kasten = new BlockPos(4, 2, 4);
        BlockPos staender = kasten.above();
        helper.setBlock(kasten, FyrMod.BRIEFKASTEN.get());
        helper.setBlock(staender, FyrMod.EULENSTAENDER.get());
        BlockPos abs = helper.absolutePos(staender);
        BriefkastenBlockEntity be = (BriefkastenBlockEntity) level.getBlockEntity(
                helper.absolutePos(kasten));

        var hexe = helper.makeMockServerPlayerInLevel();
        hexe.setPos(abs.getX() + 3.5, abs.getY(), abs.getZ() + 0.5);
        EuleEntity eule = helper.spawn(FyrMod.EULE.get(), new BlockPos(8, 3, 8));
        eule.tame(hexe);
        // Sitting is switched off so the owl can move to the stand on its own.
        eule.setOrderedToSit(false);

        // freierStaender returns absolute coordinates, so it is compared with absA and not with
        // the relative staender.
        if (!abs.equals(eule.freierStaender())) {
            helper.fail("Sie sieht den freien Staender nicht: " + eule.freierStaender());
            return;
        }
        // Die Eule von Hand ticken, bis sie einen Staender hat.
        for (int i = 0; i < 1400; i++) {
            eule.tick();
            if (eule.hatStaender()) {
                break;
            }
        }
        if (!eule.hatStaender() || !abs.equals(eule.staender())) {
            helper.fail("Sie sitzt nicht auf dem Staender: " + eule.staender());
            return;
        }
        // gehoert is asked of the mailbox block below the stand, which holds the block entity.
        if (!be.gehoert(eule) || !eule.isOrderedToSit() || !eule.aufAst()) {
            helper.fail("Sie sitzt, aber der Staender kennt sie nicht - oder sie sitzt nicht richtig");
            return;
        }
        eule.discard();
        helper.succeed();
    }

    @GameTest(template = "weit", timeoutTicks = 1800)
    public static void poststationTraegtBriefeAus(GameTestHelper helper) {
        var level = helper.getLevel();
        var server = level.getServer();
        // Zwei Stationen weit auseinander: die Eule wohnt bei A, fliegt das Ziel in B an.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        helper.setBlock(new BlockPos(13, 1, 13), Blocks.STONE);
        BlockPos kastenA = new BlockPos(2, 2, 2);
        BlockPos kastenB = new BlockPos(13, 2, 13);
        helper.setBlock(kastenA, FyrMod.BRIEFKASTEN.get());
        helper.setBlock(kastenB, FyrMod.BRIEFKASTEN.get());
        BlockPos a = kastenA.above();
        BlockPos b = kastenB.above();
        helper.setBlock(a, FyrMod.EULENSTAENDER.get());
        helper.setBlock(b, FyrMod.EULENSTAENDER.get());
        BlockPos absA = helper.absolutePos(a);
        BlockPos absB = helper.absolutePos(b);
        BriefkastenBlockEntity beA = (BriefkastenBlockEntity) level.getBlockEntity(
                helper.absolutePos(kastenA));
        BriefkastenBlockEntity beB = (BriefkastenBlockEntity) level.getBlockEntity(
                helper.absolutePos(kastenB));

        // Ein Spieler besitzt beide Stationen: Dann stehen sie im Verzeichnis und einander zur Wahl.
        var hexe = helper.makeMockServerPlayerInLevel();
        beA.setzeBesitzer(level, hexe);
        beB.setzeBesitzer(level, hexe);
        // The directory is per server, so it holds both stations of the same owner.
        var verzeichnis = Postverzeichnis.von(server);
        if (verzeichnis.hole(beA.kennung()) == null
                || verzeichnis.hole(beB.kennung()) == null) {
            helper.fail("Die Stationen stehen nicht im Verzeichnis");
        }
        // Zwei Stationen duerfen nicht denselben Namen tragen.
        if (beA.name().equals(beB.name())) {
            helper.fail("Zwei Stationen tragen denselben Namen: " + beA.name());
        }
        // Station B must be offered as a destination when sending from A.
        if (verzeichnis.adressen(hexe.getUUID(), beA.kennung()).stream()
                .noneMatch(ad -> ad.kennung().equals(beB.kennung()))) {
            helper.fail("Die eigene zweite Station steht nicht zur Wahl");
        }
        var eulenpost = Eulenpost.von(server);
        // The errand list is server-wide and outlives single tests, so it is emptied first;
        // otherwise the isEmpty checks below could see errands left behind by other tests.
        eulenpost.unterwegs().clear();

        // Die Eule sitzt bei A und ist zahm.
        EuleEntity eule = helper.spawn(FyrMod.EULE.get(), a.above());
        eule.tame(hexe);
        eule.setzeAufStaender(absA);

        // Ohne Ziel schickt sie nichts los.
        ItemStack brief = BriefItem.versiegle(level.registryAccess(), "Komm zum Tee.", "Hexe",
                List.of(new ItemStack(Items.GOLD_NUGGET, 3)));
        // The letter goes into slot 9 of station A. Its arrival is read later from slot 0 of
        // station B.
        beA.setItem(9, brief);
        // sende returns a translation key; without a destination it must return the "no
        // destination" key.
        if (!"fyr.post.kein_ziel".equals(beA.sende(level, hexe))) {
            helper.fail("Ohne Ziel schickt sie los");
        }
        beA.setzeZiel(beB.kennung());
        String hinweis = beA.sende(level, hexe);
        if (!"fyr.post.gesendet".equals(hinweis)) {
            helper.fail("Sie fliegt nicht los: " + hinweis);
        }
        // Sobald die Eule fort ist, wird die Frist der Post sofort faellig gemacht.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    if (eulenpost.unterwegs().isEmpty()) {
                        throw new GameTestAssertException(
                                "Die Eule ist noch nicht fort (" + eule.zustand() + ")");
                    }
                })
                .thenExecute(eulenpost::sofort)
                .thenWaitUntil(() -> {
                    if (!beB.getItem(0).is(FyrMod.BRIEF.get())) {
                        // Fuer die Fehlermeldung: Zustand der Eulen und der Botengaenge.
                        StringBuilder eulen = new StringBuilder();
                        // Only for the error message: the state and relative position of every owl
                        // within 40 blocks of B, plus every errand still underway.
                        for (var e : level.getEntitiesOfClass(EuleEntity.class,
                                new AABB(absB).inflate(40))) {
                            eulen.append(e.zustand()).append('@')
                                    .append(e.blockPosition().subtract(absB)).append(' ');
                        }
                        StringBuilder gaenge = new StringBuilder();
                        for (var g : eulenpost.unterwegs()) {
                            gaenge.append(g.art).append(" faellig ")
                                    .append(g.faellig - level.getDayTime()).append(' ');
                        }
                        throw new GameTestAssertException(
                                "Der Brief ist noch nicht angekommen - Eulen: [" + eulen
                                        + "] Post: [" + gaenge + "]");
                    }
                })
                .thenExecute(() -> {
                    ItemStack angekommen = beB.getItem(0);
                    if (!angekommen.is(FyrMod.BRIEF.get())) {
                        helper.fail("Im Eingang der Zielstation liegt kein Brief: " + angekommen);
                    }
                    if (!"Komm zum Tee.".equals(BriefItem.text(angekommen))
                            || BriefItem.anhang(angekommen, level.registryAccess()).size() != 1) {
                        helper.fail("Der Brief traegt nicht, was hineingehoert");
                    }
                    if (!beA.name().equals(BriefItem.vonName(angekommen))
                            || !beB.name().equals(BriefItem.anName(angekommen))) {
                        helper.fail("Der Brief ist nicht gestempelt: "
                                + BriefItem.vonName(angekommen) + " -> " + BriefItem.anName(angekommen));
                    }
                })
                // Nach der Zustellung fliegt sie ohne Abendfrist zu ihrer Station heim.
                .thenWaitUntil(() -> {
                    // heimAbend 0 stands for a return flight without an evening deadline. The
                    // errand must also lead back to station A.
                    boolean heimwaerts = eulenpost.unterwegs().stream().anyMatch(g ->
                            g.art == Eulenpost.Botengang.Art.HEIMWEG && beA.kennung().equals(g.heimStation)
                            && g.heimAbend == 0L);
                    if (!heimwaerts) {
                        throw new GameTestAssertException("Sie ist nicht ohne Abendfrist auf dem Heimweg; unterwegs sind "
                                + eulenpost.unterwegs().size() + " Gaenge");
                    }
                })
                .thenExecute(() -> {
                    // Make the return due and run a post tick directly, without waiting for the
                    // next server tick.
                    eulenpost.sofort();
                    eulenpost.tick(server);
                })
                .thenWaitUntil(() -> {
                    var daheim = level.getEntitiesOfClass(EuleEntity.class,
                            new AABB(absA).inflate(6), e -> absA.equals(e.staender()));
                    if (daheim.isEmpty()) {
                        throw new GameTestAssertException("Die Eule ist noch nicht wieder da");
                    }
                    if (beA.istUnterwegs()) {
                        throw new GameTestAssertException("Der Staender haelt sie noch fuer unterwegs");
                    }
                    daheim.forEach(Entity::discard);
                })
                .thenSucceed();
    }

    @GameTest(template = "weit", timeoutTicks = 600)
    public static void eulePostKehrtAmAbendHeim(GameTestHelper helper) {
        var level = helper.getLevel();
        var server = level.getServer();
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        BlockPos kasten = new BlockPos(2, 2, 2);
        BlockPos a = kasten.above();
        helper.setBlock(kasten, FyrMod.BRIEFKASTEN.get());
        helper.setBlock(a, FyrMod.EULENSTAENDER.get());
        BlockPos absA = helper.absolutePos(a);
        BriefkastenBlockEntity be = (BriefkastenBlockEntity) level.getBlockEntity(
                helper.absolutePos(kasten));

        var hexe = helper.makeMockServerPlayerInLevel();
        be.setzeBesitzer(level, hexe);
        EuleEntity eule = helper.spawn(FyrMod.EULE.get(), a.above());
        eule.tame(hexe);
        eule.setzeAufStaender(absA);
        // Sie fliegt fort und soll zum naechsten Abend heimkehren.
        eule.getUUID();
        var eulenpost = Eulenpost.von(server);
        eulenpost.unterwegs().clear();
        // The errand is a home flight due on the next evening, and the owl carries a letter.
        eule.fliegeFort(Eulenpost.Botengang.heimweg(eule,
                        RabeEntity.naechsterAbend(level.getDayTime())),
                new ItemStack(FyrMod.BRIEF.get()));

        helper.startSequence()
                .thenWaitUntil(() -> {
                    if (eulenpost.unterwegs().isEmpty() || !be.istUnterwegs()) {
                        throw new GameTestAssertException("Sie ist noch nicht fort ("
                                + eule.zustand() + ", Staender: " + be.istUnterwegs() + ")");
                    }
                })
                .thenExecute(() -> {
                    // One whole day forward puts the next evening in the past whatever the time
                    // was before. The post is then ticked by hand.
                    level.setDayTime(level.getDayTime() + 24000L);
                    eulenpost.tick(server);
                })
                .thenExecute(() -> {
                    // The returning owl is looked up by class within 20 blocks, because a new
                    // entity can stand in place of the old one.
                    var daheim = level.getEntitiesOfClass(EuleEntity.class, new AABB(absA).inflate(20));
                    if (daheim.isEmpty()) {
                        helper.fail("Die Eule ist nach dem Abend immer noch fort - unterwegs: "
                                + eulenpost.unterwegs().size());
                    }
                    if (be.istUnterwegs()) {
                        helper.fail("Der Staender haelt sie noch fuer unterwegs");
                    }
                    // Only the first owl found is checked for its stand.
                    EuleEntity sie = daheim.get(0);
                    if (!absA.equals(sie.staender())) {
                        helper.fail("Sie kennt ihren Staender nicht mehr: " + sie.staender());
                    }
                    if (be.eulenKennung() == null) {
                        helper.fail("Der Staender kennt seine Eule nicht mehr");
                    }
                    daheim.forEach(Entity::discard);
                })
                .thenSucceed();
    }
}
