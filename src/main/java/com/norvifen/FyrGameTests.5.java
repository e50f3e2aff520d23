package com.norvifen;
import com.norvifen.block.EulenstaenderBlock;
import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.block.entity.HexenkuebelBlockEntity;
import com.norvifen.block.entity.KoboldzeichenBlockEntity;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.kessel.KesselRezept;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.moerser.MoerserRezept;
import com.norvifen.moerser.MoerserRezepte;
import com.norvifen.rezept.Infusion;
import com.norvifen.zeichen.Zeichenart;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With PrefixGameTestTemplate(false), the template names "weit" and "leer" are used as given,
 * without the class name as a prefix.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Ein gerufener Begleiter fliegt zum Staender und setzt sich dort.
     */
    @GameTest(template = "weit", timeoutTicks = 600)
    public static void staenderRuftDieFolgendeEule(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
        BlockPos staender = new BlockPos(4, 2, 4);
        helper.setBlock(staender, FyrMod.EULENSTAENDER.get());
        BlockPos abs = helper.absolutePos(staender);

        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        // The player stands two blocks east of the stand, away from the owl's corner at (11, 3,
        // 11).
        hexe.setPos(abs.getX() + 2.5, abs.getY(), abs.getZ() + 0.5);

        // Die Eule wartet in der Ecke, weit weg vom Staender.
        EuleEntity eule = helper.spawn(FyrMod.EULE.get(), new BlockPos(11, 3, 11));
        // tame(hexe) makes the owl belong to the same player that rufe is called with.
        eule.tame(hexe);

        EuleEntity gerufen = EulenstaenderBlock.rufe(level, abs, hexe);
        // rufe must return this very owl, checked by identity, and must already have switched it
        // into flight.
        if (gerufen != eule || eule.zustand() != EuleEntity.Zustand.FLIEGT_ZUM_STAENDER) {
            helper.fail("Der Ruf erreicht die Eule nicht: " + gerufen + ", " + eule.zustand());
        }

        // succeedWhen re-runs this check every tick until it passes or the 600-tick timeout ends.
        // Because fail throws, discard is reached only once the owl sits on this stand.
        helper.succeedWhen(() -> {
            if (eule.zustand() != EuleEntity.Zustand.SITZT_AUF_STAENDER || !abs.equals(eule.staender())) {
                helper.fail("Sie sitzt noch nicht: " + eule.zustand());
            }
            // The owl is removed so it does not remain in the level after the test.
            eule.discard();
        });
    }

    /**
     * Das Poekelfleisch liegt zwischen Brot und Braten: satter als Brot,
     * aber nicht so satt wie ein Braten.
     *
     * @param helper gibt den Nahrungsgehalt der drei Stuecke her
     */
    @GameTest(template = "leer")
    public static void poekelfleischLiegtZwischenBrotUndBraten(GameTestHelper helper) {
        FoodProperties poekel = new ItemStack(FyrMod.POEKELFLEISCH.get()).get(DataComponents.FOOD);
        FoodProperties braten = new ItemStack(Items.COOKED_PORKCHOP).get(DataComponents.FOOD);
        FoodProperties brot = new ItemStack(Items.BREAD).get(DataComponents.FOOD);
        // helper.fail throws, so the nutrition checks below never run on a null value.
        if (poekel == null || braten == null || brot == null) {
            helper.fail("Eines der Nahrungsmittel hat keine Nahrungswerte");
        }
        if (poekel.nutrition() <= brot.nutrition()) {
            helper.fail("Poekelfleisch naehrt nicht mehr als Brot (" + poekel.nutrition() + ")");
        }
        if (poekel.nutrition() >= braten.nutrition()) {
            helper.fail("Poekelfleisch naehrt so viel wie ein Braten - der Ofen waere entwertet");
        }
        // FoodProperties.saturation() is the computed saturation, nutrition * modifier * 2. It
        // reaches nutrition only when the modifier is at least 0.5; for example, nutrition 5 with
        // modifier 0.6 gives 6.0.
        if (poekel.saturation() < poekel.nutrition()) {
            helper.fail("Der Modifikator ist zu klein: die Saettigung erreicht den Nahrungswert nicht");
        }
        helper.succeed();
    }

    /**
     * Ein Leuchttintenbeutel im Kessel gibt Leuchtkreide, abgefuellt mit einem Stueck Kreide.
     *
     * @param helper prueft ausserdem, dass die Leuchtkreide sechzehn Zeichen hergibt
     */
    @GameTest(template = "leer")
    public static void leuchtkreideZeichnetLeuchtend(GameTestHelper helper) {
        Optional<KesselRezept> rezept = KesselRezepte.komplettes(List.of("minecraft:glow_ink_sac"), false);
        if (rezept.isEmpty() || !rezept.get().ergebnis().equals("fyr:leuchtkreide")) {
            helper.fail("Ein Leuchttintenbeutel gibt keine Leuchtkreide");
        }
        if (!"fyr:kreide".equals(rezept.get().gefaess())) {
            helper.fail("Die Leuchtkreide wird nicht mit einem Stueck Kreide abgefuellt");
        }
        ItemStack stueck = new ItemStack(FyrMod.LEUCHTKREIDE.get());
        if (stueck.getMaxDamage() != 16) {
            helper.fail("Leuchtkreide reicht nicht fuer sechzehn Zeichen");
        }
        helper.succeed();
    }

    /**
     * Kreide nutzt sich ab und stapelt nicht: frisch macht der Kobold Koboldkreide daraus
     * und sie laesst sich infundieren, angebraucht weder das eine noch das andere.
     */
    @GameTest(template = "leer")
    public static void kreideNutztSichAbUndBleibtDannZutatlos(GameTestHelper helper) {
        ItemStack frisch = new ItemStack(FyrMod.KREIDE.get());
        if (frisch.getMaxDamage() != 16) {
            helper.fail("Ein Stueck Kreide reicht nicht fuer sechzehn Zeichen: "
                + frisch.getMaxDamage());
        }
        // Item durability in Minecraft limits the stack size to 1, so both checks follow from the
        // same property.
        if (frisch.getMaxStackSize() != 1) {
            helper.fail("Kreide mit Haltbarkeit sollte nicht stapeln");
        }
        if (FyrMod.koboldDienst(frisch) == null) {
            helper.fail("Der Kobold nimmt keine frische Kreide");
        }
        if (Infusion.fuer(frisch) == null) {
            helper.fail("Frische Kreide laesst sich nicht infundieren");
        }

        // Angebraucht: Kobold und Infusion lehnen gleichermassen ab.
        ItemStack benutzt = frisch.copy();
        // Damage 1 is the smallest wear, so any used piece must be rejected, not just a nearly
        // empty one.
        benutzt.setDamageValue(1);
        if (FyrMod.koboldDienst(benutzt) != null) {
            helper.fail("Der Kobold macht aus angebrauchter Kreide noch Koboldkreide");
        }
        if (Infusion.fuer(benutzt) != null) {
            helper.fail("Angebrauchte Kreide laesst sich noch infundieren");
        }
        helper.succeed();
    }

    /**
     * Die leere Schale antwortet mit leerer Hand nicht, nimmt Getrocknetes an und lehnt
     * waehrend der Arbeit ab.
     *
     * @param helper stellt einen Moerser auf und reibt darin getrocknete Salbeiblaetter
     */
    @GameTest(template = "leer")
    public static void moerserLehntStillAb(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), Blocks.STONE);
        helper.setBlock(pos, FyrMod.MOERSER.get());
        BlockPos abs = helper.absolutePos(pos);
        BlockState state = helper.getBlockState(pos);
        MoerserBlockEntity be = (MoerserBlockEntity) level.getBlockEntity(abs);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockHitResult treffer = new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false);

        // Leere Hand: die leere Schale antwortet mit PASS.
        InteractionResult leer = state.useWithoutItem(level, spieler, treffer);
        // PASS lets the interaction fall through to other handlers, such as the held item. FAIL
        // ends it.
        if (leer != InteractionResult.PASS) {
            helper.fail("Die leere Schale antwortet nicht mit PASS: " + leer);
        }

        // Getrocknete Salbeiblaetter nimmt sie an.
        ItemStack kraut = new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get());
        ItemInteractionResult hinein = state.useItemOn(kraut, level, spieler, InteractionHand.MAIN_HAND, treffer);
        if (!hinein.consumesAction()) {
            helper.fail("Getrocknetes geht nicht in den Moerser: " + hinein);
        }

        // Waehrend der Arbeit lehnt sie ab.
        be.reiben(level, abs);
        // The FAIL check runs only while arbeitet reports work, so if reiben has already finished,
        // this step checks nothing.
        if (be.arbeitet(level)) {
            InteractionResult waehrend = state.useWithoutItem(level, spieler, treffer);
            if (waehrend != InteractionResult.FAIL) {
                helper.fail("Ein Griff waehrend der Arbeit gilt als Erfolg: " + waehrend);
            }
        }
        helper.succeed();
    }

    /**
     * Der verdorbene Sud kostet seine Zutat und leert den Kessel, und der Schlamm laesst
     * Weizen nicht immer wachsen.
     *
     * @param helper verdirbt einen Kessel und streut zweihundertmal Schlamm auf Weizen
     */
    @GameTest(template = "leer")
    public static void verdorbenerSudKostetUndSchlammIstSchwach(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.setBlock(pos.below(), Blocks.STONE);
        helper.setBlock(pos, FyrMod.HEXENKUEBEL.get());
        HexenkuebelBlockEntity be = (HexenkuebelBlockEntity) level.getBlockEntity(helper.absolutePos(pos));
        // Water is filled in first, so the dirt gift meets a filled kettle and the LEER check
        // below shows the spoiled brew emptied it.
        be.fuelleWasser();

        // Erde verdirbt den Sud, danach ist der Kessel leer.
        HexenkuebelBlockEntity.GabenErgebnis ergebnis = be.gabe("minecraft:dirt", false);
        if (ergebnis != HexenkuebelBlockEntity.GabenErgebnis.VERDORBEN) {
            helper.fail("Erde verdirbt den Sud nicht: " + ergebnis);
        }
        if (be.getStatus() != HexenkuebelBlockEntity.Status.LEER) {
            helper.fail("Nach dem Verderben ist der Kessel nicht leer");
        }

        // Jeder Versuch mit frischem Acker und frischem Weizen: mindestens einer soll wirken
        // und mindestens einer nicht.
        BlockPos acker = new BlockPos(4, 1, 4);
        int gewachsen = 0;
        int versuche = 200;
        for (int i = 0; i < versuche; i++) {
            // Farmland and wheat are reset every round, so each attempt starts at age 0 and any
            // age above 0 comes from this one use.
            helper.setBlock(acker, Blocks.FARMLAND);
            helper.setBlock(acker.above(), Blocks.WHEAT.defaultBlockState());

            ItemStack stack = new ItemStack(FyrMod.SCHLAMM.get(), 2);
            BlockHitResult treffer = new BlockHitResult(
                Vec3.atCenterOf(helper.absolutePos(acker.above())),
                Direction.UP, helper.absolutePos(acker.above()), false);
            ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
            // Survival mode makes the use consume the item, as in normal play.
            spieler.setGameMode(GameType.SURVIVAL);
            spieler.setItemInHand(InteractionHand.MAIN_HAND, stack);
            FyrMod.SCHLAMM.get().useOn(new UseOnContext(spieler, InteractionHand.MAIN_HAND, treffer));

            int alter = helper.getBlockState(acker.above())
                .getValue(CropBlock.AGE);
            if (alter > 0) {
                gewachsen++;
            }
        }
        if (gewachsen == 0 || gewachsen == versuche) {
            helper.fail("Schlamm wirkt immer oder nie (" + gewachsen + " von " + versuche + ")");
        }
        // Die Trefferquote muss zwischen einem Fuenftel und vier Fuenfteln liegen.
        if (gewachsen < versuche / 5 || gewachsen > versuche * 4 / 5) {
            helper.fail("Schlamm wirkt zu selten oder zu oft: " + gewachsen + " von " + versuche);
        }
        helper.succeed();
    }

    /**
     * Die Moerser-Rezepte fuer Spinnensalbe, Zucker und Lohenstaub, und die Wirkung der
     * Spinnenscheu auf eine Spinne.
     *
     * @param helper sucht die Rezepte und laesst eine Spinne einen Gesalbten ins Visier nehmen
     */
    @GameTest(template = "leer")
    public static void spinnensalbeUndNeuesMahlgut(GameTestHelper helper) {
        Optional<MoerserRezept> salbe = MoerserRezepte.finde(List.of(
            "fyr:talg", "fyr:tollkirschenpulver",
            "minecraft:spider_eye"));
        if (salbe.isEmpty() || !salbe.get().ergebnisItem().equals(FyrMod.SPINNENSALBE.get())) {
            helper.fail("Talg, Tollkirschenpulver und Spinnenauge geben keine Spinnensalbe");
        }

        Optional<MoerserRezept> zucker = MoerserRezepte.finde(List.of("minecraft:sugar_cane"));
        if (zucker.isEmpty() || zucker.get().menge() != 2) {
            helper.fail("Zuckerrohr gibt nicht zwei Zucker");
        }

        Optional<MoerserRezept> lohe = MoerserRezepte.finde(List.of("minecraft:blaze_rod"));
        if (lohe.isEmpty() || lohe.get().menge() != 4) {
            helper.fail("Die Lohenrute gibt nicht vier Lohenstaub");
        }

        // Mit Spinnenscheu nimmt die Spinne den Gesalbten nicht ins Visier.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        Spider spinne = helper.spawn(
            EntityType.SPIDER, new BlockPos(2, 2, 2));
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.addEffect(new MobEffectInstance(
            FyrMod.SPINNENSCHEU, 200));

        // setTarget is called directly with no AI tick in between, so the effect must refuse the
        // target at the moment it is set.
        spinne.setTarget(spieler);
        if (spinne.getTarget() != null) {
            helper.fail("Die Spinne nimmt den Gesalbten ins Visier");
        }
        // Effect and spider are removed so neither carries into later tests.
        spieler.removeEffect(FyrMod.SPINNENSCHEU);
        spinne.discard();
        helper.succeed();
    }

    /**
     * Der Kobold hat vierzig Leben und drei Schaden.
     *
     * @param helper erzeugt einen Kobold und liest seine Werte
     */
    @GameTest(template = "leer")
    public static void koboldHatKampfwerte(GameTestHelper helper) {
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        KoboldEntity kobold = helper.spawn(FyrMod.KOBOLD.get(), new BlockPos(2, 2, 2));
        if (kobold.getMaxHealth() != 40.0f) {
            helper.fail("Kobold hat nicht 40 Leben: " + kobold.getMaxHealth());
        }
        double schaden = kobold.getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (schaden != 3.0) {
            helper.fail("Kobold macht nicht 3 Schaden: " + schaden);
        }
        kobold.discard();
        helper.succeed();
    }

    /**
     * Nach einem Koboldbesuch mit einer Gabe liegt der Lohn, ein Goldnugget, in der Naehe.
     *
     * @param helper legt einem Spieler ein Mondbrot hin und wartet auf den Lohn
     */
    @GameTest(template = "leer", timeoutTicks = 400)
    public static void koboldBesuchHinterlaesstLohn(GameTestHelper helper) {
        // A 5 by 5 stone floor under positions 0 to 4 gives the player, the gift and the reward
        // something to stand and land on.
        for (int x = 0; x <= 4; x++) {
            for (int z = 0; z <= 4; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
            }
        }
        ServerLevel level = helper.getLevel();
        BlockPos mitte = helper.absolutePos(new BlockPos(2, 2, 2));
        Player spieler = helper.makeMockPlayer(GameType.SURVIVAL);
        spieler.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);

        // Die Gabe liegt ruhig einen Block neben dem Spieler.
        ItemEntity gabe = new ItemEntity(level, mitte.getX() + 1.5, mitte.getY(),
            mitte.getZ() + 0.5, new ItemStack(FyrMod.MONDBROT.get()));
        // The gift gets no starting motion, so it stays one block east of the player.
        gabe.setDeltaMovement(0, 0, 0);
        level.addFreshEntity(gabe);

        KoboldEntity.besuche(level, mitte, spieler, gabe, List.of(new ItemStack(Items.GOLD_NUGGET)));
        // The reward may land anywhere within 6 blocks of the relative centre (2, 2, 2).
        helper.succeedWhen(() -> helper.assertItemEntityPresent(Items.GOLD_NUGGET, new BlockPos(2, 2, 2), 6.0));
    }

    /**
     * Das Kochzeichen braet rohe Kartoffeln und verglimmt danach.
     *
     * @param helper tickt das Zeichen und prueft, dass Ofenkartoffeln liegen und das Zeichen
     *     verschwunden ist
     */
    @GameTest(template = "leer")
    public static void kochzeichenBraetUndVerglimmt(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);
        helper.setBlock(pos, FyrMod.KOBOLDZEICHEN.get().defaultBlockState()
            .setValue(KoboldzeichenBlock.ART, Zeichenart.KOCH));

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        ItemEntity roh = new ItemEntity(level, abs.getX() + 0.5, abs.getY() + 0.1, abs.getZ() + 0.5,
            new ItemStack(Items.POTATO, 4));
        roh.setDeltaMovement(0, 0, 0);
        level.addFreshEntity(roh);

        // Das Zeichen wird von Hand getickt, solange es noch steht.
        KoboldzeichenBlockEntity be = (KoboldzeichenBlockEntity) level.getBlockEntity(abs);
        // The block is checked before each tick because the sign removes itself after cooking; be
        // is never ticked again once it is gone. 180 ticks is nine seconds.
        for (int i = 0; i < 180; i++) {
            if (level.getBlockState(abs).is(FyrMod.KOBOLDZEICHEN.get())) {
                KoboldzeichenBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
            }
        }

        // The baked potatoes must lie within 2 blocks of the sign.
        helper.assertItemEntityPresent(Items.BAKED_POTATO, pos, 2.0);
        helper.assertBlockNotPresent(FyrMod.KOBOLDZEICHEN.get(), pos);
        helper.succeed();
    }

    /**
     * Das Fesselzeichen verlangsamt fuer fuenf Sekunden und verglimmt danach.
     *
     * @param helper haelt einen Zombie fest und prueft Dauer und Verglimmen
     */
    @GameTest(template = "leer")
    public static void fesselzeichenHaeltFuenfSekundenUndVerglimmt(GameTestHelper helper) {
        BlockPos boden = new BlockPos(2, 1, 2);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);
        helper.setBlock(pos, FyrMod.KOBOLDZEICHEN.get().defaultBlockState()
            .setValue(KoboldzeichenBlock.ART, Zeichenart.FESSEL));

        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        KoboldzeichenBlockEntity be = (KoboldzeichenBlockEntity) level.getBlockEntity(abs);
        Zombie opfer = helper.spawn(EntityType.ZOMBIE, pos.above());

        be.fessle(opfer);
        MobEffectInstance fessel = opfer.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        if (fessel == null) {
            helper.fail("Fesselzeichen haelt nicht");
            return;
        }
        // 100 ticks is five seconds at 20 ticks per second.
        if (fessel.getDuration() != 100) {
            helper.fail("Es haelt nicht fuenf Sekunden, sondern " + fessel.getDuration() + " Ticks");
        }
        // A single fessle call must already remove the sign.
        helper.assertBlockNotPresent(FyrMod.KOBOLDZEICHEN.get(), pos);
        opfer.discard();
        helper.succeed();
    }

    /**
     * Das Sammelzeichen zieht Gegenstaende im Umkreis von vier Bloecken heran und erlischt
     * nach zwei Tagen Weltzeit - geprueft an {@code sammelBis}.
     *
     * @param helper legt einen nahen und einen fernen Bruchstein neben das Zeichen
     */
    @GameTest(template = "leer")
    public static void sammelzeichenHaeltZweiTageUndGreiftVierBloecke(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos boden = new BlockPos(4, 1, 4);
        BlockPos pos = boden.above();
        helper.setBlock(boden, Blocks.STONE);
        helper.setBlock(pos, FyrMod.KOBOLDZEICHEN.get().defaultBlockState()
            .setValue(KoboldzeichenBlock.ART, Zeichenart.SAMMEL));

        BlockPos abs = helper.absolutePos(pos);
        KoboldzeichenBlockEntity be = (KoboldzeichenBlockEntity) level.getBlockEntity(abs);

        // Offsets are from the block corner and the sign's centre is at +0.5, so this stone is 3
        // blocks from the centre and the far one 6.
        ItemEntity nah = new ItemEntity(level, abs.getX() + 3.5, abs.getY() + 0.1, abs.getZ() + 0.5,
            new ItemStack(Items.COBBLESTONE));
        ItemEntity fern = new ItemEntity(level, abs.getX() + 6.5, abs.getY() + 0.1, abs.getZ() + 0.5,
            new ItemStack(Items.COBBLESTONE));
        // Ohne Gravitation und Anfangsbewegung ruhen beide, bis das Zeichen sie zieht.
        nah.setDeltaMovement(0, 0, 0);
        fern.setDeltaMovement(0, 0, 0);
        // Without gravity the stones float in place, so only the sign can move them.
        nah.setNoGravity(true);
        fern.setNoGravity(true);
        level.addFreshEntity(nah);
        level.addFreshEntity(fern);

        long start = level.getDayTime();
        helper.runAfterDelay(5, () -> {
            // Motion is zeroed again right before the manual ticks, so any x motion afterwards
            // comes from the sign alone.
            nah.setDeltaMovement(0, 0, 0);
            fern.setDeltaMovement(0, 0, 0);
            for (int i = 0; i < 10; i++) {
                KoboldzeichenBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
            }

            // Der nahe Stein (drei Bloecke) wird gezogen, der ferne (sechs Bloecke) nicht.
            if (nah.getDeltaMovement().x >= 0) {
                helper.fail("Der Stein drei Bloecke weiter wird nicht herangezogen");
            }
            // The exact zero check depends on the reset above; any pull at all on the far stone
            // fails.
            if (fern.getDeltaMovement().x != 0) {
                helper.fail("Der Stein sechs Bloecke weiter wird herangezogen - der Radius ist nicht vier");
            }

            // Zwei Tage zu je 24000 Ticks, mit etwas Spielraum.
            long bis = be.sammelBis();
            if (bis < start + 48000L
                || bis > start + 48000L + 40L) {
                helper.fail("Es erlischt nicht nach zwei Tagen der Weltuhr, sondern bei "
                    + (bis - start));
            }
            // One tick before sammelBis the sign must still stand, and at sammelBis it must be
            // gone. This pins the expiry to the exact day-time value.
            level.setDayTime(bis - 1);
            KoboldzeichenBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
            helper.assertBlockPresent(FyrMod.KOBOLDZEICHEN.get(), pos);

            level.setDayTime(bis);
            KoboldzeichenBlockEntity.serverTick(level, abs, level.getBlockState(abs), be);
            helper.assertBlockNotPresent(FyrMod.KOBOLDZEICHEN.get(), pos);
            nah.discard();
            fern.discard();
            helper.succeed();
        });
    }
}
