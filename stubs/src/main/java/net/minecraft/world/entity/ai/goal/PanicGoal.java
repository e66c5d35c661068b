// Stand-in for Minecraft's PanicGoal: a mob that was hurt recently runs to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected Vec3 fleeTo;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Only a recent attacker triggers panic here; Minecraft also panics a mob that is burning
        // or freezing.
        if (mob.m_21188_() == null) {
            return false;
        }
        fleeTo = DefaultRandomPos.getPos(mob, 5);
        return true;
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(fleeTo.f_82479_, fleeTo.f_82480_, fleeTo.f_82481_, speedModifier);
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().isDone();
    }
}
