// Stand-in for Minecraft's DefaultRandomPos: a random spot around a mob on the flat ground, for strolling and fleeing.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 getPos(PathfinderMob mob, int radius) {
        RandomSource random = mob.m_217043_();
        double x = mob.m_20185_() + random.m_188503_(2 * radius + 1) - radius;
        double z = mob.m_20189_() + random.m_188503_(2 * radius + 1) - radius;
        // Never null here, unlike Minecraft's.
        return new Vec3(x, mob.m_20186_(), z);
    }
}
