/*
 * Fourth snowy boss, built on the jungle base JungleBoss0406BaseEntity rather than a snowy one.
 * Its stats and its MobEffects.f_19597_ hit effect copy JungleBoss04Entity exactly, so changing
 * one does not change the other.
 */
package user.apocalypsenight.entity.boss.snowy;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.jungle.JungleBoss0406BaseEntity;

/**
 * Fourth snowy boss; stats are fed into {@link JungleBoss0406BaseEntity}.
 */
public class SnowyBoss04Entity extends JungleBoss0406BaseEntity {

    /**
     * With 405 to 409: health 340, attack 16, armor 12, speed 0.30 and follow range 64. These are
     * the lowest values of snowy bosses 04 to 06; each later boss gains health, attack and armor
     * and loses a little speed.
     */
    private static final double BASE_HP = 340.0;
    private static final double BASE_ATK = 16.0;
    private static final double BASE_ARMOR = 12.0;
    private static final double BASE_SPEED = 0.30;
    private static final double FOLLOW_RANGE = 64.0;

    public SnowyBoss04Entity(EntityType<? extends SnowyBoss04Entity> type, Level level) {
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
