/*
 * Tests the mod's demon content on a shared server level taken from Pruefstand: the blood altar
 * and the image it summons, the dialogue packets that lead to the pact, demons that are tamed,
 * teach or hunt, curses and hexes, and the mirror dimension. Each test builds around a spot from
 * Pruefstand.platz(), creates players there, imitates clicks and incoming packets, advances server
 * ticks, then asserts on blocks, entities, player data attachments and packets sent. The helpers
 * at the end spawn entities, hang mirrors, lay floors, replay a right-click in the game's order
 * and count items. Tests that move the day time restore it in a finally block because the level is
 * shared.
 */
package com.norvifen.daemonologie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.netzwerk.GespraechAntwortPaket;
import com.norvifen.netzwerk.GespraechOeffnenPaket;
import com.norvifen.netzwerk.LehrgespraechPaket;
import com.norvifen.netzwerk.LehrwahlPaket;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Dämonologie, Flüche und Spiegelwelt. */
class DaemonologieTest {
    /**
     * Every test uses this one server level, so changes such as day time outlive a test unless it
     * restores them.
     */
    private final ServerLevel welt = Pruefstand.welt();

    /** Drei Stiche am Blutaltar rufen mit der Ritualmagie Mephistos Abbild über den Altar. */
    @Test
    void blutaltarRuftDasAbbild() {
        BlockPos pos = Pruefstand.platz();
        // Flag 3 is the usual Minecraft pair: update neighbours (1) and send the change to clients
        // (2).
        welt.setBlock(pos, FyrMod.BLUTALTAR.get().defaultBlockState(), 3);
        // Two blocks south keeps the player within reach of the altar for the clicks below.
        ServerPlayer spieler = Pruefstand.spieler(pos.south(2));
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        // Sneaking is what turns a click into a stab; the next test shows an unsneaking click
        // leaves health at 20.
        spieler.setShiftKeyDown(true);
        // Players start at 20 health, so three stabs must leave exactly 20 - 3 * STICH.
        for (int i = 0; i < 3; i++) Pruefstand.klicke(spieler, pos);
        assertEquals(20f - 3 * BlutaltarBlock.STICH, spieler.getHealth());
        // The box is exactly the block above the altar, and get(0) throws if nothing was summoned
        // there, which makes the spawn itself part of the check.
        AbbildEntity abbild = welt.getEntitiesOfClass(AbbildEntity.class, new AABB(pos.above())).get(0);
        assertTrue(abbild.gehoertZu(spieler));
        assertEquals(BlutaltarBlock.VOLL, welt.getBlockState(pos).getValue(BlutaltarBlock.FUELLUNG));
    }

    /** Ohne Schleichen kein Stich; ohne Ritualmagie gibt der Altar das Blut als Flasche zurück; unter 5 Leben sticht niemand. */
    @Test
    void blutaltarVerlangtSchleichenWissenUndLeben() {
        BlockPos pos = Pruefstand.platz();
        welt.setBlock(pos, FyrMod.BLUTALTAR.get().defaultBlockState(), 3);
        ServerPlayer spieler = Pruefstand.spieler(pos.south(2));
        Pruefstand.klicke(spieler, pos);
        assertEquals(20f, spieler.getHealth());
        spieler.setShiftKeyDown(true);
        for (int i = 0; i < 3; i++) Pruefstand.klicke(spieler, pos);
        // Without ritual magic the three stabs leave no fill behind; the blood leaves the altar as
        // one bottle dropped nearby instead.
        assertEquals(0, welt.getBlockState(pos).getValue(BlutaltarBlock.FUELLUNG));
        assertEquals(1, zahl(welt.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)), FyrMod.BLUTFLASCHE.get()));
        assertTrue(welt.getEntitiesOfClass(AbbildEntity.class, new AABB(pos).inflate(2)).isEmpty());
        // The asserted end state, health 4 with fill 1, means only one of these two clicks drew
        // blood, because the other came after health fell below 5.
        Pruefstand.klicke(spieler, pos);
        Pruefstand.klicke(spieler, pos);
        assertEquals(4f, spieler.getHealth());
        assertEquals(1, welt.getBlockState(pos).getValue(BlutaltarBlock.FUELLUNG));
    }

    /** Das Abbild spricht nach seinem Auftritt nur mit seinem Rufer; der Pakt gibt die Dämonologie und leert den Altar. */
    @Test
    void abbildGibtImPaktDieDaemonologie() {
        BlockPos pos = Pruefstand.platz();
        // The altar starts full so the pact below can be shown to empty it, without stabbing
        // first.
        welt.setBlock(pos, FyrMod.BLUTALTAR.get().defaultBlockState().setValue(BlutaltarBlock.FUELLUNG, 3), 3);
        ServerPlayer spieler = Pruefstand.spieler(pos.south(2));
        // steige summons the image directly, skipping the altar clicks.
        AbbildEntity abbild = AbbildEntity.steige(welt, pos, spieler);
        // During its appearance the image answers even its caller with PASS.
        assertEquals(InteractionResult.PASS, beruehre(spieler, abbild));
        Pruefstand.ticks(AbbildEntity.AUFTRITT_DAUER);
        // Once the appearance is over, a second player standing east gets FAIL, while the caller
        // below opens the dialogue.
        assertEquals(InteractionResult.FAIL, beruehre(Pruefstand.spieler(pos.east(2)), abbild));
        beruehre(spieler, abbild);
        // The expected packet carries the entity id, the dialogue name and the start node.
        assertEquals(new GespraechOeffnenPaket(abbild.getId(), "mephisto", "start"), letztes(spieler, GespraechOeffnenPaket.class));

        // An answer that names a node other than the current one is ignored, so the dialogue stays
        // at "start".
        Pruefstand.empfange(new GespraechAntwortPaket(abbild.getId(), "abschied", 0), spieler);
        assertEquals("start", abbild.zug());
        // Option 2 at "start" moves the dialogue to "abschied", which the image reports with a
        // fresh open packet.
        Pruefstand.empfange(new GespraechAntwortPaket(abbild.getId(), "start", 2), spieler);
        assertEquals("abschied", letztes(spieler, GespraechOeffnenPaket.class).zug());
        // Option 0 at "abschied" seals the pact: book handed over, advancement granted, image
        // removed and altar emptied, as the following asserts check.
        Pruefstand.empfange(new GespraechAntwortPaket(abbild.getId(), "abschied", 0), spieler);
        assertEquals(1, anzahl(spieler, FyrMod.BUCH_DAEMONOLOGIE.get()));
        assertTrue(FyrMod.hatErreicht(spieler, "daemonologie"));
        assertTrue(abbild.isRemoved());
        assertEquals(0, welt.getBlockState(pos).getValue(BlutaltarBlock.FUELLUNG));
    }

    /** Wer die Dämonologie kennt, bekommt ein zweites Buch nur gegen ein Menschenherz; ohne Herz zerfällt das Abbild. */
    @Test
    void zweitesBuchNurGegenEinMenschenherz() {
        BlockPos pos = Pruefstand.platz();
        welt.setBlock(pos, FyrMod.BLUTALTAR.get().defaultBlockState(), 3);
        ServerPlayer spieler = Pruefstand.spieler(pos.south(2));
        // A player who already has the demonology gets the "wieder" node as the image's first node
        // instead of "start".
        FyrMod.stillFreischalten(spieler, "daemonologie");
        // Runs the same exchange twice, first without a heart and then with one, so each run can
        // be compared with the other.
        for (boolean mitHerz : new boolean[] {false, true}) {
            if (mitHerz) spieler.getInventory().add(new ItemStack(FyrMod.MENSCHENHERZ.get()));
            AbbildEntity abbild = AbbildEntity.steige(welt, pos, spieler);
            assertEquals("wieder", abbild.zug());
            Pruefstand.ticks(AbbildEntity.AUFTRITT_DAUER);
            // Answers 0 at "wieder" and then 0 at "zweites"; in both runs the image is gone
            // afterwards, and only the run with a heart adds a book.
            Pruefstand.empfange(new GespraechAntwortPaket(abbild.getId(), "wieder", 0), spieler);
            Pruefstand.empfange(new GespraechAntwortPaket(abbild.getId(), "zweites", 0), spieler);
            assertTrue(abbild.isRemoved());
            assertEquals(mitHerz ? 1 : 0, anzahl(spieler, FyrMod.BUCH_DAEMONOLOGIE.get()));
        }
        // The heart given in the second run was taken for the book.
        assertEquals(0, anzahl(spieler, FyrMod.MENSCHENHERZ.get()));
    }

    /** Nach seinem Auftritt bricht Vharok die nahe Salzlinie und büßt die Hälfte ein; so geschwächt bricht er keine weitere. */
    @Test
    void vharokBrichtDenSalzbann() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos.south(4));
        // A salt line two blocks east, near enough for Vharok to break.
        welt.setBlock(pos.east(2), FyrMod.SALZLINIE.get().defaultBlockState(), 3);
        VharokEntity vharok = VharokEntity.rufe(welt, pos, spieler);
        // 150 ticks cover Vharok's appearance and the break.
        Pruefstand.ticks(150);
        assertTrue(welt.getBlockState(pos.east(2)).isAir());
        // Breaking the ban leaves him at exactly max health times BANN_GRENZE.
        assertEquals(vharok.getMaxHealth() * VharokEntity.BANN_GRENZE, vharok.getHealth());
        welt.setBlock(pos.west(2), FyrMod.SALZLINIE.get().defaultBlockState(), 3);
        // Waiting past BANN_PAUSE shows that the second line, placed after the first break,
        // survives only because of his lowered health and not because of a cooldown.
        Pruefstand.ticks(VharokEntity.BANN_PAUSE + 40);
        assertTrue(welt.getBlockState(pos.west(2)).is(FyrMod.SALZLINIE.get()));
    }

    /** Ein gerufenes Glutmaul wird mit einem Menschenherz zahm (ein ungerufenes nicht); ein Dämonenherz stärkt es genau einmal. */
    @Test
    void glutmaulWirdMitEinemMenschenherzZahm() {
        BlockPos pos = Pruefstand.platz();
        // The two hearts go into the main hand, as the count checks on getMainHandItem below show.
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(FyrMod.MENSCHENHERZ.get(), 2));
        // Spawned plainly rather than called through rufe, so it has no caller and must refuse the
        // heart.
        GlutmaulEntity wild = neu(FyrMod.GLUTMAUL.get(), pos.east(3));
        beruehre(spieler, wild);
        assertFalse(wild.isTame());
        // The refused heart stays in the hand: still 2.
        assertEquals(2, spieler.getMainHandItem().getCount());
        // rufe returns the called hounds as a list; the first is enough here.
        GlutmaulEntity hund = GlutmaulEntity.rufe(welt, pos.west(2), spieler).get(0);
        beruehre(spieler, hund);
        assertTrue(hund.isTame() && hund.isOwnedBy(spieler));
        assertEquals(GlutmaulEntity.LEBEN_GEZAEHMT, hund.getMaxHealth());
        assertEquals(1, spieler.getMainHandItem().getCount());

        // Two demon hearts, so the second touch can show that a second heart is refused.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.DAEMONENHERZ.get(), 2));
        beruehre(spieler, hund);
        beruehre(spieler, hund);
        // Max health is multiplied only once, and one of the two hearts stays in hand.
        assertEquals(GlutmaulEntity.LEBEN_GEZAEHMT * GlutmaulEntity.HERZ_FAKTOR, hund.getMaxHealth(), 1e-6);
        assertEquals(1, spieler.getMainHandItem().getCount());
    }

    /** Wer den Wanderer schlägt, vertreibt ihn und wird gehetzt: nachts kommt ein Glutmaul auf ihn; nach der Frist keins mehr. */
    @Test
    void werDenWandererSchlaegtWirdGehetzt() {
        long zeit = welt.getDayTime();
        try {
            // 14000 is night on the vanilla day clock, which the night-only arrival needs.
            welt.setDayTime(14000L);
            BlockPos pos = Pruefstand.platz();
            boden(pos, 16);
            ServerPlayer spieler = Pruefstand.spieler(pos);
            WandererEntity wanderer = neu(FyrMod.WANDERER.get(), pos.east(2));
            // hurt returns false: the wanderer takes no damage and leaves instead.
            assertFalse(wanderer.hurt(welt.damageSources().playerAttack(spieler), 2f));
            assertTrue(wanderer.isRemoved());
            // The hunt mark is a deadline one full day (24000 ticks) after the blow.
            assertEquals(welt.getDayTime() + 24000L, spieler.getData(FyrMod.ATT_GEHETZT));
            // Je Prüfung (alle 100 Ticks) kommt es mit 8 %; die Nacht wird dafür gehalten.
            for (int i = 0; i < 200 && spieler.getData(FyrMod.ATT_GEHETZT) != 0L; i++) {
                // Pinning the clock at 14000 each round keeps it night and keeps the deadline from
                // passing while waiting. At 8 % per check, 200 checks all failing has a chance of
                // about 0.92^200, roughly 6 in 100 million.
                welt.setDayTime(14000L);
                bisZumTakt(spieler, 100);
            }
            // The loop stops once the mark reads 0; exactly one hound targeting the player here
            // shows that its arrival is what cleared the mark.
            List<GlutmaulEntity> hunde = welt.getEntitiesOfClass(GlutmaulEntity.class, new AABB(pos).inflate(16));
            assertEquals(1, hunde.size());
            assertEquals(spieler, hunde.get(0).getTarget());

            // A deadline one tick in the past: the next check must clear the mark without sending
            // another hound.
            spieler.setData(FyrMod.ATT_GEHETZT, welt.getDayTime() - 1);
            bisZumTakt(spieler, 100);
            assertEquals(0L, spieler.getData(FyrMod.ATT_GEHETZT));
            assertEquals(1, welt.getEntitiesOfClass(GlutmaulEntity.class, new AABB(pos).inflate(16)).size());
        } finally {
            // Restores the shared level's clock whatever the outcome.
            welt.setDayTime(zeit);
        }
    }

    /** Velisra, mit einem Menschenherz besänftigt, stellt zur gewählten Lehre eine Prüfung; erfüllt, lehrt sie den Fluch. */
    @Test
    void velisraLehrtDenFluchNachDerPruefung() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos.south(3));
        VelisraEntity sie = VelisraEntity.rufe(welt, pos, spieler);
        // Touching her without a heart does not pacify her.
        beruehre(spieler, sie);
        assertFalse(sie.befriedet());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.MENSCHENHERZ.get()));
        // The heart in hand pacifies her and is used up; she then sends a list of five teachings.
        beruehre(spieler, sie);
        assertTrue(sie.befriedet() && spieler.getMainHandItem().isEmpty());
        assertEquals(5, letztes(spieler, LehrgespraechPaket.class).lehren().size());

        // Choosing "hunger" starts the animal trial, which Pruefung.laufende reports for the
        // player.
        Pruefstand.empfange(new LehrwahlPaket(sie.getId(), "hunger"), spieler);
        assertEquals(Pruefung.Art.TIERE, Pruefung.laufende(spieler));
        // Each round touches her before killing a cow, so after zero to three kills the curse is
        // still not taught; 100 damage from a player attack kills each cow outright.
        for (int i = 0; i < 4; i++) {
            beruehre(spieler, sie);
            assertFalse(FyrMod.hatErreicht(spieler, Fluch.HUNGER.advancement()));
            neu(EntityType.COW, pos.east(2)).hurt(welt.damageSources().playerAttack(spieler), 100);
        }
        // After the fourth kill, a touch teaches the curse and ends the running trial.
        beruehre(spieler, sie);
        assertTrue(FyrMod.hatErreicht(spieler, Fluch.HUNGER.advancement()));
        assertNull(Pruefung.laufende(spieler));
    }

    /** Velisra nimmt keine Wahl ohne Herz, keine nicht offene Lehre, keine zweite Prüfung; wer die Frist versäumt, ist unwürdig. */
    @Test
    void velisraVerwirftUnerlaubteWahlUndVersaeumteFrist() {
        long zeit = welt.getDayTime();
        try {
            BlockPos pos = Pruefstand.platz();
            // The heart starts in the hand, so the touch below pacifies her with it.
            ServerPlayer spieler = Pruefstand.spieler(pos.south(3), new ItemStack(FyrMod.MENSCHENHERZ.get()));
            VelisraEntity sie = VelisraEntity.rufe(welt, pos, spieler);
            // A choice before she is pacified is refused.
            assertFalse(sie.nimmWahl(spieler, "hunger"));
            beruehre(spieler, sie);
            // "klinge" is refused because it is not among the open teachings, while "kraehen" is
            // accepted and starts a trial.
            assertFalse(sie.nimmWahl(spieler, "klinge"));
            assertTrue(sie.nimmWahl(spieler, "kraehen"));
            // A second choice is refused while a trial is running.
            assertFalse(sie.nimmWahl(spieler, "hunger"));
            // One tick past FRIST on the day clock, so the next touch sees a missed deadline.
            welt.setDayTime(welt.getDayTime() + Pruefung.FRIST + 1);
            beruehre(spieler, sie);
            // Missing the deadline marks the player unworthy, and she leaves.
            assertTrue(spieler.getData(FyrMod.ATT_UNWUERDIG));
            assertTrue(sie.isRemoved());
        } finally {
            welt.setDayTime(zeit);
        }
    }

    /** Morvath lehrt ihrem Rufer je Hexenherz die nächste Mutation, der Reihe nach; kennt er alle, greift sie an. */
    @Test
    void morvathLehrtJeHexenherzEineMutation() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos.south(3));
        MorvathEntity sie = MorvathEntity.rufe(welt, pos, spieler);
        beruehre(spieler, sie);
        // A first touch without hearts only reports the first lesson as next.
        assertEquals(MorvathEntity.Lehre.WANDLUNG, MorvathEntity.naechste(spieler));
        ItemStack herzen = new ItemStack(FyrMod.HEXENHERZ.get(), 4);
        // A stranger holding a copy of the hearts gets PASS: she teaches only her caller, and the
        // copy keeps this stack untouched.
        assertEquals(InteractionResult.PASS, beruehre(Pruefstand.spieler(pos.east(3), herzen.copy()), sie));
        // The hand holds this very stack, so its count below shows what was taken.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, herzen);
        for (MorvathEntity.Lehre lehre : MorvathEntity.Lehre.values()) {
            // Setting her on the player first shows that each lesson also calls her off.
            sie.setTarget(spieler);
            beruehre(spieler, sie);
            assertTrue(FyrMod.hatErreicht(spieler, lehre.advancement()));
            assertNull(sie.getTarget());
        }
        // Once every lesson is known, another touch turns her on the player.
        beruehre(spieler, sie);
        assertEquals(spieler, sie.getTarget());
        assertEquals(1, herzen.getCount());
    }

    /** Der Wanderer bietet vier Waren aus dem Vorrat (je zweimal) und drei Zugaben (höchstens zweimal), handelt mit einem zur Zeit und geht, wenn die Laterne ausbrennt. */
    @Test
    void wandererHandeltBisDieLaterneAusgeht() {
        BlockPos pos = Pruefstand.platz();
        WandererEntity wanderer = WandererEntity.rufe(welt, pos);
        MerchantOffers ranzen = wanderer.getOffers();
        // The pack holds RANZEN stock wares followed by ZUGABEN extras, so subList(0, RANZEN)
        // below covers the stock alone.
        assertEquals(WandererEntity.RANZEN + WandererEntity.ZUGABEN, ranzen.size());
        // A second call returns the same instance, so offers are built once and not rolled again.
        assertTrue(ranzen == wanderer.getOffers());
        assertTrue(ranzen.stream().allMatch(o -> o.getMaxUses() <= 2));
        assertTrue(ranzen.subList(0, WandererEntity.RANZEN).stream().allMatch(o -> o.getMaxUses() == 2));
        // notifyTrade counts one use on the offer.
        wanderer.notifyTrade(ranzen.get(0));
        assertEquals(1, ranzen.get(0).getUses());

        ServerPlayer kunde = Pruefstand.spieler(pos.south(2));
        beruehre(kunde, wanderer);
        // A second player touching the wanderer does not replace the first customer.
        beruehre(Pruefstand.spieler(pos.north(2)), wanderer);
        assertEquals(kunde, wanderer.getTradingPlayer());
        // The two checks place departure exactly on tick 60 + LATERNE_TICKS after the call.
        Pruefstand.ticks(59 + WandererEntity.LATERNE_TICKS);
        assertFalse(wanderer.isRemoved());
        Pruefstand.ticks(1);
        assertTrue(wanderer.isRemoved());
    }

    /** Der Kultist bemerkt einen Spieler, ruft 100 Ticks, beschwört ein Glutmaul auf ihn und stirbt; bis dahin trifft ihn nur ein Spieler. */
    @Test
    void kultistRuftEinGlutmaulUndStirbt() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos.south(4));
        KultistEntity kultist = neu(FyrMod.KULTIST.get(), pos);
        // Generic damage is turned away (hurt returns false); only a player's blow would reach
        // him.
        assertFalse(kultist.hurt(welt.damageSources().generic(), 4f));
        // Ten ticks let him notice the player four blocks south.
        Pruefstand.ticks(10);
        assertTrue(kultist.ruft());
        // After RUF_TICKS of calling he is dead, and the hound that appears next to him targets
        // the player.
        Pruefstand.ticks(KultistEntity.RUF_TICKS);
        assertFalse(kultist.isAlive());
        GlutmaulEntity hund = welt.getEntitiesOfClass(GlutmaulEntity.class, new AABB(pos).inflate(2)).get(0);
        assertEquals(spieler, hund.getTarget());
    }

    /** Metaris Mutandis wandelt den Zombie im Moosring zum Dornmaul – erst mit beiden Lehren und dem Opferdolch, dann gegen Blut, Ring und Gegenstand. */
    @Test
    void mutandisWandeltDenZombieImMoosring() {
        BlockPos pos = Pruefstand.platz();
        // Mutation.ringUm yields the moss positions around the zombie; the asserts below check
        // pos.north() and then every ring position.
        for (BlockPos r : Mutation.ringUm(pos)) welt.setBlock(r, Blocks.MOSS_BLOCK.defaultBlockState(), 3);
        Zombie zombie = neu(EntityType.ZOMBIE, pos);
        // The Mutandis is in the main hand; the dagger goes into the off hand later.
        ServerPlayer spieler = Pruefstand.spieler(pos.south(2), new ItemStack(FyrMod.METARIS_MUTANDIS.get()));
        FyrMod.stillFreischalten(spieler, "mutation_wandlung");
        // With only the first lesson unlocked, nothing happens.
        beruehre(spieler, zombie);
        FyrMod.stillFreischalten(spieler, "mutation_dornmaul");
        // Both lessons but no dagger: still nothing, and the assert checks that no blood, ring or
        // zombie was spent.
        beruehre(spieler, zombie);
        assertTrue(zombie.isAlive() && spieler.getHealth() == 20f && welt.getBlockState(pos.north()).is(Blocks.MOSS_BLOCK));

        spieler.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        // With the dagger the conversion goes through: zombie removed, a thorn maw in its place,
        // BLUT health taken, every ring block cleared and the Mutandis used up.
        beruehre(spieler, zombie);
        assertTrue(zombie.isRemoved());
        assertEquals(1, welt.getEntitiesOfClass(DornmaulEntity.class, new AABB(pos)).size());
        assertEquals(20f - MetarisMutandisItem.BLUT, spieler.getHealth());
        assertTrue(Mutation.ringUm(pos).stream().allMatch(r -> welt.getBlockState(r).isAir()));
        assertTrue(spieler.getMainHandItem().isEmpty());
    }

    /** Dornmaulsamen gehen auf jedem Boden auf (und beißen, wer daneben steht), Creeplinge nur auf Erde, und nur wo Platz ist. */
    @Test
    void dornmaulUndCreeplingWerdenGepflanzt() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos.south(3), new ItemStack(FyrMod.DORNMAUL_SAMEN.get(), 2));
        // Clicking the block under pos plants the maw at pos, and one of the two seeds is used.
        Pruefstand.klicke(spieler, pos.below());
        assertEquals(1, welt.getEntitiesOfClass(DornmaulEntity.class, new AABB(pos)).size());
        assertEquals(1, spieler.getMainHandItem().getCount());
        // A pig right next to the maw to be bitten within the following 100 ticks.
        Pig schwein = neu(EntityType.PIG, pos.north());
        Pruefstand.ticks(100);
        assertTrue(schwein.getHealth() < schwein.getMaxHealth(), "das Dornmaul beißt das Schwein neben sich");
        // Stone now fills the space above the clicked block, so there is no room and planting
        // returns PASS.
        welt.setBlock(pos.east(2), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.PASS, Pruefstand.klicke(spieler, pos.east(2).below()));

        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.CREEPLING.get()));
        // The floor here is not earth, so the creepling is refused.
        assertEquals(InteractionResult.PASS, Pruefstand.klicke(spieler, pos.west(2).below()));
        // Grass counts as earth; the same click now plants it and empties the hand.
        welt.setBlock(pos.west(2).below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        Pruefstand.klicke(spieler, pos.west(2).below());
        assertEquals(1, welt.getEntitiesOfClass(CreeplingEntity.class, new AABB(pos.west(2))).size());
        assertTrue(spieler.getMainHandItem().isEmpty());
    }

    /** Schwere verlangsamt, Hunger zehrt und halbiert das Gegessene – nur beim Träger; das Lösen nimmt beides. */
    @Test
    void schwereUndHungerWirkenBisZurLoesung() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer verflucht = Pruefstand.spieler(pos);
        ServerPlayer frei = Pruefstand.spieler(pos);
        // Base speed is read before any curse so both the slowdown and its removal can be compared
        // against it.
        double tempo = verflucht.getAttribute(Attributes.MOVEMENT_SPEED).getValue();
        Flueche.belege(verflucht, Fluch.SCHWERE);
        Flueche.belege(verflucht, Fluch.HUNGER);
        // Heaviness scales speed to 0.7 of the base.
        assertEquals(tempo * 0.7, verflucht.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        float erschoepft = verflucht.getFoodData().getExhaustionLevel();
        // One 20-tick beat of the hunger curse is enough to raise exhaustion.
        bisZumTakt(verflucht, 20);
        assertTrue(verflucht.getFoodData().getExhaustionLevel() > erschoepft);
        // Both players eat bread from food level 10: the free one gains the full 5 (to 15), the
        // cursed one only 2 (to 12).
        for (ServerPlayer wer : List.of(verflucht, frei)) {
            wer.getFoodData().setFoodLevel(10);
            wer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
            // benutze starts eating; the loop below ticks until the bread is finished.
            Pruefstand.benutze(wer);
            while (wer.isUsingItem()) Pruefstand.ticks(1);
        }
        assertEquals(12, verflucht.getFoodData().getFoodLevel(), "vom Brot (5) bleibt die Hälfte");
        assertEquals(15, frei.getFoodData().getFoodLevel());
        verflucht.getFoodData().setFoodLevel(18);
        // Saturation is capped at the food level, so 20 is its ceiling after the meal.
        verflucht.getFoodData().setSaturation(18f);
        verflucht.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        Pruefstand.benutze(verflucht);
        while (verflucht.isUsingItem()) Pruefstand.ticks(1);
        assertEquals(20, verflucht.getFoodData().getFoodLevel(), "bei 18 bringt das Brot nur 2, die bleiben");
        assertEquals(20f, verflucht.getFoodData().getSaturationLevel(), 1e-6f);
        // Lifting returns how many curses were removed, here the two laid above.
        assertEquals(2, Flueche.loese(verflucht));
        assertEquals(tempo, verflucht.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
    }

    /** Der Spiegelfluch schickt das Ebenbild vor den Schlaf (einmal); der Wahnsinn kündigt sich an und schickt dann ein Trugbild. */
    @Test
    void spiegelUndWahnsinnSchickenErscheinungen() {
        BlockPos pos = Pruefstand.platz();
        // A 14-block floor gives the apparitions somewhere to appear at a distance.
        boden(pos, 14);
        ServerPlayer spiegel = Pruefstand.spieler(pos);
        Flueche.belege(spiegel, Fluch.SPIEGEL);
        // Wo er ohnehin nicht schlafen kann, etwa am Tag, kommt kein Besuch.
        assertEquals(Player.BedSleepingProblem.NOT_POSSIBLE_NOW, NeoForge.EVENT_BUS.post(
                new CanPlayerSleepEvent(spiegel, pos, Player.BedSleepingProblem.NOT_POSSIBLE_NOW)).getProblem());
        // The first sleep attempt is stopped as NOT_SAFE because the double appears; the second
        // passes with no problem, so it comes only once.
        for (Player.BedSleepingProblem erwartet : new Player.BedSleepingProblem[] {Player.BedSleepingProblem.NOT_SAFE, null}) {
            assertEquals(erwartet, NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(spiegel, pos, null)).getProblem());
        }
        List<KlonEntity> klone = welt.getEntitiesOfClass(KlonEntity.class, new AABB(pos).inflate(14));
        assertEquals(1, klone.size());
        // haut() holds the cursed player's UUID, tying the clone to whose likeness it wears.
        assertEquals(spiegel.getUUID(), klone.get(0).haut().orElseThrow());

        ServerPlayer wahn = Pruefstand.spieler(pos);
        Flueche.belege(wahn, Fluch.WAHNSINN);
        bisZumTakt(wahn, 20);
        // The first 20-tick beat only announces the madness, setting its due time 600 ticks ahead.
        assertEquals(welt.getGameTime() + 600, wahn.getData(Fluchwirkungen.ATT_WAHNSINN));
        // Making the due time now lets the next beat send the apparition.
        wahn.setData(Fluchwirkungen.ATT_WAHNSINN, welt.getGameTime());
        bisZumTakt(wahn, 20);
        AABB um = new AABB(pos).inflate(14);
        // Either kind of apparition counts; exactly one must appear.
        assertEquals(1, welt.getEntitiesOfClass(TrugbildEntity.class, um).size() + welt.getEntitiesOfClass(TrugcreeperEntity.class, um).size());
    }

    /** Pech verschleißt das Werkzeug doppelt, die Taube Zunge verweigert den Handel, Rutschige Hände lassen fallen (nicht im Kreativmodus). */
    @Test
    void verwuenschungenWirken() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(Items.IRON_SWORD));
        Villager haendler = neu(EntityType.VILLAGER, pos.east(2));
        BlockState stein = Blocks.STONE.defaultBlockState();
        // Round 0 runs without the hexes and round 1 with them, so each value is compared against
        // its unhexed baseline.
        for (int mit = 0; mit < 2; mit++) {
            if (mit == 1) {
                spieler.addEffect(new MobEffectInstance(FyrMod.PECH, 1000));
                spieler.addEffect(new MobEffectInstance(FyrMod.TAUBE_ZUNGE, 1000));
            }
            // Posting the event does not break the block, so the sword's damage shows only what
            // the hex handler adds: 0 without, 1 with.
            NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(welt, pos.below(), stein, spieler));
            assertEquals(mit, spieler.getMainHandItem().getDamageValue());
            // Only the deaf tongue cancels the villager interaction.
            assertEquals(mit == 1, NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(spieler, InteractionHand.MAIN_HAND, haendler)).isCanceled());
        }
        spieler.setGameMode(GameType.CREATIVE);
        // 100 effect ticks in creative mode never drop the sword.
        for (int i = 0; i < 100; i++) FyrMod.RUTSCHIGE_HAENDE.get().applyEffectTick(spieler, 0);
        assertFalse(spieler.getMainHandItem().isEmpty());
        spieler.setGameMode(GameType.SURVIVAL);
        // In survival it drops within 100 ticks, and the loop stops as soon as the hand is empty.
        for (int i = 0; i < 100 && !spieler.getMainHandItem().isEmpty(); i++) FyrMod.RUTSCHIGE_HAENDE.get().applyEffectTick(spieler, 0);
        assertTrue(spieler.getMainHandItem().isEmpty());
        assertEquals(1, zahl(welt.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3)), Items.IRON_SWORD));
    }

    /** Der dämonische Spiegel zieht in den eigenen Raum der Ebene fyr:spiegelwelt; im Kampf gegen den Klon gibt es keinen Ausweg; der Sieg macht den Spiegel hohl, dann führt der Rückwandspiegel hinaus. */
    @Test
    void spiegelweltSiegUndHeimweg() {
        // The mirror dimension is a separate ServerLevel from the same server.
        ServerLevel spiegelwelt = Pruefstand.server().getLevel(Spiegelwelt.DIMENSION);
        BlockPos pos = Pruefstand.platz();
        BlockPos spiegel = haengeSpiegel(pos.north());
        ServerPlayer spieler = Pruefstand.spieler(pos);
        // One 10-tick beat next to the hanging mirror pulls the player in and starts the fight.
        bisZumTakt(spieler, 10);
        assertTrue(Spiegelwelt.istDrinnen(spieler) && Spiegelwelt.imKampf(spieler));
        assertSame(spiegelwelt, spieler.level());
        assertTrue(spiegelwelt.players().contains(spieler) && !welt.players().contains(spieler));
        // Each player gets their own room, whose centre is where they arrive.
        BlockPos mitte = Spiegelwelt.raumMitte(spieler);
        assertEquals(mitte, spieler.blockPosition());
        KlonEntity klon = spiegelwelt.getEntitiesOfClass(KlonEntity.class, new AABB(mitte).inflate(5)).get(0);
        assertTrue(klon.istSpiegelkampf());

        // Moving away from the centre during the fight must not let the player out.
        spieler.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() - 2.5);
        bisZumTakt(spieler, 10);
        assertTrue(Spiegelwelt.istDrinnen(spieler));
        // Killing the clone hollows the original mirror in the overworld.
        klon.die(spiegelwelt.damageSources().playerAttack(spieler));
        assertTrue(welt.getBlockState(spiegel).is(FyrMod.HOHLSPIEGEL.get()));
        // The next beat brings the player back near where they stood, and a further beat does not
        // pull them in again.
        bisZumTakt(spieler, 10);
        assertFalse(Spiegelwelt.istDrinnen(spieler));
        assertSame(welt, spieler.level());
        assertTrue(welt.players().contains(spieler) && !spiegelwelt.players().contains(spieler));
        assertTrue(spieler.blockPosition().closerThan(pos, 3));
        bisZumTakt(spieler, 10);
        assertFalse(Spiegelwelt.istDrinnen(spieler));
    }

    /** Wer im Spiegelkampf stirbt, verliert sein Inventar, der Spiegel zerbricht, und er gilt nicht mehr als drinnen. */
    @Test
    void spiegeltodKostetInventarUndSpiegel() {
        BlockPos pos = Pruefstand.platz();
        BlockPos spiegel = haengeSpiegel(pos.north());
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(Items.IRON_SWORD));
        bisZumTakt(spieler, 10);
        assertTrue(Spiegelwelt.imKampf(spieler));
        // 1000 generic damage kills the player during the fight.
        spieler.hurt(welt.damageSources().generic(), 1000);
        assertTrue(spieler.getInventory().isEmpty());
        // Both halves of the mirror are gone.
        assertTrue(welt.getBlockState(spiegel).isAir() && welt.getBlockState(spiegel.above()).isAir());
        assertFalse(Spiegelwelt.istDrinnen(spieler));
    }

    /** Das Spiegelmanuskript schaltet beim Lesen frei und vergeht; ein zweites bleibt dann ungelesen. */
    @Test
    void spiegelmanuskriptWirdEinmalGelesen() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.SPIEGELMANUSKRIPT.get()));
        Pruefstand.benutze(spieler);
        assertTrue(FyrMod.hatErreicht(spieler, "spiegelmanuskript"));
        assertTrue(spieler.getMainHandItem().isEmpty());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SPIEGELMANUSKRIPT.get()));
        // Once the manuscript is known, reading another fails and leaves it in hand.
        assertEquals(InteractionResult.FAIL, Pruefstand.benutze(spieler).getResult());
        assertEquals(1, spieler.getMainHandItem().getCount());
    }

    /** Der Opferdolch bezaubert einen Dorfbewohner erst mit der Klinge; geduckt bindet er ihn erst mit der Dämonologie als Gefolgsmann. */
    @Test
    void opferdolchBezaubertUndBindet() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(FyrMod.OPFERDOLCH.get()));
        Villager dorfler = neu(EntityType.VILLAGER, pos.east(2));
        // Without the blade lesson the dagger does nothing to the villager.
        beruehre(spieler, dorfler);
        assertFalse(dorfler.hasEffect(FyrMod.LIEBREIZ));
        FyrMod.stillFreischalten(spieler, "klinge");
        assertEquals(InteractionResult.SUCCESS, beruehre(spieler, dorfler));
        assertTrue(dorfler.hasEffect(FyrMod.LIEBREIZ));
        // Verzauberung.verzauberer records who cast the charm.
        assertEquals(spieler.getUUID(), Verzauberung.verzauberer(dorfler));

        spieler.setShiftKeyDown(true);
        // Sneaking succeeds even without demonology, yet no master is set.
        assertEquals(InteractionResult.SUCCESS, beruehre(spieler, dorfler));
        assertNull(Gefolgschaft.herr(dorfler));
        FyrMod.stillFreischalten(spieler, "daemonologie");
        // With demonology the sneaking touch binds the villager to the player.
        beruehre(spieler, dorfler);
        assertTrue(Gefolgschaft.folgt(dorfler, spieler));
    }

    /** Ein erschlagener Dämon lässt Herzen und Hörner; mit einer leeren Flasche in der Hand kommt eine Blutflasche dazu, nicht bei anderen Wesen. */
    @Test
    void daemonenLassenHerzHornUndBlut() {
        BlockPos pos = Pruefstand.platz();
        // Two empty bottles, so one used for blood still leaves one to show nothing more is taken.
        ServerPlayer jaeger = Pruefstand.spieler(pos, new ItemStack(Items.GLASS_BOTTLE, 2));
        VharokEntity vharok = neu(FyrMod.VHAROK.get(), pos.east(2));
        DamageSource schlag = welt.damageSources().playerAttack(jaeger);
        vharok.hurt(schlag, 1000);
        List<ItemEntity> beute = welt.getEntitiesOfClass(ItemEntity.class, new AABB(pos.east(2)).inflate(2));
        // Exactly two hearts, at least one horn, and one blood bottle filled from the hand.
        assertEquals(2, zahl(beute, FyrMod.DAEMONENHERZ.get()));
        assertTrue(zahl(beute, FyrMod.DAEMONENHORN.get()) >= 1);
        assertEquals(1, zahl(beute, FyrMod.BLUTFLASCHE.get()));
        assertEquals(1, jaeger.getMainHandItem().getCount());

        // The same player's blow on a zombie yields no blood and takes no bottle.
        neu(EntityType.ZOMBIE, pos.west(2)).hurt(schlag, 1000);
        assertEquals(0, zahl(welt.getEntitiesOfClass(ItemEntity.class, new AABB(pos.west(2)).inflate(2)), FyrMod.BLUTFLASCHE.get()));
        assertEquals(1, jaeger.getMainHandItem().getCount());
    }

    // --- Hilfen ---

    private <T extends Entity> T neu(EntityType<T> art, BlockPos wo) {
        // Centres the entity on the block in x and z, standing on the block's floor, then adds it
        // to the level.
        T wesen = art.create(welt);
        wesen.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        welt.addFreshEntity(wesen);
        return wesen;
    }

    /** Ein 2 Blöcke hoher dämonischer Spiegel, die Glasfläche nach Süden; gibt die untere Hälfte. */
    private BlockPos haengeSpiegel(BlockPos unten) {
        // Both halves share facing and differ only in HAELFTE.
        BlockState spiegel = FyrMod.DAEMONENSPIEGEL.get().defaultBlockState().setValue(SpiegelBlock.FACING, Direction.NORTH);
        welt.setBlock(unten, spiegel.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.LOWER), 3);
        welt.setBlock(unten.above(), spiegel.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER), 3);
        return unten;
    }

    /** Ein weiterer Steinboden um den Platz, für Erscheinungen in einigem Abstand. */
    private void boden(BlockPos mitte, int r) {
        // betweenClosed is inclusive on both corners, one layer below mitte; r = 16 gives 33 × 33
        // = 1089 stone blocks.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-r, -1, -r), mitte.offset(r, -1, r))) {
            welt.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        }
    }

    /** Ein Rechtsklick auf ein Wesen in der Reihenfolge des Spiels: Ereignis, das Wesen, dann der Gegenstand. */
    private static InteractionResult beruehre(ServerPlayer spieler, Entity wesen) {
        // Only the main hand is tried.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        PlayerInteractEvent.EntityInteract klick = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(spieler, hand, wesen));
        // A handler that cancels decides the result, and neither the entity nor the item is asked.
        if (klick.isCanceled()) {
            return klick.getCancellationResult();
        }
        InteractionResult ergebnis = wesen.interact(spieler, hand);
        ItemStack stack = spieler.getItemInHand(hand);
        // The item is asked only if the entity did not use the click, the hand is not empty and
        // the target is living, matching the rule that the entity gets the first say.
        if (ergebnis.consumesAction() || stack.isEmpty() || !(wesen instanceof LivingEntity lebend)) {
            return ergebnis;
        }
        return stack.getItem().interactLivingEntity(stack, spieler, lebend, hand);
    }

    /** Lässt den Server laufen bis zum nächsten Tick, an dem der Spieler seinen Takt schlägt ({@code tickCount % takt == 0}). */
    private static void bisZumTakt(ServerPlayer spieler, int takt) {
        // Ticks to the next multiple of takt: tickCount 37 with takt 20 waits 3 ticks. On an exact
        // multiple it waits a full takt, never 0.
        Pruefstand.ticks(takt - spieler.tickCount % takt);
    }

    /** Das zuletzt an diesen Spieler geschickte Paket dieser Art. */
    private static <T> T letztes(ServerPlayer spieler, Class<T> art) {
        // Scans every sent packet in order, so the last match wins; returns null if none went to
        // this player.
        T gefunden = null;
        for (PacketDistributor.Sent s : PacketDistributor.sent()) {
            // The target is compared by identity, so only this player object matches.
            if (s.target() == spieler && art.isInstance(s.payload())) gefunden = art.cast(s.payload());
        }
        return gefunden;
    }

    private static int anzahl(ServerPlayer spieler, Item item) {
        int n = 0;
        // Sums counts over every slot of the inventory container, so items split across stacks are
        // all counted.
        for (int i = 0; i < spieler.getInventory().getContainerSize(); i++) {
            if (spieler.getInventory().getItem(i).is(item)) n += spieler.getInventory().getItem(i).getCount();
        }
        return n;
    }

    private static int zahl(List<ItemEntity> beute, Item item) {
        // Adds up stack sizes rather than counting entities, so the result holds whether drops
        // merged or not.
        return beute.stream().filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }
}
