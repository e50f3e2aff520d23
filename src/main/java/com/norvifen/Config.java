/*
 * Defines the mod's server-tunable values on one shared NeoForge config builder, each with a
 * default and an allowed range, and builds the finished spec from it. Static fields initialize in
 * source order, so every value is attached to the builder before the spec is built.
 */
package com.norvifen;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Shared by every define below; each call adds its entry to this builder.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue SCHREI_RADIUS = BUILDER
            .comment("Radius (blocks) of the mandrake scream")
            .defineInRange("schreiRadius", 6, 1, 32);

    public static final ModConfigSpec.DoubleValue SCHREI_SCHADEN = BUILDER
            .comment("Damage of the mandrake scream (6 = 3 hearts)")
            .defineInRange("schreiSchaden", 6.0, 0.0, 40.0);

    public static final ModConfigSpec.IntValue SCHLEIER_DAUER = BUILDER
            .comment("Duration of the veil sight effect in seconds")
            .defineInRange("schleierDauerSekunden", 180, 10, 3600);

    public static final ModConfigSpec.IntValue LEIDEN_DAUER = BUILDER
            .comment("Duration of poison/nausea/blindness after drinking the veil brew, in seconds")
            .defineInRange("leidenDauerSekunden", 5, 0, 120);

    /**
     * At 20 ticks per second, the allowed range runs from one second up to seven in-game days.
     */
    public static final ModConfigSpec.IntValue TROCKNUNGSDAUER = BUILDER
            .comment("Drying time on the rack in ticks (24000 = one Minecraft day)")
            .defineInRange("trocknungsdauerTicks", 24000, 20, 168000);

    /**
     * The range is 20 to 72000 ticks, that is, one second to one hour.
     */
    public static final ModConfigSpec.IntValue BRENNDAUER = BUILDER
            .comment("Burn time of an incense bundle in ticks (3600 = 3 minutes)")
            .defineInRange("brenndauerTicks", 3600, 20, 72000);

    public static final ModConfigSpec.BooleanValue BUCH_KLANG = BUILDER
            .comment("Klaenge der Buecher: Blaettern, Aufschlagen, Neues")
            .define("buchKlang", true);

    /**
     * Must stay the last field: a value defined after this build call would be missing from the
     * spec.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
