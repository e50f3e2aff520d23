package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.zeichen.Zeichenart;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Koboldkreide: malt das gerade gewählte Koboldzeichen auf den Boden. Gewählt wird im Rad
 * ({@link #waehleVomRad}) — aber nur, was man <em>gelernt</em> hat.
 */
public class KoboldkreideItem extends Item {

    /** Schlüssel des gewählten Zeichens im Daten-Tag der Kreide. */
    private static final String CHOICE = "fyr_zeichen";
    /**
     * Wie viele Zeichen der Träger gelernt hat; wird beim Halten aus dem Spieler übernommen
     * ({@code inventoryTick}).
     */
    private static final String LEARNED = "fyr_gelernt";

    public KoboldkreideItem(Properties properties) {
        super(properties);
    }

    /** Zeigt in der Beschreibung, welches Zeichen die Kreide gerade malt. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flags) {
        // The line names the sign this chalk will draw next, which is the same one useOn checks
        // and places.
        lines.add(Component.translatable("fyr.kreide.zeichnet", Component.translatable(gewaehlt(stack).uebersetzungsSchluessel()))
                .withStyle(ChatFormatting.GRAY));
    }

    /** Das aktuell gewählte Zeichen dieser Kreide (ohne Wahl: {@code KOCH}). */
    public static Zeichenart gewaehlt(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data != null) {
            // A missing or unknown name matches no sign and falls through to KOCH below.
            String name = data.copyTag().getString(CHOICE);
            for (Zeichenart art : Zeichenart.values()) {
                if (art.getSerializedName().equals(name)) return art;
            }
        }
        return Zeichenart.KOCH;
    }

    /** Wählt das Zeichen, das diese Kreide als Nächstes malt. */
    private static void waehle(ItemStack stack, Zeichenart art) {
        // Starts from a copy of the existing tag, so the learned count stored beside the choice
        // survives the write.
        CompoundTag tag = neuerTag(stack);
        tag.putString(CHOICE, art.getSerializedName());
        schreibe(stack, tag);
    }

    /** Wie viele Zeichen in dieser Kreide als gelernt vermerkt sind (0 ohne Daten). */
    public static int gelernt(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? 0 : data.copyTag().getInt(LEARNED);
    }

    /** Vermerkt die Anzahl gelernter Zeichen — schreibt nur bei Änderung. */
    public static void merkeGelernt(ItemStack stack, int anzahl) {
        // inventoryTick calls this every tick while the chalk is held, so an unchanged count must
        // not replace the component each time.
        if (gelernt(stack) == anzahl) return;
        CompoundTag tag = neuerTag(stack);
        tag.putInt(LEARNED, anzahl);
        schreibe(stack, tag);
    }

    /**
     * Works on a copy. Nothing reaches the stack until schreibe sets a fresh component.
     */
    private static CompoundTag neuerTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }

    private static void schreibe(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Übernimmt auf dem Server die Zahl gelernter Zeichen des Spielers, solange die Kreide in der Hand liegt. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs only on the server and only for the selected slot, so the stored count follows
        // whoever currently holds the chalk.
        if (!level.isClientSide && selected && entity instanceof ServerPlayer player) {
            merkeGelernt(stack, player.getData(FyrMod.ATT_ZEICHEN));
        }
    }

    /** Ob der Spieler das Zeichen schon gelernt hat (Wahl und Malen gehen nur, was er kann). */
    public static boolean kann(ServerPlayer player, Zeichenart art) {
        // Knowing n signs unlocks the first n in declaration order. With 3 learned, ordinals 0, 1
        // and 2 pass. Reordering Zeichenart changes what players can draw.
        return player.getData(FyrMod.ATT_ZEICHEN) > art.ordinal();
    }

    /** Rechtsklick in die Luft tut nichts weiter; gewählt wird über das Rad ({@link #waehleVomRad}). */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    /**
     * Die Wahl aus dem Rad (Server). Nur Gelerntes ist wählbar; die Kreide muss in der Haupthand liegen.
     */
    public static void waehleVomRad(ServerPlayer player, int index) {
        Zeichenart[] arten = Zeichenart.values();
        // The index comes from the wheel and is dropped silently when outside the sign list.
        if (index < 0 || index >= arten.length) return;
        Zeichenart art = arten[index];
        // Checked before the held item, so the message appears even without chalk in hand.
        if (!kann(player, art)) {
            player.displayClientMessage(Component.translatable("fyr.zeichen.keins_gelernt"), true);
            return;
        }
        ItemStack stack = player.getMainHandItem();
        // Only the main hand counts. Chalk in the off hand is ignored here.
        if (!(stack.getItem() instanceof KoboldkreideItem)) return;
        if (gewaehlt(stack) == art) return; // schon gewählt: kein Hinweis, kein Geräusch
        waehle(stack, art);
        player.displayClientMessage(Component.translatable("fyr.zeichen.gewaehlt", Component.translatable(art.uebersetzungsSchluessel())), true);
        // With a null player the sound also reaches the chooser, not only others nearby.
        player.level().playSound(null, player.blockPosition(), SoundEvents.BONE_BLOCK_HIT, SoundSource.PLAYERS, 0.5f, 1.5f);
    }

    /**
     * Malt das gewählte Zeichen als {@link KoboldzeichenBlock} auf die Oberseite des angeklickten Blocks,
     * sofern der Spieler es gelernt hat und dort Platz ist.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Also taken on the server when no player is attached. Then nothing is drawn and no
        // durability is spent.
        if (!(player instanceof ServerPlayer sp)) {
            // Der Server entscheidet; der Client meldet nur die Handbewegung.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        ItemStack stack = context.getItemInHand();
        Zeichenart art = gewaehlt(stack);
        // Checked again here because the choice lives on the stack while learning belongs to the
        // player. A stack handed over may hold a sign its new owner cannot draw.
        if (!kann(sp, art)) {
            sp.displayClientMessage(Component.translatable("fyr.zeichen.keins_gelernt"), true);
            return InteractionResult.FAIL;
        }

        // Because only UP is accepted, this is the block directly above the clicked one.
        BlockPos ziel = context.getClickedPos().relative(context.getClickedFace());
        if (context.getClickedFace() != Direction.UP || !level.getBlockState(ziel).canBeReplaced()) {
            // Nur auf den Boden.
            sp.displayClientMessage(Component.translatable("fyr.zeichen.kein_platz"), true);
            return InteractionResult.FAIL;
        }

        BlockState zeichen = FyrMod.KOBOLDZEICHEN.get().defaultBlockState().setValue(KoboldzeichenBlock.ART, art);
        if (!zeichen.canSurvive(level, ziel)) {
            sp.displayClientMessage(Component.translatable("fyr.zeichen.kein_platz"), true);
            return InteractionResult.FAIL;
        }
        level.setBlockAndUpdate(ziel, zeichen);
        level.playSound(null, ziel, SoundEvents.ROOTED_DIRT_PLACE, SoundSource.BLOCKS, 0.8f, 1.3f);
        // Each sign costs one durability, taken from the slot of the hand that was used.
        stack.hurtAndBreak(1, sp, LivingEntity.getSlotForHand(context.getHand()));
        return InteractionResult.SUCCESS;
    }

    /** Keine Verzauberungsoptik. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return false;
    }
}
