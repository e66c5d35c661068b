/*
 * Shared base for three desert bosses that deal no damage through m_7327_ and instead use three
 * timed area attacks. The skill goal closes to within 6 blocks of a hostile target,
 * startAttackInternal arms an attack state, and handleAttackTickServer counts ticks, fires the
 * attack's effect on tick 20 and ends the attack with a cooldown. Attack 1 stamps an expiry time
 * into each enemy's persistent data, attack 2 records expiries in two UUID-keyed maps that
 * tickAttack2Dots drains every server tick, and attack 3 hands a debuff to the subclass hook.
 * Captured bosses use the inherited follow and owner-targeting goals, while uncaptured ones stroll
 * and use HurtByTargetGoal.
 */
package user.apocalypsenight.entity.boss.desert;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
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

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.entity.boss.Boss01BaseEntity;

public abstract class DesertBoss0406BaseEntity extends Boss01BaseEntity {
    /**
     * Key in each hit enemy's persistent data holding the level time from m_46467_ at which attack
     * 1's mark ends; a later hit overwrites it with the new expiry.
     */
    public static final String TAG_DAMAGE_AMP_UNTIL = "apocalypse_night_desert_0406_amp_until";
    public static final float DAMAGE_TAKEN_MULTIPLIER = 2.0F;
    /**
     * Attack lengths in ticks for states 1, 2 and 3; an attack ends once its tick counter reaches
     * this value.
     */
    private static final int ATTACK1_DURATION = 60;
    private static final int ATTACK2_DURATION = 60;
    private static final int ATTACK3_DURATION = 80;
    /**
     * Tick of the running attack on which its effect lands, so every attack winds up for 20 ticks
     * before anything happens.
     */
    private static final int ATTACK_TRIGGER_TICK = 20;
    /**
     * Floor written into skillCooldownTicks when an attack finishes; a longer cooldown that is
     * already set is kept.
     */
    private static final int POST_ATTACK_COOLDOWN_TICKS = 80;
    /**
     * Amount the bounding box is grown for the area query; isEnemyMob then also drops anything
     * farther than this distance, trimming the box's corners.
     */
    private static final double ATTACK_RADIUS = 10.0D;
    /**
     * Gap in ticks between attack-2 damage hits on one entity.
     */
    private static final int DOT_TICK_INTERVAL = 20;
    /**
     * Width 0.90 and height 2.00, returned for every pose.
     */
    private static final EntityDimensions BASE_HITBOX = EntityDimensions.m_20395_(0.90F, 2.00F);

    /**
     * Guards applyMatouStatsOnce; the flag is held only on this object.
     */
    private boolean customStatsApplied = false;

    /**
     * Attack-2 state per victim UUID: the level time when its damage stops, and when its next hit
     * is due. Both maps are written together, and entries leave both together.
     */
    private final Map<UUID, Long> dotExpireByEntity = new HashMap<>();
    private final Map<UUID, Long> dotNextTickByEntity = new HashMap<>();

    protected DesertBoss0406BaseEntity(EntityType<? extends Boss01BaseEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Per-boss stats and the attack-3 effect, supplied by each concrete subclass; the bossBase
     * overrides below just forward to them.
     */
    protected abstract double desertBaseMaxHealth();
    protected abstract double desertBaseAttackDamage();
    protected abstract double desertBaseArmor();
    protected abstract double desertBaseMoveSpeed();
    protected abstract double desertFollowRange();
    protected abstract void applyAttack3VariantDebuff(LivingEntity target, int durationTicks);

    @Override
    protected double bossBaseMaxHealth() {
        return desertBaseMaxHealth();
    }

    @Override
    protected double bossBaseAttackDamage() {
        return desertBaseAttackDamage();
    }

    @Override
    protected double bossBaseArmor() {
        return desertBaseArmor();
    }

    @Override
    protected double bossBaseMoveSpeed() {
        return desertBaseMoveSpeed();
    }

    @Override
    protected void applyMatouStatsOnce() {
        if (customStatsApplied) return;
        customStatsApplied = true;
        // Health base is twice the subclass value, so 340 becomes 680, while the other four
        // attributes are taken as given.
        setAttrBase(Attributes.f_22276_, desertBaseMaxHealth() * 2.0D);
        setAttrBase(Attributes.f_22281_, desertBaseAttackDamage());
        setAttrBase(Attributes.f_22284_, desertBaseArmor());
        setAttrBase(Attributes.f_22279_, desertBaseMoveSpeed());
        setAttrBase(Attributes.f_22277_, desertFollowRange());
        // Runs after the attribute writes so that m_21233_ already reflects the doubled value when
        // it is passed to m_21153_.
        m_21153_(m_21233_());
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return BASE_HITBOX;
    }

    /**
     * Registers the movement and target goals; the capture checks inside the nested goal classes
     * decide which of them can run for a captured or an uncaptured boss.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new Desert0406SkillGoal(this));
        this.f_21345_.m_25352_(2, new Desert0406FollowOwnerGoal(this, 1.15D, 6.0F, 2.0F));
        this.f_21345_.m_25352_(6, new Desert0406StrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new Desert0406OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new Desert0406OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new Desert0406HurtByTargetGoal(this));
        // Lowest-priority targeting accepts any living entity except this boss, a friendly pal or
        // player, or a captured pal.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> e != this
                        && !isFriendlyPalTarget(e)
                        && !isFriendlyPlayerTarget(e)
                        && (!(e instanceof PalBaseEntity pal) || !pal.isCaptured())));
    }

    /**
     * m_7327_ reports false for every target; this class deals damage only through the timed
     * attacks and the attack-2 damage ticks.
     */
    @Override
    public boolean m_7327_(Entity target) {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Runs after the inherited tick and only when f_46443_ is false; tickAttack2Dots also
        // returns early unless the level is a ServerLevel.
        if (!this.m_9236_().f_46443_) {
            tickAttack2Dots();
        }
    }

    /**
     * Returns true while downed or while an attack runs, and false when idle. Example: attack 2
     * sets ticks to 1 on its first call, applies its effect when ticks reach 20 and resets on the
     * call that reaches 60.
     */
    @Override
    protected boolean handleAttackTickServer() {
        // A downed boss freezes its attack: the tick counter does not advance, yet true is still
        // returned.
        if (this.isDowned()) return true;

        int state = this.getAttackState();
        int t = this.getAttackTicks();

        if (state != 0) {
            int next = t + 1;
            this.setAttackTicks(next);

            LivingEntity target = this.m_5448_();
            if (target != null && target.m_6084_()) {
                this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            }

            // Attack 3 applies its debuff only if phase2 is set on the trigger tick; otherwise the
            // state still runs its full 80 ticks with no effect.
            if (next == ATTACK_TRIGGER_TICK) {
                if (state == 1) {
                    doAttack1ApplyDamageAmp();
                } else if (state == 2) {
                    doAttack2ApplyDot();
                } else if (state == 3 && this.phase2) {
                    doAttack3ApplyVariantDebuff();
                }
            }

            // All attack fields are cleared together so the skill goal can start a new attack, and
            // the cooldown uses max so a longer one is never shortened.
            if (next >= getDurationForState(state)) {
                this.setAttackState(0);
                this.setAttackTicks(0);
                this.attackDurationTicks = 0;
                this.rideBreathActive = false;
                this.skillCooldownTicks = Math.max(this.skillCooldownTicks, POST_ATTACK_COOLDOWN_TICKS);
                return true;
            }

            return true;
        }

        // When idle, stale tick counts are cleared, and false tells the caller that no attack is
        // running.
        if (t != 0) this.setAttackTicks(0);
        return false;
    }

    /**
     * Any state other than 1 or 2 gets the attack-3 length.
     */
    private int getDurationForState(int state) {
        if (state == 1) return ATTACK1_DURATION;
        if (state == 2) return ATTACK2_DURATION;
        return ATTACK3_DURATION;
    }

    /**
     * Level is clamped to at least 1, then each level above 1 adds 6 ticks: level 1 gives 200 and
     * level 11 gives 260.
     */
    private int getDebuffDurationTicks() {
        int palLevel = Math.max(1, this.getPalLevel());
        return 200 + (palLevel - 1) * 6;
    }

    /**
     * The cooldown is zeroed on start and raised to at least 80 when handleAttackTickServer ends
     * the attack; ticks restart at 0, so the trigger lands 20 calls later.
     */
    private void startAttackInternal(int state) {
        this.playPreAttackBell();
        this.setAttackState(state);
        this.setAttackTicks(0);
        this.attackDurationTicks = getDurationForState(state);
        this.skillCooldownTicks = 0;
    }

    private void doAttack1ApplyDamageAmp() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // The expiry is computed once, so every enemy hit by the same attack gets the same end
        // time.
        long expire = sl.m_46467_() + getDebuffDurationTicks();
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK_RADIUS))) {
            if (!isEnemyMob(e)) continue;
            e.getPersistentData().m_128356_(TAG_DAMAGE_AMP_UNTIL, expire);
        }
    }

    private void doAttack2ApplyDot() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_46467_();
        long expire = now + getDebuffDurationTicks();
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK_RADIUS))) {
            if (!isEnemyMob(e)) continue;
            // Re-applying to an entity already in the maps resets both its expiry and its next
            // hit, so the first damage comes 20 ticks after the latest application.
            UUID id = e.m_20148_();
            this.dotExpireByEntity.put(id, expire);
            this.dotNextTickByEntity.put(id, now + DOT_TICK_INTERVAL);
        }
    }

    /**
     * Has no ServerLevel check of its own; the subclass hook receives the same level-scaled
     * duration that attacks 1 and 2 use.
     */
    private void doAttack3ApplyVariantDebuff() {
        int duration = getDebuffDurationTicks();
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK_RADIUS))) {
            if (!isEnemyMob(e)) continue;
            applyAttack3VariantDebuff(e, duration);
        }
    }

    /**
     * Example at level 1: applied at time T, hits land at T+20, T+40 and so on up to T+180, and
     * the entry is removed at T+200, giving 9 hits of 4.0.
     */
    private void tickAttack2Dots() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_46467_();
        Iterator<Map.Entry<UUID, Long>> it = this.dotExpireByEntity.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            UUID id = entry.getKey();
            long expire = entry.getValue();
            // Expired entries are removed from both maps, through the iterator for the map being
            // walked.
            if (expire <= now) {
                this.dotNextTickByEntity.remove(id);
                it.remove();
                continue;
            }

            // A missing next-hit time defaults to 20 ticks ahead, so such an entry waits a full
            // interval.
            long next = this.dotNextTickByEntity.getOrDefault(id, now + DOT_TICK_INTERVAL);
            if (next > now) continue;

            // The entity is looked up by UUID each time; if it is gone, dead, out of range or no
            // longer an enemy, no damage is dealt, but the next hit is still rescheduled until the
            // expiry clears the entry.
            Entity entity = sl.m_8791_(id);
            if (entity instanceof LivingEntity living && living.m_6084_() && isEnemyMob(living)) {
                living.m_6469_(this.m_269291_().m_269333_(this), 4.0F);
            }
            this.dotNextTickByEntity.put(id, now + DOT_TICK_INTERVAL);
        }
    }

    /**
     * Filters area targets: it excludes this boss, dead entities, anything beyond ATTACK_RADIUS,
     * friendly pals and players, entities m_7307_ reports true for, and captured pals.
     */
    private boolean isEnemyMob(LivingEntity target) {
        if (target == this || !target.m_6084_()) return false;
        if (target.m_20270_(this) > ATTACK_RADIUS) return false;
        if (isFriendlyPalTarget(target)) return false;
        if (isFriendlyPlayerTarget(target)) return false;
        if (m_7307_(target)) return false;
        return !(target instanceof PalBaseEntity pal && pal.isCaptured());
    }

    /**
     * Drives attack selection: it claims MOVE and LOOK, closes to 6 blocks, then starts an attack
     * once the cooldown allows.
     */
    private static class Desert0406SkillGoal extends Goal {
        private final DesertBoss0406BaseEntity mob;

        public Desert0406SkillGoal(DesertBoss0406BaseEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Runs only for a live target that is neither a friendly pal nor a friendly player.
            LivingEntity t = mob.m_5448_();
            if (t != null && (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t))) return false;
            return t != null && t.m_6084_();
        }

        @Override
        public void m_8037_() {
            LivingEntity t = mob.m_5448_();
            if (t == null) return;
            // A friendly target is dropped through m_6710_ with null rather than attacked.
            if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)) {
                mob.m_6710_(null);
                return;
            }
            mob.m_21563_().m_24960_(t, 30.0F, 30.0F);

            // While an attack runs, navigation is stopped so the boss holds its position.
            if (mob.getAttackState() != 0) {
                mob.m_21573_().m_26573_();
                return;
            }

            double dist = mob.m_20270_(t);
            // Beyond 6 blocks the boss paths toward the target at speed 1.15; attacks start only
            // inside that distance, though their area reaches 10.
            if (dist > 6.0D) {
                mob.m_21573_().m_5624_(t, 1.15D);
                return;
            }

            if (mob.isSkillOnCooldown()) return;
            // Outside phase 2 the bound is 2 instead of 3, so only rolls 0 and 1 occur and attack
            // 3 is never chosen.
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
     * Follows only while captured and in follow mode, checked both when starting and when
     * continuing.
     */
    private static class Desert0406FollowOwnerGoal extends PalFollowOwnerGoal {
        private final DesertBoss0406BaseEntity mob;

        public Desert0406FollowOwnerGoal(DesertBoss0406BaseEntity mob, double speed, float startDist, float stopDist) {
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

    /**
     * Wandering is disabled once captured, both when starting and when continuing.
     */
    private static class Desert0406StrollGoal extends RandomStrollGoal {
        private final DesertBoss0406BaseEntity mob;

        public Desert0406StrollGoal(DesertBoss0406BaseEntity mob, double speed) {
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
     * This goal and the next one run their inherited target choice only while the boss is
     * captured.
     */
    private static class Desert0406OwnerHurtByTargetGoal extends PalOwnerHurtByTargetGoal {
        private final DesertBoss0406BaseEntity mob;

        public Desert0406OwnerHurtByTargetGoal(DesertBoss0406BaseEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (!mob.isCaptured()) return false;
            return super.m_8036_();
        }
    }

    private static class Desert0406OwnerHurtTargetGoal extends PalOwnerHurtTargetGoal {
        private final DesertBoss0406BaseEntity mob;

        public Desert0406OwnerHurtTargetGoal(DesertBoss0406BaseEntity mob) {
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
     * Retaliation through HurtByTargetGoal applies only to uncaptured bosses.
     */
    private static class Desert0406HurtByTargetGoal extends HurtByTargetGoal {
        private final DesertBoss0406BaseEntity mob;

        public Desert0406HurtByTargetGoal(DesertBoss0406BaseEntity mob) {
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
