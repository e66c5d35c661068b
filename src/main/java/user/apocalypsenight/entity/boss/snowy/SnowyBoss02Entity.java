/*
 * Runs a flying snow boss that can be captured, ridden by its owner, and switched between
 * following the owner and standing still, and that fights with three timed skills. startAttack
 * writes the synced attack state and tick counter. Each server tick, m_8119_ calls
 * handleAttackTickServer, which advances the counter, fires the breath, ring or ice-rain effect on
 * its schedule, and resets the state and sets a cooldown when the duration runs out. The inner
 * skill goal picks a skill when a target is within 10 blocks. Rider packets set flags that the
 * tick and m_7023_ consume, and the animation controller reads the same synced attack state.
 */
package user.apocalypsenight.entity.boss.snowy;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.util.Mth;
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
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.entity.projectile.IceChunkEntity;
import user.apocalypsenight.registry.ModEntities;

/**
 * Shared state for the attack cycle: ATTACK_STATE and ATTACK_TICKS are synced, while
 * attackDurationTicks, bressTargetPos and rideBreathActive live only on the instance that set
 * them. Any new skill must go through startAttack so that all of these stay consistent.
 */
public class SnowyBoss02Entity extends BossMatouBaseEntity implements GeoEntity {

  /* =========================
     POSE/HITBOX
     ========================= */
  @Override
  public EntityDimensions m_6972_(Pose pose) {
    // Every pose gets the same box, so sitting or flying never changes the collision size.
    return HITBOX;
  }

  /* =========================
     SYNC DATA
     ========================= */
  private static final EntityDataAccessor<Boolean> FLYING =
      SynchedEntityData.m_135353_(SnowyBoss02Entity.class, EntityDataSerializers.f_135035_);

  /** true=seguindo o dono / false=parado (SHIFT) */
  private static final EntityDataAccessor<Boolean> FOLLOW_MODE =
      SynchedEntityData.m_135353_(SnowyBoss02Entity.class, EntityDataSerializers.f_135035_);

  /** 0=idle, 1=bress, 2=batabata, 3=fase2 */
  private static final EntityDataAccessor<Integer> ATTACK_STATE =
      SynchedEntityData.m_135353_(SnowyBoss02Entity.class, EntityDataSerializers.f_135028_);

  /**
   * Ticks elapsed in the running attack. handleAttackTickServer raises it before calling an
   * effect, so the effect methods read the already advanced value; it returns to 0 whenever the
   * state is 0.
   */
  private static final EntityDataAccessor<Integer> ATTACK_TICKS =
      SynchedEntityData.m_135353_(SnowyBoss02Entity.class, EntityDataSerializers.f_135028_);

  // cooldown do sopro quando montado (em ticks)
  private static final EntityDataAccessor<Integer> RIDE_ATTACK_CD =
      SynchedEntityData.m_135353_(SnowyBoss02Entity.class, EntityDataSerializers.f_135028_);

  /* =========================
     MODEL SCALE / PASSENGER FIX
     ========================= */
  private static final float MODEL_SCALE = 3.2f;
  private static final float ATTACK_SCALE = 0.5f;

  private static final float BASE_VISIBLE_WIDTH = 3.9375f;   // 0.7875 * 5
  private static final float BASE_VISIBLE_HEIGHT = 3f;  // 0.6f   * 5

  /**
   * The collision box is a third of the scaled visible model.
   */
  private static final float HITBOX_SCALE = 1f / 3f;

  /**
   * Worked size: width 3.9375 * 3.2 / 3 = 4.2 and height 3 * 3.2 / 3 = 3.2 blocks.
   */
  private static final EntityDimensions HITBOX =
      EntityDimensions.m_20395_(
          BASE_VISIBLE_WIDTH * MODEL_SCALE * HITBOX_SCALE,
          BASE_VISIBLE_HEIGHT * MODEL_SCALE * HITBOX_SCALE);

  /* =========================
     SKILL SETTINGS
     ========================= */
  private static final double BATABATA_RADIUS = 7.2D; // = 4.5 * 1.6
  /**
   * Used twice in doBatabataTick: rounded, it gives 10 particles per ring point, and times 0.4 it
   * sets a radial jitter of about ±2 blocks around the 7.2 radius.
   */
  private static final double BATABATA_THICKNESS = 10.0D; // mais grosso

  // quando montado: “em cima” do boss
  private static final float RIDER_Y_OFFSET = 2.6f;

  private static final int RIDE_ATTACK_COOLDOWN_TICKS = 20; // 1 segundo

  // velocidade vertical quando montado
  private static final float RIDE_VERTICAL_SPEED = 0.35f;

  // sopro maior quando montado
  private static final double BASE_BREATH_RADIUS = 0.6D;
  /**
   * Breath hit radius is 0.6 normally and 0.6 * 2 = 1.2 when the breath was started by a rider.
   */
  private static final double RIDE_BREATH_RADIUS_MULT = 2.0D;

  // partículas mais intensas quando montado
  private static final int BASE_BREATH_PARTICLES = 2;
  /**
   * Particles sent at each sample point along the breath line, 2 normally or 6 for a rider's
   * breath.
   */
  private static final int RIDE_BREATH_PARTICLES = 6;

  // rastro mais denso quando montado (menor step)
  private static final double RIDE_BREATH_STEP_MULT = 1.5D; // 1.5x mais passos

  /**
   * Server-only counters; the two cooldowns are decremented once per server tick in m_8119_, while
   * attackDurationTicks holds the length of the running attack.
   */
  protected int skillCooldownTicks = 0;
  /**
   * Set to 40 by the skill goal after each fly-or-walk decision, so that choice can flip at most
   * once every 40 ticks.
   */
  protected int flyingSwitchCooldown = 0;
  /**
   * Length of the running attack in ticks. Zero means handleAttackTickServer never ends the attack
   * by duration.
   */
  protected int attackDurationTicks = 0;

  /**
   * Fixed aim point taken when a breath starts. When it is null, doIceBreathTick aims 7 blocks
   * ahead along the boss's look vector.
   */
  protected Vec3 bressTargetPos = null;
  /**
   * Marks a breath started by the rider; it widens the hit radius, adds particles and densifies
   * the trail. It is cleared when any attack ends and when a non-breath attack starts.
   */
  protected boolean rideBreathActive = false;

  /**
   * Vertical ride input, written by serverHandleRideInput on the server or clientSetRideInput on
   * the client, and cleared when the input timeout lapses or nobody rides.
   */
  private boolean rideInputUp = false;
  private boolean rideInputDown = false;

  // evita “dismount instantâneo” dentro do mount()
  private int allowRideDismountTicks = 0;

  // timeout de inputs do cliente (se o pacote parar, zera)
  private int rideInputTimeout = 0;

  // modo parado: posição fixa para o boss NÃO se mover
  private BlockPos standPos = null;

  /**
   * Latched once health falls to half; it unlocks startFase2 and the third skill roll. It is saved
   * to NBT and never reset here.
   */
  protected boolean phase2 = false;

  /* =========================
     CONSTRUCTOR
     ========================= */
  public SnowyBoss02Entity(EntityType<? extends BossMatouBaseEntity> type, Level level) {
    super(type, level);
    // Flying movement control with a turn limit of 20; paired with the flying navigation from
    // m_6037_.
    this.f_21342_ = new FlyingMoveControl(this, 20, true);
    // Recomputes the size right away so the HITBOX from m_6972_ applies from the first tick.
    this.m_6210_();
  }

  /**
   * Flying speed 0.8 and move speed 0.35 also feed getRideBaseSpeed, so a ridden boss moves at
   * 0.32 in flight and 0.14 on the ground before modifiers.
   */
  public static AttributeSupplier.Builder createAttributes() {
    return Mob.m_21552_()
        .m_22268_(Attributes.f_22276_, 220.0D)
        .m_22268_(Attributes.f_22281_, 12.0D)
        .m_22268_(Attributes.f_22279_, 0.35D)
        .m_22268_(Attributes.f_22280_, 0.8D)
        .m_22268_(Attributes.f_22277_, 64.0D)
        .m_22268_(Attributes.f_22278_, 0.8D);
  }

  /* =========================
     GOALS (boss)
     ========================= */
  @Override
  protected void m_8099_() {
    // Lower numbers win. The skill goal at priority 1 holds MOVE and LOOK, so while it runs,
    // lower-priority goals needing those flags wait.
    this.f_21345_.m_25352_(0, new FloatGoal(this));

    // skill goal do boss (decide usar bress/batabata/fase2)
    this.f_21345_.m_25352_(1, new SnowyBoss02SkillGoal(this));

    // follow owner (modo follow)
    this.f_21345_.m_25352_(2, new SnowyBoss02FollowOwnerGoal(this, 1.15D, 6.0F, 2.0F));

    // wandering/look
    this.f_21345_.m_25352_(6, new SnowyBoss02StrollGoal(this, 1.0D));
    this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
    this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

    // targets
    this.f_21346_.m_25352_(1, new SnowyBoss02HurtByTargetGoal(this));
    // The owner-driven target goals come after the hurt-by goal, which itself refuses to run while
    // captured.
    this.f_21346_.m_25352_(2, new PalOwnerHurtByTargetGoal(this));
    this.f_21346_.m_25352_(3, new PalOwnerHurtTargetGoal(this));
    // Picks any living entity other than itself, but the predicate fails whenever the boss is
    // captured, so only a wild boss acquires targets this way.
    this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true,
        e -> e != this && !this.isCaptured()));
  }

  /* =========================
     SYNCHED DATA
     ========================= */
  @Override
  protected void m_8097_() {
    super.m_8097_();
    // Defaults: grounded, following, idle, ride breath ready.
    this.f_19804_.m_135372_(FLYING, false);
    // segue o dono por padrão
    this.f_19804_.m_135372_(FOLLOW_MODE, true);

    this.f_19804_.m_135372_(ATTACK_STATE, 0);
    this.f_19804_.m_135372_(ATTACK_TICKS, 0);

    this.f_19804_.m_135372_(RIDE_ATTACK_CD, 0);
  }

  @Override
  protected PathNavigation m_6037_(Level level) {
    // Flying navigation lets paths leave the ground, which the skill goal needs when it aims at a
    // height above the target.
    return new FlyingPathNavigation(this, level);
  }

  /* =========================
     PUBLIC HELPERS
     ========================= */
  public boolean isFlying() {
    return this.f_19804_.m_135370_(FLYING);
  }

  public void setFlying(boolean flying) {
    this.f_19804_.m_135381_(FLYING, flying);
  }

  public boolean isFollowMode() {
    return this.f_19804_.m_135370_(FOLLOW_MODE);
  }

  public void setFollowMode(boolean followMode) {
    this.f_19804_.m_135381_(FOLLOW_MODE, followMode);
  }

  /** Parado (sentado): captura + não está seguindo + não tem montaria. */
  private boolean isWaiting() {
    // True only for a captured boss that is not following and has no rider; movement, pushing,
    // knockback and AI all key off this.
    return this.isCaptured() && !this.isFollowMode() && this.m_6688_() == null;
  }

  public int getAttackState() {
    return this.f_19804_.m_135370_(ATTACK_STATE);
  }

  public void setAttackState(int state) {
    this.f_19804_.m_135381_(ATTACK_STATE, state);
  }

  public int getAttackTicks() {
    return this.f_19804_.m_135370_(ATTACK_TICKS);
  }

  public void setAttackTicks(int ticks) {
    this.f_19804_.m_135381_(ATTACK_TICKS, ticks);
  }

  public boolean isSkillOnCooldown() {
    return this.skillCooldownTicks > 0;
  }

  public int getRideAttackCd() {
    return this.f_19804_.m_135370_(RIDE_ATTACK_CD);
  }

  public boolean canUseRideAttack() {
    return this.getRideAttackCd() <= 0;
  }

  private void setRideAttackCd(int ticks) {

    // Clamped at zero so the per-tick decrement never drives the synced value negative.
    this.f_19804_.m_135381_(RIDE_ATTACK_CD, Math.max(0, ticks));
  }

  private void startRideAttackCooldown() {
    this.setRideAttackCd(RIDE_ATTACK_COOLDOWN_TICKS);
  }

  /* =========================
     TICK SERVER
     ========================= */
  @Override
  public void m_8119_() {
    // Superclass tick runs first; everything below reacts to its result.
    super.m_8119_();

    // Returning here skips every cooldown and the dismount window countdown, so all of them freeze
    // while downed.
    if (this.isDowned()) {
      // Downed: trava e não faz skills/IA
      this.m_21573_().m_26573_();
      this.m_20334_(0.0D, 0.0D, 0.0D);
      this.m_6710_(null);
      if (this.getAttackState() != 0) {
        this.setAttackState(0);
        this.setAttackTicks(0);
        this.attackDurationTicks = 0;
      }
      return;
    }

    boolean flying = this.isFlying();
    // Runs on both sides, so gravity follows the synced FLYING flag even on the client.
    this.m_20242_(flying); // sem gravidade quando voando

    // From here on, server-only logic: wait mode, cooldowns, ride input, follow and auto-defense.
    if (!this.m_9236_().f_46443_) {
      // WAIT (shift) = boss fica parado no lugar
      if (this.isWaiting()) {
        // trava movimentação
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, 0.0D, 0.0D);

        // The stand position is captured once and then reused. Example: an entity at (10.3, 64,
        // -5.8) is in block (10, 64, -6) and is snapped to (10.5, 64, -5.5) every tick.
        if (this.standPos == null) {
          this.standPos = this.m_20183_();
        }

        // Centraliza no bloco (evita “andar” por causa do desalinhamento)
        this.m_6034_(this.standPos.m_123341_() + 0.5D, this.standPos.m_123342_(), this.standPos.m_123343_() + 0.5D);

        this.m_6710_(null);
        this.setFlying(false);

        // entrou no modo parado -> desliga a IA
        if (!this.m_21525_()) {
          // AI is switched off only on the first waiting tick; later ticks skip the call.
          this.m_21557_(true);
        }
      } else {
        // FOLLOW (ou montado) = comportamento normal
        if (this.m_21525_() && (this.m_6688_() != null || this.isFollowMode())) {
          this.m_21557_(false);
        }
      }

      // fase2 trigger (só uma vez)
      if (!this.phase2 && this.m_21223_() <= (this.m_21233_() * 0.50F)) {
        this.phase2 = true;
      }

      // cooldowns
      if (this.skillCooldownTicks > 0) {
        this.skillCooldownTicks--;
      }
      if (this.flyingSwitchCooldown > 0) {
        this.flyingSwitchCooldown--;
      }

      // cooldown do sopro quando montado
      int rideCd = this.getRideAttackCd();
      if (rideCd > 0) {
        this.setRideAttackCd(rideCd - 1);
      }

      // se está montado, o servidor aplica inputs (subir/descer) e o voo é controlado aqui
      LivingEntity rider = this.m_6688_();
      if (rider != null) {
        // timeout de inputs: se parar de chegar do cliente, para de subir/descer
        if (this.rideInputTimeout > 0) {
          this.rideInputTimeout--;
        }
        if (this.rideInputTimeout <= 0) {
          this.rideInputUp = false;
          this.rideInputDown = false;
        }

        float vertical = 0.0f;
        if (this.rideInputUp) {
          vertical += 1.0f;
        }
        if (this.rideInputDown) {
          vertical -= 1.0f;
        }

        // montado: não desce abaixo do chão
        if (this.m_20096_() && vertical < 0.0f) {
          vertical = 0.0f;
        }

        // The boss counts as flying while there is vertical input or it is airborne. This also
        // toggles gravity, so releasing the keys in mid-air keeps it hovering.
        boolean ridingFly = (vertical != 0.0f) || !this.m_20096_();
        this.setFlying(ridingFly);
        this.m_20242_(ridingFly);

        if (vertical != 0.0f) {
          Vec3 dm = this.m_20184_();
          // Only the vertical component is overwritten, at ±0.35 per tick, and horizontal motion
          // is kept.
          this.m_20334_(dm.f_82479_, vertical * RIDE_VERTICAL_SPEED, dm.f_82481_);
          this.f_19812_ = true;
        }
      }

      // follow: se não tem montaria e está em follow, navega até o dono
      if (this.isCaptured() && this.isFollowMode() && this.m_6688_() == null) {
        ServerPlayer owner = this.getOwnerPlayerServerPublic();
        if (owner != null) {
          this.m_21573_().m_5624_(owner, 1.15D);
        }
      }

      // Auto-defesa: se o dono tomar dano / bater em um inimigo, o boss ataca o mesmo alvo.
      // (ONLY when captured)
      if (this.isCaptured()) {
        ServerPlayer owner = this.getOwnerPlayerServerPublic();
        LivingEntity target = this.m_5448_();
        LivingEntity desired = null;

        if (owner != null) {
          LivingEntity ownerHurtBy = owner.m_21188_();
          LivingEntity ownerHurt = owner.m_21214_();

          if (ownerHurtBy != null && ownerHurtBy.m_6084_() && !isFriendlyPalTarget(ownerHurtBy)
              && !isFriendlyPlayerTarget(ownerHurtBy) && !(ownerHurtBy instanceof Player)
              && !(ownerHurtBy instanceof PalBaseEntity pal && pal.isCaptured())) {
            desired = ownerHurtBy;
          } else if (ownerHurt != null && ownerHurt.m_6084_() && !isFriendlyPalTarget(ownerHurt)
              && !isFriendlyPlayerTarget(ownerHurt) && !(ownerHurt instanceof Player)
              && !(ownerHurt instanceof PalBaseEntity otherPal && otherPal.isCaptured())) {
            desired = ownerHurt;
          }
        }

        if (desired != null) {
          if (target != desired) {
            this.m_6710_(desired);
          }
        } else if (target != null) {
          // Dono se acalmou -> para de atacar
          this.m_6710_(null);
        }
      }

      // ATTACK TICK PROCESSOR
      if (this.handleAttackTickServer()) {
        return;
      }
    }

    // Runs on both sides; the window opened by serverHandleRideDismount shrinks by one each tick.
    if (this.allowRideDismountTicks > 0) {
      this.allowRideDismountTicks--;
    }

    // Se por algum motivo ficou com ride-input “preso” e não está montado, zera
    if (this.m_6688_() == null) {
      this.rideInputUp = false;
      this.rideInputDown = false;
      this.allowRideDismountTicks = 0;
    }
  }

  /* =========================
     ATTACK PROCESSING
     ========================= */
  protected boolean handleAttackTickServer() {
    if (this.isDowned()) {
      return true; // downed: bloqueia ataques
    }
    int state = this.getAttackState();
    int t = this.getAttackTicks();

    if (state != 0) {
      // The counter must be advanced before the effect calls, because they read getAttackTicks.
      // Example for a boss breath of 80 ticks: the counter runs 1 to 80, and at 80 the attack
      // resets.
      this.setAttackTicks(t + 1);

      if (this.attackDurationTicks > 0 && (t + 1) >= this.attackDurationTicks) {
        // reset
        this.setAttackState(0);
        this.setAttackTicks(0);
        this.attackDurationTicks = 0;
        this.rideBreathActive = false;

        // Whatever cooldown the start method set has mostly counted down during the attack, so
        // this guarantees at least 100 ticks of rest. Example: a breath sets 80 at start, reaches
        // 0 after 80 ticks, and is raised to 100 here.
        this.skillCooldownTicks = Math.max(this.skillCooldownTicks, 100);
        return true;
      }

      // timings
      if (state == 1) { // BRESS
        // doIceBreathTick also limits itself to counters 10 up to duration - 14. For 80 ticks this
        // gives breath on counters 20 to 65, with hits at 24, 30 and so on up to 60, which is 7
        // hits.
        if ((t + 1) >= 20) {
          doIceBreathTick();
        }
      } else if (state == 2) { // BATABATA
        // For the 60-tick attack this pulses at counters 20, 24 and so on up to 56, which is 10
        // pulses.
        if ((t + 1) >= 20 && ((t + 1) % 4 == 0)) {
          doBatabataTick();
        }
      } else if (state == 3) { // FASE2
        // For the 120-tick attack this fires on even counters from 40 to 118, which is 40 ticks of
        // 3 chunks, or 120 chunks.
        if ((t + 1) >= 40 && ((t + 1) % 2 == 0)) {
          doPhase2IceRainTick();
        }
      }

      return true;
    }

    // Clears a stray counter while idle, so the next attack starts from zero.
    if (t != 0) {
      this.setAttackTicks(0);
    }
    return false;
  }

  /* =========================
     SKILLS (boss)
     ========================= */
  public void startBress() {
    if (this.isDowned()) return;
    if (this.isSkillOnCooldown() || this.getAttackState() != 0)
      return;
    LivingEntity t = this.m_5448_();
    // The aim is the target's mid-height, taken once; the breath keeps hitting this fixed point
    // even if the target moves.
    this.bressTargetPos = (t != null) ? t.m_20182_().m_82520_(0.0D, t.m_20206_() * 0.5D, 0.0D) : null;
    this.rideBreathActive = false;
    this.startAttack(1, 80);
    this.skillCooldownTicks = 80;
  }

  /**
   * Same guards as startBress: not downed, skill off cooldown, and no attack running.
   */
  public void startBatabata() {
    if (this.isDowned()) return;
    if (this.isSkillOnCooldown() || this.getAttackState() != 0)
      return;
    this.startAttack(2, 60);
    this.skillCooldownTicks = 70;
  }

  public void startFase2() {
    if (this.isDowned()) return;
    // Only callable once phase2 has latched.
    if (!this.phase2)
      return;
    if (this.isSkillOnCooldown() || this.getAttackState() != 0)
      return;
    this.startAttack(3, 120);
    this.skillCooldownTicks = 140;
  }

  /**
   * Order matters: the bell plays, then state, counter and duration are set. A non-breath attack
   * clears the aim and ride flag, while a breath keeps what the caller set just before calling,
   * which is why both breath starters write bressTargetPos first.
   */
  private void startAttack(int state, int durationTicks) {
    this.playPreAttackBell();
    this.setAttackState(state);
    this.setAttackTicks(0);
    this.attackDurationTicks = durationTicks;

    if (state != 1) {
      this.bressTargetPos = null;
      this.rideBreathActive = false;
    }
  }

  /* =========================
   * Hooks / helpers
   * ========================= */
  protected ParticleOptions getBreathParticleOptions() {
    // Overridable hooks: a subclass can change the breath particles, the rain particles and the
    // item shown on dropped chunks.
    return ParticleTypes.f_175821_;
  }

  protected ParticleOptions getPhase2ParticleOptions() {
    return ParticleTypes.f_175821_;
  }

  protected Item getPhase2DropItem() {
    return Items.f_42201_;
  }

  /**
   * Public entry point so code outside the class hierarchy can apply the same effect.
   */
  public void applyElementalEffectTo(LivingEntity target) {
    this.applyElementalEffect(target);
  }

  /**
   * Friendly pals and players are left untouched. Others get a 40-tick effect at amplifier 2, and
   * 10 is added to their frozen-tick counter, capped at 300, so 295 becomes 300.
   */
  protected void applyElementalEffect(LivingEntity target) {
    if (isFriendlyPalTarget(target)) {
      return;
    }

    if (isFriendlyPlayerTarget(target)) {
      return;
    }

    // Chill
    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
    target.m_146917_(Math.min(target.m_146888_() + 10, 300));
  }

  /* =========================
     RIDING: SÓ O DONO
     ========================= */
  @Override
  public InteractionResult m_6071_(Player player, InteractionHand hand) {
    // The client answers SUCCESS at once, and the server below makes the real decision.
    if (this.m_9236_().f_46443_)
      return InteractionResult.SUCCESS;
    // Non-owners are blocked only when an owner UUID is recorded.
    if (!this.isCaptured())
      return InteractionResult.PASS;

    // bloqueia tentativas de mount de não-donos
    if (player instanceof ServerPlayer sp && (this.getOwnerUUID().isPresent() && !this.getOwnerUUID().get().equals(sp.m_20148_())))
      return InteractionResult.PASS;

    // Sneaking with an empty hand toggles follow and wait instead of mounting.
    if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
      if (player instanceof ServerPlayer sp) {
        this.serverHandleToggleFollow(sp);
      }
      return InteractionResult.CONSUME;
    }

    // A single rider only: an occupied boss passes the interaction on.
    if (!this.m_20197_().isEmpty())
      return InteractionResult.PASS;

    // Mounting is forced, so the normal mount checks do not stop the owner.
    player.m_7998_(this, true);
    return InteractionResult.CONSUME;
  }

  /**
   * Unlike m_6071_, this also rejects a boss with no recorded owner, and it does nothing while
   * ridden.
   */
  public void serverHandleToggleFollow(ServerPlayer sp) {
    if (!this.isCaptured())
      return;
    if (this.getOwnerUUID().isEmpty() || !this.getOwnerUUID().get().equals(sp.m_20148_()))
      return;

    if (this.m_6688_() != null)
      return;

    if (this.isFollowMode()) {
      // FOLLOW -> WAIT: congela onde ele está
      this.setFollowMode(false);
      // Switching to wait records the stand position and turns AI off at once, without waiting for
      // the next tick.
      this.standPos = this.m_20183_();

      this.m_21557_(true);
      sp.m_5661_(Component.m_237115_("message.apocalypse_night.mode.wait").m_130940_(ChatFormatting.YELLOW), true);
    } else {
      // WAIT -> FOLLOW
      this.setFollowMode(true);
      // Leaving wait drops the stand position, so the next wait records a fresh one.
      this.standPos = null;

      this.m_21557_(false);
      sp.m_5661_(Component.m_237115_("message.apocalypse_night.mode.follow").m_130940_(ChatFormatting.GREEN), true);
    }
  }

  // só o dono (player) pode montar
  protected boolean m_7310_(Entity passenger) {
    // Only players and only a captured boss. With an owner recorded, only the owner's server
    // player passes; otherwise, including the client-side check where the passenger is not a
    // ServerPlayer, the seat just has to be empty.
    if (!(passenger instanceof Player))
      return false;
    if (!this.isCaptured())
      return false;

    if (this.getOwnerUUID().isPresent() && passenger instanceof ServerPlayer sp)
      return this.getOwnerUUID().get().equals(sp.m_20148_());
    return this.m_20197_().isEmpty();
  }

  // posiciona o passageiro em cima do boss
  @Override
  public void m_19956_(Entity passenger, MoveFunction move) {
    // After the superclass places the rider, the position is overwritten with the boss origin plus
    // 2.6 blocks, so the rider sits on top of the large model.
    super.m_19956_(passenger, move);
    Vec3 pos = this.m_20182_();
    passenger.m_6034_(pos.f_82479_, pos.f_82480_ + RIDER_Y_OFFSET, pos.f_82481_);
  }

  // ajuda vanilla colocar em cima do cara
  public double m_6048_() {
    return RIDER_Y_OFFSET;
  }

  @Override
  public LivingEntity m_6688_() {
    Entity p = this.m_146895_();
    return (p instanceof LivingEntity le) ? le : null;
  }

  /* =========================
     RIDDEN MOVEMENT
     ========================= */
  @Override
  public void m_7023_(Vec3 travelVector) {
    // A waiting boss gets zero motion and skips movement entirely, so it cannot drift.
    if (this.isWaiting()) {
      this.m_20334_(0.0D, 0.0D, 0.0D);
      return;
    }

    LivingEntity rider = this.m_6688_();
    if (rider != null) {
      // copia a rotação do rider (pitch pela metade)
      this.m_146922_(rider.m_146908_());
      this.f_19859_ = this.m_146908_();
      this.m_146926_(rider.m_146909_() * 0.5f);
      this.m_19915_(this.m_146908_(), this.m_146909_());

      float forward = rider.f_20902_;
      float strafe = rider.f_20900_;

      // sobe / desce / nenhum = paira
      boolean up = this.rideInputUp;
      boolean down = this.rideInputDown;

      // Recomputed here rather than read from the tick, because clientSetRideInput can set the
      // flags on the client, where the server block of m_8119_ does not run.
      float vertical = (up ? 1.0f : 0.0f) - (down ? 1.0f : 0.0f);

      // montado não desce abaixo do chão
      if (this.m_20096_() && vertical < 0.0f) {
        vertical = 0.0f;
      }

      boolean ridingFly = (vertical != 0.0f) || !this.m_20096_();
      this.setFlying(ridingFly);

      // base speed: se voar usa flying speed, se não voar usa move speed
      float baseSpeed = getRideBaseSpeed(ridingFly);

      // Ridden movement uses 40% of the attribute speed, for example 0.8 * 0.4 = 0.32 in flight.
      float speed = baseSpeed * 0.4f;

      this.m_7910_(speed);
      this.m_20242_(ridingFly);

      // vertical direto na montaria
      Vec3 motion = this.m_20184_();
      this.m_20334_(motion.f_82479_, vertical * RIDE_VERTICAL_SPEED, motion.f_82481_);

      // move com os inputs do rider (frente/lado)
      this.m_19920_(speed, new Vec3(strafe, 0.0D, forward));
      // Vertical speed is set first, then rider forward and strafe input is added, and the
      // combined motion is applied once.
      this.m_6478_(MoverType.SELF, this.m_20184_());

      // After a horizontal collision, horizontal motion is dropped and vertical motion halved;
      // otherwise all motion is damped to 90% each tick.
      if (this.f_19862_) {
        Vec3 dm = this.m_20184_();
        this.m_20334_(0.0D, dm.f_82480_ * 0.5D, 0.0D);
      } else {
        this.m_20256_(this.m_20184_().m_82490_(0.9D));
      }
    } else {
      super.m_7023_(travelVector);
    }
  }

  /**
   * Flight falls back from flying speed to move speed and then to 0.1; ground movement falls back
   * from move speed to 0.1.
   */
  private float getRideBaseSpeed(boolean ridingFly) {
    if (ridingFly) {
      AttributeInstance fly = this.m_21051_(Attributes.f_22280_); // flying speed
      if (fly != null)
        return (float) fly.m_22135_();
      AttributeInstance move = this.m_21051_(Attributes.f_22279_); // move speed
      if (move != null)
        return (float) move.m_22135_();
      return 0.1f;
    } else {
      AttributeInstance move = this.m_21051_(Attributes.f_22279_);
      return (move != null) ? (float) move.m_22135_() : 0.1f;
    }
  }

  /** Não pode ser empurrado quando em modo WAIT (sentado). */
  public boolean m_6094_() {
    // A waiting boss cannot be pushed, matching the locked position kept in m_8119_.
    return !this.isWaiting();
  }

  /** Trava empurrão/colisão quando em WAIT (sentado). */
  @Override
  protected void m_7324_(Entity entity) {
    if (this.isWaiting())
      return;
    super.m_7324_(entity);
  }

  /** Bloqueia aplicação de knockback quando em WAIT (sentado). */
  @Override
  public void m_5997_(double x, double y, double z) {
    if (this.isWaiting())
      return;
    super.m_5997_(x, y, z);
  }

  /** Evita “dismount instantâneo” quando montado. */
  @Override
  public void m_20351_(Entity passenger) {
    // A living player whose vehicle link still points here can only leave when
    // allowRideDismountTicks was opened by serverHandleRideDismount; the window closes after one use.
    if (passenger instanceof Player) {
      if (this.allowRideDismountTicks > 0) {
        super.m_20351_(passenger);
        this.allowRideDismountTicks = 0;
        return;
      }

      // Se ainda está vivo e o player ainda aponta para o boss, bloqueia a remoção.
      // Se o vínculo do player já foi desfeito (ou o boss morreu), remove pra não “grudar” o player.
      if (this.m_6084_() && passenger.m_20202_() == this) {
        return;
      }
    }

    // Non-player passengers, and players no longer linked to this boss or on a dead boss, are
    // always removed.
    super.m_20351_(passenger);
  }

  /* =========================
     NETWORK: ride controls (server)
     ========================= */
  /** SNOWY_BOSS_02 = sopro até onde olha. */
  public void serverHandleRideBreath(ServerPlayer rider) {
    // Ignored unless the caller is the current rider, the 20-tick ride cooldown has passed and no
    // attack is running.
    if (this.m_9236_().f_46443_)
      return;
    if (this.m_6688_() != rider)
      return;

    if (!this.canUseRideAttack()) {
      return;
    }

    if (this.getAttackState() != 0) {
      return;
    }

    // The cooldown starts before the attack. Since the attack itself lasts 40 ticks, the next
    // breath is in practice gated by the busy state; when it ends, the reset in
    // handleAttackTickServer raises the boss skill cooldown to at least 100.
    this.startRideAttackCooldown();

    Vec3 look = rider.m_20154_().m_82541_();
    // alvo: 40 blocos à frente dos olhos do rider
    Vec3 target = rider.m_146892_().m_82549_(look.m_82490_(40.0));
    this.bressTargetPos = target;
    this.rideBreathActive = true;

    this.startAttack(1, 40);
  }

  /** Setar os inputs de subir/descer no servidor. */
  public void serverHandleRideInput(ServerPlayer rider, boolean up, boolean down) {
    if (this.m_9236_().f_46443_)
      return;
    if (this.m_6688_() != rider)
      return;

    this.rideInputUp = up;
    this.rideInputDown = down;
    // Each packet keeps the inputs alive for two more server ticks; see the timeout in m_8119_.
    this.rideInputTimeout = 2;
  }

  /** Inputs via client (usado no controller). */
  public void clientSetRideInput(boolean up, boolean down) {
    // Client-only, and nothing on the client counts down a timeout, so these flags hold until
    // changed or until the rider is gone.
    if (!this.m_9236_().f_46443_)
      return;
    this.rideInputUp = up;
    this.rideInputDown = down;
  }

  /** Desmonta a pedido do rider. */
  public void serverHandleRideDismount(ServerPlayer rider) {
    if (this.m_9236_().f_46443_)
      return;
    if (this.m_6688_() != rider)
      return;

    // Opens the window that m_20351_ checks; the stop-riding call below reaches it within the same
    // tick.
    this.allowRideDismountTicks = 10;

    // Ao desmontar, volta pro modo follow
    this.setFollowMode(true);
    this.m_21557_(false);

    // This triggers passenger removal, which succeeds because the window is open, then closes the
    // window.
    rider.m_8127_();
  }

  /* =========================
     GECKOLIB (filenames boss)
     ========================= */
  private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

  private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
  private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("walk");
  private static final RawAnimation ANIM_FLY = RawAnimation.begin().thenLoop("fly");
  private static final RawAnimation ANIM_BRESS = RawAnimation.begin().thenPlay("bress");
  private static final RawAnimation ANIM_BATABATA = RawAnimation.begin().thenPlay("batabata");
  private static final RawAnimation ANIM_FASE2 = RawAnimation.begin().thenPlay("batabata"); // usa batabata na fase2

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    // Priority: any attack animation, then flight, then walking when horizontal speed squared
    // exceeds 0.01, meaning above 0.1 blocks per tick, and otherwise idle.
    controllers.add(new AnimationController<SnowyBoss02Entity>(this, "main", 0, state -> {
      int atk = this.getAttackState();
      if (atk == 1)
        return state.setAndContinue(ANIM_BRESS);
      if (atk == 2)
        return state.setAndContinue(ANIM_BATABATA);
      if (atk == 3)
        return state.setAndContinue(ANIM_FASE2);

      if (this.isFlying())
        return state.setAndContinue(ANIM_FLY);

      boolean moving = this.m_20184_().m_165925_() > 0.01D;
      if (moving)
        return state.setAndContinue(ANIM_WALK);

      return state.setAndContinue(ANIM_IDLE);
    }));
  }

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return cache;
  }

  /* =========================
     ATTACK EFFECTS
     ========================= */
  private void doIceBreathTick() {
    // Server only, because damage and particle broadcasts come from the server.
    if (!(this.m_9236_() instanceof ServerLevel server))
      return;

    int t = this.getAttackTicks();
    int duration = this.attackDurationTicks;

    int startTick = 10;
    // The end is never before the start, so a short duration gives an empty window. For example,
    // 20 ticks gives max(10, 6) = 10, and no breath tick runs.
    int endTick = Math.max(startTick, duration - 14);

    if (t < startTick)
      return;
    if (t >= endTick)
      return;

    Vec3 look = this.m_20154_();
    // The mouth is one block ahead along the look vector and 70% of the height up, which is 2.24
    // blocks for the 3.2-high box.
    Vec3 mouth = this.m_20182_().m_82549_(look.m_82490_(1.0D)).m_82520_(0.0D, this.m_20206_() * 0.7D, 0.0D);

    Vec3 target = this.bressTargetPos;
    if (target == null) {
      target = mouth.m_82549_(look.m_82490_(7.0D));
    }

    Vec3 dir = target.m_82546_(mouth);
    double dist = dir.m_82553_();
    if (dist < 0.01D)
      return;

    Vec3 norm = dir.m_82541_();
    // speed * 10 equals dist, so the hit segment below runs exactly from the mouth to the target.
    double speed = dist / 10.0D; // o segmento de acerto vai da boca até o alvo

    // partículas
    ParticleOptions breathParticle = getBreathParticleOptions();
    double stepMult = this.rideBreathActive ? RIDE_BREATH_STEP_MULT : 1.0D;
    // Samples are taken every half block, or denser for a ridden breath, with at least 6. A
    // 40-block ridden breath gives 40 * 2 * 1.5 = 120 steps, and the 7-block default gives 14.
    int steps = Math.max(6, (int) (dist * 2.0D * stepMult));
    for (int i = 0; i <= steps; i++) {
      double s = (double) i / (double) steps;
      Vec3 p = mouth.m_82549_(dir.m_82490_(s));
      server.m_8767_(breathParticle, p.f_82479_, p.f_82480_, p.f_82481_,
          this.rideBreathActive ? RIDE_BREATH_PARTICLES : BASE_BREATH_PARTICLES, 0.02D, 0.02D, 0.02D, 0.01D);
    }

    // hit check a cada 6 ticks
    if (t % 6 == 0) {
      double radius = BASE_BREATH_RADIUS * (this.rideBreathActive ? RIDE_BREATH_RADIUS_MULT : 1.0D);

      Vec3 end = mouth.m_82549_(norm.m_82490_(speed * 10.0D));
      // The box bounds the segment padded by the radius as a coarse filter; distanceToSegment then
      // does the exact check.
      AABB box = new AABB(
          Math.min(mouth.f_82479_, end.f_82479_) - radius,
          Math.min(mouth.f_82480_, end.f_82480_) - radius,
          Math.min(mouth.f_82481_, end.f_82481_) - radius,
          Math.max(mouth.f_82479_, end.f_82479_) + radius,
          Math.max(mouth.f_82480_, end.f_82480_) + radius,
          Math.max(mouth.f_82481_, end.f_82481_) + radius);

      for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, box, e -> e != this && e.m_6084_())) {
        Vec3 ep = e.m_20182_().m_82520_(0.0D, e.m_20206_() * 0.5D, 0.0D);
        // Entities are measured from their mid-height, so tall and short targets are hit at the
        // same breath thickness.
        double hitDist = distanceToSegment(ep, mouth, end);
        if (hitDist > radius)
          continue;

        // ignora PALs amigos
        if (isFriendlyPalTarget(e)) continue;

        if (isFriendlyPlayerTarget(e)) continue;

        // The base damage of 8 passes through scaleSpecialDamage before being applied as a mob
        // attack from this boss.
        e.m_6469_(this.m_269291_().m_269333_(this), scaleSpecialDamage(8.0F));
        applyElementalEffect(e);
      }
    }

    // som de sopro
    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12479_, SoundSource.HOSTILE, 0.5F, 0.7F);
  }

  /**
   * Distance from p to the segment from a to b, by clamped projection. Example: a=(0,0,0),
   * b=(10,0,0), p=(12,3,0) gives t=1.2, clamped to 1, so the distance is to (10,0,0), sqrt(13),
   * about 3.61. A near-zero segment falls back to distance to a.
   */
  private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
    Vec3 ab = b.m_82546_(a);
    double abLen2 = ab.m_82556_();
    if (abLen2 <= 1e-6)
      return p.m_82554_(a);
    double t = p.m_82546_(a).m_82526_(ab) / abLen2;
    t = Mth.m_14008_(t, 0.0D, 1.0D);
    Vec3 proj = a.m_82549_(ab.m_82490_(t));
    return p.m_82554_(proj);
  }

  private void doBatabataTick() {
    if (!(this.m_9236_() instanceof ServerLevel server))
      return;

    // The ring sits at 55% of the boss height.
    Vec3 center = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.55D, 0.0D);

    double ringRadius = BATABATA_RADIUS;
    double ringThickness = BATABATA_THICKNESS;

    // max(48, 7.2 * 4 = 28.8) gives 48 points, times 10 particles each, for 480 particles per
    // pulse.
    int points = (int) Math.max(48, ringRadius * 4.0D);
    // grossura = quantidade de partículas ao longo do raio + leve jitter
    int perPoint = (int) Math.max(1, Math.round(ringThickness));
    for (int i = 0; i < points; i++) {
      double ang = (Math.PI * 2.0D) * ((double) i / (double) points);
      double baseX = center.f_82479_ + Math.cos(ang) * ringRadius;
      double baseZ = center.f_82481_ + Math.sin(ang) * ringRadius;
      for (int p = 0; p < perPoint; p++) {
        double jitter = (this.f_19796_.m_188500_() - 0.5D) * ringThickness * 0.4D;
        double x = baseX + Math.cos(ang) * jitter;
        double z = baseZ + Math.sin(ang) * jitter;
        server.m_8767_(ParticleTypes.f_175821_, x, center.f_82480_, z, 1, 0.02D, 0.02D, 0.02D,
            0.01D);
      }
    }

    // The box reaches 2 blocks above and below the ring height; within it, the horizontal test
    // below hits the whole disc inside the radius, not just the ring edge.
    AABB area = new AABB(
        center.f_82479_ - ringRadius, center.f_82480_ - 2.0D, center.f_82481_ - ringRadius,
        center.f_82479_ + ringRadius, center.f_82480_ + 2.0D, center.f_82481_ + ringRadius);

    for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, area, e -> e != this && e.m_6084_())) {
      Vec3 ep = e.m_20182_().m_82520_(0.0D, e.m_20206_() * 0.5D, 0.0D);
      double d = ep.m_82546_(center).m_165924_(); // horizontal
      if (d > ringRadius)
        continue;

      // não acerta PALs nem players amigos
      if (isFriendlyPalTarget(e)) continue;

      if (isFriendlyPlayerTarget(e)) continue;

      e.m_6469_(this.m_269291_().m_269333_(this), scaleSpecialDamage(2.5F));
      applyElementalEffect(e);

      Vec3 dir = ep.m_82546_(center);
      // An entity exactly at the center keeps its near-zero vector, so it gets almost no
      // horizontal push.
      if (dir.m_82556_() > 1.0E-4D)
        dir = dir.m_82541_();
      // The push is outward at 0.975 horizontal strength with a fixed 0.24375 lift.
      e.m_5997_(dir.f_82479_ * 0.975D, 0.24375D, dir.f_82481_ * 0.975D);
    }

    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 0.9F, 0.7F);
  }

  private void doPhase2IceRainTick() {
    if (!(this.m_9236_() instanceof ServerLevel server))
      return;

    double radius = BATABATA_RADIUS;
    int dropsPerTick = 3;

    // Rain centers on the current target, or on the boss itself when there is none.
    Vec3 center = (this.m_5448_() != null) ? this.m_5448_().m_20182_() : this.m_20182_();

    for (int i = 0; i < dropsPerTick; i++) {
      double ang = this.f_19796_.m_188500_() * Math.PI * 2.0D;
      // The square root of a uniform random number spreads drops evenly over the disc area instead
      // of bunching them at the center.
      double r = Math.sqrt(this.f_19796_.m_188500_()) * radius;

      double x = center.f_82479_ + Math.cos(ang) * r;
      double z = center.f_82481_ + Math.sin(ang) * r;
      // Spawn height is 14 to 20 blocks above the center.
      double y = center.f_82480_ + 14.0D + this.f_19796_.m_188500_() * 6.0D;

      IceChunkEntity chunk = new IceChunkEntity(ModEntities.ICE_CHUNK.get(), this.m_9236_(), this)
          .setDamage(scaleSpecialDamage(10.0F))
          .setSplashRadius(1.0F)
          .setFreezeAddTicks(80)
          .setMaxLife(120)
          .setParticleOptions(getPhase2ParticleOptions())
          .setDisplayItem(getPhase2DropItem());

      chunk.m_6034_(x, y, z);

      double vx = (this.f_19796_.m_188500_() - 0.5D) * 0.15D;
      double vz = (this.f_19796_.m_188500_() - 0.5D) * 0.15D;
      // Chunks fall at 1.1 per tick with a random horizontal drift of at most ±0.075.
      chunk.m_20334_(vx, -1.1D, vz);

      this.m_9236_().m_7967_(chunk);
    }
  }


  /* =========================
     NBT
     ========================= */
  @Override
  public void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128379_("Flying", this.isFlying());
    tag.m_128405_("AtkState", this.getAttackState());
    tag.m_128405_("AtkTicks", this.getAttackTicks());
    tag.m_128405_("SkillCd", this.skillCooldownTicks);
    tag.m_128405_("FlyCd", this.flyingSwitchCooldown);
    tag.m_128379_("Phase2", this.phase2);
    tag.m_128405_("AtkDur", this.attackDurationTicks);

    tag.m_128379_("FollowMode", this.isFollowMode());
    // The stand position is written only when set; on load, a missing StandX means no stand
    // position.
    if (this.standPos != null) {
      tag.m_128405_("StandX", this.standPos.m_123341_());
      tag.m_128405_("StandY", this.standPos.m_123342_());
      tag.m_128405_("StandZ", this.standPos.m_123343_());
    }
  }

  @Override
  public void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    this.setFlying(tag.m_128471_("Flying"));
    this.setAttackState(tag.m_128451_("AtkState"));
    this.setAttackTicks(tag.m_128451_("AtkTicks"));
    this.skillCooldownTicks = tag.m_128451_("SkillCd");
    this.flyingSwitchCooldown = tag.m_128451_("FlyCd");
    this.phase2 = tag.m_128471_("Phase2");
    this.attackDurationTicks = tag.m_128451_("AtkDur");

    // When the key is absent, the boss defaults to following.
    this.setFollowMode(tag.m_128441_("FollowMode") ? tag.m_128471_("FollowMode") : true);

    if (tag.m_128441_("StandX")) {
      // Presence of StandX alone decides; StandY and StandZ are read from the same tag as written
      // above.
      this.standPos = new BlockPos(tag.m_128451_("StandX"), tag.m_128451_("StandY"), tag.m_128451_("StandZ"));
    } else {
      this.standPos = null;
    }
  }

  @Override
  public boolean m_142535_(float distance, float multiplier, DamageSource source) {
    // Always reports no fall damage, so landing after flight never hurts the boss.
    return false;
  }

  /**
   * Drives combat while a valid target exists. It holds MOVE and LOOK, chooses between flying and
   * walking, steers to a height that depends on distance, and starts a random skill in range.
   */
  private static class SnowyBoss02SkillGoal extends Goal {
    private final SnowyBoss02Entity mob;

    public SnowyBoss02SkillGoal(SnowyBoss02Entity mob) {
      this.mob = mob;
      this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
      if (this.mob.isDowned()) return false;

      // A waiting boss with no rider never starts this goal.
      if (this.mob.isCaptured() && !this.mob.isFollowMode() && this.mob.m_6688_() == null)
        return false;

      LivingEntity t = this.mob.m_5448_();
      if (t == null) return false;

      // NÃO atacar PAL amigo
      if (mob.isFriendlyPalTarget(t)) return false;

      if (mob.isFriendlyPlayerTarget(t)) return false;

      // não ataca players quando capturado
      if (this.mob.isCaptured() && (t instanceof Player || (t instanceof PalBaseEntity p && p.isCaptured())))
        return false;

      return t.m_6084_();
    }

    @Override
    public void m_8037_() {
      if (this.mob.isDowned()) {
        this.mob.m_21573_().m_26573_();
        return;
      }
      if (this.mob.isCaptured() && !this.mob.isFollowMode() && this.mob.m_6688_() == null) {
        this.mob.m_21573_().m_26573_();
        return;
      }

      LivingEntity t = this.mob.m_5448_();
      if (t == null) return;

      // A target that became invalid, such as a friendly pal or player or one excluded while
      // captured, is dropped instead of chased.
      if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t) || (this.mob.isCaptured() && (t instanceof Player || (t instanceof PalBaseEntity p2 && p2.isCaptured())))) {
        this.mob.m_6710_(null);
        return;
      }

      this.mob.m_21563_().m_24960_(t, 30.0F, 30.0F);

      // During an attack, navigation stops so the boss holds its place while the effect plays.
      if (this.mob.getAttackState() != 0) {
        this.mob.m_21573_().m_26573_();
        return;
      }

      double dist = this.mob.m_20270_(t);

      if (this.mob.isCaptured() && !this.mob.isFollowMode()) {
        // em modo parado, não persegue
        this.mob.m_21573_().m_26573_();
        if (dist > 10.0) return;
      }

      if (this.mob.flyingSwitchCooldown <= 0) {
        // Flies when the target is more than 10 blocks away or more than 2 blocks higher, and
        // keeps that choice for 40 ticks.
        boolean shouldFly = dist > 10.0 || t.m_20186_() > this.mob.m_20186_() + 2.0;
        this.mob.setFlying(shouldFly);
        this.mob.flyingSwitchCooldown = 40;
      }

      double speed = this.mob.isFlying() ? 1.25D : 1.05D;

      // MOVIMENTO CONTROLADO POR ALTURA
      double groundY = this.mob.m_9236_().m_6924_(
          Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
          Mth.m_14107_(t.m_20185_()),
          Mth.m_14107_(t.m_20189_()));

      // Example: with the target at Y 70 and ground Y 64 under it, the end value is 66. At
      // distance 15, approach is 0.5 and desiredY is 68; at 30 or more it is 70, and at 0 it is
      // 66.
      double approach = Mth.m_14008_((30.0 - dist) / 30.0, 0.0, 1.0); // 1 perto, 0 longe

      // altura-alvo = interpolação entre o Y do alvo e chão + 2
      double desiredY = Mth.m_14139_(
          approach,
          t.m_20186_(),
          groundY + 2.0);

      this.mob.m_21573_().m_26519_(t.m_20185_(), desiredY, t.m_20189_(), speed);

      // Skills only start within 10 blocks; farther away, the goal only moves.
      if (dist > 10.0)
        return;

      // respeita o cooldown de skill
      if (this.mob.isSkillOnCooldown())
        return;

      // Before phase 2 the roll is 0 or 1 (breath or ring); afterwards, 2 adds the ice rain.
      int roll = this.mob.phase2
          ? this.mob.f_19796_.m_188503_(3)
          : this.mob.f_19796_.m_188503_(2);

      if (roll == 0) {
        this.mob.startBress();
        this.mob.skillCooldownTicks = 80;
      } else if (roll == 1) {
        this.mob.startBatabata();
        this.mob.skillCooldownTicks = 70;
      } else {
        this.mob.startFase2();
        this.mob.skillCooldownTicks = 140;
      }
    }
  }

  /**
   * Disabled while captured, since the auto-defense in m_8119_ then chooses targets, and it
   * ignores friendly attackers.
   */
  private static class SnowyBoss02HurtByTargetGoal extends HurtByTargetGoal {
    private final SnowyBoss02Entity mob;

    public SnowyBoss02HurtByTargetGoal(SnowyBoss02Entity mob) {
      super(mob);
      this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
      if (mob.isCaptured()) {
        return false;
      }

      LivingEntity t = mob.m_21188_();
      if (t != null && (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)))
        return false;

      return super.m_8036_();
    }
  }

  private static class SnowyBoss02FollowOwnerGoal extends PalFollowOwnerGoal {
    private final SnowyBoss02Entity mob;

    public SnowyBoss02FollowOwnerGoal(SnowyBoss02Entity mob, double speed, float startDist, float stopDist) {
      super(mob, speed, startDist, stopDist);
      this.mob = mob;
    }

    /**
     * Checked in both the start and continue tests, so switching to wait stops following on the
     * next goal update.
     */
    @Override
    public boolean m_8036_() {
      // só segue quando capturado + follow ligado
      if (!this.mob.isCaptured() || !this.mob.isFollowMode())
        return false;
      return super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
      if (!this.mob.isCaptured() || !this.mob.isFollowMode())
        return false;
      return super.m_8045_();
    }
  }

  /**
   * Random wandering only for a wild boss; a captured one never strolls.
   */
  private static class SnowyBoss02StrollGoal extends RandomStrollGoal {
    private final SnowyBoss02Entity mob;

    public SnowyBoss02StrollGoal(SnowyBoss02Entity mob, double speed) {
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
}
