/*
 * Drives an abstract boss whose variants supply base stats and an elemental effect, while this
 * class runs a three-attack skill cycle, timed ally buffs and a group aura. Jungle0406SkillGoal
 * chooses an attack through startAttackInternal. handleAttackTickServer then advances that attack
 * tick by tick, fires its damage pulses and, at the duration limit, resets to idle with a
 * cooldown. After an attack-3 rush the boss is moved back to where the rush began on the next idle
 * tick, and every custom goal stays off while that return is pending. Each server tick also
 * expires both buff maps and refreshes the aura.
 */
package user.apocalypsenight.entity.boss.jungle;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.entity.boss.Boss01BaseEntity;
import user.apocalypsenight.util.AttributeCompat;

/**
 * Subclasses provide the five stat values and applyVariantElementalEffect. The attack cycle and
 * all buff bookkeeping live in this class.
 */
public abstract class JungleBoss0406BaseEntity extends Boss01BaseEntity {

    private static final float BASE_VISIBLE_WIDTH = 3.1875f;
    private static final float BASE_VISIBLE_HEIGHT = 2.0f;
    /**
     * Returned by m_6972_ for every pose, so the size stays 1.0 by 2.0 whatever the pose.
     */
    private static final EntityDimensions HITBOX = EntityDimensions.m_20395_(1.0f, 2.0f);

    /**
     * Attack lengths in ticks. handleAttackTickServer ends an attack once its tick counter reaches
     * the matching value, and getDurationForState maps state 1, state 2 and anything else to these
     * three.
     */
    private static final int ATTACK1_DURATION = 64;
    private static final int ATTACK2_DURATION = 60;
    private static final int ATTACK3_DURATION = 114;
    /**
     * Attack 2 deals its single pulse when the tick counter equals 20, a third of the way through
     * its 60 ticks.
     */
    private static final int ATTACK2_TRIGGER_TICK = 20;
    /**
     * Attack 3 winds up for ticks 1 to 19 and rushes for ticks 20 to 113. With one pulse every 3
     * ticks counted from tick 20, pulses land at 20, 23, ... 113, which is 32 in all.
     */
    private static final int ATTACK3_ACTIVE_FROM = 20;
    private static final int ATTACK3_PULSE_INTERVAL_TICKS = 3;
    /**
     * Counted on the raw tick, not from tick 20, so a forced retarget happens at ticks 20, 30 ...
     * 110 of the rush.
     */
    private static final int ATTACK3_RETARGET_INTERVAL = 10;
    private static final double ATTACK3_TARGET_RADIUS = 16.0;
    /**
     * Horizontal limit around attack3StartPos, compared squared (400) in isWithinAttack3MoveRange.
     * Both the chase and any picked target must stay inside it.
     */
    private static final double ATTACK3_MAX_MOVE_RADIUS_FROM_START = 20.0;
    private static final double ATTACK3_RETURN_STOP_RADIUS = 1.0;
    /**
     * Half-width of the pulse box; each victim's reach also adds half its own width.
     */
    private static final double ATTACK3_PULSE_RADIUS = 2.0;
    /**
     * The aura needs this boss and each set member within 20 of the owner, and it buffs allies
     * within 20 of the owner. It is reapplied at most once per 20 ticks.
     */
    private static final double TRINITY_RADIUS = 20.0;
    private static final int TRINITY_REFRESH_INTERVAL_TICKS = 20;
    /**
     * Lifetime shared by attack-1 buffs and the aura. Because the aura refreshes every 20 ticks,
     * its 400-tick expiry keeps moving forward while the set stays together.
     */
    private static final int BUFF_DURATION_TICKS = 400;
    private static final double BUFF_RADIUS = 12.0;
    private static final double ATTACK2_RADIUS = 4.0;
    /**
     * Minimum skillCooldownTicks left after any attack ends.
     */
    private static final int POST_ATTACK_COOLDOWN_TICKS = 80;
    /**
     * Modifier ids, one per attribute and source. Reapplying with the same id replaces the
     * modifier instead of stacking it, and the attack-1 ids differ from the aura ids, so both
     * kinds can sit on one entity at once.
     */
    private static final ResourceLocation BUFF_ATK_UUID = new ResourceLocation("apocalypse_night", "jungle_buff_atk");
    private static final ResourceLocation BUFF_SPEED_UUID = new ResourceLocation("apocalypse_night", "jungle_buff_speed");
    private static final ResourceLocation BUFF_HP_UUID = new ResourceLocation("apocalypse_night", "jungle_buff_hp");
    private static final ResourceLocation ATTACK3_SPEED_UUID = new ResourceLocation("apocalypse_night", "jungle_attack3_speed");
    private static final ResourceLocation TRINITY_ATK_UUID = new ResourceLocation("apocalypse_night", "jungle_trinity_atk");
    private static final ResourceLocation TRINITY_SPEED_UUID = new ResourceLocation("apocalypse_night", "jungle_trinity_speed");
    private static final ResourceLocation TRINITY_HP_UUID = new ResourceLocation("apocalypse_night", "jungle_trinity_hp");

    /**
     * Makes applyMatouStatsOnce run its body only the first time.
     */
    private boolean customStatsApplied = false;
    /**
     * Mirrors whether the rush speed modifier is on; setAttack3RushActive keeps the two in step.
     */
    private boolean attack3RushActive = false;
    /**
     * Where the current attack 3 started. Null means no movement limit.
     */
    private Vec3 attack3StartPos = null;
    /**
     * Start position handed over when attack 3 ends, together with returningToAttack3Start, so
     * tickReturnToAttack3Start can move the boss back once it is idle.
     */
    private Vec3 attack3ReturnPos = null;
    private boolean returningToAttack3Start = false;
    /**
     * Maps an entity UUID to the game time at which its attack-1 buff expires. A new buff
     * overwrites the expiry, so buffing twice extends the buff rather than adding to it.
     */
    private final Map<UUID, Long> buffExpireByEntity = new HashMap<>();
    /**
     * Same bookkeeping for the aura, kept apart so the two expire independently.
     */
    private final Map<UUID, Long> trinityBuffExpireByEntity = new HashMap<>();
    /**
     * Long.MIN_VALUE means never refreshed. It is tested before the subtraction because now minus
     * Long.MIN_VALUE would overflow.
     */
    private long lastTrinityRefreshTick = Long.MIN_VALUE;

    protected JungleBoss0406BaseEntity(EntityType<? extends JungleBoss0406BaseEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Per-variant base stats. applyMatouStatsOnce doubles the health value and uses the other
     * values as they are.
     */
    protected abstract double jungleBaseMaxHealth();

    protected abstract double jungleBaseAttackDamage();

    protected abstract double jungleBaseArmor();

    protected abstract double jungleBaseMoveSpeed();

    protected abstract double jungleFollowRange();

    /**
     * Variant effect, reached only through applyElementalEffect after friendly bosses are filtered
     * out.
     */
    protected abstract void applyVariantElementalEffect(LivingEntity target);

    /**
     * These hooks forward the inherited boss stat hooks to the jungle hooks, so the base class
     * sees the undoubled health value.
     */
    @Override
    protected double bossBaseMaxHealth() {
        return jungleBaseMaxHealth();
    }

    @Override
    protected double bossBaseAttackDamage() {
        return jungleBaseAttackDamage();
    }

    @Override
    protected double bossBaseArmor() {
        return jungleBaseArmor();
    }

    @Override
    protected double bossBaseMoveSpeed() {
        return jungleBaseMoveSpeed();
    }

    /**
     * Sets each base attribute once, with health at twice jungleBaseMaxHealth, so a base of 300
     * becomes 600. It then fills current health to the new maximum.
     */
    @Override
    protected void applyMatouStatsOnce() {
        if (customStatsApplied) {
            return;
        }
        customStatsApplied = true;
        setAttrBase(Attributes.f_22276_, jungleBaseMaxHealth() * 2.0);
        setAttrBase(Attributes.f_22281_, jungleBaseAttackDamage());
        setAttrBase(Attributes.f_22284_, jungleBaseArmor());
        setAttrBase(Attributes.f_22279_, jungleBaseMoveSpeed());
        setAttrBase(Attributes.f_22277_, jungleFollowRange());
        m_21153_(m_21233_());
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return HITBOX;
    }

    /**
     * Lower numbers take precedence when goals share flags, so the skill goal outranks following
     * and strolling. The target goals run in order: owner's attacker, owner's target, own
     * attacker, then the nearest living entity that is not itself, not a friendly pal or player
     * and not a captured pal.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new Jungle0406SkillGoal(this));
        this.f_21345_.m_25352_(2, new Jungle0406FollowOwnerGoal(this, 1.15D, 6.0F, 2.0F));
        this.f_21345_.m_25352_(6, new Jungle0406StrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new Jungle0406OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new Jungle0406OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new Jungle0406HurtByTargetGoal(this));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> e != this
                        && !isFriendlyPalTarget(e)
                        && !isFriendlyPlayerTarget(e)
                        && !(e instanceof PalBaseEntity pal && pal.isCaptured())));
    }

    /**
     * The client side always answers SUCCESS. On the server an uncaptured boss, or a player other
     * than an existing owner, gets PASS; with no owner set, any server player passes the owner
     * check. Follow mode toggles only when m_6144_ holds and the hand's stack passes m_41619_.
     * That path returns CONSUME even for a player that is not a ServerPlayer, which toggles
     * nothing.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!isCaptured()) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer sp) {
            if (this.getOwnerUUID().isPresent() && !this.getOwnerUUID().get().equals(sp.m_20148_())) {
                return InteractionResult.PASS;
            }
        }
        if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
            if (player instanceof ServerPlayer sp) {
                serverHandleToggleFollow(sp);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Runs the attack state machine once per server tick. A downed boss returns true without
     * advancing. In idle state 0 it clears leftover tick, rush and start data and returns false,
     * which is the only false result.
     */
    @Override
    protected boolean handleAttackTickServer() {
        if (isDowned()) {
            return true;
        }
        int state = getAttackState();
        int t = getAttackTicks();
        if (state == 0) {
            if (t != 0) {
                setAttackTicks(0);
            }
            if (attack3RushActive) {
                setAttack3RushActive(false);
            }
            attack3StartPos = null;
            return false;
        }
        // The counter is bumped before any checks, so after startAttackInternal sets it to 0 the
        // first handled tick is 1.
        t = t + 1;
        setAttackTicks(t);
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        }
        // Equality makes attack 2 pulse exactly once, at tick 20.
        if (state == 2 && t == ATTACK2_TRIGGER_TICK) {
            doAttack2Pulse();
        } else if (state == 3) {
            boolean active = t >= ATTACK3_ACTIVE_FROM && t < ATTACK3_DURATION;
            if (active) {
                // Normally already set by startAttackInternal; this covers an attack 3 begun
                // without it.
                if (attack3StartPos == null) {
                    attack3StartPos = this.m_20182_();
                }
                if (!attack3RushActive) {
                    setAttack3RushActive(true);
                }
                if ((t - ATTACK3_ACTIVE_FROM) % ATTACK3_PULSE_INTERVAL_TICKS == 0) {
                    doAttack3PulseDamage();
                }
                // Leaving the 20-block circle stops navigation and snaps the boss back to the
                // start. Returning here skips retargeting and chasing for this tick.
                if (!isWithinAttack3MoveRange(this.m_20182_())) {
                    this.m_21573_().m_26573_();
                    this.m_6021_(attack3StartPos.f_82479_, attack3StartPos.f_82480_, attack3StartPos.f_82481_);
                    return true;
                }
                // A new random target is picked when the current one is missing, dead, friendly or
                // allied, and also on every tenth tick. If none qualifies, the old target stays.
                if (target == null
                        || !target.m_6084_()
                        || isFriendlyPalTarget(target)
                        || isFriendlyPlayerTarget(target)
                        || this.m_7307_(target)
                        || (t % ATTACK3_RETARGET_INTERVAL) == 0) {
                    LivingEntity randomTarget = pickRandomEnemyTarget();
                    if (randomTarget != null) {
                        this.m_6710_(randomTarget);
                        target = randomTarget;
                    }
                }
                // Targets outside the movement circle are not chased, which keeps the rush from
                // pulling the boss past the limit.
                if (target != null && target.m_6084_() && isWithinAttack3MoveRange(target.m_20182_())) {
                    this.m_21573_().m_5624_(target, 1.35D);
                }
            } else if (attack3RushActive) {
                setAttack3RushActive(false);
            }
        }
        // At the duration limit attack 1 grants its buff, and attack 3 turns the rush off and
        // passes its start to the return fields. Every state then resets to idle. The cooldown
        // only rises to 80, so a longer cooldown already set is kept.
        if (t >= getDurationForState(state)) {
            if (state == 1) {
                onAttack1Finished();
            }
            if (state == 3 && attack3RushActive) {
                setAttack3RushActive(false);
            }
            if (state == 3) {
                if (attack3StartPos != null) {
                    attack3ReturnPos = attack3StartPos;
                    returningToAttack3Start = true;
                }
                attack3StartPos = null;
            }
            setAttackState(0);
            setAttackTicks(0);
            attackDurationTicks = 0;
            rideBreathActive = false;
            skillCooldownTicks = Math.max(skillCooldownTicks, POST_ATTACK_COOLDOWN_TICKS);
            return true;
        }
        return true;
    }

    /**
     * Answers false for every target, so hits dealt in this class come from the pulse methods.
     */
    @Override
    public boolean m_7327_(Entity target) {
        return false;
    }

    /**
     * Friendly bosses are excluded before the variant effect runs.
     */
    @Override
    protected void applyElementalEffect(LivingEntity target) {
        if (isFriendlyBossTarget(target)) {
            return;
        }
        applyVariantElementalEffect(target);
    }

    /**
     * The box search inflates the bounds by 16, so the distance test trims the box corners.
     * Candidates must also stand inside the attack-3 circle. One is chosen by random index, or
     * null is returned when the list is empty.
     */
    private LivingEntity pickRandomEnemyTarget() {
        List<LivingEntity> candidates = new ArrayList<>();
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK3_TARGET_RADIUS))) {
            if (e == this || !e.m_6084_()) {
                continue;
            }
            if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e)) {
                continue;
            }
            if (this.m_7307_(e)) {
                continue;
            }
            if (e.m_20270_(this) > ATTACK3_TARGET_RADIUS) {
                continue;
            }
            if (!isWithinAttack3MoveRange(e.m_20182_())) {
                continue;
            }
            candidates.add(e);
        }
        if (candidates.isEmpty()) {
            return null;
        }
        return candidates.get(this.f_19796_.m_188503_(candidates.size()));
    }

    /**
     * Uses horizontal distance only, so height never limits the rush. With the start at x 0, z 0,
     * a point at 12, 16 gives 144 + 256 = 400 and is inside, while 12, 17 gives 433 and is
     * outside.
     */
    private boolean isWithinAttack3MoveRange(Vec3 pos) {
        if (attack3StartPos == null) {
            return true;
        }
        double dx = pos.f_82479_ - attack3StartPos.f_82479_;
        double dz = pos.f_82481_ - attack3StartPos.f_82481_;
        return (dx * dx + dz * dz) <= (ATTACK3_MAX_MOVE_RADIUS_FROM_START * ATTACK3_MAX_MOVE_RADIUS_FROM_START);
    }

    /**
     * The server-side extras run after the inherited tick: the pending return first, then expiry
     * of both buff maps, then the aura refresh.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            tickReturnToAttack3Start();
            cleanupExpiredBuffs();
            cleanupExpiredTrinityBuffs();
            refreshTrinityAuraIfReady();
        }
    }

    /**
     * Any state other than 1 or 2 falls to attack 3's length.
     */
    private int getDurationForState(int state) {
        if (state == 1) {
            return ATTACK1_DURATION;
        }
        if (state == 2) {
            return ATTACK2_DURATION;
        }
        return ATTACK3_DURATION;
    }

    /**
     * Waits while any attack runs, then moves the boss to the saved point in one step and clears
     * both fields. That lets every goal that checks isReturningToAttack3Start run again. A null
     * saved point just clears the flag.
     */
    private void tickReturnToAttack3Start() {
        if (!returningToAttack3Start) {
            return;
        }
        if (attack3ReturnPos == null) {
            returningToAttack3Start = false;
            return;
        }
        if (getAttackState() != 0) {
            return;
        }
        this.m_21573_().m_26573_();
        this.m_6021_(attack3ReturnPos.f_82479_, attack3ReturnPos.f_82480_, attack3ReturnPos.f_82481_);
        returningToAttack3Start = false;
        attack3ReturnPos = null;
    }

    /**
     * Hits living entities in a 4 by 3.5 by 4 box whose horizontal distance is within 2 plus half
     * their width. A target 0.6 wide has a reach of 2.3, so the squared limit is 5.29. Players are
     * skipped even when hostile, and each hit deals 10. The effects need a ServerLevel; the damage
     * does not.
     */
    private void doAttack3PulseDamage() {
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.6F, 1.3F);
        }
        AABB area = new AABB(
                this.m_20185_() - ATTACK3_PULSE_RADIUS, this.m_20186_() - 1.0, this.m_20189_() - ATTACK3_PULSE_RADIUS,
                this.m_20185_() + ATTACK3_PULSE_RADIUS, this.m_20186_() + 2.5, this.m_20189_() + ATTACK3_PULSE_RADIUS);
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, area)) {
            if (e == this || !e.m_6084_()) {
                continue;
            }
            if (e instanceof Player) {
                continue;
            }
            if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e) || this.m_7307_(e)) {
                continue;
            }
            double dx = e.m_20185_() - this.m_20185_();
            double dz = e.m_20189_() - this.m_20189_();
            double reach = ATTACK3_PULSE_RADIUS + (e.m_20205_() * 0.5);
            if ((dx * dx + dz * dz) > (reach * reach)) {
                continue;
            }
            e.m_6469_(this.m_269291_().m_269333_(this), 10.0F);
        }
    }

    /**
     * Starts an attack from tick 0 and clears skillCooldownTicks; the end of the attack sets the
     * cooldown back to at least 80. Attack 3 records its start here and drops any stale return
     * point. Other attacks clear the start, so the movement check imposes no limit.
     */
    private void startAttackInternal(int state) {
        playPreAttackBell();
        setAttackState(state);
        setAttackTicks(0);
        attackDurationTicks = getDurationForState(state);
        skillCooldownTicks = 0;
        if (state == 3) {
            attack3StartPos = this.m_20182_();
            attack3ReturnPos = null;
            returningToAttack3Start = false;
        } else {
            attack3StartPos = null;
            if (attack3RushActive) {
                setAttack3RushActive(false);
            }
        }
    }

    /**
     * Attack 1 ends with a buff. An uncaptured boss doubles its own attack and raises its speed by
     * half, leaving health untouched. A captured boss instead gives +50% attack, speed and health
     * to friendly pals and owner players within 12 blocks. It then buffs the owner again if they
     * are in the same level, however far away.
     */
    private void onAttack1Finished() {
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        if (!this.isCaptured()) {
            applyTimedBuff(this, 1.0, 0.5, 0.0, BUFF_DURATION_TICKS);
            return;
        }
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(BUFF_RADIUS))) {
            if (e == this) {
                continue;
            }
            boolean allyPal = e instanceof PalBaseEntity pal && isFriendlyPalTarget(pal);
            boolean ownerPlayer = e instanceof Player p && isFriendlyPlayerTarget(p);
            if (!allyPal && !ownerPlayer) {
                continue;
            }
            applyTimedBuff(e, 0.5, 0.5, 0.5, BUFF_DURATION_TICKS);
        }
        Player owner = getOwnerPlayerServerPublic();
        if (owner != null && owner.m_9236_() == this.m_9236_()) {
            applyTimedBuff(owner, 0.5, 0.5, 0.5, BUFF_DURATION_TICKS);
        }
    }

    /**
     * Expiry is the current game time plus ticks, overwriting any earlier entry. An hpMul of 0
     * skips both the health modifier and the heal. The health modifier is applied before the heal,
     * so the cap uses the raised maximum.
     */
    private void applyTimedBuff(LivingEntity target, double atkMul, double speedMul, double hpMul, int ticks) {
        long expire = this.m_9236_().m_46467_() + ticks;
        buffExpireByEntity.put(target.m_20148_(), expire);
        applyOrReplaceModifier(target, Attributes.f_22281_, BUFF_ATK_UUID, atkMul);
        applyOrReplaceModifier(target, Attributes.f_22279_, BUFF_SPEED_UUID, speedMul);
        if (hpMul > 0.0) {
            applyOrReplaceModifier(target, Attributes.f_22276_, BUFF_HP_UUID, hpMul);
            // Heals by half of current health, capped at the new maximum: 20 of 40 becomes 30, and
            // 30 of 40 is capped at 40.
            float healed = Math.min(target.m_21233_(), target.m_21223_() * 1.5f);
            target.m_21153_(healed);
        }
    }

    /**
     * Removes all three attack-1 modifiers from each expired entity and clamps health down to the
     * lowered maximum. Entries whose UUID this level can't resolve are dropped without changing
     * any attributes.
     */
    private void cleanupExpiredBuffs() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        long now = sl.m_46467_();
        var it = buffExpireByEntity.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (entry.getValue() > now) {
                continue;
            }
            Entity entity = sl.m_8791_(entry.getKey());
            if (entity instanceof LivingEntity living) {
                removeModifier(living, Attributes.f_22281_, BUFF_ATK_UUID);
                removeModifier(living, Attributes.f_22279_, BUFF_SPEED_UUID);
                removeModifier(living, Attributes.f_22276_, BUFF_HP_UUID);
                if (living.m_21223_() > living.m_21233_()) {
                    living.m_21153_(living.m_21233_());
                }
            }
            it.remove();
        }
    }

    /**
     * Reapplies the aura at most once per 20 ticks. It runs only while this boss is captured, its
     * owner is alive in the same level and the whole set is near. The refresh time is stored only
     * after a successful pass, so a failed check is retried on the next tick. Each set member runs
     * this on its own, and the fixed modifier ids keep the repeats from stacking.
     */
    private void refreshTrinityAuraIfReady() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        if (!isCaptured()) {
            return;
        }
        long now = sl.m_46467_();
        if (lastTrinityRefreshTick != Long.MIN_VALUE
                && (now - lastTrinityRefreshTick) < TRINITY_REFRESH_INTERVAL_TICKS) {
            return;
        }
        Player owner = getOwnerPlayerServerPublic();
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_()) {
            return;
        }
        if (!hasAllTrinityBossesNearOwner(owner)) {
            return;
        }

        // The box search comes first and the exact distance test second, so only allies within 20
        // of the owner are buffed.
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, owner.m_20191_().m_82400_(TRINITY_RADIUS))) {
            if (e.m_20270_(owner) > TRINITY_RADIUS) {
                continue;
            }
            boolean allyPal = e instanceof PalBaseEntity pal && isFriendlyPalTarget(pal);
            boolean allyPlayer = e instanceof Player p && isFriendlyPlayerTarget(p);
            if (!allyPal && !allyPlayer) {
                continue;
            }
            // 三神兽羁绊：攻击 +100%，移速 +50%，最大生命 +100%
            applyTrinityTimedBuff(e, 1.0, 0.5, 1.0, BUFF_DURATION_TICKS);
        }
        lastTrinityRefreshTick = now;
    }

    /**
     * Returns true only when this boss is within 20 of the owner and type ids ending _04, _05 and
     * _06 are all found. The scan covers captured, living instances of this class within 20 of the
     * owner that share this boss's owner UUID and set prefix. This boss counts itself. For
     * example, jungle_boss_04, jungle_boss_05 and jungle_boss_06 under one owner pass, but two _05
     * and one _04 do not.
     */
    private boolean hasAllTrinityBossesNearOwner(Player owner) {
        if (this.m_20270_(owner) > TRINITY_RADIUS) {
            return false;
        }
        String mySet = getTrinitySetPrefix(this);
        if (mySet.isEmpty()) {
            return false;
        }
        boolean has04 = false;
        boolean has05 = false;
        boolean has06 = false;
        for (JungleBoss0406BaseEntity e : this.m_9236_().m_45976_(JungleBoss0406BaseEntity.class, owner.m_20191_().m_82400_(TRINITY_RADIUS))) {
            if (!e.m_6084_() || !e.isCaptured()) {
                continue;
            }
            if (e.m_20270_(owner) > TRINITY_RADIUS) {
                continue;
            }
            if (this.getOwnerUUID().isEmpty() || e.getOwnerUUID().isEmpty()
                    || !this.getOwnerUUID().get().equals(e.getOwnerUUID().get())) {
                continue;
            }
            if (!mySet.equals(getTrinitySetPrefix(e))) {
                continue;
            }
            ResourceLocation id = EntityType.m_20613_(e.m_6095_());
            if (id == null) {
                continue;
            }
            String path = id.m_135815_();
            if (path.endsWith("_04")) {
                has04 = true;
            } else if (path.endsWith("_05")) {
                has05 = true;
            } else if (path.endsWith("_06")) {
                has06 = true;
            }
        }
        return has04 && has05 && has06;
    }

    /**
     * Maps a type id to its set name by path prefix. An unknown or unmatched id gives an empty
     * string, which makes the aura check fail.
     */
    private String getTrinitySetPrefix(JungleBoss0406BaseEntity entity) {
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        if (id == null) {
            return "";
        }
        String path = id.m_135815_();
        if (path.startsWith("jungle_boss_")) {
            return "jungle";
        }
        if (path.startsWith("snowy_boss_")) {
            return "snowy";
        }
        return "";
    }

    /**
     * Records expiry the same way applyTimedBuff does. With 30 of 40 health, the +100% modifier
     * raises the maximum to 80 while health stays 30.
     */
    private void applyTrinityTimedBuff(LivingEntity target, double atkMul, double speedMul, double hpMul, int ticks) {
        long expire = this.m_9236_().m_46467_() + ticks;
        trinityBuffExpireByEntity.put(target.m_20148_(), expire);
        float hpBefore = target.m_21223_();
        applyOrReplaceModifier(target, Attributes.f_22281_, TRINITY_ATK_UUID, atkMul);
        applyOrReplaceModifier(target, Attributes.f_22279_, TRINITY_SPEED_UUID, speedMul);
        applyOrReplaceModifier(target, Attributes.f_22276_, TRINITY_HP_UUID, hpMul);
        // 羁绊领域只扩最大生命，不补当前生命。
        target.m_21153_(Math.min(hpBefore, target.m_21233_()));
    }

    /**
     * Same expiry pass as cleanupExpiredBuffs, applied to the aura ids, including dropping entries
     * this level can't resolve.
     */
    private void cleanupExpiredTrinityBuffs() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        long now = sl.m_46467_();
        var it = trinityBuffExpireByEntity.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (entry.getValue() > now) {
                continue;
            }
            Entity entity = sl.m_8791_(entry.getKey());
            if (entity instanceof LivingEntity living) {
                removeModifier(living, Attributes.f_22281_, TRINITY_ATK_UUID);
                removeModifier(living, Attributes.f_22279_, TRINITY_SPEED_UUID);
                removeModifier(living, Attributes.f_22276_, TRINITY_HP_UUID);
                if (living.m_21223_() > living.m_21233_()) {
                    living.m_21153_(living.m_21233_());
                }
            }
            it.remove();
        }
    }

    /**
     * A single 8-damage blast on entities within 4 blocks, reached once at tick 20. Unlike the
     * attack-3 pulse, it can hit players that are neither friendly nor allied. Outside a
     * ServerLevel nothing happens at all.
     */
    private void doAttack2Pulse() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        sl.m_8767_(ParticleTypes.f_123812_,
                this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                1, 0.0, 0.0, 0.0, 0.0);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.0F);

        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK2_RADIUS))) {
            if (e == this || !e.m_6084_()) {
                continue;
            }
            if (e.m_20270_(this) > ATTACK2_RADIUS) {
                continue;
            }
            if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e) || this.m_7307_(e)) {
                continue;
            }
            e.m_6469_(this.m_269291_().m_269333_(this), 8.0F);
        }
    }

    private void knockbackHorizontal(LivingEntity e, double strength) {
        double dx = e.m_20185_() - this.m_20185_();
        double dz = e.m_20189_() - this.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) {
            return;
        }
        dx /= len;
        dz /= len;
        e.m_5997_(dx * strength, 0.2, dz * strength);
    }

    /**
     * Turning the rush on adds a +900% movement multiplier, which is ten times the normal speed.
     * Turning it off always removes the modifier, but clears m_146915_ only when the boss is not
     * downed.
     */
    private void setAttack3RushActive(boolean active) {
        attack3RushActive = active;
        if (active) {
            this.m_146915_(true);
            applyOrReplaceModifier(this, Attributes.f_22279_, ATTACK3_SPEED_UUID, 9.0);
        } else {
            if (!this.isDowned()) {
                this.m_146915_(false);
            }
            removeModifier(this, Attributes.f_22279_, ATTACK3_SPEED_UUID);
        }
    }

    /**
     * Replaces the modifier with this id using MULTIPLY_TOTAL, so 0.5 makes the value 1.5 times
     * larger. An amount of 0 removes the old modifier and adds none. An entity without this
     * attribute is left alone.
     */
    private void applyOrReplaceModifier(LivingEntity target, Attribute attribute, ResourceLocation id, double amount) {
        AttributeInstance inst = target.m_21051_(attribute);
        if (inst == null) {
            return;
        }
        AttributeModifier old = AttributeCompat.getModifier(inst, id);
        if (old != null) {
            AttributeCompat.removeModifier(inst, id);
        }
        if (amount != 0.0) {
            inst.m_22118_(AttributeCompat.modifier(id, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Does nothing when the entity lacks the attribute or the modifier is absent.
     */
    private void removeModifier(LivingEntity target, Attribute attribute, ResourceLocation id) {
        AttributeInstance inst = target.m_21051_(attribute);
        if (inst == null) {
            return;
        }
        if (AttributeCompat.getModifier(inst, id) != null) {
            AttributeCompat.removeModifier(inst, id);
        }
    }

    /**
     * Read by every nested goal, so none of them starts while the post-rush return is pending.
     */
    private boolean isReturningToAttack3Start() {
        return returningToAttack3Start;
    }

    /**
     * Controls movement and looking while the boss has a live, non-friendly target, and is where
     * attacks start.
     */
    private static class Jungle0406SkillGoal extends Goal {
        private final JungleBoss0406BaseEntity mob;

        public Jungle0406SkillGoal(JungleBoss0406BaseEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (mob.isReturningToAttack3Start()) {
                return false;
            }
            LivingEntity t = mob.m_5448_();
            if (t != null && (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t))) {
                return false;
            }
            return t != null && t.m_6084_();
        }

        /**
         * During an attack only the attack-3 rush moves, chasing targets inside the circle;
         * otherwise the boss stands still. When idle, the boss closes to 2 blocks at speed 1.15,
         * waits out any cooldown, then rolls an attack. The roll has two outcomes outside phase2
         * and three within it, so attack 3 needs phase2.
         */
        @Override
        public void m_8037_() {
            LivingEntity t = mob.m_5448_();
            if (t == null) {
                return;
            }
            if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)) {
                // A friendly target is dropped here rather than attacked.
                mob.m_6710_(null);
                return;
            }
            mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
            int state = mob.getAttackState();
            if (state != 0) {
                if (state == 3 && mob.getAttackTicks() >= ATTACK3_ACTIVE_FROM) {
                    if (mob.isWithinAttack3MoveRange(t.m_20182_())) {
                        mob.m_21573_().m_5624_(t, 1.35D);
                    } else {
                        mob.m_21573_().m_26573_();
                    }
                } else {
                    mob.m_21573_().m_26573_();
                }
                return;
            }

            double dist = mob.m_20270_(t);
            if (dist > 2.0) {
                mob.m_21573_().m_5624_(t, 1.15D);
                return;
            }

            if (mob.isSkillOnCooldown()) {
                return;
            }

            int roll = mob.phase2 ? mob.f_19796_.m_188503_(3) : mob.f_19796_.m_188503_(2);
            if (roll == 0) {
                mob.startAttackInternal(1);
            } else if (roll == 1) {
                mob.startAttackInternal(2);
            } else {
                mob.startAttackInternal(3);
            }
        }
    }

    /**
     * Follows only when captured and in follow mode, and yields during the post-rush return.
     */
    private static class Jungle0406FollowOwnerGoal extends PalFollowOwnerGoal {
        private final JungleBoss0406BaseEntity mob;

        public Jungle0406FollowOwnerGoal(JungleBoss0406BaseEntity mob, double speed, float startDist, float stopDist) {
            super(mob, speed, startDist, stopDist);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (mob.isReturningToAttack3Start()) {
                return false;
            }
            return mob.isCaptured() && mob.isFollowMode() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (mob.isReturningToAttack3Start()) {
                return false;
            }
            return mob.isCaptured() && mob.isFollowMode() && super.m_8045_();
        }
    }

    /**
     * Wandering applies only to uncaptured bosses.
     */
    private static class Jungle0406StrollGoal extends RandomStrollGoal {
        private final JungleBoss0406BaseEntity mob;

        public Jungle0406StrollGoal(JungleBoss0406BaseEntity mob, double speed) {
            super(mob, speed);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (mob.isReturningToAttack3Start()) {
                return false;
            }
            if (mob.isCaptured()) {
                return false;
            }
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (mob.isReturningToAttack3Start()) {
                return false;
            }
            if (mob.isCaptured()) {
                return false;
            }
            return super.m_8045_();
        }
    }

    /**
     * Defending the owner's attacker applies only to captured bosses.
     */
    private static class Jungle0406OwnerHurtByTargetGoal extends PalOwnerHurtByTargetGoal {
        private final JungleBoss0406BaseEntity mob;

        public Jungle0406OwnerHurtByTargetGoal(JungleBoss0406BaseEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (mob.isReturningToAttack3Start()) {
                return false;
            }
            if (!mob.isCaptured()) {
                return false;
            }
            return super.m_8036_();
        }
    }

    /**
     * Joining the owner's attacks applies only to captured bosses.
     */
    private static class Jungle0406OwnerHurtTargetGoal extends PalOwnerHurtTargetGoal {
        private final JungleBoss0406BaseEntity mob;

        public Jungle0406OwnerHurtTargetGoal(JungleBoss0406BaseEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (mob.isReturningToAttack3Start()) {
                return false;
            }
            if (!mob.isCaptured()) {
                return false;
            }
            return super.m_8036_();
        }
    }

    /**
     * Retaliation applies to uncaptured bosses; captured ones rely on the owner-based goals.
     */
    private static class Jungle0406HurtByTargetGoal extends HurtByTargetGoal {
        private final JungleBoss0406BaseEntity mob;

        public Jungle0406HurtByTargetGoal(JungleBoss0406BaseEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (mob.isReturningToAttack3Start()) {
                return false;
            }
            if (mob.isCaptured()) {
                return false;
            }
            return super.m_8036_();
        }
    }
}
