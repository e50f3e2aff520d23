package com.norvifen;
import com.norvifen.block.SchlingkrautBlock;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.daemonologie.Pruefung;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.entity.HerzsteinEntity;
import com.norvifen.item.OrtsruneItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.nekromantie.Dienerschaft;
import com.norvifen.nekromantie.NachhallEntity;
import com.norvifen.nekromantie.Nachhallnacht;
import com.norvifen.nekromantie.SichelItem;
import com.norvifen.ritual.Ritualwirkung;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Templates are not prefixed with the class name, so "weit" is used exactly as written.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    @GameTest(template = "weit", timeoutTicks = 100)
    public static void nurSilberTrifftDenNachhall(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Stone five blocks above the spawn point covers the Nachhall, as dach does for the tests
        // below.
        helper.setBlock(new BlockPos(5, 6, 5), Blocks.STONE);
        NachhallEntity geist = Nachhallnacht.rufe(
                level, helper.absolutePos(new BlockPos(5, 1, 5)), null);
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        wer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE_SWORD));
        geist.hurt(level.damageSources().playerAttack(wer), 4);
        if (geist.getHealth() < geist.getMaxHealth()) {
            helper.fail("Stein verletzt den Nachhall"); return;
        }
        // Reset the hurt cooldown in case the stone hit started it; otherwise the silver hit could
        // be ignored, and the check below would fail even if silver does damage.
        geist.invulnerableTime = 0;
        wer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.SILBERSCHWERT.get()));
        geist.hurt(level.damageSources().playerAttack(wer), 4);
        if (geist.getHealth() >= geist.getMaxHealth()) {
            helper.fail("Silber verletzt den Nachhall nicht"); return;
        }
        helper.succeed();
    }

    @GameTest(template = "weit", timeoutTicks = 100)
    public static void dieZweiteVelisraZaehltDieGeberinNicht(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wer = daemonologe(helper);
        var mitte = helper.absolutePos(new BlockPos(5, 1, 5));
        var geberin = VelisraEntity.rufe(level, mitte, wer);
        var zweite = VelisraEntity.rufe(level, mitte.offset(3, 0, 0), wer);
        Pruefung.stelle(wer, Pruefung.Art.DAEMONIN, level.getDayTime(), geberin.getUUID());
        Pruefung.zaehle(wer, geberin);
        // The giver's UUID was passed to stelle, so counting the giver must leave the tally at 0.
        if (Pruefung.stand(wer) != 0) {
            helper.fail("Die Geberin zaehlt als Opfer"); return;
        }
        Pruefung.zaehle(wer, zweite);
        // A second Velisra summoned by the same player counts, raising the tally from 0 to 1.
        if (Pruefung.stand(wer) != 1) {
            helper.fail("Die zweite, selbst gerufene Velisra zaehlt nicht"); return;
        }
        geberin.discard();
        zweite.discard();
        helper.succeed();
    }

    @GameTest(template = "weit", timeoutTicks = 100)
    public static void werImSchlingkrautStecktKannEsNichtHacken(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var rel = new BlockPos(4, 1, 4);
        var abs = helper.absolutePos(rel);
        helper.setBlock(rel.below(), Blocks.GRASS_BLOCK);
        helper.setBlock(rel, FyrMod.SCHLINGKRAUT.get().defaultBlockState()
                .setValue(SchlingkrautBlock.ZU, true));
        var drin = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        drin.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        var daneben = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
        daneben.setPos(abs.getX() + 2.5, abs.getY(), abs.getZ() + 0.5);
        var st = level.getBlockState(abs);
        // The player caught inside the closed weed must get zero destroy progress. The one two
        // blocks away must get more than zero, so the weed is still breakable.
        if (st.getDestroyProgress(drin, level, abs) > 0f) {
            helper.fail("Der Gefangene hackt das Kraut von innen"); return;
        }
        if (st.getDestroyProgress(daneben, level, abs) <= 0f) {
            helper.fail("Wer daneben steht, kann das geschlossene Kraut nicht hacken"); return;
        }
        helper.succeed();
    }

    /** Ein Spieler im Ueberlebensmodus, dem Ritualmagie und Nekromantie offenstehen. */
    private static ServerPlayer nekromant(GameTestHelper helper) {
        var spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        spieler.setData(FyrMod.ATT_RITUALE, true);
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        FyrMod.stillFreischalten(spieler, "nekromantie");
        return spieler;
    }

    /** Stellt jede Gabe auf einen eigenen Fokusstaender um die Mitte. */
    private static void stelleGaben(GameTestHelper helper, ServerPlayer wer,
                                    BlockPos mitte, ItemStack... gaben) {
        // There are only five stand positions, so more than five gifts would throw an
        // ArrayIndexOutOfBoundsException.
        BlockPos[] orte = {mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0), mitte.offset(0, 0, 2),
                mitte.offset(0, 0, -2), mitte.offset(1, 0, 1)};
        for (int i = 0; i < gaben.length; i++) {
            helper.setBlock(orte[i].below(), Blocks.STONE);
            helper.setBlock(orte[i], FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            ((FokusstaenderBlockEntity) helper.getLevel()
                    .getBlockEntity(helper.absolutePos(orte[i]))).greifeZu(wer, gaben[i]);
        }
    }

    /** Legt eine 9x9 grosse Steindecke sechs Bloecke ueber den Ort. */
    private static void dach(ServerLevel level, BlockPos ueber) {
        // dx and dz each run from -4 to 4, which gives the 9 x 9 cover.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                level.setBlockAndUpdate(ueber.offset(dx, 6, dz), Blocks.STONE.defaultBlockState());
            }
        }
    }

    /**
     * Baut das Mal mit zwei Kreisen und den Gaben des Nachhallrufs auf, gibt dem Wirker
     * eine Sichel mit acht Seelen und stellt ihn auf das Mal.
     */
    private static RitualmalBlockEntity nachhallrufBereit(GameTestHelper helper,
                                                          ServerPlayer wirker, BlockPos mitte) {
        // Three gifts on stands, two circles and a sickle holding eight souls. The wirker is
        // placed at the centre of the mark block.
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        stelleGaben(helper, wirker, mitte, new ItemStack(FyrMod.RUNENKNOCHEN.get()),
                new ItemStack(FyrMod.SCHLEIERASCHE.get()), new ItemStack(FyrMod.EIBE_HOLZ.setzling().get()));
        ItemStack sichel = new ItemStack(FyrMod.SICHEL.get());
        SichelItem.setzeSeelen(sichel, 8);
        wirker.setItemInHand(InteractionHand.MAIN_HAND, sichel);
        var abs = helper.absolutePos(mitte);
        wirker.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        return (RitualmalBlockEntity) helper.getLevel().getBlockEntity(abs);
    }

    @GameTest(template = "weit", timeoutTicks = 600)
    public static void derNachhallrufSchicktIhn(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wirker = nekromant(helper);
        var opfer = helper.makeMockServerPlayerInLevel();
        var mitte = new BlockPos(8, 1, 8);
        var abs = helper.absolutePos(mitte);
        // Das Opfer steht zwanzig Bloecke vom Mal entfernt unter einem Dach
        var weit = abs.offset(20, 0, 0);
        opfer.setPos(weit.getX() + 0.5, weit.getY(), weit.getZ() + 0.5);
        dach(level, weit);
        var mal = nachhallrufBereit(helper, wirker, mitte);
        ItemStack rune = new ItemStack(FyrMod.SEELENRUNE.get());
        SpurnadelItem.bindeSpur(rune, opfer.getUUID(), opfer.getGameProfile().getName());
        wirker.setItemInHand(InteractionHand.OFF_HAND, rune);
        // Ignition waits two ticks after setup, and the checks after it run within the same tick.
        helper.runAfterDelay(2, () -> {
            mal.zuende(level, wirker);
            if (!mal.laeuft()) {
                helper.fail("Der Nachhallruf zuendet nicht"); return;
            }
            if (!mal.rune().is(FyrMod.SEELENRUNE.get())) {
                helper.fail("Die Blutsrune kreist nicht um das Mal"); return;
            }
            // Ignition must move the rune out of the off hand and into the mark.
            if (!wirker.getOffhandItem().isEmpty()) {
                helper.fail("Die Blutsrune liegt noch in der Hand"); return;
            }
            // The checks run 2 + 430 = 432 ticks after the test starts, inside the 600-tick
            // timeout. By then the Nachhallruf must have finished on its own.
            helper.runAfterDelay(430, () -> {
                if (mal.laeuft()) { helper.fail("Der Nachhallruf laeuft nach seiner Dauer noch"); return; }
                var jaeger = level.getEntitiesOfClass(NachhallEntity.class,
                        opfer.getBoundingBox().inflate(14));
                // Success needs exactly one NachhallEntity within 14 blocks of the victim's box,
                // and its opfer must be the victim's UUID.
                if (jaeger.size() == 1 && opfer.getUUID().equals(jaeger.get(0).opfer())) {
                    // No Nachhall may stand within six blocks of the mark, so one spawned at the
                    // circle fails even if a second one reached the victim.
                    if (!level.getEntitiesOfClass(NachhallEntity.class,
                            new net.minecraft.world.phys.AABB(abs).inflate(6)).isEmpty()) {
                        helper.fail("Ein Nachhall steht am Kreis statt beim Opfer"); return;
                    }
                    // The rune is used up when the ritual ends.
                    if (!mal.rune().isEmpty()) {
                        helper.fail("Die Rune kreist nach dem Ritual noch"); return;
                    }
                    helper.succeed();
                    return;
                }
                // On failure, every Nachhall within 64 blocks is listed with its position, heim,
                // opfer and distance, to help find where it went.
                var messung = new StringBuilder();
                for (var n : level.getEntitiesOfClass(NachhallEntity.class,
                        new net.minecraft.world.phys.AABB(abs).inflate(64))) {
                    messung.append(String.format(" [%.1f %.1f %.1f heim=%s opfer=%s abstand=%.1f]",
                            n.getX(), n.getY(), n.getZ(), n.heim(), n.opfer(), n.distanceTo(opfer)));
                }
                helper.fail("Kein Jaeger neben dem Opfer: " + jaeger.size()
                        + " MESSUNG opfer=" + opfer.position() + " laeuft=" + mal.laeuft()
                        + " rune=" + mal.rune() + messung);
            });
        });
    }

    @GameTest(template = "weit", timeoutTicks = 600)
    public static void dieOrtsruneKreistUndWirdAmEndeVerbraucht(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wirker = nekromant(helper);
        var mitte = new BlockPos(8, 1, 8);
        var abs = helper.absolutePos(mitte);
        var weit = abs.offset(20, 0, 0);
        dach(level, weit);
        var mal = nachhallrufBereit(helper, wirker, mitte);
        ItemStack rune = new ItemStack(FyrMod.ORTSRUNE.get());
        // The rune is bound to the roofed place twenty blocks east of the mark.
        OrtsruneItem.binde(rune, weit, level);
        wirker.setItemInHand(InteractionHand.OFF_HAND, rune);
        helper.runAfterDelay(2, () -> {
            mal.zuende(level, wirker);
            if (!mal.laeuft()) { helper.fail("Der Nachhallruf zuendet mit Ortsrune nicht"); return; }
            if (!mal.rune().is(FyrMod.ORTSRUNE.get()) || !wirker.getOffhandItem().isEmpty()) {
                helper.fail("Die Ortsrune kreist nicht um das Mal"); return;
            }
            helper.runAfterDelay(430, () -> {
                var spuk = level.getEntitiesOfClass(NachhallEntity.class,
                        new net.minecraft.world.phys.AABB(weit).inflate(14));
                // Exactly one Nachhall must stand within 14 blocks of the bound place, and its
                // heim must equal that position.
                if (spuk.size() != 1 || !weit.equals(spuk.get(0).heim())) {
                    var messung = new StringBuilder();
                    for (var n : level.getEntitiesOfClass(NachhallEntity.class,
                            new net.minecraft.world.phys.AABB(abs).inflate(64))) {
                        messung.append(String.format(" [%.1f %.1f %.1f heim=%s opfer=%s abstand=%.1f]",
                                n.getX(), n.getY(), n.getZ(), n.heim(), n.opfer(),
                                Math.sqrt(n.distanceToSqr(weit.getX() + 0.5, weit.getY(), weit.getZ() + 0.5))));
                    }
                    helper.fail("Kein Spuk am Ort der Ortsrune: " + spuk.size()
                            + " MESSUNG weit=" + weit + " laeuft=" + mal.laeuft()
                            + " rune=" + mal.rune() + messung);
                    return;
                }
                if (!mal.rune().isEmpty()) {
                    helper.fail("Die Ortsrune ist nach dem Ritual nicht verbraucht"); return;
                }
                // Ohne Rune vollendet ruft der Nachhallruf einen freien Nachhall am Kreis
                Ritualwirkung.NACHHALLRUF.vollende(level, abs, abs, wirker, 6);
                var frei = level.getEntitiesOfClass(NachhallEntity.class,
                        new net.minecraft.world.phys.AABB(abs).inflate(4));
                // A free Nachhall has neither heim nor opfer; a spawn that keeps either counts as
                // a failure.
                if (frei.size() != 1 || frei.get(0).heim() != null || frei.get(0).opfer() != null) {
                    helper.fail("Kein freier Nachhall am Kreis: " + frei.size()); return;
                }
                helper.succeed();
            });
        });
    }

    @GameTest(template = "weit", timeoutTicks = 100)
    public static void derDienerLaesstFallenWasDerHerrIhmGab(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer herr = helper.makeMockServerPlayerInLevel();
        var ort = helper.absolutePos(new BlockPos(4, 1, 4));
        // rufe can return null, so that case is checked before the servant is used.
        var diener = Dienerschaft.rufe(level, ort, herr, FyrMod.SKELETTDIENER.get());
        if (diener == null) { helper.fail("Kein Diener kam"); return; }
        herr.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_HELMET));
        // The master hands over the helmet in his main hand, and it must end up in the head slot.
        diener.mobInteract(herr, InteractionHand.MAIN_HAND);
        if (!diener.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET)) {
            helper.fail("Der Diener nahm den Helm nicht an"); return;
        }
        diener.hurt(level.damageSources().generic(), 1000);
        // The ground is searched two ticks later, within four blocks of where the servant was
        // summoned.
        helper.runAfterDelay(2, () -> {
            var liegt = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                    new net.minecraft.world.phys.AABB(ort).inflate(4));
            var helm = liegt.stream().anyMatch(e -> e.getItem().is(Items.IRON_HELMET));
            // Bones or arrows on the ground would mean the servant dropped ordinary skeleton loot
            // as well as the master's helmet.
            var knochen = liegt.stream().anyMatch(e -> e.getItem().is(Items.BONE) || e.getItem().is(Items.ARROW));
            if (!helm) {
                helper.fail("Der Helm des Herrn liegt nach dem Tod nicht da"); return;
            }
            if (knochen) {
                helper.fail("Aus dem Diener fielen Knochen oder Pfeile"); return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "weit", timeoutTicks = 100)
    public static void derSkelettrufScheitertVorDemBezahlenWennVierStehen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wirker = nekromant(helper);
        var mitte = new BlockPos(8, 1, 8);
        var abs = helper.absolutePos(mitte);
        // Vier Diener stehen schon, bevor der Skelettruf gezuendet wird
        for (int i = 0; i < 4; i++) {
            // The servants stand seven blocks east of the mark, at z offsets -2 to 1, so none of
            // them blocks the circle or the stands.
            Dienerschaft.rufe(level, abs.offset(7, 0, i - 2), wirker, FyrMod.SKELETTDIENER.get());
        }
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        stelleGaben(helper, wirker, mitte, new ItemStack(Items.BONE),
                new ItemStack(FyrMod.RUNENKNOCHEN.get()), new ItemStack(FyrMod.EKTOPLASMA.get()),
                new ItemStack(FyrMod.EIBE_HOLZ.setzling().get()));
        ItemStack sichel = new ItemStack(FyrMod.SICHEL.get());
        SichelItem.setzeSeelen(sichel, 8);
        wirker.setItemInHand(InteractionHand.MAIN_HAND, sichel);
        wirker.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
        var mal = (RitualmalBlockEntity) level.getBlockEntity(abs);
        helper.runAfterDelay(2, () -> {
            mal.zuende(level, wirker);
            if (mal.laeuft()) {
                helper.fail("Der Skelettruf zuendet, obwohl schon vier Diener stehen"); return;
            }
            if (SichelItem.seelen(sichel) != 8) {
                helper.fail("Die Sichel hat trotzdem bezahlt: " + SichelItem.seelen(sichel)); return;
            }
            // The same stack is still in the wirker's main hand. It is emptied here so the refund
            // can be read exactly: vollende with four servants already standing must put back 4
            // souls, giving 0 + 4 = 4, and must drop the gifts in front of the mark.
            SichelItem.setzeSeelen(sichel, 0);
            Ritualwirkung.SKELETTRUF.vollende(level, abs, wirker, 6);
            if (SichelItem.seelen(sichel) != 4) {
                helper.fail("Die Seelen kamen nicht in die Sichel zurueck: " + SichelItem.seelen(sichel)); return;
            }
            var liegt = level.getEntitiesOfClass(ItemEntity.class, new AABB(abs).inflate(2));
            // Only three of the four gifts are looked for within two blocks of the mark; the Eibe
            // sapling is not checked.
            for (Item gabe : new Item[]{Items.BONE, FyrMod.RUNENKNOCHEN.get(), FyrMod.EKTOPLASMA.get()}) {
                if (liegt.stream().noneMatch(e -> e.getItem().is(gabe))) {
                    helper.fail("Die Gabe liegt nicht vor dem Mal: " + gabe); return;
                }
            }
            helper.succeed();
        });
    }

    @GameTest(template = "weit", timeoutTicks = 200)
    public static void dieSichelErntet(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        ItemStack sichel = new ItemStack(FyrMod.SICHEL.get());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, sichel);
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(3, 1, 3));
        // 1000 damage is far above a zombie's or a cow's health, so both die from one player
        // attack made with the sickle in hand.
        zombie.hurt(level.damageSources().playerAttack(spieler), 1000);
        Cow kuh = helper.spawn(EntityType.COW, new BlockPos(3, 1, 5));
        kuh.hurt(level.damageSources().playerAttack(spieler), 1000);
        // Nur der Zombie gibt eine Seele, die Kuh nicht
        if (SichelItem.seelen(sichel) != 1) {
            helper.fail("Die Sichel traegt " + SichelItem.seelen(sichel) + " Seelen statt 1"); return;
        }
        helper.succeed();
    }

    @GameTest(template = "weit", timeoutTicks = 200)
    public static void ausKristallUndHerzWirdDerHort(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var mitte = new BlockPos(10, 3, 10);
        // Ein 3x3x3-Wuerfel aus Kristall, in der Mitte das Herz
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Every cell but the centre gets crystal, which makes 26 blocks; the centre is
                    // set to the heart afterwards.
                    if (dx != 0 || dy != 0 || dz != 0) {
                        helper.setBlock(mitte.offset(dx, dy, dz), FyrMod.KRISTALLBLOCK.get());
                    }
                }
            }
        }
        helper.setBlock(mitte, FyrMod.KRISTALLHERZ.get());
        var absMitte = helper.absolutePos(mitte);
        helper.runAfterDelay(2, () -> {
            // The store may appear anywhere within three blocks of the heart's position.
            List<HerzsteinEntity> horte = level.getEntitiesOfClass(HerzsteinEntity.class,
                    new AABB(absMitte).inflate(3));
            if (horte.isEmpty()) {
                helper.fail("Aus dem fertigen Bau wurde kein Seelenhort"); return;
            }
            // Once the store has formed, the heart block must have been replaced.
            if (level.getBlockState(absMitte).is(FyrMod.KRISTALLHERZ.get())) {
                helper.fail("Das Kristallherz steht noch, obwohl die Kugel erwacht ist"); return;
            }
            var hort = horte.get(0);
            hort.nimmAuf(1);
            // One unit was taken in, so the first entnimm(1) must succeed and the second must
            // fail, because the store is empty again.
            if (!hort.entnimm(1) || hort.entnimm(1)) {
                helper.fail("Entnehmen zaehlt nicht richtig"); return;
            }
            helper.succeed();
        });
    }

}
