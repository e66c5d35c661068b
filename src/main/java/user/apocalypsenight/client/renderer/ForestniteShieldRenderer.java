/*
 * Draws ForestniteShieldEntity through geckolib's GeoEntityRenderer with a ForestniteShieldModel,
 * enlarged by MODEL_SCALE on every axis before the base renderer draws it.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.ForestniteShieldModel;
import user.apocalypsenight.entity.forestnite.ForestniteShieldEntity;

/**
 * Renderer for ForestniteShieldEntity.
 */
public class ForestniteShieldRenderer extends GeoEntityRenderer<ForestniteShieldEntity> {

    /**
     * The same factor goes to all three axes, so the model keeps its proportions and draws at 2.2
     * times its authored size.
     */
    private static final float MODEL_SCALE = 2.2f;

    public ForestniteShieldRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ForestniteShieldModel<>());
        // Shadow radius; 1.32 equals 0.6 times MODEL_SCALE, but it is a literal, so it will not
        // follow a change to the scale.
        this.f_114477_ = 1.32f;
    }

    @Override
    public void m_7392_(ForestniteShieldEntity entity, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // The scale has to be set before this call to affect what the base renderer draws.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
