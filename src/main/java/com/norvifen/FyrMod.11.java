package com.norvifen;
import com.norvifen.daemonologie.GlutmaulEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

@Mod("fyr")
public class FyrMod {
    /** Der Glutmaul, Höllenbestie des Wanderers. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<EntityType<?>, EntityType<com.norvifen.daemonologie.GlutmaulEntity>> GLUTMAUL =
            ENTITIES.register("glutmaul", () -> EntityType.Builder
                    .of(com.norvifen.daemonologie.GlutmaulEntity::new, net.minecraft.world.entity.MobCategory.MONSTER)
                    .sized(0.8f, 1.4f).fireImmune().clientTrackingRange(10).build("glutmaul"));

    /** Der Seher, der im Dorf an die Stelle eines Dorfbewohners tritt. */
    public static final net.neoforged.neoforge.registries.DeferredHolder<EntityType<?>, EntityType<com.norvifen.entity.SeherEntity>> SEHER =
            ENTITIES.register("seher", () -> EntityType.Builder
                    .of(com.norvifen.entity.SeherEntity::new, net.minecraft.world.entity.MobCategory.MISC)
                    .sized(0.6f, 1.95f).clientTrackingRange(10).build("seher"));

    /** Spielzeit, bis zu der die Höllenbestie den Spieler jagen kann; 0 heißt nicht gehetzt. */
    public static final java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<Long>> ATT_GEHETZT =
            ATTACHMENTS.register("gehetzt", () -> net.neoforged.neoforge.attachment.AttachmentType
                    .builder((java.util.function.Supplier<Long>) () -> 0L)
                    .serialize(com.mojang.serialization.Codec.LONG)
                    .copyOnDeath().build());

    /** Die Koboldaugen sind geöffnet — bleibt auch über den Tod hinaus. */
    public static final java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<Boolean>> ATT_AUGEN =
            ATTACHMENTS.register("koboldaugen", () -> net.neoforged.neoforge.attachment.AttachmentType
                    .builder((java.util.function.Supplier<Boolean>) () -> false)
                    .serialize(com.mojang.serialization.Codec.BOOL)
                    .copyOnDeath().build());

    /** Merkt den ersten Steinkreis-Wink, damit er nur einmal erscheint. */
    public static final java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<Boolean>> ATT_STEINKREIS =
            ATTACHMENTS.register("steinkreis_wink", () -> net.neoforged.neoforge.attachment.AttachmentType
                    .builder((java.util.function.Supplier<Boolean>) () -> false)
                    .serialize(com.mojang.serialization.Codec.BOOL)
                    .copyOnDeath().build());

    public static final DeferredHolder<MobEffect, com.norvifen.effect.SchleierblickEffect> SCHLEIERBLICK = MOB_EFFECTS.register("schleierblick", com.norvifen.effect.SchleierblickEffect::new);
    public static final DeferredHolder<MobEffect, com.norvifen.effect.EisenhautEffect> EISENHAUT = MOB_EFFECTS.register("eisenhaut", com.norvifen.effect.EisenhautEffect::new);
    public static final DeferredHolder<MobEffect, com.norvifen.effect.BrandschutzEffect> BRANDSCHUTZ = MOB_EFFECTS.register("brandschutz", com.norvifen.effect.BrandschutzEffect::new);
    public static final DeferredHolder<MobEffect, com.norvifen.effect.WurzelstandEffect> WURZELSTAND = MOB_EFFECTS.register("wurzelstand", com.norvifen.effect.WurzelstandEffect::new);
    public static final DeferredHolder<MobEffect, com.norvifen.effect.BleischrittEffect> BLEISCHRITT = MOB_EFFECTS.register("bleischritt", com.norvifen.effect.BleischrittEffect::new);

    /** Koboldaugen-Effekt: erneuert den Schleierblick alle 40 Ticks. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onKoboldaugen(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (p.tickCount % 40 == 0) halteAugenOffen(p);
    }

    /** Nur wer kein Spieler ist oder keine offenen Koboldaugen hat, braucht den Schleiersud. */
    public static boolean brauchtSchleiersud(LivingEntity trinker) {
        // For anything that is not a server player, this is always true.
        return !(trinker instanceof net.minecraft.server.level.ServerPlayer p) || !p.getData(ATT_AUGEN);
    }

    /** Gibt Spielern mit offenen Koboldaugen einen unbegrenzten Schleierblick, falls er fehlt. */
    public static void halteAugenOffen(net.minecraft.server.level.ServerPlayer p) {
        if (!p.getData(ATT_AUGEN)) return;
        net.minecraft.world.effect.MobEffectInstance aktuell = p.getEffect(SCHLEIERBLICK);
        // An infinite Schleierblick is kept, while a finite one is replaced. The new effect has a
        // duration of -1, meaning infinite, and is ambient, with no particles and no icon.
        if (aktuell != null && aktuell.isInfiniteDuration()) return;
        p.addEffect(new net.minecraft.world.effect.MobEffectInstance(SCHLEIERBLICK, -1, 0, true, false, false));
    }

    public static final DeferredBlock<Block> MOERSER = BLOCKS.register("moerser", () -> new com.norvifen.block.MoerserBlock(BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.STONE).strength(1.5f).sound(SoundType.STONE).noOcclusion()));

    public static final DeferredItem<Item> STEINKREISBRIEF = ITEMS.register("steinkreisbrief",
            () -> new com.norvifen.item.NotizItem(new Item.Properties().stacksTo(1),
                    "steinkreis_wissen", "fyr.steinkreis.brief"));

    public static final DeferredBlock<Block> TAUSCHSCHALE = BLOCKS.register("tauschschale", () -> new com.norvifen.block.TauschschaleBlock(BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.WOOD).strength(0.5f).sound(SoundType.WOOD).noOcclusion()));

    /** Im Steinkreis reicht ein Vertrauter dem Spieler den Steinkreisbrief, solange ihm das Wissen fehlt. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSteinkreis(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (p.tickCount % 40 != 0 || !(p.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (hatErreicht(p, "steinkreis_wissen")) return; // schon begriffen
        if (p.getInventory().hasAnyMatching(st -> st.is(STEINKREISBRIEF.get()))) return; // Brief liegt schon bereit
        // Der erste Wink kommt von den Vertrauten selbst — ohne sie bleiben die Steine
        // stumm, gleichgültig wie nah der Kreis ist.
        com.norvifen.entity.KoboldEntity vertrauter = com.norvifen.entity.KoboldEntity.findePartner(level, p, 12.0);
        if (vertrauter == null) return;
        if (vertrauter.uebergibt()) return; // übergibt gerade schon etwas
        // Steht der Spieler im Steinkreis, erscheint der Steinkreisbrief.
        net.minecraft.world.level.levelgen.structure.Structure kreis =
                level.registryAccess().registryOrThrow(Registries.STRUCTURE)
                        .get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "steinkreis"));
        // If the structure is not registered, nothing happens. The player must stand inside one of
        // the structure's pieces, not merely within its outer bounds.
        if (kreis != null && level.structureManager()
                .getStructureWithPieceAt(p.blockPosition(), kreis).isValid()) {
            // The flag is read before it is set, so the whisper and sound play only once per
            // player. Because the flag is copied on death, dying does not reset it.
            boolean erstesMal = !p.getData(ATT_STEINKREIS);
            p.setData(ATT_STEINKREIS, true);
            if (erstesMal) {
                // Beim ersten Mal hörbar und lesbar.
                fluestere(p, net.minecraft.network.chat.Component.translatable("fyr.steinkreis.wink"));
                level.playSound(null, p.blockPosition(), net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.8f);
            }
            net.minecraft.world.item.ItemStack brief = new net.minecraft.world.item.ItemStack(STEINKREISBRIEF.get());
            com.norvifen.item.NotizItem.richteAn(brief, p); // an den Spieler gerichtet
            // The letter is offered again on every check that passes, as long as the knowledge is
            // missing. The inventory and handover checks above keep it from piling up.
            vertrauter.ueberreiche(brief, "fyr.steinkreis.brief_gereicht");
        }
    }

    /** Eine Made als Köder verkürzt die Wartezeit am Angelhaken. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onAngelhakenTick(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.projectile.FishingHook haken)) return;
        // This runs on the server only, every fifth tick of the hook.
        if (haken.level().isClientSide || haken.tickCount % 5 != 0) return;
        if (!(haken.getPlayerOwner() instanceof net.minecraft.server.level.ServerPlayer angler)) return;
        // Nothing happens unless the angler has a maggot as bait.
        if (!com.norvifen.item.MadeKoeder.koedert(angler)) return;
        // Verbraucht wird der Köder nur, wenn das Warten tatsächlich gekürzt wurde.
        if (com.norvifen.item.MadeKoeder.kuerzeWarten(haken))
            com.norvifen.item.MadeKoeder.verbrauche(angler);
    }

    /** Vergisst den Angelhaken, sobald er die Welt verlässt. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onAngelhakenFort(net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent event) {
        if (event.getEntity() instanceof net.minecraft.world.entity.projectile.FishingHook haken)
            com.norvifen.item.MadeKoeder.vergiss(haken);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        com.norvifen.entity.PaktSequenz.tickeAlle();
        com.norvifen.item.StundenglasItem.tickeAlle(event.getServer());
    }

    /** Lädt die Kessel- und Mörserrezepte beim Neuladen der Daten. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onAddReloadListeners(net.neoforged.neoforge.event.AddReloadListenerEvent event) {
        event.addListener(new com.norvifen.kessel.KesselRezepte());
        event.addListener(new com.norvifen.moerser.MoerserRezepte());
    }

    /** Blanke Flamme (Lagerfeuer, normales Feuer) — aber nicht die Lava selbst. */
    private static boolean istFeuerOhneLava(net.minecraft.world.damagesource.DamageSource quelle) {
        // Vanilla's fire damage tag also contains lava damage, so lava has to be excluded
        // separately here. Otherwise Brandschutz would make its holder immune to lava too.
        return quelle.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)
                && !quelle.is(net.minecraft.world.damagesource.DamageTypes.LAVA);
    }

    /** Solange der Spieler gehetzt ist, kann nachts die Höllenbestie erscheinen. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onHoellenbestie(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (p.tickCount % 100 != 0 || !(p.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        long bis = p.getData(ATT_GEHETZT);
        if (bis <= 0) return;
        // The stored value is an absolute day time, not a countdown. Sleeping through a night
        // moves day time forward, which can also pass the deadline.
        if (level.getDayTime() > bis) { p.setData(ATT_GEHETZT, 0L); return; } // Frist abgelaufen
        if (level.isDay()) return; // nur nachts
        // This runs on an 8 % chance per check. With a check every 100 ticks, that averages about
        // 12.5 checks, roughly 1250 ticks of night, before the beast comes.
        if (level.random.nextFloat() > 0.08f) return;
        // The hunt is cleared before spawning, so each hunt yields at most one beast. If all
        // twelve placement tries fail, the hunt is still used up.
        p.setData(ATT_GEHETZT, 0L);
        hetzeBestie(level, p);
    }

    public static void hetzeBestie(net.minecraft.server.level.ServerLevel level,
                                    net.minecraft.server.level.ServerPlayer p) {
        for (int versuche = 0; versuche < 12; versuche++) {
            double winkel = level.random.nextDouble() * Math.PI * 2;
            // Each try picks a random angle and a distance of 8 to 14 blocks from the player. The
            // heightmap then lifts the spot to the top surface, ignoring leaves.
            double weite = 8 + level.random.nextDouble() * 6;
            BlockPos ort = BlockPos.containing(p.getX() + Math.cos(winkel) * weite, p.getY(),
                    p.getZ() + Math.sin(winkel) * weite);
            ort = level.getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ort);
            // The spawn box is built around the block centre from the entity size of 0.8 by 1.4.
            // Tries whose box is blocked are skipped.
            if (!level.noCollision(GLUTMAUL.get().getSpawnAABB(ort.getX() + 0.5, ort.getY(), ort.getZ() + 0.5)))
                continue;
            GlutmaulEntity hund = GLUTMAUL.get().create(level);
            // If the type cannot create an entity, all remaining tries are abandoned.
            if (hund == null) return;
            hund.moveTo(ort.getX() + 0.5, ort.getY(), ort.getZ() + 0.5, level.random.nextFloat() * 360, 0);
            level.addFreshEntity(hund);
            hund.setTarget(p);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                    hund.getX(), hund.getY() + 0.5, hund.getZ(), 20, 0.3, 0.4, 0.3, 0.02);
            fluestere(p, net.minecraft.network.chat.Component.translatable("fyr.wanderer.bestie"));
            return;
        }
    }

    /** Hetzt die Höllenbestie für einen Tag auf den Spieler. */
    public static void hetze(net.minecraft.server.level.ServerPlayer p) {
        if (p.level() instanceof net.minecraft.server.level.ServerLevel level)
            p.setData(ATT_GEHETZT, level.getDayTime() + 24000L);
    }

    /** Zählt Tötungen durch Spieler für die Prüfung. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onPruefungszaehlung(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer che)
            com.norvifen.daemonologie.Pruefung.zaehle(che, event.getEntity());
    }

    /** Wurzelstand: kein Rückstoß. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onRueckstoss(net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent event) {
        if (event.getEntity().hasEffect(WURZELSTAND)) event.setCanceled(true);
    }

    /** Bleischritt: im Wasser sinkt man wie ein Senklot. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onBleischritt(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity e) || e.level().isClientSide) return;
        // Entities on the ground are skipped, so they are not pressed further into the floor.
        if (!e.hasEffect(BLEISCHRITT) || !e.isInWater() || e.onGround()) return;
        var v = e.getDeltaMovement();
        // While sinking, the downward speed grows by 0.04 each tick and is never less than 0.04.
        // For example, 0.1 becomes -0.04, and -0.3 becomes -0.34.
        e.setDeltaMovement(v.x, Math.min(v.y - 0.04, -0.04), v.z);
        // This forces the changed velocity to be sent to the client. Without it, a player's own
        // movement would override the sinking.
        e.hurtMarked = true;
    }

    /** Brandschutz hält Feuer außer Lava ab, Eisenhaut mindert den Schaden auf 70 %. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onEingehenderSchaden(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity().hasEffect(BRANDSCHUTZ) && istFeuerOhneLava(event.getSource())) {
            event.setCanceled(true);
            // Blocked fire damage returns early, so Eisenhaut is never applied to it. As an
            // example of Eisenhaut, 10 damage becomes 7.
            return;
        }
        if (event.getEntity().hasEffect(EISENHAUT)) event.setAmount(event.getAmount() * 0.7f);
    }

    /** Nach dem Schlaf: Wunschbrunnen, Tauschschalen in der Nähe und Träume am Räucherständer. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onAufwachen(net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)
                || p.level().isClientSide) return;
        long stunde = p.level().getDayTime() % 24000L;
        // The remainder is the time within the current day; 24010 becomes 10 and passes. From
        // 12542 on, nothing below happens.
        if (stunde >= 12542) return; // nur beim Aufwachen am Tag
        BlockPos mitte = p.blockPosition();
        com.norvifen.brauch.Wunschbrunnen.beimAufwachen(p);
        if (p.level() instanceof net.minecraft.server.level.ServerLevel hier) {
            // The scan covers 81 by 17 by 81 positions, 111,537 block lookups per wake-up.
            for (BlockPos pos : BlockPos.betweenClosed(
                    mitte.offset(-40, -8, -40), mitte.offset(40, 8, 40))) {
                if (!hier.getBlockState(pos).is(TAUSCHSCHALE.get())) continue;
                // The positions from betweenClosed come from one reused mutable instance, so each
                // one must be copied with immutable() before it is handed on.
                if (hier.getBlockEntity(pos) instanceof com.norvifen.block.entity.TauschschaleBlockEntity schale)
                    schale.tauscheNachSchlaf(hier, pos.immutable());
            }
        }
        int radius = 8;
        // Only the first dreaming incense stand found matters, and the return gives at most one
        // dream per wake-up. The wishing well and the swaps have already run by then.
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
        if (!event.getLevel().getBlockState(event.getPos()).is(MOERSER.get())) return;
        if (event.getLevel() instanceof net.minecraft.server.level.ServerLevel level
                && level.getBlockEntity(event.getPos()) instanceof com.norvifen.block.entity.MoerserBlockEntity be) {
            // The click is cancelled only when emptying did something, so an empty mortar still
            // breaks normally.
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
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (!event.getPlacedBlock().is(FyrMod.MOERSER.get())
                && !event.getPlacedBlock().is(FyrMod.HEXENKUEBEL.get())) return;
        net.minecraft.advancements.AdvancementHolder zunft = p.server.getAdvancements()
                .get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fyr", "werkstatt"));
        // Once the advancement is done, the scan is skipped. If the advancement is not found, the
        // scan still runs.
        if (zunft != null && p.getAdvancements().getOrStartProgress(zunft).isDone()) return;
        BlockPos pos = event.getPos();
        boolean kessel = false, moerser = false;
        // The scan covers 25 by 13 by 25 positions, 8125 in total, and includes the block just
        // placed. It stops as soon as both kinds have been seen.
        for (BlockPos p2 : BlockPos.betweenClosed(pos.offset(-12, -6, -12), pos.offset(12, 6, 12))) {
            net.minecraft.world.level.block.state.BlockState zustand = event.getLevel().getBlockState(p2);
            kessel |= zustand.is(FyrMod.HEXENKUEBEL.get());
            moerser |= zustand.is(FyrMod.MOERSER.get());
            if (kessel && moerser) { schalteFrei(p, "werkstatt"); return; }
        }
    }

    private static boolean imDorf(net.minecraft.server.level.ServerLevel level, BlockPos ort) {
        // Any meeting point of interest within 64 blocks counts as a village, whether or not it is
        // claimed.
        return level.getPoiManager().getInRange(h -> h.is(net.minecraft.world.entity.ai.village.poi.PoiTypes.MEETING),
                ort, 64, net.minecraft.world.entity.ai.village.poi.PoiManager.Occupancy.ANY).findAny().isPresent();
    }

    /**
     * Ein erwachsener Dorfbewohner im Dorf wird durch einen Seher ersetzt,
     * solange im Umkreis von 64 Blöcken noch kein Seher ist.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSeherErscheint(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.npc.Villager v)) return;
        // Only entities whose class is exactly Villager are replaced. Subclasses, whatever they
        // are, pass through unchanged.
        if (v.getClass() != net.minecraft.world.entity.npc.Villager.class) return; // keine Unterklassen
        if (v.isBaby()) return;
        if (!imDorf(level, v.blockPosition())) return;
        // inflate(64) grows the box by 64 on every side, so this searches a box about 129 blocks
        // wide, not a sphere.
        if (!level.getEntitiesOfClass(com.norvifen.entity.SeherEntity.class,
                v.getBoundingBox().inflate(64)).isEmpty()) return; // einer genügt
        event.setCanceled(true);
        // The villager's join is cancelled above, and the Seher is added on a later server task
        // rather than inside this join callback. It takes the villager's position, rotation and
        // villager data.
        level.getServer().execute(() -> { // den Seher erst später hinzufügen, nicht mitten im Beitreten
            com.norvifen.entity.SeherEntity s = SEHER.get().create(level);
            if (s == null) return;
            s.moveTo(v.getX(), v.getY(), v.getZ(), v.getYRot(), v.getXRot());
            s.setVillagerData(v.getVillagerData());
            level.addFreshEntity(s);
        });
    }

    /** Die Kapitel schalten sich frei, sobald ihr Gegenstand aufgehoben wird oder im Inventar liegt. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onKapitelOeffner(net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Post event) {
        if (event.getPlayer() instanceof net.minecraft.server.level.ServerPlayer p)
            pruefeKapitel(p, event.getItemEntity().getItem());
    }

    @net.neoforged.bus.api.SubscribeEvent
    public void onInventarKapitel(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer p)) return;
        if (p.tickCount % 40 != 0) return; // alle 40 Ticks
        // Only the main inventory list is checked. Armour and offhand slots are not.
        for (var stapel : p.getInventory().items) pruefeKapitel(p, stapel);
    }
}
