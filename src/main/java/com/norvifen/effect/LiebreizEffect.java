/*
 * Periodic effect that puts adult animals into love mode, which is their breeding state. An animal
 * carrying the effect affects only itself. Any other carrier affects every adult animal in a box
 * around it. Ticks run on a fixed cadence set by the remaining duration, and only on the server.
 */
package com.norvifen.effect;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;

/** Macht ausgewachsene Tiere im Umkreis von 6 Blöcken um den Träger paarungsbereit. */
public class LiebreizEffect extends MobEffect {
    public LiebreizEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xC97A8A);
    }

    @Override
    public boolean applyEffectTick(LivingEntity traeger, int amplifier) {
        // This returns early on the client. The pattern also binds the server level that the
        // entity search below uses.
        if (!(traeger.level() instanceof ServerLevel level)) return true;
        if (traeger instanceof Animal selbst) {
            // Ein Tier als Träger wird nur selbst paarungsbereit.
            if (!selbst.isBaby() && selbst.canFallInLove()) {
                // Passing null means no player is credited as the cause of the breeding.
                selbst.setInLove(null);
            }
            return true;
        }
        // The carrier's bounding box is grown by 6 blocks on every side, so the search area is a
        // box, not a sphere.
        List<Animal> tiere = level.getEntitiesOfClass(
            Animal.class, traeger.getBoundingBox().inflate(6.0));
        for (Animal tier : tiere) {
            if (!tier.isBaby() && tier.canFallInLove()) {
                // Only a player carrier is recorded as the breeder. Mobs that are not players pass
                // null.
                tier.setInLove(traeger instanceof Player spieler ? spieler : null);
            }
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int dauer, int amplifier) {
        // The effect fires when the remaining duration is a multiple of 80 ticks, about every 4
        // seconds. For example, it fires at 160 and at 80.
        return dauer % 80 == 0;
    }
}
