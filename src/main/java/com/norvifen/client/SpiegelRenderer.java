package com.norvifen.client;

import com.norvifen.daemonologie.SpiegelBlock;
import com.norvifen.daemonologie.SpiegelBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Schreibt Besitzer und Raumnummer als Schild an die untere Hälfte
 *  eines Spiegels, sofern er einen Besitzer hat. */
public class SpiegelRenderer implements BlockEntityRenderer<SpiegelBlockEntity> {

    /** Helles Grau mit kühlem Stich. */
    private static final int TINTE = 0xFFC9BFD8;
    /**
     * 0.0125 is 1/80, so 80 font units span one block.
     */
    private static final float MASS = 0.0125F;

    @Override
    public void render(SpiegelBlockEntity spiegel, float teilTick, PoseStack pose,
                       MultiBufferSource puffer, int licht, int ueberlagerung) {
        BlockState zustand = spiegel.getBlockState();
        // Checking the block first keeps getValue from being asked for properties a foreign block
        // state lacks.
        if (!(zustand.getBlock() instanceof SpiegelBlock)
                || zustand.getValue(SpiegelBlock.HAELFTE) != DoubleBlockHalf.LOWER
                || spiegel.besitzer().isEmpty()) {
            return;
        }
        Direction blick = zustand.getValue(SpiegelBlock.FACING);
        // RAUM counts from zero, so the plate shows one more.
        int raum = zustand.getValue(SpiegelBlock.RAUM) + 1;
        Component text = Component.translatable("fyr.spiegel.schild", spiegel.besitzer(), raum);
        Font font = Minecraft.getInstance().font;

        pose.pushPose();
        // Knapp vor der Scheibe, dicht über dem Boden.
        pose.translate(0.5 - blick.getStepX() * 0.24, 0.22, 0.5 - blick.getStepZ() * 0.24);
        pose.mulPose(Axis.YP.rotationDegrees(-blick.toYRot()));
        // Schrift auf Blockmaß verkleinern und so spiegeln, dass sie lesbar steht.
        pose.scale(-MASS, -MASS, MASS);
        float breite = font.width(text);
        // Centred horizontally. The -4 lifts the line by about half its height.
        font.drawInBatch(text, -breite / 2.0F, -4.0F, TINTE, false,
                pose.last().pose(), puffer, Font.DisplayMode.NORMAL, 0, licht);
        pose.popPose();
    }
}
