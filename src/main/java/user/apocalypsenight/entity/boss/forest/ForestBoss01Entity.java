/*
 * Defines a boss on Boss01BaseEntity whose phase-2 hook does nothing and whose elemental hit gives
 * a short MobEffects.f_19614_ effect to targets that are not friendly.
 */
package user.apocalypsenight.entity.boss.forest;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.Boss01BaseEntity;

/**
 * 森ボス01（カビ）
 */
public class ForestBoss01Entity extends Boss01BaseEntity {

  public ForestBoss01Entity(EntityType<? extends ForestBoss01Entity> type, Level level) {
    super(type, level);
  }

  @Override
  protected void onPhase2Start() {
  }

  @Override
  protected void applyElementalEffect(LivingEntity target) {
    // Friendly targets are skipped. Others get the effect for 60 ticks (3 seconds at 20 ticks per
    // second) at amplifier 0, the lowest level.
    if (isFriendlyBossTarget(target)) return;
    // カビ = 毒
    target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0));
  }
}
