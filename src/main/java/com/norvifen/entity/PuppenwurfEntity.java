package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.item.PuppeItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Eine geworfene Puppe: Liegt sie im Wasser, ertrinkt ihr Träger; liegt sie in
 * Lava oder brennt sie, fängt er Feuer — sofern er nicht geschützt ist.
 */
public class PuppenwurfEntity extends ItemEntity {
    /** Brenndauer in Ticks, die das Ziel mindestens erhält, wenn die Puppe in Lava fällt. */
    private static final int BRENNT = 100;

    public PuppenwurfEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public PuppenwurfEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(FyrMod.PUPPENWURF.get(), level);
        this.setPos(x, y, z);
        this.setItem(stack);
        // Applies the standard pickup delay, so a thrown doll cannot be picked up again at once.
        this.setDefaultPickUpDelay();
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick may already have discarded the entity.
        if (this.isRemoved()) return;

        // Im Wasser sinkt die Puppe, statt wie ein normales Item aufzutreiben.
        if (this.isInWater()) {
            Vec3 v = this.getDeltaMovement();
            // Runs on both sides before the server-only check: horizontal speed is damped by 10%,
            // and downward speed is held at 0.04 or more.
            this.setDeltaMovement(v.x * 0.9, Math.min(v.y, -0.04), v.z * 0.9);
        }

        if (this.level().isClientSide || !(this.level() instanceof ServerLevel server)) return;

        boolean nass = this.isInWater();
        boolean lava = this.isInLava();
        boolean heiss = lava || this.isOnFire();
        if (!nass && !heiss) return;

        // Geschützt ist, wer nicht auffindbar ist, im Segenskreis steht oder eine Schutzpuppe hat.
        UUID spur = PuppeItem.traeger(this.getItem());
        LivingEntity ziel = spur == null ? null : findeWesen(server, spur);
        // The order matters: each later test runs only when ziel is non-null. A doll with no
        // bearer, or whose bearer is not found, protects.
        boolean geschuetzt = ziel == null
                || RaeucherstaenderBlockEntity.istImSegenskreis(ziel.level(), ziel.position())
                || ziel instanceof ServerPlayer zp && FyrMod.hatSchutzpuppe(zp);

        if (lava) {
            // Die Puppe verbrennt in jedem Fall, das Ziel nur, wenn es ungeschützt ist.
            if (!geschuetzt) ziel.setRemainingFireTicks(Math.max(ziel.getRemainingFireTicks(), BRENNT));
            this.verbrenne(server);
            return;
        }
        if (geschuetzt) return;

        if (nass) {
            // Die Luft des Ziels sinkt; ist sie aufgebraucht, nimmt es Ertrinkungsschaden.
            int luft = ziel.getAirSupply() - 14;
            if (luft <= -20) {
                ziel.setAirSupply(0);
                // Wear is counted only when the damage lands; hurt returns false, for example,
                // during invulnerability ticks.
                if (ziel.hurt(ziel.damageSources().drown(), 2f)) this.zehre(server);
            } else {
                ziel.setAirSupply(luft);
            }
            if (this.tickCount % 5 == 0 && ziel.level() instanceof ServerLevel dort) {
                dort.sendParticles(ParticleTypes.BUBBLE, ziel.getX(), ziel.getEyeY(),
                        ziel.getZ(), 3, 0.2, 0.2, 0.2, 0.02);
            }
        } else {
            // A burning doll out of lava keeps its target burning for at least 60 ticks, renewed
            // every tick.
            ziel.setRemainingFireTicks(Math.max(ziel.getRemainingFireTicks(), 60));
        }
    }

    /** Jeder Treffer nutzt die Puppe ab; ist sie verbraucht, zerfällt sie. */
    private void zehre(ServerLevel server) {
        ItemStack puppe = this.getItem();
        // The use that would reach max damage destroys the doll instead. With a max of 8 and
        // damage at 7, the doll is discarded.
        if (puppe.getDamageValue() + 1 >= puppe.getMaxDamage()) {
            server.sendParticles(ParticleTypes.BUBBLE_POP, this.getX(), this.getY() + 0.2,
                    this.getZ(), 12, 0.2, 0.2, 0.2, 0.02);
            server.playSound(null, this.blockPosition(), SoundEvents.WOOL_BREAK,
                    SoundSource.NEUTRAL, 0.8F, 0.7F);
            this.discard();
            return;
        }
        puppe.setDamageValue(puppe.getDamageValue() + 1);
        this.setItem(puppe);
    }

    private void verbrenne(ServerLevel server) {
        server.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 0.2,
                this.getZ(), 10, 0.2, 0.2, 0.2, 0.02);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 0.3,
                this.getZ(), 6, 0.2, 0.2, 0.2, 0.01);
        server.playSound(null, this.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.NEUTRAL, 0.8F, 1.2F);
        this.discard();
    }

    @Nullable
    private static LivingEntity findeWesen(ServerLevel start, UUID spur) {
        for (ServerLevel welt : start.getServer().getAllLevels()) {
            // Searches every dimension. A dead entity counts as not found.
            if (welt.getEntity(spur) instanceof LivingEntity wesen && wesen.isAlive()) return wesen;
        }
        return null;
    }
}
