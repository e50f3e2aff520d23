package com.norvifen;
import com.norvifen.block.RabennestBlock;
import com.norvifen.daemonologie.BlutflascheItem;
import com.norvifen.effect.TaubeZungeEffect;
import com.norvifen.item.PuppeItem;
import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Einstiegspunkt des Mods.
 */
@Mod("fyr")
public class FyrMod {

    // Zähler leer ausgegangener Hexenjagden – bleibt über den Tod erhalten
    public static final Supplier<AttachmentType<Integer>> ATT_HERZ_JAGD = FyrMod.ATTACHMENTS.register(
            "herz_jagd", () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT).copyOnDeath().build());

    public static final DeferredHolder<MobEffect, TaubeZungeEffect> TAUBE_ZUNGE =
            FyrMod.MOB_EFFECTS.register("taube_zunge", TaubeZungeEffect::new);

    public static final DeferredItem<Item> HEXENHERZ = FyrMod.ITEMS.registerSimpleItem("hexenherz");

    // Blutflasche – Dämonenblut in Glas
    public static final DeferredItem<Item> BLUTFLASCHE =
            FyrMod.ITEMS.register("blutflasche", () -> new BlutflascheItem(
                    new Item.Properties().stacksTo(16)));

    public static final DeferredBlock<Block> RABENNEST = FyrMod.BLOCKS.register("rabennest",
            () -> new RabennestBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(0.6F).sound(SoundType.GRASS).noOcclusion()));

    // Schutzpuppe – fängt einen tödlichen Schlag und zerbricht dabei
    public static final DeferredItem<Item> SCHUTZPUPPE =
            FyrMod.ITEMS.register("schutzpuppe", () -> new PuppeItem(new Item.Properties()
                    .stacksTo(1).rarity(Rarity.UNCOMMON)));

    // Hexendolch – erhöht die Chance auf ein Hexenherz
    public static final DeferredItem<Item> HEXENDOLCH =
            FyrMod.ITEMS.register("hexendolch", () -> new net.minecraft.world.item.SwordItem(
                    net.minecraft.world.item.Tiers.IRON,
                    new Item.Properties()
                            .attributes(net.minecraft.world.item.SwordItem.createAttributes(
                                    net.minecraft.world.item.Tiers.IRON, 1, -1.6F))
                            .rarity(Rarity.UNCOMMON)));

    // Die Tags des Mods: unheilige Wesen und Dämonen
    public static final net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> UNHEILIG =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                    ResourceLocation.fromNamespaceAndPath("fyr", "unheilig"));
    public static final net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>> DAEMON =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ENTITY_TYPE,
                    ResourceLocation.fromNamespaceAndPath("fyr", "daemon"));

    // Silber: die Waffen schlagen härter gegen unheilige Wesen, die Rüstung schlägt auf sie zurück
    public static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> SILBERWAFFEN =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("fyr", "silberwaffen"));
    public static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> SILBERRUESTUNG =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("fyr", "silberruestung"));
    /** Markiert einen Pfeil als silbern. */
    public static final Supplier<AttachmentType<Boolean>> ATT_SILBERN = FyrMod.ATTACHMENTS.register(
            "silbern", () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).build());

    // Schwarzstahl: verwesende Waffe und Rüstung
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>
            SCHWARZSTAHLKLINGE =
                    FyrMod.ITEMS.register("schwarzstahlklinge", () -> new net.minecraft.world.item.SwordItem(
                            FyrMod.SCHWARZSTAHL_TIER,
                            new net.minecraft.world.item.Item.Properties()
                                    .attributes(net.minecraft.world.item.SwordItem.createAttributes(
                                            FyrMod.SCHWARZSTAHL_TIER, 3, -2.4F))));

    /** Spinnen, die von einer Eule getroffen wurden – sie vergessen im nächsten Tick ihr Ziel. */
    private static final java.util.Set<java.util.UUID> GESCHLAGENE_SPINNEN =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Der taube Handel: mit der Taube-Zunge lässt kein Dorfbewohner mit sich handeln.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onTauberHandel(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getTarget() instanceof net.minecraft.world.entity.npc.AbstractVillager)) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        if (!spieler.hasEffect(TAUBE_ZUNGE)) return;
        // Cancelling keeps the trading screen from opening.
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
        // The interact event fires once per hand; restricting to the main hand sends the ravens
        // only once per click.
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer hexe)) return;
        if (!hexe.isShiftKeyDown()) return;
        if (!(event.getTarget() instanceof net.minecraft.world.entity.LivingEntity ziel)) return;
        // Null means no raven was sent; the event is then left alone and the normal interaction
        // with the target goes ahead.
        if (com.norvifen.entity.RabeEntity.hetzAuf(hexe, ziel) == null) return;
        event.setCanceled(true);
        // Cancelling with SUCCESS marks the click as handled, so no other interaction with the
        // target follows.
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
    }

    /**
     * Kein Eisengolem: entsteht er nah bei einem Spieler, der kein Zuschauer ist, zerfällt er in
     * seine Zutaten.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onEisengolem(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.animal.IronGolem golem)) return;
        if (golem.level().isClientSide) return;
        Player nah = golem.level().getNearestPlayer(golem, 6);
        if (nah == null || nah.isSpectator()) return;

        // Cancelling keeps the golem from being added to the level.
        event.setCanceled(true);
        var wo = golem.blockPosition();
        // Four iron blocks and a carved pumpkin are dropped at the centre of the golem's block.
        net.minecraft.world.Containers.dropItemStack(golem.level(),
                wo.getX() + 0.5, wo.getY() + 0.5, wo.getZ() + 0.5,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_BLOCK, 4));
        net.minecraft.world.Containers.dropItemStack(golem.level(),
                wo.getX() + 0.5, wo.getY() + 0.5, wo.getZ() + 0.5,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CARVED_PUMPKIN));
        if (nah instanceof net.minecraft.server.level.ServerPlayer spieler) {
            // true shows the message above the hotbar, not in chat.
            spieler.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("fyr.eisengolem.verlernt"), true);
        }
    }

    /**
     * Rechtsklick auf ein Lesepult mit dem letzten Heft: schaltet „bindung" frei, einmalig.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onHeftGelesen(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        var welt = spieler.level();
        if (!(welt.getBlockEntity(event.getPos())
                instanceof net.minecraft.world.level.block.entity.LecternBlockEntity pult)) return;

        // Only the last booklet unlocks; after the first unlock this returns early and the message
        // is not shown again.
        if (!istLetztesHeft(pult.getBook())) return;
        if (hatErreicht(spieler, "bindung")) return;
        stillFreischalten(spieler, "bindung");
        // false sends the message to chat.
        spieler.displayClientMessage(net.minecraft.network.chat.Component.translatable("fyr.turm.gelesen"), false);
    }

    private static boolean istLetztesHeft(net.minecraft.world.item.ItemStack buch) {
        var daten = buch.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        // A book without custom data never counts as the last booklet.
        if (daten == null) return false;
        String heft = daten.copyTag().getString("FyrHeft");
        // Either of the two booklet ids counts as the last one.
        return "turmheft_4".equals(heft) || "golemheft".equals(heft);
    }

    /**
     * Das letzte Heft wird aus der Hand gelesen: schaltet „bindung" frei, einmalig.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onHeftGelesen(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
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
        if (event.getLevel().isClientSide) return;
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer hexe)) return;
        if (!hexe.isShiftKeyDown() || !hexe.getMainHandItem().isEmpty()) return;
        if (!com.norvifen.entity.RabeEntity.sitztAufSchulter(hexe)) return;
        // On a raven nest the event is not cancelled here, so the nest's own use of the click goes
        // ahead.
        boolean aufsNest = event.getLevel().getBlockState(event.getPos()).is(RABENNEST.get());
        if (aufsNest) return;

        // The raven is placed in the block next to the clicked face; the click is only cancelled
        // if placing succeeded.
        if (com.norvifen.entity.RabeEntity.absetzen(hexe, event.getPos().relative(event.getFace())) != null) {
            fluestere(hexe, net.minecraft.network.chat.Component.translatable("fyr.rabe.abgesetzt"));
            event.setCanceled(true);
            event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        }
    }

    /** Der Koboldgang wird einmal in der Sekunde je Spieler geprüft. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onKoboldgang(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        // The per-second player checks use different remainders of tickCount (0, 7, 13) so they
        // fall on different ticks of the same second.
        if (spieler.tickCount % 20 != 0) return;
        com.norvifen.entity.Koboldgang.pruefe(spieler);
    }

    /** Alle zehn Sekunden werden die Raben um den Spieler zum Feld gelockt. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onRabenZumFeld(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        // Every 200 ticks, ten seconds; the remainder 17 also differs modulo 20 from 0, 7 and 13.
        if (spieler.tickCount % 200 != 17) return;
        if (!(spieler.level() instanceof net.minecraft.server.level.ServerLevel hier)) return;
        com.norvifen.entity.RabeEntity.lockeZumFeld(hier, spieler, false);
    }

    /** Einmal in der Sekunde darf der Schulterrabe warnen. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSchulterrabe(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer hexe)) return;
        if (hexe.tickCount % 20 != 7) return;
        com.norvifen.entity.RabeEntity.warneVonSchulter(hexe);
    }

    /** Das Jagdglück des Wunschbrunnens wirkt auf die Beute eines vom Spieler getöteten Wesens. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onJagdglueck(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        // The causing entity is checked, so kills by a player's projectiles also receive the
        // hunting luck.
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer jaeger)) return;
        com.norvifen.brauch.Wunschbrunnen.jagdglueck(jaeger, event.getEntity(), event.getDrops());
    }

    /** Die Eulenpost wird einmal in der Sekunde weitergeschaltet. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onEulenpost(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // Counted on the server tick, not per player; runs once a second regardless of how many
        // players are online.
        if (event.getServer().getTickCount() % 20 != 3) return;
        com.norvifen.post.Eulenpost.von(event.getServer()).tick(event.getServer());
    }

    /** Der Wunschbrunnen wird je Spieler geprüft. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onWunsch(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer spieler)) return;
        if (spieler.tickCount % 20 != 13) return; // einmal in der Sekunde
        com.norvifen.brauch.Wunschbrunnen.tick(spieler);
    }

    /** Ob der Spieler eine Schutzpuppe bei sich trägt. */
    public static boolean hatSchutzpuppe(net.minecraft.server.level.ServerPlayer spieler) {
        return com.norvifen.item.PuppenWacht.finde(spieler, SCHUTZPUPPE.get()) != null;
    }

    /**
     * Silberwaffen richten gegen unheilige Wesen 4 Punkte mehr Schaden an.
     */
    public static float silberSchaden(float basis, net.minecraft.world.item.ItemStack waffe,
                                      net.minecraft.world.entity.LivingEntity ziel) {
        // A flat +4 only when the weapon is tagged silver and the target's type is tagged unholy.
        if (waffe.is(SILBERWAFFEN) && ziel.getType().is(UNHEILIG)) return basis + 4.0F;
        return basis;
    }

    /** Zählt die getragenen Silberrüstungsteile. */
    public static int silberTeile(net.minecraft.world.entity.LivingEntity traeger) {
        int teile = 0;
        // Only the armour slots are counted, so the result is 0 to 4.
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
        // Thorns damage is skipped so the reflected damage dealt below cannot re-enter this
        // handler and reflect again.
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.THORNS)) return;
        if (event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow pfeil
                && pfeil.getData(ATT_SILBERN) && event.getEntity().getType().is(UNHEILIG)) {
            // Arrow hits end here with a flat +4, so the melee bonus and the silver thorns never
            // apply to an arrow.
            event.setAmount(event.getAmount() + 4.0F);
            return;
        }
        // Only a living direct attacker counts; projectiles that are not silver against an unholy
        // target stop here.
        if (!(event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.LivingEntity angreifer)) return;
        float neu = silberSchaden(event.getAmount(), angreifer.getMainHandItem(), event.getEntity());
        // The amount is only set when the silver bonus changed it.
        if (neu != event.getAmount()) {
            event.setAmount(neu);
        }
        if (angreifer.getType().is(UNHEILIG)) {
            int teile = silberTeile(event.getEntity());
            if (teile > 0) {
                // One point of thorns per silver piece: three pieces worn means three damage to
                // the unholy attacker.
                angreifer.hurt(event.getEntity().damageSources().thorns(event.getEntity()), teile);
            }
        }
    }

    /** Eulen richten an Spinnen doppelten Schaden an. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onEulenJagd(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Spider)) return;
        // Only a hit by the owl itself counts, not damage it causes indirectly.
        if (!(event.getSource().getDirectEntity() instanceof com.norvifen.entity.EuleEntity)) return;
        event.setAmount(event.getAmount() * 2.0F);
    }

    /** Merkt sich Spinnen, die von einer Eule getroffen wurden. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSpinneGeschlagen(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Spider spinne)) return;
        if (!(event.getSource().getDirectEntity() instanceof com.norvifen.entity.EuleEntity)) return;
        // The spider is only marked here; clearing happens on its next tick, after the damage
        // handling has set its attacker.
        GESCHLAGENE_SPINNEN.add(spinne.getUUID());
    }

    /** Eine von einer Eule getroffene Spinne vergisst ihr Ziel und ihren Angreifer. */
    @net.neoforged.bus.api.SubscribeEvent
    public void onSpinneVergisst(net.neoforged.neoforge.event.tick.EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Spider spinne)) return;
        // Remove returns true only if the spider was marked, so each owl hit clears target and
        // attacker once, on the tick after the damage was dealt.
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
        // Thorns hits, including the silver reflection, neither rot the target nor trigger the
        // breastplate.
        if (event.getSource().is(net.minecraft.world.damagesource.DamageTypes.THORNS)) return;
        if (!(event.getSource().getDirectEntity() instanceof net.minecraft.world.entity.LivingEntity angreifer)) return;
        // Blade and breastplate are checked independently; both attacker and target can be
        // withered by the same hit.
        if (angreifer.getMainHandItem().is(SCHWARZSTAHLKLINGE.get()) && faulbar(event.getEntity())) {
            verwese(event.getEntity());
        }
        if (faulbar(angreifer) && event.getEntity().getItemBySlot(
                net.minecraft.world.entity.EquipmentSlot.CHEST).is(SCHWARZSTAHLHARNISCH.get())) {
            verwese(angreifer);
        }
    }

    /**
     * Dead entities are excluded as well as unholy and undead ones.
     */
    private static boolean faulbar(net.minecraft.world.entity.LivingEntity wer) {
        return !wer.getType().is(UNHEILIG) && !wer.getType().is(
                net.minecraft.tags.EntityTypeTags.UNDEAD) && wer.isAlive();
    }

    private static void verwese(net.minecraft.world.entity.LivingEntity wer) {
        wer.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.WITHER, 100, 0));
    }

    /**
     * Die Schutzpuppe fängt einen tödlichen Schlag ab.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onPuppenFangen(net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent event) {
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
        // Damage equal to the current health already counts as fatal: at 6 health a hit of 6 is
        // caught, a hit of 5.9 is not. Damage types tagged as bypassing invulnerability are never
        // caught, and in both cases nothing is changed.
        if (menge < spieler.getHealth() || quelle.is(
                net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;

        var puppe = com.norvifen.item.PuppenWacht.finde(spieler, SCHUTZPUPPE.get());
        if (puppe == null) return false;

        // Health is set before the event is cancelled by the caller, so the player ends on exactly
        // one point and the fatal amount is never applied.
        spieler.setHealth(1.0F);
        // Forty ticks of hurt immunity plus Resistance V for 60 ticks (amplifier 4, 20 % per
        // level) keep follow-up hits in the same moment from killing the player at one point.
        spieler.invulnerableTime = 40;
        spieler.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 60, 4));
        // The doll breaks only after a doll was found and the player was saved; one doll catches
        // one hit.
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
        // Base 15 % with the witch dagger, otherwise 5 %; with the dagger and Looting III the
        // chance is 0.15 + 0.09 = 0.24.
        float grund = waffe.is(HEXENDOLCH.get()) ? 0.15F : 0.05F;
        return grund + 0.03F * pluenderung;
    }

    /**
     * Die Hexenherz-Chance mit Jagdglück: +2 % je leer ausgegangener Jagd, höchstens 90 %.
     */
    public static float hexenherzChanceMitJagd(net.minecraft.world.item.ItemStack waffe, int pluenderung, int leerAusgegangen) {
        // Capped at 90 %. With the dagger, Looting III and 10 empty hunts: 0.24 + 0.20 = 0.44;
        // from 33 empty hunts on, the cap applies.
        return Math.min(0.9F, hexenherzChance(waffe, pluenderung) + 0.02F * leerAusgegangen);
    }

    /**
     * Ein von einem Spieler getöteter Dämon gibt eine Blutflasche dazu – aber nur, wenn der Jäger eine
     * leere Glasflasche in der Hand hält, die dabei verbraucht wird.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onDaemonBlut(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        if (!event.getEntity().getType().is(DAEMON)) return;
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer jaeger)) return;
        var daemon = event.getEntity();
        // Main hand is checked before off hand; only one bottle is used and only one flask drops
        // per kill, even with bottles in both hands.
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            var glas = jaeger.getItemInHand(hand);
            if (glas.is(net.minecraft.world.item.Items.GLASS_BOTTLE)) {
                // The bottle is used up before the flask is added to the drops.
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
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Witch hexe)) return;
        // The causing entity is checked, so kills by a player's projectiles count too.
        if (!(event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer jaeger)) return;
        var waffe = jaeger.getMainHandItem();
        // Looting is read from the main-hand item at the moment the drops are built, also when the
        // witch was killed by a projectile.
        var verzauberungen = jaeger.serverLevel().registryAccess()
                .lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT);
        int pluenderung = net.minecraft.world.item.enchantment.EnchantmentHelper.getItemEnchantmentLevel(
                verzauberungen.getOrThrow(net.minecraft.world.item.enchantment.Enchantments.LOOTING), waffe);

        int leer = jaeger.getData(ATT_HERZ_JAGD);
        // nextFloat lies in [0, 1), so even at the cap one witch in ten drops no heart.
        if (hexe.getRandom().nextFloat() < hexenherzChanceMitJagd(waffe, pluenderung, leer)) {
            event.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(hexe.level(),
                    hexe.getX(), hexe.getY() + 0.3, hexe.getZ(),
                    new net.minecraft.world.item.ItemStack(HEXENHERZ.get())));
            // A heart resets the counter of empty hunts to zero.
            jaeger.setData(ATT_HERZ_JAGD, 0);
        } else {
            // Every witch killed by a player without a heart raises the counter by one; it
            // persists through death.
            jaeger.setData(ATT_HERZ_JAGD, leer + 1);
        }
    }
}
