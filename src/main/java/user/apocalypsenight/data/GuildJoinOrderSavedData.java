/*
 * Keeps a per-world counter of the next join number for each guild id, saved under its own data
 * name. assignJoinRank hands out the current counter value, stores that value plus one and marks
 * the data dirty so m_7176_ persists it. It also copies the rank and the guild id into the
 * player's persistent data. load restores the counters from the "next" compound.
 */
package user.apocalypsenight.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Порядковый номер вступления игрока в конкретную гильдию.
 * В Player.getPersistentData() записываем ключи KEY_PLAYER_GUILD_RANK* для удобства чтения,
 * но источник истины в мире — этот SavedData (по идентификатору гильдии).
 */
public class GuildJoinOrderSavedData extends SavedData {
    private static final String DATA_NAME = "apocalypse_night_guild_join_order";
    private static final String KEY_NEXT = "next";

    public static final String KEY_PLAYER_GUILD_RANK = "apocalypse_night_guild_join_rank";
    public static final String KEY_PLAYER_GUILD_RANK_GUILD = "apocalypse_night_guild_join_rank_guild";

    private final CompoundTag nextByGuild = new CompoundTag();

    public static GuildJoinOrderSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                GuildJoinOrderSavedData::load,
                GuildJoinOrderSavedData::new,
                DATA_NAME
        );
    }

    /**
     * Назначает порядковый номер вступления в гильдию (1,2,3...) и кэширует его в persistentData игрока.
     */
    public static int assignJoinRank(ServerLevel level, ServerPlayer player, String guildId) {
        GuildJoinOrderSavedData data = get(level);
        // A guild with no entry reads as 0, and Math.max turns that into rank 1. Trace: counter
        // absent, so rank 1 is returned and 2 is stored; the next call returns 2 and stores 3.
        int next = Math.max(1, data.nextByGuild.m_128451_(guildId));
        data.nextByGuild.m_128405_(guildId, next + 1);
        // Without marking the data dirty, the incremented counter would not be written out.
        data.m_77762_();

        CompoundTag persistent = player.getPersistentData();
        // Each player holds only one rank/guild pair, so a later join in any guild overwrites both
        // keys.
        persistent.m_128405_(KEY_PLAYER_GUILD_RANK, next);
        persistent.m_128359_(KEY_PLAYER_GUILD_RANK_GUILD, guildId);
        return next;
    }

    public static GuildJoinOrderSavedData load(CompoundTag tag) {
        GuildJoinOrderSavedData data = new GuildJoinOrderSavedData();
        // 10 — тип составного тега
        if (tag.m_128425_(KEY_NEXT, 10)) {
            data.nextByGuild.m_128391_(tag.m_128469_(KEY_NEXT));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // A copy is written so that later changes to the live counters do not alter the tag being
        // saved.
        tag.m_128365_(KEY_NEXT, nextByGuild.m_6426_());
        return tag;
    }
}
