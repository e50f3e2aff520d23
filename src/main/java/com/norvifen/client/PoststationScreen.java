/*
 * Client screen for the post station menu with two tabs: tab 0 (incoming) shows the owner, an
 * editable station name, the owl state and build progress; tab 1 (shipping) shows a scrollable
 * address list, an entry field and a send button. The server pushes a PostStand through the static
 * empfange to whichever screen is registered in offen. That stand is stored in the menu and read
 * back by every draw and by richteAus. User actions only send PostPaket packets. Locally the
 * screen changes just the tab, the scroll offset and the notice text. init registers the screen in
 * offen; onClose and removed clear it.
 */
package com.norvifen.client;

import com.norvifen.netzwerk.PostPaket;
import com.norvifen.post.PostStand;
import com.norvifen.post.PoststationMenu;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/// Die Poststation in Benutzung. Zwei Reiter: Eingang zeigt den Stand,
/// Versand ist ein Formular.
public class PoststationScreen extends AbstractContainerScreen<PoststationMenu>
{
    /**
     * One atlas holds the frame, the tab strips and both sheets; every blit passes 256×768 so UVs
     * index into it.
     */
    private static final ResourceLocation BILD =
        ResourceLocation.fromNamespaceAndPath("fyr", "textures/gui/poststation.png");
    private static final int ATLAS_B = 256, ATLAS_H = 768;

    /// Atlaszeile der Reiterlaschen: links die offene, rechts die geschlossene.
    private static final int LASCHE_V = 272;
    /// Atlaszeilen des Blatts je Reiter, 135 Zeilen hoch.
    private static final int EINGANG_V = 300;
    /**
     * Sheets stack below the 262-high frame and the tab row at 272: incoming at rows 300–434,
     * shipping at 445–579.
     */
    private static final int VERSAND_V = 445;
    /// Schrift auf Holz und auf Papier, jeweils kraeftig und blass
    /// (RGB 0xE8DCC0 / 0xB8A88C, 0x3F3020 / 0x5E4E3A).
    private static final int HOLZ_SCHRIFT = 0xE8DCC0, HOLZ_SCHRIFT_BLASS = 0xB8A88C;
    /**
     * Used for text on the sheet; the wood colours are used for the title, the inventory label and
     * the tab labels.
     */
    private static final int PAPIER_SCHRIFT = 0x3F3020, PAPIER_SCHRIFT_BLASS = 0x5E4E3A;

    /**
     * Tabs are 62×16, but mouseClicked tests 18 rows so that the open tab, drawn two pixels lower,
     * stays clickable.
     */
    private static final int REITER_Y = 18, REITER_B = 62, REITER_H = 16;

    /// Arbeitsflaeche des Blatts.
    private static final int ARBEIT_Y = 38, ARBEIT_ENDE = ARBEIT_Y + 127;
    /**
     * These y values are relative to topPos; renderLabels uses them as-is, and init adds topPos.
     */
    private static final int BESITZER_Y = 38, NAME_Y = 48, EULE_Y = 98, BAU_Y = 109, HINWEIS_Y = 126;

    /// Adressliste im Versand und die Felder darunter.
    private static final int LISTE_X = 8, LISTE_Y = 64, LISTE_B = 160, ZEILE_H = 13, ZEILEN = 4;
    /**
     * Row of the entry field and its button, and row of the send button.
     */
    private static final int SUCHE_Y = 122, SENDEN_Y = 146, AUSGANG_HINWEIS_Y = 44;

    /// Der gerade offene Bildschirm, fuer eingehende Staende.
    @Nullable private static PoststationScreen offen;

    /**
     * Created in init and null before it, which is why uebernimm, schickeNamen and tippendesFeld
     * check for null.
     */
    private EditBox namensfeld, adressfeld;
    private net.minecraft.client.gui.components.Button senden, eintragen, uebernehmen;
    /**
     * Index of the first visible address. mouseScrolled only keeps it at or above 0; zeichneListe
     * caps it at size − ZEILEN.
     */
    private int blaettern = 0;
    private String hinweis = "";
    /**
     * Ticks left before the notice is cleared; 120 ticks is six seconds at 20 ticks per second.
     */
    private int hinweisTicks = 0;

    public PoststationScreen(final PoststationMenu menu, final Inventory inventar, final Component titel)
    {
        super(menu, inventar, titel);
        imageWidth = 176;
        // With a height of 262, the inventory label lands at y 169.
        imageHeight = 262;
        inventoryLabelY = imageHeight - 93;
        titleLabelY = 6;
    }

    /// Neuer Stand vom Server fuer den offenen Bildschirm.
    public static void empfange(final PostStand stand)
    {
        // A stand that arrives while no screen is open is dropped.
        if(offen != null)
            offen.uebernimm(stand);
    }

    private void uebernimm(final PostStand stand)
    {
        menu.setzeStand(stand);
        // An empty notice leaves the current one running instead of clearing it.
        if(!stand.hinweis().isEmpty())
        {
            hinweis = stand.hinweis();
            hinweisTicks = 120;
        }
        // Den Namen nur uebernehmen, wenn gerade niemand darin tippt.
        if(namensfeld != null && !namensfeld.isFocused())
            namensfeld.setValue(stand.name());
        // Run after the stand changes so that the send and adopt buttons reflect the new target,
        // owl state and name.
        richteAus();
    }

    @Override
    protected void init()
    {
        super.init();
        // Registers this screen as the receiver for server stands.
        offen = this;
        final var stand = menu.stand();

        // The field is 100×14 at (10, 48) inside the screen, holds at most 24 characters, and only
        // the owner can edit it.
        namensfeld = new EditBox(font, leftPos + 10, topPos + NAME_Y, 100, 14, Component.translatable("fyr.post.name"));
        namensfeld.setMaxLength(24);
        namensfeld.setValue(stand.name());
        namensfeld.setBordered(false);
        namensfeld.setEditable(stand.istBesitzer());
        // Beim Tippen wird nichts geschickt; erst Knopf, Enter oder
        // Reiterwechsel senden den Namen.
        namensfeld.setResponder(text -> {});
        addRenderableWidget(namensfeld);

        // Placed 4 pixels above the field so the 18-high button is centred on the 14-high field.
        uebernehmen = net.minecraft.client.gui.components.Button.builder(
                Component.translatable("fyr.post.name_uebernehmen"), knopf -> schickeNamen())
            .bounds(leftPos + 116, topPos + NAME_Y - 4, 52, 18).build();
        addRenderableWidget(uebernehmen);

        // Inset 2 pixels into the list column, with the same 24-character limit as the name field.
        adressfeld = new EditBox(font, leftPos + LISTE_X + 2, topPos + SUCHE_Y + 2, 100, 14,
            Component.translatable("fyr.post.adresse_suchen"));
        adressfeld.setMaxLength(24);
        adressfeld.setHint(Component.translatable("fyr.post.adresse_suchen"));
        adressfeld.setBordered(false);
        addRenderableWidget(adressfeld);

        eintragen = net.minecraft.client.gui.components.Button.builder(
                Component.translatable("fyr.post.eintragen"),
                knopf ->
                {
                    // Blank input is ignored; after sending, the field is emptied. Enter in
                    // keyPressed applies the same rule.
                    if(!adressfeld.getValue().isBlank())
                    {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            PostPaket.eintragen(adressfeld.getValue()));
                        adressfeld.setValue("");
                    }
                })
            .bounds(leftPos + 116, topPos + SUCHE_Y, 52, 18).build();
        addRenderableWidget(eintragen);

        // The packet carries no target; it relies on the server's stored target. The button spans
        // the list width minus 4.
        senden = net.minecraft.client.gui.components.Button.builder(
                Component.translatable("fyr.post.senden"),
                knopf -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(PostPaket.senden()))
            .bounds(leftPos + LISTE_X + 2, topPos + SENDEN_Y, LISTE_B - 4, 18).build();
        addRenderableWidget(senden);

        // Without this first call, the widgets of both tabs would show until the next tick.
        richteAus();
    }

    /// Die Reiter schalten Sicht um: nur das Passende bleibt bedienbar.
    private void richteAus()
    {
        // Only tab 1 counts as shipping; any other value shows the incoming tab.
        final boolean versand = menu.reiter == 1;
        namensfeld.visible = !versand;
        namensfeld.active = !versand && menu.stand().istBesitzer();
        uebernehmen.visible = !versand && menu.stand().istBesitzer();
        // Example: stored name "Eiche" and field "Eiche " strip to the same text, so the button
        // stays disabled; an empty field disables it too.
        uebernehmen.active = uebernehmen.visible
            && !namensfeld.getValue().strip().isEmpty()
            && !namensfeld.getValue().strip().equals(menu.stand().name());

        adressfeld.visible = versand;
        eintragen.visible = versand;
        senden.visible = versand;
        // Sending needs a chosen target and an owl that is sitting.
        senden.active = versand && menu.stand().ziel() != null && menu.stand().eule() == PostStand.EULE_SITZT;
    }

    @Override
    public void onClose()
    {
        // Cleared so that later stands are not applied to a closed screen.
        offen = null;
        super.onClose();
    }

    @Override
    public void removed()
    {
        // Also cleared here, since a screen can be removed without going through onClose.
        offen = null;
        super.removed();
    }

    private void schickeNamen()
    {
        // Nothing is sent unless the field exists, is active (owner on the incoming tab) and
        // differs exactly from the stored name; unlike the button check, this one does not strip
        // the text.
        if(namensfeld == null || !namensfeld.active ||
            namensfeld.getValue().equals(menu.stand().name()))
            return;
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(PostPaket.name(namensfeld.getValue()));
    }

    @Override
    protected void containerTick()
    {
        super.containerTick();
        // The predecrement clears the notice on exactly the tick the counter reaches 0, so a count
        // of 120 lasts 120 ticks.
        if(hinweisTicks > 0 && --hinweisTicks == 0)
            hinweis = "";
        // Run each tick so the adopt button follows the text as it is typed.
        richteAus();
    }

    @Override
    public void render(final GuiGraphics grafik, final int mausX, final int mausY, final float partialTick)
    {
        super.render(grafik, mausX, mausY, partialTick);
        // Drawn after super.render so the tooltip lies above the widgets.
        renderTooltip(grafik, mausX, mausY);
    }

    @Override
    protected void renderBg(final GuiGraphics grafik, final float partialTick, final int mausX, final int mausY)
    {
        final boolean versand = menu.reiter == 1;
        grafik.blit(BILD, leftPos, topPos, 0, 0, imageWidth, imageHeight, ATLAS_B, ATLAS_H);
        // Das Blatt des gewaehlten Reiters.
        grafik.blit(BILD, leftPos + 4, topPos + ARBEIT_Y - 4, 4, versand ? VERSAND_V : EINGANG_V, 168,
            135, ATLAS_B, ATLAS_H);
        // Tabs are drawn after the sheet so they overlap its top edge.
        zeichneReiter(grafik, versand);
    }

    private void zeichneReiter(final GuiGraphics grafik, final boolean versand)
    {
        for(int i = 0; i < 2; i++)
        {
            // This local offen hides the static field. The expression parses as (i == 1) ==
            // versand, so tab i is open exactly when it is the selected one.
            final boolean offen = i == 1 == versand;
            // Tabs sit at x 6 and 71, each 62 wide, leaving a 3-pixel gap.
            final int x = leftPos + 6 + i * 65;
            final int y = topPos + REITER_Y + (offen ? 2 : 0);
            // Der offene Reiter sitzt samt Beschriftung zwei Pixel tiefer.
            grafik.blit(BILD, x, y, offen ? 0 : 64, LASCHE_V, REITER_B, REITER_H, ATLAS_B, ATLAS_H);
            final var wort = Component.translatable(i == 0 ? "fyr.post.eingang" : "fyr.post.versand");
            // Offene Reiter tragen die helle Beschriftung, geschlossene die blasse.
            grafik.drawString(font, wort, x + (REITER_B - font.width(wort)) / 2, y + 4,
                offen ? HOLZ_SCHRIFT : HOLZ_SCHRIFT_BLASS, false);
        }
    }

    @Override
    protected void renderLabels(final GuiGraphics grafik, final int mausX, final int mausY)
    {
        final boolean versand = menu.reiter == 1;
        final PostStand stand = menu.stand();
        // Drawn by hand so both labels use the wood colour.
        grafik.drawString(font, title, titleLabelX, titleLabelY, HOLZ_SCHRIFT, false);
        grafik.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, HOLZ_SCHRIFT, false);

        if(!versand)
        {
            grafik.drawString(font, Component.translatable("fyr.post.station_von", stand.besitzer()),
                10, BESITZER_Y, PAPIER_SCHRIFT_BLASS, false);
            grafik.drawString(font, euleWort(stand.eule()), 10, EULE_Y, PAPIER_SCHRIFT_BLASS, false);
            // The full-build text is shown once the part count reaches TEILE_GANZ; below that, "n
            // of TEILE_GANZ". The colour at 525 switches from brown to green the same way.
            final var bau = stand.teile() >= PostStand.TEILE_GANZ
                ? Component.translatable("fyr.post.bauwerk_ganz")
                : Component.translatable("fyr.post.bauwerk", stand.teile(), PostStand.TEILE_GANZ);
            grafik.drawString(font, bau, 10, BAU_Y, stand.teile() >= PostStand.TEILE_GANZ ? 0x4A6B3A : 0x8A7455, false);
        }
        else
        {
            zeichneListe(grafik, stand);
        }

        if(!hinweis.isEmpty())
        {
            // Im Versand rechtsbuendig und hoechstens zwei Zeilen lang.
            final var was = Component.literal(hinweis);
            if(versand)
            {
                // The notice is 66 pixels wide (176 − 8 − 102), right-aligned at x 168, with lines
                // at y 40 and 50; any further lines are dropped.
                final int breit = imageWidth - 8 - 102;
                final var zeilen = font.split(was, breit);
                for(int i = 0; i < Math.min(2, zeilen.size()); i++)
                    grafik.drawString(font, zeilen.get(i), imageWidth - 8 - font.width(zeilen.get(i)),
                        40 + i * 10, 0x7A4A2A, false);
            }
            else
                grafik.drawString(font, was, 10, HINWEIS_Y, 0x7A4A2A, false);
        }
    }

    private void zeichneListe(final GuiGraphics grafik, final PostStand stand)
    {
        final List<PostStand.Adresse> adressen = stand.adressen();
        if(adressen.isEmpty())
        {
            grafik.drawString(font, Component.translatable("fyr.post.keine_adressen"),
                10, LISTE_Y + 4, PAPIER_SCHRIFT_BLASS, false);
            return;
        }
        // Example: with 6 addresses the offset is capped at 2; with 3 addresses, size − ZEILEN is
        // −1, so the outer max yields 0.
        blaettern = Math.max(0, Math.min(blaettern, adressen.size() - ZEILEN));
        for(int i = 0; i < ZEILEN && blaettern + i < adressen.size(); i++)
        {
            final var adresse = adressen.get(blaettern + i);
            final int y = LISTE_Y + i * ZEILE_H;
            // The row whose id matches the stand's target is highlighted from y − 1 to y + 11 with
            // a translucent fill (alpha 0x55).
            final boolean gewaehlt = adresse.kennung().equals(stand.ziel());
            if(gewaehlt)
                grafik.fill(LISTE_X, y - 1, LISTE_X + LISTE_B, y - 2 + ZEILE_H, 0x55_A07A4A);
            grafik.drawString(font, Component.literal(adresse.name()),
                LISTE_X + 3, y + 1, gewaehlt ? 0x2A1E12 : 0x4F3E2A, false);
            // The right column shows the "own" label for the player's own stations and the owner's
            // name otherwise, right-aligned 3 pixels from the edge.
            final String rechts = adresse.eigene()
                ? Component.translatable("fyr.post.eigene").getString() : adresse.besitzer();
            grafik.drawString(font, Component.literal(rechts), LISTE_X + LISTE_B - 3 - font.width(rechts),
                y + 1, 0x8A7455, false);
        }
        // The arrows only mark that rows exist above or below the visible four.
        if(blaettern > 0)
            grafik.drawString(font, Component.literal("▲"), LISTE_X + LISTE_B - 9, LISTE_Y - 1, PAPIER_SCHRIFT_BLASS, false);
        if(blaettern + ZEILEN < adressen.size())
            grafik.drawString(font, Component.literal("▼"), LISTE_X + LISTE_B - 9, LISTE_Y + ZEILEN * ZEILE_H - 12, PAPIER_SCHRIFT_BLASS, false);
    }

    private Component euleWort(final int stand)
    {
        return Component.translatable(switch(stand)
        {
            case PostStand.EULE_SITZT -> "fyr.post.eule_sitzt";
            case PostStand.EULE_UNTERWEGS -> "fyr.post.eule_fort";
            case PostStand.EULE_FLIEGT -> "fyr.post.eule_fliegt";
            // Any owl state other than the three constants reads as missing.
            default -> "fyr.post.eule_fehlt";
        });
    }

    @Override
    public boolean mouseClicked(final double mausX, final double mausY, final int knopf)
    {
        // Screen-relative coordinates, so the hit tests can use the same constants as drawing.
        final double rx = mausX - leftPos, ry = mausY - topPos;
        // Klick auf einen Reiter wechselt das Blatt.
        if(ry >= REITER_Y && ry < REITER_Y + 18)
        {
            for(int i = 0; i < 2; i++)
            {
                final int x = 6 + i * 65;
                if(rx >= x && rx < x + REITER_B)
                {
                    // Maps the first tab to 0 and the second to 1.
                    wechsleReiter(i == 0 ? 0 : 1);
                    return true;
                }
            }
        }

        if(menu.reiter == 1 && rx >= LISTE_X && rx < LISTE_X + LISTE_B &&
            ry >= LISTE_Y - 1 && ry < LISTE_Y - 1 + ZEILEN * ZEILE_H)
        {
            // Example: ry 90 gives (90 − 63) / 13 = 2, the third visible row plus the scroll
            // offset.
            final int zeile = (int)((ry - LISTE_Y + 1) / ZEILE_H) + blaettern;
            final List<PostStand.Adresse> adressen = menu.stand().adressen();
            // Clicks on empty rows below the last address fall through to super.
            if(zeile >= 0 && zeile < adressen.size())
            {
                final UUID kennung = adressen.get(zeile).kennung();
                // Rechtsklick vergisst eine fremde Adresse, sonst wird sie zum Ziel.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    knopf == 1 && !adressen.get(zeile).eigene()
                        ? PostPaket.vergessen(kennung) : PostPaket.ziel(kennung));
                return true;
            }
        }
        return super.mouseClicked(mausX, mausY, knopf);
    }

    private void wechsleReiter(final int neu)
    {
        if(menu.reiter == neu)
            return;
        // Ein getippter, noch nicht gesendeter Name wird vor dem Wechsel geschickt.
        schickeNamen();
        menu.reiter = neu;
        // Drops focus so a field on the old tab does not keep it.
        setFocused(null);
        richteAus();
        if(minecraft != null)
            minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                .forUI(net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN, 1.0f));
    }

    @Override
    public boolean mouseScrolled(final double mausX, final double mausY, final double dx, final double dy)
    {
        if(menu.reiter == 1)
        {
            // Wheel up (positive dy) lowers the offset. The wheel is always consumed on the
            // shipping tab, even past the list's end.
            blaettern = Math.max(0, blaettern - (int)Math.signum(dy));
            return true;
        }
        return super.mouseScrolled(mausX, mausY, dx, dy);
    }

    @Override
    public boolean keyPressed(final int taste, final int scan, final int modifikatoren)
    {
        final var feld = tippendesFeld();
        // Without a focused, visible field, every key takes the normal screen path.
        if(feld == null || taste == 256) // Escape schliesst das Fenster
            return super.keyPressed(taste, scan, modifikatoren);
        if(taste == 257 || taste == 335) // Enter: Namen schicken / Adresse eintragen
        {
            // Enter sends the name or enters the address, depending on the field, then drops
            // focus.
            if(feld == namensfeld)
                schickeNamen();
            else if(!adressfeld.getValue().isBlank())
            {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(PostPaket.eintragen(adressfeld.getValue()));
                adressfeld.setValue("");
            }
            setFocused(null);
            return true;
        }
        // Keys the field does not handle are still consumed.
        if(feld.keyPressed(taste, scan, modifikatoren))
            return true;
        // Getippte Tasten duerfen nicht als Spieltasten (etwa E zum Schliessen) ankommen.
        return true;
    }

    @Override
    public boolean charTyped(final char zeichen, final int modifikatoren)
    {
        final var feld = tippendesFeld();
        // Characters go only to the focused field; otherwise they take the normal path.
        return feld != null ? feld.charTyped(zeichen, modifikatoren)
            : super.charTyped(zeichen, modifikatoren);
    }

    @Nullable
    private EditBox tippendesFeld()
    {
        // A hidden field does not count even if it still has focus; before init, both fields are
        // null and nothing is returned.
        if(namensfeld != null && namensfeld.visible && namensfeld.isFocused())
            return namensfeld;
        if(adressfeld != null && adressfeld.visible && adressfeld.isFocused())
            return adressfeld;
        return null;
    }
}
