/*
 * Drives a captured SNOWY_BOSS_02 with client input against a test server. Keyboard and mouse
 * events go through the client's handlers, the server is ticked, and the boss's height, attack
 * state and rider links are read back. Setup logs in Steve and runs two ticks, then places the
 * boss at x 0.5, y 64, z 3. Teardown releases every key mapping before stopping the server, which
 * covers keys a test pressed and never released.
 */
package user.apocalypsenight.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;
import user.apocalypsenight.registry.ModEntities;

/** Riding a captured Snowy-family boss. */
class SnowyBossRidingTest {
    private MinecraftServer server;
    private ServerPlayer steve;
    private Minecraft mc;
    private SnowyBoss02Entity boss;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Steve");
        mc = Minecraft.m_91087_();
        TestHost.tick(server, 2);
        boss = ModEntities.SNOWY_BOSS_02.get().m_20615_(steve.m_284548_());
        boss.m_7678_(0.5, 64, 3.0, 0, 0);
        steve.m_284548_().m_7967_(boss);
    }

    @AfterEach
    void stop() {
        KeyMapping.releaseAll();
        server.stopServer();
    }

    /**
     * Sends one raw key event with action GLFW_PRESS or GLFW_RELEASE; it runs no tick, so callers
     * tick the server themselves.
     */
    private void key(int key, int action) {
        mc.keyboardHandler.keyPress(key, 0, action, 0);
    }

    /**
     * Runs one extra tick after the release, so the state read next already reflects it.
     */
    private void hold(int key, int ticks) {
        key(key, GLFW.GLFW_PRESS);
        TestHost.tick(server, ticks);
        key(key, GLFW.GLFW_RELEASE);
        TestHost.tick(server, 1);
    }

    /**
     * Press and release are one tick apart, and no tick follows the release.
     */
    private void click(int button) {
        mc.mouseHandler.onPress(button, GLFW.GLFW_PRESS, 0);
        TestHost.tick(server, 1);
        mc.mouseHandler.onPress(button, GLFW.GLFW_RELEASE, 0);
    }

    @Test
    void riderFliesUpAndDownBreathesAndGetsOffWithV() {
        // Ownership is what lets the right click mount it; the second test shows that a wild boss
        // or one owned by another player takes no rider.
        boss.setOwnerUUID(steve.m_20148_());
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(boss, steve.m_20202_(), "right click mounts the captured boss");

        // Ten ticks of R from y 64 must lift the boss by more than 2.5 blocks.
        hold(GLFW.GLFW_KEY_R, 10);
        double high = boss.m_20186_();
        assertTrue(high > 66.5, "R climbs: y=" + high);
        TestHost.tick(server, 10);
        assertEquals(high, boss.m_20186_(), 0.01, "it hovers with no key held");
        // R is pressed and E tapped, which opens the inventory screen as the message below says. R
        // is then released and Escape pressed while that screen is up, and the climb must still
        // stop.
        key(GLFW.GLFW_KEY_R, GLFW.GLFW_PRESS);
        hold(GLFW.GLFW_KEY_E, 1);
        key(GLFW.GLFW_KEY_R, GLFW.GLFW_RELEASE);
        key(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_PRESS);
        high = boss.m_20186_();
        TestHost.tick(server, 10);
        assertEquals(high, boss.m_20186_(), 0.01, "R let go behind the inventory screen stops the climb");
        // Four ticks of F must take it more than one block below the hover height.
        hold(GLFW.GLFW_KEY_F, 4);
        assertTrue(boss.m_20186_() < high - 1.0, "F descends: y=" + boss.m_20186_());

        // The target is 13 blocks ahead along z (16 minus the boss's 3) and 2 blocks above the
        // boss.
        RavanightEntity target = ModEntities.RAVANIGHT.get().m_20615_(steve.m_284548_());
        target.m_7678_(0.5, boss.m_20186_() + 2.0, 16.0, 0, 0);
        target.m_20242_(true);
        target.m_21557_(true);
        steve.m_284548_().m_7967_(target);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Attack state 1 is the breath.
        assertEquals(1, boss.getAttackState(), "left click starts the breath");
        // After 40 ticks the target must have lost health and carry the effect the message calls
        // chilling.
        TestHost.tick(server, 40);
        assertTrue(target.m_21223_() < target.m_21233_(), "the breath reaches 13 blocks ahead");
        assertTrue(target.m_21023_(MobEffects.f_19597_), "and chills");

        // V must clear the vehicle of both the server and the client player, and leave the boss in
        // follow mode.
        hold(GLFW.GLFW_KEY_V, 1);
        assertNull(steve.m_20202_(), "V dismounts");
        assertNull(mc.f_91074_.m_20202_());
        assertTrue(boss.isFollowMode());
    }

    @Test
    void onlyTheOwnerOfACapturedBossRidesItAndItStaysAboveGround() {
        // The boss has no owner yet, so this interaction must leave Steve on foot.
        steve.interactOn(boss, InteractionHand.MAIN_HAND);
        assertNull(steve.m_20202_(), "a wild boss cannot be ridden");
        boss.setOwnerUUID(steve.m_20148_());
        ServerPlayer alex = server.m_6846_().login("Alex");
        alex.interactOn(boss, InteractionHand.MAIN_HAND);
        assertNull(alex.m_20202_(), "nor someone else's");
        // The owner's interaction mounts him; the shift dismount at the end relies on it.
        steve.interactOn(boss, InteractionHand.MAIN_HAND);
        TestHost.tick(server, 2);

        // F while the boss stands at y 64 must not lower it at all or start flight.
        hold(GLFW.GLFW_KEY_F, 5);
        assertEquals(64.0, boss.m_20186_(), 1e-6, "F on the ground goes nowhere");
        assertFalse(boss.isFlying());

        // Ticks from the first press: 1 in the click, 5 here and 1 in the second click, 7 in all.
        // A count of 7 shows the counter ran on from the first click; a restart would read 1.
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        TestHost.tick(server, 5);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(7, boss.getAttackTicks(), "a click during the breath does not restart it");

        // Two ticks of left shift must clear both sides of the link: the player's vehicle and, per
        // the message, the boss's rider list.
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, 2);
        assertNull(steve.m_20202_());
        assertTrue(boss.m_20197_().isEmpty(), "sneaking off leaves no rider behind on the boss");
    }
}
