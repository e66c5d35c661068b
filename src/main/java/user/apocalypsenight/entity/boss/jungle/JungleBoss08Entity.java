package user.apocalypsenight.entity.boss.jungle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import user.apocalypsenight.entity.boss.Boss07BaseEntity;

/**
 * Jungle variant of {@link Boss07BaseEntity}; all behaviour comes from the base class.
 */
public class JungleBoss08Entity extends Boss07BaseEntity {

    /**
     * Adds nothing to the base class beyond its own entity type.
     */
    public JungleBoss08Entity(EntityType<? extends JungleBoss08Entity> type, Level level) {
        super(type, level);
    }

    /**
     * Empty override: the base class's phase 2 handling runs alone.
     */
    @Override
    protected void onPhase2Start() {
    }
}
