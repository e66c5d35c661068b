/*
 * Exercises guild rank upkeep end to end: guilds are founded and joined with the Guild Join Book,
 * points are added through GuildRankUtil, and the server is ticked 20 at a time so upkeep can run.
 * The tests then read the GUILD_RANK effect and attribute values on the server player, the
 * GuildRankClientState fields the sync fills on the client, and the tooltip the client draws over
 * the effect's row. The rank in guild puts the leader first and orders the other members by level,
 * then by points. Several checks wipe GuildRankClientState by hand to prove that a sync only comes
 * after a change or a relogin.
 */
package user.apocalypsenight.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.client.GuildRankClientState;
import user.apocalypsenight.registry.ModEffects;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.GuildRankUtil;

class GuildRankUpkeepTest {
    // Sum of 10 + 5*l for l = 0..9: exactly enough points for guild level 10.
    private static final int LEVEL_10_POINTS = 325;

    private MinecraftServer server;
    private ServerPlayer steve;
    private Minecraft mc;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        steve = server.m_6846_().login("Steve");
        mc = Minecraft.m_91087_();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** Sneak+use a fresh Guild Join Book: the player founds a guild; the bound book is returned. */
    private ItemStack foundGuild(ServerPlayer leader) {
        ItemStack book = new ItemStack(ModItems.GUILD_JOIN_BOOK.get());
        leader.m_21008_(InteractionHand.MAIN_HAND, book);
        leader.setShiftKeyDown(true);
        // useItem works on the very stack that is returned, so whatever binding the use writes is
        // on the book that join later copies.
        leader.gameMode.useItem(leader, leader.m_284548_(), book, InteractionHand.MAIN_HAND);
        leader.setShiftKeyDown(false);
        return book;
    }

    private void join(ServerPlayer member, ItemStack book) {
        // Each member uses a copy of the leader's book, so the same bound book can be handed out
        // again for further joins.
        member.m_21008_(InteractionHand.MAIN_HAND, book.m_41777_());
        member.gameMode.useItem(member, member.m_284548_(), member.m_21205_(), InteractionHand.MAIN_HAND);
    }

    /** Opens the inventory with E, points the mouse at (x, y) and returns the tooltip line drawn, or null. */
    private String tooltipAt(int x, int y) {
        // E is only pressed when the inventory is not yet open, so several calls in one test reuse
        // the same screen.
        if (!(mc.f_91080_ instanceof InventoryScreen)) {
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_E, 0, GLFW.GLFW_PRESS, 0);
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_E, 0, GLFW.GLFW_RELEASE, 0);
            // One tick lets the key press reach the screen before it is checked.
            TestHost.tick(server, 1);
            assertInstanceOf(InventoryScreen.class, mc.f_91080_);
        }
        mc.mouseHandler.onMove(x, y);
        mc.f_91063_.render(0);
        // Only the first drawn line starting with "tooltip" counts; null means nothing was
        // hovered, which the tests assert directly.
        return mc.f_91063_.lastGui().drawn().stream().filter(l -> l.startsWith("tooltip")).findFirst().orElse(null);
    }

    @Test
    void upkeepGivesTheEffectLevelBonusesAndTheHoveredTooltip() {
        foundGuild(steve);
        GuildRankUtil.addPoints(steve, LEVEL_10_POINTS);
        TestHost.tick(server, 20);

        assertNotNull(steve.m_21124_(ModEffects.GUILD_RANK.get()));
        // The values here and in the star test fit 20 plus 10 per tier, with level 10 at tier 1
        // and level 99 at tier 9; the attribute below fits 1 plus 10 per tier.
        assertEquals(30.0f, steve.m_21233_());
        assertEquals(11.0, steve.m_21133_(Attributes.f_22281_));
        // In the 427x240 window the 176x166 inventory sits at 125,37, so the effect column starts at x 303.
        assertEquals("tooltip at 310,40: Guild Rank | Rank points: 0 | Guild level: 10 | Stars: 0 | Rank in guild: #1",
                tooltipAt(310, 40));
    }

    @Test
    void rankInGuildOrdersMembersByLevelThenPointsAfterTheLeader() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        ServerPlayer bob = server.m_6846_().login("Bob");
        // Alex founds the guild, so he leads with no points at all and still ranks first.
        ItemStack book = foundGuild(alex);
        join(steve, book);
        join(bob, book);
        GuildRankUtil.addPoints(bob, 14); // level 1 and 4 points left
        TestHost.tick(server, 20);
        assertEquals(3, GuildRankClientState.levelRank, "leader first, then Bob at level 1");

        GuildRankUtil.addPoints(steve, 12); // level 1 and 2 points left
        TestHost.tick(server, 20);
        assertEquals(3, GuildRankClientState.levelRank, "same level, fewer points than Bob");

        GuildRankUtil.addPoints(steve, 13); // level 2
        TestHost.tick(server, 20);
        // Steve's 25 points are 10 for level 1 and 15 for level 2 with none left, so his level
        // alone now beats Bob's and he is second after the leader.
        assertEquals(2, GuildRankClientState.levelRank, "level 2 passes Bob");
        assertEquals(2, GuildRankClientState.level);
    }

    @Test
    void syncIsSentOnlyOnChangeAndAfterARelogin() {
        foundGuild(steve);
        TestHost.tick(server, 20);
        assertEquals(1, GuildRankClientState.levelRank);

        // Zeroing the client state means only a fresh sync can bring the rank back.
        GuildRankClientState.set(0, 0, 0, 0);
        TestHost.tick(server, 20);
        assertEquals(0, GuildRankClientState.levelRank, "nothing changed, nothing sent");

        GuildRankUtil.addPoints(steve, 3);
        TestHost.tick(server, 20);
        // 3 points are short of the 10 that level 1 costs, so they show up as points, not as a
        // level.
        assertEquals(3, GuildRankClientState.points);

        GuildRankClientState.set(0, 0, 0, 0);
        server.m_6846_().logout(steve);
        steve = server.m_6846_().login("Steve");
        TestHost.tick(server, 20);
        assertEquals(1, GuildRankClientState.levelRank, "a relogin gets a fresh sync");
    }

    @Test
    void starRolloverDropsTheBonusAndClampsHealthAndLeavingDropsTheEffect() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        ItemStack book = foundGuild(alex);
        join(steve, book);
        // 25245 is 99 times 10 plus 5 times 4851, the sum 0+1+...+98: the cost of levels 1 to 99.
        GuildRankUtil.addPoints(steve, 25245); // level 99: tier 9
        TestHost.tick(server, 20);
        assertEquals(110.0f, steve.m_21233_());
        // Set below the old maximum of 110 but above the new one of 20, so the clamp on rollover
        // shows in the asserts below.
        steve.m_21153_(100.0f);

        // 505 is 10 plus 5 times 99, exactly the cost of the 100th level.
        GuildRankUtil.addPoints(steve, 505); // level 100 becomes one star and level 1: tier 0
        TestHost.tick(server, 20);
        assertEquals(1, GuildRankUtil.getStars(steve));
        assertEquals(20.0f, steve.m_21233_());
        assertEquals(20.0f, steve.m_21223_());
        assertEquals(1.0, steve.m_21133_(Attributes.f_22281_));
        assertNotNull(steve.m_21124_(ModEffects.GUILD_RANK.get()));

        // A member's plain use of the book leaves the guild; the next upkeep drops the effect.
        steve.gameMode.useItem(steve, steve.m_284548_(), steve.m_21205_(), InteractionHand.MAIN_HAND);
        TestHost.tick(server, 20);
        assertNull(steve.m_21124_(ModEffects.GUILD_RANK.get()));
    }

    @Test
    void tooltipFollowsTheEffectRowAndOnlyWhileHovered() {
        foundGuild(steve);
        // Another effect, given before the upkeep ticks, takes the first row and pushes the guild
        // row down.
        steve.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
        TestHost.tick(server, 20);

        // Speed (not ambient) sorts first: the guild row is the second one, 33 pixels lower.
        assertNull(tooltipAt(310, 40));
        assertTrue(tooltipAt(310, 75).startsWith("tooltip at 310,75: Guild Rank"));
        assertNull(tooltipAt(200, 75), "over the inventory itself");
    }
}
