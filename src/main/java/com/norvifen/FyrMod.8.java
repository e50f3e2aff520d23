package com.norvifen;
import com.norvifen.buch.BuchItem;
import com.norvifen.client.TarnStatus;
import com.norvifen.daemonologie.Fluch;
import com.norvifen.daemonologie.MorvathEntity;
import com.norvifen.entity.FaeEntity;
import com.norvifen.fortschritt.Fortschritt;
import com.norvifen.item.KoboldkompassItem;
import com.norvifen.item.KoboldkreideItem;
import com.norvifen.item.KreideItem;
import com.norvifen.item.MondbrotItem;
import com.norvifen.item.SalbeItem;
import com.norvifen.item.SchleierscherbeItem;
import com.norvifen.item.SchleiersudItem;
import com.norvifen.item.SchriftrolleItem;
import com.norvifen.item.TrankItem;
import com.norvifen.netzwerk.FluesternPaket;
import com.norvifen.netzwerk.ToastPaket;
import com.mojang.serialization.Codec;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

@Mod("fyr")
public class FyrMod {

    // --- Gespeicherte magische Zustände am Spieler --------------------------------------------
    //
    // Alle drei Flags überdauern den Tod des Spielers (copyOnDeath).
    public static final Supplier<AttachmentType<Boolean>> ATT_RITUALE = ATTACHMENTS.register(
            "ritualmagie",
            () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    /**
     * Marks that the one-time mutation catch-up has run, so it is not repeated after a relog or
     * death.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_MUTATIONEN_ALT = ATTACHMENTS.register(
            "mutationen_nachgereicht",
            () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());
    /**
     * Marks that the one-time curse catch-up has run, in the same way.
     */
    public static final Supplier<AttachmentType<Boolean>> ATT_FLUECHE_ALT = ATTACHMENTS.register(
            "flueche_nachgereicht",
            () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build());

    // --- Blöcke -------------------------------------------------------------------------------
    public static final DeferredItem<BlockItem> MOERSER_ITEM =
            ITEMS.registerSimpleBlockItem("moerser", MOERSER);
    public static final DeferredItem<BlockItem> TROCKENGESTELL_ITEM =
            ITEMS.registerSimpleBlockItem("trockengestell", TROCKENGESTELL);

    // --- Bücher -------------------------------------------------------------------------------
    public static final DeferredItem<Item> BUCH_VOLKSBRAUCH = ITEMS.register("buch_volksbrauch",
            () -> new BuchItem("volksbrauch", new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> BUCH_FAE = ITEMS.register("buch_fae",
            () -> new BuchItem("fae", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)) {
                // Das Feenbuch schimmert immer.
                @Override
                public boolean isFoil(ItemStack stack) {
                    return true;
                }
            });

    public static final DeferredItem<Item> SCHRIFTROLLE = ITEMS.register("schriftrolle_zweiter_zirkel",
            () -> new SchriftrolleItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    // Diese Bücher setzen die Ritualmagie voraus.
    public static final DeferredItem<Item> BUCH_BINDUNG = ITEMS.register("buch_bindung",
            () -> new BuchItem("bindung", "ritualmagie", new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> BUCH_NEKROMANTIE = ITEMS.register("buch_nekromantie",
            () -> new BuchItem("nekromantie", "ritualmagie", new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> BUCH_DAEMONOLOGIE = ITEMS.register("buch_daemonologie",
            () -> new BuchItem("daemonologie", "ritualmagie", new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> SCHLEIERSUD = ITEMS.register("schleiersud",
            () -> new SchleiersudItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SCHLEIERSCHERBE_ITEM = ITEMS.register("schleierscherbe",
            () -> new SchleierscherbeItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> TALG = ITEMS.register("talg",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> TRAUMRAUCH = ITEMS.registerSimpleItem("traumrauch");

    /**
     * The saturation modifier scales with nutrition: 7 × 0.7 × 2 gives 9.8 saturation.
     */
    public static final DeferredItem<Item> MONDBROT = ITEMS.register("mondbrot",
            () -> new MondbrotItem(
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(7).saturationModifier(0.7f).build())));

    public static final DeferredItem<Item> KOBOLDKOMPASS = ITEMS.register("koboldkompass",
            () -> new KoboldkompassItem(new Item.Properties().stacksTo(1)));

    // --- Dolche -------------------------------------------------------------------------------
    public static final DeferredItem<Item> EISENDOLCH = ITEMS.register("eisendolch",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(
                    SwordItem.createAttributes(Tiers.IRON, 1, -1.6f))));

    /**
     * Same stats as the iron dagger; only the rarity differs.
     */
    public static final DeferredItem<Item> HEXENDOLCH = ITEMS.register("hexendolch",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(
                    SwordItem.createAttributes(Tiers.IRON, 1, -1.6f)).rarity(Rarity.UNCOMMON)));

    // --- Kreiden ------------------------------------------------------------------------------
    public static final DeferredItem<Item> KREIDE = ITEMS.register("kreide",
            () -> new KreideItem(new Item.Properties().stacksTo(1).durability(16)));

    public static final DeferredItem<Item> KOBOLDKREIDE = ITEMS.register("koboldkreide",
            () -> new KoboldkreideItem(new Item.Properties().stacksTo(1).durability(8)));

    /** Eine Freischaltungsmeldung; art: 0 = Eintrag, 1 = Kapitel, 2 = Meilenstein. */
    public record Toastfall(int art, String schluessel, String kapitel, ItemStack symbol) {}

    public static final int VERWUENSCHUNGS_DAUER = 72000;
    /**
     * A concurrent key set, so callers on different threads need no extra locking.
     */
    private static final Set<UUID> GESCHLAGENE_SPINNEN = ConcurrentHashMap.newKeySet();
    private static final int SCHWARZSTAHL_DAUER = 100;
    private static final double BLEI_SOG = 0.04;
    private static final double SEHER_WEITE = 64.0;
    private static Set<Item> getrocknet;

    /**
     * Was ein Kobold aus einer Gabe macht; {@code null}, wenn er mit der Gabe nichts anfangen kann.
     */
    @Nullable
    public static ItemStack koboldDienst(ItemStack gabe) {
        // Order matters: a damaged chalk falls through every check and returns null, so worn chalk
        // is refused outright.
        if (gabe.is(KREIDE.get()) && !gabe.isDamaged()) {
            return new ItemStack(KOBOLDKREIDE.get());
        }
        if (gabe.is(EISENDOLCH.get())) {
            return new ItemStack(HEXENDOLCH.get());
        }
        if (gabe.is(Items.COMPASS)) {
            return new ItemStack(KOBOLDKOMPASS.get());
        }
        if (gabe.is(Items.AMETHYST_SHARD)) {
            return new ItemStack(SCHLEIERSCHERBE_ITEM.get(), 2);
        }
        // EMPTY, unlike null, means the gift is accepted but nothing comes back.
        if (gabe.is(MONDBROT.get())) {
            return ItemStack.EMPTY;
        }
        return null;
    }

    public static void fluestere(ServerPlayer spieler, Component text) {
        if (!erreichbar(spieler)) {
            return;
        }
        PacketDistributor.sendToPlayer(spieler, new FluesternPaket(text));
    }

    public static boolean erreichbar(ServerPlayer spieler) {
        return erreichbar(spieler, FluesternPaket.TYP);
    }

    /** Ob der Client des Spielers den Kanal für diesen Pakettyp kennt. */
    public static boolean erreichbar(ServerPlayer spieler, CustomPacketPayload.Type<?> typ) {
        // The null check covers players without a network connection; packets go only to clients
        // that announced the channel.
        return spieler.connection != null && spieler.connection.hasChannel(typ);
    }

    public static boolean tarnungAktiv() {
        // Short-circuits, so TarnStatus is only consulted on the physical client.
        return FMLEnvironment.dist.isClient() && TarnStatus.tarntNoch();
    }

    public static void schalteFrei(ServerPlayer spieler, String id) {
        AdvancementHolder advancement = spieler.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("fyr", id));
        // An unknown advancement id is ignored silently.
        if (advancement == null) {
            return;
        }
        // Repeat calls stop here, so the toast, book and progress sync happen once per advancement
        // and callers may call this freely.
        if (spieler.getAdvancements().getOrStartProgress(advancement).isDone()) {
            return;
        }
        spieler.getAdvancements().award(advancement, "freigeschaltet");
        meldeFreischaltung(spieler, id);
        gibBuch(spieler, id);
        Fortschritt.sende(spieler);
    }

    public static void gibBuch(ServerPlayer spieler, String id) {
        // Only the first lesson hands out a book.
        if (!"lektion_0".equals(id)) {
            return;
        }
        Fortschritt.gibEinmal(spieler, "fae", BUCH_FAE.get());
    }

    /** Liefert {@code false}, wenn der Leser die Ritualmagie schon beherrscht. */
    public static boolean lieSchriftrolle(ServerPlayer leser) {
        // A second reading returns false before any effect, sound or message.
        if (leser.getData(ATT_RITUALE)) {
            return false;
        }
        // The flag is set before unlocking, so it is already true while the unlocks run.
        leser.setData(ATT_RITUALE, true);
        schalteFrei(leser, "ritualmagie");
        schalteFrei(leser, "lektion_4");
        pruefeNadelwerk(leser);
        // Effects are only shown when the player is in a ServerLevel; the flag and unlocks apply
        // either way.
        if (leser.level() instanceof ServerLevel welt) {
            double x = leser.getX();
            double y = leser.getEyeY() - 0.2;
            double z = leser.getZ();
            welt.sendParticles(new DustParticleOptions(FaeEntity.SCHLEIER, 2.0F), x, y, z, 60, 0.4, 0.5, 0.4, 0.08);
            welt.sendParticles(ParticleTypes.SOUL, x, y, z, 20, 0.3, 0.4, 0.3, 0.04);
            welt.sendParticles(ParticleTypes.ENCHANT, x, y + 0.4, z, 45, 0.5, 0.5, 0.5, 0.6);
            welt.playSound(null, leser.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F,
                    0.55F);
            welt.playSound(null, leser.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 0.5F,
                    1.4F);
        }
        fluestere(leser, Component.translatable("fyr.buch_fae.gelesen"));
        return true;
    }

    /** Reicht Bücher und Freischaltungen nach, die ein Spieler nach seinem Fortschritt haben sollte. */
    public static void buecherNachtragen(ServerPlayer spieler) {
        if (Fortschritt.hat(spieler, "lektion_0") || Fortschritt.hat(spieler, "ritualmagie")) {
            Fortschritt.gibEinmal(spieler, "fae", BUCH_FAE.get());
        }
        // Both catch-ups require demonology progress and run at most once per player, guarded by
        // their own flags.
        fluecheNachtragen(spieler);
        mutationenNachtragen(spieler);
    }

    private static void mutationenNachtragen(ServerPlayer spieler) {
        if (!Fortschritt.hat(spieler, "daemonologie")) {
            return;
        }
        if (spieler.getData(ATT_MUTATIONEN_ALT)) {
            return;
        }
        // The flag is set before the loop, so a run that stops partway is not retried.
        spieler.setData(ATT_MUTATIONEN_ALT, true);
        for (MorvathEntity.Lehre lehre : MorvathEntity.Lehre.values()) {
            schalteFrei(spieler, lehre.advancement());
        }
    }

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

    public static void buchAufgeschlagen(ServerPlayer leser, String kennung) {
        // Unknown identifiers are ignored. The fae book only records receipt; the others unlock
        // quietly.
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

    private static void meldeFreischaltung(ServerPlayer spieler, String id) {
        Toastfall fall = toastFall(id);
        // Silent ids and clients without the channel get no toast; the advancement is still
        // awarded.
        if (fall != null && erreichbar(spieler)) {
            PacketDistributor.sendToPlayer(spieler,
                    new ToastPaket(fall.art(), fall.schluessel(), fall.kapitel(), fall.symbol()));
            return;
        }
    }

    /**
     * Entries carry no chapter key; only chapters fill that field.
     */
    private static Toastfall eintrag(String id, Item symbol) {
        return new Toastfall(0, "fyr.eintrag." + id, "", new ItemStack(symbol));
    }

    private static Toastfall kapitel(String id, Item symbol) {
        // Example: kapitel("lektion_4", …) gives both keys as "fyr.kapitel.lektion_4".
        return new Toastfall(1, "fyr.kapitel." + id, "fyr.kapitel." + id, new ItemStack(symbol));
    }

    private static Toastfall meilenstein(String id, Item symbol) {
        return new Toastfall(2, "fyr.meilenstein." + id, "", new ItemStack(symbol));
    }

    /** Die Meldung zu einer Freischaltung; {@code null}, wenn sie still bleibt. */
    @Nullable
    public static Toastfall toastFall(String id) {
        // Prefix checks come before the switch, so an id with one of these prefixes never reaches
        // it, even if it also matches a case there.
        if (id.startsWith("zeichen_")) {
            return eintrag(id, KOBOLDKREIDE.get());
        }
        // All dream ids share one translation key instead of a per-id key.
        if (id.startsWith("traum_")) {
            return new Toastfall(0, "fyr.eintrag.traum", "", new ItemStack(TRAUMRAUCH.get()));
        }
        if (id.startsWith("fluch_")) {
            return eintrag(id, SPURNADEL.get());
        }
        if (id.startsWith("mutation_")) {
            return eintrag(id, METARIS_MUTANDIS.get());
        }
        if (id.startsWith("ritual_")) {
            // The prefix is stripped: "ritual_kreis" gives "fyr.ritual.kreis".
            return new Toastfall(0, "fyr.ritual." + id.substring("ritual_".length()), "",
                    new ItemStack(GOLDENE_RITUALKREIDE.get()));
        }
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
            // Any other id unlocks without a toast.
            default:
                toastfall = null;
                break;
        }
        return toastfall;
    }

    /** Zufälliger Lohn eines Kobolds, gewichtet über einen Wurf von 0 bis 99. */
    public static ItemStack koboldLohn(RandomSource random) {
        // Weights over 0–99: gold nugget 25 %, seeds 20 %, string 15 %, amethyst, bone and rabbit
        // foot 10 % each, emerald and ash 5 % each. The thresholds must stay ascending, or a band
        // is skipped.
        int wurf = random.nextInt(100);
        if (wurf < 25) {
            // One or two nuggets.
            return new ItemStack(Items.GOLD_NUGGET, 1 + random.nextInt(2));
        }
        if (wurf < 45) {
            List<DeferredItem<Item>> samen = List.of(ALRAUNENSAMEN, MONDBLUMENSAMEN, BELLADONNASAMEN, EISENHUTSAMEN,
                    SALBEISAMEN, NIXENKNOLLE);
            // Each of the six seeds gets an equal share of the 20 %, about 3.3 % apiece.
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

    public static List<DeferredHolder<MobEffect, ? extends MobEffect>> salbenEffekte() {
        return List.of(LINDERUNG, STEIGSCHRITT, EISENHAUT, BRANDSCHUTZ, TOTENGERUCH, SPINNENSCHEU);
    }

    public static List<Holder<MobEffect>> vanillaSalbenEffekte() {
        return List.of(MobEffects.JUMP);
    }

    // --- Helfer -------------------------------------------------------------------------------

    private static BlockBehaviour.Properties pflanze() {
        // Plants have no collision, break instantly and are destroyed rather than moved when
        // pushed.
        return BlockBehaviour.Properties.of()
                .mapColor(net.minecraft.world.level.material.MapColor.PLANT)
                .noCollission()
                .randomTicks()
                .instabreak()
                .sound(SoundType.GRASS)
                .pushReaction(PushReaction.DESTROY);
    }

    public static List<net.minecraft.world.level.block.Block> vergessenePflanzen() {
        return List.of(LEUCHTKLEE.get(), SCHLINGKRAUT.get(), DORNENROSE.get(), FLAMMENMOOS.get());
    }

    private static DeferredItem<Item> sud(String name, boolean reinigend, List<Supplier<MobEffectInstance>> effekte) {
        return ITEMS.register(name,
                () -> new TrankItem(new Item.Properties().stacksTo(1), reinigend, effekte));
    }

    private static DeferredItem<Item> salbe(String name, List<Supplier<MobEffectInstance>> effekte) {
        return ITEMS.register(name,
                () -> new SalbeItem(new Item.Properties().stacksTo(1).durability(2), effekte));
    }
}
