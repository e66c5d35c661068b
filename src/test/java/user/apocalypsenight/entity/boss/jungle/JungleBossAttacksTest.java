/*
 * Covers bosses built on JungleBoss0406BaseEntity, including a snowy 05 and 06 that share that
 * base, against a toughened Steve treated as having 1000 health. As in the desert tests, midAttack
 * reloads a boss from save data with AtkState fixed to one attack. The tests then count ticks from
 * that load to when the buff, pulse or rush takes effect. The last test uses owned to spawn bosses
 * owned by Steve and checks when the trio bonus applies to him and to them.
 */
package user.apocalypsenight.entity.boss.jungle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.LlamnightEntity;
import user.apocalypsenight.registry.ModEntities;

class JungleBossAttacksTest {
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

    /** A wild boss loaded from a save taken at the start of the given attack, next to Steve. */
    private JungleBoss0406BaseEntity midAttack(EntityType<? extends JungleBoss0406BaseEntity> type, int state) {
        // The boss is loaded at block z 2 and targets Steve straight away, so the resumed attack
        // is aimed at him from its first tick.
        JungleBoss0406BaseEntity boss = TestHost.reloaded(type, level, new BlockPos(0, 64, 2),
                save -> save.m_128405_("AtkState", state));
        boss.m_6710_(steve);
        return boss;
    }

    @Test
    void jungleBoss04ClosesInAndPulsesOrBuffsItself() {
        JungleBoss04Entity boss = ModEntities.JUNGLE_BOSS_04.get().spawn(level, new BlockPos(0, 64, 6), MobSpawnType.NATURAL);
        // The attack value is read before any buff; it is the baseline for both the trigger and
        // the else branch.
        double attack = boss.m_21133_(Attributes.f_22281_);

        // The boss may close in and pulse or buff itself first; whichever shows within 400 ticks
        // decides which branch is checked.
        assertTrue(TestHost.tickUntil(server, 400, () -> steve.m_21223_() < 1000.0F || boss.m_21133_(Attributes.f_22281_) > attack),
                "the boss neither hit the player nor buffed itself");

        assertEquals(steve, boss.m_5448_());
        if (steve.m_21223_() < 1000.0F) {
            assertEquals(992.0F, steve.m_21223_(), 0.01F, "the pulse hits for 8");
        } else {
            assertEquals(attack * 2.0, boss.m_21133_(Attributes.f_22281_), 1e-6, "a wild boss doubles its attack");
        }
    }

    @Test
    void attack1BuffsAWildBossFor400TicksAfterItsAnimation() {
        // A snowy 05 is loaded through the same base type; with no owner set it counts as wild,
        // which gets the doubled buff.
        JungleBoss0406BaseEntity boss = midAttack(ModEntities.SNOWY_BOSS_05.get(), 1);
        double attack = boss.m_21133_(Attributes.f_22281_);
        double speed = boss.m_21133_(Attributes.f_22279_);

        // After 63 ticks nothing has changed; on the 64th, as the animation ends, attack doubles
        // and speed rises by half.
        TestHost.tick(server, 63);
        assertEquals(attack, boss.m_21133_(Attributes.f_22281_), 1e-6, "nothing before the 64-tick animation ends");
        TestHost.tick(server, 1);
        assertEquals(attack * 2.0, boss.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(speed * 1.5, boss.m_21133_(Attributes.f_22279_), 1e-6);
        // The target is cleared and Steve is moved 200 blocks off, so no new fight can renew the
        // buff while the 400 ticks run out.
        boss.m_6710_(null);
        steve.m_6021_(200.5, 64, 0.5);
        TestHost.tick(server, 400);
        assertEquals(attack, boss.m_21133_(Attributes.f_22281_), 1e-6, "the buff ran out");
    }

    @Test
    void attack2PulsesEightWithin4BlocksAtTick20() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        TestHost.toughen(alex);
        // Alex at z 8.5 is 6 blocks from the boss centred at z 2.5, beyond the 4-block pulse.
        alex.m_6021_(0.5, 64, 8.5);
        midAttack(ModEntities.JUNGLE_BOSS_06.get(), 2);

        // Nothing by tick 19; at tick 20 the pulse takes 8 from Steve, 1000 to 992.
        TestHost.tick(server, 19);
        assertEquals(1000.0F, steve.m_21223_());
        TestHost.tick(server, 1);
        assertEquals(992.0F, steve.m_21223_(), 0.01F);
        assertEquals(1000.0F, alex.m_21223_(), "6 blocks away is out of the pulse");
    }

    @Test
    void attack3RushesThroughMobsButSparesPlayersAndReturnsToItsStart() {
        LlamnightEntity dummy = ModEntities.LLAMNIGHT.get().spawn(level, new BlockPos(1, 64, 2), MobSpawnType.NATURAL);
        dummy.m_21051_(Attributes.f_22279_).m_22100_(0.0); // stands where it is: with no viewer a Llamnight keeps its AI on
        float dummyHealth = dummy.m_21223_();
        // The dummy stands one block beside the boss's load point, where the rush pulse can reach
        // it.
        JungleBoss0406BaseEntity boss = midAttack(ModEntities.JUNGLE_BOSS_05.get(), 3);
        double speed = boss.m_21133_(Attributes.f_22279_);

        TestHost.tick(server, 20);
        Vec3 start = boss.m_20182_(); // a rush resumed from a save starts where tick 20 finds it
        // During the rush, speed is ten times the base value read just after loading.
        assertEquals(speed * 10.0, boss.m_21133_(Attributes.f_22279_), 1e-6, "rushing at ten times its speed");
        assertTrue(dummy.m_21223_() < dummyHealth, "the rush pulse hits a mob");
        assertEquals(1000.0F, steve.m_21223_(), "but never a player");

        // At 20 + 94 = 114 ticks after loading, the state is back at 0, speed is back at its base,
        // and x and z are back where the rush began.
        TestHost.tick(server, 94);
        assertEquals(0, boss.getAttackState(), "the rush ends at tick 114");
        assertEquals(speed, boss.m_21133_(Attributes.f_22279_), 1e-6);
        assertEquals(start.f_82479_, boss.m_20185_(), 1e-6, "back at its start");
        assertEquals(start.f_82481_, boss.m_20189_(), 1e-6);
    }

    @Test
    void aCapturedTrioBuffsItsOwnerOnlyWhenAllThreeAreNear() {
        // Plain 20 health here, so the trio's doubling shows as 40.
        steve.m_21051_(Attributes.f_22276_).m_22100_(20.0);
        steve.m_21153_(20.0F);
        JungleBoss0406BaseEntity b04 = owned(ModEntities.JUNGLE_BOSS_04.get(), 4);
        owned(ModEntities.JUNGLE_BOSS_05.get(), -4);
        // Each check waits 40 ticks for the owner bonus to apply; the bosses stand at x 4, -4 and
        // 8 on z 0.
        TestHost.tick(server, 40);
        assertEquals(20.0F, steve.m_21233_(), "two of the three are not enough");

        // A snowy 06 at x 8 shares the base type but is not part of the jungle trio, so the bonus
        // stays off.
        owned(ModEntities.SNOWY_BOSS_06.get(), 8);
        TestHost.tick(server, 40);
        assertEquals(20.0F, steve.m_21233_(), "a snowy 06 does not complete a jungle trio");

        // Read before the third jungle boss arrives, so the doubling can be compared against it.
        double bossAttack = b04.m_21133_(Attributes.f_22281_);
        owned(ModEntities.JUNGLE_BOSS_06.get(), 8);
        TestHost.tick(server, 40);
        assertEquals(40.0F, steve.m_21233_(), "max health doubled");
        assertEquals(20.0F, steve.m_21223_(), "but not healed");
        // 2.0 is twice a player's base attack of 1.
        assertEquals(2.0, steve.m_21133_(Attributes.f_22281_), 1e-6, "attack doubled");
        assertEquals(bossAttack * 2.0, b04.m_21133_(Attributes.f_22281_), 1e-6, "the bosses share it");
    }

    /**
     * Spawns at (x, 64, 0) and stores Steve's UUID as owner, which counts the boss toward his
     * trio.
     */
    private JungleBoss0406BaseEntity owned(EntityType<? extends JungleBoss0406BaseEntity> type, int x) {
        JungleBoss0406BaseEntity boss = type.spawn(level, new BlockPos(x, 64, 0), MobSpawnType.NATURAL);
        boss.setOwnerUUID(steve.m_20148_());
        return boss;
    }
}
