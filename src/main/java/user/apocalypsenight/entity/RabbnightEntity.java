/*
 * Defines a pal mob that copies itself when it takes damage, and the copies share a split root
 * UUID that marks them as one family. Damage passed to onDamageAppliedServer calls trySplit, which
 * checks a game-time cooldown and a cap on living family members nearby. It then builds a clone
 * through spawnClone, places it beside the parent, runs spawn setup on it and adds it to the
 * level. The split root is created on first use and saved under SplitRoot. The split root and
 * guild membership stop family and guild members from targeting each other, and a pal of level 30
 * or above that dies gives its owner a timed max-health bonus.
 */
package user.apocalypsenight.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import user.apocalypsenight.ApocalypseNightMod;
import user.apocalypsenight.entity.ai.PalFollowOwnerGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtByTargetGoal;
import user.apocalypsenight.entity.ai.PalOwnerHurtTargetGoal;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.util.AttributeCompat;
import user.apocalypsenight.util.GuildUtil;

public class RabbnightEntity extends PalBaseEntity {
    
    /**
     * Adds no rules of its own and returns whatever Mob.m_217057_ decides for the same arguments.
     */
    public static boolean checkRabbnightSpawn(EntityType<RabbnightEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        return net.minecraft.world.entity.Mob.m_217057_(type, level, reason, pos, random);
    }

    /* cooldown for mount attack */

    private int rideAttackCd = 0;

    /**
     * True once the counter has been counted down to zero or below by the m_8119_ override.
     */
    public boolean canUseRideAttack() {
        return rideAttackCd <= 0;
    }

    public void startRideAttackCooldown() {
        // A value of 20 lasts 20 calls of m_8119_ on the non-client side before canUseRideAttack
        // is true again.
        this.rideAttackCd = 20; // 1s (20 tick)
    }

    public int getRideAttackCd() {
        return rideAttackCd;
    }

    public void onRideAttackServer() {
        // not yet implemented
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The counter only moves where the level's f_46443_ flag is false, so the value lives on
        // that side only.
        if (!this.m_9236_().f_46443_) {
            if (rideAttackCd > 0) rideAttackCd--;
        }
    }

    /* death maxhp, hp buff*/

    private static final ResourceLocation OWNER_MAXHP_BONUS_ID =
            new ResourceLocation("apocalypse_night", "rabbnight_owner_maxhp_bonus");

    /**
     * Key in the owner's persistent data that holds the game time at which the bonus runs out.
     */
    private static final String OWNER_MAXHP_EXPIRE_KEY = "apocalypse_night_rabbnight_maxhp_expire";

    private static final int OWNER_MAXHP_BONUS_AMOUNT = 8; // + 4hearts

    /**
     * 60 * 20 = 1200 ticks, the 60 seconds named in the log line.
     */
    private static final int OWNER_MAXHP_BONUS_TICKS = 60 * 20;

    /* limit of rabbnights per family */
    private static final int MAX_FAMILY_ALIVE = 5;

    /**
     * A split is refused while fewer than 5 game ticks have passed since the last one.
     */
    private static final int SPLIT_COOLDOWN_TICKS = 5;

    /* family tree */

    @Nullable
    private UUID splitRoot;

    /**
     * Two Rabbnights are one family when their split roots match, and getSplitRoot fills in a
     * missing root with the entity's own UUID before comparing.
     */
    private boolean isSameFamily(Entity other) {
        if (other instanceof RabbnightEntity r) {
            return this.getSplitRoot().equals(r.getSplitRoot());
        }
        return false;
    }

    /* pal guild checker */

    private boolean isSameGuild(PalBaseEntity other) {
        return GuildUtil.sameGuild(this, other);
    }


    /* death effect for players */

    @Override
    public void m_6667_(DamageSource source) {
        // This is worked out before the super call, so the level, pal level and owner checks use
        // the pal's state as it was on entry.
        boolean shouldBuffOwner =
                !this.m_9236_().f_46443_
                        && this.getPalLevel() >= 30
                        && this.getOwnerUUID().isPresent();

        UUID ownerId = this.getOwnerUUID().orElse(null);

        super.m_6667_(source);

        // Pals below level 30, pals without an owner and the f_46443_ side all stop here.
        if (!shouldBuffOwner || ownerId == null) return;

        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // The owner is looked up among the server's players by UUID, so an owner who isn't
        // connected or who fails m_6084_ gets nothing.
        ServerPlayer sp = sl.m_7654_().m_6846_().m_11259_(ownerId);
        if (sp == null || !sp.m_6084_()) return;

        applyTempMaxHpBonus(sl, sp);

        // This passes the same 8 points to m_5634_ after the max-health modifier is in place.
        sp.m_5634_(OWNER_MAXHP_BONUS_AMOUNT);

        ApocalypseNightMod.LOGGER.info(
                "[Rabbnight] TEMP MAXHP +{} for 60s to owner={} by death of pal={} clone={}",
                OWNER_MAXHP_BONUS_AMOUNT, ownerId, this.m_20148_(), this.isClone()
        );
    }

    /**
     * Writes the expiry time first and then adds the modifier only if no modifier with this id is
     * there yet. Repeated deaths therefore push the expiry later without stacking the +8. Example:
     * game time 1000 stores 2200.
     */
    private static void applyTempMaxHpBonus(ServerLevel sl, ServerPlayer sp) {
        AttributeInstance inst = sp.m_21051_(Attributes.f_22276_);
        if (inst == null) return;

        long expireAt = sl.m_46467_() + OWNER_MAXHP_BONUS_TICKS;
        sp.getPersistentData().m_128356_(OWNER_MAXHP_EXPIRE_KEY, expireAt);


        AttributeModifier existing = AttributeCompat.getModifier(inst, OWNER_MAXHP_BONUS_ID);
        if (existing == null) {
            AttributeModifier mod = AttributeCompat.modifier(
                    OWNER_MAXHP_BONUS_ID,
                    OWNER_MAXHP_BONUS_AMOUNT,
                    AttributeModifier.Operation.ADDITION
            );
            inst.m_22118_(mod);
        }

        // Health is lowered to the new m_21233_ value if it is above it, and never raised here.
        float newMax = sp.m_21233_();
        if (sp.m_21223_() > newMax) {
            sp.m_21153_(newMax);
        }
    }
    
    /* target protection */

    @Override
    public boolean m_7307_(Entity other) {
        // Whatever the parent class already counts as an ally stays an ally, and family and guild
        // members are added on top.
        if (super.m_7307_(other)) return true;

        if (isSameFamily(other)) return true;

        if (other instanceof PalBaseEntity p && isSameGuild(p)) return true;

        return false;
    }
    
    //to avoid atk between same families.
    @Override
    public boolean m_6779_(LivingEntity target) {
        // Same-family Rabbnights and same-guild pals are rejected before the parent's own check
        // runs.
        if (target instanceof RabbnightEntity r &&
            this.getSplitRoot().equals(r.getSplitRoot())) {
            return false;
        }

        if (target instanceof PalBaseEntity p && isSameGuild(p)) {
            return false;
        }

        return super.m_6779_(target);
    }

    /* split cooldown */

    private long lastSplitGameTime = Long.MIN_VALUE;

    /* constructor */

    public RabbnightEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * These values match the baseMaxHealth, baseAttackDamage, baseArmor and baseMoveSpeed
     * overrides below (8, 2, 1, 0.25), plus 24 for the fifth attribute.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 8.0)
            .m_22268_(Attributes.f_22281_, 2.0)
            .m_22268_(Attributes.f_22284_, 1.0)
            .m_22268_(Attributes.f_22279_, 0.25)
            .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected double baseMaxHealth() { return 8.0D; }

    @Override
    protected double baseAttackDamage() { return 2.0D; }

    @Override
    protected double baseArmor() { return 1.0D; }

    @Override
    protected double baseMoveSpeed() { return 0.25D; }
    
    @Override
    protected void m_8099_() {
        super.m_8099_();
        
        System.out.println("Rabbnight registerGoals called");

        // Lower numbers are higher priority; FloatGoal at 0 outranks every other movement goal.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_());

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));

        this.f_21345_.m_25352_(0, new FloatGoal(this));

        // Pal owner-following and owner-defence goals sit alongside the plain hurt-by-target goals
        // on the same target selector.
        this.f_21345_.m_25352_(2, new PalFollowOwnerGoal(this, 1.0D, 8.0F, 2.5F));
        this.f_21346_.m_25352_(1, new PalOwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new PalOwnerHurtTargetGoal(this));

        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));

    }

    /* splitting conditions */

    private UUID getSplitRoot() {
        // Any Rabbnight with no loaded or assigned root becomes the root of its own family and
        // keeps that value from then on.
        if (splitRoot == null) {
            splitRoot = this.m_20148_();
        }
        return splitRoot;
    }

    @Override
    protected void onDamageAppliedServer(DamageSource source, float appliedAmount, boolean willDowned) {
        // Zero damage, a dead pal, the f_46443_ side and a downed pal never split. Only a live,
        // standing pal that really lost health can split.
        if (appliedAmount <= 0f) return;
        if (!this.m_6084_()) return;
        if (this.m_9236_().f_46443_) return;

        // if downed
        if (this.isDowned()) return;

        trySplit();
    }

    /* ==========================
       save / load
       ========================== */

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        // getSplitRoot is used so that a root is written even if none had been set yet.
        tag.m_128362_("SplitRoot", getSplitRoot());
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        // If there is no SplitRoot entry, splitRoot stays null and is later filled with the
        // entity's own UUID.
        if (tag.m_128403_("SplitRoot")) {
            this.splitRoot = tag.m_128342_("SplitRoot");
        }
    }

    /* main splitting system */
    
    private void trySplit() {
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        long now = sl.m_46467_();

        // This guard keeps the subtraction from running on the sentinel. Example: last=100 and
        // now=103 gives dt=3, which is below 5 and skips; now=105 is allowed.
        if (lastSplitGameTime != Long.MIN_VALUE) {
            long dt = now - lastSplitGameTime;
            if (dt < SPLIT_COOLDOWN_TICKS) {
                ApocalypseNightMod.LOGGER.info("[Rabbnight] cooldown uuid={} now={} last={} dt={}",
                        this.m_20148_(), now, lastSplitGameTime, dt);
                return;
            }
        }

        // family limits
        UUID root = getSplitRoot();
        // Family members are counted in the bounding box grown by 128 on each side, so members
        // farther away don't count toward the cap.
        AABB box = this.m_20191_().m_82400_(128.0);

        // The predicate reads each entity's splitRoot field directly with the same UUID fallback
        // that getSplitRoot uses, but without assigning it. It counts every other living member,
        // not this one.
        int clonesAlive = sl.m_6443_(
                RabbnightEntity.class,
                box,
                e -> e.m_6084_()
                        && e != this
                        && ((e.splitRoot != null ? e.splitRoot : e.m_20148_()).equals(root))
        ).size();

        // Once 5 or more other members are alive in range, the pal stops splitting. This return
        // leaves lastSplitGameTime unchanged.
        if (clonesAlive >= MAX_FAMILY_ALIVE) {
            return;
        }

        ApocalypseNightMod.LOGGER.info("[Rabbnight] root={} clonesAlive={} MAX={}",
                root, clonesAlive, MAX_FAMILY_ALIVE);

        RabbnightEntity clone = spawnClone(sl);
        if (clone == null) return;

        // Each offset has a random sign and a size from 0.6 to 1.0. Example: a false sign bit and
        // a roll of 0.5 give -0.8.
        double dx = (this.f_19796_.m_188499_() ? 1 : -1) * (0.6 + this.f_19796_.m_188500_() * 0.4);
        double dz = (this.f_19796_.m_188499_() ? 1 : -1) * (0.6 + this.f_19796_.m_188500_() * 0.4);

        clone.m_7678_(this.m_20185_() + dx, this.m_20186_(), this.m_20189_() + dz, this.m_146908_(), this.m_146909_());

        // This runs the m_6518_ override below, which zeroes IVs and keeps the splitRoot that
        // spawnClone already set because it only fills in a null one.
        clone.m_6518_(sl, sl.m_6436_(clone.m_20183_()), MobSpawnType.TRIGGERED, null, null);

        boolean added = sl.m_7967_(clone);
        ApocalypseNightMod.LOGGER.info("[Rabbnight] addFreshEntity={} clone={} pos=({}, {}, {})",
                added, clone.m_20148_(), clone.m_20185_(), clone.m_20186_(), clone.m_20189_());

        // The cooldown starts whenever a clone was built, whether or not m_7967_ reported it as
        // added.
        this.lastSplitGameTime = now;
    }

    @Nullable
    private RabbnightEntity spawnClone(ServerLevel sl) {
        // If the type produces nothing or the wrong class, a warning is logged and trySplit stops
        // without starting the cooldown.
        Entity e = ModEntities.RABBNIGHT.get().m_20615_(sl); // same as create()
        if (!(e instanceof RabbnightEntity clone)) {
            ApocalypseNightMod.LOGGER.warn("[Rabbnight] create() failed or wrong type. entity={}", e);
            return null;
        }

        // The clone takes the parent's root, not the parent's own UUID, so every generation stays
        // in the first pal's family.
        clone.splitRoot = this.getSplitRoot();

        clone.setFamilyRootUUID(this.getFamilyRootUUID());

        // Ownerless parents produce ownerless clones, because the owner is only copied when
        // present.
        this.getOwnerUUID().ifPresent(clone::setOwnerUUID);

        clone.setPalLevel(this.getPalLevel());
        clone.setPalStage(this.getPalStage());

        clone.setClone(true);

        //let clones have iv as 0s.
        clone.ivHp = 0;
        clone.ivAtk = 0;
        clone.ivDef = 0;
        clone.ivSpd = 0;



        return clone;
    }

    /* captured(downed) state status */

    @Override
    protected void onCapturedDowned(@Nullable ServerPlayer owner) {
        // Owners of pals at level 30 or above get up to 8 health back, capped at the m_21233_
        // value. Example: with 15 of 20, health becomes 20, not 23.
        if (owner == null) return;
        if (this.getPalLevel() >= 30) {
            owner.m_21153_(Math.min(owner.m_21233_(), owner.m_21223_() + 8.0F));
        }
    }

    /* SPECIAL SPAWN LOGIC */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag spawnTag) {
        SpawnGroupData ret = super.m_6518_(level, diff, reason, data, spawnTag);

        // The IVs are zeroed before refreshAllStats so the stats are built from zero IVs. Health
        // is then set to the refreshed m_21233_ value.
        if (!level.m_5776_()) {
            this.ivHp = 0;
            this.ivAtk = 0;
            this.ivDef = 0;
            this.ivSpd = 0;

            // Clones arrive here with splitRoot already set, so only a newly spawned pal starts
            // its own family.
            if (this.splitRoot == null) this.splitRoot = this.m_20148_();
            this.ensureFamilyRootSelfIfMissing();

            this.refreshAllStats();
            this.m_21153_(this.m_21233_());
        }

        return ret;
    }

    /* Goal Logic */

    public static class OwnerHurtByTargetGoal extends TargetGoal {
        private final RabbnightEntity pal;
        private LivingEntity ownerLastHurtBy;
        private int timestamp;

        public OwnerHurtByTargetGoal(RabbnightEntity pal) {
            super(pal, false);
            this.pal = pal;
        }

        /**
         * Triggers only when the owner's m_21213_ stamp differs from the one stored at the last
         * start. The same hurt event is therefore acted on once, and allies or targets that fail
         * the conditions are skipped.
         */
        @Override
        public boolean m_8036_() {
            if (pal.isDowned()) return false;

            ServerPlayer owner = pal.getOwnerPlayerServer();
            if (owner == null) return false;

            LivingEntity last = owner.m_21188_();
            int ts = owner.m_21213_();

            if (last == null) return false;
            if (ts == timestamp) return false;
            if (pal.m_7307_(last)) return false;
            if (!TargetingConditions.f_26872_.m_26885_(pal, last)) return false;

            this.ownerLastHurtBy = last;
            return true;
        }

        @Override
        public void m_8056_() {
            // The stamp is stored after the target is set, so the goal stays idle until the owner
            // records a new event.
            pal.m_6710_(ownerLastHurtBy);
            ServerPlayer owner = pal.getOwnerPlayerServer();
            if (owner != null) timestamp = owner.m_21213_();
            super.m_8056_();
        }
    }

    public static class OwnerHurtTargetGoal extends TargetGoal {
        private final RabbnightEntity pal;
        private LivingEntity ownerLastHurt;
        private int timestamp;

        public OwnerHurtTargetGoal(RabbnightEntity pal) {
            super(pal, false);
            this.pal = pal;
        }

        /**
         * Works like OwnerHurtByTargetGoal but reads the owner's m_21214_ entity and m_21215_
         * stamp instead.
         */
        @Override
        public boolean m_8036_() {
            if (pal.isDowned()) return false;

            ServerPlayer owner = pal.getOwnerPlayerServer();
            if (owner == null) return false;

            LivingEntity last = owner.m_21214_();
            int ts = owner.m_21215_();

            if (last == null) return false;
            if (ts == timestamp) return false;
            if (pal.m_7307_(last)) return false;
            if (!TargetingConditions.f_26872_.m_26885_(pal, last)) return false;

            this.ownerLastHurt = last;
            return true;
        }

        @Override
        public void m_8056_() {
            pal.m_6710_(ownerLastHurt);
            ServerPlayer owner = pal.getOwnerPlayerServer();
            if (owner != null) timestamp = owner.m_21215_();
            super.m_8056_();
        }
    }
}
