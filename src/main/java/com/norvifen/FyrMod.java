package com.norvifen;
import com.norvifen.daemonologie.AbbildEntity;
import com.norvifen.daemonologie.CreeplingEntity;
import com.norvifen.daemonologie.DornmaulEntity;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.daemonologie.KlonEntity;
import com.norvifen.daemonologie.KultistEntity;
import com.norvifen.daemonologie.MorvathEntity;
import com.norvifen.daemonologie.SpiegelflugEntity;
import com.norvifen.daemonologie.TrugbildEntity;
import com.norvifen.daemonologie.TrugcreeperEntity;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.daemonologie.VharokEntity;
import com.norvifen.daemonologie.WandererEntity;
import com.norvifen.entity.BeschuetzerEntity;
import com.norvifen.entity.BesenEntity;
import com.norvifen.entity.ErzmampferEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.GeistEntity;
import com.norvifen.entity.GeistwurfEntity;
import com.norvifen.entity.HerzsteinEntity;
import com.norvifen.entity.HexenjaegerEntity;
import com.norvifen.entity.KistengolemEntity;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.entity.LehmgolemEntity;
import com.norvifen.entity.PuppenwurfEntity;
import com.norvifen.entity.RabeEntity;
import com.norvifen.entity.SchleierscherbeEntity;
import com.norvifen.entity.SeherEntity;
import com.norvifen.entity.StrohgolemEntity;
import com.norvifen.nekromantie.GrabwaechterEntity;
import com.norvifen.nekromantie.NachhallEntity;
import com.norvifen.nekromantie.SkelettdienerEntity;
import com.norvifen.nekromantie.WitherdienerEntity;
import com.norvifen.nekromantie.ZombiedienerEntity;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.slf4j.Logger;

/**
 * The annotation value must equal the mod id in the mod's metadata, or the loader will not
 * construct this class.
 */
@Mod(FyrMod.MODID)
public class FyrMod {

    /**
     * This is the namespace of every id registered in this class, for example "fyr:kobold".
     */
    public static final String MODID = "fyr";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A DeferredRegister only collects suppliers. They run when the matching registry event fires,
     * and calling get() on a holder before then throws.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MODID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);

    /**
     * sized(width, height) sets the hitbox in blocks. Where clientTrackingRange or updateInterval
     * is not called, the builder defaults apply: 5 chunks and every 3 ticks. CREATURE counts this
     * type toward the passive-mob spawn cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KoboldEntity>> KOBOLD = ENTITIES.register("kobold", () ->
            EntityType.Builder.of(KoboldEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.15F)
                    .build("kobold"));

    /**
     * Tracking range is given in chunks: 8 chunks means clients receive this entity up to 128
     * blocks away.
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
     * MONSTER counts this type toward the hostile spawn cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HexenjaegerEntity>> HEXENJAEGER = ENTITIES.register("hexenjaeger", () ->
            EntityType.Builder.of(HexenjaegerEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(8)
                    .build("hexenjaeger"));

    /**
     * fireImmune stops fire and lava damage and keeps the entity from being shown burning.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> FAE = ENTITIES.register("fae", () ->
            EntityType.Builder.of(FaeEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.6F)
                    .fireImmune()
                    .build("fae"));

    /**
     * MISC counts toward no natural spawn cap. The range of 4 chunks is 64 blocks, and position is
     * synced every 10 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SchleierscherbeEntity>> SCHLEIERSCHERBE =
            ENTITIES.register("schleierscherbe", () ->
                    EntityType.Builder.of(SchleierscherbeEntity::new, MobCategory.MISC)
                            .sized(0.3F, 0.3F)
                            .clientTrackingRange(4)
                            .updateInterval(10)
                            .build("schleierscherbe"));

    /**
     * Syncing every 20 ticks is the slowest rate among the small MISC types here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PuppenwurfEntity>> PUPPENWURF =
            ENTITIES.register("puppenwurf", () ->
                    EntityType.Builder.of(PuppenwurfEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(6)
                            .updateInterval(20)
                            .fireImmune()
                            .build("puppenwurf"));

    /**
     * This type has the default 3-tick sync, but it is set explicitly.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GeistEntity>> GEIST =
            ENTITIES.register("geist", () ->
                    EntityType.Builder.of(GeistEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(8)
                            .updateInterval(3)
                            .fireImmune()
                            .build("geist"));

    public static final DeferredHolder<EntityType<?>, EntityType<GeistwurfEntity>> GEISTWURF =
            ENTITIES.register("geistwurf", () ->
                    EntityType.Builder.of(GeistwurfEntity::new, MobCategory.MISC)
                            .sized(0.3F, 0.3F)
                            .clientTrackingRange(4)
                            .updateInterval(10)
                            .build("geistwurf"));

    /**
     * The field is BESEN_WESEN and the registry id is "besen". Only the id string is saved.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BesenEntity>> BESEN_WESEN =
            ENTITIES.register("besen", () ->
                    EntityType.Builder.of(BesenEntity::new, MobCategory.MISC)
                            .sized(1.0F, 0.5F)
                            .clientTrackingRange(10)
                            .build("besen"));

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

    public static final DeferredHolder<EntityType<?>, EntityType<BeschuetzerEntity>> BESCHUETZER =
            ENTITIES.register("beschuetzer", () ->
                    EntityType.Builder.of(BeschuetzerEntity::new, MobCategory.MISC)
                            .sized(1.2F, 2.5F)
                            .clientTrackingRange(10)
                            .build("beschuetzer"));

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

    /**
     * Of the three servant types, only this one is fire immune.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WitherdienerEntity>> WITHERDIENER =
            ENTITIES.register("witherdiener", () ->
                    EntityType.Builder.of(WitherdienerEntity::new, MobCategory.MISC)
                            .sized(0.7F, 2.4F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("witherdiener"));

    public static final DeferredHolder<EntityType<?>, EntityType<NachhallEntity>> NACHHALL =
            ENTITIES.register("nachhall", () ->
                    EntityType.Builder.of(NachhallEntity::new, MobCategory.MONSTER)
                            .sized(0.9F, 2.1F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("nachhall"));

    public static final DeferredHolder<EntityType<?>, EntityType<AbbildEntity>> ABBILD =
            ENTITIES.register("abbild", () ->
                    EntityType.Builder.of(AbbildEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(10)
                            .build("abbild"));

    public static final DeferredHolder<EntityType<?>, EntityType<VharokEntity>> VHAROK =
            ENTITIES.register("vharok", () ->
                    EntityType.Builder.of(VharokEntity::new, MobCategory.MONSTER)
                            .sized(1.4F, 3.1F)
                            .fireImmune()
                            .clientTrackingRange(10)
                            .build("vharok"));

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

    public static final DeferredHolder<EntityType<?>, EntityType<KultistEntity>> KULTIST =
            ENTITIES.register("kultist", () ->
                    EntityType.Builder.of(KultistEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("kultist"));

    public static final DeferredHolder<EntityType<?>, EntityType<SeherEntity>> SEHER =
            ENTITIES.register("seher", () ->
                    EntityType.Builder.of(SeherEntity::new, MobCategory.MISC)
                            .sized(0.6F, 1.95F)
                            .clientTrackingRange(10)
                            .build("seher"));

    /**
     * This is the largest hitbox here at 2 x 3.5 blocks, and the widest tracking range at 12
     * chunks, which is 192 blocks.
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
     * The field is CREEPLING_WESEN and the registry id is "creepling".
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CreeplingEntity>> CREEPLING_WESEN =
            ENTITIES.register("creepling", () ->
                    EntityType.Builder.of(CreeplingEntity::new, MobCategory.MONSTER)
                            .sized(0.4F, 0.6F)
                            .clientTrackingRange(10)
                            .build("creepling"));

    /**
     * Size, category and every other setting come from bauer(). The string passed to build is kept
     * equal to the registry id, as for all other types.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrugbildEntity>> TRUGBILD =
            ENTITIES.register("trugbild", () ->
                    TrugbildEntity.bauer().build("trugbild"));

    public static final DeferredHolder<EntityType<?>, EntityType<TrugcreeperEntity>> TRUGCREEPER =
            ENTITIES.register("trugcreeper", () ->
                    TrugcreeperEntity.bauer().build("trugcreeper"));

    /**
     * The field is KLON but the registry id is "ebenbild". Saved entities and commands refer to
     * the id string, so changing it leaves existing instances without a type on load.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<KlonEntity>> KLON =
            ENTITIES.register("ebenbild", () ->
                    EntityType.Builder.of(KlonEntity::new, MobCategory.MONSTER)
                            .sized(0.6F, 1.8F)
                            .clientTrackingRange(10)
                            .build("ebenbild"));

    /**
     * Declared here and not at the bottom because static fields initialise top to bottom. A
     * register declared below the holders that use it would still be null when they call
     * register(), and class initialisation would fail. The same order is why ENTITIES and
     * ATTACHMENTS come before their entries.
     */
    public static final DeferredRegister<ParticleType<?>> PARTIKEL =
            DeferredRegister.create(Registries.PARTICLE_TYPE, MODID);

    /**
     * The false argument is overrideLimiter. The particle obeys the client's particle setting and
     * can be dropped at reduced levels.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOG =
            PARTIKEL.register("sog", () -> new SimpleParticleType(false));

    /**
     * updateInterval(1) sends position every tick, the tightest sync of any type here. Types
     * without the call use the builder default of 3 ticks.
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
     * The hitbox is 3 x 3 blocks. Position is synced only every 20 ticks, which is once a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HerzsteinEntity>> HERZSTEIN =
            ENTITIES.register("herzstein", () ->
                    EntityType.Builder.of(HerzsteinEntity::new, MobCategory.MISC)
                            .sized(3.0F, 3.0F)
                            .clientTrackingRange(10)
                            .updateInterval(20)
                            .fireImmune()
                            .build("herzstein"));

    /**
     * Each attachment id is the key its value is saved under. Renaming one drops the stored value
     * on load, and the default applies instead. copyOnDeath carries the value over to the
     * respawned player. The default supplier runs once per holder, so each holder gets its own
     * value.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_LEKTION = ATTACHMENTS.register(
            "fae_lektion", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Integer>> ATT_MILCH = ATTACHMENTS.register(
            "kobold_milch", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Integer>> ATT_BROT = ATTACHMENTS.register(
            "kobold_brot", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Integer>> ATT_VERTRAUEN = ATTACHMENTS.register(
            "kobold_vertrauen", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Boolean>> ATT_NADEL = ATTACHMENTS.register(
            "kobold_nadel", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    public static final Supplier<AttachmentType<Boolean>> ATT_PAKT = ATTACHMENTS.register(
            "kobold_pakt", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    /**
     * This counter defaults to -1 while the other number attachments start at 0, so an unset value
     * stays distinguishable from a stored 0.
     */
    public static final Supplier<AttachmentType<Long>> ATT_LETZTER_TAG = ATTACHMENTS.register(
            "kobold_letzter_tag", () -> AttachmentType.builder(() -> -1L).serialize(Codec.LONG).copyOnDeath().build());

    /**
     * HashMap::new gives every holder its own map. A single shared map in the default would let
     * one player's entries show up for all others. The codec fixes keys to strings and values to
     * longs.
     */
    public static final Supplier<AttachmentType<Map<String, Long>>> ATT_RITUAL_ZULETZT = ATTACHMENTS.register(
            "ritual_zuletzt", () -> AttachmentType.<Map<String, Long>>builder(
                    HashMap::new)
                    .serialize(Codec.unboundedMap(Codec.STRING, Codec.LONG))
                    .copyOnDeath().build());

    /**
     * The default is an empty string, held until a value is set.
     */
    public static final Supplier<AttachmentType<String>> ATT_DEUTUNG = ATTACHMENTS.register(
            "deutung", () -> AttachmentType.builder(() -> "").serialize(Codec.STRING).copyOnDeath().build());
    public static final Supplier<AttachmentType<Long>> ATT_DEUTUNG_TAG = ATTACHMENTS.register(
            "deutung_tag", () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).copyOnDeath().build());
    public static final Supplier<AttachmentType<Integer>> ATT_DEUTUNG_REST = ATTACHMENTS.register(
            "deutung_rest", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());

    /**
     * This is the only attachment without copyOnDeath, so a respawned player starts again at 0. It
     * is still serialised, so the value survives a save and reload while the player is alive.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_SIEGEL_SZENE = ATTACHMENTS.register(
            "siegel_szene", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).build());

    public static final Supplier<AttachmentType<Integer>> ATT_HERZ_JAGD = ATTACHMENTS.register(
            "herz_jagd", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());

    public static final Supplier<AttachmentType<String>> ATT_VERTRAUTER_NAME = ATTACHMENTS.register(
            "vertrauter_name", () -> AttachmentType.builder(() -> "").serialize(Codec.STRING).copyOnDeath().build());

    public static final Supplier<AttachmentType<Boolean>> ATT_RITUALE = ATTACHMENTS.register(
            "ritualmagie", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());

    /**
     * The supplier builds a fresh tag per holder, so writing into one player's tag never reaches
     * another's.
     */
    public static final Supplier<AttachmentType<CompoundTag>> ATT_PRUEFUNG = ATTACHMENTS.register(
            "pruefung", () -> AttachmentType.builder(() -> new CompoundTag())
                    .serialize(CompoundTag.CODEC).copyOnDeath().build());

    /**
     * The value is saved under "mutationen_nachgereicht". The field name plays no part in saving.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_MUTATIONEN_ALT = ATTACHMENTS.register(
            "mutationen_nachgereicht", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());
    public static final Supplier<AttachmentType<Boolean>> ATT_UNWUERDIG = ATTACHMENTS.register(
            "unwuerdig", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL).copyOnDeath().build());
}
