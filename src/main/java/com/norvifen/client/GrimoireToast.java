package com.norvifen.client;

import com.norvifen.Config;
import com.norvifen.FyrMod;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Benachrichtigung fuer das Grimoire: Symbol, Art und Titel, optional eine zweite
 * Zeile mit Freischaltungen. Eingereiht ueber {@link ToastMitte}.
 */
public class GrimoireToast implements Toast {

    /** Art des Eintrags, mit Uebersetzungsschluessel und Farbe. */
    public enum Art {
        EINTRAG("fyr.toast.eintrag", 0xC9B27A),
        KAPITEL("fyr.toast.kapitel", 0xC9973F),
        MEILENSTEIN("fyr.toast.meilenstein", 0xE0C070); // golden

        private final String schluessel;
        private final int farbe;
        /**
         * The colours are RGB without alpha. They are passed straight to drawString.
         */
        Art(String schluessel, int farbe) { this.schluessel = schluessel; this.farbe = farbe; }
    }

    private static final ResourceLocation HINTERGRUND = ResourceLocation.fromNamespaceAndPath(
            "fyr", "textures/gui/toast.png");

    private static final int BREITE = 200;
    private static final int HOEHE = 46;

    /** Anzeigedauer in Millisekunden, vor dem Multiplikator der Einstellungen. */
    private static final long DAUER = 6_000L;

    /** Platz fuer den Titel: hinter dem Symbol (38) bis zum Rand (200) minus Luft. */
    public static final int TITEL_PLATZ = 156;
    /** Platz fuer die zweite Zeile ab x=8. */
    public static final int ZUSATZ_PLATZ = 186;

    private final Art art;
    private final Component titel;
    /** Zweite Zeile: freigeschaltete Belohnungen. */
    @Nullable
    private final Component zusatz;
    private final ItemStack symbol;

    public GrimoireToast(Art art, Component titel, @Nullable Component zusatz, ItemStack symbol) {
        this.art = art;
        this.titel = titel;
        this.zusatz = zusatz;
        this.symbol = symbol;
    }

    @Override public int width() { return BREITE; }
    @Override public int height() { return HOEHE; }

    @Override
    public Toast.Visibility render(GuiGraphics grafik, ToastComponent komponente, long sichtbarSeit) {
        Font schrift = komponente.getMinecraft().font;
        if (zusatz == null) {
            // The texture is twice the toast height. The top half serves the single-line layout.
            grafik.blit(HINTERGRUND, 0, 0, 0, 0, BREITE, HOEHE, BREITE, HOEHE * 2);
            // y = 15 centres the 16-pixel item in the 46-pixel toast.
            grafik.renderFakeItem(symbol, 7, 15);                             // Symbol mittig links
            grafik.drawString(schrift, Component.translatable(art.schluessel), 38, 13, art.farbe, false);
            grafik.drawString(schrift, titel, 38, 25, 0xF2E9D5, false);       // warmes Weiss
            return weiterZeigen(komponente, sichtbarSeit);
        }
        // v = HOEHE selects the lower half, the layout with a second line.
        grafik.blit(HINTERGRUND, 0, 0, 0, HOEHE, BREITE, HOEHE, BREITE, HOEHE * 2); // zweite Haelfte der Textur
        grafik.renderFakeItem(symbol, 7, 6);                                  // Symbol links oben
        grafik.drawString(schrift, Component.translatable(art.schluessel), 38, 7, art.farbe, false);
        grafik.drawString(schrift, titel, 38, 18, 0xF2E9D5, false);           // warmes Weiss
        // Zweite Zeile: Freischaltungen.
        grafik.drawString(schrift, Component.translatable("fyr.toast.freigeschaltet", zusatz),
                8, 33, 0xC9973F, false);
        return weiterZeigen(komponente, sichtbarSeit);
    }

    private Toast.Visibility weiterZeigen(ToastComponent komponente, long sichtbarSeit) {
        // Display time scales with the client setting. A multiplier of 1.5 keeps the toast for
        // 9000 ms.
        return sichtbarSeit >= DAUER * komponente.getNotificationDisplayTimeMultiplier()
                ? Toast.Visibility.HIDE : Toast.Visibility.SHOW;
    }

    /**
     * Einreihen und Klang abspielen; bei einem Meilenstein etwas tiefer.
     */
    public static void zeige(Art art, Component titel, @Nullable Component zusatz, ItemStack symbol) {
        Minecraft minecraft = Minecraft.getInstance();
        // The toast is queued rather than shown at once. The sound below plays immediately.
        ToastMitte.reihe(new GrimoireToast(art, titel, zusatz, symbol));
        // Without a player the toast is still queued, but no sound plays.
        if (minecraft.player != null && Config.BUCH_KLANG.get()) {
            // Volume 0.7. A milestone plays at pitch 0.85 instead of 1.0.
            minecraft.player.playSound(FyrMod.EINTRAG_SOUND.get(), 0.7f,
                    art == Art.MEILENSTEIN ? 0.85f : 1.0f);
        }
    }
}
