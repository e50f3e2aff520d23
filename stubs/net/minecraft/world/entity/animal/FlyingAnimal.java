// Plain stand-in for Minecraft's FlyingAnimal, which can't be had here: only what Fyr uses.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
    boolean isFlying();
}
