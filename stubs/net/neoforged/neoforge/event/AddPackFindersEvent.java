// Plain stand-in for NeoForge's AddPackFindersEvent, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Keeps the built-in packs the mod offers. */
public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final List<BuiltInPack> packs = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (this.packType == packType) {
            // This stub only records the request. NeoForge builds a pack from the mod's own files
            // here and adds it as a repository source.
            packs.add(new BuiltInPack(packLocation, packType, packNameDisplay, packSource, alwaysActive, packPosition));
        }
    }

    public List<BuiltInPack> getPacks() {
        return packs;
    }

    public record BuiltInPack(ResourceLocation location, PackType packType, Component name, PackSource source,
            boolean alwaysActive, Pack.Position position) {
    }
}
