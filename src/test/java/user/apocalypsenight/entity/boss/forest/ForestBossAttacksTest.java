/*
 * Tests the forest 04 to 06 bosses against Steve, whose maximum and current health start is raises
 * to 1000. The 04 tests count the clone family with family() to check that a hit splits the boss,
 * that splits wait five ticks and that the family stops at six. The last test checks the blow and
 * push of 05 and the heavier blow of 06.
 */
package user.apocalypsenight.entity.boss.forest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModEntities;

class ForestBossAttacksTest {
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        // Both values are raised to 1000, so each boss hit can be read off as an exact difference
        // from 1000.
        steve.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        steve.m_21153_(1000.0F);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private List<ForestBoss04Entity> family() {
        // The box spans -100 to 100 in x and z and 0 to 200 in y, wide enough to include clones
        // that stray from the spawn point.
        return level.m_45976_(ForestBoss04Entity.class, new AABB(-100, 0, -100, 100, 200, 100));
    }

    @Test
    void forestBoss04SplitsWhenHitAndTheFamilyFightsBack() {
        ForestBoss04Entity boss = ModEntities.FOREST_BOSS_04.get().spawn(level, new BlockPos(0, 64, 2), MobSpawnType.NATURAL);
        TestHost.tick(server, 1);
        steve.attack(boss);

        List<ForestBoss04Entity> family = family();
        assertEquals(2, family.size(), "one hit, one clone");
        // The list order is not fixed, so the clone is whichever entry is not the original boss.
        ForestBoss04Entity clone = family.get(0) == boss ? family.get(1) : family.get(0);
        assertTrue(clone.isClone());
        assertTrue(clone.m_7307_(boss) && boss.m_7307_(clone), "one family");
        assertFalse(boss.m_6779_(clone), "never targets its own family");

        assertTrue(TestHost.tickUntil(server, 100, () -> steve.m_21223_() < 1000.0F), "the boss never hit back");
        assertEquals(steve, boss.m_5448_());
        // The wait stops at the first drop in health, so exactly one blow of 10 is expected.
        assertEquals(990.0F, steve.m_21223_(), 0.01F, "a melee blow of 10");
    }

    @Test
    void splitsWaitFiveTicksAndStopAtSixInAFamily() {
        ForestBoss04Entity boss = ModEntities.FOREST_BOSS_04.get().spawn(level, new BlockPos(0, 64, 2), MobSpawnType.NATURAL);
        // The hit at the start splits the boss once. A second hit 2 ticks later falls inside the
        // 5-tick wait and must not split, which leaves a family of 2.
        boss.m_6469_(level.m_269111_().m_269075_(steve), 1.0F);
        TestHost.tick(server, 2);
        boss.m_6469_(level.m_269111_().m_269075_(steve), 2.0F);
        assertEquals(2, family().size(), "a second hit within 5 ticks does not split");

        // Eight more hits, each 11 ticks apart and so past the wait, would grow the family to 10
        // without a cap; it must stop at 6.
        for (int hit = 0; hit < 8; hit++) {
            TestHost.tick(server, 11);
            boss.m_6469_(level.m_269111_().m_269075_(steve), 1.0F);
        }
        assertEquals(6, family().size(), "never more than six alive");
    }

    @Test
    void forest05KnocksBackAndForest06HitsHard() {
        ForestBoss05Entity knocker = ModEntities.FOREST_BOSS_05.get().spawn(level, new BlockPos(0, 64, 2), MobSpawnType.NATURAL);
        TestHost.tick(server, 1);
        steve.attack(knocker);
        assertTrue(TestHost.tickUntil(server, 100, () -> steve.m_21223_() < 1000.0F), "forest 05 never hit back");
        assertEquals(995.0F, steve.m_21223_(), 0.01F, "forest 05 hits for 5");
        // The boss spawned on Steve's positive z side, so a push away from it shows here as a
        // value below -0.5.
        assertTrue(steve.m_20184_().f_82481_ < -0.5, "and pushes away hard");
        knocker.m_146870_();

        steve.m_6021_(0.5, 64, 0.5);
        steve.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        // Steve is put back and 20 ticks pass, so the push and hurt cooldown from 05 settle before
        // 06 spawns.
        TestHost.tick(server, 20);
        ForestBoss06Entity crusher = ModEntities.FOREST_BOSS_06.get().spawn(level, new BlockPos(0, 64, 5), MobSpawnType.NATURAL);
        TestHost.tick(server, 1);
        steve.attack(crusher);
        // before is read after Steve's own swing, so the check measures only the one 25-point blow
        // from 06, whatever health 05 left him with.
        float before = steve.m_21223_();
        assertTrue(TestHost.tickUntil(server, 200, () -> steve.m_21223_() < before), "forest 06 never hit back");
        assertEquals(before - 25.0F, steve.m_21223_(), 0.01F, "forest 06 hits for 25");
    }
}
