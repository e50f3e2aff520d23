/*
 * Tests the mod's workshop blocks inside a running server world. Each test places a block at a
 * fresh spot from Pruefstand.platz and gives a server player an item stack. It then drives the
 * block with simulated right clicks (klicke) and server ticks (ticks), and checks the player's
 * inventory, the block entity's contents, or the item entities lying around the block. The mortar
 * tests share reibe, mahle and liegt, which fix the required order: fill, grind three times with
 * REIBDAUER ticks before each grind, then wait MAHLDAUER. Time-bound behaviour is reached by
 * setting the world's day time rather than ticking through it. The recipe test reloads listeners
 * with an extended resource manager and reloads the base data in a finally block, so later tests
 * see the normal recipes again.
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
import com.norvifen.block.entity.EsseBlockEntity;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.block.entity.PuppenregalBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.block.entity.SchleierschaleBlockEntity;
import com.norvifen.block.entity.TauschschaleBlockEntity;
import com.norvifen.block.entity.TrockengestellBlockEntity;
import com.norvifen.brauch.Wunschbrunnen;
import com.norvifen.geist.Geistart;
import com.norvifen.gui.EsseMenu;
import com.norvifen.item.KristallglasItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.moerser.MoerserRezepte;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Die Werkstätten: Trockengestell, Mörser, Schleierschale, Esse, Tauschschale, Puppenregal. */
class WerkstattTest {

    /**
     * Runs once before every test in this class; the world, ticks and server reached through
     * Pruefstand are used only after this.
     */
    @BeforeAll
    static void starte() {
        Pruefstand.fyr();
    }

    /** Drei frische Kräuter hängen am Gestell und sind nach Config.TROCKNUNGSDAUER getrocknet; ein viertes passt nicht; ohne Decke fällt es. */
    @Test
    void gestellTrocknetDreiKraeuter() {
        BlockPos pos = stelle(FyrMod.TROCKENGESTELL.get());
        // The rack needs a block above it: the end of the test removes this stone and expects the
        // rack to disappear. Flag 3 updates neighbours and sends the change to clients.
        welt().setBlock(pos.above(), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(FyrMod.SALBEIBLAETTER.get(), 4));
        // Four clicks with four leaves in hand, but only three slots, so one leaf stays in the
        // hand.
        for (int i = 0; i < 4; i++) klicke(spieler, pos);
        assertEquals(1, spieler.getMainHandItem().getCount(), "ein viertes Kraut hängt nicht");

        TrockengestellBlockEntity gestell = (TrockengestellBlockEntity) welt().getBlockEntity(pos);
        // Getrocknet wird nach Tageszeit, die auch ein Schlaf weiterrückt: hier springt sie fast um die ganze Dauer.
        welt().setDayTime(welt().getDayTime() + Config.TROCKNUNGSDAUER.get() - 40);
        // The rack counts in day time, so twenty ticks after the jump the herbs are still 20 short
        // of TROCKNUNGSDAUER and the first slot is fresh. Forty more ticks put them 20 past it.
        ticks(20);
        assertTrue(gestell.getInhalt()[0].is(FyrMod.SALBEIBLAETTER.get()), "vor der Zeit noch frisch");
        ticks(40);
        for (ItemStack stueck : gestell.getInhalt()) assertTrue(stueck.is(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));

        // With an empty hand a click takes the dried herbs out instead of hanging something.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        klicke(spieler, pos);
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(FyrMod.GETROCKNETE_SALBEIBLAETTER.get())));
        // Removing the ceiling must make the rack at pos turn into air.
        welt().setBlock(pos.above(), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(welt().getBlockState(pos).isAir(), "ohne Decke fällt das Gestell");
    }

    /** Getrockneter Salbei, in den gestellten Mörser gegeben und dreimal gerieben, wird nach moerser_rezepte zu Salbeipulver. */
    @Test
    void salbeiWirdZuPulver() {
        BlockPos pos = stelle(FyrMod.MOERSER.get());
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        // A single click moves the one leaf from the hand into the mortar.
        klicke(spieler, pos);
        assertTrue(spieler.getMainHandItem().isEmpty(), "der Salbei liegt im Mörser");
        MoerserBlockEntity moerser = (MoerserBlockEntity) welt().getBlockEntity(pos);
        // Each grind waits REIBDAUER ticks first, because grinds that come too quickly do not
        // count. mahlt stays false before each of the three clicks and turns true only after the
        // third.
        for (int i = 0; i < 3; i++) {
            assertFalse(moerser.mahlt(), "erst die dritte Reibung stößt das Mahlen an");
            ticks(MoerserBlockEntity.REIBDAUER);
            klicke(spieler, pos);
        }
        assertTrue(moerser.mahlt());
        // Ein Griff vor MAHLDAUER vollendet nicht; nach MAHLDAUER hat der geplante Block-Tick es getan.
        ticks(MoerserBlockEntity.MAHLDAUER - 1);
        // Only MAHLDAUER - 1 ticks have passed since the third grind, so this click must not
        // finish the grinding.
        klicke(spieler, pos);
        assertEquals(0, liegt(pos, FyrMod.SALBEIPULVER.get()), "das Mahlen dauert MAHLDAUER");
        // Two more ticks make MAHLDAUER + 1 since grinding began, so the powder has dropped and
        // the mortar is empty.
        ticks(2);
        klicke(spieler, pos);
        assertEquals(1, liegt(pos, FyrMod.SALBEIPULVER.get()));
        assertTrue(moerser.getInhalt().isEmpty());
    }

    /** Der geplante Block-Tick nach MAHLDAUER beendet das Mahlen ohne weiteren Griff. */
    @Test
    void blockTickVollendetDasMahlen() {
        BlockPos pos = stelle(FyrMod.MOERSER.get());
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        klicke(spieler, pos);
        // reibe waits before each grind, so grinding starts with its third click. After that only
        // ticks run, and no further click happens.
        reibe(spieler, pos);
        ticks(MoerserBlockEntity.MAHLDAUER);
        assertEquals(1, liegt(pos, FyrMod.SALBEIPULVER.get()));
    }

    /** Höchstens vier Zutaten, und zu schnelles Reiben zählt nicht. */
    @Test
    void moerserNimmtHoechstensVierUndWillZeit() {
        BlockPos pos = stelle(FyrMod.MOERSER.get());
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get(), 5));
        // Five clicks against a capacity of four: the mortar holds four and the fifth leaf stays
        // in the hand.
        for (int i = 0; i < 5; i++) klicke(spieler, pos);
        MoerserBlockEntity moerser = (MoerserBlockEntity) welt().getBlockEntity(pos);
        assertEquals(4, moerser.getInhalt().size());
        assertEquals(1, spieler.getMainHandItem().getCount(), "die fünfte Zutat bleibt in der Hand");

        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Three clicks with no ticks between them, which is too fast for any of them to count as a
        // grind.
        for (int i = 0; i < 3; i++) klicke(spieler, pos);
        assertFalse(moerser.mahlt(), "drei Reibungen ohne Pause stoßen kein Mahlen an");
    }

    /** Eine Salbe (Talg, Salbeipulver, Milch) bleibt im Mörser, bis die leere Hand sie nimmt; die Gefäße kommen zurück. */
    @Test
    void salbeBleibtImMoerser() {
        BlockPos pos = stelle(FyrMod.MOERSER.get());
        ServerPlayer spieler = Pruefstand.spieler(pos.north());
        // The main hand is hotbar slot 8. setItemInHand below overwrites it each round, while the
        // returned bowl and bucket are searched for anywhere in the inventory.
        spieler.getInventory().selected = 8;
        for (Item zutat : new Item[] {FyrMod.TALG.get(), FyrMod.SALBEIPULVER.get(), Items.MILK_BUCKET}) {
            spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(zutat));
            klicke(spieler, pos);
        }
        // Adding the powder must hand back a bowl, and the milk bucket an empty bucket.
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(Items.BOWL)));
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(Items.BUCKET)));
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // After the full grind cycle the ointment must not drop as an item entity. Only the
        // following empty-hand click moves it into the inventory.
        mahle(spieler, pos);
        assertEquals(0, liegt(pos, FyrMod.WUNDSALBE.get()), "die Salbe fällt nicht heraus");
        klicke(spieler, pos);
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(FyrMod.WUNDSALBE.get())));
    }

    /** Ein offener Mahlgut-Wunsch verdoppelt das Pulver und ist dann erfüllt; ohne Rezept fällt alles wieder heraus. */
    @Test
    void wunschVerdoppeltUndFremdesFaelltHeraus() {
        BlockPos pos = stelle(FyrMod.MOERSER.get());
        ServerPlayer spieler = Pruefstand.spieler(pos.north(3), new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        // Opens a FEINES_MAHLGUT wish for the player before anything is ground.
        Wunschbrunnen.wuensche(spieler, Wunschbrunnen.Segen.FEINES_MAHLGUT, 0L);
        klicke(spieler, pos);
        mahle(spieler, pos);
        // One leaf gives two powders while the wish is open, and the wish is consumed by it.
        assertEquals(2, liegt(pos, FyrMod.SALBEIPULVER.get()));
        assertNull(Wunschbrunnen.offen(spieler));

        // Leaves together with dirt match no mortar recipe, so grinding them must drop both back
        // unchanged. The earlier powder lies nearby but is not counted for these kinds.
        for (Item zutat : new Item[] {FyrMod.GETROCKNETE_SALBEIBLAETTER.get(), Items.DIRT}) {
            spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(zutat));
            klicke(spieler, pos);
        }
        mahle(spieler, pos);
        assertEquals(1, liegt(pos, Items.DIRT));
        assertEquals(1, liegt(pos, FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
    }

    /** Ein Linksklick leert den gefüllten Mörser, statt ihn abzubauen. */
    @Test
    void linksklickLeertDenMoerser() {
        BlockPos pos = stelle(FyrMod.MOERSER.get());
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        klicke(spieler, pos);
        // The left click is posted straight on the event bus. A cancelled event means the block is
        // not broken, and the mortar's contents drop instead.
        PlayerInteractEvent.LeftClickBlock links = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.LeftClickBlock(spieler, pos, Direction.UP));
        assertTrue(links.isCanceled());
        assertEquals(1, liegt(pos, FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        assertTrue(welt().getBlockState(pos).is(FyrMod.MOERSER.get()));
    }

    /** Die Rezepte kommen aus den Datenordnern; ein Datapack ergänzt sie, eine fehlerhafte Datei wird übersprungen. */
    @Test
    void rezepteKommenAusDenDatenordnern() {
        ResourceManager basis = Pruefstand.server().getResourceManager();
        // Every file in each data folder must have become one recipe. The counts match only if no
        // base file was skipped.
        assertEquals(basis.listResources("moerser_rezepte", id -> true).size(), MoerserRezepte.alle().size());
        assertEquals(basis.listResources("kessel_rezepte", id -> true).size(), KesselRezepte.alle().size());

        // Wraps the server's resource manager and passes every request through, except that the
        // mortar folder gets two extra files.
        ResourceManager mitPack = new ResourceManager() {
            @Override
            public Optional<Resource> getResource(ResourceLocation id) {
                return basis.getResource(id);
            }

            @Override
            public Map<ResourceLocation, Resource> listResources(String ordner, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> alle = new LinkedHashMap<>(basis.listResources(ordner, filter));
                if (ordner.equals("moerser_rezepte")) {
                    // A valid recipe for gravel with a yield of 2, and a broken one whose result
                    // item does not exist.
                    alle.put(FyrMod.id("moerser_rezepte/kiespulver.json"),
                            datei("{\"zutaten\":[\"minecraft:gravel\"],\"ergebnis\":\"fyr:asche\",\"menge\":2}"));
                    alle.put(FyrMod.id("moerser_rezepte/kaputt.json"),
                            datei("{\"zutaten\":[\"minecraft:dirt\"],\"ergebnis\":\"fyr:gibt_es_nicht\"}"));
                }
                return alle;
            }
        };
        // Posting AddReloadListenerEvent collects the reload listeners registered by the mod, so
        // the reload can be run by hand.
        List<PreparableReloadListener> hoerer = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        int vorher = MoerserRezepte.alle().size();
        try {
            hoerer.forEach(h -> h.onResourceManagerReload(mitPack));
            // Only one recipe is added, because the broken file is skipped and does not abort
            // loading.
            assertEquals(vorher + 1, MoerserRezepte.alle().size());
            assertEquals(2, MoerserRezepte.finde(List.of("minecraft:gravel")).orElseThrow().menge());
            assertTrue(MoerserRezepte.finde(List.of("minecraft:dirt")).isEmpty());
        } finally {
            // Reloading with the unextended manager restores the normal recipe set even if an
            // assertion above failed.
            hoerer.forEach(h -> h.onResourceManagerReload(basis));
        }
    }

    /** Asche in der Schleierschale wird mit der Ladung des nahen Altars zu Schleierasche; ohne genug Ladung wartet sie. */
    @Test
    void schaleInfundiertMitAltarladung() {
        BlockPos pos = stelle(FyrMod.SCHLEIERSCHALE.get());
        // The altar is placed a few blocks off so that the bowl draws its charge from a nearby
        // altar, not from a block beside it.
        RitualsteinBlockEntity altar = altar(pos.offset(-3, 0, -2));
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.DIRT));
        // Dirt has no bowl recipe, so the click must leave it in the hand.
        klicke(spieler, pos);
        assertTrue(spieler.getMainHandItem().is(Items.DIRT), "ohne Rezept nimmt die Schale nichts");

        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.ASCHE.get()));
        klicke(spieler, pos);
        SchleierschaleBlockEntity schale = (SchleierschaleBlockEntity) welt().getBlockEntity(pos);
        // After 400 ticks the altar has not yet reached the 20 charge the infusion costs. After
        // 600 more it has, the ash is converted, and the charge falls below 20.
        ticks(400);
        assertTrue(schale.inhalt().is(FyrMod.ASCHE.get()), "der Altar hat noch keine 20 Ladung");
        ticks(600);
        assertTrue(schale.inhalt().is(FyrMod.SCHLEIERASCHE.get()));
        assertTrue(altar.ladung() < 20, "die Ladung wurde bezahlt");
        klicke(spieler, pos);
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(FyrMod.SCHLEIERASCHE.get())));
    }

    /** Vier Esssteine bilden die Esse; ein Glutling-Glas beseelt sie, dann schmilzt sie ohne Brennstoff und öffnet ihr Menü. */
    @Test
    void esseWirdBeseeltUndSchmilzt() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos.north(2), new ItemStack(FyrMod.KRISTALLGLAS.get()));
        // For i = 0, 1, 2 the offsets i % 2 and i / 2 give (0,0), (1,0) and (0,1): three corners
        // of a 2×2 square. The fourth corner is added later.
        for (int i = 0; i < 3; i++) welt().setBlock(pos.offset(i % 2, 0, i / 2), FyrMod.ESSSTEIN.get().defaultBlockState(), 3);
        ItemStack glut = new ItemStack(FyrMod.KRISTALLGLAS.get());
        KristallglasItem.fuelle(glut, Geistart.GLUTLING);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, glut);
        // A filled Glutling glass used on an incomplete forge must not be consumed.
        klicke(spieler, pos);
        assertEquals(1, glut.getCount(), "drei Steine sind noch keine Esse");

        welt().setBlock(pos.offset(1, 0, 1), FyrMod.ESSSTEIN.get().defaultBlockState(), 3);
        // The forge's block entity sits at the first corner, pos.
        EsseBlockEntity esse = (EsseBlockEntity) welt().getBlockEntity(pos);
        esse.setItem(EsseBlockEntity.PLATZ_EIN, new ItemStack(FyrMod.ROH_SILBER.get(), 2));
        // An empty crystal glass must neither light the forge nor let it smelt the two raw silver
        // put in above.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.KRISTALLGLAS.get()));
        klicke(spieler, pos);
        ticks(EsseBlockEntity.SCHMELZZEIT);
        assertTrue(esse.getItem(EsseBlockEntity.PLATZ_AUS).isEmpty(), "ein leeres Glas beseelt nicht, die kalte Esse schmilzt nicht");

        spieler.setItemInHand(InteractionHand.MAIN_HAND, glut);
        // The filled glass is used on the fourth stone; any stone of the finished forge accepts
        // it, and that stone's BRENNT property becomes true.
        klicke(spieler, pos.offset(1, 0, 1));
        assertTrue(glut.isEmpty());
        assertTrue(welt().getBlockState(pos.offset(1, 0, 1)).getValue(EsssteinBlock.BRENNT));
        ticks(EsseBlockEntity.SCHMELZZEIT);
        // nach Fyrs Schmelzrezept data/fyr/recipe/silberbarren_schmelzen
        assertTrue(esse.getItem(EsseBlockEntity.PLATZ_AUS).is(FyrMod.SILBERBARREN.get()));
        // One SCHMELZZEIT smelts exactly one of the two raw silver.
        assertEquals(1, esse.getItem(EsseBlockEntity.PLATZ_EIN).getCount());

        // Clicking yet another stone of the forge opens EsseMenu.
        klicke(spieler, pos.offset(0, 0, 1));
        assertTrue(spieler.containerMenu instanceof EsseMenu);
        // Neun Nuggets ergeben am Werktisch einen Barren (data/fyr/recipe/silberbarren_aus_nuggets).
        CraftingInput nuggets = CraftingInput.of(3, 3, Collections.nCopies(9, new ItemStack(FyrMod.SILBERNUGGET.get())));
        // The crafting recipe is looked up through the server's recipe manager with a full 3×3
        // grid of nuggets.
        assertTrue(Pruefstand.server().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, nuggets, welt()).orElseThrow()
                .value().assemble(nuggets, welt().registryAccess()).is(FyrMod.SILBERBARREN.get()));
    }

    /** Eine Frucht in der Tauschschale wird zur Mitternacht getauscht, nicht vorher; anderes nimmt die Schale nicht. */
    @Test
    void tauschschaleTauschtZurMitternacht() {
        BlockPos pos = stelle(FyrMod.TAUSCHSCHALE.get());
        // Rounds day time down to the start of the current day and adds 17000. For example 30500
        // becomes 24000 + 17000 = 41000, which is 1000 ticks before midnight at 18000 within the
        // day.
        welt().setDayTime(welt().getDayTime() / 24000L * 24000L + 17000L);
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.DIRT));
        klicke(spieler, pos);
        TauschschaleBlockEntity schale = (TauschschaleBlockEntity) welt().getBlockEntity(pos);
        // Dirt is not a fruit, so the bowl stays empty.
        assertTrue(schale.inhalt().isEmpty(), "Erde ist keine Frucht");

        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
        klicke(spieler, pos);
        assertTrue(schale.inhalt().is(Items.APPLE));
        // 960 ticks reach 17960, still before midnight. The next 60 reach 18020, past it, and the
        // fruit is swapped.
        ticks(960);
        assertTrue(schale.inhalt().is(Items.APPLE), "vor Mitternacht bleibt die Gabe");
        ticks(60);
        // getauscht gegen ein Stück aus Fyrs Tafel loot_table/gameplay/wegschrein: lauter Gegenstände der Mod
        assertEquals("fyr", BuiltInRegistries.ITEM.getKey(schale.inhalt().getItem()).getNamespace());
    }

    /** Wer nach Mitternacht aufwacht, findet die Gabe in der nahen Schale schon getauscht. */
    @Test
    void tauschschaleTauschtNachDemSchlaf() {
        BlockPos pos = stelle(FyrMod.TAUSCHSCHALE.get());
        long tag = welt().getDayTime() / 24000L;
        // 13000 into the day, evening, when the berries are offered.
        welt().setDayTime(tag * 24000L + 13000L);
        ServerPlayer spieler = Pruefstand.spieler(pos.north(), new ItemStack(Items.SWEET_BERRIES));
        klicke(spieler, pos);
        // Waking at the start of the next day means midnight has passed during the sleep. No ticks
        // run, so the swap must come from the wake-up event.
        welt().setDayTime((tag + 1) * 24000L);
        NeoForge.EVENT_BUS.post(new PlayerWakeUpEvent(spieler, false, true));
        assertFalse(((TauschschaleBlockEntity) welt().getBlockEntity(pos)).inhalt().is(Items.SWEET_BERRIES));
    }

    /** Das Regal trägt drei Puppen; eine gebundene Schutzpuppe fängt von dort einen tödlichen Schlag und zerbricht. */
    @Test
    void puppeImRegalFaengtDenSchlag() {
        BlockPos pos = stelle(FyrMod.PUPPENREGAL.get());
        ServerPlayer spieler = Pruefstand.spieler(pos.north());
        ItemStack puppe = new ItemStack(FyrMod.SCHUTZPUPPE.get());
        // Binds the protective doll to this player, so it can protect him from the shelf.
        SpurnadelItem.binde(puppe, spieler);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, puppe);
        klicke(spieler, pos);
        assertTrue(puppe.isEmpty(), "die Puppe sitzt im Regal");
        // Three more dolls are offered, but with the bound one already in place only two fit, so
        // the last stays in hand.
        for (int i = 0; i < 3; i++) {
            spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.ZEHRPUPPE.get()));
            klicke(spieler, pos);
        }
        assertEquals(1, spieler.getMainHandItem().getCount(), "eine vierte Puppe passt nicht");
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // A hit of 100 would kill, so hurt returning false means the doll caught it, leaving the
        // player at 1 health.
        assertFalse(schlage(spieler));
        assertEquals(1.0F, spieler.getHealth());
        PuppenregalBlockEntity regal = (PuppenregalBlockEntity) welt().getBlockEntity(pos);
        assertTrue(regal.puppen().get(0).isEmpty(), "die Schutzpuppe ist zerbrochen");
        // Clearing invulnerableTime lets the next hit through the usual damage cooldown, so only
        // the missing doll decides the outcome.
        spieler.invulnerableTime = 0;
        assertTrue(schlage(spieler), "ohne Puppe fängt nichts den nächsten Schlag");
    }

    // ---- Hilfen ----

    private static BlockPos stelle(Block block) {
        // Places the block in its default state at a fresh spot and returns that spot.
        BlockPos pos = Pruefstand.platz();
        welt().setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    /** Ein Altar aus 2×3 Ritualsteinen ab dieser Ecke; gibt seine Mitte (auch für KesselTest). */
    static RitualsteinBlockEntity altar(BlockPos ecke) {
        // Fills a 2×3 area (x 0..1, z 0..2) from the corner with ritual stones.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) welt().setBlock(ecke.offset(x, 0, z), FyrMod.RITUALSTEIN.get().defaultBlockState(), 3);
        }
        // Returns the block entity of the stone whose MITTE property is true. If none has it, the
        // test fails.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                if (welt().getBlockState(ecke.offset(x, 0, z)).getValue(RitualsteinBlock.MITTE)) {
                    return (RitualsteinBlockEntity) welt().getBlockEntity(ecke.offset(x, 0, z));
                }
            }
        }
        throw new AssertionError("der Altar hat keine Mitte");
    }

    /** Ein tödlicher Schlag; false, wenn er abgefangen wird. */
    private static boolean schlage(ServerPlayer spieler) {
        // Generic damage of 100; the return value is false when the hit is absorbed.
        return spieler.hurt(welt().damageSources().generic(), 100.0F);
    }

    private static Resource datei(String json) {
        // Each call of the supplier opens a new stream over the UTF-8 bytes of the JSON, under the
        // pack name "test".
        return new Resource("test", () -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** Dreimal reiben, jedes Mal nach abgeklungener Reibung. */
    private static void reibe(ServerPlayer spieler, BlockPos pos) {
        // The wait comes before each click, so each of the three clicks counts as a separate
        // grind.
        for (int i = 0; i < 3; i++) {
            ticks(MoerserBlockEntity.REIBDAUER);
            klicke(spieler, pos);
        }
    }

    /** Reiben, das Mahlen abwarten und noch einmal greifen. */
    private static void mahle(ServerPlayer spieler, BlockPos pos) {
        reibe(spieler, pos);
        // One tick more than MAHLDAUER so the grind has certainly finished. The following click is
        // the extra grab that takes out anything the mortar keeps.
        ticks(MoerserBlockEntity.MAHLDAUER + 1);
        klicke(spieler, pos);
    }

    /** Wie viele Stück dieser Art als Items um den Block liegen. */
    private static int liegt(BlockPos pos, Item art) {
        // Looks two blocks out in every direction from the block and sums the stack sizes, so one
        // entity holding two items counts as 2.
        return welt().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> e.getItem().is(art))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }
}
