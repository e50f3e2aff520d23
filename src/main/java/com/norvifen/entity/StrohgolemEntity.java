package com.norvifen.entity;

import com.norvifen.FyrMod;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Der Strohgolem: er erntet, was im Umkreis seiner Vogelscheuche reif steht,
 * und steckt es in seine vier Taschen. Ist eine Kiste zugeordnet, traegt er die
 * Ernte dorthin und lagert sie ein. Ohne Scheuche erntet er nichts.
 */
public class StrohgolemEntity extends GolemEntity implements GolemZuordnung.Kistenhalter {

    private static final double GREIFWEITE = 2.5;
    /**
     * Scarecrow search box is 16 blocks sideways and 6 up and down from home: 33 × 13 × 33 = 14157
     * positions per full scan.
     */
    private static final int SUCHT_SCHEUCHE = 16;

    /** Die Vogelscheuche, deren Umkreis geerntet wird. */
    @Nullable private BlockPos scheuche;

    /** Seine vier Taschen. */
    public static final int PLAETZE = 4;

    private final SimpleContainer tasche = new SimpleContainer(PLAETZE);

    public SimpleContainer tasche() {
        return tasche;
    }

    /** Die zugeordnete Lagerkiste; null = keine. */
    @Nullable private BlockPos kiste;

    /**
     * Compared as a squared distance to the chest centre, so 2.5 means 6.25.
     */
    private static final double KISTENGRIFF = 2.5;

    /** Spielticks, nach denen er ein Ziel aufgibt, das er nicht erreicht (30 Sekunden). */
    private static final int AUFGEBEN = 600;

    @Nullable
    public BlockPos kiste() {
        return kiste;
    }

    @Override
    public Component ordneZu(BlockPos kennung) {
        if (kennung.equals(kiste)) {
            kiste = null;
            return Component.translatable("fyr.golem.stroh.kiste_frei");
        }
        kiste = kennung;
        return Component.translatable("fyr.golem.stroh.kiste");
    }

    /** Hat er eine freie Tasche? Dann lohnt die Ernte. */
    private boolean hatPlatz() {
        for (int i = 0; i < PLAETZE; i++) {
            if (tasche.getItem(i).isEmpty()) return true;
        }
        return false;
    }

    /** Die Ernte in den Taschen faellt zu Boden. */
    @Override
    protected void schuetteAus() {
        for (int i = 0; i < PLAETZE; i++) {
            ItemStack s = tasche.removeItemNoUpdate(i);
            if (!s.isEmpty()) spawnAtLocation(s);
        }
    }

    public StrohgolemEntity(EntityType<? extends StrohgolemEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected Goal arbeitsziel() {
        return new FeldGoal();
    }

    @Override
    protected String modell() {
        return "straw_golem";
    }

    @Override
    public List<String> animationen() {
        return List.of("idle", "walk", "wave");
    }

    @Override
    protected List<String> aktionen() {
        return List.of("wave");
    }

    @Override
    protected void angesprochen(Player spieler) {
        zeige("wave");
    }

    @Override
    protected Component auskunft() {
        if (scheuche() == null) {
            return Component.translatable("fyr.golem.stroh.ohne_scheuche");
        }
        if (kiste == null) {
            return Component.translatable(hatPlatz()
                    ? "fyr.golem.stroh.ohne_kiste"
                    : "fyr.golem.stroh.volle_haende");
        }
        // Reports the harvest radius, 16 − 4 = 12 blocks, the same value sucheReifes uses.
        return Component.translatable("fyr.golem.stroh.arbeitet", SUCHT_SCHEUCHE - 4);
    }

    // ------------------------------------------------------------------ Scheuche

    /** @return die erste gefundene Vogelscheuche im Umkreis der Heimat oder {@code null}. */
    @Nullable
    public BlockPos scheuche() {
        // The cached position is kept while the block there is still a scarecrow. Only otherwise
        // is the box scanned again.
        if (scheuche != null
                && level().getBlockState(scheuche).is(FyrMod.VOGELSCHEUCHE.get())) {
            return scheuche;
        }
        scheuche = null;
        BlockPos heim = heimat();
        for (BlockPos p : BlockPos.betweenClosed(
                heim.offset(-SUCHT_SCHEUCHE, -6, -SUCHT_SCHEUCHE),
                heim.offset(SUCHT_SCHEUCHE, 6, SUCHT_SCHEUCHE))) {
            if (level().getBlockState(p).is(FyrMod.VOGELSCHEUCHE.get())) {
                // The first hit in scan order wins, not the nearest. immutable() is needed because
                // betweenClosed reuses one mutable position.
                scheuche = p.immutable();
                break;
            }
        }
        return scheuche;
    }

    private boolean istReif(BlockPos wo) {
        BlockState zustand = level().getBlockState(wo);
        return zustand.getBlock() instanceof CropBlock frucht && frucht.isMaxAge(zustand);
    }

    /** Ernte- und Einlager-Ziele in einem. */
    private class FeldGoal extends Goal {

        @Nullable private BlockPos ziel;
        private boolean einlagern;
        /** Reife Fruechte, die er nicht erreicht hat; geleert, sobald keine andere mehr gefunden wird. */
        private final Set<BlockPos> gesperrt = new HashSet<>();
        /** Wie lange er schon zum Ziel unterwegs ist, in Ticks dieses Ziels. */
        private int unterwegs;

        FeldGoal() {
            // MOVE and LOOK keep other goals that use them from running at the same time.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            BlockPos mitte = scheuche();
            // Ernte — aber nur mit freier Tasche.
            if (mitte != null && hatPlatz()) {
                ziel = sucheReifes(mitte);
                if (ziel != null) {
                    einlagern = false;
                    return true;
                }
            }
            // Sonst einlagern, wenn er etwas hat und eine Kiste zugeordnet ist.
            if (kiste != null && !tasche.isEmpty()
                    && GolemKisten.oeffne(level(), kiste) != null) {
                ziel = kiste;
                einlagern = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal runs until tick acts once and clears the target.
            return ziel != null;
        }

        @Override
        public void start() {
            unterwegs = 0;
        }

        @Override
        public void stop() {
            ziel = null;
            getNavigation().stop();
        }

        @Override
        public void tick() {
            if (ziel == null) return;
            getLookControl().setLookAt(ziel.getX() + 0.5, ziel.getY() + 0.5, ziel.getZ() + 0.5);
            double griff = (einlagern ? KISTENGRIFF : GREIFWEITE);
            if (distanceToSqr(Vec3.atCenterOf(ziel)) > griff * griff) {
                // Ein eingezaeuntes oder sonst unerreichbares Ziel gibt er nach AUFGEBEN auf.
                if (++unterwegs > reducedTickDelay(AUFGEBEN)) {
                    if (!einlagern) gesperrt.add(ziel);
                    ziel = null;
                    return;
                }
                getNavigation().moveTo(ziel.getX() + 0.5, ziel.getY(), ziel.getZ() + 0.5, 1.0);
                return;
            }
            if (einlagern) lagereEin();
            else ernte(ziel);
            // Clearing the target ends the goal, so canUse picks the next ripe crop or the chest
            // afresh.
            ziel = null;
        }

        @Nullable
        private BlockPos sucheReifes(BlockPos mitte) {
            // 12 blocks sideways and 4 up and down around the scarecrow: 25 × 9 × 25 = 5625
            // positions checked on each canUse.
            final int w = SUCHT_SCHEUCHE - 4;
            BlockPos beste = null;
            double naechste = Double.MAX_VALUE;
            for (BlockPos p : BlockPos.betweenClosed(
                    mitte.offset(-w, -4, -w), mitte.offset(w, 4, w))) {
                if (!istReif(p) || gesperrt.contains(p)) continue;
                // Distance is measured from the golem, not the scarecrow. On ties the first one
                // found is kept.
                double d = blockPosition().distSqr(p);
                if (d < naechste) {
                    naechste = d;
                    beste = p.immutable();
                }
            }
            if (beste == null) gesperrt.clear();
            return beste;
        }
    }

    /** Reife Frucht abbauen und neu setzen; die Beute kommt in die Taschen, was nicht passt, faellt zu Boden. */
    public void ernte(BlockPos wo) {
        BlockState zustand = level().getBlockState(wo);
        // Drops are only rolled on the server. On the client nothing changes.
        if (!(level() instanceof ServerLevel welt)) return;
        List<ItemStack> beute = Block.getDrops(zustand, welt, wo, null);
        // The default state puts the crop back at its first growth stage.
        level().setBlockAndUpdate(wo, zustand.getBlock().defaultBlockState());
        boolean samenBehalten = false;
        for (ItemStack stack : beute) {
            // Ein Samen geht fuer die neu gesetzte Pflanze ab; der Rest ist Ernte.
            if (!samenBehalten && istSaatgut(stack, zustand)) {
                stack.shrink(1);
                samenBehalten = true;
            }
            if (!stack.isEmpty()) {
                ItemStack rest = tasche.addItem(stack);
                if (!rest.isEmpty()) {
                    // Overflow lands at the golem's feet, not at the crop.
                    Containers.dropItemStack(level(), getX(), getY() + 0.3, getZ(), rest);
                }
            }
        }
        level().playSound(null, wo, SoundEvents.CROP_BREAK, SoundSource.BLOCKS, 0.7f, 1.0f);
    }

    /** Er legt die Taschen in seine Kiste; was nicht passt, bleibt in den Taschen. */
    public void lagereEin() {
        if (kiste == null) return;
        Container behaelter = GolemKisten.oeffne(level(), kiste);
        if (behaelter == null) return;
        for (int i = 0; i < PLAETZE; i++) {
            ItemStack s = tasche.getItem(i);
            if (s.isEmpty()) continue;
            // lege changes the stack it is given, so a copy goes in. The slot then holds the
            // remainder, or becomes empty if everything fit.
            tasche.setItem(i, GolemKisten.lege(behaelter, s.copy()));
        }
        level().playSound(null, kiste, SoundEvents.BARREL_CLOSE, SoundSource.BLOCKS, 0.5f, 1.1f);
    }

    private boolean istSaatgut(ItemStack stack, BlockState feld) {
        if (feld.getBlock() instanceof CropBlock frucht) {
            ItemStack samen = new ItemStack(frucht.asItem());
            return ItemStack.isSameItem(stack, samen);
        }
        return false;
    }

    // ------------------------------------------------------------------ NBT

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Tasche", tasche.createTag(registryAccess()));
        // The chest is stored as a packed long, and a missing key means no chest. The scarecrow is
        // not saved; scheuche() finds it again.
        if (kiste != null) tag.putLong("Kiste", kiste.asLong());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // 10 is the NBT compound tag type, so only compound entries are read.
        tasche.fromTag(tag.getList("Tasche", 10), registryAccess());
        kiste = tag.contains("Kiste") ? BlockPos.of(tag.getLong("Kiste")) : null;
    }

    /**
     * Legt einen Stapel in einen Behaelter. Geht etwas nicht rein, bleibt der
     * Rest im zurueckgegebenen Stapel.
     */
    public static ItemStack lege(Container behaelter, ItemStack stack) {
        // Stops as soon as the stack is used up.
        for (int i = 0; i < behaelter.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack drin = behaelter.getItem(i);
            // An empty slot takes the whole rest at once, even if a later slot holds the same
            // item.
            if (drin.isEmpty()) {
                behaelter.setItem(i, stack.copy());
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItemSameComponents(drin, stack)) {
                // Example: a slot with 60 of 64 and 10 offered moves 4, leaving 6 in the stack.
                int platz = Math.min(drin.getMaxStackSize() - drin.getCount(), stack.getCount());
                if (platz > 0) {
                    drin.grow(platz);
                    stack.shrink(platz);
                }
            }
        }
        return stack;
    }
}
