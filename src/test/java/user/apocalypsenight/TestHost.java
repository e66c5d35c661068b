package user.apocalypsenight;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/**
 * Loads the mod once per JVM on a client host, as the game does, and starts a fresh server for
 * each test.
 */
public final class TestHost {

    private TestHost() {}

    public static MinecraftServer startServer() {
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        server.startServer();
        return server;
    }

    /** Runs the server for the given ticks, and the client after each one when it has a player. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft != null && minecraft.f_91074_ != null) {
                minecraft.tick();
            }
        }
    }

    /** Runs the action and returns what it printed to standard output. */
    public static String printedBy(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
