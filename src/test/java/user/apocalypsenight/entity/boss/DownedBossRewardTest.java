/*
 * Tests what downing a boss hands out: item drops near Steve, and guild rank points for guild
 * members near the boss. It also covers captured bosses, clones and downed bosses that give
 * nothing or stay inert. Players enter guilds through foundGuild, and bosses spawn 2 blocks east
 * at 1.5 HP so a single hit downs them. dropped sums the stack counts of one item within 10 blocks
 * of Steve, and rankPoints turns the stored level back into points so totals compare across
 * level-ups.
 */
package user.apocalypsenight.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;
import user.apocalypsenight.util.GuildRankUtil;

class DownedBossRewardTest {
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

    /** Sneak+use a fresh Guild Join Book: the player founds a guild. */
    private static void foundGuild(ServerPlayer player) {
        // The book goes into the main hand and is used while sneaking. Sneaking and the hand are
        // then cleared so later uses and hits in the test start from an empty hand.
        ItemStack book = new ItemStack(ModItems.GUILD_JOIN_BOOK.get());
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        player.setShiftKeyDown(true);
        player.gameMode.useItem(player, player.m_284548_(), book, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    /** A boss worn down to 1.5 HP, 2 blocks east of the players' spawn. */
    private <T extends BossMatouBaseEntity> T weakBoss(EntityType<T> type) {
        T boss = type.spawn(level, new BlockPos(2, 64, 0), MobSpawnType.NATURAL);
        boss.m_21153_(1.5f);
        return boss;
    }

    private int dropped(Item item) {
        // Adds stack counts, so one entity holding 3 Shadows counts as 3.
        return level.m_45976_(ItemEntity.class, steve.m_20191_().m_82400_(10)).stream()
                .map(ItemEntity::m_32055_).filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    /** Total rank points ever gained, whatever levels they were turned into. */
    private static int rankPoints(ServerPlayer player) {
        // Adds the points needed for each level already passed to the points held now. Level 2
        // with 5 points gives 5 + requiredForNextLevel(0) + requiredForNextLevel(1).
        int total = GuildRankUtil.getPoints(player);
        for (int l = 0; l < GuildRankUtil.getLevel(player); l++) {
            total += GuildRankUtil.requiredForNextLevel(l);
        }
        return total;
    }

    private static boolean told(ServerPlayer player, String text) {
        // Matches a received message by its whole text, not by a substring.
        return player.receivedMessages().stream().anyMatch(m -> m.getString().equals(text));
    }

    @Test
    void downingAWildBossDropsItsRewardsAndGivesNearbyGuildMembersRankPoints() {
        foundGuild(steve);
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
        BossMatouBaseEntity boss = weakBoss(ModEntities.DESERT_BOSS_01.get());
        TestHost.tick(server, 1);

        steve.attack(boss);

        assertTrue(boss.isDowned());
        // The relic is looked up from the boss's own entity type id. The test expects one relic, 5
        // to 10 Shadows, at most one End Shadow, and 20 points with a matching chat line.
        assertEquals(1, dropped(ModItems.getRelicForBoss(EntityType.m_20613_(boss.m_6095_()))));
        int shadows = dropped(ModItems.SHADOW.get());
        assertTrue(shadows >= 5 && shadows <= 10, "shadows: " + shadows);
        assertTrue(dropped(ModItems.END_SHADOW.get()) <= 1);
        assertEquals(20, rankPoints(steve));
        assertTrue(told(steve, "Guild Rank +20"));
    }

    @Test
    void codeBossesGiveSeventyAndOnlyGuildMembersWithinTwentyBlocksGainPoints() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        ServerPlayer bob = server.m_6846_().login("Bob");
        // Far founds a guild but stands at x 40.5, about 38 blocks from the boss at x 2.
        ServerPlayer far = server.m_6846_().login("Far");
        foundGuild(steve);
        foundGuild(alex);
        foundGuild(far);
        far.m_6021_(40.5, 64, 0.5);
        BossMatouBaseEntity code = weakBoss(ModEntities.CODE_RED.get());

        // Steve and Alex each found their own guild and both get 70, so membership of any guild
        // qualifies; Bob, who has none, gets 0.
        code.m_6469_(level.m_269111_().m_269075_(steve), 100.0f);

        assertTrue(code.isDowned());
        assertEquals(70, rankPoints(steve));
        assertEquals(70, rankPoints(alex), "a member of another guild");
        assertEquals(0, rankPoints(bob), "no guild");
        assertEquals(0, rankPoints(far), "beyond 20 blocks");
        assertEquals(1, dropped(ModItems.CODE_RED_RELIC.get()));
        // Code bosses drop 2 to 5 End Shadows and no plain Shadows.
        int endShadows = dropped(ModItems.END_SHADOW.get());
        assertTrue(endShadows >= 2 && endShadows <= 5, "end shadows: " + endShadows);
        assertEquals(0, dropped(ModItems.SHADOW.get()));
    }

    @Test
    void downedBossesStayStillAndHarmlessBesideThePlayer() {
        BossMatouBaseEntity code = weakBoss(ModEntities.CODE_BLUE.get());
        // FOREST_BOSS_05 starts at full health, so it gets a 1000-point hit.
        BossMatouBaseEntity forest = ModEntities.FOREST_BOSS_05.get().spawn(level, new BlockPos(-2, 64, 0), MobSpawnType.NATURAL);
        code.m_6469_(level.m_269111_().m_269075_(steve), 100.0f);
        forest.m_6469_(level.m_269111_().m_269075_(steve), 1000.0f);
        assertTrue(code.isDowned() && forest.isDowned());

        // Positions and Steve's health are taken after both bosses are downed. Over the next 100
        // ticks none may change, and both bosses must have the no-AI flag.
        var codeAt = code.m_20182_();
        var forestAt = forest.m_20182_();
        float health = steve.m_21223_();
        TestHost.tick(server, 100);

        assertEquals(health, steve.m_21223_());
        assertEquals(codeAt, code.m_20182_());
        assertEquals(forestAt, forest.m_20182_());
        assertTrue(code.m_21525_() && forest.m_21525_(), "no AI while downed");
    }

    @Test
    void aCapturedBossDownedGivesNothing() {
        foundGuild(steve);
        BossMatouBaseEntity pet = weakBoss(ModEntities.DESERT_BOSS_01.get());
        pet.setOwnerUUID(steve.m_20148_());

        // A magic hit with no attacker downs Steve's captured boss, and neither points nor Shadows
        // may follow.
        pet.m_6469_(level.m_269111_().magic(), 10.0f);

        assertEquals(0, rankPoints(steve));
        assertEquals(0, dropped(ModItems.SHADOW.get()));
    }

    @Test
    void rushBossesAwardOnDeathAndOtherClonesNever() {
        foundGuild(steve);
        BossMatouBaseEntity rush = weakBoss(ModEntities.DESERT_BOSS_01.get());
        // rush has the clone flag plus both rush keys; clone below has only the clone flag.
        rush.setClone(true);
        rush.getPersistentData().m_128379_(BossMatouBaseEntity.NBT_BOSS_RUSH, true);
        rush.getPersistentData().m_128362_(BossMatouBaseEntity.NBT_BOSS_RUSH_GROUP, UUID.randomUUID());
        BossMatouBaseEntity clone = weakBoss(ModEntities.FOREST_BOSS_04.get());
        clone.setClone(true);

        // The plain clone dies outright and awards nothing. The rush clone also dies but awards
        // the 20 points.
        clone.m_6469_(level.m_269111_().magic(), 10.0f);
        assertFalse(clone.m_6084_());
        assertEquals(0, rankPoints(steve));

        rush.m_6469_(level.m_269111_().magic(), 10.0f);
        assertFalse(rush.m_6084_());
        assertEquals(20, rankPoints(steve));
    }
}
