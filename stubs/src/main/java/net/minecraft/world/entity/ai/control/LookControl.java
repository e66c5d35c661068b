// Stand-in for Minecraft's LookControl: turns the mob's head toward a point for a couple of ticks.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(double x, double y, double z) {
        // Unlike the game, the turn speed is fixed at 10 instead of being read from the mob's head
        // turn speed.
        setLookAt(x, y, z, 10.0F, mob.m_8132_());
    }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        double y = entity instanceof LivingEntity ? entity.m_20188_() : entity.m_20186_() + entity.m_20206_() / 2.0D;
        setLookAt(entity.m_20185_(), y, entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        lookAtCooldown = 2;
    }

    public void tick() {
        mob.m_146926_(0.0F);
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.m_20185_();
            double dy = wantedY - mob.m_20188_();
            double dz = wantedZ - mob.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dz) > 1.0E-5D || Math.abs(dx) > 1.0E-5D) {
                float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
                mob.yHeadRot = rotateTowards(mob.yHeadRot, yaw, yMaxRotSpeed);
            }
            if (Math.abs(dy) > 1.0E-5D || horizontal > 1.0E-5D) {
                float pitch = (float) (-(Math.atan2(dy, horizontal) * (180.0D / Math.PI)));
                mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
            }
        } else {
            // The game turns the head toward the body rotation instead and, while the mob is
            // navigating, keeps the head within reach of the body.
            mob.yHeadRot = rotateTowards(mob.yHeadRot, mob.m_146908_(), 10.0F);
        }
    }

    protected float rotateTowards(float current, float wanted, float maxChange) {
        float change = (wanted - current) % 360.0F;
        if (change >= 180.0F) {
            change -= 360.0F;
        }
        if (change < -180.0F) {
            change += 360.0F;
        }
        return current + Math.max(-maxChange, Math.min(maxChange, change));
    }
}
