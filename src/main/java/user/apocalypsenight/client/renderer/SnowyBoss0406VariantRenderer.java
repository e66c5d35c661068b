/*
 * Draws any geckolib-animated entity with a SnowyBoss0406VariantModel made from the given texture,
 * so several entity types can share it. The model keeps its authored size, since MODEL_SCALE is
 * 1.0, and is turned 180 degrees about the Y axis; m_7860_ returns a fixed vector.
 */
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

import user.apocalypsenight.client.model.SnowyBoss0406VariantModel;

public class SnowyBoss0406VariantRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {

   private static final float MODEL_SCALE = 1.0f;

   public SnowyBoss0406VariantRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture) {
      super(ctx, new SnowyBoss0406VariantModel<>(texture));
      // Shadow radius, fixed at 1.2; it is not worked out from MODEL_SCALE.
      this.f_114477_ = 1.2f;
   }

   @Override
   public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
         MultiBufferSource bufferSource, int packedLight) {
      poseStack.m_85836_();
      poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
      poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
      // The scale and the rotation are both set before this call so that the base renderer draws
      // with them.
      super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
      poseStack.m_85849_();
   }

   public Vec3 m_7860_(T entity, float partialTick) {
      // Builds a new vector of 0, 1, 0 on each call, the same for every entity and tick;
      // partialTick is not read.
      return new Vec3(0.0, 1.0, 0.0);
   }
}
