// Stand-in for Minecraft's FloatGoal: a mob in water swims up.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/**
 * Unlike the game, it ignores lava and water depth, and pushes up instead of jumping.
 */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Goal.Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_20072_();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (mob.m_217043_().m_188501_() < 0.8F) {
            mob.m_20256_(mob.m_20184_().m_82520_(0.0D, 0.04D, 0.0D));
        }
    }
}
