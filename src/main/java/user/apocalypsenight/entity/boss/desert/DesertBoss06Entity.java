/*
 * Desert boss with a health base of 430 (doubled to 860 by the base class), 20 attack, 16 armor,
 * speed 0.28 and follow range 64; its attack-3 effect adds a MobEffects.f_19610_ instance to each
 * enemy.
 */
package user.apocalypsenight.entity.boss.desert;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class DesertBoss06Entity extends DesertBoss0406BaseEntity {
    private static final double BASE_HP = 430.0D;
    private static final double BASE_ATK = 20.0D;
    private static final double BASE_ARMOR = 16.0D;
    private static final double BASE_SPEED = 0.28D;
    private static final double FOLLOW_RANGE = 64.0D;

    public DesertBoss06Entity(EntityType<? extends DesertBoss06Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected double desertBaseMaxHealth() { return BASE_HP; }

    @Override
    protected double desertBaseAttackDamage() { return BASE_ATK; }

    @Override
    protected double desertBaseArmor() { return BASE_ARMOR; }

    @Override
    protected double desertBaseMoveSpeed() { return BASE_SPEED; }

    @Override
    protected double desertFollowRange() { return FOLLOW_RANGE; }

    @Override
    protected void onPhase2Start() {
    }

    @Override
    protected void applyAttack3VariantDebuff(LivingEntity target, int durationTicks) {
        // The duration is passed through in ticks unchanged, so the level-scaled 200 or more ticks
        // applies directly, at amplifier 0.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, durationTicks, 0));
    }
}
