package com.norvifen;
import com.norvifen.block.WachsendeSchleierpflanzeBlock;
import com.norvifen.block.entity.BrieftischBlockEntity;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.block.entity.WunschbrunnenBlockEntity;
import com.norvifen.brauch.Wunschbrunnen;
import com.norvifen.entity.RabeEntity;
import com.norvifen.item.BriefItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Spieltests fuer die Mod fyr.
 */
@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Der Rabe huepft auf die Schulter, kommt wieder herunter und wird auf einen Zombie gehetzt. */
    @GameTest(template = "weit", timeoutTicks = 500)
    public static void rabeSitztAufDerSchulterUndHetzt(GameTestHelper helper) {
        helper.getLevel();

        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        BlockPos stand = helper.absolutePos(new BlockPos(4, 2, 4));
        // The 0.5 offsets put the player in the middle of the block.
        hexe.setPos(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
        hexe.setOnGround(true);

        RabeEntity rabe = helper.spawn(FyrMod.RABE.get(), new BlockPos(5, 2, 4));
        // Taming makes this player the owner, which the isOwnedBy check expects after the raven
        // comes down.
        rabe.tame(hexe);

        // --- Modus Schulter: er hüpft hinauf und verschwindet aus der Welt ---
        if (!rabe.aufSchulter(hexe)) {
            helper.fail("Er huepft nicht auf die Schulter");
            return;
        }
        if (!RabeEntity.sitztAufSchulter(hexe)) helper.fail("Die Schulter kennt ihn nicht");
        // On the shoulder, the raven entity must be gone from the world. The same raven only comes
        // back through vonSchulterHolen.
        if (rabe.isAlive()) helper.fail("Er sitzt auf der Schulter und steht trotzdem noch da");

        // --- Von der Schulter herab ---
        helper.runAfterDelay(25, () -> {
            RabeEntity zurueck = RabeEntity.vonSchulterHolen(hexe);
            if (zurueck == null) {
                helper.fail("Er kommt nicht von der Schulter");
                return;
            }
            if (RabeEntity.sitztAufSchulter(hexe) || !zurueck.isOwnedBy(hexe)) {
                helper.fail("Nach dem Herunterholen stimmt die Schulter oder der Besitzer nicht");
            }

            // --- Auf einen Zombie hetzen ---
            Zombie zombie = helper.spawn(EntityType.ZOMBIE, new BlockPos(10, 2, 10));
            // With its AI off, the zombie stays in place and does not fight back. Only the raven's
            // attack can lower its health.
            zombie.setNoAi(true);
            zurueck.hetze(zombie);
            if (zurueck.getTarget() != zombie) helper.fail("Gehetzt, aber er hat das Ziel nicht");

            float vorher = zombie.getHealth();
            // succeedWhen runs the check again every tick until it stops failing or the 500-tick
            // timeout ends. The two discards run only on the passing attempt.
            helper.succeedWhen(() -> {
                if (zombie.getHealth() >= vorher)
                    helper.fail("Er hat den Zombie noch nicht gehackt (Abstand "
                            + Math.sqrt(zurueck.distanceToSqr(zombie)) + ")");
                zombie.discard();
                zurueck.discard();
            });
        });
    }

    /** Blockmodelle duerfen Elemente nur um die vom Spiel erlaubten Winkel drehen; Item-Modelle
     *  duerfen nur von vorhandenen Modellen erben. */
    @GameTest(template = "leer")
    public static void blockmodelleDrehenNurUmErlaubteWinkel(GameTestHelper helper) {
        Set<Double> erlaubt = Set.of(-45d, -22.5d, 0d, 22.5d, 45d);
        int geprueft = 0;
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (!id.getNamespace().equals("fyr")) continue;
            // Die Dateien werden aus dem Klassenpfad gelesen, also so, wie sie im Paket liegen.
            JsonObject zustand = leseJson("/assets/fyr/blockstates/" + id.getPath() + ".json");
            // Blocks without a blockstate file are skipped quietly and add nothing to the count.
            if (zustand == null) continue;
            for (String modell : modelleAus(zustand)) {
                // Only models in the fyr namespace are read. For example, "fyr:block/x" becomes
                // "/assets/fyr/models/block/x.json" after the four-character prefix is removed.
                if (!modell.startsWith("fyr:")) continue;
                JsonObject json = leseJson("/assets/fyr/models/" + modell.substring(4) + ".json");
                if (json == null) {
                    helper.fail("Blockzustand " + id + " verweist auf fehlendes Modell " + modell);
                    continue;
                }
                // This counts each model reference found. A model shared by two blocks is counted
                // twice, and vanilla models are not counted. The threshold of 20 below relies on
                // this count.
                geprueft++;
                if (!json.has("elements")) continue;
                for (var element : json.getAsJsonArray("elements")) {
                    JsonObject e = element.getAsJsonObject();
                    if (!e.has("rotation")) continue;
                    double winkel = e.getAsJsonObject("rotation").get("angle").getAsDouble();
                    if (!erlaubt.contains(winkel)) {
                        helper.fail(modell + " dreht um " + winkel + " Grad - erlaubt sind nur -45, -22.5, 0, 22.5, 45");
                    }
                }
            }
        }

        // Der Test darf nicht stillschweigend grün bleiben, wenn er die Modelle gar nicht sieht
        // (was bei einem falschen Pfad sonst heimlich so wäre).
        if (geprueft < 20) helper.fail("Nur " + geprueft + " Modelle gefunden - liest der Test die falschen Pfade?");

        // Ein Item-Modell, das von einem fehlenden Modell erbt, bleibt unsichtbar.
        int item = 0;
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (!id.getNamespace().equals("fyr")) continue;
            JsonObject json = leseJson("/assets/fyr/models/item/" + id.getPath() + ".json");
            // Items without their own model file, or without a parent, are skipped and not
            // counted.
            if (json == null || !json.has("parent")) continue;
            item++;
            String eltern = json.get("parent").getAsString();
            // Only parents in the fyr namespace are checked. The loop returns on the first missing
            // parent, so only one is reported per run.
            if (eltern.startsWith("fyr:") && leseJson("/assets/fyr/models/" + eltern.substring(4) + ".json") == null) {
                helper.fail("Item-Modell " + id + " erbt von " + eltern + " - das gibt es nicht");
                return;
            }
        }
        if (item < 20) helper.fail("Nur " + item + " Item-Modelle gefunden - falscher Pfad?");
        helper.succeed();
    }

    /** Ein durchsichtiges Modell ohne gemeldetes RenderType.cutout() zeigt um jede Flaeche Schwarz.
     *  Prueft in der Quelle von FyrClient, dass die betroffenen Bloecke Cutout anmelden. */
    @GameTest(template = "leer")
    public static void durchsichtigeModelleMeldenCutout(GameTestHelper helper) {
        String quelle = leseQuelle("src/main/java/com/norvifen/FyrClient.java");
        // Ohne Quelle kann der Test nichts pruefen und schlaegt deshalb laut fehl.
        if (quelle == null) {
            helper.fail("FyrClient.java nicht gefunden - diese Pruefung kann nichts sagen");
            return;
        }
        // Add further blocks with transparent models to this list.
        for (String block : new String[]{"MODRIGER_STAMM"}) {
            // This is a plain text search, so the call must appear exactly in this form in the
            // source, with the fully qualified RenderType and a single space after the comma. An
            // import of RenderType or a line break between the arguments makes the test fail even
            // when cutout is registered.
            if (!quelle.contains(block + ".get(), net.minecraft.client.renderer.RenderType.cutout()")) {
                helper.fail(block + " zeichnet Durchsichtiges, meldet aber kein Cutout an - um jede Flaeche"
                        + " stuende eine schwarze Tafel");
                return;
            }
        }
        helper.succeed();
    }

    /** Sucht die Quelldatei im Arbeitsverzeichnis und bis zu drei Ebenen darueber; null, wenn sie
     *  fehlt oder nicht lesbar ist. */
    @Nullable
    private static String leseQuelle(String relativ) {
        Path wo = Path.of("").toAbsolutePath();
        // Checks the working directory and then at most three parents. The loop stops early once
        // getParent returns null at the filesystem root.
        for (int hoch = 0; hoch < 4 && wo != null; hoch++, wo = wo.getParent()) {
            Path p = wo.resolve(relativ);
            // The first match is used. If it cannot be read, the result is null and no higher
            // directory is tried.
            if (Files.exists(p)) {
                try { return Files.readString(p, StandardCharsets.UTF_8); }
                catch (IOException e) { return null; }
            }
        }
        return null;
    }

    /** Eine Datei holen, wie sie jeder LIEST - ueber das Paket, nicht ueber einen Pfad in der Quelle.
     *  So wird das gefragt, was wirklich ankommt: das Paket, das am Ende im Spiel liegt. */
    @Nullable
    private static JsonObject leseJson(String pfad) {
        // The leading slash makes the path absolute from the classpath root. The stream is null
        // when the file is not packaged.
        try (InputStream in = FyrGameTests.class.getResourceAsStream(pfad)) {
            if (in == null) return null;
            // Only IOException is caught. Malformed JSON, or a file whose top level is not an
            // object, throws out of the test instead of returning null.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
    }

    /** Sammelt alle Modellnamen aus den Varianten und Multipart-Teilen eines Blockzustands. */
    private static Set<String> modelleAus(JsonObject zustand) {
        // A set, so a model used by several variants is listed once per blockstate.
        HashSet<String> raus = new HashSet<>();
        // Ein Eintrag ist entweder ein einzelnes Modell oder eine Liste von Modellen.
        Consumer<JsonElement> sammle = el -> {
            if (el.isJsonObject() && el.getAsJsonObject().has("model")) {
                raus.add(el.getAsJsonObject().get("model").getAsString());
            } else if (el.isJsonArray()) {
                for (JsonElement e : el.getAsJsonArray()) {
                    if (e.isJsonObject() && e.getAsJsonObject().has("model")) {
                        raus.add(e.getAsJsonObject().get("model").getAsString());
                    }
                }
            }
        };
        // A blockstate may contain both variants and multipart, and both are collected.
        if (zustand.has("variants")) {
            for (Map.Entry<String, JsonElement> eintrag : zustand.getAsJsonObject("variants").entrySet()) {
                sammle.accept(eintrag.getValue());
            }
        }
        if (zustand.has("multipart")) {
            for (JsonElement teil : zustand.getAsJsonArray("multipart")) {
                sammle.accept(teil.getAsJsonObject().get("apply"));
            }
        }
        return raus;
    }

    /** Der Wunschbrunnen nimmt ein Nugget am Tag, und jeder Segen wirkt genau einmal. */
    @GameTest(template = "weit", timeoutTicks = 600)
    public static void wunschbrunnenNimmtDasNuggetUndHaeltWort(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // --- Das Geld: ein Nugget herein, der Wunsch heraus - einer am Tag, auch wenn mehr fällt ---
        helper.setBlock(new BlockPos(7, 1, 7), Blocks.STONE);
        // The stone placed one block lower gives the well a block to stand on.
        BlockPos brunnen = new BlockPos(7, 2, 7);
        helper.setBlock(brunnen, FyrMod.WUNSCHSTEIN.get());
        BlockPos abs = helper.absolutePos(brunnen);
        WunschbrunnenBlockEntity be = (WunschbrunnenBlockEntity) level.getBlockEntity(abs);

        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        hexe.setPos(abs.getX() + 2.5, abs.getY(), abs.getZ() + 0.5);

        // Die Nuggets werden als geworfener Gegenstand der Hexe in den Brunnen gesetzt.
        ItemEntity muenze = new ItemEntity(level, abs.getX() + 0.5, abs.getY() + 1.5, abs.getZ() + 0.5,
                new ItemStack(FyrMod.SILBERNUGGET.get(), 2));
        // The well credits the wish to the thrower. The stack holds two nuggets, so exactly one
        // must be left after a single wish.
        muenze.setThrower(hexe);
        level.addFreshEntity(muenze);

        // The block entity is ticked directly twelve times, so the result does not depend on the
        // world ticking in between.
        for (int i = 0; i < 12; i++) WunschbrunnenBlockEntity.serverTick(level, abs, be);
        if (muenze.getItem().getCount() != 1)
            helper.fail("Der Brunnen hat nicht genau ein Nugget genommen: " + muenze.getItem().getCount());
        if (Wunschbrunnen.offen(hexe) == null
                || !Wunschbrunnen.heuteSchon(hexe))
            helper.fail("Der Brunnen hat sich keinen Wunsch gemerkt");

        // More ticks on the same day must leave the second nugget untouched.
        for (int i = 0; i < 12; i++) WunschbrunnenBlockEntity.serverTick(level, abs, be);
        if (muenze.getItem().getCount() != 1)
            helper.fail("Der Brunnen nimmt am selben Tag ein zweites Nugget");
        muenze.discard();

        // --- Der gute Schlaf: vier Herzen Schutz beim Aufwachen ---
        Wunschbrunnen.wuensche(hexe, Wunschbrunnen.Segen.GUTER_SCHLAF, 0L);
        Wunschbrunnen.beimAufwachen(hexe);
        MobEffectInstance schutz = hexe.getEffect(MobEffects.ABSORPTION);
        // Absorption amplifier 1 is level II, which gives 8 extra health, or four hearts.
        if (schutz == null || schutz.getAmplifier() != 1)
            helper.fail("Der gute Schlaf gibt nicht vier Herzen Schutz: " + schutz);
        if (Wunschbrunnen.offen(hexe) != null)
            helper.fail("Der Segen bleibt nach der Erfuellung stehen");

        // --- Die doppelte Ernte: die Handvoll wird zwei ---
        Wunschbrunnen.wuensche(hexe, Wunschbrunnen.Segen.DOPPELTE_ERNTE, 0L);
        BlockPos beet = new BlockPos(3, 2, 3);
        helper.setBlock(new BlockPos(3, 1, 3), Blocks.FARMLAND);
        helper.setBlock(beet, FyrMod.SALBEI.get());
        BlockPos beetAbs = helper.absolutePos(beet);
        WachsendeSchleierpflanzeBlock salbei = (WachsendeSchleierpflanzeBlock) FyrMod.SALBEI.get();
        salbei.sofortReifen(level, beetAbs, level.getBlockState(beetAbs));

        // The effect lasts 200 ticks, or ten seconds, and covers both harvests below.
        hexe.addEffect(new MobEffectInstance(FyrMod.SCHLEIERBLICK, 200));
        hexe.setGameMode(GameType.SURVIVAL);
        BlockState vorErnte = level.getBlockState(beetAbs);
        // The harvest is called directly, with no block entity and an empty hand.
        salbei.playerDestroy(level, hexe, beetAbs, vorErnte, null, ItemStack.EMPTY);

        int blaetter = 0;
        for (ItemEntity it : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(beetAbs).inflate(2.0))) {
            if (it.getItem().is(FyrMod.SALBEIBLAETTER.get())) blaetter += it.getItem().getCount();
            // Every item near the bed is discarded, so later counts at the same spot do not pick
            // up leftovers.
            it.discard();
        }
        if (blaetter < 2)
            helper.fail("Die doppelte Ernte gab nur " + blaetter + " Salbei");
        if (Wunschbrunnen.offen(hexe) != null)
            helper.fail("Der Ernte-Segen bleibt nach der Ernte stehen");

        // --- Der Samensegen: genau zwei Samen ---
        Wunschbrunnen.wuensche(hexe, Wunschbrunnen.Segen.SAMENSEGEN, 0L);
        // The same bed is replanted, so the earlier farmland below it is reused.
        helper.setBlock(beet, FyrMod.SALBEI.get());
        salbei.sofortReifen(level, beetAbs, level.getBlockState(beetAbs));
        salbei.playerDestroy(level, hexe, beetAbs, level.getBlockState(beetAbs), null, ItemStack.EMPTY);
        int samen = 0;
        for (ItemEntity it : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(beetAbs).inflate(2.0))) {
            if (it.getItem().is(FyrMod.SALBEISAMEN.get())) samen += it.getItem().getCount();
            it.discard();
        }
        if (samen != 2) helper.fail("Der Samensegen gab " + samen + " Samen statt zwei");

        // --- Das feine Mahlgut: das Pulver verdoppelt sich ---
        Wunschbrunnen.wuensche(hexe, Wunschbrunnen.Segen.FEINES_MAHLGUT, 0L);
        helper.setBlock(new BlockPos(11, 1, 3), Blocks.STONE);
        BlockPos moerser = new BlockPos(11, 2, 3);
        helper.setBlock(moerser, FyrMod.MOERSER.get().defaultBlockState());
        BlockPos moerserAbs = helper.absolutePos(moerser);
        MoerserBlockEntity mb = (MoerserBlockEntity) level.getBlockEntity(moerserAbs);
        mb.fuegeHinzu(new ItemStack(FyrMod.GETROCKNETE_SALBEIBLAETTER.get()));
        mb.merkeMahler(hexe.getUUID());
        reibeImTakt(mb, level, moerserAbs, 3);
        mb.vollende(level, moerserAbs);
        int pulver = 0;
        for (ItemEntity it : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(moerserAbs).inflate(2.0))) {
            if (it.getItem().is(FyrMod.SALBEIPULVER.get())) pulver += it.getItem().getCount();
            it.discard();
        }
        // One dried leaf goes in, and the blessing must double the yield to two.
        if (pulver != 2) helper.fail("Das feine Mahlgut gab " + pulver + " Pulver statt zwei");
        if (Wunschbrunnen.offen(hexe) != null)
            helper.fail("Der Mahlgut-Segen bleibt stehen");

        // --- Das Jagdglück: mehr Beute, aber nur einmal ---
        Wunschbrunnen.wuensche(hexe, Wunschbrunnen.Segen.JAGDGLUECK, 0L);
        Zombie opfer = helper.spawn(EntityType.ZOMBIE, new BlockPos(12, 2, 12));
        List<ItemEntity> haufen = new ArrayList<>();
        // Twenty separate stacks of one rotten flesh each.
        for (int i = 0; i < 20; i++)
            haufen.add(new ItemEntity(level, opfer.getX(), opfer.getY(), opfer.getZ(),
                    new ItemStack(Items.ROTTEN_FLESH)));
        if (!Wunschbrunnen.jagdglueck(hexe, opfer, haufen))
            helper.fail("Das Jagdglueck greift nicht");
        int fleisch = haufen.stream().mapToInt(it -> it.getItem().getCount()).sum();
        // Twenty single rotten flesh go in, so the result must be 21 to 40. That means more than
        // before, but at most double.
        if (fleisch <= 20 || fleisch > 40)
            helper.fail("Das Jagdglueck gab " + fleisch + " statt mehr als zwanzig und hoechstens vierzig");
        // The blessing is used up by the first call, so a second call on the same list must return
        // false.
        if (Wunschbrunnen.jagdglueck(hexe, opfer, haufen))
            helper.fail("Das Jagdglueck greift ein zweites Mal");
        opfer.discard();

        // --- Der Rabenfund: ein Bote bringt die Gabe zum Spieler ---
        Wunschbrunnen.wuensche(hexe, Wunschbrunnen.Segen.RABENFUND, 0L);
        Wunschbrunnen.tick(hexe);
        List<RabeEntity> boten = level.getEntitiesOfClass(RabeEntity.class,
                hexe.getBoundingBox().inflate(30), RabeEntity::istBote);
        if (boten.size() != 1 || !boten.get(0).traegtBeute()) {
            helper.fail("Kein Bote mit Gabe unterwegs: " + boten.size());
            return;
        }
        // Den Boten nahe an den Spieler setzen, damit er die Gabe bald abliefert.
        RabeEntity bote = boten.get(0);
        // Five blocks to one side and two blocks up, close enough to deliver within the timeout.
        bote.moveTo(hexe.getX() - 5.0, hexe.getY() + 2.0, hexe.getZ(), 0f, 0f);
        // Retried each tick until an item shows up near the player or the 600-tick timeout ends.
        // Any living item entity within 4 blocks counts, not only the gift.
        helper.succeedWhen(() -> {
            List<ItemEntity> gaben = level.getEntitiesOfClass(
                    ItemEntity.class, hexe.getBoundingBox().inflate(4),
                    it -> it.isAlive());
            if (gaben.isEmpty()) helper.fail("Die Gabe liegt noch nicht beim Spieler (Rabe bei "
                    + bote.blockPosition() + " im Zustand " + bote.zustand() + ", traegt " + bote.beute()
                    + ", Spieler bei " + hexe.blockPosition() + ", Alter " + bote.tickCount + ")");
            gaben.forEach(Entity::discard);
            bote.discard();
        });
    }

    /** Das Versiegeln: nur was im Tisch liegt, kommt in den Brief. Papier und Tinte werden verbraucht,
     *  die Feder bleibt, die Beilage wandert in den Brief. */
    @GameTest(template = "weit")
    public static void brieftischVersiegeltMitFederUndTinte(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        helper.setBlock(new BlockPos(3, 1, 3), Blocks.STONE);
        BlockPos pult = new BlockPos(3, 2, 3);
        helper.setBlock(pult, FyrMod.BRIEFTISCH.get());
        BrieftischBlockEntity tisch = (BrieftischBlockEntity) level.getBlockEntity(helper.absolutePos(pult));
        ServerPlayer hexe = helper.makeMockServerPlayerInLevel();
        hexe.setPos(helper.absolutePos(pult).getX() + 1.5, helper.absolutePos(pult).getY(),
                helper.absolutePos(pult).getZ() + 0.5);

        // Der Tisch nennt, was noch fehlt: erst die Feder, dann die Tinte, dann das Papier.
        if (!"fyr.brieftisch.keine_feder".equals(tisch.fehlt("Hallo")))
            helper.fail("Das Pult verlangt keine Feder: " + tisch.fehlt("Hallo"));
        // Slot layout: 0 feather, 1 ink, 2 paper, 3 enclosure, 6 output.
        tisch.setItem(0, new ItemStack(FyrMod.RABENFEDER.get()));
        if (!"fyr.brieftisch.keine_tinte".equals(tisch.fehlt("Hallo")))
            helper.fail("Das Pult verlangt keine Tinte: " + tisch.fehlt("Hallo"));
        tisch.setItem(1, new ItemStack(Items.INK_SAC, 2));
        if (!"fyr.brieftisch.kein_papier".equals(tisch.fehlt("Hallo")))
            helper.fail("Das Pult verlangt kein Papier: " + tisch.fehlt("Hallo"));
        // Two ink and two paper, so exactly one of each must remain after sealing.
        tisch.setItem(2, new ItemStack(Items.PAPER, 2));
        // Die Beilage: drei Goldnuggets.
        tisch.setItem(3, new ItemStack(Items.GOLD_NUGGET, 3));

        // --- Versiegeln: der Brief liegt im Ausgabefach ---
        if (!tisch.versiegle(hexe, "Komm zum Tee."))
            helper.fail("Das Pult versiegelt nicht, obwohl alles liegt");
        ItemStack brief = tisch.getItem(6);
        // The three nuggets count as one stack in the enclosure.
        if (!BriefItem.istVersiegelt(brief) || !"Komm zum Tee.".equals(BriefItem.text(brief))
                || BriefItem.anhang(brief, level.registryAccess()).size() != 1)
            helper.fail("Der Brief traegt nicht, was hineingehoert: " + brief);
        if (tisch.getItem(2).getCount() != 1 || tisch.getItem(1).getCount() != 1
                || !tisch.getItem(0).is(FyrMod.RABENFEDER.get()) || !tisch.getItem(3).isEmpty())
            helper.fail("Nach dem Versiegeln stimmt der Tisch nicht: Papier und Tinte weniger, Feder bleibt, Beilage fort");
        // Ein Beilagenfach fasst vier Stueck.
        if (tisch.getMaxStackSize(new ItemStack(Items.GOLD_NUGGET)) != 4)
            helper.fail("In ein Beilagenfach passen nicht vier Stueck");
        helper.succeed();
    }

}
