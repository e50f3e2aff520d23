package com.norvifen.daemonologie;

import net.minecraft.world.item.Item;

/**
 * DER OPFERDOLCH — muss für die Blutwandlung mit Metaris Mutandis in einer Hand gehalten werden.
 */
public class OpferdolchItem extends Item {

    /**
     * It has no behaviour of its own; MetarisMutandisItem only checks that it is held.
     */
    public OpferdolchItem(Item.Properties eigenschaften) {
        super(eigenschaften);
    }
}
