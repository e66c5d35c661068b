/*
 * Reuses SnowyBoss02Entity with pink dust for breath and phase-2 particles and Items.f_42218_ as
 * the phase-2 drop. Its elemental hit acts on the boss itself instead of on the target.
 */
package user.apocalypsenight.entity.boss.forest;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;

public class ForestBoss03Entity extends SnowyBoss02Entity {

  /**
   * The colour is RGB (1.0, 0.40, 0.70) at scale 1.0, and both particle overrides share it.
   */
  private static final DustParticleOptions PINK =
      new DustParticleOptions(new Vector3f(1.0f, 0.40f, 0.70f), 1.0f);

  public ForestBoss03Entity(EntityType<? extends ForestBoss03Entity> type, Level level) {
    super(type, level);
  }

  @Override protected ParticleOptions getBreathParticleOptions() { return PINK; }
  @Override protected ParticleOptions getPhase2ParticleOptions() { return PINK; }

  @Override
  protected Item getPhase2DropItem() { return Items.f_42218_; }

  @Override
  protected void applyElementalEffect(LivingEntity target) {
    // 回復: 命中時にボス自身を回復
    m_5634_(4.0f);
  }
}
