/*
 * Tracks a separate cooldown for each ability as an absolute game-time deadline, stored under
 * KEY_PREFIX plus the ability key in the player's persistent data. start writes the deadline, and
 * the other methods derive the time remaining from it. The constants name the known keys, but any
 * string gets its own independent slot.
 */
package user.apocalypsenight.util;

import net.minecraft.server.level.ServerPlayer;

public final class AttachmentAbilityCooldownUtil {
    private static final String KEY_PREFIX = "apocalypse_night_attachment_cooldown_until_";
    public static final String ABILITY_LEAP_SLASH = "leap_slash";
    public static final String ABILITY_DUAL_SLASH = "dual_slash";
    public static final String ABILITY_STEALTH_ACTION = "stealth_action";
    public static final String ABILITY_STEALTH_ATTACK = "stealth_attack";
    public static final String ABILITY_BUILDER_WALL = "builder_wall";
    public static final String ABILITY_BUILDER_FIRE = "builder_fire";
    public static final String ABILITY_SCANNER_FIRST = "scanner_first";
    public static final String ABILITY_SCANNER_STUN = "scanner_stun";

    private AttachmentAbilityCooldownUtil() {}

    public static void start(ServerPlayer player, String abilityKey, int ticks) {
        long now = player.m_284548_().m_46467_();
        // Negative ticks are clamped to 0, which makes the deadline equal to now, so isCoolingDown
        // is false straight away. Unlike AttachmentLockUtil.lockFor, this always overwrites the
        // previous deadline, even one further in the future.
        long until = now + Math.max(0, ticks);
        player.getPersistentData().m_128356_(KEY_PREFIX + abilityKey, until);
    }

    public static boolean isCoolingDown(ServerPlayer player, String abilityKey) {
        return getRemainingTicks(player, abilityKey) > 0L;
    }

    public static long getRemainingTicks(ServerPlayer player, String abilityKey) {
        long now = player.m_284548_().m_46467_();
        long until = player.getPersistentData().m_128454_(KEY_PREFIX + abilityKey);
        // For example, start at time 1000 with 60 ticks stores 1060. At 1030 this returns 30, and
        // from 1060 on it returns 0.
        return Math.max(0L, until - now);
    }
}
