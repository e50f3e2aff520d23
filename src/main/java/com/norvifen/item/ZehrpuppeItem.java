package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.PuppenwurfEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Die Zehrpuppe: gehalten und losgelassen stößt sie den gebundenen Träger in Blickrichtung des
 * Wirkers fort — umso wuchtiger, je länger man sie hält.
 *
 * Mit der Spurnadel in der Zweithand schadet sie dem Träger stattdessen und schwächt ihn. Steht der
 * Träger im Segenskreis eines Räucherständers oder trägt er eine Schutzpuppe, trifft die Wirkung den
 * Wirker selbst. Fallengelassen wird eine gebundene Puppe zum Wurfgeschoss.
 */
public class ZehrpuppeItem extends PuppeItem {

    /** Haltezeit in Ticks, nach der der Stoß seine volle Wucht hat (1,5 s). */
    private static final int VOLLER_GRIFF = 30;
    /** Schaden bei voller Wucht. */
    private static final float VOLLER_SCHADEN = 4.0f;
    /** Abklingzeit in Ticks nach einer Wirkung. */
    private static final int ABKLINGZEIT = 300;

    public ZehrpuppeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        // Im Kreativmodus zuerst binden.
        if (bindeImKreativ(spieler, stack)) return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        // Ungebunden wirkt die Puppe nicht.
        if (!gebunden(stack)) return InteractionResultHolder.fail(stack);
        // Holding starts immediately; the effect only happens on release.
        return ItemUtils.startUsingInstantly(level, spieler, hand);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is an hour of holding, so the use practically never runs out on its own and
        // releasing decides the strength.
        return 72000;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity halter, int restTicks) {
        if (!(level instanceof ServerLevel server && halter instanceof ServerPlayer wirker)) return;
        // restTicks counts down from 72000. With restTicks 71985, the puppet was held for 15
        // ticks.
        int gehalten = getUseDuration(stack, halter) - restTicks;
        // Under 8 ticks there is no effect, no cooldown and no wear.
        if (gehalten < 8) return; // zu kurz gehalten
        // Die Stärke wächst mit der Haltedauer bis zur vollen Wucht nach VOLLER_GRIFF Ticks.
        float staerke = Math.min(1f, gehalten / (float) VOLLER_GRIFF);
        // 15 ticks gives a strength of 0.5 and damage of 2.5. Damage runs from 1 up to 4 at 30
        // ticks or more.
        float schaden = 1.0f + 3.0f * staerke;

        UUID spur = traeger(stack);
        LivingEntity ziel = spur == null ? null : findeWesen(server, spur);
        // A missing binding, an unfound target or a dead target only shows a message, with no
        // cooldown and no wear.
        if (ziel == null) {
            wirker.displayClientMessage(Component.translatable("fyr.zehrpuppe.fern"), true);
            return;
        }

        // Geschützt: im Segenskreis eines Räucherständers in der Dimension des Ziels oder mit Schutzpuppe.
        boolean geschuetzt = RaeucherstaenderBlockEntity
                .istImSegenskreis(ziel.level(), ziel.position())
                || (ziel instanceof ServerPlayer zp && FyrMod.hatSchutzpuppe(zp));
        // Mit der Spurnadel in der Zweithand: Schaden statt Schubs.
        boolean nadel = wirker.getOffhandItem().is(FyrMod.SPURNADEL.get());
        if (nadel) {
            if (geschuetzt) {
                // A protected target sends the same damage back onto the caster.
                wirker.hurt(wirker.damageSources().magic(), schaden); // der Trotz fällt auf den Wirker zurück
                wirker.displayClientMessage(Component.translatable("fyr.zehrpuppe.zurueck"), true);
                server.playSound(null, wirker.blockPosition(), SoundEvents.CHAIN_BREAK,
                        SoundSource.PLAYERS, 0.9f, 0.6f);
            } else {
                ziel.hurt(wirker.damageSources().magic(), schaden);
                ziel.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100));
                if (ziel.level() instanceof ServerLevel dort) {
                    dort.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.2f),
                            ziel.getX(), ziel.getY() + 1.0, ziel.getZ(), 16, 0.3, 0.5, 0.3, 0.02);
                    dort.playSound(null, ziel.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                            SoundSource.PLAYERS, 0.8f, 0.7f);
                }
                wirker.displayClientMessage(Component.translatable("fyr.zehrpuppe.gegriffen", ziel.getName()), true);
            }
        } else {
            // Horizontale Blickrichtung des Wirkers.
            Vec3 blick = wirker.getLookAngle();
            Vec3 flach = new Vec3(blick.x, 0, blick.z);
            flach = flach.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flach.normalize();
            // 15 ticks gives a force of 0.6 + 0.7 = 1.3.
            double wucht = 0.6 + 1.4 * staerke; // bis 2,0 bei voller Wucht
            if (geschuetzt) {
                // Der Stoß prallt ab und trifft den Wirker.
                wirker.push(-flach.x * wucht, 0.35, -flach.z * wucht);
                // As with the target, the server has to send the new motion to the caster.
                wirker.hurtMarked = true;
                wirker.displayClientMessage(Component.translatable("fyr.zehrpuppe.zurueck"), true);
            } else {
                ziel.push(flach.x * wucht, 0.3, flach.z * wucht);
                ziel.hurtMarked = true; // der Stoß muss beim Spieler ankommen
                if (ziel.level() instanceof ServerLevel dort) {
                    dort.sendParticles(ParticleTypes.GUST,
                            ziel.getX(), ziel.getY() + 0.8, ziel.getZ(), 1, 0, 0, 0, 0);
                    dort.playSound(null, ziel.blockPosition(), SoundEvents.BREEZE_SHOOT,
                            SoundSource.PLAYERS, 0.7f, 1.2f);
                }
                wirker.displayClientMessage(Component.translatable("fyr.zehrpuppe.gestossen", ziel.getName()), true);
            }
        }

        // The 300-tick (15 s) cooldown applies after both a hit and a rebound.
        wirker.getCooldowns().addCooldown(this, ABKLINGZEIT);
        if (!geschuetzt) {
            // Nur eine gelungene Wirkung nutzt die Puppe ab.
            stack.hurtAndBreak(1, wirker, halter.getEquipmentSlotForItem(stack));
        }
    }

    /** Nur eine gebundene Puppe wird fallengelassen zum Wurfgeschoss. */
    @Override
    public boolean hasCustomEntity(ItemStack stack) {
        return gebunden(stack);
    }

    @Override
    public Entity createEntity(Level level, Entity ort, ItemStack stack) {
        PuppenwurfEntity wurf = new PuppenwurfEntity(level, ort.getX(), ort.getY(), ort.getZ(), stack);
        // The projectile takes over the dropped item's position, motion and thrower, so it carries
        // on from the drop.
        wurf.setDeltaMovement(ort.getDeltaMovement());
        if (ort instanceof ItemEntity alt && alt.getOwner() != null) wurf.setThrower(alt.getOwner());
        return wurf;
    }

    /** Sucht das Wesen in allen geladenen Dimensionen — der Bann trifft auch den, der reist. */
    @Nullable
    private static LivingEntity findeWesen(ServerLevel start, UUID spur) {
        for (ServerLevel welt : start.getServer().getAllLevels()) {
            // A dead entity with a matching UUID is skipped, and the search continues in the other
            // levels.
            if (welt.getEntity(spur) instanceof LivingEntity wesen && wesen.isAlive()) return wesen;
        }
        return null;
    }
}
