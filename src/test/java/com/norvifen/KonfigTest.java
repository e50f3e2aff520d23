/*
 * Checks config values at the places that read them. Each test sets a Config entry, then drives
 * the game through Pruefstand and asserts the effect, both at the default and at a boundary. The
 * scenes include clicks and ticks, a broken ALRAUNE, a drunk SCHLEIERSUD and the book screen. The
 * helpers at the end build these scenes. After every test, all values in Config.SPEC return to
 * their defaults, so a boundary set in one test never leaks into the next.
 */
package com.norvifen;

import static com.norvifen.Pruefstand.klicke;
import static com.norvifen.Pruefstand.platz;
import static com.norvifen.Pruefstand.spieler;
import static com.norvifen.Pruefstand.ticks;
import static com.norvifen.Pruefstand.welt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.block.RaeucherstaenderBlock;
import com.norvifen.block.entity.TrockengestellBlockEntity;
import com.norvifen.buch.client.BuchClient;
import com.norvifen.buch.client.BuchScreen;
import com.norvifen.client.ToastEmpfang;
import com.norvifen.client.ToastMitte;
import com.norvifen.netzwerk.ToastPaket;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Die Einstellungen, jede dort, wo sie gelesen wird, mit dem Grundwert und an ihrer Grenze. */
class KonfigTest {

    @AfterEach
    void zurueck() {
        for (ModConfigSpec.ConfigValue<?> wert : Config.SPEC.getValues()) zurueck(wert);
    }

    /**
     * The type parameter ties getDefault and set to the same T, which the wildcard ConfigValue<?>
     * in the loop could not do by itself.
     */
    private static <T> void zurueck(ModConfigSpec.ConfigValue<T> wert) {
        wert.set(wert.getDefault());
    }

    /** Der Schrei reicht schreiRadius Blöcke weit; beim kleinsten Radius 1 nur noch bis zum Nachbarn. */
    @Test
    void schreiRadius() {
        BlockPos pos = platz();
        // At five blocks east, the pig is inside the default radius. The player who breaks the
        // plant stands 40 blocks north, so only the pigs are in reach.
        Pig fern = schwein(pos.east(5));
        float voll = fern.getHealth();
        schreie(pos);
        // With the default damage, the hit pig loses exactly 6 health.
        assertEquals(voll - 6, fern.getHealth());
        // With radius 1, the pig one block west is hit and the pig three blocks south is
        // untouched, which puts the edge between 1 and 3 blocks.
        Config.SCHREI_RADIUS.set(1);
        Pig nah = schwein(pos.west());
        Pig dreiWeit = schwein(pos.south(3));
        schreie(pos);
        assertEquals(voll - 6, nah.getHealth());
        assertEquals(voll, dreiWeit.getHealth());
    }

    /** schreiSchaden 0 (die Grenze): der Schrei schadet nicht mehr, verwirrt aber weiter. */
    @Test
    void schreiSchadenNull() {
        // 0.0 is the lowest damage. The two assertions show that damage and the confusion effect
        // are applied independently.
        Config.SCHREI_SCHADEN.set(0.0);
        BlockPos pos = platz();
        Pig schwein = schwein(pos.east(2));
        float voll = schwein.getHealth();
        schreie(pos);
        assertEquals(voll, schwein.getHealth());
        assertTrue(schwein.hasEffect(MobEffects.CONFUSION));
    }

    /** Der Schleiersud rechnet Sekunden in Ticks: Grundwerte 180 s und 5 s, an den Grenzen 10 s und 0 s. */
    @Test
    void schleiersudDauern() {
        ServerPlayer spieler = spieler(platz());
        trinke(spieler);
        // Durations are set in seconds and multiplied by 20 ticks per second. The default 180 s
        // gives 3600 ticks, and 5 s of poison gives 100.
        assertEquals(180 * 20, spieler.getEffect(FyrMod.SCHLEIERBLICK).getDuration());
        assertEquals(5 * 20, spieler.getEffect(MobEffects.POISON).getDuration());
        Config.SCHLEIER_DAUER.set(10);
        Config.LEIDEN_DAUER.set(0);
        // A fresh player is used, so effects left from the first drink cannot mask the new
        // durations.
        ServerPlayer zweiter = spieler(platz());
        trinke(zweiter);
        assertEquals(10 * 20, zweiter.getEffect(FyrMod.SCHLEIERBLICK).getDuration());
        MobEffectInstance gift = zweiter.getEffect(MobEffects.POISON);
        // At 0 s the poison may be left out entirely or applied with zero length; either outcome
        // passes.
        assertTrue(gift == null || gift.getDuration() == 0, "kein Leiden bei 0 s");
    }

    /** trocknungsdauerTicks an der Grenze 20: nach 19 Ticks noch frisch, nach 40 getrocknet. */
    @Test
    void trocknungAmUnterenRand() {
        // 20 ticks is the lower bound of the drying time.
        Config.TROCKNUNGSDAUER.set(20);
        BlockPos pos = platz().above();
        welt().setBlock(pos, FyrMod.TROCKENGESTELL.get().defaultBlockState(), 3);
        ServerPlayer spieler = spieler(pos.north(2), new ItemStack(FyrMod.SALBEIBLAETTER.get()));
        klicke(spieler, pos);
        TrockengestellBlockEntity gestell = (TrockengestellBlockEntity) welt().getBlockEntity(pos);
        ticks(19);
        // Slot 0 of the rack holds what the click placed. After 19 ticks, one short of the period,
        // it must still be fresh.
        assertTrue(gestell.getInhalt()[0].is(FyrMod.SALBEIBLAETTER.get()));
        // After 19 + 21 = 40 ticks, two full periods of 20, the leaves must be dried. The exact
        // tick between 20 and 40 is not pinned.
        ticks(21);
        assertTrue(gestell.getInhalt()[0].is(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
    }

    /** brenndauerTicks an der Grenze 20: das Bündel brennt genau 20 Ticks, dann liegt Asche. */
    @Test
    void brenndauerAmUnterenRand() {
        Config.BRENNDAUER.set(20);
        welt().setRaining(false);
        BlockPos pos = platz();
        welt().setBlock(pos, FyrMod.RAEUCHERSTAENDER.get().defaultBlockState(), 3);
        ServerPlayer spieler = spieler(pos.north(2), new ItemStack(FyrMod.LINDRAUCH.get()));
        // The first click puts the LINDRAUCH bundle into the stand, and the second click, with
        // flint and steel, lights it.
        klicke(spieler, pos);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        klicke(spieler, pos);
        ticks(19);
        assertTrue(welt().getBlockState(pos).getValue(RaeucherstaenderBlock.BRENNT));
        // The 20th tick ends the burn exactly, so BRENNT flips from true to false between tick 19
        // and tick 20.
        ticks(1);
        assertFalse(welt().getBlockState(pos).getValue(RaeucherstaenderBlock.BRENNT));
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty-handed click takes out what is left, which must be ASCHE.
        klicke(spieler, pos);
        assertTrue(spieler.getInventory().contains(new ItemStack(FyrMod.ASCHE.get())));
    }

    /** Mit buchKlang aus bleiben Aufschlagen, Blättern und der Toast eines neuen Eintrags still, mit buchKlang an klingen alle drei. */
    @Test
    void buchKlang() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        // Reflection swaps Minecraft's private soundManager for a subclass whose play only records
        // the sound. This lets the test count sounds without audio.
        Field feld = Minecraft.class.getDeclaredField("soundManager");
        feld.setAccessible(true);
        Object vorher = feld.get(mc);
        List<SoundInstance> gehoert = new ArrayList<>();
        feld.set(mc, new SoundManager() {
            @Override
            public void play(SoundInstance klang) {
                gehoert.add(klang);
            }
        });
        try {
            Config.BUCH_KLANG.set(false);
            assertEquals(0, blaettereUm(gehoert));
            Config.BUCH_KLANG.set(true);
            // The order is open, page turn, then toast, so index 2 is the sound of the new-entry
            // toast.
            assertEquals(3, blaettereUm(gehoert));
            assertEquals(FyrMod.id("eintrag"), gehoert.get(2).getLocation());
        } finally {
            mc.setScreen(null);
            ToastMitte.leere();
            feld.set(mc, vorher);
        }
    }

    // ---- Hilfen ----

    /** Öffnet das Kräuterbuch, blättert eine Seite weiter und zeigt den Toast eines neuen Eintrags; gibt die Zahl der Klänge. */
    private static int blaettereUm(List<?> gehoert) {
        gehoert.clear();
        BuchClient.oeffne(new ItemStack(FyrMod.BUCH_KRAEUTER.get()));
        BuchScreen buch = assertInstanceOf(BuchScreen.class, Minecraft.getInstance().screen);
        // The right arrow key turns the book forward one page.
        buch.keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        // The toast carries an empty item stack; only its sound matters here.
        ToastEmpfang.zeige(new ToastPaket(0, "fyr.eintrag.koboldpakt", "", ItemStack.EMPTY));
        return gehoert.size();
    }

    /** Bricht bei Tag eine reife Alraune ab; der Spieler steht weit außerhalb jedes Radius. */
    private static void schreie(BlockPos pos) {
        // Day time 1000 makes it day, which the scream scenario needs.
        welt().setDayTime(1000);
        ServerPlayer ernter = spieler(pos.north(40));
        BlockState reif = FyrMod.ALRAUNE.get().defaultBlockState().setValue(BlockStateProperties.AGE_3, 3);
        welt().setBlock(pos, reif, 3);
        // The block is removed first and playerDestroy is then called directly, in the same order
        // as when the game breaks a block. No block entity and an empty tool are passed.
        welt().removeBlock(pos, false);
        reif.getBlock().playerDestroy(welt(), ernter, pos, reif, null, ItemStack.EMPTY);
    }

    private static Pig schwein(BlockPos pos) {
        Pig schwein = new Pig(EntityType.PIG, welt());
        // The +0.5 offsets centre the pig on its block, so distances to the ALRAUNE position come
        // out in whole blocks.
        schwein.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        welt().addFreshEntity(schwein);
        return schwein;
    }

    private static void trinke(ServerPlayer spieler) {
        ItemStack sud = new ItemStack(FyrMod.SCHLEIERSUD.get());
        // finishUsingItem is the step at the end of drinking. It applies the effects and must hand
        // back a TONKRUG.
        ItemStack zurueck = sud.getItem().finishUsingItem(sud, welt(), spieler);
        assertTrue(zurueck.is(FyrMod.TONKRUG.get()));
    }
}
