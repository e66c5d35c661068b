/*
 * Declares a forest boss built wholly on Boss07BaseEntity, with an empty phase-two hook, so
 * entering phase two adds nothing here.
 */
package user.apocalypsenight.entity.boss.forest;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.Boss07BaseEntity;

public class ForestBoss07Entity extends Boss07BaseEntity {
    public ForestBoss07Entity(EntityType<? extends ForestBoss07Entity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void onPhase2Start() {
    }

}
