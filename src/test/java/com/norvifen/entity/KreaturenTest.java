/*
 * Tests the witch-hunter, the seer and the night loot by driving a live server world through the
 * Pruefstand helpers: platz gives a spot, spieler a player there, welt the server level and ticks
 * advances the server. Most tests put their entities at a position taken from platz(), but they
 * share one world, so anything they leave behind stays in it. Player state such as the last hunter
 * day or the empty-hunt counter is set through data attachments before each check. The helper
 * erschlage kills creatures with seeded randomness and gathers whatever they drop, so loot rates
 * can be counted.
 */
package com.norvifen.entity;

import static com.norvifen.Pruefstand.platz;
import static com.norvifen.Pruefstand.spieler;
import static com.norvifen.Pruefstand.welt;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.beute.Nachtbeute;
import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Hexenjäger, Seher und die Beute der Nacht. */
class KreaturenTest {

    /** Eine Hexenart wie die des Spiels, für die erschlagenen Hexen. */
    private static final EntityType<Witch> HEXE = EntityType.Builder.<Witch>of(Witch::new, MobCategory.MONSTER)
            .sized(0.6F, 1.95F).build("witch");

    /** Der Jäger kommt nur nachts zu einer Hexe, höchstens alle drei Tage. */
    @Test
    void jaegerKommtNurNachtsZurHexeUndNichtZuOft() {
        ServerPlayer spieler = spieler(platz());
        // Integer division gives the day index, and one more day plus 18000 ticks lands on the
        // next midnight; e.g. day time 30000 gives (1 + 1) * 24000 + 18000 = 66000.
        long nacht = (welt().getDayTime() / 24000L + 1) * 24000L + 18000L;
        welt().setDayTime(nacht);
        // The day index passed to darfKommen; in the example 66000 / 24000 = 2.
        long heute = nacht / 24000L;
        // The player has not unlocked koboldpakt yet, so they do not count as a witch and no
        // hunter may come.
        assertFalse(Jaegerwache.darfKommen(spieler, heute), "keine Hexe");

        FyrMod.schalteFrei(spieler, "koboldpakt");
        assertTrue(Jaegerwache.darfKommen(spieler, heute));
        spieler.setData(FyrMod.ATT_JAEGER_TAG, heute - Jaegerwache.RUHETAGE + 1);
        assertFalse(Jaegerwache.darfKommen(spieler, heute), "zu kurz nach dem letzten Trupp");
        spieler.setData(FyrMod.ATT_JAEGER_TAG, heute - Jaegerwache.RUHETAGE);
        assertTrue(Jaegerwache.darfKommen(spieler, heute));
        // A creative-mode player is refused even with a valid night and rest period.
        spieler.setGameMode(GameType.CREATIVE);
        assertFalse(Jaegerwache.darfKommen(spieler, heute));
        spieler.setGameMode(GameType.SURVIVAL);
        // Twelve thousand ticks past midnight is 6000 into the following day, which is daytime;
        // hence the day index moves to heute + 1.
        welt().setDayTime(nacht + 12000L);
        assertFalse(Jaegerwache.darfKommen(spieler, heute + 1), "bei Tag");
    }

    /** Der Trupp wächst mit dem Fortschritt und erscheint 30–40 Blöcke weg auf festem Boden; nahe bei der Hexe schießt er, Silber etwa jeder fünfte Bolzen. */
    @Test
    void truppWaechstUndErscheintInDerFerne() {
        ServerLevel welt = welt();
        BlockPos pos = platz();
        ServerPlayer hexe = spieler(pos);
        FyrMod.schalteFrei(hexe, "koboldpakt");
        // Each unlocked milestone raises the troop by one: koboldpakt gives 1, lektion_2 gives 2,
        // ritualmagie gives 3.
        assertEquals(1, HexenjaegerEntity.truppGroesse(hexe));
        FyrMod.schalteFrei(hexe, "lektion_2");
        assertEquals(2, HexenjaegerEntity.truppGroesse(hexe));
        FyrMod.schalteFrei(hexe, "ritualmagie");
        assertEquals(3, HexenjaegerEntity.truppGroesse(hexe));

        // Ohne Boden in der Ferne kommt keiner.
        assertEquals(0, HexenjaegerEntity.rufeTrupp(welt, hexe));
        // Lays a ring of stone one block below the player, between radius 28 and 42, so solid
        // ground exists around the 30 to 40 block spawn band with some margin.
        for (int dx = -42; dx <= 42; dx++) {
            for (int dz = -42; dz <= 42; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r >= 28 && r <= 42) welt.setBlock(pos.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        // The return value is the number of hunters actually placed, which matches the troop size
        // of 3.
        assertEquals(3, HexenjaegerEntity.rufeTrupp(welt, hexe));
        List<HexenjaegerEntity> trupp = welt.getEntitiesOfClass(HexenjaegerEntity.class, new AABB(pos).inflate(45));
        assertEquals(3, trupp.size());
        for (HexenjaegerEntity jaeger : trupp) {
            // Passing the hunter's own Y measures only horizontal distance, so the height of the
            // spawn ground does not enter.
            double weit = Math.sqrt(jaeger.distanceToSqr(hexe.getX(), jaeger.getY(), hexe.getZ()));
            assertTrue(weit >= 28.5 && weit <= 41.5, "Abstand " + weit);
            assertSame(hexe, jaeger.getTarget());
            assertTrue(jaeger.istBeute(hexe));
        }
        // Sechs Blöcke vor ihr spannt einer die Armbrust und schießt; etwa jeder fünfte Bolzen ist aus Silber.
        HexenjaegerEntity schuetze = trupp.get(0);
        // Six blocks east puts the shooter close enough for the ranged attack.
        schuetze.moveTo(hexe.getX() + 6, hexe.getY(), hexe.getZ());
        boolean gespannt = false;
        // Runs at most 100 ticks and stops as soon as the witch loses health; gespannt is ORed so
        // charging on any single tick counts.
        for (int i = 0; i < 100 && hexe.getHealth() == hexe.getMaxHealth(); i++) {
            Pruefstand.ticks(1);
            gespannt |= schuetze.isChargingCrossbow();
        }
        assertTrue(gespannt, "er spannt");
        assertTrue(hexe.getHealth() < hexe.getMaxHealth(), "der Bolzen trifft");
        // Calls the ranged attack directly 200 times without ticking, so the bolts have not moved
        // and all sit within a block of the shooter when counted.
        for (int i = 0; i < 200; i++) schuetze.performRangedAttack(hexe, 1f);
        List<AbstractArrow> bolzen = welt.getEntitiesOfClass(AbstractArrow.class, schuetze.getBoundingBox().inflate(1));
        long silbern = bolzen.stream().filter(b -> b.getData(FyrMod.ATT_SILBERN)).count();
        assertEquals(200, bolzen.size());
        // At one in five the expectation is 40 of 200; the band 20 to 65 leaves room for random
        // spread.
        assertTrue(silbern >= 20 && silbern <= 65, silbern + " von 200 aus Silber");
        // Removes the bolts so they do not linger in the shared world.
        bolzen.forEach(AbstractArrow::discard);
    }

    /** Im Lager handelt der Jäger Silber gegen Smaragde, nicht mit Hexen, und verfolgt nur, wer ihm dort nahe kommt. */
    @Test
    void jaegerHandeltSilberImLager() {
        BlockPos pos = platz();
        ServerPlayer kaeufer = spieler(pos.east());
        ServerPlayer zweiter = spieler(pos.west());
        // This player becomes a witch through koboldpakt and must be refused as a trading partner.
        ServerPlayer hexe = spieler(pos.north());
        FyrMod.schalteFrei(hexe, "koboldpakt");
        HexenjaegerEntity jaeger = FyrMod.HEXENJAEGER.get().create(welt());
        jaeger.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        welt().addFreshEntity(jaeger);

        // Outside the camp an interaction starts no trade.
        jaeger.mobInteract(kaeufer, MAIN_HAND);
        assertNull(jaeger.getTradingPlayer(), "außerhalb des Lagers handelt er nicht");
        jaeger.setImLager(true);
        jaeger.mobInteract(hexe, MAIN_HAND);
        assertNull(jaeger.getTradingPlayer(), "nicht mit Hexen");
        assertTrue(jaeger.mobInteract(kaeufer, MAIN_HAND).consumesAction());
        assertSame(kaeufer, jaeger.getTradingPlayer());
        // While the buyer is trading, a second player cannot take over the hunter.
        jaeger.mobInteract(zweiter, MAIN_HAND);
        assertSame(kaeufer, jaeger.getTradingPlayer());

        // The first offer takes a silver ingot and gives an emerald.
        MerchantOffer barren = jaeger.getOffers().get(0);
        assertTrue(barren.getCostA().is(FyrMod.SILBERBARREN.get()));
        assertTrue(barren.getResult().is(Items.EMERALD));

        // Im Lager bleibt er: eine Hexe, die ihn 20 Blöcke vom Lager trifft, lässt er, eine 5 Blöcke weg nicht.
        BlockPos lager = platz();
        HexenjaegerEntity wache = FyrMod.HEXENJAEGER.get().create(welt());
        wache.moveTo(lager.getX() + 0.5, lager.getY(), lager.getZ() + 0.5);
        welt().addFreshEntity(wache);
        wache.setImLager(true);
        // One tick runs before the hits, after the guard has joined and been put in camp.
        Pruefstand.ticks(1);
        // The same guard is hit from 20 blocks first, then from 5; only the near attacker may
        // become its target.
        for (int weit : new int[] {20, 5}) {
            Witch hexe2 = HEXE.create(welt());
            hexe2.moveTo(lager.getX() + 0.5 + weit, lager.getY(), lager.getZ() + 0.5);
            welt().addFreshEntity(hexe2);
            // mobAttack names hexe2 as the attacker, which is what the guard may retaliate
            // against.
            wache.hurt(welt().damageSources().mobAttack(hexe2), 1f);
            Pruefstand.ticks(2);
            assertSame(weit == 5 ? hexe2 : null, wache.getTarget(), weit + " Blöcke weg");
        }
    }

    /** Der Seher schenkt das Buch einmal, dann nur gegen Smaragd; er hat keinen Beruf; im Dorf ersetzt er einen Dorfbewohner. */
    @Test
    void seherSchenktDasBuchUndVerkauftAbschriften() {
        BlockPos pos = platz();
        // The guest holds two emeralds in the main hand, which lets the test see whether a book
        // was paid for.
        ServerPlayer gast = spieler(pos.east(), new ItemStack(Items.EMERALD, 2));
        SeherEntity seher = FyrMod.SEHER.get().create(welt());
        seher.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        welt().addFreshEntity(seher);

        // The first interaction grants volksbrauch and a book without taking an emerald.
        seher.mobInteract(gast, MAIN_HAND);
        assertTrue(FyrMod.hatErreicht(gast, "volksbrauch"));
        assertEquals(1, gast.getInventory().countItem(FyrMod.BUCH_VOLKSBRAUCH.get()));
        assertEquals(2, gast.getMainHandItem().getCount(), "das erste Buch ist geschenkt");
        // The second book costs exactly one emerald.
        seher.mobInteract(gast, MAIN_HAND);
        assertEquals(2, gast.getInventory().countItem(FyrMod.BUCH_VOLKSBRAUCH.get()));
        assertEquals(1, gast.getMainHandItem().getCount());
        // With dirt in hand instead of emeralds no further book is handed out.
        gast.setItemInHand(MAIN_HAND, new ItemStack(Items.DIRT));
        seher.mobInteract(gast, MAIN_HAND);
        assertEquals(2, gast.getInventory().countItem(FyrMod.BUCH_VOLKSBRAUCH.get()));

        // Setting a profession has no effect on the seer; it stays NONE.
        seher.setVillagerData(seher.getVillagerData().setProfession(VillagerProfession.FARMER));
        assertSame(VillagerProfession.NONE, seher.getVillagerData().getProfession());
        // Außerhalb eines Dorfs bleibt ein Dorfbewohner, was er ist.
        Villager bauer = EntityType.VILLAGER.create(welt());
        bauer.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);
        // Without a village meeting point the villager is added normally.
        assertTrue(welt().addFreshEntity(bauer));
        // Im Dorf (eine Glocke ist sein Treffpunkt) und ohne Seher nah tritt ein Seher an seine Stelle.
        seher.discard();
        welt().setBlock(pos.west(3), Blocks.BELL.defaultBlockState(), 3);
        Villager zweiter = EntityType.VILLAGER.create(welt());
        zweiter.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5);
        // With a bell three blocks away the villager is refused, because a seer replaces it.
        assertFalse(welt().addFreshEntity(zweiter));
        // Der Seher tritt erst nach dem Beitreten hinzu, zwischen zwei Ticks des Servers.
        Pruefstand.ticks(1);
        // After one tick exactly one seer stands within four blocks.
        assertEquals(1, welt().getEntitiesOfClass(SeherEntity.class, new AABB(pos).inflate(4)).size());
    }

    /** Nachtbeute nur vom Spieler erschlagen, je Art ihr Stück, mit dem Dolch öfter. */
    @Test
    void nachtbeuteNachArtWaffeUndPluenderung() {
        // The asserted values fit 0.025 times looting level plus one, doubled with the witch
        // dagger; at level 6 the value reaches the cap HOECHSTENS.
        assertEquals(0.025f, Nachtbeute.chance(0), 1e-6);
        assertEquals(0.1f, Nachtbeute.chance(3), 1e-6);
        assertEquals(0.2f, Nachtbeute.chance(new ItemStack(FyrMod.HEXENDOLCH.get()), 3), 1e-6);
        assertEquals(Nachtbeute.HOECHSTENS, Nachtbeute.chance(new ItemStack(FyrMod.HEXENDOLCH.get()), 6), 1e-6);

        BlockPos pos = platz();
        ServerPlayer jaeger = spieler(pos);
        DamageSource vomSpieler = welt().damageSources().playerAttack(jaeger);
        // Generic damage gives no night loot even over 400 zombies, and a pig killed by the player
        // drops none either.
        assertEquals(0, erschlage(EntityType.ZOMBIE, pos, welt().damageSources().generic(), 400, 1).size());
        assertEquals(0, erschlage(EntityType.PIG, pos, vomSpieler, 400, 1).size());

        // Both skeleton runs use seed 2, so the dice match and only the weapon differs; expected
        // counts are about 50 without and 100 with the dagger out of 2000.
        List<ItemStack> ohne = erschlage(EntityType.SKELETON, pos, vomSpieler, 2000, 2);
        jaeger.setItemInHand(MAIN_HAND, new ItemStack(FyrMod.HEXENDOLCH.get()));
        List<ItemStack> mitDolch = erschlage(EntityType.SKELETON, pos, vomSpieler, 2000, 2);
        assertTrue(ohne.stream().allMatch(s -> s.is(FyrMod.RUNENKNOCHEN.get())));
        assertTrue(ohne.size() > 20 && ohne.size() < 85, "ohne Dolch: " + ohne.size());
        assertTrue(mitDolch.size() > 65 && mitDolch.size() < 140, "mit Dolch: " + mitDolch.size());
    }

    /** Hexenherz nach Waffe, Plünderung und leeren Jagden; ein Herz setzt den Zähler zurück. */
    @Test
    void hexenherzWirdMitJederLeerenJagdWahrscheinlicher() {
        ItemStack dolch = new ItemStack(FyrMod.HEXENDOLCH.get());
        // Chance from weapon, looting level and empty hunts: 0.05 bare, 0.44 with dagger, looting
        // 3 and ten empty hunts, 0.9 with forty.
        assertEquals(0.05f, FyrMod.hexenherzChanceMitJagd(ItemStack.EMPTY, 0, 0), 1e-6);
        assertEquals(0.44f, FyrMod.hexenherzChanceMitJagd(dolch, 3, 10), 1e-6);
        assertEquals(0.9f, FyrMod.hexenherzChanceMitJagd(dolch, 3, 40), 1e-6);

        BlockPos pos = platz();
        ServerPlayer jaeger = spieler(pos);
        DamageSource vomSpieler = welt().damageSources().playerAttack(jaeger);
        // The counter starts at 5 so that kills not made by the player can be seen to leave it
        // untouched.
        jaeger.setData(FyrMod.ATT_HERZ_JAGD, 5);
        erschlage(HEXE, pos, welt().damageSources().generic(), 20, 1);
        assertEquals(5, jaeger.getData(FyrMod.ATT_HERZ_JAGD), "nur vom Spieler erschlagene Hexen zählen");

        jaeger.setData(FyrMod.ATT_HERZ_JAGD, 0);
        int herzen = 0;
        // Each kill either drops a heart and resets the counter to 0, or drops none and raises it
        // by one.
        for (int i = 0; i < 200; i++) {
            int vorher = jaeger.getData(FyrMod.ATT_HERZ_JAGD);
            boolean herz = erschlage(HEXE, pos, vomSpieler, 1, i).stream().anyMatch(s -> s.is(FyrMod.HEXENHERZ.get()));
            assertEquals(herz ? 0 : vorher + 1, jaeger.getData(FyrMod.ATT_HERZ_JAGD));
            if (herz) herzen++;
        }
        assertTrue(herzen > 10, "Herzen: " + herzen);

        // Plünderung an der Waffe zählt mit: beim gleichen Würfel fallen mehr Herzen.
        ItemStack gepluendert = dolch.copy();
        gepluendert.enchant(welt().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING), 3);
        // Index 0 counts the plain dagger, index 1 the dagger with looting 3.
        int[] gefunden = new int[2];
        for (int w = 0; w < 2; w++) {
            jaeger.setItemInHand(MAIN_HAND, w == 0 ? dolch : gepluendert);
            for (int i = 0; i < 100; i++) {
                // The counter is reset before every kill and seeds 1000 + i repeat in both passes,
                // so looting is the only difference; every picked-up stack is counted.
                jaeger.setData(FyrMod.ATT_HERZ_JAGD, 0);
                gefunden[w] += erschlage(HEXE, pos, vomSpieler, 1, 1000 + i).size();
            }
        }
        assertTrue(gefunden[0] < gefunden[1], "Dolch ohne und mit Plünderung: " + gefunden[0] + ", " + gefunden[1]);
    }

    /** Erschlägt Wesen mit festem Würfel; gibt die Beute, die liegen bleibt. */
    private static List<ItemStack> erschlage(EntityType<? extends LivingEntity> art, BlockPos wo, DamageSource quelle,
                                             int anzahl, long saat) {
        List<ItemStack> beute = new ArrayList<>();
        // One seeded generator hands each creature its own seed, so a run with the same saat
        // repeats its drops.
        SplittableRandom wuerfel = new SplittableRandom(saat);
        for (int i = 0; i < anzahl; i++) {
            LivingEntity wesen = art.create(welt());
            wesen.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
            // The creature's random is seeded before it joins the world and dies, so its loot
            // rolls follow from saat.
            wesen.getRandom().setSeed(wuerfel.nextLong());
            welt().addFreshEntity(wesen);
            // A thousand damage kills any of the creatures used here in one hit.
            wesen.hurt(quelle, 1000);
            // Picks up every item within two blocks and discards it, so the next kill does not
            // count old drops again.
            for (ItemEntity e : welt().getEntitiesOfClass(ItemEntity.class, new AABB(wo).inflate(2))) {
                beute.add(e.getItem());
                e.discard();
            }
        }
        return beute;
    }

}
