package user.apocalypsenight.entity.boss.snowy;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.Boss01BaseEntity;

/**
 * Snowy variant of {@link Boss01BaseEntity}; its elemental effect freezes the target.
 */
public class SnowyBoss01Entity extends Boss01BaseEntity {

    /**
     * Only forwards to the base constructor.
     */
    public SnowyBoss01Entity(EntityType<? extends SnowyBoss01Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onPhase2Start() {
    }

    @Override
    protected void applyElementalEffect(LivingEntity target) {
        // Friendly boss targets are skipped entirely.
        if (isFriendlyBossTarget(target)) return;
        // Adds 60 frozen ticks per hit, capped at 300
        target.m_146917_(Math.min(target.m_146888_() + 60, 300));
    }
}
