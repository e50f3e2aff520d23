// Plain stand-in for Minecraft's Blocks, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers a small set of Minecraft's blocks, many as plain Block where Minecraft uses a
 * dedicated class, so those blocks lack that class's states and behaviour.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * This is a plain Block, so unlike Minecraft's grass block it neither spreads nor has a snowy
     * state.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.6F).randomTicks().sound(SoundType.GRASS)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRASS)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRASS)));
    public static final Block PODZOL = register("podzol", new Block(Properties.of().mapColor(MapColor.PODZOL).strength(0.5F).sound(SoundType.GRASS)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().strength(0.5F).sound(SoundType.GRASS)));
    public static final Block MUD = register("mud", new Block(Properties.of().strength(0.5F)));
    public static final Block MYCELIUM = register("mycelium", new Block(Properties.of().strength(0.6F).randomTicks().sound(SoundType.GRASS)));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().strength(0.6F).randomTicks().sound(SoundType.GRASS)));
    /**
     * This is a plain Block, so this sand does not fall as Minecraft's does.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().mapColor(MapColor.PLANT).strength(0.1F).sound(SoundType.GRASS)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE)));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(Properties.of().mapColor(MapColor.DEEPSLATE).strength(3.5F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE_BRICKS)));
    public static final Block IRON_ORE = register("iron_ore", new Block(Properties.of().mapColor(MapColor.STONE).strength(3.0F).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(Properties.of().mapColor(MapColor.DEEPSLATE).strength(4.5F, 3.0F).requiresCorrectToolForDrops().sound(SoundType.DEEPSLATE)));
    /**
     * This is a plain Block, so it does not hurt entities standing on it as Minecraft's magma
     * block does.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F).lightLevel(s -> 3).requiresCorrectToolForDrops()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.PODZOL).strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion().ignitedByLava()));
    public static final Block OAK_SAPLING = register("oak_sapling", sapling("oak"));
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", sapling("spruce"));
    public static final Block BIRCH_SAPLING = register("birch_sapling", sapling("birch"));
    public static final Block JUNGLE_SAPLING = register("jungle_sapling", sapling("jungle"));
    public static final Block ACACIA_SAPLING = register("acacia_sapling", sapling("acacia"));
    public static final Block CHERRY_SAPLING = register("cherry_sapling", sapling("cherry"));
    public static final Block DARK_OAK_SAPLING = register("dark_oak_sapling", sapling("dark_oak"));
    public static final Block SHORT_GRASS = register("short_grass", plant(true));
    public static final Block FERN = register("fern", plant(true));
    public static final Block DANDELION = register("dandelion", plant(false));
    public static final Block POPPY = register("poppy", plant(false));
    public static final Block BLUE_ORCHID = register("blue_orchid", plant(false));
    public static final Block ALLIUM = register("allium", plant(false));
    public static final Block AZURE_BLUET = register("azure_bluet", plant(false));
    public static final Block RED_TULIP = register("red_tulip", plant(false));
    public static final Block ORANGE_TULIP = register("orange_tulip", plant(false));
    public static final Block WHITE_TULIP = register("white_tulip", plant(false));
    public static final Block PINK_TULIP = register("pink_tulip", plant(false));
    public static final Block OXEYE_DAISY = register("oxeye_daisy", plant(false));
    public static final Block CORNFLOWER = register("cornflower", plant(false));
    public static final Block LILY_OF_THE_VALLEY = register("lily_of_the_valley", plant(false));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", plant(false));
    public static final Block RED_MUSHROOM = register("red_mushroom", plant(false));
    /**
     * Built as a BushBlock, so it needs dirt or farmland beneath it, where Minecraft's lily pad
     * sits on water.
     */
    public static final Block LILY_PAD = register("lily_pad", plant(false));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(Properties.of().mapColor(MapColor.PLANT).randomTicks().noCollission().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().replaceable().noCollission().strength(100.0F).lightLevel(s -> 15).pushReaction(PushReaction.DESTROY)));
    public static final Block SNOW = register("snow", new Block(Properties.of().replaceable().strength(0.1F).noOcclusion()));
    public static final Block FIRE = register("fire", new BaseFireBlock(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 15).pushReaction(PushReaction.DESTROY), 1.0F));
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock(Properties.of().replaceable().noCollission().instabreak().lightLevel(s -> 10).pushReaction(PushReaction.DESTROY), 2.0F));
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().instabreak().lightLevel(s -> 14).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new WallTorchBlock(Properties.of().noCollission().instabreak().lightLevel(s -> 10).sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    /**
     * This is a plain Block, with no lit state and no damage to entities in it, unlike Minecraft's
     * campfire.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of().mapColor(MapColor.PODZOL).strength(2.0F).sound(SoundType.WOOD).lightLevel(s -> 15).noOcclusion().ignitedByLava()));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F).noOcclusion()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock(Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(2.0F).noOcclusion()));
    /**
     * This is a plain Block with no fill level, unlike Minecraft's composter.
     */
    public static final Block COMPOSTER = register("composter", new Block(Properties.of().mapColor(MapColor.WOOD).strength(0.6F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block LADDER = register("ladder", new Block(Properties.of().strength(0.4F).sound(SoundType.WOOD).noOcclusion().pushReaction(PushReaction.DESTROY)));
    public static final Block JIGSAW = register("jigsaw", new Block(Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block LECTERN = register("lectern", new LecternBlock(Properties.of().mapColor(MapColor.WOOD).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block BELL = register("bell", new Block(Properties.of().mapColor(MapColor.GOLD).strength(5.0F).requiresCorrectToolForDrops()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    /**
     * Each grower here names no tree, mega tree or flower feature, unlike Minecraft's growers,
     * which name their tree features.
     */
    private static Block sapling(String name) {
        return new SaplingBlock(new TreeGrower(name, Optional.empty(), Optional.empty(), Optional.empty()),
                Properties.of().mapColor(MapColor.PLANT).noCollission().randomTicks().instabreak().sound(SoundType.GRASS)
                        .pushReaction(PushReaction.DESTROY));
    }

    /**
     * Grass, ferns, flowers and mushrooms all become a BushBlock, so none has Minecraft's own
     * behaviour, such as bone meal on grass or a mushroom's light limit.
     */
    private static Block plant(boolean replaceable) {
        Properties properties = Properties.of().mapColor(MapColor.PLANT).noCollission().instabreak().sound(SoundType.GRASS)
                .offsetType(net.minecraft.world.level.block.state.BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY);
        return new BushBlock(replaceable ? properties.replaceable() : properties);
    }
}
