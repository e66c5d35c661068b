/*
 * Tests the snowy 02 boss family, which other biome variants extend, against a toughened Steve
 * treated as having 1000 health. Some tests let a boss act on its own and wait with tickUntil.
 * Others set a target and start one attack through its start method, then count ticks to the hit.
 * whiteAlpha renders a client frame and reads the white overlay from the recorded draw calls, so
 * the whiteout is checked on the HUD side. ringFrom runs one wing ring per boss type from the same
 * spot to compare the extra effect each type adds.
 */
package user.apocalypsenight.entity.boss.snowy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.projectile.IceChunkEntity;
import user.apocalypsenight.registry.ModEntities;

class SnowyBossAttacksTest {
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

    private <T extends SnowyBoss02Entity> T spawn(EntityType<T> type, double x, double z) {
        // Turns the coordinates into a block position; the x.5 values passed in name the block
        // whose centre is that point.
        return type.spawn(level, BlockPos.m_274561_(x, 64, z), MobSpawnType.NATURAL);
    }

    /** The alpha of the full-screen white fill the HUD draws in a new frame, 0 when there is none. */
    private int whiteAlpha() {
        // Rendering first makes the recorded list describe the frame just drawn. A full-screen
        // fill line ends in an eight-digit ARGB hex colour, so the two characters before the last
        // six are the alpha; a line ending in 80FFFFFF gives 0x80 = 128.
        Minecraft.m_91087_().f_91063_.render(0.0F);
        return Minecraft.m_91087_().f_91063_.lastGui().drawn().stream()
                .filter(line -> line.startsWith("fill 0,0") && line.endsWith("FFFFFF"))
                .mapToInt(line -> Integer.parseInt(line.substring(line.length() - 8, line.length() - 6), 16))
                .findFirst().orElse(0);
    }

    @Test
    void snowyBoss02AttacksANearbyPlayerWithIce() {
        SnowyBoss02Entity boss = spawn(ModEntities.SNOWY_BOSS_02.get(), 5.5, 0.5);

        // Up to 600 ticks for the boss to close in and land any hit at all.
        assertTrue(TestHost.tickUntil(server, 600, () -> steve.m_21223_() < 1000.0F), "the boss never hurt the player");

        assertEquals(steve, boss.m_5448_());
        MobEffectInstance chill = steve.m_21124_(MobEffects.f_19597_);
        assertNotNull(chill);
        // The chill is expected at amplifier 2.
        assertEquals(2, chill.m_19564_());
        assertTrue(steve.m_146888_() > 0, "frozen ticks added");
    }

    @Test
    void snowyBoss03FlashesTheClientWhiteAndTheHudFadesItOver30Ticks() {
        SnowyBoss03Entity boss = spawn(ModEntities.SNOWY_BOSS_03.get(), 5.5, 0.5);
        assertTrue(TestHost.tickUntil(server, 600, () -> whiteAlpha() > 0), "no whiteout drawn");
        // The boss is removed at once, so later frames show only the fade of the flash it already
        // sent.
        boss.m_146870_();
        assertTrue(steve.m_21223_() < 1000.0F);
        assertFalse(steve.m_21023_(MobEffects.f_19597_), "boss 03 swaps the chill for the flash");

        // The fade runs 30 ticks from nearly opaque (0xE0 = 224): after 15 ticks the alpha should
        // be about half, between 100 and 140, and after 30 no fill is drawn.
        assertTrue(whiteAlpha() >= 0xE0, "starts nearly opaque");
        TestHost.tick(server, 15);
        int half = whiteAlpha();
        assertTrue(half > 100 && half < 140, "half faded: " + half);
        TestHost.tick(server, 15);
        assertEquals(0, whiteAlpha(), "gone after 30 ticks");
    }

    @Test
    void wingBeatRingHitsAndPushesOnlyInsideItsRadius() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        TestHost.toughen(alex);
        // Alex at z 13.5 is 8 blocks from the boss at z 5.5, past the 7.2-block ring.
        alex.m_6021_(0.5, 64, 13.5);
        SnowyBoss02Entity boss = spawn(ModEntities.SNOWY_BOSS_02.get(), 0.5, 5.5);
        boss.m_6710_(steve);
        // Starting the wing beat puts the boss in attack state 2 at once.
        boss.startBatabata();
        assertEquals(2, boss.getAttackState());

        // The ring hits at tick 20, after a 20-tick wind-up; 40 ticks later the state is back to 0
        // and the skill is on cooldown.
        TestHost.tick(server, 19);
        assertEquals(1000.0F, steve.m_21223_(), "no hit during the 20-tick wind-up");
        TestHost.tick(server, 1);
        assertTrue(steve.m_21223_() < 1000.0F, "the ring hit the player 5 blocks away");
        // Steve is on the low-z side of the boss, so being pushed away shows as a negative value.
        assertTrue(steve.m_20184_().f_82481_ < 0.0, "pushed away from the boss");
        assertEquals(1000.0F, alex.m_21223_(), "8 blocks out is past the 7.2 ring");
        TestHost.tick(server, 40);
        assertEquals(0, boss.getAttackState());
        assertTrue(boss.isSkillOnCooldown());
    }

    @Test
    void iceBreathHitsThePointAimedAtItsStart() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        TestHost.toughen(alex);
        SnowyBoss02Entity boss = spawn(ModEntities.SNOWY_BOSS_02.get(), 5.5, 0.5);
        boss.m_6710_(steve);
        // The breath is aimed when it starts. Steve is then moved 16 blocks off, and the hit must
        // still land at the aimed point, where Alex is expected to be.
        boss.startBress();
        steve.m_6021_(0.5, 64, -15.5); // steps out of the breath after it was aimed

        assertTrue(TestHost.tickUntil(server, 80, () -> alex.m_21223_() < 1000.0F), "the breath reached the aimed spot");
        // The wait stops at the first hit, which must come at attack tick 24, after the wind-up.
        assertEquals(24, boss.getAttackTicks(), "first hit after the wind-up");
        assertTrue(alex.m_21023_(MobEffects.f_19597_));
        // 60 more ticks at Steve's new spot with no damage show the breath did not turn to follow
        // him.
        TestHost.tick(server, 60);
        assertEquals(1000.0F, steve.m_21223_(), "the breath did not follow its target");
    }

    @Test
    void phase2IceRainNeedsHalfHealthAndItsChunksFallOnTheTarget() {
        SnowyBoss02Entity boss = spawn(ModEntities.SNOWY_BOSS_02.get(), 100.5, 0.5);
        boss.m_6710_(steve);
        boss.startFase2();
        // The first attempt, at full health, must leave the state at 0.
        assertEquals(0, boss.getAttackState(), "no ice rain above half health");

        // 40% health is below the half-health threshold. The boss is then moved next to Steve and
        // given its target again, so the second attempt enters state 3.
        boss.m_21153_(boss.m_21233_() * 0.4F);
        TestHost.tick(server, 1);
        boss.m_6021_(5.5, 64, 0.5);
        boss.m_6710_(steve);
        boss.startFase2();
        assertEquals(3, boss.getAttackState());

        TestHost.tick(server, 40);
        List<IceChunkEntity> chunks = level.m_45976_(IceChunkEntity.class, new AABB(-20, 60, -20, 20, 100, 20));
        // After 40 ticks exactly three chunks are expected, one wave. startY is read before the
        // next tick, which must lower it by more than a block.
        assertEquals(3, chunks.size(), "one wave of three chunks");
        IceChunkEntity chunk = chunks.get(0);
        double startY = chunk.m_20186_();
        assertTrue(startY >= 76.0, "dropped 14-20 blocks above the target");
        TestHost.tick(server, 1);
        assertTrue(chunk.m_20186_() < startY - 1.0, "falls about a block a tick");
        // Chunks land anywhere within 7.2 blocks of the target, some on the boss; this one is set
        // right above Steve.
        chunk.m_6034_(steve.m_20185_(), chunk.m_20186_(), steve.m_20189_());

        assertTrue(TestHost.tickUntil(server, 60, () -> steve.m_21223_() < 1000.0F), "a chunk hit the target");
        assertTrue(steve.m_21023_(MobEffects.f_19597_), "the chunk carries the boss's chill");
        TestHost.tick(server, 120);
        // After 120 more ticks the wider box must hold no chunk, as each breaks on a hit or times
        // out.
        assertTrue(level.m_45976_(IceChunkEntity.class, new AABB(-40, 0, -40, 40, 200, 40)).isEmpty(),
                "every chunk broke on a hit or timed out");
    }

    @Test
    void eachSnowyFamilyBossBringsItsOwnElement() {
        // Each call clears the earlier bosses and puts Steve back, but effects from earlier rings
        // stay on him, so each check looks for a different effect.
        ringFrom(ModEntities.DESERT_BOSS_02.get());
        assertTrue(steve.isOnFire(), "desert 02 burns");
        ringFrom(ModEntities.JUNGLE_BOSS_03.get());
        assertEquals(1, steve.m_21124_(MobEffects.f_19615_).m_19564_(), "jungle 03 withers");
        ringFrom(ModEntities.FOREST_BOSS_02.get());
        assertEquals(1, steve.m_21124_(MobEffects.f_19614_).m_19564_(), "forest 02 poisons");

        SnowyBoss02Entity healer = ringFrom(ModEntities.FOREST_BOSS_03.get());
        // ringFrom first sets the boss to half health, so healing of at least 4 from a hit shows
        // as health at or above half plus 4.
        assertTrue(healer.m_21223_() >= healer.m_21233_() * 0.5F + 4.0F, "forest 03 heals itself on a hit");
    }

    /** A boss of the type beats its wing ring once next to Steve, who stands at his spot again. */
    private SnowyBoss02Entity ringFrom(EntityType<? extends SnowyBoss02Entity> type) {
        // Removes every snowy-family boss in the box, so an earlier ring boss cannot strike during
        // this one.
        level.m_45976_(SnowyBoss02Entity.class, new AABB(-20, 60, -20, 20, 80, 20)).forEach(b -> b.m_146870_());
        steve.m_6021_(0.5, 64, 0.5);
        steve.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        SnowyBoss02Entity boss = spawn(type, 0.5, 5.5);
        boss.m_21153_(boss.m_21233_() * 0.5F);
        boss.m_6710_(steve);
        boss.startBatabata();
        // 40 ticks covers the 20-tick wind-up and the ring's hit.
        TestHost.tick(server, 40);
        return boss;
    }
}
