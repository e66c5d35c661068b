/*
 * Tests the Code White and Code Black bosses: their passive aura, the pattern cast after attack 1,
 * a sustained burst pattern, and the illusion clones of attack 2 in phase 2. State is injected by
 * editing a boss's saved data before it loads next to a toughened Steve. The checks read health,
 * effects and the boss's saved data back.
 */
package user.apocalypsenight.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModEntities;

class CodeWhiteAttacksTest {
    /**
     * An 80 by 80 box, 200 high, around the origin, used to find clones and dropped items anywhere
     * near the fight.
     */
    private static final AABB AROUND = new AABB(-40, 0, -40, 40, 200, 40);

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

    private static CompoundTag save(CodeWhiteEntity boss) {
        return boss.m_20240_(new CompoundTag());
    }

    /** A boss loaded from a save changed by the given edit, 4 blocks from Steve. */
    private <T extends CodeWhiteEntity> T loaded(EntityType<T> type, java.util.function.Consumer<CompoundTag> edit) {
        // Loads the boss at (0,64,4) after applying the edit, and gives it Steve as its target.
        T boss = TestHost.reloaded(type, level, new BlockPos(0, 64, 4), edit);
        boss.m_6710_(steve);
        return boss;
    }

    @Test
    void codeWhiteBurnsThePlayerWithItsAuraThenCastsAPattern() {
        CodeWhiteEntity boss = ModEntities.CODE_WHITE.get().spawn(level, new BlockPos(0, 64, 10), MobSpawnType.NATURAL);

        TestHost.tick(server, 20);
        // The aura bites 6 twice within 20 ticks, taking health from 1000 to 988.
        assertEquals(988.0F, steve.m_21223_(), 0.01F, "the aura bites 6 x 2 every 20 ticks");

        // Ticks until the attack state leaves 0, up to 300 ticks; the next assertion then needs
        // that state to be 1.
        for (int i = 0; i < 300 && save(boss).m_128451_("CodeWhiteAtkState") == 0; i++) {
            TestHost.tick(server, 1);
        }
        assertEquals(1, save(boss).m_128451_("CodeWhiteAtkState"), "attack 1 before phase 2");
        TestHost.tick(server, 40);
        // A pattern counts if it is stored in the save as sustained, or if one of the instant
        // effects is already on Steve.
        boolean sustained = save(boss).m_128441_("CodeWhitePattern");
        boolean instant = steve.isOnFire() || steve.m_21023_(MobEffects.f_19614_) || steve.m_21023_(MobEffects.f_19610_)
                || steve.m_21023_(MobEffects.f_19597_);
        assertTrue(sustained || instant, "a pattern followed the animation");
    }

    @Test
    void theAuraReaches20BlocksAndCodeBlackHitsTwiceAsHard() {
        ServerPlayer alex = server.m_6846_().login("Alex");
        TestHost.toughen(alex);
        alex.m_6021_(0.5, 64, 35.5); // beyond 20 even if the boss strolls its 10 blocks toward him
        ModEntities.CODE_BLACK.get().spawn(level, new BlockPos(0, 64, 4), MobSpawnType.NATURAL);

        TestHost.tick(server, 20);
        // Code Black bites 6 four times in the same 20 ticks, twice Code White's count, leaving
        // 976.
        assertEquals(976.0F, steve.m_21223_(), 0.01F, "6 x 4");
        assertEquals(1000.0F, alex.m_21223_(), "31 blocks is out of the aura");
    }

    @Test
    void aSustainedBurstPatternPulsesEvery20TicksFor140() {
        loaded(ModEntities.CODE_WHITE.get(), tag -> {
            tag.m_128359_("CodeWhitePattern", "CODE_BLUE_BURST");
            tag.m_128405_("CodeWhitePatternTicks", 140);
            tag.m_128405_("CodeWhitePatternInterval", 20);
            tag.m_128405_("CodeWhitePatternCounter", 0);
            // The aura timer is pushed far back and the skill cooldown set high, so only the burst
            // pattern deals damage in this test.
            tag.m_128405_("CodeWhitePassiveAuraTicks", -1000);
            tag.m_128405_("CodeWhiteSkillCd", 1000);
        });

        // The first pulse lands at tick 20 and deals 10 twice.
        TestHost.tick(server, 19);
        assertEquals(1000.0F, steve.m_21223_());
        TestHost.tick(server, 1);
        assertEquals(980.0F, steve.m_21223_(), 0.01F, "10 x 2");
        // The blue burst leaves at least 79 freeze ticks.
        assertTrue(steve.m_146888_() >= 79, "the blue burst freezes");
        // 140 ticks at one pulse per 20 gives 7 pulses, so pulse 8 must deal under 20. Steve is
        // reset to the origin with zero velocity each time, so distance and knockback stay the
        // same.
        for (int pulse = 2; pulse <= 8; pulse++) {
            float before = steve.m_21223_();
            steve.m_6021_(0.5, 64, 0.5);
            steve.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            TestHost.tick(server, 20);
            assertEquals(pulse <= 7, before - steve.m_21223_() >= 20.0F, "pulse " + pulse + " of 7 (a damage-over-time bite is 6)");
        }
    }

    @Test
    void attack2InPhase2CallsTwoIllusionClonesThatCastOnceAndFade() {
        CodeWhiteEntity boss = loaded(ModEntities.CODE_WHITE.get(), tag -> {
            tag.m_128405_("CodeWhiteAtkState", 2);
            tag.m_128379_("CodeWhitePhase2", true);
            tag.m_128405_("CodeWhiteSkillCd", 1000); // no second cast while the clones fade
        });
        TestHost.tick(server, 61);
        // 61 ticks after loading in attack 2 with phase 2 set, exactly two clones exist.
        List<CodeWhiteEntity> clones = level.m_6443_(CodeWhiteEntity.class, AROUND, CodeWhiteEntity::isClone);
        assertEquals(2, clones.size());
        assertEquals(1, save(clones.get(0)).m_128451_("CodeWhiteAtkState"), "each clone casts attack 1 at once");
        assertTrue(save(clones.get(0)).m_128471_("CodeWhiteClone"));

        CodeWhiteEntity struck = clones.get(1);
        // A 10000 hit from Steve removes the clone at once; one tick later, no item entity lies in
        // the box.
        struck.m_6469_(level.m_269111_().m_269075_(steve), 10000.0F);
        assertTrue(struck.m_213877_(), "a lethal hit just removes a clone");
        TestHost.tick(server, 1);
        assertTrue(level.m_45976_(ItemEntity.class, AROUND).isEmpty(), "and it drops nothing");

        // After 200 more ticks the clones are gone, while the original boss remains.
        TestHost.tick(server, 200);
        assertTrue(level.m_6443_(CodeWhiteEntity.class, AROUND, CodeWhiteEntity::isClone).isEmpty(), "clones fade");
        assertFalse(boss.m_213877_());
    }

    @Test
    void attack2BeforePhase2IsJustAttack1() {
        loaded(ModEntities.CODE_WHITE.get(), tag -> tag.m_128405_("CodeWhiteAtkState", 2));
        // Without the phase 2 flag, attack 2 spawns no clones within 60 ticks.
        TestHost.tick(server, 60);
        assertTrue(level.m_6443_(CodeWhiteEntity.class, AROUND, CodeWhiteEntity::isClone).isEmpty());
    }
}
