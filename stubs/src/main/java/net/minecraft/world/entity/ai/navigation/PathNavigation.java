// Stand-in for Minecraft's PathNavigation: the "path" is a straight line to one target point, fed to the move control.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    protected final Mob mob;
    @Nullable private Vec3 target;
    private double speedModifier;

    // The level is not needed by straight-line paths; the parameter keeps the game's constructor shape.
    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speedModifier) {
        target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // Always true here; Minecraft returns false when it finds no path.
        return true;
    }

    public boolean m_5624_(Entity entity, double speedModifier) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speedModifier);
    }

    public void m_26573_() {
        target = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        if (hasReached(target)) {
            target = null;
            return;
        }
        mob.getMoveControl().setWantedPosition(target.f_82479_, target.f_82480_, target.f_82481_, speedModifier);
    }

    // Close enough once within about a block horizontally, or half the width of a wide mob.
    protected boolean hasReached(Vec3 target) {
        double reach = Math.max(1.0D, mob.m_20205_() / 2.0D);
        double dx = target.f_82479_ - mob.m_20185_();
        double dz = target.f_82481_ - mob.m_20189_();
        return dx * dx + dz * dz < reach * reach;
    }
}
