package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.DesertBoss0406VariantModel;

/**
 * Desert Boss 0406 Variant Renderer
 *
 * Generic으로 Entity 타입을 받아서 어떤 Desert Boss 0406 Variant든 렌더링 가능
 */
public class DesertBoss0406VariantRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {
    /**
     * The scale is 1.0, so scaling is a no-op and the shadow radius stays at 1.2.
     */
    private static final float MODEL_SCALE = 1.0f; // 기본 크기

    /**
     * Desert Boss 0406 Variant용 생성자
     * @param ctx 엔티티 렌더러 컨텍스트
     * @param texture variant별 텍스처 리소스
     */
    public DesertBoss0406VariantRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture) {
        // The texture is fixed per renderer instance, so there is one renderer per variant.
        super(ctx, new DesertBoss0406VariantModel<T>(texture)); // variant별 모델/애니메이션 + 동적 텍스처
        this.f_114477_ = 1.2f * MODEL_SCALE; // 그림자 크기 (모델 크기에 비례)
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // 모델 크기 스케일링 적용
        poseStack.m_85836_();
        // This scale is a no-op at 1.0, but it is kept so a changed MODEL_SCALE applies before the
        // rotation.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);

        // Y축 기준 180도 회전
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));

        // 부모 클래스의 원본 render 호출
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // This pops the pose pushed above, discarding the scale and rotation.
        poseStack.m_85849_();
    }
}
