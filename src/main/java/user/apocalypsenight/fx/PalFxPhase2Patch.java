/*
 * Standalone big miasma burst that holds no state and draws every cloud through
 * PalFx.spawnBlackMiasma. It places six at pos, then 24 shifted by random x and z offsets with y
 * kept, 30 in all, and a null level or pos returns before anything spawns.
 */
package user.apocalypsenight.fx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Bigger miasma burst.
 */
public class PalFxPhase2Patch {
    private PalFxPhase2Patch() {}

    public static void spawnBlackMiasmaBig(ServerLevel level, Vec3 pos) {
        if (level == null || pos == null) return;

        // center burst
        for (int i = 0; i < 6; i++) {
            PalFx.spawnBlackMiasma(level, pos);
        }

        // random bursts around the center
        for (int i = 0; i < 24; i++) {
            double ox = (level.m_213780_().m_188500_() - 0.5D) * 6.0D;
            double oz = (level.m_213780_().m_188500_() - 0.5D) * 6.0D;
            PalFx.spawnBlackMiasma(level, pos.m_82520_(ox, 0.0D, oz));
        }
    }
}
