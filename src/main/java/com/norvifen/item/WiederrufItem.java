/*
 * Handles use of the rune on the server, and only for operators at permission level 2 or creative
 * players using the main hand. If the player's ATT_PAKT attachment is set, it searches every
 * loaded level for a tamed kobold the player owns and moves it 1.5 blocks ahead of the player's
 * horizontal facing, changing dimension when needed. Otherwise it needs a kobold tear in the
 * offhand to create a new kobold through KoboldEntity.schliessePakt. Only after that succeeds does
 * it set the pact, needle and trust attachments and take one tear.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.KoboldEntity;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Die Widerrufrune: <em>ruft</em> den eigenen Kobold von überall her zurück —
 * oder bindet einen neuen an den Hexer, wenn noch keiner gepaktet ist.
 */
public class WiederrufItem extends Item {

    public WiederrufItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        // Offhand use is passed, so the offhand slot stays free to hold the tear that the pact
        // branch reads.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);

        // Both checks hold only on the logical server, so the client falls through to the final
        // return, which reports success with the client flag set.
        if (level instanceof ServerLevel serverLevel && spieler instanceof ServerPlayer hexe) {
            // Nur Operatoren (Stufe 2) oder Kreativspieler.
            if (!hexe.hasPermissions(2) && !hexe.isCreative()) {
                hexe.displayClientMessage(Component.translatable("fyr.widerruf.verwehrt"), true);
                return InteractionResultHolder.fail(stack);
            }

            // ATT_PAKT is the flag written further down once a pact succeeds, so it chooses
            // between recalling an existing kobold and creating a new one.
            if (hexe.getData(FyrMod.ATT_PAKT)) {
                // Bereits gepaktet: den eigenen Kobold herbeirufen, wo immer er sich herumtreibt.
                KoboldEntity fern = findeUeberall(hexe);
                // A set pact flag does not guarantee a kobold is found: the search only sees
                // entities in loaded levels, so an owned kobold whose chunk is unloaded yields
                // this failure.
                if (fern == null) {
                    hexe.displayClientMessage(Component.translatable("fyr.widerruf.keiner"), true);
                    return InteractionResultHolder.fail(stack);
                }
                Vec3 blick = hexe.getLookAngle();
                Vec3 flach = new Vec3(blick.x, 0, blick.z);
                // The look vector is flattened to the horizontal plane. A squared length below
                // 1e-4 (under 0.01) means the player looks almost straight up or down, where
                // normalizing is unstable, so +Z is used instead. For example, a look of (0.6,
                // -0.8, 0) flattens to (0.6, 0, 0) and normalizes to (1, 0, 0), putting the target
                // 1.5 blocks east at the player's own height.
                flach = flach.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flach.normalize();
                Vec3 ziel = hexe.position().add(flach.scale(1.5));

                if (fern.level() != serverLevel) {
                    // The level is compared by reference to detect a kobold in another dimension.
                    // It arrives with zero velocity, turned 180 degrees from the player's yaw so
                    // it faces the player.
                    fern.changeDimension(new DimensionTransition(
                            serverLevel, ziel, Vec3.ZERO, hexe.getYRot() + 180f, 0f,
                            DimensionTransition.DO_NOTHING));
                } else {
                    fern.teleportTo(ziel.x, ziel.y, ziel.z);
                }
                serverLevel.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.4f),
                        ziel.x, ziel.y + 0.5, ziel.z, 20, 0.3, 0.4, 0.3, 0.04);
                serverLevel.playSound(null, hexe.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                        SoundSource.PLAYERS, 0.7f, 1.4f);
                hexe.displayClientMessage(Component.translatable("fyr.widerruf.geholt"), true);
                return InteractionResultHolder.sidedSuccess(stack, false);
            }

            // Noch ungepaktet: mit einer Koboldträne in der Zweithand einen neuen Pakt schließen.
            ItemStack neben = spieler.getOffhandItem();
            if (!neben.is(FyrMod.KOBOLDTRAENE.get())) {
                spieler.displayClientMessage(Component.translatable("fyr.widerruf.braucht_traene"), true);
                return InteractionResultHolder.fail(stack);
            }
            Vec3 blick = hexe.getLookAngle();
            Vec3 flach = new Vec3(blick.x, 0, blick.z);
            flach = flach.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : flach.normalize();
            Vec3 ort = hexe.position().add(flach.scale(1.5));
            // The pact branch repeats the placement maths but passes the player's Y explicitly as
            // the spawn height.
            var kobold = KoboldEntity.schliessePakt(serverLevel, hexe.getUUID(),
                    new Vec3(ort.x, hexe.getY(), ort.z), hexe.getYRot() + 180f);
            // A null kobold fails before any attachment is written or the tear is used, so a
            // failed pact leaves the player unbound and keeps the item.
            if (kobold == null) return InteractionResultHolder.fail(stack);
            // This keeps the new kobold from despawning naturally.
            kobold.setPersistenceRequired();
            // Den Pakt besiegeln.
            hexe.setData(FyrMod.ATT_PAKT, true);
            hexe.setData(FyrMod.ATT_NADEL, true);
            hexe.setData(FyrMod.ATT_VERTRAUEN, 5);
            // Players with infinite materials, such as in creative mode, keep their tear.
            if (!hexe.hasInfiniteMaterials()) neben.shrink(1);
            serverLevel.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.6f),
                    ort.x, ort.y + 0.6, ort.z, 30, 0.4, 0.5, 0.4, 0.05);
            serverLevel.sendParticles(ParticleTypes.SOUL,
                    ort.x, ort.y + 0.4, ort.z, 12, 0.3, 0.3, 0.3, 0.03);
            serverLevel.playSound(null, hexe.blockPosition(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 0.6f);
            // The message prefers the kobold's custom name and falls back to its default entity
            // name.
            FyrMod.fluestere(hexe, Component.translatable("fyr.widerruf.zurueck",
                    kobold.getCustomName() != null ? kobold.getCustomName() : kobold.getName()));
            return InteractionResultHolder.sidedSuccess(stack, false);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Sucht den eigenen, gezähmten Kobold in allen geladenen Dimensionen. */
    @Nullable
    private static KoboldEntity findeUeberall(ServerPlayer hexe) {
        for (ServerLevel welt : hexe.server.getAllLevels()) {
            for (KoboldEntity k : welt.getEntities(EntityTypeTest.forClass(KoboldEntity.class),
                    k -> k.isTame() && k.isOwnedBy(hexe))) {
                // The loop returns the first tamed, owned kobold in level iteration order, so if a
                // player owns several, only that one is recalled.
                return k;
            }
        }
        return null;
    }
}
