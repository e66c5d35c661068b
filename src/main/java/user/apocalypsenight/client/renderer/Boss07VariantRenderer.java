package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.Boss07VariantModel;

/**
 * Boss 07 Variant Renderer
 *
 * Generic으로 Entity 타입을 받아서 어떤 Boss 07 Variant든 렌더링 가능
 */
public class Boss07VariantRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {
    /**
     * The scale applies to all axes. The shadow radius is 1.2 × 3.2 = 3.84.
     */
    private static final float MODEL_SCALE = 3.2f; // 2배 (1.6 x 2)
    /**
     * This is the vertical render offset returned below, applied on top of the entity position.
     */
    private static final float MODEL_OFFSET_Y = 6.0f; // Y축 모델 오프셋
    private static final float MODEL_OFFSET_X = 0.0f; // X축 모델 오프셋
    private static final float MODEL_OFFSET_Z = 0.0f; // Z축 모델 오프셋

    /**
     * Boss 07 Variant용 생성자
     * @param ctx 엔티티 렌더러 컨텍스트
     * @param texture variant별 텍스처 리소스
     */
    public Boss07VariantRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture) {
        // The texture is fixed per renderer, so each variant registers its own renderer.
        super(ctx, new Boss07VariantModel<T>(texture)); // variant별 모델/애니메이션 + 동적 텍스처
        this.f_114477_ = 1.2f * MODEL_SCALE; // 그림자 크기 (모델 크기에 비례)
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 모델 크기 스케일링 적용
        poseStack.m_85836_();
        // The scale goes before the rotation and super render, so all parent drawing is scaled.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

        // Y축 기준 180도 회전
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));

        // 부모 클래스의 원본 render 호출
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // This must match the push above, or the transforms would carry into subsequent renders.
        poseStack.m_85849_();
    }

    /**
     * 렌더 오프셋
     */
    @Override
    public Vec3 m_7860_(T entity, float partialTick) {
        // The offset lifts the model 6 on Y, with X and Z at zero, independent of the scale.
        return new Vec3(MODEL_OFFSET_X, MODEL_OFFSET_Y, MODEL_OFFSET_Z); // Y축으로 6 높이, X, Z는 추가 오프셋
    }
}
