package com.norvifen;

import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.entity.ErzmampferEntity;
import com.norvifen.entity.GolemKisten;
import com.norvifen.entity.GolemZuordnung;
import com.norvifen.entity.StrohgolemEntity;
import com.norvifen.geist.Golemstoff;
import com.norvifen.geist.Stelle;
import com.norvifen.geist.Werk;
import java.util.ArrayList;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Without the class name prefix, the templates are looked up by the bare names "weit" and "leer".
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Der Erzmampfer macht aus jedem Erz zwei Pulver: sechs Eisenerz am Boden werden zu
     * zwoelf Eisenpulver in der rechten Hand. Die Erzhand fasst hoechstens 32.
     */
    @GameTest(template = "weit", timeoutTicks = 700)
    public static void derErzmampferMachtAusErzZweiPulver(GameTestHelper h) {
        var level = h.getLevel();

        var zuordnung = new Object[][] {
                { Items.IRON_ORE, FyrMod.EISENPULVER.get() },
                { Items.RAW_COPPER, FyrMod.KUPFERPULVER.get() },
                { Items.DEEPSLATE_GOLD_ORE, FyrMod.GOLDPULVER.get() },
                { FyrMod.ROH_SILBER.get(), FyrMod.SILBERPULVER.get() },
                { Items.DIRT, null } // kein Erz: kein Pulver
        };
        for (var z : zuordnung) {
            var stack = new ItemStack((Item) z[0]);
            // Items are registry singletons, so comparing by identity is enough. The dirt row
            // expects null for anything that is not ore.
            if (ErzmampferEntity.pulverFuer(stack) != z[1]) {
                h.fail("Aus " + z[0] + " wird nicht " + z[1]);
                return;
            }
        }

        var mitte = h.absolutePos(new BlockPos(8, 1, 8));
        for (var dx = -3; dx <= 3; dx++) {
            for (var dz = -3; dz <= 3; dz++) {
                // This builds a 7 by 7 stone floor under the golem, wide enough to hold the ore
                // placed two blocks east.
                h.setBlock(new BlockPos(8 + dx, 0, 8 + dz), Blocks.STONE);
            }
        }
        var golem = FyrMod.ERZMAMPFER.get().create(level);
        golem.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5, 0, 0);
        golem.setzeHeimat(mitte);
        level.addFreshEntity(golem);
        var erz = new ItemEntity(level, mitte.getX() + 2.0, mitte.getY() + 0.2, mitte.getZ() + 0.5,
                new ItemStack(Items.IRON_ORE, 6));
        // A new item entity gets a random push. Zeroing it keeps the ore two blocks from the
        // golem.
        erz.setDeltaMovement(0, 0, 0);
        level.addFreshEntity(erz);

        // 24 seconds are 480 ticks, inside the 700 tick timeout.
        h.runAfterDelay(24 * 20L, () -> {
            // kein Erz darf am Boden liegen bleiben
            var kasten = new AABB(mitte).inflate(6.0);
            var erzeUebrig = 0;
            for (var e : level.getEntitiesOfClass(ItemEntity.class, kasten)) {
                if (e.getItem().is(Items.IRON_ORE)) erzeUebrig += e.getItem().getCount();
            }
            if (erzeUebrig != 0) {
                h.fail("Der Erzmampfer hat Erz liegen lassen: " + erzeUebrig);
                return;
            }
            var staub = golem.staub();
            // Six ore at two powder each make 12.
            var erwartet = 12;
            if (!staub.is(FyrMod.EISENPULVER.get()) || staub.getCount() != erwartet) {
                h.fail("In der rechten Hand liegen " + staub + " statt " + erwartet + " Eisenpulver (links "
                        + golem.erz() + ")");
                return;
            }
            // Die Erzhand nimmt 32, der Rest bleibt im Stapel
            var viel = new ItemStack(Items.RAW_IRON, 40);
            // The ore hand has to be empty here for the numbers to hold: 40 offered, 32 taken, 8
            // left in the stack.
            golem.nimmErz(viel);
            if (golem.erz().getCount() != 32 || viel.getCount() != 8) {
                h.fail("Die Erzhand nahm " + golem.erz().getCount() + ", uebrig " + viel.getCount());
                return;
            }
            h.succeed();
        });
    }

    /**
     * Abgebaut gibt der Strohgolem seinen ganzen Leib und keinen belebten Kern zurueck.
     * Erschlagen bleibt nur ein Teil des Leibes als Bruch, und der Kern geht verloren.
     */
    @GameTest(template = "leer")
    public static void abbauenGibtDenLeibErschlagenNurBruch(GameTestHelper h) {
        var level = h.getLevel();
        var mitte = h.absolutePos(new BlockPos(2, 2, 2));
        var leib = new ArrayList<ItemStack>();
        // Eight single hay blocks, the amount dismantling must return in full.
        for (var i = 0; i < 8; i++) leib.add(new ItemStack(Items.HAY_BLOCK));

        var spieler = h.makeMockServerPlayerInLevel();
        spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY); // leere Hand
        // Together with the empty hand, sneaking makes the hit dismantle the golem instead of
        // damaging it.
        spieler.setShiftKeyDown(true); // im Schleichen baut der Schlag den Golem ab

        var erster = FyrMod.STROHGOLEM.get().create(level);
        erster.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5, 0, 0);
        erster.setzeLeib(leib);
        level.addFreshEntity(erster);
        erster.hurt(level.damageSources().playerAttack(spieler), 1.0f);
        // This is checked right after hurt, so dismantling has to remove the golem within that
        // same call.
        if (!erster.isRemoved()) {
            h.fail("Der Golem steht nach dem Abbauen noch");
            return;
        }
        h.runAfterDelay(2L, () -> {
            var kasten = new AABB(mitte).inflate(3.0);
            var stroh = 0;
            var kerne = 0;
            for (var e : level.getEntitiesOfClass(ItemEntity.class, kasten)) {
                if (e.getItem().is(Items.HAY_BLOCK)) stroh += e.getItem().getCount();
                if (e.getItem().is(FyrMod.GOLEMKERN.get()) && Werk.beseelt(e.getItem())) kerne++;
                // Each drop is discarded once counted, so the second golem's count below starts
                // from an empty area.
                e.discard();
            }
            if (stroh != 8 || kerne != 0) {
                h.fail("Abbauen gab " + stroh + " Stroh und " + kerne + " belebte Kerne statt 8 und 0");
                return;
            }

            // Diesmal erschlagen: Bruch bleibt, der Kern nicht
            var zweiter = FyrMod.STROHGOLEM.get().create(level);
            zweiter.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5, 0, 0);
            zweiter.setzeLeib(leib);
            level.addFreshEntity(zweiter);
            // The source is generic, not a player, and the damage is high enough to kill at once.
            zweiter.hurt(level.damageSources().generic(), 1000.0f);
            h.runAfterDelay(2L, () -> {
                var bruch = 0;
                var kerneTot = 0;
                for (var e : level.getEntitiesOfClass(ItemEntity.class, kasten)) {
                    if (e.getItem().is(Items.HAY_BLOCK)) bruch += e.getItem().getCount();
                    // Unlike the first round, any core counts here, animated or not.
                    if (e.getItem().is(FyrMod.GOLEMKERN.get())) kerneTot++;
                }
                // A part means strictly between none and all eight hay blocks.
                if (bruch <= 0 || bruch >= 8) {
                    h.fail("Erschlagen gab " + bruch + " Stroh - es sollte ein wenig sein, nicht nichts und nicht alles");
                    return;
                }
                if (kerneTot != 0) {
                    h.fail("Der Kern hat das Erschlagen ueberstanden");
                    return;
                }
                h.succeed();
            });
        });
    }

    /**
     * Jeder Golemstoff nennt den Golem, der aus ihm entsteht; andere Bloecke sind kein Golemstoff.
     */
    @GameTest(template = "leer")
    public static void derStoffSagtWelcherGolem(GameTestHelper h) {
        var proben = new Object[][] {
                { Items.HAY_BLOCK, FyrMod.STROHGOLEM.get() },
                { Items.CLAY, FyrMod.LEHMGOLEM.get() },
                { Items.BRICKS, FyrMod.LEHMGOLEM.get() },
                { Items.CHEST, FyrMod.KISTENGOLEM.get() },
                { Items.COBBLESTONE, FyrMod.ERZMAMPFER.get() },
                { Items.IRON_BLOCK, FyrMod.BESCHUETZER.get() },
        };
        for (var probe : proben) {
            var stack = new ItemStack((Item) probe[0]);
            var stoff = Golemstoff.erkenne(Stelle.BEINE, stack);
            if (stoff == null || stoff.wesen() != probe[1]) {
                h.fail("Aus " + probe[0] + " wird nicht " + probe[1] + ", sondern " + stoff);
                return;
            }
        }
        // diese Bloecke sind kein Golemstoff
        for (var kein : new Item[] { Items.DIRT, Items.OAK_PLANKS, Items.OAK_LOG }) {
            if (Golemstoff.erkenne(Stelle.BEINE, new ItemStack(kein)) != null) {
                h.fail(kein + " gilt als Golemstoff");
                return;
            }
        }
        h.succeed();
    }

    /**
     * Ist der Stoff des Gestells festgelegt, bleibt fremder Stoff draussen; beim Abbauen
     * kommt der eingelegte Stoff zurueck.
     */
    @GameTest(template = "leer")
    public static void fremderStoffBleibtDraussen(GameTestHelper h) {
        var fuss = new BlockPos(1, 2, 1);
        h.setBlock(fuss.below(), Blocks.STONE);
        h.setBlock(fuss, FyrMod.GOLEMGESTELL.get().defaultBlockState());
        var abs = h.absolutePos(fuss);
        var gestell = (GolemgestellBlockEntity) h.getLevel().getBlockEntity(abs);
        var spieler = h.makeMockServerPlayerInLevel();
        // The player is in survival mode so that the click is expected to use up an item, which
        // the count of 3 below checks.
        spieler.setGameMode(GameType.SURVIVAL);

        // Der erste Strohballen legt den Stoff fest
        var stroh = new ItemStack(Items.HAY_BLOCK, 4);
        klickeStelle(gestell, spieler, stroh, Golemstoff.STROH, Stelle.BEINE);

        if (gestell.stoff() != Golemstoff.STROH || stroh.getCount() != 3) {
            h.fail("Der erste Strohballen legt den Stoff nicht fest");
            return;
        }
        // Lehm passt nicht in den Strohleib
        var lehm = new ItemStack(Items.CLAY, 4);
        // The clay stack must stay at 4 and the torso slot empty, showing nothing was taken.
        klickeStelle(gestell, spieler, lehm, Golemstoff.STROH, Stelle.RUMPF);
        if (lehm.getCount() != 4 || gestell.gefuellt(Stelle.RUMPF) != 0 || gestell.stoff() != Golemstoff.STROH) {
            h.fail("Lehm kam in einen Strohleib");
            return;
        }
        // Beim Abbauen kommt der Strohballen zurueck
        h.setBlock(fuss, Blocks.AIR);
        h.runAfterDelay(2L, () -> {
            var zurueck = h.getLevel().getEntitiesOfClass(ItemEntity.class, new AABB(abs).inflate(2.0),
                    e -> e.getItem().is(Items.HAY_BLOCK));
            if (zurueck.isEmpty()) {
                h.fail("Der Strohballen kam beim Abbauen nicht zurueck");
                return;
            }
            h.succeed();
        });
    }

    /**
     * Was schon im Ziel liegt, wird dort aufgestapelt; was nirgends liegt, bleibt daheim.
     */
    @GameTest(template = "leer")
    public static void derSortiererFolgtDemVorbild(GameTestHelper h) {
        var heim = new SimpleContainer(9);
        var ziel = new SimpleContainer(9);
        heim.setItem(0, new ItemStack(Items.WHEAT, 20));
        heim.setItem(1, new ItemStack(Items.DIAMOND, 3));
        ziel.setItem(0, new ItemStack(Items.WHEAT, 1)); // Weizen liegt schon im Ziel

        // removeItem takes all 20 wheat out of slot 0, and lege returns what did not fit. The 1
        // already there plus 20 make 21.
        var rest = StrohgolemEntity.lege(ziel, heim.removeItem(0, 64));
        // fail throws, so a failing check stops the test before succeed.
        if (!rest.isEmpty()) h.fail("Der Weizen passte nicht in die Kiste");
        if (ziel.getItem(0).getCount() != 21) h.fail("Der Weizen wurde nicht aufgestapelt: " + ziel.getItem(0).getCount());
        // The diamond was never handed to lege, so this only confirms that slot 1 stayed
        // untouched.
        if (heim.getItem(1).isEmpty()) h.fail("Der Diamant wurde mitgenommen, obwohl er nirgends liegt");
        h.succeed();
    }

    /**
     * Der Kistengolem legt ein, wo schon derselbe Kram liegt: den Weizen zum Weizen,
     * den Stein zum Stein; was nirgends liegt, kommt in seine eigene Kiste. Eine
     * Doppelkiste zaehlt als ein Behaelter.
     */
    @GameTest(template = "weit", timeoutTicks = 400)
    public static void derKistengolemRaeumtEinWoSchonWasLiegt(GameTestHelper h) {
        var level = h.getLevel();
        var basis = new BlockPos(6, 0, 2);
        var a = new BlockPos(3, 0, 8); // Weizen liegt hier schon
        var b1 = new BlockPos(9, 0, 8); // Bruchstein liegt hier, Haelfte einer Doppelkiste
        var b2 = new BlockPos(10, 0, 8);

        h.setBlock(basis, Blocks.BARREL.defaultBlockState());
        h.setBlock(a, Blocks.CHEST.defaultBlockState());
        var kiste = Blocks.CHEST.defaultBlockState();
        h.setBlock(b1, kiste.setValue(ChestBlock.TYPE, ChestType.LEFT));
        h.setBlock(b2, kiste.setValue(ChestBlock.TYPE, ChestType.RIGHT));

        var kisteA = (Container) h.getBlockEntity(a);
        kisteA.setItem(0, new ItemStack(Items.WHEAT, 1));
        var kisteB = GolemKisten.oeffne(level, h.absolutePos(b1));
        // 54 slots are two chests of 27.
        if (kisteB == null || kisteB.getContainerSize() != 54) {
            h.fail("Die Doppelkiste oeffnet nicht als ein Behaelter von 54 Plaetzen: "
                    + (kisteB == null ? "keiner" : kisteB.getContainerSize()));
            return;
        }
        // Slot 40 lies in the second half of the 54 slots, so the golem only finds this
        // cobblestone if it treats both halves as one container.
        kisteB.setItem(40, new ItemStack(Items.COBBLESTONE, 1));

        var golem = FyrMod.KISTENGOLEM.get().create(level);
        var heim = h.absolutePos(new BlockPos(6, 0, 4));
        golem.moveTo(heim.getX() + 0.5, heim.getY(), heim.getZ() + 0.5, 0, 0);
        golem.setzeHeimat(heim);
        level.addFreshEntity(golem);
        golem.inhalt().setItem(0, new ItemStack(Items.WHEAT, 20));
        golem.inhalt().setItem(1, new ItemStack(Items.COBBLESTONE, 10));
        golem.inhalt().setItem(2, new ItemStack(Items.DIAMOND, 3)); // liegt nirgends

        h.runAfterDelay(2L, () -> {
            for (var p : new BlockPos[] { basis, a, b1, b2 }) {
                // basis is assigned first and so becomes the golem's base.
                GolemZuordnung.ordneZu(level, golem.getUUID(), h.absolutePos(p));
            }
            // Four positions are assigned, but basis becomes the base and b1 and b2 are one double
            // chest, so exactly two targets must remain.
            if (golem.ziele().size() != 2) {
                h.fail("Die zweite Haelfte der Doppelkiste zaehlt als eigener Behaelter: " + golem.ziele().size());
                return;
            }
        });
        h.runAfterDelay(300L, () -> {
            var weizen = 0;
            var stein = 0;
            for (var i = 0; i < kisteA.getContainerSize(); i++) {
                if (kisteA.getItem(i).is(Items.WHEAT)) weizen += kisteA.getItem(i).getCount();
            }
            for (var i = 0; i < kisteB.getContainerSize(); i++) {
                if (kisteB.getItem(i).is(Items.COBBLESTONE)) stein += kisteB.getItem(i).getCount();
            }
            // These are 1 plus 20 wheat and 1 plus 10 cobblestone.
            if (weizen != 21 || stein != 11) {
                h.fail("Eingeraeumt: Weizen " + weizen + "/21, Bruchstein " + stein + "/11");
                return;
            }
            var eigene = (Container) h.getBlockEntity(basis);
            // The three diamonds, which lie in no target, must end up in the base barrel.
            if (eigene.countItem(Items.DIAMOND) != 3) {
                h.fail("Die Diamanten, die nirgends liegen, kamen nicht in seine Kiste: "
                        + eigene.countItem(Items.DIAMOND));
                return;
            }
            h.succeed();
        });
    }

    /**
     * Der Kistengolem fuehrt verstreute Stapel zusammen: Eisen nach B, Kohle nach C,
     * Weizen nach A. Danach traegt er nichts mehr bei sich.
     */
    @GameTest(template = "weit", timeoutTicks = 600)
    public static void derKistengolemOrdnetSeineKistenUntereinander(GameTestHelper h) {
        var level = h.getLevel();
        var basis = new BlockPos(6, 0, 2);
        var a = new BlockPos(3, 0, 8);
        var b = new BlockPos(9, 0, 8);
        var c = new BlockPos(6, 0, 11);
        for (var p : new BlockPos[] { basis, a, b, c }) h.setBlock(p, Blocks.BARREL.defaultBlockState());
        var kisteA = (Container) h.getBlockEntity(a);
        var kisteB = (Container) h.getBlockEntity(b);
        var kisteC = (Container) h.getBlockEntity(c);
        kisteA.setItem(0, new ItemStack(Items.IRON_INGOT, 5)); // zwei getrennte Stapel
        kisteB.setItem(3, new ItemStack(Items.IRON_INGOT, 30));
        kisteC.setItem(0, new ItemStack(Items.COAL, 12));
        kisteA.setItem(5, new ItemStack(Items.COAL, 2));
        kisteA.setItem(7, new ItemStack(Items.WHEAT, 4)); // gleich viel Weizen
        kisteB.setItem(7, new ItemStack(Items.WHEAT, 4)); // in A und B

        var golem = FyrMod.KISTENGOLEM.get().create(level);
        var heim = h.absolutePos(new BlockPos(6, 0, 4));
        golem.moveTo(heim.getX() + 0.5, heim.getY(), heim.getZ() + 0.5, 0, 0);
        golem.setzeHeimat(heim);
        level.addFreshEntity(golem);
        golem.inhalt().setItem(0, new ItemStack(Items.IRON_INGOT, 7));

        h.runAfterDelay(2L, () -> {
            for (var p : new BlockPos[] { basis, a, b, c }) {
                GolemZuordnung.ordneZu(level, golem.getUUID(), h.absolutePos(p));
            }
        });
        // The check runs at 500 ticks, inside the 600 tick timeout.
        h.runAfterDelay(500L, () -> {
            BiFunction<Container, Item, Integer> zaehle = (k, art) -> {
                var n = 0;
                for (var i = 0; i < k.getContainerSize(); i++) {
                    if (k.getItem(i).is(art)) n += k.getItem(i).getCount();
                }
                return n;
            };
            var stand = "Eisen A/B " + zaehle.apply(kisteA, Items.IRON_INGOT) + "/"
                    + zaehle.apply(kisteB, Items.IRON_INGOT) + ", Kohle A/C "
                    + zaehle.apply(kisteA, Items.COAL) + "/"
                    + zaehle.apply(kisteC, Items.COAL) + ", Weizen A/B "
                    + zaehle.apply(kisteA, Items.WHEAT) + "/"
                    + zaehle.apply(kisteB, Items.WHEAT);
            // Iron gathers where the largest stack lies: 5 in A, 30 in B and the 7 the golem
            // carries make 42 in B. Coal goes to C: 12 plus 2 make 14. Wheat is tied at 4 and 4,
            // and the test expects it in A, which is assigned before B, making 8.
            if (zaehle.apply(kisteB, Items.IRON_INGOT) != 42
                    || zaehle.apply(kisteA, Items.IRON_INGOT) != 0
                    || zaehle.apply(kisteC, Items.COAL) != 14
                    || zaehle.apply(kisteA, Items.COAL) != 0
                    || zaehle.apply(kisteA, Items.WHEAT) != 8
                    || zaehle.apply(kisteB, Items.WHEAT) != 0) {
                h.fail("Nicht geordnet: " + stand);
                return;
            }
            // The 7 iron it carried must have been put away too.
            if (!golem.inhalt().isEmpty()) {
                h.fail("Er traegt noch etwas mit sich: " + stand);
                return;
            }
            h.succeed();
        });
    }

    /**
     * Die erste zugeordnete Kiste wird die Basis des Kistengolems, die weiteren seine
     * Ziele, hoechstens neun. Ein zweiter Klick auf ein Ziel oder die Basis aendert nichts.
     */
    @GameTest(template = "weit")
    public static void derKistengolemNimmtSeineKisteUndNeunZiele(GameTestHelper h) {
        var golem = FyrMod.KISTENGOLEM.get().create(h.getLevel());
        golem.moveTo(h.absolutePos(new BlockPos(5, 0, 5)).getBottomCenter());

        var basis = h.absolutePos(new BlockPos(0, 0, 0));
        // The golem is never added to the level; assignment is called on it directly.
        golem.ordneZu(basis);
        if (!basis.equals(golem.basis()) || !golem.ziele().isEmpty()) {
            h.fail("Die erste Kiste wird nicht seine: " + golem.basis() + " / " + golem.ziele());
            return;
        }
        // Versuche, mehr als neun anzubinden
        for (var i = 1; i <= 10; i++) {
            golem.ordneZu(h.absolutePos(new BlockPos(i, 0, 0)));
        }
        if (golem.ziele().size() != 9) {
            h.fail("Er bedient " + golem.ziele().size() + " Ziele statt neun");
            return;
        }
        // ein zweiter Klick loest nichts und verdoppelt nichts
        golem.ordneZu(h.absolutePos(new BlockPos(3, 0, 0)));
        golem.ordneZu(basis);
        if (golem.ziele().size() != 9 || !basis.equals(golem.basis())) {
            h.fail("Ein zweiter Klick loest oder verdoppelt: " + golem.ziele().size() + " / " + golem.basis());
            return;
        }
        golem.discard();
        h.succeed();
    }

}
