package com.norvifen;
import com.norvifen.block.ModrigerStammBlock;
import com.norvifen.block.RabennestBlock;
import com.norvifen.block.TauschschaleBlock;
import com.norvifen.block.VogelscheucheBlock;
import com.norvifen.block.WunschsteinBlock;
import com.norvifen.block.entity.ModrigerStammBlockEntity;
import com.norvifen.block.entity.RabennestBlockEntity;
import com.norvifen.block.entity.TauschschaleBlockEntity;
import com.norvifen.block.entity.WunschbrunnenBlockEntity;
import com.norvifen.daemonologie.BlutaltarBlock;
import com.norvifen.daemonologie.BlutflascheItem;
import com.norvifen.daemonologie.CreeplingEntity;
import com.norvifen.daemonologie.DaemonenherzItem;
import com.norvifen.daemonologie.DornmaulEntity;
import com.norvifen.daemonologie.Flueche;
import com.norvifen.daemonologie.MetarisMutandisItem;
import com.norvifen.daemonologie.OpferdolchItem;
import com.norvifen.daemonologie.PflanzbarItem;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelmanuskriptItem;
import com.norvifen.daemonologie.Spiegelwelt;
import com.norvifen.effect.BrandschutzEffect;
import com.norvifen.effect.SpinnenscheuEffect;
import com.norvifen.effect.TotengeruchEffect;
import com.norvifen.item.FyrsteinItem;
import com.norvifen.item.KoboldnadelItem;
import com.norvifen.item.MondbrotItem;
import com.norvifen.item.NotizItem;
import com.norvifen.item.WarnnotizItem;
import com.norvifen.nekromantie.PhylakteriumBlock;
import com.norvifen.nekromantie.PhylakteriumBlockEntity;
import com.norvifen.nekromantie.TotenstabItem;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod id "fyr" must match the namespace passed to every DeferredRegister below, or the entries
 * end up under a different namespace than the mod.
 */
@Mod("fyr")
public class FyrMod {

    /**
     * BLOCKS and ITEMS must stay declared above every field that registers into them. Static
     * fields initialise top to bottom, and Java rejects a forward reference by simple name in an
     * initialiser.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("fyr");

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("fyr");

    /**
     * Size is width and height in blocks. The tracking range is in chunks. The string passed to
     * build matches the registry name "dornmaul".
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DornmaulEntity>> DORNMAUL = ENTITIES.register(
            "dornmaul",
            () -> EntityType.Builder.of(DornmaulEntity::new, MobCategory.MONSTER)
                    .sized(0.8F, 1.7F) // Mob-Hitbox
                    .clientTrackingRange(10)
                    .build("dornmaul")
    );

    /**
     * The item at "creepling" further down reuses this id. That is allowed because entity types
     * and items live in separate registries.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CreeplingEntity>> CREEPLING_WESEN = ENTITIES.register(
            "creepling",
            () -> EntityType.Builder.of(CreeplingEntity::new, MobCategory.MONSTER)
                    .sized(0.4F, 0.6F)
                    .clientTrackingRange(10)
                    .build("creepling")
    );

    public static final DeferredHolder<MobEffect, TotengeruchEffect> TOTENGERUCH =
            MOB_EFFECTS.register("totengeruch", TotengeruchEffect::new);

    public static final DeferredHolder<MobEffect, SpinnenscheuEffect> SPINNENSCHEU =
            MOB_EFFECTS.register("spinnenscheu", SpinnenscheuEffect::new);

    public static final DeferredHolder<MobEffect, BrandschutzEffect> BRANDSCHUTZ =
            MOB_EFFECTS.register("brandschutz", BrandschutzEffect::new);

    /**
     * This has to come before the first BLOCK_ENTITIES.register call further down, for the same
     * static initialisation order reason as BLOCKS and ITEMS.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fyr");

    /**
     * 1200 ticks is 60 seconds at 20 ticks per second. The supplier means each MobEffectInstance
     * is built only when requested, not while this class initialises.
     */
    public static final DeferredItem<Item> BRANDSALBE = salbe("brandsalbe",
            List.<Supplier<MobEffectInstance>>of(
                    () -> new MobEffectInstance(BRANDSCHUTZ, 1200)
            ));

    public static final DeferredItem<Item> SPINNENSALBE = salbe("spinnensalbe",
            List.<Supplier<MobEffectInstance>>of(
                    () -> new MobEffectInstance(SPINNENSCHEU, 1200)
            ));

    public static final DeferredItem<Item> TOTENSALBE = salbe("totensalbe",
            List.<Supplier<MobEffectInstance>>of(
                    () -> new MobEffectInstance(TOTENGERUCH, 1200)
            ));

    public static final DeferredItem<Item> TRAUMRAUCH = ITEMS.registerSimpleItem("traumrauch");
    public static final DeferredItem<Item> SEGENSRAUCH = ITEMS.registerSimpleItem("segensrauch");
    public static final DeferredItem<Item> LOCKRAUCH = ITEMS.registerSimpleItem("lockrauch");
    public static final DeferredItem<Item> LINDRAUCH = ITEMS.registerSimpleItem("lindrauch");

    public static final DeferredItem<Item> ASCHE = ITEMS.registerSimpleItem("asche");

    /**
     * Saturation is nutrition × modifier × 2, so here 7 × 0.7 × 2 = 9.8.
     */
    public static final DeferredItem<Item> MONDBROT = ITEMS.register("mondbrot",
            () -> new MondbrotItem(new net.minecraft.world.item.Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.7f).build())));

    /**
     * 6 × 1.0 × 2 gives 12 saturation, more than the 6 hunger points restored.
     */
    public static final DeferredItem<Item> POEKELFLEISCH = ITEMS.register("poekelfleisch",
            () -> new Item(new net.minecraft.world.item.Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(1.0f).build())));

    /**
     * stacksTo(1) keeps each note a separate stack. The two strings are passed through unchanged
     * to NotizItem.
     */
    public static final DeferredItem<Item> KOBOLDNOTIZ = ITEMS.register("koboldnotiz",
            () -> new NotizItem(new net.minecraft.world.item.Item.Properties().stacksTo(1),
                    "mondbrot_wissen", "fyr.kobold.notiz_mondbrot"));

    public static final DeferredItem<Item> KOBOLDBRIEF = ITEMS.register("koboldbrief",
            () -> new NotizItem(new net.minecraft.world.item.Item.Properties().stacksTo(1),
                    "pilzring_wissen", "fyr.kobold.brief"));

    public static final DeferredItem<Item> STEINKREISBRIEF = ITEMS.register("steinkreisbrief",
            () -> new NotizItem(new net.minecraft.world.item.Item.Properties().stacksTo(1),
                    "steinkreis_wissen", "fyr.steinkreis.brief"));

    public static final DeferredItem<Item> KOBOLDNADEL = ITEMS.register("koboldnadel",
            () -> new KoboldnadelItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> FAESTAUB = ITEMS.registerSimpleItem("faestaub");

    public static final DeferredItem<Item> HEXENHERZ = ITEMS.registerSimpleItem("hexenherz");

    public static final DeferredItem<Item> SCHLEIERASCHE = ITEMS.registerSimpleItem("schleierasche");

    public static final DeferredItem<Item> FAULIGES_HIRN = ITEMS.registerSimpleItem("fauliges_hirn");
    public static final DeferredItem<Item> RUNENKNOCHEN = ITEMS.registerSimpleItem("runenknochen");
    public static final DeferredItem<Item> EKTOPLASMA = ITEMS.registerSimpleItem("ektoplasma");
    public static final DeferredItem<Item> TOTENSTAB = ITEMS.register("totenstab",
            () -> new TotenstabItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final Supplier<AttachmentType<List<String>>> ATT_FLUECHE = Flueche.ATT_FLUECHE;

    public static final DeferredItem<Item> OPFERDOLCH = ITEMS.register("opferdolch",
            () -> new OpferdolchItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));
    /**
     * Stacks to 16, not the default 64.
     */
    public static final DeferredItem<Item> BLUTFLASCHE = ITEMS.register("blutflasche",
            () -> new BlutflascheItem(new net.minecraft.world.item.Item.Properties().stacksTo(16)));
    /**
     * The values are hardness 4 and blast resistance 12. noOcclusion stops neighbouring faces from
     * being culled against this block.
     */
    public static final DeferredBlock<Block> BLUTALTAR = BLOCKS.register("blutaltar",
            () -> new BlutaltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(4.0F, 12.0F)
                    .sound(SoundType.POLISHED_DEEPSLATE).noOcclusion()));
    public static final DeferredItem<BlockItem> BLUTALTAR_ITEM =
            ITEMS.registerSimpleBlockItem("blutaltar", BLUTALTAR);

    public static final DeferredBlock<Block> SPIEGEL = BLOCKS.register("spiegel",
            () -> new SpiegelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY).strength(1.5F).sound(SoundType.GLASS).noOcclusion(),
                    SpiegelBlock.Art.BLANK));
    public static final DeferredItem<BlockItem> SPIEGEL_ITEM = ITEMS.registerSimpleBlockItem("spiegel", SPIEGEL);

    /**
     * The light level ignores the state, so it is always 3. The hollow mirror below is always 1.
     */
    public static final DeferredBlock<Block> DAEMONENSPIEGEL = BLOCKS.register("daemonenspiegel",
            () -> SpiegelBlock.daemonisch(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(1.5F).sound(SoundType.GLASS).noOcclusion()
                    .lightLevel(zustand -> 3)));
    public static final DeferredItem<BlockItem> DAEMONENSPIEGEL_ITEM =
            ITEMS.registerSimpleBlockItem("daemonenspiegel", DAEMONENSPIEGEL);

    public static final DeferredBlock<Block> HOHLSPIEGEL = BLOCKS.register("hohlspiegel",
            () -> SpiegelBlock.hohl(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY).strength(1.5F).sound(SoundType.GLASS).noOcclusion()
                    .lightLevel(zustand -> 1)));
    public static final DeferredItem<BlockItem> HOHLSPIEGEL_ITEM =
            ITEMS.registerSimpleBlockItem("hohlspiegel", HOHLSPIEGEL);

    /**
     * 50 hardness and 1200 blast resistance are the same values obsidian uses.
     */
    public static final DeferredBlock<Block> SCHATTENSTEIN = BLOCKS.register("schattenstein",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).sound(SoundType.DEEPSLATE)));
    public static final DeferredItem<BlockItem> SCHATTENSTEIN_ITEM =
            ITEMS.registerSimpleBlockItem("schattenstein", SCHATTENSTEIN);

    /**
     * This is the same supplier as Spiegelwelt.ATT_SPIEGEL, re-exposed here. ATT_FLUECHE does the
     * same with Flueche.ATT_FLUECHE.
     */
    public static final Supplier<AttachmentType<CompoundTag>> ATT_SPIEGELWELT = Spiegelwelt.ATT_SPIEGEL;

    public static final DeferredItem<Item> FYRSTEIN_KLEIN = ITEMS.register("fyrstein_klein",
            () -> new FyrsteinItem(25, new net.minecraft.world.item.Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> FYRSTEIN_GROSS = ITEMS.register("fyrstein_gross",
            () -> new FyrsteinItem(50, new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> SPIEGELMANUSKRIPT = ITEMS.register("spiegelmanuskript",
            () -> new SpiegelmanuskriptItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> DAEMONENHERZ = ITEMS.register("daemonenherz",
            () -> new DaemonenherzItem(new net.minecraft.world.item.Item.Properties()));

    public static final DeferredItem<Item> DAEMONENHORN = ITEMS.registerSimpleItem("daemonenhorn");

    public static final DeferredItem<Item> METARIS_MUTANDIS = ITEMS.register("metaris_mutandis",
            () -> new MetarisMutandisItem(new net.minecraft.world.item.Item.Properties()));

    public static final DeferredItem<Item> DORNMAUL_SAMEN = ITEMS.register("dornmaul_samen",
            () -> new PflanzbarItem(new net.minecraft.world.item.Item.Properties(), false, (level, p) -> {
                // Only runs when the item is used, after registration, so DORNMAUL.get() is bound
                // by then.
                DornmaulEntity d = new DornmaulEntity(DORNMAUL.get(), level);
                // Adding 0.5 centres the entity on the block in X and Z. Y is kept as given. Yaw
                // is random in [0, 360) and pitch is 0.
                d.moveTo(p.wo().getX() + 0.5, p.wo().getY(), p.wo().getZ() + 0.5,
                        level.random.nextFloat() * 360F, 0F);
                // Position and planter are set before addFreshEntity, so the entity enters the
                // world already placed and already assigned to p.wer().
                d.pflanze(p.wer());
                level.addFreshEntity(d);
            }));

    public static final DeferredItem<Item> CREEPLING = ITEMS.register("creepling",
            () -> new PflanzbarItem(new net.minecraft.world.item.Item.Properties(), true, (level, p) -> {
                CreeplingEntity creepling = new CreeplingEntity(CREEPLING_WESEN.get(), level);
                creepling.moveTo(p.wo().getX() + 0.5, p.wo().getY(), p.wo().getZ() + 0.5,
                        level.random.nextFloat() * 360F, 0F);
                creepling.setzePflanzer(p.wer());
                level.addFreshEntity(creepling);
            }));

    public static final DeferredItem<Item> SPINNENBEIN = ITEMS.registerSimpleItem("spinnenbein");
    public static final DeferredItem<Item> CREEPERMAGEN = ITEMS.registerSimpleItem("creepermagen");

    /**
     * 2 × 0.3 × 2 = 1.2 saturation.
     */
    public static final DeferredItem<Item> GEBRATENES_SPINNENBEIN = ITEMS.register("gebratenes_spinnenbein",
            () -> new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build())));

    public static final DeferredItem<Item> RABENFEDER = ITEMS.registerSimpleItem("rabenfeder");

    public static final DeferredItem<Item> RABENEI = ITEMS.registerSimpleItem("rabenei");

    public static final DeferredItem<Item> JAEGERABZEICHEN = ITEMS.registerSimpleItem("jaegerabzeichen");

    public static final DeferredItem<Item> GIFTAPFEL = ITEMS.register("giftapfel",
            () -> new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()
                    .food(new FoodProperties.Builder()
                            .nutrition(4)
                            .saturationModifier(0.3f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(MobEffects.POISON, 400, 0), 1.0f)
                            .effect(() -> new MobEffectInstance(MobEffects.CONFUSION, 200, 0), 1.0f)
                            .build())));

    public static final DeferredItem<Item> WARNNOTIZ = ITEMS.register("warnnotiz",
            () -> new WarnnotizItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * A hardness of -1 means the block cannot be mined in survival. 3,600,000 is bedrock's blast
     * resistance.
     */
    public static final DeferredBlock<Block> PHYLAKTERIUM = BLOCKS.register("phylakterium",
            () -> new PhylakteriumBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0f, 3_600_000.0f) // unzerstoerbar
                    .noOcclusion()
                    .lightLevel(zustand -> zustand.getValue(PhylakteriumBlock.TRAEGT) ? 7 : 3) // heller, solange TRAEGT gesetzt ist
                    .sound(SoundType.AMETHYST)));

    public static final DeferredBlock<Block> TAUSCHSCHALE = BLOCKS.register("tauschschale",
            () -> new TauschschaleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(0.5f)
                    .sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> TAUSCHSCHALE_ITEM =
            ITEMS.registerSimpleBlockItem("tauschschale", TAUSCHSCHALE);

    /**
     * The block is fetched inside the supplier because blocks register before block entity types,
     * so PHYLAKTERIUM.get() is bound only at that point. build(null) means no data fixer type. A
     * block entity of this type is valid only on the block listed here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhylakteriumBlockEntity>> PHYLAKTERIUM_BE =
            BLOCK_ENTITIES.register("phylakterium",
                    () -> BlockEntityType.Builder.of(PhylakteriumBlockEntity::new, PHYLAKTERIUM.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TauschschaleBlockEntity>> TAUSCHSCHALE_BE =
            BLOCK_ENTITIES.register("tauschschale",
                    () -> BlockEntityType.Builder.of(TauschschaleBlockEntity::new, TAUSCHSCHALE.get()).build(null));

    public static final DeferredItem<Item> MENSCHENHERZ = ITEMS.registerSimpleItem("menschenherz");

    public static final DeferredBlock<Block> VOGELSCHEUCHE = BLOCKS.register("vogelscheuche",
            () -> new VogelscheucheBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f)
                    .sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> VOGELSCHEUCHE_ITEM =
            ITEMS.registerSimpleBlockItem("vogelscheuche", VOGELSCHEUCHE);

    public static final DeferredBlock<Block> RABENNEST = BLOCKS.register("rabennest",
            () -> new RabennestBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(0.6f)
                    .sound(SoundType.GRASS).noOcclusion()));
    public static final DeferredItem<BlockItem> RABENNEST_ITEM =
            ITEMS.registerSimpleBlockItem("rabennest", RABENNEST);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RabennestBlockEntity>> RABENNEST_BE =
            BLOCK_ENTITIES.register("rabennest",
                    () -> BlockEntityType.Builder.of(RabennestBlockEntity::new, RABENNEST.get()).build(null));

    public static final DeferredBlock<Block> MODRIGER_STAMM = BLOCKS.register("modriger_stamm",
            () -> new ModrigerStammBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PODZOL).strength(1.5f)
                    .sound(SoundType.WOOD)));
    public static final DeferredItem<BlockItem> MODRIGER_STAMM_ITEM =
            ITEMS.registerSimpleBlockItem("modriger_stamm", MODRIGER_STAMM);

    /**
     * Only MODRIGER_STAMM is a valid host. Placing this block entity type on any other block is
     * rejected as invalid.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ModrigerStammBlockEntity>> MODRIGER_STAMM_BE =
            BLOCK_ENTITIES.register("modriger_stamm",
                    () -> BlockEntityType.Builder.of(ModrigerStammBlockEntity::new,
                            MODRIGER_STAMM.get()).build(null));

    /**
     * requiresCorrectToolForDrops means mining with the wrong tool yields no drop. Which tool
     * counts is decided by block tags, not by anything here.
     */
    public static final DeferredBlock<Block> WUNSCHSTEIN = BLOCKS.register("wunschstein",
            () -> new WunschsteinBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(2.0f)
                    .sound(SoundType.STONE).requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> WUNSCHSTEIN_ITEM =
            ITEMS.registerSimpleBlockItem("wunschstein", WUNSCHSTEIN);

    // Der Wunschstein trägt das Block-Entity des Wunschbrunnens
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WunschbrunnenBlockEntity>> WUNSCHBRUNNEN_BE =
            BLOCK_ENTITIES.register("wunschbrunnen",
                    () -> BlockEntityType.Builder.of(WunschbrunnenBlockEntity::new,
                            WUNSCHSTEIN.get()).build(null));
}
