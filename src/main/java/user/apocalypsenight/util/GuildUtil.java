/*
 * Stores each player's guild as a string id in their persistent data, where a blank id means no
 * guild. Each guild's leader is recorded by guild id in GuildLeaderSavedData, reached through a
 * ServerLevel. Comparisons by owner UUID, used for PalBaseEntity pets, resolve each owner to an
 * online player before comparing guild ids. Leadership helpers can assign a first leader and pick
 * the top-ranked online member other than the current leader.
 */
package user.apocalypsenight.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import user.apocalypsenight.data.GuildLeaderSavedData;
import user.apocalypsenight.entity.PalBaseEntity;

public final class GuildUtil {
    public static final String KEY_GUILD_ID = "apocalypse_night_guild_id";

    private GuildUtil() {}

    public static String getGuildId(Player player) {
        // A missing key reads as an empty string, which means no guild.
        return player.getPersistentData().m_128461_(KEY_GUILD_ID);
    }

    public static void setGuildId(Player player, String guildId) {
        // Null is stored as an empty string, so clearing a guild uses the same blank value as
        // never having joined one.
        player.getPersistentData().m_128359_(KEY_GUILD_ID, (guildId == null) ? "" : guildId);
    }

    public static String ensureGuildId(ServerPlayer player) {
        String id = getGuildId(player);
        if (id == null || id.isBlank()) {
            // The generated id is "guild_" plus the first 12 hex digits of the UUID with its
            // dashes removed. For example, 123e4567-e89b-... gives guild_123e4567e89b.
            id = "guild_" + player.m_20148_().toString().replace("-", "").substring(0, 12);
            setGuildId(player, id);
        }
        return id;
    }

    public static boolean sameGuild(Player a, Player b) {
        String ga = getGuildId(a);
        String gb = getGuildId(b);
        // Blank ids never match, so two players without a guild are not treated as guildmates.
        return !ga.isBlank() && ga.equals(gb);
    }

    public static boolean sameGuild(Optional<UUID> ownerA, Optional<UUID> ownerB, Level level) {
        if (ownerA.isEmpty() || ownerB.isEmpty()) return false;
        UUID a = ownerA.get();
        UUID b = ownerB.get();
        // The same owner always counts as the same guild, even with no guild or when offline.
        if (a.equals(b)) return true;
        if (level instanceof ServerLevel sl) {
            ServerPlayer pa = sl.m_7654_().m_6846_().m_11259_(a);
            ServerPlayer pb = sl.m_7654_().m_6846_().m_11259_(b);
            // Different owners compare as false if either one is offline.
            if (pa == null || pb == null) return false;
            return sameGuild(pa, pb);
        }
        return false;
    }

    public static boolean sameGuild(PalBaseEntity a, PalBaseEntity b) {
        return sameGuild(a.getOwnerUUID(), b.getOwnerUUID(), a.m_9236_());
    }

    public static UUID getLeaderUuid(ServerLevel level, String guildId) {
        return GuildLeaderSavedData.get(level).getLeader(guildId);
    }

    public static void setLeaderUuid(ServerLevel level, String guildId, UUID leader) {
        GuildLeaderSavedData.get(level).setLeader(guildId, leader);
    }

    public static void clearLeader(ServerLevel level, String guildId) {
        GuildLeaderSavedData.get(level).setLeader(guildId, null);
    }

    public static boolean isLeader(ServerPlayer player) {
        String guild = getGuildId(player);
        if (guild.isBlank()) return false;
        UUID leader = getLeaderUuid(player.m_284548_(), guild);
        return player.m_20148_().equals(leader);
    }

    public static void ensureLeader(ServerPlayer player) {
        String guild = getGuildId(player);
        if (guild.isBlank()) return;
        // The caller becomes leader only if the guild has no recorded leader, so an existing
        // leader is never replaced here.
        if (getLeaderUuid(player.m_284548_(), guild) == null) {
            setLeaderUuid(player.m_284548_(), guild, player.m_20148_());
        }
    }

    public static List<ServerPlayer> getOnlineMembers(ServerPlayer anyMember, String guildId) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : anyMember.f_8924_.m_6846_().m_11314_()) {
            // Only online players are considered, so offline members never appear in the result.
            if (guildId.equals(getGuildId(p))) out.add(p);
        }
        return out;
    }

    public static ServerPlayer selectTopRankedMemberExcludingLeader(ServerPlayer anyMember, String guildId, UUID excludedLeader) {
        List<ServerPlayer> members = getOnlineMembers(anyMember, guildId);
        // Removes the excluded leader before picking a successor.
        members.removeIf(p -> p.m_20148_().equals(excludedLeader));
        if (members.isEmpty()) return null;
        // Ranks players by stars * 100 + level, then by points, then by UUID, and reverses the
        // order so the highest comes first. Stars 1 at level 5 scores 105 and beats stars 0 at
        // level 99, which scores 99. The UUID tie-breaker keeps the choice deterministic.
        members.sort(
                Comparator.comparingInt((ServerPlayer p) -> (GuildRankUtil.getStars(p) * 100) + GuildRankUtil.getLevel(p))
                        .thenComparingInt(GuildRankUtil::getPoints)
                        .thenComparing((Function<ServerPlayer, UUID>) Entity::m_20148_)
                        .reversed()
        );
        return members.get(0);
    }
}
