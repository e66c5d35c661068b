/*
 * Draws any geckolib-animated entity with a SnowyBossVariantModel built from the texture passed
 * in, so several entity types can share it. The model is scaled by 3.2 and turned 180 degrees
 * about the Y axis, and then the base GeoEntityRenderer draws it.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.SnowyBossVariantModel;

public class SnowyBossVariantRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {

   private static final float MODEL_SCALE = 3.2f;

   public SnowyBossVariantRenderer(EntityRendererProvider.Context ctx, ResourceLocation texture) {
      super(ctx, new SnowyBossVariantModel<>(texture));
      // The shadow grows with the scale: 1.2 times 3.2 gives 3.84, the same as in
      // SnowyBoss02Renderer.
      this.f_114477_ = 1.2f * MODEL_SCALE;
   }

   @Override
   public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
         MultiBufferSource bufferSource, int packedLight) {
      poseStack.m_85836_();
      poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
      poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
      // m_7860_ is not overridden here, so the base class's version applies, unlike in
      // SnowyBoss0406VariantRenderer.
      super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
      poseStack.m_85849_();
   }
}
