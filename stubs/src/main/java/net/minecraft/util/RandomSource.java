// Stand-in for Minecraft's RandomSource: a seedable source of random numbers.
package net.minecraft.util;

public interface RandomSource {

    static RandomSource create() {
        return new JavaRandomSource(System.nanoTime() ^ 0x5DEECE66DL);
    }

    static RandomSource create(long seed) {
        return new JavaRandomSource(seed);
    }

    boolean m_188499_();

    double m_188500_();

    float m_188501_();

    int m_188503_(int bound);
}
