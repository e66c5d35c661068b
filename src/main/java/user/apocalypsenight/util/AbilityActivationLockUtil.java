/*
 * Applies one shared lock across every ability by storing an absolute game-time deadline in the
 * player's persistent data. startGlobalLock writes a deadline 200 ticks ahead, and the other
 * methods compare it with the current time.
 */
package user.apocalypsenight.util;

import net.minecraft.server.level.ServerPlayer;

public final class AbilityActivationLockUtil {
    private static final String KEY_LOCK_UNTIL = "apocalypse_night_ability_global_lock_until";
    private static final int GLOBAL_LOCK_TICKS = 200;

    private AbilityActivationLockUtil() {}

    public static boolean isLocked(ServerPlayer player) {
        return getRemainingTicks(player) > 0L;
    }

    public static long getRemainingTicks(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        long until = player.getPersistentData().m_128454_(KEY_LOCK_UNTIL);
        // A missing key reads as 0, and the clamp turns an expired deadline into 0. For example,
        // until 1200 at now 1300 gives 0.
        return Math.max(0L, until - now);
    }

    public static void startGlobalLock(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        // This overwrites any existing deadline, including a later one.
        player.getPersistentData().m_128356_(KEY_LOCK_UNTIL, now + GLOBAL_LOCK_TICKS);
    }
}
