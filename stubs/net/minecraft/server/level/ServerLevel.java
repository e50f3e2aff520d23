// Plain stand-in for Minecraft's ServerLevel, which can't be had here: only what Fyr uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager(this);
    private final PoiManager poiManager = new PoiManager(this);

    /** The game's default randomTickSpeed: random positions per section and tick. */
    private static final int RANDOM_TICK_SPEED = 3;

    private final List<ScheduledTick> blockTicks = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    /**
     * One tick as the server runs it: time moves on, the block ticks that are due run, three random positions of
     * each 16×16×16 section that holds blocks get a random tick where the block asks for them, each entity but
     * the players (the server ticks those) ticks, and then the block entities.
     */
    @Override
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick t : blockTicks) if (t.due() <= getGameTime()) due.add(t);
        blockTicks.removeAll(due);
        due.sort(Comparator.comparingLong(ScheduledTick::due));
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        for (BlockPos section : sectionsWithBlocks()) {
            // Fixed at three, where the game reads the randomTickSpeed game rule each tick, so
            // changing that rule has no effect here.
            for (int i = 0; i < RANDOM_TICK_SPEED; i++) {
                BlockPos pos = section.offset(random.nextInt(16), random.nextInt(16), random.nextInt(16));
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
            }
        }
        if (isRaining()) tickPrecipitation();
        for (Entity e : allEntities()) {
            if (e instanceof Player || e.isRemoved() || e.level() != this) continue;
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        tickBlockEntities();
    }

    /**
     * While it rains, each chunk that holds blocks has a one-in-sixteen chance to pick a random column; the highest
     * block of that column and the block below it get the rain. The stand-in's biomes all rain.
     */
    private void tickPrecipitation() {
        Map<ChunkPos, int[]> heights = new HashMap<>();
        for (BlockPos section : sectionsWithBlocks()) {
            int[] span = heights.computeIfAbsent(new ChunkPos(section), c -> new int[] {section.getY(), section.getY()});
            span[0] = Math.min(span[0], section.getY());
            span[1] = Math.max(span[1], section.getY());
        }
        heights.forEach((chunk, span) -> {
            if (random.nextInt(16) != 0) return;
            BlockPos top = new BlockPos(chunk.getMinBlockX() + random.nextInt(16), span[1] + 15, chunk.getMinBlockZ() + random.nextInt(16));
            while (top.getY() >= span[0] && getBlockState(top).isAir()) top = top.below();
            if (top.getY() < span[0]) return;
            for (BlockPos pos : List.of(top, top.below())) {
                BlockState state = getBlockState(pos);
                state.getBlock().handlePrecipitation(state, this, pos, Biome.Precipitation.RAIN);
            }
        });
    }

    /** Keeps the tick until it is due; one per position and block, as the game does. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.immutable();
        for (ScheduledTick t : blockTicks) if (t.pos().equals(at) && t.block() == block) return;
        blockTicks.add(new ScheduledTick(at, block, getGameTime() + delay));
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server != null ? server.registryAccess() : null;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server != null ? server.getRecipeManager() : null;
    }

    @Override
    public StructureTemplateManager getStructureManager() {
        return server != null ? server.getStructureManager() : null;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    /**
     * Built from the difficulty alone; the game's version also weighs the day time, how long the
     * chunk has been inhabited and the moon's phase.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty());
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /**
     * The clear and weather times are ignored; the game stores them as how long clear weather,
     * rain and thunder last.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setRaining(raining);
        setThundering(thundering);
    }

    /**
     * Does nothing, where the game recomputes the level's sky darkness from time and weather.
     */
    public void updateSkyBrightness() {
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof ServerPlayer p) out.add(p);
        }
        return out;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity e : allEntities()) {
            if (id.equals(e.getUUID())) return e;
        }
        return null;
    }

    public LevelEntityGetter<Entity> getEntities() {
        return this::allEntities;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.tryCast(e);
            if (t != null && filter.test(t)) out.add(t);
        }
        return out;
    }

    /**
     * Sends no particles and reports none (0 here, false below); the game sends them to the
     * players in range and returns how many it reached or whether it reached the player.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                          double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                              double x, double y, double z, int count,
                                                              double dx, double dy, double dz, double speed) {
        return false;
    }
}
