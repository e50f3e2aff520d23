package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.fortschritt.Fortschritt;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Der Seher: ein Villager ohne Beruf, der nie verschwindet. Wer zum ersten Mal
 * zu ihm kommt, bekommt das Buch vom Volksbrauch; danach gibt er gegen einen
 * Smaragd eine neue Abschrift.
 */
public class SeherEntity extends Villager {

    /** Preis einer neuen Abschrift in Smaragden. */
    public static final int PREIS = 1;

    public SeherEntity(EntityType<? extends SeherEntity> art, Level level) {
        super(art, level);
        // Together with removeWhenFarAway returning false, this keeps the seer in the world even
        // when no player is near.
        setPersistenceRequired();
        haltDenBeruf();
    }

    /** Der Seher hat keinen Beruf; ein gesetzter wird wieder entfernt. */
    private void haltDenBeruf() {
        VillagerData daten = getVillagerData();
        if (daten.getProfession() != VillagerProfession.NONE) {
            super.setVillagerData(daten.setProfession(VillagerProfession.NONE));
        }
    }

    /**
     * Every write through this method loses its profession, whatever the caller passes in.
     */
    @Override
    public void setVillagerData(VillagerData daten) {
        // Ueberall, wo Minecraft ihn nach einem Beruf fragt, muss Nein kommen.
        super.setVillagerData(daten.setProfession(VillagerProfession.NONE));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Any profession that reaches the data without passing the override above is cleared again
        // on the next server AI step.
        haltDenBeruf();
    }

    // ------------------------------------------------------------------ Gespraech

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // The client only reports success. Book, emeralds and progress are all handled on the
        // server.
        if (level().isClientSide) {
            return InteractionResult.sidedSuccess(true);
        }
        if (!(spieler instanceof ServerPlayer wer)) {
            return InteractionResult.PASS;
        }

        boolean hatte = Fortschritt.hat(wer, "volksbrauch");
        // On the first visit nothing is charged and an emerald in hand stays untouched. The
        // progress key is set right after the gift, so the free book comes only once per player.
        if (!hatte) {
            // Zuerst-Kommender: Belohnung, einmal pro Spieler.
            gib(wer);
            FyrMod.schalteFrei(wer, "volksbrauch");
            FyrMod.fluestere(wer, Component.translatable("fyr.seher.gibt"));
            return InteractionResult.CONSUME;
        }
        ItemStack inHand = spieler.getItemInHand(hand);
        if (inHand.is(Items.EMERALD) && inHand.getCount() >= PREIS) {
            // The emerald is taken before the book is handed out. With PREIS at 1, any emerald
            // stack pays.
            inHand.shrink(PREIS);
            gib(wer);
            FyrMod.fluestere(wer, Component.translatable("fyr.seher.getauscht"));
            return InteractionResult.CONSUME;
        }
        // Still CONSUME. Since super is never called, the normal villager trading screen never
        // opens.
        FyrMod.fluestere(wer, Component.translatable("fyr.seher.verloren"));
        return InteractionResult.CONSUME;
    }

    private void gib(ServerPlayer wer) {
        FyrMod.gib(wer, new ItemStack(FyrMod.BUCH_VOLKSBRAUCH.get()));
        if (level() instanceof ServerLevel welt) {
            welt.playSound(null, blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.NEUTRAL, 1.0f, 1.0f);
            welt.sendParticles(ParticleTypes.ENCHANT,
                    getX(), getY() + 1.4, getZ(), 12, 0.3, 0.3, 0.3, 0.05);
        }
    }

    /** Der Seher wird nie entfernt, auch wenn kein Spieler in der Naehe ist. */
    @Override
    public boolean removeWhenFarAway(double entfernung) {
        return false;
    }
}
