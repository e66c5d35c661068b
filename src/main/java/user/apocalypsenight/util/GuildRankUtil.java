/*
 * Stores guild rank progress as three integers in the player's persistent data: points, level and
 * stars. addPoints spends accumulated points on levels, where each level costs 10 plus 5 times the
 * current level. On reaching 100, the level either stays capped at 100, if stop-at-100 is set, or
 * wraps back to 1 and awards a star. All readers clamp negative stored values to 0.
 */
package user.apocalypsenight.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class GuildRankUtil {
    public static final String KEY_POINTS = "apocalypse_night_guild_rank_points";
    public static final String KEY_LEVEL = "apocalypse_night_guild_level";
    public static final String KEY_STARS = "apocalypse_night_guild_stars";
    public static final String KEY_STOP_AT_100 = "apocalypse_night_guild_stop_at_100";

    private GuildRankUtil() {}

    public static int getPoints(ServerPlayer sp) {
        return Math.max(0, sp.getPersistentData().m_128451_(KEY_POINTS));
    }

    public static int getLevel(ServerPlayer sp) {
        return Math.max(0, sp.getPersistentData().m_128451_(KEY_LEVEL));
    }

    public static int getStars(ServerPlayer sp) {
        return Math.max(0, sp.getPersistentData().m_128451_(KEY_STARS));
    }

    public static boolean stopAt100(ServerPlayer sp) {
        return sp.getPersistentData().m_128471_(KEY_STOP_AT_100);
    }

    public static boolean toggleStopAt100(ServerPlayer sp) {
        CompoundTag t = sp.getPersistentData();
        boolean next = !t.m_128471_(KEY_STOP_AT_100);
        t.m_128379_(KEY_STOP_AT_100, next);
        return next;
    }

    public static int requiredForNextLevel(int currentLevel) {
        // For example, level 0 needs 10 points and level 3 needs 25. A negative level is priced
        // like level 0.
        return 10 + (Math.max(0, currentLevel) * 5);
    }

    public static void addPoints(ServerPlayer sp, int add) {
        // Zero or negative amounts are ignored, so points can never be taken away here.
        if (add <= 0) return;
        CompoundTag t = sp.getPersistentData();
        int points = Math.max(0, t.m_128451_(KEY_POINTS)) + add;
        int level = Math.max(0, t.m_128451_(KEY_LEVEL));
        int stars = Math.max(0, t.m_128451_(KEY_STARS));
        boolean stopAt100 = t.m_128471_(KEY_STOP_AT_100);

        while (true) {
            // When capped at 100 with stop-at-100 set, added points are kept but never spent.
            if (level >= 100 && stopAt100) break;
            int req = requiredForNextLevel(level);
            if (points < req) break;
            points -= req;
            level++;
            // For example, level 99 with 600 points pays 505 and reaches 100. Without the cap this
            // becomes a star and level 1, and the loop goes on to pay 15 for level 2, leaving 80
            // points.
            if (level >= 100) {
                if (stopAt100) {
                    level = 100;
                    break;
                }
                stars++;
                level = 1;
            }
        }

        t.m_128405_(KEY_POINTS, Math.max(0, points));
        t.m_128405_(KEY_LEVEL, Math.max(0, level));
        t.m_128405_(KEY_STARS, Math.max(0, stars));
    }

    public static int bonusTier(ServerPlayer sp) {
        // For example, level 37 gives tier 3, and level 100 gives tier 10.
        return getLevel(sp) / 10;
    }
}
