/*
 * Exercises the mod's spirits, Kristallglas, Besen and golems inside the world that Pruefstand
 * provides through its static helpers. Each test takes a position from platz() and places blocks,
 * players and entities there. It then drives behaviour by advancing world ticks or by calling
 * interact, useItemOn, travel or a goal's canUse and tick directly. Finally it checks entity
 * state, inventories and dropped stacks. The private helpers at the end build the shared fixtures:
 * ERDUNG-affected entities, zombies, filled glasses, owned golems and chests. klickeAufModell
 * turns model pixel coordinates into a block hit, and ziel pulls a named Goal out of a
 * GoalSelector by reflection.
 */
package com.norvifen.entity;

import static com.norvifen.Pruefstand.platz;
import static com.norvifen.Pruefstand.spieler;
import static com.norvifen.Pruefstand.ticks;
import static com.norvifen.Pruefstand.welt;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.GolemgestellBlock;
import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Golemstoff;
import com.norvifen.geist.Golemzonen;
import com.norvifen.geist.Stelle;
import com.norvifen.geist.Werk;
import com.norvifen.item.KristallglasItem;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Geister, Kristallglas, Besen und Golems. */
class GeisterUndGolemeTest {

    /** Der Geist greift nur Ungeerdete an und vergeht nach drei Versuchen; ein Glutling setzt sie in Brand. */
    @Test
    void geistGreiftNurUngeerdeteAnUndVergeht() {
        BlockPos pos = platz();
        // The player at east 2 carries the ERDUNG effect and is the control case: after the attack
        // it must still not be burning.
        ServerPlayer geerdet = erde(spieler(pos.east(2)));
        GeistEntity geist = new GeistEntity(welt(), Geistart.GLUTLING, Vec3.atBottomCenterOf(pos));
        welt().addFreshEntity(geist);
        // Twenty ticks with only that player in reach leave the attempt counter at 0, so an
        // ERDUNG-affected target draws no attack at all.
        ticks(20);
        assertEquals(0, geist.versuche());

        // A second player without the effect stands at west 2; within two ticks the counter
        // reaches 1 and this player burns, because a GLUTLING was spawned.
        ServerPlayer opfer = spieler(pos.west(2));
        ticks(2);
        assertEquals(1, geist.versuche());
        assertTrue(opfer.isOnFire());
        assertFalse(geerdet.isOnFire());
        // Waits one window of ANGRIFF + PAUSE + 1 ticks for each of the VERSUCHE attempts; by then
        // the counter sits at its cap and the spirit has been removed instead of attacking again.
        ticks((GeistEntity.ANGRIFF + GeistEntity.PAUSE + 1) * GeistEntity.VERSUCHE);
        assertEquals(GeistEntity.VERSUCHE, geist.versuche());
        assertTrue(geist.isRemoved());
    }

    /** Ein leeres Kristallglas fängt den Geist, ein volles keinen zweiten. */
    @Test
    void kristallglasFaengtDenGeist() {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos, new ItemStack(FyrMod.KRISTALLGLAS.get(), 3));
        GeistEntity glutling = new GeistEntity(welt(), Geistart.GLUTLING, Vec3.atBottomCenterOf(pos.east()));
        // interact is called directly rather than through a click, so its result can be checked;
        // catching removes the entity at once.
        assertTrue(glutling.interact(hexe, MAIN_HAND).consumesAction());
        assertTrue(glutling.isRemoved());
        // One glass leaves the stack of three in the main hand, and the filled glass goes to slot
        // 1 because slot 0 still holds the remaining two.
        assertEquals(2, hexe.getMainHandItem().getCount());
        ItemStack gefuellt = hexe.getInventory().getItem(1);
        assertEquals(Geistart.GLUTLING, KristallglasItem.geist(gefuellt));

        GeistEntity nixe = new GeistEntity(welt(), Geistart.NIXE, Vec3.atBottomCenterOf(pos.west()));
        // With the already filled glass in hand, the NIXE is neither caught nor removed, and the
        // glass keeps its GLUTLING.
        hexe.setItemInHand(MAIN_HAND, gefuellt);
        nixe.interact(hexe, MAIN_HAND);
        assertFalse(nixe.isRemoved());
        assertEquals(Geistart.GLUTLING, KristallglasItem.geist(hexe.getMainHandItem()));
    }

    /** Das geworfene Glas zerbricht und wirkt auf alle Ungeerdeten im Umkreis; der Animageist fliegt nicht. */
    @Test
    void geworfenesGlasZerbrichtUndWirktImUmkreis() {
        // The same throw is repeated for each throwable kind, each on its own platz(); getroffen
        // decides per kind what a hit looks like.
        for (Geistart art : List.of(Geistart.NIXE, Geistart.GLUTLING, Geistart.WINDLING)) {
            BlockPos pos = platz();
            ItemStack glas = glas(art);
            // Two in the stack, so a count of 1 after use proves exactly one glass was thrown.
            glas.setCount(2);
            ServerPlayer werfer = erde(spieler(pos.north(4), glas));
            // Three targets: nah has no effect and stands 2 east; geerdet carries ERDUNG at 2
            // west; fern stands south 4 and east 3, which is sqrt(16 + 9) = 5 blocks from pos
            // horizontally, and must stay untouched.
            Zombie nah = zombie(pos.east(2));
            Zombie geerdet = erde(zombie(pos.west(2)));
            Zombie fern = zombie(pos.south(4).east(3));

            // A positive pitch looks downward, so the throw leaves the thrower's hand tilted 45
            // degrees toward the ground.
            werfer.setXRot(45f);
            assertTrue(Pruefstand.benutze(werfer).getResult().consumesAction());
            assertEquals(1, werfer.getMainHandItem().getCount());
            // The projectile is looked up within 8 blocks of pos; get(0) throws if using the glass
            // spawned none.
            GeistwurfEntity wurf = welt().getEntitiesOfClass(GeistwurfEntity.class, new AABB(pos).inflate(8)).get(0);
            // Runs at most 20 ticks and stops as soon as the projectile is gone, so a glass that
            // never breaks fails the next assertion instead of hanging.
            for (int i = 0; i < 20 && !wurf.isRemoved(); i++) Pruefstand.ticks(1);

            assertTrue(wurf.isRemoved());
            assertTrue(getroffen(art, nah), art + " wirkt im Umkreis");
            assertFalse(getroffen(art, geerdet) || getroffen(art, fern), art + ": nur Ungeerdete in Wurfweite");
        }
        assertTrue(renderer().containsKey(FyrMod.GEISTWURF.get()));
        // Der Animageist ist zu schade zum Werfen, ein leeres Glas fliegt nicht.
        ServerPlayer hexe = spieler(platz(), glas(Geistart.ANIMAGEIST));
        // The ANIMAGEIST glass only has to give a non-consuming result, while the empty glass is
        // held to exactly PASS; afterwards no GeistwurfEntity may exist within 8 blocks of the
        // player.
        assertFalse(Pruefstand.benutze(hexe).getResult().consumesAction());
        hexe.setItemInHand(MAIN_HAND, new ItemStack(FyrMod.KRISTALLGLAS.get()));
        assertEquals(InteractionResult.PASS, Pruefstand.benutze(hexe).getResult());
        assertTrue(welt().getEntitiesOfClass(GeistwurfEntity.class, hexe.getBoundingBox().inflate(8)).isEmpty());
    }

    /** Welches Werk welchen Geist verlangt, was das Beseelen hindert, und Beseelen und Lösen. */
    @Test
    void werkVerlangtSeinenGeist() {
        ItemStack eimer = new ItemStack(Items.BUCKET);
        // verlangt maps a work item to the spirit kind it needs: Besen takes WINDLING and
        // Golemkern takes ANIMAGEIST.
        assertEquals(Geistart.WINDLING, Werk.verlangt(new ItemStack(FyrMod.BESEN.get())));
        assertEquals(Geistart.ANIMAGEIST, Werk.verlangt(new ItemStack(FyrMod.GOLEMKERN.get())));
        // hindernis returns the translation key of the reason beseeling fails, or null when it may
        // go ahead. A plain item is no work, a QUELLEIMER already holds a spirit, an empty glass
        // holds none, and a GLUTLING does not fit the bucket.
        assertEquals("fyr.beseelung.kein_werk", Werk.hindernis(new ItemStack(Items.DIRT), glas(Geistart.NIXE)));
        assertEquals("fyr.beseelung.schon_beseelt", Werk.hindernis(new ItemStack(FyrMod.QUELLEIMER.get()), glas(Geistart.NIXE)));
        assertEquals("fyr.beseelung.kein_geist", Werk.hindernis(eimer, new ItemStack(FyrMod.KRISTALLGLAS.get())));
        assertEquals("fyr.beseelung.falscher_geist", Werk.hindernis(eimer, glas(Geistart.GLUTLING)));
        assertNull(Werk.hindernis(eimer, glas(Geistart.NIXE)));
        // beseeltZu turns a bucket plus NIXE into a QUELLEIMER, and geloestZu turns that back into
        // a plain bucket.
        ItemStack quelleimer = Werk.beseeltZu(eimer, Geistart.NIXE);
        assertTrue(quelleimer.is(FyrMod.QUELLEIMER.get()));
        assertTrue(Werk.geloestZu(quelleimer).is(Items.BUCKET));

        // Releasing a beseelt Besen leaves no CUSTOM_DATA component on the resulting stack.
        assertNull(Werk.geloestZu(besen(Geistart.WINDLING)).get(DataComponents.CUSTOM_DATA));
    }

    /** Der beseelte Besen fliegt in Blickrichtung; Absteigen gibt ihn zurück. */
    @Test
    void besenTraegtSeinenReiter() {
        ServerPlayer hexe = spieler(platz(), new ItemStack(FyrMod.BESEN.get()));
        // A Besen without a spirit does nothing on use and does not seat the player.
        assertFalse(Pruefstand.benutze(hexe).getResult().consumesAction());
        assertFalse(hexe.isPassenger());
        hexe.setItemInHand(MAIN_HAND, besen(Geistart.WINDLING));
        // Using the beseelt Besen puts the player on a BesenEntity and empties the hand.
        Pruefstand.benutze(hexe);
        BesenEntity besen = assertInstanceOf(BesenEntity.class, hexe.getVehicle());
        assertTrue(hexe.getMainHandItem().isEmpty());

        Vec3 start = besen.position();
        // travel is called directly with forward input (0, 0, 1) instead of ticking the world.
        // After 40 calls, the displacement projected onto the rider's look vector must exceed 5
        // blocks, so the broom moves where the rider looks.
        for (int i = 0; i < 40; i++) besen.travel(new Vec3(0, 0, 1));
        assertTrue(besen.position().subtract(start).dot(hexe.getLookAngle()) > 5.0);
        // The speed after the walking phase is the baseline for the sprint comparison.
        double langsam = besen.getDeltaMovement().length();
        hexe.setSprinting(true);
        // Eighty more forward steps while the rider sprints must push the speed above 1.5 times
        // that baseline, for example above 0.3 if the baseline was 0.2.
        for (int i = 0; i < 80; i++) besen.travel(new Vec3(0, 0, 1));
        assertTrue(besen.getDeltaMovement().length() > langsam * 1.5);

        // Dismounting removes the entity and returns the broom as an item in slot 0, for which
        // BesenEntity.traegt answers true.
        hexe.stopRiding();
        assertTrue(besen.isRemoved());
        assertTrue(BesenEntity.traegt(hexe.getInventory().getItem(0)));
    }

    /** Heu wird Stelle für Stelle nach den Modellzonen verbaut; der beseelte Kern weckt den Golem des Einsetzers. */
    @Test
    void golemgestellBautEinenStrohgolem() {
        for (Golemstoff stoff : Golemstoff.values()) {
            // Every Golemstoff must have counted zones for every Stelle; the texture name labels
            // the failing material.
            assertEquals(Set.of(Stelle.values()), Golemzonen.zaehle(stoff).keySet(), stoff.textur());
        }
        BlockPos pos = platz();
        // Flag 3 places the block with neighbour updates and client sync, which creates the
        // GolemgestellBlockEntity read next.
        welt().setBlock(pos, FyrMod.GOLEMGESTELL.get().defaultBlockState(), 3);
        GolemgestellBlockEntity gestell = (GolemgestellBlockEntity) welt().getBlockEntity(pos);
        ServerPlayer hexe = spieler(pos.north(2), new ItemStack(Items.HAY_BLOCK, 10));
        // Pixelpunkte in strohgolem.geo.json: Beine, Rumpf, Arme, Kopf.
        double[][] punkte = {{1.5, 2.5}, {-1.5, 2.5}, {0, 6}, {0, 8}, {0, 10}, {4, 7.5}, {-4, 7.5}, {0, 13.5}, {0, 13.5}};
        // Nine clicks with ten hay: each click on a Stelle that still has room takes one block.
        // The head point is clicked twice and its second click takes nothing, so 8 blocks go in
        // and 2 stay in hand, matching the 8-part leib checked at the end.
        for (double[] p : punkte) klickeAufModell(hexe, pos, 16, p[0], p[1]);
        assertTrue(gestell.vollstaendig());
        assertEquals(2, hexe.getMainHandItem().getCount(), "die volle Stelle nimmt nichts mehr");

        hexe.setItemInHand(MAIN_HAND, new ItemStack(FyrMod.GOLEMKERN.get()));
        klickeAufModell(hexe, pos, 16, 0, 8);
        // A Golemkern without a spirit is not taken as a waking core.
        assertFalse(gestell.erwacht(), "ein unbeseelter Kern weckt nichts");
        hexe.setItemInHand(MAIN_HAND, Werk.beseeltZu(new ItemStack(FyrMod.GOLEMKERN.get()), Geistart.ANIMAGEIST));
        // The beseelt core leaves the hand, and the awakening runs on the block entity for
        // ERWACHEN ticks, with two extra ticks for the spawn.
        klickeAufModell(hexe, pos, 16, 0, 8);
        assertTrue(hexe.getMainHandItem().isEmpty());
        Pruefstand.ticks(GolemgestellBlockEntity.ERWACHEN + 2);

        // Afterwards the frame block is air, and a StrohgolemEntity within 2 blocks belongs to
        // whoever inserted the core and is built from the 8 hay blocks.
        assertTrue(welt().getBlockState(pos).isAir());
        StrohgolemEntity golem = welt().getEntitiesOfClass(StrohgolemEntity.class, new AABB(pos).inflate(2)).get(0);
        assertEquals(hexe.getUUID(), golem.besitzer());
        assertEquals(8, golem.leib().size());
        assertTrue(golem.leib().stream().allMatch(s -> s.is(Items.HAY_BLOCK)));
    }

    /** Stein nur aufs zweistöckige Gestell, kein fremder Stoff, und kein Kern in einen unfertigen Leib. */
    @Test
    void golemgestellVerweigertFalschenStoffUndUnfertigenLeib() {
        BlockPos pos = platz();
        BlockPos gross = pos.east(3);
        welt().setBlock(pos, FyrMod.GOLEMGESTELL.get().defaultBlockState(), 3);
        welt().setBlock(gross, FyrMod.GOLEMGESTELL.get().defaultBlockState(), 3);
        GolemgestellBlockEntity gestell = (GolemgestellBlockEntity) welt().getBlockEntity(pos);
        ServerPlayer hexe = spieler(pos.north(2), new ItemStack(Items.COBBLESTONE, 4));
        // Cobblestone is refused on a single-height frame: no material is set and the stack keeps
        // all 4.
        klickeAufModell(hexe, pos, 16, 0, 8);
        assertNull(gestell.stoff());
        assertEquals(4, hexe.getMainHandItem().getCount());

        hexe.setItemInHand(MAIN_HAND, new ItemStack(Items.HAY_BLOCK, 4));
        // The first hay block fixes the frame's material; clay offered next is refused and keeps
        // all 4.
        klickeAufModell(hexe, pos, 16, 0, 8);
        hexe.setItemInHand(MAIN_HAND, new ItemStack(Items.CLAY, 4));
        klickeAufModell(hexe, pos, 16, 0, 8);
        assertEquals(4, hexe.getMainHandItem().getCount(), "kein Lehm in den Strohgolem");
        hexe.setItemInHand(MAIN_HAND, Werk.beseeltZu(new ItemStack(FyrMod.GOLEMKERN.get()), Geistart.ANIMAGEIST));
        // A beseelt core offered to an unfinished body does not wake it and stays in hand.
        klickeAufModell(hexe, pos, 16, 0, 8);
        assertFalse(gestell.erwacht());
        assertEquals(1, hexe.getMainHandItem().getCount());

        hexe.setItemInHand(MAIN_HAND, new ItemStack(FyrMod.GOLEMGESTELL_ITEM.get()));
        // Clicking the second frame with a GOLEMGESTELL_ITEM adds a part above it: the upper block
        // reports OBEN and the lower one GROSS.
        Pruefstand.klicke(hexe, gross);
        assertTrue(welt().getBlockState(gross.above()).getValue(GolemgestellBlock.OBEN));
        assertTrue(welt().getBlockState(gross).getValue(GolemgestellBlock.GROSS));
        hexe.setItemInHand(MAIN_HAND, new ItemStack(Items.COBBLESTONE, 4));
        // The two-block frame is clicked on a 32-pixel model scaled by the ERZMAMPFER height, at y
        // 18, above half its height; cobblestone is now accepted as STEIN and one of the four is
        // taken.
        klickeAufModell(hexe, gross, 32, 0, 18);
        assertSame(Golemstoff.STEIN, ((GolemgestellBlockEntity) welt().getBlockEntity(gross)).stoff());
        assertEquals(3, hexe.getMainHandItem().getCount());
    }

    /** Der Strohgolem erntet bei seiner Vogelscheuche und lagert in seine Kiste ein. */
    @Test
    void strohgolemErntetUndLagertEin() throws Exception {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(3));
        // The Vogelscheuche 3 west and the fully grown wheat (age 7) 1 east make up the field for
        // FeldGoal.
        welt().setBlock(pos.west(3), FyrMod.VOGELSCHEUCHE.get().defaultBlockState(), 3);
        CropBlock weizen = (CropBlock) Blocks.WHEAT;
        welt().setBlock(pos.east(), weizen.getStateForAge(7), 3);
        StrohgolemEntity golem = golem(FyrMod.STROHGOLEM.get(), pos, hexe);
        // The goal is fetched by class name through ziel and asked directly whether it can start.
        Goal feld = ziel(golem.goalSelector, "FeldGoal");
        assertTrue(feld.canUse());
        // One world tick is enough for the harvest: the wheat is no longer at max age.
        ticks(1);
        assertFalse(weizen.isMaxAge(welt().getBlockState(pos.east())));

        BlockPos kiste = kiste(pos.north());
        // Five wheat go straight into the golem's tasche before the chest north of it is assigned.
        golem.tasche().setItem(0, new ItemStack(Items.WHEAT, 5));
        ordneZu(hexe, golem, kiste);
        assertEquals(kiste, golem.kiste());
        // With a chest assigned and wheat carried, FeldGoal can start again, and one tick moves
        // all 5 into the chest, leaving tasche empty.
        assertTrue(feld.canUse());
        ticks(1);
        assertEquals(5, behaelter(kiste).countItem(Items.WHEAT));
        assertTrue(golem.tasche().isEmpty());
    }

    /** Der Lehmgolem schöpft an der Quelle und füllt den Kessel, solange er Wasser braucht. */
    @Test
    void lehmgolemFuelltDenKessel() throws Exception {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(3), new ItemStack(Items.BUCKET));
        welt().setBlock(pos.east(), Blocks.CAULDRON.defaultBlockState(), 3);
        welt().setBlock(pos.west(2), Blocks.WATER.defaultBlockState(), 3);
        LehmgolemEntity golem = golem(FyrMod.LEHMGOLEM.get(), pos, hexe);
        // The owner interacts while holding a bucket; the golem later works with a bucket in its
        // own hand.
        golem.mobInteract(hexe, MAIN_HAND);
        Goal wasser = ziel(golem.goalSelector, "WasserGoal");
        assertTrue(wasser.canUse());
        // The goal is ticked directly, without start or world ticks; the first tick draws from the
        // water 2 west, so traegtWasser becomes true.
        wasser.tick();
        assertTrue(golem.traegtWasser());
        assertTrue(wasser.canUse());
        // The second tick fills the cauldron 1 east straight to LEVEL 3 and leaves an empty bucket
        // in hand; with no cauldron short of water, the goal can no longer start.
        wasser.tick();
        assertEquals(3, welt().getBlockState(pos.east()).getValue(LayeredCauldronBlock.LEVEL));
        assertTrue(golem.getMainHandItem().is(Items.BUCKET));
        assertFalse(wasser.canUse(), "kein Kessel braucht mehr Wasser");
    }

    /** Schleichklick und Kiste ordnen zu; Fracht geht zum Ziel mit den meisten gleichen, bei Gleichstand zum früheren. */
    @Test
    void kistengolemSortiertZumMeistenGleichen() throws Exception {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(3));
        KistengolemEntity golem = golem(FyrMod.KISTENGOLEM.get(), pos, hexe);
        BlockPos basis = kiste(pos.north(2));
        BlockPos wenig = kiste(pos.east(2));
        BlockPos viel = kiste(pos.west(2));
        // Order matters: the first chest assigned becomes basis, and the later ones are appended
        // to ziele in click order.
        for (BlockPos k : List.of(basis, wenig, viel)) ordneZu(hexe, golem, k);
        assertEquals(basis, golem.basis());
        assertEquals(List.of(wenig, viel), golem.ziele());

        behaelter(wenig).setItem(0, new ItemStack(Items.APPLE, 2));
        behaelter(viel).setItem(0, new ItemStack(Items.APPLE, 9));
        golem.inhalt().setItem(0, new ItemStack(Items.APPLE, 5));
        golem.inhalt().setItem(1, new ItemStack(Items.STICK, 3));
        // Fracht pairs an inventory slot with a target chest. Slot 0 holds apples, and viel has 9
        // apples against wenig's 2, so viel wins.
        assertEquals(new KistengolemEntity.Fracht(0, viel), golem.naechsteFracht());
        // Seven more apples make wenig 2 + 7 = 9, a tie with viel, and the tie goes to wenig
        // because it comes first in ziele.
        behaelter(wenig).setItem(1, new ItemStack(Items.APPLE, 7));
        assertEquals(new KistengolemEntity.Fracht(0, wenig), golem.naechsteFracht());

        Goal raeumen = ziel(golem.goalSelector, "EinraeumGoal");
        assertTrue(raeumen.canUse());
        // One tick of EinraeumGoal moves the 5 apples, giving 9 + 5 = 14 in wenig.
        ticks(1);
        assertEquals(14, behaelter(wenig).countItem(Items.APPLE));
        assertEquals(new KistengolemEntity.Fracht(1, basis), golem.naechsteFracht(), "was kein Ziel kennt, geht in die Basis");
    }

    /** Keine Zuordnung über neun Ziele, nach der Frist oder zu weit weg. */
    @Test
    void kistenzuordnungHatHoechstzahlFristUndWeite() {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(3));
        KistengolemEntity golem = golem(FyrMod.KISTENGOLEM.get(), pos, hexe);
        // Tries ZIELE + 2 chests: the first becomes basis and the rest are targets, one more than
        // allowed. Positions run 9 along x per row and step up one block every 9, so i = 9 gives
        // offset (-4, 1, 3) and no two chests collide.
        for (int i = 0; i <= KistengolemEntity.ZIELE + 1; i++) ordneZu(hexe, golem, kiste(pos.offset(-4 + i % 9, i / 9, 3)));
        // Only ZIELE targets are kept; the extra assignment is dropped.
        assertEquals(KistengolemEntity.ZIELE, golem.ziele().size());

        KistengolemEntity zweiter = golem(FyrMod.KISTENGOLEM.get(), pos.east(2), hexe);
        // A sneaking interaction starts an assignment on the second golem, but after FRIST + 1
        // ticks the chest click no longer counts.
        hexe.setShiftKeyDown(true);
        zweiter.mobInteract(hexe, MAIN_HAND);
        hexe.setShiftKeyDown(false);
        Pruefstand.ticks(GolemZuordnung.FRIST + 1);
        BlockPos dort = kiste(pos.north(2));
        Pruefstand.klicke(hexe, dort);
        assertNull(zweiter.basis(), "die Frist ist um");
        // Moved 40 blocks east, a fresh assignment made in time still fails on distance.
        zweiter.moveTo(pos.getX() + 40.5, pos.getY(), pos.getZ() + 0.5);
        ordneZu(hexe, zweiter, dort);
        assertNull(zweiter.basis(), "zu weit weg");
    }

    /** Der Erzmampfer nimmt bis 32 Erz und kaut es zu doppelt so viel Pulver. */
    @Test
    void erzmampferKautErzZuPulver() throws Exception {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(2), new ItemStack(Items.RAW_IRON, 40));
        ErzmampferEntity mampfer = golem(FyrMod.ERZMAMPFER.get(), pos, hexe);
        // Two interactions with 40 raw iron: the golem holds ERZ_HAND in total and 8 stay in hand,
        // so 40 - 8 = 32 were taken.
        mampfer.mobInteract(hexe, MAIN_HAND);
        mampfer.mobInteract(hexe, MAIN_HAND);
        assertEquals(ErzmampferEntity.ERZ_HAND, mampfer.erz().getCount());
        assertEquals(8, hexe.getMainHandItem().getCount());
        // A single coal is refused, and the count stays 1.
        hexe.setItemInHand(MAIN_HAND, new ItemStack(Items.COAL));
        mampfer.mobInteract(hexe, MAIN_HAND);
        assertEquals(1, hexe.getMainHandItem().getCount());

        // Ticks until the first dust appears, bounded by four chew times so a stuck chew fails
        // instead of looping.
        for (int i = 0; i < 4 * ErzmampferEntity.KAUZEIT && mampfer.staub().isEmpty(); i++) ticks(1);
        assertTrue(mampfer.staub().is(FyrMod.EISENPULVER.get()));
        // One bite turns BISSEN ore into BISSEN * PULVER_JE_ERZ powder, and the ore count drops by
        // exactly BISSEN.
        assertEquals(ErzmampferEntity.BISSEN * ErzmampferEntity.PULVER_JE_ERZ, mampfer.staub().getCount());
        assertEquals(ErzmampferEntity.ERZ_HAND - ErzmampferEntity.BISSEN, mampfer.erz().getCount());
        hexe.setItemInHand(MAIN_HAND, ItemStack.EMPTY);
        // An empty-hand interaction hands out the dust: 8 EISENPULVER land in the inventory and
        // staub is emptied.
        mampfer.mobInteract(hexe, MAIN_HAND);
        assertEquals(8, hexe.getInventory().countItem(FyrMod.EISENPULVER.get()));
        assertTrue(mampfer.staub().isEmpty());
    }

    /** Der Beschützer kehrt heim und schlägt Monster nahe seiner Heimat; die Golems haben Renderer. */
    @Test
    void beschuetzerIstMitZielenVerbunden() throws Exception {
        BlockPos pos = platz();
        BeschuetzerEntity wache = golem(FyrMod.BESCHUETZER.get(), pos, spieler(pos.south(2)));
        // With its Heimat at pos, HeimkehrGoal does not start at home but does start 30 blocks
        // away.
        wache.setzeHeimat(pos);
        Goal heimkehr = ziel(wache.goalSelector, "HeimkehrGoal");
        assertFalse(heimkehr.canUse());
        wache.moveTo(pos.getX() + 30.5, pos.getY(), pos.getZ() + 0.5);
        assertTrue(heimkehr.canUse());
        wache.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // A zombie 1.5 blocks east of the golem's home must have taken damage within 60 ticks.
        Zombie zombie = EntityType.ZOMBIE.create(welt());
        zombie.moveTo(pos.getX() + 2, pos.getY(), pos.getZ() + 0.5);
        welt().addFreshEntity(zombie);
        ticks(60);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "der Beschützer schlägt zu");
        // Renderers for three golem types must be registered through the mod bus.
        for (EntityType<?> art : List.of(FyrMod.BESCHUETZER.get(), FyrMod.STROHGOLEM.get(), FyrMod.LEHMGOLEM.get())) {
            assertTrue(renderer().containsKey(art), art.toString());
        }
    }

    /** Auskunft; nur der Besitzer baut ab (der ganze Leib fällt); beim Tod bleibt ein Viertel. */
    @Test
    void golemAuskunftAbbauUndTod() {
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos.south(2));
        ServerPlayer fremder = spieler(pos.north(2));
        KistengolemEntity golem = golem(FyrMod.KISTENGOLEM.get(), pos, hexe);
        // The leib of 5 chests is what removal or death gives back.
        golem.setzeLeib(Collections.nCopies(5, new ItemStack(Items.CHEST)));
        // Without a basis, auskunft uses the ohne_basis translation key, and the owner's plain
        // interaction is consumed.
        assertEquals("fyr.golem.kiste.ohne_basis", ((TranslatableContents) golem.auskunft().getContents()).getKey());
        assertTrue(golem.mobInteract(hexe, MAIN_HAND).consumesAction());

        fremder.setShiftKeyDown(true);
        // A sneaking attack by a non-owner is rejected outright: hurt returns false and the golem
        // stays.
        assertFalse(golem.hurt(welt().damageSources().playerAttack(fremder), 5f));
        assertFalse(golem.isRemoved());
        hexe.setShiftKeyDown(true);
        // The owner's sneaking attack removes the golem and drops the whole leib, all 5 chests,
        // within 4 blocks.
        golem.hurt(welt().damageSources().playerAttack(hexe), 5f);
        assertTrue(golem.isRemoved());
        assertEquals(5, liegt(pos, Items.CHEST));

        BlockPos dort = platz();
        KistengolemEntity zweiter = golem(FyrMod.KISTENGOLEM.get(), dort, hexe);
        zweiter.setzeLeib(Collections.nCopies(5, new ItemStack(Items.CHEST)));
        // Dying instead drops only 2 of the 5 chests.
        zweiter.die(welt().damageSources().generic());
        assertEquals(2, liegt(dort, Items.CHEST));
    }

    /** Ein Eisengolem bei einem Spieler zerfällt in seine Zutaten, fern von Spielern nicht. */
    @Test
    void keinEisengolemBeiSpielern() {
        BlockPos pos = platz();
        spieler(pos.east(2));
        // An iron golem spawned 2 blocks from a player is refused: addFreshEntity returns false,
        // and 4 iron blocks and a carved pumpkin lie there instead.
        IronGolem golem = EntityType.IRON_GOLEM.create(welt());
        golem.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        assertFalse(welt().addFreshEntity(golem));
        assertEquals(4, liegt(pos, Items.IRON_BLOCK));
        assertEquals(1, liegt(pos, Items.CARVED_PUMPKIN));

        BlockPos fern = platz();
        // At a second position where no player was spawned, the same golem is accepted.
        IronGolem einsam = EntityType.IRON_GOLEM.create(welt());
        einsam.moveTo(fern.getX() + 0.5, fern.getY(), fern.getZ() + 0.5);
        assertTrue(welt().addFreshEntity(einsam));
    }

    // ---- Hilfen ----

    private static <T extends LivingEntity> T erde(T wer) {
        // Adds ERDUNG for 100000 ticks, far longer than any test runs, and returns the same entity
        // so calls can be nested.
        wer.addEffect(new MobEffectInstance(FyrMod.ERDUNG, 100000));
        return wer;
    }

    private static Zombie zombie(BlockPos wo) {
        // Zombies are centred on the block and flagged as on the ground before they join the
        // world.
        Zombie z = EntityType.ZOMBIE.create(welt());
        z.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        z.setOnGround(true);
        welt().addFreshEntity(z);
        return z;
    }

    private static boolean getroffen(Geistart art, Zombie z) {
        // What counts as a hit depends on the kind: NIXE leaves WASSERBLASE, GLUTLING sets fire,
        // and any other kind, here WINDLING, must have launched the zombie upward faster than 1.0
        // per tick.
        return switch (art) {
            case NIXE -> z.hasEffect(FyrMod.WASSERBLASE);
            case GLUTLING -> z.isOnFire();
            default -> z.getDeltaMovement().y > 1.0;
        };
    }

    private static ItemStack glas(Geistart art) {
        ItemStack glas = new ItemStack(FyrMod.KRISTALLGLAS.get());
        // fuelle writes the kind into a fresh glass; the result is the stack the tests throw or
        // compare.
        KristallglasItem.fuelle(glas, art);
        return glas;
    }

    private static ItemStack besen(Geistart art) {
        // Builds a Besen beseelt through Werk.beseeltZu with the given kind.
        return Werk.beseeltZu(new ItemStack(FyrMod.BESEN.get()), art);
    }

    private static java.util.Map<EntityType<?>, ?> renderer() {
        // Posts a RegisterRenderers event to the mod's bus and returns the map of renderers it
        // collected, keyed by entity type.
        return Pruefstand.fyr().getModBus().post(new EntityRenderersEvent.RegisterRenderers()).getEntityRenderers();
    }

    /** Ein Klick von vorn (Norden) auf einen Punkt des Golemmodells, in Pixeln. */
    private static void klickeAufModell(ServerPlayer wer, BlockPos fuss, int modellHoehe, double px, double py) {
        // f converts model pixels to blocks: the entity height divided by the model height, using
        // STROHGOLEM's height for 16-pixel models and ERZMAMPFER's for any other. For a
        // 2.0-block-tall entity and 16 pixels, f is 0.125.
        double f = (modellHoehe == 16 ? FyrMod.STROHGOLEM : FyrMod.ERZMAMPFER).get().getHeight() / modellHoehe;
        // x is measured from the block centre and y up from the foot, while z sits on the north
        // face of the frame.
        Vec3 punkt = new Vec3(fuss.getX() + 0.5 + px * f, fuss.getY() + py * f, fuss.getZ());
        // The player stands 1.5 blocks north with its eyes level with the point.
        wer.moveTo(punkt.x, punkt.y - wer.getEyeHeight(), punkt.z - 1.5);
        // The hit block is the one containing the point at the frame's z centre, so a point high
        // enough lands on the block above the foot, as the two-block frame needs.
        BlockPos block = BlockPos.containing(punkt.x, punkt.y, fuss.getZ() + 0.5);
        BlockHitResult treffer = new BlockHitResult(punkt, Direction.NORTH, block, false);
        // Mirrors a right-click: the NeoForge event is posted first, and a cancelled event skips
        // the block's own handling; the result of useItemOn is ignored.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(wer, MAIN_HAND, block, treffer)).isCanceled()) return;
        welt().getBlockState(block).useItemOn(wer.getMainHandItem(), welt(), wer, MAIN_HAND, treffer);
    }

    private static <T extends GolemEntity> T golem(EntityType<T> art, BlockPos wo, ServerPlayer besitzer) {
        // The owner is set before the golem enters the world.
        T golem = art.create(welt());
        golem.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        golem.setzeBesitzer(besitzer.getUUID());
        welt().addFreshEntity(golem);
        return golem;
    }

    private static BlockPos kiste(BlockPos wo) {
        welt().setBlock(wo, Blocks.CHEST.defaultBlockState(), 3);
        return wo;
    }

    private static Container behaelter(BlockPos wo) {
        // Casts the block entity directly, so a position without a Container block entity fails
        // the cast.
        return (Container) welt().getBlockEntity(wo);
    }

    /** Schleichklick auf den Golem, dann auf die Kiste. */
    private static void ordneZu(ServerPlayer wer, GolemEntity golem, BlockPos kiste) {
        // Empties the hand so the sneaking click is no item use, sneaks only for the golem
        // interaction, then clicks the chest normally.
        wer.setItemInHand(MAIN_HAND, ItemStack.EMPTY);
        wer.setShiftKeyDown(true);
        golem.mobInteract(wer, MAIN_HAND);
        wer.setShiftKeyDown(false);
        Pruefstand.klicke(wer, kiste);
    }

    private static int liegt(BlockPos wo, Item was) {
        // Sums the counts of every dropped stack of that item within 4 blocks, so split stacks
        // count together.
        return welt().getEntitiesOfClass(ItemEntity.class, new AABB(wo).inflate(4), e -> e.getItem().is(was))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    private static Goal ziel(GoalSelector auswahl, String klasse) throws ReflectiveOperationException {
        // Reads GoalSelector's private goals list by reflection and calls each entry's goal
        // accessor. The first goal whose simple class name matches is returned; otherwise an
        // AssertionError names the class. A renamed field or method fails with a reflective
        // exception.
        Field ziele = GoalSelector.class.getDeclaredField("goals");
        ziele.setAccessible(true);
        for (Object eintrag : (List<?>) ziele.get(auswahl)) {
            Method goal = eintrag.getClass().getDeclaredMethod("goal");
            goal.setAccessible(true);
            if (goal.invoke(eintrag) instanceof Goal g && g.getClass().getSimpleName().equals(klasse)) return g;
        }
        throw new AssertionError("kein " + klasse);
    }
}
