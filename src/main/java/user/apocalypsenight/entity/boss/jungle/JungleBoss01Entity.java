/*
 * Jungle form of the first boss tier. It adds nothing at the phase 2 hook, and on each elemental
 * hit it gives targets that are not friendly a MobEffects.f_19597_ effect.
 */
package user.apocalypsenight.entity.boss.jungle;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.Boss01BaseEntity;

/**
 * Jungle variant of {@link Boss01BaseEntity}; all formulas come from the base class.
 */
public class JungleBoss01Entity extends Boss01BaseEntity {

    public JungleBoss01Entity(EntityType<? extends JungleBoss01Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onPhase2Start() {
    }

    @Override
    protected void applyElementalEffect(LivingEntity target) {
        // Returns before any effect is made, so targets that isFriendlyBossTarget accepts are left
        // untouched.
        if (isFriendlyBossTarget(target)) return;
        // Lasts 60 ticks, three seconds at 20 ticks per second, at amplifier 1.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
    }
}
