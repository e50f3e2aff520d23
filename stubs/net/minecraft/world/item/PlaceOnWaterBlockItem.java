// Plain stand-in for Minecraft's PlaceOnWaterBlockItem, which can't be had here: only what Fyr uses.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class PlaceOnWaterBlockItem extends BlockItem {
    public PlaceOnWaterBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /** A use into the air finds the source fluid the player looks at and places the block on top of it. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() == HitResult.Type.MISS) return InteractionResultHolder.pass(player.getItemInHand(hand));
        UseOnContext above = new UseOnContext(player, hand, hit.withPosition(hit.getBlockPos().above()));
        return new InteractionResultHolder<>(super.useOn(above), player.getItemInHand(hand));
    }
}
