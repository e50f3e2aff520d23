package com.norvifen;
import com.norvifen.alchemie.Zutat;
import com.norvifen.beute.Nachtbeute;
import com.norvifen.block.SchlingkrautBlock;
import com.norvifen.block.VergessenePflanzeBlock;
import com.norvifen.block.entity.DornenroseBlockEntity;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.effect.SpinnengriffEffect;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.item.MetarisMorphisItem;
import com.norvifen.item.SpurnadelItem;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * With the template prefix off, template = "leer" names the structure as given, without the class
 * name in front.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Was keine Rezeptur ergibt, gibt der Moerser nach dem Mahlen als Items wieder heraus und
     * behaelt nichts davon.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void moerserGibtUnpassendesZurueck(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        MoerserBlockEntity be = baueMoerser(helper, pos);
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);

        // Zwei Zutaten, die zusammen nichts ergeben.
        be.fuegeHinzu(new ItemStack((ItemLike) Items.IRON_INGOT));
        be.fuegeHinzu(new ItemStack((ItemLike) Items.GOLD_INGOT));

        reibeImTakt(be, level, abs, 3);
        be.vollende(level, abs);
        // Beides muss wieder da sein, sonst waere es stillschweigend verschwunden.
        helper.assertItemEntityPresent(Items.IRON_INGOT, pos, 3.0);
        helper.assertItemEntityPresent(Items.GOLD_INGOT, pos, 3.0);
        // Und im Moerser bleibt nichts zurueck.
        if (!be.getInhalt().isEmpty()) {
            helper.fail("Nach dem Fehlschlag liegt noch etwas im Moerser: " + be.getInhalt());
        }
        helper.succeed();
    }

    /**
     * Steht eine fertige Salbe im Moerser, blockiert sie ihn: er nimmt nichts mehr an, und weiteres
     * Reiben mahlt die Salbe nicht weg.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void fertigeSalbeBlockiertDenMoerser(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        MoerserBlockEntity be = baueMoerser(helper, pos);
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);

        be.fuegeHinzu(new ItemStack(FyrMod.TALG.get()));
        be.fuegeHinzu(new ItemStack(FyrMod.SALBEIPULVER.get()));
        be.fuegeHinzu(new ItemStack(Items.MILK_BUCKET));
        reibeImTakt(be, level, abs, 3);
        be.vollende(level, abs);
        if (!be.hatFertigeSalbe()) {
            helper.fail("Keine fertige Salbe entstanden");
            return;
        }
        // Was jetzt auf die Salbe gelegt wird, darf nicht hineinfallen ...
        if (be.fuegeHinzu(new ItemStack(FyrMod.TALG.get()))) {
            helper.fail("Auf die fertige Salbe liess sich noch etwas legen");
        }
        // ... und weiteres Reiben darf die Salbe nicht wegmahlen.
        reibeImTakt(be, level, abs, 3);
        be.vollende(level, abs);
        if (!be.hatFertigeSalbe()) {
            helper.fail("Die fertige Salbe wurde weggemahlen");
        }
        helper.succeed();
    }

    /**
     * Ein gespeicherter und neu geladener Moerser mahlt weiter. Bleibt danach der Tick aus, erkennt
     * er, dass er haengt, und laesst sich vollenden.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void moerserFriertNichtEin(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        MoerserBlockEntity be = baueMoerser(helper, pos);
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);

        be.fuegeHinzu(new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        reibeImTakt(be, level, abs, 3);
        // Speichern und in einen neuen Moerser laden.
        RegistryAccess registries = level.registryAccess();
        CompoundTag tag = be.saveWithoutMetadata(registries);
        // The copy is built from the saved tag and never placed in the level, so the level never
        // ticks it. That is what lets the later check see a grinder whose tick has stopped.
        MoerserBlockEntity neu = new MoerserBlockEntity(abs, helper.getBlockState(pos));
        neu.setLevel(level);
        neu.loadWithComponents(tag, registries);
        if (!neu.mahlt()) {
            helper.fail("Das Mahlen hat das Speichern nicht ueberlebt");
            return;
        }
        // Frisch geladen darf er noch nicht als haengengeblieben gelten.
        if (neu.haengtFest(level)) {
            helper.fail("Der Moerser gilt sofort als haengengeblieben");
        }
        // Ohne weitere Ticks muss er nach einer Weile als haengengeblieben gelten und sich
        // vollenden lassen.
        helper.runAfterDelay(35L, () -> {
            if (!neu.haengtFest(level)) {
                helper.fail("Der verlorene Tick wird nicht erkannt - der Moerser bleibt tot");
                return;
            }
            neu.vollende(level, abs);
            if (neu.mahlt()) {
                helper.fail("Nach der Rettung mahlt er immer noch");
            }
            helper.succeed();
        });
    }

    /** Huehner fressen die Schleiersamen und die Nixenknolle. */
    @GameTest(template = "leer")
    public static void huehnerFressenSchleiersamen(GameTestHelper helper) {
        Chicken huhn = helper.spawn(EntityType.CHICKEN, new BlockPos(2, 2, 2));
        List<DeferredItem<Item>> samen = List.of(
                FyrMod.ALRAUNENSAMEN, FyrMod.MONDBLUMENSAMEN, FyrMod.BELLADONNASAMEN,
                FyrMod.EISENHUTSAMEN, FyrMod.SALBEISAMEN, FyrMod.NIXENKNOLLE);
        for (DeferredItem<Item> s : samen) {
            if (!huhn.isFood(new ItemStack(s.get()))) {
                // helper.fail throws, so the first rejected item ends the test.
                helper.fail("Das Huhn verschmaeht " + s.get());
            }
        }
        helper.succeed();
    }

    /** Geworfene Milch heilt den zahmen Kobold, und der leere Eimer bleibt liegen. */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void koboldTrinktGeworfeneMilch(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // EntityType.create can return null, so the test stops here rather than failing later on a
        // null kobold.
        KoboldEntity kobold = FyrMod.KOBOLD.get().create(level);
        if (kobold == null) {
            helper.fail("Kein Kobold");
            return;
        }

        // Ein fester Boden, auf dem Kobold und Milch liegen bleiben koennen.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        BlockPos start = helper.absolutePos(new BlockPos(2, 2, 2));
        // Taming happens before the entity is added, so it enters the level already tame.
        kobold.tame(spieler);
        kobold.moveTo(start.getX() + 0.5, start.getY(), start.getZ() + 0.5, 0.0f, 0.0f);
        level.addFreshEntity(kobold);
        spieler.setPos(start.getX() + 2.5, start.getY(), start.getZ() + 0.5);
        // Health starts 6 below maximum, so any healing shows as a rise above vorher.
        kobold.setHealth(kobold.getMaxHealth() - 6.0f);
        float vorher = kobold.getHealth();

        ItemEntity milch = new ItemEntity(level,
                start.getX() + 0.5, start.getY() + 0.2, start.getZ() + 0.5,
                new ItemStack(Items.MILK_BUCKET));
        // A pickup delay of 0 lets the bucket be taken on the very first tick.
        milch.setPickUpDelay(0);
        level.addFreshEntity(milch);

        // The kobold is ticked directly, up to 60 times in one go, and the loop stops at the first
        // health gain. The level does not advance between these calls, so the milk entity itself
        // is never ticked here.
        for (int i = 0; i < 60 && kobold.getHealth() <= vorher; i++) {
            kobold.tick();
        }
        if (kobold.getHealth() <= vorher) {
            helper.fail("Geworfene Milch heilt ihn nicht");
            return;
        }
        // Der leere Eimer bleibt als Item liegen.
        if (!milch.isAlive() || !milch.getItem().is(Items.BUCKET)) {
            helper.fail("Der leere Eimer bleibt nicht liegen");
        }
        // The kobold was added straight to the level, so it is removed here by hand.
        kobold.discard();
        helper.succeed();
    }

    /** Die Nachtbeute kennt ihre vier Monster, rechnet ihre Chancen und traegt die Essenz des Spinnenbeins. */
    @GameTest(template = "leer")
    public static void nachtbeuteKenntIhreVier(GameTestHelper helper) {
        // Jedes der vier Monster hat sein eigenes Item.
        Map<EntityType<? extends Monster>, Item> erwartet =
                Map.of(
                        EntityType.ZOMBIE, FyrMod.FAULIGES_HIRN.get(),
                        EntityType.SKELETON, FyrMod.RUNENKNOCHEN.get(),
                        EntityType.SPIDER, FyrMod.SPINNENBEIN.get(),
                        EntityType.CREEPER, FyrMod.CREEPERMAGEN.get());
        erwartet.forEach((art, item) -> {
            if (Nachtbeute.beuteFuer(art) != item) {
                helper.fail(art + " laesst nicht " + item + " fallen");
            }
        });
        // Andere Wesen lassen keine Nachtbeute fallen.
        if (Nachtbeute.beuteFuer(EntityType.COW) != null) {
            helper.fail("Eine Kuh traegt Nachtbeute");
        }
        // Grundchance 2,5 Prozent, Pluenderung hebt sie, und nach oben ist sie gedeckelt.
        if (Nachtbeute.chance(0) != 0.025f || Nachtbeute.chance(3) <= Nachtbeute.chance(0)
                || Nachtbeute.chance(50) > 0.3f) {
            helper.fail("Die Beutechance rechnet falsch");
        }

        ItemStack schwert = new ItemStack(Items.IRON_SWORD);
        ItemStack dolch = new ItemStack(FyrMod.HEXENDOLCH.get());
        record Fall(String was, ItemStack waffe, int stufe, float soll) { }
        // Die Chance mit Waffe und Pluenderungsstufe, Fall fuer Fall nachgerechnet.
        for (Fall f : new Fall[]{
                new Fall("Schwert blank", schwert, 0, 0.025f),
                new Fall("Schwert mit Pluenderung III", schwert, 3, 0.1f),
                new Fall("Dolch blank", dolch, 0, 0.05f),
                new Fall("Dolch mit Pluenderung III", dolch, 3, 0.2f)}) {
            float ist = Nachtbeute.chance(f.waffe(), f.stufe());
            // The expected values fit a base of 0.025 plus 0.025 per Looting level, so level III
            // gives 0.1. The Hexendolch doubles the result, giving 0.05 blank and 0.2 at III. The
            // 0.0001 tolerance absorbs float rounding.
            if (Math.abs(ist - f.soll()) > 0.0001f) {
                helper.fail(f.was() + ": " + ist + " statt " + f.soll());
                return;
            }
        }
        // Der Hexendolch hebt die Chance ueber die des Schwerts.
        if (Nachtbeute.chance(dolch, 0) <= Nachtbeute.chance(schwert, 0)) {
            helper.fail("Der Hexendolch bringt nichts");
        }
        // Das Spinnenbein traegt als Essenz den Spinnengriff.
        Zutat.Essenz essenz = Zutat.essenz(new ItemStack(FyrMod.SPINNENBEIN.get()));
        if (essenz == null
                || ((Holder<?>) essenz.wirkung().get()).value() != FyrMod.SPINNENGRIFF.get()) {
            helper.fail("Das Spinnenbein traegt nicht den Spinnengriff");
        }
        helper.succeed();
    }

    /** Der Griff steigt an Wänden und hält im Schleichen still; ohne Wand fällt man wie gewohnt. */
    @GameTest(template = "leer")
    public static void spinnengriffSteigtAnWaenden(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.addEffect(new MobEffectInstance(FyrMod.SPINNENGRIFF, 200));
        spieler.setDeltaMovement(0.1, -0.3, 0.0);
        // The wall is simulated by setting horizontalCollision by hand, with no block placed. The
        // effect tick is then called directly with amplifier 0.
        spieler.horizontalCollision = true;
        ((SpinnengriffEffect) FyrMod.SPINNENGRIFF.get()).applyEffectTick(spieler, 0);
        if (spieler.getDeltaMovement().y <= 0.0) {
            helper.fail("Der Spinnengriff steigt nicht: y=" + spieler.getDeltaMovement().y);
        }

        // Beim Schleichen haelt er still.
        spieler.setShiftKeyDown(true);
        ((SpinnengriffEffect) FyrMod.SPINNENGRIFF.get()).applyEffectTick(spieler, 0);
        // The sneak case runs right after the climb, while upward motion is still set, and expects
        // y to be exactly 0.
        if (spieler.getDeltaMovement().y != 0.0) {
            helper.fail("Schleichend haengt er nicht still");
        }

        // Und ohne Wand greift der Griff gar nicht erst - kein Reiten in der offenen Luft.
        spieler.setShiftKeyDown(false);
        spieler.horizontalCollision = false;
        spieler.setDeltaMovement(0.0, -0.3, 0.0);
        ((SpinnengriffEffect) FyrMod.SPINNENGRIFF.get()).applyEffectTick(spieler, 0);
        // Without a wall, the vertical motion must stay exactly -0.3, so the effect must not touch
        // y in that case.
        if (spieler.getDeltaMovement().y != -0.3) {
            helper.fail("Ohne Wand greift der Griff trotzdem");
        }
        helper.succeed();
    }

    /**
     * Metaris Morphis wandelt eine Pflanze und bringt dabei auch die Vergessenen zurueck, neben
     * Setzlingen und Schleierpflanzen.
     */
    @GameTest(template = "leer")
    public static void metarisHoltDieVergessenenZurueck(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Grasboden unter der Pflanze, die gewandelt wird.
        BlockPos boden = new BlockPos(2, 1, 2);
        // The position handed to wandle is the block directly above this grass.
        helper.setBlock(boden, Blocks.GRASS_BLOCK);
        BlockPos pos = helper.absolutePos(boden.above());
        Set<Block> gesehen = new HashSet<>();
        int vergessen = 0;
        // Each of the 1000 draws hands Blocks.POPPY to wandle without placing it. Draws that
        // return null still count toward the 1000.
        for (int i = 0; i < 1000; i++) {
            BlockState neu = MetarisMorphisItem.wandle(level, pos, Blocks.POPPY);
            if (neu == null) {
                continue;
            }
            gesehen.add(neu.getBlock());
            if (FyrMod.vergessenePflanzen().contains(neu.getBlock())) {
                vergessen++;
            }
        }
        // Jede Vergessene muss mindestens einmal gekommen sein.
        for (Block pflanze : FyrMod.vergessenePflanzen()) {
            if (!gesehen.contains(pflanze)) {
                helper.fail("Nie gekommen: " + pflanze);
            }
        }
        // Zwischen 3 und 16 Prozent der Wuerfe sollen Vergessene sein.
        if (vergessen < 30 || vergessen > 160) {
            helper.fail("Vergessene in 1000 Wuerfen: " + vergessen);
        }
        if (!gesehen.contains(Blocks.OAK_SAPLING) || !gesehen.contains(FyrMod.ALRAUNE.get())) {
            helper.fail("Setzlinge oder Schleierpflanzen fehlen im Wandel");
        }
        helper.succeed();
    }

    /** Vergessene breiten sich aus, aber langsam und nicht zu dicht. */
    @GameTest(template = "leer")
    public static void vergesseneBreitenSichLangsamAus(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Grasboden rundum, auf dem sich Triebe ansiedeln koennen.
        for (int x = 0; x < 7; x++) {
            for (int z = 0; z < 7; z++) {
                helper.setBlock(new BlockPos(x, 1, z), Blocks.GRASS_BLOCK);
            }
        }
        BlockPos mitte = new BlockPos(3, 2, 3);
        helper.setBlock(mitte, FyrMod.LEUCHTKLEE.get());
        BlockPos abs = helper.absolutePos(mitte);
        VergessenePflanzeBlock klee = (VergessenePflanzeBlock) FyrMod.LEUCHTKLEE.get();
        // All 400 spread attempts start from the centre plant and use the level's shared random
        // source.
        for (int i = 0; i < 400; i++) {
            klee.breiteAus(level.getBlockState(abs), level, abs, level.random);
        }
        int nachbarn = klee.zaehleGeschwister(level, abs);
        if (nachbarn == 0) {
            helper.fail("In 400 Versuchen kein einziger Trieb");
        }
        // One to three neighbours is the accepted range after 400 attempts. Zero means spreading
        // never happened, and four or more counts as too dense.
        if (nachbarn > 3) {
            helper.fail("Zu dicht: " + nachbarn + " Nachbarn");
        }
        helper.succeed();
    }

    /**
     * Die Dornenrose sticht den Ersten und merkt sich seine Spur, verschont den Naechsten und gibt
     * die Spur an die Spurnadel ab.
     */
    @GameTest(template = "leer")
    public static void dornenroseMerktSichDenErsten(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos boden = new BlockPos(2, 1, 2);
        helper.setBlock(boden, Blocks.GRASS_BLOCK);
        helper.setBlock(boden.above(), FyrMod.DORNENROSE.get());
        BlockPos abs = helper.absolutePos(boden.above());
        // The cast relies on setBlock having created a DornenroseBlockEntity at this position.
        DornenroseBlockEntity be = (DornenroseBlockEntity) level.getBlockEntity(abs);
        Block rose = FyrMod.DORNENROSE.get();

        // Ein Schaf geht hinein, die Rose sticht, die Spur ist gesetzt.
        Sheep schaf = helper.spawn(EntityType.SHEEP, boden.above());
        float vorher = schaf.getHealth();
        // entityInside is called directly instead of letting the sheep walk in, so the sting
        // happens at once.
        level.getBlockState(abs).entityInside(level, abs, schaf);
        if (schaf.getHealth() >= vorher) {
            helper.fail("Die Rose sticht nicht");
        }
        if (!be.hatSpur() || !schaf.getUUID().equals(be.spur())) {
            helper.fail("Die Rose merkt sich das Schaf nicht");
            return;
        }

        // Eine Kuh danach wird nicht mehr gestochen.
        Cow kuh = helper.spawn(EntityType.COW, boden.above());
        float kuhVorher = kuh.getHealth();
        level.getBlockState(abs).entityInside(level, abs, kuh);
        if (kuh.getHealth() < kuhVorher) {
            helper.fail("Die Rose sticht ein zweites Mal");
        }

        // Die Nadel nimmt die Spur des Schafs auf, und die Rose vergisst sie.
        ItemStack nadel = new ItemStack(FyrMod.SPURNADEL.get());
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setItemInHand(InteractionHand.MAIN_HAND, nadel);
        // useItemOn is called on the block state with a hit on the top face at the block's centre,
        // as if the player clicked it.
        level.getBlockState(abs).useItemOn(nadel, level, spieler,
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(abs), Direction.UP, abs, false));
        // The UUID moves from the rose to the needle: the needle must hold the sheep's UUID, and
        // the rose must be empty afterwards.
        if (!schaf.getUUID().equals(SpurnadelItem.spur(nadel))) {
            helper.fail("Die Nadel traegt nicht die Spur des Schafs");
        }
        if (be.hatSpur()) {
            helper.fail("Die Rose hat nicht vergessen");
        }
        helper.succeed();
    }

    /**
     * Schlingkraut haelt Schaf und Spieler, aber keinen Eisengolem, schliesst sich um das Gefangene
     * und oeffnet sich wieder, wenn es leer ist. Flammenmoos zuendet an, was hineingeht, und steht
     * auch auf Sand.
     */
    @GameTest(template = "leer")
    public static void schlingkrautUndFlammenmoosTunIhrWerk(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();

        // Schaf und Spieler werden gehalten, der Eisengolem nicht.
        Sheep schaf = helper.spawn(EntityType.SHEEP, new BlockPos(1, 2, 1));
        if (!SchlingkrautBlock.haeltFest(schaf) || !SchlingkrautBlock.haeltFest(spieler)) {
            helper.fail("Das Schlingkraut haelt Schaf oder Spieler nicht");
        }
        IronGolem golem = helper.spawn(EntityType.IRON_GOLEM, new BlockPos(3, 2, 3));
        if (SchlingkrautBlock.haeltFest(golem)) {
            helper.fail("Ein Eisengolem ist zu gross und wird trotzdem gehalten");
        }
        // The golem is needed only for the haeltFest check and is removed before the blocks are
        // placed.
        golem.discard();

        // Das Schaf geht hinein, und die Ranke schliesst sich.
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(1, 2, 1), FyrMod.SCHLINGKRAUT.get().defaultBlockState());
        BlockPos krautPos = helper.absolutePos(new BlockPos(1, 2, 1));
        level.getBlockState(krautPos).entityInside(level, krautPos, schaf);
        if (!level.getBlockState(krautPos).getValue(SchlingkrautBlock.ZU)) {
            helper.fail("Das Schlingkraut schliesst sich nicht");
        }
        // Ist das Schaf fort, oeffnet sich das Kraut beim naechsten Tick.
        schaf.discard();
        // After the sheep is gone, the block tick is run directly rather than waiting for a
        // scheduled one.
        level.getBlockState(krautPos).tick(level, krautPos, level.random);
        if (level.getBlockState(krautPos).getValue(SchlingkrautBlock.ZU)) {
            helper.fail("Das leere Schlingkraut oeffnet sich nicht");
        }

        // Und das Flammenmoos entzündet, was in es hineingeht.
        helper.setBlock(new BlockPos(3, 1, 2), Blocks.GRASS_BLOCK);
        BlockPos moosPos = new BlockPos(3, 2, 2);
        helper.setBlock(moosPos, FyrMod.FLAMMENMOOS.get().defaultBlockState());
        BlockPos abs = helper.absolutePos(moosPos);
        // The zombie is spawned on the moss and entityInside is called directly, after which it
        // must be burning.
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, moosPos);
        level.getBlockState(abs).entityInside(level, abs, zombie);
        if (!zombie.isOnFire()) {
            helper.fail("Das Flammenmoos zuendet nicht");
        }
        // Auch auf Sand kann das Flammenmoos stehen.
        helper.setBlock(new BlockPos(1, 1, 3), Blocks.SAND);
        // canSurvive is checked on the default state above sand, without placing the moss there.
        if (!FyrMod.FLAMMENMOOS.get().defaultBlockState()
                .canSurvive(level, helper.absolutePos(new BlockPos(1, 2, 3)))) {
            helper.fail("Das Flammenmoos steht nicht auf Sand");
        }
        helper.succeed();
    }

}
