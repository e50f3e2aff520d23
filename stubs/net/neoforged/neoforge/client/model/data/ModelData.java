// Plain stand-in for NeoForge's ModelData, which can't be had here: only what Fyr uses.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
