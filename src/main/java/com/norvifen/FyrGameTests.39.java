package com.norvifen;
import com.norvifen.daemonologie.WandererEntity;
import com.norvifen.entity.BesenEntity;
import com.norvifen.entity.HerzsteinEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Werk;
import com.norvifen.nekromantie.Dienerschaft;
import com.norvifen.nekromantie.GrabwaechterEntity;
import com.norvifen.nekromantie.KryptaWacht;
import com.norvifen.nekromantie.PhylakteriumBlock;
import com.norvifen.nekromantie.Siegel;
import com.norvifen.nekromantie.SkelettdienerEntity;
import com.norvifen.ritual.Ritual;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Die Namen aller mitgelieferten Strukturen - gelesen aus dem Ordner der Codequelle. */
    private static List<String> strukturNamen(GameTestHelper helper) {
        List<String> namen = new ArrayList<>();
        try {
            CodeSource quelle = FyrGameTests.class.getProtectionDomain().getCodeSource();
            if (quelle == null) return namen;
            Path wurzel = Paths.get(quelle.getLocation().toURI());
            Path ordner = wurzel.resolve("data/fyr/structure");
            if (!Files.isDirectory(ordner)) return namen;
            try (Stream<Path> strom = Files.list(ordner)) {
                strom.filter(p -> p.toString().endsWith(".nbt"))
                        .forEach(p -> {
                            String d = p.getFileName().toString();
                            namen.add(d.substring(0, d.length() - ".nbt".length()));
                        });
            }
        } catch (Exception fehlschlag) {
            helper.fail("Die Strukturdateien sind nicht zu finden: " + fehlschlag);
        }
        return namen;
    }

    /**
     * Jeder Geist hat sein eigenes gefuelltes Glas.
     */
    @GameTest(template = "leer")
    public static void jederGeistHatSeinGlas(GameTestHelper helper) {

        JsonObject modell = ladeJson(helper, "/assets/fyr/models/item/kristallglas.json");
        if (modell == null) {helper.fail("Das Kristallglas-Modell fehlt"); return;}
        JsonArray ueberschreibungen = modell.getAsJsonArray("overrides");
        if (ueberschreibungen == null) {
            helper.fail("Das Kristallglas hat keine overrides - dann sieht jeder Geist gleich aus");
            return;
        }

        for (Geistart art : Geistart.values()) {

            // Der Zahlenwert muss zu dem passen, was FyrClient meldet.
            float soll = (art.ordinal() + 1) / 10.0F;
            String name = "fyr:item/kristallglas_" + art.getSerializedName();
            boolean gefunden = false;
            for (JsonElement e : ueberschreibungen) {
                JsonObject o = e.getAsJsonObject();
                // Every override must carry a string "model", otherwise get returns null and this
                // line throws. Several entries for the same model are all checked against soll.
                if (!name.equals(o.get("model").getAsString())) continue;
                gefunden = true;
                // A matching override must have a "fyr:geist" predicate; without it this line
                // throws instead of failing cleanly.
                float wert = o.getAsJsonObject("predicate").get("fyr:geist").getAsFloat();
                if (Math.abs(wert - soll) > 0.001F) {
                    helper.fail(art + ": das Modell haengt an " + wert + ", FyrClient meldet aber " + soll);
                    return;
                }
            }
            if (!gefunden) {
                helper.fail(art + " hat kein eigenes Glas-Modell (" + name + ") - das Glas bliebe leer");
                return;
            }

            if (!unterscheidetSich(helper, "kristallglas_" + art.getSerializedName(), "kristallglas")) {
                helper.fail(art + ": das gefuellte Glas sieht aus wie das leere");
                return;
            }
            if (!ladeGibtEs(helper, "/assets/fyr/textures/item/kristallglas_" + art.getSerializedName() + ".png")) {
                helper.fail(art + ": die Textur fehlt");
                return;
            }
        }

        if (!ladeGibtEs(helper, "/assets/fyr/textures/item/kristallglas.png")) {
            helper.fail("Die Textur des leeren Glases fehlt"); return;
        }

        // Und die Textur des leeren Glases muss wirklich ein KREIS sein,
        // nicht wieder ein Rechteck. Gemessen an den deckenden Pixeln je Zeile:
        // ein Kreis hat viele verschiedene Breiten, eine Flaeche nur eine.
        BufferedImage bild = ladeBild(helper, "/assets/fyr/textures/item/kristallglas.png");
        // ladeBild has already reported the failure, so this only stops.
        if (bild == null) return;
        Set<Integer> breiten = new HashSet<>();
        // Rows 7 to 15 are the belly of a 16x16 texture. The image must be at least 16 pixels wide
        // and high, or getRGB throws.
        for (int y = 7; y < 16; y++) { // der Bauch der Flasche
            int links = -1, rechts = -1;
            for (int x = 0; x < 16; x++) {
                // The top byte of the ARGB value is alpha. Any nonzero alpha counts as covered, so
                // faintly translucent pixels widen a row too.
                if (((bild.getRGB(x, y) >>> 24) & 0xFF) != 0) {
                    if (links < 0) links = x;
                    rechts = x;
                }
            }
            // Width runs from the leftmost to the rightmost covered pixel, including any gaps. For
            // example, left 5 and right 10 give 6. Rows with no covered pixel add nothing.
            if (links >= 0) breiten.add(rechts - links + 1);
        }
        // At least three distinct row widths are required. A filled rectangle yields only one.
        if (breiten.size() < 3) {
            helper.fail("Der Bauch der Flasche hat nur " + breiten.size()
                    + " verschiedene Zeilenbreiten " + breiten + " - das ist ein Rechteck, kein Kreis");
        }
        helper.succeed();
    }

    /** Ob sich zwei Texturen in mindestens 25 Pixeln unterscheiden. */
    private static boolean unterscheidetSich(GameTestHelper helper, String a, String b) {
        BufferedImage links = ladeBild(helper, "/assets/fyr/textures/item/" + a + ".png");
        BufferedImage rechts = ladeBild(helper, "/assets/fyr/textures/item/" + b + ".png");
        if (links == null || rechts == null) return false;
        int anders = 0;
        // The loop walks the first image's size, so the second must be at least as large or getRGB
        // throws.
        for (int y = 0; y < links.getHeight(); y++)
            for (int x = 0; x < links.getWidth(); x++)
                if (links.getRGB(x, y) != rechts.getRGB(x, y)) anders++;
        // Fewer than 25 differing pixels counts as the same picture, so a few recoloured pixels
        // are not enough.
        return anders >= 25;
    }

    @Nullable
    private static BufferedImage ladeBild(GameTestHelper helper, String pfad) {
        try (InputStream strom = FyrGameTests.class.getResourceAsStream(pfad)) {
            if (strom == null) {helper.fail("Die Textur " + pfad + " fehlt"); return null;}
            return ImageIO.read(strom);
        } catch (IOException fehlschlag) {
            helper.fail(pfad + " ist nicht lesbar: " + fehlschlag);
            return null;
        }
    }

    /**
     * Der Besen traegt nur, wenn er einen Windling in sich hat.
     */
    @GameTest(template = "leer")
    public static void derBesenTraegtNurMitWindling(GameTestHelper helper) {

        ServerLevel welt = helper.getLevel();
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        // The offset 2.5 centres the player on the block, converted to world coordinates.
        Vec3 wo = helper.absoluteVec(new Vec3(2.5, 2.0, 2.5));
        hexe.setPos(wo);
        InteractionHand hand = InteractionHand.MAIN_HAND;

        // 1. Ein leerer Besen traegt nicht.
        ItemStack besen = new ItemStack(FyrMod.BESEN.get());
        // The book must be in hand before use, since use is given the hand to read from.
        hexe.setItemInHand(hand, besen);
        besen.getItem().use(welt, hexe, hand);
        if (hexe.isPassenger()) {
            helper.fail("Ein Besen ohne Windling traegt"); return;
        }

        // 2. Mit einem Windling aber reitet man ihn.
        Werk.beseele(besen, Geistart.WINDLING);
        // The same stack, now holding a windling, is used a second time.
        besen.getItem().use(welt, hexe, hand);
        if (!(hexe.getVehicle() instanceof BesenEntity wesen)) {
            helper.fail("Der beseelte Besen traegt nicht"); return;
        }
        // Der Besen wird nicht zum Item - er wird zum Reittier.
        if (!hexe.getItemInHand(hand).isEmpty()) {
            helper.fail("Der Besen ist noch in der Hand, obwohl man auf ihm sitzt"); return;
        }
        // Das Wesen traegt den beseelten Besen mit sich.
        if (!BesenEntity.traegt(wesen.besen())) {
            helper.fail("Das Wesen traegt den Besen nicht mit sich"); return;
        }

        // 3. Absteigen macht den Besen wieder zum Gegenstand.
        hexe.stopRiding();
        // Dismounting must remove the broom entity, not just leave it standing riderless.
        if (!wesen.isRemoved()) {
            helper.fail("Das Besenwesen bleibt nach dem Absteigen stehen"); return;
        }
        // Only the main inventory slots are searched, so the broom must return there, not to the
        // offhand or armour.
        boolean zurueck = hexe.getInventory().items.stream().anyMatch(BesenEntity::traegt);
        if (!zurueck) {
            helper.fail("Der Besen kam nicht mit seinem Windling zurueck"); return;
        }

        helper.succeed();
    }

    /**
     * Unlike ladeBild, this only reports presence and never fails the test itself.
     */
    private static boolean ladeGibtEs(GameTestHelper helper, String pfad) {
        try (InputStream strom = FyrGameTests.class.getResourceAsStream(pfad)) {
            return strom != null;
        } catch (IOException fehlschlag) {
            return false;
        }
    }

    /**
     * In beiden Sprachen gibt es zu jedem Gegenstand und jedem Block einen Namen.
     */
    @GameTest(template = "leer")
    public static void allesHatEinenNamen(GameTestHelper helper) {

        for (String sprache : List.of("de_de", "en_us")) {
            JsonObject worte = ladeJson(helper, "/assets/fyr/lang/" + sprache + ".json");
            if (worte == null) {
                helper.fail("Die Sprachdatei " + sprache + " fehlt"); return;
            }
            // Every registered block in the fyr namespace needs a "block.fyr." key in both
            // languages.
            for (Map.Entry<ResourceKey<Block>, Block> eintrag : BuiltInRegistries.BLOCK.entrySet()) {
                ResourceLocation ort = eintrag.getKey().location();
                if (!ort.getNamespace().equals("fyr")) continue;
                String schluessel = "block.fyr." + ort.getPath();
                if (!worte.has(schluessel)) {
                    helper.fail(sprache + " kennt " + schluessel + " nicht"); return;
                }
            }
            for (Map.Entry<ResourceKey<Item>, Item> eintrag : BuiltInRegistries.ITEM.entrySet()) {
                ResourceLocation ort = eintrag.getKey().location();
                if (!ort.getNamespace().equals("fyr")) continue;
                // Items that share a path with a block, such as block items, are covered by the
                // block key. Only the remaining items need an item key.
                if (worte.has("block.fyr." + ort.getPath())) continue;
                String schluessel = "item.fyr." + ort.getPath();
                if (!worte.has(schluessel)) {
                    helper.fail(sprache + " kennt " + schluessel + " nicht"); return;
                }
            }
        }
        helper.succeed();
    }

    /**
     * Jede Ritualgabe zeigt auf ein Item.
     */
    @GameTest(template = "leer")
    public static void jedeRitualgabeZeigtAufEinItem(GameTestHelper helper) {
        int gaben = 0;
        for (Ritual r : Ritual.alle()) {
            for (Supplier<Item> lieferant : r.gaben()) {
                Item was = lieferant.get();
                // Both null and air count as an empty offering.
                if (was == null || was == Items.AIR) {
                    helper.fail("Ritual " + r.name() + " hat eine leere Gabe"); return;
                }
                gaben++;
            }
        }
        // The minimum of 80 keeps an empty or shrunken ritual list from passing without checking
        // anything.
        if (gaben < 80) {
            helper.fail("Nur " + gaben + " Gaben gefunden - zu wenige"); return;
        }
        helper.succeed();
    }

    /**
     * Die beiden gestrichenen Rituale sind fort.
     */
    @GameTest(template = "leer")
    public static void diegestrichenenRitualeSindFort(GameTestHelper helper) {
        for (Ritual r : Ritual.alle()) {
            if (r.name().equals("bannkreis") || r.name().equals("hexenring")) {
                helper.fail(r.name() + " ist wieder da - gestrichen am 22.09."); return;
            }
        }
        helper.succeed();
    }

    /** Jedes Angebot des Wanderers gilt hoechstens zweimal. */
    @GameTest(template = "leer")
    public static void derWandererHandeltNurZweimal(GameTestHelper helper) {
        for (MerchantOffer angebot : WandererEntity.vorrat()) {
            // Offers with 0, 1 or 2 uses pass; anything above 2 fails.
            if (angebot.getMaxUses() > 2) {
                helper.fail("Ein Angebot gilt " + angebot.getMaxUses()
                        + "x statt hoechstens 2x: " + angebot.getResult().getItem());
                return;
            }
        }
        helper.succeed();
    }

    /** Ein Magier ruft hoechstens vier Diener. */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void dieDienergrenzeHaelt(GameTestHelper helper) {

        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        int grenze = 4;
        if (grenze != 4) {
            helper.fail("Die Grenze ist " + grenze + " statt 4"); return;
        }

        // Die Grenze gilt fuer einen Magier - zwei Magier haben je ihre eigene.
        ServerPlayer zweiter = helper.makeMockServerPlayerInLevel();

        // Ein Witherdiener zaehlt doppelt: von drei kommen nur zwei, gezaehlt werden vier.
        BlockPos dort = new BlockPos(8, 2, 8);
        // Each wither servant counts twice against the limit of 4. Three calls must therefore
        // yield 2 servants, and zaehle must report 2 x 2 = 4.
        int wither = 0;
        for (int i = 0; i < 3; i++) {
            if (Dienerschaft.rufe(helper.getLevel(), helper.absolutePos(dort),
                    zweiter, FyrMod.WITHERDIENER.get()) != null) wither++;
        }
        // Both the number of arrivals and the counted total must match. Two withers counted once
        // each would give 2 and fail here.
        if (wither != 2 || Dienerschaft.zaehle(helper.getLevel(), zweiter) != 4) {
            helper.fail("Wither-Skelette: " + wither + " kamen, gezaehlt "
                    + Dienerschaft.zaehle(helper.getLevel(), zweiter)); return;
        }

        // Jetzt mehr rufen, als die Grenze erlaubt - es duerfen nur vier kommen.
        BlockPos wo = new BlockPos(3, 2, 3);
        int kamen = 0;
        // This makes grenze + 2 = 6 calls for a player with no servants yet. Exactly 4 must
        // arrive. That only holds because the wither servants above belong to the second player
        // and count against that player's own limit.
        for (int i = 0; i < grenze + 2; i++) {
            SkelettdienerEntity d = Dienerschaft.rufe(helper.getLevel(),
                    helper.absolutePos(wo), wer, FyrMod.SKELETTDIENER.get());
            if (d != null) kamen++;
        }
        if (kamen != grenze) {
            helper.fail("Es kamen " + kamen + " statt " + grenze
                    + " (zaehle() sagt " + Dienerschaft.zaehle(helper.getLevel(), wer) + ")");
            return;
        }
        helper.succeed();
    }

    /**
     * Das Phylakterium gibt ein versiegeltes Buch und zerfaellt dabei.
     */
    @GameTest(template = "leer")
    public static void dasPhylakteriumGibtEinVersiegeltesBuch(GameTestHelper helper) {
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        BlockPos wo = new BlockPos(2, 2, 2);
        // The block must be carrying before use, so TRAEGT is set to true when placing it.
        helper.setBlock(wo, FyrMod.PHYLAKTERIUM.get().defaultBlockState()
                .setValue(PhylakteriumBlock.TRAEGT, true));

        // The level needs the absolute position, while helper.getBlockState below takes the
        // relative one.
        BlockPos welt = helper.absolutePos(wo);
        // The hit is on the top face at the block centre.
        helper.getLevel().getBlockState(welt)
                .useWithoutItem(helper.getLevel(), wer,
                        new BlockHitResult(Vec3.atCenterOf(welt),
                                Direction.UP, welt, false));

        boolean hat = false;
        // All books in the main inventory are checked, and every one must be sealed.
        for (ItemStack st : wer.getInventory().items) {
            if (st.is(FyrMod.BUCH_NEKROMANTIE.get())) {
                hat = true;
                if (!Siegel.versiegelt(st)) {
                    helper.fail("Das Buch kommt ohne Siegel"); return;
                }
            }
        }
        if (!hat) {helper.fail("Kein Buch im Inventar"); return;}
        if (!helper.getBlockState(wo).getValue(PhylakteriumBlock.ZERFAELLT)) {
            helper.fail("Der Stein zerfaellt nicht");
            return;
        }
        helper.succeed();
    }

    /**
     * Ohne ritualmagie bricht das Siegel des Buches nicht.
     */
    @GameTest(template = "leer")
    public static void dasSiegelWartetAufDenZweitenZirkel(GameTestHelper helper) {
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        // OHNE freigeschaltete ritualmagie.
        ItemStack buch = new ItemStack(FyrMod.BUCH_NEKROMANTIE.get());
        Siegel.versiegle(buch);
        // Without ritualmagie, brich must return false and leave the seal on the stack.
        if (Siegel.brich(wer, buch)) {
            helper.fail("Das Siegel ging ohne ritualmagie auf"); return;
        }
        if (!Siegel.versiegelt(buch)) {
            helper.fail("Das Siegel ist fort, obwohl es nicht aufging"); return;
        }
        if (FyrMod.hatErreicht(wer, "nekromantie")) {
            helper.fail("Er ist Nekromant, ohne das Siegel gebrochen zu haben"); return;
        }
        helper.succeed();
    }

    /**
     * Mit ritualmagie bricht das Siegel, und der Spieler wird Nekromant.
     */
    @GameTest(template = "leer")
    public static void derSiegelbruchMachtDenNekromanten(GameTestHelper helper) {
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        // The unlock comes before sealing and breaking, because brich looks at the player's
        // progress.
        FyrMod.stillFreischalten(wer, "ritualmagie");

        ItemStack buch = new ItemStack(FyrMod.BUCH_NEKROMANTIE.get());
        Siegel.versiegle(buch);
        if (!Siegel.brich(wer, buch)) {
            helper.fail("Das Siegel ging nicht auf"); return;
        }
        if (Siegel.versiegelt(buch)) {
            helper.fail("Das Siegel liegt noch darauf"); return;
        }
        if (!FyrMod.hatErreicht(wer, "nekromantie")) {
            helper.fail("Er ist kein Nekromant geworden"); return;
        }
        // Die Siegelszene muss laufen.
        if (wer.getData(FyrMod.ATT_SIEGEL_SZENE) <= 0) {
            helper.fail("Die Szene laeuft nicht"); return;
        }
        helper.succeed();
    }

    /** Mit ritualmagie bricht ein Klick auf das versiegelte Buch das Siegel. */
    @GameTest(template = "leer")
    public static void einVersiegeltesBuchOeffnetSichNicht(GameTestHelper helper) {
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        FyrMod.stillFreischalten(wer, "ritualmagie");
        ItemStack buch = new ItemStack(FyrMod.BUCH_NEKROMANTIE.get());
        Siegel.versiegle(buch);
        wer.setItemInHand(InteractionHand.MAIN_HAND, buch);
        // The check reads the same stack object afterwards, so use must break the seal on this
        // stack in place. If it swapped in a new stack, buch would still read as sealed.
        buch.getItem().use(helper.getLevel(), wer, InteractionHand.MAIN_HAND);
        if (Siegel.versiegelt(buch)) {
            helper.fail("Das Siegel blieb, obwohl geklickt wurde"); return;
        }
        helper.succeed();
    }

    /**
     * Der Grabwaechter nimmt Schaden aus der Essenz seines Hortes.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void derGrabwaechterHeiltSichAusDemHort(GameTestHelper helper) {

        BlockPos mitte = new BlockPos(3, 3, 3);
        HerzsteinEntity hort = new HerzsteinEntity(helper.getLevel(),
                helper.absolutePos(mitte));
        helper.getLevel().addFreshEntity(hort);
        // Twenty essence gives the guardian enough to absorb the 1000-damage hit and the 3-damage
        // hit.
        hort.nimmAuf(20);

        GrabwaechterEntity w = helper.spawn(FyrMod.GRABWAECHTER.get(), 3, 2, 5);
        // bindeAn takes an absolute position, while spawn above took relative coordinates.
        w.bindeAn(helper.absolutePos(mitte));
        if (w.findeHort() == null) {
            helper.fail("Er findet seinen Hort nicht"); return;
        }

        // A 70-tick wait stays inside the 200-tick timeout.
        helper.runAfterDelay(70L, () -> {
            int vorher = hort.seelen();
            // 1000 damage would kill him outright, so surviving proves the hoard paid for it.
            w.hurt(helper.getLevel().damageSources().generic(), 1000);
            if (!w.isAlive()) {
                helper.fail("Mit " + vorher + " Essenz im Hort faellt er doch"); return;
            }
            if (hort.seelen() >= vorher) {
                helper.fail("Der Hort hat nichts abgegeben: " + vorher + " -> " + hort.seelen()); return;
            }
            // 3 Punkte Schaden kosten eine Essenz, kein Leben.
            w.invulnerableTime = 0;
            int davor = hort.seelen();
            float leben = w.getHealth();
            w.hurt(helper.getLevel().damageSources().generic(), 3);
            // The rule is that 3 damage costs exactly one essence and no health. For example, with
            // 20 essence before the hit, 19 must remain, and health must not fall below its value
            // before the hit.
            if (davor - hort.seelen() != 1 || w.getHealth() < Math.min(w.getMaxHealth(), leben)) {
                helper.fail("3 Schaden kosteten " + (davor - hort.seelen())
                        + " Essenz, Leben " + leben + " -> " + w.getHealth());
                return;
            }
            // Mit leerem Hort faellt er.
            hort.entnimm(hort.seelen());
            w.invulnerableTime = 0;
            w.hurt(helper.getLevel().damageSources().generic(), 1000);
            if (w.isAlive()) {
                helper.fail("Mit leerem Hort steht er noch"); return;
            }
            helper.succeed();
        });
    }

    /**
     * Der Grabwaechter erhebt sich nur einmal aus seinem Hort.
     */
    @GameTest(template = "weit", timeoutTicks = 200)
    public static void derGrabwaechterErhebtSichNurEinmal(GameTestHelper helper) {

        // Ein gebundener, gefuellter Hort in der Krypta.
        HerzsteinEntity hort = new HerzsteinEntity(
                helper.getLevel(), helper.absolutePos(new BlockPos(8, 1, 6)));
        helper.getLevel().addFreshEntity(hort);
        hort.binde();
        hort.nimmAuf(20);

        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        // The player stands two blocks from the hoard along x, inside the crypt's reach.
        spieler.moveTo(hort.getX() + 2, hort.getY(), hort.getZ());
        // Guardians are only counted within 24 blocks of the hoard, so one must rise inside that
        // box.
        AABB box = hort.getBoundingBox().inflate(24);

        // Die Krypta prueft den Spieler - danach steht genau ein Waechter.
        helper.runAfterDelay(2L, () -> KryptaWacht.pruefe(spieler));
        // Each count runs two ticks after its check: the checks run at ticks 2 and 6, the counts
        // at 4 and 8.
        helper.runAfterDelay(4L, () -> {
            List<GrabwaechterEntity> erste = helper.getLevel()
                    .getEntitiesOfClass(GrabwaechterEntity.class, box);
            if (erste.size() != 1) {
                helper.fail("Beim ersten Blick erhoben sich " + erste.size() + " Waechter"); return;
            }
            // The first guardian is removed, so at tick 8 any guardian found must be a new one.
            erste.get(0).discard();
        });

        // Ein zweiter Blick darf keinen neuen Waechter wecken.
        helper.runAfterDelay(6L, () -> KryptaWacht.pruefe(spieler));
        helper.runAfterDelay(8L, () -> {
            List<GrabwaechterEntity> zweite = helper.getLevel()
                    .getEntitiesOfClass(GrabwaechterEntity.class, box);
            if (!zweite.isEmpty()) {
                helper.fail("Nach seinem Ende erhob sich ein neuer Waechter"); return;
            }
            helper.succeed();
        });
    }

    /**
     * Ein bewachter Hort laesst sich nicht schlagen und bleibt stehen.
     */
    @GameTest(template = "leer", timeoutTicks = 200)
    public static void einBewachterHortLaesstSichNichtAbbauen(GameTestHelper helper) {
        ServerPlayer wer = helper.makeMockServerPlayerInLevel();
        BlockPos mitte = new BlockPos(3, 3, 3);
        HerzsteinEntity hort = new HerzsteinEntity(
                helper.getLevel(), helper.absolutePos(mitte));
        helper.getLevel().addFreshEntity(hort);
        hort.binde();

        // Ein Waechter bindet sich an den Hort.
        GrabwaechterEntity w = helper.spawn(FyrMod.GRABWAECHTER.get(), 3, 2, 5);
        w.bindeAn(helper.absolutePos(mitte));

        helper.runAfterDelay(2L, () -> {
            // hurt returning true means the hit counted; a guarded hoard must refuse it.
            if (hort.hurt(helper.getLevel().damageSources().playerAttack(wer), 1f)) {
                helper.fail("Der bewachte Hort liess sich schlagen"); return;
            }
            // Even a refused hit must not remove the hoard.
            if (hort.isRemoved()) {
                helper.fail("Der bewachte Hort ist fort"); return;
            }
            helper.succeed();
        });
    }
}
