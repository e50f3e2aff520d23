// Plain stand-in for Minecraft's ClientLevel, which can't be had here: only what Fyr uses. A plain level on the client side; the start's one shows the server level's blocks and entities, with the client's own player as its LocalPlayer.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    /** The server's level that this one shows, as the one process holds both sides; null for a level of its own. */
    @Nullable private final Level server;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
        this.server = null;
    }

    /** The client side of the server's level: its blocks, block entities and entities are the server level's. */
    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.server = server;
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server != null ? server.getBlockState(pos) : super.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return server != null ? server.setBlock(pos, state, flags) : super.setBlock(pos, state, flags);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server != null ? server.getBlockEntity(pos) : super.getBlockEntity(pos);
    }

    @Nullable
    @Override
    public Entity getEntity(int id) {
        return server != null ? server.getEntity(id) : super.getEntity(id);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        if (server == null) return super.getEntities(except, box, filter);
        return server.getEntities((Entity) null, box, e -> true).stream().map(ClientLevel::seen)
                .filter(e -> e != except && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    @Override
    public List<? extends Player> players() {
        return server != null ? server.players().stream().map(p -> (Player) seen(p)).toList() : super.players();
    }

    /** As the game's: a sound that the client's own player makes is heard at once, through the sound manager. */
    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (player == Minecraft.getInstance().player) Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound, volume, pitch));
    }

    /** An entity of the server's level as the client sees it: the client's own player is its LocalPlayer, not the server's. */
    private static Entity seen(Entity entity) {
        LocalPlayer self = Minecraft.getInstance().player;
        return self != null && entity instanceof ServerPlayer && entity.getUUID().equals(self.getUUID()) ? self : entity;
    }
}
