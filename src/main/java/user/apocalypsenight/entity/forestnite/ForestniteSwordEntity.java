/*
 * The plain melee variant: it adds no behaviour beyond the base class and only feeds 15 attack
 * damage and 1.2 speed into the shared attribute builder.
 */
package user.apocalypsenight.entity.forestnite;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ForestniteSwordEntity extends ForestniteWeaponEntity {
    private static final double ATTACK_DAMAGE = 15.0D;
    private static final double MOVE_SPEED = 1.2D;

    public ForestniteSwordEntity(EntityType<? extends ForestniteSwordEntity> type, Level level) {
        super(type, level);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return ForestniteWeaponEntity.createAttributes(ATTACK_DAMAGE, MOVE_SPEED);
    }
}
