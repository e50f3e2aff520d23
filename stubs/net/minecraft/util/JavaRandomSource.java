// Part of the plain stand-in for Minecraft's RandomSource: a RandomSource over java.util.Random.
package net.minecraft.util;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

final class JavaRandomSource implements RandomSource {
    private static final AtomicLong UNIQUIFIER = new AtomicLong(8682522807148012L);
    private final Random random;

    JavaRandomSource(long seed) {
        this.random = new Random(seed);
    }

    /** The time mixed with a uniquifier that changes at each call, so that sources made one after another differ. */
    static long uniqueSeed() {
        return UNIQUIFIER.updateAndGet(u -> u * 1181783497276652981L) ^ System.nanoTime();
    }

    @Override
    public RandomSource fork() {
        return new JavaRandomSource(random.nextLong());
    }

    @Override
    public void setSeed(long seed) {
        random.setSeed(seed);
    }

    @Override
    public int nextInt() {
        return random.nextInt();
    }

    @Override
    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long nextLong() {
        return random.nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return random.nextBoolean();
    }

    @Override
    public float nextFloat() {
        return random.nextFloat();
    }

    @Override
    public double nextDouble() {
        return random.nextDouble();
    }

    @Override
    public double nextGaussian() {
        return random.nextGaussian();
    }
}
