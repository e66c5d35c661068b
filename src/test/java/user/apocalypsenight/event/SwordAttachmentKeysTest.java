/*
 * Checks the sword attachment abilities from end to end: a key pressed on the client sends a
 * packet, and the server answers by moving the player, changing the damage dealt or taken,
 * swapping items, or setting a cooldown. Steve attacks and Alex is the target. Alex's health is
 * raised to 100, so every hit can be read as 100 minus what is left. Each test builds a weapon
 * with the attachments it needs, taps or holds keys, and ticks the server. Many tick counts
 * include 2 ticks for the key packet, and the tests compare positions, health, effects and poses
 * against the timings the abilities use.
 */
package user.apocalypsenight.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModEffects;
import user.apocalypsenight.util.AttachmentAbilityCooldownUtil;
import user.apocalypsenight.util.SwordAttachmentUtil;

/** The sword attachment keys on the client, their packets and the server's answer. */
class SwordAttachmentKeysTest {
    /** The mod keeps flights and dodges by UUID in memory, so each test's player gets a name of its own. */
    private static int run;
    private MinecraftServer server;
    private ServerPlayer steve;
    private ServerPlayer alex;
    private Minecraft mc;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Slasher" + ++run);
        alex = server.m_6846_().login("Slashed" + run);
        // Alex gets 100 maximum health and full health, so no hit kills him and the damage dealt
        // equals 100 minus the health left.
        alex.m_21051_(Attributes.f_22276_).m_22100_(100.0);
        alex.m_21153_(100.0F);
        mc = Minecraft.m_91087_();
        // Six ticks let both logins settle on the client and the server before any key is sent.
        TestHost.tick(server, 6);
    }

    @AfterEach
    void stop() {
        KeyMapping.releaseAll();
        server.stopServer();
    }

    private void hold(ItemStack weapon) {
        steve.m_21008_(InteractionHand.MAIN_HAND, weapon);
    }

    /**
     * The shield in the off-hand is what the dual-slash mirror must replace and later give back.
     */
    private void holdDualSlashSwordOverShield() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        SwordAttachmentUtil.addDualSlash(sword);
        hold(sword);
        steve.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
    }

    private static ItemStack leapSword(Item item) {
        ItemStack stack = new ItemStack(item);
        SwordAttachmentUtil.addLeapSlash(stack);
        return stack;
    }

    /**
     * Unlike the HUD test, this does not tick; each caller ticks, and its counts include the
     * packet delay.
     */
    private void press(int key) {
        mc.keyboardHandler.keyPress(key, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /**
     * Keys are pressed and never released here; they stay down until KeyMapping.releaseAll or an
     * explicit release. Charging and dodging read keys that are held, not tapped.
     */
    private void holdKeys(int... keys) {
        for (int key : keys) {
            mc.keyboardHandler.keyPress(key, 0, GLFW.GLFW_PRESS, 0);
        }
    }

    @Test
    void leapSlashFliesToTheAimedPointAndHitsWhereItLands() {
        alex.m_6021_(0.5, 64, 20.5);
        hold(leapSword(Items.DIAMOND_SWORD));

        press(GLFW.GLFW_KEY_Y);
        // Two ticks carry the key packet, and 13 more cover the flight and landing.
        TestHost.tick(server, 2 + 13);

        // Steve lands on the point Alex stands on, 20.5, back at ground height 64.
        assertEquals(20.5, steve.m_20189_(), 1e-6);
        assertEquals(64.0, steve.m_20186_(), 1e-6);
        assertEquals(100.0F - 22.0F, alex.m_21223_(), 1e-4F); // 10 + (attack 7 - 1) * 2
        assertTrue(AttachmentAbilityCooldownUtil.isCoolingDown(steve, "leap_slash"));
        assertEquals(4, steve.m_21124_(MobEffects.f_19597_).m_19564_());
    }

    @Test
    void leapSlashDamageGrowsWithStrengthNotWithWeakness() {
        alex.m_6021_(0.5, 64, 20.5);
        hold(leapSword(Items.DIAMOND_SWORD));
        // Weakness is applied before the first leap, which must still deal the plain 22.
        steve.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 0));
        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 15);
        assertEquals(100.0F - 22.0F, alex.m_21223_(), 1e-4F, "Weakness adds nothing");

        TestHost.tick(server, 40); // the cooldown

        // Alex moves 20 blocks further, to 40.5, ready for a second leap from 20.5.
        alex.m_6021_(0.5, 64, 40.5);
        steve.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0));
        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 15);
        // The second hit deals 26 after the first 22, the plain leap damage plus 4.
        assertEquals(100.0F - 22.0F - 26.0F, alex.m_21223_(), 1e-4F, "Strength I adds 4");
    }

    @Test
    void dualSlashMirrorsTheSwordSpeedsUpThenTires() {
        holdDualSlashSwordOverShield();
        // The base speed is read before the ability, so both later checks are multiples of this
        // same value.
        double baseSpeed = steve.m_21133_(Attributes.f_22279_);

        // Three ticks carry the press to the server and the mirrored sword back to the client,
        // whose next frame must draw it in the left hand.
        press(GLFW.GLFW_KEY_H);
        TestHost.tick(server, 3);
        mc.f_91063_.render(0.0F);

        assertTrue(steve.m_21206_().m_150930_(Items.DIAMOND_SWORD));
        assertTrue(mc.f_91063_.lastFrame().contains("item minecraft:diamond_sword x1 FIRST_PERSON_LEFT_HAND"),
                mc.f_91063_.lastFrame().toString());
        // While the ability is active, speed is 1.2 times base and a 7-damage hit lands as 7 × 1.7
        // = 11.9.
        assertEquals(baseSpeed * 1.2, steve.m_21133_(Attributes.f_22279_), 1e-9);
        steve.attack(alex);
        assertEquals(100.0F - 7.0F * 1.7F, alex.m_21223_(), 1e-4F);

        // After 140 ticks the active phase is over and the player tires: speed drops to 0.7 times
        // base and a hit lands as 7 × 0.4 = 2.8.
        TestHost.tick(server, 140);

        assertTrue(steve.m_21206_().m_150930_(Items.SHIELD), "the real off-hand comes back");
        assertEquals(baseSpeed * 0.7, steve.m_21133_(Attributes.f_22279_), 1e-9);
        float before = alex.m_21223_();
        steve.attack(alex);
        assertEquals(before - 7.0F * 0.4F, alex.m_21223_(), 1e-4F);
        assertTrue(AttachmentAbilityCooldownUtil.isCoolingDown(steve, "dual_slash"));
        // The key is pressed again while the cooldown runs, and the shield stays in place.
        press(GLFW.GLFW_KEY_H);
        TestHost.tick(server, 3);
        assertTrue(steve.m_21206_().m_150930_(Items.SHIELD), "no second dual slash while it cools down");
    }

    @Test
    void theDualSlashMirrorCannotBeThrownAndALogoutSavesTheRealOffHand() {
        holdDualSlashSwordOverShield();
        press(GLFW.GLFW_KEY_H);
        TestHost.tick(server, 3);

        // The mirror is picked up from the off-hand slot (menu slot 40) and dropped outside the inventory.
        steve.f_36096_.clicked(40, 0, ClickType.PICKUP, steve);
        // Dropping the held stack outside the inventory is how an item would normally be thrown.
        steve.f_36096_.clicked(AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, 0, ClickType.PICKUP, steve);
        TestHost.tick(server, 1);
        // No item entity may be found within 8 blocks after the drop.
        assertTrue(steve.m_284548_().m_6443_(ItemEntity.class, steve.m_20191_().m_82400_(8.0), e -> true).isEmpty(),
                "the mirror is not thrown into the world");

        // Logging out while the mirror is still in the off-hand must leave the shield there, so
        // the shield is what gets saved.
        server.m_6846_().logout(steve);
        assertTrue(steve.m_21206_().m_150930_(Items.SHIELD), "the shield is saved, not the mirror");
    }

    @Test
    void leapIsRefusedWithoutTheAttachmentAndUntilItsCooldownEnds() {
        hold(new ItemStack(Items.DIAMOND_SWORD));
        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 15);
        assertEquals(0.5, steve.m_20189_(), 1e-6, "a plain sword does not leap");

        hold(leapSword(Items.DIAMOND_SWORD));
        // The second press comes about 15 ticks after the first, inside the 40-tick cooldown, so
        // Steve stays at 20.5.
        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 15);
        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 15);
        assertEquals(20.5, steve.m_20189_(), 1e-6, "the 40-tick cooldown refuses the second leap");

        // That makes 15 + 15 + 25 = 55 ticks since the first press, past the cooldown, and the
        // third leap covers the same 20 blocks, to 40.5.
        TestHost.tick(server, 25);
        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 15);
        assertEquals(40.5, steve.m_20189_(), 1e-6);
    }

    @Test
    void slashStepChargesWhileHeldThenActivates() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        SwordAttachmentUtil.addSlashStep(sword);
        hold(sword);

        // N and jump are held together, which is what charges slash step.
        holdKeys(GLFW.GLFW_KEY_N, GLFW.GLFW_KEY_SPACE);
        TestHost.tick(server, 50);
        // Alex's hit deals 1.0 when Steve is not charging (see the released case in the axe test),
        // so losing 1.6 shows the charging multiplier.
        alex.attack(steve);
        // The client reports the charge every tick it is held; the server forgets it 4 ticks after a report.
        assertEquals(20.0F - 1.6F, steve.m_21223_(), 1e-4F, "charging takes 1.6x damage");

        // 50 + 52 = 102 ticks of holding is enough for a sword to turn the effect on.
        TestHost.tick(server, 52);
        assertTrue(steve.m_21023_(ModEffects.SLASH_STEP.get()));
        KeyMapping.releaseAll();
        TestHost.tick(server, 20);
        // Health is reset to 20, so the next hit shows the active multiplier on its own.
        steve.m_21153_(20.0F);
        alex.attack(steve);
        assertEquals(20.0F - 0.8F, steve.m_21223_(), 1e-4F, "active takes 0.8x damage");
        steve.attack(alex);
        // 7 × 1.8 = 12.6 damage while the effect is active.
        assertEquals(100.0F - 7.0F * 1.8F, alex.m_21223_(), 1e-4F);
    }

    @Test
    void slashStepWithAnAxeNeeds140TicksOfOnlyNAndJump() {
        ItemStack axe = new ItemStack(Items.DIAMOND_AXE);
        SwordAttachmentUtil.addSlashStep(axe);
        hold(axe);
        holdKeys(GLFW.GLFW_KEY_N, GLFW.GLFW_KEY_SPACE);
        // 120 ticks is short of the 140 an axe needs, so the charge is still running.
        TestHost.tick(server, 120);
        alex.attack(steve);
        assertEquals(20.0F - 2.0F, steve.m_21223_(), 1e-4F, "an axe charging takes 2x damage");
        assertFalse(steve.m_21023_(ModEffects.SLASH_STEP.get()), "not yet at 120 ticks");

        KeyMapping.releaseAll();
        // Twelve ticks is well past the 4 ticks after which the server forgets a report, so Alex's
        // hit is back to 1.0, taken from 18 health.
        TestHost.tick(server, 12);
        alex.attack(steve);
        assertEquals(18.0F - 1.0F, steve.m_21223_(), 1e-4F, "released: the server forgets the charge");

        // With W held as well, the charge count stays at zero for as long as W is down.
        holdKeys(GLFW.GLFW_KEY_N, GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_W);
        TestHost.tick(server, 150);
        assertFalse(steve.m_21023_(ModEffects.SLASH_STEP.get()), "another key held keeps the count at zero");

        // Releasing only W leaves N and jump held, and 142 ticks covers the 140 needed plus the
        // packet delay.
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        TestHost.tick(server, 142);
        assertTrue(steve.m_21023_(ModEffects.SLASH_STEP.get()));
        steve.attack(alex);
        // 9 × 2.5 = 22.5 damage from the axe while the effect is active.
        assertEquals(100.0F - 9.0F * 2.5F, alex.m_21223_(), 1e-4F);
    }

    @Test
    void evasiveDodgeHopsSevenBlocksAndLiesDown() {
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        SwordAttachmentUtil.addEvasiveDodge(sword);
        hold(sword);

        holdKeys(GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_SPACE);
        // The dodge carries Steve 7 blocks, from 0.5 to 7.5, within 2 + 14 ticks.
        TestHost.tick(server, 2 + 14);

        assertEquals(7.5, steve.m_20189_(), 1e-6);
        // The pose is read on the client, which draws the player lying down while dodging.
        assertEquals(Pose.SWIMMING, mc.f_91074_.getPose());
        alex.attack(steve);
        assertEquals(20.0F, steve.m_21223_(), "no damage before tick 40");

        // Fifty more ticks take the dodge past its end, so the client drops the forced pose.
        TestHost.tick(server, 50);
        assertEquals(Pose.STANDING, mc.f_91074_.getPose());
    }

    @Test
    void aWallJustAheadKeepsTheLeapAndTheDodgeOnThisSideOfIt() {
        // A stone wall at z 1, from x −3 to 3 and three blocks high from 64, stands just in front
        // of Steve at 0.5.
        for (int x = -3; x <= 3; x++) {
            for (int y = 64; y < 67; y++) steve.m_284548_().m_46597_(new BlockPos(x, y, 1), Blocks.STONE.m_49966_());
        }
        ItemStack sword = leapSword(Items.DIAMOND_SWORD);
        SwordAttachmentUtil.addEvasiveDodge(sword);
        hold(sword);

        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 2 + 13);
        assertEquals(0.5, steve.m_20189_(), 1e-6, "the leap comes down where it started");

        holdKeys(GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_SPACE);
        TestHost.tick(server, 2 + 14);
        assertEquals(0.5, steve.m_20189_(), 1e-6, "the dodge stops in front of the wall");
        assertEquals(64.0, steve.m_20186_(), 1e-6);
    }

    @Test
    void dodgeShieldsTo40BlocksOtherAbilitiesWhileLyingAndLocksItselfFor120() {
        ItemStack sword = leapSword(Items.DIAMOND_SWORD);
        SwordAttachmentUtil.addEvasiveDodge(sword);
        hold(sword);
        holdKeys(GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_SPACE);
        // Twenty-six ticks after the keys go down, Steve has landed and is lying.
        TestHost.tick(server, 2 + 14 + 10);
        KeyMapping.releaseAll();

        press(GLFW.GLFW_KEY_Y);
        TestHost.tick(server, 2);
        assertEquals(7.5, steve.m_20189_(), 1e-6, "no leap while lying");
        steve.attack(alex);
        assertEquals(100.0F, alex.m_21223_(), "no damage dealt while lying");

        // Counting from the dodge keys, 26 + 2 + 15 = 43 ticks have passed, beyond tick 40, so
        // Alex's hit of 1.0 lands.
        TestHost.tick(server, 15);
        alex.attack(steve);
        assertEquals(19.0F, steve.m_21223_(), 1e-4F, "hits land again after tick 40");

        TestHost.tick(server, 20);
        holdKeys(GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_SPACE);
        TestHost.tick(server, 16);
        KeyMapping.releaseAll();
        // 26 + 2 + 15 + 20 + 16 = 79 ticks, under 120, so the held dodge keys do nothing.
        assertEquals(7.5, steve.m_20189_(), 1e-6, "locked for 120 ticks");

        TestHost.tick(server, 45);
        holdKeys(GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_SPACE);
        TestHost.tick(server, 16);
        // The keys went down again at 79 + 45 = 124 ticks, past the 120-tick lock, so this dodge
        // adds 7 blocks, to 14.5.
        assertEquals(14.5, steve.m_20189_(), 1e-6);
        TestHost.tick(server, 50); // the dodge ends, so the client stops forcing the swim pose
    }
}
