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

import user.apocalypsenight.client.model.Boss01VariantModel;

/**
 * Boss 01 Variant Renderer
 *
 * Generic으로 Entity 타입을 받아서 어떤 Boss 01 Variant든 렌더링 가능
 */
public class Boss01VariantRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {
    /**
     * The scale applies to all three axes in render. The shadow radius below is derived from it.
     */
    private static final float MODEL_SCALE = 3.2f; // 2배 (1.6 x 2)
    /**
     * Both offsets are zero, so the render offset currently adds nothing. They are kept as tuning
     * points.
     */
    private static final float MODEL_OFFSET_X = 0.0f; // X축 모델 오프셋
    private static final float MODEL_OFFSET_Z = 0.0f; // Z축 모델 오프셋

    /**
     * Boss 01 Variant용 생성자
     * @param ctx 엔티티 렌더러 컨텍스트
     * @param texture variant별 텍스처 리소스
     */
    public Boss01VariantRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture) {
        // The texture passes straight into the model. One renderer instance serves one variant.
        super(ctx, new Boss01VariantModel<T>(texture)); // variant별 모델/애니메이션 + 동적 텍스처
        // With a scale of 3.2 the radius is 1.2 × 3.2 = 3.84, so the shadow tracks the scaled
        // model.
        this.f_114477_ = 1.2f * MODEL_SCALE; // 그림자 크기 (모델 크기에 비례)
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 모델 크기 스케일링 적용
        poseStack.m_85836_();
        // The scale is applied before the rotation and the parent render, so everything the parent
        // draws is enlarged.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

        // Y축 기준 180도 회전
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));

        // 부모 클래스의 원본 render 호출
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // This pops the pose pushed above. Without it, the scale and rotation would leak into
        // later rendering.
        poseStack.m_85849_();
    }

    /**
     * 렌더 오프셋
     */
    @Override
    public Vec3 m_7860_(T entity, float partialTick) {
        // The Y offset is zero, so the model sits at the entity position.
        return new Vec3(MODEL_OFFSET_X, 0.0, MODEL_OFFSET_Z); // Y축은 0, X, Z는 추가 오프셋
    }
}
