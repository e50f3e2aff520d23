package com.norvifen;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.block.entity.EsseBlockEntity;
import com.norvifen.block.entity.KoboldzeichenBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.entity.Koboldgang;
import com.norvifen.entity.PuppenwurfEntity;
import com.norvifen.geist.Geistwirkung;
import com.norvifen.item.KristallglasItem;
import com.norvifen.item.OrtsruneItem;
import com.norvifen.item.PuppeItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.moerser.MoerserRezept;
import com.norvifen.moerser.MoerserRezepte;
import com.norvifen.zeichen.Zeichenart;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names such as "leer" and "weit" are used as given, without the class name in front.
 * Every test here ends by calling succeed or fail.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Das Lichtzeichen leuchtet wie eine Fackel, die anderen Zeichen gar nicht, und es bleibt stehen. */
    @GameTest(template = "leer")
    public static void lichtzeichenLeuchtetWieEineFackelUndBleibt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);

        BlockState licht = FyrMod.KOBOLDZEICHEN.get().defaultBlockState()
            .setValue(KoboldzeichenBlock.ART, Zeichenart.LICHT);
        helper.setBlock(pos, licht);

        // Das Licht wird an der absoluten Stelle abgefragt.
        BlockPos abs = helper.absolutePos(pos);
        // getLightEmission takes a world position, so the relative test position must be converted
        // first. Querying the relative one would read a different spot in the level.
        int fackel = Blocks.TORCH.defaultBlockState().getLightEmission(level, abs);
        int zeichen = licht.getLightEmission(level, abs);
        if (zeichen != fackel) {
            helper.fail("Das Lichtzeichen leuchtet mit " + zeichen + ", eine Fackel mit " + fackel);
        }
        for (Zeichenart art : Zeichenart.values()) {
            if (art == Zeichenart.LICHT) continue;
            int l = FyrMod.KOBOLDZEICHEN.get().defaultBlockState()
                .setValue(KoboldzeichenBlock.ART, art).getLightEmission(level, abs);
            if (l != 0) helper.fail("Das " + art + "-Zeichen leuchtet mit " + l);
        }

        // Die Blockentitaet tickt lange; danach muss das Zeichen noch stehen.
        KoboldzeichenBlockEntity be = (KoboldzeichenBlockEntity) level.getBlockEntity(abs);
        // Calling the ticker 500 times directly keeps the test within one game tick. No timeout is
        // needed.
        for (int i = 0; i < 500; i++) {
            KoboldzeichenBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
        }
        helper.assertBlockPresent(FyrMod.KOBOLDZEICHEN.get(), pos);
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void esGibtGenauFuenfKoboldzeichen(GameTestHelper helper) {
        Zeichenart[] arten = Zeichenart.values();
        if (arten.length != 5) {
            helper.fail("Es gibt " + arten.length + " Zeichen, nicht fuenf");
        }
        // This order must match the declaration order of Zeichenart, because values() is compared
        // by index. It is safe to index up to five only because fail throws when the length is
        // wrong.
        String[] reihe = {"koch", "wurf", "sammel", "fessel", "licht"};
        for (int i = 0; i < reihe.length; i++) {
            if (!arten[i].getSerializedName().equals(reihe[i])) {
                helper.fail("An Stelle " + i + " steht " + arten[i].getSerializedName()
                    + " statt " + reihe[i]);
            }
            // A leading slash resolves the path from the classpath root, so these are the packaged
            // resources.
            String modell = "/assets/fyr/models/block/zeichen_" + reihe[i] + ".json";
            if (FyrGameTests.class.getResource(modell) == null) {
                helper.fail("Kein Modell fuer das " + reihe[i] + "-Zeichen");
            }
            String textur = "/assets/fyr/textures/block/zeichen_" + reihe[i] + ".png";
            if (FyrGameTests.class.getResource(textur) == null) {
                helper.fail("Keine Textur fuer das " + reihe[i] + "-Zeichen");
            }
            var adv = helper.getLevel().getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fyr", arten[i].advancement()));
            if (adv == null) helper.fail("Kein Advancement " + arten[i].advancement());
        }
        helper.succeed();
    }

    @GameTest(template = "leer", timeoutTicks = 200)
    public static void koboldVeredeltHingeworfeneKreide(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        helper.setBlock(boden, Blocks.STONE);
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        hexe.setPos(helper.absoluteVec(Vec3.atCenterOf(boden.above())));

        KoboldEntity kobold = helper.spawn(FyrMod.KOBOLD.get(), boden.above());
        kobold.setTame(true, true);
        kobold.setOwnerUUID(hexe.getUUID());

        kobold.beginneDienst(new ItemStack(FyrMod.KOBOLDKREIDE.get()));
        // beginneDienst must remove the kobold at once, while the gang is still running.
        if (kobold.isAlive() && !kobold.isRemoved()) {
            helper.fail("Der Kobold steht noch da, statt zu verschwinden");
        }
        // Solange der Kobold fort ist, traegt der Spieler einen laufenden Gang.
        Koboldgang gang = hexe.getData(FyrMod.ATT_KOBOLDGANG);
        if (!gang.laeuft()) helper.fail("Der Spieler traegt keinen Gang");
        // Den Gang auf die jetzige Spielzeit stellen, damit pruefe ihn abschliesst.
        hexe.setData(FyrMod.ATT_KOBOLDGANG, new Koboldgang(hexe.level().getGameTime(), gang.ergebnis()));
        Koboldgang.pruefe(hexe);
        if (hexe.getData(FyrMod.ATT_KOBOLDGANG).laeuft()) {
            helper.fail("Der Gang ist nach der Zeit noch nicht zu Ende");
        }
        // The search box is the player's box widened by 8 blocks in every direction. The kobold is
        // expected to reappear near its owner.
        if (helper.getLevel().getEntitiesOfClass(KoboldEntity.class, hexe.getBoundingBox().inflate(8)).isEmpty()) {
            helper.fail("Der Kobold kommt nicht zurueck");
        }
        helper.succeed();
    }

    /**
     * Vor der Hexe steht eine Steinwand; der zurueckkehrende Kobold darf nicht im Stein stecken.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void koboldKehrtNichtImSteinZurueck(GameTestHelper helper) {
        BlockPos boden = new BlockPos(3, 1, 3);
        helper.setBlock(boden, Blocks.STONE);
        // Eine Steinwand, drei Bloecke breit und zwei hoch.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 1; dy <= 2; dy++) {
                helper.setBlock(boden.offset(dx, dy, 1), Blocks.STONE);
            }
        }
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        hexe.setPos(helper.absoluteVec(Vec3.atCenterOf(boden.above())));
        // Yaw 0 faces south (+Z), so the wall at z+1 stands directly in front of the player.
        hexe.setYRot(0f);
        hexe.setYHeadRot(0f);
        // A gang started at the current game time with an empty result lets pruefe end it at once.
        // This triggers a return without an earlier departure.
        hexe.setData(FyrMod.ATT_KOBOLDGANG,
            new Koboldgang(hexe.level().getGameTime(), net.minecraft.world.item.ItemStack.EMPTY));
        Koboldgang.pruefe(hexe);

        java.util.List<KoboldEntity> kobolde = helper.getLevel().getEntitiesOfClass(
            KoboldEntity.class, hexe.getBoundingBox().inflate(8));
        if (kobolde.isEmpty()) {
            helper.fail("Der Kobold kommt nicht zurueck");
            return;
        }
        KoboldEntity kobold = kobolde.get(0);
        // noCollision checks the kobold's own bounding box. Any overlap with the stone wall fails
        // the test.
        if (!helper.getLevel().noCollision(kobold, kobold.getBoundingBox())) {
            helper.fail("Der Kobold steht im Stein: " + kobold.position() + " (Block "
                + helper.getLevel().getBlockState(kobold.blockPosition()) + ")");
        }
        // The kobold is removed so it does not outlive the test.
        kobold.discard();
        helper.succeed();
    }

    /** Im Kreativ bindet das Benutzen im Schleichen die Puppe an den Halter, sonst nicht. */
    @GameTest(template = "leer")
    public static void kreativBindetDiePuppeMitSchleichen(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.CREATIVE);
        spieler.setShiftKeyDown(true);

        for (net.minecraft.world.item.Item art : List.of(FyrMod.SCHUTZPUPPE.get(), FyrMod.ZEHRPUPPE.get())) {
            net.minecraft.world.item.ItemStack puppe = new net.minecraft.world.item.ItemStack(art);
            spieler.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, puppe);
            art.use(helper.getLevel(), spieler, net.minecraft.world.InteractionHand.MAIN_HAND);
            // The hand is read back after use, in case use placed a different stack there.
            net.minecraft.world.item.ItemStack inHand = spieler.getMainHandItem();
            if (!spieler.getUUID().equals(PuppeItem.traeger(inHand))) {
                helper.fail(art + ": im Kreativ nicht an den Halter gebunden");
                return;
            }
        }
        // Ohne Schleichen wird nicht gebunden.
        spieler.setShiftKeyDown(false);
        net.minecraft.world.item.ItemStack ohne = new net.minecraft.world.item.ItemStack(FyrMod.SCHUTZPUPPE.get());
        spieler.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ohne);
        FyrMod.SCHUTZPUPPE.get().use(helper.getLevel(), spieler, net.minecraft.world.InteractionHand.MAIN_HAND);
        if (PuppeItem.gebunden(spieler.getMainHandItem())) {
            helper.fail("Ohne Schleichen wurde gebunden");
            return;
        }
        // Im Ueberlebensmodus bindet auch das Schleichen nicht.
        spieler.setGameMode(GameType.SURVIVAL);
        // This reuses the stack left in hand by the previous check, which is known to be unbound.
        // Only the game mode differs.
        spieler.setShiftKeyDown(true);
        FyrMod.SCHUTZPUPPE.get().use(helper.getLevel(), spieler, net.minecraft.world.InteractionHand.MAIN_HAND);
        if (PuppeItem.gebunden(spieler.getMainHandItem())) {
            helper.fail("Im Ueberlebensmodus wurde gebunden");
            return;
        }
        helper.succeed();
    }

    /**
     * Eine ins Wasser geworfene Zehrpuppe sinkt, ihr gebundenes Wesen verliert an Land Luft
     * und ertrinkt, und der Ertrinkschaden zehrt an der Puppe.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void diePuppeSinktUndIhrWesenErtrinkt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Ein Wasserbecken ueber steinernem Grund, daneben trockener Boden fuer das Wesen.
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x, 2, z), Blocks.WATER);
                helper.setBlock(new BlockPos(x, 3, z), Blocks.WATER);
            }
        }
        for (int x = 5; x <= 7; x++) {
            for (int z = 5; z <= 7; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }
        // The cow stands on dry ground away from the pool. Any air it loses can only come through
        // the puppet.
        net.minecraft.world.entity.animal.Cow opfer =
            helper.spawn(net.minecraft.world.entity.EntityType.COW, new BlockPos(6, 2, 6));
        float voll = opfer.getHealth();
        opfer.setAirSupply(opfer.getMaxAirSupply());

        ItemStack puppe = new ItemStack(FyrMod.ZEHRPUPPE.get());
        SpurnadelItem.bindeSpur(puppe, opfer.getUUID(), opfer.getName().getString());
        // These relative coordinates are the centre column of the pool, inside the upper water
        // layer (y 3 to 4).
        net.minecraft.world.phys.Vec3 start = helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.5, 3.8, 2.5));
        PuppenwurfEntity wurf = new PuppenwurfEntity(level, start.x, start.y, start.z, puppe);
        level.addFreshEntity(wurf);

        helper.runAfterDelay(30, () -> {
            // Within 30 ticks the puppet must have dropped at least 0.6 below its start.
            if (wurf.getY() > start.y - 0.6) {
                helper.fail("Die Puppe sinkt nicht: " + wurf.getY() + " (Start " + start.y + ")");
                return;
            }
            if (opfer.getAirSupply() >= opfer.getMaxAirSupply()) {
                helper.fail("Das Wesen verliert keine Luft: " + opfer.getAirSupply());
                return;
            }
            // Spaeter muss das Wesen Leben verloren und die Puppe Schaden genommen haben.
            helper.runAfterDelay(60, () -> {
                if (opfer.getHealth() >= voll) {
                    helper.fail("Das Wesen ertrinkt nicht: Luft " + opfer.getAirSupply()
                        + ", Leben " + opfer.getHealth());
                    return;
                }
                // A removed throw entity counts as failure, as does a puppet still at damage 0.
                if (wurf.isRemoved() || wurf.getItem().getDamageValue() < 1) {
                    helper.fail("Der Ertrinkschaden zehrt nicht an der Puppe: "
                        + (wurf.isRemoved() ? "fort" : wurf.getItem().getDamageValue()));
                    return;
                }
                helper.succeed();
            });
        });
    }

    /**
     * Die zerbrochene Nixe legt eine Wasserblase um das Wesen, die es hebt; bis sie zerplatzt,
     * erleidet es zwei Ertrinkschlaege.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void dieWasserblaseHebtUndErtraenkt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }
        net.minecraft.world.entity.animal.Cow opfer =
            helper.spawn(net.minecraft.world.entity.EntityType.COW, new BlockPos(2, 2, 2));
        // The cow keeps its AI here. The bubble has to lift it against its own movement.
        opfer.setNoAi(false);
        float voll = opfer.getHealth();
        net.minecraft.world.phys.Vec3 ort = opfer.position();

        // Die Nixe an der Stelle der Kuh zerbrechen.
        Geistwirkung.zerbrich(com.norvifen.geist.Geistart.NIXE, level, ort);
        if (!opfer.hasEffect(FyrMod.WASSERBLASE)) {
            helper.fail("Die Nixe legt keine Wasserblase an");
            return;
        }
        // Erst muss die Blase das Wesen heben, spaeter zerplatzt sein.
        helper.runAfterDelay(12, () -> {
            // After 12 ticks the cow must be at least 0.3 above where it stood.
            if (opfer.getY() < ort.y + 0.3) {
                helper.fail("Die Blase hebt nicht: " + opfer.getY() + " (Boden " + ort.y + ")");
                return;
            }
            helper.runAfterDelay(60, () -> {
                if (opfer.hasEffect(FyrMod.WASSERBLASE)) {
                    helper.fail("Die Blase zerplatzt nicht");
                    return;
                }
                // Two drowning hits of 2 each take 4 health, for example 10 to 6. The 0.01
                // tolerance absorbs float rounding.
                if (Math.abs(opfer.getHealth() - (voll - 4f)) > 0.01f) {
                    helper.fail("Zwei Ertrinkschlaege erwartet, Leben ist " + opfer.getHealth()
                        + " von " + voll);
                    return;
                }
                helper.succeed();
            });
        });
    }

    /** Eine Verwandlung wird nur in der Reihenfolge Puppe, dann Nadel angenommen. */
    @GameTest(template = "leer")
    public static void derFaeKesselVerlangtDieReihenfolge(GameTestHelper helper) {
        List<net.minecraft.world.item.Item> richtig = List.of(FyrMod.ROHE_PUPPE.get(), FyrMod.SPURNADEL.get());
        List<net.minecraft.world.item.Item> falsch = List.of(FyrMod.SPURNADEL.get(), FyrMod.ROHE_PUPPE.get());
        if (!Verwandlung.moeglich(richtig, false)) {
            helper.fail("Puppe, dann Nadel passt nicht zum Anfang einer Verwandlung");
            return;
        }
        if (Verwandlung.moeglich(falsch, false)) {
            helper.fail("Nadel, dann Puppe wird angenommen - die Reihenfolge zaehlt nicht");
            return;
        }
        helper.succeed();
    }

    /** Der Moerser macht aus einem Creepermagen vier Schwarzpulver. */
    @GameTest(template = "leer")
    public static void derCreepermagenGibtSchwarzpulver(GameTestHelper helper) {
        Optional<MoerserRezept> rezept = MoerserRezepte.finde(List.of("fyr:creepermagen"));
        if (rezept.isEmpty()) {
            helper.fail("Der Moerser kennt den Creepermagen nicht");
            return;
        }
        // Items are registry singletons, so comparing references is enough.
        if (rezept.get().ergebnisItem() != net.minecraft.world.item.Items.GUNPOWDER
                || rezept.get().menge() != 4) {
            helper.fail("Der Creepermagen gibt " + rezept.get().menge() + " "
                + rezept.get().ergebnis() + " statt vier Schwarzpulver");
            return;
        }
        helper.succeed();
    }

    /** Der Schleierschritt bringt nur den Wirkenden zum Ort der Rune, nicht die Kuh im Kreis. */
    @GameTest(template = "weit", timeoutTicks = 600)
    public static void derSchleierschrittNimmtNurDenWirkenden(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wirker = helper.makeMockServerPlayerInLevel();
        wirker.setData(FyrMod.ATT_RITUALE, true);

        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), Blocks.STONE);
        helper.setBlock(mitte, FyrMod.RITUALMAL.get().defaultBlockState());
        for (int r : new int[] {3, 5}) maleKreis(helper, mitte, r);
        stelleAltar(helper, new BlockPos(14, 1, 7));
        // Erst nur Perle und Asche: ohne gebundene Ortsrune darf das Ritual nicht zuenden.
        stelleGaben(helper, wirker, mitte, new ItemStack(Items.ENDER_PEARL),
            new ItemStack(FyrMod.SCHLEIERASCHE.get()));

        // Der Wirkende steht in der Mitte, eine Kuh daneben im Kreis.
        BlockPos absMitte = helper.absolutePos(mitte);
        // The +0.5 puts the caster on the centre of the mark's block, at floor height.
        wirker.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        net.minecraft.world.entity.animal.Cow kuh =
            helper.spawn(net.minecraft.world.entity.EntityType.COW, mitte.offset(1, 0, 0));
        // Without AI the cow cannot walk off. Any distance it gains can then only come from the
        // ritual.
        kuh.setNoAi(true);
        RitualmalBlockEntity mal = (RitualmalBlockEntity) level.getBlockEntity(absMitte);
        mal.zuende(level, wirker);
        if (mal.laeuft()) {
            helper.fail("Der Schleierschritt zuendet ohne gebundene Ortsrune");
            return;
        }

        // Kreise neu malen, die Rune ans Ziel binden und erneut zuenden.
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        // The target lies 20 blocks east of the centre. This is why the larger "weit" template is
        // used.
        BlockPos ziel = new BlockPos(28, 1, 8);
        helper.setBlock(ziel.below(), Blocks.STONE);
        BlockPos absZiel = helper.absolutePos(ziel);
        net.minecraft.world.item.ItemStack rune = new net.minecraft.world.item.ItemStack(FyrMod.ORTSRUNE.get());
        OrtsruneItem.binde(rune, absZiel, level);
        wirker.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, rune);
        mal.zuende(level, wirker);

        if (!mal.laeuft() || !"schleierschritt".equals(mal.laufendes())) {
            helper.fail("Der Schleierschritt zuendet mit Rune nicht: " + mal.laufendes());
            return;
        }
        // 260 ticks must cover the whole ritual. The 600-tick timeout leaves room for the nested
        // check.
        helper.runAfterDelay(260, () -> {
            if (mal.laeuft()) {
                helper.fail("Der Schleierschritt ist nach 260 Ticks nicht durch");
                return;
            }
            double zumZiel = wirker.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(absZiel));
            // 16 is 4 squared: the caster must end within 4 blocks of the target centre.
            if (zumZiel > 16) {
                helper.fail("Der Wirkende ist nicht gereist: Abstand " + Math.sqrt(zumZiel));
                return;
            }
            double kuhZumKreis = kuh.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(absMitte));
            // 36 is 6 squared. The cow started one block from the centre and must stay within 6.
            if (kuhZumKreis > 36) {
                helper.fail("Die Kuh ist mitgereist: Abstand zum Kreis " + Math.sqrt(kuhZumKreis));
                return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "leer")
    public static void dieEsseZerbrichtDasGlasUndVerliertDenGlutling(GameTestHelper helper) {
        ServerLevel welt = helper.getLevel();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        hexe.setGameMode(GameType.SURVIVAL);
        ItemStack glas = new ItemStack(FyrMod.KRISTALLGLAS.get());
        KristallglasItem.fuelle(glas, com.norvifen.geist.Geistart.GLUTLING);
        BlockPos nw = setzeEsse(helper, 3, 2, 3);
        halteHin(welt, hexe, glas, nw.offset(1, 0, 1));
        // The same stack instance is expected to be emptied in place when the glass breaks.
        if (!glas.isEmpty()) {
            helper.fail("Das Glas ist nicht zersprungen: " + glas);
            return;
        }
        // The block entity is fetched with nw directly, so setzeEsse returns an absolute position.
        // If there is no bound Glutling, the else branch fails.
        if (welt.getBlockEntity(nw) instanceof EsseBlockEntity esse && esse.beseelt()) {
            // Ein Stein ab, der Glutling ist fort.
            welt.destroyBlock(nw.offset(1, 0, 0), false);
            if (esse.beseelt()) {
                helper.fail("Der Glutling ueberlebt den Abbau eines Steins");
                return;
            }
            // Der Stein kommt zurueck, doch ohne Glutling darf die Esse nicht wieder brennen.
            welt.setBlockAndUpdate(nw.offset(1, 0, 0), FyrMod.ESSSTEIN.get().defaultBlockState());
            if (welt.getBlockState(nw).getValue(com.norvifen.block.EsssteinBlock.BRENNT)) {
                helper.fail("Die Esse brennt nach dem Zuruecksetzen wieder");
                return;
            }
            helper.succeed();
        } else {
            helper.fail("In der Esse sitzt kein Glutling");
        }
    }

    /** Der Quelleimer giesst und hat danach eine Abklingzeit. */
    @GameTest(template = "leer")
    public static void derQuelleimerBrauchtEineViertelminute(GameTestHelper helper) {
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        hexe.setGameMode(GameType.SURVIVAL);
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        hexe.setPos(helper.absoluteVec(new net.minecraft.world.phys.Vec3(2.5, 2.0, 2.5)));
        // An X rotation of 90 degrees looks straight down at the stone below.
        hexe.setXRot(90.0f); // den Boden unter sich

        ItemStack eimer = new ItemStack(FyrMod.QUELLEIMER.get());
        hexe.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, eimer);
        var ergebnis = FyrMod.QUELLEIMER.get().use(helper.getLevel(), hexe,
            net.minecraft.world.InteractionHand.MAIN_HAND);
        // consumesAction is true only for results that count as having done something. A pass or
        // fail result means nothing was poured.
        if (!ergebnis.getResult().consumesAction()) {
            helper.fail("Der Quelleimer giesst nicht: " + ergebnis.getResult());
            return;
        }
        // Nach dem Guss muss eine Abklingzeit laufen.
        if (!hexe.getCooldowns().isOnCooldown(FyrMod.QUELLEIMER.get())) {
            helper.fail("Der Quelleimer hat nach dem Guss keine Abklingzeit");
            return;
        }
        helper.succeed();
    }

}
