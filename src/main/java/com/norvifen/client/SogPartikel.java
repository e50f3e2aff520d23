package com.norvifen.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Ein dunkles Rauchflöckchen, das gleichmäßig aufsteigt und dabei
 * kleiner und blasser wird.
 */
public class SogPartikel extends TextureSheetParticle {

    /** Wie schnell das Flöckchen steigt, in Blöcken pro Tick. */
    private static final double STEIGT = 0.12D;

    private final SpriteSet sprites;

    protected SogPartikel(ClientLevel level, double x, double y, double z,
                          double versatzX, double hoehe, double versatzZ, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        this.sprites = sprites;
        // Die Lebenszeit richtet sich nach der Höhe – so erreicht jedes
        // Flöckchen sein Ziel etwa in dem Moment, in dem es vergeht.
        this.lifetime = Math.max(6, (int) Math.round(hoehe / STEIGT));
        // Spreading the drift over the lifetime makes the total sideways shift equal versatzX and
        // versatzZ.
        this.xd = versatzX / this.lifetime;
        this.yd = STEIGT;
        this.zd = versatzZ / this.lifetime;
        // No gravity, a friction of 1 and no collision keep the speed constant and let the flake
        // pass through blocks.
        this.gravity = 0.0F;
        this.friction = 1.0F;
        this.hasPhysics = false;
        this.quadSize = 0.22F + this.random.nextFloat() * 0.12F;
        // Fast schwarz mit kaltem Stich.
        this.rCol = 0.07F;
        this.gCol = 0.05F;
        this.bCol = 0.09F;
        this.alpha = 0.9F;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // The sprite is chosen by age each tick, so the animation spans the whole lifetime.
        this.setSpriteFromAge(sprites);
        // Zum Lebensende hin schrumpft und verblasst das Flöckchen.
        float rest = 1.0F - (float) this.age / (float) this.lifetime;
        this.quadSize = 0.16F + 0.18F * rest;
        this.alpha = 0.55F + 0.4F * rest;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /** Erzeugt Sog-Partikel mit dem zugehörigen Spriteset. */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType art, ClientLevel level, double x, double y, double z,
                                       double versatzX, double hoehe, double versatzZ) {
            return new SogPartikel(level, x, y, z, versatzX, hoehe, versatzZ, sprites);
        }
    }
}
