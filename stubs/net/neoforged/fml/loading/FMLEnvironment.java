// Plain stand-in for FML's FMLEnvironment, which can't be had here: only what Fyr uses.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this run plays; the start sets it before the mod is built. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
