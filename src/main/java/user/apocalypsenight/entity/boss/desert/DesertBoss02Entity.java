/*
 * Reuses SnowyBoss02Entity's behaviour with a red theme. The breath and phase-2 particle getters
 * both return one red dust instance, the phase-2 drop is Items.f_42174_, and the elemental hook
 * calls m_20254_ with 4 on each target it is given.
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

public class DesertBoss02Entity extends SnowyBoss02Entity {
    /**
     * Colour is red 1.0, green 0.10 and blue 0.10 at scale 1.0, built once and shared by both
     * particle getters.
     */
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0F, 0.10F, 0.10F), 1.0F);

    public DesertBoss02Entity(EntityType<? extends DesertBoss02Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected ParticleOptions getBreathParticleOptions() {
        return RED;
    }

    @Override
    protected ParticleOptions getPhase2ParticleOptions() {
        return RED;
    }

    @Override
    protected Item getPhase2DropItem() {
        return Items.f_42174_;
    }

    @Override
    protected void applyElementalEffect(LivingEntity target) {
        target.m_20254_(4);
    }
}
