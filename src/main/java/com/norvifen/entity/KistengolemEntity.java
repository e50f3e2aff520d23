/*
 * Runs a golem that sorts items between one base container and up to nine assigned target
 * containers. Players assign positions through ordneZu and open its nine-slot inventory through
 * mobInteract. EinraeumGoal re-evaluates each time it starts and picks one job in priority order.
 * First it delivers carried items (naechsteFracht, raeumeEin), then it pulls from the base, then
 * it rebalances between targets (holeAlles, guided by zielFuer), and otherwise it walks home. The
 * choice of target always favours the container already holding most of the same item, and ties go
 * to the target assigned earlier.
 */
package com.norvifen.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Kistengolem: räumt. Ihm werden eine Basiskiste und bis zu neun Ziele
 * zugeordnet; er trägt Sachen dorthin, wo schon die meisten gleichen liegen —
 * bei Gleichstand gewinnt das früher zugeordnete Ziel.
 */
public class KistengolemEntity extends GolemEntity implements GolemZuordnung.Kistenhalter {

    /** Höchstzahl der Ziele. */
    public static final int ZIELE = 9;

    /**
     * Slot count of the golem's own inventory; it also sets how many slots schuetteAus,
     * naechsteFracht, freiePlaetze and raeumeEin iterate.
     */
    public static final int PLAETZE = 9;

    /**
     * Reach in blocks for working a container; EinraeumGoal.tick compares squared distance to the
     * block centre against 2.5² = 6.25.
     */
    private static final double GRIFF = 2.5;

    /** Seine Kiste; ohne sie arbeitet er nicht. */
    @Nullable
    private BlockPos basis;

    /**
     * Kept in assignment order, because that order decides ties in bestesZiel and zielFuer and is
     * saved and restored as is.
     */
    private final List<BlockPos> ziele = new ArrayList<>();

    /**
     * Only the anonymous subclass ties the inventory to the golem: the menu stays open while the
     * golem lives and the player is within 8 blocks (64 squared).
     */
    private final SimpleContainer inhalt = new SimpleContainer(PLAETZE) {
        @Override
        public boolean stillValid(Player spieler) {
            return isAlive() && spieler.distanceToSqr(KistengolemEntity.this) < 64;
        }

        @Override
        public void startOpen(Player spieler) {
            zeige("open");
            level().playSound(null, blockPosition(), SoundEvents.CHEST_OPEN,
                    SoundSource.NEUTRAL, 0.6F, 1.0F);
        }

        @Override
        public void stopOpen(Player spieler) {
            zeige("close");
            level().playSound(null, blockPosition(), SoundEvents.CHEST_CLOSE,
                    SoundSource.NEUTRAL, 0.6F, 1.0F);
        }
    };

    public KistengolemEntity(EntityType<? extends KistengolemEntity> typ, Level welt) {
        super(typ, welt);
    }

    public SimpleContainer inhalt() {
        return inhalt;
    }

    @Nullable
    public BlockPos basis() {
        return basis;
    }

    public List<BlockPos> ziele() {
        return Collections.unmodifiableList(ziele);
    }

    /** Sein Arbeitsziel: einräumen, holen, umlagern, heimkehren. */
    @Override
    protected Goal arbeitsziel() {
        return new EinraeumGoal();
    }

    @Override
    protected String modell() {
        return "chest_golem";
    }

    @Override
    public List<String> animationen() {
        return List.of("idle", "walk", "open", "close");
    }

    @Override
    protected List<String> aktionen() {
        return List.of("open", "close");
    }

    /**
     * Only "open" yields false here; every other action name yields true.
     */
    @Override
    protected boolean einmalig(String aktion) {
        return !aktion.equals("open");
    }

    @Override
    protected Component auskunft() {
        if (basis == null) {
            return Component.translatable("fyr.golem.kiste.ohne_basis");
        }
        return Component.translatable("fyr.golem.kiste.stand", ziele.size(), ZIELE);
    }

    @Override
    public InteractionResult mobInteract(Player spieler, InteractionHand hand) {
        // Sneaking defers to the base golem interaction, which is where ordneZu-style assignment
        // is handled upstream.
        if (spieler.isShiftKeyDown()) {
            return super.mobInteract(spieler, hand);
        }
        // Ohne Schleichen: das Inventar des Golems öffnen.
        if (!level().isClientSide) {
            // The menu is a one-row ChestMenu backed directly by inhalt, so changes made by the
            // player land in the golem's own slots; it is opened only server-side.
            spieler.openMenu(new SimpleMenuProvider(
                    (id, inv, wer) -> new ChestMenu(MenuType.GENERIC_9x1, id, inv, inhalt, 1),
                    getDisplayName()));
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public Component ordneZu(BlockPos kennung) {
        // The first position assigned becomes the base, and later ones become targets. The checks
        // run in order: already the base, then already a target, then the list full at nine; only
        // a new position is appended.
        if (basis == null) {
            basis = kennung;
            stellDichDazu();
            return Component.translatable("fyr.golem.kiste.basis");
        }
        if (kennung.equals(basis)) {
            return Component.translatable("fyr.golem.kiste.basis_schon");
        }
        if (ziele.contains(kennung)) {
            return Component.translatable("fyr.golem.kiste.kennt");
        }
        if (ziele.size() >= ZIELE) {
            return Component.translatable("fyr.golem.kiste.voll", ZIELE);
        }
        ziele.add(kennung);
        return Component.translatable("fyr.golem.kiste.dazu", ziele.size(), ZIELE);
    }

    /**
     * Setzt die Heimat auf den nächstgelegenen freien Platz neben der Basis
     * mit festem Boden, sonst auf die eigene Position.
     */
    private void stellDichDazu() {
        if (basis == null) {
            return;
        }
        BlockPos best = null;
        double nah = Double.MAX_VALUE;
        // Only the four horizontal neighbours of the base are tried, and each must have no
        // collision at feet and head height and a sturdy top face below it. Among the free ones,
        // the one closest to the golem's current position wins.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = basis.relative(d);
            boolean frei = level().getBlockState(p).getCollisionShape(level(), p).isEmpty()
                    && level().getBlockState(p.above()).getCollisionShape(level(), p.above()).isEmpty()
                    && level().getBlockState(p.below()).isFaceSturdy(level(), p.below(), Direction.UP);
            double dist = distanceToSqr(Vec3.atBottomCenterOf(p));
            if (frei && dist < nah) {
                nah = dist;
                best = p;
            }
        }
        setzeHeimat(best != null ? best : blockPosition());
    }

    @Override
    protected void schuetteAus() {
        // removeItemNoUpdate empties each slot while spawning its stack as a dropped item, so
        // nothing stays behind in the inventory.
        for (int i = 0; i < PLAETZE; i++) {
            ItemStack s = inhalt.removeItemNoUpdate(i);
            if (!s.isEmpty()) {
                spawnAtLocation(s);
            }
        }
    }

    /**
     * Pairs a slot index of the golem's inventory with the container it should go to.
     */
    public record Fracht(int platz, BlockPos ziel) {}

    /**
     * Der erste belegte Platz, dessen Sache ein passendes Ziel hat, sonst
     * notfalls die eigene Kiste, wenn dort Platz ist.
     */
    @Nullable
    public Fracht naechsteFracht() {
        // Slots are scanned in index order. The base is only a fallback, used when no target holds
        // any of the item yet, and then only if it has room.
        for (int i = 0; i < PLAETZE; i++) {
            ItemStack s = inhalt.getItem(i);
            if (s.isEmpty()) {
                continue;
            }
            BlockPos ziel = bestesZiel(s, null);
            if (ziel == null && basis != null) {
                Container eigene = GolemKisten.oeffne(level(), basis);
                if (eigene != null && platzFuer(eigene, s) > 0) {
                    ziel = basis;
                }
            }
            if (ziel != null) {
                return new Fracht(i, ziel);
            }
        }
        return null;
    }

    /**
     * Das Ziel mit den meisten gleichen Sachen, das noch Platz hat; bei
     * Gleichstand das früher zugeordnete.
     */
    @Nullable
    private BlockPos bestesZiel(ItemStack s, @Nullable BlockPos nicht) {
        BlockPos beste = null;
        // Starting at zero with a strict comparison means a target holding none of the item is
        // never picked. On equal counts, the earlier target is kept. Example: targets A=5, B=5,
        // C=0 gives A; if no target holds the item, the result is null.
        int meiste = 0;
        for (BlockPos z : ziele) {
            if (z.equals(nicht)) {
                continue;
            }
            Container behaelter = GolemKisten.oeffne(level(), z);
            if (behaelter == null || platzFuer(behaelter, s) == 0) {
                continue;
            }
            int dort = anzahl(behaelter, s);
            if (dort > meiste) {
                meiste = dort;
                beste = z;
            }
        }
        return beste;
    }

    /**
     * Ein besseres Ziel für das, was in {@code woher} liegt: eines mit mehr
     * gleichen Sachen, oder gleich vielen und früher zugeordnet.
     */
    @Nullable
    private BlockPos zielFuer(ItemStack s, BlockPos woher) {
        // Items in the base are not compared against a count; any target that bestesZiel accepts
        // is better than the base.
        if (woher.equals(basis)) {
            return bestesZiel(s, null);
        }
        Container quelle = GolemKisten.oeffne(level(), woher);
        if (quelle == null) {
            return null;
        }
        int hier = anzahl(quelle, s);
        // q is -1 when woher is not a target, and then the tie rule z < q never holds. Example:
        // source at index 2 holds 5, index 0 holds 5 and has room, so the items move to index 0.
        // Index 3 holding 5 would not take them. The first qualifying target in list order is
        // returned, not the fullest.
        int q = ziele.indexOf(woher);
        for (int z = 0; z < ziele.size(); z++) {
            if (z == q) {
                continue;
            }
            Container ziel = GolemKisten.oeffne(level(), ziele.get(z));
            // Skips a position that resolves to the very same container object as the source.
            if (ziel == null || ziel == quelle) {
                continue;
            }
            int dort = anzahl(ziel, s);
            if ((dort > hier || dort == hier && dort > 0 && z < q)
                    && platzFuer(ziel, s) > 0) {
                return ziele.get(z);
            }
        }
        return null;
    }

    private boolean hatFracht(BlockPos woher) {
        Container quelle = GolemKisten.oeffne(level(), woher);
        if (quelle == null) {
            return false;
        }
        for (int i = 0; i < quelle.getContainerSize(); i++) {
            ItemStack s = quelle.getItem(i);
            if (!s.isEmpty() && zielFuer(s, woher) != null) {
                return true;
            }
        }
        return false;
    }

    public boolean seineKisteHatFracht() {
        // Requires a free golem slot, because holeAlles stops taking as soon as none are free.
        return basis != null && freiePlaetze() > 0 && hatFracht(basis);
    }

    /** Das erste Ziel, aus dem etwas umzulagern ist, solange er freie Plätze hat. */
    @Nullable
    public BlockPos zielMitUmlagerung() {
        if (freiePlaetze() == 0) {
            return null;
        }
        for (BlockPos z : ziele) {
            if (hatFracht(z)) {
                return z;
            }
        }
        return null;
    }

    /**
     * Nimmt aus {@code woher} alles, was anderswo besser hingehört, soweit
     * dort Platz ist und er selbst freie Plätze hat.
     */
    public void holeAlles(BlockPos woher) {
        Container quelle = GolemKisten.oeffne(level(), woher);
        if (quelle == null) {
            return;
        }
        boolean genommen = false;
        // The loop ends when the golem's slots fill up; each source slot is judged on its own by
        // zielFuer.
        for (int i = 0; i < quelle.getContainerSize() && freiePlaetze() > 0; i++) {
            ItemStack s = quelle.getItem(i);
            if (s.isEmpty()) {
                continue;
            }
            BlockPos ziel = zielFuer(s, woher);
            if (ziel == null) {
                continue;
            }
            Container dort = GolemKisten.oeffne(level(), ziel);
            if (dort == null || dort == quelle) {
                continue;
            }
            // Subtracts what the golem already carries of the same item, so the load never exceeds
            // the target's room. Example: the target has room for 40, the golem carries 16, and
            // the slot holds 64, so 24 are taken.
            int menge = Math.min(platzFuer(dort, s) - anzahl(inhalt, s), s.getCount());
            if (menge > 0) {
                ItemStack stueck = quelle.removeItem(i, menge);
                ItemStack rest = inhalt.addItem(stueck);
                // If inhalt cannot take the whole piece, GolemKisten.lege puts the remainder back
                // into the source.
                if (!rest.isEmpty()) {
                    GolemKisten.lege(quelle, rest);
                }
                genommen = true;
            }
        }
        // The source is marked changed and the animation and sound played only when something was
        // actually taken.
        if (genommen) {
            quelle.setChanged();
            zeige("open");
            level().playSound(null, woher, SoundEvents.BARREL_OPEN,
                    SoundSource.BLOCKS, 0.4F, 1.0F);
        }
    }

    private int freiePlaetze() {
        int frei = 0;
        for (int i = 0; i < PLAETZE; i++) {
            if (inhalt.getItem(i).isEmpty()) {
                frei++;
            }
        }
        return frei;
    }

    private static int anzahl(Container behaelter, ItemStack s) {
        int n = 0;
        for (int i = 0; i < behaelter.getContainerSize(); i++) {
            ItemStack dort = behaelter.getItem(i);
            if (ItemStack.isSameItemSameComponents(dort, s)) {
                n += dort.getCount();
            }
        }
        return n;
    }

    /** Wie viel von der Sache noch hineinginge. */
    private static int platzFuer(Container behaelter, ItemStack s) {
        // Empty slots count as a full stack of the item, and matching stacks count their unused
        // space. Example: two empty slots plus one stack of 50 with a maximum of 64 gives 128 + 14
        // = 142.
        int frei = 0;
        for (int i = 0; i < behaelter.getContainerSize(); i++) {
            ItemStack dort = behaelter.getItem(i);
            if (dort.isEmpty()) {
                frei += s.getMaxStackSize();
            } else if (ItemStack.isSameItemSameComponents(dort, s)) {
                frei += dort.getMaxStackSize() - dort.getCount();
            }
        }
        return frei;
    }

    /** Legt alle Sachen von der Art des Platzes ins Ziel; was nicht passt, behält er. */
    public void raeumeEin(int platz, BlockPos ziel) {
        Container behaelter = GolemKisten.oeffne(level(), ziel);
        if (behaelter == null) {
            return;
        }
        // Takes a snapshot of the slot's kind before the loop replaces that slot, so every slot is
        // matched against the original item. If the slot emptied before arrival, nothing matches
        // and nothing moves.
        ItemStack art = inhalt.getItem(platz).copy();
        for (int i = 0; i < PLAETZE; i++) {
            ItemStack s = inhalt.getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, art)) {
                // Whatever GolemKisten.lege returns becomes the slot's new content, so items that
                // do not fit stay with the golem.
                inhalt.setItem(i, GolemKisten.lege(behaelter, s.copy()));
            }
        }
        zeige("open");
        level().playSound(null, ziel, SoundEvents.BARREL_OPEN,
                SoundSource.BLOCKS, 0.4F, 1.2F);
    }

    /** Bringt Fracht weg, holt aus der Basis, lagert zwischen Zielen um oder geht heim. */
    private class EinraeumGoal extends Goal {
        private enum Tun { BRINGEN, HOLEN, ORDNEN, HEIM }

        @Nullable
        private BlockPos ziel;
        /**
         * tun and ziel are set together by canUse and read by tick; platz matters only for
         * BRINGEN.
         */
        private Tun tun = Tun.HEIM;
        private int platz = -1;
        /** Ticks, bis der Deckel sich wieder schließt. */
        private int deckel;

        EinraeumGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // The order below is the job priority. The goal does not start at all while the golem
            // is within 2 blocks of home and has no work.
            if (basis == null) {
                return false;
            }
            Fracht fracht = naechsteFracht();
            if (fracht != null) {
                tun = Tun.BRINGEN;
                platz = fracht.platz();
                ziel = fracht.ziel();
                return true;
            }
            // Aus der Basis holen, was einem Ziel gehört.
            if (seineKisteHatFracht()) {
                tun = Tun.HOLEN;
                ziel = basis;
                return true;
            }
            // Zwischen Zielen umlagern, was anderswo besser liegt.
            BlockPos um = zielMitUmlagerung();
            if (um != null) {
                tun = Tun.ORDNEN;
                ziel = um;
                return true;
            }
            BlockPos heim = heimat();
            // 4 is 2 blocks squared, the same radius tick treats as arrived for HEIM.
            if (distanceToSqr(Vec3.atBottomCenterOf(heim)) > 4) {
                tun = Tun.HEIM;
                ziel = heim;
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            return ziel != null || deckel > 0;
        }

        @Override
        public void stop() {
            // Clearing ziel here and in tick is what makes canContinueToUse false once deckel has
            // run out.
            ziel = null;
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // Counts down before the target check, so the lid still closes on ticks where ziel is
            // already null.
            if (deckel > 0 && --deckel == 0) {
                zeige("close");
            }
            if (ziel == null) {
                return;
            }
            getLookControl().setLookAt(ziel.getX() + 0.5, ziel.getY() + 0.5, ziel.getZ() + 0.5);
            // Home is measured to the block's bottom centre with a radius of 2; containers are
            // measured to their centre with the reach GRIFF.
            if (tun == Tun.HEIM ? distanceToSqr(Vec3.atBottomCenterOf(ziel)) > 4
                    : distanceToSqr(Vec3.atCenterOf(ziel)) > GRIFF * GRIFF) {
                getNavigation().moveTo(ziel.getX() + 0.5, ziel.getY(), ziel.getZ() + 0.5, 1.0);
                return;
            }
            switch (tun) {
                case BRINGEN -> {
                    raeumeEin(platz, ziel);
                    deckel = 12;
                }
                case HOLEN, ORDNEN -> {
                    holeAlles(ziel);
                    deckel = 12;
                }
                case HEIM -> {
                }
            }
            // One action per start; clearing the target makes canUse pick the next job afresh.
            // HEIM ends on arrival within the 2 blocks that canUse checks.
            ziel = null;
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The inventory, base and targets are all persisted. The base is written only when set,
        // and targets are written as packed longs in assignment order.
        tag.put("Inhalt", inhalt.createTag(registryAccess()));
        if (basis != null) {
            tag.putLong("Basis", basis.asLong());
        }
        ListTag liste = new ListTag();
        for (BlockPos p : ziele) {
            liste.add(LongTag.valueOf(p.asLong()));
        }
        tag.put("Ziele", liste);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // 10 and 4 are the NBT type ids for compound and long tags. A missing "Basis" key restores
        // an unassigned golem.
        inhalt.fromTag(tag.getList("Inhalt", 10), registryAccess());
        basis = tag.contains("Basis") ? BlockPos.of(tag.getLong("Basis")) : null;
        // Cleared first so loading replaces the targets rather than appending to existing ones.
        ziele.clear();
        for (Tag e : tag.getList("Ziele", 4)) {
            ziele.add(BlockPos.of(((LongTag) e).getAsLong()));
        }
    }
}
