package com.norvifen.client;

import com.norvifen.block.BriefkastenBlock;
import com.norvifen.block.entity.BriefkastenBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Zeigt den ersten nicht leeren Gegenstand der ersten neun Fächer des
 * Briefkastens klein an dessen Vorderseite, damit man sieht, ob Post da ist.
 */
public class BriefkastenRenderer implements BlockEntityRenderer<BriefkastenBlockEntity> {

    /** Klein gehalten. */
    private static final float GROESSE = 0.3f;

    @Override
    public void render(BriefkastenBlockEntity staender, float partialTick, PoseStack haltung,
                       MultiBufferSource puffer, int licht, int uebersteuerung) {
        ItemStack post = ItemStack.EMPTY;
        // Only slots 0 to 8 are searched, and the first non-empty stack wins.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = staender.getItem(i);
            if (!stack.isEmpty()) { post = stack; break; }
        }
        if (post.isEmpty()) return;

        // Nach der Blickrichtung des Kastens ausrichten.
        Direction facing = staender.getBlockState().getValue(BriefkastenBlock.FACING);
        haltung.pushPose();
        haltung.translate(0.5, 0.25, 0.5);
        // Negated, so that the item turns to face the way the box's FACING points.
        haltung.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        // An die Vorderseite, ein wenig erhoben.
        haltung.translate(0.0, 0.15f, 0.4125);
        // Leicht nach hinten geneigt.
        haltung.mulPose(Axis.XP.rotationDegrees(-14f));
        haltung.scale(GROESSE, GROESSE, GROESSE);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                post, ItemDisplayContext.FIXED, licht, OverlayTexture.NO_OVERLAY,
                haltung, puffer, staender.getLevel(), 0);
        haltung.popPose();
    }

    @Override
    public int getViewDistance() {
        // Drawn up to 32 blocks away.
        return 32;
    }
}
