// Stand-in for Minecraft's BlockPos: a block position, packable into a long.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public static BlockPos m_274446_(Position position) {
        return m_274561_(position.x(), position.y(), position.z());
    }

    public long m_121878_() {
        long x = (long) m_123341_() & (1L << XZ_BITS) - 1;
        long z = (long) m_123343_() & (1L << XZ_BITS) - 1;
        long y = (long) m_123342_() & (1L << Y_BITS) - 1;
        return x << (XZ_BITS + Y_BITS) | z << Y_BITS | y;
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed << 64 - XZ_BITS - XZ_BITS - Y_BITS >> 64 - XZ_BITS);
        int y = (int) (packed << 64 - Y_BITS >> 64 - Y_BITS);
        int z = (int) (packed << 64 - XZ_BITS - Y_BITS >> 64 - XZ_BITS);
        return new BlockPos(x, y, z);
    }

    public Vec3 m_252807_() {
        return Vec3.atCenterOf(this);
    }

    public BlockPos m_7949_() {
        return this;
    }

    @Override
    public BlockPos m_7918_(int dx, int dy, int dz) {
        // Always a new BlockPos; Minecraft returns this one when all offsets are zero.
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    @Override
    public BlockPos m_121945_(Direction direction) {
        Vec3i normal = direction.m_122436_();
        return m_7918_(normal.m_123341_(), normal.m_123342_(), normal.m_123343_());
    }

    @Override
    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    @Override
    public BlockPos m_6630_(int distance) {
        return m_7918_(0, distance, 0);
    }

    @Override
    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }
}
