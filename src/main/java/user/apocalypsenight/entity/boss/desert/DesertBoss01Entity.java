/*
 * Desert boss that keeps all of Boss01BaseEntity's behaviour, leaves the phase-2 hook empty and
 * supplies its own elemental effect.
 */
package user.apocalypsenight.entity.boss.desert;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.Boss01BaseEntity;

public class DesertBoss01Entity extends Boss01BaseEntity {
    public DesertBoss01Entity(EntityType<? extends DesertBoss01Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onPhase2Start() {
    }

    @Override
    protected void applyElementalEffect(LivingEntity target) {
        // Friendly boss targets are skipped, and every other target gets m_20254_ with 3.
        if (isFriendlyBossTarget(target)) return;
        target.m_20254_(3);
    }
}
