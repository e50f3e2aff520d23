package com.norvifen;
import com.norvifen.block.Tarnung;
import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.norvifen.block.entity.TauschschaleBlockEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.entity.SchleierscherbeEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Werk;
import com.norvifen.item.KristallglasItem;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.traum.Traeume;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix turned off, every test uses the template "leer" as named, without the class name
 * in front.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Nur wer den Schleierblick hat, liest die Warnung des Jägers.
     */
    @GameTest(template = "leer")
    public static void warnnotizBrauchtSchleierblick(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        ItemStack notiz = new ItemStack(FyrMod.WARNNOTIZ.get());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, notiz);

        // Ohne Schleierblick schaltet die Notiz die Warnung nicht frei.
        notiz.use(level, spieler, InteractionHand.MAIN_HAND);
        if (freigeschaltet(spieler, "jaeger_warnung")) {
            helper.fail("Ohne Schleierblick liest er die Notiz");
        }

        FyrMod.stillFreischalten(spieler, "schleierblick");
        notiz.use(level, spieler, InteractionHand.MAIN_HAND);
        if (!freigeschaltet(spieler, "jaeger_warnung")) {
            helper.fail("Mit Schleierblick bleibt die Warnung verschlossen");
        }
        helper.succeed();
    }

    /**
     * Die Träume kommen der Reihe nach: zuerst das Lachen, danach der Baum,
     * mit Werkstatt der Apfel; nach allen Träumen kommt keiner mehr.
     */
    @GameTest(template = "leer")
    public static void traeumeKommenDerReiheNach(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        var erster = Traeume.naechster(spieler);
        if (erster.isEmpty() || !erster.get().id().equals("lachen")) {
            helper.fail("Der erste Traum eines Anfaengers ist nicht das Lachen: " + erster);
        }

        FyrMod.stillFreischalten(spieler, "traum_lachen");
        var zweiter = Traeume.naechster(spieler);
        if (zweiter.isEmpty() || !zweiter.get().id().equals("baum")) {
            helper.fail("Nach dem Lachen kommt nicht der Baum: " + zweiter);
        }

        // Only the laugh has been unlocked at this point, not the tree. With "werkstatt" the apple
        // must still come before the tree, so this checks precedence, not just membership.
        FyrMod.stillFreischalten(spieler, "werkstatt");
        var dritter = Traeume.naechster(spieler);
        if (dritter.isEmpty() || !dritter.get().id().equals("apfel")) {
            helper.fail("Mit Werkstatt kommt der Apfel nicht zuerst: " + dritter);
        }

        // Once every dream advancement is unlocked, naechster must be empty. Any dream whose
        // advancement does not appear in ALLE would break this.
        for (Traeume.Traum traum : Traeume.ALLE) {
            FyrMod.stillFreischalten(spieler, traum.advancement());
        }
        if (Traeume.naechster(spieler).isPresent()) {
            helper.fail("Nach allen Traeumen kommt noch einer");
        }

        // Der Sud aus Tollkirschen und Zucker macht den Apfel zum Giftapfel.
        var giftsud = KesselRezepte.komplettes(
                List.of("fyr:belladonna_beeren", "fyr:belladonna_beeren",
                        "minecraft:sugar"),
                false);
        boolean gift = giftsud.isPresent()
                && giftsud.get().ergebnis().equals("fyr:giftapfel")
                && giftsud.get().gefaess().equals("minecraft:apple");
        if (!gift) {
            helper.fail("Der Giftapfel-Sud fehlt, oder man taucht keinen Apfel hinein");
        }
        helper.succeed();
    }

    /**
     * Die Tauschschale tauscht auch nach dem Schlaf, aber nur einmal am
     * selben Morgen; die nächste Mitternacht macht wieder einen Tausch fällig.
     */
    @GameTest(template = "leer")
    public static void tauschschaleTauschtAuchNachDemSchlaf(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = new BlockPos(2, 2, 2);
        // A stone block is placed under the bowl before the bowl itself, so the bowl stands on a
        // solid block.
        helper.setBlock(pos.below(), Blocks.STONE);
        helper.setBlock(pos, FyrMod.TAUSCHSCHALE.get());
        BlockPos abs = helper.absolutePos(pos);
        TauschschaleBlockEntity be =
                (TauschschaleBlockEntity) level.getBlockEntity(abs);

        // Am Abend Erde hineinlegen, dann wie nach dem Schlaf zum Morgen springen.
        long tag = level.getDayTime() / 24_000L;
        // Day time counts 24,000 ticks per day, so integer division gives the current day and tick
        // 12,000 is its evening. For example, a day time of 30,500 gives day 1, and the evening is
        // set to 36,000.
        level.setDayTime(tag * 24_000L + 12_000L);
        be.lege(new ItemStack(Items.DIRT));
        // Jumping to the first tick of the next day stands in for sleeping through the night. From
        // day 1, that is 48,000.
        level.setDayTime((tag + 1L) * 24_000L);
        if (!be.tauscheNachSchlaf(level, abs)) {
            helper.fail("Nach dem Schlaf tauscht sie nicht");
        }
        if (be.inhalt().is(Items.DIRT)) {
            helper.fail("Die Erde liegt noch da");
        }

        // Am selben Morgen noch einmal tauschen? Darf sie nicht.
        if (be.tauscheNachSchlaf(level, abs)) {
            helper.fail("Sie tauscht am selben Morgen zweimal");
        }

        // Kurz nach der nächsten Mitternacht ist wieder ein Tausch fällig.
        level.setDayTime((tag + 1L) * 24_000L + 18_000L + 5L);
        if (!be.tauschFaellig(level)) {
            helper.fail("Die naechste Mitternacht zaehlt nicht mehr");
        }
        helper.succeed();
    }

    /**
     * Die Tauschschale nimmt einen Apfel an, aber keine Erde.
     */
    @GameTest(template = "leer")
    public static void tauschschaleNimmtNurFruechte(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), Blocks.STONE);
        helper.setBlock(pos, FyrMod.TAUSCHSCHALE.get());
        BlockPos abs = helper.absolutePos(pos);
        TauschschaleBlockEntity be =
                (TauschschaleBlockEntity) level.getBlockEntity(abs);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockHitResult treffer = new BlockHitResult(
                Vec3.atCenterOf(abs), Direction.UP, abs, false);

        // Erde weist die Schale ab.
        ItemStack erde = new ItemStack(Items.DIRT);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, erde);
        // The item is used on the block state directly with a hit at the block's centre, on its
        // top face. The stack in hand is the same one passed in, so code that reads the hand sees
        // it too.
        helper.getBlockState(pos).useItemOn(erde, level, spieler,
                InteractionHand.MAIN_HAND, treffer);
        // Dirt must leave the bowl empty. The apple must then end up inside.
        if (!be.inhalt().isEmpty()) {
            helper.fail("Die Schale nimmt Erde");
        }

        // Einen Apfel nimmt sie an.
        ItemStack apfel = new ItemStack(Items.APPLE);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, apfel);
        helper.getBlockState(pos).useItemOn(apfel, level, spieler,
                InteractionHand.MAIN_HAND, treffer);
        if (!be.inhalt().is(Items.APPLE)) {
            helper.fail("Die Schale nimmt keinen Apfel");
        }
        helper.succeed();
    }

    /**
     * Die gezähmte Eule folgt ihrer Hexe, setzt sich auf einen Klick, während
     * die Hexe sich duckt, und folgt auf denselben Klick wieder.
     */
    @GameTest(template = "leer")
    public static void euleGehorchtAufSchleichen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        BlockPos hier = helper.absolutePos(new BlockPos(2, 2, 2));

        EuleEntity eule = FyrMod.EULE.get().create(level);
        // Adding 0.5 centres the owl on the block. The witch is placed one block further east,
        // close to her owl.
        eule.moveTo(hier.getX() + 0.5, hier.getY(), hier.getZ() + 0.5, 0, 0);
        level.addFreshEntity(eule);

        hexe.moveTo(hier.getX() + 1.5, hier.getY(), hier.getZ() + 0.5, 0, 0);
        eule.tame(hexe);
        if (!eule.isTame() || !eule.isOwnedBy(hexe)) {
            helper.fail("Die Eule liess sich nicht zaehmen");
        }
        if (eule.zustand() != EuleEntity.Zustand.FOLGT) {
            helper.fail("Frisch gezaehmt folgt sie nicht: " + eule.zustand());
        }

        // Ducken, Rechtsklick: die Eule bleibt sitzen ...
        hexe.setShiftKeyDown(true);
        // The same sneak and click toggles the state: the first sets the owl to sit, the second
        // makes it follow again.
        eule.mobInteract(hexe, InteractionHand.MAIN_HAND);
        if (eule.zustand() != EuleEntity.Zustand.SITZT_BEFOHLEN
                || !eule.isOrderedToSit()) {
            helper.fail("Sie bleibt nicht sitzen: " + eule.zustand());
        }
        // ... und folgt wieder auf dieselbe Geste.
        eule.mobInteract(hexe, InteractionHand.MAIN_HAND);
        if (eule.zustand() != EuleEntity.Zustand.FOLGT || eule.isOrderedToSit()) {
            helper.fail("Sie folgt nicht wieder: " + eule.zustand());
        }
        // Sneaking is switched off again so the mock player does not stay crouched.
        hexe.setShiftKeyDown(false);

        eule.discard();
        helper.succeed();
    }

    /**
     * Ohne Steinkreiswissen nimmt der Steinaltar das Hexenherz nicht an.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void herzBrauchtSteinkreiswissen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos rel = new BlockPos(1, 2, 1);
        helper.setBlock(rel, FyrMod.STEINALTAR.get());
        BlockPos pos = helper.absolutePos(rel);
        if (!(level.getBlockEntity(pos) instanceof SteinaltarBlockEntity altar)) {
            helper.fail("Der Altar hat keine BlockEntity");
            return;
        }
        ItemStack herz = new ItemStack(FyrMod.HEXENHERZ.get());
        // Before the stone circle knowledge is unlocked, the altar must refuse the heart.
        if (altar.legeAuf(herz, spieler)) {
            helper.fail("Der Stein nimmt das Herz ohne den Steinkreisbrief");
            return;
        }
        // Das Steinkreiswissen freischalten und prüfen, dass es ankommt.
        FyrMod.schalteFrei(spieler, "steinkreis_wissen");
        // Only the arrival of the advancement is checked here, not that the altar accepts the
        // heart afterwards.
        if (!FyrMod.hatErreicht(spieler, "steinkreis_wissen")) {
            helper.fail("Der Steinkreisbrief schaltet steinkreis_wissen nicht frei");
            return;
        }
        helper.succeed();
    }

    /**
     * Die Tollkirsche trägt keine Tarnmaske, auch reif nicht.
     */
    @GameTest(template = "leer")
    public static void tollkirscheZeigtSichOffen(GameTestHelper helper) {
        // Both overloads are checked: the block itself and a concrete state.
        if (Tarnung.maskeVon(FyrMod.BELLADONNA.get()) != null) {
            helper.fail("Die Tollkirsche traegt wieder eine Maske - dann sieht der Spieler Vanillas rote Beeren");
            return;
        }
        // AGE_2 ranges from 0 to 2, so 2 is the ripest state. Even the ripe state must return no
        // mask.
        BlockState reif = FyrMod.BELLADONNA.get().defaultBlockState()
                .setValue(BlockStateProperties.AGE_2, 2);
        if (Tarnung.maskeVon(reif) != null) {
            helper.fail("Die reife Tollkirsche traegt eine Maske");
            return;
        }
        helper.succeed();
    }

    /**
     * Mit einer Koboldträne und vier Amethystsplittern am Steinaltar kehrt der
     * verlorene Vertraute zurück, mit seinem Namen und dem Pakt.
     */
    @GameTest(template = "leer", timeoutTicks = 400)
    public static void heimholungBringtDenVertrautenZurueck(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        BlockPos rel = new BlockPos(2, 2, 2);
        helper.setBlock(rel, FyrMod.STEINALTAR.get());
        BlockPos pos = helper.absolutePos(rel);
        if (!(level.getBlockEntity(pos) instanceof SteinaltarBlockEntity altar)) {
            helper.fail("Der Altar hat keine BlockEntity");
            return;
        }
        // The witch stands one block beside the altar.
        hexe.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);

        // Ohne verlorenen Vertrauten nimmt der Stein die Träne nicht.
        ItemStack traene = new ItemStack(FyrMod.KOBOLDTRAENE.get());
        // This refusal must happen before the name is set. Otherwise the tear would be accepted
        // and the later steps would start from a filled altar.
        if (altar.legeTraene(traene, hexe)) {
            helper.fail("Der Stein nimmt eine Traene ohne verlorenen Vertrauten");
            return;
        }

        // Setting a familiar name is what the test uses to make a lost familiar exist. The
        // returned kobold must carry exactly this name.
        hexe.setData(FyrMod.ATT_VERTRAUTER_NAME, "Knirps");
        altar.legeTraeneOhneOrt(traene, hexe);
        if (altar.traene().isEmpty()) {
            helper.fail("Die Traene schwebt nicht");
            return;
        }

        // Vier Splitter nimmt der Stein an ...
        for (int i = 1; i <= 4; i++) {
            ItemStack scherbe = new ItemStack(Items.AMETHYST_SHARD);
            if (!altar.legeTraeneOhneOrt(scherbe, hexe)) {
                helper.fail("Scherbe " + i + " wird nicht angenommen");
                return;
            }
            if (altar.scherbenzahl() != i) {
                helper.fail("Nach Scherbe " + i + " zaehlt der Altar "
                        + altar.scherbenzahl());
                return;
            }
        }
        // ... einen fünften nicht mehr.
        if (altar.legeTraeneOhneOrt(new ItemStack(Items.AMETHYST_SHARD), hexe)) {
            helper.fail("Der Kreis nimmt eine fuenfte Scherbe");
            return;
        }
        // The test treats a negative return value as "the homecoming has not started". Any value
        // of zero or more counts as running once four shards lie in the circle.
        if (altar.heimholung(0f) < 0f) {
            helper.fail("Die Heimholung beginnt nicht, obwohl der Kreis steht");
            return;
        }
        // Den Altar ticken lassen, bis die Heimholung durch ist.
        for (int i = 0; i < 125; i++) {
            SteinaltarBlockEntity.tick(level, pos, altar);
        }
        var zurueck = level.getEntitiesOfClass(KoboldEntity.class,
                new AABB(pos).inflate(4.0));
        if (zurueck.isEmpty()) {
            helper.fail("Der Vertraute ist nicht zurueckgekehrt");
            return;
        }
        KoboldEntity kobold = zurueck.get(0);
        if (!kobold.isTame() || !kobold.isOwnedBy(hexe)) {
            helper.fail("Er ist da, gehoert aber nicht seiner Hexe");
            return;
        }
        if (kobold.getCustomName() == null
                || !kobold.getCustomName().getString().equals("Knirps")) {
            helper.fail("Er hat seinen Namen verloren: " + kobold.getCustomName());
            return;
        }
        if (!(boolean) hexe.getData(FyrMod.ATT_PAKT)) {
            helper.fail("Nach der Heimholung gilt der Pakt nicht wieder");
            return;
        }
        // Danach liegen weder Träne noch Scherben auf dem Altar.
        if (!altar.traene().isEmpty() || altar.scherbenzahl() != 0) {
            helper.fail("Der Altar raeumt nach der Heimholung nicht auf");
            return;
        }
        // Discarding removes the spawned entities so they do not outlive the test.
        kobold.discard();
        helper.succeed();
    }

    /**
     * Die Übergabe des Kobolds läuft zu Ende: der Brief liegt danach als Item
     * am Boden, und uebergibt() ist vorbei.
     */
    @GameTest(template = "leer", timeoutTicks = 300)
    public static void uebergabeLaeuftZuEnde(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        KoboldEntity kobold = (KoboldEntity) helper.spawn(
                FyrMod.KOBOLD.get(), new BlockPos(2, 2, 2));
        kobold.tame(hexe);
        // The witch stands one block beside the kobold for the handover.
        hexe.setPos(kobold.getX() + 1.0, kobold.getY(), kobold.getZ());

        ItemStack brief = new ItemStack(FyrMod.STEINKREISBRIEF.get());
        kobold.ueberreiche(brief, "fyr.steinkreis.brief_gereicht");
        if (!kobold.uebergibt()) {
            helper.fail("Die Uebergabe hat nicht begonnen");
            return;
        }

        // Den Kobold selbst ticken lassen, bis er den Brief abgelegt hat.
        for (int i = 0; i < 150; i++) {
            kobold.tick();
            if (i % 40 == 0 && kobold.uebergibt()) {
            }
        }
        if (kobold.uebergibt()) {
            helper.fail("Die Uebergabe laeuft nach 150 Ticks immer noch");
            return;
        }
        // The letter must be found as a dropped item within four blocks of the kobold.
        var liegt = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(kobold.blockPosition()).inflate(4.0),
                e -> e.getItem().is(FyrMod.STEINKREISBRIEF.get()));
        if (liegt.isEmpty()) {
            helper.fail("Der Brief wurde nie abgelegt");
            return;
        }
        kobold.discard();
        helper.succeed();
    }

    /**
     * Der Kobold macht aus einem Amethystsplitter zwei Schleierscherben und
     * tauscht den Eisendolch gegen den Hexendolch.
     */
    @GameTest(template = "leer")
    public static void koboldMachtScherbenAusAmethyst(GameTestHelper helper) {
        ItemStack klein = new ItemStack(Items.AMETHYST_SHARD);
        // A refusal may come back as either null or an empty stack, so both are checked.
        ItemStack lohn = FyrMod.koboldDienst(klein);
        if (lohn == null || lohn.isEmpty()) {
            helper.fail("Er nimmt den Splitter nicht an");
            return;
        }
        if (!lohn.is(FyrMod.SCHLEIERSCHERBE_ITEM.get())) {
            helper.fail("Er gibt etwas anderes zurueck: " + lohn);
            return;
        }
        if (lohn.getCount() != 2) {
            helper.fail("Er gibt " + lohn.getCount() + " statt zwei Scherben");
            return;
        }
        // Der Eisendolch wird weiter gegen den Hexendolch getauscht.
        if (!FyrMod.koboldDienst(new ItemStack(FyrMod.EISENDOLCH.get()))
                .is(FyrMod.HEXENDOLCH.get())) {
            helper.fail("Der Eisendolch wird nicht mehr getauscht");
            return;
        }
        helper.succeed();
    }

    /**
     * Die Schleierscherbe verlangsamt den Getroffenen, statt ihn zu blenden.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void scherbeVerlangsamtStattZuBlenden(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // The zombie has no AI, so it stays in place under the falling shard.
        Zombie opfer = (Zombie) helper.spawnWithNoFreeWill(
                EntityType.ZOMBIE, new BlockPos(3, 2, 3));
        KoboldEntity werfer = (KoboldEntity) helper.spawn(
                FyrMod.KOBOLD.get(), new BlockPos(3, 2, 8));
        SchleierscherbeEntity scherbe = new SchleierscherbeEntity(level, werfer);
        // The shard starts 2.5 blocks above the victim's feet. It is shot straight down at speed
        // 1.2 with zero inaccuracy, so it should hit within a few ticks.
        scherbe.setPos(opfer.getX(), opfer.getY() + 2.5, opfer.getZ());
        level.addFreshEntity(scherbe);
        scherbe.shoot(0, -1, 0, 1.2f, 0);
        // Ticken, bis die Scherbe einschlägt, höchstens 60 Mal.
        for (int i = 0; i < 60 && scherbe.isAlive(); i++) {
            scherbe.tick();
        }
        if (opfer.hasEffect(MobEffects.BLINDNESS)) {
            helper.fail("Die Scherbe blendet noch");
            return;
        }
        if (!opfer.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
            helper.fail("Die Scherbe verlangsamt nicht");
            return;
        }
        opfer.discard();
        werfer.discard();
        helper.succeed();
    }

    /**
     * Das Kristallglas hält genau einen Geist und nimmt keinen zweiten auf,
     * solange es voll ist.
     */
    @GameTest(template = "leer")
    public static void dasGlasHaeltEinenGeist(GameTestHelper helper) {
        ItemStack glas = new ItemStack(FyrMod.KRISTALLGLAS.get());
        // A fresh glass must start empty.
        if (KristallglasItem.gefuellt(glas)) {
            helper.fail("Ein frisches Glas ist nicht leer");
        }
        if (!KristallglasItem.fuelle(glas, Geistart.NIXE)) {
            helper.fail("Das leere Glas nimmt keinen Geist auf");
        }
        if (KristallglasItem.geist(glas) != Geistart.NIXE) {
            helper.fail("Im Glas sitzt nicht, was hineingesetzt wurde");
        }
        // Ein zweiter Geist verdrängt den ersten nicht.
        if (KristallglasItem.fuelle(glas, Geistart.GLUTLING)) {
            helper.fail("Ein volles Glas nimmt noch einen zweiten");
        }
        if (KristallglasItem.geist(glas) != Geistart.NIXE) {
            helper.fail("Der zweite hat den ersten verdraengt");
        }
        // After emptying, gefuellt must report the glass as empty again.
        KristallglasItem.leere(glas);
        if (KristallglasItem.gefuellt(glas)) {
            helper.fail("Das geleerte Glas ist immer noch voll");
        }
        helper.succeed();
    }

    /**
     * Jedes Werk verlangt genau seinen Geist: der Besen den Windling, der
     * Eimer die Nixe; ein falscher Geist wird abgewiesen.
     */
    @GameTest(template = "leer")
    public static void jedesWerkNimmtSeinenGeist(GameTestHelper helper) {
        // Each row pairs a work item with the one spirit it requires. The elements are cast back
        // to their types below.
        Object[][] paare = {
                {FyrMod.BESEN.get(), Geistart.WINDLING},
                {Items.BUCKET, Geistart.NIXE}
        };
        for (Object[] paar : paare) {
            ItemStack werk = new ItemStack((Item) paar[0]);
            Geistart soll = (Geistart) paar[1];
            if (Werk.verlangt(werk) != soll) {
                helper.fail(werk.getItem() + " verlangt nicht " + soll);
            }
            // Der richtige Geist wird angenommen.
            ItemStack glas = new ItemStack(FyrMod.KRISTALLGLAS.get());
            KristallglasItem.fuelle(glas, soll);
            if (Werk.hindernis(werk, glas) != null) {
                helper.fail(werk.getItem() + " nimmt seinen eigenen Geist nicht");
            }
            // Ein falscher Geist wird abgewiesen.
            ItemStack falsch = new ItemStack(FyrMod.KRISTALLGLAS.get());
            // The wrong spirit always differs from the expected one. It is GLUTLING when the
            // expected spirit is NIXE, and NIXE for WINDLING.
            KristallglasItem.fuelle(falsch, soll == Geistart.NIXE
                    ? Geistart.GLUTLING : Geistart.NIXE);
            if (Werk.hindernis(werk, falsch) == null) {
                helper.fail(werk.getItem() + " nimmt auch den falschen Geist");
            }
        }
        helper.succeed();
    }

    /**
     * Ein beseelter Besen lässt sich nicht noch einmal beseelen, und loese()
     * macht ihn wieder unbeseelt.
     */
    @GameTest(template = "leer")
    public static void beseelenUndLoesenKehrenSichUm(GameTestHelper helper) {
        ItemStack besen = new ItemStack(FyrMod.BESEN.get());
        if (Werk.beseelt(besen)) {
            helper.fail("Ein frischer Besen ist schon beseelt");
        }
        // After beseele, geist must return exactly the spirit that was set.
        Werk.beseele(besen, Geistart.WINDLING);
        if (Werk.geist(besen) != Geistart.WINDLING) {
            helper.fail("Der Windling sitzt nicht im Besen");
        }
        // Ein zweiter Geist wird abgewiesen.
        ItemStack glas = new ItemStack(FyrMod.KRISTALLGLAS.get());
        KristallglasItem.fuelle(glas, Geistart.WINDLING);
        // The glass holds the same spirit the broom already carries. The refusal therefore has to
        // come from the broom being occupied, not from a mismatched spirit.
        if (Werk.hindernis(besen, glas) == null) {
            helper.fail("Ein beseelter Besen laesst sich noch einmal beseelen");
        }
        // Nach dem Lösen ist der Besen wieder unbeseelt.
        Werk.loese(besen);
        // After loese, the broom must no longer count as inhabited.
        if (Werk.beseelt(besen)) {
            helper.fail("Der Besen ist nach dem Loesen noch beseelt");
        }
        helper.succeed();
    }

    /**
     * Baut einen Treffer mittig über dem Block in der gegebenen Höhe, auf der
     * gegebenen Seite.
     */
    private static BlockHitResult gestellTreffer(BlockPos abs, double hoehe,
                                                 Direction seite) {
        // hoehe is measured from the bottom of the block. For example, 1.0 places the hit on the
        // top face.
        return new BlockHitResult(
                new Vec3(abs.getX() + 0.5, abs.getY() + hoehe, abs.getZ() + 0.5),
                seite, abs, false);
    }
}
