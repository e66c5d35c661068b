/*
 * Tests the attacks of the Code Red, Code Blue and Code Green bosses against Steve, whose health
 * reads 1000 at the start, as the assertions rely on. Most tests skip the wait for a cast by
 * loading a boss from saved data with its attack state already set. They then tick to the exact
 * moment the attack lands. Results are read back through the boss's saved data, through Steve's
 * health and effects, and through blocks in the world.
 */
package user.apocalypsenight.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.registry.ModEntities;

class CodeRgbAttacksTest {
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

    /**
     * Saves the boss into a new tag; attack multipliers, cooldowns and attack state are read back
     * from it.
     */
    private static CompoundTag save(BossMatouBaseEntity boss) {
        return boss.m_20240_(new CompoundTag());
    }

    /** A Code boss loaded from a save taken as the given attack began (prefix: CodeRed, CodeBlue, CodeGreen). */
    private <T extends BossMatouBaseEntity> T midAttack(EntityType<T> type, String prefix, int state) {
        // The edit sets "<prefix>AtkState" before the reload, so prefix CodeRed with state 3 gives
        // CodeRedAtkState = 3. The boss sits at z 4 and is then given Steve as its target.
        T boss = TestHost.reloaded(type, level, new BlockPos(0, 64, 4), tag -> tag.m_128405_(prefix + "AtkState", state));
        boss.m_6710_(steve);
        return boss;
    }

    /** Debuffs seen on Steve 21 ticks on: fire, levitation, and one bite of 6 for the damage over time. */
    private int debuffsSeen() {
        // Fire and levitation are counted at once. Damage over time counts only if Steve loses at
        // least 6 health over the next 21 ticks, so the two damage debuffs together count as one.
        int seen = steve.isOnFire() ? 1 : 0;
        seen += steve.m_21023_(MobEffects.f_19620_) ? 1 : 0;
        float before = steve.m_21223_();
        TestHost.tick(server, 21);
        return seen + (before - steve.m_21223_() >= 6.0F ? 1 : 0);
    }

    /** Blocks within the square of the given radius around a position, up to the given height, that pass the test. */
    private static int count(BlockPos center, int radius, int height, java.util.function.Predicate<BlockPos> test) {
        int found = 0;
        // Covers a (2r+1) by (2r+1) square at every height from 0 to height inclusive; radius 1
        // with height 0 tests 9 blocks on a single level.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 0; dy <= height; dy++) {
                    found += test.test(center.m_7918_(dx, dy, dz)) ? 1 : 0;
                }
            }
        }
        return found;
    }

    @Test
    void codeRedClosesInAndCastsDebuffsOrPowersItselfUp() {
        CodeRedEntity boss = ModEntities.CODE_RED.get().spawn(level, new BlockPos(0, 64, 10), MobSpawnType.NATURAL);

        // Any of fire, levitation, lost health or a multiplier above 1 shows that a cast happened
        // within 600 ticks; the boss started 10 blocks away.
        assertTrue(TestHost.tickUntil(server, 600, () -> steve.isOnFire() || steve.m_21023_(MobEffects.f_19620_)
                        || steve.m_21223_() < 1000.0F || save(boss).m_128459_("CodeRedDurMul") > 1.0
                        || save(boss).m_128459_("CodeRedDmgMul") > 1.0),
                "the boss cast nothing");
        assertEquals(steve, boss.m_5448_());
        // The boss must have closed from 10 blocks to at most 7 before casting.
        assertTrue(boss.m_20270_(steve) <= 7.0F, "it stopped close to cast");
    }

    @Test
    void attack1PutsTwoOfItsFourDebuffsOnEnemiesWithin20() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        // Alex stands at z 26.5, well past 20 blocks from the boss at z 4.
        alex.m_6021_(0.5, 64, 26.5);
        midAttack(ModEntities.CODE_RED.get(), "CodeRed", 1);

        // Nothing shows through tick 61; the effects are checked on tick 62.
        TestHost.tick(server, 61);
        assertTrue(!steve.isOnFire() && !steve.m_21023_(MobEffects.f_19620_), "nothing during the animation");
        TestHost.tick(server, 1);
        boolean levitating = steve.m_21023_(MobEffects.f_19620_);
        if (levitating) {
            // Levitation, when it is one of the two chosen debuffs, lasts 200 ticks.
            assertEquals(200, steve.m_21124_(MobEffects.f_19620_).m_19557_(), "200 ticks at level 1");
        }
        int seen = debuffsSeen();
        // Two of the four debuffs are chosen. If both are damage debuffs, debuffsSeen counts them
        // as one, so a count of 1 is accepted only when there is neither levitation nor fire.
        assertTrue(seen == 2 || seen == 1 && !levitating && !steve.isOnFire(),
                "two debuffs (the two damage ones bite as one): " + seen);
        assertTrue(!alex.isOnFire() && !alex.m_21023_(MobEffects.f_19620_) && alex.m_21223_() == 20.0F,
                "26 blocks away is out of reach");
    }

    @Test
    void attack2DoublesItsDebuffsDurationOrDamage() {
        CodeBlueEntity boss = midAttack(ModEntities.CODE_BLUE.get(), "CodeBlue", 2);
        TestHost.tick(server, 62);

        CompoundTag after = save(boss);
        // The attack state returns to 0 once the cast ends, and the cooldown is 160 ticks, which
        // is 8 seconds at 20 ticks a second.
        assertEquals(0, after.m_128451_("CodeBlueAtkState"));
        assertTrue(after.m_128459_("CodeBlueDurMul") == 2.0 || after.m_128459_("CodeBlueDmgMul") == 2.0,
                "two of double duration, double damage and heal");
        assertEquals(160, after.m_128451_("CodeBlueSkillCd"), "8 seconds of cooldown");
    }

    @Test
    void attack3BurstsHit20AndRedSetsTheGroundAlight() {
        midAttack(ModEntities.CODE_RED.get(), "CodeRed", 3);
        // The first burst lands on tick 119; before it, health stays at 1000.
        TestHost.tick(server, 118);
        assertEquals(1000.0F, steve.m_21223_(), "nothing during the animation");
        TestHost.tick(server, 1);
        assertEquals(980.0F, steve.m_21223_(), 0.01F, "the first burst deals 20");
        // A z velocity below -0.5 is taken as the knockback.
        assertTrue(steve.m_20184_().f_82481_ < -0.5, "and throws back");
        assertTrue(count(steve.m_20183_(), 1, 0, pos -> level.m_8055_(pos).m_60734_() instanceof BaseFireBlock) > 0,
                "fire around the target");

        // Steve is moved back near the origin before the second burst, which comes 20 ticks after
        // the first.
        steve.m_6021_(0.5, 64, 0.5);
        TestHost.tick(server, 20);
        assertTrue(steve.m_21223_() <= 960.0F, "a second burst 20 ticks later");
    }

    @Test
    void attack4ReachesFifteenAndGreenAttack3GrowsTrees() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        TestHost.toughen(alex);
        // Alex at z 18.5 is 14.5 blocks from the boss at z 4, just inside 15.
        alex.m_6021_(0.5, 64, 18.5);
        midAttack(ModEntities.CODE_GREEN.get(), "CodeGreen", 4);
        TestHost.tick(server, 119);
        assertEquals(980.0F, steve.m_21223_(), 0.01F, "the burst deals 20 within 15 blocks");
        assertEquals(980.0F, alex.m_21223_(), 0.01F, "14 blocks away is still in reach");

        // Removes every Code Green within 40 blocks and resets Steve's position and velocity, so
        // the second cast starts clean.
        level.m_45976_(CodeGreenEntity.class, steve.m_20191_().m_82400_(40)).forEach(b -> b.m_146870_());
        steve.m_6021_(0.5, 64, 0.5);
        steve.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        midAttack(ModEntities.CODE_GREEN.get(), "CodeGreen", 3);
        TestHost.tick(server, 119);
        // Counts blocks of either tested type in a 17 by 17 area, 7 levels high, above the origin;
        // at least 3 shows that trees grew.
        int logs = count(new BlockPos(0, 64, 0), 8, 6,
                pos -> level.m_8055_(pos).m_60713_(Blocks.f_49999_) || level.m_8055_(pos).m_60713_(Blocks.f_50002_));
        assertTrue(logs >= 3, "trees grew around the target: " + logs);
    }
}
