package user.apocalypsenight.client;

/**
 * Client-side copy of the guild rank values that the effect tooltip reads. All values are 0 until
 * set is called.
 */
public final class GuildRankClientState {
    public static int points = 0;
    public static int level = 0;

    public static int stars = 0;

    public static int levelRank = 0;

    private GuildRankClientState() {
    }

    /**
     * Negative inputs are clamped to 0, so the values are never negative.
     */
    public static void set(int p, int l, int s, int r) {
        points = Math.max(0, p);
        level = Math.max(0, l);
        stars = Math.max(0, s);
        levelRank = Math.max(0, r);
    }
}
