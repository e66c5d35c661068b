/*
 * Exercises the desert 04 to 06 bosses against a toughened Steve, whose starting health the tests
 * treat as 1000. One test lets a naturally spawned 04 pick an attack on its own. The others use
 * midAttack to load a boss from save data with a fixed attack state and phase flag, then count
 * server ticks to the moment the attack fires. The damage mark stored under MARK in a player's
 * persistent data is checked both by its presence and by its effect on damage, which hitForFive
 * measures.
 */
package user.apocalypsenight.entity.boss.desert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModEntities;

class DesertBossAttacksTest {
    /**
     * Key in a player's persistent data that holds the game time the damage mark lasts until; the
     * tests read it as a long.
     */
    private static final String MARK = DesertBoss0406BaseEntity.TAG_DAMAGE_AMP_UNTIL;

    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        // The health checks below assume this leaves Steve at 1000.
        TestHost.toughen(steve);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** How much health 5 points of generic damage take from Steve once his hurt cooldown is over. */
    private float hitForFive() {
        // Waiting 21 ticks lets the hurt cooldown from any earlier hit run out; otherwise the
        // cooldown could cut the 5-point hit short and hide the mark. With the mark the loss is
        // 10, without it 5.
        TestHost.tick(server, 21);
        float before = steve.m_21223_();
        steve.m_6469_(level.m_269111_().m_269264_(), 5.0F);
        return before - steve.m_21223_();
    }

    /** A boss loaded from a save taken at the start of the given attack, next to Steve. */
    private DesertBoss0406BaseEntity midAttack(EntityType<? extends DesertBoss0406BaseEntity> type, int state,
            boolean phase2) {
        // Clears any desert boss within 40 blocks, so a boss from an earlier call in the same test
        // cannot keep attacking. It also puts Steve back at (0.5, 64, 0.5) with his movement
        // reset, so each boss starts 3 blocks from him.
        level.m_45976_(DesertBoss0406BaseEntity.class, steve.m_20191_().m_82400_(40)).forEach(b -> b.m_146870_());
        steve.m_6021_(0.5, 64, 0.5);
        steve.m_20256_(Vec3.f_82478_);
        DesertBoss0406BaseEntity boss = TestHost.reloaded(type, level, new BlockPos(0, 64, 3), save -> {
            // AtkState picks the attack the boss resumes and Phase2 whether it counts as in its
            // second phase; tick counts in the tests, such as the cast at tick 20, start from this
            // load.
            save.m_128405_("AtkState", state);
            save.m_128379_("Phase2", phase2);
        });
        // The target is set right after loading, so the resumed attack is aimed at Steve from its
        // first tick.
        boss.m_6710_(steve);
        return boss;
    }

    @Test
    void desertBoss04MarksOrBurnsDownANearbyPlayer() {
        DesertBoss04Entity boss = ModEntities.DESERT_BOSS_04.get().spawn(level, new BlockPos(0, 64, 3), MobSpawnType.NATURAL);

        // The boss may open with either the mark or the burn, so whichever shows first within 400
        // ticks decides which branch is checked below.
        assertTrue(TestHost.tickUntil(server, 400, () -> steve.getPersistentData().m_128441_(MARK) || steve.m_21223_() < 1000.0F),
                "the boss did nothing to the player");

        assertEquals(steve, boss.m_5448_());
        if (steve.getPersistentData().m_128441_(MARK)) {
            assertEquals(10.0F, hitForFive(), 0.01F, "the mark doubles damage taken");
        } else {
            // One 4-point bite of the burn: 1000 - 4 = 996 means exactly one bite landed before
            // the wait ended.
            assertEquals(1000.0F - 4.0F, steve.m_21223_(), 0.01F, "the damage over time bites 4");
        }
    }

    @Test
    void attack1MarksEnemiesWithin10BlocksForDoubleDamageUntilItExpires() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        // Alex at z 15.5 is 12 blocks from the boss at z 3, past the 10-block reach, while Steve
        // at z 0.5 is well inside it.
        alex.m_6021_(0.5, 64, 15.5);
        DesertBoss0406BaseEntity boss = midAttack(ModEntities.DESERT_BOSS_04.get(), 1, false);

        TestHost.tick(server, 19);
        assertFalse(steve.getPersistentData().m_128441_(MARK), "the mark waits for tick 20");
        TestHost.tick(server, 1);
        // The stored end time is the current game time plus 200, so at level 1 the mark lasts 200
        // ticks.
        assertEquals(level.m_46467_() + 200, steve.getPersistentData().m_128454_(MARK), "200 ticks at level 1");
        assertFalse(alex.getPersistentData().m_128441_(MARK), "12 blocks away is out of reach");

        assertEquals(10.0F, hitForFive(), 0.01F);
        // The boss is removed so it cannot renew the mark while the 200 ticks run out.
        boss.m_146870_();
        TestHost.tick(server, 200);
        assertEquals(5.0F, hitForFive(), 0.01F, "the mark has run out");
        assertFalse(steve.getPersistentData().m_128441_(MARK), "and is cleared");
    }

    @Test
    void attack2BurnsFourEveryTwentyTicks() {
        midAttack(ModEntities.DESERT_BOSS_05.get(), 2, false);

        // The cast comes at tick 20 and the first bite 20 ticks later, at tick 40; after that a
        // bite lands every 20 ticks, taking 4 each time: 1000, 996, 992.
        TestHost.tick(server, 39);
        assertEquals(1000.0F, steve.m_21223_(), "first bite 20 ticks after the cast at tick 20");
        TestHost.tick(server, 1);
        assertEquals(996.0F, steve.m_21223_(), 0.01F);
        TestHost.tick(server, 20);
        assertEquals(992.0F, steve.m_21223_(), 0.01F);
    }

    @Test
    void attack3DebuffNeedsPhase2AndDependsOnTheBoss() {
        // With Phase2 off, tick 20 passes with no fire. Each later call clears the previous boss
        // and loads a fresh one, then checks that boss's own debuff.
        midAttack(ModEntities.DESERT_BOSS_04.get(), 3, false);
        TestHost.tick(server, 20);
        assertFalse(steve.isOnFire(), "nothing before phase 2");

        midAttack(ModEntities.DESERT_BOSS_04.get(), 3, true);
        TestHost.tick(server, 20);
        assertTrue(steve.isOnFire(), "04 burns");
        midAttack(ModEntities.DESERT_BOSS_05.get(), 3, true);
        TestHost.tick(server, 20);
        assertEquals(200, steve.m_21124_(MobEffects.f_19614_).m_19557_(), "05 poisons for 200 ticks");
        midAttack(ModEntities.DESERT_BOSS_06.get(), 3, true);
        TestHost.tick(server, 20);
        assertTrue(steve.m_21023_(MobEffects.f_19610_), "06 blinds");
    }
}
