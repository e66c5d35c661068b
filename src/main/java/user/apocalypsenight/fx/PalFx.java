/*
 * Server-side miasma effects built only from vanilla parts. spawnBlackMiasma configures one
 * AreaEffectCloud at a point, passes it to level.m_7967_, then makes two level.m_8767_ particle
 * calls around it. spawnBlackMiasmaBig builds a larger burst by repeating that routine six times
 * at the centre and 24 times at random horizontal offsets, for 30 clouds per call. No fields are
 * kept, and everything spawned goes into the level passed in.
 */
package user.apocalypsenight.fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Lightweight effect helpers.
 *
 * <p>
 * Uses vanilla particles and an AreaEffectCloud instead of custom particles.
 */
public final class PalFx {

    private PalFx() {
    }

    /**
     * Spawn the "Black Miasma" gas cloud (server side).
     */
    public static void spawnBlackMiasma(ServerLevel level, Vec3 pos) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
        cloud.m_19724_(ParticleTypes.f_123765_);
        cloud.m_19712_(1.2F);
        cloud.m_19732_(0.0F);
        cloud.m_19738_(0.0F);
        cloud.m_19740_(0);
        cloud.m_19734_(40);
        cloud.m_20242_(true);
        level.m_7967_(cloud);

        // Extra smoke puffs (vanilla particles only)
        level.m_8767_(ParticleTypes.f_123755_,
                pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_,
                18,
                0.35, 0.25, 0.35,
                0.01);

        // Differs from the call above only in particle type, a y lift of 0.2 instead of 0.4, a
        // count argument of 22 instead of 18, and 0.45 instead of 0.35 for the x and z arguments.
        level.m_8767_(ParticleTypes.f_123762_,
                pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                22,
                0.45, 0.25, 0.45,
                0.01);
    }

public static void spawnBlackMiasmaLarge(Level level, Vec3 center) {
    for (int i = 0; i < 80; i++) {
        double rx = (level.f_46441_.m_188500_() - 0.5D) * 6.0D;
        double ry = level.f_46441_.m_188500_() * 3.0D;
        double rz = (level.f_46441_.m_188500_() - 0.5D) * 6.0D;
    }
}

    /**
     * Big miasma burst.
     */
    public static void spawnBlackMiasmaBig(ServerLevel level, Vec3 pos) {
        if (level == null || pos == null) return;

        for (int i = 0; i < 6; i++) {
            spawnBlackMiasma(level, pos);
        }
        // random sub-clouds around the center
        for (int i = 0; i < 24; i++) {
            // Example offset: a draw of 0.75 gives (0.75 - 0.5) * 6.0 = 1.5, and a draw of 0.25
            // gives -1.5.
            double ox = (level.m_213780_().m_188500_() - 0.5) * 6.0;
            double oz = (level.m_213780_().m_188500_() - 0.5) * 6.0;
            spawnBlackMiasma(level, pos.m_82520_(ox, 0.0, oz));
        }
    }

}
