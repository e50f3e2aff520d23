package com.norvifen.entity;

import com.norvifen.FyrMod;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animation.RawAnimation;

/**
 * Ein kleiner Steingolem, der Erz zu Pulver kaut. Er sitzt still und tut
 * zwei Dinge:
 * <ul>
 *   <li>Erz oder Roherz in seiner <b>Maulhand</b> (Nebenhand) kaut er in
 *       Bissen zu je zehn Sekunden zu doppelt so viel Pulver, das in der
 *       <b>Haupthand</b> landet. 32 Erz fasst die Maulhand.</li>
 *   <li>Passendes Erz, das bis zu zwei Blöcke entfernt liegt, hebt er auf.</li>
 * </ul>
 * Mit leerer Hand nimmt man ihm das Pulver ab, schleichend das Erz.
 */
public class ErzmampferEntity extends GolemEntity {

    /** Wie weit er seitlich nach liegendem Erz greift, in Blöcken. */
    public static final double SUCHWEITE = 2.0;
    /** Wie viel Erz die Maulhand höchstens hält — einen halben Stapel. */
    public static final int ERZ_HAND = 32;
    /** Wie viele Erze in einem Bissen zu Pulver gehen. */
    public static final int BISSEN = 4;
    /** Wie lange ein Bissen kaut, in Ticks — 10 Sekunden. */
    public static final int KAUZEIT = 200;
    /** Pulver je gekautem Erz. */
    public static final int PULVER_JE_ERZ = 2;

    /**
     * This is a synced copy of kaut > 0, used by the client to pick the chew or sit animation.
     */
    private static final EntityDataAccessor<Boolean> KAUT =
            SynchedEntityData.defineId(ErzmampferEntity.class, EntityDataSerializers.BOOLEAN);

    /** Restzeit des aktuellen Bissens. */
    private int kaut;

    /** Das Erz des aktuellen Bissens. */
    private ItemStack imMaul = ItemStack.EMPTY;

    public ErzmampferEntity(EntityType<? extends ErzmampferEntity> art, Level level) {
        super(art, level);
        // Die Hände fallen nicht als gewöhnliche Beute; ihren Inhalt wirft schuetteAus aus.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        setDropChance(EquipmentSlot.OFFHAND, 0.0f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder daten) {
        super.defineSynchedData(daten);
        daten.define(KAUT, false);
    }

    @Override
    protected String modell() {
        return "stone_golem";
    }

    /** Sitzend — kaut, solange ihm das Erz im Maul steckt. */
    @Override
    public List<String> animationen() {
        return List.of("sit", "chew");
    }

    @Override
    protected RawAnimation haltung(boolean bewegtSich) {
        return schleife(entityData.get(KAUT) ? "chew" : "sit");
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    // ---------------------------------------------------------
    //  Erz und Pulver
    // ---------------------------------------------------------

    /**
     * Zu welchem Pulver ein Erz oder Roherz zu mahlen ist, oder {@code null},
     * wenn er es nicht kauen kann.
     */
    @Nullable
    public static Item pulverFuer(ItemStack stack) {
        // The first matching line wins. Anything not listed returns null and is refused
        // everywhere.
        if (stack.is(ItemTags.IRON_ORES) || stack.is(Items.RAW_IRON)) return FyrMod.EISENPULVER.get();
        if (stack.is(ItemTags.COPPER_ORES) || stack.is(Items.RAW_COPPER)) return FyrMod.KUPFERPULVER.get();
        if (stack.is(ItemTags.GOLD_ORES) || stack.is(Items.RAW_GOLD)) return FyrMod.GOLDPULVER.get();
        if (stack.is(FyrMod.SILBERERZ.get().asItem()) || stack.is(FyrMod.TIEFENSCHIEFER_SILBERERZ.get().asItem())
                || stack.is(FyrMod.ROH_SILBER.get())) return FyrMod.SILBERPULVER.get();
        return null;
    }

    /** Das Erz in der Maulhand (Nebenhand). */
    public ItemStack erz() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Der Pulvervorrat in der Haupthand. */
    public ItemStack staub() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** Legt passendes Erz aus dem Stapel in die Maulhand; gibt die übernommene Menge zurück. */
    public int nimmErz(ItemStack von) {
        if (von.isEmpty() || pulverFuer(von) == null) return 0;
        ItemStack hand = erz();
        // Only identical items with identical components join the hand, so iron ore and raw iron
        // never mix.
        if (!hand.isEmpty() && !ItemStack.isSameItemSameComponents(hand, von)) return 0;
        // He takes what fits. With 30 in hand and 5 offered, n = 2 and 3 stay with the giver.
        int n = Math.min(ERZ_HAND - hand.getCount(), von.getCount());
        if (n <= 0) return 0;
        // The new hand stack is built from von, so it keeps von's components.
        setItemSlot(EquipmentSlot.OFFHAND, von.copyWithCount(hand.getCount() + n));
        // This shrinks the caller's stack in place. mobInteract relies on it to take ore from the
        // player, and sammle relies on it to know what is left.
        von.shrink(n);
        return n;
    }

    // ---------------------------------------------------------
    //  Das Ziel: kauen
    // ---------------------------------------------------------

    @Override
    protected Goal arbeitsziel() {
        return new ErzGoal();
    }

    @Override
    protected Component auskunft() {
        return Component.translatable(kaut > 0 ? "fyr.golem.erz.kaut" : "fyr.golem.erz.wartet");
    }

    // ---------------------------------------------------------
    //  Anklicken: das Maul füttern und die Hände leeren
    // ---------------------------------------------------------

    public boolean kaut() {
        return kaut > 0;
    }

    /**
     * Erz in der Hand füttert die Maulhand. Mit leerer Hand nimmt man das
     * Pulver aus der Haupthand, schleichend das Erz aus der Maulhand.
     */
    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        ItemStack hat = spieler.getItemInHand(hand);
        if (!hat.isEmpty()) {
            if (pulverFuer(hat) == null) {
                return super.mobInteract(spieler, hand);
            }
            if (!level().isClientSide) {
                if (nimmErz(hat) > 0) {
                    level().playSound(null, blockPosition(), SoundEvents.STONE_PLACE, SoundSource.NEUTRAL, 0.6f, 0.8f);
                } else {
                    spieler.displayClientMessage(Component.translatable("fyr.golem.erz.hand_voll"), true);
                }
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Sneaking selects the ore hand, otherwise the powder hand.
        EquipmentSlot slot = spieler.isShiftKeyDown() ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
        ItemStack gibt = getItemBySlot(slot);
        if (gibt.isEmpty()) {
            return super.mobInteract(spieler, hand);
        }
        if (!level().isClientSide) {
            // The slot is cleared before the stack goes to the player. If add returns false, the
            // stack is dropped instead.
            setItemSlot(slot, ItemStack.EMPTY);
            if (!spieler.getInventory().add(gibt)) {
                spieler.drop(gibt, false);
            }
            level().playSound(null, blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, 0.5f, 0.8f);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Wirft Erz, Pulver und den angefangenen Bissen als Gegenstände aus. */
    @Override
    protected void schuetteAus() {
        // The bite in imMaul is dropped as well, so ore already taken out of the hand is not lost.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.OFFHAND, EquipmentSlot.MAINHAND}) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                spawnAtLocation(stack.copy());
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
        if (!imMaul.isEmpty()) {
            spawnAtLocation(imMaul.copy());
            imMaul = ItemStack.EMPTY;
        }
    }

    /** Hebt passendes Erz auf, das bis zu zwei Blöcke entfernt liegt. */
    private void sammle() {
        // Reach is 2 blocks sideways but only 1 up or down.
        List<ItemEntity> nah = level().getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(SUCHWEITE, 1.0, SUCHWEITE),
                e -> e.isAlive() && pulverFuer(e.getItem()) != null);
        for (ItemEntity e : nah) {
            // Stop as soon as the ore hand holds 32.
            if (erz().getCount() >= ERZ_HAND) return;
            // He works on a copy and writes it back with setItem, so the lying item shows the
            // reduced count. A fully taken stack is removed.
            ItemStack stapel = e.getItem().copy();
            if (nimmErz(stapel) > 0) {
                if (stapel.isEmpty()) {
                    e.discard();
                } else {
                    e.setItem(stapel);
                }
            }
        }
    }

    /** Passt noch so viel Pulver dieser Art in die Haupthand? */
    private boolean staubPasst(Item pulver, int menge) {
        // An empty powder hand always fits. Otherwise the powder must be the same kind and stay
        // within the stack limit; with a limit of 64, 60 + 8 does not fit and he waits.
        ItemStack schuessel = staub();
        if (!schuessel.isEmpty()) {
            return schuessel.is(pulver) && schuessel.getCount() + menge <= schuessel.getMaxStackSize();
        }
        return true;
    }

    /**
     * Immer aktiv und jeden Tick ausgeführt: er bleibt stehen, kaut den
     * laufenden Bissen fertig oder sammelt Erz und beginnt einen neuen Bissen,
     * sobald das Pulver noch in die Haupthand passt.
     */
    private class ErzGoal extends Goal {

        ErzGoal() {
            // MOVE and LOOK keep other movement and look goals from running while he works.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // The goal is always active; the real conditions are checked inside tick.
            return true;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Without this, the goal would tick only every other tick and a KAUZEIT bite would
            // last twice as long.
            return true;
        }

        @Override
        public void tick() {
            // Navigation is stopped every tick, so he stays seated.
            getNavigation().stop();
            // Noch mitten im Bissen: weitermahlen, sonst nichts.
            if (kaut > 0) {
                kaue();
                return;
            }
            // Nur jede halbe Sekunde nach liegendem Erz suchen.
            if (tickCount % 10 == 0) {
                sammle();
            }
            ItemStack maulhand = erz();
            Item pulver = pulverFuer(maulhand);
            if (pulver == null) return;
            // A bite takes at most 4 ore. With 3 ore left, the bite is 3 and yields 6 powder.
            int n = Math.min(BISSEN, maulhand.getCount());
            // This is checked before any ore is taken. If the powder wouldn't fit, the ore stays
            // in the hand and the check repeats next tick.
            if (!staubPasst(pulver, n * PULVER_JE_ERZ)) return;

            // The bite leaves the hand at once, so emptying the ore hand can't take the ore being
            // chewed.
            imMaul = maulhand.copyWithCount(n);
            ItemStack rest = maulhand.copy();
            rest.shrink(n);
            setItemSlot(EquipmentSlot.OFFHAND, rest);
            kaut = KAUZEIT;
            entityData.set(KAUT, true);
            level().playSound(null, blockPosition(), SoundEvents.STONE_BREAK, SoundSource.NEUTRAL, 0.8f, 0.7f);
        }

        private void kaue() {
            kaut--;
            // With 200 ticks this sounds at 190, 170, … 10, once a second and ten times per bite.
            if (kaut % 20 == 10) {
                level().playSound(null, blockPosition(), SoundEvents.GRAVEL_BREAK, SoundSource.NEUTRAL, 0.6f, 0.6f);
            }
            if (kaut > 0) return;
            entityData.set(KAUT, false);
            // The powder type comes from the bite itself, not from the ore hand, which may hold a
            // different ore by now.
            Item pulver = pulverFuer(imMaul);
            int menge = imMaul.getCount() * PULVER_JE_ERZ;
            imMaul = ItemStack.EMPTY;
            if (pulver != null) {
                ItemStack schuessel = staub();
                // An empty powder hand counts as 0, so the result is just menge. The new stack
                // replaces the old one.
                setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(pulver, schuessel.getCount() + menge));
                level().playSound(null, blockPosition(), SoundEvents.SAND_BREAK, SoundSource.NEUTRAL, 0.7f, 1.1f);
            }
        }
    }

    // ---------------------------------------------------------
    //  Speichern
    // ---------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The remaining chew time and the bite are saved, so a bite resumes after loading.
        tag.putInt("Kaut", kaut);
        if (!imMaul.isEmpty()) {
            tag.put("ImMaul", imMaul.save(registryAccess()));
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        kaut = tag.getInt("Kaut");
        // The synced flag is restored from the loaded counter so the chew animation matches.
        entityData.set(KAUT, kaut > 0);
        imMaul = tag.contains("ImMaul")
                ? ItemStack.parse(registryAccess(), tag.getCompound("ImMaul")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }
}
