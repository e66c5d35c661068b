/*
 * Renders ForestBoss04Entity with ForestBoss04Model and scales the model by MODEL_SCALE inside
 * m_7392_ before the inherited render. As a result, the boss is drawn three times larger without
 * any change to its geometry files.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.ForestBoss04Model;
import user.apocalypsenight.entity.boss.forest.ForestBoss04Entity;

/**
 * Forest Boss 04 Renderer
 * 모델 크기 3배 설정
 */
public class ForestBoss04Renderer extends GeoEntityRenderer<ForestBoss04Entity> {
    private static final float MODEL_SCALE = 3.0f; // 3배 크기

    public ForestBoss04Renderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ForestBoss04Model());
        // Set as a fixed 1.5 rather than derived from MODEL_SCALE, so changing the scale leaves
        // this value unchanged.
        this.f_114477_ = 1.5f; // 그림자 크기
    }

    @Override
    public void m_7392_(ForestBoss04Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 모델 크기 스케일링 적용
        poseStack.m_85836_();
        // Scaling all three axes by the same factor keeps the model's proportions, and the scale
        // must come before the super call to affect the drawn model.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

        // 부모 클래스의 원본 render 호출
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // Closes the bracket opened by m_85836_, so the scale is confined to this entity's draw.
        poseStack.m_85849_();
    }
}
