package com.norvifen.client;

import com.norvifen.FyrMod;
import com.norvifen.nekromantie.PhylakteriumBlock;
import com.norvifen.nekromantie.PhylakteriumBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/// Laesst das Buch ueber seinem Aufstellplatz schweben.
///
/// Gerendert wird das Buch als Item.
///
/// Nur zeichnen, wenn der Block es sagt, und sicher beenden - `popPose` immer.
public class PhylakteriumRenderer implements BlockEntityRenderer<PhylakteriumBlockEntity>
{
    /// Hoehe, in der das Buch schwebt.
    private static final double SCHWEBT = 1.7;
    /**
     * The bob is 0.055 blocks high with a period of about 157 ticks (2π/0.04). A full turn takes
     * 600 ticks (360/0.6).
     */
    private static final float HUB = 0.055f, TAKT = 0.04f, DREHUNG = 0.6f;

    @Override
    public AABB getRenderBoundingBox(final PhylakteriumBlockEntity stein)
    {
        // Reaches from the block floor to 2.5 blocks up, which covers the book at 1.7 plus its
        // bob.
        final var box = new AABB(stein.getBlockPos());
        // Das Buch schwebt ueber dem Block; die Box reicht deshalb nach oben.
        return box.expandTowards(0, 1.5, 0);
    }

    @Override
    public void render(final PhylakteriumBlockEntity stein, final float teilTick,
                       final PoseStack posen, final MultiBufferSource puffer,
                       final int licht, final int overlay)
    {
        // Returning here, before pushPose, is the one exit that needs no popPose.
        if(!stein.getBlockState().getValue(PhylakteriumBlock.TRAEGT))
            return;

        // Adding the partial tick keeps the bob and the turn smooth between ticks.
        final float zeit = stein.alter() + teilTick;
        posen.pushPose();
        posen.translate(0.5, SCHWEBT + Mth.sin(zeit * TAKT) * HUB, 0.5);
        // Langsam drehen.
        posen.mulPose(Axis.YP.rotationDegrees(zeit * DREHUNG));
        posen.scale(0.75f, 0.75f, 0.75f);

        final var buch = new ItemStack(FyrMod.BUCH_NEKROMANTIE.get());
        // Drawn at full brightness, so the light value passed in is not used.
        Minecraft.getInstance().getItemRenderer().renderStatic(buch,
            ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
            posen, puffer, stein.getLevel(), 0);

        posen.popPose();
    }
}
