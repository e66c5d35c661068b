// Stand-in for Minecraft's GameRenderer: one frame = fog, entities, block entities, hands, HUD and screen, logged as lines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    /**
     * Every entity, block entity and hand is drawn with this one light value; Minecraft looks up
     * block and sky light at each position.
     */
    private static final int FULL_BRIGHT = 15728880;
    /** Plains fog colour 0xC0D8FF as red, green, blue. */
    private static final float[] DEFAULT_FOG = {0xC0 / 255f, 0xD8 / 255f, 0xFF / 255f};

    public final ItemInHandRenderer f_109055_;
    private final Minecraft minecraft;
    private final List<String> frame = new ArrayList<>();
    private final ItemRenderer itemRenderer = new ItemRenderer(frame);
    private final MultiBufferSource buffers = new MultiBufferSource() { };
    private Map<EntityType<?>, EntityRenderer<?>> entityRenderers;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;
    private GuiGraphics lastGui = new GuiGraphics();
    private float[] fogColor = DEFAULT_FOG.clone();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.f_109055_ = new ItemInHandRenderer(itemRenderer);
    }

    /** The renderers made from every registered provider (made on first use, after the mod registered them). */
    public Map<EntityType<?>, EntityRenderer<?>> entityRenderers() {
        if (entityRenderers == null) {
            entityRenderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(itemRenderer));
        }
        return entityRenderers;
    }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers() {
        if (blockEntityRenderers == null) {
            blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(
                    new BlockEntityRendererProvider.Context(itemRenderer));
        }
        return blockEntityRenderers;
    }

    /** The world part of the last frame: fog colour, entities, block entities and items in the hands. */
    public List<String> lastFrame() {
        return List.copyOf(frame);
    }

    /** What the HUD and the open screen drew in the last frame. */
    public GuiGraphics lastGui() {
        return lastGui;
    }

    public float[] fogColor() {
        return fogColor.clone();
    }

    public void render(float partialTick) {
        frame.clear();
        GuiGraphics gui = new GuiGraphics();
        LocalPlayer player = minecraft.f_91074_;
        if (player != null && minecraft.f_91073_ != null) {
            renderLevel(player, partialTick);
            f_109055_.renderHandsWithItems(new PoseStack(), buffers, player, FULL_BRIGHT);
            // The HUD itself is not drawn, and only Post is posted, onto an empty GuiGraphics; in
            // Forge the hotbar, health and crosshair are drawn between RenderGuiEvent.Pre and
            // Post.
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(minecraft.m_91268_(), gui, partialTick));
        }
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            int mouseX = (int) minecraft.mouseHandler.xpos();
            int mouseY = (int) minecraft.mouseHandler.ypos();
            // ScreenEvent.Render.Pre is not posted, so listeners cannot cancel the screen's render
            // as they can in Forge.
            screen.render(gui, mouseX, mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, gui, mouseX, mouseY, partialTick));
        }
        lastGui = gui;
    }

    private void renderLevel(LocalPlayer player, float partialTick) {
        // Fog starts from one fixed colour every frame; Minecraft derives it from biome, time of
        // day, weather and fluid before posting ComputeFogColor.
        ViewportEvent.ComputeFogColor fog = new ViewportEvent.ComputeFogColor(DEFAULT_FOG[0], DEFAULT_FOG[1],
                DEFAULT_FOG[2]);
        MinecraftForge.EVENT_BUS.post(fog);
        fogColor = new float[] {fog.getRed(), fog.getGreen(), fog.getBlue()};
        frame.add(String.format("fog %.2f %.2f %.2f", fog.getRed(), fog.getGreen(), fog.getBlue()));

        Vec3 camera = player.m_146892_();
        for (Entity entity : minecraft.f_91073_.getAllEntities()) {
            if (!entity.m_20148_().equals(player.m_20148_())) {
                renderEntity(entity, camera, partialTick);
            }
        }
        for (BlockEntity blockEntity : minecraft.f_91073_.blockEntities()) {
            renderBlockEntity(blockEntity, camera, partialTick);
        }
    }

    @SuppressWarnings("unchecked")
    private void renderEntity(Entity entity, Vec3 camera, float partialTick) {
        EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) entityRenderers().get(entity.m_6095_());
        if (renderer == null && entity instanceof LivingEntity living && isHiddenByListeners(living)) {
            return;
        }
        String line = "entity " + EntityType.m_20613_(entity.m_6095_()) + " #" + entity.m_19879_();
        if (renderer == null) {
            frame.add(line);
            return;
        }
        frame.add(line + " texture " + renderer.getTextureLocation(entity));
        PoseStack poseStack = new PoseStack();
        Vec3 offset = renderer.m_7860_(entity, partialTick);
        // The current position and yaw are used, not interpolated from the previous tick by
        // partialTick as Minecraft's LevelRenderer does.
        Vec3 position = entity.m_20182_().m_82546_(camera).m_82549_(offset);
        poseStack.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, poseStack, buffers, FULL_BRIGHT);
    }

    /** Vanilla's living and player renderers post these before drawing; the mod's own renderers do not. */
    private static boolean isHiddenByListeners(LivingEntity living) {
        if (living instanceof Player player && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player))) {
            return true;
        }
        return MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(living));
    }

    @SuppressWarnings("unchecked")
    private void renderBlockEntity(BlockEntity blockEntity, Vec3 camera, float partialTick) {
        BlockEntityRenderer<BlockEntity> renderer =
                (BlockEntityRenderer<BlockEntity>) blockEntityRenderers().get(blockEntity.getType());
        if (renderer == null) {
            return;
        }
        BlockPos pos = blockEntity.m_58899_();
        frame.add("block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7981_(blockEntity.getType()) + " at "
                + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_());
        PoseStack poseStack = new PoseStack();
        poseStack.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_,
                pos.m_123343_() - camera.f_82481_);
        renderer.m_6922_(blockEntity, partialTick, poseStack, buffers, FULL_BRIGHT, ItemRenderer.NO_OVERLAY);
    }
}
