/*
 * Drives a full test server through the life of a ritual boss. Each test starts a fresh server and
 * logs in one player in start, and stop shuts the server down, so no boss, bar or player carries
 * over between tests. The first test goes through the altar screen end to end. The other two build
 * bosses directly with ritualBoss, then tick the server and check whether each boss is still there
 * after its summoner logs out, moves away or dies.
 */
package user.apocalypsenight.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;

class RitualBossTest {
    /**
     * Set fresh in start before every test, so each test works on its own server, level and Steve.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** A boss as the Apocalypse ritual leaves it: ritual tags for its summoner, added to the level, its bar registered. */
    private BossMatouBaseEntity ritualBoss(EntityType<? extends BossMatouBaseEntity> type, int x) {
        // The two persistent-data entries tie the boss to Steve's UUID as a ritual summon; the
        // removal checks in the tests below rely on them.
        BossMatouBaseEntity boss = type.m_20615_(level);
        boss.getPersistentData().m_128379_(BossMatouBaseEntity.NBT_RITUAL_SUMMONED, true);
        boss.getPersistentData().m_128362_(BossMatouBaseEntity.NBT_RITUAL_OWNER, steve.m_20148_());
        // The coordinates are block-centred (x + 0.5, z 0.5), so the x argument alone sets how far
        // apart bosses and a player on the same row stand.
        boss.m_7678_(x + 0.5, 64, 0.5, 0, 0);
        level.m_7967_(boss);
        // The bar is keyed to the same UUID that is stored as the ritual owner.
        BossBarManager.register(boss, steve.m_20148_());
        return boss;
    }

    /**
     * Uses whatever Steve holds in his main hand on the top face of pos, aimed at the block's
     * centre.
     */
    private void rightClick(BlockPos pos) {
        steve.gameMode.useItemOn(steve, level, steve.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    @Test
    void anAltarSummonedBossShowsItsBarUntilItIsGone() {
        // Place a Ritual Altar, open it holding a Code Black Shadow, shift-click the shadow (hotbar 0 = menu
        // slot 31) into the top slot and close the screen.
        BlockPos ground = new BlockPos(3, 63, 0);
        // The first click places the altar against the ground block. The second click, made with
        // the shadow now held, must land on the altar itself to open its screen.
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlockItems.RITUAL_ALTAR.get()));
        rightClick(ground);
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CODE_BLACK_SHADOW.get()));
        rightClick(ground.m_7494_());
        steve.f_36096_.clicked(31, 0, ClickType.QUICK_MOVE, steve);
        // The Escape press goes through the client keyboard handler, the same path a player
        // closing the screen takes; the 20 ticks that follow let the server act on it.
        Minecraft.m_91087_().keyboardHandler.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);
        TestHost.tick(server, 20);

        // Takes the first boss in a box grown by 30 around Steve; with a fresh server per test,
        // the summoned boss is expected to be the only one there.
        BossMatouBaseEntity boss = level.m_6443_(BossMatouBaseEntity.class, steve.m_20191_().m_82400_(30), b -> true).get(0);
        assertEquals(ModEntities.CODE_BLACK.get(), boss.m_6095_());
        assertEquals(1, steve.bossEvents().size());
        assertTrue(TestHost.bars(steve).get(0).startsWith("Code Black "), TestHost.bars(steve).toString());

        // A 1e9 magic hit is far beyond a boss's health, yet the boss is expected to end up downed
        // rather than gone at once. Only after 20 * 60 = 1200 ticks, 60 s at 20 ticks per second,
        // should it be gone and its bar cleared.
        boss.m_6469_(level.m_269111_().magic(), 1.0e9f);
        assertTrue(boss.isDowned());
        TestHost.tick(server, 20 * 60);
        assertTrue(boss.m_213877_(), "a downed wild boss is gone after 60 s");
        assertEquals(List.of(), TestHost.bars(steve));
    }

    @Test
    void aRitualBossVanishesWhenItsSummonerLogsOut() {
        BossMatouBaseEntity boss = ritualBoss(ModEntities.DESERT_BOSS_01.get(), 5);
        // One tick before the logout confirms the boss survives a normal tick, so the later check
        // is down to the logout alone.
        TestHost.tick(server, 1);
        assertFalse(boss.m_213877_());

        server.m_6846_().logout(steve);
        TestHost.tick(server, 1);

        assertTrue(boss.m_213877_());
    }

    @Test
    void aRitualBossVanishesBeyond150BlocksOrWhenItsSummonerDiesButCodeAndRushBossesStay() {
        // All three bosses stand at x 0.5 and Steve is moved along x, so his distance to them is
        // his x minus 0.5.
        BossMatouBaseEntity boss = ritualBoss(ModEntities.DESERT_BOSS_01.get(), 0);
        BossMatouBaseEntity code = ritualBoss(ModEntities.CODE_RED.get(), 0);
        BossMatouBaseEntity rush = ritualBoss(ModEntities.FOREST_BOSS_01.get(), 0);
        // Only the rush boss gets the rush flag and a random group id; the code boss has only its
        // type to keep it.
        rush.getPersistentData().m_128379_(BossMatouBaseEntity.NBT_BOSS_RUSH, true);
        rush.getPersistentData().m_128362_(BossMatouBaseEntity.NBT_BOSS_RUSH_GROUP, UUID.randomUUID());

        // 140 blocks keeps the ritual boss and 160 removes it, which brackets the 150-block limit.
        // The code and rush bosses at the same spot are expected to stay.
        steve.m_6021_(140.5, 64, 0.5);
        TestHost.tick(server, 1);
        assertFalse(boss.m_213877_(), "140 blocks");

        steve.m_6021_(160.5, 64, 0.5);
        TestHost.tick(server, 1);
        assertTrue(boss.m_213877_(), "160 blocks");
        assertFalse(code.m_213877_());
        assertFalse(rush.m_213877_());

        // A fresh ritual boss at x 160.5 stands right by Steve's new position, so only his death
        // from 1000 magic damage can explain its removal.
        BossMatouBaseEntity second = ritualBoss(ModEntities.DESERT_BOSS_01.get(), 160);
        steve.m_6469_(level.m_269111_().magic(), 1000.0f);
        TestHost.tick(server, 1);
        assertTrue(second.m_213877_(), "its summoner died");
    }
}
