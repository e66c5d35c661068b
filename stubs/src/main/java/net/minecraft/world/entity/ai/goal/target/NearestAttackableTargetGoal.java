// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then target the nearest matching entity in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected final TargetingConditions targetConditions;
    @Nullable protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.targetConditions = TargetingConditions.forCombat().range(getFollowDistance()).selector(selector);
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) {
            return false;
        }
        findTarget();
        return target != null;
    }

    protected void findTarget() {
        double distance = getFollowDistance();
        // Minecraft treats a ServerPlayer target type like Player and searches all players by the
        // conditions' range; here a ServerPlayer type gets the 4-block height limit.
        double height = targetType == Player.class ? distance : 4.0D;
        AABB area = mob.m_20191_().m_82377_(distance, height, distance);
        target = null;
        double nearest = Double.MAX_VALUE;
        for (T candidate : mob.m_9236_().m_6443_(targetType, area, entity -> targetConditions.m_26885_(mob, entity))) {
            double distanceSqr = candidate.m_20275_(mob.m_20185_(), mob.m_20188_(), mob.m_20189_());
            if (distanceSqr < nearest) {
                nearest = distanceSqr;
                target = candidate;
            }
        }
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
        super.m_8056_();
    }
}
