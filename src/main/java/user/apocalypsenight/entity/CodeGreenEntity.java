/*
 * Runs a boss mob that never melees and instead uses four timed skills. It can also act as a
 * captured companion that either follows its owner or holds its position. On each server tick it
 * pins a waiting mob in place, copies the owner's shared target, unlocks phases by health and
 * counts down the cooldown. It then advances the skill animation, periodic debuff damage and the
 * two explosion burst sequences, in that order. A skill goal starts an attack, and the attack's
 * effect fires only when the animation timer ends. Attack state and follow mode are synced to
 * clients, which read the attack state only to pick animations.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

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
 * CodeGreenEntity（コード・グリーン）
 * ------------------------------------------------------------
 * BOSS（個別停止型 / Boss範囲エンゲージ）
 *
 * 使用するアニメーション：
 * - attack1: 範囲20（2デバフ付与）
 * - attack2: 自己強化（2強化をランダム付与）
 * - attack3: 範囲10（爆発ノックバック＋植樹）1秒間隔で2〜10回
 * - attack4: 範囲15（爆発＋ランダムデバフ）0.5秒間隔で2〜5回
 *
 * デバフ：
 * - 毎回ランダムで2つ
 * - 各デバフ時間（基礎10秒 + 各Lvにつき6tick）
 * - 対象付与：SLOW / SUFFOCATE / BLIND / DOT
 *
 * 強化（attack2）：
 * - 毎回別効果を2つランダム付与
 * - 選択肢：DOUBLE_DURATION / DOUBLE_DAMAGE / HEAL
 *
 * 被ダメージ制御（仕様）：
 * - 攻撃元が半径15以内の攻撃のみ受け付け
 *
 * 移動制御（個別停止）：
 * - 捕獲済み（isCaptured）かつ followMode=false なら一切動かない
 * - 攻撃距離内（approach=6）に入ったら攻撃し、その場で待機（探索しない）
 *
 * ターゲット制御：
 * - 捕獲済み時：オーナー共有ターゲットのうち捕獲済みPalは無視
 */
public class CodeGreenEntity extends BossMatouBaseEntity {

    /**
     * Synced follow flag. It defaults to true both here and on load when the tag lacks it. When it
     * is false on a captured mob, the mob holds still at standPos.
     */
    private static final EntityDataAccessor<Boolean> FOLLOW_MODE =
            SynchedEntityData.m_135353_(CodeGreenEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Synced copy of attackState (0 for idle, 1 to 4 for an attack). Clients copy it back into
     * attackState every tick so the animation controller can read it.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE =
            SynchedEntityData.m_135353_(CodeGreenEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Animation lengths in ticks. An attack's effect runs only when attackTicks reaches this
     * value, so attack1's debuffs land 62 ticks (about 3.1 s) after the cast starts.
     */
    private static final int ATTACK1_DURATION = 62;
    private static final int ATTACK2_DURATION = 62;
    private static final int ATTACK3_DURATION = 119;
    private static final int ATTACK4_DURATION = 119;
    /**
     * Applied as a floor when an attack finishes. The next skill can therefore start 160 ticks
     * after the previous animation ends, not after it starts.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 160; // 8秒

    // BOSS範囲エンゲージ
    private static final double APPROACH_DISTANCE = 6.0;

    /**
     * The entity search box is grown by this amount, which makes it a cube. isEnemyTarget then
     * trims it with an entity-to-entity distance check against the same radius.
     */
    private static final double ATTACK1_RADIUS = 20.0;
    private static final double ATTACK3_RADIUS = 10.0;
    private static final double ATTACK4_RADIUS = 15.0;

    // デバフ時間（基礎 + Lvで延長）
    private static final int BASE_DEBUFF_DURATION = 200;   // 10秒
    /**
     * Example: a level 11 mob gets 200 + 10 × 6 = 260 ticks before the duration multiplier is
     * applied.
     */
    private static final int LEVEL_DURATION_BONUS = 6;     // 6tick ≒ 0.3秒

    // DOT/窒息：毎秒
    private static final int PERIODIC_DAMAGE_INTERVAL = 20;
    /**
     * Base per-hit damage for DOT and suffocation. calcDebuffDamage multiplies it by
     * debuffDamageMultiplier and DAMAGE_MULTIPLIER, giving 3 × 1 × 2 = 6 per hit normally and 12
     * after DOUBLE_DAMAGE.
     */
    private static final float PERIODIC_DAMAGE = 3.0F;
    private static final float DAMAGE_MULTIPLIER = 2.0F;

    // attack3/4：連続爆発
    private static final int ATTACK3_INTERVAL = 20;  // 約1秒
    /**
     * Intervals are measured against the level's game time, not against a counter kept by this
     * mob.
     */
    private static final int ATTACK4_INTERVAL = 10;  // 0.5秒

    // 仕様：被ダメージは攻撃元が半径15以内のみ
    private static final double DAMAGE_ACCEPT_RADIUS = 15.0;

    /**
     * One fixed box for every pose: 2.9 blocks wide and 3.2 blocks tall.
     */
    private static final EntityDimensions HITBOX = EntityDimensions.m_20395_(2.9F, 3.2F);

    /**
     * skillCooldownTicks drops by one each server tick. attackTicks counts up only while
     * attackState is nonzero. Outside of loading, attackState changes only through
     * setAttackStateSynced.
     */
    private int skillCooldownTicks = 0;
    private int attackTicks = 0;
    private int attackState = 0;

    /**
     * Phase flags limit which attacks the skill goal can roll, and they only ever turn on.
     * phase3FxTriggered keeps the miasma burst to a single showing, and it is saved.
     */
    private boolean phase2Unlocked = false;
    private boolean phase3Unlocked = false;
    private boolean phase3FxTriggered = false;
    /**
     * Lets applyMatouStatsOnce do its work at most once per instance. This flag is not written to
     * the save tag.
     */
    private boolean customStatsApplied = false;

    // 重ね掛け（攻撃2で強化）
    private double debuffDurationMultiplier = 1.0;
    /**
     * attack2 can raise these to 2.0, and nothing lowers them again. Both are saved and restored.
     */
    private double debuffDamageMultiplier = 1.0;

    // 連続爆発ステート
    private int attack3BurstsLeft = 0;
    /**
     * Number of explosions left and the game time when the next one may fire. A count of zero
     * means no sequence is running.
     */
    private long attack3NextBurstTick = 0;

    private int attack4BurstsLeft = 0;
    private long attack4NextBurstTick = 0;

    // 定期ダメージ（DOT/窒息）
    private final Map<UUID, Long> dotExpire = new HashMap<>();
    /**
     * Per-target periodic damage state, keyed by entity UUID: the expiry game time and the
     * next-hit game time. These maps are not written to the save tag, so running DOT and
     * suffocation end on reload.
     */
    private final Map<UUID, Long> dotNextTick = new HashMap<>();
    private final Map<UUID, Long> suffocateExpire = new HashMap<>();
    private final Map<UUID, Long> suffocateNextTick = new HashMap<>();

    /**
     * Block the waiting mob is pinned to. It is null while following, and the first waiting tick
     * fills it in if the toggle did not.
     */
    private BlockPos standPos = null;

    public CodeGreenEntity(EntityType<? extends CodeGreenEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 40;
    }

    /**
     * Registers both synced values with their defaults. super runs first so the base class's own
     * entries are defined before these.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FOLLOW_MODE, true);
        this.f_19804_.m_135372_(DATA_ATTACK_STATE, 0);
    }

    @Override protected double bossBaseMaxHealth() { return 1500.0; }
    /**
     * Zero base attack damage goes with m_7327_ always refusing melee: all harm comes from skills.
     */
    @Override protected double bossBaseAttackDamage() { return 0.0; }
    @Override protected double bossBaseArmor() { return 16.0; }
    @Override protected double bossBaseMoveSpeed() { return 0.30; }

    @Override protected float phase2Threshold() { return 0.70f; }
    /**
     * Base-class hook. The skill goal also sets this same flag itself when health falls to 70% of
     * max.
     */
    @Override protected void onPhase2Start() { this.phase2Unlocked = true; }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return HITBOX;
    }

    /**
     * Refreshes the base stats and sets the f_22277_ attribute base to 64. It then sets current
     * health to the new maximum so the boss starts at full health.
     */
    @Override
    protected void applyMatouStatsOnce() {
        if (this.customStatsApplied) return;
        this.customStatsApplied = true;

        refreshAllStats();
        setAttrBase(Attributes.f_22277_, 64.0);
        this.m_21153_(this.m_21233_());
    }

    /**
     * The skill goal (1) goes ahead of owner following (2) and strolling (6). Target goals favour
     * defending the owner (1, 2), then retaliation (3), then the nearest player (4) and the
     * nearest mob (5).
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new CodeGreenSkillGoal(this));
        this.f_21345_.m_25352_(2, new CodeGreenFollowOwnerGoal(this, 1.15, 6.0F, 2.0F));
        this.f_21345_.m_25352_(6, new CodeGreenStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new CodeGreenOwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new CodeGreenOwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new CodeGreenHurtByTargetGoal(this));

        // Arguments: random check interval 10, line of sight required, reachable path not
        // required. The predicate skips this mob and any friendly Pal or player.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                10,
                true,
                false,
                e -> e != this && !isFriendlyPalTarget(e) && !isFriendlyPlayerTarget(e)
        ));

        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(
                this,
                Mob.class,
                10,
                true,
                false,
                e -> e != this && !isFriendlyPalTarget(e) && !isFriendlyPlayerTarget(e)
        ));
    }

    /**
     * Picks the clip each frame from attackState; attack2 has no clip of its own and reuses
     * attack1. When idle, walk loops only while the squared horizontal speed is above 0.01;
     * otherwise the controller stops.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        RawAnimation walk = RawAnimation.begin().thenLoop("walk");
        RawAnimation atk1 = RawAnimation.begin().thenPlay("attack1");
        RawAnimation atk3 = RawAnimation.begin().thenPlay("attack3");
        RawAnimation atk4 = RawAnimation.begin().thenPlay("attack4");

        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            int atk = this.attackState;
            if (atk == 1 || atk == 2) return state.setAndContinue(atk1);
            if (atk == 3) return state.setAndContinue(atk3);
            if (atk == 4) return state.setAndContinue(atk4);

            if (this.m_20184_().m_165925_() > 0.01) return state.setAndContinue(walk);
            return PlayState.STOP;
        }));
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Returning false for every target means no attack ever lands through the normal melee
        // path.
        return false; // 通常の直接攻撃を止め、スキルのみで攻める
    }

    /**
     * The reference entity is the causing entity if there is one, else the direct one. An arrow
     * shot from 30 blocks away is rejected even when the arrow itself is close, because the
     * shooter is farther than 15. Sources with no entity, and self-inflicted sources, always pass
     * through.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // 仕様：攻撃元が半径15以内の攻撃のみ受ける（それ以外は無敵）
        Entity attacker = source.m_7639_();
        Entity direct = source.m_7640_();
        Entity ref = (attacker != null) ? attacker : direct;

        if (ref != null && ref != this) {
            double d = this.m_20270_(ref);
            if (d > DAMAGE_ACCEPT_RADIUS) return false; // 範囲外は無効
        }

        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Clients only mirror the synced attack state and return, so everything below runs on the
        // server.
        if (this.m_9236_().f_46443_) {
            this.attackState = this.f_19804_.m_135370_(DATA_ATTACK_STATE);
            return;
        }

        // waiting時は完全停止（滑り防止）
        if (isWaiting()) {
            // Each waiting tick stops the path, zeroes velocity and snaps the mob to the centre of
            // standPos so nothing can push it away. It also clears the target and sets the
            // AI-disabled flag so goals stop running.
            this.m_21573_().m_26573_();
            this.m_20334_(0.0, 0.0, 0.0);

            if (this.standPos == null) this.standPos = this.m_20183_();
            this.m_6034_(this.standPos.m_123341_() + 0.5, this.standPos.m_123342_(), this.standPos.m_123343_() + 0.5);

            this.m_6710_(null);
            if (!this.m_21525_()) this.m_21557_(true);
        } else {
            // AI is switched back on only when following and not downed; in any other non-waiting
            // case the flag is left as it was.
            if (this.m_21525_() && isFollowMode() && !isDowned()) this.m_21557_(false);
        }

        // 捕獲済みならオーナーの共有ターゲットを同期
        syncTargetFromOwnerIfCaptured();

        // フェーズ（ “ブラックミアズマ” バーストは1回だけ）
        if (!this.phase3Unlocked && this.m_21223_() <= this.m_21233_() * 0.40f) {
            // Phase 3 unlocks at 40% of max health, which is 600 or less at the base 1500. The big
            // miasma effect is spawned only on this path, and phase3FxTriggered keeps it to one
            // play.
            this.phase3Unlocked = true;

            if (!this.phase3FxTriggered && this.m_9236_() instanceof ServerLevel sl) {
                this.phase3FxTriggered = true;
                PalFx.spawnBlackMiasmaBig(sl, this.m_20182_());
            }
        }

        if (this.skillCooldownTicks > 0) this.skillCooldownTicks--;

        // tickAttackState runs before the burst ticks. A burst sequence scheduled when an
        // animation ends therefore fires its first explosion in that same tick.
        tickAttackState();
        tickPeriodicDebuffs(); // DOT/窒息
        tickAttack3Bursts();
        tickAttack4Bursts();
    }

    private boolean isWaiting() {
        // Waiting means captured, not in follow mode, and with no controlling passenger.
        return this.isCaptured() && !this.isFollowMode() && this.m_6688_() == null;
    }

    /**
     * Counts up while an attack runs. At the duration it resets to idle, starts the cooldown and
     * then runs the finished attack's effect. The effect therefore runs with attackState already
     * at 0, and attack3's effect fires 119 ticks after its cast begins.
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
     * Any state other than 1 to 3 falls through to attack4's length.
     */
    private int getAttackDuration(int state) {
        if (state == 1) return ATTACK1_DURATION;
        if (state == 2) return ATTACK2_DURATION;
        if (state == 3) return ATTACK3_DURATION;
        return ATTACK4_DURATION;
    }

    private int calcDebuffDuration() {
        // A level below 1 counts as 1. At level 1 with DOUBLE_DURATION active the result is 200 ×
        // 2.0 = 400 ticks.
        int lv = Math.max(1, getPalLevel());
        int base = BASE_DEBUFF_DURATION + (lv - 1) * LEVEL_DURATION_BONUS;
        return (int) Math.round(base * this.debuffDurationMultiplier);
    }

    private float calcDebuffDamage(float base) {
        // デバフDOT系の威力：基礎2倍（強化で重ねる）
        return (float) (base * this.debuffDamageMultiplier * DAMAGE_MULTIPLIER);
    }

    /**
     * The entity must be alive, within radius (measured from its position to this mob's), not a
     * friendly Pal or player, not allied, and not a Pal of the same guild. Periodic damage also
     * calls this with the attack1 radius, so DOT only hurts targets within 20 blocks.
     */
    private boolean isEnemyTarget(LivingEntity e, double radius) {
        if (e == this || !e.m_6084_()) return false;
        if (e.m_20270_(this) > radius) return false;

        if (isFriendlyPalTarget(e) || isFriendlyPlayerTarget(e)) return false;
        if (this.m_7307_(e)) return false;

        // 同じギルドのPalは対象外
        if (e instanceof PalBaseEntity pal && GuildUtil.sameGuild(this, pal)) return false;

        return true;
    }

    // ============================================================
    // attack1：範囲20（2デバフ選択）
    // ============================================================
    private void doAttack1AfterAnimation() {
        // The duration and one pair of debuffs are drawn once per cast and shared by every target
        // hit. Shuffling all four and taking the first two always yields two different debuffs.
        int duration = calcDebuffDuration();
        List<CodeDebuff> pool = new ArrayList<>(List.of(CodeDebuff.SLOW, CodeDebuff.SUFFOCATE, CodeDebuff.BLIND, CodeDebuff.DOT));
        Collections.shuffle(pool);
        List<CodeDebuff> selected = pool.subList(0, 2);

        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(ATTACK1_RADIUS))) {
            if (!isEnemyTarget(e, ATTACK1_RADIUS)) continue;
            applyDebuffs(e, selected, duration);
        }
    }

    // ============================================================
    // attack2：自己強化（2つランダム）
    // ============================================================
    private void doAttack2AfterAnimation() {
        // Two distinct buffs are drawn from three, so each cast leaves exactly one out. Drawing a
        // doubling again after it is already at 2.0 changes nothing. HEAL at 1000 current health
        // restores 30.
        List<Attack2Buff> pool = new ArrayList<>(List.of(Attack2Buff.DOUBLE_DURATION, Attack2Buff.DOUBLE_DAMAGE, Attack2Buff.HEAL));
        Collections.shuffle(pool);
        List<Attack2Buff> selected = pool.subList(0, 2);

        // 倍率は2倍で頭打ち
        for (Attack2Buff b : selected) {
            if (b == Attack2Buff.DOUBLE_DURATION) this.debuffDurationMultiplier = Math.max(this.debuffDurationMultiplier, 2.0);
            else if (b == Attack2Buff.DOUBLE_DAMAGE) this.debuffDamageMultiplier = Math.max(this.debuffDamageMultiplier, 2.0);
            else {
                // HEALは現在体力の3%を即時回復
                this.m_5634_((float) (this.m_21223_() * 0.03));
            }
        }
    }

    // ============================================================
    // attack3：範囲10（1秒間隔で2〜10回）爆発ノックバック＋植樹
    // ============================================================
    private void doAttack3AfterAnimation() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // nextInt(9) gives 0 to 8, so there are 2 to 10 bursts. Ten bursts 20 ticks apart span 180
        // ticks, longer than the 160-tick cooldown, so a new skill can start while they are still
        // going. A new cast overwrites any count left over.
        this.attack3BurstsLeft = 2 + this.f_19796_.m_188503_(9);
        this.attack3NextBurstTick = sl.m_46467_();
    }

    // ============================================================
    // attack4：範囲15（爆発＋ランダムデバフ）
    // ============================================================
    private void doAttack4AfterAnimation() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // 2 to 5 bursts, 10 ticks apart, so five bursts span 40 ticks.
        this.attack4BurstsLeft = 2 + this.f_19796_.m_188503_(4);
        this.attack4NextBurstTick = sl.m_46467_();
    }

    private void tickAttack3Bursts() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        // At most one explosion per tick. This is the knockback and tree variant, without debuffs.
        if (this.attack3BurstsLeft <= 0) return;

        long now = sl.m_46467_();
        if (now < this.attack3NextBurstTick) return;

        // 範囲10：爆発（ドカン音/パーティクル）
        triggerExplosionRing(ATTACK3_RADIUS, true, false, true);

        this.attack3BurstsLeft--;
        this.attack3NextBurstTick = now + ATTACK3_INTERVAL;
    }

    private void tickAttack4Bursts() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        if (this.attack4BurstsLeft <= 0) return;

        long now = sl.m_46467_();
        if (now < this.attack4NextBurstTick) return;

        // This variant applies random debuffs and does no knockback or tree growth.
        triggerExplosionRing(ATTACK4_RADIUS, false, true, false);

        this.attack4BurstsLeft--;
        this.attack4NextBurstTick = now + ATTACK4_INTERVAL;
    }

    /**
     * Plays the sound at the mob, then handles each enemy in range in turn: a particle at
     * mid-height, optional trees, a fixed 20 damage sourced to this mob, optional knockback and
     * optional random debuffs. The 20 damage passes through each target's own hurt handling. When
     * nothing is hit, a single particle above the mob still shows the burst.
     */
    private void triggerExplosionRing(double radius, boolean knockback, boolean randomDebuffs, boolean growTrees) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // ドカン
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.0F);

        boolean hitAny = false;
        for (LivingEntity e : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(radius))) {
            if (!isEnemyTarget(e, radius)) continue;
            hitAny = true;

            // 爆発パーティクル
            double ex = e.m_20185_();
            double ey = e.m_20186_() + e.m_20206_() * 0.5;
            double ez = e.m_20189_();
            sl.m_8767_(ParticleTypes.f_123812_, ex, ey, ez, 1, 0.0, 0.0, 0.0, 0.0);

            // 木（対象位置周辺に生える）
            if (growTrees) spawnRandomTrees(ex, ey, ez, 3);

            // 基礎ダメージ（爆発本来の痛さ。デバフ威力は別で倍付け）
            e.m_6469_(this.m_269291_().m_269333_(this), 20.0f);

            // ノックバック
            if (knockback) knockbackHorizontalFrom(e, this.m_20185_(), this.m_20189_(), 1.0);

            // ランダムデバ付与（1〜4個）
            if (randomDebuffs) {
                // 1 to 4 debuffs. Each uses the current calcDebuffDuration, so attack2's duration
                // buff applies here too.
                int n = 1 + this.f_19796_.m_188503_(4);
                applyRandomDebuffs(e, n, calcDebuffDuration());
            }
        }

        if (!hitAny) {
            // 誰もいなくても見栄え
            sl.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private void spawnRandomTrees(double x, double y, double z, int tries) {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        for (int i = 0; i < tries; i++) {
            // nextInt(7) - 3 gives an offset of -3 to 3, so roots fall in a 7 × 7 square around
            // the target. Failed placements are simply skipped, giving 0 to 3 trees per target per
            // burst.
            int dx = this.f_19796_.m_188503_(7) - 3;
            int dz = this.f_19796_.m_188503_(7) - 3;
            // y is the target's mid-height, so the root can start inside the body. The one-block
            // upward shift in placeSimpleTree handles part of that.
            BlockPos root = BlockPos.m_274561_(x + dx, y, z + dz);

            placeSimpleTree(sl, root);
        }
    }

    private void placeSimpleTree(ServerLevel sl, BlockPos root) {
        // 埋まっていれば1つ上に寄せる
        BlockPos base = root;
        // The root must be air, or else the block above it must be. The block below must have a
        // sturdy top face; otherwise no tree is placed.
        if (!sl.m_8055_(base).m_60795_()) base = base.m_7494_();
        BlockPos below = base.m_7495_();
        if (!sl.m_8055_(base).m_60795_()) return;
        if (!sl.m_8055_(below).m_60783_(sl, below, Direction.UP)) return;

        // Log and leaves states are each picked at random from two choices.
        int h = 3 + this.f_19796_.m_188503_(3); // 3〜5
        BlockState log = this.f_19796_.m_188499_() ? Blocks.f_49999_.m_49966_() : Blocks.f_50002_.m_49966_();
        BlockState leaves = this.f_19796_.m_188499_() ? Blocks.f_50050_.m_49966_() : Blocks.f_50053_.m_49966_();

        // 幹
        for (int i = 0; i < h; i++) {
            // Every trunk cell is checked before any block is set, so a blocked spot leaves no
            // partial trunk.
            BlockPos p = base.m_6630_(i);
            if (!sl.m_8055_(p).m_60795_()) return; // 邪魔な所には生やさない
        }
        for (int i = 0; i < h; i++) sl.m_46597_(base.m_6630_(i), log);

        // 葉（簡易球）
        BlockPos top = base.m_6630_(h - 1);
        // Leaves form two 3 × 3 layers, one at the trunk top and one above it; the lower layer
        // skips its corners. Only air or existing leaves are replaced, so the top log stays. With
        // h = 4, logs fill base +0 to +3, 4 leaves ring base +3, and 9 leaves cover base +4.
        for (int lx = -1; lx <= 1; lx++) {
            for (int lz = -1; lz <= 1; lz++) {
                for (int ly = 0; ly <= 1; ly++) {
                    if (Math.abs(lx) == 1 && Math.abs(lz) == 1 && ly == 0) continue;
                    BlockPos p = top.m_7918_(lx, ly, lz);
                    BlockState cur = sl.m_8055_(p);
                    if (cur.m_60795_() || cur.m_60734_() instanceof LeavesBlock) {
                        sl.m_46597_(p, leaves);
                    }
                }
            }
        }
    }

    // ============================================================
    // デバフ共通（DOT/窒息は再付与で期限を上書き）
    // ============================================================
    private void applyDebuffs(LivingEntity target, List<CodeDebuff> debuffs, int durationTicks) {
        // Applies each listed debuff in list order with the same duration.
        for (CodeDebuff d : debuffs) applyDebuff(target, d, durationTicks);
    }

    private void applyRandomDebuffs(LivingEntity target, int count, int durationTicks) {
        List<CodeDebuff> pool = new ArrayList<>(List.of(CodeDebuff.SLOW, CodeDebuff.SUFFOCATE, CodeDebuff.BLIND, CodeDebuff.DOT));
        Collections.shuffle(pool);
        // The count is capped at four, so 4 applies every debuff once. A count of 0 or less
        // applies none.
        int n = Math.min(count, pool.size());
        for (int i = 0; i < n; i++) applyDebuff(target, pool.get(i), durationTicks);
    }

    /**
     * SLOW and BLIND add potion effects lasting the full duration, with amplifiers 1 and 0. DOT
     * and SUFFOCATE record the expiry and the first hit one interval later. Re-applying also
     * resets the next-hit time, which can push the next tick of damage back.
     */
    private void applyDebuff(LivingEntity target, CodeDebuff debuff, int durationTicks) {
        long now = this.m_9236_().m_46467_();
        long end = now + durationTicks;

        if (debuff == CodeDebuff.SLOW) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, durationTicks, 1));
        } else if (debuff == CodeDebuff.BLIND) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, durationTicks, 0));
        } else if (debuff == CodeDebuff.DOT) {
            this.dotExpire.put(target.m_20148_(), end);
            this.dotNextTick.put(target.m_20148_(), now + PERIODIC_DAMAGE_INTERVAL);
        } else if (debuff == CodeDebuff.SUFFOCATE) {
            this.suffocateExpire.put(target.m_20148_(), end);
            this.suffocateNextTick.put(target.m_20148_(), now + PERIODIC_DAMAGE_INTERVAL);
        }
    }

    private void tickPeriodicDebuffs() {
        // Server only. DOT is processed before suffocation in each tick.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_46467_();

        tickPeriodicDamageMap(this.dotExpire, this.dotNextTick, now, false);
        tickPeriodicDamageMap(this.suffocateExpire, this.suffocateNextTick, now, true);
    }

    /**
     * Example: applied at game time 1000 with 200 ticks, hits land at 1020, 1040 and so on up to
     * 1180, and the entry is dropped at 1200. That is 9 hits, 54 damage at 6 per hit. Removal goes
     * through the iterator, so the map can shrink during the loop.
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

            // A missing next time defaults to one interval from now, so such an entry waits a full
            // interval before its first hit.
            long next = nextMap.getOrDefault(id, now + PERIODIC_DAMAGE_INTERVAL);
            if (now < next) continue;

            Entity entity = ((ServerLevel) this.m_9236_()).m_8791_(id);
            // A target that is unloaded, dead or out of range takes no damage this time, but its
            // schedule still advances and its entry lasts until expiry. Suffocation uses a damage
            // source taken from the target itself; DOT is sourced to this mob.
            if (entity instanceof LivingEntity target && target.m_6084_() && isEnemyTarget(target, ATTACK1_RADIUS)) {
                if (suffocate) {
                    target.m_6469_(target.m_269291_().m_269318_(), calcDebuffDamage(PERIODIC_DAMAGE));
                } else {
                    target.m_6469_(this.m_269291_().m_269333_(this), calcDebuffDamage(PERIODIC_DAMAGE));
                }
            }

            nextMap.put(id, now + PERIODIC_DAMAGE_INTERVAL);
        }
    }

    /**
     * Pushes along the normalised horizontal direction away from the point, plus 0.2 upward. A
     * target 3 east and 4 south gives length 5 and a push of (0.6, 0.2, 0.8) at strength 1.
     * Distances under 0.001 are skipped to avoid dividing by almost zero.
     */
    private void knockbackHorizontalFrom(LivingEntity e, double fromX, double fromZ, double strength) {
        double dx = e.m_20185_() - fromX;
        double dz = e.m_20189_() - fromZ;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) return;
        dx /= len;
        dz /= len;
        e.m_5997_(dx * strength, 0.2, dz * strength);
    }

    private boolean canStartSkill() {
        // A skill can start only when idle and with the cooldown at zero or below.
        return this.attackState == 0 && this.skillCooldownTicks <= 0;
    }

    public boolean isFollowMode() {
        return this.f_19804_.m_135370_(FOLLOW_MODE);
    }

    public void setFollowMode(boolean v) {
        this.f_19804_.m_135381_(FOLLOW_MODE, v);
    }

    /**
     * Clients always report success. On the server, only the owner (or anyone, when no owner is
     * stored) can toggle follow mode of a captured mob, by sneaking with an empty hand.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (!isCaptured()) return InteractionResult.PASS;

        if (player instanceof ServerPlayer sp) {
            if (getOwnerUUID().isPresent() && !getOwnerUUID().get().equals(sp.m_20148_())) return InteractionResult.PASS;

            if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
                serverHandleToggleFollow(sp);
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * Switching to wait records the current block, disables AI, stops the path, clears the target
     * and shows a yellow action-bar message. Switching to follow clears the stand block and
     * re-enables AI. Returns silently when no owner is stored.
     */
    public void serverHandleToggleFollow(ServerPlayer sp) {
        if (!isCaptured()) return;
        if (getOwnerUUID().isEmpty() || !getOwnerUUID().get().equals(sp.m_20148_())) return;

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
     * Prefers the entity that last hurt the owner, then the one the owner last hurt. With no valid
     * choice, including when the owner is absent, the current target is dropped only if it is a
     * friendly player.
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
        } else {
            if (this.m_5448_() != null && isFriendlyPlayerTarget(this.m_5448_())) {
                this.m_6710_(null);
            }
        }
    }

    /**
     * Rejects null, dead, self, friendly, allied and captured-Pal targets.
     */
    private boolean isValidSharedTarget(LivingEntity t) {
        if (t == null || !t.m_6084_() || t == this) return false;
        if (isFriendlyPalTarget(t) || isFriendlyPlayerTarget(t)) return false;
        if (this.m_7307_(t)) return false;

        // 捕獲済みPalは共有ターゲットにしない
        if (t instanceof PalBaseEntity pal) {
            if (pal.isCaptured()) return false;
        }
        return true;
    }

    private void startAttack(int state) {
        // The bell runs before the state changes. attackTicks is reset so the full animation
        // length counts from this call.
        playPreAttackBell();
        setAttackStateSynced(state);
        this.attackTicks = 0;
    }

    /**
     * Keeps the field and the synced copy equal. Server logic reads only the field.
     */
    private void setAttackStateSynced(int state) {
        this.attackState = state;
        this.f_19804_.m_135381_(DATA_ATTACK_STATE, state);
    }

    /**
     * Stand coordinates are written only when standPos is set; load checks for StandX to decide
     * whether they exist.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("CodeGreenAtkState", this.attackState);
        tag.m_128405_("CodeGreenAtkTicks", this.attackTicks);
        tag.m_128405_("CodeGreenSkillCd", this.skillCooldownTicks);
        tag.m_128379_("CodeGreenPhase2", this.phase2Unlocked);
        tag.m_128379_("CodeGreenPhase3", this.phase3Unlocked);
        tag.m_128379_("CodeGreenPhase3Fx", this.phase3FxTriggered);
        tag.m_128347_("CodeGreenDurMul", this.debuffDurationMultiplier);
        tag.m_128347_("CodeGreenDmgMul", this.debuffDamageMultiplier);
        tag.m_128379_("FollowMode", this.isFollowMode());

        if (this.standPos != null) {
            tag.m_128405_("StandX", this.standPos.m_123341_());
            tag.m_128405_("StandY", this.standPos.m_123342_());
            tag.m_128405_("StandZ", this.standPos.m_123343_());
        }
    }

    /**
     * A tag without CodeGreenPhase3Fx falls back to phase3Unlocked, so an already-unlocked phase 3
     * does not replay the burst. Missing multiplier keys keep the 1.0 defaults, and a missing
     * follow key means following.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.attackState = tag.m_128451_("CodeGreenAtkState");
        this.attackTicks = tag.m_128451_("CodeGreenAtkTicks");
        this.skillCooldownTicks = tag.m_128451_("CodeGreenSkillCd");
        this.phase2Unlocked = tag.m_128471_("CodeGreenPhase2");
        this.phase3Unlocked = tag.m_128471_("CodeGreenPhase3");
        this.phase3FxTriggered = tag.m_128441_("CodeGreenPhase3Fx") ? tag.m_128471_("CodeGreenPhase3Fx") : this.phase3Unlocked;

        if (tag.m_128441_("CodeGreenDurMul")) this.debuffDurationMultiplier = tag.m_128459_("CodeGreenDurMul");
        if (tag.m_128441_("CodeGreenDmgMul")) this.debuffDamageMultiplier = tag.m_128459_("CodeGreenDmgMul");

        setFollowMode(tag.m_128441_("FollowMode") ? tag.m_128471_("FollowMode") : true);

        if (tag.m_128441_("StandX")) {
            this.standPos = new BlockPos(tag.m_128451_("StandX"), tag.m_128451_("StandY"), tag.m_128451_("StandZ"));
        } else {
            this.standPos = null;
        }
    }

    /**
     * SLOW and BLIND become potion effects; DOT and SUFFOCATE are tracked in the periodic damage
     * maps.
     */
    private enum CodeDebuff {
        SLOW,
        SUFFOCATE,
        BLIND,
        DOT
    }

    private enum Attack2Buff {
        DOUBLE_DURATION,
        DOUBLE_DAMAGE,
        HEAL
    }

    /**
     * Holds MOVE and LOOK while it runs and is the only code that starts attacks.
     */
    private static class CodeGreenSkillGoal extends Goal {
        private final CodeGreenEntity mob;

        public CodeGreenSkillGoal(CodeGreenEntity mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Runs only for a live, non-friendly target. A captured mob in wait mode never uses it.
         */
        @Override
        public boolean m_8036_() {
            if (this.mob.isCaptured() && !this.mob.isFollowMode()) return false;
            LivingEntity t = this.mob.m_5448_();
            if (t == null || !t.m_6084_()) return false;
            if (this.mob.isFriendlyPalTarget(t) || this.mob.isFriendlyPlayerTarget(t)) return false;

            return true;
        }

        /**
         * Each tick it faces the target and stays still during an attack. It chases until the
         * target is within range, then stops and casts once the cooldown allows.
         */
        @Override
        public void m_8037_() {
            if (this.mob.isCaptured() && !this.mob.isFollowMode()) {
                this.mob.m_21573_().m_26573_();
                return;
            }

            LivingEntity t = this.mob.m_5448_();
            if (t == null) return;
            if (this.mob.isFriendlyPalTarget(t) || this.mob.isFriendlyPlayerTarget(t)) {
                this.mob.m_6710_(null);
                return;
            }

            this.mob.m_21563_().m_24960_(t, 30.0F, 30.0F);

            // 攻撃中は静止
            if (this.mob.attackState != 0) {
                this.mob.m_21573_().m_26573_();
                return;
            }

            // BOSS範囲：6ブロック以内に入ったら発動し、その場待機
            double dx = t.m_20185_() - this.mob.m_20185_();
            double dz = t.m_20189_() - this.mob.m_20189_();
            double dist2 = dx * dx + dz * dz;
            double approach2 = APPROACH_DISTANCE * APPROACH_DISTANCE;

            // Horizontal distance only. A target 5 east and 4 north gives 41 > 36, so the chase
            // continues at speed 1.10. A target 4 east and 4 north gives 32, so the mob stops and
            // may cast.
            if (dist2 > approach2) {
                this.mob.m_21573_().m_5624_(t, 1.10);
                return;
            } else {
                this.mob.m_21573_().m_26573_();
            }

            if (!this.mob.canStartSkill()) return;

            // The same health thresholds are checked again here, right before the roll.
            if (!this.mob.phase2Unlocked && this.mob.m_21223_() <= this.mob.m_21233_() * 0.70f) this.mob.phase2Unlocked = true;
            if (!this.mob.phase3Unlocked && this.mob.m_21223_() <= this.mob.m_21233_() * 0.40f) this.mob.phase3Unlocked = true;

            // Phase 1 rolls attacks 1 to 2, phase 2 rolls 1 to 3, and phase 3 rolls 1 to 4. In
            // phase 2, a roll of 2 starts attack3.
            int roll;
            if (this.mob.phase3Unlocked) roll = this.mob.f_19796_.m_188503_(4);
            else if (this.mob.phase2Unlocked) roll = this.mob.f_19796_.m_188503_(3);
            else roll = this.mob.f_19796_.m_188503_(2);

            this.mob.startAttack(roll + 1);
        }
    }

    /**
     * Both the start and continue checks require captured and following, so switching to wait
     * stops an active follow.
     */
    private static class CodeGreenFollowOwnerGoal extends PalFollowOwnerGoal {
        private final CodeGreenEntity mob;

        public CodeGreenFollowOwnerGoal(CodeGreenEntity mob, double speed, float startDist, float stopDist) {
            super(mob, speed, startDist, stopDist);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (!this.mob.isCaptured() || !this.mob.isFollowMode()) return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (!this.mob.isCaptured() || !this.mob.isFollowMode()) return false;
            return super.m_8045_();
        }
    }

    /**
     * Wanders only while uncaptured.
     */
    private static class CodeGreenStrollGoal extends RandomStrollGoal {
        private final CodeGreenEntity mob;

        public CodeGreenStrollGoal(CodeGreenEntity mob, double speed) {
            super(mob, speed);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (this.mob.isCaptured()) return false;
            return super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            if (this.mob.isCaptured()) return false;
            return super.m_8045_();
        }
    }

    /**
     * Owner defence applies only while captured.
     */
    private static class CodeGreenOwnerHurtByTargetGoal extends PalOwnerHurtByTargetGoal {
        private final CodeGreenEntity mob;

        public CodeGreenOwnerHurtByTargetGoal(CodeGreenEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (!this.mob.isCaptured()) return false;
            return super.m_8036_();
        }
    }

    /**
     * Attacking the owner's target applies only while captured.
     */
    private static class CodeGreenOwnerHurtTargetGoal extends PalOwnerHurtTargetGoal {
        private final CodeGreenEntity mob;

        public CodeGreenOwnerHurtTargetGoal(CodeGreenEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            if (!this.mob.isCaptured()) return false;
            return super.m_8036_();
        }
    }

    /**
     * Refuses to retaliate against a last attacker that is a friendly Pal or player.
     */
    private static class CodeGreenHurtByTargetGoal extends HurtByTargetGoal {
        private final CodeGreenEntity mob;

        public CodeGreenHurtByTargetGoal(CodeGreenEntity mob) {
            super(mob);
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            LivingEntity t = this.mob.m_21188_();
            if (t != null && (this.mob.isFriendlyPalTarget(t) || this.mob.isFriendlyPlayerTarget(t))) return false;
            return super.m_8036_();
        }
    }
}
