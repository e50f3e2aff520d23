package com.norvifen;
import com.norvifen.alchemie.Gebraeu;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.WachsendeSchleierpflanzeBlock;
import com.norvifen.block.entity.FaekesselBlockEntity;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.item.KreispruefItem;
import com.norvifen.rezept.Infusion;
import com.norvifen.ritual.Ritualkreis;
import java.util.List;
import java.util.function.LongSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix switched off, the templates "leer" and "weit" are looked up by their plain
 * names.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    // --- Das Faekessel-Gebraeu ----------------------------------------------
    // Rein logische Tests: die Basisstufe ist die Kapazitaet des Gebraeus.

    @GameTest(template = "leer")
    public static void basenSindEineLeiterKeinStapel(GameTestHelper helper) {
        Gebraeu g = new Gebraeu();
        // Stufe 1 nimmt irgendeine Base und gewinnt damit KEINE weiteren
        // Plaetze: gleiche Basen wirken nicht.
        ItemStack alraune = new ItemStack(FyrMod.ALRAUNENWURZEL.get());
        if (g.nimm(alraune) != Gebraeu.Antwort.ANGENOMMEN) {
            helper.fail("Die erste Base wird nicht angenommen");
        }
        if (g.kapazitaet() != 1) {
            helper.fail("Stufe 1 gibt " + g.kapazitaet() + " statt 1 Kapazitaet");
        }
        if (g.nimm(alraune) != Gebraeu.Antwort.BASE_NICHT_HOEHER) {
            helper.fail("Dieselbe Base wird ein zweites Mal angenommen");
        }
        if (g.kapazitaet() != 1) {
            helper.fail("Die zweite gleiche Base hat die Kapazitaet erhoeht");
        }
        // Erst eine ANDERE Base schaltet Stufe 2 frei.
        if (g.nimm(new ItemStack(FyrMod.SCHLEIERASCHE.get())) != Gebraeu.Antwort.ANGENOMMEN) {
            helper.fail("Die naechste Base wird nicht angenommen");
        }
        if (g.kapazitaet() != 2) {
            helper.fail("Stufe 2 gibt " + g.kapazitaet() + " statt 2 Kapazitaet");
        }
        // Stufen fallen nicht: eine niedrigere Base bleibt abgelehnt.
        if (g.nimm(alraune) != Gebraeu.Antwort.BASE_NICHT_HOEHER) {
            helper.fail("Eine niedrigere Base wird angenommen");
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void essenzenBrauchenPlatz(GameTestHelper helper) {
        Gebraeu g = new Gebraeu();
        ItemStack zucker = new ItemStack(Items.SUGAR);
        // Ohne Base bleibt der Essenzplatz zu.
        if (g.nimm(zucker) != Gebraeu.Antwort.KEINE_BASE) {
            helper.fail("Eine Essenz geht auch ohne Base hinein");
        }
        // Stufe 1: genau EINE Essenz passt, dieselbe nur einmal.
        g.nimm(new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        if (g.nimm(zucker) != Gebraeu.Antwort.ANGENOMMEN) {
            helper.fail("Die erste Essenz passt nicht in Kapazitaet 1");
        }
        if (g.nimm(zucker) != Gebraeu.Antwort.SCHON_DRIN) {
            helper.fail("Dieselbe Essenz geht zweimal hinein");
        }
        // The duplicate is tried before the second distinct essence, so SCHON_DRIN is seen while a
        // place is still open and VOLL only once it is full.
        if (g.nimm(new ItemStack(FyrMod.ALRAUNENPULVER.get())) != Gebraeu.Antwort.VOLL) {
            helper.fail("Kapazitaet 1 nimmt zwei Essenzen");
        }
        // Stufe 2: eine zweite Essenz passt dazu.
        g.nimm(new ItemStack(FyrMod.SCHLEIERASCHE.get()));
        if (g.nimm(new ItemStack(FyrMod.ALRAUNENPULVER.get())) != Gebraeu.Antwort.ANGENOMMEN) {
            helper.fail("Kapazitaet 2 nimmt die zweite Essenz nicht");
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void katalysatorenZaehlenNachAnzahl(GameTestHelper helper) {
        Gebraeu g = new Gebraeu();
        ItemStack redstone = new ItemStack(FyrMod.WEISSDORNBLUETE.get());
        // Ein Katalysator wirkt erst auf ein begonnenes Gebraeu.
        if (g.nimm(redstone) != Gebraeu.Antwort.NICHTS_ZU_AENDERN) {
            helper.fail("Ein Katalysator wirkt auf ein leeres Gebraeu");
        }
        g.nimm(new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        g.nimm(new ItemStack(Items.SUGAR));
        // Drei Katalysatoren werden angenommen ...
        for (int i = 0; i < 3; i++) {
            if (g.nimm(redstone) != Gebraeu.Antwort.ANGENOMMEN) {
                helper.fail("Redstone Nummer " + (i + 1) + " wird abgelehnt");
            }
        }
        // ... ein vierter bringt nichts mehr.
        if (g.nimm(redstone) != Gebraeu.Antwort.AUSGEREIZT) {
            helper.fail("Redstone laesst sich ueber die Grenze hinaus zugeben");
        }
        // Schiesspulver macht den Wurftrank aus genau diesem Gebraeu.
        g.nimm(new ItemStack(Items.GUNPOWDER));
        if (!g.wurf()) {
            helper.fail("Schiesspulver macht keinen Wurftrank");
        }
        // Drachenatem loest das Schiesspulver ab.
        g.nimm(new ItemStack(Items.DRAGON_BREATH));
        // Wurf and verweil must not hold together; the later additive wins.
        if (g.wurf() || !g.verweil()) {
            helper.fail("Drachenatem loest den Wurftrank nicht ab");
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void gebraeuWirdZuTrank(GameTestHelper helper) {
        Gebraeu g = new Gebraeu();
        // Alraune + Zucker + Schwarzdorn + Schiesspulver: ein Gebraeu gibt
        // zwei Traenke.
        g.nimm(new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        g.nimm(new ItemStack(Items.SUGAR));
        g.nimm(new ItemStack(FyrMod.SCHWARZDORNBLUETE.get()));
        g.nimm(new ItemStack(Items.GUNPOWDER));
        ItemStack trank = g.schoepfe();
        if (trank.getCount() != 2) {
            helper.fail("Ein Schoepfen gibt " + trank.getCount() + " statt 2 Traenke");
        }
        if (!trank.is(Items.SPLASH_POTION)) {
            helper.fail("Schiesspulver ergibt keinen Wurftrank: " + trank);
        }
        PotionContents inhalt = trank.get(DataComponents.POTION_CONTENTS);
        // Returns here because the effect loop below needs the contents.
        if (inhalt == null) {
            helper.fail("Der Trank hat keine Wirkung");
            return;
        }
        int wirkungen = 0;
        // Only customEffects are counted, and every one of them must have amplifier 1.
        for (MobEffectInstance w : inhalt.customEffects()) {
            wirkungen++;
            // Die Stufe ist um eins gehoben: Amplifier 0 wird zu 1.
            if (w.getAmplifier() != 1) {
                helper.fail("Lapis hebt die Stufe nicht: " + w.getAmplifier());
            }
        }
        // Genau eine Wirkung bleibt uebrig.
        if (wirkungen != 1) {
            helper.fail("Der Trank hat " + wirkungen + " Wirkungen statt einer");
        }
        // Nach dem Leeren ist der Kessel wieder leer.
        g.leere();
        // After leere the brew must be both empty and no longer finished.
        if (!g.leer() || g.fertig()) {
            helper.fail("Der Kessel ist nach dem Schoepfen nicht leer");
        }
        helper.succeed();
    }

    // --- Der Faekessel im Welttest -------------------------------------------
    // Ohne Wasser und ohne Feuer nimmt der Kessel nichts an, und wer die
    // Zutaten nicht bezahlen kann, behaelt sie.

    @GameTest(template = "weit")
    public static void kesselBrauchtEinenAltar(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos rel = new BlockPos(1, 1, 1);
        helper.setBlock(rel, FyrMod.FAEKESSEL.get());
        BlockPos pos = helper.absolutePos(rel);
        if (!(level.getBlockEntity(pos) instanceof FaekesselBlockEntity kessel)) {
            helper.fail("Der Kessel hat keine BlockEntity");
            return;
        }
        ItemEntity gabe = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1,
            pos.getZ() + 0.5, new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        level.addFreshEntity(gabe);

        // Ohne Wasser nimmt der Kessel nichts an.
        kessel.wirfHinein(gabe);
        // Capacity 0 means no base was taken, since capacity is the base stage.
        if (kessel.gebraeu().kapazitaet() != 0) {
            helper.fail("Der Kessel nimmt ohne Wasser an");
        }

        kessel.fuelle();
        if (!kessel.wasser()) {
            helper.fail("Der Kessel laesst sich nicht fuellen");
        }
        // Ohne Feuer ist der Kessel kalt.
        if (kessel.beheizt()) {
            helper.fail("Der Kessel gilt ohne Feuer als beheizt");
        }

        kessel.wirfHinein(gabe);
        if (kessel.gebraeu().kapazitaet() != 0) {
            helper.fail("Der Kessel nimmt kalt an");
        }

        // Feuer darunter waermt den Kessel.
        helper.setBlock(rel.below(), Blocks.FIRE);
        if (!kessel.beheizt()) {
            helper.fail("Feuer darunter waermt den Kessel nicht");
        }

        // Ein leerer Altar daneben kann nichts bezahlen: der Kessel nimmt
        // nicht an, und die Zutat bleibt liegen.
        for (int dz = 0; dz < 3; dz++) {
            // The same two by three altar shape as stelleAltar, but no stone is filled, so it has
            // nothing to pay with.
            helper.setBlock(new BlockPos(3, 1, dz), FyrMod.RITUALSTEIN.get());
            helper.setBlock(new BlockPos(4, 1, dz), FyrMod.RITUALSTEIN.get());
        }
        kessel.wirfHinein(gabe);
        if (kessel.gebraeu().kapazitaet() != 0) {
            helper.fail("Der Kessel nimmt an, obwohl der Altar leer ist");
        }
        // The item entity was added to the level, so isRemoved tells whether wirfHinein used it
        // up.
        if (gabe.isRemoved()) {
            helper.fail("Die Zutat wurde ohne Bezahlung verbraucht");
        }
        // The unused item is removed so it does not stay behind in the test area.
        gabe.discard();
        helper.succeed();
    }

    // --- Die Infusion --------------------------------------------------------
    // Rein logischer Test der Infusionsrezepte.

    @GameTest(template = "leer")
    public static void infusionKenntNurEigeneZutaten(GameTestHelper helper) {
        // Stein ist keine Zutat.
        if (Infusion.fuer(new ItemStack(Blocks.STONE)) != null) {
            helper.fail("Stein gilt als Infusionszutat");
        }
        Infusion asche = Infusion.fuer(new ItemStack(FyrMod.ASCHE.get()));
        if (asche == null) {
            helper.fail("Asche wird nicht als Zutat erkannt");
            return;
        }
        if (!asche.ergebnis().is(FyrMod.SCHLEIERASCHE.get())) {
            helper.fail("Asche ergibt nicht Schleierasche");
        }
        // Der Preis muss in einen Altar passen.
        if (asche.kosten() <= 0 || asche.kosten() > 7 * 20) {
            helper.fail("Die Kosten passen nicht in einen Altar: " + asche.kosten());
        }
        helper.succeed();
    }

    // Prueft, dass die Schleierpflanze an rel steht, Random-Ticks bekommt
    // und durch sie reif wird.
    private static void pruefeWachstum(GameTestHelper helper, BlockPos rel,
            WachsendeSchleierpflanzeBlock pflanze) {
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(rel);
        if (!level.getBlockState(abs).is(pflanze)) {
            helper.fail("Pflanze konnte nicht platziert werden: " + pflanze);
        }
        // Without random ticks the world would never grow the plant, and the forced loop below
        // would hide that.
        if (!level.getBlockState(abs).isRandomlyTicking()) {
            helper.fail("Pflanze bekommt keine Random-Ticks: " + pflanze);
        }
        // Hoechstens 500 Random-Ticks, bis die Pflanze reif ist.
        for (int i = 0; i < 500
                && !pflanze.istReif(level.getBlockState(abs)); i++) {
            // The state is read again on every pass because a tick may replace it with the next
            // growth stage.
            level.getBlockState(abs).randomTick(level, abs, level.random);
        }
        if (!pflanze.istReif(level.getBlockState(abs))) {
            helper.fail("Pflanze reift nicht: " + pflanze);
        }
    }

    // --- Das Ritualmal und die Ritualsteine ----------------------------------

    @GameTest(template = "weit")
    public static void derKreispruefFindetDenAltarAufDemRing(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        for (int r : new int[]{3, 5, 7}) {
            maleKreis(helper, mitte, r);
        }
        // Ein Altarstein auf dem ersten Feld von Ring 7 oeffnet diesen Ring.
        BlockPos feld = Ritualkreis.schablone(7).get(0);
        // Template offsets are used only for x and z, so the altar stands in the same layer as the
        // Mal.
        BlockPos altar = mitte.offset(feld.getX(), 0, feld.getZ());
        // The altar stone overwrites the first template field of ring 7, so that ring is open at
        // exactly one position while rings 3 and 5 stay whole.
        helper.setBlock(altar, FyrMod.RITUALSTEIN.get().defaultBlockState());
        BlockPos absMitte = helper.absolutePos(mitte);
        List<BlockPos> fehlt = Ritualkreis.fehlendeFelder(level, absMitte, 7);
        // fehlendeFelder reports absolute positions, so the expected list is built with
        // absolutePos as well.
        if (!fehlt.equals(List.of(helper.absolutePos(altar)))) {
            helper.fail("Ring 7 sollte genau am Altar offen sein: " + fehlt);
            return;
        }
        Ritualkreis.Befund befund = Ritualkreis.lies(level, absMitte);
        // List equality depends on order, so the rings must be reported as 3 then 5, and ring 7
        // must not appear.
        if (befund == null || !befund.ringe().equals(List.of(3, 5))) {
            helper.fail("Das Mal sieht nicht nur Ring 3 und 5: " + (befund == null ? null : befund.ringe()));
            return;
        }
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // No result of pruefe is checked; the test passes as long as the call returns without
        // throwing.
        KreispruefItem.pruefe(spieler, absMitte);
        helper.succeed();
    }

    // Malt den Ring mit dem Radius nach der Schablone von Ritualkreis.
    private static void maleKreis(GameTestHelper helper, BlockPos mitte, int radius) {
        for (BlockPos feld : Ritualkreis.schablone(radius)) {
            BlockPos p = mitte.offset(feld.getX(), 0, feld.getZ());
            helper.setBlock(p.below(), Blocks.STONE);
            helper.setBlock(p, FyrMod.RITUALZEICHEN.get().defaultBlockState());
        }
    }

    // Malt einen runden Ring: jedes Feld, dessen Abstand zur Mitte nah genug
    // am Radius liegt.
    private static void maleSchoenenKreis(GameTestHelper helper, BlockPos mitte, int radius) {
        // Scanning one field past the radius on each side covers every field the tolerance can
        // reach, since a field with |dx| or |dz| of radius + 1 is already more than 0.7 away.
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double abstand = Math.hypot(dx, dz);
                // The tolerance widens from 0.6 to 0.7 at radius 7 and up. For radius 7 the field
                // (7,3) lies at 7.616, off by 0.616, so it is painted only under the wider
                // tolerance. For radius 3, (3,1) at 3.162 and (2,2) at 2.828 are painted, while
                // (3,2) at 3.606, off by 0.606, is skipped.
                if (Math.abs(abstand - radius) > (radius >= 7 ? 0.7 : 0.6)) {
                    continue;
                }
                BlockPos p = mitte.offset(dx, 0, dz);
                helper.setBlock(p.below(), Blocks.STONE);
                helper.setBlock(p, FyrMod.RITUALZEICHEN.get().defaultBlockState());
            }
        }
    }

    /**
     * Builds a two by three block of Ritualsteine starting at ecke, with stone underneath each
     * one.
     */
    private static void stelleAltar(GameTestHelper helper, BlockPos ecke) {
        for (int dx = 0; dx < 2; dx++) {
            for (int dz = 0; dz < 3; dz++) {
                helper.setBlock(ecke.offset(dx, -1, dz), Blocks.STONE);
                helper.setBlock(ecke.offset(dx, 0, dz),
                    FyrMod.RITUALSTEIN.get().defaultBlockState());
            }
        }
        // Nur der Mittelstein des Altars wird gefuellt.
        for (BlockPos p : BlockPos.betweenClosed(ecke.offset(0, 0, 0), ecke.offset(1, 0, 2))) {
            if (helper.getLevel().getBlockEntity(helper.absolutePos(p))
                instanceof RitualsteinBlockEntity be
                && be.getBlockState().getValue(RitualsteinBlock.MITTE)) {
                be.fuelleFuerTest();
            }
        }
    }

    @GameTest(template = "weit")
    public static void kreisWirdErkannt(GameTestHelper helper) {
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        // Ein Mal allein ist kein Kreis.
        if (Ritualkreis.lies(helper.getLevel(), helper.absolutePos(mitte)) != null) {
            helper.fail("Ein Mal ohne Kreis gilt als Kreis");
        }
        // Ein geschlossener Ring mit Radius 3.
        maleKreis(helper, mitte, 3);
        Ritualkreis.Befund befund = Ritualkreis.lies(helper.getLevel(), helper.absolutePos(mitte));
        if (befund == null) {
            helper.fail("Ein geschlossener Kreis wird nicht erkannt");
            return;
        }
        if (befund.radius() != 3) {
            helper.fail("Radius falsch gelesen: " + befund.radius());
        }
        // Drei Zeichen fort: der Kreis ist offen.
        for (int dz = -1; dz <= 1; dz++) {
            // The three signs are set to air, which opens the ring at x = +3.
            helper.setBlock(mitte.offset(3, 0, dz), Blocks.AIR);
        }
        if (Ritualkreis.lies(helper.getLevel(), helper.absolutePos(mitte)) != null) {
            helper.fail("Ein offener Kreis gilt als geschlossen");
        }
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void ohneBuchKeinRitual(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        RitualmalBlockEntity mal = (RitualmalBlockEntity)
            level.getBlockEntity(helper.absolutePos(mitte));
        // The mock player has neither the ritual data nor the advancement.
        mal.zuende(level, spieler);
        // Ohne gelesenes Buch zuendet das Ritual nicht.
        if (mal.laeuft()) {
            helper.fail("Wer ihr Buch nicht gelesen hat, wirkt trotzdem");
        }
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void ohneBindungsbuchKeinRuf(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // Ritual knowledge is granted both as data and as the advancement, so the two attempts
        // below differ only in "bindung".
        spieler.setData(FyrMod.ATT_RITUALE, true);
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        // This altar covers (14..15, 1, 7..9), outside the ring, and only its middle stone is
        // filled.
        stelleAltar(helper, new BlockPos(14, 1, 7));
        // Vier Fokusstaender im Kreis tragen die Gaben fuer den Ruf.
        Item[] gaben = {
            Items.FEATHER, FyrMod.FAESTAUB.get(),
            FyrMod.SCHLEIERASCHE.get(), FyrMod.SILBERNUGGET.get()
        };
        // The four stands sit two fields out on each axis, inside the radius 3 ring; gaben[i] goes
        // onto orte[i].
        BlockPos[] orte = {mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0),
            mitte.offset(0, 0, 2), mitte.offset(0, 0, -2)};
        for (int i = 0; i < orte.length; i++) {
            helper.setBlock(orte[i].below(), Blocks.STONE);
            helper.setBlock(orte[i], FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            ((FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[i])))
                .greifeZu(spieler, new ItemStack(gaben[i]));
        }
        // Der Spieler steht am Mal.
        BlockPos absMitte = helper.absolutePos(mitte);
        // The player is moved to the centre of the Mal block, at the block's own height.
        spieler.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        RitualmalBlockEntity mal = (RitualmalBlockEntity)
            level.getBlockEntity(absMitte);
        mal.zuende(level, spieler);
        if (mal.laeuft()) {
            helper.fail("Der Windlingsruf zuendet ohne das Buch der Bindung");
            return;
        }
        // Redrawing the ring restores every sign, whatever the first attempt changed, before the
        // second attempt.
        maleKreis(helper, mitte, 3);
        FyrMod.stillFreischalten(spieler, "bindung");
        mal.zuende(level, spieler);
        if (!mal.laeuft()) {
            helper.fail("Der Windlingsruf zuendet nicht, obwohl das Buch der Bindung gelesen ist");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void dasFaeBuchLehrtBeimAufschlagen(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        // Zaehlt die Fae-Buecher im Inventar des Spielers.
        LongSupplier buecher = () -> spieler.getInventory().items.stream()
            .filter(s -> s.is(FyrMod.BUCH_FAE.get())).count();
        // Das Buch allein schaltet die Ritualmagie nicht frei.
        spieler.setItemInHand(hand, new ItemStack(FyrMod.BUCH_FAE.get()));
        FyrMod.BUCH_FAE.get().use(helper.getLevel(), spieler, hand);
        // getData is cast to boolean, so the attachment is expected to hold a Boolean.
        if ((boolean) spieler.getData(FyrMod.ATT_RITUALE)
            || FyrMod.hatErreicht(spieler, "ritualmagie")) {
            helper.fail("Das Buch schaltet die Ritualmagie frei - das tut jetzt die Schriftrolle");
            return;
        }
        if (!spieler.getMainHandItem().is(FyrMod.BUCH_FAE.get())) {
            helper.fail("Das Buch ist beim Aufschlagen verschwunden");
            return;
        }

        // Die Schriftrolle lehrt die Ritualmagie.
        spieler.setItemInHand(hand, new ItemStack(FyrMod.SCHRIFTROLLE.get()));
        FyrMod.SCHRIFTROLLE.get().use(helper.getLevel(), spieler, hand);
        if (!(boolean) spieler.getData(FyrMod.ATT_RITUALE)) {
            helper.fail("Die Schriftrolle lehrt nichts");
            return;
        }
        if (!FyrMod.hatErreicht(spieler, "ritualmagie")) {
            helper.fail("Die Ritualmagie steht nicht im Fortschritt");
            return;
        }
        // An empty main hand shows the scroll was used up.
        if (!spieler.getMainHandItem().isEmpty()) {
            helper.fail("Die Schriftrolle ist nicht vergangen: " + spieler.getMainHandItem());
            return;
        }

        // Das Nachtragen legt kein zweites Buch dazu.
        FyrMod.buecherNachtragen(spieler);
        if (buecher.getAsLong() > 1L) {
            helper.fail("Das Nachtragen legte ein zweites Buch daneben: " + buecher.getAsLong());
            return;
        }
        helper.succeed();
    }
}
