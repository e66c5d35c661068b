/*
 * Fifth jungle boss. It passes its fixed numbers to JungleBoss0406BaseEntity through the jungle*
 * hooks and a MobEffects.f_19614_ hit effect through applyVariantElementalEffect.
 * SnowyBoss05Entity uses the same values.
 */
package user.apocalypsenight.entity.boss.jungle;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Fifth jungle boss; stats are fed into {@link JungleBoss0406BaseEntity}.
 */
public class JungleBoss05Entity extends JungleBoss0406BaseEntity {

    /**
     * Up 40 from the fourth boss's 340; attack and armor each rise by 2 over it.
     */
    private static final double BASE_HP = 380.0;
    private static final double BASE_ATK = 18.0;
    private static final double BASE_ARMOR = 14.0;
    private static final double BASE_SPEED = 0.29;
    /**
     * The same 64 as the fourth and sixth bosses; only speed falls, by 0.01, from 0.30 to 0.29.
     */
    private static final double FOLLOW_RANGE = 64.0;

    public JungleBoss05Entity(EntityType<? extends JungleBoss05Entity> type, Level level) {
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
        target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1));
    }
}
