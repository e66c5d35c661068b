/*
 * A boss mob that fights by stopping near its target and casting one of four timed skills, and
 * that once captured follows its owner or waits in place. Each server tick runs wait/follow
 * upkeep, owner target sharing, the 40% health phase check, the cooldown, the skill state machine,
 * and then the damage-over-time and burst timers; the client only mirrors the synced attack state
 * to pick an animation. A skill starts by setting the synced attack state, and its effect lands
 * only when the animation length has elapsed. Damage-over-time debuffs are tracked per target UUID
 * in maps that hold game-time ticks, not as mob effects.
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
import net.minecraft.core.Direction;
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
import net.minecraft.tags.DamageTypeTags;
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
import net.minecraft.world.level.block.BaseFireBlock;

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

public class CodeRedEntity extends BossMatouBaseEntity {

    /**
     * Synced to clients; starts true. While the mob is captured, false means it waits at standPos
     * instead of following.
     */
    private static final EntityDataAccessor<Boolean> FOLLOW_MODE =
            SynchedEntityData.m_135353_(CodeRedEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Mirror of attackState that clients read in the tick method so the animation controller can
     * play the current skill.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE =
            SynchedEntityData.m_135353_(CodeRedEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Animation lengths in ticks. A skill's effect fires when attackTicks reaches its value, so
     * changing one delays or advances that skill's payload.
     */
    private static final int ATTACK1_DURATION = 62;
    private static final int ATTACK2_DURATION = 62;
    private static final int ATTACK3_DURATION = 119;
    private static final int ATTACK4_DURATION = 119;

    /**
     * Applied when a skill finishes, not when it starts, so the real gap between casts is this
     * plus the animation length. For example, attack 3 takes 119 + 160 = 279 ticks.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 160; // 8s
    /**
     * Horizontal distance the skill goal closes before it stops to cast; the goal compares it
     * squared (36) against dx² + dz².
     */
    private static final double APPROACH_DISTANCE = 6.0;

    /**
     * Search radii for skill targets. Each is applied twice: to inflate the bounding box, then to
     * the exact distance in isEnemyTarget.
     */
    private static final double ATTACK1_RADIUS = 20.0;
    private static final double ATTACK3_RADIUS = 10.0;
    private static final double ATTACK4_RADIUS = 15.0;

    /**
     * Debuff length is 200 ticks plus 6 per pal level above 1. See calcDebuffDuration.
     */
    private static final int BASE_DEBUFF_DURATION = 200; // 10s
    private static final int LEVEL_DURATION_BONUS = 6;   // 0.3s per LV
    private static final int PERIODIC_DAMAGE_INTERVAL = 20; // 1s
    private static final float PERIODIC_DAMAGE = 3.0F; // 每次3血
    private static final float DAMAGE_MULTIPLIER = 2.0F; // 常驻伤害x2
    private static final int ATTACK3_INTERVAL = 20; // 1s
    private static final int ATTACK4_INTERVAL = 10; // 0.5s
    /**
     * Damage whose attacker, or direct source if there is no attacker, is farther away than this
     * is rejected in the damage override.
     */
    private static final double DAMAGE_ACCEPT_RADIUS = 15.0;

    private static final EntityDimensions HITBOX = EntityDimensions.m_20395_(0.9F, 3.2F);

    /**
     * Counts down once per server tick; canStartSkill requires it to be at or below 0.
     */
    private int skillCooldownTicks = 0;

    private int attackTicks = 0;
    /**
     * Current skill 1 to 4, or 0 when idle. Change it only through setAttackStateSynced so clients
     * stay in step.
     */
    private int attackState = 0; // 0 none, 1/2/3/4

    // phases
    private boolean phase2Unlocked = false;
    /**
     * Phase 3 allows skill 4. It is set once health is at or below 40% of max, either in the tick
     * method or in the skill goal.
     */
    private boolean phase3Unlocked = false;
    private boolean phase3FxTriggered = false;

    /**
     * Guard that makes applyMatouStatsOnce run its body a single time per instance.
     */
    private boolean customStatsApplied = false;

    /**
     * Raised to 2.0 by skill 2 and saved with the entity. Math.max means nothing in this class
     * lowers them again.
     */
    private double debuffDurationMultiplier = 1.0;
    private double debuffDamageMultiplier = 1.0;

    /**
     * Bursts still to fire, and the game time of the next one. Skills 3 and 4 set these when they
     * finish, and the tick methods spend them.
     */
    private int attack3BurstsLeft = 0;
    private long attack3NextBurstTick = 0;
    private int attack4BurstsLeft = 0;
    private long attack4NextBurstTick = 0;

    /**
     * Per-target expiry and next-hit game times for the damage-over-time and suffocation debuffs.
     * Each expire map and its next map share keys and are pruned together.
     */
    private final Map<UUID, Long> dotExpire = new HashMap<>();
    private final Map<UUID, Long> dotNextTick = new HashMap<>();
    private final Map<UUID, Long> suffocateExpire = new HashMap<>();
    private final Map<UUID, Long> suffocateNextTick = new HashMap<>();
    /**
     * Block the mob is pinned to while waiting. It is set by the follow toggle, or lazily from the
     * current position on the first waiting tick.
     */
    private BlockPos standPos = null;

    public CodeRedEntity(EntityType<? extends CodeRedEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 40;
    }

    @Override
    protected void m_8097_() {
        // Gives the two synced values their defaults: follow mode on and attack state 0.
        super.m_8097_();
        this.f_19804_.m_135372_(FOLLOW_MODE, true);
        this.f_19804_.m_135372_(DATA_ATTACK_STATE, 0);
    }

    @Override
    protected double bossBaseMaxHealth() { return 1500.0; }
    @Override
    protected double bossBaseAttackDamage() { return 0.0; }
    @Override
    protected double bossBaseArmor() { return 16.0; }
    @Override
    protected double bossBaseMoveSpeed() { return 0.30; }

    @Override
    protected float phase2Threshold() { return 0.70f; }

    @Override
    protected void onPhase2Start() { this.phase2Unlocked = true; }

    @Override
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    @Override
    public EntityDimensions m_6972_(Pose pose) { return HITBOX; }

    @Override
    protected void applyMatouStatsOnce() {
        // Refreshes all stats, sets the f_22277_ attribute base to 64, then refills health to the
        // new maximum so the mob does not start below full.
        if (this.customStatsApplied) return;
        this.customStatsApplied = true;

        refreshAllStats();
        setAttrBase(Attributes.f_22277_, 64.0);
        this.m_21153_(this.m_21233_());
    }

    @Override
    protected void m_8099_() {
        // Skill goal at priority 1 outranks follow and stroll, so a live target keeps the mob
        // casting instead of wandering. Owner-related target goals come before generic retaliation
        // and player or mob hunting.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CodeRedSkillGoal(this));
        this.f_21345_.m_25352_(2, new CodeRedFollowOwnerGoal(this, 1.15, 6.0F, 2.0F));
        this.f_21345_.m_25352_(6, new CodeRedStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new CodeRedOwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new CodeRedOwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new CodeRedHurtByTargetGoal(this));

        // Hunts players and mobs but skips itself and anything the friendly-pal or friendly-player
        // checks accept.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                e -> e != this && !isFriendlyPalTarget(e) && !isFriendlyPlayerTarget(e)));
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> e != this && !isFriendlyPalTarget(e) && !isFriendlyPlayerTarget(e)));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Skill 2 has no animation of its own and plays attack1, same as skill 1. State 0 stops
        // the controller.
        RawAnimation atk1 = RawAnimation.begin().thenPlay("attack1");
        RawAnimation atk3 = RawAnimation.begin().thenPlay("attack3");
        RawAnimation atk4 = RawAnimation.begin().thenPlay("attack4");

        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            final int atk = this.attackState;
            if (atk == 1 || atk == 2) {
                return state.setAndContinue(atk1);
            } else if (atk == 3) {
                return state.setAndContinue(atk3);
            } else if (atk == 4) {
                return state.setAndContinue(atk4);
            }
            return PlayState.STOP;
        }));
    }

    /**
     * Always returns false, so the mob deals damage only through its skills.
     */
    @Override
    public boolean m_7327_(Entity target) { return false; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources carrying this damage type tag are refused outright, before the distance check.
        if (source.m_269533_(DamageTypeTags.f_268745_)) return false;

        Entity attacker = source.m_7639_();
        Entity direct = source.m_7640_();
        Entity ref = (attacker != null) ? attacker : direct;
        // Damage with no entity behind it skips the range check. Otherwise a hit from 16 blocks
        // away returns false and deals nothing.
        if (ref != null && ref != this) {
            if (this.m_20270_(ref) > DAMAGE_ACCEPT_RADIUS) return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // On the client, only the synced attack state is copied so registerControllers sees the
        // right skill; all logic below runs on the server.
        if (this.m_9236_().f_46443_) {
            this.attackState = this.f_19804_.m_135370_(DATA_ATTACK_STATE);
            return;
        }

        // While waiting: stop pathing, zero velocity, recentre on standPos (block x + 0.5, z +
        // 0.5), and drop the target every tick, so nothing can drag it off its spot.
        if (isWaiting()) {
            this.m_21573_().m_26573_();
            this.m_20334_(0.0, 0.0, 0.0);
            if (this.standPos == null) this.standPos = this.m_20183_();
            this.m_6034_(standPos.m_123341_() + 0.5, standPos.m_123342_(), standPos.m_123343_() + 0.5);
            this.m_6710_(null);
            if (!this.m_21525_()) this.m_21557_(true);
        } else if (this.m_21525_() && isFollowMode() && !isDowned()) {
            this.m_21557_(false);
        }

        syncTargetFromOwnerIfCaptured();

        // With the base 1500 max health, phase 3 starts at 600. The miasma effect is spawned once,
        // and the flag that records it is saved.
        if (!this.phase3Unlocked && this.m_21223_() <= this.m_21233_() * 0.4f) {
            this.phase3Unlocked = true;
            if (!this.phase3FxTriggered && this.m_9236_() instanceof ServerLevel sl) {
                this.phase3FxTriggered = true;
                PalFx.spawnBlackMiasmaBig(sl, this.m_20182_());
            }
        }

        // Cooldown drops before tickAttackState, which may then raise it back to 160 on the same
        // tick.
        if (this.skillCooldownTicks > 0) this.skillCooldownTicks--;

        // attack duration & completion
        tickAttackState();

        tickPeriodicDebuffs();

        // Burst timers run after tickAttackState, so a skill 3 or 4 that ends this tick fires its
        // first burst on this same tick.
        tickAttack3Bursts();
        tickAttack4Bursts();
    }

    /**
     * Counts ticks of the active skill. At its duration it clears the state, applies the cooldown,
     * and only then runs that skill's effect. Clearing the state first means a new skill cannot
     * start from inside the effect.
     */
    private void tickAttackState() {
        if (this.attackState == 0) {
            if (this.attackTicks != 0) this.attackTicks = 0;
            return;
        }
        this.attackTicks++;
        int duration = getAttackDuration(this.attackState);
        if (this.attackTicks < duration) return;

        int finished = this.attackState;
        setAttackStateSynced(0);
        this.attackTicks = 0;
        this.skillCooldownTicks = Math.max(this.skillCooldownTicks, ATTACK_COOLDOWN_TICKS);

        if (finished == 1) doAttack1AfterAnimation();
        else if (finished == 2) doAttack2AfterAnimation();
        else if (finished == 3) doAttack3AfterAnimation();
        else if (finished == 4) doAttack4AfterAnimation();
    }

    /**
     * Any state other than 1 to 3 gets the skill 4 length.
     */
    private int getAttackDuration(int state) {
        if (state == 1) return ATTACK1_DURATION;
        if (state == 2) return ATTACK2_DURATION;
        if (state == 3) return ATTACK3_DURATION;
        return ATTACK4_DURATION;
    }

    /**
     * Level 0 or below counts as 1. At level 11: 200 + 10 × 6 = 260 ticks, and 520 after skill 2
     * has doubled the multiplier.
     */
    private int calcDebuffDuration() {
        int lv = Math.max(1, this.getPalLevel());
        int base = BASE_DEBUFF_DURATION + (lv - 1) * LEVEL_DURATION_BONUS;
        return (int) Math.round(base * this.debuffDurationMultiplier);
    }

    /**
     * Base 3.0 × 1.0 × 2.0 gives 6.0 per hit, or 12.0 once the damage multiplier is 2.0.
     */
    private float calcDebuffDamage(float base) {
        return (float) (base * this.debuffDamageMultiplier * DAMAGE_MULTIPLIER);
    }

    /**
     * Shared filter for all skill hits and damage-over-time ticks. It rejects self, non-living,
     * out-of-range, friendly pal or player, m_7307_ matches, and pals in the same guild.
     */
    private boolean isEnemyTarget(LivingEntity e, double radius) {
        if (e == this || !e.m_6084_()) return false;
        if (e.m_20270_(this) > radius) return false;
        if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e)) return false;
        if (m_7307_(e)) return false;
        if (e instanceof PalBaseEntity pal && GuildUtil.sameGuild(this, pal)) return false;
        return true;
    }

    private void doAttack1AfterAnimation() {
        // apply random 2 debuffs within 20 blocks
        int duration = calcDebuffDuration();
        // Shuffling a fresh list and taking the first two picks two distinct debuffs. The pick is
        // made once per cast, so every target in range gets the same pair and the same duration.
        List<CodeDebuff> pool = new ArrayList<>(List.of(CodeDebuff.FIRE, CodeDebuff.SUFFOCATE, CodeDebuff.LEVITATE, CodeDebuff.DOT));
        Collections.shuffle(pool);
        List<CodeDebuff> selected = pool.subList(0, 2);

        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK1_RADIUS))) {
            if (!isEnemyTarget(e, ATTACK1_RADIUS)) continue;
            applyDebuffs(e, selected, duration);
        }
    }

    private void doAttack2AfterAnimation() {
        // Two distinct buffs of the three are applied, so a cast may raise both multipliers or one
        // multiplier plus a heal.
        List<Attack2Buff> pool = new ArrayList<>(List.of(Attack2Buff.DOUBLE_DURATION, Attack2Buff.DOUBLE_DAMAGE, Attack2Buff.HEAL));
        Collections.shuffle(pool);
        List<Attack2Buff> selected = pool.subList(0, 2);

        for (Attack2Buff buff : selected) {
            if (buff == Attack2Buff.DOUBLE_DURATION) {
                this.debuffDurationMultiplier = Math.max(this.debuffDurationMultiplier, 2.0);
            } else if (buff == Attack2Buff.DOUBLE_DAMAGE) {
                this.debuffDamageMultiplier = Math.max(this.debuffDamageMultiplier, 2.0);
            } else {
                // Heals 3% of current health, not max: 30 at 1000 health.
                this.m_5634_((float) (this.m_21223_() * 0.03));
            }
        }
    }

    private void doAttack3AfterAnimation() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // nextInt(9) gives 0 to 8, so 2 to 10 bursts. The first burst time is now, so it fires
        // right away.
        this.attack3BurstsLeft = 2 + this.f_19796_.m_188503_(9); // 2-10 bursts
        this.attack3NextBurstTick = sl.m_46467_();
    }

    private void doAttack4AfterAnimation() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // nextInt(4) gives 0 to 3, so 2 to 5 bursts, 10 ticks apart.
        this.attack4BurstsLeft = 2 + this.f_19796_.m_188503_(4); // 2-5 bursts, 0.5s interval
        this.attack4NextBurstTick = sl.m_46467_();
    }

    private void tickAttack3Bursts() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (this.attack3BurstsLeft <= 0) return;

        long now = sl.m_46467_();
        // The next burst is scheduled from the tick it actually fired. With interval 20, bursts
        // land at now, now + 20, now + 40, and so on.
        if (now < this.attack3NextBurstTick) return;

        triggerExplosionRing(ATTACK3_RADIUS, true, false, true);
        this.attack3BurstsLeft--;
        this.attack3NextBurstTick = now + ATTACK3_INTERVAL;
    }

    private void tickAttack4Bursts() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (this.attack4BurstsLeft <= 0) return;

        long now = sl.m_46467_();
        if (now < this.attack4NextBurstTick) return;

        triggerExplosionRing(ATTACK4_RADIUS, false, true, false);
        this.attack4BurstsLeft--;
        this.attack4NextBurstTick = now + ATTACK4_INTERVAL;
    }

    /**
     * One burst: a sound at the mob, then for each enemy in radius a particle at mid-height, 20
     * damage attributed to this mob, and any optional knockback, fire or random debuffs. Skill 3
     * uses knockback and fire at radius 10; skill 4 uses debuffs at radius 15.
     */
    private void triggerExplosionRing(double radius, boolean knockback, boolean randomDebuffs, boolean igniteArea) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.0F);
        boolean hitAny = false;

        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(radius))) {
            if (!isEnemyTarget(e, radius)) continue;
            hitAny = true;

            double ex = e.m_20185_();
            double ey = e.m_20186_() + e.m_20206_() * 0.5;
            double ez = e.m_20189_();

            sl.m_8767_(ParticleTypes.f_123812_, ex, ey, ez, 1, 0, 0, 0, 0);
            if (igniteArea) igniteAround(ex, ey, ez, 1);

            e.m_6469_(this.m_269291_().m_269333_(this), 20.0F);

            if (knockback) knockbackHorizontalFrom(e, this.m_20185_(), this.m_20189_(), 1.0);
            if (randomDebuffs) {
                // Each target rolls its own count from 1 to 4 and gets a fresh duration, so
                // targets in one burst can end up with different debuffs.
                int n = 1 + this.f_19796_.m_188503_(4);
                applyRandomDebuffs(e, n, calcDebuffDuration());
            }
        }

        // Shows one particle above the mob when nothing was hit, so a burst is still visible.
        if (!hitAny) {
            sl.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 1, 0, 0, 0, 0);
        }
    }

    /**
     * Tries the 3 × 3 columns around the target's mid-height block, with spread 1 meaning -1 to +1
     * on x and z. Fire is placed only where the spot passes the first state check and the block
     * below passes the upward-face check.
     */
    private void igniteAround(double x, double y, double z, int spread) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -spread; dx <= spread; dx++) {
            for (int dz = -spread; dz <= spread; dz++) {
                BlockPos p = center.m_7918_(dx, 0, dz);
                BlockPos below = p.m_7495_();
                if (sl.m_8055_(p).m_60795_() && sl.m_8055_(below).m_60783_(sl, below, Direction.UP)) {
                    sl.m_46597_(p, BaseFireBlock.m_49245_(sl, p));
                }
            }
        }
    }

    private void applyDebuffs(LivingEntity target, List<CodeDebuff> debuffs, int durationTicks) {
        for (CodeDebuff d : debuffs) applyDebuff(target, d, durationTicks);
    }

    private void applyRandomDebuffs(LivingEntity target, int count, int durationTicks) {
        List<CodeDebuff> pool = new ArrayList<>(List.of(CodeDebuff.FIRE, CodeDebuff.SUFFOCATE, CodeDebuff.LEVITATE, CodeDebuff.DOT));
        Collections.shuffle(pool);
        // A count above four is capped at four, so applying all debuffs never repeats one.
        int n = Math.min(count, pool.size());
        for (int i = 0; i < n; i++) applyDebuff(target, pool.get(i), durationTicks);
    }

    private void applyDebuff(LivingEntity target, CodeDebuff debuff, int durationTicks) {
        long now = this.m_9236_().m_46467_();
        long end = now + durationTicks;

        if (debuff == CodeDebuff.FIRE) {
            // Integer division turns ticks into whole seconds, clamped to at least 1: 260 ticks
            // gives 13.
            target.m_20254_((int) Math.ceil((float) Math.max(1, durationTicks / 20)));
        } else if (debuff == CodeDebuff.LEVITATE) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, durationTicks, 0));
        } else if (debuff == CodeDebuff.DOT) {
            // Reapplying overwrites the expiry and pushes the next hit to 20 ticks later, so
            // recasting refreshes the debuff rather than stacking it.
            dotExpire.put(target.m_20148_(), end);
            dotNextTick.put(target.m_20148_(), now + PERIODIC_DAMAGE_INTERVAL);
        } else if (debuff == CodeDebuff.SUFFOCATE) {
            suffocateExpire.put(target.m_20148_(), end);
            suffocateNextTick.put(target.m_20148_(), now + PERIODIC_DAMAGE_INTERVAL);
        }
    }

    private void tickPeriodicDebuffs() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_46467_();

        tickPeriodicDamageMap(dotExpire, dotNextTick, now, false);
        tickPeriodicDamageMap(suffocateExpire, suffocateNextTick, now, true);
    }

    /**
     * Walks one expiry map. Entries whose end is at or before now are removed from both maps. A
     * missing next time defaults to now + 20, so no hit lands that tick. When the hit is due, the
     * target is looked up by UUID and damaged only if it still passes isEnemyTarget within 20
     * blocks, but the next time advances either way.
     */
    private void tickPeriodicDamageMap(Map<UUID, Long> expireMap, Map<UUID, Long> nextMap, long now, boolean suffocate) {
        Iterator<Map.Entry<UUID, Long>> it = expireMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            UUID id = entry.getKey();
            long end = entry.getValue();
            if (end <= now) {
                nextMap.remove(id);
                it.remove();
                continue;
            }
            long next = nextMap.getOrDefault(id, now + PERIODIC_DAMAGE_INTERVAL);
            if (now < next) continue;

            Entity entity = ((ServerLevel) this.m_9236_()).m_8791_(id);
            if (entity instanceof LivingEntity target && target.m_6084_() && isEnemyTarget(target, 20.0)) {
                if (suffocate) {
                    // Suffocation uses a source from the target's own damage sources, while the
                    // other debuff credits this mob. Both use the multiplied 3.0 base.
                    target.m_6469_(target.m_269291_().m_269318_(), calcDebuffDamage(PERIODIC_DAMAGE));
                } else {
                    target.m_6469_(this.m_269291_().m_269333_(this), calcDebuffDamage(PERIODIC_DAMAGE));
                }
            }
            nextMap.put(id, now + PERIODIC_DAMAGE_INTERVAL);
        }
    }

    /**
     * Pushes horizontally away from the given point with a fixed upward 0.20. A target within
     * 0.001 of the point is skipped to avoid dividing by zero.
     */
    private void knockbackHorizontalFrom(LivingEntity e, double fromX, double fromZ, double strength) {
        double dx = e.m_20185_() - fromX;
        double dz = e.m_20189_() - fromZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) return;
        dx /= len;
        dz /= len;
        e.m_5997_(dx * strength, 0.20, dz * strength);
    }

    /**
     * A skill can start only when none is running and the cooldown has expired.
     */
    private boolean canStartSkill() { return attackState == 0 && skillCooldownTicks <= 0; }

    // ===== follow/wait =====
    public boolean isFollowMode() { return this.f_19804_.m_135370_(FOLLOW_MODE); }
    public void setFollowMode(boolean v) { this.f_19804_.m_135381_(FOLLOW_MODE, v); }
    /**
     * Waiting needs captured, follow off, and m_6688_() returning null. Without capture the mob
     * never waits.
     */
    private boolean isWaiting() { return isCaptured() && !isFollowMode() && this.m_6688_() == null; }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Clients always report success. The server handles the toggle and otherwise passes.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!isCaptured()) return InteractionResult.PASS;

        if (player instanceof ServerPlayer sp) {
            if (this.getOwnerUUID().isPresent()) {
                // An owner other than this player blocks the toggle. When no owner is set, the
                // crouch-check path still runs, but serverHandleToggleFollow then returns without
                // changes.
                if (!this.getOwnerUUID().get().equals(sp.m_20148_())) return InteractionResult.PASS;
            }
            if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
                serverHandleToggleFollow(sp);
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Switching to wait records the current block as standPos, stops navigation and clears the
     * target. Switching to follow clears standPos. Each switch sends the owner a coloured
     * translated status message.
     */
    public void serverHandleToggleFollow(ServerPlayer sp) {
        if (!isCaptured()) return;
        if (this.getOwnerUUID().isEmpty() || !this.getOwnerUUID().get().equals(sp.m_20148_())) return;

        if (isFollowMode()) {
            setFollowMode(false);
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

    // Adopt the owner's attacker or last target when captured
    private void syncTargetFromOwnerIfCaptured() {
        if (!isCaptured()) return;
        ServerPlayer owner = getOwnerPlayerServerPublic();
        LivingEntity desired = null;
        if (owner != null) {
            LivingEntity ownerAttacker = owner.m_21188_();
            LivingEntity ownerTarget = owner.m_21214_();
            if (isValidSharedTarget(ownerAttacker)) desired = ownerAttacker;
            else if (isValidSharedTarget(ownerTarget)) desired = ownerTarget;
        }
        if (desired != null) {
            if (this.m_5448_() != desired) this.m_6710_(desired);
        } else if (this.m_5448_() != null && isFriendlyPlayerTarget(this.m_5448_())) {
            this.m_6710_(null);
        }
    }

    private boolean isValidSharedTarget(LivingEntity t) {
        if (t == null || !t.m_6084_() || t == this) return false;
        if (isFriendlyPalTarget(t) || isFriendlyPlayerTarget(t)) return false;
        if (m_7307_(t)) return false;
        // Captured pals are never shared targets, even ones the friendly checks do not cover.
        return !(t instanceof PalBaseEntity pal && pal.isCaptured());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves skill progress, cooldown, phases, multipliers, follow mode and, if set, standPos
        // as three integers.
        tag.m_128405_("CodeRedAtkState", this.attackState);
        tag.m_128405_("CodeRedAtkTicks", this.attackTicks);
        tag.m_128405_("CodeRedSkillCd", this.skillCooldownTicks);
        tag.m_128379_("CodeRedPhase2", this.phase2Unlocked);
        tag.m_128379_("CodeRedPhase3", this.phase3Unlocked);
        tag.m_128379_("CodeRedPhase3Fx", this.phase3FxTriggered);
        tag.m_128347_("CodeRedDurMul", this.debuffDurationMultiplier);
        tag.m_128347_("CodeRedDmgMul", this.debuffDamageMultiplier);
        tag.m_128379_("FollowMode", isFollowMode());
        if (this.standPos != null) {
            tag.m_128405_("StandX", this.standPos.m_123341_());
            tag.m_128405_("StandY", this.standPos.m_123342_());
            tag.m_128405_("StandZ", this.standPos.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.attackState = tag.m_128451_("CodeRedAtkState");
        this.attackTicks = tag.m_128451_("CodeRedAtkTicks");
        this.skillCooldownTicks = tag.m_128451_("CodeRedSkillCd");
        this.phase2Unlocked = tag.m_128471_("CodeRedPhase2");
        this.phase3Unlocked = tag.m_128471_("CodeRedPhase3");
        // When the fx key is absent, the flag follows the phase 3 flag, so a mob already in phase
        // 3 does not spawn the miasma again.
        this.phase3FxTriggered = tag.m_128441_("CodeRedPhase3Fx") ? tag.m_128471_("CodeRedPhase3Fx") : this.phase3Unlocked;
        if (tag.m_128441_("CodeRedDurMul")) this.debuffDurationMultiplier = tag.m_128459_("CodeRedDurMul");
        if (tag.m_128441_("CodeRedDmgMul")) this.debuffDamageMultiplier = tag.m_128459_("CodeRedDmgMul");
        // Follow mode defaults to true when the key is missing. standPos is restored only if
        // StandX exists.
        setFollowMode(tag.m_128441_("FollowMode") ? tag.m_128471_("FollowMode") : true);
        if (tag.m_128441_("StandX")) {
            this.standPos = new BlockPos(tag.m_128451_("StandX"), tag.m_128451_("StandY"), tag.m_128451_("StandZ"));
        } else {
            this.standPos = null;
        }
    }

    /**
     * Plays the pre-attack bell, sets the synced state, and restarts the tick counter at 0 so the
     * full animation length is counted.
     */
    private void startAttack(int state) {
        this.playPreAttackBell();
        setAttackStateSynced(state);
        this.attackTicks = 0;
    }

    private void setAttackStateSynced(int state) {
        this.attackState = state;
        this.f_19804_.m_135381_(DATA_ATTACK_STATE, state);
    }

    private static class CodeRedSkillGoal extends Goal {
        private final CodeRedEntity mob;
        /**
         * Claims both move and look, so lower-priority goals that need them are kept from running
         * while a target is engaged.
         */
        public CodeRedSkillGoal(CodeRedEntity mob) { this.mob = mob; this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean m_8036_() {
            // A captured mob in wait mode never casts, even when it has a target.
            if (mob.isCaptured() && !mob.isFollowMode()) return false;
            LivingEntity t = mob.m_5448_();
            if (t == null || !t.m_6084_()) return false;
            if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)) return false;
            return true;
        }

        @Override
        public void m_8037_() {
            if (mob.isCaptured() && !mob.isFollowMode()) { mob.m_21573_().m_26573_(); return; }

            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            // A target that has become friendly is dropped and nothing else happens this tick.
            if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)) { mob.m_6710_(null); return; }

            // CodeRed 站桩打技能：始终面向目标
            mob.m_21563_().m_24960_(t, 30.0F, 30.0F);

            // 技能动作播放期间：禁止移动/追击
            if (mob.attackState != 0) {
                mob.m_21573_().m_26573_();
                return;
            }

            double dx = t.m_20185_() - mob.m_20185_();
            double dz = t.m_20189_() - mob.m_20189_();
            double dist2 = dx * dx + dz * dz;

            if (dist2 > APPROACH_DISTANCE * APPROACH_DISTANCE) {
                mob.m_21573_().m_5624_(t, 1.10);
                return;
            }

            // 停下来放技能
            mob.m_21573_().m_26573_();
            if (!mob.canStartSkill()) return;

            // Phase flags are rechecked here as well, at 70% and 40% of max health, so the skill
            // choice uses current health even before other hooks have run.
            if (!mob.phase2Unlocked && mob.m_21223_() <= mob.m_21233_() * 0.70f) mob.phase2Unlocked = true;
            if (!mob.phase3Unlocked && mob.m_21223_() <= mob.m_21233_() * 0.40f) mob.phase3Unlocked = true;

            int roll;
            // nextInt(n) gives 0 to n - 1, and startAttack adds 1. Phase 3 picks skills 1 to 4,
            // phase 2 skills 1 to 3, otherwise 1 or 2.
            if (mob.phase3Unlocked) roll = mob.f_19796_.m_188503_(4);       // attacks 1-4
            else if (mob.phase2Unlocked) roll = mob.f_19796_.m_188503_(3);  // attacks 1-3
            else roll = mob.f_19796_.m_188503_(2);                           // attacks 1-2

            mob.startAttack(roll + 1);
        }
    }


    private static class CodeRedFollowOwnerGoal extends PalFollowOwnerGoal {
        private final CodeRedEntity mob;
        public CodeRedFollowOwnerGoal(CodeRedEntity mob, double speed, float startDist, float stopDist) {
            super(mob, speed, startDist, stopDist);
            this.mob = mob;
        }
        /**
         * Following runs only when the mob is captured and in follow mode, on top of the parent
         * goal's own conditions.
         */
        @Override public boolean m_8036_() { return mob.isCaptured() && mob.isFollowMode() && super.m_8036_(); }
        @Override public boolean m_8045_() { return mob.isCaptured() && mob.isFollowMode() && super.m_8045_(); }
    }

    private static class CodeRedStrollGoal extends RandomStrollGoal {
        private final CodeRedEntity mob;
        public CodeRedStrollGoal(CodeRedEntity mob, double speed) { super(mob, speed); this.mob = mob; }
        /**
         * Wild mobs only. A captured one never wanders off.
         */
        @Override public boolean m_8036_() { if (mob.isCaptured()) return false; return super.m_8036_(); }
        @Override public boolean m_8045_() { if (mob.isCaptured()) return false; return super.m_8045_(); }
    }

    private static class CodeRedOwnerHurtByTargetGoal extends PalOwnerHurtByTargetGoal {
        private final CodeRedEntity mob;
        public CodeRedOwnerHurtByTargetGoal(CodeRedEntity mob) { super(mob); this.mob = mob; }
        /**
         * Owner retaliation and owner-assist targeting apply only after capture.
         */
        @Override public boolean m_8036_() { if (!mob.isCaptured()) return false; return super.m_8036_(); }
    }

    private static class CodeRedOwnerHurtTargetGoal extends PalOwnerHurtTargetGoal {
        private final CodeRedEntity mob;
        public CodeRedOwnerHurtTargetGoal(CodeRedEntity mob) { super(mob); this.mob = mob; }
        @Override public boolean m_8036_() { if (!mob.isCaptured()) return false; return super.m_8036_(); }
    }

    private static class CodeRedHurtByTargetGoal extends HurtByTargetGoal {
        private final CodeRedEntity mob;
        public CodeRedHurtByTargetGoal(CodeRedEntity mob) { super(mob, new Class[0]); this.mob = mob; }
        @Override public boolean m_8036_() {
            LivingEntity t = mob.m_21188_();
            // Ignores being hurt by a friendly pal or friendly player, so such a hit never becomes
            // the target.
            if (t != null && (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t))) return false;
            return super.m_8036_();
        }
    }

    /**
     * Attack 1 and the random debuff rolls shuffle all four values. The three buffs are skill 2's
     * pool.
     */
    private enum CodeDebuff { FIRE, SUFFOCATE, LEVITATE, DOT }
    private enum Attack2Buff { DOUBLE_DURATION, DOUBLE_DAMAGE, HEAL }
}
