package com.norvifen.brauch;

import com.norvifen.FyrMod;
import com.norvifen.block.entity.RabennestBlockEntity;
import com.norvifen.entity.RabeEntity;

import java.util.Collection;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Der Wunschbrunnen: eine Münze bringt einmal am Tag einen zufälligen Segen, der offen
 * bleibt, bis er sich erfüllt.
 */
public final class Wunschbrunnen {

    /** Was der Brunnen erfüllen kann. */
    public enum Segen {
        /**
         * Wishes are stored by name(), so renaming a constant makes open wishes of that kind
         * unreadable. The random draw makes all six equally likely.
         */
        RABENFUND,
        GUTER_SCHLAF,
        DOPPELTE_ERNTE,
        FEINES_MAHLGUT,
        SAMENSEGEN,
        JAGDGLUECK;

        @Nullable
        static Segen aus(String name) {
            for (Segen s : values()) {
                if (s.name().equals(name)) return s;
            }
            return null;
        }
    }

    /** Rabenfund: früheste Wartezeit und zufällige Spanne in Ticks. */
    public static final int RABE_FRUEHESTENS = 2000;
    public static final int RABE_SPANNE = 6000;
    /** Guter Schlaf: Stufe und Dauer der geschenkten Absorption. */
    public static final int SCHLAF_SCHUTZ_STUFE = 1; // Stufe II
    public static final int SCHLAF_SCHUTZ_DAUER = 12000; // Ticks

    private Wunschbrunnen() {}

    public static boolean heuteSchon(ServerPlayer spieler) {
        // A day lasts 24000 ticks. Day time 50000 gives day 2, and the wish counts as today only
        // if the stored day is also 2.
        return spieler.getData(FyrMod.ATT_WUNSCH_TAG) == spieler.level().getDayTime() / 24000L;
    }

    /** Der offene Wunsch des Spielers — oder null. */
    @Nullable
    public static Segen offen(ServerPlayer spieler) {
        return Segen.aus(spieler.getData(FyrMod.ATT_WUNSCH));
    }

    /**
     * Der Brunnen nimmt die Münze: lost einen Segen aus, mit Klang und Spritzern. Wer heute
     * schon gewünscht hat, bekommt nichts.
     */
    public static boolean nimmMuenze(ServerLevel level, BlockPos brunnen, ServerPlayer spieler) {
        // Only a wish made today blocks the coin. An open wish from an earlier day is overwritten.
        if (heuteSchon(spieler)) return false;
        Segen segen = Segen.values()[level.random.nextInt(Segen.values().length)];
        // Every blessing gets a due time, but only RABENFUND reads it. nextInt(6000) gives 0 to
        // 5999, so it falls 2000 to 7999 ticks from now.
        wuensche(spieler, segen, level.getDayTime() + RABE_FRUEHESTENS + level.random.nextInt(RABE_SPANNE));
        level.playSound(null, brunnen, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.5f, 1.4f);
        level.playSound(null, brunnen, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.9f, 0.6f);
        level.sendParticles(ParticleTypes.SPLASH, brunnen.getX() + 0.5, brunnen.getY() + 0.45,
                brunnen.getZ() + 0.5, 12, 0.15, 0.05, 0.15, 0.1);
        return true;
    }

    /** Setzt den Wunsch samt heutigem Tag und Fälligkeit. */
    public static void wuensche(ServerPlayer spieler, Segen segen, long faellig) {
        // The day is stored with the wish, so heuteSchon refuses a second coin until the day
        // number changes.
        spieler.setData(FyrMod.ATT_WUNSCH_TAG, spieler.level().getDayTime() / 24000L);
        spieler.setData(FyrMod.ATT_WUNSCH, segen.name());
        spieler.setData(FyrMod.ATT_WUNSCH_FAELLIG, faellig);
    }

    /** Löscht den offenen Wunsch; der Tag des Wunsches bleibt gemerkt. */
    private static void erfuellt(ServerPlayer spieler) {
        // ATT_WUNSCH_TAG is left untouched, so fulfilling a wish does not allow another coin on
        // the same day.
        spieler.setData(FyrMod.ATT_WUNSCH, "");
        spieler.setData(FyrMod.ATT_WUNSCH_FAELLIG, 0L);
    }

    /** Ist der Rabenfund fällig, schickt der Brunnen einen Raben mit einer Gabe. */
    public static void tick(ServerPlayer spieler) {
        if (offen(spieler) != Segen.RABENFUND) return;
        if (!(spieler.level() instanceof ServerLevel level)) return;
        // Until the due time the call does nothing, and the wish stays open.
        if (level.getDayTime() < spieler.getData(FyrMod.ATT_WUNSCH_FAELLIG)) return;
        ItemStack gabe = RabennestBlockEntity.glitzer(level);
        // If the nest offers no glitter, a gold nugget is sent instead.
        if (gabe.isEmpty()) gabe = new ItemStack(Items.GOLD_NUGGET);
        if (RabeEntity.schickeMitGabe(spieler, gabe) != null) erfuellt(spieler);
        // Kam kein Rabe, bleibt der Wunsch offen und wird beim nächsten Aufruf erneut versucht.
    }

    /** Ob der Spieler einen offenen Erntewunsch hat. */
    public static boolean erntetDoppelt(@Nullable Player spieler) {
        // This only checks and does not fulfil the wish. It is cleared only through ernteErfuellt.
        return spieler instanceof ServerPlayer sp && offen(sp) == Segen.DOPPELTE_ERNTE;
    }

    /** Ob der Spieler einen offenen Samenwunsch hat. */
    public static boolean bekommtSamen(@Nullable Player spieler) {
        return spieler instanceof ServerPlayer sp && offen(sp) == Segen.SAMENSEGEN;
    }

    /** Mahlgutwunsch: doppelte Menge aus dem Mörser, danach ist der Wunsch erfüllt. */
    public static int mahlgut(ServerLevel level, BlockPos moerser, @Nullable UUID mahler, int menge) {
        // With no grinder, or one not found as a player in this level, the amount stays unchanged
        // and the wish stays open.
        if (mahler != null && level.getEntity(mahler) instanceof ServerPlayer sp
                && offen(sp) == Segen.FEINES_MAHLGUT) {
            ernteErfuellt(sp, moerser);
            return menge * 2;
        }
        return menge;
    }

    /**
     * Jagdglück: stirbt ein Wesen, das kein Spieler ist, wächst jeder Beutehaufen mit halber
     * Chance um ein Stück; danach ist der Wunsch erfüllt.
     */
    public static boolean jagdglueck(ServerPlayer jaeger, LivingEntity wesen,
                                     Collection<ItemEntity> beute) {
        if (offen(jaeger) != Segen.JAGDGLUECK) return false;
        // Player deaths and empty loot leave the wish open.
        if (wesen instanceof Player || beute.isEmpty()) return false;
        for (ItemEntity haufen : beute) {
            ItemStack s = haufen.getItem();
            if (!s.isEmpty() && jaeger.getRandom().nextBoolean()) {
                // The count is capped at the stack size, so a full 64 stays 64. The wish is still
                // fulfilled afterwards.
                haufen.setItem(s.copyWithCount(Math.min(s.getMaxStackSize(), s.getCount() + 1)));
            }
        }
        ernteErfuellt(jaeger, wesen.blockPosition());
        return true;
    }

    /** Spielt den Klang der Erfüllung und löscht den Wunsch. */
    public static void ernteErfuellt(ServerPlayer spieler, BlockPos wo) {
        spieler.level().playSound(null, wo, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.6f, 1.2f);
        erfuellt(spieler);
    }

    /**
     * Aufwachwunsch: guter Schlaf schenkt Absorption II für {@link #SCHLAF_SCHUTZ_DAUER} Ticks,
     * danach ist der Wunsch erfüllt.
     */
    public static void beimAufwachen(ServerPlayer spieler) {
        if (offen(spieler) != Segen.GUTER_SCHLAF) return;
        // Amplifier 1 is level II. 12000 ticks are ten minutes at 20 ticks per second. Particles
        // are hidden, but the icon is shown.
        spieler.addEffect(new MobEffectInstance(MobEffects.ABSORPTION,
                SCHLAF_SCHUTZ_DAUER, SCHLAF_SCHUTZ_STUFE, false, false, true));
        spieler.level().playSound(null, spieler.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.2f);
        erfuellt(spieler);
    }
}
