/*
 * Curse that takes its harmful category and empty cure set from VerwuenschungEffect and adds only
 * its colour.
 */
package com.norvifen.effect;

public class PechEffect extends VerwuenschungEffect {
    public PechEffect() {
        super(0x5E6B52);
    }
}
