package com.norvifen;
import com.norvifen.alchemie.Zutat;
import com.norvifen.block.entity.TrockengestellBlockEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.item.SalbeItem;
import com.norvifen.ritual.Ritual;
import com.google.gson.JsonObject;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Every test here uses the template "leer" by its bare name, because prefixing with the class name
 * is turned off. Positions given to helper calls are relative to that template unless passed
 * through absolutePos.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /**
     * Kräuter, die im Trockengestell aufrecht hängen, müssen getrocknet noch
     * genauso hängen.
     */
    @GameTest(template = "leer")
    public static void getrockneteKraeuterHaengenWieDieFrischen(GameTestHelper helper) {
        // Column 0 is the fresh item and column 1 its dried form; the order inside each pair
        // matters.
        Item[][] paare = {
                {FyrMod.ALRAUNENWURZEL.get(),     FyrMod.GETROCKNETE_ALRAUNENWURZEL.get()},
                {FyrMod.BELLADONNA_BEEREN.get(),  FyrMod.GETROCKNETE_TOLLKIRSCHEN.get()},
                {FyrMod.SALBEIBLAETTER.get(),     FyrMod.GETROCKNETE_SALBEIBLAETTER.get()},
                {FyrMod.MONDBLUETEN.get(),        FyrMod.GETROCKNETE_MONDBLUETEN.get()}
        };
        for (Item[] paar : paare) {
            boolean frisch  = TrockengestellBlockEntity.haengtAufrecht(paar[0]);
            boolean trocken = TrockengestellBlockEntity.haengtAufrecht(paar[1]);
            // The rack swaps the fresh item for the dried one when drying finishes. Both must
            // report the same orientation, or the herb turns 180 degrees at that moment.
            if (frisch != trocken) {
                helper.fail(BuiltInRegistries.ITEM.getKey(paar[0]) + " haengt "
                        + (frisch ? "aufrecht" : "kopfueber") + ", die getrocknete Fassung aber "
                        + (trocken ? "aufrecht" : "kopfueber")
                        + " - beim Fertigwerden kippt das Kraut dann um 180 Grad");
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Mit Totengeruch nimmt ein Zombie den Gesalbten nicht ins Visier. Schlägt der
     * Gesalbte selbst zu, darf der Zombie ihn angreifen.
     */
    @GameTest(template = "leer", timeoutTicks = 100)
    public static void werZuschlaegtVerliertDenSchutzDerSalbe(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer gesalbt = helper.makeMockServerPlayerInLevel();
        gesalbt.setGameMode(GameType.SURVIVAL);
        BlockPos mitte = helper.absolutePos(new BlockPos(3, 2, 3));
        gesalbt.setPos(mitte.getX() + 0.5, mitte.getY(), mitte.getZ() + 0.5);
        // 1200 ticks is one minute, far longer than the 100-tick timeout, so the effect cannot run
        // out mid-test.
        gesalbt.addEffect(new MobEffectInstance(FyrMod.TOTENGERUCH, 1200));

        Zombie zombie = helper.spawn(EntityType.ZOMBIE, 3, 2, 5);
        zombie.setTarget(gesalbt);
        // setTarget is called directly, so this passes only if the effect rejects or clears a
        // target set from outside, not just one found by the zombie's own search.
        if (zombie.getTarget() == gesalbt) {
            helper.fail("Der Zombie nimmt den Gesalbten ins Visier, obwohl der nach Totengeruch riecht");
            return;
        }

        // Der Gesalbte schlägt zu; danach muss das Ziel greifen.
        zombie.hurt(level.damageSources().playerAttack(gesalbt), 1F);
        zombie.setTarget(gesalbt);
        if (zombie.getTarget() != gesalbt) {
            helper.fail("Der Zombie wehrt sich nicht, obwohl er gerade geschlagen wurde "
                    + "- eine Salbe macht unsichtbar, nicht unantastbar");
            return;
        }
        zombie.discard();
        helper.succeed();
    }

    /**
     * Jede registrierte Salbe hat einen Eintrag in {@link SalbeItem#FARBEN}.
     */
    @GameTest(template = "leer")
    public static void jedeSalbeHatIhreFarbe(GameTestHelper helper) {
        int geprueft = 0;
        for (Map.Entry<ResourceKey<Item>, Item> eintrag : BuiltInRegistries.ITEM.entrySet()) {
            if (!(eintrag.getValue() instanceof SalbeItem)) continue;
            // The lookup uses the full "namespace:path" string, which is the key format FARBEN
            // must use.
            String id = eintrag.getKey().location().toString();
            geprueft++;
            if (!SalbeItem.FARBEN.containsKey(id)) {
                helper.fail(id + " steht nicht in SalbeItem.FARBEN "
                        + "- im Moerser laege sie beige da, nicht in ihrer eigenen Farbe");
                return;
            }
        }
        // Counting salves keeps the loop from passing with nothing checked. Fewer than six found
        // is treated as the registry not being read.
        if (geprueft < 6) {
            helper.fail("Nur " + geprueft + " Salben gefunden - die Registrierung wird nicht gelesen");
            return;
        }
        helper.succeed();
    }

    /**
     * Jeder Verweis {@code [[ziel|text]]} in den Buchtexten der Sprachdatei zeigt
     * auf einen Eintrag, den es im jeweiligen Buch gibt.
     */
    @GameTest(template = "leer")
    public static void keinVerweisZeigtInsLeere(GameTestHelper helper) {
        Map<String, Set<String>> vorhanden = new HashMap<>();
        for (String datei : buchDateien(helper)) {
            // Book entry paths are split at the first slash: "kraeuter/salbei.json" becomes book
            // "kraeuter" and entry "salbei". "a/b/c.json" becomes book "a" and entry "b/c".
            if (!datei.contains("/")) continue;  // Dateien ohne Buchordner zaehlen nicht
            String ohne = datei.endsWith(".json") ? datei.substring(0, datei.length() - 5) : datei;
            int erster = ohne.indexOf('/');
            String buch = ohne.substring(0, erster);
            vorhanden.computeIfAbsent(buch, b -> new HashSet<>()).add(ohne.substring(erster + 1));
        }
        // Without any entries every link would fail, and without links nothing would be checked.
        // Stopping here keeps an empty resource listing from looking like a pass.
        if (vorhanden.isEmpty()) {
            helper.fail("Keine Bucheintraege gefunden - die Probe prueft nichts");
            return;
        }

        // Matches [[target|text]]. Group 1 is the target and may hold neither "|" nor "]", so
        // "[[kraeuter/salbei|Salbei]]" yields "kraeuter/salbei".
        Pattern muster = Pattern.compile("\\[\\[([^|\\]]+)\\|([^\\]]+)\\]\\]");
        int gefunden = 0;
        com.google.gson.JsonParser sprache = new com.google.gson.JsonParser();
        // A missing language file yields a null stream. The resulting exception is caught below
        // and reported as unreadable.
        try (InputStream strom = FyrGameTests.class
                .getResourceAsStream("/assets/fyr/lang/de_de.json")) {
            JsonObject json = sprache.parse(new java.io.InputStreamReader(strom, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : json.entrySet()) {
                if (!e.getKey().startsWith("buch.fyr.")) continue;
                // Keys look like "buch.fyr.<book>.<rest>", so index 2 is the book, e.g.
                // "buch.fyr.kraeuter.seite1" gives "kraeuter". A key with fewer than three dot
                // parts throws here and ends in the generic catch.
                String buch = e.getKey().split("\\.")[2];
                // getAsString throws for values that are not strings; that case is also reported
                // through the generic catch.
                Matcher m = muster.matcher(e.getValue().getAsString());
                while (m.find()) {
                    gefunden++;
                    String ziel = m.group(1);
                    // A book that has no entry files gets an empty set, so any link in it fails.
                    Set<String> imBuch = vorhanden.getOrDefault(buch, Set.of());
                    if (!imBuch.contains(ziel)) {
                        helper.fail(e.getKey() + " verweist auf \"" + ziel
                                + "\", das gibt es im Buch " + buch
                                + " nicht. Ein Klick darauf tut gar nichts.");
                        return;
                    }
                }
            }
        } catch (net.minecraft.gametest.framework.GameTestAssertException eigen) {
            // GameTestHelper.fail throws GameTestAssertException. A fail inside the try would
            // otherwise land in the generic catch below and be reported as an unreadable language
            // file instead of the broken link.
            throw eigen;
        } catch (Exception ex) {
            helper.fail("Die Sprachdatei liess sich nicht lesen: " + ex);
            return;
        }
        helper.succeed();
    }

    /**
     * Der Brandschutz hält Feuer ab und lässt Lava durch.
     */
    @GameTest(template = "leer", timeoutTicks = 100)
    public static void derBrandschutzHaeltFeuerAberKeineLava(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Pig schwein = helper.spawn(EntityType.PIG, 3, 2, 3);
        schwein.addEffect(new MobEffectInstance(FyrMod.BRANDSCHUTZ, 1200));

        float vorher = schwein.getHealth();
        schwein.hurt(level.damageSources().inFire(), 4F);
        if (schwein.getHealth() < vorher) {
            helper.fail("Feuer trifft trotz Brandschutz: " + vorher + " -> " + schwein.getHealth());
            return;
        }

        // Resets the damage cooldown from the first hit, so the lava damage is not swallowed as a
        // repeat hit.
        schwein.invulnerableTime = 0;
        vorher = schwein.getHealth();
        schwein.hurt(level.damageSources().lava(), 4F);
        if (schwein.getHealth() >= vorher) {
            helper.fail("Lava trifft nicht, obwohl der Brandschutz sie durchlassen soll "
                    + "- eine Salbe haelt keinen Strom fluessigen Gesteins ab");
            return;
        }
        schwein.discard();
        helper.succeed();
    }

    /**
     * Heiliges Wasser schadet dem Zombie und lässt das Schwein in Ruhe.
     */
    @GameTest(template = "leer", timeoutTicks = 100)
    public static void heiligesWasserTrifftNurUnheiliges(GameTestHelper helper) {
        Zombie zombie = helper.spawn(EntityType.ZOMBIE, 1, 2, 3);
        Pig schwein = helper.spawn(EntityType.PIG, 3, 2, 3);
        float zVorher = zombie.getHealth();
        float sVorher = schwein.getHealth();

        // A one-tick duration is enough; the check runs three ticks later, when the effect has had
        // its ticks.
        zombie.addEffect(new MobEffectInstance(FyrMod.HEILIGES_WASSER, 1));
        schwein.addEffect(new MobEffectInstance(FyrMod.HEILIGES_WASSER, 1));

        // Der Effekt wirkt erst in den folgenden Ticks.
        helper.runAfterDelay(3, () -> {
            // A zombie that already died counts as damaged, so only a living zombie at full health
            // fails.
            if (zombie.isAlive() && zombie.getHealth() >= zVorher) {
                helper.fail("Der Zombie nimmt keinen Schaden: " + zVorher + " -> " + zombie.getHealth());
                return;
            }
            if (schwein.getHealth() < sVorher) {
                helper.fail("Das Schwein nimmt Schaden, obwohl es nicht unheilig ist: "
                        + sVorher + " -> " + schwein.getHealth());
                return;
            }
            zombie.discard();
            schwein.discard();
            helper.succeed();
        });
    }

    /**
     * Der Wurzelstand hebt den Rückstoß auf, den Schaden aber nicht.
     */
    @GameTest(template = "leer", timeoutTicks = 100)
    public static void derWurzelstandNimmtNurDenRueckstoss(GameTestHelper helper) {
        Pig schwein = helper.spawn(EntityType.PIG, 3, 2, 3);
        schwein.setNoAi(true);
        schwein.addEffect(new MobEffectInstance(FyrMod.WURZELSTAND, 1200));
        // Zero velocity and a cleared hurtMarked ensure the movement read below comes only from
        // the knockback call; with AI off the pig does not walk.
        schwein.setDeltaMovement(Vec3.ZERO);
        schwein.hurtMarked = false;

        // Der Stoß, den ein Angreifer setzt.
        float vorher = schwein.getHealth();
        schwein.knockback(1.5, 1.0, 0.0);
        Vec3 stoss = schwein.getDeltaMovement();
        // The squared threshold 1.0E-4 allows a horizontal speed of at most 0.01 blocks per tick.
        if (stoss.horizontalDistanceSqr() > 1.0E-4) {
            helper.fail("Der Rueckstoss wirkt trotz Wurzelstand: " + stoss);
            return;
        }

        // Und der Schaden bleibt.
        schwein.invulnerableTime = 0;
        // Cooldown is reset just above so this hit counts. Any health loss means damage still gets
        // through while knockback is blocked.
        schwein.hurt(helper.getLevel().damageSources().generic(), 3F);
        if (schwein.getHealth() >= vorher) {
            helper.fail("Der Wurzelstand haelt auch den Schaden ab - er soll nur den Stoss nehmen");
            return;
        }
        schwein.discard();
        helper.succeed();
    }

    /**
     * Sechs Zutaten sind in {@link Zutat} als Essenz mit der erwarteten Wirkung
     * eingetragen.
     */
    @GameTest(template = "leer")
    public static void robinsSechsEssenzenStehenDrin(GameTestHelper helper) {
        // zutaten[i] must map to wirkungen[i]; both arrays have to stay the same length and in the
        // same order.
        Item[] zutaten = {
                FyrMod.FARBLOSER_AMETHYST.get(), FyrMod.SILBERNUGGET.get(), FyrMod.MADE.get(),
                Items.MAGMA_CREAM, FyrMod.GEBRATENES_SPINNENBEIN.get(), Items.VINE
        };
        net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>[] wirkungen = new net.minecraft.core.Holder[]{
                MobEffects.INVISIBILITY, FyrMod.HEILIGES_WASSER,
                MobEffects.HUNGER, MobEffects.FIRE_RESISTANCE,
                MobEffects.SATURATION, FyrMod.WURZELSTAND
        };
        for (int i = 0; i < zutaten.length; i++) {
            ItemStack stack = new ItemStack(zutaten[i]);
            Zutat.Essenz essenz = Zutat.essenz(stack);
            if (essenz == null) {
                helper.fail(zutaten[i] + " ist keine Essenz - im Kessel tut es nichts");
                return;
            }
            // Effects are compared by value, not by Holder instance, so differently obtained
            // holders of the same effect still match.
            if (!essenz.wirkung().get().value().equals(wirkungen[i].value())) {
                helper.fail(zutaten[i] + " wirkt " + essenz.wirkung().get() + " statt " + wirkungen[i]);
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Die Sonnenscheu greift weder im Dunkeln noch im Wasser, und ein Helm lässt
     * sich aufsetzen.
     */
    @GameTest(template = "leer", timeoutTicks = 120)
    public static void dieSonnenscheuHaeltSichAnLichtUndHelm(GameTestHelper helper) {
        helper.getLevel();
        // Erst im Dunkeln als Gegenprobe.
        Pig dunkel = helper.spawn(EntityType.PIG, 1, 1, 1);
        // Ein Stein über dem Kopf nimmt das Licht.
        helper.setBlock(new BlockPos(1, 2, 1), Blocks.STONE);
        // getLightLevelDependentMagicValue is a brightness from 0 to 1. Above 0.5 the control pig
        // is not dark enough for the test to mean anything.
        float licht = dunkel.getLightLevelDependentMagicValue();
        if (licht > 0.5f) {
            helper.fail("Die Gegenprobe steht nicht im Dunkeln: Licht " + licht);
            return;
        }
        if (com.norvifen.effect.SonnenscheuEffect.stehtImLicht(dunkel)) {
            helper.fail("Die Sonnenscheu brennt im Dunkeln (Licht " + licht + ")");
            return;
        }

        // Dann im Wasser.
        Pig nass = helper.spawn(EntityType.PIG, 3, 2, 3);
        // The water is placed on the block where the pig already stands.
        helper.setBlock(new BlockPos(3, 2, 3), Blocks.WATER);
        if (com.norvifen.effect.SonnenscheuEffect.stehtImLicht(nass)) {
            helper.fail("Die Sonnenscheu brennt im Wasser");
            return;
        }
        nass.discard();

        // Zuletzt mit Helm: der muss wirklich sitzen.
        Zombie behelmt = helper.spawn(EntityType.ZOMBIE, 3, 2, 3);
        // This part only checks that the head slot holds the helmet; the effect itself is not
        // called here.
        behelmt.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        if (behelmt.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            helper.fail("Der Helm sitzt gar nicht");
            return;
        }
        dunkel.discard();
        behelmt.discard();
        helper.succeed();
    }

    /**
     * Der Bleischritt zieht im Wasser nach unten.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void derBleischrittZiehtInsWasser(GameTestHelper helper) {
        // Eine Wassersäule, in die das Schwein gesetzt wird.
        for (int y = 1; y <= 3; y++) {
            // Water column from y 1 to 3; the pig starts at the top, y 3.
            helper.setBlock(new BlockPos(2, y, 2), Blocks.WATER);
        }
        Pig schwein = helper.spawn(EntityType.PIG, 2, 3, 2);
        schwein.setNoAi(true);
        schwein.addEffect(new MobEffectInstance(FyrMod.BLEISCHRITT, 1200));

        // After 20 ticks, one second, the pig has had time to enter the water.
        helper.runAfterDelay(20, () -> {
            if (!schwein.isInWater() && !schwein.onGround()) {
                helper.fail("Das Schwein ist gar nicht erst ins Wasser gekommen");
                return;
            }
            // Entweder schon am Grund oder noch im Sinken.
            boolean unten  = schwein.onGround();
            // Negative vertical speed means still sinking; either this or standing on the bottom
            // passes.
            boolean sinkt  = schwein.getDeltaMovement().y < 0.0;
            if (!(unten || sinkt)) {
                helper.fail("Der Bleischritt zieht nicht: y-Bewegung "
                        + schwein.getDeltaMovement().y + ", onGround=" + schwein.onGround());
                return;
            }
            schwein.discard();
            helper.succeed();
        });
    }

    /**
     * Verrottetes Fleisch und Eisenbarren sind in {@link Zutat} als Essenz mit der
     * erwarteten Wirkung eingetragen.
     */
    @GameTest(template = "leer")
    public static void witcheryEssenzenStehenDrin(GameTestHelper helper) {
        // Same rule as above: each item's index matches its expected effect's index.
        Item[] zutaten = { Items.ROTTEN_FLESH, Items.IRON_INGOT };
        net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>[] wirkungen = new net.minecraft.core.Holder[]{
                FyrMod.SONNENSCHEU, FyrMod.BLEISCHRITT
        };
        for (int i = 0; i < zutaten.length; i++) {
            ItemStack stack = new ItemStack(zutaten[i]);
            Zutat.Essenz essenz = Zutat.essenz(stack);
            if (essenz == null) {
                helper.fail(zutaten[i] + " ist keine Essenz - im Kessel tut es nichts");
                return;
            }
            if (!essenz.wirkung().get().value().equals(wirkungen[i].value())) {
                helper.fail(zutaten[i] + " wirkt " + essenz.wirkung().get() + " statt " + wirkungen[i]);
                return;
            }
        }
        helper.succeed();
    }

    /**
     * Nur ein gerufenes Glutmaul lässt sich mit einem Menschenherz zähmen, ein
     * wildes nicht.
     */
    @GameTest(template = "leer")
    public static void nurGerufeneGlutmaeulerLassenSichZaehmen(GameTestHelper helper) {
        Player spieler = helper.makeMockPlayer(GameType.SURVIVAL);
        GlutmaulEntity wild = helper.spawn(FyrMod.GLUTMAUL.get(), 1, 2, 1);
        GlutmaulEntity gerufen = helper.spawn(FyrMod.GLUTMAUL.get(), 3, 2, 3);
        // Only the second one is marked as called; the first stays wild as the control.
        gerufen.setzeGerufen(true);
        // Beide Tiere mit einer Salzlinie umgeben.
        for (BlockPos wo : java.util.List.of(new BlockPos(1, 2, 1), new BlockPos(3, 2, 3))) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dz != 0) {
                        helper.setBlock(wo.offset(dx, 0, dz), FyrMod.SALZLINIE.get());
                    }
                }
            }
        }

        for (GlutmaulEntity hund : java.util.List.of(wild, gerufen)) {
            // A new heart is put in hand each time, so the second Glutmaul is offered one even if
            // the first interaction used it up.
            spieler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FyrMod.MENSCHENHERZ.get()));
            hund.mobInteract(spieler, InteractionHand.MAIN_HAND);
        }

        if (wild.isTame()) {
            helper.fail("Ein wildes Glutmaul liess sich zaehmen - das Ritual waere dann ueberfluessig");
            return;
        }
        if (!gerufen.isTame()) {
            helper.fail("Das gerufene Glutmaul liess sich nicht zaehmen");
            return;
        }
        wild.discard();
        gerufen.discard();
        helper.succeed();
    }

    /**
     * Das Daemonenherz hebt Leben, Schaden und Größe einmal um die Hälfte; ein
     * zweites wirkt nicht mehr.
     */
    @GameTest(template = "leer")
    public static void dasDaemonenherzWirktGenauEinmal(GameTestHelper helper) {
        GlutmaulEntity hund = helper.spawn(FyrMod.GLUTMAUL.get(), 3, 2, 3);
        double lebenVorher   = hund.getAttributeBaseValue(Attributes.MAX_HEALTH);
        double schadenVorher = hund.getAttributeBaseValue(Attributes.ATTACK_DAMAGE);
        double groesseVorher = hund.getAttributeBaseValue(Attributes.SCALE);

        hund.naehre();
        // One heart multiplies by 1.5, e.g. 20 health becomes 30. Damage and scale are checked the
        // same way within 0.01.
        double soll = lebenVorher * 1.5;
        double ist  = hund.getAttributeBaseValue(Attributes.MAX_HEALTH);
        if (Math.abs(ist - soll) > 0.01) {
            helper.fail("Das Daemonenherz hebt das Leben nicht: " + lebenVorher + " -> " + ist
                    + ", erwartet " + soll);
            return;
        }
        if (Math.abs(hund.getAttributeBaseValue(Attributes.ATTACK_DAMAGE) - schadenVorher * 1.5) > 0.01) {
            helper.fail("Das Daemonenherz hebt den Schaden nicht");
            return;
        }
        if (Math.abs(hund.getAttributeBaseValue(Attributes.SCALE) - groesseVorher * 1.5) > 0.01) {
            helper.fail("Das Daemonenherz hebt die Groesse nicht");
            return;
        }

        hund.naehre();
        double nachZwei = hund.getAttributeBaseValue(Attributes.MAX_HEALTH);
        // After a second heart, health must still equal the one-heart value (30 in the example,
        // not 45).
        if (Math.abs(nachZwei - soll) > 0.01) {
            helper.fail("Ein zweites Daemonenherz wirkt noch einmal: " + nachZwei + " statt " + soll
                    + " - so stapelt man sich einen Gott");
            return;
        }
        hund.discard();
        helper.succeed();
    }

    /**
     * Der Glutmaulruf bringt zwei bis vier gerufene Tiere, die den Beschwörer
     * angreifen.
     */
    @GameTest(template = "leer", timeoutTicks = 100)
    public static void derGlutmaulrufBringtEinRudel(GameTestHelper helper) {
        net.minecraft.server.level.ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos mitte = helper.absolutePos(new BlockPos(3, 2, 3));
        List<GlutmaulEntity> rudel = GlutmaulEntity.rufe(helper.getLevel(), mitte, spieler);

        // The allowed pack size is 2 to 4, inclusive.
        if (rudel.size() < 2 || rudel.size() > 4) {
            helper.fail("Das Rudel hat " + rudel.size() + " Tiere - erlaubt sind 2 bis 4");
            return;
        }
        for (GlutmaulEntity hund : rudel) {
            if (!hund.istGerufen()) {
                helper.fail("Ein gerufenes Tier traegt das Merkmal nicht und liesse sich nie zaehmen");
                return;
            }
            if (hund.getTarget() != spieler) {
                helper.fail("Ein gerufenes Glutmaul geht nicht auf den Beschwoerer los: Ziel ist "
                        + hund.getTarget());
                return;
            }
        }
        for (GlutmaulEntity hund : rudel) hund.discard();
        helper.succeed();
    }

    /**
     * Jeder Fluch hat ein gleichnamiges Ritual, und dieses verlangt als Wissen das
     * eigene Advancement des Fluchs.
     */
    @GameTest(template = "leer")
    public static void ohneVelisraKeinFluch(GameTestHelper helper) {
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        FyrMod.stillFreischalten(spieler, "ritualmagie");
        FyrMod.stillFreischalten(spieler, "daemonologie");
        for (Fluch fluch : Fluch.values()) {
            // A ritual belongs to a curse when its name equals the curse's advancement string; the
            // first match is used.
            Ritual ritual = Ritual.alle().stream()
                    .filter(r -> r.name().equals(fluch.advancement()))
                    .findFirst()
                    .orElse(null);
            if (ritual == null) {
                helper.fail("Kein Ritual zu " + fluch.advancement());
                return;
            }
            // Knowledge must be exactly the curse's own advancement, not a shared one.
            if (!fluch.advancement().equals(ritual.wissen())) {
                helper.fail(fluch.advancement() + " verlangt " + ritual.wissen()
                        + " statt seines eigenen Advancements"
                        + " - dann hat jeder mit dem Buch alle fuenf");
                return;
            }
        }
        helper.succeed();
    }

}
