/*
 * Jungle boss that keeps SnowyBoss02Entity's behaviour and only swaps its visuals and hit effect.
 * One near-black dust option serves both the breath and the phase 2 particles, phase 2 drops show
 * Items.f_42175_, and each elemental hit applies MobEffects.f_19615_.
 */
package user.apocalypsenight.entity.boss.jungle;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;

/**
 * Jungle boss built on {@link SnowyBoss02Entity}, with black breath and phase 2 particles.
 */
public class JungleBoss03Entity extends SnowyBoss02Entity {

    /**
     * Every channel is 0.05, a very dark grey, and scale 1.0 is plain dust size. Both particle
     * getters return this one shared static instance.
     */
    private static final DustParticleOptions BLACK =
            new DustParticleOptions(new Vector3f(0.05f, 0.05f, 0.05f), 1.0f);

    public JungleBoss03Entity(EntityType<? extends JungleBoss03Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected ParticleOptions getBreathParticleOptions() {
        return BLACK;
    }

    @Override
    protected ParticleOptions getPhase2ParticleOptions() {
        return BLACK;
    }

    @Override
    protected Item getPhase2DropItem() {
        // Item shown on the falling phase 2 ice chunks, replacing the parent boss's item.
        return Items.f_42175_;
    }

    @Override
    protected void applyElementalEffect(LivingEntity target) {
        // Lasts 60 ticks, three seconds at 20 ticks per second; amplifier 1 is the effect's second
        // level.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 1));
    }
}
