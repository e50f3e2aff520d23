package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.entity.FaeEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Metaris Morphis: verwandelt eine angeklickte Pflanze in eine andere Pflanze,
 * die an dieser Stelle bestehen kann.
 */
public class MetarisMorphisItem extends Item {

    /**
     * Chance in Prozent, dass statt des normalen Vorrats eine der vergessenen
     * Pflanzen gewählt wird.
     */
    public static final int VERGESSEN_VON_HUNDERT = 8;

    public MetarisMorphisItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext kontext) {
        Level level = kontext.getLevel();
        BlockPos pos = kontext.getClickedPos();
        BlockState alt = level.getBlockState(pos);

        // Nur Büsche und Blumen, keine Feldfrüchte.
        if (!(alt.getBlock() instanceof BushBlock) || alt.getBlock() instanceof CropBlock) {
            return InteractionResult.PASS;
        }

        // Only the server, and only with a ServerPlayer, picks and places a plant. Without one,
        // nothing changes and the client still gets a success result.
        if (level instanceof ServerLevel server && kontext.getPlayer() instanceof ServerPlayer spieler) {
            BlockState neu = wandle(server, pos, alt.getBlock());
            if (neu == null) {
                spieler.displayClientMessage(Component.translatable("fyr.metaris.haelt_nicht"), true);
                return InteractionResult.FAIL; // Hand behält ihn — kein Verbrauch, kein Laut
            }

            // The new block is placed before the effects, so particles and sound play at the
            // already changed spot, centred on the block and 0.4 up.
            server.setBlockAndUpdate(pos, neu);
            server.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 1.1f),
                    pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5, 18, 0.25, 0.25, 0.25, 0.02);
            server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.8f, 1.4f);

            ItemStack hand = kontext.getItemInHand();
            // Players with infinite materials keep the item. Everyone else uses one per successful
            // change.
            if (!spieler.hasInfiniteMaterials()) {
                hand.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Was der Zauber formen kann. */
    public static List<Block> vorrat() {
        // List.of gives an immutable list, so callers that remove entries must copy it first. The
        // pool has 31 entries, and the order does not matter because the choice is random.
        return List.of(
                Blocks.SHORT_GRASS, Blocks.FERN,
                Blocks.DANDELION, Blocks.POPPY, Blocks.BLUE_ORCHID, Blocks.ALLIUM,
                Blocks.AZURE_BLUET, Blocks.RED_TULIP, Blocks.ORANGE_TULIP,
                Blocks.WHITE_TULIP, Blocks.PINK_TULIP, Blocks.OXEYE_DAISY,
                Blocks.CORNFLOWER, Blocks.LILY_OF_THE_VALLEY,
                Blocks.SWEET_BERRY_BUSH,
                // Setzlinge, auch die der mod-eigenen Hölzer.
                Blocks.OAK_SAPLING, Blocks.SPRUCE_SAPLING, Blocks.BIRCH_SAPLING,
                Blocks.JUNGLE_SAPLING, Blocks.ACACIA_SAPLING, Blocks.DARK_OAK_SAPLING,
                Blocks.CHERRY_SAPLING,
                FyrMod.WEISSDORN_HOLZ.setzling().get(),
                FyrMod.EBERESCHE_HOLZ.setzling().get(),
                FyrMod.SCHWARZDORN_HOLZ.setzling().get(),
                FyrMod.EIBE_HOLZ.setzling().get(),
                // Die fünf Feenpflanzen.
                FyrMod.ALRAUNE.get(), FyrMod.MONDBLUME.get(),
                FyrMod.BELLADONNA.get(), FyrMod.EISENHUT.get(),
                FyrMod.SALBEI.get());
    }

    /**
     * Die serverseitige Wahl des neuen Blocks. {@code null}, wenn nach einigen Versuchen
     * keine Pflanze gefunden wurde, die an dieser Stelle bestehen kann.
     */
    @Nullable
    public static BlockState wandle(ServerLevel server, BlockPos pos, Block alt) {
        // nextInt(100) yields 0 to 99, so values 0 to 7 hit: 8 chances in 100. If the forgotten
        // plant cannot survive here, the normal pool is still tried.
        if (server.random.nextInt(100) < VERGESSEN_VON_HUNDERT) {
            BlockState vergessen = vergessene(server, pos, alt);
            if (vergessen != null) {
                return vergessen;
            }
        }
        // Copied because vorrat() is immutable and drawn entries are removed below.
        List<Block> ziele = new ArrayList<>(vorrat());
        // remove(Object) drops the first match only. If the current plant is not in the pool, the
        // list stays at 31.
        ziele.remove(alt); // nie zurück auf das, was schon dort steht
        // At most 6 draws. Each drawn block is removed, so none is tested twice. With about 30
        // candidates, a spot where only a few plants survive can still end in null.
        for (int versuch = 0; versuch < 6 && !ziele.isEmpty(); versuch++) {
            Block ziel = ziele.remove(server.random.nextInt(ziele.size()));
            // Only the default state is placed, never a grown variant.
            BlockState neu = ziel.defaultBlockState();
            if (neu.canSurvive(server, pos)) {
                return neu;
            }
        }
        return null;
    }

    /** Wählt zufällig eine der vergessenen Pflanzen, ohne die, die schon dort steht. */
    @Nullable
    private static BlockState vergessene(ServerLevel server, BlockPos pos, Block alt) {
        List<Block> vier = new ArrayList<>(FyrMod.vergessenePflanzen());
        vier.remove(alt); // die Pflanze, die da steht, wird nie gewählt
        // A single draw with no retry. An unsuitable pick gives null, and wandle falls back to the
        // normal pool.
        Block ziel = vier.get(server.random.nextInt(vier.size()));
        BlockState neu = ziel.defaultBlockState();
        return neu.canSurvive(server, pos) ? neu : null;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true; // glänzt immer
    }
}
