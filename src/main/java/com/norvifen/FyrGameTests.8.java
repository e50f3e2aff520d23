package com.norvifen;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.block.entity.SchleierschaleBlockEntity;
import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.KoboldEntity;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Spieltests fuer Altar, Schale, Fae und Vertrauten.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Sucht den Mittelstein eines 2x3-Altars im Pruefraum. */
    @Nullable
    private static BlockPos sucheMitte(GameTestHelper helper, ServerLevel stufe, int ex, int ez) {
        // Scans the 2x3 footprint at relative y=1 from (ex, ez), x outer and z inner, and returns
        // the absolute position of the first stone flagged MITTE. Returns null if no stone there
        // is flagged.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                BlockPos abs = helper.absolutePos(new BlockPos(ex + x, 1, ez + z));
                // The block check must come first, because getValue throws on a state that lacks
                // the MITTE property.
                if (stufe.getBlockState(abs).is(FyrMod.RITUALSTEIN.get())
                        && stufe.getBlockState(abs).getValue(RitualsteinBlock.MITTE)) {
                    return abs;
                }
            }
        }
        return null;
    }

    /**
     * Die Schale infundiert nur aus einem geladenen Altar in Reichweite,
     * und der Altar gibt dabei Ladung ab.
     */
    @GameTest(template = "leer")
    public static void schaleZiehtNurAusEinemAltarInReichweite(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        helper.setBlock(new BlockPos(1, 1, 1), FyrMod.SCHLEIERSCHALE.get());
        if (!(stufe.getBlockEntity(helper.absolutePos(new BlockPos(1, 1, 1)))
                instanceof SchleierschaleBlockEntity schale)) {
            helper.fail("Die Schale hat keine BlockEntity");
            return;
        }

        // A mock player hands exactly one ash over through greifeZu, the same path a real
        // right-click would take.
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.ASCHE.get(), 1));
        schale.greifeZu(spieler, spieler.getMainHandItem());
        if (!schale.inhalt().is(FyrMod.ASCHE.get())) {
            helper.fail("Die Asche kam nicht in die Schale");
        }

        // Ein leerer Altar: aus ihm darf die Schale nichts ziehen.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                // This empty altar sits at z 6 to 8, farther from the bowl than the charged one
                // placed later. It stays in place, so the bowl must pick the charged altar even
                // with an empty one also in the test room.
                helper.setBlock(new BlockPos(1 + x, 1, 6 + z), FyrMod.RITUALSTEIN.get());
            }
        }
        BlockPos schalePos = helper.absolutePos(new BlockPos(1, 1, 1));

        // The 300 ticks are called directly. With only an empty altar present, the bowl must still
        // hold plain ash afterwards.
        for (int i = 0; i < 300; i++) {
            SchleierschaleBlockEntity.tick(stufe, schalePos, schale);
        }
        if (!schale.inhalt().is(FyrMod.ASCHE.get())) {
            helper.fail("Die Schale infundiert aus einem leeren Altar");
        }

        // Ein zweiter Altar naeher an der Schale, mit Laub darueber, der
        // erst Ladung sammeln soll.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                helper.setBlock(new BlockPos(1 + x, 1, 2 + z), FyrMod.RITUALSTEIN.get());
            }
        }
        // sucheMitte gets the same origin (1, 2) as the placement loop above. Otherwise it would
        // scan the wrong footprint.
        BlockPos herz = sucheMitte(helper, stufe, 1, 2);
        if (herz == null) {
            helper.fail("Der Altar hat keine Mitte");
            return;
        }
        if (!(stufe.getBlockEntity(herz) instanceof RitualsteinBlockEntity altar)) {
            helper.fail("Der Altar hat keine BlockEntity");
            return;
        }
        // The 5x5 layer at y=4 covers x and z 0 to 4. That spans both the near altar and the bowl.
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) {
                helper.setBlock(new BlockPos(x, 4, z), Blocks.OAK_LEAVES);
            }
        }
        // The loop stops as soon as the charge reaches 20. The assertion below then only shows the
        // altar got there within 2000 ticks.
        for (int i = 0; i < 2000 && altar.ladung() < 20; i++) {
            RitualsteinBlockEntity.tick(stufe, herz, altar);
        }
        if (altar.ladung() < 20) {
            helper.fail("Der Altar sammelt zu langsam: " + altar.ladung());
        }

        // The charge is recorded before infusing. The loop stops once the bowl no longer holds
        // plain ash, so later ticks cannot drain the altar further.
        int vorher = altar.ladung();
        for (int i = 0; i < 300 && schale.inhalt().is(FyrMod.ASCHE.get()); i++) {
            SchleierschaleBlockEntity.tick(stufe, schalePos, schale);
        }
        if (!schale.inhalt().is(FyrMod.SCHLEIERASCHE.get())) {
            helper.fail("Die Schale infundiert nicht trotz Altar in Reichweite");
        }
        if (altar.ladung() >= vorher) {
            helper.fail("Der Altar hat nichts abgegeben");
        }
        helper.succeed();
    }

    /** Erst die zweite Lektion gibt die Koboldaugen und damit einen dauerhaften Schleierblick. */
    @GameTest(template = "leer")
    public static void zweiteLektionGibtKoboldaugen(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));

        // The eyes flag must start false on a fresh player, or the checks below would prove
        // nothing.
        if (spieler.getData(FyrMod.ATT_AUGEN)) {
            helper.fail("Der Spieler hat die Koboldaugen von Anfang an");
        }

        // Die erste Lektion gibt die Augen noch nicht.
        FaeEntity erste = FaeEntity.rufe(stufe, spieler, pos, 0);
        // 200 ticks let the appearance finish before the lesson is taught. The other Fae tests use
        // the same lead-in.
        for (int i = 0; i < 200; i++) erste.tick();
        erste.unterrichte(spieler);
        if (spieler.getData(FyrMod.ATT_AUGEN)) {
            helper.fail("Schon die erste Lektion gibt die Koboldaugen");
        }
        erste.discard();

        FaeEntity zweite = FaeEntity.rufe(stufe, spieler, pos, 1);
        for (int i = 0; i < 200; i++) zweite.tick();
        zweite.unterrichte(spieler);
        if (!spieler.getData(FyrMod.ATT_AUGEN)) {
            helper.fail("Die zweite Lektion gibt keine Koboldaugen");
        }
        // After lessons 0 and 1, the lesson counter must read 2.
        if (spieler.getData(FyrMod.ATT_LEKTION) != 2) {
            helper.fail("Der Fortschritt stimmt nicht: " + spieler.getData(FyrMod.ATT_LEKTION));
        }
        zweite.discard();

        // Der Schleierblick haelt, solange die Augen da sind.
        for (int i = 0; i < 5; i++) FyrMod.halteAugenOffen(spieler);
        MobEffectInstance blick = spieler.getEffect(FyrMod.SCHLEIERBLICK);
        if (blick == null) {
            helper.fail("Die Koboldaugen geben keinen Schleierblick");
            return;
        }
        if (!blick.isInfiniteDuration()) {
            helper.fail("Der Blick laeuft ab und wird staendig neu gesetzt: " + blick.getDuration());
        }

        // Ein Schleiersud darf den unbegrenzten Blick nicht verkuerzen.
        new ItemStack(FyrMod.REINER_SCHLEIERSUD.get()).finishUsingItem(stufe, spieler);
        MobEffectInstance danach = spieler.getEffect(FyrMod.SCHLEIERBLICK);
        if (danach == null || !danach.isInfiniteDuration()) {
            helper.fail("Ein Schleiersud hebt die Koboldaugen auf: " + (danach == null ? "weg" : danach.getDuration()));
        }

        // Ohne Augen gibt der Sud den Blick nur auf Zeit.
        ServerPlayer ohne = helper.makeMockServerPlayerInLevel();
        new ItemStack(FyrMod.REINER_SCHLEIERSUD.get()).finishUsingItem(stufe, ohne);
        MobEffectInstance beiOhne = ohne.getEffect(FyrMod.SCHLEIERBLICK);
        if (beiOhne == null) {
            helper.fail("Der Sud gibt keinen Schleierblick mehr");
        } else if (beiOhne.isInfiniteDuration()) {
            helper.fail("Der Sud gibt den Blick unbegrenzt statt auf Zeit");
        }
        helper.succeed();
    }

    /** Sie haelt die ernste Lektion, und dann kommt nichts mehr. */
    @GameTest(template = "leer")
    public static void dieLetzteLektionGibtEsNurEinmal(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos pos = new BlockPos(2, 2, 2);
        // Index 3 is treated as the final lesson. The player's counter is set to match, so the Fae
        // holds the serious lesson. Afterwards the counter must read 4.
        int letzte = 3;
        spieler.setData(FyrMod.ATT_LEKTION, letzte);

        FaeEntity ernst = FaeEntity.rufe(stufe, spieler, pos, letzte);
        for (int i = 0; i < 200; i++) ernst.tick();
        ernst.unterrichte(spieler);
        if (!ernst.meintEsErnst()) {
            helper.fail("Die letzte Lektion wurde nicht gehalten");
            return;
        }
        if (spieler.getData(FyrMod.ATT_LEKTION) != letzte + 1) {
            helper.fail("Die letzte Lektion zaehlt nicht weiter: " + spieler.getData(FyrMod.ATT_LEKTION));
            return;
        }
        ernst.discard();

        // Kommt sie noch einmal, gibt es nichts mehr zu lernen: sie
        // erzuernt sich.
        FaeEntity danach = FaeEntity.rufe(stufe, spieler, pos,
                spieler.getData(FyrMod.ATT_LEKTION));
        for (int i = 0; i < 200; i++) danach.tick();
        danach.unterrichte(spieler);
        if (danach.meintEsErnst()) {
            helper.fail("Sie haelt die letzte Lektion ein zweites Mal");
            return;
        }
        if (!danach.erzuernt()) {
            helper.fail("Sie laesst sich gar nicht mehr auf einen Kampf ein");
        }
        danach.discard();
        helper.succeed();
    }

    /** Auch eine zornige Fae ohne letzte Lektion stellt Trugbilder, die nicht weit springen. */
    @GameTest(template = "weit", timeoutTicks = 100)
    public static void jedeZornigeFaeKaempftMitDerGanzenFolge(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.SURVIVAL);
        spieler.moveTo(helper.absoluteVec(new Vec3(8.0, 2.0, 8.0)));
        // Index 4 lies past the final lesson, but the player's counter is left at its default
        // here.
        int ueber = 4;
        FaeEntity fae = FaeEntity.rufe(stufe, spieler, new BlockPos(8, 1, 5), ueber);

        // Den Auftritt ablaufen lassen.
        for (int i = 0; i < 200; i++) fae.tick();

        // The Fae may already be angry after the appearance. If not, teaching triggers it. Either
        // path passes, as long as she does not take this for the serious lesson.
        if (!fae.erzuernt()) {
            fae.unterrichte(spieler);
        }
        if (!fae.erzuernt() || fae.meintEsErnst()) {
            helper.fail("Die Fae ohne Schuld ist nicht zornig oder haelt sich fuer die letzte Lektion");
            return;
        }

        for (int i = 0; i < 600; i++) fae.tick();

        // The search covers 32 blocks around the real Fae and leaves her out, so every hit is an
        // illusion.
        List<FaeEntity> schatten = stufe.getEntitiesOfClass(FaeEntity.class,
                fae.getBoundingBox().inflate(32.0), e -> e != fae);
        if (schatten.isEmpty()) {
            // The Fae is removed before fail so a failed run leaves no entities behind.
            fae.discard();
            helper.fail("Die zornige Fae ohne Schuld stellt keine Trugbilder");
            return;
        }

        // Steht der Spieler direkt neben einem Trugbild, darf es nicht
        // weit wegspringen.
        Vec3 vorher = schatten.get(0).position();
        // The player stands one block beside the first illusion. Only that illusion is ticked, and
        // it may move at most 4 blocks.
        spieler.moveTo(vorher.add(1.0, 0.0, 0.0));
        for (int i = 0; i < 120; i++) schatten.get(0).tick();
        double weg = schatten.get(0).position().distanceTo(vorher);
        // Cleanup runs before the distance check so the entities are gone on both outcomes.
        fae.raeumeTrugbilderAbFuerTest();
        fae.discard();
        if (weg > 4.0) {
            helper.fail("Ein Trugbild sprang " + String.format("%.1f", weg) + " Bloecke weg");
            return;
        }
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void faeStelltTrugbilderUndRaeumtSieWiederAb(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.moveTo(helper.absoluteVec(new Vec3(8.0, 2.0, 8.0)));
        BlockPos pos = new BlockPos(8, 1, 5);
        int letzte = 3;

        FaeEntity fae = FaeEntity.rufe(stufe, spieler, pos, letzte);
        for (int i = 0; i < 200; i++) fae.tick();
        if (fae.erzuernt()) {
            helper.fail("Sie wurde zornig, ohne die Lektion zu halten");
            return;
        }

        fae.unterrichte(spieler);
        if (!fae.meintEsErnst()) {
            helper.fail("Sie hat die letzte Lektion nicht gehalten");
            return;
        }

        for (int i = 0; i < 600; i++) fae.tick();

        List<FaeEntity> alle = stufe.getEntitiesOfClass(FaeEntity.class,
                fae.getBoundingBox().inflate(32.0));
        // The list includes the real Fae, so fewer than 2 means no illusion was placed.
        if (alle.size() < 2) {
            helper.fail("Sie hat keine Trugbilder gestellt: " + alle.size());
            return;
        }

        // Nur die gerufene Fae ist echt.
        int schatten = 0;
        for (FaeEntity e : alle) {
            if (e != fae) {
                schatten++;
                if (e.meintEsErnst()) {
                    helper.fail("Ein Trugbild haelt sich fuer die Echte");
                    return;
                }
            }
        }
        // Nach dem Abraeumen darf kein Trugbild mehr leben.
        fae.raeumeTrugbilderAbFuerTest();
        // Anything still alive after raeumeTrugbilderAbFuerTest is counted and discarded at once.
        // Leftovers cannot carry into later tests.
        int uebrig = 0;
        for (FaeEntity e : stufe.getEntitiesOfClass(FaeEntity.class,
                fae.getBoundingBox().inflate(32.0))) {
            if (e != fae && e.isAlive()) { uebrig++; e.discard(); }
        }
        fae.discard();
        if (uebrig > 0) {
            helper.fail(schatten + " gestellt, " + uebrig + " ueberleben ihren Tod");
            return;
        }
        helper.succeed();
    }

    /** Waehrend des Auftritts ist sie unverwundbar, danach nicht mehr. */
    @GameTest(template = "leer")
    public static void faeIstNachDemAuftrittAngreifbar(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos pos = new BlockPos(2, 2, 2);
        int letzte = 3;

        FaeEntity fae = FaeEntity.rufe(stufe, spieler, pos, letzte);
        if (!fae.isInvulnerable()) {
            helper.fail("Waehrend des Auftritts muss sie unantastbar sein");
            return;
        }

        // The summoning player is removed first. Her invulnerability must still end without that
        // player.
        spieler.remove(Entity.RemovalReason.DISCARDED);

        for (int i = 0; i < 300; i++) fae.tick();
        if (fae.isInvulnerable()) {
            helper.fail("Sie ist nach dem Auftritt noch unverwundbar");
            return;
        }
        fae.discard();
        helper.succeed();
    }

    /** Vor der letzten Lektion hinterlaesst eine erschlagene Fae kein Buch. */
    @GameTest(template = "leer")
    public static void nurDieLetzteLektionGibtDasBuch(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        BlockPos rel = new BlockPos(2, 1, 2);
        helper.setBlock(rel, FyrMod.STEINALTAR.get());
        BlockPos pos = helper.absolutePos(rel);

        // The Fae of lesson 0 is angered and killed with 200 damage. The altar must stay without a
        // book. If the altar has no block entity, this check passes silently.
        FaeEntity frueh = FaeEntity.rufe(stufe, spieler, pos, 0);
        for (int i = 0; i < 200; i++) frueh.tick();
        frueh.erzuerne(false);
        frueh.hurt(stufe.damageSources().playerAttack(spieler), 200.0f);
        if (stufe.getBlockEntity(pos) instanceof SteinaltarBlockEntity fruehAltar
                && !fruehAltar.buch().isEmpty()) {
            helper.fail("Eine frueh erschlagene Fae hinterlaesst ihr Buch");
        }
        frueh.discard();

        FaeEntity letzte = FaeEntity.rufe(stufe, spieler, pos, 3);
        for (int i = 0; i < 200; i++) letzte.tick();
        letzte.unterrichte(spieler);
        if (!letzte.erzuernt()) {
            helper.fail("Die letzte Lektion fuehrt nicht zum Verrat");
        }
        letzte.hurt(stufe.damageSources().playerAttack(spieler), 200.0f);
        if (!(stufe.getBlockEntity(pos) instanceof SteinaltarBlockEntity altar)) {
            helper.fail("Der Altar hat keine BlockEntity");
            return;
        }
        if (altar.buch().isEmpty()) {
            helper.fail("Die letzte Lektion hinterlaesst kein Buch");
            return;
        }

        // Nicht im Flug, nicht fuer einen Fremden.
        if (altar.nimmBuch(spieler)) {
            helper.fail("Das Buch laesst sich schon im Flug nehmen");
        }
        for (int i = 0; i < 120; i++) {
            SteinaltarBlockEntity.tick(stufe, pos, altar);
        }
        ServerPlayer fremder = helper.makeMockServerPlayerInLevel();
        // A stranger's attempt must fail and leave the book on the altar. Only then may the winner
        // take it.
        if (altar.nimmBuch(fremder)) {
            helper.fail("Ein Fremder kann ihr Buch nehmen");
        }
        if (altar.buch().isEmpty()) {
            helper.fail("Der Fehlgriff hat das Buch entfernt");
        }
        if (!altar.nimmBuch(spieler)) {
            helper.fail("Der Sieger kann sein Buch nicht nehmen");
        }
        if (!altar.buch().isEmpty()) {
            helper.fail("Das Buch liegt nach dem Aufnehmen noch da");
        }

        letzte.discard();
        helper.succeed();
    }

    /** Der Widerruf wirkt nur mit einer Koboldtraene in der anderen Hand und ruft genau einen Vertrauten. */
    @GameTest(template = "leer")
    public static void widerrufBrauchtEineTraene(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        ItemStack zeichen = new ItemStack(FyrMod.WIDERRUF.get());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, zeichen);
        // The off hand is explicitly empty, so the first use runs without a tear.
        spieler.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        zeichen.use(stufe, spieler, InteractionHand.MAIN_HAND);
        if (spieler.getData(FyrMod.ATT_PAKT)) {
            helper.fail("Der Widerruf wirkt ohne Traene");
        }

        spieler.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FyrMod.KOBOLDTRAENE.get()));
        zeichen.use(stufe, spieler, InteractionHand.MAIN_HAND);
        if (!spieler.getData(FyrMod.ATT_PAKT)) {
            helper.fail("Der Widerruf stellt den Pakt nicht her");
        }
        if (!spieler.getData(FyrMod.ATT_NADEL)) {
            helper.fail("Die Nadel bleibt verloren");
        }

        // The search is filtered by owner UUID so unrelated kobolds nearby are not counted.
        List<KoboldEntity> da = stufe.getEntitiesOfClass(KoboldEntity.class,
                spieler.getBoundingBox().inflate(8.0), k -> spieler.getUUID().equals(k.getOwnerUUID()));
        if (da.isEmpty()) {
            helper.fail("Es erscheint kein Vertrauter");
            return;
        }
        KoboldEntity kobold = da.get(0);
        if (!kobold.isTame()) {
            helper.fail("Der Vertraute gehoert niemandem");
        }
        if (kobold.getCustomName() == null) {
            helper.fail("Der Vertraute hat keinen Namen");
        }

        // Ein zweiter Widerruf darf keinen weiteren Vertrauten rufen.
        int vorher = da.size();
        zeichen.use(stufe, spieler, InteractionHand.MAIN_HAND);
        if (stufe.getEntitiesOfClass(KoboldEntity.class, spieler.getBoundingBox().inflate(8.0),
                k -> spieler.getUUID().equals(k.getOwnerUUID())).size() > vorher) {
            helper.fail("Der Widerruf ruft einen zweiten Vertrauten");
        }
        da.forEach(Entity::discard);
        helper.succeed();
    }

    /** Ein Vertrauter folgt ueber weite Strecken, aber nicht in die Luft und nicht im Sitzen. */
    @GameTest(template = "leer")
    public static void vertrauterFolgtUeberJedeEntfernung(GameTestHelper helper) {
        ServerLevel stufe = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // create may return null, hence the check below.
        KoboldEntity kobold = (KoboldEntity) FyrMod.KOBOLD.get().create(stufe);
        if (kobold == null) {
            helper.fail("Kein Kobold");
            return;
        }
        kobold.tame(spieler);
        BlockPos start = helper.absolutePos(new BlockPos(1, 2, 1));
        kobold.moveTo(start.getX() + 0.5, start.getY(), start.getZ() + 0.5, 0.0f, 0.0f);
        stufe.addFreshEntity(kobold);

        // The player jumps 3000 blocks in x and z. Within 40 ticks the kobold must end up no more
        // than 8 blocks away, which walking alone could not do.
        spieler.setPos(start.getX() + 3000.5, start.getY(), start.getZ() + 3000.5);
        for (int i = 0; i < 40; i++) kobold.tick();
        double weg = kobold.position().distanceTo(spieler.position());
        if (weg > 8.0) {
            helper.fail("Der Vertraute bleibt " + String.format("%.0f", weg) + " Bloecke zurueck");
        }

        // Hoch in der Luft darf er nicht hinterher.
        BlockPos vorher = kobold.blockPosition();
        // The target lies 120 blocks above the start. The kobold must stay below start+40 and
        // within 40 blocks of where it stood.
        spieler.setPos(start.getX() + 4000.5, start.getY() + 120.0, start.getZ() + 4000.5);
        for (int i = 0; i < 60; i++) kobold.tick();
        if (kobold.getY() > start.getY() + 40) {
            helper.fail("Der Vertraute folgt in die Luft: y=" + kobold.getY());
        }
        if (!kobold.blockPosition().closerThan(vorher, 40.0)) {
            helper.fail("Der Vertraute springt ins Leere");
        }

        // Sitzend bleibt er, wo er ist.
        kobold.setOrderedToSit(true);
        BlockPos sitzt = kobold.blockPosition();
        // The player is moved 6000 blocks away, yet a sitting kobold may move less than 3 blocks
        // in 40 ticks.
        spieler.setPos(start.getX() + 6000.5, start.getY(), start.getZ() + 6000.5);
        for (int i = 0; i < 40; i++) kobold.tick();
        if (!kobold.blockPosition().closerThan(sitzt, 3.0)) {
            helper.fail("Ein sitzender Vertrauter folgt trotzdem");
        }
        kobold.discard();
        helper.succeed();
    }

}
