/*
 * Checks the fog colour the client renders near Code bosses. A Code boss nearby tints the fog its
 * own colour, the nearest one within 96 blocks wins, and otherwise the plains colour stays. The
 * mod rescans only once a cached game time is reached, so each test resets that field before
 * starting a server whose clock begins at 0.
 */
package user.apocalypsenight.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModEntities;

class CodeFogTest {
    /**
     * Expected plains fog colour, with each channel given as a fraction of 255.
     */
    private static final float[] PLAINS = {0xC0 / 255f, 0xD8 / 255f, 0xFF / 255f};
    private static final float[] BLUE = {0, 0, 1};
    private static final float[] GREEN = {0, 1, 0};

    private MinecraftServer server;
    private ServerLevel level;
    private Minecraft mc;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        // The mod caches its scan until a game time; every test server starts again at time 0.
        var next = CodeSkyColorEvents.class.getDeclaredField("nextRescanTick");
        next.setAccessible(true);
        // Long.MIN_VALUE makes any game time due, so a scan happens on the first tick. A value
        // left from an earlier test could be a later time and would skip the scans here.
        next.setLong(null, Long.MIN_VALUE);
        server = TestHost.startServer();
        level = server.m_129783_();
        server.m_6846_().login("Steve");
        mc = Minecraft.m_91087_();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private Mob spawn(EntityType<? extends Mob> type, int x) {
        Mob mob = type.spawn(level, new BlockPos(x, 64, 0), MobSpawnType.NATURAL);
        mob.m_21557_(true);
        return mob;
    }

    private float[] fog() {
        mc.f_91063_.render(0);
        return mc.f_91063_.fogColor();
    }

    @Test
    void aCodeBossNearbyTintsTheFogItsColour() {
        spawn(ModEntities.CODE_BLUE.get(), 20);
        TestHost.tick(server, 1);

        assertArrayEquals(BLUE, fog());
    }

    @Test
    void theNearestCodeBossWithin96BlocksWinsAndTheScanRepeatsEvery10Ticks() {
        spawn(ModEntities.DESERT_BOSS_01.get(), 3);
        // The desert boss is not a Code boss, and the Code Red at x 100 lies beyond 96 blocks, so
        // the fog stays plains.
        spawn(ModEntities.CODE_RED.get(), 100);
        TestHost.tick(server, 1);
        assertArrayEquals(PLAINS, fog(), "a biome boss, and a Code boss out of range");

        Mob green = spawn(ModEntities.CODE_GREEN.get(), 10);
        spawn(ModEntities.CODE_BLUE.get(), 30);
        // No tick has passed since the last scan, so the new bosses are not seen yet. After ten
        // ticks, green at x 10 is nearer than blue at x 30.
        assertArrayEquals(PLAINS, fog(), "not rescanned yet");
        TestHost.tick(server, 10);
        assertArrayEquals(GREEN, fog());

        // With green removed, the next scan falls back to the blue boss.
        green.m_146870_();
        TestHost.tick(server, 10);
        assertArrayEquals(BLUE, fog());
    }
}
