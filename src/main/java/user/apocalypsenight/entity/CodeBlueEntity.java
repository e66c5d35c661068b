/*
 * Runs a capturable boss whose skill goal walks to within APPROACH_DISTANCE of its target on the
 * horizontal plane and then starts one of four timed attacks. An attack's effect fires only when
 * its duration runs out. The attack state, an int from 0 to 4, is kept both in a field and in
 * synced entity data, so the animation controller can pick a clip from it. Finished attacks apply
 * area debuffs, raise the debuff multipliers, or schedule bursts that later ticks fire at fixed
 * intervals. Periodic-damage debuffs are tracked per target UUID in paired expiry and next-hit
 * maps, and a captured instance copies its owner's targets and switches between follow and wait
 * when its owner interacts with it.
 */
package user.apocalypsenight.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.fx.PalFx;
import user.apocalypsenight.util.GuildUtil;

/**
 * Boss health, armour and speed come from the overrides below; all damage comes from skills,
 * because the base attack damage is 0 and m_7327_ returns false.
 */
public class CodeBlueEntity extends BossMatouBaseEntity {

    /**
     * Defaults to true in m_8097_. It is saved as "FollowMode" and also falls back to true when
     * that key is missing on load.
     */
    private static final EntityDataAccessor<Boolean> FOLLOW_MODE =
        SynchedEntityData.m_135353_(CodeBlueEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Mirrors attackState. Code that changes the state writes both through setAttackStateSynced,
     * and when f_46443_ is set, m_8119_ copies this value back into the field for the animation
     * controller.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE =
        SynchedEntityData.m_135353_(CodeBlueEntity.class, EntityDataSerializers.f_135028_);

    // ===== Attack tuning =====
    private static final int ATTACK1_DURATION = 62;
    /**
     * Attack 2 shares the attack1 clip in the controller, and its duration is the same as attack
     * 1's.
     */
    private static final int ATTACK2_DURATION = 62;
    private static final int ATTACK3_DURATION = 119;
    private static final int ATTACK4_DURATION = 119;

    /**
     * Applied with Math.max when an attack finishes, so a longer cooldown still left is never
     * shortened; m_8119_ lowers it by one per call.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 160;
    /**
     * Compared as a square against squared horizontal distance in the skill goal, so the height
     * difference is ignored.
     */
    private static final double APPROACH_DISTANCE = 6.0;

    /**
     * Used both to grow the bounding-box query and as the distance limit in isEnemyTarget, so
     * entities in the box's corners beyond 20 are dropped.
     */
    private static final double ATTACK1_RADIUS = 20.0;
    /**
     * Despite the name, this limits both DOT and SUFFOCATE hits: a marked target farther than this
     * from the entity is skipped for that hit, but its schedule still advances.
     */
    private static final double ATTACK2_DOT_RADIUS = 20.0;

    /**
     * Attack 3's rings also knock targets back, while attack 4's wider rings add random debuffs
     * instead.
     */
    private static final double ATTACK3_RADIUS = 10.0;
    private static final double ATTACK4_RADIUS = 15.0;

    /**
     * Example from calcDebuffDuration: level 11 gives 200 + 10 * 6 = 260 ticks, or 520 once the
     * duration multiplier is 2.0.
     */
    private static final int BASE_DEBUFF_DURATION = 200; // 10s
    private static final int LEVEL_DURATION_BONUS = 6;

    /**
     * The gap between periodic hits, measured in the level time read as now.
     */
    private static final int PERIODIC_DAMAGE_INTERVAL = 20;
    /**
     * Each hit deals 3.0 * DAMAGE_MULTIPLIER = 6.0, or 12.0 after the DOUBLE_DAMAGE buff.
     */
    private static final float PERIODIC_DAMAGE = 3.0f;
    private static final float DAMAGE_MULTIPLIER = 2.0f;

    /**
     * The gap between successive explosion rings of attack 3, and of attack 4 below, in the same
     * time units as now.
     */
    private static final int ATTACK3_INTERVAL = 20;
    private static final int ATTACK4_INTERVAL = 10;

    // Damage from sources farther away than this is ignored
    private static final double DAMAGE_ACCEPT_RADIUS = 15.0;

    /**
     * Returned for every pose by m_6972_.
     */
    private static final EntityDimensions HITBOX = EntityDimensions.m_20395_(2.9f, 3.2f);

    // ===== Runtime =====
    private int skillCooldownTicks = 0;

    // 0 = nothing, 1..4 = attack
    private int attackDurationTicks = 0;
    /**
     * Counts up from 0 while attackState is non-zero and is reset to 0 when the attack finishes.
     */
    private int attackTicks = 0;
    private int attackState = 0;

    /**
     * Phase 2 is set by onPhase2Start and also by the skill goal at 70 percent health; phase 3 is
     * set at 40 percent by m_8119_ or by the goal, whichever runs first.
     */
    private boolean phase2Unlocked = false;
    private boolean phase3Unlocked = false;
    /**
     * Keeps the phase 3 miasma effect to a single spawn; it is saved, so a reload does not replay
     * it.
     */
    private boolean phase3FxTriggered = false;

    /**
     * Guards applyMatouStatsOnce so its body runs at most once per instance; the flag is not
     * written to the save tag.
     */
    private boolean customStatsApplied = false;

    // Attack2 (P2)
    private double debuffDurationMultiplier = 1.0;
    /**
     * Both multipliers only rise to 2.0 through Math.max in doAttack2AfterAnimation, nothing in
     * this class lowers them, and they are saved with the entity.
     */
    private double debuffDamageMultiplier = 1.0;

    // Attack3 (P3)
    private int attack3BurstsLeft = 0;
    /**
     * The burst fires once the level time read as now reaches this value.
     */
    private long attack3NextBurstTick = 0L;

    // Attack4 (P3)
    private int attack4BurstsLeft = 0;
    private long attack4NextBurstTick = 0L;

    /**
     * Keyed by target UUID. Reapplying DOT overwrites both entries instead of stacking, and
     * neither map is saved.
     */
    private final Map<UUID, Long> dotExpire = new HashMap<>();
    private final Map<UUID, Long> dotNextTick = new HashMap<>();

    /**
     * SUFFOCATE uses the same scheme as the DOT maps, but its hits use the target's own damage
     * sources rather than this entity.
     */
    private final Map<UUID, Long> suffocateExpire = new HashMap<>();
    private final Map<UUID, Long> suffocateNextTick = new HashMap<>();

    // Wait/stand
    private BlockPos standPos = null;

    public CodeBlueEntity(EntityType<? extends CodeBlueEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 40;
    }

    @Override
    protected void m_8097_() {
        // The parent's entries are defined first, and then the two synced values this class reads
        // on both sides.
        super.m_8097_();
        this.f_19804_.m_135372_(FOLLOW_MODE, true);
        this.f_19804_.m_135372_(DATA_ATTACK_STATE, 0);
    }

    // ===== Boss skeleton =====
    @Override
    protected double bossBaseMaxHealth() { return 1500.0; }

    /**
     * The value is zero and m_7327_ always returns false, so skills are the only way this entity
     * deals damage.
     */
    @Override
    protected double bossBaseAttackDamage() { return 0.0; }

    @Override
    protected double bossBaseArmor() { return 16.0; }

    @Override
    protected double bossBaseMoveSpeed() { return 0.30; }

    /**
     * Matches the 0.70f check the skill goal repeats, so the phase 2 attack pool opens at the same
     * health fraction.
     */
    @Override
    protected float phase2Threshold() { return 0.70f; }

    @Override
    protected void onPhase2Start() {
        // Unlocks attack 3 in the skill goal's roll.
        phase2Unlocked = true;
    }

    /**
     * Ground navigation, which the skill goal drives with m_5624_ and stops with m_26573_.
     */
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return HITBOX;
    }

    @Override
    protected void applyMatouStatsOnce() {
        // The flag is set before any stats are applied, so a repeated call returns at once.
        if (customStatsApplied) return;
        customStatsApplied = true;

        this.refreshAllStats();
        // refreshAllStats runs first, and then the f_22277_ attribute base is set to 64.0 on top
        // of it.
        this.setAttrBase(Attributes.f_22277_, 64.0);
        this.m_21153_(this.m_21233_());
    }

    /**
     * The skill goal sits at priority 1 and claims MOVE and LOOK, so while it runs it takes
     * precedence over following, strolling and looking around.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));

        this.f_21345_.m_25352_(1, new CodeBlueSkillGoal(this));
        this.f_21345_.m_25352_(2, new CodeBlueFollowOwnerGoal(this, 1.15, 6.0f, 2.0f));

        this.f_21345_.m_25352_(6, new CodeBlueStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new CodeBlueOwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new CodeBlueOwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new CodeBlueHurtByTargetGoal(this));

        // The player and mob target predicates both exclude this entity itself and anything that
        // isFriendlyPalTarget or isFriendlyPlayerTarget accepts.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<Player>(
            this, Player.class, 10, true, false,
            e -> e != this && !isFriendlyPalTarget(e) && !isFriendlyPlayerTarget(e)
        ));

        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<Mob>(
            this, Mob.class, 10, true, false,
            e -> e != this && !isFriendlyPalTarget(e) && !isFriendlyPlayerTarget(e)
        ));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        RawAnimation walk = RawAnimation.begin().thenLoop("walk");
        RawAnimation atk1 = RawAnimation.begin().thenPlay("attack1");
        RawAnimation atk3 = RawAnimation.begin().thenPlay("attack3");
        RawAnimation atk4 = RawAnimation.begin().thenPlay("attack4");

        // Chooses the clip from attackState each time it runs. States 1 and 2 share attack1; with
        // no attack, the walk clip loops while the m_165925_ value of m_20184_ is above 0.01, and
        // otherwise the controller stops.
        data.add(new AnimationController<>(this, "main", 0, state -> {
            final int atk = this.attackState;

            if (atk == 1 || atk == 2) return state.setAndContinue(atk1);
            if (atk == 3) return state.setAndContinue(atk3);
            if (atk == 4) return state.setAndContinue(atk4);

            if (this.m_20184_().m_165925_() > 0.01) return state.setAndContinue(walk);
            return PlayState.STOP;
        }));
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Always false, so contact with a target never deals damage through this path.
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        Entity direct = source.m_7640_();
        // The attacker is preferred over the direct entity. For example, a projectile landing next
        // to the boss from a shooter 30 blocks away is measured at 30 and rejected; sources with
        // no entity skip the distance check.
        Entity ref = (attacker != null) ? attacker : direct;

        if (ref != null && ref != this && this.m_20270_(ref) > DAMAGE_ACCEPT_RADIUS) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // When f_46443_ is set, the only work done is copying the synced attack state so the
        // controller sees it.
        if (this.m_9236_().f_46443_) {
            this.attackState = this.f_19804_.m_135370_(DATA_ATTACK_STATE);
            return;
        }

        // While waiting, navigation and motion are cleared and the entity is pinned to the block
        // centre of standPos. standPos is captured the first time it is null, such as after
        // loading a tag with no Stand keys.
        if (isWaiting()) {
            this.m_21573_().m_26573_();
            this.m_20334_(0, 0, 0);

            if (standPos == null) standPos = this.m_20183_();
            this.m_6034_(standPos.m_123341_() + 0.5, standPos.m_123342_(), standPos.m_123343_() + 0.5);

            this.m_6710_(null);
            if (!this.m_21525_()) this.m_21557_(true);
        } else {
            // Reverses m_21557_ only when the entity is in follow mode and not downed.
            if (this.m_21525_() && isFollowMode() && !isDowned()) this.m_21557_(false);
        }

        syncTargetFromOwnerIfCaptured();

        // Example: with a maximum of 1500 the check passes at 600 or less, and the miasma effect
        // spawns once on a ServerLevel.
        if (!phase3Unlocked && this.m_21223_() <= this.m_21233_() * 0.40f) {
            phase3Unlocked = true;
            if (!phase3FxTriggered && this.m_9236_() instanceof ServerLevel sl) {
                phase3FxTriggered = true;
                PalFx.spawnBlackMiasmaBig(sl, this.m_20182_());
            }
        }

        if (skillCooldownTicks > 0) skillCooldownTicks--;

        // This order matters: when tickAttackState finishes attack 3 or 4 it sets the next burst
        // time to now, so the burst ticks below fire the first ring in the same call.
        tickAttackState();
        tickPeriodicDebuffs();

        tickAttack3Bursts();
        tickAttack4Bursts();
    }

    /**
     * Advances the current attack by one tick. When attackTicks reaches the duration, for example
     * 62 calls for attack 1, it clears the state, applies the cooldown and then runs that attack's
     * effect.
     */
    private void tickAttackState() {
        if (this.attackState == 0) {
            if (this.attackTicks != 0) this.attackTicks = 0;
            return;
        }

        this.attackTicks++;
        final int duration = getAttackDuration(this.attackState);

        if (this.attackTicks < duration) return;

        int finished = this.attackState;
        // The state is cleared before the effect runs, and the finished number was copied first so
        // the effect can still be chosen.
        setAttackStateSynced(0);
        this.attackTicks = 0;
        this.attackDurationTicks = 0;
        this.skillCooldownTicks = Math.max(this.skillCooldownTicks, ATTACK_COOLDOWN_TICKS);

        // ตรงนี้เรียกได้ เพราะมันถูกเรียกตอน "จบอนิเมชั่น (dur)" ไม่ใช่ตอน startAttack()
        if (finished == 1) doAttack1AfterAnimation();
        else if (finished == 2) doAttack2AfterAnimation();
        else if (finished == 3) doAttack3AfterAnimation();
        else if (finished == 4) doAttack4AfterAnimation();
    }

    /**
     * Any state other than 1, 2 or 3 falls through to attack 4's duration.
     */
    private int getAttackDuration(int state) {
        if (state == 1) return ATTACK1_DURATION;
        if (state == 2) return ATTACK2_DURATION;
        if (state == 3) return ATTACK3_DURATION;
        return ATTACK4_DURATION;
    }

    private int calcDebuffDuration() {
        // A level below 1 is treated as 1, so the duration never drops below the base before the
        // multiplier is applied.
        int lv = Math.max(1, this.getPalLevel());
        int base = BASE_DEBUFF_DURATION + (lv - 1) * LEVEL_DURATION_BONUS;
        return (int) Math.round(base * debuffDurationMultiplier);
    }

    private float calcDebuffDamage(float base) {
        // Example: a base of 3.0 with both multipliers at 2.0 gives 12.0.
        return (float) (base * debuffDamageMultiplier * DAMAGE_MULTIPLIER);
    }

    /**
     * Accepts only living, non-friendly entities within the radius. Pals in the same guild and
     * entities m_7307_ reports as allied are excluded.
     */
    private boolean isEnemyTarget(LivingEntity e, double radius) {
        if (e == this || !e.m_6084_()) return false;
        if (e.m_20270_(this) > radius) return false;

        // ไม่โจมตีเพื่อน
        if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e) || this.m_7307_(e)) return false;

        // พวกเดียวกัน (กิลด์เดียวกัน) ไม่โดน
        if (e instanceof PalBaseEntity pal && GuildUtil.sameGuild(this, pal)) return false;

        return true;
    }

    // ===== Attack implementations =====

    private void doAttack1AfterAnimation() {
        // The duration is computed once, so every target of this cast gets the same length.
        final int duration = calcDebuffDuration();

        // Shuffling four debuffs and taking the first two gives two distinct debuffs, and the same
        // pair is applied to all targets of this cast.
        List<CodeDebuff> pool = new ArrayList<>(List.of(CodeDebuff.FREEZE, CodeDebuff.SUFFOCATE, CodeDebuff.LEVITATE, CodeDebuff.DOT));
        Collections.shuffle(pool);
        List<CodeDebuff> selected = pool.subList(0, 2);

        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK1_RADIUS));
        for (LivingEntity e : targets) {
            if (!isEnemyTarget(e, ATTACK1_RADIUS)) continue;
            applyDebuffs(e, selected, duration);
        }
    }

    /**
     * Picks two of the three buffs at random, so at most one of them is HEAL.
     */
    private void doAttack2AfterAnimation() {
        List<Attack2Buff> pool = new ArrayList<>(List.of(
            Attack2Buff.DOUBLE_DURATION,
            Attack2Buff.DOUBLE_DAMAGE,
            Attack2Buff.HEAL
        ));
        Collections.shuffle(pool);
        List<Attack2Buff> selected = pool.subList(0, 2);

        for (Attack2Buff b : selected) {
            if (b == Attack2Buff.DOUBLE_DURATION) {
                // Math.max caps the multiplier at 2.0, so repeated casts do not stack it beyond
                // that.
                debuffDurationMultiplier = Math.max(debuffDurationMultiplier, 2.0);
            } else if (b == Attack2Buff.DOUBLE_DAMAGE) {
                debuffDamageMultiplier = Math.max(debuffDamageMultiplier, 2.0);
            } else {
                // Heals 3 percent of the m_21223_ value; for example 1000 gives 30.
                this.m_5634_((float) (this.m_21223_() * 0.03));
            }
        }
    }

    private void doAttack3AfterAnimation() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }

        // Schedules between 2 and 10 rings, the first due at the current time; at 20 ticks apart,
        // 10 rings span 180 ticks.
        attack3BurstsLeft = 2 + this.f_19796_.m_188503_(9);
        attack3NextBurstTick = sl.m_46467_();
    }

    private void doAttack4AfterAnimation() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }

        // Schedules between 2 and 5 rings, 10 ticks apart.
        attack4BurstsLeft = 2 + this.f_19796_.m_188503_(4);
        attack4NextBurstTick = sl.m_46467_();
    }

    /**
     * Fires at most one ring per call, once now reaches the scheduled time, and then schedules the
     * next ring ATTACK3_INTERVAL later.
     */
    private void tickAttack3Bursts() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (attack3BurstsLeft <= 0) return;

        long now = sl.m_46467_();
        if (now < attack3NextBurstTick) return;

        triggerExplosionRing(ATTACK3_RADIUS, true, false);

        attack3BurstsLeft--;
        attack3NextBurstTick = now + ATTACK3_INTERVAL;
    }

    /**
     * Runs the same countdown as attack 3, but with the attack 4 radius and interval and random
     * debuffs instead of knockback.
     */
    private void tickAttack4Bursts() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (attack4BurstsLeft <= 0) return;

        long now = sl.m_46467_();
        if (now < attack4NextBurstTick) return;

        triggerExplosionRing(ATTACK4_RADIUS, false, true);

        attack4BurstsLeft--;
        attack4NextBurstTick = now + ATTACK4_INTERVAL;
    }

    /**
     * Plays a sound, then for each enemy in range it spawns a particle at mid-height, deals 20
     * damage and optionally applies knockback or random debuffs. If nothing was hit, one particle
     * spawns above this entity instead.
     */
    private void triggerExplosionRing(double radius, boolean knockback, boolean randomDebuffs) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.0F);

        boolean hitAny = false;
        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(radius));

        for (LivingEntity e : targets) {
            if (!isEnemyTarget(e, radius)) continue;

            hitAny = true;

            double ex = e.m_20185_();
            double ey = e.m_20186_() + e.m_20206_() * 0.5;
            double ez = e.m_20189_();
            sl.m_8767_(ParticleTypes.f_123812_, ex, ey, ez, 1, 0, 0, 0, 0);

            e.m_6469_(this.m_269291_().m_269333_(this), 20.0f);

            // Pushes the target outward from this entity's horizontal position.
            if (knockback) knockbackHorizontalFrom(e, this.m_20185_(), this.m_20189_(), 1.0);

            if (randomDebuffs) {
                // Picks 1 to 4 debuffs for each target separately, with a fresh duration from
                // calcDebuffDuration.
                int n = 1 + this.f_19796_.m_188503_(4);
                applyRandomDebuffs(e, n, calcDebuffDuration());
            }
        }

        if (!hitAny) {
            sl.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 1, 0, 0, 0, 0);
        }
    }

    // ===== Debuff helpers =====

    private void applyDebuffs(LivingEntity target, List<CodeDebuff> debuffs, int durationTicks) {
        for (CodeDebuff d : debuffs) applyDebuff(target, d, durationTicks);
    }

    /**
     * Shuffles a fresh pool and applies the first count entries; a count above four is capped at
     * the pool size, so no debuff repeats on one target.
     */
    private void applyRandomDebuffs(LivingEntity target, int count, int durationTicks) {
        List<CodeDebuff> pool = new ArrayList<>(List.of(CodeDebuff.FREEZE, CodeDebuff.SUFFOCATE, CodeDebuff.LEVITATE, CodeDebuff.DOT));
        Collections.shuffle(pool);
        int n = Math.min(count, pool.size());
        for (int i = 0; i < n; i++) applyDebuff(target, pool.get(i), durationTicks);
    }

    /**
     * FREEZE keeps the longer of the target's current m_146888_ value and the new duration, and
     * LEVITATE adds an amplifier-0 effect. DOT and SUFFOCATE record an end time and schedule the
     * first hit one interval from now; reapplying resets both.
     */
    private void applyDebuff(LivingEntity target, CodeDebuff debuff, int durationTicks) {
        long now = this.m_9236_().m_46467_();
        long end = now + durationTicks;

        if (debuff == CodeDebuff.FREEZE) {
            target.m_146917_(Math.max(target.m_146888_(), durationTicks));
        } else if (debuff == CodeDebuff.LEVITATE) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, durationTicks, 0));
        } else if (debuff == CodeDebuff.DOT) {
            dotExpire.put(target.m_20148_(), end);
            dotNextTick.put(target.m_20148_(), now + PERIODIC_DAMAGE_INTERVAL);
        } else if (debuff == CodeDebuff.SUFFOCATE) {
            suffocateExpire.put(target.m_20148_(), end);
            suffocateNextTick.put(target.m_20148_(), now + PERIODIC_DAMAGE_INTERVAL);
        }
    }

    /**
     * DOT is processed before SUFFOCATE, each using the same now value.
     */
    private void tickPeriodicDebuffs() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_46467_();

        tickPeriodicDamageMap(dotExpire, dotNextTick, now, false);
        tickPeriodicDamageMap(suffocateExpire, suffocateNextTick, now, true);
    }

    /**
     * The iterator's own remove is used so expired entries can be dropped while looping. Example:
     * applied at now 100 for 200 ticks, the end is 300 and hits land at 120, 140 and so on through
     * 280, nine hits of 6.0 each, with the entry removed at 300.
     */
    private void tickPeriodicDamageMap(Map<UUID, Long> expireMap, Map<UUID, Long> nextMap, long now, boolean suffocate) {
        Iterator<Map.Entry<UUID, Long>> it = expireMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            UUID id = e.getKey();
            long end = e.getValue();

            if (end <= now) {
                nextMap.remove(id);
                it.remove();
                continue;
            }

            // An entry with no next time waits one full interval before its first hit.
            long next = nextMap.getOrDefault(id, now + PERIODIC_DAMAGE_INTERVAL);
            if (now < next) continue;

            // A target that can't be found, is dead or no longer counts as an enemy is skipped,
            // but its next time still advances until the entry expires.
            Entity ent = ((ServerLevel) this.m_9236_()).m_8791_(id);
            if (ent instanceof LivingEntity le && le.m_6084_() && isEnemyTarget(le, ATTACK2_DOT_RADIUS)) {
                if (suffocate) {
                    le.m_6469_(le.m_269291_().m_269318_(), calcDebuffDamage(PERIODIC_DAMAGE));
                } else {
                    le.m_6469_(this.m_269291_().m_269333_(this), calcDebuffDamage(PERIODIC_DAMAGE));
                }
            }

            nextMap.put(id, now + PERIODIC_DAMAGE_INTERVAL);
        }
    }

    /**
     * Normalises the horizontal offset so strength sets the push size regardless of distance, and
     * adds a fixed upward 0.2.
     */
    private void knockbackHorizontalFrom(LivingEntity e, double fromX, double fromZ, double strength) {
        double dx = e.m_20185_() - fromX;
        double dz = e.m_20189_() - fromZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        // A target almost exactly on top of the origin has no usable direction, so it is left
        // alone instead of dividing by nearly zero.
        if (len < 0.001) return;

        dx /= len;
        dz /= len;

        e.m_5997_(dx * strength, 0.2, dz * strength);
    }

    private boolean canStartSkill() {
        // A new attack needs both an idle state and an expired cooldown.
        return this.attackState == 0 && this.skillCooldownTicks <= 0;
    }

    // ===== Follow / wait =====

    public boolean isFollowMode() {
        return this.f_19804_.m_135370_(FOLLOW_MODE);
    }

    public void setFollowMode(boolean v) {
        this.f_19804_.m_135381_(FOLLOW_MODE, v);
    }

    private boolean isWaiting() {
        // Waiting applies only to captured entities that are out of follow mode, and only while
        // m_6688_ returns null.
        return this.isCaptured() && !isFollowMode() && this.m_6688_() == null;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // When f_46443_ is set this reports SUCCESS without doing anything; the toggle itself runs
        // only for a ServerPlayer.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!this.isCaptured()) return InteractionResult.PASS;

        if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;

        if (this.getOwnerUUID().isPresent() && !this.getOwnerUUID().get().equals(sp.m_20148_())) {
            return InteractionResult.PASS;
        }

        // The toggle passes unless the player's m_6144_ is true and the held stack's m_41619_ is
        // true.
        if (!player.m_6144_() || !player.m_21120_(hand).m_41619_()) {
            return InteractionResult.PASS;
        }

        serverHandleToggleFollow(sp);
        return InteractionResult.CONSUME;
    }

    /**
     * Checks capture and ownership again, so callers other than m_6071_ are held to the same owner
     * rule.
     */
    public void serverHandleToggleFollow(ServerPlayer sp) {
        if (!this.isCaptured()) return;
        if (this.getOwnerUUID().isEmpty() || !this.getOwnerUUID().get().equals(sp.m_20148_())) return;

        if (this.isFollowMode()) {
            setFollowMode(false);
            // Entering wait records the current block as the stand spot, which m_8119_ then pins
            // the entity to.
            this.standPos = this.m_20183_();
            this.m_21557_(true);
            this.m_21573_().m_26573_();
            this.m_6710_(null);
            sp.m_5661_(Component.m_237115_("message.apocalypse_night.mode.wait").m_130940_(ChatFormatting.YELLOW), true);
        } else {
            setFollowMode(true);
            this.standPos = null;
            this.m_21557_(false);
            sp.m_5661_(Component.m_237115_("message.apocalypse_night.mode.follow").m_130940_(ChatFormatting.GREEN), true);
        }
    }

    // ===== Owner target =====
    private void syncTargetFromOwnerIfCaptured() {
        // The owner's m_21188_ entity is tried before m_21214_. If neither is valid, the current
        // target is cleared only when it is friendly, so other targets the entity found itself are
        // kept.
        if (!this.isCaptured()) return;

        ServerPlayer owner = getOwnerPlayerServerPublic();
        LivingEntity desired = null;

        if (owner != null) {
            LivingEntity a = owner.m_21188_();
            LivingEntity b = owner.m_21214_();
            if (isValidSharedTarget(a)) desired = a;
            else if (isValidSharedTarget(b)) desired = b;
        }

        if (desired != null) {
            if (this.m_5448_() != desired) this.m_6710_(desired);
        } else if (this.m_5448_() != null && isFriendlyPlayerTarget(this.m_5448_())) {
            this.m_6710_(null);
        }
    }

    /**
     * Also excludes captured pals, so a captured entity never takes another owned pal from its
     * owner's combat.
     */
    private boolean isValidSharedTarget(LivingEntity t) {
        if (t == null) return false;
        if (!t.m_6084_()) return false;
        if (t == this) return false;
        if (isFriendlyPalTarget(t) || isFriendlyPlayerTarget(t)) return false;
        if (this.m_7307_(t)) return false;
        if (t instanceof PalBaseEntity pal && pal.isCaptured()) return false;
        return true;
    }

    // ===== Attack state =====
    private void startAttack(int state) {
        // attackTicks restarts at 0 so tickAttackState counts the full duration of the new attack.
        playPreAttackBell(); // จะเล่นก่อนแอนิเมชั่นต่อยเท่านั้น

        setAttackStateSynced(state);
        this.attackTicks = 0;
        this.attackDurationTicks = getAttackDuration(state);
    }

    /**
     * Starting and finishing an attack both go through here, which keeps the field and the synced
     * value equal.
     */
    private void setAttackStateSynced(int state) {
        this.attackState = state;
        this.f_19804_.m_135381_(DATA_ATTACK_STATE, state);
    }

    // ===== Save/load =====
    @Override
    public void m_7380_(CompoundTag tag) {
        // Saves the attack progress, cooldown, phase flags, multipliers and follow mode, and the
        // stand spot only when one is set. Burst counters and the periodic-damage maps are not
        // written.
        super.m_7380_(tag);
        tag.m_128405_("CodeBlueAtkState", this.attackState);
        tag.m_128405_("CodeBlueAtkTicks", this.attackTicks);
        tag.m_128405_("CodeBlueSkillCd", this.skillCooldownTicks);

        tag.m_128379_("CodeBluePhase2", this.phase2Unlocked);
        tag.m_128379_("CodeBluePhase3", this.phase3Unlocked);
        tag.m_128379_("CodeBluePhase3Fx", this.phase3FxTriggered);

        tag.m_128347_("CodeBlueDurMul", this.debuffDurationMultiplier);
        tag.m_128347_("CodeBlueDmgMul", this.debuffDamageMultiplier);

        tag.m_128379_("FollowMode", this.isFollowMode());

        if (standPos != null) {
            tag.m_128405_("StandX", standPos.m_123341_());
            tag.m_128405_("StandY", standPos.m_123342_());
            tag.m_128405_("StandZ", standPos.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.attackState = tag.m_128451_("CodeBlueAtkState");
        this.attackTicks = tag.m_128451_("CodeBlueAtkTicks");
        this.skillCooldownTicks = tag.m_128451_("CodeBlueSkillCd");

        this.phase2Unlocked = tag.m_128471_("CodeBluePhase2");
        this.phase3Unlocked = tag.m_128471_("CodeBluePhase3");
        // A tag without the effect key falls back to the phase 3 flag, so an already unlocked
        // phase 3 does not spawn the effect again.
        this.phase3FxTriggered = tag.m_128441_("CodeBluePhase3Fx") ? tag.m_128471_("CodeBluePhase3Fx") : this.phase3Unlocked;

        // A missing key leaves the multiplier at its current value, 1.0 for a new instance.
        if (tag.m_128441_("CodeBlueDurMul")) this.debuffDurationMultiplier = tag.m_128459_("CodeBlueDurMul");
        if (tag.m_128441_("CodeBlueDmgMul")) this.debuffDamageMultiplier = tag.m_128459_("CodeBlueDmgMul");

        // The duration is rebuilt from the saved state, but the field is never read: the tick
        // looks the duration up from the attack state, so this has no effect on timing.
        this.attackDurationTicks = getAttackDuration(this.attackState);

        this.setFollowMode(tag.m_128441_("FollowMode") ? tag.m_128471_("FollowMode") : true);

        // The presence of StandX alone decides whether a stand spot is restored.
        if (tag.m_128441_("StandX")) {
            this.standPos = new BlockPos(tag.m_128451_("StandX"), tag.m_128451_("StandY"), tag.m_128451_("StandZ"));
        } else {
            this.standPos = null;
        }
    }

    // ===== Types / Goals =====
    private enum CodeDebuff { FREEZE, SUFFOCATE, LEVITATE, DOT }
    /**
     * The buffs doAttack2AfterAnimation picks from: doubled debuff duration, doubled debuff
     * damage, or a heal.
     */
    private enum Attack2Buff { DOUBLE_DURATION, DOUBLE_DAMAGE, HEAL }

    /**
     * Follows only while the entity is captured and in follow mode, both when starting and when
     * continuing.
     */
    private static class CodeBlueFollowOwnerGoal extends PalFollowOwnerGoal {
        private final CodeBlueEntity mob;
        public CodeBlueFollowOwnerGoal(CodeBlueEntity mob, double speed, float startDist, float stopDist) {
            super(mob, speed, startDist, stopDist);
            this.mob = mob;
        }
        @Override public boolean m_8036_() { return (!mob.isCaptured() || !mob.isFollowMode()) ? false : super.m_8036_(); }
        @Override public boolean m_8045_() { return (!mob.isCaptured() || !mob.isFollowMode()) ? false : super.m_8045_(); }
    }

    /**
     * Reacts to its owner's attacker only when the entity is captured.
     */
    private static class CodeBlueOwnerHurtByTargetGoal extends PalOwnerHurtByTargetGoal {
        private final CodeBlueEntity mob;
        public CodeBlueOwnerHurtByTargetGoal(CodeBlueEntity mob) { super(mob); this.mob = mob; }
        @Override public boolean m_8036_() { return !mob.isCaptured() ? false : super.m_8036_(); }
    }

    /**
     * Joins its owner's own attacks only when the entity is captured.
     */
    private static class CodeBlueOwnerHurtTargetGoal extends PalOwnerHurtTargetGoal {
        private final CodeBlueEntity mob;
        public CodeBlueOwnerHurtTargetGoal(CodeBlueEntity mob) { super(mob); this.mob = mob; }
        @Override public boolean m_8036_() { return !mob.isCaptured() ? false : super.m_8036_(); }
    }

    /**
     * Does not retaliate when the entity from m_21188_ is a friendly pal or player.
     */
    private static class CodeBlueHurtByTargetGoal extends HurtByTargetGoal {
        private final CodeBlueEntity mob;
        public CodeBlueHurtByTargetGoal(CodeBlueEntity mob) { super(mob, new Class[0]); this.mob = mob; }
        @Override public boolean m_8036_() {
            LivingEntity t = mob.m_21188_();
            if (t != null && (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t))) return false;
            return super.m_8036_();
        }
    }

    /**
     * Strolls only while the entity is not captured; captured ones follow or wait instead.
     */
    private static class CodeBlueStrollGoal extends RandomStrollGoal {
        private final CodeBlueEntity mob;
        public CodeBlueStrollGoal(CodeBlueEntity mob, double speed) { super(mob, speed); this.mob = mob; }
        @Override public boolean m_8036_() { return mob.isCaptured() ? false : super.m_8036_(); }
        @Override public boolean m_8045_() { return mob.isCaptured() ? false : super.m_8045_(); }
    }

    /**
     * Both approaches the target and starts attacks; it claims MOVE and LOOK so lower-priority
     * movement goals stay idle while it runs.
     */
    private static class CodeBlueSkillGoal extends Goal {
        private final CodeBlueEntity mob;
        public CodeBlueSkillGoal(CodeBlueEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override public boolean m_8036_() {
            // Runs only for a living, non-friendly target, and not while a captured entity is
            // waiting.
            if (mob.isCaptured() && !mob.isFollowMode()) return false;
            LivingEntity t = mob.m_5448_();
            if (t == null || !t.m_6084_()) return false;
            if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)) return false;
            return true;
        }

        @Override public void m_8037_() {
            if (mob.isCaptured() && !mob.isFollowMode()) {
                mob.m_21573_().m_26573_();
                return;
            }

            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)) {
                mob.m_6710_(null);
                return;
            }

            mob.m_21563_().m_24960_(t, 30.0f, 30.0f);

            // During an attack the entity keeps facing the target but stays still.
            if (mob.attackState != 0) {
                mob.m_21573_().m_26573_();
                return;
            }

            double dx = t.m_20185_() - mob.m_20185_();
            double dz = t.m_20189_() - mob.m_20189_();
            double dist2 = dx * dx + dz * dz;

            // Example: dx 4 and dz 5 give 41, above 36, so the entity keeps moving; dx 3 and dz 5
            // give 34, so it stops and may attack.
            double stopDist2 = APPROACH_DISTANCE * APPROACH_DISTANCE;
            if (dist2 > stopDist2) {
                mob.m_21573_().m_5624_(t, 1.1);
                return;
            } else {
                mob.m_21573_().m_26573_();
            }

            if (!mob.canStartSkill()) return;

            // The phase flags are checked again here, so the roll reflects current health even
            // before m_8119_ has updated them.
            if (!mob.phase2Unlocked && mob.m_21223_() <= mob.m_21233_() * 0.70f) mob.phase2Unlocked = true;
            if (!mob.phase3Unlocked && mob.m_21223_() <= mob.m_21233_() * 0.40f) mob.phase3Unlocked = true;

            int roll;
            // Rolls 0..3, 0..2 or 0..1 by phase, so attack 3 needs phase 2 and attack 4 needs
            // phase 3.
            if (mob.phase3Unlocked) roll = mob.f_19796_.m_188503_(4);
            else if (mob.phase2Unlocked) roll = mob.f_19796_.m_188503_(3);
            else roll = mob.f_19796_.m_188503_(2);

            // The roll from 0 up maps to attack states 1 to 4, and each attack that is allowed is
            // equally likely, for example one in four in phase 3.
            mob.startAttack(roll + 1);
        }
    }
}
