package com.norvifen.daemonologie;

import com.norvifen.FyrMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundHurtAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;

import org.joml.Vector3f;

/**
 * METARIS MUTANDIS — wandelt eine Kreatur in der Mitte eines 3×3-Rings:
 * Zombie im Ring aus Moosblöcken -> Dornmaul, Creeper im Ring reifer Alraunen -> 3 Creeplinge.
 *
 * <p>Voraussetzungen: die Lehre der Wandlung und die Lehre der jeweiligen Mutation,
 * der Opferdolch in einer Hand und genug Leben für den Blutpreis. Die Ringblöcke
 * werden bei der Wandlung verbraucht.
 */
public class MetarisMutandisItem extends Item {

    /** Blutpreis: so viel Leben kostet jede Mutation. */
    public static final float BLUT = 4.0F;

    /** Dunkelroter Staub für das vergossene Blut. */
    private static final DustParticleOptions BLUTROT =
            new DustParticleOptions(new Vector3f(0.5F, 0.06F, 0.06F), 1.0F);

    public MetarisMutandisItem(Item.Properties eigenschaften) {
        super(eigenschaften);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player spieler, LivingEntity wesen,
                                                  InteractionHand hand) {
        // On the client this only reports success; the check, the blood price and the
        // transformation all run on the server.
        if (spieler.level().isClientSide) return InteractionResult.SUCCESS;
        if (spieler instanceof ServerPlayer wer && wesen.level() instanceof ServerLevel z) {
            return wandle(z, wer, wesen, stack) ? InteractionResult.CONSUME : InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Versucht die Wandlung des Wesens; true, wenn sie gelungen ist (sonst nur Rauch und eine Meldung). */
    public static boolean wandle(ServerLevel z, ServerPlayer wer, LivingEntity wesen, ItemStack stack) {
        // The checks run in a fixed order, and each failure shows a message and returns before
        // anything is paid. The player loses no health, ring blocks or item unless every check
        // passes.
        if (!FyrMod.hatErreicht(wer, MorvathEntity.Lehre.WANDLUNG.advancement())) {
            wer.displayClientMessage(Component.translatable("fyr.ritual.nicht_bekannt"), true);
            return false;
        }
        Mutation mut = Mutation.fuer(wesen);
        // This is the creature's own block, so the ring is tested in the same layer as its feet,
        // not the layer below.
        BlockPos mitte = wesen.blockPosition();
        // A known creature type whose mutation the player has not learned gets its own message.
        // This check runs before the ring is tested.
        if (mut != null && !FyrMod.hatErreicht(wer, mut.advancement())) {
            zuckt(z, wesen);   // die Mutation ist noch nicht erlernt
            wer.displayClientMessage(Component.translatable("fyr.mutandis.unbekannt"), true);
            return false;
        }
        if (mut == null || !mut.passt(z, mitte)) {
            zuckt(z, wesen);   // kein wandelbares Wesen oder der Ring stimmt nicht
            wer.displayClientMessage(Component.translatable("fyr.mutandis.zuckt"), true);
            return false;
        }
        // The dagger may be in either hand. The mutandis stack is the one that triggered this
        // interaction.
        if (!(wer.getOffhandItem().is(FyrMod.OPFERDOLCH.get()) || wer.getMainHandItem().is(FyrMod.OPFERDOLCH.get()))) {
            wer.displayClientMessage(Component.translatable("fyr.blut.kein_dolch"), true);
            return false;
        }
        // More than BLUT + 1 health is required, so at least just over 1 point remains after
        // payment. With 5.5 health, 1.5 remains; with exactly 5.0, the player is refused.
        if (wer.getHealth() <= BLUT + 1.0F) {
            wer.displayClientMessage(Component.translatable("fyr.blut.zu_wenig"), true);
            return false;
        }

        // Blut fließt, die Ringblöcke zerfallen, das Wesen wird durch das Ergebnis ersetzt
        wer.setHealth(wer.getHealth() - BLUT);
        z.getChunkSource().broadcastAndSend(wer,
                new ClientboundHurtAnimationPacket(wer));   // zeigt allen die Verletzung des Spielers
        z.sendParticles(BLUTROT, wer.getX(), wer.getY() + 0.9,
                wer.getZ(), 10, 0.2, 0.3, 0.2, 0.02);
        // The block state is read before it is removed. Reversing these two steps would produce
        // break particles for air.
        for (BlockPos r : Mutation.ringUm(mitte)) {
            z.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, r, Block.getId(z.getBlockState(r)));
            z.removeBlock(r, false);
        }
        z.sendParticles(ParticleTypes.LARGE_SMOKE, wesen.getX(), wesen.getY() + 0.8,
                wesen.getZ(), 30, 0.4, 0.5, 0.4, 0.03);
        z.sendParticles(ParticleTypes.WITCH, wesen.getX(), wesen.getY() + 0.8,
                wesen.getZ(), 20, 0.4, 0.5, 0.4, 0.05);
        z.playSound(null, mitte, SoundEvents.ZOMBIE_VILLAGER_CURE,
                SoundSource.HOSTILE, 0.8F, 0.5F);
        // The mutation is non-null here because of the check above. The result is spawned at the
        // position taken before the creature was discarded.
        wesen.discard();
        mut.ergebnis().erschaffe(z, mitte, wer);
        // Players with infinite materials keep the item.
        if (!wer.hasInfiniteMaterials()) stack.shrink(1);
        FyrMod.fluestere(wer, Component.translatable("fyr.mutandis." + mut.name()));
        return true;
    }

    private static void zuckt(ServerLevel z, LivingEntity wesen) {
        z.sendParticles(ParticleTypes.SMOKE, wesen.getX(), wesen.getY() + 0.8,
                wesen.getZ(), 6, 0.2, 0.3, 0.2, 0.01);
        z.playSound(null, wesen.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.HOSTILE, 0.6F, 0.6F);
    }
}
