/*
 * A GeckoLib-animated pal mob with fixed stats that spawns a black miasma effect at its own
 * position every 80 ticks on the server. One animation controller switches between a looping walk
 * while the entity is moving and a looping idle otherwise. The GeckoLib instance cache is created
 * once per entity and handed back to GeckoLib on request. The four base overrides give the pal
 * stats, while createAttributes supplies the registered attribute defaults.
 */
package user.apocalypsenight.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

import user.apocalypsenight.fx.PalFx;

public class ApocalynightEntity extends PalBaseEntity implements GeoEntity {

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");

    /**
     * Built once per entity from this instance; getAnimatableInstanceCache must return this same
     * object each time.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ApocalynightEntity(EntityType<? extends ApocalynightEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void m_8119_() {
        // The parent tick runs first, so the effect is added on top of the normal entity update.
        super.m_8119_();

        // örnek FX: her 4 sn’de bir siyah miasma
        if (!m_9236_().f_46443_ && (f_19797_ % 80 == 0) && (m_9236_() instanceof ServerLevel sl)) {
            // Runs only when the tick counter is a multiple of 80 (ticks 0, 80, 160 and so on) and
            // the level is a ServerLevel, which the pattern match also binds as sl for the spawn
            // call.
            PalFx.spawnBlackMiasma(sl, m_20182_());
        }
    }

    /**
     * Chosen again on every animation frame: isMoving true plays WALK and false plays IDLE, and
     * both loop, so CONTINUE keeps the controller running.
     */
    private <T extends ApocalynightEntity> PlayState predicate(AnimationState<T> state) {
        boolean moving = state.isMoving();
        state.getController().setAnimation(moving ? WALK : IDLE);
        return PlayState.CONTINUE;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The third argument, 5, is the transition length in ticks that GeckoLib uses to blend
        // between idle and walk.
        controllers.add(new AnimationController<>(this, "controller", 5, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ======= İstatistik değerleri =======
    @Override protected double baseMaxHealth() { return 40.0; }
    /**
     * These base stats feed the PalBaseEntity scaling, separately from the attribute defaults
     * registered in createAttributes.
     */
    @Override protected double baseAttackDamage() { return 8.0; }
    @Override protected double baseArmor() { return 4.0; }
    @Override protected double baseMoveSpeed() { return 0.30; }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 220.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22281_, 18.0D);
    }
}
