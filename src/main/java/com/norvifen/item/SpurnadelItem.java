/*
 * Binds a needle to a living being by writing its UUID and display name into the stack's custom
 * data. Hitting an entity, or using the item while sneaking, runs steche on the server. steche
 * moves one bound needle into the hand, returns the rest of the stack, hurts the target or not
 * depending on the angle of approach, and sets ATT_SPUR on the player. The static helpers binde,
 * bindeSpur, gebunden, spur, spurName and uebertrageSpur only read or write that custom data.
 * Other items such as the rune can therefore share them.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Die Spurnadel: pikst ein Ziel an und bindet sich an es. Drückt der Spieler
 * Umschalt, pikst er sich selbst. Sie akzeptiert keine Bosse (Tag
 * {@code #c:bosses}) und keine Lebewesen mit Max-Leben &gt; 100.
 */
public class SpurnadelItem extends Item {

    /**
     * Keys inside CUSTOM_DATA; whether a stack counts as bound depends on SPUR_UUID alone, the
     * name is only for display.
     */
    private static final String SPUR_UUID = "SpurUuid";
    private static final String SPUR_NAME = "SpurName";
    /**
     * Chance that a stab from behind is still noticed: nextFloat below 0.2, about one in five.
     */
    private static final float ENTDECKT_VON_HINTEN = 0.2F;

    public SpurnadelItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player spieler, LivingEntity ziel, InteractionHand hand) {
        // Only a server player is handled; the client returns success without touching the stack.
        if (!(spieler instanceof ServerPlayer sp)) {
            return InteractionResult.sidedSuccess(spieler.level().isClientSide);
        }
        // Any boss-tagged type is refused, and so is a target above 100 max health, e.g. 200;
        // exactly 100 still passes.
        if (ziel.getType().is(Tags.EntityTypes.BOSSES) || ziel.getMaxHealth() > 100.0F) {
            sp.displayClientMessage(Component.translatable("fyr.spurnadel.zu_stark"), true);
            return InteractionResult.FAIL;
        }
        steche(stack, sp, ziel, hand);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack stack = spieler.getItemInHand(hand);
        // PASS lets other use handling continue when the player isn't sneaking.
        if (!spieler.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack); // ohne Umschalt passiert nichts
        }
        if (spieler instanceof ServerPlayer sp) {
            steche(stack, sp, sp, hand); // Selbst-Stich
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Bindet die Spurnadel an {@code ziel} — nur die Daten, ohne Stechen
     * oder Ziel-Prüfung.
     */
    public static void binde(ItemStack stack, LivingEntity ziel) {
        // A fresh tag replaces the whole custom data, so rebinding drops the previous target and
        // any other keys stored there.
        CompoundTag tag = new CompoundTag();
        tag.putUUID(SPUR_UUID, ziel.getUUID());
        tag.putString(SPUR_NAME, ziel.getName().getString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Bindet die Spurnadel an einen bekannten Teilnehmer. */
    public static void bindeSpur(ItemStack stack, UUID wer, String name) {
        // Same as binde, but for a target known only by UUID and name, with no entity needed.
        CompoundTag tag = new CompoundTag();
        tag.putUUID(SPUR_UUID, wer);
        tag.putString(SPUR_NAME, name);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Works in the horizontal plane only, as the dot product of the target's look direction and
     * the vector from target to stabber. Example: the target looks along +x (1, 0) and the stabber
     * stands 3 blocks toward -x, giving -3, which is behind. Exactly sideways gives 0 and counts
     * as in front.
     */
    private static boolean vonHinten(LivingEntity ziel, LivingEntity wirker) {
        Vec3 blick = ziel.getLookAngle();
        Vec3 hin = wirker.position().subtract(ziel.position());
        return blick.x * hin.x + blick.z * hin.z < 0.0; // Wirker im hinteren Halbkreis
    }

    private void steche(ItemStack stack, ServerPlayer wirker, LivingEntity ziel, InteractionHand hand) {
        // Only a new single needle is bound, so the rest of the stack stays unbound. With 5
        // needles in hand, the hand ends with 1 bound needle and a copy of 4 goes to FyrMod.gib.
        ItemStack einzeln = new ItemStack(this);
        binde(einzeln, ziel);
        // The copy is taken before setItemInHand replaces the hand contents, so the original count
        // is still known.
        ItemStack rest = stack.copy();
        rest.shrink(1);
        wirker.setItemInHand(hand, einzeln);
        if (!rest.isEmpty()) {
            FyrMod.gib(wirker, rest); // der Rest des Stapels geht zurück an den Spieler
        }
        if (ziel == wirker) {
            // Selbst-Stich
            wirker.hurt(wirker.damageSources().magic(), 1.0F);
            wirker.level().playSound(null, wirker.blockPosition(), SoundEvents.AMETHYST_CLUSTER_HIT, SoundSource.PLAYERS, 0.7F, 1.6F);
            wirker.displayClientMessage(Component.translatable("fyr.spurnadel.genommen", ziel.getName()), true);
        } else {
            // A stab from the front is always noticed; one from behind is noticed only when the
            // 0.2 roll hits.
            boolean bemerkt = !vonHinten(ziel, wirker) || wirker.getRandom().nextFloat() < ENTDECKT_VON_HINTEN;
            if (bemerkt) {
                ziel.hurt(wirker.damageSources().playerAttack(wirker), 1.0F);
                wirker.displayClientMessage(Component.translatable("fyr.spurnadel.bemerkt", ziel.getName()), true);
            } else {
                wirker.displayClientMessage(Component.translatable("fyr.spurnadel.genommen", ziel.getName()), true);
            }
            // A noticed stab is heard at volume 0.7, an unnoticed one at only 0.25.
            wirker.level().playSound(null, ziel.blockPosition(), SoundEvents.AMETHYST_CLUSTER_HIT, SoundSource.PLAYERS,
                    bemerkt ? 0.7F : 0.25F, 1.6F);
        }
        // Set after every stab, whether on oneself or on another target.
        wirker.setData(FyrMod.ATT_SPUR, true);
        FyrMod.pruefeNadelwerk(wirker);
    }

    /** Ob die Nadel an einen Teilnehmer gebunden ist. */
    public static boolean gebunden(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag reads a copy of the data; only the presence of the UUID key decides the result.
        return daten != null && daten.copyTag().hasUUID(SPUR_UUID);
    }

    /** Die UUID des gespurten Teilnehmers, {@code null} bei ungebundener Nadel. */
    @Nullable
    public static UUID spur(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        if (daten == null) {
            return null;
        }
        CompoundTag tag = daten.copyTag();
        // Null both when the stack has no custom data and when that data has no SPUR_UUID.
        return tag.hasUUID(SPUR_UUID) ? tag.getUUID(SPUR_UUID) : null;
    }

    /** Der gespeicherte Name des Teilnehmers (für die Anzeige), leer bei ungebunden. */
    public static String spurName(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        // An empty string comes back when there is no custom data or no name key, which the
        // tooltip uses to show nothing.
        return daten == null ? "" : daten.copyTag().getString(SPUR_NAME);
    }

    /** Kopiert die Bindung von einem Stapel auf einen anderen. */
    public static void uebertrageSpur(ItemStack von, ItemStack nach) {
        CustomData daten = von.get(DataComponents.CUSTOM_DATA);
        if (daten == null) {
            return;
        }
        CompoundTag quelle = daten.copyTag();
        // An unbound source leaves the target stack unchanged.
        if (!quelle.hasUUID(SPUR_UUID)) {
            return;
        }
        // Only the UUID and name are carried over; any other custom data already on the target
        // stack is replaced.
        CompoundTag tag = new CompoundTag();
        tag.putUUID(SPUR_UUID, quelle.getUUID(SPUR_UUID));
        tag.putString(SPUR_NAME, quelle.getString(SPUR_NAME));
        nach.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> zeilen, TooltipFlag flag) {
        String name = spurName(stack);
        if (!name.isEmpty()) {
            zeilen.add(Component.translatable("fyr.spurnadel.traegt", name).withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Bound needles get the enchantment glint.
        return gebunden(stack);
    }
}
