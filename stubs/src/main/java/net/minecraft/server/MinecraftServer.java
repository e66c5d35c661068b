// Stand-in for Minecraft's MinecraftServer: the overworld, the player list, the tick loop, tasks and commands.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Commands commands;
    private int tickCount;

    public MinecraftServer() {
        this(Biomes.PLAINS);
    }

    public MinecraftServer(ResourceKey<Biome> biome) {
        // Only the overworld exists here, so m_129880_ gives null for the Nether and the End,
        // which Minecraft also creates.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, Biomes.holder(biome)));
        playerList = new PlayerList(this);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public int m_129921_() {
        return tickCount;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: permission level 4, replies printed to standard output. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_129783_(), null, 4, "Server");
    }

    public void startServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        LootModifierManager.load();
        ServerLifecycleHooks.handleServerStarted(this);
    }

    /** Queues a task for the start of the next server tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void tickServer() {
        tickCount++;
        runQueuedTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    private void runQueuedTasks() {
        int count;
        synchronized (tasks) {
            count = tasks.size();
        }
        for (int i = 0; i < count; i++) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            task.run();
        }
    }

    public void stopServer() {
        playerList.removeAll();
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
