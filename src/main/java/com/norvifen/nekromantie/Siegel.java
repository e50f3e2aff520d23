package com.norvifen.nekromantie;

import com.norvifen.FyrMod;
import com.norvifen.fortschritt.Fortschritt;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.joml.Vector3f;

/**
 * Das Siegel des Buchs der Nekromantie und sein Bruch.
 * <p>
 * Der Zustand selbst ist {@code CUSTOM_DATA.Versiegelt}.
 * </p>
 */
public final class Siegel {

    private Siegel() {
    }

    /** Tag-Schlüssel: ist er gesetzt, ist das Buch versiegelt. */
    public static final String SCHLUESSEL = "Versiegelt";

    /**
     * The RGB components, each from 0 to 1, are the colour for every dust particle of the scene.
     */
    public static final Vector3f KALT = new Vector3f(0.35F, 0.62F, 0.78F);

    /** Dauer der Bruchszene in Ticks. */
    public static final int SZENE_TICKS = 60;

    public static boolean versiegelt(ItemStack stack) {
        CustomData daten = stack.get(DataComponents.CUSTOM_DATA);
        // A missing key reads as false, so an untagged book counts as unsealed.
        return daten != null && daten.copyTag().getBoolean(SCHLUESSEL);
    }

    public static void versiegle(ItemStack stack) {
        // The update creates the component if it is absent and keeps other keys.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(SCHLUESSEL, true));
    }

    public static void loese(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(SCHLUESSEL));
    }

    /**
     * Bricht das Siegel. Scheitert, solange der Spieler die Ritualmagie noch
     * nicht erreicht hat.
     *
     * @return {@code true}, wenn das Siegel gebrochen wurde
     */
    public static boolean brich(ServerPlayer wer, ItemStack buch) {
        // An unsealed book fails silently, without a message.
        if (!versiegelt(buch)) {
            return false;
        }
        // The progress check comes before any change, so a refused book stays sealed.
        if (!Fortschritt.hat(wer, "ritualmagie")) {
            FyrMod.fluestere(wer,
                    Component.translatable("fyr.siegel.zu_frueh").withStyle(ChatFormatting.GRAY));
            return false;
        }
        loese(buch);
        FyrMod.schalteFrei(wer, "nekromantie");
        // The scene counter starts at SZENE_TICKS, which is 60.
        wer.setData(FyrMod.ATT_SIEGEL_SZENE, SZENE_TICKS);
        if (wer.level() instanceof ServerLevel welt) {
            auftritt(welt, wer);
        }
        FyrMod.fluestere(wer, Component.translatable("fyr.siegel.gebrochen"));
        return true;
    }

    /** Partikel und Klänge beim Bruch des Siegels. */
    private static void auftritt(ServerLevel welt, ServerPlayer wer) {
        double x = wer.getX();
        double y = wer.getY();
        double z = wer.getZ();
        // Kalter Staubring am Boden um den Spieler
        for (int i = 0; i < 48; i++) {
            // 48 points at 7.5-degree steps on a ring of radius 2.4, just above the ground.
            double winkel = (i * Math.PI * 2) / 48;
            double r = 2.4;
            welt.sendParticles(new DustParticleOptions(KALT, 1.6F),
                    x + Math.cos(winkel) * r, y + 0.06, z + Math.sin(winkel) * r,
                    1, 0, 0, 0, 0);
        }
        // Seelen und Seelenfeuer steigen auf
        welt.sendParticles(ParticleTypes.SOUL, x, y + 1.0, z, 60, 1.6, 0.8, 1.6, -0.04);
        welt.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 1.1, z, 18, 0.25, 0.4, 0.25, 0.01);
        welt.playSound(null, wer.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 1.0F, 0.45F);
        welt.playSound(null, wer.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 0.8F, 0.4F);
        welt.playSound(null, wer.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                SoundSource.PLAYERS, 0.9F, 0.8F);
    }

    /** Tickt die Szene nach dem Bruch: Partikel werden seltener und kleiner, bis sie ausklingen. */
    public static void szeneTick(ServerPlayer wer, int rest) {
        if (!(wer.level() instanceof ServerLevel welt)) {
            return;
        }
        // Worked values: from 60 to 41 the scene acts every 2 ticks, from 40 to 21 every 4 (and at
        // 30 for the heartbeat), and from 20 to 0 every 8.
        int takt = rest > 40 ? 2 : (rest > 20 ? 4 : 8);
        if (rest % takt != 0 && rest != 30) {
            return;
        }
        double x = wer.getX();
        double y = wer.getY();
        double z = wer.getZ();
        // The dust size shrinks from 0.8 + 1 = 1.8 at 60 to 0.8 at 0.
        float stand = rest / (float) SZENE_TICKS;
        welt.sendParticles(new DustParticleOptions(KALT, 0.8F + stand),
                x, y + 0.9, z, 4, 0.5, 0.6, 0.5, 0.01);
        // 30 falls in the 4-tick band and is not divisible by 4, so the early return lets it
        // through for the heartbeat.
        if (rest == 30) {
            welt.playSound(null, wer.blockPosition(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.PLAYERS, 0.7F, 0.7F);
        }
    }
}
