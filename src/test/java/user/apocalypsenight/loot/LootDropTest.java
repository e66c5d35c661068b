package user.apocalypsenight.loot;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.TestHost;
import user.apocalypsenight.entity.PalBaseEntity;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;

/** The global loot modifiers add shadows to basic_mato deaths and relics and shadows to strong_mato deaths. */
class LootDropTest {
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

    /** Wild pals and bosses are only downed by a lethal hit; their family clones really die, so Steve kills one. */
    private List<ItemStack> killACloneOf(EntityType<? extends PalBaseEntity> type) {
        PalBaseEntity wild = type.spawn(level, new BlockPos(3, 64, 0), MobSpawnType.NATURAL);
        TestHost.tick(server, 2);
        // A hit splits a Forest Boss 04; a wild Rabbnight comes with its family already.
        wild.m_6469_(level.m_269111_().m_269075_(steve), 1.0F);
        // The whole level is searched for the first clone of the given type.
        PalBaseEntity clone = level.getAllEntities().stream()
                .filter(e -> e.m_6095_() == type && ((PalBaseEntity) e).isClone()).map(e -> (PalBaseEntity) e)
                .findFirst().orElseThrow();
        // A Float.MAX_VALUE hit is lethal, and a clone really dies, so its drops are on the
        // ground.
        clone.m_6469_(level.m_269111_().m_269075_(steve), Float.MAX_VALUE);
        assertFalse(clone.m_6084_());
        // Only items within 1 block of the clone's box are counted.
        return level.m_45976_(ItemEntity.class, clone.m_20191_().m_82400_(1)).stream().map(ItemEntity::m_32055_).toList();
    }

    private static int count(List<ItemStack> drops, Item item) {
        return drops.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void aBasicMatoDeathDropsAShadowSometimesMore() {
        List<ItemStack> drops = killACloneOf(ModEntities.RABBNIGHT.get());
        int shadows = count(drops, ModItems.SHADOW.get());
        // One, or one grown by 2-4 one time in ten (ShadowDropModifier grows the stack: m_41769_ is grow).
        assertTrue(shadows >= 1 && shadows <= 4, drops::toString);
    }

    @Test
    void aStrongMatoDeathAddsItsRelicShadowsAndSometimesEndShadow() {
        Item relic = ModItems.getRelicForBoss(new ResourceLocation("apocalypse_night", "forest_boss_04"));
        List<ItemStack> drops = killACloneOf(ModEntities.FOREST_BOSS_04.get());
        // The modifier's 1-4 relics come on top of the one relic the boss itself drops.
        int relics = count(drops, relic);
        // The boss's own relic plus the modifier's 1 to 4 gives 2 to 5.
        assertTrue(relics >= 2 && relics <= 5, drops::toString);
        int shadows = count(drops, ModItems.SHADOW.get());
        assertTrue(shadows >= 5 && shadows <= 10, drops::toString);
        // End Shadow drops only sometimes, so the test allows zero or one.
        assertTrue(count(drops, ModItems.END_SHADOW.get()) <= 1, drops::toString);
    }
}
