/*
 * Keeps a lock for each ability as a game-time deadline in the player's persistent data. A
 * deadline can only be pushed later, never shortened.
 */
package user.apocalypsenight.util;

import net.minecraft.server.level.ServerPlayer;

public final class AttachmentLockUtil {
    private static final String KEY_PREFIX = "apocalypse_night_attachment_lock_";

    private AttachmentLockUtil() {}

    public static boolean isLocked(ServerPlayer player, String abilityKey) {
        long now = player.m_284548_().m_46467_();
        long until = player.getPersistentData().m_128454_(KEY_PREFIX + abilityKey);
        // The strict comparison unlocks on the deadline tick itself. A missing key reads as 0, so
        // an ability that was never locked is free.
        return now < until;
    }

    public static void lockFor(ServerPlayer player, String abilityKey, int ticks) {
        long now = player.m_284548_().m_46467_();
        long until = now + Math.max(0, ticks);
        String key = KEY_PREFIX + abilityKey;
        long old = player.getPersistentData().m_128454_(key);
        // Keeps whichever deadline is later. For example, an old deadline of 500 and a new one of
        // 300 leave 500 in place.
        player.getPersistentData().m_128356_(key, Math.max(old, until));
    }
}
