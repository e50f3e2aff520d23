/*
 * Tests the wishing well and the crystal ball inside a running server world. A wish is opened per
 * player through Wunschbrunnen and is used up by game events: coins landing in the well, waking
 * up, block drops. Ball readings are stored in the player attachment ATT_DEUTUNG and are allowed
 * once per day. Days are advanced by adding 24000 to day time. deuteBis repeats that until the
 * wanted reading comes up, and baueAb posts a BlockDropsEvent by hand instead of breaking a block.
 */
package com.norvifen.block;

import static com.norvifen.Pruefstand.klicke;
import static com.norvifen.Pruefstand.ticks;
import static com.norvifen.Pruefstand.welt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.brauch.Wunschbrunnen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Wunschbrunnen und Kristallkugel. */
class WunschUndDeutungTest {

    @BeforeAll
    static void starte() {
        Pruefstand.fyr();
    }

    /** Der ummauerte Wunschstein füllt seinen Schacht; ein geworfenes Silbernugget bringt einen Segen, aber nur eins am Tag. */
    @Test
    void muenzeBringtEinenSegenAmTag() {
        BlockPos pos = Pruefstand.platz();
        welt().setBlock(pos, FyrMod.WUNSCHSTEIN.get().defaultBlockState(), 3);
        // The stone must be walled in on all four horizontal sides before it fills its shaft. The
        // check for water comes after 10 ticks, two blocks above the stone.
        for (Direction seite : Direction.Plane.HORIZONTAL) welt().setBlock(pos.relative(seite), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer spieler = Pruefstand.spieler(pos.north(2));
        ticks(10);
        assertTrue(welt().getBlockState(pos.above(2)).is(Blocks.WATER), "der Schacht ist voll Wasser");

        // Two nuggets are dropped above the stone and marked as thrown by the player, so the wish
        // is counted for that player.
        ItemEntity muenzen = new ItemEntity(welt(), pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5,
                new ItemStack(FyrMod.SILBERNUGGET.get(), 2));
        muenzen.setThrower(spieler);
        welt().addFreshEntity(muenzen);
        ticks(10);
        assertNotNull(Wunschbrunnen.offen(spieler));
        // Only one of the two nuggets is taken, and a wish is opened.
        assertEquals(1, muenzen.getItem().getCount());
        ticks(20);
        // More ticks on the same day leave the second nugget untouched.
        assertEquals(1, muenzen.getItem().getCount(), "am selben Tag nimmt der Brunnen keine zweite Münze");
        // One day later the well takes the remaining nugget, and the entity is removed.
        welt().setDayTime(welt().getDayTime() + 24000L);
        ticks(10);
        assertTrue(muenzen.isRemoved(), "am nächsten Tag wieder");
    }

    /** Der Segen „guter Schlaf“ schenkt beim Aufwachen am Tag Absorption und ist dann erfüllt; nachts nicht. */
    @Test
    void guterSchlafSchenktAbsorption() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz());
        Wunschbrunnen.wuensche(spieler, Wunschbrunnen.Segen.GUTER_SCHLAF, 0L);
        long tag = welt().getDayTime() / 24000L;
        // 13000 into the day counts as night, so waking now must give nothing and keep the wish
        // open.
        welt().setDayTime(tag * 24000L + 13000L);
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(spieler, false, true));
        assertFalse(spieler.hasEffect(MobEffects.ABSORPTION), "wer nachts aufwacht, hat nicht geschlafen");
        // 100 ticks into the next day counts as daytime, so this wake-up grants absorption and
        // closes the wish.
        welt().setDayTime((tag + 1) * 24000L + 100L);
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(spieler, false, true));
        assertTrue(spieler.hasEffect(MobEffects.ABSORPTION));
        assertNull(Wunschbrunnen.offen(spieler));
    }

    /** Die Kristallkugel deutet einmal am Tag; am selben Tag verweigert sie, am nächsten deutet sie wieder. */
    @Test
    void kugelDeutetEinmalAmTag() {
        BlockPos pos = kugel();
        ServerPlayer spieler = Pruefstand.spieler(pos.north());
        klicke(spieler, pos);
        // The stored reading must be one of the ball's fixed readings.
        assertTrue(List.of(KristallkugelBlock.DEUTUNGEN).contains(spieler.getData(FyrMod.ATT_DEUTUNG)));
        // Cleared so that a second reading on the same day would be visible.
        spieler.setData(FyrMod.ATT_DEUTUNG, "");
        klicke(spieler, pos);
        assertEquals("", spieler.getData(FyrMod.ATT_DEUTUNG), "heute schon gedeutet");
        welt().setDayTime(welt().getDayTime() + 24000L);
        klicke(spieler, pos);
        assertFalse(spieler.getData(FyrMod.ATT_DEUTUNG).isEmpty());
    }

    /** Gedeuteter Mittagsregen tritt erst zur Mittagszeit ein: dann regnet es, und die Deutung ist verbraucht. */
    @Test
    void mittagsregenKommtZuMittag() {
        BlockPos pos = kugel();
        ServerPlayer spieler = Pruefstand.spieler(pos.north());
        deuteBis(spieler, pos, "mittagsregen");
        long tag = welt().getDayTime() / 24000L;
        // 5900 is 100 ticks before noon (6000 within the day). After 50 ticks it is 5950 and still
        // dry. After 100 more it is 6050, it rains, and the reading is cleared.
        welt().setDayTime(tag * 24000L + 5900L);
        try {
            ticks(50);
            assertFalse(welt().isRaining(), "vor Mittag");
            ticks(100);
            assertTrue(welt().isRaining());
            assertEquals("", spieler.getData(FyrMod.ATT_DEUTUNG));
        } finally {
            // Stops the rain even when an assertion fails, so other tests start with dry weather.
            welt().setRaining(false);
        }
    }

    /** Gedeuteter Eisensegen verdoppelt die Drops von drei Eisenerzen, nicht von Stein, und endet dann. */
    @Test
    void eisensegenVerdoppeltDreiErze() {
        // The body runs with the vanilla iron ore block in BlockTags.IRON_ORES, which the blessing
        // relies on to recognise ore.
        Pruefstand.mitTag(BuiltInRegistries.BLOCK, BlockTags.IRON_ORES, List.of(Blocks.IRON_ORE), () -> {
            BlockPos pos = kugel();
            ServerPlayer spieler = Pruefstand.spieler(pos.north());
            deuteBis(spieler, pos, "eisensegen");
            // Stone does not count toward the blessing and still yields one drop.
            assertEquals(1, baueAb(spieler, pos.south(), Blocks.STONE), "Stein bleibt einfach");
            for (int i = 0; i < 3; i++) assertEquals(2, baueAb(spieler, pos.south(), Blocks.IRON_ORE));
            // The fourth ore is back to a single drop, so the blessing covers exactly three ores.
            assertEquals(1, baueAb(spieler, pos.south(), Blocks.IRON_ORE), "nach drei Erzen ist der Segen vorbei");
        });
    }

    // ---- Hilfen ----

    private static BlockPos kugel() {
        BlockPos pos = Pruefstand.platz();
        welt().setBlock(pos, FyrMod.KRISTALLKUGEL.get().defaultBlockState(), 3);
        return pos;
    }

    /** Fragt die Kugel Tag für Tag, bis sie diese Deutung gibt (eine von fünf). */
    private static void deuteBis(ServerPlayer spieler, BlockPos kugel, String deutung) {
        // At most 200 days are tried; if the wanted reading never comes up, the assertion after
        // the loop fails.
        for (int i = 0; i < 200 && !deutung.equals(spieler.getData(FyrMod.ATT_DEUTUNG)); i++) {
            welt().setDayTime(welt().getDayTime() + 24000L);
            klicke(spieler, kugel);
        }
        assertEquals(deutung, spieler.getData(FyrMod.ATT_DEUTUNG));
    }

    /** Ein abgebauter Block, wie das Spiel seine Drops mit BlockDropsEvent meldet; gibt die Zahl der Drops danach. */
    private static int baueAb(ServerPlayer spieler, BlockPos pos, Block block) {
        // Starts with one drop, raw iron for iron ore and cobblestone otherwise, in a mutable list
        // that handlers may extend. The result counts entities, not items.
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(welt(), pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                new ItemStack(block == Blocks.IRON_ORE ? Items.RAW_IRON : Items.COBBLESTONE))));
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(welt(), pos, block.defaultBlockState(), null, drops, spieler, ItemStack.EMPTY));
        return drops.size();
    }
}
