/*
 * Registers the mod's blocks, items, entity types, effects, sounds, menus, particles, data
 * attachments, world features and armor materials as lazily built DeferredRegister entries, and
 * handles many server-side game events that apply the custom effects, curses, drops and unlocks.
 * The static holders exist as soon as the class loads, but their suppliers run only after the
 * constructor attaches each register to the mod event bus, so get() must not be called before
 * registration has finished. Progress flows through schalteFrei and stillFreischalten: both award
 * a fyr advancement, give the book for lektion_0 and resend the Fortschritt state, and only
 * schalteFrei also sends a toast picked by toastFall. Per-player state lives in the data
 * attachments declared here and is read and written by the tick, damage, drop and interaction
 * handlers. The nested ModBusEvents class wires entity attributes, spawn rules, item id aliases
 * and the network payload handlers on the mod bus.
 */
package com.norvifen;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.norvifen.beute.BeuteDazu;
import com.norvifen.block.AlrauneBlock;
import com.norvifen.block.BelladonnaBlock;
import com.norvifen.block.BriefkastenBlock;
import com.norvifen.block.BrieftischBlock;
import com.norvifen.block.DornenroseBlock;
import com.norvifen.block.EisenhutBlock;
import com.norvifen.block.EsssteinBlock;
import com.norvifen.block.EulenstaenderBlock;
import com.norvifen.block.FaekesselBlock;
import com.norvifen.block.FlammenmoosBlock;
import com.norvifen.block.FokusstaenderBlock;
import com.norvifen.block.GolemgestellBlock;
import com.norvifen.block.KandelaberBlock;
import com.norvifen.block.KoboldzeichenBlock;
import com.norvifen.block.KreidezeichenBlock;
import com.norvifen.block.KristallblockBlock;
import com.norvifen.block.KristallherzBlock;
import com.norvifen.block.LeuchtkleeBlock;
import com.norvifen.block.ModrigerStammBlock;
import com.norvifen.block.MoerserBlock;
import com.norvifen.block.MondblumeBlock;
import com.norvifen.block.NixenblueteBlock;
import com.norvifen.block.PuppenregalBlock;
import com.norvifen.block.RabennestBlock;
import com.norvifen.block.RitualmalBlock;
import com.norvifen.block.RitualsteinBlock;
import com.norvifen.block.RitualzeichenBlock;
import com.norvifen.block.SalbeiBlock;
import com.norvifen.block.SalzlinieBlock;
import com.norvifen.block.SchleierschaleBlock;
import com.norvifen.block.SchlingkrautBlock;
import com.norvifen.block.SchwarzdornLaubBlock;
import com.norvifen.block.SilberblockBlock;
import com.norvifen.block.SteinaltarBlock;
import com.norvifen.block.TauschschaleBlock;
import com.norvifen.block.TrockengestellBlock;
import com.norvifen.block.VogelscheucheBlock;
import com.norvifen.block.WunschsteinBlock;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.norvifen.block.entity.BrieftischBlockEntity;
import com.norvifen.block.entity.DornenroseBlockEntity;
import com.norvifen.block.entity.EsseBlockEntity;
import com.norvifen.block.entity.FaekesselBlockEntity;
import com.norvifen.block.entity.FokusstaenderBlockEntity;
import com.norvifen.block.entity.GolemgestellBlockEntity;
import com.norvifen.block.entity.HexenkuebelBlockEntity;
import com.norvifen.block.entity.KoboldzeichenBlockEntity;
import com.norvifen.block.entity.ModrigerStammBlockEntity;
import com.norvifen.block.entity.MoerserBlockEntity;
import com.norvifen.block.entity.PuppenregalBlockEntity;
import com.norvifen.block.entity.RabennestBlockEntity;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.block.entity.RitualmalBlockEntity;
import com.norvifen.block.entity.RitualsteinBlockEntity;
import com.norvifen.block.entity.SchleierschaleBlockEntity;
import com.norvifen.block.entity.SteinaltarBlockEntity;
import com.norvifen.block.entity.TauschschaleBlockEntity;
import com.norvifen.block.entity.TrockengestellBlockEntity;
import com.norvifen.block.entity.WunschbrunnenBlockEntity;
import com.norvifen.buch.BuchItem;
import com.norvifen.client.DaemonengespraechEmpfang;
import com.norvifen.client.FaeEmpfang;
import com.norvifen.client.FluesternEmpfang;
import com.norvifen.client.GespraechEmpfang;
import com.norvifen.client.Koboldaugen;
import com.norvifen.client.OrbFlug;
import com.norvifen.client.PoststationScreen;
import com.norvifen.client.TarnStatus;
import com.norvifen.client.ToastEmpfang;
import com.norvifen.daemonologie.AbbildEntity;
import com.norvifen.daemonologie.BlutaltarBlock;
import com.norvifen.daemonologie.BlutflascheItem;
import com.norvifen.daemonologie.CreeplingEntity;
import com.norvifen.daemonologie.DaemonenherzItem;
import com.norvifen.daemonologie.DornmaulEntity;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.Flueche;
import com.norvifen.daemonologie.Gespraeche;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.daemonologie.KlonEntity;
import com.norvifen.daemonologie.KultistEntity;
import com.norvifen.daemonologie.Lehrmeister;
import com.norvifen.daemonologie.MetarisMutandisItem;
import com.norvifen.daemonologie.MorvathEntity;
import com.norvifen.daemonologie.OpferdolchItem;
import com.norvifen.daemonologie.PflanzbarItem;
import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelBlockEntity;
import com.norvifen.daemonologie.SpiegelflugEntity;
import com.norvifen.daemonologie.SpiegelmanuskriptItem;
import com.norvifen.daemonologie.Spiegelwelt;
import com.norvifen.daemonologie.TrugbildEntity;
import com.norvifen.daemonologie.TrugcreeperEntity;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.daemonologie.VharokEntity;
import com.norvifen.daemonologie.WandererEntity;
import com.norvifen.effect.BleischrittEffect;
import com.norvifen.effect.BrandschutzEffect;
import com.norvifen.effect.EisenhautEffect;
import com.norvifen.effect.FesselEffect;
import com.norvifen.effect.ErdungEffect;
import com.norvifen.effect.HeiligesWasserEffect;
import com.norvifen.effect.LiebreizEffect;
import com.norvifen.effect.LinderungEffect;
import com.norvifen.effect.NixenatemEffect;
import com.norvifen.effect.PechEffect;
import com.norvifen.effect.RutschigeHaendeEffect;
import com.norvifen.effect.SchleierblickEffect;
import com.norvifen.effect.SchwundEffect;
import com.norvifen.effect.SonnenscheuEffect;
import com.norvifen.effect.SpinnengriffEffect;
import com.norvifen.effect.SpinnenscheuEffect;
import com.norvifen.effect.SteigschrittEffect;
import com.norvifen.effect.TaubeZungeEffect;
import com.norvifen.effect.TotengeruchEffect;
import com.norvifen.effect.WasserblaseEffect;
import com.norvifen.effect.WuchsEffect;
import com.norvifen.effect.WurzelstandEffect;
import com.norvifen.entity.BeschuetzerEntity;
import com.norvifen.entity.BesenEntity;
import com.norvifen.entity.ErzmampferEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.GeistEntity;
import com.norvifen.entity.GeistwurfEntity;
import com.norvifen.entity.GolemEntity;
import com.norvifen.entity.HerzsteinEntity;
import com.norvifen.entity.HexenjaegerEntity;
import com.norvifen.entity.KistengolemEntity;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.entity.Koboldgang;
import com.norvifen.entity.LehmgolemEntity;
import com.norvifen.entity.PaktSequenz;
import com.norvifen.entity.PuppenwurfEntity;
import com.norvifen.entity.RabeEntity;
import com.norvifen.entity.SchleierscherbeEntity;
import com.norvifen.entity.SeherEntity;
import com.norvifen.entity.StrohgolemEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.fortschritt.FortschrittClient;
import com.norvifen.fortschritt.FortschrittPayload;
import com.norvifen.fortschritt.GelesenPayload;
import com.norvifen.item.BesenItem;
import com.norvifen.item.BriefItem;
import com.norvifen.item.FyrsteinItem;
import com.norvifen.item.GolemkernItem;
import com.norvifen.item.KoboldkompassItem;
import com.norvifen.item.KoboldkreideItem;
import com.norvifen.item.KoboldnadelItem;
import com.norvifen.item.KreideItem;
import com.norvifen.item.KreispruefItem;
import com.norvifen.item.KreiszirkelItem;
import com.norvifen.item.KristallglasItem;
import com.norvifen.item.MetarisMorphisItem;
import com.norvifen.item.ModerpasteItem;
import com.norvifen.item.MondbrotItem;
import com.norvifen.item.NotizItem;
import com.norvifen.item.OhrstoepselItem;
import com.norvifen.item.OrtsruneItem;
import com.norvifen.item.PruefsteinItem;
import com.norvifen.item.PuppeItem;
import com.norvifen.item.QuelleimerItem;
import com.norvifen.item.RitualkreideItem;
import com.norvifen.item.SalbeItem;
import com.norvifen.item.SalzkristallItem;
import com.norvifen.item.SchlammItem;
import com.norvifen.item.SchleierscherbeItem;
import com.norvifen.item.SchleiersudItem;
import com.norvifen.item.SchriftrolleItem;
import com.norvifen.item.SeelenruneItem;
import com.norvifen.item.SilberpfeilItem;
import com.norvifen.item.SpurnadelItem;
import com.norvifen.item.StundenglasItem;
import com.norvifen.item.TrankItem;
import com.norvifen.item.WachstumsstabItem;
import com.norvifen.item.WarnnotizItem;
import com.norvifen.item.WiederrufItem;
import com.norvifen.item.ZehrpuppeItem;
import com.norvifen.item.ZeichennotizItem;
import com.norvifen.nekromantie.GrabwaechterEntity;
import com.norvifen.nekromantie.NachhallEntity;
import com.norvifen.nekromantie.PhylakteriumBlock;
import com.norvifen.nekromantie.PhylakteriumBlockEntity;
import com.norvifen.nekromantie.SichelItem;
import com.norvifen.nekromantie.SkelettdienerEntity;
import com.norvifen.nekromantie.TotenstabItem;
import com.norvifen.nekromantie.WitherdienerEntity;
import com.norvifen.nekromantie.ZombiedienerEntity;
import com.norvifen.netzwerk.AugenPaket;
import com.norvifen.netzwerk.BriefFertigPaket;
import com.norvifen.netzwerk.BriefPaket;
import com.norvifen.netzwerk.FaeOeffnenPaket;
import com.norvifen.netzwerk.FaePaket;
import com.norvifen.netzwerk.FluesternPaket;
import com.norvifen.netzwerk.GespraechAntwortPaket;
import com.norvifen.netzwerk.GespraechOeffnenPaket;
import com.norvifen.netzwerk.HetzPaket;
import com.norvifen.netzwerk.LehrgespraechPaket;
import com.norvifen.netzwerk.LehrwahlPaket;
import com.norvifen.netzwerk.OrbFlugPaket;
import com.norvifen.netzwerk.PostPaket;
import com.norvifen.netzwerk.PostStandPaket;
import com.norvifen.netzwerk.RitualruestungPaket;
import com.norvifen.netzwerk.StundenglasPaket;
import com.norvifen.netzwerk.ToastPaket;
import com.norvifen.netzwerk.ZeichenPaket;
import com.norvifen.post.BriefMenu;
import com.norvifen.post.BrieftischMenu;
import com.norvifen.post.PoststationMenu;
import com.norvifen.rezept.FyrRezepte;
import com.norvifen.ritual.Ritualruestung;
import com.norvifen.ritual.Ritualwirkung;
import com.norvifen.welt.Weltbau;
import com.norvifen.worldgen.WildbaumFeature;
import com.norvifen.zeichen.Zeichenart;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PlaceOnWaterBlockItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.slf4j.Logger;

/**
 * The loader builds one instance of this class for the mod id. Its instance methods marked
 * SubscribeEvent receive game-bus events only because the constructor registers this object on
 * NeoForge.EVENT_BUS; the static methods of the nested ModBusEvents class are picked up through
 * that class's own annotation.
 */
@Mod(FyrMod.MODID)
public class FyrMod {

    /**
     * Many registrations, lookups and ResourceLocations in this class spell the namespace "fyr"
     * literally instead of using this constant, so the constant and those strings have to stay
     * equal or ids, advancements and tags will no longer resolve.
     */
    public static final String MODID = "fyr";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A DeferredRegister only gathers suppliers. Nothing in BLOCKS, ITEMS or the other registers
     * is built until the constructor hands the register to the mod event bus; a register that is
     * never attached leaves its holders unbound and get() on them fails.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    /**
     * Attachment types store per-entity data. The serialize codec makes a value part of the
     * entity's saved data, and copyOnDeath carries a player's value over to the respawned player;
     * types built without copyOnDeath start again from their default after death.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);

    /**
     * Hitbox sizes are width and height in blocks, here 0.6 by 1.15. The string handed to build
     * repeats the registry name, and CREATURE puts the kobold in the passive-animal spawn
     * category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KoboldEntity>> KOBOLD = ENTITIES.register("kobold", () ->
            EntityType.Builder.of(KoboldEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.15F)
                    .build("kobold"));

    /**
     * clientTrackingRange is counted in chunks, so clients within 8 chunks of a raven receive its
     * updates; the owl below uses the same range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RabeEntity>> RABE = ENTITIES.register("rabe", () ->
            EntityType.Builder.of(RabeEntity::new, MobCategory.CREATURE)
                    .sized(0.5F, 0.6F)
                    .clientTrackingRange(8)
                    .build("rabe"));

    public static final DeferredHolder<EntityType<?>, EntityType<EuleEntity>> EULE = ENTITIES.register("eule", () ->
            EntityType.Builder.of(EuleEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 0.95F)
                    .clientTrackingRange(8)
                    .build("eule"));

    /**
     * MONSTER places the hunter in the hostile category, which counts against the monster spawn
     * cap and follows the difficulty rules for hostile mobs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HexenjaegerEntity>> HEXENJAEGER = ENTITIES.register("hexenjaeger", () ->
            EntityType.Builder.of(HexenjaegerEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(8)
                    .build("hexenjaeger"));

    /**
     * fireImmune keeps fire and lava from hurting the Fae; at 2.6 blocks it is taller than a
     * player, which matters for the space needed wherever it is placed.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> FAE = ENTITIES.register("fae", () ->
            EntityType.Builder.of(FaeEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.6F)
                    .fireImmune()
                    .build("fae"));

    /**
     * The explicit type witness fixes the generic type for the constructor reference.
     * updateInterval is the number of ticks between position updates sent to clients: 10 here, 20
     * for Puppenwurf, 3 for Geist and 1 for Spiegelflug, so smaller values give smoother but more
     * frequent network traffic.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SchleierscherbeEntity>> SCHLEIERSCHERBE =
            ENTITIES.register("schleierscherbe", () ->
                    EntityType.Builder.<SchleierscherbeEntity>of(SchleierscherbeEntity::new, MobCategory.MISC)
                            .sized(0.3F, 0.3F)
                            .clientTrackingRange(4)
                            .updateInterval(10)
                            .build("schleierscherbe"));

    public static final DeferredHolder<EntityType<?>, EntityType<PuppenwurfEntity>> PUPPENWURF =
            ENTITIES.register("puppenwurf", () ->
                    EntityType.Builder.<PuppenwurfEntity>of(PuppenwurfEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(6)
                            .updateInterval(20)
                            .build("puppenwurf"));

    /**
     * Geist sends position updates every 3 ticks and is fire immune; it uses MISC, so it does not
     * take part in the natural spawn categories.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GeistEntity>> GEIST =
            ENTITIES.register("geist", () ->
                    EntityType.Builder.<GeistEntity>of(GeistEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(8)
                            .updateInterval(3)
                            .fireImmune()
                            .build("geist"));

    public static final DeferredHolder<EntityType<?>, EntityType<GeistwurfEntity>> GEISTWURF =
            ENTITIES.register("geistwurf", () ->
                    EntityType.Builder.<GeistwurfEntity>of(GeistwurfEntity::new, MobCategory.MISC)
                            .sized(0.3F, 0.3F)
                            .clientTrackingRange(4)
                            .updateInterval(10)
                            .build("geistwurf"));

    /**
     * The field is named BESEN_WESEN, but the entity id is "besen", the same path as the BESEN
     * item; the two live in different registries, so the shared path does not clash.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BesenEntity>> BESEN_WESEN =
            ENTITIES.register("besen", () ->
                    EntityType.Builder.of(BesenEntity::new, MobCategory.MISC)
                            .sized(1.0F, 0.5F)
                            .clientTrackingRange(10)
                            .build("besen"));

    /**
     * The four golem types share one attribute set, GolemEntity.eigenschaften, registered in
     * ModBusEvents; they differ only in hitbox, with Lehmgolem and Strohgolem at 0.6 by 1.0,
     * Kistengolem at 0.9 by 1.5 and Erzmampfer at 1.2 by 2.0.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LehmgolemEntity>> LEHMGOLEM =
            ENTITIES.register("lehmgolem", () ->
                    EntityType.Builder.of(LehmgolemEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.0F)
                            .clientTrackingRange(10)
                            .build("lehmgolem"));

    public static final DeferredHolder<EntityType<?>, EntityType<StrohgolemEntity>> STROHGOLEM =
            ENTITIES.register("strohgolem", () ->
                    EntityType.Builder.of(StrohgolemEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.0F)
                            .clientTrackingRange(10)
                            .build("strohgolem"));

    public static final DeferredHolder<EntityType<?>, EntityType<KistengolemEntity>> KISTENGOLEM =
            ENTITIES.register("kistengolem", () ->
                    EntityType.Builder.of(KistengolemEntity::new, MobCategory.MISC)
                            .sized(0.9F, 1.5F)
                            .clientTrackingRange(10)
                            .build("kistengolem"));

    public static final DeferredHolder<EntityType<?>, EntityType<ErzmampferEntity>> ERZMAMPFER =
            ENTITIES.register("erzmampfer", () ->
                    EntityType.Builder.of(ErzmampferEntity::new, MobCategory.MISC)
                            .sized(1.2F, 2.0F)
                            .clientTrackingRange(10)
                            .build("erzmampfer"));

    /**
     * Beschuetzer gets its own attribute set from BeschuetzerEntity.eigenschaften rather than the
     * golem set used by the four types above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeschuetzerEntity>> BESCHUETZER =
            ENTITIES.register("beschuetzer", () ->
                    EntityType.Builder.of(BeschuetzerEntity::new, MobCategory.MISC)
                            .sized(1.2F, 2.5F)
                            .clientTrackingRange(10)
                            .build("beschuetzer"));

    /**
     * The three servant types are MISC and so are never spawned by the natural spawner; only the
     * Witherdiener is fire immune, and it is the tallest at 2.4 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SkelettdienerEntity>> SKELETTDIENER =
            ENTITIES.register("skelettdiener", () ->
                    EntityType.Builder.of(SkelettdienerEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.99F)
                            .clientTrackingRange(10)
                            .build("skelettdiener"));

    public static final DeferredHolder<EntityType<?>, EntityType<ZombiedienerEntity>> ZOMBIEDIENER =
            ENTITIES.register("zombiediener", () ->
                    EntityType.Builder.of(ZombiedienerEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("zombiediener"));

    public static final DeferredHolder<EntityType<?>, EntityType<WitherdienerEntity>> WITHERDIENER =
            ENTITIES.register("witherdiener", () ->
                    EntityType.Builder.of(WitherdienerEntity::new, MobCategory.MISC)
                            .sized(0.7F, 2.4F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("witherdiener"));

    /**
     * Nachhall is a fire-immune MONSTER with a 0.9 by 2.1 hitbox; its attributes come from
     * NachhallEntity.eigenschaften.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NachhallEntity>> NACHHALL =
            ENTITIES.register("nachhall", () ->
                    EntityType.Builder.of(NachhallEntity::new, MobCategory.MONSTER)
                            .sized(0.9F, 2.1F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("nachhall"));

    /**
     * Abbild is the type the conversation handler checks for: an answer packet only reaches
     * Gespraeche.antworte when the entity id in it resolves to an AbbildEntity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AbbildEntity>> ABBILD =
            ENTITIES.register("abbild", () ->
                    EntityType.Builder.of(AbbildEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(10)
                            .build("abbild"));

    /**
     * The demon types Vharok, Glutmaul, Velisra and Morvath are fire-immune MONSTER types;
     * Wanderer shares the fire immunity but uses MISC.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VharokEntity>> VHAROK =
            ENTITIES.register("vharok", () ->
                    EntityType.Builder.of(VharokEntity::new, MobCategory.MONSTER)
                            .sized(1.4F, 3.1F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("vharok"));

    /**
     * Glutmaul has two ways into the world: hetzeBestie places one near a hunted player, and
     * onSpawnPlacements gives it natural spawn rules that refuse peaceful difficulty.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GlutmaulEntity>> GLUTMAUL =
            ENTITIES.register("glutmaul", () ->
                    EntityType.Builder.of(GlutmaulEntity::new, MobCategory.MONSTER)
                            .sized(0.8F, 1.4F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("glutmaul"));

    public static final DeferredHolder<EntityType<?>, EntityType<VelisraEntity>> VELISRA =
            ENTITIES.register("velisra", () ->
                    EntityType.Builder.of(VelisraEntity::new, MobCategory.MONSTER)
                            .sized(0.8F, 2.2F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("velisra"));

    public static final DeferredHolder<EntityType<?>, EntityType<WandererEntity>> WANDERER =
            ENTITIES.register("wanderer", () ->
                    EntityType.Builder.of(WandererEntity::new, MobCategory.MISC)
                            .sized(0.7F, 1.9F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("wanderer"));

    public static final DeferredHolder<EntityType<?>, EntityType<MorvathEntity>> MORVATH =
            ENTITIES.register("morvath", () ->
                    EntityType.Builder.of(MorvathEntity::new, MobCategory.MONSTER)
                            .sized(1.1F, 2.6F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("morvath"));

    /**
     * Kultist and Seher are MISC types with a villager-sized hitbox, and in ModBusEvents both
     * receive the attribute set built by Villager.createAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KultistEntity>> KULTIST =
            ENTITIES.register("kultist", () ->
                    EntityType.Builder.of(KultistEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("kultist"));

    /**
     * Seher entities are not spawned directly; onSeherErscheint cancels a joining adult villager
     * inside a village and adds a Seher in its place.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SeherEntity>> SEHER =
            ENTITIES.register("seher", () ->
                    EntityType.Builder.of(SeherEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("seher"));

    /**
     * Grabwaechter is the largest type here at 2.0 by 3.5 blocks, and it is tracked from 12
     * chunks, farther than the 10 used by most other types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GrabwaechterEntity>> GRABWAECHTER =
            ENTITIES.register("grabwaechter", () ->
                    EntityType.Builder.of(GrabwaechterEntity::new, MobCategory.MONSTER)
                            .sized(2.0F, 3.5F)
                            .fireImmune()
                            .clientTrackingRange(12)
                            .build("grabwaechter"));

    public static final DeferredHolder<EntityType<?>, EntityType<DornmaulEntity>> DORNMAUL =
            ENTITIES.register("dornmaul", () ->
                    EntityType.Builder.of(DornmaulEntity::new, MobCategory.MONSTER)
                            .sized(0.8F, 1.7F)
                            .clientTrackingRange(10)
                            .build("dornmaul"));

    /**
     * The field is CREEPLING_WESEN because the item registered under the same path "creepling" is
     * held by the CREEPLING field; entity and item ids live in separate registries.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CreeplingEntity>> CREEPLING_WESEN =
            ENTITIES.register("creepling", () ->
                    EntityType.Builder.of(CreeplingEntity::new, MobCategory.MONSTER)
                            .sized(0.4F, 0.6F)
                            .clientTrackingRange(10)
                            .build("creepling"));

    /**
     * Size, category and other builder settings for Trugbild and Trugcreeper come from the bauer
     * factories of their classes, so only the name is given here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrugbildEntity>> TRUGBILD =
            ENTITIES.register("trugbild", () ->
                    TrugbildEntity.bauer().build("trugbild"));

    public static final DeferredHolder<EntityType<?>, EntityType<TrugcreeperEntity>> TRUGCREEPER =
            ENTITIES.register("trugcreeper", () ->
                    TrugcreeperEntity.bauer().build("trugcreeper"));

    /**
     * The field is named KLON, but the saved entity id is "ebenbild"; summon commands, tags and
     * saved worlds use the id, not the field name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KlonEntity>> KLON =
            ENTITIES.register("ebenbild", () ->
                    EntityType.Builder.of(KlonEntity::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(10)
                            .build("ebenbild"));

    /**
     * Particle types get their own register, attached in the constructor like the others.
     */
    public static final DeferredRegister<ParticleType<?>> PARTIKEL =
            DeferredRegister.create(Registries.PARTICLE_TYPE, MODID);

    /**
     * SOG is a parameterless particle type; the false argument is the constructor's
     * override-limiter flag, left off.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOG =
            PARTIKEL.register("sog", () -> new SimpleParticleType(false));

    /**
     * Spiegelflug updates clients every tick, the shortest interval in this class, and is fire
     * immune with a 1.0 by 2.0 hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpiegelflugEntity>> SPIEGELFLUG =
            ENTITIES.register("spiegelflug", () ->
                    EntityType.Builder.of(SpiegelflugEntity::new, MobCategory.MISC)
                            .sized(1.0F, 2.0F)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .fireImmune()
                            .build("spiegelflug"));

    /**
     * Herzstein has a 3 by 3 block hitbox, updates clients only every 20 ticks and is fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HerzsteinEntity>> HERZSTEIN =
            ENTITIES.register("herzstein", () ->
                    EntityType.Builder.<HerzsteinEntity>of(HerzsteinEntity::new, MobCategory.MISC)
                            .sized(3.0F, 3.0F)
                            .clientTrackingRange(10)
                            .updateInterval(20)
                            .fireImmune()
                            .build("herzstein"));

    /**
     * Holds a count of lessons. gleicheFreischaltungenAn reads a value of N as lessons 0 to N-1
     * done, so a stored 3 unlocks lektion_0, lektion_1 and lektion_2 on login.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_LEKTION = ATTACHMENTS.register(
            "fae_lektion", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    /**
     * The kobold counters and flags default to 0 or false and survive death because of
     * copyOnDeath.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_MILCH = ATTACHMENTS.register(
            "kobold_milch", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Integer>> ATT_BROT = ATTACHMENTS.register(
            "kobold_brot", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Integer>> ATT_VERTRAUEN = ATTACHMENTS.register(
            "kobold_vertrauen", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    /**
     * ATT_PAKT is one of the inputs of gleicheFreischaltungenAn: when true, the player is silently
     * given the koboldpakt advancement on login.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_NADEL = ATTACHMENTS.register(
            "kobold_nadel", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    public static final Supplier<AttachmentType<Boolean>> ATT_PAKT = ATTACHMENTS.register(
            "kobold_pakt", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    /**
     * Defaults to -1L rather than 0, so a value never written differs from a stored day 0.
     */
    public static final Supplier<AttachmentType<Long>> ATT_LETZTER_TAG = ATTACHMENTS.register(
            "kobold_letzter_tag", () -> AttachmentType.builder(() -> -1L).serialize(Codec.LONG).copyOnDeath().build());

    /**
     * The supplier HashMap::new gives every holder its own empty map, so entries added for one
     * player never appear on another; the codec saves the map as string keys to long values.
     */
    public static final Supplier<AttachmentType<Map<String, Long>>> ATT_RITUAL_ZULETZT = ATTACHMENTS.register(
            "ritual_zuletzt", () -> AttachmentType.<Map<String, Long>>builder(
                    HashMap::new)
                    .serialize(Codec.unboundedMap(Codec.STRING, Codec.LONG))
                    .copyOnDeath().build());

    /**
     * An empty string means no pending reading. onDeutungMittag and verarbeiteAbbauDeutung compare
     * it with fixed names such as "mittagsregen" or "eisensegen" and reset it to "" once it has
     * taken effect.
     */
    public static final Supplier<AttachmentType<String>> ATT_DEUTUNG = ATTACHMENTS.register(
            "deutung", () -> AttachmentType.builder(() -> "").serialize(Codec.STRING).copyOnDeath().build());
    public static final Supplier<AttachmentType<Long>> ATT_DEUTUNG_TAG = ATTACHMENTS.register(
            "deutung_tag", () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).copyOnDeath().build());
    /**
     * Remaining uses for the "eisensegen" reading; verarbeiteAbbauDeutung lowers it by one per
     * iron ore and ends the reading when it reaches 0 or less. With the default 0 the first ore
     * already ends it.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_DEUTUNG_REST = ATTACHMENTS.register(
            "deutung_rest", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());

    /**
     * The only player counter here without copyOnDeath, so a running scene is reset to 0 after
     * death; onSiegelSzene lowers it by one every tick while it is positive.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_SIEGEL_SZENE = ATTACHMENTS.register(
            "siegel_szene", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).build());

    /**
     * Counts witch kills by this player that gave no Hexenherz; onHexeErschlagen adds 1 per empty
     * kill, resets it to 0 on a drop, and each count raises the drop chance by 2 %.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_HERZ_JAGD = ATTACHMENTS.register(
            "herz_jagd", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());

    public static final Supplier<AttachmentType<String>> ATT_VERTRAUTER_NAME = ATTACHMENTS.register(
            "vertrauter_name", () -> AttachmentType.builder(() -> "").serialize(Codec.STRING).copyOnDeath().build());

    /**
     * Set by liesSchriftrolle; it guards against reading the scroll twice and, together with
     * ATT_SPUR, gates the nadel_gebunden advancement.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_RITUALE = ATTACHMENTS.register(
            "ritualmagie", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * Each holder receives a new empty CompoundTag as its default, so two players never share the
     * same tag object.
     */
    public static final Supplier<AttachmentType<CompoundTag>> ATT_PRUEFUNG = ATTACHMENTS.register(
            "pruefung", () -> AttachmentType.builder(() -> new CompoundTag())
                    .serialize(CompoundTag.CODEC).copyOnDeath().build());

    /**
     * Once-only flag for mutationenNachtragen: once set, the mutation advancements are not granted
     * again on later calls.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_MUTATIONEN_ALT = ATTACHMENTS.register(
            "mutationen_nachgereicht", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());
    /**
     * ATT_UNWUERDIG is a persisted flag defaulting to false and carried over on death.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_UNWUERDIG = ATTACHMENTS.register(
            "unwuerdig", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * Stores the day time until which the player is hunted; 0 means not hunted. hetze writes now
     * plus 24000, onHoellenbestie clears it when the deadline has passed or when a beast is sent.
     */
    public static final Supplier<AttachmentType<Long>> ATT_GEHETZT = ATTACHMENTS.register(
            "gehetzt", () -> AttachmentType.builder(() -> 0L)
                    .serialize(Codec.LONG).copyOnDeath().build());

    /**
     * Once-only flag for fluecheNachtragen, the same pattern as ATT_MUTATIONEN_ALT.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_FLUECHE_ALT = ATTACHMENTS.register(
            "flueche_nachgereicht", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * When true, onKoboldaugen keeps an infinite Schleierblick effect on the player,
     * brauchtSchleiersud returns false, and onBeitritt sends AugenPaket to every player in the
     * level instead of only to this one.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_AUGEN = ATTACHMENTS.register(
            "koboldaugen", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * Records whether the player has already stood in the stone circle with a partner nearby; only
     * the first time brings the whisper and the sound in onSteinkreis.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_STEINKREIS = ATTACHMENTS.register(
            "steinkreis_wink", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * Defaults to -1 rather than 0, so an unset value is distinct from a stored 0.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_KOBOLD_FARBE = ATTACHMENTS.register(
            "kobold_farbe", () -> AttachmentType.builder(() -> -1)
                    .serialize(Codec.INT).copyOnDeath().build());

    /**
     * Koboldgang supplies both its codec and the default KEINER; Koboldgang.pruefe is called for
     * every player once a second.
     */
    public static final Supplier<AttachmentType<Koboldgang>> ATT_KOBOLDGANG = ATTACHMENTS.register(
            "koboldgang", () -> AttachmentType.builder(() -> Koboldgang.KEINER)
                    .serialize(Koboldgang.CODEC).copyOnDeath().build());

    /**
     * A count, not a bit set: gleicheFreischaltungenAn grants the advancements of the first N
     * Zeichenart values in declaration order, clamped to the number of values.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_ZEICHEN = ATTACHMENTS.register(
            "kobold_zeichen", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT).copyOnDeath().build());

    /**
     * Together with ATT_RITUALE this gates nadel_gebunden, checked both in pruefeNadelwerk and on
     * login.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_SPUR = ATTACHMENTS.register(
            "spur_genommen", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * Defaults to -100L, so an unset value lies well below day 0.
     */
    public static final Supplier<AttachmentType<Long>> ATT_JAEGER_TAG = ATTACHMENTS.register(
            "jaeger_tag", () -> AttachmentType.builder(() -> -100L)
                    .serialize(Codec.LONG).copyOnDeath().build());
    /**
     * The wish group: ATT_WUNSCH holds a string defaulting to empty, ATT_WUNSCH_FAELLIG a long
     * defaulting to 0 and ATT_WUNSCH_TAG a long defaulting to -1; all are persisted and kept on
     * death.
     */
    public static final Supplier<AttachmentType<String>> ATT_WUNSCH = ATTACHMENTS.register(
            "wunsch", () -> AttachmentType.builder(() -> "")
                    .serialize(Codec.STRING).copyOnDeath().build());
    public static final Supplier<AttachmentType<Long>> ATT_WUNSCH_FAELLIG = ATTACHMENTS.register(
            "wunsch_faellig", () -> AttachmentType.builder(() -> 0L)
                    .serialize(Codec.LONG).copyOnDeath().build());
    public static final Supplier<AttachmentType<Long>> ATT_WUNSCH_TAG = ATTACHMENTS.register(
            "wunsch_tag", () -> AttachmentType.builder(() -> -1L)
                    .serialize(Codec.LONG).copyOnDeath().build());
    /**
     * Like ATT_WUNSCH_TAG, this day value defaults to -1L so an unset value differs from day 0.
     */
    public static final Supplier<AttachmentType<Long>> ATT_ZEICHEN_TAG = ATTACHMENTS.register(
            "kobold_zeichen_tag", () -> AttachmentType.builder(() -> -1L)
                    .serialize(Codec.LONG).copyOnDeath().build());

    /**
     * The effect holder is passed straight to MobEffectInstance in ERDUNGSSUD, which works because
     * DeferredHolder is itself a Holder of MobEffect.
     */
    public static final DeferredHolder<MobEffect, ErdungEffect> ERDUNG = MOB_EFFECTS.register("erdung", ErdungEffect::new);

    /**
     * Each sound uses createVariableRangeEvent with an id equal to its registry name in the fyr
     * namespace, so the client finds the sound under that id in the mod's sound definitions and
     * the hearing range follows the volume it is played at.
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_ERSCHEINT =
            SOUNDS.register("geist_erscheint", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_erscheint")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_SUMMT =
            SOUNDS.register("geist_summt", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_summt")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_GREIFT_AN =
            SOUNDS.register("geist_greift_an", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_greift_an")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_GEFANGEN =
            SOUNDS.register("geist_gefangen", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_gefangen")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GEIST_ENTWEICHT =
            SOUNDS.register("geist_entweicht", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "geist_entweicht")));

    /**
     * The sound ids are independent of the field names; EINTRAG_SOUND further down, for example,
     * is registered as "eintrag".
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> BESEELUNG_FAEHRT_EIN =
            SOUNDS.register("beseelung_faehrt_ein", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "beseelung_faehrt_ein")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> GOLEM_ERWACHT =
            SOUNDS.register("golem_erwacht", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "golem_erwacht")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> RUF_LAEUFT =
            SOUNDS.register("ruf_laeuft", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "ruf_laeuft")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> ALRAUNENSCHREI =
            SOUNDS.register("alraunenschrei", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "alraunenschrei")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> RABE_RUF =
            SOUNDS.register("rabe_ruf", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "rabe_ruf")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> EULE_RUF =
            SOUNDS.register("eule_ruf", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "eule_ruf")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> MOERSERN =
            SOUNDS.register("moersern", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "moersern")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> SCHLEIER_BEGINN =
            SOUNDS.register("schleier_beginn", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "schleier_beginn")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> SCHLEIER_ENDE =
            SOUNDS.register("schleier_ende", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "schleier_ende")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> FAE_STIMME =
            SOUNDS.register("fae_stimme", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "fae_stimme")));

    /**
     * The field name EINTRAG_SOUND differs from the registered id "eintrag"; the id is what the
     * sound definitions must use.
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> EINTRAG_SOUND =
            SOUNDS.register("eintrag", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr",
            "eintrag")));

    /**
     * Holds the single creative tab FYR_TAB; like the other registers it must be attached in the
     * constructor or the tab never appears.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB,
                    "fyr");

    /**
     * Schleierblick is watched by onEffektHinzugefuegt and onEffektAbgelaufen, which play the
     * start and end sounds, and halteAugenOffen keeps it running forever for players with
     * ATT_AUGEN.
     */
    public static final DeferredHolder<MobEffect, SchleierblickEffect> SCHLEIERBLICK =
            MOB_EFFECTS.register("schleierblick", SchleierblickEffect::new);

    public static final DeferredHolder<MobEffect, NixenatemEffect> NIXENATEM =
            MOB_EFFECTS.register("nixenatem", NixenatemEffect::new);

    public static final DeferredHolder<MobEffect, WasserblaseEffect> WASSERBLASE =
            MOB_EFFECTS.register("wasserblase", WasserblaseEffect::new);

    /**
     * Adds a flat 0.6 to the step-height attribute while the effect lasts; with the player's
     * default 0.6 this gives 1.2, enough to walk up a full block. The modifier id fyr:steigschritt
     * keeps it distinct from other step-height modifiers.
     */
    public static final DeferredHolder<MobEffect, MobEffect> STEIGSCHRITT =
            MOB_EFFECTS.register("steigschritt", () -> new SteigschrittEffect()
                    .addAttributeModifier(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT,
                            ResourceLocation.fromNamespaceAndPath("fyr", "steigschritt"), 0.6,
                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));

    /**
     * Totengeruch and Spinnenscheu are checked in onZielWechsel, where they stop undead and
     * spiders from taking the player as target unless that creature was last hurt by the player.
     */
    public static final DeferredHolder<MobEffect, TotengeruchEffect> TOTENGERUCH =
            MOB_EFFECTS.register("totengeruch", TotengeruchEffect::new);

    public static final DeferredHolder<MobEffect, SpinnenscheuEffect> SPINNENSCHEU =
            MOB_EFFECTS.register("spinnenscheu", SpinnenscheuEffect::new);

    public static final DeferredHolder<MobEffect, LinderungEffect> LINDERUNG =
            MOB_EFFECTS.register("linderung", LinderungEffect::new);

    /**
     * Pech has two event effects: onPechVerschleiss costs the held tool one extra durability per
     * broken block, and onPechVerlust wipes a block's drops with a 10 % chance.
     */
    public static final DeferredHolder<MobEffect, PechEffect> PECH =
            MOB_EFFECTS.register("pech", PechEffect::new);

    /**
     * Taube Zunge cancels every interaction with a villager or wandering trader in onTauberHandel;
     * together with Pech and Rutschige Haende it forms the pool onFaeVerwuenscht draws from.
     */
    public static final DeferredHolder<MobEffect, TaubeZungeEffect> TAUBE_ZUNGE =
            MOB_EFFECTS.register("taube_zunge", TaubeZungeEffect::new);

    public static final DeferredHolder<MobEffect, RutschigeHaendeEffect> RUTSCHIGE_HAENDE =
            MOB_EFFECTS.register("rutschige_haende", RutschigeHaendeEffect::new);

    public static final DeferredHolder<MobEffect, WuchsEffect> WUCHS =
            MOB_EFFECTS.register("wuchs", WuchsEffect::new);

    public static final DeferredHolder<MobEffect, SchwundEffect> SCHWUND =
            MOB_EFFECTS.register("schwund", SchwundEffect::new);

    public static final DeferredHolder<MobEffect, LiebreizEffect> LIEBREIZ =
            MOB_EFFECTS.register("liebreiz", LiebreizEffect::new);

    /**
     * Eisenhaut scales incoming damage to 70 % in onEingehenderSchaden, so a hit of 10 becomes 7.
     */
    public static final DeferredHolder<MobEffect, EisenhautEffect> EISENHAUT =
            MOB_EFFECTS.register("eisenhaut", EisenhautEffect::new);

    public static final DeferredHolder<MobEffect, SpinnengriffEffect> SPINNENGRIFF =
            MOB_EFFECTS.register("spinnengriff", SpinnengriffEffect::new);

    /**
     * Brandschutz cancels fire damage other than lava, and Wurzelstand below cancels every
     * knockback in onRueckstoss.
     */
    public static final DeferredHolder<MobEffect, BrandschutzEffect> BRANDSCHUTZ =
            MOB_EFFECTS.register("brandschutz", BrandschutzEffect::new);

    public static final DeferredHolder<MobEffect, HeiligesWasserEffect> HEILIGES_WASSER =
            MOB_EFFECTS.register("heiliges_wasser", HeiligesWasserEffect::new);

    public static final DeferredHolder<MobEffect, WurzelstandEffect> WURZELSTAND =
            MOB_EFFECTS.register("wurzelstand", WurzelstandEffect::new);

    public static final DeferredHolder<MobEffect, SonnenscheuEffect> SONNENSCHEU =
            MOB_EFFECTS.register("sonnenscheu", SonnenscheuEffect::new);

    /**
     * Bleischritt pulls its holder down while in water and not on the ground, by at least BLEI_SOG
     * per tick, in onBleischritt.
     */
    public static final DeferredHolder<MobEffect, BleischrittEffect> BLEISCHRITT =
            MOB_EFFECTS.register("bleischritt", BleischrittEffect::new);

    /** Die Fessel des Koboldzeichens: die Sprungkraft fällt auf null. */
    public static final DeferredHolder<MobEffect, MobEffect> FESSEL =
            MOB_EFFECTS.register("fessel", () -> new FesselEffect()
                    .addAttributeModifier(net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH,
                            ResourceLocation.fromNamespaceAndPath("fyr", "fessel"), -1.0,
                            net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * The light level depends on the FERTIG block-state property: 7 while it is true, 0 otherwise.
     * noOcclusion keeps neighbouring faces rendered around the non-full model.
     */
    public static final DeferredBlock<Block> HEXENKUEBEL = BLOCKS.register("hexenkuebel",
            () -> new com.norvifen.block.HexenkuebelBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WARPED_STEM)
                    .strength(2.0f).sound(net.minecraft.world.level.block.SoundType.COPPER).noOcclusion()
                    .lightLevel(s -> s.getValue(com.norvifen.block.HexenkuebelBlock.FERTIG) ? 7 : 0)));
    /**
     * registerSimpleBlockItem takes the block holder, which must already be assigned; static
     * fields initialise top to bottom, so a block field has to be declared above the item that
     * refers to it.
     */
    public static final DeferredItem<BlockItem> HEXENKUEBEL_ITEM = ITEMS.registerSimpleBlockItem("hexenkuebel", HEXENKUEBEL);

    public static final DeferredBlock<Block> MOERSER = BLOCKS.register("moerser",
            () -> new com.norvifen.block.MoerserBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.STONE)
                    .strength(1.5f).sound(net.minecraft.world.level.block.SoundType.STONE).noOcclusion()));
    public static final DeferredItem<BlockItem> MOERSER_ITEM = ITEMS.registerSimpleBlockItem("moerser", MOERSER);

    public static final DeferredBlock<Block> TROCKENGESTELL = BLOCKS.register("trockengestell",
            () -> new com.norvifen.block.TrockengestellBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD)
                    .strength(1.0f).sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> TROCKENGESTELL_ITEM = ITEMS.registerSimpleBlockItem("trockengestell", TROCKENGESTELL);

    /**
     * requiresCorrectToolForDrops means the block drops nothing unless mined with a suitable tool,
     * as decided by the block tags for mining tools.
     */
    public static final DeferredBlock<Block> KRISTALLKUGEL = BLOCKS.register("kristallkugel",
            () -> new com.norvifen.block.KristallkugelBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.QUARTZ)
                    .strength(1.5f).sound(net.minecraft.world.level.block.SoundType.AMETHYST).noOcclusion()
                    .requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> KRISTALLKUGEL_ITEM = ITEMS.registerSimpleBlockItem("kristallkugel", KRISTALLKUGEL);

    public static final DeferredBlock<Block> PUPPENREGAL = BLOCKS.register("puppenregal",
            () -> new com.norvifen.block.PuppenregalBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD)
                    .strength(1.2f).sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> PUPPENREGAL_ITEM = ITEMS.registerSimpleBlockItem("puppenregal", PUPPENREGAL);

    /**
     * Glows at light level 5 only while the BRENNT property is true.
     */
    public static final DeferredBlock<Block> RAEUCHERSTAENDER = BLOCKS.register("raeucherstaender",
            () -> new com.norvifen.block.RaeucherstaenderBlock(BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.WOOD)
                    .strength(1.0f).sound(net.minecraft.world.level.block.SoundType.WOOD).noOcclusion()
                    .lightLevel(s -> s.getValue(com.norvifen.block.RaeucherstaenderBlock.BRENNT) ? 5 : 0)));
    public static final DeferredItem<BlockItem> RAEUCHERSTAENDER_ITEM = ITEMS.registerSimpleBlockItem("raeucherstaender", RAEUCHERSTAENDER);

    /**
     * Block entity types are a separate register and can only be built once their blocks exist,
     * which is why each type below looks its block up inside its supplier.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fyr");

    /**
     * IMenuTypeExtension.create builds menu types whose client constructor receives the extra
     * buffer sent by the server when the menu opens, so each menu class needs a constructor taking
     * that buffer.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "fyr");
    public static final DeferredHolder<MenuType<?>, MenuType<com.norvifen.post.BrieftischMenu>> BRIEFTISCH_MENU =
            MENUS.register("brieftisch",
                    () -> IMenuTypeExtension.create(com.norvifen.post.BrieftischMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.norvifen.post.PoststationMenu>> POSTSTATION_MENU =
            MENUS.register("poststation",
                    () -> IMenuTypeExtension.create(com.norvifen.post.PoststationMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.norvifen.post.BriefMenu>> BRIEF_MENU =
            MENUS.register("brief",
                    () -> IMenuTypeExtension.create(com.norvifen.post.BriefMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<com.norvifen.gui.EsseMenu>> ESSE_MENU =
            MENUS.register("esse",
                    () -> IMenuTypeExtension.create(com.norvifen.gui.EsseMenu::new));

    /**
     * The block is fetched inside the supplier, so it runs only after the block registry is
     * filled; build(null) gives the type no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HexenkuebelBlockEntity>> HEXENKUEBEL_BE =
            BLOCK_ENTITIES.register("hexenkuebel",
                    () -> BlockEntityType.Builder.of(HexenkuebelBlockEntity::new, FyrMod.HEXENKUEBEL.get())
                            .build(null));

    /**
     * Each block entity type lists the blocks allowed to carry it; placing one of these block
     * entities on another block would not be accepted by the type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MoerserBlockEntity>> MOERSER_BE =
            BLOCK_ENTITIES.register("moerser",
                    () -> BlockEntityType.Builder.of(MoerserBlockEntity::new, MOERSER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrockengestellBlockEntity>> TROCKENGESTELL_BE =
            BLOCK_ENTITIES.register("trockengestell",
                    () -> BlockEntityType.Builder.of(TrockengestellBlockEntity::new,
                            TROCKENGESTELL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PuppenregalBlockEntity>> PUPPENREGAL_BE =
            BLOCK_ENTITIES.register("puppenregal",
                    () -> BlockEntityType.Builder.of(PuppenregalBlockEntity::new,
                            PUPPENREGAL.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RaeucherstaenderBlockEntity>> RAEUCHERSTAENDER_BE =
            BLOCK_ENTITIES.register("raeucherstaender",
                    () -> BlockEntityType.Builder.of(RaeucherstaenderBlockEntity::new,
                            FyrMod.RAEUCHERSTAENDER.get()).build(null));

    /**
     * pflanze() gives the shared plant settings; offsetType XZ adds a random horizontal shift per
     * position, so neighbouring plants do not line up on the grid.
     */
    public static final DeferredBlock<Block> ALRAUNE = BLOCKS.register(
            "alraune",
            () -> new AlrauneBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ))
    );

    public static final DeferredBlock<Block> MONDBLUME = BLOCKS.register(
            "mondblume",
            () -> new MondblumeBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ))
    );

    /**
     * Belladonna, Nixenbluete and Dornenrose use pflanze() without the offset, so they sit exactly
     * at the block centre.
     */
    public static final DeferredBlock<Block> BELLADONNA = BLOCKS.register(
            "belladonna",
            () -> new BelladonnaBlock(pflanze())
    );

    public static final DeferredBlock<Block> EISENHUT = BLOCKS.register(
            "eisenhut",
            () -> new EisenhutBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ))
    );

    public static final DeferredBlock<Block> NIXENBLUETE = BLOCKS.register(
            "nixenbluete",
            () -> new NixenblueteBlock(pflanze())
    );

    public static final DeferredBlock<Block> SALBEI = BLOCKS.register(
            "salbei",
            () -> new SalbeiBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ))
    );

    /**
     * The light level is a fixed 9 whatever the state, unlike the state-dependent lights of the
     * work blocks.
     */
    public static final DeferredBlock<Block> LEUCHTKLEE = BLOCKS.register(
            "leuchtklee",
            () -> new LeuchtkleeBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ)
                    .lightLevel(state -> 9))
    );

    /**
     * Schlingkraut does not use pflanze(): it lacks instabreak and has strength 0.2, so it takes a
     * short moment to break, while keeping no collision, random ticks and destruction by pistons.
     */
    public static final DeferredBlock<Block> SCHLINGKRAUT = BLOCKS.register(
            "schlingkraut",
            () -> new SchlingkrautBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .noCollission().randomTicks().strength(0.2f)
                    .sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY))
    );

    public static final DeferredBlock<Block> DORNENROSE = BLOCKS.register(
            "dornenrose",
            () -> new DornenroseBlock(pflanze())
    );

    /**
     * Flammenmoos glows at a fixed level 7 and belongs to the four blocks returned by
     * vergessenePflanzen.
     */
    public static final DeferredBlock<Block> FLAMMENMOOS = BLOCKS.register(
            "flammenmoos",
            () -> new FlammenmoosBlock(pflanze().offsetType(BlockBehaviour.OffsetType.XZ)
                    .lightLevel(state -> 7))
    );

    /**
     * Only these four plants get plain block items; the other crops are placed through their seed
     * items further down.
     */
    public static final DeferredItem<BlockItem> LEUCHTKLEE_ITEM =
            ITEMS.registerSimpleBlockItem("leuchtklee", LEUCHTKLEE);
    public static final DeferredItem<BlockItem> SCHLINGKRAUT_ITEM =
            ITEMS.registerSimpleBlockItem("schlingkraut", SCHLINGKRAUT);
    public static final DeferredItem<BlockItem> DORNENROSE_ITEM =
            ITEMS.registerSimpleBlockItem("dornenrose", DORNENROSE);
    public static final DeferredItem<BlockItem> FLAMMENMOOS_ITEM =
            ITEMS.registerSimpleBlockItem("flammenmoos", FLAMMENMOOS);

    /**
     * The Dornenrose is the one plant here that carries a block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DornenroseBlockEntity>> DORNENROSE_BE =
            BLOCK_ENTITIES.register("dornenrose",
                    () -> BlockEntityType.Builder.of(DornenroseBlockEntity::new, DORNENROSE.get())
                            .build(null));

    /**
     * Every book stacks to 1; the string argument is the key handed to BuchItem.
     */
    public static final DeferredItem<Item> BUCH_KRAEUTER = ITEMS.register(
            "buch_kraeuterbuch",
            () -> new BuchItem("kraeuterbuch", new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> BUCH_VOLKSBRAUCH = ITEMS.register(
            "buch_volksbrauch",
            () -> new BuchItem("volksbrauch", new Item.Properties().stacksTo(1))
    );

    /**
     * Only this book has epic rarity and a permanent glint, done through an anonymous subclass.
     */
    public static final DeferredItem<Item> BUCH_FAE =
            ITEMS.register("buch_fae", () ->
                    new BuchItem("fae", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)) {
                        // Returning true unconditionally makes every stack of this book shimmer,
                        // whether or not it carries enchantments.
                        @Override
                        public boolean isFoil(ItemStack stack) {
                            // Forced to true regardless of the stack's enchantments.
                            return true;
                        }
                    });

    /**
     * SchriftrolleItem is a separate class from BuchItem; liesSchriftrolle grants ritual magic
     * when it is read.
     */
    public static final DeferredItem<Item> SCHRIFTROLLE = ITEMS.register(
            "schriftrolle_zweiter_zirkel",
            () -> new SchriftrolleItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC))
    );

    /**
     * The three later books pass "ritualmagie" as an extra argument to BuchItem, which the first
     * three books do not.
     */
    public static final DeferredItem<Item> BUCH_BINDUNG = ITEMS.register(
            "buch_bindung",
            () -> new BuchItem("bindung", "ritualmagie", new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> BUCH_NEKROMANTIE = ITEMS.register(
            "buch_nekromantie",
            () -> new BuchItem("nekromantie", "ritualmagie", new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> BUCH_DAEMONOLOGIE = ITEMS.register(
            "buch_daemonologie",
            () -> new BuchItem("daemonologie", "ritualmagie", new Item.Properties().stacksTo(1))
    );

    /**
     * Plain items without behaviour of their own, created through registerSimpleItem with default
     * properties.
     */
    public static final DeferredItem<Item> TONKRUG_ROH = ITEMS.registerSimpleItem("tonkrug_roh");
    public static final DeferredItem<Item> TONKRUG = ITEMS.registerSimpleItem("tonkrug");
    /**
     * SchleiersudItem is its own class and stacks to 1; the other brews are built by the sud
     * helper.
     */
    public static final DeferredItem<Item> SCHLEIERSUD =
            ITEMS.register("schleiersud", () -> new SchleiersudItem(new Item.Properties().stacksTo(1)));

    /**
     * Durations are in ticks at 20 per second, so 3600 is three minutes of Erdung. The lists hold
     * suppliers because effect holders are not bound yet when these fields initialise.
     */
    public static final DeferredItem<Item> ERDUNGSSUD =
            sud("erdungssud", false, List.of(() -> new MobEffectInstance(ERDUNG, 3600)));
    /**
     * Salbeisud is the only brew created with reinigend set to true; ten seconds of regeneration
     * (200 ticks) follow.
     */
    public static final DeferredItem<Item> SALBEISUD =
            sud("salbeisud", true, List.of(() -> new MobEffectInstance(MobEffects.REGENERATION, 200)));
    public static final DeferredItem<Item> MONDLICHTSUD =
            sud("mondlichtsud", false, List.of(() -> new MobEffectInstance(MobEffects.NIGHT_VISION, 1200)));
    public static final DeferredItem<Item> NIXENSUD =
            sud("nixensud", false, List.of(() -> new MobEffectInstance(NIXENATEM, 1200)));
    public static final DeferredItem<Item> LEBENSSUD =
            sud("lebenssud", false, List.of(() -> new MobEffectInstance(MobEffects.ABSORPTION, 2400)));

    /**
     * 7200 ticks give six minutes of Schleierblick, twice the longest duration of the other brews.
     */
    public static final DeferredItem<Item> REINER_SCHLEIERSUD =
            sud("reiner_schleiersud", false, List.of(() -> new MobEffectInstance(SCHLEIERBLICK, 7200)));

    /**
     * SchlammItem, like SchleierscherbeItem below, uses its own class instead of a plain item.
     */
    public static final DeferredItem<Item> SCHLAMM =
            ITEMS.register("schlamm", () -> new SchlammItem(new Item.Properties()));

    public static final DeferredItem<Item> SCHLEIERSCHERBE_ITEM =
            ITEMS.register("schleierscherbe", () -> new SchleierscherbeItem(new Item.Properties().stacksTo(16)));

    /**
     * Lit at a fixed level 12 and destroyed rather than moved when pushed by a piston.
     */
    public static final DeferredBlock<Block> KANDELABER = BLOCKS.register(
            "kandelaber",
            () -> new KandelaberBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(2f).sound(SoundType.METAL)
                    .noOcclusion().lightLevel(zustand -> 12).pushReaction(PushReaction.DESTROY))
    );
    public static final DeferredItem<BlockItem> KANDELABER_ITEM =
            ITEMS.registerSimpleBlockItem("kandelaber", KANDELABER);

    /**
     * The ear plugs stack to 1.
     */
    public static final DeferredItem<Item> OHRSTOEPSEL =
            ITEMS.register("ohrstoepsel", () -> new OhrstoepselItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> ALRAUNENWURZEL = ITEMS.registerSimpleItem("alraunenwurzel");
    /**
     * ItemNameBlockItem places the crop block but is named by its own item id, so the seed shows
     * as a seed and not as the plant.
     */
    public static final DeferredItem<Item> ALRAUNENSAMEN = ITEMS.register("alraunensamen",
            () -> new ItemNameBlockItem(ALRAUNE.get(), new Item.Properties()));
    public static final DeferredItem<Item> MONDBLUETEN = ITEMS.registerSimpleItem("mondblueten");
    public static final DeferredItem<Item> MONDBLUMENSAMEN = ITEMS.register("mondblumensamen",
            () -> new ItemNameBlockItem(MONDBLUME.get(), new Item.Properties()));
    /**
     * alwaysEdible lets the berries be eaten on a full hunger bar; each lists poison for 160 ticks
     * and blindness for 80 ticks with probability 1.0.
     */
    public static final DeferredItem<Item> BELLADONNA_BEEREN = ITEMS.register("belladonna_beeren",
            () -> new Item(new Item.Properties().food(
                    new FoodProperties.Builder().nutrition(2).saturationModifier(0.1f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(MobEffects.POISON, 160), 1.0f)
                            .effect(() -> new MobEffectInstance(MobEffects.BLINDNESS, 80), 1.0f)
                            .build()
            )));
    public static final DeferredItem<Item> BELLADONNASAMEN = ITEMS.register("belladonnasamen",
            () -> new ItemNameBlockItem(BELLADONNA.get(), new Item.Properties()));
    public static final DeferredItem<Item> EISENHUTBLUETE = ITEMS.registerSimpleItem("eisenhutbluete");
    public static final DeferredItem<Item> EISENHUTSAMEN = ITEMS.register("eisenhutsamen",
            () -> new ItemNameBlockItem(EISENHUT.get(), new Item.Properties()));
    public static final DeferredItem<Item> NIXENBLUETE_ITEM = ITEMS.registerSimpleItem("nixenbluete");
    /**
     * PlaceOnWaterBlockItem places the Nixenbluete on a water surface instead of on solid ground.
     */
    public static final DeferredItem<Item> NIXENKNOLLE = ITEMS.register("nixenknolle",
            () -> new PlaceOnWaterBlockItem(NIXENBLUETE.get(), new Item.Properties()) {
                // A BlockItem normally borrows the block's description id; this override returns
                // the item's own, so the tuber has its own name and not that of the flower block.
                @Override public String getDescriptionId() { return getOrCreateDescriptionId(); }
            });
    public static final DeferredItem<Item> SALBEIBLAETTER = ITEMS.registerSimpleItem("salbeiblaetter");
    public static final DeferredItem<Item> SALBEISAMEN = ITEMS.register("salbeisamen",
            () -> new ItemNameBlockItem(SALBEI.get(), new Item.Properties()));

    /**
     * Simple drops and intermediate items without behaviour of their own; the dried ones are
     * picked up by istGetrocknet purely from the "getrocknete" prefix of their path.
     */
    public static final DeferredItem<Item> WEISSDORNBLUETE = ITEMS.registerSimpleItem("weissdornbluete");
    public static final DeferredItem<Item> SCHWARZDORNBLUETE = ITEMS.registerSimpleItem("schwarzdornbluete");

    /**
     * Any item whose fyr path starts with "getrocknete" unlocks kraut_getrocknet through
     * pruefeKapitel, so renaming one changes that unlock.
     */
    public static final DeferredItem<Item> GETROCKNETE_SALBEIBLAETTER = ITEMS.registerSimpleItem("getrocknete_salbeiblaetter");
    public static final DeferredItem<Item> GETROCKNETE_ALRAUNENWURZEL = ITEMS.registerSimpleItem("getrocknete_alraunenwurzel");
    public static final DeferredItem<Item> GETROCKNETE_MONDBLUETEN = ITEMS.registerSimpleItem("getrocknete_mondblueten");
    public static final DeferredItem<Item> GETROCKNETE_TOLLKIRSCHEN = ITEMS.registerSimpleItem("getrocknete_tollkirschen");
    public static final DeferredItem<Item> GETROCKNETE_EISENHUTBLUETE = ITEMS.registerSimpleItem("getrocknete_eisenhutbluete");
    public static final DeferredItem<Item> GETROCKNETE_NIXENBLUETEN = ITEMS.registerSimpleItem("getrocknete_nixenblueten");

    /**
     * The powders are plain items without their own class.
     */
    public static final DeferredItem<Item> SALBEIPULVER = ITEMS.registerSimpleItem("salbeipulver");
    public static final DeferredItem<Item> ALRAUNENPULVER = ITEMS.registerSimpleItem("alraunenpulver");
    public static final DeferredItem<Item> MONDBLUETENPULVER = ITEMS.registerSimpleItem("mondbluetenpulver");
    public static final DeferredItem<Item> TOLLKIRSCHENPULVER = ITEMS.registerSimpleItem("tollkirschenpulver");
    public static final DeferredItem<Item> EISENHUTPULVER = ITEMS.registerSimpleItem("eisenhutpulver");
    public static final DeferredItem<Item> NIXENBLUETENPULVER = ITEMS.registerSimpleItem("nixenbluetenpulver");

    /**
     * Holding Talg unlocks the talg_gemacht chapter through pruefeKapitel.
     */
    public static final DeferredItem<Item> TALG =
            ITEMS.register("talg", () -> new Item(new Item.Properties()));

    /**
     * The salve helper gives each salve SalbeItem.ANWENDUNGEN durability and its own effect list;
     * Wundsalbe grants Linderung for 800 ticks.
     */
    public static final DeferredItem<Item> WUNDSALBE =
            salbe("wundsalbe", List.of(() -> new MobEffectInstance(LINDERUNG, 800)));
    /**
     * Wandersalbe grants Steigschritt, the step-height modifier, for one minute.
     */
    public static final DeferredItem<Item> WANDERSALBE =
            salbe("wandersalbe", List.of(() -> new MobEffectInstance(FyrMod.STEIGSCHRITT, 1200)));
    /**
     * Eisenhautsalbe grants two minutes of Eisenhaut, the 70 % damage scaling.
     */
    public static final DeferredItem<Item> EISENHAUTSALBE =
            salbe("eisenhautsalbe", List.of(() -> new MobEffectInstance(EISENHAUT, 2400)));

    /**
     * The explicit type witness List.<Supplier<MobEffectInstance>>of sets the list type for the
     * lambda directly.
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

    /**
     * The smoke items are plain; Lockrauch appears as the icon of the praesenz milestone in
     * toastFall.
     */
    public static final DeferredItem<Item> TRAUMRAUCH = ITEMS.registerSimpleItem("traumrauch");
    public static final DeferredItem<Item> SEGENSRAUCH = ITEMS.registerSimpleItem("segensrauch");
    public static final DeferredItem<Item> LOCKRAUCH = ITEMS.registerSimpleItem("lockrauch");
    public static final DeferredItem<Item> LINDRAUCH = ITEMS.registerSimpleItem("lindrauch");

    /**
     * Asche is the lowest reward of koboldLohn, given for rolls from 95 to 99.
     */
    public static final DeferredItem<Item> ASCHE = ITEMS.registerSimpleItem("asche");

    /**
     * Mondbrot restores 7 hunger points with saturation modifier 0.7; koboldDienst treats it as an
     * accepted gift that gives nothing back.
     */
    public static final DeferredItem<Item> MONDBROT = ITEMS.register("mondbrot",
            () -> new MondbrotItem(new net.minecraft.world.item.Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(7).saturationModifier(0.7f).build())));

    /**
     * Saturation modifier 1.0 makes Poekelfleisch more filling per hunger point than Mondbrot.
     */
    public static final DeferredItem<Item> POEKELFLEISCH = ITEMS.register("poekelfleisch",
            () -> new Item(new net.minecraft.world.item.Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(1.0f).build())));

    /**
     * The second string is an advancement id, the third a translation key; "mondbrot_wissen",
     * "pilzring_wissen" and "steinkreis_wissen" each have a matching case in toastFall.
     */
    public static final DeferredItem<Item> KOBOLDNOTIZ = ITEMS.register("koboldnotiz",
            () -> new NotizItem(new net.minecraft.world.item.Item.Properties().stacksTo(1),
                    "mondbrot_wissen", "fyr.kobold.notiz_mondbrot"));

    public static final DeferredItem<Item> KOBOLDBRIEF = ITEMS.register("koboldbrief",
            () -> new NotizItem(new net.minecraft.world.item.Item.Properties().stacksTo(1),
                    "pilzring_wissen", "fyr.kobold.brief"));

    /**
     * This letter is what onSteinkreis has a partner kobold hand over, and the check there looks
     * for exactly this item in the inventory.
     */
    public static final DeferredItem<Item> STEINKREISBRIEF = ITEMS.register("steinkreisbrief",
            () -> new NotizItem(new net.minecraft.world.item.Item.Properties().stacksTo(1),
                    "steinkreis_wissen", "fyr.steinkreis.brief"));

    /**
     * The needle is the icon of the koboldpakt entry in toastFall.
     */
    public static final DeferredItem<Item> KOBOLDNADEL = ITEMS.register("koboldnadel",
            () -> new KoboldnadelItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> FAESTAUB = ITEMS.registerSimpleItem("faestaub");

    /**
     * Hexenherz drops from witches killed by players in onHexeErschlagen and is the icon of
     * steinkreis_wissen.
     */
    public static final DeferredItem<Item> HEXENHERZ = ITEMS.registerSimpleItem("hexenherz");

    public static final DeferredItem<Item> SCHLEIERASCHE = ITEMS.registerSimpleItem("schleierasche");

    public static final DeferredItem<Item> FAULIGES_HIRN = ITEMS.registerSimpleItem("fauliges_hirn");
    public static final DeferredItem<Item> RUNENKNOCHEN = ITEMS.registerSimpleItem("runenknochen");
    public static final DeferredItem<Item> EKTOPLASMA = ITEMS.registerSimpleItem("ektoplasma");
    /**
     * TotenstabItem stacks to 1.
     */
    public static final DeferredItem<Item> TOTENSTAB = ITEMS.register("totenstab",
            () -> new TotenstabItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Points to the same holder as Flueche.ATT_FLUECHE, so either name reaches the same stored
     * list of strings.
     */
    public static final Supplier<AttachmentType<List<String>>> ATT_FLUECHE = Flueche.ATT_FLUECHE;

    /**
     * OpferdolchItem stacks to 1.
     */
    public static final DeferredItem<Item> OPFERDOLCH = ITEMS.register("opferdolch",
            () -> new OpferdolchItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));
    /**
     * Blood bottles stack to 16; onDaemonBlut adds one to a demon's drops when the killer holds a
     * glass bottle.
     */
    public static final DeferredItem<Item> BLUTFLASCHE = ITEMS.register("blutflasche",
            () -> new BlutflascheItem(new net.minecraft.world.item.Item.Properties().stacksTo(16)));
    /**
     * Hardness 4 and blast resistance 12.
     */
    public static final DeferredBlock<Block> BLUTALTAR = BLOCKS.register("blutaltar",
            () -> new BlutaltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(4.0F, 12.0F)
                    .sound(SoundType.POLISHED_DEEPSLATE).noOcclusion()));
    public static final DeferredItem<BlockItem> BLUTALTAR_ITEM =
            ITEMS.registerSimpleBlockItem("blutaltar", BLUTALTAR);

    /**
     * The plain mirror uses Art.BLANK; the demon and hollow mirrors are built by factory methods
     * and are the only two blocks given SPIEGEL_BE.
     */
    public static final DeferredBlock<Block> SPIEGEL = BLOCKS.register("spiegel",
            () -> new SpiegelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY).strength(1.5F).sound(SoundType.GLASS).noOcclusion(),
                    SpiegelBlock.Art.BLANK));
    public static final DeferredItem<BlockItem> SPIEGEL_ITEM = ITEMS.registerSimpleBlockItem("spiegel", SPIEGEL);

    /**
     * Glows at a fixed level 3; the hollow mirror below glows at 1.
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
     * Hardness 50 and blast resistance 1200 are the values vanilla gives obsidian, so this plain
     * block is very slow to mine and survives explosions.
     */
    public static final DeferredBlock<Block> SCHATTENSTEIN = BLOCKS.register("schattenstein",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(50.0F, 1200.0F).sound(SoundType.DEEPSLATE)));
    public static final DeferredItem<BlockItem> SCHATTENSTEIN_ITEM =
            ITEMS.registerSimpleBlockItem("schattenstein", SCHATTENSTEIN);

    /**
     * Points to the holder owned by Spiegelwelt.
     */
    public static final Supplier<AttachmentType<CompoundTag>> ATT_SPIEGELWELT = Spiegelwelt.ATT_SPIEGEL;

    /**
     * The two Fyrstein items differ only in the integer passed to FyrsteinItem, 25 for the small
     * and 50 for the large one.
     */
    public static final DeferredItem<Item> FYRSTEIN_KLEIN = ITEMS.register("fyrstein_klein",
            () -> new FyrsteinItem(25, new net.minecraft.world.item.Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> FYRSTEIN_GROSS = ITEMS.register("fyrstein_gross",
            () -> new FyrsteinItem(50, new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Stacks to 1; its advancement spiegelmanuskript uses this item as the toast icon.
     */
    public static final DeferredItem<Item> SPIEGELMANUSKRIPT = ITEMS.register("spiegelmanuskript",
            () -> new SpiegelmanuskriptItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> DAEMONENHERZ = ITEMS.register("daemonenherz",
            () -> new DaemonenherzItem(new net.minecraft.world.item.Item.Properties()));

    public static final DeferredItem<Item> DAEMONENHORN = ITEMS.registerSimpleItem("daemonenhorn");

    /**
     * Metaris Mutandis is the icon for every advancement whose id starts with "mutation_".
     */
    public static final DeferredItem<Item> METARIS_MUTANDIS = ITEMS.register("metaris_mutandis",
            () -> new MetarisMutandisItem(new net.minecraft.world.item.Item.Properties()));

    /**
     * PflanzbarItem receives a callback that creates the creature when planted; p.wo() gives the
     * block position and p.wer() the planter.
     */
    public static final DeferredItem<Item> DORNMAUL_SAMEN = ITEMS.register("dornmaul_samen",
            () -> new PflanzbarItem(new net.minecraft.world.item.Item.Properties(), false, (level, p) -> {
                // A new DornmaulEntity is built directly from the registered type for this level.
                DornmaulEntity d = new DornmaulEntity(DORNMAUL.get(), level);
                // Adding 0.5 to X and Z centres the creature on the block; the yaw is random
                // between 0 and 360 degrees and the pitch 0.
                d.moveTo(p.wo().getX() + 0.5, p.wo().getY(), p.wo().getZ() + 0.5,
                        level.random.nextFloat() * 360F, 0F);
                // Records the planting player on the creature before it enters the world.
                d.pflanze(p.wer());
                // addFreshEntity is the step that actually spawns the creature; before it the
                // entity exists only in memory.
                level.addFreshEntity(d);
            }));

    /**
     * Same pattern as DORNMAUL_SAMEN, but PflanzbarItem gets true as its boolean and the
     * creature's planter is set through setzePflanzer.
     */
    public static final DeferredItem<Item> CREEPLING = ITEMS.register("creepling",
            () -> new PflanzbarItem(new net.minecraft.world.item.Item.Properties(), true, (level, p) -> {
                // Uses the CREEPLING_WESEN entity type; this item field itself is named CREEPLING.
                CreeplingEntity creepling = new CreeplingEntity(CREEPLING_WESEN.get(), level);
                creepling.moveTo(p.wo().getX() + 0.5, p.wo().getY(), p.wo().getZ() + 0.5,
                        level.random.nextFloat() * 360F, 0F);
                // The planter is stored before the entity joins the level.
                creepling.setzePflanzer(p.wer());
                level.addFreshEntity(creepling);
            }));

    /**
     * Plain drop items.
     */
    public static final DeferredItem<Item> SPINNENBEIN = ITEMS.registerSimpleItem("spinnenbein");
    public static final DeferredItem<Item> CREEPERMAGEN = ITEMS.registerSimpleItem("creepermagen");

    /**
     * Roast spider leg: 2 hunger points, saturation modifier 0.3.
     */
    public static final DeferredItem<Item> GEBRATENES_SPINNENBEIN = ITEMS.register("gebratenes_spinnenbein",
            () -> new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.3f).build())));

    public static final DeferredItem<Item> RABENFEDER = ITEMS.registerSimpleItem("rabenfeder");

    /**
     * Raven egg and feather are plain items.
     */
    public static final DeferredItem<Item> RABENEI = ITEMS.registerSimpleItem("rabenei");

    /**
     * The hunter badge is a plain item.
     */
    public static final DeferredItem<Item> JAEGERABZEICHEN = ITEMS.registerSimpleItem("jaegerabzeichen");

    /**
     * Poison for 400 ticks and nausea (CONFUSION) for 200, each at amplifier 0 with certainty;
     * alwaysEdible allows eating on a full bar.
     */
    public static final DeferredItem<Item> GIFTAPFEL = ITEMS.register("giftapfel",
            () -> new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()
                    .food(new FoodProperties.Builder()
                            .nutrition(4)
                            .saturationModifier(0.3f)
                            .alwaysEdible()
                            .effect(() -> new MobEffectInstance(MobEffects.POISON, 400, 0), 1.0f)
                            .effect(() -> new MobEffectInstance(MobEffects.CONFUSION, 200, 0), 1.0f)
                            .build())));

    /**
     * The warning note is the icon of the jaeger_warnung entry in toastFall.
     */
    public static final DeferredItem<Item> WARNNOTIZ = ITEMS.register("warnnotiz",
            () -> new WarnnotizItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * The light level is read from the TRAEGT property.
     */
    public static final DeferredBlock<Block> PHYLAKTERIUM = BLOCKS.register("phylakterium",
            () -> new PhylakteriumBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0f, 3_600_000.0f) // unzerstoerbar
                    .noOcclusion()
                    .lightLevel(zustand -> zustand.getValue(PhylakteriumBlock.TRAEGT) ? 7 : 3) // heller, solange TRAEGT gesetzt ist
                    .sound(SoundType.AMETHYST)));

    /**
     * Hardness 0.5, so it breaks almost at once.
     */
    public static final DeferredBlock<Block> TAUSCHSCHALE = BLOCKS.register("tauschschale",
            () -> new TauschschaleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(0.5f)
                    .sound(SoundType.WOOD).noOcclusion()));
    /**
     * Tauschschalen within 40 blocks horizontally and 8 vertically are processed by onAufwachen
     * after the player sleeps.
     */
    public static final DeferredItem<BlockItem> TAUSCHSCHALE_ITEM =
            ITEMS.registerSimpleBlockItem("tauschschale", TAUSCHSCHALE);

    /**
     * Both types resolve their block inside the supplier, after block registration.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhylakteriumBlockEntity>> PHYLAKTERIUM_BE =
            BLOCK_ENTITIES.register("phylakterium",
                    () -> BlockEntityType.Builder.of(PhylakteriumBlockEntity::new, PHYLAKTERIUM.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TauschschaleBlockEntity>> TAUSCHSCHALE_BE =
            BLOCK_ENTITIES.register("tauschschale",
                    () -> BlockEntityType.Builder.of(TauschschaleBlockEntity::new, TAUSCHSCHALE.get()).build(null));

    /**
     * A plain item without behaviour of its own.
     */
    public static final DeferredItem<Item> MENSCHENHERZ = ITEMS.registerSimpleItem("menschenherz");

    /**
     * Hardness 1.0 and wood sound.
     */
    public static final DeferredBlock<Block> VOGELSCHEUCHE = BLOCKS.register("vogelscheuche",
            () -> new VogelscheucheBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f)
                    .sound(SoundType.WOOD).noOcclusion()));
    public static final DeferredItem<BlockItem> VOGELSCHEUCHE_ITEM =
            ITEMS.registerSimpleBlockItem("vogelscheuche", VOGELSCHEUCHE);

    /**
     * onRabeAbsetzen ignores clicks on this nest, so a raven is not set down next to it.
     */
    public static final DeferredBlock<Block> RABENNEST = BLOCKS.register("rabennest",
            () -> new RabennestBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(0.6f)
                    .sound(SoundType.GRASS).noOcclusion()));
    public static final DeferredItem<BlockItem> RABENNEST_ITEM =
            ITEMS.registerSimpleBlockItem("rabennest", RABENNEST);

    /**
     * The nest carries a block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RabennestBlockEntity>> RABENNEST_BE =
            BLOCK_ENTITIES.register("rabennest",
                    () -> BlockEntityType.Builder.of(RabennestBlockEntity::new, RABENNEST.get()).build(null));

    /**
     * The rotten trunk is a full block, so it keeps occlusion and has no noOcclusion.
     */
    public static final DeferredBlock<Block> MODRIGER_STAMM = BLOCKS.register("modriger_stamm",
            () -> new ModrigerStammBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PODZOL).strength(1.5f)
                    .sound(SoundType.WOOD)));
    public static final DeferredItem<BlockItem> MODRIGER_STAMM_ITEM =
            ITEMS.registerSimpleBlockItem("modriger_stamm", MODRIGER_STAMM);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ModrigerStammBlockEntity>> MODRIGER_STAMM_BE =
            BLOCK_ENTITIES.register("modriger_stamm",
                    () -> BlockEntityType.Builder.of(ModrigerStammBlockEntity::new,
                            MODRIGER_STAMM.get()).build(null));

    /**
     * Registered as the wish stone; the block entity bound to it is registered under the id
     * "wunschbrunnen".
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

    // === Brieftisch ===
    public static final DeferredBlock<Block> BRIEFTISCH = BLOCKS.register("brieftisch",
            () -> new BrieftischBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.2f).sound(SoundType.WOOD).noOcclusion()));
    /**
     * The writing desk item is a plain block item; its menu type BRIEFTISCH_MENU receives
     * BriefPaket to seal a letter.
     */
    public static final DeferredItem<BlockItem> BRIEFTISCH_ITEM = ITEMS.registerSimpleBlockItem("brieftisch", BRIEFTISCH);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BrieftischBlockEntity>> BRIEFTISCH_BE =
            BLOCK_ENTITIES.register("brieftisch", () -> BlockEntityType.Builder
                    .of(BrieftischBlockEntity::new, BRIEFTISCH.get()).build(null));

    // === Brief ===
    public static final DeferredItem<Item> BRIEF = ITEMS.register("brief",
            () -> new BriefItem(new Item.Properties().stacksTo(1)));

    // === Eulenständer ===
    public static final DeferredBlock<Block> EULENSTAENDER = BLOCKS.register("eulenstaender",
            () -> new EulenstaenderBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion()));
    /**
     * The perch is a block without a block entity.
     */
    public static final DeferredItem<BlockItem> EULENSTAENDER_ITEM = ITEMS.registerSimpleBlockItem("eulenstaender", EULENSTAENDER);

    // === Briefkasten ===
    public static final DeferredBlock<Block> BRIEFKASTEN = BLOCKS.register("briefkasten",
            () -> new BriefkastenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.6f).sound(SoundType.WOOD).noOcclusion()));
    /**
     * The mailbox carries its own block entity type.
     */
    public static final DeferredItem<BlockItem> BRIEFKASTEN_ITEM = ITEMS.registerSimpleBlockItem("briefkasten", BRIEFKASTEN);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BriefkastenBlockEntity>> BRIEFKASTEN_BE =
            BLOCK_ENTITIES.register("briefkasten", () -> BlockEntityType.Builder
                    .of(BriefkastenBlockEntity::new, BRIEFKASTEN.get()).build(null));

    // === Puppen ===
    public static final DeferredItem<Item> ROHE_PUPPE = ITEMS.register("rohe_puppe",
            () -> new Item(new Item.Properties()));
    /**
     * Uncommon and unstackable; fangeSchlag and hatSchutzpuppe look this item up through
     * PuppenWacht.finde.
     */
    public static final DeferredItem<Item> SCHUTZPUPPE = ITEMS.register("schutzpuppe",
            () -> new PuppeItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * Durability 6 makes the doll a damageable item with six uses.
     */
    public static final DeferredItem<Item> ZEHRPUPPE = ITEMS.register("zehrpuppe",
            () -> new ZehrpuppeItem(new Item.Properties().stacksTo(1).durability(6)
                    .rarity(Rarity.UNCOMMON)));

    // === Rohstoffe ===
    public static final DeferredItem<Item> SCHLEIERKRISTALL = ITEMS.registerSimpleItem("schleierkristall");
    /**
     * A plain item.
     */
    public static final DeferredItem<Item> FARBLOSER_AMETHYST = ITEMS.registerSimpleItem("farbloser_amethyst");
    /**
     * koboldDienst turns a plain compass into this item.
     */
    public static final DeferredItem<Item> KOBOLDKOMPASS = ITEMS.register("koboldkompass",
            () -> new KoboldkompassItem(new Item.Properties().stacksTo(1)));
    /**
     * QuelleimerItem stacks to 1.
     */
    public static final DeferredItem<Item> QUELLEIMER = ITEMS.register("quelleimer",
            () -> new QuelleimerItem(new Item.Properties().stacksTo(1)));
    /**
     * KristallglasItem stacks to 1.
     */
    public static final DeferredItem<Item> KRISTALLGLAS = ITEMS.register("kristallglas",
            () -> new KristallglasItem(new Item.Properties().stacksTo(1)));
    // === Golem ===
    public static final DeferredItem<Item> GOLEMKERN = ITEMS.register("golemkern",
            () -> new GolemkernItem(new Item.Properties().stacksTo(1)));
    /**
     * The tracking needle is the toast icon for every advancement id starting with "fluch_".
     */
    public static final DeferredItem<Item> SPURNADEL = ITEMS.register("spurnadel",
            () -> new SpurnadelItem(new Item.Properties().stacksTo(1)));
    /**
     * Uncommon rarity.
     */
    public static final DeferredItem<Item> SEELENRUNE = ITEMS.register("seelenrune",
            () -> new SeelenruneItem(new Item.Properties().rarity(Rarity.UNCOMMON)));
    /**
     * Holding this item unlocks morphis_gemacht through pruefeKapitel.
     */
    public static final DeferredItem<Item> METARIS_MORPHIS = ITEMS.register("metaris_morphis",
            () -> new MetarisMorphisItem(new Item.Properties()));
    // === Dolche ===
    public static final DeferredItem<Item> EISENDOLCH = ITEMS.register("eisendolch",
            () -> new net.minecraft.world.item.SwordItem(
                    net.minecraft.world.item.Tiers.IRON,
                    new Item.Properties().attributes(
                            net.minecraft.world.item.SwordItem.createAttributes(
                                    net.minecraft.world.item.Tiers.IRON, 1, -1.6f))));
    /**
     * Both daggers are iron-tier swords with the same attributes: the attack modifier is 1 plus
     * the iron tier's bonus of 2, added to the player's base, and -1.6 is added to the base attack
     * speed of 4, giving 2.4. Only the rarity sets the Hexendolch apart here; it also raises the
     * Hexenherz chance and is what koboldDienst makes out of an Eisendolch.
     */
    public static final DeferredItem<Item> HEXENDOLCH = ITEMS.register("hexendolch",
            () -> new net.minecraft.world.item.SwordItem(
                    net.minecraft.world.item.Tiers.IRON,
                    new Item.Properties().attributes(
                            net.minecraft.world.item.SwordItem.createAttributes(
                                    net.minecraft.world.item.Tiers.IRON, 1, -1.6f))
                            .rarity(Rarity.UNCOMMON)));
    /**
     * A plain item.
     */
    public static final DeferredItem<Item> QUELLSTEIN = ITEMS.registerSimpleItem("quellstein");
    // === Widerruf ===
    public static final DeferredItem<Item> WIDERRUF = ITEMS.register("widerruf",
            () -> new WiederrufItem(new Item.Properties().stacksTo(1)));
    /**
     * The kobold tear is the icon of the heimholung milestone.
     */
    public static final DeferredItem<Item> KOBOLDTRAENE = ITEMS.registerSimpleItem("koboldtraene");

    // === Kreide ===
    public static final DeferredItem<Item> KREIDE = ITEMS.register("kreide",
            () -> new KreideItem(new Item.Properties().stacksTo(1).durability(16)));

    /**
     * noCollission lets entities walk through the chalk mark, and PushReaction.DESTROY breaks it
     * when pushed.
     */
    public static final DeferredBlock<Block> KREIDEZEICHEN = BLOCKS.register("kreidezeichen",
            () -> new KreidezeichenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND).strength(1.6f)
                    .noCollission().noOcclusion().sound(SoundType.SAND)
                    .pushReaction(PushReaction.DESTROY)));

    // Leuchtende Variante der Kreide
    public static final DeferredItem<Item> LEUCHTKREIDE = ITEMS.register("leuchtkreide",
            () -> new KreideItem(new Item.Properties().stacksTo(1).durability(16), true));

    /**
     * Kobold chalk has 8 uses; koboldDienst makes it only from an undamaged chalk with 16 uses.
     */
    public static final DeferredItem<Item> KOBOLDKREIDE = ITEMS.register("koboldkreide",
            () -> new KoboldkreideItem(new Item.Properties().stacksTo(1).durability(8)));

    // === Zeichennotiz ===
    public static final DeferredItem<Item> ZEICHENNOTIZ = ITEMS.register("zeichennotiz",
            () -> new ZeichennotizItem(new Item.Properties().stacksTo(1)));

    // === Zirkel (Kreisradius 3/5/7) ===
    public static final DeferredItem<Item> ZIRKEL_KLEIN = ITEMS.register("zirkel_klein",
            () -> new KreiszirkelItem(3, new Item.Properties().stacksTo(1)));
    /**
     * The integer passed to KreiszirkelItem is the circle radius: 3, 5 or 7.
     */
    public static final DeferredItem<Item> ZIRKEL_MITTEL = ITEMS.register("zirkel_mittel",
            () -> new KreiszirkelItem(5, new Item.Properties().stacksTo(1)));
    /**
     * The largest compass passes radius 7.
     */
    public static final DeferredItem<Item> ZIRKEL_GROSS = ITEMS.register("zirkel_gross",
            () -> new KreiszirkelItem(7, new Item.Properties().stacksTo(1)));

    // === Ortsrune ===
    public static final DeferredItem<Item> ORTSRUNE = ITEMS.register("ortsrune",
            () -> new OrtsruneItem(new Item.Properties().stacksTo(16)));
    /**
     * Durability 192 gives the broom 192 uses.
     */
    public static final DeferredItem<Item> BESEN = ITEMS.register("besen",
            () -> new BesenItem(new Item.Properties().stacksTo(1).durability(192)));

    // === Ritualkreide ===
    public static final DeferredItem<Item> RITUALKREIDE = ITEMS.register("ritualkreide",
            () -> new RitualkreideItem(false, new Item.Properties().stacksTo(1).durability(64)));
    // Goldene Variante der Ritualkreide
    public static final DeferredItem<Item> GOLDENE_RITUALKREIDE = ITEMS.register("goldene_ritualkreide",
            () -> new RitualkreideItem(true, new Item.Properties().stacksTo(1).durability(8)));

    // === Ritualzeichen + Ritualmal ===
    public static final DeferredBlock<Block> RITUALZEICHEN = BLOCKS.register("ritualzeichen",
            () -> new RitualzeichenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND).strength(1.6f)
                    .noCollission().noOcclusion().sound(SoundType.SAND)
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * Same shape as the ritual sign but gold in colour; only the Ritualmal carries a block entity.
     */
    public static final DeferredBlock<Block> RITUALMAL = BLOCKS.register("ritualmal",
            () -> new RitualmalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(1.6f)
                    .noCollission().noOcclusion().sound(SoundType.SAND)
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * The Ritualmal block entity is bound only to RITUALMAL.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualmalBlockEntity>> RITUALMAL_BE =
            BLOCK_ENTITIES.register("ritualmal", () -> BlockEntityType.Builder
                    .of(RitualmalBlockEntity::new, RITUALMAL.get()).build(null));

    // === Fokusständer ===
    public static final DeferredBlock<Block> FOKUSSTAENDER = BLOCKS.register("fokusstaender",
            () -> new FokusstaenderBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(2.0f, 6.0f)
                    .sound(SoundType.DEEPSLATE_TILES).noOcclusion().requiresCorrectToolForDrops()));
    /**
     * Hardness 2 and resistance 6, and drops only with the correct tool.
     */
    public static final DeferredItem<BlockItem> FOKUSSTAENDER_ITEM = ITEMS.registerSimpleBlockItem("fokusstaender", FOKUSSTAENDER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FokusstaenderBlockEntity>> FOKUSSTAENDER_BE =
            BLOCK_ENTITIES.register("fokusstaender", () -> BlockEntityType.Builder
                    .of(FokusstaenderBlockEntity::new, FOKUSSTAENDER.get()).build(null));

    // === Golemgestell ===
    public static final DeferredBlock<Block> GOLEMGESTELL = BLOCKS.register("golemgestell",
            () -> new GolemgestellBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD).noOcclusion()));
    /**
     * Wood-soft (hardness 1.0) and without occlusion.
     */
    public static final DeferredItem<BlockItem> GOLEMGESTELL_ITEM = ITEMS.registerSimpleBlockItem("golemgestell", GOLEMGESTELL);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GolemgestellBlockEntity>> GOLEMGESTELL_BE =
            BLOCK_ENTITIES.register("golemgestell", () -> BlockEntityType.Builder
                    .of(GolemgestellBlockEntity::new, GOLEMGESTELL.get()).build(null));

    // === Faekessel ===
    public static final DeferredBlock<Block> FAEKESSEL = BLOCKS.register("faekessel",
            () -> new FaekesselBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(3.0f, 8.0f)
                    .sound(SoundType.DEEPSLATE_TILES).noOcclusion().requiresCorrectToolForDrops()));
    /**
     * The Faekessel and the next two stone work blocks all need the correct tool to drop anything.
     */
    public static final DeferredItem<BlockItem> FAEKESSEL_ITEM = ITEMS.registerSimpleBlockItem("faekessel", FAEKESSEL);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FaekesselBlockEntity>> FAEKESSEL_BE =
            BLOCK_ENTITIES.register("faekessel", () -> BlockEntityType.Builder
                    .of(FaekesselBlockEntity::new, FAEKESSEL.get()).build(null));

    // === Schleierschale ===
    public static final DeferredBlock<Block> SCHLEIERSCHALE = BLOCKS.register("schleierschale",
            () -> new SchleierschaleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(2.5f, 7.0f)
                    .sound(SoundType.DEEPSLATE_TILES).noOcclusion().requiresCorrectToolForDrops()));
    /**
     * Hardness 2.5 and resistance 7.
     */
    public static final DeferredItem<BlockItem> SCHLEIERSCHALE_ITEM = ITEMS.registerSimpleBlockItem("schleierschale", SCHLEIERSCHALE);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SchleierschaleBlockEntity>> SCHLEIERSCHALE_BE =
            BLOCK_ENTITIES.register("schleierschale", () -> BlockEntityType.Builder
                    .of(SchleierschaleBlockEntity::new, SCHLEIERSCHALE.get()).build(null));

    // === Ritualstein ===
    public static final DeferredBlock<Block> RITUALSTEIN = BLOCKS.register("ritualstein",
            () -> new RitualsteinBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(2.5f, 7.0f)
                    .sound(SoundType.DEEPSLATE_TILES).noOcclusion().requiresCorrectToolForDrops()));
    /**
     * Ritualstein also appears in onServerStopped, where RitualsteinBlockEntity.raeumeAuf clears
     * its static state.
     */
    public static final DeferredItem<BlockItem> RITUALSTEIN_ITEM = ITEMS.registerSimpleBlockItem("ritualstein", RITUALSTEIN);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RitualsteinBlockEntity>> RITUALSTEIN_BE =
            BLOCK_ENTITIES.register("ritualstein", () -> BlockEntityType.Builder
                    .of(RitualsteinBlockEntity::new, RITUALSTEIN.get()).build(null));

    // === Steinaltar (sehr hohe Härte und Explosionsresistenz) ===
    public static final DeferredBlock<Block> STEINALTAR = BLOCKS.register("steinaltar",
            () -> new SteinaltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(50.0f, 1200.0f)
                    .sound(SoundType.DEEPSLATE_BRICKS).noOcclusion()
                    .requiresCorrectToolForDrops()));
    /**
     * Hardness 50 and resistance 1200 match the Schattenstein.
     */
    public static final DeferredItem<BlockItem> STEINALTAR_ITEM = ITEMS.registerSimpleBlockItem("steinaltar", STEINALTAR);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteinaltarBlockEntity>> STEINALTAR_BE =
            BLOCK_ENTITIES.register("steinaltar", () -> BlockEntityType.Builder
                    .of(SteinaltarBlockEntity::new, STEINALTAR.get()).build(null));

    // === Koboldzeichen ===
    // Leuchtet nur, wenn die Zeichenart LICHT ist.
    public static final DeferredBlock<Block> KOBOLDZEICHEN = BLOCKS.register("koboldzeichen",
            () -> new KoboldzeichenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND).instabreak()
                    .noCollission().noOcclusion().sound(SoundType.SAND)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> s.getValue(KoboldzeichenBlock.ART)
                            == Zeichenart.LICHT ? 14 : 0)));
    /**
     * The kobold sign carries its own block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<KoboldzeichenBlockEntity>> KOBOLDZEICHEN_BE =
            BLOCK_ENTITIES.register("koboldzeichen", () -> BlockEntityType.Builder
                    .of(KoboldzeichenBlockEntity::new, KOBOLDZEICHEN.get()).build(null));

    // === Daemonologie ===
    // Ein gemeinsamer BlockEntity-Typ für Daemonenspiegel und Hohlspiegel.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SpiegelBlockEntity>> SPIEGEL_BE =
            BLOCK_ENTITIES.register("spiegel", () -> BlockEntityType.Builder
                    .of(SpiegelBlockEntity::new, DAEMONENSPIEGEL.get(), HOHLSPIEGEL.get()).build(null));

    // Stundenglas: Zielzeiten (Tageszeit in Ticks) und ihre Übersetzungsschlüssel, gleich indiziert
    public static final long[] ZIELZEITEN = {18000L, 23500L, 6000L, 12500L};
    /**
     * Must keep the same length and order as ZIELZEITEN; the StundenglasPaket handler picks both
     * arrays with the same floorMod index.
     */
    public static final String[] ZIELTEXTE = {"fyr.stundenglas.mitternacht", "fyr.stundenglas.morgen",
            "fyr.stundenglas.mittag", "fyr.stundenglas.abend"};

    /**
     * Turning the hourglass is reached through StundenglasPaket, which also checks that it is held
     * in the main hand.
     */
    public static final DeferredItem<Item> STUNDENGLAS = ITEMS.register("stundenglas",
            () -> new StundenglasItem(new Item.Properties().stacksTo(1)));

    /**
     * Plain unstackable tools handled by their own item classes.
     */
    public static final DeferredItem<Item> WACHSTUMSSTAB = ITEMS.register("wachstumsstab",
            () -> new WachstumsstabItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> PRUEFSTEIN = ITEMS.register("pruefstein",
            () -> new PruefsteinItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> KREISPRUEFER = ITEMS.register("kreispruefer",
            () -> new KreispruefItem(new Item.Properties().stacksTo(1)));

    /**
     * Entity types listed in the data tag fyr:unheilig take the silver bonus, are excluded from
     * Schwarzstahl withering, and take thorn damage from worn silver when they attack.
     */
    public static final TagKey<EntityType<?>> UNHEILIG =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("fyr", "unheilig"));
    /**
     * Entity types in fyr:daemon drop a blood bottle when the killer holds a glass bottle.
     */
    public static final TagKey<EntityType<?>> DAEMON =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("fyr", "daemon"));

    /**
     * Item tags decide what counts as silver: a weapon in fyr:silberwaffen earns SILBER_BONUS,
     * each worn piece in fyr:silberruestung one point of thorn damage.
     */
    public static final TagKey<Item> SILBERWAFFEN =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("fyr", "silberwaffen"));
    public static final TagKey<Item> SILBERRUESTUNG =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("fyr", "silberruestung"));
    /**
     * Added flat, not multiplied: a silver hit of 6 against an unholy target becomes 10.
     */
    public static final float SILBER_BONUS = 4f;

    /**
     * Hardness 3 and resistance 3 match vanilla stone ores; drops need the correct tool.
     */
    public static final DeferredBlock<Block> SALZERZ = BLOCKS.register("salzerz",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(3.0f, 3.0f)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()));

    /**
     * Plain block item for the salt ore.
     */
    public static final DeferredItem<BlockItem> SALZERZ_ITEM = ITEMS.registerSimpleBlockItem("salzerz", SALZERZ);

    /**
     * The deepslate variant is harder at 4.5 with the same resistance of 3, following vanilla's
     * deepslate ores.
     */
    public static final DeferredBlock<Block> TIEFENSCHIEFER_SALZERZ = BLOCKS.register("tiefenschiefer_salzerz",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .strength(4.5f, 3.0f)
                    .sound(SoundType.DEEPSLATE)
                    .requiresCorrectToolForDrops()));

    /**
     * Plain block item.
     */
    public static final DeferredItem<BlockItem> TIEFENSCHIEFER_SALZERZ_ITEM = ITEMS.registerSimpleBlockItem(
            "tiefenschiefer_salzerz", TIEFENSCHIEFER_SALZERZ);

    /**
     * SalzkristallItem is its own class.
     */
    public static final DeferredItem<Item> SALZKRISTALL = ITEMS.register("salzkristall",
            () -> new SalzkristallItem(new Item.Properties()));

    /**
     * The salt line breaks instantly, receives random ticks and is destroyed when pushed.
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
    /**
     * Silver ore mirrors salt ore's values.
     */
    public static final DeferredItem<BlockItem> SILBERERZ_ITEM = ITEMS.registerSimpleBlockItem("silbererz", SILBERERZ);

    public static final DeferredBlock<Block> TIEFENSCHIEFER_SILBERERZ = BLOCKS.register("tiefenschiefer_silbererz",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE).strength(4.5f, 3.0f).sound(SoundType.DEEPSLATE)
                    .requiresCorrectToolForDrops()));
    /**
     * Deepslate silver ore mirrors the deepslate salt ore.
     */
    public static final DeferredItem<BlockItem> TIEFENSCHIEFER_SILBERERZ_ITEM = ITEMS.registerSimpleBlockItem(
            "tiefenschiefer_silbererz", TIEFENSCHIEFER_SILBERERZ);

    // Essstein leuchtet, solange er brennt.
    public static final DeferredBlock<Block> ESSSTEIN = BLOCKS.register("essstein",
            () -> new EsssteinBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY).strength(3.5f).sound(SoundType.STONE)
                    .lightLevel(z -> z.getValue(EsssteinBlock.BRENNT) ? 13 : 0)
                    .noOcclusion().requiresCorrectToolForDrops()));
    /**
     * The block light follows the BRENNT property: 13 while true, otherwise 0.
     */
    public static final DeferredItem<BlockItem> ESSSTEIN_ITEM = ITEMS.registerSimpleBlockItem("essstein", ESSSTEIN);

    /**
     * The block entity is registered as "esse" but bound to the ESSSTEIN block; ESSE_MENU is its
     * matching menu type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EsseBlockEntity>> ESSE_BE =
            BLOCK_ENTITIES.register("esse",
                    () -> BlockEntityType.Builder.of(EsseBlockEntity::new, ESSSTEIN.get()).build(null));

    /**
     * Hardness 4 and resistance 9.
     */
    public static final DeferredBlock<Block> KRISTALLBLOCK = BLOCKS.register("kristallblock",
            () -> new KristallblockBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(4.0f, 9.0f).sound(SoundType.AMETHYST)
                    .noOcclusion().requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> KRISTALLBLOCK_ITEM =
            ITEMS.registerSimpleBlockItem("kristallblock", KRISTALLBLOCK);

    /**
     * Glows at level 10 once ERWACHT is true.
     */
    public static final DeferredBlock<Block> KRISTALLHERZ = BLOCKS.register("kristallherz",
            () -> new KristallherzBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(5.0f, 12.0f).sound(SoundType.AMETHYST)
                    .lightLevel(z -> z.getValue(KristallherzBlock.ERWACHT) ? 10 : 0)
                    .noOcclusion().requiresCorrectToolForDrops()));
    /**
     * Plain block item.
     */
    public static final DeferredItem<BlockItem> KRISTALLHERZ_ITEM =
            ITEMS.registerSimpleBlockItem("kristallherz", KRISTALLHERZ);

    /**
     * Registered this far down, yet PHYLAKTERIUM is already assigned because its field sits
     * earlier in the class.
     */
    public static final DeferredItem<BlockItem> PHYLAKTERIUM_ITEM =
            ITEMS.registerSimpleBlockItem("phylakterium", FyrMod.PHYLAKTERIUM);

    /**
     * Hardness 5 and resistance 6.
     */
    public static final DeferredBlock<Block> SILBERBLOCK = BLOCKS.register("silberblock",
            () -> new SilberblockBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(5.0f, 6.0f).sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));
    public static final DeferredItem<BlockItem> SILBERBLOCK_ITEM = ITEMS.registerSimpleBlockItem("silberblock", SILBERBLOCK);

    /**
     * The silver chain items and the metal powders are plain; SILBERBARREN is also the repair
     * ingredient of SILBER_TIER and SILBER_MATERIAL.
     */
    public static final DeferredItem<Item> ROH_SILBER = ITEMS.registerSimpleItem("roh_silber");
    public static final DeferredItem<Item> EISENPULVER = ITEMS.registerSimpleItem("eisenpulver");
    public static final DeferredItem<Item> KUPFERPULVER = ITEMS.registerSimpleItem("kupferpulver");
    public static final DeferredItem<Item> GOLDPULVER = ITEMS.registerSimpleItem("goldpulver");
    public static final DeferredItem<Item> SILBERPULVER = ITEMS.registerSimpleItem("silberpulver");
    public static final DeferredItem<Item> SILBERBARREN = ITEMS.registerSimpleItem("silberbarren");
    public static final DeferredItem<Item> SILBERNUGGET = ITEMS.registerSimpleItem("silbernugget");

    /**
     * ModerpasteItem is its own class.
     */
    public static final DeferredItem<Item> MODERPASTE = ITEMS.register("moderpaste",
            () -> new ModerpasteItem(new Item.Properties()));

    /**
     * The maggot is a plain item; MadeKoeder decides whether the angler is using it as bait.
     */
    public static final DeferredItem<Item> MADE = ITEMS.registerSimpleItem("made");

    // --- Silberruestung & -waffen -----------------------------------------
    // Tier mit der Abbaustufe des Eisens, repariert mit Silberbarren.
    public static final Tier SILBER_TIER = new Tier() {
        // 220 uses before the tool breaks.
        @Override public int getUses() { return 220; }
        // Mining speed 6.0.
        @Override public float getSpeed() { return 6.0f; }
        // Added to a weapon's own damage value in SwordItem.createAttributes.
        @Override public float getAttackDamageBonus() { return 1.5f; }
        // Uses the iron tool tag, so silver mines exactly what iron can.
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_IRON_TOOL; }
        // Enchantability 22.
        @Override public int getEnchantmentValue() { return 22; }
        // Looked up each time it is called, so SILBERBARREN is already bound when repairs happen.
        @Override public Ingredient getRepairIngredient() { return Ingredient.of(SILBERBARREN.get()); }
    };

    /**
     * Armor materials are registry entries too, so the materials below are only created after this
     * register is attached.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "fyr");

    // --- Holzarten (FyrHolz) ------------------------------------------------

    public static final FyrHolz WEISSDORN_HOLZ =
            FyrHolz.registriere("weissdorn", MapColor.PODZOL, MapColor.SAND);
    /**
     * FyrHolz.registriere creates a wood set from a name and two map colours; the creative tab
     * adds every block returned by its alle method.
     */
    public static final FyrHolz EBERESCHE_HOLZ =
            FyrHolz.registriere("eberesche", MapColor.STONE, MapColor.WOOD);
    public static final FyrHolz SCHWARZDORN_HOLZ =
            FyrHolz.registriere("schwarzdorn", MapColor.COLOR_BLACK, MapColor.TERRACOTTA_BROWN);
    public static final FyrHolz EIBE_HOLZ =
            FyrHolz.registriere("eibe", MapColor.COLOR_BROWN, MapColor.COLOR_ORANGE);

    // --- Baeume: eigene Blaetter, Wildwuchs-Features

    public static final DeferredBlock<Block> WEISSDORN_LAUB = BLOCKS.register("weissdorn_laub",
            () -> new LeavesBlock(laubEigenschaften()));
    /**
     * These leaves are plain LeavesBlock instances with the shared laubEigenschaften; only
     * Schwarzdorn uses its own subclass.
     */
    public static final DeferredBlock<Block> EBERESCHE_LAUB = BLOCKS.register("eberesche_laub",
            () -> new LeavesBlock(laubEigenschaften()));
    public static final DeferredBlock<Block> SCHWARZDORN_LAUB = BLOCKS.register("schwarzdorn_laub",
            () -> new SchwarzdornLaubBlock(laubEigenschaften()));
    public static final DeferredBlock<Block> EIBEN_LAUB = BLOCKS.register("eiben_laub",
            () -> new LeavesBlock(laubEigenschaften()));

    /**
     * Plain block items for the leaves, each added to the tab by hand.
     */
    public static final DeferredItem<BlockItem> WEISSDORN_LAUB_ITEM =
            ITEMS.registerSimpleBlockItem("weissdorn_laub", WEISSDORN_LAUB);
    public static final DeferredItem<BlockItem> EBERESCHE_LAUB_ITEM =
            ITEMS.registerSimpleBlockItem("eberesche_laub", EBERESCHE_LAUB);
    public static final DeferredItem<BlockItem> SCHWARZDORN_LAUB_ITEM =
            ITEMS.registerSimpleBlockItem("schwarzdorn_laub", SCHWARZDORN_LAUB);
    public static final DeferredItem<BlockItem> EIBEN_LAUB_ITEM =
            ITEMS.registerSimpleBlockItem("eiben_laub", EIBEN_LAUB);

    /**
     * WildbaumFeature instances for world generation; their placement comes from data files that
     * refer to these feature ids.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "fyr");

    /**
     * Each feature gets its own Art value and reads no configuration, hence
     * NoneFeatureConfiguration.CODEC.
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
     * Defence per piece: boots 2, leggings 4, chestplate 5, helmet 2, for 13 in a full set;
     * enchantability 22, the iron equip sound, repair with silver ingots, texture layer
     * fyr:silber, no toughness and no knockback resistance.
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
     * The damage modifier is 3 plus the tier bonus 1.5, so 4.5 on top of the player's base; -2.4
     * added to the base speed 4 gives 1.6 attacks per second.
     */
    public static final DeferredItem<Item> SILBERSCHWERT = ITEMS.register("silberschwert",
            () -> new SwordItem(SILBER_TIER, new Item.Properties().attributes(
                    SwordItem.createAttributes(SILBER_TIER, 3, -2.4f))));

    /**
     * The sickle uses a modifier of 2 plus 1.5 and a speed of 4 - 2.6 = 1.4, so it hits weaker and
     * slower than the silver sword.
     */
    public static final DeferredItem<Item> SICHEL = ITEMS.register("sichel",
            () -> new SichelItem(SILBER_TIER, new Item.Properties().stacksTo(1).attributes(
                    SwordItem.createAttributes(SILBER_TIER, 2, -2.6f))));

    // Persistenter Attachment-Marker "silbern", standardmaessig false.
    public static final Supplier<AttachmentType<Boolean>> ATT_SILBERN = ATTACHMENTS.register("silbern",
            () -> AttachmentType.builder(() -> Boolean.FALSE).serialize(Codec.BOOL).build());

    /**
     * Arrows marked with ATT_SILBERN get SILBER_BONUS against unholy targets in onSilberSchlag.
     */
    public static final DeferredItem<Item> SILBERPFEIL = ITEMS.register("silberpfeil",
            () -> new SilberpfeilItem(new Item.Properties()));

    // Tier und Ruestungsmaterial fuer Schwarzstahl (nicht reparierbar).
    public static final Tier SCHWARZSTAHL_TIER = new Tier() {
        // 250 uses.
        @Override public int getUses() { return 250; }
        // Mining speed 6.0.
        @Override public float getSpeed() { return 6.0f; }
        // A tier bonus of 2.0, so the blade's modifier is 3 + 2 = 5.
        @Override public float getAttackDamageBonus() { return 2.0f; }
        // Mines what iron tools mine.
        @Override public TagKey<Block> getIncorrectBlocksForDrops() { return BlockTags.INCORRECT_FOR_IRON_TOOL; }
        // Enchantability 14.
        @Override public int getEnchantmentValue() { return 14; }
        // Ingredient.EMPTY matches no item, so nothing repairs it.
        @Override public Ingredient getRepairIngredient() { return Ingredient.EMPTY; }
    };
    /**
     * Defence: boots 2, leggings 5, chestplate 6, helmet 2; enchantability 14; EMPTY as repair
     * ingredient.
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
     * Damage modifier 3 + 2 = 5, attack speed 1.6; onSchwarzstahl makes its hits wither living,
     * non-undead, non-unholy targets.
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
    /**
     * The helper takes the durability from the armor type times 12; a chestplate uses vanilla's
     * base of 16 and gets 192.
     */
    public static final DeferredItem<Item> SILBERHARNISCH = silberruestung("silberharnisch", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> SILBERBEINLINGE = silberruestung("silberbeinlinge", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> SILBERSTIEFEL = silberruestung("silberstiefel", ArmorItem.Type.BOOTS);


    /**
     * The tab sits after the vanilla combat tab and shows the herb book as its icon; the items
     * appear in the order they are accepted below.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FYR_TAB = CREATIVE_MODE_TABS.register(
            "fyr_tab", () -> CreativeModeTab.builder()
                    .title(net.minecraft.network.chat.Component.translatable("itemGroup.fyr"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> BUCH_KRAEUTER.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The order of the accept calls below is the order shown in the tab.
                        output.accept(BUCH_KRAEUTER.get());
                        output.accept(BUCH_VOLKSBRAUCH.get());
                        output.accept(BUCH_FAE.get());
                        output.accept(SCHRIFTROLLE.get());
                        output.accept(BUCH_BINDUNG.get());
                        output.accept(BUCH_NEKROMANTIE.get());
                        output.accept(BUCH_DAEMONOLOGIE.get());
                        output.accept(HEXENKUEBEL_ITEM.get());
                        output.accept(MOERSER_ITEM.get());
                        output.accept(TROCKENGESTELL_ITEM.get());
                        output.accept(RAEUCHERSTAENDER_ITEM.get());
                        output.accept(TONKRUG_ROH.get());
                        output.accept(TONKRUG.get());
                        output.accept(SCHLEIERSUD.get());
                        output.accept(SALBEISUD.get());
                        output.accept(MONDLICHTSUD.get());
                        output.accept(NIXENSUD.get());
                        output.accept(LEBENSSUD.get());
                        output.accept(REINER_SCHLEIERSUD.get());
                        output.accept(TALG.get());
                        output.accept(GETROCKNETE_SALBEIBLAETTER.get());
                        output.accept(GETROCKNETE_ALRAUNENWURZEL.get());
                        output.accept(GETROCKNETE_MONDBLUETEN.get());
                        output.accept(GETROCKNETE_TOLLKIRSCHEN.get());
                        output.accept(GETROCKNETE_EISENHUTBLUETE.get());
                        output.accept(GETROCKNETE_NIXENBLUETEN.get());
                        output.accept(SALBEIPULVER.get());
                        output.accept(ALRAUNENPULVER.get());
                        output.accept(MONDBLUETENPULVER.get());
                        output.accept(TOLLKIRSCHENPULVER.get());
                        output.accept(EISENHUTPULVER.get());
                        output.accept(NIXENBLUETENPULVER.get());

                        // The smoke items and ash follow the powders.
                        output.accept(TRAUMRAUCH.get());
                        output.accept(SEGENSRAUCH.get());
                        output.accept(LOCKRAUCH.get());
                        output.accept(LINDRAUCH.get());
                        output.accept(ASCHE.get());

                        output.accept(MONDBROT.get());

                        output.accept(KOBOLDNOTIZ.get());
                        output.accept(KOBOLDBRIEF.get());
                        output.accept(STEINKREISBRIEF.get());
                        output.accept(KOBOLDNADEL.get());
                        output.accept(KOBOLDTRAENE.get());

                        output.accept(WIDERRUF.get());
                        output.accept(QUELLSTEIN.get());
                        output.accept(SCHLEIERASCHE.get());
                        output.accept(SCHLEIERSCHALE_ITEM.get());
                        output.accept(FAEKESSEL_ITEM.get());
                        output.accept(STEINALTAR_ITEM.get());
                        output.accept(RITUALSTEIN_ITEM.get());

                        output.accept(HEXENHERZ.get());
                        output.accept(LEUCHTKLEE_ITEM.get());
                        output.accept(SCHLINGKRAUT_ITEM.get());
                        output.accept(DORNENROSE_ITEM.get());
                        output.accept(FLAMMENMOOS_ITEM.get());

                        output.accept(VOGELSCHEUCHE_ITEM.get());
                        output.accept(RABENNEST_ITEM.get());
                        output.accept(MODRIGER_STAMM_ITEM.get());
                        output.accept(MODERPASTE.get());
                        output.accept(MADE.get());
                        output.accept(EULENSTAENDER_ITEM.get());
                        output.accept(BRIEFKASTEN_ITEM.get());
                        output.accept(WUNSCHSTEIN_ITEM.get());
                        output.accept(BRIEFTISCH_ITEM.get());
                        output.accept(BRIEF.get());
                        output.accept(RABENFEDER.get());
                        output.accept(RABENEI.get());
                        output.accept(JAEGERABZEICHEN.get());
                        output.accept(WARNNOTIZ.get());

                        output.accept(GIFTAPFEL.get());
                        // Items grouped loosely by theme; moving a line only moves the item within
                        // the tab.
                        output.accept(TAUSCHSCHALE_ITEM.get());

                        output.accept(MENSCHENHERZ.get());
                        output.accept(FAULIGES_HIRN.get());
                        output.accept(RUNENKNOCHEN.get());
                        output.accept(EKTOPLASMA.get());
                        output.accept(TOTENSTAB.get());
                        output.accept(OPFERDOLCH.get());

                        output.accept(BLUTFLASCHE.get());
                        output.accept(BLUTALTAR_ITEM.get());
                        output.accept(SPIEGEL_ITEM.get());
                        output.accept(DAEMONENSPIEGEL_ITEM.get());
                        output.accept(HOHLSPIEGEL_ITEM.get());
                        output.accept(SCHATTENSTEIN_ITEM.get());
                        output.accept(METARIS_MUTANDIS.get());

                        output.accept(DAEMONENHERZ.get());
                        output.accept(DAEMONENHORN.get());
                        output.accept(DORNMAUL_SAMEN.get());

                        output.accept(CREEPLING.get());
                        output.accept(SPINNENBEIN.get());
                        output.accept(GEBRATENES_SPINNENBEIN.get());
                        output.accept(CREEPERMAGEN.get());
                        output.accept(FAESTAUB.get());

                        output.accept(SCHLEIERSCHERBE_ITEM.get());
                        output.accept(SCHLEIERKRISTALL.get());

                        output.accept(KANDELABER_ITEM.get());
                        output.accept(RITUALKREIDE.get());
                        output.accept(GOLDENE_RITUALKREIDE.get());
                        output.accept(LEUCHTKREIDE.get());

                        output.accept(BESEN.get());
                        output.accept(KRISTALLGLAS.get());

                        output.accept(GOLEMKERN.get());
                        output.accept(GOLEMGESTELL_ITEM.get());

                        output.accept(EISENPULVER.get());
                        output.accept(KUPFERPULVER.get());
                        output.accept(GOLDPULVER.get());
                        output.accept(SILBERPULVER.get());

                        output.accept(QUELLEIMER.get());
                        output.accept(ERDUNGSSUD.get());

                        output.accept(ESSSTEIN_ITEM.get());
                        output.accept(ORTSRUNE.get());
                        output.accept(ZIRKEL_KLEIN.get());
                        output.accept(ZIRKEL_MITTEL.get());
                        output.accept(ZIRKEL_GROSS.get());
                        output.accept(FOKUSSTAENDER_ITEM.get());

                        output.accept(KREIDE.get());
                        output.accept(KOBOLDKREIDE.get());
                        output.accept(SPURNADEL.get());
                        output.accept(KOBOLDKOMPASS.get());

                        output.accept(ROHE_PUPPE.get());
                        output.accept(SCHUTZPUPPE.get());
                        output.accept(ZEHRPUPPE.get());
                        output.accept(PUPPENREGAL_ITEM.get());

                        output.accept(FARBLOSER_AMETHYST.get());
                        output.accept(KRISTALLKUGEL_ITEM.get());

                        output.accept(SEELENRUNE.get());
                        output.accept(METARIS_MORPHIS.get());
                        output.accept(EISENDOLCH.get());
                        output.accept(HEXENDOLCH.get());

                        output.accept(ZEICHENNOTIZ.get());

                        output.accept(WUNDSALBE.get());
                        output.accept(WANDERSALBE.get());
                        output.accept(EISENHAUTSALBE.get());
                        output.accept(BRANDSALBE.get());
                        output.accept(SPINNENSALBE.get());
                        output.accept(TOTENSALBE.get());
                        output.accept(SCHLAMM.get());
                        output.accept(OHRSTOEPSEL.get());

                        output.accept(ALRAUNENSAMEN.get());
                        output.accept(ALRAUNENWURZEL.get());
                        output.accept(MONDBLUMENSAMEN.get());
                        output.accept(MONDBLUETEN.get());
                        output.accept(WEISSDORNBLUETE.get());
                        output.accept(SCHWARZDORNBLUETE.get());
                        output.accept(BELLADONNASAMEN.get());
                        output.accept(BELLADONNA_BEEREN.get());
                        output.accept(EISENHUTSAMEN.get());
                        output.accept(EISENHUTBLUETE.get());
                        output.accept(NIXENKNOLLE.get());
                        output.accept(NIXENBLUETE_ITEM.get());
                        output.accept(SALBEISAMEN.get());
                        output.accept(SALBEIBLAETTER.get());

                        // Alle Blöcke jedes Holzsatzes
                        for (FyrHolz satz : List.of(WEISSDORN_HOLZ, EBERESCHE_HOLZ, SCHWARZDORN_HOLZ, EIBE_HOLZ))
                            for (DeferredBlock<?> block : satz.alle()) output.accept(block.get());

                        // Laub-Blöcke
                        output.accept(WEISSDORN_LAUB_ITEM.get());
                        output.accept(EBERESCHE_LAUB_ITEM.get());
                        output.accept(SCHWARZDORN_LAUB_ITEM.get());
                        output.accept(EIBEN_LAUB_ITEM.get());

                        output.accept(SALZERZ_ITEM.get());
                        output.accept(TIEFENSCHIEFER_SALZERZ_ITEM.get());
                        output.accept(SALZKRISTALL.get());
                        output.accept(POEKELFLEISCH.get());

                        output.accept(SILBERERZ_ITEM.get());
                        output.accept(TIEFENSCHIEFER_SILBERERZ_ITEM.get());
                        output.accept(ROH_SILBER.get());
                        output.accept(SILBERBARREN.get());
                        output.accept(SILBERNUGGET.get());
                        output.accept(SILBERBLOCK_ITEM.get());
                        output.accept(PHYLAKTERIUM_ITEM.get());
                        output.accept(SICHEL.get());
                        output.accept(SILBERSCHWERT.get());
                        output.accept(SILBERPFEIL.get());
                        output.accept(SILBERHELM.get());
                        output.accept(SILBERHARNISCH.get());
                        output.accept(SILBERBEINLINGE.get());
                        output.accept(SILBERSTIEFEL.get());

                        output.accept(SPIEGELMANUSKRIPT.get());
                        output.accept(SCHWARZSTAHLKLINGE.get());
                        output.accept(SCHWARZSTAHLHARNISCH.get());
                        output.accept(FYRSTEIN_KLEIN.get());
                        output.accept(FYRSTEIN_GROSS.get());
                        output.accept(WACHSTUMSSTAB.get());
                        output.accept(STUNDENGLAS.get());
                        output.accept(PRUEFSTEIN.get());
                        output.accept(KREISPRUEFER.get());
                    }).build());

    /** Eine Freischaltungsmeldung; art: 0 = Eintrag, 1 = Kapitel, 2 = Meilenstein. */
    public record Toastfall(int art, String schluessel, String kapitel, ItemStack symbol) {}

    /**
     * 72000 ticks, one real hour at 20 ticks per second, is the length of each curse laid by
     * onFaeVerwuenscht.
     */
    public static final int VERWUENSCHUNGS_DAUER = 72000;
    /**
     * Filled by onSpinneGeschlagen when an owl hurts a spider and emptied by onSpinneVergisst on
     * that spider's next tick; the concurrent set allows add and remove without outside locking.
     */
    private static final Set<UUID> GESCHLAGENE_SPINNEN = ConcurrentHashMap.newKeySet();
    /**
     * 100 ticks, five seconds, of Wither at amplifier 0 for each Schwarzstahl application.
     */
    private static final int SCHWARZSTAHL_DAUER = 100;
    /**
     * Minimum downward speed per tick in water under Bleischritt; onBleischritt also subtracts it
     * from the current vertical speed.
     */
    private static final double BLEI_SOG = 0.04;
    /**
     * Inflates a villager's box by 64 blocks on every side when looking for an existing Seher, so
     * the searched cube is about 129 blocks across.
     */
    private static final double SEHER_WEITE = 64.0;
    /**
     * Built lazily on the first call to istGetrocknet, after the item registry is complete, and
     * kept for the rest of the session.
     */
    private static Set<Item> getrocknet;

    /**
     * Was ein Kobold aus einer Gabe macht; {@code null}, wenn er mit der Gabe nichts anfangen kann.
     */
    @Nullable
    public static ItemStack koboldDienst(ItemStack gabe) {
        // Plain chalk becomes kobold chalk only while undamaged, so a used piece is refused.
        if (gabe.is(KREIDE.get()) && !gabe.isDamaged()) {
            return new ItemStack(KOBOLDKREIDE.get());
        }
        // Iron dagger becomes Hexendolch, compass becomes Koboldkompass, and one amethyst shard
        // becomes two Schleierscherben.
        if (gabe.is(EISENDOLCH.get())) {
            return new ItemStack(HEXENDOLCH.get());
        }
        if (gabe.is(Items.COMPASS)) {
            return new ItemStack(KOBOLDKOMPASS.get());
        }
        if (gabe.is(Items.AMETHYST_SHARD)) {
            return new ItemStack(SCHLEIERSCHERBE_ITEM.get(), 2);
        }
        if (gabe.is(MONDBROT.get())) {
            // EMPTY and null differ on purpose: EMPTY means the kobold takes the Mondbrot and
            // returns nothing, while null means the gift is not accepted.
            return ItemStack.EMPTY;
        }
        return null;
    }

    /**
     * Sends a whispered message through FluesternPaket, but only to clients that have that
     * channel.
     */
    public static void fluestere(ServerPlayer spieler, Component text) {
        // Skipping unreachable players avoids sending a payload the client cannot decode.
        if (!erreichbar(spieler)) {
            return;
        }
        PacketDistributor.sendToPlayer(spieler, new FluesternPaket(text));
    }

    /**
     * Shorthand for checking the whisper channel.
     */
    public static boolean erreichbar(ServerPlayer spieler) {
        return erreichbar(spieler, FluesternPaket.TYP);
    }

    /** Ob der Client des Spielers den Kanal für diesen Pakettyp kennt. */
    public static boolean erreichbar(ServerPlayer spieler, CustomPacketPayload.Type<?> typ) {
        // A player with no connection counts as unreachable; otherwise hasChannel tells whether
        // the client registered that payload type during network setup.
        return spieler.connection != null && spieler.connection.hasChannel(typ);
    }

    /**
     * The physical side is checked first, so TarnStatus.tarntNoch is only called on a client
     * installation; on a dedicated server the && stops before it.
     */
    public static boolean tarnungAktiv() {
        return FMLEnvironment.dist.isClient() && TarnStatus.tarntNoch();
    }

    /**
     * The advancement is looked up as fyr:<id>; an unknown id does nothing.
     */
    public static void schalteFrei(ServerPlayer spieler, String id) {
        AdvancementHolder advancement = spieler.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fyr", id));
        if (advancement == null) {
            return;
        }
        // Returning on a finished advancement keeps toasts and book gifts from repeating every
        // time the same trigger fires.
        if (spieler.getAdvancements().getOrStartProgress(advancement).isDone()) {
            return;
        }
        // Grants the criterion named "freigeschaltet", so each fyr advancement used here needs a
        // criterion with that name; then the toast, the book and the progress resend follow.
        spieler.getAdvancements().award(advancement, "freigeschaltet");
        meldeFreischaltung(spieler, id);
        gibBuch(spieler, id);
        Fortschritt.sende(spieler);
    }

    /**
     * Only lektion_0 hands out a book: the Fae book, through Fortschritt.gibEinmal.
     */
    public static void gibBuch(ServerPlayer spieler, String id) {
        if (!"lektion_0".equals(id)) {
            return;
        }
        Fortschritt.gibEinmal(spieler, "fae", BUCH_FAE.get());
    }

    /** Liefert {@code false}, wenn der Leser die Ritualmagie schon beherrscht. */
    public static boolean liesSchriftrolle(ServerPlayer leser) {
        // A player who already has ritual magic gets false and nothing else happens.
        if (leser.getData(ATT_RITUALE)) {
            return false;
        }
        // The flag is written before the unlocks so that pruefeNadelwerk, called next, already
        // sees ritual magic set.
        leser.setData(ATT_RITUALE, true);
        schalteFrei(leser, "ritualmagie");
        schalteFrei(leser, "lektion_4");
        pruefeNadelwerk(leser);
        // The particles and sounds are sent only when the reader is in a server level.
        if (leser.level() instanceof ServerLevel welt) {
            double x = leser.getX();
            double y = leser.getEyeY() - 0.2;
            double z = leser.getZ();
            // Dust in the Fae's SCHLEIER colour at scale 2, plus soul and enchant particles; null
            // as the first argument of playSound lets every nearby player hear it.
            welt.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 2.0F), x, y, z, 60, 0.4, 0.5, 0.4, 0.08);
            welt.sendParticles(ParticleTypes.SOUL, x, y, z, 20, 0.3, 0.4, 0.3, 0.04);
            welt.sendParticles(ParticleTypes.ENCHANT, x, y + 0.4, z, 45, 0.5, 0.5, 0.5, 0.6);
            welt.playSound(null, leser.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F,
                    0.55F);
            welt.playSound(null, leser.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 0.5F,
                    1.4F);
        }
        // The whisper comes last, after the effects, and then the method reports success.
        fluestere(leser, Component.translatable("fyr.buch_fae.gelesen"));
        return true;
    }

    /** Reicht Bücher und Freischaltungen nach, die ein Spieler nach seinem Fortschritt haben sollte. */
    public static void buecherNachtragen(ServerPlayer spieler) {
        // Hands out the Fae book if the player has lektion_0 or ritual magic; gibEinmal is the
        // call that decides whether a copy is given again.
        if (Fortschritt.hat(spieler, "lektion_0") || Fortschritt.hat(spieler, "ritualmagie")) {
            Fortschritt.gibEinmal(spieler, "fae", BUCH_FAE.get());
        }
        // Both catch-up steps need the daemonologie advancement and run only once per player.
        fluecheNachtragen(spieler);
        mutationenNachtragen(spieler);
    }

    /**
     * Grants the advancement of every MorvathEntity.Lehre value to players who already reached
     * daemonologie.
     */
    private static void mutationenNachtragen(ServerPlayer spieler) {
        if (!Fortschritt.hat(spieler, "daemonologie")) {
            return;
        }
        if (spieler.getData(ATT_MUTATIONEN_ALT)) {
            return;
        }
        // The flag is set before the loop, so a second call returns early even while schalteFrei
        // is still sending toasts.
        spieler.setData(ATT_MUTATIONEN_ALT, true);
        for (MorvathEntity.Lehre lehre : MorvathEntity.Lehre.values()) {
            schalteFrei(spieler, lehre.advancement());
        }
    }

    /**
     * Same pattern as mutationenNachtragen but over the Fluch values; each one's advancement gets
     * its fluch_ toast.
     */
    private static void fluecheNachtragen(ServerPlayer spieler) {
        if (!Fortschritt.hat(spieler, "daemonologie")) {
            return;
        }
        if (spieler.getData(ATT_FLUECHE_ALT)) {
            return;
        }
        spieler.setData(ATT_FLUECHE_ALT, true);
        for (Fluch fluch : Fluch.values()) {
            schalteFrei(spieler, fluch.advancement());
        }
    }

    /**
     * Reacts to opening a book by its key: "fae" is only remembered as received, the three ritual
     * books unlock their advancement without a toast, and any other key is ignored.
     */
    public static void buchAufgeschlagen(ServerPlayer leser, String kennung) {
        switch (kennung) {
            case "fae":
                Fortschritt.merkeErhalten(leser, "fae");
                break;
            case "bindung":
                stillFreischalten(leser, "bindung");
                break;
            case "nekromantie":
                stillFreischalten(leser, "nekromantie");
                break;
            case "daemonologie":
                stillFreischalten(leser, "daemonologie");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the toast for the id and sends it only if toastFall gives one and the client has the
     * whisper channel.
     */
    private static void meldeFreischaltung(ServerPlayer spieler, String id) {
        Toastfall fall = toastFall(id);
        if (fall != null && erreichbar(spieler)) {
            PacketDistributor.sendToPlayer(spieler,
                    new ToastPaket(fall.art(), fall.schluessel(), fall.kapitel(), fall.symbol()));
            return;
        }
    }

    /**
     * Type 0 entries use the key fyr.eintrag.<id> and no chapter; for id koboldpakt this gives
     * fyr.eintrag.koboldpakt.
     */
    private static Toastfall eintrag(String id, Item symbol) {
        return new Toastfall(0, "fyr.eintrag." + id, "", new ItemStack(symbol));
    }

    /**
     * Chapter toasts put the same key in both text fields, for example fyr.kapitel.talg_gemacht
     * twice.
     */
    private static Toastfall kapitel(String id, Item symbol) {
        return new Toastfall(1, "fyr.kapitel." + id, "fyr.kapitel." + id, new ItemStack(symbol));
    }

    /**
     * Milestones use type 2 and the key fyr.meilenstein.<id>.
     */
    private static Toastfall meilenstein(String id, Item symbol) {
        return new Toastfall(2, "fyr.meilenstein." + id, "", new ItemStack(symbol));
    }

    /** Die Meldung zu einer Freischaltung; {@code null}, wenn sie still bleibt. */
    @Nullable
    public static Toastfall toastFall(String id) {
        // The prefixes are tested before the fixed ids, so an id such as zeichen_x always becomes
        // an entry with the kobold chalk icon.
        if (id.startsWith("zeichen_")) {
            return eintrag(id, KOBOLDKREIDE.get());
        }
        // Every traum_ id shares one key, fyr.eintrag.traum, whatever the suffix.
        if (id.startsWith("traum_")) {
            return new Toastfall(0, "fyr.eintrag.traum", "", new ItemStack(TRAUMRAUCH.get()));
        }
        if (id.startsWith("fluch_")) {
            return eintrag(id, SPURNADEL.get());
        }
        if (id.startsWith("mutation_")) {
            return eintrag(id, METARIS_MUTANDIS.get());
        }
        // The prefix is cut off, so ritual_bann yields the key fyr.ritual.bann and the golden
        // chalk icon.
        if (id.startsWith("ritual_")) {
            return new Toastfall(0, "fyr.ritual." + id.substring("ritual_".length()), "",
                    new ItemStack(GOLDENE_RITUALKREIDE.get()));
        }
        // Ids not listed below fall to the default and stay silent.
        Toastfall toastfall;
        switch (id) {
            case "lektion_4":
                toastfall = kapitel(id, SCHRIFTROLLE.get());
                break;
            case "morphis_gemacht":
                toastfall = kapitel(id, METARIS_MORPHIS.get());
                break;
            case "schleierblick":
                toastfall = kapitel(id, SCHLEIERSUD.get());
                break;
            case "talg_gemacht":
                toastfall = kapitel(id, TALG.get());
                break;
            case "kraut_getrocknet":
                toastfall = kapitel(id, TROCKENGESTELL_ITEM.get());
                break;
            // The four lesson ids share the Faestaub entry icon, each with its own key.
            case "lektion_0":
            case "lektion_1":
            case "lektion_2":
            case "lektion_3":
                toastfall = eintrag(id, FAESTAUB.get());
                break;
            case "koboldpakt":
                toastfall = eintrag(id, KOBOLDNADEL.get());
                break;
            case "kobold_gesehen":
                toastfall = eintrag(id, KOBOLDKREIDE.get());
                break;
            case "spiegelmanuskript":
                toastfall = eintrag(id, SPIEGELMANUSKRIPT.get());
                break;
            case "jaeger_warnung":
                toastfall = eintrag(id, WARNNOTIZ.get());
                break;
            case "mondbrot_wissen":
                toastfall = eintrag(id, MONDBROT.get());
                break;
            case "steinkreis_wissen":
                toastfall = eintrag(id, HEXENHERZ.get());
                break;
            case "pilzring_wissen":
                // pilzring_wissen uses a vanilla item, the red mushroom, as its icon.
                toastfall = eintrag(id, Items.RED_MUSHROOM);
                break;
            case "nadel_gebunden":
                toastfall = eintrag(id, ROHE_PUPPE.get());
                break;
            case "puppe_genaeht":
                toastfall = eintrag(id, SCHUTZPUPPE.get());
                break;
            case "praesenz":
                toastfall = meilenstein(id, LOCKRAUCH.get());
                break;
            case "ritualmagie":
                toastfall = meilenstein(id, BUCH_FAE.get());
                break;
            case "bindung":
                toastfall = meilenstein(id, BUCH_BINDUNG.get());
                break;
            case "nekromantie":
                toastfall = meilenstein(id, BUCH_NEKROMANTIE.get());
                break;
            case "daemonologie":
                toastfall = meilenstein(id, BUCH_DAEMONOLOGIE.get());
                break;
            case "volksbrauch":
                toastfall = meilenstein(id, BUCH_VOLKSBRAUCH.get());
                break;
            case "sud_getrunken":
                toastfall = meilenstein(id, SCHLEIERSUD.get());
                break;
            case "werkstatt":
                toastfall = meilenstein(id, MOERSER_ITEM.get());
                break;
            case "heimholung":
                toastfall = meilenstein(id, KOBOLDTRAENE.get());
                break;
            case "klinge":
                toastfall = meilenstein(id, HEXENDOLCH.get());
                break;
            default:
                toastfall = null;
                break;
        }
        return toastfall;
    }

    /** Zufälliger Lohn eines Kobolds, gewichtet über einen Wurf von 0 bis 99. */
    public static ItemStack koboldLohn(RandomSource random) {
        // The roll is 0 to 99: below 25 gives 1 or 2 gold nuggets (25 %), up to 44 a random seed
        // (20 %), up to 59 two strings, up to 69 an amethyst shard, up to 79 a bone, up to 89 a
        // rabbit foot, up to 94 an emerald (5 %), and the last five values ash. A roll of 47, for
        // example, returns two strings.
        int wurf = random.nextInt(100);
        if (wurf < 25) {
            return new ItemStack(Items.GOLD_NUGGET, 1 + random.nextInt(2));
        }
        if (wurf < 45) {
            // Each of the six seed kinds is equally likely; nextInt(size) picks the index.
            List<DeferredItem<Item>> samen = List.of(ALRAUNENSAMEN, MONDBLUMENSAMEN, BELLADONNASAMEN, EISENHUTSAMEN,
                    SALBEISAMEN, NIXENKNOLLE);
            return new ItemStack(samen.get(random.nextInt(samen.size())).get());
        }
        if (wurf < 60) {
            return new ItemStack(Items.STRING, 2);
        }
        if (wurf < 70) {
            return new ItemStack(Items.AMETHYST_SHARD);
        }
        if (wurf < 80) {
            return new ItemStack(Items.BONE);
        }
        if (wurf < 90) {
            return new ItemStack(Items.RABBIT_FOOT);
        }
        if (wurf < 95) {
            return new ItemStack(Items.EMERALD);
        }
        return new ItemStack(ASCHE.get());
    }

    /**
     * The mod's salve effects as holders, in a fixed order.
     */
    public static List<DeferredHolder<MobEffect, ? extends MobEffect>> salbenEffekte() {
        return List.of(LINDERUNG, STEIGSCHRITT, EISENHAUT, BRANDSCHUTZ, TOTENGERUCH, SPINNENSCHEU);
    }

    /**
     * The vanilla effects treated as salve effects: currently only jump boost.
     */
    public static List<Holder<MobEffect>> vanillaSalbenEffekte() {
        return List.of(MobEffects.JUMP);
    }

    // --- Helfer -------------------------------------------------------------------------------

    private static BlockBehaviour.Properties pflanze() {
        // Shared plant settings: no collision, random ticks for growth, instant breaking, grass
        // sounds and destruction by pistons; callers add offset or light on top.
        return BlockBehaviour.Properties.of()
                .mapColor(net.minecraft.world.level.material.MapColor.PLANT)
                .noCollission()
                .randomTicks()
                .instabreak()
                .sound(SoundType.GRASS)
                .pushReaction(PushReaction.DESTROY);
    }

    /**
     * Returns the blocks themselves, so it can only be called after block registration.
     */
    public static List<net.minecraft.world.level.block.Block> vergessenePflanzen() {
        return List.of(LEUCHTKLEE.get(), SCHLINGKRAUT.get(), DORNENROSE.get(), FLAMMENMOOS.get());
    }

    /**
     * Registers a TrankItem that stacks to 1 with the given effect suppliers; reinigend is passed
     * through unchanged.
     */
    private static DeferredItem<Item> sud(String name, boolean reinigend, List<Supplier<MobEffectInstance>> effekte) {
        return ITEMS.register(name,
                () -> new TrankItem(new Item.Properties().stacksTo(1), reinigend, effekte));
    }

    /**
     * The salve's durability equals SalbeItem.ANWENDUNGEN, so the number of uses is set in one
     * place.
     */
    private static DeferredItem<Item> salbe(String name, List<Supplier<MobEffectInstance>> effekte) {
        return ITEMS.register(name,
                () -> new SalbeItem(new Item.Properties().stacksTo(1).durability(SalbeItem.ANWENDUNGEN), effekte));
    }

    /** Gemeinsame Eigenschaften der Laubblöcke: durchsichtig, nicht erstickend, brennbar. */
    private static BlockBehaviour.Properties laubEigenschaften() {
        // isValidSpawn returning false stops mobs from spawning on these leaves.
        return BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
            .sound(SoundType.GRASS).noOcclusion()
            .isValidSpawn((zustand, level, pos, typ) -> false)
            .isSuffocating((zustand, level, pos) -> false)
            .isViewBlocking((zustand, level, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY);
    }

    /** Registriert ein Silberrüstungsteil der angegebenen Art. */
    private static DeferredItem<Item> silberruestung(String name, ArmorItem.Type art) {
        // Uses SILBER_MATERIAL with a durability multiplier of 12 for every piece.
        return ITEMS.register(name,
            () -> new ArmorItem(SILBER_MATERIAL, art, new Item.Properties().durability(art.getDurability(12))));
    }

    /**
     * Attaching every register to the mod bus must happen here, during construction, before the
     * registry events fire; a holder whose register is not attached stays unbound.
     */
    public FyrMod(IEventBus modEventBus, ModContainer modContainer) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        MOB_EFFECTS.register(modEventBus);
        SOUNDS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        ENTITIES.register(modEventBus);
        PARTIKEL.register(modEventBus);
        // BeuteDazu.CODECS, Weltbau and FyrRezepte register their own content on the same bus.
        BeuteDazu.CODECS.register(modEventBus);
        ATTACHMENTS.register(modEventBus);
        Weltbau.melde(modEventBus);
        FyrRezepte.melde(modEventBus);
        ARMOR_MATERIALS.register(modEventBus);
        FEATURES.register(modEventBus);
        // Registers this instance, so every SubscribeEvent instance method in this class becomes a
        // game-bus listener.
        NeoForge.EVENT_BUS.register(this);
        // Registers Config.SPEC as a COMMON config.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Runs on login and only for server players in a server level.
     */
    @SubscribeEvent
    public void onBeitritt(PlayerEvent.PlayerLoggedInEvent ereignis) {
        if (ereignis.getEntity() instanceof ServerPlayer spieler && spieler.level() instanceof ServerLevel stufe) {
            // A player with ATT_AUGEN triggers AugenPaket.sendeAllen for the level, others only
            // AugenPaket.sendeAn for themselves.
            if (spieler.getData(ATT_AUGEN)) AugenPaket.sendeAllen(stufe); else AugenPaket.sendeAn(stufe, spieler);
            gleicheFreischaltungenAn(spieler);
        }
    }

    /** Gleicht beim Beitritt die Fortschritte an die gespeicherten Spielerdaten an. */
    private static void gleicheFreischaltungenAn(ServerPlayer spieler) {
        // Restores advancements from the stored attachments without toasts, so a player's progress
        // matches the saved flags and counters on each login.
        if (spieler.getData(ATT_RITUALE)) { stillFreischalten(spieler, "ritualmagie"); stillFreischalten(spieler, "lektion_4"); }
        int lektionen = spieler.getData(ATT_LEKTION);
        // A lesson count of 2 grants lektion_0 and lektion_1.
        for (int i = 0; i < lektionen; i++) stillFreischalten(spieler, "lektion_" + i);
        int zeichen = spieler.getData(ATT_ZEICHEN);
        var zeichenarten = Zeichenart.values();
        // The count is clamped by the number of Zeichenart values, so a stored value larger than
        // the enum cannot index past its end.
        for (int i = 0; i < zeichen && i < zeichenarten.length; i++) stillFreischalten(spieler, zeichenarten[i].advancement());
        if (spieler.getData(ATT_PAKT)) stillFreischalten(spieler, "koboldpakt");
        // nadel_gebunden needs both flags, the same rule as pruefeNadelwerk but without a toast.
        if (spieler.getData(ATT_SPUR) && spieler.getData(ATT_RITUALE)) stillFreischalten(spieler, "nadel_gebunden");
    }

    /** Schaltet "nadel_gebunden" frei, sobald Spur und Ritualmagie beide vorliegen. */
    public static void pruefeNadelwerk(ServerPlayer spieler) {
        // Called after either flag changes; schalteFrei returns early when the advancement is
        // already done.
        if (spieler.getData(ATT_SPUR) && spieler.getData(ATT_RITUALE)) schalteFrei(spieler, "nadel_gebunden");
    }

    /** Ob der Spieler den Fortschritt fyr:id abgeschlossen hat. */
    public static boolean hatErreicht(ServerPlayer spieler, String id) {
        // A missing advancement counts as not reached.
        var fortschritt = spieler.server.getAdvancements()
            .get(ResourceLocation.fromNamespaceAndPath("fyr", id));
        return fortschritt != null && spieler.getAdvancements().getOrStartProgress(fortschritt).isDone();
    }

    /** Hexe ist, wer den Koboldpakt erreicht hat. */
    public static boolean istHexe(ServerPlayer spieler) {
        // Depends only on the koboldpakt advancement, not on ATT_PAKT.
        return hatErreicht(spieler, "koboldpakt");
    }

    /** Eine ResourceLocation im Namensraum "fyr". */
    public static ResourceLocation id(String pfad) {
        // Shorthand for a ResourceLocation in the fyr namespace.
        return ResourceLocation.fromNamespaceAndPath("fyr", pfad);
    }

    /** Schaltet einen noch offenen Fortschritt frei, gibt das zugehörige Buch und sendet den Stand. */
    public static void stillFreischalten(ServerPlayer spieler, String id) {
        // Same as schalteFrei except that no toast is sent.
        var fortschritt = spieler.server.getAdvancements()
            .get(ResourceLocation.fromNamespaceAndPath("fyr", id));
        if (fortschritt == null) return;
        if (!spieler.getAdvancements().getOrStartProgress(fortschritt).isDone()) {
            spieler.getAdvancements().award(fortschritt, "freigeschaltet");
            gibBuch(spieler, id);
            Fortschritt.sende(spieler);
        }
    }

    /** Bannfeld: natürliche Monster in geläuterten Bereichen erscheinen nicht. */
    @SubscribeEvent
    public void onSpawnPruefung(net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent ereignis) {
        // Only natural spawns of Monster subclasses in a server level are checked; spawners, eggs
        // and commands pass.
        if (ereignis.getSpawnType() != net.minecraft.world.entity.MobSpawnType.NATURAL) return;
        if (!(ereignis.getEntity() instanceof net.minecraft.world.entity.monster.Monster)) return;
        if (!(ereignis.getLevel() instanceof ServerLevel stufe)) return;
        // Ritualwirkung.istGelaeutert decides from level and coordinates whether the spawn is
        // cancelled.
        if (com.norvifen.ritual.Ritualwirkung.istGelaeutert(stufe, ereignis.getX(), ereignis.getY(), ereignis.getZ())) ereignis.setSpawnCancelled(true);
    }

    /** Beim Serverstopp die statischen Zustände leeren. */
    @SubscribeEvent
    public void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent ereignis) {
        // Each raeumeAuf call resets static state in another class, so nothing from one world
        // remains when another world starts in the same process.
        com.norvifen.block.entity.RaeucherstaenderBlockEntity.raeumeAuf();
        PaktSequenz.raeumeAuf();
        StundenglasItem.raeumeAuf();
        Ritualwirkung.raeumeAuf();
        com.norvifen.block.entity.RitualsteinBlockEntity.raeumeAuf();
        com.norvifen.block.entity.PuppenregalBlockEntity.raeumeAuf();
        com.norvifen.block.SchlingkrautBlock.raeumeAuf();
    }

    /** Gibt den Stapel ins Inventar oder lässt ihn fallen, wenn es voll ist. */
    public static void gib(Player spieler, ItemStack stapel) {
        // If add cannot place the whole stack, drop throws what remains into the world.
        if (!spieler.getInventory().add(stapel)) spieler.drop(stapel, false);
    }

    // ==================== Deutung: Mittag ====================

    /** Zur Mittagszeit tritt die gespeicherte Deutung ein und wird danach gelöscht. */
    @SubscribeEvent
    public void onDeutungMittag(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post ereignis) {
        // Only server players are handled, and only every 20th tick of each player.
        if (!(ereignis.getEntity() instanceof ServerPlayer spieler)) return;
        if (spieler.level().isClientSide || spieler.tickCount % 20 != 0) return;
        // Reduces the day time to the time of the current day.
        long tagzeit = spieler.level().getDayTime() % 24000L;
        // The reading fires in the 100-tick window from 6000 to 6099; with the day time moving one
        // tick per tick, this window holds five checks, and clearing the reading stops the later
        // ones.
        if (tagzeit < 6000L || tagzeit >= 6100L) return;
        ServerLevel stufe = spieler.serverLevel();
        String deutung = spieler.getData(ATT_DEUTUNG);
        switch (deutung) {
            case "mittagsregen" -> {
                // Rain for 6000 ticks with no clear-weather phase before it and no thunder.
                stufe.setWeatherParameters(0, 6000, true, false);
                stufe.playSound(null, spieler.blockPosition(), net.minecraft.sounds.SoundEvents.WEATHER_RAIN, net.minecraft.sounds.SoundSource.WEATHER, 1.0F, 0.9F);
                fluestere(spieler, Component.translatable("fyr.deutung.eintrifft.mittagsregen"));
            }
            case "werkzeugschlag" -> {
                // Collects every damageable stack in the player's inventory and hits one at
                // random.
                List<ItemStack> kandidaten = new ArrayList<>();
                for (int i = 0; i < spieler.getInventory().getContainerSize(); i++) {
                    ItemStack s = spieler.getInventory().getItem(i);
                    if (s.isDamageableItem()) kandidaten.add(s);
                }
                if (!kandidaten.isEmpty()) {
                    ItemStack opfer = kandidaten.get(spieler.getRandom().nextInt(kandidaten.size()));
                    // Costs 10 durability; a stack with less left breaks.
                    opfer.hurtAndBreak(10, spieler, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
                    stufe.playSound(null, spieler.blockPosition(), net.minecraft.sounds.SoundEvents.ITEM_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
                    stufe.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, spieler.getX(), spieler.getY() + 1.0D, spieler.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
                    fluestere(spieler, Component.translatable("fyr.deutung.eintrifft.werkzeugschlag"));
                }
            }
            case "mittagsblitz" -> {
                // A lightning bolt 3 to 5 blocks along both +X and +Z from the player.
                var blitz = EntityType.LIGHTNING_BOLT.create(stufe);
                if (blitz != null) {
                    blitz.moveTo(spieler.getX() + 3.0D + spieler.getRandom().nextInt(3), spieler.getY(),
                        spieler.getZ() + 3.0D + spieler.getRandom().nextInt(3));
                    blitz.setVisualOnly(true); // nur Optik, kein Feuer
                    stufe.addFreshEntity(blitz);
                }
                fluestere(spieler, Component.translatable("fyr.deutung.eintrifft.mittagsblitz"));
            }
            // Unknown or empty readings leave the attachment unchanged.
            default -> { return; }
        }
        // Reached only after one of the three cases, so each reading takes effect once.
        spieler.setData(ATT_DEUTUNG, "");
    }

    // ==================== Deutung: Abbau ====================

    @SubscribeEvent
    public void onDeutungAbbau(BlockDropsEvent ereignis) {
        // Only blocks broken by a server player can trigger an abbau reading.
        if (!(ereignis.getBreaker() instanceof ServerPlayer spieler)) return;
        verarbeiteAbbauDeutung(spieler, ereignis.getState(), ereignis.getDrops());
    }

    /** Verarbeitet die Abbau-Deutungen (Eisensegen, Steinglanz); gibt true zurück, wenn eine gewirkt hat. */
    public static boolean verarbeiteAbbauDeutung(ServerPlayer spieler, net.minecraft.world.level.block.state.BlockState zustand, List<net.minecraft.world.entity.item.ItemEntity> drops) {
        // Eisensegen doubles the drops of iron ores until the counter runs out; Steinglanz adds
        // one emerald to a single overworld stone block and then ends.
        String deutung = spieler.getData(ATT_DEUTUNG);
        ServerLevel stufe = spieler.serverLevel();
        if ("eisensegen".equals(deutung) && zustand.is(net.minecraft.tags.BlockTags.IRON_ORES)) {
            // Jede Drop-Entity einzeln duplizieren (kein Memory-Aliasing mit dem Original).
            for (net.minecraft.world.entity.item.ItemEntity altes : List.copyOf(drops)) {
                drops.add(new net.minecraft.world.entity.item.ItemEntity(
                    altes.level(), altes.getX(), altes.getY(), altes.getZ(), altes.getItem().copy()));
            }
            // The counter goes down per ore, not per drop entity.
            int rest = spieler.getData(ATT_DEUTUNG_REST) - 1;
            spieler.setData(ATT_DEUTUNG_REST, rest);
            stufe.playSound(null, spieler.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME, net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.5F);
            if (rest <= 0) {
                spieler.setData(ATT_DEUTUNG, "");
                fluestere(spieler, Component.translatable("fyr.deutung.eintrifft.eisensegen_ende"));
            }
            return true;
        } else if ("steinglanz".equals(deutung) && zustand.is(net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD)) {
            // Ein Smaragd dazu, nur wenn der Block überhaupt Drops hat.
            if (!drops.isEmpty()) {
                // The emerald appears where the first drop entity is.
                net.minecraft.world.entity.item.ItemEntity altes = drops.get(0);
                drops.add(new net.minecraft.world.entity.item.ItemEntity(
                    altes.level(), altes.getX(), altes.getY(), altes.getZ(), new ItemStack(net.minecraft.world.item.Items.EMERALD)));
            }
            spieler.setData(ATT_DEUTUNG, "");
            stufe.playSound(null, spieler.blockPosition(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.8F);
            fluestere(spieler, Component.translatable("fyr.deutung.eintrifft.steinglanz"));
            return true;
        }
        return false;
    }

    // ==================== Pech ====================

    @SubscribeEvent
    public void onPechVerschleiss(BlockEvent.BreakEvent ereignis) {
        // Only server players are checked, and only when the held item can take damage.
        if (!(ereignis.getPlayer() instanceof ServerPlayer spieler)) return;
        if (spieler.hasEffect(PECH) && spieler.getMainHandItem().isDamageableItem()) {
            spieler.getMainHandItem().hurtAndBreak(1, spieler, EquipmentSlot.MAINHAND);
        }
    }

    @SubscribeEvent
    public void onPechVerlust(BlockDropsEvent ereignis) {
        if (!(ereignis.getBreaker() instanceof ServerPlayer spieler)) return;
        if (!spieler.hasEffect(PECH)) return;
        if (ereignis.getDrops().isEmpty()) return;
        // A 10 % chance per block with drops; the emptied list means nothing falls.
        if (spieler.getRandom().nextFloat() < 0.10F) {
            ereignis.getDrops().clear(); // Drops gehen verloren, nur Rauch bleibt
            ereignis.getLevel().sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE,
                ereignis.getPos().getX() + 0.5D, ereignis.getPos().getY() + 0.5D, ereignis.getPos().getZ() + 0.5D,
                6, 0.2D, 0.2D, 0.2D, 0.01D);
        }
    }

    // ==================== Fae-Verwünschung ====================

    /**
     * Trifft eine Fae, die es ernst meint, den Spieler, legt sie mit 5 % Chance
     * eine der drei Verwünschungen, die er noch nicht hat.
     */
    @SubscribeEvent
    public void onFaeVerwuenscht(LivingDamageEvent.Post ereignis) {
        // The source entity must be a Fae for which meintEsErnst is true, and the victim a server
        // player.
        if (!(ereignis.getSource().getEntity() instanceof FaeEntity fae) || !fae.meintEsErnst()) return;
        if (!(ereignis.getEntity() instanceof ServerPlayer spieler)) return;
        // Passes only when the float is below 0.05, so 5 % of such hits lay a curse.
        if (spieler.getRandom().nextFloat() >= 0.05F) return;
        List<DeferredHolder<MobEffect, ?>> offen = new ArrayList<>();
        for (var wort : List.of(PECH, TAUBE_ZUNGE, RUTSCHIGE_HAENDE)) {
            // Curses the player already has are left out; with Pech active, only Taube Zunge or
            // Rutschige Haende remain possible.
            if (!spieler.hasEffect(wort)) offen.add(wort);
        }
        if (offen.isEmpty()) return; // schon alle drin – dann kommt keines mehr dazu
        var wort = offen.get(spieler.getRandom().nextInt(offen.size()));
        spieler.addEffect(new MobEffectInstance(wort, VERWUENSCHUNGS_DAUER));
        // The key is built from the effect's path, for example fyr.pech.gelegt.
        fluestere(spieler, Component.translatable("fyr." + wort.getId().getPath() + ".gelegt"));
    }

    /**
     * Der taube Handel: mit der Taube-Zunge lässt kein Dorfbewohner mit sich handeln.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onTauberHandel(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        // AbstractVillager covers both villagers and wandering traders, so both refuse the player.
        if (event.getLevel().isClientSide) return;
        if (!(event.getTarget() instanceof net.minecraft.world.entity.npc.AbstractVillager)) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        if (!spieler.hasEffect(TAUBE_ZUNGE)) return;
        event.setCanceled(true);
        fluestere(spieler, net.minecraft.network.chat.Component.translatable("fyr.taube_zunge.abgewandt"));
    }

    /**
     * Schleichend mit der Haupthand auf ein Lebewesen: die Raben werden auf das Ziel gehetzt.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onRabenHetzen(
            net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;
        // The interact event fires once per hand, so only the main-hand event is handled.
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer hexe)) return;
        if (!hexe.isShiftKeyDown()) return;
        if (!(event.getTarget() instanceof net.minecraft.world.entity.LivingEntity ziel)) return;
        // A null result leaves the interaction to other handlers; otherwise it is cancelled with
        // SUCCESS.
        if (com.norvifen.entity.RabeEntity.hetzAuf(hexe, ziel) == null) return;
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    /**
     * Kein Eisengolem: entsteht er nah bei einem Spieler, der kein Zuschauer ist, zerfällt er in
     * seine Zutaten.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onEisengolem(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Golems loaded from disk are skipped, so only newly made golems are replaced.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.animal.IronGolem golem)) return;
        if (golem.level().isClientSide || event.loadedFromDisk()) return;
        // Only the single nearest player within 6 blocks counts; if that player is a spectator,
        // the golem stays.
        Player nah = golem.level().getNearestPlayer(golem, 6);
        if (nah == null || nah.isSpectator()) return;

        // Cancelling the join means the golem never enters the world; the four iron blocks and the
        // carved pumpkin are dropped in its place.
        event.setCanceled(true);
        var wo = golem.blockPosition();
        net.minecraft.world.Containers.dropItemStack(golem.level(),
                wo.getX() + 0.5, wo.getY() + 0.5, wo.getZ() + 0.5,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_BLOCK, 4));
        net.minecraft.world.Containers.dropItemStack(golem.level(),
                wo.getX() + 0.5, wo.getY() + 0.5, wo.getZ() + 0.5,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CARVED_PUMPKIN));
        if (nah instanceof net.minecraft.server.level.ServerPlayer spieler) {
            spieler.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("fyr.eisengolem.verlernt"), true);
        }
    }

    /**
     * Rechtsklick auf ein Lesepult mit dem letzten Heft: schaltet „bindung" frei, einmalig.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onHeftGelesen(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // The book is read from the lectern block entity at the clicked position.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        var welt = spieler.level();
        if (!(welt.getBlockEntity(event.getPos())
                instanceof net.minecraft.world.level.block.entity.LecternBlockEntity pult)) return;

        // The message is shown only once, because reaching bindung ends the handler early on later
        // clicks.
        if (!istLetztesHeft(pult.getBook())) return;
        if (hatErreicht(spieler, "bindung")) return;
        stillFreischalten(spieler, "bindung");
        spieler.displayClientMessage(net.minecraft.network.chat.Component.translatable("fyr.turm.gelesen"), false);
    }

    /**
     * Reads the FyrHeft string from the book's custom data; missing data or another value returns
     * false.
     */
    private static boolean istLetztesHeft(net.minecraft.world.item.ItemStack buch) {
        var daten = buch.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        if (daten == null) return false;
        String heft = daten.copyTag().getString("FyrHeft");
        return "turmheft_4".equals(heft) || "golemheft".equals(heft);
    }

    /**
     * Das letzte Heft wird aus der Hand gelesen: schaltet „bindung" frei, einmalig.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onHeftGelesen(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        // The same unlock when using the book from the hand.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        if (!istLetztesHeft(event.getItemStack())) return;
        if (hatErreicht(spieler, "bindung")) return;
        stillFreischalten(spieler, "bindung");
        spieler.displayClientMessage(
                net.minecraft.network.chat.Component.translatable("fyr.turm.gelesen"), false);
    }

    /**
     * Absetzen: schleichend mit leerer Hand auf einen Block geklickt, setzt sich der Schulterrabe an die
     * angeklickte Seite. Auf einem Rabennest geschieht hier nichts.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onRabeAbsetzen(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        // Sneaking with an empty main hand and a raven on the shoulder is required.
        if (event.getLevel().isClientSide) return;
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer hexe)) return;
        if (!hexe.isShiftKeyDown() || !hexe.getMainHandItem().isEmpty()) return;
        if (!com.norvifen.entity.RabeEntity.sitztAufSchulter(hexe)) return;
        // On a Rabennest the handler stops and leaves the click to other code.
        boolean aufsNest = event.getLevel().getBlockState(event.getPos()).is(RABENNEST.get());
        if (aufsNest) return;

        // The raven is placed next to the clicked face, on the neighbouring block.
        if (com.norvifen.entity.RabeEntity.absetzen(hexe, event.getPos().relative(event.getFace())) != null) {
            fluestere(hexe, net.minecraft.network.chat.Component.translatable("fyr.rabe.abgesetzt"));
            event.setCanceled(true);
            event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        }
    }

    /** Der Koboldgang wird einmal in der Sekunde je Spieler geprüft. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onKoboldgang(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // One Koboldgang check per player every 20 ticks.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        if (spieler.tickCount % 20 != 0) return;
        com.norvifen.entity.Koboldgang.pruefe(spieler);
    }

    /** Alle zehn Sekunden werden die Raben um den Spieler zum Feld gelockt. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onRabenZumFeld(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        // The remainder 17 spreads this ten-second check onto a different tick than the other
        // player timers.
        if (spieler.tickCount % 200 != 17) return;
        if (!(spieler.level() instanceof net.minecraft.server.level.ServerLevel hier)) return;
        com.norvifen.entity.RabeEntity.lockeZumFeld(hier, spieler, false);
    }

    /** Einmal in der Sekunde darf der Schulterrabe warnen. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSchulterrabe(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer hexe)) return;
        // The remainders 0, 7 and 13 make the per-second checks fall on different ticks.
        if (hexe.tickCount % 20 != 7) return;
        com.norvifen.entity.RabeEntity.warneVonSchulter(hexe);
    }

    /** Das Jagdglück des Wunschbrunnens wirkt auf die Beute eines vom Spieler getöteten Wesens. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onJagdglueck(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        // Only deaths caused by a server player pass their drops to Wunschbrunnen.jagdglueck.
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer jaeger)) return;
        com.norvifen.brauch.Wunschbrunnen.jagdglueck(jaeger, event.getEntity(), event.getDrops());
    }

    /** Die Eulenpost wird einmal in der Sekunde weitergeschaltet. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onEulenpost(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Server-wide rather than per player, on the tick with remainder 3.
        if (event.getServer().getTickCount() % 20 != 3) return;
        com.norvifen.post.Eulenpost.von(event.getServer()).tick(event.getServer());
    }

    /** Der Wunschbrunnen wird je Spieler geprüft. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onWunsch(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        if (spieler.tickCount % 20 != 13) return; // einmal in der Sekunde
        // Wunschbrunnen.tick is called for each server player once per second.
        com.norvifen.brauch.Wunschbrunnen.tick(spieler);
    }

    /** Ob der Spieler eine Schutzpuppe bei sich trägt. */
    public static boolean hatSchutzpuppe(net.minecraft.server.level.ServerPlayer spieler) {
        // True when PuppenWacht.finde gives a Schutzpuppe.
        return com.norvifen.item.PuppenWacht.finde(spieler, SCHUTZPUPPE.get()) != null;
    }

    /**
     * Silberwaffen richten gegen unheilige Wesen 4 Punkte mehr Schaden an.
     */
    public static float silberSchaden(float basis, net.minecraft.world.item.ItemStack waffe,
                                      net.minecraft.world.entity.LivingEntity ziel) {
        // Both tags must match; otherwise the damage passes unchanged.
        if (waffe.is(SILBERWAFFEN) && ziel.getType().is(UNHEILIG)) return basis + SILBER_BONUS;
        return basis;
    }

    /** Zählt die getragenen Silberrüstungsteile. */
    public static int silberTeile(net.minecraft.world.entity.LivingEntity traeger) {
        // Counts armor slots holding an item in the fyr:silberruestung tag, so 0 to 4.
        int teile = 0;
        for (net.minecraft.world.item.ItemStack stack : traeger.getArmorSlots()) {
            if (stack.is(SILBERRUESTUNG)) teile++;
        }
        return teile;
    }

    /**
     * Silber gegen Unheilige: silberne Pfeile und Silberwaffen treffen härter, und ein unheiliger
     * Angreifer erleidet je getragenem Silberteil einen Punkt Dornenschaden.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSilberSchlag(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        // Thorns damage is skipped because the handler itself deals thorns damage below; without
        // the check that damage would trigger this handler again.
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.THORNS)) return;
        // A silver-marked arrow hitting an unholy target gains the flat bonus and ends the
        // handler.
        if (event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow pfeil
                && pfeil.getData(ATT_SILBERN) && event.getEntity().getType().is(UNHEILIG)) {
            event.setAmount(event.getAmount() + SILBER_BONUS);
            return;
        }
        if (!(event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.LivingEntity angreifer)) return;
        // The weapon bonus is applied only when the value changes.
        float neu = silberSchaden(event.getAmount(), angreifer.getMainHandItem(), event.getEntity());
        if (neu != event.getAmount()) {
            event.setAmount(neu);
        }
        // An unholy attacker takes one thorn point per worn silver piece; with two pieces that is
        // 2 damage.
        if (angreifer.getType().is(UNHEILIG)) {
            int teile = silberTeile(event.getEntity());
            if (teile > 0) {
                angreifer.hurt(event.getEntity().damageSources().thorns(event.getEntity()), teile);
            }
        }
    }

    /** Eulen richten an Spinnen doppelten Schaden an. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onEulenJagd(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        // A spider hit directly by an owl takes double damage, so 3 becomes 6.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Spider)) return;
        if (!(event.getSource().getDirectEntity() instanceof com.norvifen.entity.EuleEntity)) return;
        event.setAmount(event.getAmount() * 2.0F);
    }

    /** Merkt sich Spinnen, die von einer Eule getroffen wurden. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSpinneGeschlagen(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Spider spinne)) return;
        if (!(event.getSource().getDirectEntity() instanceof com.norvifen.entity.EuleEntity)) return;
        // The id is stored so the next tick can clear the spider's target.
        GESCHLAGENE_SPINNEN.add(spinne.getUUID());
    }

    /** Eine von einer Eule getroffene Spinne vergisst ihr Ziel und ihren Angreifer. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSpinneVergisst(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Spider spinne)) return;
        // Set.remove returns whether the id was there, so the spider is reset only once per owl
        // hit.
        if (!GESCHLAGENE_SPINNEN.remove(spinne.getUUID())) return;
        spinne.setTarget(null);
        spinne.setLastHurtByMob(null);
    }

    /**
     * Das Verwesen: die Schwarzstahlklinge belegt das Ziel mit Wither, der Schwarzstahlharnisch den
     * Angreifer. Unheilige, Untote und Tote sind ausgenommen.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSchwarzstahl(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        // Thorns damage is skipped here as well, so the reflected hits do not apply Wither.
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.THORNS)) return;
        if (!(event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.LivingEntity angreifer)) return;
        // Both checks can fire on one hit: the blade withers the target, the harness withers the
        // attacker.
        if (angreifer.getMainHandItem().is(SCHWARZSTAHLKLINGE.get()) && faulbar(event.getEntity())) {
            verwese(event.getEntity());
        }
        if (faulbar(angreifer) && event.getEntity().getItemBySlot(
                net.minecraft.world.entity.EquipmentSlot.CHEST).is(SCHWARZSTAHLHARNISCH.get())) {
            verwese(angreifer);
        }
    }

    /**
     * Unholy types, undead types and dead entities are excluded.
     */
    private static boolean faulbar(net.minecraft.world.entity.LivingEntity wer) {
        return !wer.getType().is(UNHEILIG) && !wer.getType().is(
                net.minecraft.tags.EntityTypeTags.UNDEAD) && wer.isAlive();
    }

    /**
     * Each call replaces or refreshes Wither on the entity for SCHWARZSTAHL_DAUER ticks.
     */
    private static void verwese(net.minecraft.world.entity.LivingEntity wer) {
        wer.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.WITHER, SCHWARZSTAHL_DAUER, 0));
    }

    /**
     * Die Schutzpuppe fängt einen tödlichen Schlag ab.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onPuppenFangen(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Only server players can be saved, and cancelling the event stops the damage.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        if (event.getEntity().level().isClientSide) return;
        if (fangeSchlag(spieler, event.getSource(), event.getAmount())) {
            event.setCanceled(true);
        }
    }

    /**
     * Ein tödlicher Schlag wird abgefangen, wenn der Spieler eine Schutzpuppe trägt: er behält einen
     * Lebenspunkt, die Puppe zerbricht. Schaden, der die Unverwundbarkeit umgeht, zählt nicht.
     */
    public static boolean fangeSchlag(net.minecraft.server.level.ServerPlayer spieler,
                                      net.minecraft.world.damagesource.DamageSource quelle, float menge) {
        // A hit is lethal when the amount is at least the current health; with 6 health, a hit of
        // 6 or more is caught. Damage that bypasses invulnerability is never caught.
        if (menge < spieler.getHealth() || quelle.is(
                net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;

        var puppe = com.norvifen.item.PuppenWacht.finde(spieler, SCHUTZPUPPE.get());
        if (puppe == null) return false;

        // Sets health to 1, gives 40 ticks of invulnerability and 60 ticks of resistance at
        // amplifier 4, then breaks the doll.
        spieler.setHealth(1.0F);
        spieler.invulnerableTime = 40;
        spieler.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 4));
        puppe.zerbrich();

        ((net.minecraft.server.level.ServerLevel) spieler.level()).sendParticles(
                net.minecraft.core.particles.ParticleTypes.TOTEM_OF_UNDYING,
                spieler.getX(), spieler.getY() + 1.0, spieler.getZ(), 24, 0.4, 0.6, 0.4, 0.15);
        spieler.level().playSound(null, spieler.blockPosition(),
                net.minecraft.sounds.SoundEvents.TOTEM_USE, net.minecraft.sounds.SoundSource.PLAYERS,
                0.6F, 1.4F);
        fluestere(spieler, net.minecraft.network.chat.Component.translatable("fyr.puppe.gefangen"));
        return true;
    }

    /** Die Hexenherz-Chance: Grundchance (höher mit dem Hexendolch) plus 3 % je Plünderungsstufe. */
    public static float hexenherzChance(net.minecraft.world.item.ItemStack waffe, int pluenderung) {
        // The base is 15 % with the Hexendolch and 5 % otherwise, plus 3 % per looting level; the
        // Hexendolch with looting 3 gives 24 %.
        float grund = waffe.is(HEXENDOLCH.get()) ? 0.15F : 0.05F;
        return grund + 0.03F * pluenderung;
    }

    /**
     * Die Hexenherz-Chance mit Jagdglück: +2 % je leer ausgegangener Jagd, höchstens 90 %.
     */
    public static float hexenherzChanceMitJagd(net.minecraft.world.item.ItemStack waffe, int pluenderung, int leerAusgegangen) {
        // Adds 2 % per empty hunt and caps at 90 %: the dagger with looting 3 and 10 empty hunts
        // gives 44 %.
        return Math.min(0.9F, hexenherzChance(waffe, pluenderung) + 0.02F * leerAusgegangen);
    }

    /**
     * Ein von einem Spieler getöteter Dämon gibt eine Blutflasche dazu – aber nur, wenn der Jäger eine
     * leere Glasflasche in der Hand hält, die dabei verbraucht wird.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onDaemonBlut(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        // The demon must have been killed by a server player; the tag is checked first.
        if (!event.getEntity().getType().is(DAEMON)) return;
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer jaeger)) return;
        var daemon = event.getEntity();
        // Main hand is checked before the off hand, and only one bottle is used.
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            var glas = jaeger.getItemInHand(hand);
            if (glas.is(net.minecraft.world.item.Items.GLASS_BOTTLE)) {
                glas.shrink(1);
                event.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(daemon.level(),
                        daemon.getX(), daemon.getY() + 0.3, daemon.getZ(),
                        new net.minecraft.world.item.ItemStack(BLUTFLASCHE.get())));
                return;
            }
        }
    }

    /**
     * Das Hexenherz: fällt von einer vom Spieler getöteten Hexe, mit Chance nach Waffe, Plünderung und
     * Jagdglück. Der Zähler leerer Jagden wird bei einem Fund zurückgesetzt.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onHexeErschlagen(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        // Looting is read from the killer's main hand through the enchantment registry.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Witch hexe)) return;
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer jaeger)) return;
        var waffe = jaeger.getMainHandItem();
        var verzauberungen = jaeger.serverLevel().registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        int pluenderung = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(
                verzauberungen.getOrThrow(net.minecraft.world.item.enchantment.Enchantments.LOOTING), waffe);

        // The current empty-hunt count enters the chance and is then reset or raised by one.
        int leer = jaeger.getData(ATT_HERZ_JAGD);
        if (hexe.getRandom().nextFloat() < hexenherzChanceMitJagd(waffe, pluenderung, leer)) {
            event.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(hexe.level(),
                    hexe.getX(), hexe.getY() + 0.3, hexe.getZ(),
                    new net.minecraft.world.item.ItemStack(HEXENHERZ.get())));
            jaeger.setData(ATT_HERZ_JAGD, 0);
        } else {
            jaeger.setData(ATT_HERZ_JAGD, leer + 1);
        }
    }

    /** Koboldaugen-Effekt: erneuert den Schleierblick alle 40 Ticks. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onKoboldaugen(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Every 40 ticks the Koboldaugen effect is checked.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (p.tickCount % 40 == 0) halteAugenOffen(p);
    }

    /** Nur wer kein Spieler ist oder keine offenen Koboldaugen hat, braucht den Schleiersud. */
    public static boolean brauchtSchleiersud(LivingEntity trinker) {
        // Non-players always need the brew; players need it only without ATT_AUGEN.
        return !(trinker instanceof net.minecraft.server.level.ServerPlayer p) || !p.getData(ATT_AUGEN);
    }

    /** Gibt Spielern mit offenen Koboldaugen einen unbegrenzten Schleierblick, falls er fehlt. */
    public static void halteAugenOffen(net.minecraft.server.level.ServerPlayer p) {
        // Without ATT_AUGEN nothing happens.
        if (!p.getData(ATT_AUGEN)) return;
        net.minecraft.world.effect.MobEffectInstance aktuell = p.getEffect(SCHLEIERBLICK);
        // An existing infinite Schleierblick is left alone, so the effect is not re-added every 40
        // ticks.
        if (aktuell != null && aktuell.isInfiniteDuration()) return;
        // Duration -1 is infinite; ambient is true, with neither particles nor an icon.
        p.addEffect(new net.minecraft.world.effect.MobEffectInstance(SCHLEIERBLICK, -1, 0, true, false, false));
    }

    /** Im Steinkreis reicht ein Vertrauter dem Spieler den Steinkreisbrief, solange ihm das Wissen fehlt. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSteinkreis(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Every 40 ticks, only in server levels.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (p.tickCount % 40 != 0 || !(p.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (hatErreicht(p, "steinkreis_wissen")) return; // schon begriffen
        // If the letter is already in the inventory, no new one is given.
        if (p.getInventory().hasAnyMatching(st -> st.is(STEINKREISBRIEF.get()))) return; // Brief liegt schon bereit
        // Der erste Wink kommt von den Vertrauten selbst — ohne sie bleiben die Steine
        // stumm, gleichgültig wie nah der Kreis ist.
        com.norvifen.entity.KoboldEntity vertrauter = com.norvifen.entity.KoboldEntity.findePartner(level, p, 12.0);
        // Without a partner kobold within 12 blocks nothing happens.
        if (vertrauter == null) return;
        if (vertrauter.uebergibt()) return; // übergibt gerade schon etwas
        // Steht der Spieler im Steinkreis, erscheint der Steinkreisbrief.
        net.minecraft.world.level.levelgen.structure.Structure kreis =
                level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                        .get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "steinkreis"));
        // The structure is looked up in the registry and the player position must lie inside one
        // of its pieces.
        if (kreis != null && level.structureManager()
                .getStructureWithPieceAt(p.blockPosition(), kreis).isValid()) {
            // Only the first visit brings the whisper and the sound; the letter is offered on
            // every qualifying check.
            boolean erstesMal = !p.getData(ATT_STEINKREIS);
            p.setData(ATT_STEINKREIS, true);
            if (erstesMal) {
                // Beim ersten Mal hörbar und lesbar.
                fluestere(p, net.minecraft.network.chat.Component.translatable("fyr.steinkreis.wink"));
                level.playSound(null, p.blockPosition(), net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.8f);
            }
            // The letter is addressed to the player before the kobold hands it over.
            net.minecraft.world.item.ItemStack brief = new net.minecraft.world.item.ItemStack(STEINKREISBRIEF.get());
            com.norvifen.item.NotizItem.richteAn(brief, p); // an den Spieler gerichtet
            vertrauter.ueberreiche(brief, "fyr.steinkreis.brief_gereicht");
        }
    }

    /** Eine Made als Köder verkürzt die Wartezeit am Angelhaken. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onAngelhakenTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Every fifth tick of a server-side hook owned by a server player.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.projectile.FishingHook haken)) return;
        if (haken.level().isClientSide || haken.tickCount % 5 != 0) return;
        if (!(haken.getPlayerOwner() instanceof net.minecraft.server.level.ServerPlayer angler)) return;
        // Only when MadeKoeder.koedert returns true for the angler.
        if (!com.norvifen.item.MadeKoeder.koedert(angler)) return;
        // Verbraucht wird der Köder nur, wenn das Warten tatsächlich gekürzt wurde.
        if (com.norvifen.item.MadeKoeder.kuerzeWarten(haken))
            com.norvifen.item.MadeKoeder.verbrauche(angler);
    }

    /** Vergisst den Angelhaken, sobald er die Welt verlässt. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onAngelhakenFort(net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent event) {
        // Calls MadeKoeder.vergiss for each hook that leaves the level.
        if (event.getEntity() instanceof net.minecraft.world.entity.projectile.FishingHook haken)
            com.norvifen.item.MadeKoeder.vergiss(haken);
    }

    /**
     * Runs every server tick without a modulo, unlike the other timers.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        com.norvifen.entity.PaktSequenz.tickeAlle();
        com.norvifen.item.StundenglasItem.tickeAlle(event.getServer());
    }

    /** Lädt die Kessel- und Mörserrezepte beim Neuladen der Daten. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onAddReloadListeners(net.neoforged.neoforge.event.AddReloadListenerEvent event) {
        // Recipe data is reloaded with the server's data reload.
        event.addListener(new com.norvifen.kessel.KesselRezepte());
        event.addListener(new com.norvifen.moerser.MoerserRezepte());
    }

    /** Blanke Flamme (Lagerfeuer, normales Feuer) — aber nicht die Lava selbst. */
    private static boolean istFeuerOhneLava(net.minecraft.world.damagesource.DamageSource quelle) {
        // The fire damage tag also covers lava, so lava is excluded separately.
        return quelle.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)
                && !quelle.is(net.minecraft.world.damagesource.DamageTypes.LAVA);
    }

    /** Solange der Spieler gehetzt ist, kann nachts die Höllenbestie erscheinen. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onHoellenbestie(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Every 100 ticks in server levels.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (p.tickCount % 100 != 0 || !(p.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        long bis = p.getData(ATT_GEHETZT);
        if (bis <= 0) return;
        // When the deadline has passed, the hunt ends without a beast.
        if (level.getDayTime() > bis) { p.setData(ATT_GEHETZT, 0L); return; } // Frist abgelaufen
        if (level.isDay()) return; // nur nachts
        // 8 % chance per check at night; in 20 checks at night the chance of at least one beast is
        // about 81 %.
        if (level.random.nextFloat() > 0.08f) return;
        // The hunt ends before spawning, so it is used up even if no place is found.
        p.setData(ATT_GEHETZT, 0L);
        hetzeBestie(level, p);
    }

    /**
     * Tries up to 12 random spots and spawns at the first free one.
     */
    public static void hetzeBestie(net.minecraft.server.level.ServerLevel level,
                                    net.minecraft.server.level.ServerPlayer p) {
        for (int versuche = 0; versuche < 12; versuche++) {
            double winkel = level.random.nextDouble() * Math.PI * 2;
            // The distance is 8 to 14 blocks in a random direction.
            double weite = 8 + level.random.nextDouble() * 6;
            BlockPos ort = BlockPos.containing(p.getX() + Math.cos(winkel) * weite, p.getY(),
                    p.getZ() + Math.sin(winkel) * weite);
            // Places the spot on the top surface, ignoring leaves.
            ort = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ort);
            // The beast's bounding box must fit without collision at that spot.
            if (!level.noCollision(GLUTMAUL.get().getSpawnAABB(ort.getX() + 0.5, ort.getY(), ort.getZ() + 0.5)))
                continue;
            GlutmaulEntity hund = GLUTMAUL.get().create(level);
            if (hund == null) return;
            hund.moveTo(ort.getX() + 0.5, ort.getY(), ort.getZ() + 0.5, level.random.nextFloat() * 360, 0);
            level.addFreshEntity(hund);
            // The target is set after the entity is added to the level.
            hund.setTarget(p);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                    hund.getX(), hund.getY() + 0.5, hund.getZ(), 20, 0.3, 0.4, 0.3, 0.02);
            fluestere(p, net.minecraft.network.chat.Component.translatable("fyr.wanderer.bestie"));
            return;
        }
    }

    /** Hetzt die Höllenbestie für einen Tag auf den Spieler. */
    public static void hetze(net.minecraft.server.level.ServerPlayer p) {
        // Sets the deadline to one full day from now.
        if (p.level() instanceof net.minecraft.server.level.ServerLevel level)
            p.setData(ATT_GEHETZT, level.getDayTime() + 24000L);
    }

    /** Zählt Tötungen durch Spieler für die Prüfung. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onPruefungszaehlung(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        // Only server deaths caused by a server player are counted.
        if (event.getEntity().level().isClientSide) return;
        if (event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)
            com.norvifen.daemonologie.Pruefung.zaehle(spieler, event.getEntity());
    }

    /** Wurzelstand: kein Rückstoß. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onRueckstoss(net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
        // Wurzelstand cancels every knockback.
        if (event.getEntity().hasEffect(WURZELSTAND)) event.setCanceled(true);
    }

    /** Bleischritt: im Wasser sinkt man wie ein Senklot. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onBleischritt(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        // Only living entities with the effect, in water and not on the ground.
        if (!(event.getEntity() instanceof LivingEntity e) || e.level().isClientSide) return;
        if (!e.hasEffect(BLEISCHRITT) || !e.isInWater() || e.onGround()) return;
        var v = e.getDeltaMovement();
        // The vertical speed is the smaller of v.y - 0.04 and -0.04: 0.1 becomes -0.04, -0.2
        // becomes -0.24.
        e.setDeltaMovement(v.x, Math.min(v.y - BLEI_SOG, -BLEI_SOG), v.z);
        // Marks the movement change so clients receive the new velocity.
        e.hurtMarked = true;
    }

    /** Brandschutz hält Feuer außer Lava ab, Eisenhaut mindert den Schaden auf 70 %. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onEingehenderSchaden(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        // Brandschutz cancels fire damage other than lava and stops there, so Eisenhaut does not
        // apply to it.
        if (event.getEntity().hasEffect(BRANDSCHUTZ) && istFeuerOhneLava(event.getSource())) {
            event.setCanceled(true);
            return;
        }
        if (event.getEntity().hasEffect(EISENHAUT)) event.setAmount(event.getAmount() * 0.7f);
    }

    /** Nach dem Schlaf: Wunschbrunnen, Tauschschalen in der Nähe und Träume am Räucherständer. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onAufwachen(net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent event) {
        // Only server players.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)
                || p.level().isClientSide) return;
        long stunde = p.level().getDayTime() % 24000L;
        // Sleeping only counts when waking before day time 12542.
        if (stunde >= 12542) return; // nur beim Aufwachen am Tag
        BlockPos mitte = p.blockPosition();
        com.norvifen.brauch.Wunschbrunnen.beimAufwachen(p);
        if (p.level() instanceof net.minecraft.server.level.ServerLevel hier) {
            // The box is 81 by 17 by 81 blocks, about 111,500 positions, checked block by block.
            for (BlockPos pos : BlockPos.betweenClosed(
                    mitte.offset(-40, -8, -40), mitte.offset(40, 8, 40))) {
                if (!hier.getBlockState(pos).is(TAUSCHSCHALE.get())) continue;
                // betweenClosed reuses one mutable position, so immutable is needed before storing
                // it.
                if (hier.getBlockEntity(pos) instanceof com.norvifen.block.entity.TauschschaleBlockEntity schale)
                    schale.tauscheNachSchlaf(hier, pos.immutable());
            }
        }
        // Only the first Raeucherstaender whose traeumtHier is true within 8 blocks causes a
        // dream.
        int radius = 8;
        for (BlockPos pos : BlockPos.betweenClosed(mitte.offset(-radius, -3, -radius), mitte.offset(radius, 3, radius))) {
            if (p.level().getBlockEntity(pos)
                    instanceof com.norvifen.block.entity.RaeucherstaenderBlockEntity be && be.traeumtHier()) {
                com.norvifen.traum.Traeume.traeume(p);
                return;
            }
        }
    }

    /** Linksklick auf einen gefüllten Mörser leert ihn, statt ihn abzubauen. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onLinksklick(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock event) {
        // Only clicks on the mortar matter.
        if (!event.getLevel().getBlockState(event.getPos()).is(MOERSER.get())) return;
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level
                && level.getBlockEntity(event.getPos()) instanceof com.norvifen.block.entity.MoerserBlockEntity be) {
            // On the server the mortar is emptied; cancelling stops the break only when something
            // was emptied.
            if (be.leereAlles(level, event.getPos())) event.setCanceled(true);
        } else if (event.getLevel().isClientSide
                && event.getLevel().getBlockEntity(event.getPos()) instanceof com.norvifen.block.entity.MoerserBlockEntity be
                && (!be.getInhalt().isEmpty() || be.hatFertigeSalbe())) {
            // clientseitig schon abbrechen, sonst beginnt der Block vor dem Leeren zu zerbrechen
            event.setCanceled(true);
        }
    }

    /** Werkstatt: Mörser und Hexenkübel nahe beieinander schalten die Errungenschaft frei. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onBlockPlatziert(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
        // Only server players placing a mortar or a witch's bucket.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (!event.getPlacedBlock().is(FyrMod.MOERSER.get())
                && !event.getPlacedBlock().is(FyrMod.HEXENKUEBEL.get())) return;
        net.minecraft.advancements.AdvancementHolder zunft = p.server.getAdvancements()
                .get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "werkstatt"));
        // Skipped once werkstatt is done.
        if (zunft != null && p.getAdvancements().getOrStartProgress(zunft).isDone()) return;
        BlockPos pos = event.getPos();
        boolean kessel = false, moerser = false;
        // Searches 25 by 13 by 25 blocks; the placed block sets one flag, so only the other must
        // be found.
        for (BlockPos p2 : BlockPos.betweenClosed(pos.offset(-12, -6, -12), pos.offset(12, 6, 12))) {
            net.minecraft.world.level.block.state.BlockState zustand = event.getLevel().getBlockState(p2);
            kessel |= zustand.is(FyrMod.HEXENKUEBEL.get());
            moerser |= zustand.is(FyrMod.MOERSER.get());
            if (kessel && moerser) { schalteFrei(p, "werkstatt"); return; }
        }
    }

    /**
     * A village here means a meeting-point POI within 64 blocks.
     */
    private static boolean imDorf(net.minecraft.server.level.ServerLevel level, BlockPos ort) {
        return level.getPoiManager().getInRange(h -> h.is(net.minecraft.world.entity.ai.village.poi.PoiTypes.MEETING),
                ort, 64, net.minecraft.world.entity.ai.village.poi.PoiManager.Occupancy.ANY).findAny().isPresent();
    }

    /**
     * Ein erwachsener Dorfbewohner im Dorf wird durch einen Seher ersetzt,
     * solange im Umkreis von 64 Blöcken noch kein Seher ist.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSeherErscheint(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Server only.
        if (event.getLevel().isClientSide) return;
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.npc.Villager v)) return;
        // Only exact Villager instances, not subclasses.
        if (v.getClass() != net.minecraft.world.entity.npc.Villager.class) return; // keine Unterklassen
        if (v.isBaby()) return;
        if (!imDorf(level, v.blockPosition())) return;
        // A Seher within the inflated box stops the replacement.
        if (!level.getEntitiesOfClass(com.norvifen.entity.SeherEntity.class,
                v.getBoundingBox().inflate(SEHER_WEITE)).isEmpty()) return; // einer genügt
        event.setCanceled(true);
        // The server runs the task on its main thread after the join has finished.
        level.getServer().tell(new net.minecraft.server.TickTask(level.getServer().getTickCount(), () -> { // den Seher erst später hinzufügen, nicht mitten im Beitreten
            com.norvifen.entity.SeherEntity s = SEHER.get().create(level);
            if (s == null) return;
            s.moveTo(v.getX(), v.getY(), v.getZ(), v.getYRot(), v.getXRot());
            // The new Seher keeps the villager's data and position.
            s.setVillagerData(v.getVillagerData());
            level.addFreshEntity(s);
        }));
    }

    /** Die Kapitel schalten sich frei, sobald ihr Gegenstand aufgehoben wird oder im Inventar liegt. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onKapitelOeffner(net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Post event) {
        // Uses the stack as it was picked up.
        if (event.getPlayer() instanceof net.minecraft.server.level.ServerPlayer p)
            pruefeKapitel(p, event.getOriginalStack());
    }

    @net.neoforged.bus.api.SubscribeEvent
    public void onInventarKapitel(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Every 40 ticks the main inventory is checked.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (p.tickCount % 40 != 0) return; // alle 40 Ticks
        for (var stapel : p.getInventory().items) pruefeKapitel(p, stapel);
    }

    /** Prüft jede Sekunde die Krypta-Wacht für den Spieler. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onKryptaWacht(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // Every 20 ticks KryptaWacht.pruefe runs.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler && spieler.tickCount % 20 == 0) {
            com.norvifen.nekromantie.KryptaWacht.pruefe(spieler);
        }
    }

    /** Zählt eine laufende Siegel-Szene je Tick herunter. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSiegelSzene(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // The value passed to szeneTick is the one before decrement, so a scene of 3 ticks calls
        // it with 3, 2 and 1.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        int rest = spieler.getData(ATT_SIEGEL_SZENE);
        if (rest <= 0) return;
        spieler.setData(ATT_SIEGEL_SZENE, rest - 1);
        com.norvifen.nekromantie.Siegel.szeneTick(spieler, rest);
    }

    /** Schaltet Handbuch-Kapitel für hergestellte Gegenstände frei. */
    public static void pruefeKapitel(net.minecraft.server.level.ServerPlayer spieler,
                                     net.minecraft.world.item.ItemStack stack) {
        // Checks are in order; a stack matches only one branch.
        if (stack.isEmpty()) return;
        if (stack.is(TALG.get())) {
            schalteFrei(spieler, "talg_gemacht");
        } else if (istGetrocknet(stack.getItem())) {
            schalteFrei(spieler, "kraut_getrocknet");
        } else if (stack.is(METARIS_MORPHIS.get())) {
            schalteFrei(spieler, "morphis_gemacht");
        } else if (stack.is(SCHUTZPUPPE.get()) || stack.is(ZEHRPUPPE.get())) {
            schalteFrei(spieler, "puppe_genaeht");
        }
    }

    /**
     * The set is built once from the item registry; later renamed paths would need a restart.
     */
    private static boolean istGetrocknet(net.minecraft.world.item.Item was) {
        if (getrocknet == null) {
            getrocknet = new java.util.HashSet<>();
            for (java.util.Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item>,
                                     net.minecraft.world.item.Item> e : BuiltInRegistries.ITEM.entrySet()) {
                net.minecraft.resources.ResourceLocation ort = e.getKey().location();
                if (ort.getNamespace().equals("fyr") && ort.getPath().startsWith("getrocknete")) {
                    getrocknet.add(e.getValue());
                }
            }
        }
        return getrocknet.contains(was);
    }

    /** Ein getrunkener Sud schaltet das passende Kapitel frei. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSudGetrunken(net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Finish event) {
        // Any fyr item whose path ends in "sud" unlocks sud_getrunken.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        net.minecraft.resources.ResourceLocation ort = BuiltInRegistries.ITEM.getKey(event.getItem().getItem());
        if (ort.getNamespace().equals("fyr") && ort.getPath().endsWith("sud")) {
            schalteFrei(spieler, "sud_getrunken");
        }
    }

    // Neue Spinnen meiden Spieler mit Spinnenscheu und Eulen.
    @net.neoforged.bus.api.SubscribeEvent
    public void onSpinneErscheint(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Goals are not saved, so they are added each time a spider joins the level.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof net.minecraft.world.entity.monster.Spider spinne)) return;
        // Spieler mit aktiver Spinnenscheu werden gemieden
        spinne.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.AvoidEntityGoal<>(
            spinne, net.minecraft.world.entity.player.Player.class, 8f, 1.2, 1.5,
            p -> p instanceof net.minecraft.world.entity.LivingEntity l && l.hasEffect(SPINNENSCHEU)));
        // Eulen werden immer gemieden
        spinne.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.AvoidEntityGoal<>(
            spinne, com.norvifen.entity.EuleEntity.class, 6f, 1.0, 1.2));
    }

    /** Ob das Wesen zuletzt vom Gesalbten verletzt wurde. */
    private static boolean wehrtSich(net.minecraft.world.entity.LivingEntity wesen, net.minecraft.world.entity.LivingEntity gesalbt) {
        // True when the creature was last hurt by that player.
        return wesen.getLastHurtByMob() == gesalbt;
    }

    /** Totengeruch, Spinnenscheu und der Segenskreis verhindern, dass ein Ziel gesetzt wird. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onZielWechsel(net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent event) {
        // Undead do not target a player with Totengeruch unless that player hurt them last.
        if (event.getNewAboutToBeSetTarget() instanceof net.minecraft.world.entity.player.Player spieler
                && spieler.hasEffect(TOTENGERUCH)
                && event.getEntity().getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD)
                && !wehrtSich(event.getEntity(), spieler)) {
            event.setCanceled(true);
            return;
        }
        // Gesalbte bleiben der Spinne verborgen, solange sie sie nicht verletzen
        if (!event.isCanceled() && event.getEntity() instanceof net.minecraft.world.entity.monster.Spider
                && event.getNewAboutToBeSetTarget() instanceof net.minecraft.world.entity.player.Player gesalbt
                && gesalbt.hasEffect(SPINNENSCHEU)
                && !wehrtSich(event.getEntity(), gesalbt)) {
            event.setCanceled(true);
            return;
        }
        // Untote nehmen kein Ziel, wenn das Ziel oder sie selbst im Segenskreis stehen.
        if (!event.isCanceled() && event.getNewAboutToBeSetTarget() != null
                && event.getEntity().getType().is(net.minecraft.tags.EntityTypeTags.UNDEAD)) {
            net.minecraft.world.level.Level w = event.getEntity().level();
            // Either the target or the creature standing in the blessing circle cancels the
            // target.
            if (RaeucherstaenderBlockEntity.istImSegenskreis(w, event.getNewAboutToBeSetTarget().position())
                    || RaeucherstaenderBlockEntity.istImSegenskreis(w, event.getEntity().position())) {
                event.setCanceled(true);
            }
        }
    }

    /** Schleierblick beginnt: Klang abspielen und Kapitel freischalten. */
    @SubscribeEvent
    public void onEffektHinzugefuegt(MobEffectEvent.Added event) {
        // Only for Schleierblick and only on the server.
        if (event.getEffectInstance().getEffect().value() == SCHLEIERBLICK.get()
                && !event.getEntity().level().isClientSide) {
            event.getEntity().level().playSound(null, event.getEntity().blockPosition(), SCHLEIER_BEGINN.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
            if (event.getEntity() instanceof ServerPlayer spieler) {
                schalteFrei(spieler, "schleierblick");
            }
        }
    }

    /** Schleierblick endet: Klang abspielen. */
    @SubscribeEvent
    public void onEffektAbgelaufen(MobEffectEvent.Expired event) {
        // The instance may be null; the check avoids that case.
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().value() == SCHLEIERBLICK.get()
                && !event.getEntity().level().isClientSide) {
            event.getEntity().level().playSound(null, event.getEntity().blockPosition(), SCHLEIER_ENDE.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    /**
     * Static methods of this class receive mod-bus events.
     */
    @EventBusSubscriber(modid = "fyr", bus = EventBusSubscriber.Bus.MOD)
    public static class ModBusEvents {
        @SubscribeEvent
        static void onEntityAttributes(EntityAttributeCreationEvent event) {
            // Every custom living type must get attributes here before it can spawn.
            event.put(LEHMGOLEM.get(), GolemEntity.eigenschaften().build());
            event.put(STROHGOLEM.get(), GolemEntity.eigenschaften().build());
            event.put(KISTENGOLEM.get(), GolemEntity.eigenschaften().build());
            event.put(ERZMAMPFER.get(), GolemEntity.eigenschaften().build());
            event.put(BESCHUETZER.get(), BeschuetzerEntity.eigenschaften().build());

            // Nekromantie und Trugbilder
            event.put(SKELETTDIENER.get(), SkelettdienerEntity.eigenschaften().build());
            event.put(ZOMBIEDIENER.get(), com.norvifen.nekromantie.ZombiedienerEntity.eigenschaften().build());
            event.put(WITHERDIENER.get(), com.norvifen.nekromantie.WitherdienerEntity.eigenschaften().build());
            event.put(NACHHALL.get(), com.norvifen.nekromantie.NachhallEntity.eigenschaften().build());
            event.put(ABBILD.get(), com.norvifen.daemonologie.AbbildEntity.eigenschaften().build());
            event.put(TRUGBILD.get(), com.norvifen.daemonologie.TrugbildEntity.eigenschaften().build());
            event.put(TRUGCREEPER.get(), com.norvifen.daemonologie.TrugcreeperEntity.eigenschaften().build());
            event.put(DORNMAUL.get(), DornmaulEntity.eigenschaften().build());
            event.put(GRABWAECHTER.get(), GrabwaechterEntity.eigenschaften().build());

            // Dämonologie
            event.put(VHAROK.get(), VharokEntity.eigenschaften().build());
            event.put(GLUTMAUL.get(), GlutmaulEntity.eigenschaften().build());
            event.put(VELISRA.get(), VelisraEntity.eigenschaften().build());
            event.put(WANDERER.get(), WandererEntity.eigenschaften().build());
            event.put(MORVATH.get(), MorvathEntity.eigenschaften().build());
            // Kultisten und Seher nutzen die Werte der Dorfbewohner
            event.put(KULTIST.get(), net.minecraft.world.entity.npc.Villager.createAttributes().build());
            event.put(SEHER.get(), net.minecraft.world.entity.npc.Villager.createAttributes().build());
            event.put(CREEPLING_WESEN.get(), com.norvifen.daemonologie.CreeplingEntity.eigenschaften().build());
            event.put(KLON.get(), com.norvifen.daemonologie.KlonEntity.eigenschaften().build());
            event.put(KOBOLD.get(), KoboldEntity.createAttributes().build());
            event.put(FAE.get(), com.norvifen.entity.FaeEntity.createAttributes().build());
            event.put(RABE.get(), RabeEntity.createAttributes().build());
            event.put(EULE.get(), EuleEntity.createAttributes().build());
            event.put(HEXENJAEGER.get(), HexenjaegerEntity.createAttributes().build());
            event.put(BESEN_WESEN.get(), BesenEntity.createAttributes().build());
        }
        // Alte Item-Namen werden auf die neuen umgeleitet.
        @net.neoforged.bus.api.SubscribeEvent
        static void onRegistries(net.neoforged.neoforge.registries.ModifyRegistriesEvent event) {
            // The cast reaches addAlias on the item registry.
            net.neoforged.neoforge.registries.BaseMappedRegistry<net.minecraft.world.item.Item> items =
                (net.neoforged.neoforge.registries.BaseMappedRegistry<net.minecraft.world.item.Item>)
                    (net.minecraft.core.Registry<net.minecraft.world.item.Item>) BuiltInRegistries.ITEM;
            items.addAlias(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "wolfswurzbluete"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "eisenhutbluete"));
            items.addAlias(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "wolfswurzsamen"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "eisenhutsamen"));
        }

        @SubscribeEvent
        static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
            // REPLACE overrides any existing spawn rules for these types.
            event.register(RABE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Animal::checkAnimalSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
            event.register(EULE.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Animal::checkAnimalSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
            // Glutmaul erscheint nicht auf friedlich.
            event.register(GLUTMAUL.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (art, welt, grund, ort, zufall) -> welt.getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL
                    && Mob.checkMobSpawnRules(art, welt, grund, ort, zufall),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        }

        @SubscribeEvent
        static void onPakete(RegisterPayloadHandlersEvent event) {
            // Protokollversion "1"
            final PayloadRegistrar registrar = event.registrar("1");
            // Fortschritt — direkt, ohne enqueueWork
            registrar.playToClient(FortschrittPayload.TYPE, FortschrittPayload.CODEC,
                    (payload, context) -> FortschrittClient.uebernimm(payload));
            // Handled without enqueueWork, like the Fortschritt payload.
            registrar.playToServer(GelesenPayload.TYPE, GelesenPayload.CODEC,
                    (payload, context) -> {
                        // Only server players can mark pages as read.
                        final Player ausloeser = context.player();
                        if (ausloeser instanceof ServerPlayer spieler) {
                            Fortschritt.markiereGelesen(spieler,
                                    payload.buch(), payload.kapitel(), payload.seite());
                        }
                    });
            // Toast
            registrar.playToClient(ToastPaket.TYP, ToastPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> ToastEmpfang.zeige(paket)));
            // Lehrmeister — Gespraech oeffnen und Wahl der Lehre
            registrar.playToClient(LehrgespraechPaket.TYP, LehrgespraechPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() ->
                            DaemonengespraechEmpfang.oeffne(paket)));
            // Runs on the main thread through enqueueWork.
            registrar.playToServer(LehrwahlPaket.TYP, LehrwahlPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer sp) {
                            // The entity id must resolve to a Lehrmeister in the player's level.
                            final Entity gefunden = sp.level().getEntity(paket.wesen());
                            if (gefunden instanceof Lehrmeister wer) {
                                wer.nimmWahl(sp, paket.lehre());
                            }
                        }
                    }));
            // Ritualruestung — Fehlertext wird dem Spieler zugefluestert
            registrar.playToServer(RitualruestungPaket.TYP, RitualruestungPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler) {
                            // A non-null result is a translation key whispered to the player.
                            final String fehler = Ritualruestung.stelle(spieler, paket.ritual());
                            if (fehler != null) {
                                fluestere(spieler, Component.translatable(fehler));
                            }
                        }
                    }));
            // Stundenglas — nur mit dem Stundenglas in der Haupthand
            registrar.playToServer(StundenglasPaket.TYP, StundenglasPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        // The hourglass must be in the main hand, and the player needs permission
                        // level 2 or creative mode.
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler
                                && spieler.getMainHandItem().is(STUNDENGLAS.get())) {
                            // Nur mit Operatorrechten oder im Kreativmodus
                            if (!spieler.hasPermissions(2) && !spieler.isCreative()) {
                                spieler.displayClientMessage(
                                        Component.translatable("fyr.stundenglas.verwehrt"), true);
                                return;
                            }
                            // floorMod keeps the index in range: a target of -1 gives 3, which is
                            // 12500 and the "abend" key.
                            StundenglasItem.spuleZu(spieler,
                                    ZIELZEITEN[Math.floorMod(paket.ziel(), ZIELZEITEN.length)],
                                    ZIELTEXTE[Math.floorMod(paket.ziel(), ZIELTEXTE.length)]);
                        }
                    }));
            // Briefe — Versiegeln am Brieftisch, Lesen fertig
            registrar.playToServer(BriefPaket.TYP, BriefPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        // Only works while the writing-desk menu is open.
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer schreiber
                                && schreiber.containerMenu instanceof BrieftischMenu pult) {
                            pult.versiegle(schreiber, paket.text());
                        }
                    }));
            // Only while a letter menu is open.
            registrar.playToServer(BriefFertigPaket.TYP, BriefFertigPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer leser
                                && leser.containerMenu instanceof BriefMenu brief) {
                            brief.fertig(leser);
                        }
                    }));
            // Poststation
            registrar.playToServer(PostPaket.TYP, PostPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        // Only while the post-station menu is open.
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer wer
                                && wer.containerMenu instanceof PoststationMenu station) {
                            station.bearbeite(wer, paket);
                        }
                    }));
            // Sent to the client to update the post-station screen.
            registrar.playToClient(PostStandPaket.TYP, PostStandPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> PoststationScreen.empfange(paket.stand())));
            // Raben auf ein Ziel hetzen — nur beim Schleichen
            registrar.playToServer(HetzPaket.TYP, HetzPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        // Sneaking is checked again on the server.
                        if (ausloeser instanceof ServerPlayer hexe && hexe.isShiftKeyDown()) {
                            final Entity gefunden = hexe.level().getEntity(paket.ziel());
                            if (gefunden instanceof LivingEntity ziel) {
                                RabeEntity.hetzAuf(hexe, ziel);
                            }
                        }
                    }));
            // Koboldkreide — Zeichen vom Rad waehlen
            registrar.playToServer(ZeichenPaket.TYP, ZeichenPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        // Chosen sign from the wheel.
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler) {
                            KoboldkreideItem.waehleVomRad(spieler, paket.zeichen());
                        }
                    }));
            // Koboldaugen und Orbflug
            registrar.playToClient(AugenPaket.TYP, AugenPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> Koboldaugen.empfange(paket, kontext)));
            // The client receives Orbflug data.
            registrar.playToClient(OrbFlugPaket.TYP, OrbFlugPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> OrbFlug.empfange(paket, kontext)));
            // Fae
            registrar.playToClient(FaeOeffnenPaket.TYP, FaeOeffnenPaket.CODEC, (paket, kontext) ->
                    kontext.enqueueWork(() -> FaeEmpfang.oeffne(paket)));
            // Only the player's own Fae within 16 blocks (256 squared) is handled.
            registrar.playToServer(FaePaket.TYP, FaePaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler
                                && spieler.level().getEntity(paket.fae()) instanceof FaeEntity fae) {
                            // Nur die eigene Fae, hoechstens 16 Bloecke entfernt
                            if (!fae.gehoertZu(spieler)
                                    || fae.distanceToSqr(spieler) > 16.0 * 16.0) {
                                return;
                            }
                            // Listening starts the lesson; refusing whispers and dismisses the
                            // Fae.
                            if (paket.zuhoeren()) {
                                fae.unterrichte(spieler);
                            } else {
                                // Abgelehnt — die Fae verabschiedet sich
                                fluestere(spieler, Component.translatable("fyr.fae.abgelehnt"));
                                fae.verabschiede();
                            }
                        }
                    }));
            // Gespraeche mit den Abbildern
            registrar.playToClient(GespraechOeffnenPaket.TYP, GespraechOeffnenPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> GespraechEmpfang.zeige(paket)));
            // Only answers for an AbbildEntity are passed on.
            registrar.playToServer(GespraechAntwortPaket.TYP, GespraechAntwortPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> {
                        final Player ausloeser = kontext.player();
                        if (ausloeser instanceof ServerPlayer spieler
                                && spieler.level().getEntity(paket.wesen()) instanceof AbbildEntity abbild) {
                            Gespraeche.antworte(spieler, abbild, paket.zug(), paket.antwort());
                        }
                    }));
            // The client shows whispers through FluesternEmpfang.
            registrar.playToClient(FluesternPaket.TYP, FluesternPaket.CODEC,
                    (paket, kontext) -> kontext.enqueueWork(() -> FluesternEmpfang.zeige(paket)));
        }
    }

}
