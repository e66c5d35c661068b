/*
 * Fourth jungle boss. It passes its fixed numbers to JungleBoss0406BaseEntity through the jungle*
 * hooks and its hit effect through applyVariantElementalEffect. SnowyBoss04Entity uses the same
 * values.
 */
package user.apocalypsenight.entity.boss.jungle;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Fourth jungle boss; stats are fed into {@link JungleBoss0406BaseEntity}.
 */
public class JungleBoss04Entity extends JungleBoss0406BaseEntity {

    /**
     * Across bosses 04 to 06, health rises 340, 380, 430, attack 16, 18, 20 and armor 12, 14, 16,
     * while speed falls 0.30, 0.29, 0.28. Follow range stays at 64.
     */
    private static final double BASE_HP = 340.0;
    private static final double BASE_ATK = 16.0;
    private static final double BASE_ARMOR = 12.0;
    private static final double BASE_SPEED = 0.30;
    private static final double FOLLOW_RANGE = 64.0;

    public JungleBoss04Entity(EntityType<? extends JungleBoss04Entity> type, Level level) {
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

    /**
     * Left empty, so this boss adds nothing of its own at the phase 2 hook.
     */
    @Override
    protected void onPhase2Start() {
    }

    @Override
    protected void applyVariantElementalEffect(LivingEntity target) {
        // Lasts 80 ticks, four seconds at 20 ticks per second, at amplifier 1.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
    }
}
