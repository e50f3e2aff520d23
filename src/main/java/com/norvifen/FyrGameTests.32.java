package com.norvifen;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.Fluchwirkungen;
import com.norvifen.daemonologie.Flueche;
import com.norvifen.entity.RabeEntity;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.ritual.Ritualwirkung;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Ein Creeper in einem Ring reifer Alraunen wird durch das Mutandis zu drei Creeplingen.
     *  Danach laeuft ein Creepling zu einer Kuh und platzt dort, ohne den Boden aufzureissen. */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void dieCreeplingeLaufenUndPlatzen(GameTestHelper helper) {
        var level = helper.getLevel();
        var wer = helper.makeMockServerPlayerInLevel();
        wer.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        wer.getFoodData().setFoodLevel(10);
        // Alle Lehren freischalten.
        FyrMod.stillFreischalten(wer, "ritualmagie");
        FyrMod.stillFreischalten(wer, "daemonologie");
        for (var lehre : com.norvifen.daemonologie.MorvathEntity.Lehre.values()) {
            FyrMod.stillFreischalten(wer, lehre.advancement());
        }

        // Der Creeper steht in einem Ring reifer Alraunen auf Farmland.
        var mitte = new BlockPos(3, 1, 3);
        var abs = helper.absolutePos(mitte);
        wer.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() - 2.5);
        wer.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND,
                new ItemStack(FyrMod.OPFERDOLCH.get()));

        for (var p : com.norvifen.daemonologie.Mutation.ringUm(mitte)) {
            helper.setBlock(p.below(), Blocks.FARMLAND);
            helper.setBlock(p, FyrMod.ALRAUNE.get().defaultBlockState()
                    .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.AGE_3, 3));
        }

        var creeper = helper.spawn(EntityType.CREEPER, mitte);
        // Without AI the creeper neither moves out of the ring nor explodes before the
        // transformation.
        creeper.setNoAi(true);

        var mutandis = new ItemStack(FyrMod.METARIS_MUTANDIS.get());
        if (!com.norvifen.daemonologie.MetarisMutandisItem.wandle(level, wer, creeper, mutandis)) {
            helper.fail("Der Creeper in den Alraunen wandelt sich nicht");
            return;
        }
        var handvoll = wer.getInventory().items.stream()
                .filter(s -> s.is(FyrMod.CREEPLING.get())).mapToInt(ItemStack::getCount).sum();
        // The transformation must put exactly three creeplings into the inventory and also remove
        // the creeper.
        if (handvoll != 3 || !creeper.isRemoved()) {
            helper.fail("Aus dem Creeper wurden " + handvoll + " Creeplinge statt drei");
            return;
        }

        // Ein Creepling soll zur Kuh auf dem Stein laufen und dort platzen.
        var knapp = helper.absolutePos(new BlockPos(3, 1, 8));
        // The block below the cow is what the last check inspects. It must still be solid after
        // the blast.
        helper.setBlock(new BlockPos(11, 0, 8), Blocks.STONE);
        var kuh = helper.spawn(EntityType.COW, new BlockPos(11, 1, 8));
        // Without AI the cow stays on the stone, so the target and the blast point stay fixed.
        kuh.setNoAi(true);

        var biest = new com.norvifen.daemonologie.CreeplingEntity(FyrMod.CREEPLING_WESEN.get(), level);
        biest.moveTo(knapp.getX() + 0.5, knapp.getY(), knapp.getZ() + 0.5, 0, 0);
        biest.setzePflanzer(wer);
        level.addFreshEntity(biest);
        float kuhLeben = kuh.getHealth();

        // 7 * 20 = 140 ticks, which fits inside the timeout of 200. The creepling starts at (3, 1,
        // 8) and the cow stands at (11, 1, 8), eight blocks further along x.
        helper.runAfterDelay(7 * 20L, () -> {
            if (!biest.isRemoved()) {
                helper.fail("Der Creepling ist nach sieben Sekunden nicht geplatzt: "
                        + biest.position().subtract(kuh.position()).length());
                return;
            }
            // Passes if the cow lost health or died. It fails only if the cow is alive and at full
            // health.
            if (kuh.getHealth() >= kuhLeben && kuh.isAlive()) {
                helper.fail("Der Creepling platzte, aber die Kuh merkte nichts");
                return;
            }
            if (level.getBlockState(helper.absolutePos(new BlockPos(11, 0, 8))).isSolid()) {
                helper.succeed();
            } else {
                helper.fail("Der Creepling riss ein Loch in den Boden");
            }
        });
    }

    @GameTest(template = "weit", timeoutTicks = 100)
    public static void derWahnsinnSchicktTrugbilder(GameTestHelper helper) {
        var level = helper.getLevel();
        var opfer = helper.makeMockServerPlayerInLevel();
        var anderer = helper.makeMockServerPlayerInLevel();
        opfer.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        var mitte = helper.absolutePos(new BlockPos(8, 1, 8));
        opfer.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);

        var bild = Fluchwirkungen.trugbild(level, opfer);
        if (bild == null) {
            helper.fail("Kein Platz fuer ein Trugbild");
            return;
        }
        // Das Trugbild ist dem Opfer sichtbar, allen anderen Spielern nicht.
        if (!bild.isInvisibleTo(anderer) || bild.isInvisibleTo(opfer)) {
            helper.fail("Das Trugbild zeigt sich dem Falschen");
            return;
        }

        // Erreicht das Trugbild sein Opfer, verpufft es ohne Schaden.
        float leben = opfer.getHealth();
        bild.doHurtTarget(opfer);
        if (opfer.getHealth() != leben || !bild.isRemoved()) {
            helper.fail("Das Trugbild tut weh oder bleibt, wenn es ihn erreicht");
            return;
        }
        // Ein Schlag auf ein Trugbild laesst es verpuffen.
        var zweites = Fluchwirkungen.trugbild(level, opfer);
        zweites.hurt(level.damageSources().playerAttack(opfer), 1f);
        if (!zweites.isRemoved()) {
            helper.fail("Der Schlag laesst das Trugbild nicht verpuffen");
        } else {
            helper.succeed();
        }
    }

    /**
     * Gets its own batch because day time is shared by the whole level. The night and morning
     * jumps here would otherwise change the light for tests running alongside.
     */
    @GameTest(template = "weit", timeoutTicks = 100, batch = "ebenbild")
    public static void dasEbenbildKommtInDerNachtUndGehtAmTag(GameTestHelper helper) {
        var level = helper.getLevel();
        var opfer = helper.makeMockServerPlayerInLevel();
        opfer.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        opfer.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        var mitte = helper.absolutePos(new BlockPos(8, 1, 8));
        opfer.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);

        long uhr = level.getDayTime();
        // Jumps to tick 14000 of the next day, which is night. With uhr 5000 this gives (0 + 1) *
        // 24000 + 14000 = 38000. The result is always later than uhr, so the clock never runs
        // backwards.
        level.setDayTime((uhr / 24000L + 1) * 24000L + 14000L);

        var klon = Fluchwirkungen.ebenbild(level, opfer);
        // haut() yields an Optional, so it is compared against Optional.of and not against the
        // bare UUID.
        if (klon == null || !klon.haut().equals(Optional.of(opfer.getUUID()))
                || !klon.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE)) {
            helper.fail("Das Ebenbild traegt nicht sein Gesicht und seinen Panzer");
            return;
        }

        klon.moveTo(opfer.getX() + 3, opfer.getY(), opfer.getZ(), 0, 0);
        // Order matters. First wait until the double targets its victim during the night. Twenty
        // ticks later, switch to morning. Then wait until it is removed.
        helper.startSequence()
                .thenWaitUntil(() -> {
                    if (klon.isRemoved()) throw new GameTestAssertException("Das Ebenbild geht schon in der Nacht");
                    if (klon.getTarget() != opfer) throw new GameTestAssertException("Das Ebenbild will nicht ihn: " + klon.getTarget());
                })
                .thenExecuteAfter(20, () -> {
                    if (klon.isRemoved()) throw new GameTestAssertException("Das Ebenbild geht schon in der Nacht");
                    // Jumps to tick 1000 of the following day, which is morning. From 38020 this
                    // gives (1 + 1) * 24000 + 1000 = 49000.
                    level.setDayTime((level.getDayTime() / 24000L + 1) * 24000L + 1000L);
                })
                .thenWaitUntil(() -> {
                    if (!klon.isRemoved()) throw new GameTestAssertException("Das Ebenbild bleibt am Morgen");
                })
                .thenSucceed();
    }

    @GameTest(template = "weit", timeoutTicks = 100)
    public static void dieKraehenKommenUndLassenNichts(GameTestHelper helper) {
        var level = helper.getLevel();
        var opfer = helper.makeMockServerPlayerInLevel();
        var mitte = helper.absolutePos(new BlockPos(8, 1, 8));
        opfer.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);

        int gekommen = Fluchwirkungen.schwarm(level, opfer);
        var raben = level.getEntitiesOfClass(RabeEntity.class, new AABB(mitte).inflate(16),
                RabeEntity::istSchwarm);
        // A summoned swarm must contain 3 to 6 ravens. Every one of them must be found within 16
        // blocks.
        if (gekommen < 3 || gekommen > 6 || raben.size() != gekommen) {
            helper.fail("Der Schwarm ist " + raben.size() + " gross, gerufen " + gekommen);
            return;
        }
        var rabe = raben.get(0);
        // Der Schwarmrabe hetzt das Opfer und laesst sich nicht zaehmen.
        if (rabe.zustand() != RabeEntity.Zustand.HETZT || rabe.getTarget() != opfer
                || rabe.isFood(new ItemStack(Items.PUMPKIN_SEEDS))) {
            helper.fail("Der Schwarmrabe hetzt nicht, oder er liesse sich zaehmen");
            return;
        }
        // 100 damage is meant to kill the raven outright.
        rabe.hurt(level.damageSources().playerAttack(opfer), 100f);
        // Three ticks give the death and any drops time to appear before items within 20 blocks
        // are searched.
        helper.runAfterDelay(3, () -> {
            boolean feder = !level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                    new AABB(mitte).inflate(20), e -> e.getItem().is(FyrMod.RABENFEDER.get())).isEmpty();
            if (!rabe.isRemoved() && rabe.isAlive()) {
                helper.fail("Der Schwarmrabe stirbt nicht");
            } else if (feder) {
                helper.fail("Ein Schwarmrabe liess eine Feder");
            } else {
                helper.succeed();
            }
        });
    }

    @GameTest(template = "leer")
    public static void hungerUndSchwereHaengenAmVerfluchten(GameTestHelper helper) {
        var opfer = helper.makeMockServerPlayerInLevel();
        Flueche.belege(opfer, Fluch.HUNGER);
        opfer.getFoodData().setFoodLevel(15);
        Fluchwirkungen.nachDemEssen(opfer, new ItemStack(Items.BREAD));
        // nachDemEssen is called without actually eating the bread. The food level therefore only
        // changes by what the curse takes: 15 down to 12.
        if (opfer.getFoodData().getFoodLevel() != 12) {
            helper.fail("Nach dem Brot bleiben " + opfer.getFoodData().getFoodLevel() + " statt 12");
            return;
        }

        // Checked before SCHWERE is laid, so the positive check below cannot pass merely because
        // haengtSchwere is always true.
        if (Fluchwirkungen.haengtSchwere(opfer)) {
            helper.fail("Die Schwere haengt ohne Fluch");
            return;
        }
        Flueche.belege(opfer, Fluch.SCHWERE);
        if (!Fluchwirkungen.haengtSchwere(opfer)) {
            helper.fail("Die Schwere haengt nicht am Sprung");
            return;
        }

        Flueche.loese(opfer);
        // loese must remove every curse. HUNGER and SCHWERE were both laid, so alle must come back
        // empty.
        if (Fluchwirkungen.haengtSchwere(opfer) || !Flueche.alle(opfer).isEmpty()) {
            helper.fail("Der Fluchbruch nimmt die Schwere nicht mit");
        } else {
            helper.succeed();
        }
    }

    /** Eine Nadel ohne Spur haelt den Fluch auf; mit Spur trifft er genau den, den die Nadel
     *  meint, und der Fluchbruch loest ihn wieder. */
    @GameTest(template = "weit", timeoutTicks = 100)
    public static void derFluchTrifftUndDerBruchLoestIhn(GameTestHelper helper) {
        var level = helper.getLevel();
        var wirker = helper.makeMockServerPlayerInLevel();
        var opfer = helper.makeMockServerPlayerInLevel();
        var mitte = new BlockPos(7, 1, 7);
        var absMitte = helper.absolutePos(mitte);

        // Der Fokusstaender steht zwei Bloecke neben der Mitte auf Stein.
        var stand = mitte.offset(2, 0, 0);
        helper.setBlock(stand.below(), Blocks.STONE);
        helper.setBlock(stand, FyrMod.FOKUSSTAENDER.get().defaultBlockState());
        var staender = (com.norvifen.block.entity.FokusstaenderBlockEntity)
                level.getBlockEntity(helper.absolutePos(stand));

        // Eine Nadel ohne Spur ist ein Hindernis ...
        staender.greifeZu(wirker, new ItemStack(FyrMod.SEELENRUNE.get()));
        if (Ritualwirkung.FLUCH_WAHNSINN.hindernis(level, absMitte, wirker) == null) {
            helper.fail("Eine Nadel ohne Spur ist kein Hindernis");
            return;
        }

        // ... eine mit Spur nicht, und der Fluch trifft den, auf den sie gebunden ist.
        var nadel = new ItemStack(FyrMod.SEELENRUNE.get());
        SpurnadelItem.bindeSpur(nadel, opfer.getUUID(), opfer.getGameProfile().getName());
        // An empty hand first takes the unbound needle out of the stand. The bound needle then
        // goes into an empty stand.
        staender.greifeZu(wirker, ItemStack.EMPTY);
        staender.greifeZu(wirker, nadel);
        if (Ritualwirkung.FLUCH_WAHNSINN.hindernis(level, absMitte, wirker) != null) {
            helper.fail("Die gebundene Nadel gilt als Hindernis");
            return;
        }
        Ritualwirkung.FLUCH_WAHNSINN.vollende(level, absMitte, wirker, 6);
        if (!Flueche.traegt(opfer, Fluch.WAHNSINN) || Flueche.traegt(wirker, Fluch.WAHNSINN)) {
            helper.fail("Der Fluch traf nicht den, den die Nadel meint");
            return;
        }

        // Der Fluchbruch in der Mitte loest ihn wieder.
        opfer.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        Ritualwirkung.FLUCHBRUCH.vollende(level, absMitte, wirker, 6);
        if (Flueche.traegt(opfer, Fluch.WAHNSINN)) {
            helper.fail("Der Fluchbruch nahm den Fluch nicht");
        } else {
            helper.succeed();
        }
    }

    /** Der Diener wendet sich nicht gegen seinen Herrn, wohl aber gegen den, der den Herrn schlug. */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void derDienerSchlaegtWasDenHerrnSchlaegt(GameTestHelper helper) {
        var level = helper.getLevel();
        var herr = helper.makeMockServerPlayerInLevel();
        herr.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        var abs = helper.absolutePos(new BlockPos(1, 1, 1));
        herr.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);

        var diener = com.norvifen.nekromantie.Dienerschaft.rufe(level, abs.east(2), herr, FyrMod.ZOMBIEDIENER.get());
        var zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(14, 1, 14));
        // Without AI the zombie never attacks by itself, so the only hit is the one set below.
        zombie.setNoAi(true);
        if (diener == null) {
            helper.fail("Kein Diener");
            return;
        }

        // Ein Schlag des Herrn macht ihn nicht zum Ziel; ein Zombie, der den Herrn schlaegt, schon.
        helper.runAfterDelay(5, () -> diener.setLastHurtByMob(herr));
        helper.runAfterDelay(35, () -> {
            if (diener.getTarget() != null) {
                helper.fail("Der Diener wendet sich gegen seinen Herrn: " + diener.getTarget());
                return;
            }
            // Now the zombie hits the master. The servant then has another 30 ticks to turn on the
            // zombie, 65 in all, within the timeout of 200.
            herr.setLastHurtByMob(zombie);
            helper.runAfterDelay(30, () -> {
                if (diener.getTarget() != zombie) {
                    helper.fail("Der Diener nimmt sich nicht den Zombie vor, der den Herrn schlug: "
                            + diener.getTarget());
                } else {
                    helper.succeed();
                }
            });
        });
    }

    /** Der Diener nimmt sich kein Ziel von selbst, auch wenn der Herr einen Zombie schlug
     *  oder der Zombie ihn selbst traf. */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void derDienerTutNichtsVonSelbst(GameTestHelper helper) {
        var level = helper.getLevel();
        var herr = helper.makeMockServerPlayerInLevel();
        herr.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        var abs = helper.absolutePos(new BlockPos(4, 0, 4));
        herr.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);

        var diener = com.norvifen.nekromantie.Dienerschaft.rufe(level, abs.east(2), herr, FyrMod.SKELETTDIENER.get());
        var zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(7, 0, 4));
        zombie.setNoAi(true);
        if (diener == null) {
            helper.fail("Kein Diener");
            return;
        }

        // Sets both a blow from the master and a hit on the servant. Neither may give the servant
        // a target in the 55 ticks up to the check.
        helper.runAfterDelay(5, () -> {
            herr.setLastHurtMob(zombie);
            diener.setLastHurtByMob(zombie);
        });
        helper.runAfterDelay(60, () -> {
            if (diener.getTarget() != null) {
                helper.fail("Der Diener nimmt sich von selbst ein Ziel: " + diener.getTarget());
            } else {
                helper.succeed();
            }
        });
    }

    /** Diener ohne Helm brennen in der Sonne, ein Skelett mit Helm nicht. */
    @GameTest(template = "weit", timeoutTicks = 100)
    public static void dieSonneVerbrenntDienerOhneHelm(GameTestHelper helper) {
        var level = helper.getLevel();
        var herr = helper.makeMockServerPlayerInLevel();
        herr.setPos(helper.absolutePos(new BlockPos(1, 0, 1)).getCenter());

        var nackt = com.norvifen.nekromantie.Dienerschaft.rufe(level, helper.absolutePos(new BlockPos(4, 0, 4)), herr,
                FyrMod.SKELETTDIENER.get());
        var behelmt = com.norvifen.nekromantie.Dienerschaft.rufe(level, helper.absolutePos(new BlockPos(8, 0, 4)), herr,
                FyrMod.SKELETTDIENER.get());
        var zombie = com.norvifen.nekromantie.Dienerschaft.rufe(level, helper.absolutePos(new BlockPos(12, 0, 4)), herr,
                FyrMod.ZOMBIEDIENER.get());
        if (nackt == null || behelmt == null || zombie == null) {
            helper.fail("Die Diener kamen nicht");
            return;
        }
        // The helmet is put on after summoning, so both skeletons start out the same except for
        // this slot.
        behelmt.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));

        helper.runAfterDelay(2, () -> {
            // Mittagszeit; die alte Zeit wird danach wiederhergestellt.
            long alteZeit = level.getDayTime();
            // Sets noon of the current game day: with alteZeit 30500, 30500 - 6500 + 6000 = 30000.
            // This can move the clock backwards within a day, which is why the old time is put
            // back afterwards.
            level.setDayTime(alteZeit - alteZeit % 24000L + 6000L);
            // Recomputes the sky brightness for the new time before aiStep runs. Without it, the
            // servants would judge the sun by the brightness of the old time.
            level.updateSkyBrightness();
            try {
                // Calls aiStep 300 times directly instead of waiting 300 ticks. Waiting would
                // exceed this test's timeout of 100 ticks.
                for (int i = 0; i < 300; i++) {
                    nackt.aiStep();
                    behelmt.aiStep();
                    zombie.aiStep();
                }
            } finally {
                level.setDayTime(alteZeit);
                level.updateSkyBrightness();
            }

            if (!nackt.isOnFire()) {
                helper.fail("Das Skelett ohne Helm brennt nicht in der Sonne");
            } else if (!zombie.isOnFire()) {
                helper.fail("Der Zombie ohne Helm brennt nicht in der Sonne");
            } else if (behelmt.isOnFire()) {
                helper.fail("Das Skelett mit Helm brennt trotzdem");
            } else {
                helper.succeed();
            }
        });
    }

}
