/*
 * Tests the Forestnite minions that Boss07-family bosses bring in: Forest Boss07 shields that
 * stack poison, and Boss08 swords that use their boss's biome and later expire. Setup gives Steve
 * 1000 max health and full health, so many minion hits can land and be counted. minions lists one
 * weapon class in a fixed box around the origin. amplifier reports Steve's current amplifier for
 * an effect, or -1 when he has none, so loops can wait for a stack to reach a level.
 */
package user.apocalypsenight.entity.boss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.forestnite.ForestniteShieldEntity;
import user.apocalypsenight.entity.forestnite.ForestniteSwordEntity;
import user.apocalypsenight.entity.forestnite.ForestniteWeaponEntity;
import user.apocalypsenight.registry.ModEntities;

class Boss07AttacksTest {
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        steve.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        steve.m_21153_(1000.0F);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private <T extends ForestniteWeaponEntity> List<T> minions(Class<T> type) {
        // The box spans -200 to 200 on x and z and 0 to 200 on y.
        return level.m_45976_(type, new AABB(-200, 0, -200, 200, 200, 200));
    }

    private int amplifier(net.minecraft.world.effect.MobEffect effect) {
        MobEffectInstance instance = steve.m_21124_(effect);
        // -1 sits below every real amplifier, since the first level is 0.
        return instance == null ? -1 : instance.m_19564_();
    }

    @Test
    void forestBoss07HitByAPlayerSummonsForestniteShieldsThatStackPoison() {
        Boss07BaseEntity boss = ModEntities.FOREST_BOSS_07.get().spawn(level, new BlockPos(3, 64, 0), MobSpawnType.NATURAL);
        // Steve's hit sets off the summon; the test then waits up to 100 ticks for shields.
        steve.attack(boss);

        assertTrue(TestHost.tickUntil(server, 100, () -> !minions(ForestniteShieldEntity.class).isEmpty()), "no minions came");
        List<ForestniteShieldEntity> shields = minions(ForestniteShieldEntity.class);
        // The shield count equals the boss's attack state. Each shield carries the forest variant,
        // the boss's UUID and Steve as its target.
        assertEquals(boss.getAttackState(), shields.size(), "one shield per attack level");
        ForestniteShieldEntity shield = shields.get(0);
        assertEquals(ForestniteWeaponEntity.VARIANT_FOREST, shield.getVariant());
        assertEquals(boss.m_20148_(), shield.getBossId());
        assertEquals(steve, shield.m_5448_());

        // Poison amplifier 1 needs at least two shield hits, and 20 health lost matches 10 per
        // hit.
        assertTrue(TestHost.tickUntil(server, 200, () -> amplifier(MobEffects.f_19614_) >= 1), "two shield hits stack the poison");
        assertTrue(steve.m_21223_() <= 1000.0F - 20.0F, "each shield hit deals 10");
    }

    @Test
    void snowySwordHitsFreezeAndFromTheSecondInTheWindowHurtTheStackMinusOneMore() {
        // SNOWY_BOSS_08 is loaded in attack 1 with a 300-tick duration. Steve's hit and the
        // explicit target point it at him.
        Boss07BaseEntity boss = TestHost.reloaded(ModEntities.SNOWY_BOSS_08.get(), level, new BlockPos(3, 64, 0), save -> {
            save.m_128405_("AtkState", 1);
            save.m_128405_("AtkDur", 300);
        });
        steve.attack(boss);
        boss.m_6710_(steve);

        List<Float> hits = new ArrayList<>();
        // Records every tick's health drop of 10 or more and ignores smaller ones. It stops after
        // three such drops or 300 ticks.
        for (int tick = 0; tick < 300 && hits.size() < 3; tick++) {
            float before = steve.m_21223_();
            TestHost.tick(server, 1);
            if (before - steve.m_21223_() >= 10.0F) hits.add(before - steve.m_21223_());
        }
        // The first hit deals the sword's base 15. Later hits add the freeze stack minus one:
        // stack 2 gives 16 and stack 3 gives 17.
        assertEquals(List.of(15.0F, 16.0F, 17.0F), hits, "the sword's 15, plus stack - 1 from the second hit");
        assertTrue(steve.m_146888_() > 0);
    }

    @Test
    void boss08SwordsTakeTheBiomeAndVanishAfterTheAttackPlus60Ticks() {
        Boss07BaseEntity boss = TestHost.reloaded(ModEntities.JUNGLE_BOSS_08.get(), level, new BlockPos(3, 64, 0), save -> {
            save.m_128405_("AtkState", 3);
            save.m_128405_("AtkDur", 300);
        });
        steve.attack(boss);
        boss.m_6710_(steve);

        // One tick after loading there must be three jungle-variant swords and no shields, and a
        // sword must refuse a 100-point hit.
        TestHost.tick(server, 1);
        List<ForestniteSwordEntity> swords = minions(ForestniteSwordEntity.class);
        assertEquals(3, swords.size(), "attack 3 brings three");
        assertTrue(minions(ForestniteShieldEntity.class).isEmpty(), "boss 08 summons swords");
        assertEquals(ForestniteWeaponEntity.VARIANT_JUNGLE, swords.get(0).getVariant());
        assertFalse(swords.get(0).m_6469_(level.m_269111_().m_269075_(steve), 100.0F), "minions cannot be hurt");

        // elapsed counts ticks since loading, starting from the one already run, so 350 minus
        // elapsed brings the total to 350 however long the wait was.
        int elapsed = 1;
        while (amplifier(MobEffects.f_19597_) < 1 && elapsed < 200) {
            TestHost.tick(server, 1);
            elapsed++;
        }
        assertTrue(amplifier(MobEffects.f_19597_) >= 1, "sword hits stack the slowness");
        TestHost.tick(server, 350 - elapsed);
        assertEquals(3, minions(ForestniteSwordEntity.class).size(), "still there before 360 ticks");
        // Swords still present at 350 ticks must be gone by 365, around the attack's 300 ticks
        // plus 60.
        TestHost.tick(server, 15);
        assertTrue(minions(ForestniteSwordEntity.class).isEmpty(), "gone 360 ticks after they came");
    }
}
