/*
 * A larger, tougher CodeWhiteEntity variant: it raises the base boss health to 6000 and the attack
 * multiplier to 4, and returns one fixed 2.1 by 4.6 hitbox for every pose.
 */
package user.apocalypsenight.entity;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

/**
 * CodeBlack: CodeWhite ile aynı ilke; daha büyük hitbox, can ve saldırı çarpanı.
 */
public class CodeBlackEntity extends CodeWhiteEntity {
    /**
     * Shared by all instances and returned regardless of pose, so crouching or other poses never
     * shrink the box.
     */
    private static final EntityDimensions HITBOX = EntityDimensions.m_20395_(2.1f, 4.6f);

    public CodeBlackEntity(EntityType<? extends CodeBlackEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 120; // deneyim ödülü
    }

    @Override protected double bossBaseMaxHealth()       { return  6000.0; }
    @Override protected double getAttackPowerMultiplier(){ return     4.0; }
    @Override public EntityDimensions m_6972_(Pose pose)  { return HITBOX; }
}
