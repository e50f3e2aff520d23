package com.norvifen.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.IntConsumer;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/** Ein Radmenü. Es pausiert das Spiel nicht, wählt mit der Benutzen-Taste
 *  und schliesst sich, sobald diese wieder losgelassen wird.
 *  Jedes Feld kann ein Bild tragen, unter dem der Kurzname klein steht. */
public class RadMenue extends Screen {

    /** Ein Feld des Rades: Kurzname, langer Name, Farbe, ob es wählbar ist,
     *  und optional ein Bild, unter dem der Kurzname verkleinert steht. */
    public record Feld(Component kurz, Component lang, int farbe, boolean waehlbar,
                       @Nullable ResourceLocation bild) {
        public Feld(Component kurz, Component lang, int farbe, boolean waehlbar) {
            this(kurz, lang, farbe, waehlbar, null);
        }
    }

    /**
     * Radii in pixels when fully open; render scales both by the opening animation. TEXT_ABSTAND
     * is their midpoint, (30 + 82) / 2 = 56, so labels sit mid-ring.
     */
    private static final int AUSSEN = 82;
    private static final int INNEN = 30;
    private static final int TEXT_ABSTAND = 56;

    private final List<Feld> felder;
    private final IntConsumer wahl;
    /**
     * Index under the mouse as of the last render, or -1. Only render sets it, so a choice uses
     * the last drawn frame.
     */
    private int gewaehlt = -1;
    private boolean tasteWarUnten = false;
    private int offenSeit = 0;
    /** Zeitpunkt des Öffnens in Millisekunden. Die Aufzieh-Animation läuft über
     *  die Millisekunden-Uhr statt über Ticks und bleibt so zwischen den Ticks
     *  weich. */
    private final long geoeffnet = Util.getMillis();

    /**
     * The list is kept as given. The index of a field in it is the value handed to wahl.
     */
    public RadMenue(Component titel, List<Feld> felder, IntConsumer wahl) {
        super(titel);
        this.felder = felder;
        this.wahl = wahl;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Returns the field index under the mouse, or -1 inside the inner hole or when there are no
     * fields.
     */
    private int feldUnterMaus(double mx, double my) {
        double dx = mx - width / 2.0;
        double dy = my - height / 2.0;
        if (dx * dx + dy * dy < INNEN * INNEN || felder.isEmpty()) {
            return -1;
        }
        // atan2(dx, -dy) measures clockwise from straight up, because screen y grows downward, so
        // 0 degrees is the top.
        double winkel = Math.toDegrees(Math.atan2(dx, -dy));
        if (winkel < 0) {
            winkel += 360;
        }
        double breite = 360.0 / felder.size();
        // Shifting by half a width centres field i on i * breite. With 4 fields (breite 90), 350
        // degrees gives (395 % 360) / 90 = 0 and straight right (90) gives 135 / 90 = 1.
        return (int) (((winkel + breite / 2) % 360) / breite);
    }

    /** Ist die Benutzen-Taste (Maus oder Tastatur) noch gedrückt? */
    private boolean tasteUnten() {
        // Reads the raw state for whichever input the use binding currently has, mouse button or
        // key.
        long fenster = Minecraft.getInstance().getWindow().getWindow();
        InputConstants.Key k = Minecraft.getInstance().options.keyUse.getKey();
        if (k.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(fenster, k.getValue()) == GLFW.GLFW_PRESS;
        }
        return GLFW.glfwGetKey(fenster, k.getValue()) == GLFW.GLFW_PRESS;
    }

    @Override
    public void tick() {
        offenSeit++;
        // Solange die Taste gedrückt ist, bleibt das Rad offen. Nach dem
        // Loslassen, oder wurde sie nie gehalten nach 4 Ticks, wird gewählt.
        if (tasteUnten()) {
            tasteWarUnten = true;
        } else if (tasteWarUnten || offenSeit > 4) {
            waehleUndSchliesse();
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float teil) {
        // With no fields nothing is drawn and gewaehlt stays -1.
        if (felder.isEmpty()) {
            return;
        }
        gewaehlt = feldUnterMaus(mx, my);
        // Aufziehen über smoothstep, aus der Millisekunden-Uhr, also
        // weich über den Framebruchteil und nicht in 50-ms-Sprüngen.
        float f = Math.min(1f, (Util.getMillis() - geoeffnet) / 120f);
        // Smoothstep over 120 ms: f rises from 0 to 1 with zero slope at both ends, and 60 ms
        // gives f = 0.5.
        f = f * f * (3f - 2f * f);
        int mitteX = width / 2;
        int mitteY = height / 2;
        // Background dim, alpha from 0 up to 85 in the top byte.
        g.fill(0, 0, width, height, ((int) (f * 85) << 24) | 0x100C08);

        final double schritt = 360.0 / felder.size();
        final int aussen = (int) (AUSSEN * f);
        final int innen = (int) (INNEN * f);
        // Ringstücke; das gewählte ragt weiter hinaus und bekommt einen farbigen Rand
        for (int i = 0; i < felder.size(); i++) {
            Feld feld = felder.get(i);
            // Unselectable fields never highlight, even under the mouse.
            boolean sel = i == gewaehlt && feld.waehlbar();
            // Trimming 0.8 degrees off each side leaves a 1.6 degree gap between neighbours. The
            // centre i * schritt matches feldUnterMaus.
            double w0 = i * schritt - schritt / 2 + 0.8;
            double w1 = i * schritt + schritt / 2 - 0.8;
            int farbe = !feld.waehlbar() ? 0x70140F0A
                    : sel ? 0xE8443626 : 0xC0231B14;
            stueck(g, mitteX, mitteY, innen, sel ? aussen + 4 : aussen, w0, w1, farbe);
            if (sel) {
                // Opaque rim from aussen to aussen + 4 over the enlarged piece. 0xFF forces full
                // alpha whatever the top byte of feld.farbe holds.
                stueck(g, mitteX, mitteY, aussen, aussen + 4, w0, w1, 0xFF000000 | feld.farbe());
            }
        }
        // Die Ringstücke zeichnen, bevor die Schrift darüber kommt.
        g.flush();
        // Schrift und Beschreibung erst gegen Ende des Aufziehens zeigen.
        if (f < 0.55f) {
            return;
        }

        // Labels use the same clockwise-from-top angle as the pieces: sin gives x, minus cos gives
        // y.
        for (int i = 0; i < felder.size(); i++) {
            Feld feld = felder.get(i);
            boolean sel = i == gewaehlt && feld.waehlbar();
            double rad = Math.toRadians(i * schritt);
            int cx = mitteX + (int) (Math.sin(rad) * TEXT_ABSTAND);
            int cy = mitteY - (int) (Math.cos(rad) * TEXT_ABSTAND);
            int farbe = !feld.waehlbar() ? 0x6A5F50 : sel ? 0xFFF4E2 : 0xA89A80;
            if (feld.bild() == null) {
                int breite = this.font.width(feld.kurz());
                g.drawString(this.font, feld.kurz(), cx - breite / 2, cy - 4, farbe, sel);
            } else {
                zeichneMitBild(g, feld, cx, cy, farbe, sel);
            }
        }

        // langer Name der Wahl unter dem Rad
        if (gewaehlt >= 0 && felder.get(gewaehlt).waehlbar()) {
            Component a = felder.get(gewaehlt).lang();
            int breite = this.font.width(a);
            // Uses the unscaled AUSSEN. This is only reached once f is at least 0.55.
            g.drawString(this.font, a, mitteX - breite / 2, mitteY + AUSSEN + 16, 0xF2E9D5, true);
        }
        RenderSystem.disableBlend();
    }

    /** Ein Feld mit Bild: Quadrat, darunter der Kurzname, verkleinert. */
    private void zeichneMitBild(GuiGraphics g, Feld feld, int cx, int cy, int farbe, boolean sel) {
        int groesse = sel ? 20 : 16;
        int y0 = cy - groesse / 2 - 4;
        if (sel) {
            // A 2 px frame behind the selected image. Alpha 0x33 replaces any alpha byte in
            // feld.farbe.
            g.fill(cx - groesse / 2 - 2, y0 - 2, cx + groesse / 2 + 2, y0 + groesse + 2,
                    0x33000000 | (feld.farbe() & 0xFFFFFF));
        }
        RenderSystem.enableBlend();
        if (feld.waehlbar()) {
            g.blit(feld.bild(), cx - groesse / 2, y0, 0, 0, groesse, groesse, groesse, groesse);
        } else {
            // A dim, translucent tint marks unselectable images. It must be reset to white so
            // later draws are not tinted.
            g.setColor(0.45F, 0.42F, 0.38F, 0.55F);
            g.blit(feld.bild(), cx - groesse / 2, y0, 0, 0, groesse, groesse, groesse, groesse);
            g.setColor(1F, 1F, 1F, 1F);
        }
        g.pose().pushPose();
        g.pose().translate(cx, y0 + groesse + 3, 0);
        // Width is measured unscaled, so -breite / 2 still centres the text after halving.
        g.pose().scale(0.5F, 0.5F, 1F);
        int breite = this.font.width(feld.kurz());
        g.drawString(this.font, feld.kurz(), -breite / 2, 0, farbe, false);
        g.pose().popPose();
    }

    /** Ein Ringstück zwischen innen und aussen von w0 bis w1 Grad, aus Quads
     *  von höchstens etwa 3 Grad Breite. */
    private void stueck(GuiGraphics g, int mx, int my, int innen, int aussen, double w0, double w1, int farbe) {
        // At the start of opening both radii are 0, so nothing is drawn.
        if (aussen <= innen) {
            return;
        }
        // The unsigned shift keeps alpha in 0..255 when the high bit makes farbe negative.
        float a = (farbe >>> 24) / 255f;
        float r = ((farbe >> 16) & 0xFF) / 255f;
        float gg = ((farbe >> 8) & 0xFF) / 255f;
        float b = (farbe & 0xFF) / 255f;
        // At least 3 quads per piece. With 4 fields a piece spans 88.4 degrees and gets ceil(88.4
        // / 3) = 30 quads.
        int schritte = Math.max(3, (int) Math.ceil((w1 - w0) / 3.0));
        double dw = Math.toRadians(w1 - w0) / schritte;
        double w0r = Math.toRadians(w0);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = g.bufferSource().getBuffer(RenderType.gui());
        for (int i = 0; i < schritte; i++) {
            double wa = w0r + dw * i;
            double wb = w0r + dw * (i + 1);
            float s0 = (float) Math.sin(wa);
            float c0 = (float) Math.cos(wa);
            float s1 = (float) Math.sin(wb);
            float c1 = (float) Math.cos(wb);
            // Inner start, inner end, outer end, outer start: one quad per step.
            vc.addVertex(m, mx + s0 * innen, my - c0 * innen, 0).setColor(r, gg, b, a);
            vc.addVertex(m, mx + s1 * innen, my - c1 * innen, 0).setColor(r, gg, b, a);
            vc.addVertex(m, mx + s1 * aussen, my - c1 * aussen, 0).setColor(r, gg, b, a);
            vc.addVertex(m, mx + s0 * aussen, my - c0 * aussen, 0).setColor(r, gg, b, a);
        }
        // flush passiert einmal in render(), nach ALLEN Scheiben
    }

    /**
     * wahl is only called for a selectable index. The screen closes either way.
     */
    public void waehleUndSchliesse() {
        if (gewaehlt >= 0 && felder.get(gewaehlt).waehlbar()) {
            wahl.accept(gewaehlt);
        }
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int taste) {
        // Release only chooses if the use input was seen held; otherwise the default handling
        // applies.
        if (tasteWarUnten) {
            waehleUndSchliesse();
            return true;
        }
        return super.mouseReleased(mx, my, taste);
    }

    @Override
    public boolean keyPressed(int taste, int scan, int mod) {
        // Escape closes without calling wahl.
        if (taste == GLFW.GLFW_KEY_ESCAPE) {
            Minecraft.getInstance().setScreen(null);
            return true;
        }
        return super.keyPressed(taste, scan, mod);
    }
}
