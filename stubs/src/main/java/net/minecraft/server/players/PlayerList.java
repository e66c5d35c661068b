// Stand-in for Minecraft's PlayerList: logging players in and out, respawning them, and operators.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private static final double SPAWN_X = 0.5;
    private static final double SPAWN_Z = 0.5;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    /** The player data saved at logout and loaded at the next login, as the world's playerdata files. */
    private final Map<UUID, CompoundTag> savedPlayerData = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public ServerPlayer login(String name) {
        ServerPlayer player = spawnPlayer(name, offlineUuid(name));
        CompoundTag saved = savedPlayerData.get(player.m_20148_());
        if (saved != null) {
            player.m_20258_(saved);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            minecraft.login(player);
        }
        return player;
    }

    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayerData.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
        player.m_284548_().removeEntity(player);
        players.remove(player);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            logout(player);
        }
    }

    /** A new player object with the same UUID replaces the old one, as after death or leaving the End. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        old.m_284548_().removeEntity(old);
        players.remove(old);
        ServerPlayer player = spawnPlayer(old.m_7755_().getString(), old.m_20148_());
        player.restoreFrom(old, keepAllPlayerData);
        // With Forge, Minecraft also posts PlayerRespawnEvent on a respawn; this stub posts only
        // Clone.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepAllPlayerData));
        return player;
    }

    private ServerPlayer spawnPlayer(String name, UUID uuid) {
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, name);
        player.setUUID(uuid);
        // Minecraft places players at their saved spot, their bed or the world spawn; this stub
        // starts each one at this fixed point.
        player.m_7678_(SPAWN_X, Level.GROUND_Y, SPAWN_Z, 0.0f, 0.0f);
        players.add(player);
        level.m_7967_(player);
        return player;
    }

    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.m_7755_().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    public void op(ServerPlayer player) {
        ops.add(player.m_20148_());
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.m_20148_());
    }
}
