package com.norvifen.buch;

import com.norvifen.FyrMod;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.fortschritt.FortschrittClient;
import com.norvifen.nekromantie.Siegel;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Ein Buch in der Hand: Rechtsklick bricht ein Siegel oder schlägt das Buch auf, sofern die
 * Fortschritts-Bedingung erfüllt ist. Das Aufschlagen wird dem Server gemeldet.
 */
public class BuchItem extends Item {

    /**
     * Öffnet den Buchbildschirm; wird nur clientseitig aufgerufen.
     */
    public static Consumer<ItemStack> OEFFNER = null;

    private final String kennung;
    /** Fortschritts-Bedingung zum Aufschlagen (null = von Anfang an offen). */
    @Nullable
    private final String braucht;

    public BuchItem(String kennung, Properties properties) {
        // Without a condition the book can be read from the start.
        this(kennung, null, properties);
    }

    public BuchItem(String kennung, @Nullable String braucht, Properties properties) {
        super(properties);
        this.kennung = kennung;
        this.braucht = braucht;
    }

    public String kennung() {
        return kennung;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (Siegel.versiegelt(stack)) {
            // Rechtsklick bricht serverseitig das Siegel.
            if (!level.isClientSide && player instanceof ServerPlayer wer) {
                Siegel.brich(wer, stack);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Der Klient prüft seinen Stand des Fortschritts, der Server den eigenen.
        boolean lesbar = braucht == null || (level.isClientSide
                ? FortschrittClient.hat(braucht)
                : player instanceof ServerPlayer sp && Fortschritt.hat(sp, braucht));
        if (!lesbar) {
            // The message is shown on the client only, so it appears once.
            if (level.isClientSide) {
                player.displayClientMessage(
                        Component.translatable("fyr.buch.unleserlich"), true);
            }
            return InteractionResultHolder.fail(stack);
        }
        if (level.isClientSide && OEFFNER != null) {
            OEFFNER.accept(stack);
        }
        // The opening is reported only from the server side.
        if (player instanceof ServerPlayer spieler) {
            FyrMod.buchAufgeschlagen(spieler, kennung);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // Versiegelt nur der Siegelhinweis; sonst der Untertitel, falls eine Sprachdatei einen hat.
        if (Siegel.versiegelt(stack)) {
            lines.add(Component.translatable("fyr.siegel.tooltip")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
            return;
        }
        // Kennung "fae" gives the key "buch.fyr.fae.untertitel". No line is added when the
        // language lacks the key.
        String untertitel = "buch.fyr." + kennung + ".untertitel";
        if (Language.getInstance().has(untertitel)) {
            lines.add(Component.translatable(untertitel)
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
