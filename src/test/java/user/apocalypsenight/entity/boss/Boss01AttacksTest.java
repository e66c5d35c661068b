/*
 * Tests Boss01-family attacks by loading a boss partway into a chosen attack and counting ticks
 * until the damage lands. midAttack removes earlier Boss01 bosses within 40 blocks of Steve and
 * resets him to 0.5, 64, 0.5 with zero motion. It then loads a boss whose save has AtkState and
 * AtkDur overridden and aims it at him. Each player goes through TestHost.toughen, and the
 * assertions take 1000 as untouched health, so any value below 1000 means a hit.
 */
package user.apocalypsenight.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

class Boss01AttacksTest {
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        TestHost.toughen(steve);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /** A boss loaded from a save taken at the start of the given attack, aimed at Steve. */
    private Boss01BaseEntity midAttack(EntityType<? extends Boss01BaseEntity> type, double z, int state, int duration) {
        // Clearing old bosses lets a test call midAttack several times without an earlier boss
        // adding its own hits.
        level.m_45976_(Boss01BaseEntity.class, steve.m_20191_().m_82400_(40)).forEach(b -> b.m_146870_());
        steve.m_6021_(0.5, 64, 0.5);
        // Zeroing motion stops knockback from a previous attack carrying into the next.
        steve.m_20256_(Vec3.f_82478_);
        // The boss stands on the z axis, so z minus 0.5 is its distance from Steve; 4.5 puts them
        // 4 blocks apart.
        Boss01BaseEntity boss = TestHost.reloaded(type, level, BlockPos.m_274561_(0.5, 64, z), save -> {
            save.m_128405_("AtkState", state);
            save.m_128405_("AtkDur", duration);
        });
        boss.m_6710_(steve);
        return boss;
    }

    @Test
    void desertBoss01FightsANearbyPlayerAndSetsHimAlight() {
        Boss01BaseEntity boss = ModEntities.DESERT_BOSS_01.get().spawn(level, new BlockPos(4, 64, 0), MobSpawnType.NATURAL);

        // Gives a naturally spawned desert boss 4 blocks away up to 400 ticks to hurt Steve. The
        // hit must come from attack 1 or 2 and leave him burning.
        assertTrue(TestHost.tickUntil(server, 400, () -> steve.m_21223_() < 1000.0F), "the boss never hurt the player");

        assertEquals(steve, boss.m_5448_());
        int state = boss.getAttackState();
        assertTrue(state == 1 || state == 2, "attack 1 or 2 before phase 2, was " + state);
        assertTrue(steve.isOnFire());
    }

    @Test
    void attack1IsOneBlowAtTick24ThatThrowsTheTargetUp() {
        Boss01BaseEntity boss = midAttack(ModEntities.JUNGLE_BOSS_01.get(), 4.5, 1, 60);

        // Steve is untouched for 23 ticks, and the 24th tick deals the blow.
        TestHost.tick(server, 23);
        assertEquals(1000.0F, steve.m_21223_());
        TestHost.tick(server, 1);
        // 8 base damage times 15/10 is 12, so health goes from 1000 to 988.
        assertEquals(1000.0F - 8.0F * 1.5F, steve.m_21223_(), 0.01F, "8 scaled by attack 15 over base 10");
        assertTrue(steve.m_20184_().f_82480_ > 0.5, "thrown up");
        TestHost.tick(server, 2);
        assertTrue(TestHost.tickUntil(server, 30, steve::m_20096_), "lands again");
        // Health is read after landing, so any fall damage is already counted.
        float afterFall = steve.m_21223_();
        // 60 minus getAttackTicks runs out the rest of the 60-tick duration. The state must then
        // be 0 with a cooldown set, and unchanged health shows there was no second blow.
        TestHost.tick(server, 60 - boss.getAttackTicks());
        assertEquals(0, boss.getAttackState());
        assertTrue(boss.isSkillOnCooldown(), "a cooldown follows the attack");
        assertEquals(afterFall, steve.m_21223_(), "a single blow");
    }

    @Test
    void attack2PulsesWithin8BlocksAndAttack3Within12() {
        // Alex stands at z 15.5, 10 blocks from a boss at 5.5; Steve at 0.5 is 5 blocks from it.
        ServerPlayer alex = server.m_6846_().login("Alex");
        TestHost.toughen(alex);
        alex.m_6021_(0.5, 64, 15.5);
        midAttack(ModEntities.DESERT_BOSS_01.get(), 5.5, 2, 140);

        // Attack 2's first pulse comes at tick 40.
        TestHost.tick(server, 39);
        assertEquals(1000.0F, steve.m_21223_(), "quiet until tick 40");
        TestHost.tick(server, 1);
        assertTrue(steve.m_21223_() < 1000.0F, "5 blocks away: hit");
        // 140 ticks in all, the whole attack 2 duration, pass without Alex at 10 blocks being hit.
        TestHost.tick(server, 100);
        assertEquals(1000.0F, alex.m_21223_(), "10 blocks away: out of reach");

        // The new boss replaces the first one and uses attack 3. Alex, still 10 blocks off, is
        // first hit at tick 112.
        midAttack(ModEntities.DESERT_BOSS_01.get(), 5.5, 3, 300);
        TestHost.tick(server, 111);
        assertEquals(1000.0F, alex.m_21223_(), "quiet until tick 112");
        TestHost.tick(server, 1);
        assertTrue(alex.m_21223_() < 1000.0F, "attack 3 reaches 12 blocks");
    }

    @Test
    void eachBoss01BringsItsOwnElement() {
        // Each boss lands attack 1 at tick 24. Jungle leaves slowness at amplifier 1, forest
        // leaves poison at amplifier 0, and snowy leaves a frozen value of at least 60.
        midAttack(ModEntities.JUNGLE_BOSS_01.get(), 4.5, 1, 60);
        TestHost.tick(server, 24);
        assertEquals(1, steve.m_21124_(MobEffects.f_19597_).m_19564_(), "jungle slows");

        midAttack(ModEntities.FOREST_BOSS_01.get(), 4.5, 1, 60);
        TestHost.tick(server, 24);
        assertEquals(0, steve.m_21124_(MobEffects.f_19614_).m_19564_(), "forest poisons");

        midAttack(ModEntities.SNOWY_BOSS_01.get(), 4.5, 1, 60);
        TestHost.tick(server, 24);
        assertTrue(steve.m_146888_() >= 60, "snowy freezes");
    }
}
