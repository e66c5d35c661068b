// Stand-in for Minecraft's ThrownItemRenderer: "draws" a thrown entity as its item.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemDisplayContext;

public class ThrownItemRenderer<T extends Entity & ItemSupplier> extends EntityRenderer<T> {
    private static final int FULL_BRIGHT = 15728880;
    private static final ResourceLocation BLOCK_ATLAS = new ResourceLocation("minecraft", "textures/atlas/blocks.png");

    private final ItemRenderer itemRenderer;
    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.scale = scale;
        this.fullBright = fullBright;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return BLOCK_ATLAS;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        // Skips Minecraft's hiding of a young thrown entity near the camera and its turn to face
        // the camera.
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        itemRenderer.m_269128_(entity.m_7846_(), ItemDisplayContext.GROUND, fullBright ? FULL_BRIGHT : packedLight,
                ItemRenderer.NO_OVERLAY, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
