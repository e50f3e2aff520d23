// Plain stand-in for Minecraft's Level, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level extends AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, Integer> sections = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private long gameTime;
    protected long dayTime;
    private boolean raining;
    private boolean thundering;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    /** There is no spawn protection or world border here, so a player may interact anywhere. */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Positions outside the build height read as plain air here; Minecraft gives void air
        // there.
        BlockState state = blocks.get(pos.immutable());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Sets the state; then, unless flag 16 says the shape is known, each of the six neighbours updates its shape
     * to the new state, and a neighbour whose shape changes is set in turn, one step less deep (air is destroyed).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Any height is accepted; Minecraft's level refuses positions outside the build height and
        // returns false.
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(at);
        else blocks.put(at, state);
        if (old.isAir() != state.isAir()) sections.merge(section(at), state.isAir() ? -1 : 1, (a, b) -> a + b == 0 ? null : a + b);
        if (old.getBlock() != state.getBlock()) {
            old.onRemove(this, at, state, false);
            removeBlockEntity(at);
        }
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(at);
            if (be == null) {
                be = eb.newBlockEntity(at, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if (!isClientSide) state.onPlace(this, at, old, false);
        // Only the known-shape bit of flags is read here: neighbours get no neighborChanged call,
        // clients no update, and light and heightmaps are untouched, where Minecraft acts on the
        // other bits.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) != 0 || recursionLeft <= 0 || getBlockState(at) != state) return true;
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = at.relative(direction);
            BlockState was = getBlockState(neighbour);
            BlockState shaped = was.updateShape(direction.getOpposite(), state, this, neighbour, at);
            if (shaped == was) continue;
            // Drops always come here; Minecraft leaves them out when flag 32, suppress drops, is
            // set.
            if (shaped.isAir()) destroyBlock(neighbour, true);
            else setBlock(neighbour, shaped, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft - 1);
        }
        return true;
    }

    private static BlockPos section(BlockPos pos) {
        return new BlockPos(pos.getX() & ~15, pos.getY() & ~15, pos.getZ() & ~15);
    }

    /** The lowest corner of each 16×16×16 section that holds blocks. */
    protected List<BlockPos> sectionsWithBlocks() {
        return List.copyOf(sections.keySet());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), entity, net.minecraft.world.item.ItemStack.EMPTY);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.immutable());
    }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        blockEntities.put(be.getBlockPos().immutable(), be);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.immutable());
        if (be != null) be.setRemoved();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Any block counts whatever the type; Minecraft's heightmap types each skip some blocks,
        // such as ones that do not block motion.
        int top = getMinBuildHeight();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top) top = p.getY() + 1;
        }
        return top;
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        // Any block above shades, even glass; Minecraft asks whether sky light at the position is
        // at full level.
        for (BlockPos p : blocks.keySet()) {
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY()) return false;
        }
        return true;
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z), c -> new LevelChunk(this, c));
    }

    public ChunkSource getChunkSource() {
        // Null here; Minecraft's level always has a chunk source.
        return null;
    }

    /**
     * Steps along the ray from block to block and gives the first block whose shape the ray meets, with the face
     * it enters by; air and fluids let it pass. A miss where it meets none.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] across = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = Mth.floor(start[axis]);
            step[axis] = (int) Math.signum(delta[axis]);
            across[axis] = step[axis] == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(delta[axis]);
            next[axis] = step[axis] == 0 ? Double.MAX_VALUE
                    : (step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis]) * across[axis];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState state = getBlockState(pos);
            FluidState fluid = state.getFluidState();
            boolean picksFluid = context.fluid().canPick(fluid);
            if (!state.isAir() && !state.liquid() || picksFluid) {
                Vec3 nearest = null;
                AABB hitBox = null;
                // Always the outline shape, whatever the block mode; Minecraft takes the
                // collision, outline or visual shape as the mode says.
                List<AABB> boxes = new ArrayList<>(state.liquid() ? List.of() : state.getShape(this, pos).toAabbs());
                if (picksFluid) boxes.add(new AABB(0, 0, 0, 1, fluid.getHeight(this, pos), 1));
                for (AABB box : boxes) {
                    Optional<Vec3> hit = box.move(pos).clip(from, to);
                    if (hit.isPresent() && (nearest == null || from.distanceToSqr(hit.get()) < from.distanceToSqr(nearest))) {
                        nearest = hit.get();
                        hitBox = box.move(pos);
                    }
                }
                if (nearest != null) return new BlockHitResult(nearest, face(hitBox, nearest, delta), pos, false);
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0) break;
            cell[axis] += step[axis];
            next[axis] += across[axis];
        }
        return BlockHitResult.miss(to, Direction.getNearest(-delta[0], -delta[1], -delta[2]), BlockPos.containing(to));
    }

    /** The face of the box that the ray, going along delta, enters by at the point hit. */
    private static Direction face(AABB box, Vec3 hit, double[] delta) {
        if (delta[0] > 0 && Math.abs(hit.x - box.minX) < 1.0E-7) return Direction.WEST;
        if (delta[0] < 0 && Math.abs(hit.x - box.maxX) < 1.0E-7) return Direction.EAST;
        if (delta[1] > 0 && Math.abs(hit.y - box.minY) < 1.0E-7) return Direction.DOWN;
        if (delta[1] < 0 && Math.abs(hit.y - box.maxY) < 1.0E-7) return Direction.UP;
        if (delta[2] > 0 && Math.abs(hit.z - box.minZ) < 1.0E-7) return Direction.NORTH;
        if (delta[2] < 0 && Math.abs(hit.z - box.maxZ) < 1.0E-7) return Direction.SOUTH;
        return Direction.getNearest(-delta[0], -delta[1], -delta[2]);
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        // A repeat of the same object gives true here; Minecraft's server level gives false when
        // an entity with the same UUID is already present.
        if (entities.contains(entity)) return true;
        // NeoForge's own step: a plain item entity whose item brings its own entity joins as that one instead.
        if (entity.getClass() == net.minecraft.world.entity.item.ItemEntity.class) {
            net.minecraft.world.item.ItemStack stack = ((net.minecraft.world.entity.item.ItemEntity) entity).getItem();
            Entity own = stack.getItem().hasCustomEntity(stack) ? stack.getItem().createEntity(this, entity, stack) : null;
            if (own != null) {
                entity.discard();
                addFreshEntity(own);
                return false;
            }
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    /** The entity leaves this level's list without being removed, as when it moves to another level. */
    public void takeOut(Entity entity) {
        if (entities.remove(entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id && !e.isRemoved()) return e;
        }
        return null;
    }

    protected List<Entity> allEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Nothing happens: no blocks break and no entity is hurt or pushed, unlike Minecraft's
        // explosion.
        return new Explosion();
    }

    // ---- effects ----

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * This and the other sound, particle, level event and block update methods here do nothing,
     * where Minecraft plays them or sends them to clients.
     */
    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    // ---- time and weather ----

    /** One tick: game and day time move on, and each block entity's ticker runs. */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        tickBlockEntities();
    }

    protected void tickTime() {
        gameTime++;
        // The stub game rule always reads true, so day time always advances.
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(be.getBlockPos());
            if (be.isRemoved() || !(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public int getMoonPhase() {
        return (int) (Math.floorMod(dayTime / 24000L, 8L));
    }

    public boolean isDay() {
        // Judged by time of day alone; Minecraft asks whether the sky darkening is under 4, which
        // rain and thunder raise, and a dimension with fixed time is never day.
        long t = Math.floorMod(dayTime, 24000L);
        return t < 13000L || t >= 23000L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    protected void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public boolean isRainingAt(BlockPos pos) {
        // Minecraft also needs the position at or above the rain heightmap and a biome where it
        // rains rather than snows.
        return raining && canSeeSky(pos);
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public Difficulty getDifficulty() {
        return getServer() != null ? getServer().getDifficulty() : Difficulty.NORMAL;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public RecipeManager getRecipeManager() {
        // Null here, as is getStructureManager below; Minecraft's server level gives a working
        // manager.
        return null;
    }

    public StructureTemplateManager getStructureManager() {
        return null;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
