/*
 * Jungle boss that keeps SnowyBoss02Entity's behaviour and only swaps its visuals and hit effect.
 * One green dust option serves both the breath and the phase 2 particles, phase 2 drops show
 * Items.f_42173_, and each elemental hit applies MobEffects.f_19597_.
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
 * Jungle boss built on {@link SnowyBoss02Entity}, with green breath and phase 2 particles.
 */
public class JungleBoss02Entity extends SnowyBoss02Entity {

    /**
     * Colour is RGB in the 0 to 1 range, mostly green at (0.2, 1.0, 0.2), and scale 1.0 is plain
     * dust size. Both particle getters return this one shared static instance.
     */
    private static final DustParticleOptions GREEN =
            new DustParticleOptions(new Vector3f(0.2f, 1.0f, 0.2f), 1.0f);

    public JungleBoss02Entity(EntityType<? extends JungleBoss02Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected ParticleOptions getBreathParticleOptions() {
        return GREEN;
    }

    @Override
    protected ParticleOptions getPhase2ParticleOptions() {
        return GREEN;
    }

    @Override
    protected Item getPhase2DropItem() {
        // Item shown on the falling phase 2 ice chunks, replacing the parent boss's item.
        return Items.f_42173_;
    }

    @Override
    protected void applyElementalEffect(LivingEntity target) {
        // Lasts 60 ticks, three seconds at 20 ticks per second; amplifier 1 is the effect's second
        // level.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
    }
}
