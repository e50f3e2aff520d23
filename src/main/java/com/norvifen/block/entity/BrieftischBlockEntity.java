package com.norvifen.block.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.BrieftischBlock;
import com.norvifen.item.BriefItem;
import com.norvifen.post.BrieftischMenu;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Brieftisch: Aus Feder, Tinte, Papier und bis zu drei Beilagen
 * entsteht hier mit {@link BriefItem#versiegle} ein versiegelter Brief.
 *
 * <p>Der Tisch ist ein Container mit sieben festen Fächern; sein Menü
 * ist das {@link BrieftischMenu}.
 */
public class BrieftischBlockEntity extends BaseContainerBlockEntity {

    /** Die Rabenfeder. */
    public static final int FEDER = 0;
    /** Tinte aus dem Tintensack. */
    public static final int TINTE = 1;
    public static final int PAPIER = 2;
    /** Erstes der drei Beilagenfächer. */
    public static final int ANHANG = 3;
    /**
     * Attachments use slots 3 to 5. BRIEF = 6 directly follows ANHANG + ANHAENGE.
     */
    public static final int ANHAENGE = 3;
    /** Höchste Stapelgröße je Fach. */
    public static final int ANHANG_HOECHSTENS = 4;
    /** Fach für den fertigen Brief. */
    public static final int BRIEF = 6;

    /**
     * 7 slots: feather, ink, paper, three attachments, one letter.
     */
    public static final int PLAETZE = 7;

    /** Höchstlänge des Brieftexts. */
    public static final int ZEICHEN_HOECHSTENS = 92;

    private NonNullList<ItemStack> inhalt = NonNullList.withSize(PLAETZE, ItemStack.EMPTY);

    public BrieftischBlockEntity(BlockPos pos, BlockState zustand) {
        super(FyrMod.BRIEFTISCH_BE.get(), pos, zustand);
    }

    /**
     * Fehlt etwas zum Versiegeln — und wenn ja, was?
     *
     * @return der Übersetzungsschlüssel des Mangels, {@code null} wenn versiegelbar
     */
    @Nullable
    public String fehlt(String text) {
        // The order decides which shortage is reported; a full letter slot comes first. The
        // feather is only checked, never consumed.
        if (!getItem(BRIEF).isEmpty()) return "fyr.brieftisch.fach_voll";
        if (!getItem(FEDER).is(FyrMod.RABENFEDER.get())) return "fyr.brieftisch.keine_feder";
        if (!getItem(TINTE).is(Items.INK_SAC)) return "fyr.brieftisch.keine_tinte";
        if (!getItem(PAPIER).is(Items.PAPER)) return "fyr.brieftisch.kein_papier";
        boolean beilage = false;
        for (int i = 0; i < ANHAENGE; i++) beilage |= !getItem(ANHANG + i).isEmpty();
        // Blank text is allowed as long as at least one attachment is present.
        if (text.isBlank() && !beilage) return "fyr.brieftisch.leer";
        return null;
    }

    /**
     * Versiegelt einen Brief: Papier und Tinte werden verbraucht, die
     * Beilagen aus ihren Fächern genommen und dem Brief beigelegt. Fehlt
     * etwas, bekommt der Schreiber den Grund angezeigt.
     *
     * @return {@code true} wenn versiegelt wurde
     */
    public boolean versiegle(ServerPlayer schreiber, String text) {
        String grund = fehlt(text);
        if (grund != null) {
            schreiber.displayClientMessage(Component.translatable(grund), true);
            return false;
        }
        // fehlt saw the full text. Without its leading blanks a non-blank text stays non-blank
        // after truncation.
        text = text.stripLeading();
        if (text.length() > ZEICHEN_HOECHSTENS) text = text.substring(0, ZEICHEN_HOECHSTENS);

        List<ItemStack> anhang = new ArrayList<>();
        for (int i = 0; i < ANHAENGE; i++) {
            ItemStack beilage = getItem(ANHANG + i);
            if (!beilage.isEmpty()) {
                // Each attachment stack is copied before its slot is cleared, so the whole stack
                // (up to 4) goes into the letter.
                anhang.add(beilage.copy());
                setItem(ANHANG + i, ItemStack.EMPTY);
            }
        }
        // shrink changes the slot stacks in place. The setChanged below saves this and updates the
        // block state, so the last paper clears PAPIER.
        getItem(PAPIER).shrink(1);
        getItem(TINTE).shrink(1);
        setItem(BRIEF, BriefItem.versiegle(schreiber.registryAccess(), text.strip(),
                schreiber.getName().getString(), anhang));

        setChanged();
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 0.9f);
        }
        return true;
    }

    /** Liegt ein versiegelter Brief im Fach? */
    public boolean briefWartet() {
        return BriefItem.istVersiegelt(getItem(BRIEF));
    }

    /** Nimmt den fertigen Brief aus dem Fach. */
    public ItemStack nimmBrief() {
        // Returns the stack itself and leaves the slot empty.
        ItemStack brief = getItem(BRIEF);
        setItem(BRIEF, ItemStack.EMPTY);
        setChanged();
        return brief;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.fyr.brieftisch");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return inhalt;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        inhalt = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return new BrieftischMenu(id, inventory, this);
    }

    @Override
    public int getContainerSize() {
        return PLAETZE;
    }

    @Override
    public boolean canPlaceItem(int platz, ItemStack stack) {
        return switch (platz) {
            case FEDER -> stack.is(FyrMod.RABENFEDER.get());
            case TINTE -> stack.is(Items.INK_SAC);
            case PAPIER -> stack.is(Items.PAPER);
            // The letter slot is filled only by versiegle.
            case BRIEF -> false; // entsteht beim Versiegeln, wird nicht eingelegt
            default -> true;     // Beilagen: alles erlaubt
        };
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Caps every slot at 4, below the item's own limit.
        return Math.min(super.getMaxStackSize(stack), ANHANG_HOECHSTENS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, inhalt, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh list, so slots absent from the tag come back empty.
        inhalt = NonNullList.withSize(PLAETZE, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, inhalt, registries);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Block-state properties mirror whether feather, ink and paper are present. This is
        // updated on the server only.
        if (level == null || level.isClientSide) return;
        BlockState alt = getBlockState();
        // Nur anpassen, solange hier noch ein Brieftisch steht.
        if (!alt.is(FyrMod.BRIEFTISCH.get())) return;
        BlockState neu = alt
                .setValue(BrieftischBlock.FEDER, getItem(FEDER).is(FyrMod.RABENFEDER.get()))
                .setValue(BrieftischBlock.TINTE, getItem(TINTE).is(Items.INK_SAC))
                .setValue(BrieftischBlock.PAPIER, getItem(PAPIER).is(Items.PAPER));
        // Unchanged setValue calls return the same state instance, so the block is only set when a
        // flag actually changed. Flag 3 updates neighbours and informs clients.
        if (neu != alt) level.setBlock(worldPosition, neu, 3);
    }

    public Container alsContainer() {
        return this;
    }

    public boolean nah(Player spieler) {
        return Container.stillValidBlockEntity(this, spieler);
    }

    public MenuProvider alsAnbieter() {
        return this;
    }
}
