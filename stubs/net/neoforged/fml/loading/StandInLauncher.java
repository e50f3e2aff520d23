// Stand-in for NeoForge's loader (FML), which can't be had here: it does the host's part, starts Fyr once per JVM and runs typed commands.
package net.neoforged.fml.loading;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.TextureAtlasStitchedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.ModifyRegistriesEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Starts the mods found on the classpath (META-INF/neoforge.mods.toml) as NeoForge would: mod bus, @Mod classes,
 * @EventBusSubscriber classes, registry, setup and server events, one server with one player; with the client flag
 * also the client events and the JEI and EMI plug-ins.
 */
public final class StandInLauncher {
    private static StandInLauncher instance;

    private final boolean client;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<String> summary = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer player;
    private List<PayloadRegistrar> payloadRegistrars = List.of();

    private StandInLauncher(boolean client) {
        this.client = client;
    }

    /** `--client` also starts the client side. Then each line of standard input runs as a command of the player. */
    public static void main(String[] args) throws IOException {
        if (!(StandInLauncher.class.getClassLoader() instanceof StandInMixinLoader)) {
            // The game's and the mods' classes come through the loader that applies the mixins: the start runs again there.
            StandInMixinLoader loader = new StandInMixinLoader(StandInLauncher.class.getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            try {
                Class.forName(StandInLauncher.class.getName(), true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        StandInLauncher fyr = start(Arrays.asList(args).contains("--client"));
        fyr.summary.forEach(System.out::println);
        System.out.println("Commands run as " + fyr.player.getGameProfile().getName() + ", one per line (e.g. /fyr stand); end of input stops.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            String answer = fyr.runCommand(line.strip());
            System.out.println("> " + line.strip());
            System.out.println(answer.isEmpty() ? "(no answer)" : answer.stripTrailing());
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(fyr.server));
    }

    /** Starts once per JVM (registries are static); later calls give the same start, whatever their flag. */
    public static synchronized StandInLauncher start(boolean client) {
        if (instance == null) {
            // The bus logs through log4j-api: its own simple console logger, as nothing else is here.
            System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            StandInLauncher launcher = new StandInLauncher(client);
            try {
                launcher.run();
            } catch (IOException e) {
                throw new IllegalStateException("Start failed", e);
            }
            instance = launcher;
        }
        return instance;
    }

    public IEventBus getModBus() {
        return modBus;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return server.overworld();
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isClient() {
        return client;
    }

    /** The payload registrars the mods filled on start, with each payload's codec and handler. */
    public List<PayloadRegistrar> getPayloadRegistrars() {
        return payloadRegistrars;
    }

    /** What was printed on start: the counts of what got registered. */
    public List<String> getSummary() {
        return summary;
    }

    /** Runs a typed command as the player (an operator here) and gives back what it sent, one message a line. */
    public String runCommand(String command) {
        StringBuilder answer = new StringBuilder();
        CommandSource output = message -> answer.append(message.getString()).append('\n');
        CommandSourceStack source = new CommandSourceStack(output, player.serverLevel(), 4, server, player);
        try {
            server.getCommands().performPrefixedCommand(source, command);
        } catch (RuntimeException e) {
            answer.append("Error running the command: ").append(e).append('\n');
        }
        return answer.toString();
    }

    private void run() throws IOException {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        FMLEnvironment.dist = dist;
        bootstrap();
        List<Class<?>> found = scanModFiles();

        // Mod construction: the @Mod classes of this dist, then the @EventBusSubscriber classes of this dist.
        for (Class<?> c : found) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && List.of(mod.dist()).contains(dist)) construct(c, mod.value(), dist);
        }
        for (Class<?> c : found) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(dist)) subscribe(c, subscriber.bus());
        }

        // Registries: BLOCK first, then ITEM, then the rest; every DeferredRegister creates its entries here.
        modBus.post(new ModifyRegistriesEvent());
        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (!registries.contains(registry)) registries.add(registry);
        for (Registry<?> registry : registries) modBus.post(new RegisterEvent(registry.key(), registry));

        modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));
        if (client) registerClient();
        // Of FML's lifecycle events, only common and client setup are posted here. The
        // construction, inter-mod and load-complete events never fire, and setup runs on this one
        // thread rather than once per mod in parallel.
        modBus.post(new FMLCommonSetupEvent());
        // Only creation is posted. NeoForge's EntityAttributeModificationEvent, which adds
        // attributes to existing types, is not.
        modBus.post(new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);
        RegisterSpawnPlacementsEvent placements = modBus.post(new RegisterSpawnPlacementsEvent());
        placements.getPlacements().forEach(StandInLauncher::placeSpawns);
        RegisterPayloadHandlersEvent payloads = modBus.post(new RegisterPayloadHandlersEvent());
        payloadRegistrars = payloads.getRegistrars();
        if (client) {
            modBus.post(new FMLClientSetupEvent());
            reloadClient();
        }

        // The server: data reload (tags, advancements, the mods' reload listeners), commands, one player logging in.
        server = new MinecraftServer();
        ResourceManager data = server.getResourceManager();
        int tags = 0;
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) tags += bindTags((MappedRegistry<?>) registry, data);
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        // Each listener's onResourceManagerReload runs at once, in order, on this thread. The game
        // instead runs reload with a preparation barrier and executors, preparing off the main
        // thread before applying.
        for (PreparableReloadListener listener : reload.getListeners()) listener.onResourceManagerReload(data);
        RegisterCommandsEvent commands = NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));

        ServerLevel level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Spieler".getBytes(StandardCharsets.UTF_8)), "Spieler"));
        player.moveTo(0.5, 64.0, 0.5);
        player.connection = new ServerGamePacketListenerImpl(server, player);
        server.getPlayerList().getPlayers().add(player);
        // The single-player host is an operator.
        server.getPlayerList().op(player.getGameProfile());
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        if (client) joinClient(level);

        String ns = containers.keySet().stream().findFirst().orElse("minecraft");
        summary.add(0, String.format("%s started (%s): %d blocks, %d items, %d entities, %d block entities, %d effects, %d menus, %d payloads",
                String.join(", ", containers.keySet()), client ? "client and server" : "server", count(BuiltInRegistries.BLOCK, ns),
                count(BuiltInRegistries.ITEM, ns), count(BuiltInRegistries.ENTITY_TYPE, ns), count(BuiltInRegistries.BLOCK_ENTITY_TYPE, ns),
                count(BuiltInRegistries.MOB_EFFECT, ns), count(BuiltInRegistries.MENU, ns),
                payloads.getRegistrars().stream().mapToInt(r -> r.getRegistrations().size()).sum()));
        List<String> commandNames = new ArrayList<>();
        int forms = 0;
        for (CommandNode<CommandSourceStack> node : commands.getDispatcher().getRoot().getChildren()) {
            commandNames.add("/" + node.getName());
            forms += executables(node);
        }
        summary.add(1, String.format("Data: %d cauldron recipes, %d mortar recipes, %d advancements, %d tags, %d reload listeners; "
                        + "commands: %s (%d forms); level %s, player %s",
                com.norvifen.kessel.KesselRezepte.alle().size(), com.norvifen.moerser.MoerserRezepte.alle().size(),
                server.getAdvancements().getAllAdvancements().size(), tags, reload.getListeners().size(),
                String.join(" ", commandNames), forms, level.dimension().location(), player.getGameProfile().getName()));
        if (client) recipeViewers();
    }

    /** The game's own entries come first, as its bootstrap does. */
    private static void bootstrap() {
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        for (Class<?> holder : List.of(net.minecraft.world.level.material.Fluids.class, net.minecraft.world.level.block.Blocks.class,
                net.minecraft.world.item.Items.class, EntityType.class, net.minecraft.world.effect.MobEffects.class,
                net.minecraft.sounds.SoundEvents.class, net.minecraft.core.particles.ParticleTypes.class,
                net.minecraft.world.entity.ai.attributes.Attributes.class, net.minecraft.world.level.block.entity.BlockEntityType.class,
                net.minecraft.world.inventory.MenuType.class, net.minecraft.core.component.DataComponents.class,
                net.minecraft.world.item.crafting.RecipeType.class, net.minecraft.world.item.crafting.RecipeSerializer.class)) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void construct(Class<?> modClass, String modId, Dist dist) {
        ModContainer container = containers.computeIfAbsent(modId, id -> new ModContainer(id, modBus));
        try {
            // Takes the first declared constructor, of any access, and passes null for any
            // parameter type other than IEventBus, ModContainer and Dist. NeoForge instead wants
            // exactly one public constructor and rejects other parameter types.
            Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = constructor.getParameterTypes()[i];
                args[i] = type == IEventBus.class ? modBus : type == ModContainer.class ? container : type == Dist.class ? dist : null;
            }
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** The class is initialised (its static registrations run now); its static @SubscribeEvent methods go to the bus that its annotation names. */
    @SuppressWarnings("unchecked")
    private void subscribe(Class<?> subscriber, EventBusSubscriber.Bus target) {
        try {
            Class.forName(subscriber.getName(), true, subscriber.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                throw new IllegalStateException("@SubscribeEvent method of an @EventBusSubscriber must be static with one event: " + method);
            }
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = target == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw rethrow(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            };
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, listener);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException r) return r;
        if (cause instanceof Error e) throw e;
        return new IllegalStateException(cause);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void placeSpawns(EntityType<?> type, RegisterSpawnPlacementsEvent.Placement<?> placement) {
        SpawnPlacements.register((EntityType) type, placement.placementType(), placement.heightmap(), (SpawnPlacements.SpawnPredicate) placement.predicate());
    }

    /** The client's registration events, as the client posts them while the mods load. */
    private void registerClient() {
        int keys = modBus.post(new RegisterKeyMappingsEvent()).getKeyMappings().size();
        int screens = modBus.post(new RegisterMenuScreensEvent()).getScreens().size();
        int guiLayers = modBus.post(new RegisterGuiLayersEvent()).getLayers().size();
        int decorated = modBus.post(new RegisterItemDecorationsEvent()).getDecorators().size();
        int colors = modBus.post(new RegisterColorHandlersEvent.Block()).getColors().size();
        int particles = modBus.post(new RegisterParticleProvidersEvent()).getSpriteSets().size();
        // The client's pack repository offers the mods' built-in packs, by the id "mod/<pack location>".
        List<AddPackFindersEvent.BuiltInPack> builtIn = modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES)).getPacks();
        Minecraft.getInstance().getResourcePackRepository().addPackFinder(
                onLoad -> builtIn.forEach(pack -> onLoad.accept(new net.minecraft.server.packs.repository.Pack("mod/" + pack.location()))));
        int packs = builtIn.size();
        summary.add(String.format("Client: %d menu screens, %d key mappings, %d GUI layers, %d decorated items, %d block colors, "
                + "%d particle providers, %d resource packs", screens, keys, guiLayers, decorated, colors, particles, packs));
    }

    /** The client's resource reload: its reload listeners, models, layer definitions, and every renderer built once. */
    private void reloadClient() {
        Minecraft minecraft = Minecraft.getInstance();
        List<PreparableReloadListener> listeners = modBus.post(new RegisterClientReloadListenersEvent()).getListeners();
        for (PreparableReloadListener listener : listeners) listener.onResourceManagerReload(minecraft.getResourceManager());
        int models = modBus.post(new ModelEvent.RegisterAdditional()).getModels().size();
        modBus.post(new ModelEvent.ModifyBakingResult(new LinkedHashMap<>()));
        modBus.post(new ModelEvent.BakingCompleted());
        modBus.post(new TextureAtlasStitchedEvent(new TextureAtlas(InventoryMenu.BLOCK_ATLAS)));

        EntityModelSet modelSet = minecraft.getEntityModels();
        EntityRenderersEvent.RegisterLayerDefinitions layers = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        layers.getLayerDefinitions().forEach((location, definition) -> modelSet.register(location, definition.get()));
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRendererProvider.Context entityContext = new EntityRendererProvider.Context(modelSet);
        BlockEntityRendererProvider.Context blockEntityContext = new BlockEntityRendererProvider.Context(modelSet);
        renderers.getEntityRenderers().values().forEach(provider -> provider.create(entityContext));
        renderers.getBlockEntityRenderers().values().forEach(provider -> provider.create(blockEntityContext));
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new LinkedHashMap<>();
        skins.put(PlayerSkin.Model.WIDE, new PlayerRenderer(entityContext, false));
        skins.put(PlayerSkin.Model.SLIM, new PlayerRenderer(entityContext, true));
        modBus.post(new EntityRenderersEvent.AddLayers(skins, modelSet));
        summary.add(String.format("Client: %d entity renderers and %d block entity renderers built, %d layer definitions, "
                        + "%d extra models, %d client reload listeners", renderers.getEntityRenderers().size(),
                renderers.getBlockEntityRenderers().size(), layers.getLayerDefinitions().size(), models, listeners.size()));
    }

    /** The client side of the started player, as a single-player client has it after joining: the level as a ClientLevel, the player as its LocalPlayer. */
    private void joinClient(ServerLevel level) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel(level);
        minecraft.player = new LocalPlayer(minecraft.level, player.getGameProfile());
        minecraft.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /** JEI and EMI find their plug-ins by annotation, build each and call it. */
    private void recipeViewers() throws IOException {
        for (Class<?> c : scanModFiles()) {
            if (c.isAnnotationPresent(JeiPlugin.class)) {
                IModPlugin plugin = (IModPlugin) newInstance(c);
                IRecipeCategoryRegistration categories = new IRecipeCategoryRegistration();
                IRecipeRegistration recipes = new IRecipeRegistration();
                // Only these three hooks run, in this order. JEI also calls a plug-in's other
                // hooks, such as item subtypes, GUI handlers and onRuntimeAvailable.
                plugin.registerCategories(categories);
                plugin.registerRecipes(recipes);
                plugin.registerRecipeCatalysts(new IRecipeCatalystRegistration());
                List<String> parts = new ArrayList<>();
                for (IRecipeCategory<?> category : categories.getCategories()) {
                    parts.add(category.getRecipeType().getUid() + " " + recipes.getRecipes(category.getRecipeType()).size());
                }
                summary.add("JEI " + plugin.getPluginUid() + ": " + String.join(", ", parts));
            }
            if (c.isAnnotationPresent(EmiEntrypoint.class)) {
                EmiRegistry registry = new EmiRegistry();
                ((EmiPlugin) newInstance(c)).register(registry);
                List<String> parts = new ArrayList<>();
                for (EmiRecipeCategory category : registry.getCategories()) {
                    parts.add(category.getId() + " " + registry.getRecipes().stream().filter(r -> r.getCategory() == category).count());
                }
                summary.add("EMI " + c.getSimpleName() + ": " + String.join(", ", parts));
            }
        }
    }

    private static Object newInstance(Class<?> c) {
        try {
            return c.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + c.getName(), e);
        }
    }

    /** The classes in the mod files (the roots holding META-INF/neoforge.mods.toml) that carry a loader annotation. */
    private static List<Class<?>> scanModFiles() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
                ? Thread.currentThread().getContextClassLoader() : StandInLauncher.class.getClassLoader();
        List<String> markers = Stream.of(Mod.class, EventBusSubscriber.class, JeiPlugin.class, EmiEntrypoint.class)
                .map(a -> "L" + a.getName().replace('.', '/') + ";").toList();
        Set<String> names = new LinkedHashSet<>();
        // The toml file only marks a root and its contents are never read, whereas FML takes the
        // mod list and metadata from it.
        for (URL url : java.util.Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try {
                if ("jar".equals(url.getProtocol())) {
                    try (JarFile jar = new JarFile(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()).toFile())) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            if (!entry.getName().endsWith(".class")) continue;
                            try (InputStream in = jar.getInputStream(entry)) {
                                if (marked(in.readAllBytes(), markers)) names.add(entry.getName());
                            }
                        }
                    }
                } else {
                    Path root = Path.of(url.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                            if (marked(Files.readAllBytes(file), markers)) names.add(root.relativize(file).toString().replace('\\', '/'));
                        }
                    }
                }
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("Skipped " + name + ": " + e);
            }
        }
        return classes;
    }

    private static boolean marked(byte[] classFile, List<String> markers) {
        // A class counts as marked when its bytes merely contain an annotation's type descriptor,
        // so a class that only refers to that type matches too. FML instead reads each class's
        // annotations with ASM.
        String text = new String(classFile, StandardCharsets.ISO_8859_1);
        return markers.stream().anyMatch(text::contains);
    }

    /** Binds data/<ns>/tags/<registry>/**.json into the registry: values and #tag references, "required": false entries. */
    private static <T> int bindTags(MappedRegistry<T> registry, ResourceManager data) {
        ResourceLocation registryId = registry.key().location();
        String folder = "tags/" + (registryId.getNamespace().equals("minecraft") ? "" : registryId.getNamespace() + "/") + registryId.getPath();
        Map<ResourceLocation, JsonElement> tagFiles = new LinkedHashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(data, folder, new Gson(), tagFiles);
        Map<ResourceLocation, List<JsonElement>> files = new LinkedHashMap<>();
        // Only the "values" array is read and a "replace" flag is ignored, whereas the game's tag
        // loader lets it drop entries from lower packs.
        tagFiles.forEach((tag, json) -> json.getAsJsonObject().getAsJsonArray("values")
                .forEach(value -> files.computeIfAbsent(tag, t -> new ArrayList<>()).add(value)));
        if (files.isEmpty()) return 0;
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        for (ResourceLocation tag : files.keySet()) {
            tags.put(TagKey.create(registry.key(), tag), new ArrayList<>(resolve(registry, tag, files, new HashSet<>())));
        }
        registry.bindTags(tags);
        return tags.size();
    }

    private static <T> Set<Holder<T>> resolve(MappedRegistry<T> registry, ResourceLocation tag, Map<ResourceLocation, List<JsonElement>> files,
                                              Set<ResourceLocation> seen) {
        Set<Holder<T>> holders = new LinkedHashSet<>();
        if (!seen.add(tag)) return holders;
        for (JsonElement value : files.getOrDefault(tag, List.of())) {
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) {
                holders.addAll(resolve(registry, ResourceLocation.parse(id.substring(1)), files, seen));
            } else {
                // An id the registry lacks is dropped silently, whatever its "required" flag, and
                // a # reference to an unknown or already visited tag adds nothing. The game's tag
                // loader instead fails a tag whose required entries or references cannot be
                // resolved.
                registry.getHolder(ResourceLocation.parse(id)).ifPresent(holders::add);
            }
        }
        return holders;
    }

    private static int count(Registry<?> registry, String namespace) {
        return (int) registry.keySet().stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }

    private static int executables(CommandNode<CommandSourceStack> node) {
        int n = node.getCommand() != null ? 1 : 0;
        for (CommandNode<CommandSourceStack> child : node.getChildren()) n += executables(child);
        return n;
    }
}
