/*
 * Single-use note items, each instance tied to one advancement ID and one message key. richteAn
 * stamps a stack with a player's UUID and name in its custom data, and empfaenger and
 * empfaengerName read them back for use and for the tooltip. On the server, use refuses a note
 * stamped for someone else. Otherwise it grants the advancement if it is new, whispers a message,
 * and burns the note with sound and particles.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Ein zusammengefaltetes Stück Papier, das eine Fee hinterlassen hat. Beim Gebrauch
 * schaltet es ein Advancement frei, flüstert seine Nachricht und verbrennt.
 */
public class NotizItem extends Item {

    /** Schlüssel der Spieler-UUID, der die Notiz zugeschrieben ist. */
    public static final String FUER = "fyr_notiz_fuer";
    /**
     * advancementId is checked and granted on use; nachrichtKey is the translation key whispered
     * only when that advancement is new.
     */
    private final String advancementId;
    private final String nachrichtKey;

    public NotizItem(Properties properties, String advancementId, String nachrichtKey) {
        super(properties);
        this.advancementId = advancementId;
        this.nachrichtKey = nachrichtKey;
    }

    /** Schreibt die Notiz einem Spieler zu: nur er kann sie nutzen. */
    public static void richteAn(ItemStack stack, ServerPlayer wer) {
        // update edits the stack's existing custom-data tag, so the UUID and name sit beside any
        // other keys; calling it again for another player overwrites both.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putUUID(FUER, wer.getUUID());
            tag.putString("fyr_notiz_fuer_name", wer.getGameProfile().getName());
        });
    }

    /** Für wen dieses Papier bestimmt ist — {@code null}, wenn es niemandem zugeschrieben ist. */
    public static UUID empfaenger(ItemStack stack) {
        // Returns null both when the stack has no custom data and when the tag lacks the UUID key,
        // so an unaddressed note reads as null.
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        if (daten == null) {
            return null;
        }
        CompoundTag tag = daten.copyTag();
        return tag.hasUUID(FUER) ? tag.getUUID(FUER) : null;
    }

    /** Der Name des Empfängers, oder leer. */
    public static String empfaengerName(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        // Reads the name written by richteAn; with no custom data the result is empty, which makes
        // the tooltip skip its line.
        return daten == null ? "" : daten.copyTag().getString("fyr_notiz_fuer_name");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All checks and effects run only on the server; the client side returns success without
        // looking at the recipient.
        if (!level.isClientSide && player instanceof ServerPlayer spieler) {

            // Eine einem anderen Spieler zugeschriebene Notiz bleibt unverbraucht.
            UUID fuer = empfaenger(stack);
            // A null recipient lets anyone use the note; only a different UUID is refused, and
            // fail leaves the stack unconsumed.
            if (fuer != null && !fuer.equals(spieler.getUUID())) {
                FyrMod.fluestere(spieler, Component.translatable("fyr.notiz.fremd"));
                return InteractionResultHolder.fail(stack);
            }

            // The advancement state picks the path: a new one is granted and its own message
            // whispered, a known one only gets the hint, and the note is consumed in both cases.
            boolean neu = !FyrMod.hatErreicht(spieler, advancementId);
            if (neu) {
                FyrMod.schalteFrei(spieler, advancementId);
                FyrMod.fluestere(spieler, Component.translatable(nachrichtKey));
            } else {
                // Schon bekannt: nur ein Hinweis, das Papier wird trotzdem verbrannt.
                FyrMod.fluestere(spieler, Component.translatable("fyr.notiz.gewusst"));
            }
            // Pitch 1.3 marks a first reading and 1.0 a repeat.
            level.playSound(null, spieler.blockPosition(), SoundEvents.FIRECHARGE_USE,
                    SoundSource.PLAYERS, 0.5f, neu ? 1.3f : 1.0f);
            ((ServerLevel) level).sendParticles(ParticleTypes.SMALL_FLAME,
                    spieler.getX(), spieler.getY() + 1.2, spieler.getZ(), 8, 0.2, 0.2, 0.2, 0.01);
            ((ServerLevel) level).sendParticles(ParticleTypes.SMOKE,
                    spieler.getX(), spieler.getY() + 1.3, spieler.getZ(), 6, 0.2, 0.2, 0.2, 0.01);
            // Players with infinite materials keep the note after reading it.
            if (!player.hasInfiniteMaterials()) {
                stack.shrink(1);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext kontext, List<Component> zeilen, TooltipFlag flag) {
        String name = empfaengerName(stack);
        // The "for" line appears only on notes that richteAn has addressed.
        if (!name.isEmpty()) {
            zeilen.add(Component.translatable("fyr.notiz.fuer", name)
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
