package com.norvifen.daemonologie;

import com.norvifen.FyrMod;
import com.norvifen.entity.RabeEntity;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Was die Flüche an ihren Trägern bewirken.
 */
@EventBusSubscriber(modid = "fyr")
public final class Fluchwirkungen {

    /**
     * Day time at which the clone is due. 0 means not yet scheduled tonight and -1 means it
     * already appeared. Unlike ATT_FLUECHE, this is not built with copyOnDeath.
     */
    public static final Supplier<AttachmentType<Long>> ATT_EBENBILD = FyrMod.ATTACHMENTS
            .register("ebenbild_faellig",
                    () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).build());
    /**
     * Game time at which the next illusion is due, where 0 means never scheduled. Game time does
     * not jump when players sleep, so the rhythm stays in real ticks.
     */
    public static final Supplier<AttachmentType<Long>> ATT_WAHNSINN = FyrMod.ATTACHMENTS
            .register("wahnsinn_faellig",
                    () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).build());

    private static final ResourceLocation SCHWERE_TEMPO =
            FyrMod.id("fluch_schwere_tempo");
    private static final ResourceLocation SCHWERE_SPRUNG =
            FyrMod.id("fluch_schwere_sprung");
    /** Mehr Schwerkraft — der Träger fällt schneller. */
    private static final ResourceLocation SCHWERE_GEWICHT =
            FyrMod.id("fluch_schwere_gewicht");

    /**
     * bodenNahe varies this by -2..+2, so with 10 spawns land 8 to 12 blocks away.
     */
    private static final int ABSTAND = 10;
    /**
     * 1200 ticks is one minute at 20 ticks per second. At night the interval is 600.
     */
    private static final int WAHN_TAKT = 1200;

    private Fluchwirkungen() {}

    /** Legt den Fluch an — und dem, der ihn schon trägt, still wieder auf.
     *  Die Belegung selbst lebt im Anhang, das Gewicht an den Spielerdaten;
     *  beide Seiten führt das Wiederkehren und das Anmelden zusammen. */
    public static void anlegen(ServerPlayer wer, Fluch fluch) {
        // Safe to call repeatedly: setze skips modifiers already present, so login and respawn may
        // re-apply without stacking.
        if (fluch == Fluch.SCHWERE) {
            // ADD_MULTIPLIED_TOTAL scales the final value by 1 + (-0.3), e.g. a speed of 0.1
            // becomes 0.07.
            setze(wer.getAttribute(Attributes.MOVEMENT_SPEED), SCHWERE_TEMPO, -0.3,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            setze(wer.getAttribute(Attributes.JUMP_STRENGTH), SCHWERE_SPRUNG, -0.25,
                    AttributeModifier.Operation.ADD_VALUE);
            // Added flat to gravity, e.g. the default 0.08 becomes 0.11.
            setze(wer.getAttribute(Attributes.GRAVITY), SCHWERE_GEWICHT, 0.03,
                    AttributeModifier.Operation.ADD_VALUE);
        }
    }

    /** Nimmt die Wirkung des Fluchs wieder ab. */
    public static void ablegen(ServerPlayer wer, Fluch fluch) {
        if (fluch == Fluch.SCHWERE) {
            nimm(wer.getAttribute(Attributes.MOVEMENT_SPEED), SCHWERE_TEMPO);
            nimm(wer.getAttribute(Attributes.JUMP_STRENGTH), SCHWERE_SPRUNG);
            nimm(wer.getAttribute(Attributes.GRAVITY), SCHWERE_GEWICHT);
        }
    }

    /**
     * An existing modifier is left untouched, so changing betrag does not reach players who
     * already carry the old one until it is removed. A null attribute is skipped.
     */
    private static void setze(@Nullable AttributeInstance wert, ResourceLocation kennung,
                              double betrag, AttributeModifier.Operation art) {
        if (wert != null && !wert.hasModifier(kennung)) {
            wert.addPermanentModifier(new AttributeModifier(kennung, betrag, art));
        }
    }

    /**
     * Removing a modifier that is not there is harmless, so ablegen may run for curses whose
     * effect was never applied.
     */
    private static void nimm(@Nullable AttributeInstance wert, ResourceLocation kennung) {
        if (wert != null) {
            wert.removeModifier(kennung);
        }
    }

    /** Ist dem Träger das Gewicht anzusehen? */
    public static boolean haengtSchwere(Player wer) {
        AttributeInstance sprung = wer.getAttribute(Attributes.JUMP_STRENGTH);
        return sprung != null && sprung.hasModifier(SCHWERE_SPRUNG);
    }

    /** Das Gewicht liegt in den Spielerdaten. Was bei Tod und Wiederkehr
     *  verloren geht, legt dies wieder an. */
    private static void frischAuf(ServerPlayer wer) {
        for (Fluch f : Flueche.alle(wer)) {
            anlegen(wer, f);
        }
    }

    @SubscribeEvent
    static void beimWiederkehren(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer wer) {
            frischAuf(wer);
        }
    }

    @SubscribeEvent
    static void beimAnmelden(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer wer) {
            frischAuf(wer);
        }
    }

    /** Alle 20 Ticks wirken die getragenen Flüche. */
    @SubscribeEvent
    static void beimTick(PlayerTickEvent.Post event) {
        // Runs once a second per player, phased by that player's own tickCount.
        if (!(event.getEntity() instanceof ServerPlayer wer)) {
            return;
        }
        // hasData comes first so players who were never cursed are skipped without their
        // attachment being created by a read.
        if (wer.tickCount % 20 != 0 || !wer.hasData(Flueche.ATT_FLUECHE)
                || !(wer.level() instanceof ServerLevel level)) {
            return;
        }
        List<Fluch> flueche = Flueche.alle(wer);
        if (flueche.isEmpty() || wer.isSpectator()) {
            return;
        }
        boolean nacht = level.isNight();
        for (Fluch f : flueche) {
            switch (f) {
                case SPIEGEL -> ebenbildTakt(level, wer, nacht);
                case WAHNSINN -> wahnsinnTakt(level, wer, nacht);
                // Rolled once a second, so a swarm comes on average every 60 seconds at night and
                // every 150 seconds by day.
                case KRAEHEN -> {
                    // Bei Nacht schlagen sie häufiger zu
                    int warten = nacht ? 60 : 150;
                    if (level.random.nextInt(warten) == 0) {
                        schwarm(level, wer);
                    }
                }
                // 0.12 per second adds up to 4.0 exhaustion, one point of saturation or food, in
                // about 33 seconds.
                case HUNGER -> wer.getFoodData().addExhaustion(0.12f);
                case SCHWERE -> { /* Attribute halten es von allein */ }
            }
        }
    }

    // Wahnsinn — Trugbilder und falsche Creeper.

    private static void wahnsinnTakt(ServerLevel level, ServerPlayer wer, boolean nacht) {
        long faellig = wer.getData(ATT_WAHNSINN);
        long jetzt = level.getGameTime();
        // The first call only schedules, so an illusion comes at the earliest 600 ticks after the
        // curse takes hold.
        if (faellig == 0) {
            wer.setData(ATT_WAHNSINN, jetzt + 600); // beim ersten bloß ankündigen
            return;
        }
        if (jetzt < faellig) {
            // Gelegentlich ein Zischen als Vorbote
            if (level.random.nextInt(40) == 0) {
                wer.playNotifySound(SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE,
                        0.8F, 1.0F);
            }
            return;
        }
        // Trugbild oder Trugcreeper
        boolean kam = level.random.nextBoolean()
                ? trugbild(level, wer) != null
                : trugcreeper(level, wer) != null;
        // If no spot was found, the due time stays in the past and the next second tries again.
        if (kam) {
            wer.setData(ATT_WAHNSINN, jetzt + (nacht ? 600 : WAHN_TAKT));
        }
    }

    @Nullable
    public static TrugbildEntity trugbild(ServerLevel level, ServerPlayer wer) {
        // Null when bodenNahe finds no spot within its 12 tries. Nothing is spawned and no sound
        // plays.
        BlockPos wo = bodenNahe(level, wer, ABSTAND);
        if (wo == null) {
            return null;
        }
        TrugbildEntity bild = new TrugbildEntity(FyrMod.TRUGBILD.get(), level);
        bild.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5,
                level.random.nextFloat() * 360f, 0f);
        // The victim is set before the entity is added to the level.
        bild.setzeOpfer(wer);
        level.addFreshEntity(bild);
        wer.playNotifySound(SoundEvents.ZOMBIE_AMBIENT, SoundSource.HOSTILE, 0.7F, 0.9F);
        return bild;
    }

    @Nullable
    public static TrugcreeperEntity trugcreeper(ServerLevel level, ServerPlayer wer) {
        BlockPos wo = bodenNahe(level, wer, ABSTAND);
        if (wo == null) {
            return null;
        }
        TrugcreeperEntity bild = new TrugcreeperEntity(FyrMod.TRUGCREEPER.get(), level);
        bild.moveTo(wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5,
                level.random.nextFloat() * 360f, 0f);
        bild.setzeOpfer(wer);
        level.addFreshEntity(bild);
        wer.playNotifySound(SoundEvents.CREEPER_PRIMED, SoundSource.HOSTILE, 0.5F, 1.2F);
        return bild;
    }

    // Ebenbild — einmal je Nacht zu zufälliger Stunde, spätestens vor dem Schlaf.

    private static void ebenbildTakt(ServerLevel level, ServerPlayer wer, boolean nacht) {
        // Uses day time, which sleeping or time commands can move, unlike the game time used for
        // Wahnsinn.
        long jetzt = level.getDayTime();
        long faellig = wer.getData(ATT_EBENBILD);

        if (!nacht) {
            // Den Bann nimmt der Morgen ab
            if (faellig != 0 && faellig < jetzt) {
                wer.setData(ATT_EBENBILD, 0L);
            }
            return;
        }

        if (faellig == 0) {
            // Die Uhr setzt an, sobald die Nacht anbricht — bis zum Morgen
            long morgen = (jetzt / 24000) * 24000 + 23000;
            // At least 200, so floorMod never gets a zero or negative divisor when the night runs
            // past 23000 of its day.
            long spanne = Math.max(200, morgen - jetzt);
            // The +1 keeps the due time above jetzt and above 0, so it can never collide with the
            // markers 0 or -1. In the example it falls in 37001..47000.
            wer.setData(ATT_EBENBILD, jetzt + 1 + Math.floorMod(level.random.nextLong(), spanne));
            return;
        }

        // faellig > 0 excludes the -1 marker.
        if (jetzt >= faellig && faellig > 0) {
            ebenbild(level, wer);
            wer.setData(ATT_EBENBILD, -1L); // heute nichts mehr
        }
    }

    /** Wer sich schlafen legen will, bekommt vorher noch den Besuch des Ebenbilds. */
    @SubscribeEvent
    static void beimSchlafen(CanPlayerSleepEvent event) {
        ServerPlayer wer = event.getEntity();
        // NOT_SAFE refuses this sleep attempt. The next attempt finds -1 and is allowed.
        if (event.getProblem() == null && wer.level() instanceof ServerLevel level
                && besuchVorDemSchlafen(level, wer)) {
            event.setProblem(Player.BedSleepingProblem.NOT_SAFE);
        }
    }

    /** Tritt das Ebenbild jetzt gerade vor den Schlafenden, statt ihn zu lassen.
     *  Wahr, wenn es galt — scheitert das Hervortreten, bleibt die Nacht geheuer. */
    public static boolean besuchVorDemSchlafen(ServerLevel level, ServerPlayer wer) {
        // This fires whether the clone is still pending or not yet scheduled. Only -1 lets the
        // player sleep undisturbed.
        if (Flueche.traegt(wer, Fluch.SPIEGEL) && wer.getData(ATT_EBENBILD) != -1) {
            // On failure the state stays as it was, so sleep is allowed and the visit can still
            // come later in the night.
            if (ebenbild(level, wer) == null) {
                return false;
            }
            wer.setData(ATT_EBENBILD, -1L);
            return true;
        }
        return false;
    }

    @Nullable
    public static KlonEntity ebenbild(ServerLevel level, ServerPlayer wer) {
        BlockPos wo = bodenNahe(level, wer, ABSTAND);
        if (wo == null) {
            return null;
        }
        return KlonEntity.erscheine(level, wer,
                wo.getX() + 0.5, wo.getY(), wo.getZ() + 0.5);
    }

    // Krähen — ein Schwarm Raben um den Träger.

    public static int schwarm(ServerLevel level, ServerPlayer wer) {
        // Asks for 3 to 6 ravens. Each one may fail on its own, and the whisper comes only if at
        // least one arrived.
        int zahl = 3 + level.random.nextInt(4);
        int gekommen = 0;
        for (int i = 0; i < zahl; i++) {
            if (RabeEntity.schwarm(level, wer) != null) {
                gekommen++;
            }
        }
        if (gekommen > 0) {
            FyrMod.fluestere(wer, Component.translatable("fyr.fluch.kraehen.kommen"));
        }
        return gekommen;
    }

    // Hunger — Essen sättigt nur halb, und der Magen zehrt schneller.

    /** Der Magen jedes Verfluchten kurz vor dem Bissen, für den Abzug danach. */
    private static final Map<UUID, Magen> VOR_DEM_BISSEN = new HashMap<>();

    private record Magen(int stufe, float saettigung) {}

    @SubscribeEvent
    static void vorDemEssen(LivingEntityUseItemEvent.Tick event) {
        // The last tick of a use comes right before the item is eaten.
        if (event.getDuration() == 1 && event.getEntity() instanceof ServerPlayer wer
                && Flueche.traegt(wer, Fluch.HUNGER)) {
            VOR_DEM_BISSEN.put(wer.getUUID(),
                    new Magen(wer.getFoodData().getFoodLevel(), wer.getFoodData().getSaturationLevel()));
        }
    }

    @SubscribeEvent
    static void nachDemEssen(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer wer)
                || !Flueche.traegt(wer, Fluch.HUNGER)) {
            return;
        }
        // Die Hälfte des Gegessenen wird wieder abgezogen.
        nachDemEssen(wer, event.getItem());
    }

    /** Der Abzug nach dem Essen — frei zu rufen, was und bei wem es gegessen wurde. */
    public static void nachDemEssen(ServerPlayer wer, ItemStack gegessen) {
        Magen vorher = VOR_DEM_BISSEN.remove(wer.getUUID());
        // Items without a food component are ignored.
        FoodProperties nahrung = gegessen.get(DataComponents.FOOD);
        if (nahrung == null) {
            return;
        }
        // The deduction rounds up, so the player keeps half rounded down: nutrition 5 takes 3 away
        // and leaves 2. Saturation is halved exactly. Both are clamped at 0. The game caps the
        // food level at 20 and the saturation at the food level, so where the stomach before the
        // last bite is known, only what the meal really added counts: at 18, bread adds 2, and
        // both stay.
        FoodData magen = wer.getFoodData();
        int gewonnen = vorher == null ? nahrung.nutrition() : magen.getFoodLevel() - vorher.stufe();
        float gesaettigt = vorher == null ? nahrung.saturation()
                : magen.getSaturationLevel() - vorher.saettigung();
        int entzug = Math.max(0, gewonnen - nahrung.nutrition() / 2);
        magen.setFoodLevel(Math.max(0, magen.getFoodLevel() - entzug));
        magen.setSaturation(Math.max(0f,
                magen.getSaturationLevel() - Math.max(0f, gesaettigt - nahrung.saturation() / 2f)));
    }

    // Geteilt

    /** Luft über festem Grund, etwa im gegebenen Abstand vom Spieler. */
    @Nullable
    static BlockPos bodenNahe(ServerLevel level, ServerPlayer wer, int abstand) {
        // X and z each draw their own radius, so the point lies roughly, not exactly, on a circle.
        for (int versuch = 0; versuch < 12; versuch++) {
            double winkel = level.random.nextDouble() * Math.PI * 2;
            int x = (int) Math.floor(wer.getX() + Math.cos(winkel) * (abstand - 2 + level.random.nextInt(5)));
            int z = (int) Math.floor(wer.getZ() + Math.sin(winkel) * (abstand - 2 + level.random.nextInt(5)));
            int y0 = wer.blockPosition().getY();
            // Scans from 3 above to 6 below the player's block, top down, so the highest fitting
            // spot wins. It needs two air blocks over a solid one.
            for (int dy = 3; dy >= -6; dy--) {
                BlockPos p = new BlockPos(x, y0 + dy, z);
                if (level.getBlockState(p).isAir()
                        && level.getBlockState(p.above()).isAir()
                        && level.getBlockState(p.below()).isSolid()) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Das Sprungattribut. */
    public static Holder<Attribute> sprungAttribut() {
        return Attributes.JUMP_STRENGTH;
    }
}
