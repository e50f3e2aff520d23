/*
 * Checks the Fae and the stone altar: a Fae is summoned with FaeEntity.rufe, the test waits out
 * its 185-tick appearance, then drives interaction, the lesson packets, the fight and the book
 * handoff. Server-to-client packets are read back from PacketDistributor.sent() and replayed with
 * Pruefstand.empfange, while client answers are sent in as FaePaket. Lesson progress lives in the
 * player's ATT_LEKTION data. Day time is shared by all tests, so each test saves it before it runs
 * and sets it back afterwards.
 */
package com.norvifen.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.norvifen.client.FaeGespraech;
import com.norvifen.client.Koboldaugen;
import com.norvifen.netzwerk.AugenPaket;
import com.norvifen.netzwerk.FaeOeffnenPaket;
import com.norvifen.netzwerk.FaePaket;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Die Fae und der Steinaltar. */
class FaeTest {
    /**
     * Holds the world's day time from before the test, for stelleDieZeitZurueck to restore.
     */
    private long tagzeit;

    @BeforeEach
    void merkeDieZeit() {
        tagzeit = Pruefstand.welt().getDayTime();
    }

    /** Die Tageszeit gehört allen Tests: wer sie verstellt, stellt sie zurück. */
    @AfterEach
    void stelleDieZeitZurueck() {
        Pruefstand.welt().setDayTime(tagzeit);
    }

    /** Das Hexenherz braucht Wissen und den Steinkreis; verweigert kostet es nichts. */
    @Test
    void hexenherzBrauchtWissenUndSteinkreis() {
        BlockPos pos = altar();
        ServerPlayer spieler = Pruefstand.spieler(pos.east(2), new ItemStack(FyrMod.HEXENHERZ.get()));
        // 18000 is midnight in the day cycle.
        Pruefstand.welt().setDayTime(18000L);
        SteinaltarBlockEntity altar = (SteinaltarBlockEntity) Pruefstand.welt().getBlockEntity(pos);
        // The first click fails because the player does not yet have the stone-circle knowledge.
        Pruefstand.klicke(spieler, pos);
        assertTrue(altar.gabe().isEmpty(), "ohne Steinkreiswissen");
        FyrMod.schalteFrei(spieler, "steinkreis_wissen");
        Pruefstand.klicke(spieler, pos);
        // Even with the knowledge unlocked it fails, because only the altar stands here and no
        // stone circle.
        assertTrue(altar.gabe().isEmpty(), "außerhalb des Steinkreises");
        // Both refusals leave the heart in hand with its count still 1.
        assertEquals(1, spieler.getMainHandItem().getCount());
    }

    /** Ein FaeOeffnenPaket öffnet das FaeGespraech; die Antwort (FaePaket) erteilt Lektion 0 mit dem Fae-Buch. */
    @Test
    void faeLehrtUeberDasGespraech() {
        BlockPos pos = altar();
        ServerPlayer spieler = Pruefstand.spieler(pos.east(2));
        FaeEntity fae = FaeEntity.rufe(Pruefstand.welt(), spieler, pos, 0);
        // During the appearance any interaction returns PASS.
        assertEquals(InteractionResult.PASS, fae.mobInteract(spieler, InteractionHand.MAIN_HAND), "noch im Auftritt");
        // 185 ticks is long enough for the appearance to end; erschienen waits the same.
        Pruefstand.ticks(185);
        ServerPlayer fremder = Pruefstand.spieler(pos.west(2));
        // Another player is turned away with FAIL, and only the summoner gets CONSUME.
        assertEquals(InteractionResult.FAIL, fae.mobInteract(fremder, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.CONSUME, fae.mobInteract(spieler, InteractionHand.MAIN_HAND));
        // The most recent sent packet is the one the interaction just produced.
        PacketDistributor.Sent gesendet = PacketDistributor.sent().get(PacketDistributor.sent().size() - 1);
        assertEquals(spieler, gesendet.target());
        assertEquals(new FaeOeffnenPaket(fae.getId(), 0), gesendet.payload());
        // Clearing the screen first ensures the assertion below sees a screen opened by this
        // packet.
        Minecraft.getInstance().setScreen(null);
        Pruefstand.empfange(gesendet.payload(), spieler);
        assertInstanceOf(FaeGespraech.class, Minecraft.getInstance().screen);
        // Answering true accepts the lesson, which raises ATT_LEKTION from 0 to 1 and hands over
        // the Fae book.
        Pruefstand.empfange(new FaePaket(fae.getId(), true), spieler);
        assertEquals(1, spieler.getData(FyrMod.ATT_LEKTION));
        assertTrue(FyrMod.hatErreicht(spieler, "lektion_0"));
        assertTrue(spieler.getInventory().hasAnyMatching(s -> s.is(FyrMod.BUCH_FAE.get())));
        assertTrue(fae.isRemoved(), "nach der Lektion geht sie");
    }

    /** Nur eine nahe Antwort zählt; wer ablehnt, wird verabschiedet und lernt nichts. */
    @Test
    void faeAntwortZaehltNurVonNah() {
        BlockPos pos = altar();
        ServerPlayer spieler = Pruefstand.spieler(pos.east(2));
        FaeEntity fae = erschienen(spieler, pos, 0);
        // Twenty blocks away the accepting answer is ignored and the lesson stays at 0.
        spieler.moveTo(pos.getX() + 20.5, pos.getY(), pos.getZ());
        Pruefstand.empfange(new FaePaket(fae.getId(), true), spieler);
        assertEquals(0, spieler.getData(FyrMod.ATT_LEKTION), "zu weit weg");
        spieler.moveTo(pos.getX() + 2.5, pos.getY(), pos.getZ());
        // From close by, false declines: the Fae leaves and the lesson stays at 0.
        Pruefstand.empfange(new FaePaket(fae.getId(), false), spieler);
        assertTrue(fae.isRemoved());
        assertEquals(0, spieler.getData(FyrMod.ATT_LEKTION));
    }

    /** Die letzte Lektion fordert den ernsten Kampf; die Zornige unterrichtet nicht mehr. */
    @Test
    void letzteLektionFordertDenKampf() {
        BlockPos pos = altar();
        ServerPlayer spieler = Pruefstand.spieler(pos.east(2));
        // Lesson 3 is the last one, and accepting it starts the serious fight.
        FaeEntity fae = erschienen(spieler, pos, 3);
        Pruefstand.empfange(new FaePaket(fae.getId(), true), spieler);
        assertTrue(fae.erzuernt() && fae.meintEsErnst());
        // In the serious fight she has 70 maximum health, and the lesson counter already reads 4.
        assertEquals(70f, fae.getMaxHealth());
        assertEquals(4, spieler.getData(FyrMod.ATT_LEKTION));
        assertEquals(InteractionResult.PASS, fae.mobInteract(spieler, InteractionHand.MAIN_HAND));
        // The counter is set back to 3 to show that unterrichte changes nothing while she is
        // angry.
        spieler.setData(FyrMod.ATT_LEKTION, 3);
        fae.unterrichte(spieler);
        assertEquals(3, spieler.getData(FyrMod.ATT_LEKTION), "zornig lehrt sie nichts");
    }

    /** Die im ernsten Kampf besiegte Fae schickt ihr Buch zum Altar; früher erschlagen lässt sie nur Staub. */
    @Test
    void besiegteFaeSchicktIhrBuchZumAltar() {
        BlockPos pos = altar();
        ServerPlayer spieler = Pruefstand.spieler(pos.east(2));
        SteinaltarBlockEntity altar = (SteinaltarBlockEntity) Pruefstand.welt().getBlockEntity(pos);
        FaeEntity frueh = erschienen(spieler, pos, 0);
        // 200 damage kills an early Fae, which only drops Faestaub and leaves the altar's book
        // slot empty.
        frueh.hurt(Pruefstand.welt().damageSources().playerAttack(spieler), 200f);
        assertTrue(altar.buch().isEmpty());
        assertTrue(um(ItemEntity.class, pos).stream().anyMatch(e -> e.getItem().is(FyrMod.FAESTAUB.get())));
        FaeEntity ernst = erschienen(spieler, pos, 3);
        // unterrichte starts the serious fight, so this kill sends the scroll to the altar.
        ernst.unterrichte(spieler);
        ernst.hurt(Pruefstand.welt().damageSources().playerAttack(spieler), 200f);
        assertTrue(ernst.isRemoved());
        assertTrue(altar.buch().is(FyrMod.SCHRIFTROLLE.get()));
    }

    /** Nur der Sieger nimmt das Buch vom Altar, und erst wenn es gelandet ist. */
    @Test
    void nurDerSiegerNimmtDasBuch() {
        BlockPos pos = altar();
        ServerPlayer sieger = Pruefstand.spieler(pos.east(2));
        ServerPlayer fremder = Pruefstand.spieler(pos.west(2));
        SteinaltarBlockEntity altar = (SteinaltarBlockEntity) Pruefstand.welt().getBlockEntity(pos);
        // The book starts three blocks above the altar and has to fly down first.
        altar.empfangeBuch(sieger, Vec3.atCenterOf(pos.above(3)));
        Pruefstand.klicke(sieger, pos);
        assertFalse(altar.buch().isEmpty(), "noch im Flug");
        // After 70 ticks the book has landed and can be taken.
        Pruefstand.ticks(70);
        Pruefstand.klicke(fremder, pos);
        assertFalse(altar.buch().isEmpty(), "nicht deins");
        Pruefstand.klicke(sieger, pos);
        assertTrue(altar.buch().isEmpty());
        assertTrue(sieger.getInventory().hasAnyMatching(s -> s.is(FyrMod.SCHRIFTROLLE.get())));
    }

    /** Treffer der ernsten Fae legen bisweilen eine Verwünschung; die gewöhnlich zornige nie. */
    @Test
    void ernsteFaeVerwuenscht() {
        BlockPos pos = altar();
        ServerPlayer spieler = Pruefstand.spieler(pos.east(2));
        FaeEntity zornig = erschienen(spieler, pos, 0);
        // erzuerne(false) makes her angry without the serious fight.
        zornig.erzuerne(false);
        // treffe restores the player's health after each hit, so 300 hits never kill.
        for (int i = 0; i < 300; i++) treffe(spieler, zornig);
        assertTrue(spieler.getActiveEffects().isEmpty(), "nur im ernsten Kampf");
        zornig.discard();
        FaeEntity ernst = erschienen(spieler, pos, 3);
        ernst.erzuerne(true);
        for (int i = 0; i < 300; i++) treffe(spieler, ernst);
        long flueche = List.of(FyrMod.PECH, FyrMod.TAUBE_ZUNGE, FyrMod.RUTSCHIGE_HAENDE).stream()
                .filter(w -> spieler.hasEffect(w) && spieler.getEffect(w).getDuration() == 72_000).count();
        // At 5 % per hit, the chance of no curse in 300 hits is 0.95^300, about 2 in 10 million.
        assertTrue(flueche >= 1, "in 300 Treffern zu 5 % fällt mindestens eine Verwünschung");
    }

    /** Lektion 1 setzt die Koboldaugen ein; dauernder Schleierblick, und der Client erfährt davon. */
    @Test
    void koboldaugenGebenDauerndenSchleierblick() {
        BlockPos pos = altar();
        ServerPlayer spieler = Pruefstand.spieler(pos.east(2));
        FaeEntity fae = erschienen(spieler, pos, 1);
        Pruefstand.empfange(new FaePaket(fae.getId(), true), spieler);
        assertTrue(spieler.getData(FyrMod.ATT_AUGEN));
        // Blindness comes along with the eyes.
        assertTrue(spieler.hasEffect(MobEffects.BLINDNESS), "der Preis");
        // reduce keeps the last matching packet, which is the latest AugenPaket sent to this
        // player.
        AugenPaket augen = (AugenPaket) PacketDistributor.sent().stream()
                .filter(s -> s.target() == spieler && s.payload() instanceof AugenPaket).reduce((a, b) -> b).orElseThrow().payload();
        // Replaying the packet on the client marks this player as wearing the eyes there.
        Pruefstand.empfange(augen, spieler);
        assertTrue(Koboldaugen.traegt(spieler.getUUID()));
        Pruefstand.ticks(40);
        // After 40 ticks the eyes have given Schleierblick with infinite duration.
        assertTrue(spieler.getEffect(FyrMod.SCHLEIERBLICK).isInfiniteDuration());
        spieler.removeEffect(FyrMod.SCHLEIERBLICK);
        Pruefstand.ticks(40);
        // The eyes restore the removed Schleierblick within 40 ticks.
        assertTrue(spieler.hasEffect(FyrMod.SCHLEIERBLICK), "die Augen bleiben offen");
    }

    // ---- Hilfen ----

    private static BlockPos altar() {
        // Places the altar on the shared test spot and returns its position.
        BlockPos pos = Pruefstand.platz();
        Pruefstand.welt().setBlock(pos, FyrMod.STEINALTAR.get().defaultBlockState(), 3);
        return pos;
    }

    /** Eine gerufene Fae nach ihrem Auftritt. */
    private static FaeEntity erschienen(ServerPlayer spieler, BlockPos altar, int lektion) {
        // The lesson number is stored before summoning, so it matches the lesson passed to rufe.
        spieler.setData(FyrMod.ATT_LEKTION, lektion);
        FaeEntity fae = FaeEntity.rufe(Pruefstand.welt(), spieler, altar, lektion);
        Pruefstand.ticks(185);
        return fae;
    }

    private static void treffe(ServerPlayer spieler, FaeEntity fae) {
        // Each hit deals 5 damage as a mob attack by the Fae, and the health is then reset to
        // full.
        spieler.hurt(Pruefstand.welt().damageSources().mobAttack(fae), 5f);
        spieler.setHealth(spieler.getMaxHealth());
    }

    private static <T extends Entity> List<T> um(Class<T> art, BlockPos pos) {
        // Finds living entities of the given class within 6 blocks of the position, for example
        // dropped items.
        return Pruefstand.welt().getEntitiesOfClass(art, new AABB(pos).inflate(6), Entity::isAlive);
    }

}
