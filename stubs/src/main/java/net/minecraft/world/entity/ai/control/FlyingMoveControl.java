// Stand-in for Minecraft's FlyingMoveControl: moves the mob toward the wanted position in three dimensions, without gravity.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (!moving) {
            if (!hoversInPlace) {
                mob.m_20242_(false);
            }
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        moving = false;
        mob.m_20242_(true);
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_20186_();
        double dz = wantedZ - mob.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7D) {
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        mob.m_146922_(rotlerp(mob.m_146908_(), yaw, 90.0F));
        double baseSpeed = mob.m_20096_() ? mob.m_21133_(Attributes.f_22279_) : mob.m_21133_(Attributes.f_22280_);
        float speed = (float) (speedModifier * baseSpeed);
        mob.m_7910_(speed);
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (Math.abs(dy) > 1.0E-5D || horizontal > 1.0E-5D) {
            float pitch = (float) (-(Math.atan2(dy, horizontal) * (180.0D / Math.PI)));
            mob.m_146926_(rotlerp(mob.m_146909_(), pitch, maxTurn));
            mob.setYya(dy > 0.0D ? speed : -speed);
        }
    }
}
