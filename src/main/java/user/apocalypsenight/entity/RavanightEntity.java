/*
 * Defines a rideable mob with an optional owner and a GeckoLib walk animation. A player mounts it
 * by interacting with it, and while ridden its movement follows the rider's input. Two server-side
 * entry points, serverHandleRideAttack and serverHandleJump, return at once unless they run on the
 * server and are given the current rider. The attack strikes everything in a box ahead and starts
 * a cooldown kept in synced entity data, which the server tick counts down. The jump arms
 * slamArmed, and the tick watches the change from air to ground through wasOnGround so that the
 * next landing fires one radial shockwave.
 */
package user.apocalypsenight.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;

public class RavanightEntity extends PalBaseEntity implements GeoEntity {

    // 骑乘高度（模型相关）
    private static final float RIDER_Y_OFFSET = 1.2f;

    // ===== 移动技能参数 =====
    private static final double JUMP_POWER = 0.65D;        // 小跳（不会太猛）
    /**
     * Used three ways: as the horizontal growth of the landing search box, as the hit cut-off
     * distance, and as the particle ring radius, so changing it changes all three together.
     */
    private static final double SHOCK_RADIUS = 4.0D;      // 落地冲击半径

    // ===== “移动技能”冷却（同步给客户端）=====
    private static final int RIDE_ATTACK_COOLDOWN_TICKS = 10;
    /**
     * Synced so that client code can read getRideAttackCd; only the server writes it, through
     * setRideAttackCd, which clamps the value at 0.
     */
    private static final EntityDataAccessor<Integer> DATA_RIDE_ATTACK_CD =
            SynchedEntityData.m_135353_(RavanightEntity.class, EntityDataSerializers.f_135028_);

    private boolean slamArmed = false;        // 是否处于“待落地冲击”状态
    /**
     * Starts true, so a first tick already on the ground does not count as a landing.
     */
    private boolean wasOnGround = true;       // 用于检测“空中->地面”


    // ===== “移动技能”参数 =====
    private static final double ATTACK_RANGE = 4.0D;   // 前方有效距离
    /**
     * This is a half-width: the search box spans 2 × 2.5 = 5 blocks on both horizontal axes around
     * its centre.
     */
    private static final double ATTACK_WIDTH = 2.5D;   // 横向宽度（越大越容易打中）
    private static final double KNOCKBACK_STRENGTH = 1.6D; // 击退强度
    private static final double KNOCKBACK_Y = 0.28D;       // 微微击飞

    @Override
    protected void m_8099_() {
        super.m_8099_();
        System.out.println("Rabbnight registerGoals called");
        // The first argument of each added goal is its priority number; the block from FloatGoal
        // onward adds further goals on top of those above.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // 最基础的敌对逻辑：被打才会反击
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_());
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));

        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new PalFollowOwnerGoal(this, 1.0D, 8.0F, 2.5F));
        this.f_21346_.m_25352_(1, new PalOwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new PalOwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    /**
     * The same numbers (30, 0.10, 5 and 0) are also registered in createAttributes.
     */
    @Override protected double baseMaxHealth() { return 30.0D; }
    @Override protected double baseAttackDamage() { return 5.0D; }
    @Override protected double baseArmor() { return 0.0D; }
    @Override protected double baseMoveSpeed() { return 0.10D; }

    /**
     * Built once per instance from this entity and handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public RavanightEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * The f_22279_ value is read back in m_7023_ as the ridden speed, and the f_22281_ value is
     * read back as the ride-attack damage; the last entry sets Forge's entity gravity to 0.08.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.10D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22268_(Attributes.f_22277_, 24.0D)
                .m_22268_(ForgeMod.ENTITY_GRAVITY.get(), 0.08D);
    }

    // ====== 冷却数据 ======
    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Must be defined here before getRideAttackCd or setRideAttackCd can use it; a start of 0
        // means the ride attack is ready at once.
        this.f_19804_.m_135372_(DATA_RIDE_ATTACK_CD, 0);
    }

    // ====== 骑乘 ======
    @Override
    public @NotNull InteractionResult m_6071_(@NotNull Player player, @NotNull InteractionHand hand) {
        // The client reports success without changing anything; all checks and the mount happen on
        // the server.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player.m_6144_()) return InteractionResult.PASS;

        // When an owner is set, only the player with that UUID can mount; without an owner, any
        // player passes this check.
        if (player instanceof ServerPlayer sp && getOwnerUUID().isPresent() && !getOwnerUUID().get().equals(sp.m_20148_()))
            return InteractionResult.PASS;

        // A single rider at a time; m_7310_ enforces the same rule and also accepts only players.
        if (!this.m_20197_().isEmpty()) return InteractionResult.PASS;

        player.m_7998_(this, true);
        return InteractionResult.CONSUME;
    }

    @Override
    protected boolean m_7310_(@NotNull Entity passenger) {
        return this.m_20197_().isEmpty() && passenger instanceof Player;
    }

    @Override
    public void m_19956_(@NotNull Entity passenger, @NotNull MoveFunction moveFunction) {
        super.m_19956_(passenger, moveFunction);
        Vec3 pos = this.m_20182_();
        // After the default positioning, the passenger is placed straight above this entity's
        // position at RIDER_Y_OFFSET, the same value m_6048_ returns.
        passenger.m_6034_(pos.f_82479_, pos.f_82480_ + RIDER_Y_OFFSET, pos.f_82481_);
    }

    @Override
    public double m_6048_() {
        return RIDER_Y_OFFSET;
    }

    @Override
    @Nullable
    public LivingEntity m_6688_() {
        // The rider is m_146895_() only when that is a LivingEntity; otherwise null, which every
        // ride method here treats as not ridden.
        Entity p = this.m_146895_();
        return (p instanceof LivingEntity le) ? le : null;
    }

    @Override
    public void m_7023_(@NotNull Vec3 travelVector) {
        LivingEntity rider = m_6688_();
        if (rider != null) {
            // This copies the rider's m_146908_ value and half its m_146909_ value, so the mob
            // turns with the rider.
            this.m_146922_(rider.m_146908_());
            this.f_19859_ = this.m_146908_();
            this.m_146926_(rider.m_146909_() * 0.5F);
            this.m_19915_(this.m_146908_(), this.m_146909_());

            float forward = rider.f_20902_;
            float strafe = rider.f_20900_;

            this.m_7910_((float) this.m_21133_(Attributes.f_22279_));
            // The rider's f_20900_ and f_20902_ become the x and z of the travel vector, while the
            // incoming y is kept, at the speed set just above.
            super.m_7023_(new Vec3(strafe, travelVector.f_82480_, forward));
        } else {
            super.m_7023_(travelVector);
        }
    }

    // ====== “移动技能”(空格)冷却状态（服务端权威）======
    public int getRideAttackCd() { return this.f_19804_.m_135370_(DATA_RIDE_ATTACK_CD); }
    public boolean canUseRideAttack() { return getRideAttackCd() <= 0; }

    /**
     * Negative input is stored as 0, so the decrement in m_8119_ never goes below zero.
     */
    private void setRideAttackCd(int ticks) { this.f_19804_.m_135381_(DATA_RIDE_ATTACK_CD, Math.max(0, ticks)); }
    private void startRideAttackCooldown() { setRideAttackCd(RIDE_ATTACK_COOLDOWN_TICKS); }

    /** 空格攻击 */
    public void serverHandleRideAttack(ServerPlayer rider) {
        if (this.m_9236_().f_46443_) return;
        if (this.m_6688_() != rider) return;
        if (!canUseRideAttack()) return;

        // The cooldown starts before the target search, so a swing that hits nothing still costs
        // 10 ticks.
        startRideAttackCooldown();

        // 取包围盒范围内目标
        Vec3 look = rider.m_20154_().m_82541_();
        // Only the horizontal part of the look vector is kept, so pitch does not tilt the strike.
        Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking nearly straight up or down leaves almost zero length, so a fixed direction of +z
        // is used instead of normalizing near-zero.
        if (dir.m_82556_() < 1.0e-6) dir = new Vec3(0, 0, 1);
        dir = dir.m_82541_();

        Vec3 origin = this.m_20182_().m_82520_(0, 1.0, 0);
        // Example: with dir = (0,0,1), the centre sits 2.4 ahead at height +1, so the box covers z
        // from -0.1 to +4.9, x ±2.5 and y from -0.4 to +2.4 relative to the mob. The box stays
        // axis-aligned even for diagonal aims.
        Vec3 center = origin.m_82549_(dir.m_82490_(ATTACK_RANGE * 0.6)); // 中心点向前推一点

        AABB box = new AABB(
                center.f_82479_ - ATTACK_WIDTH, center.f_82480_ - 1.4, center.f_82481_ - ATTACK_WIDTH,
                center.f_82479_ + ATTACK_WIDTH, center.f_82480_ + 1.4, center.f_82481_ + ATTACK_WIDTH
        );

        List<LivingEntity> targets = this.m_9236_().m_6443_(
                LivingEntity.class,
                box,
                e -> e.m_6084_() && e != rider && e != this
        );

        // An empty list leaves only the already-started cooldown as the effect.
        if (targets.isEmpty()) return;

        // 伤害与击退
        float dmg = (float) this.m_21133_(Attributes.f_22281_);
        // All targets take the same damage value, read from the f_22281_ attribute (5.0 by
        // default).
        DamageSource ds = this.m_269291_().m_269333_(this);

        for (LivingEntity t : targets) {
            // 造成伤害
            t.m_6469_(ds, dmg);

            // 沿 dir 方向击退，并微微击飞
            t.m_5997_(dir.f_82479_ * KNOCKBACK_STRENGTH, KNOCKBACK_Y, dir.f_82481_ * KNOCKBACK_STRENGTH);

            // 让客户端同步速度
            t.f_19864_ = true;
        }
    }

    public void serverHandleJump(ServerPlayer rider) {
        if (this.m_9236_().f_46443_) return;
        if (this.m_6688_() != rider) return;

        // 等级门槛
        if (this.getPalLevel() < 30) return;

        // 只允许在地面起跳
        if (!this.m_20096_()) return;

        // 小跳
        Vec3 v = this.m_20184_();
        this.m_20334_(v.f_82479_, JUMP_POWER, v.f_82481_);
        // The vertical speed is replaced rather than added, so each jump always reaches the same
        // 0.65 lift.
        this.f_19812_ = true;

        // Consumed or cleared by m_8119_ at the next landing, whatever the outcome.
        slamArmed = true; // 标记：下一次落地要冲击
    }

    /** 落地冲击：伤害 + 击退（水平 + 轻微上抛） */
    private void doLandingShockwave() {
        // Damage and particles are applied only through a ServerLevel.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        Vec3 pos = this.m_20182_();
        // The search box is this entity's bounds grown by 4 horizontally and 1.5 vertically; its
        // corners reach past radius 4, and those entities are dropped by the distance test below.
        AABB aabb = this.m_20191_().m_82377_(SHOCK_RADIUS, 1.5, SHOCK_RADIUS);

        List<LivingEntity> list = sl.m_6443_(
                LivingEntity.class,
                aabb,
                e -> e.m_6084_() && e != this
        );

        LivingEntity rider = m_6688_();
        UUID riderUuid = (rider instanceof Player p) ? p.m_20148_() : null;

        for (LivingEntity e : list) {
            if (e == rider) continue;

            // 不伤害主人/队友
            if (riderUuid != null && e instanceof PalBaseEntity pal) {
                UUID owner = pal.getOwnerUUID().orElse(null);
                if (owner != null && owner.equals(riderUuid)) continue;
            }
            if (rider != null && rider.m_7307_(e)) continue;
            if (this.m_7307_(e)) continue;

            Vec3 diff = e.m_20182_().m_82546_(pos);
            Vec3 flat = new Vec3(diff.f_82479_, 0, diff.f_82481_);
            double d2 = flat.m_82556_();
            double r2 = SHOCK_RADIUS * SHOCK_RADIUS;
            // Entities at the exact centre are skipped as well, because their flat offset cannot
            // be normalized into a push direction.
            if (d2 > r2 || d2 < 1.0e-6) continue;

            double dist = Math.sqrt(d2);
            double factor = 1.0 - (dist / SHOCK_RADIUS);
            // Example: at distance 2 the factor is 1 - 2/4 = 0.5; at 3.6 it is 0.1, which is
            // raised to the floor of 0.15.
            factor = Mth.m_14008_(factor, 0.15, 1.0);

            // With factor 0.5 this deals 6 damage and pushes 0.6 outward and 0.175 up; with the
            // 0.15 floor it deals 1.8.
            float dmg = (float) (12.0 * factor);
            e.m_6469_(this.m_269291_().m_269333_(this), dmg);

            Vec3 dir = flat.m_82541_();
            e.m_5997_(dir.f_82479_ * (1.2 * factor), 0.35 * factor, dir.f_82481_ * (1.2 * factor));
            e.f_19864_ = true;
        }

        spawnRingParticles(sl, SHOCK_RADIUS);
    }

    private void spawnRingParticles(ServerLevel sl, double radius) {
        // Evenly spaced points: each one advances 2π/56 radians, so point 14 lands at angle π/2,
        // one radius along +z.
        int points = 56;
        double y = this.m_20186_() + 0.15;
        for (int i = 0; i < points; i++) {
            double a = (Math.PI * 2.0) * (i / (double)points);
            double x = this.m_20185_() + Math.cos(a) * radius;
            double z = this.m_20189_() + Math.sin(a) * radius;
            sl.m_8767_(ParticleTypes.f_123796_, x, y, z, 1, 0, 0.02, 0, 0.01);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The cooldown and slam state are handled only on the server.
        if (this.m_9236_().f_46443_) return;

        // ===== 每 tick 减冷却 =====
        int cd = getRideAttackCd();
        if (cd > 0) setRideAttackCd(cd - 1);

        // ===== 检测：从空中落到地面 => 一次性冲击 =====
        boolean onGround = this.m_20096_();
        // Only the first tick on the ground after an airborne tick counts, so each landing fires
        // at most once.
        if (!wasOnGround && onGround) {
            // 只有“刚起跳后落地”才触发
            if (slamArmed && getPalLevel() >= 30 && this.m_20160_()) {
                slamArmed = false;
                doLandingShockwave();
            } else {
                // 没起跳就落地，清标记避免误触发
                slamArmed = false;
            }
        }

        // Updated every server tick, including ticks with no landing, so the next comparison uses
        // this tick's state.
        wasOnGround = onGround;
    }

    // ====== 动画 ======
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        AnimationController<RavanightEntity> main =
                new AnimationController<>(this, "main", 0, this::walkOnlyPredicate);
        controllers.add(main);
    }

    private PlayState walkOnlyPredicate(AnimationState<RavanightEntity> state) {
        if (state.isMoving()) {
            // While moving, "walk" loops; otherwise STOP halts the controller, and no idle
            // animation is set.
            state.getController().setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    public static boolean checkRavanightSpawn(EntityType<RavanightEntity> type, ServerLevelAccessor level,
                                              MobSpawnType reason, BlockPos pos, RandomSource random) {
        // Spawn placement relies entirely on Mob.m_217057_, with no extra rules for this mob.
        return Mob.m_217057_(type, level, reason, pos, random);
    }
}
