package com.norvifen;

import com.norvifen.alchemie.Aufsatz;
import com.norvifen.block.KristallkugelBlock;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.ritual.Ritual;
import com.norvifen.ritual.Ritualkreis;
import com.norvifen.ritual.Ritualwirkung;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, the template names "weit" and "leer" are looked up as given, not
 * prefixed with the class name.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    // === Zeichnen ===

    @GameTest(template = "weit")
    public static void zirkelZiehtEinenGueltigenKreis(GameTestHelper helper) {
        // Der kleine Zirkel muss einen Kreis ziehen, den Ritualkreis als gueltig liest.

        var level = helper.getLevel();
        // Creative mode and permission level 2 both appear in the failure message, so a failed run
        // shows how the player stood.
        var spieler = helper.makeMockServerPlayerInLevel();
        spieler.setGameMode(GameType.CREATIVE);

        BlockPos mitte = new BlockPos(8, 1, 8);
        // The floor spans offsets -8 to 8, so it runs from (0,0,0) to (16,0,16): 17 × 17 = 289
        // stone blocks.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, -1, -8), mitte.offset(8, -1, 8))) {
            helper.setBlock(p, net.minecraft.world.level.block.Blocks.STONE);
        }
        // The layer at the mark's height is cleared so the drawn signs have free space. The mark
        // is placed after this, so clearing does not remove it.
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-8, 0, -8), mitte.offset(8, 0, 8))) {
            helper.setBlock(p, net.minecraft.world.level.block.Blocks.AIR);
        }
        helper.setBlock(mitte, ((Block) FyrMod.RITUALMAL.get()).defaultBlockState());

        var zirkel = new net.minecraft.world.item.ItemStack((net.minecraft.world.level.ItemLike) FyrMod.ZIRKEL_KLEIN.get());
        // The click hits the top face of the stone under the mark, at its center, the way a player
        // clicking the floor would.
        BlockPos absUnten = helper.absolutePos(mitte.below());
        ((net.minecraft.world.item.Item) FyrMod.ZIRKEL_KLEIN.get()).useOn(
                new net.minecraft.world.item.context.UseOnContext(level, spieler,
                        net.minecraft.world.InteractionHand.MAIN_HAND, zirkel,
                        new net.minecraft.world.phys.BlockHitResult(
                                net.minecraft.world.phys.Vec3.atCenterOf(absUnten),
                                net.minecraft.core.Direction.UP, absUnten, false)));

        var befund = Ritualkreis.lies(level, helper.absolutePos(mitte));
        if (befund == null) {
            int zeichen = 0, stein = 0, luft = 0;
            // This counts a 9 × 9 area (81 blocks) at the mark's height, which covers radius 3.
            // The mark itself is counted as "anderes".
            for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-4, 0, -4), mitte.offset(4, 0, 4))) {
                var z = helper.getBlockState(p);
                if (z.is((Block) FyrMod.RITUALZEICHEN.get()))
                    zeichen++;
                else if (z.isAir())
                    luft++;
                else
                    stein++;
            }
            helper.fail("Kein Kreis. In der Ebene y=" + mitte.getY() + ": " + zeichen + " Ritualzeichen, " + luft
                    + " Luft, " + stein + " anderes. Kreativ=" + spieler.isCreative()
                    + ", Rechte=" + spieler.hasPermissions(2));
            return;
        }
        // The small compass must produce radius 3, the same innermost ring the other tests draw by
        // hand.
        if (befund.radius() != 3)
            helper.fail("Der kleine Zirkel zieht Radius " + befund.radius());

        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void sternstundeVerzaubertWirklich(GameTestHelper helper) {
        // Die Tischverzauberungen muessen ein Diamantschwert tatsaechlich verzaubern.

        var level = helper.getLevel();
        var schwert = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD);
        Optional<HolderSet.Named<Enchantment>> tag = level.registryAccess()
                .registryOrThrow(Registries.ENCHANTMENT)
                .getTag(EnchantmentTags.IN_ENCHANTING_TABLE);
        if (tag.isEmpty()) {
            helper.fail("Das Tag der Tischverzauberungen ist leer");
            return;
        }
        // The check is made on the returned stack, at enchanting level 25, with only the
        // enchanting-table enchantments allowed.
        var verzaubert = net.minecraft.world.item.enchantment.EnchantmentHelper.enchantItem(
                level.random, schwert, 25, level.registryAccess(), tag);
        if (verzaubert.getEnchantments().isEmpty())
            helper.fail("Ein Diamantschwert kommt unverzaubert zurueck");
        helper.succeed();
    }

    @GameTest(template = "weit", timeoutTicks = 600)
    public static void sternstundeVerzaubertImAblauf(GameTestHelper helper) {
        // Treibt den Ablauf der Sternstunde am Mal Tick fuer Tick.

        var level = helper.getLevel();
        var spieler = helper.makeMockServerPlayerInLevel();
        spieler.setData(FyrMod.ATT_RITUALE, true);

        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(mitte, ((Block) FyrMod.RITUALMAL.get()).defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        maleKreis(helper, mitte, 7);
        // The altar sits 7 blocks off in both x and z. Diagonally that is about 9.9 blocks from
        // the center, outside the outermost ring at radius 7.
        stelleAltar(helper, new BlockPos(1, 1, 1));

        net.minecraft.world.item.Item[] gaben = {
                (net.minecraft.world.item.Item) FyrMod.FAESTAUB.get(), net.minecraft.world.item.Items.AMETHYST_SHARD,
                net.minecraft.world.item.Items.LAPIS_LAZULI, net.minecraft.world.item.Items.BOOK,
                (net.minecraft.world.item.Item) FyrMod.HEXENHERZ.get()
        };
        // Each stand gets the gift with the same index. Every position is within 2 blocks of the
        // center on the axes, or at (1,1) diagonally, so all lie inside ring 3.
        BlockPos[] orte = {
                mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0), mitte.offset(0, 0, 2),
                mitte.offset(0, 0, -2), mitte.offset(1, 0, 1)
        };
        for (int i = 0; i < gaben.length; i++) {
            helper.setBlock(orte[i].below(), net.minecraft.world.level.block.Blocks.STONE);
            helper.setBlock(orte[i], ((Block) FyrMod.FOKUSSTAENDER.get()).defaultBlockState());
            ((FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[i])))
                    .greifeZu(spieler, new net.minecraft.world.item.ItemStack(gaben[i]));
        }

        // Mitternacht eines Tages mit Mondphase 0
        level.setDayTime((level.getDayTime() / 24000) * 24000 + 18000);
        // The moon phase follows the day count and repeats every eight days, so this loop steps
        // forward at most seven days. It keeps the hour at 18000, which is midnight.
        while (level.getMoonPhase() != 0)
            level.setDayTime(level.getDayTime() + 24000);

        BlockPos absMitte = helper.absolutePos(mitte);
        spieler.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        // The sword must go from the hand into the mark when lighting, as the check after lighting
        // expects.
        spieler.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD));

        var mal = (RitualmalBlockEntity) level.getBlockEntity(absMitte);
        mal.zuende(level, spieler);
        if (!mal.laeuft()) {
            helper.fail("Die Sternstunde zuendet nicht");
            return;
        }
        // Das Schwert aus der Hand muss im Mal liegen
        if (mal.gehalten().isEmpty()) {
            helper.fail("Das Schwert liegt nicht im Mal");
            return;
        }
        // Hoechstens 400 Ticks treiben
        for (int i = 0; i < 400 && mal.laeuft(); i++)
            RitualmalBlockEntity.tick(level, absMitte, mal);
        if (mal.laeuft()) {
            helper.fail("Die Sternstunde endet nicht");
            return;
        }
        // Das Schwert muss verzaubert als Item vor dem Mal liegen
        boolean verzaubert = level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                        new net.minecraft.world.phys.AABB(absMitte).inflate(4.0)).stream()
                .anyMatch(e -> e.getItem().is(net.minecraft.world.item.Items.DIAMOND_SWORD)
                        && !e.getItem().getEnchantments().isEmpty());
        if (!verzaubert)
            helper.fail("Vor dem Mal liegt kein verzaubertes Schwert");
        // und nicht im Inventar des Spielers
        if (spieler.getInventory().contains(new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.DIAMOND_SWORD)))
            helper.fail("Das Schwert landet im Inventar statt am Boden");
        helper.succeed();
    }

    // === Ablauf ===

    @GameTest(template = "weit", timeoutTicks = 600)
    public static void kreisTraegtZweiRituale(GameTestHelper helper) {
        // Zwei Rituale in einem Kreis: der Wurzelsegen laeuft zuerst, der Ernteruf wartet
        // und kommt danach dran.

        var level = helper.getLevel();
        var spieler = helper.makeMockServerPlayerInLevel();
        spieler.setData(FyrMod.ATT_RITUALE, true);

        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(mitte, ((Block) FyrMod.RITUALMAL.get()).defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        // The altar is 6 blocks off in x and 1 in z, about 6.1 blocks from the center, just
        // outside ring 5.
        stelleAltar(helper, new BlockPos(14, 1, 7));

        // Gaben fuer den Wurzelsegen und den Ernteruf
        net.minecraft.world.item.Item[] gaben = {
                net.minecraft.world.item.Items.BONE_MEAL, (net.minecraft.world.item.Item) FyrMod.ALRAUNENWURZEL.get(),
                (net.minecraft.world.item.Item) FyrMod.MONDBLUETENPULVER.get(),
                (net.minecraft.world.item.Item) FyrMod.SALBEIPULVER.get(),
                net.minecraft.world.item.Items.BONE_MEAL, net.minecraft.world.item.Items.WHEAT
        };
        // Here the loop runs over the positions, so this array must stay as long as the gift
        // array.
        BlockPos[] orte = {
                mitte.offset(2, 0, 0), mitte.offset(-2, 0, 0), mitte.offset(0, 0, 2),
                mitte.offset(0, 0, -2), mitte.offset(1, 0, 1), mitte.offset(-1, 0, -1)
        };
        for (int i = 0; i < orte.length; i++) {
            helper.setBlock(orte[i].below(), net.minecraft.world.level.block.Blocks.STONE);
            helper.setBlock(orte[i], ((Block) FyrMod.FOKUSSTAENDER.get()).defaultBlockState());
            ((FokusstaenderBlockEntity) level.getBlockEntity(helper.absolutePos(orte[i])))
                    .greifeZu(spieler, new net.minecraft.world.item.ItemStack(gaben[i]));
        }

        BlockPos absMitte = helper.absolutePos(mitte);
        spieler.setPos(absMitte.getX() + 0.5, absMitte.getY(), absMitte.getZ() + 0.5);
        var mal = (RitualmalBlockEntity) level.getBlockEntity(absMitte);
        // Zum Zuenden auf Mittag stellen, danach die alte Zeit zurueck
        long altezeit = level.getDayTime();
        // This rounds down to the start of the current day and adds 6000, which is noon. For
        // example, 30000 becomes 24000 + 6000 = 30000, and 13000 becomes 0 + 6000.
        level.setDayTime((altezeit - altezeit % 24000) + 6000);
        // Sky brightness is recomputed so the mark reads noon light while lighting, not the
        // brightness left over from the old time.
        level.updateSkyBrightness();
        try {
            mal.zuende(level, spieler);
        } finally {
            level.setDayTime(altezeit);
            level.updateSkyBrightness();
        }
        if (!mal.laeuft()) {
            helper.fail("Zwei Rituale in einem Kreis zuenden nicht");
            return;
        }
        // The ritual on the inner ring comes first, matching the order that
        // reiheLaeuftVonInnenNachAussen checks.
        if (!"wurzelsegen".equals(mal.laufendes())) {
            helper.fail("Zuerst laeuft " + mal.laufendes() + ", nicht der Wurzelsegen");
            return;
        }
        // Exactly one ritual must be queued behind the running one.
        if (mal.wartende() != 1) {
            helper.fail("Es warten " + mal.wartende() + " Rituale statt eines");
            return;
        }
        // Ticking continues one game tick later. The loop stops as soon as the ernteruf runs and
        // fails only after 400 ticks without it.
        helper.runAfterDelay(1, () -> {
            // Innerhalb von 400 Ticks muss der Ernteruf laufen
            for (int i = 0; i < 400; i++) {
                RitualmalBlockEntity.tick(level, absMitte, mal);
                if ("ernteruf".equals(mal.laufendes())) {
                    helper.succeed();
                    return;
                }
            }
            helper.fail("Das zweite Ritual kommt nicht dran (jetzt: " + mal.laufendes() + ")");
        });
    }

    // === Grundsaetze ===

    @GameTest(template = "leer")
    public static void ueberzaehligeGabeVerhindertAlles(GameTestHelper helper) {
        // Eine ueberzaehlige Gabe verhindert jedes Ritual. Reine Logik, kein Welt-Test noetig.

        List<Integer> ringe = List.of(3, 5);
        // Bone meal and alraunenwurzel are the wurzelsegen gifts, as the second check shows. The
        // diamond is the extra gift.
        List<net.minecraft.world.item.Item> liegend = List.of(
                net.minecraft.world.item.Items.BONE_MEAL,
                (net.minecraft.world.item.Item) FyrMod.ALRAUNENWURZEL.get(),
                net.minecraft.world.item.Items.DIAMOND);
        if (!Ritual.reihe(ringe, liegend).isEmpty())
            helper.fail("Eine ueberzaehlige Gabe wird uebergangen");

        // Ohne die fremde Gabe wird der Wurzelsegen erkannt - sonst waere der Test
        // gruen, weil gar nichts mehr erkannt wuerde.
        if (Ritual.reihe(ringe, liegend.subList(0, 2)).size() != 1)
            helper.fail("Der Wurzelsegen allein wird nicht erkannt");
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void reiheLaeuftVonInnenNachAussen(GameTestHelper helper) {
        // Die Rituale kommen vom inneren Ring nach aussen an die Reihe.

        List<net.minecraft.world.item.Item> liegend = List.of(
                (net.minecraft.world.item.Item) FyrMod.MONDBLUETENPULVER.get(),
                (net.minecraft.world.item.Item) FyrMod.SALBEIPULVER.get(),
                net.minecraft.world.item.Items.BONE_MEAL, net.minecraft.world.item.Items.WHEAT,
                net.minecraft.world.item.Items.BONE_MEAL,
                (net.minecraft.world.item.Item) FyrMod.ALRAUNENWURZEL.get());
        // The ernteruf gifts are listed first, so the expected order must come from the rings, not
        // from the order of the items.
        List<Ritual> reihe = Ritual.reihe(List.of(3, 5), liegend);
        if (reihe.size() != 2) {
            helper.fail("Es werden " + reihe.size() + " Rituale erkannt statt zwei");
            return;
        }
        if (!"wurzelsegen".equals(reihe.get(0).name()))
            helper.fail("Zuerst kommt " + reihe.get(0).name() + " statt des inneren Wurzelsegens");
        if (!"ernteruf".equals(reihe.get(1).name()))
            helper.fail("Danach kommt " + reihe.get(1).name() + " statt des Ernterufs");
        helper.succeed();
    }

    @GameTest(template = "weit")
    public static void vollerPlatzTraegtJedesRitual(GameTestHelper helper) {
        // Mit drei gezogenen Ringen muss jedes Ritual in den Kreis passen.

        BlockPos mitte = new BlockPos(8, 1, 8);
        helper.setBlock(mitte.below(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(mitte, ((Block) FyrMod.RITUALMAL.get()).defaultBlockState());
        maleKreis(helper, mitte, 3);
        maleKreis(helper, mitte, 5);
        maleKreis(helper, mitte, 7);

        var befund = Ritualkreis.lies(helper.getLevel(), helper.absolutePos(mitte));
        // A null result, meaning no circle, also counts as a failure here.
        if (befund == null || befund.ringe().size() != 3) {
            helper.fail("Drei Ringe werden nicht erkannt");
            return;
        }
        for (Ritual r : Ritual.alle())
            if (!r.passtZumKreis(befund.ringe()))
                helper.fail(r.name() + " passt nicht in einen Platz mit allen Ringen");
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void gabenSindEindeutig(GameTestHelper helper) {
        // Verlangen zwei Rituale dieselben Gaben, sind sie nicht zu unterscheiden
        Map<List<String>, String> gesehen = new HashMap<>();
        for (Ritual r : Ritual.alle()) {
            // The key is the sorted list of gift ids, so the same gifts in another order collide.
            // A gift that appears twice stays in twice, so two of one item differ from one.
            var menge = r.gaben().stream().map(g -> g.get().toString()).sorted().toList();
            // A non-null return names the ritual that already claimed this exact gift list.
            var schon = gesehen.put(menge, r.name());
            if (schon != null)
                helper.fail(schon + " und " + r.name() + " verlangen dieselben Gaben - nicht zu unterscheiden");
        }
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void wolfswurzAliasLebt(GameTestHelper helper) {
        // Die alten Namen wolfswurzbluete und wolfswurzsamen muessen sich zu den
        // Eisenhut-Items aufloesen.
        net.minecraft.world.item.Item alt1 = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "wolfswurzbluete"));
        net.minecraft.world.item.Item alt2 = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "wolfswurzsamen"));
        // Items are compared by reference. The item registry gives air, not null, for an unknown
        // id, so a missing alias shows up as air in the message.
        if (alt1 != FyrMod.EISENHUTBLUETE.get())
            helper.fail("wolfswurzbluete loest sich nicht zur Eisenhutbluete auf: " + alt1);
        if (alt2 != FyrMod.EISENHUTSAMEN.get())
            helper.fail("wolfswurzsamen loest sich nicht zu den Eisenhutsamen auf: " + alt2);
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void altarNimmtLichtSteinUndKlinge(GameTestHelper helper) {
        // Diese Gegenstaende muessen als Aufsatz mit der erwarteten Art erkannt werden.
        Object[][] faelle = {
                // {Gegenstand, erwartete Art}
                {FyrMod.SCHLEIERKRISTALL.get(), Aufsatz.Art.KAPAZITAET},
                {FyrMod.HEXENDOLCH.get(),       Aufsatz.Art.SAMMELN},
                {FyrMod.KANDELABER_ITEM.get(),  Aufsatz.Art.ABGABE},
        };
        // fall[0] is cast to Item, so every entry in the first column must be an item.
        for (Object[] fall : faelle) {
            var aufsatz = Aufsatz.fuer(new net.minecraft.world.item.ItemStack(
                    (net.minecraft.world.item.Item) fall[0]));
            if (aufsatz == null || aufsatz.art() != fall[1]) {
                helper.fail("Aufsatz falsch oder fehlt: " + fall[0]);
                return;
            }
        }

        // Diese Gegenstaende nimmt der Altar nicht
        for (net.minecraft.world.item.Item abgelehnt : new net.minecraft.world.item.Item[] {
                net.minecraft.world.item.Items.CYAN_CANDLE,
                net.minecraft.world.item.Items.EMERALD,
                (net.minecraft.world.item.Item) FyrMod.TONKRUG.get(),
                (net.minecraft.world.item.Item) FyrMod.KOBOLDTRAENE.get(),
        }) {
            if (Aufsatz.fuer(new net.minecraft.world.item.ItemStack(abgelehnt)) != null) {
                helper.fail("Der Altar nimmt immer noch: " + abgelehnt);
                return;
            }
        }

        // Jeder Aufsatz braucht eine Art und eine Stufe von mindestens 1
        for (var aufsatz : Aufsatz.alle()) {
            // The level must be at least 1.
            if (aufsatz.art() == null || aufsatz.stufe() < 1) {
                helper.fail("Aufsatz ohne Art oder Stufe: " + aufsatz.item().get());
                return;
            }
        }

        // Genau drei Arten
        if (Aufsatz.Art.values().length != 3) {
            helper.fail("Es sind nicht genau drei Arten: " + Aufsatz.Art.values().length);
            return;
        }
        helper.succeed();
    }

    // === Satz-Rituale ===

    @GameTest(template = "leer")
    public static void lindrauchNimmtDemGiftDieZeit(GameTestHelper helper) {
        // Der Lindrauch muss einem Gift Zeit abnehmen.

        var level = helper.getLevel();
        var spieler = helper.makeMockServerPlayerInLevel();
        BlockPos mitte = helper.absolutePos(new BlockPos(4, 2, 4));
        spieler.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);

        // 200 ticks of poison must drop to at most 180, so the smoke has to take at least 20
        // ticks. The effect must not be removed entirely.
        spieler.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.POISON, 200));
        // The effect area is the block box at the center grown by 8 in every direction, which
        // covers the player standing there.
        RaeucherstaenderBlockEntity.lindere(level, new net.minecraft.world.phys.AABB(mitte).inflate(8));
        var uebrig = spieler.getEffect(net.minecraft.world.effect.MobEffects.POISON);
        if (uebrig == null || uebrig.getDuration() > 180)
            helper.fail("Das Gift hat nichts abgegeben: " + (uebrig == null ? "weg" : uebrig.getDuration()));

        // Ein Rest von 15 Ticks muss ganz verschwinden.
        spieler.removeEffect(net.minecraft.world.effect.MobEffects.POISON);
        // The 15-tick rest is below the 20 ticks taken above, so the effect must be removed, not
        // left at zero.
        spieler.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.POISON, 15));
        RaeucherstaenderBlockEntity.lindere(level, new net.minecraft.world.phys.AABB(mitte).inflate(8));
        if (spieler.hasEffect(net.minecraft.world.effect.MobEffects.POISON))
            helper.fail("Der letzte Rest Gift blieb haengen");
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void kugelDeutetUndHaeltWort(GameTestHelper helper) {
        // Die Kugel gibt eine bekannte Deutung und verbucht den Tag; Eisensegen und
        // Steinglanz wirken danach beim Abbau.

        var level = helper.getLevel();
        var spieler = helper.makeMockServerPlayerInLevel();
        // This is the day index. For example, a day time of 30000 gives day 1.
        long heute = level.getDayTime() / 24000;

        String deutung = KristallkugelBlock.deute(spieler, heute, level.random);
        if (!java.util.Arrays.asList(KristallkugelBlock.DEUTUNGEN).contains(deutung)) {
            helper.fail("Unbekannte Deutung: " + deutung);
            return;
        }
        // The stored day is one past today, so day 1 is stored as 2.
        if ((long) spieler.getData(FyrMod.ATT_DEUTUNG_TAG) != heute + 1) {
            helper.fail("Der Tag wurde nicht verbucht");
            return;
        }

        // Der Eisensegen verdoppelt den Abbau an einem Eisenerz
        spieler.setData(FyrMod.ATT_DEUTUNG, "eisensegen");
        // With a rest of 2, one hit must leave 1 and keep the reading.
        spieler.setData(FyrMod.ATT_DEUTUNG_REST, 2);
        java.util.ArrayList<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
        drops.add(new net.minecraft.world.entity.item.ItemEntity(level, 0, 64, 0,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.RAW_IRON)));
        // The drop list is changed in place. One raw iron must become two entries.
        if (!FyrMod.verarbeiteAbbauDeutung(spieler, net.minecraft.world.level.block.Blocks.IRON_ORE.defaultBlockState(), drops)
                || drops.size() != 2) {
            helper.fail("Der Eisensegen verdoppelt nicht: " + drops.size());
            return;
        }

        // Nach einem Treffer bleibt ein Rest, und die Deutung steht noch
        if ((int) spieler.getData(FyrMod.ATT_DEUTUNG_REST) != 1 || ((String) spieler.getData(FyrMod.ATT_DEUTUNG)).isEmpty()) {
            helper.fail("Der Segen zaehlt falsch");
            return;
        }

        // The rest of 1 from the iron hit carries over. Steinglanz must still fire and clear the
        // reading.
        spieler.setData(FyrMod.ATT_DEUTUNG, "steinglanz");
        drops.clear();
        drops.add(new net.minecraft.world.entity.item.ItemEntity(level, 0, 64, 0,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.COBBLESTONE)));
        // Der Steinglanz gibt einen Smaragd und verbraucht die Deutung
        if (!FyrMod.verarbeiteAbbauDeutung(spieler, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), drops)) {
            helper.fail("Der Steinglanz greift nicht");
            return;
        }
        boolean smaragd = drops.stream().anyMatch(d -> d.getItem().is(net.minecraft.world.item.Items.EMERALD));
        // An empty string marks that no reading is left.
        if (!smaragd || !((String) spieler.getData(FyrMod.ATT_DEUTUNG)).isEmpty())
            helper.fail("Kein Smaragd, oder die Deutung klebt");
        helper.succeed();
    }

    @GameTest(template = "leer")
    public static void lossprechungNimmtDasPech(GameTestHelper helper) {
        // Der Lindrauch darf das Pech nicht kuerzen; erst die Lossprechung nimmt es.
        var level = helper.getLevel();
        var spieler = helper.makeMockServerPlayerInLevel();
        BlockPos mitte = helper.absolutePos(new BlockPos(4, 2, 4));
        spieler.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);

        // 72000 ticks is three days of 24000. The check below allows a loss of at most one tick.
        int start = 72000;
        spieler.addEffect(new net.minecraft.world.effect.MobEffectInstance(FyrMod.PECH, start));
        RaeucherstaenderBlockEntity.lindere(level, new net.minecraft.world.phys.AABB(mitte).inflate(8));

        var uebrig = spieler.getEffect(FyrMod.PECH);
        if (uebrig == null || uebrig.getDuration() < start - 1) {
            helper.fail("Der Lindrauch hat am Wort genagt");
            return;
        }
        Ritualwirkung.LOSSPRECHUNG.vollende(level, mitte, null, 6);
        if (spieler.hasEffect(FyrMod.PECH))
            helper.fail("Die Lossprechung hat nicht gesprochen");
        helper.succeed();
    }
}
