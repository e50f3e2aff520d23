package com.norvifen.block;

import com.norvifen.Config;
import com.norvifen.FyrMod;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;

/**
 * Die Alraune: eine wachsende Pflanze mit vier Altersstufen, die reif
 * Samen und Wurzel abwirft.
 *
 * <p>Wird eine reife Alraune abgebaut, schreit sie, bei Tag immer, bei
 * Nacht nur selten. Der Schrei schadet und verwirrt alle Wesen im Umkreis;
 * wer Ohrstöpsel trägt, bleibt verschont und hört ihn nur leise.
 */
public class AlrauneBlock extends WachsendeSchleierpflanzeBlock {

    public static final MapCodec<AlrauneBlock> CODEC = simpleCodec(AlrauneBlock::new);

    public AlrauneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected IntegerProperty alterEigenschaft() {
        // AGE_3 allows the values 0 to 3, so it must agree with maxAlter.
        return BlockStateProperties.AGE_3;
    }

    @Override
    protected int maxAlter() {
        return 3;
    }

    @Override
    protected Item samen() {
        return FyrMod.ALRAUNENSAMEN.get();
    }

    @Override
    protected void reifeDrops(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // A ripe plant always drops one seed and one root.
        wirf(level, pos, new ItemStack(FyrMod.ALRAUNENSAMEN.get()));
        wirf(level, pos, new ItemStack(FyrMod.ALRAUNENWURZEL.get()));
    }

    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Erst die Früchte, dann der Schmerzensschrei der Pflanze.
        super.playerDestroy(level, player, pos, state, blockEntity, tool);

        // Nur reife Pflanzen schreien.
        // Bei Tag jedesmal, bei Nacht nur selten.
        if (istReif(state) && level instanceof ServerLevel serverLevel
                && (serverLevel.isDay() || serverLevel.random.nextFloat() < 0.2f)) {
            // The scream comes after super.playerDestroy, so the drops are already out. At night
            // only 20% of breaks scream.
            schrei(serverLevel, pos);
        }
    }

    private static void schrei(ServerLevel level, BlockPos pos) {
        // Pitch ranges from 0.9 to 1.1.
        float pitch = 0.9f + level.random.nextFloat() * 0.2f;
        // One seed is shared by all packets, so every listener hears the same sound variant.
        long seed = level.random.nextLong();

        for (ServerPlayer spieler : level.players()) {
            // Players farther than 48 blocks get no packet. Squared distances are compared, 48 *
            // 48 = 2304.
            if (spieler.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 48 * 48) {
                continue;
            }
            float lautstaerke = traegtOhrstoepsel(spieler) ? 0.15f : 2.0f;
            // Each player gets their own packet, so the volume can differ per listener.
            spieler.connection.send(new ClientboundSoundPacket(FyrMod.ALRAUNENSCHREI, SoundSource.BLOCKS,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, lautstaerke, pitch, seed));
        }

        // The one-block box is grown by the radius on every axis. The area is a cube, so its
        // corners reach farther than the radius.
        AABB umkreis = new AABB(pos).inflate(Config.SCHREI_RADIUS.get());
        // This hits every living entity in the box, the player who broke the plant included,
        // unless it wears ear plugs.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, umkreis)) {
            if (traegtOhrstoepsel(entity)) {
                continue;
            }
            entity.hurt(level.damageSources().magic(), Config.SCHREI_SCHADEN.get().floatValue());
            // Nausea lasts 200 ticks, which is 10 seconds.
            entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200));
        }
    }

    /** Der Schutz: wer Ohrstöpsel trägt, bleibt vom Schrei verschont und hört ihn nur leise. */
    public static boolean traegtOhrstoepsel(LivingEntity entity) {
        // Only the head slot counts. Plugs held in the hand do not protect.
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(FyrMod.OHRSTOEPSEL.get());
    }
}
