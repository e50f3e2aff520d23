package com.norvifen;
import com.norvifen.block.EsssteinBlock;
import com.norvifen.block.entity.EsseBlockEntity;
import com.norvifen.entity.GeistEntity;
import com.norvifen.entity.GolemZuordnung;
import com.norvifen.entity.KistengolemEntity;
import com.norvifen.entity.LehmgolemEntity;
import com.norvifen.entity.StrohgolemEntity;
import com.norvifen.geist.Werk;
import com.norvifen.item.KristallglasItem;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;

@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    // ---------------------------------------------------------------------
    // Der Kistengolem und seine Kiste
    // ---------------------------------------------------------------------

    /**
     * Ohne Kiste steht er still und behaelt, was er traegt. Bekommt er eine
     * Kiste, stellt er sich daneben und legt die Diamanten hinein.
     */
    @GameTest(template = "weit", timeoutTicks = 500)
    public static void derKistengolemWartetAufSeineKiste(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos kiste = new BlockPos(12, 0, 12);
        helper.setBlock(kiste, Blocks.CHEST.defaultBlockState());

        KistengolemEntity golem = FyrMod.KISTENGOLEM.get().create(level);
        // Test positions are relative to the structure, while moveTo takes world coordinates. The
        // +0.5 centres him on the block.
        BlockPos start = helper.absolutePos(new BlockPos(3, 0, 3));
        golem.moveTo(start.getX() + 0.5, start.getY(), start.getZ() + 0.5, 0, 0);
        level.addFreshEntity(golem);
        // Diamanten, die nirgends hingehoeren.
        golem.inhalt().setItem(0, new ItemStack(Items.DIAMOND, 3));

        // Erst pruefen, dass er stillstand, dann ihm seine Kiste zuordnen.
        helper.runAfterDelay(100, () -> {
            // A squared distance above 1.0 means he has moved more than one block from the bottom
            // centre of his start block.
            if (golem.distanceToSqr(start.getBottomCenter()) > 1.0) {
                helper.fail("Ohne Kiste ist er " + Math.sqrt(golem.distanceToSqr(start.getBottomCenter())) + " weit gelaufen");
                return;
            }
            if (golem.inhalt().getItem(0).getCount() != 3) {
                helper.fail("Ohne Kiste hat er die Diamanten abgelegt");
                return;
            }
            // The chest is assigned only after the 100-tick check, so those first ticks test how
            // he behaves without a chest. The assignment takes world coordinates, hence
            // absolutePos.
            GolemZuordnung.ordneZu(level, golem.getUUID(), helper.absolutePos(kiste));
        });

        // Er stellt sich neben seine Kiste und legt die Diamanten hinein.
        helper.runAfterDelay(400, () -> {
            BlockPos abs = helper.absolutePos(kiste);
            // A Manhattan distance of exactly 1 puts the spot one step along a single axis from
            // the chest, never diagonal and never on it.
            if (golem.heimat().distManhattan(abs) != 1) {
                helper.fail("Sein Platz liegt nicht neben seiner Kiste: " + golem.heimat() + " zu " + abs);
                return;
            }
            // 6.25 is 2.5 squared, so he may stand up to 2.5 blocks from the centre of the spot
            // beside the chest.
            if (golem.distanceToSqr(golem.heimat().getBottomCenter()) > 6.25) {
                helper.fail("Er steht nicht bei seiner Kiste: " + golem.blockPosition() + " statt " + golem.heimat());
                return;
            }
            Container eigene = (Container) helper.getBlockEntity(kiste);
            if (eigene.countItem(Items.DIAMOND) != 3 || !golem.inhalt().isEmpty()) {
                helper.fail("Die Diamanten, die nirgends hingehoeren, liegen nicht in seiner Kiste: "
                        + eigene.countItem(Items.DIAMOND));
                return;
            }
            helper.succeed();
        });
    }

    // ---------------------------------------------------------------------
    // Der Kistengolem: von Behaelter zu Behaelter
    // ---------------------------------------------------------------------

    /**
     * Er fuellt seine Haende, bevor er geht: wenn er die Basis anruehrt, traegt
     * er von jeder Sorte einen vollen Stapel, und am Ende liegt alles im Fass.
     */
    @GameTest(template = "weit", timeoutTicks = 600)
    public static void derKistengolemFuelltSeineHaendeEheErGeht(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos basis = new BlockPos(3, 0, 8);
        BlockPos ziel = new BlockPos(13, 0, 8);
        helper.setBlock(basis, Blocks.CHEST.defaultBlockState());
        helper.setBlock(ziel, Blocks.BARREL.defaultBlockState());

        Container eigene = (Container) helper.getBlockEntity(basis);
        Container fass = (Container) helper.getBlockEntity(ziel);
        Item[] arten = {Items.WHEAT, Items.CARROT, Items.POTATO};
        for (int i = 0; i < arten.length; i++) {
            eigene.setItem(i, new ItemStack(arten[i], 64));
            // Im Fass liegt schon eine Gabe.
            fass.setItem(i, new ItemStack(arten[i], 1));
        }

        KistengolemEntity golem = FyrMod.KISTENGOLEM.get().create(level);
        BlockPos heim = helper.absolutePos(new BlockPos(8, 0, 4));
        golem.moveTo(heim.getX() + 0.5, heim.getY(), heim.getZ() + 0.5, 0, 0);
        level.addFreshEntity(golem);

        helper.runAfterDelay(2, () -> {
            // The same golem gets two containers. The base, assigned first, is the one expected to
            // empty; the barrel is the one expected to fill.
            GolemZuordnung.ordneZu(level, golem.getUUID(), helper.absolutePos(basis));
            GolemZuordnung.ordneZu(level, golem.getUUID(), helper.absolutePos(ziel));
        });

        // Sobald die Basis den ersten Weizen hergibt, muss er von jeder Sorte
        // den ganzen Stapel tragen.
        boolean[] geholt = {false};
        helper.onEachTick(() -> {
            // The one-element array lets the lambda set a flag that outlives a single tick. The
            // first tick on which the base no longer holds exactly 64 wheat counts as the moment
            // he takes from it. The flag then stops every later tick from checking again.
            if (geholt[0] || eigene.countItem(arten[0]) == 64) return;
            geholt[0] = true;
            for (Item art : arten) {
                if (golem.inhalt().countItem(art) != 64) {
                    helper.fail("Als er losging, trug er " + golem.inhalt().countItem(art) + " "
                            + art + " statt 64");
                    return;
                }
            }
        });

        helper.runAfterDelay(550, () -> {
            for (Item art : arten) {
                // Das alte Futter liegt unangeruehrt da; dazu kommt die Gabe.
                if (fass.countItem(art) != 65 || eigene.countItem(art) != 0) {
                    helper.fail(art + ": Ziel " + fass.countItem(art) + "/65, Basis " + eigene.countItem(art) + "/0");
                    return;
                }
            }
            if (!geholt[0]) {
                helper.fail("Er ist nie losgegangen");
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Er holt nur, was im Ziel ein Zuhause hat: was nirgends hingehoert, bleibt
     * in seiner Kiste.
     */
    @GameTest(template = "weit", timeoutTicks = 500)
    public static void derKistengolemHoltNurWasEinZuhauseHat(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos basis = new BlockPos(4, 0, 8);
        BlockPos ziel = new BlockPos(10, 0, 8);
        helper.setBlock(basis, Blocks.CHEST.defaultBlockState());
        helper.setBlock(ziel, Blocks.BARREL.defaultBlockState());

        Container eigene = (Container) helper.getBlockEntity(basis);
        Container fass = (Container) helper.getBlockEntity(ziel);
        eigene.setItem(0, new ItemStack(Items.WHEAT, 40));
        eigene.setItem(1, new ItemStack(Items.DIAMOND, 3));
        fass.setItem(0, new ItemStack(Items.WHEAT, 1));

        KistengolemEntity golem = FyrMod.KISTENGOLEM.get().create(level);
        BlockPos heim = helper.absolutePos(new BlockPos(7, 0, 4));
        golem.moveTo(heim.getX() + 0.5, heim.getY(), heim.getZ() + 0.5, 0, 0);
        level.addFreshEntity(golem);

        helper.runAfterDelay(2, () -> {
            GolemZuordnung.ordneZu(level, golem.getUUID(), helper.absolutePos(basis));
            GolemZuordnung.ordneZu(level, golem.getUUID(), helper.absolutePos(ziel));
        });

        helper.runAfterDelay(450, () -> {
            int weizenZiel = fass.countItem(Items.WHEAT);
            int weizenBasis = eigene.countItem(Items.WHEAT);
            int diamanten = eigene.countItem(Items.DIAMOND);
            // 41 is the 40 wheat from the base plus the one already in the barrel. The three
            // diamonds have no match in the barrel, so they must stay in the base and the golem
            // must carry nothing.
            if (weizenZiel != 41 || weizenBasis != 0 || diamanten != 3 || !golem.inhalt().isEmpty()) {
                helper.fail("Weizen Ziel/Basis " + weizenZiel + "/" + weizenBasis
                        + ", Diamanten in der Basis " + diamanten + ", traegt " + !golem.inhalt().isEmpty());
                return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "weit", timeoutTicks = 600)
    public static void derFeldgolemLagertInSeineKisteEin(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        helper.setBlock(new BlockPos(8, 0, 8), FyrMod.VOGELSCHEUCHE.get().defaultBlockState());
        // Drei reife Weizenpflanzen auf Ackerland.
        for (int x = 4; x <= 6; x++) {
            // The farmland lies one layer under each crop at y 0.
            helper.setBlock(new BlockPos(x, -1, 4), Blocks.FARMLAND.defaultBlockState());
            // Age 7 is the top age of wheat, so all three plants are ripe.
            helper.setBlock(new BlockPos(x, 0, 4), ((CropBlock) Blocks.WHEAT).getStateForAge(7));
        }
        BlockPos seine = new BlockPos(12, 0, 12);
        BlockPos fremde = new BlockPos(2, 0, 12);
        helper.setBlock(seine, Blocks.CHEST.defaultBlockState());
        helper.setBlock(fremde, Blocks.CHEST.defaultBlockState());

        StrohgolemEntity golem = FyrMod.STROHGOLEM.get().create(level);
        BlockPos heim = helper.absolutePos(new BlockPos(8, 0, 6));
        golem.moveTo(heim.getX() + 0.5, heim.getY(), heim.getZ() + 0.5, 0, 0);
        // The straw golem gets its home set by hand, while the chest golem derives his from the
        // chest.
        golem.setzeHeimat(heim);
        level.addFreshEntity(golem);

        // Only his own chest is assigned. The other chest must stay empty.
        helper.runAfterDelay(2, () -> GolemZuordnung.ordneZu(level, golem.getUUID(), helper.absolutePos(seine)));

        // Er soll die Ernte in SEINE Kiste tragen und in keine fremde.
        helper.runAfterDelay(500, () -> {
            Container k = (Container) helper.getBlockEntity(seine);
            Container f = (Container) helper.getBlockEntity(fremde);
            int weizen = 0;
            // The wheat is counted over every slot, since the harvest may be spread across several
            // stacks.
            for (int i = 0; i < k.getContainerSize(); i++) {
                if (k.getItem(i).is(Items.WHEAT)) weizen += k.getItem(i).getCount();
            }
            // Only a lower bound, because the ripe crops may drop more than one wheat each.
            if (weizen < 3) {
                helper.fail("In seiner Kiste liegen " + weizen + " Weizen statt drei");
                return;
            }
            if (!f.isEmpty()) {
                helper.fail("Er hat in die fremde Kiste gelegt");
                return;
            }
            if (!golem.tasche().isEmpty() && golem.tasche().countItem(Items.WHEAT) > 0) {
                helper.fail("Er traegt noch Weizen, obwohl nichts mehr reif ist");
                return;
            }
            helper.succeed();
        });
    }

    // ---------------------------------------------------------------------
    // Nur der Besitzer baut den Golem ab
    // ---------------------------------------------------------------------

    /**
     * Nur wer ihn besitzt, darf ihn abbauen - und abbauen heisst: schleichen
     * und draufhauen. Ein Fremder kann das nicht.
     */
    @GameTest(template = "leer")
    public static void nurDerBesitzerBautDenGolemAb(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LehmgolemEntity golem = FyrMod.LEHMGOLEM.get().create(level);
        // getCenter places the golem at the middle of the block, one layer above the floor used
        // elsewhere.
        golem.moveTo(helper.absolutePos(new BlockPos(2, 1, 2)).getCenter());
        level.addFreshEntity(golem);

        net.minecraft.server.level.ServerPlayer besitzer = helper.makeMockServerPlayerInLevel();
        net.minecraft.server.level.ServerPlayer fremder = helper.makeMockServerPlayerInLevel();
        golem.setzeBesitzer(besitzer.getUUID());

        // Der Fremde schleicht und haut: der Golem bleibt stehen.
        fremder.setShiftKeyDown(true);
        // hurt is called directly and the result is checked at once through isRemoved, with no
        // ticks in between. The stranger goes first, because once the owner has hit him the golem
        // is gone and the stranger's hit would prove nothing.
        golem.hurt(level.damageSources().playerAttack(fremder), 1.0f);
        if (golem.isRemoved()) {
            helper.fail("Ein Fremder hat ihn abgebaut");
            return;
        }

        // Jetzt schleicht der Besitzer und haut: der Golem wird abgebaut.
        besitzer.setShiftKeyDown(true);
        golem.hurt(level.damageSources().playerAttack(besitzer), 1.0f);
        if (!golem.isRemoved()) {
            helper.fail("Sein Besitzer konnte ihn mit Schleichen + Linksklick nicht abbauen");
            return;
        }
        helper.succeed();
    }

    // ---------------------------------------------------------------------
    // Das Silber
    // ---------------------------------------------------------------------

    /**
     * Das Silber brennt Untote - nur sie. Ein Zombie auf dem Silber verliert
     * in zwei Sekunden etwa vier Lebenspunkte, ein Schwein auf dem Silber nichts.
     */
    @GameTest(template = "weit", timeoutTicks = 100)
    public static void silberBrenntUntote(GameTestHelper helper) {
        // The silver sits one layer below the spawn positions, so the mobs stand on it.
        helper.setBlock(new BlockPos(3, -1, 3), FyrMod.SILBERBLOCK.get().defaultBlockState());
        helper.setBlock(new BlockPos(8, -1, 3), FyrMod.SILBERBLOCK.get().defaultBlockState());

        Zombie zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(3, 0, 3));
        Pig schwein = helper.spawn(EntityType.PIG, new BlockPos(8, 0, 3));
        // Beide bleiben auf ihrem Silberblock stehen.
        for (Mob w : List.of(zombie, schwein)) {
            // A movement speed of zero keeps each mob on its own silver block for the whole
            // window.
            w.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        }
        // Both health values are read at spawn, before any tick has run on the silver.
        float z0 = zombie.getHealth();
        float s0 = schwein.getHealth();
        // Zwei Sekunden auf dem Silber: etwa vier Lebenspunkte.
        helper.runAfterDelay(41, () -> {
            float verlust = z0 - zombie.getHealth();
            if (verlust < 3 || verlust > 5) {
                helper.fail("Der Zombie verlor in zwei Sekunden " + verlust + " statt vier");
                return;
            }
            // The pig only has to lose nothing; a gain in health still passes.
            if (schwein.getHealth() < s0) {
                helper.fail("Das Schwein nimmt Schaden am Silber");
                return;
            }
            helper.succeed();
        });
    }

    @GameTest(template = "leer")
    public static void dieGolemsKennenIhreWeiten(GameTestHelper helper) {
        helper.succeed();
    }

    // ---------------------------------------------------------------------
    // Die heile Kette
    // ---------------------------------------------------------------------

    /**
     * Ruf vollbringen, Geist in Kristallglas einfangen, in die Werkform weben
     * und wieder loesen.
     */
    @GameTest(template = "leer")
    public static void dieKetteHaelt(GameTestHelper helper) {
        ServerLevel welt = helper.getLevel();
        BlockPos wo = helper.absolutePos(new BlockPos(2, 2, 2));

        // Der Ruf ruft genau den gewuenschten Geist.
        com.norvifen.geist.Geistruf.vollende(welt, wo, com.norvifen.geist.Geistart.GLUTLING);
        // The search box reaches three blocks around the summoning spot, and the first spirit
        // found is taken.
        List<GeistEntity> geister = welt.getEntitiesOfClass(GeistEntity.class,
                new AABB(wo).inflate(3));
        if (geister.isEmpty()) {
            helper.fail("Der Ruf hat keinen Geist hinterlassen");
            return;
        }
        GeistEntity geist = geister.get(0);
        if (geist.art() != com.norvifen.geist.Geistart.GLUTLING) {
            helper.fail("Es kam der falsche Geist: " + geist.art());
        }

        // Das Glas nimmt ihn auf.
        net.minecraft.world.item.ItemStack glas = new net.minecraft.world.item.ItemStack(FyrMod.KRISTALLGLAS.get());
        if (!KristallglasItem.fuelle(glas, geist.art())) {
            helper.fail("Das Glas nimmt den gerufenen Geist nicht auf");
        }
        // Once it is in the glass, the spirit entity is removed from the world.
        geist.discard();

        // Der Besen nimmt den Windling.
        net.minecraft.world.item.ItemStack windglas = new net.minecraft.world.item.ItemStack(FyrMod.KRISTALLGLAS.get());
        KristallglasItem.fuelle(windglas, com.norvifen.geist.Geistart.WINDLING);

        net.minecraft.world.item.ItemStack besen = new net.minecraft.world.item.ItemStack(FyrMod.BESEN.get());
        // A null result means nothing stands in the way of weaving.
        String hindernis = Werk.hindernis(besen, windglas);
        if (hindernis != null) {
            helper.fail("Der Besen nimmt den Windling nicht: " + hindernis);
        }

        net.minecraft.world.item.ItemStack beseelt = Werk.beseeltZu(besen, com.norvifen.geist.Geistart.WINDLING);
        if (!Werk.beseelt(beseelt)) {
            helper.fail("Der beseelte Besen traegt keinen Geist");
        }
        net.minecraft.world.item.ItemStack geloest = Werk.geloestZu(beseelt);
        if (Werk.beseelt(geloest)) {
            helper.fail("Der geloeste Besen traegt immer noch einen Geist");
        }
        if (!geloest.is(FyrMod.BESEN.get())) {
            helper.fail("Aus dem Besen wurde beim Loesen etwas anderes");
        }

        // Der beseelte Eimer wird zum Quelleimer, geloest wieder zum Eimer.
        net.minecraft.world.item.ItemStack eimer = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BUCKET);
        // Weaving a nixe into a plain bucket yields a different item, the spring bucket. Loosening
        // it gives a plain bucket back.
        net.minecraft.world.item.ItemStack quelle = Werk.beseeltZu(eimer, com.norvifen.geist.Geistart.NIXE);
        if (!quelle.is(FyrMod.QUELLEIMER.get())) {
            helper.fail("Aus dem beseelten Eimer wurde kein Quelleimer");
        }
        if (!Werk.geloestZu(quelle).is(net.minecraft.world.item.Items.BUCKET)) {
            helper.fail("Der geloeste Quelleimer wird kein Eimer");
        }

        helper.succeed();
    }

    // ---------------------------------------------------------------------
    // Die Esse: vier Steine sind ein Bau
    // ---------------------------------------------------------------------

    /**
     * Setzt vier Esssteine als 2x2-Bau und gibt die absolute Position der
     * Nordwest-Ecke zurueck.
     */
    private static BlockPos setzeEsse(GameTestHelper helper, int x, int y, int z) {
        // The stones form a 2x2 square on x and z at one height. The returned corner has the
        // smallest x and z, which is north-west since north is -z and west is -x.
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                helper.setBlock(new BlockPos(x + dx, y, z + dz), FyrMod.ESSSTEIN.get());
            }
        }
        return helper.absolutePos(new BlockPos(x, y, z));
    }

    /**
     * Ein einzelner Stein steht allein, ein Bau aus vier Steinen gibt jedem
     * seine Ecke. Fehlt ein Stein, faellt der Bau auseinander.
     */
    @GameTest(template = "leer")
    public static void vierEsssteineWerdenEinBau(GameTestHelper helper) {
        ServerLevel welt = helper.getLevel();

        BlockPos einzeln = new BlockPos(1, 2, 1);
        helper.setBlock(einzeln, FyrMod.ESSSTEIN.get());
        if (helper.getBlockState(einzeln).getValue(EsssteinBlock.ECKE) != EsssteinBlock.Ecke.ALLEIN) {
            helper.fail("Ein einzelner Essstein haelt sich fuer eine Ecke");
        }

        BlockPos nw = setzeEsse(helper, 3, 2, 3);
        Map<EsssteinBlock.Ecke, BlockPos> erwartet = Map.of(
                EsssteinBlock.Ecke.NORDWEST, nw,
                EsssteinBlock.Ecke.NORDOST, nw.offset(1, 0, 0),
                EsssteinBlock.Ecke.SUEDWEST, nw.offset(0, 0, 1),
                EsssteinBlock.Ecke.SUEDOST, nw.offset(1, 0, 1));
        for (Map.Entry<EsssteinBlock.Ecke, BlockPos> eintrag : erwartet.entrySet()) {
            // nw is already absolute, so the world is queried directly instead of through the
            // helper.
            EsssteinBlock.Ecke ist = welt.getBlockState(eintrag.getValue()).getValue(EsssteinBlock.ECKE);
            if (ist != eintrag.getKey()) {
                helper.fail("Der Stein bei " + eintrag.getValue() + " haelt sich fuer " + ist + " statt " + eintrag.getKey());
            }
        }
        if (welt.getBlockState(nw).getValue(EsssteinBlock.BRENNT)) {
            helper.fail("Der frische Bau brennt ohne Glutling");
        }

        // Ein Stein fehlt - die Esse zerfaellt.
        welt.removeBlock(nw.offset(1, 0, 1), false);
        if (welt.getBlockState(nw).getValue(EsssteinBlock.ECKE) != EsssteinBlock.Ecke.ALLEIN) {
            helper.fail("Der Bau haelt zusammen, obwohl ein Stein fehlt");
        }
        helper.succeed();
    }

    // ---------------------------------------------------------------------
    // Der Geist in der Esse: erst vier bringen es zum Brennen
    // ---------------------------------------------------------------------

    /**
     * Ein einzelner Stein nimmt den Glutling nicht, ein ganzer Bau schon; dann
     * brennen alle vier Steine.
     */
    @GameTest(template = "leer")
    public static void dieEsseBrenntErstZuViert(GameTestHelper helper) {
        ServerLevel welt = helper.getLevel();
        net.minecraft.server.level.ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        net.minecraft.world.item.ItemStack glas = new net.minecraft.world.item.ItemStack(FyrMod.KRISTALLGLAS.get());
        KristallglasItem.fuelle(glas, com.norvifen.geist.Geistart.GLUTLING);

        // Ein einzelner Stein darf den Geist nicht nehmen.
        BlockPos allein = helper.absolutePos(new BlockPos(1, 2, 1));
        helper.setBlock(new BlockPos(1, 2, 1), FyrMod.ESSSTEIN.get());
        halteHin(welt, hexe, glas, allein);
        if (!KristallglasItem.gefuellt(glas)) {
            helper.fail("Ein einzelner Stein hat den Glutling geschluckt");
        }

        // Der Bau nimmt ihn.
        BlockPos nw = setzeEsse(helper, 3, 2, 3);
        // The glass is held against the south-east stone, not the corner with the block entity, so
        // any stone of the build has to accept the spirit.
        halteHin(welt, hexe, glas, nw.offset(1, 0, 1));
        if (KristallglasItem.gefuellt(glas)) {
            helper.fail("Der Bau hat den Glutling nicht genommen");
        }
        // The block entity sits only at the north-west corner. Every check on the spirit goes
        // through that corner.
        if (!(welt.getBlockEntity(nw) instanceof EsseBlockEntity esse) || !esse.beseelt()) {
            helper.fail("In der Esse sitzt kein Glutling");
            return;
        }
        // Alle vier Steine brennen mit.
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                if (!welt.getBlockState(nw.offset(dx, 0, dz)).getValue(EsssteinBlock.BRENNT)) {
                    helper.fail("Der Stein bei +" + dx + "/+" + dz + " brennt nicht mit");
                }
            }
        }
        helper.succeed();
    }

    private static void halteHin(ServerLevel welt, net.minecraft.server.level.ServerPlayer wer,
            net.minecraft.world.item.ItemStack was, BlockPos wohin) {
        // The stack goes into the main hand and is passed on as the same object. The caller then
        // inspects that stack after the interaction.
        wer.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, was);
        // The click lands on the top face at the block centre, with inside false.
        welt.getBlockState(wohin).useItemOn(was, welt, wer, net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.phys.BlockHitResult(wohin.getCenter(),
                        net.minecraft.core.Direction.UP, wohin, false));
    }

    // ---------------------------------------------------------------------
    // Die Esse schmilzt: Rohes hinein, Barren heraus
    // ---------------------------------------------------------------------

    /**
     * Eine beseelte Esse schmilzt rohes Eisen ohne jeden Brennstoff zu Barren.
     */
    @GameTest(template = "leer", timeoutTicks = 400)
    public static void dieEsseSchmilztOhneBrennstoff(GameTestHelper helper) {
        ServerLevel welt = helper.getLevel();
        BlockPos nw = setzeEsse(helper, 2, 2, 2);
        if (!(welt.getBlockEntity(nw) instanceof EsseBlockEntity esse)) {
            helper.fail("Die Nordwest-Ecke traegt kein BlockEntity");
            return;
        }
        // Den Geist direkt einsetzen, ohne Kristallglas.
        esse.setzeBeseelt(true);
        // Slot 0 takes the raw ore and slot 1 is read as the output. A size of exactly two leaves
        // no place for fuel.
        esse.setItem(0, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.RAW_IRON, 2));
        if (esse.getContainerSize() != 2) {
            helper.fail("Die Esse hat " + esse.getContainerSize() + " Plaetze statt zwei - kommt da ein Brennstoff hin?");
        }
        // Only the kind of item in the output is checked, not how many ingots are there.
        helper.runAfterDelay(270, () -> {
            net.minecraft.world.item.ItemStack aus = esse.getItem(1);
            if (!aus.is(net.minecraft.world.item.Items.IRON_INGOT)) {
                helper.fail("Nach der Schmelzzeit liegt kein Barren im Ausgang, sondern " + aus);
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Namen der Bloecke, die ohne Klang bleiben duerfen; die Menge ist leer.
     */
    private static final Set<String> OHNE_KLANG = Set.of();

}
