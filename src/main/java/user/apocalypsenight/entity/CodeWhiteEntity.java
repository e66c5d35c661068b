/*
 * Defines a capturable boss mob that never lands melee hits and instead deals damage through timed
 * skill patterns, a passive aura and damage over time, all driven from the server tick. SkillGoal
 * walks toward the current target and calls startAttack, which sets a synced attack state that
 * drives the attack animation. After 40 or 60 ticks tickAttackState ends that state, applies a
 * cooldown, and then fires a random pattern or, in phase 2, may spawn two short-lived illusion
 * clones. Sustained patterns are stepped by tickActivePattern, and two of them switch on a rush
 * mode that chases random enemies inside a 20-block circle. When captured, the mob toggles between
 * following its owner and standing still, and it takes its owner's combat target; isEnemyTarget
 * decides who any effect may hit.
 */
package user.apocalypsenight.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.util.AttributeCompat;
import user.apocalypsenight.util.GuildUtil;

public class CodeWhiteEntity extends BossMatouBaseEntity {
    /**
     * Synced so clients see the follow/wait choice; it is registered with a default of true in
     * m_8097_.
     */
    private static final EntityDataAccessor<Boolean> FOLLOW_MODE = SynchedEntityData.m_135353_(CodeWhiteEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Mirrors attackState (0 idle, 1 attack1, 2 attack2) to clients, where the tick copies it back
     * into attackState for the animation controller.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE = SynchedEntityData.m_135353_(CodeWhiteEntity.class, EntityDataSerializers.f_135028_);

    /**
     * A sustained pattern (sustain true) runs for SUSTAIN_TICKS and pulses every interval ticks
     * through applyPatternPulse. A one-shot pattern (sustain false) is applied once by
     * applyPatternInstant, and its interval of 0 is never read.
     */
    private enum Phase2Pattern {
        CODE_RED_BURST(true, 20),
        CODE_BLUE_BURST(true, 20),
        CODE_GREEN_BURST(true, 20),
        JUNGLE_AURA(true, 6),
        DESERT_FIRE(false, 0),
        DESERT_POISON(false, 0),
        DESERT_FLASH(false, 0),
        SNOWY_FREEZE(false, 0),
        FOREST_VINES(false, 0),
        JUNGLE_0406_PHASE2(true, 3),
        SNOWY_0406_PHASE2(true, 3);

        final boolean sustain;
        final int interval;

        Phase2Pattern(boolean sustainFlag, int intervalTicks) {
            this.sustain = sustainFlag;
            this.interval = intervalTicks;
        }
    }

    /**
     * Durations are in ticks and match the attack animation lengths. At 20 ticks per second,
     * attack1 takes 2 s and attack2 takes 3 s.
     */
    private static final int ATTACK1_DURATION = 40;
    private static final int ATTACK2_DURATION = 60;
    /**
     * The cooldown starts when an attack animation ends, so with attack1 a new skill can begin at
     * the earliest 40 + 140 = 180 ticks after the previous one started.
     */
    private static final int ATTACK_CD = 140;
    private static final int SUSTAIN_TICKS = 140;
    private static final int DOT_INTERVAL = 20;
    private static final int PASSIVE_AURA_INTERVAL = 20;
    /**
     * Every aura pulse passes through scaledDamage, so each enemy within 20 blocks loses 12 health
     * once per second.
     */
    private static final double PASSIVE_AURA_RADIUS = 20.0;
    private static final float PASSIVE_AURA_DAMAGE = 6.0f;

    /**
     * The hitbox is fixed at 2.0 wide by 4.4 tall for every pose.
     */
    private static final EntityDimensions HITBOX = EntityDimensions.m_20395_(2.0f, 4.4f);

    /**
     * This is the horizontal distance within which SkillGoal stops walking and may start an
     * attack.
     */
    private static final double APPROACH = 6.0;

    private static final double ATTACK_RADIUS = 20.0;
    /**
     * Hits whose source entity is farther than this many blocks are refused in m_6469_.
     */
    private static final double DAMAGE_ACCEPT_RADIUS = 15.0;
    private static final double RUSH_RADIUS = 20.0;
    /**
     * While rushing, the mob re-picks a random target, or a random wander point, on every 10th
     * rush tick.
     */
    private static final int RUSH_RETARGET_INTERVAL = 10;
    private static final ResourceLocation RUSH_SPEED_ID = new ResourceLocation("apocalypse_night", "code_white_rush_speed");

    /**
     * Holds the same 0/1/2 code as DATA_ATTACK_STATE. On the server it is written only through
     * setAttackStateSynced and on load.
     */
    private int attackState;
    private int attackTicks;
    /**
     * Counts down once per server tick. A skill may start only at 0, together with attackState 0.
     */
    private int skillCooldown;
    private boolean phase2Unlocked;
    /**
     * Guards applyMatouStatsOnce so its stat refresh and full heal run once per instance.
     */
    private boolean customStatsApplied;

    /**
     * Stores the block the mob is pinned to while waiting. Null means it has not been captured
     * yet, and it is cleared when follow mode resumes.
     */
    private BlockPos standPos;

    /**
     * The clone fields are set only on the two copies spawned by doAttack2AfterAnimation.
     * cloneMaster is the spawning mob's UUID, and cloneDespawnAt is a game time in ticks.
     */
    private boolean illusionClone;
    private java.util.UUID cloneMaster;
    private long cloneDespawnAt = Long.MAX_VALUE;
    private boolean cloneAttackStarted;

    /**
     * activePattern is non-null only while a sustained pattern runs. activeTicks counts down from
     * SUSTAIN_TICKS, and activeCounter counts up to activeInterval between pulses.
     */
    private Phase2Pattern activePattern;
    private int activeTicks;
    private int activeInterval;
    private int activeCounter;
    /**
     * rushAnchorPos is the point the rush circle is centred on. It is set by startRushState and
     * cleared by stopRushState.
     */
    private Vec3 rushAnchorPos;
    private int rushRetargetCounter;
    private int passiveAuraTicks;

    /**
     * These maps track damage-over-time per victim UUID. Both store game times in ticks: dotEnd
     * holds when the effect ends, and dotNext holds when the next hit is due. Registering the same
     * victim again overwrites both values.
     */
    private final Map<UUID, Long> dotEnd = new HashMap<>();
    private final Map<UUID, Long> dotNext = new HashMap<>();

    public CodeWhiteEntity(EntityType<? extends CodeWhiteEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 80;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return HITBOX;
    }

    /**
     * super must run first so the base class registers its own synced entries before these two are
     * added.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FOLLOW_MODE, true);
        this.f_19804_.m_135372_(DATA_ATTACK_STATE, 0);
    }

    @Override
    protected double bossBaseMaxHealth() { return 3000.0; }

    @Override
    protected double bossBaseAttackDamage() { return 0.0; }

    @Override
    protected double bossBaseArmor() { return 18.0; }

    @Override
    protected double bossBaseMoveSpeed() { return 0.30; }

    @Override
    protected float phase2Threshold() { return 0.70f; }

    @Override
    protected void onPhase2Start() { this.phase2Unlocked = true; }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    /**
     * Sets health to the new maximum after refreshAllStats, so the mob starts at full health of
     * its refreshed max. It also sets the base of attribute f_22277_ to 64.
     */
    @Override
    protected void applyMatouStatsOnce() {
        if (customStatsApplied) return;
        customStatsApplied = true;
        refreshAllStats();
        setAttrBase(Attributes.f_22277_, 64.0);
        m_21153_(m_21233_());
    }

    /**
     * SkillGoal sits at priority 1, ahead of following and strolling, and takes the MOVE and LOOK
     * flags. While it runs, those lower goals are held back. The target selectors at 4 and 5 skip
     * friendly pals and players through the same checks isEnemyTarget uses.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SkillGoal(this));
        this.f_21345_.m_25352_(2, new FollowGoal(this, 1.15, 6.0f, 2.0f));
        this.f_21345_.m_25352_(6, new StrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new OwnerHurtByGoal(this));
        this.f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new SelfHurtByGoal(this));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, e ->
                e != this && !isFriendlyPalTarget(e) && !isFriendlyPlayerTarget(e)));
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false, e ->
                e != this && !isFriendlyPalTarget(e) && !isFriendlyPlayerTarget(e)));
    }

    /**
     * Attack state takes precedence over movement. The walk loop plays only when horizontal speed
     * squared exceeds 0.01, for example a speed of 0.1 or more per tick, and otherwise the
     * controller stops.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        RawAnimation walk = RawAnimation.begin().thenLoop("walk");
        RawAnimation atk1 = RawAnimation.begin().thenPlay("attack1");
        RawAnimation atk2 = RawAnimation.begin().thenPlay("attack2");

        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            if (this.attackState == 1) {
                return state.setAndContinue(atk1);
            }
            if (this.attackState == 2) {
                return state.setAndContinue(atk2);
            }
            if (this.m_20184_().m_165925_() > 0.01) {
                return state.setAndContinue(walk);
            }
            return PlayState.STOP;
        }));
    }

    /**
     * Returning false means a normal melee hit never damages anything. All of this mob's damage
     * comes from patterns, the aura and damage over time.
     */
    @Override
    public boolean m_7327_(Entity target) {
        return false;
    }

    /**
     * Illusion clones drop nothing, because the base drop logic is skipped for them.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        if (illusionClone) return;
        super.m_7472_(source, looting, recentlyHit);
    }

    /**
     * A clone hit for at least its remaining health is removed outright and reports the hit as
     * taken. The range check measures from the causing entity when there is one, such as the
     * shooter of an arrow, and otherwise from the direct entity. For example, a shot fired from 20
     * blocks away is refused because 20 > 15, while damage with no entity at all is always passed
     * on.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (illusionClone && amount >= this.m_21223_()) {
            this.m_146870_();
            return true;
        }
        // Damage from attackers farther away than the accept radius is ignored
        Entity ref = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
        if (ref != null && ref != this && this.m_20270_(ref) > DAMAGE_ACCEPT_RADIUS) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    /**
     * On the client only the attack state is copied for animation, and everything else runs on the
     * server. Clones skip waiting, owner-target syncing and the passive aura, but still run the
     * attack, pattern and damage-over-time steps.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            this.attackState = this.f_19804_.m_135370_(DATA_ATTACK_STATE);
            return;
        }
        if (this.illusionClone) {
            tickClone();
        } else {
            tickWaitFollow();
            syncTargetFromOwnerIfCaptured();
            tickPassiveAuraDamage();
        }
        if (skillCooldown > 0) skillCooldown--;
        tickAttackState();
        tickActivePattern();
        tickDotDamage();
    }

    /**
     * Clones never move or target. They start attack1 once on their first idle tick and are
     * removed only after cloneDespawnAt, with no attack or sustained pattern still running. This
     * lets a pattern started near the deadline finish first.
     */
    private void tickClone() {
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        if (!cloneAttackStarted && attackState == 0) {
            cloneAttackStarted = true;
            startAttack(1);
        }
        if (this.m_9236_().m_46467_() >= cloneDespawnAt && attackState == 0 && activeTicks <= 0) {
            this.m_146870_();
        }
    }

    /**
     * While waiting, the mob is held at the centre of standPos each tick, with no velocity, no
     * target and its AI switched off. The AI is switched back on only when follow mode is set and
     * the mob is not downed, so a downed mob stays without AI.
     */
    private void tickWaitFollow() {
        if (isWaiting()) {
            this.m_21573_().m_26573_();
            this.m_20334_(0, 0, 0);
            if (standPos == null) standPos = this.m_20183_();
            this.m_6034_(standPos.m_123341_() + 0.5, standPos.m_123342_(), standPos.m_123343_() + 0.5);
            this.m_6710_(null);
            if (!this.m_21525_()) this.m_21557_(true);
        } else if (this.m_21525_() && this.isFollowMode() && !this.isDowned()) {
            this.m_21557_(false);
        }
    }

    /**
     * The state is reset before the after-animation effect so the animation controller drops the
     * attack clip right away. Math.max keeps any longer cooldown that is already running.
     */
    private void tickAttackState() {
        if (attackState == 0) {
            attackTicks = 0;
            return;
        }
        attackTicks++;
        int dur = (attackState == 1) ? ATTACK1_DURATION : ATTACK2_DURATION;
        if (attackTicks < dur) return;
        int finished = attackState;
        setAttackStateSynced(0);
        attackTicks = 0;
        skillCooldown = Math.max(skillCooldown, ATTACK_CD);
        if (finished == 1) doAttack1AfterAnimation();
        else doAttack2AfterAnimation();
    }

    private void doAttack1AfterAnimation() {
        // Every pattern is equally likely, so 5 of the 11 picks (DESERT_*, SNOWY_FREEZE,
        // FOREST_VINES) fire once, and the other 6 start a 140-tick sustained pattern.
        Phase2Pattern p = Phase2Pattern.values()[this.f_19796_.m_188503_(Phase2Pattern.values().length)];
        if (p.sustain) {
            if (isRushPattern(this.activePattern)) {
                stopRushState(false);
            }
            this.activePattern = p;
            this.activeTicks = SUSTAIN_TICKS;
            this.activeInterval = p.interval;
            this.activeCounter = 0;
            // The first pulse fires immediately, and later pulses come from tickActivePattern.
            applyPatternPulse(p);
            if (isRushPattern(p)) {
                startRushState();
            }
        } else {
            applyPatternInstant(p);
        }
    }

    /**
     * Before phase 2 unlocks, attack2 behaves exactly like attack1. Afterwards it spawns two
     * copies of this entity type. Each copy gets an x/z offset in [-2, 2), the same facing, and
     * the owner and family root of this mob.
     */
    private void doAttack2AfterAnimation() {
        if (!phase2Unlocked) {
            doAttack1AfterAnimation();
            return;
        }

        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        for (int i = 0; i < 2; i++) {
            Entity e = this.m_6095_().m_20615_(this.m_9236_());
            if (e instanceof CodeWhiteEntity c) {
                c.m_7678_(
                        this.m_20185_() + (f_19796_.m_188500_() * 4.0 - 2.0),
                        this.m_20186_(),
                        this.m_20189_() + (f_19796_.m_188500_() * 4.0 - 2.0),
                        this.m_146908_(),
                        this.m_146909_()
                );
                c.setClone(true);
                c.setFamilyRootUUID(this.getFamilyRootUUID());
                c.setOwnerUUID(this.getOwnerUUID().orElse(null));
                c.illusionClone = true;
                c.cloneMaster = this.m_20148_();
                // The copy despawns 40 + 140 + 20 = 200 ticks after spawning. That covers its own
                // attack1 plus a full 140-tick sustained pattern started about 40 ticks in.
                c.cloneDespawnAt = this.m_9236_().m_46467_() + ATTACK1_DURATION + ATTACK_CD + 20L;
                c.cloneAttackStarted = false;
                sl.m_7967_(c);
            }
        }
    }

    /**
     * Every damage amount goes through here. With the multiplier of 2, a 10 burst deals 20, the
     * aura deals 12 and a damage-over-time hit deals 6.
     */
    private float scaledDamage(float base) {
        return (float) (base * getAttackPowerMultiplier());
    }

    /**
     * Protected so a subclass can override it and change every damage value at once.
     */
    protected double getAttackPowerMultiplier() {
        return 2.0;
    }

    /**
     * A pulse fires whenever the counter reaches the interval. With interval 20 over 140 ticks,
     * that gives 7 pulses plus the opening one, 8 in all; interval 6 gives 24 in all, and interval
     * 3 gives 47. The pulse on the final tick still fires before the pattern clears, and a rush
     * pattern then teleports back to its anchor.
     */
    private void tickActivePattern() {
        if (activePattern == null || activeTicks <= 0) return;
        if (isRushPattern(activePattern)) {
            tickRushMovement();
        }
        activeTicks--;
        activeCounter++;
        if (activeCounter >= activeInterval) {
            activeCounter = 0;
            applyPatternPulse(activePattern);
        }
        if (activeTicks <= 0) {
            boolean wasRush = isRushPattern(activePattern);
            activePattern = null;
            if (wasRush) stopRushState(true);
        }
    }

    private boolean isRushPattern(Phase2Pattern p) {
        return p == Phase2Pattern.JUNGLE_0406_PHASE2 || p == Phase2Pattern.SNOWY_0406_PHASE2;
    }

    /**
     * Amount 9 with MULTIPLY_TOTAL scales the final speed by 1 + 9, so a speed of 0.30 becomes
     * 3.0. Removing any leftover copy under the same id first keeps the boost from stacking.
     */
    private void startRushState() {
        rushAnchorPos = this.m_20182_();
        rushRetargetCounter = 0;
        this.m_146915_(true);
        AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            if (AttributeCompat.getModifier(speed, RUSH_SPEED_ID) != null) AttributeCompat.removeModifier(speed, RUSH_SPEED_ID);
            speed.m_22118_(AttributeCompat.modifier(RUSH_SPEED_ID, 9.00, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * The m_146915_ flag is left set while the mob is downed. Teleporting back to the anchor
     * happens only when a rush pattern ends naturally, not when it is replaced or cleared on load.
     */
    private void stopRushState(boolean teleportBack) {
        AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
        if (speed != null && AttributeCompat.getModifier(speed, RUSH_SPEED_ID) != null) {
            AttributeCompat.removeModifier(speed, RUSH_SPEED_ID);
        }
        if (!this.isDowned()) {
            this.m_146915_(false);
        }
        if (teleportBack && rushAnchorPos != null) {
            this.m_21573_().m_26573_();
            this.m_6021_(rushAnchorPos.f_82479_, rushAnchorPos.f_82480_, rushAnchorPos.f_82481_);
        }
        rushAnchorPos = null;
        rushRetargetCounter = 0;
    }

    // Horizontal distance check against the rush anchor
    private boolean isWithinRushRange(Vec3 pos) {
        // A missing anchor counts as in range. The comparison uses squared distances, so dx 12 and
        // dz 16 give 144 + 256 = 400, which is exactly the limit of 400 and counts as inside.
        if (rushAnchorPos == null) return true;
        double dx = pos.f_82479_ - rushAnchorPos.f_82479_;
        double dz = pos.f_82481_ - rushAnchorPos.f_82481_;
        return (dx * dx + dz * dz) <= (RUSH_RADIUS * RUSH_RADIUS);
    }

    /**
     * The search box spans ±20 blocks horizontally and ±8 vertically around the anchor.
     * isEnemyTarget measures range from the mob itself with 4 blocks of slack, and
     * isWithinRushRange then trims candidates to the anchor circle. The pick among the candidates
     * is uniform.
     */
    private LivingEntity pickRandomRushTarget() {
        if (rushAnchorPos == null) return null;
        AABB area = new AABB(
                rushAnchorPos.f_82479_ - RUSH_RADIUS, rushAnchorPos.f_82480_ - 8.0, rushAnchorPos.f_82481_ - RUSH_RADIUS,
                rushAnchorPos.f_82479_ + RUSH_RADIUS, rushAnchorPos.f_82480_ + 8.0, rushAnchorPos.f_82481_ + RUSH_RADIUS
        );
        List<LivingEntity> candidates = new ArrayList<>();
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, area)) {
            if (!isEnemyTarget(e, RUSH_RADIUS + 4.0)) continue;
            if (!isWithinRushRange(e.m_20182_())) continue;
            candidates.add(e);
        }
        if (candidates.isEmpty()) return null;
        return candidates.get(this.f_19796_.m_188503_(candidates.size()));
    }

    /**
     * Leaving the circle teleports the mob straight back to its anchor and skips the rest of the
     * tick.
     */
    private void tickRushMovement() {
        if (rushAnchorPos == null) rushAnchorPos = this.m_20182_();
        if (!isWithinRushRange(this.m_20182_())) {
            this.m_21573_().m_26573_();
            this.m_6021_(rushAnchorPos.f_82479_, rushAnchorPos.f_82480_, rushAnchorPos.f_82481_);
            return;
        }

        LivingEntity target = this.m_5448_();
        // The post-increment makes the first rush tick, and then every tenth tick (0, 10, 20 ...),
        // a retarget tick. On those ticks a still-valid target can also be swapped for another
        // random pick.
        boolean needRetarget = rushRetargetCounter++ % RUSH_RETARGET_INTERVAL == 0;
        if (target == null
                || !target.m_6084_()
                || !isEnemyTarget(target, RUSH_RADIUS + 6.0)
                || !isWithinRushRange(target.m_20182_())
                || needRetarget) {
            LivingEntity picked = pickRandomRushTarget();
            if (picked != null) {
                this.m_6710_(picked);
                target = picked;
            } else {
                target = null;
            }
        }

        if (target != null && target.m_6084_() && isWithinRushRange(target.m_20182_())) {
            this.m_21573_().m_5624_(target, 1.35);
            return;
        }

        // With no target, the mob wanders only on retarget ticks, toward a random point in the
        // circle at the anchor's height. Because the radius is drawn uniformly, points cluster
        // closer to the anchor than an area-uniform draw would.
        if (needRetarget && rushAnchorPos != null) {
            double ang = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double r = this.f_19796_.m_188500_() * RUSH_RADIUS;
            double tx = rushAnchorPos.f_82479_ + Math.cos(ang) * r;
            double tz = rushAnchorPos.f_82481_ + Math.sin(ang) * r;
            this.m_21573_().m_26519_(tx, rushAnchorPos.f_82480_, tz, 1.20);
        }
    }

    private void applyPatternInstant(Phase2Pattern p) {
        // Effect length is 200 ticks (10 s), and freezing only ever raises frozen ticks to 200,
        // never lowers them. An amplifier of 1 or 2 means effect level II or III.
        int duration = 200;
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK_RADIUS))) {
            if (!isEnemyTarget(e, ATTACK_RADIUS)) continue;
            switch (p) {
                case DESERT_FIRE -> e.m_20254_(10);
                case DESERT_POISON -> e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, duration, 0));
                case DESERT_FLASH -> {
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration, 0));
                    if (e instanceof ServerPlayer player) {
                    }
                }
                case SNOWY_FREEZE -> {
                    e.m_146917_(Math.max(e.m_146888_(), duration));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 1));
                }
                case FOREST_VINES -> {
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 2));
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 0));
                }
                default -> {
                }
            }
        }
        // A single particle is sent at the mob once per cast, whether or not anyone was hit.
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Only sustained patterns do anything here; the one-shot ones fall through.
     */
    private void applyPatternPulse(Phase2Pattern p) {
        if (p == Phase2Pattern.CODE_RED_BURST) {
            explodeAround(10.0, true, true, false, false);
        } else if (p == Phase2Pattern.CODE_BLUE_BURST) {
            explodeAround(10.0, true, false, true, false);
        } else if (p == Phase2Pattern.CODE_GREEN_BURST) {
            explodeAround(10.0, true, false, false, true);
        } else if (p == Phase2Pattern.JUNGLE_AURA) {
            explodeAround(2.0, false, false, false, false);
        } else if (p == Phase2Pattern.JUNGLE_0406_PHASE2 || p == Phase2Pattern.SNOWY_0406_PHASE2) {
            explodeAroundFixed(2.0, 10.0F, false);
        }
    }

    /**
     * Each enemy in range takes 20 damage after scaling, plus the flagged side effects. Fire lasts
     * 4 seconds and lights the 3×3 area around the victim's feet. Freeze raises frozen ticks to at
     * least 80, and blindness lasts 80 ticks. Independently, a 1 in 4 roll starts 100 ticks of
     * damage over time with the first hit due 20 ticks later.
     */
    private void explodeAround(double radius, boolean knockback, boolean fire, boolean freeze, boolean blind) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(radius))) {
            if (!isEnemyTarget(e, radius)) continue;
            e.m_6469_(this.m_269291_().m_269333_(this), scaledDamage(10.0f));
            if (knockback) knockbackHorizontal(e, 1.0);
            if (fire) {
                e.m_20254_(4);
                igniteAround(e.m_20183_(), 1);
            }
            if (freeze) e.m_146917_(Math.max(e.m_146888_(), 80));
            if (blind) e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0));
            if (this.f_19796_.m_188503_(4) == 0) {
                dotEnd.put(e.m_20148_(), this.m_9236_().m_46467_() + 100L);
                dotNext.put(e.m_20148_(), this.m_9236_().m_46467_() + DOT_INTERVAL);
            }
            sl.m_8767_(ParticleTypes.f_123812_, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Used by the rush patterns, so with interval 3 an enemy within 2 blocks takes 20 damage every
     * 3 ticks.
     */
    private void explodeAroundFixed(double radius, float damage, boolean knockback) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(radius))) {
            if (!isEnemyTarget(e, radius)) continue;
            e.m_6469_(this.m_269291_().m_269333_(this), scaledDamage(damage));
            if (knockback) knockbackHorizontal(e, 0.8);
            sl.m_8767_(ParticleTypes.f_123812_, e.m_20185_(), e.m_20186_() + 0.8, e.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Finished entries are gathered first and removed after the loop, so the maps are not changed
     * while being iterated. A 100-tick registration at time t hits at t+20, t+40, t+60 and t+80
     * for 6 each (24 in total), and is removed at t+100 before it can hit again. A victim that
     * cannot be found or is no longer an enemy just has its next hit rescheduled.
     */
    private void tickDotDamage() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_46467_();
        List<UUID> rm = new ArrayList<>();
        for (Map.Entry<UUID, Long> entry : dotEnd.entrySet()) {
            UUID id = entry.getKey();
            if (entry.getValue() <= now) {
                rm.add(id);
                continue;
            }
            long next = dotNext.getOrDefault(id, now + DOT_INTERVAL);
            if (now < next) continue;
            Entity targetEntity = sl.m_8791_(id);
            if (targetEntity instanceof LivingEntity le && le.m_6084_() && isEnemyTarget(le, ATTACK_RADIUS)) {
                le.m_6469_(this.m_269291_().m_269333_(this), scaledDamage(3.0f));
            }
            dotNext.put(id, now + DOT_INTERVAL);
        }
        for (UUID id : rm) {
            dotEnd.remove(id);
            dotNext.remove(id);
        }
    }

    private void tickPassiveAuraDamage() {
        if (illusionClone) return;
        passiveAuraTicks++;
        if (passiveAuraTicks < PASSIVE_AURA_INTERVAL) return;
        passiveAuraTicks = 0;
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(PASSIVE_AURA_RADIUS))) {
            if (!isEnemyTarget(e, PASSIVE_AURA_RADIUS)) continue;
            e.m_6469_(this.m_269291_().m_269333_(this), scaledDamage(PASSIVE_AURA_DAMAGE));
        }
    }

    /**
     * With radius 1 this covers a 3×3 square at the centre's height. A cell is lit only where the
     * cell is air and the block below has a sturdy top face.
     */
    private void igniteAround(BlockPos center, int radius) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos p = center.m_7918_(dx, 0, dz);
                BlockPos below = p.m_7495_();
                if (sl.m_8055_(p).m_60795_() && sl.m_8055_(below).m_60783_(sl, below, Direction.UP)) {
                    sl.m_46597_(p, BaseFireBlock.m_49245_(sl, p));
                }
            }
        }
    }

    /**
     * Pushes the target straight away from the mob, with a fixed upward push of 0.2. A target
     * within 0.001 blocks horizontally is skipped so the direction never divides by zero.
     */
    private void knockbackHorizontal(LivingEntity e, double strength) {
        double dx = e.m_20185_() - this.m_20185_();
        double dz = e.m_20189_() - this.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-3) return;
        e.m_5997_((dx / len) * strength, 0.2, (dz / len) * strength);
    }

    /**
     * Range is the 3D distance to this mob. For two CodeWhite mobs, the combined checks mean they
     * can count as enemies only when neither is an illusion clone, so clones never hurt or get
     * hurt by other CodeWhite mobs.
     */
    private boolean isEnemyTarget(LivingEntity e, double range) {
        if (e == this || !e.m_6084_()) return false;
        if (e.m_20270_(this) > range) return false;
        if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e) || this.m_7307_(e)) return false;
        if (e instanceof PalBaseEntity pal && GuildUtil.sameGuild(this, pal)) return false;
        if (e instanceof CodeWhiteEntity cw) {
            if (cw == this) return false;
            if (this.illusionClone && this.cloneMaster != null && this.cloneMaster.equals(cw.m_20148_())) return false;
            if (cw.illusionClone && cw.cloneMaster != null && cw.cloneMaster.equals(this.m_20148_())) return false;
            if (this.illusionClone || cw.illusionClone) return false;
        }
        return true;
    }

    private boolean canStartSkill() {
        return attackState == 0 && skillCooldown <= 0;
    }

    public boolean isFollowMode() {
        return this.f_19804_.m_135370_(FOLLOW_MODE);
    }

    public void setFollowMode(boolean follow) {
        this.f_19804_.m_135381_(FOLLOW_MODE, follow);
    }

    /**
     * Waiting requires being captured, follow mode off, and no controlling passenger.
     */
    private boolean isWaiting() {
        return isCaptured() && !isFollowMode() && m_6688_() == null;
    }

    /**
     * Only the owner, or any player when no owner is set, gets past the owner check here. Sneaking
     * with an empty hand toggles the mode, and serverHandleToggleFollow still rejects anyone who
     * is not the owner.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!isCaptured()) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) {
            if (getOwnerUUID().isPresent() && !getOwnerUUID().get().equals(sp.m_20148_())) {
                return InteractionResult.PASS;
            }
            if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
                serverHandleToggleFollow(sp);
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Switching to wait records the current block as standPos, turns off AI and clears navigation
     * and target. Switching back clears standPos and turns the AI on. Either way the owner gets a
     * coloured action-bar message.
     */
    public void serverHandleToggleFollow(ServerPlayer sp) {
        if (!isCaptured() || getOwnerUUID().isEmpty() || !getOwnerUUID().get().equals(sp.m_20148_())) return;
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

    /**
     * This runs every tick, so the owner's choice overrides the mob's own target. The owner's last
     * attacker comes first, then the last mob the owner hit. When neither is usable, only a target
     * that has become a friendly player is dropped.
     */
    private void syncTargetFromOwnerIfCaptured() {
        if (!isCaptured()) return;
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
     * Captured pals are never taken as shared targets, even when they passed the friendly checks.
     */
    private boolean isValidSharedTarget(LivingEntity target) {
        if (target == null || !target.m_6084_() || target == this) return false;
        if (isFriendlyPalTarget(target) || isFriendlyPlayerTarget(target) || this.m_7307_(target)) return false;
        return !(target instanceof PalBaseEntity pal && pal.isCaptured());
    }

    /**
     * Resets attackTicks so the new animation runs its full 40 or 60 ticks in tickAttackState.
     */
    private void startAttack(int state) {
        this.playPreAttackBell();
        setAttackStateSynced(state);
        attackTicks = 0;
    }

    /**
     * Both copies are written so server logic and client animation agree on the state.
     */
    private void setAttackStateSynced(int state) {
        this.attackState = state;
        this.f_19804_.m_135381_(DATA_ATTACK_STATE, state);
    }

    /**
     * The owner-driven target goals apply only to captured non-clones. m is the mob the goal was
     * built for.
     */
    private static class OwnerHurtByGoal extends PalOwnerHurtByTargetGoal {
        private final CodeWhiteEntity m;
        OwnerHurtByGoal(CodeWhiteEntity m) { super(m); this.m = m; }
        @Override 
        public boolean m_8036_() { 
            return !m.illusionClone && m.isCaptured() && super.m_8036_(); 
        }
    }

    private static class OwnerHurtTargetGoal extends PalOwnerHurtTargetGoal {
        private final CodeWhiteEntity m;
        OwnerHurtTargetGoal(CodeWhiteEntity m) { super(m); this.m = m; }
        @Override 
        public boolean m_8036_() { 
            return !m.illusionClone && m.isCaptured() && super.m_8036_(); 
        }
    }

    /**
     * Following needs captured, follow mode on and not a clone, both to start and to keep going,
     * so switching to wait ends the goal at once.
     */
    private static class FollowGoal extends PalFollowOwnerGoal {
        private final CodeWhiteEntity m;
        FollowGoal(CodeWhiteEntity m, double speed, float startDist, float stopDist) {
            super(m, speed, startDist, stopDist);
            this.m = m;
        }
        @Override 
        public boolean m_8036_() { 
            return !m.illusionClone && m.isCaptured() && m.isFollowMode() && super.m_8036_(); 
        }
        @Override 
        public boolean m_8045_() { 
            return !m.illusionClone && m.isCaptured() && m.isFollowMode() && super.m_8045_(); 
        }
    }

    /**
     * Random strolling is for wild, uncaptured non-clones only.
     */
    private static class StrollGoal extends RandomStrollGoal {
        private final CodeWhiteEntity m;
        StrollGoal(CodeWhiteEntity m, double speed) { super(m, speed); this.m = m; }
        @Override 
        public boolean m_8036_() { 
            return !m.illusionClone && !m.isCaptured() && super.m_8036_(); 
        }
        @Override 
        public boolean m_8045_() { 
            return !m.illusionClone && !m.isCaptured() && super.m_8045_(); 
        }
    }

    /**
     * Retaliation is skipped for clones and whenever the last attacker is a friendly pal or
     * player.
     */
    private static class SelfHurtByGoal extends HurtByTargetGoal {
        private final CodeWhiteEntity m;
        SelfHurtByGoal(CodeWhiteEntity m) { super(m); this.m = m; }
        @Override
        public boolean m_8036_() {
            if (m.illusionClone) return false;
            LivingEntity t = m.m_21188_();
            if (t != null && (m.isFriendlyPalTarget(t) || m.isFriendlyPlayerTarget(t))) return false;
            return super.m_8036_();
        }
    }

    /**
     * Takes MOVE and LOOK so that, while it runs, it alone steers the mob. For clones canUse is
     * always true, which keeps them locked in place.
     */
    private static class SkillGoal extends Goal {
        private final CodeWhiteEntity m;

        SkillGoal(CodeWhiteEntity m) {
            this.m = m;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * A captured mob in wait mode never uses skills. Otherwise the goal needs a living,
         * non-friendly target.
         */
        @Override
        public boolean m_8036_() {
            if (m.illusionClone) return true;
            if (m.isCaptured() && !m.isFollowMode()) return false;
            LivingEntity t = m.m_5448_();
            return t != null && t.m_6084_() && !m.isFriendlyPalTarget(t) && !m.isFriendlyPlayerTarget(t);
        }

        /**
         * The mob keeps looking at the target but holds still during an attack animation. It walks
         * at 1.1 until within 6 blocks horizontally: for example, dx 4 and dz 5 give 41 > 36, so
         * it keeps walking. Inside that range it stops and starts attack2 with a 50% chance once
         * phase 2 is unlocked, and attack1 otherwise.
         */
        @Override
        public void m_8037_() {
            if (m.illusionClone) {
                m.m_21573_().m_26573_();
                return;
            }
            if (m.isCaptured() && !m.isFollowMode()) {
                m.m_21573_().m_26573_();
                return;
            }
            LivingEntity t = m.m_5448_();
            if (t == null) return;
            if (m.isFriendlyPalTarget(t) || m.isFriendlyPlayerTarget(t)) {
                m.m_6710_(null);
                return;
            }
            m.m_21563_().m_24960_(t, 30.0f, 30.0f);

            if (m.attackState != 0) {
                m.m_21573_().m_26573_();
                return;
            }

            double dx = t.m_20185_() - m.m_20185_();
            double dz = t.m_20189_() - m.m_20189_();
            if (dx * dx + dz * dz > APPROACH * APPROACH) {
                m.m_21573_().m_5624_(t, 1.1);
                return;
            }

            m.m_21573_().m_26573_();
            if (!m.canStartSkill()) return;
            m.startAttack(m.phase2Unlocked && m.f_19796_.m_188499_() ? 2 : 1);
        }
    }

    /**
     * Everything the tick logic needs to resume is written here, including the clone link, wait
     * position, running pattern and rush anchor. Optional values are written only when non-null.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("CodeWhiteAtkState", this.attackState);
        tag.m_128405_("CodeWhiteAtkTicks", this.attackTicks);
        tag.m_128405_("CodeWhiteSkillCd", this.skillCooldown);
        tag.m_128379_("CodeWhitePhase2", this.phase2Unlocked);
        tag.m_128379_("CodeWhiteClone", this.illusionClone);
        tag.m_128356_("CodeWhiteCloneDespawnAt", this.cloneDespawnAt);
        tag.m_128379_("CodeWhiteCloneStarted", this.cloneAttackStarted);
        tag.m_128379_("FollowMode", this.isFollowMode());
        if (this.cloneMaster != null) tag.m_128362_("CodeWhiteCloneMaster", this.cloneMaster);
        if (this.standPos != null) {
            tag.m_128405_("StandX", this.standPos.m_123341_());
            tag.m_128405_("StandY", this.standPos.m_123342_());
            tag.m_128405_("StandZ", this.standPos.m_123343_());
        }
        if (activePattern != null) tag.m_128359_("CodeWhitePattern", activePattern.name());
        tag.m_128405_("CodeWhitePatternTicks", activeTicks);
        tag.m_128405_("CodeWhitePatternInterval", activeInterval);
        tag.m_128405_("CodeWhitePatternCounter", activeCounter);
        tag.m_128405_("CodeWhitePassiveAuraTicks", passiveAuraTicks);
        if (rushAnchorPos != null) {
            tag.m_128347_("CodeWhiteRushX", rushAnchorPos.f_82479_);
            tag.m_128347_("CodeWhiteRushY", rushAnchorPos.f_82480_);
            tag.m_128347_("CodeWhiteRushZ", rushAnchorPos.f_82481_);
        }
        tag.m_128405_("CodeWhiteRushRetarget", rushRetargetCounter);
    }

    /**
     * Missing keys fall back to defaults: no despawn time, follow mode on, and no clone master,
     * stand position or anchor. An unknown pattern name becomes null.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.attackState = tag.m_128451_("CodeWhiteAtkState");
        this.attackTicks = tag.m_128451_("CodeWhiteAtkTicks");
        this.skillCooldown = tag.m_128451_("CodeWhiteSkillCd");
        this.phase2Unlocked = tag.m_128471_("CodeWhitePhase2");
        this.illusionClone = tag.m_128471_("CodeWhiteClone");
        this.cloneDespawnAt = tag.m_128441_("CodeWhiteCloneDespawnAt") ? tag.m_128454_("CodeWhiteCloneDespawnAt") : Long.MAX_VALUE;
        this.cloneAttackStarted = tag.m_128471_("CodeWhiteCloneStarted");
        this.setFollowMode(tag.m_128441_("FollowMode") ? tag.m_128471_("FollowMode") : true);
        this.cloneMaster = tag.m_128403_("CodeWhiteCloneMaster") ? tag.m_128342_("CodeWhiteCloneMaster") : null;
        this.standPos = tag.m_128441_("StandX") ? new BlockPos(tag.m_128451_("StandX"), tag.m_128451_("StandY"), tag.m_128451_("StandZ")) : null;
        if (tag.m_128441_("CodeWhitePattern")) {
            try {
                this.activePattern = Phase2Pattern.valueOf(tag.m_128461_("CodeWhitePattern"));
            } catch (IllegalArgumentException ex) {
                this.activePattern = null;
            }
        }
        this.activeTicks = tag.m_128451_("CodeWhitePatternTicks");
        this.activeInterval = tag.m_128451_("CodeWhitePatternInterval");
        this.activeCounter = tag.m_128451_("CodeWhitePatternCounter");
        this.passiveAuraTicks = tag.m_128451_("CodeWhitePassiveAuraTicks");
        if (tag.m_128441_("CodeWhiteRushX")) {
            this.rushAnchorPos = new Vec3(tag.m_128459_("CodeWhiteRushX"), tag.m_128459_("CodeWhiteRushY"), tag.m_128459_("CodeWhiteRushZ"));
        } else {
            this.rushAnchorPos = null;
        }
        this.rushRetargetCounter = tag.m_128451_("CodeWhiteRushRetarget");

        // The rush boost is restored only for a rush pattern that lacks the speed modifier.
        // startRushState then re-anchors at the current position, replacing the loaded anchor. Any
        // other pattern clears the rush state and its modifier.
        if (!isRushPattern(this.activePattern)) {
            stopRushState(false);
        } else if (this.m_21051_(Attributes.f_22279_) != null && AttributeCompat.getModifier(this.m_21051_(Attributes.f_22279_), RUSH_SPEED_ID) == null) {
            startRushState();
        }
    }
}
