/*
 * Tests the two cauldron blocks by driving a live server world: each test places a cauldron,
 * optionally over a campfire, fills it with a water-bucket click, and then drops item entities
 * into it with wirf. A drop counts only after the tick that wirf runs, so every throw advances the
 * world by one tick, and the brewing times asserted below include those ticks. Results are read
 * from the block entity's status, from the block state, from the player's hand or inventory, from
 * item entities lying nearby, and from the charge of a ritual-stone altar that pays for the
 * Faekessel steps.
 */
package com.norvifen.block;

import static com.norvifen.Pruefstand.klicke;
import static com.norvifen.Pruefstand.ticks;
import static com.norvifen.Pruefstand.welt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.entity.FaekesselBlockEntity;
import com.norvifen.block.entity.HexenkuebelBlockEntity.Status;
import com.norvifen.block.entity.HexenkuebelBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import java.util.function.BooleanSupplier;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hexenkübel und Fäkessel: Sude nach kessel_rezepte, Gebräue und Verwandlungen mit Altarladung. */
class KesselTest {

    @BeforeAll
    static void starte() {
        // Runs once before any test, so the mod is set up before the first cauldron is placed.
        Pruefstand.fyr();
    }

    /** Wasser hinein, über dem Feuer getrockneter Salbei und Salzkristall in Rezeptfolge; nach der Brauzeit schöpft nur der Tonkrug den Segensrauch. */
    @Test
    void kuebelBrautSegensrauch() {
        BlockPos pos = stelle(FyrMod.HEXENKUEBEL.get(), true);
        HexenkuebelBlockEntity kuebel = (HexenkuebelBlockEntity) welt().getBlockEntity(pos);
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.WATER_BUCKET));
        // Clicking with the water bucket fills the cauldron and leaves an empty bucket in the
        // hand, which both assertions below check.
        klicke(spieler, pos);
        assertTrue(spieler.getMainHandItem().is(Items.BUCKET));
        assertEquals(Status.ANSATZ, kuebel.getStatus());

        wirf(spieler, pos, FyrMod.GETROCKNETE_SALBEIBLAETTER.get());
        wirf(spieler, pos, FyrMod.SALZKRISTALL.get());
        assertEquals(Status.BRAUT, kuebel.getStatus());
        // The brewing time adds up as 1 tick inside the second wirf, plus 398 here, plus 1 below,
        // giving 400. So the status must still read BRAUT now and FERTIG only after the next tick.
        ticks(398);
        assertEquals(Status.BRAUT, kuebel.getStatus(), "die Brauzeit ist 400 Ticks, der Tick des Wurfs mitgezählt");
        ticks(1);
        assertEquals(Status.FERTIG, kuebel.getStatus());
        assertTrue(welt().getBlockState(pos).getValue(HexenkuebelBlock.FERTIG));

        // The cauldron is full and finished at this point, so the glass bottle is refused because
        // of the vessel alone.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE));
        klicke(spieler, pos);
        assertTrue(spieler.getMainHandItem().is(Items.GLASS_BOTTLE), "das falsche Gefäß schöpft nichts");
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.TONKRUG.get()));
        klicke(spieler, pos);
        assertTrue(spieler.getMainHandItem().is(FyrMod.SEGENSRAUCH.get()));
        assertEquals(Status.LEER, kuebel.getStatus());
    }

    /** Gaben in falscher Folge verderben den Sud: der Kübel ist leer, Schlamm fliegt heraus, die nächste Gabe bleibt liegen. */
    @Test
    void falscheFolgeVerdirbt() {
        BlockPos pos = stelle(FyrMod.HEXENKUEBEL.get(), true);
        HexenkuebelBlockEntity kuebel = (HexenkuebelBlockEntity) welt().getBlockEntity(pos);
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.WATER_BUCKET));
        klicke(spieler, pos);
        // Salt before sage breaks the recipe order, so the status drops straight back to LEER and
        // one mud item is spilled next to the cauldron.
        ItemEntity salz = wirf(spieler, pos, FyrMod.SALZKRISTALL.get());
        assertEquals(Status.LEER, kuebel.getStatus());
        assertTrue(salz.isRemoved(), "das Salz ist verbraucht");
        assertEquals(1, liegt(pos, FyrMod.SCHLAMM.get()));
        ItemEntity salbei = wirf(spieler, pos, FyrMod.GETROCKNETE_SALBEIBLAETTER.get());
        // The sage stays a full stack of one because the ruined brew also lost its water.
        assertEquals(1, salbei.getItem().getCount(), "ohne Wasser nimmt der Kübel nichts");
        assertEquals(Status.LEER, kuebel.getStatus());
    }

    /** Ohne Hitze bleibt die Gabe liegen; ein Nachtrezept verdirbt am Tag; Asche setzt zurück; der letzte Zug des reinen Schleiersuds braucht den Kobold. */
    @Test
    void kuebelBrauchtHitzeNachtUndKobold() {
        BlockPos kalt = stelle(FyrMod.HEXENKUEBEL.get(), false);
        ServerPlayer spieler = Pruefstand.spieler(kalt.north(), new ItemStack(Items.WATER_BUCKET));
        klicke(spieler, kalt);
        // This cauldron has no campfire under it, so the thrown powder keeps its count of 1 even
        // though there is water.
        assertEquals(1, wirf(spieler, kalt, FyrMod.SALBEIPULVER.get()).getItem().getCount(), "ohne Feuer kocht nichts");

        BlockPos pos = stelle(FyrMod.HEXENKUEBEL.get(), true);
        HexenkuebelBlockEntity kuebel = (HexenkuebelBlockEntity) welt().getBlockEntity(pos);
        // Rounds down to the start of the current day; adding 6000 gives midday and adding 18000
        // gives midnight of that same day.
        long tag = welt().getDayTime() / 24000L;
        welt().setDayTime(tag * 24000L + 6000L);
        // The failed night recipe emptied the cauldron, so it is refilled before the second
        // attempt.
        fuelle(spieler, pos);
        wirf(spieler, pos, FyrMod.MONDBLUETENPULVER.get());
        assertEquals(Status.LEER, kuebel.getStatus(), "Mondlichtsud nur nachts");
        welt().setDayTime(tag * 24000L + 18000L);
        fuelle(spieler, pos);
        assertTrue(wirf(spieler, pos, FyrMod.MONDBLUETENPULVER.get()).isRemoved());
        assertEquals(Status.ANSATZ, kuebel.getStatus());

        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.ASCHE.get()));
        klicke(spieler, pos);
        assertEquals(Status.LEER, kuebel.getStatus(), "Asche setzt zurück");

        fuelle(spieler, pos);
        // From here on, the water is refilled after the ash reset and three gifts are accepted, so
        // the brew has to still be ANSATZ when the fourth is rejected.
        wirf(spieler, pos, FyrMod.SCHLEIERASCHE.get());
        wirf(spieler, pos, FyrMod.SALBEIPULVER.get());
        wirf(spieler, pos, FyrMod.ALRAUNENPULVER.get());
        ItemEntity letzte = wirf(spieler, pos, FyrMod.MONDBLUETENPULVER.get());
        assertEquals(1, letzte.getItem().getCount(), "ohne Kobold wird die letzte Gabe nicht genommen");
        assertEquals(Status.ANSATZ, kuebel.getStatus());
    }

    /** Regen füllt leere Kübel durch die Ticks des Servers (in einem von zwanzig Güssen), Schnee nie. */
    @Test
    void regenFuelltDenKuebel() {
        BlockPos pos = stelle(FyrMod.HEXENKUEBEL.get(), false);
        BlockState zustand = welt().getBlockState(pos);
        HexenkuebelBlockEntity kuebel = (HexenkuebelBlockEntity) welt().getBlockEntity(pos);
        // Three hundred snow calls never fill the cauldron, which shows that snow is excluded
        // rather than just unlucky.
        for (int i = 0; i < 300; i++) zustand.getBlock().handlePrecipitation(zustand, welt(), pos, Biome.Precipitation.SNOW);
        assertEquals(Status.LEER, kuebel.getStatus());
        // Ein Chunk voller Kübel: bei Regen gießt jeder Tick mit 1/16 auf eine seiner Säulen.
        BlockPos ecke = new BlockPos(pos.getX() & ~15, pos.getY(), pos.getZ() & ~15);
        Iterable<BlockPos> feld = BlockPos.betweenClosed(ecke, ecke.offset(15, 0, 15));
        // Flag 3 sends neighbour updates and syncs the block to clients, so each copy of the
        // cauldron is a real block with its own block entity.
        feld.forEach(p -> welt().setBlock(p, zustand, 3));
        BooleanSupplier gefuellt = () -> StreamSupport.stream(feld.spliterator(), false)
                .anyMatch(p -> ((HexenkuebelBlockEntity) welt().getBlockEntity(p)).getStatus() == Status.ANSATZ);
        welt().setRaining(true);
        // This waits at most 100 × 100 = 10000 ticks and stops early as soon as any cauldron in
        // the chunk reaches ANSATZ.
        for (int i = 0; i < 100 && !gefuellt.getAsBoolean(); i++) ticks(100);
        // Rain is switched off again before the assertion so that later tests do not run in rain.
        welt().setRaining(false);
        assertTrue(gefuellt.getAsBoolean());
    }

    /** Base, Essenz und Schießpulver, bezahlt mit Altarladung, ziehen durch und ergeben Wurftränke der Schnelligkeit. */
    @Test
    void faekesselBrautWurftrank() {
        BlockPos pos = stelle(FyrMod.FAEKESSEL.get(), true);
        RitualsteinBlockEntity altar = WerkstattTest.altar(pos.offset(-3, 0, -2));
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.WATER_BUCKET));
        FyrMod.schalteFrei(spieler, "lektion_2");
        klicke(spieler, pos);
        // The charge is read only after these ticks, so the 15-point drop checked below comes from
        // the three throws alone.
        ticks(600);
        int vorher = altar.ladung();
        for (Item zutat : new Item[] {FyrMod.ALRAUNENWURZEL.get(), Items.SUGAR, Items.GUNPOWDER}) {
            assertTrue(wirf(spieler, pos, zutat).isRemoved());
        }
        assertEquals(vorher - 15, altar.ladung(), "5 für die Base, 5 für Zucker, 5 für Schießpulver");
        FaekesselBlockEntity kessel = (FaekesselBlockEntity) welt().getBlockEntity(pos);
        ticks(200);
        // After 200 more ticks the brew must report that it has finished steeping, before any
        // bottle is used.
        assertTrue(kessel.durchgezogen());

        // Two bottles are held and the result is looked for anywhere in the inventory, not only in
        // the hand.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 2));
        klicke(spieler, pos);
        ItemStack trank = spieler.getInventory().items.stream().filter(s -> s.is(Items.SPLASH_POTION)).findFirst().orElseThrow();
        assertTrue(StreamSupport.stream(trank.get(DataComponents.POTION_CONTENTS).getAllEffects().spliterator(), false)
                .anyMatch(e -> e.getEffect() == MobEffects.MOVEMENT_SPEED));
    }

    /** Ohne Lektion 2 nimmt der Fäkessel nichts an, eine Essenz vor der Base auch nicht; Abgelehntes kostet keine Ladung; jede Base kann die erste sein. */
    @Test
    void faekesselVerweigert() {
        BlockPos pos = stelle(FyrMod.FAEKESSEL.get(), true);
        RitualsteinBlockEntity altar = WerkstattTest.altar(pos.offset(-3, 0, -2));
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.WATER_BUCKET));
        klicke(spieler, pos);
        // The cauldron is filled and given time first, so the refusals below are caused by the
        // missing lesson and the wrong order, not by an empty cauldron.
        ticks(800);
        int vorher = altar.ladung();
        ItemEntity ohneWissen = wirf(spieler, pos, FyrMod.FAESTAUB.get());
        assertFalse(ohneWissen.isRemoved(), "ohne Lektion 2");
        // Rejected items are discarded so that they cannot be counted or picked up later in the
        // test.
        ohneWissen.discard();
        FyrMod.schalteFrei(spieler, "lektion_2");
        ItemEntity zucker = wirf(spieler, pos, Items.SUGAR);
        assertFalse(zucker.isRemoved(), "keine Base");
        zucker.discard();
        // Neither refusal may touch the altar's charge.
        assertEquals(vorher, altar.ladung());
        assertTrue(wirf(spieler, pos, FyrMod.FAESTAUB.get()).isRemoved(), "Faestaub beginnt ein Gebräu auf Stufe 3");
        assertEquals(vorher - 20, altar.ladung());
    }

    /** Redstone, Schleierasche, Eisennugget, Feuerstein in dieser Folge, vorab bezahlt, kochen zu vier Ortsrunen. */
    @Test
    void verwandlungErgibtOrtsrunen() {
        BlockPos pos = stelle(FyrMod.FAEKESSEL.get(), true);
        RitualsteinBlockEntity altar = starkerAltar(pos);
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.WATER_BUCKET));
        FyrMod.schalteFrei(spieler, "lektion_2");
        klicke(spieler, pos);
        int vorher = altar.ladung();
        wirf(spieler, pos, Items.REDSTONE);
        // Only redstone has been thrown at this point, yet all 25 charge is already gone.
        assertEquals(vorher - 25, altar.ladung(), "die ganze Verwandlung wird vorab bezahlt");
        for (Item zutat : new Item[] {FyrMod.SCHLEIERASCHE.get(), Items.IRON_NUGGET, Items.FLINT}) {
            assertTrue(wirf(spieler, pos, zutat).isRemoved());
        }
        // The last wirf counts 1 tick, plus 298 here and 1 below, giving 300. No runes may lie
        // near the cauldron before that last tick.
        ticks(298);
        assertEquals(0, liegt(pos, FyrMod.ORTSRUNE.get()), "300 Ticks, der Tick des letzten Wurfs mitgezählt");
        ticks(1);
        assertEquals(4, liegt(pos, FyrMod.ORTSRUNE.get()));
    }

    /** Falsche Folge und Nachtverwandlung am Tag bleiben liegen; Auskippen gibt Zutaten und Ladung zurück. */
    @Test
    void verwandlungVerlangtFolgeUndErstattet() {
        BlockPos pos = stelle(FyrMod.FAEKESSEL.get(), true);
        RitualsteinBlockEntity altar = starkerAltar(pos);
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.WATER_BUCKET));
        FyrMod.schalteFrei(spieler, "lektion_2");
        klicke(spieler, pos);
        // Moves to midday of the current day, so the night-only transformation is rejected.
        welt().setDayTime(welt().getDayTime() / 24000L * 24000L + 6000L);
        assertFalse(wirf(spieler, pos, FyrMod.RITUALKREIDE.get()).isRemoved(), "goldene Ritualkreide (40 Ladung) nur nachts");

        int vorher = altar.ladung();
        wirf(spieler, pos, Items.REDSTONE);
        assertFalse(wirf(spieler, pos, Items.FLINT).isRemoved(), "der Feuerstein kommt zuletzt");
        // A click with an empty hand tips out the cauldron; the charge and the redstone come back
        // to the player, and the water goes too.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        klicke(spieler, pos);
        assertEquals(vorher, altar.ladung());
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(Items.REDSTONE)));
        assertFalse(((FaekesselBlockEntity) welt().getBlockEntity(pos)).wasser(), "das Wasser ist mit ausgekippt");
    }

    // ---- Hilfen ----

    /** Ein Kessel auf dem Platz, auf Wunsch über einem Lagerfeuer. */
    private static BlockPos stelle(Block kessel, boolean feuer) {
        // Places the cauldron on a fresh test spot from the test bench.
        BlockPos pos = Pruefstand.platz();
        // The campfire is set before the cauldron, so the cauldron is placed with its heat source
        // already underneath it.
        if (feuer) welt().setBlock(pos.below(), Blocks.CAMPFIRE.defaultBlockState(), 3);
        welt().setBlock(pos, kessel.defaultBlockState(), 3);
        return pos;
    }

    private static void fuelle(ServerPlayer spieler, BlockPos pos) {
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        klicke(spieler, pos);
    }

    /** Ein Stück, vom Spieler in den Kessel geworfen: im nächsten Tick meldet das Spiel es dem Block mit entityInside. */
    private static ItemEntity wirf(ServerPlayer spieler, BlockPos pos, Item art) {
        // The item is spawned at the centre of the cauldron block, so it lies inside that block's
        // space.
        ItemEntity gabe = new ItemEntity(welt(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(art));
        // The thrower ties the item to the player, whose unlocked lessons the Faekessel tests
        // switch on and off.
        gabe.setThrower(spieler);
        // A pickup delay of 40 ticks keeps the player standing next to the cauldron from taking
        // the item back during the tick that follows.
        gabe.setPickUpDelay(40);
        welt().addFreshEntity(gabe);
        // A single tick is enough for the cauldron to take or refuse the item. The entity is
        // returned so callers can check isRemoved or its remaining count.
        ticks(1);
        return gabe;
    }

    private static int liegt(BlockPos pos, Item art) {
        // Counts items, not entities: the stack counts of every matching item within two blocks of
        // the cauldron are added up, which includes items thrown out beside it.
        return welt().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> e.getItem().is(art))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    /** Ein Altar mit Quarz-Aufsatz (fasst 60), der sich in 1800 Ticks 45 Ladung sammelt. */
    private static RitualsteinBlockEntity starkerAltar(BlockPos kessel) {
        // The altar sits at the same offset from the cauldron as in the other Faekessel tests.
        RitualsteinBlockEntity altar = WerkstattTest.altar(kessel.offset(-3, 0, -2));
        // A second player, south of the cauldron, fits the quartz, so the main player's hand and
        // inventory are left untouched.
        ServerPlayer helfer = Pruefstand.spieler(kessel.south(), new ItemStack(Items.QUARTZ));
        klicke(helfer, altar.getBlockPos());
        ticks(1800);
        // At least 45 charge is required, which covers the 25 that the rune transformation takes
        // up front; the message shows the actual charge if the check fails.
        assertTrue(altar.ladung() >= 45, "Ladung " + altar.ladung());
        return altar;
    }
}
