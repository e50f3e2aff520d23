// Plain stand-in for Minecraft's GameTestHelper, which can't be had here: only what Fyr uses. Block and entity calls act on the level; ticking the test needs the real game.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final AABB bounds;
    private boolean succeeded;

    /**
     * Unlike Minecraft, whose helper is built from the running test's info, this one takes a
     * level, an origin and bounds, with no running test behind it.
     */
    public GameTestHelper(ServerLevel level, BlockPos origin, AABB bounds) {
        this.level = level;
        this.origin = origin;
        this.bounds = bounds;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public AABB getBounds() {
        return bounds;
    }

    public BlockPos absolutePos(BlockPos pos) {
        return pos.offset(origin.getX(), origin.getY(), origin.getZ());
    }

    public Vec3 absoluteVec(Vec3 pos) {
        return pos.add(origin.getX(), origin.getY(), origin.getZ());
    }

    public void setBlock(BlockPos pos, Block block) {
        setBlock(pos, block.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        level.setBlock(absolutePos(pos), state, 3);
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(absolutePos(pos));
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends BlockEntity> T getBlockEntity(BlockPos pos) {
        return (T) level.getBlockEntity(absolutePos(pos));
    }

    public void destroyBlock(BlockPos pos) {
        level.destroyBlock(absolutePos(pos), true, null);
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        BlockPos abs = absolutePos(pos);
        return spawnAbsolute(type, abs.getX() + 0.5, abs.getY(), abs.getZ() + 0.5);
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 pos) {
        Vec3 abs = absoluteVec(pos);
        return spawnAbsolute(type, abs.x, abs.y, abs.z);
    }

    public <E extends Entity> E spawn(EntityType<E> type, int x, int y, int z) {
        return spawn(type, new BlockPos(x, y, z));
    }

    public <E extends Entity> E spawn(EntityType<E> type, float x, float y, float z) {
        return spawn(type, new Vec3(x, y, z));
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, BlockPos pos) {
        E mob = spawn(type, pos);
        // Here the mob only gets its no-AI flag, unlike Minecraft, which strips its free will
        // through the mob's own method.
        mob.setNoAi(true);
        return mob;
    }

    /**
     * Unlike Minecraft, a mob spawned here is not marked as persistence-required.
     */
    private <E extends Entity> E spawnAbsolute(EntityType<E> type, double x, double y, double z) {
        E entity = type.create(level);
        if (entity == null) throw new GameTestAssertException("Can't create " + type);
        entity.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        if (!getBlockState(pos).is(block)) throw new GameTestAssertException("Expected " + block + " at " + pos);
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw new GameTestAssertException("Did not expect " + block + " at " + pos);
    }

    public void assertItemEntityPresent(Item item, BlockPos pos, double range) {
        if (itemEntities(item, pos, range).isEmpty()) {
            throw new GameTestAssertException("Expected " + item + " item at " + pos);
        }
    }

    public void assertItemEntityCountIs(Item item, BlockPos pos, double range, int count) {
        int found = 0;
        for (ItemEntity entity : itemEntities(item, pos, range)) found += entity.getItem().getCount();
        if (found != count) {
            throw new GameTestAssertException("Expected " + count + " " + item + " items at " + pos + ", found " + found);
        }
    }

    private List<ItemEntity> itemEntities(Item item, BlockPos pos, double range) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(absolutePos(pos)).inflate(range),
                entity -> entity.getItem().is(item));
    }

    /** A player that is not added to the level, with the abilities of the given game mode. */
    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(level, absolutePos(BlockPos.ZERO), 0.0F,
                new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }
        };
        player.getAbilities().instabuild = gameType == GameType.CREATIVE;
        return player;
    }

    /** A creative server player placed in the level at the test's origin. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level,
                new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(GameType.CREATIVE);
        player.moveTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(player);
        return player;
    }

    /** Ticking the test needs the real game: the stand-in runs no delayed or per-tick work. */
    public void runAfterDelay(long ticks, Runnable action) {
    }

    public void onEachTick(Runnable action) {
    }

    /**
     * The condition is never run here, so a test that waits on it never passes, unlike Minecraft,
     * which checks it each tick.
     */
    public void succeedWhen(Runnable condition) {
    }

    public GameTestSequence startSequence() {
        return new GameTestSequence();
    }

    public void succeed() {
        // Here succeed only sets a field that nothing in this class reads; in Minecraft it ends
        // the test as passed.
        succeeded = true;
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }
}
