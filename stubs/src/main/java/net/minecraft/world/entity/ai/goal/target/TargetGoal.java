// Stand-in for Minecraft's TargetGoal: keeps a target while it is alive, attackable and within follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import org.jetbrains.annotations.Nullable;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    // Line of sight is not modelled: the flat world hides nothing, so mustSee changes nothing.
    protected final boolean mustSee;
    @Nullable protected LivingEntity targetMob;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_() != null ? mob.m_5448_() : targetMob;
        if (target == null || !mob.m_6779_(target)) {
            return false;
        }
        // Minecraft first drops a target on the mob's own team; this stub does not.
        double followDistance = getFollowDistance();
        if (mob.m_20280_(target) > followDistance * followDistance) {
            return false;
        }
        mob.m_6710_(target);
        return true;
    }

    protected double getFollowDistance() {
        return mob.m_21133_(Attributes.f_22277_);
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        targetMob = null;
    }

    protected boolean canAttack(@Nullable LivingEntity target, TargetingConditions conditions) {
        return target != null && conditions.m_26885_(mob, target);
    }
}
