/*
 * Runs the an_ultimate_points command on a fresh test server and checks two things: the console
 * reply text and the points each ability track then holds for Steve. Each test starts its own
 * server and logs Steve in, and the server is stopped afterwards, so points never carry over
 * between tests.
 */
package user.apocalypsenight.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;

class UltimatePointsCommandTest {
    private MinecraftServer server;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Steve");
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Captures what the console prints while the command runs. A refusal can then be checked by
     * its text, even though no exception reaches the caller.
     */
    private String console(String command) {
        return TestHost.printedBy(() ->
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
    }

    @Test
    void consoleGrantsPointsToANamedPlayer() {
        String reply = console("an_ultimate_points give stealth 10 Steve");

        assertTrue(reply.contains("Granted 10 ultimate points: ability=stealth, players=1, tracks=1"), reply);
        assertEquals(10, StealthAbilityEvents.getUltimatePoints(steve));
    }

    @Test
    void allTracksAreClampedTo150() {
        // 10000 is far above the cap, so each of the three tracks must end at exactly 150.
        String reply = console("an_ultimate_points give all 10000 Steve");

        assertTrue(reply.contains("players=1, tracks=3"), reply);
        assertEquals(150, StealthAbilityEvents.getUltimatePoints(steve));
        assertEquals(150, BuilderAbilityEvents.getUltimatePoints(steve));
        assertEquals(150, ScannerAbilityEvents.getUltimatePoints(steve));
    }

    @Test
    void mistakesAreRefusedAndNobodyGetsPoints() {
        assertTrue(console("an_ultimate_points give stealth 10").contains("requires a player executor"));
        assertTrue(console("an_ultimate_points give flying 10 Steve").contains("Ability must be stealth"));
        assertTrue(console("an_ultimate_points give stealth 0 Steve").contains("must not be less than 1"));

        // A player below permission level 2 does not see the command at all.
        server.getCommands().performPrefixedCommand(steve.createCommandSourceStack(), "an_ultimate_points give stealth 10");

        // This is checked once, after all the attempts. None of the three refused console
        // commands, and not the command Steve cannot see, may have left any stealth points.
        assertEquals(0, StealthAbilityEvents.getUltimatePoints(steve));
    }
}
