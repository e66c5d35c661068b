// Stand-in for GeckoLib's GeoEntityRenderer: each frame runs the entity's animation controllers; it draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    private final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource buffers,
            float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight) {
        Vec3 velocity = entity.m_20184_();
        boolean moving = (Math.abs(velocity.f_82479_) + Math.abs(velocity.f_82481_)) / 2.0 >= 0.015;
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(entity.m_19879_());
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(new AnimationState<>(entity, partialTick, moving));
        }
        // Only the base renderer runs after the controllers, so no model geometry is drawn, unlike
        // GeckoLib, which draws the baked model with its bone animations.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
