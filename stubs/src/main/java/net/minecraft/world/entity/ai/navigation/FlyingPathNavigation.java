// Stand-in for Minecraft's FlyingPathNavigation: straight-line flight, which also has to reach the target's height.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean hasReached(Vec3 target) {
        return super.hasReached(target) && Math.abs(target.f_82480_ - mob.m_20186_()) < 1.0D;
    }
}
