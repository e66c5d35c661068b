/*
 * Defines a rideable forest boss that its owner can mount and steer, with a frontal swipe limited
 * by a cooldown and a jump that ends in a landing shockwave. The interaction handler runs its
 * checks in a fixed order before mounting anyone. serverHandleRideAttack and serverHandleJump act
 * only for the exact rider returned by m_6688_. The swipe cooldown lives in synced entity data so
 * both sides can read it, but only the server tick counts it down. serverHandleJump sets
 * slamArmed, and the tick fires doLandingShockwave on the next ground contact and clears the flag
 * either way.
 */
package user.apocalypsenight.entity.boss.forest;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.registry.ModItems;

public class ForestBoss06Entity extends ForestBossPalBaseEntity {

    // ===== Stats =====

    private static final double BASE_HP = 600.0;

    private static final double BASE_ATK = 25.0;

    private static final double BASE_ARMOR = 0.0;

    private static final double BASE_SPEED = 0.10;

    private static final double FOLLOW_RANGE = 24.0;

    /**
     * Returned by m_6048_ and added to this entity's Y when placing the passenger, so the rider
     * stands 6.4 blocks above the boss's position.
     */
    private static final float RIDER_Y_OFFSET = 6.4F;

    // ===== Jump slam =====
    private static final double JUMP_POWER = 0.65;        // 起跳速度
    /**
     * Used both to grow the search box horizontally and as the circular cutoff, so the shockwave
     * reaches 16 blocks of flat distance, and also as the radius of the particle ring.
     */
    private static final double SHOCK_RADIUS = 16.0;       // 落地震波范围

    // ===== Mount-only ride attack (with cooldown) =====
    private static final int RIDE_ATTACK_COOLDOWN_TICKS = 10;

    /**
     * The swipe box is centred ATTACK_RANGE * 0.6 = 2.4 ahead of a point 1.0 above the boss, and
     * ATTACK_WIDTH is its half-width. For a facing along one axis, the box therefore reaches from
     * 0.1 behind that point to 4.9 ahead of it and is 5.0 wide.
     */
    private static final double ATTACK_RANGE = 4.0;
    private static final double ATTACK_WIDTH = 2.5;
    /**
     * Every swipe target is pushed along the flattened facing, scaled by 1.6, plus the fixed
     * KNOCKBACK_Y lift, however far it is from the boss.
     */
    private static final double KNOCKBACK_STRENGTH = 1.6;
    private static final double KNOCKBACK_Y = 0.28;

    /**
     * Both flags are private plain fields outside the synced data, and nothing here writes them to
     * saved data, so they start fresh on every new instance.
     */
    private boolean slamArmed = false;   // 起跳后置 true，落地触发一次
    private boolean wasOnGround = true;  // 用来检测“落地瞬间”

    // ===== Server-authoritative ride cooldown synced to client =====

    private static final EntityDataAccessor<Integer> DATA_RIDE_ATTACK_CD =
            SynchedEntityData.m_135353_(ForestBoss06Entity.class, EntityDataSerializers.f_135028_);

    public ForestBoss06Entity(EntityType<? extends ForestBoss06Entity> type, Level level) {
        super(type, level);
    }

    // ===== Base stats =====

    @Override
    protected void applyMatouStatsOnce() {
        // applyBossStatsOnce doubles the HP argument, so the max-health attribute becomes 1200
        // while bossBaseMaxHealth still returns 600; its once-only flag ignores any later calls.
        applyBossStatsOnce(BASE_HP, BASE_ATK, BASE_ARMOR, BASE_SPEED, FOLLOW_RANGE);
    }

    @Override
    protected double bossBaseMaxHealth() {
        return BASE_HP;
    }

    @Override
    protected double bossBaseAttackDamage() {
        return BASE_ATK;
    }

    @Override
    protected double bossBaseArmor() {
        return BASE_ARMOR;
    }

    @Override
    protected double bossBaseMoveSpeed() {
        return BASE_SPEED;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions base = super.m_6972_(pose);
        // The base class returns 2.7 by 6.0 for any pose; adding 5.0 to the first value gives 7.7
        // by 6.0 here.
        return EntityDimensions.m_20395_(base.f_20377_ + 5.0F, base.f_20378_);
    }

    // ===== Goals =====

    @Override
    protected void m_8099_() {
        // Lower priority numbers win when goals compete, so fighting comes before following the
        // owner, and strolling and looking around are fallbacks.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, true));
        this.f_21345_.m_25352_(3, new ForestBossFollowOwnerGoal(this, 1.0, 8.0F, 2.5F));

        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Target selection puts defending and assisting the owner ahead of striking back at
        // whatever hurt this boss.
        this.f_21346_.m_25352_(1, new PalOwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new PalOwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
    }

    /**
     * Wraps the shared follow goal so that it can neither start nor continue unless the boss is
     * captured and in follow mode; switching to wait ends an active follow at the next continue
     * check.
     */
    private static class ForestBossFollowOwnerGoal extends PalFollowOwnerGoal {
        private final ForestBoss06Entity mob;

        public ForestBossFollowOwnerGoal(ForestBoss06Entity mob, double speed, float startDist, float stopDist) {
            super(mob, speed, startDist, stopDist);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (!mob.isCaptured() || !mob.isFollowMode()) return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (!mob.isCaptured() || !mob.isFollowMode()) return false;
            return super.m_8045_();
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the cooldown counter after the base class's own entries, starting at 0 so a
        // fresh boss can swipe at once.
        this.f_19804_.m_135372_(DATA_RIDE_ATTACK_CD, 0);
    }

    // ===== Interact =====
    @Override
    @NotNull
    public InteractionResult m_6071_(@NotNull Player player, @NotNull InteractionHand hand) {
        // The client gets SUCCESS without any checks; every decision below runs only on the
        // server.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // 1) downed 时：不处理
        if (this.isDowned()) return InteractionResult.PASS;

        // 2) captured 且拿着 Pal Book：交给物品处理
        if (this.isCaptured() && (player.m_21120_(hand).m_150930_(ModItems.PAL_BOOK.get())
                || player.m_21206_().m_150930_(ModItems.PAL_BOOK.get()))) {
            // Returning PASS leaves the click free for the Pal Book's own handling instead of
            // mounting.
            return InteractionResult.PASS;
        }

        // 3) 潜行 + 空手：切换 follow/wait（来自 ForestBossPalBaseEntity）
        if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
            if (player instanceof ServerPlayer sp) {
                this.serverHandleToggleFollow(sp);
            }
            return InteractionResult.CONSUME;
        }

        // 4) 非主人不能骑
        if (player instanceof ServerPlayer sp) {
            // With no owner recorded, nobody may mount; a differing owner is refused as well.
            if (!this.getOwnerUUID().isPresent()
                    || !this.getOwnerUUID().get().equals(sp.m_20148_())) {
                return InteractionResult.PASS;
            }
        }

        // 5) 已经有人骑了就别抢
        if (!this.m_20197_().isEmpty()) return InteractionResult.PASS;

        // 6) 主人骑上去
        player.m_7998_(this, true);
        return InteractionResult.CONSUME;
    }

    // 支持乘客限制
    @Override
    protected boolean m_7310_(@NotNull Entity passenger) {
        // A passenger is allowed only when the boss is not downed, has no passenger yet, and the
        // candidate is a player, which caps riders at one.
        return !this.isDowned()
                && this.m_20197_().isEmpty()
                && passenger instanceof Player;
    }

    // 乘客位置（站在背上）
    @Override
    public void m_19956_(@NotNull Entity passenger, @NotNull MoveFunction move) {
        // super runs first, then the passenger is moved straight above this entity at
        // RIDER_Y_OFFSET, overriding the position super set; X and Z are copied exactly, so the
        // rider stays centred.
        super.m_19956_(passenger, move);
        Vec3 pos = this.m_20182_();
        passenger.m_6034_(pos.f_82479_, pos.f_82480_ + RIDER_Y_OFFSET, pos.f_82481_);
    }

    @Override
    public double m_6048_() {
        // Kept equal to the offset used when positioning the passenger.
        return RIDER_Y_OFFSET;
    }

    @Nullable
    @Override
    public LivingEntity m_6688_() {
        // The entity from m_146895_ counts as the controller only if it is a LivingEntity;
        // otherwise null, which makes travel fall back to normal movement and makes the server
        // ride actions refuse.
        Entity p = this.m_146895_();
        return (p instanceof LivingEntity le) ? le : null;
    }

    // 骑乘移动控制：前后左右
    @Override
    public void m_7023_(@NotNull Vec3 travelVector) {
        // With a rider, the boss copies the rider's yaw and half its pitch, and moves by the
        // rider's strafe and forward inputs instead of travelVector's; only travelVector's
        // vertical part is kept. Speed comes from the attribute that applyBossStatsOnce sets from
        // BASE_SPEED, 0.10 unless modified.
        LivingEntity rider = this.m_6688_();
        if (rider != null) {
            // 朝向跟随骑手
            this.m_146922_(rider.m_146908_());
            this.f_19859_ = this.m_146908_();
            this.m_146926_(rider.m_146909_() * 0.5F);
            this.m_19915_(this.m_146908_(), this.m_146909_());

            float forward = rider.f_20902_;
            float strafe = rider.f_20900_;

            // 基于移动速度属性
            this.m_7910_((float) this.m_21133_(Attributes.f_22279_));

            // strafe 用 X，forward 用 Z
            super.m_7023_(new Vec3(strafe, travelVector.f_82480_, forward));
            return;
        }

        super.m_7023_(travelVector);
    }

    // ===== Ride attack CD helpers =====

    public int getRideAttackCd() {
        // Reads the synced counter, so the value is available on both sides.
        return this.f_19804_.m_135370_(DATA_RIDE_ATTACK_CD);
    }

    public boolean canUseRideAttack() {
        // True once the counter reaches 0; it is never negative because setRideAttackCd clamps.
        return this.getRideAttackCd() <= 0;
    }

    private void setRideAttackCd(int ticks) {
        // Clamping keeps both the tick decrement and any caller from storing a negative value.
        this.f_19804_.m_135381_(DATA_RIDE_ATTACK_CD, Math.max(0, ticks));
    }

    private void startRideAttackCooldown() {
        // Ten ticks at the standard 20 ticks per second is half a second between swipes.
        this.setRideAttackCd(RIDE_ATTACK_COOLDOWN_TICKS);
    }

    // ===== Server authoritative ride attack =====

    /**
     * Server-side ride attack.
     * Security:
     * - only valid if the given player is the current rider
     * - cooldown enforced here
     * - hits in front of the rider's facing
     */
    public void serverHandleRideAttack(ServerPlayer rider) {
        if (this.m_9236_().f_46443_) return;
        // An identity comparison, so only the player object currently controlling this boss can
        // trigger the swipe.
        if (this.m_6688_() != rider) return;
        if (!this.canUseRideAttack()) return;

        // The cooldown starts before the target search, so a swipe that hits nothing still costs
        // its ten ticks.
        this.startRideAttackCooldown();

        Vec3 look = rider.m_20154_().m_82541_();
        // The rider's facing is flattened to the horizontal plane. If the rider looks almost
        // straight up or down, the flat part has near-zero length, so it falls back to +Z before
        // normalizing.
        Vec3 dir = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (dir.m_82556_() < 1.0E-6) dir = new Vec3(0, 0, 1);
        dir = dir.m_82541_();

        // The aim follows the rider's look direction, not the boss's own rotation.
        Vec3 origin = this.m_20182_().m_82520_(0.0, 1.0, 0.0);
        Vec3 center = origin.m_82549_(dir.m_82490_(ATTACK_RANGE * 0.6));

        AABB box = new AABB(
                center.f_82479_ - ATTACK_WIDTH, center.f_82480_ - 1.4, center.f_82481_ - ATTACK_WIDTH,
                center.f_82479_ + ATTACK_WIDTH, center.f_82480_ + 1.4, center.f_82481_ + ATTACK_WIDTH
        );

        // Excludes the rider, the boss itself, anything the base helpers mark as a friendly pal or
        // player, and anything passing the team check m_7307_.
        List<LivingEntity> targets = this.m_9236_().m_6443_(LivingEntity.class, box, e ->
                e.m_6084_()
                        && e != rider
                        && e != this
                        && !isFriendlyPalTarget(e)
                        && !isFriendlyPlayerTarget(e)
                        && !this.m_7307_(e)
        );
        if (targets.isEmpty()) return;

        // Damage is read from the attack attribute at hit time (25 from applyBossStatsOnce unless
        // modified). Every target in the box takes the full amount, with no falloff.
        float dmg = (float) this.m_21133_(Attributes.f_22281_);
        DamageSource ds = this.m_269291_().m_269333_(this);

        for (LivingEntity t : targets) {
            t.m_6469_(ds, dmg);
            t.m_5997_(dir.f_82479_ * KNOCKBACK_STRENGTH, KNOCKBACK_Y, dir.f_82481_ * KNOCKBACK_STRENGTH);
            t.f_19864_ = true;
        }
    }

    /**
     * Uses the same rider identity check as the swipe but has no cooldown, so needing ground
     * contact is the only limit on repeating it.
     */
    public void serverHandleJump(ServerPlayer rider) {
        if (this.m_9236_().f_46443_) return;
        if (this.m_6688_() != rider) return;

        // 只要求 pal level >= 30
        if (this.getPalLevel() < 30) return;

        // 只能在地面起跳
        if (!this.m_20096_()) return;

        // 向上起跳
        Vec3 v = this.m_20184_();
        // Horizontal velocity is kept and only the vertical part is replaced with 0.65, so a
        // moving boss jumps forward along its current path.
        this.m_20334_(v.f_82479_, JUMP_POWER, v.f_82481_);
        this.f_19812_ = true;

        // 起跳后期待下一次落地触发震波
        this.slamArmed = true;
    }

    private void doLandingShockwave() {
        // Needs a ServerLevel for the particle call at the end; otherwise nothing happens.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        Vec3 pos = this.m_20182_();
        // Candidates come from the hitbox grown by 16 horizontally and 1.5 vertically; the loop
        // then keeps only those within a 16-block flat circle.
        AABB aabb = this.m_20191_().m_82377_(SHOCK_RADIUS, 1.5, SHOCK_RADIUS);

        java.util.List<LivingEntity> list = sl.m_6443_(LivingEntity.class, aabb, e -> e.m_6084_() && e != this);

        LivingEntity rider = this.m_6688_();
        // The UUID is taken only from a player rider; it lets the loop spare pals owned by that
        // rider even where the other friendly checks would not.
        UUID riderUuid = (rider instanceof Player p) ? p.m_20148_() : null;

        for (LivingEntity e : list) {
            if (e == rider) continue;

            // 保险：骑手自己的 pal 不受震波影响
            if (riderUuid != null && e instanceof PalBaseEntity pal) {
                UUID owner = pal.getOwnerUUID().orElse(null);
                if (owner != null && owner.equals(riderUuid)) continue;
            }

            if (isFriendlyPalTarget(e)) continue;
            if (isFriendlyPlayerTarget(e)) continue;

            // mob 队伍/scoreboard 规则
            if (rider != null && rider.m_7307_(e)) continue;
            if (this.m_7307_(e)) continue;

            Vec3 diff = e.m_20182_().m_82546_(pos);
            Vec3 flat = new Vec3(diff.f_82479_, 0.0, diff.f_82481_);
            double d2 = flat.m_82556_();
            // Skips entities beyond 16 flat blocks, such as those in the box's corners. It also
            // skips anything almost exactly at the centre, where the knockback direction would
            // have no length.
            if (d2 > SHOCK_RADIUS * SHOCK_RADIUS || d2 < 1.0E-6) continue;

            double dist = Math.sqrt(d2);
            // Falloff is linear with flat distance and floored at 0.15. At 8 blocks the factor is
            // 0.5, giving 12 damage (25 * 0.96 * 0.5), a horizontal push of 0.6 and a lift of
            // 0.175. At 15 blocks the raw 0.0625 is raised to 0.15, giving 3.6 damage.
            double factor = 1.0 - (dist / SHOCK_RADIUS);
            factor = Mth.m_14008_(factor, 0.15, 1.0); // 远处也至少 15%

            // Uses the constant BASE_ATK rather than the attack attribute, so attribute changes do
            // not alter shockwave damage.
            float dmg = (float) (BASE_ATK * 0.96 * factor);
            e.m_6469_(this.m_269291_().m_269333_(this), dmg);

            Vec3 dir = flat.m_82541_();
            e.m_5997_(dir.f_82479_ * (1.2 * factor), 0.35 * factor, dir.f_82481_ * (1.2 * factor));
            e.f_19864_ = true;
        }

        // The ring is drawn once, after all hits, at the full radius whether or not anything was
        // hit.
        spawnRingParticles(sl, SHOCK_RADIUS);
    }

    private void spawnRingParticles(ServerLevel sl, double radius) {
        // 56 points spaced 2π/56 radians apart form a circle of the given radius around the boss,
        // each spawning a single particle.
        int points = 56;
        double y = this.m_20186_() + 0.15;
        for (int i = 0; i < points; i++) {
            double a = (Math.PI * 2.0) * (i / (double) points);
            double x = this.m_20185_() + Math.cos(a) * radius;
            double z = this.m_20189_() + Math.sin(a) * radius;
            sl.m_8767_(ParticleTypes.f_123796_, x, y, z, 1, 0, 0.02, 0, 0.01);
        }
    }

    @Override
    public void m_8119_() {
        // The base tick runs first and handles wait-mode pinning and AI toggling; after it, the
        // cooldown counts down by one per server tick until it reaches 0.
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        int cd = this.getRideAttackCd();
        if (cd > 0) this.setRideAttackCd(cd - 1);

        // ★落地检测：只在“落地瞬间”触发一次（起跳后 armed）
        boolean onGround = this.m_20096_();
        // A landing is a tick that is grounded after an airborne one; wasOnGround starts true, so
        // a newly created boss is not treated as landing.
        if (!wasOnGround && onGround) {
            // 落地瞬间
            if (this.slamArmed && this.getPalLevel() >= 30 && this.m_20160_()) {
                this.slamArmed = false;
                doLandingShockwave();
            } else {
                // 不触发但清空，避免连环落地误触
                this.slamArmed = false;
            }
        }
        // Updated after the landing check on every server tick, so the next comparison uses this
        // tick's state.
        wasOnGround = onGround;
    }

    // ===== Animations =====
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops the walk animation while moving and stops otherwise.
        AnimationController<ForestBoss06Entity> main = new AnimationController<>(
                this, "main", 0,
                state -> {
                    if (state.isMoving()) {
                        state.getController().setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
                        return PlayState.CONTINUE;
                    }
                    return PlayState.STOP;
                }
        );

        // controller 保留，触发动画暂用 walk
        AnimationController<ForestBoss06Entity> attack =
                new AnimationController<ForestBoss06Entity>(this, "attack", 0, state -> PlayState.STOP)
                        .triggerableAnim("attack1", RawAnimation.begin().then("walk", Animation.LoopType.PLAY_ONCE))
                        .triggerableAnim("attack2", RawAnimation.begin().then("walk", Animation.LoopType.PLAY_ONCE))
                        .triggerableAnim("attack3", RawAnimation.begin().then("walk", Animation.LoopType.PLAY_ONCE));

        // Both controllers use a transition time of 0. The attack controller's handler always
        // returns STOP, so its named animations play only when triggered by name.
        controllers.add(main);
        controllers.add(attack);
    }
}
