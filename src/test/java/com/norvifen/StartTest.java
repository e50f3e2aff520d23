/*
 * Starts Fyr once through Pruefstand and then checks what start-up produced. The checks cover
 * registry contents and the two summary lines, ore tags and drops, and the loot modifier. They
 * also cover entity attributes and spawn rules, old-name aliases, a recipe serializer and the
 * hourglass state on server stop. The JEI and EMI recipe views, GeckoLib controllers, the game
 * test class and the mixin list are checked last. Many tests compare live objects with resources
 * read from the classpath through json and dateien, so a count or name changed in the data shows
 * up here. The one test that changes server difficulty restores it in finally.
 */
package com.norvifen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.norvifen.alchemie.Verwandlung;
import com.norvifen.beute.BeuteDazu;
import com.norvifen.emi.FyrEmi;
import com.norvifen.item.StundenglasItem;
import com.norvifen.jei.FyrJei;
import com.norvifen.kessel.KesselRezepte;
import com.norvifen.mixin.AngelhakenAccessor;
import com.norvifen.mixin.PlayerSchulterAccessor;
import com.norvifen.moerser.MoerserRezepte;
import com.norvifen.rezept.FyrRezepte;
import com.norvifen.rezept.Infusion;
import com.norvifen.welt.Weltbau;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

/** Der Start: was Fyr anmeldet, Weltbau, Beute, Rezeptanzeigen, Spieltests und Mixins. */
class StartTest {

    @BeforeAll
    static void start() {
        // Starts Fyr before any test runs, so every registry lookup below sees the finished start.
        Pruefstand.fyr();
    }

    private static JsonObject json(String pfad) throws IOException {
        // Reads a classpath resource as UTF-8 and parses it; the root must be a JSON object.
        // try-with-resources closes the reader.
        try (var ein = new InputStreamReader(StartTest.class.getResourceAsStream(pfad), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(ein).getAsJsonObject();
        }
    }

    /** Wie viele .json-Dateien unter diesem Datenordner liegen (auch in Unterordnern). */
    private static long dateien(String ordner) throws IOException, URISyntaxException {
        // Files.walk descends into subfolders, so nested data files count too. The stream is
        // closed because a walk holds directory handles open.
        try (Stream<Path> alle = Files.walk(Path.of(StartTest.class.getResource(ordner).toURI()))) {
            return alle.filter(p -> p.toString().endsWith(".json")).count();
        }
    }

    /** Die Einträge der Mod in einer Registry. */
    private static long vonFyr(Registry<?> registry) {
        // Only keys in the "fyr" namespace count. This lets the start test spot Fyr entries that a
        // register did not declare.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("fyr")).count();
    }

    /** Start: jeder DeferredRegister der Mod steht nach dem Start ganz in seiner Registry, und die Startmeldung zählt ihn und die Daten. */
    @Test
    void derStartRegistriertWasFyrAnmeldet() throws Exception {
        List<String> meldung = Pruefstand.fyr().getSummary();
        // Fifteen registers are checked, including those kept in BeuteDazu, Weltbau and
        // FyrRezepte.
        List<DeferredRegister<?>> alle = List.of(FyrMod.BLOCKS, FyrMod.ITEMS, FyrMod.ENTITIES, FyrMod.BLOCK_ENTITIES,
                FyrMod.MOB_EFFECTS, FyrMod.MENUS, FyrMod.SOUNDS, FyrMod.PARTIKEL, FyrMod.CREATIVE_MODE_TABS, FyrMod.ATTACHMENTS,
                FyrMod.ARMOR_MATERIALS, FyrMod.FEATURES, BeuteDazu.CODECS, Weltbau.STRUKTURARTEN, FyrRezepte.ARTEN);
        for (DeferredRegister<?> register : alle) {
            // The live registry is found through the registry of registries, using the register's
            // own key.
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(register.getRegistryKey().location());
            for (DeferredHolder<?, ?> eintrag : register.getEntries()) {
                // assertSame requires the very object the holder returns, not just an equal one.
                assertSame(eintrag.get(), registry.get(eintrag.getId()), eintrag.getId().toString());
            }
            // Equal counts together with the identity check above mean every fyr entry in that
            // registry comes from this register.
            assertEquals(register.getEntries().size(), vonFyr(registry), register.getRegistryKey().toString());
        }
        // The first summary line must match exactly. Each count comes from a register size, and
        // the payload count is fixed at 20.
        assertEquals(String.format("fyr started (client and server): %d blocks, %d items, %d entities, %d block entities, %d effects, %d menus, 20 payloads",
                FyrMod.BLOCKS.getEntries().size(), FyrMod.ITEMS.getEntries().size(), FyrMod.ENTITIES.getEntries().size(),
                FyrMod.BLOCK_ENTITIES.getEntries().size(), FyrMod.MOB_EFFECTS.getEntries().size(), FyrMod.MENUS.getEntries().size()), meldung.get(0));
        // Only the start of the second line is checked. Its counts must equal the number of .json
        // files under each data folder.
        assertTrue(meldung.get(1).startsWith(String.format("Data: %d cauldron recipes, %d mortar recipes, %d advancements,",
                dateien("/data/fyr/kessel_rezepte"), dateien("/data/fyr/moerser_rezepte"), dateien("/data/fyr/advancement"))), meldung.get(1));
        assertSame(Weltbau.EBENER_BRUNNEN.get(), BuiltInRegistries.STRUCTURE_TYPE.get(FyrMod.id("ebener_brunnen")));
    }

    /** Salz- und Silbererze brauchen die Spitzhacke, und ihre Beutetafeln geben Gegenstände, die es gibt. */
    @Test
    void erzeBrauchenDieSpitzhackeUndGebenWasEsGibt() {
        // Salt and silver ores are checked, each in a normal and a TIEFENSCHIEFER version.
        for (Block erz : List.of(FyrMod.SALZERZ.get(), FyrMod.TIEFENSCHIEFER_SALZERZ.get(), FyrMod.SILBERERZ.get(), FyrMod.TIEFENSCHIEFER_SILBERERZ.get())) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(erz);
            // mineable/pickaxe is the vanilla block tag in the minecraft namespace.
            assertTrue(erz.defaultBlockState().is(TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/pickaxe"))), id.toString());
            assertTrue(erz.defaultBlockState().requiresCorrectToolForDrops(), id.toString());
            // The item registered under the ore's id must be a BlockItem that places that same
            // block.
            assertSame(erz, ((net.minecraft.world.item.BlockItem) BuiltInRegistries.ITEM.get(id)).getBlock());
            // Drops are rolled with no block entity. A non-empty list shows the ore's loot table
            // yields items.
            assertFalse(Block.getDrops(erz.defaultBlockState(), Pruefstand.welt(), BlockPos.ZERO, null).isEmpty(), id.toString());
        }
    }

    /** Der Beutezusatz der Dorfkirche wirft ihre Tafel nur in die Beute des Dorftempels und fragt dafür nach ihr. */
    @Test
    void beuteDazuRolltNurInDieEingestellteTafel() throws IOException {
        JsonObject datei = json("/data/fyr/loot_modifiers/dorfkirche.json");
        ResourceLocation art = ResourceLocation.parse(datei.get("type").getAsString());
        var codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(art);
        assertSame(BeuteDazu.CODEC, codec);
        // The file is decoded with the codec named by its type, the way data loading reads it.
        // getOrThrow fails the test if decoding fails.
        IGlobalLootModifier zusatz = codec.codec().parse(JsonOps.INSTANCE, datei).getOrThrow();
        // The global modifier list must name fyr:dorfkirche for NeoForge to load the modifier.
        assertTrue(json("/data/neoforge/loot_modifiers/global_loot_modifiers.json").getAsJsonArray("entries").toString().contains("fyr:dorfkirche"));

        List<Object> gefragt = new ArrayList<>();
        // A dynamic proxy answers every table lookup. It records the location of the second
        // argument and returns Optional.empty(), because add on a list always yields true. The
        // modifier therefore finds no table and adds nothing, and gefragt shows exactly which
        // tables it asked for.
        HolderGetter.Provider tafeln = (HolderGetter.Provider) Proxy.newProxyInstance(StartTest.class.getClassLoader(),
                new Class<?>[] {HolderGetter.Provider.class}, (p, m, args) -> gefragt.add(((ResourceKey<?>) args[1]).location()) ? Optional.empty() : null);
        ObjectArrayList<ItemStack> beute = ObjectArrayList.of(new ItemStack(FyrMod.SILBERNUGGET.get()));
        // A plains house chest is not the configured table, so nothing is asked for and the loot
        // keeps its single nugget.
        zusatz.apply(beute, new LootContext(tafeln, ResourceLocation.parse("minecraft:chests/village/village_plains_house")));
        assertEquals(List.of(), gefragt);
        assertEquals(1, beute.size());
        // The temple chest triggers exactly one lookup, for fyr:chests/dorfkirche. Because the
        // answer is empty, the loot still holds one stack.
        zusatz.apply(beute, new LootContext(tafeln, ResourceLocation.parse("minecraft:chests/village/village_temple")));
        assertEquals(List.of(ResourceLocation.parse("fyr:chests/dorfkirche")), gefragt);
        assertEquals(1, beute.size());
    }

    /** Jedes lebende Wesen der Mod bekommt seine Werte; Rabe, Eule und Glutmaul haben Spawnregeln, das Glutmaul nie auf friedlich. */
    @Test
    void wesenHabenWerteUndSpawnregeln() {
        // Posting the attribute creation event on the mod bus collects the attribute maps Fyr
        // supplies for each entity type.
        var werte = Pruefstand.fyr().getModBus().post(new EntityAttributeCreationEvent()).getAttributes();
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> art : FyrMod.ENTITIES.getEntries()) {
            Entity wesen = art.get().create(Pruefstand.welt());
            // Non-living entity types are skipped, since only living entities need attributes.
            if (wesen instanceof LivingEntity) assertTrue(werte.containsKey(art.get()), art.getId().toString());
        }
        // The spot is a fresh stone floor with air above it, away from other tests' places.
        BlockPos ort = Pruefstand.platz();
        RandomSource zufall = RandomSource.create();
        for (EntityType<?> art : List.of(FyrMod.RABE.get(), FyrMod.EULE.get(), FyrMod.GLUTMAUL.get())) {
            assertTrue(SpawnPlacements.checkSpawnRules(art, Pruefstand.welt(), MobSpawnType.NATURAL, ort, zufall));
        }
        // Passing true forces the difficulty change. finally puts NORMAL back so later spawn
        // checks run as before.
        Pruefstand.server().setDifficulty(Difficulty.PEACEFUL, true);
        try {
            // On peaceful the Glutmaul is refused while the Rabe is still allowed, which ties the
            // difficulty check to the Glutmaul's rule only.
            assertFalse(SpawnPlacements.checkSpawnRules(FyrMod.GLUTMAUL.get(), Pruefstand.welt(), MobSpawnType.NATURAL, ort, zufall));
            assertTrue(SpawnPlacements.checkSpawnRules(FyrMod.RABE.get(), Pruefstand.welt(), MobSpawnType.NATURAL, ort, zufall));
        } finally {
            Pruefstand.server().setDifficulty(Difficulty.NORMAL, true);
        }
    }

    /** Die alten Wolfswurz-Namen führen zum Eisenhut; das Kompassrezept hat seinen eigenen, angemeldeten Serializer. */
    @Test
    void alteNamenUndDerKompassSerializer() throws IOException {
        CompoundTag alt = new CompoundTag();
        alt.putString("id", "fyr:wolfswurzbluete");
        // An item stack saved under the old id still loads, now as EISENHUTBLUETE.
        assertSame(FyrMod.EISENHUTBLUETE.get(), ItemStack.parse(Pruefstand.server().registryAccess(), alt).orElseThrow().getItem());
        // Looking up the old seed id in the item registry also yields EISENHUTSAMEN, so the alias
        // works at registry level.
        assertSame(FyrMod.EISENHUTSAMEN.get(), BuiltInRegistries.ITEM.get(FyrMod.id("wolfswurzsamen")));
        // The serializer is found through the type field of the kompass recipe file.
        var art = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json("/data/fyr/recipe/kompass.json").get("type").getAsString()));
        assertSame(FyrRezepte.KOMPASS.get(), art);
        // A recipe created through the serializer must name that same serializer as its own.
        assertSame(art, ((SimpleCraftingRecipeSerializer<?>) art).create(CraftingBookCategory.MISC).getSerializer());
    }

    /** Hält der Server an, läuft kein Stundenglas weiter. */
    @Test
    void serverStoppLeertDenZustand() {
        var spieler = Pruefstand.spieler(Pruefstand.platz());
        // Winds the hourglass toward day time 6000 with a message key; laeuft then reports it
        // running in this level.
        StundenglasItem.spuleZu(spieler, 6000L, "fyr.stundenglas.mittag");
        assertTrue(StundenglasItem.laeuft(Pruefstand.welt()));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(Pruefstand.server()));
        // Posting ServerStoppedEvent must clear that running state.
        assertFalse(StundenglasItem.laeuft(Pruefstand.welt()));
        long vorher = Pruefstand.welt().getDayTime();
        // One tick then advances day time by exactly 1, the normal rate, so nothing is still
        // speeding up the clock.
        Pruefstand.ticks(1);
        assertEquals(vorher + 1, Pruefstand.welt().getDayTime());
    }

    /** JEI bekommt vier Kategorien mit allen Rezepten und ihren Werkbänken, und jedes Rezept legt nur echte Gegenstände aus. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void jeiZeigtAlleRezepte() {
        FyrJei jei = new FyrJei();
        IRecipeCategoryRegistration kategorien = new IRecipeCategoryRegistration();
        IRecipeRegistration rezepte = new IRecipeRegistration();
        IRecipeCatalystRegistration werkbaenke = new IRecipeCatalystRegistration();
        // Categories are registered first, because recipes and catalysts are filed under the
        // categories' recipe types.
        jei.registerCategories(kategorien);
        jei.registerRecipes(rezepte);
        jei.registerRecipeCatalysts(werkbaenke);
        List<Integer> anzahlen = new ArrayList<>();
        for (IRecipeCategory kategorie : kategorien.getCategories()) {
            List<Object> liste = rezepte.getRecipes(kategorie.getRecipeType());
            anzahlen.add(liste.size());
            // Each category must have exactly one catalyst.
            assertEquals(1, werkbaenke.getCatalysts(kategorie.getRecipeType()).size());
            for (Object rezept : liste) {
                IRecipeLayoutBuilder bau = new IRecipeLayoutBuilder();
                // The recipe is laid out with no focus. Every slot must then hold at least one
                // stack, and none of them may be empty.
                kategorie.setRecipe(bau, rezept, null);
                for (IRecipeSlotBuilder feld : bau.getSlots()) {
                    assertTrue(!feld.getStacks().isEmpty() && feld.getStacks().stream().noneMatch(ItemStack::isEmpty), rezept.toString());
                }
            }
        }
        // Counts are compared in category order, so the categories must come as Kessel, Mörser,
        // Verwandlung, Infusion, each holding all of its recipes.
        assertEquals(List.of(KesselRezepte.alle().size(), MoerserRezepte.alle().size(), Verwandlung.alle().size(), Infusion.alle().size()), anzahlen);
    }

    /** EMI bekommt dieselben vier Kategorien mit Werkbank, jedes Rezept mit eigener Kennung, echten Zutaten und Ergebnis. */
    @Test
    void emiZeigtAlleRezepte() {
        EmiRegistry emi = new EmiRegistry();
        new FyrEmi().register(emi);
        // EMI must get the same four categories, in the same order as JEI.
        assertEquals(List.of(FyrEmi.KESSEL, FyrEmi.MOERSER, FyrEmi.VERWANDLUNG, FyrEmi.INFUSION), emi.getCategories());
        emi.getCategories().forEach(k -> assertEquals(1, emi.getWorkstations(k).size()));
        // The total recipe count must equal the sum of the four recipe sources.
        assertEquals(KesselRezepte.alle().size() + MoerserRezepte.alle().size() + Verwandlung.alle().size() + Infusion.alle().size(), emi.getRecipes().size());
        Set<ResourceLocation> kennungen = new HashSet<>();
        for (EmiRecipe rezept : emi.getRecipes()) {
            // HashSet.add returns false for a repeated value, so a duplicate recipe id fails here.
            assertTrue(kennungen.add(rezept.getId()), String.valueOf(rezept.getId()));
            assertFalse(rezept.getInputs().isEmpty() || rezept.getOutputs().isEmpty(), String.valueOf(rezept.getId()));
            for (EmiIngredient zutat : rezept.getInputs()) {
                // Every stack an ingredient can display must be a real, non-empty item.
                assertTrue(zutat.getEmiStacks().stream().noneMatch(s -> s.getItemStack().isEmpty()), String.valueOf(rezept.getId()));
            }
        }
    }

    /** Jedes GeckoLib-Wesen meldet seine Animationssteuerung an. */
    @Test
    void geckolibWesenHabenIhreSteuerung() {
        int geo = 0;
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> art : FyrMod.ENTITIES.getEntries()) {
            // Only entity types whose instances are GeckoLib animatables are counted.
            if (art.get().create(Pruefstand.welt()) instanceof GeoAnimatable wesen) {
                geo++;
                // Building an AnimatableManager makes the entity register its controllers, so an
                // empty list means it added none.
                assertFalse(new AnimatableManager<>(wesen).getAnimationControllers().isEmpty(), art.getId().toString());
                assertTrue(wesen.getAnimatableInstanceCache() != null, art.getId().toString());
            }
        }
        // Exactly 14 entity types must be GeckoLib animatables.
        assertEquals(14, geo);
    }

    /** NeoForge fände die Spieltests: Halter für "fyr" in der Moddatei, 429 öffentliche statische Tests auf leer/weit, jeder Name einmal. */
    @Test
    void dieSpieltestsWerdenGefunden() throws Exception {
        // The game test holder's namespace must equal the mod id from @Mod.
        assertEquals(FyrMod.class.getAnnotation(Mod.class).value(), FyrGameTests.class.getAnnotation(GameTestHolder.class).value());
        // The root of FyrGameTests' code source must hold the mod file, so the tests are found
        // inside the mod itself.
        Path wurzel = Path.of(FyrGameTests.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        assertTrue(Files.exists(wurzel.resolve("META-INF/neoforge.mods.toml")));
        Set<String> namen = new HashSet<>();
        Set<String> schablonen = new HashSet<>();
        for (Method m : FyrGameTests.class.getDeclaredMethods()) {
            if (m.getAnnotation(GameTest.class) == null) continue;
            // Each test must be public and static and take only a GameTestHelper.
            assertTrue(Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())
                    && List.of(m.getParameterTypes()).equals(List.of(GameTestHelper.class)), m.getName());
            // Names are compared in lower case, so two tests that differ only in case count as a
            // duplicate.
            assertTrue(namen.add(m.getName().toLowerCase()), m.getName());
            schablonen.add(m.getAnnotation(GameTest.class).template());
        }
        // There must be 429 distinct names, and together the tests use exactly the templates leer
        // and weit.
        assertEquals(429, namen.size());
        assertEquals(Set.of("leer", "weit"), schablonen);
    }

    /** Die Mixin-Konfiguration der Moddatei nennt genau die drei Mixins, jedes trägt @Mixin, und der Start wendet sie an. */
    @Test
    void mixinsSindGelistetUndAngewandt() throws Exception {
        String toml = new String(StartTest.class.getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        // The mod file's mixins entry must point at fyr.mixins.json, with the line break shown in
        // the string.
        assertTrue(toml.contains("[[mixins]]\nconfig = \"fyr.mixins.json\""), toml);
        JsonObject konfig = json("/fyr.mixins.json");
        List<String> gelistet = new ArrayList<>();
        for (var name : konfig.getAsJsonArray("mixins")) {
            // The full class name is the config's package plus each listed name.
            String klasse = konfig.get("package").getAsString() + "." + name.getAsString();
            gelistet.add(klasse);
            // The class file's bytes are decoded as ISO-8859-1, which maps each byte to one char.
            // This keeps the ASCII descriptor of @Mixin intact for contains.
            byte[] code = StartTest.class.getResourceAsStream("/" + klasse.replace('.', '/') + ".class").readAllBytes();
            assertTrue(new String(code, StandardCharsets.ISO_8859_1).contains("Lorg/spongepowered/asm/mixin/Mixin;"), klasse);
        }
        // The list must name exactly these three classes, in this order.
        assertEquals(List.of(AngelhakenAccessor.class.getName(), PlayerSchulterAccessor.class.getName(), "com.norvifen.mixin.PlayerSchulterMixin"), gelistet);
        // Accessor interfaces only appear on Player and FishingHook once their mixins are applied,
        // so these checks show the start applied them.
        assertTrue(PlayerSchulterAccessor.class.isAssignableFrom(Player.class));
        assertTrue(AngelhakenAccessor.class.isAssignableFrom(FishingHook.class));
    }
}
