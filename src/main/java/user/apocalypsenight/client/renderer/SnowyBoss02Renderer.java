/*
 * Draws SnowyBoss02Entity through geckolib's GeoEntityRenderer with SnowyBoss02Model, scaled by
 * 3.2 and turned 180 degrees about the Y axis on each render call. The shadow radius is worked out
 * from the same scale, and m_7860_ returns a constant vector.
 */
package user.apocalypsenight.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

import user.apocalypsenight.client.model.SnowyBoss02Model;
import user.apocalypsenight.entity.boss.snowy.SnowyBoss02Entity;

public class SnowyBoss02Renderer extends GeoEntityRenderer<SnowyBoss02Entity> {

   private static final float MODEL_SCALE = 3.2f;

   // Local model offset in blocks (currently not applied).
   private static final float MODEL_OFFSET_X = 0.0f;
   private static final float MODEL_OFFSET_Y = 0.0f;
   private static final float MODEL_OFFSET_Z = 0.0f;

   public SnowyBoss02Renderer(EntityRendererProvider.Context ctx) {
      super(ctx, new SnowyBoss02Model());
      // Tied to the scale: 1.2 times 3.2 gives a shadow radius of 3.84, and it changes if
      // MODEL_SCALE does.
      this.f_114477_ = 1.2f * MODEL_SCALE;
   }

   @Override
   public void m_7392_(SnowyBoss02Entity entity, float entityYaw, float partialTick, PoseStack poseStack,
         MultiBufferSource bufferSource, int packedLight) {
      poseStack.m_85836_();
      // Apply model scale and turn the model 180 degrees around the Y axis.
      poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
      poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
      // The scale is the same on all axes, so applying it before or after the rotation gives the
      // same result.
      super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
      poseStack.m_85849_();
   }

   @Override
   public Vec3 m_7860_(SnowyBoss02Entity entity, float partialTick) {
      // Returns the same constant for every entity and tick; partialTick is not read, and the
      // MODEL_OFFSET fields are not used here.
      return Vec3.f_82478_;
   }
}
