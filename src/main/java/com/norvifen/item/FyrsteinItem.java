/*
 * Holds a charge of Fyr in the stack's custom data under a single key; the charge never drops
 * below zero, and each item has a fixed capacity. Sneak-using the stone on a block whose entity is
 * a RitualsteinBlockEntity moves as much charge into that altar as it has room for, and lowers the
 * stone's charge by the same amount. Using it on the altar without sneaking only sends a hint. The
 * charge also drives the tooltip and the bar display.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RitualsteinBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Ein Fyrstein: hält eine Ladung Fyr, die er mit Shift-Klick an einen
 * Ritualstein-Altar zurückgibt.
 */
public class FyrsteinItem extends Item {

    /**
     * A missing key reads as 0, so a new stone carries no charge.
     */
    private static final String SCHLUESSEL = "Fyr";

    /** Wie viele Fyr ein voller Stein fasst. */
    private final int fasst;

    /**
     * Capacity belongs to the item and is shared by every stack of it; only the charge lives on
     * the stack.
     */
    public FyrsteinItem(int fasst, Item.Properties eigenschaften) {
        super(eigenschaften);
        this.fasst = fasst;
    }

    /** Das Fassvermögen – Grundlage für die Balkenanzeige. */
    public int fasst() {
        return fasst;
    }

    // === Ladung lesen/schreiben ==========================================

    /** Wie viel Fyr der Stein noch hält. Ein frischer Stein: null. */
    public static int ladung(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        return daten == null ? 0 : daten.copyTag().getInt(SCHLUESSEL);
    }

    /** Setzt die Ladung, nie unter null. */
    public static void setzeLadung(ItemStack stack, int wieviel) {
        // CustomData.update edits a copy of the existing tag and writes it back, so other keys are
        // kept. Negative amounts are stored as 0.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
                tag.putInt(SCHLUESSEL, Math.max(0, wieviel)));
    }

    // === Entladen am Ritualstein =========================================

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        Player spieler = ctx.getPlayer();
        // Logic runs only on the server for a ServerPlayer. The client reports success, and a
        // non-player user on the server gets a consume result.
        if (level.isClientSide || !(spieler instanceof ServerPlayer wer)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        BlockPos pos = ctx.getClickedPos();
        BlockEntity be = level.getBlockEntity(pos);
        // For any other block the use passes on to other handling.
        if (!(be instanceof RitualsteinBlockEntity altar)) return InteractionResult.PASS;

        ItemStack stack = ctx.getItemInHand();
        int drin = ladung(stack);

        if (wer.isShiftKeyDown()) {
            // Mit Shift: so viel Ladung in den Altar zurück, wie dort Platz ist.
            int platz = altar.kapazitaet() - altar.ladung();
            int gibt = Math.min(drin, platz);
            if (gibt <= 0) {
                // Nothing to transfer: the stone is reported as empty if it has no charge,
                // otherwise the altar as full.
                FyrMod.fluestere(wer, Component.translatable(drin <= 0
                        ? "fyr.fyrstein.leer" : "fyr.fyrstein.altar_voll"));
                return InteractionResult.CONSUME;
            }
            // The altar is credited by exactly the amount the stone loses, so the total charge
            // stays the same.
            altar.gibZurueck(gibt);
            setzeLadung(stack, drin - gibt);
            klang(level, pos, 0.8F);
            return InteractionResult.CONSUME;
        }

        // Without sneaking nothing is transferred; the player only gets a hint.
        FyrMod.fluestere(wer, Component.translatable("fyr.fyrstein.nur_schale"));
        return InteractionResult.CONSUME;
    }

    private static void klang(Level level, BlockPos pos, float hoehe) {
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.BLOCKS, 0.7F, hoehe);
    }

    // === Erscheinung =====================================================

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> zeilen,
                                TooltipFlag flag) {
        zeilen.add(Component.translatable("fyr.fyrstein.stand", ladung(stack), fasst)
                .withStyle(ChatFormatting.GRAY));
    }

    /** Die Balkenanzeige erscheint, sobald der Stein beladen ist. */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return ladung(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps the charge onto the 13-pixel bar, rounded. For example, 35 of 100 gives 4.55, which
        // rounds to 5.
        return Math.round(13f * ladung(stack) / fasst);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x7FB2E5;
    }
}
