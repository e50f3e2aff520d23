package com.norvifen.mixin;

import com.norvifen.entity.RabeEntity;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Raben halten sich fest: Der Impuls, der Wesen von Schultern wirft, wird hier gekappt.
 * Ein leichter Sturz (Sprung, Treppe) reisst den Halt nicht – erst echte Stuerze werfen den Raben ab.
 */
@Mixin(Player.class)
public abstract class PlayerSchulterMixin {

    /** Erst ab dieser Sturzhoehe reisst der Rabenhalt ein – bis dahin bleibt der Vogel oben. */
    private static final float HAELT_BIS = 3.5f;

    /**
     * Set right before aiStep calls removeEntitiesOnShoulder and used up by that call. Each player
     * has their own flag.
     */
    @Unique private boolean fyr$imSturzfenster;

    /** Merkt sich, dass der folgende Aufruf aus der Pruefung in aiStep kommt. */
    @Inject(method = "aiStep", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;removeEntitiesOnShoulder()V"))
    private void fyr$sturzfensterAuf(CallbackInfo ci) {
        this.fyr$imSturzfenster = true;
    }

    @Inject(method = "removeEntitiesOnShoulder", at = @At("HEAD"), cancellable = true)
    private void fyr$rabeHaeltSichFest(CallbackInfo ci) {
        Player spieler = (Player) (Object) this;
        boolean ausSturzpruefung = this.fyr$imSturzfenster;
        // Cleared before any early return, so a later call from elsewhere is never taken for the
        // fall check.
        this.fyr$imSturzfenster = false;
        if (!ausSturzpruefung) return; // Aufruf nicht aus aiStep – nicht anfassen
        if (!RabeEntity.sitztAufSchulter(spieler)) return;
        // If anything but a raven sits on either shoulder, everything is thrown off as usual.
        if (!nurRaben(spieler)) return;

        // Im Wasser, beim Fliegen, Schlafen oder im Pulverschnee darf der Rabe los.
        if (spieler.isInWater() || spieler.getAbilities().flying || spieler.isSleeping() || spieler.isInPowderSnow)
            return;

        // A fall of exactly 3.5 still holds. At 3.4 the raven stays, at 4.0 it is thrown off.
        if (spieler.fallDistance <= HAELT_BIS)
            ci.cancel();
    }

    /** Haelt nur, wenn auf beiden Schultern nichts anderes als Raben sitzt. */
    private static boolean nurRaben(Player spieler) {
        return (spieler.getShoulderEntityLeft().isEmpty() || RabeEntity.istRabe(spieler.getShoulderEntityLeft()))
                && (spieler.getShoulderEntityRight().isEmpty() || RabeEntity.istRabe(spieler.getShoulderEntityRight()));
    }
}
