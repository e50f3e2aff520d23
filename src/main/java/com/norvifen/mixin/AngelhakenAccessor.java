/*
 * Mixin accessor that reads and writes FishingHook's timeUntilLured and timeUntilHooked fields,
 * with a getter and a setter for each field.
 */
package com.norvifen.mixin;

import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Zugriff auf die Wartetimer des Angelhakens. */
@Mixin(FishingHook.class)
public interface AngelhakenAccessor {

    @Accessor("timeUntilLured")
    int fyr$wartezeit();

    @Accessor("timeUntilLured")
    void fyr$setzeWartezeit(int wert);

    @Accessor("timeUntilHooked")
    int fyr$bisAnbiss();

    @Accessor("timeUntilHooked")
    void fyr$setzeBisAnbiss(int wert);
}
