package com.norvifen.entity;

import com.norvifen.FyrMod;
import com.norvifen.geist.Geistart;
import com.norvifen.geist.Geistwirkung;
import com.norvifen.item.KristallglasItem;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Ein geworfenes, gefülltes Kristallglas: es zerbricht, wo es auftrifft, und
 * der Geist darin wirkt dort auf alle im Umkreis (siehe {@link Geistwirkung#zerbrich}).
 */
public class GeistwurfEntity extends ThrowableItemProjectile {

    public GeistwurfEntity(EntityType<? extends GeistwurfEntity> type, Level level) {
        super(type, level);
    }

    /** The stack is the one-item copy of the glass with its spirit. */
    public GeistwurfEntity(Level level, Player werfer, ItemStack glas) {
        super(FyrMod.GEISTWURF.get(), werfer, level);
        setItem(glas);
    }

    @Override
    protected Item getDefaultItem() {
        return FyrMod.KRISTALLGLAS.get();
    }

    @Override
    protected void onHit(HitResult treffer) {
        super.onHit(treffer);
        if (!(level() instanceof ServerLevel welt)) return;
        welt.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, getItem()),
                getX(), getY(), getZ(), 8, 0.1, 0.1, 0.1, 0.05);
        welt.playSound(null, getX(), getY(), getZ(), SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 0.8F, 1.0F);
        // An empty glass (or an unknown spirit) only breaks.
        Geistart art = KristallglasItem.geist(getItem());
        if (art != null) {
            Geistwirkung.zerbrich(art, welt, position());
        }
        discard();
    }
}
