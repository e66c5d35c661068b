// Stand-in for Minecraft's RandomStrollGoal: every so often the mob walks to a random spot within 10 blocks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval;
    @Nullable protected Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Minecraft also refuses to stroll once the mob's no-action time reaches 100, unless the
        // goal is forced to trigger; this stub has neither check.
        if (mob.m_20160_() || mob.m_217043_().m_188503_(reducedTickDelay(interval)) != 0) {
            return false;
        }
        wanted = getPosition();
        return wanted != null;
    }

    @Nullable protected Vec3 getPosition() {
        return DefaultRandomPos.getPos(mob, 10);
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().isDone() && !mob.m_20160_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_, speedModifier);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
