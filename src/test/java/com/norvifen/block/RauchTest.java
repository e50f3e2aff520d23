/*
 * Tests for the smoking stand that act like a player, by clicking and by advancing server ticks.
 * Each test places its own stand with stelle, lays a bundle on it and lights it with zuende, then
 * checks how it burns, how it turns to ash, and how the three bundle types affect zombies, potion
 * effects and waking players. Pruefstand provides the world, the players, the clicks and the
 * ticking, and fyr must run before any test.
 */
package com.norvifen.block;

import static com.norvifen.Pruefstand.klicke;
import static com.norvifen.Pruefstand.ticks;
import static com.norvifen.Pruefstand.welt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.Config;
import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Der Räucherständer und seine Rauchbündel. */
class RauchTest {

    @BeforeAll
    static void starte() {
        // Runs once for the whole class, so every test shares the setup it does.
        Pruefstand.fyr();
    }

    /** Ein Bündel auflegen und mit Feuerstein entzünden; nach Config.BRENNDAUER bleibt Asche, die die leere Hand abräumt. */
    @Test
    void buendelBrenntZuAsche() {
        BlockPos pos = stelle();
        ServerPlayer spieler = Pruefstand.spieler(pos.north());
        RaeucherstaenderBlockEntity staender = zuende(spieler, pos, FyrMod.SEGENSRAUCH.get());
        assertTrue(welt().getBlockState(pos).getValue(RaeucherstaenderBlock.BRENNT));
        // A new flint and steel starts at damage 0, so one lighting click leaves exactly 1.
        assertEquals(1, spieler.getMainHandItem().getDamageValue(), "der Feuerstein nutzt sich ab");

        // The stand still burns after BRENNDAUER minus one ticks and is out after one more, so it
        // burns for exactly BRENNDAUER ticks from lighting. With 200, it still burns at tick 199
        // and is ash at tick 200.
        ticks(Config.BRENNDAUER.get() - 1);
        assertTrue(staender.brennt());
        ticks(1);
        assertFalse(welt().getBlockState(pos).getValue(RaeucherstaenderBlock.BRENNT));
        assertTrue(staender.hatAsche());
        // Only an empty hand takes the ash, so the flint and steel is removed first.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        klicke(spieler, pos);
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(FyrMod.ASCHE.get())));
        assertFalse(staender.hatAsche());
    }

    /** Ein kaltes Bündel nimmt die leere Hand ab, ein brennendes nicht; Wasser löscht es zu Asche, auf die kein neues Bündel passt. */
    @Test
    void abnehmenUndLoeschen() {
        BlockPos pos = stelle();
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(FyrMod.LINDRAUCH.get()));
        // The first click lays the single bundle on the stand and empties the hand. The second
        // click is then an empty-hand click that takes the cold bundle back.
        klicke(spieler, pos);
        klicke(spieler, pos);
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(FyrMod.LINDRAUCH.get())), "das kalte Bündel kommt zurück");

        RaeucherstaenderBlockEntity staender = zuende(spieler, pos, FyrMod.LINDRAUCH.get());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        klicke(spieler, pos);
        assertTrue(staender.hatBuendel(), "ein brennendes Bündel bleibt liegen");
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        klicke(spieler, pos);
        assertFalse(staender.brennt());
        assertTrue(staender.hatAsche());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.TRAUMRAUCH.get()));
        klicke(spieler, pos);
        // The count is still 1, so the bundle was refused and not used up.
        assertEquals(1, spieler.getMainHandItem().getCount(), "auf Asche kommt kein Bündel");
    }

    /** Im Kreis des Segensrauchs nimmt ein Untoter kein Ziel und verliert sein altes; außerhalb und nach dem Löschen schon. */
    @Test
    void segensrauchSchuetztVorUntoten() {
        // The body runs with the zombie type in the UNDEAD tag, so the smoke counts this zombie as
        // undead.
        Pruefstand.mitTag(BuiltInRegistries.ENTITY_TYPE, EntityTypeTags.UNDEAD, List.of(EntityType.ZOMBIE), () -> {
            BlockPos pos = stelle();
            ServerPlayer spieler = Pruefstand.spieler(pos.north());
            Zombie zombie = untoter(pos.east(3));
            zombie.setTarget(spieler);
            zuende(spieler, pos, FyrMod.SEGENSRAUCH.get());
            // Twenty ticks give the burning stand time to clear the zombie's existing target.
            ticks(20);
            assertNull(zombie.getTarget(), "der Rauch nimmt dem Untoten sein Ziel");
            // zielt sets the target and reads it back at once, so false means the set was refused
            // right away.
            assertFalse(zielt(zombie, spieler));

            // This player and zombie stand 40 and 42 blocks east, two blocks apart and well
            // outside the circle.
            ServerPlayer draussen = Pruefstand.spieler(pos.east(40));
            assertTrue(zielt(untoter(pos.east(42)), draussen), "außerhalb des Kreises");
            spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
            klicke(spieler, pos);
            // The same zombie that was blocked before can now take its target again.
            assertTrue(zielt(zombie, spieler), "gelöscht schützt er nicht mehr");
        });
    }

    /** Lindrauch kürzt schädliche Wirkungen im Umkreis um 20 Ticks je Sekunde; nützliche und ferne bleiben. */
    @Test
    void lindrauchKuerztSchaedliches() {
        BlockPos pos = stelle();
        ServerPlayer nah = Pruefstand.spieler(pos.north(3));
        ServerPlayer fern = Pruefstand.spieler(pos.north(30));
        for (ServerPlayer p : List.of(nah, fern)) {
            // Both players get the same effects, so the distant player's durations are the
            // baseline.
            p.addEffect(new MobEffectInstance(MobEffects.POISON, 400));
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400));
        }
        zuende(nah, pos, FyrMod.LINDRAUCH.get());
        ticks(100);
        // 100 ticks is 5 seconds, so the smoke takes off another 100 ticks. Both start at 400 and
        // fall to 300 on their own; the near player ends at 200.
        assertEquals(fern.getEffect(MobEffects.POISON).getDuration() - 100, nah.getEffect(MobEffects.POISON).getDuration());
        assertEquals(fern.getEffect(MobEffects.MOVEMENT_SPEED).getDuration(), nah.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
    }

    /** Wer nach einer Nacht bei brennendem Traumrauch aufwacht, träumt (Errungenschaft); zu weit weg oder am Morgen danach nicht. */
    @Test
    void traumrauchBringtEinenTraum() {
        BlockPos pos = stelle();
        // Whole days elapsed, found by integer division of the day time by 24000.
        long tag = welt().getDayTime() / 24000L;
        // Sets the time 14000 ticks into the current day, which is night.
        welt().setDayTime(tag * 24000L + 14000L);
        ServerPlayer schlaefer = Pruefstand.spieler(pos.north(2));
        ServerPlayer fern = Pruefstand.spieler(pos.north(10));
        zuende(schlaefer, pos, FyrMod.TRAUMRAUCH.get());

        // Jumps to 100 ticks into the next morning, so a night has passed while the smoke burned.
        welt().setDayTime((tag + 1) * 24000L + 100L);
        wacheAuf(schlaefer);
        wacheAuf(fern);
        assertTrue(FyrMod.hatErreicht(schlaefer, "traum_lachen"));
        assertFalse(FyrMod.hatErreicht(fern, "traum_lachen"), "zehn Blöcke weg träumt keiner");

        // One tick in the morning lets the stand end the dream smoke. A player who wakes after
        // that gets nothing, even at the same distance.
        ticks(1);
        ServerPlayer spaet = Pruefstand.spieler(pos.north(2));
        wacheAuf(spaet);
        assertFalse(FyrMod.hatErreicht(spaet, "traum_lachen"), "der Morgen beendet den Traumrauch");
    }

    // ---- Hilfen ----

    private static BlockPos stelle() {
        BlockPos pos = Pruefstand.platz();
        // Flag 3 updates the neighbours and sends the change to clients.
        welt().setBlock(pos, FyrMod.RAEUCHERSTAENDER.get().defaultBlockState(), 3);
        return pos;
    }

    /** Bündel auflegen und mit Feuerstein und Stahl entzünden, wie ein Spieler es tut. */
    private static RaeucherstaenderBlockEntity zuende(ServerPlayer spieler, BlockPos pos, Item buendel) {
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(buendel));
        klicke(spieler, pos);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        klicke(spieler, pos);
        // The cast relies on the placed block carrying this block entity.
        RaeucherstaenderBlockEntity staender = (RaeucherstaenderBlockEntity) welt().getBlockEntity(pos);
        assertTrue(staender.brennt());
        return staender;
    }

    private static Zombie untoter(BlockPos wo) {
        Zombie zombie = EntityType.ZOMBIE.create(welt());
        // The half-block offsets put the zombie in the centre of the block.
        zombie.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        welt().addFreshEntity(zombie);
        return zombie;
    }

    /** Ob das Wesen den Spieler zum Ziel nimmt. */
    private static boolean zielt(Zombie wer, ServerPlayer ziel) {
        wer.setTarget(ziel);
        return wer.getTarget() == ziel;
    }

    private static void wacheAuf(ServerPlayer spieler) {
        // Posting the event straight to the bus runs the wake-up handlers without the player ever
        // lying in a bed.
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(spieler, false, true));
    }
}
