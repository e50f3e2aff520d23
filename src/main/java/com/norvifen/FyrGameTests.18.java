package com.norvifen;
import com.norvifen.alchemie.Gebraeu;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.entity.FaekesselBlockEntity;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.block.entity.SchleierschaleBlockEntity;
import com.norvifen.rezept.Infusion;
import com.norvifen.ritual.Ritualkreis;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Every test sits in the fyr namespace and uses its template name as given, with no class-name
 * prefix. GameTestHelper.fail throws, so the first failed check ends a test; the return after it
 * only keeps the next lines from running on a null.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    @GameTest(template = "leer")
    public static void verwandlungPruefiZutaten(GameTestHelper helper) {
        // The second argument of moeglich and gemeint must be true for a match; with false even a
        // valid start is refused, and the failure texts treat false as daylight.
        List<Item> kreide = List.of(FyrMod.RITUALKREIDE.get());
        if (!Verwandlung.moeglich(kreide, true)) helper.fail("Der Anfang der Verwandlung wird nicht erkannt");
        if (Verwandlung.moeglich(kreide, false)) helper.fail("Die Verwandlung gelingt bei Tageslicht");
        // A repeated ingredient must make the list invalid rather than being counted once.
        if (Verwandlung.moeglich(List.of(FyrMod.RITUALKREIDE.get(), FyrMod.RITUALKREIDE.get()), true))
            helper.fail("Dieselbe Zutat zaehlt zweimal");
        // One foreign item spoils a prefix that would otherwise be accepted.
        if (Verwandlung.moeglich(List.of(FyrMod.RITUALKREIDE.get(), Items.DIRT), true))
            helper.fail("Dreck gehoert zur Verwandlung");
        // These four items in this order are the full recipe whose result is checked below.
        Verwandlung fertig = Verwandlung.fertig(List.of(FyrMod.RITUALKREIDE.get(), Items.GOLD_INGOT,
                FyrMod.FAESTAUB.get(), Items.GLOWSTONE_DUST), true);
        if (fertig == null) {
            helper.fail("Die vollstaendige Verwandlung wird nicht erkannt");
            return;
        }
        if (!fertig.ergebnis().is(FyrMod.GOLDENE_RITUALKREIDE.get()))
            helper.fail("Falsches Ergebnis");
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void grosserKreisWirdErkannt(GameTestHelper helper) {
        // A centre at 8 leaves room for a radius of 7 on every side, so x and z run from 1 to 15.
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 5);

        Ritualkreis.Befund befund = Ritualkreis.lies(helper.getLevel(), helper.absolutePos(mitte));
        if (befund == null) {
            helper.fail("Ein grosser Kreis wird nicht erkannt");
            return;
        }
        // Only the exact value 5 passes; a smaller ring found first would fail here.
        if (befund.radius() != 5) helper.fail("Grosser Kreis als Radius " + befund.radius() + " gelesen");
        helper.succeed();
    }

    @GameTest(template = "weit", timeoutTicks = 400)
    public static void staenderBefreitSichSelbst(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos staenderOrt = new BlockPos(8, 1, 8);
        helper.setBlock(staenderOrt.below(), Blocks.STONE);
        helper.setBlock(staenderOrt, FyrMod.FOKUSSTAENDER.get().defaultBlockState());

        // The cast relies on setBlock having created the stand's block entity at once.
        FokusstaenderBlockEntity st = (FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(staenderOrt));
        st.binde(true);
        if (!st.gebunden()) {
            helper.fail("Der Staender laesst sich nicht binden");
            return;
        }

        // Nach 70 Ticks muss die Bindung von selbst gefallen sein.
        for (int i = 0; i < 70; i++) FokusstaenderBlockEntity.tick(level, helper.absolutePos(staenderOrt), st);
        if (st.gebunden()) helper.fail("Der Staender bleibt fuer immer gebunden");
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void verwandlungLaesstSichAuskippen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), Blocks.STONE);
        helper.setBlock(pos, FyrMod.FAEKESSEL.get().defaultBlockState());
        FaekesselBlockEntity kessel = (FaekesselBlockEntity) level.getBlockEntity(helper.absolutePos(pos));
        // The cauldron is filled before the ingredient goes in.
        kessel.fuelle();
        kessel.legeFuerTestHinein(FyrMod.RITUALKREIDE.get());
        if (!kessel.verwandelt()) {
            helper.fail("Die Zutat liegt nicht im Kessel");
            return;
        }

        // Mit leerer Hand zugreifen kippt den Kessel aus; die Zutat kommt zurueck.
        spieler.getInventory().clearContent();
        // An empty hand must trigger the tip-out branch, not an insert.
        kessel.greifeZu(spieler, ItemStack.EMPTY);

        if (kessel.verwandelt()) helper.fail("Der Kessel laesst sich nicht auskippen");
        if (!spieler.getInventory().contains(new ItemStack(FyrMod.RITUALKREIDE.get())))
            helper.fail("Die Zutat kommt beim Auskippen nicht zurueck");
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void verwandlungNenntSichSelbst(GameTestHelper helper) {
        // Schon die erste Zutat verraet, welche Verwandlung gemeint ist.
        Verwandlung gemeint = Verwandlung.gemeint(List.of(FyrMod.RITUALKREIDE.get()), true);
        if (gemeint == null) {
            helper.fail("Die begonnene Verwandlung wird nicht erkannt");
            return;
        }
        if (!gemeint.ergebnis().is(FyrMod.GOLDENE_RITUALKREIDE.get())) helper.fail("Falsche Verwandlung gemeint");
        if (Verwandlung.gemeint(List.of(FyrMod.RITUALKREIDE.get()), false) != null)
            helper.fail("Am Tag ist trotzdem eine gemeint");
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void besenWischtNurKreide(GameTestHelper helper) {
        ItemStack besen = new ItemStack(FyrMod.BESEN.get());
        // The broom must beat stone by more than a factor of 4 on both chalk blocks. For example,
        // a stone speed of 1.0 needs more than 4.0 on chalk.
        float aufZeichen = besen.getDestroySpeed(FyrMod.RITUALZEICHEN.get().defaultBlockState());
        float aufMal = besen.getDestroySpeed(FyrMod.RITUALMAL.get().defaultBlockState());
        float aufStein = besen.getDestroySpeed(Blocks.STONE.defaultBlockState());

        if (aufZeichen <= aufStein * 4) helper.fail("Der Besen ist auf Kreide kaum schneller: " + aufZeichen + " gegen " + aufStein);
        if (aufMal <= aufStein * 4) helper.fail("Der Besen bekommt das Mal nicht schneller weg");
        // Above 1.5 on stone the broom counts as a mining tool.
        if (aufStein > 1.5f) helper.fail("Der Besen taugt als Spitzhacke: " + aufStein);

        // Ohne Besen darf ein Zeichen nicht bei blosser Beruehrung zerfallen.
        float haerte = FyrMod.RITUALZEICHEN.get().defaultBlockState()
                .getDestroySpeed(helper.getLevel(), BlockPos.ZERO);
        // The sign's own hardness must stay above 0.1 so that it needs real breaking without the
        // broom.
        if (haerte <= 0.1f) helper.fail("Zeichen zerfallen bei blosser Beruehrung: " + haerte);
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void quellsteinOeffnetAlles(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ecke = new BlockPos(4, 1, 4);
        for (int dx = 0; dx < 2; dx++)
            for (int dz = 0; dz < 3; dz++) {
                helper.setBlock(ecke.offset(dx, -1, dz), Blocks.STONE);
                helper.setBlock(ecke.offset(dx, 0, dz), FyrMod.RITUALSTEIN.get());
            }
        // Das Herz ist der Stein, an dem MITTE gesetzt ist.
        RitualsteinBlockEntity herz = null;
        // The 2 by 3 block of ritual stones is scanned. There is no break, so the last stone with
        // MITTE set becomes the heart.
        for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(1, 0, 2)))
            if (level.getBlockEntity(helper.absolutePos(p)) instanceof RitualsteinBlockEntity be
                    && be.getBlockState().getValue(RitualsteinBlock.MITTE)) {
                herz = be;
            }
        if (herz == null) {
            helper.fail("Kein Altarherz gefunden");
            return;
        }

        // A bare altar must give off exactly 16.
        if (herz.abgabe() != 16)
            helper.fail("Ein nackter Altar gibt " + herz.abgabe() + " weit ab");

        herz.legeAuf(helper.makeMockPlayer(GameType.CREATIVE),
                new ItemStack(FyrMod.QUELLSTEIN.get()));
        if (!herz.unerschoepflich()) {
            helper.fail("Der Quellstein liegt nicht auf");
            return;
        }
        // With a Quellstein the output doubles, from 16 to 32, and capacity must be exactly 140.
        if (herz.abgabe() != 32)
            helper.fail("Der Quellstein hebt die Abgabe nicht: " + herz.abgabe());
        if (herz.kapazitaet() != 140)
            helper.fail("Der Quellstein hebt die Kapazitaet nicht: " + herz.kapazitaet());
        // Mit Quellstein laeuft der Vorrat nicht leer.
        herz.nimm(herz.kapazitaet());
        if (herz.ladung() != herz.kapazitaet()) helper.fail("Der Quellstein laesst den Altar leerlaufen");
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void streckenWirdMitJederStufeTeurer(GameTestHelper helper) {
        Gebraeu gebraeu = new Gebraeu();
        ItemStack redstone = new ItemStack(FyrMod.WEISSDORNBLUETE.get());
        ItemStack lapis = new ItemStack(FyrMod.SCHWARZDORNBLUETE.get());
        // Root and sugar make the base brew that the costs below are measured on.
        gebraeu.nimm(new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        gebraeu.nimm(new ItemStack(Items.SUGAR));

        // Both prices are read before anything is added, so they compare the same starting brew.
        int erster = gebraeu.kostenFuer(redstone);
        int lapispreis = gebraeu.kostenFuer(lapis);
        // Equal prices are allowed; only a cheaper Weissdorn step fails.
        if (erster < lapispreis) {
            helper.fail("Strecken ist billiger als Staerken: " + erster + " gegen " + lapispreis);
            return;
        }
        if (gebraeu.nimm(redstone) != Gebraeu.Antwort.ANGENOMMEN) {
            helper.fail("Der Sud nimmt kein Redstone an");
            return;
        }
        // Each accepted step must raise the next price strictly, so equal prices also fail.
        int zweiter = gebraeu.kostenFuer(redstone);
        if (zweiter <= erster) {
            helper.fail("Der zweite Streckschritt kostet nicht mehr: " + erster + " -> " + zweiter);
            return;
        }
        // The answer is not checked here; only the price after this call matters.
        gebraeu.nimm(redstone);
        int dritter = gebraeu.kostenFuer(redstone);
        if (dritter <= zweiter) {
            helper.fail("Der dritte Streckschritt kostet nicht mehr: " + zweiter + " -> " + dritter);
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void infusionZahltVorneUndErstattet(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ecke = new BlockPos(2, 1, 2);
        for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 3; dz++) {
            helper.setBlock(ecke.offset(dx, -1, dz), Blocks.STONE);
            helper.setBlock(ecke.offset(dx, 0, dz), FyrMod.RITUALSTEIN.get());
        }
        RitualsteinBlockEntity herz = null;
        for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(1, 0, 2)))
            if (level.getBlockEntity(helper.absolutePos(p)) instanceof RitualsteinBlockEntity be
                    && be.getBlockState().getValue(RitualsteinBlock.MITTE)) herz = be;
        if (herz == null) {
            helper.fail("Kein Altarherz gefunden");
            return;
        }
        // The charge is filled so the deduction and refund can be measured from a known start.
        herz.fuelleFuerTest();
        int voll = herz.ladung();

        BlockPos schaleOrt = new BlockPos(2, 1, 6);
        helper.setBlock(schaleOrt.below(), Blocks.STONE);
        helper.setBlock(schaleOrt, FyrMod.SCHLEIERSCHALE.get().defaultBlockState());
        if (!(level.getBlockEntity(helper.absolutePos(schaleOrt))
                instanceof SchleierschaleBlockEntity schale)) {
            helper.fail("Keine Schale");
            return;
        }
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // The inventory is cleared so that taking the item back does not depend on what the mock
        // player already carries.
        spieler.getInventory().clearContent();
        schale.greifeZu(spieler, new ItemStack(FyrMod.ASCHE.get()));
        BlockPos abs = helper.absolutePos(schaleOrt);
        // The bowl is ticked 60 times directly before the charge is read.
        for (int i = 0; i < 60; i++) SchleierschaleBlockEntity.tick(level, abs, schale);

        // The expected deduction comes from the infusion entry itself, so the test follows changes
        // to that cost.
        int kosten = Infusion.fuer(new ItemStack(FyrMod.ASCHE.get())).kosten();
        if (herz.ladung() != voll - kosten) {
            helper.fail("Nicht vorne bezahlt: " + voll + " -> " + herz.ladung() + " (erwartet " + (voll - kosten) + ")");
            return;
        }
        // An empty hand takes the item back and must restore the full charge, not part of it.
        schale.greifeZu(spieler, ItemStack.EMPTY);
        if (herz.ladung() != voll) {
            helper.fail("Das Fyr kam nicht zurueck: " + herz.ladung() + " statt " + voll);
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void randsteinNimmtDemAltarNichtDenVorrat(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ecke = new BlockPos(4, 1, 4);
        for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 3; dz++) {
            helper.setBlock(ecke.offset(dx, -1, dz), Blocks.STONE);
            helper.setBlock(ecke.offset(dx, 0, dz), FyrMod.RITUALSTEIN.get());
        }
        RitualsteinBlockEntity herz = null;
        BlockPos herzOrt = null;
        for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(1, 0, 2)))
            if (level.getBlockEntity(helper.absolutePos(p)) instanceof RitualsteinBlockEntity be
                    && be.getBlockState().getValue(RitualsteinBlock.MITTE)) {
                herz = be;
                // betweenClosed hands out one reused mutable position, so it has to be copied to
                // stay fixed after the loop.
                herzOrt = p.immutable();
            }
        if (herz == null) {
            helper.fail("Kein Altarherz gefunden");
            return;
        }
        herz.fuelleFuerTest();
        int vorher = herz.ladung();
        if (vorher <= 0) { helper.fail("Der Altar liess sich nicht fuellen"); return; }

        // Irgendeinen Randstein ausser dem Herzen entfernen.
        BlockPos rand = null;
        for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(1, 0, 2)))
            if (!p.equals(herzOrt)) {
                // The copy is needed for the same reason; the first stone in scan order that is
                // not the heart is the one taken away.
                rand = p.immutable();
                break;
            }
        helper.setBlock(rand, Blocks.AIR);
        // With one stone gone, the heart's MITTE flag must already be false right after setBlock.
        boolean voll = helper.getBlockState(herzOrt).getValue(RitualsteinBlock.MITTE);
        if (voll) { helper.fail("Der Verbund gilt noch als vollstaendig"); return; }
        // Nach fuenf Ticks nachsehen, ob der Vorrat noch da ist.
        BlockPos ort = herzOrt;
        // The five-tick delay lets the level react to the broken structure. The test passes or
        // fails only inside this callback.
        helper.runAfterDelay(5, () -> {
            BlockEntity be = level.getBlockEntity(helper.absolutePos(ort));
            if (be instanceof RitualsteinBlockEntity nachher) {
                if (nachher.ladung() != vorher) {
                    helper.fail("Der Vorrat ist weg: " + vorher + " -> " + nachher.ladung());
                    return;
                }
                helper.succeed();
            } else helper.fail("Das Altarherz ist verschwunden");
        });
    }

    @GameTest(template = "weit")
    public static void verwandlungZahltVorneUndErstattet(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos ecke = new BlockPos(2, 1, 2);
        for (int dx = 0; dx < 2; dx++) for (int dz = 0; dz < 3; dz++) {
            helper.setBlock(ecke.offset(dx, -1, dz), Blocks.STONE);
            helper.setBlock(ecke.offset(dx, 0, dz), FyrMod.RITUALSTEIN.get());
        }
        RitualsteinBlockEntity herz = null;
        for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(1, 0, 2)))
            if (level.getBlockEntity(helper.absolutePos(p)) instanceof RitualsteinBlockEntity be
                    && be.getBlockState().getValue(RitualsteinBlock.MITTE)) herz = be;
        if (herz == null) {
            helper.fail("Kein Altarherz gefunden");
            return;
        }
        herz.fuelleFuerTest();
        int voll = herz.ladung();

        BlockPos kesselOrt = new BlockPos(2, 1, 6);
        // This cauldron stands on a campfire, unlike the one that stands on stone above.
        helper.setBlock(kesselOrt.below(), Blocks.CAMPFIRE);
        helper.setBlock(kesselOrt, FyrMod.FAEKESSEL.get().defaultBlockState());
        if (!(level.getBlockEntity(helper.absolutePos(kesselOrt))
                instanceof FaekesselBlockEntity kessel)) {
            helper.fail("Kein Kessel");
            return;
        }
        kessel.fuelle();

        boolean genommen = kessel.wirfFuerTest(new ItemStack(Items.REDSTONE));
        if (!genommen) { helper.fail("Der Kessel nahm die erste Zutat nicht an"); return; }
        // The first ingredient must take exactly 25 from the charge.
        int nachErstem = herz.ladung();
        // Die vollen Kosten werden schon mit der ersten Zutat abgebucht.
        if (nachErstem != voll - 25) {
            helper.fail("Nicht die vollen Kosten vorne: " + voll + " -> " + nachErstem);
            return;
        }
        // The return value is ignored; only an unchanged charge counts.
        kessel.wirfFuerTest(new ItemStack(FyrMod.SCHLEIERASCHE.get()));
        if (herz.ladung() != nachErstem) { helper.fail("Die zweite Zutat kostete noch einmal: " + herz.ladung()); return; }

        // Tipping out must refund the whole 25, not only the share for the ingredients already
        // used.
        kessel.schuetteAusFuerTest();
        if (herz.ladung() != voll) {
            helper.fail("Das Fyr kam nicht zurueck: " + herz.ladung() + " statt " + voll);
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void staenderZaehlenBisZumRand(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Ein kleiner Kreis mit Radius 3.
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        // Acht Staender innerhalb des Kreises, bis an seinen Rand.
        BlockPos[] orte = { mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0), mitte.offset(0, 0, 2),
                mitte.offset(0, 0, -2), mitte.offset(1, 0, 1), mitte.offset(-1, 0, 1),
                mitte.offset(1, 0, -1), mitte.offset(-1, 0, -1) };
        for (BlockPos p : orte) {
            helper.setBlock(p.below(), Blocks.STONE);
            helper.setBlock(p, FyrMod.FOKUSSTAENDER.get().defaultBlockState());
        }

        Ritualkreis.Befund befund = Ritualkreis.lies(level, helper.absolutePos(mitte));
        if (befund == null) { helper.fail("Der Kreis wird nicht erkannt"); return; }
        if (befund.staender().size() != orte.length)
            helper.fail("Nur " + befund.staender().size() + " von " + orte.length + " Staendern zaehlen mit");
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void staenderZaehlenAuchImGrossenKreis(GameTestHelper helper) {
        // Dieselbe Frage wie eben, nur im grossen Kreis mit Radius 7.
        ServerLevel level = helper.getLevel();
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 7);
        // The farthest stand, at (4, 4), lies about 5.7 blocks out, and (5, 2) about 5.4, so all
        // five are inside radius 7.
        BlockPos[] orte = { mitte.offset(4, 0, 4), mitte.offset(-4, 0, 4),
                mitte.offset(4, 0, -4), mitte.offset(-4, 0, -4), mitte.offset(5, 0, 2) };
        for (BlockPos p : orte) {
            helper.setBlock(p.below(), Blocks.STONE);
            helper.setBlock(p, FyrMod.FOKUSSTAENDER.get().defaultBlockState());
        }
        Ritualkreis.Befund befund = Ritualkreis.lies(level, helper.absolutePos(mitte));
        if (befund == null) { helper.fail("Der grosse Kreis wird nicht erkannt"); return; }
        if (befund.staender().size() != orte.length)
            helper.fail("Nur " + befund.staender().size() + " von " + orte.length + " Staendern zaehlen mit");
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void mehrereRingeZaehlenAlle(GameTestHelper helper) {
        // Drei konzentrische Ringe um dieselbe Mitte.
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        maleKreis(helper, mitte, 7);

        Ritualkreis.Befund befund = Ritualkreis.lies(helper.getLevel(), helper.absolutePos(mitte));
        if (befund == null) {
            helper.fail("Drei Ringe werden nicht erkannt");
            return;
        }
        // All three rings must be found, not just the first or the last.
        if (befund.ringe().size() != 3) helper.fail("Nur " + befund.ringe().size() + " von drei Ringen gelesen");
        // Massgeblich bleibt der aeussere Rand allein.
        if (befund.radius() != 7) helper.fail("Massgeblich ist Radius " + befund.radius() + ", nicht sieben");
        helper.succeed();
    }

}
