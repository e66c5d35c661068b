// Stand-in for Minecraft's MeleeAttackGoal: chase the target and hit it when in reach, once every 20 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;
    private long lastCanUseCheck;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Unlike the game, the goal starts without checking that a path to the target exists or
        // that the target is in reach.
        long gameTime = mob.m_9236_().m_46467_();
        if (gameTime - lastCanUseCheck < 20L) {
            return false;
        }
        lastCanUseCheck = gameTime;
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) {
            return false;
        }
        // The game also stops when the target leaves the mob's restricted area.
        if (!followingTargetEvenIfNotSeen && mob.m_21573_().isDone()) {
            return false;
        }
        return !isCreativeOrSpectator(target);
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_5624_(mob.m_5448_(), speedModifier);
        mob.setAggressive(true);
        ticksUntilNextPathRecalculation = 0;
        ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_() {
        LivingEntity target = mob.m_5448_();
        if (target != null && isCreativeOrSpectator(target)) {
            mob.m_6710_(null);
        }
        mob.setAggressive(false);
        mob.m_21573_().m_26573_();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) {
            return;
        }
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distanceSqr = mob.m_20280_(target);
        ticksUntilNextPathRecalculation = Math.max(ticksUntilNextPathRecalculation - 1, 0);
        // The game also waits for line of sight or for the target to move, and adds 15 ticks when
        // pathing fails.
        if (ticksUntilNextPathRecalculation <= 0) {
            ticksUntilNextPathRecalculation = 4 + mob.m_217043_().m_188503_(7);
            if (distanceSqr > 1024.0D) {
                ticksUntilNextPathRecalculation += 10;
            } else if (distanceSqr > 256.0D) {
                ticksUntilNextPathRecalculation += 5;
            }
            mob.m_21573_().m_5624_(target, speedModifier);
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        if (distanceSqr <= getAttackReachSqr(target) && ticksUntilNextAttack <= 0) {
            ticksUntilNextAttack = adjustedTickDelay(20);
            // The game also swings the main arm before hitting.
            mob.m_7327_(target);
        }
    }

    protected double getAttackReachSqr(LivingEntity target) {
        return mob.m_20205_() * 2.0F * mob.m_20205_() * 2.0F + target.m_20205_();
    }

    private static boolean isCreativeOrSpectator(LivingEntity target) {
        return target instanceof Player player && (player.m_5833_() || player.isCreative());
    }
}
