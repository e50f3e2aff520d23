package com.norvifen;
import com.norvifen.block.entity.RaeucherstaenderBlockEntity;
import com.norvifen.daemonologie.DornmaulEntity;
import com.norvifen.daemonologie.GlutmaulEntity;
import com.norvifen.daemonologie.MorvathEntity;
import com.norvifen.daemonologie.VelisraEntity;
import com.norvifen.daemonologie.VharokEntity;
import com.norvifen.daemonologie.WandererEntity;
import com.norvifen.entity.BeschuetzerEntity;
import com.norvifen.entity.BesenEntity;
import com.norvifen.entity.EuleEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.GolemEntity;
import com.norvifen.entity.HexenjaegerEntity;
import com.norvifen.entity.KistengolemEntity;
import com.norvifen.entity.KoboldEntity;
import com.norvifen.entity.LehmgolemEntity;
import com.norvifen.entity.RabeEntity;
import com.norvifen.entity.StrohgolemEntity;
import com.norvifen.item.PuppeItem;
import com.norvifen.item.ZehrpuppeItem;
import com.norvifen.nekromantie.GrabwaechterEntity;
import com.norvifen.nekromantie.SkelettdienerEntity;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@Mod("fyr")
public class FyrMod {
    public record Toastfall(int art, String schluessel, String kapitel, ItemStack symbol) {}

    // ── Kreaturen ──────────────────────────────────────────────────
    public static final DeferredHolder<EntityType<?>, EntityType<KoboldEntity>> KOBOLD =
        ENTITIES.register("kobold", () -> EntityType.Builder.of(KoboldEntity::new, MobCategory.CREATURE)
            .sized(0.6f, 1.15f).build("kobold"));
    public static final DeferredHolder<EntityType<?>, EntityType<RabeEntity>> RABE =
        ENTITIES.register("rabe", () -> EntityType.Builder.of(RabeEntity::new, MobCategory.CREATURE)
            .sized(0.5f, 0.6f).clientTrackingRange(8).build("rabe"));
    public static final DeferredHolder<EntityType<?>, EntityType<EuleEntity>> EULE =
        ENTITIES.register("eule", () -> EntityType.Builder.of(EuleEntity::new, MobCategory.CREATURE)
            .sized(0.6f, 0.95f).clientTrackingRange(8).build("eule"));
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> FAE =
        ENTITIES.register("fae", () -> EntityType.Builder.of(FaeEntity::new, MobCategory.MONSTER)
            .sized(0.7f, 2.6f).fireImmune().build("fae"));
    public static final DeferredHolder<EntityType<?>, EntityType<BesenEntity>> BESEN_WESEN =
        ENTITIES.register("besen", () -> EntityType.Builder.of(BesenEntity::new, MobCategory.MISC)
            .sized(1.0f, 0.5f).clientTrackingRange(10).build("besen"));
    public static final DeferredHolder<EntityType<?>, EntityType<LehmgolemEntity>> LEHMGOLEM =
        ENTITIES.register("lehmgolem", () -> EntityType.Builder.of(LehmgolemEntity::new, MobCategory.MISC)
            .sized(0.6f, 1.0f).clientTrackingRange(10).build("lehmgolem"));
    public static final DeferredHolder<EntityType<?>, EntityType<StrohgolemEntity>> STROHGOLEM =
        ENTITIES.register("strohgolem", () -> EntityType.Builder.of(StrohgolemEntity::new, MobCategory.MISC)
            .sized(0.6f, 1.0f).clientTrackingRange(10).build("strohgolem"));
    public static final DeferredHolder<EntityType<?>, EntityType<KistengolemEntity>> KISTENGOLEM =
        ENTITIES.register("kistengolem", () -> EntityType.Builder.of(KistengolemEntity::new, MobCategory.MISC)
            .sized(0.9f, 1.5f).clientTrackingRange(10).build("kistengolem"));

    /**
     * This defaults to 0 and is saved as an int, so the remaining ticks of a scene carry over a
     * save and reload.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_SIEGEL_SZENE = ATTACHMENTS.register("siegel_szene",
        () -> AttachmentType.builder(() -> 0).serialize(com.mojang.serialization.Codec.INT).build());

    // ── Alchemie & Schutzzauber ────────────────────────────────────
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> TALG =
        ITEMS.register("talg", () -> new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> SCHUTZPUPPE =
        ITEMS.register("schutzpuppe", () -> new PuppeItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)
            .rarity(net.minecraft.world.item.Rarity.UNCOMMON)));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> ZEHRPUPPE =
        ITEMS.register("zehrpuppe", () -> new ZehrpuppeItem(new net.minecraft.world.item.Item.Properties().stacksTo(1).durability(6)
            .rarity(net.minecraft.world.item.Rarity.UNCOMMON)));
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> METARIS_MORPHIS =
        ITEMS.register("metaris_morphis", () -> new com.norvifen.item.MetarisMorphisItem(new net.minecraft.world.item.Item.Properties()));

    /** Prüft jede Sekunde die Krypta-Wacht für den Spieler. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onKryptaWacht(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        // This runs only for server players and only on every 20th tick of that player, which is
        // once a second at 20 ticks per second.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler && spieler.tickCount % 20 == 0) {
            com.norvifen.nekromantie.KryptaWacht.pruefe(spieler);
        }
    }

    /** Zählt eine laufende Siegel-Szene je Tick herunter. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSiegelSzene(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        // The counter only runs while it is above zero, and the default of 0 means no scene is
        // running.
        int rest = spieler.getData(ATT_SIEGEL_SZENE);
        if (rest <= 0) return;
        // The counter is lowered before the tick, but szeneTick gets the old value. A scene
        // started at 3 is ticked with 3, 2 and 1, then stops at 0, so szeneTick never sees 0.
        spieler.setData(ATT_SIEGEL_SZENE, rest - 1);
        com.norvifen.nekromantie.Siegel.szeneTick(spieler, rest);
    }

    /** Schaltet Handbuch-Kapitel für hergestellte Gegenstände frei. */
    public static void pruefeKapitel(net.minecraft.server.level.ServerPlayer spieler,
                                     net.minecraft.world.item.ItemStack stack) {
        // Empty stacks unlock nothing and never reach the registry checks.
        if (stack.isEmpty()) return;
        // Only the first matching branch runs, so one stack unlocks at most one chapter, and
        // tallow is checked first.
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

    private static java.util.Set<net.minecraft.world.item.Item> getrocknet;

    private static boolean istGetrocknet(net.minecraft.world.item.Item was) {
        // The set is built on first use from the whole item registry and then kept. Items
        // registered later are never added, and an empty result is also kept.
        if (getrocknet == null) {
            getrocknet = new java.util.HashSet<>();
            for (java.util.Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item>,
                                     net.minecraft.world.item.Item> e : BuiltInRegistries.ITEM.entrySet()) {
                net.minecraft.resources.ResourceLocation ort = e.getKey().location();
                // Only items in the "fyr" namespace whose path begins with "getrocknete" count as
                // dried.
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
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        net.minecraft.resources.ResourceLocation ort = BuiltInRegistries.ITEM.getKey(event.getItem().getItem());
        // Any "fyr" item whose path ends in "sud" counts once it is used to the end, whatever kind
        // of item it is.
        if (ort.getNamespace().equals("fyr") && ort.getPath().endsWith("sud")) {
            schalteFrei(spieler, "sud_getrunken");
        }
    }

    // Neue Spinnen meiden Spieler mit Spinnenscheu und Eulen.
    @net.neoforged.bus.api.SubscribeEvent
    public void onSpinneErscheint(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Goals are added only on the server, and only to spiders, each time one joins a level.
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
        // This is an identity check against the last attacker, so hitting the mob removes the
        // protection for that player.
        return wesen.getLastHurtByMob() == gesalbt;
    }

    /** Totengeruch, Spinnenscheu und der Segenskreis verhindern, dass ein Ziel gesetzt wird. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onZielWechsel(net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent event) {
        // Undead mobs ignore a player with Totengeruch unless that player hurt them last.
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
            // Both positions are checked, so an undead mob standing inside the circle cannot
            // target anything outside it either.
            if (RaeucherstaenderBlockEntity.istImSegenskreis(w, event.getNewAboutToBeSetTarget().position())
                    || RaeucherstaenderBlockEntity.istImSegenskreis(w, event.getEntity().position())) {
                event.setCanceled(true);
            }
        }
    }

    /** Schleierblick beginnt: Klang abspielen und Kapitel freischalten. */
    @SubscribeEvent
    public void onEffektHinzugefuegt(MobEffectEvent.Added event) {
        // The check runs only on the server. Passing null as the player sends the sound to
        // everyone nearby, the affected entity included. Any entity gets the sound, but only a
        // server player gets the chapter.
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
        // The instance is checked for null before use. Only natural expiry lands here, so removing
        // the effect early plays no end sound.
        if (event.getEffectInstance() != null && event.getEffectInstance().getEffect().value() == SCHLEIERBLICK.get()
                && !event.getEntity().level().isClientSide) {
            event.getEntity().level().playSound(null, event.getEntity().blockPosition(), SCHLEIER_ENDE.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    // Effekt Schleierblick und seine Klänge
    public static final DeferredHolder<MobEffect, com.norvifen.effect.SchleierblickEffect> SCHLEIERBLICK =
        MOB_EFFECTS.register("schleierblick", com.norvifen.effect.SchleierblickEffect::new);

    public static final DeferredHolder<SoundEvent, SoundEvent> SCHLEIER_BEGINN =
        SOUNDS.register("schleier_beginn", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "schleier_beginn")));
    public static final DeferredHolder<SoundEvent, SoundEvent> SCHLEIER_ENDE =
        SOUNDS.register("schleier_ende", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fyr", "schleier_ende")));

    public static final DeferredHolder<MobEffect, com.norvifen.effect.TotengeruchEffect> TOTENGERUCH =
        MOB_EFFECTS.register("totengeruch", com.norvifen.effect.TotengeruchEffect::new);
    public static final DeferredHolder<MobEffect, com.norvifen.effect.SpinnenscheuEffect> SPINNENSCHEU =
        MOB_EFFECTS.register("spinnenscheu", com.norvifen.effect.SpinnenscheuEffect::new);

    @EventBusSubscriber(modid = "fyr")
    public static class ModBusEvents {
        @SubscribeEvent
        static void onEntityAttributes(EntityAttributeCreationEvent event) {
            // Each living type here needs its attribute set. The four golem types share the same
            // GolemEntity values.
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
            // addAlias lives on NeoForge's BaseMappedRegistry, so the built-in item registry is
            // cast to that type.
            net.neoforged.neoforge.registries.BaseMappedRegistry<net.minecraft.world.item.Item> items =
                (net.neoforged.neoforge.registries.BaseMappedRegistry<net.minecraft.world.item.Item>)
                    (net.minecraft.core.Registry<net.minecraft.world.item.Item>) BuiltInRegistries.ITEM;
            // Saved items under the old wolfswurz ids load as the eisenhut items.
            items.addAlias(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "wolfswurzbluete"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "eisenhutbluete"));
            items.addAlias(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "wolfswurzsamen"),
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "eisenhutsamen"));
        }

        @SubscribeEvent
        static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
            // REPLACE overrides any placement already registered for the type. Ravens and owls use
            // the vanilla animal spawn checks.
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
    }
}
