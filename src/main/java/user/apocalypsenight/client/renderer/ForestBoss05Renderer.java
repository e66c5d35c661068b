/*
 * Draws ForestBoss05Entity through geckolib's GeoEntityRenderer using ForestBoss05Model, scaled up
 * three times on each axis before the base renderer draws it.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.ForestBoss05Model;
import user.apocalypsenight.entity.boss.forest.ForestBoss05Entity;

/**
 * Renderer for ForestBoss05Entity.
 */
public class ForestBoss05Renderer extends GeoEntityRenderer<ForestBoss05Entity> {

    // Model scale
    private static final float MODEL_SCALE = 3.0f;

    /**
     * The model is built here and handed to the base renderer, which draws every
     * ForestBoss05Entity with it.
     */
    public ForestBoss05Renderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ForestBoss05Model());
        // Written as a literal, not worked out from MODEL_SCALE, so changing the scale leaves the
        // shadow at 1.5.
        this.f_114477_ = 1.5f; // Shadow radius
    }

    @Override
    public void m_7392_(ForestBoss05Entity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();

        // Apply model scaling
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

        // The scale is set before this call, so the base renderer draws the whole model three
        // times larger; the call stays between the paired pose-stack calls around it.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
