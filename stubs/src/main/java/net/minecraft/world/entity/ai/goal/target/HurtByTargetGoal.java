// Stand-in for Minecraft's HurtByTargetGoal: target the last attacker, optionally alerting nearby mobs of the same kind.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.forCombat().ignoreInvisibilityTesting();
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        if (mob.m_21213_() == timestamp || attacker == null) {
            return false;
        }
        // Unlike Minecraft, a player attacker is not refused here when the universalAnger game
        // rule is on.
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return canAttack(attacker, HURT_BY_TARGETING);
    }

    public HurtByTargetGoal m_26044_(Class<?>... toIgnoreAlert) {
        alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(mob.m_21188_());
        targetMob = mob.m_5448_();
        timestamp = mob.m_21213_();
        if (alertSameType) {
            alertOthers();
        }
        super.m_8056_();
    }

    protected void alertOthers() {
        double distance = getFollowDistance();
        AABB area = mob.m_20191_().m_82377_(distance, 10.0D, distance);
        LivingEntity attacker = mob.m_21188_();
        // Minecraft leaves out spectators here and, when the alerting mob is tamed, alerts only
        // mobs with the same owner; this stub does neither.
        for (Mob other : mob.m_9236_().m_6443_(mob.getClass(), area, entity -> true)) {
            if (other != mob && other.m_5448_() == null && !other.m_7307_(attacker) && !isIgnoredAlert(other)) {
                other.m_6710_(attacker);
            }
        }
    }

    private boolean isIgnoredAlert(Mob other) {
        for (Class<?> ignored : toIgnoreAlert) {
            if (other.getClass() == ignored) {
                return true;
            }
        }
        return false;
    }
}
