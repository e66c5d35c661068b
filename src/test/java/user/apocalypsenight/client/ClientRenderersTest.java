/*
 * Drives a running test server and client through rendering checks. Each test starts a fresh
 * server with Steve logged in, places entities and blocks, renders one frame, and inspects the
 * text lines the renderer records for that frame or for the GUI. The first test checks that every
 * entity type registered under the mod's namespace draws, that the cooking iron plate block entity
 * draws, and that the Llamnight and Ritual Altar screens open and draw. The second test checks
 * that each Forestnite weapon picks its texture from its variant. The frame and screen helpers
 * render on demand, so they must run after the world changes they check.
 */
package user.apocalypsenight.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import user.apocalypsenight.ApocalypseNightMod;
import user.apocalypsenight.TestHost;
import user.apocalypsenight.client.screen.LlamnightScreen;
import user.apocalypsenight.client.screen.RitualAltarScreen;
import user.apocalypsenight.entity.LlamnightEntity;
import user.apocalypsenight.entity.forestnite.ForestniteWeaponEntity;
import user.apocalypsenight.registry.ModBlockItems;
import user.apocalypsenight.registry.ModEntities;

class ClientRenderersTest {
    /**
     * Recreated before each test and stopped after it, so no world state carries from one test to
     * the next.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer steve;
    private Minecraft mc;

    @BeforeEach
    void start() {
        server = TestHost.startServer();
        level = server.m_129783_();
        steve = server.m_6846_().login("Steve");
        mc = Minecraft.m_91087_();
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    /**
     * Has Steve use his main-hand item on the top face of the block at pos, aimed at its centre.
     * With a block item in hand this places a block one above pos, which is why the plate used on
     * (0,63,5) is expected at 0,64,5.
     */
    private void rightClick(BlockPos pos) {
        steve.gameMode.useItemOn(steve, level, steve.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Renders at partial tick 0 and returns the renderer's record of that frame, one line per
     * drawn object, in the form matched below, such as "entity <id> #<n> texture <path>".
     */
    private List<String> frame() {
        mc.f_91063_.render(0);
        return mc.f_91063_.lastFrame();
    }

    /**
     * Same render, but returns what the GUI layer drew, so the result reflects whichever screen is
     * open at that moment.
     */
    private List<String> screen() {
        mc.f_91063_.render(0);
        return mc.f_91063_.lastGui().drawn();
    }

    @Test
    void everyModEntityThePlateAndBothMenusGetTheirRendererOrScreen() {
        // Collects every entity type whose registry id has the mod's namespace, so a newly
        // registered mod entity is covered without editing the test.
        List<EntityType<?>> types = BuiltInRegistries.f_256780_.keySet().stream()
                .filter(id -> id.m_135827_().equals(ApocalypseNightMod.MODID))
                .<EntityType<?>>map(BuiltInRegistries.f_256780_::m_7745_).toList();
        // Spreads the entities 4 blocks apart along x (4, 8, 12, ...) at y 64 and z 10, so each
        // one has its own spot.
        int x = 0;
        for (EntityType<?> type : types) {
            Entity entity = type.m_20615_(level);
            entity.m_7678_(x += 4, 64, 10, 0, 0);
            level.m_7967_(entity);
        }
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlockItems.COOKING_IRON_PLATE.get()));
        rightClick(new BlockPos(0, 63, 5));

        // One frame must show every mod entity with a texture line; the failure message carries
        // the id and the whole frame.
        List<String> frame = frame();
        for (EntityType<?> type : types) {
            ResourceLocation id = EntityType.m_20613_(type);
            assertTrue(frame.stream().anyMatch(l -> l.startsWith("entity " + id + " #") && l.contains(" texture ")), id + "\n" + frame);
        }
        assertTrue(frame.contains("block entity apocalypse_night:cooking_iron_plate at 0,64,5"), frame.toString());

        // The owner's right-click on their Llamnight opens its storage screen.
        LlamnightEntity llama = ModEntities.LLAMNIGHT.get().m_20615_(level);
        llama.m_7678_(1.5, 64, 1.5, 0, 0);
        llama.setOwnerUUID(steve.m_20148_());
        level.m_7967_(llama);
        // Empties the hand so the interaction below is a plain right-click rather than the use of
        // an item.
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        steve.interactOn(llama, InteractionHand.MAIN_HAND);
        assertInstanceOf(LlamnightScreen.class, mc.f_91080_);
        assertTrue(screen().stream().anyMatch(l -> l.startsWith("fill ")));
        // Escape closes the Llamnight screen, so the altar check below sees only its own screen.
        mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, GLFW.GLFW_PRESS, 0);

        // A placed Ritual Altar opens its own screen.
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlockItems.RITUAL_ALTAR.get()));
        // The altar is placed at (-3,64,0) by using it on the block below. It is then opened by
        // right-clicking with an empty hand at its own position.
        rightClick(new BlockPos(-3, 63, 0));
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        rightClick(new BlockPos(-3, 64, 0));
        assertInstanceOf(RitualAltarScreen.class, mc.f_91080_);
        // The altar screen's first draw call must be the dispenser background at 125,37; any
        // change to its layout or texture breaks this exact string.
        assertEquals("blit minecraft:textures/gui/container/dispenser.png at 125,37 uv 0,0 size 176x166", screen().get(0));
    }

    @Test
    void forestniteWeaponTexturesFollowTheirBiomeVariant() {
        // Variants are set before the entities join the level, so the first rendered frame already
        // uses them.
        ForestniteWeaponEntity sword = ModEntities.FORESTNITE_SWORD.get().m_20615_(level);
        sword.setVariant(ForestniteWeaponEntity.VARIANT_SNOWY);
        sword.m_7678_(3, 64, 3, 0, 0);
        level.m_7967_(sword);
        ForestniteWeaponEntity shield = ModEntities.FORESTNITE_SHIELD.get().m_20615_(level);
        shield.setVariant(ForestniteWeaponEntity.VARIANT_FOREST);
        shield.m_7678_(-3, 64, 3, 0, 0);
        level.m_7967_(shield);

        List<String> frame = frame();
        // The entity's numeric id ties the frame line to this exact entity, and the texture path
        // ends in its variant name, snowy or forest.
        assertTrue(frame.contains("entity apocalypse_night:forestnite_sword #" + sword.m_19879_()
                + " texture apocalypse_night:textures/entity/forestnite_sword_snowy.png"), frame.toString());
        assertTrue(frame.contains("entity apocalypse_night:forestnite_shield #" + shield.m_19879_()
                + " texture apocalypse_night:textures/entity/forestnite_shield_forest.png"), frame.toString());
    }
}
