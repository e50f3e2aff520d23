// Plain stand-in for Minecraft's PreparableReloadListener, which can't be had here: only what Fyr uses.
package net.minecraft.server.packs.resources;

/** Plain: reads what it needs from the manager and applies it at once. */
public interface PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    default String getName() {
        return getClass().getSimpleName();
    }
}
