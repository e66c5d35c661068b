// Stand-in for Minecraft's AreaEffectCloud: a flat cloud that grows or shrinks and gives its effects to mobs inside.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private ParticleOptions particle = ParticleTypes.ENTITY_EFFECT;
    private float radius;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private float radiusOnUse;
    private float radiusPerTick;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        noPhysics = true;
        m_19712_(3.0F);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        m_6034_(x, y, z);
    }

    public void m_19712_(float radius) {
        this.radius = Math.max(0.0F, Math.min(radius, 32.0F));
        m_6210_();
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return EntityDimensions.m_20395_(radius * 2.0F, 0.5F);
    }

    public void m_19724_(ParticleOptions particle) {
        this.particle = particle;
    }

    public ParticleOptions getParticle() {
        return particle;
    }

    public void m_19734_(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void m_19740_(int waitTime) {
        this.waitTime = waitTime;
    }

    public void m_19732_(float radiusOnUse) {
        this.radiusOnUse = radiusOnUse;
    }

    public void m_19738_(float radiusPerTick) {
        this.radiusPerTick = radiusPerTick;
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client does nothing here, where the game's cloud spawns its particles.
        if (m_9236_().f_46443_) {
            return;
        }
        if (f_19797_ >= waitTime + duration) {
            m_146870_();
            return;
        }
        if (f_19797_ < waitTime) {
            return;
        }
        if (radiusPerTick != 0.0F && !changeRadius(radiusPerTick)) {
            return;
        }
        if (f_19797_ % 5 == 0) {
            applyEffects();
        }
    }

    /** Every 5 ticks: living entities within the radius not hit lately get a quarter of each effect's duration. */
    private void applyEffects() {
        victims.entrySet().removeIf(entry -> f_19797_ >= entry.getValue());
        if (effects.isEmpty()) {
            victims.clear();
            return;
        }
        // Every living entity in range is hit; the game skips those not affected by potions.
        for (LivingEntity living : m_9236_().m_45976_(LivingEntity.class, m_20191_())) {
            double dx = living.m_20185_() - m_20185_();
            double dz = living.m_20189_() - m_20189_();
            if (victims.containsKey(living) || dx * dx + dz * dz > radius * radius) {
                continue;
            }
            victims.put(living, f_19797_ + reapplicationDelay);
            for (MobEffectInstance effect : effects) {
                // An infinite duration of -1 becomes 0 by integer division, where the game keeps
                // infinite effects infinite.
                living.m_7292_(new MobEffectInstance(effect.m_19544_(), effect.m_19557_() / 4, effect.m_19564_(),
                        effect.isAmbient(), effect.isVisible()));
            }
            if (radiusOnUse != 0.0F && !changeRadius(radiusOnUse)) {
                return;
            }
        }
    }

    private boolean changeRadius(float change) {
        float newRadius = radius + change;
        if (newRadius < 0.5F) {
            m_146870_();
            return false;
        }
        m_19712_(newRadius);
        return true;
    }
}
