/*
 * Reuses all of SnowyBoss02Entity's behaviour and changes only four hooks. Both breath and phase-2
 * particles use purple dust, Items.f_42222_ is the phase-2 drop, and an elemental hit applies
 * MobEffects.f_19614_ at amplifier 1.
 */
package user.apocalypsenight.entity.boss.forest;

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
 * 森ボス02: スノーボス02の構造/既存システムはそのまま継承
 */
public class ForestBoss02Entity extends SnowyBoss02Entity {

  /**
   * The dust colour is RGB on a 0 to 1 scale (0.60, 0.20, 0.80) with particle scale 1.0. The same
   * instance is returned by both particle overrides below.
   */
  private static final DustParticleOptions PURPLE =
      new DustParticleOptions(new Vector3f(0.60f, 0.20f, 0.80f), 1.0f);

  public ForestBoss02Entity(EntityType<? extends ForestBoss02Entity> type, Level level) {
    super(type, level);
  }

  @Override protected ParticleOptions getBreathParticleOptions() { return PURPLE; }
  @Override protected ParticleOptions getPhase2ParticleOptions() { return PURPLE; }

  @Override
  protected Item getPhase2DropItem() { return Items.f_42222_; }

  @Override
  protected void applyElementalEffect(LivingEntity target) {
    // There is no friendly-target check here, so whatever target the caller passes gets 60 ticks
    // at amplifier 1. That is one level above ForestBoss01Entity's hit.
    target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 1));
  }
}
