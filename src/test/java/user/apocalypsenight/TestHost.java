package user.apocalypsenight;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/**
 * Loads the mod once per JVM on a client host, as the game does, and starts a fresh server for
 * each test.
 */
public final class TestHost {

    private TestHost() {}

    public static MinecraftServer startServer() {
        // Runs before every server start; loading as the client dist is what makes the client
        // registrations exist for the tests.
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        server.startServer();
        return server;
    }

    /** Runs the server for the given ticks, and the client after each one when it has a player. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            // The client ticks only once it has a player; without one a test runs server-side
            // only.
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft != null && minecraft.f_91074_ != null) {
                minecraft.tick();
            }
        }
    }

    /** Ticks as {@link #tick} until the condition holds, at most max ticks; false if it never did. */
    public static boolean tickUntil(MinecraftServer server, int max, BooleanSupplier condition) {
        // The condition is checked after each tick, never before the first, so max 0 returns false
        // without ticking.
        for (int i = 0; i < max; i++) {
            tick(server, 1);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Gives the target 1000 max health, full, so it outlives the attacks a test watches. */
    public static void toughen(LivingEntity target) {
        // Raising max health leaves current health unchanged, so health is then set to the new
        // maximum as well.
        target.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        target.m_21153_(1000.0F);
    }

    /**
     * An entity of the type spawned at pos, saved, edited and loaded again as a new entity in the
     * level, so a test can start it in a state only its own AI reaches.
     */
    public static <T extends Entity> T reloaded(EntityType<? extends T> type, ServerLevel level, BlockPos pos,
                                                Consumer<CompoundTag> edit) {
        T saved = type.spawn(level, pos, MobSpawnType.NATURAL);
        // Saved before discarding, so the tag holds the freshly spawned state.
        CompoundTag tag = saved.m_20240_(new CompoundTag());
        saved.m_146870_();
        // The UUID is removed so the new entity gets its own and does not collide with the
        // discarded one.
        tag.m_128473_("UUID");
        // The edit sees the tag after the UUID is gone.
        edit.accept(tag);
        T entity = type.m_20615_(level);
        entity.m_20258_(tag);
        // Added as a new entity, so it enters the level with the edited state already loaded.
        level.m_7967_(entity);
        return entity;
    }

    /** The boss bars the player sees, each as its name and colour. */
    public static List<String> bars(ServerPlayer player) {
        return player.bossEvents().stream().map(bar -> bar.getName().getString() + " " + bar.getColor()).toList();
    }

    /** Runs the action and returns what it printed to standard output. */
    public static String printedBy(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes sure everything printed reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a throwing action still leaves System.out as it was.
            System.setOut(original);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
