/*
 * Drives the Kobold features through the Pruefstand world: luring with Lockrauch and Mondbrot, the
 * pact made in a fyr:pilzring structure, the tamed Vertrauter's goals and services, the
 * Koboldzeichen signs, and death and retrieval at a Steinaltar. Tests set the player's attachments
 * such as ATT_BROT, ATT_VERTRAUEN and ATT_ZEICHEN directly, or build structure starts with
 * start(). They then advance ticks or call interactions and goals directly, and read back
 * attachments, entities and dropped items. Several tests change the day time, so it is saved
 * before each test and restored after it.
 */
package com.norvifen.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvifen.FyrMod;
import com.norvifen.Pruefstand;
import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.norvifen.item.KoboldkreideItem;
import com.norvifen.netzwerk.ZeichenPaket;
import com.norvifen.zeichen.Zeichenart;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Der Kobold: Lockrauch, Pakt, Dienste, Zeichen, Tod und Heimholung. */
class KoboldTest {
    /**
     * Holds the day time captured before each test and written back after it.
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

    /** Lockrauch bei Nacht; das dritte Mondbrot beim sichtbaren Kobold bringt Nadel und Brief. */
    @Test
    void lockrauchBringtDemVertrautenSpielerDieNadel() throws Exception {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos.south(3));
        // entzuende makes it night and lights Lockrauch on a stand at pos, with the player three
        // blocks south facing away from it.
        entzuende(pos, spieler);
        // Both are preset to 2, so the gift below is the third bread and trust then reaches 3.
        spieler.setData(FyrMod.ATT_BROT, 2);
        spieler.setData(FyrMod.ATT_VERTRAUEN, 2);
        // The gift is placed 2 north of the stand only after 600 ticks of burning Lockrauch.
        Pruefstand.ticks(600);
        lege(pos.north(2), new ItemStack(FyrMod.MONDBROT.get()));
        Pruefstand.ticks(21);
        // Within 21 ticks the bread is taken: trust is 3 and ATT_NADEL is set.
        assertEquals(3, spieler.getData(FyrMod.ATT_VERTRAUEN));
        assertTrue(spieler.getData(FyrMod.ATT_NADEL));
        KoboldEntity kobold = um(KoboldEntity.class, pos, 8).get(0);
        // Allows up to 160 ticks for the visitor to leave; afterwards the Nadel and the Brief lie
        // within 6 blocks of pos.
        for (int i = 0; i < 160 && !kobold.isRemoved(); i++) Pruefstand.ticks(1);
        assertTrue(kobold.isRemoved(), "der Besucher verschwindet");
        assertTrue(liegt(pos, FyrMod.KOBOLDNADEL.get()) && liegt(pos, FyrMod.KOBOLDBRIEF.get()));
    }

    /** Der scheue Kobold frisst nur ungesehen, und nur eine Begegnung am Tag. */
    @Test
    void scheuerKoboldFrisstNurUngesehenUndEinmalAmTag() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos.south(3));
        entzuende(pos, spieler);
        Pruefstand.ticks(600);
        ItemEntity brot = lege(pos.north(2), new ItemStack(FyrMod.MONDBROT.get()));
        // Yaw 180 turns the player north, straight at the stand and the bread, and for 60 ticks
        // the bread stays.
        spieler.setYRot(180f);
        Pruefstand.ticks(60);
        assertTrue(brot.isAlive(), "solange der Spieler hinsieht, frisst er nicht");
        // Turned away again with yaw 0, the bread is gone within 50 ticks and ATT_BROT counts 1.
        spieler.setYRot(0f);
        Pruefstand.ticks(50);
        assertFalse(brot.isAlive());
        assertEquals(1, spieler.getData(FyrMod.ATT_BROT));
        // The bread entity is dead, so the one live item within 8 blocks is the reward.
        assertEquals(1, um(ItemEntity.class, pos, 8).size(), "der Lohn liegt an der Stelle der Gabe");
        // A second stand 2 east on the same day, since entzuende keeps the current day; 660 ticks
        // later the second bread is still there and the count is unchanged.
        entzuende(pos.east(2), spieler);
        ItemEntity zweites = lege(pos.east(2).north(2), new ItemStack(FyrMod.MONDBROT.get()));
        Pruefstand.ticks(660);
        assertTrue(zweites.isAlive(), "eine Begegnung am Tag");
        assertEquals(1, spieler.getData(FyrMod.ATT_BROT));
    }

    /** Mondbrot schenkt nur in der Vollmondnacht Nachtsicht. */
    @Test
    void mondbrotSchenktNurBeiVollmondNachtsicht() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz());
        // 24000 + 18000 is the night of day 1. Vanilla takes the moon phase as the day number mod
        // 8 with phase 0 as full moon, so day 1 is not full.
        Pruefstand.welt().setDayTime(24000L + 18000L);
        FyrMod.MONDBROT.get().finishUsingItem(new ItemStack(FyrMod.MONDBROT.get()), Pruefstand.welt(), spieler);
        assertFalse(spieler.hasEffect(MobEffects.NIGHT_VISION), "kein Vollmond");
        // Day 8 gives phase 8 mod 8 = 0, a full moon, but 6000 is midday.
        Pruefstand.welt().setDayTime(8 * 24000L + 6000L);
        FyrMod.MONDBROT.get().finishUsingItem(new ItemStack(FyrMod.MONDBROT.get()), Pruefstand.welt(), spieler);
        assertFalse(spieler.hasEffect(MobEffects.NIGHT_VISION), "Vollmond, aber Tag");
        // In the night of day 8 the bread gives night vision for 1200 ticks.
        Pruefstand.welt().setDayTime(8 * 24000L + 18000L);
        FyrMod.MONDBROT.get().finishUsingItem(new ItemStack(FyrMod.MONDBROT.get()), Pruefstand.welt(), spieler);
        assertEquals(1200, spieler.getEffect(MobEffects.NIGHT_VISION).getDuration());
    }

    /** Außerhalb des Pilzrings verweigert die Nadel; in einem Pilzring (fyr:pilzring) bei Nacht beginnt sie den Pakt, der den Vertrauten bringt. */
    @Test
    void paktImPilzringBringtDenVertrauten() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(FyrMod.KOBOLDNADEL.get()));
        // At night (18000) but without a ring, the needle refuses: no pact, and the needle is
        // kept.
        Pruefstand.welt().setDayTime(18000L);
        Pruefstand.benutze(spieler);
        assertFalse(spieler.getData(FyrMod.ATT_PAKT), "ohne Ring kein Pakt");
        assertEquals(1, spieler.getMainHandItem().getCount());
        // The ring is every position at Chebyshev distance exactly 3 from pos, the border of a 7
        // by 7 square: 49 - 25 = 24 mushrooms.
        List<BlockPos> pilze = BlockPos.betweenClosedStream(pos.offset(-3, 0, -3), pos.offset(3, 0, 3))
                .filter(p -> Math.max(Math.abs(p.getX() - pos.getX()), Math.abs(p.getZ() - pos.getZ())) == 3).map(BlockPos::immutable).toList();
        // Gesetzt wie von der Weltgenerierung, ohne Nachbarn zu prüfen: auf Stein unter freiem Himmel hielte sich kein Pilz.
        pilze.forEach(p -> Pruefstand.welt().setBlock(p, Blocks.RED_MUSHROOM.defaultBlockState(), 2 | 16));
        // With the pilzring start covering pos, the second use begins the pact.
        start("pilzring", pos);
        Pruefstand.benutze(spieler);
        // After 166 ticks the kobold is within 4 blocks, tamed by the player and named from
        // ATT_VERTRAUTER_NAME; the pact flag is set, the needle is used up and every ring mushroom
        // is air.
        Pruefstand.ticks(166);
        KoboldEntity kobold = um(KoboldEntity.class, pos, 4).get(0);
        assertTrue(kobold.isTame() && kobold.isOwnedBy(spieler));
        assertEquals(spieler.getData(FyrMod.ATT_VERTRAUTER_NAME), kobold.getCustomName().getString());
        assertTrue(spieler.getData(FyrMod.ATT_PAKT) && FyrMod.istHexe(spieler));
        assertTrue(spieler.getMainHandItem().isEmpty(), "die Nadel ist verbraucht");
        pilze.forEach(p -> assertTrue(Pruefstand.welt().getBlockState(p).isAir()));
    }

    /** Der Vertraute hat seine Ziele, wählt seinen Besitzer, greift dessen Angreifer an und hat einen Renderer. */
    @Test
    void vertrauterIstMitZielenUndRendererVerbunden() throws Exception {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        KoboldEntity kobold = vertrauter(spieler, pos.east());
        // The helper tames and names the kobold, and erwaehlt then reports the owner's UUID.
        assertEquals(spieler.getUUID(), kobold.erwaehlt().orElseThrow());
        // VoegelTest.ziel looks each goal up by class name, and all four must be found.
        for (String name : List.of("FolgeGoal", "ScherbenwurfGoal", "SchleiersprungGoal", "GabenGoal")) {
            assertNotNull(VoegelTest.ziel(kobold, name));
        }
        Zombie zombie = EntityType.ZOMBIE.create(Pruefstand.welt());
        // A zombie 2 blocks east deals the player a mob hit after one tick.
        zombie.moveTo(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5);
        Pruefstand.welt().addFreshEntity(zombie);
        Pruefstand.ticks(1);
        spieler.hurt(Pruefstand.welt().damageSources().mobAttack(zombie), 1f);
        Pruefstand.ticks(4);
        // Four ticks later the kobold targets the attacker and has damaged it.
        assertEquals(zombie, kobold.getTarget());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "der Vertraute schlägt zu");
        // Renderers are checked by posting RegisterRenderers to the mod bus.
        EntityRenderersEvent.RegisterRenderers renderer = Pruefstand.fyr().getModBus()
                .post(new EntityRenderersEvent.RegisterRenderers());
        assertTrue(renderer.getEntityRenderers().containsKey(FyrMod.KOBOLD.get()));
    }

    /** Milch und Mondbrot heilen den Vertrauten; sitzend nimmt er nichts; auf Befehl setzt er sich und steht wieder auf. */
    @Test
    void milchUndMondbrotHeilenDenVertrauten() throws Exception {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        KoboldEntity kobold = vertrauter(spieler, pos);
        Goal gaben = VoegelTest.ziel(kobold, "GabenGoal");
        // Health is lowered to 20 so that the healing shows.
        kobold.setHealth(20f);
        // The first owner interaction sits the kobold, and while it sits GabenGoal ignores the
        // milk.
        kobold.mobInteract(spieler, InteractionHand.MAIN_HAND);
        ItemEntity milch = lege(pos, new ItemStack(Items.MILK_BUCKET));
        assertFalse(gaben.canUse(), "sitzend nimmt er keine Gaben");
        // The second interaction stands it up, and the goal can start.
        kobold.mobInteract(spieler, InteractionHand.MAIN_HAND);
        assertTrue(gaben.canUse());
        // One tick: the milk heals 4 (20 to 24) and the dropped milk bucket turns into an empty
        // bucket, which is then removed so only the bread lies there.
        Pruefstand.ticks(1);
        assertEquals(24f, kobold.getHealth());
        assertTrue(milch.getItem().is(Items.BUCKET));
        milch.discard();
        lege(pos, new ItemStack(FyrMod.MONDBROT.get()));
        assertTrue(gaben.canUse());
        // Mondbrot heals 8 more, from 24 to 32, and starts a handover.
        Pruefstand.ticks(1);
        assertEquals(32f, kobold.getHealth());
        assertTrue(kobold.uebergibt(), "fürs Mondbrot reicht er eine Zeichennotiz");
        // The kobold is set on the ground before the sit command, and the pose is read after two
        // ticks.
        kobold.setOnGround(true);
        kobold.mobInteract(spieler, InteractionHand.MAIN_HAND);
        Pruefstand.ticks(2);
        assertTrue(kobold.isInSittingPose(), "auf Befehl setzt er sich");
        kobold.mobInteract(spieler, InteractionHand.MAIN_HAND);
        Pruefstand.ticks(2);
        assertFalse(kobold.isInSittingPose(), "und steht wieder auf");
    }

    /** Kreide wird zum Dienst, nach dem Gang liegt Koboldkreide da; abgenutzte Kreide nimmt er nicht. */
    @Test
    void koboldDienstMachtAusKreideKoboldkreide() throws Exception {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        KoboldEntity kobold = vertrauter(spieler, pos);
        Goal gaben = VoegelTest.ziel(kobold, "GabenGoal");
        ItemStack alt = new ItemStack(FyrMod.KREIDE.get());
        // Damage value 1 marks used chalk, for which GabenGoal will not start.
        alt.setDamageValue(1);
        ItemEntity abgenutzt = lege(pos, alt);
        assertFalse(gaben.canUse(), "abgenutzte Kreide nimmt er nicht");
        abgenutzt.discard();
        lege(pos, new ItemStack(FyrMod.KREIDE.get()));
        assertTrue(gaben.canUse());
        // A single direct tick takes the fresh chalk: the kobold is removed and the player's
        // ATT_KOBOLDGANG runs.
        gaben.tick();
        assertTrue(kobold.isRemoved(), "er geht fort");
        assertTrue(spieler.getData(FyrMod.ATT_KOBOLDGANG).laeuft());
        // Five ticks short of DIENST_DAUER nothing has arrived. Ten ticks later, five past it, the
        // Koboldkreide is in the inventory and an owned kobold is back within 4 blocks.
        Pruefstand.ticks(KoboldEntity.DIENST_DAUER - 5);
        assertEquals(0, spieler.getInventory().countItem(FyrMod.KOBOLDKREIDE.get()), "noch nicht fällig");
        Pruefstand.ticks(10);
        assertEquals(1, spieler.getInventory().countItem(FyrMod.KOBOLDKREIDE.get()), "vor ihr abgelegt, hebt sie sie auf");
        assertTrue(um(KoboldEntity.class, pos, 4).get(0).isOwnedBy(spieler));
    }

    /** Die Zeichennotiz lehrt das nächste Zeichen und vergeht; wer alle kann, behält sie. */
    @Test
    void zeichennotizLehrtDasNaechsteZeichen() {
        ServerPlayer spieler = Pruefstand.spieler(Pruefstand.platz(), new ItemStack(FyrMod.ZEICHENNOTIZ.get()));
        // Using the note raises ATT_ZEICHEN to 1, grants zeichen_koch and consumes the note.
        Pruefstand.benutze(spieler);
        assertEquals(1, spieler.getData(FyrMod.ATT_ZEICHEN));
        assertTrue(FyrMod.hatErreicht(spieler, "zeichen_koch"));
        assertTrue(spieler.getMainHandItem().isEmpty());
        // With the count at the number of Zeichenart values, every sign is known and the note
        // stays in hand.
        spieler.setData(FyrMod.ATT_ZEICHEN, Zeichenart.values().length);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.ZEICHENNOTIZ.get()));
        Pruefstand.benutze(spieler);
        assertEquals(1, spieler.getMainHandItem().getCount(), "alles gelernt: die Notiz bleibt");
    }

    /** Wahl vom Rad (Zeichenpaket), dann malen; Ungelerntes lässt sich weder wählen noch malen. */
    @Test
    void koboldkreideMaltDasGewaehlteZeichen() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(FyrMod.KOBOLDKREIDE.get()));
        // With 3 signs learnt, selecting index 4 is ignored and the selection stays KOCH.
        spieler.setData(FyrMod.ATT_ZEICHEN, 3);
        Pruefstand.empfange(new ZeichenPaket(4), spieler);
        assertEquals(Zeichenart.KOCH, KoboldkreideItem.gewaehlt(spieler.getMainHandItem()), "Licht ist nicht gelernt");
        // Index 2 is accepted; clicking the block below pos paints SAMMEL on pos and costs the
        // chalk one point of durability.
        Pruefstand.empfange(new ZeichenPaket(2), spieler);
        Pruefstand.klicke(spieler, pos.below());
        assertEquals(Zeichenart.SAMMEL, Pruefstand.welt().getBlockState(pos).getValue(KoboldzeichenBlock.ART));
        assertEquals(1, spieler.getMainHandItem().getDamageValue());
        // Once the count is lowered to 2, index 2 no longer paints, and the second click leaves
        // air.
        spieler.setData(FyrMod.ATT_ZEICHEN, 2);
        Pruefstand.klicke(spieler, pos.east().below());
        assertTrue(Pruefstand.welt().getBlockState(pos.east()).isAir(), "vergessen: kein Zeichen");
    }

    /** Wurf schleudert, Fessel bindet (nicht gleich nach einem Wurf), beide vergehen; Sammel zieht heran und verglimmt; Licht leuchtet. */
    @Test
    void koboldzeichenWirken() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        // Each sign is placed directly, and entityInside is called by hand instead of walking the
        // player in.
        zeichen(pos, Zeichenart.WURF);
        Pruefstand.welt().getBlockState(pos).entityInside(Pruefstand.welt(), pos, spieler);
        // WURF sets the upward speed to exactly 1.25 and disappears.
        assertEquals(1.25, spieler.getDeltaMovement().y);
        assertTrue(Pruefstand.welt().getBlockState(pos).isAir());
        BlockPos fessel = pos.east(2);
        zeichen(fessel, Zeichenart.FESSEL);
        Pruefstand.welt().getBlockState(fessel).entityInside(Pruefstand.welt(), fessel, spieler);
        // Right after a throw FESSEL does nothing; 10 ticks later it gives slowness at amplifier 6
        // and jump strength 0, and it is used up.
        assertFalse(spieler.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "eben erst geworfen: eine halbe Sekunde Sperre");
        Pruefstand.ticks(10);
        Pruefstand.welt().getBlockState(fessel).entityInside(Pruefstand.welt(), fessel, spieler);
        assertEquals(6, spieler.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(0.0, spieler.getAttributeValue(Attributes.JUMP_STRENGTH), "gefesselt springt es nicht");
        assertTrue(Pruefstand.welt().getBlockState(fessel).isAir());
        BlockPos sammel = pos.west(2);
        zeichen(sammel, Zeichenart.SAMMEL);
        // A stick 3 west of SAMMEL gains eastward speed, toward the sign, within one tick.
        ItemEntity fund = lege(sammel.west(3), new ItemStack(Items.STICK));
        Pruefstand.ticks(1);
        assertTrue(fund.getDeltaMovement().x > 0, "das Sammelzeichen zieht die Gabe heran");
        // The clock jumps 48000 ticks, two full days, and the sign is gone after the next tick.
        Pruefstand.welt().setDayTime(Pruefstand.welt().getDayTime() + 48000L);
        Pruefstand.ticks(1);
        assertTrue(Pruefstand.welt().getBlockState(sammel).isAir(), "nach zwei Tagen verglimmt es");
        BlockPos licht = pos.north(2);
        zeichen(licht, Zeichenart.LICHT);
        Pruefstand.ticks(20);
        // LICHT gives a light emission of 14 after 20 ticks.
        assertEquals(14, Pruefstand.welt().getBlockState(licht).getLightEmission(Pruefstand.welt(), licht));
        BlockPos koch = pos.south(2);
        zeichen(koch, Zeichenart.KOCH);
        ItemEntity brot = lege(koch, new ItemStack(Items.BREAD));
        Pruefstand.ticks(20);
        // KOCH leaves the single bread alone.
        assertEquals(1, brot.getItem().getCount(), "ohne Ofenrezept bleibt das Essen liegen");
    }

    /** Der tote Vertraute lässt eine Träne; der Pakt ist gelöst, sein Name gemerkt. */
    @Test
    void toterVertrauterHinterlaesstEineTraene() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        spieler.setData(FyrMod.ATT_PAKT, true);
        spieler.setData(FyrMod.ATT_NADEL, true);
        spieler.setData(FyrMod.ATT_VERTRAUEN, 5);
        KoboldEntity kobold = vertrauter(spieler, pos.east());
        // 100 generic damage kills the kobold.
        kobold.hurt(Pruefstand.welt().damageSources().generic(), 100f);
        // Its death drops a Koboldtraene, clears pact, needle and trust, keeps the name Mokk set
        // by the helper, and grants heimholung.
        assertTrue(liegt(pos, FyrMod.KOBOLDTRAENE.get()));
        assertFalse(spieler.getData(FyrMod.ATT_PAKT) || spieler.getData(FyrMod.ATT_NADEL));
        assertEquals(0, spieler.getData(FyrMod.ATT_VERTRAUEN));
        assertEquals("Mokk", spieler.getData(FyrMod.ATT_VERTRAUTER_NAME));
        assertTrue(FyrMod.hatErreicht(spieler, "heimholung"));
    }

    /** Die Widerrufrune holt den eigenen Vertrauten heran oder bindet mit einer Träne einen neuen. */
    @Test
    void widerrufHoltOderBindetDenVertrauten() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos, new ItemStack(FyrMod.WIDERRUF.get()));
        // A plain player gets no kobold from the rune, and an operator without a tear in the off
        // hand gets none either.
        Pruefstand.benutze(spieler);
        assertTrue(um(KoboldEntity.class, pos, 4).isEmpty(), "nur Kreative und Operatoren");
        Pruefstand.server().getPlayerList().op(spieler.getGameProfile());
        Pruefstand.benutze(spieler);
        assertTrue(um(KoboldEntity.class, pos, 4).isEmpty(), "ohne Träne in der Zweithand");
        // With the tear in the off hand, a new tamed kobold appears and the pact flag is set.
        spieler.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FyrMod.KOBOLDTRAENE.get()));
        Pruefstand.benutze(spieler);
        KoboldEntity neu = um(KoboldEntity.class, pos, 4).get(0);
        assertTrue(neu.isOwnedBy(spieler) && spieler.getData(FyrMod.ATT_PAKT));
        // Moved 150 blocks away, the next use pulls it within 2 blocks (squared distance under 4)
        // instead of binding another, so one kobold remains.
        neu.moveTo(pos.getX() + 150, pos.getY(), pos.getZ());
        Pruefstand.benutze(spieler);
        assertTrue(neu.distanceToSqr(spieler) < 4.0, "der ferne Vertraute wird herangeholt");
        assertEquals(1, um(KoboldEntity.class, pos, 4).size());
    }

    /** Träne und vier Scherben am Steinaltar holen den Vertrauten heim; nur der Tränenherr legt Scherben. */
    @Test
    void heimholungAmSteinaltar() {
        BlockPos pos = Pruefstand.platz();
        Pruefstand.welt().setBlock(pos, FyrMod.STEINALTAR.get().defaultBlockState(), 3);
        ServerPlayer spieler = Pruefstand.spieler(pos.east(2), new ItemStack(FyrMod.KOBOLDTRAENE.get()));
        spieler.setData(FyrMod.ATT_VERTRAUTER_NAME, "Zilpo");
        // Before the circle exists, the altar refuses the tear and the player keeps it.
        Pruefstand.klicke(spieler, pos);
        SteinaltarBlockEntity altar = (SteinaltarBlockEntity) Pruefstand.welt().getBlockEntity(pos);
        assertTrue(altar.traene().isEmpty(), "außerhalb des Steinkreises nimmt der Altar keine Träne");
        assertEquals(1, spieler.getMainHandItem().getCount());
        // With a steinkreis start covering pos, the tear is accepted.
        start("steinkreis", pos);
        Pruefstand.klicke(spieler, pos);
        assertTrue(altar.traene().is(FyrMod.KOBOLDTRAENE.get()));
        ServerPlayer fremder = Pruefstand.spieler(pos.west(2), new ItemStack(Items.AMETHYST_SHARD, 4));
        // Another player's four shards are refused.
        Pruefstand.klicke(fremder, pos);
        assertEquals(0, altar.scherbenzahl(), "ein Fremder legt keine Scherbe");
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.AMETHYST_SHARD, 5));
        // Five clicks with five shards leave one, so the altar takes exactly four.
        for (int i = 0; i < 5; i++) Pruefstand.klicke(spieler, pos);
        assertEquals(1, spieler.getMainHandItem().getCount(), "genau vier Scherben");
        // HEIMHOLUNG + 1 ticks later a kobold within 3 blocks is owned by the player, named Zilpo
        // from ATT_VERTRAUTER_NAME, and the pact is back.
        Pruefstand.ticks(SteinaltarBlockEntity.HEIMHOLUNG + 1);
        KoboldEntity kobold = um(KoboldEntity.class, pos, 3).get(0);
        assertTrue(kobold.isOwnedBy(spieler));
        assertEquals("Zilpo", kobold.getCustomName().getString());
        assertTrue(spieler.getData(FyrMod.ATT_PAKT));
    }

    /** Außerhalb des Kreises reicht der Vertraute nichts; seine Übergabe legt den Brief vor die Hexe. */
    @Test
    void steinkreisbriefKommtNurImKreisUndWirdUebergeben() {
        BlockPos pos = Pruefstand.platz();
        ServerPlayer spieler = Pruefstand.spieler(pos);
        // The kobold stands 3 east, and 40 ticks outside any circle bring no handover.
        KoboldEntity kobold = vertrauter(spieler, pos.east(3));
        Pruefstand.ticks(40);
        assertFalse(kobold.uebergibt(), "außerhalb des Steinkreises kein Brief");
        // Once a steinkreis start covers pos, 40 ticks start the handover; 100 ticks later it is
        // done and the letter is in the inventory.
        start("steinkreis", pos);
        Pruefstand.ticks(40);
        assertTrue(kobold.uebergibt(), "im Steinkreis reicht er den Brief");
        Pruefstand.ticks(100);
        assertFalse(kobold.uebergibt());
        assertEquals(1, spieler.getInventory().countItem(FyrMod.STEINKREISBRIEF.get()), "vor ihr abgelegt, hebt sie ihn auf");
    }

    // ---- Hilfen ----

    /** Wie die Weltgenerierung: ein Start der Struktur fyr:name, dessen Stück den Platz umfasst. */
    private static void start(String name, BlockPos pos) {
        // The structure is looked up by its fyr id in the world's registry; registryOrThrow fails
        // if the structure registry is absent.
        Structure art = Pruefstand.welt().registryAccess().registryOrThrow(Registries.STRUCTURE).get(FyrMod.id(name));
        // Uses one piece whose box spans 4 blocks each way in x and z and runs from 1 below to 2
        // above pos, 9 by 4 by 9 blocks.
        Pruefstand.welt().structureManager().setStartForStructure(art, new StructureStart(List.of(new StructurePiece(
                new BoundingBox(pos.getX() - 4, pos.getY() - 1, pos.getZ() - 4, pos.getX() + 4, pos.getY() + 2, pos.getZ() + 4)))));
    }

    /** Der Spieler legt Lockrauch auf einen neuen Ständer und zündet ihn an; es ist Nacht, er schaut nach Süden. */
    private static void entzuende(BlockPos pos, ServerPlayer spieler) {
        // Keeps the current day and sets the time of day to 14000, so 30000 becomes 24000 + 14000
        // = 38000.
        Pruefstand.welt().setDayTime(Pruefstand.welt().getDayTime() / 24000L * 24000L + 14000L);
        // A fresh stand replaces whatever was there; Lockrauch goes on with one click and is lit
        // with flint and steel by a second.
        Pruefstand.welt().setBlock(pos, FyrMod.RAEUCHERSTAENDER.get().defaultBlockState(), 3);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.LOCKRAUCH.get()));
        Pruefstand.klicke(spieler, pos);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        Pruefstand.klicke(spieler, pos);
        // The hand is emptied, and yaw 0 turns the player to face south, away from a stand to its
        // north.
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        spieler.setYRot(0f);
    }

    private static KoboldEntity vertrauter(ServerPlayer spieler, BlockPos wo) {
        // The kobold is tamed and named Mokk before it joins the world, so tests start with an
        // owned Vertrauter.
        KoboldEntity kobold = FyrMod.KOBOLD.get().create(Pruefstand.welt());
        kobold.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        kobold.tame(spieler);
        kobold.setCustomName(net.minecraft.network.chat.Component.literal("Mokk"));
        Pruefstand.welt().addFreshEntity(kobold);
        return kobold;
    }

    private static void zeichen(BlockPos pos, Zeichenart art) {
        Pruefstand.welt().setBlock(pos, FyrMod.KOBOLDZEICHEN.get().defaultBlockState().setValue(KoboldzeichenBlock.ART, art), 3);
    }

    private static ItemEntity lege(BlockPos wo, ItemStack stack) {
        // The item is placed centred on the block, at its floor.
        ItemEntity item = new ItemEntity(Pruefstand.welt(), wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5, stack);
        Pruefstand.welt().addFreshEntity(item);
        return item;
    }

    private static boolean liegt(BlockPos pos, Item item) {
        // True if any live item entity of that kind lies within 6 blocks.
        return um(ItemEntity.class, pos, 6).stream().anyMatch(e -> e.isAlive() && e.getItem().is(item));
    }

    private static <T extends Entity> List<T> um(Class<T> art, BlockPos pos, double weite) {
        // Returns only live entities inside the block's box grown by weite in every direction.
        return Pruefstand.welt().getEntitiesOfClass(art, new AABB(pos).inflate(weite), Entity::isAlive);
    }
}
