package com.norvifen;
import com.norvifen.block.GolemgestellBlock;
import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.entity.BeschuetzerEntity;
import com.norvifen.entity.LehmgolemEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Gestellklick;
import com.norvifen.geist.Golemstoff;
import com.norvifen.geist.Golemzonen;
import com.norvifen.geist.Stelle;
import com.norvifen.geist.Werk;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names are used without a class prefix, so "leer" and "weit" are looked up directly in
 * the fyr namespace.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("fyr")
public class FyrGameTests {

    /**
     * Das kleine Gestell nimmt kein Eisen; erst ein zweites Gestell darueber macht das grosse
     * Gestell, das acht Eisenbloecke fuer den Leib des Beschuetzers nimmt. Nach dem beseelten
     * Kern steht der Beschuetzer, wo das Gestell stand, und das Gestell zerbricht.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void dasGrosseGestellTraegtDenBeschuetzer(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos fuss = new BlockPos(1, 2, 1);
        helper.setBlock(fuss.below(), Blocks.STONE);
        helper.setBlock(fuss, FyrMod.GOLEMGESTELL.get().defaultBlockState());
        BlockPos abs = helper.absolutePos(fuss);
        GolemgestellBlockEntity klein = (GolemgestellBlockEntity) level.getBlockEntity(abs);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // Survival mode makes taken blocks leave the stack. Every count check in these tests
        // relies on it.
        spieler.setGameMode(GameType.SURVIVAL);

        // Das kleine Gestell darf kein Eisen nehmen
        ItemStack eisen = new ItemStack(Items.IRON_BLOCK, 32);
        // The hit sits low in the frame, but a small frame must refuse iron wherever it is
        // clicked.
        klein.nimm(spieler, eisen, gestellTreffer(abs, 0.1, Direction.NORTH), false);
        // A null stoff means no material was set, and the unchanged 32 shows nothing was taken.
        if (klein.stoff() != null || eisen.getCount() != 32) {
            helper.fail("Das kleine Gestell nahm Eisen an");
            return;
        }

        // Ein zweites Gestell darueber macht aus beiden das grosse Gestell
        BlockPos oben = fuss.above();
        BlockPos absOben = helper.absolutePos(oben);
        BlockPlaceContext kontext = new BlockPlaceContext(spieler, InteractionHand.MAIN_HAND,
                new ItemStack(FyrMod.GOLEMGESTELL_ITEM.get()),
                new BlockHitResult(Vec3.atCenterOf(absOben), Direction.UP, abs, false));
        // The state comes from getStateForPlacement with a hit on the lower frame's top face, as
        // for a player placement. Both OBEN on the new block and GROSS on the lower one are then
        // checked.
        BlockState zustandOben = FyrMod.GOLEMGESTELL.get().getStateForPlacement(kontext);
        level.setBlock(absOben, zustandOben, Block.UPDATE_ALL);
        if (!zustandOben.getValue(GolemgestellBlock.OBEN) || !level.getBlockState(abs).getValue(GolemgestellBlock.GROSS)) {
            helper.fail("Das zweite Gestell macht das erste nicht gross");
            return;
        }

        GolemgestellBlockEntity gestell = (GolemgestellBlockEntity) level.getBlockEntity(abs);
        Golemstoff stoff = Golemstoff.EISEN;
        klickeStelle(gestell, spieler, eisen, stoff, Stelle.BEINE);
        klickeStelle(gestell, spieler, eisen, stoff, Stelle.BEINE); // zwei Bloecke fuellen die Beine
        if (!gestell.voll(Stelle.BEINE) || gestell.stoff() != stoff) {
            helper.fail("Zwei Eisenbloecke an den Beinen geben keine Beine");
            return;
        }
        for (int i = 0; i < 3; i++) klickeStelle(gestell, spieler, eisen, stoff, Stelle.RUMPF);
        for (int i = 0; i < 2; i++) klickeStelle(gestell, spieler, eisen, stoff, Stelle.ARME);
        klickeStelle(gestell, spieler, eisen, stoff, Stelle.KOPF);
        // Two leg, three torso, two arm and one head block make 8, so 32 - 8 leaves 24.
        if (!gestell.vollstaendig() || eisen.getCount() != 24) {
            helper.fail("Der Beschuetzer-Leib ist nicht ganz oder nahm nicht 8 Eisenbloecke: " + eisen.getCount());
            return;
        }

        ItemStack kern = new ItemStack(FyrMod.GOLEMKERN.get());
        Werk.beseele(kern, Geistart.ANIMAGEIST);
        // The core is given with a hit at half height. By then all eight zones are full.
        gestell.nimm(spieler, kern, gestellTreffer(abs, 0.5, Direction.NORTH), false);
        // 75 ticks leaves room for the awakening to finish within the 200 tick timeout.
        helper.runAfterDelay(75L, () -> {
            if (level.getBlockState(abs).is(FyrMod.GOLEMGESTELL.get())
                    || level.getBlockState(absOben).is(FyrMod.GOLEMGESTELL.get())) {
                helper.fail("Das grosse Gestell steht noch");
                return;
            }
            // Der Beschuetzer steht, wo sein Gestell war
            if (level.getEntitiesOfClass(BeschuetzerEntity.class,
                    new AABB(abs).inflate(3)).isEmpty()) {
                helper.fail("Kein Beschuetzer steht, wo das Gestell war");
                return;
            }
            // Das Gestell kommt nicht zurueck - es zerbricht
            if (!level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(abs).inflate(3)).isEmpty()) {
                // Only a returned frame item fails. Other drops near the frame are allowed.
                boolean zurueck = level.getEntitiesOfClass(ItemEntity.class,
                        new AABB(abs).inflate(3)).stream()
                        .anyMatch(i -> i.getItem().is(FyrMod.GOLEMGESTELL_ITEM.get()));
                if (zurueck) {
                    helper.fail("Das Gestell kam zurueck - es soll zerbrechen");
                    return;
                }
            }
            helper.succeed();
        });
    }

    /**
     * Blickt das Gestell nach Osten, trifft ein Klick auf den Suedpunkt den Arm, und der
     * fertige Golem schaut nach Osten.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void derGolemSchautDenBauerAn(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos fuss = new BlockPos(1, 2, 1);
        helper.setBlock(fuss.below(), Blocks.STONE);
        // Das Gestell blickt nach Osten
        helper.setBlock(fuss, FyrMod.GOLEMGESTELL.get().defaultBlockState()
                .setValue(GolemgestellBlock.BLICK, Direction.EAST));
        BlockPos abs = helper.absolutePos(fuss);
        GolemgestellBlockEntity gestell = (GolemgestellBlockEntity) level.getBlockEntity(abs);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.SURVIVAL);

        ItemStack lehm = new ItemStack(Items.CLAY, 16);
        Golemstoff stoff = Golemstoff.LEHM;
        // Bei Blick nach Osten liegt der Arm im Sueden
        Vec3 arm = Golemzonen.mitte(stoff, Stelle.ARME);
        // The zone centre is turned a quarter turn. Its x offset is applied along z, where
        // positive z is south, and its height is kept.
        Vec3 armPunkt = new Vec3(abs.getX() + 0.5, abs.getY() + arm.y, abs.getZ() + 0.5 + arm.x);
        // The player stands three blocks east, the same side the frame faces.
        spieler.setPos(abs.getX() + 3.5, abs.getY(), abs.getZ() + 0.5);
        gestell.nimm(spieler, lehm, new BlockHitResult(armPunkt, Direction.UP, abs, false), false);
        gestell.nimm(spieler, lehm, new BlockHitResult(armPunkt, Direction.UP, abs, false), false);
        if (!gestell.voll(Stelle.ARME)) {
            helper.fail("Der Suedpunkt ist bei Blick nach Osten nicht der Arm: " + gestell.gefuellt(Stelle.ARME));
            return;
        }
        // Together with the two arm clicks above, this spends eight clay in total. The count is
        // not checked here.
        for (int i = 0; i < 3; i++) klickeStelle(gestell, spieler, lehm, stoff, Stelle.RUMPF);
        klickeStelle(gestell, spieler, lehm, stoff, Stelle.BEINE);
        klickeStelle(gestell, spieler, lehm, stoff, Stelle.BEINE);
        klickeStelle(gestell, spieler, lehm, stoff, Stelle.KOPF);
        if (!gestell.vollstaendig()) {
            helper.fail("Der Lehmleib ist nicht ganz");
            return;
        }
        ItemStack kern = new ItemStack(FyrMod.GOLEMKERN.get());
        Werk.beseele(kern, Geistart.ANIMAGEIST);
        gestell.nimm(spieler, kern, gestellTreffer(abs, 0.5, Direction.EAST), false);
        helper.runAfterDelay(75L, () -> {
            List<LehmgolemEntity> golems = level.getEntitiesOfClass(LehmgolemEntity.class,
                    new AABB(abs).inflate(3));
            if (golems.isEmpty()) {
                helper.fail("Kein Wasserbringer steht, wo das Gestell war");
                return;
            }
            // Der Golem soll nach Osten schauen
            float soll = Direction.EAST.toYRot();
            float ist = golems.get(0).getYRot();
            // wrapDegrees makes equal headings compare equal whatever their form. A yaw of -90
            // against a target of 270 gives -360, which wraps to 0 and passes. The tolerance is
            // one degree.
            if (Math.abs(Mth.wrapDegrees(ist - soll)) > 1f) {
                helper.fail("Der Golem schaut nach " + ist + " Grad statt " + soll + " (Osten)");
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Jeder Golemstoff hat eine Glowmaske mit mindestens zwei leuchtenden Pixeln, und jedes
     * davon ist gruen.
     */
    @GameTest(template = "leer")
    public static void jederGolemHatGrueneAugen(GameTestHelper helper) {
        for (Golemstoff stoff : Golemstoff.values()) {
            String pfad = "/assets/fyr/textures/entity/" + stoff.textur() + "_glowmask.png";
            try (InputStream in = FyrGameTests.class.getResourceAsStream(pfad)) {
                // Every material must ship a glowmask. A missing resource fails rather than being
                // skipped.
                if (in == null) { helper.fail("Keine Glowmaske fuer " + stoff.textur()); return; }
                BufferedImage bild = ImageIO.read(in);
                int augen = 0;
                for (int y = 0; y < bild.getHeight(); y++) {
                    for (int x = 0; x < bild.getWidth(); x++) {
                        int argb = bild.getRGB(x, y);
                        // Unsigned shift so that an alpha of 255 reads as 255, not negative. Any
                        // pixel that is not fully transparent counts as an eye pixel, however
                        // faint.
                        if (argb >>> 24 == 0) continue;
                        augen++;
                        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
                        // Green must be strictly greater than both red and blue. A grey pixel with
                        // equal channels fails.
                        if (g <= r || g <= b) {
                            helper.fail(stoff.textur() + ": Augenpixel " + x + "," + y
                                    + " ist nicht gruen: " + r + "," + g + "," + b);
                            return;
                        }
                    }
                }
                // At least two eye pixels are required, so a single stray pixel is not enough.
                if (augen < 2) {
                    helper.fail(stoff.textur() + " hat nur " + augen + " Augenpixel");
                    return;
                }
            } catch (IOException e) {
                helper.fail("Glowmaske nicht lesbar: " + pfad);
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Ein Klick ins Gestell fuellt die Stelle des dargestellten Leibes, die der Trefferpunkt
     * beruehrt, nicht die Seite des Blocks.
     */
    @GameTest(template = "leer")
    public static void derKlickTrifftDenSchemenNichtDenBlock(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos fuss = new BlockPos(2, 2, 2);
        helper.setBlock(fuss.below(), Blocks.STONE);
        helper.setBlock(fuss, FyrMod.GOLEMGESTELL.get().defaultBlockState());
        BlockPos abs = helper.absolutePos(fuss);
        GolemgestellBlockEntity gestell = (GolemgestellBlockEntity) level.getBlockEntity(abs);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.SURVIVAL);
        // The player stands 2.5 blocks north of the frame, in front of it.
        spieler.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() - 2.5);
        ItemStack lehm = new ItemStack(Items.CLAY, 16);
        // Je ein Trefferpunkt mit Blockseite pro Stelle
        Object[][] punkte = {
                {0.84, 0.41, 0.5, Direction.UP, Stelle.ARME},
                {0.5, 0.47, 0.5, Direction.EAST, Stelle.RUMPF},
                {0.5, 0.12, 0.5, Direction.UP, Stelle.BEINE},
                {0.5, 0.80, 0.5, Direction.WEST, Stelle.KOPF},
        };
        for (Object[] p : punkte) {
            Vec3 punkt = new Vec3(abs.getX() + (double) p[0], abs.getY() + (double) p[1],
                    abs.getZ() + (double) p[2]);
            Stelle stelle = (Stelle) p[4];
            int vorher = gestell.gefuellt(stelle);
            gestell.nimm(spieler, lehm, new BlockHitResult(punkt, (Direction) p[3], abs, false), false);
            // Each click must add exactly one to its own zone. Filling a different zone leaves
            // this count unchanged and fails.
            if (gestell.gefuellt(stelle) != vorher + 1) {
                helper.fail("Der Punkt " + punkt.subtract(Vec3.atLowerCornerOf(abs)) + " traf nicht " + stelle);
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Der Kopf des Beschuetzers liegt ueber dem grossen Gestell in der Luft. Ein Klick dorthin
     * fuellt ihn, ein weiterer Klick auf den vollen Kopf wird verschluckt, und ein Blick in
     * den Himmel trifft das Gestell nicht.
     */
    @GameTest(template = "leer")
    public static void derKlickInDieLuftTrifftDenKopfDesBeschuetzers(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos fuss = new BlockPos(2, 2, 2);
        helper.setBlock(fuss.below(), Blocks.STONE);
        helper.setBlock(fuss, FyrMod.GOLEMGESTELL.get().defaultBlockState().setValue(GolemgestellBlock.GROSS, true));
        helper.setBlock(fuss.above(), FyrMod.GOLEMGESTELL.get().defaultBlockState().setValue(GolemgestellBlock.OBEN, true));
        BlockPos abs = helper.absolutePos(fuss);
        GolemgestellBlockEntity gestell = (GolemgestellBlockEntity) level.getBlockEntity(abs);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.SURVIVAL);
        ItemStack eisen = new ItemStack(Items.IRON_BLOCK, 16);
        Golemstoff stoff = Golemstoff.EISEN;
        // The first block fixes the frame's material. The zone centre below depends on it.
        klickeStelle(gestell, spieler, eisen, stoff, Stelle.BEINE); // legt den Stoff fest
        if (gestell.stoff() != stoff) { helper.fail("Das grosse Gestell nahm das Eisen nicht"); return; }

        // Die Mitte des Kopfes muss ueber dem zweigeschossigen Rahmen liegen
        Vec3 kopf = Golemzonen.mitte(stoff, Stelle.KOPF);
        // With the frame's default facing, the zone's z offset is applied with its sign flipped.
        // The height is measured from the bottom of the foot block.
        Vec3 punkt = Vec3.atBottomCenterOf(abs).add(0, kopf.y, -kopf.z);
        // The head centre must be at least two blocks above the foot, over both frame blocks. The
        // click then aims into air and has no block face to hit.
        if (punkt.y < abs.getY() + 2) { helper.fail("Der Kopf des Beschuetzers liegt nicht ueber dem Rahmen: " + (punkt.y - abs.getY())); return; }

        // The eye line from here to the head centre passes over the frame from the north.
        spieler.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() - 2.5); // steht vor dem Rahmen
        spieler.lookAt(EntityAnchorArgument.Anchor.EYES, punkt);

        if (!Gestellklick.klicke(spieler, eisen, null) || gestell.gefuellt(Stelle.KOPF) != 1) {
            helper.fail("Der Klick in die Luft auf den Kopf traf nicht: Kopf " + gestell.gefuellt(Stelle.KOPF));
            return;
        }

        // Der Klick auf den vollen Kopf wird verschluckt und nimmt nichts mehr
        if (!Gestellklick.klicke(spieler, eisen, null)) {
            helper.fail("Der Klick auf den vollen Kopf faellt durch - dahinter landete ein Block");
            return;
        }
        if (gestell.gefuellt(Stelle.KOPF) != 1) {
            helper.fail("Der volle Kopf nahm noch einen: " + gestell.gefuellt(Stelle.KOPF));
            return;
        }
        // Ein Blick in den Himmel darf das Gestell nicht treffen
        spieler.lookAt(EntityAnchorArgument.Anchor.EYES, punkt.add(0, 30, 0));
        // Aiming 30 blocks above the head must miss every zone and report no hit.
        if (Gestellklick.klicke(spieler, eisen, null)) {
            helper.fail("Ein Blick in den Himmel traf das Gestell");
            return;
        }
        helper.succeed();
    }

    /** Die Hoehe der Fassung liegt nahe der Mitte des Rumpfes. */
    @GameTest(template = "leer")
    public static void dieFassungSitztInDerBrust(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos fuss = new BlockPos(2, 2, 2);
        helper.setBlock(fuss.below(), Blocks.STONE);
        helper.setBlock(fuss, FyrMod.GOLEMGESTELL.get().defaultBlockState().setValue(GolemgestellBlock.GROSS, true));
        helper.setBlock(fuss.above(), FyrMod.GOLEMGESTELL.get().defaultBlockState().setValue(GolemgestellBlock.OBEN, true));
        BlockPos abs = helper.absolutePos(fuss);
        GolemgestellBlockEntity gestell = (GolemgestellBlockEntity) level.getBlockEntity(abs);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.SURVIVAL);
        ItemStack stein = new ItemStack(Items.COBBLESTONE, 16);
        // Der erste Stein legt den Stoff fest
        klickeStelle(gestell, spieler, stein, Golemstoff.STEIN, Stelle.BEINE);
        // Die Fassung muss in der Brust sitzen
        double brust = gestell.hoeheVon(Stelle.RUMPF);
        // Die Mitte des Rumpfes, nicht des ganzen Leibes
        double f = Golemzonen.blockJePixel(Golemstoff.STEIN);
        // Starting at MAX_VALUE and 0 means a material with no torso cubes gives an absurd
        // midpoint, and the test fails.
        double unten = Double.MAX_VALUE, oben = 0;
        for (Golemzonen.Wuerfel w : Golemzonen.wuerfel(Golemstoff.STEIN))
            if (w.stelle() == Stelle.RUMPF) {
                // Cube boxes are in pixels and f scales them to blocks. For example, with f = 1/16
                // a box from 12 to 28 spans 0.75 to 1.75.
                unten = Math.min(unten, w.kasten().minY * f);
                oben = Math.max(oben, w.kasten().maxY * f);
            }
        double mitte = (unten + oben) / 2;
        // The fassung may sit at most a quarter of the torso height from its middle. A torso from
        // 0.75 to 1.75 allows 1.0 to 1.5.
        if (Math.abs(brust - mitte) > (oben - unten) / 4) {
            helper.fail("Die Fassung sitzt bei " + brust + ", die Brustmitte liegt bei " + mitte
                    + " (Rumpf " + unten + " bis " + oben + ")");
            return;
        }
        helper.succeed();
    }

    /**
     * Der Beschuetzer greift eine Spinne nahe seiner Heimat an und laesst eine Kuh dort
     * unversehrt.
     */
    @GameTest(template = "weit", timeoutTicks = 300)
    public static void derBeschuetzerHaeltDenOrtFrei(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos mitte = helper.absolutePos(new BlockPos(8, 1, 8));
        BeschuetzerEntity golem = FyrMod.BESCHUETZER.get().create(level);
        golem.moveTo(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5, 0, 0);
        // The home is set before the golem enters the level.
        golem.setzeHeimat(mitte);
        level.addFreshEntity(golem);
        // Eine Spinne als Eindringling
        Spider spinne = (Spider) helper.spawn(EntityType.SPIDER, new BlockPos(11, 1, 8));
        // Without AI the spider stays three blocks east of home and the cow three blocks west. The
        // outcome then depends only on the golem.
        spinne.setNoAi(true);
        // Die Kuh soll der Beschuetzer in Ruhe lassen
        Cow kuh = (Cow) helper.spawn(EntityType.COW, new BlockPos(5, 1, 8));
        kuh.setNoAi(true);
        float kuhLeben = kuh.getHealth();
        helper.runAfterDelay(240L, () -> {
            // A dead spider, or one that lost any health, counts as attacked.
            if (spinne.isAlive() && spinne.getHealth() >= spinne.getMaxHealth()) {
                helper.fail("Die Spinne steht unversehrt neben dem Beschuetzer");
                return;
            }
            // The cow must be alive and still at the health it spawned with.
            if (!kuh.isAlive() || kuh.getHealth() < kuhLeben) {
                helper.fail("Der Beschuetzer hat die Kuh geschlagen");
                return;
            }
            helper.succeed();
        });
    }
}
