// Plain stand-in for Minecraft's FenceBlock, which can't be had here: only what Fyr uses.
package net.minecraft.world.level.block;

public class FenceBlock extends Block {
    public FenceBlock(Properties properties) {
        super(properties);
    }
}
