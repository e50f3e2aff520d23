/*
 * Tests herbs, plants, trees and ground blocks in a live server world by placing blocks, clicking
 * on them as a player, and simulating player harvesting through ernte. Ernte sets the block state,
 * then runs the block's destroy hooks in the same order the game uses, and the drops are counted
 * with zaehle in exactly that block's space. Growth is tested in two ways: by filling a whole 16 ×
 * 16 section so that server random ticks land on a plant, and by calling randomTick directly.
 * Several tests change shared world state, such as the day time, a block or entity tag through
 * Pruefstand.mitTag, or the static TarnStatus flag, and the shapes and counts they assert depend
 * on that setup.
 */
package com.norvifen.block;

import static com.norvifen.Pruefstand.benutze;
import static com.norvifen.Pruefstand.klicke;
import static com.norvifen.Pruefstand.platz;
import static com.norvifen.Pruefstand.spieler;
import static com.norvifen.Pruefstand.welt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrHolz;
import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.entity.DornenroseBlockEntity;
import com.norvifen.block.entity.ModrigerStammBlockEntity;
import com.norvifen.brauch.Wunschbrunnen;
import com.norvifen.client.TarnBakedModel;
import com.norvifen.client.TarnStatus;
import com.norvifen.item.SpurnadelItem;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.ItemAbility;
import org.junit.jupiter.api.Test;

/** Kräuter, Pflanzen, Bäume und Bodenblöcke. */
class KraeuterTest {

    /** Samen auf Ackerboden pflanzen; die Zufalls-Ticks des Servers lassen das Kraut Stufe um Stufe reifen, nicht darüber. */
    @Test
    void samenWachsenZurReife() {
        // Each test gets its own spot from the test bench, and the offsets below are measured from
        // it.
        BlockPos pos = platz();
        // Boden: Ackerboden ja, Stein nein; die Nixenblüte nur auf einer Wasserquelle.
        BlockPos stein = pos.east(2);
        ServerPlayer spieler = spieler(pos.north(2), new ItemStack(FyrMod.EISENHUTSAMEN.get()));
        // Clicking on the block below stein targets the stone ground there, so no plant may appear
        // and the single seed must stay in hand.
        klicke(spieler, stein.below());
        assertTrue(welt().getBlockState(stein).isAir());
        assertEquals(1, spieler.getMainHandItem().getCount());
        // Die Nixenknolle, in die Luft über dem Wasser benutzt, setzt die Blüte aufs Wasser.
        welt().setBlock(pos.south(2).below(), Blocks.WATER.defaultBlockState(), 3);
        ServerPlayer nixe = spieler(pos.south(2).above(2), new ItemStack(FyrMod.NIXENKNOLLE.get()));
        // A pitch of 90 looks straight down, so using the tuber in the air aims at the water two
        // blocks below.
        nixe.setXRot(90);
        benutze(nixe);
        assertSame(FyrMod.NIXENBLUETE.get(), welt().getBlockState(pos.south(2)).getBlock());
        assertFalse(FyrMod.NIXENBLUETE.get().defaultBlockState().canSurvive(welt(), stein));
        // Ein Feld über einen ganzen 16×16-Abschnitt: von dessen drei Zufalls-Ticks je Tick trifft so jeder ein Kraut.
        BlockPos ecke = new BlockPos(pos.getX() & ~15, pos.getY(), pos.getZ() & ~15);
        Iterable<BlockPos> feld = BlockPos.betweenClosed(ecke, ecke.offset(15, 0, 15));
        // Farmland goes under every column of the section first, so every herb placed later can
        // survive there.
        feld.forEach(p -> welt().setBlock(p.below(), Blocks.FARMLAND.defaultBlockState(), 3));
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.ALRAUNENSAMEN.get(), 2));
        // This click plants one of the two seeds and shows that farmland accepts it.
        klicke(spieler, pos.below());
        assertSame(FyrMod.ALRAUNE.get(), welt().getBlockState(pos).getBlock());
        assertEquals(1, spieler.getMainHandItem().getCount());
        // Every column of the section then gets an age-0 Alraune.
        feld.forEach(p -> welt().setBlock(p, FyrMod.ALRAUNE.get().defaultBlockState(), 3));
        IntSupplier reifste = () -> BlockPos.betweenClosedStream(ecke, ecke.offset(15, 0, 15))
                .mapToInt(p -> welt().getBlockState(p).getValue(BlockStateProperties.AGE_3)).max().orElse(0);
        // This waits at most 200 × 100 = 20000 ticks and stops as soon as one plant reaches age 3;
        // the assertion then also shows that no plant goes past 3.
        for (int i = 0; i < 200 && reifste.getAsInt() < 3; i++) Pruefstand.ticks(100);
        assertEquals(3, reifste.getAsInt());
    }

    /** Reife Ernte mit Brunnensegen (doppelt, sicherer Samen), unreif nur der Samen, ohne Schleierblick nichts. */
    @Test
    void ernteUndBrunnensegen() {
        // Sets the world to night, time 14000, for every harvest in this test.
        welt().setDayTime(14000);
        BlockPos pos = platz();
        ServerPlayer spieler = spieler(pos.north(3));
        BlockState reif = FyrMod.EISENHUT.get().defaultBlockState().setValue(BlockStateProperties.AGE_2, 2);
        Item bluete = FyrMod.EISENHUTBLUETE.get();
        Item samen = FyrMod.EISENHUTSAMEN.get();
        ernte(spieler, pos, reif);
        // Without Schleierblick even the ripe Eisenhut drops neither blossoms nor seeds.
        assertEquals(0, zaehle(pos, bluete) + zaehle(pos, samen));
        spieler.addEffect(new MobEffectInstance(FyrMod.SCHLEIERBLICK, 2000));
        // After the double-harvest blessing, the ripe plant gives 2 blossoms, and offen then
        // returns null, so the blessing is used up by a single harvest.
        Wunschbrunnen.wuensche(spieler, Wunschbrunnen.Segen.DOPPELTE_ERNTE, 0L);
        ernte(spieler, pos.east(), reif);
        assertEquals(2, zaehle(pos.east(), bluete));
        assertNull(Wunschbrunnen.offen(spieler));
        Wunschbrunnen.wuensche(spieler, Wunschbrunnen.Segen.SAMENSEGEN, 0L);
        ernte(spieler, pos.west(), reif);
        // The seed blessing gives 2 seeds along with 1 blossom and is also used up after one
        // harvest.
        assertEquals(2, zaehle(pos.west(), samen));
        assertEquals(1, zaehle(pos.west(), bluete));
        assertNull(Wunschbrunnen.offen(spieler));
        // The default state is age 0, and it gives only its one seed.
        ernte(spieler, pos.south(), FyrMod.EISENHUT.get().defaultBlockState());
        assertEquals(1, zaehle(pos.south(), samen));
        assertEquals(0, zaehle(pos.south(), bluete));
        // Die Tollkirsche steht offen da: sie gibt auch ohne Schleierblick.
        ServerPlayer blind = spieler(pos.north(3));
        ernte(blind, pos.south(2), FyrMod.BELLADONNA.get().defaultBlockState().setValue(BlockStateProperties.AGE_2, 2));
        assertTrue(zaehle(pos.south(2), FyrMod.BELLADONNA_BEEREN.get()) >= 1);
    }

    /** Das Modell jedes getarnten Krauts wird umhüllt und zeigt ohne Schleierblick die Vanilla-Maske. */
    @Test
    void tarnmodellZeigtDieMaske() {
        BlockState reif = FyrMod.ALRAUNE.get().defaultBlockState().setValue(BlockStateProperties.AGE_3, 3);
        BlockState tollkirsche = FyrMod.BELLADONNA.get().defaultBlockState();
        // The two models that carry the flag answer isGui3d with true and stand for the real herb
        // models; the fern model answers false and stands for the vanilla mask.
        BakedModel echt = modell(true);
        BakedModel offen = modell(true);
        Map<ModelResourceLocation, BakedModel> modelle = new HashMap<>();
        modelle.put(BlockModelShaper.stateToModelLocation(Blocks.FERN.defaultBlockState()), modell(false));
        modelle.put(BlockModelShaper.stateToModelLocation(reif), echt);
        modelle.put(BlockModelShaper.stateToModelLocation(tollkirsche), offen);
        // The bake event is posted on the mod bus with the map. Listeners replace entries in that
        // map, so the lookups below read what they left behind.
        Pruefstand.fyr().getModBus().post(new ModelEvent.ModifyBakingResult(modelle));
        BakedModel getarnt = modelle.get(BlockModelShaper.stateToModelLocation(reif));
        assertInstanceOf(TarnBakedModel.class, getarnt);
        // Belladonna keeps its own model object, so only hidden herbs get wrapped.
        assertSame(offen, modelle.get(BlockModelShaper.stateToModelLocation(tollkirsche)));
        // TarnStatus.schleierAktiv is a static flag shared with other code, so its old value is
        // saved and put back in the finally block.
        boolean vorher = TarnStatus.schleierAktiv;
        try {
            TarnStatus.schleierAktiv = false;
            // With the veil off, the wrapper answers like the fern mask (false); with the veil on,
            // it answers like the real model (true).
            assertFalse(getarnt.isGui3d());
            TarnStatus.schleierAktiv = true;
            assertTrue(getarnt.isGui3d());
        } finally {
            TarnStatus.schleierAktiv = vorher;
        }
    }

    /** Die reife Alraune schreit bei Tag: Schaden und Übelkeit für alle im Umkreis, nur Ohrstöpsel auf dem Kopf schützen. */
    @Test
    void alraunenschrei() {
        // Time 1000 is daytime, which the scream needs.
        welt().setDayTime(1000);
        BlockPos pos = platz();
        ServerPlayer ernter = spieler(pos.west(2));
        ernter.addEffect(new MobEffectInstance(FyrMod.SCHLEIERBLICK, 2000));
        ServerPlayer geschuetzt = spieler(pos.east(2), new ItemStack(FyrMod.OHRSTOEPSEL.get()));
        // Using the earplugs puts them on the head slot, which the assertion below confirms; the
        // player at inDerHand only holds them.
        benutze(geschuetzt);
        ServerPlayer inDerHand = spieler(pos.north(2), new ItemStack(FyrMod.OHRSTOEPSEL.get()));
        Pig schwein = setze(new Pig(EntityType.PIG, welt()), pos.south(3));
        float voll = ernter.getHealth();
        float schweinVoll = schwein.getHealth();
        ernte(ernter, pos, FyrMod.ALRAUNE.get().defaultBlockState().setValue(BlockStateProperties.AGE_3, 3));
        assertEquals(1, zaehle(pos, FyrMod.ALRAUNENWURZEL.get()));
        // All players are compared against the harvester's starting health, so each one who is not
        // protected, and the pig, loses exactly 6.
        assertEquals(voll - 6, ernter.getHealth());
        assertTrue(ernter.hasEffect(MobEffects.CONFUSION));
        assertTrue(geschuetzt.getItemBySlot(EquipmentSlot.HEAD).is(FyrMod.OHRSTOEPSEL.get()));
        assertEquals(voll, geschuetzt.getHealth());
        assertEquals(voll - 6, inDerHand.getHealth());
        assertEquals(schweinVoll - 6, schwein.getHealth());
        // Unreif schreit sie nicht.
        ernte(ernter, pos.east(), FyrMod.ALRAUNE.get().defaultBlockState());
        assertEquals(voll - 6, ernter.getHealth());
    }

    /** Die Mondblume öffnet sich nachts; reif gibt sie nur nachts, bei Vollmond zwei Blüten. */
    @Test
    void mondblumeBluehtNachts() {
        BlockPos pos = platz();
        ServerPlayer spieler = spieler(pos.north(3));
        spieler.addEffect(new MobEffectInstance(FyrMod.SCHLEIERBLICK, 2000));
        BlockState reif = FyrMod.MONDBLUME.get().defaultBlockState().setValue(BlockStateProperties.AGE_2, 2);
        // At night time 14000, the 20 ticks let the placed ripe flower switch OFFEN to true by
        // itself.
        welt().setDayTime(14000);
        welt().setBlock(pos, reif, 3);
        Pruefstand.ticks(20);
        assertTrue(welt().getBlockState(pos).getValue(MondblumeBlock.OFFEN));
        ernte(spieler, pos, welt().getBlockState(pos));
        // Day 0 has moon phase 0, the full moon, so 2 blossoms drop; the next night, at 24000 +
        // 14000, is phase 1 and gives 1.
        assertEquals(2, zaehle(pos, FyrMod.MONDBLUETEN.get()));
        welt().setDayTime(24000 + 14000);
        ernte(spieler, pos.east(), reif);
        assertEquals(1, zaehle(pos.east(), FyrMod.MONDBLUETEN.get()));
        // At time 1000 on day 2 it is morning. The flower is placed open, closes within 20 ticks,
        // and then drops no blossom.
        welt().setDayTime(2 * 24000 + 1000);
        welt().setBlock(pos.west(), reif.setValue(MondblumeBlock.OFFEN, true), 3);
        Pruefstand.ticks(20);
        assertFalse(welt().getBlockState(pos.west()).getValue(MondblumeBlock.OFFEN));
        ernte(spieler, pos.west(), welt().getBlockState(pos.west()));
        assertEquals(0, zaehle(pos.west(), FyrMod.MONDBLUETEN.get()));
    }

    /** Die Dornenrose sticht und merkt sich nur das erste Wesen; die Spurnadel nimmt die Spur, danach ist sie leer. */
    @Test
    void dornenroseMerktSichDenErsten() {
        BlockPos pos = platz();
        welt().setBlock(pos, FyrMod.DORNENROSE.get().defaultBlockState(), 3);
        Pig schwein = setze(new Pig(EntityType.PIG, welt()), pos);
        float schweinVoll = schwein.getHealth();
        // The pig is the first entity inside and loses 1 health.
        welt().getBlockState(pos).entityInside(welt(), pos, schwein);
        assertEquals(schweinVoll - 1, schwein.getHealth());
        ServerPlayer spieler = spieler(pos, new ItemStack(FyrMod.SPURNADEL.get()));
        float voll = spieler.getHealth();
        welt().getBlockState(pos).entityInside(welt(), pos, spieler);
        // The second entity, the player, is not hurt at all.
        assertEquals(voll, spieler.getHealth());
        klicke(spieler, pos);
        // Clicking with the needle stores the pig's UUID in the needle and clears the rose's
        // stored trace.
        assertEquals(schwein.getUUID(), SpurnadelItem.spur(spieler.getMainHandItem()));
        assertFalse(((DornenroseBlockEntity) welt().getBlockEntity(pos)).hatSpur());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SPURNADEL.get()));
        klicke(spieler, pos);
        // A fresh needle clicked on the now empty rose stays unbound.
        assertFalse(SpurnadelItem.gebunden(spieler.getMainHandItem()));
    }

    /** Das Schlingkraut schlägt über kleinen Wesen zu (große passen nicht) und geht auf, sobald es leer ist. */
    @Test
    void schlingkrautFaengtKleineWesen() {
        BlockPos pos = platz();
        welt().setBlock(pos, FyrMod.SCHLINGKRAUT.get().defaultBlockState(), 3);
        Entity riese = setze(FyrMod.GRABWAECHTER.get().create(welt()), pos);
        // The Grabwaechter is too large for the plant, so it stays open; it is then removed so
        // that it does not count as being inside.
        welt().getBlockState(pos).entityInside(welt(), pos, riese);
        assertFalse(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU));
        riese.discard();
        Pig schwein = setze(new Pig(EntityType.PIG, welt()), pos);
        welt().getBlockState(pos).entityInside(welt(), pos, schwein);
        assertTrue(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU));
        // After one check period the trap stays shut while the pig is still inside, and after the
        // pig is discarded the next period opens it.
        Pruefstand.ticks(SchlingkrautBlock.PRUEFTAKT);
        assertTrue(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU));
        schwein.discard();
        Pruefstand.ticks(SchlingkrautBlock.PRUEFTAKT);
        assertFalse(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU));
    }

    /** Schleichend von außen geht es sofort auf und ruht dann; wer selbst drin steckt, muss viermal rucken. */
    @Test
    void schlingkrautOeffnenUndLosreissen() {
        BlockPos pos = platz();
        BlockState zu = FyrMod.SCHLINGKRAUT.get().defaultBlockState().setValue(SchlingkrautBlock.ZU, true);
        welt().setBlock(pos, zu, 3);
        Pig schwein = setze(new Pig(EntityType.PIG, welt()), pos);
        ServerPlayer aussen = spieler(pos.north(3));
        // A player sneaking outside the trap opens it with a single click.
        aussen.setShiftKeyDown(true);
        klicke(aussen, pos);
        assertFalse(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU));
        welt().getBlockState(pos).entityInside(welt(), pos, schwein);
        // During the rest period, touching the plant does not close it; after RUHE_NACH_OEFFNEN
        // ticks the same pig closes it again.
        assertFalse(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU), "es ruht nach dem Öffnen");
        Pruefstand.ticks(SchlingkrautBlock.RUHE_NACH_OEFFNEN);
        welt().getBlockState(pos).entityInside(welt(), pos, schwein);
        assertTrue(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU));
        schwein.discard();
        ServerPlayer drin = spieler(pos);
        drin.setShiftKeyDown(true);
        // A trapped player sneaking inside needs RUCKE_NOETIG clicks: each of the first
        // RUCKE_NOETIG - 1 leaves it shut, and the last one opens it. With 4 that means three
        // failures and then success.
        for (int ruck = 1; ruck < SchlingkrautBlock.RUCKE_NOETIG; ruck++) {
            klicke(drin, pos);
            assertTrue(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU), "Ruck " + ruck);
        }
        klicke(drin, pos);
        assertFalse(welt().getBlockState(pos).getValue(SchlingkrautBlock.ZU));
    }

    /** Leuchtklee treibt nur auf tragfähigen Boden aus und nie über drei Geschwister; Flammenmoos zündet an. */
    @Test
    void vergessenePflanzenBreitenSichSpaerlichAus() {
        BlockPos pos = platz();
        // Farmland covers only the 3 × 3 area under the clover, so only those eight neighbours can
        // hold a new clover.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, -1, 1))) {
            welt().setBlock(p, Blocks.FARMLAND.defaultBlockState(), 3);
        }
        welt().setBlock(pos, FyrMod.LEUCHTKLEE.get().defaultBlockState(), 3);
        // The moss is three blocks away on each axis, so its ring of neighbours never overlaps the
        // clover's and lies on plain ground.
        BlockPos moos = pos.offset(3, 0, 3);
        welt().setBlock(moos, FyrMod.FLAMMENMOOS.get().defaultBlockState(), 3);
        // Here 3000 random ticks are called directly on each plant instead of waiting for the
        // server to choose them.
        for (int i = 0; i < 3000; i++) {
            welt().getBlockState(pos).randomTick(welt(), pos, welt().random);
            welt().getBlockState(moos).randomTick(welt(), moos, welt().random);
        }
        // Exactly 3 of the 8 possible neighbours must be clover, and the moss must have spread
        // nowhere.
        assertEquals(3, geschwister(pos, FyrMod.LEUCHTKLEE.get()));
        assertEquals(0, geschwister(moos, FyrMod.FLAMMENMOOS.get()));
        Pig schwein = setze(new Pig(EntityType.PIG, welt()), moos);
        welt().getBlockState(moos).entityInside(welt(), moos, schwein);
        assertTrue(schwein.getRemainingFireTicks() > 0);
    }

    /** Metaris Morphis wandelt eine Pflanze in eine andere, die dort bestehen kann; sonst bleibt alles, wie es war. */
    @Test
    void metarisMorphisWandelt() {
        BlockPos pos = platz();
        welt().setBlock(pos.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        welt().setBlock(pos, Blocks.DANDELION.defaultBlockState(), 3);
        ServerPlayer spieler = spieler(pos.north(3), new ItemStack(FyrMod.METARIS_MORPHIS.get(), 2));
        // The click must report SUCCESS, and the dandelion becomes some other bush-type plant that
        // can survive on the farmland below.
        assertEquals(InteractionResult.SUCCESS, klicke(spieler, pos));
        BlockState neu = welt().getBlockState(pos);
        assertNotEquals(Blocks.DANDELION, neu.getBlock());
        assertInstanceOf(BushBlock.class, neu.getBlock());
        assertTrue(neu.canSurvive(welt(), pos));
        // One of the two charges is used up.
        assertEquals(1, spieler.getMainHandItem().getCount());
        // Auf Stein kann keine Pflanze stehen: der Zauber hält nicht und wird nicht verbraucht.
        welt().setBlock(pos.east(2), Blocks.DANDELION.defaultBlockState(), 3);
        // Stone under east(2) holds no plant, so the result is FAIL and the dandelion stays.
        assertEquals(InteractionResult.FAIL, klicke(spieler, pos.east(2)));
        assertSame(Blocks.DANDELION, welt().getBlockState(pos.east(2)).getBlock());
        welt().setBlock(pos.west(2), Blocks.WHEAT.defaultBlockState(), 3);
        // Wheat is passed over with PASS, and the count shows that nothing was spent.
        assertEquals(InteractionResult.PASS, klicke(spieler, pos.west(2)));
        assertEquals(1, spieler.getMainHandItem().getCount());
    }

    /** Setzlinge auf Erde wachsen durch die Zufalls-Ticks des Servers zum Wildbaum fyr:<name>; auf Stein keiner; Knochenmehl braucht einige Versuche und wird verbraucht. */
    @Test
    void wildbaeumeWachsenAufErde() {
        List<FyrHolz> hoelzer = List.of(FyrMod.WEISSDORN_HOLZ, FyrMod.EBERESCHE_HOLZ, FyrMod.SCHWARZDORN_HOLZ, FyrMod.EIBE_HOLZ);
        Map<FyrHolz, BlockPos> ecken = new HashMap<>();
        // The whole test body runs inside Pruefstand.mitTag with BlockTags.DIRT and Blocks.DIRT,
        // and the cleanup at its end depends on that.
        Pruefstand.mitTag(BuiltInRegistries.BLOCK, BlockTags.DIRT, List.of(Blocks.DIRT), () -> {
            for (FyrHolz holz : hoelzer) {
                BlockPos pos = platz();
                // The first click is on the stone ground below the spot, where no sapling may take
                // hold.
                klicke(spieler(pos.north(2), new ItemStack(holz.setzling().get())), pos.below());
                assertTrue(welt().getBlockState(pos).isAir(), "auf Stein");
                BlockPos ecke = new BlockPos(pos.getX() & ~15, pos.getY(), pos.getZ() & ~15);
                ecken.put(holz, ecke);
                // Each wood type fills its own 16 × 16 section with dirt and saplings, and its
                // corner is stored to search for a grown trunk later.
                for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(15, 0, 15))) {
                    welt().setBlock(p.below(), Blocks.DIRT.defaultBlockState(), 3);
                    welt().setBlock(p, holz.setzling().get().defaultBlockState(), 3);
                }
            }
            Predicate<FyrHolz> gewachsen = holz -> BlockPos.betweenClosedStream(ecken.get(holz), ecken.get(holz).offset(15, 0, 15))
                    .anyMatch(p -> welt().getBlockState(p).is(holz.stamm().get()));
            // This waits at most 10000 ticks and stops once every wood type has at least one trunk
            // block in its section.
            for (int i = 0; i < 100 && !hoelzer.stream().allMatch(gewachsen); i++) Pruefstand.ticks(100);
            hoelzer.forEach(holz -> assertTrue(gewachsen.test(holz), holz.name()));
            // Knochenmehl: jeder Klick verbraucht eines, in einigen Versuchen wächst der Setzling.
            BlockPos mehl = platz();
            welt().setBlock(mehl.below(), Blocks.DIRT.defaultBlockState(), 3);
            welt().setBlock(mehl, FyrMod.EIBE_HOLZ.setzling().get().defaultBlockState(), 3);
            ServerPlayer gaertner = spieler(mehl.north(2), new ItemStack(Items.BONE_MEAL, 64));
            int klicks = 0;
            // The loop clicks at most 64 times and stops once a trunk stands at the sapling's
            // spot. Each click adds 1 to klicks, so 64 - klicks must equal the bone meal left in
            // hand.
            for (; klicks < 64 && !welt().getBlockState(mehl).is(FyrMod.EIBE_HOLZ.stamm().get()); klicks++) klicke(gaertner, mehl);
            assertTrue(welt().getBlockState(mehl).is(FyrMod.EIBE_HOLZ.stamm().get()));
            assertEquals(64 - klicks, gaertner.getMainHandItem().getCount());
            // Die übrigen Setzlinge fort, damit sie ohne den Erde-Tag später nicht abfallen.
            ecken.values().forEach(e -> BlockPos.betweenClosed(e, e.offset(15, 0, 15)).forEach(p -> welt().removeBlock(p, false)));
        });
    }

    /** Die Axt schält Stamm und Holz der vier Holzsätze, die Lage bleibt; andere Werkzeuge nicht. */
    @Test
    void stammUndHolzLassenSichSchaelen() {
        BlockPos pos = platz();
        ServerPlayer holzfaeller = spieler(pos.north(2), new ItemStack(Items.IRON_AXE));
        // A single context aimed at the top of pos is reused to ask each block what a shovel would
        // do.
        UseOnContext axt = new UseOnContext(holzfaeller, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        for (FyrHolz holz : List.of(FyrMod.WEISSDORN_HOLZ, FyrMod.EBERESCHE_HOLZ, FyrMod.SCHWARZDORN_HOLZ, FyrMod.EIBE_HOLZ)) {
            for (Block[] paar : new Block[][] {{holz.stamm().get(), holz.entrindeterStamm().get()},
                    {holz.holz().get(), holz.entrindetesHolz().get()}}) {
                // Axis Z is used because it is not the default axis, so the check below shows that
                // stripping carries the axis over.
                BlockState roh = paar[0].defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Z);
                welt().setBlock(pos, roh, 3);
                klicke(holzfaeller, pos);
                BlockState geschaelt = welt().getBlockState(pos);
                assertSame(paar[1], geschaelt.getBlock());
                assertEquals(Direction.Axis.Z, geschaelt.getValue(BlockStateProperties.AXIS));
                // The shovel's flattening action returns null, so no other tool changes these
                // logs.
                assertNull(paar[0].getToolModifiedState(roh, axt, ItemAbility.get("shovel_flatten"), false));
            }
        }
    }

    /** Schwarzdornlaub sticht nur, wer sich darin waagerecht bewegt. */
    @Test
    void schwarzdornLaubSticht() {
        BlockPos pos = platz();
        welt().setBlock(pos, FyrMod.SCHWARZDORN_LAUB.get().defaultBlockState(), 3);
        Pig schwein = setze(new Pig(EntityType.PIG, welt()), pos);
        float voll = schwein.getHealth();
        welt().getBlockState(pos).entityInside(welt(), pos, schwein);
        // Standing still inside the leaves does no damage.
        assertEquals(voll, schwein.getHealth());
        // Setting the old x 0.2 blocks behind makes the pig appear to have moved sideways during
        // the tick, and the next touch costs 1 health.
        schwein.xOld = schwein.getX() - 0.2;
        welt().getBlockState(pos).entityInside(welt(), pos, schwein);
        assertEquals(voll - 1, schwein.getHealth());
    }

    /** Moderpaste auf drei Stämmen in einer Reihe, Pilze reifen, leere Hand pflückt, die Reihe fällt zusammen. */
    @Test
    void moderpasteUndModrigerStamm() {
        BlockPos pos = platz();
        BlockState stamm = FyrMod.WEISSDORN_HOLZ.stamm().get().defaultBlockState();
        // Three logs in a row along the x axis, plus a separate pair further south, to compare
        // against.
        for (int i = -1; i <= 1; i++) welt().setBlock(pos.east(i), stamm, 3);
        welt().setBlock(pos.south(2), stamm, 3);
        welt().setBlock(pos.south(2).east(), stamm, 3);
        ServerPlayer spieler = spieler(pos.north(3), new ItemStack(FyrMod.MODERPASTE.get(), 2));
        klicke(spieler, pos.south(2));
        // The paste on the pair leaves it unchanged and costs nothing; the later count of 1 from
        // the 2 pastes shows that only the row click used one.
        assertSame(stamm, welt().getBlockState(pos.south(2)), "zwei Stämme sind keine Reihe");
        klicke(spieler, pos);
        for (int i = -1; i <= 1; i++) {
            BlockState modrig = welt().getBlockState(pos.east(i));
            assertSame(FyrMod.MODRIGER_STAMM.get(), modrig.getBlock());
            // PLATZ counts 0, 1, 2 from west to east along the row, and ACHSE records the row's x
            // axis.
            assertEquals(i + 1, modrig.getValue(ModrigerStammBlock.PLATZ));
            assertEquals(Direction.Axis.X, modrig.getValue(ModrigerStammBlock.ACHSE));
        }
        assertEquals(1, spieler.getMainHandItem().getCount());
        // Moving the day time forward by REIFEZEIT and letting 20 ticks run grows the first
        // mushroom on the middle log.
        welt().setDayTime(welt().getDayTime() + ModrigerStammBlockEntity.REIFEZEIT);
        Pruefstand.ticks(20);
        assertEquals(1, welt().getBlockState(pos).getValue(ModrigerStammBlock.PILZE));
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        klicke(spieler, pos);
        assertEquals(0, welt().getBlockState(pos).getValue(ModrigerStammBlock.PILZE));
        // Picking with an empty hand resets the mushrooms to 0 and drops one mushroom, either
        // brown or red.
        assertEquals(1, zaehle(pos.above(), Items.BROWN_MUSHROOM) + zaehle(pos.above(), Items.RED_MUSHROOM));
        // Breaking the middle log brings the whole row down: both neighbours become air, and one
        // mud item lies where the west log stood.
        ernte(spieler, pos, welt().getBlockState(pos));
        assertTrue(welt().getBlockState(pos.west()).isAir() && welt().getBlockState(pos.east()).isAir());
        assertEquals(1, zaehle(pos.west(), Blocks.MUD.asItem()));
    }

    /** Der Wachstumsstab lässt ein Kraut sofort reifen und füllt eine Stammreihe bis zur Lücke mit Pilzen. */
    @Test
    void wachstumsstabReiftSofort() {
        BlockPos pos = platz();
        welt().setBlock(pos, FyrMod.ALRAUNE.get().defaultBlockState(), 3);
        ServerPlayer spieler = spieler(pos.north(3), new ItemStack(FyrMod.WACHSTUMSSTAB.get()));
        klicke(spieler, pos);
        assertEquals(3, welt().getBlockState(pos).getValue(BlockStateProperties.AGE_3));
        BlockPos reihe = pos.south(2);
        BlockState nackt = FyrMod.MODRIGER_STAMM.get().defaultBlockState();
        // Logs are placed at -1, 0, 1 and 3, leaving a gap at 2.
        for (int i : new int[] {-1, 0, 1, 3}) welt().setBlock(reihe.east(i), nackt, 3);
        klicke(spieler, reihe);
        for (int i = -1; i <= 1; i++) {
            // Every log up to the gap gets the maximum mushroom count, while the log behind the
            // gap stays at 0.
            assertEquals(ModrigerStammBlock.HOECHSTENS, welt().getBlockState(reihe.east(i)).getValue(ModrigerStammBlock.PILZE));
        }
        assertEquals(0, welt().getBlockState(reihe.east(3)).getValue(ModrigerStammBlock.PILZE), "hinter der Lücke");
        // The block below the herb gives no effect, so the staff returns PASS.
        assertEquals(InteractionResult.PASS, klicke(spieler, pos.below()));
    }

    /** Salz legt eine Linie, die sich verbindet, Unheilige aufhält, nur auf festem Grund liegt und im Wasser vergeht. */
    @Test
    void salzlinie() {
        BlockPos pos = platz();
        ServerPlayer spieler = spieler(pos.north(3), new ItemStack(FyrMod.SALZKRISTALL.get(), 4));
        klicke(spieler, pos.below());
        // Both clicks target the ground, so the salt lands on pos and pos.east and uses two of the
        // four crystals.
        klicke(spieler, pos.east().below());
        assertSame(FyrMod.SALZLINIE.get(), welt().getBlockState(pos).getBlock());
        assertTrue(welt().getBlockState(pos.east()).getValue(SalzlinieBlock.WEST));
        // The first segment also gains its east link once the second is placed beside it.
        assertTrue(welt().getBlockState(pos).getValue(SalzlinieBlock.OST), "die erste verbindet sich sofort");
        assertEquals(2, spieler.getMainHandItem().getCount());
        // Clicking on the line itself finds no solid ground, so nothing is placed above it.
        assertEquals(InteractionResult.PASS, klicke(spieler, pos), "kein fester Grund");
        assertTrue(welt().getBlockState(pos.above()).isAir());
        BlockState linie = welt().getBlockState(pos);
        Entity nachhall = setze(FyrMod.NACHHALL.get().create(welt()), pos.south());
        Pig schwein = setze(new Pig(EntityType.PIG, welt()), pos.south());
        // The Nachhall gets a solid collision shape and the pig an empty one, from the same block
        // state.
        assertFalse(linie.getCollisionShape(welt(), pos, CollisionContext.of(nachhall)).isEmpty());
        assertTrue(linie.getCollisionShape(welt(), pos, CollisionContext.of(schwein)).isEmpty());
        // Water placed next to the line triggers a neighbour update that removes the segment.
        welt().setBlock(pos.north(), Blocks.WATER.defaultBlockState(), 3);
        assertTrue(welt().getBlockState(pos).isAir());
    }

    /** Der Silberblock brennt Untote, die darauf treten, andere nicht. */
    @Test
    void silberblockBrenntUntote() {
        BlockPos pos = platz();
        welt().setBlock(pos.below(), FyrMod.SILBERBLOCK.get().defaultBlockState(), 3);
        BlockState silber = welt().getBlockState(pos.below());
        Zombie zombie = setze(new Zombie(EntityType.ZOMBIE, welt()), pos);
        Pig schwein = setze(new Pig(EntityType.PIG, welt()), pos);
        float zombieVoll = zombie.getHealth();
        float schweinVoll = schwein.getHealth();
        // The undead tag holds ZOMBIE only while this body runs, so both stepOn calls are made
        // inside it.
        Pruefstand.mitTag(BuiltInRegistries.ENTITY_TYPE, EntityTypeTags.UNDEAD, List.of(EntityType.ZOMBIE), () -> {
            silber.getBlock().stepOn(welt(), pos.below(), silber, zombie);
            silber.getBlock().stepOn(welt(), pos.below(), silber, schwein);
        });
        // Only the zombie loses 1 health; the pig keeps all of its health.
        assertEquals(zombieVoll - 1, zombie.getHealth());
        assertEquals(schweinVoll, schwein.getHealth());
    }

    // ---- Hilfen ----

    /** Der Abbau durch einen Spieler, wie das Spiel ihn ausführt. */
    private static void ernte(Player spieler, BlockPos pos, BlockState zustand) {
        // The state is placed first so the block and its block entity exist, just as they would
        // before a real break.
        welt().setBlock(pos, zustand, 3);
        // The block entity is captured before removal, because removeBlock takes it out of the
        // world while playerDestroy still receives it.
        var be = welt().getBlockEntity(pos);
        zustand.getBlock().playerWillDestroy(welt(), pos, zustand, spieler);
        welt().removeBlock(pos, false);
        // Drops are computed from the original state and the tool in the main hand, and they land
        // at pos.
        zustand.getBlock().playerDestroy(welt(), spieler, pos, zustand, be, spieler.getMainHandItem());
    }

    private static int zaehle(BlockPos pos, Item item) {
        // Only items inside the exact block space are counted, so harvests one block apart do not
        // mix.
        return welt().getEntitiesOfClass(ItemEntity.class, new AABB(pos)).stream()
                .filter(e -> e.getItem().is(item)).mapToInt(e -> e.getItem().getCount()).sum();
    }

    private static int geschwister(BlockPos pos, Block art) {
        int zahl = 0;
        // Checks the eight cells around pos on the same height, skipping pos itself; the result
        // ranges from 0 to 8.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, 0, -1), pos.offset(1, 0, 1))) {
            if (!p.equals(pos) && welt().getBlockState(p).is(art)) zahl++;
        }
        return zahl;
    }

    private static <E extends Entity> E setze(E wesen, BlockPos pos) {
        // The entity is centred in x and z, with its feet on the block's lower face.
        wesen.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        welt().addFreshEntity(wesen);
        return wesen;
    }

    /** Ein Modell, das nur sagt, ob es das echte ist (über isGui3d). */
    private static BakedModel modell(boolean echt) {
        // Only isGui3d answers, returning the echt flag; every other call returns null, so these
        // models serve only identity checks.
        return (BakedModel) Proxy.newProxyInstance(BakedModel.class.getClassLoader(), new Class<?>[] {BakedModel.class},
                (p, m, a) -> m.getName().equals("isGui3d") ? echt : null);
    }
}
