/*
 * Shared server-side logic for the Matou boss entities: stats, friend-or-foe rules, damage
 * handling, rewards, boss-rush targeting and attack animations. Spawn finalization, loading and
 * the first tick each call applyMatouStatsOnce, which sets attributes from the entity id's biome
 * prefix and trailing number. Incoming damage passes the invulnerability check, the long-range
 * block and a rescale to the displayed health pool before the parent applies it. When a hit will
 * down a wild boss, onDamageAppliedServer hands out guild points, opens the save window and drops
 * items once, and the death-drop override defers to that flag. Flags shared across these paths
 * live in the entity's persistent data under the NBT_* keys.
 */
package user.apocalypsenight.entity.boss;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.projectile.IceChunkEntity;
import user.apocalypsenight.event.GuildRankEvents;
import user.apocalypsenight.fx.PalFx;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.ritual.ApocalypseRitual;
import user.apocalypsenight.util.GuildUtil;

/**
 * ✅ Matou 보스 공통 베이스
 * - 공격 시 랜덤 공격 애니 3종 (geckolib attack1/2/3 트리거)
 * - 최대 체력 2배 규칙 + 엔티티 id 기반 스탯 보정
 * - 보스러쉬 그룹/오너/길드 기반 아군 판정
 * - 다운 시 유물/그림자 보상 1회 드랍
 */
public abstract class BossMatouBaseEntity extends PalBaseEntity {

  // ==========================================================
  // NBT Keys
  // ==========================================================
  public static final String NBT_BOSS_MATOU = "BossMatou";
  /**
   * Set once, in the living-tick phase check, when health first falls to the phase-2 threshold; it
   * is saved and loaded so the phase effect does not replay after a reload.
   */
  public static final String NBT_BOSS_PHASE2 = "BossPhase2Triggered";

  /**
   * Gates the item drops so they happen once per boss; it is read by both the downed handler and
   * the final death-drop override.
   */
  public static final String NBT_DOWNED_REWARD_DROPPED = "DownedRewardDropped";

  /**
   * When true, together with NBT_RITUAL_OWNER, the boss is removed if that owner goes offline,
   * dies or moves too far away.
   */
  public static final String NBT_RITUAL_SUMMONED = "RitualSummoned";
  /**
   * Stored as a UUID. It is also the fallback owner for friend checks when a captured boss has no
   * owner UUID.
   */
  public static final String NBT_RITUAL_OWNER = "RitualOwner";


  /**
   * Marks a boss-rush member: it changes target selection, turns off capture and exempts the boss
   * from ritual range removal.
   */
  public static final String NBT_BOSS_RUSH = "BossRush";
  /**
   * A UUID shared by rush members; two bosses are allies only when both carry the rush flag and
   * the same group UUID.
   */
  public static final String NBT_BOSS_RUSH_GROUP = "BossRushGroup";

  /**
   * Not saved, so after a reload applyMatouStatsOnce runs again and m_7378_ restores the saved
   * health afterwards.
   */
  private boolean matouStatsApplied = false;

  // ==========================================================
  // ✅ BOSS HP 정책
  // ==========================================================
  // -1이면 아직 계산 전
  private double effectiveMaxHealth = -1.0;

  /**
   * Absolute game time in ticks before which playPreAttackBell stays silent.
   */
  private long attackBellCooldownUntil = 0L;

  // ==========================================================
  // Constructor
  // ==========================================================
  protected BossMatouBaseEntity(EntityType<? extends BossMatouBaseEntity> type, Level level) {
    super(type, level);
    // Every Matou boss is flagged at construction; m_7380_ also writes the flag into the save tag.
    this.getPersistentData().m_128379_(NBT_BOSS_MATOU, true);
  }

  // ==========================================================
  // Attributes
  // ==========================================================
  public static AttributeSupplier.Builder createBossAttributes() {
    // The first value, 200, is set on the attribute that applyMatouStatsOnce later overwrites with
    // hp. It is not doubled the way baseMaxHealth is, so spawn finalization and the first tick
    // replace it.
    return Mob.m_21552_()
      .m_22268_(Attributes.f_22276_, 200.0)
      .m_22268_(Attributes.f_22281_, 10.0)
      .m_22268_(Attributes.f_22284_, 8.0)
      .m_22268_(Attributes.f_22279_, 0.27)
      .m_22268_(Attributes.f_22277_, 64.0);
  }

  // ==========================================================
  // PalBaseEntity abstract 구현 (BOSS base)
  // ==========================================================
  @Override protected double baseMaxHealth() { return bossBaseMaxHealth() * 2.0; } // ✅ 2배 규칙 고정
  /**
   * The remaining bases pass straight through, so subclasses tune them by overriding the bossBase*
   * hooks.
   */
  @Override protected double baseAttackDamage() { return bossBaseAttackDamage(); }
  @Override protected double baseArmor() { return bossBaseArmor(); }
  @Override protected double baseMoveSpeed() { return bossBaseMoveSpeed(); }

  /**
   * The doubling in baseMaxHealth turns this default of 200 into 400 for the parent's stat
   * calculation.
   */
  protected double bossBaseMaxHealth() { return 200.0; }
  protected double bossBaseAttackDamage() { return 10.0; }
  protected double bossBaseArmor() { return 8.0; }
  protected double bossBaseMoveSpeed() { return 0.27; }

  // ==========================================================
  // 유틸: 특수기 데미지 boss 스탯 연동
  // ==========================================================
  protected float scaleSpecialDamage(float base) {
    // Scales a skill's base damage by current attack over base attack. With the default base of 10
    // and an attribute of 15.6 (forest_boss_03), a 20-damage skill deals 31.2. A non-positive
    // value on either side returns base unchanged, which avoids dividing by zero.
    double baseAtk = baseAttackDamage();
    double curAtk = this.m_21133_(Attributes.f_22281_);
    if (baseAtk <= 0 || curAtk <= 0) return base;
    return (float) (base * (curAtk / baseAtk));
  }

  // ==========================================================
  // Phase 2 (중반 페이즈)
  // ==========================================================
  protected float phase2Threshold() { return 0.50f; } // <= 50%

  /**
   * Runs once, right after the phase flag is stored and the miasma effect is spawned.
   */
  protected void onPhase2Start() {
    // 하위 보스에서 필요 시 오버라이드
  }

  // ==========================================================
  // ✅✅✅ 아군(피격 금지) 판정
  // ==========================================================
  // - 보스러쉬 동일 그룹
  // - 같은 오너 또는 같은 길드의 오너
  // - 둘 다 포획 상태이고 같은 길드
  protected boolean isFriendlyBossTarget(LivingEntity target) {
    // Only other Matou bosses qualify. A shared rush group wins at once, and everything else goes
    // through the pal ownership and guild rules.
    if (!(target instanceof BossMatouBaseEntity)) return false;

    // ✅ 보스러쉬 동일 그룹은 서로 공격 금지
    BossMatouBaseEntity other = (BossMatouBaseEntity) target;
    if (isSameRushGroup(other)) return true;

    return isFriendlyPalTarget(target);
  }

  /**
   * Checks run in order: same rush group, same resolved owner, owners online and in one guild,
   * then both captured and in one guild. The last check covers pals captured before an owner UUID
   * is set. Any other case returns false, so the target may be hit.
   */
  protected boolean isFriendlyPalTarget(LivingEntity target) {
    if (!(target instanceof PalBaseEntity)) return false;

    PalBaseEntity other = (PalBaseEntity) target;

    // ✅ 보스러쉬 동일 그룹은 서로 공격 금지 (보스 vs 보스)
    if (target instanceof BossMatouBaseEntity) {
      BossMatouBaseEntity otherBoss = (BossMatouBaseEntity) target;
      if (isSameRushGroup(otherBoss)) return true;
    }

    // 최종 오너(플레이어 UUID)로 비교
    UUID myOwner = resolveFriendlyOwner(this);
    UUID otherOwner = resolveFriendlyOwner(other);

    if (myOwner != null && otherOwner != null) {
      if (myOwner.equals(otherOwner)) return true;

      // 같은 길드면 예외 허용
      if (this.m_9236_() instanceof ServerLevel sl) {
        // Both owners must be online players on this server for the guild comparison; if either is
        // offline this step cannot grant friendship.
        ServerPlayer a = sl.m_7654_().m_6846_().m_11259_(myOwner);
        ServerPlayer b = sl.m_7654_().m_6846_().m_11259_(otherOwner);
        if (a != null && b != null && GuildUtil.sameGuild(a, b)) return true;
      }
    }

    // 과도기(길들이기 성공 후 owner UUID 미세팅) 방지
    if (this.isCaptured() && other.isCaptured()) {
      return GuildUtil.sameGuild(this, other);
    }

    return false;
  }

  /**
   * 보스/펫 → 플레이어 공격 금지 판정
   * - 오너(없으면 의식 오너) 본인이거나 오너와 같은 길드면 피격 금지
   * - 오너를 알 수 없으면(야생 보스 포함): 플레이어 피격 허용
   */
  protected boolean isFriendlyPlayerTarget(LivingEntity target) {
    // Returns true (do not attack) only for the resolved owner or an online owner's guildmate. A
    // wild boss resolves no owner, so every player stays a valid target.
    if (!(target instanceof Player)) return false;
    Player p = (Player) target;

    UUID ownerId = resolveFriendlyOwner(this);
    if (ownerId == null) return false;

    if (ownerId.equals(p.m_20148_())) return true;

    if (this.m_9236_() instanceof ServerLevel sl) {
      ServerPlayer owner = sl.m_7654_().m_6846_().m_11259_(ownerId);
      if (owner != null) return GuildUtil.sameGuild(owner, p);
    }

    return false;
  }

  /**
   * Uses the pal's owner UUID when present. Otherwise, only a captured boss falls back to the
   * ritual owner tag, and an uncaptured pal without an owner yields null.
   */
  @Nullable
  private UUID resolveFriendlyOwner(PalBaseEntity pal) {
    UUID owner = pal.getOwnerUUID().orElse(null);
    if (owner != null) return owner;

    if (!pal.isCaptured()) return null;

    if (pal instanceof BossMatouBaseEntity boss) {
      if (boss.getPersistentData().m_128403_(NBT_RITUAL_OWNER)) {
        return boss.getPersistentData().m_128342_(NBT_RITUAL_OWNER);
      }
    }
    return null;
  }

  // ==========================================================
  // ✅ 보스 피격 허용 로직 보완
  // ==========================================================
  protected boolean isAnyPlayerOrCapturedPal(Entity entity) {
    // Any player counts, but a pal counts only while captured; wild pals stay able to damage a
    // captured boss.
    if (entity instanceof Player) return true;
    if (entity instanceof PalBaseEntity pal) return pal.isCaptured();
    return false;
  }

  /**
   * A source is friendly when it is a boss in the same rush group or a captured boss in our guild.
   * An ice chunk counts through its m_19749_ entity, but only by the captured-and-guild rule, so
   * rush-group projectiles are not excluded here.
   */
  private boolean isFriendlyBossSource(Entity entity) {
    if (entity instanceof BossMatouBaseEntity b) {
      if (isSameRushGroup(b)) return true;
      return b.isCaptured() && GuildUtil.sameGuild(this, b);
    }

    if (entity instanceof IceChunkEntity chunk) {
      Entity owner = chunk.m_19749_();
      if (owner instanceof BossMatouBaseEntity b) {
        return b.isCaptured() && GuildUtil.sameGuild(this, b);
      }
    }

    return false;
  }

  /**
   * All four checks are needed: a missing rush flag or group tag on either side returns false
   * before any UUID is read.
   */
  private boolean isSameRushGroup(BossMatouBaseEntity other) {
    if (!this.getPersistentData().m_128471_(NBT_BOSS_RUSH)) return false;
    if (!other.getPersistentData().m_128471_(NBT_BOSS_RUSH)) return false;
    if (!this.getPersistentData().m_128403_(NBT_BOSS_RUSH_GROUP)) return false;
    if (!other.getPersistentData().m_128403_(NBT_BOSS_RUSH_GROUP)) return false;
    return this.getPersistentData().m_128342_(NBT_BOSS_RUSH_GROUP)
      .equals(other.getPersistentData().m_128342_(NBT_BOSS_RUSH_GROUP));
  }

  // ==========================================================
  // 공격 직전 종 소리
  // ==========================================================
  protected final void playPreAttackBell() {
    // Client copies return at once so the sound is only played from the server.
    if (this.m_9236_().f_46443_) return;

    long now = this.m_9236_().m_46467_();
    if (now < this.attackBellCooldownUntil) return;
    // Six ticks of cooldown, so attacks that come close together ring the bell once.
    this.attackBellCooldownUntil = now + 6L;

    this.m_9236_().m_5594_(
      null,
      this.m_20183_(),
      SoundEvents.f_11699_,
      SoundSource.HOSTILE,
      0.9f,
      1.0f
    );
  }

  // ==========================================================
  // 보스 데미지 정책 유지
  // ==========================================================
  @Override
  public boolean m_6673_(DamageSource source) {
    // Returns true (damage ignored) for friendly boss sources checked by attacker and by direct
    // entity, then for any player or captured pal when this boss is captured and owned. A wild or
    // ownerless boss falls through to false.
    if (super.m_6673_(source)) return true;

    if (isFriendlyBossSource(source.m_7639_())) return true;
    if (isFriendlyBossSource(source.m_7640_())) return true;

    if (!this.isCaptured()) return false;
    if (this.getOwnerUUID().isEmpty()) return false;

    if (isAnyPlayerOrCapturedPal(source.m_7639_())) return true;
    if (isAnyPlayerOrCapturedPal(source.m_7640_())) return true;

    return false;
  }

  /**
   * Rush members choose targets only through isBossRushHostileTarget, bypassing the parent's
   * rules.
   */
  @Override
  public boolean m_6779_(net.minecraft.world.entity.LivingEntity target) {
    if (this.getPersistentData().m_128471_(NBT_BOSS_RUSH)) {
      return this.isBossRushHostileTarget(target);
    }

    if (target instanceof BossMatouBaseEntity other) {
      if (isSameRushGroup(other)) return false;
    }

    return super.m_6779_(target);
  }

  /**
   * Accepts living non-spectator players, and mobs that are neither rush-group allies nor downed
   * pals. Null, self, dead targets and non-mob entities are rejected, as is every target when this
   * boss is not in a rush.
   */
  public boolean isBossRushHostileTarget(@Nullable LivingEntity target) {
    if (!this.getPersistentData().m_128471_(NBT_BOSS_RUSH)) return false;
    if (target == null || target == this || !target.m_6084_()) return false;

    if (target instanceof Player p) {
      return !p.m_5833_();
    }

    if (!(target instanceof Mob)) return false;

    if (target instanceof BossMatouBaseEntity other && isSameRushGroup(other)) {
      return false;
    }

    if (target instanceof PalBaseEntity pal && pal.isDowned()) {
      return false;
    }

    return true;
  }

  // ==========================================================
  // ✅✅✅ 피격: 먼 거리에서 맞으면 무효 처리 (1~8번 보스 한정)
  //  - 공격자(없으면 직접 원인)와의 거리 기준
  //  - "거리 > 8"일 때만 무효, 근거리는 정상 데미지
  // ==========================================================
  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    // A blocked hit returns false before any scaling or parent handling.
    if (shouldBlockLongRangeHit(source)) return false;
    // ✅ 표시되는 max HP가 실제 max보다 크면 그 비율로 데미지 환산
    if (!this.m_9236_().f_46443_ && amount > 0f) {
      double displayedMax = getDisplayedMaxHealth();
      double realMax = this.m_21233_();
      // Damage is shrunk by real max over displayed max so that the displayed bar drops by the raw
      // amount. With real 400 and displayed 800, a 20-damage hit removes 10 real health.
      if (displayedMax > realMax && realMax > 0) {
        amount = (float) (amount * (realMax / displayedMax));
      }
    }
    return super.m_6469_(source, amount);
  }

  /**
   * Only bosses 01 to 08 use this check. The causing entity is measured first and the direct
   * entity is the fallback. The comparison is on squared distance against 64, so a hit from
   * exactly 8 blocks still lands.
   */
  private boolean shouldBlockLongRangeHit(DamageSource source) {
    if (!isBoss01To08()) return false;
    if (source == null) return false;

    final double radius = 8.0;
    final double radiusSqr = radius * radius;

    Entity attacker = source.m_7639_();
    if (attacker != null && attacker != this) {
      return this.m_20280_(attacker) > radiusSqr;
    }

    Entity direct = source.m_7640_();
    if (direct != null && direct != this) {
      return this.m_20280_(direct) > radiusSqr;
    }

    return false;
  }

  /**
   * For apocalypse_night:desert_boss_03 the text after the last "_boss_" is "03", which parses to
   * 3 and returns true. "_boss_09", a "_relic" suffix, a non-numeric tail or another namespace all
   * return false.
   */
  private boolean isBoss01To08() {
    ResourceLocation id = net.minecraft.world.entity.EntityType.m_20613_(this.m_6095_());
    if (id == null) return false;
    if (!"apocalypse_night".equals(id.m_135827_())) return false;

    // NOTE:
    // *_boss_09_relic / *_boss_10_relic 같은 릴릭용 엔티티 id를 차단하려면
    // "끝" 기준이 아니라 "_boss_" 기준으로 파싱해야 한다.
    String path = id.m_135815_();
    int idx = path.lastIndexOf("_boss_");
    if (idx < 0) return false;

    // 혹시라도 boss 엔티티가 relic으로 등록되는 패턴을 방어 (예: *_boss_01_relic)
    if (path.endsWith("_relic")) return false;

    String num = path.substring(idx + "_boss_".length());
    try {
      int n = Integer.parseInt(num);
      return n >= 1 && n <= 8;
    } catch (NumberFormatException ignored) {
      return false;
    }
  }

  // ==========================================================
  // ✅✅✅ 보스 HP 표시 정책
  //  - refreshAllStats()에서 effectiveMaxHealth를 갱신
  // ==========================================================
  @Override
  public void refreshAllStats() {
    // Runs after the parent recomputes stats; only the server caches the displayed maximum.
    super.refreshAllStats();
    if (this.m_9236_().f_46443_) return;
    this.effectiveMaxHealth = computeEffectiveMaxHealth();
  }

  /**
   * Falls back to computing the value while the cache still holds -1. The larger of real and
   * computed max is returned, so the displayed max never falls below the real one.
   */
  public double getDisplayedMaxHealth() {
    // 릴릭/일부 경로에서 refreshAllStats 호출이 누락될 수 있어 안전하게 계산
    double effective = (this.effectiveMaxHealth > 0) ? this.effectiveMaxHealth : computeEffectiveMaxHealth();
    double real = this.m_21233_();
    return Math.max(real, effective);
  }

  /**
   * Maps health proportionally onto the displayed pool. With 300 of 400 real health and a
   * displayed max of 800, the result is 600, clamped to 0..displayMax.
   */
  public double getDisplayedHealth() {
    // 표시 max가 실제 max보다 크면 현재 체력도 같은 비율로 스케일해서 "가득 찬 채"로 보이게 한다.
    double realMax = this.m_21233_();
    double realHp = this.m_21223_();
    double displayMax = getDisplayedMaxHealth();
    if (realMax <= 0 || displayMax <= realMax) return realHp;

    double mapped = realHp * (displayMax / realMax);
    return Math.max(0.0, Math.min(displayMax, mapped));
  }

  /**
   * Level is clamped to 1..30 and stage to 1..5. Base 400 plus ivHp 10 at half weight gives 405;
   * stage 3 multiplies it by 1.3 and level 1 by 1.0, for 526.5. At level 30 the level factor is
   * 1.04^29.
   */
  private double computeEffectiveMaxHealth() {
    int lv = Mth.m_14045_(this.getPalLevel(), 1, 30);
    int st = Mth.m_14045_(this.getPalStage(), 1, 5);

    double stageMul = 1.0 + ((st - 1) * 0.15);
    double levelMul = Math.pow(1.04, (lv - 1));
    return (this.baseMaxHealth() + (this.ivHp * 0.5)) * stageMul * levelMul;
  }

  /**
   * Acts only when this hit downs a wild boss on the server. The ranking award and the save window
   * run before the flag check, so the flag gates only the item drops that follow.
   */
  @Override
  protected void onDamageAppliedServer(DamageSource source, float appliedAmount, boolean willDowned) {
    if (!willDowned) return;

    // 포획된 보스(펫 상태)일 경우에는 기존 동작 유지
    if (this.isCaptured()) return;

    // ✅ 보스를 실제로 처치(다운)했을 때만 보상 드랍
    if (!(this.m_9236_() instanceof ServerLevel sl)) return;

    // ✅ 킬 보상(길드 랭킹 포인트)은 보스 처치 시 "1회"만 지급
    GuildRankEvents.awardOnBossDefeated(this, false, source);

    // ✅ 죽는 시점의 마무리 타격(킬러) 플레이어에게 즉시 의식 창 오픈
    ServerPlayer saver = resolveSaveWindowOwner(source);
    if (saver != null) {
      ApocalypseRitual.openSaveWindow(saver, this.m_6095_());
    }

    // 보상/기록은 1회만 지급
    if (this.getPersistentData().m_128471_(NBT_DOWNED_REWARD_DROPPED)) return;
    // Set before dropping, so the death-drop override skips relic drops once this point is
    // reached.
    this.getPersistentData().m_128379_(NBT_DOWNED_REWARD_DROPPED, true);

    ResourceLocation id = net.minecraft.world.entity.EntityType.m_20613_(this.m_6095_());
    if (id == null) return;

    // CODE 보스는 코드전용 드랍 분기로 처리
    if (tryDropCodeRewards(id)) return;

    // 일반 보스는 전용 유물 드랍
    var relic = ModItems.getRelicForBoss(id);
    if (relic != null && relic != Items.f_41852_) {
      // The relic only drops when the registry maps this id to an item other than Items.f_41852_.
      this.m_19983_(new ItemStack(relic));
    }

    // 기본 그림자 파편 (5~10)
    int shadowCount = 5 + this.m_217043_().m_188503_(6);
    this.m_19983_(new ItemStack(ModItems.SHADOW.get(), shadowCount));

    // 여명의 파편(END_SHADOW) (0~1)
    int endShadowCount = this.m_217043_().m_188503_(2);
    if (endShadowCount > 0) {
      this.m_19983_(new ItemStack(ModItems.END_SHADOW.get(), endShadowCount));
    }
  }

  /**
   * The causing entity is tried first and the direct entity second; either may be a server player
   * or a pal whose owner player is looked up.
   */
  @Nullable
  private ServerPlayer resolveSaveWindowOwner(DamageSource source) {
    Entity attacker = source.m_7639_();
    ServerPlayer sp = resolveFromEntity(attacker);
    if (sp != null) return sp;

    Entity direct = source.m_7640_();
    sp = resolveFromEntity(direct);
    if (sp != null) return sp;

    return null;
  }

  @Nullable
  private ServerPlayer resolveFromEntity(@Nullable Entity e) {
    if (e == null) return null;
    if (e instanceof ServerPlayer sp) return sp;

    if (e instanceof PalBaseEntity pal) {
      return pal.getOwnerPlayerServerPublic();
    }
    return null;
  }

  // ==========================================================
  // ⛔ 다운 고정 (보스는 60초)
  // ==========================================================
  @Override
  public void makeDowned15s() { super.makeDowned15s(); this.setDownedTicks(20 * 60); }

  // ==========================================================
  // 엔티티 id 기반 스탯 보정 (1회)
  // ==========================================================
  protected void applyMatouStatsOnce() {
    // The flag is set before parsing, so an id that is missing or unparseable is not retried.
    if (matouStatsApplied) return;
    matouStatsApplied = true;

    ResourceLocation id = net.minecraft.world.entity.EntityType.m_20613_(this.m_6095_());
    if (id == null) return;
    String p = id.m_135815_();

    // The number after the last underscore sets the tier, and 1 is kept if parsing fails. For
    // forest_boss_03, n is 3 and mul is 1.2, so hp is 360, times 1.4 is 504, doubled is 1008;
    // attack is 15.6, armor 14.4 and speed 0.30.
    int n = 1;
    try {
      int idx = p.lastIndexOf('_');
      n = Integer.parseInt(p.substring(idx + 1));
    } catch (Exception ignored) {}

    double mul = 1.0 + (n - 1) * 0.10;
    double baseHp, baseAtk, baseArmor, baseSpeed;

    if (p.startsWith("desert_boss_"))        { baseHp = 260.0; baseAtk = 14.0; baseArmor = 10.0; baseSpeed = 0.30; }
    else if (p.startsWith("forest_boss_"))   { baseHp = 300.0; baseAtk = 13.0; baseArmor = 12.0; baseSpeed = 0.29; }
    else if (p.startsWith("jungle_boss_"))   { baseHp = 280.0; baseAtk = 15.0; baseArmor = 11.0; baseSpeed = 0.31; }
    else if (p.startsWith("snowy_boss_"))    { baseHp = 320.0; baseAtk = 13.5; baseArmor = 14.0; baseSpeed = 0.28; }
    else { baseHp = 200.0; baseAtk = 10.0; baseArmor = 8.0; baseSpeed = 0.28; }

    double hp = baseHp * mul;
    double atk = baseAtk * mul;
    double armor = baseArmor * mul;
    double spd = baseSpeed + (n - 1) * 0.005;

    // Only the tier suffix _01, _02 or _03 gets the extra health multiplier; the doubling below
    // applies to every tier.
    if (p.endsWith("_01")) hp *= 1.8;
    else if (p.endsWith("_02") || p.endsWith("_03")) hp *= 1.4;

    hp *= 2.0;

    if (this.m_21051_(Attributes.f_22276_) != null) this.m_21051_(Attributes.f_22276_).m_22100_(hp);
    if (this.m_21051_(Attributes.f_22281_) != null) this.m_21051_(Attributes.f_22281_).m_22100_(atk);
    if (this.m_21051_(Attributes.f_22284_) != null) this.m_21051_(Attributes.f_22284_).m_22100_(armor);
    if (this.m_21051_(Attributes.f_22279_) != null) this.m_21051_(Attributes.f_22279_).m_22100_(spd);

    // Health is refilled to the new maximum; on reload m_7378_ then puts the saved health back.
    this.m_21153_(this.m_21233_());
  }

  /**
   * Stats are applied after the parent finalizes the spawn, on the server only.
   */
  @Override
  public net.minecraft.world.entity.SpawnGroupData m_6518_(
    ServerLevelAccessor level,
    DifficultyInstance difficulty,
    MobSpawnType reason,
    @Nullable net.minecraft.world.entity.SpawnGroupData spawnData,
    @Nullable CompoundTag spawnTag
  ) {
    net.minecraft.world.entity.SpawnGroupData data =
      super.m_6518_(level, difficulty, reason, spawnData, spawnTag);

    if (!this.m_9236_().f_46443_) {
      applyMatouStatsOnce();
    }
    return data;
  }

  /**
   * The two boss flags are copied from the save tag into persistent data, mirroring m_7380_.
   */
  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);

    if (tag.m_128441_(NBT_BOSS_MATOU)) {
      this.getPersistentData().m_128379_(NBT_BOSS_MATOU, tag.m_128471_(NBT_BOSS_MATOU));
    }
    if (tag.m_128441_(NBT_BOSS_PHASE2)) {
      this.getPersistentData().m_128379_(NBT_BOSS_PHASE2, tag.m_128471_(NBT_BOSS_PHASE2));
    }

    if (!this.m_9236_().f_46443_) {
      applyMatouStatsOnce();
      // Stat application refills health to the new maximum, so the saved Health value is written
      // back afterwards.
      if (tag.m_128441_("Health")) this.m_21153_(tag.m_128457_("Health"));
    }
  }

  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128379_(NBT_BOSS_MATOU, this.getPersistentData().m_128471_(NBT_BOSS_MATOU));
    tag.m_128379_(NBT_BOSS_PHASE2, this.getPersistentData().m_128471_(NBT_BOSS_PHASE2));
  }

  // ==========================================================
  // Tick
  // ==========================================================
  @Override
  public void m_8119_() {
    // Applied before the parent tick; the flag makes every call after the first return at once.
    if (!this.m_9236_().f_46443_) {
      applyMatouStatsOnce();
    }
    super.m_8119_();
  }

  @Override
  public void m_8107_() {
    // The server-only steps run in order: ritual removal, rush target sync, the phase-2 check,
    // then the boss bar update.
    super.m_8107_();

    if (this.m_9236_().f_46443_) return;

    handleRitualEndCondition();


    syncRushTargetFromAllies();

    // Phase2 trigger
    if (!this.getPersistentData().m_128471_(NBT_BOSS_PHASE2)) {
      float max = this.m_21233_();
      if (max > 0.0f) {
        float hp = this.m_21223_();
        // With max 1008 and a 0.5 threshold, phase 2 starts at 504 health or less; the stored flag
        // keeps it from firing twice.
        if (hp <= max * phase2Threshold()) {
          this.getPersistentData().m_128379_(NBT_BOSS_PHASE2, true);
          if (this.m_9236_() instanceof ServerLevel sl) {
            PalFx.spawnBlackMiasmaBig(sl, this.m_20182_());
          }
          onPhase2Start();
        }
      }
    }

    // ✅ 체력바/보스바 갱신(서버->클라)
    BossBarManager.tickBoss(this);
  }

  /**
   * Keeps a valid current target. Otherwise it copies the target of the first living group member
   * within 48 blocks that has a valid one, and if none is found it clears an invalid target.
   */
  private void syncRushTargetFromAllies() {
    if (!this.getPersistentData().m_128471_(NBT_BOSS_RUSH)) return;
    if (!this.getPersistentData().m_128403_(NBT_BOSS_RUSH_GROUP)) return;
    if (isBossRushHostileTarget(this.m_5448_())) return;

    if (!(this.m_9236_() instanceof ServerLevel sl)) return;

    UUID gid = this.getPersistentData().m_128342_(NBT_BOSS_RUSH_GROUP);
    List<BossMatouBaseEntity> nearby = sl.m_6443_(
      BossMatouBaseEntity.class,
      this.m_20191_().m_82400_(48.0D),
      b -> b != this
        && b.m_6084_()
        && b.getPersistentData().m_128471_(NBT_BOSS_RUSH)
        && b.getPersistentData().m_128403_(NBT_BOSS_RUSH_GROUP)
        && gid.equals(b.getPersistentData().m_128342_(NBT_BOSS_RUSH_GROUP))
        && b.isBossRushHostileTarget(b.m_5448_())
    );

    if (!nearby.isEmpty()) {
      this.m_6710_(nearby.get(0).m_5448_());
      return;
    }

    if (this.m_5448_() != null && !isBossRushHostileTarget(this.m_5448_())) {
      this.m_6710_(null);
    }
  }

  /**
   * Applies only to ritual-summoned, non-rush bosses whose path does not start with "code_" and
   * that store a ritual owner. The boss is ended with m_146870_ when that owner is offline, not
   * alive, or more than 150 blocks away.
   */
  private void handleRitualEndCondition() {
    if (!this.getPersistentData().m_128471_(NBT_RITUAL_SUMMONED)) return;

    // boss rush group는 자유필드 추격이 활성인 상태이므로 의식 범위 강제이탈/소멸 조건에서 제외한다.
    if (this.getPersistentData().m_128471_(NBT_BOSS_RUSH)) return;

    ResourceLocation id = net.minecraft.world.entity.EntityType.m_20613_(this.m_6095_());
    if (id == null) return;
    if (id.m_135815_().startsWith("code_")) return;

    if (!this.getPersistentData().m_128403_(NBT_RITUAL_OWNER)) return;

    if (!(this.m_9236_() instanceof ServerLevel sl)) return;
    ServerPlayer owner = sl.m_7654_().m_6846_().m_11259_(this.getPersistentData().m_128342_(NBT_RITUAL_OWNER));

    if (owner == null || !owner.m_6084_()) {
      this.m_146870_();
      return;
    }

    double radius = 150.0D;
    double radiusSqr = radius * radius;
    if (this.m_20280_(owner) > radiusSqr) {
      this.m_146870_();
    }
  }

  // ==========================================================
  // Capture policy:
  // - Boss rush minions should NOT be capturable.
  // ==========================================================
  @Override
  public boolean canBeCapturedBy(Player player) {
    // Rush members are never capturable; other bosses follow the parent's rule.
    if (this.getPersistentData().m_128471_(NBT_BOSS_RUSH)) return false;
    return super.canBeCapturedBy(player);
  }

  // ==========================================================
  // 죽음 드랍 최소 코드 (relic) 
  // ==========================================================
  @Override
  protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    // After the parent's drops, nothing is added if the downed reward already dropped. Otherwise
    // code bosses drop their code set and other bosses drop the mapped relic.
    super.m_7472_(source, looting, recentlyHit);

    ResourceLocation id = net.minecraft.world.entity.EntityType.m_20613_(this.m_6095_());
    if (id == null) return;

    // 이미 다운 보상(relic/shadow 등)을 드랍했다면, 최종 사망 드랍은 추가하지 않는다.
    if (this.getPersistentData().m_128471_(NBT_DOWNED_REWARD_DROPPED)) return;

    // CODE 보스(code_*)는 다운 시 정의한 코드전용 보상만 사용한다.
    if (tryDropCodeRewards(id)) return;

    var relic = ModItems.getRelicForBoss(id);
    if (relic != null && relic != Items.f_41852_) {
      this.m_19983_(new ItemStack(relic));
      return;
    }
  }

  /**
   * Each of the five code_* paths drops its own item plus END_SHADOW: 2 to 5 for red, blue and
   * green, and 5 to 10 for white and black. Any other path or namespace returns false so the
   * caller falls back to relic drops.
   */
  private boolean tryDropCodeRewards(ResourceLocation id) {
    if (!"apocalypse_night".equals(id.m_135827_())) return false;

    String path = id.m_135815_();

    // RGB 계열 + White + Black
    if ("code_red".equals(path)) {
      this.m_19983_(new ItemStack(ModItems.CODE_RED_RELIC.get(), 1));
      this.m_19983_(new ItemStack(ModItems.END_SHADOW.get(), 2 + this.m_217043_().m_188503_(4)));
      return true;
    }
    if ("code_blue".equals(path)) {
      this.m_19983_(new ItemStack(ModItems.CODE_BLUE_RELIC.get(), 1));
      this.m_19983_(new ItemStack(ModItems.END_SHADOW.get(), 2 + this.m_217043_().m_188503_(4)));
      return true;
    }
    if ("code_green".equals(path)) {
      this.m_19983_(new ItemStack(ModItems.CODE_GREEN_RELIC.get(), 1));
      this.m_19983_(new ItemStack(ModItems.END_SHADOW.get(), 2 + this.m_217043_().m_188503_(4)));
      return true;
    }
    if ("code_white".equals(path)) {
      this.m_19983_(new ItemStack(ModItems.CODE_WHITE_SHADOW.get(), 1));
      this.m_19983_(new ItemStack(ModItems.END_SHADOW.get(), 5 + this.m_217043_().m_188503_(6)));
      return true;
    }
    if ("code_black".equals(path)) {
      this.m_19983_(new ItemStack(ModItems.CODE_BLACK_SHADOW.get(), 1));
      this.m_19983_(new ItemStack(ModItems.END_SHADOW.get(), 5 + this.m_217043_().m_188503_(6)));
      return true;
    }

    return false;
  }

  /**
   * Sums the per-level costs below the given level. For level 3 that is 7 + 9 + 11 = 27, and for
   * level 16 it is 315 + 37 = 352.
   */
  private static int totalXpToReachLevel(int level) {
    int total = 0;
    for (int i = 0; i < level; i++) total += xpToNextLevel(i);
    return total;
  }

  /**
   * A piecewise-linear step cost: 7 + 2·level below 15, 37 plus 5 per level from 15, and 112 plus
   * 9 per level from 30.
   */
  private static int xpToNextLevel(int level) {
    if (level >= 30) return 112 + (level - 30) * 9;
    if (level >= 15) return 37 + (level - 15) * 5;
    return 7 + (2 * level);
  }

  // ==========================================================
  // 사망/제거 시 보스바 해제
  // ==========================================================
  @Override
  public void m_6667_(DamageSource src) {
    // The boss bar is released on death and also on removal, so it is freed whichever way the boss
    // leaves.
    super.m_6667_(src);
    if (!this.m_9236_().f_46443_) BossBarManager.unregister(this);
  }

  @Override
  public void m_142687_(Entity.RemovalReason reason) {
    super.m_142687_(reason);
    if (!this.m_9236_().f_46443_) BossBarManager.unregister(this);
  }

  // ==========================================================
  // 공격 애니 랜덤 트리거
  // ==========================================================
  @Override
  public boolean m_7327_(Entity target) {
    // A downed boss neither rings the bell nor attacks.
    if (this.isDowned()) return false;

    playPreAttackBell();

    boolean hit = super.m_7327_(target);

    if (!this.m_9236_().f_46443_) {
      // nextInt(3) + 1 picks attack1, attack2 or attack3, which are the trigger names registered
      // on the "attack" controller.
      int r = this.m_217043_().m_188503_(3) + 1;
      this.triggerAnim("attack", "attack" + r);
    }

    return hit;
  }

  // ==========================================================
  // GeckoLib (main + attack)
  // ==========================================================
  @Override
  public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
    // Uses a 5-tick transition that switches between the looping walk and idle animations by
    // movement.
    controllers.add(new AnimationController<>(this, "main", 5, state -> {
      if (state.isMoving()) state.setAnimation(RawAnimation.begin().thenLoop("animation.matou_dummy.walk"));
      else state.setAnimation(RawAnimation.begin().thenLoop("animation.matou_dummy.idle"));
      return PlayState.CONTINUE;
    }));

    // The handler always stops, so this controller plays only animations started by triggerAnim.
    controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
      .triggerableAnim("attack1", RawAnimation.begin().thenPlay("animation.matou_dummy.attack1"))
      .triggerableAnim("attack2", RawAnimation.begin().thenPlay("animation.matou_dummy.attack1"))
      .triggerableAnim("attack3", RawAnimation.begin().thenPlay("animation.matou_dummy.attack1"))
    );
  }
}
