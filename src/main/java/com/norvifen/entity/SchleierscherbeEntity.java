/*
 * Projectile for a thrown veil shard. When it strikes a living creature, it gives Slowness for
 * BREMST ticks, with the thrower as the source. On any hit it scatters item particles from its own
 * stack, plays a shattering sound and removes itself. The effect, the particles and the removal
 * happen on the server only.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Eine geworfene Schleierscherbe (von der Hexe oder dem Kobold): sie zerspringt
 * beim Aufprall und verlangsamt, wen sie trifft.
 */
public class SchleierscherbeEntity extends ThrowableItemProjectile {

    /** 100 ticks are 5 seconds. */
    private static final int BREMST = 100;

    /**
     * The type-and-level constructor that an entity type's factory needs.
     */
    public SchleierscherbeEntity(EntityType<? extends SchleierscherbeEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Starts at the thrower, who becomes the owner that getOwner later passes as the source of the
     * slowness.
     */
    public SchleierscherbeEntity(Level level, LivingEntity werfer) {
        super(FyrMod.SCHLEIERSCHERBE.get(), werfer, level);
    }

    @Override
    protected Item getDefaultItem() {
        return FyrMod.SCHLEIERSCHERBE_ITEM.get();
    }

    @Override
    protected void onHitEntity(EntityHitResult treffer) {
        super.onHitEntity(treffer);
        // Slowness II; the shard slows, it does not blind.
        if (!level().isClientSide && treffer.getEntity() instanceof LivingEntity opfer) {
            opfer.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, BREMST, 1), getOwner());
        }
    }

    @Override
    protected void onHit(HitResult treffer) {
        // For a creature hit, super.onHit calls onHitEntity, so the slowness is applied before
        // discard below removes the shard.
        super.onHit(treffer);
        // Whatever it hits, block or creature, the shard shatters.
        if (level() instanceof ServerLevel welt) {
            welt.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, getItem()),
                    getX(), getY(), getZ(), 8, 0.1, 0.1, 0.1, 0.05);
            welt.playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.NEUTRAL, 0.7F, 1.4F);
            // Only the server removes the shard. The client copy goes when the server's removal
            // reaches it.
            discard();
        }
    }
}
