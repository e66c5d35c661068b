/*
 * Reuses SnowyBoss02Entity's behaviour with a yellow theme. The breath and phase-2 particle
 * getters both return one yellow dust instance, the phase-2 drop is Items.f_42216_, and the
 * elemental hook calls m_20254_ with 4 on each target it is given.
 */
package user.apocalypsenight.entity.boss.desert;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;

public class DesertBoss03Entity extends SnowyBoss02Entity {
    /**
     * Colour is red 1.0, green 0.90 and blue 0.20 at scale 1.0, built once and shared by both
     * particle getters.
     */
    private static final DustParticleOptions YELLOW = new DustParticleOptions(new Vector3f(1.0F, 0.90F, 0.20F), 1.0F);

    public DesertBoss03Entity(EntityType<? extends DesertBoss03Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected ParticleOptions getBreathParticleOptions() {
        return YELLOW;
    }

    @Override
    protected ParticleOptions getPhase2ParticleOptions() {
        return YELLOW;
    }

    @Override
    protected Item getPhase2DropItem() {
        return Items.f_42216_;
    }

    @Override
    protected void applyElementalEffect(LivingEntity target) {
        target.m_20254_(4);
    }
}
