/*
 * Turns a click on the top face of a block into a ritual block placed directly above it. Regular
 * chalk places a ritual sign with one of 16 random forms; the golden variant places a ritual mark
 * with one of 4. Placing requires a server player whose ATT_RITUALE data is set. The target space
 * must be replaceable, and the chosen state must be able to survive there. Each successful
 * placement costs one point of durability.
 */
package com.norvifen.item;

import com.norvifen.FyrMod;
import com.norvifen.block.RitualmalBlock;
import com.norvifen.block.RitualzeichenBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Kreide, die ein Ritualzeichen in zufälliger Form auf die Oberseite eines Blocks setzt; die
 * goldene Kreide setzt stattdessen ein Ritualmal. Jede Benutzung kostet Haltbarkeit.
 */
public class RitualkreideItem extends Item {

    /**
     * Set once in the constructor; it picks which block, form range and sound pitch useOn uses.
     */
    private final boolean goldene;

    public RitualkreideItem(boolean goldene, Properties props) {
        super(props);
        this.goldene = goldene;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // This also covers a missing player. On the client this returns SUCCESS so the swing
        // animation plays; on the server it returns CONSUME without placing anything.
        if (!(ctx.getPlayer() instanceof ServerPlayer p)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!p.getData(FyrMod.ATT_RITUALE)) {
            p.displayClientMessage(Component.translatable("fyr.ritual.kein_wissen"), true);
            return InteractionResult.FAIL;
        }
        BlockPos ziel = ctx.getClickedPos().relative(ctx.getClickedFace());
        // Only the top face is accepted. Example: clicking the top of a block at y=70 targets
        // y=71.
        if (ctx.getClickedFace() != Direction.UP || !level.getBlockState(ziel).canBeReplaced()) {
            p.displayClientMessage(Component.translatable("fyr.ritual.kein_platz"), true);
            return InteractionResult.FAIL;
        }
        // nextInt(4) yields 0–3 and nextInt(16) yields 0–15; each range must fit its block's FORM
        // property.
        BlockState zeichen = goldene
                ? FyrMod.RITUALMAL.get().defaultBlockState()
                        .setValue(RitualmalBlock.FORM, level.random.nextInt(4))
                : FyrMod.RITUALZEICHEN.get().defaultBlockState()
                        .setValue(RitualzeichenBlock.FORM, level.random.nextInt(16));
        // canSurvive is checked on the chosen state, so a missing support below fails with the
        // same "kein_platz" message.
        if (!zeichen.canSurvive(level, ziel)) {
            p.displayClientMessage(Component.translatable("fyr.ritual.kein_platz"), true);
            return InteractionResult.FAIL;
        }
        level.setBlockAndUpdate(ziel, zeichen);
        level.playSound(null, ziel, SoundEvents.ROOTED_DIRT_PLACE, SoundSource.BLOCKS,
                0.8F, goldene ? 1.5F : 1.15F);
        ItemStack stack = ctx.getItemInHand();
        // The slot comes from the hand that was used, so a breaking chalk is removed from the
        // correct hand.
        stack.hurtAndBreak(1, p, LivingEntity.getSlotForHand(ctx.getHand()));
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return false;
    }
}
