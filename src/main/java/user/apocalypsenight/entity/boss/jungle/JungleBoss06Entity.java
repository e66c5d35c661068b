/*
 * Sixth jungle boss and the strongest of 04 to 06. It passes its fixed numbers to
 * JungleBoss0406BaseEntity through the jungle* hooks and a MobEffects.f_19615_ hit effect through
 * applyVariantElementalEffect. SnowyBoss06Entity uses the same values.
 */
package user.apocalypsenight.entity.boss.jungle;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Sixth jungle boss; stats are fed into {@link JungleBoss0406BaseEntity}.
 */
public class JungleBoss06Entity extends JungleBoss0406BaseEntity {

    /**
     * Up 50 from the fifth boss's 380, against the 40 step before; attack and armor again rise by
     * 2.
     */
    private static final double BASE_HP = 430.0;
    private static final double BASE_ATK = 20.0;
    private static final double BASE_ARMOR = 16.0;
    /**
     * The slowest of the three: 0.30, then 0.29, then 0.28.
     */
    private static final double BASE_SPEED = 0.28;
    private static final double FOLLOW_RANGE = 64.0;

    public JungleBoss06Entity(EntityType<? extends JungleBoss06Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected double jungleBaseMaxHealth() { return BASE_HP; }
    @Override
    protected double jungleBaseAttackDamage() { return BASE_ATK; }
    @Override
    protected double jungleBaseArmor() { return BASE_ARMOR; }
    @Override
    protected double jungleBaseMoveSpeed() { return BASE_SPEED; }
    @Override
    protected double jungleFollowRange() { return FOLLOW_RANGE; }

    @Override
    protected void onPhase2Start() {
    }

    /**
     * Lasts 80 ticks, four seconds at 20 ticks per second, at amplifier 1.
     */
    @Override
    protected void applyVariantElementalEffect(LivingEntity target) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 1));
    }
}
