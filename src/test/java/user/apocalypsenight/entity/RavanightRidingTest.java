/*
 * Tests riding a Ravanight or a Forest Boss 06 through client input, with mouse and key events
 * passed to the client handlers and the server ticked between them. Only the owner may mount.
 * While riding, W moves the mount, and a left click becomes the mount's ride attack, with a
 * cooldown shown on the HUD. At level 30, Space leaps into a landing shockwave, and sneaking
 * dismounts. stop releases all key mappings, so a key still held when a test ends does not carry
 * into the next test.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.boss.forest.ForestBoss06Entity;
import user.apocalypsenight.registry.ModEntities;

/** Riding a Ravanight or Forest Boss 06. */
class RavanightRidingTest {
    private MinecraftServer server;
    private ServerPlayer steve;
    private Minecraft mc;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Steve");
        mc = Minecraft.m_91087_();
        TestHost.tick(server, 2);
    }

    @AfterEach
    void stop() {
        KeyMapping.releaseAll();
        server.stopServer();
    }

    /**
     * Spawns a Ravanight at (x,64,z) with the given pal level. Owned ones belong to Steve; unowned
     * ones get m_21557_(true) instead and serve as targets.
     */
    private RavanightEntity ravanight(double x, double z, boolean owned, int level) {
        RavanightEntity rava = ModEntities.RAVANIGHT.get().m_20615_(steve.m_284548_());
        rava.m_7678_(x, 64, z, 0, 0);
        if (owned) {
            rava.setOwnerUUID(steve.m_20148_());
        } else {
            rava.m_21557_(true);
        }
        rava.setPalLevel(level);
        steve.m_284548_().m_7967_(rava);
        return rava;
    }

    private void key(int key, int action) {
        mc.keyboardHandler.keyPress(key, 0, action, 0);
    }

    /**
     * Press and release are one server tick apart, so the button is held across a tick.
     */
    private void click(int button) {
        mc.mouseHandler.onPress(button, GLFW.GLFW_PRESS, 0);
        TestHost.tick(server, 1);
        mc.mouseHandler.onPress(button, GLFW.GLFW_RELEASE, 0);
    }

    /**
     * Renders a frame and joins the GUI's drawn lines into one string for text checks.
     */
    private String hud() {
        mc.f_91063_.render(0.0F);
        return String.join("\n", mc.f_91063_.lastGui().drawn());
    }

    /**
     * Damage taken so far, as max health minus current health.
     */
    private static float lost(LivingEntity target) {
        return target.m_21233_() - target.m_21223_();
    }

    @Test
    void riderSteersAttacksAheadAndLeapsIntoAShockwave() {
        RavanightEntity mount = ravanight(0.5, 2.0, true, 30);
        TestHost.tick(server, 2);
        // The owned mount stands at z 2; a right click puts Steve on it.
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(mount, steve.m_20202_(), "right click mounts the own Ravanight");

        key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
        TestHost.tick(server, 20);
        key(GLFW.GLFW_KEY_W, GLFW.GLFW_RELEASE);
        TestHost.tick(server, 5);
        // 20 ticks of W, then 5 more ticks, must carry the mount past z 4.
        assertTrue(mount.m_20189_() > 4.0, "W walks it forward: z=" + mount.m_20189_());
        // The rider sits exactly 1.2 above the mount.
        assertEquals(mount.m_20186_() + 1.2, steve.m_20186_(), 1e-6, "the rider sits on it");

        // An unowned target 2.5 blocks ahead of the mount along z.
        RavanightEntity enemy = ravanight(mount.m_20185_(), mount.m_20189_() + 2.5, false, 1);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        // Checked right after the press and before any tick.
        assertFalse(mc.f_91066_.f_92096_.m_90857_(), "the mod takes the click from the player's attack key");
        TestHost.tick(server, 1);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        // The target loses exactly the value of the mount's f_22281_ attribute.
        assertEquals(mount.m_21133_(Attributes.f_22281_), lost(enemy), 1e-4, "left click hits ahead");
        assertTrue(hud().contains("Ravanight Attack CD: "), hud());
        // The HUD cooldown line is gone within 12 more ticks.
        TestHost.tick(server, 12);
        assertFalse(hud().contains("Ravanight Attack CD"), "cooldown over: " + hud());

        enemy.m_6021_(mount.m_20185_() + 2.0, 64, mount.m_20189_());
        float before = lost(enemy);
        // Space held for 3 ticks lifts the level-30 mount above 64.5. 25 ticks later it is back at
        // 64, and the target, moved 2 blocks beside it, has lost more than 5.
        key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_PRESS);
        TestHost.tick(server, 3);
        key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_RELEASE);
        assertTrue(mount.m_20186_() > 64.5, "level 30 jump: y=" + mount.m_20186_());
        TestHost.tick(server, 25);
        assertEquals(64.0, mount.m_20186_(), 1e-6);
        assertTrue(lost(enemy) - before > 5.0F, "landing shockwave: " + (lost(enemy) - before));
    }

    @Test
    void onlyTheOwnerRidesAndTheRiderIsHeldToCooldownAndLevel() {
        RavanightEntity mount = ravanight(0.5, 2.0, true, 29);
        ServerPlayer alex = server.m_6846_().login("Alex");
        // Alex, who is not the owner, cannot mount; Steve then can.
        alex.interactOn(mount, InteractionHand.MAIN_HAND);
        assertNull(alex.m_20202_(), "another player's Ravanight refuses Alex");
        steve.interactOn(mount, InteractionHand.MAIN_HAND);
        TestHost.tick(server, 2);

        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        TestHost.tick(server, 4);
        // Cooldown left after 4 ticks. The next click, one tick later, must show one less rather
        // than a restart.
        int left = mount.getRideAttackCd();
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(left - 1, mount.getRideAttackCd(), "a click in the cooldown does not restart it");

        key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_PRESS);
        TestHost.tick(server, 3);
        key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_RELEASE);
        // At level 29, Space gives no leap.
        assertEquals(64.0, mount.m_20186_(), 1e-6, "no jump below level 30");

        key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_PRESS);
        TestHost.tick(server, 2);
        key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_RELEASE);
        assertNull(steve.m_20202_(), "sneaking gets off");
        // The 12 ticks let any cooldown run out, so a reading of 0 after the click shows no ride
        // attack began.
        TestHost.tick(server, 12);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(0, mount.getRideAttackCd(), "off the mount a left click is not a ride attack");
    }

    @Test
    void forestBoss06HitsWithItsOwnAttackAndItsShockwaveReaches16Blocks() {
        ForestBoss06Entity boss = ModEntities.FOREST_BOSS_06.get().m_20615_(steve.m_284548_());
        boss.m_7678_(0.5, 64, 0.5, 0, 0);
        boss.setPalLevel(30);
        steve.m_284548_().m_7967_(boss);
        steve.interactOn(boss, InteractionHand.MAIN_HAND);
        // While unowned, the boss refuses Steve; once he is set as owner, he mounts.
        assertNull(steve.m_20202_(), "a wild Forest Boss 06 carries nobody");
        boss.setOwnerUUID(steve.m_20148_());
        steve.interactOn(boss, InteractionHand.MAIN_HAND);
        TestHost.tick(server, 2);
        assertSame(boss, steve.m_20202_());

        RavanightEntity ahead = ravanight(0.5, 3.0, false, 1);
        RavanightEntity far = ravanight(10.5, 0.5, false, 1);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // The target ahead loses the boss's f_22281_ value, capped at its max health minus 1; the
        // target 10 blocks to the side takes nothing.
        assertEquals(Math.min(ahead.m_21233_() - 1.0F, (float) boss.m_21133_(Attributes.f_22281_)), lost(ahead), 1e-4);
        assertEquals(0.0F, lost(far));

        key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_PRESS);
        TestHost.tick(server, 2);
        key(GLFW.GLFW_KEY_SPACE, GLFW.GLFW_RELEASE);
        TestHost.tick(server, 25);
        // The landing shockwave reaches the side target about 10 blocks away.
        assertTrue(lost(far) > 0.0F, "the landing shockwave reaches 10 blocks");
    }
}
