/*
 * Boss behaviour built on the parent boss: it raises base health by half, makes the hitbox five
 * blocks taller, and swaps in a goal set in which a wild boss strolls and retaliates while a
 * captured one follows and fights for its owner. On the server, each update decides whether a
 * captured boss freezes in place or resumes its AI, and drops targets that are neither its own
 * attacker nor tied to its owner. The skill goal picks an attack state and a duration. The attack
 * tick then spawns sword or shield minions once at the start and sets a cooldown of at least 200
 * ticks when the attack ends.
 */
package user.apocalypsenight.entity.boss;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.entity.forestnite.ForestniteWeaponEntity;
import user.apocalypsenight.registry.ModEntities;

public abstract class Boss07BaseEntity extends Boss01BaseEntity {
	/**
	 * Extra height in blocks, added both to the hitbox height and to the value returned by the
	 * m_20188_ override.
	 */
	private static final float HITBOX_HEIGHT_ADD = 5.0F;

	protected Boss07BaseEntity(EntityType<? extends BossMatouBaseEntity> type, Level level) {
		super(type, level);
	}

	@Override
	protected double bossBaseMaxHealth() {
		// A parent base of 200, for example, becomes 300.
		return super.bossBaseMaxHealth() * 1.5D;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Targeting logic runs on the server only, and downed bosses skip it entirely.
		if (m_9236_().f_46443_)
			return;
		if (isDowned())
			return;
		// 捕捉後未進入跟隨模式且無人騎乘時：停止移動、清除目標並關閉 AI，原地待命。
		if (isCaptured() && !isFollowMode() && (m_6688_() == null)) {
			m_21573_().m_26573_();
			m_20334_(0.0, 0.0, 0.0);
			m_6710_(null);
			// AI stays off until a rider appears or follow mode is switched on, which the check
			// below detects and re-enables.
			m_21557_(true);
			return;
		}
		// AI 已關閉但有人騎乘或已進入跟隨模式時：重新開啟 AI。
		if (m_21525_() && ((m_6688_() != null) || isFollowMode())) {
			m_21557_(false);
		}
		// 若無目標：只在「目標追逐距離」內才反擊最後攻擊自己的生物。
		if (m_5448_() == null) {
			LivingEntity attacker = m_21188_();
			if ((attacker != null) && attacker.m_6084_() && !isFriendlyPalTarget(attacker) && !isFriendlyPlayerTarget(attacker)) {
				// A captured boss never strikes back at players or at other captured pals, so hits
				// from the owner's side cannot start a fight.
				if (isCaptured() && ((attacker instanceof Player) || ((attacker instanceof PalBaseEntity p) && p.isCaptured()))) {
					return;
				} else {
					// Uses the follow-range attribute, which refreshAllStats sets to 96, and
					// compares squared distances: an attacker 90 blocks away (8100) becomes the
					// target, and one 100 blocks away (10000) is ignored.
					double range = m_21133_(Attributes.f_22277_);
					if (m_20280_(attacker) <= (range * range)) {
						m_6710_(attacker);
					}
				}
			}
		}
		// 若目標不是「攻擊我/我主人的目標」：清空，回到原地不亂衝。
		else if (!isTargetAggressorOrOwnerTarget()) {
			m_6710_(null);
		}
	}

	@Override
	public void refreshAllStats() {
		super.refreshAllStats();
		// Applied after the parent refresh so this 96-block range wins; the retaliation check in
		// the update reads it.
		setAttrBase(Attributes.f_22277_, 96.0D);
	}

	/**
	 * True only when the live target is the boss's last attacker, or, if the boss is captured and
	 * an owner player is found, the owner's last attacker or the mob the owner last hurt; any
	 * other target is cleared by the update.
	 */
	private boolean isTargetAggressorOrOwnerTarget() {
		LivingEntity t = m_5448_();
		if ((t == null) || !t.m_6084_())
			return false;
		LivingEntity attacker = m_21188_();
		if (t == attacker)
			return true;
		if (isCaptured()) {
			Player owner = getOwnerPlayerServerPublic();
			if (owner != null) {
				if (t == owner.m_21188_())
					return true;
				if (t == owner.m_21214_())
					return true;
			}
		}
		return false;
	}

	@Override
	public InteractionResult m_6071_(Player player, InteractionHand hand) {
		if (m_9236_().f_46443_)
			return InteractionResult.SUCCESS;
		if (!isCaptured())
			return InteractionResult.PASS;
		if (player instanceof ServerPlayer sp) {
			// Non-owners get PASS, while a captured boss with no owner UUID accepts anyone.
			if (getOwnerUUID().isPresent() && !getOwnerUUID().get().equals(sp.m_20148_()))
				return InteractionResult.PASS;
		}
		// Sneaking with an empty hand toggles follow mode, and CONSUME is returned even when the
		// player is not a ServerPlayer so the click goes no further.
		if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
			if (player instanceof ServerPlayer sp) {
				serverHandleToggleFollow(sp);
			}
			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	@Override
	protected void m_8099_() {
		// Lower numbers win: the skill goal (1) outranks following (2) and strolling (6), and
		// because it claims MOVE and LOOK it blocks them while it runs.
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new Boss07SkillGoal(this));
		this.f_21345_.m_25352_(2, new Boss07FollowOwnerGoal(this, 1.15D, 6.0F, 2.0F));
		this.f_21345_.m_25352_(6, new Boss07StrollGoal(this, 1.0D));
		this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
		this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
		// Owner-driven targeting runs only when captured, and plain retaliation only when wild,
		// through the subclasses below.
		this.f_21346_.m_25352_(1, new Boss07OwnerHurtByTargetGoal(this));
		this.f_21346_.m_25352_(2, new Boss07OwnerHurtTargetGoal(this));
		this.f_21346_.m_25352_(3, new Boss07HurtByTargetGoal(this));
	}

	private static class Boss07SkillGoal extends Goal {
		private final Boss07BaseEntity mob;

		public Boss07SkillGoal(Boss07BaseEntity mob) {
			this.mob = mob;
			m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		public boolean m_8036_() {
			LivingEntity t = mob.m_5448_();
			if ((t != null) && (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)))
				return false;
			return (t != null) && t.m_6084_();
		}

		public void m_8037_() {
			LivingEntity t = mob.m_5448_();
			if (t == null)
				return;
			if (mob.isFriendlyPalTarget(t) || mob.isFriendlyPlayerTarget(t)) {
				mob.m_6710_(null);
				return;
			}
			mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
			// While an attack runs the boss stands still, so new skills start only from state 0.
			if (mob.getAttackState() != 0) {
				mob.m_21573_().m_26573_();
				return;
			}
			double dist = mob.m_20270_(t);
			// Beyond 12 blocks it closes in at speed 1.15 instead of attacking.
			if (dist > 12.0D) {
				mob.m_21573_().m_5624_(t, 1.15D);
				return;
			}
			if (mob.isSkillOnCooldown())
				return;
			// Phase 2 adds a third option: roll 0 starts state 1 for 60 ticks, roll 1 starts state
			// 2 for 140 ticks, and roll 2 starts state 3 for 300 ticks.
			int roll = mob.phase2 ? mob.f_19796_.m_188503_(3) : mob.f_19796_.m_188503_(2);
			if (roll == 0)
				mob.startAttackInternal(1, 12 * 5);
			else if (roll == 1)
				mob.startAttackInternal(2, 7 * 20);
			else
				mob.startAttackInternal(3, 15 * 20);
		}
	}

	private static class Boss07FollowOwnerGoal extends PalFollowOwnerGoal {
		private final Boss07BaseEntity mob;

		public Boss07FollowOwnerGoal(Boss07BaseEntity mob, double speed, float startDist, float stopDist) {
			super(mob, speed, startDist, stopDist);
			this.mob = mob;
		}

		public boolean m_8036_() {
			// Checked both on start and on continue, so turning follow mode off stops the goal at
			// once.
			if (!mob.isCaptured() || !mob.isFollowMode())
				return false;
			return super.m_8036_();
		}

		public boolean m_8045_() {
			if (!mob.isCaptured() || !mob.isFollowMode())
				return false;
			return super.m_8045_();
		}
	}

	private static class Boss07StrollGoal extends RandomStrollGoal {
		private final Boss07BaseEntity mob;

		public Boss07StrollGoal(Boss07BaseEntity mob, double speed) {
			super(mob, speed);
			this.mob = mob;
		}

		public boolean m_8036_() {
			// Only wild bosses wander.
			if (mob.isCaptured())
				return false;
			return super.m_8036_();
		}

		public boolean m_8045_() {
			if (mob.isCaptured())
				return false;
			return super.m_8045_();
		}
	}

	private static class Boss07OwnerHurtByTargetGoal extends PalOwnerHurtByTargetGoal {
		private final Boss07BaseEntity mob;

		public Boss07OwnerHurtByTargetGoal(Boss07BaseEntity mob) {
			super(mob);
			this.mob = mob;
		}

		public boolean m_8036_() {
			if (!mob.isCaptured())
				return false;
			return super.m_8036_();
		}
	}

	private static class Boss07OwnerHurtTargetGoal extends PalOwnerHurtTargetGoal {
		private final Boss07BaseEntity mob;

		public Boss07OwnerHurtTargetGoal(Boss07BaseEntity mob) {
			super(mob);
			this.mob = mob;
		}

		public boolean m_8036_() {
			if (!mob.isCaptured())
				return false;
			return super.m_8036_();
		}
	}

	private static class Boss07HurtByTargetGoal extends HurtByTargetGoal {
		private final Boss07BaseEntity mob;

		public Boss07HurtByTargetGoal(Boss07BaseEntity mob) {
			super(mob);
			this.mob = mob;
		}

		public boolean m_8036_() {
			if (mob.isCaptured())
				return false;
			return super.m_8036_();
		}
	}

	/**
	 * The duration is stored before the attack tick first runs, so minions spawned at tick 0
	 * already take their lifetime from it; the cooldown is zeroed here and set again when the
	 * attack ends.
	 */
	private void startAttackInternal(int state, int durationTicks) {
		playPreAttackBell();
		setAttackState(state);
		setAttackTicks(0);
		this.attackDurationTicks = durationTicks;
		this.skillCooldownTicks = 0;
	}

	@Override
	public double m_20188_() {
		// Shifted by the same 5 blocks as the hitbox height so the two stay in step.
		return super.m_20188_() + HITBOX_HEIGHT_ADD;
	}

	@Override
	public EntityDimensions m_6972_(net.minecraft.world.entity.Pose pose) {
		EntityDimensions base = super.m_6972_(pose);
		// Width is kept and only the height grows, so a base 3 blocks tall becomes 8.
		return EntityDimensions.m_20395_(base.f_20377_, base.f_20378_ + HITBOX_HEIGHT_ADD);
	}

	/**
	 * 覆寫 attack tick：攻擊開始時召喚小怪，攻擊結束後進入冷卻。
	 */
	@Override
	protected boolean handleAttackTickServer() {
		// Returns false only in the idle state 0, where a leftover tick count is reset; while
		// downed or attacking it returns true.
		if (isDowned())
			return true;
		int state = getAttackState();
		int t = getAttackTicks();
		if (state == 0) {
			if (t != 0)
				setAttackTicks(0);
			return false;
		}
		if (t == 0) {
			// Tick 0 is the first tick of each attack, so minions spawn once per attack.
			spawnAttackMinions(state);
		}
		setAttackTicks(t + 1);
		// The attack ends on the tick whose incremented count reaches the duration: a 60-tick
		// attack ends when t is 59.
		if ((attackDurationTicks > 0) && (t + 1 >= attackDurationTicks)) {
			setAttackState(0);
			setAttackTicks(0);
			attackDurationTicks = 0;
			rideBreathActive = false;
			skillCooldownTicks = Math.max(skillCooldownTicks, 200);
			return true;
		}
		// 攻擊期間：持續注視目標
		LivingEntity target = m_5448_();
		if ((target != null) && target.m_6084_()) {
			m_21563_().m_24960_(target, 30.0F, 30.0F);
		}
		return true;
	}

	private void spawnAttackMinions(int attackState) {
		if (!(m_9236_() instanceof ServerLevel sl))
			return;
		LivingEntity t = m_5448_();
		if ((t == null) || !t.m_6084_())
			return;
		// The minion count equals the attack state, and unknown states spawn nothing.
		int count = switch (attackState) {
		case 1 -> 1;
		case 2 -> 2;
		case 3 -> 3;
		default -> 0;
		};
		if (count <= 0)
			return;
		// Types whose registry path ends in _08 summon swords and every other type summons
		// shields; all minions share the boss's biome variant and UUID.
		boolean isSword = isBoss08();
		int variant = getBiomeVariant();
		EntityType<? extends ForestniteWeaponEntity> et = isSword ? ModEntities.FORESTNITE_SWORD.get() : ModEntities.FORESTNITE_SHIELD.get();
		for (int i = 0; i < count; i++) {
			ForestniteWeaponEntity e = et.m_20615_(sl);
			if (e == null)
				continue;
			// 稍微散開位置，避免疊在 BOSS 上
			double a = m_217043_().m_188500_() * Math.PI * 2.0D;
			double r = 3.0D;
			double x = m_20185_() + Math.cos(a) * r;
			double y = m_20186_();
			double z = m_20189_() + Math.sin(a) * r;
			e.m_7678_(x, y, z, m_146908_(), 0.0F);
			e.setVariant(variant);
			e.setBossId(m_20148_());
			// 小怪存活時間為攻擊時間再加 60 tick（至少 20 tick）
			e.setLifeTicks(Math.max(20, attackDurationTicks + 60));
			e.m_6710_(m_5448_());
			sl.m_7967_(e);
		}
	}

	private boolean isBoss08() {
		ResourceLocation key = EntityType.m_20613_(m_6095_());
		return (key != null) && key.m_135815_().endsWith("_08");
	}

	/**
	 * Maps the registry path prefix to a variant: forest_ gives 1, jungle_ gives 2, snowy_ gives
	 * 3, and anything else or a missing key gives 0.
	 */
	private int getBiomeVariant() {
		ResourceLocation key = EntityType.m_20613_(m_6095_());
		if (key == null)
			return 0;
		String path = key.m_135815_();
		if (path.startsWith("forest_"))
			return 1;
		if (path.startsWith("jungle_"))
			return 2;
		if (path.startsWith("snowy_"))
			return 3;
		return 0;
	}
}
