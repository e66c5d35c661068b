/*
 * Holds the guild-rank values shown in the inventory tooltip as static client-side fields, written
 * only through set.
 */
package user.apocalypsenight.client;

public final class GuildRankClientState {
    public static int points = 0;
    public static int level = 0;

    public static int stars = 0;

    public static int levelRank = 0;

    private GuildRankClientState() {
    }

    /**
     * Clamps each value to at least 0; for example, set(-5, 3, 2, -1) stores 0, 3, 2 and 0.
     */
    public static void set(int newPoints, int newLevel, int newStars, int newLevelRank) {
        points = Math.max(0, newPoints);
        level = Math.max(0, newLevel);
        stars = Math.max(0, newStars);
        levelRank = Math.max(0, newLevelRank);
    }
}
