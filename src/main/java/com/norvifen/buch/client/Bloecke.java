/*
 * Builds the blocks that make up book pages. Each record implements Block: hoehe() gives the
 * vertical space it claims, and zeichne paints it inside a 148-pixel-wide print area starting at
 * the block's own top. The page code stacks blocks by their heights and hands each one a Kontext,
 * which supplies the font, the reveal progress of text lines, tooltip, click and text-line
 * registration, a hover test and the world. Shared static helpers draw slot frames, arrows, cost
 * orbs and condition icons. Several blocks keep static caches: Rezept remembers the row count it
 * measured while drawing, so its height before the first draw assumes three rows, and Wesen and
 * Geisterreihe keep one entity per type and rebuild it when the world instance changes.
 */
package com.norvifen.buch.client;

import com.norvifen.FyrMod;
import com.norvifen.alchemie.Aufsatz;
import com.norvifen.alchemie.Zutat;
import com.norvifen.client.TarnStatus;
import com.norvifen.entity.FaeEntity;
import com.norvifen.entity.GeistEntity;
import com.norvifen.geist.Geistart;
import com.norvifen.netzwerk.RitualruestungPaket;
import com.norvifen.ritual.Ritual;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Jeder Block weiß, wie viel Raum er braucht und wie er sich zeichnet.
 *
 *  Der Block malt innerhalb der Druckfläche {@link #SEITE_B} Pixel breit und
 *  ab seiner eigenen Oberkante. */
public final class Bloecke {

    /**
     * The class holds only static members and nested types and is never instantiated.
     */
    private Bloecke() {}

    /** Was ein Block wissen darf, ohne den Rest des Bildschirms zu kennen. */
    public interface Kontext {
        /**
         * The same font both draws and measures text; blocks multiply measured widths by their own
         * scale factor, such as 0.75, before using them for layout.
         */
        Font font();
        /** Wie viel Anteil einer Zeile schon gemalt ist (0..1). */
        float naechsteZeile();
        /** Trägt einen Tooltip für dieses Rechteck ein. */
        void tooltip(int x0, int y0, int x1, int y1, ItemStack stack);

        /**
         * Text-tooltip variant for things that have no item stack, such as creatures, blocks, cost
         * orbs and condition icons.
         */
        void tooltip(int x0, int y0, int x1, int y1, Component text);

        /** Trägt ein klickbares Rechteck ein. */
        void klick(int x0, int y0, int x1, int y1, Runnable aktion);

        /** Trägt einen tippbaren Text ein. */
        void textzeile(int x0, int y0, int x1, int y1, FormattedCharSequence zeile, float skala);

        void springe(String begriff);
        /** Ist das Rechteck gerade unter dem Mauszeiger? */
        boolean maus(int x0, int y0, int x1, int y1);
        /** Welt, für die der Block Rezepte nachschlägt; null im Menü. */
        @Nullable
        Level level();
    }

    /**
     * Every record below implements this; the caller places blocks one under another using
     * hoehe(), then calls zeichne with x at the left edge of the print area and y at the block's
     * own top.
     */
    public interface Block {
        /** Eigene Oberkante ist 0; die Breite gibt die Seitenbreite vor. */
        int hoehe();
        void zeichne(Kontext k, GuiGraphics g, int x, int y);
    }

    /** Breite der Druckfläche in Pixeln. */
    public static final int SEITE_B = 148;

    /** Schritt einer Zeile in 75 % Schrift. */
    public static final int ZEILE = 9;
    /** Einzug der Fließtext-Zeilen. */
    public static final int EINZUG = 6;
    /** Skala der kleinen Schrift. */
    public static final float TEXT_SKALA = 0.75F;
    public static final int TEXT_B = 197;

    /**
     * Text colours such as TINTE, TINTE_DUNKEL and LEISE carry no alpha byte and go to drawString;
     * fill colours such as LINIE, HOF and PAPIERWASCHUNG carry ARGB alpha in their top byte, which
     * makes HOF and PAPIERWASCHUNG translucent.
     */
    public static final int TINTE = 0x3B2A1E;
    public static final int TINTE_DUNKEL = 0x1E140C;
    public static final int LEISE = 0x7F6E58;
    public static final int LINIE = 0xFFB9A98A;
    public static final int HOF = 0x16000000;
    public static final int PAPIERWASCHUNG = 0xA6D9CBA6;
    public static final int KLEBESTREIFEN = 0x9CE4D8BC;
    public static final int MARKE = 0xFFD9A441;
    public static final int MARKE_RAND = 0xFF2B2119;

    /**
     * Sets TarnStatus.schleierAktiv to true for a single block render and flushes inside that
     * window, so the buffered geometry is drawn while the flag is still set; finally restores the
     * previous value even if rendering throws.
     */
    static void zeichneUngetarnt(GuiGraphics g, BlockState zustand) {
        boolean vorher = TarnStatus.schleierAktiv;
        TarnStatus.schleierAktiv = true;
        try {
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(zustand, g.pose(),
                    g.bufferSource(), 0xF000F0, OverlayTexture.NO_OVERLAY);
            g.flush();
        } finally { TarnStatus.schleierAktiv = vorher; }
    }

    /**
     * Draws a b-by-b slot: four one-pixel LINIE edges that leave the corner pixels out, then a
     * translucent HOF interior; with b=18 the top edge runs from x+1 to x+17 on row y and the
     * interior covers x+1..x+17 by y+1..y+17.
     */
    static void feld(GuiGraphics g, int x, int y, int b) {
        g.fill(x + 1, y, x + b - 1, y + 1, LINIE);
        g.fill(x + 1, y + b - 1, x + b - 1, y + b, LINIE);
        g.fill(x, y + 1, x + 1, y + b - 1, LINIE);
        g.fill(x + b - 1, y + 1, x + b, y + b - 1, LINIE);
        g.fill(x + 1, y + 1, x + b - 1, y + b - 1, HOF);
    }

    /** Ein Feld mit zusätzlichem hellem Rand für das Ergebnis. */
    static void ergebnisfeld(GuiGraphics g, int x, int y, int b) {
        // Adds a ring one pixel outside the plain slot, inset two pixels at each end, so the
        // corners stay open like the inner frame.
        feld(g, x, y, b);
        // Same RGB as LINIE but with a lower alpha byte, so the outer ring is fainter than the
        // slot edge.
        int r = 0x60B9A98A;
        g.fill(x + 2, y - 1, x + b - 2, y, r);
        g.fill(x + 2, y + b, x + b - 2, y + b + 1, r);
        g.fill(x - 1, y + 2, x, y + b - 2, r);
        g.fill(x + b, y + 2, x + b + 1, y + b - 2, r);
    }

    /**
     * Centres a number at 75 % size over an 18-pixel-wide slot; a digit 6 pixels wide becomes bw =
     * (int) 4.5 = 4, so bx = x + 9 - 2 = x + 7.
     */
    static void siegel(Kontext k, GuiGraphics g, int x, int y, int zahl) {
        String nr = String.valueOf(zahl);
        int bw = (int) (k.font().width(nr) * 0.75F);
        int bx = x + 18 / 2 - bw / 2, by = y;
        g.pose().pushPose();
        g.pose().translate(bx, by, 0);
        g.pose().scale(0.75F, 0.75F, 1);
        g.drawString(k.font(), nr, 0, 0, TINTE_DUNKEL, false);
        g.pose().popPose();
    }

    /**
     * Vertical arrow: a one-pixel shaft from y down to y+laenge-3, then rows 5, 3 and 1 pixels
     * wide for the head; with laenge=9 the head rows are y+5, y+6 and y+7, and the lowest drawn
     * row is y+laenge-2.
     */
    static void pfeilRunter(GuiGraphics g, int x, int y, int laenge) {
        int f = 0xFF7F6E58;
        g.fill(x, y, x + 1, y + laenge - 2, f);
        g.fill(x - 2, y + laenge - 4, x + 3, y + laenge - 3, f);
        g.fill(x - 1, y + laenge - 3, x + 2, y + laenge - 2, f);
        g.fill(x, y + laenge - 2, x + 1, y + laenge - 1, f);
    }

    /**
     * Horizontal counterpart of pfeilRechts: y is the shaft's row, and the head columns at
     * x+laenge-4, -3 and -2 are 5, 3 and 1 pixels tall, centred on that row.
     */
    static void pfeilRechts(GuiGraphics g, int x, int y, int laenge) {
        int f = 0xFF7F6E58;
        g.fill(x, y, x + laenge - 2, y + 1, f);
        g.fill(x + laenge - 4, y - 2, x + laenge - 3, y + 3, f);
        g.fill(x + laenge - 3, y - 1, x + laenge - 2, y + 2, f);
        g.fill(x + laenge - 2, y, x + laenge - 1, y + 1, f);
    }

    /**
     * Always draws the 18-pixel frame; item, count decoration and tooltip appear only for a
     * non-empty stack, so an empty stack leaves a bare slot.
     */
    static void itemImFeld(Kontext k, GuiGraphics g, ItemStack s, int x, int y) {
        feld(g, x, y, 18);
        if (!s.isEmpty()) {
            g.renderItem(s, x + 1, y + 1);
            g.renderItemDecorations(k.font(), s, x + 1, y + 1);
            k.tooltip(x + 1, y + 1, x + 1 + 16, y + 1 + 16, s);
        }
    }

    // ---------------------------------------------------------------- Blöcke

    /** Ein 3x3-Muster: ein Gegenstand in der Mitte, ringsum ein anderer. */
    public record Musterbild(ItemStack mitte, ItemStack ring) implements Block {
        /**
         * Pitch between slots: an 18-pixel slot plus a 2-pixel gap.
         */
        private static final int FELD = 20;

        /**
         * Three rows at a 20-pixel pitch start 2 pixels down, so the last slot ends at y+60; 66
         * leaves a margin beneath it.
         */
        @Override public int hoehe() { return 66; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            // The 3x3 grid spans 2*20+18 = 58 pixels, and starting 44 pixels in places it in the
            // middle of the page.
            int links = x + 44;
            for (int zeile = 0; zeile < 3; zeile++) {
                for (int spalte = 0; spalte < 3; spalte++) {
                    // Only the centre cell (row 1, column 1) shows mitte; the other eight cells
                    // show ring.
                    boolean mittig = zeile == 1 && spalte == 1;
                    itemImFeld(k, g, mittig ? mitte : ring, links + spalte * FELD, y + 2 + zeile * FELD);
                }
            }
        }
    }

    /** Leerraum. */
    public record Luecke(int px) implements Block {
        /**
         * Draws nothing; its height is exactly px, so it only shifts the blocks that follow.
         */
        @Override public int hoehe() { return px; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {}
    }

    /** Eine dünne Linie in der Mitte der Seite. */
    public record Trennlinie() implements Block {
        /**
         * The line sits on row y+4 of the 9-pixel block and is inset 24 pixels on each side, so it
         * is 100 pixels wide.
         */
        @Override public int hoehe() { return 9; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            g.fill(x + 24, y + 4, x + SEITE_B - 24, y + 5, 0x667F6E58);
        }
    }

    /** Eine Textzeile in kleiner Schrift, die nach und nach erscheint. */
    public record Zeile(FormattedCharSequence text, int farbe, int einzug, int hoehe)
            implements Block {
        /**
         * Convenience constructor that uses the standard 9-pixel line pitch as the block height.
         */
        public Zeile(FormattedCharSequence text, int farbe, int einzug) { this(text, farbe, einzug, ZEILE); }
        @Override public int hoehe() { return hoehe; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            // Reveal progress from the page; at 0 or below the line is neither drawn nor
            // registered as selectable text.
            float anteil = k.naechsteZeile();
            if (anteil <= 0) return;
            // On-screen width after the 75 % scale, used both for the reveal clip and for the
            // text-line rectangle.
            int breite = (int) (k.font().width(text) * TEXT_SKALA);
            // While partially revealed, clips to that fraction of the width plus one pixel; text
            // 80 pixels wide unscaled gives breite 60, and at anteil 0.5 the clip ends at
            // x+einzug+31.
            if (anteil < 1F)
                g.enableScissor(x + einzug, y - 1, x + einzug + (int) (breite * anteil) + 1, y + hoehe + 1);
            g.pose().pushPose();
            g.pose().translate(x + einzug, y, 0);
            g.pose().scale(TEXT_SKALA, TEXT_SKALA, 1);
            g.drawString(k.font(), text, 0, 0, farbe, false);
            g.pose().popPose();
            // Disables the scissor under the same condition that enabled it, so enable and disable
            // calls stay paired.
            if (anteil < 1F) g.disableScissor();
            // Registers the full width even during the reveal, so the rectangle does not depend on
            // how much is already shown.
            k.textzeile(x + einzug, y, x + einzug + breite, y + hoehe, text, TEXT_SKALA);
        }
    }

    /** Große Überschrift mit Strich darunter. */
    public record Ueberschrift(Component text, ItemStack exemplar, boolean gefunden,
                               List<FormattedCharSequence> zeilen) implements Block {
        /**
         * Heading text is drawn at 125 %.
         */
        private static final float SKALA = 1.25F;
        /**
         * Wrap width in unscaled font pixels; at 1.25 scale 118 becomes 147.5 pixels, just inside
         * the 148-pixel page.
         */
        private static final int PLATZ = 118;
        /**
         * Line pitch of the heading; inside this record it hides the outer 9-pixel ZEILE.
         */
        private static final int ZEILE = 12;

        public Ueberschrift(Font font, Component text, ItemStack exemplar, boolean gefunden) {
            // Wraps once at construction, so hoehe() and zeichne work from the same line list.
            this(text, exemplar, gefunden, font.split(text, PLATZ));
        }

        /**
         * 26 pixels for one line plus 12 for each further line; three lines give 26 + 24 = 50.
         */
        @Override public int hoehe() { return 26 + Math.max(0, zeilen.size() - 1) * ZEILE; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int zy = y + 1;
            for (FormattedCharSequence z : zeilen) {
                g.pose().pushPose();
                g.pose().translate(x, zy, 0);
                g.pose().scale(SKALA, SKALA, 1);
                g.drawString(k.font(), z, 0, 0, TINTE_DUNKEL, false);
                g.pose().popPose();
                zy += ZEILE;
            }
            // The double rule follows the last line: y+18 for one line, 12 pixels lower per extra
            // line, then a fainter rule three pixels below it, both across the full page width.
            int ly = y + 18 + Math.max(0, zeilen.size() - 1) * ZEILE;
            g.fill(x, ly, x + Bloecke.SEITE_B, ly + 1, LINIE);
            g.fill(x, ly + 3, x + Bloecke.SEITE_B, ly + 4, 0x607F6E58);
            // Das gefundene Exemplar steht schräg geneigt am rechten Rand.
            if (gefunden && !exemplar.isEmpty()) {
                // Centre of the tilted exemplar, 14 pixels in from the right edge and 8 down.
                int ex = x + SEITE_B - 14, ey = y + 8;
                g.pose().pushPose();
                g.pose().translate(ex, ey, 0);
                // Rotates -14 degrees about that centre and scales by 1.5, so the 16-pixel item
                // becomes 24 pixels and drawing it at -8,-8 keeps it centred.
                g.pose().mulPose(Axis.ZP.rotationDegrees(-14));
                g.pose().scale(1.5F, 1.5F, 1);
                g.renderItem(exemplar, -8, -8);
                // Moves 200 units forward in depth so the tape strip, filled after the item, is
                // layered in front of it.
                g.pose().translate(0, 0, 200);
                g.fill(-12, -2, 12, 2, KLEBESTREIFEN); // Klebestreifen darüber
                g.pose().popPose();
                // Tooltip area is the unrotated 24x24 square around the centre.
                k.tooltip(ex - 12, ey - 12, ex + 12, ey + 12, exemplar);
            }
        }
    }

    /** Ein Bild, mittig gesetzt. */
    public record Bild(ResourceLocation ort, int b, int h) implements Block {
        /**
         * Image height plus 4 pixels of space below.
         */
        @Override public int hoehe() { return h + 4; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            // Passing b and h as the texture size maps the whole texture onto the b-by-h rectangle
            // at whatever resolution the file has; the image is centred, with offset (148-b)/2.
            g.blit(ort, x + (SEITE_B - b) / 2, y, 0, 0, b, h, b, h);
        }
    }

    /** Ein Gegenstand im Buch, {@code skala}-fach vergrößert, mittig gesetzt. */
    public record ItemBild(ItemStack stack, int skala) implements Block {
        /**
         * Scaled item plus 2 pixels above and 4 below; skala 3 gives 48 + 6 = 54.
         */
        @Override public int hoehe() { return 16 * skala + 6; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            // Centres the scaled item; with skala 3 the left edge is x + (148-48)/2 = x + 50.
            int bx = x + (SEITE_B - 16 * skala) / 2;
            g.pose().pushPose();
            g.pose().translate(bx, y + 2, 0);
            g.pose().scale(skala, skala, 1);
            g.renderItem(stack, 0, 0);
            g.pose().popPose();
            k.tooltip(bx, y + 2, bx + 16 * skala, y + 2 + 16 * skala, stack);
        }
    }

    /** Beliebig viele Gegenstände — auf die Breite gerechnet, kein Kappen. */
    public record Items(List<ItemStack> stacks) implements Block {
        /**
         * Pitch of 22 = an 18-pixel slot plus a 4-pixel gap.
         */
        private static final int SCHRITT = 22;
        /**
         * Six slots fill 6*22-4 = 128 pixels of the 148-pixel page.
         */
        private static final int JE_REIHE = 6;

        /**
         * Ceiling division with a minimum of one row, so an empty list still reserves 22 pixels; 7
         * stacks give 2 rows.
         */
        private int reihen() { return Math.max(1, (stacks.size() + JE_REIHE - 1) / JE_REIHE); }

        @Override public int hoehe() { return reihen() * SCHRITT; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            for (int i = 0; i < stacks.size(); i++) {
                int spalte = i % JE_REIHE, zeile = i / JE_REIHE;
                // Each row is centred on its own count; a final row holding one stack is 18 pixels
                // wide and starts at x+65.
                int voll = Math.min(JE_REIHE, stacks.size() - zeile * JE_REIHE);
                int breit = voll * SCHRITT - 4;
                int x0 = x + (SEITE_B - breit) / 2;
                itemImFeld(k, g, stacks.get(i), x0 + spalte * SCHRITT, y + zeile * SCHRITT);
            }
        }
    }

    /** Eine Wirkung mit Symbol, Name und, falls bekannt, ihrer Dauer. */
    public record Effekt(Holder<MobEffect> effekt, int sekunden) implements Block {
        @Override public int hoehe() { return 22; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            // Looks up the effect icon in the mob-effect texture atlas by its holder.
            TextureAtlasSprite sprite = Minecraft.getInstance().getMobEffectTextures().get(effekt);
            g.blit(x, y, 0, 18, 18, sprite);
            // A positive duration uses the translated "with duration" text with name and seconds
            // as arguments; zero or less shows the name alone.
            Component name = sekunden > 0
                    ? Component.translatable("buch.fyr.wirkung_dauer", effekt.value().getDisplayName(), sekunden)
                    : effekt.value().getDisplayName().copy();
            g.pose().pushPose();
            g.pose().translate(x + 22, y + 5, 0);
            g.pose().scale(0.75F, 0.75F, 1);
            g.drawString(k.font(), name, 0, 0, TINTE, false);
            g.pose().popPose();
        }
    }

    /** Ein Rezept des Spiels: Zutaten links, Pfeil, Ergebnis rechts; Ofenrezepte
     *  zeigen nur eine Zutat. Das Gerät steht klein links neben der Tafel. Die
     *  Zahl der Reihen wird beim Zeichnen gemerkt und für die Höhe genutzt. */
    public record Rezept(ResourceLocation id) implements Block {

        /**
         * FELD is the slot size, SCHRITT the grid pitch with a one-pixel gap, PFEIL the arrow
         * length, ERGEBNIS the result slot and RAND the padding inside the frame.
         */
        private static final int FELD = 18, SCHRITT = 19, PFEIL = 14, ERGEBNIS = 18, RAND = 3;
        /**
         * Static map from recipe id to the row count measured in the last zeichne call, shared by
         * all instances; nothing in this class removes entries.
         */
        private static final Map<ResourceLocation, Integer> REIHEN = new HashMap<>();

        /**
         * Before the first draw an id defaults to three rows, 3+57+3+2 = 65 pixels; once a one-row
         * recipe is drawn it becomes 3+19+3+2 = 27, so the height can change after the first
         * frame.
         */
        @Override public int hoehe() {
            return RAND + REIHEN.getOrDefault(id, 3) * SCHRITT + RAND + 2;
        }

        /**
         * Chooses the station icon; smoking, blasting and campfire recipes are tested before
         * AbstractCookingRecipe because they extend it, so only the remaining cooking recipes get
         * the furnace.
         */
        private static Item geraet(Optional<RecipeHolder<?>> halter) {
            if (halter.isEmpty()) return net.minecraft.world.item.Items.CRAFTING_TABLE;
            Recipe<?> rezept = halter.get().value();
            if (rezept instanceof SmokingRecipe) return net.minecraft.world.item.Items.SMOKER;
            if (rezept instanceof BlastingRecipe) return net.minecraft.world.item.Items.BLAST_FURNACE;
            if (rezept instanceof CampfireCookingRecipe) return net.minecraft.world.item.Items.CAMPFIRE;
            if (rezept instanceof AbstractCookingRecipe) return net.minecraft.world.item.Items.FURNACE;
            return net.minecraft.world.item.Items.CRAFTING_TABLE;
        }

        /** Die Tafel um ein Rezept: ein leichter Rahmen und das Gerät links am Rand. */
        private static void tafel(GuiGraphics g, int x, int y, int b, int h, ItemStack werkstatt) {
            // Faint translucent background, then a one-pixel LINIE border on all four sides.
            g.fill(x, y, x + b, y + h, 0x10000000);
            g.fill(x, y, x + b, y + 1, LINIE);
            g.fill(x, y + h - 1, x + b, y + h, LINIE);
            g.fill(x, y, x + 1, y + h, LINIE);
            g.fill(x + b - 1, y, x + b, y + h, LINIE);
            // Other blocks pass an empty stack to get the frame without a station icon.
            if (werkstatt.isEmpty()) return;
            // At 0.55 scale the icon is (int) 8.8 = 8 pixels; it sits 9 pixels left of the frame
            // and is vertically centred using float division.
            float skala = 0.55F;
            int gross = (int) (16 * skala);
            g.pose().pushPose();
            g.pose().translate(x - gross - 1, y + (h - gross) / 2.0F, 0);
            g.pose().scale(skala, skala, 1);
            g.renderItem(werkstatt, 0, 0);
            g.pose().popPose();
        }

        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            Level level = k.level();
            // Without a world there is no recipe manager, so nothing is drawn, although the
            // block's height is still reserved.
            if (level == null) return;
            Optional<RecipeHolder<?>> halter = level.getRecipeManager().byKey(id);
            boolean ofen = halter.isPresent() && halter.get().value() instanceof AbstractCookingRecipe;

            // Grid size: cooking recipes use 1x1, shaped recipes their own width and height,
            // shapeless ones ceil(n/3) rows and min(3, n) columns, all clamped to 1..3; four
            // shapeless ingredients give 2x3 and two give 1x2, while unknown or non-crafting
            // recipes keep 3x3.
            int reihen = 3, spalten = 3;
            if (ofen) { reihen = 1; spalten = 1; }
            else if (halter.isPresent() && halter.get().value() instanceof CraftingRecipe r) {
                if (r instanceof ShapedRecipe geformt) { reihen = geformt.getHeight(); spalten = geformt.getWidth(); }
                else { int n = r.getIngredients().size();
                    reihen = Math.max(1, (n + 2) / 3); spalten = Math.max(1, Math.min(3, n)); }
                reihen = Math.max(1, Math.min(3, reihen));
                spalten = Math.max(1, Math.min(3, spalten));
            }
            // Stores the rows so the next hoehe() call matches what was just drawn.
            REIHEN.put(id, reihen);
            // Grid width without the trailing gap: three columns give 3*19-1 = 56.
            int rasterB = spalten * SCHRITT - 1;

            int links = ofen ? FELD : rasterB;
            // Full content width, for example 56+6+14+6+18 = 100 for three columns, which moves x
            // by (148-100)/2 = 24; a cooking recipe is 18+44 = 62 wide and moves by 43.
            int gesamt = links + 6 + PFEIL + 6 + ERGEBNIS;
            x += (SEITE_B - gesamt) / 2;
            // The frame reaches 8 pixels beyond the content on each side and is one pixel shorter
            // than the padded grid height; hoehe() adds that pixel back plus 2 pixels of spacing.
            tafel(g, x - 8, y, gesamt + 16, RAND + reihen * SCHRITT + RAND - 1,
                    new ItemStack(geraet(halter)));
            y += RAND;
            // Vertical middle of the grid, which the arrow and the centred slots use; three rows
            // give y + 57/2 = y + 28, and the result slot starts 9 pixels above that.
            int mitte = y + reihen * SCHRITT / 2;
            int ox = x + links + 6 + PFEIL + 6;
            int oy = mitte - 9;

            pfeilRechts(g, x + links + 6, mitte, PFEIL);
            ergebnisfeld(g, ox, oy, ERGEBNIS);

            // Wall-clock seconds; each ingredient shows option number wechsel modulo its option
            // count, so alternatives cycle once per second.
            int wechsel = (int) (Util.getMillis() / 1000L); // einmal pro Sekunde weiter

            if (ofen) {
                AbstractCookingRecipe kochen = (AbstractCookingRecipe) halter.get().value();
                // A cooking recipe without ingredients, or whose first ingredient lists no items,
                // gets an empty slot.
                ItemStack[] moeglich = kochen.getIngredients().isEmpty() ? new ItemStack[0]
                        : kochen.getIngredients().get(0).getItems();
                ItemStack stack = moeglich.length == 0 ? ItemStack.EMPTY
                        : moeglich[wechsel % moeglich.length];
                itemImFeld(k, g, stack, x, mitte - 9);
                ItemStack gekocht = kochen.getResultItem(level.registryAccess());
                zeigeErgebnis(k, g, gekocht, ox, oy);
                return;
            }

            // Unknown ids and recipes that are neither cooking nor crafting get a 3x3 placeholder
            // with "?" in the middle cell; REIHEN is already 3 for them.
            if (halter.isEmpty() || !(halter.get().value() instanceof CraftingRecipe rezept)) {
                // Ohne bekanntes Rezept: leeres Raster und ein Fragezeichen.
                for (int i = 0; i < 9; i++) {
                    feld(g, x + (i % 3) * SCHRITT, y + (i / 3) * SCHRITT, FELD);
                }
                g.drawString(k.font(), "?", x + SCHRITT + 6, y + SCHRITT + 5, LEISE, false);
                return;
            }

            // Formlose Rezepte füllen das Raster zeilenweise zu je drei Spalten.
            int breite = rezept instanceof ShapedRecipe geformt ? geformt.getWidth() : 3;
            NonNullList<Ingredient> zutaten = rezept.getIngredients();
            // First pass marks the cells whose ingredient has items, and frames are drawn only for
            // those, so empty positions of a shaped pattern show no slot; all frames go down
            // before any item is drawn over them.
            boolean[] belegt = new boolean[9];
            for (int i = 0; i < zutaten.size(); i++) {
                int spalte = i % breite, zeile = i / breite;
                if (zeile >= 3 || spalte >= 3) continue;
                if (zutaten.get(i).getItems().length > 0) belegt[zeile * 3 + spalte] = true;
            }
            for (int i = 0; i < 9; i++) {
                if (belegt[i]) feld(g, x + (i % 3) * SCHRITT, y + (i / 3) * SCHRITT, FELD);
            }

            // Second pass draws the current option of each ingredient at a one-pixel inset, with
            // its count decoration and a tooltip.
            for (int i = 0; i < zutaten.size(); i++) {
                int spalte = i % breite, zeile = i / breite;
                if (zeile >= 3) break;
                ItemStack[] moeglich = zutaten.get(i).getItems();
                if (moeglich.length == 0) continue;
                ItemStack stack = moeglich[wechsel % moeglich.length];
                int sx = x + spalte * SCHRITT + 1, sy = y + zeile * SCHRITT + 1;
                g.renderItem(stack, sx, sy);
                g.renderItemDecorations(k.font(), stack, sx, sy);
                k.tooltip(sx, sy, sx + 16, sy + 16, stack);
            }

            // The result stack needs the world's registry access.
            ItemStack ergebnis = rezept.getResultItem(level.registryAccess());
            zeigeErgebnis(k, g, ergebnis, ox, oy);
        }

        private static void zeigeErgebnis(Kontext k, GuiGraphics g, ItemStack ergebnis, int ox, int oy) {
            // One-pixel inset inside the 18-pixel result slot, as in itemImFeld.
            int ix = ox + 1, iy = oy + 1;
            g.renderItem(ergebnis, ix, iy);
            g.renderItemDecorations(k.font(), ergebnis, ix, iy);
            k.tooltip(ix, iy, ix + 16, iy + 16, ergebnis);
        }
    }

    /** Die Kreidezeichnung eines Rituals, die Angaben daneben und die Gaben darunter.
     *  Der Kreis wird nicht als Bild geladen, sondern aus Ringen gesetzt. */
    public record Ritualstaender(ResourceLocation bild, List<ItemStack> gaben, int fuss)
            implements Block {

        /**
         * Side length of the square area holding the chalk circle.
         */
        private static final int BILD = 64;
        /** Standardabstand unter den Gaben. */
        public static final int FUSS = 10;

        /**
         * Uses the standard foot spacing of 10 pixels.
         */
        public Ritualstaender(ResourceLocation bild, List<ItemStack> gaben) { this(bild, gaben, FUSS); }
        private static final int GABE = 20, GABE_LUECKE = 3;

        /**
         * Circle, 6-pixel gap, gift rows at 23 pixels each, then the foot; five gifts give 2 rows,
         * 70 + 46 + 10 = 126.
         */
        @Override public int hoehe() { return BILD + 6 + gabenReihen() * (GABE + GABE_LUECKE) + fuss; }

        private int gabenReihen() {
            // Four gifts per row, at least one row so an empty list still reserves space.
            return Math.max(1, (gaben.size() + 4 - 1) / 4);
        }

        // Radien der drei Ringe in Pixeln.
        private static final int[] RING_PX = {13, 21, 29};
        /**
         * SPALT is the gap between the circle and its note columns; REIHE is the vertical pitch of
         * the notes.
         */
        private static final int SPALT = 6, REIHE = 14;
        private static final int GRUND = 0xFF4A443C, KREIDE = 0xFFF4F1E8,
                BLUT = 0xFF9B2222, GOLD = 0xFFD9A441,
                GOLD_HELL = 0xFFF8E0A4, GOLD_TIEF = 0xFF6E5014;

        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            // Left edge of the centred circle area: x + (148-64)/2 = x + 42.
            int kx = x + (SEITE_B - BILD) / 2;
            zeichneKreis(g, kx, y);
            zeichneAngaben(k, g, kx, y);

            int reihen = gabenReihen();
            int gy = y + BILD + 6;
            for (int i = 0; i < gaben.size(); i++) {
                int zeile = i / 4, spalte = i % 4;
                // Each gift row is centred on its own count; a full row is 4*20 + 3*3 = 89 pixels
                // wide and starts at x+29.
                int voll = Math.min(4, gaben.size() - zeile * 4);
                int breit = voll * GABE + (voll - 1) * GABE_LUECKE;
                int gx = x + (SEITE_B - breit) / 2 + spalte * (GABE + GABE_LUECKE);
                int fy = gy + zeile * (GABE + GABE_LUECKE);
                feld(g, gx, fy, GABE);
                ItemStack stack = gaben.get(i);
                // A 16-pixel item centred in a 20-pixel slot sits 2 pixels in.
                int ix = gx + (GABE - 16) / 2, iy = fy + (GABE - 16) / 2;
                g.renderItem(stack, ix, iy);
                g.renderItemDecorations(k.font(), stack, ix, iy);
                k.tooltip(ix, iy, ix + 16, iy + 16, stack);
            }
            // Der Fuß unter den Gaben: eine Linie.
            int ly = gy + reihen * (GABE + GABE_LUECKE) + 3;
            // The foot line lies 3 pixels below the last gift row and is inset 34 pixels on each
            // side.
            g.fill(x + 34, ly, x + SEITE_B - 34, ly + 1, LINIE);
        }

        /** Angaben links und rechts neben der Zeichnung, senkrecht mittig. */
        private void zeichneAngaben(Kontext k, GuiGraphics g, int kx, int y) {
            // The ritual is found by the picture location as a string; with no match no notes are
            // drawn.
            Ritual ritual = Ritual.zuBild(bild.toString());
            if (ritual == null) return;
            // Splits the ritual's notes into a left and a right column according to z.links().
            List<Ritual.Angabezeichen> links = new ArrayList<>();
            List<Ritual.Angabezeichen> rechts = new ArrayList<>();
            for (Ritual.Angabezeichen z : ritual.angabezeichen())
                (z.links() ? links : rechts).add(z);

            for (int seite = 0; seite < 2; seite++) {
                List<Ritual.Angabezeichen> spalte = seite == 0 ? links : rechts;
                // Each column's height is count*14-2 and it is centred on the 64-pixel circle;
                // three notes give 40 pixels, starting at y+12.
                int hoch = spalte.size() * REIHE - 2;
                int zy = y + (BILD - hoch) / 2;
                for (Ritual.Angabezeichen z : spalte) {
                    // Left notes are right-aligned against the circle by subtracting each note's
                    // own measured width, so they all end 6 pixels before it; right notes all
                    // start 6 pixels after it.
                    int zx = seite == 0 ? kx - SPALT - zeichenBreite(k.font(), z) : kx + BILD + SPALT;
                    zeichneZeichen(k, g, zx, zy, z);
                    zy += REIHE;
                }
            }
        }

        /** Ein dünner Grundring aus einzelnen Pixeln im Kreis. */
        private static void grundring(GuiGraphics g, int cx, int cy, int r) {
            // The dot count grows with the radius but is at least 24: r=13 gives 41 one-pixel dots
            // and r=29 gives 92.
            int punkte = Math.max(24, (int) (r * 3.2f));
            for (int i = 0; i < punkte; i++) {
                double w = Math.PI * 2 * i / punkte;
                int px = cx + (int) Math.round(Math.cos(w) * r);
                int py = cy + (int) Math.round(Math.sin(w) * r);
                g.fill(px, py, px + 1, py + 1, GRUND);
            }
        }

        /** Ein Kreidering aus Strichen mit Lücken dazwischen. */
        private static void kreidering(GuiGraphics g, int cx, int cy, int r, int farbe) {
            // max(8, r/2) strokes, each covering 62 % of its angular share so gaps remain; r=13
            // gives 8 strokes, 21 gives 10 and 29 gives 14, each sampled with 2x2-pixel points.
            int striche = Math.max(8, r / 2);
            for (int s = 0; s < striche; s++) {
                double von = Math.PI * 2 * s / striche;
                double bis = von + Math.PI * 2 / striche * 0.62;
                int punkte = Math.max(3, (int) (r * 0.5f));
                for (int i = 0; i <= punkte; i++) {
                    double w = von + (bis - von) * i / punkte;
                    int px = cx + (int) Math.round(Math.cos(w) * r);
                    int py = cy + (int) Math.round(Math.sin(w) * r);
                    g.fill(px, py, px + 2, py + 2, farbe);
                }
            }
        }

        /** Die Mitte der Kreidezeichnung: drei übereinanderliegende Scheiben. */
        private static void mal(GuiGraphics g, int cx, int cy) {
            // Three concentric discs, the largest and darkest first and the smallest, lightest
            // last, so each later disc covers the centre of the one before.
            scheibe(g, cx, cy, 4.6f, GOLD_TIEF);
            scheibe(g, cx, cy, 3.6f, GOLD);
            scheibe(g, cx, cy, 1.6f, GOLD_HELL);
        }

        private static void scheibe(GuiGraphics g, int cx, int cy, float r, int farbe) {
            // Draws one horizontal span per row from -ceil(r) to ceil(r); for r=3.6 row dy=3 gets
            // halb = round(sqrt(12.96-9)) = 2, a 5-pixel span.
            int n = (int) Math.ceil(r);
            for (int dy = -n; dy <= n; dy++) {
                int halb = (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
                // Skips rows whose half-width rounds to zero and that lie beyond the radius, such
                // as dy=4 for r=3.6; rows within the radius still get a single pixel.
                if (halb <= 0 && Math.abs(dy) > r) continue;
                g.fill(cx - halb, cy + dy, cx + halb + 1, cy + dy + 1, farbe);
            }
        }

        private void zeichneKreis(GuiGraphics g, int x, int y) {
            Ritual ritual = Ritual.zuBild(bild.toString());
            // Without a known ritual all three ring sizes are shown in chalk.
            List<Integer> ringe = ritual == null
                    ? List.of(3, 5, 7) : ritual.ringe();
            // Kreide rot, wenn das Ritual Blut verlangt.
            int kreide = ritual != null && ritual.verlangtBlut() ? BLUT : KREIDE;

            int cx = x + BILD / 2, cy = y + BILD / 2;
            for (int i = 0; i < RING_PX.length; i++) {
                int r = RING_PX[i];
                grundring(g, cx, cy, r);
                // The grey base ring is always drawn, and the chalk ring only when the ritual's
                // list contains size 3+2i, so unused rings remain as faint outlines.
                if (ringe.contains(3 + i * 2)) kreidering(g, cx, cy, r, kreide);
            }
            mal(g, cx, cy);
        }
    }

    /** Ein Rezept mit Gefäß: Zutaten oben, darunter Kessel oder Mörser aus der
     *  Textur, Pfeil und Ergebnis. Der Kessel liegt in der Textur bei (40,44),
     *  der Stößel bei (62,30) und die Schale bei (44,40). */
    public record Bildrezept(ResourceLocation bild, boolean moerser, List<ItemStack> zutaten,
                             ItemStack ergebnis, boolean geordnet) implements Block {

        /** Ungeordnete Zutaten. */
        public Bildrezept(ResourceLocation bild, boolean moerser,
                          List<ItemStack> zutaten, ItemStack ergebnis) {
            // Unordered recipes get the narrow gap and no arrows between ingredients.
            this(bild, moerser, zutaten, ergebnis, false);
        }

        /**
         * TEX is the texture's size in pixels, needed by the blits below to turn the cut-out
         * coordinates into UVs; ABSTAND is the vertical gap between ingredient rows.
         */
        private static final int FELD = 18, ABSTAND = 4, PFEIL = 12, ERGEBNIS = 18, TEX = 128, RAND = 3;
        /**
         * At most five ingredients per row.
         */
        private static final int JE_REIHE = 5;

        private int reihen() {
            // Ceiling division with a minimum of one row, so even an empty ingredient list
            // reserves a row.
            return Math.max(1, (zutaten.size() + JE_REIHE - 1) / JE_REIHE);
        }

        /** Wie viele Zutaten in jeder Reihe — möglichst gleichmäßig verteilt. */
        private int[] verteilung() {
            // Spreads n ingredients over r rows, giving the first n % r rows one extra: 7 give [4,
            // 3], 10 give [5, 5] and 0 gives [0].
            int n = zutaten.size(), r = reihen(), aus[] = new int[r];
            for (int i = 0; i < r; i++) aus[i] = n / r + (i < n % r ? 1 : 0);
            return aus;
        }

        /** Reihe und Spalte einer Zutat, mit der Zahl der Plätze in ihrer Reihe. */
        private int[] platz(int i) {
            // Walks the running totals of the distribution to find the row, returning {row, column
            // within the row, row size}; with [4, 3], i=5 yields {1, 1, 3}.
            int[] v = verteilung();
            for (int zeile = 0, gezaehlt = 0, r = v.length; zeile < r; gezaehlt += v[zeile++])
                if (i < gezaehlt + v[zeile]) return new int[]{zeile, i - gezaehlt, v[zeile]};
            // Reached only when i is not below the ingredient count; it then falls back to row 0.
            return new int[]{0, i, Math.max(1, zutaten.size())};
        }

        // Ausschnitte in der Textur: x, y, Breite, Höhe.
        private static final int[] KESSEL   = {40, 44, 36, 31};
        private static final int[] SCHALE   = {44, 40, 34, 19};
        private static final int[] STOESSEL = {62, 30, 16, 10};

        private int gefaessHoehe() {
            // The mortar stacks the pestle above the bowl, 10 + 19 = 29 pixels, against 31 for the
            // cauldron.
            return moerser ? STOESSEL[3] + SCHALE[3] : KESSEL[3];
        }

        private static final int ZAHL_H = 8;

        /**
         * The wider gap holds a 7-pixel arrow (luecke - 2) between ordered ingredients.
         */
        private int zutatenLuecke() {
            // Geordnete Zutaten bekommen Platz für einen Pfeil dazwischen.
            return geordnet ? 9 : 4;
        }
        private int zahlenstreifen() {
            return 0;
        }
        /**
         * Ingredient rows with their gaps, 4 pixels of space, then the vessel line, at least 18
         * pixels for the result slot; three cauldron ingredients give 18 + 4 + 31 = 53, and
         * hoehe() is then 3 + 53 + 3 + 2 = 61.
         */
        private int innen() {
            return zahlenstreifen() + reihen() * FELD + (reihen() - 1) * ABSTAND + 4 + Math.max(gefaessHoehe(), 18);
        }

        @Override public int hoehe() { return RAND + innen() + RAND + 2; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int innen = innen();
            // The frame is 132 pixels wide, starting 8 pixels in, with no station icon.
            Rezept.tafel(g, x + 8, y, 132, RAND + innen + RAND, ItemStack.EMPTY);
            y += RAND;
            int luecke = zutatenLuecke();
            // Jede Reihe für sich mittig gesetzt.
            for (int i = 0; i < zutaten.size(); i++) {
                int[] p = platz(i);
                int zeile = p[0], spalte = p[1], voll = p[2];
                // Row width at its own count; three ordered ingredients are 3*18 + 2*9 = 72 pixels
                // and start at x + 38.
                int breit = voll * FELD + (voll - 1) * luecke;
                int fx = x + (SEITE_B - breit) / 2 + spalte * (FELD + luecke), fy = y + zahlenstreifen() + zeile * (FELD + ABSTAND);
                itemImFeld(k, g, zutaten.get(i), fx, fy);
                // An arrow follows every ingredient except the very last one, starting one pixel
                // right of the slot at its vertical middle.
                if (geordnet && i < zutaten.size() - 1)
                    pfeilRechts(g, fx + FELD + 1, fy + FELD / 2, luecke - 2);
            }
            // y2 is the top of the vessel line, 4 pixels below the last ingredient row.
            int cx = x + SEITE_B / 2, y2 = y + zahlenstreifen() + reihen() * FELD + (reihen() - 1) * ABSTAND + 4;
            int breite = moerser ? SCHALE[2] : KESSEL[2];
            // Vessel, arrow, result and their 4-pixel gaps are centred together; the cauldron line
            // is 36+4+12+4+18 = 74 pixels, so gx = cx - 37.
            int zeileB = breite + 4 + PFEIL + 4 + FELD;
            int gx = cx - zeileB / 2;
            int zeileH = Math.max(gefaessHoehe(), FELD);
            // Both vessels are taller than the 18-pixel slot, so the vessel starts at y2 while the
            // result slot is centred, at y2 + 6 for the cauldron.
            int gy = y2 + (zeileH - gefaessHoehe()) / 2;

            if (moerser) {
                // Stößel oben, die Schale darunter
                g.blit(bild, gx + STOESSEL[0] - SCHALE[0], gy, STOESSEL[0], STOESSEL[1],
                        STOESSEL[2], STOESSEL[3], TEX, TEX);
                g.blit(bild, gx, gy + STOESSEL[3], SCHALE[0], SCHALE[1], SCHALE[2], SCHALE[3], TEX, TEX);
            } else {
                g.blit(bild, gx, gy, KESSEL[0], KESSEL[1], KESSEL[2], KESSEL[3], TEX, TEX);
            }

            int px = gx + breite + 4;
            pfeilRechts(g, px, y2 + zeileH / 2, PFEIL);
            int ox = px + PFEIL + 4, oy = y2 + (zeileH - FELD) / 2;
            ergebnisfeld(g, ox, oy, FELD);
            if (!ergebnis.isEmpty()) {
                int ix = ox + 1, iy = oy + 1;
                g.renderItem(ergebnis, ix, iy);
                g.renderItemDecorations(k.font(), ergebnis, ix, iy);
                k.tooltip(ix, iy, ix + 16, iy + 16, ergebnis);
            }
        }
    }

    /** Ein Kesselrezept, gezeichnet als {@link Bildrezept} ohne Mörser. */
    public record Kesselrezept(ResourceLocation bild, List<ItemStack> schritte, ItemStack ergebnis)
            implements Block {

        /**
         * A fresh Bildrezept is built for each call, so hoehe() and zeichne always describe the
         * same unordered cauldron layout.
         */
        private Bildrezept gezeichnet() {
            return new Bildrezept(bild, false, schritte, ergebnis);
        }
        @Override public int hoehe() { return gezeichnet().hoehe(); }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            gezeichnet().zeichne(k, g, x, y);
        }
    }

    /** Ein Geschöpf, sich drehend auf einer Tafel, mit seinem Namen darunter.
     *  Je Typ wird ein Wesen im Vorrat gehalten und für die Welt neu erzeugt. */
    public record Wesen(EntityType<?> typ, float skala) implements Block {

        /**
         * TAFEL is the frame height and NAME the space for the label beneath it.
         */
        private static final int TAFEL = 48, NAME = 12;
        /**
         * Static cache holding one living entity per type across frames and across all Wesen
         * blocks.
         */
        private static final Map<EntityType<?>, LivingEntity> VORRAT = new HashMap<>();

        /**
         * Frame, 2 pixels, the name line and 2 pixels: 48 + 2 + 12 + 2 = 64.
         */
        @Override public int hoehe() { return TAFEL + 2 + NAME + 2; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            Level level = k.level();
            // Entities need a world, so without one nothing at all is drawn.
            if (level == null) return;

            Rezept.tafel(g, x + 8, y, 132, TAFEL, ItemStack.EMPTY);

            LivingEntity wesen = VORRAT.get(typ);
            // A cached entity is replaced when it belongs to a different Level instance than the
            // current one.
            if (wesen == null || wesen.level() != level) {
                // Types whose created entity is not a LivingEntity, or whose create returns null,
                // draw only the frame and are not cached.
                wesen = typ.create(level) instanceof LivingEntity lebend ? lebend : null;
                if (wesen == null) return;
                VORRAT.put(typ, wesen);
            }

            // Körper und Kopf drehen gemeinsam, sonst verdreht sich der Kopf gegen den Rumpf.
            float winkel = (Util.getMillis() % 9000L) / 9000F * 360F;
            // Current and previous rotations are set to the same value, so interpolation between
            // them cannot produce a different angle.
            wesen.setYRot(winkel); wesen.yRotO = winkel;
            wesen.yBodyRot = winkel; wesen.yBodyRotO = winkel;
            wesen.yHeadRot = winkel; wesen.yHeadRotO = winkel;
            wesen.setXRot(0F);
            wesen.xRotO = 0F;
            // Wall-clock time at 20 ticks per second drives the entity's tick-based animation.
            wesen.tickCount = (int) (Util.getMillis() / 50L);
            // Nach Höhe und Breite einpassen; das kleinere Maß gewinnt.
            float hoehe = Math.max(0.5F, wesen.getBbHeight()) * 1.35F;
            float breite = Math.max(0.5F, wesen.getBbWidth()) * 1.2F;
            float mass = Math.min(28F, Math.min(40F / hoehe, 108F / breite)) * skala;

            // Clips to the frame so large models do not spill onto the page.
            g.enableScissor(x + 8, y, x + SEITE_B - 8, y + TAFEL);
            // The feet sit 6 pixels above the frame bottom at the page centre; the Z rotation by
            // pi turns the model upright in the GUI's downward y axis.
            InventoryScreen.renderEntityInInventory(g, x + SEITE_B / 2F, y + TAFEL - 6, mass,
                    new Vector3f(), new Quaternionf().rotateZ((float) Math.PI), null, wesen);
            g.disableScissor();

            Component name = typ.getDescription();
            k.tooltip(x + 8, y, x + SEITE_B - 8, y + TAFEL, name);
            // The name is centred under the frame at full font size.
            g.drawString(k.font(), name, x + (SEITE_B - k.font().width(name)) / 2,
                    y + TAFEL + 3, TINTE, false);
        }
    }

    /** Eine Reihe Geister nebeneinander, jeder mit seinem Namen darunter. */
    public record Geisterreihe(List<Geistart> arten) implements Block {

        private static final int TAFEL = 48, NAME = 12;
        /**
         * One cached spirit entity per Geistart, shared by all rows.
         */
        private static final Map<Geistart, GeistEntity> VORRAT
                = new EnumMap<>(Geistart.class);

        @Override public int hoehe() { return TAFEL + 2 + NAME + 2; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            Level level = k.level();
            // An empty list returns early, which also avoids dividing by zero when the column
            // width is computed.
            if (level == null || arten.isEmpty()) return;
            Rezept.tafel(g, x + 8, y, 132, TAFEL, ItemStack.EMPTY);

            // Die Tafelbreite gleichmäßig auf die Geister verteilt.
            int spalte = 132 / arten.size();
            float winkel = (Util.getMillis() % 9000L) / 9000F * 360F;
            g.enableScissor(x + 8, y, x + SEITE_B - 8, y + TAFEL);
            for (int i = 0; i < arten.size(); i++) {
                Geistart art = arten.get(i);
                GeistEntity geist = VORRAT.get(art);
                if (geist == null || geist.level() != level) {
                    // If creating the entity fails the spirit is skipped, but its column stays
                    // empty and its name is still drawn below.
                    if (!(FyrMod.GEIST.get().create(level) instanceof GeistEntity neu)) continue;
                    // The type is set before caching, so the cached entity already shows its kind
                    // on later frames.
                    neu.setArt(art);
                    geist = neu;
                    VORRAT.put(art, geist);
                }
                geist.setYRot(winkel); geist.yRotO = winkel;
                geist.tickCount = (int) (Util.getMillis() / 50L);
                float hoehe = Math.max(0.5F, geist.getBbHeight()) * 1.35F;
                // Scale from the padded height, capped at 24.
                float mass = Math.min(24F, 40F / hoehe);
                // Horizontal centre of column i.
                float mx = x + 8 + spalte * i + spalte / 2F;
                g.pose().pushPose();
                g.pose().translate(mx, y + TAFEL - 8, 50);
                // Scaling with negative z inverts depth, and together with the Z rotation by pi
                // the spirit is drawn upright facing out of the screen.
                g.pose().mulPose(new Matrix4f().scaling(mass, mass, -mass));
                g.pose().mulPose(new Quaternionf().rotateZ((float) Math.PI));
                // Für die Vorschau keinen Schatten.
                EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
                // Shadows are turned off only around this render call and flushed before being
                // turned on again.
                dispatcher.setRenderShadow(false);
                dispatcher.render(geist, 0, 0, 0, 0F, 1F, g.pose(), g.bufferSource(), 0xF000F0);
                g.flush();
                dispatcher.setRenderShadow(true);
                g.pose().popPose();
                // This name is used only for the tooltip over the spirit's column.
                Component name = Component.translatable("fyr.geist." + art.getSerializedName());
                k.tooltip((int) mx - spalte / 2, y, (int) mx + spalte / 2, y + TAFEL, name);
            }
            g.disableScissor();
            // Namen erst nach der Schere, damit sie unter der Tafel stehen können;
            // zu lange Namen werden auf die Spaltenbreite verkleinert.
            for (int i = 0; i < arten.size(); i++) {
                Component name = Component.translatable("fyr." + "geist." + arten.get(i).getSerializedName());
                float mx = x + 8 + spalte * i + spalte / 2F;
                // Shrinks long names to fit the column minus 3 pixels, capped at 0.75; a 40-pixel
                // name in a 26-pixel column gets 23/40 = 0.575.
                float skala = Math.min(0.75F, (spalte - 3F) / k.font().width(name));
                g.pose().pushPose();
                // Centres the scaled name on the column middle.
                g.pose().translate(mx - k.font().width(name) * skala / 2F, y + TAFEL + 3, 0);
                g.pose().scale(skala, skala, 1);
                g.drawString(k.font(), name, 0, 0, TINTE, false);
                g.pose().popPose();
            }
        }
    }

    /** Kleiner fetter Zwischentitel mit einer Linie bis zum Rand. */
    public record Zwischentitel(Component text, int luft) implements Block {
        /**
         * Default space above the title.
         */
        public static final int LUFT = 6;
        private static final int ZEILE = 10;

        /**
         * The space above plus a 10-pixel title line.
         */
        @Override public int hoehe() { return luft + ZEILE; }

        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int zy = y + luft;
            g.pose().pushPose();
            g.pose().translate(x, zy, 0);
            g.pose().scale(0.75F, 0.75F, 1);
            g.drawString(k.font(), text.copy().withStyle(ChatFormatting.BOLD), 0, 0,
                    TINTE_DUNKEL, false);
            g.pose().popPose();
            // Linie rechts vom Titel, wenn genug Platz bleibt.
            int breite = (int) (k.font().width(text.copy().withStyle(ChatFormatting.BOLD)) * 0.75F);
            int von = x + breite + 5, bis = x + SEITE_B;
            // The rule runs from 5 pixels after the title to the page edge and is left out when 6
            // pixels or fewer remain.
            if (bis - von > 6) g.fill(von, zy + 3, bis, zy + 4, 0x407F6E58);
        }
    }

    /** Ein Block, sich drehend auf einer Tafel, mit seinem Namen darunter.
     *  Zweiteilige Blöcke werden mit beiden Hälften und kleiner gezeichnet. */
    public record Blockbild(BlockState zustand) implements Block {
        private static final int TAFEL = 48, NAME = 12;
        @Override public int hoehe() { return TAFEL + 2 + NAME + 2; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            Rezept.tafel(g, x + 8, y, 132, TAFEL, ItemStack.EMPTY);
            // One full turn every 12 seconds.
            float winkel = (Util.getMillis() % 12000L) / 12000F * 360F;
            // States that carry the double-block-half property are drawn as both halves.
            boolean doppelt = zustand.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF);
            // Smaller scale so two stacked blocks still fit the 48-pixel frame.
            float mass = doppelt ? 12F : 18F;
            g.pose().pushPose();
            // Depth 150 keeps the model in front of the frame; the pivot is 2 pixels below the
            // frame's centre.
            g.pose().translate(x + SEITE_B / 2F, y + TAFEL / 2F + 2F, 150); // vor der Tafel
            // Negative y scale turns the model's upward y into the GUI's downward axis.
            g.pose().scale(mass, -mass, mass);
            // Tilts 30 degrees about X, then spins about Y, so the block turns around its vertical
            // axis while seen slightly from above.
            g.pose().mulPose(Axis.XP.rotationDegrees(30F));
            g.pose().mulPose(Axis.YP.rotationDegrees(winkel));
            // Moves the block so the pivot lies at its centre; for doubles the -1 on y puts the
            // pivot at the join between the two halves.
            g.pose().translate(-0.5F, doppelt ? -1F : -0.5F, -0.5F);
            zeichneUngetarnt(g, zustand);
            // Bei zweiteiligen Blöcken die obere Hälfte darüber setzen.
            if (doppelt) {
                // One block unit up in model space, which after the flipped y scale is upward on
                // screen.
                g.pose().translate(0F, 1F, 0F);
                zeichneUngetarnt(g, zustand.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF,
                        DoubleBlockHalf.UPPER));
            }
            g.pose().popPose();
            // The tooltip and the centred label use the block's name.
            Component name = zustand.getBlock().getName();
            k.tooltip(x + 8, y, x + SEITE_B - 8, y + TAFEL, name);
            g.drawString(k.font(), name, x + (SEITE_B - k.font().width(name)) / 2,
                    y + TAFEL + 3, TINTE, false);
        }
    }

    /** Eine Pflanze als Block und darunter Samen, Pfeil und Ertrag. */
    public record Pflanzenbild(BlockState zustand, ItemStack samen, List<ItemStack> ertrag)
            implements Block {
        /**
         * ZEILE_H is the height of the seed-to-yield row below the frame.
         */
        private static final int TAFEL = 48, FELD = 18, PFEIL = 10, ZEILE_H = FELD + 4;
        /**
         * 48 + 2 + 22 + 4 = 76 pixels.
         */
        @Override public int hoehe() { return TAFEL + 2 + ZEILE_H + 4; }

        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            Rezept.tafel(g, x + 8, y, 132, TAFEL, ItemStack.EMPTY);
            float winkel = (Util.getMillis() % 12000L) / 12000F * 360F;
            g.pose().pushPose();
            g.pose().translate(x + SEITE_B / 2F, y + TAFEL / 2F + 2F, 150);
            // Fixed scale of 20 and a 25-degree tilt, with the same spin as Blockbild.
            g.pose().scale(20F, -20F, 20F);
            g.pose().mulPose(Axis.XP.rotationDegrees(25F));
            g.pose().mulPose(Axis.YP.rotationDegrees(winkel));
            g.pose().translate(-0.5F, -0.5F, -0.5F);
            zeichneUngetarnt(g, zustand);
            g.pose().popPose();
            k.tooltip(x + 8, y, x + SEITE_B - 8, y + TAFEL,
                    zustand.getBlock().getName());

            // Samen, Pfeil, Ertrag — mittig gesetzt.
            int n = ertrag.size(), breit = FELD * 2 + n * FELD + Math.max(0, n - 1) * 2;
            int zx = x + (SEITE_B - breit) / 2, zy = y + TAFEL + 2;
            // An empty seed leaves out its slot, but the arrow and yields keep their positions.
            if (!samen.isEmpty()) {
                feld(g, zx, zy, FELD);
                zeigeItem(k, g, samen, zx, zy);
            }
            pfeilRechts(g, zx + FELD + 4, zy + FELD / 2, PFEIL);
            int ex = zx + FELD + 4 + PFEIL + 4;
            for (int i = 0; i < n; i++) {
                int fx = ex + i * (FELD + 2);
                feld(g, fx, zy, FELD);
                zeigeItem(k, g, ertrag.get(i), fx, zy);
            }
        }

        /**
         * Draws an item one pixel inside an 18-pixel slot, with decorations and a tooltip.
         */
        private void zeigeItem(Kontext k, GuiGraphics g, ItemStack s, int fx, int fy) {
            int ix = fx + 1, iy = fy + 1;
            g.renderItem(s, ix, iy);
            g.renderItemDecorations(k.font(), s, ix, iy);
            k.tooltip(ix, iy, ix + 16, iy + 16, s);
        }
    }

    /**
     * Texture for cost orbs, drawn tinted by zeichneKugel.
     */
    public static final ResourceLocation FYR_KUGEL = ResourceLocation.fromNamespaceAndPath("fyr", "textures/entity/orb.png");
    /**
     * Orb size in pixels.
     */
    public static final int KUGEL = 9;
    /**
     * Must match the layout in zeichneKugel, because costs are right-aligned with it.
     */
    public static int fyrBreite(Font font, int menge) {
        // Kugel, zwei Pixel Abstand und die Zahl in 75 % Schrift.
        return 11 + (int) Math.ceil(font.width(String.valueOf(menge)) * 0.75F);
    }

    /** Kostenzeichen: die Kugel in Schleierfarbe mit der Menge daneben. */
    public static int zeichneFyr(Kontext k, GuiGraphics g, int x, int y, int menge) {
        // The amount becomes the tooltip's argument; the returned width lets callers place things
        // after the cost.
        return zeichneKugel(k, g, x, y, menge, FaeEntity.SCHLEIER, Component.translatable("fyr.buch.fyr_kosten", menge));
    }

    /**
     * Colour components in 0..1, passed to zeichneKugel for soul costs.
     */
    public static final Vector3f SEELENFARBE = new Vector3f(0.4f, 0.78f, 0.82f);
    /** Größe einer Bedingungs-Illustration. */
    public static final int BEDINGUNG = 12;

    /** Eine Kugel in der Farbe {@code s}, gedämpft, mit der Menge daneben. */
    public static int zeichneKugel(Kontext k, GuiGraphics g, int x, int y, int menge,
                                    Vector3f s, Component name) {
        // Blending is on and the orb is tinted to 80 % of the given colour; the colour is reset to
        // white afterwards so later draws are not tinted.
        RenderSystem.enableBlend();
        g.setColor(s.x() * 0.8f, s.y() * 0.8f, s.z() * 0.8f, 1f);
        g.blit(FYR_KUGEL, x, y, 0, 0, KUGEL, KUGEL, KUGEL, KUGEL);
        g.blit(FYR_KUGEL, x, y, 0, 0, KUGEL, KUGEL, KUGEL, KUGEL);
        g.setColor(1, 1, 1, 1);
        RenderSystem.disableBlend();
        g.pose().pushPose();
        // The number sits 2 pixels right of the orb and 2 down, at 75 %.
        g.pose().translate(x + KUGEL + 2, y + 2, 0);
        g.pose().scale(0.75F, 0.75F, 1);
        g.drawString(k.font(), String.valueOf(menge), 0, 0, TINTE_DUNKEL, false);
        g.pose().popPose();
        int breite = fyrBreite(k.font(), menge);
        // The tooltip covers orb and number at the orb's 9-pixel height.
        k.tooltip(x, y, x + breite, y + KUGEL, name);
        return breite;
    }

    /**
     * Small right-pointing arrow inside a 16-pixel cell: a shaft on row y+7 from x+2 to x+8, and
     * head columns 5 and 3 pixels tall at x+7 and x+8.
     */
    private static void pfeil(GuiGraphics g, int x, int y) {
        int farbe = 0xFF7F6E58;
        g.fill(x + 2, y + 7, x + 9, y + 8, farbe);
        g.fill(x + 7, y + 5, x + 8, y + 10, farbe);
        g.fill(x + 8, y + 6, x + 9, y + 9, farbe);
    }

    /** Einen Namen auf eine feste Breite umbrechen.
     *  Nach der Skalierung messen: sonst greift der Umbruch bei verkleinerter
     *  Schrift zu früh. */
    private static List<FormattedCharSequence> nameZeilen(Component name, int platzPixel) {
        // Splits at platzPixel / 0.75 unscaled pixels, so a 60-pixel space allows 80 font pixels,
        // which take up 60 once drawn at 75 %.
        return Minecraft.getInstance().font.split(name, (int) (platzPixel / TEXT_SKALA));
    }

    private static void zeichneName(Kontext k, GuiGraphics g,
                                     List<FormattedCharSequence> name, int x, int y, int hoehe) {
        // Vertically centres the lines in hoehe; one line in 19 pixels starts at y + (19-9)/2 + 1
        // = y + 6.
        int ty = y + (hoehe - name.size() * 9) / 2 + 1; // 75 % Schrift: 9 Px Schritt
        for (int i = 0; i < name.size(); i++) {
            g.pose().pushPose();
            g.pose().translate(x, ty + i * 9, 0);
            g.pose().scale(0.75F, 0.75F, 1);
            g.drawString(k.font(), name.get(i), 0, 0, TINTE, false);
            g.pose().popPose();
        }
    }

    /** Eine Wandlung: Ausgangsgegenstand, Pfeil, Ergebnis, Name und Kosten. */
    public record Wandlungszeile(ItemStack von, ItemStack zu, int fyr,
                                  List<FormattedCharSequence> name) implements Block {
        /**
         * Name column start: source item 16, arrow, result item from x+28 to x+44, then 4 pixels.
         */
        private static final int LINKS = 48;

        /** Den Namen fertig umgebrochen mitbringen, damit {@link #hoehe()} ihn nicht
         *  selbst umbrechen muss. */
        public static Wandlungszeile aus(ItemStack von, ItemStack zu, int fyr) {
            Font f = Minecraft.getInstance().font;
            return new Wandlungszeile(von, zu, fyr,
                    nameZeilen(zu.getHoverName(), SEITE_B - LINKS - fyrBreite(f, fyr) - 4));
        }

        /**
         * At least 19 pixels for the 16-pixel items; two name lines give 25 and three give 34.
         */
        @Override public int hoehe() { return Math.max(19, name.size() * 9 + 7); }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            // Items are vertically centred in the row.
            int iy = y + (hoehe() - 16) / 2;
            g.renderItem(von, x, iy);
            k.tooltip(x, iy, x + 16, iy + 16, von);
            pfeil(g, x + 16, iy);
            g.renderItem(zu, x + 28, iy);
            g.renderItemDecorations(k.font(), zu, x + 28, iy);
            k.tooltip(x + 28, iy, x + 28 + 16, iy + 16, zu);
            zeichneName(k, g, name, x + LINKS, y, hoehe());
            // The cost is right-aligned to the page edge and vertically centred.
            zeichneFyr(k, g, x + SEITE_B - fyrBreite(k.font(), fyr), y + (hoehe() - KUGEL) / 2, fyr);
        }
    }

    /** Ein Wort: Zutat, Pfeil, Wirkung. */
    public record Wortzeile(ItemStack zutat, Holder<MobEffect> wirkung, int fyr,
                             List<FormattedCharSequence> name) implements Block {
        /**
         * The effect icon is 12 pixels wide at x+28, so text starts at 44.
         */
        private static final int LINKS = 44;

        public static Wortzeile aus(ItemStack zutat, Holder<MobEffect> wirkung, int fyr) {
            Font f = Minecraft.getInstance().font;
            return new Wortzeile(zutat, wirkung, fyr,
                    nameZeilen(wirkung.value().getDisplayName(),
                            SEITE_B - LINKS - fyrBreite(f, fyr) - 4));
        }

        @Override public int hoehe() { return Math.max(19, name.size() * 9 + 7); }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int iy = y + (hoehe() - 16) / 2;
            g.renderItem(zutat, x, iy);
            k.tooltip(x, iy, x + 16, iy + 16, zutat);
            pfeil(g, x + 16, iy);
            TextureAtlasSprite sprite = Minecraft.getInstance().getMobEffectTextures().get(wirkung);
            // The 12-pixel icon is drawn 2 pixels lower, centring it against the 16-pixel item.
            g.blit(x + 28, iy + 2, 0, 12, 12, sprite);
            k.tooltip(x + 28, iy + 2, x + 28 + 12, iy + 2 + 12, wirkung.value().getDisplayName());
            zeichneName(k, g, name, x + LINKS, y, hoehe());
            zeichneFyr(k, g, x + SEITE_B - fyrBreite(k.font(), fyr), y + (hoehe() - KUGEL) / 2, fyr);
        }
    }

    /** Ein Aufsatz mit seiner Wirkung. */
    public record Aufsatzzeile(ItemStack stack, List<FormattedCharSequence> text) implements Block {
        private static final int LINKS = 32;
        public static Aufsatzzeile aus(ItemStack stack, Aufsatz aufsatz) {
            // Switch expression without default, so it has to name every constant of the art enum;
            // each case passes a base number plus the upgrade's strength as the text argument.
            Component wirkung = switch (aufsatz.art()) {
                case KAPAZITAET -> Component.translatable("fyr.aufsatz.kapazitaet", 20 + aufsatz.staerke());
                case SAMMELN    -> Component.translatable("fyr.aufsatz.sammeln", 1 + aufsatz.staerke());
                case ABGABE     -> Component.translatable("fyr.aufsatz.abgabe", 16 + aufsatz.staerke());
            };
            // No cost column, so the wrap width is 148 - 32 - 4 = 112.
            return new Aufsatzzeile(stack, nameZeilen(wirkung, SEITE_B - LINKS - 4));
        }

        /**
         * Same height rule as the other rows: at least 19, otherwise lines*9 + 7.
         */
        @Override public int hoehe() { return Math.max(19, text.size() * 9 + 7); }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int iy = y + (hoehe() - 16) / 2;
            g.renderItem(stack, x, iy);
            k.tooltip(x, iy, x + 16, iy + 16, stack);
            pfeil(g, x + 16, iy);
            zeichneName(k, g, text, x + LINKS, y, hoehe());
        }
    }

    /** Eine Zutat mit dem, was sie bewirkt, und ihren Kosten. */
    public record Zutatzeile(ItemStack stack, List<FormattedCharSequence> text, int fyr)
            implements Block {
        private static final int LINKS = 32;

        /** Eine Grundzutat: wie viele Worte sie gibt. */
        public static Zutatzeile grund(ItemStack stack, Zutat.Base base) {
            // Stage 1 uses its own key without a number, every other stage passes the stage as the
            // argument.
            Component was = base.stufe() == 1
                    ? Component.translatable("fyr.grund.wort_eins") // ein Wort hat keine Mehrzahl
                    : Component.translatable("fyr.grund.worte", base.stufe());
            return aus(stack, was, base.kosten());
        }

        /** Ein Katalysator: die Wendung, die er einem Rezept gibt. */
        public static Zutatzeile wendung(ItemStack stack, Zutat.Katalysator k) {
            // DAUER and STUFE pass the fixed values 3 and 2 as text arguments; the other cases
            // take none.
            Component was = switch (k.wirkung()) {
                case DAUER     -> Component.translatable("fyr.wendung.dauer", 3);
                case STUFE     -> Component.translatable("fyr.wendung.stufe", 2);
                case WURF      -> Component.translatable("fyr.wendung.wurf");
                case VERWEIL   -> Component.translatable("fyr.wendung.verweil");
                case VERBERG   -> Component.translatable("fyr.wendung.verberg");
            };
            return aus(stack, was, k.kosten());
        }

        /**
         * Shared factory that wraps the text beside the right-aligned cost.
         */
        private static Zutatzeile aus(ItemStack stack, Component was, int fyr) {
            Font f = Minecraft.getInstance().font;
            return new Zutatzeile(stack, nameZeilen(was,
                    SEITE_B - LINKS - fyrBreite(f, fyr) - 4), fyr);
        }
        @Override public int hoehe() { return Math.max(19, text.size() * 9 + 7); }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int iy = y + (hoehe() - 16) / 2;
            g.renderItem(stack, x, iy);
            k.tooltip(x, iy, x + 16, iy + 16, stack);
            pfeil(g, x + 16, iy);
            zeichneName(k, g, text, x + LINKS, y, hoehe());
            zeichneFyr(k, g, x + SEITE_B - fyrBreite(k.font(), fyr), y + (hoehe() - KUGEL) / 2, fyr);
        }
    }

    /** Eine Verwandlung im Kessel: Zutaten oben, Pfeil hinab zum Kessel, daneben
     *  das Ergebnis; darunter die Kosten und, falls verlangt, das Nacht-Zeichen. */
    public record Verwandlungsbild(List<ItemStack> zutaten, ItemStack ergebnis, int fyr, boolean nacht)
            implements Block {

        /**
         * REIHE is the ingredient slot size, PFEIL the gap holding each small arrow, PFEIL_AB the
         * down arrow's span and KESSEL the doubled cauldron icon size.
         */
        private static final int REIHE = 18, PFEIL = 12, PFEIL_AB = 10, KESSEL = 32;
        /**
         * The cost row starts 18 + 10 + 32 + 4 = 64 pixels below the top; the orb and the night
         * icon fit inside the 77 pixels.
         */
        public static final int HOEHE = 77;

        @Override public int hoehe() { return HOEHE; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int mitte = x + SEITE_B / 2;
            // Zutaten oben, mit Pfeilen dazwischen
            int breite = zutaten.size() * REIHE + (zutaten.size() - 1) * PFEIL;
            int ix = mitte - breite / 2;
            for (int i = 0; i < zutaten.size(); i++) {
                // Each ingredient after the first is preceded by an arrow in its 12-pixel gap.
                if (i > 0) { pfeil(g, ix, y + 1); ix += PFEIL; }
                itemImFeld(k, g, zutaten.get(i), ix, y); ix += REIHE;
            }

            // Down arrow at the page centre, from one pixel below the ingredients, 9 pixels long.
            pfeilRunter(g, mitte, y + REIHE + 1, PFEIL_AB - 1);

            // Top of the cauldron icon, below the ingredients and the arrow span.
            int ky = y + REIHE + PFEIL_AB;
            // The cauldron starts 30 pixels left of centre, so cauldron, arrow and result run from
            // mitte-30 to mitte+34.
            int kx = mitte - KESSEL / 2 - 14;
            // Der Kessel des Spiels als Gegenstand, doppelt groß.
            ItemStack kessel = new ItemStack(FyrMod.FAEKESSEL_ITEM.get());
            g.pose().pushPose();
            g.pose().translate(kx, ky, 0);
            // The 16-pixel item doubled is 32 pixels, the size used for KESSEL and its tooltip.
            g.pose().scale(2F, 2F, 1F);
            g.renderItem(kessel, 0, 0);
            g.pose().popPose();
            k.tooltip(kx, ky, kx + KESSEL, ky + KESSEL, Component.translatable("fyr.buch.verwandlung.kessel"));

            int ex = kx + KESSEL + 14;
            // The arrow starts one pixel right of the cauldron and a quarter of its height down;
            // the result slot is placed one pixel higher at the same height.
            pfeil(g, kx + KESSEL + 1, ky + KESSEL / 4);
            itemImFeld(k, g, ergebnis, ex, ky + KESSEL / 4 - 1);
            g.renderItemDecorations(k.font(), ergebnis, ex + 1, ky + KESSEL / 4 - 1 + 1);

            // Kosten in eigener Zeile darunter, zentriert samt Nacht-Zeichen.
            int fy = ky + KESSEL + 4, fb = fyrBreite(k.font(), fyr) + (nacht ? BEDINGUNG + 6 : 0);
            int fx = mitte - fb / 2;
            int gezeichnet = zeichneFyr(k, g, fx, fy, fyr);
            if (nacht) {
                // The night icon follows the width zeichneFyr returned and sits one pixel higher
                // than the orb.
                int mx = fx + gezeichnet + 6, my = fy - 1;
                g.blit(bedingung("nacht"), mx, my, 0, 0, BEDINGUNG, BEDINGUNG, BEDINGUNG, BEDINGUNG);
                k.tooltip(mx, my, mx + BEDINGUNG, my + BEDINGUNG, gross(Component.translatable("fyr.buch.ritual.nacht")));
            }
        }
    }

    /** Die Textur zu einer Bedingung. */
    static ResourceLocation bedingung(String art) {
        // The texture path is derived through Ritual.Angabezeichen.datei from the condition name.
        return ResourceLocation.fromNamespaceAndPath("fyr",
                "textures/gui/bedingung_" + Ritual.Angabezeichen.datei(art) + ".png");
    }

    /** Der Name mit großem Anfangsbuchstaben. */
    static Component gross(Component name) {
        // Works on the flattened string, so the result is a plain literal without the original's
        // styling; an empty string returns the original component unchanged.
        String s = name.getString();
        if (s.isEmpty()) return name;
        return Component.literal(s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1));
    }

    /** Eine Angabe misst, was sie zeichnet — damit der Kreis sie mittig neben sich reiht. */
    static int zeichenBreite(Font f, Ritual.Angabezeichen z) {
        // Orb notes measure like costs; every other note is a 12-pixel icon plus, for a positive
        // number, a 2-pixel gap and the scaled digits, so 3 with a 5-pixel glyph gives 12 + 2 + 4
        // = 18.
        if (z.bild().equals("fyr") || z.bild().equals("seelen")) return fyrBreite(f, z.zahl());
        int zahl = z.zahl() > 0 ? 2 + (int) Math.ceil(f.width(String.valueOf(z.zahl())) * 0.75F) : 0;
        return BEDINGUNG + zahl;
    }

    /** Ein Angabezeichen zeichnen: Kosten als Kugel, Opfer als Dolch, sonst das
     *  Bedingungsbild mit optionaler Zahl. */
    static void zeichneZeichen(Kontext k, GuiGraphics g, int zx, int zy, Ritual.Angabezeichen z) {
        // Orbs are drawn one pixel lower to centre the 9-pixel orb in the 12-pixel row; "opfer"
        // shows the dagger item at 75 %, i.e. 12 pixels; any other name loads its condition
        // texture.
        switch (z.bild()) {
            case "fyr" -> zeichneFyr(k, g, zx, zy + 1, z.zahl());
            case "seelen" -> zeichneKugel(k, g, zx, zy + 1, z.zahl(), SEELENFARBE, z.name());
            case "opfer" -> {
                g.pose().pushPose();
                g.pose().translate(zx, zy, 0);
                g.pose().scale(0.75F, 0.75F, 1);
                g.renderItem(new ItemStack(FyrMod.OPFERDOLCH.get()), 0, 0);
                g.pose().popPose();
            }
            default -> {
                RenderSystem.enableBlend();
                // Blending is enabled only around the condition image.
                g.blit(bedingung(z.bild()), zx, zy, 0, 0, BEDINGUNG, BEDINGUNG, BEDINGUNG, BEDINGUNG);
                RenderSystem.disableBlend();
                if (z.zahl() > 0) {
                    g.pose().pushPose();
                    // The number sits 2 pixels after the icon and 3 down, matching the width
                    // zeichenBreite measures.
                    g.pose().translate(zx + BEDINGUNG + 2, zy + 3, 0);
                    g.pose().scale(0.75F, 0.75F, 1);
                    g.drawString(k.font(), String.valueOf(z.zahl()), 0, 0, TINTE_DUNKEL, false);
                    g.pose().popPose();
                }
            }
        }
        // Orb notes already registered their tooltip in zeichneKugel; the others get one here
        // spanning their measured width and icon height, with a capitalised name.
        if (!z.bild().equals("fyr") && !z.bild().equals("seelen"))
            k.tooltip(zx, zy, zx + zeichenBreite(k.font(), z), zy + BEDINGUNG, gross(z.name()));
    }

    /** Ein Knopf, der die Ritualrüstung für ein Ritual beim Server anfordert. */
    public record Testknopf(String ritual) implements Block {
        /**
         * Button height; hoehe() adds 3 pixels of space below.
         */
        private static final int HOEHE = 13;

        @Override public int hoehe() { return HOEHE + 3; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int b = SEITE_B;
            // Hovering darkens both the background and the text.
            boolean unter = k.maus(x, y, x + b, y + HOEHE);
            g.fill(x, y, x + b, y + HOEHE, unter ? 0x30000000 : 0x14000000);
            g.fill(x + 1, y, x + b - 1, y + 1, LINIE);
            g.fill(x + 1, y + HOEHE - 1, x + b - 1, y + HOEHE, LINIE);
            g.fill(x, y + 1, x + 1, y + HOEHE - 1, LINIE);
            g.fill(x + b - 1, y + 1, x + b, y + HOEHE - 1, LINIE);
            int tx = x + 4;
            zeichenGestell(g, tx, y + 3, unter ? TINTE_DUNKEL : TINTE);
            Component text = Component.translatable("fyr.ritualruestung.knopf");
            g.pose().pushPose();
            g.pose().translate(tx + 12, y + 3, 0);
            g.pose().scale(0.75F, 0.75F, 1F);
            g.drawString(k.font(), text, 0, 0, unter ? TINTE_DUNKEL : LEISE, false);
            g.pose().popPose();
            // The click sends the ritual's name to the server in a RitualruestungPaket and shows a
            // confirmation above the hotbar, since displayClientMessage is called with true.
            k.klick(x, y, x + b, y + HOEHE, () -> {
                PacketDistributor.sendToServer(new RitualruestungPaket(ritual));
                Minecraft.getInstance().player.displayClientMessage(
                        Component.translatable("fyr.ritualruestung.gestellt"), true);
            });
        }

        /** Ein kleines Gestell-Symbol aus vier Rechtecken. */
        private static void zeichenGestell(GuiGraphics g, int x, int y, int farbe) {
            // Ink colours have no alpha byte, so full alpha is OR-ed in before they are used with
            // fill.
            int t = 0xFF000000 | farbe;
            g.fill(x, y, x + 7, y + 1, t);
            g.fill(x + 1, y + 1, x + 6, y + 2, t);
            g.fill(x + 3, y + 2, x + 4, y + 6, t);
            g.fill(x + 1, y + 6, x + 6, y + 7, t);
        }
    }

    /** Eine Karte im Inhalt: Symbol, Titel und die Seite, auf der er steht.
     *  Ein Klick führt die Aktion aus. */
    public record Karte(ItemStack symbol, Component titel,
                        IntSupplier seite, Runnable aktion, boolean ungelesen) {}


    /** Eine Reihe mit Karten; gezeichnet wird die linke. */
    public record Kartenreihe(Karte links, @Nullable Karte rechts) implements Block {
        /**
         * KH is the card height, LUECKE the gap below it, SYMBOL the text start after the icon and
         * TITEL_B the wrap width in unscaled font pixels.
         */
        static final int KH = 22, LUECKE = 3, SYMBOL = 20, ZAHL = 16,
                TITEL_B = 138;

        /**
         * Card height plus the gap to the next row.
         */
        @Override public int hoehe() { return KH + LUECKE; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            // Only the left card is drawn and registered; rechts plays no part in this block's
            // height or drawing.
            karte(k, g, links, x, y);
        }

        private static void karte(Kontext k, GuiGraphics g, Karte karte, int x, int y) {
            int b = SEITE_B;
            // Hover darkens the card background and its title.
            boolean unter = k.maus(x, y, x + b, y + KH);
            g.fill(x, y, x + b, y + KH, unter ? 0x28000000 : 0x10000000);
            g.fill(x + 1, y, x + b - 1, y + 1, LINIE);
            g.fill(x + 1, y + KH - 1, x + b - 1, y + KH, LINIE);
            g.fill(x, y + 1, x + 1, y + KH - 1, LINIE);
            g.fill(x + b - 1, y + 1, x + b, y + KH - 1, LINIE);

            if (!karte.symbol().isEmpty()) g.renderItem(karte.symbol(), x + 3, y + 3);
            // Höchstens zwei Zeilen Titel.
            List<FormattedCharSequence> zeilen =
                    k.font().split(karte.titel(), TITEL_B);
            // At most two lines of the wrapped title are drawn and centred at an 8-pixel pitch;
            // two lines start at y + (22-16)/2 + 1 = y + 4.
            int n = Math.min(2, zeilen.size());
            int ty = y + (KH - n * 8) / 2 + 1;
            for (int i = 0; i < n; i++) {
                g.pose().pushPose();
                g.pose().translate(x + SYMBOL, ty + i * 8, 0);
                g.pose().scale(0.75F, 0.75F, 1);
                g.drawString(k.font(), zeilen.get(i), 0, 0, unter ? TINTE_DUNKEL : TINTE, false);
                g.pose().popPose();
            }

            // The page number is fetched on every draw, so it follows layout changes; zero or less
            // hides it.
            int nr = karte.seite().getAsInt();
            if (nr > 0) {
                // Rechtsbündig, damit Seitenzahlen untereinander stehen.
                String nummer = String.valueOf(nr);
                // Scaled width for right-aligning the number 4 pixels from the card edge.
                int nb = (int)(k.font().width(nummer) * 0.75F);
                g.pose().pushPose();
                g.pose().translate(x + b - 4 - nb, y + (KH - 6) / 2.0F, 0);
                g.pose().scale(0.75F, 0.75F, 1);
                g.drawString(k.font(), nummer, 0, 0, LEISE, false);
                g.pose().popPose();
            }
            // Marke oben rechts für ungelesene Karten.
            if (karte.ungelesen()) {
                // A 4x4 marker with a dark border in the card's top-right corner.
                int rx = x + b - 7, ry = y + 3;
                g.fill(rx, ry, rx + 4, ry + 4, MARKE_RAND);
                g.fill(rx + 1, ry + 1, rx + 3, ry + 3, MARKE);
            }
            // The whole card is one click area.
            k.klick(x, y, x + b, y + KH, karte.aktion());
        }
    }

    /** Die aktuelle Mondphase als Zeichen mit ihrem Namen. */
    public record Mondphase() implements Block {

        @Override public int hoehe() { return 24; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            Level level = k.level();
            // Without a world, phase 0 is shown.
            int phase = level == null ? 0 : level.getMoonPhase(); // 0 voll … 4 neu
            // The moon is a circle of radius 8 centred at (x+9, y+10).
            int cx = x + 9, cy = y + 10, r = 8;

            int tinte = 0xFF3B2A1E;
            for (int dy = -r; dy <= r; dy++) {
                // Half-width of the circle on this row; each row draws only its two outline pixels
                // plus the shading.
                int halb = (int) Math.round(Math.sqrt(r * r - dy * dy));
                int links = cx - halb, rechts = cx + halb;
                // Umriss des Mondes
                g.fill(links, cy + dy, links + 1, cy + dy + 1, tinte);
                g.fill(rechts, cy + dy, rechts + 1, cy + dy + 1, tinte);
                // Schatten je nach Phase von rechts oder von links.
                double f = phase <= 4 ? phase / 4.0 : (8 - phase) / 4.0;
                // Phase 2 on the middle row: halb 8, shadow round(16 * 0.5) = 8 pixels, from
                // rechts-8 to rechts.
                int schatten = (int) Math.round(halb * 2 * f);
                if (schatten > 0) {
                    if (phase <= 4) g.fill(rechts - schatten, cy + dy, rechts, cy + dy + 1, 0x993B2A1E);
                    else g.fill(links + 1, cy + dy, links + 1 + schatten, cy + dy + 1, 0x993B2A1E);
                }
            }
            g.pose().pushPose();
            g.pose().translate(x + 24, y + 6, 0);
            g.pose().scale(0.75F, 0.75F, 1);
            // The label key ends in the phase number.
            g.drawString(k.font(), Component.translatable("buch.fyr.mond." + phase),
                    0, 0, TINTE, false);
            g.pose().popPose();
        }
    }

    /** Das aktuelle Wetter: Regenwolke oder Sonne, mit Beschriftung. */
    public record Wetter() implements Block {
        @Override public int hoehe() { return 24; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            Level level = k.level();
            // Without a world the sun is shown.
            boolean regen = level != null && level.isRaining();
            int ink = 0xFF3B2A1E;
            if (regen) {
                // Eine Wolkenbank und darunter versetzte Regenstriche.
                g.fill(x + 3, y + 5, x + 15, y + 6, ink);
                g.fill(x + 2, y + 6, x + 16, y + 9, 0x993B2A1E);
                g.fill(x + 1, y + 9, x + 17, y + 10, ink);
                // Four streaks 4 pixels apart, every second one 2 pixels lower.
                for (int i = 0; i < 4; i++)
                    g.fill(x + 3 + i * 4, y + 12 + (i % 2) * 2, x + 3 + i * 4 + 1, y + 12 + (i % 2) * 2 + 3, ink);
            } else {
                // Die Sonne als Kreis mit vier Strahlen.
                int cx = x + 9, cy = y + 10;
                for (int dy = -4; dy <= 4; dy++) {
                    // Filled sun disc of radius 4; the four 2-pixel rays sit 6 to 8 pixels from
                    // its centre.
                    int halb = (int) Math.round(Math.sqrt(16 - dy * dy));
                    g.fill(cx - halb, cy + dy, cx + halb + 1, cy + dy + 1, 0x993B2A1E);
                }
                g.fill(cx, cy - 8, cx + 1, cy - 6, ink); g.fill(cx, cy + 6, cx + 1, cy + 8, ink);
                g.fill(cx - 8, cy, cx - 6, cy + 1, ink); g.fill(cx + 6, cy, cx + 8, cy + 1, ink);
            }
            g.pose().pushPose();
            g.pose().translate(x + 24, y + 6, 0);
            g.pose().scale(0.75F, 0.75F, 1);
            g.drawString(k.font(), Component.translatable(regen
                    ? "buch.fyr.wetter.regen" : "buch.fyr.wetter.trocken"), 0, 0, TINTE, false);
            g.pose().popPose();
        }
    }

    /** Eine Zeile im Inhaltsverzeichnis: Symbol, Name über die Breite der Seite
     *  und rechts die Seitenzahl mit Punktlinie — klickbar. */
    public record Eintragzeile(ItemStack symbol,
                               Component titel,
                               IntSupplier seite, Runnable aktion,
                               boolean blass, boolean ungelesen,
                               List<FormattedCharSequence> zeilen) implements Block {
        /**
         * ZEILE is the full-size line pitch; RECHTS is space kept free for the page number.
         */
        private static final int ZEILE = 10, RECHTS = 30;

        public Eintragzeile(Font font, ItemStack symbol,
                            Component titel,
                            IntSupplier seite, Runnable aktion,
                            boolean blass, boolean ungelesen) {
            // Wraps the title into the page width minus the symbol column (15 pixels, if any) and
            // the 30-pixel number column; with a symbol that is 103 pixels.
            this(symbol, titel, seite, aktion, blass, ungelesen,
                    font.split(titel, SEITE_B - (symbol.isEmpty() ? 0 : 15) - RECHTS));
        }

        /**
         * 14 pixels for one line, 10 more for each further line.
         */
        @Override public int hoehe() { return 14 + Math.max(0, zeilen.size() - 1) * ZEILE; }
        @Override public void zeichne(Kontext k, GuiGraphics g, int x, int y) {
            int unten = y + hoehe() - 1;
            // The hover and click area reaches 2 pixels past the page on each side and one pixel
            // above the block.
            boolean unter = k.maus(x - 2, y - 1, x + SEITE_B + 2, unten);
            if (unter) g.fill(x - 2, y - 1, x + SEITE_B + 2, unten, HOF);
            int tx = x;
            if (!symbol.isEmpty()) {
                // 12 Px: das Symbol in 75 % Größe.
                g.pose().pushPose();
                g.pose().translate(x, y - 1, 0);
                g.pose().scale(0.75F, 0.75F, 1);
                g.renderItem(symbol, 0, 0);
                g.pose().popPose();
                // Blasse Einträge: eine Papierschicht über dem Symbol.
                if (blass) {
                    g.pose().pushPose();
                    // Depth 250 puts the paper wash in front of the item just rendered.
                    g.pose().translate(0, 0, 250);
                    g.fill(x, y - 1, x + 12, y - 1 + 12, PAPIERWASCHUNG);
                    g.pose().popPose();
                }
                k.tooltip(x, y - 1, x + 12, y - 1 + 12, symbol);
                tx += 12 + 3; // Symbolbreite und drei Px Abstand
            }
            int zy = y + 2;
            int ende = tx;
            for (int i = 0; i < zeilen.size(); i++) {
                g.drawString(k.font(), zeilen.get(i), tx, zy, unter ? TINTE_DUNKEL : TINTE, false);
                // ende tracks where the last line ends, so the marker and the dot leader continue
                // from there.
                ende = tx + k.font().width(zeilen.get(i));
                if (i < zeilen.size() - 1) zy += ZEILE;
            }
            // ly is based on the last line's position, so marker, number and dots align with the
            // last title line.
            int ly = zy - 2;

            // Marke hinter dem Namen für ungelesene Einträge.
            if (ungelesen) {
                g.fill(ende + 4, ly + 4, ende + 8, ly + 8, MARKE_RAND);
                g.fill(ende + 5, ly + 5, ende + 7, ly + 7, MARKE);
                // The dot leader starts after the marker rather than on top of it.
                ende += 8;
            }
            int nr = seite.getAsInt();
            if (nr > 0) {
                String nummer = String.valueOf(nr);
                // The page number is right-aligned flush with the page edge at full font size.
                int nx = x + SEITE_B - k.font().width(nummer);
                g.drawString(k.font(), nummer, nx, ly + 2, unter ? TINTE : LEISE, false);
                // Die Punktlinie beginnt hinter Name und Marke.
                for (int px = ende + 8; px < nx - 6; px += 4) g.fill(px, ly + 9, px + 1, ly + 10, LINIE);
            }
            // The click area matches the hover area computed above.
            k.klick(x - 2, y - 1, x + SEITE_B + 2, unten, aktion);
        }
    }
}
