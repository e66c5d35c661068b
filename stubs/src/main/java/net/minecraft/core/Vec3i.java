// Stand-in for Minecraft's Vec3i: an immutable integer vector.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    public Vec3i m_7918_(int dx, int dy, int dz) {
        // Always a new object; Minecraft returns this same instance when all three offsets are
        // zero.
        return new Vec3i(x + dx, y + dy, z + dz);
    }

    public Vec3i m_121945_(Direction direction) {
        Vec3i normal = direction.m_122436_();
        return m_7918_(normal.x, normal.y, normal.z);
    }

    public Vec3i m_7494_() {
        return m_6630_(1);
    }

    public Vec3i m_6630_(int distance) {
        return m_7918_(0, distance, 0);
    }

    public Vec3i m_7495_() {
        return m_7918_(0, -1, 0);
    }

    @Override
    public int compareTo(Vec3i other) {
        if (y != other.y) {
            return Integer.compare(y, other.y);
        }
        return z != other.z ? Integer.compare(z, other.z) : Integer.compare(x, other.x);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3i vec && x == vec.x && y == vec.y && z == vec.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
