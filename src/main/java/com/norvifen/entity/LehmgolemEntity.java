/*
 * A golem holds a bucket in its main hand and carries water from water source blocks to cauldrons
 * or Hexenkübel near its home. Players give it a bucket by hand, or take the bucket back by
 * sneaking with an empty hand. Each run of WasserGoal picks its target from the hand item: a full
 * bucket looks for an intake, and an empty bucket looks for a source only when an intake exists.
 * The golem walks to a spot found by standplatz and, once in reach, fills or scoops, then the run
 * ends. UferGoal takes over in water, where WasserGoal stops. The hand item is the only work
 * state, read by voll and hatEimer and swapped by schoepfe and fuelle.
 */
package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.HexenkuebelBlockEntity;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Der Lehmgolem trägt einen Eimer in der Hand, schöpft Wasser aus Quellblöcken
 * und füllt damit Kessel und Hexenkübel in der Nähe seiner Heimat auf.
 */
public class LehmgolemEntity extends GolemEntity {
    /**
     * Search half-widths in blocks around heimat(): intakes within 8 (a 17×9×17 box) and sources
     * within 12 (a 25×9×25 box).
     */
    public static final int EINGANG = 8;
    public static final int AUSGANG = 12;
    /**
     * Compared squared against blockPosition().distSqr, so the golem acts at a squared distance of
     * up to 6.25: two blocks straight away (4) counts as in reach, three (9) does not.
     */
    private static final double GREIFWEITE = 2.5;

    public LehmgolemEntity(EntityType<? extends LehmgolemEntity> type, Level level) {
        super(type, level);
        // The bucket never drops through the equipment drop chance; schuetteAus drops it
        // explicitly as a copy and clears the hand.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    private boolean voll() {
        ItemStack hand = this.getMainHandItem();
        // Both the vanilla water bucket and QUELLEIMER count as full, so either one sends the
        // golem to an intake.
        return hand.is(Items.WATER_BUCKET) || hand.is(FyrMod.QUELLEIMER.get());
    }

    private boolean hatEimer() {
        ItemStack hand = this.getMainHandItem();
        return hand.is(Items.BUCKET) || this.voll();
    }

    private static boolean istEimer(ItemStack stack) {
        return stack.is(Items.BUCKET) || stack.is(Items.WATER_BUCKET) || stack.is(FyrMod.QUELLEIMER.get());
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        ItemStack hat = spieler.getItemInHand(hand);
        // Takes a bucket only into an empty hand, so the golem never swaps or overwrites a held
        // bucket.
        if (istEimer(hat) && this.getMainHandItem().isEmpty()) {
            if (!this.level().isClientSide) {
                // The hand gets a one-item copy and the player's stack shrinks by one, except in
                // instabuild mode, where the player keeps it.
                this.setItemInHand(InteractionHand.MAIN_HAND, hat.copyWithCount(1));
                if (!spieler.getAbilities().instabuild) hat.shrink(1);
                this.level().playSound(null, this.blockPosition(), SoundEvents.BUCKET_FILL_POWDER_SNOW,
                        SoundSource.NEUTRAL, 0.5F, 1.2F);
            }
            // sidedSuccess reports success on both sides, while the item change happens only on
            // the server.
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        // Taking the bucket back needs an empty player hand plus sneaking, so ordinary clicks fall
        // through to the superclass.
        if (hat.isEmpty() && spieler.isShiftKeyDown() && !this.getMainHandItem().isEmpty()) {
            if (!this.level().isClientSide) {
                // The stack is copied before the hand is cleared. If the inventory has no room, it
                // is dropped at the player instead of lost.
                ItemStack zurueck = this.getMainHandItem().copy();
                this.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                if (!spieler.getInventory().add(zurueck)) spieler.drop(zurueck, false);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return super.mobInteract(spieler, hand);
    }

    @Override
    protected void schuetteAus() {
        ItemStack hand = this.getMainHandItem();
        if (!hand.isEmpty()) {
            this.spawnAtLocation(hand.copy());
            this.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    @Override
    protected Goal arbeitsziel() {
        return new WasserGoal();
    }

    @Override
    protected String modell() {
        return "clay_golem";
    }

    @Override
    public List<String> animationen() {
        return List.of("idle", "walk");
    }

    @Override
    protected Component auskunft() {
        // Picks one of three status keys: no bucket, carrying water (either full item), or an
        // empty bucket still looking for water.
        if (!hatEimer()) return Component.translatable("fyr.golem.lehm.ohne_eimer");
        return Component.translatable(this.voll() ? "fyr.golem.lehm.traegt" : "fyr.golem.lehm.sucht");
    }

    /** Ein Kessel oder Hexenkübel, der noch nicht voll ist. */
    private boolean istEingang(BlockPos wo) {
        BlockState zustand = this.level().getBlockState(wo);
        if (zustand.is(Blocks.CAULDRON)) return true;
        // A water cauldron counts only below level 3, that is at level 1 or 2. An empty cauldron
        // always counts.
        if (zustand.is(Blocks.WATER_CAULDRON)) return zustand.getValue(LayeredCauldronBlock.LEVEL) < 3;
        // A Hexenkübel counts only if its block entity exists and reports no water.
        return zustand.is(FyrMod.HEXENKUEBEL.get())
                && this.level().getBlockEntity(wo) instanceof HexenkuebelBlockEntity k && !k.hatWasser();
    }

    /** Ein Wasserquellblock, neben dem der Golem stehen kann. */
    private boolean istAusgang(BlockPos wo) {
        BlockState zustand = this.level().getBlockState(wo);
        // A source is usable only if standplatz finds a walkable spot beside it, so sources with
        // no dry edge are skipped.
        return zustand.is(Blocks.WATER) && zustand.getFluidState().isSource() && this.standplatz(wo) != null;
    }

    /** Nächster begehbarer Platz seitlich neben dem Ziel, eine Ebene höher oder tiefer eingeschlossen. */
    @Nullable
    BlockPos standplatz(BlockPos ziel) {
        // Checks 12 candidates: 4 horizontal sides, each at one below, level and one above the
        // target. It keeps the one nearest the golem's block. The strict < means the first
        // candidate found wins a tie.
        BlockPos beste = null;
        double naechste = Double.MAX_VALUE;
        for (Direction seite : Direction.Plane.HORIZONTAL) {
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos p = ziel.relative(seite).above(dy);
                if (this.kannStehen(p)) {
                    double d = this.blockPosition().distSqr(p);
                    if (d < naechste) {
                        naechste = d;
                        beste = p.immutable();
                    }
                }
            }
        }
        return beste;
    }

    private boolean kannStehen(BlockPos p) {
        Level welt = this.level();
        // A standing spot needs two blocks of height with no fluid and no collision at the spot or
        // above it, and a sturdy top face on the block below.
        return welt.getFluidState(p).isEmpty() && welt.getFluidState(p.above()).isEmpty()
                && welt.getBlockState(p).getCollisionShape(welt, p).isEmpty()
                && welt.getBlockState(p.above()).getCollisionShape(welt, p.above()).isEmpty()
                && welt.getBlockState(p.below()).isFaceSturdy(welt, p.below(), Direction.UP);
    }

    /** Nächster trockene Standplatz in der Umgebung, um aus dem Wasser zu kommen. */
    @Nullable
    private BlockPos ufer() {
        BlockPos hier = this.blockPosition();
        BlockPos beste = null;
        double naechste = Double.MAX_VALUE;
        // Scans 13×6×13 positions around the golem (x and z from -6 to +6, y from -2 to +3).
        // immutable() is required because betweenClosed reuses one mutable position.
        for (BlockPos p : BlockPos.betweenClosed(hier.offset(-6, -2, -6), hier.offset(6, 3, 6))) {
            if (!this.kannStehen(p)) continue;
            double d = hier.distSqr(p);
            if (d < naechste) {
                naechste = d;
                beste = p.immutable();
            }
        }
        return beste;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 0 puts UferGoal ahead of goals with a higher number, and it claims the MOVE
        // flag.
        this.goalSelector.addGoal(0, new UferGoal());
    }

    // --- Ziele ------------------------------------------------------------

    /** Steuert den Golem ans Ufer, sobald er im Wasser steht. */
    private class UferGoal extends Goal {
        @Nullable
        private BlockPos ziel;

        UferGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The shore spot is computed once, when the goal starts. tick then steers to that
            // fixed spot until the golem is out of water.
            if (!LehmgolemEntity.this.isInWaterOrBubble()) return false;
            this.ziel = LehmgolemEntity.this.ufer();
            return this.ziel != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends as soon as the golem leaves water, even if it has not reached the target spot.
            return this.ziel != null && LehmgolemEntity.this.isInWaterOrBubble();
        }

        @Override
        public void tick() {
            if (this.ziel != null) {
                LehmgolemEntity.this.getNavigation().moveTo(
                        this.ziel.getX() + 0.5, this.ziel.getY(), this.ziel.getZ() + 0.5, 1.2);
            }
        }

        @Override
        public void stop() {
            this.ziel = null;
            LehmgolemEntity.this.getNavigation().stop();
        }
    }

    private class WasserGoal extends Goal {
        @Nullable
        private BlockPos ziel;

        WasserGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!LehmgolemEntity.this.hatEimer()) return false;
            // Only reached with a bucket. A full bucket searches intakes, and an empty bucket goes
            // through sucheAusgang.
            this.ziel = LehmgolemEntity.this.voll() ? this.sucheEingang() : this.sucheAusgang();
            return this.ziel != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Leaving when wet hands control to UferGoal. Clearing ziel in tick also ends the goal
            // after one action.
            return this.ziel != null && !LehmgolemEntity.this.isInWaterOrBubble();
        }

        @Override
        public void stop() {
            this.ziel = null;
        }

        @Override
        public void tick() {
            if (this.ziel == null) return;
            LehmgolemEntity.this.getLookControl().setLookAt(this.ziel.getX() + 0.5, this.ziel.getY() + 0.5, this.ziel.getZ() + 0.5);
            // Still out of reach: the golem walks to the standing spot, which is recomputed every
            // tick because the golem's own position decides which side is nearest.
            if (LehmgolemEntity.this.blockPosition().distSqr(this.ziel) > GREIFWEITE * GREIFWEITE) {
                BlockPos steh = LehmgolemEntity.this.standplatz(this.ziel);
                // If the target has lost every standing spot, the goal drops it and ends. canUse
                // can then pick a new target.
                if (steh == null) {
                    this.ziel = null;
                    return;
                }
                LehmgolemEntity.this.getNavigation().moveTo(steh.getX() + 0.5, steh.getY(), steh.getZ() + 0.5, 1.0);
                return;
            }
            if (LehmgolemEntity.this.voll()) {
                LehmgolemEntity.this.fuelle(this.ziel);
            } else {
                LehmgolemEntity.this.schoepfe(this.ziel);
            }
            // Clearing ziel makes canContinueToUse false, so every fill or scoop ends the run, and
            // the next canUse picks by the new hand item.
            this.ziel = null;
        }

        // --- Suche -----------------------------------------------------------

        @Nullable
        private BlockPos sucheEingang() {
            // Targets with no standing spot are left out here, so tick does not have to give up on
            // them later.
            return this.suche(EINGANG, p -> LehmgolemEntity.this.istEingang(p) && LehmgolemEntity.this.standplatz(p) != null);
        }

        /** Mit dem Quelleimer geht es direkt zum Kessel; sonst nur zur Quelle, wenn ein Kessel Wasser braucht. */
        @Nullable
        private BlockPos sucheAusgang() {
            if (LehmgolemEntity.this.hatQuelleimer()) return this.sucheEingang();
            // Without any intake in range, the golem does not go scooping water it could not
            // deliver.
            if (this.sucheEingang() == null) return null;
            return this.suche(AUSGANG, LehmgolemEntity.this::istAusgang);
        }

        @Nullable
        private BlockPos suche(int weite, Predicate<BlockPos> passt) {
            BlockPos heim = LehmgolemEntity.this.heimat();
            BlockPos beste = null;
            double naechste = Double.MAX_VALUE;
            // The box is centred on heimat() (±weite across, ±4 up and down), but candidates are
            // ranked by distance from the golem's current position.
            for (BlockPos p : BlockPos.betweenClosed(
                    heim.offset(-weite, -4, -weite), heim.offset(weite, 4, weite))) {
                if (!passt.test(p)) continue;
                double d = LehmgolemEntity.this.blockPosition().distSqr(p);
                if (d < naechste) {
                    naechste = d;
                    beste = p.immutable();
                }
            }
            return beste;
        }
    }

    private boolean hatQuelleimer() {
        return this.getMainHandItem().is(FyrMod.QUELLEIMER.get());
    }

    // --- Werken ------------------------------------------------------------

    private void schoepfe(BlockPos wo) {
        if (this.getMainHandItem().is(Items.BUCKET)) {
            // Only an empty bucket turns into a water bucket. The source block itself is left in
            // place.
            this.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET));
        }
        this.level().playSound(null, wo, SoundEvents.BUCKET_FILL, SoundSource.NEUTRAL, 0.6F, 1.0F);
    }

    private void fuelle(BlockPos wo) {
        BlockState zustand = this.level().getBlockState(wo);
        if (zustand.is(Blocks.CAULDRON)) {
            // Both cauldron cases set level 3, so any water cauldron that is not yet full becomes
            // full with one bucket.
            this.level().setBlockAndUpdate(wo, Blocks.WATER_CAULDRON.defaultBlockState()
                    .setValue(LayeredCauldronBlock.LEVEL, 3));
        } else if (zustand.is(Blocks.WATER_CAULDRON)) {
            this.level().setBlockAndUpdate(wo, zustand.setValue(LayeredCauldronBlock.LEVEL, 3));
        } else if (zustand.is(FyrMod.HEXENKUEBEL.get())) {
            this.fuelleKuebel(wo);
        }
        // Only a vanilla water bucket goes back to empty. Any other held item, such as QUELLEIMER,
        // stays in hand after filling.
        if (this.getMainHandItem().is(Items.WATER_BUCKET)) {
            this.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        }
        this.level().playSound(null, wo, SoundEvents.BUCKET_EMPTY, SoundSource.NEUTRAL, 0.6F, 1.0F);
    }

    private void fuelleKuebel(BlockPos wo) {
        if (this.level().getBlockEntity(wo) instanceof HexenkuebelBlockEntity kuebel) {
            kuebel.fuelleWasser();
        }
    }

    /** Eimer gefüllt? */
    public boolean traegtWasser() {
        // Unlike voll, this is true only for the vanilla water bucket.
        return this.getMainHandItem().is(Items.WATER_BUCKET);
    }

    /** Gibt dem Golem einen vollen oder leeren Eimer in die Hand. */
    public void setzeVoll(boolean wert) {
        // Replaces whatever the hand held with a new single bucket.
        this.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(wert ? Items.WATER_BUCKET : Items.BUCKET));
    }
}
