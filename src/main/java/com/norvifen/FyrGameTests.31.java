package com.norvifen;

import com.norvifen.block.RitualzeichenBlock;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.daemonologie.BlutaltarBlock;
import com.norvifen.daemonologie.Opferung;
import com.norvifen.daemonologie.VharokEntity;
import com.norvifen.daemonologie.WandererEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Das Opfer kommt, der Schinder steigt und laesst erschlagen ein Daemonenherz. */
    @GameTest(template = "weit", timeoutTicks = 600)
    public static void dasOpferKommtUndDerSchinderSteigt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = daemonologe(helper);
        BlockPos mitte = new BlockPos(8, 1, 8);
        RitualmalBlockEntity mal = ring7(helper, spieler, mitte,
                new ItemStack(FyrMod.SCHWARZDORNBLUETE.get()),
                new ItemStack(Items.BLAZE_ROD),
                new ItemStack(Items.OBSIDIAN),
                new ItemStack(Items.OBSIDIAN));

        // Der Dorfbewohner im Kreis: lebend, aber ohne KI.
        Villager dorfler = helper.spawn(EntityType.VILLAGER, mitte.offset(1, 0, 1));
        dorfler.setNoAi(true);
        BlockPos ring = helper.absolutePos(mitte.offset(3, 0, 0));

        // The nested delays add up to 2 + 105 + 240 + 3 = 350 ticks, well inside the 600-tick
        // timeout. The cut has to be done within 105 ticks of ignition.
        helper.runAfterDelay(2, () -> {
            zuendeNachts(level, mal, spieler);
            if (mal.laeuft() == false) { helper.fail("Der Schinderruf zuendet nicht"); return; }

            // Nach dem Schnitt wartet das Mal auf das Opfer.
            helper.runAfterDelay(105, () -> {
                if (mal.wartetAufOpfer() == false) {
                    helper.fail("Das Mal wartet nach dem Schnitt nicht auf das Opfer"); return;
                }
                // Eine Kuh ausserhalb des Kreises darf nicht als Opfer gelten.
                Cow kuh = helper.spawn(EntityType.COW, new BlockPos(1, 1, 1));
                kuh.setNoAi(true);
                // The cow is tried first and must be refused without ending the wait, because the
                // villager is still expected to be accepted right afterwards.
                if (Opferung.opfere(level, spieler, kuh)) {
                    helper.fail("Ein Opfer ausserhalb des Kreises wurde genommen"); return;
                }
                if (Opferung.opfere(level, spieler, dorfler) == false) {
                    helper.fail("Das Opfer im Kreis wurde nicht genommen"); return;
                }
                // FARBE is read on the chalk three blocks east of the centre: this test treats 0
                // as uncoloured, 1 as red after the cut and 2 as black after the sacrifice.
                if (dorfler.isAlive() || mal.wartetAufOpfer()
                        || level.getBlockState(ring).getValue(RitualzeichenBlock.FARBE) != 2) {
                    helper.fail("Das Opfer lebt, oder die Kreide ist nicht schwarz"); return;
                }
                // Nach dem Opfer steht genau ein Vharok; er wird erschlagen.
                helper.runAfterDelay(240, () -> {
                    // The search box is the centre block grown by 4 in every direction. Exactly
                    // one Vharok must be inside.
                    List<VharokEntity> vharok = level.getEntitiesOfClass(VharokEntity.class,
                            new AABB(helper.absolutePos(mitte)).inflate(4));
                    if (vharok.size() != 1) {
                        helper.fail("Kein Vharok nach dem Ritual: " + vharok.size()); return;
                    }
                    // 1000 damage kills in one hit, and the player-attack source names the player
                    // as the killer.
                    vharok.get(0).hurt(level.damageSources().playerAttack(spieler), 1000);

                    // Der erschlagene Schinder laesst ein Daemonenherz fallen.
                    helper.runAfterDelay(3, () -> {
                        // This search box is grown by 6, wider than the 4 used to find the Vharok,
                        // so a drop that lands further out is still counted.
                        boolean herz = level.getEntitiesOfClass(ItemEntity.class,
                                        new AABB(helper.absolutePos(mitte)).inflate(6),
                                        e -> e.getItem().is(FyrMod.DAEMONENHERZ.get()))
                                .isEmpty() == false;
                        if (herz == false) {
                            helper.fail("Der erschlagene Schinder liess kein Daemonenherz"); return;
                        }
                        helper.succeed();
                    });
                });
            });
        });
    }

    /** Ohne Opfer bricht das Ritual ab, und die Kreide verliert ihre Farbe. */
    @GameTest(template = "weit", timeoutTicks = 1500)
    public static void ohneOpferBrichtDerSchinderrufAb(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = daemonologe(helper);
        BlockPos mitte = new BlockPos(8, 1, 8);
        RitualmalBlockEntity mal = ring7(helper, spieler, mitte,
                new ItemStack(FyrMod.SCHWARZDORN_HOLZ.setzling().get()),
                new ItemStack(Items.BLAZE_ROD),
                new ItemStack(FyrMod.SCHLEIERASCHE.get()));
        BlockPos ring = helper.absolutePos(mitte.offset(3, 0, 0));

        // The test fails unless the ritual has aborted within 1310 ticks of ignition. With the 2
        // setup ticks that is 1312 of the 1500-tick timeout.
        helper.runAfterDelay(2, () -> {
            zuendeNachts(level, mal, spieler);
            // Lange genug ohne Opfer warten, bis das Ritual abbricht.
            helper.runAfterDelay(1310, () -> {
                if (mal.laeuft() || mal.wartetAufOpfer()) {
                    helper.fail("Das Ritual laeuft ohne Opfer weiter"); return;
                }
                if (level.getBlockState(ring).getValue(RitualzeichenBlock.FARBE) != 0) {
                    helper.fail("Die Kreide bleibt rot nach dem Abbruch"); return;
                }
                helper.succeed();
            });
        });
    }

    @GameTest(template = "leer")
    public static void derWandererTraegtVierAusDemVorrat(GameTestHelper helper) {
        WandererEntity wer = WandererEntity.rufe(helper.getLevel(),
                helper.absolutePos(new BlockPos(3, 2, 3)));
        int wieviele = wer.getOffers().size();
        // Exactly seven offers are expected. The pool check further down needs more than four
        // entries.
        int erwartet = 7;
        if (wieviele != erwartet) {
            helper.fail("Der Wanderer traegt " + wieviele + " Angebote statt "
                    + erwartet);
            return;
        }
        // Mindestens ein Angebot muss verzaubert sein.
        boolean verzaubert = false;
        // One enchanted result anywhere in the offers is enough.
        for (net.minecraft.world.item.trading.MerchantOffer angebot : wer.getOffers()) {
            if (angebot.getResult().getEnchantments().isEmpty() == false) verzaubert = true;
        }
        if (verzaubert == false) {
            helper.fail("Kein verzaubertes Stueck im Ranzen"); return;
        }
        // Der Vorrat muss mehr als vier Stuecke haben, damit er auswaehlt.
        int vorrat = WandererEntity.vorrat().size();
        if (vorrat <= 4) {
            helper.fail("Der Vorrat ist nur " + vorrat + " gross - dann traegt er jedes Mal dasselbe");
            return;
        }
        wer.discard();
        helper.succeed();
    }

    @GameTest(template = "leer", timeoutTicks = 100)
    public static void derWandererGreiftNichtAn(GameTestHelper helper) {
        // Er kommt ohne Ziel und verschwindet, wenn man ihn schlaegt.
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        WandererEntity wer = WandererEntity.rufe(helper.getLevel(),
                helper.absolutePos(new BlockPos(3, 2, 3)));
        if (wer.getTarget() != null) {
            helper.fail("Der Wanderer kommt mit einem Ziel: " + wer.getTarget()); return;
        }
        // Vanilla only removes a killed living entity after a 20-tick death animation, so
        // requiring isRemoved within 2 ticks means the wanderer has to vanish outright rather than
        // die.
        wer.hurt(helper.getLevel().damageSources().playerAttack(spieler), 4f);
        helper.runAfterDelay(2, () -> {
            if (wer.isRemoved() == false) {
                helper.fail("Der Wanderer bleibt, obwohl man ihn geschlagen hat"); return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "leer")
    public static void seineLaterneIstDieUhr(GameTestHelper helper) {
        WandererEntity wer = WandererEntity.rufe(helper.getLevel(),
                helper.absolutePos(new BlockPos(3, 2, 3)));
        // A freshly summoned wanderer must start with a full lantern, at least 0.99.
        float voll = wer.laternenstand();
        if (voll < 0.99f) { helper.fail("Seine Laterne brennt nicht voll: " + voll); return; }
        // Calling tick() directly runs 100 entity ticks inside this one game tick, so the lantern
        // level must drop without any scheduled wait.
        for (int i = 0; i < 100; i++) wer.tick();
        if (wer.laternenstand() >= voll) {
            helper.fail("Die Laterne brennt nicht herunter: " + voll + " -> " + wer.laternenstand());
            return;
        }
        wer.discard();
        helper.succeed();
    }

    /**
     * Der Fluch zuendet nur mit dem Opferdolch in der Hand, der Schnitt kostet Blut, und wird
     * das Mal zerstoert, loest sich der Kreis und die Kreide ist nicht mehr rot.
     */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void derSchnittZahltMitBlut(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        ServerPlayer opfer = helper.makeMockServerPlayerInLevel();
        // Survival mode is needed because creative players take no damage, and the health checks
        // below depend on the cut really costing health.
        spieler.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        // A food level of 10 is below the 18 that vanilla natural regeneration needs, so health
        // does not climb back during the waits and the exact health comparisons hold.
        spieler.getFoodData().setFoodLevel(10);
        spieler.setData(FyrMod.ATT_RITUALE, true);
        // Die noetigen Erkenntnisse still freischalten.
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        FyrMod.stillFreischalten(spieler, "daemonologie");
        FyrMod.stillFreischalten(spieler, "fluch_wahnsinn");

        BlockPos mitte = new BlockPos(7, 1, 7);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        stelleAltar(helper, new BlockPos(14, 1, 7));

        // Die Seelenrune wird an das Opfer gebunden.
        net.minecraft.world.item.ItemStack nadel = new ItemStack(FyrMod.SEELENRUNE.get());
        // The rune is bound to the second mock player's UUID and profile name, so the curse has a
        // target.
        com.norvifen.item.SpurnadelItem.bindeSpur(nadel, opfer.getUUID(), opfer.getGameProfile().getName());
        net.minecraft.world.item.ItemStack[] gaben = {
                nadel,
                new ItemStack(FyrMod.FAULIGES_HIRN.get()),
                new ItemStack(FyrMod.RUNENKNOCHEN.get()),
                new ItemStack(FyrMod.SCHWARZDORN_HOLZ.setzling().get()),
        };
        BlockPos[] orte = {
                mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0),
                mitte.offset(0, 0, 2), mitte.offset(0, 0, -2),
        };
        // gaben and orte are indexed together, so orte needs at least as many entries as gaben.
        // Each stand sits two blocks from the centre on an axis, inside the radius-3 circle.
        for (int i = 0; i < gaben.length; i++) {
            helper.setBlock(orte[i].below(), Blocks.STONE);
            helper.setBlock(orte[i], FyrMod.FOKUSSTAENDER.get().defaultBlockState());
            // The cast relies on setBlock having created a FokusstaenderBlockEntity at that
            // position.
            FokusstaenderBlockEntity staender = (FokusstaenderBlockEntity) level.getBlockEntity(
                    helper.absolutePos(orte[i]));
            staender.greifeZu(spieler, gaben[i]);
        }
        BlockPos absMitte = helper.absolutePos(mitte);
        spieler.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        RitualmalBlockEntity mal = (RitualmalBlockEntity) level.getBlockEntity(absMitte);
        BlockPos ring = helper.absolutePos(mitte.offset(5, 0, 0));

        helper.runAfterDelay(2, () -> {
            // Ohne Opferdolch in der Hand darf der Fluch nicht zuenden.
            zuendeNachts(level, mal, spieler);
            // The first ignition runs with an empty hand and must not start. The second, with the
            // dagger, must.
            if (mal.laeuft()) { helper.fail("Der Fluch zuendet ohne Opferdolch"); return; }
            spieler.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                    new ItemStack(FyrMod.OPFERDOLCH.get()));
            zuendeNachts(level, mal, spieler);
            if (mal.laeuft() == false) { helper.fail("Der Fluch zuendet nicht mit Opferdolch"); return; }

            // Der Schnitt kostet genau das Blut fuer fuenf.
            helper.runAfterDelay(110, () -> {
                // The mock player starts at 20 health, so the only loss allowed is blut(5). The
                // 0.01 tolerance absorbs float rounding.
                float erwartet = 20f - com.norvifen.ritual.Ritual.blut(5);
                if (Math.abs(spieler.getHealth() - erwartet) > 0.01f) {
                    helper.fail("Der Schnitt liess " + spieler.getHealth() + " Leben statt " + erwartet);
                    return;
                }
                if (level.getBlockState(ring).getValue(RitualzeichenBlock.FARBE) != 1) {
                    helper.fail("Die Kreide ist nach dem Schnitt nicht rot"); return;
                }
                // Wird das Mal zerstoert, loest sich der Kreis und die Kreide verliert das Rot.
                helper.destroyBlock(mitte);
                helper.runAfterDelay(2, () -> {
                    if (level.getBlockState(ring).getValue(RitualzeichenBlock.FARBE) != 0) {
                        helper.fail("Die Kreide bleibt rot, obwohl der Kreis sich geloest hat");
                        return;
                    }
                    helper.succeed();
                });
            });
        });
    }

    @GameTest(template = "leer", timeoutTicks = 100)
    public static void derBlutaltarGibtOhneWissenDieFlasche(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        spieler.getFoodData().setFoodLevel(10);
        BlockPos altar = new BlockPos(2, 2, 2);
        helper.setBlock(altar.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(altar, FyrMod.BLUTALTAR.get().defaultBlockState());

        // Drei Stiche fuellen die Schale und kosten Leben.
        BlockPos abs = helper.absolutePos(altar);
        for (int i = 0; i < 3; i++) {
            BlutaltarBlock.stich(level, abs, level.getBlockState(abs), spieler);
        }
        // Three stabs from 20 health must cost 12 in total. The bowl is already back at 0 in the
        // same tick, before any delay.
        float erwartet = 8.0f;
        if (Math.abs(spieler.getHealth() - erwartet) > 0.01f) {
            helper.fail("Drei Stiche liessen " + spieler.getHealth() + " Leben statt " + erwartet);
            return;
        }
        // No knowledge is unlocked for this player, which is why the altar's answer has to be a
        // bottle rather than an image.
        if (level.getBlockState(abs).getValue(BlutaltarBlock.FUELLUNG) != 0) {
            helper.fail("Die Schale ist nach der Antwort nicht leer"); return;
        }

        // Ohne Wissen gibt der Altar eine Blutflasche.
        helper.runAfterDelay(2, () -> {
            java.util.List<net.minecraft.world.entity.item.ItemEntity> flaschen =
                    level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                            new AABB(abs).inflate(2),
                            e -> e.getItem().is(FyrMod.BLUTFLASCHE.get()));
            if (flaschen.size() != 1) {
                helper.fail("Der Altar gab " + flaschen.size() + " Flaschen statt einer"); return;
            }
            // Getrunken: Staerke und Feuerresistenz ...
            com.norvifen.daemonologie.BlutflascheItem.trinke(spieler);
            if (spieler.hasEffect(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST) == false
                    || spieler.hasEffect(net.minecraft.world.effect.MobEffects.FIRE_RESISTANCE) == false) {
                helper.fail("Das Blut macht nicht stark"); return;
            }
            // ... mit Nachwehen. Die Stunde schlaegt nicht gleich.
            if (com.norvifen.daemonologie.BlutflascheItem.nachwehen(spieler)) {
                helper.fail("Die Nachwehen kommen zu frueh"); return;
            }
            // Before this line nachwehen must return false. Setting the stored time to the current
            // game time makes it fire now and apply poison.
            spieler.setData(com.norvifen.daemonologie.BlutflascheItem.ATT_NACHWEHEN,
                    level.getGameTime());
            if (com.norvifen.daemonologie.BlutflascheItem.nachwehen(spieler) == false
                    || spieler.hasEffect(net.minecraft.world.effect.MobEffects.POISON) == false) {
                helper.fail("Die Stunde schlug, aber das Blut wehrt sich nicht"); return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "weit", timeoutTicks = 300)
    public static void derBlutaltarRuftDasAbbildUndDasGrimoire(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        spieler.getFoodData().setFoodLevel(10);
        spieler.setData(FyrMod.ATT_RITUALE, true);
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        BlockPos altar = new BlockPos(8, 1, 8);
        helper.setBlock(altar.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(altar, FyrMod.BLUTALTAR.get().defaultBlockState());
        BlockPos abs = helper.absolutePos(altar);
        spieler.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 2.5);
        AABB umgebung = new AABB(abs).inflate(3);

        // Drei Stiche rufen ein Abbild mit der Haut des Spielers.
        for (int i = 0; i < 3; i++) {
            // Unlike the bottle test, this player has ritualmagie unlocked, and the same three
            // stabs must summon an image carrying the player's UUID as its skin.
            BlutaltarBlock.stich(level, abs, level.getBlockState(abs), spieler);
        }
        helper.runAfterDelay(2, () -> {
            java.util.List<com.norvifen.daemonologie.AbbildEntity> abbilder =
                    level.getEntitiesOfClass(com.norvifen.daemonologie.AbbildEntity.class, umgebung);
            if (abbilder.size() != 1 || abbilder.get(0).haut().equals(java.util.Optional.of(spieler.getUUID()))
                    == false) {
                helper.fail("Kein Abbild mit der Haut des Spielers: " + abbilder.size()); return;
            }
            // Solange das Abbild steht, bleibt die Schale voll.
            if (level.getBlockState(abs).getValue(BlutaltarBlock.FUELLUNG) != 3) {
                helper.fail("Die Schale ist nicht voll, solange das Abbild steht"); return;
            }

            // Ein Schlag vertreibt das Abbild und leert die Schale.
            abbilder.get(0).hurt(level.damageSources().playerAttack(spieler), 1);
            helper.runAfterDelay(2, () -> {
                if (abbilder.get(0).isRemoved() == false
                        || level.getBlockState(abs).getValue(BlutaltarBlock.FUELLUNG) != 0) {
                    helper.fail("Das geschlagene Abbild bleibt, oder die Schale bleibt voll");
                    return;
                }

                // Drei weitere Stiche rufen ein zweites Abbild.
                spieler.setHealth(20f);
                for (int i = 0; i < 3; i++) {
                    BlutaltarBlock.stich(level, abs, level.getBlockState(abs), spieler);
                }
                // The first image is checked after 2 ticks regardless of rising. The second must
                // have finished rising (steigtNoch false) within 125 ticks.
                helper.runAfterDelay(125, () -> {
                    java.util.List<com.norvifen.daemonologie.AbbildEntity> zweite =
                            level.getEntitiesOfClass(com.norvifen.daemonologie.AbbildEntity.class, umgebung);
                    if (zweite.size() != 1 || zweite.get(0).steigtNoch()) {
                        helper.fail("Das zweite Abbild steht nicht: " + zweite.size());
                        return;
                    }
                    com.norvifen.daemonologie.AbbildEntity abbild = zweite.get(0);

                    // Die Antwort 2 auf "start" fuehrt zum Abschied; Antworten auf alte Zuege
                    // gelten nicht mehr.
                    if (com.norvifen.daemonologie.Gespraeche.antworte(spieler, abbild, "start", 2) == false
                            || "abschied".equals(abbild.zug()) == false) {
                        helper.fail("Die Antwort fuehrt nicht zum Abschied: " + abbild.zug());
                        return;
                    }
                    // After answer 2 the current step is "abschied", so an answer tagged "start"
                    // must be rejected even though it named a valid step earlier.
                    if (com.norvifen.daemonologie.Gespraeche.antworte(spieler, abbild, "start", 0)) {
                        helper.fail("Eine Antwort auf einen alten Zug wird angenommen"); return;
                    }
                    if (com.norvifen.daemonologie.Gespraeche.antworte(spieler, abbild, "abschied", 0) == false) {
                        helper.fail("Der Abschied nimmt keine Antwort"); return;
                    }
                    // Nach dem Abschied: Grimoire im Inventar, Daemonologie erreicht, Abbild fort,
                    // Schale leer.
                    boolean buch = spieler.getInventory().items.stream()
                            .anyMatch(s -> s.is(FyrMod.BUCH_DAEMONOLOGIE.get()));
                    if (buch == false || FyrMod.hatErreicht(spieler, "daemonologie") == false
                            || abbild.isRemoved() == false
                            || level.getBlockState(abs).getValue(BlutaltarBlock.FUELLUNG) != 0) {
                        helper.fail("Das Grimoire kam nicht, oder das Abbild blieb: Buch " + buch);
                        return;
                    }
                    helper.succeed();
                });
            });
        });
    }

    /** Die Ruine enthaelt genau einen Blutaltar. */
    @GameTest(template = "leer")
    public static void dieBlutaltarRuineTraegtDenAltar(GameTestHelper helper) {
        java.util.Optional<net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate> ruine =
                helper.getLevel().getServer().getStructureManager().get(FyrMod.id("blutaltar"));
        if (ruine.isEmpty()) { helper.fail("Die Ruine laedt nicht"); return; }
        net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings einstellungen =
                new net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings();
        // Default placement settings mean no rotation or mirroring. The count must be exactly one
        // altar block.
        if (ruine.get().filterBlocks(BlockPos.ZERO, einstellungen,
                FyrMod.BLUTALTAR.get()).size() != 1) {
            helper.fail("Die Ruine hat nicht genau einen Blutaltar"); return;
        }
        helper.succeed();
    }

    /** Gebunden folgt der Dorfbewohner dem Spieler nach. */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void derDolchMachtDenDorfbewohnerGefolgsam(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos hier = helper.absolutePos(new BlockPos(2, 1, 8));
        spieler.setPos(hier.getX() + 0.5, hier.getY(), hier.getZ() + 0.5);
        // The villager keeps its AI here, unlike in the sacrifice test, because it has to walk. It
        // starts 11 blocks from the player (121 squared).
        Villager dorfler = helper.spawn(net.minecraft.world.entity.EntityType.VILLAGER,
                new BlockPos(13, 1, 8));
        // A fresh villager must have no master before binde is called.
        if (com.norvifen.daemonologie.Gefolgschaft.herr(dorfler) != null) {
            helper.fail("Der Dorfbewohner folgt schon jemandem"); return;
        }
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        FyrMod.stillFreischalten(spieler, "daemonologie");
        com.norvifen.daemonologie.Gefolgschaft.binde(spieler, dorfler);
        if (com.norvifen.daemonologie.Gefolgschaft.folgt(dorfler, spieler) == false) {
            helper.fail("Der Dolch hat ihn nicht gebunden"); return;
        }
        // Der Abstand muss schrumpfen und danach hoechstens sechs Bloecke betragen.
        double vorher = dorfler.distanceToSqr(spieler);
        helper.runAfterDelay(120, () -> {
            double nachher = dorfler.distanceToSqr(spieler);
            // Squared distances are compared: 6 * 6 = 36 means at most six blocks. It must also be
            // strictly less than the starting distance.
            if (nachher > 6 * 6 || nachher >= vorher) {
                helper.fail("Er kommt nicht nach: vorher " + Math.sqrt(vorher)
                        + ", nachher " + Math.sqrt(nachher));
                return;
            }
            helper.succeed();
        });
    }

}
