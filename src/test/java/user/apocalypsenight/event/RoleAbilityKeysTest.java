/*
 * Tests the three role abilities from the client's key presses to their server effects. choose
 * picks an ability by using its sword attachment and then hands Steve a diamond sword; press sends
 * a full key press and release, and server state is checked after a few ticks. U, J and M trigger
 * each role's skills; ultimates cost 150 points, which givePoints grants through the
 * an_ultimate_points command. Alex is the enemy player the abilities are aimed at, with his values
 * raised to 100 so damage shows as a clear drop. Some tests wait out fields that would otherwise
 * outlast their server, since such state is kept in memory by UUID.
 */
package user.apocalypsenight.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModBlocks;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.PlayerAbilityUtil;

/** The stealth, builder and scanner keys (U, J, M) on the client and what the server does with them. */
class RoleAbilityKeysTest {
    /** The mod keeps marks and fields by UUID in memory, so each test's player gets a name of its own. */
    private static int run;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;
    private ServerPlayer alex;
    private Minecraft mc;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        // ++run comes first, so the names start at Roler1 and Enemy1 and differ in every test.
        steve = server.m_6846_().login("Roler" + ++run);
        alex = server.m_6846_().login("Enemy" + run);
        // Both values go to 100 so Alex survives the 9- and 5-point hits below and each loss reads
        // off 100.
        alex.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        alex.m_21153_(100.0F);
        mc = Minecraft.m_91087_();
    }

    @AfterEach
    void stop() {
        KeyMapping.releaseAll();
        // The empty string is the ability value that the sync in the next step carries to the
        // client.
        PlayerAbilityUtil.setActiveAbility(steve, "");
        TestHost.tick(server, 5); // the HUD sync leaves the client out of movement-only mode
        server.stopServer();
    }

    /** Uses the attachment (right click) to pick the ability, then takes a sword; the HUD sync tells the client. */
    private void choose(Item attachment) {
        ItemStack stack = new ItemStack(attachment);
        steve.m_21008_(InteractionHand.MAIN_HAND, stack);
        // The attachment is used from the main hand first and the sword only put in afterwards;
        // six ticks give the HUD sync time to reach the client.
        steve.gameMode.useItem(steve, level, stack, InteractionHand.MAIN_HAND);
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        TestHost.tick(server, 6);
    }

    private void press(int key) {
        mc.keyboardHandler.keyPress(key, 0, GLFW.GLFW_PRESS, 0);
        // Press and release go out together, and the two ticks let the server act on the request.
        mc.keyboardHandler.keyPress(key, 0, GLFW.GLFW_RELEASE, 0);
        TestHost.tick(server, 2);
    }

    private void givePoints(String ability) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(),
                "an_ultimate_points give " + ability + " 150 " + steve.getScoreboardName());
    }

    @Test
    void stealthActionHidesAndSpeedsThePlayerWhoDealsNoDamage() {
        // Forty ticks of the potion, checked before any ability is chosen, show the flag works
        // without stealth.
        steve.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 0));
        TestHost.tick(server, 2);
        assertTrue(steve.m_20145_(), "an invisibility potion works outside stealth");
        choose(ModItems.SWORD_ATTACHMENT_STEALTH.get());
        double baseSpeed = steve.m_21133_(Attributes.f_22279_);

        press(GLFW.GLFW_KEY_U);
        // One rendered frame fills lastFrame, which is searched for first-person lines below.
        mc.f_91063_.render(0.0F);

        assertTrue(steve.m_20145_());
        assertTrue(mc.f_91074_.m_20145_());
        assertFalse(mc.f_91063_.lastFrame().stream().anyMatch(line -> line.contains("FIRST_PERSON")),
                "the hands are not drawn: " + mc.f_91063_.lastFrame());
        // The stealth action multiplies the speed read before it by 1.5.
        assertEquals(baseSpeed * 1.5, steve.m_21133_(Attributes.f_22279_), 1e-9);
        steve.attack(alex);
        assertEquals(100.0F, alex.m_21223_());
        assertEquals(3, StealthAbilityEvents.getUltimatePoints(steve), "a hit still earns 3 points");
    }

    @Test
    void stealthPointsComeFromHitsBreaksAndPlacesAndTheUltimateNeeds150() {
        choose(ModItems.SWORD_ATTACHMENT_STEALTH.get());
        steve.attack(alex);
        // Breaking a block and placing the plate add 1 point each, on top of the 3 for the hit: 5
        // in all.
        steve.gameMode.destroyBlock(new BlockPos(3, 63, 3));
        ItemStack plate = new ItemStack(ModBlockItems.COOKING_IRON_PLATE.get());
        steve.gameMode.useItemOn(steve, level, plate, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(5.5, 64, 5.5), Direction.UP, new BlockPos(5, 63, 5), false));
        assertTrue(level.m_8055_(new BlockPos(5, 64, 5)).m_60713_(ModBlocks.COOKING_IRON_PLATE.get()));
        assertEquals(3 + 1 + 1, StealthAbilityEvents.getUltimatePoints(steve));

        press(GLFW.GLFW_KEY_M);

        // 5 is far short of the 150 an ultimate needs, so M starts nothing and spends nothing.
        assertFalse(StealthAbilityEvents.isUltimateActive(steve));
        assertEquals(5, StealthAbilityEvents.getUltimatePoints(steve));
    }

    @Test
    void stealthUltimateMarksExplodeWhenItEnds() {
        choose(ModItems.SWORD_ATTACHMENT_STEALTH.get());
        givePoints("stealth");
        // Alex stands at the spot Steve is moved to once the ultimate is running.
        alex.m_6021_(0.5, 64, 10.5);

        press(GLFW.GLFW_KEY_M);
        assertTrue(StealthAbilityEvents.isUltimateActive(steve));
        assertEquals(0, StealthAbilityEvents.getUltimatePoints(steve));
        TestHost.tick(server, 6); // synced: the client is in movement-only mode, where only M still goes out
        steve.m_6021_(0.5, 64, 10.5);
        // Standing at Alex's spot, Steve presses M again, the one key movement-only mode still
        // sends.
        press(GLFW.GLFW_KEY_M);
        TestHost.tick(server, 100);
        assertEquals(100.0F, alex.m_21223_(), "nothing explodes before the end");

        // No damage through 100 ticks and 9 within the next 20: the marks go off once the ultimate
        // ends.
        TestHost.tick(server, 20);
        assertEquals(100.0F - 9.0F, alex.m_21223_(), 1e-4F);
    }

    @Test
    void builderWallRisesAheadAndFallsAway() {
        choose(ModItems.SWORD_ATTACHMENT_BUILDER.get());

        press(GLFW.GLFW_KEY_U);

        // The wall stands at z 10 and spans at least x -9 to 0 and y 64 to 70; y 71 is left open.
        assertTrue(level.m_8055_(new BlockPos(0, 64, 10)).m_60713_(Blocks.f_50542_));
        assertTrue(level.m_8055_(new BlockPos(-9, 70, 10)).m_60713_(Blocks.f_50542_));
        assertTrue(level.m_8055_(new BlockPos(0, 71, 10)).m_60795_());
        // Steve leaves before the wall is due to fall; 600 ticks later it is gone anyway.
        server.m_6846_().logout(steve);
        TestHost.tick(server, 600);
        assertTrue(level.m_8055_(new BlockPos(0, 64, 10)).m_60795_(), "the wall falls after its builder has left too");
    }

    @Test
    void builderFireFieldBurnsAfterItsWarmUp() {
        choose(ModItems.SWORD_ATTACHMENT_BUILDER.get());
        alex.m_6021_(0.5, 64, 10.5);

        press(GLFW.GLFW_KEY_J);
        // With the 2 ticks from press, 38 ticks pass without damage; by tick 62 the lit field has
        // dealt one 5-point pulse.
        TestHost.tick(server, 36);
        assertEquals(100.0F, alex.m_21223_(), "nothing during the 40-tick warm-up");
        TestHost.tick(server, 24);
        assertEquals(95.0F, alex.m_21223_(), 1e-4F, "a 5-damage pulse once the field is lit");
        assertTrue(alex.isOnFire());
        alex.m_6021_(0.5, 64, 40.5);
        TestHost.tick(server, 380); // the field runs out before the next test's server starts
    }

    @Test
    void builderStunFieldStunsWhoIsInside() {
        choose(ModItems.SWORD_ATTACHMENT_BUILDER.get());
        givePoints("builder");
        alex.m_6021_(0.5, 64, 10.5);

        press(GLFW.GLFW_KEY_M);
        // All 150 points given are spent on the ultimate.
        assertEquals(0, BuilderAbilityEvents.getUltimatePoints(steve));
        TestHost.tick(server, 19); // the request ran between ticks: the pulses come 20, 40... ticks later

        // Alex, inside the field, has the first effect at amplifier 10 and the second effect
        // together.
        assertEquals(10, alex.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(alex.m_21023_(MobEffects.f_19610_));
        alex.attack(steve);
        assertEquals(20.0F, steve.m_21223_(), "a stunned player's hit does nothing");
        TestHost.tick(server, 130); // the server-wide field runs out before the next test's server starts
    }

    @Test
    void scannerScansAndStunsEnemyPlayers() {
        choose(ModItems.SWORD_ATTACHMENT_SCANNER.get());

        press(GLFW.GLFW_KEY_U);
        // U puts the effect on Alex; J right after is refused by the global lock.
        assertTrue(alex.m_21023_(MobEffects.f_19619_));
        press(GLFW.GLFW_KEY_J);
        assertFalse(alex.m_21023_(MobEffects.f_19610_), "the global lock refuses the search stun");

        TestHost.tick(server, 200);
        givePoints("scanner");
        press(GLFW.GLFW_KEY_M);
        // After 200 ticks and 150 new points, the ultimate's effect on Alex lasts 300 ticks,
        // within 2.
        assertEquals(300, alex.m_21124_(MobEffects.f_19619_).m_19557_(), 2);
        TestHost.tick(server, 200);
        press(GLFW.GLFW_KEY_J);
        // Another 200 ticks later, J stuns Alex.
        assertTrue(alex.m_21023_(MobEffects.f_19610_));
    }
}
