/*
 * Mixin invoker that lets code outside Player call its removeEntitiesOnShoulder method.
 */
package com.norvifen.mixin;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Zugriff auf {@code removeEntitiesOnShoulder}. */
@Mixin(Player.class)
public interface PlayerSchulterAccessor {

    @Invoker("removeEntitiesOnShoulder")
    void fyr$leereSchultern();
}
