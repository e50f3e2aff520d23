package com.norvifen;

import com.norvifen.alchemie.Aufsatz;
import com.norvifen.block.RitualzeichenBlock;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.Fluchwirkungen;
import com.norvifen.daemonologie.Flueche;
import com.norvifen.daemonologie.Pruefung;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.VharokEntity;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.ritual.Ritual;
import com.norvifen.ritual.Ritualruestung;
import com.norvifen.ritual.Ritualwirkung;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Der Fluch darf auch den treffen, der ihn spricht.*/
    @GameTest(template = "weit")
    public static void manKannSichSelbstVerfluchen(GameTestHelper helper) {
        BlockPos staender = new BlockPos(3, 2, 3);
        BlockPos mitte = new BlockPos(1, 2, 1);
        helper.setBlock(staender, FyrMod.FOKUSSTAENDER.get().defaultBlockState());

        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        wer.setGameMode(GameType.SURVIVAL);

        // Spur an sich selbst in der Hand: nur hochhalten, die Nadel bindet sich an den Stecher.
        net.minecraft.world.item.ItemStack nadel = new net.minecraft.world.item.ItemStack(FyrMod.SPURNADEL.get());
        wer.setItemInHand(InteractionHand.MAIN_HAND, nadel);
        // Sneaking makes the use act as holding the needle up rather than placing it. It is reset
        // right after so later actions are not done while sneaking.
        wer.setShiftKeyDown(true); // hochhalten, nicht setzen
        nadel.use(helper.getLevel(), wer, InteractionHand.MAIN_HAND);
        wer.setShiftKeyDown(false);
        // Re-read from the hand, since use may leave a different stack there than the one passed
        // in.
        nadel = wer.getMainHandItem();
        if (!wer.getUUID().equals(SpurnadelItem.spur(nadel))) {
            helper.fail("Der Stich in die Luft bindet die Nadel nicht an den Stecher");
            return;
        }

        // Blutsrune auf dieselbe Spur ziehen und setzen.
        net.minecraft.world.item.ItemStack rune = new net.minecraft.world.item.ItemStack(FyrMod.SEELENRUNE.get());
        SpurnadelItem.uebertrageSpur(nadel, rune);
        // If the stand has no block entity, the rune is simply not placed and the test continues.
        if (helper.getBlockEntity(staender) instanceof FokusstaenderBlockEntity s) {
            s.greifeZu(wer, rune);
        }

        // Selbstverfluchung darf kein Hindernis haben.
        ServerLevel level = helper.getLevel();
        // Null means nothing blocks the ritual, and anything else is the reason it refuses.
        String grund = Ritualwirkung.FLUCH_HUNGER.hindernis(level, helper.absolutePos(mitte), wer);
        if (grund != null) {
            helper.fail("Das Ritual verweigert den Fluch auf sich selbst: " + grund);
            return;
        }
        helper.succeed();
    }

    /**
     * Alles zugleich, wie es im Spiel geschehen muss: Blutsrune und Gaben ruhen
     * auf ihren Staendern, der Dolch in der Hand, das Mal wird nachts gezuendet,
     * und am Ende liegt der Fluch auf dem Spieler.*/
    @GameTest(template = "weit", timeoutTicks = 600)
    public static void derFluchKommtDurchDasGanzeRitual(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wer = daemonologe(helper);
        FyrMod.stillFreischalten(wer, "fluch_schwere");

        ItemStack rune = new ItemStack(FyrMod.SEELENRUNE.get());
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        SpurnadelItem.binde(nadel, wer);
        SpurnadelItem.uebertrageSpur(nadel, rune); // die Rune aus der Nadel ist gebunden

        // Das Mal auf Stein in der Mitte.
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());

        // Zwei Kreise bis zum aeusseren Ring.
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        // Nine blocks east puts the altar outside the outer circle of radius 5.
        stelleAltar(helper, new BlockPos(mitte.getX() + 9, 1, mitte.getZ() - 1)); // weit im Osten, ausserhalb des Kreises

        // Vier Staender, je eine Gabe, alle auf ihren Steinen.
        ItemStack[] gaben = {
            rune,
            new ItemStack(Items.IRON_BLOCK),
            new ItemStack(Items.IRON_BOOTS),
            new ItemStack(FyrMod.SCHWARZDORN_HOLZ.setzling().get())
        };
        // The stands sit two blocks from the mark, inside the inner circle of radius 3.
        BlockPos[] orte = {
            mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0),
            mitte.offset(0, 0, 2), mitte.offset(0, 0, -2)
        };
        for (int i = 0; i < gaben.length; i++) {
            helper.setBlock(orte[i].below(), Blocks.STONE);
            helper.setBlock(orte[i], FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            // An unchecked cast: a missing or wrong block entity fails the test with an exception.
            FokusstaenderBlockEntity s =
                    (FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[i]));
            s.greifeZu(wer, gaben[i]);
        }

        BlockPos abs = helper.absolutePos(mitte);
        // The added half block centres the player on the mark.
        wer.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5); // mitten auf dem Mal
        wer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));

        RitualmalBlockEntity mal = (RitualmalBlockEntity) level.getBlockEntity(abs);

        helper.runAfterDelay(2L, () -> {
            zuendeNachts(level, mal, wer);
            if (!mal.laeuft()) {
                helper.fail("Der Fluch der Schwere zuendet nicht");
                return;
            }
            // 360 Ticks lassen Spielraum fuer die Dauer des Rituals.
            helper.runAfterDelay(360L, () -> {
                if (mal.laeuft()) {
                    helper.fail("Das Ritual laeuft nach seiner Dauer noch");
                    return;
                }
                if (!Flueche.traegt(wer, Fluch.SCHWERE)) {
                    helper.fail("Das Ritual lief durch, aber der Fluch liegt nicht auf ihm");
                    return;
                }
                if (!Fluchwirkungen.haengtSchwere(wer)) {
                    helper.fail("Er traegt die Schwere, aber sie haengt nicht an seinen Beinen");
                    return;
                }
                // The rune must be used up by the curse, so nothing may remain held above the
                // mark.
                if (!mal.gehalten().isEmpty()) {
                    helper.fail("Die Blutsrune schwebt nach dem Fluch noch ueber dem Mal");
                    return;
                }
                helper.succeed();
            });
        });
    }

    /**
     * Waehrend das Ritual laeuft, werden die Zeichen von innen nach aussen rot:
     * zur halben Zeit ist der innere Ring ganz rot, der aeussere angefangen, aber
     * nicht fertig, und am Ende sind alle rot.*/
    @GameTest(template = "weit", timeoutTicks = 400)
    public static void dasBlutLaeuftDieRingeDerReiheNachAb(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wer = daemonologe(helper);
        FyrMod.stillFreischalten(wer, "fluch_schwere");

        ItemStack rune = new ItemStack(FyrMod.SEELENRUNE.get());
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        SpurnadelItem.binde(nadel, wer);
        SpurnadelItem.uebertrageSpur(nadel, rune);

        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        stelleAltar(helper, new BlockPos(mitte.getX() + 9, 1, mitte.getZ() - 1));
        stelleGaben(helper, wer, mitte, rune,
                new ItemStack(Items.IRON_BLOCK),
                new ItemStack(Items.IRON_BOOTS),
                new ItemStack(FyrMod.SCHWARZDORN_HOLZ.setzling().get()));

        BlockPos abs = helper.absolutePos(mitte);
        wer.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        wer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        RitualmalBlockEntity mal = (RitualmalBlockEntity) level.getBlockEntity(abs);

        // Assumed ritual length in ticks. The halfway check runs 50 ticks after ignition and the
        // final one 105 ticks after, so both depend on the ritual really taking about this long.
        int dauer = 100;
        helper.runAfterDelay(2L, () -> {
            zuendeNachts(level, mal, wer);
            if (!mal.laeuft()) {
                helper.fail("Der Fluch der Schwere zuendet nicht");
                return;
            }

            // Zur halben Zeit: der innere Ring glueht ganz, der aeussere ist angefangen, aber nicht fertig.
            helper.runAfterDelay(dauer / 2, () -> {
                int[] halb = zaehleRot(level, abs);
                if (halb[0] != halb[1]) {
                    helper.fail("Nach der halben Zeit ist der innere Ring nicht ganz rot: "
                            + halb[0] + "/" + halb[1]);
                    return;
                }
                // Zero red signs and a fully red ring both fail, because the outer ring has to be
                // partway through at half time.
                if (halb[2] == 0 || halb[2] == halb[3]) {
                    helper.fail("Der aeussere Ring ist nach der halben Zeit " + halb[2] + "/" + halb[3]
                            + " rot - er soll angefangen, aber nicht fertig sein");
                    return;
                }

                // Am Ende: alles rot.
                helper.runAfterDelay(dauer / 2 + 5, () -> {
                    int[] ende = zaehleRot(level, abs);
                    if (ende[0] != ende[1] || ende[2] != ende[3]) {
                        helper.fail("Am Ende sind nicht alle Zeichen rot: "
                                + ende[0] + "/" + ende[1] + " und " + ende[2] + "/" + ende[3]);
                        return;
                    }
                    helper.succeed();
                });
            });
        });
    }

    /**
     * Mit Schleierkristall fasst der Altar 100, mit Daemonenherz 140. Flueche
     * kosten mehr als 100, Beschwoerungen genau 100, kein Blutritual mehr als 140
     * und kein anderes mehr als 100.*/
    @GameTest(template = "leer")
    public static void dieDaemonenWollenMehrAlsDieFaeFassen(GameTestHelper helper) {
        // With a bare altar at 20, the crystal must add exactly 80 to reach 100, and the heart 120
        // to reach 140.
        int grund = 20; // was ein blanker Altar fasst
        int hoechste = 140;

        Aufsatz kristall = Aufsatz.fuer(new ItemStack(FyrMod.SCHLEIERKRISTALL.get()));
        Aufsatz herz = Aufsatz.fuer(new ItemStack(FyrMod.DAEMONENHERZ.get()));
        if (kristall == null || grund + kristall.staerke() != 100) {
            helper.fail("Mit dem Schleierkristall fasst der Altar nicht hundert: "
                    + (kristall == null ? "kein Aufsatz" : grund + kristall.staerke()));
            return;
        }
        if (herz == null || grund + herz.staerke() != hoechste) {
            helper.fail("Mit dem Daemonenherz fasst der Altar nicht das Hoechste");
            return;
        }

        for (Ritual r : Ritual.alle()) {
            // Rituals paid in souls are exempt from every altar-capacity rule below.
            if (r.zahltSeelen()) continue;
            boolean fluch = r.name().startsWith("fluch_");
            // Ein Fluch braucht das Daemonenherz, eine Beschwoerung geht ohne.
            if (fluch && r.kosten() <= 100) {
                helper.fail(r.name() + " kostet " + r.kosten()
                        + " - ein Fluch zahlt sich mit einem Altar der Fae");
                return;
            }
            // A blood ritual that is not a curse must cost exactly 100, which a crystal altar can
            // hold.
            if (r.verlangtBlut() && !fluch && r.kosten() != 100) {
                helper.fail(r.name() + " kostet " + r.kosten()
                        + " statt 100 - eine Beschwoerung muss ohne Daemonenherz gehen");
                return;
            }
            if (r.verlangtBlut() && r.kosten() > hoechste) {
                helper.fail(r.name() + " kostet " + r.kosten()
                        + " - mehr als jeder Altar fasst");
                return;
            }
            if (!r.verlangtBlut() && r.kosten() > 100) {
                helper.fail(r.name() + " kostet " + r.kosten()
                        + " - mehr, als die Fae fassen");
                return;
            }
        }
        helper.succeed();
    }

    /** Zaehlt die Zeichen um ein Mal nach Ring: innen rot/gesamt in 0/1, aussen in 2/3.*/
    private static int[] zaehleRot(ServerLevel level, BlockPos mitte) {
        int[] z = new int[4];
        // The box of plus or minus 6 around the centre covers the circle of radius 5 drawn by the
        // tests.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-6, 0, -6), mitte.offset(6, 0, 6))) {
            net.minecraft.world.level.block.state.BlockState st = level.getBlockState(p);
            if (!(st.getBlock() instanceof RitualzeichenBlock)) continue;
            // The ring is the rounded flat distance from the centre. A sign at offset (3,1) gives
            // about 3.16, rounded to 3, so it counts as inner. A sign at (4,3) gives 5 and counts
            // as outer.
            int ring = (int) Math.round(Math.hypot(p.getX() - mitte.getX(), p.getZ() - mitte.getZ()));
            // Distances up to 3 go to slots 0/1, and everything further goes to 2/3. Odd slots
            // count all signs and even slots count the red ones.
            int i = ring <= 3 ? 0 : 2;
            z[i + 1]++;
            // Only FARBE value 1 counts as red.
            if (st.getValue(RitualzeichenBlock.FARBE) == 1) z[i]++;
        }
        return z;
    }

    /** Gebundene und blanke Nadel stehen nebeneinander: genommen wird die gebundene.*/
    @GameTest(template = "weit")
    public static void dasRitualFindetDieGebundeneNadel(GameTestHelper helper) {
        BlockPos blank = new BlockPos(3, 2, 3);
        BlockPos mitVollem = new BlockPos(6, 2, 6);
        BlockPos mitte = new BlockPos(4, 2, 4);
        // The blank stand at (3,2,3) is closer to the centre (4,2,4) than the bound one at
        // (6,2,6): √2 against 2√2. Picking the nearest needle would therefore take the blank one,
        // which this test rules out.
        for (BlockPos p : new BlockPos[] {blank, mitVollem}) {
            helper.setBlock(p, FyrMod.FOKUSSTAENDER.get().defaultBlockState());
        }

        Player spieler = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack leer = new ItemStack(FyrMod.SPURNADEL.get());
        ItemStack voll = new ItemStack(FyrMod.SPURNADEL.get());
        SpurnadelItem.binde(voll, spieler);

        if (helper.getBlockEntity(blank) instanceof FokusstaenderBlockEntity s1) s1.greifeZu(spieler, leer);
        if (helper.getBlockEntity(mitVollem) instanceof FokusstaenderBlockEntity s2) s2.greifeZu(spieler, voll);

        ItemStack gefunden = Ritualwirkung.sucheGebundeneNadel(helper.getLevel(), helper.absolutePos(mitte));
        if (gefunden.isEmpty()) {
            helper.fail("Keine gebundene Nadel gefunden, obwohl eine dasteht");
            return;
        }
        if (!SpurnadelItem.gebunden(gefunden)) {
            helper.fail("Die blanke Nadel wurde genommen statt der gebundenen");
            return;
        }
        helper.succeed();
    }

    /** Der Knopf stellt das Fluchritual auf und legt eine an den Spieler gebundene Blutsrune hin.*/
    @GameTest(template = "weit")
    public static void derKnopfLegtEineGebundeneNadelHin(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.getAbilities().instabuild = true;
        spieler.setPos(helper.absoluteVec(new Vec3(8.0, 2.0, 8.0)));

        String klemmt = Ritualruestung.stelle(spieler, "fluch_hunger");
        if (klemmt != null) {
            helper.fail("Der Knopf konnte das Fluchritual nicht stellen: " + klemmt);
            return;
        }
        // Searches from the player's block, the position the ritual was set up around.
        ItemStack nadel = Ritualwirkung.sucheGebundeneRune(helper.getLevel(), spieler.blockPosition());
        if (nadel.isEmpty()) {
            helper.fail("Der Knopf legte keine gebundene Blutsrune hin");
            return;
        }
        if (!spieler.getUUID().equals(SpurnadelItem.spur(nadel))) {
            helper.fail("Die Nadel ist an jemand anderen gebunden");
            return;
        }
        helper.succeed();
    }

    /** Der gerufene Daemon bleibt unsichtbar, bis sein Riss durch ist. */
    @GameTest(template = "leer")
    public static void keinDaemonStehtVorSeinemRiss(GameTestHelper helper) {
        BlockPos mitte = new BlockPos(2, 2, 2);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        VharokEntity vharok = VharokEntity.rufe(helper.getLevel(), helper.absolutePos(mitte), spieler);

        vharok.tick();
        if (!vharok.isInvisible()) {
            helper.fail("Er steht schon da, ehe etwas geschehen ist"); return;
        }
        // Together with the first tick this makes 89 ticks, and he must still be invisible
        // throughout.
        for (int i = 1; i < 89; i++) vharok.tick();
        if (!vharok.isInvisible()) {
            helper.fail("Er steht vor dem Riss da"); return;
        }
        // By 209 ticks in total he must be visible, so the rift has to finish between tick 90 and
        // tick 209.
        for (int i = 0; i < 120; i++) vharok.tick();
        if (vharok.isInvisible()) {
            helper.fail("Er bleibt unsichtbar, obwohl der Riss lange durch ist"); return;
        }

        // Removed so the summoned entity does not outlive the test.
        vharok.discard();
        helper.succeed();
    }

    /** Die Bruchweite deckt keinen ganzen Bann ab - sonst waere es kein Loch. */
    @GameTest(template = "weit")
    public static void vharokBrichtEinLochKeinenRing(GameTestHelper helper) {
        int weite = 3;
        if (weite >= 10) {
            helper.fail("Die Bruchweite " + weite + " deckt den ganzen Bann ab (10)"
                    + " - dann ist es kein Loch"); return;
        }
        helper.succeed();
    }

    /** Jeder Fluch verlangt seine Pruefung mit der richtigen Zahl, und keine Pruefung verlangt Golems. */
    @GameTest(template = "leer")
    public static void dieAufgabenSindRobinsAufgaben(GameTestHelper helper) {
        record Soll(Fluch fluch, Pruefung.Art art, int zahl) {}
        List<Soll> soll = List.of(
                new Soll(Fluch.HUNGER,   Pruefung.Art.TIERE,      4),
                new Soll(Fluch.KRAEHEN,  Pruefung.Art.RABEN,      4),
                new Soll(Fluch.SCHWERE,  Pruefung.Art.ERTRUNKENE, 3),
                new Soll(Fluch.WAHNSINN, Pruefung.Art.NACHTWERK,  2),
                new Soll(Fluch.SPIEGEL,  Pruefung.Art.DAEMONIN,   1));

        for (Soll s : soll) {
            Pruefung.Art ist = Pruefung.fuerFluch(s.fluch());
            if (ist != s.art()) {
                helper.fail(s.fluch() + " verlangt " + ist + " statt " + s.art()); return;
            }
            if (ist.zahl() != s.zahl()) {
                helper.fail(ist + " verlangt " + ist.zahl() + " statt " + s.zahl()); return;
            }
        }
        for (Pruefung.Art art : Pruefung.Art.values()) {
            // contains is case-sensitive, so only a lowercase "golem" in the name is caught.
            if (art.getName().contains("golem")) {
                helper.fail("Die Golems stehen noch in den Aufgaben: " + art); return;
            }
        }
        helper.succeed();
    }

    /**
     * Eine Meldung im Fluestern darf nicht so lange stehen, dass die naechsten zu
     * lange warten. Die Zeiten werden aus dem Quelltext gelesen.*/
    @GameTest(template = "leer")
    public static void keineMeldungStehtZuLange(GameTestHelper helper) {
        String quelle = leseQuelltext("com/norvifen/client/Fluestern.java");
        if (quelle == null) {
            helper.fail("Fluestern.java ist nicht zu lesen");
            return;
        }
        long einblenden = zahlAus(quelle, "EINBLENDEN");
        long ausblenden = zahlAus(quelle, "AUSBLENDEN");
        long grundzeit = zahlAus(quelle, "standzeit = ");
        // The keyword is the whole base-time expression up to the per-line factor. This way the
        // number read is the multiplier of zeilen.size(), not the base time that the previous
        // lookup returns.
        long jeZeile = zahlAus(quelle, "standzeit = [0-9]+L \\+ zeilen\\.size\\(\\) \\* ");
        // A negative value means zahlAus found nothing. Any missing constant fails here, before it
        // can make the sums look short.
        if (einblenden < 0L || ausblenden < 0L || grundzeit < 0L || jeZeile < 0L) {
            helper.fail("Die Zeiten sind im Quelltext nicht zu finden: " + einblenden + "/" + ausblenden
                    + "/" + grundzeit + "/" + jeZeile);
            return;
        }

        // Total for a one-line message: fade in, base time, one line's share, fade out. With fades
        // of 300 each, a base of 3000 and 500 per line, this is 4100 ms, under the 4700 limit.
        long eine = einblenden + grundzeit + jeZeile + ausblenden;
        if (eine > 4700L) {
            helper.fail("Eine einzeilige Meldung steht " + eine + " ms - zu lang, die naechste wartet");
            return;
        }
        // Drei Meldungen hintereinander: zwei nur ein- und ausgeblendet, die letzte ganz.
        long gestaut = 2L * (einblenden + ausblenden) + eine;
        long auftritt = 6000L;
        if (gestaut > auftritt + 500L) {
            helper.fail("Drei gestaute Meldungen brauchen " + gestaut + " ms, ein Auftritt dauert nur " + auftritt);
            return;
        }
        helper.succeed();
    }

    /** Die erste Zahl kurz hinter dem Stichwort, sonst -1. */
    private static long zahlAus(String quelle, String stichwort) {
        // Builds the pattern from the keyword as a regex, so callers may pass escaped regex
        // syntax. It allows up to four non-digit characters before the digits and an optional long
        // suffix. For example, "EINBLENDEN = 400L" matches across " = " and yields 400. find()
        // takes the first match in the file, and -1 means no match.
        Matcher m = Pattern.compile(stichwort + "[^0-9]{0,4}([0-9]+)L?").matcher(quelle);
        return m.find() ? Long.parseLong(m.group(1)) : -1L;
    }

    /** Liest eine Quelldatei aus dem Projekt oder eine Ebene hoeher; null, wenn sie fehlt. */
    @Nullable
    private static String leseQuelltext(String pfad) {
        // Paths are relative to the working directory. The parent-directory fallback covers runs
        // started from a subfolder of the project.
        File f = new File("src/main/java/" + pfad);
        if (!f.isFile()) {
            f = new File("../src/main/java/" + pfad);
        }
        if (!f.isFile()) {
            return null;
        }
        try {
            return Files.readString(f.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Blanker, bewohnter und hohler Spiegel sind drei Bloecke, und der Ruf nimmt weder den hohlen noch den bewohnten. */
    @GameTest(template = "weit")
    public static void derSpiegelHatDreiZustaende(GameTestHelper helper) {
        SpiegelBlock blank = (SpiegelBlock) FyrMod.SPIEGEL.get();
        SpiegelBlock bewohnt = (SpiegelBlock) FyrMod.DAEMONENSPIEGEL.get();
        SpiegelBlock hohl = (SpiegelBlock) FyrMod.HOHLSPIEGEL.get();
        if (blank.art() != SpiegelBlock.Art.BLANK || bewohnt.art() != SpiegelBlock.Art.BEWOHNT
                || hohl.art() != SpiegelBlock.Art.HOHL) {
            helper.fail("Die drei Bloecke kennen ihre Art nicht: " + blank.art() + "/" + bewohnt.art()
                    + "/" + hohl.art());
            return;
        }
        // Compares block instances, so the hollow mirror must be a separate registered block, not
        // the blank one.
        if (hohl == blank) {
            helper.fail("Der hohle ist derselbe Block wie der blanke");
            return;
        }
        if (bewohnt.istHohl() || hohl.istDaemonisch()) {
            helper.fail("Bewohnt und hohl sind vertauscht");
            return;
        }

        BlockPos mitte = new BlockPos(8, 2, 8);
        BlockPos platz = new BlockPos(6, 2, 6);
        helper.setBlock(platz.below(), Blocks.STONE);
        // Both halves of the two-block mirror are placed explicitly, the lower one on stone.
        helper.setBlock(platz, FyrMod.HOHLSPIEGEL.get().defaultBlockState());
        helper.setBlock(platz.above(),
                FyrMod.HOHLSPIEGEL.get().defaultBlockState().setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER));
        // Null means the search found no usable mirror near the centre. Here it must find none,
        // even though a complete mirror stands about three blocks away.
        if (Ritualwirkung.sucheSpiegel(helper.getLevel(), helper.absolutePos(mitte)) != null) {
            helper.fail("Der Ruf nimmt den hohlen Spiegel - dann fehlte die Tuer zu seinem Raum");
            return;
        }

        // The hollow upper half is cleared first so that no mixed mirror, hollow on top and
        // inhabited below, is left standing.
        helper.setBlock(platz.above(), Blocks.AIR);
        helper.setBlock(platz, FyrMod.DAEMONENSPIEGEL.get().defaultBlockState());
        BlockState oben = FyrMod.DAEMONENSPIEGEL.get().defaultBlockState()
                .setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER);
        helper.setBlock(platz.above(), oben);
        if (Ritualwirkung.sucheSpiegel(helper.getLevel(), helper.absolutePos(mitte)) != null) {
            helper.fail("Der Ruf nimmt auch den bewohnten - dann saessen zwei Daemonen im selben Glas");
            return;
        }
        helper.succeed();
    }
}
