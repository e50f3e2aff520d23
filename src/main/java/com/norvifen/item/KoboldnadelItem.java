/*
 * Handles right-clicks with the needle, on the server only, by running gates in order: no pact
 * yet, the player stands inside a piece of the pilzring structure, at least 24 red or brown
 * mushrooms lie in that structure's bounding box, and it is night. The first failed gate sends an
 * action-bar message and returns pass. If every gate passes, the player takes 2 magic damage,
 * hears a sound and a whisper, and the gathered mushroom positions go to PaktSequenz.starte.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.entity.PaktSequenz;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Nadel des Paktes — startet auf dem Server die Paktsequenz, wenn Ring, Pilze und Nacht stimmen. */
public class KoboldnadelItem extends Item {

    /**
     * Resolved against the structure registry on each use; if no structure is registered under
     * this key, the lookup yields null and the ring gate fails.
     */
    private static final ResourceKey<Structure> PILZRING =
            ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("fyr", "pilzring"));

    public KoboldnadelItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success so the hand swings; every check and effect below needs
        // the server level.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        ServerLevel serverLevel = (ServerLevel) level;

        // A player whose pact attachment is already true is stopped here, so this item never
        // starts the sequence a second time.
        if (sp.getData(FyrMod.ATT_PAKT)) {
            sp.displayClientMessage(Component.translatable("fyr.kobold.pakt_besteht"), true);
            return InteractionResultHolder.pass(stack);
        }

        // Muss im Ring stehen (nicht nur in der Nähe).
        Structure pilzring = serverLevel.registryAccess().registryOrThrow(Registries.STRUCTURE).get(PILZRING);
        // getStructureWithPieceAt requires the player's block position to lie inside one of the
        // ring's pieces, which is why being merely nearby is not enough.
        StructureStart start = pilzring == null
                ? null
                : serverLevel.structureManager().getStructureWithPieceAt(sp.blockPosition(), pilzring);
        if (start == null || !start.isValid()) {
            sp.displayClientMessage(Component.translatable("fyr.kobold.kein_ring"), true);
            return InteractionResultHolder.pass(stack);
        }

        // Die Pilze in der Bounding Box des Rings zählen; mindestens 24 müssen stehen.
        List<BlockPos> pilze = new ArrayList<>();
        BoundingBox ring = start.getBoundingBox();
        // Visits every block of the box, with both bounds inclusive; a 9×3×9 box means 243 reads.
        // immutable() is needed because betweenClosed reuses one mutable position.
        for (BlockPos p : BlockPos.betweenClosed(
                ring.minX(), ring.minY(), ring.minZ(), ring.maxX(), ring.maxY(), ring.maxZ())) {
            BlockState zustand = serverLevel.getBlockState(p);
            if (zustand.is(Blocks.RED_MUSHROOM) || zustand.is(Blocks.BROWN_MUSHROOM)) pilze.add(p.immutable());
        }
        if (pilze.size() < 24) {
            sp.displayClientMessage(Component.translatable("fyr.kobold.ring_gestoert"), true);
            return InteractionResultHolder.pass(stack);
        }

        // Nur nachts öffnet sich der Kreis.
        if (!level.isNight()) {
            sp.displayClientMessage(Component.translatable("fyr.kobold.kein_mond"), true);
            return InteractionResultHolder.pass(stack);
        }

        // Der Stich der Nadel kostet 2 Punkte magischen Schaden.
        sp.hurt(level.damageSources().magic(), 2.0f);
        level.playSound(null, sp.blockPosition(), SoundEvents.THORNS_HIT, SoundSource.PLAYERS, 0.7f, 1.4f);
        FyrMod.fluestere(sp, Component.translatable("fyr.kobold.pakt.1"));

        // Receives the immutable mushroom positions collected above.
        PaktSequenz.starte(serverLevel, sp, pilze);

        // Passing false reflects that only the server reaches this line.
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
}
