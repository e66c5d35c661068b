/*
 * Renders CodeBlueEntity with CodeBlueModel and shares the 0.6 f_114477_ setting used by
 * CodeBlackRenderer, CodeGreenRenderer, CodeRedRenderer and CodeWhiteRenderer. Unlike those
 * renderers, it applies a 180 degree turn about Axis.f_252436_ before the inherited m_7392_ draws
 * the model.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.CodeBlueModel;
import user.apocalypsenight.entity.CodeBlueEntity;

public class CodeBlueRenderer extends GeoEntityRenderer<CodeBlueEntity> {

    public CodeBlueRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CodeBlueModel());
        this.f_114477_ = 0.6f; // 그림자 크기
    }

    @Override
    public void m_7392_(CodeBlueEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Blue는 Y축 기준 180도 회전해서 렌더링
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
        // The rotation has to come before this call so that it affects the model the inherited
        // m_7392_ draws.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Matches the m_85836_ call at the start, so the rotation and the inherited draw are
        // bracketed between the two calls.
        poseStack.m_85849_();
    }
}
