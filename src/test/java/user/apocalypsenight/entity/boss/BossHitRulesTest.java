/*
 * Tests when a BossMatouBaseEntity accepts damage, depending on the attacker's distance, rush
 * groups and ownership. Bosses spawn on the x axis at y 64, and the messages measure Steve's
 * distance from x 0 until he is moved. Each hit is either a real attack or a damage source built
 * by hand. lands() reports only whether health fell, so a refused hit and a hit that does no
 * damage both read as false.
 */
package user.apocalypsenight.entity.boss;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.projectile.IceChunkEntity;
import user.apocalypsenight.registry.ModEntities;

class BossHitRulesTest {
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;
    private DamageSources sources;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        sources = level.m_269111_();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Spawns at (x, 64, 0) with the NATURAL spawn type.
     */
    private <T extends BossMatouBaseEntity> T spawn(EntityType<T> type, int x) {
        return type.spawn(level, new BlockPos(x, 64, 0), MobSpawnType.NATURAL);
    }

    /** Hurts the boss and says whether its health went down. */
    private static boolean lands(BossMatouBaseEntity boss, Runnable hit) {
        // The result comes from comparing health before and after the hit, not from what the hit
        // call returns.
        float before = boss.m_21223_();
        hit.run();
        return boss.m_21223_() < before;
    }

    /**
     * Marks the boss as a rush boss through two persistent-data keys; bosses holding equal group
     * UUIDs form one group.
     */
    private static void rush(BossMatouBaseEntity boss, UUID group) {
        boss.getPersistentData().m_128379_(BossMatouBaseEntity.NBT_BOSS_RUSH, true);
        boss.getPersistentData().m_128362_(BossMatouBaseEntity.NBT_BOSS_RUSH_GROUP, group);
    }

    @Test
    void biomeBossIgnoresAPlayersHitFromBeyondEightBlocks() {
        BossMatouBaseEntity boss = spawn(ModEntities.DESERT_BOSS_01.get(), 12);

        // A 10-point player hit from 12 blocks must leave health unchanged.
        assertFalse(lands(boss, () -> boss.m_6469_(sources.m_269075_(steve), 10.0f)), "12 blocks away");

        // At x 9.5 Steve is 3 blocks from the boss at 12, close enough for his hit to land.
        steve.m_6021_(9.5, 64, 0.5);
        assertTrue(lands(boss, () -> steve.attack(boss)), "3 blocks away");
    }

    @Test
    void theShooterDistanceCountsAndCodeBossesAreNotBiomeBosses() {
        BossMatouBaseEntity target = spawn(ModEntities.DESERT_BOSS_01.get(), 0);
        BossMatouBaseEntity shooter = spawn(ModEntities.SNOWY_BOSS_02.get(), 20);
        // The chunk's shooter stands 20 blocks away, but the chunk sits at x 1, one block from the
        // target. The refused hit shows the distance is taken from the shooter, not the
        // projectile.
        IceChunkEntity chunk = new IceChunkEntity(ModEntities.ICE_CHUNK.get(), level, shooter);
        chunk.m_6034_(1.0, 64, 0.5);
        assertFalse(lands(target, () -> target.m_6469_(sources.m_269390_(chunk, shooter), 10.0f)),
                "an ice chunk landing next to it, thrown from 20 blocks");

        BossMatouBaseEntity code = spawn(ModEntities.CODE_RED.get(), 12);
        // Code Red takes a hit from 12 blocks like the one the desert boss refused.
        assertTrue(lands(code, () -> code.m_6469_(sources.m_269075_(steve), 10.0f)), "Code Red takes a 12-block hit");
    }

    @Test
    void rushBossesOfOneGroupCannotHurtEachOther() {
        UUID group = UUID.randomUUID();
        BossMatouBaseEntity a = spawn(ModEntities.DESERT_BOSS_01.get(), 3);
        BossMatouBaseEntity b = spawn(ModEntities.FOREST_BOSS_01.get(), 5);
        BossMatouBaseEntity other = spawn(ModEntities.JUNGLE_BOSS_01.get(), 7);
        rush(a, group);
        rush(b, group);
        // other gets its own random group, different from the shared one.
        rush(other, UUID.randomUUID());

        // Both hits use mob-attack sources from a boss; only the group differs.
        assertFalse(lands(b, () -> b.m_6469_(sources.m_269333_(a), 10.0f)), "same group");
        assertTrue(lands(b, () -> b.m_6469_(sources.m_269333_(other), 10.0f)), "another rush group");
    }

    @Test
    void anOwnedBossIgnoresPlayersAndCapturedPalsButNotWildBosses() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        BossMatouBaseEntity pet = spawn(ModEntities.DESERT_BOSS_01.get(), 2);
        pet.setOwnerUUID(steve.m_20148_());
        BossMatouBaseEntity alexPet = spawn(ModEntities.FOREST_BOSS_01.get(), 4);
        alexPet.setOwnerUUID(alex.m_20148_());
        BossMatouBaseEntity wild = spawn(ModEntities.JUNGLE_BOSS_01.get(), 6);

        // Steve's captured boss must refuse his hit, a hit from Alex and a hit from Alex's
        // captured boss, but take a hit from an unowned boss.
        assertFalse(lands(pet, () -> steve.attack(pet)), "its owner");
        assertFalse(lands(pet, () -> pet.m_6469_(sources.m_269075_(alex), 10.0f)), "another player");
        assertFalse(lands(pet, () -> pet.m_6469_(sources.m_269333_(alexPet), 10.0f)), "another player's pal");
        assertTrue(lands(pet, () -> pet.m_6469_(sources.m_269333_(wild), 10.0f)), "a wild boss");
    }
}
