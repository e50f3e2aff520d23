/*
 * Bundles the ten deferred blocks of one wood set into a record. registriere creates them all from
 * a base name and a bark and core colour, registers a block item for each, and returns the filled
 * record. alle lists the same ten blocks in the same order as the item loop. For the example base
 * name "birke", the ids come out as "birke_stamm", "entrindeter_birke_stamm", "birke_treppe" and
 * so on.
 */
package com.norvifen;

import com.norvifen.block.StrippbarerStammBlock;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Ein Holzsatz: Stamm und Holz (mit der Axt schaelbar), ihre entrindeten
 * Formen, Bretter, Treppe, Stufe, Zaun, Zauntuer und Setzling.
 */
public record FyrHolz(String name,
                      DeferredBlock<RotatedPillarBlock> stamm,
                      DeferredBlock<RotatedPillarBlock> entrindeterStamm,
                      DeferredBlock<RotatedPillarBlock> holz,
                      DeferredBlock<RotatedPillarBlock> entrindetesHolz,
                      DeferredBlock<Block> bretter,
                      DeferredBlock<StairBlock> treppe,
                      DeferredBlock<SlabBlock> stufe,
                      DeferredBlock<FenceBlock> zaun,
                      DeferredBlock<FenceGateBlock> zauntuer,
                      DeferredBlock<SaplingBlock> setzling) {

    /**
     * Registriert alle Bloecke des Holzsatzes samt Block-Items. Der Setzling
     * waechst zum konfigurierten Feature fyr:&lt;name&gt;.
     */
    static FyrHolz registriere(String name, MapColor rinde, MapColor kern) {
        // The sapling refers to its tree by key fyr:<name>, which is resolved when it grows. Only
        // the normal-tree slot is filled, so there is no mega tree and no flower variant.
        var baum = net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.CONFIGURED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("fyr", name));
        var zieher = new net.minecraft.world.level.block.grower.TreeGrower(
                "fyr:" + name,
                java.util.Optional.empty(), java.util.Optional.of(baum), java.util.Optional.empty());

        // The stripped forms are registered first because the suppliers of the strippable blocks
        // capture their references.
        var entrindeterStamm = FyrMod.BLOCKS.register("entrindeter_" + name + "_stamm",
                () -> new RotatedPillarBlock(holzArt(kern)));
        // The declared type widens the strippable block to RotatedPillarBlock to fit the record
        // component. Bark colour goes to log and wood, core colour to everything else.
        DeferredBlock<RotatedPillarBlock> stamm = FyrMod.BLOCKS.register(name + "_stamm",
                () -> new StrippbarerStammBlock(entrindeterStamm, holzArt(rinde)));
        var entrindetesHolz = FyrMod.BLOCKS.register("entrindetes_" + name + "_holz",
                () -> new RotatedPillarBlock(holzArt(kern)));
        DeferredBlock<RotatedPillarBlock> holz = FyrMod.BLOCKS.register(name + "_holz",
                () -> new StrippbarerStammBlock(entrindetesHolz, holzArt(rinde)));
        var bretter = FyrMod.BLOCKS.register(name + "_bretter",
                () -> new Block(holzArt(kern)));

        // bretter.get() runs inside the supplier. That only works because planks are registered
        // before stairs, and deferred entries register in call order.
        var treppe = FyrMod.BLOCKS.register(name + "_treppe",
                () -> new StairBlock(bretter.get().defaultBlockState(), holzArt(kern)));
        var stufe = FyrMod.BLOCKS.register(name + "_stufe", () -> new SlabBlock(holzArt(kern)));
        var zaun = FyrMod.BLOCKS.register(name + "_zaun", () -> new FenceBlock(holzArt(kern)));
        // Oak's wood type is reused for the gate.
        var zauntuer = FyrMod.BLOCKS.register(name + "_zauntuer",
                () -> new FenceGateBlock(net.minecraft.world.level.block.state.properties.WoodType.OAK, holzArt(kern)));
        // The sapling has no collision, gets random ticks so it can grow, breaks instantly and is
        // destroyed rather than pushed by pistons.
        var setzling = FyrMod.BLOCKS.register(name + "_setzling",
                () -> new net.minecraft.world.level.block.SaplingBlock(zieher,
                        net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                                .mapColor(MapColor.PLANT)
                                .noCollission().randomTicks().instabreak()
                                .sound(SoundType.GRASS)
                                .pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));

        for (var block : List.of(stamm, entrindeterStamm, holz, entrindetesHolz, bretter,
                treppe, stufe, zaun, zauntuer, setzling)) {
            // Each item takes its block's registry path, so item ids match block ids.
            FyrMod.ITEMS.registerSimpleBlockItem(block.getId().getPath(), block);
        }

        return new FyrHolz(name, stamm, entrindeterStamm, holz, entrindetesHolz,
                bretter, treppe, stufe, zaun, zauntuer, setzling);
    }

    private static BlockBehaviour.Properties holzArt(MapColor farbe) {
        // strength(2.0F) sets both hardness and blast resistance to 2.
        return BlockBehaviour.Properties.of()
                .mapColor(farbe).strength(2.0F).sound(SoundType.WOOD).ignitedByLava();
    }

    public List<DeferredBlock<?>> alle() {
        // Builds a new immutable list on each call, in the same order as the item registration
        // loop.
        return List.of(stamm, entrindeterStamm, holz, entrindetesHolz, bretter,
                treppe, stufe, zaun, zauntuer, setzling);
    }
}
