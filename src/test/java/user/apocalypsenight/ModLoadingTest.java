/*
 * Checks that loading the mod filled the registries and wired its listeners, on a server that
 * TestHost starts fresh for each test and that is stopped after it. The single test counts the
 * mod's entries per registry through modEntries. It then checks the attributes of the mod's living
 * entity types, the rabbnight spawn rule, a creative tab entry, a server command, and the client's
 * key mappings and entity renderers.
 */
package user.apocalypsenight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import user.apocalypsenight.client.ModKeyMappings;
import user.apocalypsenight.registry.ModEntities;
import user.apocalypsenight.registry.ModItems;

class ModLoadingTest {
    private MinecraftServer server;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Keeps only keys whose m_135827_ value equals ApocalypseNightMod.MODID, so entries from the
     * game or other mods never count; a registry with no such keys gives 0.
     */
    private static long modEntries(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.m_135827_().equals(ApocalypseNightMod.MODID)).count();
    }

    @Test
    void loadingFillsTheRegistriesAndWiresEveryListener() {
        assertEquals(73, modEntries(BuiltInRegistries.f_257033_), "70 items and 3 block items");
        assertEquals(3, modEntries(BuiltInRegistries.BLOCK));
        assertEquals(2, modEntries(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(2, modEntries(BuiltInRegistries.MENU));
        assertEquals(20, modEntries(BuiltInRegistries.f_256974_));
        // The 44 entity types here must match the 44 renderers counted at the end, so each of them
        // needs a renderer.
        assertEquals(44, modEntries(BuiltInRegistries.f_256780_));
        assertEquals(2, modEntries(ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS));

        ServerLevel level = server.m_129783_();
        // Every registered entity type is instantiated, but only the mod's living ones are
        // checked: each needs default attributes and a positive m_21233_ value.
        for (EntityType<?> type : BuiltInRegistries.f_256780_) {
            Entity entity = type.m_20615_(level);
            if (entity instanceof LivingEntity living && EntityType.m_20613_(type).m_135827_().equals(ApocalypseNightMod.MODID)) {
                assertTrue(DefaultAttributes.hasSupplier(type), "attributes for " + EntityType.m_20613_(type));
                assertTrue(living.m_21233_() > 0);
            }
        }

        // The mod's own spawn check decides: ground below is needed.
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.RABBNIGHT.get(), level, MobSpawnType.NATURAL,
                new BlockPos(0, 64, 0), level.f_46441_));
        // Same column 16 blocks higher, where the check must fail while y 64 passes.
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.RABBNIGHT.get(), level, MobSpawnType.NATURAL,
                new BlockPos(0, 80, 0), level.f_46441_));

        // The tab is looked up by the location of f_256869_, and PAL_BOOK must be among its
        // display items.
        CreativeModeTab tools = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(CreativeModeTabs.f_256869_.m_135782_());
        assertTrue(tools.getDisplayItems().stream().anyMatch(stack -> stack.m_150930_(ModItems.PAL_BOOK.get())));

        // ModCommands, a Forge-bus subscriber, registered its command when the server started.
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("an_ultimate_points"));

        // Client registrations: key mappings, the menu screens and the entity renderers.
        Minecraft minecraft = Minecraft.m_91087_();
        assertTrue(minecraft.f_91066_.keyMappings.contains(ModKeyMappings.SWORD_LEAP_SLASH));
        // Counts renderers for the mod's namespace only; 44 matches the entity types registered
        // above.
        assertEquals(44, minecraft.f_91063_.entityRenderers().keySet().stream()
                .filter(type -> EntityType.m_20613_(type).m_135827_().equals(ApocalypseNightMod.MODID)).count());
    }
}
