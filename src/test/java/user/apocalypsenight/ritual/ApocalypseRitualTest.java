/*
 * Starts a server in a chosen biome and places the named altar structure around the origin. Steve
 * then puts an Apocalypse altar at ALTAR and summons an Apocalynight at GROUND from an Old
 * Apocalypse contract. A few ticks later the tests check the outcome. A desert boss appears, night
 * begins and the altar goes on cooldown. The boss bar and phase 2 are checked, and so is an
 * awakened boss reloaded from saved data. Rituals in the wrong place fail with a message.
 */
package user.apocalypsenight.ritual;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.ApocalynightEntity;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModItems;

/** The Apocalypse ritual in an altar structure and its boss's phase 2. */
class ApocalypseRitualTest {
    /**
     * ALTAR and GROUND both lie within the -20..20 box the structure is placed in, so a ritual at
     * either counts as inside it.
     */
    private static final BlockPos ALTAR = new BlockPos(2, 64, 2);
    private static final BlockPos GROUND = new BlockPos(6, 63, 6);

    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    /**
     * Each test starts the server itself because the biome and structure differ per test. stop
     * still runs after each one.
     */
    private void start(ResourceKey<Biome> biome, String structure) {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer(biome);
        server.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        level.placeStructure(ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("apocalypse_night", structure)),
                new BoundingBox(-20, 50, -20, 20, 90, 20));
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void useOn(BlockPos pos) {
        // The hit is on the top face at the block's centre, as a click from above would be.
        steve.gameMode.useItemOn(steve, level, steve.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private void placeApocalypseAltar() {
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlockItems.APOCALYPSE_ALTAR.get()));
        useOn(ALTAR.m_7495_());
    }

    /** Old Apocalypse gives an Apocalynight contract; sneak-using it on the ground summons the Apocalynight. */
    private ApocalynightEntity summonApocalynight() {
        // The inventory is cleared and slot 0 selected, so the contract from the use lands in slot
        // 1, which is then selected to hold it.
        steve.m_150109_().clearContent();
        steve.m_150109_().selected = 0;
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.OLD_APOCALYPSE.get()));
        steve.gameMode.useItem(steve, level, steve.m_21205_(), InteractionHand.MAIN_HAND);
        steve.m_150109_().selected = 1;
        steve.setShiftKeyDown(true);
        useOn(GROUND);
        // Sneaking is turned off again right away so it does not carry into later uses.
        steve.setShiftKeyDown(false);
        // Takes the first Apocalynight still in the world, and throws if the summon made none.
        return apocalynights().get(0);
    }

    private List<ApocalynightEntity> apocalynights() {
        // Removed entities are filtered out, so a discarded Apocalynight no longer counts.
        return level.getAllEntities().stream().filter(e -> e instanceof ApocalynightEntity && !e.m_213877_())
                .map(e -> (ApocalynightEntity) e).toList();
    }

    private List<BossMatouBaseEntity> bosses() {
        // Only living bosses count, so a killed boss drops out of the list.
        return level.getAllEntities().stream().filter(e -> e instanceof BossMatouBaseEntity && e.m_6084_())
                .map(e -> (BossMatouBaseEntity) e).toList();
    }

    private long said(String text) {
        // Counts every received message containing the text, so a repeated notice shows up as a
        // count above 1.
        return steve.receivedMessages().stream().map(Component::getString).filter(s -> s.contains(text)).count();
    }

    private BossMatouBaseEntity ritualBoss() {
        start(Biomes.DESERT, "apocalypse_altar_desert");
        placeApocalypseAltar();
        summonApocalynight();
        // Thirty ticks give the ritual time to run before the test checks that exactly one boss
        // exists.
        TestHost.tick(server, 30);
        assertEquals(1, bosses().size());
        return bosses().get(0);
    }

    @Test
    void anApocalynightInADesertAltarStructureBringsADesertBossAndStartsTheAltarCooldown() {
        String type = ritualBoss().m_6095_().toString();

        assertTrue(type.contains("desert_boss_0"), type);
        assertEquals(1, said("A strong mato appeared: desert_boss_0"));
        assertTrue(apocalynights().isEmpty());
        // Day time must be 13000, give or take 40, after the ritual; the tolerance covers the
        // ticks run since.
        assertEquals(13000L, level.getDayTime() % 24000L, 40L);
        assertFalse(steve.bossEvents().isEmpty());

        // The notice is sent at most every 200 ticks of game time (counted from 0); Steve must outlive the boss till then.
        steve.m_150110_().invulnerable = true;
        TestHost.tick(server, 200);
        ApocalynightEntity second = summonApocalynight();
        TestHost.tick(server, 30);
        // The second ritual is refused with 29 minutes of cooldown left. There is still only one
        // boss-appeared message, and the second Apocalynight stays in the world.
        assertEquals(1, said("The altar is recovering: 29 min"));
        assertEquals(1, said("A strong mato appeared"));
        assertFalse(second.m_213877_());
    }

    @Test
    void theRitualBossHasOneBarWithin96BlocksAndAwakensAtHalfHealthTellingItsSummoner() {
        BossMatouBaseEntity boss = ritualBoss();
        // The expected bar text is the boss name followed by its colour: WHITE before awakening,
        // RED after.
        String white = boss.m_5446_().getString() + " WHITE";
        ServerPlayer alex = server.m_6846_().login("Alex");
        // 120 blocks away is outside the 96-block range, so Alex gets no bar; 50 blocks is inside
        // it.
        alex.m_6021_(boss.m_20185_() + 120, 64, boss.m_20189_());
        TestHost.tick(server, 20);
        assertEquals(List.of(white), TestHost.bars(steve));
        assertEquals(List.of(), TestHost.bars(alex));
        alex.m_6021_(boss.m_20185_() + 50, 64, boss.m_20189_());
        TestHost.tick(server, 10);
        assertEquals(List.of(white), TestHost.bars(alex));

        double attack = boss.m_21051_(Attributes.f_22281_).m_22135_();
        double speed = boss.m_21051_(Attributes.f_22279_).m_22135_();
        // A hit of 0.6 of max health takes the boss below half, which triggers the awakening.
        boss.m_6469_(level.m_269111_().m_269264_(), boss.m_21233_() * 0.6F);
        TestHost.tick(server, 20);

        // Awakening adds 4 to attack and multiplies speed by 1.25, compared with the values read
        // just before the hit.
        assertEquals(attack + 4.0, boss.m_21051_(Attributes.f_22281_).m_22135_(), 1e-6);
        assertEquals(speed * 1.25, boss.m_21051_(Attributes.f_22279_).m_22135_(), 1e-6);
        assertEquals(1, said("The strong mato has awakened!"));
        assertEquals(List.of(white.replace("WHITE", "RED")), TestHost.bars(steve));
    }

    @Test
    void anAwakenedRitualBossLoadedAgainKeepsItsDamageAndItsPhase2Attack() {
        BossMatouBaseEntity boss = ritualBoss();
        boss.m_6469_(level.m_269111_().m_269264_(), boss.m_21233_() * 0.6F);
        TestHost.tick(server, 20);
        float health = boss.m_21223_();
        double attack = boss.m_21051_(Attributes.f_22281_).m_22135_();

        // The chunk unloads and loads again: the boss comes back from its saved data.
        CompoundTag saved = boss.m_20240_(new CompoundTag());
        boss.m_146870_();
        // A tick runs between discarding and re-adding, so the old entity is gone before its saved
        // data is loaded into a new one.
        TestHost.tick(server, 1);
        BossMatouBaseEntity loaded = (BossMatouBaseEntity) boss.m_6095_().m_20615_(level);
        loaded.m_20258_(saved);
        level.m_7967_(loaded);
        TestHost.tick(server, 20);

        // Both the lowered health and the raised attack must come back from the saved data rather
        // than start over.
        assertEquals(health, loaded.m_21223_(), 1e-3F);
        assertEquals(attack, loaded.m_21051_(Attributes.f_22281_).m_22135_(), 1e-6);
    }

    @Test
    void failedRitualsAreSaidAndTheApocalynightIsDiscarded() {
        // Plains, with no altar block placed yet, so the first summon fails for lack of an altar.
        start(Biomes.PLAINS, "apocalypse_altar_plains");
        summonApocalynight();
        TestHost.tick(server, 30);
        assertEquals(1, said("No altar nearby."));
        assertTrue(apocalynights().isEmpty());

        placeApocalypseAltar();
        // Moved to 100.5, 64, 100.5, outside the -20..20 structure, so this time the failure is
        // the structure check rather than the missing altar.
        summonApocalynight().m_6021_(100.5, 64, 100.5);
        TestHost.tick(server, 30);
        assertEquals(1, said("Not inside an apocalypse altar structure."));

        // A plains altar has no boss pool.
        summonApocalynight();
        TestHost.tick(server, 30);
        // With the altar and position both in order, the failure is the missing boss pool. Both
        // lists end empty, so the Apocalynight is discarded and no boss appears.
        assertEquals(1, said("No boss can appear for OTHER."));
        assertTrue(apocalynights().isEmpty() && bosses().isEmpty());
    }
}
