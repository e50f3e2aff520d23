package com.norvifen;
import com.norvifen.alchemie.Gebraeu;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.alchemie.Zutat;
import com.norvifen.block.entity.PuppenregalBlockEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.item.MetarisMorphisItem;
import com.norvifen.item.PruefsteinItem;
import com.norvifen.item.SeelenruneItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.kessel.KesselRezept;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.ritual.Ritualwirkung;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * PrefixGameTestTemplate(false) makes the template names "weit" and "leer" be looked up as
 * written, without the class name as a prefix.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Die Schutzpuppe auf dem Regal faengt einen toedlichen Schlag und zerbricht dabei. */
    @GameTest(template = "weit")
    public static void schutzpuppeWachtVomRegal(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        BlockPos regalPos = new BlockPos(3, 2, 3);
        helper.setBlock(regalPos.below(), Blocks.STONE);
        helper.setBlock(regalPos, FyrMod.PUPPENREGAL.get().defaultBlockState());
        // The block entity is fetched at the absolute position because the level works in world
        // coordinates, while helper.setBlock takes positions relative to the test structure. The
        // cast fails if anything but the shelf ended up there.
        PuppenregalBlockEntity regal =
                (PuppenregalBlockEntity) level.getBlockEntity(helper.absolutePos(regalPos));

        spieler.setGameMode(GameType.SURVIVAL);
        ItemStack puppe = new ItemStack(FyrMod.SCHUTZPUPPE.get());
        // Die Puppe erhaelt die Spur des Spielers.
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, nadel);
        // The player is both user and target, so the needle, and through it the doll, carries the
        // player's own trace.
        FyrMod.SPURNADEL.get().interactLivingEntity(nadel, spieler, spieler, InteractionHand.MAIN_HAND);
        // The needle is read back from the hand, so a stack replaced during the interaction is
        // still the one whose trace gets copied.
        nadel = spieler.getItemInHand(InteractionHand.MAIN_HAND);
        SpurnadelItem.uebertrageSpur(nadel, puppe);
        regal.legeAuf(puppe, spieler);
        if (!FyrMod.hatSchutzpuppe(spieler)) {
            helper.fail("Das Regal wacht nicht ueber den Traeger");
            return;
        }

        spieler.setHealth(10.0F);
        // 100 damage against 10 health is lethal, so true here means the doll caught a killing
        // blow.
        if (!FyrMod.fangeSchlag(spieler, spieler.damageSources().magic(), 100.0F)) {
            helper.fail("Die Schutzpuppe hat den Schlag nicht gefangen");
            return;
        }
        // After the catch, health must be exactly 1.0, which is half a heart. The exact float
        // comparison holds because 1.0F is exactly representable.
        if (spieler.getHealth() != 1.0F) {
            helper.fail("Der Traeger steht nicht bei einem halben Herzen");
            return;
        }
        // A doll covers a single blow, so once it breaks the player must count as unprotected
        // again.
        if (FyrMod.hatSchutzpuppe(spieler)) {
            helper.fail("Die Puppe ist nicht zerbrochen");
        }
        helper.succeed();
    }

    /** Die Spurnadel bindet an ein Wesen, und die Seelenrune erbt diese Spur. */
    @GameTest(template = "weit")
    public static void spurnadelUndSeelenrune(GameTestHelper helper) {
        helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        Pig schwein = helper.spawn(EntityType.PIG, new BlockPos(3, 2, 3));
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, nadel);
        FyrMod.SPURNADEL.get().interactLivingEntity(nadel, spieler, schwein,
                InteractionHand.MAIN_HAND);
        nadel = spieler.getItemInHand(InteractionHand.MAIN_HAND);
        // The needle must be bound, and its trace must be exactly the pig's UUID.
        if (!SpurnadelItem.gebunden(nadel)
                || !schwein.getUUID().equals(SpurnadelItem.spur(nadel))) {
            helper.fail("Die Nadel kennt das Schwein nicht");
            return;
        }

        // This takes the first transformation whose result is the soul rune, or null when there is
        // none.
        Verwandlung seelen = Verwandlung.alle().stream()
                .filter(v -> v.ergibt().get() == FyrMod.SEELENRUNE.get())
                .findFirst().orElse(null);
        if (seelen == null) {
            helper.fail("Die Seelenrune fehlt als Verwandlung");
            return;
        }
        // The rune is made from the bound needle alone and must carry the pig's UUID.
        ItemStack rune = seelen.ergebnis(List.of(nadel));
        if (!schwein.getUUID().equals(SeelenruneItem.seele(rune))) {
            helper.fail("Die Rune hat die Spur nicht geerbt");
        }
        helper.succeed();
    }

    /** Die Verwandlungen kennen die Ortsrune und Metaris Morphis, letzteres nur bei Nacht. */
    @GameTest(template = "leer")
    public static void verwandlungenBekannt(GameTestHelper helper) {
        // At least three transformations must be registered.
        if (Verwandlung.alle().size() < 3) {
            helper.fail("Es sind nur " + Verwandlung.alle().size() + " Verwandlungen");
        }
        boolean rune = false;
        boolean wandel = false;
        for (Verwandlung v : Verwandlung.alle()) {
            if (v.ergibt().get() == FyrMod.ORTSRUNE.get()) {
                rune = true;
                // The place rune must come in a batch of four.
                if (v.menge() != 4) {
                    helper.fail("Die Ortsrune kommt nicht zu viert");
                }
            }
        }
        // These are the same four powders with true for night. The recipe must yield 4 Metaris
        // Morphis and be marked night-only.
        Optional<KesselRezept> wandelSud = KesselRezepte.komplettes(
                List.of("fyr:alraunenpulver", "fyr:mondbluetenpulver",
                        "fyr:eisenhutpulver", "fyr:salbeipulver"), true);
        if (wandelSud.isPresent()) {
            KesselRezept sud = wandelSud.get();
            // wandel is set only when result, amount and night restriction all match.
            if (sud.ergebnis().equals("fyr:metaris_morphis") && sud.menge() == 4
                    && sud.nurNachts()) {
                wandel = true;
            }
        }
        // Bei Tag geruehrt, darf kein Metaris Morphis entstehen.
        if (KesselRezepte.komplettes(
                List.of("fyr:alraunenpulver", "fyr:mondbluetenpulver",
                        "fyr:eisenhutpulver", "fyr:salbeipulver"), false).isPresent()) {
            helper.fail("Metaris Morphis entsteht auch bei Tag");
        }
        if (!rune || !wandel) {
            helper.fail("Ortsrune oder Metaris Morphis fehlen als Verwandlung");
        }
        helper.succeed();
    }

    /** Metaris Morphis verwandelt eine Pflanze in eine andere. */
    @GameTest(template = "leer")
    public static void metarisWandeltPflanzen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        // Mohn auf Grasboden als Ziel.
        BlockPos boden = new BlockPos(2, 1, 2);
        helper.setBlock(boden, Blocks.GRASS_BLOCK);
        helper.setBlock(boden.above(), Blocks.POPPY);

        ItemStack pulver = new ItemStack(FyrMod.METARIS_MORPHIS.get());
        spieler.setItemInHand(InteractionHand.MAIN_HAND, pulver);
        // The hit targets the poppy block itself, facing up, in world coordinates.
        FyrMod.METARIS_MORPHIS.get().useOn(new UseOnContext(spieler, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(helper.absolutePos(boden.above())), Direction.UP,
                        helper.absolutePos(boden.above()), false)));

        BlockState neu = level.getBlockState(helper.absolutePos(boden.above()));
        // The result must come from the stock or the forgotten plants, and it must differ from the
        // poppy, so a block left unchanged fails.
        Set<Block> erlaubt = new HashSet<>(MetarisMorphisItem.vorrat());
        erlaubt.addAll(FyrMod.vergessenePflanzen());
        if (!erlaubt.contains(neu.getBlock()) || neu.is(Blocks.POPPY)) {
            helper.fail("Aus dem Mohn wurde nichts Rechtes: " + neu);
        }
        helper.succeed();
    }

    /** Das Hexenherz ist Base der Stufe vier, der Netherstern Base der Stufe fuenf. */
    @GameTest(template = "leer")
    public static void basenLeiterMitHexenherz(GameTestHelper helper) {
        // base returns null for items that are not a base, which also fails the stage checks.
        Zutat.Base herz = Zutat.base(new ItemStack(FyrMod.HEXENHERZ.get()));
        Zutat.Base stern = Zutat.base(new ItemStack(Items.NETHER_STAR));
        if (herz == null || herz.stufe() != 4) {
            helper.fail("Das Hexenherz ist nicht Base der Stufe vier");
        }
        if (stern == null || stern.stufe() != 5) {
            helper.fail("Der Netherstern ist nicht Base der Stufe fuenf");
        }
        helper.succeed();
    }

    /** Jede dieser Zutaten traegt als Essenz ihre erwartete Wirkung. */
    @GameTest(template = "leer")
    public static void kesselwerkEssenzen(GameTestHelper helper) {
        // Each row pairs an item with its expected effect. fall[0] must be an Item for the cast
        // below, and effects are compared by identity.
        Object[][] faelle = {
                {Items.PUFFERFISH, FyrMod.WUCHS.value()},
                {Items.FERMENTED_SPIDER_EYE, FyrMod.SCHWUND.value()},
                {Items.POPPY, FyrMod.LIEBREIZ.value()},
                {Items.FEATHER, MobEffects.SLOW_FALLING.value()},
                {FyrMod.GETROCKNETE_NIXENBLUETEN.get(), FyrMod.NIXENATEM.value()},
                {FyrMod.EISENHUTPULVER.get(), FyrMod.EISENHAUT.value()},
        };
        for (Object[] fall : faelle) {
            Zutat.Essenz essenz = Zutat.essenz(new ItemStack((Item) fall[0]));
            // The first missing or mismatched essence ends the test.
            if (essenz == null || essenz.wirkung().get().value() != fall[1]) {
                helper.fail("Essenz falsch oder fehlt: " + fall[0]);
                return;
            }
        }
        helper.succeed();
    }

    /** Der verborgene Trank zeigt keine Partikel, wohl aber sein Symbol. */
    @GameTest(template = "leer")
    public static void verborgenerTrank(GameTestHelper helper) {
        Gebraeu gebraeu = new Gebraeu();
        gebraeu.nimm(new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
        gebraeu.nimm(new ItemStack(Items.SUGAR));
        gebraeu.nimm(new ItemStack(Items.INK_SAC));
        ItemStack trank = gebraeu.schoepfe(1);

        PotionContents inhalt = trank.get(DataComponents.POTION_CONTENTS);
        if (inhalt == null) {
            helper.fail("Der Trank traegt keinen Inhalt");
            return;
        }
        for (MobEffectInstance wirkung : inhalt.customEffects()) {
            if (wirkung.isVisible()) {
                helper.fail("Der verborgene Trank zeigt Partikel");
            }
            if (!wirkung.showIcon()) {
                helper.fail("Der Trinkende soll sein Symbol sehen");
            }
        }
        helper.succeed();
    }

    /** Tollkirschenpulver ist Essenz und bringt die Schwaeche. */
    @GameTest(template = "leer")
    public static void tollkirschenpulverIstEssenz(GameTestHelper helper) {
        // essenz returns null for items that do not count as an essence.
        Zutat.Essenz essenz = Zutat.essenz(new ItemStack(FyrMod.TOLLKIRSCHENPULVER.get()));
        if (essenz == null) {
            helper.fail("Tollkirschenpulver wird nicht als Essenz erkannt");
            return;
        }
        if (essenz.wirkung().get() != MobEffects.WEAKNESS) {
            helper.fail("Tollkirschenpulver traegt nicht die Schwaeche");
        }
        helper.succeed();
    }

    /** Die Duerre macht Gras und Ackerland zu Erde und laesst den Mohn verdorren. */
    @GameTest(template = "leer")
    public static void duerreVerdorrt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos mitte = new BlockPos(4, 2, 4);
        helper.setBlock(mitte.offset(2, -1, 0), Blocks.GRASS_BLOCK);
        helper.setBlock(mitte.offset(-2, -1, 0), Blocks.FARMLAND);
        helper.setBlock(mitte.offset(0, -1, 2), Blocks.GRASS_BLOCK);
        helper.setBlock(mitte.offset(0, 0, 2), Blocks.POPPY);

        // All targets lie two blocks from the centre. The grass and farmland sit one layer below
        // it, and the poppy sits level with it.
        Ritualwirkung.DUERRE.vollende(level, helper.absolutePos(mitte), null, 6);

        helper.assertBlockPresent(Blocks.DIRT, mitte.offset(2, -1, 0));
        helper.assertBlockPresent(Blocks.DIRT, mitte.offset(-2, -1, 0));
        helper.assertBlockNotPresent(Blocks.POPPY, mitte.offset(0, 0, 2));
        helper.succeed();
    }

    /** Gelaeuterter Boden gilt im Umkreis, nicht weit ausserhalb, und vergeht beim Erloeschen. */
    @GameTest(template = "leer")
    public static void gelaeuterterBodenSperrtUndVergisst(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Unlike the other tests, mitte is already absolute, because istGelaeutert takes world
        // coordinates. An offset of +5/+5 lies inside the area and +80 lies well outside it.
        BlockPos mitte = helper.absolutePos(new BlockPos(4, 2, 4));

        Ritualwirkung.GELAEUTERTER_BODEN.vollende(level, mitte, null, 24);
        if (!Ritualwirkung.istGelaeutert(level, mitte.getX() + 5, mitte.getY(), mitte.getZ() + 5)) {
            helper.fail("Der Umkreis gilt nicht als gelaeutert");
        }
        if (Ritualwirkung.istGelaeutert(level, mitte.getX() + 80, mitte.getY(), mitte.getZ())) {
            helper.fail("Weit ausserhalb gilt faelschlich als gelaeutert");
        }

        // erlischt is given the same centre and the same value as vollende.
        Ritualwirkung.GELAEUTERTER_BODEN.erlischt(level, mitte, 24);
        if (Ritualwirkung.istGelaeutert(level, mitte.getX() + 5, mitte.getY(), mitte.getZ() + 5)) {
            helper.fail("Nach dem Erloeschen bleibt der Boden gelaeutert");
        }
        helper.succeed();
    }

    /** Der Ernteruf erntet reifen Weizen, setzt das Feld zurueck und sammelt die Ernte in der Mitte. */
    @GameTest(template = "leer")
    public static void ernterufSammeltInDerMitte(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos mitte = new BlockPos(4, 2, 4);

        BlockPos acker = mitte.offset(3, -1, 0);
        helper.setBlock(acker, Blocks.FARMLAND);
        helper.setBlock(acker.above(), Blocks.WHEAT.defaultBlockState()
                .setValue(CropBlock.AGE, 7));

        Ritualwirkung.ERNTERUF.vollende(level, helper.absolutePos(mitte), null, 8);

        BlockState neu = level.getBlockState(helper.absolutePos(acker.above()));
        int alter = neu.is(Blocks.WHEAT) ? neu.getValue(CropBlock.AGE) : -1;
        // Age 7 is ripe. After the harvest the crop must stand between 2 and 5, so both an
        // untouched field (7) and a fully reset one (0) fail. A missing wheat block yields -1 and
        // fails as well.
        if (alter < 2 || alter > 5) {
            helper.fail("Das Feld steht auf " + neu + " - erwartet war Weizen im Alter 2 bis 5");
        }
        // The helper takes the relative centre here. A wheat item must lie within 3 blocks of it.
        helper.assertItemEntityPresent(Items.WHEAT, mitte, 3.0);
        helper.succeed();
    }

    /** Die Wandelnacht versetzt Wesen aus dem Kreis zum Ziel. */
    @GameTest(template = "weit")
    public static void wandelnachtReist(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos kreis = new BlockPos(3, 2, 3);
        BlockPos ziel = new BlockPos(12, 2, 12);
        helper.setBlock(ziel.below(), Blocks.STONE);

        Pig schwein = helper.spawn(EntityType.PIG, kreis);
        Ritualwirkung.WANDELNACHT.vollende(level, helper.absolutePos(ziel),
                helper.absolutePos(kreis), null, 8);

        // This is a squared distance. 25.0 allows up to 5 blocks from the target centre, against
        // roughly 12.7 blocks of travel from (3,2,3) to (12,2,12).
        double abstand = schwein.distanceToSqr(
                Vec3.atCenterOf(helper.absolutePos(ziel)));
        if (abstand > 25.0) {
            helper.fail("Das Schwein ist nicht gereist (Abstand " + Math.sqrt(abstand) + ")");
        }
        helper.succeed();
    }

    /** Der Kobold veredelt den Eisendolch zum Hexendolch. */
    @GameTest(template = "leer")
    public static void koboldSchmiedetDenHexendolch(GameTestHelper helper) {
        ItemStack ergebnis = FyrMod.koboldDienst(new ItemStack(FyrMod.EISENDOLCH.get()));
        if (ergebnis == null || !ergebnis.is(FyrMod.HEXENDOLCH.get())) {
            helper.fail("Der Eisendolch wird nicht zum Hexendolch veredelt");
        }
        helper.succeed();
    }

    /** Die Hexenherz-Chance: fuenf Prozent, mit dem Hexendolch fuenfzehn, Pluenderung erhoeht sie. */
    @GameTest(template = "leer")
    public static void hexenherzChanceStimmt(GameTestHelper helper) {
        ItemStack blank = ItemStack.EMPTY;
        ItemStack dolch = new ItemStack(FyrMod.HEXENDOLCH.get());
        // Worked numbers: the base chance is 0.05 and the dagger chance is 0.15. The 1e-6
        // tolerance absorbs float rounding.
        if (Math.abs(FyrMod.hexenherzChance(blank, 0) - 0.05F) > 1.0e-6) {
            helper.fail("Grundchance ist nicht 5%");
        }
        if (Math.abs(FyrMod.hexenherzChance(dolch, 0) - 0.15F) > 1.0e-6) {
            helper.fail("Dolchchance ist nicht 15%");
        }
        // Looting adds 0.03 per level: 0.05 + 3 × 0.03 = 0.14 and 0.15 + 2 × 0.03 = 0.21.
        if (Math.abs(FyrMod.hexenherzChance(blank, 3) - 0.14F) > 1.0e-6
                || Math.abs(FyrMod.hexenherzChance(dolch, 2) - 0.21F) > 1.0e-6) {
            helper.fail("Pluenderung zaehlt nicht wie erwartet");
        }
        helper.succeed();
    }

    /** Der Pruefstein setzt den Spieler Stufe um Stufe und laesst ihn alles wieder vergessen. */
    @GameTest(template = "leer")
    public static void pruefsteinSchaltetStufenUndVergisst(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        // Stufe 2 gibt Pakt und Zeichen.
        PruefsteinItem.wende(spieler, 2);
        // Stage 2 must set the pact flag and give at least 4 signs.
        if (!spieler.getData(FyrMod.ATT_PAKT) || spieler.getData(FyrMod.ATT_ZEICHEN) < 4) {
            helper.fail("Stufe 2 laesst Pakt oder Zeichen aus");
        }
        // Rituals and eyes belong to later stages and must still be off.
        if (spieler.getData(FyrMod.ATT_RITUALE) || spieler.getData(FyrMod.ATT_AUGEN)) {
            helper.fail("Stufe 2 greift den spaeteren Stufen vor");
        }
        if (PruefsteinItem.stufe(spieler) != 2) {
            helper.fail("Nach Stufe 2 steht der Stand nicht auf 2");
        }
        // Die Wende holt das Pakt-Advancement nach.
        AdvancementHolder pakt = spieler.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fyr", "koboldpakt"));
        if (pakt == null || !spieler.getAdvancements().getOrStartProgress(pakt).isDone()) {
            helper.fail("Das Koboldpakt-Advancement fehlt nach Stufe 2");
        }

        // Stufe 4 oeffnet die Ritualmagie.
        PruefsteinItem.wende(spieler, 4);
        // Stage 4 must enable rituals and record 4 as the stage.
        if (!spieler.getData(FyrMod.ATT_RITUALE) || PruefsteinItem.stufe(spieler) != 4) {
            helper.fail("Stufe 4 oeffnet die Ritualmagie nicht");
        }

        // Die Kuenste oeffnen sich einzeln, Stufe um Stufe.
        String[] kuenste = {"bindung", "nekromantie", "daemonologie"};
        // Stages 5, 6 and 7 each open exactly one art: index i maps to stage 5 + i. The next art
        // must still be closed after each stage.
        for (int i = 0; i < kuenste.length; i++) {
            PruefsteinItem.wende(spieler, 5 + i);
            if (PruefsteinItem.stufe(spieler) != 5 + i
                    || !FyrMod.hatErreicht(spieler, kuenste[i])) {
                helper.fail("Stufe " + (5 + i) + " oeffnet " + kuenste[i] + " nicht");
            }
            if (i + 1 < kuenste.length && FyrMod.hatErreicht(spieler, kuenste[i + 1])) {
                helper.fail("Stufe " + (5 + i) + " greift " + kuenste[i + 1] + " vor");
            }
        }

        // Stufe 7 gibt alle Flueche und das Grimoire.
        for (Fluch fluch : Fluch.values()) {
            if (!FyrMod.hatErreicht(spieler, fluch.advancement())) {
                helper.fail("Stufe 7 laesst den Fluch " + fluch.advancement() + " aus");
            }
        }
        // At stage 7 the grimoire must be somewhere in the inventory.
        if (!spieler.getInventory().hasAnyMatching(
                s -> s.is(FyrMod.BUCH_DAEMONOLOGIE.get()))) {
            helper.fail("Stufe 7 gibt das Infernale Grimoire nicht");
        }

        // Das Vergessen: alles leer, alles zurueckgedreht.
        PruefsteinItem.verlerneAlles(spieler);
        // The forgetting must return the stage to 0 and clear the pact, the signs and the lesson.
        if (PruefsteinItem.stufe(spieler) != 0
                || spieler.getData(FyrMod.ATT_PAKT)
                || spieler.getData(FyrMod.ATT_ZEICHEN) != 0
                || spieler.getData(FyrMod.ATT_LEKTION) != 0) {
            helper.fail("Das Vergessen setzt den Spielerstand nicht zurueck");
        }
        // The advancement granted at stage 2 must be revoked again.
        if (pakt != null && spieler.getAdvancements().getOrStartProgress(pakt).isDone()) {
            helper.fail("Das Vergessen widerruft die Advancements nicht");
        }
        // ERHALTEN records what the stone has already handed out. It must be empty so that a later
        // stage hands the books out again.
        if (!spieler.getData(Fortschritt.ERHALTEN).isEmpty()) {
            helper.fail("Nach dem Vergessen gaebe der Stein die Buecher kein zweites Mal");
        }
        helper.succeed();
    }

    /** Die Salzlinie sperrt den Zombie, laesst das Schwein durch und vergeht ohne Unterlage. */
    @GameTest(template = "leer")
    public static void salzlinieSperrtNurUnheiliges(GameTestHelper helper) {
        // Stein als Unterlage fuer die Salzlinie.
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(1, 2, 1), FyrMod.SALZLINIE.get());
        BlockPos pos = helper.absolutePos(new BlockPos(1, 2, 1));
        // The state is read once, before the spawns, and serves both shape queries.
        BlockState zustand = helper.getLevel().getBlockState(pos);

        Zombie zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(1, 1, 3));
        Pig schwein = helper.spawn(EntityType.PIG, new BlockPos(3, 1, 3));

        // The shape is queried with each entity's own collision context. A non-empty shape blocks
        // the zombie, and an empty one lets the pig pass. The spawn spots do not matter for this
        // check.
        if (zustand.getCollisionShape(helper.getLevel(), pos, CollisionContext.of(zombie)).isEmpty()) {
            helper.fail("Der Zombie laeuft ueber das Salz");
        }
        if (!zustand.getCollisionShape(helper.getLevel(), pos, CollisionContext.of(schwein)).isEmpty()) {
            helper.fail("Das Schwein stolpert ueber das Salz");
        }
        // Removes the stone beneath the salt line.
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.AIR);
        // succeedWhen retries the assertion every tick until it holds or the test times out, which
        // gives the line time to break once its support is gone.
        helper.succeedWhen(() -> helper.assertBlockNotPresent(FyrMod.SALZLINIE.get(),
                new BlockPos(1, 2, 1)));
    }
}
