// Plain stand-in for Patchouli's PatchouliAPI, which can't be had here: only what Fyr uses.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class PatchouliAPI {
    private static final IPatchouliAPI INSTANCE = new IPatchouliAPI() {
    };

    private PatchouliAPI() {
    }

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    public interface IPatchouliAPI {
        /** Opens no screen here. */
        default void openBookGUI(ServerPlayer player, ResourceLocation book) {
        }
    }
}
