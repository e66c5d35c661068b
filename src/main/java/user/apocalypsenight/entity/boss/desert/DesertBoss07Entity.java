/*
 * Desert boss that takes all its behaviour from Boss07BaseEntity and leaves the phase-2 start hook
 * empty.
 */
package user.apocalypsenight.entity.boss.desert;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.Boss07BaseEntity;

public class DesertBoss07Entity extends Boss07BaseEntity {
    public DesertBoss07Entity(EntityType<? extends DesertBoss07Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onPhase2Start() {
    }
}
