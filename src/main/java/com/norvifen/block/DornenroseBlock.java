/*
 * Implements a plant block whose block entity remembers the first living creature it manages to
 * hurt. On the server, entityInside pricks any living entity inside the block with cactus damage,
 * but only while no trace is held, and records that creature's UUID and name. Using the SPURNADEL
 * item on the rose copies the trace into the stack through SpurnadelItem.bindeSpur and then clears
 * it, so the next creature can be recorded.
 */
package com.norvifen.block;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.DornenroseBlockEntity;
import com.norvifen.item.SpurnadelItem;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Die Dornenrose sticht Lebewesen, die in sie hineingeraten, und merkt sich
 * das erste davon. Mit der Spurnadel laesst sich diese Spur aufnehmen.
 */
public class DornenroseBlock extends VergessenePflanzeBlock implements EntityBlock {

    public static final MapCodec<DornenroseBlock> CODEC = simpleCodec(DornenroseBlock::new);

    public DornenroseBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DornenroseBlockEntity(pos, state);
    }

    @Nullable
    private static DornenroseBlockEntity rose(Level level, BlockPos pos) {
        // Returns null when there is no DornenroseBlockEntity at pos, and both callers check for
        // that before use.
        return level.getBlockEntity(pos) instanceof DornenroseBlockEntity be ? be : null;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity wesen) {
        // Items, arrows and other non-living entities are ignored, and the client does nothing.
        if (level.isClientSide || !(wesen instanceof LivingEntity lebend)) return;
        DornenroseBlockEntity be = rose(level, pos);
        // While a trace is held the rose deals no damage at all, so only one creature is recorded
        // until vergiss clears it.
        if (be == null || be.hatSpur()) return;
        // Der Dorn sticht, und die Rose merkt sich, wen er getroffen hat.
        if (lebend.hurt(level.damageSources().cactus(), 1.0F)) {
            // The name is stored as a plain string taken at the moment of the prick.
            be.merke(lebend.getUUID(), lebend.getName().getString());
            level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES,
                    SoundSource.BLOCKS, 0.6F, 0.8F);
        }
    }

    /** Die Spurnadel nimmt die Spur der Rose auf; die Rose vergisst sie dabei. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player spieler, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to the default interaction.
        if (!stack.is(FyrMod.SPURNADEL.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        DornenroseBlockEntity be = rose(level, pos);
        // An empty rose only gets a message on the server; sidedSuccess gives SUCCESS on the
        // client and CONSUME on the server.
        if (be == null || !be.hatSpur()) {
            if (spieler instanceof ServerPlayer sp)
                sp.displayClientMessage(Component.translatable("fyr.dornenrose.leer"), true);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (level instanceof ServerLevel && spieler instanceof ServerPlayer sp) {
            // The trace is bound and its name shown before vergiss, because vergiss clears the
            // values that spur and spurName return.
            SpurnadelItem.bindeSpur(stack, be.spur(), be.spurName());
            sp.displayClientMessage(Component.translatable("fyr.dornenrose.spur_genommen", be.spurName()), true);
            be.vergiss();
            level.playSound(null, pos, SoundEvents.AMETHYST_CLUSTER_HIT, SoundSource.PLAYERS, 0.7F, 1.6F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
