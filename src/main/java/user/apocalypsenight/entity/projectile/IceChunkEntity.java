/*
 * An ice projectile that damages a living target it strikes directly and splashes damage around
 * itself on impact, with an optional chilling effect. Whoever spawns it configures it through
 * chained setters for damage, splash radius, freeze ticks, lifetime, particle and display item,
 * and m_5790_, m_6532_ and explode read those fields. On the server, m_8119_ counts life up to
 * maxLife and then removes the projectile, so a chunk that never hits anything still disappears.
 * Each hit passes through isFriendlyPal to spare captured allies in the same guild.
 * applyOwnerEffect then picks between the owner's own elemental effect and a default effect plus
 * added freeze ticks.
 */
package user.apocalypsenight.entity.projectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;
import user.apocalypsenight.util.GuildUtil;

public class IceChunkEntity extends ThrowableItemProjectile {

    /**
     * Fallback for the rendered item, used as the first displayItem and again by m_7881_ if no
     * item is cached.
     */
    private static final Item DEFAULT_DISPLAY_ITEM = Items.f_42755_;

    private float damage = 10.0F;
    private float splashRadius = 1.8F;
    private int freezeAddTicks = 80;

    private ParticleOptions particle = ParticleTypes.f_175821_;
    private Item displayItem = DEFAULT_DISPLAY_ITEM;
    /**
     * m_7881_ fills this from displayItem on first use. setDisplayItem overwrites it, so a later
     * item change shows up right away.
     */
    private Item cachedItem = null;

    private int life = 0;
    /**
     * Each server-side call of m_8119_ raises life by one, and the projectile is removed when life
     * reaches maxLife. For example, setMaxLife(60) removes it on the 60th call, and a value of 0
     * or less removes it on the first call.
     */
    private int maxLife = 120;

    public IceChunkEntity(EntityType<? extends IceChunkEntity> type, Level level) {
        super(type, level);
    }

    public IceChunkEntity(EntityType<? extends IceChunkEntity> type, Level level, LivingEntity owner) {
        super(type, owner, level);
    }

    @Override
    protected Item m_7881_() {
        if (this.cachedItem == null) {
            this.cachedItem = this.displayItem;
        }
        if (this.cachedItem == null) {
            this.cachedItem = DEFAULT_DISPLAY_ITEM;
        }
        return this.cachedItem;
    }

    @Override
    public ItemStack m_7846_() {
        return new ItemStack(m_7881_());
    }

    /**
     * The setters return this so a spawner can chain them. Numeric setters do no validation, so
     * zero or negative values are stored as given.
     */
    public IceChunkEntity setDamage(float damage) {
        this.damage = damage;
        return this;
    }

    public IceChunkEntity setSplashRadius(float radius) {
        this.splashRadius = radius;
        return this;
    }

    public IceChunkEntity setFreezeAddTicks(int ticks) {
        this.freezeAddTicks = ticks;
        return this;
    }

    public IceChunkEntity setMaxLife(int ticks) {
        this.maxLife = ticks;
        return this;
    }

    public IceChunkEntity setParticleOptions(ParticleOptions options) {
        // A null argument is ignored, which keeps the previous particle.
        if (options != null) {
            this.particle = options;
        }
        return this;
    }

    public IceChunkEntity setDisplayItem(Item item) {
        // A null item is ignored. A non-null item replaces both displayItem and the cache, because
        // m_7881_ would otherwise keep returning the item it cached earlier.
        if (item != null) {
            this.displayItem = item;
            this.cachedItem = item;
        }
        return this;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Lifetime is counted only while f_46443_ is false, and only that branch removes the
        // projectile.
        if (!this.m_9236_().f_46443_) {
            this.life++;
            if (this.life >= this.maxLife) {
                this.m_146870_();
            }
        }

        // Trail of 2 particles with a 0.08 spread at the current position on each server-side
        // call.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    this.particle,
                    this.m_20185_(),
                    this.m_20186_(),
                    this.m_20189_(),
                    2,
                    0.08D,
                    0.08D,
                    0.08D,
                    0.01D
            );
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);

        if (this.m_9236_().f_46443_) {
            return;
        }

        // Direct hit on a living entity: damage it, apply the effect, splash, then remove the
        // projectile.
        if (result.m_82443_() instanceof LivingEntity living) {
            // Hitting its own owner removes the projectile with no damage and no splash.
            if (result.m_82443_() == this.m_19749_()) {
                this.m_146870_();
                return;
            }

            // The owner counts only when it is a living entity. Otherwise null flows on, so the
            // damage source, the friendly check and the owner effect all fall back to their
            // no-owner cases.
            LivingEntity ownerLiving = (this.m_19749_() instanceof LivingEntity attacker) ? attacker : null;

            // Credits the owner when one is known. Otherwise the projectile is passed as both
            // arguments.
            DamageSource source = ownerLiving != null
                    ? this.m_269291_().m_269299_(this, ownerLiving)
                    : this.m_269291_().m_269390_(this, this);

            // Captured pals of the same guild take no direct damage, but the splash below still
            // runs.
            if (!isFriendlyPal(ownerLiving, living)) {
                living.m_6469_(source, this.damage);
                applyOwnerEffect(ownerLiving, living);
            }

            explode(ownerLiving);
            this.m_146870_();
            return;
        }

        // A non-living entity hit splashes with no owner, so friendly checks and the owner's
        // custom effect do not apply. The projectile is not removed here; m_6532_ removes it.
        explode(null);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);

        if (this.m_9236_().f_46443_) {
            return;
        }

        // Entity hits already exploded in m_5790_, so they only remove the projectile here.
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            this.m_146870_();
            return;
        }

        // Any other hit explodes with the owner and then removes the projectile.
        LivingEntity ownerLiving = (this.m_19749_() instanceof LivingEntity attacker) ? attacker : null;
        explode(ownerLiving);
        this.m_146870_();
    }

    /**
     * Does nothing outside a ServerLevel. Otherwise it spawns a 40-particle burst and plays a
     * sound, then damages every living entity in the splash area.
     */
    private void explode(@Nullable LivingEntity ownerLiving) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        serverLevel.m_8767_(
                this.particle,
                this.m_20185_(),
                this.m_20186_(),
                this.m_20189_(),
                40,
                0.55D,
                0.35D,
                0.55D,
                0.02D
        );

        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 0.9F, 0.7F);

        // The splash area is derived from m_20191_, using splashRadius on x and z and a fixed 1.2
        // on y.
        AABB area = this.m_20191_().m_82377_(this.splashRadius, 1.2D, this.splashRadius);

        DamageSource source = ownerLiving != null
                ? this.m_269291_().m_269299_(this, ownerLiving)
                : this.m_269291_().m_269390_(this, this);

        for (LivingEntity target : this.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                entity -> entity.m_6084_() && entity != ownerLiving
        )) {
            if (isFriendlyPal(ownerLiving, target)) {
                continue;
            }

            target.m_6469_(source, this.damage);
            applyOwnerEffect(ownerLiving, target);
        }
    }

    private boolean isFriendlyPal(@Nullable LivingEntity ownerLiving, LivingEntity target) {
        // Friendly only when both owner and target are PalBaseEntity, both are captured and
        // GuildUtil reports the same guild. A null owner always yields false.
        if (!(ownerLiving instanceof PalBaseEntity ownerPal) || !(target instanceof PalBaseEntity targetPal)) {
            return false;
        }
        if (!ownerPal.isCaptured() || !targetPal.isCaptured()) {
            return false;
        }
        return GuildUtil.sameGuild(ownerPal, targetPal);
    }

    private void applyOwnerEffect(@Nullable LivingEntity ownerLiving, LivingEntity target) {
        // Captured bosses in the same guild get no effect, though the damage has already been
        // applied.
        if (ownerLiving instanceof BossMatouBaseEntity attackerBoss
                && target instanceof BossMatouBaseEntity targetBoss
                && attackerBoss.isCaptured()
                && targetBoss.isCaptured()
                && GuildUtil.sameGuild(attackerBoss, targetBoss)) {
            return;
        }

        // A SnowyBoss02Entity owner applies its own elemental effect in place of the default one.
        if (ownerLiving instanceof SnowyBoss02Entity snowyBoss) {
            snowyBoss.applyElementalEffectTo(target);
            return;
        }

        // Default effect: 60 ticks at amplifier 2. The freeze value then becomes the target's
        // m_146888_() plus freezeAddTicks, passed through Mth.m_14045_ with bounds 0 and 400. For
        // example, 100 plus the default 80 gives 180.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
        target.m_146917_(Mth.m_14045_(target.m_146888_() + this.freezeAddTicks, 0, 400));
    }
}
