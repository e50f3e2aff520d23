/*
 * Tests the ritual system end to end in one shared server level from Pruefstand. Each test takes a
 * fresh spot from Pruefstand.platz(), builds a caster and circle with the RitualeTest helpers, and
 * acts through Pruefstand.klicke or posted NeoForge events. Time passes through Pruefstand.ticks.
 * Outcomes are read from block states, block entities and the message keys gathered in
 * Lauscher.gehoert. Day time and weather live in the shared level, so tests that depend on them
 * set them first.
 */
package com.norvifen.ritual;

import static com.norvifen.ritual.RitualeTest.NACHT;
import static com.norvifen.ritual.RitualeTest.TAG;
import static com.norvifen.ritual.RitualeTest.kreis;
import static com.norvifen.ritual.RitualeTest.laufe;
import static com.norvifen.ritual.RitualeTest.liegen;
import static com.norvifen.ritual.RitualeTest.setze;
import static com.norvifen.ritual.RitualeTest.sichel;
import static com.norvifen.ritual.RitualeTest.um;
import static com.norvifen.ritual.RitualeTest.wirker;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.RitualzeichenBlock;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.item.FyrsteinItem;
import com.norvifen.netzwerk.RitualruestungPaket;
import com.norvifen.nekromantie.SichelItem;
import com.norvifen.ritual.RitualeTest.Lauscher;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Das Ritualsystem: Kreide, Fokusständer, Altar, Zünden und Zahlen, Blut, Opfer, das Mal, Läuterung, Rüstung. */
class RitualsystemTest {

    /**
     * One level serves every test, so anything a test changes in it, such as day time or weather,
     * is still there for the tests that follow.
     */
    private static final ServerLevel WELT = Pruefstand.welt();

    /**
     * JUnit runs this after every test, whether it passed or failed, so RitualeTest.meldeAlleAb
     * always runs before the next test.
     */
    @AfterEach
    void abmelden() {
        RitualeTest.meldeAlleAb();
    }

    /**
     * Resolves any position near an altar to the altar's centre stone through naechsteMitte,
     * because only the centre's block entity is read for charge, capacity and attachments. The
     * cast throws if that block entity is of another type.
     */
    private static RitualsteinBlockEntity altar(BlockPos mitte) {
        return (RitualsteinBlockEntity) WELT.getBlockEntity(RitualsteinBlockEntity.naechsteMitte(WELT, mitte));
    }

    /** Ritualkreide malt Zeichen auf den Boden, bis der Ring geschlossen ist; die goldene setzt das Mal; ohne Wissen keines. */
    @Test
    void kreideMaltDenKreis() {
        BlockPos mitte = Pruefstand.platz();
        Lauscher w = wirker(mitte);
        // Without ritual knowledge the golden chalk places nothing and only reports kein_wissen;
        // the mark itself is checked as air one line later.
        w.setData(FyrMod.ATT_RITUALE, false);
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.GOLDENE_RITUALKREIDE.get()));
        // The click targets the floor block, and the mark appears one block above it at mitte.
        Pruefstand.klicke(w, mitte.below());
        assertTrue(WELT.getBlockState(mitte).isAir());
        assertTrue(w.gehoert.contains("fyr.ritual.kein_wissen"));
        w.setData(FyrMod.ATT_RITUALE, true);
        Pruefstand.klicke(w, mitte.below());
        assertTrue(WELT.getBlockState(mitte).is(FyrMod.RITUALMAL.get()));
        ItemStack kreide = new ItemStack(FyrMod.RITUALKREIDE.get());
        w.setItemInHand(InteractionHand.MAIN_HAND, kreide);
        // Each offset in the ring-3 template is one floor cell that needs a chalk sign.
        List<BlockPos> felder = Ritualkreis.schablone(3);
        for (BlockPos feld : felder) {
            // Checked before every click, so the circle must stay unreadable until the last sign
            // is drawn and becomes readable only after the final click.
            assertNull(Ritualkreis.lies(WELT, mitte));
            Pruefstand.klicke(w, mitte.offset(feld.getX(), -1, feld.getZ()));
        }
        assertEquals(List.of(3), Ritualkreis.lies(WELT, mitte).ringe());
        // Each sign costs the chalk one point of damage. A template of n cells leaves the chalk at
        // damage n.
        assertEquals(felder.size(), kreide.getDamageValue());
    }

    /** Die Gabe aus der Hand auf den Fokusständer legen und wieder nehmen; im laufenden Ritual ist er gebunden. */
    @Test
    void fokusstaenderNimmtUndGibt() {
        Lauscher w = wirker(Pruefstand.platz());
        // The circle holds only the powder; the water bucket that regenruf also needs is laid on a
        // second stand by hand below.
        RitualmalBlockEntity mal = kreis(w, List.of(3), FyrMod.NIXENBLUETENPULVER);
        // The extra stand goes two blocks west of the caster, where kreis has evidently left room.
        BlockPos ort = w.blockPosition().offset(-2, 0, 0);
        setze(ort, FyrMod.FOKUSSTAENDER.get().defaultBlockState());
        FokusstaenderBlockEntity staender = (FokusstaenderBlockEntity) WELT.getBlockEntity(ort);
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        Pruefstand.klicke(w, ort);
        assertTrue(staender.gabe().is(Items.WATER_BUCKET) && w.getMainHandItem().isEmpty());
        // An empty hand takes the gift back into the inventory.
        Pruefstand.klicke(w, ort);
        assertTrue(staender.gabe().isEmpty() && w.getInventory().contains(new ItemStack(Items.WATER_BUCKET)));
        // The inventory is cleared so that the bucket given next is the only one the test can
        // reach.
        w.getInventory().clearContent();
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        Pruefstand.klicke(w, ort);
        Pruefstand.klicke(w, mal.getBlockPos());
        assertEquals("regenruf", mal.laufendes());
        // Once the ritual runs, the stand keeps its gift and refuses the click with gebunden.
        Pruefstand.klicke(w, ort);
        assertTrue(staender.gebunden() && staender.gabe().is(Items.WATER_BUCKET));
        assertTrue(w.gehoert.contains("fyr.staender.gebunden"));
    }

    /** Sechs Ritualsteine im 2×3 verbinden sich mit einer Mitte, die Fyr sammelt; fünf bleiben lose. */
    @Test
    void sechsSteineWerdenEinAltar() {
        BlockPos ecke = Pruefstand.platz();
        // BlockPos.betweenClosedStream reuses one mutable position, so each element is made
        // immutable before collecting. Offsets (1,0,2) span 2×1×3, which is six stones.
        List<BlockPos> steine = BlockPos.betweenClosedStream(ecke, ecke.offset(1, 0, 2)).map(BlockPos::immutable).toList();
        // Five of the six placed; none may connect yet.
        for (BlockPos p : steine.subList(0, 5)) WELT.setBlock(p, FyrMod.RITUALSTEIN.get().defaultBlockState(), 3);
        assertTrue(steine.subList(0, 5).stream().noneMatch(p -> RitualsteinBlock.verbunden(WELT.getBlockState(p))));
        // The sixth stone completes the 2×3 footprint, and every stone then reports itself
        // connected.
        WELT.setBlock(steine.get(5), FyrMod.RITUALSTEIN.get().defaultBlockState(), 3);
        assertTrue(steine.stream().allMatch(p -> RitualsteinBlock.verbunden(WELT.getBlockState(p))));
        // Of the six connected stones exactly one carries MITTE, and that one holds the altar's
        // block entity.
        List<BlockPos> mitten = steine.stream().filter(p -> WELT.getBlockState(p).getValue(RitualsteinBlock.MITTE)).toList();
        assertEquals(1, mitten.size());
        RitualsteinBlockEntity altar = (RitualsteinBlockEntity) WELT.getBlockEntity(mitten.get(0));
        // The altar starts empty here, so after 200 ticks the charge it has gathered on its own is
        // 5.
        Pruefstand.ticks(200);
        assertEquals(5, altar.ladung());
    }

    /** Aufsätze (Kapazität, Kandelaber-Abgabe) auflegen, kein schwächerer, geduckt herunter, Ladung zeigen, Quellstein nur für Operatoren. */
    @Test
    void aufsaetzeAufDemAltar() {
        BlockPos ecke = Pruefstand.platz();
        // Offsets (2,0,1) give a 3×2 footprint, the other orientation of six stones.
        for (BlockPos p : BlockPos.betweenClosed(ecke, ecke.offset(2, 0, 1))) {
            WELT.setBlock(p, FyrMod.RITUALSTEIN.get().defaultBlockState(), 3);
        }
        // The caster stands three blocks off along z, outside the altar.
        Lauscher w = wirker(ecke.offset(0, 0, 3));
        RitualsteinBlockEntity altar = altar(ecke);
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SCHLEIERKRISTALL.get()));
        Pruefstand.klicke(w, ecke);
        // The crystal adds 80 to the base capacity.
        assertEquals(RitualsteinBlockEntity.GRUNDKAPAZITAET + 80, altar.kapazitaet());
        // Quartz is refused as a capacity attachment because the altar already holds more; it
        // stays in the hand.
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.QUARTZ));
        Pruefstand.klicke(w, ecke);
        assertTrue(w.getMainHandItem().is(Items.QUARTZ) && w.gehoert.contains("fyr.altar.haelt_schon_mehr"));
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.KANDELABER_ITEM.get()));
        Pruefstand.klicke(w, ecke);
        assertEquals(RitualsteinBlockEntity.HOECHSTE_ABGABE, altar.abgabe());
        // A non-operator is refused the source stone, so the altar stays exhaustible.
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.QUELLSTEIN.get()));
        Pruefstand.klicke(w, ecke);
        assertFalse(altar.unerschoepflich());
        assertTrue(w.gehoert.contains("fyr.quellstein.verwehrt"));
        // A sneaking click with an empty hand lifts the candelabra off. Output falls back to
        // GRUNDABGABE and the item returns to the inventory.
        w.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        w.setShiftKeyDown(true);
        Pruefstand.klicke(w, ecke);
        assertEquals(RitualsteinBlockEntity.GRUNDABGABE, altar.abgabe());
        assertTrue(w.getInventory().contains(new ItemStack(FyrMod.KANDELABER_ITEM.get())));
        // The same empty-hand click without sneaking only reports the altar's state.
        w.setShiftKeyDown(false);
        Pruefstand.klicke(w, ecke);
        assertTrue(w.gehoert.contains("fyr.altar.stand"));
        // Once the caster is an operator, the source stone is accepted and the charge reads
        // HOECHSTE_KAPAZITAET.
        Pruefstand.server().getPlayerList().op(w.getGameProfile());
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.QUELLSTEIN.get()));
        Pruefstand.klicke(w, ecke);
        assertTrue(altar.unerschoepflich());
        assertEquals(RitualsteinBlockEntity.HOECHSTE_KAPAZITAET, altar.ladung());
    }

    /** Zwei Ringe, zwei Rezepte: Regenruf, dann Wetterschlag; der Altar zahlt beide, die Gaben vergehen, das Mal auch. */
    @Test
    void eineReiheVonRitualen() {
        Lauscher w = wirker(Pruefstand.platz());
        BlockPos mitte = w.blockPosition();
        // Clear weather with zero rain and thunder times, so any rain seen later comes from the
        // ritual.
        WELT.setWeatherParameters(0, 0, false, false);
        // Rings 3 and 5 with five gifts are enough for two recipes. The first one starts and the
        // second one queues.
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5), FyrMod.NIXENBLUETENPULVER, Items.WATER_BUCKET,
                Items.COPPER_INGOT, Items.REDSTONE, FyrMod.SCHLEIERASCHE);
        Pruefstand.klicke(w, mitte);
        assertEquals("regenruf", mal.laufendes());
        assertEquals(1, mal.wartende());
        // Both rituals are paid when the first ignites. Regenruf costs 10, as the Fyrstein test
        // shows with 25 going to 15, which leaves 30 for the second. A full altar drops to
        // HOECHSTE_KAPAZITAET − 40.
        assertEquals(RitualsteinBlockEntity.HOECHSTE_KAPAZITAET - 10 - 30, altar(mitte).ladung());
        laufe(mal);
        assertTrue(WELT.isRaining());
        // The second ritual strikes exactly one bolt within radius 1 of the centre.
        assertEquals(1, um(mitte, LightningBolt.class, 1).size());
        assertTrue(WELT.getBlockState(mitte).isAir());
        // The stand two blocks east held a gift; after both rituals it is empty.
        assertTrue(((FokusstaenderBlockEntity) WELT.getBlockEntity(mitte.offset(2, 0, 0))).gabe().isEmpty());
    }

    /** Ohne die Ritualmagie und ohne das Kapitel (Bindung) zündet der Windlingsruf nicht; mit beiden schon. */
    @Test
    void ohneWissenKeinRitual() {
        Lauscher w = wirker(Pruefstand.platz());
        RitualmalBlockEntity mal = kreis(w, List.of(3), Items.FEATHER, FyrMod.FAESTAUB, FyrMod.SCHLEIERASCHE,
                FyrMod.SILBERNUGGET);
        // Without ritual knowledge the only message heard is kein_wissen, so no other check runs
        // before it.
        w.setData(FyrMod.ATT_RITUALE, false);
        Pruefstand.klicke(w, mal.getBlockPos());
        assertEquals(List.of("fyr.ritual.kein_wissen"), w.gehoert);
        w.setData(FyrMod.ATT_RITUALE, true);
        Pruefstand.klicke(w, mal.getBlockPos());
        // Knowledge alone is not enough: the chapter bindung is missing, so the ritual is reported
        // as not known and does not start.
        assertTrue(w.gehoert.contains("fyr.ritual.nicht_bekannt") && !mal.laeuft());
        FyrMod.stillFreischalten(w, "bindung");
        Pruefstand.klicke(w, mal.getBlockPos());
        assertTrue(mal.laeuft());
    }

    /** Der Nachtschatten zündet nicht bei Tag, die Sternstunde nicht ohne Vollmond; zur rechten Zeit zünden beide. */
    @Test
    void zeitUndMond() {
        // TAG and NACHT are day times taken from RitualeTest.
        WELT.setDayTime(TAG);
        Lauscher w = wirker(Pruefstand.platz());
        RitualmalBlockEntity schatten = kreis(w, List.of(3), FyrMod.SCHLEIERASCHE, Items.INK_SAC);
        Pruefstand.klicke(w, schatten.getBlockPos());
        assertTrue(w.gehoert.contains("fyr.ritual.nur_bei_nacht") && !schatten.laeuft());
        WELT.setDayTime(NACHT);
        Pruefstand.klicke(w, schatten.getBlockPos());
        assertTrue(schatten.laeuft());
        // One full day of 24000 ticks later gives moon phase (dayTime / 24000) % 8 = 1, which is
        // not a full moon.
        WELT.setDayTime(24000L + TAG);
        // A second caster and circle, so the night ritual already running does not interfere.
        Lauscher s = wirker(Pruefstand.platz());
        s.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        RitualmalBlockEntity stern = kreis(s, List.of(3, 5, 7), FyrMod.FAESTAUB, Items.AMETHYST_SHARD,
                Items.LAPIS_LAZULI, Items.BOOK, FyrMod.HEXENHERZ);
        Pruefstand.klicke(s, stern.getBlockPos());
        assertTrue(s.gehoert.contains("fyr.ritual.nur_vollmond") && !stern.laeuft());
        // Day 8 gives phase 8 % 8 = 0, the full moon, at the same day time.
        WELT.setDayTime(8 * 24000L + TAG);
        Pruefstand.klicke(s, stern.getBlockPos());
        assertTrue(stern.laeuft());
    }

    /** Der Ernteruf ruht nach dem Wirken 1200 Ticks; davor verweigert, danach zündet er wieder. */
    @Test
    void abklingzeit() {
        Lauscher w = wirker(Pruefstand.platz());
        Object[] gaben = {FyrMod.MONDBLUETENPULVER, FyrMod.SALBEIPULVER, Items.BONE_MEAL, Items.WHEAT};
        // The first casting runs to its end through RitualeTest.wirke, which starts the cooldown.
        RitualeTest.wirke(w, kreis(w, List.of(3, 5), gaben));
        // A fresh circle with the same gifts. Only the cooldown can block it now.
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5), gaben);
        Pruefstand.klicke(w, mal.getBlockPos());
        // The refusal leaves the mark standing, so the same mark can be clicked again later.
        assertTrue(w.gehoert.contains("fyr.ritual.noch_nicht_wieder") && !mal.laeuft());
        Pruefstand.ticks(1000);
        Pruefstand.klicke(w, mal.getBlockPos());
        assertTrue(mal.laeuft());
    }

    /** Ohne Licht im Altar verweigert; dann zahlt der Fyrstein aus der Schnellleiste. */
    @Test
    void ohneFyrKeinRitual() {
        Lauscher w = wirker(Pruefstand.platz());
        RitualmalBlockEntity mal = kreis(w, List.of(3), FyrMod.NIXENBLUETENPULVER, Items.WATER_BUCKET);
        RitualsteinBlockEntity altar = altar(mal.getBlockPos());
        // Takes the altar's whole charge, leaving it at 0.
        altar.nimm(altar.ladung());
        Pruefstand.klicke(w, mal.getBlockPos());
        assertTrue(w.gehoert.contains("fyr.ritual.kein_licht") && !mal.laeuft());
        // A small Fyrstein holding 25 goes into hotbar slot 3. It is not in the hand, so payment
        // is looked for across the hotbar.
        ItemStack stein = new ItemStack(FyrMod.FYRSTEIN_KLEIN.get());
        FyrsteinItem.setzeLadung(stein, 25);
        w.getInventory().setItem(3, stein);
        Pruefstand.klicke(w, mal.getBlockPos());
        assertTrue(mal.laeuft());
        // Regenruf's cost of 10 is taken from the stone, 25 − 10 = 15. The altar stays at 0, so
        // the stone alone paid.
        assertEquals(15, FyrsteinItem.ladung(stein));
        assertEquals(0, altar.ladung());
    }

    /** Der Skelettruf verlangt eine Sichel mit genug Seelen (4); mit ihr zündet er und nimmt sie. */
    @Test
    void ohneSeelenKeinRitual() {
        Lauscher w = wirker(Pruefstand.platz(), "nekromantie");
        RitualmalBlockEntity mal = kreis(w, List.of(3), Items.BONE, FyrMod.RUNENKNOCHEN, FyrMod.EKTOPLASMA,
                FyrMod.EIBE_HOLZ.setzling());
        // With no sickle held, the skeleton call is refused outright with keine_sichel.
        Pruefstand.klicke(w, mal.getBlockPos());
        assertTrue(w.gehoert.contains("fyr.ritual.keine_sichel"));
        // Three souls is one short of the four required.
        w.setItemInHand(InteractionHand.MAIN_HAND, sichel(3));
        Pruefstand.klicke(w, mal.getBlockPos());
        assertTrue(w.gehoert.contains("fyr.ritual.zu_wenig_seelen") && !mal.laeuft());
        SichelItem.setzeSeelen(w.getMainHandItem(), 4);
        Pruefstand.klicke(w, mal.getBlockPos());
        assertTrue(mal.laeuft());
        // Igniting uses up the sickle's four souls and leaves 0.
        assertEquals(0, SichelItem.seelen(w.getMainHandItem()));
    }

    /** Blut verlangt Dolch und mehr Leben als den Zoll; der Schnitt hält das Ritual an, nimmt den Zoll, färbt den Kreis. */
    @Test
    void blutzoll() {
        // Night is set first, since this blood ritual is tested only at night.
        WELT.setDayTime(NACHT);
        Lauscher w = wirker(Pruefstand.platz(), "daemonologie");
        BlockPos mitte = w.blockPosition();
        RitualmalBlockEntity mal = kreis(w, List.of(3), Items.LANTERN, FyrMod.MENSCHENHERZ,
                FyrMod.SCHWARZDORNBLUETE, FyrMod.SCHWARZDORN_HOLZ.setzling());
        // No dagger in either hand: refused with kein_dolch.
        Pruefstand.klicke(w, mitte);
        assertTrue(w.gehoert.contains("fyr.blut.kein_dolch"));
        // The dagger in the off hand counts.
        w.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        // At 6 health the caster lacks the life for the toll, so the ritual does not start.
        w.setHealth(6f);
        Pruefstand.klicke(w, mitte);
        assertTrue(w.gehoert.contains("fyr.blut.zu_wenig") && !mal.laeuft());
        w.setHealth(20f);
        Pruefstand.klicke(w, mitte);
        // Halfway through the cut, progress is still 0: the cut holds the ritual back.
        Pruefstand.ticks(RitualmalBlockEntity.SCHNITT_DAUER / 2);
        assertEquals(0f, mal.fortschritt(0f));
        // SCHNITT_DAUER / 2 + (SCHNITT_DAUER / 2 + 1) ticks is at least the whole cut, even when
        // SCHNITT_DAUER is odd, so the toll is paid and progress begins.
        Pruefstand.ticks(RitualmalBlockEntity.SCHNITT_DAUER / 2 + 1);
        assertEquals(20f - Ritual.blut(3), w.getHealth(), 0.01f);
        assertTrue(mal.fortschritt(0f) > 0f);
        // The sign three blocks east lies on the ring-3 circle, and its FARBE turns to 1 after the
        // cut.
        assertEquals(1, WELT.getBlockState(mitte.offset(3, 0, 0)).getValue(RitualzeichenBlock.FARBE));
    }

    /** Kuh außerhalb und Zombie taugen nicht, der geduckte Dolchstoß opfert den Dorfbewohner; ohne Opfer bricht es ab. */
    @Test
    void opferung() {
        WELT.setDayTime(NACHT);
        Lauscher w = wirker(Pruefstand.platz(), "daemonologie");
        // The dagger is held for both the cut and the sacrifice.
        w.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        Object[] gaben = {FyrMod.SCHWARZDORNBLUETE, Items.BLAZE_ROD, Items.OBSIDIAN, Items.OBSIDIAN};
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5, 7), gaben);
        Pruefstand.klicke(w, mal.getBlockPos());
        // After the cut the ritual waits for a sacrifice instead of progressing.
        Pruefstand.ticks(RitualmalBlockEntity.SCHNITT_DAUER + 1);
        assertTrue(mal.wartetAufOpfer());
        // The sacrifice needs a sneaking stab.
        w.setShiftKeyDown(true);
        // The cow stands 10 blocks off, beyond the largest ring of radius 7. The zombie and the
        // villager stand one block away on the diagonals.
        Cow kuh = wesen(EntityType.COW, w.getX() + 10, w.getZ());
        Zombie zombie = wesen(EntityType.ZOMBIE, w.getX() + 1, w.getZ() - 1);
        Villager dorfler = wesen(EntityType.VILLAGER, w.getX() - 1, w.getZ() + 1);
        // An uncancelled attack means the hit goes through as normal. The cow stays alive and is
        // reported as outside the circle.
        assertFalse(NeoForge.EVENT_BUS.post(new AttackEntityEvent(w, kuh)).isCanceled());
        assertTrue(w.gehoert.contains("fyr.opfer.nicht_im_kreis") && kuh.isAlive());
        assertFalse(NeoForge.EVENT_BUS.post(new AttackEntityEvent(w, zombie)).isCanceled());
        assertTrue(w.gehoert.contains("fyr.opfer.falsch") && zombie.isAlive() && mal.wartetAufOpfer());
        // Only the villager is taken: the attack event is cancelled and replaced by the sacrifice,
        // which kills the villager and resumes the ritual.
        assertTrue(NeoForge.EVENT_BUS.post(new AttackEntityEvent(w, dorfler)).isCanceled());
        assertFalse(dorfler.isAlive() || mal.wartetAufOpfer());
        assertTrue(mal.laeuft());

        // A second caster who starts the same ritual and never offers anything.
        Lauscher z = wirker(Pruefstand.platz(), "daemonologie");
        z.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.OPFERDOLCH.get()));
        RitualmalBlockEntity wartet = kreis(z, List.of(3, 5, 7), gaben);
        Pruefstand.klicke(z, wartet.getBlockPos());
        // Once the cut and the whole sacrifice window have passed, the ritual aborts and the mark
        // is removed.
        Pruefstand.ticks(RitualmalBlockEntity.SCHNITT_DAUER + RitualmalBlockEntity.OPFER_FRIST + 1);
        assertFalse(wartet.laeuft());
        assertTrue(WELT.getBlockState(wartet.getBlockPos()).isAir());
    }

    /**
     * Creates a mob of the given type at height 64 and adds it to the level, so attack events can
     * target a live entity.
     */
    private static <T extends Mob> T wesen(EntityType<T> art, double x, double z) {
        T wesen = art.create(WELT);
        wesen.moveTo(x, 64, z);
        WELT.addFreshEntity(wesen);
        return wesen;
    }

    /** Das Schwert liegt während der Prägung im Mal; geht der Wirker fort, bricht sie ab und es fällt heraus. */
    @Test
    void gehaltenesKommtBeimAbbruchHeraus() {
        Lauscher w = wirker(Pruefstand.platz());
        BlockPos mitte = w.blockPosition();
        // An unregistered enchantment at level 2 shows that the sword comes back with its
        // enchantments intact.
        Holder<Enchantment> zauber = Holder.direct(new Enchantment());
        ItemStack schwert = new ItemStack(Items.IRON_SWORD);
        schwert.enchant(zauber, 2);
        w.setItemInHand(InteractionHand.MAIN_HAND, schwert);
        RitualmalBlockEntity mal = kreis(w, List.of(3, 5, 7), FyrMod.FAESTAUB, Items.BOOK, Items.LAPIS_LAZULI,
                FyrMod.SCHLEIERASCHE);
        // Igniting moves the sword from the hand into the mark.
        Pruefstand.klicke(w, mitte);
        assertTrue(mal.gehalten().is(Items.IRON_SWORD) && w.getMainHandItem().isEmpty());
        // Moving 40 blocks away is enough for the ritual to count the caster as gone.
        w.teleportTo(w.getX() + 40, w.getY(), w.getZ());
        Pruefstand.ticks(RitualmalBlockEntity.SCHNITT_DAUER / 5 + 1);
        assertFalse(mal.laeuft());
        assertTrue(WELT.getBlockState(mitte).isAir());
        // The sword drops at the centre with its level-2 enchantment.
        assertTrue(liegen(mitte).stream().anyMatch(s -> s.is(Items.IRON_SWORD) && s.getEnchantments().getLevel(zauber) == 2));
    }

    /** Im geläuterten Kreis werden natürliche Monster-Spawns abgesagt; andere Spawns, Tiere und Orte außerhalb nicht. */
    @Test
    void gelaeuterterBodenHaeltMonsterFern() {
        Lauscher w = wirker(Pruefstand.platz());
        BlockPos mitte = w.blockPosition();
        // The purifying ritual runs to its end on rings 3 and 5 before any spawn is checked.
        RitualeTest.wirke(w, kreis(w, List.of(3, 5), FyrMod.TALG, FyrMod.SALBEIPULVER, Items.TORCH, FyrMod.SALZKRISTALL));
        // These entities are never added to the level; they only fill spawn events posted by the
        // spawn helper.
        Zombie zombie = EntityType.ZOMBIE.create(WELT);
        Cow kuh = EntityType.COW.create(WELT);
        // A natural spawn at offset (10, 0, 10) inside the purified area is cancelled.
        assertTrue(spawn(zombie, mitte.offset(10, 0, 10), MobSpawnType.NATURAL));
        // The same spot with an EVENT spawn is allowed, so only natural spawns are blocked.
        assertFalse(spawn(zombie, mitte.offset(10, 0, 10), MobSpawnType.EVENT));
        assertFalse(spawn(kuh, mitte.offset(10, 0, 10), MobSpawnType.NATURAL));
        // Thirty blocks east lies outside the purified area, and the spawn is not cancelled.
        assertFalse(spawn(zombie, mitte.offset(30, 0, 0), MobSpawnType.NATURAL));
    }

    /**
     * Posts a FinalizeSpawnEvent at the block's corner coordinates and returns true when a
     * listener cancelled the spawn.
     */
    private static boolean spawn(Mob wesen, BlockPos wo, MobSpawnType art) {
        return NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(wesen, WELT, wo.getX(), wo.getY(), wo.getZ(), art))
                .isSpawnCancelled();
    }

    /** Das Rüstungs-Paket des Buchknopfs stellt kreativ Mal, Ring, Gaben und Altar auf, im Überlebensmodus nichts. */
    @Test
    void ritualruestungAusDemBuch() {
        Lauscher w = wirker(Pruefstand.platz());
        // In survival mode the package changes nothing; the position stays air.
        Pruefstand.empfange(new RitualruestungPaket("regenruf"), w);
        assertTrue(WELT.getBlockState(w.blockPosition()).isAir());
        // In creative mode the same package builds the whole setup at the player's position.
        w.setGameMode(GameType.CREATIVE);
        Pruefstand.empfange(new RitualruestungPaket("regenruf"), w);
        BlockPos mitte = w.blockPosition();
        assertTrue(WELT.getBlockState(mitte).is(FyrMod.RITUALMAL.get()));
        Ritualkreis.Befund befund = Ritualkreis.lies(WELT, mitte);
        assertEquals(List.of(3), befund.ringe());
        // Reads the item on each stand that the circle reports, so both gifts can be checked
        // whatever their order.
        List<Object> gaben = befund.staender().stream()
                .map(p -> (Object) ((FokusstaenderBlockEntity) WELT.getBlockEntity(p)).gabe().getItem()).toList();
        assertEquals(2, gaben.size());
        assertTrue(gaben.containsAll(List.of(Items.WATER_BUCKET, FyrMod.NIXENBLUETENPULVER.get())));
        assertNotNull(RitualsteinBlockEntity.naechsteMitte(WELT, mitte));
        // The package also hands out ritual chalk.
        assertTrue(w.getInventory().contains(new ItemStack(FyrMod.RITUALKREIDE.get())));
    }

}
