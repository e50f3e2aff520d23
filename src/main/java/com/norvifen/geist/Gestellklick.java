package com.norvifen.geist;

import com.norvifen.FyrMod;
import com.norvifen.block.GolemgestellBlock;
import com.norvifen.block.entity.GolemgestellBlockEntity;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Rechtsklick auf die Baustelle: der Baustoff geht in den Rumpf.
 *
 * <p>Ohne Gestell in der Nähe bleibt der Klick unberührt. Mit Gestell wird er
 * geschluckt.
 *
 * <p>Drei Wege, je nachdem, wohin geschaut wird:
 * <ol>
 *     <li>daneben in die Luft — {@code RightClickItem}; die Zonen des Gestells
 *         werden selbst geschnitten ({@link Gestellklick#finde});</li>
 *     <li>auf einen Block nah der Baustelle — {@code RightClickBlock};</li>
 *     <li>auf das Gestell selbst — das übernimmt der Block selbst, Fuß oder Kopf
 *         ({@link GolemgestellBlockEntity#nimm}).</li>
 * </ol>
 */
@EventBusSubscriber(modid = "fyr")
public final class Gestellklick {

    /** Wie weit nach einer offenen Baustelle gesucht wird, von Block zu Block. */
    private static final int SUCHE = 6;
    private static final int BAUSTELLE = 3;

    /** Das Ziel eines Klicks: welches Gestell, und in welchem Platz. */
    public record Treffer(GolemgestellBlockEntity gestell, boolean oben, Vec3 punkt) {

        /** Der Klick als {@link BlockHitResult} auf Fuß oder Kopf des Gestells. */
        public BlockHitResult alsKlick() {
            BlockPos fuss = gestell.getBlockPos();
            return new BlockHitResult(punkt, Direction.UP, oben ? fuss.above() : fuss, false);
        }
    }

    private Gestellklick() {}

    /** Geschluckt wird nur ein Golemkern oder ein Stoff für den Rumpf — der Rest fließt durch. */
    public static boolean baustoff(ItemStack stack) {
        return stack.is(FyrMod.GOLEMKERN.get()) || Golemstoff.erkenne(Stelle.RUMPF, stack) != null;
    }

    /**
     * Das nächste Gestell, auf das der Blick trifft — oder keines.
     *
     * @param bis wohin der Blick trifft; {@code null} für die volle Reichweite
     */
    public static Optional<Treffer> finde(Level level, Player spieler, ItemStack stack,
                                          @Nullable Vec3 bis) {
        Vec3 augen = spieler.getEyePosition();
        if (bis == null) {
            bis = augen.add(spieler.getViewVector(1.0F).scale(spieler.blockInteractionRange() + 1.0D));
        }
        BlockPos mitte = spieler.blockPosition();
        Treffer bester = null;
        double nah = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(mitte.offset(-SUCHE, -BAUSTELLE, -SUCHE),
                mitte.offset(SUCHE, BAUSTELLE + 1, SUCHE))) {
            BlockState zustand = level.getBlockState(p);
            if (!zustand.is(FyrMod.GOLEMGESTELL.get())
                    || zustand.getValue(GolemgestellBlock.OBEN)) continue;
            if (!(level.getBlockEntity(p) instanceof GolemgestellBlockEntity gestell)) continue;
            if (gestell.erwacht()) continue;
            // Hat das Gestell schon einen Stoff, zählt dieser; sonst der Stoff in der Hand,
            // der zur Größe des Gestells passen muss.
            Golemstoff schau = gestell.stoff() != null ? gestell.stoff() : Golemstoff.erkenne(Stelle.RUMPF, stack);
            if (schau == null) continue;
            if (gestell.stoff() == null && schau.gross() != gestell.gross()) continue;
            BlockPos fuss = p.immutable();
            Optional<Golemzonen.Schnitt> s = Golemzonen.schneide(schau, fuss, gestell.blick(), augen, bis);
            if (s.isEmpty()) continue;
            double d = s.get().punkt().distanceToSqr(augen);
            if (d < nah) {
                nah = d;
                boolean oben = gestell.gross() && s.get().punkt().y >= fuss.getY() + 1;
                bester = new Treffer(gestell, oben, s.get().punkt());
            }
        }
        return Optional.ofNullable(bester);
    }

    /**
     * Nimmt den Klick, falls ein Gestell getroffen wird — ansonsten bleibt er
     * unberührt.
     *
     * @return {@code true}, wenn er geschluckt wurde
     */
    public static boolean klicke(Player spieler, ItemStack stack, @Nullable Vec3 bis) {
        if (!baustoff(stack)) return false;
        Optional<Treffer> t = finde(spieler.level(), spieler, stack, bis);
        if (t.isEmpty()) return false;
        Treffer tr = t.get();
        if (!spieler.level().isClientSide) {
            tr.gestell().nimm(spieler, stack, tr.alsKlick(), tr.oben());
        }
        return true;
    }

    /** Daneben in die Luft. */
    @SubscribeEvent
    public static void inDieLuft(PlayerInteractEvent.RightClickItem event) {
        if (klicke(event.getEntity(), event.getItemStack(), null)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        }
    }

    /** Auf einen Block nah der Baustelle. */
    @SubscribeEvent
    public static void aufEinenBlock(PlayerInteractEvent.RightClickBlock event) {
        // Auf dem Gestell entscheidet der Block selbst. Nur was keines
        // trifft, holen wir uns hier — sonst würde der Klick doppelt genommen.
        if (event.getLevel().getBlockState(event.getPos()).is(FyrMod.GOLEMGESTELL.get())) return;
        if (klicke(event.getEntity(), event.getItemStack(), event.getHitVec().getLocation())
                || baustoff(event.getItemStack()) && baustelleNah(event.getLevel(), event.getPos())) {
            // Auch ohne Treffer wird ein Baustoff nahe einer Baustelle geschluckt,
            // damit er nicht versehentlich auf den angeklickten Block wirkt.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        }
    }

    /** Gibt es in der Nähe ein noch nicht erwachtes Gestell? */
    private static boolean baustelleNah(Level level, BlockPos wo) {
        for (BlockPos p : BlockPos.betweenClosed(wo.offset(-BAUSTELLE, -2, -BAUSTELLE),
                wo.offset(BAUSTELLE, 2, BAUSTELLE))) {
            if (level.getBlockState(p).is(FyrMod.GOLEMGESTELL.get())
                    && level.getBlockEntity(p) instanceof GolemgestellBlockEntity g
                    && !g.erwacht()) return true;
        }
        return false;
    }
}
