// Plain stand-in for Minecraft's SlabBlock, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.block;

public class SlabBlock extends Block {
    public SlabBlock(Properties properties) {
        super(properties);
    }
}
