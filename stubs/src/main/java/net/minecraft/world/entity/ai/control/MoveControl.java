// Stand-in for Minecraft's MoveControl: turns the mob toward a wanted position and walks it there at the asked speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean moving;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.speedModifier = speedModifier;
        moving = true;
    }

    // The navigation asks again every tick; without a new wish the mob stops.
    public void tick() {
        // Unlike the game, this control never jumps onto higher ground and never strafes.
        if (!moving) {
            mob.setZza(0.0F);
            return;
        }
        moving = false;
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_20186_();
        double dz = wantedZ - mob.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7D) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        mob.m_146922_(rotlerp(mob.m_146908_(), yaw, 90.0F));
        mob.m_7910_((float) (speedModifier * mob.m_21133_(Attributes.f_22279_)));
    }

    /**
     * The game also wraps the result into 0 to 360 degrees, which this does not.
     */
    protected float rotlerp(float current, float wanted, float maxTurn) {
        float change = (wanted - current) % 360.0F;
        if (change >= 180.0F) {
            change -= 360.0F;
        }
        if (change < -180.0F) {
            change += 360.0F;
        }
        change = Math.max(-maxTurn, Math.min(maxTurn, change));
        return current + change;
    }
}
