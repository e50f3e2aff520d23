package com.norvifen.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;

import org.lwjgl.glfw.GLFW;

/**
 * Zwischen den Fassungen der Texturen umschalten.
 *
 * Fassung 1 ist der Grundbestand im fyr-Pack selbst. Die übrigen liegen als
 * Schichtpakete bei und werden beim Umschalten als Ressourcenpaket gewählt.
 */
public final class Variantenschau {

    /** Anzahl der Fassungen. */
    public static final int FASSUNGEN = 3;

    /** Präfix der Paket-IDs der Schichtpakete. */
    public static final String PRAEFIX = "mod/fyr:varianten/variante_";

    /**
     * Defaults to the V key. Both strings are translation keys.
     */
    public static final KeyMapping TASTE = new KeyMapping(
            "key.fyr.variante", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V, "key.categories.fyr");

    /** 0 = nur der Grundbestand (Fassung 1). */
    private static int stufe;

    private Variantenschau() {}

    /** Pfad im Schichtpaket, das zur FASSUNG gehört (2..n). */
    public static String paketPfad(int fassung) {
        // Equals PRAEFIX without the leading "mod/fyr:".
        return "varianten/variante_" + fassung;
    }

    /** Zur nächsten Fassung, von der letzten wieder auf die erste. */
    public static void weiter() {
        Minecraft mc = Minecraft.getInstance();
        PackRepository pakete = mc.getResourcePackRepository();

        // With three variants this cycles 0, 1, 2, 0. The shown variant number is stufe + 1.
        stufe = (stufe + 1) % FASSUNGEN;

        List<String> gewaehlt = new ArrayList<>(pakete.getSelectedIds());
        // All layer packs are dropped first, so at most one is ever selected.
        gewaehlt.removeIf(p -> p.startsWith(PRAEFIX));

        if (stufe > 0) {
            // Stufe 1 selects pack 2, because variant 1 has no pack of its own.
            String id = PRAEFIX + (stufe + 1);
            if (pakete.isAvailable(id)) {
                gewaehlt.add(id);
            } else {
                // Fehlendes Schichtpaket: zurück auf Fassung 1.
                stufe = 0;
            }
        }

        pakete.setSelected(gewaehlt);
        // The new selection only takes effect after this reload.
        mc.reloadResourcePacks();
        mc.gui.setOverlayMessage(Component.translatable(
                "fyr.variante", stufe + 1, FASSUNGEN), false);
    }

    public static int fassung() {
        return stufe + 1;
    }
}
