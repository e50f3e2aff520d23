package com.norvifen;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.daemonologie.KlonEntity;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelBlockEntity;
import com.norvifen.daemonologie.SpiegelflugEntity;
import com.norvifen.daemonologie.Spiegelwelt;
import com.norvifen.nekromantie.Dienerschaft;
import com.norvifen.nekromantie.SkelettdienerEntity;
import com.norvifen.ritual.Ritualwirkung;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Turning the prefix off means the templates "leer" and "weit" are looked up by those names alone,
 * without the class name in front.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Der Diener traegt, was man ihm gibt, und zerfaellt, wenn seine
     * Zeit um ist.
     */
    @GameTest(template = "leer", timeoutTicks = 100)
    public static void derDienerTraegtWasManIhmGibtUndZerfaellt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer herr = helper.makeMockServerPlayerInLevel();
        ServerPlayer fremder = helper.makeMockServerPlayerInLevel();
        herr.setGameMode(GameType.SURVIVAL);

        BlockPos abs = helper.absolutePos(new BlockPos(2, 2, 2));
        herr.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);

        SkelettdienerEntity diener = Dienerschaft.rufe(level, abs, herr,
                (EntityType) FyrMod.SKELETTDIENER.get());

        // The null check comes first, so the later calls never run on a missing servant. The
        // message covers both cases.
        if (diener == null || !diener.dienst().istHerr(herr)
                || !diener.getMainHandItem().isEmpty()) {
            helper.fail("Der Diener kennt seinen Herrn nicht oder kommt nicht mit leeren Haenden: "
                    + (diener == null ? "kein Diener" : diener.getMainHandItem()));
            return;
        }
        // Er nimmt, was der Herr ihm gibt ...
        herr.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_CHESTPLATE));
        diener.mobInteract(herr, InteractionHand.MAIN_HAND);
        // Handing over must also empty the master's main hand.
        if (!diener.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE)
                || !herr.getMainHandItem().isEmpty()) {
            helper.fail("Der Diener nahm den Eisenpanzer nicht");
            return;
        }
        // ... und tauscht, wenn der Herr ihm einen anderen bringt.
        herr.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEATHER_CHESTPLATE));
        diener.mobInteract(herr, InteractionHand.MAIN_HAND);
        // The returned iron chestplate is looked for anywhere in the inventory, not just in the
        // hand.
        boolean eisenZurueck = herr.getInventory().items.stream()
                .anyMatch(s -> s.is(Items.IRON_CHESTPLATE));
        if (!diener.getItemBySlot(EquipmentSlot.CHEST).is(Items.LEATHER_CHESTPLATE)
                || !eisenZurueck) {
            helper.fail("Beim Wechsel kam der Eisenpanzer nicht zurueck");
            return;
        }

        // Ein Fremder kann ihm nichts geben.
        fremder.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_HELMET));
        diener.mobInteract(fremder, InteractionHand.MAIN_HAND);
        // A stranger's helmet would go into the HEAD slot, so that slot must still be empty.
        if (!diener.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            helper.fail("Der Diener nahm von einem Fremden einen Helm");
            return;
        }

        // Die Restzeit wird verkuerzt; beim Zerfall bleibt der Lederpanzer liegen.
        diener.dienst().setzeRest(2);
        helper.runAfterDelay(6, () -> {
            // The search box is built from the servant's last position, which stays readable after
            // removal.
            boolean liegt = level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(diener.blockPosition()).inflate(3))
                    .stream().anyMatch(e -> e.getItem().is(Items.LEATHER_CHESTPLATE));
            if (!diener.isRemoved()) helper.fail("Der Diener zerfiel nicht, als seine Zeit um war");
            else if (!liegt) helper.fail("Der Lederpanzer blieb beim Zerfall nicht liegen");
            else helper.succeed();
        });
    }

    // --- Spiegel und Spiegelkampf ------------------------------------------

    /** Haengt einen zweihaelftigen Spiegel einer Art in die Struktur. */
    private static BlockPos haengeSpiegel(GameTestHelper helper, BlockPos unten, Block art) {
        helper.setBlock(unten.below(), Blocks.STONE);
        BlockState zustand = art.defaultBlockState().setValue(SpiegelBlock.FACING, Direction.SOUTH);
        // Both halves get FACING SOUTH, and the flight and landing checks later compare against
        // that direction.
        helper.setBlock(unten, zustand.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.LOWER));
        helper.setBlock(unten.above(), zustand.setValue(SpiegelBlock.HAELFTE, DoubleBlockHalf.UPPER));
        // Returns the absolute position because callers query the level directly, not through the
        // helper.
        return helper.absolutePos(unten);
    }

    /**
     * Der Spiegelruf laesst einen Spiegel im Kreis auffliegen und als
     * bewohnten Spiegel wieder landen.
     */
    @GameTest(template = "weit")
    public static void derSpiegelrufBewohntDenSpiegel(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = daemonologe(helper);

        BlockPos mitte = helper.absolutePos(new BlockPos(8, 1, 8));
        // A null result means nothing blocks the ritual. A non-null value is a message naming the
        // obstacle and is used as such further down.
        if (Ritualwirkung.SPIEGELRUF.hindernis(level, mitte, spieler) == null) {
            helper.fail("Ohne Spiegel ist der Spiegelruf kein Hindernis");
            return;
        }
        BlockPos spiegel = haengeSpiegel(helper, new BlockPos(8, 1, 11), FyrMod.SPIEGEL.get());
        if (Ritualwirkung.SPIEGELRUF.hindernis(level, mitte, spieler) != null) {
            helper.fail("Der Spiegel im Kreis gilt als Hindernis");
            return;
        }

        Ritualwirkung.SPIEGELRUF.vollende(level, mitte, spieler, 6);

        List<SpiegelflugEntity> fluege = level.getEntitiesOfClass(SpiegelflugEntity.class,
                new AABB(spiegel).inflate(2));
        // Exactly one flight is expected. Both halves must be air, because lifting off removes the
        // whole two-block mirror.
        if (fluege.size() != 1
                || !level.getBlockState(spiegel).isAir()
                || !level.getBlockState(spiegel.above()).isAir()) {
            helper.fail("Der Spiegel steigt nicht auf: Fluege " + fluege.size()
                    + ", Block " + level.getBlockState(spiegel));
            return;
        }
        if (fluege.get(0).blick() != Direction.SOUTH) {
            helper.fail("Der Flug vergisst die Blickrichtung: " + fluege.get(0).blick());
            return;
        }
        if (!fluege.get(0).mal().equals(mitte)) {
            helper.fail("Der Flug kennt das Mal nicht: " + fluege.get(0).mal() + " statt " + mitte);
            return;
        }
        // Lifting off must not drop the mirror as an item.
        if (!level.getEntitiesOfClass(ItemEntity.class, new AABB(spiegel).inflate(3)).isEmpty()) {
            helper.fail("Beim Abheben faellt ein Gegenstand ab");
            return;
        }

        // Der Flug landet fuer die Probe sofort.
        fluege.get(0).beschleunigeFuerProbe();
        helper.runAfterDelay(3, () -> {
            BlockState unten = level.getBlockState(spiegel);
            BlockState oben = level.getBlockState(spiegel.above());
            if (!unten.is(FyrMod.DAEMONENSPIEGEL.get()) || !oben.is(FyrMod.DAEMONENSPIEGEL.get())
                    || unten.getValue(SpiegelBlock.FACING) != Direction.SOUTH
                    || !SpiegelBlock.istUntere(unten) || SpiegelBlock.istUntere(oben)) {
                helper.fail("Der Spiegel steht nach dem Flug nicht bewohnt in beiden Haelften: "
                        + unten + " / " + oben);
                return;
            }
            BlockEntity found = level.getBlockEntity(spiegel);
            // The owner stored in the block entity is compared with the caster's plain name
            // string.
            if (!(found instanceof SpiegelBlockEntity be) || !spieler.getName().getString().equals(be.besitzer())) {
                helper.fail("Das Schild nennt den Wirkenden nicht");
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Nach dem Sieg wird der Spiegel hohl und behaelt Raum und Namen.
     */
    @GameTest(template = "weit", timeoutTicks = 100, batch = "spiegel")
    public static void derHohleSpiegelBehaeltRaumUndNamen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = daemonologe(helper);
        // The static Spiegelwelt.ersatz is assigned at the start of every test that enters a
        // mirror, before any Spiegelwelt call.
        Spiegelwelt.ersatz = level;

        BlockPos spiegel = haengeSpiegel(helper, new BlockPos(8, 1, 12), FyrMod.DAEMONENSPIEGEL.get());
        for (BlockPos p : new BlockPos[]{spiegel, spiegel.above()}) {
            // Flag 3 both updates neighbours and sends the change to clients. RAUM 3 is written to
            // both halves so that neither half disagrees about the room.
            level.setBlock(p, level.getBlockState(p).setValue(SpiegelBlock.RAUM, 3), 3);
            // The owner name is set only where the half actually carries a SpiegelBlockEntity.
            if (level.getBlockEntity(p) instanceof SpiegelBlockEntity be) be.setzeBesitzer("Robin");
        }
        BlockPos start = helper.absolutePos(new BlockPos(8, 1, 6));
        spieler.setPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);

        if (!Spiegelwelt.betrete(spieler, spiegel)) {
            helper.fail("Der Spiegel zieht nicht hinein");
            return;
        }
        BlockPos raum3 = Spiegelwelt.raumMitte(spieler);
        // The room entered through a mirror with RAUM 3 must be the same centre Spiegelwelt
        // reports for room 3.
        if (!raum3.equals(Spiegelwelt.raumMitte(spieler, 3))) {
            helper.fail("Der Spiegel mit Raum 3 fuehrt nicht in Raum 3");
            return;
        }
        Spiegelwelt.gewonnen(spieler);
        helper.runAfterDelay(3, () -> {
            BlockState unten = level.getBlockState(spiegel);
            if (!unten.is(FyrMod.HOHLSPIEGEL.get()) || unten.getValue(SpiegelBlock.RAUM) != 3) {
                helper.fail("Der hohle Spiegel hat seinen Raum verloren: " + unten);
                return;
            }
            BlockEntity found = level.getBlockEntity(spiegel);
            if (!(found instanceof SpiegelBlockEntity be1) || !"Robin".equals(be1.besitzer())) {
                helper.fail("Der hohle Spiegel hat seinen Namen verloren");
                return;
            }
            // Aufraeumen: keine Kopien, kein Reisender bleibt zurueck.
            level.getEntitiesOfClass(KlonEntity.class, helper.getBounds().inflate(40))
                    .forEach(Entity::discard);
            Spiegelwelt.verlasse(spieler);
            helper.succeed();
        });
    }

    /** Laesst die Spiegelfluege um einen Ort sofort landen. */
    private static void landeSpiegel(GameTestHelper helper, BlockPos um) {
        // Every flight within 3 blocks of the spot lands at once, so this also covers flights near
        // the given position.
        helper.getLevel().getEntitiesOfClass(SpiegelflugEntity.class, new AABB(um).inflate(3))
                .forEach(SpiegelflugEntity::beschleunigeFuerProbe);
    }

    /**
     * Der Spiegel zieht hinein; wer seine Kopie schlaegt, kommt am Eingang
     * heraus und findet beim naechsten Mal keinen Kampf mehr.
     */
    @GameTest(template = "weit", timeoutTicks = 200, batch = "spiegel")
    public static void derSpiegelZiehtHineinUndDerSiegGibtDenRaum(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = daemonologe(helper);
        Spiegelwelt.ersatz = level;

        BlockPos spiegel = haengeSpiegel(helper, new BlockPos(8, 1, 12), FyrMod.DAEMONENSPIEGEL.get());
        BlockPos start = helper.absolutePos(new BlockPos(8, 1, 6));
        spieler.setPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);

        if (!Spiegelwelt.betrete(spieler, spiegel)) {
            helper.fail("Der Spiegel zieht nicht hinein");
            return;
        }
        helper.runAfterDelay(5, () -> {
            if (!Spiegelwelt.istDrinnen(spieler) || !Spiegelwelt.imKampf(spieler)) {
                helper.fail("Der Spieler ist nicht in der Spiegelwelt");
                return;
            }
            // After entering, the player sits in another level than the helper's, so every room
            // check uses this level.
            ServerLevel welt = (ServerLevel) spieler.level();
            BlockPos mitte = Spiegelwelt.raumMitte(spieler);

            // Der Raum: Schattenstein unter der Mitte, Hohlspiegel als
            // Rueckweg, eine Kopie als Gegner.
            if (!welt.getBlockState(mitte.below()).is(FyrMod.SCHATTENSTEIN.get())
                    || !welt.getBlockState(mitte.north(4)).is(FyrMod.HOHLSPIEGEL.get())) {
                helper.fail("Der Raum steht nicht: kein Schattenstein, kein Rueckweg");
                return;
            }
            java.util.List<KlonEntity> kopien = welt.getEntitiesOfClass(KlonEntity.class,
                    new AABB(mitte).inflate(6), k -> k.istSpiegelkampf());
            if (kopien.size() != 1) {
                helper.fail("Keine Kopie im Spiegel: " + kopien.size());
                return;
            }
            // The 1000 damage is meant to kill the copy in one hit, so the win is triggered
            // without fighting.
            kopien.get(0).hurt(welt.damageSources().playerAttack(spieler), 1000.0f);

            helper.runAfterDelay(3, () -> {
                if (!Spiegelwelt.hatGewonnen(spieler) || Spiegelwelt.imKampf(spieler)) {
                    helper.fail("Der Sieg gibt den Raum nicht");
                    return;
                }
                if (!Spiegelwelt.verlasse(spieler)) {
                    helper.fail("Der Rueckweg geht nicht");
                    return;
                }
                // Er kommt am Eingang heraus; beim zweiten Betreten wartet
                // keine Kopie mehr.
                helper.runAfterDelay(5, () -> {
                    // A Manhattan distance of up to 2 blocks from the entry point counts as coming
                    // out where he went in.
                    if (Spiegelwelt.istDrinnen(spieler) || spieler.blockPosition().distManhattan(start) > 2) {
                        helper.fail("Er kommt nicht dort heraus, wo er hineinging: " + spieler.blockPosition());
                        return;
                    }
                    Spiegelwelt.betrete(spieler, spiegel);
                    helper.runAfterDelay(5, () -> {
                        ServerLevel wieder = (ServerLevel) spieler.level();
                        java.util.List<KlonEntity> kopien2 = wieder.getEntitiesOfClass(KlonEntity.class,
                                new AABB(mitte).inflate(6));
                        if (!Spiegelwelt.istDrinnen(spieler) || !kopien2.isEmpty() || Spiegelwelt.imKampf(spieler)) {
                            helper.fail("Beim zweiten Mal wartet wieder eine Kopie");
                            return;
                        }
                        Spiegelwelt.verlasse(spieler);
                        helper.succeed();
                    });
                });
            });
        });
    }

    /**
     * Ein zweiter gerufener Spiegel fuehrt in einen eigenen Raum mit
     * eigenem Kampf.
     */
    @GameTest(template = "weit", timeoutTicks = 200, batch = "spiegel")
    public static void derZweiteSpiegelHatSeinenEigenenKampf(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = daemonologe(helper);
        Spiegelwelt.ersatz = level;

        BlockPos mitte = helper.absolutePos(new BlockPos(8, 1, 8));
        BlockPos erster = haengeSpiegel(helper, new BlockPos(8, 1, 12), FyrMod.SPIEGEL.get());
        Ritualwirkung.SPIEGELRUF.vollende(level, mitte, spieler, 6);
        // The flight spawned by vollende is sped up right away, so the mirror has landed by the
        // tick-3 entry.
        landeSpiegel(helper, erster);

        BlockPos start = helper.absolutePos(new BlockPos(8, 1, 6));
        // A one-element array lets the lambda at tick 3 hand the first room's centre to the check
        // run later. Lambdas cannot assign a plain local.
        BlockPos[] raum0 = new BlockPos[1];
        helper.runAfterDelay(3, () -> {
            spieler.setPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);
            if (!Spiegelwelt.betrete(spieler, erster) || !Spiegelwelt.imKampf(spieler)) {
                helper.fail("Der erste Spiegel fuehrt nicht in einen Kampf: "
                        + level.getBlockState(erster));
                return;
            }
            raum0[0] = Spiegelwelt.raumMitte(spieler);
            Spiegelwelt.gewonnen(spieler);
            Spiegelwelt.verlasse(spieler);
        });

        // Danach wird ein zweiter Spiegel gerufen.
        helper.runAfterDelay(8, () -> {
            BlockPos zweiter = haengeSpiegel(helper, new BlockPos(11, 1, 8), FyrMod.SPIEGEL.get());
            // Leftover copies from the first room are cleared, so the later count of exactly one
            // copy refers only to the second room.
            level.getEntitiesOfClass(KlonEntity.class, helper.getBounds().inflate(40))
                    .forEach(Entity::discard);

            // The second ritual must not be refused just because a mirror was already summoned
            // before.
            String hindernis = Ritualwirkung.SPIEGELRUF.hindernis(level, mitte, spieler);
            if (hindernis != null) {
                helper.fail("Der zweite Ruf wird abgewiesen: " + hindernis);
                return;
            }
            Ritualwirkung.SPIEGELRUF.vollende(level, mitte, spieler, 6);
            landeSpiegel(helper, zweiter);

            helper.runAfterDelay(3, () -> {
                if (!level.getBlockState(zweiter).is(FyrMod.DAEMONENSPIEGEL.get())) {
                    helper.fail("Der zweite Ruf bewohnt den zweiten Spiegel nicht: "
                            + level.getBlockState(zweiter));
                    return;
                }
                spieler.setPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);
                if (!Spiegelwelt.betrete(spieler, zweiter)) {
                    helper.fail("Der zweite Spiegel zieht nicht hinein");
                }
            });

            // This delay is counted from the tick-8 callback, so it runs after the entry scheduled
            // three ticks after that callback.
            helper.runAfterDelay(8, () -> {
                BlockPos raum1 = Spiegelwelt.raumMitte(spieler);
                ServerLevel welt = (ServerLevel) spieler.level();
                var kopien = welt.getEntitiesOfClass(KlonEntity.class,
                        new AABB(raum1).inflate(6), k -> k.istSpiegelkampf());
                // Each mirror must lead to its own room. Equal centres mean both share one room.
                if (raum1.equals(raum0[0])) {
                    helper.fail("Der zweite Spiegel fuehrt in den Raum des ersten: " + raum1);
                    return;
                }
                if (!Spiegelwelt.imKampf(spieler) || kopien.size() != 1) {
                    helper.fail("Im zweiten Raum wartet kein Kampf: Kampf "
                            + Spiegelwelt.imKampf(spieler) + ", Kopien " + kopien.size());
                    return;
                }
                kopien.forEach(Entity::discard);
                Spiegelwelt.verlasse(spieler);
                helper.succeed();
            });
        });
    }

    /**
     * Wer im Spiegel verliert, verliert seine Habe, und der Spiegel in
     * der Welt verschwindet.
     */
    @GameTest(template = "weit", timeoutTicks = 100, batch = "spiegel")
    public static void werImSpiegelStirbtVerliertAlles(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = daemonologe(helper);
        Spiegelwelt.ersatz = level;

        BlockPos spiegel = haengeSpiegel(helper, new BlockPos(3, 1, 12), FyrMod.DAEMONENSPIEGEL.get());
        BlockPos start = helper.absolutePos(new BlockPos(3, 1, 6));
        spieler.setPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);
        spieler.getInventory().add(new ItemStack(Items.DIAMOND, 3));

        Spiegelwelt.betrete(spieler, spiegel);
        helper.runAfterDelay(5, () -> {
            if (!Spiegelwelt.istDrinnen(spieler)) {
                helper.fail("Nicht in der Spiegelwelt");
                return;
            }
            // The loss is triggered directly and checked in the same tick, with no delay.
            Spiegelwelt.verloren(spieler);

            boolean diamant = spieler.getInventory().items.stream()
                    .anyMatch(s -> s.is(net.minecraft.world.item.Items.DIAMOND));
            // Losing must clear the diamonds, remove both mirror halves and leave neither a win
            // nor a running fight.
            if (diamant || !level.getBlockState(spiegel).isAir()
                    || !level.getBlockState(spiegel.above()).isAir()
                    || Spiegelwelt.hatGewonnen(spieler) || Spiegelwelt.imKampf(spieler)) {
                helper.fail("Die Niederlage nimmt nicht alles: Diamant " + diamant
                        + ", Spiegel " + level.getBlockState(spiegel));
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Baut ein Ritualmal mit drei Kreisen, einem Altar und bis zu vier
     * Fokusstaendern mit Gaben; der Spieler steht mit dem Opferdolch in
     * der Mitte.
     */
    private static RitualmalBlockEntity ring7(GameTestHelper helper,
                                              ServerPlayer spieler,
                                              BlockPos mitte,
                                              net.minecraft.world.item.ItemStack... gaben) {
        ServerLevel level = helper.getLevel();
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        maleKreis(helper, mitte, 7);
        // The y value is fixed at 1 whatever the height of mitte. Only the x and z offsets follow
        // the centre.
        stelleAltar(helper, new BlockPos(mitte.getX() + 9, 1, mitte.getZ() - 1));
        BlockPos[] orte = {
                mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0),
                mitte.offset(0, 0, 2), mitte.offset(0, 0, -2)};
        // Only four stand places exist. More gifts fail the test and return null, so callers must
        // not use the result after a failed test.
        if (gaben.length > orte.length) {
            helper.fail("ring7 hat " + orte.length + " Plaetze fuer " + gaben.length + " Gaben");
            return null;
        }
        for (int i = 0; i < gaben.length; i++) {
            helper.setBlock(orte[i].below(), Blocks.STONE);
            helper.setBlock(orte[i], FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            ((FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[i])))
                    .greifeZu(spieler, gaben[i]);
        }
        BlockPos abs = helper.absolutePos(mitte);
        spieler.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack((ItemLike) FyrMod.OPFERDOLCH.get()));
        // This uses the absolute position for the same reason as the stands. The cast relies on
        // the Ritualmal block set above.
        return (RitualmalBlockEntity) level.getBlockEntity(abs);
    }

    private static ServerPlayer daemonologe(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.SURVIVAL);
        spieler.getFoodData().setFoodLevel(10);
        spieler.setData(FyrMod.ATT_RITUALE, true);
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        FyrMod.stillFreischalten(spieler, "daemonologie");
        return spieler;
    }

    /**
     * Zuendet das Mal um Mitternacht des laufenden Tages und stellt danach
     * die alte Tageszeit wieder her.
     */
    private static void zuendeNachts(ServerLevel level,
                                     RitualmalBlockEntity mal,
                                     ServerPlayer wer) {
        long alteZeit = level.getDayTime();
        // Floors the current time to the start of its day, then adds 18000, which the game treats
        // as midnight. For example, 30500 becomes 30500 - 6500 + 18000 = 42000. The day count is
        // kept, so only the time of night changes.
        level.setDayTime(alteZeit - alteZeit % 24000 + 18000);
        // Without this the sky brightness stays at the old time's value, so anything that reads
        // darkness would still see day.
        level.updateSkyBrightness();
        try {
            mal.zuende(level, wer);
        } finally {
            level.setDayTime(alteZeit);
            level.updateSkyBrightness();
        }
    }
}
