/*
 * Wraps another particle provider and creates no particle when the block at the spawn point, or
 * the block directly above it, is a Hexenkübel. All other particles are passed unchanged to the
 * wrapped provider.
 */
package com.norvifen.client;

import com.norvifen.FyrMod;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;

/** Unterdrückt Rauchpartikel im Hexenkübel oder direkt darunter; alle
 *  anderen reicht er an den ursprünglichen Provider weiter. */
public final class RauchFilter implements ParticleProvider<SimpleParticleType> {

    private final ParticleProvider<SimpleParticleType> vanilla;

    public RauchFilter(ParticleProvider<SimpleParticleType> vanilla) {
        this.vanilla = vanilla;
    }

    @Override
    @Nullable
    public Particle createParticle(SimpleParticleType typ,
            ClientLevel welt, double x, double y, double z, double dx, double dy, double dz) {
        // containing floors each coordinate, so for example y = 64.9 checks block 64 and the block
        // above it, 65.
        BlockPos pos = BlockPos.containing(x, y, z);
        if (welt.getBlockState(pos).is(FyrMod.HEXENKUEBEL.get())
                || welt.getBlockState(pos.above()).is(FyrMod.HEXENKUEBEL.get())) {
            // Returning null makes no particle at all.
            return null;
        }
        return vanilla.createParticle(typ, welt, x, y, z, dx, dy, dz);
    }
}
