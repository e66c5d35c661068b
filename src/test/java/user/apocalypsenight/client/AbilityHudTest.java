/*
 * Exercises the ability HUD through a hosted server and client: the player picks an ability by
 * using an attachment item, and the test then renders one GUI frame and reads back what it drew as
 * text lines. Each line names an item icon with its position, or a fill rectangle with a colour,
 * so a greyed icon shows up as a line ending in the grey colour. Key presses go through the client
 * keyboard handler, and the server is ticked after each action so packets and the HUD sync arrive
 * before any assertion.
 */
package user.apocalypsenight.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.PlayerAbilityUtil;
import user.apocalypsenight.util.SwordAttachmentUtil;

/** The server's HUD sync, the three icons the HUD draws, and the movement-only input lock. */
class AbilityHudTest {
    /**
     * Colour suffix of the fill drawn over an icon to darken it; greyed matches lines by this
     * suffix, so a change in how the colour is written breaks every grey check.
     */
    private static final String GREY = "color #FF808080";
    /** The mod keeps ability state by UUID in memory, so each test's player gets a name of its own. */
    private static int run;
    private MinecraftServer server;
    private ServerPlayer steve;
    private Minecraft mc;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Hudder" + ++run);
        mc = Minecraft.m_91087_();
    }

    @AfterEach
    void stop() {
        // KeyMapping.releaseAll is static, so without it keys held by one test would still be down
        // in the next.
        KeyMapping.releaseAll();
        PlayerAbilityUtil.setActiveAbility(steve, "");
        TestHost.tick(server, 5); // the HUD sync leaves the client out of movement-only mode
        server.stopServer();
    }

    /**
     * Using the attachment item is what picks the ability; the weapon then takes its place in the
     * main hand. The six ticks let the choice reach the client's HUD state.
     */
    private void choose(Item attachment, ItemStack weapon) {
        ItemStack stack = new ItemStack(attachment);
        steve.m_21008_(InteractionHand.MAIN_HAND, stack);
        steve.gameMode.useItem(steve, steve.m_284548_(), stack, InteractionHand.MAIN_HAND);
        steve.m_21008_(InteractionHand.MAIN_HAND, weapon);
        TestHost.tick(server, 6);
    }

    /**
     * Press and release are sent back to back, so this is a tap; the two ticks carry the resulting
     * packet to the server.
     */
    private void press(int key) {
        mc.keyboardHandler.keyPress(key, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(key, 0, GLFW.GLFW_RELEASE, 0);
        TestHost.tick(server, 2);
    }

    /**
     * Draws one frame and returns its draw lines; an empty list means no HUD was drawn.
     */
    private List<String> hud() {
        mc.f_91063_.render(0.0F);
        return mc.f_91063_.lastGui().drawn();
    }

    /**
     * Counts every draw line ending in the grey colour, whatever its kind, which is one per
     * darkened icon.
     */
    private static long greyed(List<String> drawn) {
        return drawn.stream().filter(line -> line.endsWith(GREY)).count();
    }

    @Test
    void hudDrawsTheChosenIconSetGreyedByCooldownLockAndCharge() {
        // The six ticks give any sync time to arrive, so the empty list means no HUD at all rather
        // than a HUD that has not arrived yet.
        TestHost.tick(server, 6);
        assertTrue(hud().isEmpty(), "nothing before an ability is chosen");
        press(GLFW.GLFW_KEY_U); // used up: it must not fire once an ability is chosen

        choose(ModItems.SWORD_ATTACHMENT_STEALTH.get(), new ItemStack(Items.DIAMOND_SWORD));
        List<String> drawn = hud();
        assertTrue(drawn.contains("item apocalypse_night:stealth_icon_action x1 at 363,157"), drawn.toString());
        assertTrue(drawn.contains("item apocalypse_night:stealth_icon_attack x1 at 383,157"), drawn.toString());
        assertTrue(drawn.contains("item apocalypse_night:stealth_icon_ultimate x1 at 403,157"), drawn.toString());
        // The fill runs from 403,157 to 419,173, a 16-pixel square over the ultimate icon at
        // 403,157; the icons sit 20 pixels apart, starting at 363.
        assertEquals(List.of("fill 403,157 to 419,173 " + GREY), drawn.stream().filter(l -> l.startsWith("fill")).toList(),
                "only the ultimate is dark: no points yet");
        TestHost.tick(server, 5);
        assertFalse(AbilityHudClientState.isMovementOnlyMode(), "the press made before the choice never fires");

        // With stealth chosen, U now fires its action. Five ticks later the lock has come back
        // from the server and darkens every icon.
        press(GLFW.GLFW_KEY_U);
        TestHost.tick(server, 5);
        assertEquals(3, greyed(hud()), "the global lock darkens all three");

        // A second choice replaces the icon set; the ultimate slot at 403,157 now draws the
        // scanner's own icon.
        choose(ModItems.SWORD_ATTACHMENT_SCANNER.get(), new ItemStack(Items.DIAMOND_SWORD));
        assertTrue(hud().contains("item apocalypse_night:scanner_icon_over x1 at 403,157"));
    }

    @Test
    void movementOnlyModeDropsAbilityKeysUntilItEnds() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // The leap on the sword gives Y something it could fire while the lock is on.
        SwordAttachmentUtil.addLeapSlash(sword);
        choose(ModItems.SWORD_ATTACHMENT_STEALTH.get(), sword);
        press(GLFW.GLFW_KEY_U); // stealth action: 140 ticks of movement only
        TestHost.tick(server, 5);
        assertTrue(AbilityHudClientState.isMovementOnlyMode());

        // These four keys stay held while Y is tapped, to show which held keys survive the lock.
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_Q, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        press(GLFW.GLFW_KEY_Y);
        assertEquals(0.5, steve.m_20189_(), 1e-6, "no leap");
        assertTrue(mc.f_91066_.f_92085_.m_90857_(), "forward stays held");
        assertTrue(mc.f_91066_.f_92090_.m_90857_() && mc.f_91066_.f_92091_.m_90857_(), "sneak and sprint stay held");
        assertFalse(mc.f_91066_.f_92094_.m_90857_(), "drop is forced up");
        KeyMapping.releaseAll();

        // Together with the five ticks above, this is more than the 140 ticks of the lock.
        TestHost.tick(server, 140);
        assertFalse(AbilityHudClientState.isMovementOnlyMode());
        assertEquals(0.5, steve.m_20189_(), 1e-6, "the press made during the lock never fires");

        // Only a fresh press after the lock leaps; 13 ticks are enough for Steve to land 20 blocks
        // on, at 20.5.
        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 13);
        assertEquals(20.5, steve.m_20189_(), 1e-6);
    }
}
