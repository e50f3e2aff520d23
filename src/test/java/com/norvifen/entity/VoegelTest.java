/*
 * Tests the raven and owl creatures in a live test world. It covers taming with set foods, riding
 * on a player's shoulder and warning of hunters, nest trips that bring back a find, and sending
 * ravens after a target. It also covers crop picking and theft, owls fighting spiders, calling an
 * owl to a perch, potion delivery, spawn rules and falls from the shoulder. Most tests take a spot
 * from Pruefstand.platz(), spawn creatures through the neu and zahm helpers and drive the world
 * with ticks, clicks and posted events. Goals are pulled out of a mob's GoalSelector by
 * reflection, so their canUse and tick can be called directly. The world's day time is shared by
 * all tests, so it is saved before each test and restored after it.
 */
package com.norvifen.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.entity.RabennestBlockEntity;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.netzwerk.FluesternPaket;
import com.norvifen.post.Eulenpost;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Raben und Eulen. */
class VoegelTest {
    /**
     * Day time read before each test, so that tests which move the clock, such as the nest trip,
     * leave the world as they found it.
     */
    private long tagzeit;

    /**
     * Runs before every test, so stelleDieZeitZurueck always has a value to put back.
     */
    @BeforeEach
    void merkeDieZeit() {
        tagzeit = Pruefstand.welt().getDayTime();
    }

    /** Die Tageszeit gehört allen Tests: wer sie verstellt, stellt sie zurück. */
    @AfterEach
    void stelleDieZeitZurueck() {
        Pruefstand.welt().setDayTime(tagzeit);
    }

    /** Kürbiskerne zähmen den wilden Raben (mehr Leben); weiß ist nur ein natürlich erschienener, selten. */
    @Test
    void rabeWirdMitKuerbiskernenZahm() {
        BlockPos pos = Pruefstand.platz();
        // The player first holds bread, which must not tame; the same player is then given a full
        // stack of 64 seeds.
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(Items.BREAD));
        RabeEntity rabe = neu(FyrMod.RABE.get(), pos.east());
        rabe.mobInteract(spieler, InteractionHand.MAIN_HAND);
        assertFalse(rabe.isTame(), "Brot zähmt nicht");
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.PUMPKIN_SEEDS, 64));
        // Taming is a chance per feeding, so up to 64 seeds are fed and the loop stops as soon as
        // the raven is tame; 64 matches the stack just handed over.
        for (int i = 0; i < 64 && !rabe.isTame(); i++) rabe.mobInteract(spieler, InteractionHand.MAIN_HAND);
        assertTrue(rabe.isTame() && rabe.isOwnedBy(spieler));
        // Fewer than 64 seeds left proves that feeding used up at least one.
        assertTrue(spieler.getMainHandItem().getCount() < 64, "die Kerne werden gefressen");
        // Taming raises maximum health to the LEBEN_GEZAEHMT constant.
        assertEquals(RabeEntity.LEBEN_GEZAEHMT, rabe.getMaxHealth());
        int weiss = 0;
        // 2000 natural spawn finalizations estimate the white chance: at one in fifty the expected
        // count is 40, and the bounds 1 to 199 accept anything above zero and under ten percent.
        for (int i = 0; i < 2000; i++) {
            // The same raven is finalized again and again, and istWeiss is read after every call,
            // so the count is how many of the 2000 calls left it white.
            rabe.finalizeSpawn(Pruefstand.welt(), Pruefstand.welt().getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            if (rabe.istWeiss()) weiss++;
        }
        assertTrue(weiss > 0 && weiss < 200, "etwa einer von fünfzig: " + weiss);
        // A second raven finalized 500 times with MobSpawnType.EVENT must not be white after the
        // last call.
        RabeEntity ei = neu(FyrMod.RABE.get(), pos.west());
        for (int i = 0; i < 500; i++) {
            ei.finalizeSpawn(Pruefstand.welt(), Pruefstand.welt().getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        }
        assertFalse(ei.istWeiss(), "nur natürliche Raben sind weiß");
    }

    /** Schleichend auf die Schulter; von dort warnt der Rabe vor Hexenjägern, höchstens alle zehn Sekunden. */
    @Test
    void schulterrabeWarntVorHexenjaegern() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer hexe = Pruefstand.spieler(pos);
        RabeEntity rabe = zahm(FyrMod.RABE.get(), hexe, pos.east());
        // Sneaking while on the ground is what makes mobInteract put the raven on the shoulder and
        // return SUCCESS.
        hexe.setOnGround(true);
        hexe.setShiftKeyDown(true);
        assertEquals(InteractionResult.SUCCESS, rabe.mobInteract(hexe, InteractionHand.MAIN_HAND));
        // On the shoulder the raven entity is removed, and sitztAufSchulter reads the state from
        // the player instead.
        assertTrue(rabe.isRemoved() && RabeEntity.sitztAufSchulter(hexe));
        // tickCount is set by hand to cross the cooldown without ticking the world; 7 and 27 are
        // 20 ticks apart, one second at 20 ticks per second, so still inside ten seconds.
        hexe.tickCount = 7;
        // warnungen counts every whisper packet sent to this player so far, so the totals are
        // cumulative: 0, then 1, then still 1.
        assertEquals(0, warnungen(hexe), "keine Gefahr, keine Warnung");
        // A hunter four blocks west is the danger that triggers the first warning.
        neu(FyrMod.HEXENJAEGER.get(), pos.west(4));
        assertEquals(1, warnungen(hexe));
        hexe.tickCount = 27;
        assertEquals(1, warnungen(hexe), "höchstens alle zehn Sekunden");
    }

    /** Der eigene Rabe zieht von der Schulter ins Nest, fliegt morgens aus, die Made liegt bereit, abends bringt er einen Fund. */
    @Test
    void rabennestAusflugUndFund() throws Exception {
        BlockPos pos = Pruefstand.platz();
        // Flag 3 on setBlock combines a neighbour update with sending the change to clients.
        Pruefstand.welt().setBlock(pos, FyrMod.RABENNEST.get().defaultBlockState(), 3);
        ServerPlayer hexe = Pruefstand.spieler(pos.east());
        RabennestBlockEntity nest = (RabennestBlockEntity) Pruefstand.welt().getBlockEntity(pos);
        hexe.setOnGround(true);
        hexe.setShiftKeyDown(true);
        // The tame raven first jumps onto the sneaking player's shoulder; the click on the nest
        // that follows moves it from the shoulder into the nest.
        zahm(FyrMod.RABE.get(), hexe, pos.east()).mobInteract(hexe, InteractionHand.MAIN_HAND);
        Pruefstand.klicke(hexe, pos);
        hexe.setShiftKeyDown(false);
        assertFalse(RabeEntity.sitztAufSchulter(hexe));
        // The link runs both ways: the raven reports the nest position and the nest holds the
        // raven's UUID.
        RabeEntity rabe = nest.rabe(Pruefstand.welt());
        assertEquals(pos, rabe.nest());
        assertEquals(rabe.getUUID(), nest.rabenKennung());
        // The clock moves to 1000 ticks into the next day; for example at day time 30000 the day
        // is 30000 / 24000 + 1 = 2 and the clock is set to 49000.
        long tag = Pruefstand.welt().getDayTime() / 24000L + 1;
        Pruefstand.welt().setDayTime(tag * 24000L + 1000L);
        rabe.setzeFundFaellig(0L);
        // Up to 400 ticks are run until the raven entity is removed, which is how leaving the nest
        // shows; the nest then reports the raven as away.
        for (int i = 0; i < 400 && !rabe.isRemoved(); i++) Pruefstand.ticks(1);
        assertTrue(nest.istUnterwegs(), "der Rabe ist ausgeflogen");
        // The return time is that same day's evening: the day times 24000 plus RabeEntity.ABEND.
        assertEquals(tag * 24000L + RabeEntity.ABEND, nest.rueckkehr());
        hexe.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.MADE.get(), 2));
        // Two clicks while holding two grubs leave one in hand, because the nest takes one grub
        // per trip.
        Pruefstand.klicke(hexe, pos);
        Pruefstand.klicke(hexe, pos);
        assertEquals(1, hexe.getMainHandItem().getCount(), "eine Made je Ausflug");
        hexe.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Setting the clock to the return time and ticking 20 times lets the nest bring the raven
        // back.
        Pruefstand.welt().setDayTime(tag * 24000L + RabeEntity.ABEND);
        Pruefstand.ticks(20);
        assertFalse(nest.istUnterwegs());
        RabeEntity heim = nest.rabe(Pruefstand.welt());
        // The returning raven carries a find and its grub is used up.
        assertTrue(heim.traegtBeute() && !heim.hatMade());
        // An empty-handed click on the nest hands the find over; the test only checks that the
        // inventory holds something afterwards.
        Pruefstand.klicke(hexe, pos);
        assertFalse(heim.traegtBeute());
        assertTrue(hexe.getInventory().hasAnyMatching(s -> !s.isEmpty()), "der Fund geht an die Hexe");
    }

    /** Schleichend auf ein Wesen in Sicht geklickt, wird der eigene Rabe darauf gehetzt. */
    @Test
    void rabenWerdenAufEinZielGehetzt() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer hexe = Pruefstand.spieler(pos);
        RabeEntity rabe = zahm(FyrMod.RABE.get(), hexe, pos.east());
        Zombie ziel = neu(EntityType.ZOMBIE, pos.west(3));
        // Without sneaking, the interact event passes through uncancelled and the raven gets no
        // target.
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(hexe, InteractionHand.MAIN_HAND, ziel)).isCanceled());
        assertNull(rabe.getTarget(), "nur schleichend");
        hexe.setShiftKeyDown(true);
        // A second raven of the same owner is the own-animal case that must be refused.
        RabeEntity eigener = zahm(FyrMod.RABE.get(), hexe, pos.north(2));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(hexe, InteractionHand.MAIN_HAND, eigener));
        assertNull(rabe.getTarget(), "nicht auf ihre eigenen Tiere");
        Zombie verdeckt = neu(EntityType.ZOMBIE, pos.south(3));
        // A stone one block up, two blocks south, sits between the player and the zombie three
        // blocks south and blocks the line of sight.
        Pruefstand.welt().setBlock(pos.south(2).above(), Blocks.STONE.defaultBlockState(), 3);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(hexe, InteractionHand.MAIN_HAND, verdeckt));
        assertNull(rabe.getTarget(), "nicht durch die Wand");
        // Only an accepted target cancels the event, which keeps the normal entity interaction
        // from running as well.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(hexe, InteractionHand.MAIN_HAND, ziel)).isCanceled());
        assertEquals(ziel, rabe.getTarget());
        // Being sent after a target also switches the raven's state to HETZT.
        assertEquals(RabeEntity.Zustand.HETZT, rabe.zustand());
    }

    /** Wilde Raben pflücken frische Saat, außer eine Vogelscheuche wacht; Glänzendes stehlen sie. */
    @Test
    void wildeRabenPflueckenUndStehlen() throws Exception {
        BlockPos pos = Pruefstand.platz();
        Pruefstand.welt().setBlock(pos, Blocks.WHEAT.defaultBlockState(), 3);
        // The scarecrow four blocks north of the wheat is near enough to stop the picking.
        Pruefstand.welt().setBlock(pos.north(4), FyrMod.VOGELSCHEUCHE.get().defaultBlockState(), 3);
        RabeEntity rabe = neu(FyrMod.RABE.get(), pos.east());
        // ziel finds the goal instance by its simple class name, so its checks can be driven
        // without running the AI.
        Goal pflueck = ziel(rabe, "PflueckGoal");
        // With the scarecrow present, none of the 500 canUse checks in willst may succeed.
        assertFalse(willst(pflueck), "die Vogelscheuche wacht");
        Pruefstand.welt().removeBlock(pos.north(4), false);
        assertTrue(willst(pflueck));
        // The raven stands right next to the wheat, so one goal tick removes the crop and leaves
        // air.
        pflueck.tick();
        assertTrue(Pruefstand.welt().getBlockState(pos).isAir(), "die Saat ist gepflückt");
        Goal klau = ziel(rabe, "KlauGoal");
        // Items are dropped at the raven's own position so distance plays no part; a stick on its
        // own must not attract it.
        ItemEntity stock = new ItemEntity(Pruefstand.welt(), rabe.getX(), rabe.getY(), rabe.getZ(), new ItemStack(Items.STICK));
        Pruefstand.welt().addFreshEntity(stock);
        assertFalse(willst(klau), "ein Stock glänzt nicht");
        ItemEntity gold = new ItemEntity(Pruefstand.welt(), rabe.getX(), rabe.getY(), rabe.getZ(), new ItemStack(Items.GOLD_NUGGET));
        Pruefstand.welt().addFreshEntity(gold);
        // The gold nugget dropped beside the stick now makes the goal usable.
        assertTrue(willst(klau));
        klau.tick();
        // After one tick the nugget is the raven's loot and its item entity is gone.
        assertTrue(rabe.beute().is(Items.GOLD_NUGGET) && !gold.isAlive());
    }

    /** Kaninchen zähmt eine Eule zu 1/3, Spinnenbein zu 1/6; anderes Futter nimmt sie nicht. */
    @Test
    void euleWirdMitKaninchenZahm() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(Items.BREAD));
        EuleEntity eule = neu(FyrMod.EULE.get(), pos.east());
        // Bread gives PASS and stays untouched in the hand.
        assertEquals(InteractionResult.PASS, eule.mobInteract(spieler, InteractionHand.MAIN_HAND));
        assertEquals(1, spieler.getMainHandItem().getCount());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RABBIT, 64));
        // Up to 64 rabbits are fed, stopping once the owl is tame, because taming is a roll per
        // feeding.
        for (int i = 0; i < 64 && !eule.isTame(); i++) eule.mobInteract(spieler, InteractionHand.MAIN_HAND);
        assertTrue(eule.isTame() && eule.isOwnedBy(spieler));
        // A freshly tamed owl starts in the FOLGT state.
        assertEquals(EuleEntity.Zustand.FOLGT, eule.zustand());
        // The die sizes 3 and 6 are the denominators of the one-in-three and one-in-six chances.
        assertEquals(3, EuleEntity.zaehmungsWuerfel(new ItemStack(Items.RABBIT)));
        assertEquals(6, EuleEntity.zaehmungsWuerfel(new ItemStack(FyrMod.SPINNENBEIN.get())));
    }

    /** Eulen treffen Spinnen doppelt, die getroffene Spinne vergisst ihr Ziel, neue Spinnen meiden Eulen. */
    @Test
    void eulenJagenSpinnen() throws Exception {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        EuleEntity eule = neu(FyrMod.EULE.get(), pos.east());
        Spider spinne = neu(EntityType.SPIDER, pos.west());
        // Health is recorded first, so each hit is measured as a difference.
        float leben = spinne.getHealth();
        // A 3-point hit from a player lowers health by exactly 3 and serves as the baseline.
        spinne.hurt(Pruefstand.welt().damageSources().playerAttack(spieler), 3f);
        assertEquals(leben - 3f, spinne.getHealth());
        spinne.setTarget(spieler);
        // The same 3 points from an owl remove 6, so the total loss comes to 3 + 6 = 9.
        spinne.hurt(Pruefstand.welt().damageSources().mobAttack(eule), 3f);
        assertEquals(leben - 9f, spinne.getHealth(), "die Eule trifft doppelt");
        // One tick lets the spider drop the player as its target after the owl's hit.
        Pruefstand.ticks(1);
        assertNull(spinne.getTarget());
        // The new spider is created but not yet added, so its goals before and after
        // addFreshEntity can be compared; adding it must bring two more AvoidEntityGoals.
        Spider neue = EntityType.SPIDER.create(Pruefstand.welt());
        long vorher = ziele(neue).stream().filter(g -> g instanceof AvoidEntityGoal<?>).count();
        Pruefstand.welt().addFreshEntity(neue);
        assertEquals(vorher + 2, ziele(neue).stream().filter(g -> g instanceof AvoidEntityGoal<?>).count(),
                "Eulen und Gesalbte werden gemieden");
    }

    /** Schleichend am Eulenständer wird die eigene Eule gerufen und setzt sich; ein zweiter Klick holt sie herunter. */
    @Test
    void euleWirdZumStaenderGerufen() throws Exception {
        BlockPos pos = Pruefstand.platz();
        Pruefstand.welt().setBlock(pos, FyrMod.EULENSTAENDER.get().defaultBlockState(), 3);
        ServerPlayer hexe = Pruefstand.spieler(pos.east(2));
        ServerPlayer fremder = Pruefstand.spieler(pos.west(2));
        // An owl tamed by another player shows that the call leaves a stranger's owl in FOLGT.
        EuleEntity fremde = zahm(FyrMod.EULE.get(), fremder, pos.west(3));
        EuleEntity eule = zahm(FyrMod.EULE.get(), hexe, pos.east(3));
        hexe.setShiftKeyDown(true);
        Pruefstand.klicke(hexe, pos);
        assertEquals(EuleEntity.Zustand.FLIEGT_ZUM_STAENDER, eule.zustand());
        assertEquals(EuleEntity.Zustand.FOLGT, fremde.zustand(), "nur die eigene Eule kommt");
        // Up to 1300 ticks are allowed for the flight, and the loop stops once the owl sits.
        for (int i = 0; i < 1300 && eule.zustand() != EuleEntity.Zustand.SITZT_AUF_STAENDER; i++) Pruefstand.ticks(1);
        assertEquals(pos, eule.staender());
        // A second sneaking click on the same stand sends the owl back to following and clears its
        // perch.
        Pruefstand.klicke(hexe, pos);
        assertEquals(EuleEntity.Zustand.FOLGT, eule.zustand());
        assertFalse(eule.hatStaender());
    }

    /** Die Eule trägt einen Wurftrank zu dem, dessen Spur die Nadel trägt, und wirft ihn über ihm ab. */
    @Test
    void euleBringtEinenTrankZurSpur() throws Exception {
        BlockPos pos = Pruefstand.platz();
        // The sender holds a splash potion in the main hand and gets the bound needle in the off
        // hand.
        ServerPlayer hexe = Pruefstand.spieler(pos, new ItemStack(Items.SPLASH_POTION));
        ServerPlayer ziel = Pruefstand.spieler(pos.east(60));
        EuleEntity eule = zahm(FyrMod.EULE.get(), hexe, pos.east());
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        // With the needle bound to the sender the owl refuses with FAIL; bound to the target 60
        // blocks east, the same interaction succeeds and takes the potion.
        SpurnadelItem.binde(nadel, hexe);
        hexe.setItemInHand(InteractionHand.OFF_HAND, nadel);
        assertEquals(InteractionResult.FAIL, eule.mobInteract(hexe, InteractionHand.MAIN_HAND), "nicht an sich selbst");
        SpurnadelItem.binde(nadel, ziel);
        assertEquals(InteractionResult.SUCCESS, eule.mobInteract(hexe, InteractionHand.MAIN_HAND));
        assertTrue(hexe.getMainHandItem().isEmpty());
        // Up to 130 ticks pass while the owl takes off, and its removal marks the start of the
        // mail flight.
        for (int i = 0; i < 130 && !eule.isRemoved(); i++) Pruefstand.ticks(1);
        assertTrue(eule.isRemoved(), "sie steigt auf und verschwindet");
        // After Eulenpost.FLUGDAUER plus 20 spare ticks, a messenger owl is expected within 16
        // blocks of the target, and get(0) takes the first one found.
        Pruefstand.ticks(Eulenpost.FLUGDAUER + 20);
        EuleEntity bote = Pruefstand.welt().getEntitiesOfClass(EuleEntity.class, new AABB(ziel.blockPosition()).inflate(16)).get(0);
        assertEquals(EuleEntity.Zustand.WIRFT_TRANK, bote.zustand());
        // Ticks run, up to 110, until the messenger carries no cargo; then exactly one thrown
        // potion must lie within 6 blocks of the target.
        for (int i = 0; i < 110 && bote.traegtFracht(); i++) Pruefstand.ticks(1);
        List<ThrownPotion> traenke = Pruefstand.welt().getEntitiesOfClass(ThrownPotion.class, new AABB(ziel.blockPosition()).inflate(6));
        assertEquals(1, traenke.size(), "der Trank fällt über dem Ziel");
    }

    /** Spawnregeln für Rabe und Eule sind gemeldet, die Biom-Daten nennen beide. */
    @Test
    void rabenUndEulenErscheinenImWald() throws Exception {
        // Posting a new RegisterSpawnPlacementsEvent on the mod bus collects the placements the
        // mod registers, and both birds must use REPLACE.
        RegisterSpawnPlacementsEvent regeln = Pruefstand.fyr().getModBus().post(new RegisterSpawnPlacementsEvent());
        for (EntityType<?> art : List.of(FyrMod.RABE.get(), FyrMod.EULE.get())) {
            assertEquals(RegisterSpawnPlacementsEvent.Operation.REPLACE, regeln.getPlacements().get(art).operation());
            // The registry path of each entity type names its biome modifier JSON, which must
            // mention the fyr-namespaced id and the forest biome tag.
            String name = BuiltInRegistries.ENTITY_TYPE.getKey(art).getPath();
            try (InputStream in = VoegelTest.class.getResourceAsStream("/data/fyr/neoforge/biome_modifier/" + name + ".json")) {
                String daten = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(daten.contains("\"fyr:" + name + "\"") && daten.contains("#minecraft:is_forest"), daten);
            }
        }
    }

    /** Im kleinen Sturz hält sich der Schulterrabe fest, im tiefen fällt er ab. */
    @Test
    void schulterrabeHaeltImKleinenSturz() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer hexe = Pruefstand.spieler(pos);
        hexe.setOnGround(true);
        hexe.setShiftKeyDown(true);
        zahm(FyrMod.RABE.get(), hexe, pos.east()).mobInteract(hexe, InteractionHand.MAIN_HAND);
        // A fall distance of 3.0 keeps the raven on the shoulder through one tick, while 4.0
        // throws it off, so the limit lies above 3 and at most 4.
        hexe.fallDistance = 3.0F;
        Pruefstand.ticks(1);
        assertTrue(RabeEntity.sitztAufSchulter(hexe));
        hexe.fallDistance = 4.0F;
        Pruefstand.ticks(1);
        assertFalse(RabeEntity.sitztAufSchulter(hexe));
    }

    // ---- Hilfen ----

    private static <T extends Entity> T neu(EntityType<T> art, BlockPos wo) {
        // Creates the entity, centres it on the block with +0.5 on X and Z, adds it to the world
        // and returns the live instance.
        T wesen = art.create(Pruefstand.welt());
        wesen.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        Pruefstand.welt().addFreshEntity(wesen);
        return wesen;
    }

    /**
     * Spawns the animal through neu, then makes the given player its owner with tame.
     */
    private static <T extends net.minecraft.world.entity.TamableAnimal> T zahm(EntityType<T> art, ServerPlayer herr, BlockPos wo) {
        T tier = neu(art, wo);
        tier.tame(herr);
        return tier;
    }

    /** Wie oft der Schulterrabe nach einem Spielertick gewarnt hat (Flüsterpakete an die Hexe). */
    private static long warnungen(ServerPlayer hexe) {
        // Posting PlayerTickEvent.Post runs the player-tick handlers once; the count that follows
        // covers every FluesternPaket sent to this player so far, not just this tick's.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(hexe));
        return PacketDistributor.sent().stream().filter(s -> s.target() == hexe && s.payload() instanceof FluesternPaket).count();
    }

    /** Versucht ein Ziel so oft, wie das Spiel es über gut zwanzig Sekunden prüfte. */
    private static boolean willst(Goal ziel) {
        // Returns at the first true, so a goal that depends on chance or a timer still counts as
        // willing; false comes only when all 500 calls refuse.
        for (int i = 0; i < 500; i++) if (ziel.canUse()) return true;
        return false;
    }

    private static List<Goal> ziele(Mob mob) throws ReflectiveOperationException {
        // Reads GoalSelector's private goals field by reflection; each entry is a wrapper whose
        // goal() accessor is invoked to unwrap the Goal.
        Field ziele = GoalSelector.class.getDeclaredField("goals");
        ziele.setAccessible(true);
        // The goals are copied into a new list, so callers can filter it freely.
        List<Goal> alle = new java.util.ArrayList<>();
        for (Object eintrag : (List<?>) ziele.get(mob.goalSelector)) {
            Method goal = eintrag.getClass().getDeclaredMethod("goal");
            goal.setAccessible(true);
            alle.add((Goal) goal.invoke(eintrag));
        }
        return alle;
    }

    static Goal ziel(Mob mob, String klasse) throws ReflectiveOperationException {
        // Returns the first goal whose simple class name matches, and fails the test with an
        // AssertionError naming the class if none does.
        return ziele(mob).stream().filter(g -> g.getClass().getSimpleName().equals(klasse)).findFirst()
                .orElseThrow(() -> new AssertionError("kein " + klasse));
    }
}
