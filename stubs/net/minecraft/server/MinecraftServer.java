// Plain stand-in for Minecraft's MinecraftServer, which can't be had here: only what Fyr uses.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.slf4j.Logger;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

/**
 * The server: keeps its levels (overworld, nether, end, one for each data/<ns>/dimension file) by key, its players,
 * commands, registries, the data files of the classpath and what is read from them (advancements, loot tables,
 * recipes, structures). The tick count is a counter.
 */
public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final RegistryAccess.Frozen registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
    private final ResourceManager resourceManager = new ClasspathResourceManager(PackType.SERVER_DATA);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<TickTask> pendingTasks = new ArrayDeque<>();
    private int tickCount;
    private Difficulty difficulty = Difficulty.NORMAL;

    public MinecraftServer() {
        advancements.onResourceManagerReload(resourceManager);
        // The game's built-in data pack brings the vanilla enchantments: those Fyr names, as plain entries.
        Registry<Enchantment> enchantments = registryAccess.registryOrThrow(Registries.ENCHANTMENT);
        for (ResourceKey<Enchantment> key : List.of(Enchantments.FEATHER_FALLING, Enchantments.LOOTING, Enchantments.MENDING,
                Enchantments.PROTECTION, Enchantments.SHARPNESS, Enchantments.UNBREAKING)) {
            if (!enchantments.containsKey(key)) Registry.register(enchantments, key, new Enchantment());
        }
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        // The data packs' loot tables, recipes and structures, and a level for each dimension file.
        ReloadableServerRegistries.loadLootTables(registryAccess, resourceManager);
        recipeManager.onResourceManagerReload(resourceManager);
        loadStructures();
        loadConfiguredFeatures();
        dataFiles("dimension").keySet().forEach(id -> {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            levels.putIfAbsent(key, new ServerLevel(this, key));
        });
    }

    /** The data packs' data/<ns>/<folder>/**.json, by <ns>:<path without folder and .json>, in the packs' order. */
    private Map<ResourceLocation, JsonElement> dataFiles(String folder) {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(resourceManager, folder, new Gson(), files);
        return files;
    }

    /** data/<ns>/worldgen/structure/*.json: through the codec of the registered structure type, else a plain structure. */
    private void loadStructures() {
        Registry<Structure> structures = registryAccess.registryOrThrow(Registries.STRUCTURE);
        dataFiles("worldgen/structure").forEach((id, file) -> {
            if (structures.containsKey(id)) return;
            Structure structure = null;
            JsonObject json = file.getAsJsonObject();
            StructureType<?> type = json.has("type") ? BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(json.get("type").getAsString())) : null;
            if (type != null) {
                Map<String, JsonElement> fields = new LinkedHashMap<>();
                json.entrySet().forEach(e -> fields.put(e.getKey(), e.getValue()));
                structure = type.codec().decode(JsonOps.INSTANCE, fields).result().orElse(null);
            }
            if (structure == null) structure = new Structure(new Structure.StructureSettings(null)) {
            };
            Registry.register(structures, ResourceKey.create(Registries.STRUCTURE, id), structure);
        });
    }

    /** data/<ns>/worldgen/configured_feature/*.json: the registered feature of its type with the config its codec reads. */
    private void loadConfiguredFeatures() {
        Registry<ConfiguredFeature<?, ?>> configured = registryAccess.registryOrThrow(Registries.CONFIGURED_FEATURE);
        dataFiles("worldgen/configured_feature").forEach((id, file) -> {
            if (configured.containsKey(id)) return;
            JsonObject json = file.getAsJsonObject();
            Feature<?> feature = BuiltInRegistries.FEATURE.get(ResourceLocation.parse(json.get("type").getAsString()));
            if (feature != null) feature.configured(json.get("config"))
                    .ifPresent(c -> Registry.register(configured, ResourceKey.create(Registries.CONFIGURED_FEATURE, id), c));
        });
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** The level an operator gets, as the game's default. */
    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    /** The profile's permission level: its operator level, else 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public java.util.Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        this.difficulty = difficulty;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One tick: the server's tick events around its levels' ticks and its players' ticks, each between its tick events. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        for (ServerPlayer player : List.copyOf(getPlayerList().getPlayers())) {
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(player)).isCanceled()) continue;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        // The tasks told to the server run between its ticks, in the order they were told.
        for (TickTask task; (task = pendingTasks.poll()) != null; ) task.run();
    }

    /** Queues the task for the time between this tick and the next. */
    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    /** Runs the task at once (there is only the one thread here). */
    public void execute(Runnable task) {
        task.run();
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), 4, this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        LOGGER.info(message.getString());
    }
}
