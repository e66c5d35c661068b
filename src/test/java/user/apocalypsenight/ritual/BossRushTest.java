/*
 * Runs a Boss Rush on a test server: before each test one player logs in and clicks twice with the
 * ritual altar item in hand, and a rush is started by putting four items into menu slots 0 to 3
 * with simulated cursor clicks. The first test ends each wave by damaging every boss in it with
 * Float.MAX_VALUE and records the wave's sorted type names. It then checks that there were ten
 * waves, which bosses made up chosen waves, and that two trophy items lie among the item entities.
 * The second test checks that a repeat start is refused, and that after the owner logs out no boss
 * is left and none appears over the next 40 ticks.
 */
package user.apocalypsenight.ritual;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.boss.BossMatouBaseEntity;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModItems;

/** The Boss Rush started at the altar, its waves and trophies, and its end when the owner leaves. */
class BossRushTest {
    private static final BlockPos ALTAR = new BlockPos(2, 64, 2);

    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlockItems.RITUAL_ALTAR.get()));
        rightClick(ALTAR.m_7495_());
        rightClick(ALTAR);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private void rightClick(BlockPos pos) {
        steve.gameMode.useItemOn(steve, level, steve.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * A PICKUP click with button 0 and a stack on the cursor puts the whole stack into the slot,
     * as a player's left click would.
     */
    private void put(int slot, Item item) {
        steve.f_36096_.setCarried(new ItemStack(item));
        steve.f_36096_.clicked(slot, 0, ClickType.PICKUP, steve);
    }

    private void putRushInputs() {
        put(0, ModItems.CODE_BLACK_SHADOW.get());
        put(1, ModItems.CODE_RED_RELIC.get());
        put(2, ModItems.CODE_BLUE_RELIC.get());
        put(3, ModItems.CODE_GREEN_RELIC.get());
    }

    /**
     * Also filtered by m_6084_; the wave loop ends once this list comes back empty.
     */
    private List<BossMatouBaseEntity> bosses() {
        return level.getAllEntities().stream().filter(e -> e instanceof BossMatouBaseEntity && e.m_6084_())
                .map(e -> (BossMatouBaseEntity) e).toList();
    }

    /**
     * The type's registry path, such as desert_boss_01, which is the form the wave lists are
     * compared in.
     */
    private static String path(BossMatouBaseEntity boss) {
        return EntityType.m_20613_(boss.m_6095_()).m_135815_();
    }

    /**
     * Counts received messages that contain text, so a longer line that includes it also counts.
     */
    private long said(String text) {
        return steve.receivedMessages().stream().map(Component::getString).filter(s -> s.contains(text)).count();
    }

    @Test
    void tenWavesComeAsEachDiesAndTheLastEndsWithBothTrophies() {
        putRushInputs();
        TestHost.tick(server, 21);
        assertEquals(1, said("Boss rush started."));
        assertTrue(steve.f_36096_.getSlot(0).m_7993_().m_41619_());

        List<List<String>> waves = new ArrayList<>();
        // The cap of 12 turns a rush that never ends into a failed size check instead of an
        // endless loop.
        for (List<BossMatouBaseEntity> wave = bosses(); !wave.isEmpty() && waves.size() < 12; wave = bosses()) {
            waves.add(wave.stream().map(BossRushTest::path).sorted().toList());
            // All bosses of the wave are passed to m_6469_ with Float.MAX_VALUE in the same tick,
            // before any tick runs.
            wave.forEach(b -> b.m_6469_(level.m_269111_().m_269264_(), Float.MAX_VALUE));
            // The next wave comes one tick after the last boss dies; it is then given a few ticks to stand.
            TestHost.tick(server, 5);
        }

        // The wave list is the failure message, so a wrong count shows every wave's names.
        assertEquals(10, waves.size(), waves.toString());
        assertEquals(List.of("desert_boss_01", "forest_boss_01", "jungle_boss_01", "snowy_boss_01"), waves.get(0));
        assertEquals(List.of("desert_boss_08", "forest_boss_08", "jungle_boss_08", "snowy_boss_08"), waves.get(7));
        assertEquals(List.of("code_blue", "code_green", "code_red"), waves.get(8));
        assertEquals(List.of("code_black", "code_white"), waves.get(9));
        List<Item> trophies = level.getAllEntities().stream().filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
        assertTrue(trophies.contains(ModItems.NIGHT_TROPHY_GOLD.get()));
        assertTrue(trophies.contains(ModItems.NIGHT_TROPHY_PLATINUM.get()));
    }

    @Test
    void aSecondStartIsRefusedAndTheOwnerLeavingEndsTheRush() {
        putRushInputs();
        TestHost.tick(server, 21);
        assertEquals(4, bosses().size());

        putRushInputs();
        TestHost.tick(server, 20);
        assertEquals(1, said("Boss rush is already active."));
        // The refused start leaves the second inputs in place, and slot 1's m_41613_ is still 1.
        assertEquals(1, steve.f_36096_.getSlot(1).m_7993_().m_41613_());

        // One tick after logout no boss is left, and 40 more ticks bring no new wave.
        server.m_6846_().logout(steve);
        TestHost.tick(server, 1);
        assertEquals(0, bosses().size());
        TestHost.tick(server, 40);
        assertEquals(0, bosses().size());
    }
}
