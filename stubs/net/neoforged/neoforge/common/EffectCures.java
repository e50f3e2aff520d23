// Plain stand-in for NeoForge's EffectCures, which can't be had here: the cures that the stand-in applies.
package net.neoforged.neoforge.common;

import java.util.Set;

public final class EffectCures {
    public static final EffectCure MILK = EffectCure.get("milk");
    public static final EffectCure PROTECTED_BY_TOTEM = EffectCure.get("protected_by_totem");
    /** What every effect is cured by unless it says otherwise. */
    public static final Set<EffectCure> DEFAULT_CURES = Set.of(MILK, PROTECTED_BY_TOTEM);

    private EffectCures() {
    }
}
