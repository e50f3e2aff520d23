/*
 * Keeps a letter's contents in the item's custom data component. versiegle creates a new letter
 * holding text, sender and a list of saved attachment stacks. stempel later adds the sending
 * station's UUID and the names of origin and destination. Every reader goes through tag(), which
 * returns a copy of the stored compound or an empty one, so missing fields read as empty strings,
 * null or an empty list. Using the letter on the server opens a BriefMenu and writes text, sender,
 * route names and up to three attachments into the opening packet for the client screen.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.post.BriefMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Ein Brief.
 *
 * <p>Ein versiegelter Brief trägt Text, Absender und einen Anhang aus
 * Gegenständen; beim Versenden werden zusätzlich Station und Weg
 * eingestempelt.</p>
 */
public class BriefItem extends Item {

    /**
     * These keys are shared by every writer and reader in this class; a mismatch would make stored
     * fields read back as empty.
     */
    private static final String TEXT = "Text";
    private static final String ABSENDER = "Absender";
    private static final String ANHANG = "Anhang";
    private static final String VON_STATION = "VonStation";
    private static final String VON_NAME = "VonName";
    private static final String AN_NAME = "AnName";

    public BriefItem(Item.Properties properties) {
        super(properties);
    }

    // ==================================================================
    // Versiegeln
    // ==================================================================

    /**
     * Siegelt einen frischen Brief: Text, Absender und die nicht leeren
     * Gegenstände des Anhangs werden hineingeschrieben.
     */
    public static ItemStack versiegle(HolderLookup.Provider registries, String text,
                                      String absender, List<ItemStack> anhang) {
        // The letter always starts as a new stack, so nothing from an earlier letter carries over.
        ItemStack brief = new ItemStack(FyrMod.BRIEF.get());
        CompoundTag tag = new CompoundTag();
        tag.putString(TEXT, text);
        tag.putString(ABSENDER, absender);

        ListTag liste = new ListTag();
        // Empty stacks are skipped, so the stored list holds only real items and its size matches
        // the count shown in the tooltip.
        for (ItemStack stack : anhang) {
            // Saving needs the registry lookup so the stack's components can be encoded.
            if (!stack.isEmpty()) liste.add(stack.save(registries));
        }
        tag.put(ANHANG, liste);

        // The new stack gets exactly the compound built above as its custom data.
        brief.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return brief;
    }

    /**
     * Stempelt einen Brief: die absendende Station sowie die Namen von
     * Herkunft und Ziel werden eingetragen.
     */
    public static void stempel(ItemStack brief, UUID vonStation, String vonName, String anName) {
        // tag() returns a copy, so these changes only take effect when the copy is written back
        // below. Text, sender and attachments are kept because the copy starts from them.
        CompoundTag tag = tag(brief);
        tag.putUUID(VON_STATION, vonStation);
        tag.putString(VON_NAME, vonName);
        tag.putString(AN_NAME, anName);
        brief.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    // ==================================================================
    // Siegelwerk-Zugriff
    // ==================================================================

    private static CompoundTag tag(ItemStack stack) {
        // A missing component yields a fresh empty compound, so each getter here works on blank
        // letters without null checks. copyTag gives a copy, so edits to the result never reach
        // the stack unless written back.
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        return daten == null ? new CompoundTag() : daten.copyTag();
    }

    public static String text(ItemStack stack) {
        // A missing key reads as an empty string.
        return tag(stack).getString(TEXT);
    }

    public static String absender(ItemStack stack) {
        return tag(stack).getString(ABSENDER);
    }

    /** Die absendende Station, oder nichts bei ungestempelten Briefen. */
    @Nullable
    public static UUID vonStation(ItemStack stack) {
        CompoundTag t = tag(stack);
        // Unstamped letters have no station UUID, so null is returned instead of reading an absent
        // key.
        return t.hasUUID(VON_STATION) ? t.getUUID(VON_STATION) : null;
    }

    /** Wie die absendende Station heißt. */
    public static String vonName(ItemStack stack) {
        return tag(stack).getString(VON_NAME);
    }

    /** Wohin der Brief soll. */
    public static String anName(ItemStack stack) {
        return tag(stack).getString(AN_NAME);
    }

    public static List<ItemStack> anhang(ItemStack stack, HolderLookup.Provider registries) {
        List<ItemStack> raus = new ArrayList<>();
        // getList with TAG_COMPOUND gives an empty list when the key is missing. Entries that fail
        // to parse are dropped, so the result can be shorter than the stored list.
        for (Tag t : tag(stack).getList(ANHANG, Tag.TAG_COMPOUND)) {
            ItemStack.parse(registries, t).ifPresent(raus::add);
        }
        return raus;
    }

    /** Ob hier etwas versiegelt ist. Ein unbeschriebener Brief hat keinen Absender. */
    public static boolean istVersiegelt(ItemStack stack) {
        // The sender is the marker: a letter whose sender string is empty counts as unsealed.
        return stack.is(FyrMod.BRIEF.get()) && !absender(stack).isEmpty();
    }

    // ==================================================================
    // Darstellung
    // ==================================================================

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> zeilen, TooltipFlag flag) {
        String von = absender(stack);
        if (!von.isEmpty()) {
            zeilen.add(Component.translatable("fyr.brief.von", von).withStyle(ChatFormatting.GRAY));
        }

        // Gestempelte Briefe zeigen ihren Weg.
        String aus = vonName(stack);
        String an = anName(stack);
        // The route line appears only once both names are set, which stempel does together.
        if (!aus.isEmpty() && !an.isEmpty()) {
            zeilen.add(Component.translatable("fyr.brief.weg", aus, an)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }

        // Counts the stored compounds without parsing them, so the tooltip needs no registry
        // lookup.
        int anhang = tag(stack).getList(ANHANG, Tag.TAG_COMPOUND).size();
        if (anhang > 0) {
            zeilen.add(Component.translatable("fyr.brief.anhang", anhang)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    // ==================================================================
    // Öffnen
    // ==================================================================

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player spieler, InteractionHand hand) {
        ItemStack brief = spieler.getItemInHand(hand);

        // Runs only for a ServerPlayer. openMenu takes the menu factory and a writer for the extra
        // data that the client-side menu reads when it is built.
        if (spieler instanceof ServerPlayer leser) {
            leser.openMenu(
                    new SimpleMenuProvider(
                            (id, inventar, wer) ->
                                    new BriefMenu(id, inventar, brief, wer.registryAccess()),
                            Component.translatable("fyr.brief.titel")),
                    (Consumer<RegistryFriendlyByteBuf>) buf -> {
                        // The order of writes defines the packet: four strings, then a count and
                        // that many stacks. The client must read them in exactly this order.
                        buf.writeUtf(text(brief));
                        buf.writeUtf(absender(brief));
                        // Woher und wohin, für die Anzeige auf dem Schirm.
                        buf.writeUtf(vonName(brief));
                        buf.writeUtf(anName(brief));

                        // Höchstens drei Gegenstände des Anhangs gehen an den Schirm.
                        List<ItemStack> anhang = anhang(brief, leser.registryAccess());
                        // The count is capped at three, and the loop stops at the same bound, so
                        // the count always matches the stacks written. For example, five
                        // attachments send the count 3 and the first three stacks.
                        buf.writeVarInt(Math.min(anhang.size(), 3));
                        for (int i = 0; i < anhang.size() && i < 3; i++) {
                            ItemStack.STREAM_CODEC.encode(buf, anhang.get(i));
                        }
                    });
            level.playSound(null, leser.blockPosition(),
                    SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.8f, 1.0f);
            // With false this is a consume result on the server.
            return InteractionResultHolder.sidedSuccess(brief, false);
        }
        // Reached on the client and for players that are not ServerPlayers; when isClientSide is
        // true the result is a success.
        return InteractionResultHolder.sidedSuccess(brief, level.isClientSide);
    }
}
