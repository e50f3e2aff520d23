package com.norvifen;
import com.norvifen.block.Tarnung;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.moerser.MoerserRezept;
import com.norvifen.moerser.MoerserRezepte;
import com.norvifen.ritual.Ritual;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fyr")
@PrefixGameTestTemplate(false)
public class FyrGameTests {

    /** Prüft, dass in keiner Sprachdatei ein Schlüssel zweimal steht. */
    @GameTest(template = "leer")
    public static void keinSprachschluesselStehtDoppelt(GameTestHelper helper) {
        // Parsing the file into a JSON object would keep one value per key and hide duplicates, so
        // keys are read from the raw text instead: a quoted name at the start of a line, followed
        // by a colon.
        java.util.regex.Pattern schluessel =
                java.util.regex.Pattern.compile("^\\s*\"([^\"]+)\"\\s*:");
        for (String sprache : new String[]{"de_de", "en_us"}) {
            String pfad = "/assets/fyr/lang/" + sprache + ".json";
            try (InputStream ein = FyrGameTests.class.getResourceAsStream(pfad)) {
                if (ein == null) {
                    helper.fail("Nicht gefunden: " + pfad);
                    return;
                }
                String text = new String(ein.readAllBytes(),
                        java.nio.charset.StandardCharsets.UTF_8);
                java.util.Set<String> gesehen = new java.util.HashSet<>();
                java.util.List<String> doppelt = new java.util.ArrayList<>();
                // Splitting on an optional carriage return handles files saved with either line
                // ending.
                for (String zeile : text.split("\\r?\\n")) {
                    java.util.regex.Matcher m = schluessel.matcher(zeile);
                    // Set.add returns false for a key already seen, so a key written three times
                    // is listed twice.
                    if (m.find() && !gesehen.add(m.group(1))) {
                        doppelt.add(m.group(1));
                    }
                }
                if (!doppelt.isEmpty()) {
                    helper.fail(sprache + ": " + doppelt.size()
                            + " Schluessel doppelt, etwa " + doppelt.get(0));
                    return;
                }
            } catch (java.io.IOException fehler) {
                helper.fail("Nicht lesbar: " + pfad + " - " + fehler.getMessage());
                return;
            }
        }
        helper.succeed();
    }

    /** Liest die NBT-Dateien der Strukturen und prüft, dass kein eingebautes
     * Wesen starr steht, also mit NoAI oder Silent geschrieben wurde. */
    @GameTest(template = "leer")
    public static void keinWesenInEinerStrukturStehtStarr(GameTestHelper helper) {
        // The listing spans every namespace under "structure", so the filter keeps only this mod's
        // .nbt files.
        java.util.Map<net.minecraft.resources.ResourceLocation,
                net.minecraft.server.packs.resources.Resource> dateien = helper.getLevel().getServer()
                .getResourceManager().listResources("structure",
                        p -> p.getNamespace().equals("fyr") && p.getPath().endsWith(".nbt"));
        int wesen = 0;
        for (var eintrag : dateien.entrySet()) {
            net.minecraft.nbt.CompoundTag bau;
            try (InputStream ein = eintrag.getValue().open()) {
                // Structure files are gzip-compressed NBT, and the unlimited heap puts no size cap
                // on reading them.
                bau = net.minecraft.nbt.NbtIo.readCompressed(ein,
                        net.minecraft.nbt.NbtAccounter.unlimitedHeap());
            } catch (java.io.IOException e) {
                helper.fail(eintrag.getKey() + " liest sich nicht: " + e.getMessage());
                return;
            }
            // Each entry of "entities" is a compound whose saved entity data sits under "nbt". A
            // file without entities yields an empty list, not a failure.
            var liste = bau.getList("entities", net.minecraft.nbt.Tag.TAG_COMPOUND);
            for (int i = 0; i < liste.size(); i++) {
                var nbt = liste.getCompound(i).getCompound("nbt");
                wesen++;
                // A missing NoAI or Silent key reads as false, so only entities saved with the
                // flag set fail.
                if (nbt.getBoolean("NoAI") || nbt.getBoolean("Silent")) {
                    helper.fail(eintrag.getKey() + ": " + nbt.getString("id")
                            + " steht starr (NoAI/Silent)");
                    return;
                }
            }
        }
        // Without this check, a wrong resource path would list no files and the test would pass
        // with nothing checked.
        if (wesen == 0) {
            helper.fail("Keine Strukturdatei mit Wesen gefunden - Pfad falsch?");
            return;
        }
        helper.succeed();
    }

    /** Eine Gabe gilt erst in Ruhe als liegend, und der Kobold erscheint nahe bei ihr. */
    @GameTest(template = "leer")
    public static void koboldErscheintBeiDerGabe(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        BlockPos staender = helper.absolutePos(new BlockPos(1, 1, 1));
        BlockPos brotOrt = helper.absolutePos(new BlockPos(4, 1, 4));
        ItemEntity brot = new ItemEntity(level, brotOrt.getX() + 0.5, brotOrt.getY() + 0.5, brotOrt.getZ() + 0.5,
                new ItemStack(FyrMod.MONDBROT.get()));
        level.addFreshEntity(brot);
        // Any nonzero motion counts as flying, so the check must refuse it.
        brot.setDeltaMovement(0.3, 0.2, 0.0);
        if (RaeucherstaenderBlockEntity.gabeLiegt(brot)) {
            helper.fail("Eine fliegende Gabe gilt schon als liegend");
        }
        brot.setDeltaMovement(Vec3.ZERO);
        // Die Gabe muss eine Weile ruhen, bevor sie als liegend gilt.
        for (int i = 0; i < 25; i++) {
            // Only tickCount moves here. The item is never ticked, so it stays where it was
            // placed.
            brot.tickCount++;
        }
        if (!RaeucherstaenderBlockEntity.gabeLiegt(brot)) {
            helper.fail("Eine ruhende Gabe gilt nicht als liegend");
        }
        KoboldEntity.besuche(level, staender, spieler, brot,
                List.of(new ItemStack(FyrMod.KOBOLDTRAENE.get())));
        // Only the first kobold within 16 blocks of the stand is examined.
        KoboldEntity kobold = level.getEntitiesOfClass(KoboldEntity.class,
                new AABB(staender).inflate(16.0)).stream().findFirst().orElse(null);
        if (kobold == null) {
            helper.fail("Es erscheint kein Kobold");
            return;
        }
        double zumBrot = kobold.position().distanceTo(brot.position());
        // The kobold may appear up to 2 blocks from the offering, measured between entity
        // positions.
        if (zumBrot > 2.0) {
            helper.fail("Der Kobold erscheint " + String.format("%.1f", zumBrot)
                    + " Bloecke von der Gabe entfernt");
        }
        // Both entities are removed so they do not linger in the shared test level.
        kobold.discard();
        brot.discard();
        helper.succeed();
    }

    /** Nach dem Abnehmen der Aufsaetze haelt der Altar nicht mehr Fyr, als er fasst. */
    @GameTest(template = "leer")
    public static void einAltarOhneAufsatzHaeltNichtMehrAlsErFasst(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Lays a 2 by 3 patch of ritual stones, from (1,1,1) to (2,1,3) relative to the test.
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                helper.setBlock(new BlockPos(1 + x, 1, 1 + z), FyrMod.RITUALSTEIN.get());
            }
        }
        BlockPos mitte = sucheMitte(helper, level, 1, 1);
        if (mitte != null && level.getBlockEntity(mitte) instanceof RitualsteinBlockEntity altar) {
            ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
            spieler.setGameMode(GameType.CREATIVE);
            altar.legeAuf(spieler, new ItemStack(FyrMod.SCHLEIERKRISTALL.get()));
            altar.legeAuf(spieler, new ItemStack(FyrMod.QUELLSTEIN.get()));
            // A charge over 20 is taken to mean the source stone has filled the altar.
            if (altar.ladung() <= 20) {
                helper.fail("Der Quellstein fuellt den Altar nicht: " + altar.ladung());
                return;
            }
            spieler.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // There are two take-offs, one for each topper placed above.
            altar.nimmHerunter(spieler);
            altar.nimmHerunter(spieler);
            if (!altar.aufsaetze().isEmpty()) {
                helper.fail("Es liegt noch etwas auf dem Altar");
                return;
            }
            // Removing the crystal lowers the capacity, so a charge above it afterwards would mean
            // the surplus was kept.
            if (altar.ladung() > altar.kapazitaet()) {
                helper.fail("Nach dem Abnehmen: " + altar.ladung() + " von " + altar.kapazitaet() + " Fyr");
                return;
            }
            helper.succeed();
            return;
        }
        helper.fail("Der Altar hat keine Mitte");
    }

    /** Jedes Ritualzeichen hat sein Bild, und die Zeichen passen zu den Bedingungen des Rituals. */
    @GameTest(template = "leer")
    public static void jedesRitualzeichenHatSeinBild(GameTestHelper helper) {
        for (Ritual ritual : Ritual.alle()) {
            List<Ritual.Angabezeichen> zeichen = ritual.angabezeichen();
            Set<String> bilder = new HashSet<>();
            for (Ritual.Angabezeichen eintrag : zeichen) {
                bilder.add(eintrag.bild());
                // The sign is recorded before the skip, so signs without an image file still count
                // in the blood, sacrifice and rune checks below.
                if (Ritual.Angabezeichen.OHNE_DATEI.contains(eintrag.bild())) {
                    continue;
                }
                String pfad = "/assets/fyr/textures/gui/bedingung_" + Ritual.Angabezeichen.datei(eintrag.bild()) + ".png";
                if (FyrMod.class.getResource(pfad) == null) {
                    helper.fail(ritual.name() + ": kein Bild " + pfad);
                    return;
                }
            }
            // Comparing the two booleans fails both ways: a required sign that is missing, or a
            // sign shown without the requirement.
            if (ritual.verlangtBlut() != bilder.contains("blut")) {
                helper.fail(ritual.name() + ": Blut und Tropfen stimmen nicht ueberein");
                return;
            }
            if (ritual.verlangtOpfer() != bilder.contains("opfer")) {
                helper.fail(ritual.name() + ": Opfer und Dolch stimmen nicht ueberein");
                return;
            }
            if (ritual.nimmtRune() != bilder.contains("rune")) {
                helper.fail(ritual.name() + ": Ortsrune und Zeichen stimmen nicht ueberein");
                return;
            }
            // Neben den Kreis passen je Seite hoechstens fuenf Zeichen.
            long links = zeichen.stream().filter(Ritual.Angabezeichen::links).count();
            // Signs not marked left go right. For example, 7 signs with 3 on the left put 4 on the
            // right.
            if (links > 5L || zeichen.size() - links > 5L) {
                helper.fail(ritual.name() + ": " + links + " Zeichen links, " + (zeichen.size() - links)
                        + " rechts - mehr als fuenf passen nicht neben den Kreis");
                return;
            }
            // Numbers up to 999, three digits, still fit.
            if (zeichen.stream().anyMatch(eintrag -> eintrag.zahl() > 999)) {
                helper.fail(ritual.name() + ": eine Zahl mit vier Stellen passt nicht neben den Kreis");
                return;
            }
        }
        helper.succeed();
    }

    /** Die Hefte in den Turmbauten tragen nur Sprachschluessel, die beide Sprachdateien kennen. */
    @GameTest(template = "leer")
    public static void dieTurmhefteSprechenBeideSprachen(GameTestHelper helper) {
        Map<String, JsonObject> sprachen = new HashMap<>();
        for (String sprache : List.of("de_de", "en_us")) {
            try (InputStream ein = FyrMod.class.getResourceAsStream("/assets/fyr/lang/" + sprache + ".json")) {
                // A missing language file reaches the catch as an exception from the reader, so it
                // fails here too.
                sprachen.put(sprache,
                        JsonParser.parseReader(new InputStreamReader(ein, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (Exception e) {
                helper.fail(sprache + " liest sich nicht: " + e.getMessage());
                return;
            }
        }
        int hefte = 0;
        for (String bau : List.of("golemturm", "turmkeller")) {
            Optional<Resource> datei = helper.getLevel().getServer().getResourceManager()
                    .getResource(ResourceLocation.fromNamespaceAndPath("fyr", "structure/" + bau + ".nbt"));
            if (datei.isEmpty()) {
                helper.fail(bau + ".nbt fehlt");
                return;
            }
            CompoundTag nbt;
            try (InputStream ein = datei.get().open()) {
                nbt = NbtIo.readCompressed(ein, NbtAccounter.unlimitedHeap());
            } catch (IOException e) {
                helper.fail(bau + ".nbt liest sich nicht");
                return;
            }
            // Type 10 selects compound entries. Only blocks with block-entity data carry an "nbt"
            // compound.
            ListTag bloecke = nbt.getList("blocks", 10);
            for (int i = 0; i < bloecke.size(); i++) {
                CompoundTag daten = bloecke.getCompound(i).getCompound("nbt");
                if (!daten.contains("Book")) {
                    continue;
                }
                // A book that cannot be parsed gives an empty Optional, and so a null content that
                // is reported as an empty book.
                Optional<ItemStack> buch = ItemStack.parse(helper.getLevel().registryAccess(),
                        daten.getCompound("Book"));
                WrittenBookContent inhalt = buch.map(stack -> stack.get(DataComponents.WRITTEN_BOOK_CONTENT))
                        .orElse(null);
                if (inhalt == null || inhalt.pages().isEmpty()) {
                    helper.fail(bau + ": ein Heft liest sich als leeres Buch");
                    return;
                }
                // Alle Seiten und der Name des Hefts muessen Sprachschluessel sein.
                List<Component> teile = new ArrayList<>();
                inhalt.pages().forEach(seite -> teile.add(seite.raw()));
                // The name joins the pages. A null name is kept so the loop reports it as "kein
                // Name".
                teile.add(buch.get().get(DataComponents.CUSTOM_NAME));
                for (Component teil : teile) {
                    // Only translatable text passes. Literal text fails even if it matches a key,
                    // and every key must exist in both language files.
                    if (teil != null && teil.getContents() instanceof TranslatableContents uebersetzt) {
                        for (Map.Entry<String, JsonObject> sprache : sprachen.entrySet()) {
                            if (!sprache.getValue().has(uebersetzt.getKey())) {
                                helper.fail(bau + ": " + uebersetzt.getKey() + " fehlt in " + sprache.getKey());
                                return;
                            }
                        }
                        continue;
                    }
                    helper.fail(bau + ": "
                            + (teil == null ? "kein Name" : "Text statt Schluessel: " + teil.getString()));
                    return;
                }
                hefte++;
            }
        }
        // Four is the least number of books across both structures together, not per structure.
        if (hefte < 4) {
            helper.fail("Nur " + hefte + " Hefte im Turm gefunden statt vier");
            return;
        }
        helper.succeed();
    }

    /** Der Altar traegt von jeder Art nur einen Aufsatz. */
    @GameTest(template = "leer")
    public static void altarTraegtJeArtNurEinenAufsatz(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                helper.setBlock(new BlockPos(1 + x, 1, 1 + z), FyrMod.RITUALSTEIN.get());
            }
        }
        BlockPos mitte = sucheMitte(helper, level, 1, 1);
        if (mitte != null && level.getBlockEntity(mitte) instanceof RitualsteinBlockEntity altar) {
            ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
            spieler.setGameMode(GameType.SURVIVAL);
            altar.legeAuf(spieler, new ItemStack(FyrMod.SCHLEIERKRISTALL.get()));
            if (altar.aufsaetze().size() != 1) {
                helper.fail("Der erste Aufsatz liegt nicht");
            }
            if (altar.kapazitaet() <= 20) {
                helper.fail("Der Kristall hebt die Kapazitaet nicht: " + altar.kapazitaet());
            }
            // A second crystal of the same kind must leave the count at one.
            altar.legeAuf(spieler, new ItemStack(FyrMod.SCHLEIERKRISTALL.get()));
            if (altar.aufsaetze().size() != 1) {
                helper.fail("Zwei Aufsaetze derselben Art liegen nebeneinander: " + altar.aufsaetze().size());
            }
            altar.legeAuf(spieler, new ItemStack(FyrMod.KANDELABER_ITEM.get()));
            if (altar.aufsaetze().size() != 2) {
                helper.fail("Eine andere Art legt sich nicht dazu");
            }
            // An output above 16 is taken as proof that the candelabra extends it.
            if (altar.abgabe() <= 16) {
                helper.fail("Der Kandelaber verlaengert die Abgabe nicht: " + altar.abgabe());
            }
            altar.legeAuf(spieler, new ItemStack(FyrMod.HEXENDOLCH.get()));
            if (altar.aufsaetze().size() != 3) {
                helper.fail("Die dritte Art liegt nicht: " + altar.aufsaetze().size());
            }
            helper.succeed();
            return;
        }
        helper.fail("Der Altar hat keine Mitte");
    }

    /** Die Praegung ist teuer genug und weist ein schon verzaubertes Buch ab. */
    @GameTest(template = "leer")
    public static void praegungSchreibtAufsBuch(GameTestHelper helper) {
        Optional<Ritual> praegung = Ritual.alle().stream().filter(ritual -> ritual.name().equals("praegung")).findFirst();
        if (praegung.isEmpty()) {
            helper.fail("Das Praegungs-Ritual fehlt");
            return;
        }
        // 50 is the lowest cost accepted for this ritual.
        if (praegung.get().kosten() < 50) {
            helper.fail("Die Praegung ist zu billig fuer ein grosses Werk: " + praegung.get().kosten());
            return;
        }
        ServerPlayer spieler = helper.makeMockServerPlayerInLevel();
        ItemStack buch = new ItemStack(Items.ENCHANTED_BOOK);
        HolderLookup.RegistryLookup<Enchantment> verzauberungen = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        // A book already carrying Unbreaking I. A non-null obstacle text means the ritual refuses
        // it.
        buch.enchant(verzauberungen.getOrThrow(Enchantments.UNBREAKING), 1);
        spieler.setItemInHand(InteractionHand.MAIN_HAND, buch);
        String hindernis = praegung.get().wirkung()
                .hindernis(helper.getLevel(), helper.absolutePos(new BlockPos(2, 2, 2)), spieler);
        if (hindernis == null) {
            helper.fail("Der Kreis nimmt ein verzaubertes Buch an");
        }
        helper.succeed();
    }

    /** Im Moerser gibt ein Knochen fuenf statt drei Knochenmehl. */
    @GameTest(template = "leer")
    public static void knochenGebenImMoerserMehrMehl(GameTestHelper helper) {
        // Recipes are looked up by the list of input item ids.
        Optional<MoerserRezept> rezept = MoerserRezepte.finde(List.of("minecraft:bone"));
        if (rezept.isEmpty()) {
            helper.fail("Der Moerser kennt keine Knochen");
            return;
        }
        if (!rezept.get().ergebnisItem().equals(Items.BONE_MEAL)) {
            helper.fail("Aus Knochen wird kein Knochenmehl");
            return;
        }
        if (rezept.get().menge() != 5) {
            helper.fail("Der Moerser gibt " + rezept.get().menge() + " statt 5 Mehl");
        }
        BlockPos pos = new BlockPos(2, 2, 2);
        MoerserBlockEntity moerser = baueMoerser(helper, pos);
        ServerLevel level = helper.getLevel();
        BlockPos abs = helper.absolutePos(pos);
        // Four bones at 5 meal each should give 4 × 5 = 20.
        for (int i = 0; i < 4; i++) {
            moerser.fuegeHinzu(new ItemStack(Items.BONE));
        }
        reibeImTakt(moerser, level, abs, 3);
        moerser.vollende(level, abs);
        int mehl = 0;
        // Counts are summed over all bone-meal drops within 3 blocks, since the output may land as
        // several stacks.
        for (ItemEntity gegenstand : level.getEntitiesOfClass(ItemEntity.class, new AABB(abs).inflate(3.0))) {
            if (gegenstand.getItem().is(Items.BONE_MEAL)) {
                mehl += gegenstand.getItem().getCount();
            }
        }
        if (mehl != 20) {
            helper.fail("Vier Knochen gaben " + mehl + " Mehl statt 20");
        }
        helper.succeed();
    }

    /** Die Schleierpflanzen tarnen sich als andere Bloecke, Salbei und Tollkirsche nicht. */
    @GameTest(template = "leer")
    public static void schleierpflanzenTragenMasken(GameTestHelper helper) {
        Block[] getarnt = {FyrMod.ALRAUNE.get(), FyrMod.MONDBLUME.get(), FyrMod.EISENHUT.get(),
                FyrMod.NIXENBLUETE.get()};
        for (Block block : getarnt) {
            BlockState maske = Tarnung.maskeVon(block);
            if (maske == null) {
                helper.fail("Ohne Maske und damit verraten: " + block);
                return;
            }
            // A mask of the block itself would hide nothing.
            if (maske.getBlock() == block) {
                helper.fail("Tarnt sich als sich selbst: " + block);
                return;
            }
        }
        // These two plants must have no mask at all.
        if (Tarnung.maskeVon(FyrMod.SALBEI.get()) != null) {
            helper.fail("Der Salbei soll sichtbar bleiben");
        }
        if (Tarnung.maskeVon(FyrMod.BELLADONNA.get()) != null) {
            helper.fail("Die Tollkirsche soll offen dastehen");
        }
        helper.succeed();
    }

}
