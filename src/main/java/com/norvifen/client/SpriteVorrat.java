package com.norvifen.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Zwischenspeicher für Sprites aus dem Blockatlas.
 */
public final class SpriteVorrat {
    /**
     * A concurrent map allows get and put from several threads without a lock. Two threads missing
     * the same key both store the same atlas lookup.
     */
    private static final Map<ResourceLocation, TextureAtlasSprite> VORRAT = new ConcurrentHashMap<>();

    private SpriteVorrat() {}

    public static TextureAtlasSprite hole(ResourceLocation textur) {
        TextureAtlasSprite sprite = VORRAT.get(textur);
        if (sprite == null) {
            // For an unknown texture the atlas returns its missing-texture sprite.
            sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(textur);
            // Den Ersatz nicht festhalten: fehlen die Texturen noch, muss später
            // die richtige nachrücken statt ein für alle Mal die Fehltextur zu zeigen.
            if (!sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) {
                VORRAT.put(textur, sprite);
            }
        }
        return sprite;
    }

    /** Bei Ressourcen-Neuladen müssen die Sprites neu aus dem Atlas geholt werden. */
    public static void leere() {
        // Must run on resource reload, or old sprites from the previous atlas are handed out.
        VORRAT.clear();
    }
}
