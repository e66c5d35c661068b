// Stand-in for Minecraft's dedicated server start: loads the mod, logs one player in, ticks and runs console commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

public class Main {
    private static final long TICK_MILLIS = 50L;

    public static void main(String[] args) throws InterruptedException {
        String playerName = args.length > 0 ? args[0] : "Player";
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        server.startServer();
        // Unlike Minecraft's server, this stub logs one player in at start, named by the first
        // argument.
        server.m_6846_().login(playerName);
        System.out.println("Server started with player " + playerName + "; type commands, or 'stop' to quit.");

        AtomicBoolean running = new AtomicBoolean(true);
        Thread console = new Thread(() -> readCommands(server, running), "Server console handler");
        console.setDaemon(true);
        console.start();

        while (running.get()) {
            long start = System.currentTimeMillis();
            server.tickServer();
            long spent = System.currentTimeMillis() - start;
            if (spent < TICK_MILLIS) {
                Thread.sleep(TICK_MILLIS - spent);
            }
        }
        server.stopServer();
        System.out.println("Server stopped.");
    }

    // Each line typed on standard input runs as a console command on the server thread.
    private static void readCommands(MinecraftServer server, AtomicBoolean running) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String command = line.trim();
                if (command.isEmpty()) {
                    continue;
                }
                // Minecraft runs stop as an ordinary dispatcher command; here the reader takes it
                // itself and ends the tick loop.
                if (command.equals("stop")) {
                    break;
                }
                server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
            }
        } catch (IOException e) {
            System.err.println("Console closed: " + e.getMessage());
        }
        server.execute(() -> running.set(false));
    }
}
