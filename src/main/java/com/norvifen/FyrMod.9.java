package com.norvifen;

import com.norvifen.beute.BeuteDazu;
import com.norvifen.effect.PechEffect;
import com.norvifen.effect.RutschigeHaendeEffect;
import com.norvifen.effect.TaubeZungeEffect;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.PaktSequenz;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.item.StundenglasItem;
import com.norvifen.netzwerk.AugenPaket;
import com.norvifen.rezept.FyrRezepte;
import com.norvifen.ritual.Ritualwirkung;
import com.norvifen.welt.Weltbau;
import com.norvifen.zeichen.Zeichenart;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod("fyr")
public class FyrMod {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fyr");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fyr");
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, "fyr");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "fyr");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "fyr");
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fyr");
    public static final DeferredRegister<ParticleType<?>> PARTIKEL = DeferredRegister.create(Registries.PARTICLE_TYPE, "fyr");

    // Spielerdaten, die den Tod überdauern
    public static final Supplier<AttachmentType<Integer>> ATT_LEKTION = ATTACHMENTS.register("fae_lektion",
        () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Boolean>> ATT_PAKT = ATTACHMENTS.register("kobold_pakt",
        () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    /**
     * The empty string means no reading is stored.
     */
    public static final Supplier<AttachmentType<String>> ATT_DEUTUNG = ATTACHMENTS.register("deutung",
        () -> AttachmentType.builder(() -> "").serialize(Codec.STRING).copyOnDeath().build());
    /**
     * Remaining uses of a counting reading; only eisensegen reads it.
     */
    public static final Supplier<AttachmentType<Integer>> ATT_DEUTUNG_REST = ATTACHMENTS.register("deutung_rest",
        () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Boolean>> ATT_RITUALE = ATTACHMENTS.register("ritualmagie",
        () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    public static final Supplier<AttachmentType<Boolean>> ATT_AUGEN = ATTACHMENTS.register("koboldaugen",
        () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    public static final Supplier<AttachmentType<Integer>> ATT_ZEICHEN = ATTACHMENTS.register("kobold_zeichen",
        () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
    public static final Supplier<AttachmentType<Boolean>> ATT_SPUR = ATTACHMENTS.register("spur_genommen",
        () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "fyr");

    public static final DeferredHolder<MobEffect, PechEffect> PECH = MOB_EFFECTS.register("pech", PechEffect::new);
    public static final DeferredHolder<MobEffect, TaubeZungeEffect> TAUBE_ZUNGE = MOB_EFFECTS.register("taube_zunge", TaubeZungeEffect::new);
    public static final DeferredHolder<MobEffect, RutschigeHaendeEffect> RUTSCHIGE_HAENDE = MOB_EFFECTS.register("rutschige_haende", RutschigeHaendeEffect::new);

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fyr");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "fyr");
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS = DeferredRegister.create(Registries.ARMOR_MATERIAL, "fyr");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "fyr");

    /** Gemeinsame Eigenschaften der Laubblöcke: durchsichtig, nicht erstickend, brennbar. */
    private static BlockBehaviour.Properties laubEigenschaften() {
        // noOcclusion together with the two false predicates lets light and view through and lets
        // nothing suffocate inside. Lava can ignite it, and pistons destroy it instead of pushing
        // it.
        return BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
            .sound(SoundType.GRASS).noOcclusion()
            .isValidSpawn((zustand, level, pos, typ) -> _lambda$laubEigenschaften$296(zustand, level, pos, typ))
            .isSuffocating((zustand, level, pos) -> false)
            .isViewBlocking((zustand, level, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY);
    }

    /** Registriert ein Silberrüstungsteil der angegebenen Art. */
    private static DeferredItem<Item> silberruestung(String name, ArmorItem.Type art) {
        return ITEMS.register(name,
            () -> new ArmorItem(SILBER_MATERIAL, art, new Item.Properties().durability(art.getDurability(12))));
    }

    /**
     * Every deferred register must be attached to the mod bus here, before the registry events
     * fire, or its entries are never created.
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
        BeuteDazu.CODECS.register(modEventBus);
        ATTACHMENTS.register(modEventBus);
        Weltbau.melde(modEventBus);
        FyrRezepte.melde(modEventBus);
        ARMOR_MATERIALS.register(modEventBus);
        FEATURES.register(modEventBus);
        // Registers this instance, which is why the @SubscribeEvent handlers are instance methods.
        NeoForge.EVENT_BUS.register(this);
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    @SubscribeEvent
    public void onBeitritt(PlayerEvent.PlayerLoggedInEvent ereignis) {
        if (ereignis.getEntity() instanceof ServerPlayer spieler && spieler.level() instanceof ServerLevel stufe) {
            // With ATT_AUGEN set, every player in the level gets the packet; otherwise only the
            // joining player does.
            if (spieler.getData(ATT_AUGEN)) AugenPaket.sendeAllen(stufe); else AugenPaket.sendeAn(stufe, spieler);
            // The stored player data survives death and is the reference; advancements the player
            // lacks are granted again here without the usual award path.
            gleicheFreischaltungenAn(spieler);
        }
    }

    /** Gleicht beim Beitritt die Fortschritte an die gespeicherten Spielerdaten an. */
    private static void gleicheFreischaltungenAn(ServerPlayer spieler) {
        // Ritual magic also unlocks lektion_4 on its own, whatever the lesson count.
        if (spieler.getData(ATT_RITUALE)) { stillFreischalten(spieler, "ritualmagie"); stillFreischalten(spieler, "lektion_4"); }
        int lektionen = spieler.getData(ATT_LEKTION);
        // A count of n unlocks lektion_0 to lektion_(n-1), e.g. 3 unlocks lektion_0, lektion_1 and
        // lektion_2.
        for (int i = 0; i < lektionen; i++) stillFreischalten(spieler, "lektion_" + i);
        int zeichen = spieler.getData(ATT_ZEICHEN);
        var zeichenarten = Zeichenart.values();
        // Zeichenart constants are granted in declaration order, so reordering them changes which
        // advancements a stored count unlocks. The length bound keeps a count larger than the enum
        // from going past the array.
        for (int i = 0; i < zeichen && i < zeichenarten.length; i++) stillFreischalten(spieler, zeichenarten[i].advancement());
        if (spieler.getData(ATT_PAKT)) stillFreischalten(spieler, "koboldpakt");
        if (spieler.getData(ATT_SPUR) && spieler.getData(ATT_RITUALE)) stillFreischalten(spieler, "nadel_gebunden");
    }

    /** Schaltet "nadel_gebunden" frei, sobald Spur und Ritualmagie beide vorliegen. */
    public static void pruefeNadelwerk(ServerPlayer spieler) {
        if (spieler.getData(ATT_SPUR) && spieler.getData(ATT_RITUALE)) schalteFrei(spieler, "nadel_gebunden");
    }

    /** Ob der Spieler den Fortschritt fyr:id abgeschlossen hat. */
    public static boolean hatErreicht(ServerPlayer spieler, String id) {
        var fortschritt = spieler.server.getAdvancements()
            .get(ResourceLocation.fromNamespaceAndPath("fyr", id));
        // A missing advancement counts as not reached.
        return fortschritt != null && spieler.getAdvancements().getOrStartProgress(fortschritt).isDone();
    }

    /** Hexe ist, wer den Koboldpakt erreicht hat. */
    public static boolean istHexe(ServerPlayer spieler) {
        return hatErreicht(spieler, "koboldpakt");
    }

    /** Eine ResourceLocation im Namensraum "fyr". */
    public static ResourceLocation id(String pfad) {
        return ResourceLocation.fromNamespaceAndPath("fyr", pfad);
    }

    /** Schaltet einen noch offenen Fortschritt frei, gibt das zugehörige Buch und sendet den Stand. */
    public static void stillFreischalten(ServerPlayer spieler, String id) {
        var fortschritt = spieler.server.getAdvancements()
            .get(ResourceLocation.fromNamespaceAndPath("fyr", id));
        // An unknown or unloaded id is ignored without any message.
        if (fortschritt == null) return;
        // Only advancements not yet done are awarded, so repeated logins grant no further books
        // and send no further updates.
        if (!spieler.getAdvancements().getOrStartProgress(fortschritt).isDone()) {
            // The advancement must declare a criterion with this exact name, otherwise nothing is
            // granted.
            spieler.getAdvancements().award(fortschritt, "freigeschaltet");
            gibBuch(spieler, id);
            Fortschritt.sende(spieler);
        }
    }

    /** Bannfeld: natürliche Monster in geläuterten Bereichen erscheinen nicht. */
    @SubscribeEvent
    public void onSpawnPruefung(net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent ereignis) {
        // Only natural spawns are blocked; spawners, spawn eggs and commands are not affected.
        if (ereignis.getSpawnType() != net.minecraft.world.entity.MobSpawnType.NATURAL) return;
        if (!(ereignis.getEntity() instanceof net.minecraft.world.entity.monster.Monster)) return;
        if (!(ereignis.getLevel() instanceof ServerLevel stufe)) return;
        if (com.norvifen.ritual.Ritualwirkung.istGelaeutert(stufe, ereignis.getX(), ereignis.getY(), ereignis.getZ())) ereignis.setSpawnCancelled(true);
    }

    /** Beim Serverstopp die statischen Zustände leeren. */
    @SubscribeEvent
    public void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent ereignis) {
        // These static states live as long as the JVM, so they are cleared here so that a later
        // server start in the same process does not inherit them.
        com.norvifen.block.entity.RaeucherstaenderBlockEntity.raeumeAuf();
        PaktSequenz.raeumeAuf();
        StundenglasItem.raeumeAuf();
        Ritualwirkung.raeumeAuf();
        com.norvifen.block.entity.RitualsteinBlockEntity.raeumeAuf();
        com.norvifen.block.entity.PuppenregalBlockEntity.raeumeAuf();
    }

    /** Gibt den Stapel ins Inventar oder lässt ihn fallen, wenn es voll ist. */
    public static void gib(Player spieler, ItemStack stapel) {
        // When the inventory has no room, add leaves the rest of the stack in it, and only that
        // rest is dropped.
        if (!spieler.getInventory().add(stapel)) spieler.drop(stapel, false);
    }

    // ==================== Deutung: Mittag ====================

    /** Zur Mittagszeit tritt die gespeicherte Deutung ein und wird danach gelöscht. */
    @SubscribeEvent
    public void onDeutungMittag(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post ereignis) {
        if (!(ereignis.getEntity() instanceof ServerPlayer spieler)) return;
        // Server side only, once every 20 ticks per player.
        if (spieler.level().isClientSide || spieler.tickCount % 20 != 0) return;
        // The modulo keeps only the time within the current day (24000 ticks), so the check
        // repeats every in-game day. The window 6000 to 6099 is 100 ticks long; with the 20-tick
        // gate above, each player is checked exactly five times per noon.
        long tagzeit = spieler.level().getDayTime() % 24000L;
        if (tagzeit < 6000L || tagzeit >= 6100L) return;
        ServerLevel stufe = spieler.serverLevel();
        String deutung = spieler.getData(ATT_DEUTUNG);
        switch (deutung) {
            case "mittagsregen" -> {
                // Clear time 0 and rain time 6000 ticks give rain for five minutes, a quarter of a
                // day, without thunder.
                stufe.setWeatherParameters(0, 6000, true, false);
                stufe.playSound(null, spieler.blockPosition(), net.minecraft.sounds.SoundEvents.WEATHER_RAIN, net.minecraft.sounds.SoundSource.WEATHER, 1.0F, 0.9F);
                fluestere(spieler, Component.translatable("fyr.deutung.eintrifft.mittagsregen"));
            }
            case "werkzeugschlag" -> {
                List<ItemStack> kandidaten = new ArrayList<>();
                for (int i = 0; i < spieler.getInventory().getContainerSize(); i++) {
                    ItemStack s = spieler.getInventory().getItem(i);
                    if (s.isDamageableItem()) kandidaten.add(s);
                }
                if (!kandidaten.isEmpty()) {
                    ItemStack opfer = kandidaten.get(spieler.getRandom().nextInt(kandidaten.size()));
                    // Costs 10 durability on one randomly chosen damageable stack anywhere in the
                    // inventory.
                    opfer.hurtAndBreak(10, spieler, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
                    stufe.playSound(null, spieler.blockPosition(), net.minecraft.sounds.SoundEvents.ITEM_BREAK, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
                    stufe.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, spieler.getX(), spieler.getY() + 1.0D, spieler.getZ(), 10, 0.3, 0.3, 0.3, 0.02);
                    fluestere(spieler, Component.translatable("fyr.deutung.eintrifft.werkzeugschlag"));
                }
            }
            case "mittagsblitz" -> {
                var blitz = EntityType.LIGHTNING_BOLT.create(stufe);
                // create can return null; the message is still sent then.
                if (blitz != null) {
                    // nextInt(3) yields 0 to 2, so the bolt lands 3 to 5 blocks away on both the x
                    // and z axes, never on the player.
                    blitz.moveTo(spieler.getX() + 3.0D + spieler.getRandom().nextInt(3), spieler.getY(),
                        spieler.getZ() + 3.0D + spieler.getRandom().nextInt(3));
                    blitz.setVisualOnly(true); // nur Optik, kein Feuer
                    stufe.addFreshEntity(blitz);
                }
                fluestere(spieler, Component.translatable("fyr.deutung.eintrifft.mittagsblitz"));
            }
            // Readings not handled here, including the empty string and the mining readings,
            // return before the clear so they stay stored for the block-breaking handler.
            default -> { return; }
        }
        // Clearing after the effect is what limits it to one of the five noon checks; without it
        // the same reading would fire up to five times per day.
        spieler.setData(ATT_DEUTUNG, "");
    }

    // ==================== Deutung: Abbau ====================

    @SubscribeEvent
    public void onDeutungAbbau(BlockDropsEvent ereignis) {
        if (!(ereignis.getBreaker() instanceof ServerPlayer spieler)) return;
        verarbeiteAbbauDeutung(spieler, ereignis.getState(), ereignis.getDrops());
    }

    /** Verarbeitet die Abbau-Deutungen (Eisensegen, Steinglanz); gibt true zurück, wenn eine gewirkt hat. */
    public static boolean verarbeiteAbbauDeutung(ServerPlayer spieler, net.minecraft.world.level.block.state.BlockState zustand, List<net.minecraft.world.entity.item.ItemEntity> drops) {
        String deutung = spieler.getData(ATT_DEUTUNG);
        ServerLevel stufe = spieler.serverLevel();
        if ("eisensegen".equals(deutung) && zustand.is(net.minecraft.tags.BlockTags.IRON_ORES)) {
            // Jede Drop-Entity einzeln duplizieren (kein Memory-Aliasing mit dem Original).
            for (net.minecraft.world.entity.item.ItemEntity altes : List.copyOf(drops)) {
                drops.add(new net.minecraft.world.entity.item.ItemEntity(
                    altes.level(), altes.getX(), altes.getY(), altes.getZ(), altes.getItem().copy()));
            }
            // The counter drops by one per iron ore mined. If it was never set it starts at 0, so
            // the first ore brings it to -1 and ends the reading after one doubling.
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
                net.minecraft.world.entity.item.ItemEntity altes = drops.get(0);
                drops.add(new net.minecraft.world.entity.item.ItemEntity(
                    altes.level(), altes.getX(), altes.getY(), altes.getZ(), new ItemStack(net.minecraft.world.item.Items.EMERALD)));
            }
            // The reading is used up by the first base stone broken, even when that block had no
            // drops and no emerald was added.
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
        if (!(ereignis.getPlayer() instanceof ServerPlayer spieler)) return;
        // Bad luck costs one extra point of durability per broken block, and only for damageable
        // main-hand items.
        if (spieler.hasEffect(PECH) && spieler.getMainHandItem().isDamageableItem()) {
            spieler.getMainHandItem().hurtAndBreak(1, spieler, EquipmentSlot.MAINHAND);
        }
    }

    @SubscribeEvent
    public void onPechVerlust(BlockDropsEvent ereignis) {
        if (!(ereignis.getBreaker() instanceof ServerPlayer spieler)) return;
        if (!spieler.hasEffect(PECH)) return;
        // Without drops there is nothing to lose, so no smoke appears either.
        if (ereignis.getDrops().isEmpty()) return;
        // Each broken block with drops has a 10 % chance to lose all of them.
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
        if (!(ereignis.getSource().getEntity() instanceof FaeEntity fae) || !fae.meintEsErnst()) return;
        if (!(ereignis.getEntity() instanceof ServerPlayer spieler)) return;
        // Only 5 % of qualifying hits go on to lay a curse.
        if (spieler.getRandom().nextFloat() >= 0.05F) return;
        List<DeferredHolder<MobEffect, ?>> offen = new ArrayList<>();
        for (var wort : List.of(PECH, TAUBE_ZUNGE, RUTSCHIGE_HAENDE)) {
            if (!spieler.hasEffect(wort)) offen.add(wort);
        }
        if (offen.isEmpty()) return; // schon alle drin – dann kommt keines mehr dazu
        var wort = offen.get(spieler.getRandom().nextInt(offen.size()));
        // 72000 ticks are one hour, three in-game days.
        spieler.addEffect(new MobEffectInstance(wort, 72_000));
        // The translation key comes from the effect's registry path, e.g. "fyr.pech.gelegt".
        fluestere(spieler, Component.translatable("fyr." + wort.getId().getPath() + ".gelegt"));
    }
}
