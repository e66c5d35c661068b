/*
 * Maps guild ids to leader UUIDs in one world SavedData, with each UUID stored as a string inside
 * the "leaders" compound. get loads or creates the data through the level's data storage.
 * setLeader writes or removes an entry and marks the data dirty, and getLeader parses the entry
 * back into a UUID.
 */
package user.apocalypsenight.data;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Хранит лидеров гильдий в мировом SavedData.
 */
public class GuildLeaderSavedData extends SavedData {
    private static final String DATA_NAME = "apocalypse_night_guild_leaders";
    private static final String KEY_LEADERS = "leaders";

    private final CompoundTag leaderByGuild = new CompoundTag();

    public static GuildLeaderSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                GuildLeaderSavedData::load,
                GuildLeaderSavedData::new,
                DATA_NAME
        );
    }

    public static GuildLeaderSavedData load(CompoundTag tag) {
        GuildLeaderSavedData data = new GuildLeaderSavedData();
        // 10 — тип составного тега
        if (tag.m_128425_(KEY_LEADERS, 10)) {
            data.leaderByGuild.m_128391_(tag.m_128469_(KEY_LEADERS));
        }
        return data;
    }

    public UUID getLeader(String guildId) {
        // A null or blank guild id never has a leader, and setLeader ignores such ids the same
        // way.
        if (guildId == null || guildId.isBlank()) return null;
        String raw = leaderByGuild.m_128461_(guildId);
        // A guild with no stored entry yields null.
        if (raw == null || raw.isBlank()) return null;
        try {
            // A stored string that is not a valid UUID is reported as no leader instead of
            // throwing.
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public void setLeader(String guildId, UUID uuid) {
        if (guildId == null || guildId.isBlank()) return;
        // Passing a null UUID removes the guild's entry, which clears its leader.
        if (uuid == null) {
            leaderByGuild.m_128473_(guildId);
        } else {
            leaderByGuild.m_128359_(guildId, uuid.toString());
        }
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_(KEY_LEADERS, leaderByGuild.m_6426_());
        return tag;
    }
}
