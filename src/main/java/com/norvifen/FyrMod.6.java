package com.norvifen;
import com.norvifen.block.EsssteinBlock;
import com.norvifen.block.KristallblockBlock;
import com.norvifen.block.KristallherzBlock;
import com.norvifen.block.SalzlinieBlock;
import com.norvifen.block.SchwarzdornLaubBlock;
import com.norvifen.block.SilberblockBlock;
import com.norvifen.block.entity.EsseBlockEntity;
import com.norvifen.item.KreispruefItem;
import com.norvifen.item.ModerpasteItem;
import com.norvifen.item.PruefsteinItem;
import com.norvifen.item.SalzkristallItem;
import com.norvifen.item.SilberpfeilItem;
import com.norvifen.item.StundenglasItem;
import com.norvifen.item.WachstumsstabItem;
import com.norvifen.nekromantie.SichelItem;
import com.norvifen.worldgen.WildbaumFeature;
import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The mod id must equal the "fyr" namespace used by every register, tag and resource location in
 * this class.
 */
@Mod("fyr")
public class FyrMod {

    /**
     * Entries are deferred. Their suppliers run during the matching registry event, so .get() on
     * any holder fails before that.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fyr");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fyr");
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fyr");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fyr");

    /**
     * Limited to one per stack. The same holds for the three tools below.
     */
    public static final DeferredItem<Item> STUNDENGLAS = ITEMS.register("stundenglas",
            () -> new StundenglasItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> WACHSTUMSSTAB = ITEMS.register("wachstumsstab",
            () -> new WachstumsstabItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> PRUEFSTEIN = ITEMS.register("pruefstein",
            () -> new PruefsteinItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> KREISPRUEFER = ITEMS.register("kreispruefer",
            () -> new KreispruefItem(new Item.Properties().stacksTo(1)));

    /**
     * Membership in these tags comes from data files under the fyr namespace. An empty tag matches
     * nothing.
     */
    public static final TagKey<EntityType<?>> UNHEILIG =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("fyr", "unheilig"));
    public static final TagKey<EntityType<?>> DAEMON =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("fyr", "daemon"));

    public static final TagKey<Item> SILBERWAFFEN =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("fyr", "silberwaffen"));
    public static final TagKey<Item> SILBERRUESTUNG =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("fyr", "silberruestung"));
    public static final float SILBER_BONUS = 4f;

    /**
     * Hardness is 3.0 and blast resistance 3.0. requiresCorrectToolForDrops means breaking it with
     * the wrong tool yields no drop.
     */
    public static final DeferredBlock<Block> SALZERZ = BLOCKS.register("salzerz",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(3.0f, 3.0f)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()));

    /**
     * The item shares the id fyr:salzerz with its block. This pairs them for placement and for
     * drop tables that name that id.
     */
    public static final DeferredItem<BlockItem> SALZERZ_ITEM = ITEMS.registerSimpleBlockItem("salzerz", SALZERZ);

    /**
     * The deepslate variant is slower to mine at 4.5 hardness, with the same 3.0 blast resistance.
     */
    public static final DeferredBlock<Block> TIEFENSCHIEFER_SALZERZ = BLOCKS.register("tiefenschiefer_salzerz",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .strength(4.5f, 3.0f)
                    .sound(SoundType.DEEPSLATE)
                    .requiresCorrectToolForDrops()));

    public static final DeferredItem<BlockItem> TIEFENSCHIEFER_SALZERZ_ITEM = ITEMS.registerSimpleBlockItem(
            "tiefenschiefer_salzerz", TIEFENSCHIEFER_SALZERZ);

    public static final DeferredItem<Item> SALZKRISTALL = ITEMS.register("salzkristall",
            () -> new SalzkristallItem(new Item.Properties()));

    /**
     * The line breaks instantly and does not hide neighbouring faces. It receives random ticks,
     * and pistons destroy it instead of pushing it.
     */
    public static final DeferredBlock<Block> SALZLINIE = BLOCKS.register("salzlinie",
            () -> new SalzlinieBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.QUARTZ)
                    .instabreak()
                    .sound(SoundType.SAND)
                    .noOcclusion()
                    .randomTicks()
                    .pushReaction(PushReaction.DESTROY)));

    // --- Materialkette fuer Silber ---------------------------------------

    public static final DeferredBlock<Block> SILBERERZ = BLOCKS.register("silbererz",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(3.0f, 3.0f).sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> SILBERERZ_ITEM = ITEMS.registerSimpleBlockItem("silbererz", SILBERERZ);

    public static final DeferredBlock<Block> TIEFENSCHIEFER_SILBERERZ = BLOCKS.register("tiefenschiefer_silbererz",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE).strength(4.5f, 3.0f).sound(SoundType.DEEPSLATE)
                    .requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> TIEFENSCHIEFER_SILBERERZ_ITEM = ITEMS.registerSimpleBlockItem(
            "tiefenschiefer_silbererz", TIEFENSCHIEFER_SILBERERZ);

    // Essstein leuchtet, solange er brennt.
    public static final DeferredBlock<Block> ESSSTEIN = BLOCKS.register("essstein",
            () -> new EsssteinBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY).strength(3.5f).sound(SoundType.STONE)
                    .lightLevel(z -> z.getValue(EsssteinBlock.BRENNT) ? 13 : 0)
                    .noOcclusion().requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> ESSSTEIN_ITEM = ITEMS.registerSimpleBlockItem("essstein", ESSSTEIN);

    /**
     * The supplier runs only when block entity types are registered, after blocks, so
     * ESSSTEIN.get() resolves there. The null passed to build is the data-fixer type, meaning no
     * data fixing for this block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EsseBlockEntity>> ESSE_BE =
            BLOCK_ENTITIES.register("esse",
                    () -> BlockEntityType.Builder.of(EsseBlockEntity::new, ESSSTEIN.get()).build(null));

    public static final DeferredBlock<Block> KRISTALLBLOCK = BLOCKS.register("kristallblock",
            () -> new KristallblockBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(4.0f, 9.0f).sound(SoundType.AMETHYST)
                    .noOcclusion().requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> KRISTALLBLOCK_ITEM =
            ITEMS.registerSimpleBlockItem("kristallblock", KRISTALLBLOCK);

    public static final DeferredBlock<Block> KRISTALLHERZ = BLOCKS.register("kristallherz",
            () -> new KristallherzBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(5.0f, 12.0f).sound(SoundType.AMETHYST)
                    .lightLevel(z -> z.getValue(KristallherzBlock.ERWACHT) ? 10 : 0)
                    .noOcclusion().requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> KRISTALLHERZ_ITEM =
            ITEMS.registerSimpleBlockItem("kristallherz", KRISTALLHERZ);

    public static final DeferredItem<BlockItem> PHYLAKTERIUM_ITEM =
            ITEMS.registerSimpleBlockItem("phylakterium", FyrMod.PHYLAKTERIUM);

    public static final DeferredBlock<Block> SILBERBLOCK = BLOCKS.register("silberblock",
            () -> new SilberblockBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(5.0f, 6.0f).sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> SILBERBLOCK_ITEM = ITEMS.registerSimpleBlockItem("silberblock", SILBERBLOCK);

    /**
     * These are plain items with default properties and no behaviour of their own.
     */
    public static final DeferredItem<Item> ROH_SILBER = ITEMS.registerSimpleItem("roh_silber");
    public static final DeferredItem<Item> EISENPULVER = ITEMS.registerSimpleItem("eisenpulver");
    public static final DeferredItem<Item> KUPFERPULVER = ITEMS.registerSimpleItem("kupferpulver");
    public static final DeferredItem<Item> GOLDPULVER = ITEMS.registerSimpleItem("goldpulver");
    public static final DeferredItem<Item> SILBERPULVER = ITEMS.registerSimpleItem("silberpulver");
    public static final DeferredItem<Item> SILBERBARREN = ITEMS.registerSimpleItem("silberbarren");
    public static final DeferredItem<Item> SILBERNUGGET = ITEMS.registerSimpleItem("silbernugget");

    public static final DeferredItem<Item> MODERPASTE = ITEMS.register("moderpaste",
            () -> new ModerpasteItem(new Item.Properties()));

    public static final DeferredItem<Item> MADE = ITEMS.registerSimpleItem("made");

    // --- Silberruestung & -waffen -----------------------------------------
    // Tier mit der Abbaustufe des Eisens, repariert mit Silberbarren.
    public static final Tier SILBER_TIER = new Tier() {
        // Durability is 220 uses. Mining speed 6.0 and the iron incorrect-blocks tag give
        // iron-level harvesting. Enchantability is 22.
        @Override public int getUses() { return 220; }
        @Override public float getSpeed() { return 6.0f; }
        @Override public float getAttackDamageBonus() { return 1.5f; }
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_IRON_TOOL; }
        @Override public int getEnchantmentValue() { return 22; }
        // SILBERBARREN.get() runs only when the ingredient is requested, which is after items are
        // registered, so reading it here is valid.
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(SILBERBARREN.get()); }
    };

    /**
     * This register is created before SILBER_MATERIAL and SCHWARZSTAHL_MATERIAL call register on
     * it. Moving it below them would leave it null at that point.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "fyr");

    // --- Holzarten (FyrHolz) ------------------------------------------------

    public static final FyrHolz WEISSDORN_HOLZ =
            FyrHolz.registriere("weissdorn", MapColor.PODZOL, MapColor.SAND);
    public static final FyrHolz EBERESCHE_HOLZ =
            FyrHolz.registriere("eberesche", MapColor.STONE, MapColor.WOOD);
    public static final FyrHolz SCHWARZDORN_HOLZ =
            FyrHolz.registriere("schwarzdorn", MapColor.COLOR_BLACK, MapColor.TERRACOTTA_BROWN);
    public static final FyrHolz EIBE_HOLZ =
            FyrHolz.registriere("eibe", MapColor.COLOR_BROWN, MapColor.COLOR_ORANGE);

    // --- Baeume: eigene Blaetter, Wildwuchs-Features

    public static final DeferredBlock<Block> WEISSDORN_LAUB = BLOCKS.register("weissdorn_laub",
            () -> new LeavesBlock(laubEigenschaften()));
    public static final DeferredBlock<Block> EBERESCHE_LAUB = BLOCKS.register("eberesche_laub",
            () -> new LeavesBlock(laubEigenschaften()));
    public static final DeferredBlock<Block> SCHWARZDORN_LAUB = BLOCKS.register("schwarzdorn_laub",
            () -> new SchwarzdornLaubBlock(laubEigenschaften()));
    public static final DeferredBlock<Block> EIBEN_LAUB = BLOCKS.register("eiben_laub",
            () -> new LeavesBlock(laubEigenschaften()));

    public static final DeferredItem<BlockItem> WEISSDORN_LAUB_ITEM =
            ITEMS.registerSimpleBlockItem("weissdorn_laub", WEISSDORN_LAUB);
    public static final DeferredItem<BlockItem> EBERESCHE_LAUB_ITEM =
            ITEMS.registerSimpleBlockItem("eberesche_laub", EBERESCHE_LAUB);
    public static final DeferredItem<BlockItem> SCHWARZDORN_LAUB_ITEM =
            ITEMS.registerSimpleBlockItem("schwarzdorn_laub", SCHWARZDORN_LAUB);
    public static final DeferredItem<BlockItem> EIBEN_LAUB_ITEM =
            ITEMS.registerSimpleBlockItem("eiben_laub", EIBEN_LAUB);

    /**
     * FEATURES must be declared above the four tree features. Static fields initialise top to
     * bottom, and FEATURES.register below would otherwise run on a null register.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "fyr");

    /**
     * The feature takes no configuration, so configured features built on it must use the none
     * configuration.
     */
    public static final DeferredHolder<Feature<?>, WildbaumFeature>
            WEISSDORN_BAUM = FEATURES.register("weissdorn",
                    () -> new WildbaumFeature(WildbaumFeature.Art.WEISSDORN, NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, WildbaumFeature>
            EBERESCHE_BAUM = FEATURES.register("eberesche",
                    () -> new WildbaumFeature(WildbaumFeature.Art.EBERESCHE, NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, WildbaumFeature>
            SCHWARZDORN_BAUM = FEATURES.register("schwarzdorn",
                    () -> new WildbaumFeature(WildbaumFeature.Art.SCHWARZDORN, NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, WildbaumFeature>
            EIBE_BAUM = FEATURES.register("eibe",
                    () -> new WildbaumFeature(WildbaumFeature.Art.EIBE, NoneFeatureConfiguration.CODEC));

    /**
     * Defense is 2, 4, 5 and 2 points, 13 for a full set. Enchantability is 22, and toughness and
     * knockback resistance are both zero. The layer id fyr:silber selects the worn armor texture.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SILBER_MATERIAL =
            ARMOR_MATERIALS.register("silber", () -> new ArmorMaterial(
                    Map.of(ArmorItem.Type.BOOTS, 2, ArmorItem.Type.LEGGINGS, 4,
                            ArmorItem.Type.CHESTPLATE, 5, ArmorItem.Type.HELMET, 2),
                    22, SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.of(SILBERBARREN.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("fyr", "silber"))),
                    0f, 0f));

    /**
     * The attack damage modifier is 3 plus the tier bonus of 1.5, so 4.5 on top of the base of 1
     * gives 5.5. Attack speed is 4 minus 2.4, which is 1.6.
     */
    public static final DeferredItem<Item> SILBERSCHWERT = ITEMS.register("silberschwert",
            () -> new SwordItem(SILBER_TIER, new Item.Properties().attributes(
                    SwordItem.createAttributes(SILBER_TIER, 3, -2.4f))));

    /**
     * Damage is 2 + 1.5 = 3.5 on top of the base, 4.5 in total. Speed is 4 - 2.6 = 1.4, slower
     * than the sword.
     */
    public static final DeferredItem<Item> SICHEL = ITEMS.register("sichel",
            () -> new SichelItem(SILBER_TIER, new Item.Properties().stacksTo(1).attributes(
                    SwordItem.createAttributes(SILBER_TIER, 2, -2.6f))));

    // Persistenter Attachment-Marker "silbern", standardmaessig false.
    public static final Supplier<AttachmentType<Boolean>> ATT_SILBERN = ATTACHMENTS.register("silbern",
            () -> AttachmentType.builder(() -> Boolean.FALSE).serialize(Codec.BOOL).build());

    public static final DeferredItem<Item> SILBERPFEIL = ITEMS.register("silberpfeil",
            () -> new SilberpfeilItem(new Item.Properties()));

    // Tier und Ruestungsmaterial fuer Schwarzstahl (nicht reparierbar).
    public static final Tier SCHWARZSTAHL_TIER = new Tier() {
        // Durability is 250 uses and the damage bonus is 2.0. With enchantability 14 and the iron
        // tag, it harvests at iron level.
        @Override public int getUses() { return 250; }
        @Override public float getSpeed() { return 6.0f; }
        @Override public float getAttackDamageBonus() { return 2.0f; }
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_IRON_TOOL; }
        @Override public int getEnchantmentValue() { return 14; }
        // EMPTY matches no item, so no anvil repair is possible.
        @Override public Ingredient getRepairIngredient() { return Ingredient.EMPTY; }
    };
    /**
     * Defense is 2, 5, 6 and 2. Only the chestplate value is used, since the harness is the only
     * piece.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SCHWARZSTAHL_MATERIAL =
            ARMOR_MATERIALS.register("schwarzstahl", () -> new ArmorMaterial(
                    Map.of(ArmorItem.Type.BOOTS, 2, ArmorItem.Type.LEGGINGS, 5,
                            ArmorItem.Type.CHESTPLATE, 6, ArmorItem.Type.HELMET, 2),
                    14, SoundEvents.ARMOR_EQUIP_IRON,
                    () -> Ingredient.EMPTY,
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("fyr", "schwarzstahl"))),
                    0f, 0f));

    /**
     * Damage is 3 + 2.0 = 5 on top of the base, 6 in total, at speed 1.6.
     */
    public static final DeferredItem<Item> SCHWARZSTAHLKLINGE = ITEMS.register("schwarzstahlklinge",
            () -> new SwordItem(SCHWARZSTAHL_TIER, new Item.Properties().attributes(
                    SwordItem.createAttributes(SCHWARZSTAHL_TIER, 3, -2.4f))));

    // Nur Brust: vom Schwarzstahl gibt es allein den Harnisch.
    public static final DeferredItem<Item> SCHWARZSTAHLHARNISCH = ITEMS.register("schwarzstahlharnisch",
            () -> new ArmorItem(SCHWARZSTAHL_MATERIAL, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(15))));

    // --- Silberruestung ----------------------------------------------------

    public static final DeferredItem<Item> SILBERHELM = silberruestung("silberhelm", ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> SILBERHARNISCH = silberruestung("silberharnisch", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> SILBERBEINLINGE = silberruestung("silberbeinlinge", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> SILBERSTIEFEL = silberruestung("silberstiefel", ArmorItem.Type.BOOTS);
}
