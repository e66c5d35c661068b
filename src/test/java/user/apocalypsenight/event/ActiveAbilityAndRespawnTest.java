/*
 * Checks on a freshly started server that right-clicking a sword attachment makes its ability the
 * player's active one. It also checks that a respawned player keeps guild membership, rank points
 * and level, the stop-at-100 toggle and the active ability. Both tests go through use, which fills
 * the main hand and drives the server's own useItem path, so consumption is read back from the
 * stack count. Each test starts its own server, logs in Steve, and stops that server afterwards.
 */
package user.apocalypsenight.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.GuildRankUtil;
import user.apocalypsenight.util.GuildUtil;
import user.apocalypsenight.util.PlayerAbilityUtil;

class ActiveAbilityAndRespawnTest {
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

    /** Right-clicks with a stack of the item in hand; returns how many are left. */
    private int use(ServerPlayer player, Item item, int count) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        // The stack passed to useItem is the one just put in hand, so whatever the use takes off
        // it shows up in the count read on the next line.
        player.gameMode.useItem(player, player.m_9236_(), player.m_21205_(), InteractionHand.MAIN_HAND);
        return player.m_21205_().m_41613_();
    }

    @Test
    void attachmentItemBecomesTheActiveAbility() {
        // Two in, one left: picking a new ability consumes exactly one attachment.
        assertEquals(1, use(steve, ModItems.SWORD_ATTACHMENT_STEALTH.get(), 2));
        assertEquals("stealth", PlayerAbilityUtil.getActiveAbility(steve));

        // The same one again uses nothing; another replaces it.
        assertEquals(2, use(steve, ModItems.SWORD_ATTACHMENT_STEALTH.get(), 2));
        // A different attachment costs one again, so a single scanner leaves the count at 0.
        assertEquals(0, use(steve, ModItems.SWORD_ATTACHMENT_SCANNER.get(), 1));
        assertEquals("scanner", PlayerAbilityUtil.getActiveAbility(steve));
        assertTrue(steve.m_21205_().m_41619_());

        // With this flag set, the builder use below leaves 1 of 1: the ability still changes, but
        // nothing is consumed.
        steve.m_150110_().f_35937_ = true;
        assertEquals(1, use(steve, ModItems.SWORD_ATTACHMENT_BUILDER.get(), 1));
        assertEquals("builder", PlayerAbilityUtil.getActiveAbility(steve));
    }

    @Test
    void respawnKeepsTheGuildKeysAndTheActiveAbility() {
        // Sneaking while using the join book makes Steve found a guild rather than join one; the
        // id it gives him is kept for the respawn check.
        steve.setShiftKeyDown(true);
        use(steve, ModItems.GUILD_JOIN_BOOK.get(), 1);
        steve.setShiftKeyDown(false);
        String guild = GuildUtil.getGuildId(steve);
        GuildRankUtil.addPoints(steve, 30);
        GuildRankUtil.toggleStopAt100(steve);
        use(steve, ModItems.SWORD_ATTACHMENT_BUILDER.get(), 1);

        // The 1000.0f hit comes after everything is set up, and from here on every assert reads
        // the player returned by respawn, not steve.
        steve.m_6469_(steve.m_269291_().m_269264_(), 1000.0f);
        ServerPlayer reborn = server.m_6846_().respawn(steve, false);

        assertTrue(guild.startsWith("guild_"));
        assertEquals(guild, GuildUtil.getGuildId(reborn));
        // With 30 points, level 1 costs 10 and level 2 costs 15, so 25 are spent and 5 remain.
        assertEquals(2, GuildRankUtil.getLevel(reborn));
        assertEquals(5, GuildRankUtil.getPoints(reborn));
        assertTrue(GuildRankUtil.stopAt100(reborn));
        assertEquals("builder", PlayerAbilityUtil.getActiveAbility(reborn));
    }
}
