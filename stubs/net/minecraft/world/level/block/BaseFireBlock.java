// Plain stand-in for Minecraft's fire blocks, which can't be had here: only what the fire's blocks do to what stands in them.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Sets what stands in it alight for eight seconds, unless it is immune to fire, and burns it. */
public class BaseFireBlock extends Block {
    private final float fireDamage;

    public BaseFireBlock(Properties properties, float fireDamage) {
        super(properties);
        this.fireDamage = fireDamage;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!entity.fireImmune()) entity.igniteForSeconds(8.0F);
        entity.hurt(level.damageSources().inFire(), fireDamage);
    }
}
