// Plain stand-in for Minecraft's LevelHeightAccessor, which can't be had here: only what Fyr uses.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int getHeight() {
        // Abstract in Minecraft; fixed here at the overworld's 384 blocks from -64.
        return 384;
    }

    default int getMinBuildHeight() {
        return -64;
    }

    default int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    default int getSectionsCount() {
        return getHeight() >> 4;
    }

    default int getMinSection() {
        return getMinBuildHeight() >> 4;
    }

    default int getSectionYFromSectionIndex(int index) {
        return index + getMinSection();
    }

    static LevelHeightAccessor create(int minBuildHeight, int height) {
        return new LevelHeightAccessor() {
            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public int getMinBuildHeight() {
                return minBuildHeight;
            }
        };
    }
}
