// Stand-in for Minecraft's LegacyRandomSource: RandomSource backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

final class JavaRandomSource implements RandomSource {
    private final Random random;

    JavaRandomSource(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public boolean m_188499_() {
        return random.nextBoolean();
    }

    @Override
    public double m_188500_() {
        return random.nextDouble();
    }

    @Override
    public float m_188501_() {
        return random.nextFloat();
    }

    @Override
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }
}
