package com.norvifen.client;

import com.norvifen.block.TrockengestellBlock;
import com.norvifen.block.entity.TrockengestellBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Zeichnet den Inhalt des Trockengestells: bis zu drei Items nebeneinander,
 * je zweimal gekreuzt gezeichnet.
 */
public class TrockengestellRenderer implements BlockEntityRenderer<TrockengestellBlockEntity> {

    /**
     * Horizontal slot centres across the block, from 0 to 1. Content index i goes to slot i, so at
     * most three items are drawn.
     */
    private static final float[] POSITIONEN = {0.2f, 0.5f, 0.8f};
    /** Drehung um die Hochachse, je Platz. */
    private static final float[] DREHUNG = {-9f, 4f, -6f};
    /** Skalierung der Items. */
    private static final float GROESSE = 0.45f;
    /** Höhe der Items über dem Blockboden. */
    private static final float HOEHE = 0.46875003f;
    /** Lage der Items in Blickrichtung, vom Blockursprung aus. */
    private static final float VORN = 0.5375f;

    /**
     * Empty-row share per Item, computed on first render and never removed here. The key is the
     * item alone, which is enough because the flip direction also depends only on the item.
     */
    private static final Map<Item, Float> LUFT = new HashMap<>();

    private static Set<Item> aufrecht;

    @Override
    public void render(TrockengestellBlockEntity be, float tick, PoseStack posen,
                       MultiBufferSource puffer, int licht, int ueberlagerung) {
        Direction d = be.getBlockState().getValue(TrockengestellBlock.FACING);
        ItemStack[] inhalt = be.getInhalt();

        posen.pushPose();
        // Move to the block centre first, so the facing rotation turns the contents in place
        // instead of swinging them out of the block.
        posen.translate(0.5, 0, 0.5);
        posen.mulPose(Axis.YP.rotationDegrees(-drehung(d)));

        for (int i = 0; i < Math.min(inhalt.length, POSITIONEN.length); i++) {
            if (inhalt[i].isEmpty()) continue;
            posen.pushPose();
            // Nicht aufrecht hängende Items werden kopfüber gedreht.
            boolean liegt = !istAufrecht(inhalt[i]);
            // Offsets are taken from the centre, hence the -0.5. The lift is scaled like the item:
            // with 4 empty rows out of 16 it is 0.25 * 0.45 = 0.1125 blocks.
            posen.translate(POSITIONEN[i] - 0.5, HOEHE + luft(inhalt[i], liegt) * GROESSE, VORN - 0.5);
            posen.mulPose(Axis.YP.rotationDegrees(DREHUNG[i]));
            // The flip comes before the scale, so the upside-down item still lands on the same
            // slot.
            if (liegt) posen.mulPose(Axis.ZP.rotationDegrees(180f));
            posen.scale(GROESSE, GROESSE, GROESSE);
            zeichne(inhalt[i], posen, puffer, licht, be, i);
            // Ein zweites Mal um 90° gedreht, damit das Item auch von der Seite sichtbar ist.
            posen.mulPose(Axis.YP.rotationDegrees(90f));
            zeichne(inhalt[i], posen, puffer, licht, be, i);
            posen.popPose();
        }
        posen.popPose();
    }

    private static void zeichne(ItemStack s, PoseStack posen, MultiBufferSource puffer,
                                int licht, TrockengestellBlockEntity be, int seed) {
        Minecraft.getInstance().getItemRenderer().renderStatic(s, ItemDisplayContext.NONE,
                licht, OverlayTexture.NO_OVERLAY, posen, puffer, be.getLevel(), seed);
    }

    private static boolean istAufrecht(ItemStack stack) {
        return TrockengestellBlockEntity.haengtAufrecht(stack.getItem());
    }

    /**
     * Anteil der leeren Zeilen der Item-Textur bis zur ersten sichtbaren Zeile,
     * je Item zwischengespeichert.
     */
    private static float luft(ItemStack stack, boolean liegt) {
        return LUFT.computeIfAbsent(stack.getItem(), i -> {
            TextureAtlasSprite s = Minecraft.getInstance().getItemRenderer()
                    .getModel(stack, null, null, 0).getParticleIcon();
            int w = s.contents().width();
            int h = s.contents().height();
            // A texture with no size gives no lift.
            if (w <= 0 || h <= 0) return 0f;
            for (int y = 0; y < h; y++) {
                // Kopfüber wird von der unteren Kante aus gezählt.
                int zeile = liegt ? h - 1 - y : y;
                for (int x = 0; x < w; x++) {
                    // Only frame 0 is checked. The alpha is the top byte, and pixels with alpha 10
                    // or less count as empty.
                    if (((s.getPixelRGBA(0, x, zeile) >> 24) & 0xFF) > 10) {
                        // Example: first visible row 3 of 16 gives 0.1875.
                        return (float) y / h;
                    }
                }
            }
            // A fully transparent texture also gives no lift.
            return 0f;
        });
    }

    /** Drehung des Blocks je Blickrichtung, in Grad. */
    private static float drehung(Direction d) {
        // NORTH and both vertical directions leave the contents unrotated.
        return switch (d) {
            case SOUTH -> 180f;
            case EAST -> 90f;
            case WEST -> 270f;
            default -> 0f;
        };
    }

    @Override
    public int getViewDistance() {
        return 24;
    }
}
