/*
 * Defines a tameable forest boss that splits when it takes damage on the server, spawning a clone
 * beside itself. The parent and each clone share a split-root UUID that marks them as one family.
 * That root is assigned lazily or at spawn, kept in NBT, and compared in m_7307_ and m_6779_, so
 * family members pass the first check and are refused by the second. Splitting is also capped by
 * how many live family members are nearby. Clones copy owner, family root, level and stage, and
 * start with every IV at zero.
 */
package user.apocalypsenight.entity.boss.forest;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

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
import user.apocalypsenight.registry.ModEntities;

/**
 * 森ボス04（テイム対応）
 */
public class ForestBoss04Entity extends ForestBossPalBaseEntity {

  /**
   * This cap is compared against the count of other live family members in range, which excludes
   * this entity. A split is therefore still allowed when four others are found.
   */
  private static final int MAX_FAMILY_ALIVE = 5;
  /**
   * The cooldown is measured in game-time ticks from m_46467_. For example, after a split at tick
   * 100 the next split can happen at tick 105 at the earliest.
   */
  private static final int SPLIT_COOLDOWN_TICKS = 5;

  private static final double BASE_HP = 160.0D;
  private static final double BASE_ATK = 10.0D;
  private static final double BASE_ARMOR = 1.0D;
  private static final double BASE_SPEED = 0.25D;
  private static final double FOLLOW_RANGE = 24.0D;

  /**
   * This UUID is shared by a parent and all its clones. While it is null, getSplitRoot falls back
   * to this entity's own m_20148_().
   */
  @Nullable
  private UUID splitRoot;

  /**
   * Long.MIN_VALUE means this entity has never split. The value is set only after a clone was
   * actually added.
   */
  private long lastSplitGameTime = Long.MIN_VALUE;

  public ForestBoss04Entity(EntityType<? extends ForestBoss04Entity> type, Level level) {
    super(type, level);
  }

  /**
   * These base values feed applyBossStatsOnce and are also returned unchanged by the bossBase
   * getters below, so the two stay in step.
   */
  @Override
  protected void applyMatouStatsOnce() {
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
    // The hitbox is shrunk from the inherited size. Width is reduced by 0.8 and height is halved,
    // each floored at 0.1. For example, a base of 1.4 by 1.8 becomes 0.6 by 0.9, and a base width
    // of 0.8 gives 0.1.
    EntityDimensions base = super.m_6972_(pose);
    float width = Math.max(0.1f, base.f_20377_ - 0.8f);
    float height = Math.max(0.1f, base.f_20378_ * 0.5f);
    return EntityDimensions.m_20395_(width, height);
  }

  @Override
  protected void m_8099_() {
    // In these selectors lower numbers win. The follow goal at 3 yields to the melee goal at 2,
    // and owner-related targeting at 1 and 2 comes before retaliating against attackers at 3.
    this.f_21345_.m_25352_(0, new FloatGoal(this));
    // The speed factor is 1.20, and true keeps chasing the target even without line of sight.
    this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.20D, true));
    this.f_21345_.m_25352_(3, new ForestBossFollowOwnerGoal(this, 1.0D, 8.0F, 2.5F));
    this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.8D));
    this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
    this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

    this.f_21346_.m_25352_(1, new PalOwnerHurtByTargetGoal(this));
    this.f_21346_.m_25352_(2, new PalOwnerHurtTargetGoal(this));
    this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    // The main controller runs continuously with no blend ticks, looping walk while moving and
    // idle otherwise.
    AnimationController<ForestBoss04Entity> main = new AnimationController<>(this, "main", 0, state -> {
      if (state.isMoving()) {
        state.getController().setAnimation(
            RawAnimation.begin().then("animation.rabbnight.walk", Animation.LoopType.LOOP)
        );
      } else {
        state.getController().setAnimation(
            RawAnimation.begin().then("animation.rabbnight.idle", Animation.LoopType.LOOP)
        );
      }
      return PlayState.CONTINUE;
    });

    // This controller's handler returns STOP, so it plays only when one of its named animations is
    // triggered. All three names play the same attack animation once.
    AnimationController<ForestBoss04Entity> attack = new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
        .triggerableAnim(
            "attack1",
            RawAnimation.begin().then("animation.rabbnight.attack", Animation.LoopType.PLAY_ONCE)
        )
        .triggerableAnim(
            "attack2",
            RawAnimation.begin().then("animation.rabbnight.attack", Animation.LoopType.PLAY_ONCE)
        )
        .triggerableAnim(
            "attack3",
            RawAnimation.begin().then("animation.rabbnight.attack", Animation.LoopType.PLAY_ONCE)
        );

    controllers.add(main);
    controllers.add(attack);
  }

  @Override
  public boolean m_7307_(Entity other) {
    // Returns true if super does, or if the other entity is a friendly pal, a friendly player, or
    // a member of the same split family.
    if (super.m_7307_(other)) {
      return true;
    }
    if (other instanceof PalBaseEntity pal && isFriendlyPalTarget(pal)) {
      return true;
    }
    if (other instanceof Player player && isFriendlyPlayerTarget(player)) {
      return true;
    }
    return isSameFamily(other);
  }

  @Override
  public boolean m_6779_(LivingEntity target) {
    // Refuses the same three cases that m_7307_ accepts before letting super decide.
    if (isSameFamily(target)) return false;
    if (isFriendlyPalTarget(target)) return false;
    if (isFriendlyPlayerTarget(target)) return false;
    return super.m_6779_(target);
  }

  private boolean isSameFamily(Entity other) {
    // Only ForestBoss04Entity instances can match. Calling getSplitRoot on the other boss may
    // assign its root lazily as a side effect.
    if (other instanceof ForestBoss04Entity boss) {
      return getSplitRoot().equals(boss.getSplitRoot());
    }
    return false;
  }

  private UUID getSplitRoot() {
    // The root is assigned on first use, so SplitRoot written to NBT and family comparisons never
    // see null.
    if (this.splitRoot == null) {
      this.splitRoot = this.m_20148_();
    }
    return this.splitRoot;
  }

  @Override
  protected void onDamageAppliedServer(DamageSource source, float appliedAmount, boolean willDowned) {
    // Any of these guards stops both splitting and the call to super below. The guards cover a hit
    // that did no damage, a failed m_6084_(), a set m_9236_().f_46443_, or a boss that is already
    // downed.
    if (appliedAmount <= 0.0F) return;
    if (!this.m_6084_()) return;
    if (this.m_9236_().f_46443_) return;
    if (isDowned()) return;

    // The split runs before super and ignores willDowned, so the hit that downs the boss can still
    // spawn a clone.
    trySplit();

    super.onDamageAppliedServer(source, appliedAmount, willDowned);
  }

  private void trySplit() {
    if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

    long now = serverLevel.m_46467_();
    // Without this sentinel check, now minus Long.MIN_VALUE would overflow to a negative value and
    // block the first split forever.
    if (lastSplitGameTime != Long.MIN_VALUE) {
      long dt = now - lastSplitGameTime;
      if (dt < SPLIT_COOLDOWN_TICKS) {
        return;
      }
    }

    UUID root = getSplitRoot();
    // Counts live ForestBoss04Entity instances other than this one in m_20191_().m_82400_(128.0)
    // that share this root. An entity whose splitRoot is still null is compared by its own
    // m_20148_(), which matches what getSplitRoot would assign to it.
    int clonesAlive = serverLevel.m_6443_(
        ForestBoss04Entity.class,
        this.m_20191_().m_82400_(128.0),
        entity -> entity.m_6084_()
            && entity != this
            && (entity.splitRoot != null ? entity.splitRoot : entity.m_20148_()).equals(root)
    ).size();

    if (clonesAlive >= MAX_FAMILY_ALIVE) {
      return;
    }

    ForestBoss04Entity clone = spawnClone(serverLevel);
    // A null clone means the registered type did not produce a ForestBoss04Entity. In that case no
    // split happens and the cooldown is not started.
    if (clone == null) return;

    // Each axis gets a sign from m_188499_() and a magnitude of 0.6 + 0.4 × m_188500_(). For
    // example, true with 0.5 gives +0.8. The clone keeps this entity's height and rotation.
    double dx = (this.f_19796_.m_188499_() ? 1 : -1) * (0.6 + this.f_19796_.m_188500_() * 0.4);
    double dz = (this.f_19796_.m_188499_() ? 1 : -1) * (0.6 + this.f_19796_.m_188500_() * 0.4);

    clone.m_7678_(this.m_20185_() + dx, this.m_20186_(), this.m_20189_() + dz, this.m_146908_(), this.m_146909_());
    // The clone is prepared with MobSpawnType.TRIGGERED before m_7967_ adds it. Because splitRoot
    // is already set, the m_6518_ override below keeps the parent's root.
    clone.m_6518_(serverLevel, serverLevel.m_6436_(clone.m_20183_()), MobSpawnType.TRIGGERED, null, null);
    serverLevel.m_7967_(clone);

    lastSplitGameTime = now;
  }

  @Nullable
  private ForestBoss04Entity spawnClone(ServerLevel serverLevel) {
    Entity spawned = ModEntities.FOREST_BOSS_04.get().m_20615_(serverLevel);
    if (!(spawned instanceof ForestBoss04Entity clone)) return null;

    // Sharing the root means hits on any clone count toward the same family cap, and clones can
    // split in turn.
    clone.splitRoot = this.getSplitRoot();
    clone.setFamilyRootUUID(this.getFamilyRootUUID());

    // The owner is copied only when present, so a clone of an unowned boss stays without an owner.
    Optional<UUID> owner = this.getOwnerUUID();
    owner.ifPresent(clone::setOwnerUUID);

    clone.setPalLevel(this.getPalLevel());
    clone.setPalStage(this.getPalStage());

    clone.setClone(true);
    // All four IVs are forced to zero so clones do not carry the parent's IVs.
    clone.ivHp = 0;
    clone.ivAtk = 0;
    clone.ivDef = 0;
    clone.ivSpd = 0;
    return clone;
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    // getSplitRoot guarantees a value, so SplitRoot is always written.
    tag.m_128362_("SplitRoot", this.getSplitRoot());
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    // SplitRoot is read only when m_128403_ reports it. Otherwise the field keeps its current
    // value and getSplitRoot falls back to this entity's m_20148_().
    if (tag.m_128403_("SplitRoot")) {
      this.splitRoot = tag.m_128342_("SplitRoot");
    }
  }

  @Override
  public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType reason,
      @Nullable SpawnGroupData data, @Nullable CompoundTag spawnTag) {
    SpawnGroupData ret = super.m_6518_(level, diff, reason, data, spawnTag);
    // The root is filled only when level.m_5776_() is false and no root was set, so a root given
    // in spawnClone or loaded from NBT is not replaced.
    if (!level.m_5776_() && this.splitRoot == null) {
      this.splitRoot = this.m_20148_();
    }
    return ret;
  }

  private static class ForestBossFollowOwnerGoal extends PalFollowOwnerGoal {
    private final ForestBoss04Entity mob;

    public ForestBossFollowOwnerGoal(ForestBoss04Entity mob, double speed, float startDist, float stopDist) {
      super(mob, speed, startDist, stopDist);
      this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
      // Both checks of this goal defer to PalFollowOwnerGoal only while the mob isCaptured and
      // isFollowMode. Otherwise they return false, so an uncaptured boss never follows an owner.
      if (mob.isCaptured() && mob.isFollowMode()) {
        return super.m_8036_();
      }
      return false;
    }

    @Override
    public boolean m_8045_() {
      if (mob.isCaptured() && mob.isFollowMode()) {
        return super.m_8045_();
      }
      return false;
    }
  }
}
