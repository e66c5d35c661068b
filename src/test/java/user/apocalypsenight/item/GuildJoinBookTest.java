/*
 * Drives the guild join book through a running client and server. Steve is the local player, and
 * his clicks go through the mouse and keyboard handlers and game ticks. Alex and Bob use the book
 * through direct server-side use calls. A sneak use binds a fresh book and founds a guild, and
 * Steve's bound book lets the others join in turn. Further uses toggle the level mode or leave;
 * when the leader leaves, the guild is handed over or disbanded. Each test builds on the guild
 * state left by its own earlier calls, such as who joined first.
 */
package user.apocalypsenight.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.GuildRankUtil;
import user.apocalypsenight.util.GuildUtil;

class GuildJoinBookTest {
    private MinecraftServer server;
    private Minecraft mc;
    private ServerPlayer steve;
    private ServerPlayer alex;
    private ServerPlayer bob;
    private String guild;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        mc = Minecraft.m_91087_();
        steve = server.m_6846_().login("Steve");
        // Steve looks straight up, so his right-click hits no block and uses the book in hand.
        steve.m_146926_(-90.0f);
        alex = server.m_6846_().login("Alex");
        alex.m_6021_(6.5, 64, 6.5);
        bob = server.m_6846_().login("Bob");
        bob.m_6021_(-6.5, 64, 6.5);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** Steve (the local player) right-clicks with the book, sneaking or not, holding the button for the ticks. */
    private void steveUses(boolean sneak, int holdTicks) {
        // Shift goes down before the button and comes up after it, so the whole hold counts as
        // sneaking. The extra tick after both releases lets them be processed before any check.
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, sneak ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        // A 1-tick hold is a short press that binds or toggles. The leave tests pass 41 so the
        // hold reaches the length the leader needs to leave.
        TestHost.tick(server, holdTicks);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
        TestHost.tick(server, 1);
    }

    /** Another (remote) player right-clicks once with what is in the hand. */
    private static void uses(ServerPlayer player, boolean sneak) {
        // Sneaking is reset right after the use, so a later plain use by the same player is not
        // taken as a sneak use.
        player.setShiftKeyDown(sneak);
        player.gameMode.useItem(player, player.m_9236_(), player.m_21205_(), InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }

    private static String last(ServerPlayer player) {
        List<Component> messages = player.receivedMessages();
        // Only the newest message is read, so each check must come right after the use that
        // produced it. This throws if the player has received no messages yet.
        return messages.get(messages.size() - 1).getString();
    }

    private ItemStack book(ServerPlayer holder) {
        return holder.m_21205_();
    }

    /** Steve binds a fresh book; Alex and Bob get copies of it. */
    private void steveFoundsAGuild() {
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUILD_JOIN_BOOK.get()));
        steveUses(true, 1);
        // Read after the bind, so later join messages and guild ids can be compared with the
        // generated id.
        guild = GuildUtil.getGuildId(steve);
        alex.m_21008_(InteractionHand.MAIN_HAND, book(steve).m_41777_());
        bob.m_21008_(InteractionHand.MAIN_HAND, book(steve).m_41777_());
    }

    @Test
    void sneakUseCreatesAGuildThatOthersJoinInOrder() {
        steveFoundsAGuild();

        assertTrue(guild.startsWith("guild_"));
        assertEquals("Guild join book created: " + guild, last(steve));
        assertTrue(GuildUtil.isLeader(steve));

        // Join order sets the rank: Alex joins first and gets Rank #1, Bob joins second and gets
        // Rank #2.
        uses(alex, false);
        uses(bob, false);
        assertEquals("Joined guild: " + guild + " (Leader: Steve) Rank #1", last(alex));
        assertEquals("Joined guild: " + guild + " (Leader: Steve) Rank #2", last(bob));
        assertEquals(guild, GuildUtil.getGuildId(bob));
    }

    @Test
    void bookRefusesAPlainClickToBindAndAPlayerOfAnotherGuild() {
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUILD_JOIN_BOOK.get()));
        steveUses(false, 1);
        assertEquals("Shift+RightClick to create guild join book.", last(steve));
        assertEquals("", GuildUtil.getGuildId(steve));

        steveFoundsAGuild();
        // Bob first founds a guild of his own with a fresh book, so he is already in another guild
        // when he tries Steve's copy.
        bob.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUILD_JOIN_BOOK.get()));
        uses(bob, true);
        bob.m_21008_(InteractionHand.MAIN_HAND, book(steve).m_41777_());
        uses(bob, false);

        assertEquals("Already in another guild. Leave first.", last(bob));
        assertTrue(GuildUtil.getGuildId(bob).startsWith("guild_"));
        assertTrue(!GuildUtil.getGuildId(bob).equals(guild));

        // A member binding a fresh book of its own does not take the guild over.
        uses(alex, false);
        // Alex has just joined through Steve's book. Sneak-using a fresh book must then be
        // refused, because Alex is a member and not the leader.
        alex.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUILD_JOIN_BOOK.get()));
        uses(alex, true);
        assertEquals("Only the guild leader can create a guild join book.", last(alex));
        assertTrue(GuildUtil.isLeader(steve));
    }

    @Test
    void membersLeaveWithAClickAndToggleTheLevelModeWithASneakClick() {
        steveFoundsAGuild();
        uses(alex, false);

        // Each sneak use by a member flips the mode. The first sets Stop at Lv100, and the second
        // goes back to adding a star and resetting to Lv1.
        uses(alex, true);
        assertEquals("Guild level mode: Stop at Lv100", last(alex));
        assertTrue(GuildRankUtil.stopAt100(alex));
        uses(alex, true);
        assertEquals("Guild level mode: Add a star at Lv100 and reset to Lv1", last(alex));

        // The leader's short sneak press toggles too; a plain click does not let the leader leave.
        steveUses(true, 1);
        assertEquals("Guild level mode: Stop at Lv100", last(steve));
        steveUses(false, 1);
        assertEquals("Leader leave requires Shift+RightClick hold.", last(steve));

        // Unlike the leader, a member leaves at once on a plain use, and their guild id becomes
        // the empty string.
        uses(alex, false);
        assertEquals("Left guild: " + guild, last(alex));
        assertEquals("", GuildUtil.getGuildId(alex));
    }

    @Test
    void leaderHoldingTheBookHandsTheGuildToTheBestOnlineMember() {
        steveFoundsAGuild();
        uses(alex, false);
        uses(bob, false);
        // Bob's stored level is set to 5 while Alex's is left as it was, which makes Bob the
        // member chosen to take over.
        bob.getPersistentData().m_128405_(GuildRankUtil.KEY_LEVEL, 5);

        // The 40th tick held comes on the 42nd: the button is let go then, as a held button uses the book again.
        steveUses(true, 41);

        assertEquals("Left guild. New leader: Bob", last(steve));
        assertEquals("You are now the guild leader.", last(bob));
        assertEquals("", GuildUtil.getGuildId(steve));
        assertTrue(GuildUtil.isLeader(bob));
        // Alex's already-joined copy of the book now names Bob as leader, so a hand-over also
        // updates books held by other players.
        assertEquals("Bob", book(alex).m_41783_().m_128461_("JoinLeaderName"));
    }

    @Test
    void lastLeaderLeavingDisbandsTheGuildAndDestroysItsBooks() {
        steveFoundsAGuild();

        steveUses(true, 41);

        assertEquals("Left guild. Guild disbanded.", last(steve));
        // With no member left, the guild has no leader recorded any more.
        assertEquals(null, GuildUtil.getLeaderUuid(server.m_129783_(), guild));
        uses(alex, false);
        // Alex's copy was never used to join, yet it is refused and Alex stays without a guild,
        // because the guild's books are destroyed along with it.
        assertEquals("This guild join book was destroyed and cannot be reused.", last(alex));
        assertEquals("", GuildUtil.getGuildId(alex));
        // Steve's own bound book is refused as well, even on the sneak press that would otherwise
        // toggle the level mode.
        steveUses(true, 1);
        assertEquals("This guild join book was destroyed and cannot be reused.", last(steve));
    }
}
