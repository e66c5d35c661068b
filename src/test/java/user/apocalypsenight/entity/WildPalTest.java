/*
 * Checks wild pals spawned with the NATURAL spawn type near the origin at y 64. The tests cover
 * rolled stats and the health derived from them, how each kind reacts to a hit, the Apocalynight's
 * clouds, Rabbnight splitting, and the downed state that takes the place of death. Stats are read
 * back from the pal's saved tag through saved(), so the tests depend on the keys IV_HP, IV_ATK,
 * IV_DEF and IV_SPD. Steve logs in fresh for each test.
 */
package user.apocalypsenight.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;

class WildPalTest {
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

    /**
     * Returns the tag the pal's save call gives back for a new, empty tag.
     */
    private static CompoundTag saved(PalBaseEntity pal) {
        return pal.m_20240_(new CompoundTag());
    }

    @Test
    void wildSpawnRollsStatsAndEachKindReactsToAHit() {
        RavanightEntity rava = ModEntities.RAVANIGHT.get().spawn(level, new BlockPos(1, 64, 0), MobSpawnType.NATURAL);
        CompoundTag iv = saved(rava);
        // The check needs only one of the four IVs to be nonzero.
        assertTrue(iv.m_128451_("IV_HP") + iv.m_128451_("IV_ATK") + iv.m_128451_("IV_DEF") + iv.m_128451_("IV_SPD") > 0, "IVs rolled");
        // Ravanight max health is 30 plus half the HP IV; an HP IV of 10 gives 35.0. It must also
        // start at full health, at level 1, and as its own family root.
        double hp = (30.0 + iv.m_128451_("IV_HP") * 0.5);
        assertEquals(hp, rava.m_21233_(), 1e-4, "max health from the rolled HP IV");
        assertEquals(rava.m_21233_(), rava.m_21223_(), 1e-4);
        assertEquals(1, rava.getPalLevel());
        assertEquals(rava.m_20148_(), rava.getFamilyRootUUID());

        RabbnightEntity rabb = ModEntities.RABBNIGHT.get().spawn(level, new BlockPos(-3, 64, 0), MobSpawnType.NATURAL);
        // Rabbnight's IVs stay 0, so its health is a flat 8.
        assertEquals(0, saved(rabb).m_128451_("IV_ATK"), "Rabbnight IVs are always 0");
        assertEquals(8.0, rabb.m_21233_(), 1e-4);

        LlamnightEntity llama = ModEntities.LLAMNIGHT.get().spawn(level, new BlockPos(0, 64, 4), MobSpawnType.NATURAL);

        TestHost.tick(server, 20);
        steve.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22100_(1.0);
        steve.attack(rava);
        // The Llamnight's spot is recorded before it is hit. It counts as having run once the
        // distance call below reports more than 1.0 from that spot on any of the next 60 ticks.
        double x = llama.m_20185_(), z = llama.m_20189_();
        steve.attack(llama);
        // Panic runs to random spots, so it is seen leaving where it was hit, not where it ends up.
        boolean ran = false;
        for (int tick = 0; tick < 60; tick++) {
            TestHost.tick(server, 1);
            // The |= keeps a true result, so a later return to the spot does not undo it.
            ran |= llama.m_20275_(x, 64, z) > 1.0;
        }

        // Ravanight must target its attacker.
        assertSame(steve, rava.m_5448_(), "Ravanight fights back");
        // The player's hit may knock it out of reach; it walks back before it hits.
        assertTrue(TestHost.tickUntil(server, 200, () -> steve.m_21223_() < steve.m_21233_()), "and hits the player");
        assertTrue(ran, "Llamnight runs away");
        // Llamnight must hold no target even after being hit.
        assertEquals(null, llama.m_5448_());
    }

    @Test
    void apocalynightPuffsBlackMiasma() {
        // After 80 ticks at least one area effect cloud must exist within 2 blocks of the
        // Apocalynight's box.
        ApocalynightEntity apo = ModEntities.APOCALYNIGHT.get().spawn(level, new BlockPos(5, 64, 5), MobSpawnType.NATURAL);
        TestHost.tick(server, 80);
        List<AreaEffectCloud> clouds = level.m_45976_(AreaEffectCloud.class, apo.m_20191_().m_82400_(2));
        assertFalse(clouds.isEmpty());
    }

    @Test
    void hittingARabbnightSplitsItUpToSixInAFamily() {
        RabbnightEntity rabb = ModEntities.RABBNIGHT.get().spawn(level, new BlockPos(3, 64, 0), MobSpawnType.NATURAL);
        // The search box is the spawn box grown by 32 on every side, room for clones that spread
        // out.
        AABB area = rabb.m_20191_().m_82400_(32);
        for (int i = 0; i < 12; i++) {
            // Twelve half-point hits from Steve, with full healing after each, so the original
            // never dies. The first two gaps are one tick each and the rest five.
            rabb.m_6469_(level.m_269111_().m_269075_(steve), 0.5F);
            TestHost.tick(server, i < 2 ? 1 : 5);
            rabb.m_21153_(rabb.m_21233_());
        }
        List<RabbnightEntity> family = level.m_6443_(RabbnightEntity.class, area, e -> true);
        // Six in all, the original plus five clones: twelve hits still stop the family at six.
        assertEquals(6, family.size());
        assertEquals(5, family.stream().filter(PalBaseEntity::isClone).count());
    }

    @Test
    void aLethalHitDownsAWildPalThatDropsShadowOnceAndVanishes() {
        LlamnightEntity llama = ModEntities.LLAMNIGHT.get().spawn(level, new BlockPos(3, 64, 0), MobSpawnType.NATURAL);
        // The first hit leaves it at 2 HP. The second hit is equal in size and would be lethal,
        // but it lands inside the hurt cooldown and is refused.
        float hit = llama.m_21223_() - 2.0F;
        llama.m_6469_(level.m_269111_().m_269075_(steve), hit);
        assertFalse(llama.m_6469_(level.m_269111_().m_269075_(steve), hit), "a lethal hit no harder than the last");
        assertFalse(llama.isDowned(), "is shrugged off in the hurt cooldown");
        // After ten ticks the 500-point hit is taken and downs the pal instead of killing it.
        TestHost.tick(server, 10);
        llama.m_6469_(level.m_269111_().m_269075_(steve), 500F);

        assertTrue(llama.isDowned());
        // A downed pal keeps at least 1 and under 2 HP, has the no-AI flag checked next set,
        // glows, stays alive, and refuses further hits.
        assertTrue(llama.m_21223_() >= 1.0F && llama.m_21223_() < 2.0F, "left at 1 HP (before armor)");
        assertTrue(llama.m_21525_());
        assertTrue(llama.isCurrentlyGlowing());
        assertTrue(llama.m_6084_());
        assertFalse(llama.m_6469_(level.m_269111_().m_269075_(steve), 500F), "invulnerable while downed");
        // Exactly one item lies within 2 blocks of it, and it is a Shadow.
        List<ItemEntity> drops = level.m_45976_(ItemEntity.class, llama.m_20191_().m_82400_(2));
        assertEquals(1, drops.size());
        assertSame(ModItems.SHADOW.get(), drops.get(0).m_32055_().m_41720_());

        // It is alive 299 ticks after the downing hit and gone by 301.
        TestHost.tick(server, 299);
        assertTrue(llama.m_6084_());
        TestHost.tick(server, 2);
        assertFalse(llama.m_6084_());
    }

    @Test
    void aDownedBossStaysDownASecondAndOnlyBasicMatoDropShadow() {
        // Both take a 1e7 hit. The Apocalynight is downed but drops nothing, because per the
        // message it is not basic_mato.
        PalBaseEntity boss = ModEntities.SNOWY_BOSS_02.get().spawn(level, new BlockPos(3, 64, 0), MobSpawnType.NATURAL);
        ApocalynightEntity apo = ModEntities.APOCALYNIGHT.get().spawn(level, new BlockPos(-20, 64, 0), MobSpawnType.NATURAL);
        boss.m_6469_(level.m_269111_().m_269075_(steve), 1.0E7F);
        apo.m_6469_(level.m_269111_().m_269075_(steve), 1.0E7F);

        assertTrue(apo.isDowned());
        assertTrue(level.m_45976_(ItemEntity.class, apo.m_20191_().m_82400_(2)).isEmpty(), "not basic_mato");
        // At 1199 ticks the boss is still downed and alive while the Apocalynight, with its
        // shorter downed time, is already gone. By 1201 the boss is gone too.
        TestHost.tick(server, 1199);
        assertTrue(boss.isDowned() && boss.m_6084_());
        assertFalse(apo.m_6084_());
        TestHost.tick(server, 2);
        assertFalse(boss.m_6084_());
    }
}
