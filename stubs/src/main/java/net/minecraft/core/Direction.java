// Stand-in for Minecraft's Direction: the six block faces with their unit normals.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
    }

    public Vec3i m_122436_() {
        return normal;
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction nearest = NORTH;
        // A zero vector gives DOWN here; Minecraft's positive starting bound keeps NORTH instead.
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = x * direction.normal.m_123341_() + y * direction.normal.m_123342_() + z * direction.normal.m_123343_();
            if (dot > best) {
                best = dot;
                nearest = direction;
            }
        }
        return nearest;
    }
}
