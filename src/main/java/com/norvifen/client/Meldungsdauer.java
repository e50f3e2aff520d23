package com.norvifen.client;

import com.norvifen.FyrMod;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

/// Leistenmeldungen der Mod halten ein bisschen laenger durch.
public final class Meldungsdauer
{
    /// Ticks, die dazu kommen.
    public static final int LAENGER = 10;

    /**
     * Both fields are looked up once by name. If either is missing, tick returns straight away and
     * messages keep their normal length.
     */
    @Nullable private static final Field TEXT = feld("overlayMessageString");
    @Nullable private static final Field ZEIT = feld("overlayMessageTime");

    /// Der Text, fuer den bereits verlaengert wurde. Eine Meldung wird so nur ein Mal gedehnt.
    @Nullable private static Component verlaengert;

    private Meldungsdauer() {}

    @Nullable
    private static Field feld(final String name)
    {
        try
        {
            // Looks up a declared field of Gui and opens it to reflection. Returns null and logs a
            // warning when the field is not there.
            final var f = Gui.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
        catch(final ReflectiveOperationException fehlschlag)
        {
            FyrMod.LOGGER.warn("Leistenmeldung: Feld {} nicht gefunden, Meldungen bleiben Vanilla-lang",
                               name);
            return null;
        }
    }

    public static void tick(final Minecraft mc)
    {
        if(TEXT == null || ZEIT == null)
            return;
        try
        {
            final var text = (Component)TEXT.get(mc.gui);
            // This is an identity check. The same Component object is extended only once, while a
            // new object with equal text counts as a fresh message.
            if(text == null || text == verlaengert)
                return;
            // Only translatable messages with keys under "fyr." are touched.
            if(!(text.getContents() instanceof TranslatableContents inhalt) ||
                !inhalt.getKey().startsWith("fyr."))
                return;
            final int zeit = ZEIT.getInt(mc.gui);
            // Nur eine frisch gesetzte Meldung verlaengern.
            if(zeit >= 55)
            {
                // Example: a message read at 60 ticks is set to 70.
                ZEIT.setInt(mc.gui, zeit + LAENGER);
                verlaengert = text;
            }
        }
        catch(final IllegalAccessException unmoeglich)
        {
            // Das Feld wurde zugaenglich gemacht; hier passiert nichts.
        }
    }
}
