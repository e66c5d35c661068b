/*
 * A shield variant that uses the shared Forestnite attributes with 10 attack damage. After each
 * landed hit, on top of the base hit and its elemental effect, it adds a horizontal shove away
 * from itself.
 */
package user.apocalypsenight.entity.forestnite;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ForestniteShieldEntity extends ForestniteWeaponEntity {
    private static final double ATTACK_DAMAGE = 10.0D;
    private static final double MOVE_SPEED = 1.2D;
    private static final double KNOCKBACK = 4.0D;

    public ForestniteShieldEntity(EntityType<? extends ForestniteShieldEntity> type, Level level) {
        super(type, level);
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return ForestniteWeaponEntity.createAttributes(ATTACK_DAMAGE, MOVE_SPEED);
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof LivingEntity living) {
            double dx = living.m_20185_() - m_20185_();
            double dz = living.m_20189_() - m_20189_();
            // Worked example: dx=3, dz=4 gives len 5, so m_5997_ receives 2.4, 0.2, 3.2. The
            // length guard skips targets standing at the same x and z, where dividing by a
            // near-zero length would give huge or undefined values.
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 0.0001D) {
                dx /= len;
                dz /= len;
                living.m_5997_(dx * KNOCKBACK, 0.2D, dz * KNOCKBACK);
            }
        }
        return hit;
    }
}
