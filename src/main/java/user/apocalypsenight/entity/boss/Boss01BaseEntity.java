/*
 * A ground-only boss with a fixed scaled hitbox and three timed attacks. Boss01SkillGoal starts an
 * attack when its target is within 6 blocks. startAttack sets the attack state, tick counter and
 * duration. handleAttackTickServer advances that counter, fires each attack's hits on set ticks
 * and ends the attack when the duration is reached. The animation controller reads the same attack
 * state to pick a clip. Captured status switches goal sets: captured bosses follow and defend
 * their owner, while uncaptured ones stroll and retaliate against their own attackers.
 */
package user.apocalypsenight.entity.boss;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;

public abstract class Boss01BaseEntity extends SnowyBoss02Entity {

    private static final float MODEL_SCALE = 3.2f;

    private static final float BASE_VISIBLE_WIDTH = 2.3125f;
    private static final float BASE_VISIBLE_HEIGHT = 0.80f * 2.5f;

    private static final float HITBOX_SCALE_XZ = 0.50f;

    private static final EntityDimensions HITBOX;

    static {
        float scaledW = BASE_VISIBLE_WIDTH * MODEL_SCALE * HITBOX_SCALE_XZ;
        float h = BASE_VISIBLE_HEIGHT * MODEL_SCALE;
        HITBOX = EntityDimensions.m_20395_(scaledW, h);
    }

    protected Boss01BaseEntity(EntityType<? extends BossMatouBaseEntity> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The same box is returned for every pose.
        return HITBOX;
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public void setFlying(boolean flying) {
        // không fly
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        return false;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence; the skill goal at 1 claims MOVE and LOOK, so while it
        // runs it outranks following at 2 and strolling at 6.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new Boss01SkillGoal(this));

        // Speed 1.15, start distance 6, stop distance 2: following begins beyond 6 blocks and
        // continues until within 2.
        this.f_21345_.m_25352_(2, new Boss01FollowOwnerGoal(this, 1.15D, 6.0F, 2.0F));
        this.f_21345_.m_25352_(6, new Boss01StrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Defending the owner comes first (captured only), then the boss's own attackers
        // (uncaptured only), then any living entity that passes the filter below.
        this.f_21346_.m_25352_(1, new Boss01OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new Boss01OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new Boss01HurtByTargetGoal(this));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(
                this,
                LivingEntity.class,
                10,
                true,
                false,
                e -> e != this
                        && !isFriendlyPalTarget(e)
                        && !isFriendlyPlayerTarget(e)
                        && !(e instanceof PalBaseEntity pal && pal.isCaptured())
        ));
    }

    @Override
    public void registerControllers(software.bernie.geckolib.core.animation.AnimatableManager.ControllerRegistrar controllers) {
        RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
        RawAnimation ATK1 = RawAnimation.begin().thenPlay("attack1");
        RawAnimation ATK2 = RawAnimation.begin().thenPlay("attack2");
        RawAnimation ATK3 = RawAnimation.begin().thenPlay("attack3");

        // Attack state outranks movement: states 1 to 3 map to attack1 to attack3; otherwise walk
        // plays when the velocity measure exceeds 0.01, and STOP is returned when it does not.
        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            int atk = this.getAttackState();
            if (atk == 1) return state.setAndContinue(ATK1);
            if (atk == 2) return state.setAndContinue(ATK2);
            if (atk == 3) return state.setAndContinue(ATK3);

            if (this.m_20184_().m_165925_() > 0.01D) {
                return state.setAndContinue(WALK);
            }
            return PlayState.STOP;
        }));
    }

    /**
     * Returns false only when idle (state 0), after zeroing any leftover tick count; returns true
     * while an attack runs and on the tick it finishes.
     */
    @Override
    protected boolean handleAttackTickServer() {
        int state = this.getAttackState();
        int t = this.getAttackTicks();

        if (state == 0) {
            if (t != 0) this.setAttackTicks(0);
            return false;
        }

        this.setAttackTicks(t + 1);

        // With n = t + 1, an attack ends when n reaches its duration, e.g. n = 140 for attack 2;
        // startAttack zeroed skillCooldownTicks, so it is now raised to at least 60, and a zero
        // duration never ends here.
        if (this.attackDurationTicks > 0 && (t + 1) >= this.attackDurationTicks) {
            this.setAttackState(0);
            this.setAttackTicks(0);
            this.attackDurationTicks = 0;
            this.rideBreathActive = false;
            this.skillCooldownTicks = Math.max(this.skillCooldownTicks, 60);
            return true;
        }

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }

        // Hits fall inside each duration: attack 1 hits once at n = 24 of 60; attack 2 pulses at
        // 40, 44 … 120 (21 pulses) of 140; attack 3 pulses at 112 … 280 (43 pulses, since 110 is
        // not a multiple of 4) of 300.
        if (state == 1) {
            if (t + 1 == 24) doAttack1Hit();
        } else if (state == 2) {
            if ((t + 1) >= 40 && (t + 1) <= 120 && (((t + 1) % 4) == 0)) doAttack2Tick();
        } else if (state == 3) {
            if ((t + 1) >= 110 && (t + 1) <= 280 && (((t + 1) % 4) == 0)) doAttack3Tick();
        }

        return true;
    }

    private void startAttack(int state, int durationTicks) {
        this.playPreAttackBell();
        this.setAttackState(state);
        this.setAttackTicks(0);
        this.attackDurationTicks = durationTicks;
        // Zeroing the cooldown here leaves the end-of-attack branch to set it afresh to at least
        // 60.
        this.skillCooldownTicks = 0;
    }

    private void doAttack1Hit() {
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;

        double reach = 6.0;
        // The 6-block reach equals the skill goal's approach distance, so a target that moves out
        // during the 24-tick windup is missed.
        if (this.m_20270_(target) > reach) return;

        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A target with the same x and z as the boss takes no hit at all, because this return
        // comes before the damage.
        if (len < 0.001) return;
        dx /= len;
        dz /= len;

        if (!isFriendlyPalTarget(target) && !isFriendlyPlayerTarget(target)) {
            target.m_6469_(this.m_269291_().m_269333_(this), this.scaleSpecialDamage(8.0f));
            this.applyElementalEffect(target);

            // Knockback is 1.1 along the horizontal unit direction plus 0.8 upward.
            target.m_5997_(dx * 1.1, 0.8, dz * 1.1);
        }
    }

    private void doAttack2Tick() {
        double radius = 8.0;
        // The box is inflated by the radius, so its corners reach beyond it; the distance check
        // below keeps only entities within radius.
        for (LivingEntity e : this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(radius),
                e -> e != this && e.m_6084_()
        )) {
            if (e.m_20270_(this) > radius) continue;
            if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e)) continue;

            e.m_6469_(this.m_269291_().m_269333_(this), this.scaleSpecialDamage(5.0f));
            this.applyElementalEffect(e);

            // Every pulse re-hits each entity in range, so a target that stays close takes up to
            // 21 hits of 5 before scaling.
            knockbackHorizontal(e, 1.0);
        }
    }

    /**
     * Same scheme as doAttack2Tick with radius 12, base damage 9 and knockback 1.2, over up to 43
     * pulses.
     */
    private void doAttack3Tick() {
        double radius = 12.0;
        for (LivingEntity e : this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(radius),
                e -> e != this && e.m_6084_()
        )) {
            if (e.m_20270_(this) > radius) continue;
            if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e)) continue;

            e.m_6469_(this.m_269291_().m_269333_(this), this.scaleSpecialDamage(9.0f));
            this.applyElementalEffect(e);

            knockbackHorizontal(e, 1.2);
        }
    }

    private void knockbackHorizontal(LivingEntity e, double strength) {
        double dx = e.m_20185_() - this.m_20185_();
        double dz = e.m_20189_() - this.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // Avoids dividing by zero when the entity shares the boss's x and z; such an entity gets
        // no push, though the caller has already damaged it.
        if (len < 0.001) return;

        dx /= len;
        dz /= len;

        e.m_5997_(dx * strength, 0.2, dz * strength);
    }

    /**
     * Drives attacks. m_8036_ accepts only a target that passes m_6084_ and is not friendly. Each
     * m_8037_ faces the target, holds still during an attack, approaches when beyond 6 blocks, and
     * otherwise starts an attack unless isSkillOnCooldown reports true.
     */
    private static class Boss01SkillGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final Boss01BaseEntity mob;

        public Boss01SkillGoal(Boss01BaseEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity t = mob.m_5448_();
            if (t != null && (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t))) return false;
            return t != null && t.m_6084_();
        }

        @Override
        public void m_8037_() {
            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)) {
                // A target that has become friendly is dropped by passing null to m_6710_.
                mob.m_6710_(null);
                return;
            }

            mob.m_21563_().m_24960_(t, 30.0F, 30.0F);

            if (mob.getAttackState() != 0) {
                // Navigation is stopped on every tick while an attack state is set, keeping the
                // boss in place for the whole duration.
                mob.m_21573_().m_26573_();
                return;
            }

            double dist = mob.m_20270_(t);
            if (dist > 6.0) {
                mob.m_21573_().m_5624_(t, 1.15D);
                return;
            }

            if (mob.isSkillOnCooldown()) return;

            // Attack 3 is reached only by a roll other than 0 or 1; the roll's bound is 3 in phase
            // 2 and 2 otherwise. Durations 60, 140 and 300 enclose the hit windows in
            // handleAttackTickServer.
            int roll = mob.phase2
                    ? mob.f_19796_.m_188503_(3)
                    : mob.f_19796_.m_188503_(2);

            if (roll == 0) mob.startAttack(1, 60);
            else if (roll == 1) mob.startAttack(2, 140);
            else mob.startAttack(3, 300);
        }
    }

    /**
     * Adds captured and follow-mode requirements on top of the base goal's downed, owner and
     * distance checks.
     */
    private static class Boss01FollowOwnerGoal extends PalFollowOwnerGoal {
        private final Boss01BaseEntity mob;

        public Boss01FollowOwnerGoal(Boss01BaseEntity mob, double speed, float startDist, float stopDist) {
            super(mob, speed, startDist, stopDist);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (!mob.isCaptured()) return false;
            if (!mob.isFollowMode()) return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (!mob.isCaptured()) return false;
            if (!mob.isFollowMode()) return false;
            return super.m_8045_();
        }
    }

    /**
     * Wandering is limited to uncaptured bosses, so it never competes with following the owner.
     */
    private static class Boss01StrollGoal extends RandomStrollGoal {
        private final Boss01BaseEntity mob;

        public Boss01StrollGoal(Boss01BaseEntity mob, double speed) {
            super(mob, speed);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (mob.isCaptured()) return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (mob.isCaptured()) return false;
            return super.m_8045_();
        }
    }

    /**
     * Retaliating for the owner is limited to captured bosses.
     */
    private static class Boss01OwnerHurtByTargetGoal extends PalOwnerHurtByTargetGoal {
        private final Boss01BaseEntity mob;

        public Boss01OwnerHurtByTargetGoal(Boss01BaseEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (!mob.isCaptured()) return false;
            return super.m_8036_();
        }
    }

    /**
     * Joining the owner's attacks is limited to captured bosses.
     */
    private static class Boss01OwnerHurtTargetGoal extends PalOwnerHurtTargetGoal {
        private final Boss01BaseEntity mob;

        public Boss01OwnerHurtTargetGoal(Boss01BaseEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (!mob.isCaptured()) return false;
            return super.m_8036_();
        }
    }

    /**
     * Self-retaliation is limited to uncaptured bosses, so a captured boss takes targets through
     * its owner goals or the filtered nearest-target goal.
     */
    private static class Boss01HurtByTargetGoal extends HurtByTargetGoal {
        private final Boss01BaseEntity mob;

        public Boss01HurtByTargetGoal(Boss01BaseEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (mob.isCaptured()) return false;
            return super.m_8036_();
        }
    }
}
