// Stand-in for Minecraft's Explosion: hurts and pushes living entities in its radius; never breaks blocks.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public void explode() {
        double diameter = radius * 2.0;
        AABB box = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1, x + diameter + 1, y + diameter + 1, z + diameter + 1);
        DamageSource damage = level.m_269111_().explosion(source, source);
        // Only living entities are hit and walls give no cover, unlike Minecraft, which scales
        // impact by how exposed each entity is.
        for (Entity entity : level.getEntities(source, box, candidate -> candidate instanceof LivingEntity)) {
            double impact = 1.0 - Math.sqrt(entity.m_20275_(x, y, z)) / diameter;
            if (impact <= 0.0) {
                continue;
            }
            double dx = entity.m_20185_() - x;
            double dy = entity.m_20188_() - y;
            double dz = entity.m_20189_() - z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The damage keeps its fraction, whereas Minecraft truncates it to whole points.
            entity.m_6469_(damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0));
            if (distance > 0.0) {
                Vec3 push = new Vec3(dx / distance * impact, dy / distance * impact, dz / distance * impact);
                entity.m_20256_(entity.m_20184_().m_82549_(push));
            }
        }
    }
}
