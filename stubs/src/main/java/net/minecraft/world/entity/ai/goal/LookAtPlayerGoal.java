// Stand-in for Minecraft's LookAtPlayerGoal: now and then the mob looks at the nearest entity of a type for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import org.jetbrains.annotations.Nullable;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    /**
     * This chance is fixed here, while the game's constructor can take another chance and a
     * level-only look.
     */
    protected final float probability = 0.02F;
    private final TargetingConditions lookAtContext;
    @Nullable protected Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        // When the type is the player class, the game also skips any player riding this mob.
        this.lookAtContext = TargetingConditions.forNonCombat().range(lookDistance);
        m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188501_() >= probability) {
            return false;
        }
        lookAt = mob.m_5448_() != null ? mob.m_5448_() : findNearest();
        return lookAt != null;
    }

    @Nullable private LivingEntity findNearest() {
        List<? extends LivingEntity> candidates = mob.m_9236_().m_6443_(lookAtType,
                mob.m_20191_().m_82377_(lookDistance, 3.0D, lookDistance), entity -> lookAtContext.m_26885_(mob, entity));
        LivingEntity nearest = null;
        for (LivingEntity candidate : candidates) {
            if (nearest == null || mob.m_20280_(candidate) < mob.m_20280_(nearest)) {
                nearest = candidate;
            }
        }
        return nearest;
    }

    @Override
    public boolean m_8045_() {
        return lookAt.m_6084_() && mob.m_20280_(lookAt) <= (double) (lookDistance * lookDistance) && lookTime > 0;
    }

    @Override
    public void m_8056_() {
        lookTime = adjustedTickDelay(40 + mob.m_217043_().m_188503_(40));
    }

    @Override
    public void m_8041_() {
        lookAt = null;
    }

    @Override
    public void m_8037_() {
        if (lookAt.m_6084_()) {
            mob.m_21563_().setLookAt(lookAt.m_20185_(), lookAt.m_20188_(), lookAt.m_20189_());
            lookTime--;
        }
    }
}
