/*
 * Desert boss with a health base of 340 (doubled to 680 by the base class), 16 attack, 12 armor,
 * speed 0.30 and follow range 64; its attack-3 effect calls m_20254_.
 */
package user.apocalypsenight.entity.boss.desert;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class DesertBoss04Entity extends DesertBoss0406BaseEntity {
    private static final double BASE_HP = 340.0D;
    private static final double BASE_ATK = 16.0D;
    private static final double BASE_ARMOR = 12.0D;
    private static final double BASE_SPEED = 0.30D;
    private static final double FOLLOW_RANGE = 64.0D;

    public DesertBoss04Entity(EntityType<? extends DesertBoss04Entity> type, Level level) {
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
        // Ticks become whole seconds by integer division with a floor of 1: the level-1 duration
        // of 200 ticks gives 10, and 19 ticks would still give 1.
        int sec = Math.max(1, durationTicks / 20);
        target.m_20254_(sec);
    }
}
