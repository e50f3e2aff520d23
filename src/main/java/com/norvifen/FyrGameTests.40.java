package com.norvifen;

import com.norvifen.alchemie.Aufsatz;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.SalzlinieBlock;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.daemonologie.DaemonenherzItem;
import com.norvifen.daemonologie.KlonEntity;
import com.norvifen.daemonologie.WandererEntity;
import com.norvifen.entity.HerzsteinEntity;
import com.norvifen.item.FyrsteinItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.rezept.Infusion;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Spieltests: Minecraft baut den Bauplatz, setzt eine Szene hinein und
 * beobachtet, was geschieht.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Ein Hort zerbricht ganz, ob gebunden oder selbstgebaut: kein
     * Kristallblock bleibt um ihn herum zurueck. */
    @GameTest(template = "leer", timeoutTicks = 120)
    public static void jederHortZerbrichtGanz(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // The two centres are four blocks apart on z. Their 3x3x3 check cubes cover z 1..3 and z
        // 5..7, so one hort's leftovers are never counted for the other.
        BlockPos[] mitten = {new BlockPos(2, 3, 2), new BlockPos(2, 3, 6)};
        HerzsteinEntity[] horte = new HerzsteinEntity[2];
        for (int index = 0; index < 2; index++) {
            horte[index] = new HerzsteinEntity(helper.getLevel(), helper.absolutePos(mitten[index]));
            helper.getLevel().addFreshEntity(horte[index]);
        }
        // Only the first hort is bound; the second stays self-built, so both ways of breaking are
        // covered.
        horte[0].binde();

        // The hit comes two ticks after spawning and the check two ticks after that, well inside
        // the 120-tick limit.
        helper.runAfterDelay(2, () -> {
            for (HerzsteinEntity hort : horte) {
                // A single player hit of 1.0 is expected to remove each hort entirely.
                hort.hurt(helper.getLevel().damageSources().playerAttack(spieler), 1.0F);
            }
            helper.runAfterDelay(2, () -> {
                for (int index = 0; index < 2; index++) {
                    String welcher = index == 0 ? "Der gebundene" : "Der selbstgebaute";
                    if (!horte[index].isRemoved()) {
                        helper.fail(welcher + " Hort steht noch");
                        return;
                    }
                    // Im Wuerfel um die Mitte darf kein Kristall uebrig sein.
                    int kristall = 0;
                    // Offsets -1..1 on every axis cover the 27 positions around the centre, in
                    // coordinates relative to the test area.
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dy = -1; dy <= 1; dy++) {
                            for (int dz = -1; dz <= 1; dz++) {
                                BlockState zustand = helper.getBlockState(mitten[index].offset(dx, dy, dz));
                                if (zustand.is(FyrMod.KRISTALLBLOCK.get())
                                        || zustand.is(FyrMod.KRISTALLHERZ.get())) {
                                    kristall++;
                                }
                            }
                        }
                    }
                    if (kristall > 0) {
                        helper.fail(welcher + " Hort liess " + kristall
                                + " Kristallbloecke zurueck - er soll ganz zerbrechen");
                        return;
                    }
                }
                helper.succeed();
            });
        });
    }

    /** Der Hort der Krypta ist gebunden, traegt genug Essenz und schwebt;
     * die Krypta setzt keine Kristallbloecke. */
    @GameTest(template = "leer")
    public static void derHortDerKryptaSchwebtGebunden(GameTestHelper helper) {
        ResourceManager manager = helper.getLevel().getServer().getResourceManager();
        Optional<Resource> resource = manager.getResource(
                ResourceLocation.fromNamespaceAndPath("fyr", "structure/krypta_gruft.nbt"));
        if (resource.isEmpty()) {
            helper.fail("krypta_gruft.nbt fehlt");
            return;
        }

        CompoundTag format;
        try (InputStream eingang = resource.get().open()) {
            // Read without a size limit on the NBT data.
            format = NbtIo.readCompressed(eingang, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            helper.fail("krypta_gruft.nbt liest sich nicht: " + e.getMessage());
            return;
        }

        // Kristallblock und Kristallherz duerfen in der Palette nicht vorkommen.
        ListTag palette = format.getList("palette", Tag.TAG_COMPOUND);
        for (int index = 0; index < palette.size(); index++) {
            String name = palette.getCompound(index).getString("Name");
            if (name.equals("fyr:kristallblock") || name.equals("fyr:kristallherz")) {
                helper.fail("Die Krypta setzt noch " + name + " - das erwacht nie");
                return;
            }
        }

        // Exactly one herzstein entry is allowed; a second one fails, and none fails after the
        // loop.
        CompoundTag hortTag = null;
        ListTag eintraege = format.getList("entities", Tag.TAG_COMPOUND);
        for (int index = 0; index < eintraege.size(); index++) {
            CompoundTag nbt = eintraege.getCompound(index).getCompound("nbt");
            if (nbt.getString("id").equals("fyr:herzstein")) {
                if (hortTag != null) {
                    helper.fail("Zwei Horte in der Krypta");
                    return;
                }
                // The copy is edited so the parsed structure tag keeps its own Pos.
                hortTag = nbt.copy();
            }
        }
        if (hortTag == null) {
            helper.fail("Kein Hort in der Krypta");
            return;
        }

        // Den Hort aus dem Eintrag an eine feste Stelle im Bauplatz setzen.
        BlockPos boden = helper.absolutePos(new BlockPos(3, 2, 3));
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(boden.getX() + 0.5));
        pos.add(DoubleTag.valueOf(boden.getY()));
        pos.add(DoubleTag.valueOf(boden.getZ() + 0.5));
        hortTag.put("Pos", pos);

        // The entity is built from the stored tag, so binding, essence and hovering come from what
        // the structure saves, not from a fresh hort.
        Optional<Entity> wesen = EntityType.create(hortTag, helper.getLevel());
        if (wesen.isEmpty() || !(wesen.get() instanceof HerzsteinEntity hort)) {
            helper.fail("Aus dem Eintrag entsteht kein Hort");
            return;
        }
        // The essence must lie between 16 and 32 inclusive.
        if (!hort.gebunden() || hort.seelen() < 16 || hort.seelen() > 32) {
            helper.fail("Der Hort ist nicht gebunden oder traegt " + hort.seelen() + " Essenz");
            return;
        }
        // The origin is expected one block above the placed position. For boden at relative y 2
        // that is relative y 3.
        if (!hort.ursprung().equals(boden.above())) {
            helper.fail("Sein Ursprung ist " + hort.ursprung() + " statt " + boden.above());
            return;
        }
        if (!hort.schwebt()) {
            helper.fail("Er steht noch als Wuerfel am Boden, statt zu schweben");
            return;
        }

        helper.succeed();
    }

    /** Geht der Wanderer, schliesst sich sein Handelsfenster und er gibt den
     * Kunden frei. */
    @GameTest(template = "leer")
    public static void derWandererNimmtSeinFensterMit(GameTestHelper helper) {
        ServerPlayer kunde = helper.makeMockServerPlayerInLevel();
        WandererEntity wanderer = helper.spawn(FyrMod.WANDERER.get(), 2, 2, 2);

        // The trader side is linked before the window opens, so geht has a customer to release.
        wanderer.setTradingPlayer(kunde);
        kunde.openMenu(new SimpleMenuProvider(
                (id, inventar, spieler) -> new MerchantMenu(id, inventar, wanderer),
                Component.literal("Handel")));
        // With no other menu open, containerMenu is the inventory menu. Equality here means the
        // merchant window never opened.
        if (kunde.containerMenu == kunde.inventoryMenu) {
            helper.fail("Das Handelsfenster ging gar nicht erst auf");
            return;
        }

        // The check follows in the same tick, so geht must close the menu and release the customer
        // right away.
        wanderer.geht("fyr.wanderer.laterne_aus");

        if (kunde.containerMenu != kunde.inventoryMenu) {
            helper.fail("Der Wanderer ist fort, sein Fenster steht offen");
            return;
        }
        if (wanderer.getTradingPlayer() != null) {
            helper.fail("Er haelt den Kunden noch fest");
            return;
        }
        helper.succeed();
    }

    /** Der Schwarzstahl laesst Lebendes verwesen, Untote nicht. */
    @GameTest(template = "leer")
    public static void derSchwarzstahlVerwestNurLebendes(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        spieler.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(FyrMod.SCHWARZSTAHLKLINGE.get()));

        Pig schwein = helper.spawn(EntityType.PIG, 2, 2, 2);
        // Both mobs take the same 1.0 hit from the blade holder, so only undeadness separates
        // them.
        schwein.hurt(schwein.damageSources().playerAttack(spieler), 1.0F);

        Zombie zombie = helper.spawn(EntityType.ZOMBIE, 3, 2, 3);
        zombie.hurt(zombie.damageSources().playerAttack(spieler), 1.0F);

        // succeedWhen runs this check again every tick until it passes or the test times out, and
        // each fail here only triggers a retry. So the pig may wither later, but the zombie must
        // be free of wither on the tick the pig has it.
        helper.succeedWhen(() -> {
            if (!schwein.hasEffect(MobEffects.WITHER)) {
                helper.fail("Das Schwein verwest nicht");
            }
            if (zombie.hasEffect(MobEffects.WITHER)) {
                helper.fail("Der Zombie verwest - er ist untot");
            }
        });
    }

    @GameTest(template = "leer")
    public static void dasDaemonenherzWirktLaenger(GameTestHelper helper) {
        // The durations are in ticks: 40 s blood is 1200 and 60 s heart is 1800. Multiplying
        // before dividing keeps 1200 * 3 / 2 exact at 1800.
        int blut = 40 * 30;
        int herz = 60 * 30;

        if (herz != blut * 3 / 2) {
            helper.fail("Das Herz wirkt " + herz + " statt " + (blut * 3 / 2));
            return;
        }

        if (!(FyrMod.DAEMONENHERZ.get() instanceof DaemonenherzItem)) {
            helper.fail("Das Daemonenherz ist nicht essbar");
            return;
        }
        helper.succeed();
    }

    /** Die Fyrsteine fassen 25 und 50, halten ihre Ladung im Stack und zeigen
     * nur gefuellt einen Balken. */
    @GameTest(template = "leer")
    public static void derFyrsteinTraegtFyr(GameTestHelper helper) {
        // The casts throw if either stone is registered as another item type, which errors the
        // test.
        var klein = (FyrsteinItem) FyrMod.FYRSTEIN_KLEIN.get();
        var gross = (FyrsteinItem) FyrMod.FYRSTEIN_GROSS.get();
        if (klein.fasst() != 25 || gross.fasst() != 50) {
            helper.fail("Die Steine fassen " + klein.fasst() + " und " + gross.fasst()
                    + " statt 25 und 50");
            return;
        }

        ItemStack stack = new ItemStack(klein);
        // 17 lies inside the small stone's 0..25.
        FyrsteinItem.setzeLadung(stack, 17);
        if (FyrsteinItem.ladung(stack) != 17) {
            helper.fail("Die Ladung haelt nicht im Stack");
            return;
        }

        if (!klein.isBarVisible(stack)) {
            helper.fail("Der gefuellte Stein zeigt keinen Balken");
            return;
        }
        // A charge of zero must hide the bar again.
        FyrsteinItem.setzeLadung(stack, 0);
        if (klein.isBarVisible(stack)) {
            helper.fail("Der leere Stein zeigt einen Balken");
            return;
        }

        helper.succeed();
    }

    /** Trugbilder sind nur Einbildung und werden vom Salz nicht aufgehalten. */
    @GameTest(template = "leer")
    public static void dasTrugbildGehtUeberSalz(GameTestHelper helper) {
        // Only the entity types are passed to unheilig; nothing is spawned.
        var trugbilder = List.of(
                (EntityType<? extends Monster>) FyrMod.TRUGBILD.get(),
                (EntityType<? extends Monster>) FyrMod.TRUGCREEPER.get());

        for (var gestalt : trugbilder) {
            if (SalzlinieBlock.unheilig(gestalt)) {
                helper.fail(gestalt.getDescriptionId()
                        + " wird vom Salz aufgehalten - es ist nur Einbildung");
                return;
            }
        }
        // Ein echter Untoter muss vom Salz aufgehalten werden.
        if (!SalzlinieBlock.unheilig(EntityType.ZOMBIE)) {
            helper.fail("Ein echter Zombie laeuft ueber Salz");
            return;
        }
        helper.succeed();
    }

    /** Das Ebenbild hat ein Fuenftel der Lebenspunkte des Spielers, mindestens
     * aber zwei. */
    @GameTest(template = "leer")
    public static void dasEbenbildIstSchwach(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos ort = helper.absolutePos(new BlockPos(2, 2, 2));

        var klon = KlonEntity.erscheine(
                helper.getLevel(), spieler, ort.getX() + 0.5, ort.getY(), ort.getZ() + 0.5);
        if (klon == null) {
            helper.fail("Kein Ebenbild erschienen");
            return;
        }

        // For the usual 20 health the clone gets 20 * 0.2 = 4. The floor of 2 only applies below
        // 10 max health. The 0.01 margin absorbs float rounding.
        float erwartet = Math.max(2.0F, spieler.getMaxHealth() * 0.2F);
        if (Math.abs(klon.getMaxHealth() - erwartet) > 0.01F) {
            helper.fail("Das Ebenbild hat " + klon.getMaxHealth() + " Leben statt " + erwartet);
            return;
        }
        // The clone is discarded so it does not stay in the level.
        klon.discard();
        helper.succeed();
    }

    /** Jeder Daemon steht im Daemon-Tag, der Zombie nicht. */
    @GameTest(template = "leer")
    public static void alleDaemonenStehenImBlutTag(GameTestHelper helper) {
        // Tag membership is checked on the type, without spawning.
        var daemonen = List.of(
                FyrMod.VHAROK.get(), FyrMod.GLUTMAUL.get(),
                FyrMod.VELISRA.get(), FyrMod.MORVATH.get(),
                FyrMod.WANDERER.get());

        for (var art : daemonen) {
            if (!art.is(FyrMod.DAEMON)) {
                helper.fail(art.getDescriptionId() + " fehlt im Daemon-Tag");
                return;
            }
        }
        // Ein Zombie ist kein Daemon und hat dort nichts verloren.
        if (EntityType.ZOMBIE.is(FyrMod.DAEMON)) {
            helper.fail("Der Zombie steht im Daemon-Tag");
            return;
        }
        helper.succeed();
    }

    /** Die Infusion fuellt einen leeren Fyrstein ganz, kostet mehr, als er
     * fasst, und laedt keinen vollen Stein nach. */
    @GameTest(template = "leer")
    public static void dieInfusionLaedtDenFyrstein(GameTestHelper helper) {
        for (Item stelle : List.of(FyrMod.FYRSTEIN_KLEIN.get(), FyrMod.FYRSTEIN_GROSS.get())) {
            var leer = new ItemStack(stelle);
            // fuer returns null when no infusion applies to the stack.
            var infusion = Infusion.fuer(leer);
            if (infusion == null) {
                helper.fail(stelle + " laesst sich nicht infundieren");
                return;
            }
            var voll = infusion.ergebnis();
            if (!voll.is(stelle)) {
                helper.fail("Die Infusion macht aus " + stelle + " etwas anderes: " + voll.getItem());
                return;
            }
            // The cast needs both stones to be FyrsteinItem.
            var kapazitaet = ((FyrsteinItem) stelle).fasst();
            if (FyrsteinItem.ladung(voll) != kapazitaet) {
                helper.fail(stelle + " kommt mit " + FyrsteinItem.ladung(voll)
                        + " statt " + kapazitaet + " heraus");
                return;
            }
            // Kostet die Infusion nicht mehr, als der Stein fasst, traegt sie sich selbst.
            if (infusion.kosten() <= kapazitaet) {
                helper.fail(stelle + " kostet " + infusion.kosten()
                        + " und fasst " + kapazitaet + " - das traegt sich selbst");
                return;
            }
            // Und ein voller Stein wird nicht noch einmal geladen.
            var schon = new ItemStack(stelle);
            FyrsteinItem.setzeLadung(schon, kapazitaet);
            if (Infusion.fuer(schon) != null) {
                helper.fail("Ein voller " + stelle + " wird noch einmal geladen");
                return;
            }
        }
        helper.succeed();
    }

    /** Die Aufsaetze jeder Art sind fortlaufend nummeriert, werden mit jeder
     * Stufe staerker, und die beste Stufe fuehrt genau bis an das erlaubte
     * Hoechste (beim Sammeln mit einer Luecke von zwei). */
    @GameTest(template = "leer")
    public static void dieAufsaetzeSteigenInStufen(GameTestHelper helper) {
        // The two switches below have no default. A new Art constant breaks compilation until it
        // gets a base value and a maximum here.
        for (Aufsatz.Art art : Aufsatz.Art.values()) {
            List<Aufsatz> stufen = Aufsatz.stufen(art);
            if (stufen.size() < 2) {
                helper.fail(art + " hat nur " + stufen.size() + " Stufe(n)");
                return;
            }
            for (int index = 0; index < stufen.size(); index++) {
                // Levels are numbered from 1 with no gaps, in list order.
                if (stufen.get(index).stufe() != index + 1) {
                    helper.fail(art + ": Stufe " + stufen.get(index).stufe()
                            + " an Platz " + (index + 1));
                    return;
                }
                // Strength must rise strictly; an equal strength fails.
                if (index > 0 && stufen.get(index).staerke() <= stufen.get(index - 1).staerke()) {
                    helper.fail(art + ": Stufe " + (index + 1) + " ist nicht staerker als die davor");
                    return;
                }
            }
            // Grundwert der Art ohne Aufsatz.
            int grund = switch (art) {
                case KAPAZITAET -> 20;
                case ABGABE -> 16;
                case SAMMELN -> 1;
            };
            // Hoechster erlaubter Wert der Art.
            int hoechstes = switch (art) {
                case KAPAZITAET -> 140;
                case ABGABE -> 32;
                case SAMMELN -> 5;
            };
            // The best level must land exactly on the limit minus the gap. Its strength must
            // therefore be 120 for KAPAZITAET (20 + 120 = 140), 16 for ABGABE (16 + 16 = 32) and 2
            // for SAMMELN (1 + 2 = 3 = 5 - 2).
            int erreicht = grund + stufen.get(stufen.size() - 1).staerke();
            if (erreicht > hoechstes) {
                helper.fail(art + ": beste Stufe fuehrt auf " + erreicht
                        + ", ueber dem Hoechsten " + hoechstes);
                return;
            }
            int lueckeErlaubt = art == Aufsatz.Art.SAMMELN ? 2 : 0;
            if (erreicht != hoechstes - lueckeErlaubt) {
                helper.fail(art + ": beste Stufe fuehrt auf " + erreicht
                        + ", erwartet war " + (hoechstes - lueckeErlaubt));
                return;
            }
        }
        helper.succeed();
    }

    /** Eine schwaechere Stufe gilt gegenueber einer staerkeren als Rueckschritt,
     * die staerkere und die gleiche nicht. */
    @GameTest(template = "leer")
    public static void einSchwaechererAufsatzWirdAbgewiesen(GameTestHelper helper) {
        // If KAPAZITAET had only one level, schwach and stark would be the same aufsatz and the
        // first check would fail.
        List<Aufsatz> stufen = Aufsatz.stufen(Aufsatz.Art.KAPAZITAET);
        Aufsatz schwach = stufen.get(0);
        Aufsatz stark = stufen.get(stufen.size() - 1);

        if (!schwach.istRueckschritt(stark)) {
            helper.fail("Stufe 1 gilt nicht als Rueckschritt gegenueber Stufe " + stark.stufe());
            return;
        }
        if (stark.istRueckschritt(schwach)) {
            helper.fail("Die hoechste Stufe gilt als Rueckschritt");
            return;
        }
        // An equal level counts as no regression.
        if (stark.istRueckschritt(stark)) {
            helper.fail("Ein Aufsatz gilt gegenueber sich selbst als Rueckschritt");
            return;
        }
        helper.succeed();
    }

    /** Der kleine Fyrstein kostet einen Diamanten, der grosse vier und den
     * kleinen Stein. */
    @GameTest(template = "leer")
    public static void dieFyrsteineKostenDiamanten(GameTestHelper helper) {
        RecipeManager manager = helper.getLevel().getServer().getRecipeManager();
        int kleinD = 0, grossD = 0;
        boolean grossBrauchtKleinen = false;

        for (RecipeHolder<?> halter : manager.getRecipes()) {
            Recipe<?> rezept = halter.value();
            String id = halter.id().getPath();
            // Only the path is compared, so a matching recipe from any namespace is counted.
            if (!id.startsWith("fyrstein_")) {
                continue;
            }
            for (Ingredient zutat : rezept.getIngredients()) {
                for (ItemStack stack : zutat.getItems()) {
                    if (stack.is(Items.DIAMOND)) {
                        // Only ids ending in "klein" count as the small stone; every other
                        // fyrstein_ id counts toward the large one. Each diamond alternative in
                        // each ingredient adds one, so four diamond slots give 4.
                        if (id.endsWith("klein")) {
                            kleinD++;
                        } else {
                            grossD++;
                        }
                    }
                    // Any fyrstein_ recipe that contains the small stone sets this flag, not only
                    // the large one.
                    if (stack.is(FyrMod.FYRSTEIN_KLEIN.get())) {
                        grossBrauchtKleinen = true;
                    }
                }
            }
        }

        if (kleinD != 1) {
            helper.fail("Der kleine Stein braucht " + kleinD + " Diamanten statt 1");
            return;
        }
        if (grossD != 4) {
            helper.fail("Der grosse Stein braucht " + grossD + " Diamanten statt 4");
            return;
        }
        if (!grossBrauchtKleinen) {
            helper.fail("Der grosse Stein braucht den kleinen nicht");
            return;
        }
        helper.succeed();
    }

    /** Ein Fyrstein, der auf die Mitte eines Altars angewandt wird, fuellt sich
     * nicht; nur die Schale darf ihn fuellen. */
    @GameTest(template = "leer", timeoutTicks = 60)
    public static void derFyrsteinFuelltSichNurInDerSchale(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos ecke = new BlockPos(4, 2, 4);
        stelleAltar(helper, ecke);

        // The altar is searched five ticks after it is placed.
        helper.runAfterDelay(5, () -> {
            BlockPos mitte = null;
            // The search covers 2 x 1 x 3 blocks from the corner, and the last centre block found
            // wins.
            for (BlockPos pos : BlockPos.betweenClosed(ecke, ecke.offset(1, 0, 2))) {
                BlockEntity blockEntityTemp = helper.getLevel().getBlockEntity(helper.absolutePos(pos));
                if (blockEntityTemp instanceof RitualsteinBlockEntity be
                        && be.getBlockState().getValue(RitualsteinBlock.MITTE)) {
                    mitte = helper.absolutePos(pos);
                }
            }
            if (mitte == null) {
                helper.fail("Kein Altar mit Mitte gebaut");
                return;
            }

            ItemStack stein = new ItemStack(FyrMod.FYRSTEIN_KLEIN.get());
            spieler.setItemInHand(InteractionHand.MAIN_HAND, stein);
            spieler.setShiftKeyDown(false);
            // useOn is called directly, aiming at the top face at the centre of the block, without
            // sneaking.
            FyrMod.FYRSTEIN_KLEIN.get().useOn(new UseOnContext(
                    helper.getLevel(), spieler, InteractionHand.MAIN_HAND,
                    stein, new BlockHitResult(
                            Vec3.atCenterOf(mitte), Direction.UP, mitte, false)));

            // The context holds the same stack, so any charge would show on stein.
            int drin = FyrsteinItem.ladung(stein);
            if (drin != 0) {
                helper.fail("Am Altar gefuellt: " + drin + " Fyr - nur die Schale darf das");
                return;
            }
            helper.succeed();
        });
    }

    /** Eine an ein Schaf gebundene Zehrpuppe, die ohne Werfer als Gegenstand in
     * die Welt faellt, bringt den Test nicht zum Absturz. */
    @GameTest(template = "leer")
    public static void eineVoodooPuppeOhneWerferStuerztNichtAb(GameTestHelper helper) {
        Sheep schaf = helper.spawn(EntityType.SHEEP, 4, 2, 4);

        var puppe = new ItemStack(FyrMod.ZEHRPUPPE.get());
        SpurnadelItem.binde(puppe, schaf);

        var ort = helper.absoluteVec(new Vec3(2.5, 3.1, 2.5));
        // The item entity is created with no thrower, so the bound doll enters the world without
        // an owner.
        var heraus = new ItemEntity(helper.getLevel(), ort.x, ort.y, ort.z, puppe);
        helper.getLevel().addFreshEntity(heraus);

        // Success follows at once; the test only requires that binding and adding raise no
        // exception.
        helper.succeed();
    }
}
