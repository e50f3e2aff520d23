// Plain stand-in for Minecraft's DamageSources, which can't be had here: only what Fyr uses.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

/**
 * Sources of the damage types in the level's DAMAGE_TYPE registry. The game's built-in data pack brings the vanilla
 * damage types: those Fyr names are added as plain entries when first asked for, so their holders carry the bound tags.
 */
public class DamageSources {
    @Nullable
    private final Registry<DamageType> damageTypes;

    /**
     * Minecraft has no such constructor; here each source gets an unregistered direct holder.
     */
    public DamageSources() {
        this.damageTypes = null;
    }

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    /**
     * Minecraft's getHolderOrThrow fails on a damage type the registry lacks, whereas here the
     * absent key is registered.
     */
    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        DamageType plain = new DamageType(key.location().getPath(), 0.1F);
        if (damageTypes == null) return Holder.direct(plain);
        synchronized (damageTypes) {
            return damageTypes.getHolder(key).<Holder<DamageType>>map(h -> h)
                    .orElseGet(() -> Registry.registerForHolder(damageTypes, key, plain));
        }
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(type(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        return new DamageSource(type(key), directEntity, causingEntity);
    }

    /**
     * Builds a new source on each call, whereas Minecraft returns one cached instance for generic,
     * magic, drown and the other sources without entities.
     */
    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource indirectMagic(@Nullable Entity source, @Nullable Entity causingEntity) {
        return source(DamageTypes.INDIRECT_MAGIC, source, causingEntity);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource cactus() {
        return source(DamageTypes.CACTUS);
    }

    public DamageSource lava() {
        return source(DamageTypes.LAVA);
    }

    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource sweetBerryBush() {
        return source(DamageTypes.SWEET_BERRY_BUSH);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource thorns(Entity source) {
        return source(DamageTypes.THORNS, source, source);
    }
}
