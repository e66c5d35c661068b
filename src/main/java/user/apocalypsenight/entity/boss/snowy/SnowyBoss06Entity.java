/*
 * Sixth snowy boss, built on the jungle base JungleBoss0406BaseEntity. Its stats and its
 * MobEffects.f_19615_ hit effect copy JungleBoss06Entity exactly, so the two are kept in step by
 * hand.
 */
package user.apocalypsenight.entity.boss.snowy;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.jungle.JungleBoss0406BaseEntity;

/**
 * Sixth snowy boss; stats are fed into {@link JungleBoss0406BaseEntity}.
 */
public class SnowyBoss06Entity extends JungleBoss0406BaseEntity {

    /**
     * Up 50 from the fifth boss's 380, against the 40 step between 04 and 05; attack reaches 20
     * and armor 16.
     */
    private static final double BASE_HP = 430.0;
    private static final double BASE_ATK = 20.0;
    private static final double BASE_ARMOR = 16.0;
    /**
     * The lowest speed of snowy bosses 04 to 06, and follow range stays at 64.
     */
    private static final double BASE_SPEED = 0.28;
    private static final double FOLLOW_RANGE = 64.0;

    public SnowyBoss06Entity(EntityType<? extends SnowyBoss06Entity> type, Level level) {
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
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 1));
    }
}
