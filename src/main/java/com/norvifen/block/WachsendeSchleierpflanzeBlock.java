package com.norvifen.block;

import com.norvifen.brauch.Wunschbrunnen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Eine wachsende Schleierpflanze.
 *
 * Wächst per Zufalls-Tick bis zur Stufe {@link #maxAlter()} und ist dann reif.
 * Bei der reifen Ernte wirken die Segen des {@link Wunschbrunnen}:
 * doppelte Ernte und sicherer Samen.
 */
public abstract class WachsendeSchleierpflanzeBlock extends SchleierpflanzeBlock {

    protected WachsendeSchleierpflanzeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Called while the Block constructor runs, as is createBlockStateDefinition.
        // alterEigenschaft() must therefore not depend on subclass instance fields, which are not
        // yet set.
        registerDefaultState(this.stateDefinition.any().setValue(alterEigenschaft(), 0));
    }

    /** Die Alters-Eigenschaft – pflanzenspezifisch. */
    protected abstract IntegerProperty alterEigenschaft();

    /** Die Stufe, an der die Pflanze reif ist. */
    protected abstract int maxAlter();

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(alterEigenschaft());
    }

    /** Ist die Pflanze reif? */
    public boolean istReif(BlockState state) {
        // Uses >=, so any age at or above maxAlter counts as ripe.
        return state.getValue(alterEigenschaft()) >= maxAlter();
    }

    /** Setzt die Pflanze sofort auf die Reifestufe. */
    public void sofortReifen(ServerLevel world, BlockPos pos, BlockState state) {
        world.setBlockAndUpdate(pos, state.setValue(alterEigenschaft(), maxAlter()));
    }

    /** Wahrscheinlichkeit, dass ein Zufalls-Tick die Pflanze eine Stufe wachsen lässt. */
    public float wachsChance() {
        // Each growth stage needs on average 4 random ticks. For example, a maxAlter of 3 takes
        // about 12 random ticks from age 0.
        return 0.25f;
    }

    /** Wächst um eine Stufe, solange die Pflanze nicht reif ist. */
    @Override
    protected void randomTick(BlockState state, ServerLevel world, BlockPos pos, RandomSource random) {
        // Grows by exactly one per successful tick and stops at ripeness. A random tick therefore
        // never pushes the age past maxAlter.
        if (!istReif(state) && random.nextFloat() < wachsChance()) {
            world.setBlockAndUpdate(pos,
                    state.setValue(alterEigenschaft(), state.getValue(alterEigenschaft()) + 1));
        }
    }

    /** Ernte mit den Segen des Wunschbrunnens.
     *
     * <p>Reif: die Ernte kann doppelt ausfallen; mit Samen-Segen fällt sicher
     * ein Samen, sonst mit 10 % Chance. Unreif: nur der Samen.
     */
    @Override
    protected void ernteDrops(ServerLevel world, BlockPos pos, BlockState state, Player player) {
        if (istReif(state)) {
            // Both blessings are read before the harvest starts. They only count as fulfilled if
            // beendeErnte then reports true.
            boolean doppelt = Wunschbrunnen.erntetDoppelt(player);
            boolean samenSegen = Wunschbrunnen.bekommtSamen(player);
            beginneErnte(doppelt);
            reifeDrops(world, pos, state, player);
            boolean fiel = beendeErnte();
            // The cast needs a ServerPlayer. Without the seed blessing, or if beendeErnte returned
            // false, the normal 10 % seed roll applies instead.
            if (samenSegen && fiel) {
                wirf(world, pos, new ItemStack(samen()));
                Wunschbrunnen.ernteErfuellt((ServerPlayer) player, pos);
            } else if (world.random.nextFloat() < 0.1f) {
                wirf(world, pos, new ItemStack(samen()));
            }
            // When both blessings hold, ernteErfuellt is called twice, once per blessing.
            if (doppelt && fiel) {
                Wunschbrunnen.ernteErfuellt((ServerPlayer) player, pos);
            }
        } else {
            // An unripe harvest always gives exactly one seed and ignores the blessings.
            wirf(world, pos, new ItemStack(samen())); // vorzeitig: nur der Samen
        }
    }

    /** Das Samen-Item der Pflanze. */
    protected abstract Item samen();

    /** Die Drops der reifen Pflanze. */
    protected abstract void reifeDrops(ServerLevel world, BlockPos pos, BlockState state, Player player);
}
