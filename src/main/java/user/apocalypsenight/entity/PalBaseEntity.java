/*
 * Shared base for pal creatures. It keeps level, stage, clone flag, owner, family root, downed
 * counter and deployed flag in synced entity data, saves them with the four IVs to NBT, and scales
 * four attributes from the base stats a subclass supplies. On the server, lethal damage to a
 * non-clone is cut so 1 HP remains. A wild pal then enters a 300-tick downed state that m_8119_
 * counts down. An owned pal runs the captured-down hook, records a family cooldown in the owner's
 * persistent data, and is removed together with its clones. Clones are found by sharing the family
 * root inside a box around the leader, and animation runs through one GeckoLib controller.
 */
package user.apocalypsenight.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.ForgeMod;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

import user.apocalypsenight.fx.PalFx;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.registry.ModTags;

public abstract class PalBaseEntity extends PathfinderMob implements GeoEntity {

    /**
     * Added to the current game time when a captured pal goes missing, giving 12000 ticks, ten
     * minutes at 20 ticks per second.
     */
    public static final long DESPAWN_COOLDOWN_TICKS = 12000L;
    /**
     * Sub-compound key inside the owner's persistent data, mapping each family root UUID string to
     * the game time at which that family's cooldown ends.
     */
    private static final String NBT_COOLDOWNS = "apocalypse_night_palCooldowns";
    public boolean m_5912_() {
        return this.m_5448_() != null;
    }
    /**
     * Public wrapper for getOwnerPlayerServer, so it has the same null cases.
     */
    @Nullable
    public net.minecraft.server.level.ServerPlayer getOwnerPlayerServerPublic() { return this.getOwnerPlayerServer(); }

    /**
     * Starts from Mob.m_21552_ and sets seven bases, including Forge entity gravity at 0.08.
     * refreshAllStats later overwrites the base of four of these attributes from the subclass
     * stats.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0D)
            .m_22268_(Attributes.f_22279_, 0.25D)
            .m_22268_(Attributes.f_22281_, 0.0D)
            .m_22268_(Attributes.f_22284_, 0.0D)
            .m_22268_(Attributes.f_22285_, 0.0D)
            .m_22268_(Attributes.f_22277_, 16.0D)
            .m_22268_(ForgeMod.ENTITY_GRAVITY.get(), 0.08D);
    }

    // -----------------------------
    // クールダウン管理
    // -----------------------------

    public static void setPalCooldown(net.minecraft.server.level.ServerPlayer owner, java.util.UUID familyRoot, long untilGameTime) {
        // Entries for other family roots stay in cd, and an entry for the same root is
        // overwritten.
        net.minecraft.nbt.CompoundTag root = owner.getPersistentData();
        net.minecraft.nbt.CompoundTag cd = root.m_128469_(NBT_COOLDOWNS);
        cd.m_128356_(familyRoot.toString(), untilGameTime);
        // cd is put back into root under the same key, so the update ends up in the owner's data
        // whether or not cd was already held there.
        root.m_128365_(NBT_COOLDOWNS, cd);
    }

    /**
     * Returns -1 both when the owner has no cooldown map and when this family root has no entry;
     * getRemainingCooldownTicks treats any negative value as no cooldown.
     */
    public static long getPalCooldownUntil(net.minecraft.server.level.ServerPlayer owner, java.util.UUID familyRoot) {
        net.minecraft.nbt.CompoundTag root = owner.getPersistentData();
        if (!root.m_128441_(NBT_COOLDOWNS)) return -1L;
        net.minecraft.nbt.CompoundTag cd = root.m_128469_(NBT_COOLDOWNS);
        String key = familyRoot.toString();
        return cd.m_128441_(key) ? cd.m_128454_(key) : -1L;
    }

    /**
     * Clamps at zero. With until 24000 and the level's time at 20000 it returns 4000; at time
     * 25000 it returns 0 rather than -1000.
     */
    public static long getRemainingCooldownTicks(net.minecraft.server.level.ServerPlayer owner, java.util.UUID familyRoot, net.minecraft.server.level.ServerLevel serverLevel) {
        long until = getPalCooldownUntil(owner, familyRoot);
        if (until < 0) return 0L;
        long now = serverLevel.m_46467_();
        return Math.max(0L, until - now);
    }

    /**
     * Subclass hook called from m_6469_ on the server after damage went through. On the capped
     * lethal paths willDowned is true and appliedAmount is the reduced amount, not the requested
     * one.
     */
    protected void onDamageAppliedServer(net.minecraft.world.damagesource.DamageSource source, float appliedAmount, boolean willDowned) { }

    /**
     * Subclass hook called from m_6475_ on the server, only for a positive amount while m_6084_ is
     * true and the pal is not downed.
     */
    protected void onPalDamaged(net.minecraft.world.damagesource.DamageSource source, float amount) {
    }

    // -----------------------------
    // ダウン／死亡したときの特別な演出
    // -----------------------------

    /**
     * 捕獲状態のパルがダウンまたは消失させられるタイミングで呼ばれるフック。
     * 派生クラスでドロップやサウンド再生などを実装可能。
     * 引数はパルのオーナーがオンラインならそのプレイヤー、なければ null。
     */
    protected void onCapturedDowned(@Nullable net.minecraft.server.level.ServerPlayer owner) { }

    // -----------------------------
    // 基礎スタッツ（派生で定義）
    // -----------------------------
    protected abstract double baseMaxHealth();
    /**
     * These raw values get IV, stage and level scaling in refreshAllStats before they reach the
     * attributes.
     */
    protected abstract double baseAttackDamage();
    protected abstract double baseArmor();
    /**
     * Move speed is scaled by level and IV only; stage does not touch it.
     */
    protected abstract double baseMoveSpeed();

    // -----------------------------
    // 同期データ
    // -----------------------------
    private static final EntityDataAccessor<Integer> DATA_LEVEL    = SynchedEntityData.m_135353_(PalBaseEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Defaults for all of these are registered in m_8097_. Level and stage setters pass values
     * through Mth.m_14045_ with the bounds 1..30 and 1..5.
     */
    private static final EntityDataAccessor<Integer> DATA_STAGE    = SynchedEntityData.m_135353_(PalBaseEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_CLONE = SynchedEntityData.m_135353_(PalBaseEntity.class, EntityDataSerializers.f_135035_);
    /**
     * An empty value means wild, and isCaptured is nothing more than the presence of this value.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER       = SynchedEntityData.m_135353_(PalBaseEntity.class, EntityDataSerializers.f_135041_);
    /**
     * When empty, getFamilyRootUUID falls back to this entity's own UUID.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_FAMILY_ROOT = SynchedEntityData.m_135353_(PalBaseEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Any value above 0 means downed; m_8119_ lowers it by one per call on the server.
     */
    private static final EntityDataAccessor<Integer> DATA_DOWNED_TICKS = SynchedEntityData.m_135353_(PalBaseEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_DEPLOYED = SynchedEntityData.m_135353_(PalBaseEntity.class, EntityDataSerializers.f_135035_);

    // -----------------------------
    // 個体値（IV）
    // -----------------------------
    protected int ivHp = 0, ivAtk = 0, ivDef = 0, ivSpd = 0;

    // -----------------------------
    // ダウン（15秒＝300ティック）
    // -----------------------------
    private final static int DOWNED_SECONDS = 15;
    /**
     * 15 × 20 = 300 ticks, written into DATA_DOWNED_TICKS by makeDowned15s.
     */
    private final static int DOWNED_TICKS   = DOWNED_SECONDS * 20;
    /**
     * Health floor on the lethal paths: the damage passed on is hpBefore minus this, so the pal is
     * left at 1 HP.
     */
    private final static float DOWNED_MIN_HP = 1.0F;

    // -----------------------------
    // GeckoLib Animations
    // -----------------------------
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // 一時消失＋クールタイム開始
    private boolean temporaryMissingStarted = false;

    // 黒い霧（煙）を1回だけ出す
    private boolean defeatFxSpawned = false;

    /**
     * The flag is set before the level check, so even a call outside a ServerLevel uses up the
     * single effect. The flag is not written to NBT.
     */
    protected final void spawnDefeatFxOnce() {
        if (this.defeatFxSpawned) return;
        this.defeatFxSpawned = true;

        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server) {
            PalFx.spawnBlackMiasma(server, this.m_20182_());
        }
    }

    protected PalBaseEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Ownership alone decides this, whatever the clone flag says; the damage and death paths test
     * isClone separately.
     */
    public final boolean isCaptured() {
        return this.getOwnerUUID().isPresent();
    }

    @Override
    public boolean m_6097_() { return true; }

    @Override
    public boolean m_7313_(Entity attacker) { return false; }

    /**
     * While downed, this returns true for every source before the superclass is asked.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        if (isDowned()) return true;
        return super.m_6673_(source);
    }

    /**
     * Looks the owner UUID up through the server. Returns null when the level is not a
     * ServerLevel, when no owner is set, or when the lookup returns nobody.
     */
    @Nullable
    protected net.minecraft.server.level.ServerPlayer getOwnerPlayerServer() {
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server) {
            UUID ownerId = this.getOwnerUUID().orElse(null);
            if (ownerId == null) return null;
            return server.m_7654_().m_6846_().m_11259_(ownerId);
        }
        return null;
    }

    /**
     * The first call writes a cooldown ending DESPAWN_COOLDOWN_TICKS from now for the family root
     * into the owner's data, skipped when owner is null. It then removes same-root clones if this
     * pal is not a clone, and calls m_146870_. For example, at game time 5000 the cooldown ends at
     * 17000. Any later call goes straight to m_146870_ because temporaryMissingStarted stays set.
     */
    protected final void startTemporaryMissingAndDespawn(@Nullable net.minecraft.server.level.ServerPlayer owner, String reasonForLog) {
        if (this.m_9236_().f_46443_) return;
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server)) {
            return;
        }

        // 二回目以降はクールを入れずにそのまま消す
        if (temporaryMissingStarted) {
            this.m_146870_();
            return;
        }
        temporaryMissingStarted = true;

        if (owner != null) {
            long now = server.m_46467_();
            long until = now + DESPAWN_COOLDOWN_TICKS;

            // 家族根のクールタイムを更新（親の家族根＝親の UUID / クローンの家族根＝親の UUID）
            setPalCooldown(owner, this.getFamilyRootUUID(), until);
        }

        // 親がダウン/消失したらクローンも連動で消す（家族全滅）
        if (!this.isClone()) {
            this.discardFamilyClones();
        }

        this.m_146870_();
    }

    /**
     * The owner is resolved once and used both for the hook and for the cooldown, so an offline
     * owner means the hook gets null and no cooldown is recorded. The hook and effects run before
     * m_146870_ is reached at the end.
     */
    private void handleCapturedDown(DamageSource source, String reasonForLog) {
        if (this.m_9236_().f_46443_) return;
        if (this.isClone()) return;

        net.minecraft.server.level.ServerPlayer ownerPlayer = this.getOwnerPlayerServer();
        onCapturedDowned(ownerPlayer);
        spawnDefeatFxOnce();

        // オーナー自身の攻撃で倒れた場合はヘイトを解除
        Entity attacker = source.m_7639_();
        java.util.UUID myOwner = this.getOwnerUUID().orElse(null);
        // Compares the attacker's m_20148_ UUID with the stored owner. A missing owner or a
        // non-player attacker gives false.
        boolean attackedByOwner = myOwner != null
                && attacker instanceof net.minecraft.world.entity.player.Player p
                && p.m_20148_().equals(myOwner);

        if (attackedByOwner) {
            // 敵AIのターゲット/怒りにされないように
            this.m_6710_(null);
            this.m_6703_(null);
        }

        // ★ 「黒い霧」
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server) {
            PalFx.spawnBlackMiasma(server, this.m_20182_());
        }

        // ★ 親=一時消失（クールは取得済みの家族根に入る）＋ クローン強制削除
        startTemporaryMissingAndDespawn(ownerPlayer, reasonForLog);
    }

    /**
     * On the server this decides how much damage reaches the superclass. While downed, nothing is
     * applied and false is returned. A lethal hit on a non-clone is reduced to leave
     * DOWNED_MIN_HP; captured pals then go through handleCapturedDown and wild ones through
     * makeDowned15s. Everything else passes through unchanged, including lethal hits on clones.
     * Example: at 6 HP a hit of 10 becomes 5, leaving 1 HP.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }

        if (isDowned()) {
            return false;
        }

        Entity attacker = source.m_7639_();
        java.util.UUID myOwner = this.getOwnerUUID().orElse(null);
        boolean attackedByOwner = myOwner != null
                && attacker instanceof net.minecraft.world.entity.player.Player p
                && p.m_20148_().equals(myOwner);

        float hpBefore = this.m_21223_();
        // Lethality is judged from the requested amount against current health; 5 damage at 5 HP
        // counts as lethal because 0 <= 0.
        boolean lethal = (hpBefore - amount) <= 0.0F;

        // =====================================================
        // ① 親（捕獲済み）：致死なら 1HP で止めてから処理
        // =====================================================
        if (!this.isClone() && this.isCaptured() && lethal) {
            // At or below 1 HP the applied amount is 0, yet the superclass call still runs and its
            // result decides whether the down goes ahead.
            float applied = Math.max(0.0F, (hpBefore - DOWNED_MIN_HP));
            boolean res = super.m_6469_(source, applied);
            // If the superclass rejects the hit, no down happens and false is returned.
            if (!res) return false;

            // Skips the hook for a zero-damage capped hit, such as on a pal already at 1 HP.
            if (applied > 0.0F) this.onDamageAppliedServer(source, applied, true);

            this.handleCapturedDown(source, "captured_lethal_hurt");

            if (attackedByOwner) {
                this.m_6710_(null);
                this.m_6703_(null);
            }
            return res;
        }

        // =====================================================
        // ② 野生：致死なら 1HP → 15秒ダウン（ヒット版）
        // =====================================================
        if (!this.isClone() && !this.isCaptured() && lethal) {
            // Same cap as the captured path, so the wild pal stays at 1 HP through its downed
            // period.
            float applied = Math.max(0.0F, (hpBefore - DOWNED_MIN_HP));
            boolean res = super.m_6469_(source, applied);
            if (!res) return false;

            if (applied > 0.0F) this.onDamageAppliedServer(source, applied, true);

            // Besides starting the countdown, this drops the shadow items for tagged wild pals.
            this.makeDowned15s();

            if (attackedByOwner) {
                this.m_6710_(null);
                this.m_6703_(null);
            }
            return res;
        }

        // =====================================================
        // ③ 通常ダメージ（致死じゃない）
        // =====================================================
        boolean res = super.m_6469_(source, amount);

        // The hook fires only when health really fell and m_6084_ is still true; the 0.0001 margin
        // ignores float noise. It receives the requested amount, not the measured drop.
        if (amount > 0.0F && this.m_6084_() && (this.m_21223_() + 0.0001F) < hpBefore) {
            this.onDamageAppliedServer(source, amount, false);
        }

        if (attackedByOwner) {
            this.m_6710_(null);
            this.m_6703_(null);
        }
        return res;
    }

    /**
     * Reads the synced counter, so client and server agree once the data has synced.
     */
    public final boolean isDowned() {
        return this.f_19804_.m_135370_(DATA_DOWNED_TICKS) > 0;
    }

    protected final int getDownedTicks() {
        return this.f_19804_.m_135370_(DATA_DOWNED_TICKS);
    }

    /**
     * Negative input becomes 0, which ends the downed state. Unlike clearDownedState, it leaves
     * the flags that makeDowned15s sets untouched.
     */
    protected final void setDownedTicks(int ticks) {
        this.f_19804_.m_135381_(DATA_DOWNED_TICKS, Math.max(0, ticks));
    }

    /**
     * Order of steps: drop items first, then start the counter and raise health to at least 1.
     * Next it sets the m_21557_ flag, stops navigation and motion, clears both target references,
     * and sets the m_146915_ flag. Calling it again restarts the counter at 300, but the drop and
     * the once-only effect do not repeat.
     */
    public void makeDowned15s() {
        if (this.m_9236_().f_46443_) return;

        spawnDefeatFxOnce();
        dropBasicMatoShadowOnDowned();   // ★これを必ず呼ぶ

        this.f_19804_.m_135381_(DATA_DOWNED_TICKS, DOWNED_TICKS);

        if (this.m_21223_() < DOWNED_MIN_HP) {
            this.m_21153_(DOWNED_MIN_HP);
        }

        this.m_21557_(true);

        PathNavigation nav = this.m_21573_();
        if (nav != null) nav.m_26573_();

        this.m_20334_(0.0D, 0.0D, 0.0D);
        this.m_6710_(null);
        this.m_6703_(null);

        this.m_146915_(true);

        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server) {
            PalFx.spawnBlackMiasma(server, this.m_20182_());
        }
    }

    /**
     * Not written to NBT, so it only guards against repeats while this instance exists.
     */
    private boolean basicMatoShadowDropped = false;
    /**
     * Only wild non-clone pals whose type carries the BASIC_MATO tag drop anything. The flag is
     * set only after every check passes, so a rejected call does not block a later one. The item
     * count is 1 plus m_188503_(3) from the entity's random source.
     */
    private void dropBasicMatoShadowOnDowned() {
        if (basicMatoShadowDropped) return;

        if (this.isClone()) return;
        if (this.isCaptured()) return;

        if (!this.m_6095_().m_204039_(ModTags.EntityTypes.BASIC_MATO)) return;

        if (this.m_9236_().f_46443_) return;

        basicMatoShadowDropped = true;
        int count = 1 + this.m_217043_().m_188503_(3);
        this.m_19983_(new ItemStack(ModItems.SHADOW.get(), count));
    }


    /**
     * Zeroes the counter and resets both flags that makeDowned15s sets; health stays as it is.
     */
    public void clearDownedState() {
        if (this.m_9236_().f_46443_) return;
        this.f_19804_.m_135381_(DATA_DOWNED_TICKS, 0);
        this.m_21557_(false);
        this.m_146915_(false);


    }

    /**
     * Also clears the two target references, so none carry over into the new summon.
     */
    public void resetAfterSummon() {
        if (this.m_9236_().f_46443_) return;

        this.clearDownedState();
        this.m_6710_(null);
        this.m_6703_(null);
    }

    /**
     * Server-side countdown for the downed state. While the counter is positive, each call
     * reapplies the m_21557_ flag, halts navigation and motion, clears targets, then lowers the
     * counter by one; 300 reaches 0 on the 300th call. At 0 both flags are cleared. A wild
     * non-clone is then removed with m_146870_, while captured pals and clones stay.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        int t = this.f_19804_.m_135370_(DATA_DOWNED_TICKS);
        if (t > 0) {
            this.m_21557_(true);

            PathNavigation nav = this.m_21573_();
            if (nav != null) nav.m_26573_();
            this.m_20334_(0.0D, 0.0D, 0.0D);

            this.m_6710_(null);
            this.m_6703_(null);

            t--;
            this.f_19804_.m_135381_(DATA_DOWNED_TICKS, t);

            if (t <= 0) {
                this.m_21557_(false);
                this.m_146915_(false);

                if (!this.isCaptured() && !this.isClone()) {
                    this.m_146870_();
                }
            }
        }
    }

    /**
     * A downed pal returns false here without reaching the superclass.
     */
    @Override
    public boolean m_7327_(Entity target) {
        if (isDowned()) return false;
        return super.m_7327_(target);
    }

    /**
     * Clones never qualify and the current owner always does. Otherwise the pal must be downed, or
     * at or below a quarter of m_21233_: 5 of 20 gives 0.25 and passes, while 5.1 does not.
     */
    public boolean canBeCapturedBy(Player player) {
        if (this.isClone()) return false;

        if (this.getOwnerUUID().isPresent() && this.getOwnerUUID().get().equals(player.m_20148_())) {
            return true;
        }
        if (this.isDowned()) {
            return true;
        }
        float hpRatio = this.m_21223_() / this.m_21233_();
        return hpRatio <= 0.25F;
    }

    /**
     * Stage adds 15% per step above 1, and level compounds 4% per step above 1. Example: base
     * health 20, ivHp 10, stage 3, level 11 gives hp = (20 + 5) × 1.3 × 1.04^10 ≈ 32.5 × 1.4802 ≈
     * 48.1.
     */
    public void refreshAllStats() {
        if (this.m_9236_().f_46443_) return;

        int palLevel = Mth.m_14045_(this.getPalLevel(), 1, 30);
        int stage    = Mth.m_14045_(this.getPalStage(), 1, 5);

        double stageMul  = 1.0 + (stage - 1) * 0.15;
        double levelMul  = Math.pow(1.04, (palLevel - 1));
        double hp  = (baseMaxHealth()    + ivHp  * 0.5) * stageMul * levelMul;
        double atk = (baseAttackDamage() + ivAtk * 0.05) * stageMul * levelMul;
        double def = (baseArmor()        + ivDef * 0.05) * stageMul * levelMul;
        double spd = (baseMoveSpeed()    + ivSpd * 0.0008) * levelMul;

        setAttrBase(Attributes.f_22276_, hp);
        setAttrBase(Attributes.f_22281_, atk);
        setAttrBase(Attributes.f_22284_, def);
        setAttrBase(Attributes.f_22279_, spd);

        // If m_21223_ now exceeds m_21233_ it is lowered to it, and a value at or below 0 is
        // raised to it.
        if (this.m_21223_() > this.m_21233_()) {
            this.m_21153_(this.m_21233_());
        }

        if (this.m_21223_() <= 0.0F) {
            this.m_21153_(this.m_21233_());
        }
    }

    /**
     * Does nothing when m_21051_ returns no instance for the attribute.
     */
    protected void setAttrBase(net.minecraft.world.entity.ai.attributes.Attribute attribute, double value) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance != null) instance.m_22100_(value);
    }

    /**
     * Searches for PalBaseEntity instances in this pal's bounding box grown by 64 in each
     * direction, picks clones sharing this family root, and calls m_146870_ on each. Clones
     * outside that box are left alone, and the caller itself is excluded.
     */
    public void discardFamilyClones() {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel server)) return;

        final var root = this.getFamilyRootUUID();

        var list = server.m_6443_(
                PalBaseEntity.class,
                this.m_20191_().m_82400_(64.0D),
                other -> other != this
                        && other.isClone()
                        && other.getFamilyRootUUID().equals(root)
        );

        for (var clone : list) {
            clone.m_146870_();
        }
    }


    public void discardFamilyClonesPublic() { discardFamilyClones(); }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // ★ 親が「普通に消える」全パターン（キル/回収/転送/降臨など）でクローンを巻き込み削除
        if (!this.m_9236_().f_46443_ && !this.isClone()) {
            // Clones skip this, so removing one clone never cascades to its siblings.
            this.discardFamilyClones();
        }

        super.m_142687_(reason);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // ★ 捕獲済みは「消さない」→ダウン扱いに置換
        if (!this.m_9236_().f_46443_ && !this.isClone() && this.isCaptured()) {
            handleCapturedDown(source, "captured_die");
            return;
        }

        // Wild pals and clones get the once-only effect here and then continue to the superclass;
        // captured non-clones returned above without reaching it.
        if (!this.m_9236_().f_46443_) {
            this.spawnDefeatFxOnce();
        }
        super.m_6667_(source);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    // ★ triggerable: "attack"
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named main with 0 transition ticks. The attack clip is registered as
        // triggerable under the key that playAttackAnim fires, so both strings must stay equal.
        AnimationController<PalBaseEntity> controller = new AnimationController<>(this, "main", 0, this::mainAnimPredicate);
        controller.triggerableAnim("attack", RawAnimation.begin().then("animation.rabbnight.attack", Animation.LoopType.PLAY_ONCE));
        controllers.add(controller);
    }

    /**
     * Picks a looping walk clip while state.isMoving() is true, and otherwise a looping idle clip.
     * It always returns CONTINUE, so the controller never stops.
     */
    protected PlayState mainAnimPredicate(AnimationState<PalBaseEntity> state) {
        if (state.isMoving()) {
            state.getController().setAnimation(RawAnimation.begin().then("animation.rabbnight.walk", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(RawAnimation.begin().then("animation.rabbnight.idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    protected void playAttackAnim() {
        this.triggerAnim("main", "attack");
    }

    /**
     * Every accessor must get its default here, after the superclass, before any getter or setter
     * in this class touches it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_LEVEL, 1);
        this.f_19804_.m_135372_(DATA_STAGE, 1);
        this.f_19804_.m_135372_(DATA_IS_CLONE, false);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
        this.f_19804_.m_135372_(DATA_FAMILY_ROOT, Optional.empty());
        this.f_19804_.m_135372_(DATA_DOWNED_TICKS, 0);
        this.f_19804_.m_135372_(DATA_DEPLOYED, false);
    }

    public final int getPalLevel() { return this.f_19804_.m_135370_(DATA_LEVEL); }
    public final int getPalStage() { return this.f_19804_.m_135370_(DATA_STAGE); }

    public final void setPalLevel(int v) { this.f_19804_.m_135381_(DATA_LEVEL, Mth.m_14045_(v, 1, 30)); }
    public final void setPalStage(int v) { this.f_19804_.m_135381_(DATA_STAGE, Mth.m_14045_(v, 1, 5)); }

    public final boolean isClone() { return this.f_19804_.m_135370_(DATA_IS_CLONE); }
    public final void setClone(boolean v) { this.f_19804_.m_135381_(DATA_IS_CLONE, v); }

    public final Optional<UUID> getOwnerUUID() { return this.f_19804_.m_135370_(DATA_OWNER); }
    public final void setOwnerUUID(@Nullable UUID uuid) { this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(uuid)); }

    public final boolean isDeployed() { return this.f_19804_.m_135370_(DATA_DEPLOYED); }
    public final void setDeployed(boolean v) { this.f_19804_.m_135381_(DATA_DEPLOYED, v); }

    /**
     * The fallback makes an unrooted pal its own family, and it means m_7380_ always has a
     * FamilyRoot to write.
     */
    public final UUID getFamilyRootUUID() {
        return this.f_19804_.m_135370_(DATA_FAMILY_ROOT).orElse(this.m_20148_());
    }

    /**
     * Through Optional.ofNullable a null root clears the value, after which the getter falls back
     * to the entity UUID.
     */
    public final void setFamilyRootUUID(UUID root) {
        this.f_19804_.m_135381_(DATA_FAMILY_ROOT, Optional.ofNullable(root));
    }

    /**
     * Fixes the current fallback in synced data, so the root no longer changes with the getter;
     * m_6518_ calls it.
     */
    public final void ensureFamilyRootSelfIfMissing() {
        if (this.f_19804_.m_135370_(DATA_FAMILY_ROOT).isEmpty()) {
            this.setFamilyRootUUID(this.m_20148_());
        }
    }

    /**
     * Writes under fixed keys that m_7378_ reads back. OwnerUUID is left out for wild pals, while
     * FamilyRoot is always present.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("PalLevel", this.getPalLevel());
        tag.m_128405_("PalStage", this.getPalStage());
        tag.m_128379_("IsClone", this.isClone());

        tag.m_128405_("DownedTicks", this.f_19804_.m_135370_(DATA_DOWNED_TICKS));
        tag.m_128379_("Deployed", this.isDeployed());

        tag.m_128405_("IV_HP", ivHp);
        tag.m_128405_("IV_ATK", ivAtk);
        tag.m_128405_("IV_DEF", ivDef);
        tag.m_128405_("IV_SPD", ivSpd);

        this.getOwnerUUID().ifPresent(uuid -> tag.m_128362_("OwnerUUID", uuid));
        tag.m_128362_("FamilyRoot", this.getFamilyRootUUID());
    }

    /**
     * Each synced key is read only if present; the IVs are read without a check. On the server,
     * stats are then rebuilt and the downed state is restored only for a wild pal. Otherwise the
     * counter is zeroed and both flags are cleared, and health at or below 0 is set to the
     * maximum.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        if (tag.m_128441_("PalLevel")) this.setPalLevel(tag.m_128451_("PalLevel"));
        if (tag.m_128441_("PalStage")) this.setPalStage(tag.m_128451_("PalStage"));
        if (tag.m_128441_("IsClone"))  this.setClone(tag.m_128471_("IsClone"));

        // The saved count is written as is, without setDownedTicks' floor at 0.
        if (tag.m_128441_("DownedTicks")) this.f_19804_.m_135381_(DATA_DOWNED_TICKS, tag.m_128451_("DownedTicks"));
        if (tag.m_128441_("Deployed")) this.setDeployed(tag.m_128471_("Deployed"));

        this.ivHp  = tag.m_128451_("IV_HP");
        this.ivAtk = tag.m_128451_("IV_ATK");
        this.ivDef = tag.m_128451_("IV_DEF");
        this.ivSpd = tag.m_128451_("IV_SPD");

        if (tag.m_128403_("OwnerUUID")) this.setOwnerUUID(tag.m_128342_("OwnerUUID"));
        if (tag.m_128403_("FamilyRoot")) this.setFamilyRootUUID(tag.m_128342_("FamilyRoot"));

        if (!this.m_9236_().f_46443_) {
            this.refreshAllStats();

            if (this.isDowned() && !this.isCaptured()) {
                this.m_21557_(true);
                this.m_146915_(true);
                if (this.m_21223_() < DOWNED_MIN_HP) this.m_21153_(DOWNED_MIN_HP);
            } else {
                this.f_19804_.m_135381_(DATA_DOWNED_TICKS, 0);
                this.m_21557_(false);
                this.m_146915_(false);
            }

            if (this.m_21223_() <= 0.0F) this.m_21153_(this.m_21233_());
        }
    }

    /**
     * When level.m_5776_() is false, it rolls each IV with m_188503_(32), but only if all four are
     * still 0, so values set earlier are kept. It then fixes the family root, rescales stats and
     * fills health to the new maximum.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag spawnTag) {
        SpawnGroupData ret = super.m_6518_(level, diff, reason, data, spawnTag);

        if (!level.m_5776_()) {
            RandomSource random = level.m_213780_();

            if (this.ivHp == 0 && this.ivAtk == 0 && this.ivDef == 0 && this.ivSpd == 0) {
                this.ivHp  = random.m_188503_(32);
                this.ivAtk = random.m_188503_(32);
                this.ivDef = random.m_188503_(32);
                this.ivSpd = random.m_188503_(32);
            }

            this.ensureFamilyRootSelfIfMissing();
            this.refreshAllStats();
            this.m_21153_(this.m_21233_());
        }

        return ret;
    }

    // 実際にダメージを受けたら（ダウン中以外）onPalDamaged を呼ぶ
    @Override
    protected void m_6475_(DamageSource source, float amount) {
        // The superclass runs first; the checks after it only decide whether onPalDamaged fires.
        super.m_6475_(source, amount);
        if (this.m_9236_().f_46443_) return;
        if (!this.m_6084_()) return;
        if (amount <= 0.0F) return;
        if (isDowned()) return;

        this.onPalDamaged(source, amount);
    }
}
