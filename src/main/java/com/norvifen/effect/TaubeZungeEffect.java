/*
 * Curse that takes its harmful category and empty cure set from VerwuenschungEffect and adds only
 * its colour.
 */
package com.norvifen.effect;

public class TaubeZungeEffect extends VerwuenschungEffect {
    public TaubeZungeEffect() {
        super(0x8A7CA8);
    }
}
