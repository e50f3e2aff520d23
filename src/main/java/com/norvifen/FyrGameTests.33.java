package com.norvifen;
import com.norvifen.block.entity.RabennestBlockEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.Fluchwirkungen;
import com.norvifen.daemonologie.Flueche;
import com.norvifen.daemonologie.KlonEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.nekromantie.Diener;
import com.norvifen.nekromantie.Dienerschaft;
import com.norvifen.nekromantie.NachhallEntity;
import com.norvifen.nekromantie.Nachhallnacht;
import com.norvifen.nekromantie.SkelettdienerEntity;
import com.norvifen.ritual.Inszenierung;
import com.norvifen.ritual.Ritual;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix off, the templates "weit" and "leer" are looked up by those names alone, under
 * the "fyr" namespace.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Jeder Diener schiesst mit seiner Fernwaffe auf die Kuh, auf die er gehetzt wird. */
    @GameTest(template = "weit", timeoutTicks = 300)
    public static void jederDienerSchiesstMitBogenUndArmbrust(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer herr = helper.makeMockServerPlayerInLevel();
        BlockPos abs = helper.absolutePos(new BlockPos(1, 0, 8));
        herr.setPos(abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);

        PathfinderMob[] gerufen = {
                Dienerschaft.rufe(level,
                        helper.absolutePos(new BlockPos(3, 0, 2)), herr, FyrMod.SKELETTDIENER.get()),
                Dienerschaft.rufe(level,
                        helper.absolutePos(new BlockPos(3, 0, 7)), herr, FyrMod.ZOMBIEDIENER.get()),
                Dienerschaft.rufe(level,
                        helper.absolutePos(new BlockPos(3, 0, 12)), herr, FyrMod.WITHERDIENER.get())
        };
        // The weapons are matched to gerufen by index, so both lists must keep the same order.
        List<net.minecraft.world.item.Item> waffen = List.of(
                net.minecraft.world.item.Items.CROSSBOW,
                net.minecraft.world.item.Items.CROSSBOW,
                net.minecraft.world.item.Items.BOW);
        List<Mob> schuetzen = new ArrayList<>();
        for (int i = 0; i < gerufen.length; i++) {
            PathfinderMob d = gerufen[i];
            // rufe can return null, so each servant is checked before the cast to Diener.
            if (d == null) {
                helper.fail("Der " + (i + 1) + ". Diener kam nicht");
                return;
            }
            d.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                    new net.minecraft.world.item.ItemStack(waffen.get(i)));
            ((Diener) d).dienst().postiere(d.blockPosition());

            net.minecraft.world.entity.animal.Cow kuh =
                    (net.minecraft.world.entity.animal.Cow) helper.spawn(EntityType.COW,
                            new BlockPos(9, 0, 2 + i * 5));
            // Without AI the cow stays in the firing line, and 200 health keeps it standing while
            // the shots come in.
            kuh.setNoAi(true);
            kuh.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
            kuh.setHealth(200);
            ((Diener) d).dienst().hetze(kuh);
            schuetzen.add(d);
        }

        // This set lives outside the polled lambda, so a shooter counts once any of its arrows has
        // been seen. The arrow may land or vanish before a later poll.
        Set<Entity> geschossen = new java.util.HashSet<>();
        // succeedWhen re-runs this check every tick until no fail is raised or the timeout hits. A
        // fail here means only "not yet", not a final failure.
        helper.succeedWhen(() -> {
            for (AbstractArrow pfeil : level.getEntitiesOfClass(AbstractArrow.class,
                    new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(24))) {
                if (pfeil.getOwner() != null) geschossen.add(pfeil.getOwner());
            }
            for (int i = 0; i < schuetzen.size(); i++) {
                if (!geschossen.contains(schuetzen.get(i))) {
                    helper.fail(schuetzen.get(i).getType().getDescriptionId()
                            + " mit " + waffen.get(i) + " hat noch nicht geschossen");
                }
            }
        });
    }

    /** Das Buch der Toten gehört nicht zum ersten Zirkel - es lehrt beim zweiten den Weg der Nekromantie. */
    @GameTest(template = "leer")
    public static void dasBuchDerTotenLehrtDieNekromantie(GameTestHelper helper) {
        ServerLevel welt = helper.getLevel();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();

        net.minecraft.world.InteractionHand hand =
                net.minecraft.world.InteractionHand.MAIN_HAND;
        net.minecraft.world.item.ItemStack buch =
                new net.minecraft.world.item.ItemStack(FyrMod.BUCH_NEKROMANTIE.get());
        hexe.setItemInHand(hand, buch);

        net.minecraft.world.InteractionResult t1 =
                buch.getItem().use(welt, hexe, hand).getResult();
        // The first use must both return FAIL and leave "nekromantie" unreached.
        if (t1 != net.minecraft.world.InteractionResult.FAIL
                || FyrMod.hatErreicht(hexe, "nekromantie")) {
            helper.fail("Das Buch der Toten liest sich ohne den zweiten Zirkel");
            return;
        }

        // This unlocks only the prerequisite, then the same book is used again.
        FyrMod.stillFreischalten(hexe, "ritualmagie");
        buch.getItem().use(welt, hexe, hand);
        if (!FyrMod.hatErreicht(hexe, "nekromantie")) {
            helper.fail("Das Buch der Toten lehrt die Nekromantie nicht");
            return;
        }
        helper.succeed();
    }

    /** Jede Inszenierung zeigt in jedem Drittel ihrer Dauer genug Partikel, jeder Ausbruch ebenso. */
    @GameTest(template = "weit")
    public static void jedeInszenierungIstZuSehen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos mitte = helper.absolutePos(new BlockPos(8, 0, 8));
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        wer.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);

        int dauer = 400;
        // A LinkedHashMap keeps insertion order, so scenes are checked and reported in the order
        // they were declared.
        java.util.Map<String, java.util.function.IntUnaryOperator> szenen =
                new java.util.LinkedHashMap<>();
        szenen.put("Toten", t -> Inszenierung.totenSteigen(level, mitte, t, dauer, 6));
        szenen.put("Fluch", t -> Inszenierung.fluchWebt(level, mitte, t, dauer));
        szenen.put("Zeit", t -> Inszenierung.zeitsaeule(level, mitte, t, dauer,
                new org.joml.Vector3f(0.4F, 0.4F, 0.7F)));
        szenen.put("Wasser", t -> Inszenierung.sammleWasser(level, mitte, t, dauer, 8));
        szenen.put("Schleier", t -> Inszenierung.schleierReisst(level, mitte, t, dauer));
        szenen.put("Blut", t -> Inszenierung.blutFliesst(level, mitte, wer.position(), t, dauer, 5));
        for (Geistart art : Geistart.values()) {
            // Each loop pass has its own art, so every lambda keeps its own spirit type.
            szenen.put("Geist " + art, t -> Inszenierung.geistNaht(level, mitte, t, dauer, art));
        }

        for (var e : szenen.entrySet()) {
            int[] drittel = new int[3];
            for (int tick = 0; tick < dauer; tick++) {
                // With dauer 400, tick*3/dauer puts ticks 0–133 in the first third, 134–266 in the
                // second and 267–399 in the third. Math.min keeps the index at 2 or below if the
                // loop bound or the division ever changes.
                drittel[Math.min(2, tick * 3 / dauer)] += e.getValue().applyAsInt(tick);
            }
            for (int i = 0; i < 3; i++) {
                if (drittel[i] < 20) {
                    helper.fail(e.getKey() + ": im " + (i + 1) + ". Drittel nur "
                            + drittel[i] + " Partikel");
                    return;
                }
            }
        }

        // und die punktuellen Ausbrueche
        if (Inszenierung.totenErheben(level, mitte, 6) < 30
                || Inszenierung.fluchSchlaegt(level, mitte) < 20
                || Inszenierung.bodenGelaeutert(level, mitte, 8) < 20
                || Inszenierung.geistErscheint(level, mitte, wer.position().add(0, 1.2, 0),
                        Geistart.GLUTLING) < 30) {
            helper.fail("Ein Ausbruch bleibt stumm");
            return;
        }
        helper.succeed();
    }

    /** Ohne Silber bleibt der Nachhall heil, mit Silberhelm und Silberharnisch verliert er Leben. */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void dieSilberruestungBrenntDenNachhall(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos wo = helper.absolutePos(new BlockPos(8, 0, 8));
        dach(level, wo);
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // The first check needs the player to take damage, and a creative player takes none.
        spieler.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        spieler.setPos(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);

        com.norvifen.nekromantie.NachhallEntity geist = FyrMod.NACHHALL.get().create(level);
        geist.moveTo(spieler.position());
        geist.setNoAi(true);
        level.addFreshEntity(geist);
        float voll = geist.getMaxHealth();

        // Health is checked at tick 60 and again at tick 140, both before the 200-tick timeout.
        // Since the spirit must be untouched at 60, all loss counted from voll happens after the
        // armour goes on.
        helper.runAfterDelay(60, () -> {
            if (geist.getHealth() < voll || spieler.getHealth() >= spieler.getMaxHealth()) {
                helper.fail("Ohne Silber: Geist " + geist.getHealth() + "/" + voll + ", Spieler "
                        + spieler.getHealth());
                return;
            }
            spieler.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                    new net.minecraft.world.item.ItemStack(FyrMod.SILBERHELM.get()));
            spieler.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST,
                    new net.minecraft.world.item.ItemStack(FyrMod.SILBERHARNISCH.get()));
        });
        helper.runAfterDelay(140, () -> {
            float verlust = voll - geist.getHealth();
            // The spirit must lose at least 2 health in the 80 ticks with silver on.
            if (verlust < 2.0F) {
                helper.fail("Mit zwei Stuecken Silber verlor er nur " + verlust);
                return;
            }
            helper.succeed();
        });
    }

    /** Das Rabenei findet sich im Nest, taugt in Rezepten als Ei und ist eine Gabe des Kraehenfluchs. */
    @GameTest(template = "leer")
    public static void dasRabeneiHatEinenGrund(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        net.minecraft.world.item.ItemStack ei =
                new net.minecraft.world.item.ItemStack(FyrMod.RABENEI.get());

        // Etwa ein Fuenftel der Glitzerfunde ist ein Rabenei
        for (boolean diebesgut : new boolean[]{false, true}) {
            int eier = 0, wuerfe = 2000;
            for (int i = 0; i < wuerfe; i++) {
                if (RabennestBlockEntity.glitzer(level, diebesgut).is(FyrMod.RABENEI.get())) {
                    eier++;
                }
            }
            // The test accepts 300 to 500 eggs out of 2000, which is 15% to 25% around the
            // expected fifth. The binomial spread is sqrt(2000*0.2*0.8), about 18, so the ±100
            // window is over five deviations and a chance failure is very unlikely.
            if (eier < wuerfe * 0.15 || eier > wuerfe * 0.25) {
                helper.fail((diebesgut ? "Diebesgut" : "Wildfund") + ": " + eier
                        + " Eier in " + wuerfe + " Wuerfen, erwartet ein Fuenftel");
                return;
            }
        }

        // und ein Kuchen nimmt es wie ein Ei
        for (String rezept : new String[]{"minecraft:cake", "minecraft:pumpkin_pie"}) {
            java.util.Optional<net.minecraft.world.item.crafting.RecipeHolder<?>> halter =
                    level.getRecipeManager().byKey(
                            net.minecraft.resources.ResourceLocation.parse(rezept));
            // isEmpty is tested first so get() is never called on an empty Optional. A recipe
            // passes if any one ingredient accepts the egg.
            if (halter.isEmpty() || halter.get().value().getIngredients().stream()
                    .noneMatch(z -> z.test(ei))) {
                helper.fail(rezept + " nimmt das Rabenei nicht wie ein Ei");
                return;
            }
        }

        // Und der Kraehenfluch verlangt es als Gabe.
        Ritual fluch = Ritual.nach("fluch_kraehen");
        // The null check comes first, so gaben() is never called on a missing ritual.
        if (fluch == null || fluch.gaben().stream()
                .noneMatch(g -> g.get() == FyrMod.RABENEI.get())) {
            helper.fail("Der Rabenfluch verlangt kein Rabenei");
            return;
        }
        helper.succeed();
    }

    /** Der Spiegel-Fluch wirkt jede Nacht - nur das Ebenbild kommt vor dem Bett höchstens einmal. */
    @GameTest(template = "weit")
    public static void dasEbenbildKommtVorDemBettNurEinmalProNacht(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        BlockPos wo = helper.absolutePos(new BlockPos(8, 0, 8));
        wer.setPos(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
        Flueche.belege(wer, Fluch.SPIEGEL);
        wer.setData(Fluchwirkungen.ATT_EBENBILD, 0L);

        AABB umkreis = new AABB(wo).inflate(24);
        boolean erster = Fluchwirkungen.besuchVorDemSchlafen(level, wer);
        int k1 = level.getEntitiesOfClass(KlonEntity.class, umkreis).size();
        if (!erster || k1 != 1) {
            helper.fail("Beim ersten Hinlegen kommt kein Ebenbild");
            return;
        }
        // Zweites Hinlegen in derselben Nacht: nichts mehr.
        boolean zweiter = Fluchwirkungen.besuchVorDemSchlafen(level, wer);
        int k2 = level.getEntitiesOfClass(KlonEntity.class, umkreis).size();
        if (zweiter || k2 != 1) {
            helper.fail("Beim zweiten Hinlegen in derselben Nacht kommt es noch einmal");
            return;
        }
        // Mit zurueckgesetzter Nacht kommt es wieder.
        wer.setData(Fluchwirkungen.ATT_EBENBILD, 0L);
        if (!Fluchwirkungen.besuchVorDemSchlafen(level, wer)) {
            helper.fail("In der naechsten Nacht kommt es nicht");
            return;
        }
        // This removes the clones so they don't stay in the test area.
        level.getEntitiesOfClass(KlonEntity.class, umkreis).forEach(Entity::discard);
        helper.succeed();
    }

    /**
     * Jeder direkte Eintrag in den Tags fuer Wesen, Bloecke und Gegenstaende
     * muss im jeweiligen Register vorhanden sein.
     */
    @GameTest(template = "leer")
    public static void jederTagEintragExistiert(GameTestHelper helper) {
        java.util.Map<String, java.util.function.Predicate<net.minecraft.resources.ResourceLocation>>
                register = java.util.Map.of(
                        "entity_type", id -> net.minecraft.core.registries.BuiltInRegistries
                                .ENTITY_TYPE.containsKey(id),
                        "block", id -> net.minecraft.core.registries.BuiltInRegistries
                                .BLOCK.containsKey(id),
                        "item", id -> net.minecraft.core.registries.BuiltInRegistries
                                .ITEM.containsKey(id));
        try {
            // The path is built from where this class was loaded. It only finds "data" when
            // classes run from a directory. From a jar, the walk throws an IOException and the
            // catch below fails the test.
            java.security.CodeSource quelle = FyrGameTests.class.getProtectionDomain()
                    .getCodeSource();
            java.nio.file.Path daten = java.nio.file.Paths.get(quelle.getLocation().toURI())
                    .resolve("data");
            int geprueft = 0;
            try (java.util.stream.Stream<java.nio.file.Path> strom =
                         java.nio.file.Files.walk(daten)) {
                for (java.nio.file.Path p : strom
                        .filter(p -> p.toString().endsWith(".json")).toList()) {
                    // This turns Windows separators into "/" so the split below works on every
                    // platform.
                    String rel = daten.relativize(p).toString().replace('\\', '/');
                    // The relative path starts at the namespace, e.g. "fyr/tags/item/x.json" gives
                    // ["fyr","tags","item","x.json"]. teile[2] is the tag kind even for nested
                    // folders below it.
                    String[] teile = rel.split("/");
                    // data/<ns>/tags/<art>/<pfad>.json
                    if (teile.length < 4 || !teile[1].equals("tags")
                            || !register.containsKey(teile[2])) continue;
                    com.google.gson.JsonObject json = com.google.gson.JsonParser
                            .parseString(java.nio.file.Files.readString(p)).getAsJsonObject();
                    for (com.google.gson.JsonElement e : json.getAsJsonArray("values")) {
                        // Object entries such as {"id":..., "required":false} are skipped and
                        // never checked.
                        if (!e.isJsonPrimitive()) continue;
                        String wert = e.getAsString();
                        // Tag references starting with "#" are not registry ids and are not
                        // checked.
                        if (wert.startsWith("#")) continue;
                        geprueft++;
                        // A value without a namespace is parsed as "minecraft".
                        if (!register.get(teile[2]).test(
                                net.minecraft.resources.ResourceLocation.parse(wert))) {
                            helper.fail(rel + " nennt " + wert + ", und das gibt es nicht");
                            return;
                        }
                    }
                }
            }
            // This floor stops a wrong data path, which would check nothing, from passing without
            // testing anything.
            if (geprueft < 20) {
                helper.fail("Nur " + geprueft + " Tag-Eintraege gefunden - liest die Probe den Bau?");
                return;
            }
        } catch (IOException | java.net.URISyntaxException ausnahme) {
            helper.fail("Die Tags sind nicht zu lesen: " + ausnahme);
            return;
        }
        helper.succeed();
    }

    /** Der Totenstab setzt Posten, hetzt die Diener auf Ziele und ruft sie zurueck, nah wie fern. */
    @GameTest(template = "weit", timeoutTicks = 400)
    public static void dieDienerGehorchenDemTotenstab(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        BlockPos start = helper.absolutePos(new BlockPos(2, 0, 2));
        wer.setPos(start.getX() + 0.5, start.getY(), start.getZ() + 0.5);

        SkelettdienerEntity erster = Dienerschaft.rufe(level,
                helper.absolutePos(new BlockPos(3, 0, 3)), wer, FyrMod.SKELETTDIENER.get());
        SkelettdienerEntity zweiter = Dienerschaft.rufe(level,
                helper.absolutePos(new BlockPos(3, 0, 4)), wer, FyrMod.SKELETTDIENER.get());
        if (erster == null || zweiter == null) {
            helper.fail("Die Skelette kamen nicht");
            return;
        }
        ItemStack stab = new ItemStack(FyrMod.TOTENSTAB.get());
        wer.setItemInHand(InteractionHand.MAIN_HAND, stab);

        // 1. Ein Klick auf den Boden setzt den Posten.
        BlockPos posten = helper.absolutePos(new BlockPos(12, 0, 12));
        // This clicks the top face of the block below posten, and the post is expected on posten
        // itself, the cell above.
        stab.useOn(new UseOnContext(wer, InteractionHand.MAIN_HAND,
                new BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(posten.below()),
                        Direction.UP, posten.below(), false)));
        if (!posten.equals(erster.dienst().posten())) {
            helper.fail("Der Stab setzt keinen Posten: " + erster.dienst().posten());
            return;
        }

        // 2. Die Skelette finden ihn - nach zehn Sekunden stehen sie nahe genug.
        helper.runAfterDelay(200, () -> {
            for (SkelettdienerEntity d : List.of(erster, zweiter)) {
                double d2 = d.distanceToSqr(posten.getX() + 0.5, posten.getY(), posten.getZ() + 0.5);
                if (d2 > 16.0) {
                    helper.fail("Ein Skelett steht nach zehn Sekunden " + Math.sqrt(d2)
                            + " vom Posten");
                    return;
                }
            }
            // 3. Aufs Schwein: Hetze.
            net.minecraft.world.entity.animal.Pig schwein =
                    (net.minecraft.world.entity.animal.Pig) helper.spawn(EntityType.PIG,
                            new BlockPos(6, 0, 6));
            stab.getItem().interactLivingEntity(stab, wer, schwein,
                    InteractionHand.MAIN_HAND);
            if (erster.getTarget() != schwein || zweiter.getTarget() != schwein) {
                helper.fail("Die Skelette nehmen das Schwein nicht ins Ziel");
                return;
            }
            // 4. Schleichend benutzt: Zurueck.
            wer.setShiftKeyDown(true);
            stab.getItem().use(level, wer, InteractionHand.MAIN_HAND);
            wer.setShiftKeyDown(false);
            if (erster.dienst().posten() != null || erster.getTarget() != null
                    || zweiter.getTarget() != null) {
                helper.fail("Zurueck loest Posten und Ziel nicht");
                return;
            }
            schwein.discard();

            // 5. Auf Distanz: der Blick aufs ferne Schwein hetzt die Diener.
            net.minecraft.world.entity.animal.Pig fern =
                    (net.minecraft.world.entity.animal.Pig) helper.spawn(EntityType.PIG,
                            new BlockPos(14, 0, 14));
            // Without AI the pig stays where the gaze was aimed. The aim point is at half its
            // height so the look ray meets its box.
            fern.setNoAi(true);
            wer.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                    fern.position().add(0, fern.getBbHeight() / 2.0F, 0));
            stab.getItem().use(level, wer, InteractionHand.MAIN_HAND);
            if (erster.getTarget() != fern || zweiter.getTarget() != fern) {
                helper.fail("Der Stab erreicht das ferne Schwein nicht: "
                        + erster.getTarget());
                return;
            }
            fern.discard();

            // 6. Der Blick auf fernen Boden setzt dort den Posten.
            BlockPos fernPosten = helper.absolutePos(new BlockPos(10, 0, 2));
            // The aim is 0.02 above the bottom of the air cell, just above the floor surface, so
            // the ray hits the floor below fernPosten.
            wer.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                    new net.minecraft.world.phys.Vec3(fernPosten.getX() + 0.5,
                            fernPosten.getY() + 0.02, fernPosten.getZ() + 0.5));
            stab.getItem().use(level, wer, InteractionHand.MAIN_HAND);
            BlockPos gesetzt = erster.dienst().posten();
            // A distSqr of 2 allows one block off in both x and z.
            if (gesetzt == null || gesetzt.distSqr(fernPosten) > 2.0) {
                helper.fail("Der Stab setzt auf Distanz keinen Posten bei "
                        + fernPosten + ": " + gesetzt);
                return;
            }
            helper.succeed();
        });
    }

    /**
     * Unter einem Dach steht der Nachhall nicht im Tageslicht und bleibt;
     * an einer Salzlinie verpufft er, ohne Beute fallen zu lassen.
     */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void derNachhallVerpufftAnSalz(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Ein steinernes Dach ueber dem Geist.
        BlockPos dach = new BlockPos(5, 6, 5);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                helper.setBlock(dach.offset(dx, 0, dz), Blocks.STONE);
            }
        }
        NachhallEntity geist = Nachhallnacht.rufe(level,
                helper.absolutePos(new BlockPos(5, 1, 5)), null);
        if (geist == null) {
            helper.fail("Kein Nachhall");
            return;
        }
        // Without AI the spirit stays under the roof.
        geist.setNoAi(true);
        if (geist.imTageslicht()) {
            helper.fail("Unter dem Dach steht er im Tageslicht");
            return;
        }
        // Ohne Salz verpufft er unter dem Dach nicht.
        helper.runAfterDelay(30, () -> {
            if (!geist.isAlive() || geist.verpufftGerade()) {
                helper.fail("Er verpufft unter dem Dach ohne Salz");
                return;
            }
            // Nun liegt die Salzlinie unter ihm.
            helper.setBlock(new BlockPos(5, 0, 5), Blocks.STONE);
            helper.setBlock(new BlockPos(5, 1, 5), FyrMod.SALZLINIE.get().defaultBlockState());
            if (!geist.beruehrtSalz()) {
                helper.fail("Er merkt das Salz nicht");
                return;
            }
            // Nach dem Verpuffen ist er fort und hat keine Beute fallen lassen.
            helper.runAfterDelay(53, () -> {
                // The test passes once the spirit is either dead or removed. Both waits together,
                // 30 plus 53 ticks, stay inside the 200-tick timeout.
                if (geist.isAlive() && !geist.isRemoved()) {
                    helper.fail("Er ist nach dem Salz noch da");
                    return;
                }
                // Any item entity within 4 blocks of the salt cell counts as dropped loot.
                if (!level.getEntitiesOfClass(
                        net.minecraft.world.entity.item.ItemEntity.class,
                        new AABB(helper.absolutePos(new BlockPos(5, 1, 5))).inflate(4)).isEmpty()) {
                    helper.fail("Verpuffen laesst Beute fallen");
                    return;
                }
                helper.succeed();
            });
        });
    }

}
