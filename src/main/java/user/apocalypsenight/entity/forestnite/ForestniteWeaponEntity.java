/*
 * A boss-linked melee mob with a GeckoLib walk animation and on-hit elemental effects chosen by a
 * synced variant. The variant, an optional life countdown and the linked boss UUID live in synched
 * entity data. They are defaulted in m_8097_ and saved and restored through the same setters. Each
 * server tick re-picks the target: the nearest living player in range unless the linked boss has
 * an owner, otherwise the boss's own living target, otherwise none; then the countdown runs. Each
 * landed melee hit goes through applyElementalEffect, whose fire and freeze stacks keep per-target
 * counters in the target's persistent data.
 */
package user.apocalypsenight.entity.forestnite;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

import user.apocalypsenight.entity.boss.BossMatouBaseEntity;

public abstract class ForestniteWeaponEntity extends Monster implements GeoEntity {
    /**
     * These ids are also the applyElementalEffect cases: desert gives fire, forest poison, jungle
     * slowness and snowy freeze. setVariant passes values through Mth.m_14045_ with the first and
     * last of these as bounds.
     */
    public static final int VARIANT_DESERT = 0;
    public static final int VARIANT_FOREST = 1;
    public static final int VARIANT_JUNGLE = 2;
    public static final int VARIANT_SNOWY = 3;

    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(ForestniteWeaponEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining lifetime in ticks, where 0 means the countdown is off. Only a positive value makes
     * m_8119_ count down and eventually remove the entity.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE_TICKS =
            SynchedEntityData.m_135353_(ForestniteWeaponEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Linked boss UUID, empty when unlinked. Both target finders resolve it on every call, so a
     * UUID that does not resolve to a BossMatouBaseEntity simply yields no boss-based target.
     */
    private static final EntityDataAccessor<java.util.Optional<UUID>> DATA_BOSS =
            SynchedEntityData.m_135353_(ForestniteWeaponEntity.class, EntityDataSerializers.f_135041_);

    /**
     * These keys are written into the target's persistent data, so fire and freeze stacks follow
     * the entity being hit and are shared by every weapon entity that hits it.
     */
    private static final String TAG_FIRE_STACK = "ForestniteFireStack";
    private static final String TAG_FIRE_EXPIRE = "ForestniteFireExpire";
    private static final String TAG_FREEZE_STACK = "ForestniteFreezeStack";
    private static final String TAG_FREEZE_EXPIRE = "ForestniteFreezeExpire";
    /**
     * Serves as both the stack window and each effect's duration; applyFireStack turns it into
     * ceil(80 / 20.0) = 4 for m_20254_.
     */
    private static final int EFFECT_TICKS = 80;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    protected ForestniteWeaponEntity(EntityType<? extends ForestniteWeaponEntity> type, Level level) {
        super(type, level);
        // Keep the AI enabled
        this.m_21557_(false);
    }

    /**
     * Shared by both subclasses, which pass only damage and speed. The 32.0 set on f_22277_ is
     * read back by findPreferredPlayerTarget as its scan radius.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes(double attackDamage, double speed) {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, speed)
                .m_22268_(Attributes.f_22281_, attackDamage)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2D, true));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // The predicate keeps this goal from picking bosses or other weapon entities. Whatever it
        // chooses can still be replaced by m_8119_, which runs the preferred-player and
        // boss-target checks every tick.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> !(e instanceof BossMatouBaseEntity) && !(e instanceof ForestniteWeaponEntity)));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are the desert variant, life 0 (no countdown) and no boss; an entity keeps
        // these when a saved tag lacks the matching keys.
        this.f_19804_.m_135372_(DATA_VARIANT, VARIANT_DESERT);
        this.f_19804_.m_135372_(DATA_LIFE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_BOSS, java.util.Optional.empty());
    }

    public void setVariant(int variant) {
        this.f_19804_.m_135381_(DATA_VARIANT, Mth.m_14045_(variant, VARIANT_DESERT, VARIANT_SNOWY));
    }

    public int getVariant() {
        return this.f_19804_.m_135370_(DATA_VARIANT);
    }

    public void setLifeTicks(int ticks) {
        // A negative input is stored as 0, which switches the countdown off rather than removing
        // the entity at once; for example, setLifeTicks(-5) leaves it untouched by the countdown.
        this.f_19804_.m_135381_(DATA_LIFE_TICKS, Math.max(0, ticks));
    }

    public void setBossId(@Nullable UUID id) {
        this.f_19804_.m_135381_(DATA_BOSS, java.util.Optional.ofNullable(id));
    }

    @Nullable
    public UUID getBossId() {
        return this.f_19804_.m_135370_(DATA_BOSS).orElse(null);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Targeting and the lifetime countdown run only when f_46443_ is false.
        if (!this.m_9236_().f_46443_) {
            // The preferred player wins outright, and m_6710_ is called only when the current
            // target differs.
            LivingEntity preferred = findPreferredPlayerTarget();
            if (preferred != null) {
                if (this.m_5448_() != preferred) {
                    this.m_6710_(preferred);
                }
            } else {
                LivingEntity target = findBossTarget();
                if (target != null && target != this.m_5448_()) {
                    this.m_6710_(target);
                }
                // With neither a player nor a boss target, m_6710_ is handed null on every tick,
                // so whatever the f_21346_ goal picked is replaced with null here.
                if (target == null) {
                    this.m_6710_(null);
                }
            }
            // Countdown example: life 3 becomes 2, then 1, then 0 on the third tick, which calls
            // m_146870_ and returns before anything else. A life of 0 is never decremented.
            int t = this.f_19804_.m_135370_(DATA_LIFE_TICKS);
            if (t > 0) {
                t--;
                this.f_19804_.m_135381_(DATA_LIFE_TICKS, t);
                if (t <= 0) {
                    this.m_146870_();
                    return;
                }
            }
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Elemental effects follow only a hit that super.m_7327_ reports as landed, and only on
        // living targets. Subclasses that call super, as the shield does, get them too.
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof LivingEntity living) {
            applyElementalEffect(living);
        }
        return hit;
    }

    @Nullable
    private LivingEntity findBossTarget() {
        // Returns the boss's current target only if it is non-null and passes m_6084_. The
        // ServerLevel check guards the cast used for the m_8791_ UUID lookup.
        if (!(this.m_9236_() instanceof ServerLevel)) {
            return null;
        }
        UUID id = getBossId();
        if (id == null) {
            return null;
        }
        Entity e = ((ServerLevel) this.m_9236_()).m_8791_(id);
        if (e instanceof BossMatouBaseEntity boss) {
            LivingEntity t = boss.m_5448_();
            if (t != null && t.m_6084_()) {
                return t;
            }
        }
        return null;
    }

    @Nullable
    private LivingEntity findPreferredPlayerTarget() {
        if (this.m_9236_() instanceof ServerLevel server) {
            UUID bossId = getBossId();
            UUID ownerId = null;
            if (bossId != null) {
                Entity e = server.m_8791_(bossId);
                if (e instanceof BossMatouBaseEntity boss) {
                    ownerId = boss.getOwnerUUID().orElse(null);
                }
            }
            if (ownerId != null) {
                // If the boss is owned, no player is picked here.
                return null;
            }
            // Distances are compared squared against the squared range. With the default 32,
            // rangeSq is 1024, so a player at squared distance 900 qualifies and one at 1100 does
            // not.
            double range = this.m_21133_(Attributes.f_22277_);
            double rangeSq = range * range;
            Player best = null;
            double bestDist = Double.MAX_VALUE;
            // The nearest player wins, and the strict < keeps the first-listed player on a tie.
            // Players failing m_6084_ are skipped.
            for (Player p : server.m_6907_()) {
                if (!p.m_6084_()) {
                    continue;
                }
                if (ownerId != null && p.m_20148_().equals(ownerId)) {
                    continue;
                }
                double d = this.m_20280_(p);
                if (d <= rangeSq && d < bestDist) {
                    bestDist = d;
                    best = p;
                }
            }
            return best;
        }
        return null;
    }

    /**
     * Both overrides ignore their arguments: m_6469_ always answers false and m_6673_ always
     * answers true, whatever the source or amount.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        // No drops.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The walk loop plays while m_165925_ of the m_20184_ vector exceeds 0.01, and the
        // controller stops otherwise; the 0 is the transition length in ticks.
        RawAnimation walk = RawAnimation.begin().thenLoop("walk");
        controllers.add(new AnimationController<>(this, "main", 0, state -> {
            if (this.m_20184_().m_165925_() > 0.01D) {
                return state.setAndContinue(walk);
            }
            return PlayState.STOP;
        }));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The boss UUID is written only when set, so loading a tag without it leaves DATA_BOSS
        // empty.
        super.m_7380_(tag);
        tag.m_128405_("ForestniteVariant", getVariant());
        tag.m_128405_("ForestniteLife", this.f_19804_.m_135370_(DATA_LIFE_TICKS));
        UUID id = getBossId();
        if (id != null) {
            tag.m_128362_("ForestniteBoss", id);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Each key is checked before it is read, and values go back through the setters. A missing
        // key therefore keeps the m_8097_ default, and a stored variant or life is bounded again
        // on load.
        super.m_7378_(tag);
        if (tag.m_128441_("ForestniteVariant")) {
            setVariant(tag.m_128451_("ForestniteVariant"));
        }
        if (tag.m_128441_("ForestniteLife")) {
            setLifeTicks(tag.m_128451_("ForestniteLife"));
        }
        if (tag.m_128403_("ForestniteBoss")) {
            setBossId(tag.m_128342_("ForestniteBoss"));
        }
    }

    private void applyElementalEffect(LivingEntity target) {
        // Any value outside the four constants falls to the empty default and applies nothing.
        switch (getVariant()) {
            case VARIANT_DESERT -> applyFireStack(target);
            case VARIANT_FOREST -> applyPoisonStack(target);
            case VARIANT_JUNGLE -> applySlownessStack(target);
            case VARIANT_SNOWY -> applyFreezeStack(target);
            default -> {
            }
        }
    }

    private void applyFireStack(LivingEntity target) {
        // Uses the target's own level time, so the expiry in updateStack is compared against the
        // same clock it was written with.
        long now = target.m_9236_().m_46467_();
        int stack = updateStack(target, TAG_FIRE_STACK, TAG_FIRE_EXPIRE, now);
        // ceil(80 / 20.0) = 4.
        target.m_20254_((int) Math.ceil(EFFECT_TICKS / 20.0));
        // The first hit only ignites; from the second hit in the window on, bonus damage is stack
        // - 1, so 1, 2, 3 and so on. The melee hit's hurt cooldown is cleared first, or the
        // smaller bonus would be dropped.
        if (stack > 1) {
            target.f_19802_ = 0;
            target.m_6469_(target.m_269291_().m_269549_(), stack - 1);
        }
    }

    private void applyFreezeStack(LivingEntity target) {
        long now = target.m_9236_().m_46467_();
        int stack = updateStack(target, TAG_FREEZE_STACK, TAG_FREEZE_EXPIRE, now);
        // Unlike fire, the amount accumulates: each hit adds 80 to the current m_146888_ value.
        // Bonus damage follows the same stack - 1 rule, with the hurt cooldown reset first.
        target.m_146917_(target.m_146888_() + EFFECT_TICKS);
        if (stack > 1) {
            target.f_19802_ = 0;
            target.m_6469_(target.m_269291_().m_269109_(), stack - 1);
        }
    }

    private void applyPoisonStack(LivingEntity target) {
        net.minecraft.world.effect.MobEffectInstance current = target.m_21124_(net.minecraft.world.effect.MobEffects.f_19614_);
        // The amplifier climbs one level per hit while the effect is present: none gives 0, an
        // existing 0 gives 1, then 2. The duration is reset to 80 each time, and no upper bound is
        // applied here.
        int amp = current == null ? 0 : current.m_19564_() + 1;
        target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19614_, EFFECT_TICKS, amp));
    }

    private void applySlownessStack(LivingEntity target) {
        net.minecraft.world.effect.MobEffectInstance current = target.m_21124_(net.minecraft.world.effect.MobEffects.f_19597_);
        // Same escalation as applyPoisonStack, applied to the f_19597_ effect.
        int amp = current == null ? 0 : current.m_19564_() + 1;
        target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, EFFECT_TICKS, amp));
    }

    private int updateStack(LivingEntity target, String stackKey, String expireKey, long now) {
        // Worked example: hits at times 100, 150 and 240 give stack 1 (expire 180), then 2 (expire
        // 230), then 1 again because 230 < 240. A hit exactly at the expiry tick still counts as
        // inside the window.
        CompoundTag data = target.getPersistentData();
        long expire = data.m_128454_(expireKey);
        // An expired window discards the old count before incrementing, so the first hit after
        // expiry returns 1.
        int stack = expire < now ? 0 : data.m_128451_(stackKey);
        stack++;
        data.m_128405_(stackKey, stack);
        // Each hit pushes the expiry to now + 80, so steady hits keep the stack growing with no
        // cap.
        data.m_128356_(expireKey, now + EFFECT_TICKS);
        return stack;
    }
}
